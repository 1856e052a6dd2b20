/*
 * Loads, scales, rotates, caches and saves raster images for the renderer. Loading first tries an
 * ImageIO reader chosen by file suffix and retries PNGs with a PngImage decoder. When ImageIO
 * yields nothing, it falls back to QuickTime for Java classes reached through reflection. Decoded
 * images of custom type, and for path loads also palette images, are redrawn into a standard type.
 * Thumbnails come from subsampled reads and are kept in a cache root with normal and large folders
 * under MD5-hex names, checked against PNG tEXt entries holding the source URI and modification
 * time. The cache directory, MD5 digest and tracker panel are static state shared by every caller;
 * the loaders and savers are static synchronized, while the thumbnail and cache methods are not.
 */
package com.gallarel.renderer;

import com.sixlegs.png.PngConfig;
import com.sixlegs.png.PngImage;
import com.gallarel.framework.Builder;
import com.gallarel.model.image.RotateImageFilter;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;
import com.gallarel.vector.SVGUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.graphics.GraphicsUtilities;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;

public class ImageToolKit
{
	private static Logger log = Logger.getLogger(ImageToolKit.class);
	
	/**
	 * Owner component for each MediaTracker made in loadCompatibleImage; in this class it serves
	 * only as the tracker's component and is never added to a window.
	 */
	private static final JPanel trackerPanel = new JPanel();

    /**
     * Root of the thumbnail cache, holding the normal and large subfolders. It stays null until
     * getCacheDirectory or setCacheDirectory runs.
     */
    protected static File cacheDirectory = null;
    
    /**
     * Digest shared by both getThumbnailFromCache methods to turn a source URI or URL into a cache
     * file name. Each use calls update and then digest, and digest resets it for the next call. It
     * stays null if the static block fails to create it.
     */
    protected static MessageDigest md5;

    /**
     * Edge length of thumbnails kept in the normal cache folder; getThumbnail with size adjustment
     * picks it for requests up to 128 on both sides.
     */
    public static final int THUMBNAIL_SIZE_NORMAL = 128;
    /**
     * Edge length for the large cache folder, for requests wider or taller than 128, and for the
     * padded square in getSmoothScaledImageIcon.
     */
    public static final int THUMBNAIL_SIZE_LARGE = 256;
    /**
     * Longest side findImageScale allows; scaled loads shrink any side above 900 pixels to this
     * limit.
     */
    public static final int IMAGE_SIZE = 900;

    
	/**
	 * File suffixes grouped as image formats, including alternate spellings of the same format
	 * such as JPG and JPEG or TIF and TIFF.
	 */
	public enum IMAGE_FORMAT {JPG, JPEG, GIF, TIF, TIFF, PCT, PICT, PIC, PSD, BMP, PNG, JP2, QTIF, QTI, DIB, JPE, PNTG, PNT, MAC, TGA, TARGA, SVG, SVGZ};

	/**
	 * Creates the MD5 digest once, when the class loads. A failure is reported through
	 * ErrorHandler and leaves md5 null.
	 */
	static
	{
		try
		{
			md5 = MessageDigest.getInstance( "MD5" );
		}
		catch( Exception exc ) { ErrorHandler.handleError( exc ); }
	}
	
	/**
	 * Full-size load: delegates to the three-argument overload with scaling off, so ImageIO is
	 * tried first and QuickTime is used only when that yields null.
	 */
	public static synchronized BufferedImage loadImage( final String inImagePath, final int inTargetImageType ) throws Exception
	{
        BufferedImage img = loadImage( inImagePath, inTargetImageType, false );
        
		return img;
	}

	/**
	 * Goes straight to QuickTime with an explicit factor and skips ImageIO entirely. Factors of
	 * 1.0 or more keep the native display size, and the result is null when QuickTime is not
	 * installed.
	 */
	public static synchronized BufferedImage loadScaledImage( final String inImagePath, final int inTargetImageType, float scaleFactor ) throws Exception
	{
        BufferedImage img = loadQTImage( new File( inImagePath ), inTargetImageType, scaleFactor );

        return img;
	}

	/**
	 * Reads the file through loadImage(File) and converts custom or palette images to
	 * inTargetImageType. When inScaleImage is set, it then caps the longer side at IMAGE_SIZE.
	 * ImageIO errors, including a missing file, are only logged so the QuickTime path can still
	 * run. That path gets the caller's requested type and the scaling flag directly.
	 */
	public static synchronized BufferedImage loadImage( final String inImagePath, final int inTargetImageType, final boolean inScaleImage ) throws Exception
	{
		BufferedImage result = null;
		// The type starts as the requested one but is replaced by the decoded image's own type
		// when no conversion happens, so scaleImage keeps the source's pixel layout.
		int imageType = inTargetImageType;
		File imageFile = new File( inImagePath );

		BufferedImage image = null;
		
        // A missing file ends up here too, because loadImage(File) throws an IOException that is
        // logged and leaves image null.
        try 
        {
        	// load image using java2d imageio
			image = loadImage( imageFile );
        }
        catch( Exception e ) { ErrorHandler.logError( e ); }
        
		if( image != null )
		{
			// if image type is custom or has a palette, then convert to the target type: a new
			// image of a palette type gets a default palette (black and white for TYPE_BYTE_BINARY)
			if( image.getType() == BufferedImage.TYPE_CUSTOM || image.getColorModel() instanceof IndexColorModel )
			{
				// The copy keeps the source width and height; only the pixel format changes to the
				// requested type.
				BufferedImage img = new BufferedImage( image.getWidth(), image.getHeight(), imageType );
				Graphics2D g = img.createGraphics();
				g.drawImage( image, 0, 0, image.getWidth(), image.getHeight(), null );
				g.dispose();

				image = img;
			}
			else
				imageType = image.getType();
			
			// Scaling runs after conversion, so scaleImage receives an image of a standard type
			// that it can recreate at the smaller size.
			if( inScaleImage )
		        result = scaleImage( image, imageType );
		    else
		    	result = image;
		}
		else
		{
			// load image using QT
	        result = loadQTImage( imageFile, inTargetImageType, inScaleImage );
		}

		return result;
	}

	/**
	 * Same flow for a URL, with two differences: only TYPE_CUSTOM images are converted while
	 * indexed images keep their type, and scaling runs after whichever loader succeeded. The
	 * QuickTime fallback turns the URL back into a File through a URI, which works only for file
	 * URLs.
	 */
	public static synchronized BufferedImage loadImage( final URL inImageURL, final int inTargetImageType, final boolean inScaleImage ) throws URISyntaxException, Exception
	{
		int imageType = inTargetImageType;
        BufferedImage result, image = null;
        
        // load image using java2d imageio
        try 
        {
			image = loadImage( inImageURL );
        }
        catch( Exception e ) { ErrorHandler.logError( e ); }
        
		if( image != null )
		{
			// if image type is custom, then convert to the target type
			if( image.getType() == BufferedImage.TYPE_CUSTOM )
			{
				BufferedImage img = new BufferedImage( image.getWidth(), image.getHeight(), imageType );
				Graphics2D g = img.createGraphics();
				g.drawImage( image, 0, 0, image.getWidth(), image.getHeight(), null );
				g.dispose();

				image = img;
			}
			else
				imageType = image.getType();
		}
		else
		{
			// load image using QT
	        image = loadQTImage( new File( new URI( inImageURL.toString() ) ), inTargetImageType, false );
		}
		
		// Scaling here covers the QuickTime result as well, since that loader was called with
		// scaling off; imageType is still the requested type on that path.
		if( inScaleImage )
	        result = scaleImage( image, imageType );
	    else
	    	result = image;
		
		return result;
	}

	/**
	 * Rejects a missing file with a localized IOException naming its path. Otherwise it converts
	 * the path to a file URL and uses the ImageIO-only loader, so the result is null for suffixes
	 * that ImageIO has no reader for.
	 */
	public static BufferedImage loadImage( final File inImageFile ) throws MalformedURLException, IOException
	{
        URL url;
    	BufferedImage image = null;
        
        if( inImageFile.exists() == false )
			throw new IOException( MessageFormat.format( Res.get( "ImageToolKit.loadImage.notExist" ), inImageFile.getPath() ) );
		else
		{
			// load image using java2d imageio
	        url = inImageFile.toURI().toURL();
	        
	        image = loadImage( url );
		}

        return image;
	}

	/**
	 * ImageIO-only reader chosen by the URL's suffix; it returns null without opening the URL when
	 * no reader matches. For a name such as photo.jpg.thumb the suffix used is jpg, so cached
	 * .thumb files decode with the format of the name beneath. A PNG that ImageIO fails on is
	 * retried with PngImage. Any other IOException is rethrown, but only after the finally block
	 * has released the streams and the reader.
	 */
	public static BufferedImage loadImage( final URL inImageURL ) throws IOException
	{
   		String	imageExtension, transietImageExtn;
        Iterator readers;
        ImageReader reader;
    	InputStream is = null;
    	ImageInputStream iis = null;
    	IOException exc = null;
    	BufferedImage image = null;

		imageExtension = FileUtils.getExtensionOnly( inImageURL.toString() );

		if( imageExtension.equals( "thumb" ) )
		{
			transietImageExtn = FileUtils.getFileNameExtensionRemoved( inImageURL.toString() );
			
			imageExtension = FileUtils.getExtensionOnly( transietImageExtn );
		}
		
        // find if java2D provides loader for this file format.
        // by default java2d provides loaders for Jpeg, Png, Gif, Bmp.
        // other plugins extending javax.imageio.ImageIO can be also be used to
        // provide loaders for other file formats like psd, tiff etc

        readers = ImageIO.getImageReadersBySuffix( imageExtension );
        
        if( readers.hasNext() )
        {
        	if( log.isDebugEnabled() )
        		log.debug( "Using image io to load image " + inImageURL.toExternalForm() );
        	
            // Only the first reader registered for the suffix is tried.
            reader = (ImageReader) readers.next();
            
            try
            {
            	is = inImageURL.openStream();

        		iis = ImageIO.createImageInputStream( is );

                // seekForwardOnly is true because only image 0 is read, which lets the stream
                // discard data it has passed.
                reader.setInput( iis, true );

                image = reader.read( 0 );
            }
            catch( IOException e )
            {
            	// The PNG retry reopens the URL, because ImageIO has already consumed part of the
            	// first stream.
            	if( imageExtension.equalsIgnoreCase( "png" ) )
            	{
            		if( is != null ) // close previous input stream
            			is.close();

                	is = inImageURL.openStream();
                	
            		PngImage pngImage = new PngImage();
            		
            		image = pngImage.read( is, true );
            	}
            	else
            		exc = e;
            }
            finally
            {
            	if( iis != null )
            	{
            		iis.flush();
                    iis.close();
            	}

                // reset clears the input and settings, and dispose frees the reader's resources;
                // the reader is not reused after this.
                reader.reset();
            	reader.dispose();
            	
            	if( is != null )
            		is.close();
            }
            
            // Deferred until after the finally block, so the reader and both streams are closed
            // before the caller sees the failure.
            if( exc != null )
            	throw exc;
        }

        return image;
	}

