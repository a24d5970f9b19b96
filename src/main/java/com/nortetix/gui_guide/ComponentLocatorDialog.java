/*
 * Builds an inspector panel on a split pane: a component tree and two locate buttons on the left,
 * and a property inspector with an expert-properties checkbox on the right. Selecting a tree node
 * whose user object is a Component makes it the current component. That rebuilds the inspector and
 * enables the action button only for a JButton with exactly one action listener. Both buttons turn
 * the current component into a text locator and POST it to a local HTTP service on port 4001,
 * whose response is not used. setupUI must run first, because every other method uses the widgets
 * it creates.
 */
package com.nortetix.gui_guide;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.EventHandler;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class ComponentLocatorDialog extends JPanel {
    private JButton sourceButton;
    private JScrollPane propertyInspectorScrollPane;
    private JScrollPane componentTreeScrollPane;
    private JCheckBox showExpertProperties;
    private JTree componentTree;
    private TreeSelectionListener listener;
    /**
     * The component being inspected; the buttons and the checkbox all act on it.
     */
    private Component component;
    private JSplitPane mainPanel;
    private JButton actionButton;

    /**
     * Order matters: setupUI creates the widgets the later steps use, and the listener must exist
     * before setComponentTree attaches it.
     */
    public ComponentLocatorDialog(Component component, JTree tree) {
        setupUI();
        listener = new TreeSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
            }

            public void valueChanged(TreeSelectionEvent e) {
                JTree selectionTree = (JTree) e.getSource();
                // Expects tree nodes to be DefaultMutableTreeNode objects. A cleared selection, or a
                // node whose user object is not a Component (such as the demo's numbers), is ignored.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionTree.getLastSelectedPathComponent();
                if (node != null && node.getUserObject() instanceof Component) {
                    setComponent((Component) node.getUserObject());
                }
            }
        };

        setComponent(component);
        setComponentTree(tree);
        setupButtons();

        setLayout(new BorderLayout());
        add(mainPanel);

    }

    /**
     * A fresh PropertyInspector is built on every call and configured with the checkbox state
     * before initialize. It is then swapped into the right-hand scroll pane.
     */
    public void setComponent(Component component) {
        this.component = component;
        toggleActionButton();
        PropertyInspector propertyInspector = new PropertyInspector();
        propertyInspector.setComponent(component);
        propertyInspector.setShowExpertProperties(showExpertProperties.isSelected());
        propertyInspector.initialize();
        propertyInspectorScrollPane.getViewport().setView(propertyInspector);
    }

    public void setComponentTree(JTree tree) {
        componentTree = tree;
        componentTree.addTreeSelectionListener(listener);
        componentTreeScrollPane.getViewport().setView(componentTree);
    }

    /**
     * Wires the buttons and the checkbox once their widgets exist. The constructor calls it a
     * single time, and each further call would add another set of listeners.
     */
    public void setupButtons() {
        sourceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Class.toString prefixes the name with class, e.g. class javax.swing.JLabel
                    // for the demo label.
                    triggerLocate(component.getClass().toString());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });
        actionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Index 0 exists whenever this button is enabled, since toggleActionButton enables
                // it only for a JButton with exactly one action listener.
                EventListener[] actionListeners = component.getListeners(ActionListener.class);
                String locatorString;
                // A dynamic proxy here is cast to java.beans.EventHandler, and its locator joins
                // the target's class name and the action name. For example, a target of class
                // com.example.Editor with action save gives com.example.Editor#save.
                if (Proxy.isProxyClass(actionListeners[0].getClass())) {
                    EventHandler eH = (EventHandler) Proxy.getInvocationHandler(actionListeners[0]);
                    locatorString = eH.getTarget().getClass().getName() + "#" + eH.getAction();
                } else {
                    // A plain listener class points at its actionPerformed method, e.g.
                    // com.example.SaveListener#actionPerformed.
                    locatorString = actionListeners[0].getClass().getName() + "#actionPerformed";
                }

                try {
                    triggerLocate(locatorString);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });
        // Toggling the checkbox rebuilds the inspector for the same component with the new
        // setting.
        showExpertProperties.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {

                setComponent(component);
            }
        });
        // Sets the initial enabled state for the component the constructor already stored.
        toggleActionButton();
    }

    public JButton getSourceButton() {
        return sourceButton;
    }

    public JButton getActionButton() {
        return actionButton;
    }

    /**
     * Any component other than a JButton, and a button with zero or several action listeners,
     * disables the button.
     */
    private void toggleActionButton() {
        if (component instanceof JButton) {
            JButton button = (JButton) component;
            if (button.getActionListeners().length == 1) {
                actionButton.setEnabled(true);
            } else {
                actionButton.setEnabled(false);
            }
        } else {
            actionButton.setEnabled(false);
        }
    }

    /**
     * Posts the locator, followed by a blank line, to a local service on port 4001. Opening the
     * response stream makes the request complete and surfaces connection or HTTP error statuses as
     * IOException. The button handlers catch and print that exception, and the response body is
     * discarded.
     */
    private void triggerLocate(String suffix) throws IOException {
        URL url = new URL("http://localhost:4001");
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("content-length", String.valueOf(suffix.length()));

        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        // Closing the stream ends the request body before the response is read.
        PrintStream out = new PrintStream(urlConnection.getOutputStream());
        out.print(suffix + "\n\n");
        out.flush();
        out.close();

        InputStream in = urlConnection.getInputStream();
        in.close();
    }

    /**
     * Demo with a JLabel, so the action button starts disabled, and a JTree built from an array of
     * five Integers.
     */
    public static void main(String[] args) {
        ComponentLocatorDialog cld = new ComponentLocatorDialog(
                new JLabel("Test"),
                new JTree(new Integer[]{new Integer(1), new Integer(2), new Integer(3), new Integer(4), new Integer(5)})
        );

        JFrame frame = new JFrame("Component Locator");
        frame.getContentPane().add(cld);
        frame.pack();
        frame.setVisible(true);
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }


    /**
     * Lays out the form with GridLayoutManager grids. The left column stacks the growing tree pane
     * over a row holding the two buttons, and the right column stacks the checkbox over the
     * growing inspector pane.
     */
    private void setupUI() {
        mainPanel = new JSplitPane();
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.setLeftComponent(panel1);
        componentTreeScrollPane = new JScrollPane();
        panel1.add(componentTreeScrollPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        sourceButton = new JButton();
        sourceButton.setToolTipText("Show source code for the selected class.");
        sourceButton.setText("View Source");
        panel2.add(sourceButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        actionButton = new JButton();
        actionButton.setToolTipText("View the source code for the action attached to this component.");
        actionButton.setText("View Action");
        panel2.add(actionButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.setRightComponent(panel3);
        propertyInspectorScrollPane = new JScrollPane();
        panel3.add(propertyInspectorScrollPane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        showExpertProperties = new JCheckBox();
        // Expert properties are shown until the checkbox is cleared.
        showExpertProperties.setSelected(true);
        showExpertProperties.setText("Show Expert Properties?");
        panel3.add(showExpertProperties, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }
}
