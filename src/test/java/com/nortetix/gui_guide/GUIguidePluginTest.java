package com.nortetix.gui_guide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;
import standin.StandInIde;

/**
 * The plugin as the IDE starts it: plugin.xml, the component, initComponent.
 */
public class GUIguidePluginTest extends TestCase {
   private PrintStream originalOut = System.out;
   private ByteArrayOutputStream output = new ByteArrayOutputStream();
   private List components;

   protected void setUp() throws Exception {
      System.setOut(new PrintStream(output, true));
      components = StandInIde.start(new File("."));
   }

   protected void tearDown() {
      StandInIde.stop(components);
      System.setOut(originalOut);
   }

   static void waitForSwing() throws Exception {
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
         }
      });
   }

   public void testViewSourceNavigates() throws Exception {
      ComponentLocatorDialog dialog = new ComponentLocatorDialog(new JLabel("Test"), new JTree());
      dialog.getSourceButton().doClick();
      waitForSwing();
      assertTrue(output.toString(), output.toString().contains("navigate javax.swing.JLabel\n"));
   }

   public void testNameNotFoundStillAnswers() throws Exception {
      HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:4001").openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      OutputStream out = connection.getOutputStream();
      out.write("no.such.Missing".getBytes());
      out.close();
      assertEquals(204, connection.getResponseCode());
      waitForSwing();
      assertTrue(output.toString(), output.toString().contains("processMessage: (no.such.Missing)"));
      assertFalse(output.toString(), output.toString().contains("navigate"));
   }
}
