/*
 * Contract for the hosting platform: loads and initializes modules by name or instance, controls a
 * module cache, stores session values and locale, and navigates through a modules manager or by
 * URL.
 */
package ui.structure;

import java.util.Locale;
import java.util.Map;

import managers.module.IModulesManager;

public interface IUIPlatform {

	Object initializeModule(String moduleName, Object[] args, String title);

	Object loadModule(String moduleName, Object[] args, String title);

	void loadModule(IUIModule module, String title);

	/**
	 * Zero or less turns the cache off in BaseUIPlatform.
	 */
	void setCacheSize(int size);

	Object getValueFromSession(String paramName);

	void setValueToSession(String paramName, Object value);

	void removeValueFromSession(String paramName);

	boolean containsValueInSession(Object paramValue);

	boolean containsKeyInSession(String paramName);

	Locale getPlatformLocale();

	void setPlatformLocale(Locale locale);

	IModulesManager getInstanceModulesManager();

	public void setInstanceModulesManager(IModulesManager instanceModulesManager);

	String getUIModuleName(String url);

	void nextModule(Map parameters);

	void loadUrl(String url, Object parameters);

}
