package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.encrypt.BlowfishEncryptor;
import au.com.velvaza.ecssdk.encrypt.Encryptor;
import au.com.velvaza.ecssdk.encrypt.InvalidEncryptionKeyException;
import au.com.velvaza.ecssdk.resource.Resources;

import java.util.Hashtable;

/**
 * <p>This is the class loader used for the VTI classes.  Classes in the
 * au.com.velvaza packages are read from resources, first with a
 * .clazz extension and then with a .class extension.  Resources that start
 * with the normal Java class file signature are defined as they are;
 * otherwise they are decrypted with a Blowfish key before being defined.
 * Loaded classes are cached.
 * </p>
 * <p>All other classes are loaded by the system class loader.
 * </p>
 */
public final class VtiLicenseLoader extends ClassLoader {

  private static Hashtable classCache = new Hashtable();
  private Encryptor encryptor;

  /**
   * This constructor takes a byte array from which the Blowfish key is built
   * by combining the first half of the array with the second half using XOR.
   * If the key is invalid no decryption is done.
   *
   * @param key the byte array used to generate the key
   */

  public VtiLicenseLoader(byte[] key) {
    byte[] blowfishKey;
    int keyLen = key.length/2;
    blowfishKey = new byte[keyLen];
    for(int i=0; i<keyLen; i++){
      // Key byte i is key[i] XOR key[i+keyLen]; a 16-byte array gives an 8-byte key from bytes 0-7
      // and 8-15, and with an odd length the last byte is ignored.
      blowfishKey[i] = (byte)((key[i]^key[i+keyLen])&0xFF);
    }
    try{
      // A rejected key leaves encryptor null, so later loads skip the decryption stage and only
      // define bytes as they are.
      encryptor = new BlowfishEncryptor(blowfishKey);
    }catch(InvalidEncryptionKeyException e){
      encryptor = null;
    }
  }

  public final Class loadClass(String cls,boolean resolveIt) throws ClassNotFoundException {

    /*
    * Classes outside the VTI packages are left to the system class loader.
    */

    if(!cls.startsWith("au.com.velvaza.")){
      // These names never reach the cache or the lookup below, so they stay with the system class
      // loader.
      return(findSystemClass(cls));
    }

    /*
    * Synchronized so that the cache lookup and the class definition happen
    * together.
    */

    synchronized(this){

      Class theClass;
      byte[] classBytes;
      int classLen;
      int magic;

      // The cache is static, so a class defined by any instance of this loader is returned by all
      // of them.
      theClass = (Class)classCache.get(cls);
      if(theClass!=null){return(theClass);}

      // The .clazz resource is preferred, so it takes precedence when both exist.
      classBytes = Resources.getResourceBytes(cls.replace('.','/')+".clazz",false,false);

      if(classBytes==null){
        classBytes=Resources.getResourceBytes(cls.replace('.','/')+".class",false,false);
      }
      if(classBytes==null){throw(new ClassNotFoundException(cls));}

      classLen=classBytes.length;
      // Only resources longer than four bytes are checked for the class file signature; shorter
      // ones go straight to decryption.
      if(classLen>4){
        magic  = (classBytes[0]&0xFF)<<24;
        magic += (classBytes[1]&0xFF)<<16;
        magic += (classBytes[2]&0xFF)<<8;
        magic += (classBytes[3]&0xFF);
        if(magic==0xCAFEBABE){first_stage: try {
          theClass=defineClass(cls,classBytes,0,classLen);
          if(resolveIt){resolveClass(theClass);}
          classCache.put(cls,theClass);
          return(theClass);
        }catch(ThreadDeath e){
          // ThreadDeath is rethrown so a stopped thread is not swallowed by the Throwable catch
          // below.
          throw(e);
        }catch(Throwable e){break first_stage;}
        }
      }
      // Reached when the signature is absent or defining the plain bytes failed.
      if(encryptor!=null){second_stage: {
        byte[] unencryptedBytes;
        unencryptedBytes = encryptor.decrypt(classBytes);
        if(unencryptedBytes==null){break second_stage;}
        try {
          theClass=defineClass(cls,unencryptedBytes,0,unencryptedBytes.length);
          if(resolveIt){resolveClass(theClass);}
          classCache.put(cls,theClass);
          return(theClass);
        }catch(ThreadDeath e){
          throw(e);
        }catch(Throwable e){}
      }}
      // If decryption is unavailable or fails, the raw bytes are defined, and any error from this
      // call reaches the caller.
      theClass=defineClass(cls,classBytes,0,classLen);
      if(resolveIt){resolveClass(theClass);}
      classCache.put(cls,theClass);
      return(theClass);
    }
  }
}
