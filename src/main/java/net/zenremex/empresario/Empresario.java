package net.zenremex.empresario;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.empresario.local.EmpresarioAltas;
import net.zenremex.empresario.local.EmpresarioBorrados;
import net.zenremex.empresario.local.EmpresarioConsultas;
import net.zenremex.empresario.local.EmpresarioModificaciones;
import net.zenremex.empresario.local.TablaHijaEPR;
import net.zenremex.empresario.util.CtesEmpresario;
import net.zenremex.empresario.util.UtilidadesDatos;
import net.obj.InfoEpr;
import net.obj.UtilesInfo;

import org.apache.log4j.Logger;

/**
 * Holds one employer record together with its placement agency data and its child lists
 * (assignment contracts, agency authorizations, work centres). Every write method ends by calling
 * readData on the same connection, so after a successful write the fields match what that
 * connection now reads back.
 */
public class Empresario {

    static Logger logger = Logger.getLogger(Empresario.class.getName());

    public String ema_cod;

    public String ema_nif;

    String ema_raz_soc;

    String ind_niv_01;

    String via_cod;

    String ema_nom_via;

    String ema_num_via;

    String mun_cod;

    String cps_cod;

    Fecha aud_fec;

    String aud_usr_id;

    String ett_cod;

    String aud_cma_ori;

    String bis_dup_cod;

    String ema_esc;

    String ema_pis;

    String ema_let_num_pue;

    String ema_tlf_con;

    String ema_cor_ele;

    String ema_fax;

    String ema_con_hac;

    Fecha ema_fec_cal;

    Fecha ema_fec_des;

    String ccaa_ema_juri_form;

    String ccaa_loc_cod;

    String ccaa_ent_cod;

    String ccaa_ema_url;

    String ccaa_ema_pais;

    String ccaa_ema_dat;

    String ccaa_idi_com;

    String ccaa_ema_caf;

    public String procedencia = "PROCEDENCIA_CCAA";

    int numero_empleadores_tesoreria;

    String ccaa_ema_eur;

    String ccaa_ema_eur_gen;

    String ccaa_ema_eur_pai_ori;

    private String hist_ema_nif;

    private String hist_ema_juri_form;

    private Fecha hist_aud_fec;

    // DATOS DE LA AGENCIA DE COLOCACION
    public String age_chk_con;

    public String age_num;

    public String age_nom;

    public String age_tip;

    public String age_mun_cod;

    public String age_pro_cod;

    public String age_cps_cod;

    public String age_via_cod;

    public String age_nom_via;

    public String age_num_via;

    public String age_bis_dup_cod;

    public String age_esc;

    public String age_pis;

    public String age_let_num_pue;

    public String age_tlf_con;

    public String age_cor_ele;

    public String age_fax;

    public String age_per_con;

    public String age_aut_num;

    public String age_aut_fec;

    public String age_aut_fec_fin;

    public String age_aut_mot_bai;

    public String age_num_reg_spe;

    // TABLAS SECUNDARIAS
    ArrayList autorizacionsAgnCol;

    ArrayList centresTreball;

    ArrayList contratosEmpresario;

    // Constructora vacia
    public Empresario() {

    }

    /**
     * Loads by NIF on a new connection. A close failure after a successful read is reported as a
     * FinderException with SQL_EXCEPTION.
     */
    public Empresario(String nif) throws javax.ejb.FinderException {

        Connection con = null;
        // Becomes false only when closing the connection fails. A DatosException from the read
        // leaves through the catch before the check below is reached, so SQL_EXCEPTION is reported
        // only when the read succeeded and the close failed.
        boolean correcto = true;

        try {
            con = getConnectionTX();
            construyeEmpresarioPorNif(con, nif);
        } catch (DatosException de) {
            logger.warn("Empresario(String nif)", de);
            throw new javax.ejb.FinderException(de.getMensaje());
        } finally {
            try {
                if (con != null)
                    con.close();

            } catch (Exception e) {
                logger.fatal("Empresario(String nif) error al cerrar conexion ", e);
                correcto = false;
            }
        }
        if (!correcto)
            throw new javax.ejb.FinderException("SQL_EXCEPTION");

    }

    // CONSTRUCTORA CON CONEXION RECIBIDA
    public Empresario(Connection con, String nif) throws javax.ejb.FinderException {

        // The lookup obtains and closes its own connection. con is passed along only as a
        // parameter.
        construyeEmpresarioPorNif(con, nif);

    }

    /**
     * Loads by primary key. Unlike the NIF constructor, it does not treat "-1" as not found.
     */
    public Empresario(EmpresarioPK key) throws javax.ejb.FinderException {

        Connection con = null;
        boolean correcto = true;

        try {
            con = getConnectionTX();
            readData(con, key);
        } catch (DatosException de) {
            logger.warn("Empresario(EmpresarioPK key)", de);
            throw new javax.ejb.FinderException(de.getMensaje());
        } finally {
            try {
                if (con != null)
                    con.close();

            } catch (Exception e) {
                logger.fatal("Empresario(EmpresarioPK key)  error al cerrar conexion ", e);
                correcto = false;
            }
        }
        if (!correcto)
            throw new javax.ejb.FinderException("SQL_EXCEPTION");

    }

    /**
     * Looks up the internal code for the NIF and loads the full record. The connection used for
     * the lookup is the one obtained here, and it is closed in the finally block.
     */
    private void construyeEmpresarioPorNif(Connection con, String nif)
            throws javax.ejb.FinderException {

        String clave = "-1";

        try {
            con = getConnectionTX();

            ema_nif = nif;

            EmpresarioConsultas consulta = new EmpresarioConsultas();

            clave = consulta.existeEmaCod(con, ema_nif);

            // "-1" is the value existeEmaCod returns when no employer has this NIF. getExiste uses
            // the same value.
            if (clave.equalsIgnoreCase("-1")) {
                if (logger.isDebugEnabled()) {
                    logger
                            .debug("ERROR, EPR NO EXISTE ------------------------------------------");
                }

                // A FinderException is not a DatosException, so it passes the catch below
                // unchanged.
                throw new javax.ejb.FinderException("NO_EXISTE_EPR");

            }

            EmpresarioPK key = new EmpresarioPK(clave);

            ema_cod = key.ema_cod;

            readData(con, key);

        } catch (DatosException de) {

            logger.warn("construyeEmpresarioPorNif()", de);
            throw new javax.ejb.FinderException(de.getMensaje());

        } finally {

            try {
                con.close();
            } catch (SQLException e) {
                if (logger.isDebugEnabled())
                    logger.debug(Empresario.class.getName() + "| " + e.getMessage());
            }
        }

    }

    /**
     * Runs every query into one shared map and then copies the map into the fields. All of the
     * previous field state is overwritten, and the child lists become empty when their key is
     * absent.
     */
    private void readData(Connection con, EmpresarioPK key) throws DatosException {

        HashMap resultado = new HashMap();
        ema_cod = key.ema_cod;

        EmpresarioConsultas consulta = new EmpresarioConsultas();

        // CONSULTAMOS EL EMPRESARIO
        consulta.consultaEmpresario(con, ema_cod, resultado);

        // CONSULTAMOS LOS EMPLEADORES DE TESORERIA ASOCIADOS A UN EMPRESARIO
        consulta.consultaEmpleadoresEmpresario(con, ema_cod, resultado);

        // CONSULTAMOS LOS CONTRATOS DE CESION ASOCIADOS A UN EMPRESARIO
        consulta.consultaContratosEmpresario(con, ema_cod, resultado);

        // CONSULTAMOS EL IDENTIFICADOR ANTIGUO DEL EMPRESARIO
        consulta.consultaIdentificadorAntiguo(con, ema_cod, resultado);

        // CONSULTAMOS LA ULTIMA VIGENCIA AGENCIA COLOCACION
        consulta.consultaUltimaAutoAgenciaColocacio(con, ema_cod, resultado);

        // CONSULTAMOS LOS CENTROS DE TRABAJO DE LA AGENCIA COLOCACION
        // DE UN EMPRESARIO
        consulta.consultaCentresTreball(con, ema_cod, resultado);

        // CONSULTAMOS LAS AUTORIZACIONES DE LA AGENCIA COLOCACION
        consulta.consultaAutoAgenciaColocacio(con, ema_cod, resultado);
        // Must run after all the queries, since it reads keys that each of them adds to the map.
        rellenaEJB(resultado);
    }