	/**
	 * Loads through the AWT Toolkit and blocks on a MediaTracker until the pixels arrive. It then
	 * copies them into an image compatible with the default screen device, with translucency only
	 * for png, gif, tif and psd suffixes. It returns null when neither the URL nor the fallback
	 * path yields a size.
	 */
	public static BufferedImage loadCompatibleImage( final URL inImageURL )
	{
        BufferedImage result = null;
		Image img = null;
		
		if( log.isDebugEnabled() )
        	log.debug( "Using Toolkit to load image " + inImageURL.toExternalForm() );

        // Toolkit.createImage returns at once and decodes asynchronously; without the tracker wait
        // below, the width and height would still read -1.
        img = Toolkit.getDefaultToolkit().createImage( inImageURL );
        
        MediaTracker tracker = new MediaTracker( ImageToolKit.trackerPanel );

        tracker.addImage( img, 0 );
        try {
            // An interrupt ends the wait early and is swallowed, so the size checks below may then
            // see -1.
            tracker.waitForID( 0 );
        } catch (InterruptedException ie) {
        }

        if (img != null)
        {
            int imgWidth = img.getWidth(null);
            int imgHeight = img.getHeight(null);

            // The retry runs only when both sides are -1. It drops the first five characters of
            // the URL text, so "file:/x/y.png" becomes "/x/y.png" and is passed to the Toolkit as
            // a file name.
            if (imgWidth == -1 && imgHeight == -1)
            {
                // Try using an alternate constructor for images that are files.
                String imageFilename = inImageURL.toExternalForm();
                String filePortion = imageFilename.substring(5);
                
                if( log.isDebugEnabled() )
                	log.debug("\nloadImage() failed using URL: " + inImageURL + "\n"
                           + "Try using String: " + filePortion);
               
                img = Toolkit.getDefaultToolkit().createImage( filePortion );

                tracker.addImage( img, 0 );
                try {
                    tracker.waitForID( 0 );
                } catch (InterruptedException ie) {
                }

                imgWidth = img.getWidth(null);
                imgHeight = img.getHeight(null);

                // The retry gives up if either side is still unknown, whereas the first check
                // needed both sides to be -1.
                if (imgWidth == -1 || imgHeight == -1)
                {
                    return null;
                }
            }

            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice gd = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gd.getDefaultConfiguration();

            String	imageFilePath, imageFileExtn;

            imageFilePath = inImageURL.toExternalForm();
            imageFileExtn = FileUtils.getExtensionOnly( FileUtils.getFileNameFromPath( imageFilePath ) );

            if( log.isDebugEnabled() )
            	log.debug( "Checking if image format " + imageFileExtn + " supports transparency..." );
            // Create transparent image
            if ( imageFileExtn.compareToIgnoreCase("png") == 0 ||
            	 imageFileExtn.compareToIgnoreCase("gif") == 0 ||
            	 imageFileExtn.compareToIgnoreCase("tif") == 0 ||
            	 imageFileExtn.compareToIgnoreCase("psd") == 0
            	)
            {
            	if( log.isDebugEnabled() )
            		log.debug( "It does; creating bufferedimage with transparency..." );
            	
            	// TRANSLUCENT keeps alpha for the four listed suffixes. Every other suffix gets an
            	// opaque compatible image, so any transparency in its source is flattened away.
            	result = gc.createCompatibleImage( imgWidth,
                                                   imgHeight,
                                                   Transparency.TRANSLUCENT );
            }
            else
            {
            	if( log.isDebugEnabled() )
            		log.debug( "It does not; creating bufferedimage without transparency..." );
            	
            	result = gc.createCompatibleImage( imgWidth, imgHeight );
            }
            
            // Drawing at the tracked size copies the Toolkit image into the compatible buffer. The
            // source is then removed from the tracker and flushed, because only the copy is
            // returned.
            Graphics2D g2d = result.createGraphics();
            g2d.drawImage( img, 0, 0, imgWidth, imgHeight, null );
            g2d.dispose();

            tracker.removeImage( img );
            img.flush();
        }

        return result;
	}
	
	/**
	 * Flattens to TYPE_INT_RGB and writes with ImageIO's default JPEG settings. The new RGB buffer
	 * starts zeroed, so transparent source pixels come out black.
	 */
	public static synchronized void saveJPEGImageDefaultQuality( final BufferedImage inImage, final String inDestFile )
	{
		BufferedImage rgbImage;

		// convert to RGB colour space, because of PSD, GIF images problem
		rgbImage = new BufferedImage( inImage.getWidth(), inImage.getHeight(), BufferedImage.TYPE_INT_RGB );
		
		Graphics2D g2d = (Graphics2D)rgbImage.getGraphics();
		g2d.drawImage( inImage, 0, 0, inImage.getWidth(), inImage.getHeight(), null );
		g2d.dispose();

		try
		{
			// An IOException goes to ErrorHandler.handleError and the method returns normally, so
			// the caller gets no failure signal.
			ImageIO.write( rgbImage, "jpg", new File( inDestFile ) );
			rgbImage.flush();
		}
		catch( IOException exc )
		{
			ErrorHandler.handleError( exc );
		}
	}
	
	/**
	 * Writes at quality 1.0, the top of the 0.0 to 1.0 range that ImageWriteParam accepts.
	 */
	public static synchronized void saveJPEGImage( final BufferedImage inImage, final String inDestFile )
	{
		ImageToolKit.saveJPEGImage(inImage, inDestFile, 1.0f );
	}
	
	/**
	 * Flattens to RGB, then writes with the first JPEG writer found by suffix at an explicit
	 * compression quality. IOExceptions are handed to ErrorHandler; the temporary RGB buffer is
	 * flushed afterwards either way.
	 */
	public static synchronized void saveJPEGImage( final BufferedImage inImage, final String inDestFile, float inJpegQuality)
	{
		BufferedImage	rgbImage;

		// convert to RGB colour space, because of PSD, GIF images problem
		rgbImage = new BufferedImage( inImage.getWidth(),
									  inImage.getHeight(), BufferedImage.TYPE_INT_RGB );
		
		Graphics2D g2d = (Graphics2D)rgbImage.getGraphics();
		g2d.drawImage( inImage, 0, 0, inImage.getWidth(), inImage.getHeight(), null );
		g2d.dispose();

		try 
		{
	        //Find a jpeg writer
	        ImageWriter writer = null;
	        Iterator iter = ImageIO.getImageWritersBySuffix("jpg");
	        if (iter.hasNext()) {
	            writer = (ImageWriter)iter.next();
	        } else {
	        	// IllegalStateException is not an IOException, so it escapes the catch below and
	        	// reaches the caller.
	        	throw new IllegalStateException( "No writers for jpg" );
	        }

	        //Prepare output file
	        ImageOutputStream ios = ImageIO.createImageOutputStream( new File( inDestFile ) );
	        writer.setOutput(ios);

	        //Set the compression quality
	        ImageWriteParam iwparam = writer.getDefaultWriteParam();
	        // The explicit mode must be set before setCompressionQuality, which ImageWriteParam
	        // rejects in any other mode.
	        iwparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
	        iwparam.setCompressionQuality( inJpegQuality );

	        //Write the image
	        try
	        {
	        	// No stream metadata, thumbnails or image metadata are supplied, so the writer
	        	// uses its defaults apart from the quality.
	        	writer.write(null, new IIOImage( rgbImage, null, null), iwparam);
	        }
	        finally
	        {
		        //Cleanup
		        writer.dispose();
		        // Closed in finally so the file handle is released even when write throws; the
		        // exception still propagates to the outer catch.
		        ios.close();
	        }

	    } 
	    catch (IOException exc) 
	    {
			ErrorHandler.handleError( exc );
	    }
	    
	    rgbImage.flush();
	}
	
