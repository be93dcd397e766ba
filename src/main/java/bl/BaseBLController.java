package bl;

import integration.IPersistenceEntity;
import integration.IPersistenceWrapperEntity;
import integration.annotations.MethodType;
import integration.annotations.PersistenceController;
import integration.annotations.PersistenceMethodType;
import integration.controller.IGenericEntitiesController;
import integration.dto.DescriptionTO;
import integration.dto.ITransferObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import javax.naming.InitialContext;

import managers.ws.IWebServicesManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves a controller class for each entity class, either by annotation or by package naming
 * convention, or falls back to a generic controller. It then invokes methods by name through
 * reflection.
 */
public abstract class BaseBLController implements IBLController {

    /**
     * controller package name eq: "control.controllers"
     */
    protected String CONTROLLER_PACKAGE = null;
    /**
     * controller post fix name
     */
    protected String CONTROLLER_POSTFIX_NAME = "Controller";
    /**
     * Controller method to create new entity: "create"
     */
    protected String CREATE_METHOD_NAME = "create";
    /**
     * Controller method prefix name to read collection of entities: "find"
     */
    protected String READ_METHOD_PREFIX_NAME = "find";
    /**
     * Controller method postfix name to read collection of entities:
     * "Entities"
     */
    protected String READ_METHOD_POSTFIX_NAME = "Entities";
    /**
     * Controller method prefix name to get number of entities: "get"
     */
    protected String COUNT_METHOD_PREFIX_NAME = "get";
    /**
     * Controller method postfix name to get number of entities: "Count"
     */
    protected String COUNT_METHOD_POSTFIX_NAME = "Count";
    /**
     * Controller method to update entity: "edit"
     */
    protected String UPDATE_METHOD_NAME = "edit";
    /**
     * Controller method to delete entity: "destroy"
     */
    protected String DELETE_METHOD_NAME = "destroy";
    /**
     * Controller method to set ContainerManagedTransaction: "setContainerManagedTransaction"
     */
    protected String CMT_METHOD_NAME = "setContainerManagedTransaction";
    protected IWebServicesManager webServicesManager;
    protected final Logger logger = LoggerFactory.getLogger(BaseBLController.class);
    /**
     * controller class to use for Controllers created dynamically in the case we don't have the class annotation
     * PersistenceController defined to know the controller class used for a certain entity class
     */
    protected Class genericControllerClass;
    /**
     * Same layout as controllerClassParams: [0] is the persistence unit name and [1] is the entity
     * manager creator class name.
     */
    protected Object[] genericControllerClassParams;
    protected Object[] controllerClassParams;
    /**
     * Passed to create, edit and destroy as their boolean argument.
     */
    protected boolean autoCommit = true;
    protected boolean containerManagedTransaction = false;
    /**
     * Alternative context to use to get Entity Controllers
     */
    protected InitialContext context = null;
    /**
     * Context Lookup String to use to get Controllers
     */
    protected String contextLookUpString = null;

    public BaseBLController() {
    }

    @Override
    public void setWebServicesManager(IWebServicesManager webServicesManager) {
        this.webServicesManager = webServicesManager;
        //Se passar a null é preciso implementar este método na classe derivada
        if (webServicesManager == null) {
            // The field is assigned before the null check. Subclasses that inject the manager
            // override this method and pass a non-null value to super.
            throw new UnsupportedOperationException("Method setWebServicesManager(..) not yet implemented - override method with @Inject and use super.setWebServicesManager(..)");
        }
    }

