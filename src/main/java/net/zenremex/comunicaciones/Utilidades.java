package net.zenremex.comunicaciones;

/**
 * Utilidades de formato de los campos de comunicaciones.
 */
public class Utilidades {

	/**
	 * Rellena el valor hasta la longitud con el caracter dado, por la izquierda si lado es 1 y por la
	 * derecha en otro caso: ("42", 4, '0', 1) da "0042".
	 */
	public static String completaCampo(String valor, int longitud, char relleno, int lado) {
		StringBuffer campo = new StringBuffer(valor);
		while (campo.length() < longitud) {
			if (lado == 1) {
				campo.insert(0, relleno);
			} else {
				campo.append(relleno);
			}
		}
		return campo.toString();
	}
}
