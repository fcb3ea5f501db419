/*
 * Tests the card page against the PixabayServer that AppTestBase starts. Every test begins once
 * the first batch of 10 hits is in page.images and the panel shows three cards. The tests swipe
 * cards off the top, refresh, shut the server down, and save the shown card's large image or set
 * it as the wallpaper. Colours are compared at pixel (1, 1) of Glide-loaded drawables, saved files
 * and the wallpaper.
 */
package org.ixvitro.drawwallpaper.pixabay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.ixvitro.drawwallpaper.AppTestBase;
import org.ixvitro.drawwallpaper.R;
import org.ixvitro.drawwallpaper.Utils.NamePair;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

public class PixabayCardPageTest extends AppTestBase
{
    private PixabayCardPage page;
    private ViewGroup panel;

    @Before
    public void firstBatch() throws InterruptedException
    {
        page = (PixabayCardPage) content.pages.get(0);
        panel = activity.findViewById(R.id.image_slide_panel);
        // The panel shows at most three cards at a time, while page.images holds the whole batch.
        waitFor(() -> page.images.size() == 10 && visibleCards() == 3);
    }

    private int visibleCards()
    {
        int visible = 0;
        for (int i = 0; i < panel.getChildCount(); i++)
        {
            visible += panel.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    private View topCard()
    {
        // The last child is drawn on top, so it is the card in front.
        return panel.getChildAt(panel.getChildCount() - 1);
    }

    // The colour of an image view's picture once Glide has loaded it, else 0.
    private static int shownColor(ImageView view)
    {
        // Returns 0 while the view has no BitmapDrawable, and the waits treat that as not yet
        // loaded.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) : 0;
    }

    private int topCardColor()
    {
        return shownColor(topCard().findViewById(R.id.card_image_view));
    }

    private void swipeTopCard()
    {
        // Drags from the centre to the panel's right edge in two moves, then releases; the card
        // counts in the tests show this removes the top card.
        float x = panel.getWidth() / 2f, y = panel.getHeight() / 2f;
        touch(panel, MotionEvent.ACTION_DOWN, x, y);
        touch(panel, MotionEvent.ACTION_MOVE, x + panel.getWidth() / 4f, y);
        touch(panel, MotionEvent.ACTION_MOVE, x + panel.getWidth() / 2f, y);
        touch(panel, MotionEvent.ACTION_UP, x + panel.getWidth() / 2f, y);
    }

    @Test
    public void cardsShowTheHitsAndTheBackgroundFollowsTheShownCard() throws InterruptedException
    {
        ImageView background = activity.findViewById(R.id.ll_bg);
        TextView link = topCard().findViewById(R.id.card_url);
        // The text starts with "Photos by ", which is 10 characters, so the URLSpan must start at
        // index 10, the first letter of "Pixabay".
        assertEquals("Photos by Pixabay", link.getText().toString());
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals("https://pixabay.com/", spans[0].getURL());
        assertEquals(10, ((Spanned) link.getText()).getSpanStart(spans[0]));
        // Waits until both the top card and the background show the same loaded colour.
        waitFor(() -> topCardColor() != 0 && shownColor(background) == topCardColor());
        int first = topCardColor();

        swipeTopCard();
        // After a swipe, the next card must show a different colour and the background must follow
        // it.
        waitFor(() -> topCardColor() != 0 && topCardColor() != first && shownColor(background) == topCardColor());
    }

    @Test
    public void loadingViewHidesWhenTheLastHitLeaves()
    {
        View loading = activity.findViewById(R.id.iv_loading);
        // Nine swipes of 10 hits leave one card, while the loading view is still shown behind it.
        for (int i = 0; i < 9; i++)
        {
            swipeTopCard();
        }
        assertEquals(1, visibleCards());
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Swiping the last hit empties the panel and hides the loading view.
        swipeTopCard();
        assertEquals(0, visibleCards());
        assertEquals(View.INVISIBLE, loading.getVisibility());
    }

    @Test
    public void refreshFetchesANewBatchAndRedrawsThePanel() throws InterruptedException
    {
        for (int i = 0; i < 9; i++)
        {
            swipeTopCard();
        }
        // Kept by identity, to tell the old batch from the new one.
        NamePair shown = page.images.get(0);
        activity.findViewById(R.id.ib_refresh).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_loading).getVisibility());
        // The fetch thread hands the new batch to the main thread; until then the list stays.
        for (int i = 0; i < 300 && server.queries() < 2; i++)
        {
            Thread.sleep(10);
        }
        // Extra real time before the check, still without running the looper.
        Thread.sleep(100);
        assertSame(shown, page.images.get(0));
        // Idling the looper now lets the new batch replace the list and the panel be redrawn.
        waitFor(() -> server.queries() == 2 && visibleCards() == 3);
        assertEquals(10, page.images.size());
        assertNotSame(shown, page.images.get(0));
    }

