package net.util.datos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registro de los indicadores de nivel de los campos de cada entidad: campo a nivel.
 */
public class IndicadoresNivel {

	private static HashMap entidades = new HashMap();

	protected static synchronized boolean datosCargados(String entidad) {
		return entidades.containsKey(entidad);
	}

	protected static synchronized void cargaDatos(HashMap campos, String entidad) {
		entidades.put(entidad, new HashMap(campos));
	}

	/**
	 * El nivel del campo en la entidad; null si no tiene.
	 */
	protected static synchronized String getIndicadorNivel(String campo, String entidad) {
		Map campos = (Map) entidades.get(entidad);
		return (campos == null) ? null : (String) campos.get(campo);
	}

	/**
	 * Los campos de la entidad que estan en ese nivel.
	 */
	protected static synchronized List getCampos(String nivel, String entidad) {
		ArrayList resultado = new ArrayList();
		Map campos = (Map) entidades.get(entidad);
		if (campos != null) {
			for (Iterator it = campos.entrySet().iterator(); it.hasNext();) {
				Map.Entry campo = (Map.Entry) it.next();
				if (nivel.equals(campo.getValue())) {
					resultado.add(campo.getKey());
				}
			}
		}
		return resultado;
	}
}
