package cmhb.vip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import cmhb.vip.activity.FlashActivity;
import cmhb.vip.network.ApiClient;

/**
 * Plays the Android host for runs and tests: starts activities that the app asks for, hands results back to
 * their callers, tears down finished ones, and lets the main looper handle network replies.
 */
public class Host {
    /**
     * Shared by every test in the JVM; null until the first call to server(), and replaced by each
     * offline() call.
     */
    public static ApiServer server;
    /**
     * Bottom first, top last. Each controller was set up when it was added, and step() removes it
     * once its activity finishes or is destroyed.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** The device has a browser: VIEW intents of web links resolve (and are recorded in outside). */
    public Host() {
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        // The "IfNotPresent" call means that building a Host in each test registers the browser
        // activity only once.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Starts the API server replacement once per JVM and points the app at it. */
    public static ApiServer server() throws java.io.IOException {
        // Starts the server only once. Port 0 takes any free port, and baseUrl() reports the port
        // actually taken.
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("cmhb.api.url", server.baseUrl());
        }
        return server;
    }

    /** Runs the step while the API server is down (requests meet a connection error), then brings it back on
     *  the same port with the same store. */
    public static void offline(Runnable step) throws java.io.IOException {
        // The port is read before stopping because the server must come back on it. The
        // cmhb.api.url property is set only once, in server().
        int port = java.net.URI.create(server.baseUrl()).getPort();
        server.stop();
        try {
            step.run();
        } finally {
            // Runs in finally so later tests still find a server even when the step throws.
            // Passing the old store keeps its users and packets.
            server = ApiServer.start(port, server.store());
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher's start: the application is already created by the host; this opens FlashActivity. */
    public Activity start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), FlashActivity.class);
        return launch(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        try {
            // Only explicit intents come here; step() routes intents without a component to
            // outside. A missing class is rethrown unchecked.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Those activities only finish here; the next step() removes and destroys them.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : stack) {
                    c.get().finish();
                }
            }
            // An activity that is already finishing is not paused again, because step() tears it
            // down.
            if (!stack.isEmpty() && !top().isFinishing()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            // setup() takes the new activity through create, start and resume, so it is on top
            // when this returns.
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every activity of the app finishes (the task is gone), as before a new start. */
    public void finishAll() {
        // Finishes from the top down, as pressing back repeatedly would.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
        }
    }

