/*
 * Runs each facade write with Tuxedo active and checks the result both in the local database and
 * in SEPE. The writes are registration, modification, deactivation and reactivation, identifier
 * change, and deletion. Failure cases show that a SEPE rejection or a failing service leaves local
 * data unchanged. Another case shows that a change limited to local-only fields is saved without
 * SEPE. Some setups switch Tuxedo off or use registra so that a company exists on only one side.
 */
package net.zenremex.empresario;

import static org.junit.jupiter.api.Assertions.*;

import net.obj.InfoEpr;

import org.junit.jupiter.api.Test;

/**
 * El paso remoto de las escrituras con Tuxedo "activa": cada cambio va primero a SEPE y solo si SEPE
 * lo acepta se hace en local.
 */
public class SepeRemotoTest extends FachadaPrueba {

	/**
	 * Reads SEPE directly to confirm what actually reached it.
	 */
	private InfoEpr sepe(String nif) throws Exception {
		return fachada().consultaEmpresarioSepeE(isu(), nif);
	}

	/**
	 * Registers on both sides and fails the test on any reported error.
	 */
	private InfoEpr altaEnSepeYEnLocal(String nif) throws Exception {
		InfoEpr alta = fachada().altaEmpresario(isu(), datosEmpresario(nif));
		assertEquals("[]", alta.getErrores().toString());
		return alta;
	}

	@Test
	public void altaEnSepeYEnLocal() throws Exception {
		tuxedo("activa");
		String nif = nuevoNif('B');
		InfoEpr alta = altaEnSepeYEnLocal(nif);
		assertEquals(nif, alta.get("CAM_EPR_IDE"));
		assertEquals("EMPRESA " + nif, consulta(nif).get("CAM_EPR_RAZ_SOC"));
		InfoEpr enSepe = sepe(nif);
		assertEquals("[]", enSepe.getErrores().toString());
		assertEquals("EMPRESA " + nif, enSepe.get("CAM_EPR_RAZ_SOC"));
		assertEquals("1", enSepe.get("IND_NIV_01"));
	}

	@Test
	public void modificaEnSepeYEnLocal() throws Exception {
		tuxedo("activa");
		String nif = nuevoNif('B');
		altaEnSepeYEnLocal(nif);
		InfoEpr datos = consulta(nif);
		datos.put("CAM_EPR_RAZ_SOC", "MODIFICADA " + nif);
		InfoEpr modificado = fachada().modificaEmpresario(isu(), datos);
		assertEquals("[]", modificado.getErrores().toString());
		assertEquals("MODIFICADA " + nif, consulta(nif).get("CAM_EPR_RAZ_SOC"));
		// After a modification IND_NIV_01 is '2' on both sides, compared with '1' after
		// registration.
		assertEquals("2", consulta(nif).get("IND_NIV_01"));
		assertEquals("MODIFICADA " + nif, sepe(nif).get("CAM_EPR_RAZ_SOC"));
		assertEquals("2", sepe(nif).get("IND_NIV_01"));
	}

	/**
	 * Un empresario que SEPE no tiene (registrado solo en local): un cambio de datos propios de la
	 * comunidad no se envia a SEPE y se guarda; uno de datos de SEPE lo rechaza SEPE y no se guarda.
	 */
	@Test
	public void modificacionSoloVaASepeSiCambianSusDatos() throws Exception {
		tuxedo("activa");
		String nif = nuevoNif('B');
		// registra forces Tuxedo off, so this company exists locally but not in SEPE.
		registra(datosEmpresario(nif));

		InfoEpr datos = consulta(nif);
		// CAM_EPR_URL is a local-only field, so the change is saved even though SEPE has no such
		// company.
		datos.put("CAM_EPR_URL", "www.empresa.es");
		InfoEpr propio = fachada().modificaEmpresario(isu(), datos);
		assertEquals("[]", propio.getErrores().toString());
		assertEquals("www.empresa.es", consulta(nif).get("CAM_EPR_URL"));

		datos = consulta(nif);
		datos.put("CAM_EPR_RAZ_SOC", "MODIFICADA " + nif);
		InfoEpr deSepe = fachada().modificaEmpresario(isu(), datos);
		// A name change must go to SEPE, which does not know this NIF. SEPE's error is returned
		// and nothing is saved locally.
		assertEquals("[NO_EXISTE_EPR]", deSepe.getErrores().toString());
		assertEquals("EMPRESA " + nif, consulta(nif).get("CAM_EPR_RAZ_SOC"));
	}

	/**
	 * Se desactiva en SEPE y en local; desactivado, una modificacion da INDICADORES_DIFERENTES sin
	 * enviarse ni guardarse; se vuelve a activar en SEPE y en local.
	 */
	@Test
	public void desactivaYActivaEnSepeYEnLocal() throws Exception {
		tuxedo("activa");
		String nif = nuevoNif('B');
		altaEnSepeYEnLocal(nif);

		InfoEpr desactivado = fachada().desactivaEmpresario(isu(), consulta(nif));
		assertEquals("[]", desactivado.getErrores().toString());
		assertFalse(fachada().estaActivo(nif));
		// Deactivation appears in SEPE as a CAM_EPR_FEC_DES date, which reactivation clears.
		assertNotNull(sepe(nif).get("CAM_EPR_FEC_DES"));

		InfoEpr datos = consulta(nif);
		datos.put("CAM_EPR_RAZ_SOC", "MODIFICADA " + nif);
		InfoEpr modificado = fachada().modificaEmpresario(isu(), datos);
		// A deactivated company refuses modification with INDICADORES_DIFERENTES, and neither side
		// changes.
		assertEquals("[INDICADORES_DIFERENTES]", modificado.getErrores().toString());
		assertEquals("EMPRESA " + nif, consulta(nif).get("CAM_EPR_RAZ_SOC"));
		assertEquals("EMPRESA " + nif, sepe(nif).get("CAM_EPR_RAZ_SOC"));

		InfoEpr activado = fachada().activaEmpresario(isu(), consulta(nif));
		assertEquals("[]", activado.getErrores().toString());
		assertTrue(fachada().estaActivo(nif));
		assertNull(sepe(nif).get("CAM_EPR_FEC_DES"));
	}

