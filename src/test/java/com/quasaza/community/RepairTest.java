/*
 * Drives the repair form, which the page opens with a description, a JSON list of images and an
 * audio string of the form "url,localPath". On submit the form hands these back by evaluating
 * fileFun on the main screen's WebView. Tests check that unchanged content goes back verbatim with
 * no request, and that a deleted image drops out. They also check that a one second recording is
 * refused and that reset clears the audio. The last test checks that a new image and a new
 * recording are uploaded, images first, before the page gets the merged list and the new audio.
 * setUp sets the cookie and opens the main screen that form() and pageCall() share.
 */
package com.quasaza.community;

import static com.quasaza.community.TestSupport.awaitHttp;
import static com.quasaza.community.TestSupport.clickCell;
import static com.quasaza.community.TestSupport.clickInPopup;
import static com.quasaza.community.TestSupport.file;
import static com.quasaza.community.TestSupport.idleUntil;
import static com.quasaza.community.TestSupport.jsi;
import static com.quasaza.community.TestSupport.picked;
import static com.quasaza.community.TestSupport.toasted;
import static com.quasaza.community.TestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;

import com.quasaza.community.activity.DeleImageActivity;
import com.quasaza.community.activity.MainActivity;
import com.quasaza.community.activity.PublishRepairActivity;
import com.quasaza.community.gloabe.App;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The repair request with photos and voice, handed back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {
    /** Images on this machine, where no server answers, so loading them sends nothing out. */
    private static final String IMAGES = "[{\"source\":\"http://127.0.0.1:9/1.jpg\"}]";
    /**
     * Answers both upload requests in the last test, in the order its responses are queued.
     */
    private final MockWebServer server = new MockWebServer();
    @Rule
    public final Screens screens = new Screens();
    /**
     * Kept so that forms are launched from it and the page call is read from its WebView.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server.start();
        TestSupport.routeTo(server);
        // a debounced click left from another test would swallow the next one
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // Every upload in this class should carry this cookie, as checked in the last test.
        App.CookieStr = "sid=1";
        main = screens.main();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Opens the form from the page, as jsi.toAppAddDetail does. */
    private PublishRepairActivity form(String description, String imgStr, String audioStr) {
        // The arguments are the token, the description, the image JSON and the audio string.
        jsi(main).toAppAddDetail("tok", description, imgStr, audioStr);
        return screens.open(PublishRepairActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static void touch(View view, int action) {
        // Only the action matters to the record button; times and coordinates are left at zero.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Holds the record button for this long, then lets go. */
    private static void record(Activity form, int seconds) {
        View button = form.findViewById(R.id.record);
        touch(button, MotionEvent.ACTION_DOWN);
        // Runs the looper 100 ms past the whole seconds, so that 3 seconds become 3100 ms and the
        // counter has reached 3 before release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 100));
        touch(button, MotionEvent.ACTION_UP);
    }

    private static int visibility(Activity form, int id) {
        return form.findViewById(id).getVisibility();
    }

    private static int cells(Activity form) {
        return ((RecyclerView) form.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private String pageCall() {
        // Only the most recent script is kept, so this is read right after a submit.
        return shadowOf(webView(main)).getLastEvaluatedJavascript();
    }

    @Test
    public void formOpensWithTheGivenContentAndSendsItBackUnchanged() {
        String images = "[{\"source\":\"http://127.0.0.1:9/1.jpg\"},{\"source\":\"https://127.0.0.1:9/3.jpg\"}]";
        // A non-empty audio string shows the play and reset rows and hides the record row; two
        // images plus the add cell give 3 cells.
        PublishRepairActivity form = form("门坏了", images, "http://a.example/v.mp3,/sdcard/v.mp3");

        assertEquals("门坏了", ((EditText) form.findViewById(R.id.titleEt)).getText().toString());
        assertEquals(3, cells(form));
        assertEquals(View.VISIBLE, visibility(form, R.id.playLl));
        assertEquals(View.VISIBLE, visibility(form, R.id.resetLl));
        assertEquals(View.GONE, visibility(form, R.id.recordLl));

        form.findViewById(R.id.toolbar_right_tv).performClick();
        // With nothing new to upload, submit sends no request and returns the given strings
        // unchanged, the https url included.
        assertEquals(0, server.getRequestCount());
        assertEquals("fileFun('门坏了','" + images + "','http://a.example/v.mp3,/sdcard/v.mp3')", pageCall());
    }

    @Test
    public void deletingAShownImageDropsItFromTheResult() {
        PublishRepairActivity form = form("门坏了", IMAGES, "http://a.example/v.mp3,/sdcard/v.mp3");
        clickCell(form, 0);
        Intent viewing = shadowOf(form).getNextStartedActivity();
        // The viewer receives the form's image urls through the "urls" extra.
        assertEquals("http://127.0.0.1:9/1.jpg", viewing.getStringArrayListExtra("urls").get(0));
        DeleImageActivity viewer = screens.open(DeleImageActivity.class, viewing);
        viewer.findViewById(R.id.toolbar_right_iv).performClick();
        clickInPopup(R.id.btn1);
        // Deleting the only image leaves just the add cell.
        assertEquals(1, cells(form));

        form.findViewById(R.id.toolbar_right_tv).performClick();

        assertEquals(0, server.getRequestCount());
        assertTrue(form.isFinishing());
        // With no image left, the image argument is an empty string.
        assertEquals("fileFun('门坏了','','http://a.example/v.mp3,/sdcard/v.mp3')", pageCall());
    }

    @Test
    public void shortRecordingsAreRefusedAndResetDropsTheAudio() throws Exception {
        PublishRepairActivity form = form("", "", "");
        // One second falls short, so a toast asks for a new recording and the record row stays.
        record(form, 1);
        assertTrue(toasted("录音时间太短,请重新录制"));
        assertEquals(View.VISIBLE, visibility(form, R.id.recordLl));
        assertEquals(View.GONE, visibility(form, R.id.playLl));

        record(form, 3);
        assertEquals("3", ((TextView) form.findViewById(R.id.secondTv)).getText().toString());
        assertEquals(View.VISIBLE, visibility(form, R.id.playLl));
        assertEquals(View.GONE, visibility(form, R.id.recordLl));
        // filePath is private, so the path of the recording is read by reflection.
        String recording = ReflectionHelpers.getField(form, "filePath");
        // Robolectric's MediaPlayer needs media info registered for this source before it can
        // prepare; 3000 is the duration in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(3000, 0));
        form.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After prepare, the form holds the player's 3000 ms.
        assertEquals(3000, (int) ReflectionHelpers.getField(form, "duration"));

        // One second of playback runs before reset is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        form.findViewById(R.id.reset).performClick();
        assertEquals(View.VISIBLE, visibility(form, R.id.recordLl));
        form.findViewById(R.id.toolbar_right_tv).performClick();
        // Reset drops the recording, so all three arguments are empty.
        assertEquals("fileFun('','','')", pageCall());
    }

    @Test
    public void submitUploadsNewImagesThenTheRecordingAndHandsTheResultToThePage() throws Exception {
        PublishRepairActivity form = form("门坏了", IMAGES, "");
        // With one shown image, cell 1 is the add cell.
        clickCell(form, 1);
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        // With one image already shown, the picker allows 5 more.
        assertEquals(5, picker.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, picked(file("a.jpg")));
        record(form, 3);
        String recording = ReflectionHelpers.getField(form, "filePath");
        ((EditText) form.findViewById(R.id.titleEt)).setText("门's\n坏了");
        // Queued in order: the image upload gets a JSON list, then the media upload gets a url.
        server.enqueue(new MockResponse().setBody("[{\"source\":\"http://127.0.0.1:9/2.jpg\"}]"));
        server.enqueue(new MockResponse().setBody("{\"url\":\"http://a.example/r.mp3\"}"));

        form.findViewById(R.id.toolbar_right_tv).performClick();
        RecordedRequest images = server.takeRequest(5, TimeUnit.SECONDS);
        // Images are taken first and audio second, so a different upload order fails the path
        // checks below.
        awaitHttp();
        RecordedRequest audio = server.takeRequest(5, TimeUnit.SECONDS);
        idleUntil(form::isFinishing);

        assertEquals("/upload_multipart_image", images.getPath());
        assertTrue(images.getBody().readUtf8().contains("filename=\"a.jpg\""));
        assertEquals("/upload_media", audio.getPath());
        for (RecordedRequest request : new RecordedRequest[]{images, audio}) {
            assertEquals("tok", request.getHeader("X-Csrf-Token"));
            assertEquals("sid=1", request.getHeader("Cookie"));
        }
        // The shown image is kept and the uploaded one appended, and the audio is the uploaded
        // url, a comma, then the local path.
        assertEquals("fileFun('门\\'s\\n坏了','[{\"source\":\"http://127.0.0.1:9/1.jpg\"},{\"source\":\"http://127.0.0.1:9/2.jpg\"}]',"
                + "'http://a.example/r.mp3," + recording + "')", pageCall());
    }
}
