/*
 * Shows a system notice in the chat list as a single text view inflated from a resource layout
 * looked up by name, and the adapter fills it through setText.
 */
package com.lornetec.live800lib.ui.view.bubbleLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.util.MResource;

/**
 * 系统消息的消息布局
 *
 */
public class SystemMessageLayout extends MessageLayout {

    private TextView textView = null;

    public SystemMessageLayout(Context context) {
        super(context);
        initView();
    }

    @Override
    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(super.context);
        View view = inflater.inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_system_message_item"), this, true);
        textView = view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_chat_system_say"));
    }

    /**
     * 设置文本内容
     */
    public void setText(String text) {
        // The text is set as given and replaces whatever an earlier call showed.
        textView.setText(text);
    }
}
