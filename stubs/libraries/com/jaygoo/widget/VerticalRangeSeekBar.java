/*
 * Stand-in for the range seek bar library's vertical bar: one thumb on a track from 1 at the
 * bottom to 100 at the top. Dragging the thumb sets the value and tells the listener.
 */
package com.jaygoo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalRangeSeekBar extends View
{
    /**
     * The range is fixed at 1 to 100 in this stub, which ignores the layout attributes, unlike the
     * library, whose bar takes its range from XML attributes or setRange.
     */
    private static final float MIN = 1, MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value = MIN;
    private OnRangeChangedListener listener;

    public VerticalRangeSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setValue(float value)
    {
        this.value = Math.max(MIN, Math.min(MAX, value));
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener)
    {
        this.listener = listener;
    }

    private float radius()
    {
        return getWidth() / 4f;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float x = getWidth() / 2f;
        float track = getHeight() - 2 * radius();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(radius() / 2);
        canvas.drawLine(x, radius(), x, radius() + track, paint);
        paint.setColor(Color.parseColor("#46a3ff"));
        canvas.drawCircle(x, radius() + track * (MAX - value) / (MAX - MIN), radius(), paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float track = getHeight() - 2 * radius();
                setValue(MAX - (event.getY() - radius()) / track * (MAX - MIN));
                if (listener != null)
                {
                    listener.onRangeChanged(value);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                {
                    listener.onStopTrackingTouch();
                }
                break;
        }
        return true;
    }
}
