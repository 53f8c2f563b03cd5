/*
 * A LinearLayout that inflates a named layout into itself and exposes the image and text views it
 * contains. All three constructors run the same init. Layout and view IDs are looked up by name
 * through MResource using the context held by LIVChaterData rather than the constructor's context.
 */
package com.lornetec.live800lib.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.util.MResource;

public class itemEvaluateView extends LinearLayout {
    private TextView textView;
    private ImageView imageView;
    public itemEvaluateView(Context context) {
        super(context);
        init(context);
    }

    public itemEvaluateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public itemEvaluateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context){
        LayoutInflater layoutInflater=LayoutInflater.from(context);
        int id = MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_evaluate_ll");
        // Inflating with this as the root attaches the layout's children here and returns this
        // view, so the lookups below search inside it.
        View view=layoutInflater.inflate(id,this);
        imageView=(ImageView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "iv"));
        textView=(TextView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "tv"));
    }
    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }
}
