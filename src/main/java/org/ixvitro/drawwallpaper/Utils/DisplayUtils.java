/*
 * Static helpers that convert dp to pixels using the display density, and colour the status bar
 * from either a colour int or a colour resource.
 */
package org.ixvitro.drawwallpaper.Utils;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * 屏幕尺寸与窗口颜色的工具
 */
public final class DisplayUtils
{
    // dp转为像素
    public static int dpToPx(Context context, int dp)
    {
        // Rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5, which becomes
        // 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // 把窗口(状态栏)设置为指定颜色
    public static void applyColor(Activity activity, int color)
    {
        activity.getWindow().setStatusBarColor(color);
    }

    // 把状态栏设置为颜色资源
    public static void setStatusBarColor(Activity activity, int colorRes)
    {
        applyColor(activity, ContextCompat.getColor(activity, colorRes));
    }
}
