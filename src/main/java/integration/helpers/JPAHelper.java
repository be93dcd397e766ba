/*
 * Resolves and caches JPA entity managers per persistence unit. For an entity class it scans every
 * META-INF/persistence.xml on the class path for the unit listing that class, then reads the
 * unit's transaction-type. It then looks up any creator class registered for the unit, reuses a
 * cached open factory, or has EntityManagerCreatorFactory build one manager and caches its
 * factory. Both caches are static, so every instance shares them. It also looks up the JTA
 * UserTransaction and loads lazy associations before closing the manager.
 */
package integration.helpers;

import integration.controller.impl.jpa.emcreators.impl.JTAContainerManagedEntityManagerCreator;
import integration.controller.impl.jpa.factories.EntityManagerCreatorFactory;
import integration.enums.jpa.TRANSACTION_TYPE;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.transaction.UserTransaction;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import services.xml.XMLManager;

public class JPAHelper {

  /**
   * Passed to getResources, so every jar or directory on the class path that holds this file is
   * scanned, not just the first.
   */
  public final static String PATH_PERSISTENCE_CONFIG = "META-INF/persistence.xml";
  public final static String CONTEXT_JTA_TRANSACTION = "java:comp/UserTransaction";
  /**
   * Read as an attribute of the persistence-unit element, not as a child element, in
   * getTransactionType.
   */
  public final static String TAG_NAME_TRANSACTION_TYPE = "transaction-type";
  public final static String TAG_NAME_PERSISTENCE_UNIT = "persistence-unit";
  public final static String ATTRIBUTE_PERSISTENCE_UNIT_NAME = "name";
  public final static String TAG_NAME_CLASS = "class";
  protected final Logger logger = LoggerFactory.getLogger(JPAHelper.class);
  /**
   * Shared by all instances; maps a unit name to its factory. Filled lazily by getEntityManager
   * and emptied per unit by closeEntityManagerFactory.
   */
  protected static final Map<String, EntityManagerFactory> emFactoriesMap = new ConcurrentHashMap<String, EntityManagerFactory>();
  /**
   * Maps a unit name to a fully qualified creator class. Units with no entry fall back to the
   * default creator for their transaction type.
   */
  private static final Map<String, String> emCreatorsMap = new ConcurrentHashMap<String, String>();

  /**
   * The first registration for a unit wins, so later calls with the same name leave the cached
   * factory untouched. A null name or factory makes ConcurrentHashMap throw NullPointerException.
   */
  public void addEmFactory(String persistenceUnitName, EntityManagerFactory emFactory) {
    emFactoriesMap.putIfAbsent(persistenceUnitName, emFactory);
  }

  /**
   * As with factories, the first creator class registered for a unit is kept and later ones are
   * ignored.
   */
  public void addEmCreator(String persistenceUnitName, String emCreatorName) {
    emCreatorsMap.putIfAbsent(persistenceUnitName, emCreatorName);
  }

  /**
   * Matches enum names case-insensitively, so "jta" yields JTA; any other text throws, and a null
   * argument throws NullPointerException.
   */
  public TRANSACTION_TYPE getTransactionTypeFromString(String transactionTypeString) {
    if (transactionTypeString.equalsIgnoreCase(TRANSACTION_TYPE.RESOURCE_LOCAL.name())) {
      return TRANSACTION_TYPE.RESOURCE_LOCAL;
    } else if (transactionTypeString.equalsIgnoreCase(TRANSACTION_TYPE.JTA.name())) {
      return TRANSACTION_TYPE.JTA;
    } else {
      throw new RuntimeException("INVALID TRANSACTION TYPE: " + transactionTypeString);
    }
  }

