// Sustituto en Java del paquete PL/SQL de Oracle PKG_COMU, registrado en H2 con CREATE ALIAS
// por esquema.sql. No es el paquete real: solo reproduce lo que necesita el modulo empresario.
package plsql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

public final class PkgComu {

  private PkgComu() {
  }

  public static Integer borrComuContRefe(Connection con, BigDecimal comTraId) throws SQLException {
    return PkgEmpr.ejecuta(con, "DELETE FROM API_COMU_CONT_REFE_EPR_INT WHERE COM_TRA_ID=?", comTraId);
  }

  public static Integer modComuContRefeEprEsta(Connection con, BigDecimal comTraId, BigDecimal estado)
      throws SQLException {
    return PkgEmpr.ejecuta(con, "UPDATE API_COMU_CONT_REFE_EPR_INT SET COM_ESTA=? WHERE COM_TRA_ID=?",
        estado, comTraId);
  }
}
