/*
 * Builds the incoming voice message bubble. The constructor inflates the voice layout into this
 * view, finds its children and adds the MessageLayout to tv_rl. For each message, callers set the
 * duration text with setVoiceTime, the unread badge with setRead, the status icon with
 * setSendType, the timestamp with setTime and the avatar with setPhotoBitmap.
 * setBubbleLayoutParams changes only the bubble width, so the height stays as the layout defines
 * it. Resource ids come from MResource by name with the LIVChaterData context.
 */
package com.lornetec.live800lib.ui.view.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVoiceMessage;
import com.lornetec.live800lib.live800sdk.util.DensityUtil;
import com.lornetec.live800lib.ui.view.bubbleLayout.MessageLayout;
import com.lornetec.live800lib.ui.view.roundrectimageview.RoundRectImageView;
import com.lornetec.live800lib.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AcceptVoiceBubbliView extends BubbleView {

    private boolean isSendType = false;
    private RelativeLayout reLativelayout = null;
    private RoundRectImageView imagePhotoView = null; //客服头像
    private ImageView imageView = null;  //消息发送状态
    private TextView timeTv = null;   //语音时长
    private TextView system_time = null;   //系统显示的消息发送时间
    private RelativeLayout system_time_rl = null;   //系统显示的消息发送时间rl
    /**
     * Unread marker, shown while the voice message has not been read.
     */
    private Button is_read = null;
    private RelativeLayout tv_rl = null;   //tv的rl设置
    private RelativeLayout size_rl = null;  //大小的rl设置

    public AcceptVoiceBubbliView(Context context, MessageLayout layout) {
        super(context, layout);

        initView(context);
        // Must follow initView, since tv_rl is null until initView finds it.
        setLayout(layout);
    }

    private void initView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the inflated tree is attached to this view and inflate returns
        // this view, so both kinds of lookup below reach the same children.
        View inflaterView = inflater.inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(),  "layout", "liv_item_chat_voice_balloon_he"), this, true);
        is_read = (Button)inflaterView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_is_read"));
        reLativelayout = (RelativeLayout) inflaterView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_chat_show_say_rl"));
        imageView = (ImageView) inflaterView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_send_type"));
        imagePhotoView = (RoundRectImageView) inflaterView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_service_photo"));
        timeTv = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_time_tv"));
        system_time = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_system_time"));
        system_time_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_system_time_rl"));
        tv_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_tv_rl"));
        size_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "liv_size_rl"));
    }

    private void setLayout(MessageLayout layout) {
        tv_rl.addView(layout);
    }

    public void setSendType(int sendType) {
        // The value goes straight to setVisibility, so callers must pass VISIBLE, INVISIBLE or
        // GONE.
        imageView.setVisibility(sendType);
    }

    public void setVoiceTime(String time) {

            // Always makes the duration visible; nothing in this class hides it again.
            timeTv.setVisibility(VISIBLE);
            timeTv.setText(time);
    }

    public void setRead(LIVMessage message) {
        // The cast requires the message content to be a LIVChatVoiceMessage, or a
        // ClassCastException is thrown. The badge is GONE once the message is read and VISIBLE
        // while it is unread.
        boolean isRead = ((LIVChatVoiceMessage)message.getMessageContent()).isRead();
        if (isRead) {
            is_read.setVisibility(GONE);
        } else {
            is_read.setVisibility(VISIBLE);
        }
    }

    public void setTime(String time){
        // Null hides the timestamp and its row with GONE; any non-null string, even an empty one,
        // shows them.
        if(time == null){
            system_time.setVisibility(GONE);
            system_time_rl.setVisibility(GONE);
        }else{
            system_time_rl.setVisibility(VISIBLE);
            system_time.setVisibility(VISIBLE);
            system_time.setText(time);
        }
    }

    public void setBubbleLayoutParams(int width) {
        // Changes width only: content width plus 16dp per side and 27 pixels. With dip2px(16f) at
        // 32, a 120 pixel voice bar gives 120+64+27=211. The cast assumes the parent of
        // liv_size_rl is a RelativeLayout.
        RelativeLayout.LayoutParams params = (LayoutParams) size_rl.getLayoutParams();
        params.width = width + DensityUtil.dip2px(context, 16f) * 2 + 27;
        size_rl.setLayoutParams(params);
    }

    public void setPhotoBitmap(String photoUrl) {
        // Rebuilt on every call. Bitmaps are RGB_565 with memory and disk caching, and
        // liv_default_avatar1 is shown for an empty URI or a failed load.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_default_avatar1"))
                .showImageOnFail(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable","liv_default_avatar1"))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoader.getInstance().displayImage(photoUrl, imagePhotoView, mOptions);
    }
}
