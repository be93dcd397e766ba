package bl.impl.jpa;

import bl.BaseBLController;

import integration.BasePersistenceEntity;
import integration.IPersistenceEntity;
import integration.IPersistenceWrapperEntity;
import integration.controller.impl.jpa.GenericJPAController;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

/**
 * Implementation of BLJPAController to be used with JPA as persistence layer
 *
 */
public class BLJPAControllerImpl extends BaseBLController {

    /**
     * Name of the no-argument method invoked reflectively on an entity's persistence controller to
     * obtain an EntityManager. Every caller in this class closes the manager it gets.
     */
    protected String GET_ENTITY_MANAGER_METHOD_NAME = "getEntityManager";

    /**
     * Sets the base-class JPA controller suffix and the generic JPA controller class before any
     * lookup can run.
     */
    public BLJPAControllerImpl() {
        CONTROLLER_POSTFIX_NAME = "JpaController";
        genericControllerClass = GenericJPAController.class;
    }

    public void setJPAControllerPackage(String jpaControllerPackage) {
        super.setControllerPackage(jpaControllerPackage);
    }

    /**
     * Gets the JPA persistence controller class of the given entity class
     *
     * @param entityClass
     * @return
     */
    public Class getJPAPersistenceController(Class entityClass) {
        return super.getPersistenceController(entityClass);
    }

    /**
     * Gets the JPA entity class (annotated with @Entity) of the given class type
     *
     * @param classType
     * @return
     */
    public Class getJPAEntityClass(Class classType) {
        return getRealEntityClass(classType);
    }

    /**
     * Gets all entities for given entity class (login domain) IN SPECIFIED PERSISTENCE CONTEXT
     *
     * @param entityClass - The entity class (login domain)
     * @param namedQuery  - Name of JPA Named query
     * @param paramName   - Name of the parameter in JPA Named query
     * @param paramValue  - Value of the parameter in JPA Named query
     * @return Collection<T> - List of entities
     */
    @Override
    public <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(Class<T> entityClass, String namedQuery,
                                                                                 String paramName, Object paramValue) {
        // A null paramName sends null arrays, so no parameter is bound. The -1, -1 pair means no
        // pagination.
        return findEntitiesByNamedQuery(entityClass, namedQuery, paramName == null ? null : new Object[]{paramName},
                paramName == null ? null : new Object[]{paramValue}, -1, -1, false);
    }

    /**
     * Gets all entities for given entity class (login domain) IN SPECIFIED PERSISTENCE CONTEXT
     *
     * @param entityClass - The entity class (login domain)
     * @param namedQuery  - Name of JPA Named query
     * @param paramName   - Name of the parameter in JPA Named query
     * @param paramValue  - Value of the parameter in JPA Named query
     * @param evict       - If second-level cache must be cleared before executing the query
     * @return Collection<T> - List of entities
     */
    @Override
    public <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(Class<T> entityClass, String namedQuery,
                                                                                 String paramName, Object paramValue, boolean evict) {
        return findEntitiesByNamedQuery(entityClass, namedQuery, paramName == null ? null : new Object[]{paramName},
                paramName == null ? null : new Object[]{paramValue}, -1, -1, evict);
    }

    /**
     * Gets all entities for given entity class (login domain) IN SPECIFIED PERSISTENCE CONTEXT
     *
     * @param entityClass - The entity class (login domain)
     * @param namedQuery  - Name of JPA Named query
     * @param paramNames  - Names of the parameters in JPA Named query
     * @param paramValues - Values of the parameters in JPA Named query
     * @return Collection<T> - Entity
     */
    @Override
    public <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(Class<T> entityClass, String namedQuery,
                                                                                 Object[] paramNames, Object[] paramValues) {
        return findEntitiesByNamedQuery(entityClass, namedQuery, paramNames, paramValues, -1, -1, false);
    }

    /**
     * Gets all entities for given entity class (login domain) IN SPECIFIED PERSISTENCE CONTEXT
     *
     * @param entityClass - The entity class (login domain)
     * @param namedQuery  - Name of JPA Named query
     * @param paramNames  - Names of the parameters in JPA Named query
     * @param paramValues - Values of the parameters in JPA Named query
     * @param evict       - If second-level cache must be cleared before executing the query
     * @return Collection<T> - Entity
     */
    @Override
    public <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(Class<T> entityClass, String namedQuery,
                                                                                 Object[] paramNames, Object[] paramValues, boolean evict) {
        return findEntitiesByNamedQuery(entityClass, namedQuery, paramNames, paramValues, -1, -1, evict);
    }

