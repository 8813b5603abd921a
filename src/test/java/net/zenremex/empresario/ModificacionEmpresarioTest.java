/*
 * Tests local modification and reactivation of companies through the facade with Tuxedo off, so
 * nothing is sent to SEPE. Helpers insert an entity row with SQL and register a company that has
 * an agency, one work centre and two contracts. Each test reads the company back with consulta,
 * edits the returned lists in place and passes the record to modificaEmpresario. The cases are
 * deleting a contract by its state, adding a centre, rejecting a centre whose entity already
 * belongs to another company, and activaEmpresarioLocal on inactive, active and unknown NIFs.
 */
package net.zenremex.empresario;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;

import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.zenremex.clases.DatosException;

import org.junit.jupiter.api.Test;

public class ModificacionEmpresarioTest extends FachadaPrueba {

	/**
	 * Column names for a centre row. fila pairs them with the value array by position, so values
	 * must follow this order, with CAM_ESTADO first.
	 */
	private static final String[] CENTRO = { "CAM_ESTADO", "CAM_CEN_TRE_EG_REL_ID", "CAM_AGN_MUN", "CAM_AGN_TIP_VIA",
			"CAM_AGN_NOM_VIA", "CAM_AGN_NUM_VIA" };

	/**
	 * Column names for a contract row, also matched by position in fila.
	 */
	private static final String[] CONTRATO = { "CAM_EPR_NUM_AUT", "CAM_EPR_AMB_ACT", "CAM_EPR_FEC_INI_AUT" };

	private String nuevaEntidad(String codigo) throws Exception {
		// Drops the leading letter from a fresh NIF to get a numeric id. For example, counter
		// 1000005 gives 'E10000050', and the id becomes '10000050', which still fits in an int.
		String id = nuevoNif('E').substring(1);
		// The entity row is inserted directly into its table. The centre later reports this
		// ETG_COD as CAM_CEN_TRE_EG_REL.
		sql("INSERT INTO API_ENTI_INT (ETG_ID, ETG_COD) VALUES (?, ?)", Integer.valueOf(id), codigo);
		return id;
	}

	/**
	 * Registra un empresario con agencia, un centro (de la entidad indicada, si la hay) y dos
	 * contratos.
	 */
	private InfoEpr registraConAgencia(String nif, String entidad) throws Exception {
		InfoEpr datos = datosEmpresario(nif);
		datos.put("CAM_AGN_CHK_CON", "S");
		datos.put("CAM_AGN_COD", "AG" + nif);
		datos.put("CAM_AGN_NOM", "AGENCIA " + nif);
		datos.put("CAM_AGN_MUN", "08019");
		datos.put("CAM_AGN_NUM_AUT", "AUT" + nif);
		datos.put("CAM_AGN_FEC_INI_AUT", "01/01/2021");
		// A null entidad puts a null CAM_CEN_TRE_EG_REL_ID into the single centre row.
		datos.put("AGR_AGN_CEN_TRE", lista(fila(CENTRO, new String[] { "1", entidad, "08019", "CL", "PELAI", "3" })));
		datos.put("AGR_EPR_AUT_REA_CON_CES", lista(
				fila(CONTRATO, new String[] { "C1" + nif, "01", "01/02/2021" }),
				fila(CONTRATO, new String[] { "C2" + nif, "02", "01/03/2021" })));
		// registra switches Tuxedo off for the alta, so the company exists only in the local
		// database.
		return registra(datos);
	}

	@Test
	public void modificacionConContratoBorradoYCentroNuevo() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		registraConAgencia(nif, null);
		String entidad = nuevaEntidad("ETG" + nif);
		// Edits start from the stored record, so the contract and centre lists carry the rows that
		// were persisted.
		InfoEpr datos = consulta(nif);
		datos.put("CAM_EPR_TEL", "934445566");
		List contratos = (List) datos.get("AGR_EPR_AUT_REA_CON_CES");
		HashMap borrado = (HashMap) contratos.get(0);
		// State '3' on this contract makes the modification drop it. The checks below expect only
		// the second contract to remain.
		borrado.put("CAM_ESTADO", "3");
		String conservado = (String) ((HashMap) contratos.get(1)).get("CAM_EPR_NUM_AUT");
		((List) datos.get("AGR_AGN_CEN_TRE")).add(fila(CENTRO, new String[] { "1", entidad, "17079", "PZ", "CATEDRAL", "1" }));

