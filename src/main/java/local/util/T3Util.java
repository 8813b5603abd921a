package local.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Ficheros de los sistemas de ficheros T3. Cada sistema de ficheros es la carpeta local que indica
 * la propiedad sicas.t3.NOMBRE; las rutas son relativas a ella.
 */
public class T3Util {

	public static boolean existeFichero(String sistemaFicheros, String ruta) throws NamingException {
		return fichero(sistemaFicheros, ruta).exists();
	}

	public static void borraFichero(String sistemaFicheros, String ruta) throws NamingException, IOException {
		Files.delete(fichero(sistemaFicheros, ruta).toPath());
	}

	private static File fichero(String sistemaFicheros, String ruta) throws NamingException {
		String carpeta = System.getProperty("sicas.t3." + sistemaFicheros);
		if (carpeta == null) {
			throw new NameNotFoundException("SISTEMA DE FICHEROS T3 NO DEFINIDO: " + sistemaFicheros);
		}
		return new File(carpeta, ruta);
	}
}
