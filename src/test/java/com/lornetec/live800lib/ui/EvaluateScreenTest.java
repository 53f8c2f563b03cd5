/*
 * Tests the satisfaction evaluation under Robolectric against a stub ChatServer, covering the
 * two-step EvaluateActivity screens, the evaluation card in the chat list, the web survey in
 * EvaluateWebActivity, and LIVManager.evaluate called directly. Each test gets a fresh server and
 * services from EvaluateSteps.start, and EvaluateSteps.stop resets the shared LIVManager and
 * LIVDataForDB state afterwards. Results are read back from what the server logged for the user
 * through userEvents, so scores are compared as strings such as "7". The private helpers drive the
 * UI: pick taps a list row, tap taps a card row, status calls the page connector by reflection,
 * and evaluate turns the listener callbacks into one result string.
 */
package com.lornetec.live800lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lornetec.live800lib.AppHost;
import com.lornetec.live800lib.live800sdk.config.LIVConstant;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.listener.LIVEvaluateListener;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEvaluateMessage;
import com.lornetec.live800lib.ui.activity.EvaluateActivity;
import com.lornetec.live800lib.ui.activity.EvaluateWebActivity;
import com.lornetec.live800lib.ui.activity.LIVChatActivity;
import com.lornetec.live800lib.util.MResource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.ChatServer;

