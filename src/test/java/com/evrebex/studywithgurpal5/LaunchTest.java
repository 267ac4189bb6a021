package com.evrebex.studywithgurpal5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchLoadsTheCourseSiteBehindTheLoadingOverlay() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://courses.learnhub.example/", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadow.getJavascriptInterface("AndroidNotify"));
        assertNotNull(shadow.getJavascriptInterface("AndroidShare"));
        View overlay = activity.findViewById(R.id.loadingToast);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadow.getWebViewClient().onPageFinished(webView, "https://courses.learnhub.example/");
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
