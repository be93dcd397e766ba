package integration;

/**
 * For entities wrapping a persistence entity bean
 *
 */
public interface IPersistenceWrapperEntity {

    /**
     * Gets the wrapped entity bean
     *
     * @return
     */
    public BasePersistenceEntity getEntityBean();

    /**
     * Sets the wrapped entity bean
     */
    public void setEntityBean(BasePersistenceEntity entityBean);
}
