/*
 * Swing text views that keep edited text laid out in page units while drawing it at the canvas
 * zoom. The factory gives standard views for paragraphs, components, icons and runs, and a
 * ScaledView for the section root. ScaledView divides its allocation by the zoom before layout,
 * painting and hit-testing, and multiplies its spans and caret shapes back by it. The zoom is read
 * from the main dialog's canvas on every call, so a zoom change shows at the next layout or paint.
 */
package com.gallarel.model;

import com.gallarel.framework.Builder;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Editor kit for text edited on the canvas: the text keeps its page size in the document and
 * is drawn, laid out and hit-tested at the canvas zoom, so it looks the same while edited as
 * when drawn on the page.
 */
public class ScaledEditorKit extends StyledEditorKit
{
	private final ViewFactory factory = new ScaledViewFactory( );

	@Override
	public ViewFactory getViewFactory( )
	{
		return factory;
	}

	/** The canvas zoom, 1 when there is no canvas. */
	static double getScale( )
	{
		if ( Builder.mainDialog == null || Builder.mainDialog.getCanvas( ) == null )
			return 1.0;
		double scale = Builder.mainDialog.getCanvas( ).getScale( ).x;
		// A zero or negative zoom falls back to 1, so the divisions in ScaledView never divide by
		// zero or flip the text.
		return scale > 0 ? scale : 1.0;
	}

	static class ScaledViewFactory implements ViewFactory
	{
		public View create( Element elem )
		{
			String kind = elem.getName( );
			if ( AbstractDocument.ParagraphElementName.equals( kind ) )
				return new ParagraphView( elem );
			if ( AbstractDocument.SectionElementName.equals( kind ) )
				return new ScaledView( elem );
			if ( StyleConstants.ComponentElementName.equals( kind ) )
				return new ComponentView( elem );
			if ( StyleConstants.IconElementName.equals( kind ) )
				return new IconView( elem );
			return new LabelView( elem );
		}
	}

	/** The root view: lays out the text at page size and draws it at the canvas zoom. */
	static class ScaledView extends BoxView
	{
		ScaledView( Element elem )
		{
			super( elem, View.Y_AXIS );
		}

		private Rectangle unscaled( Shape a, double scale )
		{
			Rectangle alloc = a.getBounds( );
			// The box starts at 0,0 because the offset is applied by toScreen; ceil keeps a width
			// of 301 at zoom 2 at 151 page units rather than 150.
			return new Rectangle( 0, 0, (int)Math.ceil( alloc.width / scale ), (int)Math.ceil( alloc.height / scale ) );
		}

		private AffineTransform toScreen( Shape a, double scale )
		{
			Rectangle alloc = a.getBounds( );
			AffineTransform at = AffineTransform.getTranslateInstance( alloc.x, alloc.y );
			// The translation comes first, so a page point (10, 5) at zoom 2 in an allocation at
			// (100, 50) lands on screen at (120, 60).
			at.scale( scale, scale );
			return at;
		}

		@Override
		public void paint( Graphics g, Shape a )
		{
			double scale = getScale( );
			// A copy takes the transform, so the caller's Graphics keeps its own transform after
			// painting.
			Graphics2D g2 = (Graphics2D)g.create( );
			g2.transform( toScreen( a, scale ) );
			super.paint( g2, unscaled( a, scale ) );
			g2.dispose( );
		}

		@Override
		protected void layout( int width, int height )
		{
			double scale = getScale( );
			// Lines wrap at the page width: a 300 pixel editor at zoom 2 wraps at 150 units, just
			// as the text does when drawn on the page.
			super.layout( (int)Math.ceil( width / scale ), (int)Math.ceil( height / scale ) );
		}

		@Override
		public float getMinimumSpan( int axis )
		{
			// Spans are given in screen pixels so the editor component is sized for the zoomed
			// text.
			return (float)( super.getMinimumSpan( axis ) * getScale( ) );
		}

		@Override
		public float getPreferredSpan( int axis )
		{
			return (float)( super.getPreferredSpan( axis ) * getScale( ) );
		}

		@Override
		public float getMaximumSpan( int axis )
		{
			return (float)( super.getMaximumSpan( axis ) * getScale( ) );
		}

		@Override
		public Shape modelToView( int pos, Shape a, Position.Bias b ) throws BadLocationException
		{
			double scale = getScale( );
			Shape s = super.modelToView( pos, unscaled( a, scale ), b );
			// The caret rectangle found in page units is mapped back to screen pixels with the
			// same transform used for painting.
			return toScreen( a, scale ).createTransformedShape( s ).getBounds( );
		}

		@Override
		public int viewToModel( float x, float y, Shape a, Position.Bias[] bias )
		{
			double scale = getScale( );
			Rectangle alloc = a.getBounds( );
			// Mouse points go through the inverse of toScreen: the allocation origin is subtracted
			// first, then the result is divided by the zoom.
			return super.viewToModel( (float)( ( x - alloc.x ) / scale ), (float)( ( y - alloc.y ) / scale ),
					unscaled( a, scale ), bias );
		}
	}
}
