/*
 * Runs the chat screen end to end against a local ChatServer. Each test starts the server and
 * services, opens LIVChatActivity through AppHost or through the launch intent that UserActivity
 * builds, then acts on views found by resource name. Operator messages are posted as JSON to the
 * server's operator-side send endpoint. Results are read back two ways: from the rows the list
 * adapter draws, and from the conversation history the server returns. AppHost.idleUntil waits for
 * a condition up to a limit, so asserting it false makes a test wait out the whole limit. tearDown
 * stops the receiver service and clears its listener so no polling carries into the next test.
 */
package com.lornetec.live800lib.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lornetec.live800lib.AppHost;
import com.lornetec.live800lib.live800sdk.config.LIVConstant;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataManager;
import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.listener.LIVMediaFileListener;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatImageMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVoiceMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVchatFileMessage;
import com.lornetec.live800lib.live800sdk.receiver.LIVMediaUtil;
import com.lornetec.live800lib.ui.activity.LIVChatActivity;
import com.lornetec.live800lib.ui.activity.UserActivity;
import com.lornetec.live800lib.ui.data.ChatData;
import com.lornetec.live800lib.ui.view.bubble.AcceptBubbleView;
import com.lornetec.live800lib.ui.view.bubble.AcceptImageBubbleView;
import com.lornetec.live800lib.ui.view.bubble.AcceptMediaBubbleView;
import com.lornetec.live800lib.ui.view.bubble.AcceptVoiceBubbliView;
import com.lornetec.live800lib.ui.view.bubble.SendBubbleView;
import com.lornetec.live800lib.ui.view.bubble.SystemBubbleView;
import com.lornetec.live800lib.ui.view.emotiongridview.EmotionGridView;
import com.lornetec.live800lib.ui.view.toolbarpanel.ToolbarpanelView;
import com.lornetec.live800lib.ui.view.xlistview.XListView;
import com.lornetec.live800lib.util.MResource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatFlowTest {
    /**
     * Tests pair each account with the profile button of the same number, such as USER1 with
     * "liv_user1", and look up server history by the account.
     */
    static final String USER1 = "1231231231a2342_daa11", USER2 = "123123a12312342_bdb11", USER3 = "123123123212da34_1cc1";
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test lets the exact conversation counts asserted below start from
        // nothing.
        server = AppHost.startServer();
        AppHost.startServices();
    }

    @After
    public void tearDown() {
        endProcess(server);
    }

    /** As the process ends: no poller or receiver listener outlives the test. */
    static void endProcess(ChatServer server) {
        LIVManager.getInstance().stopReceiverService();
        LIVManager.getInstance().cleanReceiverListener();
        server.stop();
    }

    static ActivityController<LIVChatActivity> open(ChatServer server, String profile) {
        // Returns only after the connect has reported, so a test can read history or rows right
        // away.
        return connected(AppHost.openChat(server, profile));
    }

    /** Waits until the connect has reported (the loading dialog is gone). */
    static ActivityController<LIVChatActivity> connected(ActivityController<LIVChatActivity> chat) {
        // The newest dialog is taken to be the loading dialog, so this must run right after the
        // screen is set up and before any other dialog shows.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.idleUntil(() -> !loading.isShowing(), 8000));
        return chat;
    }

    static void operatorSend(ChatServer server, String account, String json) throws Exception {
        // The JSON "type" picks the kind of item the server queues for the account (text, system,
        // image, voice, video, file, end); media types carry a local "path".
        AppHost.http("POST", server.getBaseUrl() + "/operator-side/send?userAccount=" + account, json);
    }

    static JSONObject history(ChatServer server, String account) throws Exception {
        // Tests read its "conversations" array, where a new entry appears each time a chat is
        // begun.
        return new JSONObject(AppHost.http("GET", server.getBaseUrl() + "/operator-side/messages?userAccount=" + account, null));
    }

    /** Whether what both sides sent in the account's conversations contains the text. */
    private boolean serverGot(String account, String text) {
        // Any error, such as a refused request or an unparsable answer, reads as false, so a
        // waiting loop keeps trying rather than throwing.
        try {
            return history(server, account).getJSONArray("conversations").toString().contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    /** The chat list's rows as its adapter draws them. */
    private static List<View> rows(LIVChatActivity chat) {
        ListView lv = (ListView) AppHost.view(chat, "liv_chat_lv");
        // The list's adapter wraps the real one with header and footer views, so the wrapped
        // adapter is read to count only message rows.
        ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // A null convertView makes a fresh row each time, so the rows reflect the data as it
            // is now.
            out.add(a.getView(i, null, lv));
        }
        return out;
    }

    private static String text(View row) {
        // A row that shows no text joins to "", which the stored-file check relies on.
        return String.join(" ", AppHost.texts(row));
    }

    private static boolean hasRow(LIVChatActivity chat, Class<?> type, String text) {
        for (View row : rows(chat)) {
            // Passing View.class matches any row, so only the text is checked.
            if (type.isInstance(row) && text(row).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void send(LIVChatActivity chat, String text) {
        ((EditText) AppHost.view(chat, "liv_input_box")).setText(text);
        // The send button reads the box at click time, so the text must be set first.
        AppHost.view(chat, "liv_send_btn").performClick();
    }

    /** The launcher's start intent with the given host and app key fields. */
    private Intent launch(String profile, String host, String appKey) {
        UserActivity launcher = Robolectric.buildActivity(UserActivity.class).setup().get();
        ((EditText) AppHost.view(launcher, "host")).setText(host);
        ((EditText) AppHost.view(launcher, "appkey")).setText(appKey);
        // profile is the resource name of the profile view to click, such as "liv_user0".
        AppHost.view(launcher, profile).performClick();
        AppHost.view(launcher, "liv_selection_btn").performClick();
        // Only the intent is taken, so the caller decides whether and how to build the chat screen
        // from it.
        return shadowOf(launcher).getNextStartedActivity();
    }

    static String closedHost() throws Exception {
        // Port 0 gives a free port and the socket closes on return, so connects to this URL are
        // refused unless something else takes the port meanwhile.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    /** Job 4: connect begins a chat; re-opening the screen while it is live resumes it (no new begin). */
    @Test
    public void connectBeginsThenResumesLiveChat() throws Exception {
        ActivityController<LIVChatActivity> chat = open(server, "liv_user1");
        assertEquals(1, history(server, USER1).getJSONArray("conversations").length());
        // Destroying the screen leaves the conversation stored as live.
        chat.pause().stop().destroy();

        open(server, "liv_user1");
        assertTrue(LIVDataForDB.getInstance().getConversationBean().isChatting());
        // Still one conversation, so the second open resumed the stored chat instead of beginning
        // another.
        assertEquals(1, history(server, USER1).getJSONArray("conversations").length());
    }

    /** Job 4: service status 0, a server error code and a network error each show as a system row. */
    @Test
    public void connectErrorsShowAsSystemRows() throws Exception {
        server.setSetting("serviceStatus", "0");
        assertConnectFails(launch("liv_user0", server.getBaseUrl(), "demo-app-key"), "客服不在线，请稍后再试");
        // Service status is set back so that the next two cases fail only on the app key and on
        // the refused host.
        server.setSetting("serviceStatus", "2");
        assertConnectFails(launch("liv_user0", server.getBaseUrl(), "wrong-key"), "wrong app key");
        assertConnectFails(launch("liv_user0", closedHost(), "demo-app-key"), "网络请求失败");
    }

    private void assertConnectFails(Intent intent, String reason) {
        ActivityController<LIVChatActivity> chat = Robolectric.buildActivity(LIVChatActivity.class, intent).setup();
        // The row text is the fixed prefix followed by the reason, and the reason is the assertion
        // message, so a failure names its case.
        assertTrue(reason, AppHost.idleUntil(() -> hasRow(chat.get(), SystemBubbleView.class, "连接失败,错误原因:" + reason), 8000));
        chat.pause().stop().destroy();
    }

    /**
     * Issues 11 and 14: user2 has a stored live chat; after user1's live chat, user2's failed
     * connect polls with no token of user1's, nor sends user2's line into user1's chat.
     */
    @Test
    public void failedConnectShowsNoOtherProfilesChat() throws Exception {
        // The user2 chat is begun first and the user1 chat last, so stored data holds a live user2
        // chat while the last session belongs to user1.
        open(server, "liv_user2").pause().stop().destroy();
        open(server, "liv_user1").pause().stop().destroy();
        ActivityController<LIVChatActivity> chat = Robolectric.buildActivity(LIVChatActivity.class,
                launch("liv_user2", server.getBaseUrl(), "wrong-key")).setup();
        assertTrue(AppHost.idleUntil(() -> hasRow(chat.get(), SystemBubbleView.class, "wrong app key"), 8000));
        operatorSend(server, USER1, "{\"type\":\"text\",\"content\":\"for user1 only\"}");
        // The whole 5000 limit must pass without the row appearing, so this check makes the test
        // slow by design.
        assertFalse(AppHost.idleUntil(() -> hasRow(chat.get(), View.class, "for user1 only"), 5000));
        send(chat.get(), "user2 line");
        assertFalse(AppHost.idleUntil(() -> serverGot(USER1, "user2 line"), 3000));
    }

    /** Issue 5 item 4: a failed session check, a check answer that does not parse, a failed begin send. */
    @Test
    public void connectGoesThroughAfterFailedConnect() throws Exception {
        // Each case breaks the host at a different step: on the first two after getInfo has been
        // sent, on the third after the session check has been answered.
        failThenConnect("liv_user1", USER1, false, closedHost());
        // The host points at a path whose answer is expected not to parse as a session check.
        failThenConnect("liv_user2", USER2, false, server.getBaseUrl() + "/survey?x=");
        failThenConnect("liv_user3", USER3, true, closedHost());
    }

    /**
     * Runs the main looper one task at a time until getInfo is sent (connect_main made its handler)
     * or, afterCheck, until its answer sent the session check; then breaks the host. A connect
     * after that must begin a chat.
     */
    private void failThenConnect(String profile, String account, boolean afterCheck, String badHost) throws Exception {
        ActivityController<LIVChatActivity> chat = Robolectric.buildActivity(LIVChatActivity.class,
                launch(profile, server.getBaseUrl(), "demo-app-key")).create();
        // The handler and the connect response are saved before the loop, which ends as soon as
        // the watched field holds a different object.
        Object handler = ReflectionHelpers.getField(LIVManager.getInstance(), "mainThreadHandler");
        Object response = LIVChaterData.getInstance().getLIVConnectResponse();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // If 8000 passes without the change, the loop still exits and the host is switched anyway.
        long end = System.currentTimeMillis() + 8000;
        while ((afterCheck ? LIVChaterData.getInstance().getLIVConnectResponse() == response
                : ReflectionHelpers.getField(LIVManager.getInstance(), "mainThreadHandler") == handler)
                && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                // With no queued task, yielding lets background request threads post their results
                // to the main looper.
                Thread.yield();
            } else {
                // Running exactly one task at a time lets the host switch land right after the
                // watched step and before the next one.
                looper.runOneTask();
            }
        }
        // The host is a shared static, so every later request in this connect goes to badHost.
        LIVConstant.HOST = badHost;
        assertTrue(profile, AppHost.idleUntil(() -> hasRow(chat.get(), SystemBubbleView.class, "连接失败"), 3000));
        // The screen was only created, so destroy is the one lifecycle step needed.
        chat.destroy();
        open(server, profile);
        // Exactly one conversation means the failed connect began none and the new one began a
        // chat.
        assertEquals(profile, 1, history(server, account).getJSONArray("conversations").length());
    }

    /** Job 5: the screen opens with the newest 10 stored messages; a pull loads 10 older. */
    @Test
    public void historyShowsNewestTenAndPullLoadsOlder() throws Exception {
        ActivityController<LIVChatActivity> chat = open(server, "liv_user2");
        // The screen stays open while the 25 messages arrive, so all of them are stored.
        for (int i = 1; i <= 25; i++) {
            operatorSend(server, USER2, "{\"type\":\"text\",\"content\":\"m" + i + "\"}");
        }
        assertTrue(AppHost.idleUntil(() -> hasRow(chat.get(), View.class, "m25"), 8000));
        chat.pause().stop().destroy();

        LIVChatActivity again = open(server, "liv_user2").get();
        List<View> rows = rows(again);
        // Only the newest 10 are loaded, oldest first: m16 at the top and m25 at the bottom.
        assertEquals(10, rows.size());
        assertTrue(text(rows.get(0)).contains("m16"));
        assertTrue(text(rows.get(9)).contains("m25"));
        XListView list = (XListView) AppHost.view(again, "liv_chat_lv");
        ((XListView.IXListViewListener) ReflectionHelpers.getField(list, "listener")).onRefresh();
        rows = rows(again);
        // One pull adds exactly the 10 older messages, m6 to m15, above the rest.
        assertEquals(20, rows.size());
        assertTrue(text(rows.get(0)).contains("m6"));

        // Issue 20: a file the host app sent through the SDK has no bubble; its row draws empty.
        LIVchatFileMessage file = new LIVchatFileMessage();
        file.setName("a.pdf");
        // Stored with the current time, the file message becomes the newest, so it is row 9 after
        // the next open.
        LIVDataManager.addMessageForCreat(again, new LIVMessage(ChatData.getInstance().getTime(), true, file, "LIVchatFileMessage"), "");
        again.finish();
        assertEquals("", text(rows(open(server, "liv_user2").get()).get(9)));
    }

    /** Job 6: 1000 characters are sent and shown as a sent bubble; 1001 give the toast and stay. */
    @Test
    public void sendTextUpToThousandCharacters() {
        LIVChatActivity chat = open(server, "liv_user3").get();
        // "hello" plus 995 'x' characters gives exactly 1000, the most that may be sent.
        String longest = "hello" + new String(new char[995]).replace('\0', 'x');
        send(chat, longest);
        // The sent bubble is checked without waiting, so it must be added before the server
        // answers.
        assertTrue(hasRow(chat, SendBubbleView.class, longest));
        assertTrue(AppHost.idleUntil(() -> serverGot(USER3, longest), 8000));

        send(chat, longest + "y");
        assertEquals("消息内容过长", ShadowToast.getTextOfLatestToast());
        // The box keeps all 1001 characters after the rejected send, so the user can shorten it.
        assertEquals(1001, ((EditText) AppHost.view(chat, "liv_input_box")).getText().length());
    }

    /** Job 7: the panel pages through the emoticons; a tap puts [name] in the box; box and bubble show images. */
    @Test
    public void emoticonsFromPanelShowAsImages() {
        LIVChatActivity chat = open(server, "liv_user1").get();
        AppHost.view(chat, "liv_emotion_iv").performClick();
        ViewPager pager = (ViewPager) AppHost.view(chat, "liv_emotion_viewpager");
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Two pages of emoticons; the tap below takes the first item of the second page.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        ToolbarpanelView panel = ReflectionHelpers.getField(chat, "toolbarpanelView");
        GridView grid = ((EmotionGridView) panel.viewList.get(1)).gridView;
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        EditText box = (EditText) AppHost.view(chat, "liv_input_box");
        assertEquals("[ok]", box.getText().toString());
        // The span from 0 to 4 covers all of "[ok]", so the token shows as one image in the box.
        assertEquals(1, box.getText().getSpans(0, 4, ImageSpan.class).length);
        AppHost.view(chat, "liv_send_btn").performClick();
        // The newest row is the last one, so it is the bubble just sent.
        View bubble = rows(chat).get(rows(chat).size() - 1);
        CharSequence shown = ((TextView) bubble.findViewById(MResource.getIdByName(chat, "id", "liv_chat_show_say"))).getText();
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
    }

    /** Job 16: after the operator ends the chat, sending reconnects (a new conversation), then sends. */
    @Test
    public void sendAfterEndReconnectsThenSends() throws Exception {
        LIVChatActivity chat = open(server, "liv_user2").get();
        operatorSend(server, USER2, "{\"type\":\"end\"}");
        // Waits until the stored conversation is no longer live before sending, so the send has to
        // reconnect first.
        assertTrue(AppHost.idleUntil(() -> !LIVDataForDB.getInstance().getConversationBean().isChatting(), 8000));
        send(chat, "after the end");
        assertTrue(AppHost.idleUntil(() -> serverGot(USER2, "after the end"), 8000));
        // Index 1 is the second conversation, so the text landing there shows the send began a new
        // chat; getJSONObject throws if only one exists.
        assertTrue(history(server, USER2).getJSONArray("conversations").getJSONObject(1).toString().contains("after the end"));
    }

    /** Job 23: onPause stops polling and sends the status ping; onResume polls again. */
    @Test
    public void leavingStopsPollingAndComingBackPolls() throws Exception {
        ActivityController<LIVChatActivity> chat = open(server, "liv_user3");
        chat.pause();
        // The status ping is recorded on the server with "eventType":"status" in the conversation
        // data.
        assertTrue(AppHost.idleUntil(() -> serverGot(USER3, "\"eventType\":\"status\""), 5000));
        operatorSend(server, USER3, "{\"type\":\"text\",\"content\":\"while away\"}");
        // For the whole 3000 limit no row may appear, which shows polling stopped while paused.
        assertFalse(AppHost.idleUntil(() -> hasRow(chat.get(), View.class, "while away"), 3000));
        chat.resume();
        assertTrue(AppHost.idleUntil(() -> hasRow(chat.get(), View.class, "while away"), 8000));
    }

    /** A media file the operator sends: a small PNG, or 64 bytes. */
    static String file(String suffix) throws Exception {
        File f = File.createTempFile("operator", suffix);
        if (suffix.equals(".png")) {
            // An 8 by 6 RGB image; any other suffix gets 64 zero bytes, enough to download but not
            // a real media file.
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", f);
        } else {
            Files.write(f.toPath(), new byte[64]);
        }
        // The absolute path is sent as the JSON "path" the server serves the file from.
        return f.getAbsolutePath();
    }

    /** Job 8: text, system notice, image, voice, video and file rows arrive by polling. */
    @Test
    public void receivesEveryKindByPolling() throws Exception {
        LIVChatActivity chat = open(server, "liv_user1").get();
        // This is the live list the screen fills, so indexes past before follow the send order
        // below.
        List<LIVMessage> got = ChatData.getInstance().getChatDataList();
        int before = got.size();
        String png = file(".png");
        operatorSend(server, USER1, "{\"type\":\"text\",\"content\":\"hi from operator\"}");
        operatorSend(server, USER1, "{\"type\":\"system\",\"content\":\"a notice\"}");
        operatorSend(server, USER1, "{\"type\":\"image\",\"path\":\"" + png + "\"}");
        // The same image is sent twice so that two image messages exist for the concurrent
        // download check.
        operatorSend(server, USER1, "{\"type\":\"image\",\"path\":\"" + png + "\"}");
        operatorSend(server, USER1, "{\"type\":\"voice\",\"path\":\"" + file(".amr") + "\",\"duration\":\"3\"}");
        operatorSend(server, USER1, "{\"type\":\"video\",\"path\":\"" + file(".mp4") + "\",\"thumbPath\":\"" + png + "\",\"duration\":\"5\"}");
        operatorSend(server, USER1, "{\"type\":\"file\",\"path\":\"" + file(".pdf") + "\",\"name\":\"a.pdf\"}");

        // Exactly seven new rows, one per item sent.
        assertTrue(AppHost.idleUntil(() -> rows(chat).size() == before + 7, 8000));
        assertTrue(hasRow(chat, AcceptBubbleView.class, "hi from operator"));
        assertTrue(hasRow(chat, SystemBubbleView.class, "a notice"));
        // An empty text matches any row, so only the row type is checked here.
        assertTrue(hasRow(chat, AcceptImageBubbleView.class, ""));
        // The voice row shows its 3 second duration followed by a '"' mark.
        assertTrue(hasRow(chat, AcceptVoiceBubbliView.class, "3\""));
        assertTrue(hasRow(chat, AcceptMediaBubbleView.class, ""));
        // The file item draws as a plain accepted bubble carrying its name.
        assertTrue(hasRow(chat, AcceptBubbleView.class, "a.pdf"));
        // the images and the voice clip are downloaded
        assertTrue(AppHost.idleUntil(() -> got.get(before + 2).getSendOrReceivedStatus() == 1
                && got.get(before + 3).getSendOrReceivedStatus() == 1 && got.get(before + 4).getSendOrReceivedStatus() == 1, 8000));
        // Messages before+2 and before+4 are the first image and the voice clip, in send order.
        assertTrue(new File(((LIVChatImageMessage) got.get(before + 2).getMessageContent()).getFilePath()).exists());
        assertTrue(new File(((LIVChatVoiceMessage) got.get(before + 4).getMessageContent()).getFilePath()).exists());
        // Issue 18: two downloads started together each get their own file.
        List<String> paths = Collections.synchronizedList(new ArrayList<>());
        // Only success callbacks record a path, so an error leaves the count short and the wait
        // below fails.
        LIVMediaFileListener saved = new LIVMediaFileListener() {
            public void onDwonFileSuccess(LIVMessage m) {
                paths.add(((LIVChatImageMessage) m.getMessageContent()).getFilePath());
            }
            public void onDwonFileProgress(LIVMessage m, int i) {
            }
            public void onDwonFileError(LIVMessage m, LIVError e) {
            }
        };
        LIVMediaUtil.getMediaFile(got.get(before + 2), saved, chat);
        // Both downloads start back to back without waiting, so they run at the same time.
        LIVMediaUtil.getMediaFile(got.get(before + 3), saved, chat);
        assertTrue(AppHost.idleUntil(() -> paths.size() == 2, 8000));
        // Equal paths would mean the two downloads wrote the same file.
        assertFalse(paths.get(0).equals(paths.get(1)));
    }

    /** Job 8: a message that arrives while the list is scrolled up shows the new-message button. */
    @Test
    public void newMessageButtonShowsWhenScrolledUp() throws Exception {
        LIVChatActivity chat = open(server, "liv_user2").get();
        for (int i = 1; i <= 15; i++) {
            operatorSend(server, USER2, "{\"type\":\"text\",\"content\":\"line " + i + "\"}");
        }
        View button = AppHost.view(chat, "liv_chat_lv_new_message_button");
        assertTrue(AppHost.idleUntil(() -> hasRow(chat, View.class, "line 15"), 8000));
        // With the list at its newest row, incoming lines do not show the button.
        assertEquals(View.GONE, button.getVisibility());

        ListView list = (ListView) AppHost.view(chat, "liv_chat_lv");
        list.setSelection(0);
        AppHost.idle();
        // AbsListView keeps its scroll listener in the field "mOnScrollListener", read by name.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The idle state is reported by hand so the screen's listener sees the list stopped at the
        // top before the next message arrives.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        operatorSend(server, USER2, "{\"type\":\"text\",\"content\":\"newest\"}");
        assertTrue(AppHost.idleUntil(() -> button.getVisibility() == View.VISIBLE, 8000));
    }
}
