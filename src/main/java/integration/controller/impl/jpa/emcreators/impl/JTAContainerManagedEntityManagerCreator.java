/*
 * Looks up a container-provided EntityManager under a fixed JNDI name on every call. Its
 * one-String constructor matches the signature that EntityManagerCreatorFactory invokes
 * reflectively.
 */
package integration.controller.impl.jpa.emcreators.impl;

import integration.controller.impl.jpa.emcreators.IEntityManagerCreator;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;

import org.slf4j.LoggerFactory;

public class JTAContainerManagedEntityManagerCreator implements IEntityManagerCreator {

  public JTAContainerManagedEntityManagerCreator(String persistenceUnitName)
  {
  }

  public EntityManager getEntityManager() {
    try {
      InitialContext ctx = new InitialContext();
      return (EntityManager) ctx.lookup("java:comp/env/persistence/EntityManager");
    } catch (NamingException ex) {
      LoggerFactory.getLogger(JTAContainerManagedEntityManagerCreator.class).
        error("JTAContainerManagedEntityManagerCreator::getEntityManager", ex);
      // A failed lookup is logged and yields null rather than an exception, so callers must check
      // the result before use.
      return null;
    }
  }

}
