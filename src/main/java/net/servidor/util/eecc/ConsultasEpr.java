package net.servidor.util.eecc;

import java.util.Iterator;
import java.util.List;

/**
 * Consultas sobre las respuestas de SEPE de empresarios.
 */
public class ConsultasEpr {

	/**
	 * El codigo de retorno numerico que la respuesta de SEPE deja entre los errores; -1 si no hay.
	 */
	public int getCodigoRetorno(List errores) {
		if (errores != null) {
			for (Iterator it = errores.iterator(); it.hasNext();) {
				try {
					return Integer.parseInt(String.valueOf(it.next()).trim());
				} catch (NumberFormatException nfe) {
					// un error que no es un codigo de retorno
				}
			}
		}
		return -1;
	}
}
