/*
 * Shows a swipeable deck of photo cards filled from the Pixabay search API, and lets the user save
 * the current photo or set it as the wallpaper. createView builds the views and listeners, then
 * starts a first fetch after 500 ms; the refresh button runs the same fetch again. Each fetch runs
 * fetchImageJson on a worker thread, turns the JSON "hits" into a NamePair batch and passes it to
 * handler message 0, which replaces images on the main thread and redraws the panel. The card
 * listener keeps currentPosition. The save and wallpaper buttons download that card's large image
 * on a thread and return the bitmap as message 2 or 1.
 */
package org.ixvitro.drawwallpaper.pixabay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.loading.drawable.LoadingDrawable;
import com.loading.drawable.render.ArcRenderer;
import com.loading.drawable.render.SquareRenderer;
import com.stone.card.library.CardAdapter;
import com.stone.card.library.CardSlidePanel;
import com.styledtoast.StyledToast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixvitro.drawwallpaper.R;
import org.ixvitro.drawwallpaper.Utils.MediaScanClient;
import org.ixvitro.drawwallpaper.Utils.NamePair;

public final class PixabayCardPage extends BasePage {

    /**
     * Static, so all instances share it; each fetchImageJson call overwrites it with the full
     * request URL, including the random page and category.
     */
    private static String lastUrl;
    /**
     * One entry is picked at random per request and sent as the category parameter.
     */
    private static String[] categories = { "animals", "nature", "landsacpe", "places", "backgrounds",
                                           "food", "travel", "buildings" };
    private CardSlidePanel slidePanel;
    private ImageButton refreshButton, wallpaperButton, photosButton;
    private ImageView loadingView, downloadingView, backgroundView;
    private WallpaperManager wallpaperManager;
    /**
     * Size of the last parsed batch, written on a worker thread and read in onCardVanish to detect
     * the final card.
     */
    int hitCount;
    private LoadingDrawable loadingDrawable, downloadingDrawable;
    private DisplayMetrics displayMetrics;
    /**
     * Real display size in pixels; the wallpaper button fills these before it sends message 1,
     * which scales to them.
     */
    private int screenWidth, screenHeight;
    private CardSlidePanel.CardSwitchListener switchListener;
    /**
     * Created without a Looper argument, so it runs on the thread that constructs this page. The
     * view and wallpaper calls below need that to be the main thread. Message codes: 0 puts the
     * fetched batch into images and redraws the card panel, 1 sets the wallpaper, 2 saves a PNG.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            if (msg.what==0){
                images.clear();
                images.addAll((List<NamePair>) msg.obj);
                slidePanel.getAdapter().notifyDataSetChanged();
            } else if (msg.what==1) {
                Bitmap bitmap = (Bitmap) msg.obj;
                try {
                    // Stretched to exactly screenWidth x screenHeight, ignoring the source aspect
                    // ratio. These fields are filled by the wallpaper button before it sends
                    // message 1. A download that is no image arrives as null and ends in the catch.
                    Bitmap scaled = Bitmap.createScaledBitmap(
                            bitmap, screenWidth, screenHeight, false);
                    wallpaperManager.setBitmap(scaled);
                    wallpaperManager.suggestDesiredDimensions(screenWidth,screenHeight);
                    downloadingView.setVisibility(View.INVISIBLE);
                    StyledToast.success(activity, "设置壁纸成功").show();
                } catch (Exception e) {
                    downloadingView.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            } else if(msg.what==2){
                Bitmap image = (Bitmap)msg.obj;
                try {
                    File dirFile = new File(saveDirectory);
                    if(!dirFile .exists()) {
                        dirFile.mkdirs();
                    }
                    // Named by milliseconds since boot, with a .png extension to match the format
                    // below.
                    File myCaptureFile = new File(saveDirectory, SystemClock.uptimeMillis()+".png");
                    try (FileOutputStream fos = new FileOutputStream(myCaptureFile)) {
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    }
                    downloadingView.setVisibility(View.INVISIBLE);
                    StyledToast.info(activity, "图片已保存至图库").show();
                    new MediaScanClient(activity, myCaptureFile);
                } catch (Exception e) {
                    downloadingView.setVisibility(View.INVISIBLE);
                    StyledToast.info(activity, "图片保存失败").show();
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Changed on the main thread only, by message 0. Each entry's first holds
     * webformatURL (card and background) and second holds largeImageURL (save and wallpaper).
     */
    List<NamePair> images = new ArrayList<>();
    /**
     * A GetImage folder under the external storage root; message 2 creates it, with any missing
     * parents, on first save.
     */
    private final String saveDirectory = Environment.getExternalStorageDirectory().getPath() +"/GetImage/";
    /**
     * Index of the card last reported by onShow; it starts at 0, so the buttons act on the first
     * card before any switch.
     */
    private int currentPosition = 0;

