/*
 * Reads the API_ENTI_INT row whose ETG_ID is etgId over a connection from the transactional
 * DataSource and returns it as an InfoEntidad; an unknown id gives an empty map, never null.
 */
package local.datos;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.obj.InfoEntidad;
import net.util.datos.UtilidadesDatos;
import net.zenremex.clases.DatosException;

import org.apache.log4j.Logger;

/**
 * Consulta de las entidades (API_ENTI_INT).
 */
public class Entidades {

	static Logger logger = Logger.getLogger(Entidades.class.getName());

	/**
	 * La entidad con su codigo en CAM_SEG_ETG_COD; sin datos si no existe.
	 */
	public InfoEntidad getInfoEntidad(String etgId) throws DatosException {
		InfoEntidad entidad = new InfoEntidad();
		UtilidadesDatos util = new UtilidadesDatos("ETG");
		Connection con = null;
		PreparedStatement stat = null;
		try {
			con = util.getConnectionTX();
			stat = con.prepareStatement("SELECT ETG_ID, ETG_COD FROM API_ENTI_INT WHERE ETG_ID = ?");
			stat.setString(1, etgId);
			ResultSet rs = stat.executeQuery();
			// Only the first matching row is read.
			if (rs.next()) {
				entidad.put("CAM_SEG_ETG_ID", rs.getString(1));
				entidad.put("CAM_SEG_ETG_COD", rs.getString(2));
			}
		} catch (SQLException sqle) {
			// tratarException logs the error and turns it into DatosException SQL_EXCEPTION.
			throw util.tratarException(logger, "getInfoEntidad()", sqle);
		} finally {
			// Both close helpers accept null, so this also runs when getting the connection
			// failed.
			util.closeStatement(stat);
			util.closeConnection(con);
		}
		return entidad;
	}
}
