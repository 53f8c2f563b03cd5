/*
 * Builds the incoming text-style chat bubble. The constructor inflates a bubble layout into this
 * view, finds its child views, then puts the given MessageLayout in the inner text container. For
 * each message, callers then use setTime to show or hide the timestamp row, setPhotoBitmap to load
 * the agent avatar, and setBubbleLayoutParams to size the bubble around content whose pixel size
 * they already know. Every resource id is fetched by type and name through MResource, using the
 * context held by LIVChaterData rather than the constructor's context.
 */
package com.lornetec.live800lib.ui.view.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.util.DensityUtil;
import com.lornetec.live800lib.ui.view.bubbleLayout.MessageLayout;
import com.lornetec.live800lib.ui.view.roundrectimageview.RoundRectImageView;
import com.lornetec.live800lib.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AcceptBubbleView extends BubbleView{

    /**
     * Avatar view that setPhotoBitmap fills.
     */
    private RoundRectImageView imageView = null;
    private RelativeLayout relativeLayout = null;
    private TextView timeTv = null;

    private TextView system_time = null;   //系统显示的消息发送时间
    private RelativeLayout system_time_rl = null;   //系统显示的消息发送时间rl
    private RelativeLayout size_rl = null;  //大小的rl设置
    private RelativeLayout tv_rl = null;   //tv的rl设置

    public AcceptBubbleView(Context context, MessageLayout layout) {
        super(context, layout);

        // initView must run before setLayout, because setLayout adds to tv_rl, and tv_rl is null
        // until initView finds it.
        initView(context);
        setLayout(layout);
    }

    private void initView(Context context){

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate attaches the layout to this view and returns this view.
        // So inflaterView.findViewById and the plain findViewById calls below search the same
        // tree.
        View inflaterView = inflater.inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_item_chat_balloon_he"), this, true);
        relativeLayout = (RelativeLayout) inflaterView.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_chat_show_say_rl"));
        timeTv = (TextView)findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_time_tv"));
        system_time = (TextView)findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_system_time"));
        system_time_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_system_time_rl"));
        imageView = (RoundRectImageView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_service_photo"));
        size_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "liv_size_rl"));
        tv_rl = (RelativeLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_tv_rl"));
    }

    private void setLayout(MessageLayout layout)
    {
        tv_rl.addView(layout);
    }

    public void setTime(String time){
        // A null time hides both the text and its row with GONE, so no empty gap is left; any
        // non-null string, even an empty one, shows the row.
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
        // The options are rebuilt on every call. RGB_565 drops alpha to halve bitmap memory, and
        // an empty URI or a failed load falls back to the liv_default_avatar1 drawable.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_default_avatar1"))
                .showImageOnFail(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable","liv_default_avatar1"))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoader.getInstance().displayImage(photoUrl, imageView, mOptions);
    }

    public void setBubbleLayoutParams(int width,int height){
        // The cast assumes size_rl sits directly in a RelativeLayout. Width gets 16dp of padding
        // on each side plus a fixed 27 pixels, and height gets 8dp on each side. If dip2px gives
        // 32 for 16dp and 16 for 8dp, content of 100 by 50 becomes 100+64+27=191 by 50+32=82.
        RelativeLayout.LayoutParams params = (LayoutParams) size_rl.getLayoutParams();
        params.width = width + DensityUtil.dip2px(context,16f)*2 + 27;
        params.height = height + DensityUtil.dip2px(context,8f)*2;
        size_rl.setLayoutParams(params);
    }
}
