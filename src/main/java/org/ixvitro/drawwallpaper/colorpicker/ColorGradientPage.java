/*
 * Builds a vertical colour bar by filling a bitmap with a top-to-bottom gradient once layout has
 * measured the view, then lets the user pick a colour by touching it. Each picked colour is the
 * bitmap pixel under the finger, and it is sent to the content fragment's button, the peer
 * BoardPage and DisplayUtils.applyColor. createView must run and the layout pass must finish
 * before any touch, because gradientBitmap is only assigned inside onGlobalLayout. onSelect needs
 * peer to be a BoardPage and a ContentFragment tagged "tag_content" to exist.
 */
package org.ixvitro.drawwallpaper.colorpicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.ixvitro.drawwallpaper.MainActivity;
import org.ixvitro.drawwallpaper.R;
import org.ixvitro.drawwallpaper.Utils.DisplayUtils;
import org.ixvitro.drawwallpaper.fragment.ContentFragment;
import org.ixvitro.drawwallpaper.pixabay.BasePage;
import org.ixvitro.drawwallpaper.pixabay.BoardPage;

/**
 * 颜色渐变板块
 * */
public final class ColorGradientPage extends BasePage {
    /**
     * Cast to BoardPage in onSelect, so it must be a BoardPage by the time the page is selected.
     */
    private BasePage peer;
    ImageView colorBarView;
    Bitmap gradientBitmap;

    public ColorGradientPage(Activity activity, BasePage peer) {
        super(activity);
        this.peer = peer;
    }

    @Override
    public final View createView() {
        View view = View.inflate(activity, R.layout.vertical_colorbar, null);
        colorBarView = (ImageView) view.findViewById(R.id.iv_colorbar);
        colorBarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // The measured size is only known after layout, so the bitmap is sized here and
                // not in createView.
                int width = colorBarView.getMeasuredWidth();
                int height = colorBarView.getMeasuredHeight();

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                int orange = Color.parseColor("#ff9900");
                int purple = Color.parseColor("#660099");
                int brown = Color.parseColor("#743A3A");

                Paint paint = new Paint();
                // With null positions the 11 colours are spaced evenly at steps of height/10. For
                // a height of 1000 px, black covers 0 to 100, so the top tenth is solid black,
                // then brown at 200, purple at 300, and white at the very bottom.
                paint.setShader(new LinearGradient(0, 0, 0, height, new int[]{Color.BLACK, Color.BLACK, brown, purple, Color.BLUE, Color.CYAN,
                        Color.GREEN, Color.YELLOW, orange, Color.RED, Color.WHITE}, null, Shader.TileMode.MIRROR));
                canvas.drawRect(0, 0, width, height, paint);
                gradientBitmap = bitmap;
                colorBarView.setImageBitmap(gradientBitmap);
                // Removing the listener makes the bitmap get built only once; otherwise every
                // later layout pass would allocate and draw a new one.
                colorBarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        return view;
    }

    @Override
    public final void onSelect() {
        BoardPage boardPage = (BoardPage) peer;
        RadioButton paintButton = boardPage.paintButton;
        // Looked up once per selection and captured by the listener below.
        ContentFragment contentFragment = (ContentFragment) ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag("tag_content");
        // Each call replaces any earlier listener rather than adding a second one.
        colorBarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A colour pick also checks the board's paint button if it is not already
                        // checked.
                        if (!paintButton.isChecked()) {
                            paintButton.setChecked(true);
                        }

                        int mX = (int) event.getX();
                        int mY = (int) event.getY();
                        // getPixel reads the drawn gradient directly, so the picked colour matches
                        // what is displayed at that point.
                        int color = gradientBitmap.getPixel(mX, mY);

                        contentFragment.setButtonColor(color);
                        boardPage.setColor(color);

                        DisplayUtils.applyColor(activity, color);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 手指移出色条时取色越界，忽略
                        try {
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            int color2 = gradientBitmap.getPixel(x, y);

                            contentFragment.setButtonColor(color2);
                            boardPage.setColor(color2);

                            DisplayUtils.applyColor(activity, color2);
                        } catch (IllegalArgumentException ignored) {
                        }
                        break;
                }
                // Returning true consumes the down event, which is what makes the following MOVE
                // events reach this listener.
                return true;
            }
        });
    }
}
