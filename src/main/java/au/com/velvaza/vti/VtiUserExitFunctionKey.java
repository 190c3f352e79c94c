/*
 * Read-only view of a VtiFunctionKey that exposes its activated flag and id by delegating to the
 * wrapped key.
 */
package au.com.velvaza.vti;

public class VtiUserExitFunctionKey {
	private VtiFunctionKey functionKey;

	VtiUserExitFunctionKey(VtiFunctionKey functionKey) {
		this.functionKey = functionKey;
	}

	public final boolean getActivatedFlag() {
		return functionKey.getActivatedFlag();
	}

	public final String getFunctionKeyId() {
		return functionKey.getFunctionKeyId();
	}
}
