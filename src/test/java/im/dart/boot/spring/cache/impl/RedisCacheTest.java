/*
 * Integration tests for RedisCache against a live server. One connection factory is opened before
 * all tests and destroyed after them. Each test gets a fresh cache whose clear runs both before
 * and after it, so every test starts from an empty database. The last test compares the server's
 * connected-client count around keys and clear.
 */
package im.dart.boot.spring.cache.impl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Needs a Redis server on localhost:6379; clear() empties its database 0.
 */
class RedisCacheTest {

    private static LettuceConnectionFactory factory;
    private RedisCache<String, String> cache;

    @BeforeAll
    static void connect() {
        factory = new LettuceConnectionFactory("localhost", 6379);
        // A connection of its own per use, so one left open shows in the server's client count.
        factory.setShareNativeConnection(false);
        factory.afterPropertiesSet();
        factory.start();
    }

    @AfterAll
    static void disconnect() {
        factory.destroy();
    }

    @BeforeEach
    void emptyDatabase() {
        // A new template per test is layered over the one shared factory.
        cache = new RedisCache<>(new StringRedisTemplate(factory));
        cache.clear();
    }

    @AfterEach
    void leaveEmpty() {
        cache.clear();
    }

    @Test
    void putGetExistKeysRemove() {
        cache.put("a", "1");
        cache.put("b", "2");
        cache.put("c", "3");
        assertEquals("2", cache.get("b"));
        assertTrue(cache.exist("a"));
        assertFalse(cache.exist("d"));
        assertEquals(Set.of("a", "b", "c"), cache.keys());
        assertEquals("1", cache.remove("a"));
        assertFalse(cache.exist("a"));
        // A second remove of the same key returns null rather than failing.
        assertNull(cache.remove("a"));
    }

    @Test
    void timedPutExpiresAndClearEmpties() throws InterruptedException {
        // A 1-second expiry against a 1.5-second sleep leaves half a second of margin for the
        // server to expire the key.
        cache.put("t", "v", 1, TimeUnit.SECONDS);
        cache.put("p", "w");
        assertEquals("v", cache.get("t"));
        Thread.sleep(1500);
        assertFalse(cache.exist("t"));
        // keys lists only live keys, so the expired "t" is gone while the untimed "p" remains.
        assertEquals(Set.of("p"), cache.keys());
        cache.clear();
        assertTrue(cache.keys().isEmpty());
    }

    @Test
    void keysAndClearCloseTheirConnections() {
        cache.put("a", "1");
        // Measured after the put, so only connections opened by keys and clear can change the
        // count.
        long before = connectedClients();
        cache.keys();
        cache.clear();
        assertEquals(before, connectedClients());
    }

    private static long connectedClients() {
        try (RedisConnection connection = factory.getConnection()) {
            // INFO clients reports connected_clients as text, parsed here; the probing connection
            // is counted in both readings, and try-with-resources closes it.
            return Long.parseLong(connection.serverCommands().info("clients").getProperty("connected_clients"));
        }
    }
}
