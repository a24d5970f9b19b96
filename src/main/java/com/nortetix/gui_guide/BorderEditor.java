/*
 * Edits a Swing Border as a JavaBeans property through a panel with a width field, a border-type
 * combo box and a clickable color swatch. Each combo entry is a proxy for one border class. A
 * proxy builds a border from a width and a color, and reads those back from the current value. A
 * widget edit runs updateValue, which asks the selected proxy for a border and hands it to
 * setValue. setValue stores that border and pushes the matching proxy's settings back into the
 * widgets.
 */
package com.nortetix.gui_guide;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class BorderEditor extends PropertyEditorSupport {

    private LinkedList borderProxyOptions = new LinkedList();
    private AbstractBorderProxy borderProxy;
    private JPanel customEditor;
    private JFormattedTextField widthInput;
    private JComboBox typeInput;
    private JLabel colorInput;
    /**
     * Raised while widgets are being updated or a border is being applied, so listeners that reach
     * updateValue return at once instead of starting another round.
     */
    private boolean ignoreChanges;
    /**
     * Stands for null and for any border with no matching proxy; choosing it makes the value null.
     */
    private final static AbstractBorderProxy UNKNOWN_BORDER_PROXY =
            new AbstractBorderProxy(null) {

        public Border generateBorder(int width, Color color) {
            return null;
        }
    };

    /**
     * Returned by getValue and read by the built-in proxies' getters.
     */
    private Border border;

    private static abstract class AbstractBorderProxy {

        /**
         * Combo label: javax.swing.border.LineBorder becomes LineBorder by cutting after the last
         * dot, and a proxy with no class shows [none].
         */
        public String toString() {
            return borderClass == null ? "[none]" : borderClass.getName().substring(borderClass.getName().lastIndexOf('.') + 1);
        }

        protected AbstractBorderProxy(Class borderClass) {
            this.borderClass = borderClass;
        }

        public abstract Border generateBorder(int width, Color color);

        public Class getBorderClass() {
            return borderClass;
        }

        public void setBorderClass(Class borderClass) {
            this.borderClass = borderClass;
        }

        private Class borderClass;

        public int getWidth() {
            return -1;
        }

        public Color getColor() {
            return null;
        }
    }

    public BorderEditor() {
        try {
            registerBuiltinBorderProxies();

            customEditor = new JPanel();
            colorInput = new JLabel("COLOR");
            colorInput.setOpaque(true);
            // Foreground is set to the background too, so the label shows only the color.
            colorInput.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    Color color = JColorChooser.showDialog(colorInput, "Select a color", colorInput.getBackground());
                    // The chooser returns null when the dialog is cancelled
                    if (color == null) {
                        return;
                    }
                    colorInput.setBackground(color);
                    colorInput.setForeground(color);
                    updateValue();
                }
            });
            // itemStateChanged also fires when setValue selects an entry; updateValue then returns
            // early because ignoreChanges is set.
            typeInput = new JComboBox(borderProxyOptions.toArray());
            typeInput.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    borderProxy = (AbstractBorderProxy) typeInput.getSelectedItem();
                    updateValue();
                }
            });
            // Only the committed value property, not other field properties, triggers a rebuild.
            widthInput = new JFormattedTextField(NumberFormat.getIntegerInstance());
            widthInput.addPropertyChangeListener(
                    new PropertyChangeListener() {

                        public void propertyChange(PropertyChangeEvent evt) {
                            if (!ignoreChanges) {
                                if ("value".equals(evt.getPropertyName())) {
                                    updateValue();
                                }
                            }

                        }
                    });
            // Keeps the natural height but fixes the width at 75 pixels.
            widthInput.setPreferredSize(new Dimension(75, widthInput.getPreferredSize().height));
            customEditor.add(widthInput);
            customEditor.add(typeInput);
            customEditor.add(colorInput);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The built-in proxies cast the editor's current border; the cast holds because
     * borderProxyForBorder only returns a proxy whose class equals that border's exact class.
     */
    private void registerBuiltinBorderProxies() {
        borderProxyOptions.add(UNKNOWN_BORDER_PROXY);
        borderProxyOptions.add(
                new AbstractBorderProxy(LineBorder.class) {
                    public Border generateBorder(int width, Color color) {
                        return BorderFactory.createLineBorder(color, width);
                    }

                    public int getWidth() {
                        return ((LineBorder) border).getThickness();
                    }

                    public Color getColor() {
                        return ((LineBorder) border).getLineColor();
                    }
                });
        borderProxyOptions.add(
                new AbstractBorderProxy(BevelBorder.class) {
                    public Border generateBorder(int width, Color color) {
                        // Width is ignored, and shadows use the chosen color darkened three times.
                        // This proxy has no getWidth override, so a bevel shows -1 in the width
                        // field.
                        return BorderFactory.createBevelBorder(BevelBorder.RAISED, color, color.darker().darker().darker());
                    }

                    public Color getColor() {
                        return ((BevelBorder) border).getHighlightInnerColor();
                    }
                });

    }

    private void updateValue() {
        if (ignoreChanges) {
            return;
        }
        try {
            ignoreChanges = true;

            Color color = colorInput.getBackground();
            if (borderProxy == null) {
                setValue(null);
            } else {
                // Fallback width when the field holds no value.
                int width = 23;
                if (widthInput.getValue() != null) {
                    width = ((Number) widthInput.getValue()).intValue();
                }

                setValue(borderProxy.generateBorder(width, color));
            }
        } finally {
            ignoreChanges = false;
        }
    }


    /**
     * Stores the border before the proxy lookup, since the proxy getters read it, and holds
     * ignoreChanges through the widget updates. Example: a 2-pixel red LineBorder selects
     * LineBorder, shows 2 and paints the swatch red, while null selects [none] and shows -1.
     */
    public void setValue(Object value) {
        ignoreChanges = true;
        try {
            border = (Border) value;
            super.setValue(value);
            borderProxy = borderProxyForBorder(border);
            widthInput.setValue(new Integer(borderProxy.getWidth()));
            typeInput.setSelectedItem(borderProxy);
            colorInput.setBackground(borderProxy.getColor());
            colorInput.setForeground(borderProxy.getColor());
        } finally {
            ignoreChanges = false;
        }
    }

    /**
     * Compares exact classes, so subclasses of LineBorder or BevelBorder map to the unknown proxy,
     * as null does.
     */
    private AbstractBorderProxy borderProxyForBorder(Border border) {
        if (border == null) {
            return UNKNOWN_BORDER_PROXY;
        }

        for (Iterator iterator = borderProxyOptions.iterator(); iterator.hasNext();) {
            AbstractBorderProxy proxy = (AbstractBorderProxy) iterator.next();
            if (proxy.getBorderClass() == border.getClass()) {
                return proxy;
            }
        }
        return UNKNOWN_BORDER_PROXY;
    }

    public Object getValue() {
        return border;
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        return customEditor;
    }
}
