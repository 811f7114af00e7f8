/*
 * Provides a static initialize method that accepts a Context and does no work in its body.
 */
package im.util;

import android.content.Context;

public class ContextInitializer {

    public static void initialize(Context context) {
    }

}
