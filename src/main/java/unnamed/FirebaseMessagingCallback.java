/*
 * Passes Firebase callbacks back to static methods of the messaging instance it holds. A new token
 * goes to d, and a successful task result goes to j or a depending on kind.
 */
package unnamed;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.messaging.FirebaseMessaging;

public final class FirebaseMessagingCallback implements FirebaseInstanceIdInternal.NewTokenListener, OnSuccessListener {
    public final int kind;
    public final FirebaseMessaging messaging;

    public FirebaseMessagingCallback(FirebaseMessaging messaging, int kind) {
        this.kind = kind;
        this.messaging = messaging;
    }

    @Override
    public final void onNewToken(String token) {
        FirebaseMessaging.d(messaging, token);
    }

    @Override
    public final void onSuccess(Object param){
        // kind 1 expects a Void result. Every other value, including 0, casts the result to
        // CloudMessage, so a mismatched kind throws ClassCastException.
        switch (this.kind){
            default:
                FirebaseMessaging.j(messaging, (CloudMessage)param);
                return;
            case(1):
                FirebaseMessaging.a(messaging, (Void)param);
                return;
        }
    }
}
