/*
 * Hosts the Capacitor web app and registers the two share plugins. It keeps the status bar visible
 * and paints both system bars one fixed dark color. On Android 11 and later it also shifts the
 * WebView below the status bar and above the navigation bar, using margins recomputed on each
 * insets pass.
 */
package com.oops.tempor;

import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins are registered before super.onCreate, which builds the Capacitor bridge from the
        // registered set.
        registerPlugin(SharedInboxPlugin.class);
        registerPlugin(SystemLinkSharePlugin.class);
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Ensure system bars are not hidden
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(true);
            if (window.getInsetsController() != null) {
                window.getInsetsController().show(WindowInsets.Type.statusBars());
            }
        } else {
            // Before Android 11 the same result comes from clearing the layout-fullscreen,
            // layout-stable and fullscreen bits while leaving any other visibility flags as they
            // were.
            window.getDecorView().setSystemUiVisibility(
                window.getDecorView().getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN)
            );
        }
        // Dark system bar backgrounds
        window.setStatusBarColor(0xFF1A120B);
        window.setNavigationBarColor(0xFF1A120B);

        applySystemBarMargins();
    }

    private void applySystemBarMargins() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && getBridge() != null) {
            // Offset the WebView by the status and navigation bar insets
            View webView = getBridge().getWebView();
            if (!(webView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
            ViewGroup.MarginLayoutParams webLp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
            // The original margins are captured once, so each insets pass adds the bar sizes to
            // them rather than to the previous result; with a top margin of 0 and a 24px status
            // bar the top stays 24 on every pass instead of growing to 48.
            final int left = webLp.leftMargin, top = webLp.topMargin, right = webLp.rightMargin, bottom = webLp.bottomMargin;
            webView.setOnApplyWindowInsetsListener((v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsets.Type.statusBars());
                Insets navBars = insets.getInsets(WindowInsets.Type.navigationBars());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mlp.setMargins(left, top + statusBars.top, right, bottom + navBars.bottom);
                v.setLayoutParams(mlp);
                return insets;
            });
            // This forces a first insets dispatch so the margins apply without waiting for another
            // layout change.
            webView.requestApplyInsets();
        }
    }
}
