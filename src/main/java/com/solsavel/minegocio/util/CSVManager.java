/*
 * Declares the CSVManager class, which holds no fields or methods.
 */
package com.solsavel.minegocio.util;

public class CSVManager {

}
