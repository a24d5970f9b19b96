package com.nortetix.gui_guide;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JTree;

/**
 * The plugin as the IDE starts it: plugin.xml, the component, initComponent.
 */
public class GUIguidePluginTest extends StandInIdeTestCase {
   public void testViewSourceNavigates() throws Exception {
      ComponentLocatorDialog dialog = new ComponentLocatorDialog(new JLabel("Test"), new JTree());
      dialog.getSourceButton().doClick();
      // Navigation runs later on the event thread; waiting for an empty task to pass through that
      // thread lets it finish before the output is read.
      waitForSwing();
      assertTrue(output.toString(), output.toString().contains("navigate javax.swing.JLabel\n"));
   }

   public void testListensOnThisMachineOnly() throws Exception {
      for (Enumeration nets = NetworkInterface.getNetworkInterfaces(); nets.hasMoreElements();) {
         for (Enumeration addresses = ((NetworkInterface) nets.nextElement()).getInetAddresses(); addresses.hasMoreElements();) {
            InetAddress address = (InetAddress) addresses.nextElement();
            // Only non-loopback addresses are tried here. A connection that succeeds on any of
            // them fails the test, and a refused one is the expected outcome.
            if (!address.isLoopbackAddress()) {
               try {
                  new Socket(address, 4001).close();
                  fail("port 4001 answers on " + address);
               }
               catch (IOException expected) {
               }
            }
         }
      }
   }

   public void testNameNotFoundStillAnswers() throws Exception {
      HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:4001").openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      OutputStream out = connection.getOutputStream();
      out.write("no.such.Missing".getBytes());
      out.close();
      // 204 means the server replies with no body, even though no class of that name exists.
      assertEquals(204, connection.getResponseCode());
      waitForSwing();
      assertTrue(output.toString(), output.toString().contains("processMessage: (no.such.Missing)"));
      assertFalse(output.toString(), output.toString().contains("navigate"));
   }
}
