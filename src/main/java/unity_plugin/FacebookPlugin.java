package unity_plugin;

import org.json.JSONArray;

/**
 * Callbacks the game hands to MGOFacebook for image shares, game requests and friend lists.
 */
public interface FacebookPlugin {

    /**
     * onError gets a FacebookException, or a String when the share dialog cannot show.
     */
    interface share {
        void onSuccess(Object result);

        void onCancel();

        void onError(Object error);
    }

    interface GameRequest {
        void onSuccess(Object result);

        void onCancel();

        void onError(Object error);
    }

    /**
     * onSuccess gets the raw Graph response; friend lists come with a code and message.
     */
    interface api {
        void onSuccess(Object response);

        void onFriendListSuccess(String code, String msg, JSONArray list);

        void onError(String code, String msg);
    }
}
