/*
 * Wraps one accepted socket as a minimal HTTP exchange. The request line and headers are parsed
 * lazily on the first call to a header or parameter getter. The body is then read by the caller
 * from the buffered stream returned by getInputStream. The reply is written by one of
 * sendResponse, sendMissingResponse or sendNoResponse, and each of them closes the streams and the
 * socket. Response content comes from setResponseString, or from setResponseStream plus
 * setContentLength. Headers are either built from the MIME type and custom entries or replaced
 * wholesale by setFullResponseHeader.
 */
package com.nortetix.intellij;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class HttpServer {
   private Socket theSocket;
   private Map headerMap = null;
   private Map parameterMap = null;
   /**
    * Zero means setSoTimeout is never called; the value must be set before the first header read
    * to take effect.
    */
   private int timeout = 0;
   private String responseHeader = null;
   private String mimeType;
   private InputStream responseStream;
   /**
    * While this stays 0, no Content-Length header is emitted.
    */
   private long contentLength = 0;
   private BufferedInputStream in = null;
   /**
    * Entries here replace the default Content-Length and Content-Type lines when present under
    * exactly those keys.
    */
   private Map customResponseHeaders = new HashMap();

   public HttpServer(Socket input) {
      theSocket = input;
   }

   public void setTimeout(int milliseconds) {
      timeout = milliseconds;
   }

   public Map getParameters() {
      // Parsing happens once, since parameterMap is non-null afterwards. It is assigned before
      // parsing starts, so a failed parse is not retried and may leave partial maps.
      readRequest();
      return parameterMap;
   }

   public Map getHeaders() {
      readRequest();
      return headerMap;
   }

   public BufferedInputStream getInputStream() throws IOException {
      // readRequest replaces this stream on its first run, so getInputStream must be called after
      // the headers are read, or bytes buffered by the earlier stream are lost.
      if (in == null) {
         in = new BufferedInputStream(theSocket.getInputStream());
      }
      return in;
   }

   public void setMimeType(String mimeType) {
      this.mimeType = mimeType;
   }

   public void setResponseStream(InputStream responseStream) {
      this.responseStream = responseStream;
   }

   public void setContentLength(long contentLength) {
      this.contentLength = contentLength;
   }

   public void setResponseString(String responseString) {
      if (responseString == null) responseString = "";
      // Encoded with the platform default charset; an empty or null string yields length 0 and
      // therefore no Content-Length header.
      byte[] responseBytes = responseString.getBytes();
      setResponseStream(new ByteArrayInputStream(responseBytes));
      setContentLength(responseBytes.length);
   }

   public void sendResponse() throws IOException {
      OutputStream out = null;

      try {
         out = theSocket.getOutputStream();
         out.write(responseHeader().getBytes());
         if (responseStream != null) {
            IOUtils.writeInputToOutput(responseStream, out, 65536);
         }
      }
      finally {
         // Everything is closed even if writing fails, so the object cannot send a second
         // response.
         if (responseStream != null) responseStream.close();
         if (out != null) out.close();
         if (in != null) in.close();
         theSocket.close();
      }
   }

   public void sendMissingResponse() throws IOException {
      OutputStream out = null;

      try {
         out = theSocket.getOutputStream();
         // A 404 with an empty body that tells the client the connection closes.
         String missingMessage = "HTTP/1.1 404 NotFound\r\n" +
                                 "Connection: close\r\n" +
                                 "Content-Type: text/html; charset=iso-8859-1\r\n" +
                                 "Content-Length: 0\r\n\r\n";
         out.write(missingMessage.getBytes());
      }
      finally {
         if (out != null) out.close();
         if (in != null) in.close();
         theSocket.close();
      }
   }

   public void sendNoResponse() throws IOException {
      OutputStream out = null;

      try {
         out = theSocket.getOutputStream();
         // The reply GUIguide sends for every request: status 204 with zero length.
         String missingMessage = "HTTP/1.1 204 No Response\r\n" +
                                 "Content-Length: 0\r\n\r\n";
         out.write(missingMessage.getBytes());
      }
      finally {
         if (out != null) out.close();
         if (in != null) in.close();
         theSocket.close();
      }
   }

   /**
    * Closes the connection without writing any response.
    */
   public void closeSocket() throws IOException {
      theSocket.close();
   }

   public void setFullResponseHeader(String header) {
      // Sent verbatim with nothing appended, so the caller's string must end with the blank CRLF
      // CRLF line itself, as main does.
      responseHeader = header;
   }

   public void setResponseHeader(String headerKey, String headerValue) {
      customResponseHeaders.put(headerKey, headerValue);
   }

   public String getMethod() {
      return (String) getHeaders().get("method");
   }

   public String getPath() {
      return (String) getHeaders().get("path");
   }

   public String getRequest() {
      return (String) getHeaders().get("request");
   }

   public String getProtocol() {
      return (String) getHeaders().get("protocol");
   }

   private String responseHeader() {
      if (responseHeader != null) {
         return responseHeader;
      }
      else {
         return defaultResponseHeader();
      }
   }

   private String defaultResponseHeader() {
      StringBuffer response = new StringBuffer();

      response.append("HTTP/1.1 200 OK\r\n");
      // For setResponseString("hello") with no custom headers, this yields "Content-Length: 5" and
      // "Content-Type: text/html".
      if (customResponseHeaders.get("Content-Length") == null && contentLength > 0) {
         response.append("Content-Length: " + contentLength + "\r\n");
      }
      if (customResponseHeaders.get("Content-Type") == null) {
         response.append("Content-Type: " + mimeType() + "\r\n");
      }
      // Custom headers follow the defaults in HashMap iteration order, which is unspecified.
      for (Iterator it = customResponseHeaders.keySet().iterator(); it.hasNext();) {
         String eachKey = (String) it.next();
         String eachValue = (String) customResponseHeaders.get(eachKey);
         response.append(eachKey + ": " + eachValue + "\r\n");
      }
      response.append("\r\n");

      return response.toString();
   }

   private String mimeType() {
      if (mimeType != null) {
         return mimeType;
      }
      else {
         return "text/html";
      }
   }

   private void readRequest() {
      if (parameterMap == null) {
         try {
            if (timeout != 0) {
               theSocket.setSoTimeout(timeout);
            }
            in = new BufferedInputStream(theSocket.getInputStream());
            readHeaders(in);
         }
         catch (SocketException err) {
            System.out.println("Timed out waiting for socket!");
            err.printStackTrace();
         }
         catch (InterruptedIOException err) {
            System.out.println("Timed out waiting for socket!");
            err.printStackTrace();
         }
         catch (IOException err) {
            err.printStackTrace();
         }
      }
   }

   /**
    * For "GET /a?x=1&y HTTP/1.1", method is GET, path is /a, and parameters are x=1 and y="". A
    * request line with fewer than three tokens makes nextToken throw NoSuchElementException, which
    * readRequest does not catch.
    */
   private void readHeaders(BufferedInputStream stream) throws IOException {
      headerMap = new HashMap();
      parameterMap = new HashMap();

      ByteArrayOutputStream headerBytes = new ByteArrayOutputStream(600);
      byte[] delimiter = "\r\n\r\n".getBytes();
      // Copies the stream up to the blank line ending the headers, so the body stays in the stream
      // for the caller.
      IOUtils.writeInputToOutput(stream, headerBytes, delimiter);
      BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(headerBytes.toByteArray())));

      String line = reader.readLine();
      if (line == null) throw new EOFException("No request line");
      StringTokenizer st = new StringTokenizer(line, " ");

      // The pseudo-keys method, request, protocol and path share this map with real headers, so an
      // incoming header named, for example, "path" overwrites the parsed path.
      headerMap.put("method", st.nextToken());

      String request = st.nextToken();
      headerMap.put("request", request);
      headerMap.put("protocol", st.nextToken());

      int marker;
      if ((marker = request.indexOf('?')) == -1) {
         headerMap.put("path", request);
      }
      else {
         headerMap.put("path", request.substring(0, marker));
         st = new StringTokenizer(request.substring(marker + 1), "&");
         while (st.hasMoreElements()) {
            String argument = (String) st.nextElement();
            String key, value;
            if ((marker = argument.indexOf('=')) == -1) {
               key = IOUtils.decode(argument);
               value = "";
            }
            else {
               key = IOUtils.decode(argument.substring(0, marker));
               value = IOUtils.decode(argument.substring(marker + 1));
            }
            parameterMap.put(key, value);
         }
      }

      while ((line = reader.readLine()) != null && line.length() > 0) {
         marker = line.indexOf(':');
         if (marker == -1) continue;
         // Header names are lowercased and values trimmed; a repeated header keeps its last value,
         // and lines without a colon are skipped.
         String key = line.substring(0, marker).trim().toLowerCase();
         String value = line.substring(marker+1).trim();
         headerMap.put(key, value);
      }
   }

   /**
    * Manual check: accepts one connection on port 4060 and replies 204 through the full-header
    * path.
    */
   public static void main(String[] args) throws Exception {
      int whichPort = 4060;
      HttpServer server = new HttpServer(new ServerSocket(whichPort).accept());
      server.setFullResponseHeader("HTTP/1.1 204 No Response\r\n\r\n");
      server.sendResponse();
   }
}
