package com.gallarel.ui.undo;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ImageEditor;
import com.gallarel.model.ImageEditObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.image.ImageEffects;
import com.gallarel.model.image.RotateImageFilter;
import com.gallarel.util.Res;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Stack;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable image edit that snapshots the boundary, sub-image area, effect stack, backup image and
 * the high-resolution file the hires worker starts from. Undo replays every effect except the
 * newest from that backup image, and redo replays all of them.
 */
public class Undo_ImageEdit extends AbstractUndoableEdit
{

	private final ImageObject image;
	public Stack effects = new Stack( );
	private final String presentationName;
	private final boolean wasSubImage;
	private final Rectangle subImageRect;
	private final Rectangle boundary;
	private boolean cropped;
	private boolean wasJPG;
	// the picture and the high-resolution file the effects are replayed on
	private final BufferedImage backup;
	private final String hiresFileName;

	public Undo_ImageEdit( Object obj )
	{
		this.image = (ImageObject)obj;
		this.boundary = image.getBoundary( );
		wasJPG = image.isJPG;
		backup = image.getBackupImage( );
		hiresFileName = image.modifyHiresImage.getFilename( );
		subImageRect = new Rectangle( );
		// When the image is not a sub-image, the whole current image is recorded as the sub-image
		// area, or the boundary size if there is no current image.
		if ( image.getPropertyValueBoolean( "SubImage" ) )
		{
			wasSubImage = true;
			subImageRect.x = image.sX;
			subImageRect.y = image.sY;
			subImageRect.width = image.sW;
			subImageRect.height = image.sH;
		}
		else
		{
			wasSubImage = false;
			subImageRect.x = 0;
			subImageRect.y = 0;
			if ( image.getCurrentImage( ) != null )
			{
				subImageRect.width = image.getCurrentImage( ).getWidth( );
				subImageRect.height = image.getCurrentImage( ).getHeight( );
			}
			else
			{
				subImageRect.width = boundary.width;
				subImageRect.height = boundary.height;
			}
		}

		// The image's effect stack must already hold the new edit, because its last element names
		// this edit. On an empty stack, lastElement throws.
		effects.addAll( image.effectStack );
		ImageEditObject edit = (ImageEditObject)effects.lastElement( );

		// Types not listed below keep this fallback name.
		String p = "Image Edit";

		switch ( edit.type )
		{
			case 30:
				p = Res.get( "Img_Crop" );
				break;
			case 23:
				p = Res.get( "Img_ZoomIn" );
				break;
			case 24:
				p = Res.get( "Img_ZoomOut" );
				break;
			case 1:
				p = Res.get( "Img_Eff_Sharp" );
				break;
			case 2:
				p = Res.get( "Img_Eff_Blur" );
				break;
			case 3:
				p = Res.get( "Img_Eff_Neg" );
				break;
			case 4:
				p = Res.get( "Img_Eff_Dark" );
				break;
			case 5:
				p = Res.get( "Img_Eff_Bright" );
				break;
			case 6:
				p = Res.get( "Img_Eff_Gamma" );
				break;
			case 7:
				p = Res.get( "Img_Eff_Emboss" );
				break;
			case 8:
				p = Res.get( "Img_Eff_Sketch" );
				break;
			case 9:
				p = Res.get( "Img_Eff_BW" );
				break;
			case 10:
				p = Res.get( "Img_Eff_Fish" );
				break;
			case 11:
				p = Res.get( "Img_Eff_Paint" );
				break;
			case 12:
				p = Res.get( "Img_Eff_Mirror" );
				break;
			case 13:
				p = Res.get( "Img_Eff_Flip" );
				break;
			case 14:
				p = Res.get( "Img_Eff_Feather" );
				break;
			case 15:
				p = Res.get( "Img_Eff_Sepia" );
				break;
			case 16:
				p = Res.get( "Img_Eff_Blue" );
				break;
			case 17:
				p = Res.get( "Img_Eff_Red" );
				break;

			case RotateImageFilter.ROTATE_LEFT:
			case RotateImageFilter.ROTATE_RIGHT:
				p = Res.get( "Rotate" );
				break;
		}
		presentationName = p;
	}

	public void undo( ) throws CannotUndoException
	{
		applyEffectStack( 1 );
	}

	public void redo( ) throws CannotRedoException
	{
		applyEffectStack( 0 );
	}

	public void applyEffectStack( int lastIndexAdjust )
	{

		// Every apply starts again from the backup image and high-resolution file the edit was
		// made with (a red-eye correction or a reload since may have replaced the object's own)
		// and the saved geometry, then replays the stack. A lastIndexAdjust of 1 leaves out the
		// newest edit, and 0 keeps it.
		image.setBackupImage( backup );
		image.setCurrentImage( backup );
		image.modifyHiresImage.setFilename( hiresFileName );
		image.setPropertyValue( "hiresFileName", hiresFileName );
		cropped = false;

		image.setBoundary( boundary );
		image.isSubImage = wasSubImage;
		image.adjustSubimage( subImageRect );
		image.setShadowWidthHeight( boundary.width, boundary.height );
		image.setMatteWidthHeight( boundary.width, boundary.height );

		// The JPG flag is swapped rather than set, so alternating undo and redo restore each
		// other's value.
		boolean temp = image.isJPG;
		image.isJPG = wasJPG;
		wasJPG = temp;

		for ( int i = 0; i < effects.size( ) - lastIndexAdjust; i++ )
		{
			ImageEffects processor;
			ImageEditObject currentEdit = (ImageEditObject)effects.get( i );

			switch ( currentEdit.type )
			{
				case RotateImageFilter.ROTATE_LEFT:
				case RotateImageFilter.ROTATE_RIGHT:
				{
					// A rotation after a crop, or one that is the final edit, goes through the
					// image editor. Earlier rotations are applied straight to the current image.
					if ( cropped || i == effects.size( ) - 1 )
					{
						ImageEditor.INSTANCE.applyRotateImage( currentEdit.type );
					}
					else
					{
						BufferedImage img = image.getCurrentImage( );
						img = RotateImageFilter.processImage( img, currentEdit.type );
						image.setCurrentImage( img );
					}
					break;
				}
				case 30:
				{
					// A crop makes the image a sub-image and sends later rotations through the
					// editor.
					image.isSubImage = true;
					image.adjustSubimage( currentEdit.r );
					image.adjustRect( currentEdit.cropBoundary );

					cropped = true;
					break;
				}
				default:
				{
					processor = new ImageEffects( );
					processor.applyEffect( image, currentEdit.type, currentEdit.variation );
					break;
				} // -- everything else
			} // -- switch()
		}

		// The object's own stack is set to the effects replayed, which the hires worker applies to
		// the file set above; set, not popped or pushed, as a red-eye correction may have emptied it.
		image.effectStack.clear( );
		image.effectStack.addAll( effects.subList( 0, effects.size( ) - lastIndexAdjust ) );

		image.resetAnchors( image.getBoundary( ) );

		// An unselected image saves its modified image right away, while a selected one is only
		// flagged as modified.
		if ( !image.isSelected( ) )
		{
			image.imageModified = true;
			image.saveModifiedImage( );
		}
		else
		{
			if ( image.imageModified == false )
				image.imageModified = true;
		}
		Builder.mainDialog.getCanvas( ).render( );
		Builder.mainDialog.setProjectDirty( );
	}

	public boolean canUndo( )
	{
		return true;
	} // -- canUndo()

	public boolean canRedo( )
	{
		return canUndo( );
	} // -- canRedo()

	public String getPresentationName( )
	{
		return presentationName;
	} // -- getPresentationName()

}