		InfoEpr modificado = fachada().modificaEmpresario(isu(), datos);

		assertEquals("934445566", modificado.get("CAM_EPR_TEL"));
		assertEquals("1", modificado.get("IND_NIV_01"));
		List guardados = (List) modificado.get("AGR_EPR_AUT_REA_CON_CES");
		assertEquals(1, guardados.size());
		assertEquals(conservado, ((HashMap) guardados.get(0)).get("CAM_EPR_NUM_AUT"));
		List centros = (List) modificado.get("AGR_AGN_CEN_TRE");
		assertEquals(2, centros.size());
		boolean hayNuevo = false;
		for (Object centro : centros) {
			// The new centre is identified by its entity code, 'ETG' plus the NIF, and not by the
			// numeric id that was sent.
			hayNuevo |= ("ETG" + nif).equals(((HashMap) centro).get("CAM_CEN_TRE_EG_REL"));
		}
		assertTrue(hayNuevo);
		assertEquals("AUT" + nif, modificado.get("CAM_AGN_NUM_AUT"));
		assertEquals(1, ((List) modificado.get("AGR_AGN_AUT_NO_VIG")).size());
		// Reading the company again confirms that the phone was persisted and not only echoed in
		// the returned record.
		assertEquals("934445566", consulta(nif).get("CAM_EPR_TEL"));
	}

	@Test
	public void centroConEntidadDeOtroEmpresarioDaEREPR0044() throws Exception {
		tuxedo("desactiva");
		String otro = nuevoNif('B');
		String entidad = nuevaEntidad("ETG" + otro);
		// The first company's centre claims the entity, so the second company cannot attach the
		// same entity.
		registraConAgencia(otro, entidad);
		String nif = nuevoNif('B');
		registraConAgencia(nif, null);
		InfoEpr datos = consulta(nif);
		((List) datos.get("AGR_AGN_CEN_TRE")).add(fila(CENTRO, new String[] { "1", entidad, "17079", "PZ", "CATEDRAL", "1" }));

		// The error code arrives as the exception message, and the entity code that caused it
		// arrives in getCamp.
		DatosException de = assertThrows(DatosException.class, () -> fachada().modificaEmpresario(isu(), datos));

		assertEquals("EREPR0044", de.getMessage());
		assertEquals("ETG" + otro, de.getCamp());
		// Still one centre: the rejected modification wrote nothing locally.
		assertEquals(1, ((List) consulta(nif).get("AGR_AGN_CEN_TRE")).size());
	}

	@Test
	public void activaEmpresarioLocalActivaOModificaYDevuelveElCodigo() throws Exception {
		tuxedo("desactiva");
		String inactivo = nuevoNif('B');
		// CAM_EPR_COD is the code assigned at registration, and activaEmpresarioLocal must return
		// this same code.
		String codigoInactivo = (String) registra(datosEmpresario(inactivo)).get("CAM_EPR_COD");
		fachada().desactivaEmpresario(isu(), consulta(inactivo));
		assertFalse(fachada().estaActivo(inactivo));
		InfoEpl epl = new InfoEpl();
		epl.put("CAM_EPR_TEL", "931112233");

		// On an inactive company the call reactivates it and also applies the InfoEpl fields, such
		// as the phone.
		assertEquals(codigoInactivo, fachada().activaEmpresarioLocal(isu(), inactivo, epl));
		assertTrue(fachada().estaActivo(inactivo));
		assertEquals("931112233", consulta(inactivo).get("CAM_EPR_TEL"));

		String activo = nuevoNif('B');
		String codigoActivo = (String) registra(datosEmpresario(activo)).get("CAM_EPR_COD");
		epl = new InfoEpl();
		epl.put("CAM_EPR_RAZ_SOC", "NUEVA RAZON " + activo);
		// A CAM_EPR_COD in the InfoEpl does not change the returned code: the call still returns
		// codigoActivo.
		epl.put("CAM_EPR_COD", "999999");

		assertEquals(codigoActivo, fachada().activaEmpresarioLocal(isu(), activo, epl));
		assertTrue(fachada().estaActivo(activo));
		assertEquals("NUEVA RAZON " + activo, consulta(activo).get("CAM_EPR_RAZ_SOC"));

		// A NIF that was never registered gives null.
		assertNull(fachada().activaEmpresarioLocal(isu(), nuevoNif('B'), new InfoEpl()));
	}

}
