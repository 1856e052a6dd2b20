/*
 * Holds the share and output buttons, which subclasses lay out in buildUi after resource
 * injection. updateForProject enables the buttons according to whether a page is present and the
 * enclosing project's type.
 */
package com.gallarel.framework.embellish;

import com.gallarel.model.ProjectUtils;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.ProjectDefines.ProjectType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public abstract class SharePanel extends JPanel implements ShareListener {
	
	protected JButton previewButton = new JButton();
	protected JButton emailButton = new JButton();
	private JButton cardSetButton = new JButton();
	protected JButton bookButton = new JButton();
	protected JButton bannerButton = new JButton();
	protected JButton signButton = new JButton();
	protected JButton postcardButton = new JButton();
	protected JButton saveButton = new JButton();
	protected JButton exportButton = new JButton();
	protected JButton printButton = new JButton();
	
	@InjectedResource(key = "CCShare.panelTextColor")
	protected Color textColor;
	@InjectedResource(key = "CCShare.labelFont")
	protected Font labelFont;
	
	/**
	 * Injects resources before buildUi so the colour and font fields are ready, and reports any
	 * build failure instead of throwing.
	 */
	public SharePanel(){
		
		ResourceInjector.get().inject(true, this);
		try {
			buildUi();
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}
	
	protected abstract void buildUi();
	
	public void updateForProject(Page pg) {
		// With a null page, enabled stays false and every button is disabled; with no projectType
		// property, each button that depends on the type keeps its default.
		ProjectType pt = null;
		boolean enabled = false;
		boolean bookEnabled = true;
		boolean bannerEnabled = true;
		// Printing starts enabled only when the print scale is at least 1.0; CALENDAR and unlisted
		// types keep this value.
		boolean printEnabled = DisplayUtil.getPrintScale() >= 1.0;
		boolean cardSetEnabled = true;
		String typeString = null;
		if (pg != null) {
			enabled = true;
			Project p = ProjectUtils.getCurrentProject(pg);
			typeString = p.getPropertyValue("projectType");
			if (typeString != null) {
				pt = ProjectType.valueOf(typeString);
				switch (pt) {
				case CARD:
					bookEnabled = false;
					printEnabled = false;
					cardSetEnabled = false;
					break;
				case BOOK:
					bannerEnabled = false;
					printEnabled = false;
					break;
				case CALENDAR:
					bookEnabled = false;
					bannerEnabled = false;
					break;
				// BANNER and SIGN share one case and disable book, print and banner; card sets are
				// disabled only for CARD.
				case BANNER:
				case SIGN:
					bookEnabled = false;
					printEnabled = false;
					bannerEnabled = false;
					break;
				default:
					break;
				}
			}
		}

		previewButton.setEnabled(enabled);
		emailButton.setEnabled(enabled);
		signButton.setEnabled(enabled);
		// Each type-specific flag is combined with enabled, so no button turns on without a page.
		cardSetButton.setEnabled(enabled && cardSetEnabled);
		bookButton.setEnabled(enabled && bookEnabled);
		postcardButton.setEnabled(enabled);
		exportButton.setEnabled(enabled);
		bannerButton.setEnabled(enabled && bannerEnabled);
		printButton.setEnabled(enabled && printEnabled);
		
		saveButton.setEnabled(enabled);
	}
	
}
