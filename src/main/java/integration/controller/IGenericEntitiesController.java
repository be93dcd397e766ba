package integration.controller;

/**
 * IGenericEntitiesController
 *
 * Interface which holds the information about the entity bean class used by the controller.
 */
public interface IGenericEntitiesController<T>{

	/**
	 * Needed at runtime because T is erased, so the controller cannot learn the entity class
	 * otherwise.
	 */
	Class<T> getEntityBeanClass();

	void setEntityBeanClass(Class<T> entityBeanClass);

}
