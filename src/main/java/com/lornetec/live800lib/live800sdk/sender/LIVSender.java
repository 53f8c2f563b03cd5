/*
 * Turns outgoing chat and robot messages into HTTP posts. sendMessage maps a text or event message
 * to a request object in getPostjson, serializes it with the shared Gson, and adds the common
 * account and time fields in getPublicContent. It then posts the result to the robot or chat URL
 * with the session token, and LIVResponse reports the outcome. sendMediaMessage first uploads a
 * file; LIVMediaResponse then builds and posts the media message once the upload returns a media
 * id, and a video needs two uploads, thumbnail first. Both paths require chatter info and set the
 * message status before calling the listener.
 */
package com.lornetec.live800lib.live800sdk.sender;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lornetec.live800lib.live800sdk.config.LIVConstant;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.listener.LIVSendMediaMessageListener;
import com.lornetec.live800lib.live800sdk.listener.LIVSendMessageListener;
import com.lornetec.live800lib.live800sdk.listener.LIVUpFileListener;
import com.lornetec.live800lib.live800sdk.message.LIVMessageContent;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatBeginMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEndMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEvaluateMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatImageMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatLocationMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatStatusMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatTextMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVideoMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVoiceMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVchatFileMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotBeginMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotEndMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotEvaluateMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotSwitchToOperatorMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotTextMessage;
import com.lornetec.live800lib.live800sdk.msghandler.MessageQueue;
import com.lornetec.live800lib.live800sdk.msghandler.MsgHandler;
import com.lornetec.live800lib.live800sdk.network.LIVHttpDeal;
import com.lornetec.live800lib.live800sdk.request.LIVChatBeginRequest;
import com.lornetec.live800lib.live800sdk.request.LIVChatEndRequest;
import com.lornetec.live800lib.live800sdk.request.LIVChatEvaluateRequest;
import com.lornetec.live800lib.live800sdk.request.LIVChatImageRequest;
import com.lornetec.live800lib.live800sdk.request.LIVChatLocationRequest;
import com.lornetec.live800lib.live800sdk.request.LIVChatTextRequest;
import com.lornetec.live800lib.live800sdk.request.LIVChatVideoRequest;
import com.lornetec.live800lib.live800sdk.request.LIVChatVoiceRequest;
import com.lornetec.live800lib.live800sdk.request.LIVChatrStatusRequest;
import com.lornetec.live800lib.live800sdk.request.LIVRequest;
import com.lornetec.live800lib.live800sdk.request.LIVRobotBeginRequest;
import com.lornetec.live800lib.live800sdk.request.LIVRobotEndRequest;
import com.lornetec.live800lib.live800sdk.request.LIVRobotEvaluateReuqest;
import com.lornetec.live800lib.live800sdk.request.LIVRobotSwitchToOperatorRequest;
import com.lornetec.live800lib.live800sdk.request.LIVRobotTextRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息发送管理类，根据发送消息的类型选择执行的动作
 */
public class LIVSender {
    /**
     * A single Gson instance is created with the singleton and shared by both send paths and the
     * inner response classes.
     */
    private Gson gson = null;

    private LIVSender() {
        gson = new Gson();
    }

    /**
     * The holder class is loaded only on the first call, so the instance and its Gson are created
     * lazily, and JVM class initialization makes that happen once.
     */
    public static LIVSender getInstance() {
        return live800Instance.INSTANCE;
    }

    private static class live800Instance {
        private static final LIVSender INSTANCE = new LIVSender();
    }

