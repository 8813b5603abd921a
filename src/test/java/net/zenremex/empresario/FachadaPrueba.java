package net.zenremex.empresario;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoEpr;

/**
 * Base de las pruebas: la fachada tal como la obtiene un cliente, una sesion de usuario y datos de
 * empresarios que cada prueba registra con identificadores propios.
 */
public abstract class FachadaPrueba {

	private static final AtomicInteger secuencia = new AtomicInteger(1000000);

	protected EJBFachadaEmpresario fachada() throws Exception {
		return FactoriaEmpresario.getFachadaEmpresario();
	}

	/**
	 * sicas.factoria.dao.tuxedo: "activa" envia cada cambio a SEPE; cualquier otro valor trabaja
	 * solo en local.
	 */
	protected void tuxedo(String valor) {
		System.setProperty("sicas.factoria.dao.tuxedo", valor);
		System.clearProperty("sicas.tuxedo.servicios.caidos");
	}

	protected InterfaceSesionUsuario isu() {
		InterfaceSesionUsuario isu = new InterfaceSesionUsuario("1001", "09");
		isu.setParametro("PER_TMP_CAM_IDE", "30");
		return isu;
	}

	/**
	 * Un NIF de persona juridica que no usa ninguna otra prueba.
	 */
	protected String nuevoNif(char letra) {
		return letra + String.valueOf(secuencia.incrementAndGet()) + "0";
	}

	/**
	 * Los datos obligatorios de un empresario.
	 */
	protected InfoEpr datosEmpresario(String nif) {
		InfoEpr datos = new InfoEpr();
		datos.put("CAM_EPR_IDE", nif);
		datos.put("CAM_EPR_RAZ_SOC", "EMPRESA " + nif);
		datos.put("CAM_EPR_TIP_VIA", "CL");
		datos.put("CAM_EPR_NOM_VIA", "MAYOR");
		datos.put("CAM_EPR_NUM_VIA", "10");
		datos.put("CAM_EPR_MUN", "08019");
		datos.put("CAM_EPR_COD_POS", "08001");
		datos.put("CAM_EPR_FEC_CAL_IME", "01/03/2020");
		return datos;
	}

	/**
	 * Registra un empresario solo en local y devuelve lo que queda registrado.
	 */
	protected InfoEpr registra(InfoEpr datos) throws Exception {
		String tuxedo = System.getProperty("sicas.factoria.dao.tuxedo");
		System.setProperty("sicas.factoria.dao.tuxedo", "desactiva");
		try {
			return fachada().altaEmpresario(isu(), datos);
		} finally {
			System.setProperty("sicas.factoria.dao.tuxedo", tuxedo);
		}
	}

	protected InfoEpr consulta(String nif) throws Exception {
		InfoEpr datos = new InfoEpr();
		datos.put("CAM_EPR_IDE", nif);
		return fachada().consultaEmpresario(isu(), datos);
	}

	protected HashMap fila(String[] claves, String[] valores) {
		HashMap fila = new HashMap();
		for (int i = 0; i < claves.length; i++) {
			fila.put(claves[i], valores[i]);
		}
		return fila;
	}

	protected ArrayList lista(Object... filas) {
		ArrayList lista = new ArrayList();
		for (Object fila : filas) {
			lista.add(fila);
		}
		return lista;
	}

	/**
	 * Una conexion del DataSource sin JTA, como las de los llamadores que confirman sus cambios.
	 */
	protected Connection conexionSinJta() throws Exception {
		fachada();
		DataSource ds = (DataSource) new InitialContext().lookup("openejb:Resource/SicasNoJtaDS");
		return ds.getConnection();
	}

	/**
	 * Datos que la prueba necesita de otros modulos (entidades, empleadores, convenios).
	 */
	protected void sql(String sentencia, Object... valores) throws Exception {
		try (Connection con = conexionSinJta(); PreparedStatement stat = con.prepareStatement(sentencia)) {
			for (int i = 0; i < valores.length; i++) {
				stat.setObject(i + 1, valores[i]);
			}
			stat.executeUpdate();
		}
	}

	/**
	 * Los cambios de viejo a nuevo entre los cambios de identificador de hoy (consultaCanvisIdEpr).
	 */
	protected ArrayList cambiosDeHoy(String viejo, String nuevo) throws Exception {
		String hoy = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date()).toUpperCase();
		ArrayList cambios = new ArrayList();
		for (Iterator it = fachada().consultaCanvisIdEpr(hoy, hoy, "1000000").iterator(); it.hasNext();) {
			Map cambio = (Map) it.next();
			if (viejo.equals(cambio.get("CAM_EPR_NIF_OLD")) && nuevo.equals(cambio.get("CAM_EPR_NIF_NEW"))) {
				cambios.add(cambio);
			}
		}
		return cambios;
	}
}
