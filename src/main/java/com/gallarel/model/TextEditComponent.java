package com.gallarel.model;

import com.gallarel.dlog.JSpellCheckDlg;
import com.gallarel.framework.Builder;
import com.gallarel.framework.StyleEditor;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.ccControls.TextControlsInterface;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.BackgroundChecker;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.wintertree.ssce.PropSpellingSession;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.TextAttribute;
import java.lang.reflect.Field;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Caret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * TextEditComponent is the editable text pane for a TextObject,
 * with background spell checking and a clipboard popup menu.
 */
public class TextEditComponent extends JTextPane 
{
	
	private static Logger log           = Logger.getLogger( TextEditComponent.class );
	
	private TextObject            textObject;
	private BackgroundChecker     spellChecker;
	private MarginBorder          marginBorder;
	private Point                 mousePoint = new Point( );      
	private Style                 baseStyle;
	private Style                 plainStyle;
	private Style                 boldStyle;
	private Style                 underlineStyle;
	private Style                 italicStyle;
	private Style                 leftStyle;
	private Style                 centerStyle;
	private Style                 rightStyle;
	private Style                 fullStyle;
	private boolean				  richTextDisabled = false;
	private ComponentResizeListener resizeListener;
	private ActionListener 		  menuListener;
	
	/**
	 * These icons are filled in by the ResourceInjector call in the constructor. The clipboard
	 * popup items read them each time a menu is built.
	 */
	@InjectedResource( key = "MB_cut" )
	private ImageIcon		  cutIcon;
	@InjectedResource( key = "MB_copy" )
	private ImageIcon		  copyIcon;
	@InjectedResource( key = "MB_paste" )
	private ImageIcon		  pasteIcon;
	
