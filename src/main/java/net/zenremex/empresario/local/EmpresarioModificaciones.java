/*
 * Sends changes to employer, contract, agency and work-centre records by calling stored functions
 * in PKG_EMPR and PKG_AGENCIES, plus two PKG_COMU functions that delete or update a stored query.
 * Each update method reads CAM_* keys from a map and binds them by position to a callable
 * statement. It then adds the instance's fecha and the session user's id and community code,
 * executes the call and reads a numeric return value. Methods that receive a Connection leave
 * commit and rollback to the caller, while the two PKG_COMU methods open, commit and close their
 * own. A constructor must supply the session, since all Connection-taking methods read isu and
 * fecha.
 */
package net.zenremex.empresario.local;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

import local.datos.Entidades;
import local.seguridad.InterfaceSesionUsuario;
import local.util.FactoriaConexiones;
import local.util.T3Util;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.obj.InfoEntidad;
import net.obj.InfoEpr;
import net.servidor.adm.accesoDatos.mantCNV.SiConvenio;

import org.apache.log4j.Logger;

/**
 *es la clase encargada de realizar las modificaciones y bajas en la informacion referente
 *al empresario
 */
public class EmpresarioModificaciones extends Empresario
{
  /**
   * Date bound as the modification stamp in every Connection-taking method; it is fixed at
   * construction, so all calls made through one instance carry the same value.
   */
  private Fecha fecha = null;
  /**
   * Written with the return value of MODI_EMPR_NIF, MODI_EMPR and MODI_AGEN, and with the input
   * code by activaEmpresario and desactivaEmpresario; it is always assigned before the -1 check,
   * so a failed call still leaves its value here.
   */
  private String emaCod = null;
  /**
   * Session whose user id and origin community code are bound as the last two arguments of every
   * Connection-taking call.
   */
  private InterfaceSesionUsuario isu = null;
  static Logger logger = Logger.getLogger(EmpresarioModificaciones.class.getName());

  /**
   *constructor de la clase que es el encargado de inicializar la fecha y la sesion
   *del usuario
   */
  public EmpresarioModificaciones(InterfaceSesionUsuario isu) throws DatosException 
  {
    try
    {
      // The no-argument Fecha is built once here and reused by every later call; any failure is
      // logged as fatal and surfaces as DatosException carrying the original message.
      fecha = new Fecha();
      if( logger.isDebugEnabled() )
        logger.debug("LA FECHA DEL SISTEMA ES "+fecha);
      this.isu = isu;
    }
    catch (Exception fe)
    {
      logger.fatal(" EmpresarioModificaciones(InterfaceSesionUsuario isu) ",fe);
      throw new DatosException(fe.getMessage());
    }
  }
    
    /**
     * Takes the stamp from the caller instead of building one, so calls made through different
     * instances can share one date; fechaAud is not checked, and a null value only shows up when a
     * method calls fecha.fecha2Timestamp().
     */
    public EmpresarioModificaciones(InterfaceSesionUsuario isu, Fecha fechaAud) throws DatosException 
    {
        try
        {
            fecha = fechaAud;
            
            if( logger.isDebugEnabled() )
                logger.debug("LA FECHA DEL SISTEMA ES "+fecha);
            
            this.isu = isu;
        }
        catch (Exception e)
        {
            logger.fatal("EmpresarioModificaciones(InterfaceSesionUsuario isu, Fecha fechaAud)", e);
            throw new DatosException(e.getMessage());
        }
    }

