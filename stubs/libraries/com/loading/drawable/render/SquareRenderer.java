/*
 * Stand-in for a loading-animation library's renderer: an orange square.
 */
package com.loading.drawable.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.loading.drawable.LoadingRenderer;

public class SquareRenderer extends LoadingRenderer
{
    public SquareRenderer(Context context)
    {
        super(context, 0xFFFF9900);
    }

    @Override
    public void draw(Canvas canvas, Rect bounds, float degrees)
    {
        canvas.save();
        canvas.rotate(degrees, bounds.exactCenterX(), bounds.exactCenterY());
        canvas.drawRect(bounds.width() / 4f + bounds.left, bounds.height() / 4f + bounds.top,
                bounds.right - bounds.width() / 4f, bounds.bottom - bounds.height() / 4f, paint);
        canvas.restore();
    }
}
