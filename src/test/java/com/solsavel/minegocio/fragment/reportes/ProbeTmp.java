package com.solsavel.minegocio.fragment.reportes;

import android.content.Intent;
import com.solsavel.minegocio.Details;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ProbeTmp {
    @Test
    public void probe() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StringBuilder sb = new StringBuilder();
        String only = System.getProperty("probe");
        for (int n = 50; n <= 75; n++) {
            if (only != null && !only.isEmpty() && !(","+only+",").contains(","+n+",")) continue;
            try {
                Intent i = new Intent(RuntimeEnvironment.getApplication(), Details.class).putExtra("fragment", n).putExtra("titulo", 2131886209);
                Details d = Robolectric.buildActivity(Details.class, i).setup().get();
                ShadowLooper.idleMainLooper();
                sb.append(n).append(" OK\n");
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                StackTraceElement at = null;
                for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.solsavel")) { at = e; break; }
                sb.append(n).append(" FAIL ").append(c).append(" at ").append(at).append("\n");
            }
        }
        System.out.println("PROBE\n" + sb);
    }
}
