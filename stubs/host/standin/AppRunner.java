// Stand-in for the phone: runs the app under Robolectric and plays the device's part. It starts
// the launcher activity, keeps an activity stack as a device does (startActivity, finish), and
// reads commands one a line from the file named by -Drun.script (stdin when empty):
// click ID, tap TEXT, type ID TEXT, pick ID N, back, wait MS, screen, shot FILE.png; '#' lines
// are comments. Started by `bash stubs/run [SCRIPT]`.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import az.ustad.vgadajslovo.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    private static final String PACKAGE = "az.ustad.vgadajslovo";
    private static final String LAUNCHER = PACKAGE + ".MainActivity";
    private static final int WAIT_STEP_MS = 50;

    /** One activity on the stack with its controller and whether it is stopped. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller) {
            this.controller = controller;
            this.activity = controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private Application application;
    private int toastCount;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppRunner.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.toString());
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        application = RuntimeEnvironment.getApplication();
        registerSounds();

        try {
            push(Robolectric.buildActivity(activityClass(LAUNCHER), launcherIntent()));
            settle();
        } catch (Throwable e) {
            report(e);
        }

        String script = System.getProperty("run.script", "");
        BufferedReader in = new BufferedReader(new InputStreamReader(
                script.isEmpty() ? System.in : new FileInputStream(script), StandardCharsets.UTF_8));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            String command = line.trim();
            if (command.isEmpty() || command.startsWith("#")) {
                continue;
            }
            System.out.println("> " + command);
            try {
                execute(command);
                settle();
            } catch (Throwable e) {
                report(e);
            }
            printNewToasts();
            System.out.flush();
        }
        if (!script.isEmpty()) {
            in.close();
        }
        System.out.flush();
    }

    // region commands

    private void execute(String command) throws Exception {
        String[] parts = command.split("\\s+", 2);
        String name = parts[0];
        String rest = parts.length > 1 ? parts[1].trim() : "";
        switch (name) {
            case "click":
                click(rest);
                break;
            case "tap":
                tap(rest);
                break;
            case "type": {
                String[] args = rest.split("\\s+", 2);
                type(args[0], args.length > 1 ? args[1] : "");
                break;
            }
            case "pick": {
                String[] args = rest.split("\\s+");
                if (args.length != 2) {
                    error("usage: pick ID N");
                    return;
                }
                pick(args[0], Integer.parseInt(args[1]));
                break;
            }
            case "back":
                back();
                break;
            case "wait":
                waitFor(Long.parseLong(rest));
                break;
            case "screen":
                screen();
                break;
            case "shot":
                shot(rest);
                break;
            default:
                error("unknown command: " + name);
        }
    }

    private void click(String id) {
        View view = findShownById(id);
        if (view == null) {
            return;
        }
        if (!view.isEnabled()) {
            error("view " + id + " is not enabled");
            return;
        }
        view.performClick();
    }

    private void tap(String text) {
        View view = null;
        for (View root : windowRoots()) {
            view = findByText(root, text, false);
            if (view != null) {
                break;
            }
        }
        if (view == null) {
            for (View root : windowRoots()) {
                view = findByText(root, text, true);
                if (view != null) {
                    break;
                }
            }
        }
        if (view == null) {
            error("no shown, enabled, clickable view with text \"" + text + "\"");
            return;
        }
        view.performClick();
    }

    private void type(String id, String text) {
        View view = findShownById(id);
        if (view == null) {
            return;
        }
        if (!(view instanceof EditText)) {
            error("view " + id + " is not an EditText");
            return;
        }
        view.requestFocus();
        ((EditText) view).setText(text);
    }

    private void pick(String id, int position) {
        View view = findShownById(id);
        if (view == null) {
            return;
        }
        if (!(view instanceof Spinner)) {
            error("view " + id + " is not a Spinner");
            return;
        }
        Spinner spinner = (Spinner) view;
        if (spinner.getAdapter() == null || position < 0 || position >= spinner.getAdapter().getCount()) {
            error("spinner " + id + " has no item " + position);
            return;
        }
        spinner.setSelection(position);
    }

    /**
     * A device delivers back as a key event through the focused window; here onBackPressed of the
     * last showing dialog, or of the top activity, is called directly, so key listeners set on a
     * view or a dialog never see it.
     */
    private void back() {
        List<Dialog> dialogs = showingDialogs();
        if (!dialogs.isEmpty()) {
            dialogs.get(dialogs.size() - 1).onBackPressed();
        } else {
            top().activity.onBackPressed();
        }
    }

    private void waitFor(long ms) {
        long left = ms;
        while (left > 0 && !stack.isEmpty()) {
            long step = Math.min(WAIT_STEP_MS, left);
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // On a device time simply passes; here the main looper's clock moves only in these
            // steps. Each step sleeps up to 50 ms in real time and then advances Robolectric's
            // clock by the same amount, so delayed posts run in steps of at most 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            follow();
            left -= step;
        }
    }

    private void screen() {
        if (stack.isEmpty()) {
            return;
        }
        Activity activity = top().activity;
        System.out.println(activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        for (Dialog dialog : showingDialogs()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private void shot(String file) throws Exception {
        if (file.isEmpty()) {
            error("usage: shot FILE.png");
            return;
        }
        List<View> roots = windowRoots();
        // Only the topmost window is drawn. With a dialog showing, the picture holds the dialog
        // alone, without the activity a device screenshot would show under it.
        View root = roots.get(0);
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            error("the top window has no size");
            return;
        }
        // View animations are drawn at the window's drawing time, which only a real frame sets.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(root);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file);
    }

    // endregion

    // region views

    /** The top window first: showing dialogs of the top activity (last shown first), then it. */
    private List<View> windowRoots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = showingDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        roots.add(top().activity.getWindow().getDecorView());
        return roots;
    }

    private List<Dialog> showingDialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        if (stack.isEmpty()) {
            return dialogs;
        }
        Activity activity = top().activity;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ownerOf(dialog) == activity && !dialogs.contains(dialog)) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    private static Activity ownerOf(Dialog dialog) {
        if (dialog.getOwnerActivity() != null) {
            return dialog.getOwnerActivity();
        }
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private View findShownById(String idName) {
        int id = application.getResources().getIdentifier(idName, "id", PACKAGE);
        if (id == 0) {
            error("no view id " + idName);
            return null;
        }
        for (View root : windowRoots()) {
            View view = findById(root, id);
            if (view != null) {
                return view;
            }
        }
        error("no shown view " + idName + " in the top window");
        return null;
    }

    private static View findById(View view, int id) {
        if (hidden(view)) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findById(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findByText(View view, String text, boolean ignoreCase) {
        if (hidden(view)) {
            return null;
        }
        // An answer slot is clickable too but does nothing: keys and buttons have a listener.
        if (view instanceof TextView && view.isEnabled() && view.isClickable() && view.hasOnClickListeners()) {
            String own = ((TextView) view).getText().toString();
            if (ignoreCase ? own.equalsIgnoreCase(text) : own.equals(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text, ignoreCase);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Not shown, or laid out with no height (the money tree is hidden that way). */
    private static boolean hidden(View view) {
        return !view.isShown() || (view.isLaidOut() && view.getHeight() == 0);
    }

    private void printTexts(View view) {
        if (hidden(view)) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().replace("\r", "").replace('\n', ' ');
            System.out.println(idName(view) + ": " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "-";
        }
    }

    // endregion

    // region activity stack

    private Entry top() {
        return stack.get(stack.size() - 1);
    }

    private void push(ActivityController<? extends Activity> controller) {
        if (!stack.isEmpty()) {
            Entry below = top();
            if (!below.stopped) {
                below.controller.pause();
            }
            controller.setup();
            if (!below.stopped) {
                below.controller.stop();
                below.stopped = true;
            }
        } else {
            controller.setup();
        }
        stack.add(new Entry(controller));
    }

    /** Idles the main looper and follows started and finished activities until nothing changes. */
    private void settle() {
        // A device keeps its looper running with no round limit; here settling stops after 20
        // idle-and-follow rounds even if activities are still being started or finished, and the
        // next command then sees that state.
        for (int i = 0; i < 20 && !stack.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!follow()) {
                break;
            }
        }
    }

    /** Returns whether the stack changed. */
    private boolean follow() {
        boolean changed = false;
        Intent intent;
        while (!stack.isEmpty() && (intent = shadowOf(application).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = ourActivity(intent);
            // A device would hand an implicit intent, or one aimed at another package, to whatever
            // matches it; here any intent without a component in this package is only printed and
            // dropped.
            if (cls == null) {
                System.out.println("started: " + intent.getAction() + " " + summary(intent.getExtras()));
                continue;
            }
            push(Robolectric.buildActivity(cls, intent));
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (!entry.activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            // On a device the activity below is restarted and resumed before the finishing one is
            // stopped and destroyed. Here the finishing one is paused, stopped and destroyed
            // first, and only then is the one below brought back.
            if (!entry.stopped) {
                entry.controller.pause();
                entry.controller.stop();
            }
            entry.controller.destroy();
            stack.remove(i);
            changed = true;
            if (wasTop && !stack.isEmpty()) {
                Entry below = top();
                if (below.stopped) {
                    below.controller.restart();
                    below.stopped = false;
                }
                below.controller.resume();
            }
        }
        if (changed && stack.isEmpty()) {
            System.out.println("app closed");
        }
        return changed;
    }

    private Class<? extends Activity> ourActivity(Intent intent) {
        if (intent.getComponent() == null
                || !intent.getComponent().getClassName().startsWith(PACKAGE + ".")) {
            return null;
        }
        try {
            return activityClass(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }

    private Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(application, LAUNCHER);
        return intent;
    }

    private static String summary(Bundle extras) {
        if (extras == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof Intent) {
                Intent inner = (Intent) value;
                value = "[" + inner.getAction() + " " + inner.getType() + " " + summary(inner.getExtras()) + "]";
            }
            String text = String.valueOf(value).replace("\r", "").replace('\n', ' ');
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(text);
        }
        return sb.toString();
    }

    // endregion

    // region output

    /**
     * Without a registered data source MediaPlayer.create gives null under Robolectric. Each sound
     * is given an hour's length: a looping player that reaches its end doubles its pending
     * playback events in Robolectric's shadow on every loop, which soon stalls the main looper.
     */
    private void registerSounds() throws IllegalAccessException {
        for (Field field : R.raw.class.getFields()) {
            int id = field.getInt(null);
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://" + PACKAGE + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        }
    }

    private void printNewToasts() {
        int count = ShadowToast.shownToastCount();
        if (count > toastCount) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            toastCount = count;
        }
    }

    private static void error(String message) {
        System.out.println("error: " + message);
    }

    private static void report(Throwable e) {
        Throwable cause = e;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        System.out.println("error: " + cause);
        e.printStackTrace();
    }

    // endregion
}
