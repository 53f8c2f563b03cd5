/*
 * Adapts a caller-owned list of LIVMessage chat records into ListView rows, one of twelve row
 * kinds chosen from the content class and whether the message was sent by me. getView builds a
 * bubble view around a content layout the first time a kind is shown, keeps it in a per-kind
 * holder set as the view tag, and on every call passes the message to initView. initView fills the
 * agent or user avatar, decides whether the row shows a time header by comparing with the previous
 * list entry, and then fills the content by message class. Evaluate rows skip initView; their
 * refresh callback notifies the adapter and scrolls the shared ListView so the grown row stays
 * visible.
 */
package com.lornetec.live800lib.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.bean.LIVOperatorBean;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataManager;
import com.lornetec.live800lib.live800sdk.message.LIVMessageContent;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEvaluateMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatImageMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatLocationMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatSystemMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatTextMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVideoMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVoiceMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVchatFileMessage;
import com.lornetec.live800lib.mode.EmotionManager.LIVEmotionManager;
import com.lornetec.live800lib.ui.view.EvaluateView;
import com.lornetec.live800lib.ui.view.bubble.AcceptBubbleView;
import com.lornetec.live800lib.ui.view.bubble.AcceptImageBubbleView;
import com.lornetec.live800lib.ui.view.bubble.AcceptMediaBubbleView;
import com.lornetec.live800lib.ui.view.bubble.AcceptVoiceBubbliView;
import com.lornetec.live800lib.ui.view.bubble.BubbleView;
import com.lornetec.live800lib.ui.view.bubble.SendBubbleView;
import com.lornetec.live800lib.ui.view.bubble.SendImageBubbleView;
import com.lornetec.live800lib.ui.view.bubble.SendMediaBubbleView;
import com.lornetec.live800lib.ui.view.bubble.SendVoiceBubbliView;
import com.lornetec.live800lib.ui.view.bubble.SystemBubbleView;
import com.lornetec.live800lib.ui.view.bubbleLayout.FileMessageLayout;
import com.lornetec.live800lib.ui.view.bubbleLayout.ImageMessageLayout;
import com.lornetec.live800lib.ui.view.bubbleLayout.LocoptionMessageLayout;
import com.lornetec.live800lib.ui.view.bubbleLayout.MediaMessageLayout;
import com.lornetec.live800lib.ui.view.bubbleLayout.SystemMessageLayout;
import com.lornetec.live800lib.ui.view.bubbleLayout.TextMessageLayout;
import com.lornetec.live800lib.ui.view.bubbleLayout.VoiceMessageLayout;
import com.lornetec.live800lib.util.MResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//聊天窗口适配器
public class ChatAdapter extends BaseAdapter {
    /**
     * Same list object the caller passed in, not a copy; getCount, getItem, getView and the
     * time-header check in initView all read it, so the caller must call notifyDataSetChanged
     * after changing it.
     */
    private ArrayList<LIVMessage> list = null;
    /**
     * Context used to build every bubble layout and for the LIVDataManager avatar lookups; the
     * evaluate row and the drawable lookups use LIVChaterData's context instead.
     */
    private Context context = null;

    /**
     * Must stay above the largest type index (11 here), because ListView requires every
     * non-negative value from getItemViewType to be below getViewTypeCount; adding a thirteenth
     * kind means raising this to 13.
     */
    private final int VIEW_TYPE_SIZE = 12;//消息的类数
    /**
     * Row kind constants; each value doubles as the index ListView uses to pick a recycle pool, so
     * two kinds must never share a number.
     */
    private final int LIV_CHAT_SYSTEM_MESSAGE = 0;//系统消息
    private final int LIV_CHAT_TEXT_MESSAGE_ACCEPT = 1;//普通消息，对方消息
    private final int LIV_CHAT_TEXT_MESSAGE_SEND = 2;//普通消息，自己消息
    private final int LIV_CHAT_IMAGE_MESSAGE_SEND = 3;//图片消息，自己发给别人
    private final int LIV_CHAT_IMAGE_MESSAGE_ACCEPT = 4;//图片消息，别人发给自己
    private final int LIV_CHAT_LOCOPTION_MESSAGE_SEND = 5;//位置消息，自己发给别人
    private final int LIV_CHAT_VOICE_MESSAGE_ACCEPT = 6;//语音消息，接收
    private final int LIV_CHAT_VOICE_MESSAGE_SEND = 7;//语音消息，自己发给别人
    private final int LIV_CHAT_FILE_MESSAGE_ACCEPT = 8;//文件消息，别人发给自己
    private final int LIV_CHAT_VIDEO_MESSAGE_SEND = 9;//视频消息，自己发给别人
    private final int LIV_CHAT_VIDEO_MESSAGE_ACCEPT = 10;//视频消息，别人发给自己
    private final int LIV_CHAT_EVALUATE_MESSAGE_ACCEPT = 11;//评价消息

    /**
     * Used only by the evaluate row's refresh callback, to switch transcript mode and to scroll by
     * the amount the row overflows.
     */
    private ListView listView;

    //普通消息，自己发给别人
    private SendTextmessageViewHolder sendTextMessageViewHolder = null;

    //普通消息，别人发给自己
    private AcceptTextmessageViewHolder acceptTextmessageViewHolder = null;

    //系统消息
    private SystemMessageViewHolder systemMessageViewHolder = null;

    //图片消息，自己发给别人
    private SendImageMessageViewHplder sendImageMessageViewHplder = null;


    //图片消息，别人发给自己
    private AcceptImageMessageViewHolder acceptImageMessageViewHolder = null;

