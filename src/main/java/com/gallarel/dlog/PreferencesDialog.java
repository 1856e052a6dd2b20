/*
 * Builds the preferences dialog, whose tabs edit the default text style, auto captions, shadow
 * defaults, rulers and grid, the thumbnail cache and which one-time messages show again. Each
 * setup method reads Prefs, and for rulers the open project, into Swing controls while jbInit
 * builds the dialog. While the dialog is open, only the shadow Apply and Reset buttons write to
 * Prefs, and the two Clear buttons act at once. savePreferences later copies the controls back
 * into Prefs, the ProjectCanvas statics, the project and ImageToolKit. The OK and Cancel adapters
 * only hide the dialog, and OK also raises success.
 */
package com.gallarel.dlog;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.model.Project;
import com.gallarel.model.ShadowObject;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Acts as its own ActionListener for the cache Browse and Clear buttons and as its own
 * ItemListener for the use-cache box; every other control gets an anonymous listener.
 */
public class PreferencesDialog extends FadeDialog implements java.awt.event.ActionListener, ItemListener{
	/**
	 * Replaced in setupShadowPanel by the offsetx/offsety preferences, or by (3,4) when they are
	 * absent, so the (10,10) here is never shown; the preview adds it to shadowRect to get the
	 * offset it displays and saves.
	 */
	private Point shadowOffset = new Point(10,10);
    protected JPanel topPanel = new JPanel();
    protected JPanel fontPanel = new JPanel();
    protected JPanel gridPanel = new JPanel();
    protected JPanel shadowPanel = new JPanel();
    protected JPanel captionsPanel = new JPanel();
    protected JPanel messagePanel = new JPanel();  // Show Me Again Messages
    protected JButton cancelButton = new JButton();
    protected JButton okButton = new JButton();
    protected JButton shadowColorButton = new JButton();
    protected JTabbedPane prefTabPane;
    protected Box buttonBox;
    protected Box innerBox;
    protected BorderLayout topLayout = new BorderLayout();
    protected Border emptyBorder;
    protected JCheckBox showGridCB = new JCheckBox();
    protected JCheckBox snap2GridCB = new JCheckBox();
    protected JCheckBox inflateCanvas = new JCheckBox();
    protected JSlider gridSlider = new JSlider();
    protected ShadowObject shadowObject;
    protected JComboBox fontCombo;
    protected JLabel fontLbl = new JLabel();
    protected JLabel sizeLbl = new JLabel();
    protected JComboBox sizeCombo;
    protected JCheckBox boldCheck = new JCheckBox();
    protected JCheckBox italicCheck = new JCheckBox();
    protected JCheckBox underlineCheck = new JCheckBox();
    protected JRadioButton leftRadio = new JRadioButton();
    protected JRadioButton centerRadio = new JRadioButton();
    protected JRadioButton rightRadio = new JRadioButton();
    protected JLabel styleLbl = new JLabel();
    protected ButtonGroup alignGroup = new ButtonGroup();
    protected JLabel alignLbl = new JLabel();
    protected JLabel colorLbl = new JLabel();
    protected JLabel colorPalette;
    protected JButton moreBtn = new JButton();
    /**
     * Preview label for the font tab. Its font, foreground, alignment and underline flag follow
     * the controls, but savePreferences reads the controls themselves rather than this label.
     */
    protected uJLabel sampleLbl = new uJLabel();
    protected Border lineBorder;
    protected int xOffset = 0;
    protected int yOffset = 0;
    protected Color newColor;
    /**
     * Current shadow color. It comes from the 'shadow' preference, is replaced by
     * chooseShadowColor and by Reset, and is the value applyShadowPrefs stores.
     */
    protected Color color;
    /**
     * These hold the stored slider values (for example 11) while setupShadowPanel positions the
     * sliders. They are then recomputed as fractions (11 becomes 0.11) for shadowObject, and the
     * slider handlers keep that fraction form.
     */
    protected float blur;
    protected float alpha;
    private JLabel cacheSizeLabel;
    private JTextField cacheDirField;
    private JCheckBox useCacheCheck;
    protected JCheckBox showCropCheckBox;
    protected JTextArea showCropMsgArea;
    private JButton browseButton;
    private JButton clearCacheButton;
    private JLabel cacheSizeCaption;
    JList messageList;
    
    /**
     * Injected fractions that become slider positions when multiplied by 100, so 0.11 gives 11.
     * They must be injected before jbInit runs, because jbInit reads them.
     */
    @InjectedResource(key = "Preferences.shadow.opacity")
    private float defaultOpacity;
    @InjectedResource(key = "Preferences.shadow.blur")
    private float defaultBlur;

    /**
     * Text color for the font tab, changed by palette clicks and by the color chooser. The palette
     * outlines it only when its 24-bit RGB equals a table entry.
     */
    private Color fontColor = TextObject.DEFAULT_FONTCOLOR;
	public boolean success = false;
	public boolean shadowFirst = true;

	/**
	 * Four rows of twelve RGB values, indexed [row][column], one per 10-pixel swatch of the
	 * palette image. PaletteMouseAdapter maps a click to an entry, and colorPalette outlines the
	 * entry equal to fontColor.
	 */
	private final int[][] paletteColors = new int[][]{
		{0xffffff, 0xe6e6e6, 0xcccccc, 0xb3b3b3, 0x999999, 0x888888, 0x777777, 0x666666,
		0x4c4c4c, 0x333333, 0x191919, 0x000000},
		{0xff66cc, 0xff66ff, 0xff0080, 0xff00ff, 0x800040, 0x800080, 0x000080, 0x400080,
		0x0000ff, 0x8000ff, 0x6666ff, 0xcc66ff},
		{0x66ccff, 0x66ffff, 0x0080ff, 0x00ffff, 0x004080, 0x008080, 0x008000, 0x008040,
		0x00ff00, 0x00ff80, 0x66ff66, 0x66ffcc},
		{0xccff66, 0xffff66, 0x80ff00, 0xffff00, 0x408000, 0x808000, 0x800000, 0x804000,
		0xff0000, 0xff8000, 0xff6666, 0xffcc66}};
	JSlider opacitySlider = new JSlider();
    private JLabel blurLabel = new JLabel();
	JSlider blurSlider = new JSlider();
	private JLabel opacityLabel = new JLabel();
	private JLabel shadowColorLabel = new JLabel();
	/**
	 * Interactive shadow preview. It is created with the field, so its listeners exist before
	 * setupShadowPanel places it, and its shadowRect and baseRect feed the offsets in
	 * applyShadowPrefs.
	 */
	ShadowImgPanel shadowImgPanel = new ShadowImgPanel();
	private TitledBorder panelBorder;
	JLabel offsetLabel = new JLabel();
	private JCheckBox autoCaptionsCheck = new JCheckBox();
	private JLabel captionsLabel = new JLabel();
	private JCheckBox defaultShadowsCheck = new JCheckBox();
	/**
	 * Object types that Apply and Reset write shadow defaults for; each one maps to its own key
	 * prefix in applyShadowPrefs.
	 */
	JCheckBox imageObsCheck,embellishObsCheck,shapeObsCheck,textObsCheck,stampObsCheck;
	JButton applyShadowButton;
	/**
	 * Shared with ShadowImgPanel. dragging gates mouse moves, and drawOffsetRect makes the preview
	 * outline the shadow at its offset for as long as a press lasts.
	 */
	boolean dragging = false;
	boolean drawOffsetRect = false;
	private JTextArea captionsTextArea = new JTextArea();
	private JComboBox rulerUnitsCombo;
	/**
	 * Set to CanvasWidth/600 in setupGridPanel. The spinner sync divides the horizontal value by
	 * it to get the vertical one, and multiplies to go back.
	 */
	private float rulerScale = 1.0f;
	/**
	 * Guard that stops a value written by the sync listener into one spinner from triggering the
	 * reverse update into the other.
	 */
	private boolean syncingRulers = false;
	protected JSpinner hField, vField;
	private SpinnerNumberModel horizontalModel, verticalModel;

	static Logger logger = Logger.getLogger(PreferencesDialog.class);

