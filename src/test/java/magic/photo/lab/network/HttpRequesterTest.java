/*
 * Checks HttpRequester against a JDK HttpServer on a free loopback port. The handler records the
 * method and body it receives and answers with a fixed JSON string, which must come back
 * unchanged. A second test expects an empty URL to throw IOException.
 */
package magic.photo.lab.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class HttpRequesterTest
{
    @Test
    public void postsFormAndReturnsBody() throws Exception
    {
        // Port 0 lets the system pick any free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // An array lets the handler lambda, which runs on the server's thread, store values that
        // the test checks after stop.
        String[] received = new String[2];
        server.createContext("/", exchange -> {
            received[0] = exchange.getRequestMethod();
            received[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"data\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try
        {
            List<NameValuePair> pairs = List.of(new BasicNameValuePair("app", "magic.photo.lab"));
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            assertEquals("{\"data\":[]}", new HttpRequester().request(url, "POST", pairs));
        }
        finally
        {
            server.stop(0);
        }
        assertEquals("POST", received[0]);
        assertEquals("app=magic.photo.lab", received[1]);
    }

    @Test(expected = IOException.class)
    public void emptyUrlThrows() throws Exception
    {
        new HttpRequester().request("", "POST", new ArrayList<NameValuePair>());
    }
}
