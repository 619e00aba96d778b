/**
 * Empty interface with no members, implemented by Base64, Config and Screen.
 */
public interface Callback {
}
