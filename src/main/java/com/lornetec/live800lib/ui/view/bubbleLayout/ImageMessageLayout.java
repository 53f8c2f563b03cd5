/*
 * Shows one image message as a rounded thumbnail with a percentage label over it. The adapter
 * sizes the frame with setThumbnSize, loads a local file through setBitmap, and calls showProgress
 * and stopProgress while a transfer runs. Once the thumbnail has loaded, a tap opens
 * ImageViewActivity on the same file.
 */
package com.lornetec.live800lib.ui.view.bubbleLayout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.ui.activity.ImageViewActivity;
import com.lornetec.live800lib.ui.view.RoundPhotomageView.RoundPhotomageView;
import com.lornetec.live800lib.util.MResource;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片的消息布局
 *
 */
public class ImageMessageLayout extends MessageLayout {

    public RoundPhotomageView imageView = null;

    private TextView progressTv = null;

    public FrameLayout fl = null;

    public ImageMessageLayout(Context context) {
        super(context);
        initView();
    }

    @Override
    public void initView() {
        View view = LayoutInflater.from(super.context).inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_image_message_item"), this, true);
        imageView = view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_chat_show_say"));
        progressTv = view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_progress_tv"));
        fl = view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_fl"));
    }

    public void setThumbnSize(int w, int h) {
        // The cast requires fl to sit in a RelativeLayout; w and h are used as given, in pixels,
        // with no density conversion.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fl.getLayoutParams();
        params.width = w;
        params.height = h;
        fl.setLayoutParams(params);
    }

    public void setBitmap(final String filePath) {
        ImageLoader.getInstance().displayImage("file://" + filePath, imageView, new SimpleImageLoadingListener() {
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
                // The viewer is reachable only after a load completes, and the tap still checks
                // filePath, so an empty or null path opens nothing.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(filePath)) {
                            Intent intent = new Intent(context, ImageViewActivity.class);
                            intent.putExtra("imageUrl", "file://" + filePath);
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
        // Clearing the text and using GONE leaves no stale percentage behind and frees the label's
        // space.
        progressTv.setText("");
        progressTv.setVisibility(GONE);
    }
}
