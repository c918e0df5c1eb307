/*
 * Builds preconfigured Guava caches. The variants that take a loader return a LoadingCache bounded
 * by entry count and timed out in minutes. The two-argument loader overloads only supply defaults
 * of 100 initial capacity, 1000 maximum entries and 30 minutes. The last two variants take no
 * loader and return a plain Cache, so callers must put values themselves.
 */
package im.dart.boot.spring.cache.util;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;

import java.util.concurrent.TimeUnit;

public class LoadingCacheUtils {

    /**
     * 创建一个简单的缓存，可以通过回调loader获取数据
     * 
     * @param loader
     * @param <K> key类型
     * @param <V> value类型
     * @return
     */
    public static <K, V> LoadingCache<K, V> create(CacheLoader<K, V> loader) {
        return create(100, 1000, 30, loader);
    }

    /**
     * 创建一个可以监听元素移除的缓存
     * 
     * @param loader
     * @param removalListener
     * @param <K>
     * @param <V>
     * @return
     */
    public static <K, V> LoadingCache<K, V> create(CacheLoader<K, V> loader, RemovalListener<K, V> removalListener) {
        return create(100, 1000, 30, loader, removalListener);
    }

    /**
     * 创建一个简单的缓存，可自定义了缓存初始大小，缓存最大大小，过期时间。
     * 
     * @param init
     * @param max
     * @param timeout
     * @param loader
     * @param <K>
     * @param <V>
     * @return
     */
    public static <K, V> LoadingCache<K, V> create(int init, int max, int timeout, CacheLoader<K, V> loader) {
        // An entry expires timeout minutes after its write even if it is read constantly, and
        // sooner if it is left unread that long. refreshAfterWrite uses the same interval.
        return CacheBuilder.newBuilder()
                .initialCapacity(init)
                .maximumSize(max)
                .expireAfterAccess(timeout, TimeUnit.MINUTES)
                .expireAfterWrite(timeout, TimeUnit.MINUTES)
                .refreshAfterWrite(timeout, TimeUnit.MINUTES)
                .concurrencyLevel(Runtime.getRuntime().availableProcessors() * 2)
                .build(loader);
    }

    /**
     * 在上面的基础上可以自定义缓存移除监听
     * @param init
     * @param max
     * @param timeout
     * @param loader
     * @param removalListener
     * @param <K>
     * @param <V>
     * @return
     */
    public static <K, V> LoadingCache<K, V> create(int init, int max, int timeout, CacheLoader<K, V> loader, RemovalListener<K, V> removalListener) {
        // Same settings as the four-argument create plus the listener, but with a fixed
        // concurrency level of 4 instead of one based on processor count.
        return CacheBuilder.newBuilder()
                .initialCapacity(init)
                .maximumSize(max)
                .expireAfterAccess(timeout, TimeUnit.MINUTES)
                .expireAfterWrite(timeout, TimeUnit.MINUTES)
                .refreshAfterWrite(timeout, TimeUnit.MINUTES)
                .concurrencyLevel(4)
                .removalListener(removalListener)
                .build(loader);
    }

    /**
     * There is no size limit: entries leave only after timeout minutes without access or by
     * explicit invalidation. The concurrency level follows init, so init must be at least 1.
     */
    public static <K, V> Cache<K, V> create(int init, int timeout, RemovalListener<K, V> removalListener) {
        return CacheBuilder.newBuilder()
                .initialCapacity(init)
                .expireAfterAccess(timeout, TimeUnit.MINUTES)
                .concurrencyLevel(init)
                .removalListener(removalListener)
                .build();
    }

    /**
     * Neither a size nor a time bound applies, so entries stay until they are invalidated. init
     * must be at least 1 because it also sets the concurrency level.
     */
    public static <K, V> Cache<K, V> create(int init, RemovalListener<K, V> removalListener) {
        return CacheBuilder.newBuilder()
                .initialCapacity(init)
                .concurrencyLevel(init)
                .removalListener(removalListener)
                .build();
    }
}