	public TextEditComponent( TextObject textObject )
	{	
		// Use the scaled editor kit.
		setEditorKit( new ScaledEditorKit( ) );
		
		this.textObject = textObject;
		TextEditComponent self = this;
		
		resizeListener = new ComponentResizeListener( );
		// The parent's listener holds a reference to this pane. It is registered only here and is
		// removed in ancestorRemoved below.
		this.textObject.parent.addComponentListener( resizeListener );
		
		menuListener = new ActionListener() 
		{
			@Override
			public final void actionPerformed( ActionEvent event )
			{
			   if ( event.getActionCommand().contentEquals( Res.get( "Item_Cut" ) ) )
				   self.cut( );
			   else if ( event.getActionCommand().contentEquals( Res.get( "Item_Copy" ) ) )
				   self.copy( );
			   else if ( event.getActionCommand().contentEquals( Res.get( "Item_Paste" ) )  )
				   self.paste( );
			   
			   // This is set after any menu command, including one whose text matched none of the
			   // three items.
			   self.textObject.modified = true;
			}
		};
		
		self.addAncestorListener( new AncestorListener( )
		{
			@Override
			public final void ancestorAdded( AncestorEvent event )
			{
			}

			@Override
			public final void ancestorMoved( AncestorEvent event )
			{
			}

			@Override
			public final void ancestorRemoved( AncestorEvent event )
			{
				// This runs on every ancestor removal. ancestorAdded does not register the
				// listener again.
				self.textObject.parent.removeComponentListener( self.resizeListener );
			}
		});
		
		// If there is existing text restore our content
		// from the save document, otherwise create a new 
		// blank document.
		DefaultStyledDocument readDoc;
		if ( (readDoc = textObject.readDocument( )) != null )                 
			setStyledDocument( textObject.readDocument( ) );	 
		else
		{
			setStyledDocument( new DefaultStyledDocument( ) );
			// A new empty document takes the current text-control settings, so the first typed
			// character matches the controls.
			applyInputAttributes( );
		}
		
		// The feature flag is read once, here. With it set, every style setter below covers the
		// whole document instead of the selection.
		richTextDisabled = FeatureMap.getInstance( ).get( "DisableRichText" );
		
		// Enable multi-lingual support.
		getDocument( ).putProperty("i18n", Boolean.TRUE);
		
		// Bind resource dependencies with this component.
		ResourceInjector.get( "images" ).inject( new Object[] { self } ) ;
		
		// Set the text's bounds from the text object's boundary.
		marginBorder = new MarginBorder( Color.DARK_GRAY );
		setBorder( marginBorder );
		Rectangle screenRect = textObject.getBoundary( );
		// The boundary rectangle goes through the overridden setBounds, which scales and shifts it
		// in place.
		self.setBounds( screenRect );
		self.setOpaque( false );
		// With a null selected-text color, selected text keeps its own foreground color.
		self.setSelectedTextColor( null );
		
		// Init spell checking support.
		Properties props = JSpellCheckDlg.getSetSpellProperties();
		PropSpellingSession sess = new PropSpellingSession( props );
		// The background checker is bound to this pane and answers isInMisspelledWord and
		// createPopupMenu for the right-click menu.
		spellChecker = new BackgroundChecker( self, sess );
		
		// Key listener for managing TextObject's text and attributes state 
		self.addKeyListener( new KeyAdapter()
		{
			@Override
			public final void keyPressed( KeyEvent event )
			{
				// Swallow Tab key presses.
			    if ( event.getKeyCode( ) == KeyEvent.VK_TAB )
			    	event.consume( );
			    
			    // Esc closes the editor and keeps what was typed.
			    if ( event.getKeyCode( ) == KeyEvent.VK_ESCAPE )
			    {
			    	self.textObject.editOnCanvas( false );
			    	return;
			    }
			    
			    // Replace entire text contents if entire text is selected when user starts typing. 
			    if ( self.getSelectedText( ) != null && self.getSelectedText( ).length( ) > 0 &&
			            self.getText( ).length( ) == self.getSelectedText( ).length( ) &&
			            Character.isDefined( event.getKeyChar( ) ) &&
			            ! event.isMetaDown( ) && !event.isControlDown( ) )
			    {
			    	 // This happens only when the whole text is selected and a defined character
			    	 // is pressed without Ctrl or Meta. setText("") drops all character
			    	 // attributes, so the control settings are applied again before the character
			    	 // is inserted.
			    	 self.setText( "" );
			    	 applyInputAttributes( );
			    }
			    
				// Any key press, including navigation keys, marks the object modified.
				self.textObject.modified = true;
			}
			
			@Override
			public final void keyReleased( KeyEvent event )
			{
				// Update font dropdowns and B/U/I buttons to show attributes in effect at 
				// the current cursor position.
				if ( Character.isDefined( event.getKeyChar( ) ) && ! event.isMetaDown( ) && !event.isControlDown( ) )
					self.updateAttributesFromCaret( );
			}
		});
		
		// Mouse listener for managing TextObject's cursor, selection and attributes state 
		self.addMouseListener( new MouseAdapter()
		{
			@Override
			public final void mousePressed( MouseEvent event )
			{
				// The selection's mouse handler gets the event in canvas coordinates, so it can
				// move or resize the box.
				MouseEvent mouseEvent = SwingUtilities.convertMouseEvent( self, event, Builder.mainDialog.getCanvas( ) );
				self.textObject.selection.getMouseHandler( ).mousePressed( mouseEvent );
				
				// Update the font dropdowns and B/U/I buttons to show attributes in effect 
				// at the current cursor position.
				self.updateAttributesFromCaret( );
				
				// Some platforms report the popup trigger on press and others on release. The
				// button-3 test catches a right press with no other modifier bits set, because it
				// compares the whole modifier value.
				if ( event.isPopupTrigger( ) || event.getModifiers( ) == InputEvent.BUTTON3_MASK )
				{
					// Show spelling suggestions if the click is in a misspelled word,
					// otherwise just the clipboard items.
					Point mousePt = new Point( event.getX( ), event.getY( ) );
					
					if ( self.spellChecker.isInMisspelledWord( mousePt ) )
					{
						// createPopupMenu returning null falls back to a menu with only the
						// clipboard items. Otherwise the clipboard items go after a separator.
						JPopupMenu popMenu;
						// Show popup menu with spell suggestions or a No suggestions message.
						if ( (popMenu = self.spellChecker.createPopupMenu( event.getX( ), event.getY( ), 
                                8, "Ignore All", "Add", "(No suggestions)" ) ) == null )
						{
							popMenu = new JPopupMenu( );
							self.addClipboardItems( popMenu );
							Point menuPt = event.getPoint( );
							popMenu.show( event.getComponent( ), menuPt.x, menuPt.y );
							return;
						}
												
						popMenu.addSeparator( );
						self.addClipboardItems( popMenu );
						popMenu.show( event.getComponent( ), event.getX( ), event.getY( ) );
					}
					else
					{
						JPopupMenu popMenu = new JPopupMenu( );
						self.addClipboardItems( popMenu );
						
						Point menuPt = event.getPoint( );
						popMenu.show( event.getComponent( ), menuPt.x, menuPt.y );
					}
				}
			}
			
			@Override
			public final void mouseReleased( MouseEvent event )
			{
				MouseEvent mouseEvent = SwingUtilities.convertMouseEvent( self, event, Builder.mainDialog.getCanvas( ) );
				self.textObject.selection.getMouseHandler( ).mouseReleased( mouseEvent );
			}
		});
		
		self.addMouseMotionListener( new MouseMotionAdapter( )
		{
			// Save current mouse position within box for determining if mouse
			// is near an edge where the cursor should be set to move.
			@Override
			public final void mouseMoved( MouseEvent event )
			{
				// This point is also read by the setCursor override and isMouseNearEdge. The
				// I-beam is shown only above the bottom of the laid-out text (its preferred
				// height).
				self.mousePoint = event.getPoint( );
				
				// If the mouse is away from the edges and within the text,
				// show the text cursor.
				if ( ! self.isMouseNearEdge( ) && self.mousePoint.y <= self.getPreferredSize( ).height )
					self.setCursor( Cursor.getPredefinedCursor( Cursor.TEXT_CURSOR ) );
			}
		});
		
		// Styles
		//----------------------------------------------
		// Use this as the parent style.
		baseStyle  = StyleContext.getDefaultStyleContext().getStyle( StyleContext.DEFAULT_STYLE );

		// Font Styles
		//------------------------------------------------
		plainStyle = self.addStyle( "plain", baseStyle );
		// Plain sets all three flags to false explicitly, so applying it non-replacing clears
		// earlier bold, underline or italic. All these styles are added to the document set above,
		// so they must be created after setStyledDocument.
		StyleConstants.setBold( plainStyle, false );
		StyleConstants.setUnderline( plainStyle, false );
		StyleConstants.setItalic( plainStyle, false );
		boldStyle  = self.addStyle( StyleEditor.BOLDSTYLE, baseStyle );
		StyleConstants.setBold( boldStyle, true );
		underlineStyle  = self.addStyle( StyleEditor.UNDERLINESTYLE, baseStyle );
		StyleConstants.setUnderline( underlineStyle, true );
		italicStyle  = self.addStyle( StyleEditor.ITALICSTYLE, baseStyle );
		StyleConstants.setItalic( italicStyle, true );
		
		// Paragraph Styles
		//-----------------------------------------------
		leftStyle   = self.addStyle( StyleEditor.LEFTSTYLE, baseStyle );
		StyleConstants.setAlignment( leftStyle, StyleConstants.ALIGN_LEFT );	
		centerStyle = self.addStyle( StyleEditor.CENTERSTYLE, baseStyle );
		StyleConstants.setAlignment( centerStyle, StyleConstants.ALIGN_CENTER );
		rightStyle  = self.addStyle( StyleEditor.RIGHTSTYLE, baseStyle );
		StyleConstants.setAlignment( rightStyle, StyleConstants.ALIGN_RIGHT );
		fullStyle   = self.addStyle( StyleEditor.FULLSTYLE, baseStyle );
		StyleConstants.setAlignment( fullStyle, StyleConstants.ALIGN_JUSTIFIED );
	}
	