import static com.lornetec.live800lib.ui.EvaluateSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20-22: evaluating on the screen, on the in-chat card and on the web survey. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateScreenTest {
    /**
     * The current test's stub server: set in setUp and stopped in tearDown. evaluateOnScreen also
     * stops it part way through so that a submit fails.
     */
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        server = start();
    }

    @After
    public void tearDown() {
        stop(server);
    }

    /** Job 20: score, second-level reason, a comment cut to 200 characters, submit; then a failed submit. */
    @Test
    public void evaluateOnScreen() throws Exception {
        // The chat stays open for the whole test, because the evaluation screens are started over
        // it and it is checked not to finish.
        LIVChatActivity chat = AppHost.openChat(server, "liv_user1").get();
        // The operator asks for an evaluation, and the app answers by starting EvaluateActivity;
        // started then takes that recorded start intent.
        operator(server, "evaluate");
        // The screen is built from the intent the app itself started, so it keeps the extras the
        // app gave it.
        ActivityController<EvaluateActivity> first = Robolectric.buildActivity(EvaluateActivity.class, started(EvaluateActivity.class)).setup();
        ((EditText) AppHost.view(first.get(), "liv_content_tv")).setText(repeat('a', 250));
        // Typing 250 characters leaves 200 in the box, so the counter reads 200/200 and a limit
        // toast appears; the submitted content later is those same 200 characters.
        assertEquals("200/200", ((TextView) AppHost.view(first.get(), "liv_size_tv")).getText().toString());
        assertEquals("超出最大字数", ShadowToast.getTextOfLatestToast());
        pick(first.get(), 4); // "Very dissatisfied" (5) opens the reasons
        Intent reasons = started(EvaluateActivity.class);
        // The reasons screen is a second EvaluateActivity, told apart by type 201; a missing extra
        // would read as the default 0 and fail here.
        assertEquals(201, reasons.getIntExtra("type", 0));
        ActivityController<EvaluateActivity> second = Robolectric.buildActivity(EvaluateActivity.class, reasons).setup();
        pick(second.get(), 1); // "Did not solve my problem" (7)
        AppHost.view(second.get(), "liv_user_btn").performClick();
        // idleUntil runs the looper until the toast text matches or 5000 ms pass, since the toast
        // only comes once the server has answered.
        assertTrue(AppHost.idleUntil(() -> "满意度评价成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A successful submit from the reasons screen finishes both evaluation screens, not just
        // the one tapped, while the chat underneath keeps running.
        assertTrue(first.get().isFinishing() && second.get().isFinishing());
        assertFalse(chat.isFinishing());
        JSONObject sent = userEvents(server, "evaluate").get(0);
        assertEquals(LIVDataForDB.getInstance().getConversationBean().getMsgId(), sent.getString("msgId"));
        // The recorded value is the reason's 7, not the 5 picked on the first screen.
        assertEquals("7", sent.getString("value"));
        assertEquals(repeat('a', 200), sent.getString("content"));
        // The screens are torn down in the reverse of the order they were started.
        second.pause().stop().destroy();
        first.pause().stop().destroy();

        // The second request must go out before the server is stopped, because the request itself
        // comes through the server.
        operator(server, "evaluate");
        ActivityController<EvaluateActivity> again = Robolectric.buildActivity(EvaluateActivity.class, started(EvaluateActivity.class)).setup();
        // Stopping the server after the screen is up makes the submit fail; the longer 8000 ms
        // wait leaves the failed request time to give up.
        server.stop();
        AppHost.view(again.get(), "liv_user_btn").performClick();
        assertTrue(AppHost.idleUntil(() -> "满意度评价失败".equals(ShadowToast.getTextOfLatestToast()), 8000));
        again.pause().stop().destroy();
    }

    /** Job 21: score, reason and comment on the card the chat shows when the server ends it. */
    @Test
    public void evaluateOnCard() throws Exception {
        LIVChatActivity chat = AppHost.openChat(server, "liv_user2").get();
        // say waits until the conversation is marked as having a sent message, so the end arrives
        // in a conversation that has user content.
        say(chat, "hello");
        operator(server, "end");
        // card returns non-null only for a shown EvaluateView tagged with the current
        // conversation's msgId, so this waits for this conversation's card.
        assertTrue(AppHost.idleUntil(() -> card(chat) != null, 5000));
        tap(chat, "evaluate_ll", 1); // the scores come 5..1, so this is "Dissatisfied" (4)
        // A child of -1 taps the button view itself; with a score of 4 and no reason chosen, the
        // card refuses and asks for a reason.
        tap(chat, "button", -1);
        assertEquals("请选择不满意的原因", ShadowToast.getTextOfLatestToast());
        tap(chat, "linearlayout_lv2", 1); // "Did not solve my problem" (7)
        card(chat).getEditText().setText("too slow");
        // Issue 20: a submit that fails gives its toast and leaves the card open.
        String host = LIVConstant.HOST;
        // HOST is a static field read by all network calls, so pointing it at a closed host makes
        // the next submit fail. It must be restored before the retry.
        LIVConstant.HOST = ChatFlowTest.closedHost();
        tap(chat, "button", -1);
        assertTrue(AppHost.idleUntil(() -> "满意度评价失败".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // After a failed submit the button stays clickable, so the same card can be submitted
        // again.
        assertTrue(AppHost.view(chat, "button").isClickable());
        LIVConstant.HOST = host;
        tap(chat, "button", -1);
        // On the card, success is seen as the conversation's hasEvaluated flag rather than as a
        // toast.
        assertTrue(AppHost.idleUntil(() -> LIVDataForDB.getInstance().getConversationBean().isHasEvaluated(), 5000));
        JSONObject sent = userEvents(server, "evaluate").get(0);
        assertEquals(LIVDataForDB.getInstance().getConversationBean().getMsgId(), sent.getString("msgId"));
        // Unlike the screen, the card sends the score 4 as value and the reason 7 as secondValue.
        assertEquals("4", sent.getString("value"));
        assertEquals("7", sent.getString("secondValue"));
        assertEquals("too slow", sent.getString("content"));
        // Once the card has been evaluated its button is no longer clickable, so a second submit
        // is not possible.
        assertFalse(AppHost.view(chat, "button").isClickable());
    }

    /** Job 22: the web survey loads with the conversation's msgId, and its status closes the evaluation screen. */
    @Test
    public void evaluateOnWeb() throws Exception {
        // The web-evaluation flag lives on the LIVManager singleton; EvaluateSteps.stop turns it
        // off again for later tests.
        LIVManager.getInstance().setWebEvaluate(true);
        // With this setting and the flag, the end of the chat starts EvaluateWebActivity with type
        // 202 in place of the native screen.
        server.setSetting("evaluateMode", "0");
        LIVChatActivity chat = AppHost.openChat(server, "liv_user3").get();
        say(chat, "hello");
        operator(server, "end");
        Intent intent = started(EvaluateWebActivity.class);
        assertEquals(202, intent.getIntExtra("type", 0));
        ActivityController<EvaluateWebActivity> web = Robolectric.buildActivity(EvaluateWebActivity.class, intent).setup();
        // Robolectric loads no page, so the URL is taken from the WebView shadow's record of the
        // last loadUrl.
        String url = shadowOf((WebView) AppHost.view(web.get(), "web")).getLastLoadedUrl();
        String msgId = LIVDataForDB.getInstance().getConversationBean().getMsgId();
        // The msgId is checked as a whole parameter between & signs, so an id that only shares a
        // prefix would not match.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/survey?") && url.contains("&imsgid=" + msgId + "&"));
        // No page script runs here, so the test makes the page's own request with value=2
        // appended.
        AppHost.http("GET", url + "&value=2", null); // the page's link, which records the evaluation
        assertEquals("2", userEvents(server, "evaluate").get(0).getString("value"));
        // status reports 200 "ok" through the connector, and the screen answers with its toast and
        // closes.
        status(web.get());
        assertTrue(AppHost.idleUntil(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(web.get().isFinishing());
        assertFalse(chat.isFinishing());
        web.pause().stop().destroy();
    }

    /** LIVManager.evaluate: 19992 without a msgId; the comment cut to 1000 characters; a refusal reaches the listener. */
    @Test
    public void evaluateSendRules() throws Exception {
        // Opening the chat creates the conversation whose msgId is read next; the controller
        // itself is not kept.
        AppHost.openChat(server, "liv_user1");
        String msgId = LIVDataForDB.getInstance().getConversationBean().getMsgId();
        // An empty msgId is refused with 19992, and the empty event list shows that nothing
        // reached the server.
        assertEquals("19992", evaluate(message("", "x")));
        assertTrue(userEvents(server, "evaluate").isEmpty());
        // 1200 characters are cut to 1000 before sending, so the logged content is exactly 1000
        // b's.
        assertEquals("ok", evaluate(message(msgId, repeat('b', 1200))));
        assertEquals(repeat('b', 1000), userEvents(server, "evaluate").get(0).getString("content"));
        // An id the server does not know comes back as error 10005 through onEvaluateError.
        assertEquals("10005", evaluate(message("999", "x")));
    }

    /** The web survey's status closes: 200 all screens, 201 by type1, 202 the evaluation screens, 203 none. */
    @Test
    public void webStatusClosesByType() throws Exception {
        // The controller is kept so the test can check when the chat itself finishes.
        ActivityController<LIVChatActivity> chat = AppHost.openChat(server, "liv_user2");
        assertFalse(webStatus(203, 0));
        assertTrue(webStatus(202, 0));
        // Type 201 closes the survey whatever type1 is, but only type1 200 also finishes the chat,
        // as the next checks show.
        assertTrue(webStatus(201, 203));
        assertFalse(chat.get().isFinishing());
        assertTrue(webStatus(201, 200));
        assertTrue(chat.get().isFinishing());
        chat.pause().stop().destroy();

        // The previous case finished the chat, so a fresh one is opened for the type 200 case.
        chat = AppHost.openChat(server, "liv_user2");
        assertTrue(webStatus(200, 0));
        assertTrue(chat.get().isFinishing());
    }

    /** Whether a survey of that type closes when its page reports success. */
    private static boolean webStatus(int type, int type1) throws Exception {
        // The intent is built by hand with type and type1, so no chat flow is needed to reach the
        // survey.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateWebActivity.class).putExtra("type", type).putExtra("type1", type1);
        ActivityController<EvaluateWebActivity> web = Robolectric.buildActivity(EvaluateWebActivity.class, intent).setup();
        status(web.get());
        // The finishing state is read before destroy tears the screen down.
        boolean closed = web.get().isFinishing();
        web.pause().stop().destroy();
        return closed;
    }

    /** Calls the page connector as the page's script does. */
    private static void status(EvaluateWebActivity web) throws Exception {
        Object connector = shadowOf((WebView) AppHost.view(web, "web")).getJavascriptInterface("Live800PageConnector");
        // evaluateStatus is found by name and by its (int, String) signature; setAccessible allows
        // the call even if the connector's class is not public.
        Method m = connector.getClass().getMethod("evaluateStatus", int.class, String.class);
        m.setAccessible(true);
        // 200 with "ok" is the page's success report; AppHost.idle then runs whatever the callback
        // posts.
        m.invoke(connector, 200, "ok");
        AppHost.idle();
    }

    /** Sends through LIVManager.evaluate; returns "ok" or the error code. */
    private static String evaluate(LIVChatEvaluateMessage message) {
        // The result is polled until a callback sets it, and an AtomicReference lets the anonymous
        // listener write to it.
        AtomicReference<String> result = new AtomicReference<>();
        LIVManager.getInstance().evaluate(message, new LIVEvaluateListener() {
            @Override
            public void onEvaluateSuccess() {
                result.set("ok");
            }

            @Override
            public void onEvaluateError(LIVError e) {
                // The error's code, such as "19992" or "10005", is what the helper returns.
                result.set(e.getCode());
            }
        });
        // If neither callback fires within 5000 ms, the assertion fails rather than returning
        // null.
        assertTrue(AppHost.idleUntil(() -> result.get() != null, 5000));
        return result.get();
    }

    private static LIVChatEvaluateMessage message(String msgId, String content) {
        LIVChatEvaluateMessage m = new LIVChatEvaluateMessage("1", content);
        // The msgId is set separately so tests can pass an empty id or one the server does not
        // know.
        m.setMsgId(msgId);
        return m;
    }

    private static void pick(EvaluateActivity screen, int position) {
        ListView list = (ListView) AppHost.view(screen, "liv_lv");
        // The click is made with a null view, and the position also serves as the row id.
        list.performItemClick(null, position, position);
        AppHost.idle();
    }

    /** Taps a row of the card's group (or the view itself, for -1) and lets the list rebind. */
    private static void tap(Activity chat, String id, int child) {
        // MResource resolves the view id by its resource name at runtime.
        View v = card(chat).findViewById(MResource.getIdByName(chat, "id", id));
        (child < 0 ? v : ((ViewGroup) v).getChildAt(child)).performClick();
        // The condition never holds, so the looper runs for the full 300 ms and the list can
        // rebind.
        AppHost.idleUntil(() -> false, 300);
    }

    private static String repeat(char c, int n) {
        // new char[n] holds n '\0' characters and replace turns each into c: repeat('a', 3) gives
        // "aaa", and n = 0 gives "".
        return new String(new char[n]).replace('\0', c);
    }
}
