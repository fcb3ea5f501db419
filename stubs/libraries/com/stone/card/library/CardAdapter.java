/*
 * Stand-in for the card-stack library's adapter: it counts, hands out and binds the cards of a
 * CardSlidePanel, and tells which part of a card a finger may drag it by.
 */
package com.stone.card.library;

import android.graphics.Rect;
import android.view.View;

public abstract class CardAdapter
{
    CardSlidePanel panel;

    public abstract int getCount();

    /** The area of the card view, in the panel's coordinates, that a drag has to start in. */
    public abstract Rect getDraggableArea(View card);

    public abstract Object getItem(int index);

    public abstract void bindView(View card, int index);

    /** The data changed: the panel binds its cards again, from the first one. */
    public void notifyDataSetChanged()
    {
        if (panel != null)
        {
            panel.bindFrom(0);
        }
    }
}
