package unity_plugin;

/**
 * Handed in with a WeChat share; the share reports nothing back.
 */
public interface WechatSharePlugin {
}
