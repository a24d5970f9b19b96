package com.nortetix.intellij;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import junit.framework.TestCase;
import standin.StandInIde;

public class FileLookupTest extends TestCase {
   private PrintStream originalOut = System.out;
   private ByteArrayOutputStream output = new ByteArrayOutputStream();
   private FileLookup lookup = new FileLookup();

   protected void setUp() {
      System.setOut(new PrintStream(output, true));
   }

   protected void tearDown() {
      System.setOut(originalOut);
   }

   private String navigateTo(String name) {
      output.reset();
      // output is cleared first, so the returned string holds only this one navigation.
      lookup.getElementNamed(name, true).navigate(true);
      return output.toString().trim();
   }

   public void testElementNames() {
      StandInIde.open(new File("."));
      // An anonymous class with a method, a named nested class, a class nested two deep in the JDK
      // and an anonymous class inside a nested class must each navigate to exactly the name given.
      assertEquals("navigate com.nortetix.gui_guide.ComponentLocatorDialog$3#actionPerformed",
                   navigateTo("com.nortetix.gui_guide.ComponentLocatorDialog$3#actionPerformed"));
      assertEquals("navigate com.nortetix.gui_guide.PropertyInspector$StringEditor",
                   navigateTo("com.nortetix.gui_guide.PropertyInspector$StringEditor"));
      assertEquals("navigate javax.swing.text.html.HTMLDocument$HTMLReader$BlockAction",
                   navigateTo("javax.swing.text.html.HTMLDocument$HTMLReader$BlockAction"));
      assertEquals("navigate com.nortetix.gui_guide.PropertyInspector$StringEditor$1#insertUpdate",
                   navigateTo("com.nortetix.gui_guide.PropertyInspector$StringEditor$1#insertUpdate"));
      // an anonymous class past the last one is not found
      assertNull(lookup.getElementNamed("com.nortetix.gui_guide.ComponentLocatorDialog$9", true));
      // a method that is not there falls back to its class
      assertEquals("navigate javax.swing.JLabel", navigateTo("javax.swing.JLabel#noSuchMethod"));
      assertNull(lookup.getElementNamed("no.such.Missing", true));

      // With false, a class whose source is in this project is found but JDK's JLabel is not.
      assertNotNull(lookup.getElementNamed("com.nortetix.gui_guide.GUIguide#initComponent", false));
      assertNull(lookup.getElementNamed("javax.swing.JLabel", false));
   }

   public void testFileNamedAndOpenInEditor() throws Exception {
      // A fresh temporary project holds one .java file in a subfolder beside one other file, so
      // the search must descend into folders.
      File projectDir = Files.createTempDirectory("project").toFile();
      File source = new File(projectDir, "b/Sample.java");
      source.getParentFile().mkdirs();
      source.createNewFile();
      new File(projectDir, "a.txt").createNewFile();
      StandInIde.open(projectDir);

      ProjectAndFile found = lookup.getFileNamed("Sample.java");
      assertEquals(source.getAbsolutePath(), found.getFile().getPath());
      // A second lookup must return the same cached object.
      assertSame(found, lookup.getFileNamed("Sample.java"));
      assertNull(lookup.getFileNamed("Missing.java"));

      found.setLineNumber(Integer.valueOf(10));
      found.openInEditor();
      assertEquals("open " + source.getAbsolutePath() + " line 9", output.toString().trim());
      output.reset();
      found.setLineNumber(null);
      found.openInEditor();
      assertEquals("open " + source.getAbsolutePath() + " line -1", output.toString().trim());

      // a cached file whose project was closed, or that is no longer valid, is looked up again
      StandInIde.open(Files.createTempDirectory("other").toFile());
      assertNull(lookup.getFileNamed("Sample.java"));
      StandInIde.open(projectDir);
      assertNotNull(lookup.getFileNamed("Sample.java"));
      source.delete();
      assertNull(lookup.getFileNamed("Sample.java"));
   }
}
