/*
 * Checks SystemConfig's report credit count and its unlimited flag against the preferences of a
 * fresh activity.
 */
package com.solsavel.minegocio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Report credits and the unlimited flag: the limits the report menu enforces. */
@RunWith(RobolectricTestRunner.class)
public class SystemConfigTest {

    @Test
    public void limitedByDefaultAndCreditsOnlyChangeWhenSpent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertFalse(SystemConfig.isUnlimitedAccess(activity));
        // A fresh install starts limited, with 15 credits.
        assertEquals(15, SystemConfig.getReportCount(activity));

        // saveReportCount stores whatever count it is given; spending a credit is a
        // read-modify-write done by the caller.
        SystemConfig.saveReportCount(activity, SystemConfig.getReportCount(activity) - 1);
        assertEquals(14, SystemConfig.getReportCount(activity));
        SystemConfig.saveReportCount(activity, 0);

        // Settings and a stored date unlock nothing and refill nothing.
        AppConfig.setAccesoBiometric(activity, true);
        AppConfig.setFormatoPdfVentas(activity, 2);
        AppConfig.setFechaBackup(activity, "2099-01-01 00:00");
        // A direct write into the config preferences file must not change the flag or the count
        // either.
        activity.getSharedPreferences("config", 0).edit().putBoolean("grafica_reporte", false).apply();
        assertFalse(SystemConfig.isUnlimitedAccess(activity));
        // The credits stay at zero after every change above.
        assertEquals(0, SystemConfig.getReportCount(activity));
    }
}
