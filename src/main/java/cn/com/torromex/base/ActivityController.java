package cn.com.torromex.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, in creation order. BaseActivity adds itself in onCreate and leaves in
 * onDestroy.
 */
public class ActivityController {
    private static final ActivityController INSTANCE = new ActivityController();
    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityController() {
    }

    /**
     * Despite the name, always the one shared controller.
     */
    public static ActivityController newInstance() {
        return INSTANCE;
    }

    void add(Activity activity) {
        mActivities.add(activity);
    }

    void remove(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * The most recently created live activity whose class has this name, or null when none is.
     */
    public Activity getActivity(String className) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }
}
