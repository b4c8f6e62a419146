/*
 * Drives the goods publishing form in Robolectric, with a local MockWebServer standing in for the
 * backend. Each form test starts on the main screen, calls the page's "jsi" bridge to start the
 * form, fills it, and picks images through the add cell, its popup and a faked picker result.
 * Tests then check the toasts that are shown and the requests the server records. setUp points
 * OkGo at the server and clears the shared cookie, so the Cookie header depends only on what a
 * test sets. Other tests open the image viewer from the form or from the page, make a video
 * compression fail, and start the video player.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;

import com.quasaza.community.activity.DeleImageActivity;
import com.quasaza.community.activity.MainActivity;
import com.quasaza.community.activity.PublishGoodsActivity;
import com.quasaza.community.activity.VideoPlayerActivity;
import com.quasaza.community.gloabe.App;

import java.io.File;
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
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Publishing goods, viewing images, playing a video.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishGoodsTest {
    /**
     * A new server for each test instance, started in setUp and shut down in tearDown, so queued
     * responses never carry over to another test.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Every activity opened through this rule is paused, stopped and destroyed after the test, so
     * no screen stays subscribed to the events of the next test.
     */
    @Rule
    public final Screens screens = new Screens();

    @Before
    public void setUp() throws Exception {
        server.start();
        TestSupport.routeTo(server);
        // a debounced click left from another test would swallow the next one
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // App.CookieStr is static and shared by all tests, so clearing it here means the first
        // submit in chosenImagesArePublishedAndASuccessCloses carries no Cookie header.
        App.CookieStr = null;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Opens the form from the page, as jsi.toAppPublishGoods does. */
    private PublishGoodsActivity form() {
        MainActivity main = screens.main();
        jsi(main).toAppPublishGoods("tok");
        // The bridge call starts the form by intent, so the intent is taken from the main screen's
        // shadow and then launched through the rule, which will close it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishGoodsActivity.class.getName(), intent.getComponent().getClassName());
        return screens.open(PublishGoodsActivity.class, intent);
    }

    /** Picks these images through the add cell, its popup and the picker; returns the room the picker gave. */
    private static int pick(PublishGoodsActivity form, int addCell, String... names) throws Exception {
        // On the add cell a popup opens first, and its btn2 is what leads to the picker in these
        // tests.
        clickCell(form, addCell);
        clickInPopup(R.id.btn2);
        // The picker is started for a result, so its request is read here, and the same intent is
        // answered below.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = file(names[i]);
        }
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, picked(files));
        // This is the room the picker was given, falling back to 1 if the extra is missing: 8 on
        // an empty form and 6 once two images are chosen.
        return request.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1);
    }

    private static void submit(Activity form) {
        form.findViewById(R.id.toolbar_right_tv).performClick();
    }

    private static int cells(Activity form) {
        // Counts every cell of the grid, with the add cell included, so two images give 3.
        return ((RecyclerView) form.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void submitChecksTitleDescriptionAndImagesFirst() {
        PublishGoodsActivity form = form();
        EditText title = form.findViewById(R.id.titleEt);
        EditText content = form.findViewById(R.id.contentEt);

        // Validation stops at the first missing field, so the three toasts appear in this order:
        // title, then description, then images.
        submit(form);
        assertTrue(toasted("请输入标题"));
        title.setText("旧书");
        submit(form);
        assertTrue(toasted("请输入描述"));
        content.setText("九成新");
        submit(form);
        assertTrue(toasted("必须设置图片"));
        // No check reaches the network, so nothing is sent while any field is missing.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void chosenImagesArePublishedAndASuccessCloses() throws Exception {
        PublishGoodsActivity form = form();
        // After two images the add cell moves to position 2, which the next pick clicks.
        assertEquals(8, pick(form, 0, "a.jpg", "b.jpg"));
        assertEquals(3, cells(form));
        assertEquals(6, pick(form, 2, "c.jpg"));
        ((EditText) form.findViewById(R.id.titleEt)).setText("旧书");
        ((EditText) form.findViewById(R.id.contentEt)).setText("九成新");

        // A reply whose message is not the success one must leave the form open.
        server.enqueue(new MockResponse().setBody("{\"message\":\"参数错误\"}"));
        submit(form);
        // takeRequest waits off the main thread. awaitHttp then lets the callback run on the main
        // looper before isFinishing is checked.
        RecordedRequest first = server.takeRequest(5, TimeUnit.SECONDS);
        awaitHttp();
        assertNull(first.getHeader("Cookie"));
        assertFalse(form.isFinishing());

        // Setting the cookie between submits shows that it is read when each request is sent.
        App.CookieStr = "sid=1";
        server.enqueue(new MockResponse().setBody("{\"message\":\"操作成功\"}"));
        submit(form);
        RecordedRequest sent = server.takeRequest(5, TimeUnit.SECONDS);
        // The success callback closes the form, so the main looper is run until it is finishing.
        idleUntil(form::isFinishing);
        String body = sent.getBody().readUtf8();
        assertEquals("/member/busInfo/publish", sent.getPath());
        // The token given to toAppPublishGoods comes back as the X-Csrf-Token header.
        assertEquals("tok", sent.getHeader("X-Csrf-Token"));
        assertEquals("sid=1", sent.getHeader("Cookie"));
        assertTrue(body.contains("name=\"title\"") && body.contains("旧书"));
        assertTrue(body.contains("name=\"content\"") && body.contains("九成新"));
        // Splitting on the part name and subtracting one counts the file parts: a.jpg, b.jpg and
        // c.jpg give 3.
        assertEquals(3, body.split("name=\"files\"").length - 1);
        assertTrue(toasted("发布成功，等待审核"));
    }

    @Test
    public void aVideoThatFailsToCompressIsToldAndNotSent() {
        PublishGoodsActivity form = form();
        // Compressing a file that was never created fails, and the picker is bypassed to reach
        // that step.
        form.mediaCompress(new File(form.getCacheDir(), "missing.mp4").getPath());

        // The failure arrives asynchronously, so the looper is run until the toast has shown.
        idleUntil(() -> toasted("视频压缩失败"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void deletingInTheViewerRemovesTheImageFromTheForm() throws Exception {
        PublishGoodsActivity form = form();
        pick(form, 0, "a.jpg", "b.jpg");
        // Cell 1 is the second image, so the viewer opens on it and reads "2/2".
        clickCell(form, 1);
        DeleImageActivity viewer = screens.open(DeleImageActivity.class, shadowOf(form).getNextStartedActivity());
        TextView title = viewer.findViewById(R.id.toolbar_title_tv);
        assertEquals("2/2", title.getText().toString());

        viewer.findViewById(R.id.toolbar_right_iv).performClick();
        // btn1 confirms the delete, which removes the image from the viewer and from the form's
        // grid together: 3 cells become 2.
        clickInPopup(R.id.btn1);
        assertEquals(2, cells(form));
        assertEquals("1/1", title.getText().toString());
        // Lets work posted by the first delete run before the delete icon is clicked again.
        shadowOf(Looper.getMainLooper()).idle();
        viewer.findViewById(R.id.toolbar_right_iv).performClick();
        clickInPopup(R.id.btn1);
        assertEquals(1, cells(form));
        // Deleting the last image closes the viewer and leaves only the add cell in the form.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void showImgOpensTheViewerWithoutDelete() {
        MainActivity main = screens.main();
        // Index 1 selects the second of three urls, hence "2/3".
        jsi(main).showImg(new String[]{"http://127.0.0.1:9/1.jpg", "http://127.0.0.1:9/2.jpg", "http://127.0.0.1:9/3.jpg"}, 1);
        DeleImageActivity viewer = screens.open(DeleImageActivity.class, shadowOf(main).getNextStartedActivity());
        TextView title = viewer.findViewById(R.id.toolbar_title_tv);

        assertEquals("2/3", title.getText().toString());
        // When the viewer is opened from the page, it hides the delete icon.
        assertEquals(View.GONE, viewer.findViewById(R.id.toolbar_right_iv).getVisibility());
        ((ViewPager) viewer.findViewById(R.id.dele_viewPager)).setCurrentItem(2);
        assertEquals("3/3", title.getText().toString());
    }

    @Test
    public void videoPlayerPlaysTheGivenFile() {
        VideoPlayerActivity player = screens.open(VideoPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video_uri", "/sdcard/v.mp4"));
        // The VideoView is found by walking the decor view, since no id is used for it.
        VideoView video = TestSupport.find(player.getWindow().getDecorView(), VideoView.class);

        assertEquals("/sdcard/v.mp4", shadowOf(video).getVideoPath());
        // START shows that playback was begun on the path taken from the "video_uri" extra.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
