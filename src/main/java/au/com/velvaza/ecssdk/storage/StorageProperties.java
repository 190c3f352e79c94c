package au.com.velvaza.ecssdk.storage;

import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringTokenizer;

/**
 * A specialized hash table used by {@link Storable} instances to hold
 * their field data. Keys are String field names and values are Strings.
 *
 * The contents can be written to and read from a string of
 * <i>key=value</i> lines with the {@link #saveToString()} and
 * {@link #loadFromString(String)} methods.
 */
public final class StorageProperties {
  /**
   * Each bucket is a singly linked chain of entries whose index is derived from the key's hash
   * code.
   */
  private StorageProperty[] buckets;
  private int count;
  /**
   * A new key is added without growing the table while count does not exceed this value.
   */
  private int threshold;
  private float loadFactor;

  private final String get(String key) {
    // Look the key up in its bucket
    int hash = key.hashCode();
    // Masking off the sign bit keeps the index in 0..buckets.length-1 even for negative hash
    // codes. A null key throws NullPointerException here.
    int index = (hash & 0x7FFFFFFF) % buckets.length;
    for (StorageProperty e = buckets[index] ; e != null ; e = e.next) {
      // The cached hash is compared first, so equals only runs for likely matches.
      if ((e.hash == hash) && e.key.equals(key)) {
        return e.value;
      }
    }
    return null;
  }

  private final void set(String key, String value) {
    // Null values are refused, so a null from get always means the key is absent.
    if (value == null) {
      throw new NullPointerException();
    }

    // Replaces the value if the key is already in the table
    int hash = key.hashCode();
    int index = (hash & 0x7FFFFFFF) % buckets.length;
    for (StorageProperty e = buckets[index] ; e != null ; e = e.next) {
      if ((e.hash == hash) && e.key.equals(key)) {
        e.value = value;
        return;
      }
    }

    // Creates the new entry
    if (count > threshold) {
      // The check happens before the add. With the default 11 buckets and a threshold of 11,
      // twelve keys fit; the thirteenth triggers a rehash to 23 buckets, and the call then retries
      // on the larger table.
      rehash();
      set(key, value);
    } else {
      // New entries go at the head of their bucket's chain.
      StorageProperty e = new StorageProperty();
      e.hash = hash;
      e.key = key;
      e.value = value;
      e.next = buckets[index];
      buckets[index] = e;
      ++count;
    }
  }

  /**
   * Constructor for the Properties.
   *
   * @param initialCapacity the initial number of buckets.
   * @param loadFactor a positive number that defines at what point
   * the table must grow.
   */
  public StorageProperties(int initialCapacity, float loadFactor) {
    // A zero capacity would make the bucket modulus divide by zero. loadFactor must be positive.
    if ((initialCapacity <= 0) || (loadFactor <= 0.0)) {
      throw new IllegalArgumentException();
    }
    this.loadFactor = loadFactor;
    this.buckets = new StorageProperty[initialCapacity];
    // Truncated toward zero. For example, 11 buckets with a load factor of 0.75 give a threshold
    // of 8.
    this.threshold = (int)(initialCapacity * loadFactor);
  }

  /**
   * Constructor for the StorageProperties.
   *
   * The size of the Hashtable grows automatically once it is almost full.
   *
   * @param initialCapacity the initial number of buckets
   */
  public StorageProperties(int initialCapacity) {
    // A load factor of 1 makes the threshold equal to the bucket count.
    this(initialCapacity, 1);
  }

  /**
   * Constructor for the StorageProperties. The size of the Hashtable
   * grows automatically once it is almost full.
   */
  public StorageProperties() {
    this(11, 1);
  }

