package com.gallarel.vector;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.dom.svg.SVGOMDocument;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;

public class SVGUtility {
	/**
	 * Shared by all methods, and its hints stay set between calls. That is why the methods using
	 * it are synchronized.
	 */
	private static SVGRasterizer rasterizer = new SVGRasterizer();

	/**
	 * Create an SVGDocument from a URI.
	 * 
	 * @param path
	 *            The URI of the document
	 * @return The SVGDocument representation of the URI
	 */
	public static SVGDocument getSVGDocument(String path) throws IOException {
		return getSVGDocument(path, null);
	}

	/**
	 * Create an SVGDocument from a URI, reading its content from the given
	 * InputStream when one is given.
	 * 
	 * @param path
	 *            The URI of the document
	 * @param fallback
	 *            The stream to read the document from, or null to load the URI.
	 * @return The SVGDocument representation of the URI
	 */
	public static SVGDocument getSVGDocument(String path, InputStream fallback)
			throws IOException {
		// With a stream, the document is read from it and path only sets the document URI used to
		// resolve relative references.
		String parser = XMLResourceDescriptor.getXMLParserClassName();
		SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(parser);
		if (fallback != null)
			return factory.createSVGDocument(path, fallback);
		else
			return factory.createSVGDocument(path);
	}

	/**
	 * Convert an SVGDoument to a BufferedImage of the specified dimensions.
	 * NOTE: This method is synchronized.
	 * 
	 * @param d
	 *            The document to rasterize
	 * @param width
	 *            The width of the resulting BufferedImage
	 * @param height
	 *            The height of the resulting BufferedImage
	 * @return A BufferedImage of d
	 */
	public static synchronized BufferedImage rasterizeSVG(SVGDocument d,
			int width, int height) throws TranscoderException {
		rasterizer.setInput(d);
		// setImageWidth then clears the height hint, so only the width applies. For example, width
		// 200 and height 100 on a square document gives a 200x200 image.
		rasterizer.setImageHeight(height);
		rasterizer.setImageWidth(width);
		return rasterizer.createBufferedImage();
	}

	public static synchronized BufferedImage rasterizeSVG(File svgFile,
			int width, int height) throws TranscoderException {
		// Parsed here, since the rasterizer's hints lack what the transcoder needs to load a URI.
		try {
			rasterizer.setInput(getSVGDocument(svgFile.toURI().toString()));
		} catch (IOException e) {
			throw new TranscoderException(e);
		}
		rasterizer.setImageHeight(height);
		rasterizer.setImageWidth(width);
		return rasterizer.createBufferedImage();
	}

	/**
	 * Returns the size of the primitive bounds of the graphics tree built from
	 * the SVG document.
	 * 
	 * @param d
	 *            The document to measure
	 * @return The width and height of the primitive bounds
	 */
	public static synchronized Dimension getPrimitiveBounds(SVGDocument d) {
		// d must be Batik's SVGOMDocument, or the casts below throw ClassCastException.
		rasterizer.setInput(d);
		SVGRasterizer.Rasterizer transcoder = rasterizer.getRasterizer();
		BridgeContext context = transcoder
				.createBridgeContext((SVGOMDocument) d);
		GVTBuilder builder = new GVTBuilder();
		GraphicsNode node = builder.build(context, (SVGOMDocument) d);
		Rectangle2D r = node.getPrimitiveBounds();
		Dimension s = new Dimension();
		// Dimension rounds each side up, so 10.2 x 5.0 becomes 11 x 5.
		s.setSize(r.getWidth(), r.getHeight());
		return s;
	}

	/**
	 * Returns a centered crop of the rasterized svg document. Along the shorter
	 * side of the primitive bounds, the document is rendered at a quarter of
	 * the requested size and the crop uses that quarter size on that side.
	 * 
	 * @param d
	 *            The document to rasterize
	 * @param desiredWidth
	 *            The requested width
	 * @param desiredHeight
	 *            The requested height
	 * @return the svg crop as a buffered image.
	 */
	public static synchronized BufferedImage getSVGCrop(SVGDocument d,
			int desiredWidth, int desiredHeight) throws TranscoderException {
		Dimension primBounds = getPrimitiveBounds(d);
		rasterizer.setInput(d);
		// Only the shorter side is sized, and the longer side follows the aspect ratio. A square
		// document takes the else branch. If the rendered longer side is smaller than the requested
		// size on that side, the crop is limited to the rendered size.
		if (primBounds.height < primBounds.width) {
			rasterizer.setImageHeight(desiredHeight / 4f);
			desiredHeight = Math.round(desiredHeight / 4f);
		} else {
			rasterizer.setImageWidth(desiredWidth / 4f);
			desiredWidth = Math.round(desiredWidth / 4f);
		}
		BufferedImage dimg = rasterizer.createBufferedImage();
		desiredWidth = Math.min(desiredWidth, dimg.getWidth());
		desiredHeight = Math.min(desiredHeight, dimg.getHeight());
		// For example, a 2000x100 document requested at 400x80 renders at height 20 and width 400.
		// The crop is then x=0, y=0, 400x20.
		int x = (dimg.getWidth() - desiredWidth) / 2;
		int y = (dimg.getHeight() - desiredHeight) / 2;
		return dimg.getSubimage(x, y, desiredWidth, desiredHeight);
	}

}
