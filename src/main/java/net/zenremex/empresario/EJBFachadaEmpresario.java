/*
 * Remote business interface of the employer facade: clients obtain an instance from
 * EJBFachadaEmpresarioHome.create(), as FactoriaEmpresario does, and call these methods over RMI,
 * so every method declares RemoteException. Most operations take the caller's session as the first
 * argument and exchange InfoEpr records, while others use InfoEpl, InfoComunicaciones, plain
 * strings or lists. A smaller group of existence and lookup checks takes no session at all.
 * DatosException is the checked error the data classes raise when SQL fails, carrying the driver's
 * message; methods that do not declare it cannot surface it as a checked exception.
 */
package net.zenremex.empresario;

/**
 * remote interface
 */
public interface EJBFachadaEmpresario
   extends javax.ejb.EJBObject
{
   /**
    * Overloaded with the next method: this form takes and returns an InfoEpr, while the other
    * takes a new identifier string plus an InfoEpl, returns an InfoEpl and can also raise
    * CreateException.
    */
   public net.obj.InfoEpr altaEmpresario(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoEpr entrada)
      throws net.zenremex.clases.DatosException, java.rmi.RemoteException;

   public net.obj.InfoEpl altaEmpresario(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String eprNifNue, net.obj.InfoEpl emp)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException, javax.ejb.CreateException;

   /**
    * Same parameters as the InfoEpl form of altaEmpresario, but returns an InfoEpr instead of an
    * InfoEpl.
    */
   public net.obj.InfoEpr altaEmpresarioConsulta(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String eprNifNue, net.obj.InfoEpl emp)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException, javax.ejb.CreateException;

   /**
    * Declares only RemoteException, unlike the other alta operations, so callers have no checked
    * DatosException to handle here.
    */
   public net.obj.InfoEpr altaContratosEmpresario(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoEpr entrada)
      throws java.rmi.RemoteException;

   public net.obj.InfoEpr altaActivacionEmpresario(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoEpr entrada)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public net.obj.InfoEpr modificaEmpresario(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoEpr entrada)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public net.obj.InfoEpr modificaActivacionEmpresario(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoEpr entrada)
      throws net.zenremex.clases.DatosException, java.rmi.RemoteException;

   public net.obj.InfoEpr activaEmpresario(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoEpr entrada)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public net.obj.InfoEpr desactivaEmpresario(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoEpr entrada)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public net.obj.InfoEpr cambioIdentificadorEmpresario(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoEpr entrada)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   /**
    * Both operations on the transaction named by idTransaccion return nothing and declare only
    * RemoteException, so no result or checked data error comes back to the caller.
    */
   public void borrarConsEplEpr(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String ruta, java.lang.String idTransaccion)
      throws java.rmi.RemoteException;

   public void actualizarEstadoConsEplEpr(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String idTransaccion, java.lang.String estado)
      throws java.rmi.RemoteException;

   public net.obj.InfoEpr borraEmpresario(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoEpr emp)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public java.lang.String activaEmpresarioLocal(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String eprNifNue, net.obj.InfoEpl emp)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   /**
    * Boolean checks such as this one, estaActivo and the existen* methods take no session
    * argument, only the identifiers being tested.
    */
   public boolean existeEmpresario(java.lang.String nif, java.lang.String emaCod)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public boolean estaActivo(java.lang.String nif)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   /**
    * consultaEmpresario is overloaded; this form takes a whole InfoEpr as its query input.
    */
   public net.obj.InfoEpr consultaEmpresario(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoEpr entrada)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   /**
    * Overload of consultaEmpresario that takes the identifier and the internal code instead of an
    * InfoEpr. The two overloads differ in arity, so a null argument still selects one
    * unambiguously.
    */
   public net.obj.InfoEpr consultaEmpresario(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String nif, java.lang.String emaCod)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public net.obj.InfoEpr consultaEmpresarioHistorico(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String nif)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public net.obj.InfoEpr consultaDomicilioEmpresario(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String nif)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public java.util.ArrayList consultaContratosEmpresario(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoEpr entrada)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   /**
    * Takes no session user, only the CAF and municipality codes.
    */
   public boolean existenDuplicidadesEmpresario(java.lang.String caf, java.lang.String municipio)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   /**
    * Takes the same caf and municipio pair as existenDuplicidadesEmpresario, plus the session, and
    * returns a raw ArrayList whose element type the signature does not fix.
    */
   public java.util.ArrayList consultaDuplicidadesEmpresario(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String caf, java.lang.String municipio)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   /**
    * Takes ema_cod, the same key EmpresarioPK wraps, rather than a NIF, and returns a plain
    * string; no session is passed.
    */
   public java.lang.String obtenerFormaJuriEmpresario(java.lang.String ema_cod)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public net.obj.InfoEpr consultaDatosComunes(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String empresa)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public net.obj.InfoEpr consultaDatosPropios(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String empresa)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public boolean existenEmpleadoresAsociados(java.lang.String empresario)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public boolean existenEmpleadoresAsociadosActivos(java.lang.String empresario)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public net.obj.InfoEpr consultaClaveEmpresario(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String nifEmpresario, java.lang.String codigoEmpresario)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public net.obj.InfoEpr consultaDatosPrincipales(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String nif, java.lang.String emaCod)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public net.obj.InfoEpr consultaAgenciesEpr(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoEpr emp)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   /**
    * The date range and the limit are all passed as strings, so their format is set by the
    * implementation rather than by this signature.
    */
   public java.util.ArrayList consultaCanvisIdEpr(java.lang.String dataIni, java.lang.String dataFi, java.lang.String limit)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   /**
    * The only existence check here that declares no DatosException.
    */
   public boolean existeEmpresarioSepeE(java.lang.String nif)
      throws java.rmi.RemoteException;

   public net.obj.InfoEpr consultaEmpresarioSepeE(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String cif)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public net.obj.InfoEpr consultaCCEmpresarioSepeE(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String cif)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   /**
    * Takes only the session and returns a raw java.util.List rather than an ArrayList like the
    * other list queries.
    */
   public java.util.List consultaParamBusquedaSepeE(local.seguridad.InterfaceSesionUsuario usuario)
      throws java.rmi.RemoteException;

   /**
    * The SepeE variants match modificaEmpresario and cambioIdentificadorEmpresario in signature,
    * taking and returning InfoEpr.
    */
   public net.obj.InfoEpr modificaEmpresarioSepeE(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoEpr entrada)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   public net.obj.InfoEpr cambioIdentificadorSepeE(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoEpr entrada)
      throws java.rmi.RemoteException, net.zenremex.clases.DatosException;

   /**
    * The only method that receives a java.sql.Connection, passed alongside a raw Map of data.
    */
   public void realizarCambioIdentificadorLocal(local.seguridad.InterfaceSesionUsuario usuario, java.sql.Connection conn, java.util.Map mapaDatos)
      throws net.zenremex.clases.DatosException, java.rmi.RemoteException;

   /**
    * This and the following InBound operations exchange InfoComunicaciones in both directions and
    * declare only RemoteException.
    */
   public net.obj.InfoComunicaciones obtenIndicadoresNivelSispe(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoComunicaciones entrada)
      throws java.rmi.RemoteException;

   public net.obj.InfoComunicaciones obtenDatosSispe(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoComunicaciones entrada)
      throws java.rmi.RemoteException;

   public net.obj.InfoComunicaciones nivelaEmpresarioInBound(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoComunicaciones entrada)
      throws java.rmi.RemoteException;

   public net.obj.InfoComunicaciones modificaEmpresarioInBound(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoComunicaciones entrada)
      throws java.rmi.RemoteException;

   public net.obj.InfoComunicaciones cambioIdentificadorInBound(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoComunicaciones entrada)
      throws java.rmi.RemoteException;

   public net.obj.InfoComunicaciones altaActivacionEmpresarioInBound(local.seguridad.InterfaceSesionUsuario usuario, net.obj.InfoComunicaciones entrada)
      throws java.rmi.RemoteException;

   /**
    * Takes a prefix code and returns a String; declares only RemoteException.
    */
   public java.lang.String calcularProximoNifEmprEures(local.seguridad.InterfaceSesionUsuario usuario, java.lang.String codPrefijo)
      throws java.rmi.RemoteException;

}
