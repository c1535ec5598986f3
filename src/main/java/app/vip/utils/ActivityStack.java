package app.vip.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive, in the order they were created.
 */
public class ActivityStack {
    /**
     * Filled by BaseActivity.onCreate and emptied by its onDestroy, so it holds every page built
     * on BaseActivity, oldest first.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void push(Activity activity) {
        activities.add(activity);
    }

    public static void pop(Activity activity) {
        activities.remove(activity);
    }

    public static int size() {
        return activities.size();
    }

    // Finishes every living activity of the given class
    public static void finishByClass(Class<? extends Activity> cls) {
        // Iterates a copy so that a pop during the loop cannot change the list being walked. The
        // class must match exactly, so subclasses of cls are not finished.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}
