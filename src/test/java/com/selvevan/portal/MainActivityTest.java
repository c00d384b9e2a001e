/*
 * Robolectric tests of MainActivity's launch and back-button behaviour. Each test starts from an
 * activity launched with a fake WebView package, so Capacitor's WebView version check passes under
 * the test runner. A back press should evaluate a script calling __fwaGoBack() in the WebView. The
 * tests then feed that script's callback "true" or "false" by hand and idle the main looper before
 * asserting whether the activity finishes.
 */
package com.selvevan.portal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.ValueCallback;
import com.getcapacitor.BridgeActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void launch() {
        // Capacitor checks the device's WebView version on launch.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the WebView's shadow so a test can read the script and callback that this press
     * produced.
     */
    private ShadowWebView pressBack() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        return shadowOf(activity.getBridge().getWebView());
    }

    @Test
    public void launchLoadsTheWebApp() {
        assertEquals("https://localhost", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void backHandledByTheWebAppStays() {
        ShadowWebView webView = pressBack();
        assertTrue(webView.getLastEvaluatedJavascript().contains("__fwaGoBack()"));
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        // Runs anything the callback queued on the main thread before the finishing state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backNotHandledFinishesAndLaterPressesStillAsk() {
        ValueCallback<String> answer = pressBack().getLastEvaluatedJavascriptCallback();
        answer.onReceiveValue("false");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // A later press must ask the web app again with a fresh callback rather than reuse the
        // first answer.
        assertNotSame(answer, pressBack().getLastEvaluatedJavascriptCallback());
    }

    @Test
    public void backWithoutBridgeFinishes() throws Exception {
        // Sets the private bridge field to null through reflection, so back must finish without
        // reaching a WebView.
        java.lang.reflect.Field bridge = BridgeActivity.class.getDeclaredField("bridge");
        bridge.setAccessible(true);
        bridge.set(activity, null);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
