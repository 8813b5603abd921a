package net.servidor.adm.accesoDatos.mantCNV;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import net.zenremex.clases.DatosException;

import org.apache.log4j.Logger;

/**
 * Acceso a los centros de trabajo de las agencias de colocacion de los convenios.
 */
public class SiConvenio {

	static Logger logger = Logger.getLogger(SiConvenio.class.getName());

	private static SiConvenio instancia = null;

	public static synchronized SiConvenio getInstancia() {
		if (instancia == null) {
			instancia = new SiConvenio();
		}
		return instancia;
	}

	/**
	 * El centro de trabajo al que ya esta asociada la entidad (CAM_CEN_TRE_ID, CAM_EPR_COD); vacio
	 * si no hay ninguno.
	 */
	public HashMap consultaCentroTrabajo(String etgId, Connection con) throws DatosException {
		HashMap centro = new HashMap();
		PreparedStatement stat = null;
		try {
			stat = con.prepareStatement("SELECT CEN_SEC, EMA_COD FROM SI_AGEN_CENT WHERE ETG_ID = ?");
			stat.setString(1, etgId);
			ResultSet rs = stat.executeQuery();
			if (rs.next()) {
				centro.put("CAM_CEN_TRE_ID", rs.getString(1));
				centro.put("CAM_EPR_COD", rs.getString(2));
			}
		} catch (SQLException sqle) {
			logger.warn("consultaCentroTrabajo()", sqle);
			throw new DatosException("SQL_EXCEPTION");
		} finally {
			try {
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultaCentroTrabajo() Error al cerrar", sqle);
			}
		}
		return centro;
	}
}
