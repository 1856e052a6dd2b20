package com.gallarel.dlog;

import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The page properties dialog: the section properties less the overlay, which only a section has,
 * plus the page's narration sound. After the modal dialog closes, success tells whether OK was
 * pressed; getCompName and savePageProperties hand the edits back.
 */
public class PageProperties extends CategoryPropertiesDialog {

	public boolean success = false;
	private final Project project;
	private final JLabel narrationName = new JLabel();
	private final JButton removeNarration = new JButton(Res.get("Remove"));
	/** The sound chosen in this dialog, null while none is. */
	private File narrationFile;
	private boolean narrationRemoved;

	public PageProperties(Frame owner, Project project, Page page) {
		super(owner, page);
		this.project = project;
		setTitle(Res.get("Item_PageProps"));
		overlayBox.setVisible(false);

		JPanel narrationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		narrationPanel.setBorder(BorderFactory.createTitledBorder(Res.get("NarrTitle")));
		JButton chooseNarration = new JButton(Res.get("Browse"));
		chooseNarration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseNarration();
			}
		});
		removeNarration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				narrationFile = null;
				narrationRemoved = true;
				narrationName.setText("");
				removeNarration.setEnabled(false);
				controlChanged();
			}
		});
		narrationName.setText(page.getPropertyValue("originalFile"));
		removeNarration.setEnabled(page.getPropertyValue("pageNarration") != null);
		narrationPanel.add(chooseNarration);
		narrationPanel.add(removeNarration);
		narrationPanel.add(narrationName);
		getContentPane().add(narrationPanel, new GridBagConstraints(0, 4, 2, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 7, 4, 7), 0, 0));
		// The window was packed and fixed in size by the section dialog; it takes its new size
		// only while resizable.
		setResizable(true);
		pack();
		setResizable(false);
	}

	private void chooseNarration() {
		JFileChooser chooser = new JFileChooser(Prefs.getInstance().soundDir);
		chooser.setFileFilter(new UsableFileFilter(Utility.toArray("au,wav,mp3,aif,aiff,mid,midi,m4a,aac,3gp")));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			narrationFile = chooser.getSelectedFile();
			Prefs.getInstance().soundDir = narrationFile.getParent();
			narrationName.setText(narrationFile.getName());
			removeNarration.setEnabled(true);
			controlChanged();
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		success = accepted;
	}

	public String getCompName() {
		return getNameText();
	}

	/**
	 * Writes everything but the name to the page. A chosen narration is copied into the album's
	 * object folder under a generated name ("pageNarration"); "originalFile" keeps its own name.
	 */
	public void savePageProperties(Page page) {
		applyTo(page);
		if (narrationFile != null) {
			File copy = new File(FileUtils.generateFilename(project.projUtils.getProjectObjectFolder(), FileUtils.getExtension(narrationFile.getName())));
			FileUtils.copyFile(narrationFile, copy);
			page.setPropertyValue("pageNarration", copy.getName());
			page.setPropertyValue("originalFile", narrationFile.getName());
		} else if (narrationRemoved) {
			page.removeProperty("pageNarration");
			page.removeProperty("originalFile");
			// The fade setting goes with the narration it applies to.
			page.removeProperty("fadeBkgndAudio");
		}
	}
}
