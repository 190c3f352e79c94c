/*
 * Abstract base for select criteria. Each subclass turns itself into a storage criterion through
 * the package-private method.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.StorageSelectCriterion;

public abstract class VtiExitLdbSelectCriterion // DAO Select Criterion
{  
	abstract StorageSelectCriterion getUnderlyingCriterion();
}
