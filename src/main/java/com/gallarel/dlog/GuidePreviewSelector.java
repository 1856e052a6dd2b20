/*
 * Shows a modal dialog listing, by base name, the .jpg and .png images in a folder under the
 * components directory. It previews the selected image and lets the user confirm a choice. The
 * constructor builds the layout and calls loadTemplates, which fills the list and calls
 * list_valueChanged; that handler loads the preview and enables OK only when a name is selected.
 * After the dialog closes, the caller reads success, getCheckOption and getSelectedFile, which
 * maps the chosen name to an .xml file of the same name in that folder.
 */
package com.gallarel.dlog;

import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ImageComponent;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GuidePreviewSelector extends FadeDialog {

    private JList templateList = new JList();
    private JCheckBox checkOption = new JCheckBox();
    private ImageComponent previewImage = new ImageComponent();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    private String templatesDir;
    /**
     * Set true only by OK; Cancel leaves it false.
     */
    public boolean success = false;

    public GuidePreviewSelector( Frame parent, String imageFolder ) {
        this( parent, "", imageFolder );
    }

    public GuidePreviewSelector( Frame parent, String title, String imageFolder ) {
        super( parent, title, true );
        try {
            // The same folder supplies the list names, the preview images and the .xml files
            // returned by getSelectedFile.
            this.templatesDir = Utility.getComponentsDir() + File.separator + imageFolder;
            final GuidePreviewSelector dialog = this;
            JScrollPane listScroller = new JScrollPane();

            java.awt.GridBagLayout thisLayout = new java.awt.GridBagLayout();

            dialog.setModal(true);
            dialog.setSize( new Dimension( 470, 440 ));

            this.addWindowListener( new WindowAdapter() {
                        @Override
                        public final void windowOpened( WindowEvent event ) {
                            // Once the dialog opens, scrolls the selected row into view; with no
                            // selection nothing happens.
                            int index;
                            if(( index = dialog.templateList.getSelectedIndex()) >= 0 ) {
                                dialog.templateList.scrollRectToVisible( dialog.templateList.getCellBounds( index, index ));
                            }
                        }
                    });

            JPanel contentPane;
            contentPane = new JPanel();
            contentPane.setLayout(thisLayout);

            previewImage.setOpaque( false );
            previewImage.setPreferredSize( new Dimension( 200, 200 ));
            previewImage.setMinimumSize( new Dimension( 200, 200 ));
            previewImage.setMaximumSize( new Dimension( 200, 200 ));
            previewImage.setSize( 200, 200 );
            previewImage.setFitInFlag( true );

            String previewText = Res.get( "FileSelector.TemplatePreview" );

            JPanel jp1;
            jp1 = new JPanel( new BorderLayout());
            jp1.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder(), previewText, TitledBorder.LEFT, TitledBorder.TOP) );

            jp1.add( previewImage, BorderLayout.CENTER );
            jp1.setOpaque(false);


            listScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            listScroller.getViewport().add(templateList);

            String LB1 = Res.get( "FileSelector.AvailableTemplates" );
            JPanel jp2;
            jp2 = new JPanel( new BorderLayout());
            jp2.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder(), LB1, TitledBorder.LEFT, TitledBorder.TOP));
            jp2.add( listScroller, BorderLayout.CENTER);
            templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            templateList.addListSelectionListener(
            new ListSelectionListener() {

                @Override
                public final void valueChanged( ListSelectionEvent event ) {
                    // Skips events fired while the selection is still adjusting, so the preview
                    // loads once per final selection.
                    if( !event.getValueIsAdjusting() ) {
                        dialog.list_valueChanged(event);
                    }
                }
            });


            checkOption.setText( Res.get( "FileSelector.CheckBoxText" ));
            checkOption.setFocusable(false);

            okButton.setText( Res.get( "OK" ));
            okButton.addActionListener(
            new ActionListener() {

                @Override
                public final void actionPerformed( ActionEvent event ) {
                    // OK and Cancel only hide the dialog without disposing it, so the caller can
                    // still read success and the selection after the modal call returns.
                    dialog.success = true;
                    dialog.setVisible(false);
                }
            });
            okButton.setEnabled(false);

            cancelButton.setText( Res.get( "Cancel" ));
            cancelButton.addActionListener(
            new ActionListener() {

                @Override
                public final void actionPerformed( ActionEvent event ) {
                    dialog.setVisible(false);
                }
            });
            Dimension d = cancelButton.getPreferredSize();
            okButton.setPreferredSize(d);
            okButton.setMaximumSize(d);
            okButton.setMinimumSize(d);

            SetDialogDefault dialogDefaulter = new SetDialogDefault( dialog, okButton );

            JButton theButtons[] = {
                cancelButton,
                okButton
            };

            Utility.equalSizes( theButtons );

            Box buttonPanel = Box.createHorizontalBox();
            buttonPanel.add( Box.createHorizontalGlue());

            buttonPanel.add( cancelButton );
            buttonPanel.add( Box.createHorizontalStrut( 6 ));
            buttonPanel.add( okButton );
            buttonPanel.add( Box.createHorizontalStrut( 10 ));
            this.getContentPane().add(contentPane, null);


            // The list fills a 2x2 block at top left and the check box sits below it. The
            // 200-pixel preview is at column 2, row 1, and the buttons span all four columns on
            // the bottom row, aligned right.
            contentPane.add(jp2,
                            new GridBagConstraints(0, 0, 2, 2, 1.0, 2.0
                                                    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 0), 155, 55));

            contentPane.add(checkOption,
                            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 2));

            contentPane.add(jp1,
                            new GridBagConstraints(2, 1, 2, 1, 1.0, 1.0
                                                    , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 10, 10, 10), 0, 0));

            contentPane.add(buttonPanel,
                            new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0
                                                    , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));


            // Runs last, after the list listener and OK button exist, because list_valueChanged
            // sets OK's enabled state.
            loadTemplates( templatesDir );


        } catch( Exception e ) {
            ErrorHandler.handleError( e );
        }
    }

    private void loadTemplates( String templatesDir ) {
        File templatesDirFile = new File( templatesDir );
        // If the path exists but is not a directory, this one-slot array holding null becomes the
        // list data, so the selection is null and OK stays disabled. If the path does not exist,
        // the list stays empty.
        String[] theNames = new String[1];
        if( templatesDirFile.exists()) {
            if( templatesDirFile.isDirectory()) {
                File[] files = templatesDirFile.listFiles( new ExtensionFilter( ".jpg", ".png" ));
                theNames = new String[files.length];
                for( int i = 0; i < files.length; i++ ) {
                    theNames[i] = FileUtils.getFileNameExtensionRemoved( files[i].getName() );
                }
            }
            templateList.setListData( theNames );
            // The explicit call loads the preview for the first entry and sets OK, whether or not
            // setSelectedIndex fired a selection event.
            templateList.setSelectedIndex(0);
            list_valueChanged( null );
        }
    }

    public File getSelectedFile() {
        // The list holds base names only, so the path is rebuilt from the folder; with no
        // selection, string concatenation puts the text null in place of the name.
        String thePath = templatesDir + File.separator + templateList.getSelectedValue() + ".xml";
        return new File( thePath );
    }

    protected void list_valueChanged( ListSelectionEvent event ) {
        String fileName = (String)templateList.getSelectedValue();
        // Tries a .jpg image first and falls back to .png; for a null name, OK is disabled below.
        String imageFullPath =  findImagePath( fileName, ".jpg" );
        if( !new File( imageFullPath ).exists() ) {
            imageFullPath =  findImagePath( fileName, ".png" );
        }

        // The wait cursor covers the image load and is restored even when loading fails, since
        // every Throwable is caught and reported against this dialog.
        this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
        try {
            previewImage.setImageFilePath( imageFullPath );
        } catch( Throwable e ) {
            ErrorHandler.handleError( e, this );
        }
        previewImage.repaint();
        this.setCursor( Cursor.getDefaultCursor() );
        okButton.setEnabled( fileName != null );
    }

    public boolean getCheckOption() {
        return checkOption.isSelected();
    }

    private String findImagePath( String fileName, String extension ) {
        // Returns the exact folder/name+extension path if it exists. Otherwise it scans the
        // folder's files accepted for that extension and returns the first whose base name equals
        // fileName. If none matches, the exact path is returned even though it does not exist.
        String path = this.templatesDir + File.separator + fileName + extension;
        if( !new File( path ).exists() ) {
            File[] files = new File( this.templatesDir ).listFiles( new ExtensionFilter( extension ));
            if( files != null ) {
                for( File file : files ) {
                    if( FileUtils.getFileNameExtensionRemoved( file.getName() ).equals( fileName )) {
                        return file.getPath();
                    }
                }
            }
        }
        return path;
    }


    /**
     * A file filter which only accepts files with the specified extensions.
     *
     */
    final class ExtensionFilter implements FileFilter {

        private final String[] extensions;

        /**
         * Creates a new FileFilter which accepts the specified extensions.
         * @param extensions the extensions to accept
         */
        ExtensionFilter( String... extensions ) {
            this.extensions = extensions;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final boolean accept( File file ) {
            // Compares each extension, ignoring case, with FileUtils.getExtension of the file
            // name; the file is accepted when any one matches.
            for( String extension : this.extensions ) {
                if( extension.equalsIgnoreCase( FileUtils.getExtension( file.getName() ))) {
                    return true;
                }
            }
            return false;
        }
    }
}
