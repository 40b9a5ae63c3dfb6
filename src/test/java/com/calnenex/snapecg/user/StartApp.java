package com.calnenex.snapecg.user;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.standin.DeviceInRange;
import com.calnenex.standin.StandInEcgDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the app under Robolectric as a phone's launcher does and no more. Robolectric
 * creates the Application that the manifest names; this resolves the manifest's MAIN/LAUNCHER
 * activity and starts it, with the stand-in server on 127.0.0.1 (the app's server setting pointing
 * at it) and the stand-in ECG device in range, lets the main looper run (starting each screen the
 * app starts), then prints the texts the screen shows and writes a PNG of it.
 *
 * <pre>mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * The picture goes to target/start.png (or to -Dstart.png=...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        EcgServer server = startServer();
        try {
            // The device is advertised for scanning and takes LE connections, so the app can find
            // it and connect.
            StandInEcgDevice device = new StandInEcgDevice("C0:11:22:33:44:55", "H19-A001", "A07130601001");
            DeviceInRange.advertise(device, -55);
            DeviceInRange.acceptLe(device);

            Phone phone = new Phone();
            phone.launch();
            Activity screen = phone.run(3000);

            System.out.println("== " + screen.getClass().getSimpleName());
            for (String text : texts(screen)) {
                System.out.println(text);
            }
            // The output path comes from the start.png system property and defaults to
            // target/start.png.
            File png = new File(System.getProperty("start.png", "target/start.png"));
            writePng(screen, png);
            System.out.println("== " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Starts the stand-in server on 127.0.0.1 with the app's server setting pointing at it
     * (http.TestServer, which keeps one port per test JVM: EcgUrl reads the setting once).
     */
    public static EcgServer startServer() throws Exception {
        EcgServer server = TestServer.start();
        // EcgUrl builds its URLs from the setting only once. If it loaded before TestServer set
        // the setting, every request would miss the server, so this fails early. The trailing "/"
        // keeps a URL on another port from matching by prefix.
        if (!EcgUrl.LOGIN.startsWith(server.url() + "/")) {
            server.stop();
            throw new IllegalStateException("EcgUrl was loaded before the server setting: " + EcgUrl.LOGIN);
        }
        return server;
    }

    /**
     * The screens of the app as a phone keeps them: started on top of each other, results handed
     * back to the screen that asked, the one below paused while another is on top.
     */
    public static final class Phone {
        /**
         * Screens bottom first. A finishing screen stays here until follow destroys it.
         */
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        /**
         * Each entry is {started screen, screen that asked, request code}, matched by identity in
         * finished.
         */
        private final List<Object[]> requests = new ArrayList<>();

        /**
         * Starts the activity that the manifest names MAIN/LAUNCHER, as a launcher does; the
         * permissions it asks for at start are taken as granted by the user.
         */
        public Activity launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Permissions are granted before the first screen exists, so its start-up checks find
            // them granted.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Drops starts queued on the Application earlier, so only those of this launch are
            // followed.
            shadowOf(app).clearNextStartedActivities();
            // A code of -1 records no request, so no result is handed back.
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
            return follow();
        }

        /** The screen on top. */
        public Activity top() {
            // Skips screens that are finishing. Returns null when the stack is empty or every
            // screen is finishing.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (!a.isFinishing()) {
                    return a;
                }
            }
            return null;
        }

        /** Lets the main looper run for the given time, with the app's network replies coming in. */
        public Activity run(long millis) throws Exception {
            // The deadline is wall-clock time. The sleeps let replies from other threads arrive
            // while follow advances the looper.
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                follow();
                Thread.sleep(10);
            }
            return follow();
        }

        /** Runs until the condition holds, 15 s at most. */
        public Activity runUntil(BooleanSupplier condition) throws Exception {
            // Returns without failing when 15 s pass, so callers check the result themselves.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
                follow();
                Thread.sleep(10);
            }
            return follow();
        }

        /** Runs until a screen of this type is on top, and returns it (or fails). */
        public <T extends Activity> T runUntilTop(Class<T> screen) throws Exception {
            runUntil(() -> screen.isInstance(top()));
            Activity top = top();
            if (!screen.isInstance(top)) {
                throw new AssertionError("expected " + screen.getSimpleName() + " on top, found "
                        + (top == null ? "none" : top.getClass().getSimpleName()) + ", toast: " + lastToast());
            }
            return screen.cast(top);
        }

        /** Closes every screen, as leaving the app and removing it from the recent tasks does. */
        public void closeAll() {
            // Top down. No results are handed back here, and the final idle runs whatever the
            // closing screens posted.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (!a.isDestroyed()) {
                    a.finish();
                    stack.get(i).pause().stop().destroy();
                }
            }
            stack.clear();
            requests.clear();
            shadowOf(Looper.getMainLooper()).idle();
        }

        @SuppressWarnings("unchecked")
        private void start(Intent intent, Activity requester, int requestCode) throws Exception {
            // The screen below is paused and stopped before the new one is created, as on a phone.
            Activity below = top();
            if (below != null) {
                stack.get(indexOf(below)).pause().stop();
            }
            // Needs an explicit component. follow drops intents that have none.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            // The request is recorded before setup, which runs the new screen's create, start and
            // resume.
            if (requester != null && requestCode >= 0) {
                requests.add(new Object[]{controller.get(), requester, requestCode});
            }
            controller.setup();
        }

        private int indexOf(Activity a) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get() == a) {
                    return i;
                }
            }
            return -1;
        }

        private Activity follow() throws Exception {
            // Advancing the looper 10 ms lets delayed posts, such as a timer, come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            boolean changed = true;
            // Starting a screen can finish another and the reverse, so this repeats until a pass
            // changes nothing.
            while (changed) {
                changed = false;
                // The last screen started (it may be closing, as the splash does) asked for the next.
                Activity last = topIncludingFinishing();
                // The next start is read from the last screen started, even if it is finishing,
                // because a screen that starts another and closes itself still asked for it.
                ShadowActivity.IntentForResult next = last == null ? null : shadowOf(last).getNextStartedActivityForResult();
                if (next != null) {
                    // An intent with no component is used up without starting anything, but still
                    // counts as a change so the loop runs again.
                    if (next.intent.getComponent() != null) {
                        start(next.intent, last, next.requestCode);
                    }
                    changed = true;
                }
                // Goes top down, so removing entry i in finished leaves the entries below i in
                // place.
                for (int i = stack.size() - 1; i >= 0; i--) {
                    ActivityController<? extends Activity> c = stack.get(i);
                    if (c.get().isFinishing() && !c.get().isDestroyed()) {
                        finished(c);
                        changed = true;
                    }
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            return top();
        }

        /** A screen closed: it goes away, its result goes back and the screen below comes back. */
        private void finished(ActivityController<? extends Activity> c) {
            Activity done = c.get();
            // Worked out before removal. The screen below comes back only when the closed screen
            // was on top.
            boolean wasTop = done == topIncludingFinishing();
            c.pause().stop().destroy();
            // Iterates over a copy, because matching entries are removed during the loop.
            for (Object[] r : new ArrayList<>(requests)) {
                if (r[0] == done) {
                    requests.remove(r);
                    Activity requester = (Activity) r[1];
                    // A requester that is itself finishing gets no result.
                    if (!requester.isFinishing()) {
                        shadowOf(requester).callOnActivityResult((Integer) r[2], shadowOf(done).getResultCode(),
                                shadowOf(done).getResultIntent());
                    }
                }
            }
            stack.remove(c);
            Activity top = top();
            if (wasTop && top != null) {
                stack.get(indexOf(top)).restart().resume();
            }
        }

        private Activity topIncludingFinishing() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        }
    }

    /** The texts the screen shows (hints of empty fields in brackets), top to bottom. */
    public static List<String> texts(Activity screen) {
        List<String> out = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden views are skipped along with everything inside them.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView adds nothing. An empty EditText adds its hint instead.
            if (text.getText().length() > 0) {
                out.add(text.getText().toString());
            } else if (view instanceof EditText && text.getHint() != null) {
                out.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The text of the last toast shown, or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast without a custom view is read through the shadow. With one, its first TextView's
        // text is used, or null if it has none.
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        List<String> out = new ArrayList<>();
        collectAll(toast.getView(), out);
        return out.isEmpty() ? null : out.get(0);
    }

    private static void collectAll(View view, List<String> out) {
        if (view instanceof TextView) {
            // Unlike collect, this ignores visibility.
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAll(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the screen as it is laid out on the display into a PNG. */
    public static void writePng(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView().getRootView();
        // Bitmap.createBitmap rejects a width or height of 0, which a root that was never laid out
        // has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a relative path a parent to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
