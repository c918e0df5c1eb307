/*
 * Each test builds its own LocalCache, so no state is shared between tests. The tests cover basic
 * put, get, remove and clear, time-based expiry, a removal listener, loader-backed misses, and the
 * timed put that throws.
 */
package im.dart.boot.spring.cache.impl;

import com.google.common.cache.CacheLoader;
import com.google.common.cache.RemovalListener;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class LocalCacheTest {

    @Test
    void putGetExistRemoveKeysClear() {
        LocalCache<String, Integer> cache = new LocalCache<>();
        cache.put("a", 1);
        cache.put("b", 2);
        cache.put("c", 3);
        assertEquals(2, cache.get("b"));
        assertTrue(cache.exist("c"));
        assertFalse(cache.exist("d"));
        assertEquals(Set.of("a", "b", "c"), cache.keys());
        assertEquals(1, cache.remove("a"));
        assertFalse(cache.exist("a"));
        assertNull(cache.get("a"));
        cache.clear();
        assertTrue(cache.keys().isEmpty());
    }

    @Test
    void entriesExpireAfterTheTimeout() throws InterruptedException {
        // A 200 ms timeout against a 400 ms sleep leaves twice the timeout before the entry must
        // read as gone.
        LocalCache<String, String> cache = new LocalCache<>(200, TimeUnit.MILLISECONDS);
        cache.put("k", "v");
        assertEquals("v", cache.get("k"));
        Thread.sleep(400);
        assertNull(cache.get("k"));
        assertFalse(cache.exist("k"));
    }

    @Test
    void listenerHearsRemoveAndTimeoutWithoutUnitFallsBack() throws InterruptedException {
        List<String> removed = new ArrayList<>();
        RemovalListener<String, String> listener = n -> removed.add(n.getKey() + "=" + n.getValue());
        // timeout 1 without its unit: the 2-hour default applies instead
        LocalCache<String, String> cache = new LocalCache<>(10, 100, 1, null, null, listener);
        cache.put("k", "v");
        // Had the timeout been taken as 1 ms, the entry would already be gone after this 50 ms
        // pause.
        Thread.sleep(50);
        assertEquals("v", cache.get("k"));
        assertEquals("v", cache.remove("k"));
        // The listener must hear the explicit remove exactly once, formatted as key=value.
        assertEquals(List.of("k=v"), removed);
    }

    @Test
    void loaderFillsAMissOnGet() {
        LocalCache<String, String> cache = new LocalCache<>(CacheLoader.from(String::toUpperCase));
        assertEquals("A", cache.get("a"));
        // exist is true after get because the loaded value is stored in the cache.
        assertTrue(cache.exist("a"));
        // A null result shows remove did not invoke the loader for an absent key, which would have
        // produced "B".
        assertNull(cache.remove("b"));
    }

    @Test
    void timedPutIsNotImplemented() {
        LocalCache<String, String> cache = new LocalCache<>();
        RuntimeException e = assertThrows(RuntimeException.class, () -> cache.put("k", "v", 1, TimeUnit.SECONDS));
        // The message matches the NOT_IMPLEMENTED constant name that DartCode.exception uses.
        assertEquals("NOT_IMPLEMENTED", e.getMessage());
    }
}
