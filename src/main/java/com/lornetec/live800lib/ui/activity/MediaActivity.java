/*
 * Records a short clip from the back camera into the SDK cache directory, lets the user replay it
 * on the same surface, and returns the clip path, a PNG thumbnail path and the length in seconds
 * to the caller. Clicks on the progress button drive the state field type: READY starts the
 * recorder and a one-second Timer, RECORDING stops it and discards clips under one second, and END
 * toggles playback through a MediaPlayer. The camera, recorder and player share one SurfaceHolder
 * and are opened and released as the state changes. Surface callbacks reset the screen to READY
 * and free everything when the surface goes away. Timer tasks change views only by posting to two
 * main-thread Handlers, which update the time label and the end-state controls.
 */
package com.lornetec.live800lib.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornetec.live800lib.live800sdk.config.LIVConstant;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.util.FileUtils;
import com.lornetec.live800lib.ui.data.ChatData;
import com.lornetec.live800lib.ui.view.UserPanelModle;
import com.lornetec.live800lib.ui.view.mediaprogressbar.MediaProgressbar;
import com.lornetec.live800lib.util.MResource;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own player listener and surface callback, so startPlayer registers it on
 * each new MediaPlayer and initView registers it on the surface holder.
 */
public class MediaActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    private final static String TAG = "MediaActivity";
    private GestureDetector mDetector;
    private boolean isZoomIn = false;
    /**
     * Message code for mHandler: this one redraws the label from taskTime, and playtimeuicode
     * redraws it from playTime.
     */
    private static final int refreshtimeuicode = 1;

    private static final int playtimeuicode = 2;
    private int width;
    private int height;
    private MediaProgressbar recordingBtn;
    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private MediaRecorder mMediaRecorder;
    /**
     * True only between a successful mMediaRecorder.start() and one of the stop methods; the click
     * handler reads it right after startRecord to learn whether recording began.
     */
    private boolean isRecording;
    private SurfaceView mSurfaceView;
    private String filePath;     //视频存储地址
    private String thumbnailPhotoPath; //存储的缩略图地址

    private ImageView cancel = null;
    private ImageView success = null;
    private ImageView back = null;
    private Toast mToast;
    /**
     * The three click states. type starts at READY and is also set from the recording timer thread
     * when the time limit ends a clip.
     */
    public final int READY = 0;
    public final int RECORDING = 1;
    public final int END = 2;
    public int type = READY;
    private TextView timeTv;
    private Timer timer;
    private Timer playTimer;
    private ImageView playIv;
    /**
     * Recorded length in ms, counted in whole 1000 ms timer ticks rather than read from the
     * recorder. A clip stopped before the first tick therefore has 0 and is rejected as too short.
     * It also caps playTime.
     */
    private long taskTime;
    /**
     * Playback time shown on the label, in ms; it advances 1000 per play-timer tick and never goes
     * above taskTime.
     */
    private int playTime;
    private long refreshUITime = 1000;   //计时任务更新UI的时间间距
    private long timeAnimationMillisecond = 8100;  //转动一圈的时间,本次的计时是随着动画计算时间的，所以共需要加100ms左右
    private long timeAnimationMinMillisecond = 1000;   //录制视频的最短时间
    /**
     * Set true by startPlayer and onPrepared, and false by stopPlayer, pausePlayer, onCompletion
     * and surfaceDestroyed; END clicks use it to choose between play and pause.
     */
    private boolean isPlay = false;  //是否在播放
    private MediaPlayer player;
    private FrameLayout fl;
    /**
     * Playback position in ms saved on pause, with -1 meaning start from the beginning.
     * startPlayer and onPrepared seek to it when it is not -1; back, cancel, ok, surfaceCreated
     * and onCompletion reset it.
     */
    private int position = -1;
    /**
     * Message code for the handler field; mHandler uses codes 1 and 2 instead.
     */
    private final int TASK_OVER = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed because the preview uses setDisplayOrientation(90), the recorder uses
        // an orientation hint of 90, and the frame is sized from the screen width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Layout and view ids are resolved by name through MResource with the SDK's stored
        // context, not through R constants.
        setContentView(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_activity_media"));
        initView();
    }

    /**
     * A fixed 320x240 size, used for the surface buffer and, swapped, for the frame's aspect
     * ratio.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Debounce flag that blocks further END clicks for 500 ms after one is handled.
     */
    private boolean isPlayed = false;

    private void initView() {
        videoWidth = 320;
        videoHeight = 240;
        fl = (FrameLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "fl"));
        timeTv = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "timeTv"));
        playIv = (ImageView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "play_iv"));
        mSurfaceView = (SurfaceView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "main_surface_view"));
        recordingBtn = (MediaProgressbar) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_recording"));
        // State machine for the progress button; each click acts on the current value of type.
        recordingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAG", "捕捉到了点击事件");
                switch (type) {
                    case READY:
                        type = RECORDING;
                        cancel.setVisibility(View.GONE);
                        success.setVisibility(View.GONE);
                        Log.d("TAG", "开始录制并更新动画");
                        //进入录制状态并更新动画
                        taskTime = 0L;
                        // Runs on the Timer's background thread once per second.
                        final TimerTask task_refresh = new TimerTask() {
                            @Override
                            public void run() {
                                // With 1000 ms ticks, the eighth run brings taskTime to 8000. On
                                // the ninth run 9000 >= 8100, so taskTime is clamped to 8100,
                                // recording stops and the label last shows 00:08.
                                if (taskTime + refreshUITime >= timeAnimationMillisecond) {
                                    taskTime = timeAnimationMillisecond;
                                    // TASK_OVER makes the main thread show the playback, cancel
                                    // and ok controls for END.
                                    handler.sendMessage(handler.obtainMessage(TASK_OVER));
                                    // The task cancels its own timer so it stops running.
                                    // stopRecordSave then keeps the file and stopPreView releases
                                    // the camera, so the END state has no live preview.
                                    resetTimer();
                                    type = END;
                                    stopRecordSave();
                                    stopPreView();
                                    Log.d("TAG", "时间合适，进入end可播放状态");
                                    Log.d("TAG", "taskTime达到最大值" + taskTime);
                                } else {
                                    taskTime += refreshUITime;
                                    Log.d("TAG", "taskTime的实时变化" + taskTime);
                                }
                                refreshTimeUI();
                            }
                        };
                        // startRecord creates the file and starts the recorder; isRecording
                        // reports whether it got that far.
                        startRecord();
                        if (!isRecording) {
                            // The recorder did not start, so there is no clip: the screen stays
                            // ready.
                            showToast("录制失败");
                            type = READY;
                            break;
                        }
                        recordingBtn.show(MediaProgressbar.READY);
                        timer = new Timer();
                        // The first tick comes after 1000 ms and the rest every 1000 ms, so
                        // taskTime steps 1000, 2000, and so on while recording runs.
                        timer.schedule(task_refresh, refreshUITime, refreshUITime);
                        break;
                    case RECORDING:
                        // The timer is cancelled first so no tick can change taskTime or trigger
                        // the automatic stop while this branch runs.
                        resetTimer();
                        Log.d("TAG", "taskTime" + taskTime + "timeAnimationMinMillisecond" + timeAnimationMinMillisecond);
                        // For example, a click after 0.7 s finds taskTime still 0 because no tick
                        // has run, and takes this branch; a click after 1.2 s finds 1000, which
                        // passes.
                        if (taskTime < timeAnimationMinMillisecond) {
                            //时间过短，回到准备状态
                            showToast("时间过短");
                            type = READY;
                            timeTv.setText("00:00");
                            cancel.setVisibility(View.GONE);
                            success.setVisibility(View.GONE);
                            playIv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_playback"));
                            playIv.setVisibility(View.GONE);
                            recordingBtn.show(MediaProgressbar.RECORDING);
                            // This deletes the partial file and releases the recorder. The camera
                            // was not released, so startPreView reuses it and only creates a new
                            // MediaRecorder.
                            stopRecordUnSave();
                            Log.d("TAG", "时间过短，删除文件不保存");
                            startPreView(mSurfaceHolder);
                        } else {
                            // Same end state as the timer's automatic stop, applied directly here
                            // because this runs on the main thread.
                            type = END;
                            playIv.setVisibility(View.VISIBLE);
                            playIv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_playback"));
                            cancel.setVisibility(View.VISIBLE);
                            success.setVisibility(View.VISIBLE);
                            recordingBtn.show(MediaProgressbar.END);
                            //时间合适，进入点击回放状态
                            stopRecordSave();
                            stopPreView();
                            Log.d("TAG", "时间合适，进入end可播放状态");
                        }
                        break;
                    case END:
                        // A main-thread Handler clears isPlayed after 500 ms, so clicks within
                        // that window are ignored.
                        if (!isPlayed) {
                            isPlayed = true;  //防止多次点击修复快速点击错乱
                            Handler hander = new Handler();
                            hander.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isPlayed = false;
                                }
                            }, 500);
                            Log.d("TAG", "是否正在播放" + isPlay);
                            if (!isPlay) {
                                // startPlayer already seeks to position and starts playback. It
                                // returns false when the file cannot be opened or prepared.
                                if (startPlayer(filePath)) {
                                    isPlay = true;
                                    playIv.setVisibility(View.VISIBLE);
                                    playIv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_pause"));
                                    Log.d("TAG", "正在播放视频");
                                    // On resume the label continues from the larger of the last
                                    // shown time and the saved player position. For example,
                                    // paused at 3200 ms with playTime 3000, playTime becomes 3200
                                    // and ticks add 1000 from there.
                                    if (position != -1) {
                                        if (playTime <= position) {
                                            playTime = position;
                                        }
                                    } else {
                                        playTime = 0;
                                    }
                                    // Shows the starting time at once instead of waiting for the
                                    // first tick.
                                    mHandler.sendMessage(mHandler.obtainMessage(playtimeuicode));
                                    TimerTask task_play = new TimerTask() {
                                        @Override
                                        public void run() {
                                            // The task stops advancing once type leaves END, for
                                            // example after cancel.
                                            if (type == END) {
                                                // The value is clamped to taskTime: with taskTime
                                                // 8100 and playTime 8000, the next tick gives 8100,
                                                // shown as 00:08.
                                                if (playTime + refreshUITime > taskTime) {
                                                    playTime = (int) taskTime;
                                                    Log.d("TAG", "播放进度超过最大值，直接设置为默认值");
                                                } else {
                                                    playTime += refreshUITime;
                                                    Log.d("TAG", "现在的播放进度" + playTime);
                                                }
                                                mHandler.sendMessage(mHandler.obtainMessage(playtimeuicode));
                                            }
                                        }
                                    };
                                    Log.d("MediaActivity", "onClick: ");
                                    playTimer = new Timer();
                                    playTimer.schedule(task_play, refreshUITime, refreshUITime);
                                } else {
                                    showToast("文件异常");
                                    // cancel's handler returns to READY, restarts the preview and
                                    // deletes the file.
                                    cancel.callOnClick();
                                }
                            } else {
                                // Pause: the play timer stops first, then the player's position is
                                // saved and the player is released. The next END click builds a
                                // new player and seeks back to position.
                                restPlayTimer();
                                if (player != null) {
                                    position = player.getCurrentPosition();
                                }
                                Log.d("TAG", "当前位置" + position);
                                //暂停播放，显示播放按钮
                                stopPlayer();
                                Log.d("TAG", "暂停播放视频");
                                playIv.setVisibility(View.VISIBLE);
                                playIv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_playback"));
                            }
                        }
                        break;
                }
            }
        });
        back = (ImageView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "back"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without setting a result; surfaceDestroyed then releases the camera,
                // recorder and player.
                position = -1;
                finish();
            }
        });
        cancel = (ImageView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "cancel"));
        // Also used as the failure path from END clicks and from saveFile, so it works whether or
        // not a player exists.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                position = -1;
                Log.d("TAG", "取消播放");
                //停止播放，删除视频文件，更新ui
                type = READY;
                stopPlayer();
                // The camera was released when the clip ended, so startPreView reopens it and also
                // recreates the recorder that stopRecordSave released.
                startPreView(mSurfaceHolder);
                restPlayTimer();
                timeTv.setText("00:00");
                playIv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_playback"));
                playIv.setVisibility(View.GONE);
                recordingBtn.show(MediaProgressbar.RECORDING);
                cancel.setVisibility(View.GONE);
                success.setVisibility(View.GONE);
                // Deletes the recorded clip. filePath still holds the old path until startRecord
                // replaces it on the next recording.
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });
        success = (ImageView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "ok"));
        success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                position = -1;
                //先停止播放，再返回
                if (player != null && player.isPlaying()) {
                    stopPlayer();
                }
                //生成缩略图保存在本地，并把视频和缩略图地址返回
                Intent intent = new Intent();
                // The thumbnail comes from the saved mp4 and is written by saveFile, which sets
                // thumbnailPhotoPath before it is put in the intent.
                Bitmap videoThumbnail = getVideoThumbnail(filePath);
                saveFile(videoThumbnail);
                intent.putExtra("SendVideoManager", filePath);
                intent.putExtra("SendVideoManagerThumbnail", thumbnailPhotoPath);
                // Whole seconds, with a minimum of 1: taskTime 8100 gives 8, and 1000 to 1999 give
                // 1.
                int taskTime_s = (int) (taskTime / 1000);
                if (taskTime_s < 1) {
                    taskTime_s = 1;
                }
                intent.putExtra("SendVideoManagerTime", taskTime_s + "");
                // The result code is UserPanelModle.LIV_MEID_ACTIVITY rather than RESULT_OK, and
                // all three extras are strings.
                setResult(UserPanelModle.LIV_MEID_ACTIVITY, intent);
                finish();
            }
        });
        // The cast needs fl to sit in a LinearLayout. The frame is as wide as the screen with a
        // 4:3 height: a 1080 px width gives 1080 × 320 / 240 = 1440 px. These width and height
        // values also bound the preview size chosen in startPreView.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fl.getLayoutParams();
        width = getDisplayMetrics(this).widthPixels;
        layoutParams.width = width;
        height = (int) ((1.0 * layoutParams.width * videoWidth) / videoHeight);
        layoutParams.height = height;
        fl.setLayoutParams(layoutParams);
        //缩放手势识别
        mDetector = new GestureDetector(this, new ZoomGestureListener());
        // Every touch is passed to the detector and consumed, so only double taps, handled by
        // ZoomGestureListener, have an effect.
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
        mSurfaceHolder = mSurfaceView.getHolder(); // 获得句柄
        mSurfaceHolder.setFixedSize(videoWidth, videoHeight);
        // Push-buffer type is needed for camera preview surfaces on older Android versions; newer
        // versions ignore it.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置類型
        // The preview starts only in surfaceCreated, once the surface exists.
        mSurfaceHolder.addCallback(this); // 添加回调
        // This recorder serves the first recording. Later ones are created in startPreView after
        // the stop methods release and clear the field.
        mMediaRecorder = new MediaRecorder();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MediaActivity", "onStart: ");
    }

    /**
     * The camera and recorder are opened only when null. That lets this run again after
     * stopPreView or the stop methods, or while the camera is still open after a short recording.
     */
    private void startPreView(SurfaceHolder surfaceHolder) {
        Log.d("MediaActivity", "startPreView: ");
        if (mCamera == null) {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        if (mCamera != null) {
            // Rotates the landscape camera image for the portrait screen.
            mCamera.setDisplayOrientation(90);
            try {
                mCamera.setPreviewDisplay(surfaceHolder);
                Camera.Parameters parameters = mCamera.getParameters();
                // height and width are passed swapped because camera preview sizes are given in
                // landscape order.
                Camera.Size size = getBestPreviewSize(height, width, parameters);
                parameters.setPreviewSize(size.width, size.height);
                mCamera.setParameters(parameters);
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null) {
                    // Picks continuous-video focus when any supported mode contains that text;
                    // setParameters is then called a second time to apply it.
                    for (String mode : focusModes) {
                        if (mode.contains("continuous-video")) {
                            parameters.setFocusMode("continuous-video");
                        }
                    }
                }
                mCamera.setParameters(parameters);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Release lets the next startPreView open the camera again, and the null check makes repeat
     * calls harmless.
     */
    private void stopPreView() {
        if (mCamera != null) {
            Log.d("MediaActivity", "surfaceDestroyed: ");
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Each new surface, including one created on return to the activity, starts over in READY with
     * a live preview and cleared controls. A clip already kept on disk is left there.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        position = -1;
        Log.d("TAG", "surfaceCreated");
        timeTv.setText("00:00");
        playIv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_playback"));
        playIv.setVisibility(View.GONE);
        recordingBtn.show(MediaProgressbar.RECORDING);
        type = READY;
        cancel.setVisibility(View.GONE);
        success.setVisibility(View.GONE);
        this.mSurfaceHolder = surfaceHolder;
        startPreView(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int j, int k) {
        Log.d("TAG", "surfaceChanged");
        this.mSurfaceHolder = surfaceHolder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d("TAG", "surfaceDestroyed");
        //销毁的时候把一切应该清理的清理掉
        taskTime = 0;
        if (mCamera != null) {
            Log.d("MediaActivity", "surfaceDestroyed: ");
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        stopRecordUnSave();
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        isPlay = false;
    }


    /**
     * Leaves isRecording false on every failure. Unmounted external storage returns early, and any
     * exception in setup, prepare or start is caught. It needs the camera opened by startPreView,
     * since mCamera is unlocked and handed to the recorder.
     */
    private void startRecord() {
        if (mMediaRecorder != null) {
            String state = android.os.Environment.getExternalStorageState();
            // 验证状态
            if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
                return;
            }
            try {
                // unlock lets MediaRecorder take over the camera in this process.
                mCamera.unlock();
                mMediaRecorder.setCamera(mCamera);
                // MediaRecorder needs this order: sources, then output format, then encoders and
                // settings, then output file and prepare, then start.
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);    //设置视频源
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置在录像时捕获音频
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); // 设置输出格式
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); // 设置音频编码方式
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);                              // 设置视频编码方式
                // 10 × 1024 × 1024 = 10,485,760 bits per second.
                mMediaRecorder.setVideoEncodingBitRate(10 * 1024 * 1024);                                        //10Mbps
                // Marks the mp4 as rotated 90 degrees to match the portrait preview.
                mMediaRecorder.setOrientationHint(90);

                String sdPath = LIVConstant.getCachePath(LIVChaterData.getInstance().getContext());
                if (!FileUtils.isFileExist(sdPath)) {
                    FileUtils.creatSDDir(sdPath);
                }
                // A millisecond timestamp names each clip.
                filePath = sdPath + "liv_" + System.currentTimeMillis() + ".mp4";
                if (FileUtils.isFileExist(filePath)) { //已存在删除
                    File file = new File(filePath);
                    file.delete();
                }
                filePath = FileUtils.creatSDFile(filePath).getAbsolutePath();
                Log.d("TAG", "视频存储的路径" + filePath);
                mMediaRecorder.setOutputFile(filePath);                                 // 设置保存视频的路径
                // The recorder uses the same surface as the camera preview.
                mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());         // 设置显示视频的SurfaceView对象
                // 准备录像
                mMediaRecorder.prepare();
                // 开始录像
                mMediaRecorder.start();
                isRecording = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the output file but always releases and nulls the recorder, whether stop succeeds or
     * throws. MediaRecorder.stop throws when no valid data was recorded. The next startPreView
     * creates a new recorder.
     */
    private void stopRecordSave() {
        if (isRecording) {
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setPreviewDisplay(null);
            try {
                mMediaRecorder.stop();
            } catch (IllegalStateException e) {
                Log.d("TAG", "stop异常IllegalStateException");
            } catch (RuntimeException e) {
                Log.d("TAG", "stop异常RuntimeException");
            } catch (Exception e) {
                Log.d("TAG", "stop异常Exception");
            } finally {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
                isRecording = false;
            }
        }
    }

    /**
     * Writes the bitmap as a PNG, where the quality 100 is ignored, under a timestamp name.
     * thumbnailPhotoPath is set before writing, so the path is set even if the write fails.
     */
    public void saveFile(Bitmap bm) {
        String sdPath = LIVConstant.getCachePath(MediaActivity.this);
        if (!FileUtils.isFileExist(sdPath)) {
            FileUtils.creatSDDir(sdPath);
        }
        // Unlike filePath in startRecord, this path is prefixed with FileUtils.getSDPATH().
        thumbnailPhotoPath = FileUtils.getSDPATH() + sdPath + "liv_" + System.currentTimeMillis() + ".png";
        File f = new File(thumbnailPhotoPath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            if (bos == null) {
                cancel.callOnClick();
                return;
            }
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a frame from the video at MINI_KIND size; ThumbnailUtils returns null when it cannot
     * read the file.
     */
    public Bitmap getVideoThumbnail(String filePath) {
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * This stops the recorder without keeping the output. The recorder is reset, released and
     * cleared, and the partial file is deleted.
     */
    private void stopRecordUnSave() {
        if (isRecording) {
            if (mMediaRecorder != null) {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setPreviewDisplay(null);
                // Exceptions from stop are ignored because the file is deleted anyway.
                try {
                    mMediaRecorder.stop();
                } catch (IllegalStateException e) {
                } catch (RuntimeException e) {
                } catch (Exception e) {
                } finally {
                    mMediaRecorder.reset();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
            }
            isRecording = false;
            // Deletion happens only while a recording is active, so a clip already kept by
            // stopRecordSave survives later calls from surfaceDestroyed.
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Clamps to the camera's maximum: with a maximum of 10, setZoom(20) applies 10. Nothing
     * happens when the camera is closed, zoom is unsupported or the maximum is 0.
     */
    public void setZoom(int value) {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            if (params.isZoomSupported()) {
                int maxZoom = params.getMaxZoom();
                if (maxZoom == 0) {
                    return;
                }
                if (value > maxZoom) {
                    value = maxZoom;
                }
                params.setZoom(value);
                mCamera.setParameters(params);
            }
        }
    }

    /**
     * This handler runs on the main thread. TASK_OVER comes from the recording timer when the 8100
     * ms limit is reached.
     */
    private Handler handler = new Handler() {        //计时任务完成置为end并设置UI
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TASK_OVER:
                    // Same controls as the manual stop in the click listener, posted here so that
                    // views change only on the main thread.
                    playIv.setVisibility(View.VISIBLE);
                    playIv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_playback"));
                    cancel.setVisibility(View.VISIBLE);
                    success.setVisibility(View.VISIBLE);
                    recordingBtn.show(MediaProgressbar.END);
                    break;
            }
        }
    };

    /**
     * A cancelled Timer cannot be scheduled again, so both reset methods drop it and the next
     * start builds a new one. The null checks make repeat calls harmless.
     */
    private void restPlayTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    private void resetTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called from the timer thread; it only posts a message, so the label changes on the main
     * thread.
     */
    private void refreshTimeUI() {
        mHandler.sendMessage(mHandler.obtainMessage(refreshtimeuicode));
    }

    /**
     * Created during activity construction, so it runs on the main thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case refreshtimeuicode:
                    // Formats seconds as 00:0N. This fits because taskTime stops at 8100 (00:08)
                    // and playTime never exceeds it.
                    String timeString = "00:0" + taskTime / 1000;
                    timeTv.setText(timeString);
                    break;
                case playtimeuicode:
                    String playtimeString = "00:0" + playTime / 1000;
                    timeTv.setText(playtimeString);
                    break;
            }
        }
    };

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("TAG", "视频播放完成了,切换成完成待播放状态");
        position = -1;
        isPlay = false;
        if (playTimer != null) {
            // playTime is reset only when a play timer exists.
            playTime = 0;
            playTimer.cancel();
            playTimer = null;
        }
        Log.d("TAG", "视频播放完了取消更新UI");
        playIv.setVisibility(View.VISIBLE);
        playIv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_playback"));
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (!player.isPlaying()) {
            if (position != -1) {
                player.seekTo(position);
                Log.d("TAG", "设置当前位置" + position);
            }
            player.start();
            Log.d("TAG", "start后进入的错误状态1");
            isPlay = true;
            Log.d("TAG", "start后进入的错误状态2");
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d("TAG", "进入了错误状态" + extra);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            startPlayer(filePath);
        } catch (IllegalStateException e) {
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false leaves every info event unhandled.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        Log.v("TAG", "seek操作触发");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {
        Log.v("TAG", "video大小发生了改变");
    }

    /**
     * A double tap toggles between zoom 20, clamped by setZoom, and 0, and isZoomIn records which
     * was set last. It acts only while a recorder exists, which the stop methods clear once a clip
     * ends.
     */
    class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
        //双击缩放
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            super.onDoubleTap(e);
            Log.d("MediaActivity", "onDoubleTap: 双击事件");
            if (mMediaRecorder != null) {
                if (!isZoomIn) {
                    setZoom(20);
                    isZoomIn = true;
                } else {
                    setZoom(0);
                    isZoomIn = false;
                }
            }
            return true;
        }
    }


    /**
     * 遍历支持的尺寸，找到不超过指定尺寸的面积最大的一个
     */
    private Camera.Size getBestPreviewSize(int w, int h, Camera.Parameters parameters) {
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= w && size.height <= h) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;
                    if (newArea > resultArea)
                        result = size;
                }
            }
        }
        return result;
    }

    /**
     * 获取手机分辨率
     */
    private DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * One Toast is reused, so a new message replaces the current text instead of queuing another
     * toast.
     */
    public void showToast(String string) {
        if (mToast == null) {
            mToast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(string);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Any old player is released first. Returns false when MediaPlayer.create returns null for a
     * file it cannot open, or when prepare throws IOException; returns true once playback has
     * started.
     */
    private boolean startPlayer(String filePath) {
        File file = new File(filePath);
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
        player = MediaPlayer.create(this, Uri.fromFile(file));
        if (player == null) {
            return false;
        }
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        if (player != null && mSurfaceHolder != null) {
            player.setDisplay(mSurfaceHolder);
        }
        if (player != null) {
            // create returns an already prepared player, and prepare is only allowed from the
            // stopped state, so the player is stopped after the display is attached and then
            // prepared again.
            player.stop();
        }
        try {
            player.prepare();
            if (!player.isPlaying()) {
                if (position != -1) {
                    player.seekTo(position);
                    Log.d("TAG", "设置当前位置" + position);
                }
                player.start();
                Log.d("TAG", "start后进入的错误状态1");
                isPlay = true;
                Log.d("TAG", "start后进入的错误状态2");
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This acts on any player, also one that played to its end, so it no longer holds the
     * surface. The player is released, so playing again requires startPlayer.
     */
    private void stopPlayer() {
        if (player != null) {
            Log.d("TAG", "已经暂停播放了");
            player.stop();
            player.reset();
            player.release();
            player = null;
            isPlay = false;
        }
    }

    /**
     * Pauses in place without releasing, unlike stopPlayer, so the player keeps its position.
     */
    private void pausePlayer() {
        if (player != null && player.isPlaying()) {
            player.pause();
            isPlay = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set while the activity is in front and cleared only when it is destroyed, so
        // it stays true while paused.
        ChatData.getInstance().setRecordingVideo(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatData.getInstance().setRecordingVideo(false);
    }
}
