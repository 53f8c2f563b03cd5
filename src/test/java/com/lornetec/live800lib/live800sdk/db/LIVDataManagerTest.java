/*
 * Checks that LIVDataManager writes and reads back users, tokens, the anonymous visitor setting,
 * conversations and messages in the local database. Each test starts from connectUser, which
 * stores a user, makes it current, saves a connection carrying a token and a target connection
 * built from a parsed connect response, and puts each of these into the LIVDataForDB holder. Later
 * calls such as begin() and pullMessage read the current target connection from that holder, so
 * every message written after a connectUser and a begin belongs to that user's conversation.
 */
package com.lornetec.live800lib.live800sdk.db;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVConnectionBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVConversationBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.bean.LIVSdkSettingBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVTargetConnectionBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVUserInfoBean;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataManager;
import com.lornetec.live800lib.live800sdk.db.helper.LIVDataHelper;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.message.LIVMessageContent;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEvaluateMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatImageMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatLocationMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatSystemMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatTextMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVideoMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVoiceMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVchatFileMessage;
import com.lornetec.live800lib.live800sdk.request.LIVUserInfo;
import com.lornetec.live800lib.live800sdk.response.LIVConnectResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * LIVDataManager as connect_main, getLIVUserConfig's success path, the chat screen and the
 * message handlers call it.
 */
@RunWith(RobolectricTestRunner.class)
public class LIVDataManagerTest {

    /**
     * Every LIVDataManager call in this class gets the context held by the LIVChaterData
     * singleton, not Robolectric's application object directly.
     */
    private Context context() {
        return LIVChaterData.getInstance().getContext();
    }

    /**
     * The steps run in the order connect stores them, and each needs the one before it:
     * updateConnect takes the bean that upDataUserInfo returned, and upDateTargetConnection takes
     * the connection that updateConnect returned. The user bean is returned so that a test can
     * compare row ids across reconnects.
     */
    private LIVUserInfoBean connectUser(String account, String name, String token) {
        LIVUserInfo info = new LIVUserInfo();
        info.setUserId(account);
        info.setName(name);
        // The bean that comes back is the stored row; a second call for the same account returns
        // the same id, so a reconnect updates the row instead of adding one.
        LIVUserInfoBean user = LIVDataManager.upDataUserInfo(context(), info);
        LIVDataForDB.getInstance().setUserInfoBean(user);
        LIVDataManager.switchUser(context(), user);
        // Gson accepts this loose JSON, with unquoted keys and single quotes. Only its content
        // part (serviceStatus '2', the token and a file server URL) is used to build the target
        // connection.
        LIVConnectResponse response = new Gson().fromJson("{content:{serviceStatus:'2',token:'" + token
                + "',fileServerUrl:'http://files/'}}", LIVConnectResponse.class);
        // The token is kept on the connection row, which is where getToken later finds it for the
        // user.
        LIVConnectionBean connection = LIVDataManager.updateConnect(context(), user, token);
        LIVDataForDB.getInstance().setConnectionBean(connection);
        // The target connection is put in the holder because begin() and pullMessage read it from
        // there.
        LIVDataForDB.getInstance().setTargetConnectionBean(
                LIVDataManager.upDateTargetConnection(context(), connection, response.getContent()));
        return user;
    }

