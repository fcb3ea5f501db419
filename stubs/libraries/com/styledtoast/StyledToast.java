/*
 * Stand-in for a styled-toast library: real short Toasts in two styles, success (green) and info
 * (blue), white text on the colour.
 */
package com.styledtoast;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public final class StyledToast
{
    public static Toast success(Context context, CharSequence text)
    {
        return make(context, text, 0xFF2E7D32);
    }

    public static Toast info(Context context, CharSequence text)
    {
        return make(context, text, 0xFF1565C0);
    }

    private static Toast make(Context context, CharSequence text, int color)
    {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        TextView view = new TextView(context);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(2 * padding, padding, 2 * padding, padding);
        view.setBackgroundColor(color);
        view.setTextColor(Color.WHITE);
        view.setText(text);
        toast.setView(view);
        return toast;
    }
}
