/*
 * Stand-in for the NetBeans wizard library (org.netbeans.spi.wizard), not served by Maven
 * Central. Written from what the project's code uses: a page of a wizard. Named input components
 * (setName) on the page store their value in the wizard's settings under that name whenever the
 * page is shown and whenever the user changes them; after a change to any input component, named
 * or not, validateContents is asked for a problem,
 * which blocks Next and Finish while it isn't null.
 */
package org.netbeans.spi.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

public class WizardPage extends JPanel {
	/** The settings until the page is part of a displayed wizard, then that wizard's settings. */
	private Map data = new HashMap();

	/** The displayed wizard, while the page belongs to one. */
	private WizardNavigator navigator;

	/** Components whose changes are already listened to. */
	private final Set<Component> watched = java.util.Collections.newSetFromMap(new WeakHashMap<Component, Boolean>());

	public WizardPage() {
	}

	/**
	 * A wizard showing the pages in order, without a title.
	 */
	public static Wizard createWizard(WizardPage[] pages) {
		return new Wizard(null, pages, null);
	}

	/**
	 * A wizard showing the pages in order.
	 */
	public static Wizard createWizard(String title, WizardPage[] pages) {
		return new Wizard(title, pages, null);
	}

	/**
	 * Stores a value in the wizard's settings; null removes the key.
	 */
	public void putWizardData(Object key, Object value) {
		if (value == null) {
			data.remove(key);
		} else {
			data.put(key, value);
		}
	}

	/**
	 * A value from the wizard's settings, or null.
	 */
	public Object getWizardData(Object key) {
		return data.get(key);
	}

	/**
	 * The wizard's settings themselves (changes go straight into them).
	 */
	public Map getWizardDataMap() {
		return data;
	}

	/**
	 * Called just before the page is shown, once it is in its place in the wizard's panel (the
	 * parent has a BorderLayout with the page header in NORTH).
	 */
	protected void renderingPage() {
	}

	/**
	 * Called when the page is shown again after the user went back past it, before renderingPage.
	 */
	protected void recycle() {
	}

	/**
	 * Checks the page's input after each change.
	 *
	 * @param component the named component that changed, or null when the page is shown
	 * @param event the event of the change, or null
	 * @return a message telling what is missing (Next and Finish stay off), or null
	 */
	protected String validateContents(Component component, Object event) {
		return null;
	}

	/**
	 * The value stored for a named component: the selected state of a toggle button, the selected
	 * item of a combo box or list, the text of a text component, the value of a spinner or slider,
	 * the selected row of a table (null without one).
	 */
	protected Object valueFrom(Component component) {
		if (component instanceof JToggleButton) {
			return Boolean.valueOf(((JToggleButton) component).isSelected());
		}
		if (component instanceof JComboBox) {
			return ((JComboBox) component).getSelectedItem();
		}
		if (component instanceof JTextComponent) {
			return ((JTextComponent) component).getText();
		}
		if (component instanceof JSpinner) {
			return ((JSpinner) component).getValue();
		}
		if (component instanceof JSlider) {
			return Integer.valueOf(((JSlider) component).getValue());
		}
		if (component instanceof JList) {
			return ((JList) component).getSelectedValue();
		}
		if (component instanceof JTable) {
			int row = ((JTable) component).getSelectedRow();
			return row < 0 ? null : Integer.valueOf(row);
		}
		return null;
	}

	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
		return WizardPanelNavResult.PROCEED;
	}

	public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
		return WizardPanelNavResult.PROCEED;
	}

	public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
		return WizardPanelNavResult.PROCEED;
	}

	/**
	 * The step name: the class's static getDescription() when it has one, else its simple name.
	 */
	String stepDescription() {
		try {
			Method m = getClass().getMethod("getDescription");
			if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == String.class) {
				Object text = m.invoke(null);
				if (text != null) {
					return (String) text;
				}
			}
		} catch (Exception e) {
			// no description method: fall through
		}
		return getClass().getSimpleName();
	}

	String stepId() {
		return getClass().getName();
	}

	/**
	 * Joins the displayed wizard: what the page stored so far moves into its settings.
	 */
	void attach(WizardNavigator nav, Map settings) {
		if (settings != data) {
			settings.putAll(data);
			data = settings;
		}
		navigator = nav;
	}

	/**
	 * Stores the values of all named input components and starts listening to them.
	 */
	void storeNamedValues() {
		scan(this);
	}

	private void scan(Component c) {
		if (isInput(c)) {
			watch(c);
			if (c.getName() != null) {
				putWizardData(c.getName(), valueFrom(c));
			}
			return;
		}
		if (c instanceof JFileChooser) {
			return;
		}
		if (c instanceof Container) {
			Container container = (Container) c;
			if (!watched.contains(container)) {
				watched.add(container);
				container.addContainerListener(new ContainerListener() {
					public void componentAdded(ContainerEvent e) {
						if (navigator != null) {
							scan(e.getChild());
						}
					}

					public void componentRemoved(ContainerEvent e) {
					}
				});
			}
			for (Component child : container.getComponents()) {
				scan(child);
			}
		}
	}

	private static boolean isInput(Component c) {
		return c instanceof JToggleButton || c instanceof JComboBox || c instanceof JTextComponent
				|| c instanceof JSpinner || c instanceof JSlider || c instanceof JList || c instanceof JTable;
	}

	private void watch(final Component c) {
		if (watched.contains(c)) {
			return;
		}
		watched.add(c);
		if (c instanceof JToggleButton) {
			((JToggleButton) c).addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					changed(c, e);
				}
			});
		} else if (c instanceof JComboBox) {
			((JComboBox) c).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					changed(c, e);
				}
			});
		} else if (c instanceof JTextComponent) {
			((JTextComponent) c).getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					changed(c, e);
				}

				public void removeUpdate(DocumentEvent e) {
					changed(c, e);
				}

				public void changedUpdate(DocumentEvent e) {
				}
			});
		} else if (c instanceof JSpinner) {
			((JSpinner) c).addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					changed(c, e);
				}
			});
		} else if (c instanceof JSlider) {
			((JSlider) c).addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					changed(c, e);
				}
			});
		} else if (c instanceof JList) {
			((JList) c).addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					changed(c, e);
				}
			});
		} else if (c instanceof JTable) {
			((JTable) c).getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					changed(c, e);
				}
			});
		}
	}

	private void changed(Component c, Object event) {
		if (navigator == null) {
			return;
		}
		if (c.getName() != null) {
			putWizardData(c.getName(), valueFrom(c));
		}
		navigator.userInputReceived(this, c, event);
	}
}
