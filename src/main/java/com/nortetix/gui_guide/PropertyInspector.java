/*
 * Builds a two-column form of a component's JavaBean properties and writes edits back to that
 * component. Introspection supplies the descriptors, and each gets an editor: either the
 * descriptor's own editor class or a PropertyEditorManager lookup, to which the static block adds
 * the editors defined here. Each editor is seeded with the getter's value. Custom editors push
 * changes through property-change events, and other editors get a text field that applies on focus
 * loss. The required order is setComponent, then initialize, which runs extractProperties before
 * constructPanel.
 */
package com.nortetix.gui_guide;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.beans.PropertyEditorSupport;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PropertyInspector extends JPanel {
	private static final Logger log = Logger.getLogger(PropertyInspector.class.getName());
	private Component component;
	private PropertyDescriptor[] properties;
	/**
	 * When false, expert-flagged descriptors get no row; this must be set before initialize runs.
	 */
	private boolean showExpertProperties = true;
	static {
		// Registration happens once, when the class loads, and goes into the JVM-wide editor
		// registry, so findEditor calls anywhere then return these editors for these types.
		PropertyEditorManager.registerEditor(String.class, StringEditor.class);
		PropertyEditorManager.registerEditor(Boolean.class, BooleanEditor.class);
		PropertyEditorManager.registerEditor(Boolean.TYPE, BooleanEditor.class);
		PropertyEditorManager.registerEditor(Color.class, ColorEditor.class);
		PropertyEditorManager.registerEditor(Dimension.class, DimensionEditor.class);
		PropertyEditorManager.registerEditor(Icon.class, IconEditor.class);
		PropertyEditorManager.registerEditor(Font.class, FontEditor.class);
		PropertyEditorManager.registerEditor(Border.class, BorderEditor.class);
	}
	
	public static class StringEditor extends PropertyEditorSupport {
		private JTextField textField = new JTextField(40);
		/**
		 * While set, setValue leaves the text field alone. Writing into a document from inside its
		 * own change notification makes Swing throw, so typing must not echo back into the field.
		 */
		private boolean ignoreUpdates = false;
		public StringEditor() {
			this.textField.getDocument().addDocumentListener( new DocumentListener(){
				public void insertUpdate(DocumentEvent e) {processChanges();}
				public void removeUpdate(DocumentEvent e) {processChanges();}
				public void changedUpdate(DocumentEvent e) {processChanges();}
				// Runs on every keystroke, so each edit fires a property change and, through the
				// panel's listener, calls the setter immediately.
				private void processChanges() {
					ignoreUpdates = true;
					try {
	                    setValue(textField.getText());
                    } catch (Exception e) {
	                    e.printStackTrace();
                    } finally {
                    	ignoreUpdates = false;
                    }
				}
			});
		}
		
		/**
		 * The inherited getAsText gives value.toString(), or null for a null value, which clears
		 * the field.
		 */
		public void setValue(Object value) {
	        super.setValue(value);
	        if (!ignoreUpdates)
	        	textField.setText(this.getAsText());
        }

        public boolean supportsCustomEditor() {
	        return true;
        }

        public Component getCustomEditor() {
	        return textField;
        }
		
	}
	
	public static class BooleanEditor extends PropertyEditorSupport {
		private JCheckBox checkBox = new JCheckBox();
		public BooleanEditor() {
			this.checkBox.getModel().addItemListener( new ItemListener(){
				public void itemStateChanged(ItemEvent e) {
					// setSelected in setValue only fires this listener when the state flips, and
					// the nested call sets the same state, so the recursion stops after one round.
					setValue(checkBox.getModel().isSelected());
				}
			});
		}
		
		public void setValue(Object value) {
	        super.setValue(value);
	        // A null value shows as unchecked.
	        checkBox.setSelected((value != null && ((Boolean)value).booleanValue()));
        }
		
		/**
		 * "true" in any case gives TRUE, and any other text, including null, gives FALSE. The call
		 * goes straight to the base setValue, so the checkbox is not touched.
		 */
		public void setAsText(String text) throws IllegalArgumentException {
			super.setValue(Boolean.valueOf(text));
		}
		
		public boolean supportsCustomEditor() {
	        return true;
        }

        public Component getCustomEditor() {
	        return checkBox;
        }
		
	}
	
	public static class ColorEditor extends PropertyEditorSupport {
		private JPanel colorPanel = new JPanel();
		private JLabel colorSwatch = new JLabel();
		private JLabel colorValues = new JLabel();
		
		public ColorEditor() {
			JButton colorButton = new JButton("Select color");
			colorButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// The chooser blocks until closed and opens on the current value.
					Color color = JColorChooser.showDialog(colorPanel, "Select a color", (Color)getValue());
					// a cancelled chooser returns null; keep the current color then
					if (color != null)
						setValue(color);
				}
			});
			colorSwatch.setOpaque(true);
			colorSwatch.setPreferredSize(new Dimension(50, 25));
			// No value is set yet during construction, so the swatch starts with a null background
			// and the text "null" until setValue runs.
			colorSwatch.setBackground((Color)getValue());
			colorSwatch.setBorder(BorderFactory.createLineBorder(Color.black, 1));
			colorValues.setText(colorDescription((Color)getValue()));
			
			colorPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
			colorPanel.add(colorSwatch);
			colorPanel.add(colorValues);
			colorPanel.add(colorButton);
		}
		
		public void setValue(Object value) {
	        super.setValue(value);
	        // The value must be a Color or null; any other type fails this cast.
	        colorSwatch.setBackground((Color)value);
	        colorValues.setText(colorDescription((Color)getValue()));
        }

        public boolean supportsCustomEditor() {
	        return true;
        }

        public Component getCustomEditor() {
	        return colorPanel;
        }
        
        private String colorDescription(Color c){
        	if (c == null) return "null";
        	// Example: Color(255, 128, 0) gives "255, 128, 0"; alpha is not shown.
        	return new StringBuffer().append(c.getRed()).append(", ").append(c.getGreen()).append(", ").append(c.getBlue()).toString();
        }
	}
	
	public static class DimensionEditor extends PropertyEditorSupport {
		private JPanel editor = new JPanel();
		private boolean ignoreUpdates = false;
		private JSpinner width = new JSpinner();
		private JSpinner height = new JSpinner();
		
		public DimensionEditor(){
			PropertyChangeListener updater = new PropertyChangeListener(){
				// commitEdit parses each spinner's typed text, then both values form one
				// Dimension; for example, 100 and 50 give Dimension(100, 50). A parse failure is
				// printed and the value is left unchanged. The flag stops setValue from writing
				// back into the spinners.
				public void propertyChange(PropertyChangeEvent evt) {
					ignoreUpdates = true;
					try {
						width.commitEdit();
						height.commitEdit();
	                    setValue(new Dimension(((Number)width.getValue()).intValue(), ((Number)height.getValue()).intValue()));
                    } catch (Exception e) {
	                    e.printStackTrace();
                    } finally {
	                    ignoreUpdates = false;
                    }
                }
			};
			
			// A spinner fires no "value" property change; its text field does, after each step or commit.
			((JSpinner.DefaultEditor) width.getEditor()).getTextField().addPropertyChangeListener("value", updater);
			((JSpinner.DefaultEditor) height.getEditor()).getTextField().addPropertyChangeListener("value", updater);
			
			editor.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
			editor.add(new JLabel("Width: "));
			editor.add(width);
			editor.add(new JLabel("Height: "));
			editor.add(height);
		}
		
		public void setValue(Object value) {
	        super.setValue(value);
	        if (!ignoreUpdates && value != null) {
	        	// The double sizes are truncated to int. Each spinner assignment passes through
	        	// its text field's value listener, so the updater runs after the width is set and
	        	// again after the height, pairing the new width with the old height the first
	        	// time.
	        	width.setValue(new Integer((int)((Dimension)value).getWidth()));
	        	height.setValue(new Integer((int)((Dimension)value).getHeight()));
	        }
        }

        public boolean supportsCustomEditor() {
	        return true;
        }

        public Component getCustomEditor() {
	        return editor;
        }
	}
	
	public static class IconEditor extends PropertyEditorSupport {
		/**
		 * The label is changed only by the two buttons below; setValue does not touch it.
		 */
		JPanel editorPanel = new JPanel();
		
		public IconEditor() {
			
			final JLabel label = new JLabel(getValue() == null ? "n/a" : getValue().toString());
			
			final JButton button = new JButton("Select icon");
			button.addActionListener( new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					JFileChooser chooser = new JFileChooser();
					chooser.setMultiSelectionEnabled(false);
					if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(button)) {
						// ImageIcon's toString gives its description, which for a file-path
						// constructor is that path, so the label shows the chosen file.
						setValue(new ImageIcon(chooser.getSelectedFile().getAbsolutePath()));
						label.setText(getValue().toString());
					}
				}
			});
			
			JButton reset = new JButton("Reset");
			reset.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// A null value still fires a change, so the panel calls the setter with null.
					setValue(null);
					label.setText("n/a");
				}
			});
			
			editorPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			editorPanel.add(button);
			editorPanel.add(reset);
			editorPanel.add(new JLabel("Icon: "));
			editorPanel.add(label);
		}

        public boolean supportsCustomEditor() {
	        return true;
        }

        public Component getCustomEditor() {
	        return editorPanel;
        }
		
		
	}
	
	public static class FontEditor extends PropertyEditorSupport {
		JPanel editorPanel = new JPanel();
		
		public FontEditor() {
			final JLabel fontName = new JLabel("Font Name: ");
			final JLabel fontFamily = new JLabel("Font Family: ");
			final JLabel fontSize = new JLabel("Font Size: ");
			
			final JButton button = new JButton("Select Font");
			button.addActionListener( new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					FontPicker fontPicker = new FontPicker();
					fontPicker.setStartingFont((Font)getValue());
					// A null result leaves the value and the three labels unchanged.
					Font font = fontPicker.showDialog(null); 
					if (font != null) {
						setValue(font);
						fontName.setText("Font Name: " + font.getFontName());
						fontFamily.setText("Font Family: " + font.getFamily());
						fontSize.setText("Font Size: " + font.getSize());
					}
				}
			});
			
			JPanel fontInfoPanel = new JPanel(new BorderLayout());
			
			fontInfoPanel.add(fontName, BorderLayout.NORTH);
			fontInfoPanel.add(fontFamily, BorderLayout.CENTER);
			fontInfoPanel.add(fontSize, BorderLayout.SOUTH);
			
			editorPanel.setLayout(new BorderLayout());
			editorPanel.add(button, BorderLayout.WEST);
			editorPanel.add(fontInfoPanel, BorderLayout.SOUTH);
		}

        public boolean supportsCustomEditor() {
	        return true;
        }

        public Component getCustomEditor() {
	        return editorPanel;
        }
	}
	
	/**
	 * Shows the value as text only. It is not registered in the static block, so it applies only
	 * where a descriptor names it as its editor class.
	 */
	public static class ReadOnlyStringEditor extends PropertyEditorSupport {
		private JLabel label = new JLabel();
		
		public ReadOnlyStringEditor() {
			label.setLayout(new FlowLayout(FlowLayout.LEADING));
		}
		
		public void setValue(Object value){
			// The base setValue is not called, so getValue stays null and no change event fires;
			// the label shows "null" for a null value.
			label.setText(String.valueOf(value));
		}
		
		public boolean supportsCustomEditor() { return true;}
		
		public Component getCustomEditor(){ return label;}
	}
	
	/**
	 * Builds the whole form at once. The no-argument constructor instead needs setComponent and
	 * then initialize.
	 */
	public PropertyInspector(Component component) {
		setComponent(component);
		initialize();
	}
	
	public PropertyInspector() {
	}
	
	public void initialize() {
		extractProperties();
		constructPanel();
	}
	
	public boolean isShowExpertProperties() {
		return showExpertProperties;
	}
	
	public void setShowExpertProperties(boolean showExpertProperties) {
		this.showExpertProperties = showExpertProperties;
	}

	public Component getComponent() {
		return component;
	}

	public void setComponent(Component component) {
		this.component = component;
	}

	public PropertyDescriptor[] getProperties() {
		return properties;
	}

	public void setProperties(PropertyDescriptor[] properties) {
		this.properties = properties;
	}
	
	/**
	 * The descriptors include inherited properties. On IntrospectionException the previous array
	 * is kept, which is null on the first call.
	 */
	public void extractProperties() {
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo(component.getClass());
			setProperties(beanInfo.getPropertyDescriptors());
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds a label and an editor to this panel for each usable property, so running it again adds
	 * a second set of rows.
	 */
	public void constructPanel() {
		int numRows = 0;
		for (int i = 0; i < properties.length; i++) {
			final PropertyDescriptor property = properties[i];
			if (property.isExpert() && !showExpertProperties)
				continue;
			String name = property.getName();
			Method readMethod = property.getReadMethod();
			Class propertyEditorClass = property.getPropertyEditorClass();
			
			PropertyEditor tempPropertyEditor = null;
			
			// An editor class set on the descriptor takes precedence over a lookup by type. The
			// type can be null, for example for an indexed-only property, and then there is no
			// editor.
			if (propertyEditorClass == null) {
				Class propertyType = property.getPropertyType();
				if (propertyType != null)
					tempPropertyEditor = PropertyEditorManager.findEditor(propertyType);
			} else {
				try {
					// This needs a public no-argument constructor; a failure is printed and the
					// property gets no row.
					tempPropertyEditor = (PropertyEditor) propertyEditorClass.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			final PropertyEditor propertyEditor = tempPropertyEditor;
			
			// A property with no editor adds nothing, so numRows counts only the label and editor
			// pairs actually added.
			if (propertyEditor == null) {
				log.fine("Could not load property editor for property: " + property.getName());
			} else {
				Object value = null;
				try {
					// Without a getter, or when the getter throws, the editor is seeded with null.
					if (readMethod != null)
						value = readMethod.invoke(this.component, null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

				JLabel label = new JLabel(name);
				label.setHorizontalAlignment(SwingConstants.RIGHT);
				label.setVerticalAlignment(SwingConstants.CENTER);
				
				if (propertyEditor != null) {
					// The initial value is set before any listener is attached, so loading it does
					// not write it back to the component.
					propertyEditor.setValue(value);
					
					this.add(label);
					numRows++;
					Component editorComponent;
					// Editors that have no custom component, such as the base
					// PropertyEditorSupport, get a plain text field instead.
					if (propertyEditor.getCustomEditor() == null) {
						final JTextField textField = new JTextField(propertyEditor.getAsText());
						editorComponent = textField;
						textField.addFocusListener(new FocusAdapter(){
							// The text is parsed through setAsText and then passed to the setter.
							// A parse or setter failure is printed and shown in an error dialog,
							// and the component is not revalidated on this path.
							public void focusLost(FocusEvent e) {
								try {
									Method writeMethod = property.getWriteMethod();
									if (writeMethod != null) {
										propertyEditor.setAsText(textField.getText());
										writeMethod.invoke(component, new Object[]{propertyEditor.getValue()});
									} else {
										log.info("Cannot set property: " + property.getName() + "; has no write method.");
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									JOptionPane.showMessageDialog(textField, ex.toString(), ex.getClass().toString(), JOptionPane.ERROR_MESSAGE);
								}
							}
						});
						if (property.getWriteMethod() == null)
							textField.setEnabled(false);
					} else {
						editorComponent = propertyEditor.getCustomEditor();
						// Fires on every later setValue in the editor, so each widget change calls
						// the setter at once and then revalidates the component.
						propertyEditor.addPropertyChangeListener(new PropertyChangeListener(){
							public void propertyChange(PropertyChangeEvent evt) {
								Method writeMethod = property.getWriteMethod();
								if (writeMethod == null) {
									log.info("Cannot set property: " + property.getName() + "; has no write method.");
								} else {
									try{
										writeMethod.invoke(component, new Object[]{propertyEditor.getValue()});
										component.validate();
									}catch(Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
						// A property without a setter is shown but disabled.
						if (property.getWriteMethod() == null)
							editorComponent.setEnabled(false);
					}
					this.add(editorComponent);
				}
			}
		}
		
		// The grid takes numRows rows of two columns, which matches the child count because each
		// counted row added exactly one label and one editor.
		setLayout(new SpringLayout());
        // Compact the panel components using SpringLayout 
        SpringUtilities.makeCompactGrid(this,
                                        numRows, 2,   //rows, cols
                                        2, 2,        //initX, initY
                                        5, 2);       //xPad, yPad
	}
	
}