    // /////////////////////////////////
    // CREATE
    // /////////////////////////////////
    public void create(InterfaceSesionUsuario isu, InfoEpr datos) throws CreateException {

        // Wraps the create on a new connection. A DatosException becomes a CreateException with
        // the same message, and a close failure becomes SQL_EXCEPTION.
        Connection con = null;
        boolean correcto = true;
        try {
            con = getConnectionTX();
            create(isu, con, datos);

        } catch (DatosException de) {
            logger.warn("create(InterfaceSesionUsuario isu, InfoEpr datos)", de);
            throw new CreateException(de.getMensaje());
        } finally {
            try {
                if (con != null)
                    con.close();

            } catch (Exception e) {
                logger.fatal("create(InterfaceSesionUsuario isu, InfoEpr datos)", e);
                correcto = false;
            }
        }
        if (!correcto)
            throw new CreateException("SQL_EXCEPTION");

    }

    /**
     * The employer row is inserted first because its generated ema_cod is the key that every later
     * insert and the history entry need.
     */
    public void create(InterfaceSesionUsuario isu, Connection con, InfoEpr datos)
            throws CreateException {

        try {
            // PARTE ASOCIADA AL USUARIO QUE SE DA DE ALTA EL EMPRESARIO
            EmpresarioAltas alta = new EmpresarioAltas(isu);
            Fecha fecha = new Fecha();
            EmpresarioModificaciones modifica = new EmpresarioModificaciones(isu, fecha);
            EmpresarioBorrados borra = new EmpresarioBorrados(isu, fecha);

            // ALTA DE EMPRESARIO
            ema_cod = alta.altaEmpresario(con, datos);

            // From here on ema_cod is the newly generated key, not a value taken from datos.
            if (logger.isDebugEnabled())
                logger.debug("LA CLAVE EMA_COD OBTENIDA ES = " + ema_cod);

            // ALTA DE CONTRATOS DE CESION
            if (datos.getAutorizacionesContratosCesion() != null
                    && !datos.getAutorizacionesContratosCesion().isEmpty()) {

                // Contracts are inserted only when the list is present and non-empty. An empty
                // list inserts nothing.
                String result = alta.altaContratosEmpresario(con, (ArrayList) datos
                        .getAutorizacionesContratosCesion(), ema_cod);

                if (logger.isDebugEnabled()) {
                    logger.debug("EL VALOR DE INSERCION DE LA TABLA SECUNDARIA = " + result);
                }

            }

            // ALTA EN TABLA HISTORICO DE ACCIONES DE USUARIO
            alta.altaHistorialTipoAcciones(con, ema_cod, "01");

            // SE COMPRUEBA SI EL NUEVO EMPRESARIO TIENE AGENCIA DE COLOCACION
            if (datos.get("CAM_AGN_CHK_CON") != null
                    && ((String) datos.get("CAM_AGN_CHK_CON")).equals("S")) {
                // The agency, its work centres and its authorization are inserted only when
                // CAM_AGN_CHK_CON is exactly "S". Any other value, including "s" or null, skips
                // all three.
                alta.altaAgenciaColocacio(con, datos, ema_cod);

                // ALTA DE TABLAS HIJAS DE LA AGENCIA DE COLOCACIO
                TablaHijaEPR tablasHijas = new TablaHijaEPR(modifica, borra, alta, ema_cod);
                tablasHijas.tratarCentresTreball(con, (ArrayList) datos.get("AGR_AGN_CEN_TRE"));

                alta.altaAutoritzacioAgenciaColocacio(con, datos, ema_cod);

            }

            EmpresarioPK key = new EmpresarioPK(ema_cod);

            // Reloads on the same connection so the fields reflect what was just inserted,
            // generated values included.
            readData(con, key);
        } catch (DatosException de) {
            logger.warn("create(InterfaceSesionUsuario isu, Connection con, InfoEpr datos)", de);
            throw new CreateException(de.getMessage());
        }
    }

