package net.util.comunes;

/**
 * Reglas comunes de validacion.
 */
public class UtilesReglas {

	private static final String LETRAS_CONTROL_CIF = "JABCDEFGHI";

	/**
	 * El control de un CIF calculado sobre los 7 digitos que siguen a su primer caracter: la letra
	 * (de JABCDEFGHI) si letra es cierto, si no la cifra.
	 */
	public static String calculaLetraCIF(String cif, boolean letra) {
		int suma = 0;
		for (int i = 1; i <= 7; i++) {
			int digito = Integer.parseInt(cif.substring(i, i + 1));
			if (i % 2 == 0) {
				suma += digito;
			} else {
				suma += (digito * 2) / 10 + (digito * 2) % 10;
			}
		}
		int control = (10 - suma % 10) % 10;
		return letra ? String.valueOf(LETRAS_CONTROL_CIF.charAt(control)) : String.valueOf(control);
	}
}
