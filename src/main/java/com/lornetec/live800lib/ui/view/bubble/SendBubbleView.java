package com.lornetec.live800lib.ui.view.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.listener.LIVSendMessageListener;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.util.DensityUtil;
import com.lornetec.live800lib.ui.adapter.ChatAdapter;
import com.lornetec.live800lib.ui.data.ChatData;
import com.lornetec.live800lib.ui.view.bubbleLayout.MessageLayout;
import com.lornetec.live800lib.ui.view.color.LIVColor;
import com.lornetec.live800lib.ui.view.roundrectimageview.RoundRectImageView;
import com.lornetec.live800lib.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Row for an outgoing text message. imageView is the resend icon, shown when the send failed;
 * clicking it sends the message again.
 */
public class SendBubbleView extends BubbleView {
    /**
     * True while a resend runs, so further clicks start no second one.
     */
    private boolean isSendType = false;

    private RelativeLayout reLativelayout = null;
    private ImageView imageView = null;
    private TextView system_time = null;   //系统显示的消息发送时间
    private RelativeLayout system_time_rl = null;   //系统显示的消息发送时间rl
    private RelativeLayout size_rl = null;  //大小的rl设置
    private RelativeLayout tv_rl = null;   //tv的rl设置
    private RoundRectImageView userPhotoView = null;  //用户头像

    private LIVMessage message = null;
    private ChatAdapter adapter = null;

    public SendBubbleView(Context context, MessageLayout layout, ChatAdapter adapter) {
        super(context, layout);
        this.adapter = adapter;
        // initView must run first, because setLayout adds into tv_rl, which initView finds.
        initView(context);
        setLayout(layout);
    }

    public void setMessage(LIVMessage message) {
        this.message = message;
    }

    /**
     * Send results come here on the thread that built the view. Every message refreshes the list;
     * what 1 (sent or failed) also ends the resend.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                isSendType = false;
            }
            adapter.notifyDataSetChanged();
        }
    };

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_item_chat_balloon_me"), this, true);
        userPhotoView = (RoundRectImageView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_service_photo"));
        reLativelayout = (RelativeLayout) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_chat_show_say_rl"));
        reLativelayout.setBackgroundResource(LIVColor.getBubble(context));
        imageView = (ImageView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_send_type"));
        system_time = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_system_time"));
        system_time_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_system_time_rl"));
        size_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_size_rl"));
        tv_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_tv_rl"));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSendType) {
                    isSendType = true;
                    // Moves the message to where addLIVMessage places it and shows the new order
                    // at once, before the send finishes.
                    ChatData.getInstance().getChatDataList().remove(message);
                    ChatData.getInstance().addLIVMessage(message);
                    adapter.notifyDataSetChanged();

                    LIVManager.getInstance().sendMessage(message, new LIVSendMessageListener() {
                        @Override
                        public void onSendMessageSuccess(LIVMessage message) {
                            handler.sendMessage(handler.obtainMessage(1));
                        }

                        @Override
                        public void onSendMessageError(LIVMessage message, LIVError error) {
                            handler.sendMessage(handler.obtainMessage(1));
                        }
                    });
                }
            }
        });
    }

    private void setLayout(MessageLayout layout) {
        tv_rl.addView(layout);
    }

    /**
     * type goes straight to setVisibility: View.VISIBLE after a failed send, else INVISIBLE.
     */
    public void setSendType(int type) {
        imageView.setVisibility(type);
    }

    /**
     * A null time hides the whole time row. Any other value shows the row with that text.
     */
    public void setTime(String time) {
        if (time == null) {
            system_time.setVisibility(GONE);
            system_time_rl.setVisibility(GONE);
        } else {
            system_time_rl.setVisibility(VISIBLE);
            system_time.setVisibility(VISIBLE);
            system_time.setText(time);
        }
    }

    /**
     * Null or empty URLs and failed loads both show liv_default_avatar.
     */
    public void setPhotoBitmap(String url) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_default_avatar"))
                .showImageOnFail(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_default_avatar"))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoader.getInstance().displayImage(url, userPhotoView, options);
    }

    /**
     * width and height are the measured text size in pixels. As in the incoming bubble, they get
     * 16dp on each side plus 27 px across and 8dp above and below.
     */
    public void setBubbleLayoutParams(int width, int height) {
        RelativeLayout.LayoutParams params = (LayoutParams) size_rl.getLayoutParams();
        params.width = width + DensityUtil.dip2px(context, 16f) * 2 + 27;
        params.height = height + DensityUtil.dip2px(context, 8f) * 2;
        size_rl.setLayoutParams(params);
    }
}
