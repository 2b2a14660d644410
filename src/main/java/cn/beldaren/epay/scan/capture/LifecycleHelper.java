package cn.beldaren.epay.scan.capture;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Inactivity timer: closes the scanner when nothing is scanned for five minutes while it is
 * in front.
 */
public final class LifecycleHelper {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public LifecycleHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Restarts the timer (a code was read).
     */
    public void onActivity() {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void onPaused() {
        handler.removeCallbacks(finishTask);
    }

    public void onResumed() {
        onActivity();
    }

    public void onDestroyed() {
        handler.removeCallbacks(finishTask);
    }
}
