/*
 * Builds the incoming video bubble. It inflates the video layout into this view, finds the avatar,
 * size frame and container views, and adds the MessageLayout to imageRl. The constructor also
 * keeps a ChatAdapter, and setMessage stores the current message. Callers then use setTime for the
 * timestamp row, setPhotoBitmap for the avatar, and setBubbleLayoutParams. Unlike the other
 * bubbles, setBubbleLayoutParams takes its sizes in dp and converts them itself. Resource ids are
 * fetched by name through MResource with the LIVChaterData context.
 */
package com.lornetec.live800lib.ui.view.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.util.DensityUtil;
import com.lornetec.live800lib.ui.adapter.ChatAdapter;
import com.lornetec.live800lib.ui.view.bubbleLayout.MessageLayout;
import com.lornetec.live800lib.ui.view.roundrectimageview.RoundRectImageView;
import com.lornetec.live800lib.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AcceptMediaBubbleView extends BubbleView{

    private boolean isSendType = false;
    private RelativeLayout reLativelayout = null;
    private RelativeLayout showRl = null;
    private RelativeLayout imageRl = null;
    private TextView system_time = null;   //系统显示的消息发送时间
    private LIVMessage message = null;
    private ChatAdapter adapter = null;
    private RelativeLayout system_time_rl = null;   //系统显示的消息发送时间rl
    private RoundRectImageView userPhotoView = null;

    public AcceptMediaBubbleView(Context context, MessageLayout layout, ChatAdapter adapter) {
        super(context, layout);

        // initView has to come before setLayout, since imageRl is null until initView finds it.
        initView(context);
        this.adapter = adapter;
        setLayout(layout);
    }

    public void setMessage(LIVMessage message) {
        this.message = message;
    }

    private void initView(Context context){

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true attaches the layout to this view and returns this view, so both lookup
        // styles below search the same tree.
        View inflaterView = inflater.inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_item_chat_balloon_video_he"), this, true);

        userPhotoView = (RoundRectImageView)inflaterView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_service_photo"));


        reLativelayout = (RelativeLayout) inflaterView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_size_rl"));
        showRl = (RelativeLayout)inflaterView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_chat_show_say_rl"));
        imageRl = (RelativeLayout)inflaterView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_image_rl"));
        system_time = (TextView)findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_system_time"));
        system_time_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_system_time_rl"));

    }

    private void setLayout(MessageLayout layout)
    {
        imageRl.addView(layout);
    }

    public void setTime(String time){
        // Null collapses the timestamp row and its text with GONE; a non-null value, even an empty
        // one, makes both visible and sets the text.
        if(time == null){
            system_time_rl.setVisibility(GONE);
            system_time.setVisibility(GONE);
        }else{
            system_time_rl.setVisibility(VISIBLE);
            system_time.setVisibility(VISIBLE);
            system_time.setText(time);
        }
    }

    public void setBubbleLayoutParams(int width,int height){
        int newWidth = 0;
        int newHeight = 0;

        // Both sizes are treated as dp and turned into pixels before any padding is added, so
        // passing pixel sizes would scale them twice.
        newWidth = DensityUtil.dip2px(context, width);
        newHeight = DensityUtil.dip2px(context, height);

        RelativeLayout.LayoutParams params = (LayoutParams) reLativelayout.getLayoutParams();
        // Adds 2dp per side plus 28 pixels to width, and 2dp per side to height. At a scale factor
        // of 2, width 100 and height 60 become 200+8+28=236 and 120+8=128. The cast assumes the
        // parent of liv_size_rl is a RelativeLayout.
        params.width = newWidth + DensityUtil.dip2px(context, 2f) * 2 + 28;
        params.height = newHeight +DensityUtil.dip2px(context,2f)*2;
        reLativelayout.setLayoutParams(params);
    }

    public void setPhotoBitmap(String photoUrl) {
        // For an empty URI or a failed load this falls back to the liv_default_avatar drawable,
        // not liv_default_avatar1 as the other bubbles do. Bitmaps are RGB_565 and cached in
        // memory and on disk.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_default_avatar"))
                .showImageOnFail(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable","liv_default_avatar"))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoader.getInstance().displayImage(photoUrl, userPhotoView, mOptions);
    }
}
