/*
 * Offers a modal file chooser restricted to an image, audio, video or other extension list, and
 * hides itself with the chosen path available through getFileName and succeeded. The extension
 * string picks the filter title and header icon by exact match against the type constants. A
 * preview panel is added only when Utility.isQuickTimeInstalled() is true, and every call on the
 * inner FilePreview is guarded by the same test, since preview is otherwise null. Selection
 * changes reach propertyChange, which hands the file to FilePreview and forces a relayout; approve
 * and cancel reach actionPerformed, which records the result and discards the preview.
 */
package com.gallarel.dlog;

import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.MemoryUtil;
import com.gallarel.util.Res;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * accepted is set only by an approve action on a regular file; fileName may also be set on cancel,
 * so callers should consult succeeded.
 */
public class FilePreviewDialog extends JDialog implements ActionListener, PropertyChangeListener {
   
    private static Logger logger = Logger.getLogger(FilePreviewDialog.class);
    
    public static final String typeImage    = "jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa";
    public static final String typeAudio     = "au,wav,mp3,aif,aiff,mid,midi,m4a,aac,3gp";
    public static final String typeVideo     = "mov,mpg,mpeg,avi,swf,mp4,dv";
    /**
     * All three lists joined with commas; because it equals none of the single-type constants,
     * setupDialog gives it the generic title and the camera icon.
     */
    public static final String typeAll       = typeImage  + ","+ typeAudio  + ","+ typeVideo;
  
    protected JFileChooser chooser;
    protected FilePreview  preview;
    protected JLabel        commentArea;    
    protected String fileName = null;
    private boolean accepted = false;
    protected java.awt.Dimension dimension = new Dimension();
    JPanel previewPanel = new JPanel();
    
    private String headerText;
    private Icon headerIcon;
     
    public FilePreviewDialog( 
            final Dialog owner, 
            String dialogTitle, 
            String startDirectory,
            String extensions
        ){
            // The window title is the application name; dialogTitle goes to the header panel
            // instead.
            super(owner, Res.get("AppName"), true);   
            setupDialog(owner, dialogTitle, startDirectory, extensions);
        }

    public FilePreviewDialog(   
        final Frame owner, 
        String dialogTitle, 
        String StartDirectory,
        String extensions 
    ){
        super(owner, Res.get("AppName"), true);
        setupDialog(owner, dialogTitle, StartDirectory, extensions);
    }
    
