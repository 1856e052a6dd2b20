/*
 * Modal dialog that previews image effects on an ImageObject's current image and, on Apply, writes
 * the chosen effect to every image in the canvas selection. Sixteen toggle buttons on a
 * fixed-position grid each map to a numeric effect id held in effectType. actionPerformed renders
 * the preview through the static ImageEffects.applyEffect and, for some ids, enables a -10..10
 * slider whose settled value re-renders the preview through stateChanged. Apply makes the rendered
 * result the new base image, so effects stack, then walks selected objects and groups recursively
 * through applyEffectToObject. After the dialog hides, callers read getEffect and getVariation.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.image.ImageEffects;
import com.gallarel.ui.undo.Undo_ImageEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ImageComponent;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Serves as the ActionListener for every button and the ChangeListener for the slider, so all
 * state changes pass through actionPerformed and stateChanged on the event thread.
 */
public class PhotoEffectsDialog extends FadeDialog
		implements ActionListener, ChangeListener {
	protected JButton cancelBtn = new JButton();
	protected JButton okButton = new JButton();
	protected JButton applyButton=new JButton();
	protected ImageComponent previewPanel = new ImageComponent();
	protected JToggleButton effectBtn1 = new JToggleButton();
	protected JToggleButton effectBtn2 = new JToggleButton();
	protected JToggleButton effectBtn3 = new JToggleButton();
	protected JToggleButton effectBtn4 = new JToggleButton();
	protected JToggleButton effectBtn5 = new JToggleButton();
	protected JToggleButton effectBtn6 = new JToggleButton();
	protected JToggleButton effectBtn7 = new JToggleButton();
	protected JToggleButton effectBtn8 = new JToggleButton();
	protected JToggleButton effectBtn9 = new JToggleButton();
	protected JToggleButton effectBtn10 = new JToggleButton();
	protected JToggleButton effectBtn11 = new JToggleButton();
	protected JToggleButton effectBtn12 = new JToggleButton();
	protected JToggleButton effectBtn13 = new JToggleButton();
	protected JToggleButton effectBtn14 = new JToggleButton();
	protected JToggleButton effectBtn15 = new JToggleButton();
	protected JToggleButton effectBtn16 = new JToggleButton();
	/**
	 * noneBtn is never added to a panel. It is the seventeenth member of effectButtonGroup, and
	 * since a ButtonGroup keeps at most one member selected, selecting it clears all effect
	 * toggles at once. Synthetic events with it as source take the reset branch of
	 * actionPerformed.
	 */
	protected JRadioButton noneBtn = new JRadioButton();
	protected ButtonGroup effectButtonGroup;
	/**
	 * Range -10 to 10, starting at 0; its value is the variation passed to every preview render,
	 * to each canvas object on Apply, and out through getVariation.
	 */
	protected JSlider effectSlider = new JSlider(-10, 10, 0);
	
	/**
	 * Base for every preview render and for the reset paths. Starts as the object's current image,
	 * is replaced by each Apply result, and is set to null by OK or Cancel.
	 */
	private BufferedImage originalImage;
	/**
	 * -1 means no effect is selected; it is reset to -1 after each Apply, on toggle-off and on the
	 * noneBtn reset.
	 */
	private int effectType = -1;
	/**
	 * Set only when OK closes the dialog, and read only by getEffect.
	 */
	private boolean effectApplied = false;
	/**
	 * Instance used to change the selected canvas objects, while preview renders go through the
	 * static ImageEffects.applyEffect overload on BufferedImages.
	 */
	private ImageEffects imageEffects;

	/**
	 * jbInit builds and packs the layout before any image is known, then the preview is pointed at
	 * the object's image. Any exception from setup or from reading the image, including a null
	 * object, is passed to ErrorHandler and the constructor returns normally.
	 */
	public PhotoEffectsDialog(Frame frame, ImageObject object,
			ImageEffects imageEffects) {
		
		super(frame);

		
		try {
			jbInit();
			pack();
			originalImage = object.getCurrentImage();
			this.imageEffects=imageEffects;
			previewPanel.image = originalImage;
			previewPanel.imagePath = "";
			previewPanel.setFitInFlag(true);
			// Preview size comes from the source pixel dimensions, not from the preview panel's
			// 280x290 size.
			previewPanel.imageSize = new Dimension(originalImage.getWidth(),originalImage.getHeight());				
	
			
		} catch (Exception e) {
			ErrorHandler.handleError(e);
		}
	}

	/**
	 * Builds the whole dialog: the effect grid on the left (panel3) and the preview with its
	 * buttons on the right (panel4). Exceptions here propagate to the constructor's handler.
	 */
	protected void jbInit() throws Exception {
		getContentPane().setLayout(new BorderLayout());
		setModal(true);
		setResizable(false);
		setTitle(Res.get("Img_Eff_Title"));
		Font effectsfont = new Font("SansSerif", Font.PLAIN, 10);
		
		new DialogHeaderPanel(Res
				.get("photoEffectsHeaderTitle"), Res
				.get("photoEffectsHeaderMsg"), new ImageIcon(getClass()
				.getResource("/images/dlg/effect-normal1.png")));

		// The cast expects the feature map to hold a Boolean under this key; a missing entry makes
		// booleanValue throw NullPointerException, which ends jbInit and reaches ErrorHandler
		// through the constructor.
		boolean useEffectSlider = ((Boolean) FeatureMap.getInstance().get(
				"UseEffectSlider")).booleanValue();

		// 336 fits the four button rows and their captions; the slider adds 74, giving 410, enough
		// for the slider panel placed at y=310 with height 77, which ends at 387.
		int h = 336;

		if (useEffectSlider)
			h += 74;

		JPanel panel3 = new JPanel();
		panel3
				.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(10, 10, 6, 10),
						new TitledBorder(BorderFactory.createLineBorder(
								Color.lightGray, 1), Res.get("EffectsTitle"))));
		panel3.setPreferredSize(new Dimension(300, h));
		// With a null layout every child is placed by its setBounds call: buttons sit in columns
		// at x 20, 90, 160 and 230 and rows at y 29, 99, 169 and 239, 70 pixels apart, and each
		// caption starts 41 pixels below its button's top.
		panel3.setLayout(null);
		
		// One listener instance is shared by all sixteen buttons for the right-click reset and the
		// double-click apply.
		ButtonMouseListener bmouse=this.new ButtonMouseListener();
		

		JPanel panel5 = new JPanel(new BorderLayout());
		panel5.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 0, 6, 10), new TitledBorder(
						BorderFactory.createLineBorder(Color.lightGray, 1),
						Res.get("Preview"))));
		panel5.setPreferredSize(new Dimension(280, 290));
		panel5.add(previewPanel, BorderLayout.CENTER);

		effectBtn1.setBounds(new Rectangle(20, 29, 48, 42));
		effectBtn1.addActionListener(this);
		effectBtn1.addMouseListener(bmouse);
		effectBtn1.setBorderPainted(false);
		effectBtn1.setContentAreaFilled(false);
		effectBtn1.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-bw1.png")));
		effectBtn1.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-bw2.png")));
		// Reusing the pressed icon as the selected icon keeps a chosen effect drawn pressed until
		// the group selection moves to another member.
		effectBtn1.setSelectedIcon(effectBtn1.getPressedIcon());
		JLabel lblType1=new JLabel(Res.get("PhotoEffectsDialog.Black"));
		lblType1.setBounds(20, 70, 48, 12);
		lblType1.setHorizontalAlignment(SwingConstants.CENTER);
		lblType1.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType1.setFont(effectsfont);
		panel3.add(lblType1);
		// Second caption line, 12 pixels below the first, so the caption spans two rows under the
		// button.
		JLabel lblType2=new JLabel(Res.get("PhotoEffectsDialog.AndWhite"));
		lblType2.setBounds(20, 82, 48, 12);
		lblType2.setHorizontalAlignment(SwingConstants.CENTER);
		lblType2.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType2.setFont(effectsfont);
		panel3.add(lblType2);
		

		effectBtn2.setBounds(new Rectangle(90, 29, 48, 42));
		effectBtn2.addActionListener(this);
		effectBtn2.addMouseListener(bmouse);
		effectBtn2.setBorderPainted(false);
		effectBtn2.setContentAreaFilled(false);
		effectBtn2.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-sepia1.png")));
		effectBtn2.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-sepia2.png")));
		effectBtn2.setSelectedIcon(effectBtn2.getPressedIcon());
		JLabel lblType3=new JLabel(Res.get("PhotoEffectsDialog.Sepia"));
		lblType3.setBounds(90, 70, 48, 12);
		lblType3.setHorizontalAlignment(SwingConstants.CENTER);
		lblType3.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType3.setFont(effectsfont);
		panel3.add(lblType3);

		effectBtn3.setBounds(new Rectangle(160, 29, 48, 42));
		effectBtn3.addActionListener(this);
		effectBtn3.addMouseListener(bmouse);
		effectBtn3.setBorderPainted(false);
		effectBtn3.setContentAreaFilled(false);
		effectBtn3.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-blue1.png")));
		effectBtn3.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-blue2.png")));
		effectBtn3.setSelectedIcon(effectBtn3.getPressedIcon());
		JLabel lblType4=new JLabel(Res.get("PhotoEffectsDialog.Blue"));
		lblType4.setBounds(160, 70, 48, 12);
		lblType4.setHorizontalAlignment(SwingConstants.CENTER);
		lblType4.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType4.setFont(effectsfont);
		panel3.add(lblType4);
		
		
		effectBtn4.setBounds(new Rectangle(230, 29, 48, 42));
		effectBtn4.addActionListener(this);
		effectBtn4.addMouseListener(bmouse);
		effectBtn4.setBorderPainted(false);
		effectBtn4.setContentAreaFilled(false);
		effectBtn4.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-red1.png")));
		effectBtn4.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-red2.png")));
		effectBtn4.setSelectedIcon(effectBtn4.getPressedIcon());
		JLabel lblType5=new JLabel(Res.get("PhotoEffectsDialog.Red"));
		lblType5.setBounds(230, 70, 48, 12);
		lblType5.setHorizontalAlignment(SwingConstants.CENTER);
		lblType5.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType5.setFont(effectsfont);
		panel3.add(lblType5);
		effectBtn5.setBounds(new Rectangle(20, 99, 48, 42));
		
		effectBtn5.addActionListener(this);
		effectBtn5.addMouseListener(bmouse);
		effectBtn5.setBorderPainted(false);
		effectBtn5.setContentAreaFilled(false);
		effectBtn5.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-brighten1.png")));
		effectBtn5.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-brighten2.png")));
		effectBtn5.setSelectedIcon(effectBtn5.getPressedIcon());
		
		JLabel lblBrighten=new JLabel(Res.get("PhotoEffectsDialog.Brighten"));
		lblBrighten.setBounds(20, 140, 48, 12);
		lblBrighten.setHorizontalAlignment(SwingConstants.CENTER);
		lblBrighten.setVerticalAlignment(SwingConstants.BOTTOM );
		lblBrighten.setFont(effectsfont);
		panel3.add(lblBrighten);
		effectBtn6.setBounds(new Rectangle(90, 99, 48, 42));
		effectBtn6.setBorderPainted(false);
		effectBtn6.setContentAreaFilled(false);		
		effectBtn6.addActionListener(this);
		effectBtn6.addMouseListener(bmouse);
		effectBtn6.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-darken1.png")));
		effectBtn6.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-darken2.png")));
		effectBtn6.setSelectedIcon(effectBtn6.getPressedIcon());
		JLabel lblType6=new JLabel(Res.get("PhotoEffectsDialog.Darken"));
		lblType6.setBounds(90, 140, 48, 12);
		lblType6.setHorizontalAlignment(SwingConstants.CENTER);
		lblType6.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType6.setFont(effectsfont);
		panel3.add(lblType6);
		
		effectBtn7.setBounds(new Rectangle(160, 99, 48, 42));
		effectBtn7.setBorderPainted(false);
		effectBtn7.setContentAreaFilled(false);		
		effectBtn7.addActionListener(this);
		effectBtn7.addMouseListener(bmouse);
		effectBtn7.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-mirror1.png")));
		effectBtn7.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-mirror2.png")));
		effectBtn7.setSelectedIcon(effectBtn7.getPressedIcon());
		JLabel lblType8=new JLabel(Res.get("PhotoEffectsDialog.Mirror"));
		lblType8.setBounds(160, 140, 48, 12);
		lblType8.setHorizontalAlignment(SwingConstants.CENTER);
		lblType8.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType8.setFont(effectsfont);
		panel3.add(lblType8);
		
		effectBtn8.setBounds(new Rectangle(230, 99, 48, 42));
		effectBtn8.setBorderPainted(false);
		effectBtn8.setContentAreaFilled(false);		
		effectBtn8.addActionListener(this);
		effectBtn8.addMouseListener(bmouse);
		effectBtn8.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-flip1.png")));
		effectBtn8.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-flip2.png")));
		effectBtn8.setSelectedIcon(effectBtn8.getPressedIcon());
		JLabel lblType7=new JLabel(Res.get("PhotoEffectsDialog.Flip"));
		lblType7.setBounds(230, 140, 48, 12);
		lblType7.setHorizontalAlignment(SwingConstants.CENTER);
		lblType7.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType7.setFont(effectsfont);
		panel3.add(lblType7);
		
		effectBtn9.setBounds(new Rectangle(20, 169, 48, 42));
		effectBtn9.setBorderPainted(false);
		effectBtn9.setContentAreaFilled(false);		
		effectBtn9.addActionListener(this);
		effectBtn9.addMouseListener(bmouse);
		effectBtn9.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-blur1.png")));
		effectBtn9.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-blur2.png")));
		effectBtn9.setSelectedIcon(effectBtn9.getPressedIcon());
		JLabel lblType9=new JLabel(Res.get("PhotoEffectsDialog.Blur"));
		lblType9.setBounds(20, 210, 48, 12);
		lblType9.setHorizontalAlignment(SwingConstants.CENTER);
		lblType9.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType9.setFont(effectsfont);
		panel3.add(lblType9);
		
		effectBtn10.setBounds(new Rectangle(90, 169, 48, 42));
		effectBtn10.setBorderPainted(false);
		effectBtn10.setContentAreaFilled(false);		
		effectBtn10.addActionListener(this);
		effectBtn10.addMouseListener(bmouse);
		effectBtn10.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-sharpen1.png")));
		effectBtn10.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-sharpen2.png")));
		effectBtn10.setSelectedIcon(effectBtn10.getPressedIcon());
		JLabel lblType10=new JLabel(Res.get("PhotoEffectsDialog.Sharpen"));
		lblType10.setBounds(90, 210, 48, 12);
		lblType10.setHorizontalAlignment(SwingConstants.CENTER);
		lblType10.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType10.setFont(effectsfont);
		panel3.add(lblType10);
		
		effectBtn11.setBounds(new Rectangle(160, 169, 48, 42));
		effectBtn11.setBorderPainted(false);
		effectBtn11.setContentAreaFilled(false);		
		effectBtn11.addActionListener(this);
		effectBtn11.addMouseListener(bmouse);
		effectBtn11.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-negative1.png")));
		effectBtn11.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-negative2.png")));
		effectBtn11.setSelectedIcon(effectBtn11.getPressedIcon());
		JLabel lblType11=new JLabel(Res.get("PhotoEffectsDialog.Negative"));
		lblType11.setBounds(160, 210, 48, 12);
		lblType11.setHorizontalAlignment(SwingConstants.CENTER);
		lblType11.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType11.setFont(effectsfont);
		panel3.add(lblType11);

		effectBtn12.setBounds(new Rectangle(230, 169, 48, 42));
		effectBtn12.setBorderPainted(false);
		effectBtn12.setContentAreaFilled(false);		
		effectBtn12.addActionListener(this);
		effectBtn12.addMouseListener(bmouse);
		effectBtn12.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-gamma1.png")));
		effectBtn12.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-gamma2.png")));
		effectBtn12.setSelectedIcon(effectBtn12.getPressedIcon());
		JLabel lblType12=new JLabel(Res.get("PhotoEffectsDialog.Gamma"));
		lblType12.setBounds(230, 210, 48, 12);
		lblType12.setHorizontalAlignment(SwingConstants.CENTER);
		lblType12.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType12.setFont(effectsfont);
		panel3.add(lblType12);
		JLabel lblType13=new JLabel(Res.get("PhotoEffectsDialog.Correction"));
		// Second caption line for the twelfth button, four pixels wider and starting two pixels
		// further left, so its center stays at x=254 like the button's (230 + 48/2).
		lblType13.setBounds(228, 222, 52, 12);
		lblType13.setHorizontalAlignment(SwingConstants.CENTER);
		lblType13.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType13.setFont(effectsfont);
		panel3.add(lblType13);

		effectBtn13.setBounds(new Rectangle(20, 239, 48, 42));
		effectBtn13.setBorderPainted(false);
		effectBtn13.setContentAreaFilled(false);		
		effectBtn13.addActionListener(this);
		effectBtn13.addMouseListener(bmouse);
		effectBtn13.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-emboss1.png")));
		effectBtn13.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-emboss2.png")));
		effectBtn13.setSelectedIcon(effectBtn13.getPressedIcon());
		JLabel lblType14=new JLabel(Res.get("PhotoEffectsDialog.Emboss"));
		lblType14.setBounds(20, 280, 48, 12);
		lblType14.setHorizontalAlignment(SwingConstants.CENTER);
		lblType14.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType14.setFont(effectsfont);
		panel3.add(lblType14);

		effectBtn14.setBounds(new Rectangle(90, 239, 48, 42));
		effectBtn14.setBorderPainted(false);
		effectBtn14.setContentAreaFilled(false);		
		effectBtn14.addActionListener(this);
		effectBtn14.addMouseListener(bmouse);
		effectBtn14.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-sketch1.png")));
		effectBtn14.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-sketch2.png")));
		effectBtn14.setSelectedIcon(effectBtn14.getPressedIcon());
		JLabel lblType15=new JLabel(Res.get("PhotoEffectsDialog.Sketch"));
		lblType15.setBounds(90, 280, 48, 12);
		lblType15.setHorizontalAlignment(SwingConstants.CENTER);
		lblType15.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType15.setFont(effectsfont);
		panel3.add(lblType15);
		
		effectBtn15.setBounds(new Rectangle(160, 239, 48, 42));
		effectBtn15.setBorderPainted(false);
		effectBtn15.setContentAreaFilled(false);		
		effectBtn15.addActionListener(this);
		effectBtn15.addMouseListener(bmouse);
		effectBtn15.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-impressionist1.png")));
		effectBtn15.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-impressionist2.png")));
		effectBtn15.setSelectedIcon(effectBtn15.getPressedIcon());
		JLabel lblType16=new JLabel(Res.get("PhotoEffectsDialog.Impressionist"));
		// Wider than the other captions, so it starts 10 pixels to the left: 150 + 68/2 = 184
		// equals the button's center 160 + 48/2, keeping the text centered.
		lblType16.setBounds(150, 280, 68, 12);
		lblType16.setHorizontalAlignment(SwingConstants.CENTER);
		lblType16.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType16.setFont(effectsfont);
		panel3.add(lblType16);
		JLabel lblType17=new JLabel(Res.get("PhotoEffectsDialog.Painting"));
		lblType17.setBounds(160, 292, 48, 12);
		lblType17.setHorizontalAlignment(SwingConstants.CENTER);
		lblType17.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType17.setFont(effectsfont);
		panel3.add(lblType17);
		
		effectBtn16.setBounds(new Rectangle(230, 239, 48, 42));
		effectBtn16.setBorderPainted(false);
		effectBtn16.setContentAreaFilled(false);		
		effectBtn16.addActionListener(this);
		effectBtn16.addMouseListener(bmouse);
		effectBtn16.setIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-fisheye1.png")));
		effectBtn16.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/effect-fisheye2.png")));
		effectBtn16.setSelectedIcon(effectBtn16.getPressedIcon());
		JLabel lblType18=new JLabel(Res.get("PhotoEffectsDialog.FishEye"));
		lblType18.setBounds(230, 280, 48, 12);
		lblType18.setHorizontalAlignment(SwingConstants.CENTER);
		lblType18.setVerticalAlignment(SwingConstants.BOTTOM );
		lblType18.setFont(effectsfont);
		panel3.add(lblType18);
		

		// Stays null when the feature is off; it is only added to panel3 under the same flag
		// further down.
		JPanel effectSliderPanel = null;
		if (useEffectSlider) {
			effectSliderPanel = new JPanel(new BorderLayout(0, 0));
			// panel3 has a null layout, so this panel needs explicit bounds; its own children are
			// then placed by its BorderLayout.
			effectSliderPanel.setBounds(new Rectangle(12, 310, 276, 77));
			effectSliderPanel.setBorder(BorderFactory
					.createCompoundBorder(BorderFactory.createLineBorder(
							Color.LIGHT_GRAY, 1), BorderFactory
							.createEmptyBorder(3, 2, 2, 2)));

			JLabel adgl = new JLabel(Res.get("PhotoEffectsDialog.EffectAmmount"));
			adgl.setBounds(new Rectangle(20, 320, 260, 14));
			adgl.setHorizontalAlignment(SwingConstants.CENTER);
			adgl.setVerticalAlignment(SwingConstants.BOTTOM );
			effectSliderPanel.add(adgl, BorderLayout.NORTH);

			// Labels are placed only at the two ends of the range, -10 and 10; the 0 position gets
			// a tick but no text.
			Hashtable table = new Hashtable();
			table.put(new Integer(-10), new JLabel(Res
					.get("PhotoEffectsDialog.LessEffect")));
			table.put(new Integer(10), new JLabel(Res
					.get("PhotoEffectsDialog.MoreEffect")));
			effectSlider.setBounds(new Rectangle(20, 340, 260, 45));
			effectSlider.setFocusable(false);
			effectSlider.setLabelTable(table);
			effectSlider.setMajorTickSpacing(10);
			effectSlider.setMinorTickSpacing(1);
			effectSlider.setPaintLabels(true);
			effectSlider.setPaintTicks(true);
			// With a minor spacing of 1 and snapping, the settled value is always an integer from
			// -10 to 10.
			effectSlider.setSnapToTicks(true);
			// Starts disabled; actionPerformed enables it only for effect buttons that take an
			// amount.
			effectSlider.setEnabled(false);
			effectSlider.addChangeListener(this);
			effectSliderPanel.add(effectSlider, BorderLayout.CENTER);
		}

		cancelBtn.setText(Res.get("Cancel"));
		cancelBtn.addActionListener(this);
		okButton.setText(Res.get("OK"));
		okButton.addActionListener(this);
		applyButton.setText(Res.get("Apply"));
		applyButton.addActionListener(this);
		
		
		
		Box buttonBox;
		// Only OK and Cancel are sized to match; Apply keeps its own preferred size.
		Utility.equalSizes(new JComponent[] { okButton, cancelBtn});
		effectButtonGroup = new ButtonGroup();
		effectButtonGroup.add(effectBtn1);
		effectButtonGroup.add(effectBtn2);
		effectButtonGroup.add(effectBtn3);
		effectButtonGroup.add(effectBtn4);
		effectButtonGroup.add(effectBtn5);
		effectButtonGroup.add(effectBtn6);
		effectButtonGroup.add(effectBtn7);
		effectButtonGroup.add(effectBtn8);
		effectButtonGroup.add(effectBtn9);
		effectButtonGroup.add(effectBtn10);
		effectButtonGroup.add(effectBtn11);
		effectButtonGroup.add(effectBtn12);
		effectButtonGroup.add(effectBtn13);
		effectButtonGroup.add(effectBtn14);
		effectButtonGroup.add(effectBtn15);
		effectButtonGroup.add(effectBtn16);
		effectButtonGroup.add(noneBtn);
		
		panel3.add(effectBtn1);
		panel3.add(effectBtn2);
		panel3.add(effectBtn3);
		panel3.add(effectBtn4);
		panel3.add(effectBtn5);
		panel3.add(effectBtn6);
		panel3.add(effectBtn7);
		panel3.add(effectBtn8);
		panel3.add(effectBtn9);
		panel3.add(effectBtn10);
		panel3.add(effectBtn11);
		panel3.add(effectBtn12);
		panel3.add(effectBtn13);
		panel3.add(effectBtn14);
		panel3.add(effectBtn15);
		panel3.add(effectBtn16);
		
		
		
		
		if (useEffectSlider) {
			panel3.add(effectSliderPanel);
		}

		buttonBox = Box.createHorizontalBox();
		buttonBox.add(Box.createGlue());
		buttonBox.add(cancelBtn);
		buttonBox.add(Box.createHorizontalStrut(10));
		buttonBox.add(applyButton);
		buttonBox.add(Box.createHorizontalStrut(10));
		buttonBox.add(okButton);
		buttonBox.setBorder(BorderFactory
				.createEmptyBorder(0, 10, 10, 10));
		panel5.add(buttonBox, BorderLayout.SOUTH);
		
		JPanel panel4 = new JPanel(new BorderLayout(0,0));
		panel4.add(panel5, BorderLayout.CENTER);
		// A Swing component has one parent, so adding buttonBox here removes it from panel5; the
		// buttons end up in panel4's south area, below the preview panel.
		panel4.add(buttonBox,BorderLayout.SOUTH);

		getContentPane().add(panel3, BorderLayout.CENTER);
		getContentPane().add(panel4, BorderLayout.EAST);	
	

		new SetDialogDefault(this, okButton);
	}

	/**
	 * Only meaningful after the dialog closes. Returns -1 after Cancel, and also after OK when the
	 * last action was an Apply or a toggle-off, because both reset effectType to -1. Example:
	 * pressing button 2 (id 15) and then OK without Apply returns 15.
	 */
	public int getEffect() {
		if (effectApplied)
			return effectType;
		else
			return -1;
	}

	/**
	 * Reads the slider directly, so it returns the last value, including the 0 it is reset to
	 * after Apply or a new selection.
	 */
	public int getVariation() {
		return effectSlider.getValue();
	}

	/**
	 * Reads the field effectType, so it must run before Apply resets it to -1. An ImageObject
	 * records the effect, gets an undo edit posted on the main dialog's undo manager, and then has
	 * its pixels changed through imageEffects. A GroupObject recurses into its members, reaching
	 * nested groups at any depth. Any other PageObject type is skipped.
	 */
	private void applyEffectToObject(PageObject obj, int variationParam) {
		if (obj instanceof ImageObject) {
			((ImageObject) obj).addEffect(effectType);
			Builder.mainDialog.getUndo().postEdit(new Undo_ImageEdit(obj));
			imageEffects.applyEffect((ImageObject) obj, effectType,
					variationParam);
		} else if (obj instanceof GroupObject) {
			List groupContents = ((GroupObject) obj).getGroupObjects();
			for (Iterator iter = groupContents.iterator(); iter.hasNext();) {
				PageObject groupmember = (PageObject) iter.next();
				applyEffectToObject(groupmember, variationParam);
			}
		}
	}

	/**
	 * Branches are tried in order: noneBtn reset, OK/Cancel, Apply, then effect selection. Each of
	 * the first three returns or ends the method before the selection logic.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		// Remembered so that a second press of the already selected button can be recognized as a
		// toggle-off below.
		int oldType = effectType;

		// Disabled up front so that only the effect branches that accept an amount re-enable it;
		// every other path leaves it disabled.
		effectSlider.setEnabled(false);
		
		// Shows originalImage, which after an Apply is the applied result, not the image the
		// dialog opened with; the slider value is left unchanged here.
		if (src == noneBtn) {
			this.noneBtn.setSelected(true);
			this.effectApplied = false;
			effectType = -1;
			this.previewPanel.image = this.originalImage;
			this.previewPanel.repaint();
			return;
		}

		// OK and Cancel differ only in setting effectApplied. Both drop the image references and
		// hide the dialog, which, being modal, returns control to the code that showed it.
		if (src == okButton || src == cancelBtn) {
			if (src == okButton) {
				effectApplied = true;
			}
			previewPanel.image=null;
			originalImage=null;
			
			this.setVisible(false);
			return;
		}
		if (src==applyButton){
			// With no selection Apply does nothing, and the slider stays disabled from the step
			// above.
			if (effectType == -1) {
				return;
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			int variation = effectSlider.getValue();
			BufferedImage newImage = ImageEffects.applyEffect(this.originalImage, this.effectType, variation);
			previewPanel.image = newImage;
			this.originalImage=null;
			// The rendered result becomes the new base, so later previews and resets build on it:
			// Apply with button 2 then Apply with button 9 previews the second effect over the
			// first.
			this.originalImage = newImage;
			previewPanel.repaint();
			// Clears the visible toggle, because the applied effect is now part of the base image.
			this.noneBtn.setSelected(true);
			setCursor(Cursor.getDefaultCursor());
			// The same variation is applied to each selected object through applyEffectToObject,
			// which works on the objects themselves and not on the preview image.
			List selectedObjects = Builder.mainDialog.getCanvas().getSelectedObjects();
			
			for (Iterator iter = selectedObjects.iterator(); iter.hasNext();) {
				PageObject obj = (PageObject) iter.next();
				applyEffectToObject(obj, variation);
			}
			// Reset only after the loop because applyEffectToObject reads effectType. If the
			// slider was not at 0, setValue(0) fires stateChanged, which renders the base image
			// with effectType -1.
			this.effectType = -1;
			this.effectSlider.setValue(0);
			// Marks the project modified and redraws the canvas so the changed objects show.
			Builder.mainDialog.setProjectDirty();
			Builder.mainDialog.getCanvas().render();
			
		}else {
		
		// effect ids as understood by ImageEffects.applyEffect
		if (src == effectBtn1) {
			// Every id assigned below is positive, so the effectType > 0 test further down passes
			// for any button. Five buttons (7, 8, 11, 12 and 14) leave the slider disabled.
			effectType = 9;
			effectSlider.setEnabled(true);
		} else if (src == effectBtn2) {
			effectType = 15;
			effectSlider.setEnabled(true);
		} else if (src == effectBtn3) {
			effectType = 16;
			effectSlider.setEnabled(true);
		} else if (src == effectBtn4) {
			effectType = 17;
			effectSlider.setEnabled(true);
		} else if (src == effectBtn5) {
			effectType = 5;
			effectSlider.setEnabled(true);
		} else if (src == effectBtn6) {
			effectType = 4;
			effectSlider.setEnabled(true);
		} else if (src == effectBtn7) {
			// Because the slider stays disabled and is reset to 0 below, Apply for this effect, as
			// for the other four without a slider, passes a variation of 0.
			effectType = 12;
		} else if (src == effectBtn8) {
			effectType = 13;
		} else if (src == effectBtn9) {
			effectType = 2;
			effectSlider.setEnabled(true);
		} else if (src == effectBtn10) {
			effectType = 1;
			effectSlider.setEnabled(true);
		} else if (src == effectBtn11) {
			effectType = 3;			
		} else if (src == effectBtn12) {
			effectType = 6;
		} else if (src == effectBtn13) {
			effectType = 7;
			effectSlider.setEnabled(true);
		} else if (src == effectBtn14) {
			effectType = 8;
		} else if (src == effectBtn15) {
			effectType = 11;
			effectSlider.setEnabled(true);
		} else if (src == effectBtn16) {
			effectType = 10;
			effectSlider.setEnabled(true);
		}	
		
		// Toggle-off when the pressed button's id equals the previous one. Example: button 2 sets
		// 15; pressing it again gives oldType 15 == 15, so the selection is cleared and the
		// preview shows the base image. Setting the slider to 0 here may fire stateChanged with
		// effectType -1.
		if (oldType == effectType) {
			this.noneBtn.setSelected(true);
			effectApplied = false;
			effectType = -1;
			effectSlider.setValue(0);
			this.previewPanel.image = this.originalImage;
			this.previewPanel.repaint();
			effectSlider.setEnabled(false);
		}
		// Each new selection renders from originalImage at amount 0; the slider is reset first so
		// getVariation matches the preview.
		if (effectType > 0) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// If the slider was not already at 0, this fires stateChanged, which renders the same
			// effect at 0 before the explicit render below.
			effectSlider.setValue(0);
			BufferedImage newImage = ImageEffects.applyEffect(this.originalImage,
					effectType, 0);
			previewPanel.image = newImage;
			previewPanel.repaint();
			setCursor(Cursor.getDefaultCursor());
		}
		}
	}
	
	/**
	 * Adds mouse shortcuts on the effect buttons: a right click resets the selection, and a double
	 * click selects and applies in one gesture.
	 */
	public class ButtonMouseListener extends MouseAdapter{
		
		/**
		 * Same instance as PhotoEffectsDialog.this; kept as a field so the handler can reach the
		 * outer dialog's fields.
		 */
		private PhotoEffectsDialog dialog=null;
				
		public ButtonMouseListener(){
			dialog=PhotoEffectsDialog.this;
		}
				
		public void mouseClicked(MouseEvent e) {
			// Checked first, so a double click with the right button only resets and never
			// applies.
			if (e.getButton()==MouseEvent.BUTTON3){
				dialog.actionPerformed(new ActionEvent(dialog.noneBtn,0,""));
			} else if (e.getClickCount()==2){
				// Each left click of a double click also fires the button's own action, which
				// toggles the effect on or off. When the two clicks leave no effect selected,
				// re-sending the click's source selects that button's effect again so the Apply
				// below has something to apply.
				if (dialog.effectType==-1){
					dialog.actionPerformed(new ActionEvent(e.getSource(),0,""));
				}
				// The synthetic event comes from the Apply button, so it never takes the
				// right-click reset. It runs the Apply branch with whatever effectType is current
				// when the second click lands.
				ActionEvent ev=new ActionEvent(dialog.applyButton,0,"");
				dialog.actionPerformed(ev);
			}
		}
	}

	
	/**
	 * Skips events while the knob is being dragged, so the preview is rendered once per settled
	 * value. It also runs on programmatic setValue calls, rendering the base image with the
	 * current effectType even when that is -1, as happens after Apply or a toggle-off reset the
	 * slider.
	 */
	public void stateChanged(ChangeEvent e) {
		if (!effectSlider.getValueIsAdjusting()) {
			int variation = effectSlider.getValue();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			BufferedImage newImage = ImageEffects.applyEffect(this.originalImage,
					this.effectType, variation);
			previewPanel.image = newImage;
			previewPanel.repaint();
			setCursor(Cursor.getDefaultCursor());
		}
	}
}
