/*
 * Lets the user choose between burning the project to a disc or producing an ISO image, and for
 * burning, choose a drive, a write speed and verification. On first display a progress overlay
 * covers the page while a background task loads the drives. When the page is shown again after
 * recycle, that scan is skipped once. The speed list is filled per drive from the burner object on
 * Windows and from the selected DeviceEntry elsewhere; validateContents and allowNext read it
 * back. Before moving on, allowNext checks that the disc is blank or erasable and can erase it,
 * re-reading the speeds on the next attempt.
 */
package com.gallarel.dlog.wizard;

import com.rocketdivision.jstarburn.DiscInfo;
import com.rocketdivision.jstarburn.JStarBurnBurnerGrabber;
import com.rocketdivision.jstarburn.JStarBurnException;
import com.gallarel.framework.gallery.MessageLabel;
import com.gallarel.framework.gallery.ProgressOverlay;
import com.gallarel.util.BackgroundTask;
import com.gallarel.util.BurnUtils;
import com.gallarel.util.DeviceEntry;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXLabel;
import org.jdom.Element;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public final class OutputOptionsPage extends StyledWizardPage {

	/**
	 * Holds the burn and ISO radios so exactly one is selected; the burn radio is selected by
	 * default further down.
	 */
	private ButtonGroup burnOptionGroup;
	protected JComboBox deviceCombo;
	protected JComboBox speedCombo;
	/**
	 * Read only on Windows, by populateMedia and allowNext, to query the inserted disc, list write
	 * speeds and erase.
	 */
	protected JStarBurnBurnerGrabber burner;
	com.gallarel.slideshow.SpeedRenderer speedRenderer;

	/**
	 * Set by recycle and read and cleared by renderingPage, so the device scan is skipped only for
	 * the one render that follows a recycle.
	 */
	private boolean pageRecycled = false;
	/**
	 * Set when a non-blank disc is found, so the next allowNext re-reads the speed list before
	 * checking the disc again.
	 */
	private boolean needsRefresh;
	protected JButton refreshButton;
	protected JCheckBox verifyBox;

	public OutputOptionsPage() {

		// Any Throwable while building the layout is passed to ErrorReporter, so the page can end
		// up partly built rather than failing to construct.
		try {

			setPanelColor(Color.WHITE);

			setLayout(new GridBagLayout());
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBackground(Color.WHITE);
			panel.setPreferredSize(new Dimension(570, 415));

			Font radioFont = UIManager.getFont("RadioButton.font")
					.deriveFont(Font.BOLD, 14.0f);

			// burn option
			burnOptionGroup = new ButtonGroup();

			JRadioButton cdBurnRadio = new JRadioButton(
					Messages.get("dialog.share.option.cd.burn"));
			cdBurnRadio.setName("cdBurnRadio");
			cdBurnRadio.setFont(radioFont);
			cdBurnRadio.setOpaque(false);
			cdBurnRadio.addItemListener(new EnableOnSelectListener(this));
			burnOptionGroup.add(cdBurnRadio);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
		
			gbc.insets = new Insets(0, 10, 0, 0);
			// Spanning two columns lets the radio sit above both the drive panel and the speed
			// panel in row 2.
			gbc.gridwidth = 2;
			panel.add(cdBurnRadio, gbc);

			JXLabel cdBurnDescription = new JXLabel(
					UiUtils.formatResolved(
							"dialog.share.option.cd.burn.description",
							new String[] { "dialog.share.option.cd.url.info" }));
			cdBurnDescription.setLineWrap(true);
			cdBurnDescription.setForegroundPainter(null);
			// Capping the wrap width at the panel's preferred width of 570 makes long descriptions
			// wrap rather than widen the panel.
			cdBurnDescription.setMaxLineSpan(panel.getPreferredSize().width);
			cdBurnDescription.setFont(headerFont);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			gbc.gridwidth = 2;
			gbc.insets = new Insets(0, 35, 5, 0);
			panel.add(cdBurnDescription, gbc);

			deviceCombo = new JComboBox();
			deviceCombo.setName("deviceInfo");
			deviceCombo.setRenderer(new com.gallarel.slideshow.DeviceRenderer());
			deviceCombo.addActionListener(new CdDeviceSelectListener(this));

			JPanel panelContainer = new JPanel(new BorderLayout());
			panelContainer.setOpaque(false);
			panelContainer.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(Messages
							.get("Burner.drive")), BorderFactory
							.createEmptyBorder(3, 5, 10, 5)));

			panelContainer.add(deviceCombo, BorderLayout.CENTER);

			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			// With the speed panel's weight of 0.3, extra horizontal space in row 2 is shared
			// 70/30 between drive and speed.
			gbc.weightx = 0.7f;
	
			gbc.insets = new Insets(0, 35, 10, 0);
			panel.add(panelContainer, gbc);

			speedRenderer = new com.gallarel.slideshow.SpeedRenderer();
			speedCombo = new JComboBox();
			speedCombo.setName("speedInKbps");
			speedCombo.setRenderer(speedRenderer);
			speedCombo
					.addPopupMenuListener(new DevicePopupListener(this));

			JPanel speedInnerPanel = new JPanel();
			speedInnerPanel.setLayout(new BoxLayout(speedInnerPanel,
					BoxLayout.X_AXIS));
			speedInnerPanel.setOpaque(false);
			speedInnerPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(Messages
							.get("Burner.writeSpeed")), BorderFactory
							.createEmptyBorder(3, 5, 10, 5)));

			speedInnerPanel.add(speedCombo);
			speedInnerPanel.add(Box.createHorizontalStrut(2));
			refreshButton = new JButton(Messages.get("Burner.refresh"));
			refreshButton.setToolTipText(Messages
					.get("Burner.refresh.TT"));
			// Uses 0.7 on macOS and 0.5 elsewhere to set the refresh button's vertical alignment
			// beside the combo box.
			float buttonAlignment = (UiUtils.isMacOs()) ? 0.7f : 0.5f;
			refreshButton.setAlignmentY(buttonAlignment);
			speedInnerPanel.add(refreshButton);
			refreshButton.addActionListener(new RescanActionListener(
					this));
		

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 2;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(0, 10, 10, 5);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.3f;
			panel.add(speedInnerPanel, gbc);

			verifyBox = new JCheckBox(Messages.get("Burner.verify"),
					UiUtils.isWindows() ? false : true);
			verifyBox.setVerticalTextPosition(JCheckBox.TOP);
			verifyBox.setName("verifyCheck");
			verifyBox.setFocusPainted(false);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 3;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			gbc.insets = new Insets(0, 35, 0, 0);
			panel.add(verifyBox, gbc);

			// ISO option
			JRadioButton cdIsoRadio = new JRadioButton(
					Messages.get("dialog.share.option.cd.iso"));
			cdIsoRadio.setName("cdIsoRadio");
			cdIsoRadio.setFont(radioFont);
			cdIsoRadio.setOpaque(false);
			burnOptionGroup.add(cdIsoRadio);
			// make default
			burnOptionGroup.setSelected(cdBurnRadio.getModel(), true);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 4;
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(20, 10, 0, 0);
			panel.add(cdIsoRadio, gbc);

			JXLabel cdIsoDescription = new JXLabel(
					Messages.get("dialog.share.option.cd.iso.description"));
			cdIsoDescription.setLineWrap(true);
			cdIsoDescription.setForegroundPainter(null);
			cdIsoDescription.setMaxLineSpan(panel.getPreferredSize().width);
			cdIsoDescription.setFont(headerFont);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 5;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 35, 0, 0);
			gbc.weightx = 1.0;
			// The last row takes all spare vertical space, so the rows above stay packed at the
			// top of the panel.
			gbc.weighty = 1.0;
			gbc.gridwidth = 2;
			panel.add(cdIsoDescription, gbc);

			gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			add(panel, gbc);

		} catch (Throwable ex) {
			ErrorReporter.report(ex);
		}
	}

	

	/**
	 * Runs populateMedia on the calling thread, with a wait cursor on the top-level window for the
	 * length of the call.
	 */
	protected final void refreshDevices() {
		speedCombo.getTopLevelAncestor().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		populateMedia();

		speedCombo.getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
	}

	@Override
	protected final void renderingPage() {
		super.renderingPage();

		if (pageRecycled == false) { // check if we are navigating back to this page
			// otherwise we don't need to do this again

			ProgressOverlay panel = new ProgressOverlay(Messages
					.get("Burner.wait.devices"), 14, 0.9f);

			// Sizing the overlay to the content pane makes it cover the whole page while drives
			// are loading.
			panel.setSize(getRootPane().getContentPane().getSize());

			final JLayeredPane layers = getRootPane().getLayeredPane();
			// The palette layer sits above the default layer, so the overlay is drawn over the
			// wizard's content.
			layers.add(panel, JLayeredPane.PALETTE_LAYER);

			final BackgroundTask loadDevices = new CdDeviceLoadTask(this,
					this, panel);

			panel.startAnimation();
			loadDevices.startTask();
		}

		// Cleared after every render, so the next entry that does not go through recycle scans
		// drives again.
		pageRecycled = false;

	}

	@Override
	protected final void recycle() {
		pageRecycled = true;
		// clear out any previous value
		if (getWizardData(BurnUtils.NO_ERASE_KEY) != null) {
			putWizardData(BurnUtils.NO_ERASE_KEY, null);
		}
	}

	public static String getDescription() {
		return "Output Options";
	}

	@Override
	protected final String validateContents(final Component component,
			final Object event) {
		// Checks only apply when the burn radio is selected; with the ISO option chosen the method
		// returns null, which lets the page proceed.
		if (getWizardData("cdBurnRadio") == Boolean.TRUE) {
			if (deviceCombo.getItemCount() == 0) {
				return UiUtils.formatResolved(
						"Burner.problem.noDrive",
						new String[] { "Burner.cd" });
			}

			if (UiUtils.isWindows()) {
				
				// On Windows the speed items are Integers, and populateMedia adds a single 0 when
				// the disc type is 14, so 0 or no selection both mean no usable media.
				if (speedCombo.getSelectedItem() == null
						|| ((Integer) speedCombo.getSelectedItem()).intValue() == 0) {
					return Messages.get("Burner.problem.noMedia");
				}
			}
			else {
				// Elsewhere each item is one list of strings taken from DeviceEntry.getSpeeds for
				// the selected drive.
				final List<String> speedInfo = (ArrayList<String>) speedCombo.getSelectedItem();
				if (speedInfo == null) {
					return Messages.get("Burner.problem.noMedia");
				}
				// an empty speed list means the media is not blank
				if (speedInfo.isEmpty()) {
					return Messages.get("Burner.problem.notBlank");
				}
				// A first entry of "0", for example a list ["0"], is reported as no media.
				if (speedInfo.get(0).contentEquals("0")) {
					return Messages.get("Burner.problem.noMedia");
				}
			}
		}
		return null;
	}

	protected final void populateMedia() {
		// fills the speed list for the selected drive

		final JComboBox speedBox = speedCombo;
		// Emptying first keeps speeds from a previously selected drive from staying in the list.
		speedBox.removeAllItems();


		if (UiUtils.isWindows()) {

			
			try {
				// 14: no disc present
				if (burner.getDiscInformation().getType() == 14) {
					// This single 0 item is what validateContents reads as no media in the drive.
					speedBox.addItem(0);
					return;
				}
				List<Integer> speeds = BurnUtils.getWriteSpeeds(burner);
				for (final Integer speed : speeds) {
					speedBox.addItem(speed);
				}
			} catch (JStarBurnException j) {
				// On a burner error the list is left empty or partly filled; an empty list then
				// fails validation as no media.
				ErrorReporter.report(j);
			}
		} else {
			final DeviceEntry deviceEntry = (DeviceEntry) deviceCombo.getSelectedItem();

			for (final ArrayList<String> speed : deviceEntry.getSpeeds()) {
				speedBox.addItem(speed);
			}
		}
	}

	@Override
	public final WizardPanelNavResult allowNext(final String stepName,
			final Map settings, final Wizard wizard) {

		if (getWizardData("cdBurnRadio") == Boolean.TRUE) {
			// After a non-blank disc was found, the speeds are re-read so the checks below see the
			// current disc.
			if (needsRefresh) {
				refreshDevices();
				needsRefresh = false;
			}

			// only write to new or erasable media
			boolean isBlank = true;
			boolean isErasable = false;
			
			if (UiUtils.isWindows()) {
				
				try {
					final DiscInfo disc = burner.getDiscInformation();
					
					isBlank = disc.isBlank();
					
					// disc types that can be erased
					final int type = disc.getType();
					// Only these disc type codes are treated as erasable; any other non-blank type
					// is refused with the not-blank message.
					isErasable = type == 9
					|| type == 3
					|| type == 12
					|| type == 6
					|| type == 7
					|| type == 8
					|| type == 19;
				} catch (JStarBurnException j) {
					ErrorReporter.report(j);
					// A failed disc query keeps the user on this page instead of going on with
					// unknown media.
					return WizardPanelNavResult.REMAIN_ON_PAGE;
				}
				
			}
			else {
				final DeviceEntry deviceEntry = (DeviceEntry) deviceCombo.getSelectedItem();
				// The media description is an XML element; the presence of a "blank" or an
				// "erasable" child sets each flag.
				final Element disk = DeviceEntry.getMediaInfo(deviceEntry.getDeviceId());

				isBlank = (disk.getChild("blank") != null);
				isErasable = disk.getChild("erasable") != null;
			}

			if (!isBlank) {
				// Set whether or not the user then erases, so the next attempt re-reads the
				// drive's speeds first.
				needsRefresh = true; // to force refresh
				if (!isErasable) {
					final MessageLabel notBlankLabel = new MessageLabel(Messages
							.get("Burner.notBlank"));
					notBlankLabel.setWrapWidth(300);
					JOptionPane.showMessageDialog(getTopLevelAncestor(),
							notBlankLabel, Messages
							.get("Burner.notBlank.title"),
							JOptionPane.INFORMATION_MESSAGE);
					return WizardPanelNavResult.REMAIN_ON_PAGE;
				}

				// disc MUST be erasable if this code is reached

				final MessageLabel eraseLabel = new MessageLabel(Messages
						.get("Burner.erase"));
				eraseLabel.setWrapWidth(300);

				// Any answer other than YES, including closing the dialog, falls through to the
				// no-erase path below.
				final int eraseOption = JOptionPane.showConfirmDialog(
						getTopLevelAncestor(), eraseLabel, Messages
						.get("Burner.erase.title"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);

				if (eraseOption == JOptionPane.YES_OPTION) {
					getTopLevelAncestor().setCursor(
							Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					if (UiUtils.isWindows()) {
						try {
                            // An erase failure is only reported; the cursor is still reset and the
                            // refresh still runs.
                            BurnUtils.eraseDisc(burner);
						} catch (JStarBurnException j) {
							ErrorReporter.report(j);
						}
						
					}
					else {
						BurnUtils.eraseDeviceDisc((DeviceEntry) deviceCombo.getSelectedItem());
					}
					

					getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
					
					// The page stays put after erasing, so the refresh can update the media state
					// before the user presses next again.
					new RefreshTask(this, this).startTask();

					return WizardPanelNavResult.REMAIN_ON_PAGE;
				}

				// don't erase if we get here

				putWizardData(BurnUtils.NO_ERASE_KEY, Boolean.TRUE);

			}


		}

		return WizardPanelNavResult.PROCEED;
	}
}
