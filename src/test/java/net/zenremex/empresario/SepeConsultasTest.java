/*
 * Covers the facade calls that read or change only the SEPE copy of a company through Tuxedo,
 * while the local record stays as registered. Lookups are checked for a found company, an unknown
 * NIF, a failing service and Tuxedo switched off. Other tests change data and identifier in SEPE
 * only, record a contribution-account query per user, update its state and delete it with its
 * files, register companies locally from SEPE data, and compute the next EURES code. When a test
 * needs its own company, it first creates it on both sides with altaEmpresario while Tuxedo is
 * active.
 */
package net.zenremex.empresario;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.zenremex.clases.DatosException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Los trabajos que consultan o cambian solo los datos de SEPE, con Tuxedo "activa".
 */
public class SepeConsultasTest extends FachadaPrueba {

	/**
	 * Reads the SEPE copy. With Tuxedo off this throws DatosException instead of returning an
	 * error list.
	 */
	private InfoEpr sepe(String nif) throws Exception {
		return fachada().consultaEmpresarioSepeE(isu(), nif);
	}

	/**
	 * With Tuxedo active, altaEmpresario writes to SEPE and then locally. An empty error list
	 * confirms that both writes succeeded.
	 */
	private void altaEnSepeYEnLocal(String nif) throws Exception {
		assertEquals("[]", fachada().altaEmpresario(isu(), datosEmpresario(nif)).getErrores().toString());
	}

	@Test
	public void consultaEmpresarioSepe() throws Exception {
		tuxedo("activa");
		// A28000008 is already present on the SEPE side; the test does not create it.
		InfoEpr datos = sepe("A28000008");
		assertEquals("[]", datos.getErrores().toString());
		assertEquals("A28000008", datos.get("CAM_EPR_IDE"));
		assertEquals("INDUSTRIAS DEL CENTRO SA", datos.get("CAM_EPR_RAZ_SOC"));
		assertEquals("28079", datos.get("CAM_EPR_MUN"));
		assertEquals("PROCEDENCIA_SEPE", datos.get("PROCEDENCIA"));

		assertEquals("[NO_EXISTE_EPR]", sepe(nuevoNif('B')).getErrores().toString());

		// Naming a service in this property makes that Tuxedo service fail, which the lookup
		// reports as SERVICIO_NO_RESPONDE. The next tuxedo() call clears the property.
		System.setProperty("sicas.tuxedo.servicios.caidos", "NEMCONSK");
		assertEquals("[SERVICIO_NO_RESPONDE]", sepe("A28000008").getErrores().toString());

		tuxedo("desactiva");
		// With Tuxedo off, the lookup throws instead of returning SERVICIO_NO_RESPONDE or
		// NO_EXISTE_EPR.
		DatosException de = assertThrows(DatosException.class, () -> sepe("A28000008"));
		assertEquals("TUXEDO DESACTIVADO", de.getMessage());
	}

	@Test
	public void existeEmpresarioSepe() throws Exception {
		tuxedo("activa");
		assertTrue(fachada().existeEmpresarioSepeE("A28000008"));
		assertFalse(fachada().existeEmpresarioSepeE(nuevoNif('B')));
	}

	/**
	 * Se cambian los datos y el identificador solo en SEPE; la consulta del identificador antiguo
	 * responde el nuevo.
	 */
	@Test
	public void modificaYCambiaIdentificadorSoloEnSepe() throws Exception {
		tuxedo("activa");
		String nif = nuevoNif('B');
		String nuevo = nuevoNif('B');
		altaEnSepeYEnLocal(nif);

		InfoEpr datos = sepe(nif);
		datos.put("CAM_EPR_RAZ_SOC", "MODIFICADA " + nif);
		assertEquals("[]", fachada().modificaEmpresarioSepeE(isu(), datos).getErrores().toString());
		assertEquals("MODIFICADA " + nif, sepe(nif).get("CAM_EPR_RAZ_SOC"));
		// The local name is unchanged, which shows that modificaEmpresarioSepeE touches only SEPE.
		assertEquals("EMPRESA " + nif, consulta(nif).get("CAM_EPR_RAZ_SOC"));

		datos = sepe(nif);
		// CAM_EPR_IDE_NUE carries the identifier to change to.
		datos.put("CAM_EPR_IDE_NUE", nuevo);
		assertEquals("[]", fachada().cambioIdentificadorSepeE(isu(), datos).getErrores().toString());
		// A lookup by the old NIF still succeeds. It returns the new NIF as CAM_EPR_IDE and as
		// primary, and the old NIF as secondary.
		InfoEpr cambiado = sepe(nif);
		assertEquals("[]", cambiado.getErrores().toString());
		assertEquals(nuevo, cambiado.get("CAM_EPR_IDE"));
		assertEquals(nif, cambiado.get("CAM_EPR_IDE_EPR_SEC"));
		assertEquals(nuevo, cambiado.get("CAM_EPR_IDE_EPR_PRI"));
		assertEquals("MODIFICADA " + nif, cambiado.get("CAM_EPR_RAZ_SOC"));
		assertEquals("EMPRESA " + nif, consulta(nif).get("CAM_EPR_RAZ_SOC"));
		// The new NIF was never created locally, because the identifier change stayed in SEPE.
		assertEquals("[NO_EXISTE_EPR]", consulta(nuevo).getErrores().toString());
	}

