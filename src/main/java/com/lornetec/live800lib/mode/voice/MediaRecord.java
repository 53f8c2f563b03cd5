/*
 * Records microphone audio to an AMR narrowband file at 8000 Hz in the SDK cache directory.
 * startRecording creates the file and a fresh MediaRecorder; stopRecord releases the recorder and
 * reports whether the last start completed; getFilePath then names the file that was written.
 */
package com.lornetec.live800lib.mode.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;

import com.lornetec.live800lib.live800sdk.config.LIVConstant;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.util.FileUtils;

import java.io.File;

/**
 * 录音
 */
public class MediaRecord {

	/**
	 * 录音对象
	 */
	private MediaRecorder recorder = null;

	/**
	 * 采样率
	 */
	private static final int SAMPLE_RATE_IN_HZ = 8000;

	private Uri mUri = null;

	/**
	 * Absolute path of the file being recorded, or of the last one; it is replaced on each
	 * startRecording.
	 */
	private String filePath = "";

	/**
	 * True only after a startRecording call has reached recorder.start() without throwing;
	 * stopRecord leaves it as it is.
	 */
	private boolean isSuccess = false;

	/**
	 * 开始录音
	 * @throws Exception
	 */
	public void startRecording(Context mContext) throws Exception {
		// Cleared first, so an exception anywhere below leaves it false.
		isSuccess = false;
		if (!FileUtils.isFileExist(LIVConstant.getCachePath(mContext))) {
			FileUtils.creatSDDir(LIVConstant.getCachePath(mContext));
		}
		// The name is built from the cache path, "liv_", the chat data's time value and ".amr";
		// the next line swaps it for the created file's absolute path.
		filePath = LIVConstant.getCachePath(mContext)+"liv_"+ LIVChaterData.getInstance().getTime()+".amr";
		File file = FileUtils.creatSDFile(filePath);
		filePath = file.getAbsolutePath();
		if (recorder == null)
			recorder = new MediaRecorder();
		else {
			// A recorder left from an earlier call is stopped and released, and a new one is built
			// in its place.
			recorder.stop();
			recorder.reset(); // You can reuse the object by going back to
								// setAudioSource() step
			recorder.release();
			recorder = null;
			recorder = new MediaRecorder();
		}
		// 设置录音的声音来源
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置录制的声音输出格式（必须在设置声音编码格式之前设置）
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		// 设置声音编码的格式
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 设置声音采样率
		recorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
		// 设置录音文件的输出路径
		recorder.setOutputFile(filePath);
		// The source, format, encoder, rate and output must all be set before prepare(), and the
		// output format before the encoder.
		recorder.prepare();
		recorder.start(); // Recording is now started
		isSuccess = true;
	}

	/**
	 * 停止录音
	 */
	public boolean stopRecord() {
		// Does nothing when no recording was started or it was already stopped.
		if (recorder != null) {
			recorder.setOnErrorListener(null);
			recorder.setPreviewDisplay(null);
			// Any exception from stop() is ignored, so the recorder is still released and cleared.
			try {
				recorder.stop();
			} catch (IllegalStateException e) {
			} catch (RuntimeException e) {
			} catch (Exception e) {
			}
			recorder.release();
			recorder = null;
		}
		return isSuccess;
	}

	/**
	 * MediaRecorder reports the peak amplitude sampled since the previous call, so polling gives
	 * one level per interval. The result is 0 when no recorder is active.
	 */
	public double getAmplitude() {
		if (recorder != null){
			return  (recorder.getMaxAmplitude());
		}
		else
			return 0;

	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
}