    /**
     * Gets all entities for given entity class (login domain) IN SPECIFIED PERSISTENCE CONTEXT
     *
     * @param entityClass - The entity class (login domain)
     * @param namedQuery  - Name of JPA Named query
     * @param paramNames  - Names of the parameters in JPA Named query
     * @param paramValues - Values of the parameters in JPA Named query
     * @param evict       - If second-level cache must be cleared before executing the query
     * @return Collection<T> - Entity
     */
    @Override
    public <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(Class<T> entityClass, String namedQuery,
                                                                                 Object[] paramNames, Object[] paramValues, int maxResults, int firstResult, boolean evict) {
        // All other overloads end here. Any exception, including reflection errors and bad
        // parameters, is logged and turned into a null return, not an empty collection, so callers
        // must check for null.
        EntityManager entityManager = null;
        try {
            // Resolved first because the @Entity class is both the query result type and the
            // parameter type the wrapper constructor must declare.
            Class realEntityClass = getJPAEntityClass(entityClass);

            // evict receives the caller's class and resolves it to the @Entity class itself.
            if (evict)
                evict(entityClass);

            entityManager = (EntityManager) invokeControllerMethod(entityClass, GET_ENTITY_MANAGER_METHOD_NAME, null, null);
            TypedQuery query = entityManager.createNamedQuery(namedQuery, realEntityClass);
            if (paramNames != null && paramNames.length > 0) {
                for (int i = 0; i < paramNames.length; i++) {
                    Object paramName = paramNames[i];
                    // Integer names bind positional parameters such as ?1; any other name binds by
                    // its toString(). paramValues must be at least as long as paramNames. A
                    // shorter array throws inside the try and yields null.
                    if (paramName instanceof Integer)
                        query.setParameter(((Integer) paramName).intValue(), paramValues[i]);
                    else
                        query.setParameter(paramName.toString(), paramValues[i]);
                }
            }
            // Pagination applies only when neither value is -1. For example, maxResults 20 and
            // firstResult 40 returns rows 41 to 60. If only one of them is -1, both are ignored.
            if (maxResults != -1 && firstResult != -1) {
                query.setMaxResults(maxResults);
                query.setFirstResult(firstResult);
            }
            Collection<T> entitiesCollection = query.getResultList();
            // Each bean is wrapped through a public constructor of entityClass taking exactly the
            // @Entity class. If that constructor is missing, the caller gets null.
            if (isImplementingInterface(entityClass, IPersistenceWrapperEntity.class)) {
                Collection<T> wrapperEntitiesCollection = new ArrayList();
                for (T iPersistenceEntity : entitiesCollection) {
                    T wrapperEntityObject = (T) entityClass.getConstructor(realEntityClass).newInstance(iPersistenceEntity);
                    wrapperEntitiesCollection.add(wrapperEntityObject);
                }
                return wrapperEntitiesCollection;
            }
            return entitiesCollection;
        } catch (Exception e) {
            logger.error("findEntityByNamedQuery", e);
            return null;
        } finally {
            // Once this application-managed manager closes, the returned entities are detached.
            if (entityManager != null)
                entityManager.close();
        }
    }

    /**
     * Gets all entities for given entity class (login domain) IN SPECIFIED PERSISTENCE CONTEXT
     * Uses JPA Query pagination
     *
     * @param entityClass - The entity class (login domain)
     * @param namedQuery  - Name of JPA Named query
     * @param paramName   - Name of the parameter in JPA Named query
     * @param paramValue  - Value of the parameter in JPA Named query
     * @param maxResults  - The maximum number of results to retrieve
     * @param firstResult - The position of the first result to retrieve
     * @return Collection<T> - Entity
     */
    @Override
    public <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(Class<T> entityClass, String namedQuery,
                                                                                 String paramName, Object paramValue, int maxResults, int firstResult) {
        return findEntitiesByNamedQuery(entityClass, namedQuery, paramName == null ? null : new Object[]{paramName},
                paramName == null ? null : new Object[]{paramValue}, maxResults, firstResult, false);
    }

    /**
     * Gets all entities for given entity class (login domain) IN SPECIFIED PERSISTENCE CONTEXT
     * Uses JPA Query pagination
     *
     * @param entityClass - The entity class (login domain)
     * @param namedQuery  - Name of JPA Named query
     * @param paramName   - Name of the parameter in JPA Named query
     * @param paramValue  - Value of the parameter in JPA Named query
     * @param maxResults  - The maximum number of results to retrieve
     * @param firstResult - The position of the first result to retrieve
     * @param evict       - If second-level cache must be cleared before executing the query
     * @return Collection<T> - Entity
     */
    @Override
    public <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(Class<T> entityClass, String namedQuery,
                                                                                 String paramName, Object paramValue, int maxResults, int firstResult, boolean evict) {
        return findEntitiesByNamedQuery(entityClass, namedQuery, paramName == null ? null : new Object[]{paramName},
                paramName == null ? null : new Object[]{paramValue}, maxResults, firstResult, evict);
    }

