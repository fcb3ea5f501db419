/*
 * Stand-in for a loading-animation library's renderer: the shape that a LoadingDrawable turns.
 */
package com.loading.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class LoadingRenderer
{
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected LoadingRenderer(Context context, int color)
    {
        paint.setColor(color);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    /** Draws the shape inside bounds, turned by degrees. */
    public abstract void draw(Canvas canvas, Rect bounds, float degrees);
}
