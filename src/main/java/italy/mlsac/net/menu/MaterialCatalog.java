package italy.mlsac.net.menu;

/**
 * Whether a material name is a real item.
 */
public interface MaterialCatalog {

	/**
	 * Takes a material name as text, in the same form as "BARRIER".
	 */
	boolean isItem(String name);
}
