/*
 * A chat-bubble body for one voice message: a bar whose width follows the clip length, plus an
 * icon animated while the clip plays. setArguments binds a message, sizes the bar, and installs a
 * click listener that starts or stops playback through MediaPlay. MediaPlay reports back through
 * onMp3Start and onMp3Stop, which set the play flag on the message content and start or stop a 500
 * ms Timer. That Timer posts frame numbers to a Handler, which swaps the icon. A broadcast
 * receiver, registered while the view is attached, stops playback when the VOICE_MESSAGE action
 * arrives.
 */
package com.lornetec.live800lib.ui.view.bubbleLayout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataManager;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVoiceMessage;
import com.lornetec.live800lib.mode.voice.MediaPlay;
import com.lornetec.live800lib.ui.adapter.ChatAdapter;
import com.lornetec.live800lib.ui.data.ChatData;
import com.lornetec.live800lib.ui.view.bubble.AcceptVoiceBubbliView;
import com.lornetec.live800lib.ui.view.bubble.BubbleView;
import com.lornetec.live800lib.ui.view.bubble.SendVoiceBubbliView;
import com.lornetec.live800lib.util.MResource;

import java.util.Timer;
import java.util.TimerTask;

public class VoiceMessageLayout extends MessageLayout implements MediaPlay.mp3Listener{
	/**
	 * Each layout registers its own receiver for this action, so one broadcast stops playback in
	 * every attached voice layout.
	 */
	public static final String VOICE_MESSAGE = "com.live800sdk.end.voice.message";
	public final String END = "end";
	private MessageReceiver receiver = null;
	private MediaPlay mediaPlay = null;
	private Timer mTimer =null;
	private TimerTask mTimerTask =null;
	/**
	 * Current animation frame. The timer advances it modulo 3, so starting from 1 the frames run
	 * 2, 0, 1, 2 and so on.
	 */
	private int index=1;
	AudioAnimationHandler audioAnimationHandler=null;
	private ImageView iv=null;
	private LinearLayout ll=null;
	private String url="";
	/**
	 * Stays -1 until setArguments is called. The click handler ignores clicks while it is
	 * negative.
	 */
	private int voicelength=-1;
	private View right_view=null;
	private View lift_view=null;
	private LIVMessage message=null;
	
	private LIVChatVoiceMessage messageContent = null;
	
	public VoiceMessageLayout(Context context) {
		super(context);
		initView();
		mediaPlay = new MediaPlay(LIVChaterData.getInstance().getContext(),this);
		
		StartChattingReceiver(getContext());
	}
	
