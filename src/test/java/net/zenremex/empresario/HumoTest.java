package net.zenremex.empresario;

import static org.junit.jupiter.api.Assertions.*;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoEpr;
import org.junit.jupiter.api.Test;

public class HumoTest {
	@Test
	public void humo() throws Exception {
		System.setProperty("sicas.factoria.dao.tuxedo", "desactiva");
		EJBFachadaEmpresario f = FactoriaEmpresario.getFachadaEmpresario();
		InterfaceSesionUsuario isu = new InterfaceSesionUsuario("1001", "09");
		isu.setParametro("PER_TMP_CAM_IDE", "30");
		InfoEpr d = new InfoEpr();
		d.put("CAM_EPR_IDE", "B12345678");
		InfoEpr r = f.consultaEmpresario(isu, d);
		System.out.println("RESULT " + r + " " + r.getErrores());
		d.put("CAM_EPR_RAZ_SOC", "PRUEBA SL");
		d.put("CAM_EPR_TIP_VIA", "CL"); d.put("CAM_EPR_NOM_VIA", "MAYOR"); d.put("CAM_EPR_NUM_VIA", "1");
		d.put("CAM_EPR_MUN", "08019"); d.put("CAM_EPR_COD_POS", "08001");
		InfoEpr a = f.altaEmpresario(isu, d);
		System.out.println("ALTA " + a + " " + a.getErrores());
		r = f.consultaEmpresario(isu, d);
		System.out.println("RESULT " + r + " " + r.getErrores());
	}
}
