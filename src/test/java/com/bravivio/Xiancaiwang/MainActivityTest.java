/*
 * Robolectric tests for MainActivity that mostly drive it through Start: run sets the system
 * properties Start reads, captures everything Start prints and returns it, and each test matches
 * that text. Stored preferences and the apps and location properties are cleared before each run
 * and link after it, so one run's settings do not reach the next. lifecycleReachesTheWebView
 * builds the activity itself instead, to check that pause and destroy reach the web view and that
 * no location listener is left.
 */
package com.bravivio.Xiancaiwang;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.blankj.utilcode.util.SPUtils;
import com.bravivio.Xiancaiwang.utils.StringUtil;
import com.mob.MobSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs each job as the start does and checks what it printed. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static String run(String steps, String... properties) {
        SPUtils.getInstance().clear();
        System.clearProperty("apps");
        System.clearProperty("location");
        System.setProperty("steps", steps);
        for (String property : properties) {
            System.setProperty(property.split("=", 2)[0], property.split("=", 2)[1]);
        }
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            new Start().start();
        } finally {
            System.clearProperty("link");
            System.setOut(stdout);
        }
        return out.toString();
    }

    @Test
    public void startPageCarriesTheParameters() {
        // Without a fix, lat and lng are expected to stay empty in the start page's URL.
        assertThat(run(""), containsString("loaded: http://app.shopsite.example/?eq=android&lat=&lng=&device="));
        // A URL already carrying token= is expected back unchanged, null gives null, and any other
        // URL gets the parameters appended after &.
        assertEquals("http://a/?token=1", StringUtil.createUrl("http://a/?token=1"));
        assertNull(StringUtil.createUrl(null));
        assertThat(StringUtil.createUrl("http://a/?b=1"), containsString("http://a/?b=1&eq=android&lat=&lng=&device="));
    }

    @Test
    public void deepLinksLoadTheirPathOnTheSite() {
        // The launch link /a?x=1 is expected to load as /a with the parameters, losing its own
        // query; the later link with no path is expected to end the output with a queryParameter:
        // null log.
        String out = run("link=http://app.shopsite.example/b link=http://app.shopsite.example", "link=http://app.shopsite.example/a?x=1");
        assertThat(out, containsString("loaded: http://app.shopsite.example/a?eq=android&lat=&lng=&device="));
        assertThat(out, containsString("loaded: http://app.shopsite.example/b?eq=android"));
        assertTrue(out.endsWith("queryParameter: null\n"));
    }

    @Test
    public void shareOpensTheShareSheet() {
        // The query is URL-encoded JSON with url and content; the shared text is expected to be
        // the content, a space, then the url with the parameters, as OnekeyShare.show joins them.
        // The second query is not valid percent-encoding and must give the error toast and start
        // nothing.
        String out = run("wftpay://wap/share?%7B%22url%22%3A%22http%3A%2F%2Fs%2Fg%22%2C%22content%22%3A%22%E9%B2%9C%22%7D");
        assertThat(out, containsString("android.intent.extra.TEXT=鲜 http://s/g?eq=android&lat=&lng=&device="));
        assertThat(out, containsString("toast: 分享"));
        out = run("wftpay://wap/share?%E4%zz");
        assertThat(out, containsString("toast: 数据有误,此操作无法进行"));
        assertThat(out, not(containsString("started:")));
    }

    @Test
    public void telDials() {
        String out = run("tel:10086");
        assertThat(out, containsString("started: android.intent.action.DIAL tel:10086"));
        assertThat(out, not(containsString("loaded: tel")));
    }

    @Test
    public void mapLinksOpenTheMapAppOnce() {
        // Only androidamap has an app, so its link must be started exactly once (first and last
        // index equal) and the qqmap link must give a toast instead.
        String out = run("androidamap://a qqmap://a", "apps=androidamap");
        assertEquals(out.indexOf("VIEW androidamap://a"), out.lastIndexOf("VIEW androidamap://a"));
        assertThat(out, containsString("toast: 请安装腾讯地图App"));
    }

    @Test
    public void otherSchemesAskAndUnknownOnesStop() {
        // weixin resolves, so the open-other-app dialog appears and Start accepts it before the
        // VIEW starts; foo has no app and is only logged, and https stays in the web view.
        String out = run("weixin://pay foo://bar https://other.example/", "apps=weixin");
        assertThat(out, containsString("(the user agrees)\nstarted: android.intent.action.VIEW weixin://pay"));
        assertThat(out, containsString("> foo://bar\nlog: 1:foo://bar\n> https://other.example/\nloaded: https://other.example/"));
    }

    @Test
    public void errorPageShowsAndATapReloads() {
        assertThat(run("error tap"), containsString("shown: 页面加载失败，点击重试\n> tap\nreloads: 1"));
    }

    @Test
    public void statusBarTakesTheDefaultColourOnABlankPage() {
        assertThat(run(""), containsString("status bar: #FED644"));
    }

    @Test
    public void pageLocationRequestGoesOn() {
        // No interceptor refusal is expected, so WebChromeClient passes allow true to the
        // callback.
        assertThat(run("geo"), containsString("page's location request allowed: true"));
    }

    @Test
    public void backGoesBackThenLeaves() {
        // The link puts a page over the start page, so the first back must return to the start
        // page and the second must finish the activity, ending Start's output.
        String out = run("http://app.shopsite.example/a back back");
        assertThat(out, containsString("> back\npage: http://app.shopsite.example/?eq=android"));
        assertTrue(out.endsWith("the app has left\n"));
    }

    @Test
    public void lifecycleReachesTheWebView() {
        // The grant starts false and setup is expected to set it; location permissions are granted
        // beforehand.
        MobSDK.submitPolicyGrantResult(false, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MobSDK.isPolicyGranted());
        ViewGroup container = controller.get().findViewById(R.id.container);
        // The container's first child is the frame AgentWeb.createAgentWeb adds, whose first child
        // is the web view.
        WebView webView = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        controller.pause().destroy();
        assertTrue(shadowOf(webView).wasOnPauseCalled() && shadowOf(webView).wasDestroyCalled());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void firstFixReloadsTheStartPageOnce() {
        // Only the first fix reloads the start page with lat=31.2 and lng=121.5; the second is
        // stored but must not load a page with it.
        String out = run("31.2,121.5 31.3,121.6");
        assertThat(out, containsString("stored: 31.2,121.5\nloaded: http://app.shopsite.example/?eq=android&lat=31.2&lng=121.5"));
        assertThat(out, containsString("stored: 31.3,121.6\nlog"));
        assertThat(out, not(containsString("lat=31.3")));
    }

    @Test
    public void locationRefusedOrOff() {
        // A refused permission is expected to log the failure and store empty lat and lng, printed
        // as a bare comma; with location off, the settings screen opens and a toast explains.
        String out = run("31.2,121.5", "location=refused");
        assertThat(out, containsString("log: 定位失败"));
        assertThat(out, containsString("stored: ,\n"));
        out = run("", "location=off");
        assertThat(out, containsString("started: android.settings.LOCATION_SOURCE_SETTINGS"));
        assertThat(out, containsString("toast: 请打开[高精度]或[低耗电量]定位模式"));
    }
}
