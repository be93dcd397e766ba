/*
 * Callback that receives a ModulesManagementEvent when a module is loaded.
 */
package managers.module.event;

import java.util.EventListener;

public interface ModulesManagementListener extends EventListener{

    public void onLoadModule(ModulesManagementEvent event);

}
