package com.gallarel.dlog.wizard;

import com.gallarel.framework.AppContext;
import com.gallarel.renderer.ExportJpegImagesWorker.ExportType;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.ExtensionFilter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;
import com.gallarel.util.TextFieldKeyListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXLabel;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Wizard page where a location to save the output is selected.
 */
public class LocationPage extends StyledWizardPage 
{
	/**
	 * Shared by all LocationPage instances; only debug output goes through it.
	 */
	private static Logger log = Logger.getLogger(LocationPage.class);
	
	//The file chooser component used to select an output directory.
	private JFileChooser chooser;
	
	//The type of the output we are choosing a location for
	private ExportType kind;
	
	//The label in the page header
	private JXLabel locationLabel;
	
	//The name of the file to create (when the output type is a single file)
	protected JTextField fileNameField;
	
	//File filters for the different output types.
	private ExtensionFilter isoFilter = new ExtensionFilter( new String[] {"iso"}, "ISO (*.iso)");
	/**
	 * A movie output uses exactly one of these two filters, chosen by the "movieHighRadio" wizard
	 * value.
	 */
	private ExtensionFilter movFilter = new ExtensionFilter( new String[] {"mov"}, "MOV (*.mov)");
	private ExtensionFilter dvFilter = new ExtensionFilter( new String[] {"dv"}, "DV (*.dv)");
	
	/**
	 * Creates an instance of the LocationPage panel for creating calendars.
	 */
	public LocationPage()
	{
		// Without an explicit kind the page picks a folder for calendar output.
		this( ExportType.CALENDAR);
	}
		
	public LocationPage( ExportType kind)
	{
		this.kind = kind;
		
		try
		{
			setPanelColor( Color.WHITE);
			setLayout( new BorderLayout(0, 5));
			
			//Header text:
			String txt = null;
			
			// Kinds with no case here leave txt null, so the header label is built with no text.
			switch( kind)
			{
			case PHOTOBOOK: 
				txt = Messages.get("dialog.export.header.location.photobook"); 
				break;
			case JPEG: 
				txt = Messages.get("dialog.export.header.location"); 
				break;
			case CALENDAR: 
				txt = Messages.get("dialog.export.header.location.calendar"); 
				break;
			case TRADINGCARD: 
			case GREETINGCARD: 
				txt = Messages.get("dialog.export.header.location.card"); 
				break;
			case ISO: 
				txt = Messages.get("dialog.export.header.location.iso"); 
				break;
			case INTERACTIVE_ISO: 
				txt = Messages.get("wizard.interactive.iso.location");
				break;
			case MOVIE: 
				txt = Messages.get("wizard.movie.location");
				break;
			case PRINTSERVICE: 
				txt = Messages.get("dialog.export.header.location.professional"); 
				break;
			}
			
			locationLabel = new JXLabel( txt);
			locationLabel.setFont( headerFont);
			locationLabel.setForegroundPainter( null);
			locationLabel.setLineWrap( true);
			locationLabel.setBorder( BorderFactory.createEmptyBorder(0, 10, 0, 10));
			add( locationLabel, BorderLayout.NORTH);
			
			//Setup the file name field (for single file outputs):
			fileNameField = new JTextField();
			fileNameField.setName( "fileName");
			fileNameField.addKeyListener( new TextFieldKeyListener( fileNameField));
			// Each page gets its own OutputDirPage instance as a focus listener on the name field.
			fileNameField.addFocusListener( new OutputDirPage( this));
			
			//Setup file chooser:
			chooser = new JFileChooser();
			chooser.setName( "OutputDir");
			
			//Don't show buttons
			chooser.setControlButtonsAreShown( false);
			
			chooser.setMultiSelectionEnabled( false);
			// Called before the chooser is shown. It runs again on every renderingPage, because
			// the movie filter can change after construction.
			updateFileFilters();
			
			FileNames.setupChooser( chooser, false);
			
			// Only movies start in a remembered folder; the other kinds start where setupChooser
			// leaves the chooser.
			if( kind == ExportType.MOVIE)
			{
				chooser.setCurrentDirectory( new File( Preferences.getInstance().movieDirectory));
			}
			
			//Respond to folder navigation properties.  
			chooser.addPropertyChangeListener( new ChooserPropertyListener(this));
			
			// Only these kinds save a single file, so only they get a file name field above the
			// chooser.
			if( kind == ExportType.ISO || kind == ExportType.INTERACTIVE_ISO || kind == ExportType.MOVIE)
			{
				//Add file chooser and label:
				JLabel fl = new JLabel( "File name:");
				Box box = Box.createHorizontalBox();
				box.add( Box.createHorizontalStrut( 5));
				box.add( fl);
				box.add( Box.createHorizontalStrut( 5));
				box.add( fileNameField);
				box.add( Box.createHorizontalStrut( 200));
				
				Box outer = Box.createVerticalBox();
				outer.add( box);
				outer.add( Box.createVerticalStrut( 2));
				outer.add( chooser);
				
				add( outer, BorderLayout.CENTER);
			}
			else
			{
				add( chooser, BorderLayout.CENTER);
			}
		}
		catch( Exception e)
		{
			// A failure here is reported rather than thrown, so the wizard still gets a page,
			// possibly with parts missing.
			ErrorReporter.report( e);
		}
	}