	@Test
	public void cambioIdentificadorEnSepeYEnLocal() throws Exception {
		tuxedo("activa");
		String nif = nuevoNif('B');
		String nuevo = nuevoNif('B');
		altaEnSepeYEnLocal(nif);
		InfoEpr datos = consulta(nif);
		datos.put("CAM_EPR_IDE_NUE", nuevo);
		InfoEpr cambiado = fachada().cambioIdentificadorEmpresario(isu(), datos);
		assertEquals("[]", cambiado.getErrores().toString());
		assertEquals(nuevo, cambiado.get("CAM_EPR_IDE"));
		// Unlike cambioIdentificadorSepeE, this call also moves the local record to the new NIF.
		assertEquals("[NO_EXISTE_EPR]", consulta(nif).getErrores().toString());
		assertEquals("EMPRESA " + nif, consulta(nuevo).get("CAM_EPR_RAZ_SOC"));
		InfoEpr enSepe = sepe(nuevo);
		assertEquals("[]", enSepe.getErrores().toString());
		assertEquals(nuevo, enSepe.get("CAM_EPR_IDE"));
		assertEquals("EMPRESA " + nif, enSepe.get("CAM_EPR_RAZ_SOC"));
	}

	@Test
	public void borraEnSepeYEnLocal() throws Exception {
		tuxedo("activa");
		String nif = nuevoNif('B');
		altaEnSepeYEnLocal(nif);
		InfoEpr borrado = fachada().borraEmpresario(isu(), consulta(nif));
		assertEquals("[]", borrado.getErrores().toString());
		assertEquals("[NO_EXISTE_EPR]", consulta(nif).getErrores().toString());
		// Deletion removes the company on both sides.
		assertEquals("[NO_EXISTE_EPR]", sepe(nif).getErrores().toString());
	}

	/**
	 * SEPE rechaza el alta de un NIF que ya tiene y el borrado de uno que no tiene: la base local
	 * queda igual.
	 */
	@Test
	public void rechazoDeSepeNoEscribeEnLocal() throws Exception {
		tuxedo("activa");
		String soloEnSepe = nuevoNif('B');
		altaEnSepeYEnLocal(soloEnSepe);
		// Deleting with Tuxedo off removes only the local copy, so the NIF remains in SEPE.
		tuxedo("desactiva");
		fachada().borraEmpresario(isu(), consulta(soloEnSepe));
		tuxedo("activa");
		// SEPE already holds the NIF, so it answers EXISTE_EPR and the local alta is not made.
		InfoEpr alta = fachada().altaEmpresario(isu(), datosEmpresario(soloEnSepe));
		assertEquals("[EXISTE_EPR]", alta.getErrores().toString());
		assertEquals("[NO_EXISTE_EPR]", consulta(soloEnSepe).getErrores().toString());

		String soloEnLocal = nuevoNif('B');
		// The reverse case: the company exists only locally, so SEPE answers NO_EXISTE_EPR to the
		// delete and the local record stays.
		registra(datosEmpresario(soloEnLocal));
		InfoEpr borrado = fachada().borraEmpresario(isu(), consulta(soloEnLocal));
		assertEquals("[NO_EXISTE_EPR]", borrado.getErrores().toString());
		assertEquals("EMPRESA " + soloEnLocal, consulta(soloEnLocal).get("CAM_EPR_RAZ_SOC"));
	}

	@Test
	public void servicioCaidoNoEscribeEnLocal() throws Exception {
		tuxedo("activa");
		String existente = nuevoNif('B');
		altaEnSepeYEnLocal(existente);
		String nuevo = nuevoNif('B');
		// Marks two Tuxedo services as failing, so both the alta and the modification below get
		// SERVICIO_NO_RESPONDE.
		System.setProperty("sicas.tuxedo.servicios.caidos", "NEMALTAX,NEMMODSX");

		InfoEpr alta = fachada().altaEmpresario(isu(), datosEmpresario(nuevo));
		assertEquals("[SERVICIO_NO_RESPONDE]", alta.getErrores().toString());
		assertEquals("[NO_EXISTE_EPR]", consulta(nuevo).getErrores().toString());

		InfoEpr datos = consulta(existente);
		datos.put("CAM_EPR_RAZ_SOC", "MODIFICADA " + existente);
		InfoEpr modificado = fachada().modificaEmpresario(isu(), datos);
		assertEquals("[SERVICIO_NO_RESPONDE]", modificado.getErrores().toString());
		assertEquals("EMPRESA " + existente, consulta(existente).get("CAM_EPR_RAZ_SOC"));

		// tuxedo() clears the failing services, so SEPE can be read to confirm that neither change
		// reached it.
		tuxedo("activa");
		assertEquals("[NO_EXISTE_EPR]", sepe(nuevo).getErrores().toString());
		assertEquals("EMPRESA " + existente, sepe(existente).get("CAM_EPR_RAZ_SOC"));
	}
}
