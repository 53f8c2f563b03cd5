/*
 * Wires a chat input panel made of an input box, a toolbar and a switchable toolbar panel to the
 * host activity and to a UserPaneCallBack. Typed text goes up through onClickSend. Emoticon taps
 * insert bracketed names, which a TextWatcher re-renders through LIVEmotionManager. Toolbar
 * buttons switch panels or start photo, camera and media activities with request code
 * LIV_CHAT_ACTIVITY. A press-and-hold gesture on the panel's progress bar drives a MediaRecord
 * recording. A 16 ms Timer counts its length up to a 60 s cap, and a Handler updates the labels.
 * The flags isVoice, isLongVoice and isShoWContent coordinate these listeners across threads and
 * re-entrant text changes.
 */
package com.lornetec.live800lib.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.mode.EmotionManager.LIVEmotionManager;
import com.lornetec.live800lib.mode.voice.MediaRecord;
import com.lornetec.live800lib.ui.activity.MediaActivity;
import com.lornetec.live800lib.ui.activity.ShowPhotoActivity;
import com.lornetec.live800lib.ui.data.ChatData;
import com.lornetec.live800lib.ui.view.emotiongridview.EmotionGridView;
import com.lornetec.live800lib.ui.view.inputbox.InputBoxView;
import com.lornetec.live800lib.ui.view.toolbar.ToolbarView;
import com.lornetec.live800lib.ui.view.toolbarpanel.ToolbarpanelView;
import com.lornetec.live800lib.util.PermissionUtil;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class UserPanelModle {
    /**
     * Both permissions are needed before the media activity opens; they are requested together
     * under request code 1001.
     */
    private static final String[] MANDATORY_PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Needed for the camera button; requested under request code 1002.
     */
    private static final String[] CAMERA = new String[]{Manifest.permission.CAMERA};
    /**
     * Request code passed with every startActivityForResult call in this class, so the host
     * activity gets photo, camera and media results under this value.
     */
    public static final int LIV_CHAT_ACTIVITY = 1;
    public static final int SHOW_PHOTO_ACTIVITY = 2;
    public static final int LIV_MEID_ACTIVITY = 2;
    /**
     * True while this class is setting the box's text itself, so the TextWatcher can tell its own
     * setText calls from user edits and does not re-render forever.
     */
    boolean isShoWContent = false;
    private Activity activity = null;
    public String camearPath = null;
    public InputBoxView inputBoxView = null;
    public ToolbarView toolbarView = null;
    public ToolbarpanelView toolbarpanelView = null;
    public UserPaneCallBack callBack = null;
    /**
     * Caret position just after the user's last edit; it is restored once the re-rendered text
     * replaces the box content.
     */
    private int focusIndex;
    public MediaRecord record = null;
    public String filePath = null;
    private Toast mToast = null;
    /**
     * Elapsed recording milliseconds, advanced by 16 on each timer tick rather than read from a
     * clock.
     */
    private Long voiceTimeLong = 0L;
    /**
     * Whole seconds recorded, derived from voiceTimeLong; this is the length sent with a voice
     * message.
     */
    private int voidceTimeInt = 0;
    private Timer timer = null;
    /**
     * True when a new recording may start; it is false from a successful start until the recording
     * is sent, cancelled or reset.
     */
    private boolean isVoice = true;
    /**
     * Set when the 60 s cap stops and sends a recording from the timer, so the later finger
     * release does not stop or send it again.
     */
    private boolean isLongVoice = false;

    public interface UserPaneCallBack {
        void onClicklocation();

        void onClickSend(String text);

        void onSendVoiceMessage(String path, int leng);
    }

    public UserPanelModle(final InputBoxView inputBoxView, final ToolbarView toolbarView, final ToolbarpanelView toolbarpanelView, final Activity activity, UserPaneCallBack callBack) {
        this.inputBoxView = inputBoxView;
        this.toolbarView = toolbarView;
        this.callBack = callBack;
        this.toolbarpanelView = toolbarpanelView;
        this.activity = activity;
        //发送按钮监听
        inputBoxView.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputBoxView.inputBox.getText().toString();
                // Empty text is ignored silently; text over 1000 characters only shows a toast and
                // stays in the box for editing.
                if (!TextUtils.isEmpty(text)) {
                    if (text.length() <= 1000) {
                        UserPanelModle.this.callBack.onClickSend(text);
                        // Clearing the box also passes through the TextWatcher below.
                        inputBoxView.inputBox.setText("");
                    } else {
                        showToast("消息内容过长");
                    }
                }
            }
        });
        //表情监听
        toolbarView.emotion_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarpanelView.showView(ToolbarpanelView.EMOTION_TYPE);
            }
        });
        //输入框监听
        inputBoxView.inputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records where the caret belongs after a user edit, e.g. typing one character at
                // position 4 gives 4 + 1 = 5; programmatic changes are skipped.
                if (!isShoWContent) {
                    focusIndex = start + count;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Second pass: this change came from the setText below, so the flag is cleared and
                // the caret is put back, because setText moves it to the start.
                if (isShoWContent) {
                    isShoWContent = false;
                    inputBoxView.inputBox.setSelection(focusIndex);
                } else {
                    // First pass: a user edit, so the whole text is re-rendered with emoticon
                    // spans; the setText re-enters this watcher and lands in the branch above.
                    isShoWContent = true;
                    SpannableString showContent = LIVEmotionManager.getInstance().getShowContent(inputBoxView.inputBox.getText().toString());
                    inputBoxView.inputBox.setText(showContent);
                }

            }
        });
        // One item listener per emoticon page; each page view in viewList must be an
        // EmotionGridView.
        for (int i = 0; i < toolbarpanelView.page; i++) {
            final int page = i;
            EmotionGridView emotionGridView = (EmotionGridView) toolbarpanelView.viewList.get(i);
            emotionGridView.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int index = inputBoxView.inputBox.getSelectionStart();
                    // getSelectionStart can return -1 when the box has no selection, so insertion
                    // falls back to the start.
                    index = Math.max(index, 0);
                    // Assumes 18 emoticons per page: position 3 on page 2 maps to list index 3 +
                    // 36 = 39.
                    String emotion = LIVEmotionManager.getInstance().getEmoticonList().get(position + 18 * page).getName();
                    StringBuilder builder = new StringBuilder(inputBoxView.inputBox.getText());
                    emotion = "[" + emotion + "]";
                    builder.insert(index, emotion);
                    // Set before setText so the watcher does not render a second time; the
                    // selection set just after overrides the caret the watcher restores.
                    isShoWContent = true;
                    inputBoxView.inputBox.setText(LIVEmotionManager.getInstance().getShowContent(builder.toString()));
                    // Places the caret after the inserted token, e.g. insertion at 2 of a
                    // 7-character "[name]" token leaves it at 9.
                    inputBoxView.inputBox.setSelection(index + emotion.length());
                }
            });
        }
        //相册监听
        toolbarView.library_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = toolbarView.getContext();
                Intent intent = new Intent(context, ShowPhotoActivity.class);
                ((Activity) context).startActivityForResult(intent, LIV_CHAT_ACTIVITY);
            }
        });
        //拍照监听
        toolbarView.camera_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean permission = true;
                // Runtime permission checks apply only from API 23; on older versions the
                // permission is treated as granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permission = isPermission(CAMERA);
                }
                if (!permission) {
                    // This click ends without a photo; the grant result reaches the activity under
                    // code 1002.
                    ActivityCompat.requestPermissions(activity, CAMERA, 1002);
                } else {
                    takePhoto();
                }
            }
        });
        //语音
        toolbarView.voice_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarpanelView.showView(ToolbarpanelView.VOICE_TYPE);
            }
        });
        //更多按钮
        toolbarView.more_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarpanelView.showView(ToolbarpanelView.MORE_TYPE);
            }
        });
        //坐标
        toolbarpanelView.locationIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPanelModle.this.callBack.onClicklocation();
            }
        });
        //媒体卡
        toolbarpanelView.meidaIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean permission = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permission = isPermission(MANDATORY_PERMISSIONS);
                }
                if (!permission) {
                    // As with the camera, the media activity is not opened on this click; the
                    // grant result arrives under code 1001.
                    ActivityCompat.requestPermissions(activity, MANDATORY_PERMISSIONS, 1001);
                } else {
                    Intent intent = new Intent(activity, MediaActivity.class);
                    activity.startActivityForResult(intent, LIV_CHAT_ACTIVITY);
                }
            }
        });
        //输入框处理
        inputBoxView.inputBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toolbarpanelView.showView(ToolbarpanelView.EDIT_TYPE);
                // Returning false lets the EditText still handle the touch, so the caret and
                // keyboard behave normally after the panel switch.
                return false;
            }
        });
        //语音
        toolbarpanelView.progressbar.setOnTouchListener(new VoiceTouch());
    }

    /**
     * Handles the hold-to-talk gesture: press starts recording, upward slide arms cancel, release
     * sends or discards, and a cancelled gesture discards.
     */
    class VoiceTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ChatData.getInstance().setRecordingAudio(true);
                    // Recording starts only through this listener's onSuccess, using the press
                    // event so the slide origin can be recorded.
                    PermissionUtil.setPermissonListener(activity, Manifest.permission.RECORD_AUDIO, 1,
                            new PermissionUtil.onPermissonListener() {
                                @Override
                                public void onSuccess() {
                                    startVoiceRecording(event, v);
                                }

                                @Override
                                public void onError() {
                                    Toast.makeText(activity, "请检查权限", Toast.LENGTH_SHORT).show();
                                }
                            });
                    break;
                case MotionEvent.ACTION_UP:
                    ChatData.getInstance().setRecordingAudio(false);
                    handler.sendMessage(handler.obtainMessage(1));
                    boolean isSendVoice = false;
                    // When the 60 s cap already stopped and sent the recording, release only
                    // resets the labels and ChatData flag above.
                    if (!isLongVoice) {
                        if (record != null) {
                            isSendVoice = record.stopRecord();
                            toolbarpanelView.progressbar.stop();
                            if (timer != null) {
                                timer.cancel();
                            }
                            // Sends only if stopRecord reports success, the user did not slide to
                            // cancel and at least one whole second passed; a release at 0.9 s
                            // gives 0 seconds and only a toast.
                            if (isSendVoice && !toolbarpanelView.progressbar.isCancel) {
                                if (voidceTimeInt >= 1) {
                                    callBack.onSendVoiceMessage(record.getFilePath(), voidceTimeInt);
                                    isVoice = true;
                                } else {
                                    showToast("录音时间过短");
                                    // isVoice is reset on a later looper pass, so
                                    // startVoiceRecording refuses a new recording until it runs.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            isVoice = true;
                                        }
                                    });
                                }
                            } else {
                                // Cancelled or failed stop: the cancel flag is cleared for the
                                // next gesture and recording is allowed again at once.
                                toolbarpanelView.progressbar.isCancel = false;
                                filePath = null;
                                isVoice = true;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    //事件为移动时
                    //判断当前移动事件是否为上滑
                    float lastY = event.getY();
                    // Upward slide distance in pixels, e.g. down at 800 and now at 550 gives 250,
                    // which arms cancel; below 50 disarms it, and between 50 and 200 the previous
                    // state is kept.
                    if (toolbarpanelView.downY - lastY > 200) {
                        toolbarpanelView.content_tv.setText("松开手指 ，取消发送");
                        toolbarpanelView.progressbar.isCancel(true);
                    }
                    if (toolbarpanelView.downY - lastY < 50) {
                        toolbarpanelView.content_tv.setText("手指上滑 ，取消发送");
                        toolbarpanelView.progressbar.isCancel(false);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // The gesture was taken away, so recording stops, nothing is sent and the
                    // views are reset as on release.
                    ChatData.getInstance().setRecordingAudio(false);
                    handler.sendMessage(handler.obtainMessage(1));
                    toolbarpanelView.progressbar.stop();
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (record != null) {
                        record.stopRecord();
                    }
                    filePath = null;
                    isVoice = true;
                    break;
                default:
                    break;
            }
            return true;
        }

        public void startVoiceRecording(MotionEvent event, View v) {
            // Presses that arrive while a recording runs, or before a short-recording reset has
            // run, start nothing.
            if (isVoice) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.live800sdk.end.voice.message");
                    activity.sendBroadcast(intent);
                    // If creation or start throws, record is cleared and isVoice stays true, so no
                    // timer is scheduled and the next press can retry.
                    record = new MediaRecord();
                    record.startRecording(activity);
                    isLongVoice = false;
                    isVoice = false;
                    toolbarpanelView.time_tv.setText("00:00");
                    toolbarpanelView.content_tv.setText("手指上滑 ，取消发送");
                    toolbarpanelView.content_tv.setVisibility(View.VISIBLE);
                    voiceTimeLong = 0L;
                    voidceTimeInt = 0;
                    // Slide distance in ACTION_MOVE is measured from this press position.
                    toolbarpanelView.downY = event.getY();
                } catch (Exception e) {
                    e.printStackTrace();
                    record = null;
                    Toast.makeText(v.getContext(), "请开启录音权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Runs on the Timer's own thread; progress is drawn directly, while time labels
                // and view resets go through the handler to the UI thread.
                TimerTask timerTask = new TimerTask() {
                    public void run() {
                        if (voiceTimeLong < 60 * 1000) {
                            if (!isVoice) {
                                voiceTimeLong = voiceTimeLong + 16;
                                toolbarpanelView.progressbar.showProgress();
                                // After 63 ticks, 63 × 16 = 1008 ms gives 1 second, which is
                                // larger than the stored 0, so the label updates once per new
                                // second.
                                int time = (int) (voiceTimeLong / 1000);
                                if (time > voidceTimeInt) {
                                    voidceTimeInt = time;
                                    handler.sendMessage(handler.obtainMessage(0));
                                }
                            }
                        } else {
                            // The cap branch runs on the first tick after voiceTimeLong reaches
                            // 60000, so the message is sent with 60 seconds; the callback is
                            // invoked from the timer thread.
                            isLongVoice = true;
                            isVoice = true;
                            if (timer != null) {
                                timer.cancel();
                            }
                            handler.sendMessage(handler.obtainMessage(1));
                            toolbarpanelView.progressbar.stop();
                            boolean isSendVoice = record.stopRecord();
                            if (isSendVoice) {
                                callBack.onSendVoiceMessage(record.getFilePath(), voidceTimeInt);
                            }
                        }
                    }
                };
                // A daemon Timer ticking every 16 ms after a 16 ms delay; release, gesture cancel
                // and the cap each cancel it.
                timer = new Timer(true);
                timer.schedule(timerTask, 16, 16);
            }
        }

    }

    private void openCamera(Activity activity, int requestCode, File file) {
        //调用相机拍照
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(file);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    private void showToast(String msg) {
        // One Toast is reused, so quick successive messages replace the visible text instead of
        // queueing.
        if (mToast == null) {
            mToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Bound to the thread that constructs this object; what 0 refreshes the seconds label and what
     * 1 resets the recording labels.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setTime();
            } else if (msg.what == 1) {
                voiceInitView();
            }
        }
    };

    private void setTime() {
        // Pads seconds to two digits: 7 shows 00:07 and 42 shows 00:42.
        if (voidceTimeInt < 10) {
            toolbarpanelView.time_tv.setText("00:0" + voidceTimeInt);
        } else {
            toolbarpanelView.time_tv.setText("00:" + voidceTimeInt);
        }
    }

    private void voiceInitView() {
        //初始化
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                toolbarpanelView.time_tv.setText("按住说话");
                toolbarpanelView.content_tv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * True only when every permission listed is granted; an empty array yields true.
     */
    private boolean isPermission(String[] permissions) {
        boolean isHas = true;
        for (String permission : permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                isHas = false;
            }
        }
        return isHas;
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String authorities = LIVChaterData.getInstance().getAuthorities();
        // Without a configured FileProvider authority, or with no camera app to resolve the
        // intent, the call returns silently.
        if (TextUtils.isEmpty(authorities)) {
            return;
        }
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            //创建图片文件⽤来保存拍照图⽚
            File photoFile = createTakePhotoFile();
            Uri photoUri = FileProvider.getUriForFile(activity, authorities, photoFile);
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Each activity that can handle the capture intent gets write access to the content
            // URI so it can store the image there.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            activity.startActivityForResult(intent, LIV_CHAT_ACTIVITY);
        }
    }

    @NonNull
    private File createTakePhotoFile() {
        // Photos go under the app's external Pictures directory in take_photo; a random UUID name
        // keeps files distinct, and camearPath keeps only the latest path for the host to read
        // once the result arrives.
        File photoFilePath = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "take_photo");
        if (!photoFilePath.exists()) {
            photoFilePath.mkdirs();
        }
        File photoFile = new File(photoFilePath, UUID.randomUUID() + ".jpg");
        camearPath = photoFile.getPath();
        return photoFile;
    }

}