    /**
     * Gets all entities for given entity class (login domain) IN SPECIFIED PERSISTENCE CONTEXT
     * Uses JPA Query pagination
     *
     * @param entityClass - The entity class (login domain)
     * @param namedQuery  - Name of JPA Named query
     * @param paramNames  - Names of the parameters in JPA Named query
     * @param paramValues - Values of the parameters in JPA Named query
     * @param maxResults  - The maximum number of results to retrieve
     * @param firstResult - The position of the first result to retrieve
     * @return Collection<T> - Entity
     */
    @Override
    public <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(Class<T> entityClass, String namedQuery,
                                                                                 Object[] paramNames, Object[] paramValues, int maxResults, int firstResult) {
        return findEntitiesByNamedQuery(entityClass, namedQuery, paramNames, paramValues, maxResults, firstResult, false);
    }


    /**
     * Clears the whole second-level cache, using the entity manager of any entity class (login domain)
     *
     * @param anyEntityClass - Any entity class (login domain) ... preferably the root one
     */
    @Override
    public void clearAllFromCache(Class anyEntityClass) {
        // Evicts every entity type from the factory's shared second-level cache, not only
        // anyEntityClass. If evictAll throws, the manager is left open.
        EntityManager entityManager = (EntityManager) invokeControllerMethod(anyEntityClass, GET_ENTITY_MANAGER_METHOD_NAME, null, null);
        entityManager.getEntityManagerFactory().getCache().evictAll();
        entityManager.close();
    }

    /**
     * Refresh entities from DB.
     * NOTE: If entities are detached, the existing changes will be lost
     *
     * @param entities
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    @Override
    public <T extends IPersistenceEntity> Collection<T> refreshEntitiesFromDB(Collection<T> entities) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // Empty input returns an empty list without touching a controller. A null collection
        // throws NullPointerException.
        Collection<T> refreshedEntities = new ArrayList(entities.size());
        EntityManager entityManager = null;
        if (entities.isEmpty())
            return refreshedEntities;
        try {
            // One manager, taken from the first entity's controller, is used to look up every
            // entity in the collection.
            entityManager = (EntityManager) invokeControllerMethod(entities.iterator().next().getClass(),
                    GET_ENTITY_MANAGER_METHOD_NAME, null, null);
            for (T entity : entities) {
                // For a wrapper, only its bean is reloaded by id and set back, so the caller's
                // wrapper instance is returned, now holding a managed bean.
                if (isImplementingInterface(entity.getClass(), IPersistenceWrapperEntity.class)) {
                    BasePersistenceEntity entityBean = ((IPersistenceWrapperEntity) entity).getEntityBean();
                    // If the row no longer exists, find returns null and refresh then throws
                    // IllegalArgumentException.
                    entityBean = entityManager.find(entityBean.getClass(), entityBean.getIdFieldValue());
                    entityManager.refresh(entityBean);
                    ((IPersistenceWrapperEntity) entity).setEntityBean(entityBean);
                } else {
                    // For plain entities the result holds the managed instance from find, not the
                    // caller's object. The caller's detached copy keeps its old state.
                    entity = (T) entityManager.find(entity.getClass(), entity.getIdFieldValue());
                    entityManager.refresh(entity);
                }
                refreshedEntities.add(entity);
            }
        } finally {
            if (entityManager != null)
                entityManager.close();
        }
        return refreshedEntities;
    }


    @Override
    public void evict(Class entityClass) {
        // Evicts only the resolved @Entity class from the second-level cache.
        EntityManager entityManager = (EntityManager) invokeControllerMethod(entityClass, GET_ENTITY_MANAGER_METHOD_NAME, null, null);
        Class realEntityClass = getJPAEntityClass(entityClass);
        entityManager.getEntityManagerFactory().getCache().evict(realEntityClass);
        entityManager.close();
    }

    @Override
    protected Class getRealEntityClass(Class entityClass) {
        if (entityClass.getAnnotation(Entity.class) != null) {
            return entityClass;
        } else {
            return getRealEntityClass(entityClass.getSuperclass());
        }
    }

}
