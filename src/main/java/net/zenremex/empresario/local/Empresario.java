/*
 * Base class that ConsultasMasivas extends. Its static initialisers build three shared lookup
 * structures once per class load: a map from database column names to CAM_ field keys, a map from
 * error code strings to error tags, and the set of field keys named datosSispe. Its instance
 * methods only fetch connections from, or hand statements back to, the UtilidadesDatos singleton,
 * so subclasses need not reach it directly.
 */
package net.zenremex.empresario.local;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.HashSet;

import net.zenremex.clases.DatosException;
import net.zenremex.empresario.util.UtilidadesDatos;

/**
 * Clase base de acceso a datos del empresario.
 * */
public  class Empresario {
    /**
     * Keys are database column names and values are the CAM_ keys used in InfoEpr records. Most
     * columns get a CAM_EPR_ or CAM_AGN_ key, while IND_NIV_01, NUM_EPL and the three AUD_ columns
     * map to themselves. Example: MUN_COD gives CAM_EPR_MUN.
     */
    protected static HashMap correspondenciaCam;
    /**
     * Keys are codes held as strings, so a lookup must pass "1403", not the number 1403.
     */
    protected static HashMap correspondenciaErrores;
    static{
        // Static initialisers run in textual order, so both maps are filled before datosSispe, and
        // before any subclass code can read them.
        rellenaCamView2CamId();
        rellenaErrores();
    }

    /**
     * Eighteen CAM_EPR_ keys, each of which is also a value in correspondenciaCam; the CAF, legal
     * form, locality and other CCAA_ fields are not among them.
     */
    public static final HashSet datosSispe;
    static{
            datosSispe=new HashSet();

            datosSispe.add("CAM_EPR_IDE");
            datosSispe.add("CAM_EPR_RAZ_SOC");
            datosSispe.add("CAM_EPR_TIP_VIA");
            datosSispe.add("CAM_EPR_NOM_VIA");
            datosSispe.add("CAM_EPR_NUM_VIA");
            datosSispe.add("CAM_EPR_MUN");
            datosSispe.add("CAM_EPR_COD_POS");
            datosSispe.add("CAM_EPR_ETT");
            datosSispe.add("CAM_EPR_TEL");
            datosSispe.add("CAM_EPR_BIS_DUP");
            datosSispe.add("CAM_EPR_ESC");
            datosSispe.add("CAM_EPR_PIS");
            datosSispe.add("CAM_EPR_LET_NUM_PUE");
            datosSispe.add("CAM_EPR_COR_ELE");
            datosSispe.add("CAM_EPR_FAX");
            datosSispe.add("CAM_EPR_IND_CON_HAC");
            datosSispe.add("CAM_EPR_FEC_CAL_IME");
            datosSispe.add("CAM_EPR_FEC_DES");
    }

    /**
     * getConnection
     * @throws DatosException
     * @return conexion
     * **/
    public Connection getConnection () throws DatosException {
        // Both connection getters delegate to the UtilidadesDatos singleton; ConsultasMasivas uses
        // the TX variant and closes the connection itself.
        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        return util.getConnection();
    }

    /**
     * getConnectionTX
     * @throws DatosException
     * @return conexion
     * **/
    public Connection getConnectionTX () throws DatosException {
        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        return util.getConnectionTX();
    }

    /**
     * closeStatement
     * @param cs
     * @throws DatosException
     * **/
    public void closeStatement(PreparedStatement cs) throws DatosException {
        // Hands the statement to UtilidadesDatos rather than closing it here; ConsultasMasivas
        // instead closes its statements directly.
        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        util.closeStatement(cs);
    }

