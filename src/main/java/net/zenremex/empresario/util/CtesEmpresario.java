/*
 * Gathers the String names shared across the employer entity: table names, block codes, error
 * values, field-name keys and two ordered arrays of field names. It holds only constants and runs
 * no code, so changing a value changes every place that reads it.
 */
package net.zenremex.empresario.util;

/**
 * <p>Descripción:</p> Constantes para las tablas que participan en la 
 * 			entidad. Las constantes de nombres de campos son utilizadas 
 *			para los métodos de obtención de campos que existen en las clases 
 *			herederas de esta. 
 */
public interface CtesEmpresario {
	
	public static final String 	NUMERO_EMPLEADORES		=	"NUM_EPL";
	
	/**
	 * Table names share the API_ prefix and _INT suffix, as do the employer, agency and
	 * work-centre tables further down.
	 */
	public static final String TABLA_EMPRESARIO = "API_EMPR_INT";
	
	public static final String TABLA_EMPRESARIO_HIST = "API_HIST_EMPR_IDNT_DESC_INT";
	
	public static final String TABLA_CONTRATOS_EMPRESARIO = "API_EMPR_CONT_INT";
	
	public static final String TABLA_EMPLEADOR = "API_EMPL_INT";
	
	public static final String TABLA_EMPLEADOR_NIF = "API_EMPL_NIF_INT";
	/**
	 * The two block codes differ only in their suffix, 00 and 01.
	 */
	public static final String BLOQUE0_EMPRESARIO = "EMP00";
	
	public static final String BLOQUE1_EMPRESARIO = "EMP01";
	
	/**
	 * This and the next error value are Strings to be compared with equals, whereas
	 * ERROR_EMPRESARIO_INDNIV_NULO is an int, so it cannot be matched against a String without
	 * conversion.
	 */
	public static final String ERROR_EMPRESARIO_ID_NUEVO = "2222222";
	
	public static final String ERROR_EMPRESARIO_PERCOD_NULO = "15";
	
	public static final int ERROR_EMPRESARIO_INDNIV_NULO = -1;

	/**
	 * The T_ constants use SI_ names, a set separate from the API_..._INT table names above, so a
	 * caller must pick the constant from the set it needs.
	 */
	public static final String T_SI_EMPR = "SI_EMPR";
	
	public static final String T_SI_EMPR_CONT = "SI_EMPR_CONT";
	
	public static final String T_SI_EMPR_IDNT_HIST = "SI_EMPR_IDNT_HIST";
	
	/**
	 * Column keys are COL_, then an alias, then the column. The COL_EMC_ keys use a different
	 * alias from the COL_EMA_ keys that follow.
	 */
	public static final String C_ECO_ID = "COL_EMC_ECO_ID";
	
	public static final String C_EMA_COD = "COL_EMA_EMA_COD";
    
    /**
     * The NIF pair uses a third prefix, COL_EMIH_, and keeps the old and new values under separate
     * keys.
     */
    public static final String C_EMA_NIF_NEW = "COL_EMIH_EMA_NIF_NEW";
    
    public static final String C_EMA_NIF_OLD = "COL_EMIH_EMA_NIF_OLD";
	
	public static final String T_SI_EMPL = "SI_EMPL";
	
	public static final String TABLA_AUTO_AGENCIAS = "API_AGEN_AUTO_INT";
	
	public static final String TABLA_CENTRE_TREBALL = "API_AGEN_CENT_INT";
	
	/**
	 * Unlike C_IND_NIV_01, this value has no COL_EMA_ prefix, so the two level keys are not formed
	 * the same way.
	 */
	public static final String C_IND_NIV_00 = "IND_NIV_00";
	
	public static final String C_EMA_NIF = "COL_EMA_EMA_NIF";
	
	public static final String C_IND_NIV_01 = "COL_EMA_IND_NIV_01";
	
	public static final String C_EMA_RAZ_SOC = "COL_EMA_EMA_RAZ_SOC";
	
	public static final String C_VIA_COD = "COL_EMA_VIA_COD";
	
	public static final String C_EMA_NOM_VIA = "COL_EMA_EMA_NOM_VIA";
	
	public static final String C_EMA_NUM_VIA = "COL_EMA_EMA_NUM_VIA";
	
	public static final String C_BIS_DUP_COD = "COL_EMA_BIS_DUP_COD";
	
	public static final String C_EMA_ESC = "COL_EMA_EMA_ESC";
	
	public static final String C_EMA_PIS = "COL_EMA_EMA_PIS";
	
	public static final String C_EMA_LET_NUM_PUE = "COL_EMA_EMA_LET_NUM_PUE";
	
