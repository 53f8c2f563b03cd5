/*
 * Renders one outgoing voice row with the sender avatar, a duration label and an optional time
 * header, and mounts the supplied MessageLayout into the text area. Clicking the send-state icon
 * resends the stored message: it is removed from ChatData, re-added and passed to LIVManager,
 * through sendMessage for text content or sendMediaMessage for voice content. Every send callback
 * posts to the view's handler, which refreshes the adapter and, for code 1, lets clicks start a
 * resend again. Unlike the media row, no animation runs here, and a send result does not change
 * the icon's visibility.
 */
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
import com.lornetec.live800lib.live800sdk.listener.LIVSendMediaMessageListener;
import com.lornetec.live800lib.live800sdk.listener.LIVSendMessageListener;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatTextMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVoiceMessage;
import com.lornetec.live800lib.live800sdk.util.DensityUtil;
import com.lornetec.live800lib.ui.adapter.ChatAdapter;
import com.lornetec.live800lib.ui.data.ChatData;
import com.lornetec.live800lib.ui.view.bubbleLayout.MessageLayout;
import com.lornetec.live800lib.ui.view.color.LIVColor;
import com.lornetec.live800lib.ui.view.roundrectimageview.RoundRectImageView;
import com.lornetec.live800lib.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SendVoiceBubbliView extends BubbleView {
    /**
     * Set when a resend begins; only a what 1 message to the handler, sent after success or error,
     * clears it.
     */
    private boolean isSendType = false;

    /**
     * Bubble container; initView gives it the theme bubble background.
     */
    private RelativeLayout reLativelayout = null;
    private ImageView imageView = null;
    private TextView timeTv = null;
    private TextView system_time = null;

    private RelativeLayout system_time_rl = null;

    private LIVMessage message = null;
    private ChatAdapter adapter = null;
    /**
     * Holds the MessageLayout passed to the constructor.
     */
    private RelativeLayout tv_rl = null;

    /**
     * Box whose width setBubbleLayoutParams sets.
     */
    private RelativeLayout size_rl = null;
    private RoundRectImageView userPhotoView = null;

    /**
     * The adapter is stored before initView here. setLayout must follow initView because tv_rl
     * comes from the inflated layout.
     */
    public SendVoiceBubbliView(Context context, MessageLayout layout, ChatAdapter adapter) {
        super(context, layout);
        this.adapter = adapter;
        initView(context);
        setLayout(layout);
    }

    public void setMessage(LIVMessage message) {
        this.message = message;
    }

    /**
     * Bound to the looper of the thread that builds the view. Every message refreshes the adapter
     * first. Only what 1, sent after success or error, clears the flag; the bare what 0 sent on a
     * click or a progress tick only refreshes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.notifyDataSetChanged();
            if (msg.what == 1) {
                isSendType = false;
            }
        }
    };

    private void initView(Context context) {
        // Inflates the outgoing voice layout into this view; view ids are resolved by name through
        // MResource.
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_item_chat_voice_balloon_me"), this, true);
        userPhotoView = (RoundRectImageView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_service_photo"));
        reLativelayout = (RelativeLayout) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_chat_show_say_rl"));
        reLativelayout.setBackgroundResource(LIVColor.getBubble(context));
        imageView = (ImageView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_send_type"));
        timeTv =  (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_time_tv"));
        system_time = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_system_time"));
        system_time_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_system_time_rl"));
        tv_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_tv_rl"));
        size_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_size_rl"));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend work runs in a runnable posted to the clicking thread's looper, after
                // onClick returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Guards against overlapping resends. The flag is raised at once, so a
                        // second posted click finds it set.
                        if (!isSendType) {
                            isSendType = true;

                            // Sends the message through ChatData's add path again. The what 0
                            // message below refreshes the list before any send result arrives.
                            ChatData.getInstance().getChatDataList().remove(message);
                            ChatData.getInstance().addLIVMessage(message);

                            handler.sendMessage(handler.obtainMessage());

                            // Text content uses the plain send path; voice content uses the media
                            // path, which also reports progress.
                            if (message.getMessageContent() instanceof LIVChatTextMessage) {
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
                            } else if (message.getMessageContent() instanceof LIVChatVoiceMessage) {
                                LIVManager.getInstance().sendMediaMessage(message, new LIVSendMediaMessageListener() {
                                    @Override
                                    public void onSendMessageSuccess(LIVMessage message) {
                                        handler.sendMessage(handler.obtainMessage(1));
                                    }

                                    @Override
                                    public void onSendMessageProgress(LIVMessage message, int progress) {
                                        // Progress only refreshes the row and leaves the flag set,
                                        // so clicks are ignored until the upload ends.
                                        handler.sendMessage(handler.obtainMessage());
                                    }

                                    @Override
                                    public void onSendMessageError(LIVMessage message, LIVError error) {
                                        handler.sendMessage(handler.obtainMessage(1));
                                    }
                                });
                            }

                        }
                    }
                });

            }
        });
    }

    private void setLayout(MessageLayout layout) {
        tv_rl.addView(layout);
    }

    /**
     * Takes an Android visibility constant and applies it unchanged to the send-state icon.
     */
    public void setSendType(int type) {
        imageView.setVisibility(type);
    }

    /**
     * Makes the duration label visible on every call, whatever string is passed.
     */
    public void setVoiceTime(String time) {
        timeTv.setVisibility(View.VISIBLE);
        timeTv.setText(time);
    }

    /**
     * A null time hides the header container and its text; any other value shows both.
     */
    public void setTime(String time) {
        if (time == null) {
            system_time.setVisibility(View.GONE);
            system_time_rl.setVisibility(View.GONE);
        } else {
            system_time_rl.setVisibility(View.VISIBLE);
            system_time.setVisibility(View.VISIBLE);
            system_time.setText(time);
        }
    }

    /**
     * The width is added as given, with no dip2px conversion, plus a 16 dp margin on each side and
     * 27 raw pixels; only the width changes. For example, if dip2px(16) returns 32 and width is
     * 100, params.width is 32 * 2 + 100 + 27 = 191.
     */
    public void setBubbleLayoutParams(int width) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) size_rl.getLayoutParams();
        params.width = DensityUtil.dip2px(context, 16)*2 + width + 27;
        size_rl.setLayoutParams(params);


    }

    /**
     * Loads the avatar with Universal Image Loader, decoding as RGB_565 and caching in memory and
     * on disk. An empty url or a failed load falls back to liv_default_avatar.
     */
    public void setPhotoBitmap(String url) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_default_avatar")).
                        showImageOnFail(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_default_avatar"))
                .cacheInMemory(true).cacheOnDisc(true).build();
        ImageLoader.getInstance().displayImage(url, userPhotoView, options);
    }
}
