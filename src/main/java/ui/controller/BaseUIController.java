/*
 * Abstract base for UI controllers that forwards module loading, navigation, URL loading, session
 * access and locale changes to the platform reached through the attached module. No session or
 * locale state is kept here; each call reads getDelegatePlatform() afresh, so the module must be
 * set before any forwarding method runs. Both createModel variants throw until a subclass
 * overrides them.
 */
package ui.controller;

import bl.BLControllerFactory;
import bl.IBLController;

import java.util.Locale;
import java.util.Map;

import ui.model.ModelContainer;
import ui.structure.IUIModule;

public abstract class BaseUIController implements IUIController {

	protected IUIModule module;
	/**
	 * Obtained from the factory as each instance is created, before either constructor body runs,
	 * using the default JPA controller type.
	 */
	protected IBLController defaultBLController = BLControllerFactory.getBLController(BLControllerFactory.BL_CONTROLLER_TYPE.DEFAULT_JPA_CONTROLLER);

	public BaseUIController() {
		super();
	}

	/**
	 * Only this constructor attaches a module; after the no-argument one, module stays null and
	 * the forwarding methods below fail.
	 */
	public BaseUIController(IUIModule module) {
		super();
		this.module = module;
	}

	@Override
	public ModelContainer createModel(Object... args) {
		throw new UnsupportedOperationException("createModel(Object... args) : called but not implemented.");
	}

	@Override
	public ModelContainer createModel() {
		throw new UnsupportedOperationException("createModel() : called but not implemented.");
	}

	@Override
	public Object loadModule(String classModuleElementName, Object[] args, String title) {
		// Returns whatever the platform's loadModule returns, unchanged.
		return module.getDelegatePlatform().loadModule(classModuleElementName, args, title);
	}

	@Override
	public void nextModule(Map parameters) {
		module.getDelegatePlatform().nextModule(parameters);
	}

	@Override
	public void loadUrl(String url, Object parameters) {
		module.getDelegatePlatform().loadUrl(url, parameters);
	}

	@Override
	public Object getValueFromSession(String paramName) {
		return module.getDelegatePlatform().getValueFromSession(paramName);
	}

	@Override
	public void setValueToSession(String paramName, Object value) {
		module.getDelegatePlatform().setValueToSession(paramName, value);
	}

	@Override
	public void removeValueFromSession(String paramName) {
		module.getDelegatePlatform().removeValueFromSession(paramName);
	}

	@Override
	public boolean containsValueInSession(Object paramValue) {
		return module.getDelegatePlatform().containsValueInSession(paramValue);
	}

	@Override
	public boolean containsKeyInSession(String paramName) {
		return module.getDelegatePlatform().containsKeyInSession(paramName);
	}

	@Override
	public Locale getLocale() {
		return module.getDelegatePlatform().getPlatformLocale();
	}

	@Override
	public void setLocale(Locale locale) {
		module.getDelegatePlatform().setPlatformLocale(locale);
	}

}
