package reconnect;

/**
 * Listeners of a manual reconnect that ConnManager runs.
 */
public class ReconnListener {

    /**
     * Told when the reconnect ends: onStateChanged gets 0 on success, 1 on failure and the
     * reconnect state otherwise; onExitRequested when an exit was asked for while it ran.
     */
    public abstract static class StateListener {
        public abstract void onExitRequested();

        public abstract void onStateChanged(int reconnState);
    }
}
