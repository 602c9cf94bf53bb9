package unity_plugin;

/**
 * Handed in with a LINE share; the share reports nothing back.
 */
public interface LineSharePlugin {
}
