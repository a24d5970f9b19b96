/*
 * Adds a global AWT mouse listener. When the user alt-shift-left-clicks once, it finds the deepest
 * component under the pointer and builds a one-path tree from the top-level window down to that
 * component. It then opens a non-modal dialog for that component on a later event-queue turn. The
 * static flag means repeated install calls register the listener only once.
 */
package com.nortetix.gui_guide;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class GUIguideRuntime {
	/**
	 * Set by the first install call so that later calls skip adding the listener.
	 */
	private static boolean installed = false;
	
	/**
	 * MOUSE_EVENT_MASK covers press, release, click, enter and exit events, but not motion or drag
	 * events.
	 */
	public static void install() {
		if (!installed) {
			// install the event listener.
			Toolkit.getDefaultToolkit().addAWTEventListener(mouseInterceptor, AWTEvent.MOUSE_EVENT_MASK);
			System.err.println("GUIguide has been installed successfully. alt-shift-click on any component to activate it.");
			installed = true;
		}
	}
	
	private static AWTEventListener mouseInterceptor = new AWTEventListener() {
		// The button mask is part of the exact-equality test below, so a match can only happen
		// while button 1 is still down, which is the press rather than the release.
		private final int targetModifier = InputEvent.BUTTON1_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;
		
		public void eventDispatched(AWTEvent event) {
			MouseEvent evt = (MouseEvent) event;
			// React only when exactly the left button together with alt and shift is held down.
			if ( targetModifier == (evt.getModifiersEx()) ) { 
				// process the selected components.
				if (evt.getClickCount() == 1) {
					// The point is in the source component's coordinates; the loop below mutates
					// it in place as it descends.
					Point p = evt.getPoint();
					Component c = (Component) event.getSource();
					// for a frame, search from its content pane instead.
					if (c instanceof JFrame) {
						// The content pane has its own origin inside the frame's insets and menu
						// bar, so the point is converted before the search moves to the pane.
						p = SwingUtilities.convertPoint(c, p, ((JFrame)c).getContentPane());
						c = ((JFrame)c).getContentPane();
					}
					// Each pass asks the current component for the child under the point, then
					// shifts the point into that child's coordinates; the loop ends when a
					// component returns itself. Example: a point of (30,40) in a panel holding a
					// button at (10,20) becomes (20,20) in the button, and the button returns
					// itself.
					Component cTemp = c;
					do {
						c = cTemp;
						cTemp = cTemp.getComponentAt(p);
						p.translate(-cTemp.getX(), -cTemp.getY());
					} while (c != cTemp);
					
					// The tree is built now, on the dispatch thread, from the component found
					// above.
					final JTree tree = constructComponentTree(c);
					
					// the dialog is shown later because the current event is still being processed.
					showPropertyInspector(c, tree);
					evt.consume();
				}
			}
		}

		// Collects the component and its parents up to the top, reverses them so the outermost
		// comes first, and nests each one as the only child of the previous node, giving a single
		// path.
		private JTree constructComponentTree(Component component) {
			List components = new LinkedList();
			do {
				components.add(component);
				component = component.getParent();
			} while (component != null);
			
			DefaultMutableTreeNode root = new DefaultMutableTreeNode();
			DefaultMutableTreeNode currentNode = root;
			
			// Example: button, panel, frame are collected in that order and reversed to frame,
			// panel, button.
			Collections.reverse(components);
			for (Iterator it = components.iterator(); it.hasNext();) {
				Component c = (Component) it.next();
				DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(c);
				currentNode.add(childNode);
				currentNode = childNode;
			}
			
			JTree tree = new JTree(root);
			tree.setCellRenderer(new DefaultTreeCellRenderer(){
				public Component getTreeCellRendererComponent(JTree tree, Object value,
						boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
					Object theClass;
					// The root has no user object, so it renders as itself; every other node is
					// labelled with its component's class rather than the component's toString.
					if (((DefaultMutableTreeNode)value).getUserObject() != null) 
						theClass = ((DefaultMutableTreeNode)value).getUserObject().getClass();
					else
						theClass = value;
					return super.getTreeCellRendererComponent(tree, theClass, sel, expanded, leaf, row,
							hasFocus);
				}
			});
			tree.setRootVisible(false);
			// With the root hidden, row 0 is the outermost component, and expanding row k reveals
			// row k+1, so expanding the rows in order opens the whole chain.
			for (int n = 0; n < components.size(); n++) tree.expandRow(n);
			return tree;
		}

		private void showPropertyInspector(final Component c, final JTree theTree) {
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					// build the property inspector dialog now.
					final JDialog dialog = new JDialog();
					dialog.setTitle("GUIguide from 360Works");
					dialog.setModal(false);
					ComponentLocatorDialog cld = new ComponentLocatorDialog(c, theTree);
					dialog.getContentPane().setLayout(new BorderLayout());
					dialog.getContentPane().add(cld);
					dialog.pack();
					// Shared by both buttons of the locator panel, so either one disposes the
					// dialog.
					ActionListener closeDialog = new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							dialog.dispose();
						}
					};
					cld.getActionButton().addActionListener(closeDialog);
					cld.getSourceButton().addActionListener(closeDialog);
					
					// A null argument centres the dialog on the screen.
					dialog.setLocationRelativeTo(null);
					dialog.setVisible(true);
				}
			});
		}
	};
	
}