  /**
   * Calls PKG_EMPR.MODI_EMPR_NIF with the employer code, the new identifier, the level parsed from
   * IND_NIV_00, the stamp and the session data. datos must be an InfoEpr even though the parameter
   * is a Map, because the level is read through that type; any other Map fails with
   * ClassCastException, which is reported as DatosException. A return of -1 raises ERROR AL
   * MODIFICAR_EPR. The statement is closed in finally, and the connection is left open for the
   * caller.
   */
  public void modificaIdentificadorEmpresario(java.sql.Connection con,Map datos)throws DatosException
  {
    java.sql.CallableStatement cs = null ;
    String resultado= new String("-1");
      
    try
    {
      // The first placeholder is the function's NUMERIC return, so the inputs start at index 2, as
      // in every call in this class.
      cs = con.prepareCall("{? = call PKG_EMPR.MODI_EMPR_NIF(?,?,?,?,?,?)}");
      cs.registerOutParameter(1,Types.NUMERIC);

      cs.setString(2,(String)datos.get("CAM_EPR_COD"));
      if( logger.isDebugEnabled() )
          logger.debug("El identificador es: "+datos.get("CAM_EPR_IDE") );
      cs.setString(3,(String)datos.get("CAM_EPR_IDE"));
      String strIndNiv0 = (String) ( (InfoEpr)datos ).get( "IND_NIV_00" );
      int intIndNiv0 = 0;
      try{
          // A missing or blank value gives level 0, and so does any unparseable text, since the
          // NumberFormatException is only logged. Example: "3" binds 3 and "" binds 0, while " 3 "
          // passes the trimmed blank check but parseInt sees the spaces and also yields 0.
          if( strIndNiv0!=null && !"".equals(strIndNiv0.trim()) ){
              intIndNiv0 = Integer.parseInt( strIndNiv0 );
          }
      }catch( Exception e ){
          if( logger.isDebugEnabled() )
              logger.debug( EmpresarioModificaciones.class.getName() + "| " + e.getMessage() );
      }
      cs.setInt(4, intIndNiv0);
      // The stamp, user id and community code fill the last three inputs, the same trailing order
      // used by every Connection-taking call here.
      cs.setTimestamp(5, fecha.fecha2Timestamp());
      cs.setString(6,isu.getIdUsuario());
      cs.setString(7,isu.getCodigoComunidadOrigen());

      cs.executeUpdate();

      // The NUMERIC return is read as a string, and emaCod takes it before it is compared with
      // "-1".
      resultado = cs.getString(1);
      emaCod = resultado;
      if( logger.isDebugEnabled() )
          logger.debug("Numero de filas modificadas: "+resultado );
      if (resultado.equals("-1"))
      {
        // This DatosException is not an SQLException, so the general catch below logs it and
        // rethrows a new DatosException with the same message.
        throw new DatosException("ERROR AL MODIFICAR_EPR");
      }
    }
    catch (java.sql.SQLException sqle)
    {
      logger.warn("modificaIdentificadorEmpresario()",sqle);
      // The vendor error code is turned into a decimal string key (code 1 becomes "1") and looked
      // up in the inherited correspondenciaErrores; a match supplies the DatosException message,
      // and any other code becomes SQL_EXCEPTION.
      if ( correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())) )
      {
        throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
      }
      else
      {
          logger.error("modificaIdentificadorEmpresario()", sqle);
          throw new DatosException("SQL_EXCEPTION");
      }
    }
    catch (Exception e)
    {
        logger.error("modificaIdentificadorEmpresario()", e);
        throw new DatosException(e.getMessage());
    }
    finally
    {
      try
      {
        // Only the statement is closed here; a failure while closing is logged and not rethrown,
        // so it does not replace the exception already in flight.
        if (cs != null) cs.close();
      }
      catch (SQLException sqle)
      {
        logger.error("modificaIdentificadorEmpresario() error al cerrar conexion",sqle);
      }
    }
  }


  /**
   * Calls PKG_EMPR.MODI_EMPR with 31 inputs: the record fields from datos in the function's
   * argument order, the caller's level, the dates CAM_EPR_FEC_CAL_IME and CAM_EPR_FEC_DES
   * converted through Fecha, and then the stamp and session data. Adding or moving an argument
   * means renumbering every later setter together with the placeholder list.
   */
  public void modificaEmpresario(java.sql.Connection con,InfoEpr datos, String indicadorNivel)throws DatosException
  {
    java.sql.CallableStatement cs = null ;
    Fecha d     = null;
    String resultado= new String("-1");
    if( logger.isDebugEnabled() ) 
        logger.debug("LOS DATOS A MODIFICAR SON "+datos );
    try
    {
      cs = con.prepareCall("{? = call PKG_EMPR.MODI_EMPR(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
      cs.registerOutParameter(1,Types.NUMERIC);

      cs.setString(2,(String)datos.get("CAM_EPR_COD"));
      cs.setString(3,(String)datos.get("CAM_EPR_IDE"));
      cs.setString(4,(String)datos.get("CAM_EPR_RAZ_SOC"));
      // The level comes from the argument, not from datos, unlike modificaEprInBound, which reads
      // IND_NIV_01 from the record.
      cs.setString(5, indicadorNivel);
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
      cs.setString(19,(String)datos.get("CAM_EPR_IND_CON_HAC"));
      // Each date string goes through a new Fecha and fecha2Timestamp. Any exception from Fecha
      // happens before executeUpdate, so nothing is sent and the general catch reports it as
      // DatosException.
      d = new Fecha((String)datos.get("CAM_EPR_FEC_CAL_IME"));
      cs.setTimestamp(20,d.fecha2Timestamp());
      d = new Fecha((String)datos.get("CAM_EPR_FEC_DES"));
      cs.setTimestamp(21,d.fecha2Timestamp());
      cs.setString(22,(String)datos.get("CAM_EPR_FOR_JUR"));
      cs.setString(23,(String)datos.get("CAM_EPR_LOC"));
      cs.setString(24,(String)datos.get("CAM_EPR_ENT_SIN"));
      cs.setString(25,(String)datos.get("CAM_EPR_URL"));
      cs.setString(26,(String)datos.get("CAM_EPR_PAI"));
      cs.setString(27,(String)datos.get("CAM_EPR_DAT_CON_HAC"));
      cs.setString(28,(String)datos.get("CAM_EPR_IDI_COM"));
      cs.setString(29,(String)datos.get("CAM_EPR_CAF"));
      cs.setTimestamp(30, fecha.fecha2Timestamp());
      cs.setString(31,isu.getIdUsuario());
      cs.setString(32,isu.getCodigoComunidadOrigen());
      cs.executeUpdate();

      resultado = cs.getString(1);
      emaCod = resultado;
      if( logger.isDebugEnabled() )
          logger.debug("Numero de filas modificadas: "+resultado );
      // -1 is the only return value treated as failure; any other value, including 0, is accepted.
      if (resultado.equals("-1"))
      {
        throw new DatosException("ERROR AL MODIFICAR_EPR");
      }
    }
    catch (java.sql.SQLException sqle)
    {
      logger.warn("modificaEmpresario()",sqle);
      if ( correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())) )
      {
        throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
      }
      else
      {
          logger.error("modificaEmpresario()", sqle);
          throw new DatosException("SQL_EXCEPTION");
      }
    }
    catch (Exception fe)
    {
        logger.error("modificaEmpresario()", fe);
        throw new DatosException(fe.getMessage());
    }
    finally
    {
      try
      {
        if (cs != null) cs.close();
      }
      catch (SQLException sqle)
      {
        logger.fatal("modificaEmpresario() Error al cerrar conexion",sqle);
      }
    }
  }

  /**
   *metodo que se encarga de modificar los datos de la tabla contratos
   *@param con es la conexion a la base de datos
   *@param datos son los datos a modificar
   *@param codigoEmpresario es el identificador asociado al empresario
   *@throws DatosException es excepción que se lanza cuando se produce algun error
   */
  public void modificaContratosEmpresario(java.sql.Connection con,
      ArrayList datos, String codigoEmpresario) throws DatosException
  {
    java.sql.CallableStatement cs = null ;
    java.util.HashMap ocurrencia = new java.util.HashMap();
    String resultado= new String("-1");
    Fecha d     = null;
    try
    {
      // Rows are sent as one call each, in list order, and an empty list executes nothing. The
      // method neither commits nor rolls back, so when a row fails, the rows before it have
      // already been executed on the caller's connection.
      for (int i=0 ; i< datos.size() ; i++)
      {
        // Each element must be a HashMap; any other type raises ClassCastException, which is
        // reported as DatosException.
        ocurrencia = (java.util.HashMap)datos.get(i);
        if( logger.isDebugEnabled() )
            logger.debug("EL REGISTRO A MODIFICAR ES: "+ocurrencia );

        // The previous row's statement (null on the first pass) is handed to the inherited
        // closeStatement before a new one is prepared; only the last one is left for finally to
        // close.
        closeStatement(cs);
        cs = con.prepareCall("{? = call PKG_EMPR.MODI_EMPR_CONT (?,?,?,?,?,?,?,?,?)}");
        cs.registerOutParameter(1,Types.NUMERIC);
        if( logger.isDebugEnabled() )
            logger.debug("EL VALOR DEL EMA_COD EN EL HIJO ES (MODIFICACION_CONTRATOS) = "+codigoEmpresario );
        if( logger.isDebugEnabled() )
            logger.debug("EL REGISTRO A MODIFICAR ES: "+ocurrencia );

          // Every row is bound to codigoEmpresario from the argument rather than to a code inside
          // the row. The row supplies CAM_PK_AGR_EPR_AUT_REA_CON_CES, CAM_EPR_NUM_AUT,
          // CAM_EPR_AMB_ACT and the two dates.
          cs.setString(2,codigoEmpresario);
          cs.setString(3,(String)ocurrencia.get("CAM_PK_AGR_EPR_AUT_REA_CON_CES"));
          cs.setString(4,(String)ocurrencia.get("CAM_EPR_NUM_AUT"));
          cs.setString(5,(String)ocurrencia.get("CAM_EPR_AMB_ACT"));
          d = new Fecha((String)ocurrencia.get("CAM_EPR_FEC_INI_AUT"));
          cs.setTimestamp(6,d.fecha2Timestamp());
          d = new Fecha((String)ocurrencia.get("CAM_EPR_FEC_FIN_AUT"));
          cs.setTimestamp(7,d.fecha2Timestamp());
          cs.setTimestamp(8, fecha.fecha2Timestamp());
          cs.setString(9,isu.getIdUsuario());
          cs.setString(10,isu.getCodigoComunidadOrigen());

        cs.executeUpdate();

        // The return value is only logged and no value stops the loop, so only an exception aborts
        // the remaining rows.
        resultado = cs.getString(1);
        if( logger.isDebugEnabled() )
            logger.debug("Numero de filas modificadas: "+resultado );
      }
    }
    catch (java.sql.SQLException sqle)
    {
        logger.warn("modificaContratosEmpresario()", sqle);
        if ( correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())) )
        {
            throw new DatosException(correspondenciaErrores.get(
                    String.valueOf(sqle.getErrorCode())).toString());
        }
        else
        {
            logger.error("modificaContratosEmpresario()", sqle);
            throw new DatosException("SQL_EXCEPTION");
        }
    }
    catch (Exception fe)
    {
        logger.error("modificaContratosEmpresario()", fe);
        throw new DatosException(fe.getMessage());
    }
    finally
    {
      try
      {
        if(cs!=null)
        {
            cs.close();
        }  
      }
      catch (SQLException sqle)
      {
          logger.fatal("modificaContratosEmpresario() Error al cerrar conexion ", sqle);
      }
    }
  }


  /**
   * Calls PKG_EMPR.ACTI_DESA_EMPR with the given code, the level and a null fourth argument.
   * desactivaEmpresario calls the same function with the stamp in that position, so the two calls
   * differ only in that argument. A -1 return raises EPR_YA_ACTIVO. Only SQLException is
   * translated: that DatosException, and any runtime exception, leave the method unchanged.
   */
  public void activaEmpresario(java.sql.Connection con, String emaCod, String indicadorNivel)throws DatosException
  {
    java.sql.CallableStatement cs = null ;
    String resultado= new String("-1");
    try
    {
      cs = con.prepareCall("{? = call PKG_EMPR.ACTI_DESA_EMPR(?,?,?,?,?,?)}");
      cs.registerOutParameter(1,Types.NUMERIC);
      // The parameter shadows the field, so this.emaCod is needed; the field is set before the
      // call and keeps the code even if the call fails.
      this.emaCod=emaCod;
      cs.setString(2,emaCod);
      cs.setString(3, indicadorNivel);
      cs.setString(4,null);
      cs.setTimestamp(5, fecha.fecha2Timestamp());
      cs.setString(6,isu.getIdUsuario());
      cs.setString(7,isu.getCodigoComunidadOrigen());
      cs.executeUpdate();
      resultado = cs.getString(1);
      if( logger.isDebugEnabled() )
          logger.debug("Numero de filas modificadas: "+resultado );
      if (resultado.equals("-1"))
      {
        throw new DatosException("EPR_YA_ACTIVO");
      }
    }
    catch (java.sql.SQLException sqle)
    {
        logger.warn("activaEmpresario", sqle);
        if ( correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())) )
        {
            throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
        }
        else
        {
            logger.error("activaEmpresario", sqle);
            throw new DatosException("SQL_EXCEPTION");
        }
    }
    finally
    {
      try
      {
        if (cs != null) cs.close();
      }
      catch (SQLException sqle)
      {
          logger.fatal("activaEmpresario Error al cerrar conexion ", sqle);
      }
    }
  }


  /**
   * Reads the code from CAM_EPR_COD, records it in emaCod and calls ACTI_DESA_EMPR with the stamp
   * as both the fourth and fifth arguments. A -1 return raises EPR_YA_DESACTIVO. As in
   * activaEmpresario there is no general catch, so a non-String CAM_EPR_COD surfaces as
   * ClassCastException rather than DatosException.
   */
  public void desactivaEmpresario(java.sql.Connection con,java.util.HashMap datos, String indicadorNivel)throws DatosException
  {
    java.sql.CallableStatement cs = null ;
    String resultado= new String("-1");
    if( logger.isDebugEnabled() )
        logger.debug("LOS DATOS A MODIFICAR SON "+datos );
    try
    {
      cs = con.prepareCall("{? = call PKG_EMPR.ACTI_DESA_EMPR(?,?,?,?,?,?)}");
      cs.registerOutParameter(1,Types.NUMERIC);
      this.emaCod=(String)datos.get("CAM_EPR_COD");

      cs.setString(2,(String)datos.get("CAM_EPR_COD"));
      cs.setString(3, indicadorNivel);
      cs.setTimestamp(4,fecha.fecha2Timestamp());
      cs.setTimestamp(5, fecha.fecha2Timestamp());
      cs.setString(6,isu.getIdUsuario());
      cs.setString(7,isu.getCodigoComunidadOrigen());

      cs.executeUpdate();

      resultado = cs.getString(1);
      if( logger.isDebugEnabled() )
          logger.debug("Numero de filas modificadas: "+resultado );
      if (resultado.equals("-1"))
      {
        throw new DatosException("EPR_YA_DESACTIVO");
      }
    }
    catch (java.sql.SQLException sqle)
    {
        logger.warn("desactivaEmpresario()", sqle);
        if ( correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())) )
        {
            throw new DatosException(correspondenciaErrores.get(
                    String.valueOf(sqle.getErrorCode())).toString());
        }
        else
        {
            logger.error("desactivaEmpresario()", sqle);
            throw new DatosException("SQL_EXCEPTION");
        }
    }
    finally
    {
      try
      {
        if (cs != null) cs.close();
      }
      catch (SQLException sqle)
      {
          logger.fatal("desactivaEmpresario() Error al cerrar conexion", sqle);
      }
    }
  }

  /**
   * Calls PKG_EMPR.MODI_EMPR_SISPE with 23 inputs: the same leading fields as modificaEmpresario,
   * but without CAM_EPR_FOR_JUR through CAM_EPR_CAF and with the level read from the record. It
   * does not update emaCod, and -1 raises ERROR AL MODIFICAR_EPR.
   */
  public void modificaEprInBound(java.sql.Connection con,InfoEpr datos)throws DatosException
  {
    java.sql.CallableStatement cs = null ;
    Fecha d     = null;
    String resultado= new String("-1");
    try
    {
      cs = con.prepareCall("{? = call PKG_EMPR.MODI_EMPR_SISPE(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
      cs.registerOutParameter(1,Types.NUMERIC);
      if( logger.isDebugEnabled() )
          logger.debug("EL VALOR DEL EMA_COD EN TRASLADO DEMANDA es = "+datos.get("CAM_EPR_COD") );
      cs.setString(2,(String)datos.get("CAM_EPR_COD"));
      cs.setString(3,(String)datos.get("CAM_EPR_IDE"));
      cs.setString(4,(String)datos.get("CAM_EPR_RAZ_SOC"));
      // IND_NIV_01 is sent as a string, whereas modificaIdentificadorEmpresario parses IND_NIV_00
      // to an int.
      cs.setString(5,(String)datos.get("IND_NIV_01")); // el nivel de definicion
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
      cs.setString(19,(String)datos.get("CAM_EPR_IND_CON_HAC"));
      d = new Fecha((String)datos.get("CAM_EPR_FEC_CAL_IME"));
      cs.setTimestamp(20,d.fecha2Timestamp());
      d = new Fecha((String)datos.get("CAM_EPR_FEC_DES"));
      cs.setTimestamp(21,d.fecha2Timestamp());
      cs.setTimestamp(22, fecha.fecha2Timestamp());
      cs.setString(23,isu.getIdUsuario());
      cs.setString(24,isu.getCodigoComunidadOrigen());
      cs.executeUpdate();
      resultado = cs.getString(1);
      if( logger.isDebugEnabled() )
          logger.debug("Numero de filas modificadas: "+resultado );
      if (resultado.equals("-1"))
      {
        throw new DatosException("ERROR AL MODIFICAR_EPR");
      }
    }
    catch (java.sql.SQLException sqle)
    {
        logger.warn("modificaEprInBound()", sqle);
        if ( correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())) )
        {
          throw new DatosException(correspondenciaErrores.get(
                  String.valueOf(sqle.getErrorCode())).toString());
        }
        else
        {
            logger.error("modificaEprInBound()", sqle);
            throw new DatosException("SQL_EXCEPTION");
        }
    }
    catch (Exception fe)
    {
        logger.error("modificaEprInBound()", fe);
        throw new DatosException(fe.getMessage());
    }
    finally
    {
      try
      {
        if (cs != null) cs.close();
      }
      catch (SQLException sqle)
      {
          logger.fatal("modificaEprInBound() Error al cerrar conexion", sqle);
      }
    }
  }
  
  
  /**
   * Metodo para borrar la Consulta de Empreses per Empresari y sus ficheros asociados
   * @param idTransaccion identificador de la consulta
   * @return BigDecimal resultado del borrado
   * @throws DatosException*/
  public java.math.BigDecimal borrarConsEplEpr(InterfaceSesionUsuario infoUsuario, String ruta, String idTransaccion)throws DatosException {
      // Unlike the methods that receive a connection, this one opens, commits and closes its own.
      // Errors are logged, never thrown. The result is negative after a rollback for a negative
      // return, and null if the procedure never returned or a later step failed and was rolled
      // back, so a non-negative value means the delete was committed.
      Connection conn = null;
      BigDecimal result = null;
      java.sql.CallableStatement cs = null;

          try{
             // The connection comes from FactoriaConexiones and is committed or rolled back
             // explicitly here, apart from any caller's transaction.
             conn = FactoriaConexiones.getConnection(false);
      
            cs = conn.prepareCall("{? = call PKG_COMU.BORR_COMU_CONT_REFE(?)}");
            if (logger.isDebugEnabled())
              logger.debug("Pasando parametros a PKG_COMU.BORR_COMU_CONT_REFE");
                cs.registerOutParameter(1, Types.NUMERIC);
                
                // idTransaccion must be decimal text. A value such as "abc" throws
                // NumberFormatException before anything executes, which leads to a rollback and a
                // null result.
                cs.setBigDecimal(2, new BigDecimal(idTransaccion));
          
                cs.executeUpdate();
          
                result = cs.getBigDecimal(1);
          
                // A null return fails here with NullPointerException and is handled like any other
                // later failure, so the method returns null.
                if( result.longValue()<0 ){
                    throw new Exception( "Hi ha hagut un error al borrar la Consulta de Empreses per Empresari" );
                }
                // ruta is split at its first slash: for "FS/dir/q1" the file system is "FS" and
                // the two files are "/dir/q1_epr.txt" and "/dir/q1.txt". Without a slash, indexOf
                // gives -1, substring(0, -1) throws, and the delete is rolled back.
                String t3filesystem = ruta.substring( 0, ruta.indexOf("/") );
                String rutaFicheroEpr = ruta.substring( ruta.indexOf("/")) + "_epr.txt";
                String rutaFicheroEpl = ruta.substring( ruta.indexOf("/")) + ".txt";
                if (logger.isDebugEnabled())
                  logger.debug("t3filesystem: " + t3filesystem);
                if (logger.isDebugEnabled())
                  logger.debug("rutaFicheroEpr: " + rutaFicheroEpr);
                if (logger.isDebugEnabled())
                  logger.debug("rutaFicheroEpl: " + rutaFicheroEpl);
                // Each file is removed only if T3Util reports that it exists. Naming and I/O
                // failures are printed and swallowed, so they do not prevent the commit.
                try{
                    if( T3Util.existeFichero( t3filesystem, rutaFicheroEpr) ){
                        if (logger.isDebugEnabled())
                          logger.debug("El Fichero EXISTE rutaFicheroEpr");
                        T3Util.borraFichero( t3filesystem, rutaFicheroEpr );
                    }
                    if( T3Util.existeFichero( t3filesystem, rutaFicheroEpl ) ){
                        if (logger.isDebugEnabled())
                          logger.debug("El Fichero EXISTE rutaFicheroEpl");
                        T3Util.borraFichero( t3filesystem,   rutaFicheroEpl );
                    }
                }catch(NamingException e) {e.printStackTrace();}
                  catch(IOException e) {e.printStackTrace();}
                // The files are removed before the commit, so if the commit then fails, the row
                // deletion is rolled back while the files are already gone.
                cs.close();
                conn.commit();
          }
          catch (Exception e){
              // If getConnection failed, conn is null; rollback and close then throw
              // NullPointerException, which both wrappers absorb with a debug log.
              try{conn.rollback();}catch(Exception ee){
                  if( logger.isDebugEnabled() ) logger.debug(EmpresarioModificaciones.class.getName()+"| "+ ee.getMessage());
              }
              logger.error(e);
              if( result!=null && result.longValue()>=0 ) result = null;
          }
          finally {
              // On the success path cs has already been closed; closing it again runs inside its
              // own try, so it cannot change the returned value.
              try{if(cs!=null)cs.close();}catch(Exception ex){logger.error(ex);}
              try{conn.close();}catch(Exception ex){
                  if( logger.isDebugEnabled() ) logger.debug(EmpresarioModificaciones.class.getName()+"| "+ ex.getMessage());
              }
          }
          return result;
  }
  /**
   * Metodo para actualizar el atributo estado De la Consulta de Empreses per Empresari
   * @param idTransaccion identificador de la consulta
   * @param estado nuevo estado
   * @return BigDecimal resultado de la actualizacion
   * @throws DatosException*/
  public BigDecimal actualizarEstadoConsEplEpr(InterfaceSesionUsuario infoUsuario, String idTransaccion, String estado)throws DatosException{
      // Uses the same connection handling and result rule as borrarConsEplEpr: negative after a
      // rollback for a negative return, null after any other failure, non-negative only after the
      // commit, and failures logged instead of thrown.
      Connection conn = null;
      BigDecimal result = null;
      java.sql.CallableStatement cs = null;
          try{
             conn = FactoriaConexiones.getConnection(false);
              
            cs = conn.prepareCall("{? = call PKG_COMU.MOD_COMU_CONT_REFE_EPR_ESTA(?,?)}");
            if (logger.isDebugEnabled())
              logger.debug("Pasando parametros a PKG_COMU.MOD_COMU_CONT_REFE_EPR_ESTA");
                cs.registerOutParameter(1, Types.NUMERIC);
                
                cs.setBigDecimal(2, new BigDecimal(idTransaccion));
                // Both idTransaccion and estado go through new BigDecimal. Non-numeric text such
                // as "1a" throws NumberFormatException and a null throws NullPointerException;
                // both end in rollback and a null result.
                cs.setBigDecimal(3, new BigDecimal(estado));
          
                cs.executeUpdate();
          
                result = cs.getBigDecimal(1);
          
                if( result.longValue()<0 ){
                    throw new Exception( "Hi ha hagut un error al actualitza l'estat (MOD_COMU_CONT_REFE_EPR_ESTA)" );
                }
                cs.close();
                conn.commit();
          }
          catch (Exception e){
              try{ conn.rollback(); }catch(Exception ee){
                  if( logger.isDebugEnabled() ) logger.debug(EmpresarioModificaciones.class.getName()+"| "+ ee.getMessage());
              }
              logger.error(e);
              if( result!=null && result.longValue()>=0 ) result = null;
          }finally{
              try{if(cs!=null)cs.close();}catch(Exception ex){logger.error(ex);}
              try{conn.close();}catch(Exception ex){
                  if( logger.isDebugEnabled() ) logger.debug(EmpresarioModificaciones.class.getName()+"| "+ ex.getMessage());
              }
          }
          return result;
  }

  /*############################################################################################################### */
  /*##   FUNCIONES DE MANTENIMIENTO CNV  */
  /*############################################################################################################### */

  public void modificaAgenciaColocacio(java.sql.Connection con, InfoEpr datos, String indicadorNivel,String codigoEmpresario)throws DatosException
  {
    // Calls PKG_AGENCIES.MODI_AGEN with 48 inputs: the employer fields in the order
    // modificaEmpresario uses, then the CAM_AGN_* fields, then the stamp and session data. Its
    // return value goes to emaCod before the -1 check.
    java.sql.CallableStatement cs = null ;
    String resultado= new String("-1");
      
      
    if( logger.isDebugEnabled() )
        logger.debug("LOS DATOS A MODIFICAR SON "+datos );
    Fecha d = null;
    try
    {
      cs = con.prepareCall("{? = call PKG_AGENCIES.MODI_AGEN(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
      cs.registerOutParameter(1,Types.NUMERIC);
        
      // codigoEmpresario is bound as an int, so null or non-numeric text throws
      // NumberFormatException before the call, which is reported as DatosException with that
      // exception's message.
      cs.setInt(2,Integer.parseInt( codigoEmpresario));
      cs.setString(3,(String)datos.get("CAM_EPR_IDE"));
      cs.setString(4,(String)datos.get("CAM_EPR_RAZ_SOC"));
      cs.setString(5,indicadorNivel);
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
      cs.setString(19,(String)datos.get("CAM_EPR_IND_CON_HAC"));
      d = new Fecha((String)datos.get("CAM_EPR_FEC_CAL_IME"));
      cs.setTimestamp(20,d.fecha2Timestamp());
      d = new Fecha((String)datos.get("CAM_EPR_FEC_DES"));
      cs.setTimestamp(21,d.fecha2Timestamp());
      cs.setString(22,(String)datos.get("CAM_EPR_FOR_JUR"));
      cs.setString(23,(String)datos.get("CAM_EPR_LOC"));
      cs.setString(24,(String)datos.get("CAM_EPR_ENT_SIN"));
      cs.setString(25,(String)datos.get("CAM_EPR_URL"));
      cs.setString(26,(String)datos.get("CAM_EPR_PAI"));
      cs.setString(27,(String)datos.get("CAM_EPR_DAT_CON_HAC"));
      cs.setString(28,(String)datos.get("CAM_EPR_IDI_COM"));
      cs.setString(29,(String)datos.get("CAM_EPR_CAF"));
      // The CAM_AGN_* entries start here. Their positions must match MODI_AGEN's argument list,
      // because nothing checks key names against positions.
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
      cs.setString(48,isu.getIdUsuario());
      cs.setString(49,isu.getCodigoComunidadOrigen());
      cs.executeUpdate();

      resultado = cs.getString(1);
      this.emaCod = resultado;
      if( logger.isDebugEnabled() )
          logger.debug("Numero de filas modificadas: "+resultado );
      if (resultado.equals("-1"))
      {
        throw new DatosException("ERROR AL MODIFICAR_EPR");
      }
    }
    catch (java.sql.SQLException sqle)
    {
        logger.warn("modificaAgenciaColocacio()", sqle);
        if ( correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())) )
        {
            throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
        }
        else
        {
            logger.error("modificaAgenciaColocacio()", sqle);
            throw new DatosException("SQL_EXCEPTION");
        }
    }
    catch (Exception fe)
    {
        logger.error("modificaAgenciaColocacio()", fe);
        throw new DatosException(fe.getMessage());
    }
    finally
    {
      try
      {
        if (cs != null) cs.close();
      }
      catch (SQLException sqle)
      {
        logger.fatal("modificaAgenciaColocacio() Error al cerrar conexion", sqle);
      }
    }
  }

  /**
   * For each row, checks through SiConvenio that the row's entity (CAM_CEN_TRE_EG_REL_ID) is not
   * already linked to a different work centre. It then calls PKG_AGENCIES.MODI_CENT with the
   * centre id, the employer code, the entity id or SQL NULL, the address and contact fields, the
   * stamp and the session data. Rows run in list order on the caller's connection, and an empty
   * list does nothing. The return value is only logged.
   */
  public void modificaCentresTreball(java.sql.Connection con,
				      ArrayList datos,
				      String codigoEmpresario) throws DatosException
  {
    java.sql.CallableStatement cs = null ;
    java.util.HashMap ocurrencia = new java.util.HashMap();
    String resultado= new String("-1");
    // Built once before the loop with code EREPR0044; it is thrown at most once, since throwing
    // leaves the loop, and it carries the conflicting entity's code set through setCamp.
    DatosException dat = new DatosException("EREPR0044");
    Entidades enti = new Entidades();
      
    try
    {
      for (int i=0 ; i< datos.size() ; i++)
      {
        ocurrencia = (java.util.HashMap)datos.get(i);

        String etg_id = (String) ocurrencia.get("CAM_CEN_TRE_EG_REL_ID");
	    
        // La entidad no puede estar ya asociada a otro centro de trabajo
	    java.util.HashMap centro = SiConvenio.getInstancia().consultaCentroTrabajo( etg_id, con );
	    // A conflict is a non-empty lookup result whose CAM_CEN_TRE_ID differs from the row's.
	    // With the row for centre "12" and the entity found on centre "15", the update is refused;
	    // finding it on "12" is the row's own link and passes. The lookup runs even when etg_id is
	    // null.
	    if( centro!=null && !centro.isEmpty() && 
	    		!centro.get( "CAM_CEN_TRE_ID" ).equals(ocurrencia.get( "CAM_CEN_TRE_ID" ))){
	    	// The error names the entity by its CAM_SEG_ETG_COD, fetched through Entidades, rather
	    	// than by the id that is bound to the call.
	    	InfoEntidad infoEnti = enti.getInfoEntidad( etg_id);
	    	dat.setCamp( (String) infoEnti.get("CAM_SEG_ETG_COD") );
	    	throw dat;
	    }

        if( logger.isDebugEnabled() )
            logger.debug("EL REGISTRO A MODIFICAR ES: "+ocurrencia );

        // As in modificaContratosEmpresario, the previous row's statement is passed to
        // closeStatement before the next one is prepared.
        closeStatement(cs);
        cs = con.prepareCall("{? = call PKG_AGENCIES.MODI_CENT(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
        cs.registerOutParameter(1,Types.NUMERIC);

        // The centre id, the employer code and a non-null entity id are bound as ints; a
        // non-numeric value throws NumberFormatException before this row executes.
        cs.setInt(2,Integer.parseInt((String)ocurrencia.get("CAM_CEN_TRE_ID")));
        cs.setInt(3,Integer.parseInt(codigoEmpresario));
        // A row without an entity sends SQL NULL of type NUMERIC in that position.
        if (etg_id!=null)
        {
            cs.setInt(4, Integer.parseInt(etg_id));
        }
        else
        {
            cs.setNull(4,Types.NUMERIC);
        }
        cs.setString(5,(String)ocurrencia.get("CAM_AGN_MUN"));
        cs.setString(6,(String)ocurrencia.get("CAM_AGN_COD_POS"));
        cs.setString(7,(String)ocurrencia.get("CAM_AGN_TIP_VIA"));
        cs.setString(8,(String)ocurrencia.get("CAM_AGN_NOM_VIA"));
        cs.setString(9,(String)ocurrencia.get("CAM_AGN_NUM_VIA"));
        cs.setString(10,(String)ocurrencia.get("CAM_AGN_BIS_DUP"));
        cs.setString(11,(String)ocurrencia.get("CAM_AGN_ESC"));
        cs.setString(12,(String)ocurrencia.get("CAM_AGN_PIS"));
        cs.setString(13,(String)ocurrencia.get("CAM_AGN_LET_NUM_PUE"));
        cs.setString(14,(String)ocurrencia.get("CAM_CEN_TRE_TEL"));
        cs.setString(15,(String)ocurrencia.get("CAM_CEN_TRE_MAIL"));
        cs.setString(16,(String)ocurrencia.get("CAM_CEN_TRE_PER_CON"));
        cs.setString(17,(String)ocurrencia.get("CAM_CEN_TRE_FAX"));
        cs.setTimestamp(18, fecha.fecha2Timestamp());
        cs.setString(19,isu.getIdUsuario());
        cs.setString(20,isu.getCodigoComunidadOrigen());

        cs.executeUpdate();

        resultado = cs.getString(1);        
        if( logger.isDebugEnabled() )
            logger.debug("Numero de filas modificadas: "+resultado );
      }
    }
    catch (java.sql.SQLException sqle)
    {
        logger.warn("modificaCentresTreball()", sqle);
        if ( correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())) )
        {
            throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
        }
        else
        {
            logger.error("modificaCentresTreball()", sqle);
            throw new DatosException("SQL_EXCEPTION");
        }
    }
    catch (Exception fe)
    {
        logger.error("modificaCentresTreball()", fe);
        // The EREPR0044 exception is rethrown as is, so the caller keeps the entity code set
        // through setCamp; any other exception is replaced by a new DatosException built from its
        // message.
        if( "EREPR0044".equals( fe.getMessage() ) ){
            throw (DatosException)fe;
        }
        throw new DatosException(fe.getMessage());
    }
    finally
    {
      try
      {
        if(cs!=null)
        {
            cs.close();
        }
      }
      catch (SQLException sqle)
      {
          logger.fatal("modificaCentresTreball() Error al cerrar conexion ", sqle);
      }
    }
  }


  /**
   * Calls PKG_AGENCIES.MODI_AUTO with CAM_AGN_NUM_AUT, the employer code as an int, the start and
   * end dates converted through Fecha, CAM_AGN_MOT_BAI, and the stamp and session data. Unlike the
   * other single-record updates, the return value is only logged, and -1 raises no error.
   */
  public void modificaAutoAgenciaColocacio(java.sql.Connection con, HashMap datos, String codigoEmpresario) throws DatosException
  {
    java.sql.CallableStatement cs = null ;
    String resultado= new String("-1");
    Fecha age_aut_fec = null;
    Fecha age_aut_fec_fin = null;
    if( logger.isDebugEnabled() )
        logger.debug("LOS DATOS A INSERTAR SON "+datos );
    try
    {
      cs = con.prepareCall("{? = call PKG_AGENCIES.MODI_AUTO(?,?,?,?,?,?,?,?)}");
      cs.registerOutParameter(1,Types.NUMERIC);

      cs.setString(2,(String)datos.get("CAM_AGN_NUM_AUT"));
      cs.setInt(3,Integer.parseInt(codigoEmpresario));

      // Both date strings are converted before executing, so an exception from Fecha for either
      // one stops the call and is reported as DatosException.
      age_aut_fec = new Fecha((String)datos.get("CAM_AGN_FEC_INI_AUT"));
      cs.setTimestamp(4,age_aut_fec.fecha2Timestamp());
      age_aut_fec_fin = new Fecha((String)datos.get("CAM_AGN_FEC_FIN_AUT"));
      cs.setTimestamp(5,age_aut_fec_fin.fecha2Timestamp());

      cs.setString(6,(String)datos.get("CAM_AGN_MOT_BAI"));
      cs.setTimestamp(7, fecha.fecha2Timestamp());

      cs.setString(8,isu.getIdUsuario());
      cs.setString(9,isu.getCodigoComunidadOrigen());

      cs.executeUpdate();

      resultado = cs.getString(1);
      if( logger.isDebugEnabled() )
          logger.debug("El resultado de la modificación es = "+resultado );
    }
    catch (java.sql.SQLException sqle)
    {
        logger.warn("modificaAutoAgenciaColocacio()", sqle);
        if( correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()) ) )
        {
            throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
        }
        else
        {
            logger.error("modificaAutoAgenciaColocacio()", sqle);
            throw new DatosException("SQL_EXCEPTION");
        }
    }
    catch (Exception fe)
    {
        logger.error("modificaAutoAgenciaColocacio()", fe);
        throw new DatosException(fe.getMessage());
    }
    finally
    {
      try
      {
        if (cs != null) cs.close();
      }
      catch (SQLException sqle)
      {
        logger.fatal("modificaAutoAgenciaColocacio()", sqle);
      }
    }
  }
}
