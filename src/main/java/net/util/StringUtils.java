/*
 * True only for a non-null string with at least one character; blanks count as content.
 */
package net.util;

/**
 * Utilidades de cadenas.
 */
public class StringUtils {

	public static boolean isNotEmpty(String valor) {
		return valor != null && valor.length() > 0;
	}
}
