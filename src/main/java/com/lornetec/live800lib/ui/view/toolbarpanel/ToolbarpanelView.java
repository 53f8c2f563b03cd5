/*
 * Builds the panel under the chat input that switches among an emoji pager, a more-actions panel
 * and a recording panel. The constructor inflates the layout into itself and sizes each panel from
 * the screen width, using a grid of six columns by three rows. It then splits the bitmap list into
 * pages of eighteen grid views. setViewVisibility acts as a small state machine on show_type: it
 * hides the soft keyboard, toggles or swaps the requested panel, and shortly afterwards scrolls
 * the supplied chat list to its last row.
 */
package com.lornetec.live800lib.ui.view.toolbarpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.util.DensityUtil;
import com.lornetec.live800lib.ui.adapter.EmotionAdapter;
import com.lornetec.live800lib.ui.adapter.EmotionPagerAdapter;
import com.lornetec.live800lib.ui.view.emotiongridview.EmotionGridView;
import com.lornetec.live800lib.ui.view.progressbar.CustomProgressbar;
import com.lornetec.live800lib.ui.view.xlistview.XListView;
import com.lornetec.live800lib.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情，更多，语音面板控制
 */

public class ToolbarpanelView extends RelativeLayout {
    /**
     * Kept for concealKeyboard, which casts it to Activity.
     */
    private Context context = null;
    private ArrayList<Bitmap> list = null;
    /**
     * Chat list that is scrolled to its last row after every visibility change.
     */
    public XListView listView = null;
    private View view = null;

    public static final int DEFAULT_TYPE = 0;
    public static final int EMOTION_TYPE = 1;
    public static final int MORE_TYPE = 2;
    public static final int EDIT_TYPE = 3;
    public static final int VOICE_TYPE = 4;
    /**
     * Panel currently shown; viewForGone reads it to decide which view to hide, so it must match
     * what is visible.
     */
    private int show_type = DEFAULT_TYPE;

    /**
     * 表情
     */
    public ViewPager emotionVp = null;
    /**
     * 更多
     */
    public LinearLayout moreLl = null;
    public ImageView locationIv = null;
    /**
     * 录音
     */
    public RelativeLayout recordingRl = null;
    public CustomProgressbar progressbar = null;
    /**
     * Rows and columns per emoji page; their product, 18, is the page capacity and also sets the
     * panel heights.
     */
    public int lineNumber = 3;
    public int columnsNumber = 6;
    /**
     * Number of emoji pages, computed once in initView.
     */
    public int page = 0;
    public ArrayList<View> viewList = null;
    public float downY = 0;
    public TextView time_tv = null;
    public TextView content_tv = null;
    public ImageView meidaIv = null;

    /**
     * 初始化
     */
    public ToolbarpanelView(Context context, ArrayList<Bitmap> list, XListView listView) {
        super(context);
        this.list = list;
        this.context = context;
        this.listView = listView;
        initView(context);
    }

