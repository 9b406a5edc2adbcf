// Stand-in for Facebook Stetho (debug inspector over Chrome DevTools): not served; nothing is inspected.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {
    public static void initializeWithDefaults(Context context) {
    }
}
