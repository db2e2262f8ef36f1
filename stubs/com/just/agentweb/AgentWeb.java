/*
 * Stand-in for the AgentWeb library, which no registry here serves: the members MainActivity calls,
 * on a plain WebView. Its builder, web creator, life cycle and URL loader are this one object.
 */
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {
    public enum SecurityType { DEFAULT_CHECK }

    private final Activity activity;
    private ViewGroup parent;
    private ViewGroup.LayoutParams layoutParams;
    private WebChromeClient webChromeClient = new WebChromeClient();
    private WebViewClient webViewClient = new WebViewClient();
    private int errorLayout;
    private int errorClickId;
    PermissionInterceptor permissionInterceptor;
    private DefaultWebClient.OpenOtherPageWays openOtherPageWays;
    private boolean interceptUnknownUrl;
    private FrameLayout frame;
    private WebView webView;
    private ProgressBar indicator;
    private View errorView;

    private AgentWeb(Activity activity) {
        this.activity = activity;
    }

    public static AgentWeb with(Activity activity) {
        return new AgentWeb(activity);
    }

    public AgentWeb setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        this.parent = parent;
        this.layoutParams = layoutParams;
        return this;
    }

    public AgentWeb useDefaultIndicator() {
        indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        return this;
    }

    public AgentWeb setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
        return this;
    }

    public AgentWeb setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
        return this;
    }

    public AgentWeb setMainFrameErrorView(int layout, int clickId) {
        errorLayout = layout;
        errorClickId = clickId;
        return this;
    }

    /**
     * The type is ignored in this stub; the library applies its security checks according to it.
     */
    public AgentWeb setSecurityType(SecurityType type) {
        return this;
    }

    public AgentWeb setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
        this.permissionInterceptor = permissionInterceptor;
        return this;
    }

    public AgentWeb setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
        this.openOtherPageWays = openOtherPageWays;
        return this;
    }

    public AgentWeb interceptUnkownUrl() {
        interceptUnknownUrl = true;
        return this;
    }

    /** The web view fills a frame in the parent, with the indicator along its top. */
    public AgentWeb createAgentWeb() {
        frame = new FrameLayout(activity);
        webView = new WebView(activity);
        frame.addView(webView);
        if (indicator != null) {
            frame.addView(indicator, -1, 8);
        }
        webChromeClient.agentWeb = this;
        webViewClient.agentWeb = this;
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        parent.addView(frame, layoutParams);
        return this;
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        loadUrl(url);
        return this;
    }

    public AgentWeb getWebCreator() {
        return this;
    }

    public AgentWeb getWebLifeCycle() {
        return this;
    }

    public AgentWeb getUrlLoader() {
        return this;
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * This stub pauses only the web view; the library's life cycle also calls pauseTimers here and
     * resumeTimers in onResume.
     */
    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onDestroy() {
        frame.removeView(webView);
        webView.destroy();
    }

    void setProgress(int progress) {
        if (indicator != null) {
            indicator.setProgress(progress);
            indicator.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    /** http(s) stays in the web view; another scheme opens in its app (ASK: if the user agrees). */
    boolean overrideUrlLoading(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return interceptUnknownUrl;
        }
        if (openOtherPageWays == DefaultWebClient.OpenOtherPageWays.ASK) {
            new AlertDialog.Builder(activity)
                    .setMessage("是否离开本页，打开其他应用？")
                    .setPositiveButton("打开", (dialog, which) -> activity.startActivity(intent))
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            activity.startActivity(intent);
        }
        return true;
    }

    /** The error layout covers the web view; a tap on it (or on its view clickId) reloads. */
    void showErrorPage() {
        if (errorView == null) {
            errorView = activity.getLayoutInflater().inflate(errorLayout, frame, false);
            frame.addView(errorView);
            View click = errorClickId == -1 ? errorView : errorView.findViewById(errorClickId);
            click.setOnClickListener(view -> {
                errorView.setVisibility(View.GONE);
                webView.reload();
            });
        }
        errorView.setVisibility(View.VISIBLE);
    }
}
