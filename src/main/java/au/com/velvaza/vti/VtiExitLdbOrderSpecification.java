/*
 * Wraps a StorageOrderSpecification, which holds a field name and a sort direction. A
 * package-private accessor hands the wrapped object to storage code.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.StorageOrderSpecification;

public class VtiExitLdbOrderSpecification // DAO Order Specification
{  
  private StorageOrderSpecification orderSpecification;

  public VtiExitLdbOrderSpecification( String fieldId )
  {
    // With only a field id, the order is ascending.
    this( fieldId, true );
  }

  public VtiExitLdbOrderSpecification( String fieldId, boolean ascendingFlag )
  {
    orderSpecification = new StorageOrderSpecification( fieldId, ascendingFlag );
  }

  public String getFieldId()
  {
    return orderSpecification.getFieldName();
  }

  final StorageOrderSpecification getUnderlyingOrderSpecification()
  {
    return orderSpecification;
  }

  public boolean getAscendingFlag()
  {
    return orderSpecification.getAscendingFlag();
  }
}
