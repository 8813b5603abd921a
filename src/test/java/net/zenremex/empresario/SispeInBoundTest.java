/*
 * Tests the facade's inbound SISPE/SEPE operations: reading an employer's level indicators and
 * data, levelling a local employer with SEPE's data, and registering or reactivating an employer
 * from a SEPE message. It also tests the static field-to-level mapping of
 * IndicadoresNivelEmpresario. Each facade test calls tuxedo("desactiva"), takes a fresh NIF from
 * nuevoNif, and may register the employer locally first. It then calls the facade with a message
 * keyed by CAM_EPR_IDE and checks both the returned error list and the record that consulta reads
 * back.
 */
package net.zenremex.empresario;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;

import net.obj.InfoComunicaciones;
import net.obj.InfoEpr;
import net.zenremex.empresario.util.IndicadoresNivelEmpresario;

import org.junit.jupiter.api.Test;

/**
 * tuxedo, nuevoNif, registra, datosEmpresario, consulta, fachada and isu are inherited from
 * FachadaPrueba.
 */
public class SispeInBoundTest extends FachadaPrueba {

	@Test
	public void indicadoresYDatosSispe() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		registra(datosEmpresario(nif));
		// The code assigned on registration is read back here so both queries below can be checked
		// against it.
		String codigo = (String) consulta(nif).get("CAM_EPR_COD");

		InfoComunicaciones indicadores = fachada().obtenIndicadoresNivelSispe(isu(), mensaje(nif));
		// Error lists are compared through toString, so "[]" means no errors and, in the later
		// checks, the order of the codes matters.
		assertEquals("[]", indicadores.getErrores().toString());
		assertEquals(nif, indicadores.get("CAM_EPR_IDE"));
		assertEquals(codigo, indicadores.get("CAM_EPR_COD"));
		// A freshly registered employer is expected at level "1".
		assertEquals("1", indicadores.get("IND_NIV_01"));

		InfoComunicaciones datos = fachada().obtenDatosSispe(isu(), mensaje(nif));
		assertEquals("[]", datos.getErrores().toString());
		assertEquals(codigo, datos.get("CAM_EPR_COD"));
		assertEquals("EMPRESA " + nif, datos.get("CAM_EPR_RAZ_SOC"));
		assertEquals("MAYOR", datos.get("CAM_EPR_NOM_VIA"));

