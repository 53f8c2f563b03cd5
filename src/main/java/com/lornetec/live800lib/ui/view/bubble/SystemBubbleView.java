/*
 * Renders a system notice row. initView inflates the system layout into this view and keeps its
 * inner RelativeLayout, setLayout then places the supplied MessageLayout inside it, and setTime
 * toggles the optional time header.
 */
package com.lornetec.live800lib.ui.view.bubble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.ui.view.bubbleLayout.MessageLayout;
import com.lornetec.live800lib.util.MResource;

public class SystemBubbleView extends BubbleView {
    /**
     * Inner container found in the inflated layout. setLayout adds the message layout here, so
     * initView must run first.
     */
    private RelativeLayout layout = null;

    private TextView system_time = null;
    private RelativeLayout system_time_rl = null;

    public SystemBubbleView(Context context, MessageLayout layout) {
        super(context, layout);
        initView();
        setLayout(layout);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(super.context);
        layout = (RelativeLayout) inflater.inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_item_chat_system"), this, true)
                .findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_chat_system_rl"));

        system_time = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_system_time"));
        system_time_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_system_time_rl"));


    }

    /**
     * Uses this.layout explicitly, because the parameter of the same name is the MessageLayout
     * being added.
     */
    private void setLayout(MessageLayout layout) {

        this.layout.addView(layout);
    }

    /**
     * A null time hides the header container and its text; any other string shows both with that
     * text.
     */
    public void setTime(String time) {
        if (time == null) {
            system_time_rl.setVisibility(View.GONE);
            system_time.setVisibility(View.GONE);
        } else {
            system_time_rl.setVisibility(View.VISIBLE);
            system_time.setVisibility(View.VISIBLE);
            system_time.setText(time);
        }
    }
}