	public static final String C_EMA_MUN = "COL_EMA_MUN_COD";
	
	public static final String C_CPS_COD = "COL_EMA_CPS_COD";
	
	public static final String C_EMA_TLF_CON = "COL_EMA_EMA_TLF_CON";
	
	public static final String C_EMA_FAX = "COL_EMA_EMA_FAX";
	
	public static final String C_EMA_COR_ELE = "COL_EMA_EMA_COR_ELE";
	
	public static final String C_EMA_CON_HAC = "COL_EMA_EMA_CON_HAC";
	
	public static final String C_ETT_COD = "COL_EMA_ETT_COD";
	
	public static final String C_EMA_JURI_FORM = "COL_EMA_CCAA_EMA_JURI_FORM";
	
	public static final String C_AMB_ACT = "COL_EMC_AMB_ACT";
	
	public static final String C_ECO_FEC_INI = "COL_EMC_ECO_FEC_INI";
	
	public static final String C_ECO_NUM = "COL_EMC_ECO_NUM";
	
	public static final String C_ECO_FEC_FIN = "COL_EMC_ECO_FEC_FIN";
	
	/**
	 * The eight audit keys share the AUD_ prefix and carry no COL_ prefix.
	 */
	public static final String C_AUD_FEC = "AUD_FEC";
	
	public static final String C_AUD_ETG_ID = "AUD_ETG_ID";
	
	public static final String C_AUD_USR_ID = "AUD_USR_ID";
	
	public static final String C_AUD_TIP_ACC = "AUD_TIP_ACC";
	
	public static final String C_AUD_CAN_ACC = "AUD_CAN_ACC";
	
	public static final String C_AUD_AUT_IND = "AUD_AUT_IND";
	
	public static final String C_AUD_FEC_ACC = "AUD_FEC_ACC";
	
	public static final String C_AUD_CMA_ORI = "AUD_CMA_ORI";
	
	/**
	 * EMA_FEC_CAL and EMA_FEC_DES likewise carry no COL_ prefix.
	 */
	public static final String C_EMA_FEC_CAL = "EMA_FEC_CAL";
	
	public static final String C_EMA_FEC_DES = "EMA_FEC_DES";
	
	
	//SE AÑADEN LOS CAMPOS PARA TRATAR LA TABLA DE INTERCAMBIOS (CCAA)
	
	public static final String C_CCAA_LOC_COD = "CCAA_LOC_COD";
	
	/**
	 * These keys use a bare CCAA_ prefix. C_EMA_JURI_FORM above has the value
	 * COL_EMA_CCAA_EMA_JURI_FORM, while C_CCAA_EMA_JURI_FORM is CCAA_EMA_JURI_FORM, so the two are
	 * not interchangeable.
	 */
	public static final String C_CCAA_ENT_COD = "CCAA_ENT_COD";
	
	public static final String C_CCAA_EMA_URL = "CCAA_EMA_URL";
	
	public static final String C_CCAA_EMA_PAIS = "CCAA_EMA_PAIS";
	
	public static final String C_CCAA_EMA_DAT = "CCAA_EMA_DAT";
	
	public static final String C_CCAA_IDI_COM = "CCAA_IDI_COM";
	
	public static final String C_CCAA_EMA_CAF = "CCAA_EMA_CAF";
	
	public static final String C_CCAA_EMA_JURI_FORM = "CCAA_EMA_JURI_FORM";
	
	/**
	 * C_EMA_MUN's value is COL_EMA_MUN_COD, while this one is plain MUN_COD.
	 */
	public static final String C_MUN_COD = "MUN_COD";
				    								
	//DATOS DE SICAS, CAMPOS QUE NO SE PROCESAN Y QUE SE ENCUENTRAN EN MEMORIA PARA CARGAR LOS NUEVOS
	public static final Object[] datosSicas = {
						    	"CAM_PFS_NUM_AFI_OTR_MUT",				//	0
								"CAM_PFS_LOC_RES",
								"CAM_PFS_ENT_SNG_RES",
								"CAM_PFS_ENT_SUP_RES",
								"CAM_PFS_LOC_NOT",
								"CAM_PFS_ENT_SNG_NOT",
								"CAM_PFS_ENT_SUP_NOT",
								"CAM_PFS_FEC_CAD_DOM_NOT",
								"CAM_PFS_IND_MEN_TLF_1",
								"CAM_PFS_IND_MEN_TLF_2",

								"CAM_PFS_IND_MEN_TLF_3",
								"CAM_PFS_IND_MEN_TLF_4",
								"CAM_PFS_IDI_COM",
								"CAM_PFS_COM_BRA",
								"CAM_PFS_NUM_AUT_ADM",
								"CAM_PFS_IND_CAR_FAM",
								"CAM_PFS_DES_CAR_FAM",
								"CAM_PFS_EST_CIV",
								"CAM_PFS_FEC_DES",

								"CAM_PFS_FEC_ULT_MOD"};			//	19
										
