package com.nortetix.gui_guide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import javax.swing.SwingUtilities;

import junit.framework.TestCase;
import standin.StandInIde;

/**
 * Starts the plugin in the stand-in IDE on this project for each test, and keeps what it prints.
 */
public abstract class StandInIdeTestCase extends TestCase {
   private PrintStream originalOut = System.out;
   protected ByteArrayOutputStream output = new ByteArrayOutputStream();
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
}
