/*
 * Wraps a Guava cache behind ICache for in-process storage. Each constructor passes its arguments
 * to init, with null for every setting it leaves out, and init fixes size, access expiry, an
 * optional removal listener and an optional loader once. When a loader is given, the stored cache
 * is a LoadingCache, and get checks that type on each call to choose between loading and a plain
 * lookup.
 */
package im.dart.boot.spring.cache.impl;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;

import im.dart.boot.common.constant.DartCode;
import im.dart.boot.common.util.Checker;
import im.dart.boot.spring.cache.ICache;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 本地缓存
 *
 * @param <K>
 * @param <V>
 */
public class LocalCache<K, V> implements ICache<K, V> {

    private Cache<K, V> cache;

    public LocalCache() {
        this.init(null, null, null, null, null, null);
    }

    public LocalCache(long timeout, TimeUnit unit) {
        this.init(null, null, timeout, unit, null, null);
    }

    public LocalCache(int initSize, int maxSize) {
        this.init(initSize, maxSize, null, null, null, null);
    }

    public LocalCache(int initSize, int maxSize, long timeout, TimeUnit unit) {
        this.init(initSize, maxSize, timeout, unit, null, null);
    }

    public LocalCache(CacheLoader<K, V> loader) {
        this.init(null, null, null, null, loader, null);
    }

    public LocalCache(CacheLoader<K, V> loader, RemovalListener<K, V> removalListener) {
        this.init(null, null, null, null, loader, removalListener);
    }

    public LocalCache(int initSize, int maxSize, long timeout, TimeUnit unit,
                      CacheLoader<K, V> loader, RemovalListener<K, V> removalListener) {
        init(initSize, maxSize, timeout, unit, loader, removalListener);
    }

    /**
     * Nulls select the defaults: initial capacity 100, at most 1000 entries, and expiry two hours
     * after last access.
     */
    private void init(Integer initSize, Integer maxSize, Long timeout, TimeUnit unit,
                      CacheLoader<K, V> loader, RemovalListener<K, V> removalListener) {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        // Concurrency scales with the machine; for example, 8 processors give a level of 16.
        builder.concurrencyLevel(Runtime.getRuntime().availableProcessors() * 2);
        builder.initialCapacity(Checker.isEmpty(initSize)? 100:initSize);
        builder.maximumSize(Checker.isEmpty(maxSize)? 1000:maxSize);
        // The given timeout and unit are used only when Checker.hasEmpty returns false for the
        // pair.
        if(Checker.hasEmpty(timeout, unit)){
            builder.expireAfterAccess(2, TimeUnit.HOURS);
        }else {
            builder.expireAfterAccess(timeout, unit);
        }

        if(Checker.isNotEmpty(removalListener)) {
            builder.removalListener(removalListener);
        }

        // With a loader the built cache loads on demand: get below calls the loader on a miss.
        if(Checker.isEmpty(loader)) {
            this.cache = builder.build();
        }else {
            this.cache = builder.build(loader);
        }
    }

    @Override
    public void put(K key, V value) {
        cache.put(key, value);
    }

    @Override
    public void put(K key, V value, long timeout, TimeUnit unit) {
        // Every entry follows the one access expiry set in init, so this overload throws instead
        // of storing.
        throw DartCode.NOT_IMPLEMENTED.exception();
    }

    @Override
    public V get(K key) {
        // With a loader, a miss runs the loader and caches its result, and loader exceptions come
        // back unchecked. Without a loader, a miss returns null.
        return cache instanceof LoadingCache ? ((LoadingCache<K, V>) cache).getUnchecked(key) : cache.getIfPresent(key);
    }

    @Override
    public boolean exist(K key) {
        // getIfPresent never invokes the loader, so this reports only what is already cached.
        return Checker.isNotEmpty(cache.getIfPresent(key));
    }

    @Override
    public V remove(K key) {
        // One step removes the entry and returns its value, so a value put meanwhile is not lost,
        // and a missing key is not loaded.
        return cache.asMap().remove(key);
    }

    @Override
    public Set<K> keys() {
        // The set is a live view of the cache, so it changes as entries are added, expire or are
        // removed.
        return cache.asMap().keySet();
    }

    @Override
    public void clear() {
        // cleanUp runs pending maintenance now rather than on later cache activity.
        cache.invalidateAll();
        cache.cleanUp();
    }
}
