/*
 * A Runnable whose run reads the static int a of AlarmManagerSchedulerBroadcastReceiver into a
 * local and then returns.
 */
package unnamed;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class AlarmReceiverTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
  int i=AlarmManagerSchedulerBroadcastReceiver.a;
}

}
