/*
 * Drives the drawing board through its real views after selecting the board tab. The tests cover
 * strokes and the eraser, the colour bar, the width bar with its preview, saving as PNG, setting
 * the wallpaper, the WeChat share dialog, and the gravity and proximity events that clear the
 * board or turn the tool pager. Colours are read back from board.bitmap at (60, 40), a point that
 * every test stroke crosses.
 */
package org.ixvitro.drawwallpaper.pixabay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.ixvitro.drawwallpaper.AppTestBase;
import org.ixvitro.drawwallpaper.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class BoardPageTest extends AppTestBase
{
    /**
     * The blank board colour; any pixel not drawn on reads as this.
     */
    private static final int PAPER = Color.parseColor("#ffdcb9");
    private BoardPage board;
    private View boardView;

    @Before
    public void showBoard()
    {
        // Every test starts on the board page. check idles the looper for a second, so the switch
        // has finished.
        check(R.id.rb_board);
        board = content.boardPage;
        boardView = activity.findViewById(R.id.iv_board);
    }

    // A stroke from (20, 40) to the right along y = 40.
    private void stroke()
    {
        // Two moves of 50 px each, so x 60 lies on the segment between the first two points.
        touch(boardView, MotionEvent.ACTION_DOWN, 20, 40);
        touch(boardView, MotionEvent.ACTION_MOVE, 70, 40);
        touch(boardView, MotionEvent.ACTION_MOVE, 120, 40);
        touch(boardView, MotionEvent.ACTION_UP, 120, 40);
    }

    private int strokeColor()
    {
        return board.bitmap.getPixel(60, 40);
    }

    private void sense(int type, float... values)
    {
        // The default sensor of the type is the one AppTestBase added, so the board's registered
        // listener receives the event.
        Sensor sensor = activity.getSystemService(SensorManager.class).getDefaultSensor(type);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    @Test
    public void strokesDrawInThePaintAndTheEraserPaintsThePaperBack()
    {
        // Before any stroke, the sample point shows the paper.
        assertEquals(PAPER, strokeColor());
        stroke();
        // The starting paint is expected to be #46a3ff, the same blue the board tab shows.
        assertEquals(Color.parseColor("#46a3ff"), strokeColor());
        // A point 40 px below the line, outside the default stroke width, so it stays paper.
        assertEquals(PAPER, board.bitmap.getPixel(60, 80));
        check(R.id.rb_eraser);
        stroke();
        // The eraser paints in the paper colour rather than making pixels transparent.
        assertEquals(PAPER, strokeColor());
    }

    @Test
    public void aTouchOnTheColourBarPicksTheColourEverywhereAndSwitchesBackToPaint()
    {
        check(R.id.rb_eraser);
        ImageView colorBar = activity.findViewById(R.id.iv_colorbar);
        // Samples the bar's own bitmap at the spot the touch will hit, so the expected colour
        // comes from the view rather than from a constant.
        int color = ((BitmapDrawable) colorBar.getDrawable()).getBitmap().getPixel(colorBar.getWidth() / 2, colorBar.getHeight() / 2);
        touch(colorBar, MotionEvent.ACTION_DOWN, colorBar.getWidth() / 2f, colorBar.getHeight() / 2f);
        // Rules out a pick that merely keeps the default blue, which would let the following
        // asserts pass without any change.
        assertNotEquals(Color.parseColor("#46a3ff"), color);
        // One touch must switch back to the paint button and update the text paint, the board tab
        // and the status bar together.
        assertTrue(board.paintButton.isChecked());
        assertEquals(color, board.textPaint.getColor());
        assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.rb_board).getBackground()).getColor());
        assertEquals(color, activity.getWindow().getStatusBarColor());
        stroke();
        assertEquals(color, strokeColor());
    }

    @Test
    public void theSeekBarSetsTheStrokeWidthWithAPreviewUntilReleased()
    {
        View seekBar = activity.findViewById(R.id.seekbar);
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
        // In VerticalRangeSeekBar a touch at the middle of the bar gives 100 − 0.5 × 99 = 50.5,
        // since the middle lies halfway along the track. The assert only needs the width to land
        // between 40 and 60.
        float width = board.paint.getStrokeWidth();
        assertTrue(width > 40 && width < 60);
        // The preview shows while the thumb is held down.
        assertEquals(View.VISIBLE, board.indicator.getVisibility());
        Bitmap preview = ((BitmapDrawable) board.indicator.getDrawable()).getBitmap();
        // The preview's centre pixel is drawn in the current paint colour.
        assertEquals(board.paint.getColor(), preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
        // Releasing the thumb reaches onStopTrackingTouch, which hides the preview.
        assertEquals(View.GONE, board.indicator.getVisibility());
        stroke();
        // Checks the new width by sampling a row width/2 − 2 below the centre line, still inside
        // the stroke. Here (int) width is 50, so 40 + 25 − 2 = 63.
        assertEquals(board.paint.getColor(), board.bitmap.getPixel(60, 40 + (int) width / 2 - 2));
    }

    // Whether a file descriptor of this process still points at the file (Linux's /proc).
    private static boolean openInThisProcess(File file) throws IOException
    {
        // Canonical, because the links under /proc point at resolved paths.
        Path target = file.getCanonicalFile().toPath();
        // Each entry of /proc/self/fd is a symbolic link to whatever that descriptor has open;
        // this only works on Linux.
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd")))
        {
            for (Path descriptor : descriptors)
            {
                try
                {
                    // A descriptor can close between listing and reading; such entries are skipped
                    // by the empty catch.
                    if (target.equals(Files.readSymbolicLink(descriptor)))
                    {
                        return true;
                    }
                }
                catch (IOException closedMeanwhile)
                {
                }
            }
        }
        return false;
    }

    @Test
    public void savesTheBoardAsPng() throws Exception
    {
        // The shadow application grants the storage permission that saving needs.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        stroke();
        activity.findViewById(R.id.ib_picture).performClick();
        // Files go to a GetImage folder in external storage, and exactly one must be there.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "GetImage").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        try (FileInputStream in = new FileInputStream(saved[0]))
        {
            // sameAs compares size, config and every pixel, so the PNG must round-trip the board
            // exactly.
            assertTrue(BitmapFactory.decodeStream(in).sameAs(board.bitmap));
        }
        // The app must have closed its output stream by the time the click returns.
        assertFalse(openInThisProcess(saved[0]));
        assertEquals("图片已保存至图库", ShadowToast.getTextOfLatestToast());
        // The shadow records every path passed to MediaScannerConnection.scanFile, which
        // MediaScanClient calls.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void setsTheBoardStretchedToTheScreenAsWallpaper()
    {
        stroke();
        activity.findViewById(R.id.ib_wallpaper).performClick();
        // The shadow keeps the bitmap last set for the system wallpaper flag.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        DisplayMetrics screen = new DisplayMetrics();
        // getRealMetrics gives the full display size, including areas covered by system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        assertEquals(screen.widthPixels, wallpaper.getWidth());
        assertEquals(screen.heightPixels, wallpaper.getHeight());
        // The board's height differs from the screen's, so matching sizes show the board was
        // scaled rather than passed through unchanged.
        assertNotEquals(board.bitmap.getHeight(), wallpaper.getHeight());
        assertEquals("设置壁纸成功", ShadowToast.getTextOfLatestToast());
    }

    // Taps a button of the share dialog and returns the intent that the WeChat SDK started.
    private Intent share(int button)
    {
        activity.findViewById(R.id.ib_share).performClick();
        // The most recent AlertDialog, which is the one ib_share opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享", shadowOf(dialog).getTitle().toString());
        assertEquals("微信好友", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("微信朋友圈", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(button).performClick();
        // Runs whatever the button click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each share call sees only its
        // own.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shareDialogSendsTheDrawingToAFriendOrToMoments()
    {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers a package named com.tencent.mm with the shadow package manager, so the SDK's
        // send has an app to go to.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        stroke();
        Intent friend = share(DialogInterface.BUTTON_POSITIVE);
        assertEquals("com.tencent.mm", friend.getComponent().getPackageName());
        // The positive button sends scene 0, read from the extras the SDK packs into its intent.
        // The negative button, checked at the end, sends scene 1.
        assertEquals(0, friend.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        byte[] image = friend.getByteArrayExtra("_wximageobject_imageData");
        Bitmap shared = BitmapFactory.decodeByteArray(image, 0, image.length);
        // The full image keeps the board's size; only the thumbnail is scaled down.
        assertEquals(board.bitmap.getWidth(), shared.getWidth());
        assertEquals(board.bitmap.getHeight(), shared.getHeight());
        assertTrue(friend.getByteArrayExtra("_wxobject_thumbdata").length > 0);
        assertEquals(1, share(DialogInterface.BUTTON_NEGATIVE).getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void faceDownClearsTheBoardOnceUntilFaceUp()
    {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        stroke();
        // A gravity z of −9.8 means the screen faces down. The first such reading clears the board
        // to paper and vibrates.
        sense(Sensor.TYPE_GRAVITY, 0, 0, -9.8f);
        assertEquals(PAPER, strokeColor());
        assertTrue(shadowOf(vibrator).isVibrating());
        stroke();
        // A second face-down reading without a face-up reading between them leaves the new stroke,
        // so a clear happens only once per turn.
        sense(Sensor.TYPE_GRAVITY, 0, 0, -9.8f);
        assertNotEquals(PAPER, strokeColor());
        // Facing up re-arms the clear, so the next face-down reading wipes the board again.
        sense(Sensor.TYPE_GRAVITY, 0, 0, 9.8f);
        sense(Sensor.TYPE_GRAVITY, 0, 0, -9.8f);
        assertEquals(PAPER, strokeColor());
    }

    @Test
    public void coveringTheProximitySensorTurnsTheToolPager()
    {
        ViewPager tools = activity.findViewById(R.id.vp_utils);
        // A proximity value of 0 counts as covered and moves the tool pager from page 0 to page 1.
        sense(Sensor.TYPE_PROXIMITY, 0);
        assertEquals(1, tools.getCurrentItem());
        // A second covered reading, with no uncovered one between, does not turn the pager again.
        sense(Sensor.TYPE_PROXIMITY, 0);
        assertEquals(1, tools.getCurrentItem());
        // Uncovering with 5 re-arms the sensor; the next cover turns the pager back to page 0.
        sense(Sensor.TYPE_PROXIMITY, 5);
        sense(Sensor.TYPE_PROXIMITY, 0);
        assertEquals(0, tools.getCurrentItem());
    }
}
