/*
 * Hands out connections from the non-JTA DataSource, switched to the auto-commit mode the caller
 * asks for.
 */
package local.util;

import java.sql.Connection;
import java.sql.SQLException;

import net.util.datos.UtilidadesDatos;
import net.zenremex.clases.DatosException;

import org.apache.log4j.Logger;

/**
 * Conexiones del DataSource sin JTA, cuyas transacciones confirman sus llamadores.
 */
public class FactoriaConexiones {

	static Logger logger = Logger.getLogger(FactoriaConexiones.class.getName());

	public static Connection getConnection(boolean autoCommit) throws DatosException {
		Connection con = new UtilidadesDatos("SICAS").getConnection();
		try {
			// With false the caller must commit or roll back itself.
			con.setAutoCommit(autoCommit);
		} catch (SQLException sqle) {
			logger.error("getConnection()", sqle);
			// A failure to set the mode is logged and reported as SQL_EXCEPTION.
			throw new DatosException("SQL_EXCEPTION");
		}
		return con;
	}
}
