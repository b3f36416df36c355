/*
 * Holds one SecureRandom, shared through a public static final field.
 */
package com.solsavel.minegocio.util;

import java.security.SecureRandom;

public class ClaveGeneraItem {
	public static final SecureRandom secureRandom = new SecureRandom();
}
