// Part of the host for the start and the tests: Android's activity manager in a small form, under Robolectric. It
// launches each activity the app starts (by its component: the app's screens and the account service's screen), keeps
// them as a back stack, pauses the one left behind (one that finishes too) before the new one starts and stops it
// after, hands a finished screen's result to the one below it when it was started for a result, hands a new intent to
// the screen in front when it is single-top (its manifest launch mode or the intent's flag) and the intent names it,
// and to a single-task screen already on the stack, whose screens above it end, runs the services the app starts until
// they are stopped, and runs the main looper along with real time until the app is quiet.
package com.melridor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public final class Screens {

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean stopped;
        /** The result of a screen it started that ended while this one was not in front: handed on its return. */
        Runnable pendingResult;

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
    /** The services running, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int lastStartId;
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
        return runServices() || changed;
    }

    /** Creates and starts each service the app started, and ends those stopped by the app or by themselves. */
    private boolean runServices() {
        boolean changed = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // the shadow keeps starts and stops apart: a stop of a service that this pass creates came before its start
        // (stopService, then startService, as an app restarts a service), so it stops nothing
        Set<String> created = new HashSet<>();
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                created.add(name);
                say("+ service " + intent.getComponent().getShortClassName());
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            service.get().onStartCommand(intent, 0, ++lastStartId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (created.contains(intent.getComponent().getClassName())) {
                continue;
            }
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                changed = true;
                service.destroy();
            }
        }
        for (Iterator<ServiceController<? extends Service>> i = services.values().iterator(); i.hasNext(); ) {
            ServiceController<? extends Service> service = i.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                changed = true;
                i.remove();
                service.destroy();
            }
        }
        return changed;
    }

    private void open(Intent intent, int requestCode) throws Exception {
        // a single-task screen on the stack, or a single-top one in front, takes the intent itself
        int home = indexOf(intent);
        if (home >= 0 && (launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TASK
                || singleTop(intent) && home == stack.size() - 1)) {
            Screen screen = stack.get(home);
            say("> " + screen.activity().getClass().getSimpleName() + " (new intent"
                    + (home < stack.size() - 1 ? ", the screens above it end)" : ")"));
            while (stack.size() > home + 1) {
                stack.get(stack.size() - 1).activity().finish();
                close(stack.size() - 1, false);
            }
            if (screen.stopped) {
                screen.controller.restart();
                screen.stopped = false;
            } else {
                screen.controller.pause();
            }
            screen.controller.newIntent(intent);
            if (screen.pendingResult != null) {
                screen.pendingResult.run();
                screen.pendingResult = null;
            }
            screen.controller.resume();
            return;
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.stopped) {
            below.controller.pause();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), intent, requestCode);
        stack.add(screen);
        anyActivity = shadowOf(screen.activity());
        say("> " + type.getSimpleName() + (requestCode >= 0 ? " (for result " + requestCode + ")" : ""));
        screen.controller.setup();
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private static boolean singleTop(Intent intent) {
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TOP;
    }

    private static int launchMode(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE; // a screen of the account service, which the app's manifest does not name
        }
    }

    /** The index of an unfinished screen of the intent's component on the stack, or -1. */
    private int indexOf(Intent intent) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).activity().isFinishing()
                    && stack.get(i).activity().getComponentName().equals(intent.getComponent())) {
                return i;
            }
        }
        return -1;
    }

    private void close(int i) {
        close(i, true);
    }

    /**
     * Ends the screen at index i; when it was in front and reveal is set, the one below comes back, with the result it
     * asked for (a result of a screen that ended behind others waits until the one below comes back).
     */
    private void close(int i, boolean reveal) {
        Screen screen = stack.remove(i);
        boolean front = reveal && i == stack.size();
        if (!screen.stopped) {
            screen.controller.pause();
        }
        if (i > 0 && screen.requestCode >= 0) {
            Screen caller = stack.get(i - 1);
            Intent data = shadowOf(screen.activity()).getResultIntent();
            int resultCode = shadowOf(screen.activity()).getResultCode();
            caller.pendingResult = () -> shadowOf(caller.activity()).receiveResult(screen.intent, resultCode, data);
        }
        if (front && !stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            if (below.stopped) {
                below.controller.restart();
                below.stopped = false;
            }
            if (below.pendingResult != null) {
                below.pendingResult.run();
                below.pendingResult = null;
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
