package integration.controller.impl.jpa;

import integration.IPersistenceEntity;
import integration.annotations.MethodType;
import integration.annotations.PersistenceMethodType;
import integration.controller.IGenericEntitiesController;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaQuery;

/**
 * JPA controller used for any entity class that has no controller of its own
 */
public class GenericJPAController<T> extends BasePersistenceJPAController implements IGenericEntitiesController<T> {

	protected Class<T> entityBeanClass = null;

	public GenericJPAController(){
		super();
	}

	public GenericJPAController(Class<T> entityBeanClass){
		super();
		this.entityBeanClass = entityBeanClass;
	}

	public GenericJPAController(String persistenceUnitName, String iEntityManagerCreatorClassName){
		super(persistenceUnitName, iEntityManagerCreatorClassName);
	}

	public GenericJPAController(String persistenceUnitName, String iEntityManagerCreatorClassName, Class<T> entityBeanClass){
		super(persistenceUnitName, iEntityManagerCreatorClassName);
		this.entityBeanClass = entityBeanClass;
	}

	@Override
	public Class<T> getEntityBeanClass() {
		return entityBeanClass;
	}

	@Override
	public void setEntityBeanClass(Class<T> entityBeanClass) {
		this.entityBeanClass = entityBeanClass;
	}

	@Override
	public void create(IPersistenceEntity entity) throws Exception {
		getEntityManager().persist(entity);
	}

	@Override
	public void edit(IPersistenceEntity entity) throws Exception {
		getEntityManager().merge(entity);
	}

	@Override
	public void destroy(Object idObject) throws Exception {
		EntityManager em = getEntityManager();
		em.remove(em.getReference(entityBeanClass, idObject));
	}

	/**
	 * Finds all entities of the entity bean class
	 *
	 * @return
	 */
	@PersistenceMethodType(MethodType.FIND_ENTITIES)
	public List<T> findEntities() {
		return findEntities(-1, -1);
	}

	/**
	 * Finds a page of entities of the entity bean class; all of them when maxResults or firstResult is -1
	 *
	 * @param maxResults
	 * @param firstResult
	 * @return
	 */
	@PersistenceMethodType(MethodType.FIND_ENTITIES)
	public List<T> findEntities(int maxResults, int firstResult) {
		try {
			EntityManager em = getEntityManager();
			CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
			cq.select(cq.from(entityBeanClass));
			Query q = em.createQuery(cq);
			if (maxResults != -1 && firstResult != -1) {
				q.setMaxResults(maxResults);
				q.setFirstResult(firstResult);
			}
			return q.getResultList();
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Finds the entity of the entity bean class with the given id
	 *
	 * @param idObject
	 * @return
	 */
	@PersistenceMethodType(MethodType.FIND_ENTITY)
	public T find(Object idObject) {
		try {
			return getEntityManager().find(entityBeanClass, idObject);
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Counts the entities of the entity bean class
	 *
	 * @return
	 */
	@PersistenceMethodType(MethodType.GET_ENTITIES_COUNT)
	public int getCount() {
		try {
			EntityManager em = getEntityManager();
			CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
			cq.select(em.getCriteriaBuilder().count(cq.from(entityBeanClass)));
			return ((Long) em.createQuery(cq).getSingleResult()).intValue();
		} finally {
			closeEntityManager();
		}
	}
}
