/*
 * Drives the launcher screen UserActivity against a stub ChatServer. Picking a profile changes the
 * current-user label, starting a chat carries the launcher's routing and invite fields to the
 * server, and deleting a profile's history removes its stored rows and received media. Each test
 * gets a fresh server and services in setUp and ends with ChatFlowTest.endProcess. Helpers such as
 * open, connected, history, operatorSend and file come from ChatFlowTest through the static
 * import.
 */
package com.lornetec.live800lib.ui;

import android.widget.EditText;
import android.widget.TextView;

import com.lornetec.live800lib.AppHost;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.bean.LIVTargetConnectionBean;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataDaoUtil;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatImageMessage;
import com.lornetec.live800lib.ui.activity.LIVChatActivity;
import com.lornetec.live800lib.ui.activity.UserActivity;
import com.lornetec.live800lib.ui.data.ChatData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import stubs.server.ChatServer;

import static com.lornetec.live800lib.ui.ChatFlowTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.startServices();
    }

    @After
    public void tearDown() {
        endProcess(server);
    }

    /**
     * Each call builds a new launcher and points its host field at this test's server, so any chat
     * it starts talks to the stub.
     */
    private UserActivity launcher() {
        UserActivity launcher = Robolectric.buildActivity(UserActivity.class).setup().get();
        ((EditText) AppHost.view(launcher, "host")).setText(server.getBaseUrl());
        return launcher;
    }

    /** Job 1. */
    @Test
    public void pickProfileShowsCurrentUser() {
        UserActivity launcher = launcher();
        TextView label = (TextView) AppHost.view(launcher, "liv_user");
        AppHost.view(launcher, "liv_user2").performClick();
        assertEquals("当前用户：user2", label.getText().toString());
        // Profile 0 is the anonymous visitor, shown with its own label text rather than a user
        // name.
        AppHost.view(launcher, "liv_user0").performClick();
        assertEquals("当前用户：游客", label.getText().toString());
    }

    /** Job 2: the chat connects with the launcher's fields (routing in begin, invite text in info.other). */
    @Test
    public void startChatWithLauncherFields() throws Exception {
        UserActivity launcher = launcher();
        ((EditText) AppHost.view(launcher, "operatorId")).setText("op9");
        ((EditText) AppHost.view(launcher, "skillId")).setText("sk5");
        ((EditText) AppHost.view(launcher, "ohter")).setText("invite me");
        AppHost.view(launcher, "liv_user1").performClick();
        AppHost.view(launcher, "liv_selection_btn").performClick();
        // The chat is built from the start intent the launcher recorded, so it receives the
        // launcher's extras.
        connected(Robolectric.buildActivity(LIVChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup());
        assertTrue(LIVDataForDB.getInstance().getConversationBean().isChatting());

        JSONObject got = history(server, USER1);
        assertEquals("invite me", got.getJSONObject("info").getString("other"));
        // The first entry in the first conversation's log is the begin event, which carries
        // routingInfo.
        JSONObject begin = got.getJSONArray("conversations").getJSONObject(0).getJSONArray("log").getJSONObject(0);
        assertEquals("op9", begin.getJSONObject("routingInfo").getString("operatorId"));
        assertEquals("sk5", begin.getJSONObject("routingInfo").getString("skillId"));
    }

    /** Job 3: a user's rows and media file go; so do the anonymous visitor's rows. */
    @Test
    public void deleteHistoryOfPickedProfile() throws Exception {
        ActivityController<LIVChatActivity> chat = open(server, "liv_user3");
        operatorSend(server, USER3, "{\"type\":\"image\",\"path\":\"" + file(".png") + "\"}");
        List<LIVMessage> shown = ChatData.getInstance().getChatDataList();
        // ChatData's list is the same object the screen fills, so the lambda sees the image
        // arrive; its status is checked before its file path is read.
        assertTrue(AppHost.idleUntil(() -> !shown.isEmpty() && shown.get(0).getSendOrReceivedStatus() == 1, 8000));
        // The local path of the received image is kept so the file itself can be checked after the
        // delete.
        File media = new File(((LIVChatImageMessage) shown.get(0).getMessageContent()).getFilePath());
        assertTrue(media.exists());
        deleteHistory(chat, "liv_user3");
        assertTrue(AppHost.idleUntil(() -> !media.exists(), 2000));

        chat = open(server, "liv_user0");
        // The anonymous visitor has no fixed account name, so the operator addresses it by the
        // account stored in user info.
        operatorSend(server, LIVDataForDB.getInstance().getUserInfoBean().getUserAccount(), "{\"type\":\"text\",\"content\":\"hi\"}");
        assertTrue(AppHost.idleUntil(() -> !shown.isEmpty(), 8000));
        deleteHistory(chat, "liv_user0");
    }

    /** Leaves the chat, then deletes the profile's history on the launcher: the stored rows go. */
    private void deleteHistory(ActivityController<LIVChatActivity> chat, String profile) {
        // The target is read while the chat is still open, because the stored rows are queried by
        // it both before and after the delete.
        LIVTargetConnectionBean target = LIVDataForDB.getInstance().getTargetConnectionBean();
        // Rows must exist first, so that an empty result after the delete shows they were removed.
        assertFalse(LIVDataDaoUtil.getMessage(chat.get(), target, -1, -1L).isEmpty());
        // The chat is destroyed before the launcher deletes, so the deletion happens with the chat
        // closed.
        chat.pause().stop().destroy();
        UserActivity launcher = launcher();
        AppHost.view(launcher, profile).performClick();
        AppHost.view(launcher, "delete").performClick();
        // Deletion is confirmed when the same query comes back empty within 5000 ms.
        assertTrue(AppHost.idleUntil(() -> LIVDataDaoUtil.getMessage(launcher, target, -1, -1L).isEmpty(), 5000));
    }
}
