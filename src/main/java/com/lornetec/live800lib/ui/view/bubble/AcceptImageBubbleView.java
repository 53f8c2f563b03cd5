/*
 * Builds the incoming image bubble. The constructor inflates a layout into this view, finds its
 * children, and adds the MessageLayout that shows the image to the imageRl container. After that,
 * setTime controls the timestamp row, setPhotoBitmap loads the agent avatar, and
 * setBubbleLayoutParams resizes the liv_size_rl frame around an image size given in pixels.
 * Resource ids are resolved by name through MResource with the LIVChaterData context.
 */
package com.lornetec.live800lib.ui.view.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.util.DensityUtil;
import com.lornetec.live800lib.ui.view.bubbleLayout.MessageLayout;
import com.lornetec.live800lib.ui.view.roundrectimageview.RoundRectImageView;
import com.lornetec.live800lib.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AcceptImageBubbleView extends BubbleView{

    /**
     * Frame that setBubbleLayoutParams resizes.
     */
    private RelativeLayout reLativelayout = null;
    private ImageView imageView = null;
    private RelativeLayout showRl = null;
    /**
     * Container that receives the MessageLayout in setLayout.
     */
    private RelativeLayout imageRl = null;
    private TextView system_time = null;   //系统显示的消息发送时间
    private RelativeLayout system_time_rl = null;   //系统显示的消息发送时间rl
    private RoundRectImageView imagePhotoView = null;  //客服头像

    public AcceptImageBubbleView(Context context, MessageLayout layout) {
        super(context, layout);

        initView(context);
        // Runs after initView, which must already have found imageRl, or addView would be called
        // on null.
        setLayout(layout);
    }

    private void initView(Context context){

        LayoutInflater inflater = LayoutInflater.from(context);
        // Because attachToRoot is true, inflaterView is this view itself, so both lookup styles
        // below reach the same children.
        View inflaterView = inflater.inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_item_chat_balloon_image_he"), this, true);
        reLativelayout = (RelativeLayout) inflaterView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_size_rl"));
        imageView = (ImageView)inflaterView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_send_type"));
        showRl = (RelativeLayout)inflaterView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_chat_show_say_rl"));
        imageRl = (RelativeLayout)inflaterView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_image_rl"));
        system_time = (TextView)findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_system_time"));
        system_time_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_system_time_rl"));
        imagePhotoView = (RoundRectImageView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_service_photo"));
    }

    private void setLayout(MessageLayout layout)
    {
        imageRl.addView(layout);
    }

    public void setTime(String time){
        // Null hides the timestamp and its row with GONE; any other string, empty included, shows
        // both.
        if(time == null){
            system_time.setVisibility(GONE);
            system_time_rl.setVisibility(GONE);
        }else{
            system_time_rl.setVisibility(VISIBLE);
            system_time.setVisibility(VISIBLE);
            system_time.setText(time);
        }
    }

    public void setPhotoBitmap(String photoUrl) {
        // Uses RGB_565 to save memory, turns on memory and disk caching, and shows
        // liv_default_avatar1 for an empty URI or a failed load.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_default_avatar1"))
                .showImageOnFail(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable","liv_default_avatar1"))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoader.getInstance().displayImage(photoUrl, imagePhotoView, mOptions);
    }

    public void setBubbleLayoutParams(int width,int height){
        // Unlike the text bubble, the padding here is only 2dp per side plus 28 pixels on width,
        // and 2dp per side on height. With dip2px(2f) at 4, a 200 by 150 image gives 200+8+28=236
        // by 150+8=158. The cast needs the parent of liv_size_rl to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (LayoutParams) reLativelayout.getLayoutParams();
        params.width = width + DensityUtil.dip2px(context, 2f) * 2 + 28;
        params.height = height + DensityUtil.dip2px(context,2f)*2;
        reLativelayout.setLayoutParams(params);
    }
}
