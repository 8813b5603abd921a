/*
 * Checks consultaAgenciesEpr, which takes its criteria as one row under AGR_CERCA_CNV and returns
 * the matching agencies under AGR_GEST_CVN. agencia builds registration data with an optional
 * centre. busca runs a search and fails the test if it reports errors. nifs reduces the rows to
 * their CAM_EPR_IDE values. convenio attaches an agreement to the agency's first centre through
 * direct inserts. Tests register agencies with tuxedo off and then search by NIF, name,
 * municipality, province, authorization dates and agreement state.
 */
package net.zenremex.empresario;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.obj.InfoEpr;

import org.junit.jupiter.api.Test;

/**
 * Busqueda de agencias de colocacion (trabajo 21 de DESIGN.md): solo salen las agencias con centro
 * de trabajo y autorizacion vigente; cada prueba las busca por valores que solo ella usa.
 */
public class ConsultaAgenciasTest extends FachadaPrueba {

	/**
	 * Column order for the single centre row that agencia adds. CAM_ESTADO "1" is used for it, as
	 * for the new centres in the alta tests.
	 */
	private static final String[] CENTRO = { "CAM_ESTADO", "CAM_AGN_MUN", "CAM_AGN_COD_POS", "CAM_AGN_TIP_VIA",
			"CAM_AGN_NOM_VIA", "CAM_AGN_NUM_VIA" };

	/**
	 * Los datos de un empresario con agencia de colocacion, su autorizacion y, si se pide, un centro
	 * de trabajo nuevo.
	 */
	private InfoEpr agencia(String nif, String nombre, String inicioAut, String finAut, boolean conCentro) {
		// The municipality is fixed at "08019". The authorization number is "AUT" + nif, which
		// differs from the agency code "AG" + nif. finAut may be null for an open-ended
		// authorization.
		InfoEpr datos = datosEmpresario(nif);
		datos.put("CAM_AGN_CHK_CON", "S");
		datos.put("CAM_AGN_COD", "AG" + nif);
		datos.put("CAM_AGN_NOM", nombre);
		datos.put("CAM_AGN_MUN", "08019");
		datos.put("CAM_AGN_NUM_AUT", "AUT" + nif);
		datos.put("CAM_AGN_FEC_INI_AUT", inicioAut);
		datos.put("CAM_AGN_FEC_FIN_AUT", finAut);
		if (conCentro) {
			datos.put("AGR_AGN_CEN_TRE", lista(fila(CENTRO, new String[] { "1", "08019", "08002", "CL", "NOU", "5" })));
		}
		return datos;
	}

	private List busca(String[] claves, String[] valores) throws Exception {
		// Criteria keys and values are paired by position through fila.
		InfoEpr criterios = new InfoEpr();
		criterios.put("AGR_CERCA_CNV", fila(claves, valores));
		InfoEpr resultado = fachada().consultaAgenciesEpr(isu(), criterios);
		assertTrue(resultado.getErrores().isEmpty());
		return (List) resultado.get("AGR_GEST_CVN");
	}

	private List nifs(List filas) {
		ArrayList nifs = new ArrayList();
		for (Object fila : filas) {
			nifs.add(((HashMap) fila).get("CAM_EPR_IDE"));
		}
		return nifs;
	}

	/**
	 * Un convenio con esas fechas de vigencia enlazado al centro de trabajo de la agencia.
	 */
	private int convenio(InfoEpr registrada, String inicio, String fin) throws Exception {
		// The id of the first centre is read from the registered record, so the agency must have
		// been registered with a centre. CON_SEC is nuevoNif('V') without its first letter, and a
		// null end date leaves the agreement open.
		String cenSec = (String) ((HashMap) ((List) registrada.get("AGR_AGN_CEN_TRE")).get(0)).get("CAM_CEN_TRE_ID");
		int conSec = Integer.parseInt(nuevoNif('V').substring(1));
		sql("INSERT INTO SI_AGEN_CONV (CON_SEC, CON_COD, CON_VIG_FEC_INI, CON_VIG_FEC_FIN) VALUES (?, ?, ?, ?)",
				conSec, "CNV" + conSec, Date.valueOf(inicio), fin == null ? null : Date.valueOf(fin));
		sql("INSERT INTO SI_AGEN_CENT_CONV (CEN_SEC, CON_SEC) VALUES (?, ?)", Integer.valueOf(cenSec), conSec);
		return conSec;
	}

