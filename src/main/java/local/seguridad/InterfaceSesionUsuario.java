package local.seguridad;

import java.util.HashMap;
import java.util.Map;

/**
 * Sesion del usuario que llama a la fachada: su identificador (numerico), la comunidad de origen y
 * los parametros de la aplicacion que le afectan.
 */
public class InterfaceSesionUsuario implements java.io.Serializable {

	private String idUsuario;

	private String codigoComunidadOrigen;

	private HashMap parametros = new HashMap();

	public InterfaceSesionUsuario(String idUsuario, String codigoComunidadOrigen) {
		this.idUsuario = idUsuario;
		this.codigoComunidadOrigen = codigoComunidadOrigen;
	}

	public String getIdUsuario() {
		return idUsuario;
	}

	public String getCodigoComunidadOrigen() {
		return codigoComunidadOrigen;
	}

	/**
	 * Da valor a un parametro; PER_TMP_CAM_IDE son los dias que un cambio de identificador sigue
	 * visible.
	 */
	public void setParametro(String nombre, String valor) {
		HashMap datos = new HashMap();
		datos.put("VALOR", valor);
		parametros.put(nombre, datos);
	}

	/**
	 * Los datos del parametro, con su valor en VALOR; null si no esta definido.
	 */
	public Map getDatosParametro(String nombre) {
		return (Map) parametros.get(nombre);
	}
}
