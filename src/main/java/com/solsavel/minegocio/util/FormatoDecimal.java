/*
 * Wraps a DecimalFormat whose separators and pattern are picked by the constructor's code, and
 * parses text into Float values with it.
 */
package com.solsavel.minegocio.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class FormatoDecimal {

    public final DecimalFormat format;

    public FormatoDecimal(int decimals) {

        DecimalFormatSymbols simbols = new DecimalFormatSymbols();

        String key = "#,###.##";

        // Code 2 reads "1,234.5" and code 3 reads "1.234,5", both as 1234.5. Any other code uses
        // "#.##" with a '.' decimal point.
        switch (decimals) {

            case 2:

                simbols.setDecimalSeparator('.');
                simbols.setGroupingSeparator(',');
                break;

            case 3:

                simbols.setDecimalSeparator(',');
                simbols.setGroupingSeparator('.');
                break;

            default:

                simbols.setDecimalSeparator('.');
                key = "#.##";
                break;
        }

        this.format = new DecimalFormat(key, simbols);
    }

    /**
     * Returns null when the text can't be parsed from its start, which includes null input.
     * Trailing text is ignored, so "12abc" gives 12.
     */
    public final Float parse(String num) {

        float n;

        try {

            n = this.format.parse(num).floatValue();

        } catch (Exception e) {

            return null;
        }

        return n;
    }
}