    /**
     * Checks if objectClass implements interfaceClass
     * @param objectClass
     * @param interfaceClass
     * @return
     */
    @Override
    public boolean isImplementingInterface(Class objectClass, Class interfaceClass) {
        try {
            // asSubclass throws ClassCastException when the class is not assignable. A null
            // objectClass also ends up as false.
            objectClass.asSubclass(interfaceClass);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Set CONTROLLER_PACKAGE value<br>
     * After calling this, when using a method (for instance findEntities) we
     * don't need to pass the second parameter whit the controller Class because
     * it will be created appending the pre package (values) and the entity Name
     * portion : value+"."+EntityClassName+"Controller"
     * @param controllerPackage
     */
    @Override
    public void setControllerPackage(String controllerPackage) {
        this.CONTROLLER_PACKAGE = controllerPackage;
    }

    /**
     * It will find the collection of all entities by calling
     * "find"//[EntityClass]//"Entities"
     * @param entityClass
     * @return
     */
    @Override
    public Collection findEntities(final Class entityClass) {
        return this.findEntities(entityClass, false);
    }

    /**
     * It will find the entity by calling "find"//[EntityClass]
     * @param entityClass
     * @param idObject
     * @return
     */
    @Override
    public IPersistenceEntity findEntity(final Class entityClass, final Object idObject) {
        return this.findEntity(entityClass, idObject, false);
    }

    /**
     * Creates a Lov using a collection of entities
     * @param entitiesCollection
     * @return
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    @Override
    public Collection<ITransferObject> createLov(final Collection entitiesCollection) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Collection<ITransferObject> lov = null;
        // Null or empty input gives null, not an empty list. Every element must be an
        // IPersistenceEntity, or a ClassCastException is thrown.
        if (entitiesCollection != null && !entitiesCollection.isEmpty()) {
            lov = new ArrayList<ITransferObject>();
            IPersistenceEntity iPersistenceEntity;
            for (Object entityObject : entitiesCollection) {
                iPersistenceEntity = (IPersistenceEntity)entityObject;
                // Each entry pairs the entity id with its toString() text.
                lov.add(new DescriptionTO(iPersistenceEntity.getIdFieldValue(), iPersistenceEntity.toString()));
            }
        }
        return lov;
    }

    /**
     * It will create the lov from all entities of the class
     * @param entityClass
     * @return
     */
    @Override
    public Collection<ITransferObject> findEntityLov(final Class entityClass) {
        return this.findEntityLov(entityClass, false);
    }

    /**
     * Returns the lov values based on a named query access
     * @param entityClass entity class to find
     * @param namedQuery to use
     * @param paramName
     * @param paramValue
     * @return
     */
    @Override
    public Collection<ITransferObject> findEntityLov(Class entityClass, String namedQuery, String paramName, Object paramValue) {
        return this.findEntityLov(entityClass, namedQuery, paramName, paramValue, false);
    }

    /**
     * Returns the number of entities in the database
     * @param entityClass
     * @return
     */
    @Override
    public int getEntitiesCount(Class entityClass) {
        // -1 signals any failure, including a missing controller or method.
        int result = -1;
        try {
            Class realEntityClass = getRealEntityClass(entityClass);
            String entityClassName = realEntityClass.getSimpleName();
            // The result is parsed from its string form. A null result becomes "null", the parse
            // fails, and -1 is returned.
            result = Integer.parseInt("" + invokeControllerMethod(entityClass, "" + COUNT_METHOD_PREFIX_NAME + entityClassName + COUNT_METHOD_POSTFIX_NAME, null, null));
        } catch (Exception e) {
            logger.error("getEntitiesCount", e);
        }
        return result;
    }

    /**
     * It will find the collection of all entities by calling
     * "find"//[EntityClass]//"Entities"
     * @param entityClass
     * @param evict
     * @return
     */
    @Override
    public Collection findEntities(final Class entityClass, final boolean evict) {
        // -1 for both values means no paging.
        return this.findEntities(entityClass, -1, -1, evict);
    }

    /**
     * It will find the collection of all entities by calling
     * "find"//[EntityClass]//"Entities"
     * @param entityClass
     * @param maxResults
     * @param firstResult
     * @param evict
     * @return
     */
    @Override
    public Collection findEntities(final Class entityClass, final int maxResults, final int firstResult, final boolean evict) {
        try {
            Class realEntityClass = getRealEntityClass(entityClass);
            // Eviction runs before the read, so the read goes past the cache.
            if (evict) {
                this.evict(entityClass);
            }
            Collection entitiesCollection;
            String entityClassName = realEntityClass.getSimpleName();
            // Paging is applied only when both values differ from -1. Otherwise the whole set is
            // read. For example, Order gives "findOrderEntities".
            if (maxResults != -1 && firstResult != -1) {
                entitiesCollection = (Collection) invokeControllerMethod(entityClass, READ_METHOD_PREFIX_NAME + entityClassName + READ_METHOD_POSTFIX_NAME, new Class[]{int.class, int.class}, new Object[]{maxResults, firstResult});
            } else {
                entitiesCollection = (Collection) invokeControllerMethod(entityClass, READ_METHOD_PREFIX_NAME + entityClassName + READ_METHOD_POSTFIX_NAME, null, null);
            }
            // For wrapper classes, each bean is wrapped through a public constructor that takes
            // the real entity class. If that constructor is missing, the exception is caught and
            // null is returned.
            if (this.isImplementingInterface(entityClass, IPersistenceWrapperEntity.class)) {
                Collection wrapperEntityCollection = new ArrayList(entitiesCollection.size());
                for (Object entityObject : entitiesCollection) {
                    Object wrapperEntityObject = entityClass.getConstructor(realEntityClass).newInstance(entityObject);
                    wrapperEntityCollection.add(wrapperEntityObject);
                }
                return wrapperEntityCollection;
            }
            return entitiesCollection;
        } catch (Exception e) {
            logger.error("findEntities", e);
        }
        return null;
    }

    /**
     * It will find the collection of all entities by calling
     * "find"//[EntityClass]//"Entities"
     * @param entityClass
     * @param maxResults
     * @param firstResult
     * @return
     */
    @Override
    public Collection findEntities(final Class entityClass, final int maxResults, final int firstResult) {
        return findEntities(entityClass, maxResults, firstResult, false);
    }

    /**
     * It will find the entity by calling "find"//[EntityClass]
     * @param entityClass
     * @param idObject
     * @param evict
     * @return
     */
    @Override
    public IPersistenceEntity findEntity(final Class entityClass, final Object idObject, final boolean evict) {
        try {
            Class realEntityClass = getRealEntityClass(entityClass);
            if (evict) {
                this.evict(entityClass);
            }
            String entityClassName = realEntityClass.getSimpleName();
            // The id's runtime class decides the argument type, unless an annotated FIND_ENTITY
            // method with one parameter exists. A null id ends in the catch below and returns
            // null.
            IPersistenceEntity entity = (IPersistenceEntity) invokeControllerMethod(entityClass, READ_METHOD_PREFIX_NAME + entityClassName, null, new Object[]{idObject});
            if (this.isImplementingInterface(entityClass, IPersistenceWrapperEntity.class)) {
                return (IPersistenceEntity) entityClass.getConstructor(realEntityClass).newInstance(entity);
            }
            return entity;
        } catch (Exception e) {
            logger.error("findEntity", e);
            return null;
        }
    }

    /**
     * It will create the lov from all entities of the class
     * @param entityClass
     * @param evict clears the entity cache
     * @return Collection<ITransferObject>
     */
    @Override
    public Collection<ITransferObject> findEntityLov(final Class entityClass, final boolean evict) {
        Collection<ITransferObject> lov = null;
        try {
            // If the find fails, it returns null, and createLov then also returns null.
            Collection<IPersistenceEntity> entitiesCollection = this.findEntities(entityClass, evict);
            lov = createLov(entitiesCollection);
        } catch (Exception e) {
            logger.error("findEntityLovs", e);
        }
        return lov;
    }

    /**
     * Returns the lov values based on a named query access
     * @param entityClass entity class to find
     * @param namedQuery to use
     * @param paramName
     * @param paramValue
     * @param evict
     * @return
     */
    @Override
    public Collection<ITransferObject> findEntityLov(final Class entityClass, final String namedQuery, final String paramName, final Object paramValue, final boolean evict) {
        Collection<ITransferObject> lov = null;
        try {
            // A failed query leads to a null result here as well.
            Collection<IPersistenceEntity> entitiesCollection = this.findEntitiesByNamedQuery(entityClass, namedQuery, paramName, paramValue, evict);
            lov = this.createLov(entitiesCollection);
        } catch (Exception e) {
            logger.error("findEntityLovs", e);
        }
        return lov;
    }

    /**
     * Refreshes the entity from the database level
     * @param <T>
     * @param entity
     * @return
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    @Override
    public <T extends IPersistenceEntity> T refreshEntityFromDB(T entity) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Collection<T> entitiesToRefresh = new ArrayList<T>(1);
        entitiesToRefresh.add(entity);
        Collection<T> refreshedEntities = this.refreshEntitiesFromDB(entitiesToRefresh);
        // Only the first refreshed entity is returned. An empty result throws
        // NoSuchElementException.
        return (T) refreshedEntities.iterator().next();
    }

    /**
     * Persists an Entity
     * @param entity
     */
    @Override
    public void createEntity(IPersistenceEntity entity) {
        // A wrapper is replaced by its bean, so the controller is resolved from the bean's class
        // and receives the bean.
        if (entity instanceof IPersistenceWrapperEntity) {
            entity = ((IPersistenceWrapperEntity) entity).getEntityBean();
        }
        // The autoCommit flag is passed as the second argument to the controller's create method.
        invokeControllerMethod(entity.getClass(), CREATE_METHOD_NAME, new Class[]{IPersistenceEntity.class, boolean.class}, new Object[]{entity, isAutoCommit()});
    }

    /**
     * Updates an Entity
     * @param entity
     */
    @Override
    public void updateEntity(IPersistenceEntity entity) {
        if (entity instanceof IPersistenceWrapperEntity) {
            entity = ((IPersistenceWrapperEntity) entity).getEntityBean();
        }
        invokeControllerMethod(entity.getClass(), UPDATE_METHOD_NAME, new Class[]{IPersistenceEntity.class, boolean.class}, new Object[]{entity, isAutoCommit()});
    }

    /**
     * Deletes an Entity
     * @param entity
     */
    @Override
    public void deleteEntity(IPersistenceEntity entity) {
        try {
            // The controller's destroy method receives the id value, declared as Object, and the
            // autoCommit flag.
            invokeControllerMethod(entity.getClass(), DELETE_METHOD_NAME, new Class[]{Object.class, boolean.class}, new Object[]{entity.getIdFieldValue(), isAutoCommit()});
        } catch (IllegalAccessException ex) {
            logger.error("deleteEntity", ex);
            throw new RuntimeException(ex);
        } catch (InvocationTargetException ex) {
            logger.error("deleteEntity", ex);
            throw new RuntimeException(ex);
        } catch (NoSuchMethodException ex) {
            logger.error("deleteEntity", ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String getControllerPackage() {
        return this.CONTROLLER_PACKAGE;
    }

    @Override
    public String getControllerPostFixName() {
        return this.CONTROLLER_POSTFIX_NAME;
    }

    @Override
    public void setControllerPostFixName(final String controllerPostFixName) {
        this.CONTROLLER_POSTFIX_NAME = controllerPostFixName;
    }

    @Override
    public boolean isContainerManagedTransaction() {
        return containerManagedTransaction;
    }

    @Override
    public void setContainerManagedTransaction(boolean containerManagedTransaction) {
        this.containerManagedTransaction = containerManagedTransaction;
    }

    @Override
    public Class getGenericControllerClass() {
        return genericControllerClass;
    }

    /**
     * controller class to use for Controllers created dynamically in the case we don't have the class annotation
     * PersistenceController defined to know the controller class used for a certain entity class
     */
    @Override
    public void setGenericControllerClass(Class controllerClass, Object... params) {
        genericControllerClass = controllerClass;
        // A copy of the array is kept, so later changes by the caller do not affect it. Null stays
        // null.
        genericControllerClassParams = params != null ? params.clone() : params;
    }

    /**
     * parameters used when creating an entity controller that isn't a generic controller:
     * passed to a constructor taking an Object[], otherwise
     * the [0] value is used as the PersistenceUnitName and the [1] value as the IEntityManagerCreator
     * class name java.lang.String arguments
     * @param controllerClassParams
     */
    @Override
    public void setControllerClassParams(Object[] controllerClassParams) {
        // The array is copied on the way in. The getter returns the internal array.
        this.controllerClassParams = controllerClassParams != null ? controllerClassParams.clone() : controllerClassParams;
    }

    @Override
    public Object[] getControllerClassParams() {
        return controllerClassParams;
    }

    public Class getPersistenceController(Class entityClass) {
        try {
            Class controllerClass;
            String controllerPackage = this.CONTROLLER_PACKAGE;
            if (controllerPackage == null) {
                //asume that we are using: controllers and entities tags in the java package 
                controllerPackage = entityClass.getPackage().getName().replaceAll("entities", "controllers");
            }
            // The annotation takes precedence over the naming convention.
            PersistenceController persistenceControllerAnnotation = (PersistenceController) entityClass.getAnnotation(PersistenceController.class);
            if (persistenceControllerAnnotation != null) {
                return persistenceControllerAnnotation.value();
            }
            // A dot is added unless the package is blank or already ends with one. For example,
            // "app.controllers" with Order and the postfix "Controller" gives
            // "app.controllers.OrderController", and an empty package gives "OrderController".
            controllerClass = Class.forName((controllerPackage.trim().length() > 0 && !controllerPackage.trim().endsWith(".") ? controllerPackage + "." : controllerPackage) + entityClass.getSimpleName() + this.CONTROLLER_POSTFIX_NAME);
            return controllerClass;
        } catch (Exception e) {
            logger.warn("BaseBLController: getPersistenceController >> using GenericController:" + getGenericControllerClass().getName() + "  for entity: " + entityClass);
        }
        return null;
    }

    /**
     * indicates if we want to make a commit after each call - default value: true
     * @return
     */
    public boolean isAutoCommit() {
        return autoCommit;
    }

    /**
     * to configure if we want to perform a commit after each call - default value: true
     * @param autoCommit
     */
    public void setIsAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    /**
     * used if we want to initialize another InitialContext instead of the local one
     * @return
     */
    public InitialContext getContext() {
        return context;
    }

    /**
     * used if we want to initialize another InitialContext instead of the local one
     * @param context
     */
    public void setContext(InitialContext context) {
        this.context = context;
    }

    /**
     * used to get entity controllers using a context lookUp string instead of using this java package construction
     * @return
     */
    public String getContextLookUpString() {
        return contextLookUpString;
    }

    /**
     * used to get controllers using a context lookUp string instead of using this java package construction
     * @param contextLookUpString
     */
    public void setContextLookUpString(String contextLookUpString) {
        this.contextLookUpString = contextLookUpString;
    }

    /**
     * Changes only the class. Previously set params remain in use.
     */
    public void setGenericControllerClass(Class genericControllerClass) {
        this.genericControllerClass = genericControllerClass;
    }

    public Object[] getGenericControllerClassParams() {
        return genericControllerClassParams;
    }

    public void setGenericControllerClassParams(Object[] genericControllerClassParams) {
        this.genericControllerClassParams = genericControllerClassParams != null ? genericControllerClassParams.clone() : genericControllerClassParams;
    }

    /**
     * Matches on the annotation value and the parameter count only, never on parameter types. The
     * first match in getMethods() order wins, and that order is not specified. A null argClasses
     * matches only zero-argument methods.
     */
    public Method getMethodFromAnnotation(Class controllerClass, Class[] argClasses, MethodType methodType) {
        try {
            int parametersLength;
            Method[] methods = controllerClass.getMethods();
            PersistenceMethodType pmt;
            for (Method method : methods) {
                pmt = method.getAnnotation(PersistenceMethodType.class);
                if (pmt != null) {
                    if (pmt.value().equals(methodType)) {
                        parametersLength = method.getParameterTypes().length;
                        if ((argClasses == null && parametersLength == 0) || (argClasses != null && parametersLength == argClasses.length)) {
                            return method;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("getMethodFromAnnotation", e);
            return null;
        }
        return null;
    }

    protected Object invokeControllerMethod(Class entityClass, String methodName, final Class[] argClasses, final Object[] argObjects) {
        try {
            Class realEntityClass = this.getRealEntityClass(entityClass);
            Class persistenceControllerClass = getPersistenceController(realEntityClass);
            if (persistenceControllerClass == null) {
                // No controller class was found, so the entity name is removed from the method
                // name for the generic controller. For example, "findOrderEntities" becomes
                // "findEntities" and "getOrderCount" becomes "getCount". Every occurrence of the
                // simple name is removed, not only the first.
                methodName = methodName.replace(realEntityClass.getSimpleName(), "");
                persistenceControllerClass = this.getGenericControllerClass();
            }
            Method readMethod = null;
            Class[] calculatedClassMethodArgs = null;
            // When no types are given, they are taken from the runtime classes of the arguments.
            // Primitives therefore appear boxed (Integer, not int), and a null argument throws a
            // NullPointerException here.
            if (argClasses == null) {
                if (argObjects != null && argObjects.length > 0) {
                    calculatedClassMethodArgs = new Class[argObjects.length];
                    for (int i = 0; i < argObjects.length; i++) {
                        calculatedClassMethodArgs[i] = argObjects[i].getClass();
                    }
                }
            }
            // The Entities check must come before the plain find check, because
            // "findOrderEntities" also starts with "find". Create, edit and destroy match none of
            // these branches and go straight to the reflective lookup below.
            if (methodName.startsWith(READ_METHOD_PREFIX_NAME) && methodName.endsWith(READ_METHOD_POSTFIX_NAME)) {
                readMethod = getMethodFromAnnotation(persistenceControllerClass, argClasses == null ? calculatedClassMethodArgs : argClasses, MethodType.FIND_ENTITIES);
            } else if (methodName.startsWith(READ_METHOD_PREFIX_NAME)) {
                readMethod = getMethodFromAnnotation(persistenceControllerClass, argClasses == null ? calculatedClassMethodArgs : argClasses, MethodType.FIND_ENTITY);
            } else if (methodName.startsWith(COUNT_METHOD_PREFIX_NAME) && methodName.endsWith(COUNT_METHOD_POSTFIX_NAME)) {
                readMethod = getMethodFromAnnotation(persistenceControllerClass, argClasses == null ? calculatedClassMethodArgs : argClasses, MethodType.GET_ENTITIES_COUNT);
            }
            if (readMethod == null) {
                // getMethod finds public methods, including inherited ones. getDeclaredMethod is
                // the fallback for non-public methods declared on the class itself. Both need an
                // exact match on parameter types.
                if (argClasses == null && calculatedClassMethodArgs == null) {
                    try {
                        readMethod = persistenceControllerClass.getMethod(methodName);
                    } catch (NoSuchMethodException nsme) {
                        readMethod = persistenceControllerClass.getDeclaredMethod(methodName);
                    }
                } else {
                    try {
                        readMethod = persistenceControllerClass.getMethod(methodName, argClasses == null ? calculatedClassMethodArgs : argClasses);
                    } catch (NoSuchMethodException nsme) {
                        readMethod = persistenceControllerClass.getDeclaredMethod(methodName, argClasses == null ? calculatedClassMethodArgs : argClasses);
                    }
                }
                try {
                    // A SecurityException is ignored here. Invoking a non-public method may then
                    // fail with an IllegalAccessException.
                    readMethod.setAccessible(true);
                } catch (SecurityException e) {
                }
            }
            Object persistenceController;
            //check if the GENERIC CONTROLLER IS USED AND IF IT IS THE USER IF HE USES
            //a parameterized controller, so it will be used the same controller class
            if (IGenericEntitiesController.class.isAssignableFrom(persistenceControllerClass)) {
                // params[0] is the persistence unit name and params[1] is the entity manager
                // creator class name, both taken through toString(). A missing entry gives null,
                // and a null element throws a NullPointerException.
                String persistenceUnitName = this.genericControllerClassParams != null && this.genericControllerClassParams.length > 0 ? this.genericControllerClassParams[0].toString() : null;
                String iEntityManagerCreatorClassName = this.genericControllerClassParams != null && this.genericControllerClassParams.length > 1 ? this.genericControllerClassParams[1].toString() : null;
                if (this.genericControllerClassParams != null) {
                    try {
                        persistenceController = persistenceControllerClass.getConstructor(String.class, String.class, Class.class).newInstance(persistenceUnitName, iEntityManagerCreatorClassName, realEntityClass);
                    } catch (Exception ex2) {
                        persistenceController = persistenceControllerClass.getConstructor(String.class, String.class).newInstance(persistenceUnitName, iEntityManagerCreatorClassName);
                    }
                } else {
                    try {
                        persistenceController = persistenceControllerClass.getConstructor(Class.class).newInstance(realEntityClass);
                    } catch (Exception ex2) {
                        persistenceController = persistenceControllerClass.newInstance();
                    }
                }
                ((IGenericEntitiesController) persistenceController).setEntityBeanClass(realEntityClass);
            } //USE A CUSTOM CONTEXT LOOKUP???
            else if (this.getContext() != null && this.getContextLookUpString() != null) {
                persistenceController = this.getContext().lookup(this.getContextLookUpString());
            } //if it's an ejb bean we don't pass any parameters but we check if the user has used a parameterized controller
            else if (this.controllerClassParams != null) {
                try {
                    // The array is wrapped so that newInstance passes it as a single Object[]
                    // argument instead of spreading its elements across the constructor
                    // parameters.
                    persistenceController = persistenceControllerClass.getConstructor(Object[].class).newInstance(new Object[]{this.controllerClassParams});
                } catch (Exception ex2) {
                    // Fallback when no Object[] constructor exists: the first two params become
                    // the two String constructor arguments.
                    String persistenceUnitName = this.controllerClassParams != null && this.controllerClassParams.length > 0 ? this.controllerClassParams[0].toString() : null;
                    String iEntityManagerCreatorClassName = this.controllerClassParams != null && this.controllerClassParams.length > 1 ? this.controllerClassParams[1].toString() : null;
                    persistenceController = persistenceControllerClass.getConstructor(String.class, String.class).newInstance(persistenceUnitName, iEntityManagerCreatorClassName);
                }
            } else {
                persistenceController = persistenceControllerClass.newInstance();
            }
            //check if we use container managed transactions
            if (this.isContainerManagedTransaction()) {
                try {
                    Object value = this.isContainerManagedTransaction();
                    Method cmtMethod = persistenceControllerClass.getMethod(CMT_METHOD_NAME, boolean.class);
                    invokeControllerMethod(cmtMethod, persistenceController, new Object[]{value});
                } catch (Exception e) {
                }
            }
            // A null argument array becomes an empty one, so no-arg methods are invoked correctly.
            return invokeControllerMethod(readMethod, persistenceController, argObjects == null ? new Object[]{} : argObjects);
        } catch (Exception e) {
            logger.error("invokeControllerMethod", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Single point through which every reflective call passes, so subclasses can override it.
     */
    protected Object invokeControllerMethod(Method method, Object instance, Object[] args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        return method.invoke(instance, args);
    }

    /**
     * Called before reads when the evict flag is true.
     */
    protected abstract void evict(Class entityClass);

    /**
     * Maps the class given by callers to the class whose simple name builds method names and whose
     * controller is looked up.
     */
    protected abstract Class getRealEntityClass(Class entityClass);
}