	/**
	 * Together with datosSicas this forms one numbered run of field names. datosSicas holds
	 * positions 0 to 19 (20 entries) and this array holds 20 to 93 (74 entries), so overall
	 * position n is array[n - 20]; for example, 93 is array[73], CAM_PFS_FEC_AUD. Both arrays are
	 * typed Object[] even though each element is a String, so readers must cast.
	 */
	public static final Object[]   array = {
							        "CAM_PFS_TIP_DOC",				//	20
							    	"CAM_PFS_NUM_DOC",
							    	"CAM_PFS_LET_DOC",
							    	"CAM_PFS_SSO_PRO",
							    	"CAM_PFS_SSO_NUM",
							    	"CAM_PFS_SSO_DIG",
							    	"CAM_PFS_NOM",
							    	"CAM_PFS_APE_1",
									"CAM_PFS_APE_2",
									"CAM_PFS_FEC_NAC",

									"CAM_PFS_SEX",
									"CAM_PFS_NIV_ACA",
									"CAM_PFS_NAC",
									"CAM_PFS_PAI_RES",
									"CAM_PFS_TIP_VIA_RES",
									"CAM_PFS_NOM_VIA_RES",
									"CAM_PFS_NUM_VIA_RES",
									"CAM_PFS_BIS_DUP_RES",
									"CAM_PFS_ESC_RES",
									"CAM_PFS_PIS_RES",
									"CAM_PFS_LET_NUM_PUE_RES",
									"CAM_PFS_PRO_RES",
									"CAM_PFS_ISL_RES",
									"CAM_PFS_MUN_RES",
									"CAM_PFS_CPS_RES",
									"CAM_PFS_DOM_RES_EXT_1",
									"CAM_PFS_DOM_RES_EXT_2",
									"CAM_PFS_CPS_RES_EXT",
									"CAM_PFS_PAI_NOT",
									"CAM_PFS_TIP_VIA_NOT",
									"CAM_PFS_NOM_VIA_NOT",
									"CAM_PFS_NUM_VIA_NOT",
									"CAM_PFS_BIS_DUP_NOT",
									"CAM_PFS_ESC_NOT",
									"CAM_PFS_PIS_NOT",
									"CAM_PFS_LET_NUM_PUE_NOT",
									"CAM_PFS_PRO_NOT",
									"CAM_PFS_ISL_NOT",
									"CAM_PFS_MUN_NOT",
									"CAM_PFS_CPS_NOT",
									"CAM_PFS_DOM_NOT_EXT_1",
									"CAM_PFS_DOM_NOT_EXT_2",
									"CAM_PFS_CPS_NOT_EXT",
									"CAM_PFS_TLF_CON_1",
									"CAM_PFS_TLF_CON_2",
									"CAM_PFS_TLF_CON_3",
									"CAM_PFS_TLF_CON_4",
									"CAM_PFS_IND_MIN",
									"CAM_PFS_FEC_IND_MIN",
									"CAM_PFS_GRA_MIN",
									"CAM_PFS_FEC_FIN_DIS",
									"CAM_PFS_COR_ELE",
									"CAM_PFS_CON_POL",
									"CAM_PFS_CON_TGS",
									"CAM_PFS_UBI_HIS_DEM",
									"CAM_PFS_REG_DAT_INT",
									"CAM_PFS_IDE",
									"CAM_PFS_TIP_AUT_ADM",
									"CAM_PFS_FEC_CAD_AUT_ADM",
									"CAM_PFS_SEC_AUT_ADM",
									"CAM_PFS_OCU_AUT_ADM",
									"CAM_PFS_AUT_AMB_TER_MUN",
									"CAM_PFS_AUT_AMB_TER_PRO",
									"CAM_PFS_AUT_AMB_TER_ISL",
									"CAM_PFS_AUT_AMB_TER_COM",
									"CAM_PFS_NUM_SEG_SOC",
									"CAM_PFS_DES_UBI_HIS_DEM",
									"CAM_PFS_NUM_DOC_ANT",
									"CAM_PFS_TIP_DOC_ANT",
									"CAM_PFS_LET_DOC_ANT",
									"CAM_PFS_NUM_DOC_NUE",
									"CAM_PFS_TIP_DOC_NUE",
									"CAM_PFS_LET_DOC_NUE",
									"CAM_PFS_FEC_AUD" };			//93
}
