/*
 * Runnable that, when run, passes its FirebaseMessaging instance and TaskCompletionSource to one
 * static FirebaseMessaging method chosen by kind: 0 calls o, 1 calls e, and any other value calls
 * f.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

public final class MessagingTaskRunner implements Runnable {
    public final int kind;
    public final FirebaseMessaging firebaseMessaging;
    /**
     * The same source goes to whichever method runs, and this class never completes it itself.
     */
    public final TaskCompletionSource taskCompletionSource;

    public MessagingTaskRunner(FirebaseMessaging firebaseMessaging, TaskCompletionSource taskCompletionSource, int i) {
        this.kind = i;
        this.firebaseMessaging = firebaseMessaging;
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        TaskCompletionSource taskCompletionSource = this.taskCompletionSource;
        FirebaseMessaging firebaseMessaging = this.firebaseMessaging;
        switch (i) {
            case 0:
                FirebaseMessaging.o(firebaseMessaging, taskCompletionSource);
                return;
            case 1:
                FirebaseMessaging.e(firebaseMessaging, taskCompletionSource);
                return;
            default:
                FirebaseMessaging.f(firebaseMessaging, taskCompletionSource);
                return;
        }
    }
}
