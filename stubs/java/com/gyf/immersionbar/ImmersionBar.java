// Stand-in for ImmersionBar (not served): makes the status bar see-through, or sets its icons dark or light on the
// activity's window; below Android 6, where icons cannot turn dark, it darkens the bar instead.
package com.gyf.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

public final class ImmersionBar {

    private final Activity activity;
    private boolean darkFont;
    private float darkenAlpha;
    private boolean transparent;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Dark status bar icons; alpha is how much older systems darken the bar to keep light icons readable. */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        darkFont = isDarkFont;
        darkenAlpha = statusAlpha;
        return this;
    }

    /** A see-through status bar that the content is drawn under. */
    public ImmersionBar transparentStatusBar() {
        transparent = true;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // Below Android 5 nothing changes here; ImmersionBar also makes the bar translucent on
        // Android 4.4.
        if (transparent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.argb(Math.round(darkenAlpha * 255), 0, 0, 0));
        }
    }
}