	/**
	 * Writes a JPEG whose JFIF header carries the given DPI. It throws IOException only when the
	 * output file cannot be opened. Any later failure is logged and the write is handed to the
	 * three-argument overload at the same quality.
	 */
	public static synchronized void saveJPEGImage( final BufferedImage inImage, final String inDestFile,
												   float inJpegQuality, int inXDPI, int inYDPI) throws IOException
	{
		BufferedImage	rgbImage;

		// convert to RGB colour space, because of PSD, GIF images problem
		rgbImage = new BufferedImage( inImage.getWidth(),
									  inImage.getHeight(), BufferedImage.TYPE_INT_RGB );
		
		Graphics2D g2d = (Graphics2D)rgbImage.getGraphics();
		g2d.drawImage( inImage, 0, 0, inImage.getWidth(), inImage.getHeight(), null );
		g2d.dispose();

    	// Opened before the try, so a failure to create the file goes to the caller instead of
    	// reaching the fallback path.
    	FileOutputStream out = new FileOutputStream( new File( inDestFile ) );
    	ImageOutputStream ios = null;

		try
		{
			// The quality and the density go into the JFIF header: density unit 1 is dots per inch,
			// and X and Y density carry the DPI values.
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(inJpegQuality);
			// The default metadata for this image type and param is fetched as a DOM tree in the
			// native JPEG format, so its app0JFIF node can be edited by name.
			IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(rgbImage), param);
			IIOMetadataNode tree = (IIOMetadataNode)metadata.getAsTree("javax_imageio_jpeg_image_1.0");
			IIOMetadataNode jfif = (IIOMetadataNode)tree.getElementsByTagName("app0JFIF").item(0);
			jfif.setAttribute("resUnits", "1");
			jfif.setAttribute("Xdensity", Integer.toString(inXDPI));
			jfif.setAttribute("Ydensity", Integer.toString(inYDPI));
			// setFromTree replaces the native tree, which makes the edited density attributes part
			// of the metadata passed to write.
			metadata.setFromTree("javax_imageio_jpeg_image_1.0", tree);
			ios = ImageIO.createImageOutputStream(out);
			writer.setOutput(ios);
			writer.write(null, new IIOImage(rgbImage, null, metadata), param);
			writer.dispose();
			ios.close();
	    	out.close();
		}
		catch( Exception exc ) 
		{
			// Any failure falls back to the plain ImageIO writer at the same quality and path. That
			// writer stores no DPI.
			ErrorHandler.logError( exc );
			FileUtils.closeQuietly( ios );
			FileUtils.closeQuietly( out );
			// The fallback receives the original image, not rgbImage, and repeats the RGB
			// flattening itself.
			saveJPEGImage( inImage, inDestFile, inJpegQuality );
	    }
	}
	
	/**
	 * Saves as PNG after flattening to TYPE_INT_RGB, which drops alpha; savePngImage writes the
	 * image in its own type and keeps alpha.
	 */
	public static synchronized void savePngRGBImage( final BufferedImage inImage, final String inDestFile )
	{
		BufferedImage	rgbImage;

		// convert to RGB colour space, because of PSD, GIF images problem
		rgbImage = new BufferedImage( inImage.getWidth(), inImage.getHeight(), BufferedImage.TYPE_INT_RGB );
		
		Graphics2D g2d = (Graphics2D)rgbImage.getGraphics();
		g2d.drawImage( inImage, 0, 0, inImage.getWidth(), inImage.getHeight(), null );
		g2d.dispose();

        ImageToolKit.savePngImage( rgbImage, inDestFile );
        
        rgbImage.flush();
	}

	/**
	 * Writes PNG through ImageIO. Any exception goes to ErrorHandler.handleError and the method
	 * returns normally.
	 */
	public static synchronized void savePngImage( final BufferedImage inImage, final String inDestFile )
	{
		try
		{
			ImageIO.write( inImage, "png", new File( inDestFile ) );
		}
		catch( Exception exc )
		{
			ErrorHandler.handleError( exc );
		}
	}
	
	/**
	 * Decodes through QuickTime for Java by reflection, building a file, an importer, a drawer and
	 * a producer, then an AWT image drawn into a buffer of the target type. It returns null when
	 * QuickTime is not installed. With scaling on, the display size shrinks by findImageScale:
	 * 1800x1200 gives factor 0.5 and renders at 900x600.
	 */
	public static BufferedImage loadQTImage( File inFile, int inTargetImageType, boolean inScaleImage ) throws Exception
	{
        float	imageScaleFactor;
        BufferedImage result = null;
        
        if( Utility.isQuickTimeInstalled() )
        {
            Object qtfile, importer, drawer;
            Dimension imageSize;
            
	        qtfile = createQTFile( inFile );
	        importer = createGraphicsImporter( qtfile );
	        drawer = createGraphicsImporterDrawer( importer );
	        imageSize = getQTDisplayDimension( drawer );
	
	        if( inScaleImage )
	        {
	        	imageScaleFactor = findImageScale( imageSize.width, imageSize.height );
	        	if( imageScaleFactor < 1.0f )
	        	{
	        		imageSize.width = (int) ( imageSize.width * imageScaleFactor );
	        		imageSize.height = (int) ( imageSize.height * imageScaleFactor );
	        	}
	        }
	        
	        // The producer renders at imageSize, so any scaling has to be settled before this
	        // call.
	        ImageProducer producer = createQTImageProducer( drawer, imageSize );
	
	        Image img = Toolkit.getDefaultToolkit().createImage( producer );
	
	        if( img != null )
	        {
	        	// The buffer takes the produced image's own size, and drawImage stretches the
	        	// picture to imageSize inside it.
	        	result = new BufferedImage( img.getWidth(null),
	        								img.getHeight(null),
	        								inTargetImageType );
	        	
	        	Graphics2D g2d = result.createGraphics();
	        	g2d.drawImage( img, 0, 0, imageSize.width, imageSize.height, null);
	        	g2d.dispose();
	        	img.flush();
	        }
	
	        // Only the importer is disposed explicitly, after the pixels have been copied into the
	        // buffer.
	        disposeQT( importer );
        }
        
        return result;
	}

	/**
	 * Same QuickTime pipeline with a caller-given factor. Factors of 1.0 or more keep the native
	 * display size, so this path never enlarges.
	 */
	public static BufferedImage loadQTImage( File inFile, int inTargetImageType, float inScaleFactor ) throws Exception
	{
	    BufferedImage result = null;
	    
	    if( Utility.isQuickTimeInstalled() )
	    {
            Object qtfile, importer, drawer;
            Dimension imageSize;
            
	        qtfile = createQTFile( inFile );
	        importer = createGraphicsImporter( qtfile );
	        drawer = createGraphicsImporterDrawer( importer );
	        imageSize = getQTDisplayDimension( drawer );

        	// Example: factor 0.25 on an 800x600 display size renders 200x150; the int casts
        	// truncate any fraction.
        	if( inScaleFactor < 1.0f )
        	{
        		imageSize.width = (int) ( imageSize.width * inScaleFactor );
        		imageSize.height = (int) ( imageSize.height * inScaleFactor );
        	}	
	        
	        ImageProducer producer = createQTImageProducer( drawer, imageSize );
	
	        Image img = Toolkit.getDefaultToolkit().createImage( producer );
	
	        if( img != null )
	        {
	        	result = new BufferedImage( img.getWidth(null),
	        								img.getHeight(null),
	        								inTargetImageType );
	        	
	        	Graphics2D g2d = result.createGraphics();
	        	g2d.drawImage( img, 0, 0, imageSize.width, imageSize.height, null);
	        	g2d.dispose();
	        	
	        	img.flush();
	        }
	
	        disposeQT( importer );
	    }
	    
	    return result;
	}

    /**
     * Builds a quicktime.io.QTFile through its File constructor using reflection. A missing class
     * or constructor surfaces as an exception to the caller.
     */
    private static Object createQTFile( final File inFile ) throws Exception
    {
    	Object result;
    	
        Class fileClass = Class.forName( "quicktime.io.QTFile" );
        Constructor qtFileConstructor = fileClass.getConstructor( new Class[] { File.class } );
        result = qtFileConstructor.newInstance( new Object[] { inFile } );

        return result;
    }
    
    /**
     * Wraps the QTFile in a GraphicsImporter, whose constructor is looked up by the argument's
     * exact runtime class.
     */
    private static Object createGraphicsImporter( Object inQTFile ) throws Exception
    {
        Object result;
        
        Class importerClass = Class.forName( "quicktime.std.image.GraphicsImporter" );
        Constructor QTImportrConstructor = importerClass.getConstructor( new Class[] { inQTFile.getClass() } );
        result = QTImportrConstructor.newInstance( new Object[] { inQTFile } );

        return result;
    }
    
    /**
     * Wraps the importer in a GraphicsImporterDrawer; the display bounds and the producer both
     * come from this drawer.
     */
    private static Object createGraphicsImporterDrawer( Object inQTImporter ) throws Exception
    {
        Object result;
        Class importerDrawerClass = Class.forName( "quicktime.app.view.GraphicsImporterDrawer" );
        Constructor QTImporterDrawerConstructor = importerDrawerClass.getConstructor( new Class[] { inQTImporter.getClass() } );
        result = QTImporterDrawerConstructor.newInstance( new Object[] { inQTImporter } );

        return result;
    }
    
    /**
     * Calls getDisplayBounds on the drawer and reads its width and height through reflected QDRect
     * getters. The invoked getters return boxed Integers, which are cast and unboxed into a
     * Dimension.
     */
    private static Dimension getQTDisplayDimension( final Object inImageDrawer ) throws Exception
    {
        Dimension result;
 
        Class[] methodParamTypes = new Class[] { };
        Object[] methodParams = new Object[] { };

        Class importerDrawerClass = inImageDrawer.getClass();
        Method displayBoundsM = importerDrawerClass.getMethod( "getDisplayBounds", methodParamTypes );
        Object displayBoundsObj = displayBoundsM.invoke( inImageDrawer, methodParams ); // returns a QDRect

        Class qdRectClass = Class.forName( "quicktime.qd.QDRect" );
        Method getWidthM = qdRectClass.getMethod( "getWidth", methodParamTypes );
        Method getHeightM = qdRectClass.getMethod( "getHeight", methodParamTypes );
        
        Object imageWidthI = getWidthM.invoke( displayBoundsObj, methodParams );
        Object imageHeightI = getHeightM.invoke( displayBoundsObj, methodParams );
        
        int imageWidth = ( (Integer) imageWidthI ).intValue();
        int imageHeight = ( (Integer) imageHeightI ).intValue();

        result = new Dimension( imageWidth, imageHeight );

        return result;
    }
    
    /**
     * Constructs a QTImageProducer for the drawer at the requested size and returns it as a plain
     * AWT ImageProducer for Toolkit.createImage.
     */
    private static ImageProducer createQTImageProducer( Object inQTImporterDrawer, Dimension inImageSize ) throws Exception
    {
        ImageProducer result;
        
        Class producerClass = Class.forName( "quicktime.app.view.QTImageProducer" );
        Constructor QTByteProducerConstructor = producerClass.getConstructor( new Class[] {inQTImporterDrawer.getClass(), Dimension.class} );
        result = (ImageProducer)QTByteProducerConstructor.newInstance( new Object[] { inQTImporterDrawer, inImageSize});

        return result;
    }
    
    /**
     * Invokes the importer's no-argument disposeQTObject through reflection.
     */
    private static void disposeQT( Object inQTImporter ) throws Exception
    {
        Class[] methodParamTypes = new Class[] { };

        Class importerClass = inQTImporter.getClass();
        Method disposeQTObjectM = importerClass.getMethod("disposeQTObject",methodParamTypes);
        disposeQTObjectM.invoke(inQTImporter, new Object[] {} );
    }

    // returns a scale factor of at most 1.0 ( 0.0 - 1.0f )
    public static float findImageScale( int inWidth, int inHeight )
    {
    	// Each side gets its own factor of IMAGE_SIZE divided by that side, but only when it
    	// exceeds IMAGE_SIZE; the smaller factor wins so both sides fit. For 1200x600, the width
    	// factor is 0.75 and the height factor stays 1.0, giving 0.75. Zero or negative sides
    	// never exceed 900, so they yield 1.0.
    	float result, wScaleFactor, hScaleFactor;

    	wScaleFactor = 1.0f;
    	hScaleFactor = 1.0f;
    	
    	if( inWidth > IMAGE_SIZE )
    	{
    		wScaleFactor = (float)IMAGE_SIZE / inWidth;
    	}
    	
    	if( inHeight > IMAGE_SIZE )
    	{
    		hScaleFactor = (float)IMAGE_SIZE / inHeight;
    	}
    	
    	result = Math.min( 1.0f, Math.min( wScaleFactor, hScaleFactor ) );
    	
    	return result;
    }
    
	/**
	 * Defaults to scaling, so a source with a side above IMAGE_SIZE is saved smaller.
	 */
	public static String copyImage( String inSrcImgPath, String inDestImgPath ) throws IOException, Exception
	{
		return copyImage( inSrcImgPath, inDestImgPath, true );
	}

	// saves the image at srcImgPath as a png next to dstImgPath and returns the name of the png file
	public static String copyImage( String inSrcImgPath, String inDestImgPath, boolean inScaleImage ) throws IOException, Exception
	{
		BufferedImage srcImage;
		File destImageFile;
		String destImagePath;
		
		// load the source image
		srcImage = loadImage( inSrcImgPath, BufferedImage.TYPE_INT_ARGB_PRE, inScaleImage );
		
		// A null image means no loader could decode the source, and nothing is written.
		if( srcImage == null )	// image cound not be loaded
			return null;

		// create the dest image file
		destImagePath = FileUtils.getFileNameExtensionRemoved( inDestImgPath );
		// The saved file ends in .png regardless of the destination's original extension. The
		// source was loaded as TYPE_INT_ARGB_PRE where conversion applied, so PNG can keep its
		// alpha.
		destImagePath = destImagePath + ".png";
		
		ImageToolKit.savePngImage( srcImage, destImagePath );
		
		srcImage.flush();

		destImageFile = new File( destImagePath );
		// Only the bare file name is returned, without its directory.
		destImagePath = destImageFile.getName();

		return destImagePath;
	}

	/**
	 * Loads the source, converting to TYPE_INT_ARGB where needed, and optionally caps its size. It
	 * turns the image by quarter steps and saves it as PNG beside the destination path. It returns
	 * the bare PNG file name, or null when loading fails.
	 */
	public static String copyImageRotated( String inSrcImgPath, String inDestImgPath, int inOrientation, int inRotate, boolean inScaleImage ) throws Exception
	{
		BufferedImage srcImage;
		File destImageFile;
		String destImagePath;
		int rotationIndex;

		// load the source image
		srcImage = ImageToolKit.loadImage( inSrcImgPath, BufferedImage.TYPE_INT_ARGB, inScaleImage );
		
		if( srcImage == null )	// image cound not be loaded
			return null;
		
		// The remainder keeps only the quarter-turn count, so 5 gives 1 and 4 gives 0. A negative
		// inRotate gives a negative remainder, which matches no branch below, so the image is
		// saved unrotated.
		rotationIndex = inRotate % 4;

		// Orientation 20 with index 1, or orientation 21 with index 3, turns left once; the same
		// orientations with the other odd index turn right. Index 2 turns twice for any
		// orientation. With any other orientation, odd indices leave the image as loaded.
		if( inOrientation == 20 && rotationIndex == 1
				|| inOrientation == 21 && rotationIndex == 3 )
		{
			BufferedImage img = RotateImageFilter.processImage( srcImage, RotateImageFilter.ROTATE_LEFT );
			// Each superseded image is flushed as soon as its rotated successor exists, releasing
			// its cached resources before the next step.
			srcImage.flush();
			srcImage = img;
		}
		else if( rotationIndex == 2 )
		{
			BufferedImage img1 = RotateImageFilter.processImage( srcImage, RotateImageFilter.ROTATE_LEFT );
			srcImage.flush();
			BufferedImage img2 = RotateImageFilter.processImage( img1, RotateImageFilter.ROTATE_LEFT );
			img1.flush();
			srcImage = img2;
		}
		else if( inOrientation == 20 && rotationIndex == 3
				|| inOrientation == 21 && rotationIndex == 1 )
		{
			BufferedImage img = RotateImageFilter.processImage( srcImage, RotateImageFilter.ROTATE_RIGHT );
			srcImage.flush();
			srcImage = img;
		}
		
		// create the dest image file
		destImagePath = FileUtils.getFileNameExtensionRemoved( inDestImgPath );
		destImagePath = destImagePath + ".png";
		
		ImageToolKit.savePngImage( srcImage, destImagePath );

		srcImage.flush();

		destImageFile = new File( destImagePath );
		destImagePath = destImageFile.getName();

		return destImagePath;
	}

	public static String copyImageRotated( String inSrcImgPath, String inDestImgPath, int inOrientation, int inRotate ) throws IOException, Exception
	{
		// Defaults to scaling the loaded image down to at most IMAGE_SIZE.
		return copyImageRotated( inSrcImgPath, inDestImgPath, inOrientation, inRotate, true );
	}

	/**
	 * Reports an image's pixel size. SVG bounds come from SVGUtility and raster sizes from an
	 * ImageIO reader. QuickTime is asked only when those give no size. An SVG parse failure
	 * returns null at once and skips QuickTime.
	 */
	public static Dimension getImageSize( String inImageFilePath ) throws Exception
	{
		File imageFile;
		String	imageExtension, transietImageExtn;
		Dimension result = null;

		imageFile = new File( inImageFilePath );

		imageExtension = FileUtils.getExtensionOnly( imageFile.getPath() );

		// A cached name such as photo.png.thumb is measured by its inner suffix, png.
		if( imageExtension.equals( "thumb" ) )
		{
			transietImageExtn = FileUtils.getFileNameExtensionRemoved( imageFile.getPath() );
			
			imageExtension = FileUtils.getExtensionOnly( transietImageExtn );
		}

		// contentEquals after toLowerCase makes the SVG test case-insensitive, so SVG and svgz
		// both match.
		if( imageExtension.toLowerCase().contentEquals( "svg" ) || imageExtension.toLowerCase().contentEquals( "svgz" ) )
		{
			SVGDocument svgDoc;
			
			try
			{
				svgDoc = SVGUtility.getSVGDocument( new File( inImageFilePath ).toURI().toString() );
				
				result = SVGUtility.getPrimitiveBounds( svgDoc );
			}
			catch( Exception exc ) 
			{
				ErrorHandler.logError(exc);
				return null;
			}
		}
		else
		{
	        Iterator readers = ImageIO.getImageReadersBySuffix( imageExtension );
	        
	        if( readers.hasNext() )
	        {
	        	int width, height;
	            ImageReader reader = (ImageReader) readers.next();
	            ImageInputStream iis = null;
	            
	            try {
		            iis = ImageIO.createImageInputStream( imageFile );
		    		
	                reader.setInput( iis );
	                
	                // The reader is asked only for the dimensions of image 0, so the pixels are
	                // not decoded here.
	                width = reader.getWidth( 0 );
	                height = reader.getHeight( 0 );
	                
	                // A non-positive width or height counts as unknown, which leaves result null
	                // so the QuickTime check below runs.
	                if( width > 0 && height > 0 )
	                	result = new Dimension( width, height);
	                
	                iis.flush();
	                iis.close();
	            }
				catch( IOException exc )
				{
					// The stream is closed and the error logged, so the QuickTime check can still
					// run.
					FileUtils.closeQuietly( iis );
					log.error("ImageIO failed, try QuickTime", exc );
				}
	        	
	        }
		}
		
		// Exceptions from the reflective QuickTime calls are not caught here and propagate to the
		// caller.
		if( result == null && Utility.isQuickTimeInstalled() ) // check using QT
		{
			Object qtfile, importer, drawer;

		    qtfile = createQTFile( new File( inImageFilePath ) );
	        importer = createGraphicsImporter( qtfile );
	        drawer = createGraphicsImporterDrawer( importer );
	        
	        result = getQTDisplayDimension( drawer );

	        disposeQT( importer );
		}
		
		return result;
	}
	
    /**
     * With inAdjustSize, the image comes from the cache at 128 or 256 and is shrunk to fit the
     * request with its aspect ratio kept. Otherwise a thumbnail is read directly at the requested
     * size, without the cache. For a 100x80 request, the 128 cache entry is used.
     */
    public static ImageIcon getThumbnail( String inFilePath, int inWidth, int inHeight, boolean inAdjustSize ) throws IOException, Exception
    {
		ImageIcon result = null;
    	BufferedImage image;

		if( inAdjustSize )
		{
            if( inWidth <= ImageToolKit.THUMBNAIL_SIZE_NORMAL && inHeight <= ImageToolKit.THUMBNAIL_SIZE_NORMAL )
            {
            	image = ImageToolKit.getThumbnailFromCache( inFilePath, ImageToolKit.THUMBNAIL_SIZE_NORMAL );
            }
            else
            {
            	image = ImageToolKit.getThumbnailFromCache( inFilePath, ImageToolKit.THUMBNAIL_SIZE_LARGE );
            }
            	
            // Only shrinking happens here: a 256 cached image requested at 300x300 is returned
            // unchanged.
            if( image != null && ( image.getWidth() > inWidth || image.getHeight() > inHeight ) )
            	image = ImageToolKit.scaleImage( image, inWidth, inHeight, true );
		} 			
		else
			image = ImageToolKit.getThumbnail( inFilePath, inWidth, inHeight );
    	
		if( image != null )
			result = new ImageIcon( image );
		
		return result;
    }
    
    /**
     * Returns the cached thumbnail when its PNG metadata matches the file's URI and modification
     * time. Otherwise it builds one with getThumbnail and, if caching is enabled, writes it with
     * that metadata. The cache name is the uppercase MD5 hex of the file URI plus .png, stored in
     * large for size 256 and in normal for any other size.
     */
    public static BufferedImage getThumbnailFromCache( String inImageFilePath, int inSize ) throws IOException, Exception
    {
    	File imageFile = new File( inImageFilePath );
    	File thumbnailDirectory;
    	String thumbnailFileName;
    	File thumbnailFile;
    	BufferedImage result = null;

    	if( inSize == ImageToolKit.THUMBNAIL_SIZE_LARGE )
    		thumbnailDirectory = new File( ImageToolKit.getCacheDirectory(), "large" );
    	else
    		thumbnailDirectory = new File( ImageToolKit.getCacheDirectory(), "normal" );

    	// create thumbnail file name
		md5.update( imageFile.toURI().toString().getBytes() );

		// update followed by digest on the shared md5 gives a 16-byte hash, which becomes 32 hex
		// characters. digest also resets the digest for the next call.
		thumbnailFileName = ImageToolKit.bytesToHexString( md5.digest() ) + ".png";
   	
		thumbnailFile = new File( thumbnailDirectory, thumbnailFileName );
		
    	// check for thumbnail in cache
		if( Builder.mainDialog.isCacheEnabled() )
		{
			boolean currentThumbnail;

			try
			{
				// An unreadable cache file throws, is logged, and is treated as stale, so the
				// thumbnail is rebuilt.
				currentThumbnail = isThumbnailCurrent( imageFile, thumbnailFile );

				// Switching imageFile to the cache file is how the branches below tell a hit from
				// a miss.
				if( currentThumbnail )
					imageFile = thumbnailFile;
			}
			catch( Exception exc ) { ErrorHandler.logError( exc ); }
		}

		// On a miss, the source is read to fit an inSize square, with getThumbnail keeping the
		// aspect ratio.
		if( imageFile.equals( thumbnailFile ) == false )
			result = getThumbnail( imageFile.getAbsolutePath(), inSize, inSize );
		else
    		result = ImageIO.read( imageFile );
	
		// Only freshly built thumbnails are stored. imageFile is still the source here, so the
		// metadata records the source's URI and time rather than the cache file's.
		if( Builder.mainDialog.isCacheEnabled() && imageFile.equals( thumbnailFile ) == false && result != null )
		{
			try
			{
				writeThumbnailMetadata( result, thumbnailFile, imageFile.lastModified(), imageFile.toURI().toString() );
			}
			catch( Exception exc ) { ErrorHandler.logError( exc ); }
		}
		
		return result;
    }

    /**
     * URL variant: the cache key and the stored URI are the URL string itself, and the caller
     * supplies the modification time that is compared and stored. On a miss, the whole image is
     * read with the ImageIO-only loadImage(URL).
     */
    public static BufferedImage getThumbnailFromCache( URL inImageURL, int inSize, long inLastModified ) throws IOException, Exception
    {
    	File thumbnailDirectory;
    	String thumbnailFileName;
    	File thumbnailFile;
    	BufferedImage result = null;
    	boolean currentThumbnail = false;

    	if( inSize == ImageToolKit.THUMBNAIL_SIZE_LARGE )
    		thumbnailDirectory = new File( ImageToolKit.getCacheDirectory(), "large" );
    	else
    		thumbnailDirectory = new File( ImageToolKit.getCacheDirectory(), "normal" );
    	
    	// create thumbnail file name
		md5.update( inImageURL.toString().getBytes() );

		thumbnailFileName = ImageToolKit.bytesToHexString( md5.digest() ) + ".png";

		thumbnailFile = new File( thumbnailDirectory, thumbnailFileName );

    	// check for thumbnail in cache
		if( Builder.mainDialog.isCacheEnabled() )
		{
			try
			{
				currentThumbnail = isThumbnailCurrentForUrl( inImageURL, thumbnailFile, inLastModified );
			}
			catch( Exception exc ) { ErrorHandler.logError( exc ); }
		}
		
   		// A stale or missing entry loads the full image and shrinks it only when a side exceeds
   		// inSize. For example, 1024x768 at 256 becomes 256x192.
   		if( currentThumbnail == false )
		{
   			result = loadImage( inImageURL );

   			if( result != null && (result.getWidth() > inSize || result.getHeight() > inSize ) )
   				result = ImageToolKit.scaleImage( result, inSize, inSize, true );
		}
		else
			result = ImageIO.read( thumbnailFile );
		
		// Writing happens only for freshly loaded images, so a cache hit is never rewritten.
		if( Builder.mainDialog.isCacheEnabled() && currentThumbnail == false && result != null )
		{
			try
			{
				writeThumbnailMetadata( result, thumbnailFile, inLastModified, inImageURL.toString() );
			}
			catch( Exception exc ) { ErrorHandler.logError( exc ); }
		}
			
		return result;
    }

    /**
     * Shrinks the image so its longer side is at most IMAGE_SIZE, redrawn into inImageType. An
     * image already within 900 by 900 is returned as the same object, not copied. For 1800x900,
     * the factor is 0.5 and the result is 900x450.
     */
    public static BufferedImage scaleImage( final BufferedImage inImage, final int inImageType )
    {
        float scaleFactor;
    	Dimension imageSize;
        BufferedImage result;

        imageSize = new Dimension( inImage.getWidth(), inImage.getHeight() );
        
    	scaleFactor = ImageToolKit.findImageScale( imageSize.width, imageSize.height );
    	if( scaleFactor < 1.0f )
    	{
    		BufferedImage image;
    		
    		// The casts truncate, so 1000x333 at factor 0.9 becomes 900x299.
    		imageSize.width = (int) ( imageSize.width * scaleFactor );
    		imageSize.height = (int) ( imageSize.height * scaleFactor );

    		// resize image using SwingX GraphicsUtilities
    		image = GraphicsUtilities.createThumbnail( inImage, imageSize.width, imageSize.height );
    		
    		// The thumbnail is redrawn onto a new buffer so that the result has inImageType.
    		result = new BufferedImage( imageSize.width, imageSize.height, inImageType );
    		
			Graphics2D g2d = result.createGraphics();
			
			g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			g2d.drawImage( image, 0, 0, null );
			
			g2d.dispose();
    	}
    	else
    		result = inImage;
    	
		return result;
    }
    
    /**
     * Fits the image into inMaxWidth by inMaxHeight. With the aspect ratio kept, the width limit
     * is tried first and the height derived from it; if that height is too tall, the height is
     * capped and the width derived instead. For 800x600 into 200x100, height 150 exceeds 100, so
     * the result is 133x100.
     */
    public static BufferedImage scaleImage( final BufferedImage inImage, final int inMaxWidth, final int inMaxHeight, final boolean inMaintainAspectRatio )
    {
    	BufferedImage result;
		int h = inImage.getHeight();
		int w = inImage.getWidth();
		int width, height;

		if( log.isDebugEnabled() )
        	log.debug( "Image size: " + w + "x" + h + ", requested size: " + inMaxWidth + "x" + inMaxHeight );
		
        width = inMaxWidth;
        height = inMaxHeight;
        
        if( inMaintainAspectRatio )
        {
            double aspectRatio = ( (double) h / w );

            width = inMaxWidth;
            height =  (int) ( inMaxWidth * aspectRatio );
            // Derived sides are clamped to at least 5 pixels, so a 1000x10 image fitted to 100x100
            // becomes 100x5 rather than 100x1.
            if( height < 5 )
            	height = 5;
            if( height > inMaxHeight )
            {
            	height = inMaxHeight;
                width =  (int) ( inMaxHeight / aspectRatio );
                if( width < 5 )
                	width = 5;
            }
        }

        // If either target side is at least the source side, the image is redrawn at the target
        // size with speed-oriented rendering, which may enlarge it. Only a shrink on both sides
        // goes through createThumbnail.
        if( width >= w || height >= h )
        {
        	Graphics2D g2d;
        	
        	// The BufferedImage constructor refuses TYPE_CUSTOM, so such images are redrawn as
        	// TYPE_INT_ARGB_PRE.
        	if( inImage.getType() != BufferedImage.TYPE_CUSTOM )
        		result = new BufferedImage( width, height, inImage.getType() );
        	else
        		result = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB_PRE );
        		
			g2d = result.createGraphics();
			
        	g2d.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED );
        	g2d.drawImage( inImage, 0, 0, width, height, null );
        	
        	g2d.dispose();
        }
		else
        	result = GraphicsUtilities.createThumbnail( inImage, width, height );
        
    	return result;
    }
    
    public static ImageIcon getSmoothScaledImageIcon( final String inImagePath ) throws IOException, Exception
    {
    	// Defaults to a 256 by 256 box.
    	return ImageToolKit.getSmoothScaledImageIcon( inImagePath, ImageToolKit.THUMBNAIL_SIZE_LARGE, ImageToolKit.THUMBNAIL_SIZE_LARGE );
    }
    
    /**
     * Builds an icon whose image fits inWidth by inHeight with its aspect ratio kept. SVG
     * rasterization or an ImageIO load is chosen by the extension, which is compared with its dot,
     * as in ".svg". A failed SVG rasterization or an undecodable raster returns null instead of an
     * icon.
     */
    public static ImageIcon getSmoothScaledImageIcon( final String inImagePath, int inWidth, int inHeight  ) throws IOException, Exception
    {
        ImageIcon imageIcon;
        BufferedImage image;
        
    	String pathToFile = FileUtils.getFileNameFromPath( inImagePath );
    	String ext = FileUtils.getExtension( pathToFile );
    	
    	File inFile = new File( inImagePath );
    	
    	if( inFile.exists() == false )
        {
        	inFile = new File( inImagePath );
        	
        	if( ext.toLowerCase().contentEquals( ".svg" ) || ext.toLowerCase().contentEquals( ".svgz" ) )
        	{
        		try
        		{
        			image = ImageToolKit.getThumbnail( inFile.getAbsolutePath(), inWidth, inHeight );
        		}
        		catch( Exception exc )
        		{
        			return null;
        		}
        	}
        	else
            	image = loadImage( inFile );
            
            if( image == null )
            	return null;
            
            float aspectRatio = 1.0f;

            // get the ratio of the longer side to the shorter side
            if( image.getWidth() > image.getHeight() )
            	aspectRatio = (float) image.getWidth() / image.getHeight();
            else
            	aspectRatio = (float) image.getHeight() / image.getWidth();
            
            // get the area where the picture is to be drawn
            if( image.getWidth() > ImageToolKit.THUMBNAIL_SIZE_LARGE && image.getHeight() > ImageToolKit.THUMBNAIL_SIZE_LARGE )
            {
              	image = GraphicsUtilities.createThumbnail( image, ImageToolKit.THUMBNAIL_SIZE_LARGE );
           	}
            else if( image.getHeight() <= ImageToolKit.THUMBNAIL_SIZE_LARGE && image.getWidth() > ImageToolKit.THUMBNAIL_SIZE_LARGE )
            {
            	// A strip at least 8.5 times longer than it is wide is cut to its first 256 pixels
            	// instead of being scaled down to a sliver.
            	if( aspectRatio >= 8.5 )
            		image = image.getSubimage( 0, 0, ImageToolKit.THUMBNAIL_SIZE_LARGE, image.getHeight() );
            	else
            		image = ImageToolKit.scaleImage( image, ImageToolKit.THUMBNAIL_SIZE_LARGE, ImageToolKit.THUMBNAIL_SIZE_LARGE, true );
            }
            else if( image.getWidth() <= ImageToolKit.THUMBNAIL_SIZE_LARGE && image.getHeight() > ImageToolKit.THUMBNAIL_SIZE_LARGE )
            {
            	if( aspectRatio >= 8.5 )
                	image = image.getSubimage( 0, 0, image.getWidth(), ImageToolKit.THUMBNAIL_SIZE_LARGE );
            	else
            		image = ImageToolKit.scaleImage( image, ImageToolKit.THUMBNAIL_SIZE_LARGE, ImageToolKit.THUMBNAIL_SIZE_LARGE, true );
            }
            
            // the width of the image is larger than the height so we center vertically
            // (landscape)
            if( image.getWidth() > image.getHeight() )
            {
            	BufferedImage bufferedImage;
            	
            	if( image.getColorModel().hasAlpha() )
            		bufferedImage = GraphicsUtilities.createCompatibleTranslucentImage( ImageToolKit.THUMBNAIL_SIZE_LARGE, ImageToolKit.THUMBNAIL_SIZE_LARGE );
            	else
            		bufferedImage = GraphicsUtilities.createCompatibleImage( ImageToolKit.THUMBNAIL_SIZE_LARGE, ImageToolKit.THUMBNAIL_SIZE_LARGE );
            	
            	Graphics2D gBuffer = bufferedImage.createGraphics();
            	
            	gBuffer.setRenderingHint( RenderingHints.KEY_INTERPOLATION,
					                        RenderingHints.VALUE_INTERPOLATION_BILINEAR );

            	if( bufferedImage.getColorModel().hasAlpha() == false )
            	{
                	// fill bufferImage with white
                	gBuffer.setColor( Color.white );
                	gBuffer.fillRect( 0, 0, bufferedImage.getWidth(), bufferedImage.getHeight() );
            	}
            	
            	// Subtracting the height from 256 and halving centres a landscape image
            	// vertically; a 256x128 image is drawn at y 64.
            	gBuffer.drawImage( image, 0, ((ImageToolKit.THUMBNAIL_SIZE_LARGE - image.getHeight() )/ 2), null );
                 
                gBuffer.dispose();
            }
            // the height of the image is larger than the width so we center horizontally
            // (portrait)
            else if( image.getHeight() > image.getWidth() )
            {
            	BufferedImage bufferedImage;
            	
            	if( image.getColorModel().hasAlpha() )
            		bufferedImage = GraphicsUtilities.createCompatibleTranslucentImage( ImageToolKit.THUMBNAIL_SIZE_LARGE, ImageToolKit.THUMBNAIL_SIZE_LARGE );
            	else
            		bufferedImage = GraphicsUtilities.createCompatibleImage( ImageToolKit.THUMBNAIL_SIZE_LARGE, ImageToolKit.THUMBNAIL_SIZE_LARGE );
            	
            	Graphics2D gBuffer = bufferedImage.createGraphics();
            	
            	gBuffer.setRenderingHint( RenderingHints.KEY_INTERPOLATION,
                        					RenderingHints.VALUE_INTERPOLATION_BILINEAR );
            	
            	if( bufferedImage.getColorModel().hasAlpha() == false )
            	{
                	// fill bufferImage with white
                	gBuffer.setColor( Color.white );
                	gBuffer.fillRect( 0, 0, bufferedImage.getWidth(), bufferedImage.getHeight() );
            	}
                 
                // The same centring on the horizontal axis: a 128x256 image is drawn at x 64.
                gBuffer.drawImage( image, ((ImageToolKit.THUMBNAIL_SIZE_LARGE - image.getWidth() )/ 2), 0, null );
                 
                gBuffer.dispose();
            }
    	}

		// The returned icon comes from this block. SVG files are rasterized by getThumbnail within
		// the box; raster files are loaded through ImageIO and fitted with their aspect ratio
		// kept.
		if( ext.toLowerCase().contentEquals( ".svg" ) || ext.toLowerCase().contentEquals( ".svgz" ) )
    	{
    		try
    		{
    			image = ImageToolKit.getThumbnail( inFile.getAbsolutePath(), inWidth, inHeight, null );
    		}
    		catch( Exception exc )
    		{
    			return null;
    		}
    	}
    	else
    	{
    		image = loadImage( inFile );

    		// loadImage returns null for a suffix ImageIO cannot read, and that ends here with no
    		// icon.
    		if( image == null )
    			return null;

    		image = scaleImage( image, inWidth, inHeight, true );
    	}
    	
    	imageIcon = new ImageIcon( image );
    	image.flush();
    	
    	return imageIcon;
    }

	public static BufferedImage getThumbnail( String inURI, int inMaxWidth, int inMaxHeight ) throws IOException, Exception
	{
		// Passes no sub-region, so the whole image is thumbnailed.
		return getThumbnail( inURI, inMaxWidth, inMaxHeight, null );
	}

	/**
	 * Produces an image no larger than inMaxWidth by inMaxHeight. SVGs are rasterized at a fitted
	 * size, or cropped when very thin. Raster files are read with ImageIO subsampling so that
	 * large images are not decoded at full resolution, with a PngImage retry for PNGs. If that
	 * leaves null, QuickTime renders the image, and a final scaleImage trims anything still
	 * oversized. An SVG failure returns null without trying QuickTime.
	 */
	public static BufferedImage getThumbnail( String inURI, int inMaxWidth, int inMaxHeight, Rectangle inSubRegion ) throws Exception 
    {
        BufferedImage result = null;
        ImageReader reader = null;
        int wScale, hScale, dstWidth, dstHeight;
        File imageFile = new File( inURI );

        try
        {
			String imageExtension, transietImageExtn;
	    	Iterator readers;

			imageExtension = FileUtils.getExtensionOnly( imageFile.getName() );

			if( imageExtension.equals(  "thumb" ) )
			{
				transietImageExtn = FileUtils.getFileNameExtensionRemoved( imageFile.getName() );
				
				imageExtension = FileUtils.getExtensionOnly( transietImageExtn );
			}

			if( imageExtension.toLowerCase().contentEquals( "svg" ) || imageExtension.toLowerCase().contentEquals( "svgz" ) )
			{
				SVGDocument svgDoc;
				Dimension imageSize;

				try
				{
					svgDoc = SVGUtility.getSVGDocument( imageFile.toURI().toString() );

					imageSize = SVGUtility.getPrimitiveBounds( svgDoc );

					dstWidth = inMaxWidth;
					dstHeight = inMaxHeight;

					if( imageSize.width > imageSize.height )
					{
						// For a landscape SVG, the height follows from the width limit: 400x100
						// into 128x128 gives height 32. A result of 1 or less means the shape is
						// cropped to the requested box by getSVGCrop instead of being rasterized.
						dstHeight = (int)( inMaxWidth / ( imageSize.getWidth() / imageSize.getHeight() ) );
						// if image is too wide but not too high then crop image
						if( dstHeight <= 1 )
							result = SVGUtility.getSVGCrop( svgDoc, inMaxWidth, inMaxHeight );
					}
					else
					{
						// The portrait counterpart derives the width from the height limit, so
						// 100x400 into 128x128 gives width 32.
						dstWidth = (int)( inMaxHeight / ( imageSize.getHeight() / imageSize.getWidth() ) );
						// if image is too high but not too wide then crop image
						if( dstWidth <= 1 )
							result = SVGUtility.getSVGCrop( svgDoc, inMaxWidth, inMaxHeight );
					}

					if( result == null )
					{
						result = SVGUtility.rasterizeSVG( svgDoc, dstWidth, dstHeight );
						
						// The sub-region is cut from the rasterized pixels, so its coordinates
						// refer to the scaled image, not to the SVG's own units.
						if( inSubRegion != null )
							result = result.getSubimage( inSubRegion.x, inSubRegion.y, inSubRegion.width, inSubRegion.height );
					}
				}
				catch( Exception exc )
				{
					ErrorHandler.logError( exc );
					return null;
				}
			}
			else
			{
		        readers = ImageIO.getImageReadersBySuffix( imageExtension );
		        
		        if( readers.hasNext() )
		        {
		            reader = (ImageReader)readers.next();
		            
		            ImageInputStream iis = ImageIO.createImageInputStream( imageFile );
		            
		            reader.setInput( iis, true );
		
		            ImageReadParam param = new ImageReadParam();
		
		            // With a sub-region, the fit is computed for the region's size rather than for
		            // the whole image.
		            int width = inSubRegion == null ? reader.getWidth( 0 ) : inSubRegion.width;
		            int height = inSubRegion == null ? reader.getHeight( 0 ) : inSubRegion.height; 

		            // if the image is too large for the requested size
		            if( height - inMaxHeight > 0 || width - inMaxWidth > 0 )
		            {
		                // Example: a 4000x3000 image into 200x200 has ratio 0.75, so the
		                // destination is 200x150.
		                double aspectRatio = ( (double) height / width );
		
		                dstWidth = inMaxWidth;
		                dstHeight =  (int) ( inMaxWidth * aspectRatio );
		                if( dstHeight < 1 )
		                	dstHeight = 1;
		
		                if( dstHeight > inMaxHeight )
		                {
		                	dstHeight = inMaxHeight;
		                	dstWidth =  (int) ( inMaxHeight / aspectRatio );
		                    if( dstWidth < 1 )
		                    	dstWidth = 1;
		                }
		            }
		            else
		            {
		            	dstWidth = width;
		            	dstHeight = height;
		            }
		            
		            // Subsampling keeps every Nth pixel. For the example, 4000/200 and 3000/150
		            // both round to 20, so the read itself yields 200x150.
		            wScale = Math.round(((float)width/dstWidth));
		            hScale = Math.round(((float)height/dstHeight));
		
		            // The factor equals the full side only when that destination side is 1. A
		            // 5000x10 strip into 100x100 gives height factor 10, which is cut to 1 so
		            // every row is kept instead of one.
		            if( hScale == height )
		            	hScale = Math.max( hScale / 8, 1); // scale down image 8 times to save memory
		            if( wScale == width )
		            	wScale = Math.max( wScale / 4, 1); // scale down image 4 times to save memory
	
		            if( log.isDebugEnabled() )
		            {
		            	log.debug( "Image: " + reader.getWidth( 0 ) + "x" + reader.getHeight( 0 ) +
					            	", Requested: " + inMaxWidth + "x" + inMaxHeight  );
		            	log.debug( "Sub region: " + inSubRegion + ", dW: " + dstWidth + " dH: " + dstHeight +
					                ", wScale: " + wScale + " hScale: " + hScale );
		            }
		            
		            // Zero offsets start sampling at the region's top-left pixel; a null region
		            // reads the whole image.
		            param.setSourceSubsampling( wScale, hScale, 0, 0 );
		            param.setSourceRegion( inSubRegion );
		
		            try
		            {
		            	result = reader.read( 0, param );
		            	iis.flush();
		            	iis.close();
		            }
		            catch( Exception exc )
		            {
		            	// PngImage gets the same subsampling and region that the failed ImageIO
		            	// read used, so both paths produce the same reduced size.
		            	if( imageExtension.equalsIgnoreCase( "png" ) )
		            	{
		            		iis.flush();
		            		iis.close();
		            		
		            		PngConfig.Builder builder = new PngConfig.Builder();
		            		builder.sourceSubsampling( wScale, hScale, 0, 0 );
		    	            builder.sourceRegion( inSubRegion );

		    	            PngImage pngImage = new PngImage( builder.build() );
		    	            result = pngImage.read( imageFile );
		            	}
		            	else
		            		throw exc;
		            }
		
					// if image type is custom, then convert to a standard type
		            if( result.getType() == BufferedImage.TYPE_CUSTOM )
		            {
		            	// Custom-type results are redrawn as TYPE_INT_ARGB_PRE so the final
		            	// scaleImage and callers get a standard type.
		            	BufferedImage img = new BufferedImage( result.getWidth(), result.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE );
		            	Graphics2D g2d = img.createGraphics();
		            	g2d.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED );
		            	g2d.drawImage( result, 0, 0, result.getWidth(), result.getHeight(), null );
		            	g2d.dispose();
		            		
		            	result = img;
		            }
		        }
			}
        }
        catch( Exception e )
        {
        	// Failures are only logged; if no image was produced, result stays null and the
        	// QuickTime fallback below runs.
        	ErrorHandler.logError( e );
        }
        finally
        {
        	if( reader != null )
        	{
        		// The reader's input is the stream opened above, so closing it here also covers
        		// paths where the read threw before its own close.
        		FileUtils.closeQuietly( (ImageInputStream)reader.getInput() );
        		reader.dispose();
        	}
        }

		if( result == null )
		{
			// generate thumbnail with QuickTime
			Dimension imageSize = getImageSize( inURI );
			
			if( imageSize != null )
			{
				// The factor compares the longer requested side with the longer image side:
				// 3000x2000 into 256x256 gives 256/3000, about 0.085.
				float scaleFactor = (float)Math.max( inMaxHeight, inMaxWidth ) / Math.max( imageSize.height, imageSize.width );
				
				log.debug("Getting thumbnail with QT: " + imageFile.getName() + ", at: " + scaleFactor );
				result = ImageToolKit.loadQTImage( imageFile, BufferedImage.TYPE_INT_RGB, scaleFactor );
			}
		}
        
        // Rounded subsampling factors and QuickTime output can still exceed the box, so a final
        // fit with the aspect ratio kept trims them.
        if( result != null && (result.getWidth() > inMaxWidth || result.getHeight() > inMaxHeight ) )
        	result = ImageToolKit.scaleImage( result, inMaxWidth, inMaxHeight, true );
            
		return result;
	}

	/**
	 * Works like getThumbnail for raster files, with no SVG branch. It subsamples both axes by one
	 * truncated factor taken from the longer destination side, so pixels stay square. Only
	 * IOException is caught, so other failures reach the caller.
	 */
	public static BufferedImage getThumbnailForPrintPreview( String inURI, int inMaxWidth, int inMaxHeight, Rectangle inSubRegion ) throws Exception 
    {
        BufferedImage result = null;
        ImageReader reader = null;
        int wScale, hScale, dstWidth, dstHeight;
        File imageFile = new File( inURI );

        try
        {
			String imageExtension, transietImageExtn;
	    	Iterator readers;

			imageExtension = FileUtils.getExtensionOnly( imageFile.getName() );

			if( imageExtension.equals(  "thumb" ) )
			{
				transietImageExtn = FileUtils.getFileNameExtensionRemoved( imageFile.getName() );
				
				imageExtension = FileUtils.getExtensionOnly( transietImageExtn );
			}

            readers = ImageIO.getImageReadersBySuffix( imageExtension );
	        
	        if( readers.hasNext() )
	        {
	            reader = (ImageReader)readers.next();
	            
	            ImageInputStream iis = ImageIO.createImageInputStream( imageFile );
	            
	            reader.setInput( iis, true );
	
	            ImageReadParam param = new ImageReadParam();
	
	            int width = inSubRegion == null ? reader.getWidth( 0 ) : inSubRegion.width;
	            int height = inSubRegion == null ? reader.getHeight( 0 ) : inSubRegion.height; 

	            // if the image is too large for the requested size
	            if( height - inMaxHeight > 0 || width - inMaxWidth > 0 )
	            {
	                double aspectRatio = ( (double) height / width );
	
	                dstWidth = inMaxWidth;
	                dstHeight =  (int) ( inMaxWidth * aspectRatio );
	                if( dstHeight < 1 )
	                	dstHeight = 1;
	
	                if( dstHeight > inMaxHeight )
	                {
	                	dstHeight = inMaxHeight;
	                	dstWidth =  (int) ( inMaxHeight / aspectRatio );
	                    if( dstWidth < 1 )
	                    	dstWidth = 1;
	                }
	            }
	            else
	            {
	            	dstWidth = width;
	            	dstHeight = height;
	            }
	            
	            if( dstHeight >= dstWidth )
	            {
		            // Truncation keeps the read at least as large as the target on the longer
		            // axis: 1000x3000 into 200x200 gives destination 66x200 and factor 15, so the
		            // read is 67x200.
		            wScale = hScale = (int)(((float)height/dstHeight));
	            }
	            else
	            {
	            	wScale = hScale = (int)(((float)width/dstWidth));
	            }

	            // Integer division here can reach 0, for example a full-side factor of 5 divided
	            // by 8, so the checks below restore a minimum of 1.
	            if( hScale == height )
	            	hScale /= 8; // scale down image 8 times to save memory
	            if( wScale == width )
	            	wScale /= 4; // scale down image 4 times to save memory
	            if( hScale <= 0 )
	            	hScale = 1;
	            if( wScale <= 0 )
	            	wScale = 1;

	            if( log.isDebugEnabled() )
	            {
	            	log.debug( "Image: " + reader.getWidth( 0 ) + "x" + reader.getHeight( 0 ) +
				            	", Requested: " + inMaxWidth + "x" + inMaxHeight  );
	            	log.debug( "Sub region: " + inSubRegion + ", dW: " + dstWidth + " dH: " + dstHeight +
				                ", wScale: " + wScale + " hScale: " + hScale );
	            }
	            
	            param.setSourceSubsampling( wScale, hScale, 0, 0 );
	            param.setSourceRegion( inSubRegion );
	            
	            try
	            {
	            	result = reader.read( 0, param );
	            	iis.flush();
	            	iis.close();
	            }
	            catch( IOException exc )
	            {
	            	if( imageExtension.equalsIgnoreCase( "png" ) )
	            	{
	            		iis.flush();
	            		iis.close();
	            		
	            		PngConfig.Builder builder = new PngConfig.Builder();
	            		builder.sourceSubsampling( wScale, hScale, 0, 0 );
	    	            builder.sourceRegion( inSubRegion );
	    	            
	    	            PngImage pngImage = new PngImage( builder.build() );
	    	            result = pngImage.read( imageFile );
	            	}
	            	else
	            		throw exc;
	            }
	            
				// if image type is custom, then convert to a standard type
	            if( result.getType() == BufferedImage.TYPE_CUSTOM )
	            {
	            	BufferedImage img = new BufferedImage( result.getWidth(), result.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE );
	            	Graphics2D g2d = img.createGraphics();
	            	g2d.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED );
	            	g2d.drawImage( result, 0, 0, result.getWidth(), result.getHeight(), null );
	            	g2d.dispose();
	            		
	            	result = img;
	            }
	        }
        }
        catch( IOException e )
        {
        	ErrorHandler.logError( e );
        }
        finally
        {
        	if( reader != null )
        	{
        		FileUtils.closeQuietly( (ImageInputStream)reader.getInput() );
        		reader.dispose();
        	}
        }

		if( result == null )
		{
			// generate thumbnail with QuickTime
			Dimension imageSize = getImageSize( inURI );
			
			if( imageSize != null )
			{
				float scaleFactor = (float)Math.max( inMaxHeight, inMaxWidth ) / Math.max( imageSize.height, imageSize.width );
				
				log.debug("Getting thumbnail with QT: " + imageFile.getName() + ", at: " + scaleFactor );
				result = ImageToolKit.loadQTImage( imageFile, BufferedImage.TYPE_INT_RGB, scaleFactor );
			}
		}
        
        if( result != null && (result.getWidth() > inMaxWidth || result.getHeight() > inMaxHeight ) )
        	result = ImageToolKit.scaleImage( result, inMaxWidth, inMaxHeight, true );
        
		return result;
	}

    /**
     * Writes a .thumb companion file encoded in the image's own format for jpg, jpeg, png and gif;
     * any other suffix writes nothing. A path already ending in .thumb is written as given, with
     * the format taken from the name beneath.
     */
    public static void saveThumbnail( final String inImagePath, final BufferedImage inImage ) throws IOException
    {
    	String transietImageExtn;
        String	imageFilePath, imageFileExtn;
    	File imageFile;

		if( inImagePath.endsWith( ".thumb" ) )
		{
			// Dropping the last dot segment turns "a.png.thumb" into "a.png", whose extension png
			// picks the encoder.
			transietImageExtn = inImagePath.substring( 0, inImagePath.lastIndexOf( '.' ) );
			
			imageFilePath = inImagePath;
			imageFileExtn = FileUtils.getExtensionOnly( FileUtils.getFileNameFromPath( transietImageExtn ) );
	    	imageFile = new File( imageFilePath );
		}
		else
		{
			imageFilePath = inImagePath;
			imageFileExtn = FileUtils.getExtensionOnly( FileUtils.getFileNameFromPath( imageFilePath ) );

	        // Plain paths get .thumb appended, so "a.jpg" is written to "a.jpg.thumb" as JPEG.
	        imageFile = new File( imageFilePath + ".thumb" );
		}
        
		if( imageFileExtn.compareToIgnoreCase("jpg") == 0 ||
			imageFileExtn.compareToIgnoreCase("jpeg") == 0 )
        {
            ImageIO.write( inImage, "jpg", imageFile );
        }
        else if( imageFileExtn.compareToIgnoreCase("png") == 0 )
        {
        	ImageIO.write( inImage, "png", imageFile );
        }
        else if( imageFileExtn.compareToIgnoreCase("gif") == 0 )
        {
            ImageIO.write( inImage, "gif", imageFile );
        }
    }

    /**
     * Builds two uppercase hex digits per byte, in order. Masking with 0xFF turns a negative byte
     * such as -1 into 255, giving "FF", and values below 16 get a leading zero, so 10 gives "0A".
     */
    public static String bytesToHexString( byte[] bytes )
    {
    	StringBuilder result = new StringBuilder();

    	// Create Hex String
		for( int i=0; i < bytes.length; i++ )
		{
			if( (bytes[ i ] & 0xFF) < 0x10 )
				result.append( "0" );
			// Radix 0x10 produces lowercase digits, which the final toUpperCase converts.
			result.append( Integer.toString( bytes[ i ] & 0xFF, 0x10 ) );
		}
		
		return  result.toString().toUpperCase();
    }

    /**
     * Returns true only when the cached PNG exists and its Thumb::URI and Thumb::MTime tEXt
     * entries equal the source's URI and its lastModified written as a decimal string. A thumbnail
     * missing either entry counts as stale.
     */
    private static boolean isThumbnailCurrent( File inImageFile, File inThumbFile ) throws IOException
    {
        boolean imageModified = false;
        
        if( inThumbFile.exists() == false )
        	return false;
        
        String imageFilePath = null, imageTime = null;
        ImageInputStream iis = ImageIO.createImageInputStream( inThumbFile );
        Iterator readers = ImageIO.getImageReadersBySuffix( "png" );
        // Uses the first PNG reader; seekForwardOnly is enough because only image 0's metadata is
        // read.
        ImageReader reader = (ImageReader)readers.next();
        reader.setInput( iis, true );

        IIOMetadata metadata;
        try
        {
        	// A metadata failure closes the stream and rethrows; getThumbnailFromCache logs it and
        	// rebuilds the entry.
        	metadata = reader.getImageMetadata( 0 );
        }
        catch( IOException exc )
        {
        	FileUtils.closeQuietly( iis );
        	throw exc;
        }
        // The native PNG tree lists each tEXt keyword and value pair as a tEXtEntry element, so
        // all of them are scanned; a repeated keyword keeps the last value.
        IIOMetadataNode rootNode = (IIOMetadataNode)metadata.getAsTree( metadata.getNativeMetadataFormatName() );
        NodeList textEntryNodes = rootNode.getElementsByTagName( "tEXtEntry" );
        
        for( int t=0; t < textEntryNodes.getLength(); t++ )
        {
        	IIOMetadataNode textEntryNode = (IIOMetadataNode) textEntryNodes.item( t );
        	
        	if( textEntryNode.getAttribute( "keyword" ).equals( "Thumb::MTime" ) )
        		imageTime = textEntryNode.getAttribute( "value" );
        	if( textEntryNode.getAttribute( "keyword" ).equals( "Thumb::URI" ) )
        		imageFilePath = textEntryNode.getAttribute( "value" );
        }
        iis.close();
        
        if( imageTime != null && imageFilePath != null )
        {
        	// convert image modification date to string value
        	String imageLastModified = Long.toString( inImageFile.lastModified() );
        	
        	// Both values are compared as strings, so the stored time must equal Long.toString of
        	// the file's current lastModified exactly.
        	if( imageFilePath.equals( inImageFile.toURI().toString() ) && imageTime.equals( imageLastModified ) )
        		imageModified = true;
        }
        else
        	return false;
        
        return imageModified;
    }
    
    /**
     * Same check for a URL entry, comparing against the URL string and the modification time the
     * caller passes in.
     */
    private static boolean isThumbnailCurrentForUrl( URL inImageURL, File inThumbFile, long inImageLastModified  ) throws IOException
    {
        boolean imageModified = false;
        
        if( inThumbFile.exists() == false )
        	return false;
        
        String imageFilePath = null, imageTime = null;
        ImageInputStream iis = ImageIO.createImageInputStream( inThumbFile );
        Iterator readers = ImageIO.getImageReadersBySuffix( "png" );
        ImageReader reader = (ImageReader)readers.next();
        reader.setInput( iis, true );

        IIOMetadata metadata;
        try
        {
        	metadata = reader.getImageMetadata( 0 );
        }
        catch( IOException exc )
        {
        	FileUtils.closeQuietly( iis );
        	throw exc;
        }
        IIOMetadataNode rootNode = (IIOMetadataNode)metadata.getAsTree( metadata.getNativeMetadataFormatName() );
        NodeList textEntryNodes = rootNode.getElementsByTagName( "tEXtEntry" );
        
        for( int t=0; t < textEntryNodes.getLength(); t++ )
        {
        	IIOMetadataNode textEntryNode = (IIOMetadataNode) textEntryNodes.item( t );
        	
        	if( textEntryNode.getAttribute( "keyword" ).equals( "Thumb::MTime" ) )
        		imageTime = textEntryNode.getAttribute( "value" );
        	if( textEntryNode.getAttribute( "keyword" ).equals( "Thumb::URI" ) )
        		imageFilePath = textEntryNode.getAttribute( "value" );
        }
        iis.close();
        
        if( imageTime != null && imageFilePath != null )
        {
        	// convert image modification date to string value
        	String imageLastModified = Long.toString( inImageLastModified );
        	
        	if( imageFilePath.equals( inImageURL.toString() ) && imageTime.equals( imageLastModified ) )
        		imageModified = true;
        }
        else
        	return false;
        
        return imageModified;
    }

    /**
     * Encodes the thumbnail as PNG with three tEXt entries, Software, Thumb::MTime and Thumb::URI,
     * which the two freshness checks read back. The file is written under a temporary name in the
     * target's folder and then renamed over the target.
     */
    private static void writeThumbnailMetadata( final BufferedImage inImage, final File inThumbFile,
    													long inImageLastModified, final String inImagePath )
    																			throws IOException
    {
        Iterator writers = ImageIO.getImageWritersByFormatName( "png" );
        ImageWriter writer = (ImageWriter)writers.next();
        ImageTypeSpecifier imageType = ImageTypeSpecifier.createFromRenderedImage( inImage );
        // Default PNG metadata is built from this image's type with no write param, giving a
        // native tree to extend.
        IIOMetadata metadata = writer.getDefaultImageMetadata( imageType, null );
        
        Node root = metadata.getAsTree( metadata.getNativeMetadataFormatName() );
        IIOMetadataNode tEXtNode = new IIOMetadataNode( "tEXt" );
        root.appendChild( tEXtNode );
        
        IIOMetadataNode textEntryNode = new IIOMetadataNode( "tEXtEntry" );
        textEntryNode.setAttribute( "keyword", "Software" );
        textEntryNode.setAttribute( "value", Res.get( "AppName" ) );
        tEXtNode.appendChild( textEntryNode );
        
        textEntryNode = new IIOMetadataNode( "tEXtEntry" );
        textEntryNode.setAttribute( "keyword", "Thumb::MTime" );
        textEntryNode.setAttribute( "value", Long.toString( inImageLastModified ) );
        tEXtNode.appendChild( textEntryNode );
        
        textEntryNode = new IIOMetadataNode( "tEXtEntry" );
        textEntryNode.setAttribute( "keyword", "Thumb::URI" );
        textEntryNode.setAttribute( "value", inImagePath );
        tEXtNode.appendChild( textEntryNode );

        // mergeTree folds the new tEXt node into the default metadata. The keyword strings here
        // must match the ones the freshness checks look up.
        metadata.mergeTree( metadata.getNativeMetadataFormatName(), root );
        
        // Runtime.getRuntime returns one object per process, so this temporary name is the same
        // for every call within a run.
        File tempThumbFile = new File( inThumbFile.getParentFile(), "temp" + Runtime.getRuntime().hashCode() + ".png" );
        ImageOutputStream ios = ImageIO.createImageOutputStream( tempThumbFile );
        try
        {
        	writer.setOutput( ios );
        	writer.write( null, new IIOImage( inImage, null, metadata ), null );
        }
        finally
        {
        	ios.close();
        	writer.dispose();
        }
    	
        // A rename onto an existing file can fail, so the old thumbnail is deleted and the rename
        // tried once more.
        if( tempThumbFile.renameTo( inThumbFile ) == false )
        {
        	inThumbFile.delete();
        	tempThumbFile.renameTo( inThumbFile );
        }
    }
    
    /**
     * Resolves the cache root on first use: the CacheDir preference when Prefs exists and has one,
     * otherwise .thumbnails in the user's home. setCacheDirectory then stores and prepares it, and
     * later calls return the stored File.
     */
    public static File getCacheDirectory()
    {
    	if( cacheDirectory == null )
    	{
    		String dirName = null;
    		
    		if( Prefs.getInstance() != null )
    			dirName = Prefs.getInstance().getProperty( "CacheDir" );
    		
    		if( dirName == null )
    			dirName = System.getProperty("user.home") + File.separator + ".thumbnails";
    		
  			ImageToolKit.setCacheDirectory( dirName );
    	}
    	
    	return cacheDirectory;
    }

    /**
     * Points the cache at inDirPath, creating it with mkdir, which makes only the last path level.
     * If that fails, it falls back to .thumbnails in the user's home. The chosen absolute path is
     * saved as the CacheDir preference, and the normal and large subfolders are created if absent.
     */
    public static void setCacheDirectory( String inDirPath )
    {
    	cacheDirectory = new File( inDirPath );
    	
    	if( cacheDirectory.exists() == false )
    	{
    		if( cacheDirectory.mkdir() == false )
    		{
    			// Fallback root, used when the requested directory could not be created.
    			cacheDirectory = new File( System.getProperty( "user.home" ), ".thumbnails");
    			if( cacheDirectory.exists() == false )
    				cacheDirectory.mkdir();
    		}
    	}
    	
    	if( log.isDebugEnabled() )
    		log.debug( "Cache directory: " + cacheDirectory.getAbsolutePath() );
    	
		if( Prefs.getInstance() != null )
			Prefs.getInstance().setProperty( "CacheDir", cacheDirectory.getAbsolutePath() );
		
		File directory = new File( cacheDirectory, "normal");
		
		if( directory.exists() == false )
			directory.mkdir();

		directory = new File( cacheDirectory, "large");
		
		if( directory.exists() == false )
			directory.mkdir();
    }
    
    public static Rectangle getBestFit( Rectangle inViewRect, Dimension inImageDimension )
    {
    	// Defaults to centring the crop or the small image.
    	return getBestFit( inViewRect, inImageDimension, true );
    }
    
    /**
     * Returns, in image pixels, the part of the image to show in the view. An image smaller than
     * the view on both sides is returned whole, with x and y holding its centred position in view
     * coordinates. Otherwise the rectangle crops excess height or width so its aspect ratio
     * matches the view, either centred or anchored at the top-left.
     */
    public static Rectangle getBestFit( Rectangle inViewRect, Dimension inImageDimension, boolean inCenter )
    {
    	int xOffSet, yOffSet;
        float viewAspect, imageAspect;
        
        Rectangle result = new Rectangle();

        xOffSet = 0;
        yOffSet = 0;
        // calculate the aspect ratios
        viewAspect = (float)inViewRect.height / inViewRect.width;
        imageAspect = (float)inImageDimension.height / inImageDimension.width;

        // Unless the image fits inside the view, this method returns the part of the image that
        // matches the view's aspect ratio. yOffSet is the excess height to crop. For example, a
        // 400x200 view (aspect 0.5) and a 1000x1000 image give 1000 - 500 = 500, which becomes a
        // rectangle of x 0, y 250, width 1000, height 500 when centered.
        yOffSet = Math.max( 0, inImageDimension.height - Math.round( inImageDimension.width * viewAspect ) );
        
        if( log.isDebugEnabled() )
        {
            log.debug( "View width:" + inViewRect.width + ", View height:" + inViewRect.height  );
            log.debug( "imgage width:" + inImageDimension.width +
                            ", imgage height:" + inImageDimension.height +
                            ",image aspect=" + imageAspect );
        }

        // if the image will fit in the viewable area, then center it
        if( inImageDimension.width < inViewRect.width &&
            inImageDimension.height < inViewRect.height )
        {
            // Example: a 200x100 image in a 400x300 view gives x 100, y 100, width 200, height
            // 100.
            result.x = (inViewRect.width - inImageDimension.width) / 2;
            result.y = (inViewRect.height - inImageDimension.height) / 2;
            
        	result.width = inImageDimension.width;
        	result.height = inImageDimension.height;
        	return result;
        }
        else if( Math.round( imageAspect * inViewRect.width ) < inViewRect.height ) // if the view is wider than the image
        {
            yOffSet = 0;
            // Width crop: a 1000x500 image in a 400x400 view, aspect 1.0, gives xOffSet 1000 - 500
            // = 500, so the rectangle is 500x500 starting at x 250 when centred.
            xOffSet = inImageDimension.width - Math.round( inImageDimension.height / viewAspect );
        }

        // Both offsets are zero when the aspect ratios already agree, so the whole image is
        // returned at 0,0.
        if( yOffSet == 0 &&
        	xOffSet == 0 )
        {
        	result.x = 0;
        	result.y = 0;
        	
        	result.width = inImageDimension.width;
        	result.height = inImageDimension.height;
        }
        else
        {
        	if( inCenter )
        	{
            	// Half of each offset is skipped at the start, which leaves the other half cut
            	// from the far edge and centres the crop.
            	result.x = xOffSet / 2;
            	result.y = yOffSet / 2;
        	}
        	else
        	{
            	result.x = 0;
            	result.y = 0;
        	}
        		
    		result.width = inImageDimension.width - xOffSet;
    		result.height = inImageDimension.height - yOffSet;
        }

        log.debug( "Best fit rectangle:" + result );
        
        return result;
    }
}
