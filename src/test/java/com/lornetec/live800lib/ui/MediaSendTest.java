/*
 * Sends a camera photo, album pictures, a voice clip, a video and a location from LIVChatActivity
 * to a stub ChatServer under Robolectric. The test does by hand what the camera app, microphone,
 * recorder, media framework and GPS would do, writing the files and shadow data the app then
 * reads. Each test opens the chat as a different profile and keeps its controller in screen so
 * tearDown can close it and the server. Success is counted from the server's message history with
 * sent. The package-visible static helpers are shared with MediaOpenTest.
 */
package com.lornetec.live800lib.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornetec.live800lib.AppHost;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.ui.activity.LIVChatActivity;
import com.lornetec.live800lib.ui.activity.LocationActivity;
import com.lornetec.live800lib.ui.activity.MediaActivity;
import com.lornetec.live800lib.ui.activity.ShowPhotoActivity;
import com.lornetec.live800lib.ui.activity.ShowVideoActivity;
import com.lornetec.live800lib.ui.view.bubble.SendImageBubbleView;
import com.lornetec.live800lib.ui.view.bubble.SendMediaBubbleView;
import com.lornetec.live800lib.util.MResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 to 12 sent from the chat screen, and the steps MediaOpenTest shares. */
@RunWith(RobolectricTestRunner.class)
public class MediaSendTest {
    /**
     * Written as the recorded voice clip; the first line is the AMR file header, so the file reads
     * as AMR.
     */
    static final String CLIP = "#!AMR\nclip";
    private ChatServer server;
    /**
     * Set inside each test as the chat opens, so tearDown closes whichever chat that test used.
     */
    private ActivityController<LIVChatActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.startServices();
        // Storage, camera and fine location are granted for every test, while record audio is
        // granted only in the recording tests, after the chat is open.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        close(screen, server);
    }

    @Test
    public void photosFromCameraAndUpToFiveMarkedInAlbumAreSent() throws Exception {
        // The assignment inside the expression both keeps the controller for tearDown and yields
        // the activity.
        LIVChatActivity chat = (screen = AppHost.openChat(server, "liv_user1")).get();
        takePhoto(chat);
        // The camera photo is counted first, so the album's final total of 6 means 1 plus 5.
        assertTrue(AppHost.idleUntil(() -> sent(server, "image") == 1, 8000));
        // Six pictures go into the shadow MediaStore, one more than the album lets the user mark.
        for (int i = 0; i < 6; i++) {
            ContentValues photo = new ContentValues();
            photo.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".png");
            Uri uri = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
            // The DATA column holds the path the store gave the picture, and the PNG is written
            // there so the album can load it; try-with-resources closes the cursor.
            try (Cursor c = chat.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                // The parent directories are created first because Files.write does not create
                // them.
                new File(c.getString(0)).getParentFile().mkdirs();
                Files.write(Paths.get(c.getString(0)), png());
            }
        }
        AppHost.view(chat, "liv_photo_iv").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        ShowPhotoActivity album = Robolectric.buildActivity(ShowPhotoActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) AppHost.view(album, "liv_gv");
        // Tapping 0 to 4 marks five pictures; the tap on 5 is past the limit and is refused; the
        // second tap on 0 unmarks it; the last tap on 5 marks it. That leaves 1 to 5 marked.
        for (int i : new int[]{0, 1, 2, 3, 4, 5, 0, 5}) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        AppHost.idle();
        int check = MResource.getIdByName(album, "drawable", "liv_icon_check");
        for (int i = 0; i < 6; i++) {
            ImageView mark = (ImageView) part(grid.getChildAt(i), "liv_pitch_on_iv");
            // Every picture except 0 must show the liv_icon_check drawable.
            assertEquals("photo " + i, i != 0, shadowOf(mark.getDrawable()).getCreatedFromResId() == check);
        }
        AppHost.view(album, "liv_user_btn").performClick();
        // Robolectric does not deliver the album's result by itself, so it is handed to the chat
        // as the answer to the pick request.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // One camera photo plus five marked pictures gives six logged images.
        assertTrue(AppHost.idleUntil(() -> sent(server, "image") == 6, 10000));
    }

    @Test
    public void voiceTooShortOrSlidUpIsDroppedAndHeldClipIsSent() throws Exception {
        LIVChatActivity chat = (screen = AppHost.openChat(server, "liv_user2")).get();
        grant(Manifest.permission.RECORD_AUDIO);
        View bar = AppHost.view(chat, "liv_progressbar");
        touch(bar, MotionEvent.ACTION_DOWN, 500);
        // Releasing right after pressing is too short, so the clip is dropped with a toast.
        touch(bar, MotionEvent.ACTION_UP, 500);
        assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
        AppHost.idle();
        touch(bar, MotionEvent.ACTION_DOWN, 500);
        // Moving from y 500 to y 250 is a slide upward, and the panel switches to its cancel text.
        touch(bar, MotionEvent.ACTION_MOVE, 250);
        assertEquals("松开手指 ，取消发送", panelText(bar, "liv_content_tv"));
        // The finger is still down, so the timer keeps running up to one second.
        assertTrue(AppHost.idleUntil(() -> "00:01".equals(panelText(bar, "liv_time_tv")), 5000));
        // Releasing after the slide drops this clip, so the voice count of 1 below shows that both
        // earlier attempts were dropped.
        touch(bar, MotionEvent.ACTION_UP, 250);
        recordVoice(chat);
        assertTrue(AppHost.idleUntil(() -> sent(server, "voice") == 1, 8000));
    }

    @Test
    public void videoIsRecordedSentAndOpens() throws Exception {
        LIVChatActivity chat = (screen = AppHost.openChat(server, "liv_user3")).get();
        AppHost.view(chat, "liv_media_iv").performClick();
        grant(Manifest.permission.RECORD_AUDIO);
        // The permission answer for request code 1001 is delivered by hand, after record audio has
        // been granted.
        chat.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Issue 20: with no storage the recorder does not start, and the screen stays ready.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Built without the chat's intent, this screen is used only to check the unmounted case.
        MediaActivity unmounted = Robolectric.buildActivity(MediaActivity.class).setup().get();
        AppHost.view(unmounted, "liv_recording").performClick();
        assertEquals("录制失败", ShadowToast.getTextOfLatestToast());
        // The condition never holds, so a full 1500 ms pass; a running timer would have passed one
        // second, yet the time stays 00:00.
        AppHost.idleUntil(() -> false, 1500);
        assertEquals("00:00", ((TextView) AppHost.view(unmounted, "timeTv")).getText().toString());
        // recordVideo mounts the storage again before it records.
        String clip = recordVideo(chat);
        assertTrue(AppHost.idleUntil(() -> sent(server, "video") == 1, 10000));
        Intent play = tapMedia(chat, SendMediaBubbleView.class);
        assertEquals(ShowVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player is given the path of the clip file written in recordVideo.
        assertEquals(clip, play.getStringExtra("path"));
    }

    @Test
    public void locationIsSentAndOpens() throws Exception {
        LIVChatActivity chat = (screen = AppHost.openChat(server, "liv_user0")).get();
        sendLocation(chat);
        assertTrue(AppHost.idleUntil(() -> sent(server, "location") == 1, 8000));
        // The map URL in the history carries the longitude and latitude set in sendLocation, in
        // that order.
        assertTrue(history(server).contains("/staticmap?width=1024&height=1024&center=104.06,30.67"));
        assertEquals(LocationActivity.class.getName(), tapMedia(chat, SendImageBubbleView.class).getComponent().getClassName());
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** As when the process ends: the screen goes, ChatService's receiver listener with it. */
    static void close(ActivityController<LIVChatActivity> screen, ChatServer server) {
        // A test may already have destroyed the screen, so the lifecycle is only run down if it is
        // still alive.
        if (!screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // The receiver listener is cleared because LIVManager is a singleton that outlives the
        // test.
        LIVManager.getInstance().cleanReceiverListener();
        server.stop();
    }

    /** A camera app answers ACTION_IMAGE_CAPTURE: a photo at EXTRA_OUTPUT, then RESULT_OK. */
    static void takePhoto(LIVChatActivity chat) throws IOException {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the capture intent resolve when
        // the camera tool is tapped.
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        AppHost.view(chat, "liv_camera_iv").performClick();
        ShadowActivity.IntentForResult shot = shadowOf(chat).getNextStartedActivityForResult();
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The PNG is written under the app's pictures directory, in take_photo, named by the last
        // segment of the EXTRA_OUTPUT Uri.
        Files.write(new File(chat.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "take_photo/" + out.getLastPathSegment()).toPath(), png());
        // The result carries no data, because the photo is found at its output location, not in
        // the result intent.
        shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    /** Holds the record control a second; the microphone's clip is in the recorder's file. */
    static void recordVoice(LIVChatActivity chat) throws IOException {
        View bar = AppHost.view(chat, "liv_progressbar");
        touch(bar, MotionEvent.ACTION_DOWN, 500);
        // The control is held until the panel shows one second, which is long enough to be kept.
        assertTrue(AppHost.idleUntil(() -> "00:01".equals(panelText(bar, "liv_time_tv")), 5000));
        // The newest .amr is the file the recorder has just opened, and CLIP is written into it
        // before release.
        Files.write(Paths.get(newest(".amr")), CLIP.getBytes());
        touch(bar, MotionEvent.ACTION_UP, 500);
    }

    /** MediaActivity records a second (the camera's clip, the media framework's frame); ok returns it. */
    static String recordVideo(LIVChatActivity chat) throws IOException {
        // The storage is mounted again after the unmounted check in videoIsRecordedSentAndOpens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowActivity.IntentForResult start = shadowOf(chat).getNextStartedActivityForResult();
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, start.intent).setup().get();
        SurfaceView surface = (SurfaceView) AppHost.view(media, "main_surface_view");
        // No real surface is created here, so each registered callback is told by hand that the
        // surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The first click starts recording, and the click after the file is written stops it.
        AppHost.view(media, "liv_recording").performClick();
        assertTrue(AppHost.idleUntil(() -> "00:01".equals(((TextView) AppHost.view(media, "timeTv")).getText().toString()), 5000));
        String clip = newest(".mp4");
        Files.write(Paths.get(clip), "clip".getBytes());
        AppHost.view(media, "liv_recording").performClick();
        // The metadata and a frame at 1,000,000 microseconds (one second) are registered after
        // recording and before ok, so whatever ok reads about the clip finds a 320x240, 2000 ms
        // video.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(clip, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        AppHost.view(media, "ok").performClick();
        // The MediaActivity result goes back to the chat as the answer to the request the chat
        // started.
        shadowOf(chat).receiveResult(start.intent, shadowOf(media).getResultCode(), shadowOf(media).getResultIntent());
        return clip;
    }

    /** The device knows where it is, and the location tool is tapped. */
    static void sendLocation(LIVChatActivity chat) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.67);
        here.setLongitude(104.06);
        // The fix is stamped with the current time, like a fresh reading.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AppHost.view(chat, "liv_location_iv").performClick();
        AppHost.idle();
    }

    private static void touch(View view, int action, float y) {
        // Down and event times are 0 and x is 10; only y varies, with 500 as the press point and
        // 250 for the slide upward.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    /** A text of the recording panel (chat rows have views with the same ids). */
    private static String panelText(View bar, String id) {
        // The lookup starts from the bar's parent so the id resolves in the recording panel rather
        // than in a chat row.
        return ((TextView) part((View) bar.getParent(), id)).getText().toString();
    }

    /** The newest file of a kind in the app's media directory (named liv_<time>). */
    static String newest(String suffix) {
        // The greatest path string is taken as the newest file; get throws NoSuchElementException
        // when no file has the suffix.
        return Arrays.stream(new File(Environment.getExternalStorageDirectory(), "live800/media").listFiles((d, n) -> n.endsWith(suffix)))
                .map(File::getPath).max(String::compareTo).get();
    }

    static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 64x48 RGB image, encoded as PNG, serves every photo write.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The newest row of one bubble class, once the chat list shows one (scrolled to the end). */
    static View row(LIVChatActivity chat, Class<? extends View> type) {
        ListView list = (ListView) AppHost.view(chat, "liv_chat_lv");
        // A one-element array lets the lambda store the row it finds.
        View[] row = new View[1];
        assertTrue(type.getSimpleName(), AppHost.idleUntil(() -> {
            row[0] = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                // Scanning every child keeps the last match, which is the lowest, newest row on
                // screen.
                row[0] = type.isInstance(list.getChildAt(i)) ? list.getChildAt(i) : row[0];
            }
            // Scrolling happens only when no row of the type is visible yet, and the next poll
            // checks again.
            if (row[0] == null) {
                // as a user scrolls down: a picture that loads late can push the newest rows below
                list.setSelection(list.getCount() - 1);
            }
            return row[0] != null;
        }, 5000));
        return row[0];
    }

    static View part(View view, String id) {
        // The id is looked up by its resource name using the view's own context.
        return view.findViewById(MResource.getIdByName(view.getContext(), "id", id));
    }

    static View part(LIVChatActivity chat, Class<? extends View> row, String id) {
        return part(row(chat, row), id);
    }

    /** Taps a row's picture once the loader has shown it; the screen the tap starts. */
    static Intent tapMedia(LIVChatActivity chat, Class<? extends View> row) {
        View media = part(chat, row, "liv_chat_show_say");
        // The tap is made only once a click listener is set, with up to 8000 ms to wait for it.
        assertTrue(AppHost.idleUntil(media::hasOnClickListeners, 8000));
        media.performClick();
        // The screen the tap opened is read as the chat's next started activity.
        return shadowOf(chat).getNextStartedActivity();
    }

    static String token() {
        return LIVChaterData.getInstance().getLIVConnectResponse().getContent().getToken();
    }

    /** What the server logged of this chat. */
    static String history(ChatServer server) {
        try {
            // The IOException is wrapped in an unchecked exception, so callers such as the
            // idleUntil lambdas need not declare it.
            return AppHost.http("GET", server.getBaseUrl() + "/operator-side/messages?token=" + token(), null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many messages of one msgType the server logged. */
    static int sent(ChatServer server, String type) {
        // A split with limit -1 keeps trailing empty parts, so n matches always give n + 1 parts.
        // Two matches, one at the very end, still give 3 parts and a count of 2.
        return history(server).split("\"msgType\":\"" + type + "\"", -1).length - 1;
    }
}
