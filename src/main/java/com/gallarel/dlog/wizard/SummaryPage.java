/*
 * Shows a read-only text summary of the settings chosen on earlier wizard pages. For print-style
 * projects it also keeps the user from going on until they tick an approval box. The constructor
 * picks a header message and decides whether the checkbox shows, both by ExportType. It then lays
 * out the header, a scrolling text pane and the checkbox. On each render, renderingPage reads
 * values by string key through getWizardData and builds one plain-text block for the project type.
 * It then adds the output folder, page count and page order, and puts the text into the pane.
 * validateContents gives a passing result only while the checkbox is selected.
 */
package com.gallarel.dlog.wizard;

import com.rocketdivision.jstarburn.DeviceInfo;
import com.rocketdivision.jstarburn.JStarBurnBurnerGrabber;
import com.rocketdivision.jstarburn.JStarBurnException;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.gallery.FeatureFlags;
import com.gallarel.renderer.ExportJpegImagesWorker.ExportType;
import com.gallarel.util.BurnUtils;
import com.gallarel.util.DeviceEntry;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

import org.jdesktop.swingx.JXLabel;

/**
 * Builds on StyledWizardPage and uses its headerFont, setPanelColor and getWizardData; the two
 * overridden hooks are final, so subclasses cannot change the summary or the approval check.
 */
public class SummaryPage extends StyledWizardPage
{
    /**
     * Set once in the constructor; it decides both the header text and which wizard keys
     * renderingPage reads.
     */
    private ExportType projectType;
    /**
     * Starts selected and hidden, so types that never show it pass validateContents at once.
     * PHOTOBOOK, GREETINGCARD, TRADINGCARD, CALENDAR and PRINTSERVICE clear it and make it visible
     * instead.
     */
    private JCheckBox approveCheck = new JCheckBox();
    private JTextPane summaryPane;
    
    public SummaryPage() {
        // With no argument the page summarises a calendar project.
        this(ExportType.CALENDAR);
    }
    
