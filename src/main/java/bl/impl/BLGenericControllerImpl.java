/*
 * Supplies a BaseBLController in which every overridden operation except getRealEntityClass throws
 * UnsupportedOperationException. That covers the named-query lookups, cache eviction and clearing,
 * refreshing from the database, and getting or setting the generic controller class. The only
 * working behaviour is resolving an entity class to its persistence class. That walk climbs the
 * superclass chain past interfaces, wrapper types and non-persistence classes, and returns the
 * first class that remains, or null when the chain runs out.
 */
package bl.impl;

import bl.BaseBLController;

import integration.IPersistenceEntity;
import integration.IPersistenceWrapperEntity;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

/**
 * Limited implementation of the BL generic controller; most operations are not supported
 */
public class BLGenericControllerImpl extends BaseBLController {

    /**
     * Protected hook that always throws here, so any caller that asks for eviction through this
     * controller gets UnsupportedOperationException.
     */
    @Override
    protected void evict(Class entityClass) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Every findEntitiesByNamedQuery overload, paged or not and with or without eviction, throws
     * before reading any argument, so null or unknown query names are never checked.
     */
    @Override
    public Collection<IPersistenceEntity> findEntitiesByNamedQuery(Class entityClass, String namedQuery, String paramName, Object paramValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Collection<IPersistenceEntity> findEntitiesByNamedQuery(Class entityClass, String namedQuery, String paramName, Object paramValue, boolean evict) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Collection<IPersistenceEntity> findEntitiesByNamedQuery(Class entityClass, String namedQuery, Object[] paramNames, Object[] paramValues) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Collection<IPersistenceEntity> findEntitiesByNamedQuery(Class entityClass, String namedQuery, Object[] paramNames, Object[] paramValues, boolean evict) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(Class<T> entityClass, String namedQuery, String paramName, Object paramValue, int maxResults, int firstResult) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(Class<T> entityClass, String namedQuery, String paramName, Object paramValue, int maxResults, int firstResult, boolean evict) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(Class<T> entityClass, String namedQuery, Object[] paramNames, Object[] paramValues, int maxResults, int firstResult) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T extends IPersistenceEntity> Collection<T> findEntitiesByNamedQuery(Class<T> entityClass, String namedQuery, Object[] paramNames, Object[] paramValues, int maxResults, int firstResult, boolean evict) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void clearAllFromCache(Class anyEntityClass) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The reflection exceptions are declared only to match the overridden signature; this body can
     * only throw UnsupportedOperationException.
     */
    @Override
    public <T extends IPersistenceEntity> Collection<T> refreshEntitiesFromDB(Collection<T> entities) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Resolves a class to the first class in its superclass chain that implements
     * IPersistenceEntity and not IPersistenceWrapperEntity. For W extends E, where W is a wrapper
     * and E an entity, W is skipped and E is returned.
     */
    @Override
    protected Class getRealEntityClass(Class entityClass) {
        // Ends the recursion; it is also the result for interfaces, whose getSuperclass is null,
        // and for chains that reach Object without a match.
        if (entityClass == null)
            return entityClass;

        if (entityClass.isInterface() ||
                IPersistenceWrapperEntity.class.isAssignableFrom(entityClass) ||
                !IPersistenceEntity.class.isAssignableFrom(entityClass)) {
            return getRealEntityClass(entityClass.getSuperclass());
        }
        return entityClass;
    }

    @Override
    public Class getGenericControllerClass() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setGenericControllerClass(Class controllerClass, Object... params) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
