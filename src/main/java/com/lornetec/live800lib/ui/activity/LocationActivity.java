/*
 * Shows a shared location: a map-style image loaded from the "imageUrl" extra, with two text lines
 * under it. The first line is the "poi" extra, and the second joins the "country", "province" and
 * "city" extras with " · ". The image loads asynchronously through Universal Image Loader. A
 * failure shows a toast naming the cause, and a successful load needs no further step.
 */
package com.lornetec.live800lib.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.ui.view.actionbar.ActionbarView;
import com.lornetec.live800lib.util.MResource;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class LocationActivity extends BaseActivity {
    private LinearLayout ll = null;
    private String imageUrl = null;
    private ActionbarView actionbarView = null;
    private ImageView mImageView;
    private TextView tv1 = null;
    private TextView tv2 = null;
    /**
     * These "" defaults are always overwritten in onCreate by getStringExtra, which returns null
     * for a missing extra.
     */
    private String country = "";
    private String province = "";
    private String city = "";
    private String poi = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"layout","liv_activity_location_image_view"));
        ll = (LinearLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_ll"));
        tv1 = (TextView)findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_tv1"));
        tv2 = (TextView)findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_tv2"));
        actionbarView = new ActionbarView(this);
        actionbarView.titleTv.setText("位置信息");
        actionbarView.userBtn.setVisibility(View.GONE);
        mImageView = (ImageView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_image"));
        // Index 0 places the action bar above the image and the text.
        ll.addView(actionbarView,0);
        imageUrl = getIntent().getStringExtra("imageUrl");
        // The load is asynchronous, so starting it before the text fields are filled does not
        // delay them.
        setBitmap(imageUrl);
        country = getIntent().getStringExtra("country");
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        poi = getIntent().getStringExtra("poi");
        // TextView shows an empty line when poi is null.
        tv1.setText(poi);
        // For example "A", "B" and "C" give "A · B · C". A missing extra is concatenated as
        // "null", as in "null · B · C".
        tv2.setText(country + " · " + province + " · " + city);
    }
    public void setBitmap(String url){
        ImageLoader.getInstance().displayImage(url,mImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // The same mapping as the image viewer. A failure type outside these five would
                // leave message null.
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
                Toast.makeText(LocationActivity.this, message, Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
        });
    }
}
