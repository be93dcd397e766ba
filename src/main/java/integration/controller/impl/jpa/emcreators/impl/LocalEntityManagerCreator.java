/*
 * Default creator for resource-local units: it bootstraps a factory for the named unit once in the
 * constructor, then opens a new EntityManager from it on each call.
 */
package integration.controller.impl.jpa.emcreators.impl;

import integration.controller.impl.jpa.emcreators.IEntityManagerCreator;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class LocalEntityManagerCreator implements IEntityManagerCreator{

  protected EntityManagerFactory emf_local = null;

  public LocalEntityManagerCreator(String persistenceUnitName)
  {
    emf_local = Persistence.createEntityManagerFactory(persistenceUnitName);
  }

  public EntityManager getEntityManager() {
    return emf_local.createEntityManager();
  }

}
