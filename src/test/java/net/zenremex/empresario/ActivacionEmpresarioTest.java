/*
 * Checks the facade's activation and deactivation of employers against the IND_NIV_01 indicator,
 * CAM_EPR_FEC_DES and estaActivo. Each test registers its own NIF from nuevoNif, so tests do not
 * depend on each other's data. The last two cover an activation whose reply carries an identifier
 * change, with and without a record under the new NIF.
 */
package net.zenremex.empresario;

import static org.junit.jupiter.api.Assertions.*;

import net.obj.InfoEpr;
import net.zenremex.clases.DatosException;

import org.junit.jupiter.api.Test;

public class ActivacionEmpresarioTest extends FachadaPrueba {

	@Test
	public void desactivacionConIndicadorAlDiaYConIndicadorAntiguo() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		registra(datosEmpresario(nif));
		InfoEpr antiguo = consulta(nif);
		// The copy's IND_NIV_01 is set to "0", so the facade must refuse it with
		// INDICADORES_DIFERENTES and leave the employer active.
		antiguo.put("IND_NIV_01", "0");

		DatosException de = assertThrows(DatosException.class, () -> fachada().desactivaEmpresario(isu(), antiguo));
		assertEquals("INDICADORES_DIFERENTES", de.getMessage());
		assertTrue(fachada().estaActivo(nif));

		// A fresh consulta carries the stored indicator, so the same call now succeeds and sets
		// the level to "1".
		InfoEpr desactivado = fachada().desactivaEmpresario(isu(), consulta(nif));

		assertNotNull(desactivado.get("CAM_EPR_FEC_DES"));
		assertEquals("1", desactivado.get("IND_NIV_01"));
		assertFalse(fachada().estaActivo(nif));
		assertNotNull(consulta(nif).get("CAM_EPR_FEC_DES"));
	}

	@Test
	public void activacionTrasDesactivacionSubeElIndicador() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		registra(datosEmpresario(nif));
		fachada().desactivaEmpresario(isu(), consulta(nif));

		InfoEpr activado = fachada().activaEmpresario(isu(), consulta(nif));

		assertNull(activado.get("CAM_EPR_FEC_DES"));
		assertEquals("2", activado.get("IND_NIV_01"));
		assertTrue(fachada().estaActivo(nif));

		fachada().desactivaEmpresario(isu(), consulta(nif));
		// After a second deactivation, modificaActivacionEmpresario must reactivate too, leaving
		// IND_NIV_01 at "3".
		InfoEpr reactivado = fachada().modificaActivacionEmpresario(isu(), consulta(nif));

		assertNull(reactivado.get("CAM_EPR_FEC_DES"));
		assertEquals("3", reactivado.get("IND_NIV_01"));
		assertTrue(fachada().estaActivo(nif));
	}

	/**
	 * Datos de activacion cuya respuesta trae el cambio de identificador antiguo -> nuevo.
	 */
	private InfoEpr activacionConCambio(String antiguo, String nuevo, InfoEpr registro) {
		InfoEpr datos = new InfoEpr();
		datos.putAll(registro);
		datos.put("CAM_EPR_IDE", nuevo);
		datos.put("CAM_EPR_IDE_NUE", nuevo);
		datos.put("CAM_EPR_IDE_EPR_SEC", antiguo);
		datos.put("CAM_EPR_IDE_EPR_PRI", nuevo);
		return datos;
	}

	@Test
	public void activacionConIdentificadorNuevoSinRegistroActivaElAntiguoYLoRenombra() throws Exception {
		tuxedo("desactiva");
		String antiguo = nuevoNif('B');
		String nuevo = nuevoNif('B');
		String codigo = (String) registra(datosEmpresario(antiguo)).get("CAM_EPR_COD");
		fachada().desactivaEmpresario(isu(), consulta(antiguo));

		// Only the old NIF is registered, so the record holding codigo must end up under the new
		// NIF with the old one in CAM_EPR_IDE_EPR_SEC, the old NIF must give NO_EXISTE_EPR, and
		// exactly one change must be recorded for today.
		fachada().activaEmpresario(isu(), activacionConCambio(antiguo, nuevo, consulta(antiguo)));

		InfoEpr registro = consulta(nuevo);
		assertTrue(registro.getErrores().isEmpty());
		assertEquals(codigo, registro.get("CAM_EPR_COD"));
		assertEquals(antiguo, registro.get("CAM_EPR_IDE_EPR_SEC"));
		assertTrue(fachada().estaActivo(nuevo));
		assertEquals("[NO_EXISTE_EPR]", consulta(antiguo).getErrores().toString());
		assertEquals(1, cambiosDeHoy(antiguo, nuevo).size());
	}

	@Test
	public void activacionConIdentificadorNuevoYaRegistradoActivaEseRegistro() throws Exception {
		tuxedo("desactiva");
		String antiguo = nuevoNif('B');
		String nuevo = nuevoNif('B');
		String codigo = (String) registra(datosEmpresario(nuevo)).get("CAM_EPR_COD");
		fachada().desactivaEmpresario(isu(), consulta(nuevo));

		// With the new NIF already registered, that record is activated and no record may exist
		// under the old NIF.
		InfoEpr activado = fachada().activaEmpresario(isu(), activacionConCambio(antiguo, nuevo, consulta(nuevo)));

		assertTrue(activado.getErrores().isEmpty());
		assertEquals(codigo, activado.get("CAM_EPR_COD"));
		assertTrue(fachada().estaActivo(nuevo));
		assertFalse(fachada().existeEmpresario(antiguo, null));
	}

}
