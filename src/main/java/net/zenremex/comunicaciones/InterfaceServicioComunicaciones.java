/*
 * Sends an employer request to one Tuxedo service through DominioTuxedo.tpcall and returns a new
 * InfoComunicaciones built from the reply buffer, with the reply's ERRORES list moved into its
 * error list. Each public method only picks the service; activation and deactivation share
 * NEMACTIX and differ in the IND_ACTIVACION flag. Requests are copied before they are changed or
 * sent, so the caller's map is left as it was.
 */
package net.zenremex.comunicaciones;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoComunicaciones;
import net.zenremex.clases.DatosException;

import org.apache.log4j.Logger;

import tuxedo.DominioTuxedo;

/**
 * Servicios Tuxedo de empresarios de SEPE (SISPE), uno por metodo. La respuesta lleva los datos que
 * devuelve SEPE y, en sus errores, los que SEPE comunica.
 */
public class InterfaceServicioComunicaciones {

	static Logger logger = Logger.getLogger(InterfaceServicioComunicaciones.class.getName());

	/**
	 * Indica al servicio NEMACTIX si se activa (S) o se desactiva (N).
	 */
	private static final String IND_ACTIVACION = "IND_ACTIVACION";

	public InfoComunicaciones consultaEmpresario(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		return llamaServicio("NEMCONSK", datos);
	}

	public InfoComunicaciones consultaCCEmpresario(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		return llamaServicio("NEMCOCSK", datos);
	}

	public InfoComunicaciones altaEmpresario(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		return llamaServicio("NEMALTAX", datos);
	}

	public InfoComunicaciones modificaEmpresario(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		return llamaServicio("NEMMODSX", datos);
	}

	public InfoComunicaciones activaEmpresario(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		return llamaActivacion("S", datos);
	}

	public InfoComunicaciones desactivaEmpresario(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		return llamaActivacion("N", datos);
	}

	public InfoComunicaciones borraEmpresario(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		return llamaServicio("NEMBAJAX", datos);
	}

	public InfoComunicaciones cambioIdentificadorEmpresario(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		return llamaServicio("NEMCAISX", datos);
	}

	private InfoComunicaciones llamaActivacion(String activacion, InfoComunicaciones datos) throws DatosException {
		// Copying keeps the flag out of the caller's data.
		HashMap peticion = new HashMap(datos);
		peticion.put(IND_ACTIVACION, activacion);
		InfoComunicaciones respuesta = llamaServicio("NEMACTIX", peticion);
		// The flag is dropped from the reply in case the service echoes it back.
		respuesta.remove(IND_ACTIVACION);
		return respuesta;
	}

	/**
	 * Llama al servicio con los datos como buffer. Un servicio que no responde da
	 * SERVICIO_NO_RESPONDE.
	 */
	private InfoComunicaciones llamaServicio(String servicio, Map peticion) throws DatosException {
		if (logger.isDebugEnabled()) logger.debug("LLAMADA A " + servicio + ": " + peticion);
		InfoComunicaciones respuesta = new InfoComunicaciones();
		try {
			Map buffer = DominioTuxedo.tpcall(servicio, new HashMap(peticion));
			// ERRORES is removed before putAll so the list does not land among the data fields; a
			// missing list becomes an empty one in setErrores.
			respuesta.setErrores((List) buffer.remove(DominioTuxedo.ERRORES));
			respuesta.putAll(buffer);
		} catch (RuntimeException re) {
			logger.error("llamaServicio() " + servicio, re);
			throw new DatosException("SERVICIO_NO_RESPONDE");
		}
		// The errors are logged apart because the map's toString does not show them.
		if (logger.isDebugEnabled()) logger.debug("RESPUESTA DE " + servicio + ": " + respuesta + " " + respuesta.getErrores());
		return respuesta;
	}
}