    @Test
    public void userVisitorTokenAndConversationAreKept() {
        LIVUserInfoBean user = connectUser("acct_a", "A", "tok1");
        // Looking the user up by account gives back the name stored on the first connect.
        assertEquals("A", LIVDataManager.getLivUserInfoBeanForUserAccount(context(), "acct_a").getName());
        assertEquals("tok1", LIVDataManager.getToken(context(), user));
        // Connecting again updates the same user row and the same connection.
        LIVUserInfoBean again = connectUser("acct_a", "A2", "tok2");
        // Both the name and the token take the new values, while the earlier bean still yields
        // tok2, the token of the latest connect.
        assertEquals(user.getId(), again.getId());
        assertEquals("A2", LIVDataManager.getLivUserInfoBeanForUserAccount(context(), "acct_a").getName());
        assertEquals("tok2", LIVDataManager.getToken(context(), user));
        // An account that was never stored gives null, not an exception.
        assertNull(LIVDataManager.getLivUserInfoBeanForUserAccount(context(), "nobody"));

        // The anonymous visitor's generated id is kept, and a later id does not replace it.
        assertNull(LIVDataManager.getSettingForAnonymousVisitorId(context()));
        // anon_1 is connected first, so a user row exists before the setting names it; the setting
        // is read back as a user through getUserAccount.
        connectUser("anon_1", null, "tok3");
        LIVDataManager.upDateSettingForAnonymousVisitorId(context(), "anon_1");
        LIVDataManager.upDateSettingForAnonymousVisitorId(context(), "acct_a");
        assertEquals("anon_1", LIVDataManager.getSettingForAnonymousVisitorId(context()).getUserAccount());

        // Begin (triedRequest / sendChatBegin, then the begin event) and end.
        LIVTargetConnectionBean target = LIVDataForDB.getInstance().getTargetConnectionBean();
        // connectUser replaced the holder's target connection with anon_1's, and that target
        // connection has no conversation yet.
        assertNull(LIVDataManager.getLIVConversationBeanForLIVTargetConnectionBean(context(), target));
        // Creating the row and marking it chatting are two calls, as in the begin steps the
        // comment above names; isChatting is true only after the second.
        LIVConversationBean conversation = LIVDataManager.newConversationBeanForBegin(context(), target);
        LIVDataForDB.getInstance().setConversationBean(conversation);
        LIVDataManager.updataConversationForIsBegin(context(), conversation);
        assertTrue(LIVDataManager.getLIVConversationBeanForLIVTargetConnectionBean(context(), target).isChatting());
        // This call takes no conversation argument, yet the assertions below show it ended the row
        // set at 338: the same id, now not chatting.
        LIVDataManager.updataConversationBeanForEnd(context());
        LIVConversationBean stored = LIVDataManager.getLIVConversationBeanForLIVTargetConnectionBean(context(), target);
        assertEquals(conversation.getId(), stored.getId());
        assertFalse(stored.isChatting());
    }

    @Test
    public void messagesOfEachTypeAreReadBackAndPaged() {
        // Another user's message must not show in this user's history.
        connectUser("acct_other", "O", "tokO");
        // acct_other gets a message with an empty operator id. Because 8 is expected further down,
        // this message must not appear in acct_m's history.
        begin();
        LIVDataManager.addMessageForCreat(context(), new LIVMessage("1", false, new LIVChatTextMessage("other's"), "LIVChatTextMessage"), "");

        connectUser("acct_m", "M", "tokM");
        // This starts acct_m's own conversation, and every message after it attaches to that
        // conversation.
        begin();
        LIVChatVoiceMessage voice = new LIVChatVoiceMessage();
        voice.setFilePath("/v.amr");
        voice.setDuration(7);
        LIVchatFileMessage file = new LIVchatFileMessage();
        file.setName("a.pdf");
        file.setFileSize("1234");
        // The array holds eight different content kinds, and its order fixes the indexes that the
        // read-back checks use, from 0 for text to 7 for evaluate.
        LIVMessageContent[] contents = {new LIVChatTextMessage("hello"), new LIVChatSystemMessage("sys"),
                new LIVChatImageMessage("/i.jpg"), voice, new LIVChatVideoMessage("/m.mp4", "/t.jpg"), file,
                new LIVChatLocationMessage(31.2, 121.5, 15, "Shanghai"), new LIVChatEvaluateMessage("5", "good")};
        for (LIVMessageContent content : contents) {
            // The type string is the class's simple name, for example "LIVChatVoiceMessage". The
            // casts below only succeed if each message is read back as the class it was written
            // as.
            String type = content.getClass().getSimpleName();
            // Each of these eight messages is marked as sent by the user, with operator id op1;
            // checks on the last one confirm that both values survive storage.
            LIVDataManager.addMessageForCreat(context(), new LIVMessage("t", true, content, type), "op1");
        }
        // The chat screen reads history after LIVManager.switchUser(account).
        LIVManager.getInstance().switchUser("acct_m");
        // A start id of -1 with a page size of 10 asks for the newest page. Only 8 messages exist
        // here, so all 8 come back, oldest first.
        List<LIVMessage> read = LIVDataManager.pullMessage(context(), LIVDataForDB.getInstance().getTargetConnectionBean(), -1, 10L);
        assertEquals(8, read.size());
        assertEquals("hello", ((LIVChatTextMessage) read.get(0).getMessageContent()).getContent());
        assertEquals("sys", ((LIVChatSystemMessage) read.get(1).getMessageContent()).getContent());
        assertEquals("/i.jpg", ((LIVChatImageMessage) read.get(2).getMessageContent()).getFilePath());
        LIVChatVoiceMessage voiceRead = (LIVChatVoiceMessage) read.get(3).getMessageContent();
        // The voice file path and its duration are checked together as one string.
        assertEquals("/v.amr 7", voiceRead.getFilePath() + " " + voiceRead.getDuration());
        assertEquals("/t.jpg", ((LIVChatVideoMessage) read.get(4).getMessageContent()).getThumbnailPath());
        assertEquals("a.pdf", ((LIVchatFileMessage) read.get(5).getMessageContent()).getName());
        assertEquals("Shanghai", ((LIVChatLocationMessage) read.get(6).getMessageContent()).getLabel());
        assertEquals("good", ((LIVChatEvaluateMessage) read.get(7).getMessageContent()).getContent());
        assertTrue(read.get(7).isMeSend());
        assertEquals("op1", read.get(7).getOperatorServerId());

        // 17 more texts: the newest 10 come first, oldest first; then the 10 before them.
        for (int i = 0; i < 17; i++) {
            // These 17 texts, m0 to m16, are not marked as sent by the user and have an empty
            // operator id, which brings the conversation to 25 messages.
            LIVDataManager.addMessageForCreat(context(), new LIVMessage("t", false, new LIVChatTextMessage("m" + i), "LIVChatTextMessage"), "");
        }
        // Of the 25 messages (8 typed ones, then m0 to m16), the newest 10 are m7 to m16.
        List<LIVMessage> newest = LIVDataManager.pullMessage(context(), LIVDataForDB.getInstance().getTargetConnectionBean(), -1, 10L);
        assertEquals("10:m7..m16", texts(newest));
        // Passing an id pages backward to up to 10 messages older than it. Before m7 these are
        // a.pdf, the location, the evaluate, and m0 to m6.
        List<LIVMessage> before = LIVDataManager.pullMessage(context(), LIVDataForDB.getInstance().getTargetConnectionBean(), newest.get(0).getId(), 10L);
        assertEquals(10, before.size());
        assertEquals("a.pdf", ((LIVchatFileMessage) before.get(0).getMessageContent()).getName());
        assertEquals("m6", ((LIVChatTextMessage) before.get(9).getMessageContent()).getContent());
        // Older than a.pdf are only text, system, image, voice and video, so a short page returns
        // the 5 that exist.
        assertEquals(5, LIVDataManager.pullMessage(context(), LIVDataForDB.getInstance().getTargetConnectionBean(), before.get(0).getId(), 10L).size());
    }

