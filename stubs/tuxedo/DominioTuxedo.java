package tuxedo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tuxedo domain and the SEPE/SISPE national employer registry behind it, not the
 * real thing. It advertises SEPE's seven employer services, reports as down those that the system
 * property sicas.tuxedo.servicios.caidos lists (comma-separated), and keeps SEPE's employers by NIF
 * in memory, starting from tuxedo/sepe-empresarios.txt (one employer a line, FIELD=value pairs
 * separated by ';'). A reply is the request buffer with SEPE's answer fields filled in and its error
 * codes under ERRORES.
 */
public class DominioTuxedo {

	public static final String ERRORES = "ERRORES";

	private static final List SERVICIOS = Arrays.asList(new String[] { "NEMALTAX", "NEMMODSX", "NEMACTIX",
			"NEMBAJAX", "NEMCAISX", "NEMCONSK", "NEMCOCSK" });

	/**
	 * The fields SEPE keeps for an employer.
	 */
	private static final String[] CAMPOS_SEPE = { "CAM_EPR_IDE", "CAM_EPR_RAZ_SOC", "CAM_EPR_TIP_VIA",
			"CAM_EPR_NOM_VIA", "CAM_EPR_NUM_VIA", "CAM_EPR_MUN", "CAM_EPR_COD_POS", "CAM_EPR_ETT", "CAM_EPR_TEL",
			"CAM_EPR_BIS_DUP", "CAM_EPR_ESC", "CAM_EPR_PIS", "CAM_EPR_LET_NUM_PUE", "CAM_EPR_COR_ELE",
			"CAM_EPR_FAX", "CAM_EPR_IND_CON_HAC", "CAM_EPR_FEC_CAL_IME", "CAM_EPR_FEC_DES", "IND_NIV_01" };

	private static final HashMap empresarios = new HashMap();

	/**
	 * Identifiers changed in SEPE: old NIF to new NIF.
	 */
	private static final HashMap cambios = new HashMap();

	static {
		try (BufferedReader lector = new BufferedReader(new InputStreamReader(
				DominioTuxedo.class.getResourceAsStream("sepe-empresarios.txt"), StandardCharsets.UTF_8))) {
			for (String linea = lector.readLine(); linea != null; linea = lector.readLine()) {
				if (linea.trim().length() == 0 || linea.startsWith("#")) continue;
				HashMap empresario = new HashMap();
				String[] campos = linea.split(";");
				for (int i = 0; i < campos.length; i++) {
					String[] campo = campos[i].split("=", 2);
					empresario.put(campo[0].trim(), campo[1].trim());
				}
				empresarios.put(empresario.get("CAM_EPR_IDE"), empresario);
			}
		} catch (IOException ioe) {
			throw new IllegalStateException("SEPE data file unreadable", ioe);
		}
	}

	public static boolean servicioDisponible(String servicio) {
		String caidos = System.getProperty("sicas.tuxedo.servicios.caidos", "");
		return SERVICIOS.contains(servicio) && !Arrays.asList(caidos.split("\\s*,\\s*")).contains(servicio);
	}

	/**
	 * Calls the service; a service that is not available throws IllegalStateException (TPENOENT).
	 */
	public static synchronized Map tpcall(String servicio, Map peticion) {
		if (!servicioDisponible(servicio)) {
			throw new IllegalStateException("TPENOENT: " + servicio);
		}
		HashMap respuesta = new HashMap(peticion);
		respuesta.remove("CAM_EPR_IDE_NUE");
		ArrayList errores = new ArrayList();
		respuesta.put(ERRORES, errores);
		String nif = (String) peticion.get("CAM_EPR_IDE");
		Map empresario = (Map) empresarios.get(nif);
		String nifNuevo = (String) cambios.get(nif);

		if (servicio.equals("NEMALTAX")) {
			if (empresario != null || nifNuevo != null) {
				errores.add("EXISTE_EPR");
			} else {
				empresario = new HashMap();
				empresario.put("CAM_EPR_IDE", nif);
				empresarios.put(nif, copiaCampos(peticion, empresario));
			}
			return respuesta;
		}
		// A consultation or an activation of a changed identifier answers the new one.
		if (empresario == null && nifNuevo != null && (servicio.equals("NEMCONSK") || servicio.equals("NEMACTIX"))) {
			empresario = (Map) empresarios.get(nifNuevo);
			respuesta.put("CAM_EPR_IDE_NUE", nifNuevo);
		}
		if (empresario == null) {
			errores.add("NO_EXISTE_EPR");
			return respuesta;
		}
		if (servicio.equals("NEMCONSK") || servicio.equals("NEMACTIX")) {
			if (servicio.equals("NEMACTIX")) {
				empresario.put("IND_NIV_01", peticion.get("IND_NIV_01"));
				empresario.put("CAM_EPR_FEC_DES", "S".equals(peticion.get("IND_ACTIVACION")) ? null
						: new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
			}
			respuesta.putAll(empresario);
			respuesta.put("CAM_EPR_IDE", nif);
		} else if (servicio.equals("NEMCOCSK")) {
			// the accounts follow as files
			respuesta.put("CODI_RETORN_CONS_CC_EPR", "2");
		} else if (servicio.equals("NEMMODSX")) {
			copiaCampos(peticion, empresario);
		} else if (servicio.equals("NEMBAJAX")) {
			empresarios.remove(nif);
		} else if (servicio.equals("NEMCAISX")) {
			String nuevo = (String) peticion.get("CAM_EPR_IDE_NUE");
			if (empresarios.containsKey(nuevo)) {
				errores.add("EXISTE_EPR");
			} else {
				empresarios.remove(nif);
				empresario.put("CAM_EPR_IDE", nuevo);
				empresarios.put(nuevo, empresario);
				cambios.put(nif, nuevo);
			}
		}
		return respuesta;
	}

	/**
	 * Copies SEPE's fields present in the request, all but the identifier.
	 */
	private static Map copiaCampos(Map peticion, Map empresario) {
		for (int i = 1; i < CAMPOS_SEPE.length; i++) {
			if (peticion.containsKey(CAMPOS_SEPE[i])) {
				empresario.put(CAMPOS_SEPE[i], peticion.get(CAMPOS_SEPE[i]));
			}
		}
		return empresario;
	}
}
