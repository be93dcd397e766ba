package bl;

import integration.IPersistenceEntity;
import integration.dto.ITransferObject;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import managers.ws.IWebServicesManager;

/**
 * Contract for entity access through controllers that are resolved by entity class. Read methods
 * return null on failure instead of throwing.
 */
public interface IBLController {

    /**
     * In the base implementation, null is rejected with UnsupportedOperationException.
     */
    void setWebServicesManager(IWebServicesManager webServicesManager);

    /**
     * Returns the number of entities in the database
     * @param entityClass
     * @return
     */
    int getEntitiesCount(Class entityClass);

    /**
     * Equivalent to the evict overload with evict false. Returns null on failure.
     */
    Collection findEntities(final Class entityClass);

    /**
     * Note the order: maxResults comes before firstResult. In the base implementation, passing -1
     * for either value reads every entity.
     */
    Collection findEntities(final Class entityClass, final int maxResults, final int firstResult);

    /**
     * Equivalent to the evict overload with evict false.
     */
    IPersistenceEntity findEntity(final Class entityClass, final Object idObject);

    /**
     * Finds all entities from T entityClass based on a named query
     * 
     * @param <T> Entity class type
     * @param entityClass Entity class to find
     * @param namedQuery to use
     * @param paramName
     * @param paramValue
     * @return a collection of type T filled with the results of the query
     */
    <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(final Class<T> entityClass, final String namedQuery, final String paramName, final Object paramValue);

    /**
     * Finds all entities from T entityClass based on a named query
     * 
     * @param <T> Entity class type
     * @param entityClass Entity class to find
     * @param namedQuery to use
     * @param paramName
     * @param paramValue
     * @param evict
     * @return a collection of type T filled with the results of the query
     */
    <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(final Class<T> entityClass, final String namedQuery, final String paramName, final Object paramValue, final boolean evict);

    /**
     * Finds all entities from T entityClass based on a named query
     * 
     * @param <T> Entity class type
     * @param entityClass Entity class to find
     * @param namedQuery to use
     * @param paramName
     * @param paramValue
     * @param maxResults
     * @param firstResult
     * @return a collection of type T filled with the results of the query
     */
    <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(final Class<T> entityClass, final String namedQuery, final String paramName, final Object paramValue, final int maxResults, final int firstResult);

    /**
     * Finds all entities from T entityClass based on a named query
     * 
     * @param <T> Entity class type
     * @param entityClass Entity class to find
     * @param namedQuery to use
     * @param paramName
     * @param paramValue
     * @param maxResults
     * @param firstResult
     * @param evict
     * @return a collection of type T filled with the results of the query
     */
    <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(final Class<T> entityClass, final String namedQuery, final String paramName, final Object paramValue, final int maxResults, final int firstResult, final boolean evict);

    /**
     * Finds all entities from T entityClass based on a named query
     * 
     * @param <T> Entity class type
     * @param entityClass Entity class to find
     * @param namedQuery to use
     * @param paramNames
     * @param paramValues
     * @return a collection of type T filled with the results of the query
     */
    <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(final Class<T> entityClass, final String namedQuery, final Object[] paramNames, final Object[] paramValues);

    /**
     * Finds all entities from T entityClass based on a named query
     * 
     * @param <T> Entity class type
     * @param entityClass Entity class to find
     * @param namedQuery to use
     * @param paramNames
     * @param paramValues
     * @param evict
     * @return a collection of type T filled with the results of the query
     */
    <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(final Class<T> entityClass, final String namedQuery, final Object[] paramNames, final Object[] paramValues, final boolean evict);

    /**
     * Finds all entities from T entityClass based on a named query
     * 
     * @param <T> Entity class type
     * @param entityClass Entity class to find
     * @param namedQuery to use
     * @param paramNames
     * @param paramValues
     * @param maxResults
     * @param firstResult
     * @return a collection of type T filled with the results of the query
     */
    <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(final Class<T> entityClass, final String namedQuery, final Object[] paramNames, final Object[] paramValues, final int maxResults, final int firstResult);

    /**
     * Finds all entities from T entityClass based on a named query
     * 
     * @param <T> Entity class type
     * @param entityClass Entity class to find
     * @param namedQuery to use
     * @param paramNames
     * @param paramValues
     * @param maxResults
     * @param firstResult
     * @param evict
     * @return a collection of type T filled with the results of the query
     */
    <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(final Class<T> entityClass, final String namedQuery, final Object[] paramNames, final Object[] paramValues, final int maxResults, final int firstResult, final boolean evict);

    /**
     * Returns the lov values based on a named query access
     * @param entityClass entity class to find
     * @param namedQuery to use
     * @param paramName
     * @param paramValue
     * @return
     */
    Collection<ITransferObject> findEntityLov(Class entityClass, String namedQuery, String paramName, Object paramValue);

