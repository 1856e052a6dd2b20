/*
 * Switches the print wizard's card panel to the contact sheet and resets the wizard's controls to
 * contact-sheet defaults. These are the size mode, the custom size and margin fields, spacing of
 * 0.125 recorded in printPropertiesMap, and the last layout and images-per-page entries. It writes
 * straight into the dialog's package-visible fields, so every control it touches must exist before
 * the button fires. Listeners are detached around the value changes and re-attached at the end, so
 * the single updatePreview call is the only redraw.
 */
package com.gallarel.dlog;

import com.gallarel.util.Res;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

/**
 * Shows the contact sheet card and resets its controls. button is the size-mode radio that gets
 * selected here.
 */
final class ContactSheetButtonListener implements ActionListener
{
    /**
     * The wizard whose fields this listener edits; set once by the constructor.
     */
    private PrintWizardDialog dialog;
    /**
     * The contact-sheet radio of sizeModeGroup, selected on each click.
     */
    private JRadioButton      button;

    ContactSheetButtonListener(PrintWizardDialog dialog, JRadioButton button)
    {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public final void actionPerformed(final ActionEvent e )
    {
        ( (CardLayout)this.dialog.cardPanel.getLayout() ).show( this.dialog.cardPanel, "contact" );
        this.dialog.headerPanel.setTitle( Res.get( "dialog.print.title.contactSheet" ) );
        this.dialog.headerPanel.setMessage( Res.get( "dialog.print.header.contactSheet" ) );
        // Selecting through the group's model clears whichever other size-mode radio was on.
        this.dialog.sizeModeGroup.setSelected( button.getModel(), true );
        this.dialog.customWidthSpinner.setEnabled( true );
        this.dialog.customHeightSpinner.setEnabled( true );
        this.dialog.customWidthLabel.setEnabled( true );
        this.dialog.customHeightLabel.setEnabled( true );
        // Custom width, height and all four margins become editable, while the fixed image-size
        // combo is switched off.
        this.dialog.imageSizeCombo.setEnabled( false );
        this.dialog.topMarginSpinner.setEnabled( true );
        this.dialog.topMarginLabel.setEnabled( true );
        this.dialog.leftMarginSpinner.setEnabled( true );
        this.dialog.leftMarginLabel.setEnabled( true );
        this.dialog.bottomMarginSpinner.setEnabled( true );
        this.dialog.bottomMarginLabel.setEnabled( true );
        this.dialog.rightMarginSpinner.setEnabled( true );
        this.dialog.rightMarginLabel.setEnabled( true );
        // Until addSizeListeners is called, value changes below must not re-enter the dialog's
        // listeners.
        this.dialog.removeSizeListeners();
        // Both dimensions take the thumbnail slider's size, so the cell starts square: a slider at
        // 1.5 inches gives 1.5 by 1.5.
        this.dialog.customWidthSpinner.setValue( this.dialog.thumbnailSlider.getInches() );
        this.dialog.customHeightSpinner.setValue( this.dialog.thumbnailSlider.getInches() );
        // spaceListener is detached on its own and re-attached only after addSizeListeners, so it
        // never sees the spacing reset below.
        this.dialog.horizontalSpaceSpinner.removeChangeListener( this.dialog.spaceListener );
        this.dialog.verticalSpaceSpinner.removeChangeListener( this.dialog.spaceListener );
        // Both gaps reset to 0.125. The map stores the spinner's value rather than defFloat, so it
        // matches what the spinner accepted.
        final Float defFloat = Float.valueOf( ".125" );
        this.dialog.horizontalSpaceSpinner.setValue( defFloat );
        this.dialog.printPropertiesMap.put( "horizontalSpace", this.dialog.horizontalSpaceSpinner.getValue() );
        this.dialog.verticalSpaceSpinner.setValue( defFloat );
        this.dialog.printPropertiesMap.put( "verticalSpace", this.dialog.verticalSpaceSpinner.getValue() );
        this.dialog.horizontalSpaceSpinner.setEnabled( true );
        this.dialog.printPropertiesMap.put( "horizontalSpaceEnabled", this.dialog.horizontalSpaceSpinner.isEnabled() );
        this.dialog.verticalSpaceSpinner.setEnabled( true );
        this.dialog.printPropertiesMap.put( "verticalSpaceEnabled", this.dialog.verticalSpaceSpinner.isEnabled() );
        // Runs after size and spacing are set, because the choices it builds depend on them; the
        // check below reads the new item count.
        this.dialog.updateImagesPerPageChoices();
        
        // With more than one images-per-page choice, the spacing spinners stay enabled and their
        // state is written to the map again.
        if ( this.dialog.imagesPerPageCombo.getItemCount() > 1 )
        {
            this.dialog.horizontalSpaceSpinner.setEnabled( true );
            this.dialog.printPropertiesMap.put( "horizontalSpaceEnabled", this.dialog.horizontalSpaceSpinner.isEnabled() );
            this.dialog.verticalSpaceSpinner.setEnabled( true );
            this.dialog.printPropertiesMap.put( "verticalSpaceEnabled", this.dialog.verticalSpaceSpinner.isEnabled() );
        }
        
        // Both combos jump to their last entry with their own listeners detached, so only the
        // single updatePreview call below redraws.
        final PrintWizardDialog.LayoutAction layoutAction = (PrintWizardDialog.LayoutAction)this.dialog.layoutCombo.getAction();
        this.dialog.layoutCombo.removeActionListener( layoutAction );
        // The last index is the combo's count minus one; on an empty combo it is -1, which clears
        // the selection.
        this.dialog.layoutCombo.setSelectedIndex( this.dialog.layoutCombo.getItemCount() - 1 );
        this.dialog.layoutCombo.addActionListener( layoutAction );
        this.dialog.imagesPerPageCombo.removeActionListener( this.dialog.imagesPerPageAction );
        this.dialog.imagesPerPageCombo.setSelectedIndex( this.dialog.imagesPerPageCombo.getItemCount() - 1 );
        // getPreviewParams reads the values set above, and imagesPerPageAction is still detached
        // here.
        this.dialog.previewPanel.updatePreview( this.dialog.getContentPane(), this.dialog.getPreviewParams() );
        this.dialog.imagesPerPageCombo.addActionListener( this.dialog.imagesPerPageAction );
        this.dialog.addSizeListeners();
        this.dialog.horizontalSpaceSpinner.addChangeListener( this.dialog.spaceListener );
        this.dialog.verticalSpaceSpinner.addChangeListener( this.dialog.spaceListener );
    }
}
