package com.lornetec.live800lib.ui.view.bubbleLayout;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base for the message bodies that the bubbles host. It keeps the context; each subclass inflates
 * its own item layout into this view in initView, which it calls right after this constructor.
 */
public abstract class MessageLayout extends RelativeLayout {

    public Context context = null;

    public MessageLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 初始化布局
     */
    public abstract void initView();
}