	/**
	 * Set the input attributes of the editor from the
	 * text controls so that newly entered text will match.
	 */
	private void applyInputAttributes( )
	{
		TextControlsInterface cci;
		cci = Builder.mainDialog.getAlbumEditPanel( ).getTextControlsInterface( );
		
		// Set font size using the size TextAttribute in point units.
		Float fSize = new Float( cci.getFontSize( ) );
		// Size is stored twice: as a rounded int for StyleConstants and as the exact float for
		// TextAttribute. For example, "10.5" gives FontSize 11 and SIZE 10.5. A non-numeric size
		// throws NumberFormatException out of this method.
		getInputAttributes( ).addAttribute( StyleConstants.FontSize, Math.round( fSize ) );
		getInputAttributes( ).addAttribute( TextAttribute.SIZE, fSize );
		
		String fontFamily = cci.getFontFamily( );
		if ( fontFamily != null )
		{
			getInputAttributes( ).addAttribute( StyleConstants.FontFamily, fontFamily );
		}
		if ( cci.isBold( ) )
		{
			getInputAttributes( ).addAttribute( StyleConstants.Bold, true );
		}
		if ( cci.isUnderlined( ) )
		{
			getInputAttributes( ).addAttribute( StyleConstants.Underline, true );
		}
		if ( cci.isItalic( ) )
		{
			getInputAttributes( ).addAttribute( StyleConstants.Italic, true );
		}
		if ( cci.isBulleted( ) )
		{
			getInputAttributes( ).addAttribute( "bullet", true );
		}
		// Apply font color from the text controls.
		getInputAttributes( ).addAttribute( StyleConstants.Foreground, cci.getFontColor( ) );
		
		TextAttribute trackingAttr = TextObject.getTrackingAttr( );
		if ( trackingAttr != null )
			getInputAttributes( ).addAttribute( trackingAttr, cci.getTracking( ) );
		
		// alignment is a paragraph attribute so we have to call the method
		// to apply the attributes to the div element.
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		attrs.addAttribute( StyleConstants.Alignment, cci.getAlignment( ) );
		// This sets alignment on the paragraph or paragraphs covered by the current selection or
		// caret.
		setParagraphAttributes( attrs, false );
		
		// Line spacing always covers the whole document.
		setLineSpacing( cci.getLineSpacing( ) );
	}
	
	
	@Override
	public void setBounds( Rectangle screenRect )
	{
		// Set the position relative to the Canvas.
		ProjectCanvas canvas = Builder.mainDialog.getCanvas( );
		// The given rectangle is changed in place, so callers see the scaled and shifted values.
		// On a right-hand page the shift is CanvasWidth times the x scale; at scale 0.5 that is
		// half the canvas width.
		canvas.scaleScreenRect( screenRect );
		// Adjust for positioning on 'right-hand' page.
		if ( canvas.isRightHandPage( ) )
			screenRect.translate( (int)Math.round( ProjectDefines.CanvasWidth * canvas.getScale( ).x ), 0 );
		super.setBounds( screenRect );
	}
	
	
	private void addClipboardItems( JPopupMenu popMenu )
	{
		JMenuItem cutItem = new JMenuItem( Res.get( "Item_Cut" ), cutIcon );
		cutItem.addActionListener( menuListener );
		popMenu.add( cutItem );
		
		JMenuItem copyItem = new JMenuItem( Res.get( "Item_Copy" ), copyIcon );
		copyItem.addActionListener( menuListener );
		popMenu.add( copyItem );
		
		JMenuItem pasteItem = new JMenuItem( Res.get( "Item_Paste" ), pasteIcon );
		pasteItem.addActionListener( menuListener );
		popMenu.add( pasteItem );
	}

