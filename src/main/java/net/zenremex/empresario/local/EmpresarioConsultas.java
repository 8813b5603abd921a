/*
 * Reads employer (empresario) data and related records from the database and copies them into maps
 * keyed by screen field names. Methods that receive a Connection use it without closing it, except
 * consultaParamBusquedaEplEprSepeE and llistatCanvisIdeEpr, which close it in their finally
 * blocks. Methods without a Connection parameter open one with getConnectionTX and close it
 * themselves. Most SQL failures pass through the inherited correspondenciaErrores map, which turns
 * the vendor error code into the message of a DatosException, with "SQL_EXCEPTION" as the
 * fallback. An empty lookup is reported differently by each method: it may throw NO_EXISTE_EPR,
 * return "-1" or null, or store an empty list.
 */
package net.zenremex.empresario.local;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;
import net.zenremex.empresario.util.CtesEmpresario;
import net.zenremex.empresario.util.UtilidadesDatos;
import net.obj.InfoEpr;
import net.servidor.adm.accesoDatos.SiAcceso;
import net.util.DeepClone;
import net.util.datos.DefaultFactoriaMap;
import net.util.datos.UtilesConsultas;
import net.util.eecc.UtilesEpr;

import org.apache.log4j.Logger;

/**
 * Clase para realizar consultas sobre los empresarios.</br>
 *
 */
public class EmpresarioConsultas extends Empresario {

	/**
	 * Shared log4j logger for every method here. The debug blocks are guarded by isDebugEnabled,
	 * so their string building, and in consultaEmpresario an extra Fecha, only happen when debug
	 * logging is on.
	 */
	static Logger logger = Logger.getLogger(EmpresarioConsultas.class.getName());
	
	/**
	 * Devuelve todos los datos de un empresario</br>
	 * @param con			Conexion a emplear
	 * @param emaCod		C&oacute;digo del empresario a obtener sus datos
	 * @param resultado		Resultados de la b&uacute;squeda
	 * @throws DatosException
	 */
	public void consultaEmpresario(Connection con, String emaCod,
			HashMap resultado) throws DatosException {
		Statement stat = null;
		ResultSet rs = null;
		ResultSetMetaData meta = null;
		// SELECT * makes the keys written to resultado follow the table's columns. Each column
		// name is translated through the inherited correspondenciaCam map, so a column added to
		// API_EMPR_INT shows up under whatever key that map returns for it.
		String sql = "SELECT * ";
		sql += " FROM API_EMPR_INT";
		sql += " WHERE EMA_COD = ?";
		try {
			// The statement is also kept in stat so that the finally block can close it on every
			// path out of the try, whether that path is a normal return or a thrown exception.
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			pstat.setString(1, emaCod);
			rs = pstat.executeQuery();
			meta = rs.getMetaData();
			String nombre = "";
			int tipo = 0;
			// hayDatos records whether at least one row came back. Without it, an unknown code
			// would leave resultado untouched and the method would return normally instead of
			// raising NO_EXISTE_EPR.
			boolean hayDatos = false;
			// If several rows matched, each later row writes the same keys again, so resultado
			// ends up holding the values of the last row read.
			while (rs.next()) {
				hayDatos = true;
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					nombre = meta.getColumnName(i);
					tipo = meta.getColumnType(i);
					if (logger.isDebugEnabled()) {
						logger.debug(i + ".-COLUMNA = " + nombre);
					}
					// The JDBC column type picks the Java type stored. DECIMAL and FLOAT become
					// BigDecimal. TIMESTAMP, DATE and TIME become a Fecha built from getTimestamp.
					// Every other type, NUMERIC and INTEGER included, is stored with getString.
					// For example, a DATE column ends up as a Fecha object and a VARCHAR column as
					// a String.
					switch (tipo) {
						case Types.DECIMAL :
						case Types.FLOAT :
							resultado.put(correspondenciaCam.get(nombre), rs.getBigDecimal(i));
						break;
																						
						case Types.TIMESTAMP :
						case Types.DATE :
						case Types.TIME :
							if (logger.isDebugEnabled()) {
								logger.debug("\tFECHA");
								logger.debug("VALOR DE LA FECHA A OBTENER " + rs.getTimestamp(i));
								// These debug lines build a separate Fecha from the same timestamp
								// only for the log. The value actually stored is constructed again
								// below.
								logger.debug("FECHA CONVERTIDA a la clase Fecha " + new Fecha(rs.getTimestamp(i)));
								logger.debug("Correspondencia del nombre " + correspondenciaCam.get(nombre));
							}
											
							resultado.put(correspondenciaCam.get(nombre), new Fecha(rs.getTimestamp(i)));
						break;
													
						default :
							resultado.put(correspondenciaCam.get(nombre), rs.getString(i));
					}
				}
			}
			if (!hayDatos) {
				// NO_EXISTE_EPR is thrown outside the SQLException handler, so it reaches the
				// caller unchanged while the finally block still closes the result set and
				// statement.
				throw new DatosException("NO_EXISTE_EPR");
			}  
		} catch (SQLException sqle) {
			logger.warn("consultaEmpresario()", sqle);
			// The vendor error code is turned into a String key; for example, code 1 looks up "1".
			// A mapped entry becomes the DatosException message. An unmapped code is logged again
			// at error level and reported as the generic SQL_EXCEPTION.
			if (correspondenciaErrores.containsKey(String.valueOf(
			sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(
				String.valueOf(sqle.getErrorCode())).toString());
			} else {
				logger.error("consultaEmpresario()", sqle);
				throw new DatosException("SQL_EXCEPTION");
			}
		} finally {
			try {
				// The result set is closed before its statement. The Connection belongs to the
				// caller and stays open here.
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultaEmpresario() Error al cerrar conexion ", sqle);
			}
		}
	}

