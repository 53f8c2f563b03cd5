/*
 * Renders one outgoing media row. initView inflates the layout and wires the resend icon and the
 * time header, and the constructor then mounts the supplied MessageLayout inside the image area. A
 * resend click removes the stored message from ChatData, re-adds it and hands it to LIVManager.
 * The send listeners report back only by posting codes to the view's handler, which drives the
 * icon and refreshes the adapter. setMessage must have been called before the icon is clicked,
 * since the click reads the message field directly.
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
 * Row for an outgoing video message (ChatAdapter's sent video rows; it also resends image and
 * location content). imageView is the resend icon; clicking it resends the message, and the icon
 * spins while an upload runs.
 */
public class SendMediaBubbleView extends BubbleView {
    /**
     * Set when a resend starts and reset by the handler or by a posted runnable after success or
     * error; both the click runnable and the send callbacks read and write it.
     */
    private boolean isSendType = false;

    /**
     * Outer box whose size setBubbleLayoutParams sets.
     */
    private RelativeLayout reLativelayout = null;
    private ImageView imageView = null;

    /**
     * Bubble container; initView gives it the theme bubble background from LIVColor.
     */
    private RelativeLayout showRl = null;
    /**
     * Holds the MessageLayout passed to the constructor.
     */
    private RelativeLayout imageRl = null;
    private TextView system_time = null;

    /**
     * Message that a resend click removes, re-adds and sends; null until setMessage is called.
     */
    private LIVMessage message = null;
    private ChatAdapter adapter = null;

    private RelativeLayout system_time_rl = null;
    private RoundRectImageView userPhotoView = null;

    /**
     * initView builds the views before setLayout runs, because setLayout adds into imageRl, which
     * only exists after inflation. The adapter is stored after initView, which works because it is
     * read only once a click or a send result arrives.
     */
    public SendMediaBubbleView(Context context, MessageLayout layout, ChatAdapter adapter) {
        super(context, layout);
        initView(context);
        this.adapter = adapter;
        setLayout(layout);
    }

    public void setMessage(LIVMessage message) {
        this.message = message;
    }

    /**
     * Created by a field initializer while the view is built, so with the no-argument constructor
     * its messages run on the looper of the thread that constructs the view. Code 1 starts the
     * spin, 2 (send succeeded) stops it and hides the icon, and 3 (send failed) stops it and
     * leaves the icon showing for another try. Any other code, such as the 0 of a bare
     * obtainMessage(), only refreshes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showRotateAnimation();
            } else if (msg.what == 2) {
                stopRotateAnimation();
                // Clearing the flag here lets the next click start a resend.
                isSendType = false;
                imageView.setVisibility(View.GONE);
            } else if (msg.what == 3) {
                stopRotateAnimation();
                isSendType = false;
                imageView.setVisibility(View.VISIBLE);
            }
            // Runs for every code, so progress ticks also redraw the list.
            adapter.notifyDataSetChanged();
        }
    };

    private void initView(Context context) {
        // The layout and view ids are looked up by name through MResource with the chat data
        // context, not through R constants.
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_item_chat_balloon_video_me"), this, true);
        userPhotoView = (RoundRectImageView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_service_photo"));
        reLativelayout = (RelativeLayout) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_size_rl"));
        imageView = (ImageView) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_send_type"));

        showRl = (RelativeLayout) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_chat_show_say_rl"));
        showRl.setBackgroundResource(LIVColor.getBubble(context));
        imageRl = (RelativeLayout) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_image_rl"));

        // These two are found from this view rather than from the inflated root; since inflate
        // attached the layout to this, both searches cover the same tree.
        system_time = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_system_time"));
        system_time_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_system_time_rl"));


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posts the resend to the looper of the clicking thread, so it runs after onClick
                // returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        // isSendType keeps a second click from starting another resend while one
                        // is pending. It is set at once, so a second posted click finds it set.
                        if (!isSendType) {
                            isSendType = true;


                            // Removing and re-adding sends the message through ChatData's add
                            // path, so the row is placed again like a newly added message; the
                            // refresh shows that before any send result arrives.
                            ChatData.getInstance().getChatDataList().remove(message);
                            ChatData.getInstance().addLIVMessage(message);
                            adapter.notifyDataSetChanged();


                            // Location content goes through the plain sendMessage path; any other
                            // content takes the media path below, which also reports progress.
                            if (message.getMessageContent() instanceof LIVChatLocationMessage) {
                                LIVManager.getInstance().sendMessage(message, new LIVSendMessageListener() {
                                    @Override
                                    public void onSendMessageSuccess(LIVMessage message) {
                                        // obtainMessage() with no argument carries what 0, so this
                                        // only refreshes the list; on this path the icon is
                                        // neither spun nor hidden.
                                        handler.sendMessage(handler.obtainMessage());
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The flag is cleared in a separately posted
                                                // runnable, so clicks start a resend again only
                                                // after this callback has returned.
                                                isSendType = false;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSendMessageError(LIVMessage message, LIVError error) {
                                        handler.sendMessage(handler.obtainMessage());
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                isSendType = false;
                                            }
                                        });

                                    }
                                });
                            } else {
                                // Images and videos go through sendMediaMessage. The spin starts
                                // right away here, not through what 1.
                                showRotateAnimation();
                                LIVManager.getInstance().sendMediaMessage(message, new LIVSendMediaMessageListener() {
                                    @Override
                                    public void onSendMessageSuccess(LIVMessage message) {
                                        // Code 2 hides the icon because the message went through.
                                        handler.sendMessage(handler.obtainMessage(2));

                                    }

                                    @Override
                                    public void onSendMessageProgress(LIVMessage message, int progress) {
                                        // Each progress tick sends what 0, which only refreshes;
                                        // the spin started above keeps running.
                                        handler.sendMessage(handler.obtainMessage());

                                    }

                                    @Override
                                    public void onSendMessageError(LIVMessage message, LIVError error) {
                                        // Code 3 keeps the icon visible so the user can click it
                                        // again.
                                        handler.sendMessage(handler.obtainMessage(3));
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

        imageRl.addView(layout);

    }

    /**
     * Takes an Android visibility constant such as View.VISIBLE or View.GONE and applies it
     * unchanged to the resend icon.
     */
    public void setSendType(int type) {
        imageView.setVisibility(type);
    }

