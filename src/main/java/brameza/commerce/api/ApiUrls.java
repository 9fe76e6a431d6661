/*
 * Builds every pay-server address from the server_url resource, which is read again on each call.
 * Each path is appended without a slash, so the base must end with one.
 */
package brameza.commerce.api;

import android.net.Uri;

import brameza.commerce.R;
import brameza.commerce.application.XuePayApplication;

/**
 * The pay server's addresses, all from the one setting R.string.server_url. The pay-result socket
 * listens on the next port.
 */
public class ApiUrls {

    public static String getBaseUrl() {
        return XuePayApplication.getAppContext().getString(R.string.server_url);
    }

    public static String getPayApiUrl() {
        return getBaseUrl() + "pay/api";
    }

    public static String getMobileApiUrl() {
        return getBaseUrl() + "mobile/api";
    }

    public static String getWebSocketUrl() {
        Uri base = Uri.parse(getBaseUrl());
        return "ws://" + base.getHost() + ":" + (base.getPort() + 1) + "/payresult";
    }
}
