package net.util.datos;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import net.zenremex.clases.DatosException;

import org.apache.log4j.Logger;

/**
 * Conexiones a la base de datos de una entidad y tratamiento comun de sus errores. Las conexiones
 * TX y JTA son del DataSource gestionado por la transaccion del contenedor; getConnection() es del
 * DataSource sin JTA.
 */
public class UtilidadesDatos {

	static Logger logger = Logger.getLogger(UtilidadesDatos.class.getName());

	private static final String DATASOURCE_JTA = "java:comp/env/jdbc/SicasDS";

	private static final String DATASOURCE_NO_JTA = "java:comp/env/jdbc/SicasNoJtaDS";

	protected String entidad;

	public UtilidadesDatos(String entidad) {
		this.entidad = entidad;
	}

	public Connection getConnectionTX() throws DatosException {
		return obtenConexion(DATASOURCE_JTA);
	}

	public Connection getConnectionJTA() throws DatosException {
		return obtenConexion(DATASOURCE_JTA);
	}

	public Connection getConnection() throws DatosException {
		return obtenConexion(DATASOURCE_NO_JTA);
	}

	public void closeConnection(Connection con) throws DatosException {
		try {
			if (con != null) con.close();
		} catch (SQLException sqle) {
			logger.fatal("closeConnection() " + entidad, sqle);
			throw new DatosException("SQL_EXCEPTION");
		}
	}

	public void closeStatement(PreparedStatement stat) throws DatosException {
		try {
			if (stat != null) stat.close();
		} catch (SQLException sqle) {
			logger.fatal("closeStatement() " + entidad, sqle);
			throw new DatosException("SQL_EXCEPTION");
		}
	}

	/**
	 * La DatosException que corresponde a un error: la misma si ya lo es, SQL_EXCEPTION para un
	 * error de base de datos y ERROR GENERAL DATOS para cualquier otro.
	 */
	public DatosException tratarException(Logger log, String metodo, Exception e) {
		log.warn(metodo, e);
		if (e instanceof DatosException) {
			return (DatosException) e;
		}
		if (e instanceof SQLException) {
			return new DatosException("SQL_EXCEPTION");
		}
		return new DatosException("ERROR GENERAL DATOS");
	}

	private Connection obtenConexion(String nombre) throws DatosException {
		try {
			DataSource ds = (DataSource) new InitialContext().lookup(nombre);
			return ds.getConnection();
		} catch (NamingException ne) {
			logger.error("obtenConexion() " + nombre, ne);
			throw new DatosException("ERROR CONEXION");
		} catch (SQLException sqle) {
			logger.error("obtenConexion() " + nombre, sqle);
			throw new DatosException("SQL_EXCEPTION");
		}
	}
}
