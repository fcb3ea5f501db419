/*
 * Disables all touch handling of the pager: it never intercepts a child's touches and consumes
 * none of its own.
 */
package org.ixvitro.drawwallpaper.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 不能用手指滑动的ViewPager，只由setCurrentItem切换页面
 */
public final class NoScrollViewPager extends ViewPager
{
    public NoScrollViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false also means the pager receives no later events of the gesture.
        return false;
    }
}
