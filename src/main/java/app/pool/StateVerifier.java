/*
 * Records whether a pooled object has been handed back, so that later use fails fast. FactoryPools
 * sets the flag on release and clears it on acquire, and holders call throwIfReleased before
 * touching the object.
 */
package app.pool;

import android.support.annotation.NonNull;

/**
 * Helper class for debugging unexpected states or events in object life-cycles.
 */
public abstract class StateVerifier {
    /**
     * While false, create returns the flag-only verifier; true selects the one that records where
     * the release happened.
     */
    private static final boolean TRACK_RELEASE = false;

    @NonNull
    public static StateVerifier create() {
        return TRACK_RELEASE ? new DebugStateVerifier() : new DefaultStateVerifier();
    }

    /**
     * Private constructor limits subclasses to the two nested ones.
     */
    private StateVerifier() {
    }

    abstract void setReleased(boolean isRecycled);

    public abstract void throwIfReleased();

    private static class DefaultStateVerifier extends StateVerifier {
        private volatile boolean isReleased;

        DefaultStateVerifier() {
            super();
        }

        /**
         * 设置对象的回收状态
         */
        @Override
        public void setReleased(boolean isRecycled) {
            isReleased = isRecycled;
        }

        /**
         * 抛出是否已经回收的异常
         */
        @Override
        public void throwIfReleased() {
            if (isReleased) {
                throw new IllegalStateException("Already released");
            }
        }
    }

    private static class DebugStateVerifier extends StateVerifier {
        /**
         * Holds an exception created at release time, so its stack trace shows the releasing call;
         * null means acquired.
         */
        private volatile RuntimeException releasedStack;

        DebugStateVerifier() {
            super();
        }
        @Override
        void setReleased(boolean isReleased) {
            if (isReleased) {
                releasedStack = new RuntimeException("Released");
            } else {
                releasedStack = null;
            }
        }
        @Override
        public void throwIfReleased() {
            if (releasedStack != null) {
                // Chains the recorded release stack as the cause.
                throw new IllegalStateException("Already released", releasedStack);
            }
        }
    }
}
