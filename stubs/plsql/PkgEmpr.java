// Sustituto en Java del paquete PL/SQL de Oracle PKG_EMPR, registrado en H2 con CREATE ALIAS
// por esquema.sql. No es el paquete real: solo reproduce lo que necesita el modulo empresario.
package plsql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Objects;

public final class PkgEmpr {

  private PkgEmpr() {
  }

  public static Integer altaEmpr(Connection con, String nif, String razSoc, String indNiv01, String tipVia,
      String nomVia, String numVia, String mun, String codPos, String ett, String tel, String bisDup, String esc,
      String pis, String letNumPue, String corEle, String fax, String conHac, Timestamp fecCal, Timestamp fecDes,
      String forJur, String loc, String entSin, String url, String pai, String datConHac, String idiCom,
      String caf, Timestamp aud, String usr, String cma) throws SQLException {
    compruebaNifDuplicado(con, nif, null);
    Integer emaCod = siguiente(con, "SEQ_EMPR");
    ejecuta(con, "INSERT INTO API_EMPR_INT (EMA_COD, EMA_NIF, EMA_RAZ_SOC, IND_NIV_01, VIA_COD, EMA_NOM_VIA,"
        + " EMA_NUM_VIA, MUN_COD, CPS_COD, ETT_COD, EMA_TLF_CON, BIS_DUP_COD, EMA_ESC, EMA_PIS, EMA_LET_NUM_PUE,"
        + " EMA_COR_ELE, EMA_FAX, EMA_CON_HAC, EMA_FEC_CAL, EMA_FEC_DES, CCAA_EMA_JURI_FORM, CCAA_LOC_COD,"
        + " CCAA_ENT_COD, CCAA_EMA_URL, CCAA_EMA_PAIS, CCAA_EMA_DAT, CCAA_IDI_COM, CCAA_EMA_CAF, AUD_FEC,"
        + " AUD_USR_ID, AUD_CMA_ORI) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
        emaCod, nif, razSoc, indNiv01, tipVia, nomVia, numVia, mun, codPos, ett, tel, bisDup, esc, pis,
        letNumPue, corEle, fax, conHac, fecCal, fecDes, forJur, loc, entSin, url, pai, datConHac, idiCom, caf,
        aud, usr, cma);
    return emaCod;
  }

  public static Integer modiEmpr(Connection con, String emaCod, String nif, String razSoc, String indNiv01,
      String tipVia, String nomVia, String numVia, String mun, String codPos, String ett, String tel,
      String bisDup, String esc, String pis, String letNumPue, String corEle, String fax, String conHac,
      Timestamp fecCal, Timestamp fecDes, String forJur, String loc, String entSin, String url, String pai,
      String datConHac, String idiCom, String caf, Timestamp aud, String usr, String cma) throws SQLException {
    if (!controlaNif(con, emaCod, nif, forJur, aud, usr)) {
      return -1;
    }
    ejecuta(con, "UPDATE API_EMPR_INT SET EMA_NIF=?, EMA_RAZ_SOC=?, IND_NIV_01=?, VIA_COD=?, EMA_NOM_VIA=?,"
        + " EMA_NUM_VIA=?, MUN_COD=?, CPS_COD=?, ETT_COD=?, EMA_TLF_CON=?, BIS_DUP_COD=?, EMA_ESC=?, EMA_PIS=?,"
        + " EMA_LET_NUM_PUE=?, EMA_COR_ELE=?, EMA_FAX=?, EMA_CON_HAC=?, EMA_FEC_CAL=?, EMA_FEC_DES=?,"
        + " CCAA_EMA_JURI_FORM=?, CCAA_LOC_COD=?, CCAA_ENT_COD=?, CCAA_EMA_URL=?, CCAA_EMA_PAIS=?, CCAA_EMA_DAT=?,"
        + " CCAA_IDI_COM=?, CCAA_EMA_CAF=?, AUD_FEC=?, AUD_USR_ID=?, AUD_CMA_ORI=? WHERE EMA_COD=?",
        nif, razSoc, indNiv01, tipVia, nomVia, numVia, mun, codPos, ett, tel, bisDup, esc, pis, letNumPue,
        corEle, fax, conHac, fecCal, fecDes, forJur, loc, entSin, url, pai, datConHac, idiCom, caf, aud, usr, cma,
        emaCod);
    return Integer.valueOf(emaCod);
  }