	@Test
	public void consultaAgenciaPorNumeroDeAutorizacion() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		InfoEpr registrada = registra(agencia(nif, "AGENCIA " + nif, "15/01/2021", null, true));

		// A CAM_AGN_COD search with "AUT" + nif finds the agency. Without an agreement the CAM_CNV
		// fields are null, and the open authorization has no end date.
		List filas = busca(new String[] { "CAM_AGN_COD" }, new String[] { "AUT" + nif });
		assertEquals(1, filas.size());
		HashMap fila = (HashMap) filas.get(0);
		assertEquals("AG" + nif, fila.get("CAM_AGN_COD"));
		assertEquals("AGENCIA " + nif, fila.get("CAM_AGN_NOM"));
		assertEquals(nif, fila.get("CAM_EPR_IDE"));
		assertEquals(registrada.get("CAM_EPR_COD"), fila.get("CAM_EPR_COD"));
		assertEquals("15/01/2021", fila.get("CAM_AGN_FEC_INI_AUT"));
		assertNull(fila.get("CAM_AGN_FEC_FIN_AUT"));
		assertNull(fila.get("CAM_CNV_SEC"));
		assertNull(fila.get("CAM_CNV_FEC_INI"));

		// CAM_AGN_COD busca en el numero de autorizacion, no en el codigo de la agencia
		assertTrue(busca(new String[] { "CAM_AGN_COD" }, new String[] { "AG" + nif }).isEmpty());
		assertEquals(1, busca(new String[] { "CAM_AGN_NUM_AUT" }, new String[] { "AUT" + nif }).size());
	}

	@Test
	public void consultaAgenciaPorNifNombreYMunicipio() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		String marca = nuevoNif('N');
		registra(agencia(nif, "AGENCIA " + marca + " SL", "15/01/2021", null, true));

		// The name matches by fragment: marca sits inside "AGENCIA marca SL". Adding a
		// municipality or province narrows the search, for example nif with "08" finds the agency
		// and nif with "17" finds nothing.
		assertEquals(List.of(nif), nifs(busca(new String[] { "CAM_EPR_IDE" }, new String[] { nif })));
		assertEquals(List.of(nif), nifs(busca(new String[] { "CAM_AGN_NOM" }, new String[] { marca })));
		String[] nifYMunicipio = { "CAM_EPR_IDE", "CAM_AGN_MUN" };
		assertEquals(1, busca(nifYMunicipio, new String[] { nif, "08019" }).size());
		assertTrue(busca(nifYMunicipio, new String[] { nif, "17079" }).isEmpty());
		String[] nifYProvincia = { "CAM_EPR_IDE", "CAM_AGN_PRO" };
		assertEquals(1, busca(nifYProvincia, new String[] { nif, "08" }).size());
		assertTrue(busca(nifYProvincia, new String[] { nif, "17" }).isEmpty());
	}

	@Test
	public void consultaAgenciaPorFechasDeAutorizacion() throws Exception {
		tuxedo("desactiva");
		String nif = nuevoNif('B');
		registra(agencia(nif, "AGENCIA " + nif, "15/01/2021", "31/12/2099", true));

		// For the start date, 15/01/2021 matches and 16/01/2021 does not. For the end date,
		// 31/12/2099 matches and 30/12/2099 does not.
		String[] desde = { "CAM_EPR_IDE", "CAM_AGN_FEC_INI_AUT" };
		assertEquals(1, busca(desde, new String[] { nif, "15/01/2021" }).size());
		assertTrue(busca(desde, new String[] { nif, "16/01/2021" }).isEmpty());
		String[] hasta = { "CAM_EPR_IDE", "CAM_AGN_FEC_FIN_AUT" };
		List filas = busca(hasta, new String[] { nif, "31/12/2099" });
		assertEquals(1, filas.size());
		assertEquals("31/12/2099", ((HashMap) filas.get(0)).get("CAM_AGN_FEC_FIN_AUT"));
		assertTrue(busca(hasta, new String[] { nif, "30/12/2099" }).isEmpty());
	}

	@Test
	public void soloAgenciasConCentroYAutorizacionVigente() throws Exception {
		tuxedo("desactiva");
		String marca = nuevoNif('N');
		String vigente = nuevoNif('B');
		// Four agencies share the name fragment, and only the first is returned. The second has no
		// centre, the third's authorization ended in 2021, and the fourth's starts in 2099.
		registra(agencia(vigente, "AGENCIA " + marca, "15/01/2021", null, true));
		registra(agencia(nuevoNif('B'), "AGENCIA " + marca, "15/01/2021", null, false));
		registra(agencia(nuevoNif('B'), "AGENCIA " + marca, "15/01/2021", "31/12/2021", true));
		registra(agencia(nuevoNif('B'), "AGENCIA " + marca, "01/01/2099", null, true));

		assertEquals(List.of(vigente), nifs(busca(new String[] { "CAM_AGN_NOM" }, new String[] { marca })));
	}

	@Test
	public void consultaAgenciaPorConvenio() throws Exception {
		tuxedo("desactiva");
		String marca = nuevoNif('N');
		String conVigente = nuevoNif('B');
		// Three agencies share the name: one with an agreement running since 2020 with no end, one
		// whose agreement ran through 2019, and one with none. The name alone returns all three.
		int conSec = convenio(registra(agencia(conVigente, "AGENCIA " + marca, "15/01/2021", null, true)),
				"2020-01-01", null);
		String conCaducado = nuevoNif('B');
		convenio(registra(agencia(conCaducado, "AGENCIA " + marca, "15/01/2021", null, true)), "2019-01-01",
				"2019-12-31");
		String sinConvenio = nuevoNif('B');
		registra(agencia(sinConvenio, "AGENCIA " + marca, "15/01/2021", null, true));

		String[] nombre = { "CAM_AGN_NOM" };
		assertEquals(3, busca(nombre, new String[] { marca }).size());

		String[] nombreYCheck = { "CAM_AGN_NOM", "CAM_CHK_CNV" };
		// CAM_CHK_CNV "S" keeps only the agency with a current agreement and fills its CAM_CNV
		// fields, with the start date as dd/MM/yyyy and CAM_CNV_SEC as CON_SEC in string form.
		List vigentes = busca(nombreYCheck, new String[] { marca, "S" });
		assertEquals(List.of(conVigente), nifs(vigentes));
		HashMap fila = (HashMap) vigentes.get(0);
		assertEquals(String.valueOf(conSec), fila.get("CAM_CNV_SEC"));
		assertEquals("CNV" + conSec, fila.get("CAM_CNV_COD"));
		assertEquals("01/01/2020", fila.get("CAM_CNV_FEC_INI"));
		assertNull(fila.get("CAM_CNV_FEC_FIN"));
		// "N": solo las agencias cuyo convenio no esta vigente; las que no tienen convenio no salen
		assertEquals(List.of(conCaducado), nifs(busca(nombreYCheck, new String[] { marca, "N" })));

		// A start-date criterion of 01/06/2019 returns the agreement starting 01/01/2020 but not
		// the one starting 01/01/2019. An end-date criterion of 31/12/2019 returns only the
		// agreement that ended then.
		assertEquals(List.of(conVigente),
				nifs(busca(new String[] { "CAM_AGN_NOM", "CAM_CNV_FEC_INI" }, new String[] { marca, "01/06/2019" })));
		assertEquals(List.of(conCaducado),
				nifs(busca(new String[] { "CAM_AGN_NOM", "CAM_CNV_FEC_FIN" }, new String[] { marca, "31/12/2019" })));
	}
}
