package net.obj;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Utilidades sobre los objetos Info.
 */
public class UtilesInfo {

	static Logger logger = Logger.getLogger(UtilesInfo.class.getName());

	/**
	 * Letras con las que empieza el CIF de una persona juridica.
	 */
	private static final String LETRAS_FORMA_JURIDICA = "ABCDEFGHJNPQRSUVW";

	public static void mostrar(Map datos) {
		if (logger.isDebugEnabled()) logger.debug("DATOS: " + datos);
	}

	/**
	 * La letra de forma juridica con la que empieza un CIF; null para el NIF o NIE de una persona,
	 * un codigo extranjero (+) o un identificador vacio.
	 */
	public static String calculaFormaJuridica(String nif) {
		if (nif == null || nif.length() == 0) {
			return null;
		}
		String letra = nif.substring(0, 1).toUpperCase();
		return (LETRAS_FORMA_JURIDICA.indexOf(letra) >= 0) ? letra : null;
	}
}
