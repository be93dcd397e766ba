/*
 * Checks the HTTP helpers against an in-process server that echoes each request's method, path,
 * body and three headers, so every expected string shows exactly what the helper sent. The path
 * selects a 500 answer or a one-second delay. The server starts once on a free port before all
 * tests and stops after them. The SOAP test publishes a small service on a second free port for
 * that test only.
 */
package services.http;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.jws.WebService;
import jakarta.xml.ws.Endpoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import services.http.HttpManager.HTTP_REQUEST_METHOD;

/**
 * Jobs 12-13: HTTP against a local server that answers with what it received, SOAP against a local CXF endpoint
 */
class HttpManagerTest {

    private static HttpServer server;
    private static String url;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets a slow request run without holding up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", HttpManagerTest::echo);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    /** answers "METHOD path body content-type X-Test Authorization"; /error answers 500, /slow waits a second */
    private static void echo(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/slow")) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        byte[] body;
        // The body is read in full before answering, so the echo holds everything the client sent.
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        // A missing header is concatenated as the text null, which is why the expected answers
        // contain null.
        byte[] answer = (exchange.getRequestMethod() + " " + path + " " + new String(body, StandardCharsets.UTF_8) + " "
                + exchange.getRequestHeaders().getFirst("Content-Type") + " " + exchange.getRequestHeaders().getFirst("X-Test")
                + " " + exchange.getRequestHeaders().getFirst("Authorization")).getBytes(StandardCharsets.UTF_8);
        // Sending the exact length gives the client a body of fixed size to read.
        exchange.sendResponseHeaders(path.equals("/error") ? 500 : 200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    @Test
    void postFormParameters() throws IOException {
        // Insertion order keeps a before b in the encoded form.
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("a", "1 2");
        parameters.put("b", "x&y");
        // The space is encoded as + and the ampersand as %26, giving a=1+2&b=x%26y.
        assertTrue(HttpManager.sendPost(url + "/form", parameters).startsWith("POST /form a=1+2&b=x%26y "));
        try (InputStream in = HttpManager.streamSendPost(url + "/stream", parameters)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("POST /stream a=1+2&b=x%26y "));
        }
        // With null parameters the body is empty, hence the two spaces in the echo. The result is
        // expected as a byte array.
        byte[] raw = (byte[]) HttpManager.sendPost(url + "/raw", null, true, 1000, 1000);
        assertEquals("POST /raw  application/x-www-form-urlencoded null null", new String(raw, StandardCharsets.UTF_8));
        assertThrows(RuntimeException.class, () -> HttpManager.streamSendPost(url + "/error", parameters));
        // The 500 reply is expected to surface as a RuntimeException whose innermost cause is an
        // IOException.
        Throwable cause = assertThrows(RuntimeException.class, () -> HttpManager.sendPost(url + "/error", parameters));
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertInstanceOf(IOException.class, cause);
    }

    @Test
    void httpRequestsByEnumAndByName() throws IOException {
        Map<String, String> properties = Collections.singletonMap("X-Test", "yes");
        // With encoding off, the newline in the body arrives unchanged.
        assertEquals("PUT /put hello\nworld text/plain yes null",
                HttpManager.sendHTTPRequest(HTTP_REQUEST_METHOD.PUT, url + "/put", "text/plain", "hello\nworld", false, properties));
        // The method name is accepted in lower case, and with encoding on "a b&c" becomes a+b%26c.
        assertEquals("POST /post a+b%26c application/x-www-form-urlencoded null null",
                HttpManager.sendHTTPRequest("post", url + "/post", "application/x-www-form-urlencoded", "a b&c", true));
        assertEquals("GET /get  null yes null", HttpManager.sendHTTPRequest("GET", url + "/get", null, null, false, properties, 1000, 1000));
        assertEquals("DELETE /delete  null null null", HttpManager.sendHTTPRequest(HTTP_REQUEST_METHOD.DELETE, url + "/delete", null, null, false));
        // The Authorization value echoed back must match the given user and password exactly.
        assertEquals("DELETE /auth  null null Basic dXNlcjpwdw==",
                new String((byte[]) HttpManager.sendHTTPRequest("delete", url + "/auth", null, null, false, "user", "pw", true), StandardCharsets.UTF_8));
        // A method name outside those the helper handles is expected to give null.
        assertNull(HttpManager.sendHTTPRequest("PATCH", url + "/patch", null, null, false));
        assertThrows(IOException.class, () -> HttpManager.sendHTTPRequest(HTTP_REQUEST_METHOD.GET, url + "/error", null, null, false));
        // The 100 ms limit is shorter than the one-second delay of /slow, so the call must fail
        // with IOException.
        assertThrows(IOException.class, () -> HttpManager.sendHTTPRequest("GET", url + "/slow", null, null, false, 1000, 100));
    }

    /** a small JAX-WS service */
    @WebService
    public static class Greeter {
        public String greet(String name, int times) {
            // For Ann with times 2, "hello Ann " is repeated twice and trim drops the last space.
            return ("hello " + name + " ").repeat(times).trim();
        }
    }

    @Test
    void callWebServiceMethod() throws Exception {
        int port;
        // The probe socket is closed before publishing so the endpoint can bind the port it found
        // free.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Endpoint endpoint = Endpoint.publish("http://127.0.0.1:" + port + "/greeter", new Greeter());
        try {
            String wsdl = "http://127.0.0.1:" + port + "/greeter?wsdl";
            assertEquals("hello Ann hello Ann", HttpManager.callWebServiceMethod(wsdl, "greet", new Object[]{"Ann", 2})[0]);
            assertEquals("hello Bo", HttpManager.callWebServiceMethod(wsdl, "greet", new Object[]{"Bo", 1}, 2000L, 2000L, false)[0]);
            // An operation that the service does not declare must throw.
            assertThrows(Exception.class, () -> HttpManager.callWebServiceMethod(wsdl, "shout", new Object[]{"Bo"}));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            endpoint.stop();
        }
    }
}
