/*
 * Drawing board page. Once the board ImageView is laid out, it gets a same-size bitmap filled with
 * the background color, and finger moves draw smoothed curves onto that bitmap with the pen or
 * eraser paint. onSelect builds everything else: paints, the color and stroke-width tool pager,
 * sensors and button handlers. It must run before onShow or onHide, which register and unregister
 * the sensor listener. Turning the screen face down clears the board, and covering the proximity
 * sensor cycles the tool pager. Buttons save the bitmap as a PNG, set it scaled to screen size as
 * the wallpaper, or share it through the WeChat dialog listeners.
 */
package org.ixvitro.drawwallpaper.pixabay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pagetransforms.ZoomOutTransformer;
import com.styledtoast.StyledToast;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.ixvitro.drawwallpaper.R;
import org.ixvitro.drawwallpaper.Utils.MediaScanClient;
import org.ixvitro.drawwallpaper.Utils.NoScrollViewPager;
import org.ixvitro.drawwallpaper.Utils.WeChatShare;
import org.ixvitro.drawwallpaper.colorpicker.ColorGradientPage;
import org.ixvitro.drawwallpaper.colorpicker.StrokeWidthPage;

/**
 * 画板主页
 * 主要负责了画板的功能实现以及工具页面的管理
 */

/*
自定义画板View：
1, 在确定的画板View被渲染完成后，实例化一张和View大小相同的位图
2, 为这张位图设置一个画布
3，把位图显示到View上
4, 在屏幕被触摸的时候不断在画布上画上屏幕改变的轨迹
5，当需要截屏的时候，把位图保存到SD卡上
 */

public final class BoardPage extends BasePage implements SensorEventListener
{
    private final int pageIndex = 1;
    public ImageView indicator;
    public RadioButton paintButton;
    private RadioButton eraserButton;
    private NoScrollViewPager utilsPager;
    private RadioGroup toolGroup;
    private ImageButton wallpaperButton;
    private ImageButton pictureButton;
    private ImageButton shareButton;

    // 保存图片的文件夹
    private final String saveDir = Environment.getExternalStorageDirectory().getPath() + "/GetImage/";

    /**
     * Set in onSelect and read by the two WeChat share listeners when their dialog button is
     * clicked.
     */
    IWXAPI wxApi;// 微信sdk的入口类
    private ImageView boardView;// 画布
    private WallpaperManager wallpaperManager;// 壁纸管理器
    private DisplayMetrics displayMetrics;
    private SensorManager sensorManager;// 传感器管理器
    private Sensor gravitySensor;// 重力传感器
    private Sensor proximitySensor;// 接近传感器
    private Vibrator vibrator;// 震动管理器驱动

    /**
     * flipped and proximityNear act as latches: each flip or cover fires once, until the opposite
     * reading resets it.
     */
    private Boolean flipped = false;// 设备被翻转的标识
    private Boolean proximityNear = false;
    public Paint paint;// 画笔
    private Paint eraserPaint;// 橡皮擦
    private Path path;// 画笔画出的路径容器
    public Canvas canvas;
    private Canvas drawCanvas;// 开辟出来的画布
    /**
     * Replaced on first layout and again on each flip-to-clear. Readers such as the share
     * listeners and the save and wallpaper handlers must read the field at use time, not keep an
     * earlier copy.
     */
    Bitmap bitmap;// 开辟出来的位图
    /**
     * Stays 0 until the first global layout. The flip-to-clear code checks it so that it does not
     * try to create a zero-sized bitmap.
     */
    private int bitmapWidth;// bitmap的宽度
    private int bitmapHeight;// bitmap的高度
    private int screenHeight;
    private int screenWidth;
    /**
     * 0 means pen and 1 means eraser. The tool group sets it, and every ACTION_MOVE reads it to
     * choose the paint.
     */
    private int drawMode;// 画笔模式
    private int brushType;// 画笔模式
    /**
     * Tool pages: index 0 is color and index 1 is stroke width. The list is rebuilt on every
     * onSelect, and the proximity handler cycles through it.
     */
    public ArrayList<BasePage> pages;
    private Handler handler = new Handler();
    public Paint textPaint;// 标题文字的画笔