	public static String getDescription()
	{
		return Messages.get("dialog.export.title.location");
	}
	
	protected void renderingPage()
	{
		super.renderingPage();
		
		updateFileFilters();
		
		//Select the default (or previously selected) file name:
		fileNameField.setText( "");
		// The field was cleared just above, so this yields the default name with its extension
		// instead of keeping earlier typed text.
		File output = getOutputFile();
		fileNameField.setText( output.getName());
		
		// Stored on each showing so the wizard data always holds a File, even if the user never
		// changes anything.
		putWizardData( "OutputDir", output);
	}
	
	/**
	 * Stores the current output file in the wizard data.
	 */
	protected void recycle()
	{
		//Store the new output file in WizardData:
		File output = getOutputFile();
		putWizardData( "OutputDir", output);
	}
	
	/**
	 * Update the file filters for the currently picked output type.
	 */
	private void updateFileFilters()
	{
		// ISO and movie kinds never set a selection mode here. getOutputFile and confirmOverwrite
		// treat any mode other than DIRECTORIES_ONLY as a single-file save.
		if( kind == ExportType.ISO || kind == ExportType.INTERACTIVE_ISO)
		{
			chooser.setAcceptAllFileFilterUsed( false);
			chooser.addChoosableFileFilter( isoFilter);
		}	
		else if( kind == ExportType.MOVIE)
		{
			chooser.setAcceptAllFileFilterUsed( false);
			ExtensionFilter selected = movFilter;
			
			Object o = getWizardData( "movieHighRadio");
			if( o != null && o.equals( Boolean.TRUE))
			{
				selected = dvFilter;
			}			
			
			//Replace whichever movie filter was added before
			chooser.removeChoosableFileFilter( movFilter);
			chooser.removeChoosableFileFilter( dvFilter);
			chooser.addChoosableFileFilter( selected);
		}
		else
		{
			chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY);
		}
	}

	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
	{
		// Next and Finish share one check so they cannot disagree.
		return confirmOverwrite();
	}

	public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard)
	{
		return confirmOverwrite();
	}
	
	/**
	 * Confirm that exported files can be overwritten if they already exists.
	 * allowFinish and allowNext remain consistent if they both use this method
	 * for this check. 
	 */
	private WizardPanelNavResult confirmOverwrite()
	{
		// This must come before getOutputFile, which reads the project through
		// AppContext.instance.
		if( AppContext.instance == null)
		{
			//No application context, so the output file/folder can't be
			//checked (just allow this step to complete)
			return WizardPanelNavResult.PROCEED;
		}

		File output = getOutputFile();
		// Stored before the dialog, so the wizard data matches the chosen location even if the
		// user stays on the page.
		putWizardData( "OutputDir", output);
		log.debug( "Output folder: "+ output);
		
		if( output.exists())
		{
			//Either a folder or a file with the same name exists,
			//so ask the user what to do with it.
			JXLabel pane = null;
			String title = null;
			
			if( output.isDirectory())
			{
				//This is a folder "overwrite" conflict:
				title = "Project Output Folder Exists";
				
				StringBuilder sb = new StringBuilder();
				sb.append( "A \"").append( output.getName()).append( "\" project ");
				sb.append( "ouput folder already exists.\n\n");
				sb.append( "Would you like to delete the contents of the existing output folder before ");
				sb.append( "exporting new pages?");
				
				pane = new JXLabel( sb.toString());
			}
			else //output is an iso file
			{
				//This is "ISO file exist" confirmation dialog:
				title ="ISO File Exists";
				
				StringBuilder sb = new StringBuilder();
				
				sb.append( "A \"").append( output.getName()).append( "\" file ");
				sb.append( "already exists in this location.\n\n");
				sb.append( "Would you like to delete the existing file before continuing?\n\n");
				sb.append( "If you choose No, you will have to enter a different file name or select a different ");
				sb.append( "folder in order to continue.");
				
				pane = new JXLabel( sb.toString());
			}
			
			pane.setForegroundPainter( null);
			((JXLabel)pane).setLineWrap( true);
			((JXLabel)pane).setMaxLineSpan( 400);
						
			//Show a confirmation dialog to the user:
			int result = JOptionPane.showConfirmDialog( this, pane, title, 
													JOptionPane.YES_NO_CANCEL_OPTION, 
													JOptionPane.WARNING_MESSAGE);
			
			// Yes deletes in both modes and then proceeds. Cancel and closing the dialog never
			// delete.
			if( result == JOptionPane.YES_OPTION)
			{
				//Delete the output folder contents
				FileNames.delete( output);
			}
			
			// In folder mode, No proceeds into the existing folder and keeps its contents. In file
			// mode, No stays on the page.
			if( chooser.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY)
			{
				// directory selection
				if( result == JOptionPane.CANCEL_OPTION || 
								result == JOptionPane.CLOSED_OPTION)
				{
					//Stay on the current wizard step so that the user can
					//choose a different output folder
					return WizardPanelNavResult.REMAIN_ON_PAGE;
				}
			}
			else // Save single file
			{
				if( result == JOptionPane.CANCEL_OPTION || 
								result == JOptionPane.CLOSED_OPTION	||
								result == JOptionPane.NO_OPTION)
				{
					//Stay on the current wizard step so that the user can
					//choose a different output file
					return WizardPanelNavResult.REMAIN_ON_PAGE;
				}
			}
		}
		
		//Let the wizard move on to the next step
		return WizardPanelNavResult.PROCEED;
	}
		
	/**
	 * Get the selected output file to use for the currently picked output
	 * product type. Depending on the product type, this may return a folder 
	 * or a file name.
	 */
	protected final File getOutputFile()
	{
		// The folder shown in the chooser is used, not a selected entry inside it.
		File dir = chooser.getCurrentDirectory();
		
		//Use the working book file name as the default:
		String name = FileNames.baseName( AppContext.instance.getProject().projectFile.getName());
		
		// Folder names get a kind suffix, e.g. "Trip" gives "Trip_CALENDAR" or "Trip_CARDS". Kinds
		// without a case keep the bare name.
		if( chooser.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY)
		{	
			//Returns a directory name:		
			switch( kind)
			{
			case PHOTOBOOK: 
				name = name.concat( Messages.get("dialog.export.location.suffix.book")); 
				break;
			case JPEG:
				{
					Boolean b = (Boolean) getWizardData( "JpegRadioButton");
					// Only an explicit FALSE gives PNG. Null (option never shown) and TRUE both
					// give "_JPEG".
					if (b != null && !b.equals( Boolean.TRUE))
						name = name.concat( "_PNG");
					else
						name = name.concat( "_JPEG");
				}
				break;
			case CALENDAR: name = name.concat( "_CALENDAR"); break;			
			case TRADINGCARD: name = name.concat( "_CARDS"); break;
			case GREETINGCARD: name = name.concat( "_CARD"); break;
			case PRINTSERVICE: name = name.concat( "_PAGES"); break;
			}
		}
		else //FILES_ONLY selected
		{
			//Returns a file name:
			String typed = fileNameField.getText();
			// Typed text is used as it is; an extension is only added to the default name.
			if( typed.length() > 0)
				name = typed;
			else
				name = withExtension( name);
		}
		
		return new File( dir, name);
	}
	
	protected final String withExtension( String name)
	{
		// An empty name stays empty. Examples: ISO "Trip" gives "Trip_DVD.iso", INTERACTIVE_ISO
		// "Trip" gives "Trip.iso", and a name already ending in ".iso" is unchanged.
		if (name.length() > 0)
			switch (kind)
			{
			case ISO:
				if (!name.endsWith(".iso"))
					name = name.concat("_DVD.iso");
				break;
			case INTERACTIVE_ISO:
				if (!name.endsWith(".iso"))
					name = name.concat(".iso");
				break;
			case MOVIE:
				Object o = getWizardData("movieHighRadio");
				if (o != null && o.equals(Boolean.TRUE))
				{
					if (!name.endsWith(".dv"))
						name = name.concat(".dv");
				}
				else if (!name.endsWith(".mov"))
					name = name.concat(".mov");
				break;
			}

		return name;
	}
	
	@Override
	protected String validateContents( Component component, Object event)
	{		
		// Only an empty name field blocks the page; every other component always validates.
		if( component != null && 
			component.equals( fileNameField) && 
			fileNameField.getText().length() == 0)
		{
			return "The file name cannot be empty";		
		}
		
		return null;
	}
}