    public PixabayCardPage(Activity activity) {
        super(activity);
    }

    // Requests a random page of popular photos from a random category.
    public static String fetchImageJson() {
        String body = "";
        HttpURLConnection connection = null;
        try {
            // 1 + 51 * [0, 1) lies in [1, 52), and the cast truncates, so page is 1 to 51; for
            // example 0.999 gives 51.949, which becomes 51.
            int page = (int) (1+51*Math.random());
            // Math.random() * 8 lies in [0, 8), so the truncated index is 0 to 7 and always valid.
            int cIndex = (int)(Math.random()*categories.length);
            String orientation = "all";
            String order = "popular";
            boolean safesearch = true;
            // A system property can replace the base URL; per_page is fixed at 10, so one batch
            // holds at most 10 hits.
            lastUrl = System.getProperty("pixabay.api.url", "https://pixabay.com/api/") + "?key=YOUR_PIXABAY_API_KEY" +
                    "&image_type=photo" +
                    "&orientation="+ orientation +
                    "&safesearch="+safesearch +
                    "&category="+categories[cIndex] +
                    "&order="+order+
                    "&per_page="+10 +
                    "&page="+page;
            URL url = new URL(lastUrl);
            connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            // Any other status, or any exception, leaves body as "", so this method never returns
            // null.
            if(200 == connection.getResponseCode()){
                InputStream is = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder builder = new StringBuilder();
                String line = null;
                // readLine drops the line breaks, so the lines are joined with no separator.
                while((line = br.readLine()) != null){
                    builder.append(line);
                }
                body = builder.toString();
                // The whole body is URL-decoded, so percent escapes become characters and each '+'
                // becomes a space.
                body = URLDecoder.decode(body, "UTF-8");
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            connection.disconnect();
        }
        return body;
    }

    @Override
    public View createView() {
        // Inflated with no parent; the caller attaches the returned view.
        View view = View.inflate(activity, R.layout.pager_card,null);
        slidePanel = (CardSlidePanel)view.findViewById(R.id.image_slide_panel);
        refreshButton = (ImageButton)view.findViewById(R.id.ib_refresh);
        loadingView = (ImageView)view.findViewById(R.id.iv_loading);
        downloadingView = (ImageView)view.findViewById(R.id.iv_loading2);
        backgroundView = (ImageView)view.findViewById(R.id.ll_bg);
        wallpaperButton = (ImageButton)view.findViewById(R.id.ib_wp);
        photosButton = (ImageButton)view.findViewById(R.id.ib_photos);
        wallpaperManager = WallpaperManager.getInstance(activity);
        loadingDrawable = new LoadingDrawable(new ArcRenderer(activity));
        downloadingDrawable = new LoadingDrawable(new SquareRenderer(activity));
        // Both animations run from the start; the pages show and hide them only through view
        // visibility.
        loadingDrawable.start();
        downloadingDrawable.start();
        loadingView.setImageDrawable(loadingDrawable);
        loadingView.setVisibility(View.VISIBLE);
        downloadingView.setImageDrawable(downloadingDrawable);
        // Shown only while a save or wallpaper download is running; the message handler or the
        // IOException path hides it again.
        downloadingView.setVisibility(View.INVISIBLE);
        switchListener = new CardSlidePanel.CardSwitchListener() {
            @Override
            public void onShow(int position) {
                currentPosition = position;
                // A refresh can replace the list with a shorter one while cards are still shown,
                // so the index is checked before get.
                if(position < images.size()) {
                    Glide.with(activity).load(images.get(position).first).into(backgroundView);
                }
            }

            @Override
            public void onCardVanish(int position) {
                // With a batch of 10 hits, the loading indicator is hidden when the card at index
                // 9 vanishes; refresh shows it again.
                if (position == hitCount-1) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
            }
        };
        slidePanel.setCardSwitchListener(switchListener);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                // Android does not allow network access on the main thread, so the fetch and parse
                // run on a new thread.
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        // The batch replaces the list on the main thread, so a failed fetch leaves
                        // no cards from the previous batch.
                        List<NamePair> batch = new ArrayList<>();
                        String picjson = fetchImageJson();
                        // picjson is never null. On failure it is "", the JSONObject constructor
                        // throws, the batch stays empty, and message 0 is still sent.
                        if (picjson != null) {
                            try {
                                JSONObject response = new JSONObject(picjson);
                                JSONArray hits = response.getJSONArray("hits");
                                // Set before the loop, so it counts every hit even if a later
                                // entry fails to parse.
                                hitCount = hits.length();
                                for (int i = 0; i < hitCount; i++) {
                                    NamePair image = new NamePair();
                                    JSONObject hit = hits.getJSONObject(i);
                                    // getString throws if a hit lacks either key, which ends the
                                    // loop; pairs added before that stay in the batch.
                                    image.first= hit.getString("webformatURL");
                                    image.second= hit.getString("largeImageURL");
                                    batch.add(image);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Message.obtain takes a message from the pool; the handler runs message 0
                        // on the thread that built it.
                        Message message = Message.obtain();
                        message.what=0;
                        message.obj=batch;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });

        photosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // requestPermissions only shows the system prompt and returns at once, so the
                // download below starts without waiting for the answer; below Android 6.0 no
                // request is made.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // 检查权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 针对Android6.0进行动态权限申请
                        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                101);
                    }
                }
                // After a failed fetch no card is shown. The URL is read here, on the main thread.
                if (currentPosition >= images.size()) {
                    return;
                }
                // Captured as a final local before the thread starts, so a later change of
                // currentPosition does not affect this download.
                final String largeUrl = images.get(currentPosition).second;
                downloadingView.setVisibility(View.VISIBLE);
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(largeUrl);
                            try {
                                URLConnection connection = url.openConnection();
                                InputStream inputStream = connection.getInputStream();
                                // decodeStream returns null for data it cannot decode; message 2
                                // then fails in compress, its catch hides the indicator and shows
                                // the failure toast.
                                Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
                                inputStream.close();
                                Message message = new Message();
                                message.what=2;
                                message.obj=bitmap;
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                // Views may be touched only on the main thread, so hiding the
                                // indicator is posted to the handler.
                                handler.post(() -> downloadingView.setVisibility(View.INVISIBLE));
                                e.printStackTrace();
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            public void onClick(View v) {
                // getRealMetrics gives the full display size, including areas used by the system
                // bars.
                displayMetrics = new DisplayMetrics();
                activity.getWindowManager()
                        .getDefaultDisplay().getRealMetrics(displayMetrics);
                //获取手机屏幕尺寸
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
                // After a failed fetch no card is shown. The URL is read here, on the main thread.
                if (currentPosition >= images.size()) {
                    return;
                }
                // Captured before the thread starts, as in the save button, so the wallpaper
                // matches the card shown at the time of the click.
                final String largeUrl = images.get(currentPosition).second;
                downloadingView.setVisibility(View.VISIBLE);
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(largeUrl);
                            try {
                                URLConnection connection = url.openConnection();
                                InputStream inputStream = connection.getInputStream();
                                // A null bitmap is still sent, and message 1 handles it in its
                                // catch.
                                Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
                                inputStream.close();
                                Message message = new Message();
                                message.what=1;
                                message.obj=bitmap;
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                handler.post(() -> downloadingView.setVisibility(View.INVISIBLE));
                                e.printStackTrace();
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        // getCount reads images directly, so notifyDataSetChanged after message 0 makes the panel
        // rebuild its cards from the new batch.
        slidePanel.setAdapter(new CardAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Rect getDraggableArea(View view) {
                View cardView = view.findViewById(R.id.card_item_content);
                View topView = view.findViewById(R.id.card_top_layout);
                View bottomView = view.findViewById(R.id.card_bottom_layout);
                // The area is the card bounds in parent coordinates minus the padding: left, right
                // and top add the top layout's padding, and bottom adds the bottom layout's; for
                // example, left 0 with paddings 8 and 4 gives 12.
                int leftPadding = cardView.getPaddingLeft() + topView.getPaddingLeft();
                int topPadding = cardView.getPaddingTop() + topView.getPaddingTop();
                int rightPadding = cardView.getPaddingRight() + topView.getPaddingRight();
                int bottomPadding = cardView.getPaddingBottom() + bottomView.getPaddingBottom();
                Rect draggableArea = new Rect();
                draggableArea.left = view.getLeft() + leftPadding;
                draggableArea.right = view.getRight() - rightPadding;
                draggableArea.top = view.getTop() + topPadding;
                draggableArea.bottom = view.getBottom() - bottomPadding;
                return draggableArea;
            }

            @Override
            public Object getItem(int index) {
                // No bounds check here; the panel asks only for positions below getCount.
                return images.get(index);
            }

            @Override
            public void bindView(View cardView, int position) {
                // The holder is stored in the view tag, so a reused card view skips the
                // findViewById lookups.
                Object tag = cardView.getTag();
                ViewHolder viewHolder = null;
                if (tag != null) {
                    viewHolder = (ViewHolder)tag;
                } else {
                    viewHolder = new ViewHolder(cardView);
                    cardView.setTag(viewHolder);
                }
                NamePair item = (NamePair)getItem(position);
                Glide.with(activity).load(item.first).into(viewHolder.image);
                SpannableString str = new SpannableString("Photos by Pixabay");
                // "Photos by " is 10 characters, so the link span covers only "Pixabay", from
                // index 10 to the end.
                str.setSpan(new URLSpan("https://pixabay.com/"),10,str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod the URLSpan would be drawn but would not respond to
                // taps.
                viewHolder.urlText.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.urlText.setText(str);
            }
        });

        // A Handler made here uses the main thread's looper, so after 500 ms the runnable starts
        // the same fetch as the refresh button while the loading indicator is already showing.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<NamePair> batch = new ArrayList<>();
                        String picjson = fetchImageJson();
                        if (picjson != null) {
                            try {
                                JSONObject response = new JSONObject(picjson);
                                JSONArray hits = response.getJSONArray("hits");
                                hitCount = hits.length();
                                for (int i = 0; i < hitCount; i++) {
                                    NamePair image = new NamePair();
                                    JSONObject hit = hits.getJSONObject(i);
                                    image.first= hit.getString("webformatURL");
                                    image.second= hit.getString("largeImageURL");
                                    batch.add(image);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Message message = Message.obtain();
                        message.what=0;
                        message.obj=batch;
                        handler.sendMessage(message);
                    }
                }).start();}
        }, 500);

        return view;
    }

    /**
     * Holds the child views of one card, created once per card view in bindView and reused through
     * the view tag.
     */
    final class ViewHolder {
        ImageView image;
        View mask;
        TextView urlText;

        public ViewHolder(View view) {
            this.image = (ImageView)view.findViewById(R.id.card_image_view);
            this.mask = view.findViewById(R.id.maskView);
            this.urlText = (TextView)view.findViewById(R.id.card_url);
        }
    }
}
