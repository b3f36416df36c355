/*
 * A Runnable that forwards a stored target and boolean flag to one of two static a methods, on
 * AmbientLightManager or on CameraInstance, chosen by kind.
 */
package unnamed;

import com.google.zxing.client.android.AmbientLightManager;
import com.journeyapps.barcodescanner.camera.CameraInstance;

public final class DelayedAction implements Runnable {

    public final int kind;

    public final Object target;
    public final boolean flag;

    public DelayedAction(int i,Object obj,boolean flag) {
    this.kind=i;
    this.target = obj;
    this.flag=flag;
}

    @Override // java.lang.Runnable
    public final void run() {
  int i=this.kind;
  boolean flag = this.flag;
  // The target must suit the kind, or the cast throws ClassCastException.
  switch (i) {
    case 0:
      AmbientLightManager.a((AmbientLightManager) this.target, flag);
      return;
    default:
      CameraInstance.a((CameraInstance) this.target, flag);
      return;
  }
}

}
