/*
 * Checks the read side of the facade on empresarios that each test registers with tuxedo off. This
 * covers existence and activity checks, the full consulta and its narrower views (common, own,
 * main, key, address, contracts, history), duplicate search by CAF and municipality, legal form,
 * and associated employers. An unknown NIF or code is answered in one of several ways depending on
 * the method: an errors list of [NO_EXISTE_EPR], a thrown DatosException, null, or false. Each
 * test pins down which applies. codigo reads CAM_EPR_COD from a registered record, and error
 * returns the message of the expected DatosException.
 */
package net.zenremex.empresario;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.obj.InfoEpr;
import net.zenremex.clases.DatosException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Consultas de empresarios (trabajos 11 a 20 de DESIGN.md) sobre empresarios que registra cada
 * prueba.
 */
public class ConsultasEmpresarioTest extends FachadaPrueba {

	/**
	 * Contract rows are given with CAM_ESTADO "1", but the stored contracts read back with "0".
	 */
	private static final String[] CONTRATO = { "CAM_ESTADO", "CAM_EPR_NUM_AUT", "CAM_EPR_AMB_ACT",
			"CAM_EPR_FEC_INI_AUT", "CAM_EPR_FEC_FIN_AUT" };

	private String codigo(InfoEpr registrado) {
		return (String) registrado.get("CAM_EPR_COD");
	}

	private String error(Executable llamada) {
		// Fails the test unless the call throws DatosException, and returns its message so the
		// caller can compare it.
		return assertThrows(DatosException.class, llamada).getMessage();
	}