    /**
     * Equivalent to the evict overload with evict false. Returns null when no entities are found
     * or on failure.
     */
    Collection<ITransferObject> findEntityLov(final Class entityClass);

    /**
     * Reads without paging. If evict is true, the cache is cleared first.
     */
    Collection findEntities(final Class entityClass, final boolean evict);

    /**
     * Same paging rule as above. When evict is true, the entity class is evicted from the cache
     * before the read.
     */
    Collection findEntities(final Class entityClass, final int maxResults, final int firstResult, final boolean evict);

    /**
     * The id's runtime class selects the controller method when no annotated lookup matches. A
     * null id gives null.
     */
    IPersistenceEntity findEntity(final Class entityClass, final Object idObject, final boolean evict);

    /**
     * Returns the lov values based on a named query access
     * @param entityClass entity class to find
     * @param namedQuery to use
     * @param paramName
     * @param paramValue
     * @param evict
     * @return
     */
    Collection<ITransferObject> findEntityLov(Class entityClass, String namedQuery, String paramName, Object paramValue, boolean evict);

    /**
     * It will create the lov from all entities of the class
     * @param entityClass
     * @param evict clears the entity cache
     * @return Collection<ITransferObject>
     */
    Collection<ITransferObject> findEntityLov(final Class entityClass, final boolean evict);

    /**
     * Cleans all data structures related to that Entity class
     * @param entityClass
     */
    void clearAllFromCache(Class entityClass);

    /**
     * Refreshes the entity from the database level
     * @param <T>
     * @param entity
     * @return
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    <T extends IPersistenceEntity> T refreshEntityFromDB(T entity) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException;

    /**
     * Refreshes the collection of entities from the database level
     * @param <T>
     * @param entities
     * @return
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    <T extends IPersistenceEntity> Collection<T> refreshEntitiesFromDB(final Collection<T> entities) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException;

    /**
     * Creates a Lov using a collection of entities
     * @param entitiesCollection
     * @return
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    Collection<ITransferObject> createLov(final Collection entitiesCollection) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException;

    /**
     * Persists an Entity
     * @param entity
     */
    void createEntity(final IPersistenceEntity entity);

    /**
     * Updates an Entity
     * @param entity
     */
    void updateEntity(final IPersistenceEntity entity);

    /**
     * Deletes an Entity
     * @param entity
     */
    void deleteEntity(final IPersistenceEntity entity);

    /**
     * Returns false both when the class is not assignable and when the check itself fails.
     */
    boolean isImplementingInterface(Class objectClass, Class interfaceClass);

    /**
     * Set CONTROLLER_PACKAGE value<br>
     * After calling this, when using a method (for instance findEntities) we
     * don't need to pass the second parameter whit the controller Class because
     * it will be created appending the pre package (values) and the entity Name
     * portion : value+"."+EntityClassName+"Controller"
     * @param controllerPackage
     */
    void setControllerPackage(final String controllerPackage);

    /**
     * Returns the CONTROLLER_PACKAGE value
     * 
     * @return
     */
    String getControllerPackage();

    /**
     * if you change the name of the default controller: eq: default entity: Control, controllerName: Controllers controller name class:
     * ControlControllers
     * 
     * @param controllerPostFixName
     */
    void setControllerPostFixName(final String controllerPostFixName);

    /**
     * if you change the name of the default controller: eq: default entity: Control, controllerName: Controllers controller name class:
     * ControlControllers
     * 
     * @return
     */
    String getControllerPostFixName();

    /**
     * Used when an entity class has neither a PersistenceController annotation nor a class
     * matching the naming convention.
     */
    Class getGenericControllerClass();

    /**
     * controller class to use for Controllers created dynamically in the case we don't have the class annotation PersistenceController defined to
     * know the controller class used for a certain entity class
     */
    void setGenericControllerClass(Class controllerClass, Object... params);

    /**
     * When true, each controller receives this flag through its
     * setContainerManagedTransaction(boolean) method, if it has one.
     */
    boolean isContainerManagedTransaction();

    /**
     * Takes effect on the next controller call, because controllers are created per call.
     */
    void setContainerManagedTransaction(boolean containerManagedTransaction);

    /**
     * parameters used when creating an entity controller that isn't a generic controller:
     * passed to a constructor taking an Object[], otherwise
     * the [0] value is used as the PersistenceUnitName and the [1] value as the IEntityManagerCreator
     * class name java.lang.String arguments
     * @param controllerClassParams
     */
    void setControllerClassParams(Object[] controllerClassParams);

    /**
     * Implementations may return the internal array, so callers should not change it.
     */
    Object[] getControllerClassParams();
}