    /**
     * Copies the query map into the fields. Values are cast directly, so a key holding the wrong
     * type throws ClassCastException.
     */
    private void rellenaEJB(HashMap empr) {

        if (logger.isDebugEnabled()) {
            logger.debug("------Realizando el Set de empresario");
        }

        if (logger.isDebugEnabled()) {
            logger.debug("------Empresario" + empr);
        }

        this.ema_nif = (String) empr.get("CAM_EPR_IDE");
        this.ema_cod = (String) empr.get("CAM_EPR_COD");
        this.ema_raz_soc = (String) empr.get("CAM_EPR_RAZ_SOC");

        this.ind_niv_01 = (String) empr.get("IND_NIV_01");

        if (logger.isDebugEnabled()) {
            logger.debug("ID NIVEL ASOCIADO A EMA_COD = " + this.ema_cod);
            logger.debug("--> ID NIVEL = " + this.ind_niv_01);
        }

        this.via_cod = (String) empr.get("CAM_EPR_TIP_VIA");

        this.ema_nom_via = (String) empr.get("CAM_EPR_NOM_VIA");

        this.ema_num_via = (String) empr.get("CAM_EPR_NUM_VIA");

        this.mun_cod = (String) empr.get("CAM_EPR_MUN");

        this.cps_cod = (String) empr.get("CAM_EPR_COD_POS");

        this.ett_cod = (String) empr.get("CAM_EPR_ETT");

        this.bis_dup_cod = (String) empr.get("CAM_EPR_BIS_DUP");

        this.ema_esc = (String) empr.get("CAM_EPR_ESC");

        this.ema_pis = (String) empr.get("CAM_EPR_PIS");

        this.ema_let_num_pue = (String) empr.get("CAM_EPR_LET_NUM_PUE");

        this.ema_tlf_con = (String) empr.get("CAM_EPR_TEL");

        this.ema_cor_ele = (String) empr.get("CAM_EPR_COR_ELE");

        this.ema_fax = (String) empr.get("CAM_EPR_FAX");

        this.ema_con_hac = (String) empr.get("CAM_EPR_IND_CON_HAC");

        this.ema_fec_cal = (Fecha) empr.get("CAM_EPR_FEC_CAL_IME");

        this.ema_fec_des = (Fecha) empr.get("CAM_EPR_FEC_DES");

        // Derived from the NIF through UtilesInfo.calculaFormaJuridica instead of being read from
        // the map.
        this.ccaa_ema_juri_form = UtilesInfo.calculaFormaJuridica((String) empr.get("CAM_EPR_IDE"));

        this.ccaa_loc_cod = (String) empr.get("CAM_EPR_LOC");

        this.ccaa_ent_cod = (String) empr.get("CAM_EPR_ENT_SIN");

        this.ccaa_ema_url = (String) empr.get("CAM_EPR_URL");

        this.ccaa_ema_pais = (String) empr.get("CAM_EPR_PAI");

        this.ccaa_ema_dat = (String) empr.get("CAM_EPR_DAT_CON_HAC");

        this.ccaa_idi_com = (String) empr.get("CAM_EPR_IDI_COM");

        this.ccaa_ema_caf = (String) empr.get("CAM_EPR_CAF");

        this.aud_fec = (Fecha) empr.get("AUD_FEC");

        this.ccaa_ema_eur = (String) empr.get("CAM_EPR_EUR");

        this.ccaa_ema_eur_gen = (String) empr.get("CAM_EPR_EUR_GEN");

        this.ccaa_ema_eur_pai_ori = (String) empr.get("CAM_EPR_EUR_PAI_ORI");

        this.hist_ema_nif = (String) empr.get("CAM_EPR_IDE_EPR_SEC");

        this.hist_ema_juri_form = (String) empr.get("CAM_EPR_FOR_JUR_SEC");

        if (empr.get("CAM_EPR_FEC_CAM_IDE") != null)
            this.hist_aud_fec = (Fecha) empr.get("CAM_EPR_FEC_CAM_IDE");
        else
            this.hist_aud_fec = null;

        if (logger.isDebugEnabled())
            logger.debug("RELLENANDO TODOS VALORES, A POR TABLA HIJA");

        // TABLA SECUNDARIA QUE CONTENDRA LOS CONTRATOS DE CESION
        if (empr.get("AGR_EPR_AUT_REA_CON_CES") != null) {
            if (logger.isDebugEnabled())
                logger.debug("TABLA HIJA RELLENADA");

            this.contratosEmpresario = (ArrayList) empr.get("AGR_EPR_AUT_REA_CON_CES");

        } else {
            if (logger.isDebugEnabled())
                logger.debug("TABLA HIJA NO NO NO RELLENADA");

            this.contratosEmpresario = new ArrayList();

        }

        // numero_empleadores_tesoreria
        if (logger.isDebugEnabled())
            logger.debug("\n\n\n*** NUMERO_EMPLEADORES " + empr.get(CtesEmpresario.NUMERO_EMPLEADORES));

        // NUM_EPL arrives as a String. When absent it counts as 0, and a non-numeric value throws
        // NumberFormatException out of readData.
        if (empr.get(CtesEmpresario.NUMERO_EMPLEADORES) != null)
            this.numero_empleadores_tesoreria = Integer.parseInt((String) empr.get(CtesEmpresario.NUMERO_EMPLEADORES));
        else
            this.numero_empleadores_tesoreria = 0;

        if (logger.isDebugEnabled()) {
            logger.debug("------Realizado el Set de Empresario");
        }

        if (logger.isDebugEnabled()) {
            logger.debug("------Empreario2" + this.ema_nif);
        }

        // AGENCIA COLOCACIO
        this.age_chk_con = (String) empr.get("CAM_AGN_CHK_CON");
        this.age_num = (String) empr.get("CAM_AGN_COD");
        this.age_nom = (String) empr.get("CAM_AGN_NOM");
        this.age_tip = (String) empr.get("CAM_AGN_TIP");
        this.age_mun_cod = (String) empr.get("CAM_AGN_MUN");
        // The province is the first two characters of the municipality code, so "28079" gives
        // "28". A code shorter than two characters throws.
        if (this.age_mun_cod != null)
            this.age_pro_cod = this.age_mun_cod.substring(0, 2);
        else
            this.age_pro_cod = null;

        this.age_cps_cod = (String) empr.get("CAM_AGN_COD_POS");
        this.age_via_cod = (String) empr.get("CAM_AGN_TIP_VIA");
        this.age_nom_via = (String) empr.get("CAM_AGN_NOM_VIA");
        this.age_num_via = (String) empr.get("CAM_AGN_NUM_VIA");
        this.age_bis_dup_cod = (String) empr.get("CAM_AGN_BIS_DUP");
        this.age_esc = (String) empr.get("CAM_AGN_ESC");
        this.age_pis = (String) empr.get("CAM_AGN_PIS");
        this.age_let_num_pue = (String) empr.get("CAM_AGN_LET_NUM_PUE");
        this.age_tlf_con = (String) empr.get("CAM_AGN_TEL");
        this.age_cor_ele = (String) empr.get("CAM_AGN_MAIL");
        this.age_fax = (String) empr.get("CAM_AGN_FAX");
        this.age_per_con = (String) empr.get("CAM_AGN_PER_CON");
        this.age_aut_num = (String) empr.get("CAM_AGN_NUM_AUT");
        this.age_aut_fec = (String) empr.get("CAM_AGN_FEC_INI_AUT");
        this.age_aut_fec_fin = (String) empr.get("CAM_AGN_FEC_FIN_AUT");
        this.age_aut_mot_bai = (String) empr.get("CAM_AGN_MOT_BAI");
        // A missing list is replaced with an empty one, so after a read these child lists are
        // never null.
        if (empr.get("AGR_AGN_AUT_NO_VIG") != null)
            this.autorizacionsAgnCol = (ArrayList) empr.get("AGR_AGN_AUT_NO_VIG");
        else
            this.autorizacionsAgnCol = new ArrayList();

        if (empr.get("AGR_AGN_CEN_TRE") != null)
            this.centresTreball = (ArrayList) empr.get("AGR_AGN_CEN_TRE");
        else
            this.centresTreball = new ArrayList();

    }

    /**
     * Metodo que devuelve los datos que no son de CCAA, sino comunes a todos sus entornos
     * propietarios
     */
    public InfoEpr getDatosComunes(InterfaceSesionUsuario isu) throws DatosException {
        // Builds the fields shared by every owning environment. The contracts list is put in as
        // the same object this instance holds.
        if (logger.isDebugEnabled())
            logger.debug("RELLENANDO DATOS COMUNES");

        InfoEpr empr = new InfoEpr();
        empr.setInterfaceTV(isu);

        try {
            empr.put("PROCEDENCIA", this.procedencia);

            empr.put("CAM_EPR_COD", this.ema_cod);

            empr.put("IND_NIV_01", this.ind_niv_01);

            empr.put("CAM_EPR_IDE", this.ema_nif);

            empr.put("CAM_EPR_RAZ_SOC", this.ema_raz_soc);

            empr.put("CAM_EPR_TIP_VIA", this.via_cod);

            empr.put("CAM_EPR_NOM_VIA", this.ema_nom_via);

            empr.put("CAM_EPR_NUM_VIA", this.ema_num_via);

            empr.put("CAM_EPR_MUN", this.mun_cod);

            empr.put("CAM_EPR_COD_POS", this.cps_cod);

            empr.put("CAM_EPR_ETT", this.ett_cod);

            empr.put("CAM_EPR_TEL", this.ema_tlf_con);

            empr.put("CAM_EPR_BIS_DUP", this.bis_dup_cod);

            empr.put("CAM_EPR_ESC", this.ema_esc);

            empr.put("CAM_EPR_PIS", this.ema_pis);

            empr.put("CAM_EPR_LET_NUM_PUE", this.ema_let_num_pue);

            empr.put("CAM_EPR_COR_ELE", this.ema_cor_ele);

            empr.put("CAM_EPR_FAX", this.ema_fax);

            empr.put("CAM_EPR_IND_CON_HAC", this.ema_con_hac);

            // Neither date is checked for null here. A null date makes the call throw, and the
            // catch reports it as ERROR GENERAL DATOS. getDatosPropios, by contrast, accepts a
            // null deactivation date.
            empr.put("CAM_EPR_FEC_CAL_IME", this.ema_fec_cal.fechaAString());
            empr.put("CAM_EPR_FEC_DES", this.ema_fec_des.fechaAString());
            empr.put("AGR_EPR_AUT_REA_CON_CES", this.contratosEmpresario);

            if (logger.isDebugEnabled())
                logger.debug("RELLENADO DATOS COMUNES");

        } catch (Exception fe) {
            logger.warn("getDatosComunes()", fe);
            throw new DatosException("ERROR GENERAL DATOS");
        }

        if (logger.isDebugEnabled())
            logger.debug("Empresario3" + empr.get("CAM_EPR_IDE"));

        return empr;
    }

