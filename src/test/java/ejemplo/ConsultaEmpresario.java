/*
 * Command-line example that looks up the NIF in args[0] through the employer facade, first in the
 * local register and then in SEPE, printing each result with its errors.
 */
package ejemplo;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoEpr;
import net.zenremex.empresario.EJBFachadaEmpresario;
import net.zenremex.empresario.FactoriaEmpresario;

/**
 * Cliente de ejemplo: consulta el NIF dado en el registro local y en SEPE a traves de la fachada.
 */
public class ConsultaEmpresario {

	public static void main(String[] args) throws Exception {
		// Any value given on the command line is kept; otherwise "activa" is set before the facade
		// is obtained.
		System.setProperty("sicas.factoria.dao.tuxedo", System.getProperty("sicas.factoria.dao.tuxedo", "activa"));
		InterfaceSesionUsuario isu = new InterfaceSesionUsuario("1001", "09");
		// A changed identifier stays visible for 30 days.
		isu.setParametro("PER_TMP_CAM_IDE", "30");
		EJBFachadaEmpresario fachada = FactoriaEmpresario.getFachadaEmpresario();
		InfoEpr consulta = new InfoEpr();
		consulta.put("CAM_EPR_IDE", args[0]);
		InfoEpr local = fachada.consultaEmpresario(isu, consulta);
		System.out.println("Registro local: " + local + " errores " + local.getErrores());
		InfoEpr sepe = fachada.consultaEmpresarioSepeE(isu, args[0]);
		System.out.println("SEPE: " + sepe + " errores " + sepe.getErrores());
		System.exit(0);
	}
}
