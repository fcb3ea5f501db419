/*
 * Stand-in for the card-stack library's panel: a stack of card views, inflated from the layout
 * that the XML attribute itemLayout names and bound by a CardAdapter. The top card, dragged from
 * inside the adapter's draggable area further than a third of the panel's width, leaves; the
 * next card then shows.
 */
package com.stone.card.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CardSlidePanel extends FrameLayout
{
    /** Told when a card becomes the top card, and when the top card leaves. */
    public interface CardSwitchListener
    {
        void onShow(int index);

        void onCardVanish(int index);
    }

    private static final int STACK_SIZE = 3;
    private final List<View> cards = new ArrayList<>();// the top card first
    private final int itemLayout;
    private final int touchSlop;
    private CardAdapter adapter;
    private CardSwitchListener listener;
    private int shownIndex;
    private boolean canDrag;
    private float downX, downY;

    public CardSlidePanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        int layout = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++)
        {
            if ("itemLayout".equals(attrs.getAttributeName(i)))
            {
                layout = attrs.getAttributeResourceValue(i, 0);
            }
        }
        itemLayout = layout;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Builds the stack's card views; they stay hidden until the adapter's data is notified. */
    public void setAdapter(CardAdapter adapter)
    {
        this.adapter = adapter;
        adapter.panel = this;
        removeAllViews();
        cards.clear();
        for (int i = 0; i < STACK_SIZE; i++)
        {
            View card = LayoutInflater.from(getContext()).inflate(itemLayout, this, false);
            card.setVisibility(INVISIBLE);
            addView(card, 0);
            cards.add(card);
        }
    }

    public CardAdapter getAdapter()
    {
        return adapter;
    }

    public void setCardSwitchListener(CardSwitchListener listener)
    {
        this.listener = listener;
    }

    void bindFrom(int first)
    {
        shownIndex = first;
        for (int i = 0; i < cards.size(); i++)
        {
            View card = cards.get(i);
            card.setTranslationX(0);
            card.setTranslationY(0);
            boolean present = first + i < adapter.getCount();
            card.setVisibility(present ? VISIBLE : INVISIBLE);
            if (present)
            {
                adapter.bindView(card, first + i);
            }
        }
        if (first < adapter.getCount() && listener != null)
        {
            listener.onShow(first);
        }
    }

    private void startDrag(MotionEvent event)
    {
        downX = event.getX();
        downY = event.getY();
        canDrag = !cards.isEmpty() && cards.get(0).getVisibility() == VISIBLE
                && adapter.getDraggableArea(cards.get(0)).contains((int) downX, (int) downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            startDrag(event);
        }
        return canDrag && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (canDrag)
                {
                    cards.get(0).setTranslationX(event.getX() - downX);
                    cards.get(0).setTranslationY(event.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (canDrag)
                {
                    cards.get(0).setTranslationX(0);
                    cards.get(0).setTranslationY(0);
                    if (Math.abs(event.getX() - downX) > getWidth() / 3f)
                    {
                        vanish();
                    }
                }
                canDrag = false;
                return true;
        }
        return canDrag;
    }

    // The top card leaves and goes to the bottom of the stack; the stack shows the next card.
    private void vanish()
    {
        View top = cards.remove(0);
        cards.add(top);
        removeView(top);
        addView(top, 0);
        int left = shownIndex;
        if (listener != null)
        {
            listener.onCardVanish(left);
        }
        bindFrom(left + 1);
    }
}
