package net.zenremex.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.obj.InfoComunicaciones;
import net.util.datos.UtilidadesDatos;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;

import org.apache.log4j.Logger;

/**
 * Control de las transferencias con SEPE: las consultas diferidas de cuentas de cotizacion, cuyo
 * resultado llega en los ficheros RUTA.txt y RUTA_epr.txt del sistema de ficheros T3.
 */
public class TablaControlTransferencia {

	static Logger logger = Logger.getLogger(TablaControlTransferencia.class.getName());

	/**
	 * Sistema de ficheros T3 de los resultados de las consultas.
	 */
	public static final String SISTEMA_FICHEROS = "CONSULTAS_SEPE";

	public static final int ESTADO_PENDIENTE = 0;

	/**
	 * Registra la consulta de cuentas de cotizacion del empresario CAM_EPR_IDE hecha por USUARIO.
	 */
	public void insertaConParamsCCsEpr(InfoComunicaciones datos) throws DatosException {
		UtilidadesDatos util = new UtilidadesDatos("COMU");
		Connection con = null;
		PreparedStatement stat = null;
		try {
			con = util.getConnectionTX();
			stat = con.prepareStatement("SELECT SEQ_COMU_CONT_REFE.NEXTVAL FROM DUAL");
			ResultSet rs = stat.executeQuery();
			rs.next();
			long id = rs.getLong(1);
			stat.close();
			stat = con.prepareStatement("INSERT INTO API_COMU_CONT_REFE_EPR_INT (COM_TRA_ID, COM_EMA_NIF, COM_RUT, COM_ESTA, AUD_USR_ID, AUD_FEC) VALUES (?, ?, ?, ?, ?, ?)");
			stat.setLong(1, id);
			stat.setString(2, (String) datos.get("CAM_EPR_IDE"));
			stat.setString(3, SISTEMA_FICHEROS + "/cons_cc_" + id);
			stat.setInt(4, ESTADO_PENDIENTE);
			stat.setString(5, (String) datos.get("USUARIO"));
			stat.setTimestamp(6, new Fecha().fecha2Timestamp());
			stat.executeUpdate();
		} catch (SQLException sqle) {
			throw util.tratarException(logger, "insertaConParamsCCsEpr()", sqle);
		} finally {
			util.closeStatement(stat);
			util.closeConnection(con);
		}
	}
}
