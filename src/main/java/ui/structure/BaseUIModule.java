/*
 * Base for UI modules that ties a module to its platform and to CRUD permission checks. The
 * constructor stores the platform, creates a CRUDPermissionable, then runs initializeSecureModule,
 * which applies any permission value found in the arguments before handing off to the subclass's
 * initializeModule and keeping its result as the module component. Because initializeModule runs
 * inside this constructor, subclass field initializers have not yet run when it executes. Most
 * permission queries cast the controller to ICRUDPermissionable, so a replacement set through
 * setPermissionableController must also implement that interface.
 */
package ui.structure;

import java.util.Map;

import services.authoriz.CRUDPermissionable;
import services.authoriz.ICRUDPermissionable;
import services.authoriz.IPermissionable;
import services.authoriz.PermissionType;

public abstract class BaseUIModule implements IUIModule {

	// Module(Permissionable) param KEY
	public static final String PARAM_PERMS_KEY = "PARAM_PERMS_KEY";

	protected IUIPlatform delegatePlatform = null;

	protected Object moduleComponent = null;

	protected IPermissionable permissionableController;

	public BaseUIModule(IUIPlatform delegatePlatform) {
		this(delegatePlatform, null);
	}

	public BaseUIModule(IUIPlatform delegatePlatform, Object[] args) {
		// attach this module to Visual/Delegate Platform
		this.delegatePlatform = delegatePlatform;

		// Created before initialization so initializeSecureModule can write permissions into it.
		permissionableController = new CRUDPermissionable();

		// Runs last, after platform and permission controller are set, because the subclass's
		// initializeModule may use both.
		moduleComponent = initializeSecureModule(args);
	}

	@Override
	public Object getModule() {
		return moduleComponent;
	}

	@Override
	public void setModule(Object moduleComponent) {
		this.moduleComponent = moduleComponent;
	}

	@Override
	public Object destroyModule(Object[] args) {
		return null;
	}

	@Override
	public IUIPlatform getDelegatePlatform() {
		return delegatePlatform;
	}

	/**
	 * Scans every argument; each Map holding PARAM_PERMS_KEY sets the allowed value from the
	 * string form of its entry, so 5 or "5" both give 5, a later such Map overrides an earlier
	 * one, and a non-numeric value throws NumberFormatException.
	 */
	@Override
	public Object initializeSecureModule(Object[] args) {
		// a Map argument carrying PARAM_PERMS_KEY sets the allowed permissions value
		if (args != null)
			for ( Object arg : args )
				if ((arg instanceof java.util.Map) && ((Map) arg).containsKey(PARAM_PERMS_KEY))
					((ICRUDPermissionable) getPermissionableController()).setAllowedPermsValue(new Integer( ((Map)arg).get(PARAM_PERMS_KEY)+"" ));

		// Called after permissions are applied, so the subclass sees the final allowed value.
		return initializeModule(args);
	}

	public IPermissionable getPermissionableController() {
		return permissionableController;
	}

	public void setPermissionableController(IPermissionable permissionableController) {
		this.permissionableController = permissionableController;
	}

	@Override
	public int getAllowedPermsValue() {
		return ((ICRUDPermissionable) getPermissionableController()).getAllowedPermsValue();
	}

	@Override
	public void setAllowedPermsValue(int allowedPermsValue) {
		((ICRUDPermissionable) getPermissionableController()).setAllowedPermsValue(allowedPermsValue);
	}

	@Override
	public boolean hasPermissionCreate() {
		return ((ICRUDPermissionable) permissionableController).hasPermissionCreate();
	}

	@Override
	public boolean hasPermissionRead() {
		return ((ICRUDPermissionable) permissionableController).hasPermissionRead();
	}

	@Override
	public boolean hasPermissionUpdate() {
		return ((ICRUDPermissionable) permissionableController).hasPermissionUpdate();
	}

	@Override
	public boolean hasPermissionDelete() {
		return ((ICRUDPermissionable) permissionableController).hasPermissionDelete();
	}

	@Override
	public boolean hasPermission(int allowedPermsValue, PermissionType permType) {
		return permissionableController.hasPermission(allowedPermsValue, permType);
	}

	@Override
	public boolean hasPermission(int allowedPermsValue, int permBitPos) {
		return permissionableController.hasPermission(allowedPermsValue, permBitPos);
	}

	@Override
	public int getMaxPermsValue() {
		return getPermissionableController().getMaxPermsValue();
	}

	@Override
	public int findPermisionValue(PermissionType permType) {
		// Converts the type to its bit position first; a null type throws NullPointerException.
		return permissionableController.findPermisionValue(permType.getBitPos());
	}

	@Override
	public int findPermisionValue(int permBitPos) {
		return permissionableController.findPermisionValue(permBitPos);
	}

}
