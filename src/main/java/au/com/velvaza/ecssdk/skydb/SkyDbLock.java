package au.com.velvaza.ecssdk.skydb;

import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;

import java.util.Hashtable;
import java.util.Vector;

/**
 * SkyDbLock represents any SkyDb lock, supporting shared and exclusive ownership.
 */
class SkyDbLock
{
    // attributes common to all types of locks
    /**
     * The name of the SkyDbLock.  This name is supplied when the SkyDbLock is constructed.
     */
    private String name;
    /**
     * The thread currently owning the exclusive lock.  This field is null while no
     * thread holds the exclusive lock.
     */
    private Thread exclusiveOwner = null;
    /**
     * The threads currently owning a shared lock.  This field is null while no
     * thread holds a shared lock.
     */
    private Thread[] sharedOwners = null;
    /**
     * The monitor object used to synchronize access to the lock data structures.
     */
    private static final Object monitor = new Object();
    /**
     * The list of threads visited while checking for deadlocks.
     */
    private final static Vector visitedThreads = new Vector();
    /**
     * The hash table used to map Threads to SkyDbLockWaitInfo objects.
     * This is used to record and locate the lock a thread
     * wants while it is waiting for it.
     */
    private final static Hashtable waitInfos = new Hashtable();

    /**
     * Will release all locks (shared and exclusive) associated with the current
     * thread.
     */
    final void release() {
        // One static monitor guards every SkyDbLock, so the deadlock search can read other locks'
        // owner fields while holding it.
        synchronized (monitor) {
            final Thread thread = Thread.currentThread();

            if (exclusiveOwner == thread) {
                exclusiveOwner = null;
            }

            if (sharedOwners != null) {
                int i = sharedOwners.length;

                // Walks backwards because removeSharedLock shifts later entries down, so indexes
                // not yet visited stay valid.
                while (i-- > 0) {
                    // Entries of threads that have died are pruned here too, so a thread that
                    // ended without releasing does not block others forever.
                    if (sharedOwners[i] == thread ||
                            !sharedOwners[i].isAlive()) {
                        removeSharedLock(i);
                    }
                }
            }

            // The monitor is shared, so this wakes waiters on every lock; each one re-tests its
            // own lock and waits again if it is still blocked.
            monitor.notifyAll();
        }
    }

