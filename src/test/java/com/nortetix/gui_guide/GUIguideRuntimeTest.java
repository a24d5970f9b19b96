package com.nortetix.gui_guide;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.EventHandler;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import example.GUIguideExample;

public class GUIguideRuntimeTest extends StandInIdeTestCase {
   /**
    * super.tearDown runs first, which stops the plugin components and restores System.out; only
    * then are the frames disposed.
    */
   protected void tearDown() {
      super.tearDown();
      Frame[] frames = Frame.getFrames();
      for (int i = 0; i < frames.length; i++) {
         frames[i].dispose();
      }
   }

   /**
    * The first component of that type, and with that text when a text is given, below root.
    */
   static Component find(Container root, Class type, String text) {
      // The search is depth-first, and each child is checked before its own subtree, so the first
      // match in that order wins. If a text is given for a type that is not an AbstractButton, the
      // cast throws ClassCastException.
      Component[] children = root.getComponents();
      for (int i = 0; i < children.length; i++) {
         if (type.isInstance(children[i]) && (text == null || text.equals(((AbstractButton) children[i]).getText()))) {
            return children[i];
         }
         Component found = children[i] instanceof Container ? find((Container) children[i], type, text) : null;
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   /**
    * Presses the button with that text as soon as a modal dialog holding it shows; the array gets
    * the dialog's title.
    */
   static String[] pressWhenShown(final String buttonText) {
      // A one-element array lets the anonymous thread hand the title back. It stays null until the
      // button has been found.
      final String[] title = new String[1];
      new Thread() {
         public void run() {
            // Polls every 50 ms, up to 200 times, which is about ten seconds. After that the
            // thread ends without pressing anything.
            for (int tries = 0; tries < 200; tries++) {
               Window[] windows = Window.getWindows();
               for (int i = 0; i < windows.length; i++) {
                  if (windows[i] instanceof Dialog && windows[i].isShowing()) {
                     final AbstractButton button = (AbstractButton) find(windows[i], AbstractButton.class, buttonText);
                     if (button != null) {
                        title[0] = ((Dialog) windows[i]).getTitle();
                        // The click is queued on the event thread, where Swing components must be
                        // used. The modal dialog's own event loop handles it while its caller
                        // waits.
                        SwingUtilities.invokeLater(new Runnable() {
                           public void run() {
                              button.doClick();
                           }
                        });
                        return;
                     }
                  }
               }
               try {
                  Thread.sleep(50);
               }
               catch (InterruptedException e) {
                  return;
               }
            }
         }
      }.start();
      // Returned at once, before the dialog exists; the caller opens the dialog only after this.
      return title;
   }

   private JDialog altShiftClick(final Component target, final Point point) throws Exception {
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
            // Builds a mouse-pressed event with button 1, alt and shift all down, at the given
            // point in target's own coordinates. It is dispatched on the event thread, as a real
            // press would be.
            target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                  InputEvent.BUTTON1_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, point.x, point.y, 1, false, MouseEvent.BUTTON1));
         }
      });
      // Lets any dialog the press opened become showing before the windows are searched. The first
      // showing JDialog is returned, or null if there is none.
      waitForSwing();
      Window[] windows = Window.getWindows();
      for (int i = 0; i < windows.length; i++) {
         if (windows[i] instanceof JDialog && windows[i].isShowing()) {
            return (JDialog) windows[i];
         }
      }
      return null;
   }

   private void viewAction(JDialog dialog) throws Exception {
      // The locator panel is the dialog's first content child.
      final JButton actionButton = ((ComponentLocatorDialog) dialog.getContentPane().getComponent(0)).getActionButton();
      assertTrue(actionButton.isEnabled());
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
            actionButton.doClick();
         }
      });
      waitForSwing();
      // Clicking the action closes the dialog, so the dialog must no longer be displayable.
      assertFalse(dialog.isDisplayable());
   }

   public void testInspectAndViewAction() throws Exception {
      GUIguideExample.main(new String[0]);
      // The example's frame is taken to be the last one that Frame.getFrames returns.
      Frame frame = Frame.getFrames()[Frame.getFrames().length - 1];
      JButton button = (JButton) find(frame, JButton.class, "Click me");

      JDialog dialog = altShiftClick(button, new Point(5, 5));
      JTree tree = (JTree) find(dialog, JTree.class, null);
      // Row 0 holds the frame and the last row holds the pressed button, so the tree runs from the
      // window down to the component under the mouse. The inspector starts on that component.
      assertSame(frame, ((DefaultMutableTreeNode) tree.getPathForRow(0).getLastPathComponent()).getUserObject());
      int last = tree.getRowCount() - 1;
      assertSame(button, ((DefaultMutableTreeNode) tree.getPathForRow(last).getLastPathComponent()).getUserObject());
      assertSame(button, ((PropertyInspector) find(dialog, PropertyInspector.class, null)).getComponent());
      tree.setSelectionRow(0);
      assertSame(frame, ((PropertyInspector) find(dialog, PropertyInspector.class, null)).getComponent());
      tree.setSelectionRow(last);
      // With the button's row selected, the view action navigates to the listener: the anonymous
      // class GUIguideExample$1 and its actionPerformed.
      viewAction(dialog);
      assertTrue(output.toString(), output.toString().contains("navigate example.GUIguideExample$1#actionPerformed\n"));

      button.removeActionListener(button.getActionListeners()[0]);
      // An EventHandler proxy replaces the listener. Navigation must then reach JLabel's setText,
      // the target of the proxy, instead of the proxy class itself.
      button.addActionListener((ActionListener) EventHandler.create(ActionListener.class, find(frame, JLabel.class, null), "setText"));
      viewAction(altShiftClick(button, new Point(5, 5)));
      assertTrue(output.toString(), output.toString().contains("navigate javax.swing.JLabel#setText\n"));

      // a label, without mouse listeners, gets its clicks through the frame
      ((JFrame) frame).setJMenuBar(new JMenuBar());
      ((JFrame) frame).getJMenuBar().add(new JMenu("File"));
      frame.pack();
      JLabel label = (JLabel) find(frame, JLabel.class, null);
      // The press point is the label's (5, 5) converted into frame coordinates, and the menu bar
      // added above shifts that point down.
      dialog = altShiftClick(frame, SwingUtilities.convertPoint(label, 5, 5, frame));
      assertSame(label, ((PropertyInspector) find(dialog, PropertyInspector.class, null)).getComponent());
   }

   public void testDialogAlone() {
      // ComponentLocatorDialog.main opens its own demo frame, which is then found as the last
      // frame.
      ComponentLocatorDialog.main(new String[0]);
      Frame frame = Frame.getFrames()[Frame.getFrames().length - 1];
      // the demo tree's nodes hold numbers, not components
      ((JTree) find(frame, JTree.class, null)).setSelectionRow(0);
      // That row holds no component, so the inspector stays on the "Test" label it opened with.
      assertEquals("Test", ((JLabel) ((PropertyInspector) find(frame, PropertyInspector.class, null)).getComponent()).getText());
   }

   public void testExpertPropertiesCheckbox() {
      JPanel panel = new JPanel();
      JLabel label = new JLabel("Test");
      panel.add(label);
      DefaultMutableTreeNode panelNode = new DefaultMutableTreeNode(panel);
      panelNode.add(new DefaultMutableTreeNode(label));
      JTree tree = new JTree(panelNode);
      // The locator is built directly from the label and a tree of the panel over the label, with
      // no dialog around it.
      ComponentLocatorDialog locator = new ComponentLocatorDialog(label, tree);
      JCheckBox expert = (JCheckBox) find(locator, JCheckBox.class, "Show Expert Properties?");

      // Expert properties start shown, so "opaque" has an editor until the box is cleared.
      assertNotNull(PropertyInspectorTest.editorFor((PropertyInspector) find(locator, PropertyInspector.class, null), "opaque"));
      expert.setSelected(false);
      PropertyInspector inspector = (PropertyInspector) find(locator, PropertyInspector.class, null);
      assertNull(PropertyInspectorTest.editorFor(inspector, "opaque"));
      assertNotNull(PropertyInspectorTest.editorFor(inspector, "text"));
      // the setting holds when another component is chosen
      tree.setSelectionRow(0);
      inspector = (PropertyInspector) find(locator, PropertyInspector.class, null);
      assertSame(panel, inspector.getComponent());
      // With expert properties off, "enabled" is hidden for the panel as well; turning them back
      // on shows it again.
      assertNull(PropertyInspectorTest.editorFor(inspector, "enabled"));
      expert.setSelected(true);
      assertNotNull(PropertyInspectorTest.editorFor((PropertyInspector) find(locator, PropertyInspector.class, null), "enabled"));
   }
}