  /**
   * Constructor for the StorageProperties.
   *
   * @param source the properties to clone.
   */
  public StorageProperties(StorageProperties source) {
    // Keeping the same bucket count and threshold lets each entry stay at the same index without
    // rehashing. Entries are new objects, so later sets on either table do not affect the other;
    // the key and value Strings are shared.
    this.count = source.count;
    this.loadFactor = source.loadFactor;
    this.buckets = new StorageProperty[source.buckets.length];
    this.threshold = source.threshold;

    StorageProperty e1, e2, previous;
    int i = source.buckets.length;
    while (i-- > 0) {
      previous = null;
      e1 = source.buckets[i];

      while (e1 != null) {
        // Creates the new entry
        e2 = new StorageProperty();
        e2.hash = e1.hash;
        e2.key = e1.key;
        e2.value = e1.value;
        e2.next = null;

        // Adds it to the correct bucket
        if (previous == null) {
          this.buckets[i] = e2;
        } else {
          // Appending after previous preserves the source chain's order.
          previous.next = e2;
        }
        previous = e2;
        e1 = e1.next;
      }
    }
  }

  /**
   * Retrieve the value associated with <i>key</i>.
   *
   * @param key the key value.
   * @return value string for the key, or empty string if key
   * is not found.
   */
  public final String getString(String key) {
    String retour = get(key);
    // An empty result also means absent, because setString never stores an empty string.
    return (retour == null) ? "" : retour;
  }

  /**
   * Retrieve the value associated with <i>key</i>. If the <i>key</i> is
   * not found, then the specified <i>defaultValue</i> is returned.
   *
   * @param key the key value.
   * @param defaultValue default value to be returned if the key is not found.
   * @return value string for the key, or <i>defaultValue</i>
   * if key is not found.
   */
  public final String getString(String key, String defaultValue) {
    String retour = get(key);
    return (retour == null) ? defaultValue : retour;
  }

  /**
   * The value is never null here, because callers pass only values that were found. If conversion
   * fails, whitespace-only text reads as 0 and anything else becomes StorageFieldFormatException
   * carrying the key and value. The three parsers below follow the same pattern.
   */
  private final static int parseInteger(String key, String value) throws
    StorageFieldFormatException {
    int result = 0;

    try {
      result = Converter.stringToInteger(value);
    } catch (NumberFormatException x) {
      try {
        //
        // If the string contained only white space, then use 0.
        //
        if (value.trim().length() == 0) {
          result = 0;
        } else {
          result = Converter.stringToInteger(value);
        }
      } catch (NumberFormatException e) {
        throw new StorageFieldFormatException(
          "!ECSSDK_MSGFMT_STORAGE_FIELD_FORMAT_ERROR", key, value);
      }
    }

    return result;
  }

  private final static double parseDouble(String key, String value) throws
    StorageFieldFormatException {
    double result = 0.0;

    try {
      result = Converter.stringToDouble(value);
    } catch (NumberFormatException x) {
      try {
        //
        // If the string contained only white space, then use 0.0.
        //
        if (value.trim().length() == 0) {
          result = 0.0;
        } else {
          result = Converter.stringToDouble(value);
        }
      } catch (NumberFormatException e) {
        throw new StorageFieldFormatException(
          "!ECSSDK_MSGFMT_STORAGE_FIELD_FORMAT_ERROR", key, value);
      }
    }

    return result;
  }

  private final static float parseFloat(String key, String value) throws
    StorageFieldFormatException {
    float result = 0.0F;

    try {
      result = Converter.stringToFloat(value);
    } catch (NumberFormatException x) {
      try {
        //
        // If the string contained only white space, then use 0.0F.
        //
        if (value.trim().length() == 0) {
          result = 0.0F;
        } else {
          result = Converter.stringToFloat(value);
        }
      } catch (NumberFormatException e) {
        throw new StorageFieldFormatException(
          "!ECSSDK_MSGFMT_STORAGE_FIELD_FORMAT_ERROR", key, value);
      }
    }

    return result;
  }

  private final static long parseLong(String key, String value) throws
    StorageFieldFormatException {
    long result = 0L;

    try {
      result = Converter.stringToLong(value);
    } catch (NumberFormatException x) {
      try {
        //
        // If the string contained only white space, then use 0L.
        //
        if (value.trim().length() == 0) {
          result = 0L;
        } else {
          result = Converter.stringToLong(value);
        }
      } catch (NumberFormatException e) {
        throw new StorageFieldFormatException(
          "!ECSSDK_MSGFMT_STORAGE_FIELD_FORMAT_ERROR", key, value);
      }
    }

    return result;
  }

