package net.obj;

import java.util.List;

/**
 * Datos de un empresario.
 */
public class InfoEpr extends InfoEntidad {

	/**
	 * PROCEDENCIA de los datos; PROCEDENCIA_CCAA si no se indica.
	 */
	public String getProcedencia() {
		String procedencia = (String) get("PROCEDENCIA");
		return (procedencia == null) ? "PROCEDENCIA_CCAA" : procedencia;
	}

	/**
	 * Los datos son de un empresario registrado cuando traen su razon social.
	 */
	public boolean getExiste() {
		return get("CAM_EPR_RAZ_SOC") != null;
	}

	public List getAutorizacionesContratosCesion() {
		return (List) get("AGR_EPR_AUT_REA_CON_CES");
	}
}