    /**
     * Metodo que devuelve los datos propios de la CCAA
     */
    public InfoEpr getDatosPropios(InterfaceSesionUsuario isu) throws DatosException {

        // Builds the region-specific fields. A null deactivation date is sent as a null value, not
        // as an empty string.
        InfoEpr empr = new InfoEpr();
        empr.setInterfaceTV(isu);
        try {
            empr.put("PROCEDENCIA", this.procedencia);
            empr.put("CAM_EPR_COD", this.ema_cod);

            empr.put("CAM_EPR_IDE", this.ema_nif);

            empr.put("IND_NIV_01", this.ind_niv_01);

            empr.put("CAM_EPR_FOR_JUR", this.ccaa_ema_juri_form);

            empr.put("CAM_EPR_LOC", this.ccaa_loc_cod);

            empr.put("CAM_EPR_ENT_SIN", this.ccaa_ent_cod);

            empr.put("CAM_EPR_URL", this.ccaa_ema_url);

            empr.put("CAM_EPR_PAI", this.ccaa_ema_pais);

            empr.put("CAM_EPR_DAT_CON_HAC", this.ccaa_ema_dat);

            empr.put("CAM_EPR_IDI_COM", this.ccaa_idi_com);

            empr.put("CAM_EPR_CAF", this.ccaa_ema_caf);

            if (this.ema_fec_des != null)
                empr.put("CAM_EPR_FEC_DES", this.ema_fec_des.fechaAString());
            else
                empr.put("CAM_EPR_FEC_DES", null);

            empr.put("CAM_EPR_EUR", this.ccaa_ema_eur);
            empr.put("CAM_EPR_EUR_GEN", this.ccaa_ema_eur_gen);
            empr.put("CAM_EPR_EUR_PAI_ORI", this.ccaa_ema_eur_pai_ori);

        } catch (Exception fe) {
            logger.error("getDatosPropios()", fe);
            throw new DatosException("ERROR GENERAL DATOS");
        }

        if (logger.isDebugEnabled())
            logger.debug("Empresario4" + empr.get("CAM_EPR_IDE"));

        return empr;
    }

    /**
     * Metodo que devuelve los datos del domicilio del empresario
     */
    public InfoEpr getDomicilioEmpresario(InterfaceSesionUsuario isu) throws RemoteException,
            DatosException {
        // Address fields only, with no null checks, so absent values are put in as null.
        InfoEpr empr = new InfoEpr();
        empr.setInterfaceTV(isu);
        empr.put("CAM_EPR_COD", this.ema_cod);
        empr.put("CAM_EPR_IDE", this.ema_nif);
        empr.put("CAM_EPR_ESC", this.ema_esc);
        empr.put("CAM_EPR_PIS", this.ema_pis);
        empr.put("CAM_EPR_LET_NUM_PUE", this.ema_let_num_pue);
        empr.put("CAM_EPR_MUN", this.mun_cod);
        empr.put("CAM_EPR_BIS_DUP", this.bis_dup_cod);
        empr.put("CAM_EPR_LOC", this.ccaa_loc_cod);
        empr.put("CAM_EPR_ENT_SIN", this.ccaa_ent_cod);
        empr.put("CAM_EPR_COD_POS", this.cps_cod);
        empr.put("CAM_EPR_NOM_VIA", this.ema_nom_via);
        empr.put("CAM_EPR_NUM_VIA", this.ema_num_via);
        empr.put("CAM_EPR_TIP_VIA", this.via_cod);

        return empr;
    }

    /**
     * Metodo que devuelve los datos de la agencia de colocacion del empresario
     */
    public InfoEpr getAgenciaColocacion(InterfaceSesionUsuario isu) throws RemoteException,
            DatosException {
        // Agency fields plus the two child lists. The lists are the same objects this instance
        // holds.
        InfoEpr empr = new InfoEpr();
        empr.setInterfaceTV(isu);
        empr.put("CAM_AGN_CHK_CON", age_chk_con);
        empr.put("CAM_AGN_COD", this.age_num);
        empr.put("CAM_AGN_NOM", this.age_nom);
        empr.put("CAM_AGN_TIP", this.age_tip);
        empr.put("CAM_AGN_MUN", this.age_mun_cod);
        empr.put("CAM_AGN_PRO", this.age_pro_cod);
        empr.put("CAM_AGN_COD_POS", this.age_cps_cod);
        empr.put("CAM_AGN_TIP_VIA", this.age_via_cod);
        empr.put("CAM_AGN_NOM_VIA", this.age_nom_via);
        empr.put("CAM_AGN_NUM_VIA", this.age_num_via);
        empr.put("CAM_AGN_BIS_DUP", this.age_bis_dup_cod);
        empr.put("CAM_AGN_ESC", this.age_esc);
        empr.put("CAM_AGN_PIS", this.age_pis);
        empr.put("CAM_AGN_LET_NUM_PUE", this.age_let_num_pue);
        empr.put("CAM_AGN_TEL", this.age_tlf_con);
        empr.put("CAM_AGN_MAIL", this.age_cor_ele);
        empr.put("CAM_AGN_FAX", this.age_fax);
        empr.put("CAM_AGN_PER_CON", this.age_per_con);
        empr.put("CAM_AGN_NUM_AUT", this.age_aut_num);
        empr.put("CAM_AGN_FEC_INI_AUT", this.age_aut_fec);
        empr.put("CAM_AGN_FEC_FIN_AUT", this.age_aut_fec_fin);
        empr.put("CAM_AGN_MOT_BAI", this.age_aut_mot_bai);
        empr.put("AGR_AGN_AUT_NO_VIG", this.autorizacionsAgnCol);
        empr.put("AGR_AGN_CEN_TRE", this.centresTreball);

        return empr;
    }

    /**
     * Metodo que devuelve todos los contratos de cesion de la empresario
     */
    public ArrayList getContratosEmpresario(InterfaceSesionUsuario isu) throws DatosException {
        // Returns the internal list itself, so changes made by the caller change this object.
        return this.contratosEmpresario;
    }

    /**
     * Método que devuelve un HashMap con todos los datos del empresario, agrupando los resultados de
     * getDatosComunes(), getDatosPropios() y getAgenciaColocacion() Según los datos obtenidos al
     * comparar con el de la tabla de historicos, se recupera el identificador anterior y el código
     * de identificador anterior
     */
    public InfoEpr getEmpresarioCompleto(InterfaceSesionUsuario isu) throws DatosException {
        // Combines common, own and agency data, adds the identifier-change fields when a history
        // date exists, and flags linked Treasury employers as an error.
        if (logger.isDebugEnabled())
            logger.debug("ESTAMOS RECOGIENDO TODOS LOS DATOS DE EMPRESARIO");

        InfoEpr resultado = new InfoEpr();
        resultado.setInterfaceTV(isu);
        try {
            InfoEpr comunes = getDatosComunes(isu);
            InfoEpr propios = getDatosPropios(isu);
            InfoEpr agencia = getAgenciaColocacion(isu);

            if (logger.isDebugEnabled()) {
                logger.debug("-----------------Antes de los putAlls " + propios);
            }

            // Key order matters here. CAM_EPR_FEC_ULT_MOD goes in first and no later map carries
            // it. Then propios is copied over comunes, so for the keys both maps share
            // (PROCEDENCIA, CAM_EPR_COD, CAM_EPR_IDE, IND_NIV_01, CAM_EPR_FEC_DES) the propios
            // value is the one kept, and agencia goes last. aud_fec must be non-null, or the catch
            // turns the failure into ERROR GENERAL DATOS.
            resultado.put("CAM_EPR_FEC_ULT_MOD", this.aud_fec.fechaAString());
            resultado.putAll(comunes);
            resultado.putAll(propios);
            resultado.putAll(agencia);

            if (logger.isDebugEnabled()) {
                logger.debug("-----------------Despues de los putAlls " + resultado);
            }

            // cargamos los identificadores primario y secundario
            // solo si no ha finalizado el plazo desde la fecha del ultimo
            // cambio de identificador
            if (this.hist_aud_fec != null) {

                Fecha fechaSistema = new Fecha();
                Fecha fechaAuditoria = this.hist_aud_fec;

                if (logger.isDebugEnabled()) {
                    logger.debug("La fecha del ultimo cambio de identificador es: "
                            + fechaAuditoria.fechaAString());
                }

                // obtenemos el numero de dias maximo desde la
                // auditoria,
                // para poder enviar dicho identificador secundario
                String numDiasMaximo = (String) isu
                        .getDatosParametro("PER_TMP_CAM_IDE").get("VALOR");

                // The secondary and primary identifiers are sent only inside the window given by
                // the PER_TMP_CAM_IDE parameter, in days. With the parameter at "30", a day
                // difference of 29 includes them and 30 does not. A missing parameter, or one that
                // is not numeric, makes the whole method fail through the catch.
                if (fechaSistema.diferenciaDias(fechaAuditoria) < Integer.parseInt(numDiasMaximo)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("se incluye ident. secundario: " + this.hist_ema_nif);
                        logger.debug("y primario: " + this.ema_nif);

                    }
                    resultado.put("CAM_EPR_IDE_EPR_SEC", this.hist_ema_nif);
                    resultado.put("CAM_EPR_IDE_EPR_PRI", this.ema_nif);
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("no se incluye ident. secundario ni primario.");
                        logger.debug("fecha sistema: " + fechaSistema);
                        logger.debug("fechaAuditoria: " + fechaAuditoria);
                    }
                }
                // The date of the identifier change is sent whenever a history date exists, even
                // when the window has closed and the identifiers are left out.
                resultado.put("CAM_EPR_FEC_CAM_IDE", this.hist_aud_fec.fechaAString());

            }

