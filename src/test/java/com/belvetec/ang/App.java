/*
 * Test harness built around a static ApiServer with one company, reached by pointing the JVM's
 * HTTPS proxy at it. Its helpers start activities as the system would and run the main looper.
 * Activities are tracked in shown in start order. start pauses the shown ones and destroys the
 * finishing ones before adding the next, and next opens whatever activity the app itself asked
 * for. reset must run before each test so no activities, preferences or EventBus registrations
 * carry over.
 */
package com.belvetec.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvetec.ang.constant.SpManager;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import example.api.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, for the launcher and the tests: the server stand-in reached as the HTTPS proxy, the activities
 * that the app starts, and the main looper.
 */
public final class App {

    public static final ApiServer SERVER;

    static {
        try {
            // The map gives the company name the server knows and its id. Login stores that id as
            // the company id and sends it as tenant-id.
            SERVER = new ApiServer(Map.of("Belvetec", "1"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Set once, when App is first loaded, so later HTTPS requests that use the JVM proxy
        // settings go to the local server whatever host the app names.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(SERVER.getPort()));
    }

    private static final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    private App() {
    }

    /** What a process start leaves: no screens, nothing kept. */
    public static void reset() {
        // The default EventBus outlives a test, so activities still registered would otherwise
        // receive the next test's events.
        for (Activity activity : BaseActivityManager.getInstance().list) {
            EventBus.getDefault().unregister(activity);
        }
        BaseActivityManager.getInstance().list.clear();
        shown.clear();
        // DoubleUtils keeps its last click time in a static field; zeroing it keeps timing from an
        // earlier test from carrying over.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        SpManager.clearAll();
    }

    /** Starts the launcher activity of the manifest, as the launcher does. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public static <T extends Activity> T start(Class<T> cls) throws Exception {
        return cls.cast(start(new Intent(RuntimeEnvironment.getApplication(), cls)));
    }

    /** Brings up the activity, pausing the ones it covers and destroying the finished ones. */
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Each shown activity is paused. One that is finishing is also stopped, destroyed and
        // dropped from shown, so the list keeps only live screens.
        for (Iterator<ActivityController<? extends Activity>> it = shown.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next().pause();
            if (controller.get().isFinishing()) {
                controller.stop().destroy();
                it.remove();
            }
        }
        // setup runs create, start and resume, so the new activity is in the foreground when it is
        // returned.
        shown.add(Robolectric.buildActivity(cls, intent).setup());
        return shown.get(shown.size() - 1).get();
    }

    /** A member on the server, logged in through the Login screen: returns the Home screen. */
    public static HomeActivity logIn(String email, String password) throws Exception {
        // An existing member is left as it was, password included. A new member gets the part
        // before the @ as nickname, so name@host gives name.
        SERVER.members.computeIfAbsent(email, e -> {
            ApiServer.Member member = new ApiServer.Member();
            member.email = email;
            member.password = password;
            member.nickname = email.substring(0, email.indexOf('@'));
            return member;
        });
        LoginActivity login = start(LoginActivity.class);
        login.binding.etAccount.setText(email);
        login.binding.etPwd.setText(password);
        login.binding.etCompany.setText("Belvetec");
        click(login.binding.tvLogin);
        waitFor(login::isFinishing);
        return next(HomeActivity.class);
    }

    /** Starts the activity that the app asked for last, which must be of this class. */
    public static <T extends Activity> T next(Class<T> cls) throws Exception {
        // Taking the intent removes it from the queue, so each started activity can be picked up
        // only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return cls.cast(start(intent));
    }

    /** Opens PictureSelector through this view, and answers for the person who picks a file in its gallery. */
    public static void pick(View opener, String content) throws Exception {
        // Moves the main looper's clock on by a second before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(opener);
        File file = File.createTempFile("picked", ".png");
        Files.writeString(file.toPath(), content);
        LocalMedia media = new LocalMedia();
        media.setRealPath(file.getPath());
        // The click must have opened PictureSelector, whose config then holds the result listener
        // called here with the one file.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(List.of(media)));
    }

    /** Runs the main looper until the condition holds, as answers come in from the server. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall time. Each pass runs pending main-thread work, then
        // sleeps 10 ms so background threads can post the server's reply.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for a toast with this text (utilcode shows it in a view of its own). */
    public static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is checked, so a toast replaced before a check is missed.
        waitFor(() -> ShadowToast.getLatestToast() != null && texts(ShadowToast.getLatestToast().getView()).contains(text));
    }

    public static void click(View view) {
        view.performClick();
        // Idling runs the work the click posted to the main thread before the caller looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that the screen shows. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty TextView is reported by its hint in brackets: an empty field with hint
            // Email gives [Email].
            texts.add(textView.getText().length() > 0 ? textView.getText().toString() : "[" + textView.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
