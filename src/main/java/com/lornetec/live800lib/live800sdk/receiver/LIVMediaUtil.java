/*
 * Downloads the media file behind a received chat message, records where it was saved and reports
 * back. getMediaFile takes a server type, a file extension and a media id from the class of the
 * message content, builds the download URL from the shared connection data, and writes the file
 * into the cache directory under a unique name. The download callbacks then store the local path
 * on the content, mark the message, persist it through LIVDataManager and forward the outcome to
 * the caller's LIVMediaFileListener. For video, the success path also cuts a thumbnail with
 * getVideoThumbnail and writes it as a PNG through saveFile.
 */
package com.lornetec.live800lib.live800sdk.receiver;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lornetec.live800lib.live800sdk.config.LIVConstant;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataManager;
import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.listener.LIVDownloaderListener;
import com.lornetec.live800lib.live800sdk.listener.LIVMediaFileListener;
import com.lornetec.live800lib.live800sdk.listener.LIVMediaMessage;
import com.lornetec.live800lib.live800sdk.message.LIVMessageContent;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatImageMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatLocationMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVideoMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVoiceMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVchatFileMessage;
import com.lornetec.live800lib.live800sdk.network.LIVHttpDeal;
import com.lornetec.live800lib.live800sdk.util.FileTypeUitl;
import com.lornetec.live800lib.live800sdk.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * @description: 用于获取媒体文件的工具类
 */