    public SummaryPage(ExportType projectType) {
        super(true, true);
        this.projectType = projectType;
        // An exception anywhere in the layout is only printed. The page then keeps just the
        // components added before the failure, and summaryPane may stay null.
        try {
            setPanelColor(Color.WHITE);
            this.setLayout(new BorderLayout());
            
            approveCheck.setText("I have reviewed and approved my project and am ready to purchase.");
            approveCheck.setFocusable(false);
            approveCheck.setSelected(true);
            approveCheck.setVisible(false);
            
            // Fallback header if projectType matches none of the cases below, since the switch has
            // no default. A null projectType throws NullPointerException at the switch and lands
            // in the catch.
            String title = Messages.get("dialog.share.summary.photobook");
            switch (this.projectType) {
            	// The five print-style cases all deselect and show the checkbox, so the user must
            	// tick it before the page validates.
            	case PHOTOBOOK: {
            		title = Messages.get("dialog.share.summary.photobook");
            		
            		approveCheck.setSelected(false);
            		approveCheck.setVisible(true);
            		break;
            	}
            	case GREETINGCARD: {
            		title = "Please review your greeting card settings for accuracy.";
            		
            		approveCheck.setSelected(false);
            		approveCheck.setVisible(true);
            		break;
            	}
            	case TRADINGCARD: {
            		title = "Please review your trading card settings for accuracy.";
            		
            		approveCheck.setSelected(false);
            		approveCheck.setVisible(true);
            		break;
            	}
            	case CALENDAR: {
            		title = "Please review your calendar settings for accuracy.";
            		
            		approveCheck.setSelected(false);
            		approveCheck.setVisible(true);
            		break;
            	}
            	case PRINTSERVICE: {
            		title = "Please review your individual page settings for accuracy.";
            		
            		approveCheck.setSelected(false);
            		approveCheck.setVisible(true);
            		break;
            	}
            	// Export-only cases leave the checkbox hidden and selected, so they never block on
            	// approval.
            	case JPEG: {
            		title = "Please review your export settings for accuracy.";
            		
            		break;
            	}
            	case ISO: {
            		title = "Please review your DVD ISO export settings for accuracy.";
            		
            		break;
            	}
            	case DVD: {
            		title = "Please review your DVD Video export settings for accuracy.";
            		
            		break;
            	}
            	case INTERACTIVE: {
            		// The message takes the localized word for the project as its argument, as the
            		// ISO variant below does.
            		title =  Messages.get("BookSummary.ReviewProjectExport", Messages.get("BookSummary.Project"));
            		
            		break;
            	}
            	case INTERACTIVE_ISO: {
            		title =  Messages.get("BookSummary.ReviewProjectISO", Messages.get("BookSummary.Project"));

            		break;
            	}
            	case MOVIE: {
            		title = "Please review your Movie export settings for accuracy.";
            		
            		break;
            	}
            }
            // header
            JXLabel lbl = new JXLabel(title);
            // headerFont comes from the superclass; line wrapping lets a long title break over
            // lines in the NORTH region.
            lbl.setFont(headerFont);
            lbl.setLineWrap(true);
            lbl.setForegroundPainter(null);
            this.add(lbl, BorderLayout.NORTH);
            
            summaryPane = new JTextPane();
            // Read-only because the pane only shows text; renderingPage replaces its contents
            // wholesale.
            summaryPane.setEditable(false);
            summaryPane.setMargin(new Insets(10, 10, 10, 10));
            JScrollPane scrollPane = new JScrollPane(summaryPane);
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            // With no horizontal scroll bar the text pane wraps long lines to the viewport width,
            // and only vertical scrolling is left.
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            // Asks for no more room than the other pages, so a long summary wraps and scrolls
            // instead of widening the wizard past the screen.
            scrollPane.setPreferredSize(new Dimension(300, 200));
            JPanel summaryPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbC = new GridBagConstraints();
            gbC.anchor = GridBagConstraints.NORTHWEST;
            gbC.fill = GridBagConstraints.BOTH;
            // BOTH fill with weight 1.0 on each axis makes the scroll pane take all the space
            // GridBagLayout gives the center panel.
            gbC.weightx = gbC.weighty = 1.0;
            summaryPanel.add(scrollPane, gbC);
            this.add(summaryPanel, BorderLayout.CENTER);
            
            // Added for every type; for export types it stays invisible.
            this.add(approveCheck, BorderLayout.SOUTH);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected final void renderingPage() {
        super.renderingPage();
        
        StringBuilder summary = new StringBuilder();
        
        // collect project name
        String projectName = FileNames.baseName(AppContext.instance.getProject().projectFile.getName());
        summary.append("Project Name").append(": ").append(projectName).append("\n\n");
        
        // One variable is reused for every lookup. Each new getWizardData call overwrites it, so a
        // value must be tested before the next read.
        Object val = null;
        switch (this.projectType) {
            case PHOTOBOOK: {
                // collect cover type
                String coverText = "Cloth or Leather Cover";
                val = getWizardData("PhotoRadioButton");
                // Comparing with equals rather than casting means a missing or non-Boolean value
                // just counts as not selected.
                if (val != null && val.equals(Boolean.TRUE)) {
                    coverText = "Photo Cover";
                }
                summary.append("Cover Type").append(": ").append(coverText).append("\n\n");
                
                // collect spine text
                if (val != null && val.equals(Boolean.TRUE)) {
                    // collect spine text
                    summary.append("Spine Text").append(": ");
                    val = getWizardData("NoSpineText");
                    if (val != null && val.equals(Boolean.TRUE)) {
                        summary.append("None").append("\n");
                    } else {
                        // gather spine text
                        val = getWizardData("SpineText");
                        // Appended as-is after "Spine Text: "; StringBuilder writes a null value
                        // as the text "null".
                        summary.append(val).append("\n");
                        
                        // gather color
                        val = getWizardData("SpineBlackText");
                        if (val != null && val.equals(Boolean.TRUE)) {
                            summary.append("Spine Text Color").append(": ").append("Black").append("\n");
                        } else {
                            summary.append("Spine Text Color").append(": ").append("White").append("\n");
                        }
                        
                        // gather face
                        boolean disableSpineFont = FeatureFlags.getInstance().get("DisableSpineFontOptions");
                        // When the feature flag is on, the font and size lines are left out
                        // entirely.
                        if (!disableSpineFont) {
                            val = getWizardData("SpineFont");
                            summary.append("Spine Text Font").append(": ").append(val).append("\n");
                            
                            // gather size
                            val = getWizardData("SpineFontSize");
                            summary.append("Spine Text Size").append(": ").append(val).append("\n");
                        }
                    }
                    // gather background
                    val = getWizardData("SpineColor");
                    if (val != null) {
                        // SpineColor must be an Integer holding packed RGB, or the cast throws
                        // ClassCastException. For example 0x336699 gives red 51, green 102 and
                        // blue 153.
                        Color c = new Color(((Integer)val).intValue());
                        summary.append("Spine Color (RGB value)").append(": ")
                        	.append("red").append(" - ").append(c.getRed()).append(", ")
                            .append("green").append(" - ").append(c.getGreen()).append(", ")
                            .append("blue").append(" - ").append(c.getBlue()).append("\n");
                    } else {
                        summary.append("Spine Color").append(": ").append("White").append("\n");
                    }
                    
                    summary.append("\n");
                }
                
                // gather image quality
                val = getWizardData("Quality");
                if (val != null) {
                    // Quality is printed with a percent sign, so a stored 85 reads "Image Quality:
                    // 85%".
                    summary.append("Image Quality: ").append(val).append("%\n\n");
                }
                
                // Cleared on every render, so a user who returns to this page has to approve
                // again.
                approveCheck.setSelected(false);
                break;
            }
            // Greeting and trading cards share one body that reports only image quality.
            case GREETINGCARD:
            case TRADINGCARD: {
                // gather image quality
                val = getWizardData("Quality");
                if (val != null) {
                    summary.append("Image Quality: ").append(val).append("%\n\n");
                }
                
                approveCheck.setSelected(false);
                break;
            }
            
            case CALENDAR: {
                // collect calendar type
                String calTypeText = "Two Pages Per Month";
                // The calendar reads as two pages per month unless the one-page flag is exactly
                // Boolean.TRUE.
                val = getWizardData("Calendar_1PageOption");
                if (val != null && val.equals(Boolean.TRUE)) {
                    calTypeText = "One Page Per Month";
                }
                summary.append("Calendar Type: ").append(calTypeText).append("\n\n");
                
                // gather image quality
                val = getWizardData("Quality");
                if (val != null) {
                    summary.append("Image Quality: ").append(val).append("%\n\n");
                }
                
                approveCheck.setSelected(false);
                break;
            }
            case PRINTSERVICE: {
            	 // gather image quality
                val = getWizardData("Quality");
                if (val != null) {
                    summary.append("Image Quality: ").append(val).append("%\n\n");
                }
                
                approveCheck.setSelected(false);
            	break;
            }
            case JPEG: {
                // gather image quality
                val = getWizardData("Quality");
                if (val != null) {
                    summary.append("Image Quality: ").append(val).append("%\n\n");
                }
            	break;
            }
            case ISO: {
            	// ISO adds its own line and then falls through into the DVD case. It therefore
            	// also reports burn, loop and still-duration settings when those keys are present.
            	String isoText = "DVD Output: ";
            	val = getWizardData("dvdIsoRadio");
            	if (val != null && val.equals(Boolean.TRUE)) {
            		summary.append(isoText).append("Create DVD iso image").append("\n\n");
            	}
            	
            	//fall through and inherit from DVD case
            }
            case DVD: {
            	// collect output destination
            	String dvdDestText = "DVD Output: ";
            	val = getWizardData("dvdBurnRadio");
            	if (val != null && val.equals(Boolean.TRUE)) {
            		summary.append(dvdDestText).append("Burn DVD directly to disc").append("\n\n");
            		
            		// The two platforms store different shapes under the same keys. Windows stores
            		// a DeviceInfo and an Integer speed; the others store a DeviceEntry and a
            		// list.
            		if (UiUtils.isWindows()) {
            			// Stays null when no DeviceInfo is stored or opening fails, and
            			// getWriteSpeed receives it in that state.
            			JStarBurnBurnerGrabber burner = null;
            			
	            		// collect drive info
	            		val = getWizardData("deviceInfo");
	            		if (val != null && (val instanceof DeviceInfo)) {
	            			DeviceInfo info = (DeviceInfo)val;
	            			try {
	            				burner = BurnUtils.openBurner(info);
	            			} catch (JStarBurnException ex) {
	            				// A failure to open the drive is reported, but the summary goes
	            				// on, still showing the drive name.
	            				ErrorReporter.report(ex);
	                		}
	            			
	            			String dvdDrive = info.getProductId();
	        				// Drops the first four characters of the device name; a six-character
	        				// name leaves its last two. A name shorter than four throws
	        				// StringIndexOutOfBoundsException.
	        				String paddedDrive = info.getDeviceName().substring(4);
	        				
	            			// The drive is shown as product id followed by the shortened device
	            			// name in parentheses.
	            			dvdDrive += " (" + paddedDrive + ")";
	            			
	            			summary.append("DVD Drive").append(": ").append(dvdDrive).append("\n\n");
	            		}
	            			
	            		// collect speed setting
	            		val = getWizardData("speedInKbps");
	            		if (val != null && (val instanceof Integer)) {
	            			try {
	            				int writeSpeed = BurnUtils.getWriteSpeed(burner, (Integer)val);
	            				
	            				// With a writeSpeed of 8 and a stored 11080 this reads "Write
	            				// Speed: 8X (11080 Kb/s)".
	            				summary.append("Write Speed").append(": ").append(writeSpeed).append("X (").append(val).append(" Kb/s)\n\n");
	            			} catch (JStarBurnException ex) {
	            				ErrorReporter.report(ex);
	                		}
	            		}
            		} else { // non-Windows settings
	            		// collect DVD setting
	            		val = getWizardData("deviceInfo");
	            		if (val != null && (val instanceof DeviceEntry)) {
	            			DeviceEntry info = (DeviceEntry)val;	
	            			
	            			summary.append("DVD Drive").append(": ").append(info.getLabel()).append("\n\n");
	            		}
		
	            		// collect speed setting
	            		val = getWizardData("speedInKbps");
	            		if (val != null && (val instanceof ArrayList<?>)) {
	            			// The list must have at least two String entries. Index 1 is shown as
	            			// the speed label and index 0 as the Kb/s figure.
	            			ArrayList<?> deviceRecord = (ArrayList<?>)val;
	            			
	            			summary.append("Write Speed").append(": ").append((String)deviceRecord.get(1))
	            				.append(" (").append((String)deviceRecord.get(0)).append(" Kb/s)\n\n");
	            		}
            		}
            		
            		// collect verify setting
            		val = getWizardData("verifyCheck");
            		if (val != null) {
            			// Yes or No comes from the localized messages, depending on whether the
            			// stored value is Boolean.TRUE.
            			String verifyInd = val.equals(Boolean.TRUE) ? Messages.get("Yes") : Messages.get("No");
            			summary.append("Verify Disc").append(": ").append(verifyInd).append("\n\n");
            		}
            		
            		// collect erase setting
            		val = getWizardData(BurnUtils.ERASE_KEY);
            		if (val != null) {
            			summary.append("Erase ReWritable Disc: Yes\n\n");
            		}
            	}
            		
            	// gather DVD loop option
            	String loopText = "DVD Play Sequence: ";
            	val = getWizardData("loopDVDRB");
            	// The instanceof test means a non-Boolean stored value prints no play-sequence
            	// line at all.
            	if (val != null && (val instanceof Boolean)) {
            		if (val.equals(Boolean.TRUE)) {
            			summary.append(loopText).append("Loop DVD continuously").append("\n\n");
            		} else {
            			summary.append(loopText).append("Play DVD through once").append("\n\n");
            		}
            	}
            	
            	// gather DVD wait duration
            	val = getWizardData("waitDVDCombo");
            	if (val != null && (val instanceof String)) {
            		summary.append("Still Page Duration: ").append((String)val).append("\n\n");
            	}

            	break;
            }
            // Mirrors the DVD burn branch but labels the drive "Optical Drive" and reports no loop
            // or still-duration options.
            case INTERACTIVE: {
            	summary.append(
            			Messages.get("BookSummary.BurnProject", Messages.get("BookSummary.Project")));
            	
            	// gather CD options
            	val = getWizardData("cdBurnRadio");
            	if (val != null && val.equals(Boolean.TRUE)) {
            		// Same platform split as the DVD case: DeviceInfo and Integer speed on
            		// Windows, DeviceEntry and a two-entry list elsewhere.
            		if (UiUtils.isWindows()) {
            			JStarBurnBurnerGrabber burner = null;
            			
	            		// collect drive info
	            		val = getWizardData("deviceInfo");
	            		
	            		if (val != null && (val instanceof DeviceInfo)) {
	            			DeviceInfo info = (DeviceInfo)val;
	            			try {
	            				burner = BurnUtils.openBurner(info);
	            			} catch (JStarBurnException ex) {
	            				ErrorReporter.report(ex);
	                		}
	            			
	            			String dvdDrive = info.getProductId();
	        				// Same shortening as the DVD branch: the first four characters of the
	        				// device name are dropped before it goes in parentheses.
	        				String paddedDrive = info.getDeviceName().substring(4);
	        				
	            			dvdDrive += " (" + paddedDrive + ")";
	            			
	            			summary.append("Optical Drive").append(": ").append(dvdDrive).append("\n\n");
	            		}
	            			
	            		// collect speed setting
	            		val = getWizardData("speedInKbps");
	            		if (val != null && (val instanceof Integer)) {
	            			try {
	            				int writeSpeed = BurnUtils.getWriteSpeed(burner, (Integer)val);
	            				
	            				summary.append("Write Speed").append(": ").append(writeSpeed).append("X (").append(val).append(" Kb/s)\n\n");
	            			} catch (JStarBurnException ex) {
	            				ErrorReporter.report(ex);
	                		}
	            		}
            		} else { // non-Windows settings
	            		// collect drive setting
	            		val = getWizardData("deviceInfo");
	            		if (val != null && (val instanceof DeviceEntry)) {
	            			DeviceEntry info = (DeviceEntry)val;	
	            			
	            			summary.append("Optical Drive").append(": ").append(info.getLabel()).append("\n\n");
	            		}
		
	            		// collect speed setting
	            		val = getWizardData("speedInKbps");
	            		if (val != null && (val instanceof ArrayList<?>)) {
	            			ArrayList<?> deviceRecord = (ArrayList<?>)val;
	            			
	            			summary.append("Write Speed").append(": ").append((String)deviceRecord.get(1))
	            				.append(" (").append((String)deviceRecord.get(0)).append(" Kb/s)\n\n");
	            		}
            		}
            		
            		// collect verify setting
            		val = getWizardData("verifyCheck");
            		if (val != null) {
            			String verifyInd = val.equals(Boolean.TRUE) ? Messages.get("Yes") : Messages.get("No");
            			summary.append("Verify Disc").append(": ").append(verifyInd).append("\n\n");
            		}
            		
            		// collect erase setting
            		val = getWizardData(BurnUtils.ERASE_KEY);
            		if (val != null) {
            			summary.append("Erase ReWritable Disc: Yes\n\n");
            		}
            	}
            	
            	break;
            }
            case INTERACTIVE_ISO: {
            	// An ISO-only interactive export reports just this one localized line.
            	summary.append(
            			Messages.get("BookSummary.CreateISO", Messages.get("BookSummary.Project")));
            	
            	break;
            }
            case MOVIE: {
            	// Each selected movie radio appends its label. If none is TRUE only the blank line
            	// is added, and several TRUE values would run together on one line.
            	String movieTypeText = "Movie Type: ";
            	val = getWizardData("movieHighRadio");
            	if (val != null && val.equals(Boolean.TRUE)) {
            		summary.append(movieTypeText).append(Messages.get("dialog.share.option.movie.high"));
            	}
            	val = getWizardData("movieMediumRadio");
            	if (val != null && val.equals(Boolean.TRUE)) {
            		summary.append(movieTypeText).append(Messages.get("dialog.share.option.movie.medium"));
            	}
            	val = getWizardData("movieWebRadio");
            	if (val != null && val.equals(Boolean.TRUE)) {
            		summary.append(movieTypeText).append(Messages.get("dialog.share.option.movie.web"));
            	}
            	val = getWizardData("movieiPodRadio");
            	if (val != null && val.equals(Boolean.TRUE)) {
            		summary.append(movieTypeText).append(Messages.get("dialog.share.option.movie.iPod"));
            	}
            	summary.append("\n\n");
            	
            	// gather wait duration
            	val = getWizardData("waitMovieCombo");
            	// Still-page duration is shown only when stored as a String, as it is for DVD.
            	if (val != null && (val instanceof String)) {
            		summary.append("Still Page Duration: ").append((String)val).append("\n\n");
            	}
            	
            	break;
            }
        }
        
        // The output folder is reported for every project type whenever one was stored.
        val = getWizardData("OutputDir");
        if (val != null) {
            summary.append(Messages.get("dialog.export.title.location")).append(": ").append(val).append("\n\n");
        }
        
        // collect all pages
        StringBuilder sb = new StringBuilder();
        // Pages are read from keys "Order:0", "Order:1" and onward, up to the first missing key.
        // The post-increment leaves i one past the number of pages read plus one. Three keys end
        // with i = 4, giving a count of 3.
        int i = 0;
        val = this.getWizardData("Order:" + i++);
        while (val != null) {
            // Each value must be a numeric String, or Integer.valueOf throws
            // NumberFormatException. -1 means a blank page; other values are zero-based, so 4
            // shows as page 5.
            int intVal = Integer.valueOf((String)val).intValue();
            if (intVal == -1) {
                sb.append("Blank Page");
            } else {
                sb.append(MessageFormat.format(Messages.get("PageSelectionPanel.Page"), intVal + 1));
            }
            val = this.getWizardData("Order:" + i++);
            // The comma is added only when another entry follows, so the list has no trailing
            // separator.
            if (val != null) {
                sb.append(", ");
            }
        }
        // With no Order keys, i ends at 1, so the page count line is skipped.
        if (i-1 > 0) {
            String addendum = "";
            // Only photobooks with a photo cover get the note that the count includes cover pages.
            if (this.projectType == ExportType.PHOTOBOOK) {
                val = getWizardData("PhotoRadioButton");
                if (val != null && val.equals(Boolean.TRUE)) {
                    addendum = " (includes Photo Cover pages)";
                }
            }
            summary.append("Number of Pages").append(": ").append(i - 1).append(addendum).append("\n\n");
        }
        if (sb.length() > 0) {
            // The page order goes last and without a trailing newline.
            summary.append("Page Order").append(": ").append(sb);
        }
        // Replaces any earlier text in the pane with the freshly built summary.
        this.summaryPane.setText(summary.toString());
    }
    
    @Override
    protected final String validateContents(Component component, Object event) {
        if (this.approveCheck.isSelected()) {
            return null;
        } else {
            return "  ";
        }
    }

    public static String getDescription() {
        // A fixed label for this page, available without an instance.
        return "Summary";
    }
}