    /** Issue 18: a setting stored with no visitor reads as none; a closed helper opens again. */
    @Test
    public void settingWithoutVisitorAndClosedHelper() throws Exception {
        // The setting table is cleared through the ORMLite helper so that no earlier write in this
        // database can answer the lookup.
        TableUtils.clearTable(LIVDataHelper.getHelper(context()).getConnectionSource(), LIVSdkSettingBean.class);
        // no_such_user has no user row, so a setting naming it reads back as null instead of as a
        // setting with no user.
        LIVDataManager.upDateSettingForAnonymousVisitorId(context(), "no_such_user");
        assertNull(LIVDataManager.getSettingForAnonymousVisitorId(context()));
        // After the helper is closed, connectUser's next calls get a working helper again; the
        // name read back at 406 shows this.
        LIVDataHelper.getHelper(context()).close();
        connectUser("acct_c", "C", "tokC");
        assertEquals("C", LIVDataManager.getLivUserInfoBeanForUserAccount(context(), "acct_c").getName());
        // The table is cleared again so that no visitor setting from this test remains for other
        // tests.
        TableUtils.clearTable(LIVDataHelper.getHelper(context()).getConnectionSource(), LIVSdkSettingBean.class);
    }

    /**
     * This creates a conversation for the target connection currently in the holder and makes it
     * the current conversation, which is where the following addMessageForCreat calls store their
     * messages.
     */
    private void begin() {
        LIVConversationBean conversation = LIVDataManager.newConversationBeanForBegin(context(), LIVDataForDB.getInstance().getTargetConnectionBean());
        LIVDataForDB.getInstance().setConversationBean(conversation);
    }

    /**
     * This reduces a page to "count:first..last", for example "10:m7..m16". It assumes a non-empty
     * list that holds only text messages, since it reads index 0 and casts every entry.
     */
    private static String texts(List<LIVMessage> messages) {
        List<String> out = new ArrayList<>();
        for (LIVMessage m : messages) {
            out.add(((LIVChatTextMessage) m.getMessageContent()).getContent());
        }
        return out.size() + ":" + out.get(0) + ".." + out.get(out.size() - 1);
    }
}
