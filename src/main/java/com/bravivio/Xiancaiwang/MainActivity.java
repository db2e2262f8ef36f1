/*
 * Hosts the app as one web site shown in an embedded browser, which loads the base URL at start
 * and again for each deep-link intent. The web client handles share, phone and map-app links
 * natively, while the chrome client recolors the status bar from a screenshot once a page finishes
 * loading. Location permission is requested at startup, and each fix is stored as "lat" and "lng"
 * in shared preferences. The fix that fills an empty "lat" reloads the base page and clears its
 * history. Lifecycle callbacks forward pause, resume and destroy to the browser, and destroy also
 * drops the location listener.
 */
package com.bravivio.Xiancaiwang;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.palette.graphics.Palette;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bravivio.Xiancaiwang.utils.LocationUtils;
import com.bravivio.Xiancaiwang.utils.PaletteUtils;
import com.bravivio.Xiancaiwang.utils.StringUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.mob.MobSDK;

import java.net.URLDecoder;

public class MainActivity extends AppCompatActivity {

    /**
     * Built in onCreate; the clients, listeners and lifecycle methods below all use it and assume
     * onCreate has already set it.
     */
    private AgentWeb mAgentWeb;
    /**
     * Parent the browser is inserted into, and also the view captured as a bitmap for status-bar
     * coloring.
     */
    private LinearLayout mLinearLayout;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_main);
        mLinearLayout = findViewById(R.id.container);

        ImmersionBar.with(this)
                .transparentBar() //透明状态栏和导航栏
                .autoStatusBarDarkModeEnable(true) //自动状态栏字体变色
                .navigationBarEnable(false)   //不修改导航栏颜色
                .init();       //必须调用方可沉浸式


        // Start time for logging how long building the browser and issuing the first load take.
        long stime = System.currentTimeMillis();
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()// 使用默认进度条
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setMainFrameErrorView(R.layout.error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.DEFAULT_CHECK)
                .setPermissionInterceptor(new PermissionInterceptor() {
                    @Override
                    public boolean intercept(String url, String[] permissions, String action) {
                        LogUtils.d(url, permissions, action);
                        // Returning false lets the library continue its own permission handling;
                        // the request is only logged.
                        return false;
                    }
                })
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(StringUtil.createUrl(getUrl()));
        Log.i("Info", "init used time:" + (System.currentTimeMillis() - stime));
        checkIntentData(getIntent());
        // Location starts last; a first fix may reload the base page, as the listener below shows.
        getLoc();
    }


    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Only a completed load is sampled: the parent layout is rendered to a bitmap, and a
            // palette is generated from it asynchronously.
            if (newProgress == 100) {
                Bitmap view2Bitmap = ImageUtils.view2Bitmap(mLinearLayout);
                PaletteUtils.getColorFromView(view2Bitmap, new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        try {
                            String aDefaultHex = "#FED644";
                            palette.getLightMutedSwatch(); // 获取淡雅的颜色样本

                            // The screenshot's light vibrant color becomes the status-bar color,
                            // and the fallback hex is used when the palette has no such swatch;
                            // any exception is logged and leaves the bar unchanged.
                            BarUtils.setStatusBarColor(MainActivity.this, palette.getLightVibrantColor(ColorUtils.string2Int(aDefaultHex)));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
            }

        }
    };

    /**
     * Newer platform versions call the request-based overload and older ones call the string
     * overload; both handle share and tel links, but only the request one handles map links.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            LogUtils.d("1:" + url);
            // Any URL containing the share scheme is consumed here and parsed as a share payload;
            // returning true stops the browser from loading it.
            if (url.contains("wftpay://")){
                ToastUtils.showShort("分享");
                shareGoods(url);
                return true;
            }
            if (url.startsWith("tel:")){
                // Removes every "tel:" and dials the rest, so "tel:123" becomes "123".
                PhoneUtils.dial(url.replace("tel:",""));
                return true;
            }
            // Map-app links are opened through an implicit VIEW intent, and only here: the
            // superclass handler would offer the same link to the app a second time.
            if (url.contains("androidamap://") || url.contains("qqmap://") || url.contains("baidumap://") || url.contains("bdapp://")){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                }catch (Exception e){
                    // Reached only when starting the intent throws; the checks run in order, so
                    // when a URL matches more than one scheme the last match names the app in the
                    // toast.
                    String str = "";
                    if (url.contains("androidamap://")){
                        str = "高德";
                    }
                    if (url.contains("qqmap://")){
                        str = "腾讯";
                    }
                    if (url.contains("baidumap://") || url.contains("bdapp://")){
                        str = "百度";
                    }
                    ToastUtils.showShort(String.format("请安装%s地图App",str));
                    e.printStackTrace();
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d("2:"+url);
            if (url.contains("wftpay://")){
                ToastUtils.showShort("分享");
                shareGoods(url);
                return true;
            }
            if (url.startsWith("tel:")){
                PhoneUtils.dial(url.replace("tel:",""));
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    };




    private void shareGoods(String str) {
        try {
            // Decoding first turns the query back into JSON text; the prefix is then removed by
            // exact text match, so a different host or path leaves it in place.
            str = URLDecoder.decode(str, "utf-8");
            String json = str.replace("wftpay://wap/share?", "");
            LogUtils.d(json);
            // id is read only for logging.
            String id = JsonUtils.getString(json, "id");
            String title = JsonUtils.getString(json, "title");
            String url = JsonUtils.getString(json, "url");
            String image = JsonUtils.getString(json, "image");
            String content = JsonUtils.getString(json, "content");
            // The shared link goes through the same URL builder as page loads.
            url = StringUtil.createUrl(url);
            LogUtils.d(id, title, url, image, content);
            OnekeyShare oks = new OnekeyShare();

            // 标题
            oks.setTitle(title);
            // 标题跳转链接
            oks.setTitleUrl(url);
            // 分享文本
            oks.setText(content);
            oks.setImageUrl(image);//网络图片url
            // 分享链接
            oks.setUrl(url);
            // 设置是否要显示九宫格
            oks.setDialogMode(false);
            // 启动分享GUI
            oks.show(this);
        } catch (Exception e) {
            ToastUtils.showShort("数据有误,此操作无法进行");
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when none is left.
        if (mAgentWeb.getWebCreator().getWebView().canGoBack()) {
            mAgentWeb.getWebCreator().getWebView().goBack();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // The browser is paused before the activity's own pause.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        // Reports privacy-policy consent to the sharing SDK on every resume, before the browser
        // resumes.
        MobSDK.submitPolicyGrantResult(true, null);
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }





    /**
     * Builds a page URL from a deep link's path: a link with path "/goods/12" loads the base URL
     * plus "goods/12"; links with no host or no path are ignored.
     */
    private void checkIntentData(Intent intent){
        Uri data = intent.getData();
        if(data == null) {
            return;
        }
        LogUtils.d("scheme: "+data.getScheme());
        LogUtils.d("host: "+data.getHost());
        LogUtils.d("port: "+data.getPort());
        LogUtils.d("path: "+data.getPath());
        LogUtils.d("queryString: "+data.getQuery());
        // Only logged; the query is not carried into the loaded URL.
        LogUtils.d("queryParameter: "+data.getQueryParameter("key"));
        if (TextUtils.isEmpty(data.getHost()) || TextUtils.isEmpty(data.getPath())){return;}
        String port = "";
        if (data.getPort() != -1){
            port = data.getPort() + "";
        }
        // The base URL already ends with "/", so the path's own leading "/" is dropped.
        String url = getUrl() + data.getPath().substring(1);
        // Adds a scheme when the built URL lacks one; with the current base URL, which starts with
        // "http", this branch does not run.
        if (!url.startsWith("http")){
            url = "https://"+url;
        }
        mAgentWeb.getWebCreator().getWebView().loadUrl(StringUtil.createUrl(url));
    }


    /**
     * Only source of the site's base URL; checkIntentData relies on its trailing slash.
     */
    private String getUrl(){
        return "http://app.shopsite.example/";
    }

    /*定位*/
    private void getLoc() {

        // With permission already granted, registration happens at once; otherwise onGranted does
        // the same steps. If neither GPS nor any location service is on, the settings screen
        // opens, but registration still goes ahead.
        if (PermissionUtils.isGranted(PermissionConstants.LOCATION)) {
            if (!LocationUtils.isGpsEnabled() && !LocationUtils.isLocationEnabled()) {
                ToastUtils.showShort("请打开[高精度]或[低耗电量]定位模式");
                LocationUtils.openGpsSettings();
            }
            // Unregistering first keeps a single listener active when this runs again.
            LocationUtils.unregister();
            LocationUtils.register(30000, 5, mOnLocationChangeListener);
        } else {
            PermissionUtils.permission(PermissionConstants.LOCATION)
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            if (!LocationUtils.isGpsEnabled() && !LocationUtils.isLocationEnabled()) {
                                ToastUtils.showShort("请打开[高精度]或[低耗电量]定位模式");
                                LocationUtils.openGpsSettings();
                            }
                            LocationUtils.unregister();
                            LocationUtils.register(30000, 5, mOnLocationChangeListener);
                        }

                        @Override
                        public void onDenied() {
                            // Denial only logs; the page stays loaded without coordinates.
                            LogUtils.d("定位失败");
                        }

                    })
                    .request();
        }
    }

    private LocationUtils.OnLocationChangeListener mOnLocationChangeListener = new LocationUtils.OnLocationChangeListener() {
        @Override
        public void getLastKnownLocation(Location location) {
            LogUtils.d("getLastKnownLocation", location.getLatitude(), location.getLongitude());
            // The old "lat" is read before being overwritten, so the base page is reloaded only
            // when no coordinate had been saved before.
            String lat = SPUtils.getInstance().getString("lat");
            SPUtils.getInstance().put("lat", location.getLatitude() + "");
            SPUtils.getInstance().put("lng", location.getLongitude() + "");
            if (TextUtils.isEmpty(lat)) {
                LogUtils.d("加载经纬度1");
                mAgentWeb.getUrlLoader().loadUrl(StringUtil.createUrl(getUrl()));
                // Clearing history after the reload keeps back from returning to the load made
                // before any coordinate existed.
                mAgentWeb.getWebCreator().getWebView().clearHistory();
            }
        }


        @Override
        public void onLocationChanged(Location location) {
            LogUtils.d("onLocationChanged", location.getLatitude(), location.getLongitude());
            String lat = SPUtils.getInstance().getString("lat");
            SPUtils.getInstance().put("lat", location.getLatitude() + "");
            SPUtils.getInstance().put("lng", location.getLongitude() + "");
            // Same first-fix rule as above, so whichever callback fires first does the reload.
            if (TextUtils.isEmpty(lat)) {
                LogUtils.d("加载经纬度2");
                mAgentWeb.getUrlLoader().loadUrl(StringUtil.createUrl(getUrl()));
                mAgentWeb.getWebCreator().getWebView().clearHistory();
            }

        }

        // Provider status changes are ignored.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    };


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A deep link that arrives while the activity is running loads into the existing browser.
        checkIntentData(intent);
    }

    @Override
    protected void onDestroy() {
        // The listener is unregistered only when coarse location is granted, since getLoc
        // registers it only after location permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationUtils.unregister();
        }
        // Browser resources are released before the activity's own teardown.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
