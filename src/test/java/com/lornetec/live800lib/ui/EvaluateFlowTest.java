/*
 * Tests the routes from the chat screen into an evaluation: the user's close dialog, the server
 * ending the chat, the operator asking for an evaluation, and the web survey. Starting the server,
 * sending lines, pressing back, sending operator items and reading started intents, cards and user
 * events all come from the static EvaluateSteps helpers. Each route is checked by the "type" extra
 * of the started screen (200, 202 or 203), by an in-chat card, or by nothing being started. The
 * server settings evaluateMode and chatEndSurvey choose between a separate screen and a card, and
 * whether any prompt appears.
 */
package com.lornetec.live800lib.ui;

import android.app.Dialog;
import android.content.Intent;

import com.lornetec.live800lib.AppHost;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.ui.activity.EvaluateActivity;
import com.lornetec.live800lib.ui.activity.EvaluateWebActivity;
import com.lornetec.live800lib.ui.activity.LIVChatActivity;
import com.lornetec.live800lib.util.MResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ChatServer;

import static com.lornetec.live800lib.ui.EvaluateSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-19: the chat screen's ways into an evaluation, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateFlowTest {
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        server = start();
    }

    @After
    public void tearDown() {
        stop(server);
    }

    /** Job 17: back gives the close dialog; "finish" just leaves, "close" ends the chat and asks for an evaluation. */
    @Test
    public void closeDialogLeavesOrEnds() throws Exception {
        // With evaluateMode "0" the tests expect a separate EvaluateActivity; with "1" they expect
        // a card inside the chat.
        server.setSetting("evaluateMode", "0");
        ActivityController<LIVChatActivity> chat = AppHost.openChat(server, "liv_user1");
        // A message is sent first because endPromptRules shows that without one no prompt follows
        // an end.
        say(chat.get(), "hello");
        back(chat.get());
        click("liv_finish_rl");
        assertTrue(chat.get().isFinishing());
        // Leaving through "finish" must not tell the server the chat ended.
        assertTrue(userEvents(server, "end").isEmpty());
        chat.pause().stop().destroy();

        back(AppHost.openChat(server, "liv_user1").get());
        click("liv_close_rl");
        // The close route starts the evaluation screen with type 200.
        assertEquals(200, started(EvaluateActivity.class).getIntExtra("type", 0));
        // Exactly one end event, so closing reports the end once.
        assertTrue(AppHost.idleUntil(() -> userEvents(server, "end").size() == 1, 5000));
    }

    /** Job 18: the server ends the chat (end item, and 20043 on a later poll); the prompt follows evaluateMode. */
    @Test
    public void serverEndPromptsByMode() throws Exception {
        server.setSetting("evaluateMode", "0");
        ActivityController<LIVChatActivity> chat = AppHost.openChat(server, "liv_user2");
        say(chat.get(), "hello");
        operator(server, "end");
        assertEquals(202, started(EvaluateActivity.class).getIntExtra("type", 0));
        // The poll after resume meets the ended chat, and that answer must lead to the same type
        // 202 screen.
        chat.pause().resume(); // polls again: the ended chat answers 20043
        assertEquals(202, started(EvaluateActivity.class).getIntExtra("type", 0));
        chat.pause().stop().destroy();

        server.setSetting("evaluateMode", "1");
        LIVChatActivity next = AppHost.openChat(server, "liv_user2").get();
        say(next, "again");
        operator(server, "end");
        // With mode "1" the end gives a card in the chat instead of a new screen.
        assertTrue(AppHost.idleUntil(() -> card(next) != null, 5000));
    }

    /** Job 19: the operator's evaluate item opens the evaluation screen with type 203. */
    @Test
    public void operatorAsksForEvaluation() throws Exception {
        AppHost.openChat(server, "liv_user3");
        operator(server, "evaluate");
        assertEquals(203, started(EvaluateActivity.class).getIntExtra("type", 0));
    }

    /** The end prompt needs a sent message and chatEndSurvey "1"; each chat gets its own card. */
    @Test
    public void endPromptRules() throws Exception {
        server.setSetting("evaluateMode", "0");
        ActivityController<LIVChatActivity> chat = AppHost.openChat(server, "liv_user1");
        handled(operator(server, "end"));
        // No line was sent in this chat, so nothing is started after the end.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        chat.pause().stop().destroy();

        // chatEndSurvey "0" turns the prompt off even when a message was sent.
        server.setSetting("chatEndSurvey", "0");
        chat = AppHost.openChat(server, "liv_user1");
        say(chat.get(), "hello");
        handled(operator(server, "end"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        chat.pause().stop().destroy();

        server.setSetting("chatEndSurvey", "1");
        server.setSetting("evaluateMode", "1");
        chat = AppHost.openChat(server, "liv_user1");
        LIVChatActivity first = chat.get();
        say(first, "hello");
        back(first);
        click("liv_close_rl");
        assertTrue(AppHost.idleUntil(() -> card(first) != null, 5000));
        // The close dialog must be gone once the card shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        chat.pause().stop().destroy();

        LIVChatActivity second = AppHost.openChat(server, "liv_user1").get();
        say(second, "again");
        operator(server, "end");
        // The second chat gets its own card even though the first one had one.
        assertTrue(AppHost.idleUntil(() -> card(second) != null, 5000));
    }

    /** Web evaluation: the operator's request opens the survey with type 203, and no second one over it. */
    @Test
    public void webSurveyForOperatorRequest() throws Exception {
        // Web evaluation makes the operator's request open EvaluateWebActivity in place of
        // EvaluateActivity.
        LIVManager.getInstance().setWebEvaluate(true);
        AppHost.openChat(server, "liv_user2");
        operator(server, "evaluate");
        Intent web = started(EvaluateWebActivity.class);
        assertEquals(203, web.getIntExtra("type", 0));
        // The survey is brought up so that the second request arrives while it is showing.
        ActivityController<EvaluateWebActivity> survey = Robolectric.buildActivity(EvaluateWebActivity.class, web).setup();
        handled(operator(server, "evaluate"));
        // Nothing is started, so an open survey blocks a second one.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        survey.pause().stop().destroy();
    }

    private static void click(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The newest dialog must be showing, or the click would land on a stale one.
        assertTrue(dialog.isShowing());
        dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", id)).performClick();
        // Idling runs the work the click posted before the caller checks its effects.
        AppHost.idle();
    }
}
