package net.servidor.adm.accesoDatos;

import java.util.Iterator;
import java.util.Map;

/**
 * Construccion de consultas de acceso a datos.
 */
public class SiAcceso {

	/**
	 * Anade a la consulta " AND columna condicion" por cada entrada del mapa.
	 */
	public String filtraQuery(String select, Map condiciones) {
		StringBuffer query = new StringBuffer(select);
		for (Iterator it = condiciones.entrySet().iterator(); it.hasNext();) {
			Map.Entry condicion = (Map.Entry) it.next();
			query.append(" AND ").append(condicion.getKey()).append(" ").append(condicion.getValue());
		}
		return query.toString();
	}
}
