/*
 * Opens a window of three 24-point labels that request Palatino in three ways: by family name in
 * plain style, by the face name Palatino-Italic in plain style, and by family name with the italic
 * style flag.
 */
package com.nortetix.gui_guide;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

public class FontTester {

    public static void main(String[] args) {
        JLabel test1 = new JLabel("This is plain Palatino, it works!");
        test1.setFont(new Font("Palatino", Font.PLAIN, 24));
        JLabel test2 = new JLabel("This is Palatino-Italic, it does not work!");
        test2.setFont(new Font("Palatino-Italic", Font.PLAIN, 24));
        JLabel test3 = new JLabel("This is Palatino with bold attribute, it does work!");
        test3.setFont(new Font("Palatino", Font.ITALIC, 24));

        JFrame frame = new JFrame();
        // Lays the labels out in a row with 10-pixel gaps.
        frame.getContentPane().setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
        frame.getContentPane().add(test1);
        frame.getContentPane().add(test2);
        frame.getContentPane().add(test3);
        frame.pack();
        frame.setVisible(true);
        // Closing the window exits the program.
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

    }

}
