/*
 * Base for JPA controllers that wraps the subclass's create, edit and destroy operations in
 * transactions. It chooses between resource-local EntityTransaction handling and JTA
 * UserTransaction handling from the transaction type JPAHelper reports for the persistence unit.
 * The constructor calls initialize, which sets the unit name, transaction type and creator class
 * name that later calls read. The shared entityManager is created lazily by getEntityManager and
 * closed after each commit or rollback, so the next call gets a fresh one. Under container-managed
 * transactions, start, commit and rollback return without acting.
 */
package integration.controller.impl.jpa;

import integration.BasePersistenceEntity;
import integration.IPersistenceEntity;
import integration.IPersistenceWrapperEntity;
import integration.controller.BasePersistenceController;
import integration.controller.impl.jpa.emcreators.impl.JTAContainerManagedEntityManagerCreator;
import integration.enums.jpa.TRANSACTION_TYPE;
import integration.helpers.JPAHelper;
import integration.impl.jpa.BasePersistenceJPAEntity;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.RollbackException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BasePersistenceJPAController extends BasePersistenceController {

	/**
	 * Persistence unit used when initialize receives a null name.
	 */
	public static final String DEFAULT_PERSISTENCE_UNIT_NAME = "FrameworkPU";

	/**
	 * Filled by container injection when available; otherwise initializeTransaction obtains it
	 * from JPAHelper for JTA units, and resetEntityManagerAndTransaction rolls it back and clears
	 * it.
	 */
	@Resource
	protected UserTransaction utx = null;

	/**
	 * Stays null if JPAHelper resolves no type for the unit; the transaction methods then fail on
	 * their equals call and rethrow wrapped.
	 */
	protected TRANSACTION_TYPE transactionType = null;
	/**
	 * Shared by every operation of this controller; commit and rollback close it, and
	 * getEntityManager replaces it when null or closed.
	 */
	protected EntityManager entityManager = null;
	protected String persistenceUnitName = null;
	/**
	 * Selects the creator JPAHelper uses for new entity managers and decides whether
	 * closeEntityManager closes them.
	 */
	protected String iEntityManagerCreatorClassName = null;
	protected JPAHelper jpaHelper = new JPAHelper();

	protected final Logger logger = LoggerFactory.getLogger(BasePersistenceJPAController.class);

	public BasePersistenceJPAController(){
		// Null arguments select the default persistence unit and leave the creator class name
		// unset.
		this(null, null);
	}
	
	public BasePersistenceJPAController(String persistenceUnitName, String iEntityManagerCreatorClassName){
		// Registration uses the raw unit name, which is still null if the caller passed null; the
		// default name is substituted only inside initialize.
		if(iEntityManagerCreatorClassName != null && !iEntityManagerCreatorClassName.equals(DEFAULT_PERSISTENCE_UNIT_NAME))
			jpaHelper.addEmCreator(persistenceUnitName, iEntityManagerCreatorClassName);
		initialize(persistenceUnitName, iEntityManagerCreatorClassName);
	}

	/**
	 * Creates a new entity
	 * 
	 * @throws Exception
	 */
	@Override
	public abstract void create(IPersistenceEntity entity) throws Exception;
	
	/**
	 * Updates an existing entity
	 * 
	 * @param entity
	 * @throws Exception
	 */
	@Override
	public abstract void edit(IPersistenceEntity entity) throws Exception;

	/**
	 * Destroys/deletes an entity
	 * 
	 * @param idObject
	 * @throws Exception
	 */
	@Override
	public abstract void destroy(Object idObject) throws Exception;
	
	/**
	 * Creates a new entity and commits the transaction if completeTransaction == true
	 * 
	 * @param entity
	 * @param completeTransaction
	 * @throws Exception
	 */
	@Override
	public void create(IPersistenceEntity entity, boolean completeTransaction) throws Exception {
		try {
			// Called even under container-managed transactions because startTransaction returns
			// early in that mode; if a transaction is already active it is only returned.
			startTransaction();
			// A wrapper entity is replaced by its unwrapped bean before persisting; because the
			// variable is reassigned, a later failure is logged against the bean.
			if(entity instanceof IPersistenceWrapperEntity)
				entity = ((BasePersistenceJPAEntity) entity).getUnwrappedEntityBean((BasePersistenceEntity) entity);
			create(entity);
			// With completeTransaction false the transaction stays open, so further calls keep
			// working in it until the caller commits.
			if(completeTransaction)
				commitTransaction();
		}catch(Exception e){
			// Logs the entity and any validation violations before rollback, so the details are
			// recorded even if rollback also fails.
			logConstraintViolation(e, entity);
			// Rollback happens only when this call ends the transaction; otherwise the still-open
			// transaction is left to the caller.
			if(completeTransaction){
				try{
					rollbackTransaction();
				}catch(Exception e2){
					// append the rollback failure's stack trace to the original exception
					List eStackTraceList = Arrays.asList(e.getStackTrace());
					// The copy is needed because Arrays.asList returns a fixed-size list whose
					// addAll throws UnsupportedOperationException.
					eStackTraceList = new ArrayList(eStackTraceList);
					eStackTraceList.addAll(Arrays.asList(e2.getStackTrace()));
					// The original exception keeps its type and message and only its trace grows,
					// e.g. 12 frames plus 8 from the rollback failure give 20.
					e.setStackTrace((StackTraceElement[]) eStackTraceList.toArray(new StackTraceElement[] {}));
				}
			}
			throw e;
		}
	}

	
	/**
	 * Updates an existing entity and commits the transaction if completeTransaction == true
	 * 
	 * @param entity
	 * @param completeTransaction
	 * @throws Exception
	 */
	@Override
	public void edit(IPersistenceEntity entity, boolean completeTransaction) throws Exception {
		try {
			startTransaction();
			// Same unwrapping as create, so the subclass's edit receives the bean whenever the
			// argument is a wrapper.
			if(entity instanceof IPersistenceWrapperEntity)
				entity = ((BasePersistenceJPAEntity) entity).getUnwrappedEntityBean((BasePersistenceEntity) entity);
			edit(entity);
			if(completeTransaction)
				commitTransaction();
		}catch(Exception e){
			logConstraintViolation(e, entity);
			if(completeTransaction){
				try{
					rollbackTransaction();
				}catch(Exception e2){
					List<StackTraceElement> eStackTraceList = Arrays.asList(e.getStackTrace());
					eStackTraceList = new ArrayList<StackTraceElement>(eStackTraceList);
					eStackTraceList.addAll(Arrays.asList(e2.getStackTrace()));
					e.setStackTrace(eStackTraceList.toArray(new StackTraceElement[] {}));
				}
			}
			throw e;
		}
	}	

	/**
	 * Destroys/deletes an entity and commits the transaction if completeTransaction == true
	 * 
	 * @param idObject
	 * @param completeTransaction
	 * @throws Exception
	 */
	@Override
	public void destroy(Object idObject, boolean completeTransaction) throws Exception {
		try {
			startTransaction();
			// No entity is available here, so unlike create and edit a failure is not passed to
			// logConstraintViolation.
			destroy(idObject);
			if(completeTransaction)
				commitTransaction();
		}catch(Exception e){
			if(completeTransaction){
				try{
					rollbackTransaction();
				}catch(Exception e2){
					List eStackTraceList = Arrays.asList(e.getStackTrace());
					eStackTraceList = new ArrayList(eStackTraceList);
					eStackTraceList.addAll(Arrays.asList(e2.getStackTrace()));
					e.setStackTrace((StackTraceElement[]) eStackTraceList.toArray(new StackTraceElement[] {}));
				}
			}
			throw e;
		}
	}
	
	/**
	 * Gets the entities associations by invocation of the getter method for the selected lazy association
	 * 
	 * @param entity
	 * @param methodName
	 * @return
	 */
	public Object getLazyEntitiesAssociations(BasePersistenceJPAEntity entity, String methodName){
		try {
			// Passes the entity's class and id rather than the instance, so the helper works
			// through this controller's current entity manager.
			return jpaHelper.getLazyEntitiesAssociations(getEntityManager(), entity.getClass(), entity.getIdFieldValue(), methodName);
		} catch (IllegalAccessException e) {
			// Reflection failures are logged and fall through to return null, so null here means
			// either a null association or a logged failure.
			logger.error("getLazyEntitiesAssociations", e);
		} catch (InvocationTargetException e) {
			logger.error("getLazyEntitiesAssociations", e);
		} catch (NoSuchMethodException e) {
			logger.error("getLazyEntitiesAssociations", e);
		}
		return null;
	}
	
	/**
	 * Gets a wrapper entity for the provided {@link BasePersistenceJPAEntity} entity 
	 * 
	 * @param entity
	 * @param wrapperClass
	 * @return
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws NoSuchMethodException 
	 */
	public <T extends IPersistenceWrapperEntity> T getWrapperEntity(BasePersistenceJPAEntity entity, Class<T> wrapperClass) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException{
		return entity.getWrapperEntity(wrapperClass);
	}
	
	/**
	 * Gets a Collection of wrapper entities for the provided {@link BasePersistenceJPAEntity} entities 
	 * 
	 * @param entityCollection
	 * @param wrapperClass
	 * @return
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws NoSuchMethodException 
	 */
	public <T extends IPersistenceWrapperEntity, S extends BasePersistenceJPAEntity> Collection<T> getWrapperEntityCollection(Collection<S> entityCollection, Class<T> wrapperClass) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException{
		Collection<T> wrappedEntitiesCollection = new ArrayList<T>();
		
		// Delegates to the first element's own method with the whole collection; a null or empty
		// collection yields a new empty list.
		if(entityCollection != null && entityCollection.size() > 0)
			return entityCollection.iterator().next().getWrapperEntityCollection(entityCollection, wrapperClass);
		
		return wrappedEntitiesCollection;
	}
	
	public TRANSACTION_TYPE getTransactionType() {
		return transactionType;
	}

	public EntityManager getEntityManager() {
		return getEntityManager(false);
	}
	
	public void setEntityManager(EntityManager entityManager){
		this.entityManager = entityManager;
	}

	public EntityManager getEntityManager(boolean newInstance) {
		// A new manager is obtained when forced, when none exists, or when the current one was
		// closed, e.g. by commitTransaction; otherwise the same instance is reused.
		if(newInstance || entityManager == null || !entityManager.isOpen())
			entityManager = jpaHelper.getEntityManager(transactionType, persistenceUnitName, iEntityManagerCreatorClassName);
		return entityManager;
	}

	/**
	 * Starts a transaction and returns it
	 * 
	 * @return
	 */
	@Override
	public Object startTransaction() {
		if(isContainerManagedTransaction())
			return null;
		
		Object transObject = getTransaction();
		// An already active transaction is reused instead of begun again, so repeated calls with
		// completeTransaction false share it.
		if (!isTransactionActive())
			try {
				if (transactionType.equals(TRANSACTION_TYPE.RESOURCE_LOCAL)) {
					((EntityTransaction) transObject).begin();
				} else if (transactionType.equals(TRANSACTION_TYPE.JTA)) {
					((UserTransaction) transObject).begin();
					// Only an existing open manager is enlisted in the newly begun JTA
					// transaction; a join failure is logged and the transaction stays begun.
					if(entityManager != null && entityManager.isOpen()){
						try{
							entityManager.joinTransaction();
						}catch(Exception e){
							logger.error("startTransaction::joinTransaction", e);
						}
					}
				}
			} catch (Exception e) {
				logger.error("startTransaction", e);
				// Begin failures propagate unchecked, so create, edit and destroy reach their
				// rollback handling.
				throw new RuntimeException(e);
			}
		return transObject;
	}

	/**
	 * Commits the transaction to the db
	 * 
	 * @throws RemoteException
	 */
	@Override
	public void commitTransaction() throws RemoteException {
		if(isContainerManagedTransaction())
			return;
		
		try {
			if (transactionType.equals(TRANSACTION_TYPE.RESOURCE_LOCAL)) {
				EntityManager tempEntityManager = getEntityManager();
				tempEntityManager.getTransaction().commit();
			} else if (transactionType.equals(TRANSACTION_TYPE.JTA)) {
				// JTA commits go through utx, which getTransaction prepared when the transaction
				// started.
				utx.commit();
			}
		} catch (Exception e) {
			logger.error("commitTransaction", e);
			// No entity is known here, so only validation violations are logged.
			logConstraintViolation(e, null);
			
			// Wrapped to match the RemoteException the interface declares; the cause is kept.
			throw new RemoteException("failed commit Transaction in framework : " + e.getMessage(), e);
		} finally {
			// Runs on success and failure, so a commit ends this manager's use unless the
			// container-managed creator is configured.
			closeEntityManager();
		}
	}

	/**
	 * Rollbacks the transaction to the db
	 */
	@Override
	public void rollbackTransaction() {
		if(isContainerManagedTransaction())
			return;

		try {
			if (transactionType.equals(TRANSACTION_TYPE.RESOURCE_LOCAL)) {
				EntityManager tempEntityManager = getEntityManager();
				tempEntityManager.getTransaction().rollback();
			} else if (transactionType.equals(TRANSACTION_TYPE.JTA)) {
				utx.rollback();
			}
		} catch (Exception e) {
			logger.error("rollbackTransaction", e);
			// This unchecked exception is what the rollback catch blocks in create, edit and
			// destroy receive and merge into the original trace.
			throw new RuntimeException(e);
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Returns the current transaction
	 * 
	 * @return
	 */
	@Override
	public Object getTransaction() {
		try {
			if (transactionType.equals(TRANSACTION_TYPE.RESOURCE_LOCAL)) {
				EntityManager tempEntityManager = getEntityManager();
				// For resource-local units the transaction belongs to the current entity manager,
				// so replacing the manager also replaces its transaction.
				return tempEntityManager.getTransaction();
			} else if (transactionType.equals(TRANSACTION_TYPE.JTA)) {
				// Makes sure utx is available before it is returned.
				initializeTransaction();
				return utx;
			}
		} catch (Exception e) {
			logger.error("getTransaction", e);
			throw new RuntimeException(e);
		}
		// Transaction types other than the two handled yield null.
		return null;
	}

	/**
	 * Checks if the transaction is active in the db
	 * 
	 * @return
	 */
	@Override
	public boolean isTransactionActive() {
		Object transObject = getTransaction();

		try {
			if (transactionType.equals(TRANSACTION_TYPE.RESOURCE_LOCAL)) {
				return ((EntityTransaction) transObject).isActive();
			} else if (transactionType.equals(TRANSACTION_TYPE.JTA)) {
				// Only STATUS_ACTIVE counts; a JTA transaction in any other status, such as marked
				// for rollback, is reported inactive.
				return ((UserTransaction) transObject).getStatus() == Status.STATUS_ACTIVE;
			}
		} catch (Exception e) {
			logger.error("isTransactionActive", e);
			throw new RuntimeException(e);
		}
		return false;
	}

	/**
	 * Initializes the transaction to the db
	 * 
	 * @throws NamingException
	 */
	@Override
	public void initializeTransaction() throws NamingException {
		// An injected or earlier obtained utx is kept; only a missing one is fetched from
		// JPAHelper.
		if (transactionType.equals(TRANSACTION_TYPE.JTA) && utx == null) {
			utx = jpaHelper.initializeJTATransaction();
		}
	}

	public void resetEntityManagerAndTransaction() {
		if (entityManager != null){
			// Closing and dropping the manager makes the next getEntityManager call create a fresh
			// one.
			entityManager.close();
			entityManager = null;
		}
		if (utx != null){
			try {
                                // Pending JTA work is rolled back before the reference is dropped.
                                utx.rollback();
			}catch(Exception e){
                                // The reference is cleared even when rollback fails, so a later
                                // initializeTransaction fetches a new one.
                                utx = null;
				throw new RuntimeException(e);
			}
			utx = null;
		}
	}
	
	public void logConstraintViolation(Exception e, IPersistenceEntity entity){
		ConstraintViolationException constraintViolationException = null;
		// Only the direct cause of a JPA or JTA RollbackException is examined, so a violation
		// nested deeper is not found.
		if(((e instanceof RollbackException) || (e instanceof javax.transaction.RollbackException)) && e.getCause() != null && (e.getCause() instanceof ConstraintViolationException))
			constraintViolationException = (ConstraintViolationException) e.getCause();
		else if (e instanceof ConstraintViolationException)
			constraintViolationException = (ConstraintViolationException) e;
		
		if(entity != null){
			try{
				// Each lookup falls back to an empty string so one failing getter still lets the
				// rest be logged; the outer catch keeps logging from replacing the exception being
				// handled.
				String idFieldValue = "";
				String transientFieldValue = ""; 
				try{idFieldValue = entity.getIdFieldValue().toString();}catch(Exception e2){;}
				try{transientFieldValue = entity.getTransientId();}catch(Exception e2){;}
				logger.error("[Exception] for entity [class - " + entity.getClass() + "]: " + entity + "  [id]: " + idFieldValue + "  [transid]: " + transientFieldValue);
			}catch(Exception e2){;}
		}
		
		if(constraintViolationException != null){
			Set<ConstraintViolation<?>> constraintViolations = constraintViolationException.getConstraintViolations();
			// Logs one line per violation with its message and rejected value.
			for(ConstraintViolation<?> constraintViolation : constraintViolations){
				logger.error("[constraintViolation] message: " + constraintViolation.getMessage() + "  value: " + constraintViolation.getInvalidValue());
			}
		}		
	}
	
	public void closeEntityManager(){
		// The manager is left open only when the creator is
		// JTAContainerManagedEntityManagerCreator; because getEntityManager reopens a null or
		// closed manager first, this call can create a manager just to close it.
		if(iEntityManagerCreatorClassName == null || !iEntityManagerCreatorClassName.equals(JTAContainerManagedEntityManagerCreator.class.getName()))
			getEntityManager().close();
		
	}

	protected void initialize(String persistenceUnitName, String iEntityManagerCreatorClassName) {
		try {
			// Clears any earlier manager and JTA transaction before the unit settings change.
			resetEntityManagerAndTransaction();
			persistenceUnitName = persistenceUnitName == null ? DEFAULT_PERSISTENCE_UNIT_NAME : persistenceUnitName;
			// The type lookup uses the defaulted name, e.g. null becomes FrameworkPU.
			transactionType = jpaHelper.getTransactionType(persistenceUnitName);
			// The unit name is stored only when a transaction type was found; otherwise
			// persistenceUnitName keeps its earlier value.
			if (transactionType != null)
				this.persistenceUnitName = persistenceUnitName;
			// A null creator name keeps the earlier value rather than clearing it.
			if (iEntityManagerCreatorClassName != null)
				this.iEntityManagerCreatorClassName = iEntityManagerCreatorClassName;
		} catch (Exception e) {
			logger.error("BasePersistenceJPAController", e);
			// Any setup failure makes construction fail with an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
