/*
 * Holds an empty testSwingMessage and networkTest, which posts two space-separated class names to
 * a running listener on localhost:4001 and waits for its reply. JUnit 3 runs only methods whose
 * names start with "test", so networkTest runs only when called directly.
 */
package com.nortetix.gui_guide;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import junit.framework.TestCase;

public class GUIguideTest extends TestCase {
   String message = "javax.swing.JButton com.nortetix.intellij.IOUtils";

   public void testSwingMessage() {
   }

   public void networkTest() throws IOException {
      URL url = new URL("http://localhost:4001");
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setRequestMethod("POST");
      // The length covers only the names, not the trailing "\n\n" printed below, so the server
      // reads just the names; the message is ASCII, so characters equal bytes.
      urlConnection.setRequestProperty("content-length", String.valueOf(message.length()));

      urlConnection.setDoOutput(true);
      urlConnection.setDoInput(true);
      PrintStream out = new PrintStream(urlConnection.getOutputStream());
      out.print(message + "\n\n");
      out.flush();
      out.close();
      // Opening the input stream sends the request and waits for the listener's 204 reply.
      InputStream in = urlConnection.getInputStream();
      in.close();
   }
}
