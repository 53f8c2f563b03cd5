/*
 * Drives LIVManager the way a host app calls it, against a chat server started on a free port for
 * each test, with the app's services already running. Outcomes arrive through a
 * RobotChatTest.Calls log. The connect helper notes how many entries the log holds, idles the main
 * looper until one more appears, then compares that entry. Tests run in name order, so
 * a_settingsAndSwitchUser runs while this process has made no connect yet. The server's
 * operator-side endpoints are used both to send operator messages and to read what it stored for
 * an account.
 */
package com.lornetec.live800lib.live800sdk.manager;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.lornetec.live800lib.AppHost;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.live800sdk.listener.LIVReceiverListener;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatTextMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVchatFileMessage;
import com.lornetec.live800lib.live800sdk.receiver.LIVReceiverService;
import com.lornetec.live800lib.live800sdk.request.LIVUserInfo;
import com.lornetec.live800lib.live800sdk.response.LIVConnectResponse;
import com.lornetec.live800lib.ui.activity.LIVChatActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25 and 26: LIVManager calls a host app makes beyond the screens. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ManagerCallsTest {
    /**
     * Each test starts its own server in setUp and stops it in tearDown.
     */
    private ChatServer server;
    /**
     * The log records each callback as a word on success, such as "connected", or as the error
     * code on failure.
     */
    private final RobotChatTest.Calls calls = new RobotChatTest.Calls();

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.startServices();
        // The URL can only be set after the server has started, because the port is chosen at
        // start.
        LIVManager.getInstance().setServerUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        LIVManager.getInstance().stopReceiverService();
        server.stop();
    }

    /** Runs first (name order): nothing has connected yet in this process. */
    @Test
    public void a_settingsAndSwitchUser() throws Exception {
        LIVManager manager = LIVManager.getInstance();
        // No connect has happened yet, so the evaluation list is still null.
        assertNull(manager.getEvaluateList());
        manager.setAppKey("not-the-key");
        // With an unknown app key, connect reports code 10001. With the demo key it succeeds, and
        // the list then holds the values 1 to 7.
        connect("calls-p", "10001");
        manager.setAppKey("demo-app-key");
        connect("calls-p", "connected");
        List<String> values = new ArrayList<>();
        for (LIVConnectResponse.Evaluate e : manager.getEvaluateList()) {
            values.add(e.getValue());
        }
        assertEquals("[1, 2, 3, 4, 5, 6, 7]", values.toString());
        connect("calls-q", "connected");
        // After calls-q connects, switching back to calls-p must restore calls-p as the holder's
        // user, with the same token the server holds for that account.
        manager.switchUser("calls-p");
        // The server reports, per account, JSON that includes the token it issued.
        String token = new JSONObject(AppHost.http("GET", server.getBaseUrl() + "/operator-side/messages?userAccount=calls-p", null)).getString("token");
        assertEquals("calls-p", LIVDataForDB.getInstance().getUserInfoBean().getUserAccount());
        assertEquals(token, LIVDataForDB.getInstance().getConnectionBean().getToken());

        // Issue 19: two connects in the same turn run once; a file, for which no message is
        // built after its upload, is reported as not sent.
        LIVUserInfo info = new LIVUserInfo();
        info.setUserId("calls-p");
        // The log size taken here is the base for counting the callbacks that follow.
        int before = calls.log.size();
        manager.connect(info, calls, "", "", "");
        // Both connects are made before the looper runs. The waits below expect exactly one
        // callback: the first within 8 seconds, and no second one within 3.
        manager.connect(info, calls, "", "", "");
        assertTrue(AppHost.idleUntil(() -> calls.log.size() > before, 8000));
        assertFalse(AppHost.idleUntil(() -> calls.log.size() > before + 1, 3000));
        LIVchatFileMessage file = new LIVchatFileMessage();
        // The file is an empty temporary .pdf; only its path goes into the message.
        file.setFilePath(File.createTempFile("calls", ".pdf").getPath());
        manager.sendMediaMessage(new LIVMessage("1", true, file, "LIVchatFileMessage"), calls);
        assertTrue(AppHost.idleUntil(() -> calls.log.size() > before + 1, 8000));
        // The entry at index before is the single connect result, so the entry after it belongs to
        // the file send and holds code 19995.
        assertEquals("19995", calls.log.get(before + 1));
    }

    @Test
    public void receiverListenersAddRemoveClean() throws Exception {
        Texts a = new Texts(), b = new Texts(), c = new Texts();
        LIVManager manager = LIVManager.getInstance();
        // Two listeners are registered. Only b is waited for, so a must already have received
        // "one" by the time b has.
        manager.setReceiverListener(a);
        manager.setReceiverListener(b);
        connect("calls-l", "connected");
        operatorSays("calls-l", "one");
        assertTrue(AppHost.idleUntil(() -> b.contains("one"), 8000));
        assertTrue(a.contains("one"));
        // After a is removed, b still receives messages and a does not.
        manager.removeReceiverListener(a);
        operatorSays("calls-l", "two");
        assertTrue(AppHost.idleUntil(() -> b.contains("two"), 8000));
        assertFalse(a.contains("two"));
        // Clearing drops every listener, including b, so only c, added afterwards, gets "three".
        manager.cleanReceiverListener();
        manager.setReceiverListener(c);
        operatorSays("calls-l", "three");
        assertTrue(AppHost.idleUntil(() -> c.contains("three"), 8000));
        assertFalse(b.contains("three"));
    }

    @Test
    public void authoritiesNameTheCameraPhotoProvider() {
        LIVChatActivity chat = AppHost.openChat(server, "liv_user2").get();
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted and a camera activity is registered for
        // ACTION_IMAGE_CAPTURE, so the tap on the camera icon can find a camera to start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Clearing the started activities means the checks below see only what the taps start.
        shadowOf(chat).clearNextStartedActivities();
        // With empty authorities the tap starts nothing. With the authority set, the capture
        // intent carries an output Uri under that authority.
        LIVManager.getInstance().setAuthorities("");
        AppHost.view(chat, "liv_camera_iv").performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
        LIVManager.getInstance().setAuthorities("com.lornetec.live800sdk.fileprovider");
        AppHost.view(chat, "liv_camera_iv").performClick();
        Uri photo = shadowOf(chat).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lornetec.live800sdk.fileprovider", photo.getAuthority());
    }

    /** Issue 18: an image with no size and a message whose time is not a number still reach the listeners. */
    @Test
    public void pollReplyWithoutSizeOrTimeReachesListeners() throws Exception {
        connect("calls-o", "connected");
        List<String> got = new ArrayList<>();
        // Non-text content is recorded by its class's simple name, so the image arrives as
        // "LIVChatImageMessage".
        LIVManager.getInstance().setReceiverListener(m -> got.add(m.getMessageContent() instanceof LIVChatTextMessage
                ? ((LIVChatTextMessage) m.getMessageContent()).getContent() : m.getMessageContent().getClass().getSimpleName()));
        // A separate service instance receives the reply JSON directly through onResponse, so no
        // request is made.
        LIVReceiverService poller = Robolectric.buildService(LIVReceiverService.class).create().get();
        // The image entry has a media id and a numeric msgTime but no size. The text entry has an
        // empty msgTime.
        poller.onResponse("{\"code\":\"0\",\"content\":[{\"msgType\":\"image\",\"mediaId\":\"m1\",\"msgTime\":\""
                + System.currentTimeMillis() + "\"},{\"msgType\":\"text\",\"content\":\"untimed\",\"msgTime\":\"\"}]}");
        assertTrue(AppHost.idleUntil(() -> got.contains("LIVChatImageMessage") && got.contains("untimed"), 3000));
    }

    private void connect(String account, String outcome) {
        LIVUserInfo info = new LIVUserInfo();
        info.setUserId(account);
        info.setName(account);
        int before = calls.log.size();
        // The three empty strings are passed unchanged in every connect in these tests.
        LIVManager.getInstance().connect(info, calls, "", "", "");
        assertTrue(AppHost.idleUntil(() -> calls.log.size() > before, 8000));
        // The first new entry must match the outcome, which is "connected" or an error code such
        // as "10001".
        assertEquals(outcome, calls.log.get(before));
    }

    private void operatorSays(String account, String text) throws Exception {
        // The text is placed into the JSON without escaping, so it must contain no quotes or
        // backslashes.
        AppHost.http("POST", server.getBaseUrl() + "/operator-side/send?userAccount=" + account, "{\"type\":\"text\",\"content\":\"" + text + "\"}");
    }

    /**
     * A Texts object is itself the list of received text contents; it ignores every other content
     * kind.
     */
    static class Texts extends ArrayList<String> implements LIVReceiverListener {
        @Override
        public void onReceiver(LIVMessage m) {
            if (m.getMessageContent() instanceof LIVChatTextMessage) {
                add(((LIVChatTextMessage) m.getMessageContent()).getContent());
            }
        }
    }
}