  public static Integer modiEmprNif(Connection con, String emaCod, String nif, Integer indNiv00, Timestamp aud,
      String usr, String cma) throws SQLException {
    if (!controlaNif(con, emaCod, nif, null, aud, usr)) {
      return -1;
    }
    ejecuta(con, "UPDATE API_EMPR_INT SET EMA_NIF=?, AUD_FEC=?, AUD_USR_ID=?, AUD_CMA_ORI=? WHERE EMA_COD=?",
        nif, aud, usr, cma, emaCod);
    return Integer.valueOf(emaCod);
  }

  public static Integer modiEmprSispe(Connection con, String emaCod, String nif, String razSoc, String indNiv01,
      String tipVia, String nomVia, String numVia, String mun, String codPos, String ett, String tel,
      String bisDup, String esc, String pis, String letNumPue, String corEle, String fax, String conHac,
      Timestamp fecCal, Timestamp fecDes, Timestamp aud, String usr, String cma) throws SQLException {
    if (!controlaNif(con, emaCod, nif, null, aud, usr)) {
      return -1;
    }
    ejecuta(con, "UPDATE API_EMPR_INT SET EMA_NIF=?, EMA_RAZ_SOC=?, IND_NIV_01=?, VIA_COD=?, EMA_NOM_VIA=?,"
        + " EMA_NUM_VIA=?, MUN_COD=?, CPS_COD=?, ETT_COD=?, EMA_TLF_CON=?, BIS_DUP_COD=?, EMA_ESC=?, EMA_PIS=?,"
        + " EMA_LET_NUM_PUE=?, EMA_COR_ELE=?, EMA_FAX=?, EMA_CON_HAC=?, EMA_FEC_CAL=?, EMA_FEC_DES=?,"
        + " AUD_FEC=?, AUD_USR_ID=?, AUD_CMA_ORI=? WHERE EMA_COD=?",
        nif, razSoc, indNiv01, tipVia, nomVia, numVia, mun, codPos, ett, tel, bisDup, esc, pis, letNumPue,
        corEle, fax, conHac, fecCal, fecDes, aud, usr, cma, emaCod);
    return Integer.valueOf(emaCod);
  }

  public static Integer altaEmprCont(Connection con, String emaCod, String ecoNum, String ambAct,
      Timestamp fecIni, Timestamp fecFin, Timestamp aud, String usr, String cma) throws SQLException {
    Integer ecoId = siguiente(con, "SEQ_EMPR_CONT");
    ejecuta(con, "INSERT INTO API_EMPR_CONT_INT (ECO_ID, EMA_COD, ECO_NUM, AMB_ACT, ECO_FEC_INI, ECO_FEC_FIN,"
        + " AUD_FEC, AUD_USR_ID, AUD_CMA_ORI) VALUES (?,?,?,?,?,?,?,?,?)",
        ecoId, emaCod, ecoNum, ambAct, fecIni, fecFin, aud, usr, cma);
    return ecoId;
  }

  public static Integer borrEmprCont(Connection con, String emaCod, String ecoId, Timestamp aud, String usr,
      String cma) throws SQLException {
    if (ecoId == null) {
      return ejecuta(con, "DELETE FROM API_EMPR_CONT_INT WHERE EMA_COD=?", emaCod);
    }
    return ejecuta(con, "DELETE FROM API_EMPR_CONT_INT WHERE EMA_COD=? AND ECO_ID=?", emaCod, ecoId);
  }

  public static Integer altaHistEmprIdnt(Connection con, String nifPri, String nifSec, Timestamp aud, String usr,
      String forJurPri, String forJurSec) throws SQLException {
    Object emaCod = codigoPorNif(con, nifSec);
    if (emaCod == null) {
      emaCod = codigoPorNif(con, nifPri);
    }
    insertaHistorico(con, emaCod, nifPri, forJurPri, nifSec, forJurSec, aud, usr);
    return 1;
  }

  public static Integer altaHistEmprAcci(Connection con, String emaCod, String accTip, Timestamp aud, String usr,
      String cma) throws SQLException {
    ejecuta(con, "INSERT INTO API_HIST_EMPR_ACCI_INT (EMA_COD, ACC_TIP, AUD_FEC, AUD_USR_ID, AUD_CMA_ORI)"
        + " VALUES (?,?,?,?,?)", emaCod, accTip, aud, usr, cma);
    return 1;
  }

  public static Integer actiDesaEmpr(Connection con, String emaCod, String indNiv01, Timestamp fecDes,
      Timestamp aud, String usr, String cma) throws SQLException {
    // fecDes nulo = activar (solo si esta de baja); informado = desactivar (solo si esta activo)
    int filas = ejecuta(con, "UPDATE API_EMPR_INT SET EMA_FEC_DES=?, IND_NIV_01=?, AUD_FEC=?, AUD_USR_ID=?,"
        + " AUD_CMA_ORI=? WHERE EMA_COD=? AND EMA_FEC_DES IS " + (fecDes == null ? "NOT NULL" : "NULL"),
        fecDes, indNiv01, aud, usr, cma, emaCod);
    return filas == 0 ? -1 : 1;
  }

