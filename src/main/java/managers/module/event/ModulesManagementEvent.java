/*
 * Event carrying a module name and its parameter map to ModulesManagementListener.onLoadModule.
 */
package managers.module.event;

import java.util.EventObject;
import java.util.Map;

public class ModulesManagementEvent extends EventObject {

    private String moduleName;
    /**
     * Stored as passed without a copy, so later changes by the caller show through getParameters.
     */
    private Map parameters;

    public ModulesManagementEvent(Object source, String moduleName, Map parameters) {
        super(source);
        this.moduleName = moduleName;
        this.parameters = parameters;
    }

    public String getModuleName() {
        return moduleName;
    }
    
    public Map getParameters() {
        return parameters;
    }
    
}