	// 11
	@Test
	public void existeEmpresarioPorNifOPorCodigo() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		String cod = codigo(registra(datosEmpresario(nif)));
		// Either argument is enough: a null or empty NIF with a known code still finds the
		// empresario, while code "0" finds nothing.
		assertTrue(fachada().existeEmpresario(nif, null));
		assertTrue(fachada().existeEmpresario(null, cod));
		assertTrue(fachada().existeEmpresario("", cod));
		assertFalse(fachada().existeEmpresario(nuevoNif('B'), null));
		assertFalse(fachada().existeEmpresario(null, "0"));
	}

	// 11
	@Test
	public void estaActivoSegunLaFechaDeBaja() throws Exception {
		tuxedo("desactiva");
		String activo = nuevoNif('B');
		registra(datosEmpresario(activo));
		String deBaja = nuevoNif('B');
		InfoEpr datos = datosEmpresario(deBaja);
		// A record registered with a CAM_EPR_FEC_DES counts as inactive. An unknown NIF throws
		// instead of returning false.
		datos.put("CAM_EPR_FEC_DES", "01/01/2021");
		registra(datos);
		assertTrue(fachada().estaActivo(activo));
		assertFalse(fachada().estaActivo(deBaja));
		assertEquals("NO_EXISTE_EPR", error(() -> fachada().estaActivo(nuevoNif('B'))));
	}

	// 12
	@Test
	public void consultaEmpresarioPorNif() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		String cod = codigo(registra(datosEmpresario(nif)));
		InfoEpr leido = consulta(nif);
		assertTrue(leido.getErrores().isEmpty());
		assertEquals(cod, leido.get("CAM_EPR_COD"));
		assertEquals("EMPRESA " + nif, leido.get("CAM_EPR_RAZ_SOC"));
		// The date reads back with a time part. An empty NIF makes consultaEmpresario return null,
		// while an unknown NIF returns a map carrying the error.
		assertEquals("01/03/2020 00:00:00", leido.get("CAM_EPR_FEC_CAL_IME"));
		assertNull(leido.get("CAM_EPR_FEC_DES"));
		InfoEpr sinNif = new InfoEpr();
		sinNif.put("CAM_EPR_IDE", "");
		assertNull(fachada().consultaEmpresario(isu(), sinNif));
		assertEquals("[NO_EXISTE_EPR]", consulta(nuevoNif('B')).getErrores().toString());
	}

	// 12
	@Test
	public void consultaEmpresarioPorCodigoAntesQuePorNif() throws Exception {
		tuxedo("desactiva");
		String nifA = nuevoNif('B');
		String codA = codigo(registra(datosEmpresario(nifA)));
		String nifB = nuevoNif('B');
		registra(datosEmpresario(nifB));
		// When both are given, the code wins: nifB with codA returns nifA. An empty code falls
		// back to the NIF. An unknown code "0" gives NO_EXISTE_EPR with no CAM_EPR_IDE and does
		// not fall back.
		assertEquals(nifA, fachada().consultaEmpresario(isu(), nifB, codA).get("CAM_EPR_IDE"));
		assertEquals(nifB, fachada().consultaEmpresario(isu(), nifB, "").get("CAM_EPR_IDE"));
		InfoEpr codigoDesconocido = fachada().consultaEmpresario(isu(), nifB, "0");
		assertEquals("[NO_EXISTE_EPR]", codigoDesconocido.getErrores().toString());
		assertNull(codigoDesconocido.get("CAM_EPR_IDE"));
		assertEquals("[NO_EXISTE_EPR]",
				fachada().consultaEmpresario(isu(), nuevoNif('B'), null).getErrores().toString());
	}

	// 12: solo los empleadores de Tesoreria con EPL_IND_PRO 'N' o 'G' dan EPR_CC_TGSS
	@Test
	public void consultaEmpresarioConEmpleadoresDeTesoreria() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		String cod = codigo(registra(datosEmpresario(nif)));
		// An employer row with 'N' puts EPR_CC_TGSS in the errors while the data is still
		// returned. A row with 'S' adds no error.
		sql("INSERT INTO API_EMPL_INT (EMA_COD, EPL_IND_PRO) VALUES (?, 'N')", Integer.valueOf(cod));
		InfoEpr leido = consulta(nif);
		assertEquals("[EPR_CC_TGSS]", leido.getErrores().toString());
		assertEquals("EMPRESA " + nif, leido.get("CAM_EPR_RAZ_SOC"));

		String otro = nuevoNif('B');
		String codOtro = codigo(registra(datosEmpresario(otro)));
		sql("INSERT INTO API_EMPL_INT (EMA_COD, EPL_IND_PRO) VALUES (?, 'S')", Integer.valueOf(codOtro));
		assertTrue(consulta(otro).getErrores().isEmpty());
	}

	// 13
	@Test
	public void consultaDatosComunesYPropios() throws Exception {
		tuxedo("desactiva");
		// For this NIF starting with 'A', own data reports CAM_EPR_FOR_JUR "A". A NIE from
		// nuevoNif('X') reports none.
		String nif = nuevoNif('A');
		InfoEpr datos = datosEmpresario(nif);
		datos.put("CAM_EPR_TEL", "931234567");
		datos.put("CAM_EPR_CAF", "CAF1");
		datos.put("CAM_EPR_URL", "http://empresa.example");
		String cod = codigo(registra(datos));

		// Common data holds the name, the phone, a date with time and an empty contract list, but
		// not the CAF. Own data holds the legal form, CAF and URL, but not the name.
		InfoEpr comunes = fachada().consultaDatosComunes(isu(), nif);
		assertEquals(cod, comunes.get("CAM_EPR_COD"));
		assertEquals("EMPRESA " + nif, comunes.get("CAM_EPR_RAZ_SOC"));
		assertEquals("931234567", comunes.get("CAM_EPR_TEL"));
		assertEquals("01/03/2020 00:00:00", comunes.get("CAM_EPR_FEC_CAL_IME"));
		assertEquals(new ArrayList(), comunes.get("AGR_EPR_AUT_REA_CON_CES"));
		assertFalse(comunes.containsKey("CAM_EPR_CAF"));

		InfoEpr propios = fachada().consultaDatosPropios(isu(), nif);
		assertEquals(cod, propios.get("CAM_EPR_COD"));
		assertEquals("A", propios.get("CAM_EPR_FOR_JUR"));
		assertEquals("CAF1", propios.get("CAM_EPR_CAF"));
		assertEquals("http://empresa.example", propios.get("CAM_EPR_URL"));
		assertFalse(propios.containsKey("CAM_EPR_RAZ_SOC"));

		String nie = nuevoNif('X');
		registra(datosEmpresario(nie));
		assertNull(fachada().consultaDatosPropios(isu(), nie).get("CAM_EPR_FOR_JUR"));

		String desconocido = nuevoNif('B');
		assertEquals("[NO_EXISTE_EPR]", fachada().consultaDatosComunes(isu(), desconocido).getErrores().toString());
		assertEquals("[NO_EXISTE_EPR]", fachada().consultaDatosPropios(isu(), desconocido).getErrores().toString());
		// With an empty NIF the two calls throw different messages: NO_EXISTE_EPR for common data
		// and NIF ERRONEO for own data. An unknown NIF returns the error in the map instead.
		assertEquals("NO_EXISTE_EPR", error(() -> fachada().consultaDatosComunes(isu(), "")));
		assertEquals("NIF ERRONEO", error(() -> fachada().consultaDatosPropios(isu(), "")));
	}

	// 13
	@Test
	public void consultaDatosPrincipalesPorNifAntesQuePorCodigo() throws Exception {
		tuxedo("desactiva");
		String nifA = nuevoNif('B');
		String codA = codigo(registra(datosEmpresario(nifA)));
		String nifB = nuevoNif('B');
		registra(datosEmpresario(nifB));

		// Here the NIF wins over the code, the reverse of consultaEmpresario: nifB with codA
		// returns nifB. An unknown NIF returns the error in the map, and an unknown code throws.
		InfoEpr porNif = fachada().consultaDatosPrincipales(isu(), nifA, null);
		assertEquals(codA, porNif.get("CAM_EPR_COD"));
		assertEquals("EMPRESA " + nifA, porNif.get("CAM_EPR_RAZ_SOC"));
		assertNotNull(porNif.get("CAM_EPR_FEC_ULT_MOD"));
		assertEquals(nifA, fachada().consultaDatosPrincipales(isu(), null, codA).get("CAM_EPR_IDE"));
		assertEquals(nifB, fachada().consultaDatosPrincipales(isu(), nifB, codA).get("CAM_EPR_IDE"));

		assertEquals("[NO_EXISTE_EPR]",
				fachada().consultaDatosPrincipales(isu(), nuevoNif('B'), null).getErrores().toString());
		assertEquals("NO_EXISTE_EPR", error(() -> fachada().consultaDatosPrincipales(isu(), null, "0")));
	}

	// 14
	@Test
	public void consultaClaveEmpresarioPorNifOPorCodigo() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		String cod = codigo(registra(datosEmpresario(nif)));

		// Either key yields both NIF and code. The same split applies as above: an unknown NIF
		// returns a map error, and an unknown code throws.
		InfoEpr porNif = fachada().consultaClaveEmpresario(isu(), nif, null);
		assertEquals(nif, porNif.get("CAM_EPR_IDE"));
		assertEquals(cod, porNif.get("CAM_EPR_COD"));
		InfoEpr porCodigo = fachada().consultaClaveEmpresario(isu(), null, cod);
		assertEquals(nif, porCodigo.get("CAM_EPR_IDE"));
		assertEquals(cod, porCodigo.get("CAM_EPR_COD"));

		assertEquals("[NO_EXISTE_EPR]",
				fachada().consultaClaveEmpresario(isu(), nuevoNif('B'), null).getErrores().toString());
		assertEquals("NO_EXISTE_EPR", error(() -> fachada().consultaClaveEmpresario(isu(), null, "0")));
	}

	// 15
	@Test
	public void consultaDomicilioEmpresario() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		InfoEpr datos = datosEmpresario(nif);
		datos.put("CAM_EPR_ESC", "B");
		datos.put("CAM_EPR_PIS", "3");
		datos.put("CAM_EPR_LET_NUM_PUE", "2");
		datos.put("CAM_EPR_LOC", "080190001");
		String cod = codigo(registra(datos));

		// The address fields not set here come from datosEmpresario: CL MAYOR 10, municipality
		// 08019, postal code 08001. This view leaves out the name.
		InfoEpr domicilio = fachada().consultaDomicilioEmpresario(isu(), nif);
		assertEquals(cod, domicilio.get("CAM_EPR_COD"));
		assertEquals("CL", domicilio.get("CAM_EPR_TIP_VIA"));
		assertEquals("MAYOR", domicilio.get("CAM_EPR_NOM_VIA"));
		assertEquals("10", domicilio.get("CAM_EPR_NUM_VIA"));
		assertEquals("B", domicilio.get("CAM_EPR_ESC"));
		assertEquals("3", domicilio.get("CAM_EPR_PIS"));
		assertEquals("2", domicilio.get("CAM_EPR_LET_NUM_PUE"));
		assertEquals("08019", domicilio.get("CAM_EPR_MUN"));
		assertEquals("080190001", domicilio.get("CAM_EPR_LOC"));
		assertEquals("08001", domicilio.get("CAM_EPR_COD_POS"));
		assertFalse(domicilio.containsKey("CAM_EPR_RAZ_SOC"));

		assertEquals("NO_EXISTE_EPR", error(() -> fachada().consultaDomicilioEmpresario(isu(), nuevoNif('B'))));
	}

	// 16
	@Test
	public void consultaContratosEmpresario() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		InfoEpr datos = datosEmpresario(nif);
		datos.put("AGR_EPR_AUT_REA_CON_CES", lista(
				fila(CONTRATO, new String[] { "1", "C-1", "01", "01/02/2021", "31/12/2021" }),
				fila(CONTRATO, new String[] { "1", "C-2", "02", "01/02/2022", null })));
		registra(datos);

		InfoEpr entrada = new InfoEpr();
		entrada.put("CAM_EPR_IDE", nif);
		// Contracts registered with CAM_ESTADO "1" read back with "0", with " 00:00:00" added to
		// their dates and a CAM_PK key. Their order is not fixed, so the rows are matched by
		// number.
		ArrayList contratos = fachada().consultaContratosEmpresario(isu(), entrada);
		assertEquals(2, contratos.size());
		HashMap primero = (HashMap) contratos.get(0);
		HashMap segundo = (HashMap) contratos.get(1);
		if (!"C-1".equals(primero.get("CAM_EPR_NUM_AUT"))) {
			primero = segundo;
			segundo = (HashMap) contratos.get(0);
		}
		assertEquals("0", primero.get("CAM_ESTADO"));
		assertEquals("C-1", primero.get("CAM_EPR_NUM_AUT"));
		assertEquals("01", primero.get("CAM_EPR_AMB_ACT"));
		assertEquals("01/02/2021 00:00:00", primero.get("CAM_EPR_FEC_INI_AUT"));
		assertEquals("31/12/2021 00:00:00", primero.get("CAM_EPR_FEC_FIN_AUT"));
		assertNotNull(primero.get("CAM_PK_AGR_EPR_AUT_REA_CON_CES"));
		assertEquals("0", segundo.get("CAM_ESTADO"));
		assertEquals("C-2", segundo.get("CAM_EPR_NUM_AUT"));
		assertNull(segundo.get("CAM_EPR_FEC_FIN_AUT"));

		// A map without CAM_EPR_IDE gives null, and an unknown NIF throws NO_EXISTE_EPR.
		assertNull(fachada().consultaContratosEmpresario(isu(), new InfoEpr()));
		InfoEpr desconocido = new InfoEpr();
		desconocido.put("CAM_EPR_IDE", nuevoNif('B'));
		assertEquals("NO_EXISTE_EPR", error(() -> fachada().consultaContratosEmpresario(isu(), desconocido)));
	}

	// 17 (el cambio de identificador lo cubre otra clase de pruebas)
	@Test
	public void consultaEmpresarioHistorico() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		registra(datosEmpresario(nif));
		String hoy = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

		InfoEpr historico = fachada().consultaEmpresarioHistorico(isu(), nif);
		assertTrue(historico.getErrores().isEmpty());
		// CAM_EPR_FEC_ULT_MOD must start with today's date followed by a space. Without an
		// identifier change there is no CAM_EPR_FEC_CAM_IDE.
		assertTrue(((String) historico.get("CAM_EPR_FEC_ULT_MOD")).startsWith(hoy + " "));
		assertFalse(historico.containsKey("CAM_EPR_FEC_CAM_IDE"));
		assertFalse(historico.containsKey("CAM_EPR_RAZ_SOC"));

		assertEquals("[NO_EXISTE_EPR]",
				fachada().consultaEmpresarioHistorico(isu(), nuevoNif('B')).getErrores().toString());
	}

	// 18
	@Test
	public void duplicidadesPorCafYMunicipio() throws Exception {
		tuxedo("desactiva");
		// One CAF is shared by three empresarios, two in 08019 and one in 17079, so only those two
		// count as duplicates in 08019. The CAF with "9" appended finds none.
		String caf = nuevoNif('C').substring(1);
		String nifA = nuevoNif('B');
		String nifB = nuevoNif('B');
		String nifOtroMunicipio = nuevoNif('B');
		for (String nif : new String[] { nifA, nifB, nifOtroMunicipio }) {
			InfoEpr datos = datosEmpresario(nif);
			datos.put("CAM_EPR_CAF", caf);
			if (nif.equals(nifOtroMunicipio)) {
				datos.put("CAM_EPR_MUN", "17079");
			}
			registra(datos);
		}

		assertTrue(fachada().existenDuplicidadesEmpresario(caf, "08019"));
		assertFalse(fachada().existenDuplicidadesEmpresario(caf, "43148"));
		assertFalse(fachada().existenDuplicidadesEmpresario(caf + "9", "08019"));

		// Each duplicate is an InfoEpr, and its COL_EMA_EMA_COD must equal the code that
		// consultaClaveEmpresario returns for the same NIF.
		ArrayList duplicados = fachada().consultaDuplicidadesEmpresario(isu(), caf, "08019");
		assertEquals(2, duplicados.size());
		ArrayList nifs = new ArrayList();
		for (Object o : duplicados) {
			InfoEpr duplicado = (InfoEpr) o;
			nifs.add(duplicado.get("CAM_EPR_IDE"));
			assertEquals("EMPRESA " + duplicado.get("CAM_EPR_IDE"), duplicado.get("CAM_EPR_RAZ_SOC"));
			assertEquals("08019", duplicado.get("CAM_EPR_MUN"));
			assertEquals(fachada().consultaClaveEmpresario(isu(), (String) duplicado.get("CAM_EPR_IDE"), null)
					.get("CAM_EPR_COD"), duplicado.get("COL_EMA_EMA_COD"));
		}
		assertTrue(nifs.contains(nifA) && nifs.contains(nifB));
		assertTrue(fachada().consultaDuplicidadesEmpresario(isu(), caf, "43148").isEmpty());
	}

	// 19
	@Test
	public void formaJuridicaGuardadaEnElAlta() throws Exception {
		tuxedo("desactiva");
		InfoEpr datos = datosEmpresario(nuevoNif('B'));
		datos.put("CAM_EPR_FOR_JUR", "S");
		String cod = codigo(registra(datos));
		// The legal form given at alta is returned by code, and code "0" yields null.
		assertEquals("S", fachada().obtenerFormaJuriEmpresario(cod));
		assertNull(fachada().obtenerFormaJuriEmpresario("0"));
	}

	// 20
	@Test
	public void empleadoresAsociadosYActivos() throws Exception {
		tuxedo("desactiva");
		String conActivo = nuevoNif('B');
		String conCerrado = nuevoNif('B');
		String sinEmpleadores = nuevoNif('B');
		for (String nif : new String[] { conActivo, conCerrado, sinEmpleadores }) {
			registra(datosEmpresario(nif));
		}
		// Employer rows are linked by NIF: one with no end date, one ended on 2021-06-30. Both
		// count as associated, but only the one without EPL_FEC_DES counts as active.
		sql("INSERT INTO API_EMPL_NIF_INT (EMA_NIF, EPL_FEC_DES) VALUES (?, NULL)", conActivo);
		sql("INSERT INTO API_EMPL_NIF_INT (EMA_NIF, EPL_FEC_DES) VALUES (?, ?)", conCerrado,
				java.sql.Date.valueOf("2021-06-30"));

		assertTrue(fachada().existenEmpleadoresAsociados(conActivo));
		assertTrue(fachada().existenEmpleadoresAsociadosActivos(conActivo));
		assertTrue(fachada().existenEmpleadoresAsociados(conCerrado));
		assertFalse(fachada().existenEmpleadoresAsociadosActivos(conCerrado));
		assertFalse(fachada().existenEmpleadoresAsociados(sinEmpleadores));
		assertFalse(fachada().existenEmpleadoresAsociadosActivos(sinEmpleadores));
	}
}
