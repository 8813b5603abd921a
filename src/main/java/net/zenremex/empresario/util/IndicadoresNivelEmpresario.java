package net.zenremex.empresario.util;

import java.util.HashMap;
import java.util.List;

import net.util.datos.IndicadoresNivel;

/**
 * Clase que encapsula los indicadores de nivel de los campos del empresario.
 * Los datos se cargan una sola vez para la entidad.
 */
public class IndicadoresNivelEmpresario extends IndicadoresNivel {
	
	private static final String ENTIDAD = "EPR";
	
	/**
	 * Field name to level, "00" or "01". It is filled once at class initialization and must be
	 * complete before the first lookup, because it is handed to the superclass only while "EPR" is
	 * not yet loaded.
	 */
	private static HashMap hmcampos = new HashMap();

	static {
		//Indicadores de nivel 00
		hmcampos.put("IND_NIV_00", "00");
		hmcampos.put("CAM_EPR_IDE", "00");    
		hmcampos.put("CAM_EPR_IDE_NUE", "00");

		//Indicadores de nivel 01
		hmcampos.put("IND_NIV_01", "01");
		hmcampos.put("CAM_EPR_RAZ_SOC", "01");
		hmcampos.put("CAM_EPR_TIP_VIA", "01");
		hmcampos.put("CAM_EPR_NOM_VIA", "01");
		hmcampos.put("CAM_EPR_NUM_VIA", "01");
		hmcampos.put("CAM_EPR_MUN", "01");
		hmcampos.put("CAM_EPR_COD_POS", "01");
		hmcampos.put("CAM_EPR_ETT", "01");
		hmcampos.put("CAM_EPR_TEL", "01");
		hmcampos.put("CAM_EPR_BIS_DUP", "01");

		hmcampos.put("CAM_EPR_ESC", "01");
		hmcampos.put("CAM_EPR_PIS", "01");
		hmcampos.put("CAM_EPR_LET_NUM_PUE", "01");
		hmcampos.put("CAM_EPR_COR_ELE", "01");
		hmcampos.put("CAM_EPR_FAX", "01");
		hmcampos.put("CAM_EPR_IND_CON_HAC", "01");
		hmcampos.put("CAM_EPR_FEC_CAL_IME", "01");
		hmcampos.put("CAM_EPR_FEC_DES", "01");
	} 

	/**
	 * Devuelve el nivel de indicador de un campo dado por su nombre
	 * @param nombreCampo
	 * @return String Nivel del indicador
	 */
	public static String getIndicadorNivel(String nombreCampo) {
		// Registers the map under "EPR" before the lookup, so a caller never has to initialise the
		// data first.
		inicializarDatos();
		return getIndicadorNivel(nombreCampo, ENTIDAD);
	}

	/**
	 * Devuelve una lista de nombres de campos que están en el indicador de nivel indicado
	 * @param indicadorNivel String Nombre del nivel de la propiedad
	 * @return Lista de nombres de campos que estan en ese nivel
	 */
	public static List getCampos(String indicadorNivel) {
		inicializarDatos();
		return getCampos(indicadorNivel, ENTIDAD);
	}


	/**
	 * Loads only when the superclass reports no data for "EPR". Later calls reuse what was loaded
	 * first.
	 */
	private static void inicializarDatos() {
		if (!datosCargados(ENTIDAD)) {
			cargaDatos(hmcampos, ENTIDAD);
		}
	}
}
