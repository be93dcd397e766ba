/*
 * Runs as a plain program: stores three Items through the default JPA business-layer controller,
 * then prints each stored item with its price, the count and the list of values.
 */
package example;

import bl.BLControllerFactory;
import bl.BaseBLController;
import integration.dto.ITransferObject;

import jpa.entities.Item;

/**
 * Stores a few entities through the JPA BL controller on the test persistence unit and prints them
 */
public class Example {

    public static void main(String[] args) {
        BaseBLController bl = BLControllerFactory.getBLController(BLControllerFactory.BL_CONTROLLER_TYPE.DEFAULT_JPA_CONTROLLER);
        bl.createEntity(new Item("hammer", 12));
        bl.createEntity(new Item("saw", 20));
        bl.createEntity(new Item("drill", 55));
        for (Object item : bl.findEntities(Item.class)) {
            System.out.println("stored: " + item + " " + ((Item) item).getPrice());
        }
        System.out.println("count: " + bl.getEntitiesCount(Item.class));
        // The list of values has no query, so it covers every Item, printing each id with its name
        // as description.
        for (ITransferObject value : bl.findEntityLov(Item.class)) {
            System.out.println("lov: " + value.getId() + " = " + value.getDescription());
        }
    }
}
