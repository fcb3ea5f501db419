/*
 * Treats the page as loaded once the panel's adapter holds at least one card and the background
 * image view has a drawable; waitFor fails the run if that takes more than its 300 rounds. The
 * window is then drawn into a bitmap and a summary is printed.
 */
package org.ixvitro.drawwallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.stone.card.library.CardSlidePanel;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the real MainActivity against the Pixabay stand-in, lets the first
 * batch of cards load, writes a screenshot of the window to target/screenshot.png and prints what
 * it shows. Surefire leaves it out of the tests; `mvn -q test -Dtest=StartApp` runs it.
 */
public class StartApp extends AppTestBase
{
    @Test
    public void start() throws Exception
    {
        CardSlidePanel panel = activity.findViewById(R.id.image_slide_panel);
        ImageView background = activity.findViewById(R.id.ll_bg);
        waitFor(() -> panel.getAdapter().getCount() > 0 && background.getDrawable() != null);
        View window = activity.getWindow().getDecorView();
        // An ARGB_8888 bitmap the size of the laid-out decor view, so drawing it captures the
        // whole view hierarchy.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RadioButton card = activity.findViewById(R.id.rb_card);
        // Pager item 0 is the card page; any other item is reported as the board.
        System.out.println("Page on screen: " + (content.viewPager.getCurrentItem() == 0 ? "cards" : "board")
                + " (bottom menu: " + card.getText() + (card.isChecked() ? " checked" : "") + ")");
        // Prints the server URL the cards were fetched from, the same one AppTestBase put in
        // pixabay.api.url.
        System.out.println("Cards loaded: " + panel.getAdapter().getCount() + " from " + server.apiUrl());
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
