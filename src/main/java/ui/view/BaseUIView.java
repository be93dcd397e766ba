/*
 * Gives views a base that forwards each navigation, session and locale call unchanged to the
 * delegate platform reached through the held module, leaving asComponent to subclasses. The
 * no-argument constructor leaves the module null, so a subclass using it must assign the field
 * before any forwarding call.
 */
package ui.view;

import ui.structure.IUIModule;

//TODO: fazer contrato de implementação destes métodos
public abstract class BaseUIView implements IUIView{
	/**
	 * Read afresh on every call, so replacing it redirects all later forwarding to the new
	 * module's platform.
	 */
	protected IUIModule module;

	public BaseUIView(){
		super();
	}
	
	public BaseUIView(IUIModule module){
		super();
		this.module = module;
	}


	@Override
	public Object loadModule(String classModuleElementName, Object[] args, String title) {
		return this.module.getDelegatePlatform().loadModule(classModuleElementName, args, title);
	}

	@Override
	public void nextModule(java.util.Map parameters) {
		this.module.getDelegatePlatform().nextModule(parameters);
	}

	@Override
	public void loadUrl(String url, Object parameters) {
		this.module.getDelegatePlatform().loadUrl(url, parameters);
	}

	@Override
	public Object getValueFromSession(String paramName) {
		return this.module.getDelegatePlatform().getValueFromSession(paramName);
	}

	@Override
	public void setValueToSession(String paramName, Object value) {
		this.module.getDelegatePlatform().setValueToSession(paramName, value);
	}

	@Override
	public void removeValueFromSession(String paramName) { this.module.getDelegatePlatform().removeValueFromSession(paramName); }

	@Override
	public boolean containsValueInSession(Object paramValue) {
		return this.module.getDelegatePlatform().containsValueInSession(paramValue);
	}

	@Override
	public boolean containsKeyInSession(String paramName) {
		return this.module.getDelegatePlatform().containsKeyInSession(paramName);
	}

	@Override
	public java.util.Locale getLocale() {
		// Reads the platform's locale, not a per-view value; setLocale writes that same one.
		return this.module.getDelegatePlatform().getPlatformLocale();
	}

	@Override
	public void setLocale(java.util.Locale locale) {
		this.module.getDelegatePlatform().setPlatformLocale(locale);
	}
}
