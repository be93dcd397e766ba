/*
 * Default creator class for JTA units; all lookup and fallback behaviour is inherited, and the
 * annotation declares a FrameworkPU unit reference.
 */
package integration.controller.impl.jpa.emcreators.impl;

import integration.controller.impl.jpa.emcreators.BaseJTAEntityManagerCreator;

import javax.persistence.PersistenceUnit;

@PersistenceUnit(name = "FrameworkPU", unitName = "FrameworkPU")
public class JTAEntityManagerCreator extends BaseJTAEntityManagerCreator{

  public JTAEntityManagerCreator(String persistenceUnitName)
  {
    super(persistenceUnitName);
  }
}
