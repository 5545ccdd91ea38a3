// Part of the host for the start and the tests: Android's activity manager in a small form, under Robolectric. It
// launches each activity the app starts (by its component: the app's screens and the account service's screen), keeps
// them as a back stack, pauses and stops the one left behind, hands a finished screen's result to the one below it
// when it was started for a result, and runs the main looper along with real time until the app is quiet.
package com.melridor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public final class Screens {

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private final PrintStream log;
    private final Set<Thread> hostThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
    private int toasts = ShadowToast.shownToastCount();
    private ShadowActivity anyActivity;

    /** Screens and toasts are told to log as they come, when it is not null. */
    public Screens(PrintStream log) {
        this.log = log;
    }

    /** Starts the activity of the intent, as the launcher does, and runs until the app is quiet. */
    public Activity launch(Intent intent) throws Exception {
        open(intent, -1);
        settle();
        return front();
    }

    /** The activity in front. */
    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Clicks a view of the screen in front, found by its id name, and runs until the app is quiet. */
    public void click(String idName) throws Exception {
        view(idName).performClick();
        settle();
    }

    /** Types the text into a view of the screen in front, found by its id name. */
    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    private View view(String idName) {
        Activity front = front();
        return front.findViewById(front.getResources().getIdentifier(idName, "id", front.getPackageName()));
    }

    /**
     * Runs the main looper with real time, starting the activities asked for and finishing those that finished, until
     * nothing happened for a while: no screen change, no task due, no thread of the app at work.
     */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            boolean changed = step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            quiet = changed || !shadowOf(Looper.getMainLooper()).isIdle() || appThreadAtWork() ? 0 : quiet + 1;
        }
    }

    private boolean step() throws Exception {
        boolean changed = false;
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast: " + ShadowToast.getTextOfLatestToast());
            changed = true;
        }
        ShadowActivity.IntentForResult started;
        while (anyActivity != null && (started = anyActivity.getNextStartedActivityForResult()) != null) {
            changed = true;
            if (started.intent.getComponent() == null) {
                say("(outside the app) " + started.intent);
            } else {
                open(started.intent, started.requestCode);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity().isFinishing()) {
                close(i);
                changed = true;
            }
        }
        return changed;
    }

    private void open(Intent intent, int requestCode) throws Exception {
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.stopped && !below.activity().isFinishing()) {
            below.controller.pause();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), intent, requestCode);
        stack.add(screen);
        anyActivity = shadowOf(screen.activity());
        say("> " + type.getSimpleName() + (requestCode >= 0 ? " (for result " + requestCode + ")" : ""));
        screen.controller.setup();
        if (below != null && !below.stopped && !below.activity().isFinishing()) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** Ends the screen at index i; when it was in front, the one below comes back, with the result it asked for. */
    private void close(int i) {
        Screen screen = stack.remove(i);
        boolean front = i == stack.size();
        if (!screen.stopped) {
            screen.controller.pause();
        }
        if (front && !stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            if (below.stopped) {
                below.controller.restart();
                below.stopped = false;
            }
            if (screen.requestCode >= 0) {
                shadowOf(below.activity()).receiveResult(screen.intent, shadowOf(screen.activity()).getResultCode(),
                        shadowOf(screen.activity()).getResultIntent());
            }
            below.controller.resume();
        }
        if (!screen.stopped) {
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

    private boolean appThreadAtWork() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!t.isDaemon() && !hostThreads.contains(t)
                    && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    private void say(String line) {
        if (log != null) {
            log.println(line);
        }
    }

    /** The texts the screen in front shows, one a line: its visible views, then a dialog shown over it. */
    public String frontText() {
        StringBuilder text = new StringBuilder();
        collect(front().getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText();
            if (shown.length() == 0 && textView.getHint() != null) {
                shown = textView.getHint();
            } else if (textView.getTransformationMethod() != null) {
                // as it is drawn: a password as dots, a button's caps
                shown = textView.getTransformationMethod().getTransformation(shown, textView);
            }
            if (shown.length() > 0) {
                text.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
