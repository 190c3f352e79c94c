package au.com.velvaza.ecssdk.storage;

// ====================================================================================================================
// A storage field describes the format of a field in a {@link au.com.velvaza.ecssdk.storage.StorageItem}
// derived storage item.
// ====================================================================================================================

public final class StorageField {

////////////////////////////////////////////////////////////  static fields  ///////////////////////////////////////////

public static final int STRING = 0;
public static final int INTEGER = 1;
public static final int FLOAT = 2;

///////////////////////////////////////////////////////////////  fields  ///////////////////////////////////////////////

private String name;
private int length;
private int type;
private int decimals;
/**
 * A value greater than 0 marks a key field; SkyDbStorageHandler.store sorts fields into key
 * conditions and update values by this test.
 */
private int keySequenceNumber;
private boolean numericFlag;

////////////////////////////////////////////////////////////////  constructors  ////////////////////////////////////////

public  StorageField (String name, int length, int type) {

  // The field has no decimals and a key sequence number of 0, so it is not a key.
  this(name,length,type,0,0);

}

// The fourth argument is the number of decimals for FLOAT fields and the key sequence number otherwise.

public  StorageField (String name, int length, int type, int keySequenceNumber) {

  // For example, ("amt",10,FLOAT,2) gives decimals 2 and key 0, while ("id",8,STRING,1) gives
  // decimals 0 and key 1.
  this(name,length,type,(type == FLOAT)? keySequenceNumber : 0,(type == FLOAT)? 0 : keySequenceNumber);

}

// A numeric field is an INTEGER field, any other a STRING field. Without a key sequence number the
// field is not a key.

public  StorageField (String name, int length, boolean numeric) {

  this(name,length,numeric,0);

}

public  StorageField (String name, int length, boolean numeric, int keySequenceNumber) {

  this(name,length,(numeric)? INTEGER : STRING,0,keySequenceNumber);

}

public  StorageField (String name, int length, int type, int decimals, int keySequenceNumber) {

  this.name = name;
  this.length = length;
  this.type = type;
  this.decimals = decimals;
  this.keySequenceNumber = keySequenceNumber;

  // Only INTEGER and FLOAT count as numeric.
  switch (type) {

    case INTEGER:

      numericFlag = true;
      break;

    case FLOAT:

      numericFlag = true;
      break;

    default:

      numericFlag = false;
      break;

  }

}

////////////////////////////////////////////////////////////////  methods  /////////////////////////////////////////////

public final String getName () {

  return name;

}

public final int getType () {

  return type;

}

public final int getDecimals () {

  return decimals;

}

public final int getLength () {

  return length;

}

public final int getKeySequenceNumber () {

  return keySequenceNumber;

}

public final boolean getNumericFlag () {

  return numericFlag;

}

}
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