	/**
	 * La consulta de cuentas de cotizacion queda registrada para el usuario; se cambia su estado y
	 * se borra con sus dos ficheros.
	 */
	@Test
	public void consultaDeCuentasDeCotizacionRegistradaActualizadaYBorrada(@TempDir Path carpeta) throws Exception {
		tuxedo("activa");
		String nif = nuevoNif('B');
		altaEnSepeYEnLocal(nif);
		// A separate user is used because the recorded queries are listed per user, and the test
		// expects exactly one entry.
		InterfaceSesionUsuario isu = new InterfaceSesionUsuario("73033", "09");

		InfoEpr cc = fachada().consultaCCEmpresarioSepeE(isu, nif);
		assertEquals("[]", cc.getErrores().toString());
		assertEquals("2", cc.get("CODI_RETORN_CONS_CC_EPR"));

		List consultas = fachada().consultaParamBusquedaSepeE(isu);
		assertEquals(1, consultas.size());
		HashMap consulta = (HashMap) consultas.get(0);
		assertEquals(nif, consulta.get("CAM_EPR_IDE_LLI"));
		assertEquals("0", consulta.get("CAM_EST_LLI"));
		String id = (String) consulta.get("CAM_TRA_ID_LLI");
		String ruta = (String) consulta.get("CAM_RUT_FIC_LLI");
		assertNotNull(id);
		// The stored path starts with the CONSULTAS_SEPE prefix. borrarConsEplEpr resolves that
		// prefix through the sicas.t3.CONSULTAS_SEPE property set below.
		assertTrue(ruta.startsWith("CONSULTAS_SEPE/"), ruta);

		// The state recorded with the query starts at '0', and this call sets it to '1'.
		fachada().actualizarEstadoConsEplEpr(isu, id, "1");
		assertEquals("1", ((HashMap) fachada().consultaParamBusquedaSepeE(isu).get(0)).get("CAM_EST_LLI"));

		// Removes the prefix so the two files can be created under the temp folder. For example,
		// 'CONSULTAS_SEPE/123' becomes '/123', giving '<carpeta>/123.txt' and
		// '<carpeta>/123_epr.txt'.
		String camino = ruta.substring("CONSULTAS_SEPE".length());
		File empleadores = new File(carpeta.toString() + camino + ".txt");
		File empresario = new File(carpeta.toString() + camino + "_epr.txt");
		assertTrue(empleadores.createNewFile());
		assertTrue(empresario.createNewFile());
		// The prefix points to the temp folder only during the delete. The finally block clears it
		// so that later tests are unaffected.
		System.setProperty("sicas.t3.CONSULTAS_SEPE", carpeta.toString());
		try {
			fachada().borrarConsEplEpr(isu, ruta, id);
		} finally {
			System.clearProperty("sicas.t3.CONSULTAS_SEPE");
		}
		assertFalse(empleadores.exists());
		assertFalse(empresario.exists());
		// The delete also removes the query record, so the user's list is empty again.
		assertTrue(fachada().consultaParamBusquedaSepeE(isu).isEmpty());
	}

	/**
	 * Empresarios del fichero de SEPE que la base local no tiene: se registran en local con los
	 * datos de SEPE.
	 */
	@Test
	public void altaLocalConLosDatosDeSepe() throws Exception {
		tuxedo("activa");
		InfoEpl empleador = new InfoEpl();
		// With an empty InfoEpl, B08000006 is registered locally from the data SEPE holds; the
		// returned InfoEpl only needs to carry the new code.
		InfoEpl alta = fachada().altaEmpresario(isu(), "B08000006", empleador);
		assertNotNull(alta.get("CAM_EPR_COD"));
		InfoEpr local = consulta("B08000006");
		assertEquals("[]", local.getErrores().toString());
		assertEquals(alta.get("CAM_EPR_COD"), local.get("CAM_EPR_COD"));
		assertEquals("SERVEIS DEL LITORAL SL", local.get("CAM_EPR_RAZ_SOC"));
		assertEquals("DIAGONAL", local.get("CAM_EPR_NOM_VIA"));
		// IND_NIV_01 is '1' after this path, and '2' after altaEmpresarioConsulta below.
		assertEquals("1", local.get("IND_NIV_01"));

		// altaEmpresarioConsulta also registers locally, but it returns the full company record
		// instead of the InfoEpl.
		InfoEpr consultado = fachada().altaEmpresarioConsulta(isu(), "B46000004", new InfoEpl());
		assertEquals("B46000004", consultado.get("CAM_EPR_IDE"));
		assertEquals("TRANSPORTES LEVANTE SL", consultado.get("CAM_EPR_RAZ_SOC"));
		local = consulta("B46000004");
		assertEquals("TRANSPORTES LEVANTE SL", local.get("CAM_EPR_RAZ_SOC"));
		assertEquals("46250", local.get("CAM_EPR_MUN"));
		assertEquals("2", local.get("IND_NIV_01"));
	}

	/**
	 * El primer codigo EURES de un pais sin ninguno es +PPP0001 con su letra; si SEPE ya lo tiene,
	 * el siguiente.
	 */
	@Test
	public void proximoNifEures() throws Exception {
		tuxedo("activa");
		// Codes follow the form '+', country, four-digit sequence and a letter. Country '583' has
		// none yet in SEPE, so sequence 0001 is expected.
		assertEquals("+5830001C", fachada().calcularProximoNifEmprEures(isu(), "583"));
		// Registering that code in SEPE makes the next call move to sequence 0002, which has a
		// different letter.
		altaEnSepeYEnLocal("+5830001C");
		assertEquals("+5830002A", fachada().calcularProximoNifEmprEures(isu(), "583"));
	}
}