	/**
	 * Resets the bounds from the text object's boundary
	 * whenever the parent component is resized.
	 */
	final class ComponentResizeListener extends ComponentAdapter
	{
		private TextEditComponent owner = TextEditComponent.this;
		
		@Override
		public final void componentResized( ComponentEvent event )
		{
			owner.setBounds( owner.textObject.getBoundary( ) );
		}
	}
	
	/**
	 * Return true if the mouse cursor (saved by the mouse motion listener)
	 * is within the insets at the borders of the text box.
	 * This can be used to determine when the cursor should
	 * change from a text selection pointer to a move cursor.
	 * @return true if the mouse cursor is near the text box edges.
	 */
	private boolean isMouseNearEdge( )
	{
		boolean result = false;
		Insets insets  = getInsets( );
		
		if ( mousePoint != null )
		{
			// Points on or inside the inset band count as near the edge. For example, with width
			// 200 and a right inset of 5, x >= 195 is near.
			if ( mousePoint.x <= insets.left || mousePoint.x >= getWidth( ) - insets.right || 
					mousePoint.y <= insets.top || mousePoint.y >= getHeight( ) - insets.bottom )
			{
				result = true;
			}
		}
		
		return result;
	}
	
	public boolean hasBoxExcess( )
	{
		// The preferred height is the height the text needs. Text taller than the box makes the
		// border red in paintBorder.
		if	( getPreferredSize( ).height > getHeight( ) )
			return true;
		else
			return false;
	}
	
	
	/**
	 * Override setCursor so that a default or move cursor is replaced
	 * by the text selection cursor (the I beam) while the mouse is away
	 * from the edges and within the text.
	 */
	@Override
	public void setCursor( Cursor cursor )
	{
		// The text cursor passes straight through. Default and move cursors become the I-beam only
		// inside the insets and above the end of the text. Every other cursor, such as a resize
		// cursor, is kept.
		if ( cursor != null && 
		        ( cursor.getType( ) == Cursor.TEXT_CURSOR  ) )
		    super.setCursor( cursor );
		else if ( cursor != null &&
			    ( cursor.getType( ) == Cursor.DEFAULT_CURSOR || cursor.getType( ) == Cursor.MOVE_CURSOR ) &&
			    ! isMouseNearEdge( ) && mousePoint.y <= getPreferredSize( ).height )
			super.setCursor( Cursor.getPredefinedCursor( Cursor.TEXT_CURSOR ) );
		else
		    super.setCursor( cursor );
	}   
	
