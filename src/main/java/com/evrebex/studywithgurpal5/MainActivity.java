/*
 * Hosts the course website in one WebView inside a navigation drawer, and connects pages to native
 * notifications, sharing, camera and microphone. onCreate wires the views and creates the
 * notification channel that WebAppInterface later posts to. It then configures and loads the
 * WebView through setupWebView and asks for camera and microphone permissions, which
 * CustomWebChromeClient checks again on every page request. Links, drawer items and back presses
 * all load into the same WebView. Orientation decides whether the toolbar toggle or a draggable
 * floating toggle is shown; the floating one fades after five idle seconds through one shared
 * Handler and Runnable.
 */
package com.evrebex.studywithgurpal5;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.navigation.NavigationView;

/**
 * Acts as its own drawer item listener, so onNavigationItemSelected can reach the drawer and
 * WebView fields directly.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private TextView tvAppName;
    private WebView webView;
    private ImageView menuToggle, fabMenuToggle;

    private LottieAnimationView lottieRefresh, lottieLoading;
    private View loadingToast;
    /**
     * Offset from the finger's raw screen position to the floating button's position, captured on
     * ACTION_DOWN so a drag keeps the grab point under the finger.
     */
    private float dX, dY;
    /**
     * Last handled touch action; an ACTION_UP that directly follows ACTION_DOWN, with no move
     * between, counts as a tap.
     */
    private int lastAction;

    private ActivityResultLauncher<String[]> permissionLauncher;

    /**
     * Shared by scheduleFabHide, showFab and setUIByOrientation, so at most one fade is pending at
     * any time.
     */
    private Handler fabHideHandler = new Handler();
    /**
     * Fades the button to 30% opacity instead of hiding it, so it stays touchable; clearing
     * fabVisible tells showFab to restore full opacity.
     */
    private final Runnable hideFabRunnable = () -> {
        fabMenuToggle.setAlpha(0.3f);
        fabVisible = false;
    };

    /**
     * Starts true because onCreate schedules the first fade rather than fading at once.
     */
    private boolean fabVisible = true;

    /**
     * Its host is the reference for isAppOrigin: that host and any of its subdomains count as the
     * app's own origin.
     */
    private final String baseUrl = "https://courses.learnhub.example/";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the window is marked secure from the first frame, which
        // keeps its content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        toolbar = findViewById(R.id.toolbar);
        tvAppName = findViewById(R.id.tvAppName);
        webView = findViewById(R.id.webview);
        fabMenuToggle = findViewById(R.id.fabMenuToggle);
        menuToggle = findViewById(R.id.menu_toggle);
        lottieRefresh = findViewById(R.id.lottieRefresh);
        lottieLoading = findViewById(R.id.lottieLoading);
        loadingToast = findViewById(R.id.loadingToast);

        navigationView.setNavigationItemSelectedListener(this);
        // The channel id must match the one used in WebAppInterface.postNotification; creating a
        // channel that already exists on a later launch keeps its user settings.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder("study_with_mentor_channel",
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.app_name)).build());
        // setupWebView also starts loading baseUrl, so the page load begins before the touch and
        // permission setup below.
        setupWebView();

        menuToggle.setOnClickListener(v -> {
            if (!drawerLayout.isDrawerOpen(GravityCompat.START))
                drawerLayout.openDrawer(GravityCompat.START);
            else
                drawerLayout.closeDrawer(GravityCompat.START);
        });

        // Draggable floating menu button: a tap toggles the drawer, a drag moves it within the screen
        fabMenuToggle.setOnTouchListener((v, event) -> {
            // Actions other than down, move and up fall through to return false and leave
            // lastAction unchanged.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Example: with the button at x=200 and the finger at raw x=230, dX is -30, so
                    // a move to raw x=400 places the button at 370 and keeps the same grab point.
                    dX = v.getX() - event.getRawX();
                    dY = v.getY() - event.getRawY();
                    lastAction = MotionEvent.ACTION_DOWN;
                    showFab();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float newX = event.getRawX() + dX;
                    float newY = event.getRawY() + dY;
                    // Clamps the position so the whole button stays on screen: x within 0 to
                    // screen width minus button width, and y within 0 to screen height minus
                    // button height minus status bar height.
                    newX = Math.max(0, Math.min(newX, getScreenWidth() - v.getWidth()));
                    newY = Math.max(0, Math.min(newY, getScreenHeight() - v.getHeight() - getStatusBarHeight()));
                    v.setX(newX);
                    v.setY(newY);
                    lastAction = MotionEvent.ACTION_MOVE;
                    showFab();
                    return true;
                case MotionEvent.ACTION_UP:
                    // Any ACTION_MOVE, even a one-pixel one, turns the gesture into a drag, and
                    // the drawer is then not toggled.
                    if (lastAction == MotionEvent.ACTION_DOWN) {
                        if (!drawerLayout.isDrawerOpen(GravityCompat.START))
                            drawerLayout.openDrawer(GravityCompat.START);
                        else
                            drawerLayout.closeDrawer(GravityCompat.START);
                    }
                    // Rescheduled on release, so the five seconds count from the end of the touch.
                    scheduleFabHide();
                    return true;
            }
            return false;
        });

        // Applies the layout for the starting orientation; later changes arrive through
        // onConfigurationChanged.
        setUIByOrientation(getResources().getConfiguration().orientation);

        // Registered in onCreate because result launchers must be registered before the activity
        // is started.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    // A permission absent from the result map counts as denied.
                    Boolean camGranted = result.getOrDefault(Manifest.permission.CAMERA, false);
                    Boolean micGranted = result.getOrDefault(Manifest.permission.RECORD_AUDIO, false);
                    // Denial only shows a notice; onPermissionRequest checks the grant state again
                    // for each page request, so a later grant in system settings takes effect
                    // without a restart.
                    if (!camGranted || !micGranted) {
                        Toast.makeText(this, "Camera and Mic permissions are required for meetings.", Toast.LENGTH_LONG).show();
                    }
                }
        );
        // Opens the system dialog only when at least one of the two permissions is missing, and
        // then asks for both together.
        requestPermissions();
        setupPullToRefresh();

        // Downloads go to whichever app views the URL; if no app can, startActivity throws and the
        // catch shows a toast.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(i);
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "App not found to open this link", Toast.LENGTH_SHORT).show();
            }
        });
        // Schedules the first fade whatever the orientation; in portrait the button is GONE, so
        // the fade only changes its alpha and fabVisible.
        scheduleFabHide();
    }

    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
        }
    }

    private int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
    private int getScreenHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; if it is not found the
        // identifier is 0 and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    private void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Removing before posting keeps only one fade pending, so every call restarts the 5000 ms
     * countdown instead of adding a second fade.
     */
    private void scheduleFabHide() {
        fabHideHandler.removeCallbacks(hideFabRunnable);
        fabHideHandler.postDelayed(hideFabRunnable, 5000);
    }

    /**
     * Restores opacity only when faded but always restarts the countdown, so steady touching keeps
     * the button fully opaque.
     */
    private void showFab() {
        if (!fabVisible) {
            fabMenuToggle.setAlpha(1f);
            fabVisible = true;
        }
        scheduleFabHide();
    }

    /**
     * Portrait shows the toolbar and its menu toggle, hides the floating button and cancels any
     * pending fade; landscape does the reverse, starting fully opaque with a fresh countdown. Any
     * other orientation value leaves the views unchanged.
     */
    private void setUIByOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            toolbar.setVisibility(View.VISIBLE);
            tvAppName.setVisibility(View.VISIBLE);
            menuToggle.setVisibility(View.VISIBLE);
            fabMenuToggle.setVisibility(View.GONE);
            fabHideHandler.removeCallbacks(hideFabRunnable);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setVisibility(View.GONE);
            tvAppName.setVisibility(View.GONE);
            menuToggle.setVisibility(View.GONE);
            fabMenuToggle.setVisibility(View.VISIBLE);
            fabMenuToggle.setAlpha(1f);
            fabVisible = true;
            scheduleFabHide();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setUIByOrientation(newConfig.orientation);
    }

    /**
     * Both JavaScript bridges are added before loadUrl, so the first page already sees
     * AndroidNotify and AndroidShare.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setDomStorageEnabled(true);
        set.setMediaPlaybackRequiresUserGesture(false);
        set.setAllowFileAccess(true);
        set.setAllowContentAccess(true);
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
        set.setSupportZoom(true);
        set.setBuiltInZoomControls(true);
        set.setDisplayZoomControls(false);
        // Mixed content is never allowed: an https page cannot load http subresources.
        set.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
        // AndroidNotify is the name on which the script injected in onPageFinished calls
        // postNotification.
        webView.addJavascriptInterface(new WebAppInterface(this), "AndroidNotify");
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void shareText(String text) {
                // JavaScript interface methods run on a WebView background thread, and the origin
                // check reads webView.getUrl, which must run on the UI thread.
                runOnUiThread(() -> {
                    // Share requests from pages outside the app's origin are dropped without any
                    // message.
                    if (!isCurrentPageAppOrigin()) return;
                    NativeShareHelper.shareTextToSocialApps(MainActivity.this, text);
                });
            }
        }, "AndroidShare");
        webView.loadUrl(baseUrl);
    }

    /**
     * Accepts only https URLs whose lowercased host equals the base host or ends with a dot plus
     * it. With base courses.learnhub.example, a.courses.learnhub.example passes, but
     * xcourses.learnhub.example fails because the suffix needs the leading dot.
     */
    private boolean isAppOrigin(Uri uri) {
        if (uri == null || uri.getHost() == null) return false;
        if (!"https".equalsIgnoreCase(uri.getScheme())) return false;
        String host = uri.getHost().toLowerCase();
        String base = Uri.parse(baseUrl).getHost().toLowerCase();
        return host.equals(base) || host.endsWith("." + base);
    }

    /**
     * Applies the same https and dot-suffix rule to the zoom.us domain; onPermissionRequest uses
     * it to admit meeting pages.
     */
    private boolean isMeetingOrigin(Uri uri) {
        if (uri == null || uri.getHost() == null) return false;
        if (!"https".equalsIgnoreCase(uri.getScheme())) return false;
        String host = uri.getHost().toLowerCase();
        return host.equals("zoom.us") || host.endsWith(".zoom.us");
    }

    // Must be called on the UI thread
    private boolean isCurrentPageAppOrigin() {
        // getUrl is null before anything has loaded, and that counts as not the app's origin.
        String current = webView.getUrl();
        return current != null && isAppOrigin(Uri.parse(current));
    }

    // Pulling down while the page is scrolled to the top reloads it
    private void setupPullToRefresh() {
        // Returns false on every event, so the WebView still gets all touches for scrolling and
        // clicks.
        webView.setOnTouchListener(new View.OnTouchListener() {
            float yStart;
            boolean isPulling = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events that arrive while the page is scrolled down are ignored.
                if (webView.getScrollY() == 0) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: yStart = event.getY(); break;
                        case MotionEvent.ACTION_UP:
                            // The spinner is hidden here on release and also by onPageFinished,
                            // whichever comes first.
                            if (isPulling) { hideRefresh(); isPulling = false; }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // A pull of more than 150 pixels below the down point starts one
                            // reload, and isPulling blocks repeats until release. Example: down at
                            // y=100 and a move to y=260 give 160, which is above 150, so the page
                            // reloads.
                            if ((event.getY() - yStart) > 150 && !isPulling) {
                                isPulling = true;
                                showRefresh();
                                webView.reload();
                                Toast.makeText(MainActivity.this,"Refreshing..", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
                return false;
            }
        });
    }

    private void showRefresh() {
        lottieRefresh.setVisibility(View.VISIBLE);
        lottieRefresh.playAnimation();
    }
    private void hideRefresh() {
        lottieRefresh.cancelAnimation();
        lottieRefresh.setVisibility(View.GONE);
    }

    /**
     * Closes the drawer for every item; an unknown id returns false, so that item is not shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if(id==R.id.nav_home) webView.loadUrl(baseUrl);
        else if(id==R.id.nav_shop) webView.loadUrl("https://courses.learnhub.example/shop");
        else if(id==R.id.nav_earn) webView.loadUrl("https://courses.learnhub.example/affiliate-portal/");
        else if(id==R.id.nav_login) webView.loadUrl("https://courses.learnhub.example/all-courses/");
        else if(id==R.id.nav_my) webView.loadUrl("https://courses.learnhub.example/dashboard-page/enrolled-courses/");
        else if(id==R.id.nav_blog) webView.loadUrl("https://courses.learnhub.example/blog/");
        else if(id==R.id.nav_privacy) webView.loadUrl("https://courses.learnhub.example/privacy-policy/");
        else if(id==R.id.nav_contact) webView.loadUrl("https://courses.learnhub.example/contact-us/");
        else if(id==R.id.nav_about) webView.loadUrl("https://courses.learnhub.example/about-us/");
        else if(id==R.id.nav_refund) webView.loadUrl("http://courses.learnhub.example/cancellation-refund-policy");
        else if(id==R.id.nav_des) webView.loadUrl("https://courses.learnhub.example/disclaimer/");
        else if(id==R.id.nav_money) webView.loadUrl("https://courses.learnhub.example/how-to-earn-money-online/");
        else if(id==R.id.nav_share) shareAppLink("https://courses.learnhub.example/wp-content/uploads/2025/08/Studywithmentor.apk");
        else return false;
        return true;
    }

    /**
     * NativeShareHelper prefers a fixed set of installed messaging apps and falls back to the
     * generic share sheet.
     */
    private void shareAppLink(String url) {
        String shareText =
                "📱 *Download Study With Mentor App*\n\n" +
                        "🎯 *Join 'Learn With Earn' program*\n" +
                        "💰 *Make Real Cash with our Affiliate Program of Our educational Platform*\n" +
                        "📚 *We offer Courses for PSTET, CTET, MASTER CADRE, LECTURER CADRE, ASSISTANT PROFESSOR*\n" +
                        "🎯 *ETT CADRE, INDIA GK, PUNJAB GK, PATWARI, UGC NET EXAM PREPARATIONS.*\n" +
                        "📚 *WE OFFER EBOOKS, PDF BOOKS, HARD COPY BOOKS. GK & more!*\n\n" +
                        "📥 Download Now: " + url;
        NativeShareHelper.shareTextToSocialApps(this, shareText);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then steps back through WebView history, and only on the
        // first page asks before finishing.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START);
        else if(webView.canGoBack()) webView.goBack();
        else new AlertDialog.Builder(this)
                .setTitle("Exit Application")
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", (dialog, which) -> finish())
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Clears the loading indicators when a page finishes and decides which URLs stay in the
     * WebView and which open in other apps.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Route granted web notifications through the native AndroidNotify bridge as well
            view.evaluateJavascript(
                    "(function() {" +
                            "  if (window.Notification && Notification.permission === 'granted') {" +
                            "    var origNotification = Notification;" +
                            "    Notification = function(title, options) {" +
                            "      AndroidNotify.postNotification(title, options && options.body ? options.body : '');" +
                            "      return new origNotification(title, options);" +
                            "    };" +
                            "  }" +
                            "})();", null);
            // Clears the loading toast, the refresh spinner and the loading animation after every
            // finished page, including reloads.
            loadingToast.setVisibility(View.GONE);
            hideRefresh();
            lottieLoading.pauseAnimation();
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { return handleUrl(url); }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) { return handleUrl(request.getUrl().toString()); }

        /**
         * Returns true when the URL was handled here and false to leave it to the WebView. The
         * meeting and payment check runs first so that join links also show the notice; web URLs
         * are then loaded through webView.loadUrl, and tel, mailto and intent URLs go to other
         * apps.
         */
        private boolean handleUrl(String url) {
            // Meeting and payment pages stay inside the WebView
            if (url.contains("zoom.us") || url.contains("razorpay.com") || url.contains("instamojo.com")) {
                runOnUiThread(() -> webView.loadUrl(url));
                // A meeting URL that also contains join shows the notice after its load has been
                // queued.
                if (url.contains("zoom") && url.contains("join"))
                    runOnUiThread(() -> showZoomAppPopup());
                return true;
            }
            if (url.startsWith("http") || url.startsWith("https")) {
                runOnUiThread(() -> webView.loadUrl(url));
                return true;
            }
            // Any URL that is not http and not one of these schemes falls through to return false.
            if (url.startsWith("intent://") || url.startsWith("tel:") || url.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (url.startsWith("intent://")) {
                        // The intent URL is parsed into a real Intent; CATEGORY_BROWSABLE plus the
                        // cleared component and selector leave only activities that accept
                        // browsable links.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                    }
                    // A malformed intent URI or a missing handler throws, and both cases end in
                    // the toast.
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "App not found to open this link", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return false;
        }
    }

    private void showZoomAppPopup() {
        new AlertDialog.Builder(this)
                .setTitle("Zoom Join Notice")
                .setMessage("Please Click On Join In Browser. Join in Zoom App not Available.")
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Decides camera and microphone access requested by page script.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // The decision runs on the UI thread, and every path ends in exactly one grant or
            // deny.
            runOnUiThread(() -> {
                Uri origin = request.getOrigin();
                // Only the app's own origin and the meeting domain get past this check; every
                // other origin is denied before its resources are read.
                if (!isAppOrigin(origin) && !isMeetingOrigin(origin)) {
                    request.deny();
                    return;
                }
                String[] requestedResources = request.getResources();
                boolean micRequested = false, cameraRequested = false;
                for (String res : requestedResources) {
                    if (res.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) cameraRequested = true;
                    if (res.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) micRequested = true;
                }
                // When camera or microphone is asked for, the full requested set is granted only
                // if both runtime permissions are held, even if the page wanted just one; requests
                // naming neither are denied.
                if (micRequested || cameraRequested) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        request.grant(requestedResources);
                    } else {
                        request.deny();
                    }
                } else {
                    request.deny();
                }
            });
        }
    }

    /**
     * Exposed to page script as AndroidNotify; one instance is created per setupWebView call, so
     * notificationId keeps counting across pages.
     */
    public class WebAppInterface {
        Context mContext;
        /**
         * Each notification takes the next id, starting at 1, so new ones appear beside earlier
         * ones rather than replacing them.
         */
        int notificationId = 1;
        WebAppInterface(Context c) { mContext = c; }

        @JavascriptInterface
        public void postNotification(String title, String message) {
            // Posting to the main looper lets isCurrentPageAppOrigin read the URL on the UI thread
            // and keeps every notificationId increment on one thread.
            new Handler(getMainLooper()).post(() -> {
                if (!isCurrentPageAppOrigin()) return;
                // Uses the channel created in onCreate; auto-cancel removes the notification when
                // it is tapped.
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(mContext, "study_with_mentor_channel")
                                .setContentTitle(title)
                                .setContentText(message)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setAutoCancel(true)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
                notificationManager.notify(notificationId++, builder.build());
            });
        }
    }
}
