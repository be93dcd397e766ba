/*
 * Checks how the business-layer controller picks the persistence controller for an entity class: a
 * class built from the entity's name, a package and a postfix, one named on the entity (Widget),
 * or the generic one, and how constructor parameters reach it. The test controllers append each
 * call to static lists, so the expected sequences show which controller method served each
 * business call and in what order. Those lists and WidgetController's store are static, so the
 * BeforeEach step empties them and each test sees only its own calls.
 */
package bl;

import static org.junit.jupiter.api.Assertions.*;

import bl.BLControllerFactory.BL_CONTROLLER_TYPE;
import integration.controller.impl.jpa.GenericJPAController;
import integration.controller.impl.jpa.emcreators.impl.LocalEntityManagerCreator;

import java.util.Arrays;

import jpa.controllers.GadgetJpaController;
import jpa.controllers.WidgetController;
import jpa.entities.Gadget;
import jpa.entities.Item;
import jpa.entities.Widget;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Jobs 5-6: an entity's own controller, by convention or annotation, other persistence units, and the generic BL controller
 */
class ControllerResolutionTest {

    private final BaseBLController jpa = BLControllerFactory.getBLController(BL_CONTROLLER_TYPE.DEFAULT_JPA_CONTROLLER);
    /**
     * The generic type wraps writes in its own begin and commit, as the last two tests show.
     */
    private final BaseBLController generic = BLControllerFactory.getBLController(BL_CONTROLLER_TYPE.GENERIC_CONTROLLER);

    @BeforeEach
    void clear() {
        GadgetJpaController.CALLS.clear();
        WidgetController.CALLS.clear();
        WidgetController.STORE.clear();
    }

    @Test
    void controllerFoundByPackageConvention() {
        // The count already goes through GadgetJpaController, which is why getGadgetCount is the
        // first recorded call.
        int before = jpa.getEntitiesCount(Gadget.class);
        Gadget gadget = new Gadget("lamp");
        jpa.createEntity(gadget);
        jpa.createEntity(new Gadget("fan"));
        assertEquals(before + 2, jpa.getEntitiesCount(Gadget.class));
        assertEquals(1, jpa.findEntities(Gadget.class, 1, 0).size());
        gadget.setName("desk lamp");
        jpa.updateEntity(gadget);
        assertEquals("desk lamp", ((Gadget) jpa.findEntity(Gadget.class, gadget.getId())).getName());
        jpa.deleteEntity(gadget);
        assertEquals(before + 1, jpa.findEntities(Gadget.class).size());
        // Count maps to getGadgetCount, which is protected, finds of all or of a page both map to
        // findGadgetEntities (the no-argument form delegates, so one entry each), find by id to
        // findGadget, delete to destroy.
        assertEquals(Arrays.asList("getGadgetCount", "create", "create", "getGadgetCount", "findGadgetEntities", "edit",
                "findGadget", "destroy", "findGadgetEntities"), GadgetJpaController.CALLS);

        // The lookup returns the controller's Class, not an instance.
        assertEquals(GadgetJpaController.class, jpa.getPersistenceController(Gadget.class));
        BaseBLController fresh = BLControllerFactory.getBLController(BL_CONTROLLER_TYPE.DEFAULT_JPA_CONTROLLER);
        // A class with no controller under the built name gives null.
        assertNull(fresh.getPersistenceController(ControllerResolutionTest.class));
        assertEquals(GadgetJpaController.class, fresh.getPersistenceController(Gadget.class)); // no package kept from another entity
        // With the postfix changed the built class name does not exist, so the lookup fails.
        jpa.setControllerPostFixName("Missing");
        assertNull(jpa.getPersistenceController(Gadget.class));
        jpa.setControllerPostFixName("JpaController");
        jpa.setControllerPackage("elsewhere");
        assertNull(jpa.getPersistenceController(Gadget.class));
        // Widget still resolves after the package change because its controller is named on the
        // entity, not built from package and postfix.
        assertEquals(WidgetController.class, jpa.getPersistenceController(Widget.class));
    }

    @Test
    void controllerNamedByAnnotation() {
        jpa.createEntity(new Widget(1L, "a"));
        jpa.createEntity(new Widget(2L, "b"));
        jpa.createEntity(new Widget(3L, "c"));
        assertEquals(3, jpa.getEntitiesCount(Widget.class));
        assertEquals(3, jpa.findEntities(Widget.class).size());
        // Up to five rows from offset 2 over three widgets start with the third, c.
        assertEquals("c", ((Widget) jpa.findEntities(Widget.class, 5, 2).iterator().next()).getName());
        assertEquals("b", ((Widget) jpa.findEntity(Widget.class, 2L)).getName());
        // Each create appears as a begin and a commit around it, while reads record no transaction
        // calls.
        assertEquals(Arrays.asList("begin", "commit", "begin", "commit", "begin", "commit", "total", "all", "page", "all", "byId"),
                WidgetController.CALLS);
    }