  public static Integer borrEmpr(Connection con, String emaCod, Timestamp aud, String usr, String cma)
      throws SQLException {
    try (PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM API_EMPL_INT WHERE EMA_COD=?")) {
      ps.setString(1, emaCod);
      try (ResultSet rs = ps.executeQuery()) {
        rs.next();
        if (rs.getInt(1) > 0) {
          return -1;
        }
      }
    }
    ejecuta(con, "DELETE FROM API_EMPR_CONT_INT WHERE EMA_COD=?", emaCod);
    ejecuta(con, "DELETE FROM API_AGEN_CENT_INT WHERE EMA_COD=?", emaCod);
    ejecuta(con, "DELETE FROM API_AGEN_AUTO_INT WHERE EMA_COD=?", emaCod);
    return ejecuta(con, "DELETE FROM API_EMPR_INT WHERE EMA_COD=?", emaCod);
  }

  // Reglas de NIF de las modificaciones: false si no existe el empresario; si existe, error ORA-00001 cuando
  // el NIF ya lo tiene otro empresario, e historico cuando el NIF cambia.
  private static boolean controlaNif(Connection con, String emaCod, String nif, String forJurNueva,
      Timestamp aud, String usr) throws SQLException {
    String nifAnt;
    String forJurAnt;
    try (PreparedStatement ps = con.prepareStatement(
        "SELECT EMA_NIF, CCAA_EMA_JURI_FORM FROM API_EMPR_INT WHERE EMA_COD=?")) {
      ps.setString(1, emaCod);
      try (ResultSet rs = ps.executeQuery()) {
        if (!rs.next()) {
          return false;
        }
        nifAnt = rs.getString(1);
        forJurAnt = rs.getString(2);
      }
    }
    compruebaNifDuplicado(con, nif, emaCod);
    if (!Objects.equals(nifAnt, nif)) {
      insertaHistorico(con, emaCod, nif, forJurNueva, nifAnt, forJurAnt, aud, usr);
    }
    return true;
  }

  private static void compruebaNifDuplicado(Connection con, String nif, String emaCod) throws SQLException {
    if (nif == null) {
      return;
    }
    try (PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM API_EMPR_INT WHERE EMA_NIF=?"
        + (emaCod == null ? "" : " AND EMA_COD<>?"))) {
      ps.setString(1, nif);
      if (emaCod != null) {
        ps.setString(2, emaCod);
      }
      try (ResultSet rs = ps.executeQuery()) {
        rs.next();
        if (rs.getInt(1) > 0) {
          throw new SQLException("ORA-00001: restriccion unica violada (EMA_NIF " + nif + ")", "23000", 1);
        }
      }
    }
  }

  private static void insertaHistorico(Connection con, Object emaCod, String nifNuevo, String forJurNueva,
      String nifAnt, String forJurAnt, Timestamp aud, String usr) throws SQLException {
    ejecuta(con, "INSERT INTO API_HIST_EMPR_IDNT_DESC_INT (EMA_COD, EMA_NIF_NEW, EMA_JURI_FORM_NEW, EMA_NIF_OLD,"
        + " EMA_JURI_FORM_OLD, AUD_FEC, AUD_USR_ID) VALUES (?,?,?,?,?,?,?)",
        emaCod, nifNuevo, forJurNueva, nifAnt, forJurAnt, aud, usr);
  }

  private static Object codigoPorNif(Connection con, String nif) throws SQLException {
    try (PreparedStatement ps = con.prepareStatement(
        "SELECT EMA_COD FROM API_EMPR_INT WHERE EMA_NIF=? ORDER BY EMA_COD")) {
      ps.setString(1, nif);
      try (ResultSet rs = ps.executeQuery()) {
        return rs.next() ? rs.getObject(1) : null;
      }
    }
  }

  static Integer siguiente(Connection con, String secuencia) throws SQLException {
    try (PreparedStatement ps = con.prepareStatement("SELECT " + secuencia + ".NEXTVAL FROM DUAL");
        ResultSet rs = ps.executeQuery()) {
      rs.next();
      return rs.getInt(1);
    }
  }

  static int ejecuta(Connection con, String sql, Object... valores) throws SQLException {
    try (PreparedStatement ps = con.prepareStatement(sql)) {
      for (int i = 0; i < valores.length; i++) {
        ps.setObject(i + 1, valores[i]);
      }
      return ps.executeUpdate();
    }
  }
}
