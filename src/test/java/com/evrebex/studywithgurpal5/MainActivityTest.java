/*
 * Drives MainActivity under Robolectric and checks what it does from launch to exit: window and
 * WebView settings, the loading overlay, the two JavaScript bridges, sharing, runtime and page
 * permissions, the drawer and floating-button controls, link and download routing, pull-to-refresh
 * and back handling. Each test calls start(), which builds the activity through setup() and caches
 * the controller, activity, WebView, its shadow and the drawer in fields that every helper reads.
 * Qualifiers and granted permissions are set before start() whenever the activity must see them
 * while it is created. Main-looper time only advances through idle, so posted work, drawer slides
 * and fades run in a fixed order. Most assertions read the shadows' records of started intents,
 * toasts, dialogs and WebView calls.
 */
package com.evrebex.studywithgurpal5;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;

/**
 * The fields are reassigned by every start(), so once a test calls start() again all helpers work
 * on the new activity and its WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The trailing slash matters, because tests build page URLs by appending paths such as blog/
     * or notes.pdf, and launch expects exactly this string as the last loaded URL. The http form
     * of the same host is expected to be treated as a different origin.
     */
    private static final String SITE = "https://courses.learnhub.example/";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView web;
    private DrawerLayout drawer;

    /**
     * setup() runs create, start, resume and visible, so the permission request and the first
     * loadUrl have already happened. Clearing the started-activity queue means nextStarted()
     * returns only intents fired by the test's own actions.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        web = shadowOf(webView);
        drawer = activity.findViewById(R.id.drawer_layout);
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * idleFor runs every main-looper task due within the span, so idle(0) runs only work that is
     * already due, such as tasks posted without delay.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Robolectric draws no frames, so the drawer's slide is run here frame by frame
    private void settleDrawer() {
        for (int frame = 0; frame < 10; frame++) {
            idle(100);
            drawer.computeScroll();
        }
    }

    /**
     * Down time, event time and meta state are all zero, and x and y are in the view's own
     * coordinates, so a move to 100000 lies far outside any screen.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Each call removes and returns the oldest recorded intent and returns null once none are
     * left, which several tests use to show that nothing was launched.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The method is looked up on the registered object's runtime class, and setAccessible lets the
     * call through even if that class is not public. Any reflection failure propagates and fails
     * the test.
     */
    private void shareText(String text) throws Exception {
        Object bridge = web.getJavascriptInterface("AndroidShare");
        java.lang.reflect.Method shareText = bridge.getClass().getMethod("shareText", String.class);
        shareText.setAccessible(true);
        shareText.invoke(bridge, text);
    }

    /**
     * performIdentifierAction runs the item's click, which reaches the activity's navigation
     * listener as a tap on the drawer entry would; flag 0 asks for no extra handling.
     */
    private void selectDrawerItem(int id) {
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void launchLoadsTheCourseSiteBehindTheLoadingOverlay() {
        start();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(SITE, web.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertNotNull(web.getJavascriptInterface("AndroidNotify"));
        assertNotNull(web.getJavascriptInterface("AndroidShare"));
        View overlay = activity.findViewById(R.id.loadingToast);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Robolectric's WebView loads nothing and never fires page callbacks itself, so the
        // overlay only hides once onPageFinished is called here by hand.
        web.getWebViewClient().onPageFinished(webView, SITE);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void pageNotificationPostsOnTheAppChannelOnlyFromTheCourseSite() {
        start();
        MainActivity.WebAppInterface notify = (MainActivity.WebAppInterface) web.getJavascriptInterface("AndroidNotify");
        notify.postNotification("Live class", "Starts at 5 pm");
        // The bridge may hand its work to the main looper, so pending tasks run before the
        // notification manager is read.
        idle(0);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals("Study With Mentor", manager.getNotificationChannel("study_with_mentor_channel").getName().toString());
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("study_with_mentor_channel", posted.get(0).getChannelId());
        assertEquals("Live class", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Starts at 5 pm", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The same bridge object is called after the WebView's last URL has become another host;
        // the count staying at one shows the origin is judged when the call arrives, not when the
        // bridge was registered.
        webView.loadUrl("https://elsewhere.example/");
        notify.postNotification("Spam", "From another site");
        idle(0);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    /**
     * Two resolve entries for a text/plain ACTION_SEND make the package manager report two
     * matching apps. The first registered becomes the chooser's main target and the second appears
     * in EXTRA_INITIAL_INTENTS, so registration order decides which is which.
     */
    @Test
    public void shareAppGoesToInstalledSocialApps() {
        start();
        for (String app : new String[]{"com.whatsapp", "org.telegram.messenger"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        selectDrawerItem(R.id.nav_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", target.getPackage());
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).contains("Download Now: " + SITE + "wp-content/"));
        Intent[] others = (Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals("org.telegram.messenger", others[0].getPackage());
    }

    @Test
    public void shareWithoutSocialAppsKeepsTheTextAndOnlyTheCourseSiteMayShare() throws Exception {
        start();
        // No share targets are registered here, yet a chooser is still started, and its target's
        // text names the apk file.
        selectDrawerItem(R.id.nav_share);
        Intent target = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).contains("Studywithmentor.apk"));

        shareText("Join this course");
        assertEquals("Join this course", nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        webView.loadUrl("https://elsewhere.example/");
        shareText("Spam");
        assertNull(nextStarted());
        // Same host over http is refused too, so the origin check compares the scheme as well as
        // the host.
        webView.loadUrl("http://courses.learnhub.example/");
        shareText("Spam");
        assertNull(nextStarted());
    }

    /**
     * Three launches in turn: with nothing granted both permissions are requested and a partial
     * result shows the warning toast; with camera already granted a request still comes, which the
     * code reads without a null check, and a full grant shows no toast; with both granted no
     * request is made.
     */
    @Test
    public void startAsksForCameraAndMicAndWarnsWhenOneIsRefused() {
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("Camera and Mic permissions are required for meetings.", ShadowToast.getTextOfLatestToast());

        // Toasts from the first launch are cleared so shownToastCount counts only the second
        // launch.
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        start();
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void menuToggleOpensAndClosesTheDrawer() {
        start();
        View toggle = activity.findViewById(R.id.menu_toggle);
        toggle.performClick();
        // The toggle starts an animated slide, and isDrawerOpen only turns true once that slide
        // settles.
        settleDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        toggle.performClick();
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void landscapeSwapsTheToolbarForTheFloatingButton() {
        start();
        View[] views = {activity.findViewById(R.id.toolbar), activity.findViewById(R.id.tvAppName),
                activity.findViewById(R.id.menu_toggle), activity.findViewById(R.id.fabMenuToggle)};
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same activity instance must survive the change, which is why the views captured
        // before it can still be checked after it.
        assertEquals(activity, controller.get());
        // Order follows the views array: toolbar, app name and menu toggle are hidden in landscape
        // while only the floating button shows, and portrait reverses this.
        assertArrayEquals(new int[]{View.GONE, View.GONE, View.GONE, View.VISIBLE}, visibilities(views));
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertArrayEquals(new int[]{View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE}, visibilities(views));
    }

    private static int[] visibilities(View... views) {
        return java.util.Arrays.stream(views).mapToInt(View::getVisibility).toArray();
    }

    @Test
    public void floatingButtonTogglesOnTapMovesOnDragAndFadesWhenIdle() {
        // The landscape qualifier is set before start() so the activity is first built with the
        // floating button shown.
        RuntimeEnvironment.setQualifiers("+land");
        start();
        View fab = activity.findViewById(R.id.fabMenuToggle);
        touch(fab, MotionEvent.ACTION_DOWN, 10, 10);
        touch(fab, MotionEvent.ACTION_UP, 10, 10);
        settleDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Closing without animation resets the drawer at once, so the drag below starts from a
        // closed drawer.
        drawer.closeDrawer(Gravity.START, false);

        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        touch(fab, MotionEvent.ACTION_DOWN, 10, 10);
        // A drag to (100000, -100000) is clamped: x becomes the screen width minus the button's
        // width, for example 1080 - 150 = 930, and y becomes 0, keeping the button on screen. A
        // drag must not toggle the drawer.
        touch(fab, MotionEvent.ACTION_MOVE, 100000, -100000);
        touch(fab, MotionEvent.ACTION_UP, 100000, -100000);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(screen.x - fab.getWidth(), fab.getX(), 0);
        assertEquals(0, fab.getY(), 0);

        // Five idle seconds let the fade run, leaving the button at alpha 0.3; the next
        // ACTION_DOWN restores full opacity at once.
        idle(5000);
        assertEquals(0.3f, fab.getAlpha(), 0);
        touch(fab, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(1f, fab.getAlpha(), 0);
    }

    @Test
    public void drawerItemLoadsItsPageAndClosesTheDrawer() {
        start();
        // The drawer opens without animation so that the item's close request is the only slide
        // settleDrawer has to finish.
        drawer.openDrawer(Gravity.START, false);
        selectDrawerItem(R.id.nav_blog);
        settleDrawer();
        assertEquals(SITE + "blog/", web.getLastLoadedUrl());
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        selectDrawerItem(R.id.nav_refund);
        // This item's page is expected over http exactly as given, not rewritten to the site's
        // https base.
        assertEquals("http://courses.learnhub.example/cancellation-refund-policy", web.getLastLoadedUrl());
        // An id that matches no item returns false, telling the menu the selection was not
        // handled.
        assertFalse(activity.onNavigationItemSelected(new RoboMenuItem(12345)));
    }

    @Test
    public void linksOpenInTheAppOrInOtherApps() {
        start();
        WebViewClient client = web.getWebViewClient();
        // A same-site link is consumed and loaded inside the WebView rather than left to the
        // default loader.
        assertTrue(client.shouldOverrideUrlLoading(webView, SITE + "shop"));
        assertEquals(SITE + "shop", web.getLastLoadedUrl());

        // A meeting link also loads inside the WebView but additionally shows a notice dialog.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://us02web.zoom.us/wc/join/123"));
        assertEquals("https://us02web.zoom.us/wc/join/123", web.getLastLoadedUrl());
        assertEquals("Zoom Join Notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:12345"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:12345"), dial.getData());
        // An intent: URI is parsed into a real Intent, so its scheme and path become the data and
        // its package is kept.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        Intent scan = nextStarted();
        assertEquals(Uri.parse("zxing://scan/"), scan.getData());
        assertEquals("com.example.scanner", scan.getPackage());
        // From here on, startActivity throws when no activity resolves the intent, which reaches
        // the "App not found" toast; this stays on for the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@learnhub.example"));
        assertEquals("App not found to open this link", ShadowToast.getTextOfLatestToast());

        // A market: link is not consumed, so the WebView is left to handle it.
        assertFalse(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
    }

    @Test
    public void downloadsOpenInAnotherApp() {
        start();
        // A download is handed to a viewing app with its URL as the data; the other listener
        // arguments are not checked.
        web.getDownloadListener().onDownloadStart(SITE + "notes.pdf", "agent", "attachment", "application/pdf", 10);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(SITE + "notes.pdf"), view.getData());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A blob URL has no handler while activity checking is on, so the failure path shows the
        // toast instead of starting anything.
        web.getDownloadListener().onDownloadStart("blob:" + SITE + "1234", "agent", "attachment", "application/pdf", 10);
        assertEquals("App not found to open this link", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A PermissionRequest whose grant and deny only record what the chrome client decided; granted
     * stays null and denied false until one of them is called.
     */
    private static final class PagePermission extends PermissionRequest {
        final String origin;
        final String[] resources;
        String[] granted;
        boolean denied;

        PagePermission(String origin, String... resources) {
            this.origin = origin;
            this.resources = resources;
        }

        @Override public Uri getOrigin() { return Uri.parse(origin); }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    /**
     * The request is read right after this returns, so the test expects the chrome client to
     * decide synchronously.
     */
    private PagePermission askFromPage(String origin, String... resources) {
        PagePermission request = new PagePermission(origin, resources);
        web.getWebChromeClient().onPermissionRequest(request);
        return request;
    }

    @Test
    public void pageGetsCameraAndMicOnlyFromTrustedOriginsWhenTheAppHoldsThem() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO);
        start();
        String[] both = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        // Both capture resources are granted from the course site and from the https meeting host.
        assertArrayEquals(both, askFromPage(SITE, both).granted);
        assertArrayEquals(both, askFromPage("https://us02web.zoom.us/", both).granted);
        assertTrue(askFromPage("https://elsewhere.example/", both).denied);
        // This host only ends with the site's host, so the match must be on the whole host, not a
        // suffix.
        assertTrue(askFromPage("https://notcourses.learnhub.example/", both).denied);
        assertTrue(askFromPage("http://zoom.us/", both).denied);
        assertTrue(askFromPage("http://courses.learnhub.example/", both).denied);
        // A resource other than camera or microphone is refused even from the course site.
        assertTrue(askFromPage(SITE, PermissionRequest.RESOURCE_MIDI_SYSEX).denied);
        // Revoking the microphone after start makes the next page request fail, so the app's own
        // permissions are read on every request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(RECORD_AUDIO);
        assertTrue(askFromPage(SITE, both).denied);
    }

    @Test
    public void pullingDownAtTheTopReloadsThePage() {
        start();
        View refresh = activity.findViewById(R.id.lottieRefresh);
        touch(webView, MotionEvent.ACTION_DOWN, 100, 100);
        // A 200-pixel downward drag while the WebView sits at the top reloads once, shows the
        // refresh animation and toasts; lifting the finger hides the animation.
        touch(webView, MotionEvent.ACTION_MOVE, 100, 300);
        assertEquals(1, web.getReloadInvocations());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals("Refreshing..", ShadowToast.getTextOfLatestToast());
        touch(webView, MotionEvent.ACTION_UP, 100, 300);
        assertEquals(View.GONE, refresh.getVisibility());
    }

    @Test
    public void backClosesTheDrawerThenGoesBackThenAsksToExit() {
        start();
        drawer.openDrawer(Gravity.START, false);
        // Back first closes an open drawer and must not navigate the WebView while doing so.
        activity.onBackPressed();
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        web.setCanGoBack(true);
        // With history available, back goes back one page instead of asking to exit.
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Application", shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click is delivered through the main looper, so the activity only finishes
        // after pending tasks run.
        idle(0);
        assertTrue(activity.isFinishing());
    }
}
