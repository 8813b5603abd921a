/*
 * Covers the identifier change from three entry points: cambioIdentificadorEmpresario,
 * realizarCambioIdentificadorLocal on a caller's connection, and cambioIdentificadorInBound from a
 * message. It also covers the consultaCanvisIdEpr listing. After a change the record keeps its
 * code and razón social under the new NIF and links both NIFs as secundario and primario, while
 * the old NIF no longer resolves. cambioPendiente builds the map that a local change expects, and
 * mensajeCambio builds the inbound message. Every test runs with tuxedo off.
 */
package net.zenremex.empresario;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoComunicaciones;
import net.obj.InfoEpr;
import net.zenremex.clases.DatosException;

import org.junit.jupiter.api.Test;

public class CambioIdentificadorTest extends FachadaPrueba {

	@Test
	public void cambioIdentificadorVisibleEnElPlazoYEnLosCambios() throws Exception {
		tuxedo("desactiva");
		String viejo = nuevoNif('B');
		String nuevo = nuevoNif('B');
		registra(datosEmpresario(viejo));
		InfoEpr datos = consulta(viejo);
		String codigo = (String) datos.get("CAM_EPR_COD");
		// Only CAM_EPR_IDE_NUE is added to the consulted record, and the code must survive the
		// change unchanged.
		datos.put("CAM_EPR_IDE_NUE", nuevo);

		InfoEpr resultado = fachada().cambioIdentificadorEmpresario(isu(), datos);
		assertEquals(nuevo, resultado.get("CAM_EPR_IDE"));
		assertEquals(codigo, resultado.get("CAM_EPR_COD"));
		assertEquals("[NO_EXISTE_EPR]", consulta(viejo).getErrores().toString());

		// The stored dates carry a time, so they are compared by their dd/MM/yyyy prefix.
		String hoy = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		InfoEpr completo = consulta(nuevo);
		assertEquals("EMPRESA " + viejo, completo.get("CAM_EPR_RAZ_SOC"));
		assertEquals(viejo, completo.get("CAM_EPR_IDE_EPR_SEC"));
		assertEquals(nuevo, completo.get("CAM_EPR_IDE_EPR_PRI"));
		assertTrue(((String) completo.get("CAM_EPR_FEC_CAM_IDE")).startsWith(hoy));
		InfoEpr historico = fachada().consultaEmpresarioHistorico(isu(), nuevo);
		assertEquals(viejo, historico.get("CAM_EPR_IDE_EPR_SEC"));
		assertEquals(nuevo, historico.get("CAM_EPR_IDE_EPR_PRI"));

		// con el plazo a 0 dias ya no se envian los identificadores, pero si la fecha del cambio
		InterfaceSesionUsuario sinPlazo = isu();
		// consultaEmpresario and consultaEmpresarioHistorico both read PER_TMP_CAM_IDE from the
		// session they are given, so both receive this one.
		sinPlazo.setParametro("PER_TMP_CAM_IDE", "0");
		InfoEpr peticion = new InfoEpr();
		peticion.put("CAM_EPR_IDE", nuevo);
		completo = fachada().consultaEmpresario(sinPlazo, peticion);
		assertFalse(completo.containsKey("CAM_EPR_IDE_EPR_SEC"));
		assertFalse(completo.containsKey("CAM_EPR_IDE_EPR_PRI"));
		assertTrue(((String) completo.get("CAM_EPR_FEC_CAM_IDE")).startsWith(hoy));
		historico = fachada().consultaEmpresarioHistorico(sinPlazo, nuevo);
		assertFalse(historico.containsKey("CAM_EPR_IDE_EPR_SEC"));
		assertFalse(historico.containsKey("CAM_EPR_IDE_EPR_PRI"));
		assertTrue(((String) historico.get("CAM_EPR_FEC_CAM_IDE")).startsWith(hoy));

		// Exactly one audit row exists for the pair, carrying the empresario code and today's
		// CAM_AUD_FEC.
		ArrayList cambios = cambiosDeHoy(viejo, nuevo);
		assertEquals(1, cambios.size());
		Map cambio = (Map) cambios.get(0);
		assertEquals(codigo, cambio.get("CAM_EPR_COD"));
		assertTrue(((String) cambio.get("CAM_AUD_FEC")).startsWith(hoy));
	}

