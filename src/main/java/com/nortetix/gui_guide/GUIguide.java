/*
 * Listens on localhost port 4001 for HTTP requests whose body lists class or member names, and
 * opens the first one the IDE can resolve. initComponent opens the server socket and starts a
 * daemon thread whose run loop accepts one connection at a time. listenForRequests reads the body
 * by its content-length header and hands it to processMessage, which resolves names through
 * FileLookup and schedules navigation on the Swing event thread. Each accepted connection is
 * answered with 204 and closed. disposeComponent interrupts the thread and closes the socket.
 */
package com.nortetix.gui_guide;

import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.pom.Navigatable;
import com.nortetix.intellij.FileLookup;
import com.nortetix.intellij.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class GUIguide implements ApplicationComponent, Runnable {
   private ServerSocket server;
   private FileLookup lookup = new FileLookup();
   private Thread listener;

   public GUIguide() {
      System.out.println("*** Instantiated GUIguide ***");
   }

   public String getComponentName() {
      System.out.println("getComponentName: GUIguide");
      return "GUIguide";
   }

   public void initComponent() {
      System.out.println("*** initComponent() ***");
      try {
         // Bound to the loopback address with a backlog of 50, so only connections from the same
         // machine are accepted; if the port is taken, the IOException is printed and no listener
         // thread starts.
         server = new ServerSocket(4001, 50, InetAddress.getByName("localhost"));
         listener = new Thread(this, "GUIguide");
         // A daemon thread does not keep the JVM alive at shutdown.
         listener.setDaemon(true);
         System.out.println("*** Starting GUIguide thread... ***");
         listener.start();
      }
      catch (IOException e) {
         System.out.println("Could not initialize GUIguide plugin: " + e);
      }
   }

   public void disposeComponent() {
      System.out.println("*** disposeComponent ***");
      try {
         if (listener != null) {
            // Interrupting alone does not unblock accept; closing the server socket makes accept
            // throw, after which run sees the interrupt flag and exits.
            listener.interrupt();
         }
         if (server != null) {
            server.close();
         }
      }
      catch (SocketException e) {
         // ignored
      }
      catch (IOException e) {
         e.printStackTrace();
      }
   }

   public void run() {
      System.out.println("*** Started GUIguide thread ***");
      // Any failure in one request, including the exception from accept after the socket is
      // closed, is printed and the loop continues; it ends only once the thread is interrupted.
      while (!listener.isInterrupted()) {
         try {
            listenForRequests();
         }
         catch (Throwable e) {
            e.printStackTrace();
         }
      }
   }

   private void listenForRequests() throws IOException {
      Socket socket = server.accept();
      HttpServer httpServer = new HttpServer(socket);
      try {
         Map headers = httpServer.getHeaders();
         // A missing content-length header makes Integer.valueOf throw NumberFormatException; run
         // catches it, and the finally block still sends the 204.
         int contentLength = Integer.valueOf((String) headers.get("content-length")).intValue();
         BufferedInputStream inputStream = httpServer.getInputStream();
         ByteArrayOutputStream body = new ByteArrayOutputStream();
         byte[] buffer = new byte[8192];
         int remaining = contentLength;
         // Reads exactly contentLength bytes in chunks of at most 8192, stopping early at end of
         // stream; for example, 10000 is read as 8192 and then 1808.
         while (remaining > 0) {
            int count = inputStream.read(buffer, 0, Math.min(buffer.length, remaining));
            if (count == -1) {
               break;
            }
            body.write(buffer, 0, count);
            remaining -= count;
         }
         // Decoded with the platform default charset.
         String message = new String(body.toByteArray());
         processMessage(message);
      }
      finally {
         httpServer.sendNoResponse();
      }
   }

   /**
    * Tokens are split on commas, spaces, CR and LF, and only the first name that resolves is
    * opened. For "javax.swing.JButton com.a.B", a found JButton stops the loop before com.a.B is
    * tried. The boolean result is not used by listenForRequests.
    */
   private boolean processMessage(String message) {
      System.out.println("*** processMessage: (" + message + ")");
      StringTokenizer st = new StringTokenizer(message, ",\r\n ");
      while(st.hasMoreTokens()) {
         String elementName = st.nextToken();
         final Navigatable classReference = lookup.getElementNamed(elementName, true);
         if (classReference != null) {
            // Navigation touches the editor UI, so it is posted to the Swing event thread rather
            // than run on the listener thread.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  classReference.navigate(true);
               }
            });
            return true;
         }
      }
      return false;
   }
}
