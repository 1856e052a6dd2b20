package com.gallarel.framework.ui;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.MainDialog;
import com.gallarel.renderer.EmbellishmentListCellRenderer;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.SupportedImagesFilenameFilter;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.fuse.InjectedResource;

/**
 * Background gallery popup, a subclass of GalleryPanel that lists
 * background images and lets the user choose a background category.
 */
public class BackgroundGallery extends GalleryPanel
{
  private BackgroundList list;
  private BackgroundList popupList;
  protected JLabel selectionLabel;
  /**
   * The JTree category chooser
   */
  protected JTree                    eTree;
  /**
   * The root directory for background categories (ComponentsDir/BackgroundDir).
   */
  protected File backgroundRoot;
  /**
   * A filter that only accepts directories.
   */
  protected DirectoriesOnlyFilter directoriesOnlyFilter;
  private SupportedImagesFilenameFilter imageFileFilter;
  /**
   * A file name filter for determining which file types are usable.
   */
  private UsableFileFilter usableFileFilter;
  /**
   * A check box for choosing to add the background as a page photo.
   */
  protected JCheckBox addAsPhotoCheckBox;

  /**
   * The color used in the gallery label and check box, injected from the
   * resource key PhotoPanel.selectionColor.
   */
  @InjectedResource(key = "PhotoPanel.selectionColor")
  protected Color                    selectionColor;


  public BackgroundGallery( MainDialog app )
  {
    super( app, Res.get( "BackgroundGallery.title" ), true, Res.get( "BackgroundGallery.popup.title" ), new Dimension( 668, 500 ), Res.get( "BackgroundGallery.popup.tooltip" ) );
    // Needs selectionLabel to exist already, because setTitle writes to it; createContentsHeader
    // creates it.
    setTitle( "" );
  }

  /**
   * Creates the components, sets properties and then adds them to the contents panel.
   */
  @Override
  protected void initComponents()
  {
    super.initComponents();
    // Must run before createPopupContents: createContentsHeader sets backgroundRoot and both
    // directory filters, which getBackgroundRoot and addSubdirectories read when building the
    // tree.
    contents.add( createContentsHeader(), BorderLayout.NORTH );

    // sets the file filter and creates the JList
    usableFileFilter = new UsableFileFilter( Utility.toArray( "jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa" ) );
    list = new BackgroundList( this );
    list.setFilter( usableFileFilter );
    list.setOpaque( false );


    JComponent comp = createListPane( list );
    contents.add( comp, BorderLayout.CENTER );
    createPopupContents( usableFileFilter );
    ( (AppFrame)app ).addProjectListener( new ProjectHandler() );
    openAction = new OpenAction();
  }

  /**
   * Returns the File object associated with the selected node, or null
   * if no node is selected. Note that selectionMode = SINGLE_TREE_SELECTION
   * so only one node can selected at a time.
   * @return
   *    the File object associated with the selected node
   */
  protected File getSelectedCategory()
  {
    File category = null;
    TreePath path;

    if ( ( path = eTree.getSelectionPath() ) != null )
    {
      CategoryNode node = (CategoryNode)path.getLastPathComponent();
      // The user object is the list of every directory merged under this node's name; only the
      // first one found is used as the category.
      ArrayList<File> list = (ArrayList<File>)node.getUserObject();
      category = list.get( 0 );
    }

    return category;
  }


  public boolean isAddAsPhoto()
  {
    return addAsPhotoCheckBox.isSelected();
  }


  /**
   * Selects the tree node matching the given category directory.
   * @param category
   *    The File object containing the qualified path to the category.
   */
  protected void setSelectedCategory( File category )
  {
    String categoryPath = category.getAbsolutePath();
    // Splits on both backslash and slash so the walk works with either separator style.
    String[] structure = categoryPath.split( "\\\\|/" );
    ArrayList<String> pathNames = new ArrayList<String>();

    // Walks back from the leaf to the BackgroundDir segment and keeps it, so the names run from
    // the tree root down. For example, with BackgroundDir "B", ".../C/B/Nature/Trees" gives [B,
    // Nature, Trees]. If no segment matches, every segment is kept, including the empty leading
    // one of a slash-rooted path.
    for ( int i = structure.length - 1; i >= 0; i-- )
    {
      pathNames.add( structure[i] );
      if ( structure[i].contentEquals( Res.get( "BackgroundDir" ) ) )
        break;
    }

    Collections.reverse( pathNames );
    TreePath path = Utility.findTreePathByName( eTree, pathNames.toArray( new String[] {} ) );
    // When nothing matches, the current selection is left as it is.
    if ( path != null )
      eTree.setSelectionPath( path );
  }

