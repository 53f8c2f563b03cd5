package com.lornetec.live800lib;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;

import com.lornetec.live800lib.live800sdk.receiver.LIVReceiverService;
import com.lornetec.live800lib.ui.activity.LIVChatActivity;
import com.lornetec.live800lib.ui.activity.UserActivity;
import com.lornetec.live800lib.util.MResource;
import com.lornetec.live800lib.ui.service.ChatService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.ChatServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the app under Robolectric, and no more: Robolectric has already created
 * App (the manifest's application, whose onCreate starts ChatService and binds
 * LIVReceiverService); this creates the started service and hands the bound one's binder to the
 * connection App made. Also starts the stand-in chat server on a free port.
 */
public final class AppHost {

    private AppHost() {
    }

    public static ChatServer startServer() throws IOException {
        return new ChatServer(0, Paths.get("stubs/server")).start();
    }

    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ChatService.class, new Intent(app, ChatService.class)).create().startCommand(0, 1);
        LIVReceiverService receiver = Robolectric.buildService(LIVReceiverService.class).create().get();
        IBinder binder = receiver.onBind(new Intent(app, LIVReceiverService.class));
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, LIVReceiverService.class), binder);
        }
        idle();
    }

    /**
     * As a user does: on the launcher, points the host field at the server, picks a profile
     * ("liv_user0" to "liv_user3"), taps start, and opens the chat screen that the tap starts;
     * then waits until its loading dialog is gone: the connect succeeded or failed.
     */
    public static ActivityController<LIVChatActivity> openChat(ChatServer server, String profile) {
        UserActivity launcher = Robolectric.buildActivity(UserActivity.class).setup().get();
        ((EditText) view(launcher, "host")).setText(server.getBaseUrl());
        view(launcher, profile).performClick();
        view(launcher, "liv_selection_btn").performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ActivityController<LIVChatActivity> chat = Robolectric.buildActivity(LIVChatActivity.class, next).setup();
        // The screen shows its loading dialog until the connect succeeds or fails.
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing(), 8000);
        return chat;
    }

    public static View view(Activity activity, String id) {
        return activity.findViewById(MResource.getIdByName(activity, "id", id));
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most the given time. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The texts of every shown TextView (buttons and edit boxes too) under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static String screenText(Activity activity) {
        return String.join(" | ", texts(activity.getWindow().getDecorView()));
    }

    /** An HTTP call to the stand-in server, as the operator side would make it. */
    public static String http(String method, String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        byte[] data = c.getInputStream().readAllBytes();
        return new String(data, StandardCharsets.UTF_8);
    }
}
