/*
 * Declares an empty public class in the util package, with no fields or methods.
 */
package com.solsavel.minegocio.util;

public class ManagerFileApp {

}
