package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import local.seguridad.InterfaceSesionUsuario;

/**
 * Datos de una entidad como mapa campo-valor, con la lista de errores que la acompana (nunca null)
 * y la sesion del usuario que la trata.
 */
public class InfoEntidad extends HashMap {

	private List errores = new ArrayList();

	private InterfaceSesionUsuario interfaceTV = null;

	public List getErrores() {
		return errores;
	}

	public void setErrores(List errores) {
		this.errores = (errores == null) ? new ArrayList() : errores;
	}

	public void addError(String error) {
		errores.add(error);
	}

	public void setInterfaceTV(InterfaceSesionUsuario isu) {
		this.interfaceTV = isu;
	}

	/**
	 * Copia de la misma clase, con su propia lista de errores.
	 */
	public Object clone() {
		InfoEntidad copia = (InfoEntidad) super.clone();
		copia.errores = new ArrayList(errores);
		return copia;
	}
}
