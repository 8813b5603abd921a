/*
 * Writes companies, their contracts, identifier-change and action history, placement agencies,
 * their work centres and agency authorisations through stored functions in the PKG_EMPR and
 * PKG_AGENCIES packages. Each method binds values from a map or list of maps, in order, to the
 * positional parameters of one function call. It then runs the call and reads the numeric result
 * from parameter 1. Every call also receives the same audit timestamp, user id and, in all but one
 * method, origin community code, all taken from the state set in the constructor. Most methods run
 * on a connection the caller passes in and leave it open, so the caller owns the transaction;
 * altaHistorialCambioIdentificador opens and closes its own connection.
 */
package net.zenremex.empresario.local;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import local.datos.Entidades;
import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.obj.InfoEntidad;
import net.obj.InfoEpr;
import net.servidor.adm.accesoDatos.mantCNV.SiConvenio;

import org.apache.log4j.Logger;

/**
 * correspondenciaErrores, closeStatement and getConnectionTX are used here without being declared,
 * so they come from Empresario; SQL failures are translated through correspondenciaErrores by
 * their vendor error code.
 */
public class EmpresarioAltas extends Empresario {

  /**
   * Audit time bound as the timestamp parameter of every stored call, so all inserts made by one
   * instance carry the same value rather than the time of each call.
   */
  private Fecha fecha = null;
  /**
   * Session that supplies the user id and origin community code sent with each call; it must be
   * non-null before any alta method runs.
   */
  private InterfaceSesionUsuario isu = null;
  
	static Logger logger = Logger.getLogger(EmpresarioAltas.class.getName());

	/**
	 * Builds the audit time once, with the no-argument Fecha constructor; any failure there is
	 * logged and rethrown as a DatosException carrying the original message.
	 */
	public EmpresarioAltas(InterfaceSesionUsuario isu) throws DatosException {
		try {
			fecha = new Fecha() ;
			this.isu = isu;
		} catch (Exception fe) {
			logger.error("EmpresarioAltas(InterfaceSesionUsuario isu)",fe);
			throw new DatosException(fe.getMessage());
		}
	}
  
	
	/**
	 * Uses the supplied audit date as is; it is not checked for null here, so a null value only
	 * fails later, when a method reads it to bind a parameter.
	 */
	public EmpresarioAltas(InterfaceSesionUsuario isu, Fecha fechaAud) throws DatosException {
	  
	  try{
	    this.fecha = fechaAud;
	    if (logger.isDebugEnabled()) logger.debug("LA FECHA DEL SISTEMA ES " + fecha);
	    this.isu = isu;
	  } catch (Exception e) {
      logger.error("EmpresarioAltas(InterfaceSesionUsuario isu, Fecha fechaAud)",e);
      throw new DatosException(e.getMessage());
    }
	}
  
	
  
