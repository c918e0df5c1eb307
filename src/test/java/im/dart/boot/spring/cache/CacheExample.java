/*
 * main parses the arguments in order and runs the same show routine against both ICache
 * implementations. It owns the Redis connection factory's lifecycle, destroying it in finally even
 * when a Redis call throws. The loading cache at the end is independent of the argument values and
 * uses only the keys.
 */
package im.dart.boot.spring.cache;

import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import im.dart.boot.spring.cache.impl.LocalCache;
import im.dart.boot.spring.cache.impl.RedisCache;
import im.dart.boot.spring.cache.util.LoadingCacheUtils;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The README's example: puts key=value arguments into a LocalCache and a RedisCache (Redis on
 * localhost:6379, whose database 0 it clears), then gets each key through a loading cache.
 */
public class CacheExample {

    public static void main(String[] args) {
        Map<String, String> items = new LinkedHashMap<>();
        for (String arg : args) {
            // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c"; an argument with
            // no '=' discards everything parsed so far and leads to the usage message.
            int eq = arg.indexOf('=');
            if (eq < 0) {
                items.clear();
                break;
            }
            items.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        if (items.isEmpty()) {
            System.err.println("usage: CacheExample key=value [key=value ...]");
            // Exiting here also guarantees show always has at least one key to take as first.
            System.exit(2);
        }

        show("LocalCache", new LocalCache<>(), items);

        LettuceConnectionFactory factory = new LettuceConnectionFactory("localhost", 6379);
        // The factory must be initialised and started before a template can open connections
        // through it.
        factory.afterPropertiesSet();
        factory.start();
        try {
            RedisCache<String, String> redis = new RedisCache<>(new StringRedisTemplate(factory));
            show("RedisCache", redis, items);
            redis.clear();
        } finally {
            factory.destroy();
        }

        // The loader computes every value, so each line prints the key in upper case, not the
        // value given on the command line.
        LoadingCache<String, String> loading = LoadingCacheUtils.create(CacheLoader.from(String::toUpperCase));
        for (String key : items.keySet()) {
            System.out.println("LoadingCache get " + key + " = " + loading.getUnchecked(key));
        }
    }

    private static void show(String name, ICache<String, String> cache, Map<String, String> items) {
        items.forEach(cache::put);
        for (String key : items.keySet()) {
            System.out.println(name + " get " + key + " = " + cache.get(key));
        }
        System.out.println(name + " keys = " + cache.keys());
        // LinkedHashMap keeps argument order, so the key removed is the first one given.
        String first = items.keySet().iterator().next();
        System.out.println(name + " remove " + first + " = " + cache.remove(first));
        System.out.println(name + " keys = " + cache.keys());
    }
}
