// Stand-in for Play services' GoogleApiClient: a holder for the APIs added by its Builder.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Map<Object, Object> apis;

    private GoogleApiClient(Map<Object, Object> apis) {
        this.apis = apis;
    }

    /** The options given with addApi for this api, or null. */
    public Object getApiOptions(Object api) {
        return apis.get(api);
    }

    public static class Builder {
        private final Map<Object, Object> apis = new HashMap<>();

        public Builder(Context context) {
        }

        public Builder addApi(Object api, Object options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new HashMap<>(apis));
        }
    }
}
