/*
 * Tests Api against a JDK HttpServer on a free local port that records each request and answers
 * with a fixed 404. Api.BaseUrl is pointed at that server before each test and restored after it.
 * Each test's Api uses a callback that stores code and body and sets called. run() executes the
 * request, idling the Robolectric main looper until that flag is set, then returns the last
 * recorded request. The checks cover method, path, body, the language and Authorization headers,
 * form encoding, multipart upload, and the code 0 with null body of an unreachable server.
 */
package ch.tordadex.eskal.components;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * One recorded request. The body is decoded as ISO-8859-1, so each byte becomes exactly one
     * char and the raw file bytes can be matched in a regex.
     */
    static class Req { String method, path, body; Headers headers; }

    /**
     * Copy-on-write because the server's handler thread adds to it while the test thread reads it.
     */
    private final List<Req> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String savedBaseUrl;
    /**
     * volatile so that a write made on another thread is seen by the polling loop in run().
     */
    private volatile boolean called;
    private Integer code;
    private String body;

    @Before
    public void start() throws Exception {
        // Answers every request with 404 "not here".
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.headers = ex.getRequestHeaders();
            r.body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
            requests.add(r);
            byte[] out = "not here".getBytes(ISO_8859_1);
            ex.sendResponseHeaders(404, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // Saved because BaseUrl is static, so stop() can put it back for other tests.
        savedBaseUrl = Api.BaseUrl;
        Api.BaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        Api.BaseUrl = savedBaseUrl;
        server.stop(0);
    }

    private Api api(String uri, String method, String token) {
        return new Api(uri, method, token, (c, b) -> { code = c; body = b; called = true; });
    }

    // Runs the request and the main looper until the callback ran.
    private Req run(Api api) throws Exception {
        api.execute();
        // Ten-second limit, so a missing callback fails with "no callback" instead of hanging the
        // build.
        long deadline = System.currentTimeMillis() + 10000;
        while (!called) {
            assertTrue("no callback", System.currentTimeMillis() < deadline);
            // Runs the tasks queued on Robolectric's main looper, which would otherwise stay
            // queued during the test.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // null when no request reached the server, as in the unreachable-server test.
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    @Test
    public void getSendsNoBodyNorTokenAndPassesCodeAndBody() throws Exception {
        Req r = run(api("item/1", "GET", ""));
        assertEquals("GET /item/1", r.method + " " + r.path);
        assertEquals("", r.body);
        assertEquals(Locale.getDefault().getLanguage(), r.headers.getFirst("accept-language"));
        assertNull(r.headers.getFirst("Authorization"));
        assertEquals(Integer.valueOf(404), code);
        assertEquals("not here", body);
    }

    @Test
    public void postSendsFormInOrderWithRepeatedKeyAndToken() throws Exception {
        Api a = api("user/login", "POST", "tok");
        a.addPost("a", "1");
        a.addPost("b", "x y");
        a.addPost("a", "2");
        Req r = run(a);
        assertEquals("POST /user/login", r.method + " " + r.path);
        // Fields keep their addPost order, a repeated key is sent twice, and the space in "x y" is
        // encoded as +.
        assertEquals("a=1&b=x+y&a=2", r.body);
        assertEquals("Bearer tok", r.headers.getFirst("Authorization"));
    }

    @Test
    public void putSendsFormBody() throws Exception {
        Api a = api("user/1", "PUT", "");
        a.addPost("k", "v");
        Req r = run(a);
        assertEquals("PUT k=v", r.method + " " + r.body);
    }

    @Test
    public void deleteSendsNoBody() throws Exception {
        Req r = run(api("bookmark/1", "DELETE", "tok"));
        // The trailing space in the expected text stands for the empty body.
        assertEquals("DELETE /bookmark/1 ", r.method + " " + r.path + " " + r.body);
        assertEquals("Bearer tok", r.headers.getFirst("Authorization"));
    }

    @Test
    public void fileIsSentAsMultipartWithTextFields() throws Exception {
        File f = File.createTempFile("pic", ".bin");
        f.deleteOnExit();
        Files.write(f.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 'j', 'p'});
        Api a = api("upload", "POST", "");
        a.addFile("photo", f);
        a.addPost("Name", "Bob");
        Req r = run(a);
        assertTrue(r.headers.getFirst("Content-Type").startsWith("multipart/form-data"));
        // The file part's filename must end in .jpg even though the temp file ends in .bin.
        assertTrue(r.body, r.body.matches("(?s).*name=\"photo\"; filename=\"[^\"]*\\.jpg\".*\r\n\r\n\u00FF\u00D8jp\r\n.*"));
        assertTrue(r.body, r.body.matches("(?s).*name=\"Name\".*\r\n\r\nBob\r\n.*"));
    }

    @Test
    public void unreachableServerGivesCodeZeroAndNullBody() throws Exception {
        int port;
        // Binds a free port and closes it at once, so that nothing listens there when the request
        // is sent.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        Api.BaseUrl = "http://127.0.0.1:" + port + "/";
        assertNull(run(api("x", "GET", "")));
        assertEquals(Integer.valueOf(0), code);
        assertNull(body);
    }
}
