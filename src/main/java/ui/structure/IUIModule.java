/*
 * Contract for a UI module: owns a component object, initializes and destroys it, exposes its
 * platform, and carries CRUD permission checks.
 */
package ui.structure;

import services.authoriz.ICRUDPermissionable;

public interface IUIModule extends ICRUDPermissionable {

	Object getModule();

	void setModule(Object moduleComponent);
	
	Object initializeModule(Object[] args);

	Object initializeSecureModule(Object[] args);
	
	Object destroyModule(Object[] args);

	<T extends IUIPlatform> T getDelegatePlatform();

	void makeReadOnly();

}
