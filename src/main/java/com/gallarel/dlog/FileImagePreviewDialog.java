/*
 * Shows a file chooser beside a preview pane and, once it hides itself, reports the chosen path
 * through getFileName and succeeded. The extension string picks one of two modes: photo mode
 * accepts files, and album mode accepts supported project folders. In album mode the preview shows
 * up to six page thumbnails, switched by moving the mouse across it. Chooser selection and
 * directory events drive the inner ImagePreview, which loads images into fields of the enclosing
 * dialog (previewFile, previewImage, albumThumbnails, loadFailed) that both classes read and
 * write. ProjectFileView gives project folders their own icons and display names in the chooser.
 */
package com.gallarel.dlog;

import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Res;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileView;

import org.apache.log4j.Logger;

/**
 * The result is read after the dialog hides: fileName holds the last path that matched the mode,
 * success is set only by an approve action, and loadFailed overrides success when the photo
 * preview could not be loaded.
 */
public class FileImagePreviewDialog extends FadeDialog implements ActionListener, PropertyChangeListener {
    
	/**
	 * CHOOSEPHOTO selects single files; CHOOSEALBUM selects project folders and turns on thumbnail
	 * switching by mouse motion in the preview.
	 */
	public enum Mode { CHOOSEPHOTO, CHOOSEALBUM };
	private static Logger logger = Logger.getLogger(FileImagePreviewDialog.class);
	
    protected JFileChooser chooser;
    protected String fileName = null;
    protected boolean success = false;
    
    /**
     * Set by ImagePreview.loadImage in photo mode when no preview image results, and reset in
     * propertyChange before each new load; while it is true, succeeded returns false.
     */
    boolean loadFailed = false;
    
    private Icon headerIcon;
    protected DialogHeaderPanel header;
    private javax.swing.JLabel selectionLabel;
    Mode mode;
    private ImagePreview previewPanel;
    /**
     * Page thumbnails of the previewed project folder; allocated only in album mode, so it stays
     * null in photo mode.
     */
    ArrayList<Image> albumThumbnails;
    Image previewImage;
	/**
	 * The file being previewed; for a project folder, loadImage replaces it with the folder's
	 * first existing page file.
	 */
	File previewFile;
    
    public FileImagePreviewDialog(    	
        final java.awt.Frame owner, 
        String headerText,
        String StartDirectory      
    ){
        super(owner, headerText, true);        
        // Comma list of image suffixes; it goes through the same mode test as any other list, so
        // it yields photo mode unless it begins with the project extension resource.
        String extensions = "jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa";
        setupDialog(headerText, StartDirectory,extensions);
    }
        
    public FileImagePreviewDialog(    	
        final java.awt.Frame owner, 
        String headerText,
        String startDirectory,
        String extensions
    ){
        super(owner, headerText, true);
        setupDialog(headerText, startDirectory, extensions);
    }
    
    public FileImagePreviewDialog(    	
            final java.awt.Dialog owner, 
            String headerText,
            String startDirectory,
            String extensions
        ){
            super(owner, headerText, true);
            setupDialog(headerText, startDirectory, extensions);        
        }
        
