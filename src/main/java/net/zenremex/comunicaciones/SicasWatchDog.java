package net.zenremex.comunicaciones;

import tuxedo.DominioTuxedo;

/**
 * Disponibilidad de los servicios Tuxedo de SEPE.
 */
public class SicasWatchDog {

	public static boolean servicioDisponible(String servicio) {
		return DominioTuxedo.servicioDisponible(servicio);
	}
}
