/*
 * Covers the entity base classes and GenericJPAController helpers: wrapping entities, id-field
 * lookup, equality, hashing and ordering, cloning with excluded fields, loading lazy associations,
 * and reporting a constraint violation. The wrapper and embedded-id classes are declared here so
 * the tests can check how a caller's subclass and an EmbeddedId field are treated. Tests that need
 * the database go through one default JPA controller; the rest call entity or controller methods
 * directly.
 */
package integration;

import static org.junit.jupiter.api.Assertions.*;

import bl.BLControllerFactory;
import bl.BaseBLController;
import integration.controller.impl.jpa.GenericJPAController;
import integration.helpers.JPAHelper;
import integration.impl.jpa.BasePersistenceJPAEntity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

import jpa.entities.Item;
import jpa.entities.Part;
import jpa.entities.Widget;

import org.junit.jupiter.api.Test;

/**
 * Jobs 7-10: wrapper entities, entity rules, lazy associations and constraint violations
 */
public class EntityRulesTest {

    private final BaseBLController bl = BLControllerFactory.getBLController(BLControllerFactory.BL_CONTROLLER_TYPE.DEFAULT_JPA_CONTROLLER);

    /** a caller's wrapper of Item */
    public static class ItemWrapper extends Item implements IPersistenceWrapperEntity {
        /**
         * The overridden getters read from this bean instead of the fields the class inherits from
         * Item.
         */
        private Item bean;

        public ItemWrapper(Item bean) {
            this.bean = bean;
        }

        public BasePersistenceEntity getEntityBean() {
            return bean;
        }

        /**
         * A bean that is not an Item fails this cast with ClassCastException.
         */
        public void setEntityBean(BasePersistenceEntity entityBean) {
            bean = (Item) entityBean;
        }

        @Override
        public Long getId() {
            return bean.getId();
        }

        @Override
        public String getName() {
            return bean.getName();
        }
    }

    /** an entity with an embedded id; only the annotation is read here */
    @Entity
    public static class Keyed extends BasePersistenceJPAEntity {
        /**
         * The key is never set; only the annotation matters for the id-field lookup.
         */
        @EmbeddedId
        private String key;
    }

    /**
     * Sets the id directly without persisting, for the equality and cloning tests.
     */
    private static Item item(Long id, String name) {
        Item item = new Item(name, 1);
        item.setId(id);
        return item;
    }

    @Test
    void wrapperEntities() throws Exception {
        ItemWrapper wrapper = new ItemWrapper(new Item("wrapped", 3));
        // Creating the wrapper stores its bean, since the id is then readable through the
        // wrapper's getId, which reads the bean.
        bl.createEntity(wrapper);
        Long id = wrapper.getId();
        assertNotNull(id);
        // Results come back as instances of the requested wrapper class.
        Collection<ItemWrapper> found = bl.findEntitiesByNamedQuery(ItemWrapper.class, "Item.findByName", "name", "wrapped");
        assertTrue(found.iterator().next() instanceof ItemWrapper);
        assertTrue(bl.findEntities(ItemWrapper.class).stream().allMatch(e -> e instanceof ItemWrapper));
        ItemWrapper one = (ItemWrapper) bl.findEntity(ItemWrapper.class, id);
        assertEquals("wrapped", one.getName());

        ((Item) one.getEntityBean()).setName("rewrapped");
        // Updating the wrapper writes the new name set on its bean.
        bl.updateEntity(one);
        // A bean with the same id but an outdated name.
        Item stale = new Item("stale", 3);
        stale.setId(id);
        ItemWrapper refreshed = new ItemWrapper(stale);
        // Refresh replaces the wrapper's bean with a newly loaded one, as the assertions below
        // show.
        bl.refreshEntitiesFromDB(Arrays.asList(refreshed));
        // An empty list gives back an empty collection.
        assertTrue(bl.refreshEntitiesFromDB(new ArrayList<ItemWrapper>()).isEmpty());
        assertNotSame(stale, refreshed.getEntityBean());
        assertEquals("rewrapped", refreshed.getName());

        Item bean = (Item) one.getEntityBean();
        // getWrapperEntity builds a wrapper of the given class around this same bean.
        assertSame(bean, bean.getWrapperEntity(ItemWrapper.class).getEntityBean());
        // Unwrapping returns the wrapped bean, or the argument itself when it is not a wrapper.
        assertSame(bean, bean.getUnwrappedEntityBean(one));
        assertSame(bean, bean.getUnwrappedEntityBean(one, Item.class));
        assertSame(bean, bean.getUnwrappedEntityBean(bean));
        assertEquals(Arrays.asList(bean), new ArrayList(bean.getUnwrappedEntityCollection(Arrays.asList(one))));
        assertEquals(Arrays.asList(bean), new ArrayList(bean.getUnwrappedEntityCollection(Arrays.asList(one), Item.class)));
        GenericJPAController<Item> controller = new GenericJPAController<Item>(Item.class);
        // The controller's helpers wrap a single bean or each element of a collection around the
        // same instances.
        assertSame(bean, controller.getWrapperEntity(bean, ItemWrapper.class).getEntityBean());
        assertSame(bean, controller.getWrapperEntityCollection(Arrays.asList(bean), ItemWrapper.class).iterator().next().getEntityBean());
        assertTrue(controller.getWrapperEntityCollection(new ArrayList<Item>(), ItemWrapper.class).isEmpty());
    }

