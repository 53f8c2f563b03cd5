package com.lornetec.live800lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lornetec.live800lib.AppHost;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.ui.activity.LIVChatActivity;
import com.lornetec.live800lib.ui.activity.UserActivity;
import com.lornetec.live800lib.util.MResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ChatServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatFlowTest {
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = AppHost.startServer();
        AppHost.startServices();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startChatFromLauncher() {
        LIVChatActivity chat = AppHost.openChat(server, "liv_user1").get();
        assertTrue(LIVDataForDB.getInstance().getConversationBean().isChatting());
        System.out.println("SCREEN: " + AppHost.screenText(chat));
    }
}
