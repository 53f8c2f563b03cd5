/*
 * Plays a local video file, passed in as the "path" intent extra, on a SurfaceView sized to the
 * screen width. It loops the video until the user touches the picture to close the screen.
 * Playback is driven by callbacks: registering as the surface callback makes surfaceCreated call
 * startPlayer, onPrepared starts output, and onCompletion calls startPlayer again for the next
 * loop. The single player field is shared by these callbacks and released in surfaceDestroyed, so
 * each new surface gets a fresh player.
 */
package com.lornetec.live800lib.ui.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.ui.view.actionbar.ActionbarView;
import com.lornetec.live800lib.util.MResource;

import java.io.File;

public class ShowVideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Set once in onCreate. If the extra is missing it stays null, and the File constructor in
     * startPlayer then throws NullPointerException.
     */
    String path;

    private LinearLayout ll;
    private ActionbarView actionbarView = null;

    private SurfaceView surView;
    /**
     * Only these fixed values are used for the view ratio and the buffer size. onVideoSizeChanged
     * just logs, so they never follow the real video.
     */
    private int videoWidth = 240;
    private int videoHeight = 320;
    private MediaPlayer player;
    private SurfaceHolder mSurfaceHolder;
    private boolean isPlay = false;  //是否正在播放

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");//接收传入的视频文件路径


        setContentView(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_activity_show_video"));
        actionbarView = new ActionbarView(this);
        actionbarView.titleTv.setText("小视频");  //规范化视图设置
        actionbarView.userBtn.setVisibility(View.GONE);
        ll = (LinearLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "ll"));
        ll.addView(actionbarView, 0);

        surView = (SurfaceView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "surview"));


		/*
		 * 根据当前surView的宽度 根据比例调整好高度之后 重新设置
		 */
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surView.getLayoutParams();
        params.width = getDisplayMetrics(this).widthPixels;
        // Height keeps the 240x320 ratio, e.g. width 1080 gives 1080 * 320 / 240 = 1440. The 1.0
        // makes the product floating point and the cast truncates.
        params.height = (int) (1.0 * params.width * videoHeight / videoWidth);
        surView.setLayoutParams(params);

        //点击画面关闭界面
        surView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch event of any kind, not just a completed tap, finishes the
                // activity; returning true consumes it.
                ShowVideoActivity.this.finish();
                return true;
            }
        });
        mSurfaceHolder = surView.getHolder();
        mSurfaceHolder.setFixedSize(videoHeight, videoWidth);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Nothing plays until the surface exists, because startPlayer is first reached from
        // surfaceCreated.
        mSurfaceHolder.addCallback(ShowVideoActivity.this);

    }

    /**
     * Only widthPixels of these default-display metrics is used, in onCreate.
     */
    private DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Loops by building a whole new player for the same path instead of seeking back. MediaPlayer
     * also calls this after onError returns false.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // 播放结束后重新播放
        startPlayer(path);
    }

    /**
     * reset puts the player back in the idle state. Returning false marks the error as unhandled,
     * so MediaPlayer then invokes onCompletion, which builds a new player.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("TAG", "进入了错误状态" + extra);
        try {
            if (mp != null) {
                mp.reset();
            }
        } catch (IllegalStateException e) {
            Log.w("TAG", "stopRecord", e);
        } catch (Exception e) {
            Log.w("TAG", "stopRecord", e);
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        player.start();
        isPlay = true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.v("TAG", "seek操作触发");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v("TAG", "video大小发生了改变");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored before startPlayer so that setDisplay can attach this holder.
        mSurfaceHolder = holder;
        startPlayer(path);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("TAG", "surfaceDestroyed");
        // Releases the player when the surface goes away. Nulling the field lets the next
        // startPlayer call know no instance is left.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
    }

    /**
     * 播放
     */
    private boolean startPlayer(String path) {
        File file = new File(path);
        // Any earlier player is released first, so only one instance holds the surface at a time.
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
        player = MediaPlayer.create(this, Uri.fromFile(file));// 实例化MediaPlayer
        // MediaPlayer.create returns null when the file cannot be opened or prepared, and then
        // false is returned without touching listeners.
        if (player == null) return false;

        player.setOnCompletionListener(this);
        //错误状态
        player.setOnErrorListener(this);
        //进入信息
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);

        if (player != null && mSurfaceHolder != null) {
            player.setDisplay(mSurfaceHolder);
        }
        // create hands back an already prepared player, and prepareAsync is not allowed in that
        // state. Stopping first moves it to the stopped state, from which prepareAsync is legal,
        // and onPrepared then starts playback.
        if (player != null) {
            player.stop();
        }
        player.prepareAsync();
        return true;
    }

    private void stopPlayer() {
        // Only acts while the player is playing; in any other state the player is left as it is.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                player.reset();
                player.release();
                player = null;
                isPlay = false;
            }
        }
    }


}
