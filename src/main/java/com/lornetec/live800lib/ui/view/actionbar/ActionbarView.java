/*
 * Builds a custom action bar by inflating a layout whose resource IDs are looked up by name at
 * runtime, tinting its root with the theme color, and exposing the back, title and user views as
 * public fields. Tapping the back area calls the registered BackListener, or finishes the hosting
 * activity when none is set.
 */
package com.lornetec.live800lib.ui.view.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.ui.view.color.LIVColor;
import com.lornetec.live800lib.util.MResource;

public class ActionbarView extends RelativeLayout {
    private RelativeLayout root = null;
    public ImageView backBtn = null;
    public TextView titleTv = null;
    public TextView userBtn = null;
    /**
     * Null means the back area falls back to finishing the activity.
     */
    private BackListener listener = null;
    private Context context = null;
    private RelativeLayout liv_back_rl=null;

    public void setListener(BackListener listener) {
        this.listener = listener;
    }

    public ActionbarView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(final Context context) {
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // findViewById on this works.
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_view_actionbar"), this, true);
        liv_back_rl=(RelativeLayout)findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_back_rl"));
        root = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_root"));
        // Color.parseColor throws IllegalArgumentException if the theme color string is not a
        // valid color.
        root.setBackgroundColor(Color.parseColor(LIVColor.getThemeColor(context)));
        backBtn = (ImageView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_back_btn"));
        // The listener is read at click time, so setListener may be called after construction.
        liv_back_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                } else {
                    ((Activity) context).finish();
                }
            }
        });
        titleTv = (TextView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_title_tv"));
        userBtn = (TextView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_user_btn"));
    }

    public interface BackListener {
        void onBack();
    }
}
