/*
 * Provides simple string checks for user input. They are blank detection, an unsigned decimal
 * pattern, and anything Float.parseFloat accepts.
 */
package com.solsavel.minegocio.util;

import java.util.regex.Pattern;

public class ValidarInput {

    public static boolean isBlank(String input){
        // True for empty or whitespace-only input. A null input throws rather than returning
        // false.
        return Pattern.compile("\\s+").matcher(input).matches() || input.isEmpty();
    }
    public static boolean isNumeric(String num){
        // Requires at least one digit after an optional single point: "12", "3.5" and ".5" pass,
        // while "5.", "-1" and "1e3" fail.
        return Pattern.compile("\\d*\\.?\\d+").matcher(num).matches();
    }
    public static boolean isFloat(String num){

        try {
            // Broader than isNumeric: "-2", "1e3" and "NaN" pass, and null or unparsable text
            // returns false.
            Float.parseFloat(num);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
