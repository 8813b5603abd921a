/*
 * Hands out remote employer facades. On first use it builds a WebLogic initial context and looks
 * up the home under a fixed JNDI name, caching both in static fields. Every call then creates a
 * new facade from that home. Errors are logged and rethrown to the caller.
 */
package net.zenremex.empresario;

import javax.naming.Context;

import org.apache.log4j.Logger;

import weblogic.jndi.Environment;

/**
 * Factoria de conexion con el modelo de EJB de Empresario.
 * */
public class FactoriaEmpresario
   {

      static Context ctx = null;

      static EJBFachadaEmpresarioHome ejbFachadaEmpresarioHome = null;

      static Logger logger = Logger.getLogger(FactoriaEmpresario.class.getName());

      /**
       * getFachadaEmpresario.
       * @return EJBFachadaEmpresario
       * @throws Exception
       * **/
      public static EJBFachadaEmpresario getFachadaEmpresario()throws Exception  {
          try  {
            try  {
              // Once created, ctx is kept even if the lookup below fails, so a retry goes straight
              // to the lookup.
              if (ctx == null) { ctx = new Environment().getInitialContext(); }
            }
            catch (javax.naming.NamingException ne){
                logger.error("getFachadaEmpresario()",ne);
                throw ne;
            }
            if (ejbFachadaEmpresarioHome == null) {
                // A failed lookup leaves the home null, so the next call tries again; a successful
                // one is reused by every later call.
                ejbFachadaEmpresarioHome = (EJBFachadaEmpresarioHome)ctx.lookup("SICAS/EJB/BSE/EJBFachadaEmpresario");
            }
            EJBFachadaEmpresario ejbFachada  = null;
            try{
                ejbFachada = ejbFachadaEmpresarioHome.create();
            }
            catch (Exception ce){
                logger.error("getFachadaEmpresario() Error al crear ejbFachadaEmpresarioHome",ce);
                throw ce;
            }
            return ejbFachada;
          }
          catch (Exception e){
              // NamingException and create failures were already logged by the inner catches, so
              // they are logged a second time here.
              logger.error("getFachadaEmpresario()",e);
              throw e;
          }
      }
   }