    @Test
    void otherPersistenceUnit() {
        // A separate controller keeps these settings away from the shared one.
        BaseBLController other = BLControllerFactory.getBLController(BL_CONTROLLER_TYPE.DEFAULT_JPA_CONTROLLER);
        // Item has no controller of its own, so it goes to GenericJPAController built with the
        // unit name OtherPU and this entity-manager creator class name.
        other.setGenericControllerClass(GenericJPAController.class, "OtherPU", LocalEntityManagerCreator.class.getName());
        other.createEntity(new Item("elsewhere", 1));
        assertEquals(1, other.findEntitiesByNamedQuery(Item.class, "Item.findByName", "name", "elsewhere").size());
        // The default unit does not see the row, which shows the two units store data apart.
        assertEquals(0, jpa.findEntitiesByNamedQuery(Item.class, "Item.findByName", "name", "elsewhere").size());

        Object[] params = {"OtherPU", LocalEntityManagerCreator.class.getName()};
        // These parameters go to entity-specific controllers; GadgetJpaController's two-string
        // constructor records the unit name in CALLS.
        other.setControllerClassParams(params);
        int before = jpa.getEntitiesCount(Gadget.class);
        other.createEntity(new Gadget("other gadget"));
        assertTrue(GadgetJpaController.CALLS.contains("OtherPU"));
        assertEquals(before, jpa.getEntitiesCount(Gadget.class));
        // Only the gadget created here exists in OtherPU.
        assertEquals(1, other.findEntities(Gadget.class).size());

        other.createEntity(new Widget(7L, "w"));
        // WidgetController receives the same parameter array.
        assertArrayEquals(params, WidgetController.params);
    }

    @Test
    void genericControllerCommitsAndRollsBack() {
        generic.createEntity(new Widget(1L, "a"));
        Widget widget = new Widget(2L, "b");
        generic.createEntity(widget);
        generic.updateEntity(widget);
        generic.deleteEntity(widget);
        assertEquals(1, generic.getEntitiesCount(Widget.class));
        assertEquals("a", ((Widget) generic.findEntity(Widget.class, 1L)).getName());
        assertEquals(1, generic.findEntities(Widget.class).size());
        // Four writes each framed by begin and commit, then count, find by id and find all.
        assertEquals(Arrays.asList("begin", "commit", "begin", "commit", "begin", "commit", "begin", "commit", "total", "byId", "all"),
                WidgetController.CALLS);

        WidgetController.CALLS.clear();
        // A widget without a name fails inside the controller; the message sits two causes deep in
        // the exception thrown.
        RuntimeException failure = assertThrows(RuntimeException.class, () -> generic.createEntity(new Widget(3L, null)));
        assertEquals("a widget needs a name", failure.getCause().getCause().getMessage());
        // The failed create ends with rollback instead of commit, and the store keeps only widget
        // 1.
        assertEquals(Arrays.asList("begin", "rollback"), WidgetController.CALLS);
        assertEquals(1, WidgetController.STORE.size());

        WidgetController.CALLS.clear();
        // With container-managed transactions the controller records no begin or commit, yet the
        // widget is still stored.
        generic.setContainerManagedTransaction(true);
        generic.createEntity(new Widget(4L, "d"));
        assertTrue(WidgetController.CALLS.isEmpty());
        assertEquals(2, WidgetController.STORE.size());
    }

    @Test
    void genericControllerUnsupportedOperations() {
        Object[] none = new Object[0];
        // assertAll runs every check even after a failure, and each call is wrapped to expect
        // UnsupportedOperationException from the generic controller.
        assertAll(Arrays.<Executable>asList(
                () -> generic.findEntitiesByNamedQuery(Widget.class, "q", "p", 1),
                () -> generic.findEntitiesByNamedQuery(Widget.class, "q", "p", 1, true),
                () -> generic.findEntitiesByNamedQuery(Widget.class, "q", none, none),
                () -> generic.findEntitiesByNamedQuery(Widget.class, "q", none, none, true),
                () -> generic.findEntitiesByNamedQuery(Widget.class, "q", "p", 1, 1, 0),
                () -> generic.findEntitiesByNamedQuery(Widget.class, "q", "p", 1, 1, 0, true),
                () -> generic.findEntitiesByNamedQuery(Widget.class, "q", none, none, 1, 0),
                () -> generic.findEntitiesByNamedQuery(Widget.class, "q", none, none, 1, 0, true),
                () -> generic.clearAllFromCache(Widget.class),
                () -> generic.refreshEntitiesFromDB(Arrays.asList(new Widget(1L, "a"))),
                () -> generic.evict(Widget.class),
                () -> generic.getGenericControllerClass(),
                () -> generic.setGenericControllerClass(GenericJPAController.class, "OtherPU")
        ).stream().map(call -> (Executable) () -> assertThrows(UnsupportedOperationException.class, call)));
        // findEntities with the refresh flag is not among the unsupported calls; it returns null
        // here.
        assertNull(generic.findEntities(Widget.class, true));
    }
}
