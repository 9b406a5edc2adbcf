/*
 * Sets up every Robolectric test on a 960x540 landscape TV profile. Before each test it grants the
 * app's permissions and clears the static user and EventBus, which would otherwise carry over
 * between tests in the same JVM. Helpers reach the server directly over HTTP, run the app's own Rx
 * requests to their answer, open screens past the trial check, and give Robolectric's MediaPlayer
 * media of real lengths. They also move RxJava 1 and 2 computation timers and the main looper
 * together on a test clock. Order matters there: courseClock must run before the timers are
 * created, and play then drives them.
 */
package com.health.aisportcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.health.aisportcoach.api.EvaluationApi;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.api.bean.EvaQuestionResultBean;
import com.health.aisportcoach.api.bean.UserBaseDataBean;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.MApplication;
import com.health.aisportcoach.ui.activity.MainActivity;
import com.health.aisportcoach.ui.fragment.NavHomeFragment;
import com.health.HealthSportCoachSdk;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import rx.plugins.RxJavaHooks;

/**
 * Base of the tests: the app on a TV with Wi-Fi, its permissions granted, and no user in memory (the app's
 * statics outlive a test; its preferences do not).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public abstract class AppTest {
    /**
     * Robolectric's application for the current test, set in host.
     */
    protected Application app;
    /** The tests' own clock for RxJava 1's and 2's computation timers, where a test installs it. */
    protected final rx.schedulers.TestScheduler rx1 = new rx.schedulers.TestScheduler();
    protected final io.reactivex.schedulers.TestScheduler rx2 = new io.reactivex.schedulers.TestScheduler();

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        RunApp.wifi(true);
        // Granted up front so the screens' permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // mUserInfo is private, so reflection clears it; AccountTest's asserts of a null mobile
        // rest on this reset.
        ReflectionHelpers.setStaticField(GlobalUtils.class, "mUserInfo", null);
        // a new event bus: screens left open by earlier tests get none of this test's events, so none of their
        // requests answers into the next test's set-up
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** A call on the stand-in server from outside the TV (its admin paths, another device): its resData. */
    protected static JSONObject post(String path, String body) throws Exception {
        // The path is appended as is to the app's own server URL, so the test reaches the same
        // server the app uses.
        HttpURLConnection c = (HttpURLConnection) new URL(MApplication.getInstance().getServerUrl() + path).openConnection();
        // Requesting output turns the connection into a POST.
        c.setDoOutput(true);
        // Closing the stream sends the body.
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the body is parsed.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // Only the reply's resData object is returned, not its envelope.
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("resData");
        }
    }

    /** One of the app's requests, run to its answer. */
    protected static JSONObject call(Observable<JSONObject> request) throws InterruptedException {
        // The callback may run off the test thread, so the answer is held in an AtomicReference.
        AtomicReference<JSONObject> got = new AtomicReference<>();
        // Only a success is stored: on failure got stays null and the await fails the test after 5
        // s.
        request.subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject object) {
                got.set(object);
            }
        });
        assertTrue(RunApp.await(5000, () -> got.get() != null));
        return got.get();
    }

    /** A new user on the stand-in, as the app registers one, now the app's user. */
    protected String user() throws InterruptedException {
        // The userId from the app's own init request becomes the in-memory user.
        GlobalUtils.getUserInfo().userId = call(UserApi.initUserId(app)).getString("userId");
        return GlobalUtils.getUserInfo().userId;
    }

    /** The user's health evaluation of the given height and weight saved, as the evaluation screen saves it: its resultId. */
    protected String evaluate(String height, String weight) throws InterruptedException {
        UserBaseDataBean base = new UserBaseDataBean();
        base.gender = "1";
        base.age = "20";
        base.height = height;
        base.weight = weight;
        // Each row pairs a question code with its one chosen option.
        String[][] answers = {{"EHHE_SPORT", "S3"}, {"EHHE_SLEEP", "L2"}, {"EHHE_PAIN", "P0"}};
        EvaQuestionResultBean[] beans = new EvaQuestionResultBean[answers.length];
        for (int i = 0; i < answers.length; i++) {
            beans[i] = new EvaQuestionResultBean();
            beans[i].questionCode = answers[i][0];
            beans[i].optionCodes = Arrays.asList(answers[i][1]);
        }
        // The query string repeats the base data's age and gender together with the evaluation
        // code.
        return call(EvaluationApi.saveEvaResult(app, base, "age=20&evaluationCode=EHHE&gender=1", Arrays.asList(beans))).getString("resultId");
    }

    /** The course clock: the presenters' and the screens' timers (RxJava 1 and 2) on the tests' own clock. */
    protected void courseClock() {
        // Both libraries' computation schedulers stay replaced until reset, so any timer created
        // after this call runs only as play moves rx1 and rx2.
        RxJavaHooks.setOnComputationScheduler(s -> rx1);
        RxJavaPlugins.setComputationSchedulerHandler(s -> rx2);
    }

    /** The tests' clock runs ms on: the Rx timers installed on it, the main looper (the players, the screens' handlers). */
    protected void play(long ms) {
        // Steps of 100 ms that round up, so play(250) runs three steps, 300 ms; work an Rx tick
        // posts to the looper runs within the same step.
        for (long t = 0; t < ms; t += 100) {
            rx1.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            rx2.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The home tab of the main hub. */
    protected static NavHomeFragment home(MainActivity a) {
        // The first attached fragment of that type, or null when none is attached.
        return (NavHomeFragment) a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NavHomeFragment).findFirst().orElse(null);
    }

    /** The text of a QR code, as a phone's camera reads it. */
    protected static String decode(Bitmap b) throws Exception {
        // getPixels fills ARGB ints row by row, the layout RGBLuminanceSource reads.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // QRCodeReader throws when it finds no code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** The screen a click opens. */
    protected Intent clicked(View v) throws InterruptedException {
        // Clears earlier starts so an old intent is not taken for this click's.
        shadowOf(app).clearNextStartedActivities();
        v.performClick();
        // Null when the click starts nothing within 1 s.
        return nextStarted(1000);
    }

    /**
     * A screen behind the trial check: the check closes it in onCreate; behind it, onCreated is called where onCreate
     * calls it (onPostCreate and onResume read what it sets) and the screen goes on as one not closed (its dialogs
     * show only then), started and shown.
     */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) throws InterruptedException {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        // mFinished is Activity's private flag behind isFinishing, which the trial check set
        // during create.
        ReflectionHelpers.setField(Activity.class, c.get(), "mFinished", false);
        // onCreated is invoked reflectively on BaseActivity with a null Bundle, as on a first
        // creation.
        ReflectionHelpers.callInstanceMethod(BaseActivity.class, c.get(), "onCreated", ReflectionHelpers.ClassParameter.from(Bundle.class, null));
        // The rest of the lifecycle runs as for a screen that was never closed.
        c.start().postCreate(null).resume().visible();
        // Lets the screen's posted work and first requests settle.
        RunApp.settle(500);
        return c.get();
    }

    /** The next activity the app starts, waiting for it at most the given time; null when none. */
    protected Intent nextStarted(long ms) throws InterruptedException {
        AtomicReference<Intent> next = new AtomicReference<>();
        // Once an intent is held the condition stays true. Until then each poll takes the next
        // started activity, which removes it from Robolectric's queue, and keeps it only if
        // non-null. The await's result is ignored, so a timeout gives null.
        RunApp.await(ms, () -> next.get() != null || next.compareAndSet(null, shadowOf(app).getNextStartedActivity()) && next.get() != null);
        return next.get();
    }

    /** The SDK as a new process makes it, on this test's application; its download service started as the system would. */
    protected static void freshSdk() {
        // Nulling the SDK's singleton field makes initSdk build a new SDK on this test's
        // application.
        ReflectionHelpers.setStaticField(HealthSportCoachSdk.class, "mSpvSdk", null);
        MApplication.getInstance().initSdk("YOUR_APP_ID", "YOUR_API_KEY");
        // create, then startCommand with flags 0 and start id 1, as the system would deliver them.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
    }

    /** The device's MediaPlayer knows each mp4's length from its movie header, as its demuxer reads it. */
    protected static void mp4Lengths() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // The shadow's data source is private, hence reflection.
            String source = ReflectionHelpers.getField(ds, "dataSource");
            try (InputStream in = source.startsWith("http") ? new URL(source).openStream() : Files.newInputStream(new File(source).toPath())) {
                // Only the first 4 KB are read, so an mvhd box further into the file gives null.
                byte[] b = in.readNBytes(4096);
                // ISO-8859-1 maps each byte to one char, so the string index is the byte offset.
                int i = new String(b, StandardCharsets.ISO_8859_1).indexOf("mvhd");
                // After the mvhd type, a version-0 header puts the timescale 16 bytes on and the
                // duration 20 bytes on: duration 2000 at timescale 1000 gives 2000 ms. Multiplying
                // as a long first keeps large durations from overflowing int.
                return i < 0 ? null : medium((int) (ByteBuffer.wrap(b).getInt(i + 20) * 1000L / ByteBuffer.wrap(b).getInt(i + 16)));
            } catch (Exception e) {
                // Any read failure, including a non-http path that is not a file, gives null.
                return null;
            }
        });
    }

    /** A medium of the given length (ms); a loop restarts once (Robolectric's own completion restarts a loop twice). */
    protected static ShadowMediaPlayer.MediaInfo medium(int ms) {
        // A medium of length ms with no preparation delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
        // Robolectric's default events are dropped so that only the end event below applies.
        info.events.clear();
        // At the end a looping player rewinds and restarts its position clock; any other player
        // stops and reports completion.
        info.scheduleEventAtOffset(ms, (mp, smp) -> {
            if (mp.isLooping()) {
                smp.setCurrentPosition(0);
                // startTime is private to the shadow; resetting it makes the position count from
                // now.
                ReflectionHelpers.setField(smp, "startTime", SystemClock.uptimeMillis());
            } else {
                smp.doStop();
                smp.invokeCompletionListener();
            }
        });
        return info;
    }
}
