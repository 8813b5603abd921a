/*
 * Checks borraEmpresario. A plain delete returns an empty map with no errors, and the NIF stops
 * resolving. An empresario with a row in API_EMPL_INT is refused with a DatosException and stays
 * stored.
 */
package net.zenremex.empresario;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import net.obj.InfoEpr;
import net.zenremex.clases.DatosException;

import org.junit.jupiter.api.Test;

public class BorradoEmpresarioTest extends FachadaPrueba {

	@Test
	public void borraEmpresario() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		registra(datosEmpresario(nif));

		InfoEpr resultado = fachada().borraEmpresario(isu(), consulta(nif));
		assertTrue(resultado.isEmpty());
		assertEquals("[]", resultado.getErrores().toString());
		assertEquals("[NO_EXISTE_EPR]", consulta(nif).getErrores().toString());
	}

	@Test
	public void borradoRechazadoConEmpleadoresAsociados() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		registra(datosEmpresario(nif));
		InfoEpr datos = consulta(nif);
		// The employer row is keyed by the empresario code converted to BigDecimal. With
		// EPL_IND_PRO 'S' it is enough to block the delete.
		sql("INSERT INTO API_EMPL_INT (EMA_COD, EPL_IND_PRO) VALUES (?, 'S')",
				new BigDecimal((String) datos.get("CAM_EPR_COD")));

		DatosException error = assertThrows(DatosException.class, () -> fachada().borraEmpresario(isu(), datos));
		assertEquals("ERROR EN EL BORRADO, EPL:OFE:CONT ASOCIADAS", error.getMessage());
		assertEquals("EMPRESA " + nif, consulta(nif).get("CAM_EPR_RAZ_SOC"));
	}
}
