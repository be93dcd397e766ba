/*
 * Appends each method name, and for the two-string constructor the unit name, to the static CALLS
 * list so tests can tell which method served each call. The methods use the entity manager from
 * the base class and open, commit or close nothing themselves. Pages come from a query ordered by
 * id, so offsets pick the same rows each time.
 */
package jpa.controllers;

import integration.IPersistenceEntity;
import integration.controller.impl.jpa.BasePersistenceJPAController;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import jpa.entities.Gadget;

/**
 * A caller's controller, named as BaseBLController builds the names, with no annotations; it records its calls
 */
public class GadgetJpaController extends BasePersistenceJPAController {

    /**
     * Static and shared by every instance; tests empty it before each run.
     */
    public static final List<String> CALLS = new ArrayList<String>();

    public GadgetJpaController() {
    }

    public GadgetJpaController(String persistenceUnitName, String iEntityManagerCreatorClassName) {
        super(persistenceUnitName, iEntityManagerCreatorClassName);
        CALLS.add(persistenceUnitName);
    }

    @Override
    public void create(IPersistenceEntity entity) {
        CALLS.add("create");
        getEntityManager().persist(entity);
    }

    @Override
    public void edit(IPersistenceEntity entity) {
        CALLS.add("edit");
        getEntityManager().merge(entity);
    }

    @Override
    public void destroy(Object idObject) {
        CALLS.add("destroy");
        EntityManager em = getEntityManager();
        // find returns null for an unknown id, and JPA's remove then throws
        // IllegalArgumentException.
        em.remove(em.find(Gadget.class, idObject));
    }

    public List findGadgetEntities() {
        return findGadgetEntities(-1, -1);
    }

    public List findGadgetEntities(int maxResults, int firstResult) {
        CALLS.add("findGadgetEntities");
        Query query = getEntityManager().createQuery("SELECT g FROM Gadget g ORDER BY g.id");
        // Only maxResults is checked: -1 returns every gadget whatever firstResult is.
        if (maxResults != -1) {
            query.setMaxResults(maxResults).setFirstResult(firstResult);
        }
        return query.getResultList();
    }

    public Gadget findGadget(Long id) {
        CALLS.add("findGadget");
        return getEntityManager().find(Gadget.class, id);
    }

    /** not public: reached through getDeclaredMethod */
    protected Long getGadgetCount() {
        CALLS.add("getGadgetCount");
        return (Long) getEntityManager().createQuery("SELECT COUNT(g) FROM Gadget g").getSingleResult();
    }
}
