/*
 * Tests HttpServer one connection at a time. A client socket writes a raw request to a local
 * ServerSocket on a free port, and the accepted socket is handed to a new HttpServer, which parses
 * it. Responses are read back by draining the client socket to end of stream, so each response
 * must end the connection.
 */
package com.nortetix.intellij;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import junit.framework.TestCase;

public class HttpServerTest extends TestCase {
   private ServerSocket serverSocket;
   private Socket client;

   protected void setUp() throws IOException {
      // Port 0 lets the system choose a free port, so tests do not clash with a fixed one.
      serverSocket = new ServerSocket(0);
   }

   protected void tearDown() throws IOException {
      serverSocket.close();
   }

   private HttpServer request(String request) throws IOException {
      client = new Socket("localhost", serverSocket.getLocalPort());
      OutputStream out = client.getOutputStream();
      out.write(request.getBytes());
      out.flush();
      // The request is fully written before accept, so it waits in the socket buffer until the
      // server parses it.
      return new HttpServer(serverSocket.accept());
   }

   private static String readAll(Socket socket) throws IOException {
      ByteArrayOutputStream response = new ByteArrayOutputStream();
      IOUtils.writeInputToOutput(socket.getInputStream(), response, 1024);
      socket.close();
      return response.toString();
   }

   public void testRequestAndResponse() throws IOException {
      // Covers a percent-encoded slash, a plus standing for a space, a parameter with no value,
      // and a header given in mixed case with spaces around its value.
      HttpServer server = request("POST /open?name=a%2Fb+c&flag HTTP/1.1\r\nHost: localhost\r\nX-Custom:  yes \r\n\r\nbody");
      assertEquals("POST", server.getMethod());
      assertEquals("/open", server.getPath());
      assertEquals("HTTP/1.1", server.getProtocol());
      Map parameters = server.getParameters();
      assertEquals("a/b c", parameters.get("name"));
      assertEquals("", parameters.get("flag"));
      // Header names are looked up lowercased, and values come back trimmed.
      assertEquals("yes", server.getHeaders().get("x-custom"));
      // the body stays in the stream after the headers
      byte[] body = new byte[4];
      assertEquals(4, server.getInputStream().read(body));
      assertEquals("body", new String(body));

      server.setResponseString("hello");
      server.setMimeType("text/plain");
      server.setResponseHeader("X-Test", "1");
      server.sendResponse();
      String response = readAll(client);
      assertTrue(response, response.startsWith("HTTP/1.1 200 OK\r\n"));
      // Content-Length counts the 5 bytes of "hello".
      assertTrue(response, response.contains("Content-Length: 5\r\n"));
      assertTrue(response, response.contains("Content-Type: text/plain\r\n"));
      assertTrue(response, response.contains("X-Test: 1\r\n"));
      assertTrue(response, response.endsWith("\r\n\r\nhello"));
   }

   public void testStatusResponses() throws Exception {
      HttpServer server = request("GET /missing HTTP/1.1\r\n\r\n");
      assertEquals("/missing", server.getPath());
      server.sendMissingResponse();
      assertTrue(readAll(client).startsWith("HTTP/1.1 404 "));

      server = request("GET / HTTP/1.1\r\n\r\n");
      server.getHeaders();
      server.sendNoResponse();
      assertTrue(readAll(client).startsWith("HTTP/1.1 204 "));

      // a client that closes without a request line, or before the blank line
      server = request("");
      // Closing the client makes parsing meet end of stream. With no request line the method is
      // null, while a header block that is cut off still keeps what was read.
      client.close();
      assertNull(server.getMethod());
      server = request("GET /partial HTTP/1.1\r\nHost: here\r\n");
      client.close();
      assertEquals("/partial", server.getPath());
      assertEquals("here", server.getHeaders().get("host"));

      Thread main = new Thread() {
         public void run() {
            try {
               HttpServer.main(new String[0]);
            }
            catch (Exception e) {
               e.printStackTrace();
            }
         }
      };
      main.start();
      // Retries while client is still the closed socket from above, up to 100 times at 50 ms
      // apart, until main is listening on port 4060.
      for (int tries = 0; client.isClosed() && tries < 100; tries++) {
         try {
            client = new Socket("localhost", 4060);
         }
         catch (IOException notYetListening) {
            Thread.sleep(50);
         }
      }
      // main answers the bare connection with 204 and is given five seconds to end.
      assertTrue(readAll(client).startsWith("HTTP/1.1 204 "));
      main.join(5000);
   }
}