	/**
	 * The color is chosen on every paint, so the border turns red as soon as typing makes the text
	 * overflow.
	 */
	@Override
    public void paintBorder( Graphics g )
	{ 
        // If the box size is smaller than the text draw the border red
        // otherwise normal.
        marginBorder.setLineColor( hasBoxExcess( ) ? Color.RED : Color.DARK_GRAY );
        
        super.paintBorder( g );
    }   
	
	/**
	 * The pane is non-opaque, so super.paintComponent does not fill a background. The half-alpha
	 * white (127 of 255) drawn first stays under the text.
	 */
	@Override
    public void paintComponent( Graphics g )
    {
        // Apply semi-transparent white overlay.
        g.setColor( new Color( 255, 255, 255, 127 ) );
        g.fillRect( 0, 0, getWidth( ), getHeight( ) );
        
        super.paintComponent( g );
    }
	
	/**
	 * The border color and overlay depend on the whole text. A partial repaint would leave a stale
	 * border.
	 */
	@Override
	public void repaint( int x, int y, int width, int height )
	{
        // Always repaint the whole component.
	    super.repaint( 0, 0, getWidth( ), getHeight( ) );
	}

	/**
	 * The bottom inset is the line thickness (1 for this constructor), while the other three sides
	 * use the text object's MARGIN.
	 */
	final class MarginBorder extends LineBorder
	{
		private Insets insets;
		
		public MarginBorder( Color color )
		{
			super( color );
			int margin = TextEditComponent.this.textObject.MARGIN;
			insets = new Insets( margin, margin, thickness, margin );
		}
		
		public final void setLineColor( Color lineColor )
		{
			// This writes LineBorder's protected color field, so the change shows on the next
			// border paint.
			this.lineColor = lineColor;
		}
		
		@Override
		public final Insets getBorderInsets( Component c ) 
		{
		     return insets;
		 }
	}
	
	/**
	 * Syncronize the text attribute UI controls (font color, font face,
	 * size, bold, underline, italic, alignment, etc.) to the style for 
	 * the character at the current caret position.
	 */
	private void updateAttributesFromCaret( ) 
	{	
		// Select all when the selection already covers the whole text.
		if ( getSelectionStart( ) == 0 && getSelectionEnd( ) == getText().length( ) )
			selectAll( );
		
		// With the caret at the end of the text, the controls are not read back from the document.
		// Their values are pushed into the input attributes instead.
		if ( getCaretPosition( ) == getText( ).length( ) )
		{
			applyInputAttributes( );
			return;
		}
		
		// Go back one character so when the caret is at the end of the word
		// it is still in that word.
		StyledDocument doc  = ( StyledDocument ) getDocument( );
		// The character before the selection end is read. For example, with the caret after "cat"
		// at 3, character 2 ('t') is used. Position 0 stays 0.
		int pos = getSelectionEnd( );
		if ( pos > 0 )
			--pos;
		
		TextControlsInterface cci = Builder.mainDialog.getAlbumEditPanel( ).getTextControlsInterface( );
		
		Element elem = doc.getCharacterElement( pos );
		AttributeSet attr = elem.getAttributes( );
		
		// A missing alignment attribute means left alignment.
		Integer iVal = ( Integer ) attr.getAttribute( StyleConstants.Alignment );
		if ( iVal != null )
		{
			// The Integer is unboxed for these comparisons. Any value other than center, right or
			// justified counts as left.
			if ( iVal == StyleConstants.ALIGN_CENTER )
				cci.setAlignment( StyleConstants.ALIGN_CENTER );	
			else if ( iVal == StyleConstants.ALIGN_RIGHT )
				cci.setAlignment( StyleConstants.ALIGN_RIGHT );
			else if ( iVal == StyleConstants.ALIGN_JUSTIFIED )
				cci.setAlignment( StyleConstants.ALIGN_JUSTIFIED );
			else
				cci.setAlignment( StyleConstants.ALIGN_LEFT );
		}
		else
			cci.setAlignment( StyleConstants.ALIGN_LEFT );

		// Missing attributes count as false.
		Boolean bVal = ( Boolean ) attr.getAttribute( StyleConstants.Bold );
		// A missing attribute counts as false.
		cci.setBold( bVal != null && bVal );
		
		bVal = ( Boolean ) attr.getAttribute( StyleConstants.Underline );
		cci.setUnderlined( bVal != null && bVal );
		
		bVal = ( Boolean ) attr.getAttribute( StyleConstants.Italic );
		cci.setItalic( bVal != null && bVal );
		
		bVal = ( Boolean ) attr.getAttribute( "bullet" );
		cci.setBulleted( bVal != null && bVal );
		
		Object oVal = attr.getAttribute( StyleConstants.FontFamily );
		if ( oVal != null && ! cci.getFontFamily( ).equals( oVal.toString( ) ) )
			cci.setFontFamily( oVal.toString( ) );
		
		// Font size in points.
		oVal = attr.getAttribute( StyleConstants.FontSize );
		// The comparison is by string. An attribute of 12 against a control showing "12.0"
		// differs, so the control is reset to "12".
		if ( oVal != null && ! cci.getFontSize( ).equals( oVal.toString( ) ) )
			cci.setFontSize( oVal.toString( ) );
		
		// Font color is a Foreground attribute of type Color.
		oVal = attr.getAttribute( StyleConstants.Foreground );
		if ( oVal != null && ! cci.getFontColor( ).equals( ( Color ) oVal ) )
			cci.setFontColor( ( Color ) oVal );
		
		TextAttribute trackingAttr = TextObject.getTrackingAttr( );
		if ( trackingAttr != null )
		{
			oVal = attr.getAttribute( trackingAttr );
			// A missing tracking attribute resets the control to 0.
			if ( oVal != null )
				cci.setTracking( ( Float ) oVal );
			else
				cci.setTracking( 0.0f );
		}
	}
	
