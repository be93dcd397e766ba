/*
 * Binds one UserTransaction under java:comp/UserTransaction before all tests, then checks that
 * business-layer writes begin and commit or roll back through it, that an entity-manager factory
 * bound in JNDI is used before one built from the unit, that a container-managed entity manager
 * joins an open transaction and stays open, and that a reset rolls back. The transaction and JNDI
 * context are static and shared, so the tests assert that no transaction is left active where they
 * start one.
 */
package integration;

import static org.junit.jupiter.api.Assertions.*;

import bl.BLControllerFactory;
import bl.BaseBLController;
import integration.controller.impl.jpa.GenericJPAController;
import integration.controller.impl.jpa.emcreators.impl.JTAContainerManagedEntityManagerCreator;
import integration.controller.impl.jpa.emcreators.impl.JTAEntityManagerCreator;

import java.util.Arrays;
import java.util.Collection;

import javax.naming.InitialContext;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import jpa.entities.Item;
import jpa.entities.Part;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 11: a JTA unit through the BL controller; Narayana's UserTransaction and simple-jndi stand in for a container
 */
class JTATest {

    private static final String UNIT = "JtaPU";
    private static UserTransaction utx;
    private static InitialContext context;

    @BeforeAll
    static void bindUserTransaction() throws Exception {
        // Both property spellings put the transaction object store under target; they are set
        // before the first transaction object is obtained.
        System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "target/ObjectStore");
        System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", "target/ObjectStore");
        utx = com.arjuna.ats.jta.UserTransaction.userTransaction();
        context = new InitialContext();
        // rebind replaces any earlier binding under the same name.
        context.rebind("java:comp/UserTransaction", utx);
    }

    /**
     * With a single parameter only the unit name is passed; a second one names the entity-manager
     * creator class.
     */
    private static BaseBLController jtaController(Object... params) {
        BaseBLController bl = BLControllerFactory.getBLController(BLControllerFactory.BL_CONTROLLER_TYPE.DEFAULT_JPA_CONTROLLER);
        bl.setGenericControllerClass(GenericJPAController.class, params);
        return bl;
    }

    @Test
    void commitsAndRollsBackThroughUserTransaction() throws Exception {
        BaseBLController bl = jtaController(UNIT);
        int before = bl.getEntitiesCount(Item.class);
        Item item = new Item("jta", 1);
        bl.createEntity(item);
        assertEquals(before + 1, bl.getEntitiesCount(Item.class));
        item.setName("jta2");
        bl.updateEntity(item);
        assertEquals("jta2", ((Item) bl.findEntity(Item.class, item.getId())).getName());
        bl.createEntity(new Item("jta wrapped", 1));
        assertTrue(bl.findEntitiesByNamedQuery(EntityRulesTest.ItemWrapper.class, "Item.findByName", "name", "jta wrapped")
                .iterator().next() instanceof EntityRulesTest.ItemWrapper);
        bl.deleteEntity(item);
        assertEquals(before + 1, bl.getEntitiesCount(Item.class));

        // A null name fails the create; the transaction is rolled back, none stays active and no
        // row is added.
        assertThrows(RuntimeException.class, () -> bl.createEntity(new Item(null, 1)));
        assertEquals(Status.STATUS_NO_TRANSACTION, utx.getStatus());
        assertEquals(before + 1, bl.getEntitiesCount(Item.class));
    }

    @Test
    void entityManagerFactoryFromJndiOrFromTheUnit() throws Exception {
        EntityManagerFactory bound = Persistence.createEntityManagerFactory(UNIT);
        // The creator returns an entity manager from the factory bound under java:comp/env plus
        // the unit name; the binding is removed in finally so later tests build their own.
        context.rebind("java:comp/env/" + UNIT, bound);
        try {
            assertSame(bound, new JTAEntityManagerCreator(UNIT).getEntityManager().getEntityManagerFactory());
        } finally {
            context.unbind("java:comp/env/" + UNIT);
        }
        // With nothing bound the creator builds its own factory from the unit.
        EntityManager own = new JTAEntityManagerCreator(UNIT).getEntityManager();
        assertNotSame(bound, own.getEntityManagerFactory());
        assertTrue(own.isOpen());
        bound.close();
    }

    @Test
    void containerManagedEntityManagerJoinsTheContainersTransaction() throws Exception {
        BaseBLController bl = jtaController(UNIT, JTAContainerManagedEntityManagerCreator.class.getName());
        bl.setContainerManagedTransaction(true);
        // The test begins the transaction itself, and the create must join it without committing,
        // so the status is still active afterwards.
        utx.begin();
        EntityManager em = Persistence.createEntityManagerFactory(UNIT).createEntityManager();
        // The container-managed creator reads its entity manager from this JNDI name.
        context.rebind("java:comp/env/persistence/EntityManager", em);
        int before = bl.getEntitiesCount(Item.class);
        bl.createEntity(new Item("container", 1));
        assertEquals(Status.STATUS_ACTIVE, utx.getStatus());
        utx.commit();
        // A new controller on the same unit sees the row once the test commits.
        assertEquals(before + 1, jtaController(UNIT).getEntitiesCount(Item.class));
        // Closing through a container-managed creator leaves the bound entity manager open.
        new GenericJPAController<Item>(UNIT, JTAContainerManagedEntityManagerCreator.class.getName()).closeEntityManager();
        assertTrue(em.isOpen());

        bl.setContainerManagedTransaction(false);
        bl.createEntity(new Item("bean-managed", 1));
        assertTrue(em.isOpen()); // the container's entity manager is left open at commit
    }

    @Test
    void lazyCollectionIsLoadedBeforeTheEntityManagerCloses() {
        Item item = new Item("lazy jta", 1);
        item.setParts(Arrays.asList(new Part("p", item)));
        BaseBLController bl = jtaController(UNIT);
        bl.createEntity(item);
        Item found = (Item) bl.findEntity(Item.class, item.getId());
        // The association is read before the entity manager closes, so the one part is returned.
        assertEquals(1, ((Collection) new GenericJPAController<Item>(UNIT, null, Item.class).getLazyEntitiesAssociations(found, "getParts")).size());
    }

    @Test
    void resetRollsBackTheOpenTransaction() throws Exception {
        GenericJPAController<Item> controller = new GenericJPAController<Item>(UNIT, null, Item.class);
        // getCount closes its entity manager in finally, so this count opens and closes its own.
        int before = controller.getCount();
        // The transaction begun here stays open through create, which does not commit it.
        controller.startTransaction();
        controller.create(new Item("reset", 1));
        assertEquals(Status.STATUS_ACTIVE, utx.getStatus());
        // Reset rolls back the open transaction, leaving no transaction and the count unchanged.
        controller.resetEntityManagerAndTransaction();
        assertEquals(Status.STATUS_NO_TRANSACTION, utx.getStatus());
        assertEquals(before, controller.getCount());
    }
}
