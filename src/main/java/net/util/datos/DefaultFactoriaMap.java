package net.util.datos;

import java.util.HashMap;
import java.util.Map;

/**
 * Crea el mapa de cada fila de una consulta.
 */
public class DefaultFactoriaMap {

	public Map creaMapa() {
		return new HashMap();
	}
}
