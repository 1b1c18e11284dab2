/*
 * Stand-in for the TV box that hosts the app: under Robolectric it launches the manifest's launcher
 * activity, starts each activity the app starts, finishes them, hands results back, and lets the main
 * looper run. Used by the README's start command (StartApp) and by the tests.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** Starts the manifest's launcher activity and runs the app for ms. */
    public Activity launch(long ms) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), ms);
    }

    /** Starts the activity of intent, as the system would, and runs the app for ms. */
    public Activity start(Intent intent, long ms) {
        open(intent);
        return run(ms);
    }

    /** Ends the app: destroys every activity (the top one is paused and stopped first), so none stays subscribed or running. */
    public void closeAll() {
        if (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
        while (!stack.isEmpty()) stack.remove(stack.size() - 1).destroy();
    }

    /** The activity on top. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the main looper run for ms of fake time, in small steps with short real sleeps so that the
     * app's background threads advance too, following the activities the app starts and finishes. */
    public Activity run(long ms) {
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) open(next);
            ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (top != null && top.get().isFinishing()) close(top);
        }
        return top();
    }

    private void open(Intent intent) {
        // Only FLAG_ACTIVITY_CLEAR_TASK is honoured here. Android also applies other flags and
        // launch modes, but here every start stacks a new activity.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
        } else if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close(ActivityController<? extends Activity> done) {
        ShadowActivity finished = shadowOf(done.get());
        stack.remove(done);
        // The finished activity is stopped and destroyed before the caller restarts. Android
        // instead resumes the caller between the finished activity's pause and its stop.
        done.pause().stop().destroy();
        if (stack.isEmpty()) return;
        ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
        ShadowActivity.IntentForResult request = shadowOf(caller.get()).getNextStartedActivityForResult();
        if (request != null) {
            shadowOf(caller.get()).receiveResult(request.intent, finished.getResultCode(), finished.getResultIntent());
        }
        caller.restart().resume();
    }

    /** The texts shown on screen, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity, false);
    }

    /** The texts shown on screen, in layout order; with hints, an empty field's hint too. */
    public static List<String> texts(Activity activity, boolean hints) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out, hints);
        return out;
    }

    private static void collect(View view, List<String> out, boolean hints) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (hints && text.length() == 0 && ((TextView) view).getHint() != null) text = ((TextView) view).getHint();
            if (text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out, hints);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
