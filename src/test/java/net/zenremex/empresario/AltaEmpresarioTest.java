/*
 * Checks altaEmpresario with agency data, work centres and contracts, the two duplicate checks
 * that make it throw, and altaContratosEmpresario, which reports a duplicate in its response
 * instead of throwing. CENTRO and CONTRATO fix the column order for fila rows. datosConAgencia
 * adds an agency block on top of datosEmpresario. nuevaEntidad inserts a row in API_ENTI_INT so
 * that a centre can refer to it. Every test runs with tuxedo off.
 */
package net.zenremex.empresario;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;

import net.obj.InfoEpr;
import net.zenremex.clases.DatosException;

import org.junit.jupiter.api.Test;

public class AltaEmpresarioTest extends FachadaPrueba {

	/**
	 * Each centre row lists its values in this order: state first, then the related entity id,
	 * then the address parts.
	 */
	private static final String[] CENTRO = { "CAM_ESTADO", "CAM_CEN_TRE_EG_REL_ID", "CAM_AGN_MUN", "CAM_AGN_COD_POS",
			"CAM_AGN_TIP_VIA", "CAM_AGN_NOM_VIA", "CAM_AGN_NUM_VIA" };

	/**
	 * Column order for contract rows; the end date may be null, as the first contract in the alta
	 * test shows.
	 */
	private static final String[] CONTRATO = { "CAM_EPR_NUM_AUT", "CAM_EPR_AMB_ACT", "CAM_EPR_FEC_INI_AUT",
			"CAM_EPR_FEC_FIN_AUT" };

	/**
	 * Una entidad de otro modulo, con su codigo, que ningun otro centro usa.
	 */
	private String nuevaEntidad(String codigo) throws Exception {
		// The first character of nuevoNif('E') is dropped and the rest becomes ETG_ID.
		// Integer.valueOf throws if what remains is not a number. The id is returned as a string
		// for CAM_CEN_TRE_EG_REL_ID.
		String id = nuevoNif('E').substring(1);
		sql("INSERT INTO API_ENTI_INT (ETG_ID, ETG_COD) VALUES (?, ?)", Integer.valueOf(id), codigo);
		return id;
	}

	/**
	 * The authorization number is a parameter so that two altas can share it, as the EREPR0042
	 * test requires.
	 */
	private InfoEpr datosConAgencia(String nif, String numAutorizacion) {
		InfoEpr datos = datosEmpresario(nif);
		datos.put("CAM_AGN_CHK_CON", "S");
		datos.put("CAM_AGN_COD", "AG" + nif);
		datos.put("CAM_AGN_NOM", "AGENCIA " + nif);
		datos.put("CAM_AGN_MUN", "08019");
		datos.put("CAM_AGN_TIP_VIA", "AV");
		datos.put("CAM_AGN_NOM_VIA", "DIAGONAL");
		datos.put("CAM_AGN_NUM_VIA", "20");
		datos.put("CAM_AGN_NUM_AUT", numAutorizacion);
		datos.put("CAM_AGN_FEC_INI_AUT", "01/01/2021");
		return datos;
	}

	@Test
	public void altaConAgenciaCentrosYContratos() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		String entidad = nuevaEntidad("ETG" + nif);
		InfoEpr datos = datosConAgencia(nif, "AUT" + nif);
		// Three centres with CAM_ESTADO "1", "1" and "0". The response must list two of them, and
		// only the first is linked to the entity.
		datos.put("AGR_AGN_CEN_TRE", lista(
				fila(CENTRO, new String[] { "1", entidad, "08019", "08002", "CL", "PELAI", "3" }),
				fila(CENTRO, new String[] { "1", null, "17079", "17001", "PZ", "CATEDRAL", "1" }),
				fila(CENTRO, new String[] { "0", null, "25120", "25001", "CL", "MAJOR", "9" })));
		datos.put("AGR_EPR_AUT_REA_CON_CES", lista(
				fila(CONTRATO, new String[] { "C1" + nif, "01", "01/02/2021", null }),
				fila(CONTRATO, new String[] { "C2" + nif, "02", "01/03/2021", "31/12/2021" })));

		InfoEpr alta = fachada().altaEmpresario(isu(), datos);

		assertNotNull(alta.get("CAM_EPR_COD"));
		assertEquals(nif, alta.get("CAM_EPR_IDE"));
		assertEquals("EMPRESA " + nif, alta.get("CAM_EPR_RAZ_SOC"));
		assertEquals("1", alta.get("IND_NIV_01"));
		// The calculation date comes back with a time appended, for example "01/03/2020 00:00:00".
		// The agency start date "01/01/2021" keeps its input form.
		assertEquals("01/03/2020 00:00:00", alta.get("CAM_EPR_FEC_CAL_IME"));
		assertNull(alta.get("CAM_EPR_FEC_DES"));
		assertEquals("S", alta.get("CAM_AGN_CHK_CON"));
		assertEquals("AG" + nif, alta.get("CAM_AGN_COD"));
		assertEquals("AGENCIA " + nif, alta.get("CAM_AGN_NOM"));
		assertEquals("08019", alta.get("CAM_AGN_MUN"));
		// The province "08" is expected in the response although only the municipality "08019" was
		// sent.
		assertEquals("08", alta.get("CAM_AGN_PRO"));
		assertEquals("AUT" + nif, alta.get("CAM_AGN_NUM_AUT"));
		assertEquals("01/01/2021", alta.get("CAM_AGN_FEC_INI_AUT"));
		// Exactly one row is expected in AGR_AGN_AUT_NO_VIG after this alta.
		assertEquals(1, ((List) alta.get("AGR_AGN_AUT_NO_VIG")).size());

