/*
 * Runs robot chats through LIVManager. The server's serviceStatus setting, made before connect,
 * decides the mode: 1 for a robot chat that can close but cannot switch, 3 for a robot chat that
 * can switch to an operator. One receiver listener gathers the text of both robot and chat text
 * messages into texts, and Calls gathers callback outcomes. Tests wait for both with
 * AppHost.idleUntil. The server's operator-side endpoints send operator messages and report what
 * the user sent, which the tests compare as an ordered list.
 */
package com.lornetec.live800lib.live800sdk.manager;

import com.lornetec.live800lib.AppHost;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.listener.LIVCloseChattingListener;
import com.lornetec.live800lib.live800sdk.listener.LIVConnecttListener;
import com.lornetec.live800lib.live800sdk.listener.LIVReceiverListener;
import com.lornetec.live800lib.live800sdk.listener.LIVSendMediaMessageListener;
import com.lornetec.live800lib.live800sdk.listener.LIVSendMessageListener;
import com.lornetec.live800lib.live800sdk.listener.LIVToChatServiceListener;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatTextMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotTextMessage;
import com.lornetec.live800lib.live800sdk.request.LIVUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 24: a host app's robot chat through LIVManager, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RobotChatTest {
    private ChatServer server;
    /**
     * Answers from the robot and from an operator both end up here, in the order they arrive.
     */
    private final List<String> texts = new ArrayList<>();
    /**
     * Robot answers arrive as LIVRobotTextMessage and operator messages as LIVChatTextMessage; any
     * other content is ignored.
     */
    private final LIVReceiverListener receiver = new LIVReceiverListener() {
        @Override
        public void onReceiver(LIVMessage m) {
            if (m.getMessageContent() instanceof LIVRobotTextMessage) {
                texts.add(((LIVRobotTextMessage) m.getMessageContent()).getContent());
            } else if (m.getMessageContent() instanceof LIVChatTextMessage) {
                texts.add(((LIVChatTextMessage) m.getMessageContent()).getContent());
            }
        }
    };
    private final Calls calls = new Calls();

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.startServices();
        LIVManager.getInstance().setServerUrl(server.getBaseUrl());
        // The listener is registered once per test, after the services start and the server URL is
        // set.
        LIVManager.getInstance().setReceiverListener(receiver);
    }

    @After
    public void tearDown() {
        LIVManager.getInstance().stopReceiverService();
        // Removing the listener stops it from receiving messages in later tests.
        LIVManager.getInstance().removeReceiverListener(receiver);
        server.stop();
    }

    @Test
    public void robotAnswersAndTheChatCloses() throws Exception {
        // The setting has to be made before connect, because the connect response is what reports
        // the service status.
        server.setSetting("serviceStatus", "1");
        connect("robot-a");
        // The message takes its time from LIVChaterData, and its type name matches its content
        // class.
        LIVManager.getInstance().sendMessage(new LIVMessage(LIVChaterData.getInstance().getTime(), true,
                new LIVRobotTextMessage("What are your opening hours?"), "LIVRobotTextMessage"), calls);
        assertTrue(AppHost.idleUntil(() -> texts.contains("Our service is open from 9:00 to 18:00, Monday to Friday."), 5000));
        LIVManager.getInstance().closeChatting(calls);
        assertTrue(AppHost.idleUntil(() -> calls.log.contains("closed"), 5000));
        // The server saw, from the user, a begin event, the question as text, then an end event,
        // in that order.
        assertEquals("[begin, text, end]", robotRequests("robot-a"));
    }

    @Test
    public void robotChatSwitchesToAnOperator() throws Exception {
        // With status 3 the robot chat may switch to a human operator.
        server.setSetting("serviceStatus", "3");
        connect("robot-b");
        LIVManager.getInstance().robotServiceToChatService(calls);
        assertTrue(AppHost.idleUntil(() -> calls.log.contains("switched"), 5000));
        // The operator's message is posted to the server and must reach the receiver listener
        // within 8 seconds.
        AppHost.http("POST", server.getBaseUrl() + "/operator-side/send?userAccount=robot-b", "{\"type\":\"text\",\"content\":\"Alice here\"}");
        assertTrue(AppHost.idleUntil(() -> texts.contains("Alice here"), 8000));
        // Now a human chat: no longer in robot mode.
        LIVManager.getInstance().robotServiceToChatService(calls);
        // Once the chat is with a human, a second switch fails with 19995.
        assertEquals("19995", calls.log.get(calls.log.size() - 1));
    }

    @Test
    public void switchNeedsStatus3AndRobotChatsCanReconnect() {
        server.setSetting("serviceStatus", "1");
        connect("robot-c");
        LIVManager.getInstance().robotServiceToChatService(calls);
        // Under status 1 the switch fails with 19995. After that failure, connecting the same
        // account again must still succeed.
        assertEquals("19995", calls.log.get(calls.log.size() - 1));
        connect("robot-c");
    }

    /**
     * The first new log entry after the call must be "connected", and it must arrive within 5
     * seconds.
     */
    private void connect(String account) {
        LIVUserInfo info = new LIVUserInfo();
        info.setUserId(account);
        info.setName(account);
        int before = calls.log.size();
        LIVManager.getInstance().connect(info, calls, "", "", "");
        assertTrue(AppHost.idleUntil(() -> calls.log.size() > before, 5000));
        assertEquals("connected", calls.log.get(before));
    }

    /** What the user sent to the robot: eventType for events, else msgType. */
    private String robotRequests(String account) throws Exception {
        // "other" is the server's list of stored messages for the account, each with a from field.
        JSONArray other = new JSONObject(AppHost.http("GET", server.getBaseUrl() + "/operator-side/messages?userAccount=" + account, null))
                .getJSONArray("other");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < other.length(); i++) {
            JSONObject o = other.getJSONObject(i);
            // Only entries from the user count. An event entry adds its eventType, for example
            // "begin"; any other entry adds its msgType, for example "text".
            if (o.getString("from").equals("user")) {
                out.add(o.getString("msgType").equals("event") ? o.getString("eventType") : o.getString("msgType"));
            }
        }
        return out.toString();
    }

    /** Records each callback: a word for success, the error code for a failure. */
    static class Calls implements LIVConnecttListener, LIVSendMessageListener, LIVSendMediaMessageListener, LIVCloseChattingListener, LIVToChatServiceListener {
        /**
         * Entries follow callback order, and every listener kind writes into this one list, so
         * indexes count all outcomes together.
         */
        final List<String> log = new ArrayList<>();

        public void onConnectSuccess() { log.add("connected"); }
        public void onConnectError(LIVError e) { log.add(e.getCode()); }
        public void onSendMessageSuccess(LIVMessage m) { log.add("sent"); }
        public void onSendMessageError(LIVMessage m, LIVError e) { log.add(e.getCode()); }
        /**
         * Progress is not recorded, so log indexes count only outcomes.
         */
        public void onSendMessageProgress(LIVMessage m, int percent) { }
        public void onCloseChattingSuccess() { log.add("closed"); }
        public void onCloseChattingError(LIVError e) { log.add(e.getCode()); }
        public void onToChatServiceSuccess() { log.add("switched"); }
        public void onToChatServiceErorr(LIVError e) { log.add(e.getCode()); }
    }
}
