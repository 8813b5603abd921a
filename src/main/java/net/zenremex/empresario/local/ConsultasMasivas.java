/*
 * Runs two queries over the employer table that match rows on a CAF code and a municipality code:
 * one only tests whether any match exists, and the other returns the matches as InfoEpr records.
 * Each call opens its own connection through the inherited getConnectionTX and wraps any
 * SQLException in a DatosException carrying the driver's message. It then closes the result set,
 * statement and connection in its finally block.
 */
package net.zenremex.empresario.local;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import net.zenremex.clases.DatosException;
import net.zenremex.empresario.util.CtesEmpresario;
import net.obj.InfoEpr;

import org.apache.log4j.Logger;

/**
 * Esta clase permite acceder a la información de la
 *   tabla API_EMPR_INT.
 * */
public class ConsultasMasivas extends Empresario {

    static Logger logger = Logger.getLogger(ConsultasMasivas.class.getName());

    /**
     * existenDuplicados
     * @param caf
     * @param municipio
     * @return boolean
     * @throws DatosException
     * **/
    public boolean existenDuplicados(String caf, String municipio) throws DatosException {
        Connection con = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        boolean existe = false;
        try{
            if(logger.isDebugEnabled()) { logger.debug ("ESTAMOS EN EXISTENCIA DE DUPLICIDADES"); }
            con = getConnectionTX();
            // SELECT 1 fetches no column data; only whether a row comes back matters.
            String sql = " SELECT 1 ";
            sql += " FROM " + CtesEmpresario.TABLA_EMPRESARIO;
            sql +=  " WHERE CCAA_EMA_CAF = ?";
            sql += " AND MUN_COD = ?";
            stat = con.prepareStatement(sql);
            stat.setString(1, caf);
            stat.setString(2, municipio);
            rs = stat.executeQuery();
            // One row is enough, so the result set is not read further; no match leaves existe
            // false.
            if(rs.next()){
                   existe = true;
            }
        }
        catch(SQLException sqle){
            logger.warn("existenDuplicados()",sqle);
            throw new DatosException (sqle.getMessage());
        }
        finally{
            // Resources close in reverse order of opening; a close failure is only logged, so the
            // computed result or the thrown DatosException still reaches the caller.
            try{
                if (rs != null) { rs.close(); }
                if (stat != null) { stat.close(); }
                if (con != null) { con.close(); }
            }
            catch(Exception e){
                logger.fatal("existenDuplicados() Error al cerrar conexion",e);
            }
        }
        return existe;
    }

    /**
     * consultaDuplicados
     * @param caf
     * @param municipio
     * @return ArrayList
     * @throws DatosException
     * **/
    public ArrayList consultaDuplicados(String caf, String municipio) throws DatosException{
        Connection con = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        ArrayList resultado = new ArrayList();
        try{
            con = getConnectionTX();
            String sql = " SELECT EMA_COD,EMA_NIF,EMA_RAZ_SOC,MUN_COD from " + CtesEmpresario.TABLA_EMPRESARIO;
            sql += " WHERE CCAA_EMA_CAF = ?";
            sql += " AND MUN_COD = ?";
            stat = con.prepareStatement(sql);
            stat.setString(1, caf);
            stat.setString(2, municipio);
            rs = stat.executeQuery();
            InfoEpr duplicado = null;
            // Each row gets a clone of one empty InfoEpr template, so every list entry is a
            // separate object.
            InfoEpr emprTemp = new InfoEpr();
            while (rs.next()){
                duplicado = (InfoEpr) emprTemp.clone();
                // Column positions follow the SELECT list: 1 EMA_COD, 2 EMA_NIF, 3 EMA_RAZ_SOC, 4
                // MUN_COD. The keys used here are the same ones Empresario.correspondenciaCam maps
                // EMA_NIF, EMA_RAZ_SOC and MUN_COD to.
                duplicado.put(CtesEmpresario.C_EMA_COD, rs.getString(1));
                duplicado.put("CAM_EPR_IDE", rs.getString(2));
                duplicado.put("CAM_EPR_RAZ_SOC", rs.getString(3));
                duplicado.put("CAM_EPR_MUN", rs.getString(4));
                resultado.add(duplicado);
           }
        }
        catch(SQLException sqle){
                logger.warn("consultaDuplicados()",sqle);
                throw new DatosException (sqle.getMessage());
        }
        finally{
            try{
                if (rs != null) { rs.close(); }
                if (stat != null) { stat.close(); }
                if (con != null) { con.close(); }
            }
            catch(Exception e){
                logger.fatal("consultaDuplicados() Error al cerrar conexion ",e);
            }
        }
        // No match yields an empty list, never null.
        return resultado;
    }
}
