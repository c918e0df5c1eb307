package im.dart.boot.spring.cache.impl;

import im.dart.boot.spring.cache.ICache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;

/**
 * Redis缓存
 *
 * @param <K>
 * @param <V>
 */
public class RedisCache<K, V> implements ICache<K, V> {

    private RedisTemplate<K, V> redisTemplate;

    public RedisCache(RedisTemplate<K, V> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    @Override
    public void put(K key, V value) {
        redisTemplate.opsForValue().set(key, value);
    }

    @Override
    public void put(K key, V value, long timeout, TimeUnit unit) {
        redisTemplate.opsForValue().set(key, value, timeout, unit);
    }

    @Override
    public V get(K key) {
        return redisTemplate.opsForValue().get(key);
    }

    @Override
    public boolean exist(K key) {
        return redisTemplate.hasKey(key);
    }

    @Override
    public V remove(K key) {
        // A single command reads and deletes, so no other client can see the key between the two.
        return redisTemplate.opsForValue().getAndDelete(key);
    }

    @Override
    public Set<K> keys() {
        Set<K> keys = new HashSet<>();
        // SCAN walks the keyspace in batches. The count of 9999 is a per-batch hint, not a limit,
        // and the loop collects every match.
        // The cursor holds a connection until it is closed.
        try (Cursor<K> cursor = redisTemplate.scan(ScanOptions.scanOptions().match("*").count(9999L).build())) {
            while (cursor.hasNext()){
                keys.add(cursor.next());
            }
        }
        return keys;
    }

    @Override
    public void clear() {
        // The pattern "*" matches everything, so this deletes every key in the connected database,
        // not only keys written here.
        redisTemplate.delete(keys());
    }
}
