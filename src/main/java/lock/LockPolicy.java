package lock;

/**
 * Lock modes as ApplicationLockActivity numbers them: modes 1 and 3 are the primary lock (events
 * 209/52-53), modes 2 and 4 the secondary one (209/54-55).
 */
public class LockPolicy {
    public static boolean isPrimaryMode(int mode) {
        return mode == 1 || mode == 3;
    }
}
