package unity_plugin;

/**
 * Result of a Facebook link share: the dialog's result, or its FacebookException.
 */
public interface FacebookSharePlugin {
    void onSuccess(Object result);

    void onCancel();

    void onError(Object error);
}