	/**
	 * El limite de consultaCanvisIdEpr se aplica a los cambios ya ordenados por fecha; una fecha que
	 * no se entiende es un error, no una lista vacia.
	 */
	@Test
	public void cambiosDeIdentificadorLimitadosPorFecha() throws Exception {
		tuxedo("desactiva");
		String segundo = nuevoNif('B');
		String primero = nuevoNif('B');
		// Two changes on consecutive days form a chain: primero replaced a third NIF on 1 Jan
		// 2001, then segundo replaced primero on 2 Jan.
		String cambio = "INSERT INTO API_HIST_EMPR_IDNT_DESC_INT (EMA_NIF_NEW, EMA_NIF_OLD, AUD_FEC) VALUES (?, ?, ?)";
		sql(cambio, segundo, primero, java.sql.Timestamp.valueOf("2001-01-02 10:00:00"));
		sql(cambio, primero, nuevoNif('B'), java.sql.Timestamp.valueOf("2001-01-01 10:00:00"));

		// Both changes fall inside the "dd MON yyyy" range, but with limit "1" only the 1 Jan row,
		// whose new NIF is primero, is returned.
		ArrayList cambios = fachada().consultaCanvisIdEpr("01 JAN 2001", "02 JAN 2001", "1");
		assertEquals(1, cambios.size());
		assertEquals(primero, ((Map) cambios.get(0)).get("CAM_EPR_NIF_NEW"));
		DatosException error = assertThrows(DatosException.class,
				() -> fachada().consultaCanvisIdEpr(null, "01/13/2001", "1"));
		assertEquals("SQL_EXCEPTION", error.getMessage());
	}

	@Test
	public void cambioIdentificadorLocalEnLaTransaccionDelLlamador() throws Exception {
		tuxedo("desactiva");
		String viejo = nuevoNif('B');
		String nuevo = nuevoNif('B');
		registra(datosEmpresario(viejo));
		// A plain connection with autocommit off lets the test roll back or commit the local
		// change itself.
		try (Connection con = conexionSinJta()) {
			con.setAutoCommit(false);
			InfoEpr datos = cambioPendiente(viejo, nuevo);
			fachada().realizarCambioIdentificadorLocal(isu(), con, datos);
			// The call removes CAM_EPR_IDE_NUE from the map it receives. After the rollback the
			// record is still under the old NIF, which shows the change ran inside this
			// connection's transaction.
			assertFalse(datos.containsKey("CAM_EPR_IDE_NUE"));
			con.rollback();
			assertEquals("EMPRESA " + viejo, consulta(viejo).get("CAM_EPR_RAZ_SOC"));

			// A fresh map is needed because the first one lost CAM_EPR_IDE_NUE. This time the
			// commit makes the change visible to consulta.
			fachada().realizarCambioIdentificadorLocal(isu(), con, cambioPendiente(viejo, nuevo));
			con.commit();
		}
		assertEquals("[NO_EXISTE_EPR]", consulta(viejo).getErrores().toString());
		InfoEpr completo = consulta(nuevo);
		assertEquals("EMPRESA " + viejo, completo.get("CAM_EPR_RAZ_SOC"));
		assertEquals(viejo, completo.get("CAM_EPR_IDE_EPR_SEC"));
	}

	@Test
	public void cambioIdentificadorLocalSinEmpresarioAntiguoSoloAnotaElCambio() throws Exception {
		tuxedo("desactiva");
		String viejo = nuevoNif('B');
		String nuevo = nuevoNif('B');
		// Only the new NIF is registered, so there is no record to move. The call still writes the
		// audit row with the new NIF's code and leaves the record as it was.
		registra(datosEmpresario(nuevo));
		String codigo = (String) consulta(nuevo).get("CAM_EPR_COD");
		try (Connection con = conexionSinJta()) {
			con.setAutoCommit(false);
			fachada().realizarCambioIdentificadorLocal(isu(), con, cambioPendiente(viejo, nuevo));
			con.commit();
		}
		ArrayList cambios = cambiosDeHoy(viejo, nuevo);
		assertEquals(1, cambios.size());
		Map cambio = (Map) cambios.get(0);
		assertEquals(codigo, cambio.get("CAM_EPR_COD"));
		assertEquals("[NO_EXISTE_EPR]", consulta(viejo).getErrores().toString());
		assertEquals("EMPRESA " + nuevo, consulta(nuevo).get("CAM_EPR_RAZ_SOC"));
	}