    //========================================================================
    private void setupDialog(
        java.awt.Window   owner,
        String dialogTitle,
        String StartDirectory,      
        String extensions
    ){
        headerText = dialogTitle;
        final File directory = StartDirectory == null ? null : new File(StartDirectory);
        chooser = new JFileChooser(directory);           
        
        String filterTitle    = Res.get("YearbookFiles");
        // The type constants are matched with equals, so a list that differs from a constant in
        // order or spacing falls through to the generic branch.
        if( extensions.equals(typeImage)){
            filterTitle       = Res.get("YearbookImages");
            headerIcon = new ImageIcon(getClass().getResource("/images/dlg/camera.png"));
        }    
        else
        if( extensions.equals(typeAudio)){
            filterTitle       = Res.get("YearbookAudio");
            // An audio chooser opened from PageProperties gets the narration icon instead of the
            // general audio icon.
            if(owner instanceof PageProperties){
                headerIcon = new ImageIcon(getClass().getResource("/images/dlg/narration.png"));
            }
            else {
                headerIcon = new ImageIcon(getClass().getResource("/images/dlg/audio.png"));
            }
        }
        else
        if( extensions.equals(typeVideo)){
            filterTitle       = Res.get("YearbookVideo");
            headerIcon = new ImageIcon(getClass().getResource("/images/dlg/add-movie.png"));
        }    
        else {
            headerIcon = new ImageIcon(getClass().getResource("/images/dlg/camera.png"));
        }
   
        //Add the extensions
        UsableFileFilter filter;  
        // Unlike FileImagePreviewDialog there is no space-separated fallback; the list goes to the
        // single-argument toArray, the form used there for comma lists.
        filter = new UsableFileFilter(Utility.toArray(extensions), filterTitle );
        chooser.setMultiSelectionEnabled(false);        
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(filter);  
        
        chooser.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        try {
            
            DialogHeaderPanel header = new DialogHeaderPanel(
                headerText, 
                Res.get("MediaFilePreviewHeader"),
                headerIcon
            );
        
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add( header, BorderLayout.NORTH );
            
            // Without QuickTime, preview stays null and the east panel is never added, so the
            // dialog shows only the chooser and the comment line.
            if(Utility.isQuickTimeInstalled()){
                preview  = new FilePreview();
                preview.setPreferredSize(new Dimension(184,184));              
                
                preview.addHierarchyBoundsListener(
                    new java.awt.event.HierarchyBoundsListener(){
                
                    public void ancestorMoved(java.awt.event.HierarchyEvent e){
                    }
                
                    // Each resize of an ancestor, including the nudge in propertyChange, reloads
                    // the preview for the current file.
                    public void ancestorResized(java.awt.event.HierarchyEvent e){
                        preview.loadImage();
                    }
                }); 
            
                previewPanel.setMinimumSize(new Dimension(128,128));            
                previewPanel.setPreferredSize(new Dimension(256,256));   
                previewPanel.setLayout(new BorderLayout());                
                previewPanel.add(new JScrollPane( preview ), BorderLayout.CENTER);        
    

                previewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 0, 12, 5), Res.get("Preview"), TitledBorder.CENTER, TitledBorder.CENTER));
            }
            
            commentArea = new JLabel(Res.get("SelectFile"), SwingConstants.LEFT);
            commentArea.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            JPanel commentPanel = new JPanel();
            
            commentPanel.setLayout(new BorderLayout());
            commentPanel.add( new JSeparator(), BorderLayout.NORTH );
            commentPanel.add( commentArea, BorderLayout.SOUTH );  
            
            JPanel content = new JPanel();
            content.setLayout(new BorderLayout());
            content.add(commentPanel, BorderLayout.SOUTH );   
            content.add(chooser         , BorderLayout.CENTER);   
         
            if(Utility.isQuickTimeInstalled()){
                getContentPane().add( previewPanel, BorderLayout.EAST   );
            }
            getContentPane().add( content, BorderLayout.CENTER );
            
            pack();
            setLocationRelativeTo(getOwner());            
            
            addWindowListener(
                new java.awt.event.WindowAdapter(){
                    public void windowClosing(WindowEvent e){
                        setVisible(false);
                        // Hides first and then lets the preview release any player; closing this
                        // way never sets accepted.
                        if (Utility.isQuickTimeInstalled()){
                            preview.closePlayer();
                        }
                    }
                }
            );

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
        return accepted;
    }
    
    //========================================================================
    public void actionPerformed(ActionEvent e){
        int mode = chooser.getFileSelectionMode();
        File selectedFile = chooser.getSelectedFile();
        if (selectedFile != null ){
            // Only regular files are recorded; a selected directory leaves fileName unchanged.
            if ( selectedFile.isFile() ){
                fileName      = selectedFile.getPath();
                if (e.getActionCommand().contentEquals("ApproveSelection")){
                    accepted = true;
                }                
            }
        }        
        setVisible(false);        
        // After hiding, the preview is closed and cleared, and then the reference is dropped.
        if (Utility.isQuickTimeInstalled()){
            preview.closePlayer();
            preview.clearPreview();
        }
        preview = null;
        MemoryUtil.gc();        
    }
    
    //========================================================================
    public void propertyChange(PropertyChangeEvent e){
        if (e.getPropertyName().equals("SelectedFileChangedProperty")){ 
            File selectedFile = (File)e.getNewValue();
            if (selectedFile == null){
                if (Utility.isQuickTimeInstalled()){
                    preview.clearPreview();
                    preview.closePlayer();
                }
                return;
            }
            
            if (selectedFile.isFile() && selectedFile.canRead() ) {
                if (Utility.isQuickTimeInstalled()){
                    preview.setFile( selectedFile );
                    // Loading waits until the dialog is on screen; before then only the file is
                    // recorded.
                    if(isShowing()){
                        preview.loadImage();            
                        java.awt.Dimension size = getSize();
                        // Growing the width by one pixel and restoring it produces resize events,
                        // so the layout is redone and the ancestorResized listener runs loadImage
                        // for the new file.
                        setSize(size.width+1, size.height);
                        setSize(size.width, size.height);
                    }
                }
                commentArea.setText(Res.get("DblClickForFile"));
            }
            else {
                // A non-file or unreadable selection clears the drawn preview; a non-file gets its
                // own message and returns before the unreadable message is set.
                if (Utility.isQuickTimeInstalled()){
                    preview.clearPreview();
                }
                
                if(!selectedFile.isFile()){
                	commentArea.setText(Res.get("NotAFile"));
                	return;
                }
                commentArea.setText(Res.get("NotReadable."));
            }                
        }
    }
  
    //========================================================================
    public java.awt.Dimension getDimension(){
        return dimension;
    }
    
    //========================================================================    
    public class FilePreview extends JPanel
    {
        private File    file= null;
        private FilePreviewDialog owner;

        public void clearPreview(){
            try {
                // getGraphics gives null while the panel is not displayable; that exception and
                // any other are caught and ignored, so clearing is best effort and the next
                // repaint can draw over it.
                getGraphics().clearRect(0, 0, owner.preview.getWidth(), owner.preview.getHeight());
            }
            catch (Exception e ){

            }
        }


        protected FilePreview(){
            super();
             owner = FilePreviewDialog.this;
        }

        public void setFile(File file) {
            this.file = file;
        }
        
        /**
         * Has an empty body; the dialog's calls to it change nothing.
         */
        public void closePlayer(){
        }
        
        public void loadImage(){
            if (file == null) return;

            owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));            
            // The extension is taken from the lower-cased name, so upper-case suffixes match the
            // lower-case lists.
            String extension = FileUtils.getExtensionOnly(file.getName().toLowerCase());
            // Tests audio, then video, then image, each by substring search in the comma-list
            // text, so the first list containing the extension decides; audio and video matches
            // revalidate the panel, and an image match does nothing further.
            if(typeAudio.indexOf(extension)>=0){
                validate();
            }
            else{
            if(typeVideo.indexOf(extension) >= 0){
                validate();
            }
            else{
            if (typeImage.indexOf(extension) >= 0){                
            }
            
            }
            }
            
            // No branch returns early, so the wait cursor set above is always reset here.
            owner.setCursor(Cursor.getDefaultCursor());
        }        
    }
}
