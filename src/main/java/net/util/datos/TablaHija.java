package net.util.datos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Estado de las filas de una lista hija, guardado en CAM_ESTADO de cada fila: sin cambios, nueva,
 * modificada o borrada.
 */
public class TablaHija {

	public static final String CAMPO_ESTADO = "CAM_ESTADO";

	public static final String ESTADO_SIN_CAMBIOS = "0";

	public static final String ESTADO_NUEVO = "1";

	public static final String ESTADO_MODIFICADO = "2";

	public static final String ESTADO_BORRADO = "3";

	public List obtenerBorrados(List filas) {
		return obtener(filas, ESTADO_BORRADO);
	}

	public List obtenerInsertados(List filas) {
		return obtener(filas, ESTADO_NUEVO);
	}

	public List obtenerModificados(List filas) {
		return obtener(filas, ESTADO_MODIFICADO);
	}

	public void borrarBorrados(List filas) {
		if (filas != null) {
			filas.removeAll(obtenerBorrados(filas));
		}
	}

	public void cambiarEstadoInsertados(List filas) {
		cambiarEstado(obtenerInsertados(filas));
	}

	public void cambiarEstadoModificados(List filas) {
		cambiarEstado(obtenerModificados(filas));
	}

	/**
	 * Las filas de la lista en ese estado, en una lista nueva (vacia si no hay lista).
	 */
	private List obtener(List filas, String estado) {
		ArrayList resultado = new ArrayList();
		if (filas != null) {
			for (Iterator it = filas.iterator(); it.hasNext();) {
				Map fila = (Map) it.next();
				if (estado.equals(fila.get(CAMPO_ESTADO))) {
					resultado.add(fila);
				}
			}
		}
		return resultado;
	}

	private void cambiarEstado(List filas) {
		for (Iterator it = filas.iterator(); it.hasNext();) {
			((Map) it.next()).put(CAMPO_ESTADO, ESTADO_SIN_CAMBIOS);
		}
	}
}