	/**
	 * Issue 5, punto 3: el rechazo de PKG_EMPR.MODI_EMPR_NIF (-1, el empresario ya no esta en la
	 * conexion del llamador) llega al llamador en vez de perderse.
	 */
	@Test
	public void cambioIdentificadorLocalRechazadoAvisaAlLlamador() throws Exception {
		tuxedo("desactiva");
		String viejo = nuevoNif('B');
		String nuevo = nuevoNif('B');
		registra(datosEmpresario(viejo));
		try (Connection con = conexionSinJta()) {
			con.setAutoCommit(false);
			// The old record is deleted on the same uncommitted connection, so the change finds
			// nothing there and throws. The rollback restores the record, which consulta then
			// reads outside this connection.
			try (PreparedStatement borra = con.prepareStatement("DELETE FROM API_EMPR_INT WHERE EMA_NIF = ?")) {
				borra.setString(1, viejo);
				borra.executeUpdate();
			}
			DatosException error = assertThrows(DatosException.class,
					() -> fachada().realizarCambioIdentificadorLocal(isu(), con, cambioPendiente(viejo, nuevo)));
			assertEquals("ERROR AL MODIFICAR_EPR", error.getMessage());
			con.rollback();
		}
		assertEquals("EMPRESA " + viejo, consulta(viejo).get("CAM_EPR_RAZ_SOC"));
	}

	@Test
	public void cambioIdentificadorInBound() throws Exception {
		tuxedo("desactiva");
		String viejo = nuevoNif('B');
		String nuevo = nuevoNif('B');
		registra(datosEmpresario(viejo));

		// On success the response has an empty errors list and reports the new NIF, and the record
		// has moved with its razón social.
		InfoComunicaciones resultado = fachada().cambioIdentificadorInBound(isu(), mensajeCambio(viejo, nuevo));
		assertEquals("[]", resultado.getErrores().toString());
		assertEquals(nuevo, resultado.get("CAM_EPR_IDE"));
		assertEquals("[NO_EXISTE_EPR]", consulta(viejo).getErrores().toString());
		InfoEpr completo = consulta(nuevo);
		assertEquals("EMPRESA " + viejo, completo.get("CAM_EPR_RAZ_SOC"));
		assertEquals(viejo, completo.get("CAM_EPR_IDE_EPR_SEC"));
	}

	@Test
	public void cambioIdentificadorInBoundRechazado() throws Exception {
		tuxedo("desactiva");
		String desconocido = nuevoNif('B');
		// Errors come back in the response instead of as exceptions. An unknown old NIF gives
		// NO_EXISTE_EPR, and a new NIF that is already registered gives NEM0008; in both cases
		// both records stay as they were.
		InfoComunicaciones resultado = fachada().cambioIdentificadorInBound(isu(),
				mensajeCambio(desconocido, nuevoNif('B')));
		assertEquals("[NO_EXISTE_EPR]", resultado.getErrores().toString());

		String viejo = nuevoNif('B');
		String ocupado = nuevoNif('B');
		registra(datosEmpresario(viejo));
		registra(datosEmpresario(ocupado));
		resultado = fachada().cambioIdentificadorInBound(isu(), mensajeCambio(viejo, ocupado));
		assertEquals("[NEM0008]", resultado.getErrores().toString());
		assertEquals("EMPRESA " + viejo, consulta(viejo).get("CAM_EPR_RAZ_SOC"));
		assertEquals("EMPRESA " + ocupado, consulta(ocupado).get("CAM_EPR_RAZ_SOC"));
	}

	/**
	 * Un cambio de identificador pendiente tal como lo dejan los llamadores (ver activaEmpresario).
	 */
	private InfoEpr cambioPendiente(String viejo, String nuevo) {
		// CAM_EPR_IDE already holds the new NIF and IND_NIV_00 is "1". Since
		// realizarCambioIdentificadorLocal removes CAM_EPR_IDE_NUE from this map, each call needs
		// a new one.
		InfoEpr datos = new InfoEpr();
		datos.put("CAM_EPR_IDE", nuevo);
		datos.put("CAM_EPR_IDE_NUE", nuevo);
		datos.put("CAM_EPR_IDE_EPR_PRI", nuevo);
		datos.put("CAM_EPR_IDE_EPR_SEC", viejo);
		datos.put("IND_NIV_00", "1");
		return datos;
	}

	private InfoComunicaciones mensajeCambio(String viejo, String nuevo) {
		// The old NIF goes in CAM_EPR_IDE and the new one in CAM_EPR_IDE_NUE, with IND_NIV_00 "2",
		// unlike cambioPendiente.
		InfoComunicaciones mensaje = new InfoComunicaciones();
		mensaje.put("CAM_EPR_IDE", viejo);
		mensaje.put("CAM_EPR_IDE_NUE", nuevo);
		mensaje.put("IND_NIV_00", "2");
		return mensaje;
	}
}
