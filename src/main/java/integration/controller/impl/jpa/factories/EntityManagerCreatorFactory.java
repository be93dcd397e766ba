/*
 * Builds a creator by reflection. When no class name is given, the transaction type chooses the
 * default class. The class is loaded through the enum's class loader, and its public one-String
 * constructor is called with the unit name.
 */
package integration.controller.impl.jpa.factories;

import integration.controller.impl.jpa.emcreators.IEntityManagerCreator;
import integration.controller.impl.jpa.emcreators.impl.JTAEntityManagerCreator;
import integration.controller.impl.jpa.emcreators.impl.LocalEntityManagerCreator;
import integration.enums.jpa.TRANSACTION_TYPE;

import org.slf4j.LoggerFactory;

public class EntityManagerCreatorFactory {

  /**
   * Synchronized on the class, so concurrent callers construct creators one at a time.
   */
  public static synchronized IEntityManagerCreator getEntityManagerCreatorInstance(TRANSACTION_TYPE transactionType,
          String persistenceUnitName, String iEntityManagerCreatorClassName) {
    try {
      // A null transaction type makes this switch throw NullPointerException, which the catch
      // below turns into a logged null result.
      switch (transactionType) {
        case RESOURCE_LOCAL:
          return (IEntityManagerCreator)transactionType.getClass().getClassLoader().loadClass(
                  iEntityManagerCreatorClassName == null? LocalEntityManagerCreator.class.getName():iEntityManagerCreatorClassName).
                  getConstructor(String.class).newInstance(persistenceUnitName);
        case JTA:
          return (IEntityManagerCreator)transactionType.getClass().getClassLoader().loadClass(
                  iEntityManagerCreatorClassName==null?JTAEntityManagerCreator.class.getName():iEntityManagerCreatorClassName).
                  getConstructor(String.class).newInstance(persistenceUnitName);
        default:
          return null;
      }
    } catch (Exception exception) {
      // Any failure is logged and the method returns null. This covers a missing class, no String
      // constructor, an exception thrown by the constructor, or a class that does not implement
      // IEntityManagerCreator.
      LoggerFactory.getLogger(EntityManagerCreatorFactory.class).error("getEntityManagerCreatorInstance", exception);
    }
    return null;
  }

}
