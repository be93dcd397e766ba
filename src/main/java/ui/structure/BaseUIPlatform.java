/*
 * Base platform that keeps session values in a map, holds the current locale, and owns the modules
 * manager used for navigation. Setting the manager also wires it back to this platform: when the
 * manager has a BPMN engine, its module-load events are turned into loadModule calls here. An
 * optional modules cache is switched on or off by setCacheSize. getUIModuleName and nextModule
 * need the manager to be set first. On finalization the manager is disposed.
 */
package ui.structure;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import managers.module.IModulesManager;
import managers.module.event.ModulesManagementEvent;
import managers.module.event.ModulesManagementListener;

public abstract class BaseUIPlatform implements IUIPlatform {

	protected Locale platformLocale;

	protected Map<String, Object> parametersMap = new HashMap<>();

	protected IModulesManager instanceModulesManager;

	// modules cache
	protected Map<String, Object> modulesCache = null;

	/**
	 * -1 means no cache size has been set and no cache map exists.
	 */
	protected int modulesCacheSize = -1;

	/**
	 * A size of zero or less clears and drops the cache; a positive size creates one only when
	 * none exists, so setCacheSize(10) then setCacheSize(20) keeps the same map.
	 */
	@Override
	public void setCacheSize(int size) {
		modulesCacheSize = size;
		if ((size <= 0) && (modulesCache != null)) {
			modulesCache.clear();
			modulesCache = null;
		} else if ((size > 0) && (modulesCache == null))
			modulesCache = new HashMap<String, Object>(size);
	}

	@Override
	public Locale getPlatformLocale() {
		return platformLocale;
	}

	@Override
	public void setPlatformLocale(Locale locale) {
		this.platformLocale = locale;
	}

	@Override
	public Object getValueFromSession(String paramName) {
		return parametersMap.get(paramName);
	}

	@Override
	public void setValueToSession(String paramName, Object value) {
		parametersMap.put(paramName, value);
	}

	@Override
	public void removeValueFromSession(String paramName) {
		parametersMap.remove(paramName);
	}

	@Override
	public boolean containsKeyInSession(String paramName) {
		return parametersMap.containsKey(paramName);
	}

	@Override
	public boolean containsValueInSession(Object paramValue) {
		return parametersMap.containsValue(paramValue);
	}

	@Override
	public IModulesManager getInstanceModulesManager() {
		return instanceModulesManager;
	}

	@Override
	public void setInstanceModulesManager(final IModulesManager moduleMan) {

		// Assigned before the null check, so a null argument clears the field and then throws.
		this.instanceModulesManager = moduleMan;

		if (moduleMan == null)
			throw new UnsupportedOperationException("Method setInstanceUIManager(..) not yet implemented - override method with @Inject and use super.setInstanceUIManager(..)");

		// The listener is registered only when the manager has a BPMN engine.
		if (moduleMan.getBpmnEngine() != null) {
			ModulesManagementListener listener = new ModulesManagementListener() {
				@Override
				public void onLoadModule(ModulesManagementEvent event) {
					final String moduleName = event.getModuleName();
					final Map parameters = event.getParameters();
					// Passes the parameter values, without their keys, as args in the map's
					// iteration order; the title entry is among them and also becomes the title,
					// or an empty string when absent.
					loadModule(moduleName, (parameters == null) ? null : parameters.values().toArray(), (parameters != null && parameters.get("title") != null) ? parameters.get("title").toString() : "");
				}
			};
			moduleMan.addModulesManagementListener(listener);
		}
	}

	@Override
	public String getUIModuleName(String url) {
		return instanceModulesManager.getUIModuleName(url);
	}

	@Override
	public void nextModule(Map parameters) {
		instanceModulesManager.nextUIModule(parameters);
	}

	/**
	 * Release this struct resources
	 */
	@Override
	protected void finalize() throws Throwable {
		// Dispose failures are swallowed so super.finalize still runs.
		try {
			if (instanceModulesManager != null) {
				instanceModulesManager.dispose();
			}
		} catch (Exception e) {
			// ignored on release
		} finally {
			super.finalize();
		}
	}
}
