/*
 * Starts one Jetty server on a free port for the whole class. At / it serves the webapp with its
 * own filter set-up plus a /who servlet; at /short, KerbAuthFilter is added by hand with a
 * principalTTL of 500. Tests send Basic credentials once and afterwards only the session cookie.
 * They check the 401 challenge, the remote user the filter sets, and when a cookie stops being
 * accepted.
 */
package com.solrilio.tools.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Scanner;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * KerbAuthFilter as src/main/webapp registers it, in an embedded Jetty, through real HTTP
 * requests against the stand-in's KDC; under /short, with a principalTTL of 500 and the black list
 * MALICE,GUEST.
 */
public class KerbAuthFilterTest {
    static Server server;
    static String base;

    /** Shows who the filter let in. */
    public static class WhoServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.getWriter().print(req.getRemoteUser());
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the operating system pick a free port, which is read back from the connector
        // once the server has started.
        server = new Server(0);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        webapp.addServlet(WhoServlet.class, "/who");
        // SESSIONS gives this context a session handler, which the cookie-based requests to /short
        // rely on.
        ServletContextHandler shortLived = new ServletContextHandler(ServletContextHandler.SESSIONS);
        shortLived.setContextPath("/short");
        // Limited to REQUEST dispatches, so forwards and includes inside the server skip the
        // filter.
        FilterHolder filter = shortLived.addFilter(KerbAuthFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        filter.setInitParameter("realm", "EXAMPLE");
        filter.setInitParameter("principalTTL", "500");
        filter.setInitParameter("blackList", "MALICE,GUEST");
        shortLived.addServlet(WhoServlet.class, "/who");
        // Each request goes to the context whose path matches: /short paths reach shortLived,
        // everything else the webapp.
        server.setHandler(new ContextHandlerCollection(webapp, shortLived));
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    static HttpURLConnection get(String path, String credentials, String cookie) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        if (credentials != null) {
            // Basic scheme: user:password as UTF-8 bytes, Base64-encoded.
            conn.setRequestProperty("Authorization", "Basic "
                + java.util.Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        return conn;
    }

    static String body(HttpURLConnection conn) throws IOException {
        // For status 400 and above HttpURLConnection's getInputStream throws, so the body is read
        // from the error stream.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        // Using \A as the delimiter makes next() return the whole stream; an empty body gives no
        // token, hence the empty string.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    @Test
    public void noCredentialsGive401() throws Exception {
        HttpURLConnection conn = get("/", null, null);
        assertEquals(401, conn.getResponseCode());
        assertEquals("Basic realm=\"EXAMPLE\"", conn.getHeaderField("WWW-Authenticate"));
        assertTrue(body(conn).contains("401: log in"));
    }

    @Test
    public void aliceLogsInAndHerSessionLivesForTheTtl() throws Exception {
        HttpURLConnection conn = get("/", "alice:Alice-Pass1", null);
        assertEquals(200, conn.getResponseCode());
        assertTrue(body(conn).contains("Logged in."));
        String cookie = conn.getHeaderField("Set-Cookie");
        assertNotNull(cookie);
        // Keeps only the name=value pair and drops attributes such as Path.
        cookie = cookie.split(";")[0];

        conn = get("/who", null, cookie);
        assertEquals(200, conn.getResponseCode());
        // The remote user is the realm, a backslash and the user name.
        assertEquals("EXAMPLE\\alice", body(conn));

        // principalTTL defaults to an hour.
        Thread.sleep(3800);
        assertEquals(200, get("/who", null, cookie).getResponseCode());
    }

    @Test
    public void principalExpiresAfterItsTtl() throws Exception {
        // alice is only part of a black-listed name.
        HttpURLConnection conn = get("/short/who", "alice:Alice-Pass1", null);
        assertEquals(200, conn.getResponseCode());
        String cookie = conn.getHeaderField("Set-Cookie").split(";")[0];
        assertEquals(200, get("/short/who", null, cookie).getResponseCode());
        Thread.sleep(700);
        // 700 ms outlasts the TTL of 500 set for /short, so the same cookie now gets 401.
        assertEquals(401, get("/short/who", null, cookie).getResponseCode());
    }

    @Test
    public void refusedCredentialsGive401() throws Exception {
        // A wrong password, a disabled account and the Administrator account, each expected to be
        // refused with 401.
        for (String credentials : new String[] {"alice:wrong", "bob:Bob-Pass1", "Administrator:Admin-Pass1"}) {
            assertEquals(credentials, 401, get("/", credentials, null).getResponseCode());
        }
        HttpURLConnection conn = get("/", null, null);
        // Set before the connection opens, with text that is not valid Base64; the filter must
        // still answer 401.
        conn.setRequestProperty("Authorization", "Basic %%%");
        assertEquals(401, conn.getResponseCode());
    }
}
