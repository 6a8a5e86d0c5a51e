/*
 * Holds one int in a nested class, assigned once when that class is first initialized.
 */
package lifecycle;

public final class LifecycleIds {
    private LifecycleIds() {
    }

    public static final class Drawables {
        public static int resourceId;

        static {
            resourceId = 2131231290;
        }

        private Drawables() {
        }
    }
}
