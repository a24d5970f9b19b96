/*
 * Tests FontPicker through its components. The family and style lists are reached by position
 * inside the picker's first Box. The modal dialog is answered by a background thread that presses
 * a button once the dialog shows.
 */
package com.nortetix.gui_guide;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.Box;
import javax.swing.JList;
import javax.swing.JScrollPane;

import junit.framework.TestCase;

public class FontPickerTest extends TestCase {
   private static JList list(FontPicker picker, int index) {
      // Assumes the picker's first child is a Box whose child at the given index is a scroll pane
      // wrapping a JList; any other structure makes these casts fail.
      return (JList) ((JScrollPane) ((Box) picker.getComponent(0)).getComponent(index)).getViewport().getView();
   }

   public void testEveryFaceOfAFamilyIsListed() {
      FontPicker picker = new FontPicker();
      JList family = list(picker, 0);
      JList style = list(picker, 2);
      Font[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
      for (int i = 0; i < family.getModel().getSize(); i++) {
         family.setSelectedIndex(i);
         int faces = 0;
         for (int n = 0; n < allFonts.length; n++) {
            if (allFonts[n].getFamily().equals(family.getSelectedValue())) faces++;
         }
         assertEquals((String) family.getSelectedValue(), faces, style.getModel().getSize());
      }
   }

   public void testShowDialogOkAndCancel() {
      Font start = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()[0].deriveFont(18f);
      FontPicker picker = new FontPicker();
      picker.setStartingFont(start);
      // The presser thread must start before showDialog, which blocks until the modal dialog is
      // closed.
      GUIguideRuntimeTest.pressWhenShown("OK");
      assertEquals(start, picker.showDialog(null));

      picker = new FontPicker();
      picker.setStartingFont(start);
      GUIguideRuntimeTest.pressWhenShown("Cancel");
      assertNull(picker.showDialog(null));
   }
}
