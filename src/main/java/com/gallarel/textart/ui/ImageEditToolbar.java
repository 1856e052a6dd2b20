/*
 * Lays out the image embellishment toolbar by hand on a null layout in a fixed 194 by 378 area:
 * add and change-colour buttons at the top, a row of four 48-pixel mirror, flip and rotate
 * buttons, a free-rotation field and slider, an opacity field and slider, and a bottom row of
 * edit, reset and remove buttons. The buttons, fields and sliders are not declared in this class;
 * buildControls only configures and places them, so they must already exist when it runs. Buttons
 * and fields report to this toolbar, while each slider gets its own listener object. setModel
 * refreshes both sliders' labels before passing the page to the superclass.
 */
package com.gallarel.textart.ui;

import com.gallarel.framework.gallery.embellish.BaseToolbar;
import com.gallarel.framework.embellish.ShortcutKeyListener;
import com.gallarel.model.Page;
import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.util.Messages;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public final class ImageEditToolbar extends BaseToolbar
{
	@Override
	protected final void buildControls()
	{
		// With no layout manager, each child keeps exactly the bounds given below, and nothing
		// moves or resizes the children when the toolbar changes size.
		setLayout(null);
		setOpaque(false);
		
		Font font = new Font("SansSerif", Font.PLAIN, 9);
		Font fontSmall = new Font("SansSerif", Font.PLAIN, 10);
		Border lineBorder = BorderFactory.createLineBorder(textColor, 1);
		// One ShortcutKeyListener bound to this toolbar serves both the rotation field and the
		// opacity field.
		ShortcutKeyListener keyListener = new ShortcutKeyListener(this);
		
		Dimension size = new Dimension(194, 378);
		// Both the preferred size and the actual size are set, so the 194 by 378 area holds
		// whether or not the toolbar's container runs a layout manager.
		setPreferredSize(size);
		setSize(size);
		
		JLabel addLabel = new JLabel("Add");
		// Two stacked 12-pixel captions, at y 4 and y 15, sit above the 64 by 64 add button that
		// starts at y 26.
		addLabel.setBounds(11, 4, 64, 12);
		addLabel.setHorizontalAlignment(JLabel.CENTER);
		addLabel.setVerticalAlignment(JLabel.BOTTOM);
		addLabel.setFont(font);
		addLabel.setForeground(textColor);		

		JLabel stampLabel = new JLabel("Stamp");
		stampLabel.setBounds(10, 15, 66, 12);
		stampLabel.setHorizontalAlignment(JLabel.CENTER);
		stampLabel.setVerticalAlignment(JLabel.BOTTOM);
		stampLabel.setFont(font);
		stampLabel.setForeground(textColor);
		
		// A missing icon resource makes getResource return null and the ImageIcon constructor then
		// throws, so buildControls would stop before anything is added.
		addButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/addemb1.png")));
		addButton.setBounds(11, 26, 64, 64);
		addButton.setOpaque(false);
		addButton.setFocusable(false);
		// With border and content-area painting off and focus disabled, only the icon is drawn and
		// a click never moves keyboard focus.
		addButton.setBorderPainted(false);
		addButton.addActionListener(this);
		addButton.setContentAreaFilled(false);
		
		// Change
		JLabel changeLabel = new JLabel("Change");
		changeLabel.setBounds(85, 27, 48, 12);
		changeLabel.setHorizontalAlignment(JLabel.CENTER);
		changeLabel.setVerticalAlignment(JLabel.BOTTOM);
		changeLabel.setFont(fontSmall);
		changeLabel.setForeground(textColor);
		
		JLabel colorLabel = new JLabel("Color");
		colorLabel.setBounds(85, 38, 48, 12);
		colorLabel.setHorizontalAlignment(JLabel.CENTER);
		colorLabel.setVerticalAlignment(JLabel.BOTTOM);
		colorLabel.setFont(fontSmall);
		colorLabel.setForeground(textColor);
		
		colorButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/changecolor1.png")));
		colorButton.setBounds(85, 50, 48, 40);
		colorButton.setOpaque(false);
		colorButton.setFocusable(false);
		colorButton.setBorderPainted(false);
		colorButton.addActionListener(this);
		// The toolbar receives this command string on click; addButton sets none, so its events
		// carry whatever text that button has.
		colorButton.setActionCommand("NewColor");
		colorButton.setContentAreaFilled(false);
		
		// Flip Buttons
		JLabel mirrorLabel = new JLabel("Mirror");
		// The four 48-pixel buttons sit edge to edge at x 1, 49, 97 and 145, so the last one ends
		// at 193 inside the 194-pixel width; each caption sits at y 107, ending just above its
		// button at y 120.
		mirrorLabel.setBounds(1, 107, 48, 12);
		mirrorLabel.setHorizontalAlignment(JLabel.CENTER);
		mirrorLabel.setVerticalAlignment(JLabel.BOTTOM);
		mirrorLabel.setFont(fontSmall);
		mirrorLabel.setForeground(textColor);

		mirrorButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/mirror1.png")));
		mirrorButton.setFocusable(false);
		mirrorButton.setBorderPainted(false);
		mirrorButton.setOpaque(false);
		mirrorButton.setBounds(1, 120, 48, 40);
		mirrorButton.addActionListener(this);
		// The same command strings are used by ImageEditPanel for its mirror, flip and rotate
		// buttons.
		mirrorButton.setActionCommand("Flip Horizontal");
		mirrorButton.setContentAreaFilled(false);

		JLabel flipLabel = new JLabel("Flip");
		flipLabel.setBounds(49, 107, 48, 12);
		flipLabel.setHorizontalAlignment(JLabel.CENTER);
		flipLabel.setVerticalAlignment(JLabel.BOTTOM);
		flipLabel.setFont(fontSmall);
		flipLabel.setForeground(textColor);
		flipButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/flip1.png")));
		flipButton.setFocusable(false);
		flipButton.setBorderPainted(false);
		flipButton.setOpaque(false);
		flipButton.setBounds(49, 120, 48, 40);
		flipButton.addActionListener(this);
		flipButton.setActionCommand("Flip Vertical");
		flipButton.setContentAreaFilled(false);

		// Rotate Buttons
		JLabel rotateLeftHeader = new JLabel("Rotate");
		// The rotate buttons get a second caption line at y 96, above the 90-degree caption at y
		// 107.
		rotateLeftHeader.setBounds(97, 96, 48, 12);
		rotateLeftHeader.setHorizontalAlignment(JLabel.CENTER);
		rotateLeftHeader.setVerticalAlignment(JLabel.BOTTOM);
		rotateLeftHeader.setFont(font);
		rotateLeftHeader.setForeground(textColor);
		
		JLabel rotateLeftLabel = new JLabel("90\u00b0 Left");
		rotateLeftLabel.setBounds(97, 107, 48, 12);
		rotateLeftLabel.setHorizontalAlignment(JLabel.CENTER);
		rotateLeftLabel.setVerticalAlignment(JLabel.BOTTOM);
		rotateLeftLabel.setFont(font);
		rotateLeftLabel.setForeground(textColor);
		rotateLeftButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/rotateleft1.png")));
		rotateLeftButton.setBounds(97, 120, 48, 40);
		rotateLeftButton.setOpaque(false);
		rotateLeftButton.setFocusable(false);
		rotateLeftButton.setBorderPainted(false);
		rotateLeftButton.addActionListener(this);
		rotateLeftButton.setActionCommand("Rotate Left");
		rotateLeftButton.setContentAreaFilled(false);

		JLabel rotateRightHeader = new JLabel("Rotate");
		rotateRightHeader.setBounds(145, 96, 48, 12);
		rotateRightHeader.setHorizontalAlignment(JLabel.CENTER);
		rotateRightHeader.setVerticalAlignment(JLabel.BOTTOM);
		rotateRightHeader.setFont(font);
		rotateRightHeader.setForeground(textColor);
		JLabel rotateRightLabel = new JLabel("90\u00b0 Right");
		rotateRightLabel.setBounds(145, 107, 48, 12);
		rotateRightLabel.setHorizontalAlignment(JLabel.CENTER);
		rotateRightLabel.setVerticalAlignment(JLabel.BOTTOM);
		rotateRightLabel.setFont(font);
		rotateRightLabel.setForeground(textColor);
		rotateRightButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/rotateright1.png")));
		rotateRightButton.setBounds(145, 120, 48, 40);
		rotateRightButton.setOpaque(false);
		rotateRightButton.setFocusable(false);
		rotateRightButton.setBorderPainted(false);
		rotateRightButton.addActionListener(this);
		rotateRightButton.setActionCommand("Rotate Right");
		rotateRightButton.setContentAreaFilled(false);

		// Rotate
		JLabel rotationLabel = new JLabel();
		// This caption comes from Messages under the FreeRotate key, unlike the fixed English
		// captions on the buttons.
		rotationLabel.setText(Messages.getString("FreeRotate"));
		rotationLabel.setBounds(20, 172, 153, 15);

		rotationLabel.setHorizontalAlignment(JLabel.CENTER);
		rotationLabel.setVerticalAlignment(JLabel.BOTTOM);
		rotationLabel.setFont(fontSmall);
		rotationLabel.setForeground(textColor);

		// The field is pinned to the right of the caption's row at the label's y, spanning x 158
		// to 188 and 16 pixels high, while the label runs from x 20 to 173.
		rotationField.setBounds(158, rotationLabel.getY() + 0, 30, 16);
		rotationField.setOpaque(false);
		rotationField.setBorder(lineBorder);
		rotationField.setHorizontalAlignment(JTextField.CENTER);
		rotationField.setValue(0);
		rotationField.setFont(fontSmall);
		rotationField.setForeground(textColor);
		// With focus traversal keys off, Tab and Shift+Tab reach the field's key listeners instead
		// of moving focus.
		rotationField.setFocusTraversalKeysEnabled(false);
		rotationField.addFocusListener(this);
		rotationField.addActionListener(this);
		rotationField.addKeyListener(keyListener);

		rotationSlider.setMajorTickSpacing(45);
		rotationSlider.setMinorTickSpacing(15);
		rotationSlider.setSnapToTicks(false);
		// 0 is set while a plain JSlider still has its default 0 to 100 range, and it stays valid
		// after the range becomes -180 to 180.
		rotationSlider.setValue(0);
		rotationSlider.setMaximum(180);
		rotationSlider.setMinimum(-180);
		rotationSlider.setPaintTicks(true);
		rotationSlider.setPaintLabels(true);
		rotationSlider.setOpaque(false);
		rotationSlider.setForeground(textColor);
		rotationSlider.setFocusable(false);

		// Placed from the caption: 172 + 15 + 3 puts the slider at y 190, and at 45 pixels high it
		// ends at 235.
		rotationSlider.setBounds(0, rotationLabel.getY() + rotationLabel.getHeight() + 3, 194, 45);
		StyleFactory.getInstance().setSliderLabels(rotationSlider, fontSmall, 90);
		// RotationSliderListener, not this toolbar, handles rotation slider changes.
		rotationSlider.addChangeListener(new RotationSliderListener(this));
		

		// Opacity
		JLabel opacityLabel = new JLabel();
		opacityLabel.setText(Messages.getString("Opacity"));
		// The rotation slider's bounds must be set first: 190 + 45 + 8 gives y 243 for this
		// caption, and the opacity slider then starts at 243 + 15 + 3 = 261 and ends at 306, above
		// the bottom row at 316.
		opacityLabel.setBounds(20, rotationSlider.getY() + rotationSlider.getHeight() + 8, 153, 15);
		opacityLabel.setHorizontalAlignment(JLabel.CENTER);
		opacityLabel.setVerticalAlignment(JLabel.BOTTOM);
		opacityLabel.setFont(fontSmall);
		opacityLabel.setForeground(textColor);
		opacityField.setBorder(lineBorder);
		opacityField.setOpaque(false);
		opacityField.setHorizontalAlignment(JTextField.CENTER);		
		opacityField.setValue(100);
		// Like the rotation field, this field sits at x 158 on its caption's row.
		opacityField.setBounds(158, opacityLabel.getY() + 0, 30, 16);
		opacityField.setFont(fontSmall);
		opacityField.setForeground(textColor);
		opacityField.setFocusTraversalKeysEnabled(false);
		opacityField.addFocusListener(this);
		opacityField.addActionListener(this);
		opacityField.addKeyListener(keyListener);
		
		// No range is set, so a plain JSlider keeps 0 to 100, and the value 100 matches the
		// field's starting value.
		opacitySlider.setMajorTickSpacing(10);
		opacitySlider.setMinorTickSpacing(5);
		opacitySlider.setValue(100);
		opacitySlider.setPaintLabels(true);
		opacitySlider.setPaintTicks(true);
		opacitySlider.setOpaque(false);
		opacitySlider.setFocusable(false);
		opacitySlider.setBounds(0, opacityLabel.getY() + opacityLabel.getHeight() + 3, 194, 45);
		opacitySlider.setSnapToTicks(false);
		StyleFactory.getInstance().setSliderLabels(opacitySlider, fontSmall, 20);
		// Opacity slider changes go to OpacitySliderListener, which is given this toolbar.
		opacitySlider.addChangeListener(new OpacitySliderListener(this));

		JLabel editLabel = new JLabel("Edit");
		// The bottom row holds three 48-pixel buttons at x 25, 73 and 121, ending at 169, with
		// captions at y 316 and buttons at y 328 to 368, inside the 378-pixel height.
		editLabel.setBounds(25, 316, 48, 12);
		editLabel.setHorizontalAlignment(JLabel.CENTER);
		editLabel.setVerticalAlignment(JLabel.BOTTOM);
		editLabel.setFont(fontSmall);
		editLabel.setForeground(textColor);
		
		editButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/edit1.png")));
		editButton.setBounds(25, 328, 48, 40);
		editButton.setOpaque(false);
		editButton.setFocusable(false);
		editButton.setBorderPainted(false);
		editButton.addActionListener(this);
		editButton.setActionCommand("Edit");
		editButton.setContentAreaFilled(false);
		
		// Reset Buttons
		JLabel resetLabel = new JLabel("Reset");
		resetLabel.setBounds(73, 316, 48, 12);
		resetLabel.setHorizontalAlignment(JLabel.CENTER);
		resetLabel.setVerticalAlignment(JLabel.BOTTOM);
		resetLabel.setFont(fontSmall);
		resetLabel.setForeground(textColor);
		resetButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/reset1.png")));
		resetButton.setBounds(73, 328, 48, 40);
		resetButton.setOpaque(false);
		resetButton.setFocusable(false);
		resetButton.setBorderPainted(false);
		resetButton.addActionListener(this);
		resetButton.setActionCommand("Reset");
		resetButton.setContentAreaFilled(false);

		JLabel removeLabel = new JLabel("Remove");
		removeLabel.setBounds(121, 316, 48, 12);
		removeLabel.setHorizontalAlignment(JLabel.CENTER);
		removeLabel.setVerticalAlignment(JLabel.BOTTOM);
		removeLabel.setFont(fontSmall);
		removeLabel.setForeground(textColor);
		removeButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/remove1.png")));
		removeButton.setBounds(121, 328, 48, 40);
		removeButton.setOpaque(false);
		removeButton.setFocusable(false);
		removeButton.setBorderPainted(false);
		removeButton.addActionListener(this);
		removeButton.setActionCommand("Remove");
		removeButton.setContentAreaFilled(false);
		
		// Components are added only after all bounds are set; with no layout manager, the add
		// order fixes which one paints over another where bounds overlap, such as a caption and
		// its field.
		this.add(addLabel);
		this.add(stampLabel);
		this.add(addButton);
		this.add(changeLabel);
		this.add(colorLabel);
		this.add(colorButton);
		this.add(mirrorLabel);
		this.add(mirrorButton);
		this.add(flipLabel);
		this.add(flipButton);
		this.add(rotateLeftHeader);
		this.add(rotateLeftLabel);
		this.add(rotateLeftButton);
		this.add(rotateRightHeader);
		this.add(rotateRightLabel);
		this.add(rotateRightButton);
		this.add(rotationLabel);
		this.add(rotationField);
		this.add(rotationSlider);
		this.add(opacityLabel);
		this.add(opacityField);
		this.add(opacitySlider);
		this.add(editLabel);
		this.add(editButton);
		this.add(resetLabel);
		this.add(resetButton);
		this.add(removeLabel);
		this.add(removeButton);
	}
	@Override
	public final void setModel(Page page)
	{
		// Slider labels are refreshed before the superclass takes the new page.
		StyleFactory.refreshSliderLabels(opacitySlider);
		StyleFactory.refreshSliderLabels(rotationSlider);
		super.setModel(page);
	}
	
}
