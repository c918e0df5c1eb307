/*
 * Tests the two LoadingCacheUtils.create factories. One wraps a CacheLoader; the other takes an
 * integer and a removal listener.
 */
package im.dart.boot.spring.cache.util;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalNotification;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LoadingCacheUtilsTest {

    @Test
    void loaderRunsOnMissOnly() {
        AtomicInteger calls = new AtomicInteger();
        LoadingCache<String, String> cache = LoadingCacheUtils.create(CacheLoader.from(k -> {
            calls.incrementAndGet();
            return k.toUpperCase();
        }));
        assertEquals("AB", cache.getUnchecked("ab"));
        assertEquals("AB", cache.getUnchecked("ab"));
        // Two reads of "ab" with a single loader call show the second read was served from the
        // cache.
        assertEquals(1, calls.get());
    }

    @Test
    void listenerHearsInvalidation() {
        List<RemovalNotification<String, String>> heard = new ArrayList<>();
        Cache<String, String> cache = LoadingCacheUtils.create(4, heard::add);
        cache.put("k", "v");
        cache.invalidate("k");
        // One invalidation must yield exactly one notification.
        assertEquals(1, heard.size());
        assertEquals("k", heard.get(0).getKey());
        assertEquals("v", heard.get(0).getValue());
        // invalidate is an explicit removal, so the listener sees cause EXPLICIT along with the
        // removed key and value.
        assertEquals(RemovalCause.EXPLICIT, heard.get(0).getCause());
    }
}
