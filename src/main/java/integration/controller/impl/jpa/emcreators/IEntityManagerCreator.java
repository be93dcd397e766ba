/*
 * Contract for any object that hands out a JPA EntityManager on request.
 */
package integration.controller.impl.jpa.emcreators;

import javax.persistence.EntityManager;

public interface IEntityManagerCreator {

  public EntityManager getEntityManager();

}