    @Test
    void idFieldEqualityAndOrder() throws Exception {
        // The id field is found by annotation, so the EmbeddedId field key counts as well.
        assertEquals("id", new Item().getIdFieldName(Item.class));
        assertEquals("id", new Part().getIdFieldName(Part.class));
        assertEquals("key", new Keyed().getIdFieldName(Keyed.class));
        Part part = new Part();
        // The id value is written and read through that field.
        part.setIdFieldValue(9L);
        assertEquals(9L, part.getIdFieldValue());

        Item a = item(5L, "a");
        Item alsoA = item(5L, "other name");
        // Equality and hash code follow the id only; the names differ here.
        assertEquals(a, alsoA);
        assertEquals(a.hashCode(), alsoA.hashCode());
        assertNotEquals(a, item(6L, "a"));
        // Two unsaved items with null ids are not equal.
        assertNotEquals(new Item("x", 1), new Item("x", 1));
        assertNotEquals(a, null);
        assertNotEquals(a, part);
        ItemWrapper wrapper = new ItemWrapper(item(5L, "a"));
        // The result is ignored; the next assertion expects the transient id to be "5" after this
        // call.
        wrapper.hashCode();
        assertEquals("5", wrapper.getEntityBean().getTransientId());
        // a with id 5 orders before b with id 1, so the order is not ascending id.
        assertTrue(a.compareTo(item(1L, "b")) < 0);
    }

    @Test
    void cloneEntity() throws Exception {
        Item original = item(1L, "original");
        original.setPrice(7);
        Item related = item(2L, "related");
        original.setParts(new ArrayList<Part>(Arrays.asList(new Part("p1", original), new Part("p2", original))));
        original.setRelated(new HashSet<Item>(Arrays.asList(related)));
        // Only the first part gets an id, to show the clone clears it.
        original.getParts().get(0).setId(3L);

        // The excluded price keeps its default 0, the id is cleared, each part is copied with its
        // back-reference pointing to the clone, and the related Item is kept by reference.
        Item clone = (Item) original.cloneEntity(Collections.singleton(Item.class.getDeclaredField("price")));
        assertNull(clone.getId());
        assertEquals("original", clone.getName());
        assertEquals(0, clone.getPrice());
        assertEquals(2, clone.getParts().size());
        Part clonedPart = clone.getParts().get(0);
        assertNotSame(original.getParts().get(0), clonedPart);
        assertEquals("p1", clonedPart.getLabel());
        assertNull(clonedPart.getId());
        assertSame(clone, clonedPart.getItem());
        assertSame(related, clone.getRelated().iterator().next()); // a Set is copied as a List is
        // With no exclusions the price is copied.
        assertEquals(7, ((Item) original.cloneEntity()).getPrice());
    }

    @Test
    void lazyAssociations() throws Exception {
        Item item = new Item("lazy", 2);
        // The test expects both parts to be stored along with the item.
        item.setParts(Arrays.asList(new Part("l1", item), new Part("l2", item)));
        bl.createEntity(item);
        Item found = (Item) bl.findEntity(Item.class, item.getId());
        // The helper is given the collection and the getter name.
        assertEquals(2, found.getLazyEntitiesCollection(found.getParts(), "getParts").size());

        // size() throws, as an uninitialised lazy collection can; the test still expects two
        // parts, so the helper does not depend on this list.
        List<Part> unloaded = new ArrayList<Part>() {
            @Override
            public int size() {
                throw new IllegalStateException("not loaded");
            }
        };
        assertEquals(2, ((Collection) found.getLazyEntitiesCollection(unloaded, "getParts")).toArray().length);
        // toString throws, yet the expected result carries the right id.
        Item unloadedItem = new Item() {
            @Override
            public String toString() {
                throw new IllegalStateException("not loaded");
            }
        };
        Part part = found.getParts().get(0);
        assertEquals(item.getId(), ((Item) part.getLazyEntity(unloadedItem, "getItem")).getId());
        // A null collection gives null.
        assertNull(found.getLazyEntitiesCollection(null, "getParts"));
        // The controller loads the association through the named getter.
        assertEquals(2, ((List) new GenericJPAController<Item>(Item.class).getLazyEntitiesAssociations(found, "getParts")).size());
        // Item's unit is FrameworkPU; Widget has none and gives null.
        assertEquals("FrameworkPU", new JPAHelper().getPersistenceUnitName(Item.class));
        assertNull(new JPAHelper().getPersistenceUnitName(Widget.class));
    }

    @Test
    void constraintViolationIsNotStored() {
        int before = bl.getEntitiesCount(Item.class);
        // System.err is swapped to capture the log and restored in finally, so later output is not
        // lost even when the assertion fails.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            assertThrows(RuntimeException.class, () -> bl.createEntity(new Item(null, 1)));
        } finally {
            System.setErr(err);
        }
        // The failed create leaves the count unchanged.
        assertEquals(before, bl.getEntitiesCount(Item.class));
        // The second argument prints the captured log when the message is missing.
        assertTrue(log.toString().contains("[constraintViolation] message: must not be null"), log.toString());
    }
}
