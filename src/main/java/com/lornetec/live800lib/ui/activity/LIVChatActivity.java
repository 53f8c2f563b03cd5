/*
 * Runs a customer-service chat screen. It builds an action bar, input box, toolbar and panel
 * around a pull-to-refresh message list, connects through the LIVManager singleton, and sends
 * text, voice, image, video and location messages that the user types, records or picks. Outgoing
 * messages are added to the list held by ChatData, which the adapter displays, and SDK callbacks
 * ask a main-thread handler to redraw it; what code 2 also jumps to the newest row. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reacts to new messages, chat
 * closing and evaluation requests by scrolling, opening an evaluation screen or appending an
 * in-list evaluation message. Sends go through resendMessage or resendVoidceMessage, which
 * reconnect first when no active service chat exists, and runtime permission results decide
 * whether capture, camera or location go ahead.
 */
package com.lornetec.live800lib.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVConversationBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataManager;
import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.listener.LIVCloseChattingListener;
import com.lornetec.live800lib.live800sdk.listener.LIVConnecttListener;
import com.lornetec.live800lib.live800sdk.listener.LIVMediaFileListener;
import com.lornetec.live800lib.live800sdk.listener.LIVSendMediaMessageListener;
import com.lornetec.live800lib.live800sdk.listener.LIVSendMessageListener;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEvaluateMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatImageMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatLocationMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatStatusMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatSystemMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatTextMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVideoMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVoiceMessage;
import com.lornetec.live800lib.live800sdk.receiver.LIVMediaUtil;
import com.lornetec.live800lib.live800sdk.request.LIVChatBeginRequest;
import com.lornetec.live800lib.live800sdk.request.LIVUserInfo;
import com.lornetec.live800lib.live800sdk.response.LIVConnectResponse;
import com.lornetec.live800lib.live800sdk.util.DensityUtil;
import com.lornetec.live800lib.live800sdk.util.ThumbnailUtils;
import com.lornetec.live800lib.mode.EmotionManager.LIVEmotionManager;
import com.lornetec.live800lib.mode.LocOption.LocOption;
import com.lornetec.live800lib.ui.adapter.ChatAdapter;
import com.lornetec.live800lib.ui.data.ChatData;
import com.lornetec.live800lib.ui.entily.ThumbnailInfo;
import com.lornetec.live800lib.ui.view.UserPanelModle;
import com.lornetec.live800lib.ui.view.actionbar.ActionbarView;
import com.lornetec.live800lib.ui.view.closeviewdialog.CloseViewDialog;
import com.lornetec.live800lib.ui.view.color.LIVColor;
import com.lornetec.live800lib.ui.view.inputbox.InputBoxView;
import com.lornetec.live800lib.ui.view.loadingdialog.LoadingDialog;
import com.lornetec.live800lib.ui.view.toolbar.ToolbarView;
import com.lornetec.live800lib.ui.view.toolbarpanel.ToolbarpanelView;
import com.lornetec.live800lib.ui.view.xlistview.XListView;
import com.lornetec.live800lib.util.MResource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for location fixes started through LocOption, and receives the send, location and voice
 * callbacks that UserPanelModle raises from the input panels, because both are handed this
 * activity.
 */
