package weblogic.jndi;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;

/**
 * Stand-in for WebLogic's JNDI factory: it hands on to ActiveMQ's, so the provider URL is the
 * ActiveMQ broker URL (such as vm://localhost?broker.persistent=false).
 */
public class WLInitialContextFactory extends ActiveMQInitialContextFactory {
}