  /**
   * Returns the string form of the numeric value that PKG_EMPR.ALTA_EMPR returns, read back from
   * output parameter 1. Input parameters 2 to 31 are bound in a fixed order that must match the
   * function signature exactly. Any failure ends in a DatosException, so the initial "-1" never
   * reaches the caller.
   */
  public String altaEmpresario(Connection con, InfoEpr datos) throws DatosException { 
    String resultado = new String("-1");
    if (logger.isDebugEnabled()) logger.debug("LOS DATOS A INSERTAR SON "+datos);
    
    Fecha d = null;
    CallableStatement cs = null;
    
    
    try {
      // Thirty placeholders after the return value; adding or removing a bound field means
      // changing this string and shifting every later index.
      cs = con.prepareCall("{? = call PKG_EMPR.ALTA_EMPR(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
      cs.registerOutParameter(1, java.sql.Types.NUMERIC);
      cs.setString(2,(String)datos.get("CAM_EPR_IDE"));
      cs.setString(3,(String)datos.get("CAM_EPR_RAZ_SOC"));
      // A missing level indicator defaults to "1"; an entry that is present but empty is passed
      // through unchanged.
      if  (datos.get("IND_NIV_01") == null) {
        cs.setString(4,"1");
      }else{
        cs.setString(4,(String)datos.get("IND_NIV_01"));
      }
      cs.setString(5,(String)datos.get("CAM_EPR_TIP_VIA"));
      cs.setString(6,(String)datos.get("CAM_EPR_NOM_VIA"));

      cs.setString(7,(String)datos.get("CAM_EPR_NUM_VIA"));
      cs.setString(8,(String)datos.get("CAM_EPR_MUN"));
      cs.setString(9,(String)datos.get("CAM_EPR_COD_POS"));
      cs.setString(10,(String)datos.get("CAM_EPR_ETT"));

      cs.setString(11,(String)datos.get("CAM_EPR_TEL"));
      cs.setString(12,(String)datos.get("CAM_EPR_BIS_DUP"));
      cs.setString(13,(String)datos.get("CAM_EPR_ESC"));
      cs.setString(14,(String)datos.get("CAM_EPR_PIS"));

      cs.setString(15,(String)datos.get("CAM_EPR_LET_NUM_PUE"));
      cs.setString(16,(String)datos.get("CAM_EPR_COR_ELE"));
      cs.setString(17,(String)datos.get("CAM_EPR_FAX"));
      // Parameter 18 is always sent as the constant "N", whatever the input map holds.
      cs.setString(18,"N");
  
      // Date fields arrive as strings and are parsed by Fecha; a parse failure is not an
      // SQLException, so it reaches the generic catch and surfaces as a DatosException with the
      // parser's message.
      d = new Fecha((String)datos.get("CAM_EPR_FEC_CAL_IME"));
      cs.setTimestamp(19, d.fecha2Timestamp());

      d = new Fecha((String)datos.get("CAM_EPR_FEC_DES"));
      cs.setTimestamp(20, d.fecha2Timestamp());

      cs.setString(21,(String)datos.get("CAM_EPR_FOR_JUR"));
        
      cs.setString(22,(String)datos.get("CAM_EPR_LOC"));
      cs.setString(23,(String)datos.get("CAM_EPR_ENT_SIN"));
      cs.setString(24,(String)datos.get("CAM_EPR_URL"));
      cs.setString(25,(String)datos.get("CAM_EPR_PAI"));
      cs.setString(26,(String)datos.get("CAM_EPR_DAT_CON_HAC"));
      cs.setString(27,(String)datos.get("CAM_EPR_IDI_COM"));
      cs.setString(28,(String)datos.get("CAM_EPR_CAF"));        
      
      // Parameters 29 to 31 are the audit trio shared by all methods: the instance timestamp, the
      // session user and the origin community.
      cs.setTimestamp(29, fecha.fecha2Timestamp());
      cs.setString(30, isu.getIdUsuario());
      cs.setString(31, isu.getCodigoComunidadOrigen());
      
      cs.executeUpdate();
      resultado = cs.getString(1);
      if (logger.isDebugEnabled()) logger.debug("El resultado de la insercion es = "+resultado);
    }catch (SQLException sqle) {
      logger.warn("altaEmpresario()",sqle);
      // The vendor error code is turned into a string key; for example, an SQLException with code
      // 20001 is looked up under "20001". A mapped code is only warned about and its mapped text
      // becomes the message. An unmapped code is also logged as an error and reported as
      // "SQL_EXCEPTION".
      if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))){
        throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
      }else{
        logger.error("altaEmpresario()",sqle);
        throw new DatosException ("SQL_EXCEPTION");
      }
    } catch(Exception fe) {
      logger.error("altaEmpresario()",fe);
      throw new DatosException(fe.getMessage());
    } finally  {
      // A failure while closing is logged but swallowed, so it cannot replace the result or the
      // exception already in flight.
      try {
        if (cs != null) cs.close();
      }catch(SQLException sqle) {
        logger.fatal("altaEmpresario()",sqle);
      }
    }
    return resultado;
  }
  
  
  /**
   * Makes one ALTA_EMPR_CONT call per map in datos, all tied to codigoEmpresario, and returns the
   * result of the last call only. A null or empty list makes no call and returns "0". Each element
   * must be a HashMap, or the cast fails and the method reports "ERROR GENERAL DATOS".
   */
  public String altaContratosEmpresario(Connection con, ArrayList datos, String codigoEmpresario) throws DatosException { 
    String resultado = "0";
    HashMap ocurrencia = new HashMap();
    CallableStatement cs = null;
    Fecha d = null;
    try {

      if (datos != null){
        for(int i = 0; i < datos.size(); i++){
          ocurrencia = (HashMap)datos.get(i);
          // A new statement is prepared on each pass, so the one from the previous pass goes
          // through closeStatement first; the finally block handles the last one.
          closeStatement(cs);
          cs = con.prepareCall("{? = call PKG_EMPR.ALTA_EMPR_CONT (?,?,?,?,?,?,?,?)}");
          cs.registerOutParameter(1, java.sql.Types.NUMERIC);
          if (logger.isDebugEnabled()) logger.debug("EL VALOR DEL EMA_COD EN EL HIJO ES = "+codigoEmpresario);
          // The company code is bound as a string here, whereas the agency methods parse it to an
          // int.
          cs.setString(2,codigoEmpresario);
          cs.setString(3,(String)ocurrencia.get("CAM_EPR_NUM_AUT"));
          cs.setString(4,(String)ocurrencia.get("CAM_EPR_AMB_ACT"));
          
          d = new Fecha((String)ocurrencia.get("CAM_EPR_FEC_INI_AUT"));
          cs.setTimestamp(5, d.fecha2Timestamp());
    
          d = new Fecha((String)ocurrencia.get("CAM_EPR_FEC_FIN_AUT"));
          cs.setTimestamp(6, d.fecha2Timestamp());
          
          cs.setTimestamp(7, fecha.fecha2Timestamp());
          cs.setString(8, isu.getIdUsuario());
          cs.setString(9, isu.getCodigoComunidadOrigen());
          
          cs.executeUpdate();
          resultado = cs.getString(1);
        }
      }
      if (logger.isDebugEnabled()) logger.debug("El resultado de la insercion es = "+resultado);

      return  resultado;
    }catch (SQLException sqle) {
      logger.warn("altaContratosEmpresario()",sqle);
      if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))){
        throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
      }else{
        logger.error("altaContratosEmpresario()",sqle);
        throw new DatosException ("SQL_EXCEPTION");
      }
    } catch(Exception fe) {
      logger.error("altaContratosEmpresario()",fe);
      // Unlike the other methods, non-SQL failures lose their own message and all report the same
      // fixed text.
      throw new DatosException("ERROR GENERAL DATOS");
    }finally {
      closeStatement(cs);
    }
  }
  

  
  /**
   * Obtains its own connection from getConnectionTX and closes it in the finally block, so the
   * caller needs no connection. Unlike the other methods, this one does not send the community
   * code. It also has no generic catch, so runtime errors such as a failed cast leave unwrapped.
   */
  public String altaHistorialCambioIdentificador(Map datos) throws DatosException { 

    String resultado = new String("-1");
    if (logger.isDebugEnabled()) logger.debug("LOS DATOS A INSERTAR SON "+datos);
    
    CallableStatement cs = null;
    Connection con = null;
    
    try {
      con = getConnectionTX();
      
      cs = con.prepareCall("{? = call PKG_EMPR.ALTA_HIST_EMPR_IDNT(?,?,?,?,?,?)}");
      cs.registerOutParameter(1, java.sql.Types.NUMERIC);
      // Primary and secondary identifiers go to parameters 2 and 3, and the matching legal forms
      // to 6 and 7, around the timestamp and user in 4 and 5.
      cs.setString(2, (String) datos.get("CAM_EPR_IDE_EPR_PRI"));
      cs.setString(3,(String)datos.get("CAM_EPR_IDE_EPR_SEC"));
      
      cs.setTimestamp(4, fecha.fecha2Timestamp());
      cs.setString(5, isu.getIdUsuario());

      cs.setString(6,(String)datos.get("CAM_EPR_FOR_JUR_PRI"));
      cs.setString(7,(String)datos.get("CAM_EPR_FOR_JUR_SEC"));
      
      cs.executeUpdate();
      resultado = cs.getString(1);
      
      if (logger.isDebugEnabled()) logger.debug("El resultado de la insercion es = "+resultado);
      return resultado;
      
    } catch (SQLException sqle) {
      logger.warn("altaHistorialCambioIdentificador()",sqle);
      if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))){
        throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
      }else{
        logger.error("altaHistorialCambioIdentificador()",sqle);
        throw new DatosException ("SQL_EXCEPTION");
      }
    } finally {
      try{
        if (cs != null) cs.close();
        if(con != null) con.close(); 
      }catch (SQLException sqle) { 
        logger.error("altaHistorialCambioIdentificador() Error al cerrar conexion ", sqle);
      }
    }
  }
  
  
  
  /**
   * Records one action of type tipoAccion against company emaCod on the caller's connection.
   */
  public void altaHistorialTipoAcciones(Connection con, String emaCod, String tipoAccion) throws DatosException{

    if (logger.isDebugEnabled()) logger.debug("OfertaAlta:insertHistorialTipoAcciones -> Insertamos el Historial de Tipos de Acciones");
    
    String resultado = "";
    CallableStatement cs = null;
    
    try {
      // The function result is only logged and nothing is returned to the caller. The connection
      // is left to the caller.
      cs = con.prepareCall("{? = call PKG_EMPR.ALTA_HIST_EMPR_ACCI(?,?,?,?,?)}");
      cs.registerOutParameter(1, java.sql.Types.NUMERIC);
      cs.setString(2, emaCod);
      cs.setString(3, tipoAccion);
      
      cs.setTimestamp(4, fecha.fecha2Timestamp());
      cs.setString(5, isu.getIdUsuario());
      cs.setString(6, isu.getCodigoComunidadOrigen());
      
      cs.executeUpdate();
      resultado = cs.getString(1);
      
      if (logger.isDebugEnabled()) logger.debug("El resultado de la insercion es = "+resultado);

    }catch (SQLException sqle) {
      // SQL errors here skip the correspondenciaErrores lookup: the driver's message is passed on
      // directly as the DatosException text.
      logger.error("altaHistorialTipoAcciones()", sqle);
      
      throw new DatosException(sqle.getMessage());
    } finally {
      closeStatement(cs);
    }
  }


	
  
  /**
   * Although named as an insert, this binds company and agency data into PKG_AGENCIES.MODI_AGEN.
   * Parameter 2 is the company code parsed as an int, 3 to 29 repeat the company layout of
   * altaEmpresario shifted by one, 30 to 46 carry the CAM_AGN_ agency fields, and 47 to 49 the
   * audit trio. The function result is only logged.
   */
  public void altaAgenciaColocacio(Connection con, InfoEpr datos, String codigoEmpresario) throws DatosException { 
    String resultado = new String("-1");
    if (logger.isDebugEnabled()) logger.debug("LOS DATOS A INSERTAR SON "+datos);
    
    Fecha d = null;
    CallableStatement cs = null;
    

    try {
      cs = con.prepareCall("{? = call PKG_AGENCIES.MODI_AGEN(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
      cs.registerOutParameter(1, java.sql.Types.NUMERIC);
      // A non-numeric codigoEmpresario throws NumberFormatException before anything runs; it
      // reaches the generic catch and its message, for example For input string: "A1", becomes the
      // DatosException text.
      cs.setInt(2,Integer.parseInt(codigoEmpresario));
      cs.setString(3,(String)datos.get("CAM_EPR_IDE"));
      cs.setString(4,(String)datos.get("CAM_EPR_RAZ_SOC"));
      if  (datos.get("IND_NIV_01") == null) {
        cs.setString(5,"1");
      }else{
        cs.setString(5,(String)datos.get("IND_NIV_01"));
      }
      cs.setString(6,(String)datos.get("CAM_EPR_TIP_VIA"));
      cs.setString(7,(String)datos.get("CAM_EPR_NOM_VIA"));
  
      cs.setString(8,(String)datos.get("CAM_EPR_NUM_VIA"));
      cs.setString(9,(String)datos.get("CAM_EPR_MUN"));
      cs.setString(10,(String)datos.get("CAM_EPR_COD_POS"));
      cs.setString(11,(String)datos.get("CAM_EPR_ETT"));
  
      cs.setString(12,(String)datos.get("CAM_EPR_TEL"));
      cs.setString(13,(String)datos.get("CAM_EPR_BIS_DUP"));
      cs.setString(14,(String)datos.get("CAM_EPR_ESC"));
      cs.setString(15,(String)datos.get("CAM_EPR_PIS"));
  
      cs.setString(16,(String)datos.get("CAM_EPR_LET_NUM_PUE"));
      cs.setString(17,(String)datos.get("CAM_EPR_COR_ELE"));
      cs.setString(18,(String)datos.get("CAM_EPR_FAX"));
      cs.setString(19,"N");
  

      d = new Fecha((String)datos.get("CAM_EPR_FEC_CAL_IME"));

      cs.setTimestamp(20, d.fecha2Timestamp());

      d = new Fecha((String)datos.get("CAM_EPR_FEC_DES"));
      cs.setTimestamp(21, d.fecha2Timestamp());

      cs.setString(22,(String)datos.get("CAM_EPR_FOR_JUR"));
      cs.setString(23,(String)datos.get("CAM_EPR_LOC"));
      cs.setString(24,(String)datos.get("CAM_EPR_ENT_SIN"));
      cs.setString(25,(String)datos.get("CAM_EPR_URL"));
      cs.setString(26,(String)datos.get("CAM_EPR_PAI"));
      cs.setString(27,(String)datos.get("CAM_EPR_DAT_CON_HAC"));
      cs.setString(28,(String)datos.get("CAM_EPR_IDI_COM"));
      cs.setString(29,(String)datos.get("CAM_EPR_CAF"));
      cs.setString(30,(String)datos.get("CAM_AGN_CHK_CON"));
      cs.setString(31,(String)datos.get("CAM_AGN_COD"));
      cs.setString(32,(String)datos.get("CAM_AGN_NOM"));
      cs.setString(33,(String)datos.get("CAM_AGN_TIP"));
      cs.setString(34,(String)datos.get("CAM_AGN_MUN"));
      cs.setString(35,(String)datos.get("CAM_AGN_COD_POS"));
      cs.setString(36,(String)datos.get("CAM_AGN_TIP_VIA"));
      cs.setString(37,(String)datos.get("CAM_AGN_NOM_VIA"));
      cs.setString(38,(String)datos.get("CAM_AGN_NUM_VIA"));
      cs.setString(39,(String)datos.get("CAM_AGN_BIS_DUP"));
      cs.setString(40,(String)datos.get("CAM_AGN_ESC"));
      cs.setString(41,(String)datos.get("CAM_AGN_PIS"));
      cs.setString(42,(String)datos.get("CAM_AGN_LET_NUM_PUE"));
      cs.setString(43,(String)datos.get("CAM_AGN_TEL"));
      cs.setString(44,(String)datos.get("CAM_AGN_MAIL"));
      cs.setString(45,(String)datos.get("CAM_AGN_FAX"));
      cs.setString(46,(String)datos.get("CAM_AGN_PER_CON"));

      
      cs.setTimestamp(47, fecha.fecha2Timestamp());
      cs.setString(48, isu.getIdUsuario());
      cs.setString(49, isu.getCodigoComunidadOrigen());
      
      cs.executeUpdate();
      resultado = cs.getString(1);
      
      if (logger.isDebugEnabled()) {logger.debug("El resultado de la insercion es = "+resultado);}
      
    }catch (SQLException sqle) {
      logger.warn("altaAgenciaColocacio()",sqle);
      if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))){
        throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
      }else{
        logger.error("altaAgenciaColocacio()",sqle);
        throw new DatosException ("SQL_EXCEPTION");
      }
    } catch(Exception fe) {
      logger.error("altaAgenciaColocacio()",fe);
      throw new DatosException(fe.getMessage());
    } finally  {
      try {
        if (cs != null) cs.close();
      }catch(SQLException sqle) {
        logger.fatal("altaAgenciaColocacio()",sqle);
      }
    }
  }
  
  
  
  /**
   * Inserts one work centre per map in datos under codigoEmpresario through PKG_AGENCIES.ALTA_CENT
   * and returns the last call's result, or "0" for a null or empty list. Entries are processed in
   * order. When a duplicate is found, the entries before it have already been executed on con, and
   * this method does not undo them.
   */
  public String altaCentresTreball(Connection con, ArrayList datos, String codigoEmpresario) throws DatosException { 
    String resultado = "0";
    HashMap ocurrencia = new HashMap();
    CallableStatement cs = null;
    // Built before the loop so the duplicate check can attach the offending entity code to it and
    // throw it directly.
    DatosException dat = new DatosException("EREPR0044");
    Entidades enti = new Entidades();
    try {

      if (datos != null){
        for(int i = 0; i < datos.size(); i++){
          ocurrencia = (HashMap)datos.get(i);
          String etg_id = (String)ocurrencia.get("CAM_CEN_TRE_EG_REL_ID");
          
          // A work centre that already exists cannot be registered again
          HashMap centro = SiConvenio.getInstancia().consultaCentroTrabajo(etg_id,con);
          if(centro != null && !centro.isEmpty()){
            // The error field is filled with the CAM_SEG_ETG_COD of the existing entity, which
            // lets the caller point at the centre that caused the rejection.
            InfoEntidad infoEnti = enti.getInfoEntidad(etg_id);
            dat.setCamp((String)infoEnti.get("CAM_SEG_ETG_COD"));
            throw dat;
          }else{
        
            closeStatement(cs);
            cs = con.prepareCall("{? = call PKG_AGENCIES.ALTA_CENT(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, java.sql.Types.NUMERIC);
            if (logger.isDebugEnabled()) logger.debug("EL VALOR DEL EMA_COD EN EL HIJO ES = "+codigoEmpresario);
            cs.setInt(2, Integer.parseInt(codigoEmpresario));
            // A missing entity id is bound as SQL NULL instead of being parsed; a present but
            // non-numeric one fails in parseInt and is wrapped as a generic DatosException.
            if(etg_id!=null){
              cs.setInt(3,Integer.parseInt(etg_id));
            } else {
              cs.setNull(3,java.sql.Types.NUMERIC);
            }
            cs.setString(4,(String)ocurrencia.get("CAM_AGN_MUN"));
            cs.setString(5,(String)ocurrencia.get("CAM_AGN_COD_POS"));
            cs.setString(6,(String)ocurrencia.get("CAM_AGN_TIP_VIA"));
            cs.setString(7,(String)ocurrencia.get("CAM_AGN_NOM_VIA"));
            cs.setString(8,(String)ocurrencia.get("CAM_AGN_NUM_VIA"));
            cs.setString(9,(String)ocurrencia.get("CAM_AGN_BIS_DUP"));
            cs.setString(10,(String)ocurrencia.get("CAM_AGN_ESC"));
            cs.setString(11,(String)ocurrencia.get("CAM_AGN_PIS"));
            cs.setString(12,(String)ocurrencia.get("CAM_AGN_LET_NUM_PUE"));
            cs.setString(13,(String)ocurrencia.get("CAM_CEN_TRE_TEL"));
            cs.setString(14,(String)ocurrencia.get("CAM_CEN_TRE_MAIL"));
            cs.setString(15,(String)ocurrencia.get("CAM_CEN_TRE_PER_CON"));
            cs.setString(16,(String)ocurrencia.get("CAM_CEN_TRE_FAX"));
            cs.setTimestamp(17, fecha.fecha2Timestamp());
            cs.setString(18, isu.getIdUsuario());
            cs.setString(19, isu.getCodigoComunidadOrigen());

            cs.executeUpdate();
            resultado = cs.getString(1);
          }
        }
      }

      if (logger.isDebugEnabled()) logger.debug("El resultado de la insercion es = "+resultado);
      return  resultado;
    }catch (SQLException sqle) {
      logger.warn("altaCentresTreball()",sqle);
      if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))){
        throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
      }else{
        logger.error("altaCentresTreball()",sqle);
        throw new DatosException ("SQL_EXCEPTION");
      }
    } catch(Exception fe) {
      logger.error("altaCentresTreball()",fe);
      // The duplicate error is recognised by its message and rethrown as the same object, so the
      // field set above survives; any other exception is rewrapped with only its message.
      if("EREPR0044".equals(fe.getMessage())){
        throw (DatosException)fe;
      }
      throw new DatosException(fe.getMessage());
    }finally {
      closeStatement(cs);
    }
  }
  
  
  
  /**
   * Inserts one authorisation for the agency identified by codigoEmpresario through
   * PKG_AGENCIES.ALTA_AUTO. The authorisation number goes to parameter 2, the agency code parsed
   * as an int to 3, the start and end dates to 4 and 5, and CAM_AGN_MOT_BAI to 6. The audit trio
   * fills 7 to 9, and the function result is only logged.
   */
  public void altaAutoritzacioAgenciaColocacio(Connection con, HashMap datos, String codigoEmpresario) throws DatosException { 

    String resultado = new String("-1");
    Fecha age_aut_fec = null;
    Fecha age_aut_fec_fin = null;
	
    if (logger.isDebugEnabled()) {logger.debug("LOS DATOS A INSERTAR SON "+datos);}

    
    CallableStatement cs = null;
    
    try {
      cs = con.prepareCall("{? = call PKG_AGENCIES.ALTA_AUTO(?,?,?,?,?,?,?,?)}");
      cs.registerOutParameter(1, java.sql.Types.NUMERIC);
            
      cs.setString(2, (String)datos.get("CAM_AGN_NUM_AUT"));
      cs.setInt(3, Integer.parseInt(codigoEmpresario));
  
      // Both dates are parsed from their string fields before binding; a malformed date stops the
      // call before executeUpdate and surfaces through the generic catch.
      age_aut_fec = new Fecha((String)datos.get("CAM_AGN_FEC_INI_AUT"));
  
      cs.setTimestamp(4, age_aut_fec.fecha2Timestamp());
      
      age_aut_fec_fin = new Fecha((String)datos.get("CAM_AGN_FEC_FIN_AUT"));
      cs.setTimestamp(5, age_aut_fec_fin.fecha2Timestamp());
      cs.setString(6, (String)datos.get("CAM_AGN_MOT_BAI"));
      
      
      cs.setTimestamp(7, fecha.fecha2Timestamp());
      cs.setString(8, isu.getIdUsuario());
      cs.setString(9, isu.getCodigoComunidadOrigen());
      
      
      cs.executeUpdate();
      resultado = cs.getString(1);
      
      if (logger.isDebugEnabled()) {logger.debug("El resultado de la insercion es = "+resultado);}
      
    }catch (SQLException sqle) {
      logger.warn("altaAutoritzacioAgenciaColocacio()",sqle);
      // Same error-code translation as the other methods: a mapped code yields its mapped text,
      // any other yields "SQL_EXCEPTION".
      if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))){
        throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
      }else{
        logger.error("altaAutoritzacioAgenciaColocacio()",sqle);
        throw new DatosException ("SQL_EXCEPTION");
      }
    } catch(Exception fe) {
	  logger.error("altaAutoritzacioAgenciaColocacio()",fe);
      throw new DatosException(fe.getMessage());
    } finally  {
      try {
        if (cs != null) cs.close();
      }catch(SQLException sqle) {
        logger.fatal("altaAutoritzacioAgenciaColocacio()",sqle);
      }
    }
  }




}
