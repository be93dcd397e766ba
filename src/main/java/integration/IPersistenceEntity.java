package integration;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

/**
 * General methods for all persistence entities
 *
 */
public interface IPersistenceEntity {

    /**
     * Returns the name of the id field of the given entity class
     *
     * @param entityClass
     * @return
     */
    public String getIdFieldName(Class entityClass);

    /**
     * Gets the value of the id field
     *
     * @return
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    Object getIdFieldValue() throws IllegalAccessException, InvocationTargetException, NoSuchMethodException;

    /**
     * Sets the value of the id field. Can be used or use setter directly
     *
     * @param idObject
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    void setIdFieldValue(Object idObject) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException;

    /**
     * Gets persistence entity transient id
     *
     * @return
     */
    public String getTransientId();

    /**
     * Sets persistence entity transient id
     */
    public void setTransientId(String id);

    /**
     * Gets the real entity class of any class type; skips interfaces, wrapper entities and classes that are not persistence entities
     */
    public Class getEntityClass(Class classType);

    /**
     * Gets Bean entity from wrapper. Returns the given entity itself if it is not a IPersistenceWrapperEntity.
     *
     * @param wrapper
     * @return
     */
    public BasePersistenceEntity getUnwrappedEntityBean(BasePersistenceEntity wrapper);

    /**
     * Gets Bean entity from wrapper
     *
     * @param wrapper
     * @param entityClass use this parameter when you want to cast to a specific subclass of BasePersistence Entity
     * @return
     */
    public <T extends BasePersistenceEntity> T getUnwrappedEntityBean(BasePersistenceEntity wrapper,
                                                                      Class<T> entityClass);

    /**
     * Gets Bean entity collection from wrapper collection. Entities that are not wrappers are kept as they are.
     *
     * @param wrappedEntitiesCollection
     * @return
     */
    public Collection getUnwrappedEntityCollection(Collection wrappedEntitiesCollection);

    /**
     * Gets Bean entity collection from wrapper collection. Entities that are not wrappers are kept as they are.
     *
     * @param wrappedEntitiesCollection
     * @param entityClass               use this parameter when you want to cast to a specific subclass of BasePersistence Entity
     * @return
     */
    public <T extends BasePersistenceEntity> Collection<T> getUnwrappedEntityCollection(Collection wrappedEntitiesCollection,
                                                                                        Class<T> entityClass);

    /**
     * Gets IPersistenceWrapperEntity wrapping the entity bean
     *
     * @return
     */
    public <T extends IPersistenceWrapperEntity> T getWrapperEntity(Class<T> wrapperClass) throws NoSuchMethodException,
            InstantiationException,
            IllegalAccessException,
            InvocationTargetException;

    /**
     * Gets collection of IPersistenceWrapperEntity wrapping the entity bean
     *
     * @return
     */
    public <T extends IPersistenceWrapperEntity, S extends BasePersistenceEntity> Collection<T> getWrapperEntityCollection(Collection<S> unWrappedEntitiesCollection,
                                                                                                                           Class<T> wrapperClass) throws NoSuchMethodException,
            InstantiationException,
            IllegalAccessException,
            InvocationTargetException;

    /**
     * In BasePersistenceEntity, computing the hash first populates the transient id. This can
     * change the object's state, and it wraps reflection failures in RuntimeException.
     */
    @Override
    public int hashCode();

    /**
     * In BasePersistenceEntity, two entities are equal when their populated transient ids are
     * equal. An entity still holding a temporary id equals no other instance unless the strings
     * coincide.
     */
    @Override
    public boolean equals(Object object);

    /**
     * Populates persistence entity transient id for hashcode and equals
     */
    public void populateTransientId() throws Exception;
}
