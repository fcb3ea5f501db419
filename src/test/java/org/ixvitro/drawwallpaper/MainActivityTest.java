/*
 * Covers the bottom menu. The card page shows first with its button checked. Choosing the board
 * moves the pager to page 1, recolours the board button and the status bar, and registers the
 * board page as a sensor listener. Going back to cards, or pausing the activity, unregisters it
 * again.
 */
package org.ixvitro.drawwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.RadioButton;

import org.ixvitro.drawwallpaper.pixabay.BoardPage;
import org.ixvitro.drawwallpaper.pixabay.PixabayCardPage;
import org.junit.Test;

public class MainActivityTest extends AppTestBase
{
    private boolean boardListens()
    {
        // True while the board page is registered with the shadow sensor manager.
        return sensors.hasListener(content.boardPage);
    }

    private int boardButtonColor()
    {
        // Expects the board button's background to be a ColorDrawable; the cast fails otherwise.
        return ((ColorDrawable) activity.findViewById(R.id.rb_board).getBackground()).getColor();
    }

    @Test
    public void startShowsTheCardPageWithTheBottomMenu()
    {
        assertTrue(content.isResumed());
        assertEquals(0, content.viewPager.getCurrentItem());
        assertTrue(content.pages.get(0) instanceof PixabayCardPage);
        // The first page's view must be attached directly to the pager.
        assertSame(content.pages.get(0).pageView.getParent(), content.viewPager);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_card)).isChecked());
        assertEquals(content.bottomMenu, activity.findViewById(R.id.rg_buttom_menu));
    }

    @Test
    public void bottomMenuSwitchesBetweenCardsAndBoard()
    {
        check(R.id.rb_board);
        assertEquals(1, content.viewPager.getCurrentItem());
        assertEquals(Color.parseColor("#46a3ff"), boardButtonColor());
        assertEquals(Color.parseColor("#303030"), activity.getWindow().getStatusBarColor());
        assertTrue(content.pages.get(1) instanceof BoardPage);
        // The board listens for sensors only while it is the shown page.
        assertTrue(boardListens());

        check(R.id.rb_card);
        assertEquals(0, content.viewPager.getCurrentItem());
        assertEquals(Color.WHITE, boardButtonColor());
        assertFalse(boardListens());
    }

    @Test
    public void pauseDropsTheBoardSensorsAndResumeTakesThemBack()
    {
        check(R.id.rb_board);
        controller.pause();
        assertFalse(boardListens());
        // Resuming on the board page registers the listener again.
        controller.resume();
        assertTrue(boardListens());
    }
}
