/*
 * Lets the user pick up to five images from the device gallery and send them back to the caller.
 * onCreate queries MediaStore for every external image and shows the list in a grid through
 * PhotoInfoAdapter. Each tap toggles an entry in sendList, together with that entry's isHave flag,
 * and updates the tapped cell's check mark and the title count. The send button makes a
 * ThumbnailInfo at half screen size for each selected path and serializes the list to JSON with
 * Gson. It then returns the JSON as the activity result and finishes.
 */
package com.lornetec.live800lib.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.util.DensityUtil;
import com.lornetec.live800lib.live800sdk.util.ThumbnailUtils;
import com.lornetec.live800lib.ui.adapter.PhotoInfoAdapter;
import com.lornetec.live800lib.ui.entily.PhotoEntity;
import com.lornetec.live800lib.ui.entily.ThumbnailInfo;
import com.lornetec.live800lib.ui.view.actionbar.ActionbarView;
import com.lornetec.live800lib.ui.view.UserPanelModle;
import com.lornetec.live800lib.util.MResource;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ShowPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private ActionbarView actionbarView = null;
    private PhotoInfoAdapter adapter = null;
    private GridView gridView = null;
    private ProgressBar progressBar = null;
    /**
     * Every gallery image in query order. A grid position indexes straight into this list, and
     * sendList holds these same objects.
     */
    private ArrayList<PhotoEntity> list = null;
    /**
     * The selected photos in tap order, never more than sendPhotoListMaxSize.
     */
    private ArrayList<PhotoEntity> sendList = null;
    /**
     * The limit toast spells out "five" as literal text, so changing this number does not change
     * that message.
     */
    private int sendPhotoListMaxSize = 5;
    /**
     * Cells are sized as screen width divided by this value; for example 1080 px / 5 = 216 px.
     */
    private int itemSize = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"layout","liv_activity_show_photo"));
        // This empty list is replaced straight away by getPhotoInfo's result.
        list = new ArrayList<PhotoEntity>();
        sendList = new ArrayList<PhotoEntity>();
        gridView = (GridView)findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_gv"));
        list = getPhotoInfo();
        if (list != null) {
            adapter = new PhotoInfoAdapter(list,this);
            gridView.setAdapter(adapter);
        }
        gridView.setOnItemClickListener(this);
        actionbarView = new ActionbarView(this);
        actionbarView.titleTv.setText("相册");
        actionbarView.userBtn.setText("发送");
        progressBar = (ProgressBar)findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_pbarLoginWaiting"));
        LinearLayout ll = (LinearLayout)findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_ll"));
        ll.addView(actionbarView,0);
        actionbarView.userBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar appears when sending starts. finish() removes it together with the
                // screen.
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent();//用以返回数据
                ArrayList<ThumbnailInfo > thumbnailInfos = new ArrayList<ThumbnailInfo>();
                ThumbnailInfo info;
                for (int i = 0;i < sendList.size();i++){
                    // On a 1080x1920 screen each thumbnail is asked for at 540x960. The same size
                    // is computed on every pass.
                    int width = DensityUtil.getScreenWidth(ShowPhotoActivity.this)/2;
                    int height = DensityUtil.getScreenHight(ShowPhotoActivity.this)/2;
                    info = ThumbnailUtils.getThumbnailInfo(sendList.get(i).getPath(), width,height,ShowPhotoActivity.this);
                    // A photo whose thumbnail comes back null is dropped, so the JSON can hold
                    // fewer entries than were selected. An empty selection yields "[]".
                    if (info != null) {
                        thumbnailInfos.add(info);
                    }
                }
                Gson gson = new Gson();
                String json = gson.toJson(thumbnailInfos);
                intent.putExtra("SendPhotoManager", json);//把SendPhotoManager通过Intent关联起来
                // The caller reads the result by code SHOW_PHOTO_ACTIVITY and the
                // "SendPhotoManager" extra, so both must stay in step with it.
                setResult(UserPanelModle.SHOW_PHOTO_ACTIVITY, intent);
                finish();
            }
        });
    }
    private ArrayList<PhotoEntity> getPhotoInfo(){

        ArrayList<PhotoEntity> list = null;

        // getString(1) and getString(2) below depend on this column order: _ID, then DATA (the
        // file path), then DISPLAY_NAME.
        String[] projection = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME};

        // No selection and no sort order, so every external image is returned in the provider's
        // default order.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,

                null, null, null);

        list = new ArrayList<PhotoEntity>();

        // Only path and name are copied into each PhotoEntity; the _ID column is never read.
        while (cursor.moveToNext())

        {
            String path = cursor.getString(1);

            final String displayName = cursor.getString(2);
            PhotoEntity photo = new PhotoEntity();
            photo.setName(displayName);
            photo.setPath(path);
            list.add(photo);
        }

        // Closed once the whole result has been read into the list.
        cursor.close();

        return list;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       Boolean isHave = false;
        for (int i = 0;i < sendList.size();i++){//判断所有点击的Item，是否已有所点击的
            // Compared by reference. This works because sendList holds the same objects as list,
            // and a photo is only added when it is not already present, so at most one match
            // exists.
            if (sendList.get(i) == list.get(position)){

                // Only the flag is cleared here; the entry itself is taken out of sendList further
                // down.
                sendList.get(i).setIsHave(false);
                isHave = true;
            }
        }
        // The check-mark view inside the tapped cell. It is resized on every tap to a square of
        // screen width / itemSize.
        ImageView iv = (ImageView)view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_pitch_on_iv"));
        ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
        layoutParams.width = getScreenWidth(this)/itemSize;
        layoutParams.height = getScreenWidth(this)/itemSize;
        iv.setLayoutParams(layoutParams);
        if (isHave == false ){
            // Once five are chosen, tapping a new photo only shows the toast, while tapping a
            // chosen one still deselects it.
            if (sendList.size() < sendPhotoListMaxSize) {

                sendList.add(list.get(position));
                list.get(position).setIsHave(true);
                iv.setImageResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"drawable","liv_icon_check"));
                // For example the third pick shows "(3/5)".
                actionbarView.titleTv.setText("(" + sendList.size() + "/" + sendPhotoListMaxSize + ")");
            }else {
                Toast.makeText(this,"传送图片不应该超过五张",Toast.LENGTH_SHORT).show();
            }
        }else {
            // remove(Object) takes out the first entry equal to the tapped photo.
            sendList.remove(list.get(position));
            actionbarView.titleTv.setText("(" + sendList.size() + "/" + sendPhotoListMaxSize + ")");
            iv.setImageResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"drawable","liv_icon_nocheck"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references to the photo lists when the activity is destroyed.
        if (list != null){
            list.clear();
            list = null;
        }
        sendList = null;
    }
    /**
     * Width in pixels of the default display, used only to size the check marks.
     */
    private int getScreenWidth(Context context){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