  /**
   * Return the background root node, built from the background root directory
   * and all its subdirectories that contain supported images.
   *
   * @return
   *    the container root node.
   */
  protected TreeNode getBackgroundRoot()
  {
    ArrayList<File> pathNames = new ArrayList<File>();
    // The root's name is the BackgroundDir segment, which is why setSelectedCategory keeps that
    // segment as the first name.
    pathNames.add( backgroundRoot );
    CategoryNode root = new CategoryNode( backgroundRoot.getName(), pathNames );
    addSubdirectories( root, backgroundRoot );
    return root;
  }

  /**
   * Add child nodes to the category chooser tree.
   * @param parent
   * 		The parent node.
   * @param node
   * 		The File object associated with the parent node.
   */
  private void addSubdirectories( CategoryNode parent, File node )
  {
    if ( node == null || !node.exists() )
      return;

    ArrayList<File> files = new ArrayList<File>( Arrays.asList( node.listFiles( directoriesOnlyFilter ) ) );
    File file;

    for ( Iterator<File> i = files.iterator(); i.hasNext(); )
    {
      file = i.next();
      // only add the directory if it contains supported image files
      if ( file.listFiles( imageFileFilter ).length > 0 )
      {
        // Names are matched against displayed node names, ignoring case. A second directory with a
        // matching name joins the existing node's file list instead of making a new node.
        if ( !parent.hasChildFile( file ) )
        {
          ArrayList<File> pathNames = new ArrayList<File>();
          pathNames.add( file );
          CategoryNode child = new CategoryNode( file.getName(), pathNames );
          addSubdirectories( child, file );
          parent.add( child );
        }
        else
        {
          CategoryNode child = parent.findChild( file.getName() );
          ArrayList<File> pathNames = (ArrayList<File>)child.getUserObject();
          pathNames.add( file );
          addSubdirectories( child, file );
        }
      }
    }
  }

  /**
   * Creates the scroll pane for the gallery list.
   * @param list
   *    The JList used for the gallery panel.
   * @return
   *    An ArrowScrollPane containing the list.
   */
  protected JComponent createListPane( JList list )
  {
    list.setCellRenderer( new EmbellishmentListCellRenderer() );
    ArrowScrollPane paneBackgrounds = new ArrowScrollPane( list, 1 );
    paneBackgrounds.setOpaque( false );
    return paneBackgrounds;
  }

  /**
   * Creates the header showing the currently selected category of backgrounds
   * and the check box for adding the background as a page photo.
   * @return
   *    A JPanel containing the category label and the check box.
   */

  protected JComponent createContentsHeader()
  {
    backgroundRoot = new File( Res.get( "ComponentsDir" ) + File.separator + Res.get( "BackgroundDir" ) );
    directoriesOnlyFilter = new DirectoriesOnlyFilter();
    imageFileFilter = new SupportedImagesFilenameFilter();

    selectionLabel = new JLabel( Res.get( "BackgroundGallery.category" ) );
    selectionLabel.setIconTextGap( 0 );
    selectionLabel.setFont( selectionLabel.getFont().deriveFont( Font.BOLD ) );
    selectionLabel.setForeground( selectionColor );

    // check box for adding backgrounds as a page photo
    addAsPhotoCheckBox = new JCheckBox( Res.get( "AddAsPagePhotoBtn" ) );
    addAsPhotoCheckBox.setOpaque( false );
    addAsPhotoCheckBox.setForeground( selectionColor );
    addAsPhotoCheckBox.setToolTipText( Res.get( "AddAsPagePhoto_TT" ) );
    addAsPhotoCheckBox.setFocusable( false );

    Box profesnlBox = Box.createHorizontalBox();
    profesnlBox.setBorder( BorderFactory.createEmptyBorder( 2, 0, 0, 0 ) );
    profesnlBox.add( addAsPhotoCheckBox );
    profesnlBox.add( Box.createHorizontalGlue() );

    JPanel headerPanel = new JPanel( new BorderLayout() );
    headerPanel.setBorder( BorderFactory.createEmptyBorder( 2, 2, 0, 0 ) );
    headerPanel.setOpaque( false );
    headerPanel.add( selectionLabel, BorderLayout.NORTH );
    headerPanel.add( profesnlBox, BorderLayout.SOUTH );

    return headerPanel;
  }

