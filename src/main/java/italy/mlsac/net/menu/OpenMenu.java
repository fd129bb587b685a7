package italy.mlsac.net.menu;

/**
 * One open inventory that can paint itself and read one click into a reaction.
 */
public interface OpenMenu {

	MenuFrame render();

	/**
	 * Only reads the click. Effects happen when the returned reaction is carried out.
	 */
	MenuReaction click(int slot, ClickKind click);
}
