/*
 * Carries a socket failure as two codes: cErrNo, the raw number given by the thrower, and
 * javaErrNo, one of the constants below. It also holds whichever object the thrower names as
 * responsible. The constructors differ only in what they hand to EnhancedException (nothing, a
 * message, or an id with arguments), and every one stores the same three fields. getErrDesc turns
 * javaErrNo back into its constant's name for display, and falls back to the raw cErrNo when
 * javaErrNo matches no named case.
 */
package au.com.velvaza.ecssdk.socket;

import au.com.velvaza.ecssdk.util.EnhancedException;

public final class CodedSocketException extends EnhancedException
{

   // This class wraps errors from native calls such that the
   // user can make sense of this error and act accordingly.
   public static final int EUNKNOWN = -1;
   /**
    * E-prefixed codes run from 1 to 49 with no gaps. Every constant here must keep a distinct
    * value, because getErrDesc uses them as switch labels and duplicate labels do not compile.
    */
   public static final int EADDRINUSE = 1;
   public static final int EADDRNOTAVAIL = 2;
   public static final int EAFNOSUPPORT = 3;
   public static final int EAGAIN = 4;
   public static final int EALREADY = 5;
   public static final int EBADMSG = 6;
   public static final int ECONNABORTED = 7;
   public static final int ECONNREFUSED = 8;
   public static final int ECONNRESET = 9;
   public static final int EDESTADDRREQ = 10;
   public static final int EDISCON = 11;
   public static final int EDQUOT = 12;
   public static final int EHOSTDOWN = 13;
   public static final int EHOSTUNREACH = 14;
   public static final int EINTR = 15;
   public static final int EIO = 16;
   public static final int EINPROGRESS = 17;
   public static final int EISCONN = 18;
   public static final int ELOOP = 19;
   public static final int EMSGSIZE = 20;
   public static final int EMULTIHOP = 21;
   public static final int ENAMETOOLONG = 22;
   public static final int ENETDOWN = 23;
   public static final int ENETRESET = 24;
   public static final int ENETUNREACH = 25;
   public static final int ENOBUFS = 26;
   public static final int ENODATA = 27;
   public static final int ENOLINK = 28;
   public static final int ENOTEMPTY = 29;
   public static final int ENOTCONN = 30;
   public static final int ENOPROTOOPT = 31;
   public static final int ENOSR = 32;
   public static final int ENOSTR = 33;
   public static final int ENOTSOCK = 34;
   public static final int EOPNOTSUPP = 35;
   public static final int EPFNOSUPPORT = 36;
   public static final int EPROCLIM = 37;
   public static final int EPROTO = 38;
   public static final int EPROTONOSUPPORT = 39;
   public static final int EPROTOTYPE = 40;
   public static final int EREMOTE = 41;
   public static final int ESHUTDOWN = 42;
   public static final int ESOCKTNOSUPPORT = 43;
   public static final int ESTALE = 44;
   public static final int ETIME = 45;
   public static final int ETIMEDOUT = 46;
   public static final int ETOOMANYREFS = 47;
   public static final int EUSERS = 48;
   /**
    * Separate from EAGAIN (4), so a caller wanting either condition has to test both values.
    */
   public static final int EWOULDBLOCK = 49;
   /**
    * WSA-prefixed codes continue from 50 to 96. A condition named in both families has two
    * numbers, e.g. ECONNRESET is 9 and WSAECONNRESET is 58, so a check on javaErrNo must cover
    * whichever family the thrower chose.
    */
   public static final int WSAEACCES = 50;
   public static final int WSAEADDRINUSE = 51;
   public static final int WSAEADDRNOTAVAIL = 52;
   public static final int WSAEAFNOSUPPORT = 53;
   public static final int WSAEALREADY = 54;
   public static final int WSAEBADF = 55;
   public static final int WSAECONNABORTED = 56;
   public static final int WSAECONNREFUSED = 57;
   public static final int WSAECONNRESET = 58;
   public static final int WSAEDESTADDRREQ = 59;
   public static final int WSAEDISCON = 60;
   public static final int WSAEDQUOT = 61;
   public static final int WSAEFAULT = 62;
   public static final int WSAEHOSTDOWN = 63;
   public static final int WSAEHOSTUNREACH = 64;
   public static final int WSAEINPROGRESS = 65;
   public static final int WSAEINTR = 66;
   public static final int WSAEINVAL = 67;
   public static final int WSAEISCONN = 68;
   public static final int WSAELOOP = 69;
   public static final int WSAEMFILE = 70;
   public static final int WSAEMSGSIZE = 71;
   public static final int WSAENAMETOOLONG = 72;
   public static final int WSAENETDOWN = 73;
   public static final int WSAENETRESET = 74;
   public static final int WSAENETUNREACH = 75;
   public static final int WSAENOBUFS = 76;
   public static final int WSAENOPROTOOPT = 77;
   public static final int WSAENOTCONN = 78;
   public static final int WSAENOTEMPTY = 79;
   public static final int WSAENOTSOCK = 80;
   public static final int WSAEOPNOTSUPP = 81;
   public static final int WSAEPFNOSUPPORT = 82;
   public static final int WSAEPROCLIM = 83;
   public static final int WSAEPROTONOSUPPORT = 84;
   public static final int WSAEPROTOTYPE = 85;
   public static final int WSAEREMOTE = 86;
   public static final int WSAESHUTDOWN = 87;
   public static final int WSAESOCKTNOSUPPORT = 88;
   public static final int WSAESTALE = 89;
   public static final int WSAETIMEDOUT = 90;
   public static final int WSAETOOMANYREFS = 91;
   public static final int WSAEUSERS = 92;
   public static final int WSAEWOULDBLOCK = 93;
   /**
    * These last three, like WSAEACCES, WSAEBADF, WSAEFAULT, WSAEINVAL and WSAEMFILE, have no
    * E-prefixed counterpart in this list.
    */
   public static final int WSANOTINITIALISED = 94;
   public static final int WSASYSNOTREADY = 95;
   public static final int WSAVERNOTSUPPORTED = 96;
   /**
    * Raw code kept as given; it is read only by getCErrNo and by the default text of getErrDesc.
    */
   private int cErrNo;
   /**
    * Mapped code; getErrDesc switches on this value, not on cErrNo.
    */
   private int javaErrNo;
   /**
    * Stored as given and handed back unchanged by getResponsibleObject; this class never reads it.
    */
   private Object responsibleObject;