    /**
     * The super constructor calls createView before this class's field initializers run (saveDir,
     * flipped, proximityNear, handler). createView therefore only assigns fields that have no
     * initializer, so its results are not overwritten afterwards.
     */
    public BoardPage(Activity activity)
    {
        super(activity);
    }

    @Override
    public final View createView()
    {
        // activity here is the static just set by the BasePage constructor.
        View view = View.inflate(activity, R.layout.pager_board, null);
        boardView = (ImageView) view.findViewById(R.id.iv_board);
        paintButton = (RadioButton) view.findViewById(R.id.rb_paint);
        utilsPager = (NoScrollViewPager) view.findViewById(R.id.vp_utils);
        eraserButton = (RadioButton) view.findViewById(R.id.rb_eraser);
        indicator = (ImageView) view.findViewById(R.id.iv_indicator);
        toolGroup = (RadioGroup) view.findViewById(R.id.rg_drawutil);
        wallpaperButton = (ImageButton) view.findViewById(R.id.ib_wallpaper);
        pictureButton = (ImageButton) view.findViewById(R.id.ib_picture);
        shareButton = (ImageButton) view.findViewById(R.id.ib_share);
        // 绘图板被渲染的事件监听
        boardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // 获取到绘图版的宽度和高度
                bitmapWidth = boardView.getMeasuredWidth();
                bitmapHeight = boardView.getMeasuredHeight();
                // 创建画布
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                // The eraser paint and the flip-to-clear code use this same color, so erasing
                // paints the background back.
                bitmap.eraseColor(Color.parseColor("#ffdcb9"));// 填充为背景颜色
                drawCanvas = new Canvas(bitmap);
                boardView.setImageBitmap(bitmap);
                // 在获取到宽高并生成画布后移除监听
                boardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        wallpaperManager = WallpaperManager.getInstance(activity);
        return view;
    }

    // 设置画笔和文字的颜色
    public final void setColor(int color)
    {
        // Both paints are created in onSelect, so a tool page calling this relies on onSelect
        // having run.
        paint.setColor(color);
        textPaint.setColor(color);
    }

