/*
 * Declares the contract for a manager that holds a BPMN engine and a URL-mappings engine through
 * getter and setter pairs, registers and removes ModulesManagementListener instances, maps URLs to
 * UI module names, moves to the next UI module, fires named events, starts processes and is
 * disposed.
 */
package managers.module;

import java.util.Map;

import managers.module.engines.IBPMNEngine;
import managers.module.engines.IUrlMappingsEngine;
import managers.module.event.ModulesManagementListener;

/**
 * Define contrato para Gerenciador de telas da aplicação
 */
public interface IModulesManager {

    public void addModulesManagementListener(ModulesManagementListener modulesManagementListener);

    public void removeModulesManagementListener(ModulesManagementListener modulesManagementListener);

    public String getUIModuleName(String url);

    public void nextUIModule(Map parameters);

    public void fireBPMEvent(String eventName, Object data);

    public IBPMNEngine getBpmnEngine();

    public void setBpmnEngine(IBPMNEngine bpmnEngine);

    public IUrlMappingsEngine getUrlMappingsEngine();

    public void setUrlMappingsEngine(IUrlMappingsEngine urlMappingsEngine);

    /**
     * Unlike IBPMNEngine.startProcess, this takes the parameter map first, together with both a
     * module name and a process name, and returns nothing.
     */
    public void startProcess(Map parameters, String moduleName, String processName);

    public void dispose();

}
