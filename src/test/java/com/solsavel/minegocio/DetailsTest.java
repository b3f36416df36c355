/*
 * Robolectric tests that start Details with an int "fragment" extra naming the page and a "titulo"
 * string resource. They check that a fragment fills R.id.frame_layout and that the action bar
 * shows a title. Each case builds its own activity, and the looper is drained so posted work runs
 * before anything is checked.
 */
package com.solsavel.minegocio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /** Pages that need no record handed in (the record pages are opened by their screens' tests). */
    private static final int[] CASES = {1, 3, 4, 7, 8, 9, 10, 13, 14, 15, 19, 20, 22, 23, 24, 26, 27, 30,
            50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75};

    @Test
    public void everyCaseOpensItsPageWithItsTitle() {
        // One activity per case, so a failure message names the case number that broke.
        for (int opc : CASES) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Details.class).putExtra("fragment", opc)
                    .putExtra("titulo", R.string.app_name);
            Details details = Robolectric.buildActivity(Details.class, intent).setup().get();
            // Runs the work posted to the main thread, such as fragment transactions, before the
            // checks below.
            ShadowLooper.idleMainLooper();
            assertNotNull("case " + opc, details.getSupportFragmentManager().findFragmentById(R.id.frame_layout));
            assertNotNull("case " + opc, details.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void aReportPageTakesItsTitleFromTheCaller() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Details.class)
                .putExtra("fragment", 54).putExtra("titulo", R.string.app_name);
        Details details = Robolectric.buildActivity(Details.class, intent).setup().get();
        // The title must be the text of the resource passed in, not just any non-null title.
        assertEquals(details.getString(R.string.app_name), details.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theChartPagesOpenWithTheDataTheirReportsHandIn() {
        // Pages 31, 32 and 34 are built with the extras their callers send, here empty JSON arrays
        // and empty parcelable lists, so each page opens without data.
        Intent[] pages = {
                new Intent().putExtra("fragment", 31).putExtra("json_ventas", "[]").putExtra("json_compras", "[]")
                        .putExtra("json_ingresos", "[]").putExtra("json_gastos", "[]"),
                new Intent().putExtra("fragment", 32).putParcelableArrayListExtra("items", new java.util.ArrayList<>()),
                new Intent().putExtra("fragment", 34).putParcelableArrayListExtra("items", new java.util.ArrayList<>())};
        for (Intent intent : pages) {
            intent.setClass(RuntimeEnvironment.getApplication(), Details.class);
            Details details = Robolectric.buildActivity(Details.class, intent).setup().get();
            ShadowLooper.idleMainLooper();
            // The page must have created its view, not merely be attached.
            assertNotNull(details.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView());
        }
    }
}
