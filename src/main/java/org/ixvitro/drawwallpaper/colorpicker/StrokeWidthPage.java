/*
 * Shows a vertical slider that sets the stroke width of the peer BoardPage's paint. While the
 * value changes, it draws a preview of a line at that width, with the numeric width above it, into
 * the board's indicator view. The indicator is hidden again when the touch ends. onSelect needs
 * peer to be a BoardPage.
 */
package org.ixvitro.drawwallpaper.colorpicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.jaygoo.widget.VerticalRangeSeekBar;
import com.jaygoo.widget.OnRangeChangedListener;

import org.ixvitro.drawwallpaper.R;
import org.ixvitro.drawwallpaper.Utils.DisplayUtils;
import org.ixvitro.drawwallpaper.pixabay.BasePage;
import org.ixvitro.drawwallpaper.pixabay.BoardPage;

public final class StrokeWidthPage extends BasePage {
    private BasePage peer;
    private VerticalRangeSeekBar seekBar;

    public StrokeWidthPage(Activity activity, BasePage peer) {
        super(activity);
        this.peer = peer;
    }

    @Override
    public final View createView() {
        View view = View.inflate(activity, R.layout.vertical_seekbar, null);
        seekBar = (VerticalRangeSeekBar) view.findViewById(R.id.seekbar);
        // The slider starts at 18.
        seekBar.setValue(18);
        return view;
    }

    @Override
    public final void onSelect() {
        BoardPage boardPage = (BoardPage) peer;
        seekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public final void onStopTrackingTouch() {
                // The preview is shown only while dragging.
                boardPage.indicator.setVisibility(View.GONE);
            }

            @Override
            public final void onRangeChanged(float progress) {
                boardPage.paint.setStrokeWidth(progress);
                boardPage.indicator.setVisibility(View.VISIBLE);

                // A new transparent 150 dp square is allocated on every change, so no earlier
                // preview remains.
                Bitmap bitmap = Bitmap.createBitmap(DisplayUtils.dpToPx(activity, 150), DisplayUtils.dpToPx(activity, 150),
                        Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.TRANSPARENT);

                // The shared boardPage.canvas field is pointed at the preview bitmap, and both
                // draws below go through it.
                boardPage.canvas = new Canvas(bitmap);
                boardPage.indicator.setImageBitmap(bitmap);
                boardPage.canvas.drawLine(
                        DisplayUtils.dpToPx(activity, 150) / 2 - DisplayUtils.dpToPx(activity, 60),
                        DisplayUtils.dpToPx(activity, 150) / 2,
                        DisplayUtils.dpToPx(activity, 150) / 2 + DisplayUtils.dpToPx(activity, 60),
                        DisplayUtils.dpToPx(activity, 150) / 2, boardPage.paint);

                // Padding and then cutting to 4 characters gives a fixed-length label: 18.0
                // becomes "18.00000" and then "18.0", and 5.5 becomes "5.50000" and then "5.50".
                String strStrokeWidth = progress + "0000";
                strStrokeWidth = strStrokeWidth.substring(0, 4);

                // The text starts 20 dp left of centre, with its baseline 25 dp from the top.
                boardPage.canvas.drawText(strStrokeWidth,
                        DisplayUtils.dpToPx(activity, 150) / 2 - DisplayUtils.dpToPx(activity, 20),
                        DisplayUtils.dpToPx(activity, 25), boardPage.textPaint);
            }
        });
    }
}
