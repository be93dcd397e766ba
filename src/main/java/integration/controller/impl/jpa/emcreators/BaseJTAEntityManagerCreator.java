/*
 * Obtains an EntityManagerFactory once, when the object is built, by a JNDI lookup of
 * java:comp/env plus the unit name. If that lookup fails it falls back to bootstrapping the unit
 * through Persistence. Each getEntityManager call then opens a new manager from that one shared
 * factory.
 */
package integration.controller.impl.jpa.emcreators;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.slf4j.LoggerFactory;

public abstract class BaseJTAEntityManagerCreator implements IEntityManagerCreator{

  protected EntityManagerFactory emf_jta;

  public BaseJTAEntityManagerCreator(String persistenceUnitName)
  {
    try {
      InitialContext context = new InitialContext();
      emf_jta = (EntityManagerFactory) context.lookup("java:comp/env/" + persistenceUnitName);
    } catch (NamingException exception) {
      LoggerFactory.getLogger(BaseJTAEntityManagerCreator.class).error("BaseEntityManagerCreator:constructor", exception);
      // The lookup failure is only logged, and the unit is bootstrapped directly instead, so the
      // field is assigned on both paths.
      emf_jta = Persistence.createEntityManagerFactory(persistenceUnitName);
    }
  }

  public EntityManager getEntityManager() {
    return emf_jta.createEntityManager();
  }

}
