/*
 * Renders a text object as "text art": each line of a styled document becomes a glyph outline that
 * is centred, optionally warped, and stretched to fill the object's boundary. The outline is then
 * filled (solid, gradient, image or generated texture, optionally bevelled) and stroked into an
 * offscreen image sized in device pixels, with a shadow and a 3D extrusion painted beneath it
 * before the image is composited. All settings live in the string property map inherited from
 * TextObject. init supplies missing defaults and caches some of them in fields. init must run
 * before draw, because the drawing helpers call Enum.valueOf on properties such as fillType and
 * strokeFillType, which throws on a missing value. The class also saves and loads styles as
 * properties files with a PNG preview, validates the backing text file and fonts, and exports
 * itself to XML.
 */
package com.gallarel.model;

import com.jhlabs.image.BrushedMetalFilter;
import com.jhlabs.image.CausticsFilter;
import com.jhlabs.image.CellularFilter;
import com.jhlabs.image.CheckFilter;
import com.jhlabs.image.FBMFilter;
import com.jhlabs.image.Gradient;
import com.jhlabs.image.LightFilter;
import com.jhlabs.image.PlasmaFilter;
import com.jhlabs.image.ScratchFilter;
import com.jhlabs.image.ShapeFilter;
import com.jhlabs.image.TextureFilter;
import com.jhlabs.image.WoodFilter;
import com.jhlabs.math.ImageFunction2D;
import com.gallarel.geometry.BumpTransform;
import com.gallarel.geometry.MunchTransform;
import com.gallarel.geometry.WaveTransform;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.RichTextToXML;
import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.LogMessage;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.jdesktop.swingx.color.ColorUtil;
import org.jdesktop.swingx.graphics.GraphicsUtilities;
import org.jdesktop.swingx.graphics.ShadowRenderer;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.ShapePainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.GlowPathEffect;
import org.jdesktop.swingx.painter.effects.NeonBorderEffect;
import org.jdesktop.swingx.util.PaintUtils;
import org.jdom.Element;
import org.jdom.JDOMException;

public class TextArtObject extends TextObject {
	/**
	 * Selects the branch in getFillPaint; stored by name in the "fillType" property and read back
	 * with valueOf.
	 */
	public static enum FILL_TYPE { SOLIDFILL, GRADIENTFILL, IMAGEFILL, TEXTUREFILL };
	/**
	 * fillShape passes the ordinal to LightFilter.setBumpShape, so the declaration order of these
	 * constants is significant: reordering them changes the bevel that a saved bevelShape name
	 * produces.
	 */
	public static enum BEVEL_SHAPE { NORMAL, OUTER, INNER, PILLOW, UP, DOWN };
	/**
	 * Selects the warp in warpShape; stored by name in "shapeType".
	 */
	public static enum SHAPE_TYPE { ARC, SHEAR, WAVE };
	public static enum SHAPE_DIRECTION { UP, DOWN, LEFT, RIGHT };
	/**
	 * getFilterClassName maps each constant to a filter class name, the form that the TEXTUREFILL
	 * branch of getFillPaint loads with Class.forName.
	 */
	public static enum TEXTURE_FILTER { BRUSHEDMETALFILTER, CAUSTICSFILTER, 
		CELLULARFILTER, CHECKFILTER, FBMFILTER, PLASMAFILTER,
		TEXTUREFILTER, SCRATCHFILTER, WOODFILTER 
	};
	/**
	 * Selects the branch in drawStroke; stored by name in "strokeFillType".
	 */
	public static enum STROKE_FILL_TYPE { SOLIDSTROKE, GRADIENTSTROKE, NEONSTROKE, GLOWSTROKE };
	/**
	 * Besides being the default stroke colour, this colour paints the bevel mask in fillShape and
	 * is the base of the fully transparent border paint used for neon and glow strokes.
	 */
	public static Color DEFAULT_SOLID_FILL_COLOR = Color.BLACK;
	/**
	 * A unit vertical gradient from (0,0) to (0,1), white to black; getDefaultGradientPaint
	 * stretches it to the object's boundary before it is stored.
	 */
	public static LinearGradientPaint DEFAULT_GRADIENT_FILL = 
		new LinearGradientPaint(0f,0f,0f,1f, new float[] {0f,1f}, 
				new Color[] {Color.WHITE, Color.BLACK}, 
				MultipleGradientPaint.NO_CYCLE);
	public static float DEFAULT_STROKE_WIDTH = 3f;
	public static float DEFAULT_BEVEL_HEIGHT = 1.0f;
	public static float DEFAULT_BEVEL_SOFTNESS = 5f;
	public static Color DEFAULT_STROKE_NEON_EDGE_FILL = Color.GREEN;
	public static Color DEFAULT_STROKE_NEON_CENTER_FILL = Color.WHITE;
	public static Color DEFAULT_STROKE_GLOW_FILL = Color.GRAY;
	public static int DEFAULT_SHADOW_BLUR = 5;
	public static float DEFAULT_SHADOW_OPACITY = 0.5f;
	
	/**
	 * Font used to seed the attributes of a freshly created document: SansSerif, bold, size 10.
	 */
	protected Font DEFAULT_TEXT_ART_FONT = new Font("SansSerif", Font.BOLD, 10);
	/**
	 * Character attributes that getFont turns into the drawing font; they come either from the
	 * defaults built in init or from the first character of a loaded document.
	 */
	protected AttributeSet attributes;
	/**
	 * Stroke width in pixels, or 0 when the stroke is disabled; init stores the unscaled width,
	 * while draw multiplies it by the device scale before it is used for the image offset and for
	 * the fit size in getShape.
	 */
	protected float strokeWidth;
	/**
	 * The three bevel settings are cached here by init, and fillShape reads these fields rather
	 * than the properties, so property changes take effect only after init runs again.
	 */
	protected float bevelHeight;
	protected BEVEL_SHAPE bevelShape;
	protected float bevelSoftness;
	/**
	 * True only while drawForPrint is running; it suppresses the text border in draw and makes
	 * loadImage pick the high-resolution image.
	 */
	protected boolean drawForPrint;
	/**
	 * True only while saveStyleToFile renders its preview; it suppresses the text border.
	 */
	protected boolean saveStyle; 
	
	/**
	 * Absolute x scale of the graphics transform seen by the last draw call (1 before any draw).
	 * draw3DRibbon, the WAVE warp and the IMAGEFILL anchor use it to convert between user units
	 * and device pixels.
	 */
	private double scaleFactor = 1;
	
