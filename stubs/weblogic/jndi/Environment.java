package weblogic.jndi;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Stand-in for WebLogic's JNDI entry point, not the real class: the initial context is the one that
 * jndi.properties configures, the embedded OpenEJB container, which boots on first use.
 */
public class Environment {

	public Context getInitialContext() throws NamingException {
		return new InitialContext();
	}
}
