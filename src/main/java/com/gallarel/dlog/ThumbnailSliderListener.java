/*
 * Applies a finished thumbnail-slider move to the print wizard: the slider's inch value becomes
 * both custom width and height, both spacing spinners are enabled and recorded in
 * printPropertiesMap, the images-per-page choices are rebuilt with the last one selected, and the
 * preview is redrawn.
 */
package com.gallarel.dlog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ThumbnailSliderListener implements ChangeListener
{
    private PrintWizardDialog dialog;

    ThumbnailSliderListener(PrintWizardDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void stateChanged(final ChangeEvent e )
    {
        PrintWizardDialog.ThumbnailSlider slider = (PrintWizardDialog.ThumbnailSlider)e.getSource();
        // Events fired while the slider is still being dragged are skipped, so this work runs
        // once, when the value settles.
        if ( !slider.getValueIsAdjusting() )
        {
            slider.setToolTipText( String.valueOf(slider.getInches()) );
            // Size listeners are detached while both spinners are set, so those setValue calls do
            // not fire the size listener; addSizeListeners at the end restores them.
            this.dialog.removeSizeListeners();
            this.dialog.customWidthSpinner.setValue( slider.getInches() );
            this.dialog.customHeightSpinner.setValue( slider.getInches() );
            this.dialog.horizontalSpaceSpinner.setEnabled( true );
            this.dialog.printPropertiesMap.put( "horizontalSpaceEnabled", this.dialog.horizontalSpaceSpinner.isEnabled() );
            this.dialog.verticalSpaceSpinner.setEnabled( true );
            this.dialog.printPropertiesMap.put( "verticalSpaceEnabled", this.dialog.verticalSpaceSpinner.isEnabled() );
            this.dialog.updateImagesPerPageChoices();
            
            if ( this.dialog.imagesPerPageCombo.getItemCount() > 1 )
            {
                this.dialog.horizontalSpaceSpinner.setEnabled( true );
                this.dialog.printPropertiesMap.put( "horizontalSpaceEnabled", this.dialog.horizontalSpaceSpinner.isEnabled() );
                this.dialog.verticalSpaceSpinner.setEnabled( true );
                this.dialog.printPropertiesMap.put( "verticalSpaceEnabled", this.dialog.verticalSpaceSpinner.isEnabled() );
            }
            
            // The combo's action listener is removed around the programmatic selection of the last
            // choice, so that action does not react, and the preview is refreshed directly
            // instead; with no items the index is -1, which clears the selection.
            this.dialog.imagesPerPageCombo.removeActionListener( this.dialog.imagesPerPageAction );
            this.dialog.imagesPerPageCombo.setSelectedIndex( this.dialog.imagesPerPageCombo.getItemCount() - 1 );
            this.dialog.previewPanel.updatePreview( this.dialog.getContentPane(), this.dialog.getPreviewParams() );
            this.dialog.imagesPerPageCombo.addActionListener( this.dialog.imagesPerPageAction );
            this.dialog.addSizeListeners();
        }
    }
}
