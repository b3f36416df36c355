/*
 * Declares a Thread subclass with no members, so it only inherits Thread's behavior.
 */
package com.solsavel.minegocio.util.print_bluetooth;

public class ClientConnectThread extends Thread{
}
