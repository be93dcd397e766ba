package integration.controller;

import integration.IPersistenceEntity;

import java.rmi.RemoteException;

import javax.naming.NamingException;

/**
 * The boolean overloads wrap the single-argument operations in a transaction and commit only when
 * completeTransaction is true. With false, several operations can share one transaction.
 */
public interface IPersistenceController {
	
	/**
	 * Creates a new entity
	 * 
	 * @throws Exception
	 */
	public abstract void create(IPersistenceEntity entity) throws Exception;

	/**
	 * Updates an existing entity
	 * 
	 * @param entity
	 * @throws Exception
	 */
	public abstract void edit(IPersistenceEntity entity) throws Exception;

	/**
	 * Destroys/deletes an entity
	 * 
	 * @param idObject
	 * @throws Exception
	 */
	public abstract void destroy(Object idObject) throws Exception;

	/**
	 * Creates a new entity and commits the transaction if completeTransaction == true
	 * 
	 * @param entity
	 * @param completeTransaction
	 * @throws Exception
	 */
	public abstract void create(IPersistenceEntity entity, boolean completeTransaction) throws Exception;

	/**
	 * Updates an existing entity and commits the transaction if completeTransaction == true
	 * 
	 * @param entity
	 * @param completeTransaction
	 * @throws Exception
	 */
	public abstract void edit(IPersistenceEntity entity, boolean completeTransaction) throws Exception;

	/**
	 * Destroys/deletes an entity and commits the transaction if completeTransaction == true
	 * 
	 * @param idObject
	 * @param completeTransaction
	 * @throws Exception
	 */
	public abstract void destroy(Object idObject, boolean completeTransaction) throws Exception;
	
	/**
	 * Starts a transaction and returns it
	 *
	 * @return
	 */
	public abstract Object startTransaction();

	/**
	 * Commits the transaction to the db
	 *
	 * @throws RemoteException
	 */
	public abstract void commitTransaction() throws RemoteException;

	/**
	 * Rollbacks the transaction to the db
	 */
	public abstract void rollbackTransaction();

	/**
	 * Returns the current transaction
	 *
	 * @return
	 */
	public abstract Object getTransaction();

	/**
	 * Checks if the transaction is active in the db
	 *
	 * @return
	 */
	public abstract boolean isTransactionActive();

	/**
	 * Initializes the transaction to the db
	 *
	 * @throws NamingException
	 */
	public abstract void initializeTransaction() throws NamingException;
	
	/**
	 * When true, the shown implementations skip begin and commit; the JPA controller also skips
	 * rollback, leaving transaction boundaries to the container.
	 */
	public void setContainerManagedTransaction(boolean containerManagedTransaction);
	
	public boolean isContainerManagedTransaction();
}