	/**
	 * Devuelve el n&uacute;mero de entidades empleadores asociadas a un empresario </br>
	 * @param con		Conexion a emplear
	 * @param emaCod	C&oacute;digo del empresario a obtener sus entidades empleadoras asociadas
	 * @param resultado	Resultados de la b&uacute;squeda
	 * @throws DatosException
	 */	
	public void consultaEmpleadoresEmpresario(Connection con, String emaCod, HashMap resultado) throws DatosException {
		Statement stat = null;
		ResultSet rs = null;
		// COUNT(*) returns one row even when nothing matches, so an employer with no matching
		// employers stores the count "0". The count is kept as a String through getString.
		String sql = "SELECT COUNT(*) NUM_EPL ";
		sql += " FROM API_EMPL_INT";
		sql += " WHERE EPL_IND_PRO IN ('N', 'G') AND EMA_COD = ?";
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("CONSULTA EMPLEADORES DEL EMPRESARIO: " + sql);
			}
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			pstat.setString(1, emaCod);
			rs = pstat.executeQuery();
			if (rs.next()) {
				// The key is the translation of CtesEmpresario.NUMERO_EMPLEADORES through
				// correspondenciaCam, not the column alias NUM_EPL.
				resultado.put(correspondenciaCam.get(CtesEmpresario.NUMERO_EMPLEADORES), rs.getString(1));
				if (logger.isDebugEnabled()) {
					logger.debug("resultado de la consulta: " + resultado);
				}
			} else {
				throw new DatosException("NO_EXISTE_EPR");
			}
		} catch (SQLException sqle) {
			logger.warn("consultaEmpleadoresEmpresario()", sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(
			sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(
				String.valueOf(sqle.getErrorCode())).toString());
			} else {
				logger.error("consultaEmpleadoresEmpresario()", sqle);
				throw new DatosException("SQL_EXCEPTION");
			}
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultaEmpleadoresEmpresario() Error al cerrar conexion"
				, sqle);
			}
		}
	}

	/**
	 * Devuelve la tabla de datos del empresario =&gt; AGR_EPR_AUT_REA_CON_CES</br>
	 * @param con		Conexion a emplear
	 * @param emaCod	C&oacute;digo del empresario a obtener sus contratos de cesi&oacute;n
	 * @param resultado	Resultados de la b&uacute;squeda
	 * @throws DatosException
	 */	
	public void consultaContratosEmpresario(Connection con, String emaCod, HashMap resultado) throws DatosException {
		Statement stat = null;
		ResultSet rs = null;		
		String sql = " SELECT * "; 
		sql += " FROM API_EMPR_CONT_INT";
		sql += " WHERE EMA_COD = ?";
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("CONSULTA TABLA DATOS EMPRESARIO: " + sql);
			}
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			if (logger.isDebugEnabled()) {
				logger.debug("STATEMENT REALIZADO.");
			}
			pstat.setString(1, emaCod);
			rs = pstat.executeQuery();
			// All contract rows go into one list stored under AGR_EPR_AUT_REA_CON_CES. With no
			// rows, an empty list is still stored.
			ArrayList hija = new ArrayList();
			HashMap ocurrenciaTemp = new HashMap();
			while (rs.next()) {
				if (logger.isDebugEnabled()) {
					logger.debug("NUEVA OCURRENCIA DE LA TABLA HIJA " + rs.getString("ECO_ID"));
				}
				// Each row starts from a deep copy of the empty template map, so every list entry
				// is its own map and no entries share state.
				HashMap ocurrencia = (HashMap)DeepClone.clone(ocurrenciaTemp);
				ocurrencia.put("CAM_PK_AGR_EPR_AUT_REA_CON_CES", rs.getString("ECO_ID"));
				ocurrencia.put("CAM_EPR_NUM_AUT", rs.getString("ECO_NUM"));
				// Contract dates are stored as text produced by Fecha.fechaAString rather than as
				// Fecha objects, unlike the values written by consultaEmpresario.
				ocurrencia.put("CAM_EPR_FEC_INI_AUT", new Fecha(rs.getTimestamp("ECO_FEC_INI")).fechaAString());
				ocurrencia.put("CAM_EPR_FEC_FIN_AUT" , new Fecha(rs.getTimestamp("ECO_FEC_FIN")).fechaAString());
				ocurrencia.put("CAM_EPR_AMB_ACT", rs.getString("AMB_ACT"));
				ocurrencia.put("CAM_ESTADO", "0");
				hija.add(ocurrencia);
			}
			// The list is written once, after the loop. If an exception interrupts the loop,
			// resultado gets no partial list.
			resultado.put("AGR_EPR_AUT_REA_CON_CES", hija);
		} catch (SQLException sqle) {
			logger.warn("consultaContratosEmpresario()", sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			} else {
				logger.error("consultaContratosEmpresario()", sqle);
				throw new DatosException("SQL_EXCEPTION");
			}
		} catch (Exception fe) {
			logger.error("consultaContratosEmpresario()", fe);
			throw new DatosException(fe.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultaContratosEmpresario() Error al cerrar conexion "
				, sqle);
			}
		}			
	}

	/**
	 * Devuelve el indicador nivel de un empresario </br>
	 * @param con		Conexion a emplear
	 * @param emaCod	C&oacute;digo del empresario a obtener su indicado nivel
	 * @return el indicador nivel o -1 si el empresario no existe
	 * @throws DatosException
	 */
	public String consultaIndicadorNivel(Connection con, String emaCod) throws DatosException {
		Statement stat = null;
		ResultSet rs = null;
		String resultado = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("SE ESTA CONSULTANDO EL INDICADOR_NIVEL");
			}        
			String sql = "SELECT IND_NIV_01 ";
			sql += " FROM API_EMPR_INT";      
			sql += " WHERE EMA_COD = ?";
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			pstat.setString(1, emaCod);
			rs = pstat.executeQuery();
			// "-1" is set only after the query has run, so it means "no row". A row whose
			// IND_NIV_01 is SQL NULL returns null, because getString maps NULL to null.
			resultado = "-1";
			if (rs.next()) {
				resultado = rs.getString(1);
			}
		} catch (SQLException sqle) {
			logger.warn("consultaIndicadorNivel()", sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			} else {
				logger.error("consultaIndicadorNivel()", sqle);
				throw new DatosException("SQL_EXCEPTION");
			}
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultaIndicadorNivel() Error al cerrar conexion ", sqle);
			}
		}
		return resultado;
	}

	/**
	 * Comprueba que exista un c&oacute;digo en la tabla de empresarios </br>
	 * @param con		Conexion a utilizar
	 * @param nif		Nif a consultar
	 * @return	El c&oacute;digo si lo hay o "-1" si no existe
	 * @throws DatosException
	 */										
	public String existeEmaCod(Connection con, String nif) throws DatosException {
		Statement stat = null;
		ResultSet rs = null;
		String resultado = null;
		try {
			String sql = "SELECT EMA_COD ";
			sql += " FROM API_EMPR_INT";
			sql += " WHERE EMA_NIF = ?";
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			pstat.setString(1, nif);
			rs = pstat.executeQuery();
			// Only the first matching row is read. If several employers shared the NIF, the code
			// returned depends on the row order the database produces.
			resultado = "-1";
			if (rs.next()) {
				resultado = rs.getString(1);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("La clave asociada a " + nif + " es = " + resultado);
			}
		} catch (SQLException sqle) {
			logger.warn("existeEmaCod()", sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			} else {
				logger.error("existeEmaCod()", sqle);
				throw new DatosException("SQL_EXCEPTION");
			}	
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("existeEmaCod() Error al cerrar conexion ", sqle);
			}				
		}
		return resultado;
	}
	
	/**
	 * Comprueba que exista un nif en la tabla de empresarios </br>
	 * @param nif		Nif a consultar
	 * @return	El c&oacute;digo si lo hay o "-1" si no existe
	 * @throws DatosException
	 */										
	public String existeEmaCod(String nif)	throws DatosException {
		Connection con 	= null;
		try{
			// This overload owns its connection. It delegates to the Connection overload and
			// closes the connection in finally, which still runs after the return inside the try.
			con = getConnectionTX();
			return existeEmaCod(con, nif);
		}
		catch (DatosException de){
			// A DatosException from the delegate is logged at warn and rethrown unchanged. The
			// connection is still closed by the finally block.
			logger.warn("existeEmaCod()", de);
			throw de ;
		}
		finally{
			try {
				if (con != null) {con.close();}
			} catch (SQLException sqle) {
				logger.fatal("existeEmaCod() Error al cerrar conexion ", sqle);
			}			
		}
	}
	
	/**
	 * Comprueba que exista un EMA_COD en la tabla de empresarios y devuelve el NIF</br>
	 * @param emaCod	Codigo a consultar 
	 * @return	El NIF si lo hay o "-1" si no existe
	 * @throws DatosException
	 */										
	public String existeClaveCompuesta(String emaCod)	throws DatosException {
		Connection con = null;
		Statement stat = null;
		ResultSet rs = null;
		String resultado = null;
		try {
			String sql = "SELECT EMA_NIF ";
			sql += " FROM API_EMPR_INT";
			sql += " WHERE EMA_COD = ?";
			con = getConnectionTX();
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			pstat.setString(1, emaCod);
			rs = pstat.executeQuery();
			// "-1" marks that no row exists for the code. A row whose EMA_NIF is NULL returns null
			// instead.
			resultado = "-1";
			if (rs.next()) {
				resultado = rs.getString(1);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("La clave asociada al EMA_COD " + emaCod + " es = " + resultado);
			}
		} catch (SQLException sqle) {
			logger.warn("existeClaveCompuesta()", sqle);
			if (correspondenciaErrores.containsKey(
			String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(
				String.valueOf(sqle.getErrorCode())).toString());
			} else {
				logger.error("existeClaveCompuesta()", sqle);
				throw new DatosException("SQL_EXCEPTION");
			}
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
				// Resources close in reverse order of opening: result set, then statement, then
				// the connection this method opened.
				if (con != null) con.close();
			} catch (SQLException sqle) {
				logger.fatal("existeClaveCompuesta() Error al cerrar conexion"
				, sqle);
			}
		}			
		return resultado;
	}	
	
	/**
	 * Devuelve la forma jur&iacute;dica de un EMA_COD en la tabla de empresarios </br>
	 * @param emaCod	Codigo a consultar 
	 * @return	La forma jur&iacute;dica &oacute; null si el EMA_COD a consultar no existe
	 * en la tabla de Empresarios.
	 * @throws DatosException
	 */										
	public String consultaFormaJuridica(String emaCod) throws DatosException {
		Connection con = null;
		Statement stat = null;
		ResultSet rs = null;
		String resultado = null;
		try {
			con = getConnectionTX();
			String sql = " SELECT CCAA_EMA_JURI_FORM FROM API_EMPR_INT";
			sql += " WHERE EMA_COD = ?";
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			pstat.setString(1, emaCod);
			rs = pstat.executeQuery();
			// The loop keeps the value of the last row. With no match, resultado stays null, which
			// is this method's "not found" answer in place of "-1".
			while (rs.next()) {
				resultado = rs.getString(1);
			}
		} catch (SQLException sqle){
			logger.warn("consultaFormaJuridica()", sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(
				String.valueOf(sqle.getErrorCode())).toString());
			} else {
				logger.error("consultaFormaJuridica()", sqle);
				throw new DatosException("SQL_EXCEPTION");
			}				
		} finally{
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
				if (con != null) con.close();
			} catch (Exception e) {
				logger.fatal("consultaFormaJuridica() Error al cerrar conexion "
				, e);
			}
		}
		return resultado;
	}			
	
	/**
	 * Comprueba si tiene asociadas entidades empleadoras </br>
	 * @param nif		Nif a consultar
	 * @return				true si hay alg&uacute;n tipo de referencia o false en caso contrario
	 * @throws DatosException
	 */										
	public boolean hayEmpleadoresAsociados(String nif) throws DatosException {
		Connection con = null;
		Statement stat = null;
		ResultSet rs = null;
		boolean existe = false;
		try{
			con = getConnectionTX();
			// SELECT 1 only tests whether a row exists. Whether rs.next() finds a first row is the
			// whole answer, and no column is read.
			String sql = " SELECT 1 ";
			sql += " FROM API_EMPL_NIF_INT";
			sql += " WHERE EMA_NIF = ?";
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			pstat.setString(1, nif);
			rs = pstat.executeQuery();
			existe = rs.next() ? true : false;					
		} catch (SQLException sqle){
			logger.warn(" hayEmpleadoresAsociados() "
			, sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(
				String.valueOf(sqle.getErrorCode())).toString());
			}else {
				logger.error(" hayEmpleadoresAsociados() "
				, sqle);
				throw new DatosException("SQL_EXCEPTION");
			}				
		} finally{
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
				if (con != null) con.close();
			} catch (Exception e) {
				logger.fatal(" hayEmpleadoresAsociados() "
				, e);
			}
		}
		return existe;
	}
	
	/**
	 * Comprueba si tiene asocidoas entidades empleadoras las cuales no han sido
	 * cerradas </br>
	 * @param nif		Nif a consultar
	 * @return				true si hay alg&uacute;n tipo de referencia o false en caso contrario
	 * @throws DatosException
	 */										
	public boolean hayEmpleadoresAsociadosActivos(String nif) throws DatosException {
		Connection con = null;
		Statement stat = null;
		ResultSet rs = null;
		boolean existe = false;
		try{
			con = getConnectionTX();
			String sql = " SELECT 1 ";
			sql += " FROM API_EMPL_NIF_INT";
			sql += " WHERE EMA_NIF = ?";
			// EPL_FEC_DES IS NULL limits the check to rows with no closing date. A NIF whose rows
			// all carry that date returns false, even though hayEmpleadoresAsociados returns true
			// for it.
			sql += " AND EPL_FEC_DES is null ";
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			pstat.setString(1, nif);
			rs = pstat.executeQuery();
			existe = rs.next() ? true : false;					
		} catch (SQLException sqle){
			logger.warn("hayEmpleadoresAsociadosActivos()", sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(
				String.valueOf(sqle.getErrorCode())).toString());
			}else {
				logger.error("hayEmpleadoresAsociadosActivos()", sqle);
				throw new DatosException("SQL_EXCEPTION");
			}				
		} finally{
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
				if (con != null) con.close();
			} catch (Exception e) {
				logger.fatal("hayEmpleadoresAsociadosActivos() Error al cerrar conexion "
				, e);
			}
		}
		return existe;
	}

	
	/**
	 * Consulta el identificador y la forma jur&iacute;dica</br>
	 * @param con		Conexion a emplear
	 * @param emaCod	C&oacute;digo del empresario a obtener sus datos
	 * @param resultado	Datos a retornar
	 * @throws DatosException
	 */		
	public void consultaIdentificadorAntiguo(Connection con, String emaCod, HashMap resultado) throws DatosException {
		String sql = "";
		ResultSet rs = null;
		Statement stat = null;
		try {
			// Only the first row found is copied. The query has no ORDER BY, so when a code has
			// several history rows, the one used depends on the database. With no row, resultado
			// is left untouched and no error is raised.
			sql = "SELECT * FROM API_HIST_EMPR_IDNT_DESC_INT WHERE EMA_COD = ?";
			if (logger.isDebugEnabled()) {
				logger.debug("LA CONSULTA A REALIZAR ES = " + sql);
			}
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			pstat.setString(1, emaCod);
			rs = pstat.executeQuery();
			if (rs.next()) {
				// The change date is stored as a Fecha object, while the previous legal form and
				// NIF are stored as strings.
				resultado.put("CAM_EPR_FEC_CAM_IDE", new Fecha(rs.getTimestamp("AUD_FEC")));
				resultado.put("CAM_EPR_FOR_JUR_SEC", rs.getString("EMA_JURI_FORM_OLD"));
				resultado.put("CAM_EPR_IDE_EPR_SEC", rs.getString("EMA_NIF_OLD"));
			}
			if (logger.isDebugEnabled()) {
				logger.debug("EL RESULTADO EN LA CLASE CONSULTA de IDNT ANTIGUO ES " + resultado);
			}					
		} catch(SQLException e) {
			logger.warn("consultaIdentificadorAntiguo(Connection con, String emaCod, HashMap resultado)", e);
			// Here the SQL message itself becomes the DatosException message, with no
			// correspondenciaErrores lookup.
			throw new DatosException(e.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch(SQLException sqle)	{
				logger.warn("consultaIdentificadorAntiguo(Connection con, String emaCod, HashMap resultado) \nError al cerrar conexion "
				, sqle);
			}
		}					
	}
	
	/**
	 * Consulta el identificador y la forma jur&iacute;dica</br>
	 * @param con		Conexion a emplear
	 * @param valido	Par&aacute;metro no utilizado
	 * @param nifEmpresario	Nif del empresario
	 * @param resultado	Datos a retornar
	 * @throws DatosException
	 */	
	public void consultaIdentificadorAntiguo(Connection con, String valido,
	String nifEmpresario, InfoEpr resultado) throws DatosException {
		// The NIF is first turned into an employer code on the same connection. "-1" means no
		// employer has that NIF, and that case is reported as NO_EXISTE_EPR before any history is
		// read.
		String emaCod = existeEmaCod(con, nifEmpresario);
		if (!emaCod.equals("-1")) {
			// InfoEpr is accepted where the other overload expects a HashMap, so the history
			// fields are written directly into the caller's InfoEpr.
			consultaIdentificadorAntiguo(con, emaCod, resultado);
		} else {
			throw new DatosException("NO_EXISTE_EPR");
		}
	}

	/**
	 * Consulta la tabla API_COMU_CONT_REFE_EPR_INT.
	 * @param isu 	InterfaceSesionUsuario
	 * @param con	Connection
	 * @return ArrayList con los datos obtenidos en un HashMap por cada linea obtenida
	 * @throws DatosException
	 */
	public ArrayList consultaParamBusquedaEplEprSepeE(InterfaceSesionUsuario isu, Connection con) throws DatosException
	{
		String sql = "";
		HashMap resultado;
		ResultSet rs = null;
		Statement stat = null;
		ArrayList resultadoFinal = new ArrayList();

		try
		{
			// When no connection is given, one is obtained here. In either case the finally block
			// closes it, so a caller that passes its own connection cannot use it after this call.
			if (con == null) con = this.getConnection();
			sql = " SELECT COM_TRA_ID, COM_RUT, COM_ESTA, COM_EMA_NIF, AUD_FEC ";
			sql += " FROM API_COMU_CONT_REFE_EPR_INT ";
			// Rows are limited to those whose AUD_USR_ID matches the id of the session user
			// returned by isu.getIdUsuario().
			sql += " WHERE AUD_USR_ID = " + isu.getIdUsuario();

			stat = con.createStatement();
			if (logger.isDebugEnabled())
			{
				logger.debug("LA SQL A EJECUTAR ES = " + sql);
			}
			rs = stat.executeQuery(sql);

			while (rs.next())
			{
				resultado = new HashMap();
				resultado.put("CAM_TRA_ID_LLI", rs.getString("COM_TRA_ID"));
				resultado.put("CAM_RUT_FIC_LLI", rs.getString("COM_RUT"));
				resultado.put("CAM_EST_LLI", rs.getString("COM_ESTA"));
				resultado.put("CAM_EPR_IDE_LLI", rs.getString("COM_EMA_NIF"));
				// The audit date is rendered in the long format. A NULL AUD_FEC stays null,
				// because timestampAString returns before building a Fecha.
				resultado.put("CAM_AUD_FEC_LLI", timestampAString(rs.getTimestamp("AUD_FEC"), "FechaLarga"));
				resultadoFinal.add (resultado);
			}
			if (logger.isDebugEnabled())
			{
				logger.debug("VALORES DEVUELTOS EN SI_COMU_CONT_REFE_PARAMS = " + resultadoFinal);
			}
		}
		catch (SQLException sqle)
		{
			// SQL failures here skip the correspondenciaErrores lookup and always surface as
			// SQL_EXCEPTION.
			logger.error("SQLException consultaParamBusquedaEplEprSepeE: "+sqle);
			throw new DatosException("SQL_EXCEPTION");
		}
		catch (FechaException fe)
		{
			logger.error("FechaException consultaParamBusquedaEplEprSepeE: "+fe);
			throw new DatosException(fe.getMessage());
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (stat != null)
				{
					stat.close();
				}
				if (con != null)
				{
					con.close();
				}
			}
			catch (SQLException sqle)
			{
				logger.fatal("SQLException(close) consultaParamBusquedaEplEprSepeE: "+sqle);
			}
		}
		return resultadoFinal;
	}

	/**
	 * Convierte un Timestamp en un string.
	 * @param fecha Timestamp con la fecha a convertir
	 * @param tipo Tipo de fecha a devolver: FechaCorta o FechaLarga <b>DEFAULT</b> FechaLarga
	 * @return String con la fecha indicada
	 * @throws FechaException
	 */
	protected String timestampAString(Timestamp fecha, String tipo) throws FechaException {
		Fecha claseFecha;

		try	{
			// Null is checked first, so a missing database date yields null instead of reaching
			// the Fecha constructor.
			if (fecha == null) {
				return null;
			}

			claseFecha = new Fecha(fecha);

			// Only the exact string "FechaCorta" selects the short format. "FechaLarga" and any
			// other value fall through to fechaAString, which makes the long format the default.
			if (tipo.equals("FechaCorta")) {
				return claseFecha.getFechaCorta();
			} else if (tipo.equals("FechaLarga")) {
				return claseFecha.fechaAString();
			} else {
				return claseFecha.fechaAString();
			}
		} catch (FechaException fe) {
			// The failure is logged only at debug level and rethrown unchanged, leaving the
			// reporting to the caller.
			logger.debug("timestampAString(String)", fe);
			throw fe;
		}
	}

	/**
	 * A&ntilde;ade al resultado los datos de la &uacute;ltima autorizaci&oacute;n vigente de agencia de colocaci&oacute;n</br>
	 * @param con		Conexion a emplear
	 * @param emaCod	C&oacute;digo del empresario a obtener su autorizaci&oacute;n
	 * @param resultado	Resultados de la b&uacute;squeda
	 * @throws DatosException
	 */	
	public void consultaUltimaAutoAgenciaColocacio(Connection con, String emaCod, HashMap resultado) throws DatosException {
		String sql = "";
		ResultSet rs = null;
		Statement stat = null;
		
		try {
			// The inner query selects authorisations that started on or before today and either
			// end no earlier than yesterday or have no end. It orders them by AUD_FEC descending,
			// and the outer ROWNUM = 1 takes the most recently audited one. Oracle assigns ROWNUM
			// before applying ORDER BY at the same query level, which is why the ordering sits in
			// a subquery.
			sql = " SELECT AGE_AUT_NUM, AGE_AUT_FEC, AGE_AUT_FEC_FIN, AGE_AUT_MOT_BAI  FROM ";
			sql += "(SELECT * FROM API_AGEN_AUTO_INT";
			sql += " WHERE TRUNC(AGE_AUT_FEC) <= TRUNC(SYSDATE)";
			// TRUNC(SYSDATE-1) keeps an authorisation whose end date was yesterday. For example,
			// one that ended on the day before the query runs is still returned as current.
			sql += " AND (TRUNC(AGE_AUT_FEC_FIN) >= TRUNC(SYSDATE-1) OR AGE_AUT_FEC_FIN IS NULL)";
			sql += " AND EMA_COD = ?";
			sql += " ORDER BY AUD_FEC DESC)";
			sql += " WHERE ROWNUM = 1";
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			if (logger.isDebugEnabled()) {
				logger.debug("LA SQL A EJECUTAR ES = " + sql);
			}
			pstat.setString(1, emaCod);
			rs = pstat.executeQuery();
			// Fields are collected in a separate map and merged with putAll. When no authorisation
			// qualifies, resultado gains no keys at all, rather than keys holding nulls.
			HashMap ocurrencia = new HashMap();
			while (rs.next()) {
				ocurrencia.put("CAM_AGN_NUM_AUT", rs.getString("AGE_AUT_NUM"));
				// Authorisation dates are stored in the short format through getFechaCorta, unlike
				// the long format used for the contract dates.
				ocurrencia.put("CAM_AGN_FEC_INI_AUT", new Fecha(rs.getTimestamp("AGE_AUT_FEC")).getFechaCorta());
				ocurrencia.put("CAM_AGN_FEC_FIN_AUT" , new Fecha(rs.getTimestamp("AGE_AUT_FEC_FIN")).getFechaCorta());
				ocurrencia.put("CAM_AGN_MOT_BAI" , rs.getString("AGE_AUT_MOT_BAI"));
			}
			resultado.putAll(ocurrencia);
		} catch (SQLException sqle) {
			logger.warn("consultaUltimaAutorizacionAgencias()", sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			} else {
				logger.error("consultaUltimaAutorizacionAgencias()", sqle);
				throw new DatosException("SQL_EXCEPTION");
			}
		} catch (Exception fe) {
			logger.error("consultaUltimaAutorizacionAgencias()", fe);
			throw new DatosException(fe.getMessage());
		} finally {
			try {
				if(rs != null)
					rs.close();
				if(stat != null)
				stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultaUltimaAutorizacionAgencias() Error al cerrar conexion ", sqle);
			}
		}			
	}		
	
	/**
	 * Devuelve la tabla de datos del empresario =&gt; AGR_AGN_AUT_NO_VIG</br>
	 * @param con		Conexion a emplear
	 * @param emaCod	C&oacute;digo del empresario a obtener sus autorizaciones de agencia de colocaci&oacute;n
	 * @param resultado	Resultados de la b&uacute;squeda
	 * @throws DatosException
	 */	
	public void consultaAutoAgenciaColocacio(Connection con, String emaCod, HashMap resultado) throws DatosException {
		String sql = "";
		ResultSet rs = null;
		Statement stat = null;
		ArrayList autorizacionesAgnColHija = new ArrayList();	
		
		try {
			sql = " SELECT AGE_AUT_NUM, AGE_AUT_FEC, AGE_AUT_FEC_FIN, AGE_AUT_MOT_BAI  FROM ";
			// The table name comes from CtesEmpresario.TABLA_AUTO_AGENCIAS. This overload filters
			// only by employer code and applies no date condition, so every authorisation of that
			// employer is listed under AGR_AGN_AUT_NO_VIG.
			sql += CtesEmpresario.TABLA_AUTO_AGENCIAS;
			sql += " WHERE EMA_COD = ?";
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			if (logger.isDebugEnabled()) {
				logger.debug("LA SQL A EJECUTAR ES = " + sql);
			}
			pstat.setString(1, emaCod);
			rs = pstat.executeQuery();
			HashMap ocurrenciaTemp = new HashMap();
			while (rs.next()) {
				// Each row gets its own deep copy of the empty template map, so list entries never
				// share a map.
				HashMap ocurrencia = (HashMap)DeepClone.clone(ocurrenciaTemp);
				ocurrencia.put("CAM_AGN_NUM_AUT", rs.getString("AGE_AUT_NUM"));
				ocurrencia.put("CAM_AGN_FEC_INI_AUT", new Fecha(rs.getTimestamp("AGE_AUT_FEC")).getFechaCorta());
				ocurrencia.put("CAM_AGN_FEC_FIN_AUT" , new Fecha(rs.getTimestamp("AGE_AUT_FEC_FIN")).getFechaCorta());
				ocurrencia.put("CAM_AGN_MOT_BAI" , rs.getString("AGE_AUT_MOT_BAI"));
				autorizacionesAgnColHija.add(ocurrencia);
			}
			// An employer with no authorisations still receives an empty list under this key.
			resultado.put("AGR_AGN_AUT_NO_VIG", autorizacionesAgnColHija);
		} catch (SQLException sqle) {
			logger.warn("consultaAutorizacionesAgnCol()", sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			} else {
				logger.error("consultaAutorizacionesAgnCol()", sqle);
				throw new DatosException("SQL_EXCEPTION");
			}
		} catch (Exception fe) {
			logger.error("consultaAutorizacionesAgnCol()", fe);
			throw new DatosException(fe.getMessage());
		} finally {
			try {
				if(rs != null)
					rs.close();
				if(stat != null)
				stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultaAutorizacionesAgnCol() Error al cerrar conexion ", sqle);
			}
		}			
	}

	/**
	 * Devuelve la tabla de datos de todos los empresarios =&gt; AGR_AGN_AUT_NO_VIG</br>
	 * @param con		Conexion a emplear
	 * @param resultado	Resultados de la b&uacute;squeda
	 * @throws DatosException
	 */	
	public void consultaAutoAgenciaColocacio(Connection con, HashMap resultado) throws DatosException {
		String sql = "";
		ResultSet rs = null;
		Statement stat = null;
		ArrayList autorizacionesAgnColHija = new ArrayList();	
		
		try {
			sql = " SELECT AGE_AUT_NUM, AGE_AUT_FEC, AGE_AUT_FEC_FIN, AGE_AUT_MOT_BAI  FROM ";
			sql += CtesEmpresario.TABLA_AUTO_AGENCIAS;
			// There is no WHERE clause and nothing to bind, so a plain Statement runs the query.
			// Every authorisation in the table is returned, and the row maps carry no employer
			// code to tell them apart.
			stat = con.createStatement();
			if (logger.isDebugEnabled()) {
				logger.debug("LA SQL A EJECUTAR ES = " + sql);
			}
			rs = stat.executeQuery(sql);
			HashMap ocurrenciaTemp = new HashMap();
			while (rs.next()) {
				HashMap ocurrencia = (HashMap)DeepClone.clone(ocurrenciaTemp);
				ocurrencia.put("CAM_AGN_NUM_AUT", rs.getString("AGE_AUT_NUM"));
				ocurrencia.put("CAM_AGN_FEC_INI_AUT", new Fecha(rs.getTimestamp("AGE_AUT_FEC")).getFechaCorta());
				ocurrencia.put("CAM_AGN_FEC_FIN_AUT" , new Fecha(rs.getTimestamp("AGE_AUT_FEC_FIN")).getFechaCorta());
				ocurrencia.put("CAM_AGN_MOT_BAI" , rs.getString("AGE_AUT_MOT_BAI"));
				autorizacionesAgnColHija.add(ocurrencia);
			}
			resultado.put("AGR_AGN_AUT_NO_VIG", autorizacionesAgnColHija);
		} catch (SQLException sqle) {
			logger.warn("consultaAutorizacionesAgnCol()", sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			} else {
				logger.error("consultaAutorizacionesAgnCol()", sqle);
				throw new DatosException("SQL_EXCEPTION");
			}
		} catch (Exception fe) {
			logger.error("consultaAutorizacionesAgnCol()", fe);
			throw new DatosException(fe.getMessage());
		} finally {
			try {
				if(rs != null)
					rs.close();
				if(stat != null)
				stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultaAutorizacionesAgnCol() Error al cerrar conexion ", sqle);
			}
		}			
	}
	

	/**
	 * Consulta los centros de trabajo de una agencia de colocaci&oacute;n </br>
	 * @param con		Conexion a emplear
	 * @param emaCod	C&oacute;digo del empresario a obtener sus centros de trabajo
	 * @param resultado	Datos a retornar
	 * @throws DatosException
	 */		
	public void consultaCentresTreball(Connection con, String emaCod, HashMap resultado) throws DatosException {
		String sql = "";
		ResultSet rs = null;
		Statement stat = null;
		ArrayList cenTrebHija = new ArrayList();	
		
		try {
			// The province is the first two characters of the municipality code; for example,
			// '12345' gives '12'. AGN_CEN_TRE_DIR joins the road type description, street name and
			// number, then the bis/duplicate description, stairway, floor and door. NVL2 adds each
			// optional part, with its leading ', ', only when it is not null, and TRIM removes the
			// outer spaces. The LEFT JOINs keep centres whose codes have no description row.
			sql = "SELECT AGN.CEN_SEC,"+
			"AGN.EMA_COD,"+
			"AGN.CEN_TLF_CON,"+
			"SUBSTR(AGN.CEN_MUN_COD,1,2) AS AGN_CEN_TRE_PRO,"+
			"AGN.CEN_MUN_COD,"+
			"AGN.ETG_COD,"+
			"AGN.ETG_ID,"+
			"AGN.CEN_CPS_COD,"+
			"AGN.CEN_VIA_COD,"+
			"AGN.CEN_NOM_VIA,"+
			"AGN.CEN_NUM_VIA,"+
			"AGN.CEN_BIS_DUP_COD,"+
			"AGN.CEN_ESC,"+
			"AGN.CEN_PIS,"+
			"AGN.CEN_LET_NUM_PUE,"+
			"AGN.CEN_COR_ELE,"+
			"AGN.CEN_FAX,"+
			"AGN.CEN_PER_CON,"+										
			"TRIM ( "+
			"NVL2(TV.VAL_DES, TV.VAL_DES || ' ', NULL) || "+
			"AGN.CEN_NOM_VIA || ', ' || AGN.CEN_NUM_VIA || "+
			" NVL2(TV2.VAL_DES, ', ' || TV2.VAL_DES, NULL) || "+
			"NVL2(AGN.CEN_ESC, ', ' || AGN.CEN_ESC, NULL) || "+
			"NVL2(AGN.CEN_PIS, ', ' || AGN.CEN_PIS, NULL) || "+
			"NVL2(AGN.CEN_LET_NUM_PUE, ', ' || AGN.CEN_LET_NUM_PUE, NULL)"+
			") AS AGN_CEN_TRE_DIR "+
			"FROM API_AGEN_CENT_INT AGN " +
			"LEFT JOIN VW_VALORES_INT TV ON TV.DEF_COD = 'TDGTPVIA'  "+
			"AND TV.VAL_VAL= AGN.CEN_VIA_COD  "+
			"AND TV.IDI_COD = '90' "+
			"LEFT JOIN VW_VALORES_INT TV2 ON TV2.DEF_COD='TAGBISDU'  "+
			"AND TV2.VAL_VAL = AGN.CEN_BIS_DUP_COD  "+
			"AND TV2.IDI_COD = '90' "+
			"WHERE AGN.EMA_COD = ?";
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			if (logger.isDebugEnabled()) {
				logger.debug("LA SQL A EJECUTAR ES = " + sql);
			}
			pstat.setString(1, emaCod);
			rs = pstat.executeQuery();
			while (rs.next()) {
				// A fresh map is made for each centre. The raw address parts and the combined
				// address text are both stored.
				HashMap ocurrencia = new HashMap();
				ocurrencia.put("CAM_CEN_TRE_ID", rs.getString("CEN_SEC"));
				ocurrencia.put("CAM_AGN_PRO", rs.getString("AGN_CEN_TRE_PRO"));
				ocurrencia.put("CAM_AGN_MUN", rs.getString("CEN_MUN_COD"));
				ocurrencia.put("CAM_AGN_COD_POS", rs.getString("CEN_CPS_COD"));
				ocurrencia.put("CAM_CEN_TRE_TEL", rs.getString("CEN_TLF_CON"));
				ocurrencia.put("CAM_AGN_TIP_VIA", rs.getString("CEN_VIA_COD"));
				ocurrencia.put("CAM_AGN_NOM_VIA", rs.getString("CEN_NOM_VIA"));
				ocurrencia.put("CAM_AGN_NUM_VIA", rs.getString("CEN_NUM_VIA"));				
				ocurrencia.put("CAM_AGN_BIS_DUP", rs.getString("CEN_BIS_DUP_COD"));
				
				ocurrencia.put("CAM_AGN_ESC", rs.getString("CEN_ESC"));
				ocurrencia.put("CAM_AGN_PIS", rs.getString("CEN_PIS"));
				ocurrencia.put("CAM_AGN_LET_NUM_PUE", rs.getString("CEN_LET_NUM_PUE"));
				
				ocurrencia.put("CAM_CEN_TRE_EG_REL", rs.getString("ETG_COD"));
				ocurrencia.put("CAM_CEN_TRE_EG_REL_ID", rs.getString("ETG_ID"));				
				ocurrencia.put("CAM_CEN_TRE_DIR", rs.getString("AGN_CEN_TRE_DIR"));				
				
				ocurrencia.put("CAM_CEN_TRE_MAIL", rs.getString("CEN_COR_ELE"));
				ocurrencia.put("CAM_CEN_TRE_FAX", rs.getString("CEN_FAX"));
				ocurrencia.put("CAM_CEN_TRE_PER_CON", rs.getString("CEN_PER_CON"));
				cenTrebHija.add(ocurrencia);
			}			
			// An agency with no centres still receives an empty list under AGR_AGN_CEN_TRE.
			resultado.put("AGR_AGN_CEN_TRE", cenTrebHija);
		} catch (SQLException sqle) {
			logger.warn("consultaCentreTreball()", sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			} else {
				logger.error("consultaCentreTreball()", sqle);
				throw new DatosException("SQL_EXCEPTION");
			}
		} catch (Exception fe) {
			logger.error("consultaCentreTreball()", fe);
			throw new DatosException(fe.getMessage());
		} finally {
			try {
				if(rs != null)
					rs.close();
				if(stat != null)
				stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultaCentreTreball() Error al cerrar conexion ", sqle);
			}
		}					
	}		

	/** Consultar EPR Agencia.
	 * @param con			conexion a la BBDD.
	 * @param datosCerca	datos con el criterio de b&uacute;squeda.
	 * @param resultado		datos con el resultado de la consulta.
	 * @throws DatosException
	 */
	public void consultaAgenciaEpr(Connection con, InfoEpr datosCerca, InfoEpr resultado) throws DatosException {
		Map campos = UtilesEpr.SI_EPR_AGENCIA;
		ArrayList retorno = new ArrayList();
		// whereCond maps a column or expression to the condition text that follows it, and is
		// passed with the base select to filtraQuery, whose returned text is what runs. Because it
		// is a map, a second put with the same key replaces the first.
		HashMap whereCond = new HashMap();
		
		try {
			UtilesConsultas utilConsulta = new UtilesConsultas();
			// The base query keeps only employers with an authorisation in force now: started on
			// or before SYSDATE, and either open-ended or ending no earlier than SYSDATE. DISTINCT
			// applies to the whole selected row; the parentheses around age_num do not narrow it.
			// The LEFT JOINs keep agencies with no agreement, giving them null agreement columns.
			String select = "SELECT DISTINCT (api.age_num), api.age_nom, api.ema_nif, api.ema_cod, si_conv.con_sec, "
				+"si_conv.con_vig_fec_ini, si_conv.con_vig_fec_fin, audi.age_aut_fec, audi.age_aut_fec_fin, "
				+"si_conv.con_cod FROM api_empr_int api "
				+"JOIN si_agen_cent si_cent on api.ema_cod = si_cent.ema_cod "
				+"LEFT JOIN si_agen_cent_conv si_cent_conv on si_cent_conv.cen_sec = si_cent.cen_sec "
				+"LEFT JOIN si_agen_conv si_conv on si_conv.con_sec = si_cent_conv.con_sec "
				+" inner join api_agen_auto_int audi on api.ema_cod = audi.ema_cod "
				+" WHERE ((audi.age_aut_fec <= SYSDATE and audi.age_aut_fec_fin is null) "
				+" or (audi.age_aut_fec <= SYSDATE and audi.age_aut_fec_fin is not null and audi.age_aut_fec_fin >= SYSDATE)) ";
			
			// The search criteria come from the AGR_CERCA_CNV map inside datosCerca. A missing key
			// leaves its variable null, and that criterion adds no condition.
			HashMap datos = (HashMap) datosCerca.get("AGR_CERCA_CNV");
						
			String agn_cod = (String) datos.get("CAM_AGN_COD");
			String nif_epr = (String) datos.get("CAM_EPR_IDE");
			String agn_nom = (String) datos.get("CAM_AGN_NOM");
			String data_inici_aut = (String) datos.get("CAM_AGN_FEC_INI_AUT");
			String data_fi_aut = (String) datos.get("CAM_AGN_FEC_FIN_AUT");
			String data_inici_cnv = (String) datos.get("CAM_CNV_FEC_INI");
			String data_fi_cnv = (String) datos.get("CAM_CNV_FEC_FIN");
			String checkCnv = (String) datos.get("CAM_CHK_CNV");//Son válidos?
			String provincia = (String) datos.get("CAM_AGN_PRO");
			String municipi = (String) datos.get("CAM_AGN_MUN");
			String numAut = (String) datos.get("CAM_AGN_NUM_AUT");

			// Las comillas simples se duplican para que el valor no pueda salir del literal SQL
			if(agn_cod != null){
				// Text filters match anywhere in the value; for example, agn_cod "12" becomes LIKE
				// '%12%'.
				whereCond.put("audi.age_aut_num", " LIKE '%"+agn_cod.replace("'", "''")+"%'");
			}
			if(nif_epr != null){
				whereCond.put("EMA_NIF", " LIKE '%"+nif_epr.replace("'", "''")+"%'");
			}
			if(agn_nom != null){
				whereCond.put("AGE_NOM", " LIKE '%"+agn_nom.replace("'", "''")+"%'");
			}
			// "S" keeps rows whose agreement has started and not yet ended, with an open end
			// treated as tomorrow through nvl(..., sysdate+1). "N" keeps rows where today falls
			// outside that range. Any other value adds no agreement filter.
			if("S".equals(checkCnv)){
				whereCond.put("si_conv.con_vig_fec_ini","<= SYSDATE");
				whereCond.put("nvl(si_conv.con_vig_fec_fin, sysdate+1)",">= SYSDATE");
			}
			if("N".equals(checkCnv)){
				whereCond.put("SYSDATE", " NOT BETWEEN si_conv.con_vig_fec_ini AND nvl(si_conv.con_vig_fec_fin, sysdate+1)");
			}
			if(provincia != null){
				// Province and municipality share the key AGE_MUN_COD as a prefix match. When both
				// are given, the municipality condition replaces the province one; for example,
				// "AB" then "ABCDE" leaves only LIKE 'ABCDE%'.
				whereCond.put("AGE_MUN_COD", " LIKE '"+provincia.replace("'", "''")+"%'");
			}
			if(municipi != null){
				whereCond.put("AGE_MUN_COD", " LIKE '"+municipi.replace("'", "''")+"%'");
			}
			if(data_inici_aut != null){
				// Date criteria are parsed from the screen string by Fecha and rendered as SQL
				// text through fecha2Query.
				whereCond.put("audi.age_aut_fec",">="+new Fecha(data_inici_aut).fecha2Query());
			}
			if(data_fi_aut != null){
				whereCond.put("audi.age_aut_fec_fin","<="+new Fecha(data_fi_aut).fecha2Query());
			}
			if(data_inici_cnv != null){
				whereCond.put("con_vig_fec_ini",">="+new Fecha(data_inici_cnv).fecha2Query());
			}
			if(data_fi_cnv != null){
				whereCond.put("con_vig_fec_fin","<="+new Fecha(data_fi_cnv).fecha2Query());
			}
			
			// Unlike the other text filters, the authorisation number is also skipped when it is
			// blank after trimming.
			if(numAut != null && !"".equals(numAut.trim())){
				whereCond.put("AGE_AUT_NUM", " LIKE '%"+numAut.replace("'", "''")+"%'");
			}

			SiAcceso utiles = new SiAcceso();
			String query = utiles.filtraQuery(select, whereCond);
			
			// An empty parameter array is passed because every value is already inside the query
			// text.
			retorno = (ArrayList) utilConsulta.consulta(con, query, new Object[] { },
					campos, new DefaultFactoriaMap(), correspondenciaErrores);
			// A null from consulta is replaced by an empty list, so AGR_GEST_CVN always holds a
			// list.
			if(retorno == null)retorno = new ArrayList();
			resultado.put("AGR_GEST_CVN", retorno);
		}catch (Exception e) {
			// Every failure, parsing and SQL alike, goes to UtilidadesDatos.tratarException, and
			// the exception it returns is thrown.
			throw UtilidadesDatos.getInstancia().tratarException(logger,
					null, e);
		}
	}
	
	/**
	 * Devuelve el m&aacute;ximo NIF de los empresarios extranjeros registrados en Intermediaci&oacute;n</br>
	 * @param sPais			C&oacute;digo del pa&iacute;s a consultar
	 * @return M&aacute;ximo NIF para ese pa&iacute;s.
	 * @throws DatosException
	 */
	public String consultaMaximNifPais(String sPais) throws DatosException {
		Connection con = null;
		Statement stat = null;
		ResultSet rs = null;
		String resultado = null;
		try {
			con = getConnectionTX();
			// MAX is an aggregate, so exactly one row comes back. When no NIF matches, its value
			// is NULL and the method returns null.
			String sql = " SELECT MAX(EMA_NIF)";
			sql += " FROM API_EMPR_INT";
			// NVL treats a missing CCAA_EMA_EUR as 'N'. Only rows marked 'S' that have no
			// CCAA_EMA_EUR_GEN value are considered.
			sql +=" WHERE NVL(CCAA_EMA_EUR,'N') ='S' AND CCAA_EMA_EUR_GEN IS NULL ";
			// The country code is compared with the three characters starting at position 2 of the
			// NIF; for a NIF 'ABCDE' that is 'BCD'. MAX compares strings, so the result is the
			// greatest NIF in text order.
			sql +=" AND SUBSTR(EMA_NIF,2,3) = ?";
			if (logger.isDebugEnabled())
			{
				logger.debug("CONSULTA consultaMaximNifPais: " + sql);
			}
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			pstat.setString(1, sPais);
			rs = pstat.executeQuery();
			while (rs.next()) {
				resultado = rs.getString(1);
			}
			if (logger.isDebugEnabled())
			{
				logger.debug("resultado consultaMaximNifPais: " + resultado);
			}
		} catch (SQLException sqle){
			logger.warn("consultaMaximNifPais()", sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(
				String.valueOf(sqle.getErrorCode())).toString());
			} else {
				logger.error("consultaMaximNifPais()", sqle);
				throw new DatosException("SQL_EXCEPTION");
			}				
		} finally{
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
				if (con != null) con.close();
			} catch (Exception e) {
				logger.fatal("consultaMaximNifPais() Error al cerrar conexion ", e);
			}
		}
		return resultado;
	}
	
	/**
	 * Consulta la tabla API_HIST_EMPR_IDNT_DESC_INT de total entre dos fechas
	 * @param con	Conexion a emplear
	 * @param dataIni 	String con la fecha inicial para la seleccion. Si es null selecciona todas las que sean anteriores a la fecha final.
	 * @param dataFi 	String con la fecha final para la seleccion.
	 * @param limit		String con el limite final del row_number.
	 * @return ocurrencia array de hasmaps del set de datos total que obtiene
	 * @throws DatosException
	 */
	public ArrayList llistatCanvisIdeEpr(Connection con, String dataIni, String dataFi, String limit) throws DatosException {
		String sql = "";
		ResultSet rs = null;
		Statement stat = null;
		ArrayList resultadoFinal = new ArrayList();
		HashMap resultado = new HashMap();
	
		try {
			// A null connection is replaced by one from getConnection. The finally block closes
			// whichever connection was used, including one passed in.
			if (con == null) con = this.getConnection();
			sql = "SELECT * FROM (SELECT * ";
			sql += "FROM API_HIST_EMPR_IDNT_DESC_INT WHERE ";
			// The start-date condition and its placeholder exist only when dataIni is given, so
			// the bind indexes shift. With dataIni, the start date, end date and limit bind at 1,
			// 2 and 3; without it, the end date and limit bind at 1 and 2.
			if (dataIni != null) {
				sql += "TRUNC(AUD_FEC) >= to_date(?) AND ";
			}
			// Ordering by AUD_FEC inside the subquery, before ROWNUM <= limit applies, keeps the
			// earliest changes in the range. to_date with no format uses the session's default
			// date format, so dataIni and dataFi must be written in that format.
			sql +=	"TRUNC(AUD_FEC) <= to_date(?) ORDER BY AUD_FEC ASC) WHERE ROWNUM <= ?";
			PreparedStatement pstat = con.prepareStatement(sql);
			stat = pstat;
			int indice = 1;
			if (dataIni != null) {
				pstat.setString(indice++, dataIni);
			}
			pstat.setString(indice++, dataFi);
			// The limit is bound as a string and converted by the database when it is compared
			// with ROWNUM.
			pstat.setString(indice, limit);
			if (logger.isDebugEnabled())
			{
				logger.debug("LA SQL A EJECUTAR ES = " + sql);
			}
			rs = pstat.executeQuery();
			while (rs.next()) {
				// A new map is created for each row, so every list entry is separate. The map
				// created before the loop is never added.
				resultado = new HashMap();
				resultado.put("CAM_EPR_COD",rs.getString("EMA_COD"));
				resultado.put("CAM_EPR_NIF_NEW",rs.getString("EMA_NIF_NEW"));
				resultado.put("CAM_EPR_CAM_JURI_FORM_NEW",rs.getString("EMA_JURI_FORM_NEW"));
				resultado.put("CAM_EPR_NIF_OLD",rs.getString("EMA_NIF_OLD"));
				resultado.put("CAM_EPR_CAM_JURI_FORM_OLD",rs.getString("EMA_JURI_FORM_OLD"));
				// The change date is rendered in the long format. A NULL AUD_FEC stays null.
				resultado.put("CAM_AUD_FEC",timestampAString(rs.getTimestamp("AUD_FEC"), "FechaLarga"));
				resultadoFinal.add (resultado);
			}
			if (logger.isDebugEnabled())
			{
				logger.debug("VALORES DEVUELTOS = " + resultadoFinal);
			}
		} catch (SQLException sqle) {
			// SQL failures here skip the correspondenciaErrores lookup and always become
			// SQL_EXCEPTION.
			logger.error("SQLException llistatCanvisIdeEpr: "+sqle);
			throw new DatosException("SQL_EXCEPTION");
		} catch (FechaException fe) {
			logger.error("FechaException llistatCanvisIdeEpr: "+fe);
			throw new DatosException(fe.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stat != null) {
					stat.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException sqle) {
				logger.fatal("SQLException(close) llistatCanvisIdeEpr: "+sqle);
			}
		}
		return resultadoFinal;
	}
}
