package com.selvevan.portal;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intercept the Android back gesture/button so the web app gets a chance
        // to navigate back internally; otherwise fall through to the default
        // back behaviour.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                WebView webView = (getBridge() != null) ? getBridge().getWebView() : null;
                if (webView == null) {
                    // No bridge or web view available — close the activity.
                    finish();
                    return;
                }

                // Ask the web app whether it can navigate back inside the app.
                // __fwaGoBack() returns true if it handled the back itself.
                webView.evaluateJavascript(
                        "(function(){try{return !!(window.__fwaGoBack&&window.__fwaGoBack());}"
                      + "catch(e){return false;}})()",
                        result -> {
                            // The result arrives as a JSON-encoded string; the script's !! forces
                            // a boolean, so only "true" or "false" come back.
                            if ("true".equals(result)) {
                                return; // handled within the app — stay open
                            }
                            // Not handled by the web app:
                            // run the normal default back behaviour.
                            runOnUiThread(() -> {
                                // Disable this callback first so the dispatcher passes the press
                                // to the default handler instead of calling this one again in a
                                // loop. Re-enabling it lets later presses reach the web app.
                                setEnabled(false);
                                getOnBackPressedDispatcher().onBackPressed();
                                setEnabled(true);
                            });
                        });
            }
        };
        // Bound to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }
}
