// Stand-in for LitePal (org.litepal), not served by any registry reachable here: the app only
// initializes it and defines no LitePal models, so this keeps the application context and nothing more.
package org.litepal;

import android.content.Context;

public final class LitePal {

    private static Context sContext;

    private LitePal() {
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