  /**
   * Returns the declared type of the first matching unit across all scanned resources, or
   * RESOURCE_LOCAL when the attribute is absent. Returns null when no scanned persistence.xml
   * defines the unit.
   */
  public TRANSACTION_TYPE getTransactionType(String persistenceUnitName) throws IOException, ParserConfigurationException, SAXException {
    TRANSACTION_TYPE transactionType = null;
    InputStream inputStream = null;
    try {
      /**
       * Looks for all the existing jar files having /META-INF/persistence.xml
       */
      Enumeration<URL> persistenceResources = getClass().getClassLoader().getResources(PATH_PERSISTENCE_CONFIG);
      while (persistenceResources.hasMoreElements()) {
        URL url = persistenceResources.nextElement();
        //get a factory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // With both external entity features off, the parser does not fetch entities that the
        // descriptor references.
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        //use factory to get an instance of document builder
        DocumentBuilder db = dbf.newDocumentBuilder();
        // For jar and file URLs the content is an InputStream, but JBoss VFS URLs yield a
        // VirtualFile. Its openStream is called by reflection, so this class needs no compile-time
        // dependency on JBoss.
        Object contentObject = url.getContent();
        if (contentObject.getClass().getName().equals("org.jboss.vfs.VirtualFile")) {
          try {
            inputStream = (InputStream)contentObject.getClass().getMethod("openStream").invoke(contentObject);
          } catch (IllegalAccessException ex) {
            logger.error("getTransactionType:while handling org.jboss.vfs.VirtualFile", ex);
          } catch (NoSuchMethodException ex) {
            logger.error("getTransactionType:while handling org.jboss.vfs.VirtualFile", ex);
          } catch (IllegalArgumentException ex) {
            logger.error("getTransactionType:while handling org.jboss.vfs.VirtualFile", ex);
          } catch (InvocationTargetException ex) {
            logger.error("getTransactionType:while handling org.jboss.vfs.VirtualFile", ex);
          }
        } else {
          inputStream = (InputStream)contentObject;
        }
        //create a document from a file presented in the form of InputStream
        Document doc = db.parse(inputStream);
        // Closed right after parsing because the loop reassigns inputStream for the next resource;
        // the finally block closes the last one again.
        inputStream.close();

        NodeList persistenceUnitsNodeList = doc.getElementsByTagName(TAG_NAME_PERSISTENCE_UNIT);
        for (int i = 0; i < persistenceUnitsNodeList.getLength(); i++) {
          Node persistenceUnitNode = persistenceUnitsNodeList.item(i);
          // Every persistence-unit element needs a name attribute; if one lacks it, getNamedItem
          // returns null and this line throws.
          if (persistenceUnitNode.getAttributes().getNamedItem(ATTRIBUTE_PERSISTENCE_UNIT_NAME).getTextContent().
                  equals(persistenceUnitName)) {
            Node nodeTransactionType = persistenceUnitNode.getAttributes().getNamedItem(TAG_NAME_TRANSACTION_TYPE);
            // For example, <persistence-unit name="X"> with no transaction-type attribute yields
            // RESOURCE_LOCAL.
            String transactionTypeName = (nodeTransactionType == null) ? TRANSACTION_TYPE.RESOURCE_LOCAL.name() : nodeTransactionType.getTextContent();
            transactionType = getTransactionTypeFromString(transactionTypeName);
            return transactionType;
          }
        }
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Exception ioException) {
          logger.error("JPAHelper: getActualPersistenceUnitName", ioException);
          // A close failure is rethrown unchecked, which replaces any value or exception coming
          // out of the try block.
          throw new RuntimeException(ioException);
        }
      }
    }

