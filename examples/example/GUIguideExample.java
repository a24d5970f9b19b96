/*
 * Installs the GUIguide runtime, then builds one frame holding a label and a button, and exits the
 * process when the frame closes; clicking the button rewrites the label's text.
 */
package example;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import com.nortetix.gui_guide.GUIguideRuntime;

/**
 * A small Swing app with GUIguide installed: alt-shift-click the button to inspect it.
 */
public class GUIguideExample {
   public static void main(String[] args) {
      GUIguideRuntime.install();
      final JLabel label = new JLabel("Not clicked yet");
      JButton button = new JButton("Click me");
      // This anonymous listener compiles to GUIguideExample$1, the class name that navigation from
      // the inspected button is expected to reach.
      button.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            label.setText("Clicked");
         }
      });
      JFrame frame = new JFrame("GUIguide example");
      frame.getContentPane().setLayout(new FlowLayout());
      frame.getContentPane().add(label);
      frame.getContentPane().add(button);
      // pack runs before setVisible, so the frame opens at the preferred size of the label and
      // button side by side.
      frame.pack();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setVisible(true);
   }
}
