/*
 * Checks, with Tuxedo off, that the factory's facade reports NO_EXISTE_EPR for an unused NIF and,
 * once the NIF is registered locally, returns its stored company name.
 */
package net.zenremex.empresario;

import static org.junit.jupiter.api.Assertions.*;

import net.obj.InfoEpr;

import org.junit.jupiter.api.Test;

public class FactoriaEmpresarioTest extends FachadaPrueba {

	@Test
	public void laFachadaDeLaFactoriaAtiendeConsultas() throws Exception {
		tuxedo("desactiva");
		EJBFachadaEmpresario fachada = FactoriaEmpresario.getFachadaEmpresario();
		assertNotNull(fachada);
		String nif = nuevoNif('B');
		// A fresh NIF from nuevoNif has never been registered, so the lookup returns errors
		// instead of data.
		InfoEpr desconocido = consulta(nif);
		assertEquals("[NO_EXISTE_EPR]", desconocido.getErrores().toString());
		registra(datosEmpresario(nif));
		assertEquals("EMPRESA " + nif, consulta(nif).get("CAM_EPR_RAZ_SOC"));
	}

}