public class LIVMediaUtil {
    /**
     * Handles one message; contents that are neither media nor location stop at the log at the end
     * and never reach the listener.
     */
    public static void getMediaFile(final LIVMessage message, final LIVMediaFileListener listener, final Context context) {
        final LIVMessageContent content = message.getMessageContent();
        if (content instanceof LIVMediaMessage || content instanceof LIVChatLocationMessage) {

            String extension = "";
            String type = "";
            String uploadFileName = "";
            String id = "";
            // Each branch sets the type query value, the extension and the id; for example, a
            // voice message yields type "voice", extension ".mp3" and its own media id.
            if (content instanceof LIVChatImageMessage) {
                type = "image";
                extension = ".jpg";
                id = ((LIVChatImageMessage) content).getMediaId();
            } else if (content instanceof LIVChatVoiceMessage) {
                type = "voice";
                extension = ".mp3";
                id = ((LIVChatVoiceMessage) content).getMediaId();
            } else if (content instanceof LIVChatLocationMessage) {
                // A location has no type or media id because its URL comes from the content itself
                // below; only the saved file gets the .png extension.
                extension = ".png";
            } else if (content instanceof LIVchatFileMessage) {
                // Files keep the extension taken from their own name, and that name also goes into
                // the fna query parameter; for the other types fna stays empty.
                extension = FileTypeUitl.getExtension(((LIVchatFileMessage) content).getName());
                id = ((LIVchatFileMessage) content).getMediaId();
                uploadFileName = ((LIVchatFileMessage) content).getName();
                type = "file";
            } else if (content instanceof LIVChatVideoMessage) {
                extension = ".mp4";
                id = ((LIVChatVideoMessage) content).getMediaId();
                type = "video";
            } else {
                if (!TextUtils.isEmpty(extension)) {
                    Log.d("TAG", "未实现的消息");
                    return;
                }
                Log.d("TAG", "getMediaFile: extension == null");
            }

            // The token is read from the current connect response held by LIVChaterData, so a
            // connection must already exist when this runs.
            String token = LIVChaterData.getInstance().getLIVConnectResponse().getContent().getToken();
            String url = "";
            if (content instanceof LIVChatLocationMessage) {
                url = ((LIVChatLocationMessage) content).getLocationUrl();
            } else {
                try {
                    // Example: with file server S, a file message becomes
                    // S/media/get?token=T&type=file&mediaId=M&fna=<URL-encoded name>. If encoding
                    // throws, url stays empty.
                    url = LIVChaterData.getInstance().getLIVConnectResponse().getContent().getFileServerUrl() + "/media/get?token=" + token + "&type=" + type + "&mediaId=" + id + "&fna=" + URLEncoder.encode(uploadFileName, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }


            // Name built from the current time and a random id, e.g. "Liv_<millis>_<uuid>.mp4", so
            // downloads started in the same millisecond get different names.
            final String saveName = "Liv_" + Long.toString(System.currentTimeMillis()) + "_" + UUID.randomUUID() + extension;

            // The file is written to the cache directory from LIVConstant under saveName, and the
            // callbacks below update the same message object that was passed in.
            LIVHttpDeal.downFile(url, LIVConstant.getCachePath(context), saveName, new LIVDownloaderListener() {
                @Override
                public void onDownSuccess(final String filePath) {

                    // Each branch stores the downloaded path on the content, sets the success
                    // status and saves the message with the SDK's context. Only then does it
                    // notify the listener, so listeners see the persisted state.
                    if (content instanceof LIVChatImageMessage) {
                        ((LIVChatImageMessage) content).setFilePath(filePath);
                        message.setSendOrReceivedStatus(LIVMessage.STATUS_SUCCESS);//下载成功
                        LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
                        listener.onDwonFileSuccess(message);
                    } else if (content instanceof LIVChatVoiceMessage) {
                        ((LIVChatVoiceMessage) content).setFilePath(filePath);
                        message.setSendOrReceivedStatus(LIVMessage.STATUS_SUCCESS);//下载成功
                        LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
                        listener.onDwonFileSuccess(message);
                    } else if (content instanceof LIVChatLocationMessage) {
                        message.setSendOrReceivedStatus(LIVMessage.STATUS_SUCCESS);//下载成功
                        ((LIVChatLocationMessage) content).setFilePath(filePath);
                        LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
                        listener.onDwonFileSuccess(message);
                    } else if (content instanceof LIVchatFileMessage) {
                        message.setSendOrReceivedStatus(LIVMessage.STATUS_SUCCESS);//下载成功
                        ((LIVchatFileMessage) content).setFilePath(filePath);
                        LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
                        listener.onDwonFileSuccess(message);
                    } else if (content instanceof LIVChatVideoMessage) {
                        message.setSendOrReceivedStatus(LIVMessage.STATUS_SUCCESS);//下载成功
                        //截取视频帧为缩略图
                        String path = saveFile(getVideoThumbnail(filePath));
                        // If either path is empty, the caller gets an error and the message is not
                        // written to the database, although its status was already set in memory.
                        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(filePath)) {
                            LIVError error = new LIVError(LIVConstant.SELECT_ERRO_METHOD, LIVConstant.SELECT_ERRO_METHOD_INFO);
                            listener.onDwonFileError(message, error);
                        } else {
                            ((LIVChatVideoMessage) content).setFilePath(filePath);
                            ((LIVChatVideoMessage) content).setThumbnailPath(path);
                            LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
                            listener.onDwonFileSuccess(message);
                        }

                    } else {
                        // Reached for media contents not matched above; the message is neither
                        // updated nor saved.
                        LIVError error = new LIVError(LIVConstant.SELECT_ERRO_METHOD, LIVConstant.SELECT_ERRO_METHOD_INFO);
                        listener.onDwonFileError(message, error);
                    }

                }

                @Override
                public void onDownProgress(int precent) {
                    // Progress is stored on the message before it is forwarded, so the listener
                    // reads the same value from either argument.
                    message.setProgress(precent);
                    listener.onDwonFileProgress(message, precent);
                }

                @Override
                public void onDownError() {

                    // A failed download is saved with an error status and reported with the IO
                    // error code.
                    message.setSendOrReceivedStatus(LIVMessage.STATUS_ERROR);//下载失败
                    LIVError error = new LIVError(LIVConstant.IO_ERROR, LIVConstant.IO_ERROR_INFO);
                    LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
                    listener.onDwonFileError(message, error);
                }
            });

        } else {

            Log.d("TAG", "不是可下载的资源类型消息,也不是定位消息");
        }

    }

    /**
     * Writes a bitmap as a PNG into the SDK cache directory and returns its full path. It returns
     * null when the bitmap is null or the write fails. The directory is created first if it is
     * missing, even when the bitmap turns out to be null.
     */
    public static String saveFile(Bitmap bm) {
        String dirPath = LIVConstant.getCachePath(LIVChaterData.getInstance().getContext());
        if (!FileUtils.isFileExist(dirPath)) {
            FileUtils.creatSDDir(dirPath);
        }

        String fileName = "liv_" + System.currentTimeMillis() + ".png";
        // The full path is the storage root from FileUtils, then the cache path, then a name such
        // as liv_<millis>.png.
        String path = FileUtils.getSDPATH() + dirPath + fileName;

        if (bm == null) {
            return null;
        }

        File myCaptureFile = new File(path);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
            // Setting bos to null after a normal close keeps the finally block from closing it a
            // second time.
            bos = null;

            return path;

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 获取视频的缩略图
     *
     * @param videoPath 视频路径
     */
    public static Bitmap getVideoThumbnail(String videoPath) {
        // Returns null when no frame can be extracted, which saveFile then turns into a null path.
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);

    }
}
