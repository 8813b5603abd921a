/*
 * Maps the lower-case column labels of the agency search to the field keys of each result row;
 * UtilesConsultas.consulta lowers each label before the lookup, so keys here must be lower case,
 * and columns missing from the map are left out of the row.
 */
package net.util.eecc;

import java.util.HashMap;
import java.util.Map;

/**
 * Correspondencias columna-campo de las consultas de empresarios.
 */
public class UtilesEpr {

	/**
	 * Columnas de la busqueda de agencias de colocacion.
	 */
	public static final Map SI_EPR_AGENCIA = new HashMap();
	static {
		SI_EPR_AGENCIA.put("age_num", "CAM_AGN_COD");
		SI_EPR_AGENCIA.put("age_nom", "CAM_AGN_NOM");
		SI_EPR_AGENCIA.put("ema_nif", "CAM_EPR_IDE");
		SI_EPR_AGENCIA.put("ema_cod", "CAM_EPR_COD");
		SI_EPR_AGENCIA.put("con_sec", "CAM_CNV_SEC");
		SI_EPR_AGENCIA.put("con_cod", "CAM_CNV_COD");
		SI_EPR_AGENCIA.put("con_vig_fec_ini", "CAM_CNV_FEC_INI");
		SI_EPR_AGENCIA.put("con_vig_fec_fin", "CAM_CNV_FEC_FIN");
		SI_EPR_AGENCIA.put("age_aut_fec", "CAM_AGN_FEC_INI_AUT");
		SI_EPR_AGENCIA.put("age_aut_fec_fin", "CAM_AGN_FEC_FIN_AUT");
	}
}