    //位置消息，自己发给别人
    private SendLocoptionMessageViewHolder sendLocoptionMessageViewHolder = null;


    //语音消息，接收
    private AcceptVoiceMessageViewHolder acceptVoiceMessageViewHolder = null;

    //语音消息，自己发给别人
    private SendtVoiceMessageViewHolder sendVoiceMessageViewHolder = null;

    //文件消息，别人发给自己
    private AccptFileMessageViewHolder accptFileMessageViewHolder = null;

    //视频消息，自己发给别人
    private SendVideoMessageViewHolder sendVideoMessageViewHolder = null;

    //视频消息，别人发给自己
    private AccptVideoMessageViewHolder accptVideoMessageViewHolder = null;

    //评价消息
    private EvaluateMessageViewHolder evaluateMessageViewHolder = null;

    private int mTouchItemPosition = -1;

    /**
     * Stores the three references as given; nothing is copied or bound until the ListView asks for
     * views.
     */
    public ChatAdapter(ArrayList<LIVMessage> list, Context context, ListView listView) {
        this.list = list;
        this.context = context;
        this.listView = listView;
    }

    /**
     * Fixed at twelve no matter what the list holds, so the recycler keeps a separate pool for
     * each row kind.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_SIZE;
    }

    //根据数据源的Position返回需要显示的，layout
    public int getItemViewType(int position) {
        // Stays -1 for location messages not sent by me, file messages sent by me and any other
        // content type. -1 is ListView's ignore type; getView gives such rows an empty view.
        int viewType = -1;
        // Called both by ListView and again at the top of getView, so its answer for a position
        // must not change between the two calls.
        LIVMessage message = list.get(position);
        LIVMessageContent messageContent = message.getMessageContent();
        // Only content class and direction matter; a message whose content is null matches no
        // instanceof test and keeps the ignore type.
        if (messageContent instanceof LIVChatTextMessage) {
            if (message.isMeSend()) {
                viewType = LIV_CHAT_TEXT_MESSAGE_SEND;
            } else {
                viewType = LIV_CHAT_TEXT_MESSAGE_ACCEPT;
            }
        } else if (messageContent instanceof LIVChatSystemMessage) {
            // System rows get one kind whichever side sent them.
            viewType = LIV_CHAT_SYSTEM_MESSAGE;
        } else if (messageContent instanceof LIVChatImageMessage) {
            if (message.isMeSend()) {
                viewType = LIV_CHAT_IMAGE_MESSAGE_SEND;
            } else {
                viewType = LIV_CHAT_IMAGE_MESSAGE_ACCEPT;
            }
        } else if (messageContent instanceof LIVChatLocationMessage) {
            // Only a location sent by me gets a kind; a received location falls through, keeps -1
            // and never reaches initView.
            if (message.isMeSend()) {
                viewType = LIV_CHAT_LOCOPTION_MESSAGE_SEND;
            }
        } else if (messageContent instanceof LIVChatVoiceMessage) {
            if (message.isMeSend()) {
                viewType = LIV_CHAT_VOICE_MESSAGE_SEND;
            } else {
                viewType = LIV_CHAT_VOICE_MESSAGE_ACCEPT;
            }
        } else if (messageContent instanceof LIVchatFileMessage) {
            // The reverse of the location case: only a received file gets a kind, so a file sent
            // by me is shown as an empty row.
            if (!message.isMeSend()) {
                viewType = LIV_CHAT_FILE_MESSAGE_ACCEPT;
            }
        } else if (messageContent instanceof LIVChatVideoMessage) {
            if (message.isMeSend()) {
                viewType = LIV_CHAT_VIDEO_MESSAGE_SEND;
            } else {
                viewType = LIV_CHAT_VIDEO_MESSAGE_ACCEPT;
            }

        } else if (messageContent instanceof LIVChatEvaluateMessage) {
            // Evaluate rows have one kind regardless of isMeSend.
            viewType = LIV_CHAT_EVALUATE_MESSAGE_ACCEPT;
        }
        return viewType;
    }


    /**
     * One row per list entry, including entries that end up as empty views.
     */
    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so ids move when messages are inserted above and are not
        // stable across changes.
        return position;
    }

    /**
     * ListView only passes back a convertView from the same type pool, which is why each case can
     * cast getTag() to its own holder class without checking.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Fetched once and passed to initView, which fetches the previous entry itself for the
        // time comparison.
        LIVMessage message = list.get(position);
        switch (getItemViewType(position)) {
            case LIV_CHAT_TEXT_MESSAGE_ACCEPT:

                // First use of a recycled slot: build the content layout, wrap it in the bubble,
                // and tag the bubble with its holder so later calls can skip building.
                if (convertView == null) {
                    acceptTextmessageViewHolder = new AcceptTextmessageViewHolder();
                    TextMessageLayout layout = new TextMessageLayout(context);
                    // Text colour is fixed when the view is built; since this pool only ever holds
                    // received text rows, isMeSend is false for every message that reuses it.
                    layout.setTextColor(message.isMeSend());
                    acceptTextmessageViewHolder.view = new AcceptBubbleView(context, layout);
                    convertView = acceptTextmessageViewHolder.view;
                    convertView.setTag(acceptTextmessageViewHolder);

                } else {
                    // Recycled view: the holder from the tag is stored in the shared field, which
                    // therefore always points at the most recently bound holder of this kind.
                    acceptTextmessageViewHolder = (AcceptTextmessageViewHolder) convertView.getTag();
                }
                // Runs on both fresh and recycled views, so initView must overwrite every piece of
                // state a previous message may have left in the bubble.
                initView(message, acceptTextmessageViewHolder.view, position);
                break;
            case LIV_CHAT_TEXT_MESSAGE_SEND:

                if (convertView == null) {
                    sendTextMessageViewHolder = new SendTextmessageViewHolder();
                    TextMessageLayout layout = new TextMessageLayout(context);
                    layout.setTextColor(message.isMeSend());
                    // Send-side bubbles also receive this adapter, unlike the plain received
                    // bubble.
                    sendTextMessageViewHolder.view = new SendBubbleView(context, layout, this);
                    convertView = sendTextMessageViewHolder.view;
                    convertView.setTag(sendTextMessageViewHolder);

                } else {
                    sendTextMessageViewHolder = (SendTextmessageViewHolder) convertView.getTag();
                }
                initView(message, sendTextMessageViewHolder.view, position);
                break;
            case LIV_CHAT_SYSTEM_MESSAGE:
                if (convertView == null) {
                    systemMessageViewHolder = new SystemMessageViewHolder();
                    SystemMessageLayout layout = new SystemMessageLayout(context);
                    // System bubbles get no avatar from initView because they match neither the
                    // accept nor the send class chain.
                    systemMessageViewHolder.view = new SystemBubbleView(context, layout);
                    convertView = systemMessageViewHolder.view;
                    convertView.setTag(systemMessageViewHolder);

                } else {
                    systemMessageViewHolder = (SystemMessageViewHolder) convertView.getTag();
                }
                initView(message, systemMessageViewHolder.view, position);
                break;
            case LIV_CHAT_IMAGE_MESSAGE_SEND:

                if (convertView == null) {
                    sendImageMessageViewHplder = new SendImageMessageViewHplder();
                    ImageMessageLayout layout = new ImageMessageLayout(context);
                    // Image rows sent by me use the same bubble class as sent locations; initView
                    // tells them apart by message content, not by view class.
                    sendImageMessageViewHplder.view = new SendImageBubbleView(context, layout, this);
                    convertView = sendImageMessageViewHplder.view;
                    convertView.setTag(sendImageMessageViewHplder);

                } else {
                    sendImageMessageViewHplder = (SendImageMessageViewHplder) convertView.getTag();
                }
                initView(message, sendImageMessageViewHplder.view, position);
                break;
            case LIV_CHAT_IMAGE_MESSAGE_ACCEPT:
                if (convertView == null) {
                    acceptImageMessageViewHolder = new AcceptImageMessageViewHolder();
                    ImageMessageLayout layout = new ImageMessageLayout(context);
                    // Received image bubble; its size is set later in initView from the thumbnail
                    // dimensions.
                    acceptImageMessageViewHolder.view = new AcceptImageBubbleView(context, layout);
                    convertView = acceptImageMessageViewHolder.view;
                    convertView.setTag(acceptImageMessageViewHolder);

                } else {
                    acceptImageMessageViewHolder = (AcceptImageMessageViewHolder) convertView.getTag();
                }
                initView(message, acceptImageMessageViewHolder.view, position);
                break;
            case LIV_CHAT_LOCOPTION_MESSAGE_SEND:

                if (convertView == null) {
                    sendLocoptionMessageViewHolder = new SendLocoptionMessageViewHolder();
                    LocoptionMessageLayout layout = new LocoptionMessageLayout(context);
                    // A location row reuses SendImageBubbleView but with LocoptionMessageLayout,
                    // and initView casts view.layout to that layout in the location branch.
                    sendLocoptionMessageViewHolder.view = new SendImageBubbleView(context, layout, this);
                    convertView = sendLocoptionMessageViewHolder.view;
                    convertView.setTag(sendLocoptionMessageViewHolder);

                } else {
                    sendLocoptionMessageViewHolder = (SendLocoptionMessageViewHolder) convertView.getTag();
                }
                initView(message, sendLocoptionMessageViewHolder.view, position);
                break;
            case LIV_CHAT_VOICE_MESSAGE_ACCEPT:
                if (convertView == null) {
                    acceptVoiceMessageViewHolder = new AcceptVoiceMessageViewHolder();
                    VoiceMessageLayout layout = new VoiceMessageLayout(context);
                    // Received voice bubble; initView also marks read state on it through setRead.
                    acceptVoiceMessageViewHolder.view = new AcceptVoiceBubbliView(context, layout);
                    convertView = acceptVoiceMessageViewHolder.view;
                    convertView.setTag(acceptVoiceMessageViewHolder);

                } else {
                    acceptVoiceMessageViewHolder = (AcceptVoiceMessageViewHolder) convertView.getTag();
                }
                initView(message, acceptVoiceMessageViewHolder.view, position);
                break;
            case LIV_CHAT_VOICE_MESSAGE_SEND:
                if (convertView == null) {
                    sendVoiceMessageViewHolder = new SendtVoiceMessageViewHolder();
                    VoiceMessageLayout layout = new VoiceMessageLayout(context);
                    // Sent voice bubble, which also gets the adapter reference.
                    sendVoiceMessageViewHolder.view = new SendVoiceBubbliView(context, layout, this);
                    convertView = sendVoiceMessageViewHolder.view;
                    convertView.setTag(sendVoiceMessageViewHolder);

                } else {
                    sendVoiceMessageViewHolder = (SendtVoiceMessageViewHolder) convertView.getTag();
                }
                initView(message, sendVoiceMessageViewHolder.view, position);
                break;
            case LIV_CHAT_FILE_MESSAGE_ACCEPT:
                if (convertView == null) {
                    accptFileMessageViewHolder = new AccptFileMessageViewHolder();
                    FileMessageLayout layout = new FileMessageLayout(context);
                    // Received files share AcceptBubbleView with received text, so initView's
                    // avatar and time handling treats them alike; only the content branch differs.
                    accptFileMessageViewHolder.view = new AcceptBubbleView(context, layout);
                    convertView = accptFileMessageViewHolder.view;
                    convertView.setTag(accptFileMessageViewHolder);

                } else {
                    accptFileMessageViewHolder = (AccptFileMessageViewHolder) convertView.getTag();
                }
                initView(message, accptFileMessageViewHolder.view, position);
                break;
            case LIV_CHAT_VIDEO_MESSAGE_SEND:
                if (convertView == null) {
                    sendVideoMessageViewHolder = new SendVideoMessageViewHolder();
                    MediaMessageLayout layout = new MediaMessageLayout(context);
                    // Sent and received video rows share MediaMessageLayout but differ in bubble
                    // class, which initView uses for casting.
                    sendVideoMessageViewHolder.view = new SendMediaBubbleView(context, layout, this);
                    convertView = sendVideoMessageViewHolder.view;
                    convertView.setTag(sendVideoMessageViewHolder);

                } else {
                    sendVideoMessageViewHolder = (SendVideoMessageViewHolder) convertView.getTag();
                }
                initView(message, sendVideoMessageViewHolder.view, position);
                break;
            case LIV_CHAT_VIDEO_MESSAGE_ACCEPT:
                if (convertView == null) {
                    accptVideoMessageViewHolder = new AccptVideoMessageViewHolder();
                    MediaMessageLayout layout = new MediaMessageLayout(context);
                    // The received video bubble is the only accept-side bubble here built with the
                    // adapter reference.
                    accptVideoMessageViewHolder.view = new AcceptMediaBubbleView(context, layout, this);
                    convertView = accptVideoMessageViewHolder.view;
                    convertView.setTag(accptVideoMessageViewHolder);

                } else {
                    accptVideoMessageViewHolder = (AccptVideoMessageViewHolder) convertView.getTag();
                }
                initView(message, accptVideoMessageViewHolder.view, position);
                break;
            case LIV_CHAT_EVALUATE_MESSAGE_ACCEPT:

                if (convertView == null) {
                    evaluateMessageViewHolder = new EvaluateMessageViewHolder();
                    // Evaluate rows are built from LIVChaterData's context rather than the
                    // adapter's and never pass through initView, so they have no avatar or time
                    // header.
                    evaluateMessageViewHolder.view = new EvaluateView(LIVChaterData.getInstance().getContext());
                    convertView = evaluateMessageViewHolder.view;
                    convertView.setTag(evaluateMessageViewHolder);
                } else {
                    evaluateMessageViewHolder = (EvaluateMessageViewHolder) convertView.getTag();
                }
                // Final copy of the bound view so the delayed runnable below measures this row
                // even if the holder field is reassigned later.
                final EvaluateView finalConvertView = evaluateMessageViewHolder.view;

                // A new listener replaces the old one on every bind, so a recycled evaluate view
                // always calls back with the state of its latest bind.
                evaluateMessageViewHolder.view.setNotifyDataSetChanged(new EvaluateView.RefreshListener() {
                    @Override
                    public void onRefreshListener() {
                        // Disabling transcript mode stops the list from jumping to the bottom on
                        // the notify below; the scroll is done by hand instead.
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        // The runnable is posted before notifyDataSetChanged is called and waits
                        // 100 ms, giving the list a pass to relayout before the row's bounds are
                        // read; it is posted through whatever view the holder field holds when the
                        // callback fires.
                        evaluateMessageViewHolder.view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Example: list 1000 px high, row bottom at 1180 → scroll by 180
                                // px over 300 ms; a bottom at or above 1000 leaves the list where
                                // it is.
                                int listViewHeight = listView.getHeight();
                                int lastViewBottom = finalConvertView.getBottom();
                                int lastViewTop = finalConvertView.getTop();
                                if (lastViewBottom > listViewHeight) {
                                    listView.smoothScrollBy(lastViewBottom - listViewHeight, 300);
                                }
                            }
                        }, 100);
                        // Triggers a rebind of visible rows, which runs this case again and sets a
                        // fresh listener.
                        notifyDataSetChanged();

                    }
                });
                // The cast holds because only LIVChatEvaluateMessage content maps to this case.
                final LIVChatEvaluateMessage messageContent = (LIVChatEvaluateMessage) message.getMessageContent();
                EvaluateView evaluateView = evaluateMessageViewHolder.view;
                // The EditText's tag carries the evaluate content, so anything holding the field
                // can reach the message without going through the adapter.
                evaluateMessageViewHolder.view.getEditText().setTag(messageContent);
                // Gives the whole LIVMessage, not just the content, to the view.
                evaluateView.setLivChatEvaluateMessage(message);
                break;
            default:
                // No bubble shows this kind (a received location, a file sent by me), so the row
                // is left empty.
                if (convertView == null) {
                    // A plain View with no content; later rows of the ignore type receive a null
                    // convertView again from ListView, so a new one is built each time.
                    convertView = new View(context);
                }
        }
        // Every case leaves convertView non-null, either built, recycled or the empty placeholder.
        return convertView;
    }

    /**
     * 控制消息显示内容
     *
     * @param IMMessage
     * @param view
     * @param position
     */


    private void initView(LIVMessage IMMessage, BubbleView view, final int position) {
        // Binding runs in a fixed order: avatar, time header, then content. The time string must
        // parse as a long in milliseconds; a null or non-numeric value throws from parseLong here
        // and again in the header check.
        LIVMessageContent messageContent = IMMessage.getMessageContent();
        // Singleton that supplies the user info for send-side avatars and the context for drawable
        // lookups below.
        LIVChaterData liVchaterData = LIVChaterData.getInstance();

        // 时间
        String timeText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(IMMessage.getTime())));//时间戳转换成时间
        // 客服头像
        String agentPhoto = "";
        // Avatar source: a non-empty server id goes through the LIVDataManager lookup; otherwise
        // the operator bean on the message is used, taking its own local photo path and falling
        // back to a LIVDataManager query. With neither, agentPhoto stays the empty string.
        String operatorServerId = IMMessage.getOperatorServerId();
        if (!TextUtils.isEmpty(operatorServerId)) {
            // The bean's local photo path is used directly, with no fallback query in this branch.
            final LIVOperatorBean livOperatorBean = LIVDataManager.getLIVOperatorBean(context, operatorServerId);
            agentPhoto = livOperatorBean.getPhotoLocalUrl();
        } else {
            LIVOperatorBean livOperatorBean = IMMessage.getOperatorId();
            if (livOperatorBean != null) {
                if (!TextUtils.isEmpty(livOperatorBean.getPhotoLocalUrl())) {
                    agentPhoto = livOperatorBean.getPhotoLocalUrl();
                } else {
                    agentPhoto = LIVDataManager.getPhotoLocalUrl(context, livOperatorBean);
                }
            }
        }

        // Only the four accept bubble classes take the agent photo; send and system bubbles skip
        // this chain.
        if (view instanceof AcceptBubbleView) {
            ((AcceptBubbleView) view).setPhotoBitmap(agentPhoto);
        } else if (view instanceof AcceptImageBubbleView) {
            ((AcceptImageBubbleView) view).setPhotoBitmap(agentPhoto);
        } else if (view instanceof AcceptVoiceBubbliView) {
            ((AcceptVoiceBubbliView) view).setPhotoBitmap(agentPhoto);
        } else if (view instanceof AcceptMediaBubbleView) {
            ((AcceptMediaBubbleView) view).setPhotoBitmap(agentPhoto);
        }

        // Sent rows get the user's web photo URL only when info exists and the URL is non-empty;
        // otherwise setPhotoBitmap is not called at all for this bind.
        if (liVchaterData.getInfo() != null) {
            String userPhotoWebUrl = liVchaterData.getInfo().getUserPhotoWebUrl();
            if (!TextUtils.isEmpty(userPhotoWebUrl)) {
                if (view instanceof SendBubbleView) {
                    ((SendBubbleView) view).setPhotoBitmap(userPhotoWebUrl);
                } else if (view instanceof SendImageBubbleView) {
                    ((SendImageBubbleView) view).setPhotoBitmap(userPhotoWebUrl);
                } else if (view instanceof SendVoiceBubbliView) {
                    ((SendVoiceBubbliView) view).setPhotoBitmap(userPhotoWebUrl);
                } else if (view instanceof SendMediaBubbleView) {
                    ((SendMediaBubbleView) view).setPhotoBitmap(userPhotoWebUrl);
                }
            }
        }

        // The first row always shows its time. Later rows pass null when within one minute of the
        // previous list entry. Example: previous 10:00:00, this 10:00:45 → 45000 ≤ 60000 → null;
        // at 10:01:30 → 90000 → the time shows.
        if (position != 0) {
            // The previous entry is whatever sits at position - 1, even an evaluate or empty row,
            // and a negative gap from out-of-order times also counts as within the minute.
            if (Long.parseLong(IMMessage.getTime()) - Long.parseLong(list.get(position - 1).getTime()) <= 60000) {
                // The same nine-class chain repeats in each branch; a bubble class missing from it
                // gets no setTime call.
                if (view instanceof AcceptBubbleView) {
                    ((AcceptBubbleView) view).setTime(null);
                } else if (view instanceof SendBubbleView) {
                    ((SendBubbleView) view).setTime(null);
                } else if (view instanceof SystemBubbleView) {
                    ((SystemBubbleView) view).setTime(null);
                } else if (view instanceof SendImageBubbleView) {
                    ((SendImageBubbleView) view).setTime(null);
                } else if (view instanceof AcceptImageBubbleView) {
                    ((AcceptImageBubbleView) view).setTime(null);
                } else if (view instanceof SendVoiceBubbliView) {
                    ((SendVoiceBubbliView) view).setTime(null);
                } else if (view instanceof AcceptVoiceBubbliView) {
                    ((AcceptVoiceBubbliView) view).setTime(null);
                } else if (view instanceof SendMediaBubbleView) {
                    ((SendMediaBubbleView) view).setTime(null);
                } else if (view instanceof AcceptMediaBubbleView) {
                    ((AcceptMediaBubbleView) view).setTime(null);
                }

            } else {
                // Gap over one minute: show the formatted time.
                if (view instanceof AcceptBubbleView) {
                    ((AcceptBubbleView) view).setTime(timeText);
                } else if (view instanceof SendBubbleView) {
                    ((SendBubbleView) view).setTime(timeText);
                } else if (view instanceof SystemBubbleView) {
                    ((SystemBubbleView) view).setTime(timeText);
                } else if (view instanceof SendImageBubbleView) {
                    ((SendImageBubbleView) view).setTime(timeText);
                } else if (view instanceof AcceptImageBubbleView) {
                    ((AcceptImageBubbleView) view).setTime(timeText);
                } else if (view instanceof SendVoiceBubbliView) {
                    ((SendVoiceBubbliView) view).setTime(timeText);
                } else if (view instanceof AcceptVoiceBubbliView) {
                    ((AcceptVoiceBubbliView) view).setTime(timeText);
                } else if (view instanceof SendMediaBubbleView) {
                    ((SendMediaBubbleView) view).setTime(timeText);
                } else if (view instanceof AcceptMediaBubbleView) {
                    ((AcceptMediaBubbleView) view).setTime(timeText);
                }
            }
        } else {
            // Position 0 has no predecessor to compare with, so its time is always shown.
            if (view instanceof AcceptBubbleView) {
                ((AcceptBubbleView) view).setTime(timeText);
            } else if (view instanceof SendBubbleView) {
                ((SendBubbleView) view).setTime(timeText);
            } else if (view instanceof SystemBubbleView) {
                ((SystemBubbleView) view).setTime(timeText);
            } else if (view instanceof SendImageBubbleView) {
                ((SendImageBubbleView) view).setTime(timeText);
            } else if (view instanceof AcceptImageBubbleView) {
                ((AcceptImageBubbleView) view).setTime(timeText);
            } else if (view instanceof SendVoiceBubbliView) {
                ((SendVoiceBubbliView) view).setTime(timeText);
            } else if (view instanceof AcceptVoiceBubbliView) {
                ((AcceptVoiceBubbliView) view).setTime(timeText);
            } else if (view instanceof SendMediaBubbleView) {
                ((SendMediaBubbleView) view).setTime(timeText);
            } else if (view instanceof AcceptMediaBubbleView) {
                ((AcceptMediaBubbleView) view).setTime(timeText);
            }
        }
        /**
         * 各种消息内容
         */

        if (messageContent instanceof LIVChatSystemMessage) {
            // System text goes straight to the layout, with no status, avatar or bubble sizing.
            String content = ((LIVChatSystemMessage) messageContent).getContent();
            ((SystemMessageLayout) view.layout).setText(content);

        } else if (messageContent instanceof LIVChatTextMessage) {
            // Text rows: send status first, then the displayed text, then the bubble size.
            final String content = ((LIVChatTextMessage) messageContent).getContent();
            // Only sent text carries a resend control; received text skips straight to the
            // content.
            if (IMMessage.isMeSend()) {//自己
                // Status 2 shows the resend icon, and every other status hides it. The image,
                // location, voice and video branches below use the same mapping.
                int type = View.INVISIBLE;
                // Recomputed on every bind, so a recycled bubble never keeps the icon state of the
                // message it showed before.
                if (IMMessage.getSendOrReceivedStatus() == LIVMessage.STATUS_ERROR) {
                    type = View.VISIBLE;
                }
                ((SendBubbleView) view).setSendType(type);
                ((SendBubbleView) view).setMessage(IMMessage);
            }

            // Emotion text is passed through getShowContent before display. The bubble size below
            // is measured from the text view, which holds the text as shown.
            if (LIVEmotionManager.getInstance().isEmotionMessage(content)) {//消息是否包含表情
                ((TextMessageLayout) view.layout).setText(LIVEmotionManager.getInstance().getShowContent(content));
            } else {
                ((TextMessageLayout) view.layout).setText(content);
            }

            // The layout returns the width and height for this text, and the bubble is sized to
            // them for whichever side this row is on.
            TextMessageLayout.Paramse textViewParamse = ((TextMessageLayout) view.layout).getTextViewParamse(content);
            if (view instanceof SendBubbleView) {//自己
                ((SendBubbleView) view).setBubbleLayoutParams(textViewParamse.getWith(), textViewParamse.getHight());

            } else if (view instanceof AcceptBubbleView) {//对方
                ((AcceptBubbleView) view).setBubbleLayoutParams(textViewParamse.getWith(), textViewParamse.getHight());

            }

        } else if (messageContent instanceof LIVChatImageMessage) {
            // Image rows: bubble and layout are both sized from the thumbnail dimensions stored on
            // the message.
            final String filePath = ((LIVChatImageMessage) messageContent).getFilePath();
            int with = ((LIVChatImageMessage) messageContent).getThumbnailWith();
            int hight = ((LIVChatImageMessage) messageContent).getThumbnailHight();

            // The cast follows the direction, matching how getItemViewType split image rows into
            // send and accept kinds.
            if (IMMessage.isMeSend())
                ((SendImageBubbleView) view).setBubbleLayoutParams(with, hight);
            else
                ((AcceptImageBubbleView) view).setBubbleLayoutParams(with, hight);
            ((ImageMessageLayout) view.layout).setThumbnSize(with, hight);

            // A non-empty path loads that image on a transparent frame; an empty path shows the
            // default thumbnail drawable, found by name through MResource, on a light grey frame.
            if (!TextUtils.isEmpty(filePath)) {
                ((ImageMessageLayout) view.layout).setBitmap(filePath);
                ((ImageMessageLayout) view.layout).fl.setBackgroundColor(Color.parseColor("#00000000"));
            } else {
                ((ImageMessageLayout) view.layout).imageView.setImageResource(
                        MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_defaultimagethumbnai"));
                ((ImageMessageLayout) view.layout).fl.setBackgroundColor(Color.parseColor("#F0F0F0"));
            }
            // The progress bar hides when the status is success or progress is -1; otherwise the
            // current value is shown, e.g. status pending with progress 40 → showProgress(40).
            if (IMMessage.getSendOrReceivedStatus() == LIVMessage.STATUS_SUCCESS || IMMessage.getProgress() == -1) {
                ((ImageMessageLayout) view.layout).stopProgress();
            } else {
                ((ImageMessageLayout) view.layout).showProgress(IMMessage.getProgress());
            }
            // Sent images also get the resend icon and the message for the bubble's own handling.
            if (IMMessage.isMeSend()) {
                int sendType = View.INVISIBLE;
                if (IMMessage.getSendOrReceivedStatus() == LIVMessage.STATUS_ERROR) {
                    sendType = View.VISIBLE;
                }
                ((SendImageBubbleView) view).setSendType(sendType);
                ((SendImageBubbleView) view).setMessage(IMMessage);
            }
        } else if (messageContent instanceof LIVChatLocationMessage) {
            // Location rows: a fixed square bubble, with the snapshot image only when a path
            // exists.
            final String filePath = ((LIVChatLocationMessage) messageContent).getFilePath();

            // Location size does not come from the message; both bubble and layout get 450 × 450.
            int with = 450;
            int hight = 450;

            ((SendImageBubbleView) view).setBubbleLayoutParams(with, hight);
            ((LocoptionMessageLayout) view.layout).setThumbnSize(with, hight);

            // With an empty path setBitmap is not called for this bind.
            if (!TextUtils.isEmpty(filePath)) {
                ((LocoptionMessageLayout) view.layout).setBitmap(filePath, (LIVChatLocationMessage) messageContent);
            }

            // Always true here: getItemViewType gives only sent locations a kind, so received ones
            // never reach initView.
            if (IMMessage.isMeSend()) {
                int sendType = View.INVISIBLE;
                if (IMMessage.getSendOrReceivedStatus() == LIVMessage.STATUS_ERROR) {
                    sendType = View.VISIBLE;
                }
                ((SendImageBubbleView) view).setSendType(sendType);
                ((SendImageBubbleView) view).setMessage(IMMessage);
            }

        } else if (messageContent instanceof LIVChatVoiceMessage) {
            // Both sides pass the same arguments, including the bubble and this adapter, to the
            // voice layout.
            if (view instanceof SendVoiceBubbliView) {
                ((VoiceMessageLayout) view.layout).setArguments(((LIVChatVoiceMessage) messageContent).getFilePath(), ((LIVChatVoiceMessage) messageContent).getDuration(), IMMessage, view, this);
            } else if (view instanceof AcceptVoiceBubbliView) {
                ((VoiceMessageLayout) view.layout).setArguments(((LIVChatVoiceMessage) messageContent).getFilePath(), ((LIVChatVoiceMessage) messageContent).getDuration(), IMMessage, view, this);
            }
            // Sent voice gets status, message and duration; received voice gets duration and read
            // state instead.
            if (IMMessage.isMeSend()) {
                int sendType = View.INVISIBLE;
                if (IMMessage.getSendOrReceivedStatus() == LIVMessage.STATUS_ERROR) {
                    sendType = View.VISIBLE;
                }
                ((SendVoiceBubbliView) view).setSendType(sendType);
                ((SendVoiceBubbliView) view).setMessage(IMMessage);
                // The duration is printed as the number followed by a double quote, e.g. 12 → 12".
                int duration = ((LIVChatVoiceMessage) messageContent).getDuration();
                ((SendVoiceBubbliView) view).setVoiceTime(duration + "\"");

            } else {
                // Same duration text on the received side, followed by setRead with the message.
                int duration = ((LIVChatVoiceMessage) messageContent).getDuration();
                ((AcceptVoiceBubbliView) view).setVoiceTime(duration + "\"");
                ((AcceptVoiceBubbliView) view).setRead(IMMessage);
            }


        } else if (messageContent instanceof LIVchatFileMessage) {

            // Always true here, since getItemViewType gives only received files a kind.
            if (!IMMessage.isMeSend()) {
                String filename = ((LIVchatFileMessage) messageContent).getName();
                ((FileMessageLayout) view.layout).setFileName(filename);
                // The size arrives as text; an empty value skips setFileSize, and a non-numeric
                // one is caught and printed so the rest of the row still binds.
                String fileSizeText = ((LIVchatFileMessage) messageContent).getFileSize();
                if (!TextUtils.isEmpty(fileSizeText)) {
                    try {
                        long fileSize = Long.parseLong(fileSizeText);
                        ((FileMessageLayout) view.layout).setFileSize(fileSize);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                ((FileMessageLayout) view.layout).seFileTypeBitmap(filename);
                ((FileMessageLayout) view.layout).setProgressBar(IMMessage.getProgress());
                // Statuses 0, 1, 2 and 4 each map to their own code for setfileResult. Any other
                // status keeps LIV_UNDOWNLOAD, the same code as status 0.
                int fileState = FileMessageLayout.LIV_UNDOWNLOAD;
                // Maps message status to the layout's download state code.
                switch (IMMessage.getSendOrReceivedStatus()) {
                    case LIVMessage.STATUS_NULL:
                        fileState = FileMessageLayout.LIV_UNDOWNLOAD;
                        break;
                    case LIVMessage.STATUS_SUCCESS:
                        fileState = FileMessageLayout.LIV_SUCCESS;
                        break;
                    case LIVMessage.STATUS_ERROR:
                        fileState = FileMessageLayout.LIV_ERROR;
                        break;
                    case LIVMessage.STATUS_DOWNLOAD:
                        fileState = FileMessageLayout.LIV_DOWNLOAD;
                        break;
                }
                ((FileMessageLayout) view.layout).setfileResult(fileState);
                // The bubble takes its size from the file layout's params.
                FileMessageLayout.Paramse paramse = ((FileMessageLayout) view.layout).getParams();
                if (view instanceof SendBubbleView) {
                    ((SendBubbleView) view).setBubbleLayoutParams(paramse.getWith(), paramse.getHight());
                } else if (view instanceof AcceptBubbleView) {
                    ((AcceptBubbleView) view).setBubbleLayoutParams(paramse.getWith(), paramse.getHight());
                }
                ((FileMessageLayout) view.layout).fileViewClick(IMMessage, this);
            }
        } else if (messageContent instanceof LIVChatVideoMessage) {
            // Video rows always use a 120 × 160 bubble. Sent video always loads thumbnail and file
            // path with the play icon; received video does so only when a thumbnail path exists,
            // otherwise it shows the default thumbnail icon.
            if (IMMessage.isMeSend()) {
                ((SendMediaBubbleView) view).setBubbleLayoutParams(120, 160);
                ((MediaMessageLayout) view.layout).setBitmap(((LIVChatVideoMessage) messageContent).getThumbnailPath(), ((LIVChatVideoMessage) messageContent).getFilePath());
                ((MediaMessageLayout) view.layout).liv_type_iv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_video_message_play_button_icon"));
                int sendType = View.INVISIBLE;
                if (IMMessage.getSendOrReceivedStatus() == LIVMessage.STATUS_ERROR) {
                    sendType = View.VISIBLE;
                }
                ((SendMediaBubbleView) view).setSendType(sendType);
                ((SendMediaBubbleView) view).setMessage(IMMessage);
            } else {
                ((AcceptMediaBubbleView) view).setBubbleLayoutParams(120, 160);
                // Without a thumbnail setBitmap is skipped for this bind and only the icon
                // background changes.
                if (!TextUtils.isEmpty(((LIVChatVideoMessage) messageContent).getThumbnailPath())) {
                    ((MediaMessageLayout) view.layout).setBitmap(((LIVChatVideoMessage) messageContent).getThumbnailPath(), ((LIVChatVideoMessage) messageContent).getFilePath());
                    ((MediaMessageLayout) view.layout).liv_type_iv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_video_message_play_button_icon"));
                } else {
                    ((MediaMessageLayout) view.layout).liv_type_iv.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", "liv_video_message_default_thumbn"));
                }
            }
        }
    }

    //系统消息holder
    public static class SystemMessageViewHolder {

        /**
         * Holder stored as the system row's tag; getView reads view back from it when the row is
         * recycled.
         */
        public SystemBubbleView view = null;
    }

    //别人普通消息holder

    public static class AcceptTextmessageViewHolder {

        /**
         * Tag holder for received text rows.
         */
        public AcceptBubbleView view = null;
    }

    //自己普通消息holder
    public static class SendTextmessageViewHolder {

        /**
         * Tag holder for sent text rows.
         */
        public SendBubbleView view = null;
    }

    //图片消息，自己发给别人
    public static class SendImageMessageViewHplder {

        /**
         * Tag holder for sent image rows.
         */
        public SendImageBubbleView view = null;
    }

    //图片消息，别人发给自己

    public static class AcceptImageMessageViewHolder {

        /**
         * Tag holder for received image rows.
         */
        public AcceptImageBubbleView view = null;
    }

    //位置消息，自己发给别人

    public static class SendLocoptionMessageViewHolder {

        /**
         * Holds a SendImageBubbleView, the same bubble class as sent images, since location rows
         * are built on it.
         */
        public SendImageBubbleView view = null;
    }

    //语音消息，接收

    public static class AcceptVoiceMessageViewHolder {

        /**
         * Tag holder for received voice rows.
         */
        public AcceptVoiceBubbliView view = null;
    }

    //语音消息，自己发给别人

    public static class SendtVoiceMessageViewHolder {

        /**
         * Tag holder for sent voice rows.
         */
        public SendVoiceBubbliView view = null;
    }

    //文件消息，别人发给自己
    public static class AccptFileMessageViewHolder {

        /**
         * Holds an AcceptBubbleView, the same class as received text, because file rows wrap
         * FileMessageLayout in that bubble.
         */
        public AcceptBubbleView view = null;
    }

    //视频消息，自己发给别人

    public static class SendVideoMessageViewHolder {

        /**
         * Tag holder for sent video rows.
         */
        public SendMediaBubbleView view = null;
    }

    //视频消息，别人发给自己
    public static class AccptVideoMessageViewHolder {

        /**
         * Tag holder for received video rows.
         */
        public AcceptMediaBubbleView view = null;
    }

    //评价消息
    public static class EvaluateMessageViewHolder {

        /**
         * Tag holder for evaluate rows; its view also carries the refresh listener set in getView.
         */
        public EvaluateView view = null;
    }

    /**
     * 判断EditText是否可以垂直滚动
     *
     * @param mEditText
     * @return
     */
    private boolean canVerticalScroll(EditText mEditText) {
        // True when the field can still scroll either way. Range is the text layout's height and
        // extent is the visible height less compound padding. Example: layout 500, height 220,
        // padding 10 + 10 → extent 200, diff 300; at scrollY 0, 0 < 299 → true.
        int scrollY = mEditText.getScrollY();
        int scrollRange = mEditText.getLayout().getHeight();
        int scrollExtent = mEditText.getHeight() - mEditText.getCompoundPaddingTop()
                - mEditText.getCompoundPaddingBottom();
        int scrollDiff = scrollRange - scrollExtent;
        // Text exactly filling the field cannot scroll.
        if (scrollDiff == 0) {
            return false;
        }
        // When the text is shorter than the field, diff is negative, so at scrollY 0 both tests
        // fail and the result is false.
        return (scrollY > 0) || (scrollY < scrollDiff - 1);
    }

}
