/*
 * Checks altaActivacionEmpresario, which registers an empresario and activates it. The tests cover
 * a plain activation, a rejection, and three ways an identifier change can reach the call.
 * cambioSoloEnSepe builds the starting state: with tuxedo on it does the alta and the SEPE-side
 * change, then with tuxedo off it deletes the local record. quedaBajoElNuevo checks the end state
 * that the three change tests share. Each change test switches tuxedo back on (or sets it itself)
 * before the call under test, because cambioSoloEnSepe always ends with it off.
 */
package net.zenremex.empresario;

import static org.junit.jupiter.api.Assertions.*;

import net.obj.InfoEpr;

import org.junit.jupiter.api.Test;

public class AltaActivacionTest extends FachadaPrueba {

	/**
	 * Deja en SEPE el empresario registrado con el NIF antiguo y cambiado al nuevo, sin registro
	 * local de ninguno de los dos.
	 */
	private void cambioSoloEnSepe(String antiguo, String nuevo) throws Exception {
		// The alta and the identifier change both run with tuxedo on, and the change must come
		// back with an empty errors list.
		tuxedo("activa");
		fachada().altaEmpresario(isu(), datosEmpresario(antiguo));
		InfoEpr cambio = new InfoEpr();
		cambio.put("CAM_EPR_IDE", antiguo);
		cambio.put("CAM_EPR_IDE_NUE", nuevo);
		cambio.put("IND_NIV_01", "1");
		assertTrue(fachada().cambioIdentificadorSepeE(isu(), cambio).getErrores().isEmpty());
		// Tuxedo is switched off before the delete, and existeEmpresario then confirms that
		// nothing is left locally under the old NIF.
		tuxedo("desactiva");
		assertTrue(fachada().borraEmpresario(isu(), consulta(antiguo)).getErrores().isEmpty());
		assertFalse(fachada().existeEmpresario(antiguo, null));
	}

	/**
	 * El registro local queda bajo el NIF nuevo, activo y con el antiguo como secundario.
	 */
	private void quedaBajoElNuevo(String antiguo, String nuevo) throws Exception {
		// Worked case: consulta(nuevo) must have no errors, keep the razón social "EMPRESA " +
		// antiguo, and link antiguo as secundario and nuevo as primario. The old NIF must then
		// give [NO_EXISTE_EPR].
		InfoEpr registro = consulta(nuevo);
		assertTrue(registro.getErrores().isEmpty());
		assertEquals(nuevo, registro.get("CAM_EPR_IDE"));
		assertEquals("EMPRESA " + antiguo, registro.get("CAM_EPR_RAZ_SOC"));
		assertEquals(antiguo, registro.get("CAM_EPR_IDE_EPR_SEC"));
		assertEquals(nuevo, registro.get("CAM_EPR_IDE_EPR_PRI"));
		assertTrue(fachada().estaActivo(nuevo));
		assertEquals("[NO_EXISTE_EPR]", consulta(antiguo).getErrores().toString());
	}

	@Test
	public void altaActivacionNormalRegistraElEmpresarioActivo() throws Exception {
		// With tuxedo off a fresh NIF is accepted. The response has IND_NIV_01 "1" and no
		// CAM_EPR_FEC_DES, and its code matches what a later consulta returns.
		tuxedo("desactiva");
		String nif = nuevoNif('B');

		InfoEpr alta = fachada().altaActivacionEmpresario(isu(), datosEmpresario(nif));

		assertEquals(nif, alta.get("CAM_EPR_IDE"));
		assertEquals("1", alta.get("IND_NIV_01"));
		assertNull(alta.get("CAM_EPR_FEC_DES"));
		assertEquals(alta.get("CAM_EPR_COD"), consulta(nif).get("CAM_EPR_COD"));
		assertTrue(fachada().estaActivo(nif));
	}

	@Test
	public void altaActivacionRechazadaPorSepeNoRegistraNada() throws Exception {
		// With tuxedo on, a NIF never sent to SEPE is answered with NO_EXISTE_EPR and no local
		// record is left behind.
		tuxedo("activa");
		String nif = nuevoNif('B');

		InfoEpr alta = fachada().altaActivacionEmpresario(isu(), datosEmpresario(nif));

		assertEquals("[NO_EXISTE_EPR]", alta.getErrores().toString());
		assertFalse(fachada().existeEmpresario(nif, null));
	}

	@Test
	public void altaActivacionConCambioEnLaRespuestaDeActivacion() throws Exception {
		String antiguo = nuevoNif('B');
		String nuevo = nuevoNif('B');
		cambioSoloEnSepe(antiguo, nuevo);
		tuxedo("activa");
		// Only CAM_EPR_IDE is sent, so the new NIF can only come from the activation response.
		InfoEpr datos = new InfoEpr();
		datos.put("CAM_EPR_IDE", antiguo);

		fachada().altaActivacionEmpresario(isu(), datos);

		quedaBajoElNuevo(antiguo, nuevo);
	}

	@Test
	public void altaActivacionConCambioEnLaConsulta() throws Exception {
		String antiguo = nuevoNif('B');
		String nuevo = nuevoNif('B');
		cambioSoloEnSepe(antiguo, nuevo);
		tuxedo("activa");
		// Here the change is already visible in the consulta. The returned map carries the new NIF
		// as both CAM_EPR_IDE and CAM_EPR_IDE_NUE, and it is passed straight to the alta.
		InfoEpr datos = fachada().consultaEmpresarioSepeE(isu(), antiguo);
		assertEquals(nuevo, datos.get("CAM_EPR_IDE"));
		assertEquals(nuevo, datos.get("CAM_EPR_IDE_NUE"));

		fachada().altaActivacionEmpresario(isu(), datos);

		quedaBajoElNuevo(antiguo, nuevo);
	}

	@Test
	public void altaActivacionConCambioEnConsultaYActivacion() throws Exception {
		tuxedo("desactiva");
		String antiguo = nuevoNif('B');
		String nuevo = nuevoNif('B');
		// With tuxedo off, the input itself carries a completed change: the new NIF in CAM_EPR_IDE
		// and CAM_EPR_IDE_NUE, and the old one as secundario. The razón social still comes from
		// datosEmpresario(antiguo).
		InfoEpr datos = datosEmpresario(antiguo);
		datos.put("CAM_EPR_IDE", nuevo);
		datos.put("CAM_EPR_IDE_NUE", nuevo);
		datos.put("CAM_EPR_IDE_EPR_SEC", antiguo);
		datos.put("CAM_EPR_IDE_EPR_PRI", nuevo);

		fachada().altaActivacionEmpresario(isu(), datos);

		quedaBajoElNuevo(antiguo, nuevo);
	}

}
