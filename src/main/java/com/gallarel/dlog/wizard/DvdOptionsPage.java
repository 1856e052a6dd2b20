/*
 * Builds the wizard's DVD step: a choice between burning to a drive or creating an ISO image,
 * drive and write-speed pickers, a verify option, and interval and play-once or loop settings.
 * Each rendering, unless recycle() ran just before, starts DeviceLoadTask behind a progress
 * overlay to fill the drive list. Selecting a drive opens a burner through DeviceSelectListener,
 * and populateSpeeds fills the speed list. Two device back ends coexist, chosen by
 * UiUtils.useStarBurn(), and that choice decides what both combos hold. validateContents and
 * allowNext then check the disc in the selected drive before the wizard may continue.
 */
package com.gallarel.dlog.wizard;

import com.rocketdivision.jstarburn.DiscInfo;
import com.rocketdivision.jstarburn.JStarBurnBurnerGrabber;
import com.rocketdivision.jstarburn.JStarBurnException;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.gallery.MessageLabel;
import com.gallarel.framework.gallery.ProgressOverlay;
import com.gallarel.model.Project;
import com.gallarel.slideshow.DeviceRenderer;
import com.gallarel.slideshow.SpeedRenderer;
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
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXLabel;
import org.jdom.Element;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class DvdOptionsPage extends StyledWizardPage
{
	/**
	 * Set by recycle() so that the next renderingPage skips reloading devices; renderingPage
	 * clears it again on every call.
	 */
	private boolean recycled = false;
	/**
	 * Holds DeviceInfo items when UiUtils.useStarBurn() is true and DeviceEntry items otherwise;
	 * every cast of getSelectedItem in this class relies on that same switch.
	 */
	protected JComboBox deviceCombo;
	/**
	 * Holds Integer speeds on the useStarBurn path, where a lone 0 marks a disc read as no media,
	 * and ArrayList<String> entries on the other path; validateContents reads both shapes.
	 */
	protected JComboBox loadSpeeds;
	/**
	 * Shared with DeviceSelectListener, which hands it each newly opened burner.
	 */
	SpeedRenderer speedRenderer;
	protected JButton refreshButton;
	/**
	 * Opened by DeviceSelectListener for the selected drive; populateSpeeds, allowNext and
	 * eraseDisc read it only on the useStarBurn path.
	 */
	protected JStarBurnBurnerGrabber burner;
	protected JCheckBox verifyCheck;
	/**
	 * Holds the burn and ISO radios, so selecting one deselects the other and fires
	 * BurnModeListener on the burn radio.
	 */
	private ButtonGroup modeGroup;
	
	/**
	 * Set when allowNext finds a non-blank disc; the next allowNext call then reloads speeds once
	 * before examining the disc again.
	 */
	private boolean erasePending = false;

	/** Our beloved logger */
	private static final Logger logger = Logger.getLogger(DvdOptionsPage.class);
	

	public static String getDescription()
	{
		return "DVD Options";
	}	
		
	/**
	 * Lays out an eight-row grid: the burn radio and its description, the drive and speed pickers
	 * side by side, the verify box, the ISO radio and its description, a separator, and the
	 * settings panel. Any Throwable raised while building is passed to ErrorReporter rather than
	 * thrown to the caller.
	 */
	public DvdOptionsPage() {
		try {
			
			this.setPanelColor(Color.WHITE);
			
			setLayout(new GridBagLayout());
			
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBackground(Color.WHITE);
			// The 570-pixel preferred width is also used as the wrap width for both description
			// labels.
			panel.setPreferredSize(new Dimension(570, 415));
			
			// A single bold 14-point font is shared by both mode radios and the settings heading.
			Font radioFont = UIManager.getFont("RadioButton.font").deriveFont(Font.BOLD, 14);
			
			modeGroup = new ButtonGroup();
			JRadioButton dvdBurnRadio = new JRadioButton(Messages.getString("dialog.share.option.dvd.burn"));
			dvdBurnRadio.setActionCommand(Messages.getString("dialog.share.option.dvd.burn"));
			// This name matches the "dvdBurnRadio" wizard-data key that validateContents and
			// allowNext read to tell burn mode from ISO mode.
			dvdBurnRadio.setName("dvdBurnRadio");
			dvdBurnRadio.setFont(radioFont);
			dvdBurnRadio.setOpaque(false);
			// Only this radio gets BurnModeListener; choosing the ISO radio deselects it through
			// modeGroup, which fires DESELECTED and disables the drive controls.
			dvdBurnRadio.addItemListener(new BurnModeListener(this));
			modeGroup.add(dvdBurnRadio);
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 10, 0, 0);
			c.gridwidth = 2;
			panel.add(dvdBurnRadio, c);
			
			JXLabel dvdBurnLbl = new JXLabel(Messages.getString("dialog.share.option.dvd.burn.description"));
			dvdBurnLbl.setLineWrap(true);
			dvdBurnLbl.setForegroundPainter(null);
			dvdBurnLbl.setMaxLineSpan(panel.getPreferredSize().width);
			dvdBurnLbl.setFont(headerFont);
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0f;
			c.gridwidth = 2;
			c.insets = new Insets(0, 35, 5, 0);
			panel.add(dvdBurnLbl, c);
	
			// Create combo box
			deviceCombo = new JComboBox();
			deviceCombo.setName("deviceInfo");
			deviceCombo.setRenderer(new DeviceRenderer());
			// Every selection change fires this listener, including the automatic selection when
			// DeviceLoadTask adds the first drive, and each one opens a burner and starts a
			// rescan.
			deviceCombo.addActionListener(new DeviceSelectListener(this));
			JPanel deviceP = new JPanel(new BorderLayout());
			deviceP.setOpaque(false);
			deviceP.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Messages.getString("Burner.drive")), BorderFactory.createEmptyBorder(3, 5, 10, 5)));
			deviceP.add(deviceCombo, BorderLayout.CENTER);
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 2;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.BOTH;
			// The drive picker takes 70% of the spare width and the speed panel in column 1 takes
			// 30%.
			c.weightx = 0.7f;
			c.insets = new Insets(0, 35, 10, 0);
			panel.add(deviceP, c);
	
			// Create a panel to hold the speed combo and refresh button
			speedRenderer = new SpeedRenderer();
			loadSpeeds = new JComboBox();
			loadSpeeds.setName("speedInKbps");
			loadSpeeds.setRenderer(speedRenderer);
			// The speed list is rebuilt through refreshSpeeds every time its popup is about to
			// open.
			loadSpeeds.addPopupMenuListener(new SpeedPopupListener(this));
			JPanel speedPanel = new JPanel();
			speedPanel.setLayout(new BoxLayout(speedPanel, BoxLayout.X_AXIS));
			speedPanel.setOpaque(false);
			speedPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Messages.getString("Burner.writeSpeed")), BorderFactory.createEmptyBorder(3, 5, 10, 5)));
			speedPanel.add(loadSpeeds);
			speedPanel.add(Box.createHorizontalStrut(2));
			refreshButton = new JButton(Messages.getString("Burner.refresh"));
			refreshButton.setToolTipText(Messages.getString("Burner.refresh.TT"));
			float align;
			// When useRaisedAlignment() is true, a Y alignment of 0.7 replaces the centred 0.5,
			// which changes how the button lines up against the combo in the horizontal box.
			if (UiUtils.useRaisedAlignment())
				align = 0.7f;
			else
				align = 0.5f;
			refreshButton.setAlignmentY(align);
			speedPanel.add(refreshButton);
			refreshButton.addActionListener(new RescanButtonListener(this));
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 2;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(0, 10, 10, 5);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.3f;
			panel.add(speedPanel, c);
	
			// Create checkboxes
			verifyCheck = new JCheckBox(Messages.getString("Burner.verify"), !UiUtils.useStarBurn());
			verifyCheck.setVerticalTextPosition(JCheckBox.TOP);
			verifyCheck.setName("verifyCheck");
			verifyCheck.setFocusPainted(false);
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 3;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridwidth = 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0f;
			c.insets = new Insets(0, 35, 0, 0);
			panel.add(verifyCheck, c);
			
			JRadioButton dvdCreateIsoRadio = new JRadioButton(Messages.getString("dialog.share.option.dvd.iso"));
			dvdCreateIsoRadio.setActionCommand(Messages.getString("dialog.share.option.dvd.iso"));
			dvdCreateIsoRadio.setName("dvdIsoRadio");
			dvdCreateIsoRadio.setFont(radioFont);
			dvdCreateIsoRadio.setOpaque(false);
			modeGroup.add(dvdCreateIsoRadio);
			// Burn mode starts selected. This runs only after all four drive controls exist, so
			// the SELECTED event that BurnModeListener receives can enable them.
			modeGroup.setSelected(dvdBurnRadio.getModel(), true);
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 4;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 10, 0, 0);
			panel.add(dvdCreateIsoRadio, c);
			
			JXLabel dvdCreateIsoLbl = new JXLabel(Messages.getString("dialog.share.option.dvd.iso.description"));
			dvdCreateIsoLbl.setLineWrap(true);
			dvdCreateIsoLbl.setForegroundPainter(null);
			dvdCreateIsoLbl.setMaxLineSpan(panel.getPreferredSize().width);
			dvdCreateIsoLbl.setFont(headerFont);
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 5;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0, 35, 15, 0);
			c.weightx = 1.0f;
			c.gridwidth = 2;
			panel.add(dvdCreateIsoLbl, c);
			
			JSeparator sep = new JSeparator();
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 6;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0, 0, 0, 0);
			c.gridwidth = 2;
			panel.add(sep, c);

			JPanel settingsP = new JPanel(new GridBagLayout());
			settingsP.setOpaque(false);
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 7;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.weighty = 1.0f;
			c.insets = new Insets(15, 20, 15, 0);
			c.gridwidth = 2;
			// With weighty 1 this row takes all leftover vertical space, which keeps the rows
			// above it at the top.
			panel.add(settingsP, c);

			JLabel label = new JLabel(Messages.getString("dialog.share.dvd.settingLbl"));
			label.setFont(radioFont);
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(0, 0, 0, 0);
			settingsP.add(label, c);
			
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10, 10, 0, 0);
			settingsP.add(new JLabel(Messages.getString("dialog.share.movie.intervalLbl")), c);
			
			String[] titles = UiUtils.splitList(Messages.getString("DurationTimes"));
			int duration = 5000;

			// Uses the project's preview.SlideDuration when it is set; otherwise the 5000 ms
			// default stays.
			Project project = AppContext.getProjectContext().project;
			if (project.getPropertyValue("preview.SlideDuration") != null)
				duration = project.getPropertyValueInt("preview.SlideDuration");
			JComboBox waitCombo = new JComboBox(titles);
			waitCombo.setName("waitDVDCombo");
			waitCombo.setOpaque(false);
			waitCombo.setFocusable(false);
			// The index is seconds minus 2, so the list starts at 2 seconds: 5000 ms selects
			// titles[3]. A duration under 2000 ms or past the list's end selects the nearest end
			// of the list.
			waitCombo.setSelectedItem(titles[Math.max(0, Math.min(titles.length - 1, duration / 1000 - 2))]);
	
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 1;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.ipadx = 10;
			c.insets = new Insets(7, 5, 3, 5);
			settingsP.add(waitCombo, c);
			
			JRadioButton radioButton = new JRadioButton(Messages.getString("dialog.share.dvd.playonce"));
			radioButton.setName("playOnceRB");
			radioButton.setOpaque(false);
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 2;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(6, 10, 0, 0);
			settingsP.add(radioButton, c);
			
			// Loop starts selected, and playGroup makes it and play-once exclusive.
			JRadioButton radioButton_1 = new JRadioButton(Messages.getString("dialog.share.dvd.loop"), true);
			radioButton_1.setName("loopDVDRB");
			radioButton_1.setOpaque(false);
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 2;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(6, 10, 0, 0);
			settingsP.add(radioButton_1, c);
			
			ButtonGroup playGroup = new ButtonGroup();
			playGroup.add(radioButton);
			playGroup.add(radioButton_1);

			c = new GridBagConstraints();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1.0f;
			c.weighty = 1.0f;
			add(panel, c);
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e);
		}
	}

	/**
	 * Runs populateSpeeds on the calling thread under a wait cursor on the window that holds the
	 * speed combo, then restores the default cursor. It is called each time the speed popup opens
	 * and by allowNext after a non-blank disc.
	 */
	protected final void refreshSpeeds()
	{
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		loadSpeeds.getTopLevelAncestor().setCursor(cursor);
		populateSpeeds();
		loadSpeeds.getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Unless recycle() ran just before, lays an animated overlay over the content area in the
	 * palette layer and starts DeviceLoadTask, whose done() removes the overlay. In either case
	 * recycled is cleared, so only one rendering after a recycle skips the load.
	 */
	@Override
	protected void renderingPage() {
		super.renderingPage();
		if (!recycled) {
			ProgressOverlay overlay = new ProgressOverlay(Messages.getString("Burner.wait.devices"), 14, 0.9f);
			// Sized to the root pane's content pane so that the overlay covers the whole content
			// area.
			overlay.setSize(getRootPane().getContentPane().getSize());

			JLayeredPane layeredPane = getRootPane().getLayeredPane();
			layeredPane.add(overlay, JLayeredPane.PALETTE_LAYER);

			BackgroundTask load = new DeviceLoadTask(this, this, overlay);
			overlay.startAnimation();
			load.execute();
		}
		recycled = false;
	}

	/**
	 * Marks the next rendering to skip the device reload and drops any erase request that
	 * allowNext stored, so the request does not remain after the page is recycled.
	 */
	protected void recycle() {
		recycled = true;
		if (getWizardData(BurnUtils.ERASE_DISC_KEY) != null) {
			// Clear the erase request
			putWizardData(BurnUtils.ERASE_DISC_KEY, null);
		}
	}

	/**
	 * Returns an error message, or null when the page is valid. The checks run only while the burn
	 * radio is selected, so ISO mode always returns null. With no drives listed, the no-drive
	 * message is formatted with "Burner.DVD" as its argument.
	 */
	protected String validateContents(Component component, Object event) {
		Object useBurner = this.getWizardData("dvdBurnRadio");
		if (useBurner == Boolean.TRUE)
		{
			if (deviceCombo.getItemCount() == 0) {
				return UiUtils.formatKey("Burner.problem.noDrive", new String[] { "Burner.DVD" });
			}
	
			if (UiUtils.useStarBurn()) {
				// The lone 0 that populateSpeeds adds for a disc read as no media counts the same
				// as having no speed selected.
				if ((loadSpeeds.getSelectedItem() == null || (Integer)loadSpeeds.getSelectedItem() == 0) )
					return Messages.getString("Burner.problem.noMedia");
			} else {
				// Each entry is one item from DeviceEntry.getWriteSpeeds(). For example, [] gives
				// the not-blank message and ["0", ...] gives no media.
				ArrayList<String> speedInfo = (ArrayList<String>)loadSpeeds.getSelectedItem();
				if (speedInfo == null)
					return Messages.getString("Burner.problem.noMedia");
				if (speedInfo.isEmpty())
					return Messages.getString("Burner.problem.notBlank");
				if (speedInfo.get(0).contentEquals("0"))
					return Messages.getString("Burner.problem.noMedia");
			}
		}
		return null;
	}

	/**
	 * Clears loadSpeeds and refills it from the current device. The useStarBurn path reads the
	 * disc through burner, so a burner must already be open; the other path uses the selected
	 * DeviceEntry, so a drive must be selected. A JStarBurnException is reported and leaves the
	 * list empty.
	 */
	@SuppressWarnings("unchecked")
	protected final void populateSpeeds() {
		loadSpeeds.removeAllItems();
		if (UiUtils.useStarBurn()) {
			try {
				DiscInfo info = burner.getDiscInformation();
				// For this type a single 0 is added instead of speeds, and validateContents turns
				// that 0 into the no-media message.
				if (info.getType() == 14) // No Media
					loadSpeeds.addItem(0);
				else {
					List<Integer> speeds = BurnUtils.getWriteSpeeds((JStarBurnBurnerGrabber)burner);
					for (Integer speed : speeds) 
						loadSpeeds.addItem(speed);
				}
			}
			catch (JStarBurnException ex) {
				ErrorReporter.report(ex);
			}
		} else {
			DeviceEntry entry = (DeviceEntry) deviceCombo.getSelectedItem();
			for (ArrayList<String> speed : entry.getWriteSpeeds())
				loadSpeeds.addItem(speed);
		}
	}

	/**
	 * Only in burn mode, examines the disc in the selected drive before the wizard moves on. A
	 * disc of the wrong kind is ejected and the page stays. A non-blank disc that is not erasable
	 * keeps the page with a message. A non-blank erasable disc prompts the user, and only YES
	 * stores ERASE_DISC_KEY and proceeds. ISO mode and blank discs proceed at once.
	 */
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
	{
		// Starts as true, so if disc information cannot be read the disc counts as blank and the
		// page proceeds.
		boolean blank = true;
		Object useBurner = this.getWizardData("dvdBurnRadio");
		if (useBurner == Boolean.TRUE)
		{
			if (erasePending) {
				refreshSpeeds();
				erasePending = false; // Do only once
			}
			boolean erasable = false;
			if (UiUtils.useStarBurn()) {
				try	{
					DiscInfo info = burner.getDiscInformation();
					blank = info.isBlank();
					int type = info.getType();
					// These four type codes get the Burner.notDVD message: the disc is ejected,
					// the user is told, and a rescan starts before the page stays.
					if (type == 2 || type == 3 || type == 11 || type == 12)
					{
						eraseDisc();
						MessageLabel label = new MessageLabel(Messages.getString("Burner.notDVD"));
						label.setWrapWidth(300);
						JOptionPane.showMessageDialog(getTopLevelAncestor(), label, Messages.getString("Burner.notDVD.title"), JOptionPane.INFORMATION_MESSAGE);
						// We need to start reading the disc in background now
						new BackgroundWorkTask(this, this).execute();
						return WizardPanelNavResult.REMAIN_ON_PAGE;
					}
					// This erasable flag decides between the erase prompt and the not-blank
					// message below.
					erasable = (type == 9 ||  type == 6 || type == 7 || type == 8 || type == 19 )? true : false;
				}
				catch (JStarBurnException ex)
				{
					ErrorReporter.report(ex);
				}
			} else {
				// The other path reads the disc from the selected DeviceEntry's info XML. A
				// mediaClass of "CD" is turned away like the type codes above, except that no
				// rescan task is started.
				Element disc = DeviceEntry.parseInfo(((DeviceEntry)deviceCombo.getSelectedItem()).getInfoXml());
				String mediaClass = disc.getChild("mediaClass").getAttributeValue("value");
				if (mediaClass.contentEquals("CD")) {
					eraseDisc();
					MessageLabel label = new MessageLabel(Messages.getString("Burner.notDVD"));
					label.setWrapWidth(300);
					JOptionPane.showMessageDialog(getTopLevelAncestor(), label, Messages.getString("Burner.notDVD.title"), JOptionPane.INFORMATION_MESSAGE);
					return WizardPanelNavResult.REMAIN_ON_PAGE;
				}
				// A missing blank element means not blank, and a present erasable element means
				// erasable.
				if (disc.getChild("blank") == null)
					blank = false;
				if (disc.getChild("erasable") != null)
					erasable = true;
			}
			// Example: for a non-blank erasable disc answered with YES, ERASE_DISC_KEY is set,
			// erasePending stays true, and the page proceeds.
			if (!blank) {
				// Refresh the speeds on the next attempt
				erasePending = true;
				if (!erasable) {
					MessageLabel label = new MessageLabel(Messages.getString("Burner.notBlank"));
					label.setWrapWidth(300);
					JOptionPane.showMessageDialog(getTopLevelAncestor(), label, Messages.getString("Burner.notBlank.title"), JOptionPane.INFORMATION_MESSAGE);
					return WizardPanelNavResult.REMAIN_ON_PAGE;
				}
				else {
					MessageLabel label = new MessageLabel(Messages.getString("Burner.erase"));
					label.setWrapWidth(300);
					int confirm = JOptionPane.showConfirmDialog(getTopLevelAncestor(), label, Messages.getString("Burner.erase.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					// Only YES keeps the disc. No, or closing the dialog, ejects it and reads
					// the drive again.
					if (confirm != JOptionPane.YES_OPTION) {
						eraseDisc();
						// We need to start reading the disc in background now
						new BackgroundWorkTask(this, this).execute();
						return WizardPanelNavResult.REMAIN_ON_PAGE;
					}
					else {
						// recycle() removes this key again when the page is recycled.
						putWizardData(BurnUtils.ERASE_DISC_KEY, true);
					}
				}
			}
		}
		return WizardPanelNavResult.PROCEED;
	}

	/**
	 * Ejects the current disc while a wait cursor shows on the window: through burner on the
	 * useStarBurn path, or else through the selected DeviceEntry. An eject error on the first path
	 * is reported, and the cursor is then set back to the default.
	 */
	private void eraseDisc() {
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		getTopLevelAncestor().setCursor(cursor);
		if (UiUtils.useStarBurn()) {
			try	{
				BurnUtils.ejectBurner(burner);
			}
			catch (JStarBurnException ex)
			{
				ErrorReporter.report(ex);
			}
			
		} else {
			DeviceEntry entry = (DeviceEntry)deviceCombo.getSelectedItem();
			BurnUtils.ejectDevice(entry);
		}
		getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
	}

}
