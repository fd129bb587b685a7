package italy.mlsac.net.libs.kyori.adventure.dialog;

/**
 * Any object that can be represented as a dialog body.
 */
@SuppressWarnings("InterfaceMayBeAnnotatedFunctional")
public interface DialogLike {

}
