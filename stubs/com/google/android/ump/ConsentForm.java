// Stand-in for the User Messaging Platform consent SDK (not served by any registry), written from the
// project's callers: only the members the app calls. It has no consent server and no forms: consent is
// never required, so ads may be requested and no privacy options form exists.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
