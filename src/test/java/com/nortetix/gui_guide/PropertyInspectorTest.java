/*
 * Tests PropertyInspector by finding each property's editor in the inspector's children, which
 * alternate a name label and its editor. The editors are then driven directly: text is typed,
 * focus-lost events are fired, spinner values are set and colour swatches are clicked. Every edit
 * is checked on the inspected JLabel itself.
 */
package com.nortetix.gui_guide;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.beans.PropertyDescriptor;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;

import junit.framework.TestCase;

public class PropertyInspectorTest extends TestCase {
   static Component editorFor(PropertyInspector inspector, String property) {
      // Steps through the children in label/editor pairs. A non-JLabel at an even index makes the
      // cast throw, and a name that is not found gives null.
      for (int i = 0; i < inspector.getComponentCount(); i += 2) {
         if (property.equals(((JLabel) inspector.getComponent(i)).getText())) {
            return inspector.getComponent(i + 1);
         }
      }
      return null;
   }

   private static void loseFocus(JTextField field) {
      FocusListener[] listeners = field.getFocusListeners();
      for (int i = 0; i < listeners.length; i++) {
         // The listeners are called directly, so the field commits its value with no real focus
         // change or visible window.
         listeners[i].focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
      }
   }

   public void testRowsAndEdits() {
      JLabel label = new JLabel("before");
      PropertyInspector inspector = new PropertyInspector(label);
      assertTrue(inspector.getLayout() instanceof SpringLayout);
      assertEquals(0, inspector.getComponentCount() % 2);
      // Each row must average more than 20 pixels of preferred height; for example, 30 rows (60
      // children) need more than 600.
      assertTrue(inspector.getPreferredSize().height > 20 * inspector.getComponentCount() / 2);

      ((JTextField) editorFor(inspector, "text")).setText("after");
      assertEquals("after", label.getText());

      JTextField gap = (JTextField) editorFor(inspector, "iconTextGap");
      gap.setText("17");
      loseFocus(gap);
      assertEquals(17, label.getIconTextGap());
      // text that does not parse is reported in a dialog and not written
      gap.setText("wide");
      // The presser starts before loseFocus, which shows the modal error dialog and waits there
      // until OK is pressed.
      String[] errorTitle = GUIguideRuntimeTest.pressWhenShown("OK");
      loseFocus(gap);
      assertTrue(errorTitle[0], errorTitle[0].contains("Exception"));
      assertEquals(17, label.getIconTextGap());

      Container preferredSize = (Container) editorFor(inspector, "preferredSize");
      ((JSpinner) preferredSize.getComponent(1)).setValue(Integer.valueOf(120));
      assertEquals(120, label.getPreferredSize().width);

      // no setter: the field is disabled
      assertFalse(editorFor(inspector, "width").isEnabled());
   }

   public void testBorderRow() {
      JLabel label = new JLabel("Test");
      label.setBorder(BorderFactory.createLineBorder(Color.BLUE, 5));
      Container editor = (Container) editorFor(new PropertyInspector(label), "border");
      // choosing a colour keeps the width that the field shows
      GUIguideRuntimeTest.pressWhenShown("OK");
      // The swatch is the editor's third component. Its last mouse listener opens the dialog that
      // the presser closes with OK, and the click passes null as its event.
      MouseListener[] colorClicks = editor.getComponent(2).getMouseListeners();
      colorClicks[colorClicks.length - 1].mouseClicked(null);
      assertEquals(5, ((LineBorder) label.getBorder()).getThickness());

      label.setBorder(null);
      editor = (Container) editorFor(new PropertyInspector(label), "border");
      // Index 1 of the type box gives a LineBorder, and index 0, used further down, removes the
      // border.
      JComboBox type = (JComboBox) editor.getComponent(1);
      type.setSelectedIndex(1);
      assertTrue(label.getBorder() instanceof LineBorder);
      // The swatch's background supplies the line colour, and setting the width field's value
      // rebuilds the border with both the colour and the width.
      editor.getComponent(2).setBackground(Color.RED);
      ((JFormattedTextField) editor.getComponent(0)).setValue(Integer.valueOf(4));
      LineBorder border = (LineBorder) label.getBorder();
      assertEquals(4, border.getThickness());
      assertEquals(Color.RED, border.getLineColor());
      type.setSelectedIndex(0);
      assertNull(label.getBorder());
   }

   public void testNoEditableProperties() {
      PropertyInspector inspector = new PropertyInspector();
      inspector.setComponent(new JLabel());
      // With an empty descriptor array the panel builds no rows, yet it must still report a
      // preferred size.
      inspector.setProperties(new PropertyDescriptor[0]);
      inspector.constructPanel();
      assertEquals(0, inspector.getComponentCount());
      assertNotNull(inspector.getPreferredSize());
   }
}
