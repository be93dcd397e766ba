/*
 * Keeps Widget entities in a static map keyed by their id value instead of a database, and appends
 * the name of each finder and transaction call to a static list so a test can check which methods
 * the persistence layer invoked and in what order. The finders carry PersistenceMethodType so they
 * can be found by role rather than by name, while create, edit and destroy only touch the map.
 * Both collections are static, so every instance and every test shares them.
 */
package jpa.controllers;

import integration.IPersistenceEntity;
import integration.annotations.MethodType;
import integration.annotations.PersistenceMethodType;
import integration.controller.BasePersistenceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jpa.entities.Widget;

/**
 * A caller's controller that keeps widgets in a map, its finders named by annotation; it records its calls
 */
public class WidgetController extends BasePersistenceController {

    /**
     * A TreeMap keeps widgets ordered by id, so ids must be non-null and comparable with each
     * other.
     */
    public static final Map<Object, Widget> STORE = new TreeMap<Object, Widget>();
    public static final List<String> CALLS = new ArrayList<String>();
    public static Object[] params;

    public WidgetController() {
    }

    /**
     * The arguments go into a static field, so the last instance built this way sets them for all
     * instances.
     */
    public WidgetController(Object[] params) {
        WidgetController.params = params;
    }

    @Override
    public void create(IPersistenceEntity entity) throws Exception {
        // Only create checks the name; edit stores a nameless widget without complaint.
        if (((Widget) entity).getName() == null) {
            throw new IllegalArgumentException("a widget needs a name");
        }
        // A widget already stored under the same id is replaced.
        STORE.put(entity.getIdFieldValue(), (Widget) entity);
    }

    @Override
    public void edit(IPersistenceEntity entity) throws Exception {
        STORE.put(entity.getIdFieldValue(), (Widget) entity);
    }

    @Override
    public void destroy(Object idObject) {
        STORE.remove(idObject);
    }

    @PersistenceMethodType(MethodType.FIND_ENTITIES)
    public List<Widget> all() {
        CALLS.add("all");
        // Returns a copy in ascending id order, so a caller can change the list without touching
        // the store.
        return new ArrayList<Widget>(STORE.values());
    }

    @PersistenceMethodType(MethodType.FIND_ENTITIES)
    public List<Widget> page(int maxResults, int firstResult) {
        CALLS.add("page");
        // Goes through all(), so one call records "page" then "all". With five widgets, maxResults
        // 2 and firstResult 4, this takes subList(4, 5). firstResult must not exceed the widget
        // count.
        return all().subList(firstResult, Math.min(STORE.size(), firstResult + maxResults));
    }

    @PersistenceMethodType(MethodType.FIND_ENTITY)
    public Widget byId(Object idObject) {
        CALLS.add("byId");
        return STORE.get(idObject);
    }

    @PersistenceMethodType(MethodType.GET_ENTITIES_COUNT)
    public int total() {
        CALLS.add("total");
        return STORE.size();
    }

    @Override
    public Object startTransaction() {
        // Transaction calls only leave a trace in CALLS, and the returned handle is null.
        CALLS.add("begin");
        return null;
    }

    @Override
    public void commitTransaction() {
        CALLS.add("commit");
    }

    @Override
    public void rollbackTransaction() {
        CALLS.add("rollback");
    }

    @Override
    public Object getTransaction() {
        return null;
    }

    @Override
    public boolean isTransactionActive() {
        return false;
    }

    @Override
    public void initializeTransaction() {
    }
}
