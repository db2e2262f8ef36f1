/* Stand-in for AgentWeb's WebViewClient: links and main-frame errors go to AgentWeb. */
package com.just.agentweb;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb agentWeb;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return agentWeb.overrideUrlLoading(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return agentWeb.overrideUrlLoading(url);
    }

    /** The framework calls this for the main frame only. */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        agentWeb.showErrorPage();
    }
}