		// solo los dos centros nuevos; el del centro con entidad trae el codigo de la entidad
		List centros = (List) alta.get("AGR_AGN_CEN_TRE");
		assertEquals(2, centros.size());
		// The list order is not checked, so the linked centre is found by entity id. Its
		// CAM_CEN_TRE_EG_REL must be the entity code, and its address must be built from "CL",
		// "PELAI", "3" as "CALLE PELAI, 3".
		HashMap conEntidad = null;
		for (Object centro : centros) {
			if (entidad.equals(((HashMap) centro).get("CAM_CEN_TRE_EG_REL_ID"))) conEntidad = (HashMap) centro;
		}
		assertNotNull(conEntidad);
		assertEquals("ETG" + nif, conEntidad.get("CAM_CEN_TRE_EG_REL"));
		assertEquals("CALLE PELAI, 3", conEntidad.get("CAM_CEN_TRE_DIR"));

		List contratos = (List) alta.get("AGR_EPR_AUT_REA_CON_CES");
		assertEquals(2, contratos.size());
		// Contract order is not fixed either, so the second contract is picked by its number. Both
		// of its dates come back with " 00:00:00" added.
		HashMap segundo = (HashMap) contratos.get(0);
		if (!("C2" + nif).equals(segundo.get("CAM_EPR_NUM_AUT"))) segundo = (HashMap) contratos.get(1);
		assertEquals("02", segundo.get("CAM_EPR_AMB_ACT"));
		assertEquals("01/03/2021 00:00:00", segundo.get("CAM_EPR_FEC_INI_AUT"));
		assertEquals("31/12/2021 00:00:00", segundo.get("CAM_EPR_FEC_FIN_AUT"));

		assertEquals(alta.get("CAM_EPR_COD"), consulta(nif).get("CAM_EPR_COD"));
	}

	@Test
	public void altaConAutorizacionYaRegistradaDaEREPR0042() throws Exception {
		tuxedo("desactiva");
		String primero = nuevoNif('B');
		String autorizacion = "AUT" + primero;
		// The first alta with this authorization number succeeds. A second empresario reusing it
		// throws EREPR0042, and nothing is stored under the second NIF.
		fachada().altaEmpresario(isu(), datosConAgencia(primero, autorizacion));

		String segundo = nuevoNif('B');
		DatosException de = assertThrows(DatosException.class,
				() -> fachada().altaEmpresario(isu(), datosConAgencia(segundo, autorizacion)));
		assertEquals("EREPR0042", de.getMessage());
		assertEquals("[NO_EXISTE_EPR]", consulta(segundo).getErrores().toString());
	}

	@Test
	public void altaConNifYaRegistradoDaEXISTE_EPR() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		// The repeated alta differs only in razón social. It throws EXISTE_EPR, and the stored
		// record keeps the first code and name.
		String codigo = (String) fachada().altaEmpresario(isu(), datosEmpresario(nif)).get("CAM_EPR_COD");

		InfoEpr repetido = datosEmpresario(nif);
		repetido.put("CAM_EPR_RAZ_SOC", "OTRA EMPRESA");
		DatosException de = assertThrows(DatosException.class, () -> fachada().altaEmpresario(isu(), repetido));
		assertEquals("EXISTE_EPR", de.getMessage());
		InfoEpr guardado = consulta(nif);
		assertEquals(codigo, guardado.get("CAM_EPR_COD"));
		assertEquals("EMPRESA " + nif, guardado.get("CAM_EPR_RAZ_SOC"));
	}

	@Test
	public void altaContratosEmpresarioDevuelveElRegistroOSusErrores() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		InfoEpr datos = datosEmpresario(nif);
		datos.put("AGR_EPR_AUT_REA_CON_CES", lista(
				fila(CONTRATO, new String[] { "C1" + nif, "01", "01/02/2021", null }),
				fila(CONTRATO, new String[] { "C2" + nif, "02", "01/03/2021", null })));

		// The contracts are stored with the empresario: both the response and a fresh consulta
		// list two.
		InfoEpr alta = fachada().altaContratosEmpresario(isu(), datos);

		assertTrue(alta.getErrores().isEmpty());
		assertEquals(nif, alta.get("CAM_EPR_IDE"));
		assertEquals(2, ((List) alta.get("AGR_EPR_AUT_REA_CON_CES")).size());
		assertEquals(2, ((List) consulta(nif).get("AGR_EPR_AUT_REA_CON_CES")).size());

		// otro alta del mismo NIF no lanza: el error viene en la respuesta, sin datos
		InfoEpr repetido = fachada().altaContratosEmpresario(isu(), datosEmpresario(nif));
		// The errors list is exactly [EXISTE_EPR], no CAM_EPR_COD comes back, and the stored code
		// is unchanged.
		assertEquals("[EXISTE_EPR]", repetido.getErrores().toString());
		assertNull(repetido.get("CAM_EPR_COD"));
		assertEquals(alta.get("CAM_EPR_COD"), consulta(nif).get("CAM_EPR_COD"));
	}

}
