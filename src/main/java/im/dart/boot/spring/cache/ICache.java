package im.dart.boot.spring.cache;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 缓存接口
 *
 * @param <K>
 * @param <V>
 */
public interface ICache<K, V> {

    /**
     * 添加缓存
     *
     * @param key
     * @param value
     */
    void put(K key, V value);

    /**
     * 添加缓存
     * @param key
     * @param value
     * @param timeout
     * @param unit
     */
    void put(K key, V value, long timeout, TimeUnit unit);

    /**
     * 获取缓存
     *
     * @param key
     * @return
     */
    V get(K key);

    /**
     * 判断key是否存在
     * @param key
     * @return
     */
    boolean exist(K key);

    /**
     * 删除缓存
     * @param key
     */
    V remove(K key);

    /**
     * 获取所有keys
     * @return
     */
    Set<K> keys();

    /**
     * 清空缓存
     */
    void clear();
}