    //========================================================================
    private void setupDialog(
        String dialogTitle,
        String StartDirectory,      
        String extensions
    ){            
        // A null start directory is passed through to JFileChooser, which then opens at its
        // default directory.
        final File directory = StartDirectory == null ? null : new File(StartDirectory);
        chooser = new JFileChooser(directory);           
        
        String filterTitle    = Res.get("YearbookImages");
        
        // The mode is chosen by prefix only: a list starting with the project extension resource
        // switches to album mode, which allows directories to be selected, shows project icons and
        // names, and allocates the thumbnail list.
        if(extensions.startsWith(Res.get("project_ext"))){ // PROJECT EXTENSIONS
        	mode = Mode.CHOOSEALBUM;
        	filterTitle = Utility.formatResAll("dialog.open.filter",  "AppName" );
        	chooser.setFileView(new ProjectFileView());
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            chooser.setApproveButtonText(Res.get("dialog.open.button.approve"));
            headerIcon = new ImageIcon(getClass().getResource("/images/dlg/album.png"));
            albumThumbnails = new ArrayList<Image>();
        }
        else { // PHOTO FILE EXTENSIONS            
        	mode = Mode.CHOOSEPHOTO;
            headerIcon = new ImageIcon(getClass().getResource("/images/dlg/camera.png"));
        }
   
        //Add the extensions
        UsableFileFilter filter;   
        // A list containing a comma is split on commas, otherwise on spaces, so both "jpg,png" and
        // "jpg png" give two suffixes.
        if(extensions.contains(",")){
            filter = new UsableFileFilter(Utility.toArray(extensions), filterTitle );
        }
        else { // no comma - probably space instead
            filter = new UsableFileFilter(Utility.toArray(extensions, " "), filterTitle );
        }
        
        chooser.setMultiSelectionEnabled(false);        
        // Removes the All Files choice so the chooser shows only entries matching the built
        // filter.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(filter);         
        chooser.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        try {
            
            header = new DialogHeaderPanel(
                dialogTitle,
                mode == Mode.CHOOSEALBUM
                	? Res.get("DirFilePreviewHeader")
                	: Res.format("FileImagePreviewDialog.HeaderText", Res.get("FileImagePreviewDialog.Type")),
                	headerIcon
            );
            
            // Created after mode has been set, because the ImagePreview constructor reads mode to
            // decide whether to listen for mouse motion.
            previewPanel = new ImagePreview();
            previewPanel.setPreferredSize(new Dimension(184,184));              
            
            JPanel previewContainer = new JPanel();
            previewContainer.setLayout(new BorderLayout());
            
            JPanel previewFrame = new JPanel();        
            previewFrame.setMinimumSize(new Dimension(128,128));            
            previewFrame.setPreferredSize(new Dimension(256,256));   

            JPanel descriptionPanel = new JPanel();
            selectionLabel = new javax.swing.JLabel(Res.get("SelectFile"), SwingConstants.LEFT);
            selectionLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            
            descriptionPanel.setLayout(new BorderLayout());
            descriptionPanel.add( new JSeparator(), BorderLayout.NORTH );
            descriptionPanel.add( selectionLabel, BorderLayout.SOUTH  ); 

            previewContainer.add(chooser         , BorderLayout.CENTER);   
            previewContainer.add(descriptionPanel, BorderLayout.SOUTH );   

            previewFrame.setLayout(new BorderLayout());            
            previewFrame.add(new JScrollPane( previewPanel ), BorderLayout.CENTER);            
            previewFrame.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 0, 12, 5), Res.get("Preview"), TitledBorder.CENTER, TitledBorder.CENTER));
            
            // The preview frame sits east of the chooser; pack then sizes the dialog from these
            // preferred sizes before it is centred on its owner.
            getContentPane().add( previewFrame, BorderLayout.EAST   );
            getContentPane().add( previewContainer, BorderLayout.CENTER );
            
            pack();
            setLocationRelativeTo(getOwner());            
            
            // Closing the window only hides it and never sets success.
            addWindowListener(new java.awt.event.WindowAdapter(){
                public void windowClosing(WindowEvent e){
                    setVisible(false);
                }                
            });

            // Approve and cancel buttons arrive at actionPerformed; selection and directory
            // changes arrive at propertyChange.
            chooser.addActionListener(this);
            chooser.addPropertyChangeListener(this);
            
        }
        catch (Exception e ){
            ErrorHandler.handleError(e);
        }
    }
    
    //========================================================================
    public String getFileName()
    {
        return fileName;
    }
    
    //========================================================================
    public boolean succeeded()
    {
    	// A failed photo preview vetoes the result even after the approve button was pressed.
    	if(loadFailed ){
        	return false;
    	}
        return success;
    }
    
    //========================================================================
    public void actionPerformed(ActionEvent e) {  
        // In album mode a folder the user has entered is not itself selected, so the current
        // directory stands in for a missing selection.
        File selectedFile = chooser.getSelectedFile();
        
        if(mode == Mode.CHOOSEALBUM && selectedFile == null) {
        	selectedFile = chooser.getCurrentDirectory();	
        }
        
        if (selectedFile != null ){
            // fileName is recorded only when the selection fits the mode: a regular file in photo
            // mode, or a supported project folder in album mode; anything else leaves the previous
            // value.
            if (( selectedFile.isFile()      && mode == Mode.CHOOSEPHOTO) ||
                ( selectedFile.isDirectory() && mode == Mode.CHOOSEALBUM && ProjectUtils.isSupportedProjectFolder(selectedFile))	
                ){
	        	fileName  = selectedFile.getPath();
	            // fileName is set for cancel as well, so callers must check succeeded; only the
	            // ApproveSelection command sets success.
	            if (e.getActionCommand().contentEquals("ApproveSelection")){
	                success = true;
	            }                
	        }        
        }
        
        // remove album images from memory
        if(albumThumbnails != null) {
        	// The list exists only in album mode, hence the null guard; each image is nulled in
        	// the list and flushed to release its pixel data before the list is cleared.
        	for(int img = 0; img < albumThumbnails.size(); img++){
        		Image temp = albumThumbnails.get(img);
        		albumThumbnails.set(img, null);
        		temp.flush();
        	}        	
        	albumThumbnails.clear();            	
        }
        previewImage = null; 
        	
        // Both approve and cancel end by hiding the dialog.
        setVisible(false);
    }
    
    //========================================================================
    public void propertyChange(PropertyChangeEvent e)
    {        
        // These property names are the values of JFileChooser's selected-file and
        // directory-changed constants.
        if (e.getPropertyName().equals("SelectedFileChangedProperty")){ 
           
            File selectedFile = (File)e.getNewValue();
            if (selectedFile == null)
            {
            	previewImage = null;
                previewPanel.repaint();
                return;
            }
            if (selectedFile.canRead()) {
            	// Clears a failure left by the previous selection before loading the new one.
            	loadFailed = false;
              	previewPanel.setFile( selectedFile );           	
            	previewPanel.loadImage();                                   
                previewPanel.repaint();
                selectionLabel.setText(Res.get("DblClickForFile"));
            }
            else {
            	// An unreadable entry that is not a regular file, such as a folder, gets its own
            	// message; in both cases the previous preview image stays on screen.
            	if(!selectedFile.isFile()){
            		selectionLabel.setText(Res.get("NotAFile"));
            		return;
            	}
            	selectionLabel.setText(Res.get("NotReadable"));
            }
        }
        else if (e.getPropertyName().equals("directoryChanged")) {
            File f = (File)e.getNewValue();
            logger.debug(f.getName());
            // In album mode, navigating into a supported project folder counts as choosing it: a
            // synthetic approve event is sent, and actionPerformed falls back to the current
            // directory if nothing is selected.
            if( f != null && mode == Mode.CHOOSEALBUM && ProjectUtils.isSupportedProjectFolder(f)){
        		actionPerformed(new ActionEvent(chooser,0,"ApproveSelection"));
            }
		}
    }
    
	/**
	 * Paints the loaded preview scaled to fit its bounds and, in album mode, swaps between page
	 * thumbnails as the mouse moves across it. Most of its state lives in the enclosing dialog's
	 * fields; only the scaled size is its own.
	 */
	public class ImagePreview
	    extends JComponent
	    implements MouseMotionListener
	{

	    /**
	     * Returned by getPreferredSize regardless of any setPreferredSize call, so the component
	     * always asks for 128 by 128.
	     */
	    private Dimension preferredSize = new Dimension(128, 128);
	    /**
	     * Drawing size of the preview, computed in loadImage and also used by mouseMoved as the
	     * width that is split among the thumbnails.
	     */
	    private int scaledHeight;
	    private int scaledWidth;
		private FileImagePreviewDialog owner;

	    public ImagePreview() {   
	        super();
	         owner = FileImagePreviewDialog.this;
	         if(owner.mode == Mode.CHOOSEALBUM){
	        	 addMouseMotionListener(this);
	         }
	    }

	    public Dimension getPreferredSize() {
	        return preferredSize;
	    }
	   
	    public void setFile(File file) {
	        // Only records the file; loadImage must be called afterwards to read it.
	        owner.previewFile = file;	        
	    }

	    public void loadImage(){
	        if (owner.previewFile == null) return;
	        // Cleared first so that a load that finds nothing, or throws, ends in the failure
	        // branch below.
	        owner.previewImage = null;  
	      
	        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));            
	        
	        try {
	        	
	        	// For a supported project folder the preview becomes its pages: the old thumbnails
	        	// are released, previewFile moves to the first page file that exists, and
	        	// thumbnails are gathered for hovering.
	        	if(owner.previewFile.isDirectory()&& owner.mode == Mode.CHOOSEALBUM && ProjectUtils.isSupportedProjectFolder(owner.previewFile)){
	        		File f = ProjectUtils.getProjectPath(owner.previewFile);
        			
        			File[] projects =  ProjectUtils.getProjectPageFiles(f);
	        		
	        		// remove old images
	            	for(int img = 0; img < owner.albumThumbnails.size(); img++){
	            		Image temp = owner.albumThumbnails.get(img);
	            		owner.albumThumbnails.set(img, null);
	            		temp.flush();
	            	}
	            	owner.albumThumbnails.clear();            	
	            	
	        		// set preview file
	        		if(projects.length > 0){
	 	  	            setFile(null);
	        			// Stops at the first existing page, because setFile makes previewFile
	        			// non-null; if no page exists, previewFile stays null and the load fails
	        			// below.
	        			for(int i=0;i<projects.length && owner.previewFile == null;i++){
	        				File p = projects[i];
	        				if(p.exists()) {
	        					setFile(p);
	        				}
	        			}
	        		}	
	        		
	        		// The cap counts positions in the page array, not thumbnails added, so missing
	        		// pages among the first six reduce the number shown; for example, if page 2 of
	        		// 8 is missing, five thumbnails result.
	        		int max= 6; // max number of thumbnails to display
	        		for(int i =0;i<projects.length && i<max;i++){
	        			File p = projects[i];
        				if(p.exists()) {
        		        	BufferedImage thumbnail = ImageToolKit.getThumbnailFromCache(p.getAbsolutePath(), 256);	        	     			
	        				owner.albumThumbnails.add(thumbnail);
        				}	        				
	        		}
	        	}	      
	        	
	            // A directory or a null previewFile leaves previewImage null.
	            if(owner.previewFile != null && owner.previewFile.isFile()){
					owner.previewImage = ImageToolKit.getThumbnailFromCache(owner.previewFile.getAbsolutePath(),256);
	            }
	        	
	        } catch (Exception e) {	        	
	            ErrorHandler.handleError(e);
	        }        
	        // On failure the wait cursor is reset and previewFile is forgotten; only photo mode
	        // records loadFailed, so in album mode a folder without a previewable page can still
	        // be approved.
	        if (owner.previewImage == null){
	            owner.setCursor(Cursor.getDefaultCursor());
	            owner.previewFile = null;
	            if(owner.mode != Mode.CHOOSEALBUM){
		            owner.loadFailed = true;
	            }
	            return;
        	}
	        
	        // figure out values for display:
	        int imgWidth = owner.previewImage.getWidth(null);
	        int imgHeight = owner.previewImage.getHeight(null);
	        Rectangle frame = getBounds();

	        float wFactor = 1;
	        float hFactor = 1;
	        
	        // Each factor shrinks only when the image exceeds that side, and the smaller factor is
	        // used, so the image fits both ways and is never enlarged; a 256 by 128 thumbnail in
	        // 184 by 184 bounds gives wFactor 0.71875 and hFactor 1, so it is drawn at 184 by 92.
	        if (imgWidth > frame.width) {
	        	wFactor = (float) frame.width / (float) imgWidth;
	        }
	        if (imgHeight > frame.height) {
	        	hFactor = (float) frame.height / (float) imgHeight;
	        }
	        // set the factor by using this scale factor, we are sure, the image always will fit
	        float factor = Math.min(1, Math.min(wFactor, hFactor));
	        // scale the image by a factor
	        scaledWidth = (int) (factor * imgWidth);
	        scaledHeight = (int)(factor * imgHeight);	   
	        
	        repaint();            	        
	        owner.setCursor(Cursor.getDefaultCursor());
	    }     

	    public void paintComponent(Graphics g) {
	        // The whole component is filled white first, so an empty preview shows as a blank
	        // area.
	        g.setColor(Color.white);
	        g.fillRect(0, 0, getWidth(), getHeight());       
	        
	        if (owner.previewImage != null){	            
	            // Draws at the origin at the size computed in loadImage; a thumbnail swapped in by
	            // mouseMoved is drawn into the same box.
	            g.drawImage(owner.previewImage,0,0,scaledWidth,scaledHeight,null);        	            
	        }
	    }

		public void mouseMoved(MouseEvent e) {
			// display different thumbnail depending on mouse position.
			int pos = e.getX();
			// The scaled width is split into equal strips, one per thumbnail: a width of 184 with
			// six thumbnails gives strips 30 wide, so x 95 selects thumbnail 3, while x 183 gives
			// 6, which the bound check below rejects.
			if(pos > 0 && pos < scaledWidth && !owner.albumThumbnails.isEmpty()){
				int amount = owner.albumThumbnails.size();
				int thumbWidth = scaledWidth/amount;
				int thumb = pos/thumbWidth;
				if(thumb < owner.albumThumbnails.size()){
					owner.previewImage = owner.albumThumbnails.get(thumb);
				}
				repaint();
			} 
		}

		public void mouseDragged(MouseEvent e) {}
	}
    


    final class ProjectFileView extends FileView {
        private ImageIcon newProjectIcon = new ImageIcon(getClass().getResource("/images/dlg/newproject.png"));
        private ImageIcon oldProjectIcon = new ImageIcon(getClass().getResource("/images/dlg/oldproject.png"));
        /**
         * Folders that ProjectUtils reports as project folders get the new-project icon, other
         * supported project folders get the old-project icon, and everything else gets the look
         * and feel's default.
         */
        public final Icon getIcon(File f){
        	if(ProjectUtils.isProjectFolder(f)){
        		return newProjectIcon; 
        	}
            else if(ProjectUtils.isSupportedProjectFolder(f)){
        		return oldProjectIcon;
            }
            
            return super.getIcon(f); 
        }
        
        /**
         * Shows a name without its last extension, and also without the one before it when what
         * remains ends in the bundle extension resource, so a bundle project keeps only its base
         * name.
         */
        public final String getName(File file){
        	String withoutExtension = FileUtils.getFileNameExtensionRemoved(file.getName());
        	
        	if(withoutExtension.endsWith(Res.get("supported.bundle_ext"))) { 
        		// bundle type project: strip the second extension as well
        	    withoutExtension = FileUtils.getFileNameExtensionRemoved(withoutExtension);
        	}
        	return withoutExtension;
        }
    }

    

}
