/*
 * Abstract RelativeLayout base for the chat bubbles. It keeps the creating Context, which
 * subclasses use for dp conversions, and the MessageLayout they place inside.
 */
package com.lornetec.live800lib.ui.view.bubble;

import android.content.Context;
import android.widget.RelativeLayout;

import com.lornetec.live800lib.ui.view.bubbleLayout.MessageLayout;

public abstract class BubbleView extends RelativeLayout{

    public Context context = null;
    public MessageLayout layout = null;

    public BubbleView(Context context, MessageLayout layout) {
        super(context);
        this.context = context;
        this.layout = layout;
    }

}
