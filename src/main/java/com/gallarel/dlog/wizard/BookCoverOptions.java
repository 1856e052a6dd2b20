/*
 * Builds the wizard page where the user previews the book cover and sets the spine color, the
 * spine text and its color, font and size. Components sit at fixed positions: a back cover label,
 * a narrow spine panel and a front cover label, whose images and colors refreshCoverImages derives
 * from the shared wizard data (cover type, per-page selection flags, page order and SpineColor).
 * The palette buttons and the More Colors chooser both apply a color to the spine and write it
 * back to that map under SpineColor. Text, radio and checkbox changes only repaint the spine,
 * which draws its own rotated text.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.dlog.MMColorChooser;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXLabel;

/**
 * Listens for focus on itself so that focus arriving at the page is passed on to the spine text
 * field.
 */
public class BookCoverOptions extends SRWizardPage implements
		 FocusListener {
	private JLabel backCoverLabel = new JLabel();
	private JLabel frontCoverLabel = new JLabel();
	JPanel spinePanel;
	private JLabel backCoverCaption = new JLabel();
	private JLabel frontCoverCaption = new JLabel();
	private JLabel spineTextLabel = new JLabel();
	JTextField spineTextField = new JTextField();
	JCheckBox noSpineTextCheckBox = new JCheckBox();
	private JLabel spineColorLabel = new JLabel();
	JPanel colorPalettePanel;
	private JButton moreColorsButton = new JButton();
	private JLabel spineTextColorLabel = new JLabel();
	private ButtonGroup textColorGroup = new ButtonGroup();
	private JRadioButton blackTextRadio = new JRadioButton();
	private JRadioButton whiteTextRadio = new JRadioButton();
	JComboBox spineFontComboBox;
	JComboBox spineFontSizeComboBox;

	/**
	 * Color used to draw the spine preview text; the black radio's change listener switches it
	 * between black and white.
	 */
	Color spineTextColor = Color.BLACK;

	/**
	 * Palette definition filled by ResourceInjector in initComponents: entries are separated by
	 * '|', each is split by Utility.toArray into red, green and blue plus an optional tooltip, and
	 * 'BLANK' entries are skipped.
	 */
	@InjectedResource(key = "CustomColorPanel.customColors")
	private String customColors;

	/**
	 * Construct the frame
	 */
	public BookCoverOptions() {
		try {
			setWizardPageBackgroundColor(Color.WHITE);
			initComponents();
		} catch (Exception e) {
			ErrorHandler.handleError(e);
		}

		final BookCoverOptions me = this;

		// Deferred to the event queue so the first preview is built only after the constructor has
		// returned.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				me.refreshCoverImages();
			}
		});
	}

	/**
	 * Component initialization
	 * 
	 * @throws Exception
	 *             void
	 */
	private void initComponents() throws Exception {

		// Must run before the palette loop below, because that loop reads customColors.
		ResourceInjector.get().inject(this);

		// Absolute positioning, so every component below is given explicit bounds.
		this.setLayout(null);

		final JXLabel spineOptionsLabel = Utility
				.getWrappedLabel(
						"<html><font size=\"-1\">Choose the color and text for the spine of your cover.  A maximum of 70 characters "
								+ "(including blank spaces) is available.  Book binding options will be determined online. <br>"
								+ "<b>Note:</b> Spine and spine text are not proportionate to actual book size.</html>",
						-1);
		spineOptionsLabel.setFont(headerFont);
		spineOptionsLabel.setBounds(15, -1, 550, 45);
		spineOptionsLabel.setVerticalAlignment(JXLabel.TOP);

		spinePanel = new JPanel() {
			public final void paintComponent(Graphics g) {
				super.paintComponent(g);
				// With the box checked, only the background and border are painted.
				if (noSpineTextCheckBox.isSelected()) {
				} else {
					// rotate graphics coord system to the spine text orientation
					Graphics2D g2D = (Graphics2D) g;
					AffineTransform save = g2D.getTransform();
					// Rotating by 90 degrees turns the tall, narrow panel's vertical axis into the
					// text's horizontal axis, so the text reads down the spine.
					g2D.transform(AffineTransform.getRotateInstance(Math
							.toRadians(90)));

					String spineText = spineTextField.getText();

					String fontName = (String) spineFontComboBox.getSelectedItem();
					String fontSizeStr = (String) spineFontSizeComboBox.getSelectedItem();
					// The preview uses half the chosen size; for example, "15" builds a 7-point
					// font through integer division, and deriveFont then sets it to 7.5.
					int fontSize = Integer.parseInt(fontSizeStr);
					Font font = new Font(fontName, Font.PLAIN, fontSize / 2);
					font = font.deriveFont((float) fontSize / 2);

					// set font before painting
					spinePanel.setFont(font);
					spinePanel.setForeground(spineTextColor);

					// In the rotated system, point (6, -7) maps to screen point (7, 6), so the
					// baseline runs down the spine 7 pixels from its left edge, starting 6 pixels
					// below the top.
					g2D.drawString(spineText, 6, -7);
					// Restores the transform so that the border painted after paintComponent is
					// not rotated.
					g2D.setTransform(save);
				}
			}
		};
		spinePanel.setBorder(BorderFactory.createLineBorder(Color.black));
		spinePanel.setBounds(256, 50, 19, 173);
		spinePanel.setOpaque(true);
		spinePanel.setBackground(Color.WHITE);
		SRWizardPage.keepOpaque(spinePanel);

		frontCoverLabel.setBorder(BorderFactory.createLineBorder(Color.black));
		// The front cover starts one pixel right of the spine (256 + 19 + 1 = 276). It is 164
		// pixels high and 164 times the aspect ratio wide.
		frontCoverLabel.setBounds(spinePanel.getX() + spinePanel.getWidth() + 1,
				54, (int) (164 * ProjectDefines.getAspectRatio()), 164);
		frontCoverLabel.setOpaque(true);
		backCoverLabel.setBorder(BorderFactory.createLineBorder(Color.black));
		// Mirrors the front cover: same width, ending one pixel left of the spine at x = 256 -
		// width - 1.
		backCoverLabel.setBounds(spinePanel.getX() - frontCoverLabel.getWidth()
				- 1, 54, frontCoverLabel.getWidth(), 164);
		backCoverLabel.setOpaque(true);

		backCoverCaption.setHorizontalAlignment(SwingConstants.CENTER);
		backCoverCaption.setText("Back Cover");
		backCoverCaption.setBounds(backCoverLabel.getX(), 219,
				backCoverLabel.getWidth(), 18);
		frontCoverCaption.setHorizontalAlignment(SwingConstants.CENTER);
		frontCoverCaption.setText("Front Cover");
		frontCoverCaption.setBounds(frontCoverLabel.getX(), 219,
				frontCoverLabel.getWidth(), 18);
		spineTextLabel.setText("Spine Text:");
		spineTextLabel.setBounds(10, 301, 89, 18);
		spineTextField.setBounds(100, 298, 265, 28);
		spineTextField.setName("SpineText");
		spineTextField.addKeyListener(new KeyAdapter() {
			public final void keyTyped(KeyEvent e) {
				spineTextField_keyTyped(e);
			}
		});

		noSpineTextCheckBox.setText("No spine text");
		noSpineTextCheckBox.setBounds(380, 301, 160, 20);
		noSpineTextCheckBox.setName("NoSpineText");
		noSpineTextCheckBox.setFocusable(false);

		// Toggling the box enables or disables the text controls and repaints the spine.
		noSpineTextCheckBox
				.addChangeListener(new ChangeListener() {
					public final void stateChanged(ChangeEvent e) {
						noTextCheckBox_stateChanged(e);
					}
				});
		spineColorLabel.setText("Spine Color:");
		spineColorLabel.setBounds(10, 256, 89, 18);
		PaletteActionListener paletteActionListener = new PaletteActionListener();

		colorPalettePanel = new JPanel();
		colorPalettePanel.setLayout(new GridLayout(0, 24, 0, 0));

		// With no injected palette, the panel stays empty and its computed height below is zero.
		if (customColors != null && customColors.length() > 0) {
			Border thinBlackBorder = BorderFactory.createLineBorder(
					Color.BLACK, 1);
			Dimension defaultSize = new Dimension(10, 10);

			// we need a custom Plaf to keep our palette from having pressy looking buttons
			ButtonUI buttonUI = new BasicButtonUI();
			if (customColors != null && customColors.length() > 0) {
				StringTokenizer tokensColorEntries = new StringTokenizer(
						customColors, "|");

				while (tokensColorEntries.hasMoreTokens()) {
					String colorEntry = tokensColorEntries.nextToken();
					if ("BLANK".contentEquals(colorEntry)) {
						continue; // skip blank padding entries
					}

					String colorData[] = Utility.toArray(colorEntry);

					// A non-numeric part makes parseInt throw, and a value outside 0 to 255 makes
					// Color throw; either ends initComponents and goes to the constructor's
					// handler.
					Color c = new Color(Integer.parseInt(colorData[0]),
							Integer.parseInt(colorData[1]), Integer
									.parseInt(colorData[2]));

					JButton button = new JButton();
					button.setUI(buttonUI);
					button.setBorder(thinBlackBorder);
					button.setBackground(c);
					button.setForeground(c);
					button.setPreferredSize(defaultSize);
					button.setContentAreaFilled(false);
					button.setFocusable(false);
					button.setOpaque(true);
					button.setMargin(new Insets(0, 0, 0, 0));

					// All swatches share one listener, which reads the color back from the clicked
					// button's background.
					button.addActionListener(paletteActionListener);

					if (colorData.length > 3)
						button.setToolTipText(colorData[3]);
					SRWizardPage.keepOpaque(button);

					colorPalettePanel.add(button);
				}
			}
		}

		// Twelve pixels per row of 24 swatches; for example, 30 swatches give ceil(1.25) = 2 rows,
		// which is 24 pixels.
		int paletteRows = 12 * ((int) Math.ceil(colorPalettePanel
				.getComponentCount() / 24d));
		colorPalettePanel.setBounds(100, 250, 265, paletteRows);

		// add the more colours button
		moreColorsButton.setBounds(371, 251, 127, 28);
		moreColorsButton.setText("More Colors");
		moreColorsButton.setFocusable(false);
		moreColorsButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				moreColorsButton_actionPerformed(e);
			}
		});

		spineTextColorLabel.setText("Spine Text Color:");
		spineTextColorLabel.setBounds(10, 345, 115, 18);
		blackTextRadio.setText("Black");
		blackTextRadio.setBounds(134, 343, 87, 22);
		blackTextRadio.setName("SpineBlackText");
		blackTextRadio.setFocusable(false);

		// Only the black radio has a listener: the two are grouped, so selecting white deselects
		// black, which fires this listener and sets white text.
		blackTextRadio.addChangeListener(new ChangeListener() {
			public final void stateChanged(ChangeEvent e) {
				blackRadio_stateChanged(e);
			}
		});

		// Selected after the listener is attached, so spineTextColor agrees with the selection
		// from the start.
		blackTextRadio.setSelected(true);
		whiteTextRadio.setText("White");
		whiteTextRadio.setBounds(237, 343, 87, 22);
		whiteTextRadio.setName("SpineWhiteText");
		whiteTextRadio.setFocusable(false);
		
		JLabel fontLabel = new JLabel("Spine Font:");
		fontLabel.setBounds(10, 382, 80, 18);
		spineFontComboBox = new JComboBox(new String[] { "Arial", "Arial Black",
				"Comic Sans MS", "Courier New", "Georgia", 
				"Impact", "Times New Roman", "Verdana"});
		spineFontComboBox.setBounds(100, 382, 170, 24);
		spineFontComboBox.setName("SpineFont");
		spineFontComboBox.setFocusable(false);
		spineFontComboBox.setSelectedItem("Arial");

		JLabel sizeLabel = new JLabel("Size:");
		sizeLabel.setBounds(290, 382, 30, 18);
		// The size choices and the default size come from resources, and each entry must parse as
		// an int, because paintComponent calls Integer.parseInt on the selection.
		String[] sizes = Utility.toArray(Res.get("SpineFontSizes"));
		spineFontSizeComboBox = new JComboBox(sizes);
		spineFontSizeComboBox.setBounds(330, 382, 70, 24);
		spineFontSizeComboBox.setName("SpineFontSize");
		spineFontSizeComboBox.setFocusable(false);
		spineFontSizeComboBox.setSelectedItem(Res.get("SpineFontDefault"));

		this.add(spineOptionsLabel);
		this.add(backCoverLabel);
		this.add(frontCoverLabel);
		this.add(spinePanel);
		this.add(frontCoverCaption);

		// spine text options
		this.add(spineTextLabel);
		this.add(spineTextField);
		this.add(noSpineTextCheckBox);

		this.add(moreColorsButton);
		this.add(spineColorLabel);
		this.add(spineTextColorLabel);
		this.add(colorPalettePanel);
		this.add(blackTextRadio);
		this.add(whiteTextRadio);
		
		this.add(backCoverCaption);
		
		// The combos are built even when hidden, because the spine painting reads their
		// selections.
		if (!FeatureMap.getInstance().get("DisableSpineFontOptions")){
			this.add(fontLabel);
			this.add(spineFontComboBox);
			this.add(sizeLabel);
			this.add(spineFontSizeComboBox);
		}

		// group the radio buttons.
		this.textColorGroup.add(blackTextRadio);
		this.textColorGroup.add(whiteTextRadio);

		// Focus landing on the page itself is forwarded to the spine text field by focusGained.
		this.addFocusListener(this);
		// limit the spine text to 70 characters
		spineTextField.setDocument(new PlainDocument() {
			public final void insertString(int offs, String str, AttributeSet a)
					throws BadLocationException {
				// When the field is already full, the insert is dropped without error.
				if (super.getLength() < 70) {
					if (str != null && str.length() > 70 - super.getLength()) {
						str = str.substring(0, 70 - super.getLength());
					}
					super.insertString(offs, str, a);
				}
			}
		});
	}

	@Override
	protected void renderingPage() {
		super.renderingPage();
		refreshCoverImages();
	}

	/**
	 * focusGained A component received focus, move focus to the spine text
	 * field and select its text
	 * 
	 * @param e
	 *            FocusEvent
	 * @return void
	 */
	public void focusGained(FocusEvent e) {
		spineTextField.requestFocus();
		spineTextField.selectAll();
	}

	public void focusLost(FocusEvent e) {
	}

	/**
	 * Updates the front and back cover previews and the spine color from the
	 * wizard data.
	 */
	private void refreshCoverImages() {
		boolean isPhotoCover = false;
		boolean isCustomCover = false;

		// The cover type page names its photo radio PhotoRadioButton, and this flag is read under
		// that name.
		Object photoCoverChk = getWizardData("PhotoRadioButton");

		if (photoCoverChk != null && photoCoverChk.equals(Boolean.TRUE)) {
			isPhotoCover = true;
		}

		Object journalChk = getWizardData("JournalCoverOption");

		if (journalChk != null && journalChk.equals(Boolean.TRUE)) {
			isCustomCover = true;
		}

		if (isPhotoCover) {
			if (isCustomCover) {
				// journal only allows first page as front cover, last page as
				// back cover.
				frontCoverLabel.setIcon(null);
				backCoverLabel.setIcon(null);

				ImageIcon image;

				int countPage = 0;
				Object front = getWizardData(new StringBuilder("Page:").append(
						1 + countPage).toString());

				while (front != null) {
					if (front.equals(Boolean.TRUE)) {
						if ((image = getNicePageImage(countPage)) != null) {
							if (frontCoverLabel.getIcon() == null) {
								frontCoverLabel.setIcon(image);
							} else {
								backCoverLabel.setIcon(image);
							}
						}
					}
					front = getWizardData(new StringBuilder("Page:").append(
							1 + ++countPage).toString());
				}
			} else {
				// used by the first page icon
				Object firstPage = getWizardData("Order:0");
				
				if (firstPage == null) {
					// use the first selected page
					int orderIndex = 1;
					Object order = getWizardData("Page:1");

					while (order != null && firstPage == null) {
						if (order.equals(Boolean.TRUE)) {
							// Page:n maps to page index n-1.
							firstPage = String.valueOf(orderIndex - 1);
						}

						order = getWizardData("Page:" + ++orderIndex);
					}
				}

				int fpi = Integer.valueOf((String) firstPage);
				ImageIcon image = getNicePageImage(fpi);
				frontCoverLabel.setIcon(image);

				// used by the last page icon
				// determine the last page in the project
				int lastIndex = 1;
				// Finds the last Order key; if Order:1 to Order:3 exist, the loop stops at 4 and
				// Order:3 is read. If Order:1 is absent, lastIndex drops to 0 and Order:0 is read.
				Object order = getWizardData("Order:1");
				
				while (order != null)
					order = getWizardData("Order:" + ++lastIndex);

				Object lastPage = getWizardData("Order:" + --lastIndex);
				
				// fall back to the last selected page
				if (lastPage == null) {
					// Scans from the front page's own flag onward and keeps the last selected one;
					// for example, with Page:2 and Page:3 true, the back becomes index 2.
					int orderIndex = fpi + 1;
					Object pageSelection = getWizardData("Page:" + orderIndex);

					while (pageSelection != null) {
						if (pageSelection.equals(Boolean.TRUE)) {
							lastPage = String.valueOf(orderIndex - 1);
						}

						pageSelection = getWizardData("Page:" + ++orderIndex);
					}
				}

				fpi = Integer.valueOf((String) lastPage);
				image = getNicePageImage(fpi);
				backCoverLabel.setIcon(image);
			}

			// Stored as an Integer from Color.getRGB by the palette listener and by the chooser.
			Object lbw = getWizardData("SpineColor");

			if (lbw == null) {
				// initialize default
				spinePanel.setBackground(Color.WHITE);
			} else {
				int rgb = (Integer) lbw;
				spinePanel.setBackground(new Color(rgb));
			}
		} else {
			frontCoverLabel.setIcon(null);
			backCoverLabel.setIcon(null);
			// Non-photo covers show this fixed color on all three parts and no images.
			Color color = new Color(191, 175, 124);

			backCoverLabel.setBackground(color);
			frontCoverLabel.setBackground(color);
			spinePanel.setBackground(color);
		}

		// The spine color can be changed only for photo covers.
		moreColorsButton.setEnabled(isPhotoCover);
		colorPalettePanel.setEnabled(isPhotoCover);
		for (Component paletteButton : colorPalettePanel.getComponents()) {
			paletteButton.setEnabled(isPhotoCover);
		}
	}

	/**
	 * Returns a page image scaled to the cover label size for the page at the given zero-based
	 * index among the selected project's pages.
	 */
	public ImageIcon getNicePageImage(int index) {
		ImageIcon image = null;

		// a negative index gives a blank white image
		if (index < 0) {
			// Sized to the front label, which the back label matches.
			BufferedImage bi = new BufferedImage(frontCoverLabel.getWidth(),
					frontCoverLabel.getHeight(), BufferedImage.TYPE_3BYTE_BGR);

			Graphics bg = bi.getGraphics();
			bg.setColor(Color.WHITE);
			bg.fillRect(0, 0, bi.getWidth(), bi.getHeight());

			image = new ImageIcon(bi);
			return image;
		}

		// find the selected project
		ProjectComponent curPath = Builder.mainDialog.getProjTree().getSelectedNode()
				.getNodeComponent();

		if (curPath instanceof Page) {
			curPath = curPath.getParent();
		}
		Project proj = ProjectUtils.getCurrentProject(curPath);
		String contentFolder = proj.projUtils.getProjectObjectFolder();

		Page pg = (Page) curPath.getSubComponents().get(index);

		String imageName = pg.getPropertyValue("pageimage");

		try {

			String s = contentFolder + File.separator + imageName;
			Image im = Toolkit.getDefaultToolkit().createImage(s);

			// resize the cover images
			Image scaledIm = im.getScaledInstance(frontCoverLabel.getWidth(),
					frontCoverLabel.getHeight(), Image.SCALE_FAST);
			if (scaledIm != null)
				im = scaledIm;

			image = new ImageIcon(im);
		} catch (Exception ee) {
			ErrorHandler.handleError(ee);
		}

		return image;
	}

	/**
	 * Spine text of zero or one character is rejected unless "No spine text" is checked; null
	 * means the page is valid.
	 */
	protected String validateContents(Component component, Object event) {
		if (!noSpineTextCheckBox.isSelected()
				&& spineTextField.getText().length() <= 1) {
			return "You must either enter spine text or check the \"No spine text\" box.";
		}
		return null;
	}

	public static String getDescription() {
		return "Book Spine Options";
	}

	/**
	 * moreColorsButton_actionPerformed Display the advanced color chooser on a
	 * custom color selection button click.
	 * 
	 * @param e
	 *            ActionEvent
	 * @return void
	 */
	public void moreColorsButton_actionPerformed(ActionEvent e) {
		// The chooser opens on the current spine color; a null result leaves the spine and the
		// wizard data unchanged.
		MMColorChooser chooser = new MMColorChooser(this, Res
				.get("Choose_Text_Color"), spinePanel.getBackground(), null);
		chooser.setVisible(true);

		if (chooser.getColor() != null) {
			Color c = chooser.getColor();
			spinePanel.setBackground(c);
			colorPalettePanel.repaint();

			// Saved as an Integer RGB under SpineColor, the key refreshCoverImages reads back.
			Map wizardData = this.getWizardDataMap();
			wizardData.remove("SpineColor");
			wizardData.put("SpineColor", c.getRGB());
		}
	}

	/**
	 * Shared by all palette swatches: it applies the clicked swatch's color to the spine and
	 * records it in the wizard data exactly as the chooser does.
	 */
	public class PaletteActionListener implements ActionListener {
		private BookCoverOptions parent;

		protected PaletteActionListener() {
			parent = BookCoverOptions.this;
		}

		public void actionPerformed(ActionEvent e) {
			JButton thisButton = (JButton) e.getSource();

			Color c = thisButton.getBackground();

			parent.spinePanel.setBackground(c);
			parent.colorPalettePanel.repaint();

			Map wizardData = parent.getWizardDataMap();
			wizardData.remove("SpineColor");
			wizardData.put("SpineColor", c.getRGB());
		}
	}
	
	public void spineTextField_keyTyped(KeyEvent e) {
		// Repaints so the spine reflects the field's text on the next paint.
		spinePanel.repaint();
	}

	public void blackRadio_stateChanged(ChangeEvent e) {
		if (blackTextRadio.isSelected()) {
			spineTextColor = Color.BLACK;
		} else {
			spineTextColor = Color.WHITE;
		}
		spinePanel.repaint();
	}
	
	/**
	 * Disabling the font combos, text and radios keeps them consistent with the spine, which stops
	 * drawing text while the box is checked.
	 */
	public void noTextCheckBox_stateChanged(ChangeEvent e) {
		boolean enabled = !noSpineTextCheckBox.isSelected();
		spineTextField.setEnabled(enabled);
		blackTextRadio.setEnabled(enabled);
		whiteTextRadio.setEnabled(enabled);
		spineFontComboBox.setEnabled(enabled);
		spineFontSizeComboBox.setEnabled(enabled);
		spinePanel.repaint();
	}
}