  private final static boolean parseBoolean(String key, String value) throws
    StorageFieldFormatException {
    // The test is case-sensitive: only "Y" is true, and "N" or "" is false. Anything else, such as
    // "y", throws.
    if (value.equals("Y")) {
      return true;
    }

    if (!value.equals("N") && !value.equals("")) {
      throw new StorageFieldFormatException(
        "!ECSSDK_MSGFMT_STORAGE_FIELD_FORMAT_ERROR", key, value);
    }
    return false;
  }

  /**
   * Set a boolean field. Only <code>true</code> is stored, as "Y".
   *
   * @param key additional key value.
   * @param value boolean value.
   */
  public final void setBoolean(String key, boolean value) {
    // Passing false writes nothing and leaves any earlier "Y" in place. This class offers no way
    // to remove a key.
    if (value) {
      set(key, "Y");
    }
  }

  /**
   * Set a float field. A zero value is not stored.
   *
   * @param key name by which this value is known.
   * @param value float value.
   * @param precision number of decimal places to retain.
   */
  public final void setFloat(String key, float value, int precision) {
    // Because zero is not stored, the one-argument getters read it back as 0, but the two-argument
    // getters return their default instead. A previously stored nonzero value is not cleared.
    if (value != 0.0F) {
      set(key, Converter.floatToString(value, precision));
    }
  }

  /**
   * Set an integer field. A zero value is not stored.
   *
   * @param key additional key value.
   * @param value integer value.
   */
  public final void setInteger(String key, int value) {
    if (value != 0) {
      set(key, Converter.integerToString(value));
    }
  }

  /**
   * Set a long field. A zero value is not stored.
   *
   * @param key additional key value.
   * @param value long value.
   */
  public final void setLong(String key, long value) {
    if (value != 0L) {
      set(key, Converter.longToString(value));
    }
  }

  /**
   * Set a double field. A zero value is not stored.
   *
   * @param key name by which this value is known.
   * @param value double value.
   * @param precision number of decimal places to retain.
   */
  public final void setDouble(String key, double value, int precision) {
    if (value != 0.0) {
      set(key, Converter.doubleToString(value, precision));
    }
  }

  /**
   * Set a String field. An empty string is not stored.
   *
   * @param key name by which this value is known.
   * @param value string value.
   */
  public final void setString(String key, String value) {
    // A null value throws NullPointerException here. An empty string leaves any earlier value in
    // place.
    if (value.length() > 0) {
      set(key, value);
    }
  }

  /**
   * Produce a string in which each key-value pair is written on
   * a separate line with <i>key=value</i> syntax.
   *
   * @return the string that is saved
   */
  public final String saveToString() {
    // Output follows the bucket layout, from the last bucket to the first, not the order of
    // insertion. A key containing '=' will not load back as the same pair. Backslashes and line
    // breaks in values are written as \\, \n and \r, so each pair stays on one line.
    StringBuffer buf = new StringBuffer();

    int i = this.buckets.length;
    while (i-- > 0) {
      for (StorageProperty e = this.buckets[i] ; e != null ; e = e.next) {
        buf.append(e.key).append('=');
        for (int j = 0; j < e.value.length(); j++) {
          char c = e.value.charAt(j);
          buf.append(c == '\\' ? "\\\\" : c == '\n' ? "\\n" : c == '\r' ? "\\r" : String.valueOf(c));
        }
        buf.append('\n');
      }
    }

    return buf.toString();
  }

  /**
   * Retrieve the <i>boolean</i> value for the given <i>key</i>.
   *
   * @param key the key value.
   * @return <code>true</code> if for the given <i>key</i>, the <i>value</i>
   * is "Y"; <code>false</code> if it is either "N" or an empty
   * string, or if the key is not found.
   * @exception StorageFieldFormatException if the corresponding value
   * is not one of "Y", "N" or empty.
   */
  public final boolean getBoolean(String key)
  throws StorageFieldFormatException {
    String retour = get(key);
    // An absent key reads as false, which matches setBoolean storing nothing for false.
    return (retour == null) ? false : parseBoolean(key, retour);
  }

