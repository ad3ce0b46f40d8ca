package com.nornerix.assistant.helper.utils;

import com.nornerix.assistant.helper.App;
import com.nornerix.assistant.helper.R;

import rxhttp.RxHttp;

/**
 * Points the relative api/... requests at the API server: the system property api.base.url if set,
 * else the string resource api_base_url.
 */
public class AppInitializer {

    public static void init(App app) {
        String baseUrl = System.getProperty("api.base.url");
        RxHttp.setDefaultDomain(baseUrl != null ? baseUrl : app.getString(R.string.api_base_url));
    }
}
