/*
 * A modal dialog for editing the page-number settings of the category selected in the project
 * tree. The constructor builds the widgets in initComponents, then populateFields fills them from
 * the preferences or from a PageNumber already among the category's page objects. ActionHandler
 * gets every button click. The swatch and the colour button open a colour chooser. OK sets
 * success, hides the dialog, and writes the widget values into an existing or a new PageNumber for
 * the node that is selected at that moment. Callers read the public success flag once the modal
 * dialog returns.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.framework.ui.ccControls.FontsComboBoxHandler;
import com.gallarel.model.Category;
import com.gallarel.model.PageNumber;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicButtonUI;

import org.apache.log4j.Logger;

public class PageNumberingDlog extends JDialog {

	/**
	 * The colour last shown in the swatch, passed to the chooser as its starting colour. It starts
	 * black to match the swatch's initial background, and every later change also sets the
	 * swatch's foreground, which is the value OK saves.
	 */
	protected Color numberColor = Color.black;
	/**
	 * Set only by OK, so Cancel and closing the window both leave it false.
	 */
	public boolean success = false;
	private static Logger log = Logger.getLogger(PageNumberingDlog.class);
	
	/**
	 * Form Layout Constructor
	 */
	public PageNumberingDlog(Frame parent)
	{
		super(parent, true);
		// Must run before populateFields, which writes into the combos and buttons created here.
		initComponents();
		setModal(true);
		setTitle(Res.get("PageNumberDialogTitle"));
		setResizable(false);
		populateFields();
	}
	
	/**
	 * populate the form fields with project defaults if no page number objects exist
	 * or with values for saved page number object
	 */
	private void populateFields() {
		// With the basic button painting, the opaque swatch fills with its background colour, so
		// it can show the number colour.
		colorSwatch.setUI(new BasicButtonUI());
		
		Utility.equalSizes(new JComponent[]{okButton,cancelButton});
		
		PageNumber number = null;
		ProjTreeNode node;
		ProjectComponent comp;
		// When nothing is selected, or the selection is not a Category, the start page combo keeps
		// an empty model, number stays null, and the defaults branch below runs.
		if ((node = Builder.mainDialog.getProjTree().getSelectedNode()) != null) {
			if ((comp = node.getNodeComponent()) != null) {
				if (comp instanceof Category) {
					// The start page combo gets one entry per subcomponent, labelled from 1, so
					// index 0 is the first page. For example, 3 subcomponents give "1", "2", "3".
					int size = comp.getSubComponents().size();
					String[] items = new String[size];
					for (int i=0; i < size; i++) {
						items[i] = (i+1)+"";
					}
					startPageCombo.setModel(new DefaultComboBoxModel(items));
					
					List<PageObject> pages;
					if ((pages = comp.getPageObjects()) != null) {
						// The loop keeps overwriting number, so if a category holds several
						// PageNumber objects, the last one in the list is used.
						for (PageObject page : pages) {
							PageObject item = page;
							if (item instanceof PageNumber) {
								number = (PageNumber) item;
							}
						}
					}
				}
			}
		}
		
		// With no saved settings, the font and size come from the preferences, falling back to
		// "Serif" and "12". A non-editable combo keeps its current selection if the value is not
		// in its list.
		if (number == null) {
			String fontName;
			if ((fontName = Prefs.getInstance().getProperty("fontName")) == null) {
				fontName = "Serif";
			}
			fontCombo.setSelectedItem(fontName);
			
			String fontSize;
			if ((fontSize = Prefs.getInstance().getProperty("fontSize")) == null) {
				fontSize = "12";
			}
			fontSizeCombo.setSelectedItem(fontSize);
			
			// The location combo is indexed by enum ordinal, so the entries of the
			// PageNumberLocations resource must be in the same order as the PageNumberLocation
			// constants. OK relies on the same mapping in reverse.
			locationCombo.setSelectedIndex(PageNumber.PageNumberLocation.LOWER_OUTSIDE.ordinal());
		} else {
			
			// These keys are the ones OK writes, so a saved object reads back the values it was
			// given.
			boolean pageNumbers = number.getPropertyValueBoolean("pageNumbers");
			String fontName = number.getPropertyValue("fontName");
			String fontSize = number.getPropertyValue("fontSize");
			int fontColor = number.getPropertyValueInt("fontColor");
			// The colour was stored with getRGB; this constructor takes only the red, green and
			// blue bits, giving an opaque colour.
			Color color = new Color(fontColor);
			String numberLocation = number.getPropertyValue("location");
			// valueOf throws IllegalArgumentException if the stored text matches no constant name.
			PageNumber.PageNumberLocation location = PageNumber.PageNumberLocation.valueOf(numberLocation);
			int numberOnFirstPage = number.getPropertyValueInt("numberOnFirstPage");
			
			showNumbersCheck.setSelected(pageNumbers);
			fontCombo.setSelectedItem(fontName);
			fontSizeCombo.setSelectedItem(fontSize);
			colorSwatch.setBackground(color);
			colorSwatch.setForeground(color);
			numberColor = color;
			// In the clamp below, a category with no subcomponents gives getItemCount() - 1 = -1,
			// which leaves the start page combo with no selection.
			locationCombo.setSelectedIndex(location.ordinal());
			// A stored index that is not below the current number of subcomponents is clamped
			// to the last page.
			startPageCombo.setSelectedIndex(Math.min(numberOnFirstPage, startPageCombo.getItemCount() - 1));
		}
		
		new SetDialogDefault(this, okButton);
	}
	
	
	/**
	 * Shows a wait cursor only while the chooser is built, then shows the chooser and reads
	 * getColor once setVisible returns. A null result leaves numberColor and the swatch unchanged.
	 */
	private void chooseColor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		MMColorChooser mmChooser = new MMColorChooser(this, Res.get("PageNumberColorTitle"), numberColor, null);
		setCursor(Cursor.getDefaultCursor());
		mmChooser.setVisible(true);
		Color color;
		if ((color = mmChooser.getColor()) != null) {
			// Background, foreground and numberColor are kept equal: the background is what the
			// user sees, and the foreground is what OK saves.
			colorSwatch.setBackground(color	);
			colorSwatch.setForeground(color);
			numberColor = color;
			repaint();
		}
	}
	
	/**
	 * Handle Action events for form
	 */
	final class ActionHandler implements ActionListener {
		
		/**
		 * The enclosing dialog, whose buttons are compared by identity against each event's
		 * source.
		 */
		private PageNumberingDlog dialog;
		ActionHandler() {
			super();
			dialog = PageNumberingDlog.this;
		}
		
		@Override
		public final void actionPerformed( ActionEvent event ) {
			// The swatch and the "Choose Color..." button do the same thing.
			if (event.getSource() == dialog.colorSwatch) {
				chooseColor();
			} else
			if (event.getSource() == dialog.colorButton) {
				chooseColor();
			} else
			if (event.getSource() == dialog.cancelButton) {
				// Cancel only hides the dialog, leaving success false and the page objects
				// untouched.
				dialog.setVisible(false);
			} else
			if (event.getSource() == dialog.okButton) {
				// The flag is set and the dialog hidden before the model is updated, but the
				// update below still runs within this same event.
				dialog.success = true;
				dialog.setVisible(false);
				
				PageNumber number = null;
				ProjTreeNode node;
				ProjectComponent comp;
				// The selection is read again here, not cached from populateFields, so the values
				// go to the node that is selected when OK is pressed.
				if ((node = Builder.mainDialog.getProjTree().getSelectedNode()) != null) {
					if ((comp = node.getNodeComponent()) != null) {
						if (comp instanceof Category) {
							List<PageObject> pages;
							if ((pages = comp.getPageObjects()) != null) {
								for (PageObject page : pages) {
									PageObject item = page;
									if (item instanceof PageNumber) {
										number = (PageNumber) item;
									}
								}
							}
							
							// A new PageNumber is created and attached only the first time. Later
							// OKs find the one added here and overwrite its properties.
							if (number == null) {
								number = new PageNumber(comp);
								comp.addPageObject(number);
								// A section's objects are drawn on its pages only when it has an overlay.
								comp.setHasOverlay(true);
							}
							
							String fontName = (String) fontCombo.getSelectedItem();
							String fontSize = (String) fontSizeCombo.getSelectedItem();
							// Reads the swatch foreground, which chooseColor and populateFields
							// keep equal to numberColor.
							Color fontColor = colorSwatch.getForeground();
							// Turns the combo index back into an enum constant by ordinal, the
							// reverse of populateFields.
							PageNumber.PageNumberLocation location = PageNumber.PageNumberLocation.values()[locationCombo.getSelectedIndex()];
							// A zero-based page index. Choosing "3" stores 2, and it is -1 when
							// the combo has no selection.
							int startIndex = startPageCombo.getSelectedIndex();
							
							number.setPropertyValueBoolean("pageNumbers", showNumbersCheck.isSelected());
							number.setPropertyValue("fontName", fontName);
							number.setPropertyValue("fontSize", fontSize);
							number.setPropertyValueInt("fontColor", fontColor.getRGB());
							number.setPropertyValue("location", location.toString());
							number.setPropertyValueInt("numberOnFirstPage", startIndex);
							// Logs every property of the PageNumber at debug level after the
							// update.
							Set<String> keys = number.getPropertyKeys();
							for (String key : keys) {
								log.debug(key + " = " + number.getPropertyValue(key));
							}
						}
					}
				}
			}
		}
	}
	
	

    /** Initialize the dialog's GUI components */
    private void initComponents()
    {
        // Creates the widgets and lays them out in a GridBagLayout of seven rows: the checkbox,
        // location, font, font size, colour, start page, and a button bar. One ActionHandler
        // serves the swatch, the colour, Cancel and OK buttons.
        showNumbersCheck = new javax.swing.JCheckBox();
        locationLabel = new javax.swing.JLabel();
        locationCombo = new javax.swing.JComboBox();
        fontLabel = new javax.swing.JLabel();
        fontCombo = new javax.swing.JComboBox();
        fontCombo.setModel(FontsComboBoxHandler.getInstance().getFontsModel());
        fontSizeLabel = new javax.swing.JLabel();
        fontSizeCombo = new javax.swing.JComboBox();
        // The sizes come from the FontSizes_PageNumbers resource, so the fontSize property is
        // saved as one of those strings.
        fontSizeCombo.setModel(new DefaultComboBoxModel(Utility.toArray(Res.get("FontSizes_PageNumbers"))));
        colorLabel = new javax.swing.JLabel();
        colorSwatch = new javax.swing.JButton();
        colorButton = new javax.swing.JButton();
        startPageLabel = new javax.swing.JLabel();
        startPageCombo = new javax.swing.JComboBox();
        buttonPanel = new javax.swing.JPanel();
        // The stretchable filler pushes Cancel and OK to the right edge of the button bar, and
        // filler2 keeps a fixed 8-pixel gap between them.
        filler1 = new javax.swing.Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        cancelButton = new javax.swing.JButton();
        filler2 = new javax.swing.Box.Filler(new Dimension(8, 0), new Dimension(8, 0), new Dimension(8, 32767));
        okButton = new javax.swing.JButton();
        // A single handler instance is shared by every button, which it tells apart by the event
        // source.
        ActionHandler actionHandler = new ActionHandler();

        // Closing the window disposes the dialog without touching success, so the caller sees the
        // same result as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        // Checked by default. populateFields overwrites it only when a saved PageNumber exists.
        showNumbersCheck.setSelected(true);
        showNumbersCheck.setText("Show Page Numbers");
        showNumbersCheck.setFocusable(false);
        showNumbersCheck.setRequestFocusEnabled(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 4, 6, 10);
        getContentPane().add(showNumbersCheck, gridBagConstraints);

        locationLabel.setText("Location:");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
        getContentPane().add(locationLabel, gridBagConstraints1);

        locationCombo.setModel(new DefaultComboBoxModel(Utility.toArray(Res.get("PageNumberLocations"))));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.gridwidth = 3;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints2.insets = new Insets(6, 10, 0, 0);
        getContentPane().add(locationCombo, gridBagConstraints2);

        fontLabel.setText("Font:");
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints3.insets = new Insets(10, 10, 0, 0);
        getContentPane().add(fontLabel, gridBagConstraints3);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 2;
        // The font combo ends its row.
        gridBagConstraints4.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints4.insets = new Insets(6, 10, 0, 10);
        getContentPane().add(fontCombo, gridBagConstraints4);

        fontSizeLabel.setText("Font Size:");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 3;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new Insets(10, 10, 0, 0);
        getContentPane().add(fontSizeLabel, gridBagConstraints5);

        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 3;
        gridBagConstraints6.gridwidth = 2;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints6.insets = new Insets(6, 10, 0, 0);
        getContentPane().add(fontSizeCombo, gridBagConstraints6);

        colorLabel.setText("Color:");
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 4;
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7.insets = new Insets(10, 10, 0, 0);
        getContentPane().add(colorLabel, gridBagConstraints7);

        // Black, to match numberColor's starting value before populateFields runs.
        colorSwatch.setBackground(new Color(0,0,0));
        colorSwatch.setBorder(BorderFactory.createLineBorder(new Color(0,0,0)));
        colorSwatch.setContentAreaFilled(false);
        colorSwatch.setFocusable(false);
        colorSwatch.setMaximumSize(new Dimension(20, 20));
        colorSwatch.setMinimumSize(new Dimension(20, 20));
        colorSwatch.setOpaque(true);
        colorSwatch.setPreferredSize(new Dimension(20, 20));
        // Clicking the swatch opens the chooser, just as the colour button does.
        colorSwatch.addActionListener(actionHandler);
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 4;
        gridBagConstraints8.insets = new Insets(6, 10, 0, 0);
        getContentPane().add(colorSwatch, gridBagConstraints8);

        colorButton.setText("Choose Color...");
        colorButton.setFocusable(false);
        colorButton.addActionListener(actionHandler);
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 2;
        gridBagConstraints9.gridy = 4;
        gridBagConstraints9.gridwidth = 2;
        gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints9.insets = new Insets(6, 10, 0, 0);
        getContentPane().add(colorButton, gridBagConstraints9);

        startPageLabel.setText("Begin numbering on page:");
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 5;
        gridBagConstraints10.gridwidth = 3;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints10.insets = new Insets(10, 10, 0, 0);
        getContentPane().add(startPageLabel, gridBagConstraints10);

        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 3;
        gridBagConstraints11.gridy = 5;
        // The start page combo is the last cell of its row.
        gridBagConstraints11.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints11.insets = new Insets(6, 10, 0, 0);
        getContentPane().add(startPageCombo, gridBagConstraints11);

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));

        buttonPanel.add(filler1);

        cancelButton.setText(Res.get("Cancel"));
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(actionHandler);
        buttonPanel.add(cancelButton);

        buttonPanel.add(filler2);

        okButton.setText(Res.get("OK"));
        okButton.addActionListener(actionHandler);
        buttonPanel.add(okButton);

        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 6;
        gridBagConstraints12.gridwidth = 5;
        gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
        // Extra horizontal padding widens the button bar and with it the dialog.
        gridBagConstraints12.ipadx = 100;
        gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints12.insets = new Insets(10, 0, 10, 10);
        getContentPane().add(buttonPanel, gridBagConstraints12);

        // Sizes the dialog to its contents. The start page items that populateFields adds later do
        // not trigger another pack.
        pack();
    }

    private JLabel colorLabel;
    private JButton okButton;
    private JButton colorButton;
    private JLabel startPageLabel;
    private JComboBox fontSizeCombo;
    private JLabel locationLabel;
    private JComboBox locationCombo;
    private JLabel fontLabel;
    private JComboBox startPageCombo;
    private JLabel fontSizeLabel;
    private Box.Filler filler2;
    private JButton cancelButton;
    private JComboBox fontCombo;
    private Box.Filler filler1;
    private JPanel buttonPanel;
    private JCheckBox showNumbersCheck;
    /**
     * Shows the current number colour and also acts as a button that opens the chooser.
     */
    private JButton colorSwatch;

}
