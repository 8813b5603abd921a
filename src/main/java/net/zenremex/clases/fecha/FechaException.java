package net.zenremex.clases.fecha;

/**
 * Error al construir o convertir una Fecha.
 */
public class FechaException extends Exception {

	public FechaException(String mensaje) {
		super(mensaje);
	}
}