    /**
     * 发送消息
     * @param message 消息实体，包括消息基本信息，消息内容
     * @param sendMessageListener 消息发送监听
     */
    public void sendMessage(LIVMessage message, final LIVSendMessageListener sendMessageListener) {
        // Without chatter info nothing is built or sent, and the listener gets a method error
        // straight away.
        if (LIVChaterData.getInstance().getInfo() == null) {
            LIVError error = new LIVError(LIVConstant.SELECT_ERRO_METHOD, LIVConstant.SELECT_ERRO_METHOD_INFO);
            sendMessageListener.onSendMessageError(message, error);
            return;
        }

        String url = null;
        // With no connect response yet the token is empty, so the URL ends in "?token=" with no
        // value.
        String token = LIVChaterData.getInstance().getLIVConnectResponse() == null ? "" : LIVChaterData.getInstance().getLIVConnectResponse().getContent().getToken();
        // Only whether a token exists is logged, shown as "***", never the token itself.
        Log.d("TAG", "Begin消息中的token" + (TextUtils.isEmpty(token) ? "" : "***"));
        LIVMessageContent messageContent = message.getMessageContent();
        // Robot content goes to the robot endpoint and everything else to the chat endpoint; e.g.
        // a robot text message with token "abc" posts to the robot URL followed by "?token=abc".
        if (messageContent instanceof LIVRobotMessage) {
            url = LIVConstant.getLivSendmsgToRobotUrl() + "?token=" + token;
        } else {

            url = LIVConstant.getLivSendmsgToChatUrl() + "?token=" + token;

        }
        // getPostjson returns null for content it does not map, such as image or voice messages,
        // which belong to sendMediaMessage; that empty result is reported here as a method error.
        String postjson = getPostjson(messageContent, sendMessageListener);
        if (TextUtils.isEmpty(postjson)) {
            LIVError error = new LIVError(LIVConstant.SELECT_ERRO_METHOD, LIVConstant.SELECT_ERRO_METHOD_INFO);
            sendMessageListener.onSendMessageError(message, error);
            return;
        }
        // One object is both the success and the error listener, so every outcome of this post
        // reaches the same message and listener pair.
        LIVResponse liveResponse = new LIVResponse(message, sendMessageListener);
        try {

            JSONObject postjsonObject = new JSONObject(postjson);
            JSONObject sendMessage = getPublicContent(postjsonObject);
            LIVHttpDeal.getInstance().httpPost(url, sendMessage, liveResponse, liveResponse);
        } catch (JSONException e) {

        }

    }

    /**
     * 发送媒体消息
     *
     * @param message 消息实体，包括消息内容和基本信息
     * @param sendMediaMessageListener 媒体消息的监听
     */
    public void sendMediaMessage(LIVMessage message, LIVSendMediaMessageListener sendMediaMessageListener) {
        // Same chatter info check as sendMessage, reported through the media listener.
        if (LIVChaterData.getInstance().getInfo() == null) {
            LIVError error = new LIVError(LIVConstant.SELECT_ERRO_METHOD, LIVConstant.SELECT_ERRO_METHOD_INFO);
            sendMediaMessageListener.onSendMessageError(message, error);
            return;
        }
        String filePath = null;
        String mediaType = null;
        LIVMessageContent messageContent = message.getMessageContent();

        // Chooses the file to upload and the media type it is tagged with; content other than
        // image, voice, file or video is rejected before any upload starts.
        if (messageContent instanceof LIVChatImageMessage) {
            LIVChatImageMessage chatImageMessage = (LIVChatImageMessage) messageContent;
            filePath = chatImageMessage.getFilePath();
            mediaType = "image";

        } else if (messageContent instanceof LIVChatVoiceMessage) {
            LIVChatVoiceMessage chatVoiceMessage = (LIVChatVoiceMessage) messageContent;
            filePath = chatVoiceMessage.getFilePath();
            mediaType = "voice";

        } else if (messageContent instanceof LIVchatFileMessage) {
            LIVchatFileMessage livchatFileMessage = (LIVchatFileMessage) messageContent;
            filePath = livchatFileMessage.getFilePath();
            mediaType = "file";

        } else if (messageContent instanceof LIVChatVideoMessage) {
            // For video, only the thumbnail is uploaded here; the video file itself is uploaded
            // from the upload callback once the thumbnail id comes back.
            LIVChatVideoMessage chatVideoMessage = (LIVChatVideoMessage) messageContent;
            filePath = chatVideoMessage.getThumbnailPath();
            mediaType = "thumb";//先上传缩略图，成功后再上传视频本身
            // The upload callback tells the two uploads apart by the ids already set, so a resend
            // starts with none.
            chatVideoMessage.setThumbMediaId("");
            chatVideoMessage.setMediaId("");

        } else {
            LIVError error = new LIVError(LIVConstant.SELECT_ERRO_METHOD, LIVConstant.SELECT_ERRO_METHOD_INFO);
            sendMediaMessageListener.onSendMessageError(message, error);
            return;
        }

        // The response object receives upload progress, the upload result and later the result of
        // the message post, all tied to this one message.
        LIVHttpDeal.uploadFile(messageContent, filePath, mediaType, new LIVMediaResponse(sendMediaMessageListener, message));

    }

    /**
     * 发送消息时返回给用户的消息体
     */
    class LIVMediaResponse implements Response.ErrorListener, Response.Listener<JSONObject>, LIVUpFileListener {
        /**
         * Follows one media message through upload and post: it is the upload listener first, and
         * after a successful upload it also becomes the Volley listener for the post, so all
         * callbacks update the same message.
         */
        private LIVSendMediaMessageListener listener = null;
        private LIVMessage message = null;
        private LIVMessageContent content = null;