    /**
     * 初始化布局
     */
    private void initView(Context context) {
        // Inflating with attachToRoot true returns this layout itself, so the lookups below search
        // its children; resource ids are resolved by name through MResource.
        view = LayoutInflater.from(context).inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout",
                "liv_view_toolbarpanel"), this, true);
        emotionVp = (ViewPager) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_emotion_viewpager"));
        // The cast requires the pager's parent in the layout to be a LinearLayout. The height is
        // width / 6 * 3, e.g. a 1080 px wide screen gives 540 px, so each grid cell is square.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emotionVp.getLayoutParams();
        layoutParams.width = getScreenWidth(context);
        layoutParams.height = getScreenWidth(context) / columnsNumber * lineNumber;
        emotionVp.setLayoutParams(layoutParams);
        moreLl = (LinearLayout) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_more_ll"));
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) moreLl.getLayoutParams();
        layoutParams1.width = getScreenWidth(context);
        layoutParams1.height = getScreenWidth(context) / columnsNumber * lineNumber;
        moreLl.setLayoutParams(layoutParams1);
        moreLl = (LinearLayout) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_more_ll"));
        recordingRl = (RelativeLayout) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_recording_rl"));
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) recordingRl.getLayoutParams();
        layoutParams2.width = getScreenWidth(context);
        layoutParams2.height = getScreenWidth(context) / columnsNumber * lineNumber;
        recordingRl.setLayoutParams(layoutParams2);
        progressbar = (CustomProgressbar) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_progressbar"));
        // The unqualified LayoutParams here is RelativeLayout.LayoutParams, so the progress bar's
        // parent must be a RelativeLayout.
        LayoutParams layoutParams3 = (LayoutParams) progressbar.getLayoutParams();
        // The ring is square and as tall as the panel less 80 dp, e.g. 540 px minus 160 px at
        // density 2 gives 380 px.
        layoutParams3.width = getScreenWidth(context) / columnsNumber * lineNumber - DensityUtil.dip2px(context, 80);
        layoutParams3.height = getScreenWidth(context) / columnsNumber * lineNumber - DensityUtil.dip2px(context, 80);
        progressbar.setLayoutParams(layoutParams3);
        // The page count rounds up: 40 bitmaps give ls = 40 % 18 = 4 and page = 2 + 1 = 3, while
        // 36 bitmaps give ls = 0 and page = 2. An empty list gives no pages.
        int ls = list.size() % (lineNumber * columnsNumber);
        if (ls == 0) {
            page = list.size() / (lineNumber * columnsNumber);
        } else {
            page = list.size() / (lineNumber * columnsNumber) + 1;
        }
        viewList = new ArrayList<View>();
        for (int i = 0; i < page; i++) {
            View viewTo = null;
            List<Bitmap> lists = new ArrayList<Bitmap>();
            // The last page ends at the list size: with 40 bitmaps, page index 2 covers items 36
            // to 40, and with 36 bitmaps the ls == 0 branch takes the full range 18 to 36.
            if (i == page - 1) {
                // 最后一页只取剩余的表情
                lists.addAll(list.subList(i * lineNumber * columnsNumber,
                        ls == 0 ? (i + 1) * lineNumber * columnsNumber : i * lineNumber * columnsNumber + ls));
            } else {
                lists.addAll(list.subList(i * lineNumber * columnsNumber, (i + 1) * lineNumber * columnsNumber));
            }
            // Each page gets its own grid and adapter over a new list holding its slice, so the
            // adapters don't share the backing list.
            viewTo = new EmotionGridView(context);
            ((EmotionGridView) viewTo).gridView.setAdapter(new EmotionAdapter(lists, context));
            viewList.add(viewTo);
        }
        emotionVp.setAdapter(new EmotionPagerAdapter(viewList, context));
        locationIv = (ImageView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_location_iv"));
        meidaIv = (ImageView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_media_iv"));
        time_tv = (TextView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_time_tv"));
        content_tv = (TextView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_content_tv"));
    }


    /**
     * Alias for setViewVisibility.
     */
    public void showView(int type) {
        setViewVisibility(type);
    }

    /**
     * 处理点击
     */
    public void setViewVisibility(int type) {

        if (type == DEFAULT_TYPE) {
            concealKeyboard();
            viewForGone();
            show_type = DEFAULT_TYPE;
        }

        if (type == EMOTION_TYPE) {
            concealKeyboard();
            if (show_type == DEFAULT_TYPE) {
                emotionVp.setVisibility(VISIBLE);
                show_type = EMOTION_TYPE;
            } else if (show_type == EMOTION_TYPE) {
                emotionVp.setVisibility(GONE);
                show_type = DEFAULT_TYPE;
            } else {
                viewForGone();
                emotionVp.setVisibility(VISIBLE);
                show_type = EMOTION_TYPE;
            }

        }

        if (type == MORE_TYPE) {
            concealKeyboard();
            if (show_type == DEFAULT_TYPE) {
                moreLl.setVisibility(VISIBLE);
                show_type = MORE_TYPE;
            } else if (show_type == MORE_TYPE) {
                moreLl.setVisibility(GONE);
                show_type = DEFAULT_TYPE;
            } else {
                viewForGone();
                moreLl.setVisibility(VISIBLE);
                show_type = MORE_TYPE;
            }
        }

        if (type == VOICE_TYPE) {
            concealKeyboard();
            if (show_type == DEFAULT_TYPE) {
                recordingRl.setVisibility(VISIBLE);
                show_type = VOICE_TYPE;
            } else if (show_type == VOICE_TYPE) {
                recordingRl.setVisibility(GONE);
                show_type = DEFAULT_TYPE;
            } else {
                viewForGone();
                recordingRl.setVisibility(VISIBLE);
                show_type = VOICE_TYPE;
            }
        }

        // EDIT closes any open panel and, unlike the other types, does not hide the keyboard.
        if (type == EDIT_TYPE) {
            if (show_type != DEFAULT_TYPE) {
                viewForGone();
                show_type = DEFAULT_TYPE;
            }
        }

        // The scroll to the last row runs 16 ms later rather than immediately. The Handler binds
        // to the calling thread's looper, so this method must be called on a thread that has one,
        // such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                listView.setSelection(listView.getAdapter().getCount() - 1);
            }
        }, 16);

    }

    /**
     * 隐藏相关view
     */
    private void viewForGone() {
        // Hides only the view recorded in show_type and leaves show_type unchanged, because each
        // caller sets the new state itself.
        if (show_type != DEFAULT_TYPE) {
            if (show_type == EMOTION_TYPE) {
                emotionVp.setVisibility(GONE);
            } else if (show_type == MORE_TYPE) {
                moreLl.setVisibility(GONE);
            } else if (show_type == VOICE_TYPE) {
                recordingRl.setVisibility(GONE);
            }
        }
    }

    /**
     * 隐藏键盘
     */
    private void concealKeyboard() {
        // Requires the constructor's context to be an Activity, otherwise the cast throws.
        // peekDecorView returns null before the window's decor exists, and in that case nothing is
        // done.
        View view = ((Activity) context).getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) ((Activity) context).getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 获取屏幕宽度
     */
    private int getScreenWidth(Context context) {
        // Reads the full display width in pixels from the default display's metrics, not this
        // view's measured width.
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