  /**
   * Build the popup dialog contents.
   *
   * @param filter
   *    The file filter for determining which file types are usable.
   */
  protected void createPopupContents( final UsableFileFilter filter )
  {
    TreeModel treeModel = new DefaultTreeModel( getBackgroundRoot() );

    // Create the tree and put in a scroll pane.
    eTree = new JTree( treeModel );
    eTree.setShowsRootHandles( true );
    // The root stays hidden, so its children appear as top-level entries, and setShowsRootHandles
    // gives them expand handles.
    eTree.setRootVisible( false );
    eTree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
    eTree.addTreeSelectionListener( new TreeSelectionListener()
    {
      @Override
      public final void valueChanged( TreeSelectionEvent e )
      {
        // With single selection there is at most one path; clearing the selection empties the
        // preview list.
        File path = getSelectedCategory();
        if ( path != null )
        {
          popupList.handleImageDirChange( path.getAbsolutePath() );
        }
        else
          popupList.clearList();
      }
    } );

    // Hide the various closed, open and leaf icons, to make things more compact
    ( (DefaultTreeCellRenderer)eTree.getCellRenderer() ).setClosedIcon( null );
    ( (DefaultTreeCellRenderer)eTree.getCellRenderer() ).setOpenIcon( null );
    ( (DefaultTreeCellRenderer)eTree.getCellRenderer() ).setLeafIcon( null );

    JScrollPane treeScrollPane = new JScrollPane( eTree );
    treeScrollPane.setOpaque( false );
    treeScrollPane.getViewport().setOpaque( false );
    treeScrollPane.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder(), Res.get( "BackgroundGallery.popup.chooser.label" ), TitledBorder.LEADING, TitledBorder.TOP, UIManager.getFont( "TitledBorder.font" ), popupTitleTextColor ), treeScrollPane.getBorder() ) );

    JPanel treePanel = new JPanel( new BorderLayout() );
    treePanel.setOpaque( false );
    treePanel.setBorder( BorderFactory.createEmptyBorder( 10, 20, 10, 20 ) );
    treePanel.add( treeScrollPane, BorderLayout.CENTER );

    // put in the image scroll pane
    popupList = new BackgroundList( null, false, false, false );


    popupList.setOpaque( false );
    // lay the list contents out in a single vertical column
    popupList.setLayoutOrientation( JList.VERTICAL );
    // The prototype is the renderer's component for a null value, so every cell takes that size
    // instead of being measured one by one.
    popupList.setPrototypeCellValue( popupList.getCellRenderer().getListCellRendererComponent( popupList, null, 0, false, false ) );

    popupList.setFilter( filter );
    popupList.setNoBackgroundMessage( Res.get( "BackgroundGallery.popup.msg.nobackgrounds" ) );

    JScrollPane imageScrollPane = new JScrollPane( popupList );
    imageScrollPane.setOpaque( false );
    imageScrollPane.getViewport().setOpaque( false );

    imageScrollPane.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder(), Res.get( "EmbellishmentGallery.popup.preview.label" ), TitledBorder.LEADING, TitledBorder.TOP, UIManager.getFont( "TitledBorder.font" ), popupTitleTextColor ), imageScrollPane.getBorder() ) );

    // wrap the border in an empty border
    imageScrollPane.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ), imageScrollPane.getBorder() ) );

    // compute the preferred width
    Dimension dim = ( (DefaultListCellRenderer)popupList.getCellRenderer() ).getPreferredSize();
    // The width leaves room for a vertical scroll bar plus 20 px of slack. For example, a 150 px
    // cell with a 15 px scroll bar gives 185 px. The height is one cell.
    imageScrollPane.setPreferredSize( new Dimension( dim.width + UIManager.getInt( "ScrollBar.width" ) + 20, dim.height ) );

    treePanel.add( imageScrollPane, BorderLayout.EAST );
    popupPanel.add( treePanel, BorderLayout.CENTER );
  }

  public void setTitle( String set )
  {
    title = set;
    // The label holds the formatted text, so getTitle returns that text rather than the value
    // passed in here.
    selectionLabel.setText( Utility.formatRes( "BackgroundGallery.category", title ) );
  }

  public String getTitle()
  {
    return selectionLabel.getText();
  }

  @Override
  protected void popupVisibleAction()
  {
    // select the category of the current backgrounds directory
    setSelectedCategory( new File( Prefs.getInstance().backgroundsDir ) );
  }

  /**
   * A filter that only accepts directories.
   */
  public class DirectoriesOnlyFilter implements FileFilter
  {
    @Override
    public boolean accept( File file )
    {
      boolean directory = false;
      if ( file.isDirectory() )
        directory = true;

      return directory;
    }
  }

  /**
   * Action that applies the selected category to the gallery list and stores it in the preferences.
   */
  final class OpenAction extends AbstractAction
  {
    private BackgroundGallery gallery = BackgroundGallery.this;

    @Override
    public final void actionPerformed( ActionEvent e )
    {
      // Restores the usable-file filter before the list is reloaded from the chosen directory.
      gallery.list.setFilter( gallery.usableFileFilter );

      // reset the list by selecting the current background directory
      File dir = gallery.getSelectedCategory();

      if ( dir != null )
      {
        String usrDir = dir.getAbsolutePath();
        // The field is what ProjectHandler compares and reloads from, and the property keeps the
        // choice in the stored preferences; both must change together.
        Prefs.getInstance().backgroundsDir = usrDir;
        Prefs.getInstance().setProperty( "backgroundsDir", usrDir );
        gallery.list.handleImageDirChange( usrDir );

        // see if the path is a sub directory of the default backgrounds
        String defDir = backgroundRoot.getPath();
        // indexOf finds backgroundRoot's path anywhere in the absolute path, so a relative
        // backgroundRoot still matches.
        int mark = usrDir.indexOf( defDir );
        if ( mark >= 0 )
        {
          // Takes the first segment after backgroundRoot. For example, root "C/B" and
          // "/x/C/B/Nature/Trees" give "Nature", which stores background_Nature = the full
          // category path.
          String defBGKey = usrDir.substring( mark + defDir.length() + 1 );
          mark = defBGKey.indexOf( File.separator );
          if ( mark >= 0 )
            defBGKey = defBGKey.substring( 0, mark );
          Prefs.getInstance().setProperty( new StringBuilder().append( "background_" ).append( defBGKey ).toString(), dir.getPath() );
        }
      }
    }
  }

  final class ProjectHandler implements ProjectListener
  {
    private BackgroundGallery gallery = BackgroundGallery.this;

    @Override
    public final void projectAction( ProjectEvent event )
    {
      switch ( event.getEvent() )
      {
        case OPENED:
          // OPENED and NEW both reload from the stored backgrounds directory.
          gallery.list.handleImageDirChange( Prefs.getInstance().backgroundsDir );
          break;
        case CLOSED:
          gallery.list.clearList();
          // Clears the label by formatting it with an empty title.
          gallery.setTitle( "" );
          break;
        case NEW:
          gallery.list.handleImageDirChange( Prefs.getInstance().backgroundsDir );
          break;
        case BACKGROUND_CHANGED:
          String path = event.getPath();
          // A null path is ignored, and a path equal to the current directory causes no reload and
          // no preference write.
          if ( path != null && !path.contentEquals( Prefs.getInstance().backgroundsDir ) )
          {
            Prefs.getInstance().backgroundsDir = path;
            Prefs.getInstance().setProperty( "backgroundsDir", path );
            gallery.list.handleImageDirChange( path );
          }
          break;
      }
    }
  }

  /**
   * An object that represents a node in the category chooser
   * tree.
   */
  final class CategoryNode extends DefaultMutableTreeNode
  {
    private String name;

    public CategoryNode( String key, Object value )
    {
      super( value );
      name = key;
      // The displayed name replaces the directory name when the feature is on. findChild and
      // hasChildFile compare displayed names, so a directory literally named "Purchased" would
      // merge into this node.
      if ( ( FeatureMap.getInstance().get( "ShowPurchasedNameSubstitution" ) ) && ( key.contentEquals( Res.get( "Dir_QuickMix" ) ) ) )
        name = "Purchased";
    }

    @Override
    public final String toString()
    {
      return name;
    }

    /**
     * Searches the children of this node for a CategoryNode with the
     * given name.
     * @param fileName
     * 		The name of the file to search for.
     * @return
     * 		The CategoryNode associated with the named file, or null.
     */
    public final CategoryNode findChild( String fileName )
    {
      CategoryNode node = null;
      String name;

      if ( this.getChildCount() > 0 )
      {
        for ( Iterator<?> i = children.iterator(); i.hasNext(); )
        {
          CategoryNode child = (CategoryNode)i.next();
          name = child.toString();
          // Matching ignores case, like hasChildFile; the first match in child order wins.
          if ( name.compareToIgnoreCase( fileName ) == 0 )
          {
            node = child;
            break;
          }
        }
      }

      return node;
    }

    public final boolean hasChildFile( File file )
    {
      boolean exists = false;
      String name;

      if ( this.getChildCount() > 0 )
      {
        for ( Iterator<?> i = children.iterator(); i.hasNext(); )
        {
          name = ( (CategoryNode)i.next() ).toString();
          if ( name.compareToIgnoreCase( file.getName() ) == 0 )
          {
            exists = true;
            break;
          }
        }
      }

      return exists;
    }
  }
}
