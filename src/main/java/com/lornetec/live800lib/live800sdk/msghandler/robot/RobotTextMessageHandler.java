/*
 * Parses a robot reply's JSON body and, depending on msg.type, builds robot text, voice or system
 * content. It wraps that content in a LIVMessage stamped with LIVChaterData's current time and
 * passes it to LIVReceiver. Unknown types are only logged, and any missing field aborts the whole
 * message.
 */
package com.lornetec.live800lib.live800sdk.msghandler.robot;

import android.util.Log;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotSystemMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotTextMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotVoiceMessage;
import com.lornetec.live800lib.live800sdk.receiver.LIVReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotTextMessageHandler extends RobotMsgHandler {
    @Override
    public void createMessage(JSONObject robotMsg) {
        LIVMessage mensage = null;
        try {
            // getString and getJSONObject throw JSONException when a key is missing, so question,
            // id, chatDetailId and needEva are required for every type, even system, which uses
            // only needEva of these.
            JSONObject msgBodyJsObject = robotMsg.getJSONObject("body");
            String question = msgBodyJsObject.getString("question");
            String id = msgBodyJsObject.getString("id");
            String chatDetailId = msgBodyJsObject.getString("chatDetailId");
            // needEva arrives as a string and is parsed with Integer.parseInt in each branch. A
            // non-numeric value throws NumberFormatException, which the JSONException catch below
            // does not handle.
            String needEva = msgBodyJsObject.getString("needEva");

            JSONObject msgJsObject = msgBodyJsObject.getJSONObject("msg");
            String type = msgJsObject.getString("type");
            if(type.equals("text")){
                JSONObject textJsObject = msgJsObject.getJSONObject("text");
                String content = textJsObject.getString("content");
                LIVRobotTextMessage robotMsgText = new LIVRobotTextMessage(content);
                robotMsgText.setQuestion(question);
                robotMsgText.setId(id);
                robotMsgText.setChatDetailId(chatDetailId);
                robotMsgText.setNeedEva(Integer.parseInt(needEva));

                // The timestamp comes from LIVChaterData rather than from the received JSON.
                mensage = new LIVMessage( LIVChaterData.getInstance().getTime() ,false,robotMsgText,"LIVRobotTextMessage");

            }else if(type.equals("voice")){
                LIVRobotVoiceMessage robotVoiceMessage = new LIVRobotVoiceMessage();
                robotVoiceMessage.setQuestion(question);
                robotVoiceMessage.setId(id);
                robotVoiceMessage.setChatDetailId(chatDetailId);
                robotVoiceMessage.setNeedEva(Integer.parseInt(needEva));

                robotVoiceMessage.setLink(msgJsObject.getJSONObject("voice").getString("link"));
                robotVoiceMessage.setTime(msgJsObject.getJSONObject("voice").getString("time"));
                robotVoiceMessage.setTitle(msgJsObject.getJSONObject("voice").getString("title"));


                mensage = new LIVMessage( LIVChaterData.getInstance().getTime() ,false,robotVoiceMessage,"LIVRobotVoiceMessage");

            }else if(type.equals("system")){
                // code must be an integer string for the same reason as needEva.
                String code = msgJsObject.getJSONObject("system").getString("code");
                String tip = msgJsObject.getJSONObject("system").getString("tip");
                LIVRobotSystemMessage robotSystemMessage = new LIVRobotSystemMessage(Integer.parseInt(needEva),Integer.parseInt(code),tip);
                mensage = new LIVMessage( LIVChaterData.getInstance().getTime() ,false,robotSystemMessage,"LIVRobotSystemMessage");
            }

            // mensage stays null only when type matched none of the three branches.
            if(mensage!=null){
                LIVReceiver.getInstance().setMessage(mensage);
            }else{
                Log.d("TAG", "该消息类型的尚未实现");
            }

        } catch (JSONException e) {
            // On a parse error nothing is delivered to LIVReceiver; the failure is only logged.
            Log.e("TAG", "机器人消息json解析出错!" +e.getMessage() );
            e.printStackTrace();
        }
    }
}
