package com.lornetec.live800lib.live800sdk.message.chat;

import com.lornetec.live800lib.live800sdk.message.LIVMessageContent;

/**
 * Base of the human-chat contents; the chat-side twin of LIVRobotMessage. LIVSender posts these to
 * the chat URL.
 */
public abstract class LIVChatMessage extends LIVMessageContent {
}
