/*
 * Plays MainActivity through a scripted session on Robolectric and prints each visible effect.
 * start registers fake apps, launches the activity, then runs each step and calls report after
 * each; report drains the main looper and prints what changed since its last call: a new load,
 * started activities, MainActivity logs, new toasts and any alert dialog, which it accepts before
 * reporting again. The fields carry state from start to report: loaded is the last URL printed and
 * toasts counts toasts already printed, so each is printed once. The run stops early once the
 * activity is finishing.
 */
package com.bravivio.Xiancaiwang;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UtilsTransActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start on Robolectric (see the README; mvn test does not run it), launched with the
 * property link as data. Each word of steps is then done as on a phone: link=URI is a later deep
 * link; a link goes to the web view's client and loads, to the end, if the client lets it; error
 * fails the page; tap taps it; back presses Back; geo is the page's location request; LAT,LNG is a
 * fix 30 s on. The phone has an app for each scheme or action in apps; location=refused refuses the
 * location permissions, location=off turns location off. It prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ViewGroup frame;
    private WebView webView;
    /**
     * The last URL report printed, null before the first report so the start page always prints;
     * error and geo pass it as the page's URL.
     */
    private String loaded;
    /**
     * How many entries of the shown-toast list report has printed already.
     */
    private int toasts;

    @Test
    public void start() {
        // tel, the chooser and the location settings always get an app, and apps adds more. A name
        // with a dot becomes an action filter, as android.intent.action.CHOOSER; one without
        // becomes a scheme that takes both VIEW and DIAL, so tel:10086 resolves for dialling.
        for (String name : ("tel,android.intent.action.CHOOSER,android.settings.LOCATION_SOURCE_SETTINGS,"
                + System.getProperty("apps", "")).split(",")) {
            IntentFilter filter = new IntentFilter(name.contains(".") ? name : Intent.ACTION_VIEW);
            if (!name.contains(".")) {
                filter.addAction(Intent.ACTION_DIAL);
                filter.addDataScheme(name);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName component = new ComponentName("phone." + name, "App");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        // With checking on, startActivity throws ActivityNotFoundException when nothing resolves,
        // as on a phone with no such app.
        shadowOf(app).checkActivities(true);
        // AsyncTasks run at once on the calling thread, so their results are there when report
        // reads them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Without borders and heads, a captured log message is just the text passed to LogUtils.
        LogUtils.getConfig().setBorderSwitch(false).setLogHeadSwitch(false);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Only location=off turns location off; refused or no value leaves it on.
        shadowOf(locationManager).setLocationEnabled(!"off".equals(System.getProperty("location")));
        String link = System.getProperty("link", "");
        // setup takes the activity through create, start and resume, so the start page is already
        // requested when it returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        activity = controller.get();
        // In this frame the web view is the first child and, once shown, the error view is the
        // last.
        frame = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        webView = (WebView) frame.getChildAt(0);
        report();
        // Steps are split on runs of spaces; an empty steps gives one empty step, which only
        // reports.
        for (String step : System.getProperty("steps", "").trim().split(" +")) {
            System.out.println("> " + step);
            if (step.startsWith("link=")) {
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(step.substring(5))));
            } else if (step.equals("error")) {
                // AgentWeb shows its error view for any error here; -2 and the description are
                // only passed through.
                shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_FAILED", loaded);
                View top = frame.getChildAt(frame.getChildCount() - 1);
                // The top child is cast to TextView, so the error layout is expected to be a
                // TextView; while it is hidden the page itself shows.
                System.out.println("shown: " + (top.isShown() ? ((TextView) top).getText() : "the page"));
            } else if (step.equals("tap")) {
                frame.getChildAt(frame.getChildCount() - 1).performClick();
                // reloads counts every reload so far, so one tap after one error prints 1.
                System.out.println("reloads: " + shadowOf(webView).getReloadInvocations());
            } else if (step.equals("back")) {
                activity.onBackPressed();
                System.out.println("page: " + webView.getOriginalUrl());
            } else if (step.equals("geo")) {
                shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(loaded,
                        (origin, allow, retain) -> System.out.println("page's location request allowed: " + allow));
            } else if (step.matches("[-0-9.]+,[-0-9.]+")) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(step.split(",")[0]));
                fix.setLongitude(Double.parseDouble(step.split(",")[1]));
                // The clock moves 30 s first and the fix is stamped afterwards, so it carries the
                // advanced time; simulateLocation then hands it to registered listeners and idle
                // runs what the app posts in response.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locationManager).simulateLocation(fix);
                shadowOf(Looper.getMainLooper()).idle();
                // Unset keys read as empty strings, so with no stored fix this prints a bare
                // comma.
                System.out.println("stored: " + SPUtils.getInstance().getString("lat") + "," + SPUtils.getInstance().getString("lng"));
            } else if (!step.isEmpty()) {
                // The mock answers only getUrl, the one call the client makes.
                WebResourceRequest request = mock(WebResourceRequest.class);
                when(request.getUrl()).thenReturn(Uri.parse(step));
                // A link the client does not take over loads in the web view, as a real navigation
                // would.
                if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request)) {
                    webView.loadUrl(step);
                }
            }
            report();
            // Stops once the activity finishes, such as after Back on the first page.
            if (activity.isFinishing()) {
                System.out.println("the app has left");
                return;
            }
        }
    }

    private void report() {
        // Posted work, such as a load or a started activity, only exists once the main looper has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        if (!shadowOf(webView).getLastLoadedUrl().equals(loaded)) {
            System.out.println("loaded: " + (loaded = shadowOf(webView).getLastLoadedUrl()));
            // History is filled by hand so that Back and getOriginalUrl see each reported page.
            shadowOf(webView).pushEntryToHistory(loaded);
            // Progress 100 marks the page as finished and hides the indicator; idling again runs
            // what the activity posts in response before the status bar is read.
            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
            shadowOf(Looper.getMainLooper()).idle();
            View bar = activity.getWindow().getDecorView().findViewWithTag("TAG_STATUS_BAR");
            // Only the RGB part is printed, so an opaque 0xFFFED644 prints #FED644.
            System.out.println(String.format("status bar: #%06X", ((ColorDrawable) bar.getBackground()).getColor() & 0xFFFFFF));
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (String.valueOf(intent.getComponent()).contains("UtilsTransActivity")) {
                // Checking is off while the prompt starts, because it starts the system's
                // permission request, which no fake app resolves.
                shadowOf(app).checkActivities(false);
                Activity prompt = Robolectric.buildActivity(UtilsTransActivity.class, intent).setup().get();
                shadowOf(app).checkActivities(true);
                shadowOf(app).getNextStartedActivity(); // the system's permission dialog, answered here
                String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
                boolean allow = !"refused".equals(System.getProperty("location"));
                System.out.println("asked for " + Arrays.toString(asked) + ", allowed: " + allow);
                if (allow) {
                    shadowOf(app).grantPermissions(asked);
                }
                // The results array is empty, so the answer is carried only by the grant made just
                // above.
                prompt.onRequestPermissionsResult(0, asked, new int[0]);
            } else {
                // A chooser wraps the shared intent in EXTRA_INTENT, so its extras are printed
                // instead, giving the EXTRA_TEXT the share test matches.
                Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("started: " + intent.getAction() + " " + intent.getDataString() + " "
                        + (shared == null ? intent.getExtras() : shared.getExtras()));
            }
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("MainActivity")) {
                System.out.println("log: " + item.msg);
            }
        }
        // Clearing the log keeps each message from printing again on the next report.
        ShadowLog.clear();
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast: " + ((TextView) shown.get(toasts).getView().findViewById(android.R.id.message)).getText());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("asked: " + shadowOf(dialog).getMessage() + " (the user agrees)");
            ShadowAlertDialog.reset();
            // The dialog is reset before the click so the recursive report does not find it again;
            // that report prints what accepting started.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            report();
        }
    }
}
