package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (./run): runs the app in Robolectric from the manifest's Application and launcher
 * activity, follows each activity the app starts, prints the screen as text and reads commands on
 * stdin, one a line: screen, tap <id-name|text>, type <id-name> <text>, back, wait <ms>,
 * gps <lat> <lng>, open <uri>, shot <file.png>, quit. It is the host's part only: the app's own
 * code does all the rest. Named so that surefire does not take it for a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppRunner.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toastsSeen;
    private int outboxSeen;

    @Test
    public void session() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.prepare(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        printScreen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                command(line);
            } catch (Throwable t) {
                System.out.println("! " + t);
            }
            settle(300);
            printScreen();
        }
    }

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "screen":
                break;
            case "tap":
                tap(line.substring(4).trim());
                break;
            case "type": {
                View view = find(words[1]);
                if (!(view instanceof EditText)) {
                    throw new IllegalArgumentException("no text field " + words[1]);
                }
                ((EditText) view).setText(words.length > 2 ? words[2] : "");
                break;
            }
            case "back":
                back();
                break;
            case "wait":
                settle(Long.parseLong(words[1]));
                break;
            case "gps": {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(words[1]));
                location.setLongitude(Double.parseDouble(words[2]));
                location.setAccuracy(10);
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(android.content.Context.LOCATION_SERVICE);
                shadowOf(lm).simulateLocation(location);
                break;
            }
            case "open": {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(line.substring(5).trim()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RuntimeEnvironment.getApplication().startActivity(intent);
                break;
            }
            case "shot":
                shot(words[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /** Starts an activity the way the system would: resolved from the manifest, then brought up. */
    private void start(Intent intent) {
        Intent resolved = new Intent(intent);
        if (resolved.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(resolved, 0);
            if (info == null) {
                System.out.println("! no activity for " + intent);
                return;
            }
            resolved.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        try {
            Class<? extends Activity> type = Class.forName(resolved.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, resolved);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            stack.add(controller);
            controller.setup();
            System.out.println("* started " + type.getName());
        } catch (Throwable t) {
            System.out.println("! could not start " + resolved.getComponent().getClassName() + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    /** Lets time pass: the main looper runs, background threads get real time, started activities come up. */
    private void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Brings up what the app started and drops what it finished. */
    private void follow() {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            start(next);
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            for (Intent next; (next = shadowOf(c.get()).getNextStartedActivity()) != null; ) {
                start(next);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                stack.remove(i);
                try {
                    c.pause().stop().destroy();
                } catch (Throwable ignored) {
                    // already past those states
                }
                System.out.println("* finished " + c.get().getClass().getName());
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).resume();
                }
            }
        }
    }

    private Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            // A dialog of an activity under the current one is covered by it
            Activity owner = ownerOf(dialog);
            if (dialog.isShowing() && (owner == null || owner == current())) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity ownerOf(Dialog dialog) {
        for (Context c = dialog.getContext(); c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
        }
        return dialog.getOwnerActivity();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    private void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
    }

    private void tap(String target) {
        for (View root : roots()) {
            View view = find(root, target);
            if (view != null) {
                if (view instanceof TextView && clickSpan((TextView) view, target)) {
                    return;
                }
                // A finger on a view that takes focus in touch mode gives it focus first
                if (view.isFocusableInTouchMode()) {
                    view.requestFocus();
                }
                View clickable = view;
                while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                    clickable = (View) clickable.getParent();
                }
                (clickable.isClickable() ? clickable : view).performClick();
                return;
            }
        }
        throw new IllegalArgumentException("nothing to tap: " + target);
    }

    /** A link inside a text: the span whose text is the target gets the click. */
    private boolean clickSpan(TextView view, String target) {
        CharSequence text = view.getText();
        if (!(text instanceof Spanned) || text.toString().equals(target)) {
            return false;
        }
        Spanned spanned = (Spanned) text;
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            String spanText = text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
            if (spanText.equals(target) || text.toString().indexOf(target) == spanned.getSpanStart(span)) {
                span.onClick(view);
                return true;
            }
        }
        return false;
    }

    private View find(String target) {
        for (View root : roots()) {
            View view = find(root, target);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + target);
    }

    /** By id name first, then by exact text, then by text that contains the target. */
    private View find(View root, String target) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            if (target.equals(idName(v))) {
                return v;
            }
        }
        for (View v : views) {
            if (v instanceof TextView && target.equals(String.valueOf(((TextView) v).getText()))) {
                return v;
            }
        }
        for (View v : views) {
            if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(target)) {
                return v;
            }
        }
        return null;
    }

    private void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() == 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void printScreen() {
        // The account stand-in's outbox: the SMS and e-mail codes a phone or mailbox would receive
        List<ShadowLog.LogItem> outbox = ShadowLog.getLogsForTag("AccountServer");
        for (; outboxSeen < outbox.size(); outboxSeen++) {
            System.out.println("outbox: " + outbox.get(outboxSeen).msg);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Activity activity = current();
        System.out.println("== " + (activity == null ? "(no activity)" : activity.getClass().getName()));
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            System.out.println("-- dialog " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), 1);
        }
        if (activity != null) {
            print(activity.getWindow().getDecorView(), 1);
        }
        System.out.flush();
    }

    private void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        String id = idName(view);
        if (id != null && !id.equals("content") && !id.startsWith("action_") && !id.equals("decor_content_parent")) {
            line.append('#').append(id).append(' ');
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                line.append('"').append(text.toString().replace('\n', ' ')).append("\" ");
            } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
                line.append("hint:\"").append(((EditText) view).getHint()).append("\" ");
            }
        }
        if (view instanceof Checkable) {
            line.append(((Checkable) view).isChecked() ? "[x] " : "[ ] ");
        }
        if (line.length() > 0) {
            StringBuilder indent = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                indent.append("  ");
            }
            System.out.println(indent + view.getClass().getSimpleName() + " " + line.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), line.length() > 0 ? depth + 1 : depth);
            }
        }
    }

    private void shot(String file) throws Exception {
        View root = roots().isEmpty() ? null : roots().get(roots().size() - 1);
        if (root == null) {
            throw new IllegalStateException("nothing on screen");
        }
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            View top = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            canvas.translate((w - top.getWidth()) / 2f, (h - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("* saved " + file);
    }
}
