/*
 * Session facade for employer records that keeps a remote registry and the local store in step.
 * The write methods altaEmpresario, altaActivacionEmpresario, modificaEmpresario,
 * activaEmpresario, desactivaEmpresario, borraEmpresario and cambioIdentificadorEmpresario first
 * call a private remote step. That step reads the system property sicas.factoria.dao.tuxedo into
 * the shared field conexionTuxedo, copies IND_NIV_01 into IND_NIV_00, and, except in
 * desactivaRemoto, advances IND_NIV_01. The local Empresario is then written when the step's
 * result has no errors, or its only error is "TUXEDO DESACTIVADO"; modificaEmpresario applies a
 * pending local identifier change before its remote step. Query methods load an Empresario by
 * fiscal identifier or resolve an internal code through EmpresarioConsultas, and the InBound
 * methods report failures as errors in the returned InfoComunicaciones instead of throwing.
 */
package net.zenremex.empresario;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import local.seguridad.InterfaceSesionUsuario;
import local.util.FactoriaConexiones;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.comunicaciones.InterfaceServicioComunicaciones;
import net.zenremex.comunicaciones.SicasWatchDog;
import net.zenremex.comunicaciones.Utilidades;
import net.zenremex.dao.TablaControlTransferencia;
import net.zenremex.empresario.local.ConsultasMasivas;
import net.zenremex.empresario.local.EmpresarioAltas;
import net.zenremex.empresario.local.EmpresarioConsultas;
import net.zenremex.empresario.local.EmpresarioModificaciones;
import net.zenremex.empresario.util.UtilidadesDatos;
import net.obj.InfoComunicaciones;
import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.obj.UtilesInfo;
import net.servidor.util.eecc.ConsultasEpr;
import net.util.StringUtils;
import net.util.comunes.UtilesReglas;

import org.apache.log4j.Logger;

/**
  *
  * EJBFachadaEmpresarioEJB
  *
  * Fachada de sesion asociada al RF de Empresarios. El componente atacado desde la capa EJB
  * es la clase de negocio Empresario.
  */

public class EJBFachadaEmpresarioEJB implements SessionBean {

/**
 * Holds the value last read from the system property sicas.factoria.dao.tuxedo. Each remote step
 * and each remote consultation rereads it before comparing it with "activa", so its value only
 * matters inside the call that read it.
 */
transient String conexionTuxedo=null;
transient String indicadorCero = null;
static Logger logger = Logger.getLogger(EJBFachadaEmpresarioEJB.class.getName());
/**
 * Context handed over by the container through setSessionContext.
 */
private SessionContext ctx;

  public void ejbActivate(){
  }

  /**
    * Libera el estado de la instancia al pasivarla.
    */

  public void ejbPassivate() {
    // conexionTuxedo is reread from the system property by every method that tests it, so clearing
    // both transient fields on passivation loses nothing a later call depends on.
    conexionTuxedo = null;
    indicadorCero = null;
  }

  /**
    * Método que ejecuta de forma automática el contenedor para eliminar la instancia del
    * SessionBean.
    */

  public void ejbRemove() {}

  public void setSessionContext(SessionContext ctx) {
    this.ctx = ctx;
  }

  public void ejbCreate() {
  }

  /**
    * Solo deja traza de la inicializacion.
    */

  private void inicializaInterfaceHome() throws DatosException {
    if (logger.isDebugEnabled()) logger.debug("-------------------------------- INICIALIZANDO EL FACHADA_EPR");
  }

  /**
    * Obtiene un objeto Empresario existente.
    */

  private Empresario obtieneEmpresarioCodigo(String codigo) throws javax.ejb.FinderException,
                                                               DatosException,
                                                               java.rmi.RemoteException {
    inicializaInterfaceHome();

    if (logger.isDebugEnabled()) logger.debug("OBTENIENDO EL EPR "+codigo);
    // The internal code is wrapped in an EmpresarioPK, so the constructor finds the record by key
    // rather than by fiscal identifier. cambioIdentificadorEmpresario takes this path only after
    // existeEmpresario has confirmed that the code resolves.
    EmpresarioPK key = new EmpresarioPK(codigo);
    return new Empresario(key);
  }

  /**
    * Obtiene un objeto Empresario existente.
    */

  private Empresario obtieneEmpresario(String nif) throws javax.ejb.FinderException,DatosException,java.rmi.RemoteException {

    inicializaInterfaceHome();

    if (logger.isDebugEnabled()) logger.debug("OBTENIENDO EL EPR "+nif);
    // Lookup by fiscal identifier without a caller connection. The overload below loads through
    // the connection it is given, which modificaEmpresario and realizarCambioIdentificadorLocal
    // use so that the load and their later writes share one connection.
    return new Empresario(nif);
  }

  /**
    * Obtiene un objeto Empresario existente.
    */

  private Empresario obtieneEmpresario(Connection con, String nif) throws javax.ejb.FinderException,DatosException {

    inicializaInterfaceHome();
    if (logger.isDebugEnabled()) logger.debug("OBTENIENDO EL EPR "+nif);
    return new Empresario(con,nif);
  }

  /**
    * Metodo que da de alta un empresario en el sistema.
    * Este metodo tratara cualquier error externo o interno
    */

  public InfoEpr altaEmpresario(InterfaceSesionUsuario isu, InfoEpr datos) throws DatosException, java.rmi.RemoteException {
  InfoEpr resultado = null;
    try {
      // Rejects the request with EREPR0042 before any remote call. This happens when
      // CAM_AGN_NUM_AUT is set, differs from the employer's latest authorization, and is found
      // among the non-current authorizations returned by EmpresarioConsultas.
      if (this.existeAutorizacionAgencia(datos))
        throw new DatosException("EREPR0042");

      // altaRemoto sets IND_NIV_00 to "0" and IND_NIV_01 to "1" on datos before sending it, so a
      // new employer starts at level 1 whatever levels the request carried.
      resultado = this.altaRemoto(isu,datos);
      // The local insert runs when the remote step returned no errors, or its single error is
      // "TUXEDO DESACTIVADO". altaRemoto adds that error after copying the request, when the
      // property is not "activa". Any other error list, including "SERVICIO_NO_RESPONDE", is
      // returned to the caller and nothing is stored locally.
      if((resultado.getErrores()==null) ||
          (resultado.getErrores()!=null && resultado.getErrores().isEmpty()) ||
          (resultado.getErrores().size()==1 && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))){

        inicializaInterfaceHome();
        if (logger.isDebugEnabled()) logger.debug("LOS DATOS A INSERTAR SON "+resultado);
        // The record is created from the remote result rather than from the request, so values
        // returned by the remote service are the ones stored. It is then reread so the caller
        // receives the stored state, including the internal code.
        Empresario empresario = new Empresario();
        empresario.create(isu,resultado);
        resultado=empresario.getEmpresarioCompleto(isu);
      }
    }
    catch (CreateException ce) {
      logger.warn("altaEmpresario()", ce);
      // A CreateException keeps its message but becomes a DatosException. DatosException passes
      // through unchanged, and any other failure is reduced to "ERROR GENERAL DATOS".
      throw new DatosException(ce.getMessage());
    }
    catch(DatosException de) {
      logger.warn("altaEmpresario()", de);
      throw de;
    }
    catch (Exception e) {
      logger.error("altaEmpresario()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
    return resultado;
  }

  public InfoEpr altaContratosEmpresario(InterfaceSesionUsuario isu, InfoEpr cont) throws java.rmi.RemoteException {
    // Creates the local record directly, with no remote step and no agency authorization check.
    // Any failure, checked or not, becomes an InfoEpr whose error list holds the exception
    // message, instead of being thrown.
    try {
      inicializaInterfaceHome();
      Empresario empr = new Empresario();
      empr.create(isu, cont);
      return empr.getEmpresarioCompleto(isu);
    }
    catch(Exception e) {
      logger.error("altaContratosEmpresario()", e);
      InfoEpr error = new InfoEpr();
      error.addError(e.getMessage());
      return error;
    }
  }

  private boolean existeCodiRet4o5(InfoEpr resultado){
    // ConsultasEpr extracts a return code from the error list. -1 means none was found; any other
    // code makes this method return true.
    int codi = (new ConsultasEpr()).getCodigoRetorno(resultado.getErrores());
    if (codi == -1)
      return false;
    else
      return true;
  }


  public InfoEpr altaActivacionEmpresario(InterfaceSesionUsuario isu, InfoEpr datos) throws
                                                                                     java.rmi.RemoteException,
                                                                                     DatosException  {
  InfoEpr resultado = null;
  Empresario epr = null;
  UtilidadesDatos util = UtilidadesDatos.getInstancia();
  Connection con = null;
  try {
    // The connection is taken before the remote call and is released in the finally block on every
    // exit path. The local insert and the identifier change below both run on it.
    con=util.getConnectionTX();
    resultado = this.activaRemoto(isu,datos);
    if((resultado.getErrores()==null) ||
        (resultado.getErrores()!=null && resultado.getErrores().isEmpty()) ||
        (resultado.getErrores().size()==1 && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))){

        inicializaInterfaceHome();

      // cambioConsulta says whether the request, filled by an earlier consultation, already
      // announced a new identifier; cambioActivacion says whether the activation reply did. The
      // four combinations choose the identifier the record is inserted under and the identifier it
      // is then renamed to.
      boolean cambioConsulta = existeCambioIdentificador(datos);
      boolean cambioActivacion = existeCambioIdentificador(resultado);
      // The return-code test is done now, on the request and on the remote reply, because
      // resultado is replaced by the reread record further down.
      boolean isCodiRet4o5 = existeCodiRet4o5(datos)|| existeCodiRet4o5(resultado);

      if(!cambioConsulta && !cambioActivacion){//Caso Normal
        if (logger.isDebugEnabled()) logger.debug("SOLO hay que insertar el nuevo empresario");

        epr=new Empresario();
        epr.create(isu,con,resultado);
      }else if(!cambioConsulta && cambioActivacion){//ACTIX
        if (logger.isDebugEnabled()) logger.debug("Insercion y Cambio de identificador ACTIX");

        // At this point activaRemoto has put the old identifier in CAM_EPR_IDE_EPR_SEC and the new
        // one in CAM_EPR_IDE_EPR_PRI. Inserting under the old one lets
        // realizarCambioIdentificadorLocal find the record there and rename it, which records the
        // change. For example, SEC "A" and PRI "B": the record is inserted as "A", then renamed to
        // "B".
        resultado.put("CAM_EPR_IDE", resultado.get("CAM_EPR_IDE_EPR_SEC"));
        epr=new Empresario();
        epr.create(isu,con,resultado);

        // realizarCambioIdentificadorLocal acts only while CAM_EPR_IDE_NUE is present. Here it is,
        // because cambioActivacion was true.
        resultado.put("CAM_EPR_IDE", resultado.get("CAM_EPR_IDE_EPR_PRI"));
        realizarCambioIdentificadorLocal(isu,con,resultado);

      }else if(cambioConsulta && !cambioActivacion){//CONSK

          if (logger.isDebugEnabled()) logger.debug("Insercion y Cambio de identificador CONSK");

        // Only the consultation announced the change, so the old identifier, the new identifier
        // and CAM_EPR_IDE_NUE are all taken from the request. CAM_EPR_IDE_NUE has to be copied
        // into resultado, or realizarCambioIdentificadorLocal would do nothing.
        resultado.put("CAM_EPR_IDE", datos.get("CAM_EPR_IDE_EPR_SEC"));
        epr=new Empresario();
        epr.create(isu,con,resultado);

        resultado.put("CAM_EPR_IDE", datos.get("CAM_EPR_IDE_EPR_PRI"));
        resultado.put("CAM_EPR_IDE_EPR_PRI", datos.get("CAM_EPR_IDE_EPR_PRI"));
        resultado.put("CAM_EPR_IDE_EPR_SEC", datos.get("CAM_EPR_IDE_EPR_SEC"));
        resultado.put("CAM_EPR_IDE_NUE", datos.get("CAM_EPR_IDE_NUE"));
        realizarCambioIdentificadorLocal(isu,con,resultado);
      }else{
        //AMBOS CONSK y ACTIX
          if (logger.isDebugEnabled()) logger.debug("Insercion y Cambio de identificador ACTIX, CONSK");

        // Both sources announced a change. The record is inserted under the request's old
        // identifier and renamed to the reply's new one. CAM_EPR_IDE_EPR_SEC is overwritten with
        // the request's old identifier, so the rename looks the record up under the identifier it
        // was just inserted with.
        resultado.put("CAM_EPR_IDE", datos.get("CAM_EPR_IDE_EPR_SEC"));
        epr=new Empresario();
        epr.create(isu,con,resultado);
        resultado.put("CAM_EPR_IDE", resultado.get("CAM_EPR_IDE_EPR_PRI"));
        resultado.put("CAM_EPR_IDE_EPR_SEC", datos.get("CAM_EPR_IDE_EPR_SEC"));
        realizarCambioIdentificadorLocal(isu,con,resultado);
      }

      // Each branch above assigns epr, so the full record can be reread here. When a return code
      // was found and only the consultation announced the change, CAM_EPR_IDE in the answer is set
      // to the request's new identifier.
      resultado=epr.getEmpresarioCompleto(isu);
      if(isCodiRet4o5 && cambioConsulta && !cambioActivacion){
        resultado.put("CAM_EPR_IDE", datos.get("CAM_EPR_IDE_EPR_PRI"));
      }
    }

    if (logger.isDebugEnabled()) logger.debug("\n\n------------ RETORNAMOS EL FLUJO A REGLAS ------------\n\n");
  }
  catch (CreateException ce) {
    logger.warn("altaActivacionEmpresario()", ce);
    throw new DatosException(ce.getMessage());
  }
  catch(RemoteException re) {
    // RemoteException and DatosException are rethrown as they came. CreateException keeps its
    // message, and any other exception becomes "ERROR GENERAL DATOS".
    logger.warn("altaActivacionEmpresario()", re);
    throw re;
  }
  catch(DatosException de) {
    logger.warn("altaActivacionEmpresario()", de);
    throw de;
  }
  catch(Exception e) {
    logger.error("altaActivacionEmpresario()", e);
    throw new DatosException("ERROR GENERAL DATOS");
  }
  finally{
    util.closeConnection(con);
  }
  return resultado;
}

