/*
 * Declares an empty public class with no fields or methods.
 */
package com.solsavel.minegocio.util;

public class SystemConfigValues {
}