	/**
	 * Must be called before any playback. Every other method reads message and messageContent,
	 * which are null until this runs.
	 */
	public void setArguments(final String path,int vioceLength,final LIVMessage mseeage,BubbleView bubbleView,final ChatAdapter adapter) {
		this.url=path;
		this.voicelength=vioceLength;
		this.message=mseeage;
		messageContent = (LIVChatVoiceMessage) message.getMessageContent();
			if(message.isMeSend()){
				
				iv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_chat_voice_playing_me_f3"));
			}else{
				iv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_chatto_voice_playing_he_f3"));
				
			}
			// Clamps the length to 1 to 60 seconds. A length below 1 also stores 1 back into
			// voicelength, so the click guard (>= 0) passes.
			float length=0;
			if(vioceLength>60){
				length=60;
			}else if(vioceLength<1){
				length=1;
				this.voicelength=1;
			}else{
				length=vioceLength;
			}
			// Example: with widthPixels 1080 the full bar is 360 px. A 30 s clip gives 360*30/60 =
			// 180 px, and a 90 s clip is clamped to 60 and gives 360 px.
			int width=ChatData.getInstance().getWidthPixels()/3;
			// Own messages size and show lift_view and hide right_view; received messages do the
			// reverse.
			if(message.isMeSend()){
				right_view.setVisibility(View.GONE);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lift_view.getLayoutParams();
				layoutParams.width = (int)(width*length/60);
				lift_view.setLayoutParams(layoutParams);
				lift_view.setVisibility(View.VISIBLE);
				((SendVoiceBubbliView)bubbleView).setBubbleLayoutParams((int)(width*length/60));
			}else{
				lift_view.setVisibility(View.GONE);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) right_view.getLayoutParams();
				layoutParams.width = (int)(width*length/60);
				right_view.setLayoutParams(layoutParams);
				right_view.setVisibility(View.VISIBLE);
				((AcceptVoiceBubbliView)bubbleView).setBubbleLayoutParams((int)(width*length/60));
			}
			// The play flag on the message content decides whether a rebound row resumes the
			// animation or resets to the resting frame.
			if(messageContent.isPlay()) {
				playAudioAnimation(iv,message.isMeSend());
			} else {
				stopTimer();
				LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), mseeage);
				if(message.isMeSend()){
					
					iv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_chat_voice_playing_me_f3"));
				}else{
					iv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_chatto_voice_playing_he_f3"));
					
				}
			}
		// The listener uses the captured path and mseeage rather than the fields, so it acts on
		// the message bound when it was installed.
		bubbleView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				if(!TextUtils.isEmpty(path)&&voicelength>=0&&message!=null&&adapter!=null){
	
					// Toggles playback. Starting also marks an unread message as read and
					// refreshes the adapter so the list redraws.
					if(!mediaPlay.isPlaying()){
	
						mediaPlay.startMp3(path);
						LIVChatVoiceMessage massage = (LIVChatVoiceMessage) mseeage.getMessageContent();
						if(!massage.isRead()){
							massage.setRead(true);
							LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), mseeage);
							adapter.notifyDataSetChanged();
						}
					}else{
						LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), mseeage);
						mediaPlay.stopMp3();
						
					}
				}
			}
		});
	}
	
	@Override
	public void initView() {
		LayoutInflater flater = LayoutInflater.from(super.context);
		View view = flater.inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_voice_message_item"), this, true);
		right_view=view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_right_view"));
		lift_view=view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_lift_view"));
		iv=(ImageView)view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_iv"));
		ll=(LinearLayout)view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_ll"));
		
		
	}
	
	/**
	 * Restarts the frame animation for the given icon. It tears down any running timer first, so
	 * two timers never drive the same view.
	 */
	private void playAudioAnimation(ImageView imageView,boolean isMesend){
		stopTimer();
		LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
		mTimer=new Timer();
		if(audioAnimationHandler!=null){
			Message msg=new Message();
			msg.what=3;
			audioAnimationHandler.sendMessage(msg);
		}
		audioAnimationHandler = new AudioAnimationHandler(imageView,isMesend);
		
		// Runs on the Timer's background thread, so it changes the icon only by posting to the
		// handler, which runs on the thread that created it.
		mTimerTask= new TimerTask(){
			public boolean hasPlayed=false;
			@Override
			public void run() {
				// Ends playback once the play flag is cleared or the chat screen is no longer
				// shown, then cancels its own timer.
				if(messageContent.isPlay() && LIVManager.getInstance().isShowChatActivity()){
					hasPlayed=true;
					index = ((index+1)%3);
					Message msg=new Message();
					msg.what=index;
					
					audioAnimationHandler.sendMessage(msg);
					
				}else{
					messageContent.setPlay(false);
					LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
					mediaPlay.stopMp3();
					stopTimer();
				}
			}

		};
		// Ticks immediately and then every 500 ms, so each of the three frames shows for half a
		// second.
		mTimer.schedule(mTimerTask, 0, 500);
	}
	
	/**
	 * Sends frame 3, which falls to the handler's default (the resting frame), then cancels the
	 * timer and task. Null checks make repeated calls harmless.
	 */
	private void stopTimer(){
		if(audioAnimationHandler!=null){
			Message msg=new Message();
			msg.what=3;
			audioAnimationHandler.sendMessage(msg);
		}
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
		if(mTimerTask!=null){
			mTimerTask.cancel();
			mTimerTask=null; 
		}

	}
	/**
	 * Maps message.what 0, 1 and 2 to the f1, f2 and f3 frames, chosen by sender direction.
	 */
	class AudioAnimationHandler extends Handler{
		ImageView imageView;
		private boolean isMeSend=false;
		public AudioAnimationHandler(ImageView iv,boolean isMesend){
			imageView=iv;
			this.isMeSend=isMesend;
		}
		@Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
              switch (msg.what) {  
              case 0:  
            	  imageView.setBackgroundResource(isMeSend?MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_chat_voice_playing_me_f1"):MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_chatto_voice_playing_he_f1"));
                  break;  
              case 1: 
            	  imageView.setBackgroundResource(isMeSend?MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_chat_voice_playing_me_f2"):MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_chatto_voice_playing_he_f2"));
            	  break;  
              case 2: 
            	  imageView.setBackgroundResource(isMeSend?MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_chat_voice_playing_me_f3"):MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_chatto_voice_playing_he_f3"));
            	 break;
              // Frame 3, sent on stop, falls here and shows the same resting frame as case 2.
              default:
            	  imageView.setBackgroundResource(isMeSend?MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_chat_voice_playing_me_f3"):MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_chatto_voice_playing_he_f3"));
            	  break;
              }  
		}
	}
//播放结束之后，对当前消息内容中的数据进行操作
	@Override
	public void onMp3Stop() {
		// The timer is stopped before the flag is cleared, so the icon returns to the resting
		// frame even if the task never ran again.
		stopTimer();
		messageContent.setPlay(false);
		LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
	}

	@Override
	public void onMp3Start() {
		// The flag must be true before the timer starts: the first tick runs at once and would
		// otherwise stop the clip it just started.
		messageContent.setPlay(true);
		playAudioAnimation(iv,message.isMeSend());
		LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
	}
	
	class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		// mediaPlay is set in the constructor right after registration, so this check covers a
		// broadcast that arrives in between.
		if(mediaPlay!=null){
			mediaPlay.stopMp3();
			stopTimer();
		}
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered again when a layout that was taken off the window is shown again.
		if (receiver == null) {
			StartChattingReceiver(getContext());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Taken off the window, e.g. when the chat screen closes: the registration goes with it.
		getContext().unregisterReceiver(receiver);
		receiver = null;
	}

	/**
	 * Overwrites the receiver field. onAttachedToWindow calls it only when the field is null,
	 * which avoids a second registration after the constructor's.
	 */
	public void StartChattingReceiver(Context context){
		receiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(VOICE_MESSAGE);
		context.registerReceiver(receiver, intentFilter);
	}

}