            // comprobacion de la validez de los C.C. en la TGSS

            if (logger.isDebugEnabled()) {
                logger.debug("\n\n\nnumero_empleadores_tesoreria "
                        + String.valueOf(numero_empleadores_tesoreria));
            }

            // Any Treasury employer linked to this record adds the EPR_CC_TGSS error, but the data
            // is still returned. Callers have to inspect the errors of the result, because nothing
            // is thrown.
            if (this.numero_empleadores_tesoreria > 0) {
                resultado.addError("EPR_CC_TGSS");
            }

            return resultado;

        } catch (Exception fe) {
            logger.error("getEmpresarioCompleto()", fe);
            throw new DatosException("ERROR GENERAL DATOS");
        }

    }

    /**
     * Same identifier-window rule as getEmpresarioCompleto, but only the modification date and the
     * identifier fields are returned.
     */
    public InfoEpr getEmpresarioHistorico(InterfaceSesionUsuario isu) throws DatosException {
        if (logger.isDebugEnabled())
            logger.debug("ESTAMOS RECOGIENDO TODOS LOS DATOS DE HISTORICO");

        InfoEpr resultado = new InfoEpr();
        resultado.setInterfaceTV(isu);
        try {
            resultado.put("CAM_EPR_FEC_ULT_MOD", this.aud_fec.fechaAString());

            // cargamos los identificadores primario y secundario
            // solo si no ha finalizado el plazo desde la fecha del ultimo
            // cambio de identificador
            if (this.hist_aud_fec != null) {

                Fecha fechaSistema = new Fecha();
                Fecha fechaAuditoria = this.hist_aud_fec;

                if (logger.isDebugEnabled())
                    logger.debug("La fecha del ultimo cambio de identificador es: "
                            + fechaAuditoria.fechaAString());

                // obtenemos el numero de dias maximo desde la
                // auditoria,
                // para poder enviar dicho identificador secundario
                String numDiasMaximo = (String) isu
                        .getDatosParametro("PER_TMP_CAM_IDE").get("VALOR");

                if (fechaSistema.diferenciaDias(fechaAuditoria) < Integer.parseInt(numDiasMaximo)) {
                    resultado.put("CAM_EPR_IDE_EPR_SEC", this.hist_ema_nif);
                    resultado.put("CAM_EPR_IDE_EPR_PRI", this.ema_nif);
                }
                resultado.put("CAM_EPR_FEC_CAM_IDE", this.hist_aud_fec.fechaAString());

            }

            return resultado;

        } catch (Exception fe) {
            logger.error("getEmpresarioHistorico()");
            throw new DatosException("ERROR GENERAL DATOS");
        }

    }

    public InfoEpr getDatosPrincipales(InterfaceSesionUsuario isu) throws DatosException {
        return getEmpresarioCompleto(isu);
    }

    public boolean getExiste() {

        // An object built with the empty constructor, or whose lookup gave "-1", does not exist.
        if (this.ema_cod == null || this.ema_cod.equals("-1") || this.ema_nif == null) {
            return false;
        }
        return true;

    }

    public boolean getActiva() {

        if (logger.isDebugEnabled()) {
            logger.debug("EMA_COD = " + this.ema_cod);
            logger.debug("FEC_DES = " + this.ema_fec_des);
        }

        // The deactivation date is expected as a Fecha object that may hold an empty date, never
        // as null. The employer is active only when that date is empty.
        if (this.ema_cod == null || !this.ema_fec_des.esNulo()) {
            return false;
        }
        return true;

    }

    public String getCodigoInterno() {

        if (logger.isDebugEnabled()) {
            logger.debug("NIF: " + this.ema_nif);
            logger.debug("EMA_COD ASOCIADO: " + this.ema_cod);
        }
        return this.ema_cod;

    }

    public String getNifEmpresario() {

        if (logger.isDebugEnabled()) {
            logger.debug("EMA_COD: " + this.ema_cod);
            logger.debug("NIF ASOCIADO: " + this.ema_nif);
        }

        return this.ema_nif;
    }

    /**
     * Método que permite modificar los datos de un empresario. El Hashmap de entrada debera
     * contener solo aquellos datos del empresario que han cambiado.
     * 
     * @param datos
     *            Conjunto de datos a modificar
     */
    public void modificaEmpresario(InterfaceSesionUsuario isu, InfoEpr datos)
            throws DatosException {
        // No catch here. The connection is released in every case, and any DatosException reaches
        // the caller as thrown.
        if (logger.isDebugEnabled())
            logger.debug("DATOS A MODIFICAR " + datos);

        Connection con = null;

        try {
            con = getConnectionTX();
            modificaEmpresario(isu, con, datos);
        } finally {
            closeConnection(con);
        }

    }

    /**
     * Método que permite modificar los datos de un empresario. El Hashmap de entrada debera
     * contener solo aquellos datos del empresario que han cambiado.
     * 
     * @param datos
     *            Conjunto de datos a modificar
     */
    public void modificaEmpresario(InterfaceSesionUsuario isu, Connection con, InfoEpr datos)
            throws DatosException {
        if (logger.isDebugEnabled())
            logger.debug("DATOS A MODIFICAR " + datos);

        String indNuevo = "";// variable para comprobar el indicador de
                                // nivel

        try {
            // PARTE ASOCIADA AL USUARIO QUE MODIFICA EL EMPRESARIO
            Fecha fecha = new Fecha();
            // The three helpers share one Fecha instance, so every step of this change works with
            // the same date.
            EmpresarioModificaciones modifica = new EmpresarioModificaciones(isu, fecha);
            EmpresarioBorrados borra = new EmpresarioBorrados(isu, fecha);
            EmpresarioAltas alta = new EmpresarioAltas(isu, fecha);

            // se obtiene el indicador de nivel actual
            indNuevo = (String) datos.get("IND_NIV_01");

            // ema_cod comes from this object, not from datos, so the record changed is always the
            // one loaded here.
            modifica.modificaEmpresario(con, datos, indNuevo);

            // TRATAMIENTO DE LAS TABLA SECUNDARIAS DEL EMPRESARIO

            // TRATAMIENTO DE LOS CONTRATOS DE CESION DEL EMPRESARIO
            TablaHijaEPR tablasHijas = new TablaHijaEPR(modifica, borra, alta, ema_cod);
            // Contracts are passed to tratarContratos on every modification, whatever the agency
            // flag.
            tablasHijas.tratarContratos(con, (ArrayList) datos.get("AGR_EPR_AUT_REA_CON_CES"));

            // SE COMPRUEBA SI TIENE AGENCIA DE COLOCACION
            if (datos.get("CAM_AGN_CHK_CON") != null
                    && ((String) datos.get("CAM_AGN_CHK_CON")).equals("S")) {
                // Inside this block the authorization is updated only when the stored agency flag
                // is non-empty, the stored authorization number equals CAM_AGN_NUM_AUT from datos,
                // and a start date is stored. In every other case a new authorization is inserted.
                modifica.modificaAgenciaColocacio(con, datos, indNuevo, ema_cod);

                // TRATAMIENTO DE LA TABLA SECUNDARIA DE CENTROS DE TRABAJO DE
                // LA
                // AGENCIA DE COLOCACION DEL EMPRESARIO
                tablasHijas.tratarCentresTreball(con, (ArrayList) datos.get("AGR_AGN_CEN_TRE"));

                // SI YA EXISTE LA AUTORIZACION CON EL MISMO NUMERO SE MODIFICA,
                // SI NO SE DA DE ALTA
                if (age_chk_con != null && !"".equals(age_chk_con) && age_aut_num != null
                        && age_aut_num.equals(datos.get("CAM_AGN_NUM_AUT")) && age_aut_fec != null)
                    modifica.modificaAutoAgenciaColocacio(con, datos, ema_cod);
                else
                    alta.altaAutoritzacioAgenciaColocacio(con, datos, ema_cod);

            }

            // Action codes written in this class: "01" create, "03" modify, "04" activate, "06"
            // deactivate, "07" identifier change, "08" delete.
            alta.altaHistorialTipoAcciones(con, ema_cod, "03");

            EmpresarioPK key = new EmpresarioPK(ema_cod);

            readData(con, key);

        } catch (Exception e) {
            logger.error("modificaEmpresario()", e);
            // Only the EREPR0044 message reaches the caller unchanged. Every other failure becomes
            // ERROR GENERAL DATOS.
            if ("EREPR0044".equals(e.getMessage()))
                throw (DatosException) e;
            throw new DatosException("ERROR GENERAL DATOS");
        }

    }

    /**
     * Método que nos permite hacer un cambio de identificador pero en local, es decir,
     * sustituyendo únicamente el campo cam_epr_ide de la tabla empleador de Tesoreria.
     * 
     * @param datos
     *            Conjunto de datos a modificar
     */
    public void cambioIdentificadorLocal(InterfaceSesionUsuario isu, Map datos)
            throws DatosException {
        Connection con = null;
        try {
            con = getConnectionTX();
            cambioIdentificadorLocal(isu, con, datos);
        } finally {
            closeConnection(con);
        }

    }

    /**
     * Método que nos permite hacer un cambio de identificador pero en local, es decir,
     * sustituyendo únicamente el campo cam_epr_ide de la tabla empleador de Tesoreria.
     * 
     * @param datos
     *            Conjunto de datos a modificar
     */
    public void cambioIdentificadorLocal(InterfaceSesionUsuario isu, Connection con, Map datos)
            throws DatosException {
        // No catch here, so a DatosException from any step reaches the caller unchanged.
        if (logger.isDebugEnabled())
            logger.debug("DATOS A MODIFICAR CAMBIO_IDENTIFICADOR LOCAL");

        // PARTE ASOCIADA AL USUARIO QUE MODIFICA EL EMPRESARIO
        EmpresarioModificaciones modifica = new EmpresarioModificaciones(isu);
        EmpresarioAltas alta = new EmpresarioAltas(isu);

        // Writes into the caller's map, so the caller sees CAM_EPR_COD set after the call.
        datos.put("CAM_EPR_COD", ema_cod);

        modifica.modificaIdentificadorEmpresario(con, datos);

        // NO SE HACE TRATAMIENTO DE LAS TABLAS PRIMARIAS

        // ALTA EN TABLA HISTORICO DE ACCIONES DE USUARIO

        alta.altaHistorialTipoAcciones(con, ema_cod, "07");

        EmpresarioPK key = new EmpresarioPK(ema_cod);

        readData(con, key);

    }

    /**
     * Método que nos permite hacer un cambio de identificador. Propaga la excepción
     * RemoteException.
     * 
     * @param datos
     *            Conjunto de datos a modificar
     */
    public void cambioIdentificadorEmpresario(InterfaceSesionUsuario isu, InfoEpr datos)
            throws RemoteException, DatosException {
        // A RemoteException is passed on unchanged, and any other failure is wrapped with its
        // message.
        Connection con = null;
        try {
            con = getConnectionTX();
            cambioIdentificadorEmpresario(isu, con, datos);
        } catch (RemoteException re) {
            logger.error("cambioIdentificadorEmpresario()", re);
            throw re;
        } catch (Exception e) {
            logger.error("cambioIdentificadorEmpresario()", e);
            throw new DatosException(e.getMessage());
        } finally {
            closeConnection(con);
        }

    }

    /**
     * Método que nos permite hacer un cambio de identificador.
     * 
     * @param datos
     *            Conjunto de datos a modificar
     */
    public void cambioIdentificadorEmpresario(InterfaceSesionUsuario isu, Connection con,
            InfoEpr datos) throws RemoteException, DatosException {

        // Same steps as modificaEmpresario without the agency part. Any failure becomes a
        // DatosException that carries the original message.
        try {
            Fecha fecha = new Fecha();
            datos.put("CAM_EPR_COD", ema_cod);

            if (logger.isDebugEnabled())
                logger.debug("DATOS A MODIFICAR " + datos);

            UtilesInfo.mostrar(datos);

            // PARTE ASOCIADA AL USUARIO QUE MODIFICA EL EMPRESARIO
            EmpresarioModificaciones modifica = new EmpresarioModificaciones(isu, fecha);
            EmpresarioBorrados borra = new EmpresarioBorrados(isu, fecha);
            EmpresarioAltas alta = new EmpresarioAltas(isu, fecha);

            String indNuevo = (String) datos.get("IND_NIV_01");

            modifica.modificaEmpresario(con, datos, indNuevo);

            // NO SE HACE TRATAMIENTO DE LAS TABLAS PRIMARIAS

            // TRATAMIENTO DE LOS CONTRATOS DE CESION DEL EMPRESARIO
            TablaHijaEPR tablasHijas = new TablaHijaEPR(modifica, borra, alta, ema_cod);
            tablasHijas.tratarContratos(con, (ArrayList) datos.get("AGR_EPR_AUT_REA_CON_CES"));

            // ALTA EN TABLA HISTORICO DE ACCIONES DE USUARIO

            alta.altaHistorialTipoAcciones(con, ema_cod, "07");

            EmpresarioPK key = new EmpresarioPK(ema_cod);

            readData(con, key);

        } catch (Exception e) {
            logger.error("cambioIdentificadorEmpresario()", e);
            if (logger.isDebugEnabled())
                logger.debug("ERROR EN CAMBIO DE Id DE EMPRESARIO");
            throw new DatosException(e.getMessage());

        }

    }

    /**
     * Deletes by the emaCod argument and does not reload the fields afterwards, so this object
     * keeps the values it held before the delete.
     */
    public void borraEmpresario(InterfaceSesionUsuario isu, String emaCod) throws DatosException {
        Connection con = null;
        try {
            if (logger.isDebugEnabled())
                logger.debug("PROCEDEMOS A BORRAR EL EPR CON CODIGO " + emaCod);
            EmpresarioBorrados borrado = new EmpresarioBorrados(isu);
            EmpresarioAltas alta = new EmpresarioAltas(isu);
            con = getConnectionTX();
            borrado.borraEmpresario(con, emaCod);

            alta.altaHistorialTipoAcciones(con, emaCod, "08");
        } catch (Exception e) {
            logger.error("borraEmpresario()", e);
            throw new DatosException(e.getMessage());
        } finally {
            closeConnection(con);
        }

    }

    /**
     * Sin implementacion: devuelve siempre null.
     */
    public HashMap getIdentificadorAntiguo(String nif) {
        return null;
    }

    /**
     * Método para comprobar que el indicador de nivel antiguo es igual al actual, de forma que sea
     * posible la modificación del empleador.
     * 
     * @param antiguo
     *            Indicador de nivel antiguo
     * @param actual
     *            Indicador de nivel actual
     */
    private boolean comprobacionNiveles(String antiguo, String actual) {
        // Both values are parsed as integers, so "01" and "1" are equal. A null or non-numeric
        // value throws NumberFormatException.
        if (logger.isDebugEnabled()) {
            logger.debug("COMPROBACION NIVELES: IND. NIV. ANTIGUO = " + antiguo);
            logger.debug("COMPROBACION NIVELES: IND. NIV. NUEVO   = " + actual);
        }

        Integer valorAntiguo = new Integer(antiguo);
        Integer valorActual = new Integer(actual);

        if (valorAntiguo.equals(valorActual))
            return true;
        else
            return false;

    }

    /**
     * Reactivates the employer with the level from datos. The data update and the contract
     * replacement run only when datos carries no errors, while the history entry is written in
     * every case.
     */
    public void activaEmpresario(InterfaceSesionUsuario isu, InfoEpr datos) throws DatosException {
        if (logger.isDebugEnabled())
            logger.debug("DATOS A INSERTAR " + datos);

        Connection con = null;

        try {

            EmpresarioPK key = new EmpresarioPK(ema_cod);

            // PARTE ASOCIADA AL USUARIO QUE MODIFICA EL EMPRESARIO
            EmpresarioModificaciones modifica = new EmpresarioModificaciones(isu);
            EmpresarioBorrados borra = new EmpresarioBorrados(isu);
            EmpresarioAltas alta = new EmpresarioAltas(isu);

            con = getConnectionTX();

            String indNuevo = (String) datos.get("IND_NIV_01");

            datos.put("CAM_EPR_COD", ema_cod);

            // The deactivation date in datos is cleared after this, so the modification below
            // cannot write an old deactivation date back.
            modifica.activaEmpresario(con, this.ema_cod, indNuevo);

            // Nos aseguramos de que en datos este limpio el campo fecha de
            // desactivacion
            datos.put("CAM_EPR_FEC_DES", null);

            if (datos.getErrores() == null || datos.getErrores().isEmpty()) {
                // SOLO SI NO HAN APARECIDO ERRORES
                modifica.modificaEmpresario(con, datos, indNuevo);

                // The contracts are cleared first and then inserted again from datos, so the
                // resulting set is exactly the list in datos.
                borra.borraContratosEmpresario(con, null, this.ema_cod);

                alta.altaContratosEmpresario(con, (ArrayList) datos.get("AGR_EPR_AUT_REA_CON_CES"),
                        ema_cod);

            }
            alta.altaHistorialTipoAcciones(con, ema_cod, "04");

            readData(con, key);

        } catch (Exception e) {
            logger.error("activaEmpresario()", e);
            throw new DatosException(e.getMessage());
        } finally {
            closeConnection(con);
        }

    }

    /**
     * Método que reactiva un empleador en un proceso in bound, siempre que el indicador de nivel
     * remoto sea mayor que el local. Se limpia el campo cam_epr_fec_des y, si no hay errores, se
     * modifican los datos y se vuelven a dar de alta los contratos de cesión.
     * 
     * @param datos
     *            Conjunto de datos a modificar
     */
    public void activaEmpresarioInBound(InterfaceSesionUsuario isu, InfoEpr datos)
            throws DatosException {

        // The level check runs before any write, so a rejected call changes nothing.
        if (logger.isDebugEnabled())
            logger.debug("DATOS A INSERTAR " + datos);

        Connection con = null;

        try {
            EmpresarioPK key = new EmpresarioPK(ema_cod);
            // PARTE ASOCIADA AL USUARIO QUE MODIFICA EL EMPRESARIO
            EmpresarioModificaciones modifica = new EmpresarioModificaciones(isu);
            EmpresarioBorrados borra = new EmpresarioBorrados(isu);
            EmpresarioAltas alta = new EmpresarioAltas(isu);

            con = getConnectionTX();

            String indRemoto = (String) datos.get("IND_NIV_01");
            String indLocal = this.ind_niv_01;
            // This catch also catches the INDICADORES_DIFERENTES thrown just above, and any
            // NumberFormatException from a null or non-numeric indicator. All of these end as the
            // same INDICADORES_DIFERENTES message.
            try {
                if (!comprobacionNivelesInBound(indRemoto, indLocal))
                    throw new DatosException("INDICADORES_DIFERENTES");
            } catch (Exception e) {
                logger.error("Indicadores de nivel vienen nulos");
                throw new DatosException("INDICADORES_DIFERENTES");
            }

            datos.put("CAM_EPR_COD", ema_cod);

            if (logger.isDebugEnabled()) {
                logger.debug("+++++++++++ Antes de activar el empresario " + ema_cod);
                logger.debug("con indicador remoto" + indRemoto);
            }

            // Activation writes the remote indicator, not the local one. Because of the check
            // above, the stored level only moves upward.
            modifica.activaEmpresario(con, this.ema_cod, indRemoto);

            // Nos aseguramos de que en datos este limpio el campo fecha de
            // desactivacion
            datos.put("CAM_EPR_FEC_DES", null);

            if (datos.getErrores() == null || datos.getErrores().isEmpty()) {
                // SOLO SI NO HAN APARECIDO ERRORES
                modifica.modificaEmpresario(con, datos, indRemoto);

                borra.borraContratosEmpresario(con, null, this.ema_cod);

                alta.altaContratosEmpresario(con, (ArrayList) datos.get("AGR_EPR_AUT_REA_CON_CES"),
                        ema_cod);

            }

            alta.altaHistorialTipoAcciones(con, ema_cod, "04");
            readData(con, key);

        } catch (Exception e) {
            logger.error("activaEmpresarioInBound()", e);
            throw new DatosException(e.getMessage());
        } finally {
            closeConnection(con);
        }
    }

    /**
     * Método que desactiva un empleador, siempre que el indicador de nivel IND_NIV_00 recibido
     * coincida con el actual.
     * 
     * @param datos
     *            Conjunto de datos a modificar
     */
    public void desactivaEmpresario(InterfaceSesionUsuario isu, InfoEpr datos)
            throws DatosException {
        // The level used for the write is taken from datos only after the equality check has
        // passed.
        Connection con = null;

        try {

            if (logger.isDebugEnabled())
                logger.debug("DATOS A INSERTAR " + datos);

            // PARTE ASOCIADA AL USUARIO QUE MODIFICA EL EMPRESARIO
            EmpresarioModificaciones modifica = new EmpresarioModificaciones(isu);
            EmpresarioAltas alta = new EmpresarioAltas(isu);

            con = getConnectionTX();

            // Nos aseguramos de poner el codigo del empresario en sus datos
            datos.put("CAM_EPR_COD", ema_cod);

            String indAntiguo = (String) datos.get("IND_NIV_00");
            String indActual = this.ind_niv_01;

            // Check on the caller's stale view. IND_NIV_00 in datos must equal the current level,
            // compared as integers. Only after it passes is the new level IND_NIV_01 from datos
            // written.
            if (!comprobacionNiveles(indAntiguo, indActual))
                throw new DatosException("INDICADORES_DIFERENTES");

            String indNuevo = (String) datos.get("IND_NIV_01");

            modifica.desactivaEmpresario(con, datos, indNuevo);

            alta.altaHistorialTipoAcciones(con, ema_cod, "06");

            EmpresarioPK key = new EmpresarioPK(ema_cod);

            readData(con, key);
        } catch (Exception e) {
            logger.error("desactivaEmpresario()", e);
            throw new DatosException(e.getMessage());
        } finally {
            closeConnection(con);
        }

    }

    /**
     * @return Devuelve true si ha cambiado la información del empleador que sólo puede cambiar
     *         vía Sisper o en los procesos inbound.
     */
    public boolean compruebaCambiosDatosSispe(InterfaceSesionUsuario isu, InfoEpr oInfoEpr)
            throws DatosException {
        InfoEpr datosSispeActuales = getDatosComunes(isu);
        boolean hayCambios = false;

        // Fully qualified because this class has the same simple name. It provides the list of
        // fields that may change only through Sisper or the inbound processes.
        Iterator iterador = net.zenremex.empresario.local.Empresario.datosSispe.iterator();

        // el iterador recorre los campos de datos del empleador que únicamente puede
        // cambiar en el Sisper.
        // Si ha cambiado alguno de estos campos se sale del bucle y se indica mediante
        // el valor de retorno
        // que hay cambios.
        while ((iterador.hasNext()) && (!hayCambios)) {

            String nombreCampo = (String) iterador.next();
            String datoActual = (String) datosSispeActuales.get(nombreCampo);
            String datoNuevo = (String) oInfoEpr.get(nombreCampo);

            // null and null counts as unchanged, null against any value counts as changed, and
            // equal strings count as unchanged. The loop stops at the first field that changed.
            if (datoActual != null) {
                hayCambios = !datoActual.equals(datoNuevo);
            } else
                hayCambios = (datoNuevo != null);

            if (hayCambios && logger.isDebugEnabled())
                logger.debug(" Empresario.compruebaCambiosDatosSispe: HA CAMBIADO EL CAMPO "
                        + nombreCampo);
        }
        return hayCambios;
    }

    /**
     * Comprueba si el empleador está desactivado
     * 
     * @return Devuelve true si el empleador está desactivado
     */
    public boolean compruebaDesactivacion() {
        // Needs ema_fec_des to be a non-null object, as in getActiva.
        return !this.ema_fec_des.esNulo();
    }

    /**
     * Método para comprobar que el indicador de nivel remoto es mayor al local, de forma que sea
     * posible la modificación del empleador.
     * 
     * @param remoto
     *            Indicador de nivel del SISPE remoto
     * @param local
     *            Indicador de nivel del SISPE local
     */
    private boolean comprobacionNivelesInBound(String remoto, String local) {
        // se comprobara que remoto=mayor && local=menor
        if (logger.isDebugEnabled()) {
            logger.debug("EL INDICADOR DEL SEPE_e REMOTO = " + remoto);
            logger.debug("EL INDICADOR DEL SEPE_e LOCAL  = " + local);
        }

        // Strictly greater: remote "3" over local "2" passes, and equal values fail. A null or
        // non-numeric value throws NumberFormatException.
        Integer valorRemoto = new Integer(remoto);
        Integer valorLocal = new Integer(local);

        if (valorRemoto.intValue() > valorLocal.intValue())
            return true;
        else
            return false;
    }

    /**
     * comprobarIndicadores false skips the level check entirely, so inbound data is applied at any
     * level.
     */
    public void modificaEprInBound(InterfaceSesionUsuario isu, InfoEpr datos,
            boolean comprobarIndicadores) throws DatosException {

        if (logger.isDebugEnabled())
            logger.debug("DATOS A MODIFICAR en PROCESO IN_BOUND" + datos);

        Connection con = null;

        try {

            if (logger.isDebugEnabled()) {
                logger.debug(" >Empresario.modificaEmpresarioInBound: DATOS: " + datos);
            }

            // se completan los datos recibidos con los datos propios actuales
            InfoEpr datosActualizados = getDatosPropios(isu);
            // Current own data is laid down first and the incoming data is copied over it. A field
            // missing from datos keeps its stored value, and a field present in datos, even as
            // null, replaces it.
            datosActualizados.putAll(datos);

            Fecha fecha = new Fecha();
            EmpresarioModificaciones modifica = new EmpresarioModificaciones(isu, fecha);
            EmpresarioBorrados borra = new EmpresarioBorrados(isu, fecha);
            EmpresarioAltas alta = new EmpresarioAltas(isu, fecha);

            con = getConnectionTX();

            // la comprobacion del indicador de nivel es opcional
            if (comprobarIndicadores) {
                // The indicator is read from the raw datos, not from the merged map. The remote
                // value must be strictly greater than the local one, so a remote "5" against a
                // local "5" is rejected.
                String indRemoto = (String) datos.get("IND_NIV_01");
                String indLocal = this.ind_niv_01;
                if (!comprobacionNivelesInBound(indRemoto, indLocal))
                    throw new DatosException("INDICADORES_DIFERENTES");

            }

            if (logger.isDebugEnabled())
                logger.debug(" modificaEmpresarioInBound: DATOS antes de la llamada a EmpresarioMOdificaciones: "
                        + datosActualizados);

            modifica.modificaEprInBound(con, datosActualizados);

            if (logger.isDebugEnabled())
                logger.debug(" modificaEmpresarioInBound: DATOS despues de la llamada a EmpresarioMOdificaciones: "
                        + datosActualizados);

            // TRATAMIENTO DE LAS TABLA SECUNDARIAS DEL EMPRESARIO

            // TRATAMIENTO DE LOS CONTRATOS DE CESION DEL EMPRESARIO
            TablaHijaEPR tablasHijas = new TablaHijaEPR(modifica, borra, alta, ema_cod);
            // Contracts come from the raw datos, not from the merged map.
            tablasHijas.tratarContratos(con, (ArrayList) datos.get("AGR_EPR_AUT_REA_CON_CES"));

            alta.altaHistorialTipoAcciones(con, ema_cod, "03");

            EmpresarioPK key = new EmpresarioPK(ema_cod);

            readData(con, key);

        } catch (Exception fe) {
            // Every failure, INDICADORES_DIFERENTES included, reaches the caller as ERROR GENERAL
            // DATOS. The specific cause is only in the log.
            logger.error("modificaEprInBound()", fe);
            throw new DatosException("ERROR GENERAL DATOS");
        } finally {

            if (logger.isDebugEnabled()) {
                logger.debug(" modificaEmpresarioInBound: DATOS: " + datos);
            }

            closeConnection(con);
        }

    }

    /**
     * Método que hace un cambio de identificador en un proceso in bound, siempre que el indicador
     * de nivel IND_NIV_00 recibido sea mayor que el local.
     * 
     * @param datos
     *            Conjunto de datos a modificar
     */
    public void cambioIdentificadorInBound(InterfaceSesionUsuario isu, InfoEpr datos)
            throws RemoteException, DatosException {
        // Requires IND_NIV_00 from datos to be strictly greater than the current level. Any
        // failure is reported as ERROR AL MODIFICAR_PFS.
        Connection con = null;

        try {

            if (logger.isDebugEnabled())
                logger.debug("DATOS A MODIFICAR en PROCESO IN_BOUND: " + datos);

            EmpresarioModificaciones modifica = new EmpresarioModificaciones(isu);
            EmpresarioAltas alta = new EmpresarioAltas(isu);
            con = getConnectionTX();

            String indAntiguo = (String) datos.get("IND_NIV_00");
            String indLocal = this.ind_niv_01;

            // getDatosComunes needs both dates to be non-null, so a record with a null date fails
            // here before anything is written.
            InfoEpr datosEntity = getDatosComunes(isu);

            // The merge runs before the level check, but the merged map is not written unless the
            // check passes.
            datosEntity.putAll(datos);

            if (!comprobacionNivelesInBound(indAntiguo, indLocal))
                throw new DatosException("INDICADORES_DIFERENTES");

            modifica.modificaEprInBound(con, datosEntity);

            // ALTA EN TABLA HISTORICO DE ACCIONES DE USUARIO

            alta.altaHistorialTipoAcciones(con, ema_cod, "07");

            EmpresarioPK key = new EmpresarioPK(ema_cod);

            readData(con, key);

        } catch (Exception e) {
            logger.error("cambioIdentificadorInBound()", e);
            throw new DatosException("ERROR AL MODIFICAR_PFS");

        } finally {
            try {
                if (logger.isDebugEnabled())
                    logger.debug("---------------------------------CERRANDO CONEXION MODIFICA IN_BOUND");

                // When no connection was obtained, con is null and close throws. That exception is
                // caught and only logged at debug level.
                con.close();

            } catch (Exception sqle) {

                if (logger.isDebugEnabled())
                    logger.debug(Empresario.class.getName() + "| " + sqle.getMessage());

            }

        }

    }

    // PRIVADOS
    private void closeConnection(Connection con) throws DatosException {
        // Connection handling is delegated to the shared UtilidadesDatos instance.
        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        util.closeConnection(con);
    }

    private Connection getConnectionTX() throws DatosException {

        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        return util.getConnectionTX();

    }

}
