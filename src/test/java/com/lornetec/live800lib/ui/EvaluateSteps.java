package com.lornetec.live800lib.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lornetec.live800lib.AppHost;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataManager;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEvaluateMessage;
import com.lornetec.live800lib.ui.view.EvaluateView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the Evaluate tests do as the user, the operator and Android. */
final class EvaluateSteps {
    private EvaluateSteps() {
    }

    static ChatServer start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatServer server = AppHost.startServer();
        AppHost.startServices();
        return server;
    }

    /** Leaves the singletons as a new process would find them for the next test. */
    static void stop(ChatServer server) {
        LIVManager.getInstance().setWebEvaluate(false);
        LIVManager.getInstance().stopReceiverService(); // else this test's poller goes on
        LIVManager.getInstance().cleanReceiverListener(); // each test's ChatService adds one
        if (LIVDataForDB.getInstance().getConversationBean() != null) { // the next server knows no chat
            LIVDataManager.updataConversationBeanForEnd(RuntimeEnvironment.getApplication());
        }
        server.stop();
    }

    static void say(Activity chat, String text) {
        ((EditText) AppHost.view(chat, "liv_input_box")).setText(text);
        AppHost.view(chat, "liv_send_btn").performClick();
        assertTrue(AppHost.idleUntil(() -> LIVDataForDB.getInstance().getConversationBean().isHasSentMsg(), 5000));
    }

    static void back(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The next screen the app started, which must be the given one. */
    static Intent started(Class<? extends Activity> screen) {
        AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The shown evaluation card of the current conversation, or null. */
    static EvaluateView card(Activity chat) {
        return card(chat.getWindow().getDecorView());
    }

    private static EvaluateView card(View v) {
        if (v instanceof EvaluateView && v.isShown()) {
            Object m = ((EvaluateView) v).getEditText().getTag();
            String msgId = LIVDataForDB.getInstance().getConversationBean().getMsgId();
            return m instanceof LIVChatEvaluateMessage && msgId.equals(((LIVChatEvaluateMessage) m).getMsgId()) ? (EvaluateView) v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EvaluateView e = card(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    private static String token() {
        return LIVChaterData.getInstance().getLIVConnectResponse().getContent().getToken();
    }

    /** The operator side sends an item of that type; returns its msgTime. */
    static long operator(ChatServer server, String type) throws Exception {
        String res = AppHost.http("POST", server.getBaseUrl() + "/operator-side/send?token=" + token(), "{\"type\":\"" + type + "\"}");
        return Long.parseLong(new JSONObject(res).getString("msgTime"));
    }

    /** Waits until the app has polled the item of that msgTime and acted on it. */
    static void handled(long msgTime) {
        assertTrue(AppHost.idleUntil(() -> LIVDataForDB.getInstance().getConnectionBean().getLastAccessTime() >= msgTime, 5000));
        AppHost.idleUntil(() -> false, 300);
    }

    /** The user's events of that type in the current conversation, as the server logged them. */
    static List<JSONObject> userEvents(ChatServer server, String eventType) {
        List<JSONObject> out = new ArrayList<>();
        try {
            JSONArray convs = new JSONObject(AppHost.http("GET", server.getBaseUrl() + "/operator-side/messages?token=" + token(), null))
                    .getJSONArray("conversations");
            JSONArray log = convs.getJSONObject(convs.length() - 1).getJSONArray("log");
            for (int i = 0; i < log.length(); i++) {
                JSONObject o = log.getJSONObject(i);
                if ("user".equals(o.optString("from")) && eventType.equals(o.optString("eventType"))) out.add(o);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }
}