   public final Object getResponsibleObject()
   {
      return responsibleObject;
   }

   /**
    * Calls the superclass constructor with no arguments; callers then depend on getErrDesc and the
    * two codes for any description.
    */
   public CodedSocketException(int cErrNo, int javaErrNo, Object responsibleObject)
   {
      super();
      this.cErrNo = cErrNo;
      this.javaErrNo = javaErrNo;
      this.responsibleObject = responsibleObject;
   }

   /**
    * Hands a ready-made message string to the superclass and stores the codes exactly as the other
    * constructors do.
    */
   public CodedSocketException(int cErrNo, int javaErrNo, Object responsibleObject, String message)
   {
      super(message);
      this.cErrNo = cErrNo;
      this.javaErrNo = javaErrNo;
      this.responsibleObject = responsibleObject;
   }

   /**
    * Wraps the single argument in a one-element array and delegates, so field setup for the
    * id-based forms lives only in the array constructor.
    */
   public CodedSocketException(int cErrNo, int javaErrNo, Object responsibleObject, String id,
                               String arg0)
   {
      this(cErrNo, javaErrNo, responsibleObject, id, new String[] {arg0});
   }

   /**
    * Same as the one-argument form but with a two-element array, keeping arg0 before arg1.
    */
   public CodedSocketException(int cErrNo, int javaErrNo, Object responsibleObject, String id,
                               String arg0, String arg1)
   {
      this(cErrNo, javaErrNo, responsibleObject, id, new String[] {arg0, arg1});
   }

   /**
    * id and args go unchanged to EnhancedException's (String, String[]) constructor, which decides
    * how they become text.
    */
   public CodedSocketException(int cErrNo, int javaErrNo, Object responsibleObject,
                               String id, String[] args)
   {
      super(id, args);
      this.cErrNo = cErrNo;
      this.javaErrNo = javaErrNo;
      this.responsibleObject = responsibleObject;
   }

