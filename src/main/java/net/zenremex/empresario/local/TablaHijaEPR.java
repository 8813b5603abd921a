/*
 * Applies one employer's child-table changes by passing rows to the delete, insert and update
 * helpers given at construction, all under the employer code held in ema_cod. For work centres the
 * order is delete, insert, update, and after each step the list's state is adjusted through
 * methods inherited from TablaHija. For contracts, the delete is called with a null list before
 * the remaining list is inserted.
 */
package net.zenremex.empresario.local;

import java.sql.Connection;
import java.util.ArrayList;

import net.zenremex.clases.DatosException;
import net.util.datos.TablaHija;

public class TablaHijaEPR
	extends TablaHija
{

  private EmpresarioModificaciones        modificaciones = null;
  private EmpresarioAltas                 altas          = null;
  private EmpresarioBorrados              borrados       = null;
  private String                          ema_cod        = null;

  public TablaHijaEPR(EmpresarioModificaciones modifica,
		      EmpresarioBorrados borrado, 
		      EmpresarioAltas alta,
		      String emaCod) { 
	  super();
	  this.modificaciones = modifica;
	  this.borrados = borrado;
	  this.altas = alta;
	  ema_cod = emaCod;
  }

  /**
   * 
   * @param con
   * @param contratos
   * @throws DatosException
   */
  public void tratarContratos(Connection con, ArrayList contratos) throws DatosException {
  		//PRIMERO HACEMOS LOS BORRADOS
  		borrados.borraContratosEmpresario(con, null, ema_cod);
  		//OBTENEMOS LOS CONTRATOS A BORRAR PARA ELIMINARLOS DE LA ESTRUCTURA
  		borrarBorrados(contratos);
  		// Receives the whole list left after borrarBorrados, not only the inserted rows, to follow
  		// the null-list delete made first.
  		altas.altaContratosEmpresario(con, contratos, ema_cod);
  }
  
	public void tratarCentresTreball(Connection con, ArrayList centresTreball) throws DatosException {
		// The deleted rows are read before borrarBorrados alters the list. The results of the
		// inherited getters are cast to ArrayList, so each must return one.
		borrados.borraCentresTreball(con, (ArrayList)obtenerBorrados(centresTreball), ema_cod);
		borrarBorrados(centresTreball);
		altas.altaCentresTreball(con, (ArrayList)obtenerInsertados(centresTreball), ema_cod);
		cambiarEstadoInsertados(centresTreball);
		modificaciones.modificaCentresTreball(con, (ArrayList)obtenerModificados(centresTreball), ema_cod);
		cambiarEstadoModificados(centresTreball);
		
	}
}