    /**
     * Relleno correspondencia
     * */
    private static void rellenaCamView2CamId(){
        // A new HashMap replaces any previous one; it is called only from the static block, so it
        // runs once per class load.
        correspondenciaCam=new HashMap();
        correspondenciaCam.put("EMA_COD","CAM_EPR_COD");
        correspondenciaCam.put("EMA_NIF","CAM_EPR_IDE");
        correspondenciaCam.put("EMA_RAZ_SOC","CAM_EPR_RAZ_SOC");
        correspondenciaCam.put("IND_NIV_01","IND_NIV_01");
        correspondenciaCam.put("VIA_COD","CAM_EPR_TIP_VIA");
        correspondenciaCam.put("EMA_NOM_VIA","CAM_EPR_NOM_VIA");
        correspondenciaCam.put("EMA_NUM_VIA","CAM_EPR_NUM_VIA");
        correspondenciaCam.put("MUN_COD","CAM_EPR_MUN");
        correspondenciaCam.put("CPS_COD","CAM_EPR_COD_POS");
        correspondenciaCam.put("ETT_COD","CAM_EPR_ETT");
        correspondenciaCam.put("EMA_TLF_CON","CAM_EPR_TEL");
        correspondenciaCam.put("BIS_DUP_COD","CAM_EPR_BIS_DUP");
        correspondenciaCam.put("EMA_ESC","CAM_EPR_ESC");
        correspondenciaCam.put("EMA_PIS","CAM_EPR_PIS");
        correspondenciaCam.put("EMA_LET_NUM_PUE","CAM_EPR_LET_NUM_PUE");
        correspondenciaCam.put("EMA_COR_ELE","CAM_EPR_COR_ELE");
        correspondenciaCam.put("EMA_FAX","CAM_EPR_FAX");
        correspondenciaCam.put("EMA_CON_HAC","CAM_EPR_IND_CON_HAC");
        correspondenciaCam.put("EMA_FEC_CAL","CAM_EPR_FEC_CAL_IME");
        correspondenciaCam.put("EMA_FEC_DES","CAM_EPR_FEC_DES");
        correspondenciaCam.put("CCAA_EMA_JURI_FORM","CAM_EPR_FOR_JUR");
        correspondenciaCam.put("CCAA_LOC_COD","CAM_EPR_LOC");
        correspondenciaCam.put("CCAA_ENT_COD","CAM_EPR_ENT_SIN");
        correspondenciaCam.put("CCAA_EMA_URL","CAM_EPR_URL");
        correspondenciaCam.put("CCAA_EMA_PAIS","CAM_EPR_PAI");
        correspondenciaCam.put("CCAA_EMA_DAT","CAM_EPR_DAT_CON_HAC");
        correspondenciaCam.put("CCAA_IDI_COM","CAM_EPR_IDI_COM");
        correspondenciaCam.put("CCAA_EMA_CAF","CAM_EPR_CAF");
        correspondenciaCam.put("NUM_EPL","NUM_EPL");
        correspondenciaCam.put("AUD_FEC","AUD_FEC");
        correspondenciaCam.put("AUD_CMA_ORI","AUD_CMA_ORI");
        correspondenciaCam.put("AUD_USR_ID","AUD_USR_ID");
        correspondenciaCam.put("AGE_CHK_CON","CAM_AGN_CHK_CON");
        correspondenciaCam.put("AGE_NUM","CAM_AGN_COD");
        correspondenciaCam.put("AGE_NOM","CAM_AGN_NOM");
        correspondenciaCam.put("AGE_TIP","CAM_AGN_TIP");
        correspondenciaCam.put("AGE_MUN_COD","CAM_AGN_MUN");
        correspondenciaCam.put("AGE_CPS_COD","CAM_AGN_COD_POS");
        correspondenciaCam.put("AGE_VIA_COD","CAM_AGN_TIP_VIA");
        correspondenciaCam.put("AGE_NOM_VIA","CAM_AGN_NOM_VIA");
        correspondenciaCam.put("AGE_NUM_VIA","CAM_AGN_NUM_VIA");
        correspondenciaCam.put("AGE_BIS_DUP_COD","CAM_AGN_BIS_DUP");
        correspondenciaCam.put("AGE_ESC","CAM_AGN_ESC");
        correspondenciaCam.put("AGE_PIS","CAM_AGN_PIS");
        correspondenciaCam.put("AGE_LET_NUM_PUE","CAM_AGN_LET_NUM_PUE");
        correspondenciaCam.put("AGE_TLF_CON","CAM_AGN_TEL");
        correspondenciaCam.put("AGE_COR_ELE","CAM_AGN_MAIL");
        correspondenciaCam.put("AGE_FAX","CAM_AGN_FAX");
        correspondenciaCam.put("AGE_PER_CON","CAM_AGN_PER_CON");
        correspondenciaCam.put("AGE_AUT_FEC","CAM_AGN_FEC_INI_AUT");
        correspondenciaCam.put("AGE_AUT_FEC_FIN","CAM_AGN_FEC_FIN_AUT");
        correspondenciaCam.put("AGE_AUT_MOT_BAI","CAM_AGN_MOT_BAI");
        correspondenciaCam.put("CCAA_EMA_EUR","CAM_EPR_EUR");
        correspondenciaCam.put("CCAA_EMA_EUR_GEN","CAM_EPR_EUR_GEN");
        correspondenciaCam.put("CCAA_EMA_EUR_PAI_ORI","CAM_EPR_EUR_PAI_ORI");
    }

    /**
     * Relleno los errores
     * */
    private static void rellenaErrores(){
        // Only three codes are mapped, and looking up any other code returns null from
        // HashMap.get.
        correspondenciaErrores=new HashMap();
        correspondenciaErrores.put("1","EXISTE_EPR");
        correspondenciaErrores.put("1401","VALOR ERRONEO_EPR");
        correspondenciaErrores.put("1403","NO_EXISTE_EPR");
    }

}
