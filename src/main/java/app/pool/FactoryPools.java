package app.pool;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides implementations of {@link Pools.Pool} that use {@link Factory}s to allocate and
 * {@link Resetter}s to reset instances as they are returned to the pool.
 */
public final class FactoryPools {
    private static final String TAG = "FactoryPools";
    /**
     * Upper bound on lists kept by listPool().
     */
    private static final int DEFAULT_POOL_SIZE = 20;

    private FactoryPools() {
    }


    @NonNull
    public static <T extends Poolable> Pools.Pool<T> simplePool(int size, @NonNull Factory<T> factory) {
        // Not synchronized; use from one thread only.
        return withDefaultResetter(new Pools.SimplePool<T>(size), factory);
    }


    @NonNull
    public static <T extends Poolable> Pools.Pool<T> synchronizedPool(int size, @NonNull Factory<T> factory) {
        return withDefaultResetter(new Pools.SynchronizedPool<T>(size), factory);
    }
    @NonNull
    public static <T> Pools.Pool<List<T>> listPool() {
        return listPoolOfSize(DEFAULT_POOL_SIZE);
    }


    @NonNull
    public static <T> Pools.Pool<List<T>> listPoolOfSize(int size) {
        // Synchronized, so lists can be shared across threads; clear() makes every reused list
        // start empty.
        return wrapPool(new Pools.SynchronizedPool<List<T>>(size),
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<T>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        object.clear();
                    }
                });
    }

    @NonNull
    private static <T extends Poolable> Pools.Pool<T> withDefaultResetter(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
        return wrapPool(pool, factory, FactoryPools.<T>getDefaultResetter());
    }

    @NonNull
    private static <T> Pools.Pool<T> wrapPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    /**
     * One instance serves every T; the unchecked cast holds because reset never reads its
     * argument.
     */
    @NonNull
    private static <T> Resetter<T> getDefaultResetter() {
        //noinspection unchecked
        return (Resetter<T>) DEFAULT_RESETTER;
    }

    private static final Resetter<Object> DEFAULT_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
            // Do nothing.
        }
    };

    /**
     * Allocates new instances of reusable entries.
     *
     * @param <T> The type of entry that will be allocated.
     */
    public interface Factory<T> {
        T create();
    }

    /**
     * Resets the internal state of entries before they are returned to the pool.
     *
     * @param <T> The type of entry that will be reset.
     */
    public interface Resetter<T> {
        void reset(@NonNull T object);
    }

    public interface Poolable {

        @NonNull
        StateVerifier getStateVerifier();
    }

    /**
     * Implementation of {@link Pools.Pool} that allocates, reuses and resets entries.
     * @see #simplePool(int, Factory)
     * @see #synchronizedPool(int, FactoryPools.Factory)
     */
    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory,
                    @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // An empty pool falls back to the factory, so acquire never returns null unless the
            // factory does; the pool size caps kept instances, not instances created.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Cleared on every acquire, whether reused or new, so throwIfReleased passes until the
            // next release.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setReleased(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setReleased(true);
            }
            // Reset runs before the instance goes back, so the next acquire gets clean state; if
            // the pool is full, release returns false and the instance is still marked released
            // and reset.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }
}
