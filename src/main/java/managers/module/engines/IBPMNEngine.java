/*
 * Declares a process engine that is initialized with parameters and module and process names,
 * starts processes and returns an untyped result, notifies ModulesManagementListener instances of
 * module loads, moves between UI modules, fires named events, reports whether a process is active
 * and is disposed.
 */
package managers.module.engines;

import java.util.Map;

import managers.module.event.ModulesManagementListener;

public interface IBPMNEngine {

    public void initialize(Map parameters, String moduleName, String processName);

    public Object startProcess(String processName, Map parameters);

    public void addModulesManagementListener(ModulesManagementListener modulesManagementListener);

    public void removeModulesManagementListener(ModulesManagementListener modulesManagementListener);

    public void fireOnLoadModule(String moduleName,Map parameters);

    public void nextUIModule(Map parameters);

    public void fireEvent(String eventName, Object data);

    public boolean hasActiveProcess();

    public void dispose();

}
