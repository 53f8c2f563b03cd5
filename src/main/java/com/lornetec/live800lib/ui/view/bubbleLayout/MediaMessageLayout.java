/*
 * Shows one video message as a rounded thumbnail with a type icon and a percentage label. The
 * adapter sizes the frame through setThumbnSize, passes both the thumbnail path and the video path
 * to setBitmap, and shows or hides the label while the transfer runs. After the thumbnail loads, a
 * tap opens ShowVideoActivity on the video file.
 */
package com.lornetec.live800lib.ui.view.bubbleLayout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.util.DensityUtil;
import com.lornetec.live800lib.ui.activity.ShowVideoActivity;
import com.lornetec.live800lib.ui.view.RoundPhotomageView.RoundViewdoPhotomageView;
import com.lornetec.live800lib.util.MResource;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 视频的消息布局
 *
 */
public class MediaMessageLayout extends MessageLayout {

    public RoundViewdoPhotomageView imageView = null;

    private TextView progressTv = null;

    public FrameLayout fl = null;

    /**
     * Public so callers can reach the type icon; this class only looks it up and never changes it.
     */
    public ImageView liv_type_iv;

    public MediaMessageLayout(Context context) {
        super(context);
        initView();
    }

    @Override
    public void initView() {
        View view = LayoutInflater.from(super.context).inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_media_message_item"), this, true);
        imageView = view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_chat_show_say"));
        progressTv = view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_progress_tv"));
        fl = view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_fl"));
        liv_type_iv = view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_type_iv"));
    }

    public void setThumbnSize(int w, int h) {
        // Unlike the image and location layouts, w and h go through DensityUtil.dip2px with the
        // layout's context before being set on fl, whose parent must be a RelativeLayout for the
        // cast to work.
        w = DensityUtil.dip2px(context,w);
        h = DensityUtil.dip2px(context,h);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fl.getLayoutParams();
        params.width = w;
        params.height = h;
        fl.setLayoutParams(params);
    }

    public void setBitmap(final String thumbnailPath, final String videoPath) {
        ImageLoader.getInstance().displayImage("file://" + thumbnailPath, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(videoPath)) {
                            Intent intent = new Intent(context, ShowVideoActivity.class);
                            intent.putExtra("path", videoPath);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * progress is shown as a percentage, so 45 appears as 45%.
     */
    public void showProgress(int progress) {
        progressTv.setVisibility(VISIBLE);
        progressTv.setText(progress+"%");
    }

    public void stopProgress() {
        // Clearing and hiding with GONE removes the label and its space once the transfer ends.
        progressTv.setText("");
        progressTv.setVisibility(GONE);
    }
}