        public LIVMediaResponse(LIVSendMediaMessageListener listener, LIVMessage message) {
            this.listener = listener;
            this.message = message;
            content = message.getMessageContent();
        }

        /**
         * 媒体文件上传成功之后的回调，发送对应的媒体消息
         *
         * @param mediaId
         */
        @Override
        public void onSendMessageSuccess(String mediaId) {
            LIVRequest liveRequest = null;

            // The token is read directly from the current connect response, so a connect response
            // has to be present by the time the upload completes.
            String token = LIVChaterData.getInstance().getLIVConnectResponse().getContent().getToken();
            String url = null;
            if (content instanceof LIVRobotMessage) {
                url = LIVConstant.getLivSendmsgToRobotUrl() + "?token=" + token;
            } else {
                url = LIVConstant.getLivSendmsgToChatUrl() + "?token=" + token;
            }
            // The returned id is stored on the image content before the request is built, so the
            // message keeps the server reference.
            if (content instanceof LIVChatImageMessage) {
                ((LIVChatImageMessage) content).setMediaId(mediaId);
                liveRequest = new LIVChatImageRequest(mediaId);
            } else if (content instanceof LIVChatVoiceMessage) {
                int  duration = ((LIVChatVoiceMessage) content).getDuration();
                // The voice request carries the media id and the recorded duration, and its format
                // is set to "amr".
                liveRequest = new LIVChatVoiceRequest(mediaId, duration);
                ((LIVChatVoiceRequest) liveRequest).setFormat("amr");
            }else if(content instanceof LIVChatVideoMessage){
                // Video passes through here twice, and the stored ids tell which upload just
                // finished. An empty thumbnail id means the thumbnail came back: its id is stored
                // and the video upload starts. Otherwise an empty video id means the video came
                // back, and the request is built from both ids and the duration. E.g. a first call
                // with "t1" stores t1 and uploads the video; a second call with "v1" stores v1 and
                // posts t1 and v1.
                String thumbMediaId = ((LIVChatVideoMessage) content).getThumbMediaId();
                if(TextUtils.isEmpty(thumbMediaId)){
                    ((LIVChatVideoMessage) content).setThumbMediaId(mediaId);
                    // The new response object wraps the same message, so the thumbnail id just
                    // stored is seen when the video upload reports back; returning here posts
                    // nothing after the thumbnail upload alone.
                    LIVHttpDeal.uploadFile(content,((LIVChatVideoMessage) content).getFilePath(), "video" , new LIVMediaResponse(listener, message));
                    return;
                }else{
                    String videoMediaId = ((LIVChatVideoMessage) content).getMediaId();
                    if(TextUtils.isEmpty(videoMediaId)){
                        ((LIVChatVideoMessage) content).setMediaId(mediaId);
                        liveRequest = new LIVChatVideoRequest();
                        ((LIVChatVideoRequest) liveRequest).setMediaId(((LIVChatVideoMessage) content).getMediaId());
                        ((LIVChatVideoRequest) liveRequest).setThumbMediaId(((LIVChatVideoMessage) content).getThumbMediaId());
                        ((LIVChatVideoRequest) liveRequest).setDuration(((LIVChatVideoMessage) content).getDuration());
                    }
                }
            }

            // Gson writes the request's fields by name and leaves out null fields by default.
            String json = gson.toJson(liveRequest);
            try {
                JSONObject postjsonObject = new JSONObject(json);
                JSONObject sendMessage = getPublicContent(postjsonObject);
                // From here this object also listens to the post, so onResponse and
                // onErrorResponse settle the message's final status.
                LIVHttpDeal.getInstance().httpPost(url, sendMessage, this, this);

            } catch (JSONException e) {
                // No request is built for this content, so nothing is posted.
                onSendMessageError(new LIVError(LIVConstant.SELECT_ERRO_METHOD, LIVConstant.SELECT_ERRO_METHOD_INFO));
            }
        }

        @Override
        public void onSendMessageError(LIVError error) {
            // An upload failure marks the message as failed before the listener hears of it.
            message.setSendOrReceivedStatus(LIVMessage.STATUS_ERROR);
            listener.onSendMessageError(message, error);
        }

        @Override
        public void onSendMessageProgress(int progress) {
            message.setProgress(progress);
            listener.onSendMessageProgress(message, progress);

        }


