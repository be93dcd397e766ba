/*
 * Maps a controller type to a new business-logic controller, building a fresh instance on every
 * call.
 */
package bl;

import bl.impl.BLGenericControllerImpl;
import bl.impl.jpa.BLJPAControllerImpl;

public class BLControllerFactory {

    public static enum BL_CONTROLLER_TYPE {

        DEFAULT_JPA_CONTROLLER,
        GENERIC_CONTROLLER
    }

    public static BaseBLController getBLController(BL_CONTROLLER_TYPE controllerType) {
        switch (controllerType) {
            case DEFAULT_JPA_CONTROLLER:
                return new BLJPAControllerImpl();
            // Covers GENERIC_CONTROLLER; a null type throws NullPointerException at the switch
            // instead of reaching here.
            default:
                return new BLGenericControllerImpl();
        }
    }
}
