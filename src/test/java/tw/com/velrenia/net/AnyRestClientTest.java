package tw.com.velrenia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tw.com.velrenia.data.StringMessageData;

/** The transport every cloud, update and social call goes through. */
public class AnyRestClientTest {

  private HttpServer server;
  private String base;
  private final List<String> seen = new ArrayList<String>();

  @Before
  public void startServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", exchange -> {
      seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " cookie="
          + exchange.getRequestHeaders().get("Cookie") + " body="
          + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      boolean missing = exchange.getRequestURI().getPath().endsWith("/missing");
      byte[] reply = (missing ? "{\"message\":\"no such member\"}" : "{\"status\":\"successful\"}")
          .getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(missing ? 404 : 200, reply.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply);
      }
    });
    server.start();
    base = "http://localhost:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void joinsPathsWithOneSlashAndSendsAReplacedHeaderOnce() throws Exception {
    AnyRestClient client = new AnyRestClientWithoutSSL(null);
    client.initialize(base + "/");
    client.addHeader("Cookie", "SID=old");
    client.addHeader("cookie", "SID=new");
    client.postJSON("20140704/fit/7/weightData", "{\"inputData\":[]}");
    client.initialize(base);
    client.get("/app/CheckMelriDorFitAppVersion?version=3&lang=zh_TW");

    assertEquals("POST /20140704/fit/7/weightData cookie=[SID=new] body={\"inputData\":[]}", seen.get(0));
    assertEquals("GET /app/CheckMelriDorFitAppVersion?version=3&lang=zh_TW cookie=[SID=new] body=", seen.get(1));
    assertEquals(200, client.getHttpStatusCode());
    assertEquals("{\"status\":\"successful\"}", client.getBody());
  }

  @Test
  public void keepsStatusAndBodyOfAnErrorReply() throws Exception {
    AnyRestClient client = new AnyRestClient(null);
    client.initialize(base);
    client.post("v20151123/aaa/missing", "{\"gid\":\"7\"}");

    assertEquals(404, client.getHttpStatusCode());
    assertEquals("no such member", client.getDeserializedObject(StringMessageData.class).message);
    try {
      client.getInputStream();
      fail("an error reply has no input stream");
    } catch (IOException expected) {
    }
  }
}