	public TextArtObject(ProjectComponent c) {
		super(c);
	}
	/**
	 * Initializes the document and fills in missing default properties.
	 */
	public void init(JPanel comp) throws Exception{
		// A document that is created here gets the localized default text, is written to a project
		// file and is parsed into lines. A loaded document instead supplies its first character's
		// attributes. Every property below is written only when absent, so values from a saved
		// project are kept.
		super.init(comp);
		if (doc == null) {
			doc = new DefaultStyledDocument();
			SimpleAttributeSet sa = new SimpleAttributeSet();
			sa.addAttribute(StyleConstants.FontFamily, DEFAULT_TEXT_ART_FONT.getFamily());
			sa.addAttribute(StyleConstants.FontSize, DEFAULT_TEXT_ART_FONT.getSize());
			sa.addAttribute(StyleConstants.Bold, Boolean.TRUE);
			attributes = sa;
			// The default text is inserted with the cached attributes, so the document and getFont
			// agree on the font.
			doc.insertString(0,Res.get("TextArt.defaultText"), attributes);
			// Writes the new document to the project temp folder and records its "fileName", which
			// validate later checks.
			saveDefaultDocument(doc);
			processElements(doc.getDefaultRootElement());
		} else if (attributes == null) {
			// Attributes of the character at offset 0 stand for the whole object, so the art uses
			// one font even if later characters differ.
			AttributeSet aSet = doc.getCharacterElement(0).getAttributes();
			attributes = aSet;
			logger.debug(attributes);
		} 
		//Validate the fill attributes
		//fillEnabled
		String aStr = getPropertyValue("fillEnabled");
		if (aStr == null) {
			setPropertyValueBoolean("fillEnabled",Boolean.TRUE);
		}
		//fillType
		aStr = getPropertyValue("fillType");
		//fill type
		if (aStr == null) {
			// The default gradient is sized to the current boundary through
			// getDefaultGradientPaint, so the boundary must already be set when init runs.
			setPropertyValue("fillType",TextArtObject.FILL_TYPE.GRADIENTFILL.name());
			setPropertyValue("gradientFill", Utility.
					gradientToString(getDefaultGradientPaint()));
		} 
		
		//fillOpacity
		if (getPropertyValue("fillOpacity") == null) {
			setPropertyValueDouble("fillOpacity", 1.0);
		}

		//stroke fill type
		aStr = getPropertyValue("strokeFillType");
		if (aStr == null) {
			// New objects stroke in DEFAULT_SOLID_FILL_COLOR; the value is written as an int here
			// and parsed back in drawStroke with Color.decode.
			setPropertyValue("strokeFillType", TextArtObject.STROKE_FILL_TYPE.SOLIDSTROKE.name());
			setPropertyValueInt("strokeSolidFill", DEFAULT_SOLID_FILL_COLOR.getRGB());
		}

		//strokeWidth
		aStr = getPropertyValue("strokeWidth");
		if (aStr == null) {
			setPropertyValueDouble("strokeWidth",DEFAULT_STROKE_WIDTH);
		} 
		aStr = getPropertyValue("strokeEnabled");

		//strokeEnabled
		if (aStr == null) {
			// A missing or false "strokeEnabled" leaves strokeWidth at 0, so getShape fits the
			// text to the full rectangle and draw adds no pen offset.
			setPropertyValueBoolean("strokeEnabled",Boolean.FALSE);
			strokeWidth = 0;
		} else if (Boolean.valueOf(aStr).equals(Boolean.TRUE)) {
			strokeWidth = (float)getPropertyValueDouble("strokeWidth");
		} else {
			strokeWidth = 0;
		}

		//strokeOpacity
		if (getPropertyValue("strokeOpacity") == null) {
			setPropertyValueDouble("strokeOpacity",1.0);
		}
		
		//bevelEnabled
		if (getPropertyValue("bevelEnabled") == null) {
			setPropertyValueBoolean("bevelEnabled",Boolean.FALSE);
		}

		//bevelHeight
		aStr = getPropertyValue("bevelHeight");
		// Bevel height and softness are cached both in fields, for fillShape, and in the
		// properties, so that they are saved with the object.
		if (aStr == null) {
			bevelHeight = DEFAULT_BEVEL_HEIGHT;
			setPropertyValueDouble("bevelHeight",bevelHeight);
		} else {
			bevelHeight = (float)getPropertyValueDouble("bevelHeight");
		}
		//bevelSoftness
		aStr = getPropertyValue("bevelSoftness");
		if (aStr == null) {
			bevelSoftness = DEFAULT_BEVEL_SOFTNESS;
			setPropertyValueDouble("bevelSoftness",bevelSoftness);
		} else {
			bevelSoftness = (float)getPropertyValueDouble("bevelSoftness");
		}

		//bevelshape
		aStr = getPropertyValue("bevelShape");
		if (aStr == null) {
			bevelShape = BEVEL_SHAPE.NORMAL;
			setPropertyValue("bevelShape", bevelShape.name());
		} else {
			// valueOf throws IllegalArgumentException for a name that is not a BEVEL_SHAPE
			// constant, which aborts init.
			bevelShape = BEVEL_SHAPE.valueOf(aStr);
		}

		//shape type
		if (getPropertyValue("shapeType") == null) {
			// Parameters for all three shape types are seeded together, but only when "shapeType"
			// is absent, so that switching types later finds values for the arc angle, shear and
			// wave height.
			setPropertyValue("shapeType", SHAPE_TYPE.ARC.name());
			setPropertyValueDouble("shapeArcAngle", 1.0);
			setPropertyValueDouble("shapeShearY", 0.2);
			setPropertyValueInt("shapeWaveHeight", -31);
		}
	}
	public MultipleGradientPaint getDefaultGradientPaint() {
		// Stretches the unit default gradient to the boundary's width and height; the result
		// depends on the boundary at the moment of the call.
		return (MultipleGradientPaint)PaintUtils.resizeGradient(DEFAULT_GRADIENT_FILL, 
				getBoundary().width, getBoundary().height);
	}
	public void setAttributeSet(AttributeSet attr) {
		// Replaces the cached attributes and merges them into every character (replace is false).
		// On an empty document the length is 0 and only the field changes.
		attributes = attr;
		doc.setCharacterAttributes(0, doc.getLength(), attributes, false);
	}
	public AttributeSet getAttributeSet() {
		return attributes;
	}
	public void draw(Graphics ig) {
		Graphics2D g = (Graphics2D)ig;
		// The resetText override also moves the pen field back to (0,0).
		resetText();
		// Leading comes from the "leading" property unless the text is being edited on the canvas;
		// in that case it is the first paragraph's line spacing times 10, so a spacing of 0.5
		// gives a leading of 5.
		if (!bEditTextOnCanvas) {
			leading = getPropertyValueInt("leading");
		} else if (doc != null) {
			AttributeSet aSet = doc.getParagraphElement(0).getAttributes();
			leading = (int)(StyleConstants.getLineSpacing(aSet) * 10);
		}
		BufferedImage fImage = null;
		Rectangle r = getBoundary();
		
		Shape shape = null;
		// The absolute value keeps the factor positive under a mirrored transform. Every pixel
		// size below (image, stroke, wave height) is multiplied by it so the art renders at device
		// resolution.
		scaleFactor = Math.abs(g.getTransform().getScaleX());
		//strokWidth is transformed by the scale
		String strokeWidthStr = this.getPropertyValue("strokeEnabled");
		// A width of 3 at a scale of 2 becomes 6 device pixels; when the stroke is disabled the
		// field keeps whatever value it already had.
		if (strokeWidthStr != null && Boolean.valueOf(strokeWidthStr).equals(Boolean.TRUE)) {
			strokeWidth = ((float)getPropertyValueDouble("strokeWidth")) * (float)scaleFactor;
		}
		int rotate = getPropertyValueInt("rotation");
		AffineTransform at = g.getTransform();
		Shape currentClip = g.getClip();
		AffineTransform rat = null;
		// The rotation pivots on the boundary centre. rotatedBounds is shared state that validate
		// reads, so it is set or cleared on every draw.
		if (rotate != 0) {
			rat = AffineTransform.getRotateInstance(Math.toRadians(rotate), 
					r.x + r.width/2, r.y + r.height/2);
			rotatedBounds = new GeneralPath(r).createTransformedShape(rat);
		} else {
			rotatedBounds = null;
		}
		// A missing "imageopacity" means fully opaque.
		float opacity = (float)getPropertyValueDouble("imageopacity");
		if (getPropertyValue("imageopacity") == null) {
			opacity = 1.0f;
		}
		Composite aComposite = null;
		RenderingHints existingHints = g.getRenderingHints();
		RenderingHints hints = new RenderingHints(null);
		hints.put(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
		// Without a document the superclass drawing is used and none of the art effects apply.
		if (doc == null) {
			super.draw(ig);
		} else {
			// An opacity of exactly 1, or one outside 0 to 1, leaves the composite unchanged.
			// Otherwise the old composite is saved so it can be restored after drawing.
			if (opacity >= 0 && opacity < 1) {
				aComposite = g.getComposite();
				g.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, opacity));
			} 
			hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, 
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			hints.put(RenderingHints.KEY_COLOR_RENDERING, 
					RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			hints.put(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);
			hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
					RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			hints.put(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			hints.put(RenderingHints.KEY_STROKE_CONTROL, 
					RenderingHints.VALUE_STROKE_NORMALIZE);
				hints.put(RenderingHints.KEY_DITHERING,
						RenderingHints.VALUE_DITHER_ENABLE);
			hints.put(RenderingHints.KEY_FRACTIONALMETRICS, 
					RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			g.setRenderingHints(hints);
			//Create image to draw on, scaled by the current transform.
			Rectangle fullWidthRect = new Rectangle(
					Math.round((float)r.x * (float)scaleFactor), 
					Math.round((float)r.y * (float)scaleFactor),
					Math.round((float)r.width * (float)scaleFactor), 
					Math.round((float)r.height * (float)scaleFactor));
			// The boundary is converted to device pixels (for example 100x40 at scale 1.5 gives
			// 150x60), and the offscreen image is one pixel larger in each direction.
			fImage = GraphicsUtilities.createCompatibleTranslucentImage(
					fullWidthRect.width + 1, fullWidthRect.height + 1);
			Graphics2D g2 = fImage.createGraphics();
			g2.setRenderingHints(hints);
			//Move the drawing down for the 
			//stroke so the stroke doesn't get clipped off
			int pen = Math.round(strokeWidth/2);
			// Shifts the drawing by half the stroke so the outer half of a centred stroke is not
			// cut off at the image's top-left edge; getShape shrinks the fit size by the full
			// stroke width to leave room on the far side.
			g2.translate(pen,pen);
			//Get the shape of the text itself relative to
			//the scaled size of the image
			shape = getShape(g,fullWidthRect);
			// The shape is built with the target graphics' font render context. It is filled
			// before it is stroked so the stroke lies over the edges of the fill.
			fillShape(g2,shape,fullWidthRect);
			strokeShape(g2,shape,fullWidthRect);
			g2.dispose();
			//Draw the finished image onto the graphics;
			if (rat != null) {
				// Rotation is applied first, then a translation to the boundary origin, so the
				// offscreen image, the shadow and the ribbon are all drawn at (0,0) in a rotated
				// local frame.
				g.transform(rat);
			}
			AffineTransform cat = g.getTransform();
			AffineTransform newTransform = new AffineTransform(cat);
			newTransform.translate(r.x, r.y);
			g.setTransform(newTransform);
			// Shadow and ribbon are painted before the text image so both appear underneath it.
			drawShadow(g,fImage);
			draw3DRibbon(g, shape);
			// The device-resolution image is drawn into boundary-sized user units; the graphics'
			// own scale maps it back to roughly one image pixel per device pixel.
			g.drawImage(fImage, 0,0, r.width, r.height, null);
			// The transform is restored before the border is drawn so the border gets its own
			// rotation, applied below.
			g.setTransform(at);
		} 
		if (aComposite != null) {
			g.setComposite(aComposite);
		}
		if (rat != null) {
			g.transform(rat);
		}
		// The dashed text border is omitted from printed output and from style previews.
		if (!saveStyle && !drawForPrint ) {
			drawTextBorder(g);
		}
		// Transform, clip and rendering hints are restored so the caller's graphics state is
		// unchanged after drawing.
		g.setTransform(at);
		g.setClip(currentClip);
		g.setRenderingHints(existingHints);
	}
	protected void draw3DRibbon(Graphics2D g, Shape textShape) {
		// The extrusion is built by pairing every segment of the outline with a copy shifted by
		// the 3D translation and joining each pair into a closed patch. All patches are unioned in
		// sidePath and filled in the edge colour together with the front face.
		if (!getPropertyValueBoolean("threeDEnabled")) {
			return;
		}
		int xTranslate = getPropertyValueInt("threeDXTranslation");
		int yTranslate = getPropertyValueInt("threeDYTranslation");
		// textShape is in device pixels, but g already carries the device scale, so the shape is
		// first scaled back to user units; at a scale factor of 2 every coordinate is halved.
		AffineTransform scaledSize = 
			AffineTransform.getScaleInstance(1/scaleFactor, 1/scaleFactor);
		Shape scaledTextShape = scaledSize.createTransformedShape(textShape);
		// The extrusion offset is in user units; a translation of (5,5) moves a point at (10,0) to
		// (15,5).
		AffineTransform flat = AffineTransform.getTranslateInstance(xTranslate, yTranslate);
		PathIterator pi = scaledTextShape.getPathIterator(null);
		float[] originalCoords = new float[6];
		float[] translatedCoords = new float[6];
		GeneralPath sidePath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		// The previous point (original and shifted) closes off each patch, and the subpath's first
		// point is kept for SEG_CLOSE.
		float lastOrigX = 0;
		float lastOrigY = 0;
		float lastTransX = 0;
		float lastTransY = 0;
		float firstOrigX = 0;
		float firstOrigY = 0;
		float firstTransX = 0;
		float firstTransY = 0;
		while (!pi.isDone()) {
			int type = pi.currentSegment(originalCoords);
			switch(type) {
			case PathIterator.SEG_MOVETO: {
				flat.transform(originalCoords, 0, translatedCoords, 0, 1);
				lastOrigX = originalCoords[0];
				lastOrigY = originalCoords[1];
				lastTransX = translatedCoords[0];
				lastTransY = translatedCoords[1];
				firstOrigX = lastOrigX;
				firstOrigY = lastOrigY;
				firstTransX = lastTransX;
				firstTransY = lastTransY;
				break;
			}
			case PathIterator.SEG_LINETO:
			{ 
				flat.transform(originalCoords, 0, translatedCoords, 0, 1);
				// The sign tells on which side of the extrusion direction, drawn from the previous
				// point, the new endpoint lies. Choosing the vertex order from it keeps every
				// patch wound the same way, so overlapping patches do not cancel out under the
				// non-zero winding rule.
				int orientation = Line2D.relativeCCW(lastOrigX, lastOrigY, lastTransX, lastTransY, originalCoords[0], originalCoords[1]);
				if (orientation < 0) {
					sidePath.moveTo(lastOrigX, lastOrigY);
					sidePath.lineTo(originalCoords[0], originalCoords[1]);
					sidePath.lineTo(translatedCoords[0], translatedCoords[1]);
					sidePath.lineTo(lastTransX, lastTransY);
					sidePath.lineTo(lastOrigX, lastOrigY);
				} else {
					sidePath.moveTo(lastOrigX, lastOrigY);
					sidePath.lineTo(lastTransX, lastTransY);
					sidePath.lineTo(translatedCoords[0], translatedCoords[1]);
					sidePath.lineTo(originalCoords[0], originalCoords[1]);
					sidePath.lineTo(lastOrigX, lastOrigY);
				}
				lastOrigX = originalCoords[0];
				lastOrigY = originalCoords[1];
				lastTransX = translatedCoords[0];
				lastTransY = translatedCoords[1];
				break;
			}
			case PathIterator.SEG_QUADTO:
			{
				// Two points (control and end) are shifted. The shifted curve is retraced from its
				// end, reusing its control point, to join back to the shifted start.
				flat.transform(originalCoords, 0, translatedCoords, 0, 2);
				int orientation = Line2D.relativeCCW(lastOrigX, lastOrigY, lastTransX, lastTransY, originalCoords[2], originalCoords[3]);
				if (orientation < 0) {
					sidePath.moveTo(lastOrigX, lastOrigY);
					sidePath.quadTo(originalCoords[0], originalCoords[1], originalCoords[2], originalCoords[3]);
					sidePath.lineTo(translatedCoords[2], translatedCoords[3]);
					sidePath.quadTo(translatedCoords[0], translatedCoords[1], lastTransX, lastTransY);
					sidePath.lineTo(lastOrigX, lastOrigY);
				} else {
					sidePath.moveTo(lastOrigX, lastOrigY);
					sidePath.lineTo(lastTransX, lastTransY);
					sidePath.quadTo(translatedCoords[0], translatedCoords[1], translatedCoords[2], translatedCoords[3]);
					sidePath.lineTo(originalCoords[2], originalCoords[3]);
					sidePath.quadTo(originalCoords[0], originalCoords[1], lastOrigX, lastOrigY);
				}
				lastOrigX = originalCoords[2];
				lastOrigY = originalCoords[3];
				lastTransX = translatedCoords[2];
				lastTransY = translatedCoords[3];
				break;
			}
			case PathIterator.SEG_CUBICTO: {
				// Three points are shifted. The return curve swaps the two control points so that
				// it retraces the same cubic in reverse.
				flat.transform(originalCoords, 0, translatedCoords, 0, 3);
				int orientation = Line2D.relativeCCW(lastOrigX, lastOrigY, lastTransX, lastTransY, originalCoords[4], originalCoords[5]);
				if (orientation < 0) {
					sidePath.moveTo(lastOrigX, lastOrigY);
					sidePath.curveTo(originalCoords[0], originalCoords[1], originalCoords[2], originalCoords[3], 
							originalCoords[4], originalCoords[5]);
					sidePath.lineTo(translatedCoords[4], translatedCoords[5]);
					sidePath.curveTo(translatedCoords[2], translatedCoords[3], translatedCoords[0], translatedCoords[1], 
							lastTransX, lastTransY);
					sidePath.lineTo(lastOrigX, lastOrigY);
				} else {
					sidePath.moveTo(lastOrigX, lastOrigY);
					sidePath.lineTo(lastTransX, lastTransY);
					sidePath.curveTo(translatedCoords[0], translatedCoords[1], translatedCoords[2], 
							translatedCoords[3], translatedCoords[4], translatedCoords[5]);
					sidePath.lineTo(originalCoords[4], originalCoords[5]);
					sidePath.curveTo(originalCoords[2], originalCoords[3], originalCoords[0], originalCoords[1], 
							lastOrigX, lastOrigY);
				}
				lastOrigX = originalCoords[4];
				lastOrigY = originalCoords[5];
				lastTransX = translatedCoords[4];
				lastTransY = translatedCoords[5];
				break;
			}
			case PathIterator.SEG_CLOSE:
			{
				// The implicit closing edge also gets a patch, from the last point back to the
				// start of the subpath; the last point then resets to that start for any following
				// segments.
				int orientation = Line2D.relativeCCW(lastOrigX, lastOrigY, lastTransX, lastTransY, firstOrigX, firstOrigY);
				if (orientation < 0) {
					sidePath.moveTo(lastOrigX, lastOrigY);
					sidePath.lineTo(firstOrigX, firstOrigY);
					sidePath.lineTo(firstTransX, firstTransY);
					sidePath.lineTo(lastTransX, lastTransY);
					sidePath.lineTo(lastOrigX, lastOrigY);
				} else {
					sidePath.moveTo(lastOrigX, lastOrigY);
					sidePath.lineTo(lastTransX, lastTransY);
					sidePath.lineTo(firstTransX, firstTransY);
					sidePath.lineTo(firstOrigX, firstOrigY);
					sidePath.lineTo(lastOrigX, lastOrigY);
				}
				lastOrigX = firstOrigX;			
				lastOrigY = firstOrigY ;
				lastTransX = firstTransX;
				lastTransY = firstTransY;
				break;
			}
			// Segment types other than the five above are ignored.
			default:
			}
			pi.next();
		}
		Color threeDColor = null;
		String colorStr = getPropertyValue("threeDEdgeColor");
		// "threeDEdgeColor" is parsed with Color.decode; when it is absent the extrusion is white.
		if (colorStr == null) {
			threeDColor = Color.WHITE;
		} else {
			threeDColor = Color.decode(colorStr);
		}
		g.setPaint(threeDColor);
		// The front face is filled in the edge colour as well, so the extrusion reads as a solid
		// block; draw later paints the real text image over it.
		g.fill(scaledTextShape);
		g.setPaint(threeDColor);
		g.fill(sidePath);
	}
	/** Fills the shape with the selected paint
	 * 
	 * @param g2
	 * @param scaledShape
	 * @param renderSize
	 */
	protected void fillShape(Graphics2D g2,Shape scaledShape, Rectangle renderSize) {
		//Fill enabled
		Boolean aBool = getPropertyValueBoolean("fillEnabled");
		// A missing or false "fillEnabled" leaves the shape unfilled, and only the stroke, if
		// enabled, is drawn.
		if (aBool != null && aBool.equals(Boolean.TRUE)) {
			float fillOpacity = 1.0f;
			String fillStr = getPropertyValue("fillOpacity");
			if (fillStr != null) {
				fillOpacity = (float)getPropertyValueDouble("fillOpacity");
			}
			// Fill opacity multiplies the alpha already in effect, so 0.5 over an existing alpha
			// of 1 gives 0.5; the prior composite is restored after the fill.
			AlphaComposite preFillComposite = (AlphaComposite)g2.getComposite();
			if (fillOpacity >= 0 && fillOpacity < 1) {
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
						((preFillComposite != null) ? preFillComposite.getAlpha() 
								: 1) * fillOpacity));
			}
			aBool = getPropertyValueBoolean("bevelEnabled");
			if (aBool != null && aBool.equals(Boolean.TRUE)) {
				// The bevel is made in three images: a solid mask of the shape, the same shape
				// filled with the chosen paint, and a lit version of that fill produced by
				// LightFilter using a ShapeFilter result of the mask as its bump function.
				BufferedImage maskImage = GraphicsUtilities.createCompatibleTranslucentImage(
						renderSize.width, renderSize.height);
				Graphics2D maskG2 = maskImage.createGraphics();
				maskG2.setRenderingHints(g2.getRenderingHints());
				maskG2.setPaint(DEFAULT_SOLID_FILL_COLOR);
				maskG2.fill(scaledShape);
				maskG2.dispose();
				
				BufferedImage fillImageImageTo3d = GraphicsUtilities.createCompatibleTranslucentImage(
						renderSize.width, renderSize.height);
				Graphics2D fillImageTo3dG2 = fillImageImageTo3d.createGraphics();
				fillImageTo3dG2.setRenderingHints(g2.getRenderingHints());
				Paint fPaint = getFillPaint(renderSize);
				fillImageTo3dG2.setPaint(fPaint);
				fillImageTo3dG2.fill(scaledShape);
				fillImageTo3dG2.dispose();
				
				BufferedImageOp filterShape = new ShapeFilter();
				BufferedImage shapeImage = filterShape.filter(maskImage,null);
				ImageFunction2D bumpFunction = new ImageFunction2D(shapeImage);
				LightFilter bumpFilter = new LightFilter();
				bumpFilter.setBumpFunction(bumpFunction);
				bumpFilter.setBumpSource(2);
				// The stored height is divided by 10, so the default 1.0 becomes a bump height of
				// 0.1.
				bumpFilter.setBumpHeight(bevelHeight/10.0f);
				bumpFilter.setBumpShape(bevelShape.ordinal());
				bumpFilter.setBumpSoftness(bevelSoftness);
				BufferedImage bevelImage = bumpFilter.filter(fillImageImageTo3d, null);
				// The lit image is anchored at the origin of the render area and used to fill the
				// shape again, so only pixels inside the outline show the bevel.
				TexturePaint tPaint =  new TexturePaint(bevelImage, 
						new Rectangle(0,0,renderSize.width,renderSize.height));
				g2.setPaint(tPaint);
				g2.fill(scaledShape);
			} else {
				Paint fillPaint = getFillPaint(renderSize);
				g2.setPaint(fillPaint);
				g2.fill(scaledShape);
			}
			g2.setComposite(preFillComposite);
		}	
	}
	/** Creates an outline of the shape using the selected paint
	 * 
	 * @param g2
	 * @param scaledShape
	 * @param renderSize
	 */
	protected void strokeShape(Graphics2D g2,Shape scaledShape, Rectangle renderSize) {	
		// Mirrors fillShape: a missing or false "strokeEnabled" skips the stroke, and
		// "strokeOpacity" multiplies the current alpha before drawStroke runs.
		Boolean aBool = getPropertyValueBoolean("strokeEnabled");
		if (aBool != null && aBool.equals(Boolean.TRUE)) {
			float strokeOpacity = 1.0f;
			String strokeStr = getPropertyValue("strokeOpacity");
			if (strokeStr != null) {
				strokeOpacity = (float)getPropertyValueDouble("strokeOpacity");
			}
			AlphaComposite preStrokeComposite = (AlphaComposite)g2.getComposite();
			if (strokeOpacity >= 0 && strokeOpacity < 1) {
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
						((preStrokeComposite != null) ? preStrokeComposite.getAlpha() 
								: 1) * strokeOpacity));
			}
			drawStroke(g2,scaledShape,renderSize);
			g2.setComposite(preStrokeComposite);
		}
	}
	protected void drawStroke(Graphics2D g2,Shape scaledShape, Rectangle renderSize) {
		// valueOf throws if "strokeFillType" is absent; init sets it.
		TextArtObject.STROKE_FILL_TYPE strokeFillType = 
			TextArtObject.STROKE_FILL_TYPE.valueOf(
			getPropertyValue("strokeFillType"));
		switch(strokeFillType) {
			case SOLIDSTROKE:
			{	
				Stroke oldStroke = g2.getStroke();
				Color strokeColor = Color.decode(getPropertyValue("strokeSolidFill"));
				g2.setPaint(strokeColor);
				// Round caps and joins avoid spikes at sharp glyph corners. The stroke is centred
				// on the outline, so half its width lies outside the shape.
				g2.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				//Do the stroke
				g2.draw(scaledShape);
				g2.setStroke(oldStroke);
				break;
			}
			case GRADIENTSTROKE: {
				Stroke oldStroke = g2.getStroke();
				MultipleGradientPaint	grPaint = Utility.stringToGradient(getPropertyValue("strokeGradientFill"));
				// The stored gradient is re-proportioned to the render area so it spans the whole
				// image in device pixels.
				g2.setPaint(Utility.proportionateGradient(grPaint, 
						new Rectangle(0,0,renderSize.width,renderSize.height)));
				g2.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				//Do the stroke
				g2.draw(scaledShape);
				g2.setStroke(oldStroke);
				break;
			}
			case NEONSTROKE: {
				// The neon and glow effects are painted only when the first text line has more
				// than one character.
				if (vText.get(0).getText().length() > 1) {
					TextArtShapePainter tap = new TextArtShapePainter(scaledShape);
					tap.setStyle(AbstractAreaPainter.Style.OUTLINE);
					// The painter's own outline is made fully transparent, so only the area effect
					// is visible.
					tap.setBorderPaint(ColorUtil.setAlpha(DEFAULT_SOLID_FILL_COLOR, 0));					
					NeonBorderEffect ne = new NeonBorderEffect();
					ne.setEffectWidth(Math.round(strokeWidth));	
					Color strokeColor = null;
					String colorStr = getPropertyValue("strokeNeonEdgeFill");
					// When a neon colour property is absent, the NeonBorderEffect keeps its own
					// default for that colour.
					if (colorStr != null) {
						int rgbColor = getPropertyValueInt("strokeNeonEdgeFill");
						strokeColor = new Color(rgbColor);
						ne.setEdgeColor(strokeColor);
					}
					colorStr = getPropertyValue("strokeNeonCenterFill");
					Color centerColor = null;
					if (colorStr != null) {
						int cColor = getPropertyValueInt("strokeNeonCenterFill");
						centerColor = new Color(cColor);
						ne.setCenterColor(centerColor);
					}
					tap.setAreaEffects(new AreaEffect[] {ne});
					// Temporarily undoes the half-stroke offset applied in draw while the painter
					// draws, then restores it.
					g2.translate(-(strokeWidth/2), -(strokeWidth/2));
					tap.doPaint(g2, parent,renderSize.width,renderSize.height);
					g2.translate((strokeWidth/2), (strokeWidth/2));
				}
				break;
			} case GLOWSTROKE: {
				if (vText.get(0).getText().length() > 1) {
					TextArtShapePainter tap = new TextArtShapePainter(scaledShape);
					tap.setStyle(AbstractAreaPainter.Style.OUTLINE);
					tap.setBorderPaint(ColorUtil.setAlpha(DEFAULT_SOLID_FILL_COLOR, 0));
					GlowPathEffect ge = new GlowPathEffect();
					// Without "strokeGlowFill" the glow is gray.
					Color strokeColor = Color.GRAY;
					String colorStr = getPropertyValue("strokeGlowFill");
					if (colorStr != null) {
						int rgbColor = getPropertyValueInt("strokeGlowFill");
						strokeColor = new Color(rgbColor);
					}
					ge.setBrushColor(strokeColor);
					ge.setEffectWidth(Math.round(strokeWidth));			
					tap.setAreaEffects(new AreaEffect[] {ge});
					
					g2.translate(-(strokeWidth/2), -(strokeWidth/2));
					tap.doPaint(g2, parent,renderSize.width,renderSize.height);
					g2.translate((strokeWidth/2), (strokeWidth/2));
				}
				break;
			}
		}		
	}
	protected void drawShadow(Graphics2D g2, BufferedImage image) {
		// The shadow is computed from the finished text image, so it follows the fill, stroke and
		// warp. Colour comes from three 0–255 channel properties, opacity defaults to 0.5, and
		// blur defaults to 5.
		if (getPropertyValueBoolean("shadow")) {
			if (shadowRenderer == null) {
				shadowRenderer = new ShadowRenderer();
			}
			int red = getPropertyValueInt("shadowred");
			int green = getPropertyValueInt("shadowgreen");
			int blue = getPropertyValueInt("shadowblue");
			Color sColor = new Color(red,green,blue);
			shadowRenderer.setColor(sColor);
			float shadowopacity = DEFAULT_SHADOW_OPACITY;
			if (getPropertyValue("shadowopacity") != null) {
				shadowopacity = (float)getPropertyValueDouble("shadowopacity");
			}
			shadowRenderer.setOpacity(shadowopacity);
			int blur = DEFAULT_SHADOW_BLUR;
			if (getPropertyValue("blur") != null) {
				blur = getPropertyValueInt("blur");
			}
			shadowRenderer.setSize(blur);
			BufferedImage shadowImage = shadowRenderer.createShadow(image);
			int xOffSet = getPropertyValueInt("offsetx");
			int yOffSet = getPropertyValueInt("offsety");
			// When the 3D ribbon is on, the shadow shifts by the extrusion offset too, so that it
			// falls behind the extruded edge.
			if (getPropertyValueBoolean("threeDEnabled")) {
				xOffSet += getPropertyValueInt("threeDXTranslation");
				yOffSet +=  getPropertyValueInt("threeDYTranslation");
			}
			Rectangle r = getBoundary();
			// Drawn in the same rotated local frame as the text image and stretched to the
			// boundary's size.
			g2.drawImage(shadowImage, xOffSet, yOffSet, r.width, r.height, null);
		}
	}
	/**
	 * Draws the object for printing, without the text border.
	 */
	public void drawForPrint(Graphics g) {
		// Objects flagged as multimedia are not printed. Otherwise the flag is set only for the
		// duration of the draw call.
		if (getPropertyValueBoolean("multimediaObject")) {
		    return;
		}
		drawForPrint = true;
		draw(g);
		drawForPrint = false;
	}
	/**
	 * Scales the font height to fit the line height. Maintains the original
	 * font width
	 * @param g
	 * @param text
	 * @param lineRect
	 * @return
	 */
	protected Font scaleFontToBounds(Graphics2D g, String text, Rectangle lineRect) {
		// Scales the font vertically so one line's glyph bounds fill an equal share of the line
		// rectangle. For example, a height of 121 with 3 lines gives 40 after integer division,
		// and a glyph height of 20 gives a y scale of 2. The line count comes from vText even in
		// vertical mode.
		Font f = getFont();
		TextLayout tl = new TextLayout(text, f, g.getFontRenderContext());
		Rectangle2D r2 =  tl.getBounds();
		double lHeight = lineRect.height / vText.size();
		return f.deriveFont(AffineTransform.getScaleInstance(1, lHeight/r2.getHeight()));
	}
	/**
	 * Returns the union of the outline bounds of each non-empty string, laid out with the unscaled
	 * font and the parent's font render context, with its position replaced by the boundary
	 * origin.
	 */
	public Rectangle getTextScaledBounds(String[] text) {
		Font f = getFont();
		Rectangle combinedBounds = new Rectangle();
		for (int i = 0; i < text.length; i++) {
			if (text[i].length() == 0)
				continue;
			// A fresh Graphics is obtained for each line and disposed in finally, even when the
			// layout throws.
			Graphics2D pg = (Graphics2D)parent.getGraphics();
			TextLayout l;
			try {
				l = new TextLayout(text[i], f, pg.getFontRenderContext());
			} finally {
				pg.dispose();
			}
			Shape s = l.getOutline(null);
			Rectangle r = s.getBounds();
			combinedBounds = combinedBounds.union(r);
		}
		Rectangle bnd = getBoundary();
		combinedBounds.x = bnd.x;
		combinedBounds.y = bnd.y;
		return combinedBounds;
	}
	protected Font getFont() {
		// Requires attributes to be set, which init guarantees. A TRACKING attribute, when
		// present, is carried into the derived font.
		Font f = StyleContext.getDefaultStyleContext().getFont(attributes);
		Object attr = attributes.getAttribute(TextAttribute.TRACKING);
		if (attr != null) {
			HashMap<TextAttribute,Object> map = new HashMap<TextAttribute,Object>();
			map.put(TextAttribute.TRACKING, attr);
			f = f.deriveFont(map);
		}
		return f;
	}
	/**
	 * Works in two passes. The first finds the widest and tallest line bounds so lines can be
	 * centred; the second lays out and warps each line and stacks them vertically. The combined
	 * outline is finally stretched to the rectangle minus the stroke width.
	 */
	public Shape getShape(Graphics2D g,Rectangle lineRect) {
		
		GeneralPath textShape = new GeneralPath();
		Point2D.Float pen = new Point2D.Float();
		//Find maximum width of all words so text can be centered on resize.
		double maxWidth = 0;
		double maxHeight = 0;
		for (int i = 0; i < vText.size(); i++) {
			String q = vText.get(i).getText();
			// An empty line (Enter in the text) has no layout; below it only adds a line's height.
			if (q.length() == 0)
				continue;
			Font f = scaleFontToBounds(g,q,lineRect);
			TextLayout tl = new TextLayout(q, f, g.getFontRenderContext());
			// Lines with no visible advance, such as lines of only spaces, do not affect the
			// maximum width and height.
			if (tl.getVisibleAdvance() > 0) {
				Rectangle2D r2 = tl.getBounds();
				maxWidth = Math.max(r2.getWidth(),maxWidth);
				maxHeight = Math.max(r2.getHeight(),maxHeight);
			}
		}
		//Check to see if vertical text orientation is selected. 
		List<TextObject.TextDocument> usedList = vText;
		// In vertical mode only the first line is used, split into one-character documents, so the
		// letters stack top to bottom and any other lines are ignored.
		boolean newDocs = getPropertyValueBoolean("TextVerticalOrientation") ;
		if (newDocs) {
			String newText = vText.get(0).getText();
			usedList = new ArrayList<TextObject.TextDocument>();
			for (int i = 0; i < newText.length(); i++) {
				TextObject.TextDocument newDoc = new TextObject.TextDocument(
						newText.substring(i,i+1),0, 1);
				usedList.add(newDoc);
			}
		}
		for (int i = 0; i < usedList.size(); i++) {
			String q = usedList.get(i).getText();
			if (q.length() == 0) {
				// An empty line only pushes the pen down by the tallest line's height.
				pen.y = (float)(pen.y + maxHeight);
				continue;
			}
			Font f = scaleFontToBounds(g,q,lineRect);
			TextLayout tl = new TextLayout(q, f, g.getFontRenderContext());
			if (tl.getVisibleAdvance() > 0) {
				Rectangle2D bounds = tl.getBounds();
				// Centres the line within the widest line and cancels its left bearing; with a
				// maxWidth of 100 and bounds at x=2 with width 60, pen.x is -2 + 20 = 18.
				pen.x = (float)(-bounds.getX() + (maxWidth - bounds.getWidth())/2);
				// The first drawn line's baseline sits at the depth of its glyph tops, so the text
				// starts at y = 0; later lines advance by ascent plus leading.
				if (firstLine) {
					// no leading on first line
					pen.y = Math.abs((float)tl.getBounds().getY());
				} else {
					// put pen at depth of previous line layout 
					pen.y += tl.getAscent() + leading;
				}
				//Create the gylphs for the text
				Shape s = tl.getOutline(AffineTransform.
						getTranslateInstance(pen.getX(), pen.getY()));
				
				// Each line is warped on its own before it is appended, so every line gets a full
				// arc or wave.
				Shape warpedShape = warpShape(s);
				if (warpedShape != null) {
					textShape.append(warpedShape,false);
				} else {
					textShape.append(s, false);
				}
				// Later lines are placed relative to the previous baseline.
				firstLine = false;
			} else {
				// Lines with no visible advance take the same space as empty lines.
				pen.y = (float)(pen.y + maxHeight);
			}
		}
		//Size it x and y to fit the lineRect. 
		double scaleX = 1;
		double scaleY = 1;
		// The fit size leaves room for the stroke, which extends beyond the outline: a 150x60 area
		// with a 6-pixel stroke gives 144x54.
		int width = Math.round(lineRect.width - strokeWidth);
		int height = Math.round(lineRect.height - strokeWidth);
		Rectangle2D bnds = textShape.getBounds2D();
		// Each axis is scaled only when its rounded size differs; bounds of 200x54 against a
		// target of 144x54 give scaleX 0.72 and scaleY 1.
		if (Math.round((float)bnds.getWidth()) != width) {
			scaleX = (double)width/bnds.getWidth();
		}
		if (Math.round((float)bnds.getHeight()) != height) {
			scaleY = (double)height/bnds.getHeight();
		}
		//Makes sure that no scaling occurs if is not necessary.
		if (scaleX != 1 || scaleY != 1) {
			// translate is concatenated after the scale, so it is applied first: the outline is
			// moved to the origin and then stretched. When neither axis needs scaling, the shape
			// is returned with its original offset.
			AffineTransform at = AffineTransform.getScaleInstance(scaleX, scaleY);
			at.translate((bnds.getX() != 0) ? -bnds.getX() : 0, (bnds.getY() != 0) ? -bnds.getY() : 0);
			return at.createTransformedShape(textShape);
		}
		return textShape;
	}
	protected Shape warpShape(Shape shape) {
		// Returns null when "shapeEnabled" is false, and getShape then uses the unwarped outline.
		Shape warpedShape = null;
		boolean shapeWarped = getPropertyValueBoolean("shapeEnabled");
		if (shapeWarped) {
			TextArtObject.SHAPE_TYPE shapeType = 
				TextArtObject.SHAPE_TYPE.valueOf(getPropertyValue("shapeType"));
			AffineTransform aTransform = null;
			switch(shapeType) {
				case ARC: {
					float arcAngle = (float)getPropertyValueDouble("shapeArcAngle");
					// "shapeArcDown" flips the sign of the arc angle so the same magnitude bends
					// the text the other way.
					if (getPropertyValueBoolean("shapeArcDown")) {
						arcAngle = -arcAngle;
					}
					BumpTransform bumpXFormer = new BumpTransform(arcAngle);
					MunchTransform mt = new MunchTransform(1);
					bumpXFormer.concatenate(mt);
					warpedShape = bumpXFormer.transform(shape);
					break;
				}
				case SHEAR: {
					double shearX = getPropertyValueDouble("shapeShearX");
					double shearY = getPropertyValueDouble("shapeShearY");
					aTransform = AffineTransform.getShearInstance(shearX, shearY);
					warpedShape = aTransform.createTransformedShape(shape);
					break;
				}
				case WAVE: {
					int shapeHeight = getPropertyValueInt("shapeWaveHeight");
					// The wave height is a user-unit setting converted to device pixels; the
					// default -31 at a scale of 2 becomes -62.
					shapeHeight = Math.round((float)shapeHeight * (float)scaleFactor);
					WaveTransform waveXFormer = new WaveTransform(1, shapeHeight);
					MunchTransform mt = new MunchTransform(1);
					waveXFormer.concatenate(mt);
					warpedShape = waveXFormer.transform(shape);
					break;
				}
			}
		}
		return warpedShape;		
	}
	public String getFilterClassName(TEXTURE_FILTER filter) {
		// Returns the fully qualified name of the JH Labs filter that matches the constant.
		String className = null;
		switch(filter) {
			case BRUSHEDMETALFILTER: {
					className = BrushedMetalFilter.class.getName();
					break;
			} 	case CAUSTICSFILTER: {
					className = CausticsFilter.class.getName();
					break;
			}	case CELLULARFILTER: {
					className = CellularFilter.class.getName();
					break;
			}	case CHECKFILTER: {
					className = CheckFilter.class.getName();
					break;
			}	case FBMFILTER: {
					className = FBMFilter.class.getName();
					break;
			}	case PLASMAFILTER: {
					className = PlasmaFilter.class.getName();
					break;
			} 	case TEXTUREFILTER: {
					className = TextureFilter.class.getName();
					break;
			}	case SCRATCHFILTER: {
					className = ScratchFilter.class.getName();
					break;
			}	case WOODFILTER: {
					className = WoodFilter.class.getName();
					break;
			}
		}
		return className;
	}
	/**
	 * Returns the selected fill as a paint.
	 * @return
	 */
	protected Paint getFillPaint(Rectangle renderSize) {
		// Returns null when the image fill has no image or when the image or texture setup throws;
		// those errors are passed to ErrorHandler.
		TextArtObject.FILL_TYPE fillType = TextArtObject.FILL_TYPE.valueOf(getPropertyValue("fillType"));
		Paint paint = null;
		switch(fillType) {
			case SOLIDFILL: {
				String fillStr = getPropertyValue("solidFill");
				// "solidFill" is parsed with Color.decode; there is no default for it here.
				paint = Color.decode(fillStr);
				break;
			}			
			case GRADIENTFILL: {
				String fillStr = getPropertyValue("gradientFill");
				MultipleGradientPaint mgPaint = Utility.stringToGradient(fillStr);
				paint = 
					Utility.proportionateGradient(mgPaint,new Rectangle(0,0,renderSize.width,renderSize.height));
				break;
			}	case IMAGEFILL: {
				try {
					if (textImage != null) {
						// The image is converted to a compatible format and stored back in
						// textImage before the fill rectangle is computed.
						textImage = GraphicsUtilities.toCompatibleImage(textImage);
						Rectangle textImageSize = getBestImageFit(textImage);
						
						Rectangle r = getBoundary();
						int xOffSet = getPropertyValueInt("xOffset");
						int yOffSet = getPropertyValueInt("yOffset");
						int wOffSet = getPropertyValueInt("wOffset");
						int hOffSet = getPropertyValueInt("hOffset");
						// The texture anchor is the best-fit image rectangle relative to the
						// boundary, plus the user offsets, converted to device pixels. An image
						// fit at x=110 in a boundary at x=100 with an xOffset of 5 at a scale of 2
						// gives an anchor x of 30.
						Rectangle startX = new Rectangle(Math.round(
								(float)(textImageSize.x - r.x + xOffSet) * (float)scaleFactor), 
								Math.round((float)(textImageSize.y - r.y + yOffSet) * (float)scaleFactor),
								Math.round((float)(textImageSize.width + wOffSet) * (float)scaleFactor), 
								Math.round((float)(textImageSize.height + hOffSet) * (float)scaleFactor));
						paint = new TexturePaint(textImage, startX);
					}	
				} catch (Exception ex) {
					ErrorHandler.handleError(ex);
				}
				break;
			}	case TEXTUREFILL: {
				try {
					String textureFill = getPropertyValue("textureFill");
					// "textureFill" holds a class name, in the form getFilterClassName returns;
					// the class is created with its no-argument constructor and cast to
					// BufferedImageOp.
					Class c = Class.forName(textureFill);
					BufferedImageOp textureFilter = 
						(BufferedImageOp)c.newInstance();
					// The FBM filter gets a fixed colormap gradient built from the five colour
					// stops below.
					if (textureFilter instanceof FBMFilter) {
						int[] levels = {0, 63, 127, 190, 255, 256};
						int[] colors = {-16777216, -2276601, -284919, -2258, -1};
						Gradient gradient = new Gradient(levels, colors, null);
						((FBMFilter)textureFilter).setColormap(gradient);
					}
					// The filter runs on a blank translucent image the size of the render area, so
					// the texture is generated by the filter rather than taken from an image.
					BufferedImage textureImage = 
							GraphicsUtilities.createCompatibleTranslucentImage(
							renderSize.width,renderSize.height);
					BufferedImage filterImage = textureFilter.filter(
							textureImage,null);
					TexturePaint textureFillPaint =  new TexturePaint(filterImage, 
							new Rectangle(0,0,renderSize.width,renderSize.height));
					paint = textureFillPaint;
				} catch (Exception ex) {
					ErrorHandler.handleError(ex);
				}
			}
		}
		return paint;
	}
	public Element exportToXML(boolean skipObject) throws JDOMException {
		// When skipObject is true nothing is exported; otherwise the element is named "textArt".
		if (skipObject) {
			return null;
		}
		return super.exportToXML("textArt");
	}
	protected void resetText() {
		super.resetText();
		pen = new Point2D.Float(0,0);
	}
	public void saveDefaultDocument(DefaultStyledDocument aDoc) {
		// Writes the document as XML into the project temp folder. An object without a "fileName"
		// gets a newly generated ".srw" name; otherwise its recorded name is reused and any
		// existing file is deleted first. Only the bare file name is stored, and the object is
		// marked modified.
		Project project = ProjectUtils.getCurrentProject(getParentComponent());
		ProjectUtils projectUtils  = project.projUtils;
		File textFile = null;
		String fileName = getPropertyValue("fileName");
		String path = null;
		if (fileName == null) {
			String fileDir = projectUtils.getProjectTempFolder();
			path = FileUtils.generateFilename(fileDir, 
					".srw");
		} else {
			String fileDir = projectUtils.getProjectTempFolder();
			path = fileDir + File.separator + fileName;
		}
		textFile = new File(path);
		if (textFile.exists()) {
			textFile.delete();
		}
		RichTextToXML rTFTool = new RichTextToXML();
		rTFTool.writeDocumentToXML(aDoc, textFile.getAbsolutePath());
		setPropertyValue("fileName", textFile.getName());
		modified = true;
	}
	public DefaultStyledDocument getDocument() {
		return doc;
	}
	public void setDocument(DefaultStyledDocument aDoc) {
		// Replacing the document also writes it to the object's project file.
		doc = aDoc;
		saveDefaultDocument(aDoc);
	}
	//Restores the default text when the document has been emptied.
	public void removeRBSelection() {
		super.removeRBSelection();
		if (doc != null && doc.getLength() == 0) {
			try {
				// The restored text takes the root element's attributes rather than the cached
				// attributes field, and is written back through writeDocument.
				doc.insertString(0,Res.get("TextArt.defaultText"),doc.getDefaultRootElement().getAttributes());
				writeDocument(doc);
			} catch (BadLocationException ble) {
				ErrorHandler.handleError(ble);
			}
		}
	}
	/** Does nothing; text art is not edited directly on the canvas.
	 */
	public void editOnCanvas(boolean doEdit) {
	}
	protected void loadImage() throws Exception {
		// For printing, "textImageFile" is pointed at "hiresFileName" only while the superclass
		// loads, then restored. When no image file is set, print mode loads nothing.
		if (drawForPrint) {
			String fName = getPropertyValue("textImageFile");
			if (fName != null) {
				setPropertyValue("textImageFile", getPropertyValue("hiresFileName"));
				super.loadImage();
				setPropertyValue("textImageFile", fName);
			}
			return;
		}
		super.loadImage();
	}
	public void loadStyleFromFile(File f) throws IOException {
		Properties props = new Properties();
        // The stream is closed in finally even if parsing fails.
        FileInputStream fis = new FileInputStream(f);
        try {
        	props.load(fis);
        } finally {
        	fis.close();
        }
        // Every key in the file overwrites the property of the same name, and keys not in the file
        // are left untouched. Cached fields such as bevelHeight and bevelShape keep their values
        // until init runs again.
        Iterator<Object> iter = props.keySet().iterator();
        while (iter.hasNext()) {
        	String key = (String)iter.next();
        	setPropertyValue(key,props.getProperty(key));
        }
	}
	public void saveStyleToFile(File f) throws IOException {
		Properties props = new Properties();
		for (String key : getPropertyKeys()) {
			// The text file and the geometry keys are left out, so a loaded style changes
			// appearance without moving or resizing the object or pointing it at another document.
			if (key.contentEquals("fileName") || key.contentEquals("startX") 
					|| key.contentEquals("startY") || key.contentEquals("width") 
					|| key.contentEquals("height")) {
				continue;
			}
			props.put(key,getPropertyValue(key));
		}
		FileOutputStream fos = new FileOutputStream(f);
		try {
			props.store(fos, null);
		} finally {
			fos.close();
		}
		Rectangle fullBnds = (Rectangle)getBoundary().clone();
		// With a shadow enabled, the preview gets 50 extra pixels in each direction to hold the
		// offset shadow.
		if (getPropertyValueBoolean("shadow")) {
			fullBnds.width += 50;
			fullBnds.height +=  50;
		} 
		BufferedImage bImage = GraphicsUtilities.createCompatibleTranslucentImage(
				fullBnds.width,fullBnds.height);
		Graphics2D g2 = bImage.createGraphics();
		// Moves the boundary origin to the image's top-left corner; saveStyle keeps the editing
		// border out of the preview.
		g2.translate(-fullBnds.x, -fullBnds.y);
		saveStyle = true;
		draw(g2);
		saveStyle = false;
		g2.dispose();
		String baseFileName = FileUtils.getFileNameExtensionRemoved(f.getName());
		// The preview is saved next to the style file under the same base name, so "style.txt" is
		// paired with "style.png".
		String fullPath = new File(f.getParent(),
		        baseFileName + ".png").
		        		getAbsolutePath();
		ImageToolKit.savePngImage(bImage,fullPath);
	}
	public void clean() {
		super.clean();
	}
	public boolean validate(LogMessage mess) {
		boolean valid = true;
		validationCode = PageObject.ErrorCodes.NOERROR;
		// The object is re-initialized so that the document, the defaults and the missingFonts
		// list reflect the current state. A failure is only logged, and the checks below still
		// run.
		setInitFlag(false);
		String docText = "";
		try {
			init(parent);
			if (doc != null) {
				docText = doc.getText(0, doc.getLength());
			}
		} catch (Exception e) {
			ErrorHandler.logError(e);
		}
		String val = getPropertyValue("fileName");
		// The text file is looked up first in the project temp folder, then in the object folder;
		// if it is found in neither, the object is invalid with MISSINGTEXTFILE.
		if (val != null) {
			Project proj = ProjectUtils.getCurrentProject(parentComponent);
			ProjectUtils pu = proj.projUtils;
			String filePath = pu.getProjectTempFolder() + File.separator + val;
			if (!ValidateProjectFile.checkFile(filePath)) {
				filePath = pu.getProjectObjectFolder() + File.separator + val;
				if (!ValidateProjectFile.checkFile(filePath)) {
					mess.appendToMessage(Res.get("TextArt.defaultText") + ": " 
							+ val + "<br><font color=\"red\">File" +
							" does not exist in project folder.</font>");
					valid = false;
					validationCode = PageObject.ErrorCodes.MISSINGTEXTFILE;
				}
			}
		}
		// Missing fonts are listed comma-separated. When a text file is also missing, MISSINGFONT
		// replaces the earlier error code.
		if (missingFonts != null && missingFonts.size() > 0){
			String missingFontsStr = "";
			for (int i = 0; i < missingFonts.size(); i++) {
				if (i == 0) { 
					missingFontsStr += missingFonts.get(i);
				} else {
					missingFontsStr += ", " + missingFonts.get(i);
				}
			}
			mess.appendToMessage(Res.get("TextArt.defaultText") + ": \"" + docText  + 
					"...\"<br>" +
					"<font color=\"red\">Missing font family.</font> (" + missingFontsStr + ")");

			valid = false;
			validationCode = PageObject.ErrorCodes.MISSINGFONT;
		}
		Rectangle pageSize = getBoundary();
		int rotate = getPropertyValueInt("rotation");
		// If draw has not yet set rotatedBounds, it is computed here with the same pivot. The
		// bounding box of the rotated rectangle is checked; a 100x40 box turned 90 degrees is
		// checked as 40x100 about the same centre.
		if (rotatedBounds == null && rotate != 0) {
			AffineTransform rat = AffineTransform.getRotateInstance(Math.toRadians(rotate), 
					pageSize.x + pageSize.width/2, pageSize.y + pageSize.height/2);
			rotatedBounds = new GeneralPath(pageSize).createTransformedShape(rat);
		}
		if (rotatedBounds != null) {
			pageSize = rotatedBounds.getBounds();
			StringBuilder sb = new StringBuilder();
			sb.append("Checking rotated text bounds: ");
			sb.append(pageSize.x);
			sb.append(",");
			sb.append(pageSize.y);
			sb.append(",");
			sb.append(pageSize.width);
			sb.append(",");
			sb.append(pageSize.height);
			logger.debug(sb.toString());
		}
		// Lying partly or fully off the page adds an optional message but does not make the object
		// invalid.
		if (ValidateProjectFile.checkBoundary(pageSize)) {
			mess.appendOptional(
					Res.get("TextArt.defaultText") + " - " +
					"\"" + docText  + "...\": This object is partly or completely off the page.");
		}
		return valid;
	}
	public String toString() {
		// Builds an HTML summary with the localized label and the boundary position and size, in
		// the form "Location: x,y wxh".
		StringBuilder sb = new StringBuilder("<b>");
		sb.append(Res.get("TextArt.defaultText"));
		sb.append(": ");
		sb.append("</b>");
		sb.append("<br>");
		Rectangle pageSize = getBoundary();
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;Location: ");
		sb.append(pageSize.x);
		sb.append(",");
		sb.append(pageSize.y);
		sb.append(" ");
		sb.append(pageSize.width);
		sb.append("x");
		sb.append(pageSize.height);
		return sb.toString();
	}
	/**
	 * Shape painter for the neon and glow strokes; it re-declares doPaint as public and only
	 * delegates to ShapePainter, so drawStroke can call it directly with its own graphics and
	 * size.
	 */
	public class TextArtShapePainter extends ShapePainter {
		public TextArtShapePainter(Shape shape) {
			super(shape);
		}
		public void doPaint(Graphics2D g, Object o, int width, int height){
			super.doPaint(g, o, width, height);
		}
	}
}
