package net.zenremex.empresario.util;

/**
 * Clase que implementa operaciones comunes para manejo de colecciones de datos
 */
public class UtilidadesDatos extends net.util.datos.UtilidadesDatos {

	/**
	 * instancia unica de la clase
	 */	
    static UtilidadesDatos instancia = null;

	/**
	 * Constructor de UtilidadesDatos
	 */
	public UtilidadesDatos() {
		// Same entity key as ENTIDAD in IndicadoresNivelEmpresario.
		super("EPR");
	}

	/**
	 * Devuelve la instancia unica de la clase
	 * @return UtilidadesDatos instancia unica
	 */
	public static UtilidadesDatos getInstancia() {
		// Created on the first call and returned on every later one.
		if (instancia == null) {
			instancia = new UtilidadesDatos();
		}
		
		return instancia;
	}
}
