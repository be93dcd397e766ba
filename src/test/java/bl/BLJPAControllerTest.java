/*
 * Exercises the default JPA business-layer controller on Item entities: create, count, paging,
 * find, update and delete, then named queries with single or array parameters and optional paging,
 * lists of values, and cache behaviour. Each test stores its own rows under its own name prefix
 * and compares counts against a count taken first, so rows left by other tests do not break the
 * assertions. The cache test changes rows through plain JDBC, so its expected values show which
 * calls are served from the cache and which read the database again.
 */
package bl;

import static org.junit.jupiter.api.Assertions.*;

import integration.dto.ITransferObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jpa.entities.Item;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1-4: CRUD, named queries, lists of values, cache and refresh through the JPA BL controller
 */
class BLJPAControllerTest {

    private final BaseBLController bl = BLControllerFactory.getBLController(BLControllerFactory.BL_CONTROLLER_TYPE.DEFAULT_JPA_CONTROLLER);

    /**
     * Persists through the controller and returns the same instance; the tests read the generated
     * id from it, so the create must fill in the id on the object passed.
     */
    private Item store(String name, int price) {
        Item item = new Item(name, price);
        bl.createEntity(item);
        return item;
    }

    /** changes an item's name in the database, behind the entity manager's back */
    static void rename(String url, Long id, String name) throws Exception {
        // A separate JDBC connection bypasses the entity manager and its cache; try-with-resources
        // closes the statement and then the connection.
        try (Connection connection = DriverManager.getConnection(url);
             PreparedStatement statement = connection.prepareStatement("UPDATE ITEM SET NAME = ? WHERE ID = ?")) {
            statement.setString(1, name);
            statement.setLong(2, id);
            // Exactly one row must change, so a wrong id fails the test here instead of in a later
            // cache assertion.
            assertEquals(1, statement.executeUpdate());
        }
    }

    @Test
    void createFindUpdateDelete() {
        // Baseline count, because the database is shared by every test and may already hold items.
        int before = bl.getEntitiesCount(Item.class);
        Item first = store("crud-a", 10);
        store("crud-b", 20);
        store("crud-c", 30);
        assertNotNull(first.getId());
        assertEquals(before + 3, bl.getEntitiesCount(Item.class));
        assertEquals(before + 3, bl.findEntities(Item.class).size());
        // At most 2 rows from offset 1, the same order GenericJPAController.findEntities takes;
        // with at least three rows stored, exactly two come back.
        assertEquals(2, bl.findEntities(Item.class, 2, 1).size());

        Item found = (Item) bl.findEntity(Item.class, first.getId());
        assertEquals("crud-a", found.getName());
        found.setName("crud-a2");
        bl.updateEntity(found);
        assertEquals("crud-a2", ((Item) bl.findEntity(Item.class, first.getId())).getName());

        bl.deleteEntity(found);
        assertEquals(before + 2, bl.getEntitiesCount(Item.class));
        assertNull(bl.findEntity(Item.class, first.getId()));
        // A key of the wrong type also gives null instead of an exception.
        assertNull(bl.findEntity(Item.class, "not an id"));
    }

    @Test
    void namedQueriesAndLov() throws Exception {
        // Negative prices make these three the only rows below the bound 0 used further down; nq-x
        // at -3 is expected first.
        Item cheapest = store("nq-x", -3);
        store("nq-y", -2);
        store("nq-y", -1);
        assertEquals(2, bl.findEntitiesByNamedQuery(Item.class, "Item.findByName", "name", "nq-y").size());
        // Same query with names and values as parallel arrays; the result must match the plain
        // call whether or not the trailing flag is set.
        assertEquals(2, bl.findEntitiesByNamedQuery(Item.class, "Item.findByName", new Object[]{"name"}, new Object[]{"nq-y"}, true).size());
        // The key array holds the position 1 instead of a name, binding the positional parameter
        // to 0.
        List<Item> cheap = new ArrayList<Item>(bl.findEntitiesByNamedQuery(Item.class, "Item.findCheaperThan", new Object[]{1}, new Object[]{0}));
        assertEquals(3, cheap.size());
        assertEquals("nq-x", cheap.get(0).getName());
        // One row from offset 1 is the second-cheapest, price -2.
        Collection<Item> page = bl.findEntitiesByNamedQuery(Item.class, "Item.findCheaperThan", new Object[]{1}, new Object[]{0}, 1, 1);
        assertEquals(-2, page.iterator().next().getPrice());
        assertEquals(1, bl.findEntitiesByNamedQuery(Item.class, "Item.findByName", "name", "nq-y", 1, 0).size());
        assertEquals(1, bl.findEntitiesByNamedQuery(Item.class, "Item.findByName", "name", "nq-y", 1, 1, true).size());
        assertEquals(2, bl.findEntitiesByNamedQuery(Item.class, "Item.findByName", "name", "nq-y", true).size());
        // One row from offset 2 is the last of the three, nq-y at -1.
        assertEquals(1, bl.findEntitiesByNamedQuery(Item.class, "Item.findCheaperThan", new Object[]{1}, new Object[]{0}, 1, 2, true).size());

        // Each matching Item becomes a transfer object whose id is the entity id and whose
        // description is its name.
        ITransferObject lov = bl.findEntityLov(Item.class, "Item.findByName", "name", "nq-x").iterator().next();
        assertEquals(cheapest.getId(), lov.getId());
        assertEquals("nq-x", lov.getDescription());
        assertEquals(bl.getEntitiesCount(Item.class), bl.findEntityLov(Item.class).size());
        // An empty list gives null, not an empty collection.
        assertNull(bl.createLov(new ArrayList()));
        // An unknown named query yields null instead of an exception.
        assertNull(bl.findEntitiesByNamedQuery(Item.class, "Item.noSuchQuery", "name", "nq-x"));
    }

    @Test
    void evictClearAndRefresh() throws Exception {
        // The test relies on this URL naming the same in-memory database the persistence unit
        // writes to.
        String url = "jdbc:h2:mem:framework";
        Item item = store("cached", 5);
        rename(url, item.getId(), "behind");
        // A plain find still returns the name cached at creation, not the renamed row.
        assertEquals("cached", ((Item) bl.findEntity(Item.class, item.getId())).getName());
        assertEquals("behind", ((Item) bl.findEntity(Item.class, item.getId(), true)).getName());

        rename(url, item.getId(), "evicted");
        // The refresh flag on findEntities also reloads, so the list holds the second rename.
        assertTrue(bl.findEntities(Item.class, true).stream().anyMatch(i -> "evicted".equals(((Item) i).getName())));

        rename(url, item.getId(), "cleared");
        // Clearing the Item cache makes the next plain find read the row again.
        bl.clearAllFromCache(Item.class);
        assertEquals("cleared", ((Item) bl.findEntity(Item.class, item.getId())).getName());

        rename(url, item.getId(), "refreshed");
        // refreshEntityFromDB returns the entity reloaded with the latest database values.
        assertEquals("refreshed", bl.refreshEntityFromDB(item).getName());
    }
}
