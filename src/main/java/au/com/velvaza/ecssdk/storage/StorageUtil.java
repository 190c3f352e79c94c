package au.com.velvaza.ecssdk.storage;

import java.util.Vector;

/**
 * This class contains static helper methods for storage definitions.
 */
public final class StorageUtil {


  /**
   * This method is used to find the key fields for a given array of fields.
   * The fields are all searched for a key sequence number greater than zero.
   * When one is found, it is inserted after the fields already found with a
   * smaller or equal key sequence number.
   * @param fields the fields from which to get the key fields
   * @return the key fields in key sequence number order
   */
  public static final StorageField[] getKeyFields(StorageField fields[]) {

    // Make up a vector to hold the keys.

    Vector <StorageField> vector = new Vector<StorageField>();

    // Create a key field list.

    StorageField []keyFieldList = null;

    // For each member in the field table.

    for (int i = 0; i < fields.length; i++) {

      // If the field is a key. Put it in the key vector in its correct position.

      if (fields[i].getKeySequenceNumber() > 0) {

        // j is declared outside the loop because it is used afterwards as the insertion point. The
        // scan stops only at a strictly larger number, so equal numbers keep their input order:
        // fields numbered 2, 1, 2 come out as 1, then the first 2, then the second 2. Fields
        // numbered zero or below are skipped, and no key fields gives an empty array.
        int j;

        // Find the first entry with a larger key sequence number.

        for (j = 0; j < vector.size(); j++) {

          // If the entry has a larger key sequence number than this field.

          if (fields[i].getKeySequenceNumber()
            < ((StorageField)(vector.elementAt(j))).getKeySequenceNumber()) {

            // Leave the loop.

            break;
          }
        }

        // Insert the field in the correct position. By now, j should point to the
        // entry which is located after the new one, or beyond the end of the set
        // if it does not find one.

        vector.insertElementAt(fields[i], j);
      }
    }

    // Set the key field list to the size of the key vector.

    keyFieldList = new StorageField[vector.size()];

    // Copy the contents of the field vector to the new field to return.

    vector.copyInto(keyFieldList);

    // Finally, return the field list.

    return keyFieldList;
  }

}
