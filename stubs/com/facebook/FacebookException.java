// Stand-in for the Facebook SDK's FacebookException; toString() is the bare message, as MGOFacebook compares it.
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
