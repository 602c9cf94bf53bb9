package unity_plugin;

/**
 * Result of a Facebook app invite: the dialog's result, or its FacebookException.
 */
public interface FacebookInvitePlugin {
    void onSuccess(Object result);

    void onCancel();

    void onError(Object error);
}
