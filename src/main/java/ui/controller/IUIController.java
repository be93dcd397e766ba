/*
 * Controller contract covering view loading, model creation, module navigation, URL loading,
 * session values and locale.
 */
package ui.controller;

import java.util.Locale;
import java.util.Map;

import ui.model.ModelContainer;
import ui.view.IUIView;

public interface IUIController {

	Object loadView(IUIView view, Object[] arg);
	
	Object loadView(IUIView view);
	
	/**
	 * The varargs and no-argument forms are separate overloads, so an implementation must supply
	 * both.
	 */
	ModelContainer createModel(Object... args) ;

	ModelContainer createModel() ;

	Object loadModule(String classModuleElementName, Object[] args, String title);

	void nextModule(Map parameters);

	void loadUrl(String url, Object parameters);

	Object getValueFromSession(String paramName);

	void setValueToSession(String paramName, Object value);

	void removeValueFromSession(String paramName);

	boolean containsValueInSession(Object paramValue);

	boolean containsKeyInSession(String paramName);
	
	Locale getLocale();

	public void setLocale(Locale locale);

}