    /**
     * Will determine whether there is a shared lock associated the current thread.
     */
    final boolean hasSharedLock() {
        synchronized (monitor) {
            final Thread thread = Thread.currentThread();

            // Only shared entries are checked, so an exclusive owner gets false here. hasLock
            // covers both kinds.
            if (sharedOwners != null) {
                int i = sharedOwners.length;

                while (i-- > 0) {
                    if (sharedOwners[i] == thread) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Will attempt to acquire an exclusive lock within the specified timeout.
     * If an exclusive lock cannot be acquired and the timeout has not expired,
     * this thread will be placed into a wait mode and be signalled to achieve
     * the lock when the resource is available.  If the timeout expires before
     * the lock can be secured, a SkyDbException will be thrown.
     */
    final void acquireExclusiveLockWithTimeout(long timeout)
            throws SkyDbException {
        synchronized (monitor) {
            // A timeout of zero or less means wait with no limit.
            if (timeout > 0L) {
                if (!attemptToAcquireExclusiveLock()) {
                    try {
                        lockWaitStart(true);

                        // Example: a timeout of 500 at time 1000 gives expires 1500; after waking
                        // at 1400 the next wait is 100.
                        long expires = System.currentTimeMillis() + timeout;

                        do {
                            // Re-checked on every pass because owners and other waiters may have
                            // changed while this thread slept.
                            checkForDeadLock(true);
                            timeout = expires - System.currentTimeMillis();

                            if (timeout <= 0L) {
                                throw new SkyDbException(25);
                            }

                            // An interrupt is ignored and the loop simply re-tests the lock and
                            // the deadline.
                            try {
                                SkyDbLock.monitor.wait(timeout);
                            } catch (InterruptedException e) {}
                        } while (!attemptToAcquireExclusiveLock());
                    } finally {
                        // Always drops this thread's wait record, including on timeout or
                        // deadlock, so later deadlock searches do not follow a wait that has
                        // ended.
                        lockWaitFinish();
                    }
                }
            } else {
                acquireExclusiveLock();
            }
        }
    }

    /**
     * Removes an individual shared lock owner from the list of shared lock owners.
     * @param index of the owner in the shared list to be removed
     */
    private final void removeSharedLock(int index) {
        // The caller must hold the monitor, and sharedOwners must be non-null with index in range.
        // A one-entry list becomes null rather than an empty array, because other code treats null
        // as "no shared owners".
        if (sharedOwners.length == 1) {
            sharedOwners = null;
        } else {
            final int oldSize = sharedOwners.length;
            final Thread[] newShared = new Thread[oldSize - 1];

            int j = 0;

            // Example: [A, B, C] with index 1 gives [A, C].
            for (int i = 0; i < oldSize; ++i) {
                if (i != index) {
                    newShared[j++] = sharedOwners[i];
                }
            }

            sharedOwners = newShared;
        }
    }

    /**
     * Constructs a new SkyDbLock with the given name.
     */
    SkyDbLock(String name) {
        // A name starting with '!' and longer than one character is a resource key. A bare "!" is
        // kept as it is, and a null name throws.
        if (name.length() > 1 && name.charAt(0) == '!') {
            this.name = Resources.get(name.substring(1));
        } else {
            this.name = name;
        }
    }

    /**
     * Constructs a new SkyDbLock with the given name.
     */
    SkyDbLock(String name, String details) {
        if (name.length() > 1 && name.charAt(0) == '!') {
            this.name = Resources.get(name.substring(1), new Object[] {
                details
            });
        } else {
            this.name = name;
        }
    }

    /**
     * A recursive method used by checkForDeadLock to determine if this thread would
     * end up waiting for itself recursively (deadlock).
     * @param originalThread the thread that is trying to acquire a lock that others
     * already have.
     * @param currentThread the thread that we want to check as a potential owner of the lock
     * that originalThread is waiting for.  If it in turn is waiting for a lock held by
     * originalThread (perhaps indirectly) we have a deadlock.
     * @param previousThreads an array of threads which are waiting for another lock that
     * is currently owned by some other thread
     * @param previousLocks an array of locks that the threads in previousThreads are waiting for.
     */
    private final void checkForDeadLockRecursively(
            Thread originalThread,
            Thread currentThread,
            Thread[] previousThreads,
            SkyDbLock[] previousLocks) throws SkyDbException {
        // A thread with no wait record is not blocked, so the chain cannot continue through it.
        final SkyDbLockWaitInfo info = (SkyDbLockWaitInfo) waitInfos.get(currentThread);

        if (info == null) {
            return;
        }

        final SkyDbLock waitingForLock = info.getLock();
        final boolean waitingForExclusiveLock = info.getExclusiveFlag();
        // threads and locks are parallel arrays: threads[k] waits for locks[k], which is held by
        // threads[k+1]. The last entry's lock is held by originalThread once a cycle is found.
        final Thread[] threads = new Thread[previousThreads.length + 1];

        System.arraycopy(previousThreads, 0, threads, 0, previousThreads.length);
        threads[previousThreads.length] = currentThread;

        final SkyDbLock[] locks = new SkyDbLock[previousLocks.length + 1];

        System.arraycopy(previousLocks, 0, locks, 0, previousLocks.length);
        locks[previousLocks.length] = waitingForLock;

        final Thread waitingFor = waitingForLock.exclusiveOwner;
        final Thread[] waitingForShared = waitingForLock.sharedOwners;

        if (waitingFor != null) {
            // handleDeadLock always throws, so the search ends here.
            if (waitingFor == originalThread) {
                handleDeadLock(threads, locks);
            }

            // Dead owners cannot release anything, and visited threads have already been searched,
            // so both are skipped.
            if (waitingFor != currentThread &&
                    waitingFor.isAlive() &&
                    !visitedThreads.contains(waitingFor)) {
                checkForDeadLockRecursively(
                        originalThread,
                        waitingFor,
                        threads,
                        locks);
                visitedThreads.addElement(waitingFor);
            }
        }

        // Shared owners only block a thread that wants the exclusive lock, so they are followed
        // only in that case.
        if (waitingForExclusiveLock && waitingForShared != null) {
            int i = waitingForShared.length;

            while (i-- > 0) {
                final Thread wf = waitingForShared[i];

                if (wf == originalThread) {
                    handleDeadLock(threads, locks);
                }

                if (wf != currentThread &&
                        wf.isAlive() &&
                        !visitedThreads.contains(wf)) {
                    checkForDeadLockRecursively(
                            originalThread,
                            waitingForShared[i],
                            threads,
                            locks);
                    visitedThreads.addElement(wf);
                }
            }
        }
    }

    /**
     * Records that the current thread is waiting on a lock.  Note that this method does not
     * actually block the current thread.
     */
    final void lockWaitStart(boolean exclusive) {
        Thread thread = Thread.currentThread();
        // There is at most one record per thread. It must be removed with lockWaitFinish, which
        // the shown callers do in a finally block.
        waitInfos.put(thread, new SkyDbLockWaitInfo(this, exclusive));
    }

    /**
     * Will attempt to acquire a shared lock.  The shared lock will only be acquired if it is
     * not exclusively owned by another active thread.
     */
    final boolean attemptToAcquireSharedLock() {
        synchronized (monitor) {
            final Thread thread = Thread.currentThread();

            if (exclusiveOwner != null) {
                // The exclusive owner already has read access, so it is not added to the shared
                // list.
                if (exclusiveOwner == thread) {
                    return true;
                } else if (exclusiveOwner.isAlive()) {
                    return false;
                } else {
                    // An exclusive lock left by a dead thread is discarded, and the shared request
                    // continues.
                    exclusiveOwner = null;
                }
            }

            if (sharedOwners != null) {
                int i = sharedOwners.length;

                // Shared ownership has no count: a repeated request adds no second entry, and one
                // release frees it.
                while (i-- > 0) {
                    if (sharedOwners[i] == thread) {
                        return true;    // Thread already owns shared lock
                    }
                }

                // Copy-on-grow: [A] plus thread B gives [A, B].
                Thread[] newShared = new Thread[sharedOwners.length + 1];

                System.arraycopy(
                        sharedOwners,
                        0,
                        newShared,
                        0,
                        sharedOwners.length);

                newShared[sharedOwners.length] = thread;

                sharedOwners = newShared;
            } else {
                sharedOwners = new Thread[] {
                    thread
                };
            }

            return true;
        }
    }

    /**
     * Checks whether waiting for this lock would make the current thread wait for itself,
     * directly or through other waiting threads.  If so, the deadlock is logged and a
     * SkyDbException is thrown.
     */
    private final void checkForDeadLock(boolean exclusive)
            throws SkyDbException {
        try {
            final Thread thread = Thread.currentThread();

            // visitedThreads is static and shared by all locks. It is cleared before and after the
            // search, and relies on the caller holding the monitor.
            visitedThreads.removeAllElements();

            final Thread[] currentThreads = new Thread[] {
                thread
            };
            final SkyDbLock[] currentLocks = new SkyDbLock[] {
                this
            };

            if (exclusiveOwner != null &&
                    exclusiveOwner.isAlive() &&
                    exclusiveOwner != thread) {
                checkForDeadLockRecursively(
                        thread,
                        exclusiveOwner,
                        currentThreads,
                        currentLocks);
                visitedThreads.addElement(exclusiveOwner);
            }

            // A shared request is blocked only by the exclusive owner, so shared owners are
            // searched only for an exclusive request.
            if (exclusive && sharedOwners != null) {
                int i = sharedOwners.length;

                while (i-- > 0) {
                    final Thread sharedOwner = sharedOwners[i];

                    if (sharedOwner.isAlive() &&
                            sharedOwner != thread &&
                            !visitedThreads.contains(sharedOwner)) {
                        checkForDeadLockRecursively(
                                thread,
                                sharedOwners[i],
                                currentThreads,
                                currentLocks);
                        visitedThreads.addElement(sharedOwner);
                    }
                }
            }
        } finally {
            visitedThreads.removeAllElements();
        }

    }

    /**
     * Attempts to downgrade an exclusive lock to a shared lock
     * Returns true if call succeeded, false otherwise.
     *
     * The caller must already have an exclusive lock on the resource.
     */
    final boolean downgradeToSharedLock() {
        synchronized (monitor) {
            final Thread thread = Thread.currentThread();

            if (exclusiveOwner == thread) {
                // While a thread holds the exclusive lock, the shared list is empty in this code,
                // so the list becomes just this thread.
                sharedOwners = new Thread[] {
                    thread
                };
                exclusiveOwner = null;
                // Wakes threads waiting for shared access, which can now join.
                monitor.notifyAll();

                return true;
            }

            return false;
        }
    }

    /**
     * Will return true if and only if the current thread holds the exclusive
     * lock on this resource.
     */
    final boolean hasExclusiveLock() {
        synchronized (monitor) {
            return exclusiveOwner == Thread.currentThread();
        }
    }

    /**
     * Will return true if and only if the current thread holds a shared or exclusive
     * lock on this resource.
     */
    final boolean hasLock() {
        synchronized (monitor) {
            final Thread thread = Thread.currentThread();

            if (exclusiveOwner == thread) {
                return true;
            }

            if (sharedOwners != null) {
                int i = sharedOwners.length;

                while (i-- > 0) {
                    if (sharedOwners[i] == thread) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Records that the current thread is no longer waiting on a lock.  Note that this method does not
     * actually block the current thread.
     */
    final void lockWaitFinish() {
        Thread thread = Thread.currentThread();
        waitInfos.remove(thread);
    }

    /**
     * Will acquire a shared lock, waiting on the monitor until one is available.
     */
    final void acquireSharedLock() throws SkyDbException {
        synchronized (monitor) {
            if (!attemptToAcquireSharedLock()) {
                try {
                    lockWaitStart(false);

                    do {
                        checkForDeadLock(false);

                        try {
                            SkyDbLock.monitor.wait();
                        } catch (InterruptedException e) {}
                    } while (!attemptToAcquireSharedLock());
                } finally {
                    lockWaitFinish();
                }
            }
        }
    }

    /** 
     * Will attempt to acquire an exclusive lock.  The exclusive lock will only be acquired if it
     * is not held by another thread and there are no other threads owning a shared lock. 
     */ 
    final boolean attemptToAcquireExclusiveLock() { 
        synchronized (monitor) { 
            final Thread thread = Thread.currentThread(); 

            // Re-entrant: a thread that already owns the exclusive lock succeeds again. An
            // exclusive lock held by a dead thread is taken over.
            if (exclusiveOwner != null && exclusiveOwner != thread && 
                    exclusiveOwner.isAlive()) { 
                return false; 
            } else if (sharedOwners != null) { 
                int i = sharedOwners.length; 

                while (i-- > 0) { 
                    // An upgrade is allowed when the caller is the only live shared owner. Dead
                    // owners are pruned, and those removals stay even if the method then returns
                    // false.
                    if (sharedOwners[i] != thread) { 
                        if (!sharedOwners[i].isAlive()) { 
                            removeSharedLock(i); 
                        } else { 
                            return false; 
                        } 
                    } 
                } 

                // The caller's own shared entry is folded into the exclusive lock, which keeps the
                // shared list empty while an exclusive owner exists.
                sharedOwners = null; 
            } 

            exclusiveOwner = thread; 
            return true; 
        } 
    } 

    /**
     * Accessor for the name of the SkyDbLock.
     */
    final String getName() {
        return name;
    }

    /**
     * Will format a logging message that details a deadlock.  It will then throw
     * a deadlock SkyDbException.
     */
    private final void handleDeadLock(
            Thread[] threads,
            SkyDbLock[] locks) throws SkyDbException {
        Log.error("!ECSSDK_MSGFMT_SKYDB_DEADLOCK_INFO");

        // Each line reads: thread i waits for lock i, which is held by the next thread. The last
        // line wraps to threads[0], the thread that started the search.
        for (int i = 0; i < threads.length; i++) {
            Log.error("!ECSSDK_MSGFMT_SKYDB_DEADLOCK_CHAIN",
                    new String[] {
                        threads[i].getName(),
                        locks[i].getName(),
                        (i + 1 >= threads.length) ? threads[0].getName() : threads[i + 1].getName()
                    }
            );
        }

        throw new SkyDbException(8, "!ECSSDK_MSGFMT_SKYDB_DEADLOCK");
    }

    /** 
     * Acquires an exclusive lock for the current thread.  If an exclusive lock cannot be acquired,
     * the thread waits on the monitor until the lock can be acquired.
     */ 
    final void acquireExclusiveLock() 
            throws SkyDbException { 
        synchronized (monitor) { 
            if (!attemptToAcquireExclusiveLock()) { 
                try { 
                    lockWaitStart(true); 

                    do { 
                        // There is no timeout here, so only success or a deadlock exception ends
                        // the wait.
                        checkForDeadLock(true); 

                        try { 
                            SkyDbLock.monitor.wait(); 
                        } catch (InterruptedException e) {} 
                    } while (!attemptToAcquireExclusiveLock()); 
                } finally { 
                    lockWaitFinish(); 
                } 
            } 
        } 
    } 

    /**
     * Will attempt to acquire a shared lock within the specified timeout.
     * If a shared lock cannot be acquired and the timeout has not expired,
     * this thread will be placed into a wait mode and be signalled to achieve
     * the lock when the resource is available.  If the timeout expires before
     * the lock can be secured, a SkyDbException will be thrown.
     */
    final void acquireSharedLockWithTimeout(long timeout)
            throws SkyDbException {
        synchronized (monitor) {
            if (timeout > 0L) {
                if (!attemptToAcquireSharedLock()) {
                    try {
                        lockWaitStart(false);

                        // Same deadline arithmetic as in acquireExclusiveLockWithTimeout, but only
                        // an exclusive owner blocks a shared request.
                        long expires = System.currentTimeMillis() + timeout;

                        do {
                            checkForDeadLock(false);
                            timeout = expires - System.currentTimeMillis();

                            if (timeout <= 0L) {
                                throw new SkyDbException(25);
                            }

                            try {
                                SkyDbLock.monitor.wait(timeout);
                            } catch (InterruptedException e) {}
                        } while (!attemptToAcquireSharedLock());
                    } finally {
                        lockWaitFinish();
                    }
                }
            } else {
                acquireSharedLock();
            }
        }
    }
}
