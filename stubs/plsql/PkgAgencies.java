// Sustituto en Java del paquete PL/SQL de Oracle PKG_AGENCIES, registrado en H2 con CREATE ALIAS
// por esquema.sql. No es el paquete real: solo reproduce lo que necesita el modulo empresario.
package plsql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public final class PkgAgencies {

  private PkgAgencies() {
  }

  // Los datos del empresario (nif .. caf) se aceptan pero solo se actualizan las columnas AGE_*
  public static Integer modiAgen(Connection con, Integer emaCod, String nif, String razSoc, String indNiv01,
      String tipVia, String nomVia, String numVia, String mun, String codPos, String ett, String tel,
      String bisDup, String esc, String pis, String letNumPue, String corEle, String fax, String conHac,
      Timestamp fecCal, Timestamp fecDes, String forJur, String loc, String entSin, String url, String pai,
      String datConHac, String idiCom, String caf, String chkCon, String agnCod, String agnNom, String agnTip,
      String agnMun, String agnCodPos, String agnTipVia, String agnNomVia, String agnNumVia, String agnBisDup,
      String agnEsc, String agnPis, String agnLetNumPue, String agnTel, String agnMail, String agnFax,
      String agnPerCon, Timestamp aud, String usr, String cma) throws SQLException {
    int filas = PkgEmpr.ejecuta(con, "UPDATE API_EMPR_INT SET AGE_CHK_CON=?, AGE_NUM=?, AGE_NOM=?, AGE_TIP=?,"
        + " AGE_MUN_COD=?, AGE_CPS_COD=?, AGE_VIA_COD=?, AGE_NOM_VIA=?, AGE_NUM_VIA=?, AGE_BIS_DUP_COD=?,"
        + " AGE_ESC=?, AGE_PIS=?, AGE_LET_NUM_PUE=?, AGE_TLF_CON=?, AGE_COR_ELE=?, AGE_FAX=?, AGE_PER_CON=?,"
        + " AUD_FEC=?, AUD_USR_ID=?, AUD_CMA_ORI=? WHERE EMA_COD=?",
        chkCon, agnCod, agnNom, agnTip, agnMun, agnCodPos, agnTipVia, agnNomVia, agnNumVia, agnBisDup, agnEsc,
        agnPis, agnLetNumPue, agnTel, agnMail, agnFax, agnPerCon, aud, usr, cma, emaCod);
    return filas == 0 ? -1 : emaCod;
  }

  public static Integer altaCent(Connection con, Integer emaCod, Integer etgId, String mun, String codPos,
      String tipVia, String nomVia, String numVia, String bisDup, String esc, String pis, String letNumPue,
      String tel, String mail, String perCon, String fax, Timestamp aud, String usr, String cma)
      throws SQLException {
    Integer cenSec = PkgEmpr.siguiente(con, "SEQ_AGEN_CENT");
    PkgEmpr.ejecuta(con, "INSERT INTO API_AGEN_CENT_INT (CEN_SEC, EMA_COD, ETG_ID, ETG_COD, CEN_MUN_COD,"
        + " CEN_CPS_COD, CEN_VIA_COD, CEN_NOM_VIA, CEN_NUM_VIA, CEN_BIS_DUP_COD, CEN_ESC, CEN_PIS, CEN_LET_NUM_PUE,"
        + " CEN_TLF_CON, CEN_COR_ELE, CEN_PER_CON, CEN_FAX, AUD_FEC, AUD_USR_ID, AUD_CMA_ORI)"
        + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
        cenSec, emaCod, etgId, codigoEntidad(con, etgId), mun, codPos, tipVia, nomVia, numVia, bisDup, esc, pis,
        letNumPue, tel, mail, perCon, fax, aud, usr, cma);
    return cenSec;
  }

  public static Integer modiCent(Connection con, Integer cenSec, Integer emaCod, Integer etgId, String mun,
      String codPos, String tipVia, String nomVia, String numVia, String bisDup, String esc, String pis,
      String letNumPue, String tel, String mail, String perCon, String fax, Timestamp aud, String usr, String cma)
      throws SQLException {
    return PkgEmpr.ejecuta(con, "UPDATE API_AGEN_CENT_INT SET EMA_COD=?, ETG_ID=?, ETG_COD=?, CEN_MUN_COD=?,"
        + " CEN_CPS_COD=?, CEN_VIA_COD=?, CEN_NOM_VIA=?, CEN_NUM_VIA=?, CEN_BIS_DUP_COD=?, CEN_ESC=?, CEN_PIS=?,"
        + " CEN_LET_NUM_PUE=?, CEN_TLF_CON=?, CEN_COR_ELE=?, CEN_PER_CON=?, CEN_FAX=?, AUD_FEC=?, AUD_USR_ID=?,"
        + " AUD_CMA_ORI=? WHERE CEN_SEC=?",
        emaCod, etgId, codigoEntidad(con, etgId), mun, codPos, tipVia, nomVia, numVia, bisDup, esc, pis,
        letNumPue, tel, mail, perCon, fax, aud, usr, cma, cenSec);
  }

  public static Integer borrCent(Connection con, Integer cenSec) throws SQLException {
    return PkgEmpr.ejecuta(con, "DELETE FROM API_AGEN_CENT_INT WHERE CEN_SEC=?", cenSec);
  }

  public static Integer altaAuto(Connection con, String ageAutNum, Integer emaCod, Timestamp fecIni,
      Timestamp fecFin, String motBai, Timestamp aud, String usr, String cma) throws SQLException {
    PkgEmpr.ejecuta(con, "INSERT INTO API_AGEN_AUTO_INT (AGE_AUT_NUM, EMA_COD, AGE_AUT_FEC, AGE_AUT_FEC_FIN,"
        + " AGE_AUT_MOT_BAI, AUD_FEC, AUD_USR_ID, AUD_CMA_ORI) VALUES (?,?,?,?,?,?,?,?)",
        ageAutNum, emaCod, fecIni, fecFin, motBai, aud, usr, cma);
    return 1;
  }

  public static Integer modiAuto(Connection con, String ageAutNum, Integer emaCod, Timestamp fecIni,
      Timestamp fecFin, String motBai, Timestamp aud, String usr, String cma) throws SQLException {
    return PkgEmpr.ejecuta(con, "UPDATE API_AGEN_AUTO_INT SET AGE_AUT_FEC=?, AGE_AUT_FEC_FIN=?, AGE_AUT_MOT_BAI=?,"
        + " AUD_FEC=?, AUD_USR_ID=?, AUD_CMA_ORI=? WHERE AGE_AUT_NUM=? AND EMA_COD=?",
        fecIni, fecFin, motBai, aud, usr, cma, ageAutNum, emaCod);
  }

  private static String codigoEntidad(Connection con, Integer etgId) throws SQLException {
    if (etgId == null) {
      return null;
    }
    try (PreparedStatement ps = con.prepareStatement("SELECT ETG_COD FROM API_ENTI_INT WHERE ETG_ID=?")) {
      ps.setInt(1, etgId);
      try (ResultSet rs = ps.executeQuery()) {
        return rs.next() ? rs.getString(1) : null;
      }
    }
  }
}
