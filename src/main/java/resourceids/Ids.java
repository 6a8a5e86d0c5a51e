/*
 * Holds a single int, set by the nested class's static initializer on first use.
 */
package resourceids;

public final class Ids {
    private Ids() {
    }

    public static final class Icons {
        public static int resourceId;

        static {
            resourceId = 2131231287;
        }

        private Icons() {
        }
    }
}
