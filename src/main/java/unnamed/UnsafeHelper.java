/*
 * Atomically replaces an object field that holds an expected value with a new one. It retries when
 * the compare-and-swap fails while the field still equals the expected value, and returns false
 * only once the field holds something else.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzhay;

import sun.misc.Unsafe;

public abstract class UnsafeHelper {
    public static boolean casLoop(Unsafe unsafe, zzhay listenerNode, long offset, Object currentValue, Object newValue) {
        while (!unsafe.compareAndSwapObject(listenerNode, offset, currentValue, newValue)) {
            if (unsafe.getObject(listenerNode, offset) != currentValue) {
                return false;
            }
        }
        return true;
    }
}
