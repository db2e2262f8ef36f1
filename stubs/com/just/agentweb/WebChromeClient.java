/* Stand-in for AgentWeb's WebChromeClient: moves the indicator, asks the PermissionInterceptor. */
package com.just.agentweb;

import android.Manifest;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {
    AgentWeb agentWeb;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        agentWeb.setProgress(newProgress);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Grants without the runtime location permission check and request the library makes.
        callback.invoke(origin, !agentWeb.permissionInterceptor.intercept(origin, permissions, "Location"), false);
    }
}
