// Stand-in for the Facebook SDK's Profile: only what channel.MGOFacebook calls.
package com.facebook;

public class Profile {
    private static volatile Profile current;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }
}
