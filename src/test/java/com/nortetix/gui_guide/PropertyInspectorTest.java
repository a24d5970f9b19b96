package com.nortetix.gui_guide;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyDescriptor;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import junit.framework.TestCase;

public class PropertyInspectorTest extends TestCase {
   static Component editorFor(PropertyInspector inspector, String property) {
      for (int i = 0; i < inspector.getComponentCount(); i += 2) {
         if (property.equals(((JLabel) inspector.getComponent(i)).getText())) {
            return inspector.getComponent(i + 1);
         }
      }
      return null;
   }

   public void testRowsAndEdits() {
      JLabel label = new JLabel("before");
      PropertyInspector inspector = new PropertyInspector(label);
      assertTrue(inspector.getLayout() instanceof SpringLayout);
      assertEquals(0, inspector.getComponentCount() % 2);
      assertTrue(inspector.getPreferredSize().height > 20 * inspector.getComponentCount() / 2);

      ((JTextField) editorFor(inspector, "text")).setText("after");
      assertEquals("after", label.getText());

      JTextField gap = (JTextField) editorFor(inspector, "iconTextGap");
      gap.setText("17");
      FocusListener[] listeners = gap.getFocusListeners();
      for (int i = 0; i < listeners.length; i++) {
         listeners[i].focusLost(new FocusEvent(gap, FocusEvent.FOCUS_LOST));
      }
      assertEquals(17, label.getIconTextGap());

      // no setter: the field is disabled
      assertFalse(editorFor(inspector, "width").isEnabled());
   }

   public void testNoEditableProperties() {
      PropertyInspector inspector = new PropertyInspector();
      inspector.setComponent(new JLabel());
      inspector.setProperties(new PropertyDescriptor[0]);
      inspector.constructPanel();
      assertEquals(0, inspector.getComponentCount());
      assertNotNull(inspector.getPreferredSize());
   }
}
