package com.lornetec.live800lib.ui.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.util.MResource;

/**
 * 下拉刷新的ListView。A header sits above the first row with height 0; pulling down at the top
 * grows it, and a release with the header taller than its natural height calls onRefresh. The
 * header then keeps its natural height until stopRefresh. With load enabled, pulling up at the
 * last row calls onLoadMore; there is no footer.
 */
public class XListView extends ListView {

    private static final int STATE_NORMAL = 0;   //下拉刷新
    private static final int STATE_READY = 1;    //松开刷新
    private static final int STATE_REFRESHING = 2;   //正在刷新

    /**
     * The header grows by the finger's move divided by this, so it lags behind the finger.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private LinearLayout headerView = null;
    private TextView hintTv = null;
    private TextView timeTv = null;
    private ProgressBar progressBar = null;

    /**
     * Natural height of the header content, also the pull distance that triggers a refresh.
     */
    private int headerHeight = 0;

    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;
    private boolean enablePullLoad = false;
    private boolean pullLoading = false;

    private float lastY = -1;
    private float downY = -1;

    private IXListViewListener listener = null;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_xlistview_header"), null);
        hintTv = (TextView) headerView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_xlistview_header_hint_textview"));
        timeTv = (TextView) headerView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_xlistview_header_time"));
        progressBar = (ProgressBar) headerView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_xlistview_header_progressbar"));

        // The natural height is measured once; the header itself starts hidden at height 0. ListView
        // measures a row of height 0 at its natural height, so the header sits in a wrapping row
        // that gives it its height exactly.
        headerView.measure(0, 0);
        headerHeight = headerView.getMeasuredHeight();
        LinearLayout headerRow = new LinearLayout(context);
        headerRow.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerRow);
        setState(STATE_NORMAL);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * false hides the header content, so a pull shows nothing and starts no refresh.
     */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        headerView.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            setState(STATE_NORMAL);
            setVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        pullLoading = false;
    }

    public void setRefreshTime(String time) {
        timeTv.setText(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
            downY = lastY;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                downY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Only at the top: a pull down grows the header, a push up shrinks it again.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float pullUp = downY - ev.getRawY();
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (enablePullRefresh && !pullRefreshing && getVisibleHeight() > headerHeight) {
                        pullRefreshing = true;
                        setState(STATE_REFRESHING);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1
                        && pullUp > headerHeight) {
                    pullLoading = true;
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void updateHeaderHeight(float delta) {
        setVisibleHeight((int) delta + getVisibleHeight());
        if (!pullRefreshing) {
            setState(getVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the growing header in view while the finger moves.
        setSelection(0);
    }

    /**
     * After a release the header closes, or stays at its natural height while refreshing.
     */
    private void resetHeaderHeight() {
        if (pullRefreshing && getVisibleHeight() > headerHeight) {
            setVisibleHeight(headerHeight);
        } else if (!pullRefreshing) {
            setVisibleHeight(0);
        }
    }

    private int getVisibleHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
    }

    private void setState(int state) {
        if (state == STATE_REFRESHING) {
            progressBar.setVisibility(VISIBLE);
            hintTv.setText("正在加载...");
        } else if (state == STATE_READY) {
            progressBar.setVisibility(INVISIBLE);
            hintTv.setText("松开刷新数据");
        } else {
            progressBar.setVisibility(INVISIBLE);
            hintTv.setText("下拉刷新");
        }
    }
}
