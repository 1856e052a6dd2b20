/*
 * Abstract panel that enables the sharing and export buttons for the project owning the current
 * page. The constructor injects the annotated color and font before calling the subclass's jbInit,
 * which builds the buttons. setCurrentPage then derives each button's enabled state from the
 * project type string and the maximum print size.
 */
package com.gallarel.framework.ui.ccControls;

import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.ProjectDefines.ProjectType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * control panel controlling the sharing options
 */
public abstract class ShareAlbumControls extends JPanel implements ShareAlbumInterface {
	
	
	protected JButton printBtn = new JButton();
	protected JButton jpegBtn = new JButton();
	protected JButton svgBtn = new JButton();
	protected JButton hiResBtn = new JButton();
	
	protected JButton bookBtn = new JButton();
	protected JButton cardBtn = new JButton();
	protected JButton cdRomBtn = new JButton();
	protected JButton movieBtn = new JButton();
	
	protected JButton iPodBtn = new JButton();
	protected JButton DVDBtn = new JButton();
	protected JButton calendarBtn = new JButton();
	protected JButton journalBtn = new JButton();
	protected JButton emailBtn = new JButton();
	
	//attributes
	@InjectedResource(key="CCShare.panelTextColor")protected Color panelTextColor;
	@InjectedResource(key="CCShare.labelFont")protected Font labelFont;

	public ShareAlbumControls() {
		ResourceInjector.get().inject(true, this);
		try {
			jbInit();
		} catch(Exception e) {
			ErrorHandler.handleError(e);
		}
	}
	
	protected abstract void jbInit() throws Exception;
	
	@Override
	public void setCurrentPage(ProjectComponent page) {
		// Defaults enable every option except journal; only the type cases below narrow them, and
		// a missing projectType keeps these defaults.
		boolean enable = true;
		boolean enableBook = true;
		boolean enableCard = true; 
		boolean enableCalendar = true;
		boolean enableHiRes = true;
		boolean enableDigital = true;
		boolean enableJournal = false;
		// A null page disables every button, whatever the other flags hold.
		if (page ==null) {
			enable = false;
		} else {
			Project prj = ProjectUtils.getCurrentProject(page);
			Dimension maxProjectSize = ProjectDefines.getMaxPrintSize();
			//set the enable values based on the project type
			String sType = prj.getPropertyValue("projectType");
			if(sType != null) {
				// valueOf throws IllegalArgumentException for a name that isn't a ProjectType
				// constant; types without a case here keep the defaults.
				ProjectType prjType = ProjectType.valueOf(sType);
				switch(prjType) {
					case CARD:
					case POSTCARD:
						enableCard = ProjectDefines.isProfessionalPrintType(prjType);
						enableBook = false;
						enableCalendar = false;
						enableHiRes = false;
						break;
					case BOOK:
						enableBook = ProjectDefines.isProfessionalPrintType(prjType);
						enableCard = false;
						enableCalendar = false;
						// Journal is offered only for a maximum print size of exactly 1875x2475;
						// in that case a book project loses book, hi-res and the digital outputs
						// (CD-ROM, movie, DVD, iPod).
						enableJournal = maxProjectSize.width == 1875 && maxProjectSize.height == 2475;
						if(enableJournal) {
							enableBook = false;
							enableDigital = false;
							enableHiRes = false;
						} else {
							// Hi-res needs both dimensions at least 2550, e.g. 2550x3300 enables
							// it while 2400x3000 doesn't.
							enableHiRes = (maxProjectSize.width >= 2550 && maxProjectSize.height >= 2550);
						}
						break;
					case CALENDAR:
						enableCalendar = ProjectDefines.isProfessionalPrintType(prjType);
						enableBook = false;
						enableCard = false;
						enableHiRes = false;
						break;
					case BANNER:
					case SIGN:
					case CDDVD:
						enableCard = enableBook = enableCalendar = false;
						break;
					case CUSTOM:
						// A custom project checks each professional print type by name rather than
						// its own type, so card is enabled if either card or postcard printing is.
						enableBook = ProjectDefines.isProfessionalPrintType(ProjectType.BOOK);
						enableCard = ProjectDefines.isProfessionalPrintType(ProjectType.CARD) || ProjectDefines.isProfessionalPrintType(ProjectType.POSTCARD);
						enableCalendar = ProjectDefines.isProfessionalPrintType(ProjectType.CALENDAR);
						enableJournal = maxProjectSize.width == 1875 && maxProjectSize.height == 2475;
						enableHiRes = (maxProjectSize.width >= 2550 && maxProjectSize.height >= 2550);
						break;
				}
			}
		}
		// Print, JPEG, SVG and email depend only on having a page.
		printBtn.setEnabled(enable);
		jpegBtn.setEnabled(enable);
		svgBtn.setEnabled(enable);
		cdRomBtn.setEnabled(enable && enableDigital);
		hiResBtn.setEnabled(enable && enableHiRes);
		bookBtn.setEnabled(enable && enableBook);
		movieBtn.setEnabled(enable && enableDigital);
		DVDBtn.setEnabled(enable && enableDigital);
		cardBtn.setEnabled(enable && enableCard);
		calendarBtn.setEnabled(enable && enableCalendar);
		iPodBtn.setEnabled(enable && enableDigital);
		journalBtn.setEnabled(enable && enableJournal);
		emailBtn.setEnabled(enable);
	}

}
