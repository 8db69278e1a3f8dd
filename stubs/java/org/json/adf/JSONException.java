// Stand-in for the adf JSON library's JSONException: unchecked, wraps Android's checked org.json.JSONException.
package org.json.adf;

public class JSONException extends RuntimeException {
    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
