/*
 * Checks MSDKDnsResolver's lookups against a local HttpDNS server: a server answer, then the
 * cached one, the fallback to the local lookup, a renewed query after three quarters of the TTL,
 * init's settings and its handling of null, and isIpv4. The http.proxyHost and http.proxyPort
 * properties send the resolver's HTTP requests to that server and are cleared after each test.
 * setUp inits the resolver again for every test.
 */
package com.tencent.msdk.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import com.tencent.beacon.event.UserAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.HttpDnsServer;

@RunWith(RobolectricTestRunner.class)
public class MSDKDnsResolverTest {
    private HttpDnsServer server;
    private MSDKDnsResolver resolver;

    @Before
    public void setUp() throws Exception {
        // The localhost entry holds a three-part address, which isIpv4 rejects, so that name is
        // answered by the local lookup.
        server = new HttpDnsServer(Map.of("game.test", List.of("192.0.2.1", "192.0.2.2"),
                "ttl.test", List.of("192.0.2.3"), "localhost", List.of("192.0.2")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        resolver = MSDKDnsResolver.getInstance();
        resolver.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Idles the handler's looper after the call so that queued results and the report are handled
     * before the test asserts.
     */
    private String lookUp(String domain) {
        String dns = resolver.getAddrByName(domain);
        shadowOf(resolver.handler.getLooper()).idle();
        return dns;
    }

    @Test
    public void answersFromHttpDnsThenFromCacheAndReportsEach() {
        // The first lookup asks the server and reports isCache=false with the open id. The second
        // comes from the cache, so the server's count stays at 1.
        resolver.WGSetDnsOpenId("player1");
        assertEquals("192.0.2.1;192.0.2.2", lookUp("game.test"));
        resolver.WGSetDnsOpenId("");
        assertEquals("192.0.2.1;192.0.2.2", lookUp("game.test"));
        assertEquals(1, server.requests.get());
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag(UserAction.TAG);
        assertEquals(2, reports.size());
        assertTrue(reports.get(0).msg.contains("isCache=false") && reports.get(0).msg.contains("openID=player1"));
        assertTrue(reports.get(1).msg.contains("isCache=true") && reports.get(1).msg.contains("openID=NULL"));
    }

    @Test
    public void fallsBackToLocalLookupWithoutAnHttpDnsAddress() {
        assertEquals("127.0.0.1", lookUp("localhost"));
        // A stopped server counts no request, so the count shows only the first lookup reached it,
        // while the local address still comes back.
        server.stop();
        assertEquals("127.0.0.1", lookUp("localhost"));
        assertEquals(1, server.requests.get());
    }

    @Test
    public void asksAgainAfterThreeQuartersOfTheTtl() {
        lookUp("ttl.test");
        // TTL is in seconds, and 750 ms per second is three quarters of it: 90000 ms for 120. One
        // millisecond short, the cache still answers; one millisecond later, a second request goes
        // out.
        shadowOf(resolver.handler.getLooper()).idleFor(Duration.ofMillis(HttpDnsServer.TTL * 750 - 1));
        assertEquals("192.0.2.3", lookUp("ttl.test"));
        assertEquals(1, server.requests.get());
        shadowOf(resolver.handler.getLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("192.0.2.3", lookUp("ttl.test"));
        assertEquals(2, server.requests.get());
    }

    @Test
    public void initReadsTheSettingsAndRefusesNull() {
        assertEquals(2000, resolver.timeOut);
        assertTrue(DnsLog.debug);
        // init(null) must keep the earlier timeout and log "init error" at error level, which
        // DnsLog.e does even with debug off.
        resolver.init(null);
        assertEquals(2000, resolver.timeOut);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(DnsLog.TAG);
        ShadowLog.LogItem error = logs.get(logs.size() - 1);
        assertEquals(Log.ERROR, error.type);
        assertEquals("init error", error.msg);
    }

    @Test
    public void acceptsOnlyDottedIpv4Addresses() {
        // 255 is the largest accepted part; three parts, 256 and a letter each fail.
        assertTrue(DnsUtil.isIpv4("192.0.2.255"));
        assertFalse(DnsUtil.isIpv4("192.0.2"));
        assertFalse(DnsUtil.isIpv4("192.0.2.256"));
        assertFalse(DnsUtil.isIpv4("192.0.2.x"));
    }
}