    @Override
    public final void onShow()
    {
        sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public final void onHide()
    {
        // Unregisters this listener from every sensor at once, covering both the gravity and
        // proximity registrations.
        sensorManager.unregisterListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onSelect()
    {
        // Runs on every selection of the board page, not just the first. Each run rebuilds the
        // tool pages, paints, adapter, handlers and path, so color and stroke width return to
        // their defaults (blue, width 18).
        super.onSelect();
        pages = new ArrayList<>();
        // Tool pages receive this board so they can change paint and textPaint directly.
        pages.add(new ColorGradientPage(activity, this));
        pages.add(new StrokeWidthPage(activity, this));
        // 初始化画笔
        textPaint = new Paint();
        // 设置文字大小
        textPaint.setTextSize(60);
        // 设置文字颜色
        textPaint.setColor(Color.parseColor("#46a3ff"));
        // 为ViewPager准备适配器
        utilsPager.setAdapter(new BoardPagerAdapter());
        utilsPager.setPageTransformer(false, new ZoomOutTransformer());
        utilsPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public final void onPageSelected(int pos)
            {
                pages.get(pos).onSelect();
            }
        });
        // 初始化微信sdk
        wxApi = WeChatShare.createApi(activity);
        // 配置橡皮擦
        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setColor(Color.parseColor("#ffdcb9"));
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // The eraser is thicker than the pen (30 against 18) and keeps the same round joins and
        // caps.
        eraserPaint.setStrokeWidth(30);
        // 初始化画笔
        paint = new Paint();
        // 设置画笔画出来的宽度
        paint.setStrokeWidth(18);
        // 设置颜色
        paint.setColor(Color.parseColor("#46a3ff"));
        // 抗锯齿
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // 设置转接处为圆角
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 设置笔刷末端的形状
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 设置类型
        brushType = 0;
        // The tool group listener is attached further down, so this check fires no listener;
        // drawMode is set explicitly on the next line instead.
        paintButton.setChecked(true);
        drawMode = 0;
        // 初始化传感器
        // 获取传感器管理器
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // 通过传感器管理器获取指定类型的传感器
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // 拿到震动管理器驱动
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // 为传感器注册监听事件
        sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        // 初始化路径
        path = new Path();
        // 截屏按钮
        pictureButton.setOnClickListener(v -> {
            // 动态的申请一个权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // requestPermissions returns at once without waiting for the user's answer. The
                // save below runs in the same click whatever the outcome.
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
            // 判断文件夹是否存在，如果不存在则自动新建
            try
            {
                // 获取文件夹
                File dir = new File(saveDir);
                // 文件夹不存在则新建
                if (!dir.exists())
                {
                    // If the folder cannot be created, opening the stream below throws and the
                    // catch logs it and says so in a toast.
                    dir.mkdirs();
                }
                // 以系统运行时间为文件名在指定文件夹中保存为图片
                String fileName = "" + SystemClock.uptimeMillis();
                // The file name is milliseconds since boot. For example, uptime 123456 gives
                // 123456.png in saveDir.
                File file = new File(saveDir, fileName + ".png");
                // try-with-resources closes the stream even if compress throws. PNG is lossless,
                // so the quality value 100 has no effect.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file))
                {
                    // 将Bitmap保存为PNG格式文件
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                }
                StyledToast.info(activity, "图片已保存至图库").show();
                // 通知相册更新
                new MediaScanClient(activity, file);
            }
            catch (Exception e)
            {
                // A catch of Exception also covers a null bitmap, which happens before the first
                // layout, as well as any write failure. The user sees the failure toast in either
                // case.
                StyledToast.info(activity, "图片保存失败").show();
                e.printStackTrace();
            }
        });
        // 选择工具的事件监听
        toolGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // This only switches the flag. The next ACTION_MOVE picks the paint from it, so the
            // current stroke's later moves use the new tool.
            switch (checkedId)
            {
                case R.id.rb_paint:
                    // 画笔标识
                    drawMode = 0;
                    break;
                case R.id.rb_eraser:
                    // 橡皮擦标识
                    drawMode = 1;
                    break;
            }
        });
        // 分享按钮
        shareButton.setOnClickListener(v -> {
            // 构建一个新的对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The positive button shares to a friend chat and the negative button to Moments. Each
            // listener reads bitmap when clicked, so it shares the drawing as it is at that
            // moment.
            builder.setIcon(R.mipmap.logo);
            builder.setTitle("分享");
            builder.setMessage("请选择分享您的作品到...");
            builder.setPositiveButton("微信好友", new WeChatFriendShareListener(this));
            builder.setNegativeButton("微信朋友圈", new WeChatMomentsShareListener(this));
            builder.show();
        });
        // 设置壁纸按钮
        wallpaperButton.setOnClickListener(v -> {
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            displayMetrics = new DisplayMetrics();
            // getRealMetrics gives the full display size, including system bar areas, so the
            // wallpaper covers the whole screen.
            display.getRealMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            // The board is stretched to the screen size with filtering off. For example, a
            // 1080x1600 board on a 1080x2340 screen is stretched only vertically.
            Bitmap wallpaper = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, false);
            try
            {
                wallpaperManager.setBitmap(wallpaper);
                wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
                StyledToast.success(activity, "设置壁纸成功").show();
            }
            catch (IOException e)
            {
                // Only the stack trace is printed, so a failed setBitmap shows no toast to the
                // user.
                e.printStackTrace();
            }
        });
        // 绘图板的触摸事件监听
        boardView.setOnTouchListener(new View.OnTouchListener()
        {
            // The previous touch point of the current gesture, kept between events. Each move uses
            // it as the curve's control point.
            float lastX = 0;
            float lastY = 0;

            @Override
            // 方法的返回值代表了这个监听事件是否已经被消耗
            // true: 被消耗
            // false: 没有被消耗
            public boolean onTouch(View v, MotionEvent event)
            {
                // The masked action ignores pointer-index bits, and getX/getY read the first
                // pointer, so only one finger draws.
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        // 如果当前没有画的路径，实例化一个路径画笔
                        if (path == null)
                        {
                            path = new Path();
                        }
                        // 手指按下动作时，还不需要画任何东西，所以依然是将画笔放置到当前按下的坐标处即可
                        lastX = event.getX();
                        lastY = event.getY();
                        path.moveTo(lastX, lastY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // !!!此时不能使用lineTo，否则会导致画的线很碎
                        // 取中间的点
                        float controlX = (event.getX() + lastX) / 2;
                        float controlY = (event.getY() + lastY) / 2;
                        // 绘制一条二次贝塞尔曲线
                        path.quadTo(lastX, lastY, controlX, controlY);
                        lastX = event.getX();
                        lastY = event.getY();
                        // 当手指移动的时候在画布上画线
                        if (drawMode == 0)
                        {
                            // The path holds the whole stroke since ACTION_DOWN, so every move
                            // redraws the full stroke onto the bitmap on top of itself.
                            drawCanvas.drawPath(path, paint);
                        }
                        else
                        {
                            drawCanvas.drawPath(path, eraserPaint);
                        }
                        // 把位图画到屏幕上
                        boardView.setImageBitmap(bitmap);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 当前这条贝塞尔曲线绘制完成，可以把它移除了
                        path.reset();
                        break;
                }
                // 不将这个Touch事件分发个父控件
                return true;
            }
        });
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    // 传感器数据改变的监听
    @Override
    public final void onSensorChanged(SensorEvent event)
    {
        // 地球重力加速度
        final float EARTH_GRAVITY = SensorManager.STANDARD_GRAVITY;
        // values[2] is the gravity component on the screen's z axis: about +9.81 face up and -9.81
        // face down. Clearing needs z below -4.9 and resetting needs z above +4.9, so tilting in
        // between changes nothing and one flip clears only once.
        switch (event.sensor.getType())
        {
            case Sensor.TYPE_GRAVITY:
                // 设备屏幕翻转朝下时清空画板，翻回朝上后复位标识
                if (event.values[2] < -1 * EARTH_GRAVITY / 2 && !flipped)
                {
                    flipped = true;
                    // 将画板的内容清空
                    // 震动反馈一下
                    vibrator.vibrate(200);
                    // 重新初始化画布和画布需要显示的位图
                    if (bitmapHeight > 0 && bitmapWidth > 0)
                    {
                        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.parseColor("#ffdcb9"));// 填充为背景颜色
                        drawCanvas = new Canvas(bitmap);
                        boardView.setImageBitmap(bitmap);
                    }
                }
                else if (event.values[2] > EARTH_GRAVITY / 2)
                {
                    flipped = false;
                }
                break;
            case Sensor.TYPE_PROXIMITY:
                // Near must read exactly 0; any reading above 0 is far and resets the latch.
                if (event.values[0] == 0 && !proximityNear)
                {
                    proximityNear = true;
                    // Moves to the next tool page and wraps around. With 2 pages, index 1 becomes
                    // (1+1)%2 = 0.
                    utilsPager.setCurrentItem((utilsPager.getCurrentItem() + 1) % pages.size());
                }
                else if (event.values[0] > 0)
                {
                    proximityNear = false;
                }
                break;
        }
    }

    final class BoardPagerAdapter extends PagerAdapter
    {
        @Override
        public final int getCount()
        {
            return pages.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            BasePage page = pages.get(position);
            container.addView(page.pageView);
            // Each tool page gets onSelect when its view is added, as well as from the pager
            // listener when it is selected, so its onSelect can run more than once.
            pages.get(position).onSelect();
            return page.pageView;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }
}
