/*
 * Groups select criteria, either single conditions or nested groups, under one matchAllFlag that
 * is handed to the storage group. The criteria array is replaced by a new copy on each add or
 * remove. getUnderlyingCriterion converts each child recursively into a
 * StorageSelectConditionGroup, in insertion order.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.StorageSelectConditionGroup;
import au.com.velvaza.ecssdk.storage.StorageSelectCriterion;

public class VtiExitLdbSelectConditionGroup extends VtiExitLdbSelectCriterion // DAO Select Criterion Condition Group
{
  /**
   * Starts as an empty array, not null, so getCriteria and the conversion loop work before
   * anything is added.
   */
  private VtiExitLdbSelectCriterion[] criteria = new VtiExitLdbSelectCriterion[0];
  private boolean matchAllFlag = false;

  public void removeCriterion( VtiExitLdbSelectCriterion criterion )
  {
    // Walk backwards so that removing an entry keeps the lower indices valid
    for( int indexToRemove = criteria.length - 1; indexToRemove >= 0; indexToRemove-- )
    {
      // No class here overrides equals, so matching is by identity. The loop continues after a
      // removal, so every occurrence goes: [a,b,a] minus a becomes [a,b] and then [b].
      if( criteria[indexToRemove].equals( criterion ) )
      {
        VtiExitLdbSelectCriterion[] newCriteria = new VtiExitLdbSelectCriterion[criteria.length - 1];
        for( int i = 0, j = 0; i < criteria.length; i++ )
        {
          if( i != indexToRemove )
          {
            newCriteria[j] = criteria[i];
            j++;
          }
        }
        criteria = newCriteria;
      }
    }
  }

  public VtiExitLdbSelectConditionGroup( boolean matchAllFlag )
  {
    this.matchAllFlag = matchAllFlag;
  }

  public VtiExitLdbSelectConditionGroup( VtiExitLdbSelectCriterion criterion, boolean matchAllFlag )
  {
    this.matchAllFlag = matchAllFlag;
    addCriterion( criterion );
  }

  public VtiExitLdbSelectConditionGroup( VtiExitLdbSelectCriterion[] criteria, boolean matchAllFlag )
  {
    this.matchAllFlag = matchAllFlag;

    // Criteria are appended in array order, and that order carries through to the storage group.
    for( int i = 0; i < criteria.length; i++ )
    {
      addCriterion( criteria[i] );
    }
  }

  public boolean getMatchAllFlag()
  {
    return matchAllFlag;
  }
  public void setMatchAllFlag( boolean matchAllFlag )
  {
    this.matchAllFlag = matchAllFlag;
  }

  public void addCriterion( VtiExitLdbSelectCriterion criterion )
  {
    VtiExitLdbSelectCriterion[] newCriteria = new VtiExitLdbSelectCriterion[criteria.length + 1];
    System.arraycopy( criteria, 0, newCriteria, 0, criteria.length );
    // The new criterion always goes last, so the insertion order is kept.
    newCriteria[newCriteria.length - 1] = criterion;
    criteria = newCriteria;
  }

  public VtiExitLdbSelectCriterion[] getCriteria()
  {
    // Returns the internal array. Because add and remove swap in a new array, an array fetched
    // earlier does not see later changes.
    return criteria;
  }

  final StorageSelectCriterion getUnderlyingCriterion()
  {
    StorageSelectCriterion result;
	  StorageSelectConditionGroup newGroup = new StorageSelectConditionGroup( matchAllFlag );
	  for( int i = 0; i < criteria.length; i++ )
	  {
	    // Each child converts itself, so nested groups become nested storage groups.
	    newGroup.addCriterion( criteria[i].getUnderlyingCriterion() );
	  }
	  result = newGroup;
	  return result;
	}
}
