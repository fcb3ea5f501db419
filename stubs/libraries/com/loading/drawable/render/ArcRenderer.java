/*
 * Stand-in for a loading-animation library's renderer: a blue three-quarter ring.
 */
package com.loading.drawable.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.loading.drawable.LoadingRenderer;

public class ArcRenderer extends LoadingRenderer
{
    public ArcRenderer(Context context)
    {
        super(context, 0xFF46A3FF);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas, Rect bounds, float degrees)
    {
        RectF ring = new RectF(bounds);
        ring.inset(paint.getStrokeWidth(), paint.getStrokeWidth());
        canvas.drawArc(ring, degrees, 270, false, paint);
    }
}
