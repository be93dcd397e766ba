package integration.impl.jpa;

import integration.BasePersistenceEntity;
import integration.IPersistenceEntity;
import integration.helpers.JPAHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlTransient
public abstract class BasePersistenceJPAEntity extends BasePersistenceEntity {

    protected final transient Logger logger = LoggerFactory.getLogger(BasePersistenceJPAEntity.class);

    @Override
    public Class getEntityClass(Class classType) {
        if (classType.getAnnotation(Entity.class) != null) {
            return classType;
        }
        return getEntityClass(classType.getSuperclass());
    }

    @Override
    public String getIdFieldName(Class classType) {
        Field[] fields = classType.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getAnnotations() != null)
                if (field.getAnnotation(Id.class) != null || field.getAnnotation(EmbeddedId.class) != null) {
                    return field.getName();
                }
        }

        // Buscando no método get
        Method[] methods = classType.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            if (method.getAnnotations() != null)
                if (method.getAnnotation(Id.class) != null || method.getAnnotation(EmbeddedId.class) != null) {
                    // Derives the property name from the getter, for example "getCodigo" becomes
                    // "Codigo" and then "codigo". A name without "get" keeps its full text with
                    // the first letter lowercased.
                    String idFieldName = method.getName().startsWith("get") ? method.getName().substring(3) : method.getName();
                    idFieldName = idFieldName.substring(0, 1).toLowerCase() + idFieldName.substring(1);
                    return idFieldName;
                }
        }
        return null;
    }

    /**
     * Se a collection tiver lazy entao sera executado a consulta para pegar a
     * collection do BD pela classe auxiliar JPAHelper
     *
     * @param entities Lista de entidades associadas
     * @param methodName Nome do método da associação
     */
    public Collection getLazyEntitiesCollection(Collection entities, String methodName) {
        try {
            if (entities == null)
                return entities;
            // size() is called only to force lazy loading. Any exception it throws leads to
            // reloading the association through JPAHelper, keyed by this entity's id and the
            // association method name.
            entities.size();
        } catch (Exception e) {
            // If the reload fails with a reflection error, it is logged and the unloaded
            // collection passed in is returned. Other exceptions propagate.
            try {
                entities = (Collection) new JPAHelper().getLazyEntitiesAssociations(this.getClass(), getIdFieldValue(), methodName);
            } catch (IllegalAccessException ex) {
                logger.error("getLazyEntitiesCollection", ex);
            } catch (InvocationTargetException ex) {
                logger.error("getLazyEntitiesCollection", ex);
            } catch (NoSuchMethodException ex) {
                logger.error("getLazyEntitiesCollection", ex);
            }
        }
        return entities;
    }

    /**
     * Se a entidade tiver lazy entao sera executado a consulta para pegar a
     * entidade do BD pela classe auxiliar JPAHelper
     *
     * @param entity Entidade a ser pega o lazy
     * @param methodName Nome do método da associação
     */
    public IPersistenceEntity getLazyEntity(IPersistenceEntity entity, String methodName) {
        try {
            if (entity == null) {
                return entity;
            }
            entity.toString();// força o carregamento lazy
        } catch (Exception e) {
            // This is the same reload as for collections, but the result is cast to
            // IPersistenceEntity, so the association must yield a single entity.
            try {
                entity = (IPersistenceEntity) new JPAHelper().getLazyEntitiesAssociations(this.getClass(), getIdFieldValue(), methodName);
            } catch (IllegalAccessException ex) {
                logger.error("getLazyEntity", ex);
            } catch (InvocationTargetException ex) {
                logger.error("getLazyEntity", ex);
            } catch (NoSuchMethodException ex) {
                logger.error("getLazyEntity", ex);
            }
        }
        return entity;
    }
}