    /**
     * A null time hides both the header container and its text; any other string, empty included,
     * shows both.
     */
    public void setTime(String time) {
        if (time == null) {
            system_time_rl.setVisibility(View.GONE);
            system_time.setVisibility(View.GONE);
        } else {
            system_time_rl.setVisibility(View.VISIBLE);
            system_time.setVisibility(View.VISIBLE);
            system_time.setText(time);
        }
    }

    /**
     * Both sizes arrive in dp and are converted to pixels. The box then gets a 2 dp margin on each
     * side, and the width also gets 28 extra raw pixels. For example, if dip2px turns a width of
     * 100 into 200 and 2 into 4, params.width is 4 * 2 + 200 + 28 = 236.
     */
    public void setBubbleLayoutParams(int width, int height) {
        width = DensityUtil.dip2px(context, width);
        height = DensityUtil.dip2px(context, height);



        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) reLativelayout.getLayoutParams();
        params.width = DensityUtil.dip2px(context, 2) * 2 + width + 28;
        params.height = DensityUtil.dip2px(context, 2) * 2 + height;

        reLativelayout.setLayoutParams(params);
    }

    /**
     * Loads the avatar with Universal Image Loader. An empty url or a failed load shows the
     * liv_default_avatar drawable. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888,
     * and results are cached in memory and on disk.
     */
    public void setPhotoBitmap(String url) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_default_avatar")).
                        showImageOnFail(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_default_avatar"))
                .cacheInMemory(true).cacheOnDisc(true).build();
        ImageLoader.getInstance().displayImage(url, userPhotoView, options);
    }

    /**
     * Loads the rotation animation resource afresh on each call and gives it a linear
     * interpolator, so it turns at a constant rate.
     */
    public void showRotateAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(context,
                MResource.getIdByName(LIVChaterData.getInstance().getContext(), "anim", "liv_anim_round_rotate"));
        LinearInterpolator lin = new LinearInterpolator();

        operatingAnim.setInterpolator(lin);

        if (operatingAnim != null) {
            imageView.startAnimation(operatingAnim);
        }
    }

    /**
     * Clearing the animation returns the icon to its unrotated position; its visibility is left to
     * the caller.
     */
    public void stopRotateAnimation() {
        imageView.clearAnimation();
    }

}
