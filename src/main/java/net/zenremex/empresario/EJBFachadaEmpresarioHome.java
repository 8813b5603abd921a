/*
 * Home interface whose create() yields the remote facade; FactoriaEmpresario looks it up through
 * JNDI and calls it.
 */
package net.zenremex.empresario;

/**
 * home interface
 */
public interface EJBFachadaEmpresarioHome
   extends javax.ejb.EJBHome
{
   public net.zenremex.empresario.EJBFachadaEmpresario create()
      throws javax.ejb.CreateException, java.rmi.RemoteException;

}