   /**
    * Returns the name of the constant equal to javaErrNo, e.g. javaErrNo 8 gives "ECONNREFUSED"
    * and 57 gives "WSAECONNREFUSED".
    */
   public final String getErrDesc()
   {
      String ret;
      // Each case returns its constant's own name. A new constant needs its own case here, or it
      // will be described by the default branch.
      switch(javaErrNo)
      {
         // Cases follow the order of the constant list, E family first, which makes a missing name
         // easy to spot when adding codes.
         case EADDRINUSE:
            ret = "EADDRINUSE";
            break;
         case EADDRNOTAVAIL:
            ret = "EADDRNOTAVAIL";
            break;
         case EAFNOSUPPORT:
            ret = "EAFNOSUPPORT";
            break;
         case EAGAIN:
            ret = "EAGAIN";
            break;
         case EALREADY:
            ret = "EALREADY";
            break;
         case EBADMSG:
            ret = "EBADMSG";
            break;
         case ECONNABORTED:
            ret = "ECONNABORTED";
            break;
         case ECONNREFUSED:
            ret = "ECONNREFUSED";
            break;
         case ECONNRESET:
            ret = "ECONNRESET";
            break;
         case EDESTADDRREQ:
            ret = "EDESTADDRREQ";
            break;
         case EDISCON:
            ret = "EDISCON";
            break;
         case EDQUOT:
            ret = "EDQUOT";
            break;
         case EHOSTDOWN:
            ret = "EHOSTDOWN";
            break;
         case EHOSTUNREACH:
            ret = "EHOSTUNREACH";
            break;
         case EINTR:
            ret = "EINTR";
            break;
         case EIO:
            ret = "EIO";
            break;
         case EINPROGRESS:
            ret = "EINPROGRESS";
            break;
         case EISCONN:
            ret = "EISCONN";
            break;
         case ELOOP:
            ret = "ELOOP";
            break;
         case EMSGSIZE:
            ret = "EMSGSIZE";
            break;
         case EMULTIHOP:
            ret = "EMULTIHOP";
            break;
         case ENAMETOOLONG:
            ret = "ENAMETOOLONG";
            break;
         case ENETDOWN:
            ret = "ENETDOWN";
            break;
         case ENETRESET:
            ret = "ENETRESET";
            break;
         case ENETUNREACH:
            ret = "ENETUNREACH";
            break;
         case ENOBUFS:
            ret = "ENOBUFS";
            break;
         case ENODATA:
            ret = "ENODATA";
            break;
         case ENOLINK:
            ret = "ENOLINK";
            break;
         case ENOTEMPTY:
            ret = "ENOTEMPTY";
            break;
         case ENOTCONN:
            ret = "ENOTCONN";
            break;
         case ENOPROTOOPT:
            ret = "ENOPROTOOPT";
            break;
         case ENOSR:
            ret = "ENOSR";
            break;
         case ENOSTR:
            ret = "ENOSTR";
            break;
         case ENOTSOCK:
            ret = "ENOTSOCK";
            break;
         case EOPNOTSUPP:
            ret = "EOPNOTSUPP";
            break;
         case EPFNOSUPPORT:
            ret = "EPFNOSUPPORT";
            break;
         case EPROCLIM:
            ret = "EPROCLIM";
            break;
         case EPROTO:
            ret = "EPROTO";
            break;
         case EPROTONOSUPPORT:
            ret = "EPROTONOSUPPORT";
            break;
         case EPROTOTYPE:
            ret = "EPROTOTYPE";
            break;
         case EREMOTE:
            ret = "EREMOTE";
            break;
         case ESHUTDOWN:
            ret = "ESHUTDOWN";
            break;
         case ESOCKTNOSUPPORT:
            ret = "ESOCKTNOSUPPORT";
            break;
         case ESTALE:
            ret = "ESTALE";
            break;
         case ETIME:
            ret = "ETIME";
            break;
         case ETIMEDOUT:
            ret = "ETIMEDOUT";
            break;
         case ETOOMANYREFS:
            ret = "ETOOMANYREFS";
            break;
         case EUSERS:
            ret = "EUSERS";
            break;
         case EWOULDBLOCK:
            ret = "EWOULDBLOCK";
            break;
         // The WSA family starts here at value 50, in the same order as its constants.
         case WSAEACCES:
            ret = "WSAEACCES";
            break;
         case WSAEADDRINUSE:
            ret = "WSAEADDRINUSE";
            break;
         case WSAEADDRNOTAVAIL:
            ret = "WSAEADDRNOTAVAIL";
            break;
         case WSAEAFNOSUPPORT:
            ret = "WSAEAFNOSUPPORT";
            break;
         case WSAEALREADY:
            ret = "WSAEALREADY";
            break;
         case WSAEBADF:
            ret = "WSAEBADF";
            break;
         case WSAECONNABORTED:
            ret = "WSAECONNABORTED";
            break;
         case WSAECONNREFUSED:
            ret = "WSAECONNREFUSED";
            break;
         case WSAECONNRESET:
            ret = "WSAECONNRESET";
            break;
         case WSAEDESTADDRREQ:
            ret = "WSAEDESTADDRREQ";
            break;
         case WSAEDISCON:
            ret = "WSAEDISCON";
            break;
         case WSAEDQUOT:
            ret = "WSAEDQUOT";
            break;
         case WSAEFAULT:
            ret = "WSAEFAULT";
            break;
         case WSAEHOSTDOWN:
            ret = "WSAEHOSTDOWN";
            break;
         case WSAEHOSTUNREACH:
            ret = "WSAEHOSTUNREACH";
            break;
         case WSAEINPROGRESS:
            ret = "WSAEINPROGRESS";
            break;
         case WSAEINTR:
            ret = "WSAEINTR";
            break;
         case WSAEINVAL:
            ret = "WSAEINVAL";
            break;
         case WSAEISCONN:
            ret = "WSAEISCONN";
            break;
         case WSAELOOP:
            ret = "WSAELOOP";
            break;
         case WSAEMFILE:
            ret = "WSAEMFILE";
            break;
         case WSAEMSGSIZE:
            ret = "WSAEMSGSIZE";
            break;
         case WSAENAMETOOLONG:
            ret = "WSAENAMETOOLONG";
            break;
         case WSAENETDOWN:
            ret = "WSAENETDOWN";
            break;
         case WSAENETRESET:
            ret = "WSAENETRESET";
            break;
         case WSAENETUNREACH:
            ret = "WSAENETUNREACH";
            break;
         case WSAENOBUFS:
            ret = "WSAENOBUFS";
            break;
         case WSAENOPROTOOPT:
            ret = "WSAENOPROTOOPT";
            break;
         case WSAENOTCONN:
            ret = "WSAENOTCONN";
            break;
         case WSAENOTEMPTY:
            ret = "WSAENOTEMPTY";
            break;
         case WSAENOTSOCK:
            ret = "WSAENOTSOCK";
            break;
         case WSAEOPNOTSUPP:
            ret = "WSAEOPNOTSUPP";
            break;
         case WSAEPFNOSUPPORT:
            ret = "WSAEPFNOSUPPORT";
            break;
         case WSAEPROCLIM:
            ret = "WSAEPROCLIM";
            break;
         case WSAEPROTONOSUPPORT:
            ret = "WSAEPROTONOSUPPORT";
            break;
         case WSAEPROTOTYPE:
            ret = "WSAEPROTOTYPE";
            break;
         case WSAEREMOTE:
            ret = "WSAEREMOTE";
            break;
         case WSAESHUTDOWN:
            ret = "WSAESHUTDOWN";
            break;
         case WSAESOCKTNOSUPPORT:
            ret = "WSAESOCKTNOSUPPORT";
            break;
         case WSAESTALE:
            ret = "WSAESTALE";
            break;
         case WSAETIMEDOUT:
            ret = "WSAETIMEDOUT";
            break;
         case WSAETOOMANYREFS:
            ret = "WSAETOOMANYREFS";
            break;
         case WSAEUSERS:
            ret = "WSAEUSERS";
            break;
         case WSAEWOULDBLOCK:
            ret = "WSAEWOULDBLOCK";
            break;
         case WSANOTINITIALISED:
            ret = "WSANOTINITIALISED";
            break;
         case WSASYSNOTREADY:
            ret = "WSASYSNOTREADY";
            break;
         case WSAVERNOTSUPPORTED:
            ret = "WSAVERNOTSUPPORTED";
            break;
         // Reached for EUNKNOWN and any value outside 1..96. It prints cErrNo, not javaErrNo, so
         // javaErrNo 200 with cErrNo 123 yields "EUNKNOWN (123)".
         default:
            ret = "EUNKNOWN (" + cErrNo + ")";
      }
      return ret;
   }

   /**
    * Compare the result against the constants above, not against the text from getErrDesc.
    */
   public final int getJavaErrNo()
   {
      return javaErrNo;
   }

   /**
    * The raw number, useful when getErrDesc has fallen back to its default and javaErrNo tells
    * nothing more.
    */
   public final int getCErrNo()
   {
      return cErrNo;
   }
}
