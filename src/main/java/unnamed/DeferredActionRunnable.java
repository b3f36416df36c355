/*
 * Runnable that holds two untyped objects and a type code. On run it casts both objects to the
 * types that code implies and performs one deferred step: a CameraInstance.d call,
 * ComponentActivity's back-invoker observer hook, delivering a Firebase event to its handler,
 * ImageDownload.a with a task completion source, finishing a scheduled job, restoring a
 * MaterialButton's layout after a callback, handing a typeface to a font callback, or updating
 * view tags for a ViewTransition. The caller must pair the type with matching objects, since a
 * wrong pair throws ClassCastException at run time, not at construction.
 */
package unnamed;

import android.app.job.JobParameters;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.DispatchQueue;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.messaging.ImageDownload;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraParametersCallback;

import java.util.Map;

public final class DeferredActionRunnable implements Runnable {
    /**
     * Its type depends on type; for example, type 5 expects a JobInfoSchedulerService here and
     * JobParameters in second.
     */
    public final Object first;
    public final Object second;
    public final int type;

    public DeferredActionRunnable(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int type = this.type;
        Object second = this.second;
        Object first = this.first;
        switch (type) {
            case 0:
                CameraInstance.d((CameraInstance)first, (CameraParametersCallback)second);
                return;
            case 1:
                ComponentActivity._access$addObserverForBackInvoker((ComponentActivity)first, (OnBackPressedDispatcher)second);
                return;
            case 2:
                DispatchQueue queue = (DispatchQueue)first;
                Runnable r = (Runnable)second;
                queue.getClass();
                r.getClass();
                throw null;
            case 3:
                Map.Entry entry = (Map.Entry)first;
                Event event = (Event)second;
                ((EventHandler)entry.getKey()).handle(event);
                return;
            case 4:
                ImageDownload imgDw = (ImageDownload)first;
                TaskCompletionSource<Void> tcs = (TaskCompletionSource)second;
                ImageDownload.a(imgDw, tcs);
                return;
            case 5:
                JobInfoSchedulerService infoSchedulerService = (JobInfoSchedulerService)first;
                JobParameters jobParameters = (JobParameters)second;
                int code = JobInfoSchedulerService.o;
                // false tells the scheduler the job does not need to be rescheduled.
                infoSchedulerService.jobFinished(jobParameters, false);
                return;
            case 6:
                MaterialButton button = (MaterialButton)first;
                Runnable runnable = (Runnable)second;
                int[] states = MaterialButton.e0;
                // The callback runs before the saved params are applied, so those params replace
                // any layout params the callback sets.
                runnable.run();
                LinearLayout.LayoutParams layoutParams = button.Q;
                // When button.Q is non-null it becomes the layout params, is then cleared, and
                // button.N is set to Integer.MIN_VALUE, so a later run skips this block.
                if (layoutParams != null) {
                    button.setLayoutParams(layoutParams);
                    button.Q = null;
                    button.N = Integer.MIN_VALUE;
                }
                // requestLayout runs whether or not params were restored, so the button is
                // measured again after every callback.
                button.requestLayout();
                return;
            case 7:
                ((ResourcesCompat.FontCallback)first).c((Typeface)second);
                return;
            default:
                ViewTransition transitionnn = (ViewTransition)first;
                View[] all = (View[])second;
                // When transitionnn.p is not -1, each view is tagged under that key with
                // System.nanoTime at run time. When transitionnn.q is not -1, the tag under that
                // key is set to null on each view.
                if (transitionnn.p != -1) {
                    for (View view : all) {
                        view.setTag(transitionnn.p, Long.valueOf(System.nanoTime()));
                    }
                }
                if (transitionnn.q != -1) {
                    for (View view : all) {
                        view.setTag(transitionnn.q, null);
                    }
                    return;
                }
                return;
        }
    }
}
