/*
 * Declares what a UI view offers callers: building its component from a property array, moving
 * between modules or to a URL, reading and changing session values, and getting or setting the
 * locale.
 */
package ui.view;

public interface IUIView {
    public abstract Object asComponent(Object[] properties);
	public Object loadModule(String classModuleElementName, java.lang.Object[] args, java.lang.String title);
	public void nextModule(java.util.Map parameters);

	public void loadUrl(String url, Object param);

	public Object getValueFromSession(String paramName);
	public void setValueToSession(String paramName, Object value);
	public void removeValueFromSession(String paramName);
	public boolean containsValueInSession(Object paramValue);
	public boolean containsKeyInSession(String paramName);

	public java.util.Locale getLocale();
	public void setLocale(java.util.Locale locale);
}