  /**
   * Retrieve the <i>boolean</i> value for the given <i>key</i>. If the <i>key
   * </i> is not found, then the specified <i>defaultValue</i> is returned.
   *
   * @param key the key value.
   * @param defaultValue the <i>boolean</i> value which is to be used if the
   * key is not found.
   * @return <code>true</code> if for the given <i>key</i>, the <i>value</i>
   * is "Y"; <code>false</code> if it is either "N" or an empty
   * string; and the <i>defaultValue</i> if the key is not found.
   * @exception StorageFieldFormatException if the corresponding value for the
   * given <i>key</i> is not one of "Y", "N" or empty.
   */
  public final boolean getBoolean(String key, boolean defaultValue)
  throws StorageFieldFormatException {
    String retour = get(key);
    return (retour == null) ? defaultValue : parseBoolean(key, retour);
  }

  /**
   * Retrieve the <i>float</i> value for the given <i>key</i>.
   *
   * @param key the key value.
   * @return the <i>float</i> value for the given <i>key</i>, or <code>0F</code>
   * if the <i>key</i> is not found.
   * @exception StorageFieldFormatException if the value associated with key
   * is not a valid representation of a floating-point number.
   */
  public final float getFloat(String key) throws StorageFieldFormatException {
    String retour = get(key);
    return (retour == null) ? 0.0F : parseFloat(key, retour);
  }

  /**
   * Retrieve the <i>float</i> value for the given <i>key</i>. If the <i>key
   * </i> is not found, then the specified <i>defaultValue</i> is returned.
   *
   * @param key the key value.
   * @param defaultValue the <i>float</i> value which is to be used if the
   * key is not found.
   * @return the <i>float</i> value for the given <i>key</i>, or the <i>
   * defaultValue</i> if the <i>key</i> is not found.
   * @exception StorageFieldFormatException if the value associated with key
   * is not a valid representation of a floating-point number.
   */
  public final float getFloat(String key, float defaultValue)
  throws StorageFieldFormatException {
    String retour = get(key);
    return (retour == null) ? defaultValue : parseFloat(key, retour);
  }

  /**
   * Retrieve the <i>long integer</i> value for the given <i>key</i>.
   *
   * @param key the key value.
   * @return the <i>long integer</i> value for the given <i>key</i>,
   * or <code>0L</code> if the <i>key</i> is not found.
   * @exception StorageFieldFormatException if the value associated with key
   * is not a valid representation of a 64-bit long integer number.
   */
  public final long getLong(String key) throws StorageFieldFormatException {
    String retour = get(key);
    return (retour == null) ? 0L : parseLong(key, retour);
  }

  /**
   * Retrieve the <i>long integer</i> value for the given <i>key</i>. If the <i>
   * key</i> is not found, then the specified <i>defaultValue</i> is returned.
   *
   * @param key the key value.
   * @param defaultValue the <i>long integer</i> value which is to be used if
   * the key is not found.
   * @return the <i>long integer</i> value for the given <i>key</i>, or the <i>
   * defaultValue</i> if the <i>key</i> is not found.
   * @exception StorageFieldFormatException if the value associated with key
   * is not a valid representation of a 64-bit long integer number.
   */
  public final long getLong(String key, long defaultValue)
  throws StorageFieldFormatException {
    String retour = get(key);
    return (retour == null) ? defaultValue : parseLong(key, retour);
  }

  /**
   * Retrieve the <i>integer</i> value for the given <i>key</i>.
   *
   * @param key the key value.
   * @return the <i>integer</i> value for the given <i>key</i>, or <code>0
   * </code> if the <i>key</i> is not found.
   * @exception StorageFieldFormatException if the value associated with key
   * is not a valid representation of an integer.
   */
  public final int getInteger(String key) throws StorageFieldFormatException {
    String retour = get(key);
    return (retour == null) ? 0 : parseInteger(key, retour);
  }

  /**
   * Retrieve the <i>integer</i> value for the given <i>key</i>. If the <i>key
   * </i> is not found, then the specified <i>defaultValue</i> is returned.
   *
   * @param key the key value.
   * @param defaultValue the <i>integer</i> value which is to be used if the
   * key is not found.
   * @return the <i>integer</i> value for the given <i>key</i>, or the <i>
   * defaultValue</i> if the <i>key</i> is not found.
   * @exception StorageFieldFormatException if the value associated with key
   * is not a valid representation of an integer.
   */
  public final int getInteger(String key, int defaultValue)
  throws StorageFieldFormatException {
    String retour = get(key);
    return (retour == null) ? defaultValue : parseInteger(key, retour);
  }

