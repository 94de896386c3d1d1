/*
 * Returns a random UUID string in upper case, hyphens kept.
 */
package com.renvivex.utils;

import java.util.UUID;

public final class Generator {
	public static String GetUUID() {
		return UUID.randomUUID().toString().toUpperCase();
	}
}
