/*
 * Builds a wizard page with three mutually exclusive radio buttons for JPEG, PNG and PDF, placed
 * at fixed pixel positions with JPEG preselected. The button names equal the wizard data keys that
 * ExportLocation reads to choose the export folder's suffix, and validateContents accepts the page
 * while any one of the buttons is selected.
 */
package com.gallarel.dlog.wizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Wizard panel for selecting the image type (JPEG, PNG or PDF).
 */
public class ImageTypeSelection extends SRWizardPage {
	
    /** Name for JPEG option radio button */
    public static final String JPEG_IMAGE_CHOICE = "JpegRadioButton";
    /**
     * ExportLocation appends _PNG when this key is true, or when the JPEG key is present but not
     * true.
     */
    public static final String PNG_IMAGE_CHOICE = "PngRadioButton";
    /**
     * ExportLocation checks this key after the JPEG and PNG keys, so a true value here gives the
     * _PDF suffix instead.
     */
    public static final String PDF_IMAGE_CHOICE = "PDFRadioButton";
    /**
     * ExportLocation checks this key last, so a true value would override the other three, but
     * this page creates no button for it.
     */
    public static final String SVG_IMAGE_CHOICE = "SVGRadioButton";

    private JRadioButton jpegButton = new JRadioButton();
    private JRadioButton pngButton = new JRadioButton();
    private JRadioButton pdfButton = new JRadioButton();

	public ImageTypeSelection() {
		super();
		try {

			setWizardPageBackgroundColor(Color.WHITE);
			
	    	final ImageTypeSelection me = this;

	    	// With a null layout, each setBounds call below fixes a component's position, so the
	    	// panel's preferred size is set explicitly.
	    	me.setLayout(null);
	    	me.setPreferredSize(new Dimension(500, 400));

	    	// Initialize components
	    	JLabel retailLabel = new JLabel();
	    	JLabel retailDesc = new JLabel();
	    	JLabel markupDesc = new JLabel();

	    	retailLabel.setText("<html>Choose your export image type:</html>");
	    	retailLabel.setBounds(10, 10, 365, 22);

	    	jpegButton.setText("JPEG");
	    	jpegButton.setBounds(10, 59, 270, 22);
	    	jpegButton.setName(JPEG_IMAGE_CHOICE);
	    	jpegButton.setFocusable(false);
	    	// Starting with JPEG selected means validateContents passes before the user clicks
	    	// anything.
	    	jpegButton.setSelected(true);

	    	retailDesc.setText("<html><font size=\"-1\">JPEG allows for a quality/file-size trade off.  The higher the image quality setting " +
	    			" the larger the size of the image files.</html>");
	    	retailDesc.setBounds(40, 87, 400, 100);
	    	retailDesc.setVerticalAlignment(SwingConstants.TOP);

	    	pngButton.setText("PNG");
	    	pngButton.setBounds(10, 179, 270, 22);
	    	pngButton.setName(PNG_IMAGE_CHOICE);
	    	pngButton.setFocusable(false);

	    	markupDesc.setText("<html><font size=\"-1\">PNG allows for transparency to be preserved in the image files.</html>");
	    	markupDesc.setBounds(40, 207, 400, 100);
	    	markupDesc.setVerticalAlignment(SwingConstants.TOP);
	    	
	    	pdfButton.setText("PDF");
	    	pdfButton.setBounds(10, 299, 270, 22);
	    	pdfButton.setName(PDF_IMAGE_CHOICE);
	    	pdfButton.setFocusable(false);
	    	
	    	JLabel wholesaleDesc = new JLabel();
	    	wholesaleDesc.setText("<html><font size=\"-1\">PDF allows for a single, portable file wrapping all the image files.</html>");
	    	wholesaleDesc.setBounds(40, 327, 400, 100);
	    	wholesaleDesc.setVerticalAlignment(SwingConstants.TOP);

	    	// group the radio buttons so only one at a time can be selected.
	    	ButtonGroup buttonGroup = new ButtonGroup();
	        buttonGroup.add(jpegButton);
	        buttonGroup.add(pngButton);
	        buttonGroup.add(pdfButton);
	    		    	
	        // add components to the panel
	        me.add(retailLabel);
	        me.add(jpegButton);
	        me.add(pngButton);
	        me.add(retailDesc);
	        me.add(markupDesc);
	        me.add(pdfButton);
	        me.add(wholesaleDesc);
	        
		} catch (Exception e) {
			// Any failure here leaves the page partly built; the exception is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * A ButtonGroup lets a click select a button but never clear one, so after the JPEG
	 * preselection this message appears only if the selection is cleared in code.
	 */
	protected String validateContents(Component comp, Object event) {
		if (jpegButton.isSelected() || pngButton.isSelected() || pdfButton.isSelected())
			return null;

		return "Choose one of the image types above.";
	}

	/**
	 * Set a description on the summary panel for this screen.
	 * @return the description of this wizard page.
	 */
	public static String getDescription() {
		return "Image Type";
	}
}
