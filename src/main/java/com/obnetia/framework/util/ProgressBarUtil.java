/*
 * Adds a spinner, centred, to the activity's content frame and takes it away again, finding it by
 * its tag. Both methods touch views, so they belong on the main thread.
 */
package com.obnetia.framework.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

// a progress indicator over the activity's content, built in code
public class ProgressBarUtil {
    private static final String TAG = "DcProgressBar";

    public static void showProgressBar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A second show while one spinner is up adds nothing, so a single hide clears it however
        // many shows came before.
        if (content.findViewWithTag(TAG) == null) {
            ProgressBar bar = new ProgressBar(activity);
            bar.setTag(TAG);
            content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /**
     * Does nothing when no spinner is present.
     */
    public static void hideProgressBar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View bar = content.findViewWithTag(TAG);
        if (bar != null) {
            content.removeView(bar);
        }
    }
}
