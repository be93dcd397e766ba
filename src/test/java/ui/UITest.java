/*
 * Exercises the abstract UI classes through small subclasses declared here: merging and pruning a
 * model container, reading module permissions from constructor arguments, controller and view
 * sharing one platform's session, locale and module loading, and wiring the platform to a proxied
 * modules manager. The test platform records every load request in a list, so a single equality
 * check proves both arguments and call order. Each test builds its own instances, so no state
 * carries between tests.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;

import bl.impl.jpa.BLJPAControllerImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import managers.module.IModulesManager;
import managers.module.engines.IBPMNEngine;
import managers.module.event.ModulesManagementEvent;
import managers.module.event.ModulesManagementListener;

import org.junit.jupiter.api.Test;

import ui.controller.BaseUIController;
import ui.model.ModelContainer;
import ui.model.ModelItem;
import ui.structure.BaseUIModule;
import ui.structure.BaseUIPlatform;
import ui.structure.IUIModule;
import ui.view.BaseUIView;
import ui.view.IUIView;

/**
 * Jobs 21-22: the model, and a caller's platform, module, controller and view over the abstract UI classes
 */
class UITest {

    /** a caller's platform: records what it is asked to load */
    static class Platform extends BaseUIPlatform {
        /**
         * Filled in call order: loadModule adds a list of name, arguments and title, while loadUrl
         * adds the bare url string, so one list holds both kinds of request.
         */
        final List<Object> loaded = new ArrayList<Object>();

        public Object initializeModule(String moduleName, Object[] args, String title) {
            return null;
        }

        public Object loadModule(String moduleName, Object[] args, String title) {
            // Arguments become a List because arrays compare by identity in equals; a null array
            // stays null so the expected value can use null.
            loaded.add(Arrays.asList(moduleName, args == null ? null : Arrays.asList(args), title));
            // Returning the name lets the tests check that controller and view pass the platform's
            // result back unchanged.
            return moduleName;
        }

        public void loadModule(IUIModule module, String title) {
        }

        public void loadUrl(String url, Object parameters) {
            loaded.add(url);
        }

        /**
         * Exposes the inherited modulesCache so the cache-size test can check whether it exists.
         */
        Map<String, Object> cache() {
            return modulesCache;
        }
    }

    /** a caller's module: keeps the arguments it was initialized with */
    static class Module extends BaseUIModule {
        Object[] initializedWith;

        Module(Platform platform, Object[] args) {
            super(platform, args);
        }

        public Object initializeModule(Object[] args) {
            initializedWith = args;
            // The test expects getModule to return this value.
            return "component";
        }

        public void makeReadOnly() {
        }
    }

    static class Controller extends BaseUIController {
        Controller(IUIModule module) {
            super(module);
        }

        public Object loadView(IUIView view, Object[] args) {
            return null;
        }

        public Object loadView(IUIView view) {
            return null;
        }

        /**
         * Exposes the inherited defaultBLController field, which no public accessor reaches here.
         */
        boolean defaultBLControllerIsJpa() {
            return defaultBLController instanceof BLJPAControllerImpl;
        }
    }

    static class View extends BaseUIView {
        View(IUIModule module) {
            super(module);
        }

        public Object asComponent(Object[] properties) {
            return null;
        }
    }

    @Test
    void modelContainer() {
        ModelContainer model = new ModelContainer();
        model.set("name", new ModelItem<String>("Ann"));
        // Handlers receive the fired arguments as an array, so args[0] is "Bo" below.
        model.setEvent("greet", args -> "hello " + args[0]);
        assertEquals("Ann", model.value("name"));
        assertEquals("hello Bo", model.fireEvent("greet", "Bo"));

        ModelContainer other = new ModelContainer();
        other.set("age", new ModelItem<Integer>(7));
        other.setEvent("count", args -> args.length);
        // After add, values and events of other are expected to be reachable through model, giving
        // two entries in all.
        model.add(other);
        assertEquals(7, (int) model.value("age"));
        // The count handler returns args.length, so firing with 1 and 2 yields 2.
        assertEquals(2, (int) model.fireEvent("count", 1, 2));
        assertEquals(2, model.getEntries().size());

        model.removeValue("name");
        model.removeEvent("greet");
        assertNull(model.get("name"));
        assertNull(model.getEvent("greet"));
        assertEquals(Collections.singleton("age"), model.getKeys());
        assertEquals(Collections.singleton("count"), model.getEventKeys());
    }

    @Test
    void modulePermissions() {
        // Permissions travel as a map under PARAM_PERMS_KEY in the second argument; with 3 the
        // test expects create and read granted and update and delete refused.
        Map<String, Object> params = Collections.singletonMap(BaseUIModule.PARAM_PERMS_KEY, 3);
        Module module = new Module(new Platform(), new Object[]{"first", params});
        assertEquals(Arrays.asList("first", params), Arrays.asList(module.initializedWith));
        assertEquals("component", module.getModule());
        assertTrue(module.hasPermissionCreate() && module.hasPermissionRead());
        assertFalse(module.hasPermissionUpdate() || module.hasPermissionDelete());
        assertEquals(15, module.getMaxPermsValue());
        // With null arguments every permission is expected, including delete; after
        // setAllowedPermsValue(8) delete stays and create goes.
        Module plain = new Module(new Platform(), null);
        assertTrue(plain.hasPermissionDelete());
        plain.setAllowedPermsValue(8);
        assertTrue(plain.hasPermissionDelete() && !plain.hasPermissionCreate());
        assertTrue(plain.hasPermission(8, 3));
    }