    /** The app is left and started again from the launcher. */
    public void restart() {
        finishAll();
        // The first settle lets step() remove the finished activities before the launcher start
        // pushes FlashActivity.
        settle(100);
        start();
        settle(300);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** One round: runs due main-looper tasks, starts requested activities, removes finished ones. */
    public void step() {
        // Runs posted work first, so finish() and startActivity() calls made in it are seen in
        // this round.
        shadowOf(Looper.getMainLooper()).idle();
        // Walks down from the top, so removing entry i never shifts the entries still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                continue;
            }
            ActivityController<? extends Activity> c = stack.remove(i);
            // An activity that destroyed itself is only dropped; the others go through pause, stop
            // and destroy.
            if (!a.isDestroyed()) {
                c.pause().stop().destroy();
            }
            // The caller is the activity that was on top when this one was launched. A result goes
            // back only while that caller is still on the stack.
            Activity caller = callers.remove(a);
            if (caller != null && stack.contains(controllerOf(caller))) {
                try {
                    shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started with startActivity: no result goes back
                }
            }
            // When the removed entry was the top one, the activity below comes back to the front.
            // If it is finishing too, it is skipped and its own turn in this loop removes it.
            if (i == stack.size() && i > 0 && !stack.get(i - 1).get().isFinishing()) {
                stack.get(i - 1).restart().resume();
            }
        }
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            started.add(0, next); // the shadow hands them back newest first: open them in the order started
        }
        for (Intent next : started) {
            if (next.getComponent() == null) {
                // an outside app (browser, picker, share sheet): recorded for the run, not opened here
                outside.add(next);
                continue;
            }
            // Read before launch(), because launch() pushes the new activity and top() would
            // return it.
            Activity caller = top();
            callers.put(launch(next), caller);
        }
        // Runs work posted by the activities just created.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public final List<Intent> outside = new ArrayList<>();
    private final java.util.Map<Activity, Activity> callers = new java.util.HashMap<>();

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    /** The user's pull on a SwipeRefreshLayout: its spinner shows and its refresh listener runs, as at the end of a
     * pull (the pull's own animation needs drawn frames, which the host does not make). */
    public void pull(View layout) {
        try {
            // The refresh listener is held only in this private field, so it is read by
            // reflection.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout) layout).setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets real time pass (network replies), handling what the main looper gets meanwhile. */
    public void settle(long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        // Caps the extra wait at 10 seconds past the requested time.
        long latest = end + 10000; // a slow machine: wait on while the app's API calls are still out
        do {
            step();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end || callsOut() && System.currentTimeMillis() < latest);
        // One more round handles what arrived during the last sleep.
        step();
    }

    private static boolean callsOut() {
        try {
            // Any reflective failure, or an ApiClient that fails to load, counts as no calls out,
            // so settle stops at the requested time.
            Object holder = Class.forName("cmhb.vip.network.ApiClient$SingletonHolder").getDeclaredField("instance");
            ((Field) holder).setAccessible(true);
            Field retrofit = ApiClient.class.getDeclaredField("retrofit");
            retrofit.setAccessible(true);
            okhttp3.Call.Factory client = ((retrofit2.Retrofit) retrofit.get(((Field) holder).get(null))).callFactory();
            return ((okhttp3.OkHttpClient) client).dispatcher().runningCallsCount() > 0;
        } catch (ReflectiveOperationException | ExceptionInInitializerError | NoClassDefFoundError e) {
            return false;
        }
    }

    /** Moves the app's clock on (timers, countdowns), then settles. */
    public void advance(long millis) {
        // Moves the looper's clock and runs the tasks due within millis. No real time passes, so
        // settle() then waits for network replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle(300);
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked. It counts only while it is showing and its activity
        // is on top.
        return d != null && d.isShowing() && !hidden(d.getContext()) ? d : null;
    }

    /** An activity's windows show only while it is on top (Android closes them when it is destroyed). */
    private boolean hidden(android.content.Context c) {
        // Unwraps theme and other wrappers down to the activity. Contexts that are not activities
        // never count as hidden.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity && c != top();
    }

    /** A showing PopupWindow (a menu), else null. */
    public PopupWindow popup() {
        PopupWindow p = shadowOf(app()).getLatestPopupWindow();
        return p != null && p.isShowing() && !hidden(p.getContentView().getContext()) ? p : null;
    }

    /** The texts a person sees: the top activity's, then a showing dialog's and a showing menu's. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (top() != null) {
            collect(top().getWindow().getDecorView(), out);
        }
        if (dialog() != null) {
            collect(dialog().getWindow().getDecorView(), out);
        }
        if (popup() != null) {
            collect(popup().getContentView(), out);
        }
        return out;
    }

    /**
     * A view that is not VISIBLE hides its whole subtree. Empty texts are skipped.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Finds a shown view by its id name ("@btn_login") or its text, in a showing menu, then a dialog, first. */
    public View find(String key) {
        // Searches a showing menu first, then a showing dialog, then the top activity's window.
        View found = popup() == null ? null : find(popup().getContentView(), key);
        found = found != null || dialog() == null ? found : find(dialog().getWindow().getDecorView(), key);
        return found != null ? found : find(top().getWindow().getDecorView(), key);
    }

    private static View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // "@name" matches the view id's resource entry name, and views with no positive id are
        // skipped. Any other key must equal the view's whole text.
        if (key.startsWith("@") ? v.getId() > 0 && idName(v).equals(key.substring(1))
                : v instanceof TextView && ((TextView) v).getText().toString().equals(key)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String idName(View v) {
        try {
            // An id with no resource entry throws here; the catch treats it as having no name.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    /** The view of this type at or inside v that shows on screen (a ViewPager keeps its other pages beside it), else the first. */
    public static <T extends View> T inside(View v, Class<T> type) {
        // The first pass takes only views with a visible rect; the second pass takes any view of
        // the type.
        T found = inside(v, type, true);
        return found != null ? found : inside(v, type, false);
    }

    private static <T extends View> T inside(View v, Class<T> type, boolean onScreen) {
        // getGlobalVisibleRect is false for a view lying wholly off screen, such as a pager page
        // kept beside the shown one.
        if (type.isInstance(v) && (!onScreen || v.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = inside(((ViewGroup) v).getChildAt(i), type, onScreen);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view, or its nearest clickable parent, as a tap would. */
    public void click(String key) {
        View v = find(key);
        if (v == null) {
            throw new AssertionError("no view " + key + " on " + top().getClass().getSimpleName() + ": " + texts());
        }
        // Stops at a direct child of an AdapterView: list rows are clicked through the list, not
        // by performClick.
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            // a row of a list (a list dialog's item): the list's item click, as a tap on the row makes
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            // The row's adapter position and id are passed on, as a tap on the row would pass
            // them.
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        settle(300);
    }

    public File screenshot(String name) throws Exception {
        View root = top().getWindow().getDecorView();
        // The file lands under target/, which must already exist or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (dialog() != null) {
            View d = dialog().getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            // Draws the dialog centred over the activity. For example, a 720 px root and a 600 px
            // dialog shift it 60 px right.
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
