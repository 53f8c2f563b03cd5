/*
 * Builds the chat row for a message the user sent with an image or location body, and hosts the
 * body view passed to the constructor inside imageRl. The constructor inflates the row layout
 * first, then attaches the body. The adapter supplies the message, time, avatar URL, icon
 * visibility and thumbnail size through the setters. A click on the icon re-sends the message
 * through LIVManager. Send callbacks only post what codes to handler, which changes the views and
 * refreshes the adapter, so view updates stay on the handler's thread. isSendType is set by the
 * click and cleared by handler.
 */
package com.lornetec.live800lib.ui.view.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.listener.LIVSendMediaMessageListener;
import com.lornetec.live800lib.live800sdk.listener.LIVSendMessageListener;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatImageMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatLocationMessage;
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
 * Row for an outgoing image or location message. imageView is the resend icon; clicking it sends
 * the message again, and the icon spins while the resend runs.
 */
public class SendImageBubbleView extends BubbleView {
    /**
     * True while a resend runs, so further clicks start no second one.
     */
    private boolean isSendType = false;

    private RelativeLayout reLativelayout = null;
    private ImageView imageView = null;
    private RelativeLayout showRl = null;
    private RelativeLayout imageRl = null;
    private TextView system_time = null;   //系统显示的消息发送时间
    private RelativeLayout system_time_rl = null;   //系统显示的消息发送时间rl
    private RoundRectImageView userPhotoView = null;  //用户头像

    /**
     * Read by the resend click, which dereferences it for its content type, so setMessage must run
     * before the icon can be clicked.
     */
    private LIVMessage message = null;
    /**
     * The adapter that owns this row; it is refreshed after the list reorders and after every send
     * callback.
     */
    private ChatAdapter adapter = null;

    public SendImageBubbleView(Context context, MessageLayout layout, ChatAdapter adapter) {
        super(context, layout);
        this.adapter = adapter;
        // initView must come first: it finds imageRl, which setLayout adds the body to.
        initView(context);
        // Android lets a view have only one parent, so a MessageLayout can go into just one
        // bubble.
        setLayout(layout);
    }

    public void setMessage(LIVMessage message) {
        this.message = message;
    }

    /**
     * Send results come here on the thread that built the view. what 2 (sent) stops the spin and
     * hides the icon, 3 (failed) stops it and shows the icon for another try. Every message,
     * progress included, refreshes the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Progress posts use what 0, which matches neither branch: the icon keeps spinning and
            // only the list refreshes.
            if (msg.what == 2) {
                stopRotateAnimation();
                isSendType = false;
                imageView.setVisibility(View.GONE);
            } else if (msg.what == 3) {
                stopRotateAnimation();
                isSendType = false;
                imageView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    };

    private void initView(Context context) {
        // With attachToRoot true the layout's children become children of this view, so
        // view.findViewById and the plain findViewById calls below search the same tree. Ids come
        // from the package of LIVChaterData's context, not from the context given to the
        // constructor.
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_item_chat_balloon_image_me"), this, true);
        userPhotoView = (RoundRectImageView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_service_photo"));
        reLativelayout = (RelativeLayout) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_size_rl"));
        imageView = (ImageView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_send_type"));
        showRl = (RelativeLayout) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_chat_show_say_rl"));
        showRl.setBackgroundResource(LIVColor.getBubble(context));
        imageRl = (RelativeLayout) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_image_rl"));
        system_time = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_system_time"));
        system_time_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_system_time_rl"));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked and set on the click thread, so a second tap during a resend does
                // nothing until handler clears the flag with what 2 or 3.
                if (!isSendType) {
                    isSendType = true;
                    // Moves the message to where addLIVMessage places it and shows the new order
                    // at once, before the send finishes.
                    ChatData.getInstance().getChatDataList().remove(message);
                    ChatData.getInstance().addLIVMessage(message);
                    adapter.notifyDataSetChanged();
                    showRotateAnimation();

                    // A location is sent as a plain message, an image is uploaded as media.
                    if (message.getMessageContent() instanceof LIVChatLocationMessage) {
                        LIVManager.getInstance().sendMessage(message, new LIVSendMessageListener() {
                            @Override
                            public void onSendMessageSuccess(LIVMessage message) {
                                // Posting to handler rather than touching views here keeps the
                                // view work on the handler's thread, whichever thread calls the
                                // listener.
                                handler.sendMessage(handler.obtainMessage(2));
                            }

                            @Override
                            public void onSendMessageError(LIVMessage message, LIVError error) {
                                handler.sendMessage(handler.obtainMessage(3));
                            }
                        });
                    } else if (message.getMessageContent() instanceof LIVChatImageMessage) {
                        LIVManager.getInstance().sendMediaMessage(message, new LIVSendMediaMessageListener() {
                            @Override
                            public void onSendMessageSuccess(LIVMessage message) {
                                handler.sendMessage(handler.obtainMessage(2));
                            }

                            @Override
                            public void onSendMessageProgress(LIVMessage message, int progress) {
                                // obtainMessage() with no argument leaves what at 0, so the
                                // progress value is not passed on.
                                handler.sendMessage(handler.obtainMessage());
                            }

                            @Override
                            public void onSendMessageError(LIVMessage message, LIVError error) {
                                handler.sendMessage(handler.obtainMessage(3));
                            }
                        });
                    }
                }
            }
        });
    }

    private void setLayout(MessageLayout layout) {
        // The body sits inside imageRl, so it is laid out within the bubble frame that
        // setBubbleLayoutParams sizes.
        imageRl.addView(layout);
    }

    /**
     * type goes straight to setVisibility: View.VISIBLE after a failed send, else INVISIBLE.
     */
    public void setSendType(int type) {
        imageView.setVisibility(type);
    }

    public void setTime(String time) {
        // Only null hides the time row; an empty string still shows it with no text.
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
        // RGB_565 keeps two bytes per pixel and drops alpha. Memory and disc caching let rows that
        // are scrolled back into view reuse the avatar without fetching it again.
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
     * width and height are the thumbnail size in pixels, as given to the message layout; the
     * bubble adds 2dp on each side and 28 px across.
     */
    public void setBubbleLayoutParams(int width, int height) {
        RelativeLayout.LayoutParams params = (LayoutParams) reLativelayout.getLayoutParams();
        // Example: for a 200 by 150 thumbnail where dip2px(2f) gives 4, the frame is 200 + 8 + 28
        // = 236 wide and 150 + 8 = 158 high.
        params.width = width + DensityUtil.dip2px(context, 2f) * 2 + 28;
        params.height = height + DensityUtil.dip2px(context, 2f) * 2;
        reLativelayout.setLayoutParams(params);
    }

    private void showRotateAnimation() {
        // The animation is loaded again on each resend. The linear interpolator replaces any
        // interpolator the anim resource sets, so the icon turns at an even rate.
        Animation operatingAnim = AnimationUtils.loadAnimation(context,
                MResource.getIdByName(LIVChaterData.getInstance().getContext(), "anim", "liv_anim_round_rotate"));
        operatingAnim.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(operatingAnim);
    }

    private void stopRotateAnimation() {
        // Clearing the animation drops the rotation at once, and the icon shows unrotated.
        imageView.clearAnimation();
    }
}
