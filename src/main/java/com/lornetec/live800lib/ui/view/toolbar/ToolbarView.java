/*
 * ToolbarView inflates the toolbar layout into itself and hands its five buttons to callers as
 * public TextView fields, with no listeners set here. Layout and ids are resolved by name through
 * MResource with the context held by LIVChaterData, not the constructor's.
 */
package com.lornetec.live800lib.ui.view.toolbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.RelativeLayout;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.util.MResource;

/**
 * 工具栏：表情、相册、拍照、语音、更多按钮。Their clicks are set by UserPanelModle.
 */
public class ToolbarView extends RelativeLayout {

    public TextView emotion_iv = null;   //表情

    public TextView library_iv = null;   //相册

    public TextView camera_iv = null;    //拍照

    public TextView voice_iv = null;     //语音

    public TextView more_iv = null;      //更多

    /**
     * context must be the Activity: the album button casts getContext() to one.
     */
    public ToolbarView(Context context) {
        super(context);
        // initView runs inside the constructor, so the button fields are filled before any caller
        // can read them, as long as the layout holds each id.
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true, inflate adds the layout as a child and returns this view, so the
        // findViewById calls below search only the toolbar.
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_view_toolbar"), this, true);
        emotion_iv = (TextView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_emotion_iv"));
        library_iv = (TextView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_photo_iv"));
        camera_iv = (TextView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_camera_iv"));
        voice_iv = (TextView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_voice_iv"));
        more_iv = (TextView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_more_iv"));
    }
}
