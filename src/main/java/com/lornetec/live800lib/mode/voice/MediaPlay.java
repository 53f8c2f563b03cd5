package com.lornetec.live800lib.mode.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one audio URL at a time and holds transient audio focus while it plays. Focus changes
 * start or stop playback, and the listener is told of each change.
 */
public class MediaPlay implements AudioManager.OnAudioFocusChangeListener{
    private MediaPlayer mp3 = null;
    private AudioManager audioManager = null;
    private mp3Listener listener = null;

    public MediaPlay(Context context ,mp3Listener listener){
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /**
     * One player is reused. The first call creates it and registers the completion callback once.
     * Later calls stop and reset it back to idle so it accepts a new data source.
     */
    public void startMp3(String url){
        if (mp3 == null){
            mp3 = new MediaPlayer();
            mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //播放完成
                    audioManager.abandonAudioFocus(MediaPlay.this);
                    listener.onMp3Stop();
                }
            });
        }else{
            mp3.stop();
            mp3.reset();
            // Focus held for the previous clip is released before it is requested again below.
            audioManager.abandonAudioFocus(this);
        }
        try {
            mp3.setDataSource(url);
            mp3.prepare();
            mp3.start();
            // Focus is requested only after playback has started. If any step above throws, the
            // error is printed, no focus is requested and the listener is not told.
            audioManager.requestAudioFocus(this,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            //开始播放
            listener.onMp3Start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    public void stopMp3(){
        // Stops audio that is playing, and releases the player even when the clip has finished or
        // focus loss stopped it. Only this path releases the player, so the next startMp3 builds
        // a new one. The listener is told only when audio was playing.
        if (mp3 != null){
            boolean playing = mp3.isPlaying();
            if (playing){
                mp3.stop();
            }
            mp3.release();
            mp3 = null;
            audioManager.abandonAudioFocus(this);
            if (playing){
                listener.onMp3Stop();
            }
        }
    }

    public boolean isPlaying(){

        if (mp3 == null){
            return false;
        }

        return mp3.isPlaying();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Gains restart playback, a transient loss pauses it and every other loss stops it. The
        // listener is notified only when the playing state actually changes.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT){//焦点:暂时获得
            if (!mp3.isPlaying()){
                mp3.start();
                listener.onMp3Start();
            }
        }else if (focusChange == AudioManager.AUDIOFOCUS_LOSS){//焦点:长时间丢失
            if (mp3.isPlaying()){
                mp3.stop();
                listener.onMp3Stop();
            }
        }else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){//焦点:暂时丢失
            if (mp3.isPlaying()){
                mp3.pause();
                listener.onMp3Stop();
            }
        }else if(focusChange == AudioManager.AUDIOFOCUS_GAIN){//焦点:获得
            if (!mp3.isPlaying()){
                mp3.start();
                listener.onMp3Start();
            }
        }else if(focusChange == AudioManager.AUDIOFOCUS_NONE){//焦点:没有焦点
            if (mp3.isPlaying()){
                mp3.stop();
                listener.onMp3Stop();
            }
        }
    }

    public interface mp3Listener{
        void onMp3Start();
        void onMp3Stop();
    }

}
