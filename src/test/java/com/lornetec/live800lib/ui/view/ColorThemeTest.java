/*
 * Checks that the theme name returned for the liv_color_theme string decides the colours of the
 * chat screen. ThemedChat wraps the activity's Resources so that getString answers that one id
 * with the static theme field. The test sets that field, then openChat launches a chat against the
 * local ChatServer started in setUp. For each of three themes it reads the colours of the root,
 * the send button, the new-message button and, once a sent message shows, the message bubble.
 */
package com.lornetec.live800lib.ui.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lornetec.live800lib.AppHost;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.ui.activity.LIVChatActivity;
import com.lornetec.live800lib.ui.activity.UserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 27: the liv_color_theme string colours the chat screen. res/ has one value, so the screen
 * here is the app's chat screen whose resources answer that one string with the theme under test.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorThemeTest {
    /**
     * A fresh server is started before each test and stopped after it. openChat types its base URL
     * into the launcher.
     */
    private ChatServer server;

    /**
     * Never started by name: openChat rewrites the launcher's intent so that this class runs
     * instead of the activity the intent names.
     */
    public static class ThemedChat extends LIVChatActivity {
        /**
         * Static because Robolectric builds the activity itself, so the test cannot hand the theme
         * to the instance. It must be set before openChat, or the screen reads the previous
         * iteration's theme.
         */
        static String theme;
        /**
         * Built on the first getResources call and then reused, so every lookup in one activity
         * instance goes through the same wrapper.
         */
        private Resources themed;

        @Override
        public Resources getResources() {
            final Resources base = super.getResources();
            if (themed == null) {
                // The wrapper is given the base's assets, display metrics and configuration, so
                // every other resource resolves as it did before. Only getString is overridden.
                themed = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // The id is looked up by name on each call. Any other id falls through to
                        // the normal string.
                        return id == getIdentifier("liv_color_theme", "string", getPackageName()) ? theme : super.getString(id);
                    }
                };
            }
            return themed;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.startServices();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void themeColoursTheChatScreen() {
        // theme, its colour, the new-message button's background
        String[][] themes = {{"LIVColorThemeBlue", "#6199DE", "#E3EEFB"}, {"LIVColorThemeRed", "#DD2727", "#FBE4E4"},
                {"LIVColorThemeOrange", "#F27509", "#FDEBDC"}};
        // Each iteration builds a new ThemedChat, so its lazily built wrapper answers with the
        // theme just set.
        for (String[] t : themes) {
            ThemedChat.theme = t[0];
            ThemedChat chat = openChat();
            int colour = Color.parseColor(t[1]);
            assertEquals(t[0], colour, ((ColorDrawable) AppHost.view(chat, "liv_root").getBackground()).getColor());
            assertEquals(t[0], colour, ((Button) AppHost.view(chat, "liv_send_btn")).getCurrentTextColor());
            Button newMessage = (Button) AppHost.view(chat, "liv_chat_lv_new_message_button");
            assertEquals(t[0], colour, newMessage.getCurrentTextColor());
            // The background is a separate, lighter colour from the text. For LIVColorThemeBlue
            // the text is #6199DE and the background is #E3EEFB.
            assertEquals(t[0], Color.parseColor(t[2]), ((GradientDrawable) newMessage.getBackground()).getColor().getDefaultColor());
            ((EditText) AppHost.view(chat, "liv_input_box")).setText("theme " + t[0]);
            AppHost.view(chat, "liv_send_btn").performClick();
            // The bubble exists only once the sent message is on screen, so this waits up to 5000
            // ms for the text before the bubble is looked up.
            assertTrue(AppHost.idleUntil(() -> AppHost.screenText(chat).contains("theme " + t[0]), 5000));
            View bubble = AppHost.view(chat, "liv_chat_show_say_rl");
            assertEquals(t[0], colour, ((GradientDrawable) bubble.getBackground()).getColor().getDefaultColor());
        }
    }

    /** As AppHost.openChat: the launcher's host field, a profile, start; the chat screen it starts. */
    private ThemedChat openChat() {
        // setup() takes the launcher through create, start and resume, so its views exist before
        // they are filled in and clicked.
        UserActivity launcher = Robolectric.buildActivity(UserActivity.class).setup().get();
        ((EditText) AppHost.view(launcher, "host")).setText(server.getBaseUrl());
        AppHost.view(launcher, "liv_user3").performClick();
        AppHost.view(launcher, "liv_selection_btn").performClick();
        // Keeps the intent's extras but swaps the target class, so the themed subclass runs with
        // the same launch data.
        Intent next = shadowOf(launcher).getNextStartedActivity().setClass(launcher, ThemedChat.class);
        ThemedChat chat = Robolectric.buildActivity(ThemedChat.class, next).setup().get();
        // Gives the chat up to 8000 ms to reach a conversation that is chatting before the colours
        // are read.
        AppHost.idleUntil(() -> LIVDataForDB.getInstance().getConversationBean() != null
                && LIVDataForDB.getInstance().getConversationBean().isChatting(), 8000);
        return chat;
    }
}
