/*
 * Shows a dialog that lets the user pick one of sixteen image effects for a background object's
 * image, preview the result and then accept or cancel it. The constructor builds the controls in
 * jbInit and then loads the object's image into the preview component. Every effect button, OK and
 * Cancel go through actionPerformed, which maps a button to an effect number, turns the effect off
 * when the same button is chosen twice, and renders the preview from the unchanged original image.
 * When the slider feature is on, stateChanged re-renders the chosen effect at the slider's
 * strength, and a double-click on an effect button chooses it and presses OK. getEffect and
 * getVariation report the result, and getEffect gives -1 unless OK closed the dialog.
 */
package com.gallarel.dlog;

import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.image.ImageEffects;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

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
 * Acts as the ActionListener for its own effect, OK and Cancel buttons and as the ChangeListener
 * for its strength slider, so all selection state changes in the two handlers at the bottom.
 */
public class BackgroundEffectDlg extends FadeDialog implements ActionListener, ChangeListener {

	protected JButton cancelBtn = new JButton();
	protected JButton okButton = new JButton();
	/**
	 * Draws the preview image. jbInit also declares a local JPanel with the same name that wraps
	 * this component, so inside jbInit this field must be reached as this.previewPanel.
	 */
	protected ImageComponent previewPanel = new ImageComponent();
	/**
	 * The sixteen effect buttons sit in a four by four grid. The number in each name gives only
	 * its place in the grid; actionPerformed assigns the effect number each one stands for.
	 */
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
	 * Belongs to effectButtonGroup but is never added to any panel. Selecting it deselects every
	 * visible effect button, which is how the dialog shows that no effect is chosen.
	 */
	protected JRadioButton noneBtn = new JRadioButton();

	/**
	 * Allows at most one of the sixteen effect buttons, or noneBtn, to be selected at a time.
	 */
	protected ButtonGroup effectButtonGroup;
	/**
	 * Effect strength from -10 to 10, starting at 0. Its value is passed to
	 * ImageEffects.applyEffect as the third argument.
	 */
	protected JSlider effectSlider = new JSlider(-10, 10, 0);
	/**
	 * Kept unaltered while the dialog is open. Every render starts from this image, so picking a
	 * second effect or moving the slider replaces the preview instead of stacking effects. It is
	 * set to null when the dialog closes.
	 */
	private BufferedImage originalImage;
	/**
	 * -1 means no effect is chosen. Any other value comes from the table in actionPerformed, where
	 * every number is positive.
	 */
	private int effectIndex = -1;

	/**
	 * Set to true only by the OK button. Turning an effect off, by a second click or with meta
	 * held, sets it back to false.
	 */
	private boolean accepted = false;

	/**
	 * Gives every effect button a double-click shortcut that chooses that effect and then presses
	 * OK. jbInit creates one instance and shares it among all sixteen buttons.
	 */
	public class ButtonMouseListener extends MouseAdapter {
		private BackgroundEffectDlg dialog;

