/*
 * Pins how the style number picks the grouping and decimal separators, and how parse reads text.
 */
package com.solsavel.minegocio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FormatoDecimalTest {

    @Test
    public void formatsAndParsesWithEitherSeparatorStyle() {
        FormatoDecimal comma = new FormatoDecimal(2), dot = new FormatoDecimal(3), plain = new FormatoDecimal(1);
        assertEquals("1,234.57", comma.format.format(1234.567));
        assertEquals("1.234,57", dot.format.format(1234.567));
        assertEquals("1234.57", plain.format.format(1234.567));
        assertEquals(1234.5f, dot.parse("1.234,5"), 0.001f);
        // parse keeps a leading number and drops any trailing text, and returns null when there
        // are no leading digits.
        assertEquals(12f, comma.parse("12abc"), 0.001f);
        assertNull(comma.parse("abc"));
    }
}
