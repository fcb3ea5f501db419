/*
 * Stand-in for a loading-animation library's drawable: while started, its renderer's shape
 * turns once a second.
 */
package com.loading.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class LoadingDrawable extends Drawable implements Animatable
{
    private final LoadingRenderer renderer;
    private boolean running;

    public LoadingDrawable(LoadingRenderer renderer)
    {
        this.renderer = renderer;
    }

    @Override
    public void draw(Canvas canvas)
    {
        renderer.draw(canvas, getBounds(), running ? SystemClock.uptimeMillis() % 1000 * 0.36f : 0);
        if (running)
        {
            invalidateSelf();
        }
    }

    @Override
    public void start()
    {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop()
    {
        running = false;
    }

    @Override
    public boolean isRunning()
    {
        return running;
    }

    @Override
    public void setAlpha(int alpha)
    {
        renderer.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        renderer.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }
}