    @Test
    public void refreshWithoutTheServerLeavesThePanelEmpty() throws InterruptedException
    {
        // Closed first, so the refresh fetch fails.
        server.close();
        activity.findViewById(R.id.ib_refresh).performClick();
        waitFor(() -> visibleCards() == 0);
        assertTrue(page.images.isEmpty());
        // The failed fetch must not end the activity.
        assertFalse(activity.isFinishing());
        // With no card shown, save and wallpaper have nothing to download.
        activity.findViewById(R.id.ib_photos).performClick();
        activity.findViewById(R.id.ib_wp).performClick();
        // iv_loading2 is the view the download tests wait on to turn invisible; here it stays
        // invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_loading2).getVisibility());
    }

    @Test
    public void savesTheShownCardsLargeImage() throws Exception
    {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        swipeTopCard();
        waitFor(() -> topCardColor() != 0);
        File dir = new File(Environment.getExternalStorageDirectory(), "GetImage");
        activity.findViewById(R.id.ib_photos).performClick();
        // Done when the folder holds one file and the success toast has been shown.
        waitFor(() -> dir.list() != null && dir.list().length == 1 && "图片已保存至图库".equals(ShadowToast.getTextOfLatestToast()));
        File saved = dir.listFiles()[0];
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap image = BitmapFactory.decodeStream(new FileInputStream(saved));
        // 960 is expected to be the width of the large image the server returns, which shows the
        // save used the large-image URL.
        assertEquals(960, image.getWidth());
        // The same colour as the card shows it is the image of the card in front.
        assertEquals(topCardColor(), image.getPixel(1, 1));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_loading2).getVisibility());
    }

    @Test
    public void setsTheShownCardsLargeImageStretchedAsWallpaper() throws InterruptedException
    {
        swipeTopCard();
        waitFor(() -> topCardColor() != 0);
        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
        activity.findViewById(R.id.ib_wp).performClick();
        waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap wallpaper = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        DisplayMetrics screen = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        assertEquals(screen.widthPixels, wallpaper.getWidth());
        assertEquals(screen.heightPixels, wallpaper.getHeight());
        // Makes sure the screen size differs from 960×720, so matching sizes prove the image was
        // stretched.
        assertNotEquals(960 * 720, screen.widthPixels * screen.heightPixels);
        assertEquals(topCardColor(), wallpaper.getPixel(1, 1));
        assertEquals("设置壁纸成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWallpaperDownloadThatIsNoImageSetsNothing() throws InterruptedException
    {
        for (NamePair hit : page.images)
        {
            // Points every hit's large-image URL at the API URL, so the download returns a body
            // that is not an image.
            hit.second = server.apiUrl();
        }
        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
        activity.findViewById(R.id.ib_wp).performClick();
        // Waits for iv_loading2 to hide, as the sign that the download attempt has ended.
        waitFor(() -> activity.findViewById(R.id.iv_loading2).getVisibility() == View.INVISIBLE);
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertFalse(activity.isFinishing());
    }
}