		// This NIF is never registered, so both queries must answer NO_EXISTE_EPR.
		String desconocido = nuevoNif('B');
		assertEquals("[NO_EXISTE_EPR]",
				fachada().obtenIndicadoresNivelSispe(isu(), mensaje(desconocido)).getErrores().toString());
		assertEquals("[NO_EXISTE_EPR]", fachada().obtenDatosSispe(isu(), mensaje(desconocido)).getErrores().toString());
	}

	@Test
	public void nivelaEmpresarioConLosDatosDeSepe() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		InfoEpr alta = datosEmpresario(nif);
		// CAM_EPR_LOC is a field of the community only; it is set here so the check after
		// levelling can show that it survives.
		alta.put("CAM_EPR_LOC", "080190001");
		registra(alta);

		// Level "2" is above the stored "1", so the incoming data is applied.
		InfoComunicaciones mensaje = mensajeCompleto(nif, "2");
		mensaje.put("CAM_EPR_RAZ_SOC", "NUEVA RAZON " + nif);
		mensaje.put("CAM_EPR_NOM_VIA", "MENOR");
		InfoComunicaciones resultado = fachada().nivelaEmpresarioInBound(isu(), mensaje);
		assertEquals("[]", resultado.getErrores().toString());
		assertEquals("NUEVA RAZON " + nif, resultado.get("CAM_EPR_RAZ_SOC"));

		InfoEpr despues = consulta(nif);
		assertEquals("NUEVA RAZON " + nif, despues.get("CAM_EPR_RAZ_SOC"));
		assertEquals("MENOR", despues.get("CAM_EPR_NOM_VIA"));
		assertEquals("2", despues.get("IND_NIV_01"));
		// los datos propios de la comunidad siguen como estaban
		assertEquals("080190001", despues.get("CAM_EPR_LOC"));
		assertTrue(fachada().estaActivo(nif));

		// Modifying an unknown NIF fails with the same error as the queries.
		assertEquals("[NO_EXISTE_EPR]",
				fachada().modificaEmpresarioInBound(isu(), mensaje(nuevoNif('B'))).getErrores().toString());
	}

	@Test
	public void altaActivacionInBoundDaDeAltaUnEmpresarioNuevo() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		InfoComunicaciones mensaje = mensajeCompleto(nif, "1");

		InfoComunicaciones resultado = fachada().altaActivacionEmpresarioInBound(isu(), mensaje);
		assertEquals("[]", resultado.getErrores().toString());
		assertEquals(nif, resultado.get("CAM_EPR_IDE"));
		// mensajeCompleto(nif, "1") puts "0" in IND_NIV_00, and the reply echoes it back.
		assertEquals("0", resultado.get("IND_NIV_00"));
		InfoEpr registrado = consulta(nif);
		assertEquals("EMPRESA " + nif, registrado.get("CAM_EPR_RAZ_SOC"));
		assertEquals("1", registrado.get("IND_NIV_01"));
		assertTrue(fachada().estaActivo(nif));
	}

	@Test
	public void altaActivacionInBoundActivaElInactivoYRechazaElActivo() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		InfoEpr alta = datosEmpresario(nif);
		// A deactivation date makes the employer inactive, as the next line asserts.
		alta.put("CAM_EPR_FEC_DES", "01/06/2024");
		registra(alta);
		assertFalse(fachada().estaActivo(nif));

		// el nivel de SEPE tiene que superar al local ("1")
		InfoComunicaciones resultado = fachada().altaActivacionEmpresarioInBound(isu(), mensajeCompleto(nif, "1"));
		// With an equal level ("1" against "1") the activation is refused and the employer stays
		// inactive.
		assertEquals("[INDICADORES_DIFERENTES]", resultado.getErrores().toString());
		assertFalse(fachada().estaActivo(nif));

		InfoComunicaciones mensaje = mensajeCompleto(nif, "2");
		mensaje.put("CAM_EPR_NOM_VIA", "MENOR");
		resultado = fachada().altaActivacionEmpresarioInBound(isu(), mensaje);
		assertEquals("[]", resultado.getErrores().toString());
		InfoEpr activado = consulta(nif);
		// Activation clears the deactivation date and also takes SEPE's level and street name.
		assertNull(activado.get("CAM_EPR_FEC_DES"));
		assertEquals("2", activado.get("IND_NIV_01"));
		assertEquals("MENOR", activado.get("CAM_EPR_NOM_VIA"));

		// Once the employer is active, another activation is refused even at a higher level ("3"),
		// and the stored level stays "2".
		resultado = fachada().altaActivacionEmpresarioInBound(isu(), mensajeCompleto(nif, "3"));
		assertEquals("[EPR_YA_ACTIVO]", resultado.getErrores().toString());
		assertEquals("2", consulta(nif).get("IND_NIV_01"));
	}

	@Test
	public void altaActivacionInBoundListaLosObligatoriosQueFaltan() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		InfoComunicaciones mensaje = mensaje(nif);
		mensaje.put("CAM_EPR_RAZ_SOC", "EMPRESA " + nif);
		// An empty street name is reported as missing, the same as the fields that are absent from
		// the message.
		mensaje.put("CAM_EPR_NOM_VIA", "");

		InfoComunicaciones resultado = fachada().altaActivacionEmpresarioInBound(isu(), mensaje);
		assertEquals("[EPRTIPOVIANULO, EPRNOMBREVIANULO, EPRNUMEROVIA_NULO, EPRMUNICIPIONULO, EPRCODIGOPOSTALNULO]",
				resultado.getErrores().toString());
		// A message that fails validation leaves nothing registered.
		assertEquals("[NO_EXISTE_EPR]", consulta(nif).getErrores().toString());
	}

	@Test
	public void indicadoresDeNivelDeLosCampos() {
		assertEquals("00", IndicadoresNivelEmpresario.getIndicadorNivel("CAM_EPR_IDE"));
		assertEquals("01", IndicadoresNivelEmpresario.getIndicadorNivel("CAM_EPR_RAZ_SOC"));
		// CAM_EPR_COD belongs to no level, so the lookup gives null.
		assertNull(IndicadoresNivelEmpresario.getIndicadorNivel("CAM_EPR_COD"));
		// Compared as sets, so the order in which getCampos returns the fields does not matter.
		assertEquals(new HashSet(Arrays.asList("IND_NIV_00", "CAM_EPR_IDE", "CAM_EPR_IDE_NUE")),
				new HashSet(IndicadoresNivelEmpresario.getCampos("00")));
		assertEquals(18, IndicadoresNivelEmpresario.getCampos("01").size());
	}

	/**
	 * Minimal message carrying only the employer's identifier.
	 */
	private InfoComunicaciones mensaje(String nif) {
		InfoComunicaciones mensaje = new InfoComunicaciones();
		mensaje.put("CAM_EPR_IDE", nif);
		return mensaje;
	}

	/**
	 * Un empresario tal como lo envia SEPE, con su nivel.
	 */
	private InfoComunicaciones mensajeCompleto(String nif, String nivel) {
		InfoComunicaciones mensaje = new InfoComunicaciones();
		// Starts from the same data that registra stores, so only the fields put afterwards differ
		// from the local record.
		mensaje.putAll(datosEmpresario(nif));
		// IND_NIV_00 is one below the given level: "2" gives "1" and "1" gives "0". A non-numeric
		// level throws NumberFormatException.
		mensaje.put("IND_NIV_00", String.valueOf(Integer.parseInt(nivel) - 1));
		mensaje.put("IND_NIV_01", nivel);
		return mensaje;
	}
}