        @Override
        public void onResponse(JSONObject response) {
            // A missing code or msg field reads as an empty string instead of throwing.
            String code = response.optString("code", "");
            String msg = response.optString("msg", "");
            if (code.equals(LIVConstant.ON_REQUEST_SUCCESS)) {
                // Progress is pushed to 100 first, so the listener sees completed progress before
                // the success call.
                message.setProgress(100);
                listener.onSendMessageProgress(message, 100);
                message.setSendOrReceivedStatus(LIVMessage.STATUS_SUCCESS);
                listener.onSendMessageSuccess(message);
            } else {
                LIVError error = new LIVError(code, msg);
                message.setSendOrReceivedStatus(LIVMessage.STATUS_ERROR);
                listener.onSendMessageError(message, error);
                Log.d("TAG", "连接失败：错误码__" + code + "错误描述__" + msg);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            //            可能一些网络连接失败的错误
            LIVError error = new LIVError(LIVConstant.NO_NETWORK, LIVConstant.NO_NETWORK_INFO);
            // Every Volley failure, whatever its cause, is reported as the no-network error.
            message.setSendOrReceivedStatus(LIVMessage.STATUS_ERROR);
            listener.onSendMessageError(message, error);
        }
    }


    /**
     * Handles the server reply to a text or event post from sendMessage; it has no progress step,
     * and on success it may first hand the reply to a message handler.
     */
    class LIVResponse implements Response.ErrorListener, Response.Listener<JSONObject> {


        private LIVMessageContent messageContent = null;
        private LIVSendMessageListener listener = null;
        private LIVMessage message = null;

        public LIVResponse(LIVMessage message, LIVSendMessageListener listener) {
            this.message = message;
            this.messageContent = message.getMessageContent();
            this.listener = listener;
        }

        @Override
        public void onResponse(JSONObject response) {
            String code = response.optString("code", "");
            String msg = response.optString("msg", "");

            if (code.equals(LIVConstant.ON_REQUEST_SUCCESS)) {
                // MessageQueue picks a handler from the content that was sent; with no handler,
                // only the status and the listener are updated.
                MsgHandler handler = MessageQueue.getMsgRobotHandler(messageContent);
                //        这里只是给管家发消息才会调用到这一行

                if (handler != null) {
                    // The handler runs on the reply before the listener is told of success.
                    handler.createMessage(response);
                }
                message.setSendOrReceivedStatus(LIVMessage.STATUS_SUCCESS);
                listener.onSendMessageSuccess(message);

            } else {
                LIVError error = new LIVError(code, msg);
                message.setSendOrReceivedStatus(LIVMessage.STATUS_ERROR);
                listener.onSendMessageError(message, error);
                Log.d("TAG", "连接失败：错误码__" + code + "错误描述__" + msg);

            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
//            可能一些网络连接失败的错误
            LIVError error = new LIVError(LIVConstant.NO_NETWORK, LIVConstant.NO_NETWORK_INFO);
            message.setSendOrReceivedStatus(LIVMessage.STATUS_ERROR);
            listener.onSendMessageError(message, error);
        }
    }

