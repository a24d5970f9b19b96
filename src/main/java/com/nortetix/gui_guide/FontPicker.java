/*
 * Lets the user pick a font from three linked lists (family, face and point size), with a sample
 * line drawn in the result. The installed fonts are grouped into a family-to-faces map before the
 * lists are built. Choosing a family fills the face list and selects its first face, and choosing
 * a face or a size derives the selected font at the chosen size. showDialog wraps the panel in a
 * modal dialog and returns that font, or null after Cancel.
 */
package com.nortetix.gui_guide;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontPicker extends JPanel {

    private JList family;
    private JList style;
    private JList size;
    private JLabel sampleText;
    /**
     * Maps each family name to its faces in first-seen order. Every list holds at least one font,
     * since a family is only added together with the font that created it.
     */
    private Map fontFamilies;
    /**
     * Result of the last face or size change, always at the selected size; null until a face is
     * chosen, and null after Cancel.
     */
    private Font selectedFont;

    public FontPicker() {
        generateFontLists();
        initComponents();
    }

    public Font getSelectedFont() {
        return selectedFont;
    }

    /**
     * setVisible blocks on the modal dialog until it is closed. OK keeps the current font and
     * Cancel clears it first. Closing the window any other way also returns the current font.
     */
    public Font showDialog(Frame owner) {
        final JDialog modalDialog = new JDialog(owner, true);
        modalDialog.getContentPane().setLayout(new BorderLayout());
        modalDialog.getContentPane().add(this, BorderLayout.CENTER);
        final JButton cancelButton = new JButton("Cancel");
        JButton okButton = new JButton("OK");
        ActionListener buttonListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == cancelButton) {
                    selectedFont = null;
                }
                modalDialog.dispose();
            }
        };
        cancelButton.addActionListener(buttonListener);
        okButton.addActionListener(buttonListener);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 10, 10));
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        modalDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Enter in the dialog presses OK.
        modalDialog.getRootPane().setDefaultButton(okButton);
        modalDialog.pack();
        modalDialog.setVisible(true);

        return selectedFont;
    }

    /**
     * getAllFonts supplies one-point fonts, so the font is derived to size 1.0 to equal its entry
     * in the face list. Selecting the family first refills the face list, and then the face and
     * size are selected. The final call keeps the given font itself at the selected size. Null is
     * ignored.
     */
    public void setStartingFont(Font font) {
        if (font != null) {
            family.setSelectedValue(font.getFamily(), true);
            style.setSelectedValue(font.deriveFont(1.0f), true);
            size.setSelectedValue(new Integer(font.getSize()), true);
            setSelectedFont(font);
        }
    }

    private void setSelectedFont(Font input) {
        // Derives the face at the selected size, e.g. a one-point face with 14 selected becomes a
        // 14-point font.
        Font actualFont = input.deriveFont(((Number) size.getSelectedValue()).floatValue());
        selectedFont = actualFont;
        sampleText.setFont(actualFont);
        sampleText.revalidate();
    }

    private void initComponents() {
        Box selectionLists = Box.createHorizontalBox();
        family = new JList(fontFamilies.keySet().toArray());
        style = new JList();
        Integer defaultSize = new Integer(12);
        size = new JList(new Integer[]{new Integer(6), new Integer(8), new Integer(10), defaultSize, new Integer(14), new Integer(16), new Integer(18), new Integer(24), new Integer(36), new Integer(72)});
        // Sizes cells as if for a five-digit number, giving the size list a fixed cell width.
        size.setPrototypeCellValue(new Integer(99999));
        size.setSelectedValue(defaultSize, true);
        JScrollPane familyScrollPane = new JScrollPane(family);
        // Caps the family column at 120 pixels, and below the size column at 50, so the face
        // column takes the remaining width.
        familyScrollPane.setMaximumSize(new Dimension(120, Integer.MAX_VALUE));
        selectionLists.add(familyScrollPane);
        selectionLists.add(Box.createHorizontalStrut(5));
        selectionLists.add(new JScrollPane(style));
        selectionLists.add(Box.createHorizontalStrut(5));
        JScrollPane sizeScrollPane = new JScrollPane(size);
        sizeScrollPane.setMaximumSize(new Dimension(50, Integer.MAX_VALUE));
        selectionLists.add(sizeScrollPane);
        sampleText = new JLabel("The quick brown fox jumped over the lazy dogs.");
        JPanel samplePane = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        samplePane.add(sampleText);
        setLayout(new BorderLayout());
        add(selectionLists, BorderLayout.CENTER);
        add(samplePane, BorderLayout.SOUTH);
        // Face entries are Font objects; the renderer shows their font name instead of
        // Font.toString.
        style.setCellRenderer(new DefaultListCellRenderer() {

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, ((Font) value).getName(), index, isSelected, cellHasFocus);
            }
        });
        this.family.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent evt) {
                // Ignores intermediate events during a drag. Selecting index 0 then fires the face
                // listener, which updates the font.
                if (!evt.getValueIsAdjusting()) {
                    List styleList = (List) fontFamilies.get(family.getSelectedValue());
                    style.setListData(styleList.toArray());
                    style.setSelectedIndex(0);
                }
            }
        });
        this.style.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent evt) {
                if (!evt.getValueIsAdjusting() && style.getSelectedValue() != null) {
                    setSelectedFont((Font)style.getSelectedValue());
                }
            }
        });
        this.size.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent listSelectionEvent) {
                // No font to resize until a style has been chosen
                if (selectedFont != null) {
                    setSelectedFont(selectedFont);
                }
            }
        });
    }

    /**
     * Groups fonts into families by family name, keeping first-seen order. A family that reappears
     * after another family adds to its earlier face list.
     */
    private void generateFontLists() {
        GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        fontFamilies = new LinkedHashMap(gEnv.getAvailableFontFamilyNames().length);
        List faces = null;
        String currentFamily = null;
        Font[] allFonts = gEnv.getAllFonts();
        for (int n = 0; n < allFonts.length; n++) {
            // The map is consulted only when the family differs from the previous font's.
            if (!allFonts[n].getFamily().equals(currentFamily)) {
                currentFamily = allFonts[n].getFamily();
                faces = (List) fontFamilies.get(currentFamily);
                if (faces == null) {
                    faces = new LinkedList();
                    fontFamilies.put(currentFamily, faces);
                }
            }
            if (faces != null) {
                faces.add(allFonts[n]);
            }
        }
    }

    /**
     * Demo: starts from an 18-point font named Georgia-BoldItalic, shows the dialog without an
     * owner and prints the chosen font, or null after Cancel.
     */
    public static void main(String[] args) {
        FontPicker fontPicker = new FontPicker();
        Font startingFont = new Font("Georgia-BoldItalic", Font.PLAIN, 18);
        fontPicker.setStartingFont(startingFont);
        Font selectedFont = fontPicker.showDialog(null);
        System.out.println("Selected font: " + selectedFont);
    }
}
