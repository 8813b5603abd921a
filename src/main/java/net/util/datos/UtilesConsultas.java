package net.util.datos;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;

import org.apache.log4j.Logger;

/**
 * Consultas genericas que devuelven una lista de filas.
 */
public class UtilesConsultas {

	static Logger logger = Logger.getLogger(UtilesConsultas.class.getName());

	/**
	 * Ejecuta la consulta con sus parametros. Cada fila es un mapa de la factoria con las columnas
	 * que nombra campos (columna en minusculas a clave); las fechas van como dd/MM/yyyy. Un error de
	 * base de datos cuyo codigo esta en errores da ese mensaje, y cualquier otro SQL_EXCEPTION.
	 */
	public List consulta(Connection con, String sql, Object[] parametros, Map campos,
			DefaultFactoriaMap factoria, Map errores) throws DatosException {
		ArrayList filas = new ArrayList();
		PreparedStatement stat = null;
		try {
			if (logger.isDebugEnabled()) logger.debug("consulta: " + sql);
			stat = con.prepareStatement(sql);
			for (int i = 0; i < parametros.length; i++) {
				stat.setObject(i + 1, parametros[i]);
			}
			ResultSet rs = stat.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map fila = factoria.creaMapa();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Object clave = campos.get(meta.getColumnLabel(i).toLowerCase());
					if (clave == null) {
						continue;
					}
					int tipo = meta.getColumnType(i);
					if (tipo == Types.TIMESTAMP || tipo == Types.DATE) {
						fila.put(clave, new Fecha(rs.getTimestamp(i)).getFechaCorta());
					} else {
						fila.put(clave, rs.getString(i));
					}
				}
				filas.add(fila);
			}
		} catch (SQLException sqle) {
			logger.warn("consulta()", sqle);
			Object error = errores.get(String.valueOf(sqle.getErrorCode()));
			throw new DatosException(error != null ? error.toString() : "SQL_EXCEPTION");
		} catch (FechaException fe) {
			logger.warn("consulta()", fe);
			throw new DatosException(fe.getMessage());
		} finally {
			try {
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consulta() Error al cerrar", sqle);
			}
		}
		return filas;
	}
}
