/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.solsavel.minegocio.util.print_bluetooth;

public class PrintCommand {
}
