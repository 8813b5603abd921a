/*
 * Runs the delete side of the employer data through database stored functions. Each method
 * prepares a JDBC call of the form {? = call ...}, binds a key, executes it and reads the numeric
 * result back as a string. All but the work-centre delete also bind the audit timestamp from fecha
 * and the user id and origin community code from isu. Both are set once at construction and shared
 * by every call the instance makes. A SQLException becomes a DatosException, the statement is
 * closed in finally, and the Connection is never closed here, so the caller keeps ownership of it.
 */
package net.zenremex.empresario.local;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;

import org.apache.log4j.Logger;

/**
 * Takes correspondenciaErrores from Empresario. That map's keys are SQL error codes written as
 * strings, and its values are the messages thrown to callers.
 */
public class EmpresarioBorrados
    extends Empresario
{

	/**
	 * Supplies the timestamp bound as the audit date by the contract, employer and agency deletes;
	 * either constructor sets it.
	 */
	private Fecha                            fecha = null;
	private InterfaceSesionUsuario           isu   = null;

	static Logger logger = Logger.getLogger(EmpresarioBorrados.class.getName());
  
	/**
	 * Creates its own Fecha. Any exception in this block, including one from the Fecha
	 * constructor, is logged and rethrown as a DatosException that carries only the original
	 * message.
	 */
	public EmpresarioBorrados(InterfaceSesionUsuario isu) throws DatosException{
		try {  
			fecha = new Fecha();
			if (logger.isDebugEnabled())
				logger.debug("LA FECHA DEL SISTEMA ES " + fecha);
			this.isu = isu;
		} catch (Exception fe) {
			logger.error("EmpresarioBorrados(InterfaceSesionUsuario isu)",fe);
			throw new DatosException(fe.getMessage());
		}

	}  	

    /**
     * Uses the caller's fechaAud instead of creating one. A null here is accepted, but every later
     * delete that binds a timestamp would then throw NullPointerException at fecha2Timestamp, and
     * that is not caught as a SQLException.
     */
    public EmpresarioBorrados(InterfaceSesionUsuario isu,
                              Fecha fechaAud) throws DatosException{
    	try {  
    		fecha = fechaAud;
    		if (logger.isDebugEnabled())
    			logger.debug("LA FECHA DEL SISTEMA ES " + fecha);
    		this.isu = isu;
    	} catch (Exception e) {
    		logger.error("EmpresarioBorrados(InterfaceSesionUsuario isu, Fecha fechaAud)",e);
    		throw new DatosException(e.getMessage());
    	}
    }  	  

	/**
	 * <p>Método que realiza los borrados de los contratos del empresario que no se hayan modificado con lo
	 * cual la única opción es eliminarlos e insertarlos de nuevo.
	 * @param con
	 * @param datos
	 * @param codigoEmpresario
	 * @throws DatosException
	 */	
	public void borraContratosEmpresario(Connection con,
										 ArrayList datos,
	    								 String codigoEmpresario) throws DatosException {
 
		// The returned value is only written to the debug log in this method; unlike
		// borraEmpresario, it is not tested for "-1" here.
		String resultado = new String("-1");
		HashMap ocurrencia = new HashMap();	
		CallableStatement cs = null;
		try {
			
			// A null list makes exactly one call with a null contract key. An empty but non-null
			// list makes no call at all.
			if (datos != null) { 
				for (int i=0; i < datos.size(); i++) {
					//recogemos el hashmap con la ocurrencia a borrar
					ocurrencia = (HashMap)datos.get(i);	
					// A fresh statement is prepared and closed for each element, so three maps in
					// datos give three separate calls on con.
					cs=con.prepareCall("{? = call PKG_EMPR.BORR_EMPR_CONT (?,?,?,?,?)}");	
					cs.registerOutParameter(1,Types.NUMERIC);
					if(logger.isDebugEnabled())
						logger.debug("EL VALOR DEL EMA_COD EN EL HIJO ES " +
									 "(BORRADO_CONTRATOS) = " + codigoEmpresario);
					cs.setString(2,codigoEmpresario);
					// Each element is cast to HashMap and the key's value to String; a wrong type
					// throws ClassCastException, which is not a SQLException and so reaches the
					// caller without being mapped.
					cs.setString(3, (String)ocurrencia.get( "CAM_PK_AGR_EPR_AUT_REA_CON_CES"));
					cs.setTimestamp(4,fecha.fecha2Timestamp());
					cs.setString(5,isu.getIdUsuario());
					cs.setString(6,isu.getCodigoComunidadOrigen());
					cs.executeUpdate();
					resultado = cs.getString(1);
					if(logger.isDebugEnabled())
						logger.debug ("El resultado del borrado es = " + resultado);
					//cerrar cursor
					cs.close();
				}
			} else {	
				cs=con.prepareCall("{? = call PKG_EMPR.BORR_EMPR_CONT (?,?,?,?,?)}");	
				cs.registerOutParameter(1,Types.NUMERIC);
				if(logger.isDebugEnabled())
					logger.debug("EL VALOR DEL EMA_COD EN EL HIJO ES " +
								 "(BORRADO_CONTRATOS) = " + codigoEmpresario);
				cs.setString(2,codigoEmpresario);
				cs.setString(3, null);
				cs.setTimestamp(4,fecha.fecha2Timestamp());
				cs.setString(5,isu.getIdUsuario());
				cs.setString(6,isu.getCodigoComunidadOrigen());
				cs.executeUpdate();
				resultado = cs.getString(1);
				if(logger.isDebugEnabled())
					logger.debug ("El resultado del borrado es = " + resultado);
				//cerrar cursor
				cs.close();
			}	
		} catch (SQLException sqle) {
			logger.warn("borraContratosEmpresario()",sqle);
			// The error code is looked up as a decimal string, so code 2292 becomes the key
			// "2292". A hit throws the mapped message; only unmapped codes are logged at error
			// level and reported as SQL_EXCEPTION.
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())))
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			logger.error("borraContratosEmpresario()",sqle);
			throw new DatosException("SQL_EXCEPTION");
		} finally {
			try {
				// cs still refers to the last statement, which the normal path has already closed;
				// closing it again is harmless under JDBC, and this covers an exception that left
				// it open.
				if (cs != null)
					cs.close();
			} catch (SQLException sqle) { 
				// A failure to close is only logged, so it does not replace an exception already
				// on its way to the caller.
				logger.fatal("borraContratosEmpresario() Error al cerrar conexion",sqle);}
		}
		
	} //borraContratosEmpresario

	public void borraEmpresario(Connection con,
	    						String emaCod) throws DatosException {
 
		String resultado = new String("-1");
		
		if(logger.isDebugEnabled()){
			logger.debug("EL EMA_COD A ELIMINAR ES " + emaCod);
		}
		
		CallableStatement cs = null;
		try{
			//EL SEGUNDO PARAMETRO ES EL CODIGO DE EMPRESA A ELIMINAR Y EL CUARTO PARAMETRO EL
			//LOGIN DEL USUARIO QUE LO CONSULTA
			cs=con.prepareCall("{? = call PKG_EMPR.BORR_EMPR (?,?,?,?)}");
			cs.registerOutParameter(1, Types.NUMERIC);
			cs.setString(2,emaCod);
			cs.setTimestamp(3, fecha.fecha2Timestamp());
			cs.setString(4,isu.getIdUsuario());
			cs.setString(5,isu.getCodigoComunidadOrigen());

			cs.executeUpdate();
			// The NUMERIC result is read as text, so the failure marker is the string "-1"; any
			// other value, for example "0", lets the method return normally. The DatosException
			// thrown for "-1" is not a SQLException, so it skips the catch below and reaches the
			// caller after finally closes cs.
			resultado = cs.getString(1);
			if (logger.isDebugEnabled())
				logger.debug ("El resultado del borrado es = " + resultado);

			//SI EL RESULTADO ES "-1" EL BORRADO HA FALLADO
			if (resultado.equals("-1"))
				throw new DatosException("ERROR EN EL BORRADO, EPL:OFE:CONT ASOCIADAS");
		} catch (SQLException sqle) {
			logger.warn("borraEmpresario() ",sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())))
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			logger.error("borraEmpresario() ",sqle);
			throw new DatosException("SQL_EXCEPTION");
		} finally {
			try {
				if (cs != null)
					cs.close();
			} catch (SQLException sqle) {
				logger.error("borraEmpresario() Error al cerrar conexion",sqle);
			}
		}

	} //borraEmpresario

    /**
     * Follows the same steps and the same "-1" check as borraEmpresario, but calls
     * PKG_AGENCIES.BORR_AGEN with emaCod as the key.
     */
    public void borraAgenciaColocacio(Connection con,
                                      String emaCod) throws DatosException {
 
	String resultado = new String("-1");
		
	if(logger.isDebugEnabled()){
		logger.debug("EL EMA_COD A ELIMINAR ES " + emaCod);
	}
		
	CallableStatement cs = null;
	try{
		//EL SEGUNDO PARAMETRO ES EL CODIGO DE AGENCIA A ELIMINAR
		cs=con.prepareCall("{? = call PKG_AGENCIES.BORR_AGEN (?,?,?,?)}");
		cs.registerOutParameter(1, Types.NUMERIC);
		cs.setString(2,emaCod);
		cs.setTimestamp(3, fecha.fecha2Timestamp());
		cs.setString(4,isu.getIdUsuario());
		cs.setString(5,isu.getCodigoComunidadOrigen());

		cs.executeUpdate();
		resultado = cs.getString(1);
		if (logger.isDebugEnabled())
			logger.debug ("El resultado del borrado es = " + resultado);

		//SI EL RESULTADO ES "-1" EL BORRADO HA FALLADO
		if (resultado.equals("-1"))
			throw new DatosException("ERROR EN EL BORRADO, EPL:OFE:CONT ASOCIADAS");
	} catch (SQLException sqle) {
		logger.warn("borraAgenciaColocacio() ",sqle);
		if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())))
			throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
		logger.error("borraAgenciaColocacio() ",sqle);
		throw new DatosException("SQL_EXCEPTION");
	} finally {
		try {
			if (cs != null)
				cs.close();
		} catch (SQLException sqle) {
			logger.error("borraAgenciaColocacio() Error al cerrar conexion",sqle);
		}
	}

    } //borraAgenciaColocacio

    /**
     * BORR_CENT takes only the centre id; codigoEmpresario, fecha and isu are never bound in this
     * method.
     */
    public void borraCentresTreball(Connection con,
				    ArrayList datos,
				    String codigoEmpresario) throws DatosException {
	String resultado = new String("-1");
	HashMap ocurrencia = new HashMap();	
	CallableStatement cs = null;
	try {
		
		if (datos != null) { 
			for (int i=0; i < datos.size(); i++) {
				//recogemos el hashmap con la ocurrencia a borrar
				ocurrencia = (HashMap)datos.get(i);	
				cs=con.prepareCall("{? = call PKG_AGENCIES.BORR_CENT (?)}");	
				cs.registerOutParameter(1,Types.NUMERIC);
				// The id is stored as a String and parsed, so "15" binds 15. A missing or
				// non-numeric value throws NumberFormatException, which bypasses the SQLException
				// handler; finally still closes the prepared cs.
				cs.setInt(2,Integer.parseInt((String)ocurrencia.get( "CAM_CEN_TRE_ID")));
				cs.executeUpdate();
				resultado = cs.getString(1);
				if(logger.isDebugEnabled())
					logger.debug ("El resultado del borrado es = " + resultado);
				//cerrar cursor
				cs.close();
			}
		} else {	
			cs=con.prepareCall("{? = call PKG_AGENCIES.BORR_CENT (?)}");	
			cs.registerOutParameter(1,Types.NUMERIC);
			// Without a list there is no centre id, so the call is made with a null id.
			cs.setNull(2, Types.NUMERIC);
			cs.executeUpdate();
			resultado = cs.getString(1);
			if(logger.isDebugEnabled())
				logger.debug ("El resultado del borrado es = " + resultado);
			//cerrar cursor
			cs.close();
		}	
	} catch (SQLException sqle) {
			logger.warn("borraCentresTreball()",sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())))
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			logger.error("borraCentresTreball()",sqle);
			throw new DatosException("SQL_EXCEPTION");
	} finally {
			try {
				if (cs != null)
					cs.close();
			} catch (SQLException sqle) { 
				logger.fatal("borraCentresTreball() Error al cerrar conexion",sqle);}
		}
	} //borraCentresTreball

}
