/*
 * Shows one image full screen with pinch zoom. onCreate reads the URL from the "imageUrl" extra,
 * adds an action bar with its right button hidden, and attaches a PhotoViewAttacher to the image
 * view. setBitmap then hands the URL to Universal Image Loader. A failed load shows a toast naming
 * the cause, and a finished load refreshes the attacher so zoom and pan fit the new picture.
 */
package com.lornetec.live800lib.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.ui.view.actionbar.ActionbarView;
import com.lornetec.live800lib.util.MResource;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends BaseActivity {
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;
    private LinearLayout ll = null;
    private ActionbarView actionbarView = null;
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    private String imageUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"layout","liv_activity_common_image_view"));
        // Null when the extra is missing. The value is passed to the loader as it is.
        imageUrl = getIntent().getStringExtra("imageUrl");
        ll = (LinearLayout)findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_ll"));
        actionbarView = new ActionbarView(this);
        actionbarView.titleTv.setText("图片详情");
        actionbarView.userBtn.setVisibility(View.GONE);
        ll.addView(actionbarView,0);
        mImageView = (ImageView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_image"));
        // Created before setBitmap, so the completion callback always has an attacher to update.
        mAttacher = new PhotoViewAttacher(mImageView);

        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {


            }
        });

        setBitmap(imageUrl);

    }
    public void setBitmap(String url){
        // Loading is asynchronous, and onCreate returns before the image arrives. Only the failure
        // and completion callbacks do any work.
        ImageLoader.getInstance().displayImage(url,mImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Each failure type maps to its own message. A type outside these five would leave
                // message null.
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
                Toast.makeText(ImageViewActivity.this, message, Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Needed because the drawable changes after the attacher was created. Without the
                // update, the zoom matrix would still be based on the empty view.
                mAttacher.update();//这个方法是update 图片有放大缩小移动，旋转，自适应大小的方法的。
            }
        });
    }

}