		public ButtonMouseListener() {
			// Keeps the enclosing dialog so the handler can call its actionPerformed and reach its
			// okButton.
			this.dialog = BackgroundEffectDlg.this; // the enclosing class
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Only a click count of exactly 2 acts. The first click of the pair has already chosen
			// the effect through the button's own action event.
			if (e.getClickCount() == 2) {
				JToggleButton button = (JToggleButton) e.getComponent();
				// Example: the first click chooses Sepia and sets effectIndex to 15. The second
				// click's action sees the old and new index both at 15 and turns the effect off,
				// so the button is now deselected. This branch selects it again and resends the
				// action to apply 15. With meta held, actionPerformed has already cleared the
				// effect, so this branch is skipped and OK accepts no effect, leaving getEffect at
				// -1.
				if (!button.isSelected() && !e.isMetaDown()) {
					// The second click turned this effect off again; choose it once more before accepting
					button.setSelected(true);
					// The ActionEvent constructor used here carries no modifiers, so this event
					// never takes the meta path in actionPerformed.
					dialog.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
				}
				// Perform an okay
				dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, ""));
			}
		}
	}

	/**
	 * Builds the controls, then points the preview at the object's image. Only the item's image
	 * field is read.
	 */
	public BackgroundEffectDlg(Frame frame, BackgroundObject item) {
		super(frame);
		try {
			// jbInit has to run before pack, because pack takes its size from the preferred sizes
			// that jbInit sets (300 by h for the effects, 280 by 290 for the preview).
			jbInit();
			pack();

			// The preview shows the loaded image, whatever the type, as the chosen effect is applied
			// to that image. The preview sizing below needs originalImage to be non-null.
			originalImage = item.image;

			// The field previewPanel here is the ImageComponent, not the wrapping JPanel created
			// in jbInit.
			previewPanel.image = originalImage;
			previewPanel.imagePath = "";
			// The fit-in flag and imageSize are given the original image's full dimensions, so the
			// component can scale the image into its own area.
			previewPanel.setFitInFlag(true);
			// If item.image is null, getWidth throws here. The catch hands the exception to
			// ErrorHandler, and the dialog stays built with no preview size set.
			previewPanel.imageSize = new Dimension(originalImage.getWidth(),
					originalImage.getHeight());
		} catch (Exception ex) {
			// Any failure while building the controls or loading the image is reported here, and
			// the constructor still returns normally.
			ErrorHandler.handleError(ex);
		}
	}

	/**
	 * Lays out the dialog: a header in the north, the absolutely positioned effect grid in the
	 * centre, and the preview with the Cancel and OK buttons in the east.
	 */
	protected void jbInit() throws Exception {
		(getContentPane()).setLayout(new BorderLayout());
		setModal(true);
		setResizable(false);
		setTitle(Res.get("Bkg_Eff_Title"));

		Font smallFont = new Font("SansSerif", Font.PLAIN, 10);

		getContentPane().add(new DialogHeaderPanel(Res.get("photoEffectsHeaderTitle"), Res
				.get("photoEffectsHeaderMsg"), new ImageIcon(this.getClass().getResource("/images/dlg/effect-normal1.png"))), BorderLayout.NORTH); 

		// Without the slider, the grid's last labels end at y 304 (Painting at 292 plus 12). With
		// it, the slider panel fills y 310 to 387, so the panel height grows from 336 to 410.
		int h = 336;
		// The cast needs the feature map to hold a Boolean under this key. The same flag decides
		// below whether the slider panel is built and added.
		boolean useSlider = ((Boolean) FeatureMap.getInstance().get("UseEffectSlider")).booleanValue();
		if (useSlider) {
			h = 410;
		}

		JPanel effectPanel = new JPanel();
		// Compound border with titled border
		effectPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10),
				new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), Res.get("EffectsTitle"))));
		effectPanel.setPreferredSize(new Dimension(300, h));
		// The panel has a null layout, so every child needs explicit setBounds or it ends up with
		// zero size and is not shown.
		effectPanel.setLayout(null);

		ButtonMouseListener bml = new ButtonMouseListener();

		// This local panel shadows the ImageComponent field and is the titled frame around it. The
		// component itself is added to its centre.
		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 0, 6, 10),
				new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), Res.get("Preview"))));
		previewPanel.setPreferredSize(new Dimension(280, 290));
		previewPanel.add(this.previewPanel, BorderLayout.CENTER);

		// Grid geometry: columns at x 20, 90, 160 and 230, rows at y 29, 99, 169 and 239, so each
		// step is 70 px. Each button is 48 by 42, and its label sits at the button's y plus 41, so
		// the button at y 99 has its label at 140.
		effectBtn1.setBounds(new Rectangle(20, 29, 48, 42));
		effectBtn1.addActionListener(this);
		effectBtn1.addMouseListener(bml);
		// With the border and background turned off, only the icon shows. Using the pressed icon
		// as the selected icon keeps the chosen effect drawn in its pressed look.
		effectBtn1.setBorderPainted(false);
		effectBtn1.setContentAreaFilled(false);
		effectBtn1.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-bw1.png"))); 
		effectBtn1.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-bw2.png"))); 
		effectBtn1.setSelectedIcon(effectBtn1.getPressedIcon());
		// Two-word names are split into two 12 px labels stacked at y 70 and 82 under the button.
		JLabel lblBlack = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Black"));
		lblBlack.setBounds(20, 70, 48, 12);
		lblBlack.setHorizontalAlignment(SwingConstants.CENTER);
		lblBlack.setVerticalAlignment(SwingConstants.BOTTOM);
		lblBlack.setFont(smallFont);
		effectPanel.add(lblBlack);
		JLabel lblWhite = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "AndWhite"));
		lblWhite.setBounds(20, 82, 48, 12);
		lblWhite.setHorizontalAlignment(SwingConstants.CENTER);
		lblWhite.setVerticalAlignment(SwingConstants.BOTTOM);
		lblWhite.setFont(smallFont);
		effectPanel.add(lblWhite);

		effectBtn2.setBounds(new Rectangle(90, 29, 48, 42));
		effectBtn2.addActionListener(this);
		effectBtn2.addMouseListener(bml);
		effectBtn2.setBorderPainted(false);
		effectBtn2.setContentAreaFilled(false);
		effectBtn2.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-sepia1.png")));
		effectBtn2.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-sepia2.png")));
		effectBtn2.setSelectedIcon(effectBtn2.getPressedIcon());
		JLabel lblSepia = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Sepia"));
		lblSepia.setBounds(90, 70, 48, 12);
		lblSepia.setHorizontalAlignment(SwingConstants.CENTER);
		lblSepia.setVerticalAlignment(SwingConstants.BOTTOM);
		lblSepia.setFont(smallFont);
		effectPanel.add(lblSepia);

		effectBtn3.setBounds(new Rectangle(160, 29, 48, 42));
		effectBtn3.addActionListener(this);
		effectBtn3.addMouseListener(bml);
		effectBtn3.setBorderPainted(false);
		effectBtn3.setContentAreaFilled(false);
		effectBtn3.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-blue1.png")));
		effectBtn3.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-blue2.png")));
		effectBtn3.setSelectedIcon(effectBtn3.getPressedIcon());
		JLabel lblBlue = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Blue"));
		lblBlue.setBounds(160, 70, 48, 12);
		lblBlue.setHorizontalAlignment(SwingConstants.CENTER);
		lblBlue.setVerticalAlignment(SwingConstants.BOTTOM);
		lblBlue.setFont(smallFont);
		effectPanel.add(lblBlue);

		effectBtn4.setBounds(new Rectangle(230, 29, 48, 42));
		effectBtn4.addActionListener(this);
		effectBtn4.addMouseListener(bml);
		effectBtn4.setBorderPainted(false);
		effectBtn4.setContentAreaFilled(false);
		effectBtn4.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-red1.png")));
		effectBtn4.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-red2.png")));
		effectBtn4.setSelectedIcon(effectBtn4.getPressedIcon());
		JLabel lblRed = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Red"));
		lblRed.setBounds(230, 70, 48, 12);
		lblRed.setHorizontalAlignment(SwingConstants.CENTER);
		lblRed.setVerticalAlignment(SwingConstants.BOTTOM);
		lblRed.setFont(smallFont);
		effectPanel.add(lblRed);

		effectBtn5.setBounds(new Rectangle(20, 99, 48, 42));
		effectBtn5.addActionListener(this);
		effectBtn5.addMouseListener(bml);
		effectBtn5.setBorderPainted(false);
		effectBtn5.setContentAreaFilled(false);
		effectBtn5.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-brighten1.png")));
		effectBtn5.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-brighten2.png")));
		effectBtn5.setSelectedIcon(effectBtn5.getPressedIcon());
		JLabel lblBrighten = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Brighten"));
		lblBrighten.setBounds(20, 140, 48, 12);
		lblBrighten.setHorizontalAlignment(SwingConstants.CENTER);
		lblBrighten.setVerticalAlignment(SwingConstants.BOTTOM);
		lblBrighten.setFont(smallFont);
		effectPanel.add(lblBrighten);

		effectBtn6.setBounds(new Rectangle(90, 99, 48, 42));
		effectBtn6.setBorderPainted(false);
		effectBtn6.setContentAreaFilled(false);
		effectBtn6.addActionListener(this);
		effectBtn6.addMouseListener(bml);
		effectBtn6.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-darken1.png")));
		effectBtn6.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-darken2.png")));
		effectBtn6.setSelectedIcon(effectBtn6.getPressedIcon());
		JLabel lblDarken = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Darken"));
		lblDarken.setBounds(90, 140, 48, 12);
		lblDarken.setHorizontalAlignment(SwingConstants.CENTER);
		lblDarken.setVerticalAlignment(SwingConstants.BOTTOM);
		lblDarken.setFont(smallFont);
		effectPanel.add(lblDarken);

		effectBtn7.setBounds(new Rectangle(160, 99, 48, 42));
		effectBtn7.setBorderPainted(false);
		effectBtn7.setContentAreaFilled(false);
		effectBtn7.addActionListener(this);
		effectBtn7.addMouseListener(bml);
		effectBtn7.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-mirror1.png")));
		effectBtn7.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-mirror2.png")));
		effectBtn7.setSelectedIcon(effectBtn7.getPressedIcon());
		JLabel lblMirror = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Mirror"));
		lblMirror.setBounds(160, 140, 48, 12);
		lblMirror.setHorizontalAlignment(SwingConstants.CENTER);
		lblMirror.setVerticalAlignment(SwingConstants.BOTTOM);
		lblMirror.setFont(smallFont);
		effectPanel.add(lblMirror);

		effectBtn8.setBounds(new Rectangle(230, 99, 48, 42));
		effectBtn8.setBorderPainted(false);
		effectBtn8.setContentAreaFilled(false);
		effectBtn8.addActionListener(this);
		effectBtn8.addMouseListener(bml);
		effectBtn8.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-flip1.png")));
		effectBtn8.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-flip2.png")));
		effectBtn8.setSelectedIcon(effectBtn8.getPressedIcon());
		JLabel lblFlip = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Flip"));
		lblFlip.setBounds(230, 140, 48, 12);
		lblFlip.setHorizontalAlignment(SwingConstants.CENTER);
		lblFlip.setVerticalAlignment(SwingConstants.BOTTOM);
		lblFlip.setFont(smallFont);
		effectPanel.add(lblFlip);

		effectBtn9.setBounds(new Rectangle(20, 169, 48, 42));
		effectBtn9.setBorderPainted(false);
		effectBtn9.setContentAreaFilled(false);
		effectBtn9.addActionListener(this);
		effectBtn9.addMouseListener(bml);
		effectBtn9.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-blur1.png")));
		effectBtn9.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-blur2.png")));
		effectBtn9.setSelectedIcon(effectBtn9.getPressedIcon());
		JLabel lblBlur = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Blur"));
		lblBlur.setBounds(20, 210, 48, 12);
		lblBlur.setHorizontalAlignment(SwingConstants.CENTER);
		lblBlur.setVerticalAlignment(SwingConstants.BOTTOM);
		lblBlur.setFont(smallFont);
		effectPanel.add(lblBlur);

		effectBtn10.setBounds(new Rectangle(90, 169, 48, 42));
		effectBtn10.setBorderPainted(false);
		effectBtn10.setContentAreaFilled(false);
		effectBtn10.addActionListener(this);
		effectBtn10.addMouseListener(bml);
		effectBtn10.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-sharpen1.png")));
		effectBtn10.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-sharpen2.png")));
		effectBtn10.setSelectedIcon(effectBtn10.getPressedIcon());
		JLabel lblSharpen = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Sharpen"));
		lblSharpen.setBounds(90, 210, 48, 12);
		lblSharpen.setHorizontalAlignment(SwingConstants.CENTER);
		lblSharpen.setVerticalAlignment(SwingConstants.BOTTOM);
		lblSharpen.setFont(smallFont);
		effectPanel.add(lblSharpen);

		effectBtn11.setBounds(new Rectangle(160, 169, 48, 42));
		effectBtn11.setBorderPainted(false);
		effectBtn11.setContentAreaFilled(false);
		effectBtn11.addActionListener(this);
		effectBtn11.addMouseListener(bml);
		effectBtn11.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-negative1.png")));
		effectBtn11.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-negative2.png")));
		effectBtn11.setSelectedIcon(effectBtn11.getPressedIcon());
		JLabel lblNegative = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Negative"));
		lblNegative.setBounds(160, 210, 48, 12);
		lblNegative.setHorizontalAlignment(SwingConstants.CENTER);
		lblNegative.setVerticalAlignment(SwingConstants.BOTTOM);
		lblNegative.setFont(smallFont);
		effectPanel.add(lblNegative);

		effectBtn12.setBounds(new Rectangle(230, 169, 48, 42));
		effectBtn12.setBorderPainted(false);
		effectBtn12.setContentAreaFilled(false);
		effectBtn12.addActionListener(this);
		effectBtn12.addMouseListener(bml);
		effectBtn12.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-gamma1.png")));
		effectBtn12.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-gamma2.png")));
		effectBtn12.setSelectedIcon(effectBtn12.getPressedIcon());
		JLabel lblGamma = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Gamma"));
		lblGamma.setBounds(230, 210, 48, 12);
		lblGamma.setHorizontalAlignment(SwingConstants.CENTER);
		lblGamma.setVerticalAlignment(SwingConstants.BOTTOM);
		lblGamma.setFont(smallFont);
		effectPanel.add(lblGamma);

		// The second Gamma line is 52 px wide at x 228, so its centre, 254, matches the column
		// centre 230 plus 24.
		JLabel lblGammaCorrect = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Correction"));
		lblGammaCorrect.setBounds(228, 222, 52, 12);
		lblGammaCorrect.setHorizontalAlignment(SwingConstants.CENTER);
		lblGammaCorrect.setVerticalAlignment(SwingConstants.BOTTOM);
		lblGammaCorrect.setFont(smallFont);
		effectPanel.add(lblGammaCorrect);

		effectBtn13.setBounds(new Rectangle(20, 239, 48, 42));
		effectBtn13.setBorderPainted(false);
		effectBtn13.setContentAreaFilled(false);
		effectBtn13.addActionListener(this);
		effectBtn13.addMouseListener(bml);
		effectBtn13.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-emboss1.png")));
		effectBtn13.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-emboss2.png")));
		effectBtn13.setSelectedIcon(effectBtn13.getPressedIcon());
		JLabel lblEmboss = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Emboss"));
		lblEmboss.setBounds(20, 280, 48, 12);
		lblEmboss.setHorizontalAlignment(SwingConstants.CENTER);
		lblEmboss.setVerticalAlignment(SwingConstants.BOTTOM);
		lblEmboss.setFont(smallFont);
		effectPanel.add(lblEmboss);

		effectBtn14.setBounds(new Rectangle(90, 239, 48, 42));
		effectBtn14.setBorderPainted(false);
		effectBtn14.setContentAreaFilled(false);
		effectBtn14.addActionListener(this);
		effectBtn14.addMouseListener(bml);
		effectBtn14.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-sketch1.png")));
		effectBtn14.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-sketch2.png")));
		effectBtn14.setSelectedIcon(effectBtn14.getPressedIcon());
		JLabel lblSketch = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Sketch"));
		lblSketch.setBounds(90, 280, 48, 12);
		lblSketch.setHorizontalAlignment(SwingConstants.CENTER);
		lblSketch.setVerticalAlignment(SwingConstants.BOTTOM);
		lblSketch.setFont(smallFont);
		effectPanel.add(lblSketch);

		effectBtn15.setBounds(new Rectangle(160, 239, 48, 42));
		effectBtn15.setBorderPainted(false);
		effectBtn15.setContentAreaFilled(false);
		effectBtn15.addActionListener(this);
		effectBtn15.addMouseListener(bml);
		effectBtn15.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-impressionist1.png")));
		effectBtn15.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-impressionist2.png")));
		effectBtn15.setSelectedIcon(effectBtn15.getPressedIcon());
		JLabel lblImpressionist = new JLabel(Res.get("PhotoEffectsDialog" + '.'
				+ "Impressionist"));
		// This label is 68 px wide at x 150. Its centre, 184, matches the column centre 160 plus
		// 24, which lets the longer word fit.
		lblImpressionist.setBounds(150, 280, 68, 12);
		lblImpressionist.setHorizontalAlignment(SwingConstants.CENTER);
		lblImpressionist.setVerticalAlignment(SwingConstants.BOTTOM);
		lblImpressionist.setFont(smallFont);
		effectPanel.add(lblImpressionist);
		JLabel lblPainting = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "Painting"));
		lblPainting.setBounds(160, 292, 48, 12);
		lblPainting.setHorizontalAlignment(SwingConstants.CENTER);
		lblPainting.setVerticalAlignment(SwingConstants.BOTTOM);
		lblPainting.setFont(smallFont);
		effectPanel.add(lblPainting);

		effectBtn16.setBounds(new Rectangle(230, 239, 48, 42));
		effectBtn16.setBorderPainted(false);
		effectBtn16.setContentAreaFilled(false);
		effectBtn16.addActionListener(this);
		effectBtn16.addMouseListener(bml);
		effectBtn16.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-fisheye1.png")));
		effectBtn16.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/dlg/effect-fisheye2.png")));
		effectBtn16.setSelectedIcon(effectBtn16.getPressedIcon());
		JLabel lblFisheye = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "FishEye"));
		lblFisheye.setBounds(230, 280, 48, 12);
		lblFisheye.setHorizontalAlignment(SwingConstants.CENTER);
		lblFisheye.setVerticalAlignment(SwingConstants.BOTTOM);
		lblFisheye.setFont(smallFont);
		effectPanel.add(lblFisheye);

		JPanel sliderPanel = null;

		if (useSlider) {
			sliderPanel = new JPanel(new BorderLayout(0, 0));
			// The slider panel is the only child inside the grid panel that uses its own layout.
			// Its BorderLayout overrides the setBounds calls made on the label and slider below.
			sliderPanel.setBounds(12, 310, 276, 77);
			sliderPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createLineBorder(Color.LIGHT_GRAY, 1), BorderFactory.createEmptyBorder(3, 2, 2, 2)));

			JLabel lblSlider = new JLabel(Res.get("PhotoEffectsDialog" + '.' + "EffectAmmount"));
			lblSlider.setBounds(20, 320, 260, 14);
			lblSlider.setHorizontalAlignment(SwingConstants.CENTER);
			lblSlider.setVerticalAlignment(SwingConstants.BOTTOM);
			sliderPanel.add(lblSlider, BorderLayout.NORTH);

			Hashtable<Object, Object> hash = new Hashtable<Object, Object>();
			hash = new Hashtable<Object, Object>();
			// Text labels appear only at the two ends, -10 and 10. The replaced Hashtable from the
			// previous line is discarded.
			hash.put(new Integer(-10), new JLabel(Res.get("PhotoEffectsDialog" + '.' + "LessEffect")));
			hash.put(new Integer(10), new JLabel(Res.get("PhotoEffectsDialog" + '.' + "MoreEffect")));

			effectSlider.setBounds(20, 340, 260, 45);
			effectSlider.setFocusable(false);
			effectSlider.setLabelTable(hash);
			effectSlider.setMajorTickSpacing(10);
			effectSlider.setMinorTickSpacing(1);
			effectSlider.setPaintLabels(true);
			effectSlider.setPaintTicks(true);
			// With a minor spacing of 1 and snapping on, a released slider always rests on a whole
			// step between -10 and 10.
			effectSlider.setSnapToTicks(true);
			// The slider stays disabled until actionPerformed picks an effect that takes a
			// strength.
			effectSlider.setEnabled(false);
			effectSlider.addChangeListener(this);

			sliderPanel.add(effectSlider, BorderLayout.CENTER);
		}

		cancelBtn.setText(Res.get("Cancel"));
		cancelBtn.addActionListener(this);
		okButton.setText(Res.get("OK"));
		okButton.addActionListener(this);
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
		// The last member of the group is noneBtn, the hidden button that stands for no effect.
		effectButtonGroup.add(noneBtn);

		effectPanel.add(effectBtn1);
		effectPanel.add(effectBtn2);
		effectPanel.add(effectBtn3);
		effectPanel.add(effectBtn4);
		effectPanel.add(effectBtn5);
		effectPanel.add(effectBtn6);
		effectPanel.add(effectBtn7);
		effectPanel.add(effectBtn8);
		effectPanel.add(effectBtn9);
		effectPanel.add(effectBtn10);
		effectPanel.add(effectBtn11);
		effectPanel.add(effectBtn12);
		effectPanel.add(effectBtn13);
		effectPanel.add(effectBtn14);
		effectPanel.add(effectBtn15);
		effectPanel.add(effectBtn16);

		if (useSlider) {
			effectPanel.add(sliderPanel);
		}

		Box box = Box.createHorizontalBox();
		box.add(Box.createGlue());
		box.add(cancelBtn);
		box.add(Box.createHorizontalStrut(10));
		box.add(okButton);
		box.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

		// The next add to backPanel moves the box out of this panel, because a Swing component has
		// only one parent. The Cancel and OK buttons end up at the bottom of backPanel, under the
		// preview frame.
		previewPanel.add(box, BorderLayout.SOUTH);

		JPanel backPanel = new JPanel(new BorderLayout(0, 0));
		backPanel.add(previewPanel, BorderLayout.CENTER);
		backPanel.add(box, BorderLayout.SOUTH);

		getContentPane().add(effectPanel, BorderLayout.CENTER);
		getContentPane().add(backPanel, BorderLayout.EAST);

		new SetDialogDefault(this, okButton);
	}

	/**
	 * Returns -1 unless OK closed the dialog. Even after OK it can be -1 if no effect was chosen
	 * or the last one was turned off.
	 */
	public int getEffect() {
		if (accepted) {
			return effectIndex;
		} else {
			return -1;
		}
	}

	/**
	 * Reads the slider without checking accepted. The value goes back to 0 whenever a new effect
	 * is picked or an effect is turned off.
	 */
	public int getVariation() {
		return effectSlider.getValue();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// The index before this event is saved so that a second click on the same button can be
		// recognised further down and treated as turning the effect off.
		int oldEffectIndex = effectIndex;
		// The slider is disabled first. Only the branches for effects that take a strength turn it
		// back on, so Mirror, Flip, Negative, Gamma and Sketch leave it off.
		effectSlider.setEnabled(false);

		// See if meta is held down and we're trying to clear effect
		int modifiers = e.getModifiers();

		// Only events built by Swing from real input can carry META_MASK. The synthetic events
		// from ButtonMouseListener carry no modifiers.
		if ((modifiers & ActionEvent.META_MASK) != 0) {
			// Key is pressed, toggle the effect off
			noneBtn.setSelected(true);
			this.accepted = false;
			this.effectIndex = -1;
			previewPanel.image = this.originalImage;
			previewPanel.repaint();
			return;
		}

		// OK and Cancel both close the dialog. Only OK marks the result as accepted, and
		// effectIndex keeps whatever was chosen last.
		if ((source == okButton) || (source == cancelBtn)) {
			if (source == okButton) {
				accepted = true;
			}

			// Both images are released and the dialog is hidden, which ends the modal session.
			previewPanel.image = null;
			originalImage = null;
			this.setVisible(false);
		} else {
			// Maps each grid button to its effect number. The numbers follow no grid order (for
			// example Sepia is 15 and Sharpen is 1), and the slider is enabled only for effects
			// that take a strength.
			if (source == effectBtn1) { // Black and White
				effectIndex = 9;
				effectSlider.setEnabled(true);
			} else if (source == effectBtn2) { // Sepia
				effectIndex = 15;
				effectSlider.setEnabled(true);
			} else if (source == effectBtn3) { // Blue
				effectIndex = 16;
				effectSlider.setEnabled(true);
			} else if (source == effectBtn4) { // Red
				effectIndex = 17;
				effectSlider.setEnabled(true);
			} else if (source == effectBtn5) { // Brighten
				effectIndex = 5;
				effectSlider.setEnabled(true);
			} else if (source == effectBtn6) { // Darken
				effectIndex = 4;
				effectSlider.setEnabled(true);
			} else if (source == effectBtn7) { // Mirror
				effectIndex = 12;
			} else if (source == effectBtn8) { // Flip
				effectIndex = 13;
			} else if (source == effectBtn9) { // Blur
				effectIndex = 2;
				effectSlider.setEnabled(true);
			} else if (source == effectBtn10) { // Sharpen
				effectIndex = 1;
				effectSlider.setEnabled(true);
			} else if (source == effectBtn11) { // Negative
				effectIndex = 3;
			} else if (source == effectBtn12) { // Gamma
				effectIndex = 6;
			} else if (source == effectBtn13) { // Emboss
				effectIndex = 7;
				effectSlider.setEnabled(true);
			} else if (source == effectBtn14) { // Sketch
				effectIndex = 8;
			} else if (source == effectBtn15) { // Painting
				effectIndex = 11;
				effectSlider.setEnabled(true);
			} else if (source == effectBtn16) { // Fisheye
				effectIndex = 10;
				effectSlider.setEnabled(true);
			}

			// If the same button is pressed twice in a row, the old and new index match. Example:
			// Red gives 17 then 17 again, so the effect is turned off, the preview goes back to
			// the original image and effectIndex becomes -1.
			if (oldEffectIndex == effectIndex) { // Toggle off
				noneBtn.setSelected(true);
				this.accepted = false;
				effectIndex = -1;
				effectSlider.setValue(0);
				previewPanel.image = this.originalImage;
				previewPanel.repaint();
				effectSlider.setEnabled(false);
			}

			// Every number in the table is positive, so this test means an effect is still chosen.
			// After a turn-off, effectIndex is -1 and no new preview is rendered.
			if (effectIndex > 0) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Each new effect starts at strength 0. If the slider held another value, setValue
				// also notifies stateChanged.
				effectSlider.setValue(0);
				// The effect is rendered from the original image at strength 0, and the wait
				// cursor stays until the preview has been replaced.
				BufferedImage newImage = ImageEffects.applyEffect(originalImage, effectIndex, 0);
				previewPanel.image = newImage;
				previewPanel.repaint();
				this.setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Nothing happens while the knob is being dragged. Only the final value after release
		// triggers a render, so the effect is not recomputed for every intermediate step.
		if (!effectSlider.getValueIsAdjusting()) {
			int value = effectSlider.getValue();

			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			BufferedImage newImage = ImageEffects.applyEffect(originalImage, effectIndex, value);
			previewPanel.image = newImage;
			previewPanel.repaint();
			this.setCursor(Cursor.getDefaultCursor());
		}
	}
}