	/**
	 * Set style attributes for the current text selection.
	 */
	public void setTextFace( )
	{
		TextControlsInterface cci = Builder.mainDialog.getAlbumEditPanel( ).getTextControlsInterface( );
		
		Caret caret = getCaret( );
		caret.setSelectionVisible( true );
		
		int start = getSelectionStart( );
		int len   = getSelectionEnd( ) - start;
		
		// With rich text disabled, apply to the whole document.
		if ( richTextDisabled )
		{
			start = 0;
			len   = getDocument( ).getLength( );
		}
		
		if ( len > 0 ) 
		{
			// First clear any prior bold, underline or italic styling.
			StyledDocument doc  = (StyledDocument) getDocument( );
			// Plain is applied first, then each set flag is added non-replacing. Every span
			// therefore ends with exactly the flags shown in the controls.
			doc.setCharacterAttributes( start, len, plainStyle, false );
			
			if ( cci.isBold( ) )
				doc.setCharacterAttributes( start, len, boldStyle, false );
			if ( cci.isUnderlined( ) )
				doc.setCharacterAttributes( start, len, underlineStyle, false );
			if ( cci.isItalic( ) )
				doc.setCharacterAttributes( start, len, italicStyle, false );
		}
		else 
		{
			// With no selection, all three flags are written to the input attributes, including
			// false ones, so they can turn off an inherited style.
			getInputAttributes().addAttribute( StyleConstants.Bold, cci.isBold( ) );
			getInputAttributes().addAttribute( StyleConstants.Underline, cci.isUnderlined( ) );
			getInputAttributes().addAttribute( StyleConstants.Italic, cci.isItalic( ) );
		}
	}
	
	/**
	 * Set text color for the current text selection.
	 */
	public void setTextColor( )
	{
		TextControlsInterface cci = Builder.mainDialog.getAlbumEditPanel( ).getTextControlsInterface( );

		Color color = cci.getFontColor( );
		
		StyledDocument doc  = ( StyledDocument ) getDocument( );
		int start = getSelectionStart( );
		int len   = getSelectionEnd( ) - start;
		
		// With rich text disabled, apply to the whole document.
		if ( richTextDisabled )
		{
			start = 0;
			len   = getDocument( ).getLength( );
		}
		
		if ( len > 0 )
		{
			// Color styles are named by Color.toString(), for example
			// "java.awt.Color[r=255,g=0,b=0]". A style is created once per color and reused after
			// that.
			Style style = getStyle( color.toString( ) );
			if ( style == null )
			{
				style = this.addStyle( color.toString( ), baseStyle );
				StyleConstants.setForeground( style, color );
			}
			doc.setCharacterAttributes( start, len, style, false );
		}
		else
			getInputAttributes( ).addAttribute( StyleConstants.Foreground, color );
	}
	