    return transactionType;
  }

  /**
   * Returns the name of the first unit whose class elements list the entity's fully qualified
   * name. Returns null when no unit does, or when any error occurs, which is logged.
   */
  public String getPersistenceUnitName(Class entityClass) {
    String persistenceUnitName = null;
    String entityClassName = entityClass.getName();
    InputStream inputStream = null;
    InputStream unitNamesInputStream = null;

    try {
      /**
       * Looks for all the existing jar files having /META-INF/persistence.xml
       */
      Enumeration<URL> persistenceResources = getClass().getClassLoader().getResources(PATH_PERSISTENCE_CONFIG);
      while (persistenceResources.hasMoreElements()) {
        URL url = persistenceResources.nextElement();
        // Two streams are opened over the same resource: this one is consumed to split out
        // persistence-unit chunks, the next is read afresh to list the units' name attributes.
        inputStream = (InputStream) url.getContent();
        unitNamesInputStream = (InputStream) url.getContent();
        Map<String, Collection<String>> puXMLContentMap = XMLManager.getStAXElementValues(
                TAG_NAME_PERSISTENCE_UNIT, inputStream);
        Collection<String> persistenceUnitXMLChunks = puXMLContentMap.get(TAG_NAME_PERSISTENCE_UNIT);
        Iterator<String> puXMLChunksIterator = persistenceUnitXMLChunks.iterator();
        // Counts units in document order so that the same index picks the name from the attribute
        // array; for example, a match in the third unit reads element 2.
        int i = 0;
        while (puXMLChunksIterator.hasNext()) {
          String persistenceUnitXMLChunk = puXMLChunksIterator.next();
          Map<String, Collection<String>> classXMLContentMap = XMLManager.getStAXElementValues(
                  TAG_NAME_CLASS, persistenceUnitXMLChunk, true);
          Collection<String> classNameValues = classXMLContentMap.get(TAG_NAME_CLASS);
          Iterator<String> classNameValuesIterator = classNameValues.iterator();
          while (classNameValuesIterator.hasNext()) {
            String classNameValue = classNameValuesIterator.next();
            // Class names are trimmed, so whitespace around the text of a class element does not
            // prevent a match.
            if (classNameValue.trim().equals(entityClassName)) {
              persistenceUnitName = XMLManager.getStAXAttrValues(TAG_NAME_PERSISTENCE_UNIT,
                      ATTRIBUTE_PERSISTENCE_UNIT_NAME, unitNamesInputStream)[i];
              return persistenceUnitName;
            }
          }
          i++;
        }
        // Both streams are closed per resource because the next iteration reassigns them.
        inputStream.close();
        unitNamesInputStream.close();
      }
    } catch (Exception ex) {
      logger.error("JPAHelper: getEntityManager", ex);
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Exception ioException) {
          logger.error("JPAHelper: getEntityManager", ioException);
          throw new RuntimeException(ioException);
        }
      }
      if (unitNamesInputStream != null) {
        try {
          unitNamesInputStream.close();
        } catch (Exception ioException) {
          logger.error("JPAHelper: getEntityManager", ioException);
          throw new RuntimeException(ioException);
        }
      }
    }

    return persistenceUnitName;
  }

  /**
   * Null when no factory has been cached for the unit yet.
   */
  public EntityManagerFactory getEmFactory(String persistenceUnitName) {
    return emFactoriesMap.get(persistenceUnitName);
  }

  public String getIEntityManagerCreatorClassName(String persistenceUnitName) {
    return emCreatorsMap.get(persistenceUnitName);
  }

  /**
   * Returns the live shared map, so changes made through it affect every instance.
   */
  public static Map<String, EntityManagerFactory> getEmFactoriesMap() {
    return emFactoriesMap;
  }

  /**
   * Chains unit lookup, transaction type and registered creator. Any failure is logged and returns
   * null; this includes an entity class listed in no unit, because the null unit name then throws
   * in the map lookup.
   */
  public EntityManager getEntityManager(Class entityClass) {
    try {
      String persistenceUnitName = getPersistenceUnitName(entityClass);
      TRANSACTION_TYPE transactionType = getTransactionType(persistenceUnitName);
      String iEntityManagerCreatorClassName = getIEntityManagerCreatorClassName(persistenceUnitName);
      return getEntityManager(transactionType, persistenceUnitName, iEntityManagerCreatorClassName);
    } catch (Exception ex) {
      logger.error("getEntityManager", ex);
    }
    return null;
  }

  /**
   * A container-managed creator bypasses the cache entirely. Otherwise a cached open factory is
   * reused, and when none exists or it is closed, a creator builds one manager whose factory is
   * then cached for later calls.
   */
  public EntityManager getEntityManager(TRANSACTION_TYPE transactionType, String persistenceUnitName, String iEntityManagerCreatorClassName) {
    EntityManager entityManager;
    if ((iEntityManagerCreatorClassName != null) && (iEntityManagerCreatorClassName.equals(JTAContainerManagedEntityManagerCreator.class.getName()))) {
      //the entity manager will be created from the container
      entityManager = EntityManagerCreatorFactory.getEntityManagerCreatorInstance(transactionType, persistenceUnitName,
              iEntityManagerCreatorClassName).getEntityManager();
      //no needed to store something in the registry of EntityManagerCreators and Transactions
    } else {
      EntityManagerFactory emf = getEmFactory(persistenceUnitName);
      // A closed factory is treated like a missing one; for example, after
      // closeEntityManagerFactory the next call rebuilds through the creator.
      if (emf == null || !emf.isOpen()) {
        entityManager = EntityManagerCreatorFactory.getEntityManagerCreatorInstance(transactionType,
                persistenceUnitName, iEntityManagerCreatorClassName).
                getEntityManager();
        // Removal comes first because addEmFactory keeps an existing entry, which would otherwise
        // leave a closed factory cached.
        emFactoriesMap.remove(persistenceUnitName);
        addEmFactory(persistenceUnitName, entityManager.getEntityManagerFactory());
      } else {
        entityManager = emf.createEntityManager();
      }
    }
    return entityManager;
  }

  /**
   * Does a fresh JNDI lookup on each call; a NamingException propagates to the caller.
   */
  public UserTransaction initializeJTATransaction() throws NamingException {
    InitialContext ctx = new InitialContext();
    return (UserTransaction) ctx.lookup(CONTEXT_JTA_TRANSACTION);
  }

  /**
   * This returns the collection of entities assigned to the entity passed as parameter
   *
   * @param entityClass
   * @param entityId
   * @param methodName
   * @return
   */
  public Object getLazyEntitiesAssociations(Class entityClass, Object entityId, String methodName) {
    // The manager obtained here is closed by the overload below; if none could be created, the
    // invocation there fails and null is returned.
    EntityManager entityManager = getEntityManager(entityClass);
    return getLazyEntitiesAssociations(entityManager, entityClass, entityId, methodName);
  }

  /**
   * The same as {@link JPAHelper#getLazyEntitiesAssociations(java.lang.Class, java.lang.Object, java.lang.String)} but passing the EntityManager as parameter
   *
   * @param entityManager
   * @param entityClass
   * @param entityId
   * @param methodName
   * @return
   */
  public Object getLazyEntitiesAssociations(EntityManager entityManager, Class entityClass, Object entityId, String methodName) {
    Object lazyAssociations = null;
    try {
      // getReference may return an uninitialized proxy; calling the getter on it loads state while
      // the manager is still open.
      Object persistedEntity = entityManager.getReference(entityClass, entityId);

      Method getLazyCollectionMethod = entityClass.getMethod(methodName);
      lazyAssociations = getLazyCollectionMethod.invoke(persistedEntity);
      if (lazyAssociations instanceof Collection)
        ((Collection) lazyAssociations).size(); // loads the lazy collection before the entity manager is closed

    } catch (Exception ex) {
      logger.error("getLazyEntitiesAssociations", ex);
    } finally {
      // The manager is closed even on failure, so the result is detached and a manager passed in
      // by the caller cannot be reused afterwards.
      if (entityManager != null)
        entityManager.close();
    }
    return lazyAssociations;
  }

  /**
   * The unit must have a cached factory; otherwise remove returns null and close throws
   * NullPointerException. The entry is removed before closing, so the next getEntityManager call
   * rebuilds it.
   */
  public void closeEntityManagerFactory(String persistenceUnitName) {
    EntityManagerFactory emf = emFactoriesMap.remove(persistenceUnitName);
    emf.close();
  }

}
