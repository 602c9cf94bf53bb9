package unity_plugin;

/**
 * The game's plug-in, handed to GameSDK by the game.
 */
public interface IPlugin {
    /**
     * The in-game settings as JSON text, sent once after the first settings reply.
     */
    void onSetting(String setting);

    /**
     * A login that the server has checked: the game uid and the SDK token.
     */
    void onLogin(String uid, String token);
}
