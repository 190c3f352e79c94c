package au.com.velvaza.ecssdk.skydb;

/**
 * Holds the lock a thread waits for and the kind of access it wants. Entries in waitInfos are
 * keyed by the waiting thread.
 */
final class SkyDbLockWaitInfo
{
  /**
   * The lock that the thread is waiting on.
   */
  private SkyDbLock lock;

  /**
   * Controls whether the thread wants an exclusive lock or a shared lock.
   */
  private boolean   exclusive;

  /**
   * Will return the SkyDbLock object associated with this.
   */
  final SkyDbLock   getLock()
  {
    return lock;
  }

  /**
   * Constructs an object linking a Thread to the SkyDbLock it has requested.
   */
  SkyDbLockWaitInfo(
    SkyDbLock thisLock,
    boolean   exclusiveAccess)
  {
    lock        = thisLock;
    exclusive = exclusiveAccess;
  }

  /**
   * Will return the exclusive flag.
   */
  final boolean getExclusiveFlag()
  {
    return exclusive;
  }
}
