/*
 * Picks a fresh handler object for an incoming message. Robot messages are matched by their
 * content class and chat messages by a type string. Each call creates a new handler instance, and
 * null comes back when nothing matches, so callers must check the result before use.
 */
package com.lornetec.live800lib.live800sdk.msghandler;

import com.lornetec.live800lib.live800sdk.message.LIVMessageContent;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotBeginMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotTextMessage;
import com.lornetec.live800lib.live800sdk.msghandler.chat.ChatBeginMessageHandler;
import com.lornetec.live800lib.live800sdk.msghandler.chat.ChatChattingMessageHandler;
import com.lornetec.live800lib.live800sdk.msghandler.chat.ChatEndMessageHandler;
import com.lornetec.live800lib.live800sdk.msghandler.chat.ChatEvaluateMessageHandler;
import com.lornetec.live800lib.live800sdk.msghandler.chat.ChatFileMessageHandler;
import com.lornetec.live800lib.live800sdk.msghandler.chat.ChatImagetMessageHandler;
import com.lornetec.live800lib.live800sdk.msghandler.chat.ChatMsgHandler;
import com.lornetec.live800lib.live800sdk.msghandler.chat.ChatOperatorMessageHandler;
import com.lornetec.live800lib.live800sdk.msghandler.chat.ChatSystemMessageHandler;
import com.lornetec.live800lib.live800sdk.msghandler.chat.ChatTextMessageHandler;
import com.lornetec.live800lib.live800sdk.msghandler.chat.ChatVideoMessageHandler;
import com.lornetec.live800lib.live800sdk.msghandler.chat.ChatVoiceMessageHandler;
import com.lornetec.live800lib.live800sdk.msghandler.robot.RobotBeginMessageHandler;
import com.lornetec.live800lib.live800sdk.msghandler.robot.RobotMsgHandler;
import com.lornetec.live800lib.live800sdk.msghandler.robot.RobotTextMessageHandler;

public class MessageQueue {
    /**
     * Only LIVRobotBeginMessage and LIVRobotTextMessage get a handler. Any other LIVRobotMessage
     * subclass, any non-robot content, or a null msg (instanceof is false for null) yields null.
     */
    public    static MsgHandler getMsgRobotHandler(LIVMessageContent msg){
        RobotMsgHandler msgHandler = null;
        if(msg instanceof LIVRobotMessage){
            if(msg instanceof LIVRobotBeginMessage){
                msgHandler = new RobotBeginMessageHandler();
            }
            // The two checks are separate ifs rather than else-if, so if a class matched both, the
            // text handler assigned last would win.
            if(msg instanceof LIVRobotTextMessage){
                msgHandler = new RobotTextMessageHandler();
            }
        }
        return msgHandler;
    }
    /**
     * Matching is exact and case-sensitive, so "Text" or " text" returns null, as does any unknown
     * type. A null type throws NullPointerException at the first equals call.
     */
    public static MsgHandler getMsgChatHandler(String type){
        ChatMsgHandler msgHandler = null;

        if(type.equals("text")){
            msgHandler = new ChatTextMessageHandler();
        }else if(type.equals("image")){
            msgHandler = new ChatImagetMessageHandler();
        }else if(type.equals("begin")){
            msgHandler = new ChatBeginMessageHandler();
        }else if(type.equals("chatting")){
            msgHandler = new ChatChattingMessageHandler();
        }else if(type.equals("end")){
            msgHandler = new ChatEndMessageHandler();
        }else if(type.equals("evaluate")){
            msgHandler = new ChatEvaluateMessageHandler();
        }else if(type.equals("voice")){
            msgHandler = new ChatVoiceMessageHandler();
        }else if(type.equals("system")){
            msgHandler = new ChatSystemMessageHandler();
        }else if(type.equals("file")){
            msgHandler = new ChatFileMessageHandler();
        }else if(type.equals("video")){
            msgHandler = new ChatVideoMessageHandler();
        }else if(type.equals("operator")){
            msgHandler = new ChatOperatorMessageHandler();
        }
        // For example, "image" returns a ChatImagetMessageHandler, while "audio" falls through
        // every branch and leaves null.
        return msgHandler;
    }


}
