/*
 * Rasterizes SVG input into an ARGB BufferedImage with Batik's image transcoder. Callers set an
 * input and any hints, then call createBufferedImage, which builds a fresh inner Rasterizer, gives
 * it the shared hints and transcodes. The transcoder's writeImage stores the result in the owner's
 * img field, which is then returned. Hints and input persist across calls until replaced, and only
 * fatal errors are rethrown.
 */
package com.gallarel.vector;

import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.text.MessageFormat;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.dom.svg.SVGOMDocument;
import org.apache.batik.transcoder.ErrorHandler;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.TranscodingHints;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.w3c.dom.svg.SVGDocument;

/**
 * Class to support conversions between SVG documents and BufferedImages.
 */
public class SVGRasterizer {
	protected TranscoderInput input;
	/**
	 * Shared by every createBufferedImage call, so a hint set once stays in force for later
	 * renders.
	 */
	protected TranscodingHints hints = new TranscodingHints();
	protected BufferedImage img;

	public BufferedImage createBufferedImage() throws TranscoderException {
		Rasterizer rasterizer = this.new Rasterizer();
		rasterizer.setTranscodingHints(hints);
		// The output is null because writeImage ignores it and delivers the image through img
		// instead.
		rasterizer.transcode(input, null);
		return img;
	}

	public void setInput(String input) {
		this.input = new TranscoderInput(input);
	}

	public void setInput(URL input) {
		// The URL is passed as its string form, so the transcoder loads it as a URI.
		this.input = new TranscoderInput(input.toString());
	}

	public void setInput(InputStream input) {
		this.input = new TranscoderInput(input);
	}

	public void setInput(Reader input) {
		this.input = new TranscoderInput(input);
	}

	public void setInput(SVGDocument input) {
		this.input = new TranscoderInput(input);
	}

	/**
	 * Setting one size removes the other, so the last call wins and the other side follows the
	 * aspect ratio. For example, setImageHeight(100) then setImageWidth(200) leaves only width
	 * 200.
	 */
	public void setImageWidth(float width) {
		hints.put(ImageTranscoder.KEY_WIDTH, new Float(width));
		hints.remove(ImageTranscoder.KEY_HEIGHT);
	}

	public void setImageHeight(float height) {
		hints.put(ImageTranscoder.KEY_HEIGHT, new Float(height));
		hints.remove(ImageTranscoder.KEY_WIDTH);
	}

	public void setLanguages(String language) {
		hints.put(ImageTranscoder.KEY_LANGUAGE, language);
	}

	public void setPixelToMMFactor(float factor) {
		hints.put(ImageTranscoder.KEY_PIXEL_TO_MM, new Float(factor));
	}

	public void setUserStyleSheetURI(String userStyleSheetURI) {
		hints.put(ImageTranscoder.KEY_USER_STYLESHEET_URI, userStyleSheetURI);
	}

	public void setXMLParserValidating(boolean value) {
		hints.put(ImageTranscoder.KEY_XML_PARSER_VALIDATING, value ? Boolean.TRUE
				: Boolean.FALSE);
	}

	public void setMedia(String media) {
		hints.put(ImageTranscoder.KEY_MEDIA, media);
	}

	public void setAlternateStylesheet(String alternate) {
		hints.put(ImageTranscoder.KEY_ALTERNATE_STYLESHEET, alternate);
	}
	
	public void setBackgroundColor(Paint bg) {
		hints.put(ImageTranscoder.KEY_BACKGROUND_COLOR, bg);
	}
	
	public class Rasterizer extends ImageTranscoder {
		private SVGRasterizer owner;

		protected Rasterizer() {
			super();
			owner = SVGRasterizer.this;
			// The handler only logs errors and warnings, so those do not by themselves stop transcoding.
			this.setErrorHandler(SVGRasterizer.this.new RasterizerErrorHandler());
		}

		@Override
		public BufferedImage createImage(int width, int height) {
			// TYPE_INT_ARGB keeps an alpha channel, so unpainted areas stay transparent unless a
			// background color hint is set.
			BufferedImage bi = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_ARGB);
			return bi;
		}

		@Override
		public void writeImage(BufferedImage img, TranscoderOutput output)
				throws TranscoderException {
			// Hands the finished image to the enclosing SVGRasterizer, where createBufferedImage
			// reads it.
			owner.img = img;
		}

		@Override
		public BridgeContext createBridgeContext(SVGOMDocument doc) {
			// Only delegates; the override makes the method public so callers can build a graphics
			// tree from a document.
			return super.createBridgeContext(doc);
		}
	}

	public class RasterizerErrorHandler implements ErrorHandler {
		private String errorFormat = "Error Details:\n{0}";

		protected RasterizerErrorHandler() {
		}

		@Override
		public void error(TranscoderException ex) throws TranscoderException {
			handleError(ex);

		}

		@Override
		public void fatalError(TranscoderException ex)
				throws TranscoderException {
			handleError(ex);
			// Rethrowing ends the transcode, so the exception reaches the caller of
			// createBufferedImage.
			throw ex;
		}

		@Override
		public void warning(TranscoderException ex) throws TranscoderException {
			handleError(ex);

		}

		public void handleError(TranscoderException ex) {
			String stack = com.gallarel.util.ErrorHandler.getStackTrace(ex);
			com.gallarel.util.ErrorHandler.logMessage(MessageFormat.format(
					errorFormat, stack));

		}
	}

	public Rasterizer getRasterizer() {
		// The returned transcoder is not given the shared hints.
		return this.new Rasterizer();
	}
}