    @Test
    void controllerAndViewDelegateToThePlatform() {
        Platform platform = new Platform();
        Module module = new Module(platform, null);
        Controller controller = new Controller(module);
        View view = new View(module);
        // A controller built without one is expected to hold the JPA implementation.
        assertTrue(controller.defaultBLControllerIsJpa());
        controller.setValueToSession("user", "ann");
        assertEquals("ann", view.getValueFromSession("user"));
        assertTrue(view.containsKeyInSession("user") && controller.containsValueInSession("ann"));
        view.removeValueFromSession("user");
        assertFalse(controller.containsKeyInSession("user") || view.containsValueInSession("ann"));
        view.setValueToSession("k", 1);
        assertTrue(platform.containsKeyInSession("k"));
        controller.removeValueFromSession("k");
        assertNull(controller.getValueFromSession("k"));

        // Locale set on either side is seen by the other, so both read it from the same place.
        controller.setLocale(Locale.FRENCH);
        assertEquals(Locale.FRENCH, view.getLocale());
        view.setLocale(Locale.GERMAN);
        assertEquals(Locale.GERMAN, controller.getLocale());

        assertEquals("a", controller.loadModule("a", null, "A"));
        assertEquals("b", view.loadModule("b", null, "B"));
        controller.loadUrl("/c", null);
        view.loadUrl("/d", null);
        assertEquals(Arrays.asList(Arrays.asList("a", null, "A"), Arrays.asList("b", null, "B"), "/c", "/d"), platform.loaded);
        // The base controller rejects both createModel overloads.
        assertThrows(UnsupportedOperationException.class, () -> controller.createModel());
        assertThrows(UnsupportedOperationException.class, () -> controller.createModel(1));
    }

    @Test
    void platformAndModulesManager() {
        List<ModulesManagementListener> listeners = new ArrayList<ModulesManagementListener>();
        List<Object> next = new ArrayList<Object>();
        // Every call on this engine returns null; only its presence matters.
        IBPMNEngine engine = (IBPMNEngine) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IBPMNEngine.class}, (p, m, a) -> null);
        IBPMNEngine[] bpmn = {engine};
        // The handler dispatches on the method name, recording registered listeners and
        // nextUIModule arguments, and returns null for anything else.
        IModulesManager manager = (IModulesManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IModulesManager.class},
                (p, method, args) -> {
                    switch (method.getName()) {
                        case "getBpmnEngine":
                            return bpmn[0];
                        case "addModulesManagementListener":
                            listeners.add((ModulesManagementListener) args[0]);
                            return null;
                        case "getUIModuleName":
                            return "module of " + args[0];
                        case "nextUIModule":
                            next.add(args[0]);
                            return null;
                        default:
                            return null;
                    }
                });
        Platform platform = new Platform();
        Module module = new Module(platform, null);
        platform.setInstanceModulesManager(manager);
        assertSame(manager, platform.getInstanceModulesManager());
        // Setting the manager is expected to register exactly one listener on it.
        assertEquals(1, listeners.size());

        // LinkedHashMap keeps insertion order, so the loaded arguments come out as Orders then 7.
        Map<String, Object> parameters = new LinkedHashMap<String, Object>();
        parameters.put("title", "Orders");
        parameters.put("id", 7);
        // An event with parameters is expected to load the module with the parameter values as
        // arguments and the title entry as title; null parameters give null arguments and an empty
        // title.
        listeners.get(0).onLoadModule(new ModulesManagementEvent(this, "orders", parameters));
        listeners.get(0).onLoadModule(new ModulesManagementEvent(this, "home", null));
        assertEquals(Arrays.asList(Arrays.asList("orders", Arrays.asList("Orders", 7), "Orders"), Arrays.asList("home", null, "")), platform.loaded);

        assertEquals("module of /orders", platform.getUIModuleName("/orders"));
        // Controller and view forward nextModule parameters, including null, to the manager's
        // nextUIModule.
        new Controller(module).nextModule(parameters);
        new View(module).nextModule(null);
        assertEquals(Arrays.asList(parameters, null), next);

        // With the engine gone, setting the same manager again must not add a second listener, and
        // a null manager is rejected.
        bpmn[0] = null;
        platform.setInstanceModulesManager(manager);
        assertEquals(1, listeners.size());
        assertThrows(UnsupportedOperationException.class, () -> platform.setInstanceModulesManager(null));

        platform.setPlatformLocale(Locale.ITALIAN);
        assertEquals(Locale.ITALIAN, platform.getPlatformLocale());
        // A negative or zero size leaves no cache; a positive size creates one and setting zero
        // again removes it.
        platform.setCacheSize(-1);
        platform.setCacheSize(0);
        assertNull(platform.cache());
        platform.setCacheSize(4);
        assertNotNull(platform.cache());
        platform.setCacheSize(0);
        assertNull(platform.cache());
    }
}