    /**
     * 为请求的消息体补充公共字段
     *
     * @param postjsonObject 请求的消息体's json 格式
     */
    private JSONObject getPublicContent(JSONObject postjsonObject) {
        // Adds the same six fields to every outgoing body: channel "sdkchat", the app key as
        // service account, the stored user account, OS name "android", the device token and the
        // send time. The passed object is changed in place and also returned.
        String channel = "sdkchat";
        String serviceAccount = LIVConstant.APPKEY;
        String userAccount = LIVDataForDB.getInstance().getUserInfoBean().getUserAccount();
        String mobileOsName = "android";
        // org.json's put removes a key when the value is null, so a missing device token leaves
        // the field out instead of writing null.
        String deviceToken = LIVChaterData.getInstance().getDeviceToken();
        // Send time is the current epoch time in milliseconds, as a decimal string.
        String msgTime = Long.toString(System.currentTimeMillis());
        try {
            // put replaces any field of the same name already in the serialized request, so these
            // common values win.
            postjsonObject.put("channelType", channel);
            postjsonObject.put("serviceAccount", serviceAccount);
            postjsonObject.put("userAccount", userAccount);
            postjsonObject.put("mobileOsName", mobileOsName);
            postjsonObject.put("deviceToken", deviceToken);
            postjsonObject.put("msgTime", msgTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postjsonObject;
    }

    /*根据传进来的消息内容的不同生成对应的json消息*/
    private String getPostjson(LIVMessageContent content, LIVSendMessageListener listener) {
        // Maps one content type to its request object. The checks run in order, the first match
        // decides, and the result is the Gson JSON of that request.
        LIVRequest liveRequest = null;
//                机器人消息
        if (content instanceof LIVRobotBeginMessage) {
            liveRequest = new LIVRobotBeginRequest();
        } else if (content instanceof LIVRobotTextMessage) {//文本
            String text = ((LIVRobotTextMessage) content).getContent();
            liveRequest = new LIVRobotTextRequest(text);
        } else if (content instanceof LIVRobotEndMessage) {//机器人结束请求
            liveRequest = new LIVRobotEndRequest();
        } else if (content instanceof LIVRobotEvaluateMessage) {//机器人评价请求
            String question = ((LIVRobotEvaluateMessage) content).getQuestion();
            String id = ((LIVRobotEvaluateMessage) content).getId();
            String value = ((LIVRobotEvaluateMessage) content).getValue();
            String remark = ((LIVRobotEvaluateMessage) content).getContent();
            // The constructor takes only question, id and value, so the remark is set on the
            // nested Evaluate afterwards.
            liveRequest = new LIVRobotEvaluateReuqest(question, id, value);
            ((LIVRobotEvaluateReuqest) liveRequest).getEvaluate().setContent(remark);
        } else if (content instanceof LIVRobotSwitchToOperatorMessage) {//转人工请求
            liveRequest = new LIVRobotSwitchToOperatorRequest();
        } else if (content instanceof LIVChatBeginMessage) {//对话开始请求
            // A chat begin is split into routing info (operator and skill), request info
            // (province, city, area) and prplType at the top level.
            String operatorId = ((LIVChatBeginMessage) content).getOperatorId();
            String skillId = ((LIVChatBeginMessage) content).getSkillId();
            String prplType = ((LIVChatBeginMessage) content).getPrplType();
            String province = ((LIVChatBeginMessage) content).getProvince();
            String area = ((LIVChatBeginMessage) content).getArea();
            String city = ((LIVChatBeginMessage) content).getCity();
            liveRequest = new LIVChatBeginRequest();

            ((LIVChatBeginRequest) liveRequest).getRoutingInfo().setOperatorId(operatorId);
            ((LIVChatBeginRequest) liveRequest).getRoutingInfo().setSkillId(skillId);
            ((LIVChatBeginRequest) liveRequest).setPrplType(prplType);

            ((LIVChatBeginRequest) liveRequest).getRequestInfo().setArea(area);
            ((LIVChatBeginRequest) liveRequest).getRequestInfo().setCity(city);
            ((LIVChatBeginRequest) liveRequest).getRequestInfo().setProvince(province);

        } else if (content instanceof LIVChatEndMessage) {//对话结束请求
            liveRequest = new LIVChatEndRequest();
        } else if (content instanceof LIVChatLocationMessage) {//位置
            LIVChatLocationMessage livChatLocationMessage = (LIVChatLocationMessage) content;
            // A URL with no label is sent as the URL alone. Every other case sends coordinates,
            // scale and label, plus the URL, which may be null. E.g. URL "u" with label null gives
            // the URL form, while label "Home" with x 113.5 gives the coordinate form with
            // "113.5".
            if (livChatLocationMessage.getLocationUrl() != null && livChatLocationMessage.getLabel() == null) {
                liveRequest = new LIVChatLocationRequest(livChatLocationMessage.getLocationUrl());
            } else {
                liveRequest = new LIVChatLocationRequest(Double.toString(livChatLocationMessage.getLocationX()), Double.toString(livChatLocationMessage.getLocationY()),
                        Integer.toString(livChatLocationMessage.getScale()), livChatLocationMessage.getLabel());
                ((LIVChatLocationRequest) liveRequest).setLocationUrl(livChatLocationMessage.getLocationUrl());

            }

        } else if (content instanceof LIVChatStatusMessage) {
            liveRequest = new LIVChatrStatusRequest();
        } else if (content instanceof LIVChatEvaluateMessage) {
            LIVChatEvaluateMessage livChatEvaluateMessage = (LIVChatEvaluateMessage) content;
            liveRequest = new LIVChatEvaluateRequest(livChatEvaluateMessage.getMsgId(), livChatEvaluateMessage.getValue(), livChatEvaluateMessage.getContent());
            ((LIVChatEvaluateRequest) liveRequest).setSecondValue(livChatEvaluateMessage.getSecondValue());
        } else if (content instanceof LIVChatTextMessage) {
            LIVChatTextMessage textMessage = (LIVChatTextMessage) content;
            liveRequest = new LIVChatTextRequest(textMessage.getContent());
        } else {
            return null;
        }

        // Because Gson leaves out null fields, unset optional values are absent from the JSON
        // rather than written as null.
        return gson.toJson(liveRequest);

    }


}