  /**
    * Funcion encargada de modificar un Empresario.
    */

  public InfoEpr modificaEmpresario(InterfaceSesionUsuario isu, InfoEpr datos) throws java.rmi.RemoteException,DatosException {
  Empresario empr = null;
  Connection con = null;
  UtilidadesDatos util = UtilidadesDatos.getInstancia();
  InfoEpr resultado = null;
  try{
    con = util.getConnectionTX();
      // The agency authorization check uses CAM_EPR_COD from datos to find the employer's latest
      // authorization.
      if(this.existeAutorizacionAgencia(datos))
        throw new DatosException("EREPR0042");
      // Si existe un cambio de identificador local (el cambio viene desde NEM),
      // primero cambiamos dicho identificador y luego modificamos el EPR
      realizarCambioIdentificadorLocal(isu,con,datos);
      // realizarCambioIdentificadorLocal removes CAM_EPR_IDE_NUE from datos. As a result,
      // modificaRemoto sees no pending change, and for PROCEDENCIA_CCAA it goes on to compare the
      // data with the stored record.
      resultado = this.modificaRemoto(isu,datos);

    if((resultado.getErrores()==null) ||
        (resultado.getErrores()!=null && resultado.getErrores().isEmpty()) ||
        (resultado.getErrores().size()==1 && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))){

        // The record is loaded and modified through the same connection the identifier change
        // used.
        empr = this.obtieneEmpresario(con,(String) datos.get("CAM_EPR_IDE"));
        empr.modificaEmpresario(isu,con,datos);
        resultado = empr.getEmpresarioCompleto(isu);
      }
    }
    catch(DatosException de) {
      logger.warn("modificaEmpresario()", de);
      throw de;
    }
    catch(RemoteException re) {
      logger.warn("modificaEmpresario()", re);
      throw re;
    }
    catch (FinderException fe){
      logger.warn("modificaEmpresario()", fe);
      resultado.addError("NO_EXISTE_EPR");
    }
    catch (Exception e) {
      logger.error("modificaEmpresario()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
    finally{
    util.closeConnection(con);
    }
    return resultado;
  }

  /**
    * Funcion encargada de modificar un Empresario activandolo.
    */

  public InfoEpr modificaActivacionEmpresario(InterfaceSesionUsuario isu, InfoEpr datos) throws DatosException, java.rmi.RemoteException {
    return activaEmpresario(isu, datos);
  }

  /**
    * Funcion encargada de activar un Empresario.
    */

  public InfoEpr activaEmpresario(InterfaceSesionUsuario isu, InfoEpr datos) throws java.rmi.RemoteException,DatosException {
    // EmpresarioAltas is needed only to write the history entry when the old identifier has no
    // record of its own.
    final EmpresarioAltas alta=new EmpresarioAltas(isu);
    InfoEpr resultado=null;
    Empresario empr = null;
    try{
      // activaRemoto defaults a missing IND_NIV_01 to "0" and advances it. For example, "2" gives
      // IND_NIV_00 "2" and IND_NIV_01 "3" in datos.
      resultado = this.activaRemoto(isu,datos);

      if((resultado.getErrores()==null) ||
    	 (resultado.getErrores()!=null && resultado.getErrores().isEmpty()) ||
    	 (resultado.getErrores().size()==1 && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))){

    	// Merging the remote result into the request lets the reply's identifiers win before the
    	// local lookup. This includes the CAM_EPR_IDE_NUE, CAM_EPR_IDE_EPR_SEC and
    	// CAM_EPR_IDE_EPR_PRI values that activaRemoto derived.
    	datos.putAll(resultado);

    	String nifNuevo = (String) datos.get("CAM_EPR_IDE_NUE");
      	if (nifNuevo != null) {
      		// remove() elimina el objeto y devuelve su valor, con lo cual modificamos el datos
      		datos.remove("CAM_EPR_IDE_NUE");
      		// If a record still exists under the old identifier CAM_EPR_IDE_EPR_SEC, that record is
      		// loaded (its rename records the change). Otherwise only a history entry is written and
      		// the record under CAM_EPR_IDE is loaded.
      		if (existeEmpresario((String) datos.get("CAM_EPR_IDE_EPR_SEC"), null)) {
      			empr = obtieneEmpresario((String) datos.get("CAM_EPR_IDE_EPR_SEC"));
      		}
      		else {
      			alta.altaHistorialCambioIdentificador(datos);
      			empr = obtieneEmpresario((String) datos.get("CAM_EPR_IDE"));
      		}
      	}
      	else {
      		empr = obtieneEmpresario((String) datos.get("CAM_EPR_IDE"));
      	}
        // The merged data, with CAM_EPR_IDE_NUE removed, is what the local activation stores. The
        // record is then reread for the answer.
        empr.activaEmpresario(isu,datos);
        resultado=empr.getEmpresarioCompleto(isu);
      }

      if (logger.isDebugEnabled()) logger.debug("Esto es lo que se retorna a reglas\n\n");
      // UtilesInfo.mostrar only traces the returned data.
      UtilesInfo.mostrar(resultado);

    }
    catch(RemoteException re) {
      logger.warn("activaEmpresario()", re);
      throw re;
    }
    catch(DatosException de) {
      logger.warn("activaEmpresario()", de);
      throw de;
    }
    catch (FinderException fe){
      logger.warn("activaEmpresario()", fe);
      resultado.addError("NO_EXISTE_EPR");
    }
    catch(Exception e) {
      logger.error("activaEmpresario()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }

    return resultado;
  }

  /**
    * Funcion encargada de desactivar un Empresario.
    */

  public InfoEpr desactivaEmpresario(InterfaceSesionUsuario isu, InfoEpr datos) throws java.rmi.RemoteException,DatosException {

  InfoEpr resultado=null;
  Empresario empr = null;
    try{
      // desactivaRemoto copies IND_NIV_01 into IND_NIV_00 without advancing it. On success it
      // returns the request data rather than the reply, so CAM_EPR_IDE below is the request's
      // identifier.
      resultado = desactivaRemoto(isu,datos);

      if((resultado.getErrores()==null) ||
          (resultado.getErrores()!=null && resultado.getErrores().isEmpty()) ||
          (resultado.getErrores().size()==1 && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))){
        empr = obtieneEmpresario((String)resultado.get("CAM_EPR_IDE"));
        // The local deactivation receives datos, which now carries the IND_NIV_00 set by the
        // remote step.
        empr.desactivaEmpresario(isu,datos);
        resultado=empr.getEmpresarioCompleto(isu);
      }

      if (logger.isDebugEnabled()) logger.debug("Esto es lo que se retorna a reglas\n\n");
      UtilesInfo.mostrar(resultado);
    }
    catch(RemoteException re) {
      logger.warn("desactivaEmpresario()", re);
      throw re;
    }
    catch(DatosException de) {
      logger.warn("desactivaEmpresario()", de);
      throw de;
    }
    catch (FinderException fe){
      logger.warn("desactivaEmpresario()", fe);
      resultado.addError("NO_EXISTE_EPR");
    }
    catch(Exception e) {
      logger.error("desactivaEmpresario()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }


    return resultado;
  }

  /**
	 * Cambia el identificador de un empresario en remoto y en local.
	 * <p>
	 * <pre>
	 * <b>
	 * En el retorno:
	 * CAM_EPR_IDE -> Toma el valor de CAM_EPR_IDE_NUE del parametro pasado por entrada.
	 * CAM_EPR_FEC_CAM_IDE
	 * CAM_EPR_IDE_EPR_PRI -> Mismo que CAM_EPR_IDE
	 * CAM_EPR_IDE_EPR_SEC -> Mismo que CAM_EPR_IDE del parametro pasado por entrada.
	 * </b>
	 * </pre>
	 * </p>
	 */
  public InfoEpr cambioIdentificadorEmpresario(final InterfaceSesionUsuario isu, final InfoEpr datos) throws RemoteException,DatosException {
    InfoEpr resultado = null;
    try {
      if (logger.isDebugEnabled()) logger.debug("CAMBIO DE IDENTIFICADOR DE EMPRESARIO LOCAL+REMOTO.");
      // cambiaIdentificadorRemoto advances the level indicators in datos before sending it. The
      // local rename below therefore stores the advanced levels.
      resultado = cambiaIdentificadorRemoto(isu, datos);
      if (    (resultado.getErrores()==null)
          ||  (resultado.getErrores()!=null && resultado.getErrores().isEmpty())
          ||  (resultado.getErrores().size()==1 && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))){

          // The identifier fields are rewritten in this order because CAM_EPR_IDE_EPR_SEC must
          // capture the old CAM_EPR_IDE before it is overwritten. For example, CAM_EPR_IDE "A" and
          // CAM_EPR_IDE_NUE "B" become PRI "B", SEC "A" and CAM_EPR_IDE "B", and CAM_EPR_IDE_NUE
          // is removed.
          datos.put("CAM_EPR_FEC_CAM_IDE", new Fecha().fechaAString());
          datos.put("CAM_EPR_IDE_EPR_PRI", datos.get("CAM_EPR_IDE_NUE"));
          datos.put("CAM_EPR_IDE_EPR_SEC", datos.get("CAM_EPR_IDE"));
          datos.put("CAM_EPR_IDE", datos.get("CAM_EPR_IDE_NUE"));
          datos.remove("CAM_EPR_IDE_NUE");

          final String emaCod =(String)datos.get("CAM_EPR_COD");
          // A null identifier makes existeEmpresario resolve by internal code. When no local
          // record has that code, the rewritten fields are merged into the remote result and
          // returned without a local write.
          if (existeEmpresario(null,emaCod)) {
		  final Empresario empr = obtieneEmpresarioCodigo(emaCod);
              empr.cambioIdentificadorEmpresario(isu, datos);
              resultado = empr.getEmpresarioCompleto(isu);
      }
      else {
    	  resultado.putAll(datos);
      }

          if (logger.isDebugEnabled()) logger.debug("Retorno de cambioIdentificadorEmpresario:");
          UtilesInfo.mostrar(resultado);
      }
    }
    catch(RemoteException re) {
      logger.warn("cambioIdentificadorEmpresario()", re);
      throw re;
    }
    catch(DatosException de) {
      logger.warn("cambioIdentificadorEmpresario()", de);
      throw de;
    }
    catch (FinderException fe){
      logger.warn("cambioIdentificadorEmpresario()", fe);
      resultado.addError("NO_EXISTE_EPR");
    }
    catch(Exception e) {
      logger.error("cambioIdentificadorEmpresario()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
    return resultado;
  }

  public void borrarConsEplEpr(final InterfaceSesionUsuario isu, final String ruta, final String idTransaccion) throws RemoteException {

      try {
          if (logger.isDebugEnabled()) logger.debug("Entrando en borrarConsNomApe");

          final EmpresarioModificaciones modifica= new EmpresarioModificaciones(isu);
          // The number of rows affected is only logged. DatosException and every other Exception
          // are caught and logged, so the caller receives no indication of failure.
          final BigDecimal retorno = modifica.borrarConsEplEpr(isu, ruta, idTransaccion);

          if (logger.isDebugEnabled()) logger.debug("Saliendo de borrarConsEprEpl. Registros modificados: "+retorno);

      } catch(final DatosException de) {
          logger.error("Error DatosException PFS en borrarConsEplEpr - error: "+de);
      }
      catch (final Exception e) {
          logger.error("Error Exception PFS en borrarConsEplEpr - error: "+e);
      }
  }

  public void actualizarEstadoConsEplEpr(final InterfaceSesionUsuario isu, final String idTransaccion, final String estado) throws RemoteException {

    try {
        if (logger.isDebugEnabled()) logger.debug("Entrando en actualizarEstadoConsEplEpr");

        final EmpresarioModificaciones modifica= new EmpresarioModificaciones(isu);
        // As in borrarConsEplEpr, the row count is only logged and failures are swallowed after
        // being logged.
        final BigDecimal retorno = modifica.actualizarEstadoConsEplEpr(isu, idTransaccion, estado);

        if (logger.isDebugEnabled()) logger.debug("Saliendo de actualizarEstadoConsEplEpr. Registros modificados: "+retorno);
    }
    catch(final DatosException de) {
      logger.error("Error DatosException EPR en actualizarEstadoConsEplEpr - error: "+de);
    }
    catch (final Exception e) {
      logger.error("Error Exception EPR en actualizarEstadoConsEplEpr - error: "+e);
    }
  }

  /**
    * Metodo encargado de borrar un Empresario del sistema.
    */
  public InfoEpr borraEmpresario(InterfaceSesionUsuario isu, InfoEpr datos) throws DatosException, java.rmi.RemoteException  {

    InfoEpr resultado=null;
    Empresario empr = null;
    try {
      // borraRemoto advances IND_NIV_01 before sending, and on success returns the request data.
      resultado = borraRemoto(isu,datos);

      if((resultado.getErrores()==null) ||
          (resultado.getErrores()!=null && resultado.getErrores().isEmpty()) ||
          (resultado.getErrores().size()==1 && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))){
        empr = obtieneEmpresario((String)resultado.get("CAM_EPR_IDE"));
        // The local delete takes the internal code from the request, while the record was loaded
        // by the identifier in the remote result. A successful delete answers an empty InfoEpr.
        empr.borraEmpresario(isu,(String)datos.get("CAM_EPR_COD"));
        resultado=new InfoEpr();
      }
      if (logger.isDebugEnabled()) logger.debug("Esto es lo que se retorna a reglas\n\n");
      UtilesInfo.mostrar(resultado);
    }
    catch(RemoteException re) {
      logger.warn("borraEmpresario()", re);
      throw re;
    }
    catch(DatosException de) {
      logger.warn("borraEmpresario()", de);
      throw de;
    }
    catch (FinderException fe){
      logger.warn("borraEmpresario()", fe);
      resultado.addError("NO_EXISTE_EPR");
    }
    catch(Exception e) {
      logger.error("borraEmpresario()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
    return resultado;
  }

  /**
    *  Responde si existe o no un empresario
    */

  public boolean existeEmpresario(String nif, String emaCod) throws RemoteException, DatosException {
  Empresario empr=null;
  try{
    // A non-empty fiscal identifier takes priority; emaCod is consulted only when nif is null or
    // "".
    if(nif!=null && !nif.equals("")){
        empr = obtieneEmpresario(nif);
        if (logger.isDebugEnabled()) logger.debug("EL EMPR ES :\n "+empr);
        return empr.getExiste();
    }else{
      EmpresarioConsultas consulta=new EmpresarioConsultas();
      // existeClaveCompuesta maps an internal code to a fiscal identifier and answers null or "-1"
      // when there is none.
      String clave=consulta.existeClaveCompuesta(emaCod);
      if((clave!=null) && (!clave.equals("-1"))){
          empr = obtieneEmpresario(clave);
        if (logger.isDebugEnabled()) logger.debug("EL EMPR ES :\n "+empr);
        return empr.getExiste();
      }else{
        // This exception is caught just below, so an unknown code ends as false rather than as an
        // error.
        throw new DatosException ("NO_EXISTE_EPR");
      }
    }
  } catch (Exception e) {
    logger.warn("existeEmpresario()", e);
    String error = e.getMessage();
    if (logger.isDebugEnabled()) logger.debug("EL CODIGO DE ERROR ES = "+error);

    // Only the message NO_EXISTE_EPR, in any case, counts as absence. Every other failure is
    // logged again and rethrown as DatosException with the same message.
    if (error.equalsIgnoreCase("NO_EXISTE_EPR")) {
      return false;
    }
    logger.error("existeEmpresario()", e);
    throw new DatosException(e.getMessage());
  }
  }

  /**
   * Funcion encargada de activar, o modificar si ya esta activo, los datos
   * locales del Empresario.
    */

      public String activaEmpresarioLocal(InterfaceSesionUsuario isu,
                                  String eprNifNue,
                                  InfoEpl infoEpl) throws RemoteException, DatosException
      {
          try {
              logger.debug("--> PCA: cambioIdentificadorEmpresario");
              logger.debug("--> PCA: eprNifNue: " + eprNifNue);
              // The record is loaded under the new identifier. A FinderException here ends the
              // method with null.
              Empresario empr = new Empresario(eprNifNue);
              InfoEpr datosEpr = empr.getEmpresarioCompleto(isu);

              InfoEpl aux = new InfoEpl();
              // A copy of infoEpl is overlaid on the stored data. CAM_EPR_COD is dropped so the
              // stored internal code is kept, CAM_EPR_IDE_NUE is dropped, and CAM_EPR_IDE is
              // pinned to eprNifNue.
              aux.putAll(infoEpl);
              aux.remove("CAM_EPR_COD");
              aux.remove("CAM_EPR_IDE_NUE");
              aux.put("CAM_EPR_IDE", eprNifNue);
              datosEpr.putAll(aux);

              // estaActivo loads the record again and reads its active flag. An inactive record is
              // activated with the merged data; an active one is modified instead.
              if (!this.estaActivo(eprNifNue)) {
                  empr.activaEmpresario(isu, datosEpr);
              }
              else {
                  empr.modificaEmpresario(isu, datosEpr);
              }
              return empr.getCodigoInterno();
          }
          catch (FinderException e) {
            // Only FinderException is absorbed, answering null; DatosException propagates to the
            // caller.
            e.printStackTrace();
            return null;
          }

      }

  public InfoEpr altaEmpresarioConsulta(InterfaceSesionUsuario isu, String eprNifNue, InfoEpl infoEpl)
          throws RemoteException, DatosException, CreateException
  {
    InterfaceServicioComunicaciones comunicaciones=new InterfaceServicioComunicaciones();
    InfoComunicaciones infoCom=new InfoComunicaciones();
    // CAM_EPR_IDE is written into the caller's infoEpl as well as into the request sent to
    // consultaEmpresario.
    infoEpl.put("CAM_EPR_IDE",eprNifNue);
    infoCom.putAll(infoEpl);
    infoCom=comunicaciones.consultaEmpresario(isu, infoCom);

    InfoEpr datosEpr = new InfoEpr();
    datosEpr.putAll(infoCom);
    // CAM_EPR_IDE is set again after the merge, so the record is created under eprNifNue even if
    // the reply carried a different identifier.
    datosEpr.put("CAM_EPR_IDE",eprNifNue);
    Empresario empr=new Empresario();

    empr.create(isu, datosEpr);
    return empr.getEmpresarioCompleto(isu);
  }

  public InfoEpl altaEmpresario(InterfaceSesionUsuario isu, String eprNifNue, InfoEpl infoEpl)
          throws RemoteException, DatosException, CreateException
  {
    InterfaceServicioComunicaciones comunicaciones=new InterfaceServicioComunicaciones();
    InfoComunicaciones infoCom=new InfoComunicaciones();
    // Same consultation-and-create sequence as altaEmpresarioConsulta. The difference is that it
    // answers the caller's infoEpl, enriched with the reply and the new internal code, instead of
    // the stored record.
    infoEpl.put("CAM_EPR_IDE",eprNifNue);
    infoCom.putAll(infoEpl);
    infoCom=comunicaciones.consultaEmpresario(isu, infoCom);

    InfoEpr datosEpr = new InfoEpr();
    datosEpr.putAll(infoCom);
    datosEpr.put("CAM_EPR_IDE",eprNifNue);
    Empresario empr=new Empresario();

    empr.create(isu, datosEpr);
    String ema_cod=empr.getCodigoInterno();
    infoEpl.putAll(infoCom);
    infoEpl.put("CAM_EPR_COD", ema_cod);
    return infoEpl;
  }

  public boolean estaActivo(String nif) throws RemoteException, DatosException {
    Empresario empr=null;
    try{
      // Any failure, including a record that does not exist, is rethrown as DatosException with
      // the original message.
      empr = obtieneEmpresario(nif);
      if (logger.isDebugEnabled()) logger.debug("EL EPR ES :\n "+empr);
      return empr.getActiva();
    } catch (Exception e) {
      logger.error("estaActivo() EN OBTENCION DATOS PROPIOS",e);
      throw new DatosException(e.getMessage());
    }
  }

  /**
    *  Responde los datos existentes en un empresario.
    */
  public InfoEpr consultaEmpresario(InterfaceSesionUsuario isu, InfoEpr datos) throws RemoteException, DatosException {
  String nif=(String)datos.get("CAM_EPR_IDE");
  try{
    // An empty or missing CAM_EPR_IDE answers null rather than an error.
    if(nif==null || nif.equals(""))
        return null;
    Empresario empr = obtieneEmpresario(nif);
    if (logger.isDebugEnabled()) logger.debug("EL EMPR ES :\n "+empr);
      return empr.getEmpresarioCompleto(isu);
  } catch (Exception e) {
    logger.warn("consultaEmpresario()", e);
    String error = e.getMessage();
    if (logger.isDebugEnabled()) logger.debug("EL CODIGO DE ERROR ES = "+error);

    // A not-found message becomes an InfoEpr whose error list holds it. Any other failure is
    // rethrown.
    if (error.equalsIgnoreCase("NO_EXISTE_EPR")) {
      InfoEpr erroneo = new InfoEpr();
      erroneo.addError(error);
      return erroneo;
    }
    logger.error("consultaEmpresario()", e);
    throw new DatosException(e.getMessage());
  }
}

  /**
	 * Responde los datos de un empresario buscado por codigo interno o,
	 * si este no se informa, por NIF.
	 */
	public InfoEpr consultaEmpresario(final InterfaceSesionUsuario isu, final String nif, final String emaCod) throws RemoteException, DatosException {
		Empresario empr=null;
		try{
	    	// A non-empty internal code takes priority over nif. An unresolved code answers
	    	// NO_EXISTE_EPR without trying the fiscal identifier.
	    	if(StringUtils.isNotEmpty(emaCod)){
	    		EmpresarioConsultas consulta=new EmpresarioConsultas();
		    	String clave=consulta.existeClaveCompuesta(emaCod);
		    	if((clave!=null) && (!clave.equals("-1"))){
		    		empr = obtieneEmpresario(clave);
		    		return empr.getEmpresarioCompleto(isu);
		    	}
		    	final InfoEpr error = new InfoEpr();
		        error.addError("NO_EXISTE_EPR");
		    	return error;
	    	}
	    	else {
	    		empr = obtieneEmpresario(nif);
	    		return empr.getEmpresarioCompleto(isu);
	    	}
		} catch (Exception e) {
			logger.warn("consultaEmpresario()", e);
			final String error = e.getMessage();
			if (logger.isDebugEnabled()) logger.debug("EL CODIGO DE ERROR ES = "+error);

			if (error.equalsIgnoreCase("NO_EXISTE_EPR")) {
				final InfoEpr erroneo = new InfoEpr();
				erroneo.addError(error);
				return erroneo;
			}
			logger.error("consultaEmpresario()", e);
			throw new DatosException(e.getMessage());
		}
	}

  /**
    * Responde los datos historicos de un empresario.
    */

  public InfoEpr consultaEmpresarioHistorico(InterfaceSesionUsuario isu, String nif) throws java.rmi.RemoteException, DatosException {

  // The result is created before the lookup so that a FinderException can still be answered as an
  // InfoEpr carrying NO_EXISTE_EPR.
  InfoEpr resultado = new InfoEpr();
  resultado.setInterfaceTV(isu);

  try{
    Empresario empr = obtieneEmpresario(nif);
    resultado = empr.getEmpresarioHistorico(isu);
  }catch(RemoteException re) {
    logger.warn("consultaEmpresarioHistorico()", re);
    throw re;
  }
  catch(DatosException de) {
    logger.warn("consultaEmpresarioHistorico()", de);
    throw de;
  }
  catch (FinderException fe){
    logger.warn("consultaEmpresarioHistorico()", fe);
    resultado.addError("NO_EXISTE_EPR");
  }
  catch(Exception e) {
    logger.error("consultaEmpresarioHistorico()", e);
    throw new DatosException("ERROR GENERAL DATOS");
  }
  return resultado;
  }

  /**
    *  Responde el domicilio de un empresario.
    */

  public InfoEpr consultaDomicilioEmpresario(InterfaceSesionUsuario isu, String nif) throws RemoteException, DatosException {
    try{
      // Any failure, including not found, is rethrown as DatosException with the original message.
      Empresario empr = obtieneEmpresario(nif);
    if (logger.isDebugEnabled()) logger.debug("EL EMPR ES :\n "+empr);
      return empr.getDomicilioEmpresario(isu);
    } catch (Exception e) {
      logger.error("consultaDomicilioEmpresario()  EN OBTENCION DATOS PROPIOS", e);
      throw new DatosException(e.getMessage());
    }
  }

  /**
    * Responde los contratos de un empresario.
    */
  public ArrayList consultaContratosEmpresario(InterfaceSesionUsuario isu, InfoEpr datos) throws RemoteException,DatosException {
    String nif=(String)datos.get("CAM_EPR_IDE");
    try{
      // An empty or missing identifier answers null instead of an empty list.
      if(nif==null || nif.equals(""))
        return null;
      Empresario empr = obtieneEmpresario(nif);
      if (logger.isDebugEnabled()) logger.debug("EL EMPR ES :\n "+empr);
      return empr.getContratosEmpresario(isu);
    } catch (Exception e) {
      logger.error("consultaContratosEmpresario() EN OBTENCION DATOS PROPIOS", e);
      throw new DatosException(e.getMessage());
    }
  }

/**
 * Comprueba si existen empresarios duplicados/triplicados dados por el CAF y el uuid de municipio.
 *
 * @param caf CAF de la agencia de colocacion.
 * @param municipio UUID del municipio.
 * @throws RemoteException error
 * @throws DatosException
 */
  public boolean existenDuplicidadesEmpresario(String caf, String municipio) throws RemoteException, DatosException{
    try{
      ConsultasMasivas consultas = new ConsultasMasivas();
      // DatosException is rethrown unchanged; ConsultasMasivas performs the check.
      return consultas.existenDuplicados(caf, municipio);
    }catch(DatosException de){
      throw de;
    }
  }


/**
 * Consulta los empresarios duplicados/triplicados dados por el CAF y el uuid de municipio.
 *
 * @param isu sesion usuario.
 * @param caf CAF de la agencia de colocacion.
 * @param municipio UUID del municipio.
 * @throws RemoteException error
 * @throws DatosException
 */
  public ArrayList consultaDuplicidadesEmpresario(InterfaceSesionUsuario isu, String caf, String municipio) throws RemoteException, DatosException{
    try{
      ConsultasMasivas consultas = new ConsultasMasivas();
      return consultas.consultaDuplicados(caf, municipio);
    }catch(DatosException de){
      throw de;
    }
  }

  /**
   * Obtiene los codigos de la forma juridica asignada al empresario.
   * @param ema_cod cod empr
   * @return String
   * @throws RemoteException
   * @throws DatosException
   */
  public String obtenerFormaJuriEmpresario(String ema_cod) throws RemoteException, DatosException {
    
    EmpresarioConsultas consulta=new EmpresarioConsultas();
    // Delegates directly to EmpresarioConsultas without loading the Empresario.
    return consulta.consultaFormaJuridica(ema_cod);
  }

  /**
    * Funcion encargada de comprobar que un Empresario existe en el sistema y nos
    * retorna los datos comunes con Pantallas Informaticas.
    */
  public InfoEpr consultaDatosComunes(InterfaceSesionUsuario isu, String nif) throws RemoteException, DatosException {
    try{
      if(nif==null || nif.equals("")){
        // This DatosException is not a FinderException. It therefore reaches the generic branch
        // and is rethrown there as a DatosException with the message NO_EXISTE_EPR.
        throw new DatosException("NO_EXISTE_EPR");
      }

      Empresario empr = obtieneEmpresario(nif);
      if (logger.isDebugEnabled()) logger.debug("EL EMPR ES :\n "+empr);
      return empr.getDatosComunes(isu);
    } catch(FinderException fe) {
        logger.warn("consultaDatosComunes() ", fe);
        if (logger.isDebugEnabled()) logger.debug("ERROR = "+fe.getMessage());
        InfoEpr error = new InfoEpr();
        error.addError(fe.getMessage());
        return error;
    }catch (Exception e) {
      logger.warn("consultaDatosComunes() EN OBTENCION DATOS PROPIOS", e);
      throw new DatosException(e.getMessage());
    }
  }

  /**
    * Funcion encargada de comprobar que un Empresario existe en el sistema y nos
    * retorna sus datos propios.
    */
  public InfoEpr consultaDatosPropios(InterfaceSesionUsuario isu,String nif) throws RemoteException, DatosException {
  
    try{

      if(nif==null || nif.equals("")) {
          // An empty identifier fails with "NIF ERRONEO" through the generic branch. A
          // FinderException from the lookup is answered as an InfoEpr with its message.
          throw new DatosException("NIF ERRONEO");
      }

      Empresario empr = obtieneEmpresario(nif);
      if (logger.isDebugEnabled()) logger.debug("EL EMPR ES :\n "+empr);
      return empr.getDatosPropios(isu);
    } catch(FinderException fe) {
        logger.warn("consultaDatosPropios()", fe);
        if (logger.isDebugEnabled()) logger.debug("ERROR = "+fe.getMessage());
        InfoEpr error = new InfoEpr();
        error.addError(fe.getMessage());
        return error;
      }
      catch (Exception e) {
      logger.warn("consultaDatosPropios() MOTIVO EN OBTENCION DATOS PROPIOS", e);
        throw new DatosException(e.getMessage());
      }
  }

  /**
   * @param nif nif del empresario
   * @return true o false
   */
  public boolean existenEmpleadoresAsociados(String nif) throws RemoteException, DatosException {
    EmpresarioConsultas consulta=new EmpresarioConsultas();
    return consulta.hayEmpleadoresAsociados(nif);
  }

  /**
   * @param nif nif del empresario
   * @return true o false
   */
  public boolean existenEmpleadoresAsociadosActivos(String nif) throws RemoteException, DatosException {
    EmpresarioConsultas consulta=new EmpresarioConsultas();
    return consulta.hayEmpleadoresAsociadosActivos(nif);
  }

  /**
   * Obtiene el ema_cod de un EPR.
   * @param nifEmpresario Nif Empresario
    */

  public InfoEpr consultaClaveEmpresario(InterfaceSesionUsuario isu,String nifEmpresario,String codigoEmpresario) throws RemoteException, DatosException {

  InfoEpr solucion = new InfoEpr();
  try{
      // Only null selects the code path. An empty string is still looked up as a fiscal
      // identifier.
      if(nifEmpresario!=null){
          Empresario empr = obtieneEmpresario(nifEmpresario);
          solucion.put("CAM_EPR_IDE",nifEmpresario);
          solucion.put("CAM_EPR_COD",empr.getCodigoInterno());
          return solucion;
      }
      else{
          EmpresarioConsultas consulta=new EmpresarioConsultas();
          String clave=consulta.existeClaveCompuesta(codigoEmpresario);
          // An unresolved code becomes NO_EXISTE_EPR. Because that is a DatosException, it is
          // rethrown by the generic branch rather than answered as an InfoEpr.
          if((clave==null)||(clave.equals("-1"))){
              throw new DatosException("NO_EXISTE_EPR");
          }
          solucion.put("CAM_EPR_IDE",clave);
          solucion.put("CAM_EPR_COD",codigoEmpresario);
          return solucion;
      }
  }catch (FinderException fe){
             logger.warn("consultaClaveEmpresario()", fe);
             if (logger.isDebugEnabled()) logger.debug("ERROR = "+fe.getMessage());
             InfoEpr error = new InfoEpr();
             error.addError(fe.getMessage());
             return error;
         }catch(Exception e){
             logger.error("consultaClaveEmpresario() EN CONSULTA CLAVES EPR", e);
             throw new DatosException(e.getMessage());
         }
}

/**
    * Funcion encargada de comprobar que un Empresario existe en el sistema y nos
    * retorna los datos Principales del empresario relacionados con Pantallas Informaticas.
    * Busca por NIF o, si este no se informa, por codigo interno.
    */
  public InfoEpr consultaDatosPrincipales(InterfaceSesionUsuario isu, String nif, String emaCod) throws RemoteException, DatosException {
	  Empresario empr=null;
	  try{
		  // A non-empty fiscal identifier takes priority. Otherwise the internal code is resolved
		  // first, and a missing match is thrown as NO_EXISTE_EPR.
		  if(nif!=null && !nif.equals("")){
			  empr = obtieneEmpresario(nif);
			  return empr.getDatosPrincipales(isu);
		  }
		  final EmpresarioConsultas consulta=new EmpresarioConsultas();
		  final String clave=consulta.existeClaveCompuesta(emaCod);
		  if((clave==null) || (clave.equals("-1"))){
			  throw new DatosException ("NO_EXISTE_EPR");
		  }
		  empr = obtieneEmpresario(clave);
		  if (logger.isDebugEnabled()) logger.debug("EL EMPR ES :\n "+empr);
		  return empr.getDatosPrincipales(isu);

	  }catch(FinderException fe) {
		  InfoEpr error;
		  error = new InfoEpr();
		  logger.warn("consultaDatosPrincipales() ", fe);
		  if (logger.isDebugEnabled()) logger.debug("ERROR = "+fe.getMessage());
		  error.addError(fe.getMessage());
		  return error;
	  }
	  catch (Exception e) {
		  logger.warn("consultaDatosPrincipales() EN OBTENCION DATOS PROPIOS", e);
		  throw new DatosException(e.getMessage());
	  }
}

  public InfoEpr consultaAgenciesEpr(InterfaceSesionUsuario isu, InfoEpr datosCerca)
                 throws RemoteException,DatosException {
      Connection con=null;
      InfoEpr infoResult = new InfoEpr();
      UtilidadesDatos util=UtilidadesDatos.getInstancia();
      // The connection is taken before the try block and released in its finally.
      // EmpresarioConsultas writes the findings into infoResult, which is returned.
      con=util.getConnectionJTA();
      try {
      EmpresarioConsultas consulta=new EmpresarioConsultas();
      consulta.consultaAgenciaEpr(con, datosCerca, infoResult);
      } finally { util.closeConnection(con); }

      return infoResult;
  }


  /**
     * Metodo encargado de realizar la consulta de cambios
     * de identificador fiscal ocurridos durante un rango de fechas.
     * @return ArrayList con los empleadores que han sufrido cambio
     * de identificador fiscal ocurridos durante un rango de fechas.
     */

  public ArrayList consultaCanvisIdEpr(String dataIni, String dataFi, String limit) throws RemoteException, DatosException{
      Connection con = null;
      EmpresarioConsultas ec=new EmpresarioConsultas();
      UtilidadesDatos util=UtilidadesDatos.getInstancia();
      try{
        con = util.getConnectionTX();
        return ec.llistatCanvisIdeEpr(con, dataIni, dataFi, limit);
      }catch(DatosException de){
        logger.warn("consultaCanvisIdEpr()", de);
        throw de;
      }
      finally {
        try {
            // This connection is closed with Connection.close directly. A failure to close is only
            // logged and does not replace the query result or exception.
            if(con!=null) con.close();
          }catch (SQLException sqle){
            logger.fatal("consultaCanvisIdEpr() Error al cerrar conexion ", sqle);
          }
      }
  }


/**
  * Metodo que consulta si un Empr existe en el sistema SEPE
  */

  public boolean existeEmpresarioSepeE(String nif) throws RemoteException {

      // Asks SEPE through the same consultation as consultaEmpresarioSepeE; a failure answers false.
      try {
          return consultaEmpresarioSepeE(null, nif).getExiste();
      } catch (DatosException de) {
          logger.warn("existeEmpresarioSepeE()", de);
          return false;
      }
  }

/**
  * Se consulta un empresario con NIF en SEPE y se devuelve un objeto de tipo INFOEPR rellenado con
  * los datos de SEPE
  */
  public InfoEpr consultaEmpresarioSepeE(final InterfaceSesionUsuario isu, final String nifEmpr) throws RemoteException,DatosException {

    try {
	  logger.debug("PCA: PAS 1");
	  // Any property value other than "activa", compared ignoring case, stops the consultation
	  // with "TUXEDO DESACTIVADO" before the watchdog or the remote call is used.
	  conexionTuxedo = System.getProperty("sicas.factoria.dao.tuxedo");
	  logger.debug("PCA: PAS 2");
      if ( !conexionTuxedo.equalsIgnoreCase("activa") ){
        throw new DatosException("TUXEDO DESACTIVADO");
      }

      final InfoEpr datos = new InfoEpr();
      // When SicasWatchDog reports NEMCONSK unavailable, the answer carries only
      // SERVICIO_NO_RESPONDE, without PROCEDENCIA.
      if (! SicasWatchDog.servicioDisponible("NEMCONSK") ){
          datos.addError("SERVICIO_NO_RESPONDE");
          return datos;
      }

      datos.setInterfaceTV(isu);
      InterfaceServicioComunicaciones comunicaciones=new InterfaceServicioComunicaciones();
      InfoComunicaciones infoCom=new InfoComunicaciones();

      infoCom.put("CAM_EPR_IDE",nifEmpr);
      infoCom = comunicaciones.consultaEmpresario(isu, infoCom);

      if(infoCom.getErrores().size()>0){
        List errores = infoCom.getErrores();
        if (logger.isDebugEnabled()) logger.debug("LOS ERRORES SON = "+errores);

            if (logger.isDebugEnabled()) logger.debug("Dev >> 2.4.14 > infoCom: "+infoCom.toString());

            // On errors, the reply data is still copied and its error list replaces the answer's.
            datos.putAll(infoCom);

          datos.setErrores(infoCom.getErrores());
      }else{
              datos.putAll(infoCom);

              // A reply announcing a new identifier is normalised. For example, CAM_EPR_IDE "A"
              // with CAM_EPR_IDE_NUE "B" gives CAM_EPR_IDE "B", SEC "A" and PRI "B", both dates
              // set to the current date from Fecha, and CAM_EPR_IDE_NUE left in place.
              String nifNuevo = (String) datos.get("CAM_EPR_IDE_NUE");
              if (nifNuevo!=null){
                  String nif = (String) datos.get("CAM_EPR_IDE");
                  datos.put("CAM_EPR_IDE",nifNuevo);
                  datos.put("CAM_EPR_IDE_EPR_SEC",nif);
                  datos.put("CAM_EPR_IDE_EPR_PRI",nifNuevo);
                  Fecha fec = new Fecha();
                  datos.put("CAM_EPR_FEC_CAM_IDE",fec.fechaAString());
                  datos.put("CAM_EPR_FEC_ULT_MOD",fec.fechaAString());
              }
              if (logger.isDebugEnabled()) logger.debug("Los datos despues del putall son: "+datos);
          }
      // PROCEDENCIA_SEPE marks the data as coming from this consultation, both after errors and
      // after success.
      datos.put("PROCEDENCIA","PROCEDENCIA_SEPE");
      if (logger.isDebugEnabled()) logger.debug("Esto es lo que se retorna a reglas\n\n");
      UtilesInfo.mostrar(datos);
      return datos;
    }
    catch(DatosException de){
      logger.warn("consultaEmpresarioSepeE()", de);
      throw de;
    }
    catch(Exception e) {
      logger.error("consultaEmpresarioSepeE()", e);
      throw new DatosException("ERROR GENERAL REMOTO");
    }
  }

/**
  * Se consulta un empresario con NIF en SEPE la cuenta cotizacion y se devuelve un objeto de tipo INFOEPR rellenado con
  * los datos de SEPE y si se requiere tambien los parametros de consulta utilizados
  */
  public InfoEpr consultaCCEmpresarioSepeE(final InterfaceSesionUsuario isu, final String nifEpr) throws RemoteException,DatosException {
   try {
	  if (logger.isDebugEnabled()) logger.debug("consultaCCEmpresarioSepeE, entrando");
   conexionTuxedo = System.getProperty("sicas.factoria.dao.tuxedo");
   if ( !conexionTuxedo.equalsIgnoreCase("activa") )
   {
    // Same property test as consultaEmpresarioSepeE, but the service checked by the watchdog is
    // NEMCOCSK.
    throw new DatosException("TUXEDO DESACTIVADO");
   }

   final InfoEpr datos = new InfoEpr();
   if (! SicasWatchDog.servicioDisponible("NEMCOCSK") ){
    datos.addError("SERVICIO_NO_RESPONDE");
    return datos;
   }
   datos.setInterfaceTV(isu);
   final InterfaceServicioComunicaciones comunicaciones=new InterfaceServicioComunicaciones();
   InfoComunicaciones infoCom=new InfoComunicaciones();
   infoCom.put("CAM_EPR_IDE",nifEpr);
   final InfoComunicaciones infoComParams =  new InfoComunicaciones();
   infoComParams.put("CAM_EPR_IDE",nifEpr);
   // The request actually sent is infoComParams. The reply replaces infoCom, whose own CAM_EPR_IDE
   // is not sent.
   infoCom = comunicaciones.consultaCCEmpresario(isu, infoComParams);
   if ("2".equalsIgnoreCase((String)infoCom.get("CODI_RETORN_CONS_CC_EPR"))){
	   // Codigo de retorno 2: se registra la consulta con sus parametros en la tabla de transferencias
	   if (logger.isDebugEnabled()) logger.debug("consultaCCEmpresarioSepeE --> Codigo retorno 2: Resultado en ");
	   // The user id from the session is added to the parameters, and both are merged into the
	   // reply before the transfer record is inserted.
	   infoComParams.put("USUARIO", isu.getIdUsuario());
       infoCom.putAll(infoComParams);
       try {
           final TablaControlTransferencia tbCtr = new TablaControlTransferencia();
           tbCtr.insertaConParamsCCsEpr(infoCom);
           // The code "2" is returned only if the insert succeeds. An insert failure is logged,
           // and the caller gets a result with no code and the error ERROR GENERAL DATOS.
           datos.put("CODI_RETORN_CONS_CC_EPR", "2");
       } catch (Exception e) {
           logger.debug("consultaCCEmpresarioSepeE: Error al insertar registro de transferencia i parametros");
           logger.error(e);
           e.printStackTrace();
           datos.addError("ERROR GENERAL DATOS");
       }
    }else{
     // Any other return code is handled like consultaEmpresarioSepeE, including the identifier
     // normalisation when CAM_EPR_IDE_NUE is present.
     if(infoCom.getErrores().size()>0){
       final List errores = infoCom.getErrores();
       if (logger.isDebugEnabled()) logger.debug("LOS ERRORES SON = "+errores);
       if (logger.isDebugEnabled()) logger.debug(" infoCom: " + infoCom.toString());
       datos.putAll(infoCom);
       datos.setErrores(infoCom.getErrores());
     }else{
       datos.putAll(infoCom);
       final String nifNuevo = (String) datos.get("CAM_EPR_IDE_NUE");
       if (nifNuevo!=null){
        final String nif = (String) datos.get("CAM_EPR_IDE");
        datos.put("CAM_EPR_IDE",nifNuevo);
        datos.put("CAM_EPR_IDE_EPR_SEC",nif);
        datos.put("CAM_EPR_IDE_EPR_PRI",nifNuevo);
        final Fecha fec = new Fecha();
        datos.put("CAM_EPR_FEC_CAM_IDE",fec.fechaAString());
        datos.put("CAM_EPR_FEC_ULT_MOD",fec.fechaAString());
       }
       if (logger.isDebugEnabled()) logger.debug("Los datos despues del putall son: "+datos);
     }
    }
  datos.put("PROCEDENCIA","PROCEDENCIA_SEPE");
  if (logger.isDebugEnabled()) logger.debug("Esto es lo que se retorna a reglas\n\n");
  UtilesInfo.mostrar(datos);
  return datos;
 }
 catch(DatosException de){
  logger.warn("consultaCCEmpresarioSepeE()", de);
  throw de;
 }
 catch(Exception e) {
  logger.error("consultaCCEmpresarioSepeE()", e);
  throw new DatosException("ERROR GENERAL REMOTO");
 }
}

  public List consultaParamBusquedaSepeE(InterfaceSesionUsuario isu) throws RemoteException {
    EmpresarioConsultas ec = null;

    Connection con = null;
    List alresultado = new ArrayList();
    UtilidadesDatos util=UtilidadesDatos.getInstancia();
    try{
        if (logger.isDebugEnabled()) logger.debug("Entrando en consultaParamBusquedaSepeE");

      // FactoriaConexiones provides this connection, and UtilidadesDatos releases it in the
      // finally block.
      con=FactoriaConexiones.getConnection(false);
      ec = new EmpresarioConsultas();

      alresultado=ec.consultaParamBusquedaEplEprSepeE(isu,con);

      if (logger.isDebugEnabled()) logger.debug("Saliendo en consultaParamBusquedaSepeE");
    } catch(DatosException de) {
      // Failures are logged and swallowed, so the caller gets an empty list, or whatever list was
      // produced before the failure.
      logger.error("Error datos EPR en consultaParamBusquedaSepeE - error: "+de);
    } catch (Exception e) {
      logger.error("Error EPR en consultaParamBusquedaSepeE - error: "+e);
    } finally {
        try{
          util.closeConnection(con);
        }catch (DatosException ex) {
            logger.error("ERROR EN CONNECTION");
        }
    }
    return alresultado;
  }

  /**
    * Funcion encargada de modificar un Empresario en remoto.
    */

  public InfoEpr modificaEmpresarioSepeE(InterfaceSesionUsuario isu, InfoEpr datos) throws java.rmi.RemoteException,DatosException {

    //tan sumo uno
    String indicador = (String) datos.get("IND_NIV_01");
    // The indicator is advanced here and again inside modificaRemoto. For example, IND_NIV_01 "3"
    // becomes IND_NIV_00 "3" and IND_NIV_01 "4" here, then IND_NIV_00 "4" and IND_NIV_01 "5" when
    // sent.
    datos.put("IND_NIV_00",indicador);
    datos.put("IND_NIV_01",String.valueOf(Integer.parseInt(indicador) + 1));
    return modificaRemoto(isu, datos);
  }

  /**
    * Funcion encargada de cambiar identificador un Empresario.
    */

  public InfoEpr cambioIdentificadorSepeE(InterfaceSesionUsuario isu, InfoEpr datos) throws java.rmi.RemoteException,DatosException {

    // Sends only the remote identifier change; no local record is touched.
    return cambiaIdentificadorRemoto(isu, datos);
  }

  /**
    * Si EPR viene con informacion del campo CAM_EPR_IDE_NUE, lanzamos
    * el cambio identificador de empresario
    */

  public void realizarCambioIdentificadorLocal(InterfaceSesionUsuario isu, Connection con, Map datos) throws DatosException, RemoteException {
    String nifNuevo = (String) datos.get("CAM_EPR_IDE_NUE");
    Empresario empr=null;
    EmpresarioAltas alta=new EmpresarioAltas(isu);
    try{
      // Without CAM_EPR_IDE_NUE nothing happens. With it, the record is looked up under the old
      // identifier held in CAM_EPR_IDE_EPR_SEC.
      if(nifNuevo!=null){

        if (logger.isDebugEnabled()) logger.debug("Hay un cambio de identificador pendiente");
        String nif = (String) datos.get("CAM_EPR_IDE_EPR_SEC");
        UtilesInfo.mostrar(datos);
        if(existeEmpresario(nif,null)){
          // The record found under the old identifier is renamed through the caller's connection,
          // so the rename joins the caller's transaction work.
          empr=obtieneEmpresario(con,nif);
          empr.cambioIdentificadorLocal(isu, con, datos);
        }else{
	       // When no record exists under the old identifier, only the history of the change is
	       // written.
	       alta.altaHistorialCambioIdentificador(datos);
        }

        // remove() elimina el objeto y devuelve su valor, con lo cual modificamos el datos
        datos.remove("CAM_EPR_IDE_NUE");
      }
    }
    catch(FinderException fe){
      logger.warn("realizarCambioIdentificadorLocal()", fe);
      // A record reported as existing that cannot be loaded is reported as OFE0002.
      throw new DatosException("OFE0002");
    }
  }

  public void guardaIndicadoresNivel(InfoEpr datos) throws DatosException {

  }

  /**
    * Metodo encargado de comunicarse con la capa de tuxedo para validar la insercion
    * @param datos
    * @throws DatosException
    */

  private InfoEpr altaRemoto(InterfaceSesionUsuario isu, InfoEpr datos) throws DatosException {
  InfoEpr resultado = new InfoEpr();
  resultado.setInterfaceTV(isu);
  try{
    if (logger.isDebugEnabled()) logger.debug("NOS DISPONEMOS A EJECUTAR EL ALTA EN REMOTO");

    conexionTuxedo = System.getProperty("sicas.factoria.dao.tuxedo");

    // A new employer starts from level "0", giving IND_NIV_00 "0" and IND_NIV_01 "1" on the
    // request.
    String indicador = "0";

    datos.put("IND_NIV_00",indicador);
    datos.put("IND_NIV_01",String.valueOf(Integer.parseInt(indicador) + 1));

    if (conexionTuxedo.equalsIgnoreCase("activa")){
      // When the watchdog reports NEMALTAX unavailable, the request data is returned with
      // SERVICIO_NO_RESPONDE, which callers treat as a failure.
      if (! SicasWatchDog.servicioDisponible("NEMALTAX") ){
        resultado.putAll(datos);
        resultado.addError("SERVICIO_NO_RESPONDE");
        return resultado;
      }

      InterfaceServicioComunicaciones comunicaciones=new InterfaceServicioComunicaciones();
      InfoComunicaciones infoCom = new InfoComunicaciones();
      infoCom.putAll(datos);
      infoCom = comunicaciones.altaEmpresario(isu, infoCom);
      // On remote errors only the error list is returned, without data. On success the reply data
      // replaces the request.
      if(infoCom.getErrores().size()>0){
        if (logger.isDebugEnabled()) logger.debug("SE HAN PRODUCIDO ERRORES COMUNICACIONES "+infoCom.getErrores());
        resultado.setErrores(infoCom.getErrores());
      }else{
        if (logger.isDebugEnabled()) logger.debug("Recuperamos los datos provenientes de remoto");
        resultado.putAll(infoCom);
      }
    }else{
      // With the remote layer off, the request is echoed with "TUXEDO DESACTIVADO", which the
      // public methods accept as permission to write locally.
      resultado.putAll(datos);
      resultado.addError("TUXEDO DESACTIVADO");
    }
  }catch(DatosException de) {
    logger.warn("altaRemoto()", de);
    throw de;
  } catch (Exception e) {
    logger.warn("altaRemoto()", e);
    throw new DatosException("ERROR GENERAL REMOTO");
  }
    return resultado;
  }

  /**
    * Metodo encargado de comunicarse con la capa de tuxedo
    * para validar la modificacion
    * @param datos
    * @throws DatosException
    */
  private InfoEpr modificaRemoto(InterfaceSesionUsuario isu, InfoEpr datos) throws DatosException {
    if (logger.isDebugEnabled()) logger.debug("NOS DISPONEMOS A EJECUTAR LA MODIFICACION EN REMOTO");
    InfoEpr resultado = new InfoEpr();
    resultado.setInterfaceTV(isu);
    boolean hayCambiosSispe = true;
    boolean estaDesactivoEpr = false;
    boolean conexionActiva = false;

    try{
      conexionTuxedo=System.getProperty("sicas.factoria.dao.tuxedo");

      // The request must carry IND_NIV_01 as a number. A missing or non-numeric value makes
      // parseInt fail, and the catch below turns that into "ERROR GENERAL REMOTO".
      String indicador = (String) datos.get("IND_NIV_01");

      datos.put("IND_NIV_00",indicador);
      datos.put("IND_NIV_01",String.valueOf(Integer.parseInt(indicador) + 1));//Incremento indicador

      // Only requests from PROCEDENCIA_CCAA without a pending identifier change are compared with
      // the stored record. In every other case the flags keep their defaults, which send the
      // modification.
      if (datos.getProcedencia().equals("PROCEDENCIA_CCAA") && (!existeCambioIdentificador(datos))){
        Empresario empr = obtieneEmpresario((String) datos.get("CAM_EPR_IDE"));
        hayCambiosSispe = empr.compruebaCambiosDatosSispe(isu,datos);
        estaDesactivoEpr = empr.compruebaDesactivacion();
      }

      conexionActiva=conexionTuxedo.equalsIgnoreCase("activa");

      if (conexionActiva){
        if (! SicasWatchDog.servicioDisponible("NEMMODSX") ){
            resultado.putAll(datos);
            resultado.addError("SERVICIO_NO_RESPONDE");
            return resultado;
        }

        // The request is sent only if the compared data changed and the stored employer is not
        // deactivated.
        if( hayCambiosSispe && !estaDesactivoEpr ){

          InterfaceServicioComunicaciones comunicaciones=new InterfaceServicioComunicaciones();
          InfoComunicaciones infoCom = new InfoComunicaciones();
          infoCom.putAll(datos);
          infoCom=comunicaciones.modificaEmpresario(isu, infoCom);
          if(infoCom.getErrores().size()>0){
            if (logger.isDebugEnabled()) logger.debug("SE HAN PRODUCIDO ERRORES COMUNIACIONES "+infoCom.getErrores());
            resultado.setErrores(infoCom.getErrores());
          }else{
            if (logger.isDebugEnabled()) logger.debug("Recuperamos los datos provenientes de remoto");
            resultado.putAll(infoCom);
          }
      }else{
        //Sin cambios para Sispe o EPR desactivado: no se envia a remoto.

            if (estaDesactivoEpr){
              resultado.addError("INDICADORES_DIFERENTES");
            }else{
              datos.put("IND_NIV_01",indicador);
            }
            resultado.putAll(datos);
        }
      }else{
        // With the remote layer off, the advance is undone in the same way, and "TUXEDO
        // DESACTIVADO" lets the caller write locally.
        datos.put("IND_NIV_01",indicador);
        resultado.putAll(datos);
        resultado.addError("TUXEDO DESACTIVADO");

      }
    }catch(DatosException de) {
      logger.warn("modificaRemoto()", de);
      throw de;
    }catch (Exception e) {
      logger.error("modificaRemoto()", e);
      throw new DatosException("ERROR GENERAL REMOTO");
    }
    return resultado;
  }

  /**
    * Metodo encargado de comunicarse con la capa de
    * tuxedo para validar la activacion
    * @param datos
    * @throws DatosException
    */
  private InfoEpr activaRemoto(InterfaceSesionUsuario isu, InfoEpr datos) throws DatosException {

    if (logger.isDebugEnabled()) logger.debug("NOS DISPONEMOS A EJECUTAR LA ACTIVACION EN REMOTO");
    InfoEpr resultado = new InfoEpr();
    resultado.setInterfaceTV(isu);
    try {

        conexionTuxedo = System.getProperty("sicas.factoria.dao.tuxedo");

        // Unlike the other remote steps, a missing indicator is treated as "0", so a first
        // activation sends IND_NIV_01 "1".
        String indicador = (String) datos.get("IND_NIV_01");

        if(indicador==null)
            indicador = "0";
        datos.put("IND_NIV_00",indicador);
        datos.put("IND_NIV_01",String.valueOf(Integer.parseInt(indicador) + 1));//Incremento indicador

        if (conexionTuxedo.equalsIgnoreCase("activa")){
          // When the watchdog reports NEMACTIX unavailable, the request data is returned with
          // SERVICIO_NO_RESPONDE.
          if (! SicasWatchDog.servicioDisponible("NEMACTIX") ){
            resultado.putAll(datos);
            resultado.addError("SERVICIO_NO_RESPONDE");
            return resultado;
          }

          InterfaceServicioComunicaciones comunicaciones=new InterfaceServicioComunicaciones();
          InfoComunicaciones infoCom = new InfoComunicaciones();

          infoCom.putAll(datos);
          infoCom = comunicaciones.activaEmpresario(isu, infoCom);
          if(infoCom.getErrores().size()>0){
            if (logger.isDebugEnabled()) logger.debug("SE HAN PRODUCIDO ERRORES COMUNIACIONES "+infoCom.getErrores());
            resultado.setErrores(infoCom.getErrores());
          }else{
            if (logger.isDebugEnabled()) logger.debug("Recuperamos los datos provenientes de remoto");
            resultado.putAll(infoCom);

            // The reply announced a new identifier. The old one is taken from the request's
            // CAM_EPR_IDE_EPR_SEC if the request already had a pending change, otherwise from the
            // reply's CAM_EPR_IDE before it is overwritten. For example, a reply with CAM_EPR_IDE
            // "A" and CAM_EPR_IDE_NUE "B" gives SEC "A" and PRI "B".
            String nifNuevo = (String) resultado.get("CAM_EPR_IDE_NUE");
            if (nifNuevo!=null){
                String nif="";
                String nifDatos = (String) datos.get("CAM_EPR_IDE_NUE");
                if(nifDatos!=null){
                    nif= (String) datos.get("CAM_EPR_IDE_EPR_SEC");
                }else{
                    nif= (String) resultado.get("CAM_EPR_IDE");
                }
                resultado.put("CAM_EPR_IDE",nifNuevo);
                resultado.put("CAM_EPR_IDE_EPR_SEC",nif);
                resultado.put("CAM_EPR_IDE_EPR_PRI",nifNuevo);
                Fecha fec = new Fecha();
                resultado.put("CAM_EPR_FEC_CAM_IDE",fec.fechaAString());
                resultado.put("CAM_EPR_FEC_ULT_MOD",fec.fechaAString());
            }
          }
        }else{
          resultado.putAll(datos);
          resultado.addError("TUXEDO DESACTIVADO");
        }
    } catch(DatosException de) {
      logger.warn("activaRemoto()", de);
      throw de;
    }
    catch (Exception e) {
      logger.error("activaRemoto()", e);
      throw new DatosException("ERROR GENERAL REMOTO");
    }
    return resultado;
  }

  /**
    * Metodo encargado de comunicarse con la capa de tuxedo
    * para validar la desactivacion
    * @param datos
    * @throws DatosException
    */
  private InfoEpr desactivaRemoto(InterfaceSesionUsuario isu, InfoEpr datos) throws DatosException {
    if (logger.isDebugEnabled()) logger.debug("NOS DISPONEMOS A EJECUTAR LA DESACTIVACION EN REMOTO");
    InfoEpr resultado = new InfoEpr();
    resultado.setInterfaceTV(isu);
    try {

        conexionTuxedo=System.getProperty("sicas.factoria.dao.tuxedo");

        // Only IND_NIV_00 is set; IND_NIV_01 is sent unchanged.
        String indicador = (String) datos.get("IND_NIV_01");
        datos.put("IND_NIV_00",indicador);

        if (conexionTuxedo.equalsIgnoreCase("activa")){
          if (! SicasWatchDog.servicioDisponible("NEMACTIX") ){
            resultado.putAll(datos);
            resultado.addError("SERVICIO_NO_RESPONDE");
            return resultado;
          }

          InterfaceServicioComunicaciones comunicaciones=new InterfaceServicioComunicaciones();
          InfoComunicaciones infoCom = new InfoComunicaciones();

          infoCom.putAll(datos);
          infoCom=comunicaciones.desactivaEmpresario(isu, infoCom);
          if(infoCom.getErrores().size()>0){
            if (logger.isDebugEnabled()) logger.debug("SE HAN PRODUCIDO ERRORES COMUNIACIONES "+infoCom.getErrores());
            resultado.setErrores(infoCom.getErrores());
          }else{
            if (logger.isDebugEnabled()) logger.debug("Recuperamos los datos provenientes de remoto");
            // On success the request data, not the reply, is returned to desactivaEmpresario.
            resultado.putAll(datos);
          }
        }else{
          resultado.putAll(datos);
          resultado.addError("TUXEDO DESACTIVADO");
        }
    } catch(DatosException de) {
      logger.warn("desactivaRemoto()", de);
      throw de;
    }
    catch (Exception e) {
      logger.warn("desactivaRemoto()", e);
      throw new DatosException("ERROR GENERAL REMOTO");
    }
    return resultado;
  }

  /**
    * Metodo encargado de comunicarse con la capa de
    * tuxedo para validar el borrado
    * @param datos
    * @throws DatosException
    */

  private InfoEpr borraRemoto(InterfaceSesionUsuario isu, InfoEpr datos) throws DatosException {
    if (logger.isDebugEnabled()) logger.debug("NOS DISPONEMOS A EJECUTAR EL BORRADO EN REMOTO");
    InfoEpr resultado = new InfoEpr();
    resultado.setInterfaceTV(isu);
    try {

        conexionTuxedo = System.getProperty("sicas.factoria.dao.tuxedo");

        String indicador = (String) datos.get("IND_NIV_01");

        datos.put("IND_NIV_00",indicador);
        datos.put("IND_NIV_01",String.valueOf(Integer.parseInt(indicador) + 1));//Incremento indicador

        if (conexionTuxedo.equalsIgnoreCase("activa")){
          // When the watchdog reports NEMBAJAX unavailable, the request data is returned with
          // SERVICIO_NO_RESPONDE.
          if (! SicasWatchDog.servicioDisponible("NEMBAJAX") ){
            resultado.putAll(datos);
            resultado.addError("SERVICIO_NO_RESPONDE");
            return resultado;
          }

          InterfaceServicioComunicaciones comunicaciones=new InterfaceServicioComunicaciones();
          InfoComunicaciones infoCom = new InfoComunicaciones();

          infoCom.putAll(datos);
          infoCom = comunicaciones.borraEmpresario(isu, infoCom);
          if(infoCom.getErrores().size()>0){
            if (logger.isDebugEnabled()) logger.debug("SE HAN PRODUCIDO ERRORES COMUNIACIONES "+infoCom.getErrores());
            resultado.setErrores(infoCom.getErrores());
          }else{
            if (logger.isDebugEnabled()) logger.debug("Recuperamos los datos provenientes de remoto");
            // On success the request data is returned, so borraEmpresario uses the request's
            // CAM_EPR_IDE for the local lookup.
            resultado.putAll(datos);
          }
        }else{
          resultado.putAll(datos);
          resultado.addError("TUXEDO DESACTIVADO");
        }
    } catch(DatosException de) {
      logger.warn("borraRemoto()", de);
      throw de;
    }catch (Exception e) {
      logger.error("borraRemoto()", e);
      throw new DatosException("ERROR GENERAL REMOTO");
    }
    return resultado;
  }

  /**
   * Metodo encargado de comunicarse con la capa de tuxedo
   * para el cambio de identificador
   * @param datos
   * @throws DatosException
   */
  private InfoEpr cambiaIdentificadorRemoto(InterfaceSesionUsuario isu, InfoEpr datos) throws DatosException {
    if (logger.isDebugEnabled()) logger.debug("NOS DISPONEMOS A EJECUTAR EL CAMBIO DE ID. EN REMOTO");
    InfoEpr resultado = new InfoEpr();
    resultado.setInterfaceTV(isu);
    try {

        conexionTuxedo=System.getProperty("sicas.factoria.dao.tuxedo");

        String indicador = (String) datos.get("IND_NIV_01");
        datos.put("IND_NIV_00",indicador);
        // The request must carry a numeric IND_NIV_01; the advanced value is what
        // cambioIdentificadorEmpresario later stores locally.
        datos.put("IND_NIV_01",String.valueOf(Integer.parseInt(indicador) + 1));//Incremento indicador

        if (conexionTuxedo.equalsIgnoreCase("activa")){
          if (! SicasWatchDog.servicioDisponible("NEMCAISX") ){
            resultado.putAll(datos);
            resultado.addError("SERVICIO_NO_RESPONDE");
            return resultado;
          }

          InterfaceServicioComunicaciones comunicaciones=new InterfaceServicioComunicaciones();
          InfoComunicaciones infoCom = new InfoComunicaciones();

          infoCom.putAll(datos);
          infoCom=comunicaciones.cambioIdentificadorEmpresario(isu, infoCom);
          if(infoCom.getErrores().size()>0){
            if (logger.isDebugEnabled()) logger.debug("SE HAN PRODUCIDO ERRORES COMUNIACIONES "+infoCom.getErrores());
            resultado.setErrores(infoCom.getErrores());
          }else{
            if (logger.isDebugEnabled()) logger.debug("Recuperamos los datos provenientes de remoto");
            // On success the reply replaces the request in the result.
            // cambioIdentificadorEmpresario then rewrites the identifiers on datos, not on this
            // result.
            resultado.putAll(infoCom);
          }
        }else{
          resultado.putAll(datos);
          resultado.addError("TUXEDO DESACTIVADO");
        }
    } catch(DatosException de) {
      logger.warn("cambiaIdentificadorRemoto()", de);
      throw de;
    } catch (Exception e) {
      logger.error("cambiaIdentificadorRemoto()", e);
      throw new DatosException("ERROR GENERAL REMOTO");
    }

    return resultado;
  }

  private boolean existeCambioIdentificador(InfoEpr datos){

    // Presence of the key is what counts; an empty string still counts as a pending change.
    return (datos.get("CAM_EPR_IDE_NUE") != null);
  }

  /**
    * Valida que el infoEpr de entrada contenga los datos obligatorios
    */
  private boolean validaObligatoriosSicasEpr (InfoComunicaciones datos, InfoComunicaciones solucion) {

    String razonSocial = null;
    String tipoVia = null;
    String nombreVia = null;
    String numeroVia = null;
    String municipio = null;
    String codPostal = null;

    // Every required field is checked even after one fails, so solucion collects one error per
    // missing or empty field. A request missing both the postal code and the municipality, for
    // example, gets EPRMUNICIPIONULO and EPRCODIGOPOSTALNULO.
    boolean OK = true;

    razonSocial = (String) datos.get("CAM_EPR_RAZ_SOC");
    if (null == razonSocial || "".equals(razonSocial))
    {
        solucion.addError("EPRRAZONSOCIALNULO");
        OK = false;
    }
    tipoVia = (String) datos.get("CAM_EPR_TIP_VIA");
    if (null == tipoVia || "".equals(tipoVia))
    {
        solucion.addError("EPRTIPOVIANULO");
        OK = false;
    }
    nombreVia = (String) datos.get("CAM_EPR_NOM_VIA");
    if (null == nombreVia || "".equals(nombreVia))
    {
        solucion.addError("EPRNOMBREVIANULO");
        OK = false;
    }

    numeroVia = (String) datos.get("CAM_EPR_NUM_VIA");
    if (null == numeroVia || "".equals(numeroVia))
    {
        solucion.addError("EPRNUMEROVIA_NULO");
        OK = false;
    }
    municipio = (String) datos.get("CAM_EPR_MUN");
    if (null == municipio || "".equals(municipio))
    {
        solucion.addError("EPRMUNICIPIONULO");
        OK = false;
    }
    codPostal = (String) datos.get("CAM_EPR_COD_POS");
    if (null == codPostal || "".equals(codPostal))
    {
        solucion.addError("EPRCODIGOPOSTALNULO");
        OK = false;
    }

    return OK;
  }

  /**
   * Obtiene los indicadores de nivel sispe de un EPR.
   * @param datos datos con CAM_EPR_IDE
   * @return InfoComunicaciones con CAM_EPR_IDE, CAM_EPR_COD e IND_NIV_01
   */

  public InfoComunicaciones obtenIndicadoresNivelSispe (InterfaceSesionUsuario isu, InfoComunicaciones datos) {

    InfoComunicaciones solucion = new InfoComunicaciones();
    try {
      // Answers only the identifier, the internal code and IND_NIV_01 from the common data.
      // Failures become errors in the answer, with DatosException contributing its own message.
      Empresario empr = obtieneEmpresario((String) datos.get("CAM_EPR_IDE"));
      InfoEpr datosDevueltos = empr.getDatosComunes(isu);

      solucion.put("CAM_EPR_IDE",datosDevueltos.get("CAM_EPR_IDE"));
      solucion.put("CAM_EPR_COD", datosDevueltos.get("CAM_EPR_COD"));
      solucion.put("IND_NIV_01", datosDevueltos.get("IND_NIV_01"));

      if (logger.isDebugEnabled()) logger.debug("EL EPR QUE SE RETORNA A COMUNICACIONES:\n ");
      UtilesInfo.mostrar(solucion);

    } catch (FinderException fe) {
            logger.warn("obtenIndicadoresNivelSispe()", fe);
            solucion.addError("NO_EXISTE_EPR");
    }
    catch (DatosException de) {
            logger.warn("obtenIndicadoresNivelSispe()", de);
            solucion.addError(de.getMensaje());
    }
    catch (Exception e) {
            logger.error("obtenIndicadoresNivelSispe()", e);
            solucion.addError("ERROR GENERAL DATOS");
    }
    return solucion;
  }

  public InfoComunicaciones obtenDatosSispe (InterfaceSesionUsuario isu, InfoComunicaciones datos) {

    InfoComunicaciones solucion = new InfoComunicaciones();
    try {
        // Same lookup as obtenIndicadoresNivelSispe, but all common data is copied into the
        // answer.
        Empresario empr = obtieneEmpresario((String) datos.get("CAM_EPR_IDE"));
        InfoEpr datosDevueltos = empr.getDatosComunes(isu);

        solucion.putAll(datosDevueltos);
        if (logger.isDebugEnabled()) logger.debug("EL EPR QUE SE RETORNA A COMUNICACIONES:\n ");
        UtilesInfo.mostrar(solucion);
    } catch (FinderException fe) {
        logger.warn("obtenDatosSispe()", fe);
        solucion.addError("NO_EXISTE_EPR");
    } catch (DatosException de) {
        logger.warn("obtenDatosSispe()", de);
        solucion.addError(de.getMensaje());
    } catch (Exception e) {
        logger.error("obtenDatosSispe()", e);
        solucion.addError("ERROR GENERAL DATOS");
    }
    return solucion;
  }

  /**
   *  Se inserta o se activa un empleador sispe en nuestro sistema.
   *  Solo se da de alta y activa, no se modifica.
   */
  public InfoComunicaciones altaActivacionEmpresarioInBound(final InterfaceSesionUsuario isu, final InfoComunicaciones datos){
    final InfoComunicaciones solucion = new InfoComunicaciones();
    Empresario empr=null;
    String nif="";
    InfoEpr resultado = new InfoEpr();

    try{
        // When a required field is missing, nothing is written and the answer holds the validation
        // errors plus the fields set in finally.
        if (this.validaObligatoriosSicasEpr(datos, solucion)) {
            final boolean empresarioExistente;
            nif=(String)datos.get("CAM_EPR_IDE");
            // existeEmpresario answers false only for a not-found outcome; other failures reach
            // the DatosException branch.
            empresarioExistente=existeEmpresario(nif,null);
          if (empresarioExistente) {

            empr = obtieneEmpresario(nif);
            //verifica si está activo
            if (empr.getActiva()==false){
              if (logger.isDebugEnabled()) logger.debug("El EPR "+nif+" existe en local y esta desactivo");
              resultado.putAll(datos);
              empr.activaEmpresarioInBound(isu,resultado);

              resultado=empr.getEmpresarioCompleto(isu);
                UtilesInfo.mostrar(resultado);
            }else{
              if (logger.isDebugEnabled()) logger.debug("El EPR "+nif+" existe en local y esta activo");
              solucion.addError("EPR_YA_ACTIVO");
            }
          }else{
            if (logger.isDebugEnabled()) logger.debug("El EPR "+nif+" NO existe en local y haremos un alta");
            resultado.putAll(datos);
            empr = new Empresario();
            // The new record is created from the incoming data as received, with no remote step.
            // The stored copy is only traced and is not returned in solucion.
            empr.create(isu, resultado);
            resultado=empr.getEmpresarioCompleto(isu);
            UtilesInfo.mostrar(resultado);
          }
        }
    } catch(final DatosException de) {
    	logger.warn("altaActivacionEmpresarioInBound()", de);
        solucion.addError(de.getMensaje());
    } catch(final Exception e) {
    	logger.error("altaActivacionEmpresarioInBound()", e);
        // An exception whose message is EXISTE_EPR keeps that message as the error; anything else
        // becomes "ERROR GENERAL DATOS".
        if ("EXISTE_EPR".equals(e.getMessage())) {
          solucion.addError("EXISTE_EPR");
        }else{
          solucion.addError("ERROR GENERAL DATOS");
        }
    }
    finally{
      // Runs on every exit, so even a failed answer echoes the incoming IND_NIV_00 and the
      // identifier. The identifier is "" when validation failed before it was read.
      solucion.put("IND_NIV_00",datos.get("IND_NIV_00"));
	    solucion.put("CAM_EPR_IDE",nif);
    }

    return solucion;
  }

  /**
   * Proceso para el jms de comunicaciones que nivela un EPR.
   * @param isu
   * @param datos
   * @return InfoComunicaciones
   */
  public InfoComunicaciones nivelaEmpresarioInBound(InterfaceSesionUsuario isu, InfoComunicaciones datos){
    if (logger.isDebugEnabled()) logger.debug("/n ########################### PROCESO INBOUND: NIVELAEMPRESARIO ####################### /n");
    // Levelling applies SEPE's data at any level; modificaEmpresarioInBound checks the levels first.
    return modificaEmpresarioInBound(isu,datos,false);
  }

  /**
    * Proceso que modifica un Empresario con datos de sispe en nuestro sistema.
    */

  public InfoComunicaciones modificaEmpresarioInBound(InterfaceSesionUsuario isu, InfoComunicaciones datos){
    return modificaEmpresarioInBound(isu,datos,true);
  }

  /**
   * Shared body of the two public InBound variants. comprobarIndicadores is passed to
   * Empresario.modificaEprInBound, true for modificaEmpresarioInBound and false for
   * nivelaEmpresarioInBound. An identifier without an internal code answers NO_EXISTE_EPR, and
   * failures are reported as errors in the answer rather than thrown.
   */
  private InfoComunicaciones modificaEmpresarioInBound(InterfaceSesionUsuario isu, InfoComunicaciones datos, boolean comprobarIndicadores){
    String ema_cod="-1";

    InfoComunicaciones solucion = new InfoComunicaciones();
    Empresario empr=null;
    try{
        if (logger.isDebugEnabled()) logger.debug(" >EJBFachadaEmpresarioEJB.modificaEmpresarioInBound: DATOS: "+datos);
		EmpresarioConsultas consulta=new EmpresarioConsultas();
        // existeEmaCod answers the internal code for the identifier, or null or "-1" when there is
        // none.
        ema_cod = consulta.existeEmaCod((String) datos.get("CAM_EPR_IDE"));

        if((ema_cod!=null) && (!ema_cod.equalsIgnoreCase("-1"))){
            empr = obtieneEmpresario((String) datos.get("CAM_EPR_IDE"));
            InfoEpr datosEpr = new InfoEpr();
            // The internal code is put first, so a CAM_EPR_COD present in the incoming data
            // replaces it during putAll.
            datosEpr.put("CAM_EPR_COD",ema_cod);
            datosEpr.putAll(datos);
            if (datosEpr.getErrores()!=null && datosEpr.getErrores().size()!=0) {
                solucion.setErrores(datosEpr.getErrores());
            }
            else {
                empr.modificaEprInBound(isu,datosEpr,comprobarIndicadores);
                // The answer holds the common data reread after the update, not the incoming data.
                InfoEpr resultado = empr.getDatosComunes(isu);
                solucion.putAll(resultado);
            }
            if (logger.isDebugEnabled()) logger.debug("EL EPR QUE SE RETORNA A COMUNICACIONES:\n ");
            UtilesInfo.mostrar(solucion);
        }else{
              solucion.addError("NO_EXISTE_EPR");
        }
    } catch(DatosException de) {
      logger.warn("modificaEmpresarioInBound()", de);
        solucion.addError(de.getMensaje());
    } catch(Exception e) {
      logger.error("modificaEmpresarioInBound()", e);
        solucion.addError("ERROR GENERAL DATOS");
    }
    if (logger.isDebugEnabled()) logger.debug(" modificaEmpresarioInBound: LO QUE SE RETORNA A COMUNICACIONES: "+solucion);
    return solucion;
  }

  /**
     * Funcion encargada de cambiar un identificador fiscal en nuestro sistema, desde Inbound.
     */

  public InfoComunicaciones cambioIdentificadorInBound(InterfaceSesionUsuario isu, InfoComunicaciones datos) {

    InfoComunicaciones solucion = new InfoComunicaciones();

    String ema_cod="-1";
    Empresario empr=null;

    try{
    EmpresarioConsultas consulta=new EmpresarioConsultas();
    // The record is located under the current identifier, and the merged data then has CAM_EPR_IDE
    // replaced by CAM_EPR_IDE_NUE as the rename target.
    ema_cod=consulta.existeEmaCod((String) datos.get("CAM_EPR_IDE"));

      if((ema_cod!=null) && (!ema_cod.equalsIgnoreCase("-1"))){
          empr = obtieneEmpresario((String) datos.get("CAM_EPR_IDE"));
        InfoEpr datosEpr=new InfoEpr();
        datosEpr.put("CAM_EPR_COD",ema_cod);
        datosEpr.putAll(datos);
        datosEpr.put("CAM_EPR_IDE",datosEpr.get("CAM_EPR_IDE_NUE"));
        if (datosEpr.getErrores()!=null && datosEpr.getErrores().size()!=0) {
          solucion.setErrores(datosEpr.getErrores());
        }else {
            // This overload of cambioIdentificadorLocal takes no connection, unlike the one
            // realizarCambioIdentificadorLocal uses.
            empr.cambioIdentificadorLocal(isu,datosEpr);
          InfoEpr resultado = empr.getDatosComunes(isu);
          solucion.putAll(resultado);
        }
        if (logger.isDebugEnabled()) logger.debug("EL EPR QUE SE RETORNA A COMUNICACIONES:\n ");
        UtilesInfo.mostrar(solucion);
      }else{
        solucion.addError("NO_EXISTE_EPR");
      }
    }catch(DatosException de){
      logger.warn("cambioIdentificadorInBound",de);
      // EXISTE_EPR, which means the target identifier is already taken, is reported to the
      // incoming channel as NEM0008; other messages pass through unchanged.
      if(de.getMensaje().equalsIgnoreCase("EXISTE_EPR")){
        solucion.addError("NEM0008");
      }else{
        solucion.addError(de.getMensaje());
      }
    }catch(Exception e){
      logger.error("cambioIdentificadorInBound",e);
        solucion.addError("ERROR GENERAL DATOS");
    }
    return solucion;
  }

  private boolean existeAutorizacionAgencia(InfoEpr info)
  {
    boolean retorn = false;

    Connection con = null;
    ArrayList autorizacionesNoVigentes;
    UtilidadesDatos util = UtilidadesDatos.getInstancia();
    HashMap autorizacion;
    HashMap autorizaciones = new HashMap();
    HashMap antAutorizacion = new HashMap();

    try
    {
      con = util.getConnectionJTA();
      EmpresarioConsultas consulta = new EmpresarioConsultas();
      // The latest authorization for the employer's internal code is read before the request's
      // number is checked. Without a number, or with the same number as the latest one, there is
      // nothing to reject.
      consulta.consultaUltimaAutoAgenciaColocacio(con, (String) info.get("CAM_EPR_COD"), antAutorizacion);
      if(info.get("CAM_AGN_NUM_AUT")==null)
        return false;
      if(info.get("CAM_AGN_NUM_AUT").equals(antAutorizacion.get("CAM_AGN_NUM_AUT")))
        return false;
      consulta.consultaAutoAgenciaColocacio(con, autorizaciones);
      autorizacionesNoVigentes = (ArrayList) autorizaciones.get("AGR_AGN_AUT_NO_VIG");
      // The loop stops at the first non-current authorization whose number matches the request.
      for(int i=0;i<autorizacionesNoVigentes.size() && !retorn;i++)
      {
        autorizacion = (HashMap) autorizacionesNoVigentes.get(i);
        if(info.get("CAM_AGN_NUM_AUT").equals(autorizacion.get("CAM_AGN_NUM_AUT")))
        {
          retorn = true;
        }
      }
    }
    catch(DatosException e)
    {
      // A data error during the check counts as no conflict, so the caller goes on with the
      // operation.
      retorn = false;
    }
    finally
    {
      try { util.closeConnection(con); } catch (DatosException e) { logger.warn("existeAutorizacionAgencia()", e); }
    }

    return retorn;
  }

  private String incrementoSecCifEURES(final String nif, final String sPais){
   // The sequence is read from characters 4 to 7 of the identifier. It lines up with the
   // four-digit block written after "+" and the country code when that code has three characters.
   final String seq=nif.substring(4,8);
   final int iSeq = Integer.parseInt(seq);
   // The sequence is parsed and advanced by one, then passed to Utilidades.completaCampo with
   // length 4 and fill character '0'. For example, "0041" gives 41, and 42 is passed on.
   final String seq_new =  Utilidades.completaCampo(String.valueOf(iSeq+1),4,'0',1);
   final String nifSinLetra="+"+sPais + seq_new;
   // The check letter from UtilesReglas.calculaLetraCIF is recomputed for each new sequence and
   // appended to "+", the country code and the sequence.
   final String let = UtilesReglas.calculaLetraCIF(nifSinLetra,true);
   return nifSinLetra + let;
  }

  /**
   * Calcula el proximo NIF EURES libre para el pais indicado.
   * @param isu
   * @param sPais
   * @return String el nuevo cif, o null si se produce un error de datos
   */
  public String calcularProximoNifEmprEures(final InterfaceSesionUsuario isu, final String sPais) throws RemoteException {
    String nifSinLetra = null;
    String let = null;
    String cif = null;

    InfoEpr infoEmpr;
    try{
      if (logger.isDebugEnabled()) logger.debug("calcularProximoNifEmprEures amb pais="+sPais);
      final EmpresarioConsultas consulta = new EmpresarioConsultas();
      // The highest identifier stored for the country sets the starting point. With none stored,
      // the sequence starts at "0001".
      String nif = consulta.consultaMaximNifPais(sPais);
      if(nif==null){
        nifSinLetra = '+'+sPais + "0001";
        let = UtilesReglas.calculaLetraCIF(nifSinLetra,true);
        cif = nifSinLetra + let;
      }
      else{
       cif = incrementoSecCifEURES(nif,sPais);
      }

   // comprobar si no esta presente en el sep y asi el cif es nuevo
      infoEmpr = consultaEmpresarioSepeE(isu,cif);
      // Each candidate is checked against the remote consultation, and the loop advances until one
      // is reported as not existing. A candidate reported as existing together with errors stops
      // the search with "ERROR GENERAL REMOTO".
      while(infoEmpr.getExiste()){
        if( (infoEmpr.getExiste()==true)
          &&(infoEmpr.getErrores()!= null && !infoEmpr.getErrores().isEmpty()) ){
          throw new DatosException("ERROR GENERAL REMOTO");
        }
       // The next candidate is built from the identifier the consultation returned. When the reply
       // announced a new identifier, that is the new one, because consultaEmpresarioSepeE has
       // moved it into CAM_EPR_IDE.
       nif = (String)infoEmpr.get("CAM_EPR_IDE");
       cif = incrementoSecCifEURES(nif,sPais);
       infoEmpr = consultaEmpresarioSepeE(isu,cif);
      }
    }catch(final DatosException e) {
      // Any DatosException, including "TUXEDO DESACTIVADO" from the consultation, makes the method
      // answer null instead of an identifier.
      logger.error("calcularProximoNifEmprEures(pais)", e);
      return null;
    }
    if (logger.isDebugEnabled()) logger.debug("Fi calcularProximoNifEmprEures cif="+cif);
    return cif;
  }

}
