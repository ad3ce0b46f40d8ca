package com.nornerix.assistant.helper.util;

/**
 * The customer-service QQ. AboutUsActivity shows SERVICE_QQ; the purchase notes page shows
 * qqNumber, which LauncherActivity loads at start.
 */
public class QqConfig {
    public static final String SERVICE_QQ = "YOUR_SERVICE_QQ";

    public static String qqNumber = "";

    public static void loadServiceQq() {
        qqNumber = SERVICE_QQ;
    }
}