  /**
   * Retrieve the <i>double</i> value for the given <i>key</i>.
   *
   * @param key the key value.
   * @return the <i>double</i> value for the given <i>key</i>, or <code>0D
   * </code> if the key is not found.
   * @exception StorageFieldFormatException if the value associated with key
   * is not a valid representation of a floating-point number.
   */
  public final double getDouble(String key) throws StorageFieldFormatException {
    String retour = get(key);
    return (retour == null) ? 0.0 : parseDouble(key, retour);
  }

  /**
   * Retrieve the <i>double</i> value for the given <i>key</i>. If the <i>key
   * </i> is not found, then the specified <i>defaultValue</i> is returned.
   *
   * @param key the key value.
   * @param defaultValue the <i>double</i> value which is to be used if the
   * key is not found.
   * @return the <i>double</i> value for the given <i>key</i>, or the <i>
   * defaultValue</i> if the <i>key</i> is not found.
   * @exception StorageFieldFormatException if the value associated with key
   * is not a valid representation of a floating-point number.
   */
  public final double getDouble(String key, double defaultValue)
  throws StorageFieldFormatException {
    String retour = get(key);
    return (retour == null) ? defaultValue : parseDouble(key, retour);
  }

  /**
   * Increases the size of the table.
   * Called automatically when the number of keys exceeds the capacity and
   * load factor of this table.
   */
  private final void rehash() {
    // Entries are relinked, not copied, so their order within a chain may change.
    int oldSize = this.buckets.length;
    StorageProperty[] oldMap = this.buckets;

    //
    // The table grows at a rate of 2n + 1, where n is the previous size, and
    // 2n + 1 ensures the new size is an odd number
    //
    int newSize = (oldSize * 2) + 1;
    StorageProperty[] newMap = new StorageProperty[newSize];

    // Recomputed for the new size. For example, growing 11 buckets to 23 with a load factor of 1
    // gives a threshold of 23.
    this.threshold = (int)(newSize * this.loadFactor);
    this.buckets = newMap;

    StorageProperty e, old;
    for (int i = oldSize ; i-- > 0 ;) {
      for (old = oldMap[i] ; old != null ;) {
        e = old;
        old = old.next;

        // The cached hash is reused; key hash codes are not recomputed.
        int index = (e.hash & 0x7FFFFFFF) % newSize;
        e.next = newMap[index];
        newMap[index] = e;
      }
    }
  }

  /**
   * Read a set of <i>key=value</i> pairs, separated by line breaks,
   * from a given string and place them in this table. Lines without
   * a key or without a value are skipped.
   *
   * @param saveValue the contents to be loaded; typically a value
   * produced by {@link #saveToString()}.
   */
  public final void loadFromString(String saveValue)  {
    // Carriage return and line feed are both delimiters. Loaded pairs overwrite existing keys, and
    // keys not present in the string are kept.
    StringTokenizer st = new StringTokenizer(saveValue, "\n\r");
    String key, value;
    int posn;

    while (st.hasMoreTokens()) {
      value = st.nextToken();

      posn = value.indexOf('=');
      // A value of posn greater than 0 requires a non-empty key. Only the first '=' splits the
      // line, so "a=b=c" gives key "a" and value "b=c".
      if (posn > 0) {
        key = value.substring(0, posn);
        // "a=" has nothing after the '=' and is skipped, which matches setString never storing an
        // empty value.
        if (posn < (value.length() - 1)) {
          value = value.substring(posn + 1);
        } else {
          continue;
        }
      } else {
        continue;
      }
      // Undo the escapes written by saveToString
      if (value.indexOf('\\') >= 0) {
        StringBuffer buf = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
          char c = value.charAt(i);
          if (c == '\\' && i + 1 < value.length()) {
            c = value.charAt(++i);
            c = (c == 'n') ? '\n' : (c == 'r') ? '\r' : c;
          }
          buf.append(c);
        }
        value = buf.toString();
      }
      //
      // "write" the key-value pair
      //
      this.set(key, value);
    }
  }
}
