/*
 * Offers two static helpers: plain string concatenation, and a verbose Android log line under the
 * tag "UrlBuilder".
 */
package util;

import android.util.Log;

/**
 * String helpers of the ads code: joins two parts of a message and writes diagnostic lines.
 */
public class UrlBuilder {
    public static String concat(String first, String second) {
        return first + second;
    }

    public static void log(String message) {
        Log.v("UrlBuilder", message);
    }
}