  /**
   * Resources are injected first because jbInit reads defaultBlur and defaultOpacity. Any
   * exception from jbInit goes to ErrorHandler, and the setup steps after it are skipped. One
   * example is a stored preference that Integer.valueOf or Float.valueOf cannot parse.
   */
  public PreferencesDialog(Frame frame, String title, boolean modal){
    super(frame, Res.get("Preferences"), modal);
    ResourceInjector.get().inject(this);
    try {
      jbInit();
    }catch (Exception e) {
    	ErrorHandler.handleError(e);
    }


  }
  /**
   * Builds the tabs in a fixed order that later steps rely on. prefTabPane exists before
   * setupCaptionsPanel reads its background. captionsTextArea gets its font there before the cache
   * tab copies it. messageList exists before getMessagesList reads its background. Tabs are added
   * as Font, Captions, Shadow, Grid, Cache, then messages.
   */
  protected void jbInit() throws Exception {
    buttonBox = Box.createVerticalBox();
    innerBox = Box.createHorizontalBox();
    Component verticalStrut8 = Box.createVerticalStrut(8);
    Component horizontalGlue = Box.createHorizontalGlue();
    Component horizontalStrut8 = Box.createHorizontalStrut(8);
    Component horizontalStrut10 = Box.createHorizontalStrut(10);
    emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    lineBorder = BorderFactory.createLineBorder(Color.gray,1);
    panelBorder = new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED
    		,UIManager.getColor("controlHighlight"), UIManager.getColor("controlLtHighlight")
    		, UIManager.getColor("controlShadow"), UIManager.getColor("controlDkShadow")),"");

    // The size is fixed and the dialog cannot be resized, so every tab, including the null-layout
    // ones with absolute bounds, has to fit inside 485x460.
    this.setSize(485, 460);
    this.setResizable(false);
    cancelButton.setText(Res.get("Cancel"));
    cancelButton.setFocusable(false);
    cancelButton.addActionListener(new PreferencesDialog_cancelButton_actionAdapter(this));
    okButton.setText(Res.get("OK"));
    okButton.setFocusable(false);
    okButton.addActionListener(new PreferencesDialog_okButton_actionAdapter(this));
    new SetDialogDefault(this, okButton);
    Utility.equalSizes(new JButton[]{cancelButton, okButton});
    topPanel.setLayout(topLayout);

    Insets oi = null;
    // On macOS the tab pane picks up TabbedPane.tabInsets when it is created. The narrower left
    // and right insets of 7 are therefore put into UIManager just before the constructor, and the
    // saved value is restored right after, so later tab panes get the original insets.
    if(Utility.isMacOS()){
    	oi = (Insets)UIManager.get("TabbedPane.tabInsets");
    	UIManager.put("TabbedPane.tabInsets", new Insets(oi.top,7,oi.bottom,7));
    }
    prefTabPane = new JTabbedPane();
    prefTabPane.setBorder(emptyBorder);
    if(Utility.isMacOS()){
    	Font f = prefTabPane.getFont();
    	prefTabPane.setFont(new Font(f.getName(), Font.PLAIN, f.getSize()-1));
    	UIManager.put("TabbedPane.tabInsets", oi);
    }
    FeatureMap fm = FeatureMap.getInstance();
    // FeatureMap flags decide whether the ruler-size rows and the grid rows are hidden.
    setupGridPanel(fm.get("HideRulerSizePrefs"),fm.get("HideGridPrefs"));
    setupFontPanel();
    setupShadowPanel();
    setupCaptionsPanel();
    {
	    // Null layout with absolute bounds: an explanatory label above a scrolling list that holds
	    // one checkbox per message whose preference is currently true.
	    JPanel p = messagePanel;
	    p.setLayout(null);
	    p.setOpaque(false);

    	JLabel label = new JLabel(Res.get("MsgResetMsg"));
    	label.setBounds(20, 8, 400, 42);

    	// The list must exist before getMessagesList runs, because each checkbox it builds copies
    	// the list's background.
    	messageList = new IndexedCheckboxesList();
    	JScrollPane pane = new JScrollPane();
        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        pane.setBounds(20,60,400,235);

        // The renderer paints each JCheckBox held in the model, and the hit detector toggles it on
        // a press; saveMessagePrefs later reads those same checkbox objects.
        messageList.setCellRenderer(new CheckboxList());
        messageList.addMouseListener(new CheckboxListHitDetector());
        messageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The model is a fixed array built once here, so entries whose preference is false or
        // absent never appear until the dialog is built again.
        messageList.setListData(getMessagesList().toArray());
        pane.getViewport().add(messageList);

    	p.add(label);
    	p.add(pane);
    }

    topPanel.add(prefTabPane, BorderLayout.CENTER);
    getContentPane().add(topPanel);
    topPanel.add(buttonBox, BorderLayout.SOUTH);
    buttonBox.add(innerBox, null);
    buttonBox.add(verticalStrut8, null);
    innerBox.add(horizontalGlue, null);
    innerBox.add(cancelButton);
    innerBox.add(horizontalStrut8, null);
    innerBox.add(okButton);
    innerBox.add(horizontalStrut10, null);
    prefTabPane.add(fontPanel, Res.get("TabLbl_Font"));
    prefTabPane.add(captionsPanel, Res.get("TabLbl_Captions"));
    prefTabPane.add(shadowPanel, Res.get("TabLbl_Shadow"));
    prefTabPane.add(gridPanel, Res.get("TabLbl_Grid"));

    {
    	// Thumbnail cache, crop-after-fill and photo gallery settings
    	String tabTitle = Res.get("TabLbl_Cache");
    	// GridBag panel that holds the cache, crop-after-fill and photo gallery controls; rows are
    	// placed by gridy.
    	JPanel cachePanel = new JPanel(new GridBagLayout());
    	cachePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    	cachePanel.setOpaque(false);
    	GridBagConstraints gc;
    	Prefs prefs = Prefs.getInstance();

    	useCacheCheck = new JCheckBox(Res.get("UseCache"));
    	useCacheCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    	useCacheCheck.setMargin(new Insets(0,0,0,0));
    	useCacheCheck.setSelected(true);
    	useCacheCheck.setOpaque(false);
    	useCacheCheck.setRequestFocusEnabled(false);
    	// The box defaults to ticked, and only a stored value changes that. The value is parsed
    	// with Boolean.valueOf, so anything other than 'true' (ignoring case) unticks it.
    	String s = null;
    	if(prefs != null)
    		s = prefs.getProperty("UseCache");
    	if(s != null)
    		useCacheCheck.setSelected(Boolean.valueOf(s).booleanValue());
    	// itemStateChanged enables or disables the folder field, Browse, Clear and the size labels
    	// as this box changes. The controls below copy its initial state themselves, because the
    	// setSelected calls made before the listener was added fire no event to them.
    	useCacheCheck.addItemListener(this);
    	gc = new GridBagConstraints();
    	gc.gridx = 0;
    	gc.gridy = 1;
    	gc.anchor = GridBagConstraints.WEST;
    	gc.insets = new Insets(0,0,10,0);
    	cachePanel.add(useCacheCheck,gc);

    	// Shows the folder ImageToolKit uses now. The field is read-only, changes only through
    	// Browse, and savePreferences is what applies it.
    	cacheDirField = new JTextField();
    	cacheDirField.setText(ImageToolKit.getCacheDirectory().getAbsolutePath());
    	cacheDirField.setEditable(false);
    	cacheDirField.setEnabled(useCacheCheck.isSelected());
    	gc = new GridBagConstraints();
    	gc.gridx = 0;
    	gc.gridy = 2;
    	gc.fill = GridBagConstraints.BOTH;
    	gc.anchor = GridBagConstraints.EAST;
    	gc.weightx = 0.5;
    	gc.insets = new Insets(0,0,0,0);
    	cachePanel.add(cacheDirField,gc);

    	browseButton = new JButton(Res.get("Browse"));
    	browseButton.setEnabled(useCacheCheck.isSelected());
    	browseButton.addActionListener(this);
    	browseButton.setOpaque(false);
    	browseButton.setRequestFocusEnabled(false);
    	gc = new GridBagConstraints();
    	gc.gridx = 1;
    	gc.gridy = 2;
    	gc.anchor = GridBagConstraints.WEST;
    	gc.insets = new Insets(0,2,0,0);
    	cachePanel.add(browseButton,gc);

    	clearCacheButton = new JButton(Res.get("Clear"));
    	clearCacheButton.setEnabled(useCacheCheck.isSelected());
    	// Given Browse's preferred size so that the two buttons match.
    	clearCacheButton.setPreferredSize(browseButton.getPreferredSize());
    	clearCacheButton.addActionListener(this);
    	clearCacheButton.setOpaque(false);
    	clearCacheButton.setRequestFocusEnabled(false);
    	gc = new GridBagConstraints();
    	gc.gridx = 0;
    	gc.gridy = 3;
    	gc.anchor = GridBagConstraints.NORTHWEST;
    	gc.weighty = 0.5;
    	gc.insets = new Insets(5,16,0,0);
    	cachePanel.add(clearCacheButton,gc);

    	JTextArea explainArea = new JTextArea(5, 20);
    	explainArea.setFont(captionsTextArea.getFont());
    	explainArea.setEditable(false);
    	explainArea.setLineWrap(true);
    	// PrefCacheExplain is formatted with the AppName resource as its first argument.
    	explainArea.setText(MessageFormat.format(Res.get("PrefCacheExplain"),Res.get("AppName")));
    	explainArea.setWrapStyleWord(true);
    	explainArea.setAutoscrolls(false);
    	explainArea.setBorder(null);
    	explainArea.setOpaque(false);
    	gc = new GridBagConstraints();
    	gc.gridwidth = 2;
    	gc.fill = GridBagConstraints.HORIZONTAL;
    	gc.insets = new Insets(0,0,10,0);
    	cachePanel.add(explainArea,gc);

    	// Holds the clear button on the left and the size caption and value on the right. The size
    	// text comes from formatCacheSize here and again after a Clear; it is not refreshed
    	// otherwise.
    	Box sizeBox = Box.createHorizontalBox();
    	sizeBox.add(clearCacheButton);
    	sizeBox.add(Box.createHorizontalGlue());
    	cacheSizeCaption = new JLabel(Res.get("CacheSizeLbl"));
    	cacheSizeCaption.setEnabled(useCacheCheck.isSelected());
    	sizeBox.add(cacheSizeCaption);
    	sizeBox.add(Box.createHorizontalStrut(5));
    	cacheSizeLabel = new JLabel();
    	cacheSizeLabel.setEnabled(useCacheCheck.isSelected());
    	cacheSizeLabel.setText(formatCacheSize());
    	sizeBox.add(cacheSizeLabel);
    	gc = new GridBagConstraints();
    	gc.gridx = 0;
    	gc.gridy = 3;
    	gc.fill = GridBagConstraints.HORIZONTAL;
    	gc.anchor = GridBagConstraints.NORTH;
    	gc.weighty = 0.5;
    	gc.insets = new Insets(10,0,0,0);
    	cachePanel.add(sizeBox,gc);

    	showCropMsgArea = new JTextArea();
    	showCropMsgArea.setFont(captionsTextArea.getFont());
    	showCropMsgArea.setEditable(false);
    	showCropMsgArea.setLineWrap(true);
    	showCropMsgArea.setText(Res.get("ShowCropAfterFill.msg"));
    	showCropMsgArea.setWrapStyleWord(true);
    	showCropMsgArea.setAutoscrolls(false);
    	showCropMsgArea.setBorder(null);
    	showCropMsgArea.setOpaque(false);
    	gc = new GridBagConstraints();
    	gc.gridx = 0;
    	gc.gridy = 4;
    	gc.gridwidth = 2;
    	gc.anchor = GridBagConstraints.NORTH;
    	gc.fill = GridBagConstraints.HORIZONTAL;
    	gc.insets = new Insets(0,0,10,0);
    	cachePanel.add(showCropMsgArea,gc);

    	// The stored key NoCropOnTemplateFill is the inverse of this box. A stored 'true' unticks
    	// it, and a stored 'false' or no key ticks it; savePreferences writes the negation back.
    	showCropCheckBox = new JCheckBox(Res.get("ShowCropAfterFill.title"));
    	showCropCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    	showCropCheckBox.setMargin(new Insets(0,0,0,0));
    	showCropCheckBox.setSelected(true);
    	showCropCheckBox.setOpaque(false);
    	showCropCheckBox.setRequestFocusEnabled(false);
    	if(prefs != null)
    		s = prefs.getProperty("NoCropOnTemplateFill");
    	if(s != null)
    		showCropCheckBox.setSelected(!Boolean.valueOf(s).booleanValue());
    	else
    		showCropCheckBox.setSelected(true);
    	gc = new GridBagConstraints();
    	gc.gridx = 0;
    	gc.gridy = 5;
    	gc.anchor = GridBagConstraints.NORTHWEST;
    	gc.insets = new Insets(0,0,10,0);
    	gc.weighty = 0.5;
    	cachePanel.add(showCropCheckBox,gc);

    	// Clears the gallery at once through the main dialog, whether the dialog is later
    	// confirmed or cancelled. It has its own listener, so sharing the 'Clear' text does not
    	// route it through actionPerformed.
    	JButton clearGalleryButton = new JButton(Res.get("Clear"));
    	clearGalleryButton.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent ae){
    			Builder.mainDialog.clearPhotoGallery();
    		}
    	});
    	clearGalleryButton.setFocusable(false);
    	JLabel galleryLabel = new JLabel(Res.get("PrefClearPhotoGallery.msg"));
    	Box galleryBox = Box.createHorizontalBox();
    	galleryBox.add(clearGalleryButton);
    	galleryBox.add(Box.createHorizontalStrut(2));
    	galleryBox.add(galleryLabel);
    	gc = new GridBagConstraints();
    	gc.gridx = 0;
    	gc.gridy = 6;
    	gc.gridwidth = 2;
    	gc.anchor = GridBagConstraints.NORTHWEST;
    	gc.fill = GridBagConstraints.HORIZONTAL;
    	gc.insets = new Insets(0,0,10,0);
    	gc.weighty = 0.5;
    	cachePanel.add(galleryBox,gc);

    	prefTabPane.addTab(tabTitle, cachePanel);
    }

    prefTabPane.add(messagePanel, Res.get("TabLbl_MsgReset"));

    prefTabPane.setFocusable(false);
    // When the Shadow tab is selected, focus moves to the preview so that its arrow-key handler
    // receives key presses.
    prefTabPane.addChangeListener(new ChangeListener(){
		public void stateChanged(ChangeEvent ce){
			if(prefTabPane.getSelectedComponent() == shadowPanel){
				shadowImgPanel.requestFocus();

				Project project = Builder.mainDialog.getCommander().project;
				if(project != null){
					if(!project.isLocked()){
						AppCommander.hasChildLocks(project);
					}
				}
			}
		}
	});
  }
	/**
	 * Builds the ruler and grid tab with GridBag. Stored RulerUnits 0 selects combo index 1, 2
	 * selects index 2, and anything else selects index 0; savePreferences maps back the same way,
	 * so a round trip keeps the value. The spinners show the project's ruler_H_Size and
	 * ruler_V_Size in the selected unit.
	 */
	public void setupGridPanel(boolean hideRulerSize,boolean hideGrid) throws Exception{
	    JPanel p = gridPanel;
	    p.setLayout(new GridBagLayout());
	    p.setOpaque(false);
	    JLabel label;
	    GridBagConstraints gc;

	    int ruler = 0;
	    String ds = null;
        if(Prefs.getInstance() != null)
            ds = Prefs.getInstance().getProperty("RulerUnits");
        if(ds != null)
            ruler = Integer.valueOf(ds).intValue();

		label = new JLabel(Res.get("RulerUnitsMsg"));
		label.setHorizontalAlignment(SwingConstants.RIGHT);
	    gc = new GridBagConstraints();
	    gc.anchor = GridBagConstraints.EAST;
	    gc.insets = new Insets(20,20,0,5);
	    p.add(label,gc);


		// The listener dereferences hField and vField, which are created further down. The first
		// selection that fires it comes only after they exist.
		rulerUnitsCombo = new JComboBox(Utility.toArray(Res.get("RulerUnits")));
		rulerUnitsCombo.setFocusable(false);
		rulerUnitsCombo.setRequestFocusEnabled(false);
		rulerUnitsCombo.setOpaque(false);
		rulerUnitsCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){

				// Index 0 only disables the spinners and keeps their values. Indexes 1 and 2
				// re-enable them and rebuild both models in the new unit.
				if(rulerUnitsCombo.getSelectedIndex() == 0){
					hField.setEnabled(false);
					vField.setEnabled(false);
				}else{
					hField.setEnabled(true);
					vField.setEnabled(true);
					if(rulerUnitsCombo.getSelectedIndex() == 1){
						double dHVal = ((Double)hField.getValue()).doubleValue();
						double dVVal = ((Double)vField.getValue()).doubleValue();
						// A value above 20 is taken as millimetres, since every inch range ends at
						// 12 or less. For example, 215.9 becomes round(2159/25.4)=85, so 8.5
						// inches.
						if(dHVal > 20){
							// mm to inches, round to one decimal place
							dHVal = Math.round(((dHVal * 10) / 25.4))/10.0;
							dVVal = Math.round(((dVVal * 10) / 25.4))/10.0;
						}
						logger.debug("Switching to inches, dHVal: " + dHVal + ", dVVal: " + dVVal);
						// The new models keep the converted value but bound future steps to the
						// orientation's inch range, with a step of 0.1.
						if(ProjectDefines.getOrientation() == ProjectDefines.SQUARE){
						    horizontalModel = new SpinnerNumberModel(dHVal, 4.0, 12.0, 0.1);
						    verticalModel = new SpinnerNumberModel(dVVal, 4.0, 12.0, 0.1);
						}else if(ProjectDefines.getOrientation() == ProjectDefines.PORTRAIT){
						    horizontalModel = new SpinnerNumberModel(dHVal, 4.0, 8.5, 0.1);
						    verticalModel = new SpinnerNumberModel(dVVal, 5.2, 11.0, 0.1);
						}else{
						    horizontalModel = new SpinnerNumberModel(dHVal, 5.2, 11.0, 0.1);
						    verticalModel = new SpinnerNumberModel(dVVal, 4.0, 8.5, 0.1);
						}
					    hField.setModel(horizontalModel);
					    vField.setModel(verticalModel);
					}else{
						double dHVal = ((Double)hField.getValue()).doubleValue();
						double dVVal = ((Double)vField.getValue()).doubleValue();
						// A value below 20 is taken as inches. For example, 8.5 becomes
						// round(85*25.4)=2159, so 215.9 mm.
						if(dHVal < 20){
							dHVal = Math.round((dHVal * 10) * 25.4)/10.0;
							dVVal = Math.round((dVVal * 10) * 25.4)/10.0;
						}
						logger.debug("Switching to mm, dHVal: " + dHVal + ", dVVal: " + dVVal);
						// The millimetre bounds are the inch bounds times 25.4: 4→101.6,
						// 8.5→215.9, 11→279.4, 12→304.8, and 5.2→132.1 after rounding. The step is
						// 1.
						if(ProjectDefines.getOrientation() == ProjectDefines.SQUARE){
						    horizontalModel = new SpinnerNumberModel(dHVal, 101.6, 304.8, 1.0);
						    verticalModel = new SpinnerNumberModel(dVVal, 101.6, 304.8, 1.0);
						}else if(ProjectDefines.getOrientation() == ProjectDefines.PORTRAIT){
						    horizontalModel = new SpinnerNumberModel(dHVal, 101.6, 215.9, 1.0);
						    verticalModel = new SpinnerNumberModel(dVVal, 132.1, 279.4, 1.0);
						}else{
						    horizontalModel = new SpinnerNumberModel(dHVal, 132.1, 279.4, 1.0);
						    verticalModel = new SpinnerNumberModel(dVVal, 101.6, 215.9, 1.0);
						}
					    hField.setModel(horizontalModel);
					    vField.setModel(verticalModel);
					}
				}
			}
		});
	    gc = new GridBagConstraints();
	    gc.anchor = GridBagConstraints.WEST;
	    gc.weightx = 1.0;
	    gc.gridwidth = 3;
	    gc.insets = new Insets(20,0,0,0);
	    p.add(rulerUnitsCombo,gc);


		// Keeps the two spinners in proportion. A horizontal change sets vertical to
		// horizontal/rulerScale, and a vertical change sets horizontal to vertical×rulerScale,
		// each rounded to one decimal. With rulerScale 1.5, horizontal 12.0 gives vertical
		// round(80)/10 = 8.0. syncingRulers stops the second setValue from bouncing back.
		ChangeListener changeListener = new ChangeListener(){
		    public void stateChanged(ChangeEvent e){
		        if(!syncingRulers){
		            Object source = e.getSource();
		            if((source == hField) || (source == vField)){
		                syncingRulers = true;
		            	if(source == hField){
		            		long v = Math.round(((Double)hField.getValue()).doubleValue() / rulerScale * 10.0);
		            		vField.setValue(new Double((double)v/10.0));
		            	}else if(source == vField){
		            		long v = Math.round(((Double)vField.getValue()).doubleValue() * rulerScale * 10.0);
		            		hField.setValue(new Double((double)v/10.0));
		            	}
		            }
		            // Cleared after every event, including those from other sources, so the guard
		            // spans only one synchronous update.
		            syncingRulers = false;
		        }
		    }
		};
	    // Must be set before any spinner value is changed below, because the sync listener divides
	    // by it.
	    rulerScale = ProjectDefines.CanvasWidth / 600f;

		// set default values
	    logger.debug("Setting default ruler values");
	    // The defaults are the maximum of each inch range. Orientation SQUARE uses 4 to 12 on both
	    // axes. Orientation PORTRAIT uses the narrower horizontal range (4 to 8.5) and the longer
	    // vertical range (5.2 to 11). Any other orientation swaps those two.
	    if(ProjectDefines.getOrientation() == ProjectDefines.SQUARE){
		    horizontalModel = new SpinnerNumberModel(12.0, 4.0, 12.0, 0.1);
		    verticalModel = new SpinnerNumberModel(12.0, 4.0, 12.0, 0.1);
		}else if(ProjectDefines.getOrientation() == ProjectDefines.PORTRAIT){
		    horizontalModel = new SpinnerNumberModel(8.5, 4.0, 8.5, 0.1);
		    verticalModel = new SpinnerNumberModel(11.0, 5.2, 11.0, 0.1);
		}else{
		    horizontalModel = new SpinnerNumberModel(11.0, 5.2, 11.0, 0.1);
		    verticalModel = new SpinnerNumberModel(8.5, 4.0, 8.5, 0.1);
		}

		JLabel horizontalLabel = new JLabel(Res.get("HorizontalLbl"));
	    gc = new GridBagConstraints();
	    gc.anchor = GridBagConstraints.EAST;
	    gc.insets = new Insets(10,20,0,5);
	    gc.gridy = 1;
	    p.add(horizontalLabel,gc);

	    hField = new JSpinner(horizontalModel);
	    hField.addChangeListener(changeListener);
	    gc = new GridBagConstraints();
	    gc.anchor = GridBagConstraints.WEST;
	    gc.insets = new Insets(10,0,0,20);
	    gc.gridy = 1;
	    p.add(hField,gc);

		JLabel verticalLabel = new JLabel(Res.get("VerticalLbl"));
	    gc = new GridBagConstraints();
	    gc.anchor = GridBagConstraints.WEST;
	    gc.insets = new Insets(10,0,0,5);
	    gc.gridy = 1;
	    p.add(verticalLabel,gc);

		vField = new JSpinner(verticalModel);
	    vField.addChangeListener(changeListener);
	    gc = new GridBagConstraints();
	    gc.anchor = GridBagConstraints.WEST;
	    gc.insets = new Insets(10,0,0,0);
	    gc.gridy = 1;
	    gc.weightx = 1.0;
	    p.add(vField,gc);

	    // Reads the sizes from the open project. With no project they stay 0, which lies outside
	    // every spinner range, so the checks below keep the defaults.
	    Project project = Builder.mainDialog.getCommander().project;
	    double dHVal = 0;
	    double dVVal = 0;
	    if(project != null){
	        dHVal = project.getPropertyValueDouble("ruler_H_Size");
	        dVVal = project.getPropertyValueDouble("ruler_V_Size");
	    }

	    // Selecting index 1 or 2 runs the combo listener, which rebuilds horizontalModel and
	    // verticalModel in that unit from the current defaults; for index 2, a 12.0 default
	    // becomes 304.8 mm. The range checks below therefore test against the models of the
	    // selected unit.
	    if(ruler == 0){	// 0 = inches
	    	rulerUnitsCombo.setSelectedIndex(1);
	    	if(dHVal > 20){
	    		// mm to inches, round to one decimal place
	    		dHVal = Math.round(((dHVal * 10) / 25.4))/10.0;
	    		dVVal = Math.round(((dVVal * 10) / 25.4))/10.0;
	    	}
	    }else if(ruler == 2){
	    	rulerUnitsCombo.setSelectedIndex(2);
	    	// Only positive values below 20 are converted to millimetres, so a missing size of 0
	    	// stays 0 and fails the range check.
	    	if(dHVal > 0 && dHVal < 20){
		    	// inches to mm, round to one decimal place
	    		dHVal = Math.round((dHVal * 10) * 25.4)/10.0;
	    		dVVal = Math.round((dVVal * 10) * 25.4)/10.0;
	    	}
	    }else{
	    	rulerUnitsCombo.setSelectedIndex(0);
	    }

	    // A stored size is applied only if it lies within the model's bounds; otherwise the
	    // default maximum stays. Setting hField fires the sync listener, which can overwrite
	    // vField. Setting vField next can likewise recompute hField from it.
	    Double value = new Double(dHVal);
	    if(((Comparable) horizontalModel.getMinimum()).compareTo(value) <= 0 &&
	    		((Comparable) horizontalModel.getMaximum()).compareTo(value) >= 0){
	    	hField.setValue(value);
	    }

	    value = new Double(dVVal);
	    if(((Comparable) verticalModel.getMinimum()).compareTo(value) <= 0 &&
	    		((Comparable) verticalModel.getMaximum()).compareTo(value) >= 0){
	    	vField.setValue(value);
	    }

		JLabel rulersMsgLabel = new JLabel(Res.get("RulersMsg"));
		rulersMsgLabel.setFont(new Font(rulersMsgLabel.getFont().getName(), Font.PLAIN, 10));
	    gc = new GridBagConstraints();
	    gc.anchor = GridBagConstraints.WEST;
	    gc.gridy = 2;
	    gc.weightx = 1.0;
	    gc.gridwidth = 4;
	    gc.insets = new Insets(5,20,0,0);
	    p.add(rulersMsgLabel,gc);


		showGridCB.setText(Res.get("Item_ShowGrid"));
		showGridCB.setSelected(ProjectCanvas.showGrid);
		showGridCB.setOpaque(false);
		showGridCB.setRequestFocusEnabled(false);
	    gc = new GridBagConstraints();
	    gc.anchor = GridBagConstraints.WEST;
	    gc.gridy = 3;
	    gc.weightx = 1.0;
	    gc.gridwidth = 4;
	    gc.insets = new Insets(20,20,0,0);
	    p.add(showGridCB,gc);

	    snap2GridCB.setText(Res.get("SnapToGrid"));
	    snap2GridCB.setSelected(ProjectCanvas.snapToGrid);
	    snap2GridCB.setOpaque(false);
	    snap2GridCB.setRequestFocusEnabled(false);
	    gc = new GridBagConstraints();
	    gc.anchor = GridBagConstraints.WEST;
	    gc.gridy = 4;
	    gc.weightx = 1.0;
	    gc.gridwidth = 4;
	    gc.insets = new Insets(5,20,0,0);
	    p.add(snap2GridCB,gc);

		// Grid size runs from 10 to 72 and starts from ProjectCanvas.gridSize; savePreferences
		// copies it back into that static and into the GridSize preference.
		gridSlider.setBorder(BorderFactory.createTitledBorder(Res.get("GridSizeLbl")));
		gridSlider.setMajorTickSpacing(10);
		gridSlider.setMaximum(72);
		gridSlider.setMinimum(10);
		gridSlider.setValue(ProjectCanvas.gridSize);
		gridSlider.setMinorTickSpacing(5);
		gridSlider.setPaintLabels(true);
		gridSlider.setPaintTicks(true);
		gridSlider.setBounds(new Rectangle(16, 180, 324, 81));
		gridSlider.setOpaque(false);
		gridSlider.setRequestFocusEnabled(false);

	    // Fixed to the width of '72 ' so that showing or clearing the number never shifts the
	    // slider. The label shows the value only while the thumb is moving and is emptied on
	    // release.
	    final JLabel gridSizeLabel = new JLabel();
		FontMetrics fm = gridSizeLabel.getFontMetrics(gridSizeLabel.getFont());
		int w = fm.stringWidth("72 ");
		Dimension d = gridSizeLabel.getPreferredSize();
		d.width = w;
		d.height = fm.getHeight()+fm.getAscent()+fm.getDescent();
		gridSizeLabel.setPreferredSize(d);
		gridSizeLabel.setMaximumSize(d);
		gridSizeLabel.setMinimumSize(d);
		gridSlider.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				JSlider source = PreferencesDialog.this.gridSlider;
				if(source.getValueIsAdjusting())
					gridSizeLabel.setText(source.getValue() + "");
				else
					gridSizeLabel.setText("");
			}
		});
		JPanel tp = new JPanel(new GridBagLayout());
		tp.setOpaque(false);
		gc = new GridBagConstraints();
	    gc.fill = GridBagConstraints.HORIZONTAL;
	    gc.weightx = 1.0;
		tp.add(gridSlider,gc);

		gc = new GridBagConstraints();
	    gc.insets = new Insets(0,10,0,20);
		tp.add(gridSizeLabel,gc);

		gc = new GridBagConstraints();
	    gc.anchor = GridBagConstraints.NORTHWEST;
	    gc.gridy = 5;
	    gc.weightx = 1.0;
	    gc.gridwidth = 4;
        gc.weighty = 1.0;
	    gc.insets = new Insets(5,20,0,0);
        gc.fill = GridBagConstraints.HORIZONTAL;
	    p.add(tp,gc);

        inflateCanvas.setText("Smooth canvas rendering");
        // Ticked whenever the inflateCanvas key exists, whatever value it holds.
        inflateCanvas.setSelected(Prefs.getInstance().getProperty("inflateCanvas") != null);
        inflateCanvas.setOpaque(false);
        inflateCanvas.setToolTipText("Increase memory and processing requirements to provide smoother on-screen rendering.");
        inflateCanvas.setFocusable(false);
        inflateCanvas.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                if(inflateCanvas.isSelected()){
                    // The notice appears only when the box is ticked, not when it is unticked; the
                    // setting itself is saved only by savePreferences.
                    JOptionPane.showMessageDialog(PreferencesDialog.this, "This feature requires 8GB or more of system memory, but will allow for higher\nquality on-screen viewing.\n\nPlease close and re-open the current project for this change to take effect.\nIf you notice a reduction in performance uncheck this feature.");
                }
            }
        });
        // A row of its own below the grid size, as wide as the rows above: beside Snap to grid it
        // widened the tab past the dialog's fixed width, and GridBagLayout took the shortfall from
        // the Vertical field's column.
        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.gridy = 6;
        gc.weightx = 1.0;
        gc.gridwidth = 4;
        gc.insets = new Insets(20,20,20,5);
        p.add(inflateCanvas,gc);

        // Hidden controls still hold their values. savePreferences checks the same
        // HideRulerSizePrefs flag before writing ruler sizes to the project, while grid values are
        // still saved from the hidden grid controls.
        if(hideRulerSize){
        	horizontalLabel.setVisible(false);
        	hField.setVisible(false);

        	verticalLabel.setVisible(false);
        	vField.setVisible(false);

        	rulersMsgLabel.setVisible(false);
        }

        if(hideGrid){
        	showGridCB.setVisible(false);
        	snap2GridCB.setVisible(false);
        	gridSlider.setVisible(false);
        }
	}//end setupGridPanel

	/**
	 * Loads blur, opacity, color, offset and the default-shadows flag from Prefs, then lays out
	 * the shadow tab with absolute bounds. shadowObject is built last from the slider values, yet
	 * the slider, color and Reset listeners all use it. Each slider's value is therefore set
	 * before its listener is attached.
	 */
	public void setupShadowPanel() throws Exception {
	    JPanel p = shadowPanel;
	    p.setLayout(null);
	    p.setOpaque(false);
	    String s = null;
	    if(Prefs.getInstance() != null)
	       s = Prefs.getInstance().getProperty("blur");
	    if(s != null){
	        blur = Float.valueOf(s).floatValue();
	    }else{
	    	blur = defaultBlur*100;
	    }

	    if(Prefs.getInstance() != null)
	       s = Prefs.getInstance().getProperty("shadowopacity");
	    if(s != null){
	        alpha = Float.valueOf(s).floatValue();
	    }else{
	    	alpha = defaultOpacity*100;
	    }

	    if(Prefs.getInstance() != null)
	       s = Prefs.getInstance().getProperty("shadow");
	    if(s != null){
	         // The color is stored as Color.getRGB(), a signed int; new Color(int) uses its low 24
	         // bits, so any stored alpha is dropped.
	         color = new Color(Integer.valueOf(s).intValue());
	    }else{
	    	color = Color.BLACK;
	    }

	    if(Prefs.getInstance() != null)
	    	s = Prefs.getInstance().getProperty("offsetx");
	    if(s != null){
	         // The offset defaults are (3,4), the same pair that Reset restores.
	         shadowOffset.x = Integer.valueOf(s).intValue();
	    }else{
	    	shadowOffset.x = 3;
	    }

	    if(Prefs.getInstance() != null)
	    	s = Prefs.getInstance().getProperty("offsety");
	    if(s != null){
	         shadowOffset.y = Integer.valueOf(s).intValue();
	    }else{
	    	shadowOffset.y = 4;
	    }

        if(Prefs.getInstance() != null)
            s = Prefs.getInstance().getProperty("defaultShadows");
        if(s != null){
             defaultShadowsCheck.setSelected(Boolean.valueOf(s).booleanValue());
        }

		opacityLabel.setText(Res.get("Opacity"));
		opacityLabel.setBounds(new Rectangle(10, 10, opacityLabel.getPreferredSize().width, opacityLabel.getPreferredSize().height));
	    p.add(opacityLabel,null);

		Hashtable labels = new Hashtable();
		// Labels sit at the slider's own minimum and maximum plus 25, 50 and 75. JSlider's default
		// range is 0 to 100, so the ends read 0% and 100%.
		labels.put(new Integer(opacitySlider.getMinimum()),new JLabel(opacitySlider.getMinimum() + "%"));
		labels.put(new Integer(25),new JLabel("25%"));
		labels.put(new Integer(50),new JLabel("50%"));
		labels.put(new Integer(75),new JLabel("75%"));
		labels.put(new Integer(opacitySlider.getMaximum()),new JLabel(opacitySlider.getMaximum() + "%"));
		opacitySlider.setLabelTable(labels);
		opacitySlider.setBounds(new Rectangle(10, 24, 215, 50));
		opacitySlider.setRequestFocusEnabled(false);
		// Set before the change listener is attached, because onOpacityChanged needs shadowObject,
		// which is created only at the end of this method.
		opacitySlider.setValue((int)alpha);
		opacitySlider.setFocusable(false);
		opacitySlider.setOpaque(false);
		opacitySlider.setMajorTickSpacing(25);
		opacitySlider.setMinorTickSpacing(5);
		opacitySlider.setPaintTicks(true);
		opacitySlider.setPaintLabels(true);
	    opacitySlider.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e){
                onOpacityChanged(e);
            }
        });
	    p.add(opacitySlider, null);

		blurLabel.setText(Res.get("Blur"));
		blurLabel.setBounds(new Rectangle(10, 90, blurLabel.getPreferredSize().width, blurLabel.getPreferredSize().height));

		labels = new Hashtable();
		// Blur runs from 2 to 20, labelled at both ends and at the midpoint 11; a major spacing of
		// 9 puts ticks on exactly those three values.
		labels.put(new Integer(2),new JLabel(Res.get("ShadowPropertiesDialog.None")));
		labels.put(new Integer(11),new JLabel(Res.get("ShadowPropertiesDialog.Medium")));
		labels.put(new Integer(20),new JLabel(Res.get("ShadowPropertiesDialog.Full")));
		blurSlider.setBounds(new Rectangle(10, 104, 215, 50));
		blurSlider.setMaximum(20);
		blurSlider.setMinimum(2);
		blurSlider.setLabelTable(labels);
		blurSlider.setRequestFocusEnabled(false);
		blurSlider.setValue((int)blur);
		blurSlider.setFocusable(false);
		blurSlider.setOpaque(false);
		blurSlider.setMajorTickSpacing(9);
		blurSlider.setMinorTickSpacing(1);
		blurSlider.setPaintTicks(true);
		blurSlider.setPaintLabels(true);
		blurSlider.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				onBlurChanged(e);
			}
		});
	    p.add(blurLabel, null);
	    p.add(blurSlider, null);

	    shadowColorLabel.setText(Res.get("ShadowColorTitle"));
	    shadowColorLabel.setBounds(new Rectangle(10,168,shadowColorLabel.getPreferredSize().width, shadowColorLabel.getPreferredSize().height));
	    p.add(shadowColorLabel,null);

	    // Placed 8 px to the right of the label, whose bounds were just set from its preferred
	    // size. BasicButtonUI lets the background paint as a plain swatch of the color.
	    shadowColorButton.setBounds(shadowColorLabel.getX()+shadowColorLabel.getWidth()+8,shadowColorLabel.getY(),18,18);
	    shadowColorButton.setBackground(color);
	    shadowColorButton.setForeground(color);
	    shadowColorButton.setUI(new BasicButtonUI());
	    shadowColorButton.setContentAreaFilled(false);
	    shadowColorButton.setOpaque(true);
	    shadowColorButton.setBorderPainted(false);
	    shadowColorButton.setFocusable(false);
	    shadowColorButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
		    	PreferencesDialog.this.chooseShadowColor();
			}
	    });
	    p.add(shadowColorButton,null);

	    shadowImgPanel.setBackground(Color.white);
	    shadowImgPanel.setBorder(panelBorder);
	    shadowImgPanel.setBounds(new Rectangle(245,10,180,180));
	    shadowImgPanel.setLayout(null);
	    shadowImgPanel.setFocusable(true);
	    p.add(shadowImgPanel,null);

	    // offsetLabel is never added to a container; ShadowImgPanel rewrites its text on each
	    // paint and draws that text itself.
	    offsetLabel.setBounds(new Rectangle(240,180,190,20));
	    offsetLabel.setText(Utility.buildString(Res.get("ShadowOffsetLbl"),String.valueOf(shadowOffset.x),String.valueOf(shadowOffset.y)));
	    offsetLabel.setFocusable(false);
	    offsetLabel.setHorizontalAlignment(SwingConstants.CENTER);

	    defaultShadowsCheck.setText(Res.get("DefAddShadows"));
	    defaultShadowsCheck.setBounds(new Rectangle(6,196,280,18));
	    defaultShadowsCheck.setRequestFocusEnabled(false);
	    defaultShadowsCheck.setFocusable(false);
	    defaultShadowsCheck.setOpaque(false);
	    p.add(defaultShadowsCheck,null);

		// Enables Apply only while at least one object-type box is ticked. Apply and Reset both
		// untick all five afterwards, which disables it again.
		ItemListener il = new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				PreferencesDialog.this.applyShadowButton.setEnabled(imageObsCheck.isSelected() || embellishObsCheck.isSelected() ||
						     shapeObsCheck.isSelected() || textObsCheck.isSelected() || stampObsCheck.isSelected());
			}
	    };


		JLabel applyToAbove = new JLabel(Res.get("ApplyToAbove"));
		applyToAbove.setBounds(10,230,300,16);
	    p.add(applyToAbove,null);

		imageObsCheck = new JCheckBox(Res.get("ImageObs"),false);
		embellishObsCheck = new JCheckBox(Res.get("EmbellishObs"),false);
		shapeObsCheck = new JCheckBox(Res.get("ShapeObs"),false);
		textObsCheck = new JCheckBox(Res.get("TextObs"),false);
		stampObsCheck = new JCheckBox(Res.get("StampObs"),false);

		imageObsCheck.setBounds(6,250,imageObsCheck.getPreferredSize().width,18);
	    p.add(imageObsCheck,null);
	    imageObsCheck.setFocusable(false);
	    imageObsCheck.setOpaque(false);
	    imageObsCheck.addItemListener(il);

	    shapeObsCheck.setBounds(imageObsCheck.getX(),270,shapeObsCheck.getPreferredSize().width,18);
	    p.add(shapeObsCheck,null);
	    shapeObsCheck.setFocusable(false);
	    shapeObsCheck.setOpaque(false);
	    shapeObsCheck.addItemListener(il);

	    // The second column starts 10 px past the wider of the first column's boxes, so long
	    // translated labels do not overlap.
	    int x = Math.max(imageObsCheck.getX() + imageObsCheck.getWidth(), shapeObsCheck.getX() + shapeObsCheck.getWidth());

	    embellishObsCheck.setBounds(x+10,250,embellishObsCheck.getPreferredSize().width,18);
	    p.add(embellishObsCheck,null);
	    embellishObsCheck.setFocusable(false);
	    embellishObsCheck.setOpaque(false);
	    embellishObsCheck.addItemListener(il);

	    textObsCheck.setBounds(x+10,270,textObsCheck.getPreferredSize().width,18);
	    p.add(textObsCheck,null);
	    textObsCheck.setFocusable(false);
	    textObsCheck.setOpaque(false);
	    textObsCheck.addItemListener(il);

	    // The stamp box is always sized and positioned, because Apply is placed to its right, but
	    // it is added to the panel only when SupportStampObject is on.
	    stampObsCheck.setBounds(textObsCheck.getX()+textObsCheck.getWidth()+10,270,stampObsCheck.getPreferredSize().width,18);
	    stampObsCheck.setFocusable(false);
	    stampObsCheck.setOpaque(false);
	    stampObsCheck.addItemListener(il);

	    if(FeatureMap.getInstance().get("SupportStampObject")){
	    	p.add(stampObsCheck,null);
	    }

        JButton defaultButton = new JButton(Res.get("ResetToSystem"));
        defaultButton.setBounds(10,305,196,26);
	    p.add(defaultButton,null);
	    defaultButton.setFocusable(false);
	    defaultButton.setOpaque(false);
	    defaultButton.setToolTipText(Res.get("TT_ResetShadowButton"));
	    defaultButton.addActionListener(new java.awt.event.ActionListener()
	    {
	       public void actionPerformed(ActionEvent e)
	       {
	          // Setting the sliders fires their listeners when the values change, which pushes the
	          // default blur and opacity into shadowObject. The preview is recentred at (60,60),
	          // then applyShadowPrefs(true) writes the defaults for every object type. Only after
	          // that are the text offsets overwritten with 1 and 2, so this order leaves text
	          // shadows with their own offset.
	          blurSlider.setValue((int)(defaultBlur*100));
	          opacitySlider.setValue((int)(defaultOpacity*100));
	          newColor = color = Color.BLACK;
			    shadowOffset.x = 3;
			    shadowOffset.y = 4;
			    shadowObject.setPointOffset(new Point(shadowOffset));
			    shadowImgPanel.shadowRect.x = 60;
			    shadowImgPanel.shadowRect.y = 60;
	          shadowColorButton.setBackground(newColor);
	          shadowObject.setShadowColor(newColor);
	          shadowImgPanel.repaint();
	          applyShadowPrefs(true); // Set our defaults
	          Prefs.getInstance().setProperty("textoffsetx","1");
	          Prefs.getInstance().setProperty("textoffsety","2");

	          imageObsCheck.setSelected(false);
	          embellishObsCheck.setSelected(false);
	          shapeObsCheck.setSelected(false);
	          textObsCheck.setSelected(false);
	          stampObsCheck.setSelected(false);

	       }
	  });
	    
	    applyShadowButton = new JButton(Res.get("Apply"));
	    // Placed to the right of the stamp box and 8 px higher, so the taller button lines up with
	    // it.
	    applyShadowButton.setBounds(10+stampObsCheck.getX()+stampObsCheck.getWidth(),stampObsCheck.getY()-8,80,26);
	    p.add(applyShadowButton, null);
	    applyShadowButton.setFocusable(false);
	    applyShadowButton.setOpaque(false);
	    applyShadowButton.setEnabled(false);
	    applyShadowButton.setToolTipText(Res.get("TT_ApplyShadowButton"));
	    applyShadowButton.addActionListener(new java.awt.event.ActionListener()
	    {
	       public void actionPerformed(ActionEvent e)
	       {
	    	   // Writes only the ticked object types (all=false) before unticking them.
	    	   applyShadowPrefs(false);
	          imageObsCheck.setSelected(false);
	          embellishObsCheck.setSelected(false);
	          shapeObsCheck.setSelected(false);
	          textObsCheck.setSelected(false);
	          stampObsCheck.setSelected(false);
	       }
	  });

   	    // Built from the slider positions: blur becomes slider/100, so 11 gives 0.11. The sample
   	    // is a third of the preview, 60 px for its 180 px bounds.
   	    shadowObject = new ShadowObject();
   	    shadowObject.setHeight(shadowImgPanel.getHeight() / 3);
   	    shadowObject.setWidth(shadowImgPanel.getWidth() / 3);
   	    blur = blurSlider.getValue() / 100f;
   	    shadowObject.setBlurRatio(blur);
   	    alpha = opacitySlider.getValue() /100f;
   	    shadowObject.setOpacity(alpha);
   	    shadowObject.setPointOffset(new Point(shadowOffset));
   	    shadowObject.setShadowColor(color);


	}
	/**
	 * Opens the color chooser seeded with shadowObject's color. A null result leaves color, the
	 * swatch and the preview as they were.
	 */
	final void chooseShadowColor(){
        color = shadowObject.getShadowColor();
		MMColorChooser fcd = new MMColorChooser(this,Res.get("ShadowColorTitle"),color,null);
    	fcd.setVisible(true);
      newColor = fcd.getColor();
      if(newColor != null){
   			shadowColorButton.setBackground(newColor);
   			shadowObject.setShadowColor(newColor);
   			color = newColor;
     	}
     	repaint();
	}
	/**
	 * Ignores events while the thumb is still moving, so shadowObject and the preview update once,
	 * when the drag ends.
	 */
	final void onBlurChanged(ChangeEvent e){
        JSlider source = (JSlider)e.getSource();
        if (!source.getValueIsAdjusting()) {
        	blur = source.getValue() / 100f;
    	    shadowObject.setBlurRatio(blur);
	        repaint();
        }
	}
	/**
	 * Follows the same rule as blur: a slider value of 0 to 100 becomes an opacity fraction, so 75
	 * gives 0.75, applied when the drag ends.
	 */
	final void onOpacityChanged(ChangeEvent e){
        JSlider source = (JSlider)e.getSource();
        if (!source.getValueIsAdjusting()) {
        	alpha = source.getValue() /100f;
    	    shadowObject.setOpacity(alpha);
        	repaint();
        }
	}
	/**
	 * Fills the font tab from the fontName, fontSize, fontStyle, fontAlignment and fontColor
	 * preferences, falling back to the TextObject defaults. It then calls setTextFace and
	 * setAlignment so the sample matches.
	 */
	public void setupFontPanel() throws Exception {
        JPanel p = fontPanel;
        p.setLayout(null);
        p.setOpaque(false);

        String s = null;
        Prefs prefs = Prefs.getInstance();

        fontLbl.setText(Res.get("FontLbl"));
        fontLbl.setBounds(new Rectangle(10, 16, 53, 22));
        p.add(fontLbl, null);

        // With no font list available, the combo starts empty.
        if(Utility.getOKFontsArray() == null){
        	fontCombo = new JComboBox(new String[]{});
        }else{
        	fontCombo = new JComboBox(Utility.getOKFontsArray());
        }
        fontCombo.setBounds(new Rectangle(75, 15, 278, 24));
        p.add(fontCombo, null);
        fontCombo.setOpaque(false);
        fontCombo.setRequestFocusEnabled(false);
 		fontCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				String newFontName = (String)fontCombo.getSelectedItem();
				Font oldFont = sampleLbl.getFont();
				sampleLbl.setFont(new Font(newFontName, oldFont.getStyle(), oldFont.getSize()));

				// If deriving bold or italic from the plain face gives the same font name, the
				// family has no such face. The matching box is then unticked and disabled.
				Font testFont = sampleLbl.getFont().deriveFont(Font.PLAIN);
				if(testFont.getFontName().equals(testFont.deriveFont(Font.BOLD).getFontName())){
					boldCheck.setSelected(false);
					boldCheck.setEnabled(false);
				}else{
					boldCheck.setEnabled(true);
				}

				if(!testFont.getFontName().equals(testFont.deriveFont(Font.ITALIC).getFontName())){
					italicCheck.setEnabled(true);
				}else{
					italicCheck.setSelected(false);
					italicCheck.setEnabled(false);
				}
			}
		});

        if(prefs != null)
            s = prefs.getProperty("fontName");
        // setSelectedItem with a name that is not in the list does not select it, so the equality
        // check catches that case and selects TextObject's default family instead.
        if(s != null){
        	fontCombo.setSelectedItem(s);
        	if(!s.equals(fontCombo.getSelectedItem()))
        		fontCombo.setSelectedItem(TextObject.DEFAULT_FONT.getFamily());
        }else
        	fontCombo.setSelectedItem(TextObject.DEFAULT_FONT.getFamily());

        sizeLbl.setText(Res.get("Size"));
        sizeLbl.setBounds(new Rectangle(10, 46, 53, 22));
        p.add(sizeLbl, null);

        sizeCombo = new JComboBox(Utility.toArray(Res.get("FontSizes")));
        sizeCombo.setBounds(new Rectangle(75, 45, 103, 24));
        p.add(sizeCombo, null);
        sizeCombo.setOpaque(false);
        sizeCombo.setRequestFocusEnabled(false);
 		sizeCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Items are strings from the FontSizes resource, parsed with Integer.valueOf.
				int size = Integer.valueOf((String)sizeCombo.getSelectedItem()).intValue();
				Font oldFont = sampleLbl.getFont();
				sampleLbl.setFont(new Font(oldFont.getName(), oldFont.getStyle(), size));
			}
		});

        if(prefs != null)
            s = prefs.getProperty("fontSize");
        // A stored size that is not in the FontSizes list leaves the selection unchanged.
        if(s != null){
       		sizeCombo.setSelectedItem(s);
        }else{
        	int fontSize = TextObject.DEFAULT_FONT.getSize();
            sizeCombo.setSelectedItem(String.valueOf(fontSize));
        }

        sampleLbl.setVerticalAlignment(SwingConstants.NORTH);

        // Grouped so that exactly one alignment is selected at a time.
        alignGroup.add(leftRadio);
        alignGroup.add(centerRadio);
        alignGroup.add(rightRadio);

        // One listener for all three style boxes rebuilds the sample's style from scratch on each
        // change.
        ItemListener il = new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				setTextFace();
			}
	    };

		styleLbl.setText(Res.get("StyleLbl"));
		styleLbl.setBounds(new Rectangle(10, 75, 53, 22));
	    p.add(styleLbl, null);

	    boldCheck.setText(Res.get("Bold"));
	    boldCheck.setBounds(new Rectangle(75, 75, 105, 22));
	    boldCheck.addItemListener(il);
	    p.add(boldCheck, null);
	    boldCheck.setOpaque(false);
	    boldCheck.setRequestFocusEnabled(false);

		italicCheck.setText(Res.get("Italic"));
	    italicCheck.setBounds(new Rectangle(75, 99, 105, 22));
	    italicCheck.addItemListener(il);
	    p.add(italicCheck, null);
	    italicCheck.setOpaque(false);
	    italicCheck.setRequestFocusEnabled(false);

	    underlineCheck.setText(Res.get("Underline"));
	    underlineCheck.setBounds(new Rectangle(75, 123, 105, 22));
	    underlineCheck.addItemListener(il);
	    p.add(underlineCheck, null);
	    underlineCheck.setOpaque(false);
	    underlineCheck.setRequestFocusEnabled(false);

	    // The stored fontStyle mixes Font.BOLD (1), Font.ITALIC (2) and uJLabel.UNDERLINE (4); for
	    // example, 5 ticks Bold and Underline. Boxes are only ever ticked here, so when nothing is
	    // stored the default font's style bits apply.
	    int style = TextObject.DEFAULT_FONT.getStyle();
        if(prefs != null)
            s = prefs.getProperty("fontStyle");
        if(s != null){
        	style = Integer.valueOf(s).intValue();
        }
        if((style&Font.BOLD) > 0)
        	boldCheck.setSelected(true);
        if((style&Font.ITALIC) > 0)
        	italicCheck.setSelected(true);
        if((style&uJLabel.UNDERLINE) > 0)
        	underlineCheck.setSelected(true);

        il = new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				setAlignment();
			}
	    };

	    alignLbl.setText(Res.get("AlignLbl"));
	    alignLbl.setBounds(new Rectangle(224, 75, 53, 22));
	    p.add(alignLbl, null);

	    leftRadio.setSelected(true);
	    leftRadio.setText(Res.get("Left"));
	    leftRadio.setBounds(new Rectangle(289, 75, 84, 22));
	    leftRadio.addItemListener(il);
	    p.add(leftRadio, null);
	    leftRadio.setOpaque(false);
	    leftRadio.setRequestFocusEnabled(false);

	    centerRadio.setText(Res.get("Center"));
	    centerRadio.setBounds(new Rectangle(289, 99, 84, 22));
	    centerRadio.addItemListener(il);
	    p.add(centerRadio, null);
	    centerRadio.setOpaque(false);
	    centerRadio.setRequestFocusEnabled(false);

	    rightRadio.setText(Res.get("Right"));
	    rightRadio.setBounds(new Rectangle(289, 123, 84, 22));
	    rightRadio.addItemListener(il);
	    p.add(rightRadio, null);
	    rightRadio.setOpaque(false);
	    rightRadio.setRequestFocusEnabled(false);

	    int alignment = TextObject.DEFAULT_FONTALIGNMENT;
        if(prefs != null)
            s = prefs.getProperty("fontAlignment");
        if(s != null){
        	alignment = Integer.valueOf(s).intValue();
        }
        // Left is preselected above, so any stored value other than CENTER or RIGHT keeps Left.
        if(alignment==SwingConstants.CENTER)
        	centerRadio.setSelected(true);
        else if(alignment==SwingConstants.RIGHT)
        	rightRadio.setSelected(true);

	    colorLbl.setText(Res.get("ColorLbl"));
	    colorLbl.setBounds(new Rectangle(10, 161, 53, 22));
	    p.add(colorLbl, null);

	    // Paints the palette icon, then looks up fontColor's RGB, with alpha masked off, in the
	    // table and outlines that swatch in white at column×10, row×10. The break leaves only the
	    // inner loop, so the search continues through later rows. A chooser color that is not in
	    // the table gets no outline.
	    colorPalette = new JLabel(){
		    public void paintComponent(Graphics g){
		    	super.paintComponent(g);
		    	Point p = new Point(-1,-1);
		    	int c = fontColor.getRGB();
		    	c &= 0xffffff;
		    	for(int i = 0;i < paletteColors.length;i++){
		    		for(int j = 0;j < paletteColors[i].length;j++){
		    			if(paletteColors[i][j] == c){
			    			p.setLocation(j,i);
			    			break;
		    			}
		    		}
		    	}
		    	if(p.x >= 0){
		    		Color cc = g.getColor();
					g.setColor(Color.white);
					g.drawRect(p.x*10,p.y*10,10,10);
					g.setColor(cc);
		    	}
		    }
	    };

	    colorPalette.setBounds(new Rectangle(75, 153, 121, 41));
	    ImageIcon palette = new ImageIcon(getClass().getResource("/images/Palette2.gif"));
		colorPalette.addMouseListener(new PaletteMouseAdapter());
	    colorPalette.setIcon(palette);
	    colorPalette.setHorizontalAlignment(SwingConstants.LEFT);
	    colorPalette.setVerticalAlignment(SwingConstants.NORTH);
	    p.add(colorPalette, null);

	    moreBtn.setBounds(new Rectangle(213, 162, 127, 29));
	    moreBtn.setText(Res.get("MoreColors"));
	    p.add(moreBtn, null);
	    moreBtn.setOpaque(false);
	    moreBtn.setRequestFocusEnabled(false);
	 	moreBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				chooseTextColor();
			}
		});

        if(prefs != null)
            s = prefs.getProperty("fontColor");
        if(s != null){
       		fontColor = new Color(Integer.valueOf(s).intValue());
        }

	    sampleLbl.setBorder(lineBorder);
	 	sampleLbl.setText(Res.get("SampleText1"));
	    sampleLbl.setBounds(new Rectangle(26, 200, 390, 70));
	    sampleLbl.setForeground(fontColor);
	    p.add(sampleLbl, null);

	    // Applied once here so the sample shows the loaded style and alignment before any box
	    // changes.
	    setTextFace();
	    setAlignment();

 	}

	/**
	 * The explanatory text area borrows prefTabPane's background, so this must run after jbInit
	 * creates the tab pane. Its 11-point font is later copied by the cache tab's text areas.
	 */
	public void setupCaptionsPanel() throws Exception {
        JPanel p = captionsPanel;
        p.setLayout(null);
        p.setOpaque(false);
        String s = null;

        if(Prefs.getInstance() != null)
            s = Prefs.getInstance().getProperty("autoCaptions");
        if(s != null){
             autoCaptionsCheck.setSelected(Boolean.valueOf(s).booleanValue());
        }

	    autoCaptionsCheck.setText(Res.get("AutoCaptions"));
	    autoCaptionsCheck.setBounds(new Rectangle(19, 104, 299, 25));
	    p.add(autoCaptionsCheck, null);
	    autoCaptionsCheck.setOpaque(false);
	    autoCaptionsCheck.setRequestFocusEnabled(false);

		captionsLabel.setBounds(new Rectangle(22, 113, 288, 32));
	    p.add(captionsLabel, null);

        Color bkgnd = prefTabPane.getBackground();
        captionsTextArea.setBackground(bkgnd);

        captionsTextArea.setFont(new java.awt.Font("SansSerif", 0, 11));
        captionsTextArea.setText(MessageFormat.format(Res.get("PageCaptionLbl"),Res.get("AppName")));
        captionsTextArea.setBounds(new Rectangle(21, 26, 370, 78));
        captionsTextArea.setEditable(false);
        captionsTextArea.setOpaque(false);
        captionsTextArea.setLineWrap(true);
        captionsTextArea.setWrapStyleWord(true);
        p.add(captionsTextArea, null);
	}

	/**
	 * Returns one ticked checkbox for each message key whose preference is exactly 'true', in the
	 * fixed order below, with the key stored as the component name for saveMessagePrefs. Keys that
	 * are absent or hold anything else are left out. Requires messageList to exist and
	 * Prefs.getInstance() to be non-null.
	 */
	protected List<JCheckBox> getMessagesList(){
		List<JCheckBox> al = new ArrayList<JCheckBox>();
		String s;
	    if((s = Prefs.getInstance().getProperty("ZoomInKey")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgZoomInMsg"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("ZoomInKey");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }
	    if((s = Prefs.getInstance().getProperty("ZoomOutKey")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgZoomOutMsg"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("ZoomOutKey");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }
	    if((s = Prefs.getInstance().getProperty("ZoomInOnAddKey")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgZoomAddMsg"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("ZoomInOnAddKey");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }
	    if((s = Prefs.getInstance().getProperty("matteApplyToAllNotUndoable")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgApplyMatMsg"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("matteApplyToAllNotUndoable");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }
	    if((s = Prefs.getInstance().getProperty("shadowApplyToAllNotUndoable")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgApplyShadowMsg"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("shadowApplyToAllNotUndoable");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }
	    if((s = Prefs.getInstance().getProperty("thumbnailShowOutOfMemory")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgThumbMemoryMsg"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("thumbnailShowOutOfMemory");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }
	    if((s = Prefs.getInstance().getProperty("thumbnailShowIOError")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgBadPhotoMsg"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("thumbnailShowIOError");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }
	    if((s = Prefs.getInstance().getProperty("addBkgndAsPhotoWarnKey")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgAddBkgnsAsPhotoMsg"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("addBkgndAsPhotoWarnKey");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }
	    if((s = Prefs.getInstance().getProperty("importDifferentShapeKey")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgImportDiffPageSizeMsg"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("importDifferentShapeKey");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }
	    if((s = Prefs.getInstance().getProperty("addDiffShapeAlbumKey")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgAddDiffShapeAlbumMsg"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("addDiffShapeAlbumKey");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }

	    if((s = Prefs.getInstance().getProperty("TrimPopupMessageKey")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgShowTrimAreaPopup"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("TrimPopupMessageKey");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }
	    if((s = Prefs.getInstance().getProperty("GrowPhotoKey")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgGrowPhotoMsg"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("GrowPhotoKey");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }
	    if((s = Prefs.getInstance().getProperty("PremiumCDPrintKey")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgPremiumCDSurface"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("PremiumCDPrintKey");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }

	    if((s = Prefs.getInstance().getProperty("ThemeInfoPopupMessageKey")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgShowThemeInfoPopup"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("ThemeInfoPopupMessageKey");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }

	    if((s = Prefs.getInstance().getProperty("PageInfoPopupMessageKey")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgShowPageInfoPopup"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("PageInfoPopupMessageKey");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }

	    if((s = Prefs.getInstance().getProperty("SmallPhotoAddKey")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgSmallPhotoWarnOnAdd"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("SmallPhotoAddKey");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }

	    if((s = Prefs.getInstance().getProperty("ContinueWithErrorsKey")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgContinueWithErrorsMsg"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("ContinueWithErrorsKey");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }

	    if((s = Prefs.getInstance().getProperty("NoSpannedObjectsInGroupKey")) != null){
		    if(s.equals(Boolean.TRUE.toString())){
		    	JCheckBox cb = new JCheckBox(Res.get("MsgNoSpannersInGroupsMsg"));
		    	cb.setBackground(messageList.getBackground());
		    	cb.setName("NoSpannedObjectsInGroupKey");
		    	cb.setSelected(true);
		    	al.add(cb);
		    }
	    }

		return al;
	}
	/**
	 * Writes 'false' for each unticked entry, so that message drops out of the list the next time
	 * the dialog is built. Ticked entries are not written and keep 'true'.
	 */
	protected void saveMessagePrefs(){
		int size = messageList.getModel().getSize();
		for(int i = 0;i < size;i++){
			JCheckBox cb = (JCheckBox)messageList.getModel().getElementAt(i);
			if(!cb.isSelected()){
				String name = cb.getName();
			    Prefs.getInstance().setProperty(name, Boolean.FALSE.toString());
			}
		}
	}
	/**
	 * Writes the current blur and opacity slider values and the color for each ticked object type,
	 * or for all five when all is true; the text type gets no blur key. The saved offset is
	 * (shadowRect + shadowOffset) - baseRect. With baseRect (60,60), shadowRect (60,60) and
	 * shadowOffset (3,4) it saves (3,4); dragging shadowRect to (70,55) saves (13,-1). Offsets are
	 * skipped while baseRect is still null, before the preview has painted.
	 */
	protected void applyShadowPrefs(boolean all){
	    Prefs prefs = Prefs.getInstance();
	    Point po = new Point();
    	if(imageObsCheck.isSelected() || all){
		    prefs.setProperty("blur",String.valueOf(blurSlider.getValue()));
		    prefs.setProperty("shadowopacity",String.valueOf(opacitySlider.getValue()));
		    prefs.setProperty("shadow",String.valueOf(color.getRGB()));
		    if(shadowImgPanel.baseRect != null){
		    	po.x = -(shadowImgPanel.baseRect.x-(shadowImgPanel.shadowRect.x+shadowOffset.x));
		    	po.y = -(shadowImgPanel.baseRect.y-(shadowImgPanel.shadowRect.y+shadowOffset.y));
		    	prefs.setProperty("offsetx",String.valueOf(po.x));
		    	prefs.setProperty("offsety",String.valueOf(po.y));
		    }
    	}
        if(embellishObsCheck.isSelected() || all){
            prefs.setProperty("embellshadowblur",String.valueOf(blurSlider.getValue()));
            prefs.setProperty("embellshadowopacity",String.valueOf(opacitySlider.getValue()));
            prefs.setProperty("embellshadowcolor",String.valueOf(color.getRGB()));
            if(shadowImgPanel.baseRect != null){
                po.x = -(shadowImgPanel.baseRect.x-(shadowImgPanel.shadowRect.x+shadowOffset.x));
                po.y = -(shadowImgPanel.baseRect.y-(shadowImgPanel.shadowRect.y+shadowOffset.y));
                prefs.setProperty("embellshadowoffsetx",String.valueOf(po.x));
                prefs.setProperty("embellshadowoffsety",String.valueOf(po.y));
            }
        }
        if(shapeObsCheck.isSelected() || all){
            prefs.setProperty("shapeshadowblur",String.valueOf(blurSlider.getValue()));
            prefs.setProperty("shapeshadowopacity",String.valueOf(opacitySlider.getValue()));
            prefs.setProperty("shapeshadowcolor",String.valueOf(color.getRGB()));
            if(shadowImgPanel.baseRect != null){
                po.x = -(shadowImgPanel.baseRect.x-(shadowImgPanel.shadowRect.x+shadowOffset.x));
                po.y = -(shadowImgPanel.baseRect.y-(shadowImgPanel.shadowRect.y+shadowOffset.y));
                prefs.setProperty("shapeshadowoffsetx",String.valueOf(po.x));
                prefs.setProperty("shapeshadowoffsety",String.valueOf(po.y));
            }
        }
        if(textObsCheck.isSelected() || all){
            prefs.setProperty("textshadowopacity",String.valueOf(opacitySlider.getValue()));
            prefs.setProperty("textshadowcolor",String.valueOf(color.getRGB()));
            if(shadowImgPanel.baseRect != null){
                po.x = -(shadowImgPanel.baseRect.x-(shadowImgPanel.shadowRect.x+shadowOffset.x));
                po.y = -(shadowImgPanel.baseRect.y-(shadowImgPanel.shadowRect.y+shadowOffset.y));
                prefs.setProperty("textoffsetx",String.valueOf(po.x));
                prefs.setProperty("textoffsety",String.valueOf(po.y));
            }
        }
        if(stampObsCheck.isSelected() || all){
            prefs.setProperty("stampshadowblur", String.valueOf(blurSlider.getValue()));
            prefs.setProperty("stampshadowopacity",String.valueOf(opacitySlider.getValue()));
            prefs.setProperty("stampshadowcolor",String.valueOf(color.getRGB()));
            if(shadowImgPanel.baseRect != null){
                po.x = -(shadowImgPanel.baseRect.x-(shadowImgPanel.shadowRect.x+shadowOffset.x));
                po.y = -(shadowImgPanel.baseRect.y-(shadowImgPanel.shadowRect.y+shadowOffset.y));
                prefs.setProperty("stampshadowoffsetx",String.valueOf(po.x));
                prefs.setProperty("stampshadowoffsety",String.valueOf(po.y));
            }
        }
	}
	/**
	 * Copies the tabs back: grid values into the ProjectCanvas statics and Prefs, ruler units and
	 * sizes, shadow settings for the ticked types, font, captions, cache and message keys. It also
	 * acts on the application at once. Both rulers are reset and the cache is switched on or off.
	 * ImageToolKit is given the new folder when the text differs from its current one.
	 */
	public void savePreferences(){
		ProjectCanvas.gridSize = gridSlider.getValue();
		ProjectCanvas.showGrid = showGridCB.isSelected();
		ProjectCanvas.snapToGrid = snap2GridCB.isSelected();

        Prefs prefs = Prefs.getInstance();

		int ruler = rulerUnitsCombo.getSelectedIndex();
	    // Combo index 0 is stored as '1', index 1 as '0' and index 2 as '2', mirroring the mapping
	    // that setupGridPanel reads.
	    if(ruler == 0)
	       prefs.setProperty("RulerUnits", "1");
	    else if(ruler == 2)
	       prefs.setProperty("RulerUnits", "2");
	    else
	       prefs.setProperty("RulerUnits", "0");

		boolean hideRulerSize = FeatureMap.getInstance().get("HideRulerSizePrefs");
        Project project = Builder.mainDialog.getCommander().project;
        // Sizes are written only when the ruler-size controls are shown and a project is open, and
        // each one only when it differs from the project's stored value.
        if(!hideRulerSize && project != null){
            Double h = ((Double)hField.getValue());
            double dH = project.getPropertyValueDouble("ruler_H_Size");
            if(dH != h.doubleValue())
        	   project.setPropertyValueDouble("ruler_H_Size",h);

        	Double v = ((Double)vField.getValue());
            double dV = project.getPropertyValueDouble("ruler_V_Size");
            if(dV != v.doubleValue()){
         	   project.setPropertyValueDouble("ruler_V_Size",v);
         	   Builder.mainDialog.setProjectDirty();
            }
        }

        // getRuler may return null, and that ruler is then skipped.
        Ruler ruler_h = Builder.mainDialog.getRuler(0);
        if(ruler_h != null)
        	ruler_h.reSetRuler();
        Ruler ruler_v = Builder.mainDialog.getRuler(1);
        if(ruler_v != null)
        	ruler_v.reSetRuler();

        prefs.setProperty("GridSize",String.valueOf(ProjectCanvas.gridSize));
        prefs.setProperty("ShowGrid",String.valueOf(ProjectCanvas.showGrid));
        prefs.setProperty("SnapToGrid",String.valueOf(ProjectCanvas.snapToGrid));
        // Only the key's presence counts, so an unticked box removes it.
        if(inflateCanvas.isSelected())
            prefs.setProperty("inflateCanvas",Boolean.TRUE.toString());
        else
            prefs.removeProperty("inflateCanvas");

		// Passes false, so only the object types still ticked are written. Apply and Reset untick
		// all of them, so after either one this writes no shadow keys.
		applyShadowPrefs(false);

        prefs.setProperty("defaultShadows",String.valueOf(defaultShadowsCheck.isSelected()));

	    // Uses the same bit layout that setupFontPanel reads: Bold 1, Italic 2, Underline 4.
	    int style = Font.PLAIN;
	    if (boldCheck.isSelected())
	      style |= Font.BOLD;
	    if (italicCheck.isSelected())
	      style |= Font.ITALIC;
	    if (underlineCheck.isSelected())
	      style |= uJLabel.UNDERLINE;

	    int alignment = SwingConstants.LEFT;
	    if(centerRadio.isSelected())
	    	alignment = SwingConstants.CENTER;
	    else if(rightRadio.isSelected())
	    	alignment = SwingConstants.RIGHT;

	    prefs.setProperty("fontName",String.valueOf(fontCombo.getSelectedItem()));
	    prefs.setProperty("fontSize",String.valueOf(sizeCombo.getSelectedItem()));
	    prefs.setProperty("fontStyle",String.valueOf(style));
        prefs.setProperty("fontColor",String.valueOf(fontColor.getRGB()));
        prefs.setProperty("fontAlignment",String.valueOf(alignment));
        prefs.setProperty("autoCaptions",String.valueOf(autoCaptionsCheck.isSelected()));

        prefs.setProperty("UseCache",String.valueOf(useCacheCheck.isSelected()));
        Builder.mainDialog.setCacheEnabled(useCacheCheck.isSelected());
        // Stored inverted, matching how the box was loaded.
        prefs.setProperty("NoCropOnTemplateFill",String.valueOf(!showCropCheckBox.isSelected()));
        prefs.setProperty("CacheDir",cacheDirField.getText());
        // ImageToolKit is told only when the text differs from the folder it uses now.
        if(cacheDirField.getText().compareTo(ImageToolKit.getCacheDirectory().getAbsolutePath()) != 0){
        	ImageToolKit.setCacheDirectory(cacheDirField.getText());
        }

        saveMessagePrefs();
	}
	/**
	 * Font has no underline style, so underline goes to uJLabel as a flag while bold and italic go
	 * into the derived font. The family and size stay those of the current sample font.
	 */
	public void setTextFace() {
		Font oldFont = sampleLbl.getFont();
	    int newStyle = Font.PLAIN;
	    if (boldCheck.isSelected())
	      newStyle |= Font.BOLD;
	    if (italicCheck.isSelected())
	      newStyle |= Font.ITALIC;
	    sampleLbl.underlineFont = underlineCheck.isSelected();
	    sampleLbl.setFont(oldFont.deriveFont(newStyle));
	}
	/**
	 * Left unless Center or Right is selected; the ButtonGroup keeps exactly one of them selected.
	 */
	public void setAlignment(){
		int alignment = SwingConstants.LEFT;
	    if(centerRadio.isSelected())
	    	alignment = SwingConstants.CENTER;
	    else if(rightRadio.isSelected())
	    	alignment = SwingConstants.RIGHT;
	    sampleLbl.setHorizontalAlignment(alignment);
	}
	final void chooseTextColor(){
		MMColorChooser fcd = new MMColorChooser(this,Res.get("Choose_Text_Color"),fontColor,null);
    	fcd.setVisible(true);
    	// A null color from the chooser leaves fontColor unchanged. Otherwise the sample and the
    	// palette outline are updated, and the outline disappears if the color is not in the
    	// table.
    	if(fcd.getColor() != null){
    		fontColor = fcd.getColor();
    		sampleLbl.setForeground(fontColor);
    		colorPalette.repaint();
    	}
	}
	/**
	 * JLabel that draws a one-pixel line under its text when underlineFont is set. UNDERLINE uses
	 * bit 4 so it can share an int with Font.BOLD and Font.ITALIC.
	 */
	public class uJLabel extends JLabel{
		public static final int UNDERLINE = 0x0004;
		public boolean underlineFont = false;
		public uJLabel(){
			super();
		}
		public void paint(Graphics g){
			super.paint(g);
			if(underlineFont)
				underlineText(g);
        }
	    /**
	     * Repeats the label's layout with SwingUtilities.layoutCompoundLabel to find the text
	     * rectangle vr inside the insets. It then fills a one-pixel line one pixel below the
	     * baseline (vr.y + ascent + 1), shifted by Button.textShiftOffset. The text-icon gap is 0
	     * when there is no text.
	     */
	    protected void underlineText(Graphics g) {
	        Insets insets = getInsets();
	        FontMetrics fm = g.getFontMetrics();
	        Rectangle vr = new Rectangle();
	        Rectangle vt = new Rectangle();
	        Rectangle vi = new Rectangle();
	        vt.x = insets.left;
	        vt.y = insets.top;
	        vt.width = getWidth() - (insets.right + vt.x);
	        vt.height = getHeight() - (insets.bottom + vt.y);
	        SwingUtilities.layoutCompoundLabel
	        (this,fm, getText(), getIcon(), getVerticalAlignment(),
	            getHorizontalAlignment(), getVerticalTextPosition(),
	            getHorizontalTextPosition(), vt, vi, vr,
	            (getText() == null ? 0 : ((Integer)UIManager.get("Button.textIconGap")).intValue()));
	        int shift = ((Integer) UIManager.get("Button.textShiftOffset")).intValue();
	        g.fillRect(vr.x+shift,vr.y+fm.getAscent()+shift+1,vr.width,1);
		}
	}
	/**
	 * Preview in which the user drags or arrow-keys the shadow relative to a fixed red square.
	 * shadowRect is the shadow's top-left corner, sized to a third of the panel, and baseRect is
	 * recomputed at the centre on every paint. boundRect keeps the resulting offset within ±25 px
	 * on each axis.
	 */
	public class ShadowImgPanel extends JPanel implements MouseListener,MouseMotionListener{
	      private Point dragOffset = new Point();
	      Rectangle shadowRect = new Rectangle(60,60,0,0);
	    	Rectangle baseRect;
	      public ShadowImgPanel(){
				super();
				addMouseMotionListener(this);
				addMouseListener(this);
				// Arrow keys move the shadow by one pixel. The panel needs focus for this, which
				// the tab change listener requests, and a paint must already have set baseRect for
				// boundRect.
				addKeyListener(new KeyAdapter() {
				    public void keyPressed(KeyEvent ke) {
				        switch (ke.getKeyCode()) {
				            case KeyEvent.VK_UP:    shadowRect.y--;
				            	break;
				            case KeyEvent.VK_DOWN:  shadowRect.y++;
				            	break;
				            case KeyEvent.VK_RIGHT: shadowRect.x++;
				            	break;
				            case KeyEvent.VK_LEFT:  shadowRect.x--;
				            	break;
				        }
				        boundRect();
				       	repaint();
				    }
				});
	      }
		    /**
		     * dragOffset is the gap from the press point to the shadow's corner, so translating
		     * the point by it gives the corner back and the press itself does not move the shadow.
		     * For example, a corner at 60 and a press at 100 give -40; dragging to 110 then puts
		     * the corner at 70.
		     */
		    public void mousePressed(MouseEvent e){
		        Point pp = e.getPoint();
		        dragOffset.x = shadowRect.x - pp.x;
		        dragOffset.y = shadowRect.y - pp.y;
		        pp.translate(dragOffset.x,dragOffset.y);
		        shadowRect.x = pp.x;
		        shadowRect.y = pp.y;
		        boundRect();
		        drawOffsetRect = true;
		        dragging = true;
		    }
		    /**
		     * Moves the shadow only while a press has started a drag, but clamps and repaints on
		     * every drag event.
		     */
		    public void	mouseDragged(MouseEvent e){
		        if(dragging){
		            Point pp = e.getPoint();
		            pp.translate(dragOffset.x,dragOffset.y);
		            shadowRect.x = pp.x;
		            shadowRect.y = pp.y;
		        }
		        boundRect();
      		    repaint();
		    }
		    /**
		     * Release sets the final position and ends the drag; the outline goes away on the
		     * repaint.
		     */
		    public void mouseReleased(MouseEvent e){
		        if(dragging){
		            Point pp = e.getPoint();
		            pp.translate(dragOffset.x,dragOffset.y);
		            shadowRect.x = pp.x;
		            shadowRect.y = pp.y;
			        dragging = false;
			        drawOffsetRect = false;
		        }
		        boundRect();
      		    repaint();
		    }
		    public void mouseMoved(MouseEvent e){}
		    public void mouseExited(MouseEvent e){}
		    public void mouseEntered(MouseEvent e){}
		    public void mouseClicked(MouseEvent e){}
		    /**
		     * Recomputes baseRect as a centred square a third of the panel (60 px at 60,60 for 180
		     * px) and updates the offset text from it. The shadow is drawn at shadowRect, then the
		     * red square on top, so the shadow shows around it. The outline at shadowRect +
		     * shadowOffset appears only while a press has set drawOffsetRect.
		     */
		    public void paintComponent(Graphics g){
		      Graphics2D g2 = (Graphics2D)g;
		      g2.setColor(Color.white);
		      g2.fillRect(0,0,getWidth(), getHeight());
		      int w = getWidth() / 3;
		      int h = getHeight() / 3;
		      baseRect = new Rectangle((getWidth()-w)/2,(getHeight()-h)/2,w,h);
		    	offsetLabel.setText(Utility.buildString(Res.get("ShadowOffsetLbl"),String.valueOf(-(baseRect.x-(shadowRect.x+shadowOffset.x))),String.valueOf(-(baseRect.y-(shadowRect.y+shadowOffset.y)))));
		      shadowObject.drawPrefShadow(g,shadowRect.x,shadowRect.y);
		      g2.setColor(Color.red);
		      g2.fillRect(baseRect.x,baseRect.y,baseRect.width,baseRect.height);

		      shadowRect.width = getWidth() / 3;
		      shadowRect.height = getHeight() / 3;
		      g2.setColor(Color.black);
		      if(drawOffsetRect)
		    	  g2.drawRect(shadowRect.x+shadowOffset.x,shadowRect.y+shadowOffset.y,shadowRect.width,shadowRect.height);
		      g2.drawString(offsetLabel.getText(),6,getHeight()-10);
		    }
		    /**
		     * Clamps shadowRect so that shadowRect + shadowOffset - baseRect stays within -25..25
		     * on each axis. With baseRect.x 60 and shadowOffset.x 3, x is held between 32 and 82,
		     * which saves offsets of -25 to 25. Relies on baseRect, which only paintComponent
		     * sets.
		     */
		    public void boundRect(){
		    	if(shadowRect.x < baseRect.x-(25+shadowOffset.x))
		    		shadowRect.x = baseRect.x-(25+shadowOffset.x);
		    	if(shadowRect.x > baseRect.x+(25-shadowOffset.x))
		    		shadowRect.x = baseRect.x+(25-shadowOffset.x);
		    	if(shadowRect.y < baseRect.y-(25+shadowOffset.y))
		    		shadowRect.y = baseRect.y-(25+shadowOffset.y);
		    	if(shadowRect.y > baseRect.y+(25-shadowOffset.y))
		    		shadowRect.y = baseRect.y+(25-shadowOffset.y);
		    }

	}
	/**
	 * Maps a press to a 10-pixel swatch. Columns start at left = (width-120)/2 + 1, which is 1 for
	 * the 121-px label, and rows start at y 1. A press at (35,25) gives column 3, row 2, so
	 * paletteColors[2][3]. The separate pp.x-left >= 0 test is needed because integer division
	 * turns -1 to -9 into column 0.
	 */
	final class PaletteMouseAdapter extends MouseAdapter{
		public void mousePressed(MouseEvent e){
			Point pp = e.getPoint();
			int w = colorPalette.getSize().width;
			// left edge of the 12x4 grid of 10px swatches
			int left = (w - 120) / 2 + 1;
			int x = (pp.x - left)/10;
			int y = (pp.y - 1) /10;
			if(pp.x-left >= 0 && x < 12 && y >= 0 && y < 4){
			  fontColor = new Color(paletteColors[y][x]);
			  sampleLbl.setForeground(fontColor);
			  colorPalette.repaint();
			}
		}
	}

   /**
    * JList.locationToIndex returns the nearest row even for a point below the last one. This
    * version returns -1 unless the point lies inside that row's bounds, so clicks in empty space
    * toggle nothing.
    */
   protected class IndexedCheckboxesList extends JList {

      public int locationToIndex(Point location) {
        int index = super.locationToIndex(location);
        if (index != -1 && !getCellBounds(index, index).contains(location)){
            return -1;
        }else
          return index;
      }
  }

/**
 * Renderer that paints each row by copying the state and text of the model's JCheckBox into this
 * single reused checkbox. Both branches use the list's own colors, so a selected row looks like
 * any other, and only the focus border varies.
 */
protected static class CheckboxList extends JCheckBox implements javax.swing.ListCellRenderer {

      protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

      public CheckboxList() {
        super();
      }

      public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setComponentOrientation(list.getComponentOrientation());
        if (isSelected) {
          setBackground(list.getBackground());
          setForeground(list.getForeground());
        }
        else {
          setBackground(list.getBackground());
          setForeground(list.getForeground());
        }
        setFont(list.getFont());
        setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
        // value is the model's JCheckBox and is cast directly, so the list model must hold only
        // JCheckBox objects.
        setSelected(((JCheckBox)value).isSelected());
        setText(((JCheckBox)value).getText());
        return this;
      }
}

/**
 * Toggles the model's checkbox on each press inside a row and repaints. This detector, not the
 * renderer, changes the state that saveMessagePrefs reads.
 */
protected class CheckboxListHitDetector extends MouseAdapter {

      public void mousePressed(MouseEvent e) {
        int index = messageList.locationToIndex(e.getPoint());
        if (index != -1){
          JCheckBox checkbox = (JCheckBox)messageList.getModel().getElementAt(index);
          checkbox.setSelected(!checkbox.isSelected());
          messageList.repaint();
        }
      }

}

	/**
	 * Sizes the cache folder through FileUtils and formats it with at most one decimal. cacheSize
	 * / 1024 is long division, so bytes are cut to whole KB before the float, and anything above
	 * 1024 KB is shown in MB. For example, 1,572,864 bytes gives 1536 KB, shown as 1.5 MB in an
	 * English locale, and 524,288 bytes gives 512 KB.
	 */
	private static String formatCacheSize(){
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(1);
		long cacheSize = FileUtils.getFileSize(ImageToolKit.getCacheDirectory());
		float s = cacheSize / 1024;
		if(s > 1024){
			return df.format(s / 1024) + " MB";
		}else{
			return df.format(s) + " KB";
		}
	}

	/**
	 * Registered only on Browse and the cache Clear button, and tells them apart by their action
	 * command, which for these buttons is their localized text. Browse only fills cacheDirField
	 * with a '.thumbnails' folder under the chosen directory, applied later by savePreferences.
	 * Clear asks first, then deletes the cache files at once and refreshes the size.
	 */
	public void actionPerformed(ActionEvent ae) {
		if(ae.getActionCommand().contentEquals(Res.get("Browse"))){
			// The chooser opens at the parent of the current cache folder and accepts a single
			// directory.
			JFileChooser jfc = new JFileChooser(ImageToolKit.getCacheDirectory().getParentFile());
			jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			jfc.setDialogTitle(Res.get("SelectCacheFolder"));
			jfc.setMultiSelectionEnabled(false);
			int rc = jfc.showDialog(PreferencesDialog.this, Res.get("Select"));
			if(rc == JFileChooser.APPROVE_OPTION){
				cacheDirField.setText(jfc.getSelectedFile().getAbsolutePath()+File.separator+".thumbnails");
			}
		}
		if(ae.getActionCommand().contentEquals(Res.get("Clear"))){
	        int option = JOptionPane.showConfirmDialog(PreferencesDialog.this
	        		, Res.get("AskClearCache"), Res.get("ClearCacheTitle"),JOptionPane.YES_NO_OPTION);
	  		if(option == JOptionPane.YES_OPTION){
	  			FileUtils.deleteFiles(ImageToolKit.getCacheDirectory());
	  			cacheSizeLabel.setText(formatCacheSize());
	        }
		}
	}
	/**
	 * Only the use-cache box is registered here; its state enables or disables each of the cache
	 * controls.
	 */
	public void itemStateChanged(ItemEvent ie) {
		if(ie.getItemSelectable() == useCacheCheck){
			cacheDirField.setEnabled(useCacheCheck.isSelected());
			browseButton.setEnabled(useCacheCheck.isSelected());
			clearCacheButton.setEnabled(useCacheCheck.isSelected());
			cacheSizeCaption.setEnabled(useCacheCheck.isSelected());
			cacheSizeLabel.setEnabled(useCacheCheck.isSelected());
		}
	}

}
/**
 * Hides the dialog without touching success, which keeps whatever value it already had.
 */
final class PreferencesDialog_cancelButton_actionAdapter implements java.awt.event.ActionListener {
  private PreferencesDialog adaptee;
  PreferencesDialog_cancelButton_actionAdapter(PreferencesDialog adaptee) {
    this.adaptee = adaptee;
  }
  public final void actionPerformed(ActionEvent ae) {
    adaptee.setVisible(false);
  }
}

/**
 * OK saves nothing itself: it only raises success and hides the dialog, so the flag is how OK is
 * told from Cancel once the dialog has closed.
 */
final class PreferencesDialog_okButton_actionAdapter implements java.awt.event.ActionListener {
  private PreferencesDialog adaptee;
  PreferencesDialog_okButton_actionAdapter(PreferencesDialog adaptee) {
    this.adaptee = adaptee;
  }
  public final void actionPerformed(ActionEvent ae) {
  	adaptee.success = true;
  	adaptee.setVisible(false);
  }
}
