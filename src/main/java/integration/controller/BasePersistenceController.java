package integration.controller;

import integration.IPersistenceEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps the single-argument create, edit and destroy in a transaction. Subclasses supply those
 * operations and the transaction primitives.
 */
public abstract class BasePersistenceController implements IPersistenceController{

	protected boolean containerManagedTransaction = false;
	
	/**
	 * Creates a new entity and commits the transaction if completeTransaction == true
	 * 
	 * @param entity
	 * @param completeTransaction
	 * @throws Exception
	 */
	public void create(IPersistenceEntity entity, boolean completeTransaction) throws Exception{
		try{
			// Under container-managed transactions nothing is started or committed here; the
			// container owns the boundaries.
			if(!isContainerManagedTransaction())
				startTransaction();
			
			create(entity);
			
			// With completeTransaction false the transaction stays open, so several calls can
			// share it and the caller commits once.
			if(!isContainerManagedTransaction() && completeTransaction)
				commitTransaction();
		}catch(Exception e){
			// Rollback only happens when this call owns the transaction. Otherwise the caller
			// decides what to do with the open transaction.
			if(completeTransaction){
				try{
					rollbackTransaction();
				}catch(Exception e2){
					// append the rollback failure's stack trace to the original exception
					List eStackTraceList = new ArrayList(Arrays.asList(e.getStackTrace()));
					// A failing rollback must not hide the original error. Its frames are appended
					// to e, and e is what gets thrown.
					eStackTraceList.addAll(Arrays.asList(e2.getStackTrace()));
					e.setStackTrace((StackTraceElement[]) eStackTraceList.toArray(new StackTraceElement[]{}));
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
	public void edit(IPersistenceEntity entity, boolean completeTransaction) throws Exception{
		try{
			if(!isContainerManagedTransaction())
				startTransaction();
			
			edit(entity);
			
			if(!isContainerManagedTransaction() && completeTransaction)
				commitTransaction();
		}catch(Exception e){
			if(completeTransaction){
				try{
					rollbackTransaction();
				}catch(Exception e2){
					List eStackTraceList = new ArrayList(Arrays.asList(e.getStackTrace()));
					eStackTraceList.addAll(Arrays.asList(e2.getStackTrace()));
					e.setStackTrace((StackTraceElement[]) eStackTraceList.toArray(new StackTraceElement[]{}));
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
	public void destroy(Object idObject, boolean completeTransaction) throws Exception{
		try{
			if(!isContainerManagedTransaction())
				startTransaction();
			
			destroy(idObject);
			
			if(!isContainerManagedTransaction() && completeTransaction)
				commitTransaction();
		}catch(Exception e){
			if(completeTransaction){
				try{
					rollbackTransaction();
				}catch(Exception e2){
					List eStackTraceList = new ArrayList(Arrays.asList(e.getStackTrace()));
					eStackTraceList.addAll(Arrays.asList(e2.getStackTrace()));
					e.setStackTrace((StackTraceElement[]) eStackTraceList.toArray(new StackTraceElement[]{}));
				}
			}
			throw e;
		}		
	}

	public boolean isContainerManagedTransaction() {
		return containerManagedTransaction;
	}

	public void setContainerManagedTransaction(boolean containerManagedTransaction) {
		this.containerManagedTransaction = containerManagedTransaction;
	}
}
