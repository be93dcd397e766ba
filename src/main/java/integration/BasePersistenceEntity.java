/*
 * Gives persistence entities reflective access to their id, an identity based on a string key,
 * conversion between entity beans and wrapper objects, and reflective cloning. The id property
 * name is resolved once at construction through getIdFieldName, which subclasses supply. Every id
 * read or write then looks up a getter or setter by that name. hashCode and equals both call
 * populateTransientId first, which sets transientId from the id text or, failing that, from a
 * temporary value, and then compare only that key. cloneEntity copies declared fields through the
 * same accessor lookup and clears the clone's id.
 */
package integration;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.persistence.ManyToMany;
import javax.xml.bind.annotation.XmlTransient;

/**
 * General methods for all persistence entities
 * <p>
 */
@XmlTransient
public abstract class BasePersistenceEntity implements IPersistenceEntity, Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    /**
     * Key used by hashCode and equals; it holds the id as text once one exists, and a temporary
     * value before that.
     */
    @XmlTransient
    protected String transientId = null;

    /**
     * Name of the id property, passed to getGetterOfField and getSetterOfField by the id
     * accessors.
     */
    @XmlTransient
    protected String idFieldName;

    public BasePersistenceEntity() {
        // Resolved from the nearest non-wrapper persistence class, so a wrapper subclass uses the
        // id name of the entity it extends; getIdFieldName runs here before any subclass field
        // initializers.
        this.idFieldName = getIdFieldName(getEntityClass(getClass()));
    }

    /**
     * Gets getter for field. Falls back to get&lt;FieldName&gt;() when no bean property read method is found.
     *
     * @param fieldName
     * @return
     * @throws NoSuchMethodException
     */
    public Method getGetterOfField(String fieldName) throws NoSuchMethodException {
        Method method = null;
        try {
            PropertyDescriptor propertyDescriptor = new PropertyDescriptor(fieldName, getClass());
            method = propertyDescriptor.getReadMethod();
        } catch (IntrospectionException e) {
        } finally {
            // Runs in finally, so it also covers a swallowed IntrospectionException. It looks up a
            // public no-argument get method: field userId gives getUserId, and an absent one
            // raises NoSuchMethodException. An empty field name fails at charAt(0) with
            // StringIndexOutOfBoundsException.
            if (method == null) {
                method = getClass().getMethod("get" + (fieldName.charAt(0) + "").toUpperCase() +
                        fieldName.substring(1));
            }
        }
        return method;
    }


    /**
     * Gets setter for field. Falls back to set&lt;FieldName&gt;() when no bean property write method is found.
     *
     * @param fieldName
     * @return
     * @throws NoSuchMethodException
     */
    public Method getSetterOfField(String fieldName) throws NoSuchMethodException {
        Method method = null;
        try {
            PropertyDescriptor propertyDescriptor = new PropertyDescriptor(fieldName, getClass());
            method = propertyDescriptor.getWriteMethod();
        } catch (IntrospectionException e) {
        } finally {
            if (method == null) {
                // The parameter type is taken from the getter's return type, so the set method
                // must accept exactly that type; a missing getter raises NoSuchMethodException
                // before any setter is looked for.
                Class returnClass = getGetterOfField(fieldName).getReturnType();
                method = getClass().getMethod("set" + (fieldName.charAt(0) + "").toUpperCase() +
                        fieldName.substring(1), returnClass);
            }
        }
        return method;
    }

    @XmlTransient
    @Override
    public Object getIdFieldValue() throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

        // No arguments are passed, so the resolved getter must take none; exceptions thrown inside
        // it arrive wrapped in InvocationTargetException.
        return getGetterOfField(idFieldName).invoke(this);
    }

    @Override
    public void setIdFieldValue(Object idObject) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        getSetterOfField(idFieldName).invoke(this, idObject);
    }

    @XmlTransient
    @Override
    public String getTransientId() {
        return transientId;
    }

    @Override
    public void setTransientId(String id) {
        this.transientId = id;
    }

    @Override
    public Class getEntityClass(Class classType) {
        // Ends the recursion: interfaces have no superclass, and a chain that reaches Object
        // without a match also yields null.
        if (classType == null)
            return classType;

        // Skips interfaces, wrappers and non-entities by climbing to the superclass; a wrapper W
        // extending entity E resolves to E.
        if (classType.isInterface() ||
                IPersistenceWrapperEntity.class.isAssignableFrom(classType) ||
                !IPersistenceEntity.class.isAssignableFrom(classType)) {
            return getEntityClass(classType.getSuperclass());
        }
        return classType;
    }

    @Override
    public BasePersistenceEntity getUnwrappedEntityBean(BasePersistenceEntity wrapper) {
        if (wrapper instanceof IPersistenceWrapperEntity) {
            return ((IPersistenceWrapperEntity) wrapper).getEntityBean();
        }
        return wrapper;
    }

    @Override
    public <T extends BasePersistenceEntity> T getUnwrappedEntityBean(BasePersistenceEntity wrapper,
                                                                      Class<T> entityClass) {
        if (wrapper instanceof IPersistenceWrapperEntity) {
            // The cast is unchecked, so a bean of another type raises ClassCastException only
            // where the caller uses the result.
            return (T) ((IPersistenceWrapperEntity) wrapper).getEntityBean();
        }
        return (T) wrapper;
    }

    @Override
    public Collection getUnwrappedEntityCollection(Collection wrappedEntitiesCollection) {
        // Keeps the source size and iteration order; every element must be a
        // BasePersistenceEntity, or the cast throws ClassCastException.
        Collection unwrappedEntitiesCollection = new ArrayList(wrappedEntitiesCollection.size());
        Iterator iterator = wrappedEntitiesCollection.iterator();
        while (iterator.hasNext()) {
            BasePersistenceEntity entity = (BasePersistenceEntity) iterator.next();
            entity = getUnwrappedEntityBean(entity);
            unwrappedEntitiesCollection.add(entity);
        }
        return unwrappedEntitiesCollection;
    }

    @Override
    public <T extends BasePersistenceEntity> Collection<T> getUnwrappedEntityCollection(Collection wrappedEntitiesCollection,
                                                                                        Class<T> entityClass) {
        Collection unwrappedEntitiesCollection = new ArrayList(wrappedEntitiesCollection.size());
        Iterator iterator = wrappedEntitiesCollection.iterator();
        while (iterator.hasNext()) {
            BasePersistenceEntity entity = (BasePersistenceEntity) iterator.next();
            entity = getUnwrappedEntityBean(entity, entityClass);
            unwrappedEntitiesCollection.add(entity);
        }
        return unwrappedEntitiesCollection;
    }

    @Override
    public <T extends IPersistenceWrapperEntity> T getWrapperEntity(Class<T> wrapperClass) throws NoSuchMethodException,
            InstantiationException,
            IllegalAccessException,
            InvocationTargetException {
        // getConstructor matches parameter types exactly, so the wrapper needs a public
        // constructor whose single parameter is this object's runtime class, not a superclass of
        // it.
        return wrapperClass.getConstructor(this.getClass()).newInstance(this);
    }

    @Override
    public <T extends IPersistenceWrapperEntity, S extends BasePersistenceEntity> Collection<T> getWrapperEntityCollection(Collection<S> unWrappedEntitiesCollection,
                                                                                                                           Class<T> wrapperClass) throws NoSuchMethodException,
            InstantiationException,
            IllegalAccessException,
            InvocationTargetException {
        Collection<T> wrappedEntitiesCollection = new ArrayList(unWrappedEntitiesCollection.size());
        for (S entity : unWrappedEntitiesCollection) {
            wrappedEntitiesCollection.add(entity.getWrapperEntity(wrapperClass));
        }
        return wrappedEntitiesCollection;
    }

    @Override
    public int hashCode() {
        try {
            // May assign transientId as a side effect; checked exceptions from the reflective id
            // lookup are rethrown unchecked.
            populateTransientId();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        int hash = 0;
        // Follows transientId, so the hash changes when populateTransientId replaces a temporary
        // key with the id text after an id is assigned.
        hash += (transientId != null ? transientId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;
        BasePersistenceEntity other = null;
        try {
            // isInstance accepts objects of this runtime class or any subclass.
            if (!this.getClass().isInstance(object)) {
                return false;
            }
            other = (BasePersistenceEntity) object;
            this.populateTransientId();
            other.populateTransientId();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        // Equal only when both keys are null or the two strings match; two entities without ids
        // carry separate temporary keys and so normally differ.
        if ((this.transientId == null && other.transientId != null) || (this.transientId != null && !this.transientId.equals(other.transientId))) {
            return false;
        }
        return true;
    }

    @Override
    public void populateTransientId() throws Exception {
        // Refreshes the key whenever a non-null id's text differs from it, so a temporary key is
        // replaced once an id is set. Without an id, the key is the numeric sum of the identity
        // hash and current millis, turned into text: 7 and 1000 give "1007".
        if (getIdFieldValue() != null && (this.transientId == null ||
                !this.transientId.equals(getIdFieldValue().toString()))) {
            transientId = getIdFieldValue().toString();
            if (this instanceof IPersistenceWrapperEntity) {
                // Copies the key onto the wrapped bean, so the bean carries the same key as its
                // wrapper.
                getUnwrappedEntityBean(this).setTransientId(transientId);
            }
        } else if (this.transientId == null) {
            // No id yet: use an instance based temporary id
            transientId = System.identityHashCode(this) + System.currentTimeMillis() + "";
        }
    }

    @Override
    public int compareTo(Object o) {
        return this.toString().compareTo(o.toString());
    }

    public IPersistenceEntity cloneEntity() throws Exception {
        return cloneEntity(null);
    }

    public IPersistenceEntity cloneEntity(Collection<Field> excludeFields) throws Exception {

        // Needs an accessible no-argument constructor; the clone runs its own constructor, so it
        // resolves its own idFieldName and starts with no transientId.
        IPersistenceEntity clone = getClass().newInstance();
        // Avoiding inheritance
        Field[] declaredFields = getClass().getDeclaredFields();
        // Only fields declared by the runtime class are visited, and each is copied only when a
        // getter is found, so inherited fields and fields without a getter keep the clone's
        // defaults.
        for (Field field : declaredFields) {
            // excludeFields holds Field objects, so a match needs the same declaring class and
            // name; the same collection is passed down to nested clones.
            if (excludeFields == null || !excludeFields.contains(field)) {
                String fieldName = field.getName();

                Method getterMethod = null;
                try {
                    getterMethod = getGetterOfField(fieldName);
                } catch (Exception ex) {
                }
                if (getterMethod != null) {
                    // Invokes get<FieldName>() methods
                    Object fieldValue = getterMethod.invoke(this);

                    if (Collection.class.isAssignableFrom(field.getType())) {

                        if (fieldValue != null) {
                            Class collectionClass = fieldValue.getClass();
                            if (Collection.class.isAssignableFrom(collectionClass)) {
                                Collection fieldList = (Collection) fieldValue;
                                // The copy uses the same runtime collection class, which must have
                                // an accessible no-argument constructor; instantiation errors
                                // propagate out of cloneEntity.
                                Collection clonedList = (Collection) collectionClass.newInstance();

                                for (Object listElement : fieldList) {
                                    if (listElement instanceof BasePersistenceEntity) {
                                        // Entity elements of fields without ManyToMany are cloned
                                        // recursively, many-to-many elements are shared, and
                                        // elements that are not entities are not added in this
                                        // loop.
                                        if (field.getAnnotation(ManyToMany.class) == null) {
                                            // Collection elements are object relations beloging to a parent
                                            // entity -1... many object relations
                                            IPersistenceEntity clonedListElement =
                                                    ((BasePersistenceEntity) listElement).cloneEntity(excludeFields);
                                            clonedList.add(clonedListElement);
                                            // Sets the parent entity on child object relation
                                            String possibleParentFieldName =
                                                    this.getClass().getSimpleName().toLowerCase().charAt(0) +
                                                            this.getClass().getSimpleName().substring(1);
                                            // The back-reference is looked for as a field named
                                            // after this class with a lowercase first letter, so
                                            // class OrderLine gives orderLine; an absent field is
                                            // ignored.
                                            Field possibleParentField = null;
                                            try {
                                                possibleParentField = clonedListElement.getClass().
                                                        getDeclaredField(possibleParentFieldName);
                                            } catch (Exception ex) {
                                            }
                                            if (possibleParentField != null) {
                                                if (excludeFields == null || !excludeFields.contains(possibleParentField)) {
                                                    // Possible parent field found on child's object relation
                                                    Method possibleSetterMethodForParent =
                                                            ((BasePersistenceEntity) clonedListElement).
                                                                    getSetterOfField(possibleParentFieldName);
                                                    // Points the cloned child at the clone, not at the
                                                    // original parent.
                                                    possibleSetterMethodForParent.invoke(clonedListElement, clone);
                                                }
                                            }
                                        } else {
                                            // Many-to-Many will share the same value in the clone and original
                                            clonedList.add(listElement);
                                        }
                                    }
                                }

                                // Covers an empty source and collections of non-entity values,
                                // which are copied whole; a collection mixing both keeps only its
                                // entity elements.
                                if (clonedList.isEmpty()) {
                                    // No entity elements were copied: take over the original elements
                                    Method addAllMethod = collectionClass.getMethod("addAll", Collection.class);
                                    addAllMethod.invoke(clonedList, fieldList);
                                }

                                // Invoking set<FieldNameMutator>()
                                Method setterMethod = getSetterOfField(fieldName);
                                // Passing the collection parameter to the setter method
                                setterMethod.invoke(clone, clonedList);
                            }
                        }
                    } else {
                        // This is applicable for all the other fields different from
                        // collections
                        Method setterMethod = getSetterOfField(fieldName);
                        // Non-collection values are passed by reference, so mutable objects and
                        // related entities are shared with the original.
                        setterMethod.invoke(clone, fieldValue);
                    }
                }
            }
        }
        // Reset id field clone value
        clone.setIdFieldValue(null);
        // The returned clone has a null id, so it gets a temporary transientId until an id is
        // assigned.
        return clone;
    }
}