	/**
	 * Set paragraph alignment based on the current alignment selection. 
	 */
	public void setTextAlignment( ) 
	{
		TextControlsInterface cci = Builder.mainDialog.getAlbumEditPanel( ).getTextControlsInterface( );

		Caret caret = getCaret( );
		caret.setSelectionVisible(true);
		
		StyledDocument doc  = ( StyledDocument ) getDocument( );
		int start = getSelectionStart( );
		int len   = getSelectionEnd( ) - start;
		
		// With rich text disabled, apply to the whole document.
		if ( richTextDisabled )
		{
			start = 0;
			len   = getDocument( ).getLength( );
		}

		// There is no length check. DefaultStyledDocument still applies a zero-length range to the
		// paragraph holding start.
		int align = cci.getAlignment( );
		switch ( align )
		{
			case StyleConstants.ALIGN_CENTER : 
				doc.setParagraphAttributes( start, len, centerStyle, false );
				break;
			case StyleConstants.ALIGN_RIGHT :
				doc.setParagraphAttributes( start, len, rightStyle, false );
				break;
			case StyleConstants.ALIGN_JUSTIFIED :
				doc.setParagraphAttributes( start, len, fullStyle, false );
				break;
			default :
				doc.setParagraphAttributes( start, len, leftStyle, false );
				break;
		}
	}
	
	/**
	 * Set font style for the current text selection.
	 */
	public void setTextFont( )
	{
		TextControlsInterface cci = Builder.mainDialog.getAlbumEditPanel( ).getTextControlsInterface( );

		Caret caret = getCaret( );
		caret.setSelectionVisible(true);
		
		int start = getSelectionStart( );
		int len = getSelectionEnd( ) - start;
		
		// With rich text disabled, apply to the whole document.
		if ( richTextDisabled )
		{
			start = 0;
			len   = getDocument( ).getLength( );
		}
		
		String fontFamily = cci.getFontFamily( );
		if ( len > 0 )
		{
			StyledDocument doc  = ( StyledDocument ) getDocument( );
			if ( fontFamily != null )
			{
				Style style = getStyle( fontFamily );
				if ( style == null )
				{
					style = this.addStyle( fontFamily, baseStyle );
					StyleConstants.setFontFamily( style, fontFamily );
				}
				doc.setCharacterAttributes( start, len, style, false );
			}
		}
		else
		{
			getInputAttributes( ).addAttribute( StyleConstants.FontFamily, fontFamily );
		}
	}
	
	/**
	 * Set font size for the current text selection.
	 */
	public void setTextSize( )
	{
		TextControlsInterface cci = Builder.mainDialog.getAlbumEditPanel( ).getTextControlsInterface( );
		
		Caret caret = getCaret( );
		caret.setSelectionVisible(true);
		
		int start = getSelectionStart( );
		int len   = getSelectionEnd( ) - start;
		
		// With rich text disabled, apply to the whole document.
		if ( richTextDisabled )
		{
			start = 0;
			len   = getDocument( ).getLength( );
		}
		
		try
		{
			// A non-numeric size is caught below. Sizes are range-checked on their integer part:
			// 3.5 becomes 3 and is rejected, while 600.9 becomes 600 and is accepted.
			Float fSize = new Float( cci.getFontSize( ) );
			
			// Out of range: restore the size shown from the document.
			if ( fSize.intValue( ) < 4.0f || fSize.intValue( ) > 600.0f )
			{
				// The control is reset from the character at start. It is left unchanged when that
				// character has no size attribute.
				StyledDocument doc  = ( StyledDocument ) getDocument( );
				Object oVal = doc.getCharacterElement( start ).getAttributes( ).getAttribute( StyleConstants.FontSize );
				if ( oVal != null )
					cci.setFontSize( oVal.toString( ) );
				return;
			}
			
			if ( len > 0 )
			{
				StyledDocument doc  = ( StyledDocument ) getDocument( );
				float pSize = fSize.floatValue( );
				// Size styles are keyed by the float's text. For example, 12 gives "size12.0" and
				// 10.5 gives "size10.5", whose FontSize is 11.
				Style style = getStyle( new StringBuilder( "size" ).append( pSize ).toString( ) );
				if ( style == null )
				{
					style = this.addStyle( new StringBuilder( "size" ).append( pSize ).toString( ), baseStyle );
					StyleConstants.setFontSize( style, Math.round( fSize ) );
					style.addAttribute( TextAttribute.SIZE, new Float( pSize ) );
				}
				doc.setCharacterAttributes( start, len, style, false );
			}
			else
			{
				getInputAttributes( ).addAttribute( StyleConstants.FontSize, Math.round( fSize ) );
				getInputAttributes( ).addAttribute( TextAttribute.SIZE, fSize );
			}
		}
		catch ( NumberFormatException e )
		{
			JOptionPane.showMessageDialog( this, "The Text Size box will only accept numeric values." );
			ErrorHandler.logError( e );
		}
	}
	
