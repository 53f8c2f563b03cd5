/*
 * Holds chat-screen state in one process-wide instance reached through getInstance: user info,
 * operator and skill ids, the message list, evaluation and recording flags, a begin request and
 * the screen width. It also tracks open activities, so cleanActivityList can finish them all at
 * once and cleanchatTopActivity can finish only the evaluation screens. No method is synchronized,
 * so callers that share the instance across threads get no ordering from it.
 */
package com.lornetec.live800lib.ui.data;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.request.LIVChatBeginRequest;
import com.lornetec.live800lib.live800sdk.request.LIVUserInfo;
import com.lornetec.live800lib.ui.activity.EvaluateActivity;
import com.lornetec.live800lib.ui.activity.EvaluateWebActivity;

import java.util.ArrayList;

/**
 * 在会话界面使用的数据
 * 
 */
public class ChatData {
	/**
	 * 用户的用户信息
	 */
	private LIVUserInfo LIVuserInfo = null;
	/**
	 * 客服id
	 */
	private String operatorId = "";
	/**
	 * 技能组id
	 */
	private String skillId = "";
	/**
	 * 使用到的activity
	 */
	private ArrayList<Activity> activityList = new ArrayList<Activity>();
	/**
	 * 屏幕的宽像素，单位：px
	 */
	private int widthPixels = 0;
	/**
	 * 会话界面广播的name值
	 */
	public static final String LIVCHATACTIVITY_BROADCASTRECEIVER_NAME = " com.live800.demo.avtivity.LIVChatActivity";

	public static final String SHOW_MESSAGE = "show_message";

	public static final String CLOSE_CHAT = "close_chat";

	public static final String EVALUATE_CHAT = "evaluate_chat";

	/**
	 * 会话中的消息
	 */
	private ArrayList<LIVMessage> chatDataList = new ArrayList<LIVMessage>();

	/**
	 * 判断是否可弹出评价对话框,true为可弹出
	 */
	private boolean isShowEvaluateActivity = false;

	/**
	 * 判断是否可弹出评价web对话框,true为可弹出
	 */
	private boolean isShowWebEvaluateActivity = false;

	/**
	 * 判断是否在录音状态
	 */
	private boolean isRecordingAudio = false;

	/**
	 * 判断是否在录制视频状态
	 */
	private boolean isRecordingVideo = false;

	/**
	 * 为评价设置的prplType
	 */
	private String prplType = "";

	/**
	 * Null until setRequestInfo is called.
	 */
	private LIVChatBeginRequest.RequestInfo requestInfo;

	public LIVChatBeginRequest.RequestInfo getRequestInfo() {
		return requestInfo;
	}

	public void setRequestInfo(LIVChatBeginRequest.RequestInfo requestInfo) {
		this.requestInfo = requestInfo;
	}

	public boolean isShouldDelayPush() {
		return shouldDelayPush;
	}

	public void setShouldDelayPush(boolean shouldDelayPush) {
		this.shouldDelayPush = shouldDelayPush;
	}

	/**
	 * Starts false and changes only through setShouldDelayPush.
	 */
	private boolean shouldDelayPush = false;

	public boolean isRecordingVideo() {
		return isRecordingVideo;
	}

	public void setRecordingVideo(boolean isRecordingVideo) {
		this.isRecordingVideo = isRecordingVideo;
	}

	public boolean isRecordingAudio() {
		return isRecordingAudio;
	}

	public void setRecordingAudio(boolean isRecordingAudio) {
		this.isRecordingAudio = isRecordingAudio;
	}

	public boolean isShowWebEvaluateActivity() {
		return isShowWebEvaluateActivity;
	}

	public void setShowWebEvaluateActivity(boolean isShowWebEvaluateActivity) {
		this.isShowWebEvaluateActivity = isShowWebEvaluateActivity;
	}

	public String getPrplType() {
		return prplType;
	}

	public void setPrplType(String prplType) {
		this.prplType = prplType;
	}

	public boolean isShowEvaluateActivity() {
		return isShowEvaluateActivity;
	}

	public void setShowEvaluateActivity(boolean isShowEvaluateActivity) {
		this.isShowEvaluateActivity = isShowEvaluateActivity;
	}

	public LIVUserInfo getLIVuserInfo() {
		return LIVuserInfo;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getSkillId() {
		return skillId;
	}

	public void setSkillId(String skillId) {
		this.skillId = skillId;
	}

	public void setLIVuserInfo(LIVUserInfo lIVuserInfo) {
		LIVuserInfo = lIVuserInfo;
	}

	/**
	 * 添加数据
	 */
	public void addLIVMessage(LIVMessage data) {
		chatDataList.add(data);
	}

	/**
	 * 清空数据
	 */
	public void cleanChatDataList() {
		chatDataList.clear();
	}

	/**
	 * 获取集合数据
	 */
	public ArrayList<LIVMessage> getChatDataList() {
		// Returns the live list, not a copy, so callers' additions or clears change the stored
		// messages directly.
		return chatDataList;
	}

	/**
	 * 获取当前时间精确到毫秒
	 */
	public String getTime() {
		// Milliseconds since the epoch as decimal digits, built fresh on each call.
		return Long.toString(System.currentTimeMillis());
	}

	public int getWidthPixels() {
		// Width is queried once and cached; a value of zero or less means not yet measured. The
		// first call therefore needs LIVChaterData to already hold a context, and later rotations
		// do not update the cached width.
		if (widthPixels <= 0) {
			WindowManager wm = (WindowManager) LIVChaterData.getInstance().getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			widthPixels = outMetrics.widthPixels;
		}

		return widthPixels;
	}

	/**
	 * 添加需要关闭的activity
	 */
	public void addActivity(Activity activity) {
		// There is no duplicate check, so adding the same activity twice stores it twice, and
		// removeActivity drops only the first match.
		activityList.add(activity);
	}

	/**
	 * 移除添加的需要关闭的activity
	 */
	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有的activty
	 */
	public void cleanActivityList() {
		// Finishes each tracked activity and then empties the list, so none stays tracked after
		// this call.
		for (int i = 0; i < activityList.size(); i++) {
			activityList.get(i).finish();
		}
		activityList.clear();
	}

	/**
	 * 关闭评价界面
	 */
	public void cleanchatTopActivity() {
		// Matches are gathered first and removed after the scan, so the index loop over
		// activityList never sees the list shrink under it; everything that is not an evaluation
		// screen stays tracked.
		ArrayList<Activity> list = new ArrayList<Activity>();
		for (int i = 0; i < activityList.size(); i++) {
			Activity activity = activityList.get(i);
			if (activity instanceof EvaluateActivity
					|| activity instanceof EvaluateWebActivity) {
				list.add(activity);
			}
		}
		for (int i = 0; i < list.size(); i++) {
			list.get(i).finish();
		}
		activityList.removeAll(list);
	}

	/**
	 * 单例模式
	 */
	private static class live800Instance {
		/**
		 * Holder class: the JVM creates INSTANCE when getInstance first touches this class, and
		 * class initialisation runs only once, even across threads.
		 */
		private static final ChatData INSTANCE = new ChatData();
	}

	/**
	 * The private constructor leaves getInstance as the only way to reach the instance.
	 */
	private ChatData() {
	}

	public static ChatData getInstance() {
		return live800Instance.INSTANCE;
	}
}
