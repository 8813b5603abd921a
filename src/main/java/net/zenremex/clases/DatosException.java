package net.zenremex.clases;

/**
 * Error de acceso a datos. El mensaje es el codigo del error que se devuelve a reglas, y camp el
 * codigo del campo que lo ha provocado cuando se conoce (EREPR0044).
 */
public class DatosException extends Exception {

	private String camp = null;

	public DatosException(String mensaje) {
		super(mensaje);
	}

	public String getMensaje() {
		return getMessage();
	}

	public String getCamp() {
		return camp;
	}

	public void setCamp(String camp) {
		this.camp = camp;
	}
}