public class LIVChatActivity extends BaseActivity implements BDLocationListener,
        UserPanelModle.UserPaneCallBack {
    /**
     * Created and registered in startReceiver; stopReceiver only unregisters it when it is
     * non-null.
     */
    MessageReceiver receiver = null;
    private LinearLayout chatView = null;
    private ActionbarView actionbarView = null;
    private InputBoxView inputBoxView = null;
    private ToolbarView toolbarView = null;
    private ToolbarpanelView toolbarpanelView = null;
    /**
     * Bound in viewInit to the same ArrayList that ChatData returns from getChatDataList, and the
     * adapter is built over this instance; replacing it without rebuilding the adapter would leave
     * the adapter showing the old list.
     */
    private ArrayList<LIVMessage> list = null;
    /**
     * Recreated in onRefresh after older history is prepended, so code holding a reference to it
     * should re-read this field.
     */
    private ChatAdapter adapter = null;
    private XListView chatListView = null;
    private UserPanelModle userPanelModle = null;
    private LIVEmotionManager emotionManager = null;
    private ArrayList<Bitmap> emotionList = null;
    private LocOption locOption = null;
    private Toast mToast;
    private Dialog connectDialog = null;
    private Dialog reConnectDialog = null;
    private Dialog closeDialog = null;
    /**
     * Loading dialog shown while a location fix and its map image download are in progress; it is
     * dismissed on a location failure, on a download error, once the downloaded message is added,
     * or when a reconnect for the send fails.
     */
    private Dialog lacitonDialog = null;
    private LIVUserInfo userInfo = null;
    /**
     * True while the list is scrolled to its last row; incoming messages then scroll into view,
     * otherwise the new-message button is shown instead.
     */
    private boolean isBottom = true;
    /**
     * Read from the intent in viewInit together with skillId and prplType, passed to the first
     * connect, and copied into ChatData so the reconnect paths in resendMessage and
     * resendVoidceMessage use the same routing.
     */
    private String operatorId;
    private String skillId;
    private String prplType;
    /**
     * Shown when a message arrives while the user is reading older rows; tapping it jumps to the
     * end and it is hidden again once the list settles at the bottom.
     */
    private Button newMessagebtn;
    private LIVChatBeginRequest.RequestInfo requestInfo;
    private Dialog dialog;
    /**
     * Requested with code 1003 from onClicklocation; a grant in onRequestPermissionsResult starts
     * locating.
     */
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Requested with code 1004 from onCreate; if it is not granted the screen finishes in
     * onRequestPermissionsResult.
     */
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the image loader singleton with a default configuration before the layout and
        // its image-showing adapter are created.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        // The layout id is looked up by name through MResource against the context stored in
        // LIVChaterData, not through a generated R constant.
        setContentView(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_activity_live800_chat"));
        // Registered on the shared context from LIVChaterData; onDestroy unregisters it through
        // stopReceiver on that same context.
        startReceiver(this);
        emotionManager = LIVEmotionManager.getInstance();
        emotionList = new ArrayList<>();
        // Copies each emoticon's bitmap into emotionList, which viewInit later hands to the
        // toolbar panel, so this loop has to run before viewInit.
        for (int i = 0; i < emotionManager.getEmoticonList().size(); i++) {
            emotionList.add(emotionManager.getEmoticonList().get(i).getBitmap());
        }
        // viewInit must come first: it parses userInfo and the routing ids from the intent, and
        // LIVManageInit passes them to connect.
        viewInit();
        LIVManageInit();

        boolean permission = true;
        // Below Android M, permissions are granted at install, so permission stays true and no
        // request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = isPermission(STORAGE_PERMISSIONS);
        }
        if (!permission) {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1004);
        }
    }

    /**
     * Created during field initialisation, which happens on the main thread, so handleMessage runs
     * on the main looper and SDK callbacks from other threads can update views by sending to it.
     * Code 1 reports a failed location image download, code 2 refreshes and jumps to the last row,
     * and any other code, including the 0 that obtainMessage() gives, only refreshes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (lacitonDialog != null && lacitonDialog.isShowing()) {
                    lacitonDialog.dismiss();
                }
                showToast("下载位置图片失败！");
            } else if (msg.what == 2) {
                adapter.notifyDataSetChanged();
                chatListView.setSelection(chatListView.getBottom()); //列表定位到最后一行
                // Always-scroll mode keeps the list pinned to the newest rows as data changes; the
                // receiver turns it off for incoming messages so a user reading older rows is not
                // pulled down.
                chatListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                newMessagebtn.setVisibility(View.GONE);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    //LiveChat管理初始化
    private void LIVManageInit() {
        connectDialog = LoadingDialog.createLoadingDialog(this, "等待加载");
        connectDialog.show();
        LIVManager.getInstance().connect(userInfo, new LIVConnecttListener() {
            @Override
            public void onConnectSuccess() {
                if (connectDialog != null && connectDialog.isShowing()) {
                    connectDialog.dismiss();
                }
                handler.sendMessage(handler.obtainMessage());
            }

            @Override
            public void onConnectError(LIVError error) {
                if (connectDialog != null && connectDialog.isShowing()) {
                    connectDialog.dismiss();
                }
                LIVChatSystemMessage systemMessage = new LIVChatSystemMessage("连接失败,错误原因:" + error.getContent());
                // The false flag sets this system notice apart from the user's own messages, which
                // are built with true.
                ChatData.getInstance().addLIVMessage(new LIVMessage(LIVChaterData.getInstance().getTime(), false, systemMessage, "LIVChatSystemMessage"));
                handler.sendMessage(handler.obtainMessage(2));
            }
        }, operatorId, skillId, prplType);
    }

    /**
     * Switches the SDK to this user's id, then loads the latest page of stored history, anchored
     * at -1 with a limit of 10, and prepends it. It depends on userInfo already being parsed, and
     * it leaves the list empty when there is no target conversation.
     */
    private void showMessage() {
        LIVManager.getInstance().switchUser(userInfo.getUserId());
        // Locks the shared list so that prepending history cannot interleave with other code that
        // synchronises on the same list.
        synchronized (list) {
            if (LIVDataForDB.getInstance().getTargetConnectionBean() == null) return;
            ArrayList<LIVMessage> chatMessagelist = LIVDataManager.pullMessage(this, LIVDataForDB.getInstance().getTargetConnectionBean(), -1, 10L);
            if (chatMessagelist != null && chatMessagelist.size() > 0) {
                list.addAll(0, chatMessagelist);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the receiver service that onResume starts and unregisters the broadcast receiver,
        // so no broadcast reaches this destroyed activity's views.
        LIVManager.getInstance().stopReceiverService();
        stopReceiver();
        // A dialog is dismissed and its field cleared only when it is still showing; a dialog that
        // is already hidden keeps its reference.
        if(connectDialog!=null&& connectDialog.isShowing()){
            connectDialog.dismiss();
            connectDialog=null;
        }
        if(reConnectDialog!=null&& reConnectDialog.isShowing()){
            reConnectDialog.dismiss();
            reConnectDialog=null;
        }
        if(closeDialog!=null&& closeDialog.isShowing()){
            closeDialog.dismiss();
            closeDialog=null;
        }
        if(lacitonDialog!=null&& lacitonDialog.isShowing()){
            lacitonDialog.dismiss();
            lacitonDialog=null;
        }
        // Empties the shared chat list so the next chat screen does not start with this session's
        // rows; viewInit also clears it on entry.
        ChatData.getInstance().cleanChatDataList();
    }


    //Ui初始化
    private void viewInit() {
        // The user identity arrives as a JSON string in the "userInfo" extra; it is also stored in
        // ChatData because the reconnect paths read it from there rather than from this field.
        userInfo = new Gson().fromJson(getIntent().getStringExtra("userInfo"), LIVUserInfo.class);
        ChatData.getInstance().setLIVuserInfo(userInfo);
        operatorId = getIntent().getStringExtra("operatorId");
        ChatData.getInstance().setOperatorId(operatorId);
        skillId = getIntent().getStringExtra("skillId");
        ChatData.getInstance().setSkillId(skillId);
        prplType = getIntent().getStringExtra("prplType");
        ChatData.getInstance().setPrplType(prplType);

        chatView = (LinearLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_chat_view"));

        actionbarView = new ActionbarView(LIVChatActivity.this);

        String title = getResources().getString(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "string", "liv_chat_title"));
        // Falls back to a built-in title when the string resource resolves to an empty value.
        if (TextUtils.isEmpty(title)) title = "在线客服";
        actionbarView.titleTv.setText(title);
        actionbarView.userBtn.setVisibility(View.GONE);
        actionbarView.setListener(new BackClick());
        // Inserted at index 0 so the action bar sits above the children already in the layout; the
        // input box and toolbar are appended after them.
        chatView.addView(actionbarView, 0);

        inputBoxView = new InputBoxView(LIVChatActivity.this);
        chatView.addView(inputBoxView);
        toolbarView = new ToolbarView(LIVChatActivity.this);
        chatView.addView(toolbarView);

        chatListView = (XListView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_chat_lv"));
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //判断是否滚动到底部
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Bottom detection runs only when scrolling settles: with 20 rows, a last
                        // visible position of 19 equals getCount() - 1 and marks the bottom, while
                        // 17 clears it. Fling and touch states change nothing, so isBottom updates
                        // once per settled scroll.
                        if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                            //滚动到底部
                            isBottom = true;
                            newMessagebtn.setVisibility(View.GONE);
                        } else {
                            isBottom = false;
                        }
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        //新消息提示按钮
        newMessagebtn = (Button) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_chat_lv_new_message_button"));
        // Text colour and background come from the theme helpers in LIVColor, so the button
        // matches the configured colour scheme.
        newMessagebtn.setTextColor(Color.parseColor(LIVColor.getThemeColor(LIVChatActivity.this)));
        newMessagebtn.setBackgroundResource(LIVColor.getNewMessageColor(LIVChatActivity.this));
        newMessagebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newMessagebtn.setVisibility(View.GONE);
                chatListView.setSelection(chatListView.getBottom()); //列表定位到最后一行
                // Marking the bottom here lets the next incoming message scroll into view instead
                // of showing the button again.
                isBottom = true;
            }
        });

        // The panel receives the emoticon bitmaps built in onCreate and the list view it shares
        // space with.
        toolbarpanelView = new ToolbarpanelView(LIVChatActivity.this, emotionList, chatListView);
        chatView.addView(toolbarpanelView);

        // Only pull-down refresh is used, to load older history; load-more stays disabled and
        // onLoadMore is empty.
        chatListView.setPullLoadEnable(false);
        chatListView.setPullRefreshEnable(true);

        chatListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Disabling transcript mode stops the list from jumping to the end while older
                // rows are prepended.
                chatListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
                // With no target conversation there is no history to fetch, so only the refresh
                // indicator is reset.
                if (LIVDataForDB.getInstance().getTargetConnectionBean() == null) {
                    onLoad();
                    return;
                }
                ArrayList<LIVMessage> chatMessagelist;
                // An empty list is anchored at -1, the same first-page anchor showMessage uses;
                // otherwise the oldest loaded row's id is the anchor, so a list starting at id 57
                // asks for up to 10 messages anchored on 57.
                if (list == null || list.size() == 0) {
                    chatMessagelist = LIVDataManager.pullMessage(LIVChatActivity.this, LIVDataForDB.getInstance().getTargetConnectionBean(), -1, 10L);
                } else {
                    int firstItemId = list.get(0).getId();
                    chatMessagelist = LIVDataManager.pullMessage(LIVChatActivity.this, LIVDataForDB.getInstance().getTargetConnectionBean(), firstItemId, 10L);
                }

                if (chatMessagelist != null && chatMessagelist.size() > 0) {
                    // After prepending, the adapter is rebuilt and the selection is set to the
                    // number of rows added, so fetching 8 rows selects position 8 and keeps the
                    // view near the boundary between old and new rows instead of at the top.
                    list.addAll(0, chatMessagelist);
                    adapter = new ChatAdapter(list, LIVChatActivity.this, chatListView);
                    chatListView.setAdapter(adapter);
                    chatListView.setSelection(chatMessagelist.size());
                    showToast("更新消息成功");
                } else {
                    showToast("没有更多的历史消息了");
                }
                // Resets the refresh header in every outcome, including when nothing was found.
                onLoad();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // Binds to ChatData's list and clears it before history is loaded, so rows left from an
        // earlier session do not appear.
        list = ChatData.getInstance().getChatDataList();
        list.clear();

        showMessage();
        chatListView.setSelection(chatListView.getBottom()); //列表定位到最后一行
        adapter = new ChatAdapter(list, this, chatListView);
        chatListView.setAdapter(adapter);

        // After the adapter is set, the selection moves to its last row so the newest history is
        // visible on entry.
        chatListView.setSelection(adapter.getCount() - 1);

        // UserPanelModle coordinates the input box, toolbar and panel and calls back into this
        // activity through onClickSend, onClicklocation and onSendVoiceMessage.
        userPanelModle = new UserPanelModle(inputBoxView, toolbarView, toolbarpanelView, this, this);

        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping any row returns the panel to its default state, closing emoticon or tool
                // panels.
                userPanelModle.toolbarpanelView.setViewVisibility(ToolbarpanelView.DEFAULT_TYPE);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照
        if (requestCode == UserPanelModle.LIV_CHAT_ACTIVITY && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(userPanelModle.camearPath)) {
                String photoPath = userPanelModle.camearPath;
                if (!TextUtils.isEmpty(photoPath)) {
                    // Builds a thumbnail bounded by half the screen size, so a 1080 by 1920 screen
                    // gives bounds of 540 by 960; when no thumbnail can be made nothing is sent
                    // and the original photo is kept.
                    ThumbnailInfo thumbnailInfo = ThumbnailUtils.getThumbnailInfo(photoPath, DensityUtil.getScreenWidth(LIVChatActivity.this) / 2, DensityUtil.getScreenHight(LIVChatActivity.this) / 2,LIVChatActivity.this);
                    if (thumbnailInfo != null) {

                        // The full-size photo at camearPath is deleted once the thumbnail exists,
                        // so the message carries only the thumbnail path.
                        File file = new File(userPanelModle.camearPath);
                        if (file.exists()) {
                            file.delete();
                        }

                        LIVChatImageMessage chatImageMessage = new LIVChatImageMessage(thumbnailInfo.getThumbnailFilePath());
                        chatImageMessage.setThumbnailWith(thumbnailInfo.getWith());
                        chatImageMessage.setThumbnailHight(thumbnailInfo.getHight());
                        LIVMessage livMessage = new LIVMessage(ChatData.getInstance().getTime(), true, chatImageMessage, "LIVChatImageMessage");

                        ChatData.getInstance().addLIVMessage(livMessage);
                        // Images go through the media send path, the same one used for voice and
                        // video.
                        resendVoidceMessage(livMessage);
                        chatListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        handler.sendMessage(handler.obtainMessage(2));
                        isBottom = true;
                    }
                }
            }
        }
        //把相册中的已发的图片转换成 LIVChatImageMessage  发送
        if (requestCode == UserPanelModle.LIV_CHAT_ACTIVITY && resultCode == UserPanelModle.SHOW_PHOTO_ACTIVITY) {

            // The album screen returns a JSON array of ThumbnailInfo under "SendPhotoManager"; the
            // TypeToken supplies the generic list type that erasure would otherwise lose.
            String photoJson = data.getStringExtra("SendPhotoManager");
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ThumbnailInfo>>() {
            }.getType();
            ArrayList<ThumbnailInfo> thumbnailInfos = gson.fromJson(photoJson, type);
            if (thumbnailInfos != null) {
                // Each picked image becomes its own message, added and sent in list order, and a
                // single refresh follows the loop.
                for (int i = 0; i < thumbnailInfos.size(); i++) {
                    LIVChatImageMessage chatImageMessage = new LIVChatImageMessage(thumbnailInfos.get(i).getThumbnailFilePath());
                    chatImageMessage.setThumbnailWith(thumbnailInfos.get(i).getWith());
                    chatImageMessage.setThumbnailHight(thumbnailInfos.get(i).getHight());
                    LIVMessage livMessage = new LIVMessage(ChatData.getInstance().getTime(), true, chatImageMessage, "LIVChatImageMessage");
                    ChatData.getInstance().addLIVMessage(livMessage);
                    resendVoidceMessage(livMessage);
                }
                chatListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                handler.sendMessage(handler.obtainMessage(2));
                isBottom = true;
            }
        }

        //录制视频
        if (requestCode == UserPanelModle.LIV_CHAT_ACTIVITY && resultCode == UserPanelModle.LIV_MEID_ACTIVITY && data != null) {
            String videoPath = data.getStringExtra("SendVideoManager");
            String videoThumbnailPath = data.getStringExtra("SendVideoManagerThumbnail");
            String videoTime = data.getStringExtra("SendVideoManagerTime");


            // A video is sent only when its path, thumbnail path and duration string are all
            // present; a missing one drops the result silently.
            if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(videoThumbnailPath) && !TextUtils.isEmpty(videoTime)) {


                LIVChatVideoMessage livChatVideoMessage = new LIVChatVideoMessage(videoPath, videoThumbnailPath);
                livChatVideoMessage.setDuration(videoTime);
                LIVMessage livMessage = new LIVMessage(LIVChaterData.getInstance().getTime(), true, livChatVideoMessage, "LIVChatVideoMessage");
                ChatData.getInstance().addLIVMessage(livMessage);
                chatListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                handler.sendMessage(handler.obtainMessage(2));
                resendVoidceMessage(livMessage);

                handler.sendMessage(handler.obtainMessage(2));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Dispatches on the string extra "type": show_message updates scrolling, close_chat may offer
     * an evaluation, and evaluate_chat opens the evaluation screen.
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getStringExtra("type")) {
                case "show_message":
                    // Incoming rows must not auto-scroll; only a user already at the bottom is
                    // scrolled with code 2, and anyone else is shown the new-message button.
                    chatListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
                    if (isBottom) {
                        handler.sendMessage(handler.obtainMessage(2));
                    } else {
                        newMessagebtn.setVisibility(View.VISIBLE);
                    }
                    break;
                case "close_chat":
                    // Both close_chat branches require a conversation that is unevaluated, has a
                    // message id and a message the user sent, no evaluation screen already
                    // showing, and a chat-end survey flag of "1". Evaluation mode "0" opens a
                    // separate screen, web or native, while mode "1" appends an evaluation message
                    // to the list.
                    LIVConversationBean conversationBean = LIVDataForDB.getInstance().getConversationBean();
                    LIVConnectResponse connectResponse = LIVChaterData.getInstance().getLIVConnectResponse();
                    if (conversationBean != null && !conversationBean.isHasEvaluated() && !TextUtils.isEmpty(conversationBean.getMsgId()) && conversationBean.isHasSentMsg() && !ChatData.getInstance().isShowEvaluateActivity() && (LIVManager.getInstance().getEvaluateList() != null ||LIVManager.getInstance().isWebEvaluate()) && connectResponse.getChatEndSurvey().equals("1") &&
                            connectResponse.getContent().getEvaluateMode().equals("0")) {
                        //如果对话结束以后，已经发送消息的话，就进入到评价界面
                        showToast("对话已结束,请评价");
                        Intent evaluationIntent;
                        if (LIVManager.getInstance().isWebEvaluate()) {
                            evaluationIntent = new Intent(LIVChatActivity.this,EvaluateWebActivity.class);
                            evaluationIntent.putExtra("type", EvaluateActivity.END_MESSAGE);
                        } else {
                            evaluationIntent = new Intent(LIVChatActivity.this, EvaluateActivity.class);
                            evaluationIntent.putExtra("type", EvaluateActivity.END_MESSAGE);
                        }
                        startActivity(evaluationIntent);
                    } else if (conversationBean != null && !conversationBean.isHasEvaluated() && !TextUtils.isEmpty(conversationBean.getMsgId()) && conversationBean.isHasSentMsg() && !ChatData.getInstance().isShowEvaluateActivity() && LIVManager.getInstance().getEvaluateList() != null &&
                            connectResponse.getChatEndSurvey().equals("1") && connectResponse.getContent().getEvaluateMode().equals("1") &&
                            !LIVChaterData.getInstance().isPopupWindow()&&LIVChaterData.getInstance().isEndPopupWindow()) {

                        userPanelModle.toolbarpanelView.setViewVisibility(ToolbarpanelView.DEFAULT_TYPE);
                        // Setting the popup flag first keeps a later close_chat broadcast or a
                        // close from the dialog from adding a second evaluation message.
                        LIVChaterData.getInstance().setPopupWindow(true);
                        LIVChatEvaluateMessage livChatEvaluateMessage = new LIVChatEvaluateMessage();
                        List<LIVConnectResponse.Evaluate> evaluateList = connectResponse.getContent().getEvaluateList();
                        ArrayList<LIVChatEvaluateMessage.EvaluationBean> bad = new ArrayList<>();
                        ArrayList<LIVChatEvaluateMessage.EvaluationBean> good = new ArrayList<>();

                        // Values "1" through "5" go to the good list, each inserted at the front,
                        // so values 1, 2, 3 end up ordered 3, 2, 1; any other value is appended to
                        // the bad list in the order received.
                        for (int i = 0; i < evaluateList.size(); i++) {
                            LIVConnectResponse.Evaluate evaluation = evaluateList.get(i);
                            if (evaluation.getValue().equals("1") || evaluation.getValue().equals("2") || evaluation.getValue().equals("3") || evaluation.getValue().equals("4") || evaluation.getValue().equals("5")) {
                                good.add(0, new LIVChatEvaluateMessage.EvaluationBean(evaluation.getDescription(), evaluation.getValue()));
                            } else {
                                bad.add(new LIVChatEvaluateMessage.EvaluationBean(evaluation.getDescription(), evaluation.getValue()));
                            }
                        }
                        livChatEvaluateMessage.setEvaluationByLv1List(good);
                        livChatEvaluateMessage.setEvaluationByLv2List(bad);
                        livChatEvaluateMessage.setMsgId(conversationBean.getMsgId());
                        String id = ChatData.getInstance().getTime();
                        LIVMessage livMessage = new LIVMessage(id, true, livChatEvaluateMessage, "LIVChatEvaluateMessage");
                        // The evaluation message is saved through LIVDataManager as well as added
                        // to the in-memory list, so it is part of the stored history.
                        LIVDataManager.addMessageForCreat(LIVChaterData.getInstance().getContext(), livMessage, "");
                        ChatData.getInstance().addLIVMessage(livMessage);
                        chatListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        handler.sendMessage(handler.obtainMessage(2));
                        isBottom = true;
                    }
                    break;
                case "evaluate_chat":
                    LIVConversationBean conversationBean1 = LIVDataForDB.getInstance().getConversationBean();
                    // Web evaluation opens immediately. Native evaluation is postponed while audio
                    // or video is being recorded by setting shouldDelayPush, and
                    // onSendVoiceMessage or onResume later opens it after a one-second delay.
                    if (conversationBean1 != null && !TextUtils.isEmpty(conversationBean1.getMsgId()) && !ChatData.getInstance().isShowEvaluateActivity() && (LIVManager.getInstance().getEvaluateList() != null ||LIVManager.getInstance().isWebEvaluate())) {
                        if (LIVManager.getInstance().isWebEvaluate()) {
                            Intent evaluationIntent = new Intent(LIVChatActivity.this, EvaluateWebActivity.class);
                            evaluationIntent.putExtra("type", EvaluateActivity.EVELUATE);
                            startActivity(evaluationIntent);
                        } else {
                            if (ChatData.getInstance().isRecordingAudio() || ChatData.getInstance().isRecordingVideo()) {
                                ChatData.getInstance().setShouldDelayPush(true);
                            } else {
                                if(LIVManager.getInstance().isWebEvaluate()){
                                    Intent evaluationIntent = new Intent(LIVChatActivity.this, EvaluateWebActivity.class).putExtra("type", EvaluateActivity.END_MESSAGE);
                                }else {
                                    Intent evaluationIntent = new Intent(LIVChatActivity.this, EvaluateActivity.class);
                                    evaluationIntent.putExtra("type", EvaluateActivity.EVELUATE);
                                    startActivity(evaluationIntent);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }


    private void startReceiver(Context context) {
        receiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Broadcasts reach this receiver only when their action matches this string character for
        // character.
        intentFilter.addAction(" com.live800.demo.avtivity.LIVChatActivity");
        // The context parameter is replaced by the one from LIVChaterData; stopReceiver
        // unregisters on that same context, which unregisterReceiver requires.
        context = LIVChaterData.getInstance().getContext();
        context.registerReceiver(receiver, intentFilter);

    }


    private void stopReceiver() {

        if (receiver != null) {
            Context context = LIVChaterData.getInstance().getContext();
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClickSend(String message) {
        // Null, empty and whitespace-only input is ignored, so "   " sends nothing.
        if (message != null && message.trim().length() > 0) {
            LIVChatTextMessage textMessage = new LIVChatTextMessage(message);
            String id = ChatData.getInstance().getTime();
            LIVMessage livMessage = new LIVMessage(id, true, textMessage, "LIVChatTextMessage");
            // The message is shown before it is sent, so a send failure can mark the row that is
            // already visible.
            ChatData.getInstance().addLIVMessage(livMessage);
            chatListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            handler.sendMessage(handler.obtainMessage(2));
            isBottom = true;
            resendMessage(livMessage);
        }
    }


    @Override
    public void onClicklocation() {
        // Follows the same pattern as the storage check: without the permission it requests code
        // 1003, whose grant repeats the loading dialog and LocOption start from
        // onRequestPermissionsResult.
        boolean permission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = isPermission(LOCATION_PERMISSIONS);
        }
        if (!permission) {
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 1003);
        } else {
            lacitonDialog = LoadingDialog.createLoadingDialog(this, "等待定位中...");
            lacitonDialog.show();
            // LocOption is given this activity, so the fix is delivered to onReceiveLocation.
            locOption = new LocOption(this);
            locOption.startLocOption();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The three codes grouped first take the success path; 167, 63, 62 and any other code
        // dismiss the dialog and show a failure toast.
        switch (bdLocation.getLocType()) {
            case 61:
            case 161:
            case 66:
                double latitude = bdLocation.getLatitude();    //获取纬度信息
                double longitude = bdLocation.getLongitude();    //获取经度信息
                String address = bdLocation.getLocationDescribe();
                String country = bdLocation.getCountry();
                String province = bdLocation.getProvince();
                String city = bdLocation.getCity();
                // The same 17 is passed to getUri here and to the message constructor below; a
                // null URI is treated as a failed fix.
                String uri = locOption.getUri(longitude, latitude, address, 1024, 1024, 17);
                if (uri == null) {
                    if (lacitonDialog != null && lacitonDialog.isShowing()) {
                        lacitonDialog.dismiss();
                    }
                    showToast("定位失败！");
                    break;
                }
                String id = ChatData.getInstance().getTime();
                LIVChatLocationMessage livChatLocationMessage = new LIVChatLocationMessage(longitude, latitude, 17, address);
                livChatLocationMessage.setLocationUrl(uri);
                livChatLocationMessage.setCountry(country);
                livChatLocationMessage.setProvince(province);
                livChatLocationMessage.setCity(city);
                LIVMessage livMessage = new LIVMessage(id, true, livChatLocationMessage, "LIVChatLocationMessage");
                // The map image is downloaded before the message is shown, so the row appears and
                // the send starts only after the download finishes; a download error sends code 1,
                // which dismisses the dialog and shows a toast.
                LIVMediaUtil.getMediaFile(livMessage, new LIVMediaFileListener() {
                    @Override
                    public void onDwonFileSuccess(final LIVMessage livMessage) {
                        // The download callback arrives on its own thread, so the list, the dialog
                        // and the send (which may build a Dialog) are handled on the main looper.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ChatData.getInstance().addLIVMessage(livMessage);
                                chatListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                handler.sendMessage(handler.obtainMessage(2));
                                isBottom = true;
                                if (lacitonDialog != null && lacitonDialog.isShowing()) {
                                    lacitonDialog.dismiss();
                                }
                                resendMessage(livMessage);
                            }
                        });
                    }

                    @Override
                    public void onDwonFileProgress(LIVMessage livMessage, int i) {

                    }

                    @Override
                    public void onDwonFileError(LIVMessage livMessage, LIVError error) {
                        handler.sendMessage(handler.obtainMessage(1));
                    }
                }, LIVChatActivity.this);
                break;
            case 167:
            case 63:
            case 62:
                if (lacitonDialog != null && lacitonDialog.isShowing()) {
                    lacitonDialog.dismiss();
                }
                showToast("定位失败！");
                break;
            default:
                if (lacitonDialog != null && lacitonDialog.isShowing()) {
                    lacitonDialog.dismiss();
                }
                showToast("定位失败！");
                break;
        }

        // Runs after every branch, so each request yields at most one handled fix.
        locOption.stopLocOption();
    }

    @Override
    public void onConnectHotSpotMessage(String s, int i) {

    }

    /**
     * Reuses one Toast so rapid calls replace the text on screen instead of queueing several
     * toasts.
     */
    public void showToast(String str) {
        if (mToast == null) {
            mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(str);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels any pending toast so it does not linger after the screen closes.
        cancelToast();
        super.onBackPressed();
    }

    @Override
    public void onSendVoiceMessage(String voicePath, int time) {

        LIVChatVoiceMessage voiceMessage = new LIVChatVoiceMessage();
        voiceMessage.setFilePath(voicePath);
        voiceMessage.setDuration(time);
        // The voice file path and recorded duration travel in the message, and it is sent through
        // the media path.
        LIVMessage livMessage = new LIVMessage(LIVChaterData.getInstance().getTime(), true, voiceMessage, "LIVChatVoiceMessage");
        ChatData.getInstance().addLIVMessage(livMessage);
        chatListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        handler.sendMessage(handler.obtainMessage(2));
        resendVoidceMessage(livMessage);

        handler.sendMessage(handler.obtainMessage(2));

        //录音期间被推迟的评价界面在此打开
        if (ChatData.getInstance().isShouldDelayPush()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before the screen opens so that onResume, which checks
                    // the same flag, does not open the evaluation a second time.
                    ChatData.getInstance().setShouldDelayPush(false);
                    if(LIVManager.getInstance().isWebEvaluate()){
                        Intent evaluationIntent = new Intent(LIVChatActivity.this, EvaluateWebActivity.class);
                        evaluationIntent.putExtra("type", EvaluateActivity.EVELUATE);
                        startActivity(evaluationIntent);
                    }else {
                        Intent evaluationIntent = new Intent(LIVChatActivity.this, EvaluateActivity.class);
                        evaluationIntent.putExtra("type", EvaluateActivity.EVELUATE);
                        startActivity(evaluationIntent);
                    }
                }
            }, 1000);
        }
    }

    //退出聊天
    class BackClick implements ActionbarView.BackListener {
        @Override
        public void onBack() {
            LIVConversationBean conversationBean = LIVDataForDB.getInstance().getConversationBean();
            LIVConnectResponse connectResponse = LIVChaterData.getInstance().getLIVConnectResponse();
            if (conversationBean != null && conversationBean.getCsMode() == LIVChaterData.SERVICE_CHAT && conversationBean.isChatting() && connectResponse.getChatEndSurvey().equals("1")) {
                creatCloseView();

            } else {
                finish();
            }
        }
    }

    /**
     * Builds the close dialog. onFinish just leaves. onClose ends an active chat, then either
     * opens an evaluation screen in mode "0", appends an in-list evaluation in mode "1" once per
     * popup flag, or finishes.
     */
    private void creatCloseView() {
        closeDialog = LoadingDialog.createColseViewDialog(this, new CloseViewDialog.CloseViewDialogListener() {
            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onClose() {
                final LIVConversationBean conversationBean = LIVDataForDB.getInstance().getConversationBean();
                if (conversationBean != null && conversationBean.getCsMode() != LIVChaterData.SERVICE_NULL && conversationBean.isChatting()) {
                    final LIVConnectResponse connectResponse = LIVChaterData.getInstance().getLIVConnectResponse();
                    // Clearing the end-popup flag makes the close_chat broadcast skip its in-list
                    // evaluation branch, which requires that flag, so ending the chat here does
                    // not add a duplicate.
                    LIVChaterData.getInstance().setEndPopupWindow(false);
                    // The close result only produces a toast on the main thread; the evaluation
                    // choice below is made straight away without waiting for the server's answer.
                    LIVManager.getInstance().closeChatting(new LIVCloseChattingListener() {
                        @Override
                        public void onCloseChattingSuccess() {
                               handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LIVChaterData.getInstance().getContext(), "结束对话成功",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onCloseChattingError(LIVError error) {
                               handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LIVChaterData.getInstance().getContext(), "结束对话失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });


                    if (connectResponse != null && conversationBean != null && !conversationBean.isHasEvaluated() && !TextUtils.isEmpty(conversationBean.getMsgId()) && conversationBean.isHasSentMsg() && !ChatData.getInstance().isShowEvaluateActivity() && (LIVManager.getInstance().getEvaluateList() != null ||LIVManager.getInstance().isWebEvaluate()) && connectResponse.getChatEndSurvey().equals("1") &&
                            connectResponse.getContent().getEvaluateMode().equals("0")) {
                        //对话结束且已经发送过消息的话，就进入到评价界面
                        if (closeDialog != null && closeDialog.isShowing()) {
                            closeDialog.dismiss();
                        }
                        Intent close = new Intent();
                        if(LIVManager.getInstance().isWebEvaluate()){
                            close.setClass(LIVChatActivity.this,EvaluateWebActivity.class);
                            close.putExtra("type", EvaluateActivity.CHAT_ACTIVITY);
                        }else {
                            close.putExtra("type", EvaluateActivity.CHAT_ACTIVITY);
                            close.setClass(LIVChatActivity.this, EvaluateActivity.class);
                        }
                        startActivity(close);


                    } else if (conversationBean != null && !conversationBean.isHasEvaluated() && !TextUtils.isEmpty(conversationBean.getMsgId()) && conversationBean.isHasSentMsg() && !ChatData.getInstance().isShowEvaluateActivity() && LIVManager.getInstance().getEvaluateList() != null &&
                            connectResponse.getChatEndSurvey().equals("1") && connectResponse.getContent().getEvaluateMode().equals("1") &&
                            !LIVChaterData.getInstance().isPopupWindow()) {
                        //对话结束且已经发送过消息的话，就在聊天界面中显示评价
                        LIVChaterData.getInstance().setPopupWindow(true);
                        final LIVChatEvaluateMessage livChatEvaluateMessage = new LIVChatEvaluateMessage();
                        List<LIVConnectResponse.Evaluate> evaluateList = connectResponse.getContent().getEvaluateList();
                        ArrayList<LIVChatEvaluateMessage.EvaluationBean> bad = new ArrayList<>();
                        ArrayList<LIVChatEvaluateMessage.EvaluationBean> good = new ArrayList<>();
                        for (int i = 0; i < evaluateList.size(); i++) {
                            LIVConnectResponse.Evaluate evaluation = evaluateList.get(i);
                            if (evaluation.getValue().equals("1") || evaluation.getValue().equals("2") || evaluation.getValue().equals("3") || evaluation.getValue().equals("4") || evaluation.getValue().equals("5")) {
                                good.add(0, new LIVChatEvaluateMessage.EvaluationBean(evaluation.getDescription(), evaluation.getValue()));

                            } else {
                                bad.add(new LIVChatEvaluateMessage.EvaluationBean(evaluation.getDescription(), evaluation.getValue()));
                            }
                        }
                        livChatEvaluateMessage.setEvaluationByLv1List(good);
                        livChatEvaluateMessage.setEvaluationByLv2List(bad);
                        livChatEvaluateMessage.setMsgId(conversationBean.getMsgId());
                        String id = ChatData.getInstance().getTime();
                        final LIVMessage livMessage = new LIVMessage(id, true, livChatEvaluateMessage, "LIVChatEvaluateMessage");
                        ChatData.getInstance().addLIVMessage(livMessage);
                        LIVDataManager.addMessageForCreat(LIVChaterData.getInstance().getContext(), livMessage, "");
                        chatListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        handler.sendMessage(handler.obtainMessage(2));
                        isBottom = true;
                        // The dialog closes but the activity stays open so the user can rate
                        // within the list.
                        closeDialog.dismiss();

                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
        closeDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LIVConversationBean conversationBean = LIVDataForDB.getInstance().getConversationBean();
            // Unlike the action-bar back arrow, the hardware back key does not check the survey
            // flag: any active service chat shows the close dialog.
            if (conversationBean != null && conversationBean.getCsMode() == LIVChaterData.SERVICE_CHAT && conversationBean.isChatting()) {
                creatCloseView();
            } else {
                finish();
            }

            // Returning true marks the back key as handled by this method.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * During an active service chat the message is sent at once. Otherwise a loading dialog covers
     * a reconnect using the identity and routing stored in ChatData, and the send follows success;
     * on failure the message is marked STATUS_ERROR and the list refreshed so the row shows the
     * failed state.
     */
    private void resendMessage(final LIVMessage livMessage) {
        LIVConversationBean conversationBean = LIVDataForDB.getInstance().getConversationBean();
        if (conversationBean != null && conversationBean.getCsMode() == LIVChaterData.SERVICE_CHAT && conversationBean.isChatting()) {
            sendMessage(livMessage);
        } else {
            reConnectDialog = LoadingDialog.createLoadingDialog(LIVChatActivity.this, "等待加载");
            reConnectDialog.show();
            LIVManager.getInstance().connect(ChatData.getInstance().getLIVuserInfo(), new LIVConnecttListener() {
                @Override
                public void onConnectSuccess() {
                    if (reConnectDialog != null && reConnectDialog.isShowing()) {
                        reConnectDialog.dismiss();
                    }
                    sendMessage(livMessage);
                }

                @Override
                public void onConnectError(LIVError error) {
                    reConnectDialog.dismiss();
                    // A location message can reach this path, so its loading dialog is also closed
                    // when reconnecting fails.
                    if (lacitonDialog != null && lacitonDialog.isShowing()) {
                        lacitonDialog.dismiss();
                    }
                    livMessage.setSendOrReceivedStatus(LIVMessage.STATUS_ERROR);
                    handler.sendMessage(handler.obtainMessage());
                }
            }, ChatData.getInstance().getOperatorId(), ChatData.getInstance().getSkillId(), ChatData.getInstance().getPrplType());
        }
    }

    /**
     * Same reconnect-then-send flow as resendMessage, but it ends in sendMediaMessage; voice,
     * image and video messages all come through here.
     */
    private void resendVoidceMessage(final LIVMessage livMessage) {
        LIVConversationBean conversationBean = LIVDataForDB.getInstance().getConversationBean();
        // With no conversation at all, it reconnects first, as for text.
        if (conversationBean != null && conversationBean.getCsMode() == LIVChaterData.SERVICE_CHAT && conversationBean.isChatting()) {
            sendVoiceMessage(livMessage);
        } else {
            reConnectDialog = LoadingDialog.createLoadingDialog(LIVChatActivity.this, "等待加载");
            reConnectDialog.show();
            LIVManager.getInstance().connect(ChatData.getInstance().getLIVuserInfo(), new LIVConnecttListener() {
                @Override
                public void onConnectSuccess() {
                    reConnectDialog.dismiss();
                    sendVoiceMessage(livMessage);
                }

                @Override
                public void onConnectError(LIVError error) {
                    reConnectDialog.dismiss();
                    livMessage.setSendOrReceivedStatus(LIVMessage.STATUS_ERROR);
                    handler.sendMessage(handler.obtainMessage());
                }
            }, ChatData.getInstance().getOperatorId(), ChatData.getInstance().getSkillId(), ChatData.getInstance().getPrplType());
        }
    }


    private void sendMessage(LIVMessage livMessage) {

        // Neither callback handles anything itself; each only requests a plain refresh so the
        // adapter redraws the row for the message object it holds.
        LIVManager.getInstance().sendMessage(livMessage, new LIVSendMessageListener() {
            @Override
            public void onSendMessageSuccess(LIVMessage livMessage) {
                handler.sendMessage(handler.obtainMessage());
            }

            @Override
            public void onSendMessageError(LIVMessage livMessage, LIVError error) {
                handler.sendMessage(handler.obtainMessage());
            }
        });
    }

    private void sendVoiceMessage(LIVMessage livMessage) {
        LIVManager.getInstance().sendMediaMessage(livMessage, new LIVSendMediaMessageListener() {
            @Override
            public void onSendMessageSuccess(LIVMessage livMessage) {
                handler.sendMessage(handler.obtainMessage());
            }

            @Override
            public void onSendMessageError(LIVMessage livMessage, LIVError error) {
                handler.sendMessage(handler.obtainMessage());
            }

            @Override
            public void onSendMessageProgress(LIVMessage livMessage, int i) {
                // Progress callbacks also trigger a refresh, so the row redraws on each progress
                // update during upload.
                handler.sendMessage(handler.obtainMessage());
            }
        });
    }


    //隐藏键盘
    private void concealKeyboard() {
        // peekDecorView returns null while the window's decor view does not yet exist, and in that
        // case there is nothing to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void onLoad() {
        // Stops both header and footer indicators and sets the last-refresh label shown in the
        // pull header.
        chatListView.stopRefresh();
        chatListView.stopLoadMore();
        chatListView.setRefreshTime("刚刚");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the SDK the chat screen is visible and starts its receiver service; onPause
        // reverses both.
        LIVManager.getInstance().setShowChatActivity(true);
        LIVManager.getInstance().startReceiverService();
        // An evaluation postponed during recording is opened here after a one-second delay if
        // onSendVoiceMessage has not already cleared the flag.
        if (ChatData.getInstance().isShouldDelayPush()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatData.getInstance().setShouldDelayPush(false);
                    if(LIVManager.getInstance().isWebEvaluate()){
                        Intent evaluationIntent = new Intent(LIVChatActivity.this, EvaluateWebActivity.class);
                        evaluationIntent.putExtra("type", EvaluateActivity.EVELUATE);
                        startActivity(evaluationIntent);
                    }else {
                        Intent evaluationIntent = new Intent(LIVChatActivity.this, EvaluateActivity.class);
                        evaluationIntent.putExtra("type", EvaluateActivity.EVELUATE);
                        startActivity(evaluationIntent);
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LIVManager.getInstance().setShowChatActivity(false);
        LIVManager.getInstance().stopReceiverService();
        // Sends a status message whose id is the current time in milliseconds as text; both
        // outcomes are only logged.
        LIVManager.getInstance().sendMessage(new LIVMessage(System.currentTimeMillis() + "", true, new LIVChatStatusMessage(), "LIVChatStatusMessage"), new LIVSendMessageListener() {
            @Override
            public void onSendMessageSuccess(LIVMessage livMessage) {
                Log.d("TAG", "通知服务器成功");
            }

            @Override
            public void onSendMessageError(LIVMessage livMessage, LIVError error) {
                Log.d("TAG", "通知服务器失败");
            }
        });
    }

    /**
     * 权限申请
     * @param requestCode         请求権限时的参数
     * @param permissions         请求的权限名称组
     * @param grantResults     返回的权限数组（是否同意）
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each code runs the same all-granted loop, so results [GRANTED, DENIED] give false. After
        // a denial, a false rationale for permissions[0] means the system will no longer show the
        // prompt, so the user is told to enable it in settings. A grant continues the action: 1001
        // opens MediaActivity, 1002 takes a photo, 1003 starts locating.
        if (requestCode == 1001) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isAllGranted = true;
                //遍历每个权限获取授权结果，如果有一个没有同意就是false。
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                    }
                }
                if (!isAllGranted) {
                    boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRequestPermission) {
                        showDialogTipUserGoToAppSettting();
                    }
                } else {
                    startActivityForResult(new Intent(LIVChatActivity.this, MediaActivity.class), UserPanelModle.LIV_CHAT_ACTIVITY);
                }
            }
        }
        if (requestCode == 1002) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isAllGranted = true;
                //遍历每个权限获取授权结果，如果有一个没有同意就是false。
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                    }
                }
                if (!isAllGranted) {
                    boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRequestPermission) {
                        showDialogTipUserGoToAppSettting();
                    }
                } else {
                    userPanelModle.takePhoto();
                }
            }
        }
        if (requestCode == 1003) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isAllGranted = true;
                //遍历每个权限获取授权结果，如果有一个没有同意就是false。
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                    }
                }
                if (!isAllGranted) {
                    boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRequestPermission) {
                        showDialogTipUserGoToAppSettting();
                    }
                } else {
                    lacitonDialog = LoadingDialog.createLoadingDialog(this, "等待定位中...");
                    lacitonDialog.show();
                    locOption = new LocOption(this);
                    locOption.startLocOption();
                }
            }
        }

        // The storage permission asked for in onCreate: a denial finishes the screen whether or
        // not the settings tip is shown, and a grant needs no further step.
        if (requestCode == 1004) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isAllGranted = true;
                //遍历每个权限获取授权结果，如果有一个没有同意就是false。
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                    }
                }
                if (!isAllGranted) {
                    boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRequestPermission) {
                        showDialogTipUserGoToAppSettting();
                        finish();
                    }else{
                        finish();
                    }

                }
            }
        }

    }

    /**
     * 提示用户去应用设置界面手动开启权限
     */
    private void showDialogTipUserGoToAppSettting() {
        Toast.makeText(this, "请在应用设置中开启相关权限", Toast.LENGTH_SHORT).show();
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private void goToAppSetting() {
        Intent intent = new Intent();

        // Opens this app's details page in system settings by building a package: URI from the
        // current package name.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);

        startActivityForResult(intent, 123);
    }

    /**
     * 判断权限是否已经授权了
     */
    private boolean isPermission(String[] permissions) {
        boolean isAllGranted = true;
        for (String permission : permissions) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }
        return isAllGranted;
    }

}