	/**
	 * Set line spacing for the whole document.
	 * @param lineSpacing = Amount of line spacing.
	 */
	public void setLineSpacing ( float lineSpacing )
	{
		StyledDocument doc = this.getStyledDocument( );

		SimpleAttributeSet para = new SimpleAttributeSet( );
		para.addAttribute( StyleConstants.LineSpacing, lineSpacing );

		// The range always covers the whole document, whatever the selection.
		doc.setParagraphAttributes( 0, doc.getLength( ), para, false );
	}
	
	/**
	 * Apply the tracking value from the text controls
	 * to the current text selection.
	 */
	public void setTracking( ) 
	{
		TextAttribute trackingAttr = TextObject.getTrackingAttr( );
		if ( trackingAttr == null )
			return;
		
		TextControlsInterface cci = Builder.mainDialog.getAlbumEditPanel( ).getTextControlsInterface( );

		Caret caret = getCaret( );
		caret.setSelectionVisible(true);
		
		int start = getSelectionStart( );
		int len = getSelectionEnd( ) - start;
		
		try
		{
			Float tracking;
			
			tracking = cci.getTracking( );
			if ( tracking.floatValue( ) < -0.1f || tracking.floatValue( ) > 0.3f )
				return;
			
			// The TRACKING field is looked up by name. A NoSuchFieldException ends the method
			// silently in the last catch.
			Field kert = TextAttribute.class.getField( "TRACKING" );
			if ( len > 0 )
			{
				StyledDocument doc  = ( StyledDocument ) getDocument( );
				// Tracking styles are keyed by value. For example, 0.1 gives "track0.1", created
				// once and then reused.
				Style style = getStyle( new StringBuilder( "track" ).append( tracking ).toString( ) );
				if ( style == null )
				{
					style = this.addStyle( new StringBuilder( "track" ).append( tracking ).toString( ), baseStyle );
					try 
					{
						style.addAttribute( ( TextAttribute ) kert.get( null ), tracking );
					} 
					catch ( IllegalArgumentException e2 ) 
					{
						ErrorHandler.logError( e2 );
					} 
					catch ( IllegalAccessException e3 ) 
					{
						ErrorHandler.logError( e3 );
					}
				}
				
				doc.setCharacterAttributes( start, len, style, false );
			}
			else
			{
				try 
				{
					getInputAttributes( ).addAttribute( ( TextAttribute ) kert.get( null ), tracking );
				} 
				catch ( IllegalArgumentException e2 ) 
				{
					ErrorHandler.logError( e2 );
				} 
				catch ( IllegalAccessException e3 ) 
				{
					ErrorHandler.logError( e3 );
				}
			}
		}
		catch ( NumberFormatException e )
		{
			JOptionPane.showMessageDialog( this, "The Tracking box will only accept numeric values." );
			ErrorHandler.logError( e );
		} catch ( NoSuchFieldException e ) {}
	}
	
	/**
	 * Set bullets for the selected text or start using
	 * bullets for any subsequent text.
	 * @param isBulleted true if the text selection should
	 * be bulleted, false it should become unbulleted.
	 */
	public void setBulleted( boolean isBulleted )
	{
		// The bullet styles come from StyleEditor.INSTANCE, not this document. With an empty
		// selection, the paragraph at the caret changes.
		Caret caret = getCaret( );
		caret.setSelectionVisible( true );
		StyledDocument doc  = ( StyledDocument ) getDocument( );
		
		int start = getSelectionStart( );
		int len   = getSelectionEnd( ) - start;
		
		// With rich text disabled, apply to the whole document.
		if ( richTextDisabled )
		{
			start = 0;
			len   = getDocument( ).getLength( );
		}

		if ( isBulleted )
			doc.setParagraphAttributes( start, len, StyleEditor.INSTANCE.getStyle( "bullet" ), false );
		else
			doc.setParagraphAttributes( start, len, StyleEditor.INSTANCE.getStyle( "notBullet" ), false );
	}
}
