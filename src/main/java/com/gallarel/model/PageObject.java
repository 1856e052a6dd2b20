/*
 * Holds the shared state and behaviour of every item placed on a page: a string-keyed property map
 * that stores position, size, rotation, file names and flags, with typed accessors that parse and
 * format those strings. The static parsePageObject turns a pageObject XML element into the
 * matching subclass and fills its properties, while exportToXML writes them back as child elements
 * after the background hires copy has finished and any edited temp file has been copied into the
 * object folder. File work moves images between the project temp and object folders, refusing
 * names that resolve outside them, and hires copies run on a worker thread that updates the owning
 * object's properties when done. Geometry helpers derive boundary, cached rotated bounds, hit
 * testing and how far a view has been enlarged beyond the hires image.
 */
package com.gallarel.model;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.RBSelection;
import com.gallarel.geometry.Dimension2D;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.LogMessage;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Utility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 *
 * <font class="default">
 * PageObject is the base class for all items on the page including images, 
 * text, and backgrounds. All classes that inherit from PageObject have 
 * specialized drawing, cleaning up and importing with the abstract methods
 * defined here.
 *
 */
public abstract class PageObject implements ModelDefines {

		/**
		 * Result codes a subclass can record in validationCode; NOERROR is the starting value.
		 */
		public static enum ErrorCodes { 
			NOERROR,MISSINGFILE,MISSINGHIRESFILE,CORRUPTFILE,CORRUPTHIRESFILE,
			MISSINGSHAPEFILE,MISSINGTEXTFILE,TEXTEXCEEDSBOUNDARY,MISSINGFONT
		};

		/**
		 * Every persistent attribute lives here as a string, and exportToXML writes one child
		 * element per entry, so a value added here is saved with the page.
		 */
		protected Map<String,String> properties;

		protected boolean locked;
		protected boolean selected;
		/**
		 * Set when the object's file has been edited in the temp folder; exportToXML then copies
		 * that file into the object folder and clears the flag, and prepareObjectFileForEdit stops
		 * re-copying over the edited temp file while it is set.
		 */
		public boolean modified;
		protected boolean isInitialized;

		protected RBSelection selection;

		protected ProjectComponent parentComponent;
		public ProjectCanvas parent;
		public ErrorCodes validationCode = ErrorCodes.NOERROR;

		public boolean drawAsFinal;
		/**
		 * Boundary rotated by the rotation property, cached by resetRotatedBounds; null means no
		 * rotation. setBoundary does not refresh it, so it keeps its old shape until
		 * resetRotatedBounds runs again.
		 */
		protected Shape rotatedBounds;

		/** Inner class to run the background hires copy thread */
		public class CopyHiresImageThread implements Runnable {
			/**
			 * Source file of the copy; setOrigFile only replaces it after any running copy has
			 * finished, so a copy in progress keeps reading the file it started with.
			 */
			private File origFile;
			/**
			 * Worker thread of the current copy, or null when idle; run clears it in finally,
			 * which is what makes isAlive return false and join return at once afterwards.
			 */
			private volatile Thread thread;
			private PageObject owner;

			/**
			 * Captures the enclosing page object so run can write hiresFileName back to it from
			 * the worker thread.
			 */
			public CopyHiresImageThread() {
				this.owner = PageObject.this;
			}

			public void setOrigFile(File file) {
				// Waits for any running copy to end before changing the source file; an interrupt
				// while waiting is ignored and the file is replaced anyway.
				if (this.isAlive()) {
					try {
						join();
					} catch (InterruptedException ex) {
					}
				}
				this.origFile = file;
			}

			public void start() {
				// A fresh Thread is made on each start, so one runnable serves successive copies
				// for the same page object.
				this.thread = new Thread(this);
				this.thread.start();
			}

			public void join() throws InterruptedException {
				// Reads the volatile field once into a local, because run may set it to null
				// between the check and the join.
				Thread running = this.thread;
				if (running != null) {
					running.join();
				}
			}

			public boolean isAlive() {
				Thread running = this.thread;
				if (running != null) {
					return running.isAlive();
				}
				return false;
			}

			public void run() {
				
				try {
					logger.debug("Preparing to copy hires files in worker thread...");

					// Reaches the current project through the main dialog rather than
					// parentComponent, since this runs on the worker thread.
					ProjectUtils utils = Builder.mainDialog.getCommander().getProject().projUtils;

					String projectFolder = utils.getProjectObjectFolder();

					// The copy gets a newly generated name in the object folder that keeps the
					// source's extension, so it does not overwrite an existing file.
					String newFileName = FileUtils.generateFilename(projectFolder,
							FileUtils.getExtension(origFile.getName()));
					
					File dest = new File(newFileName);

					logger.debug("Copying " + origFile.getAbsolutePath() + " to objects dir...");
					FileUtils.copyFile(origFile, dest, false);
					
					String fileName = dest.getName();
					
					logger.debug("Done copying.");


					if (fileName != null) {
						// Update associated hires value
						logger.debug("Setting object hiresname property value to " + fileName);

						// Points the owner at the new copy; exportToXML joins this thread first so
						// the saved XML carries this value.
						owner.setPropertyValue("hiresFileName", fileName);

						// Backgrounds and shapes are also tracked in the project's used-background
						// record keyed by source path, which is re-keyed here to the new hires
						// name.
						if (owner instanceof BackgroundObject || owner instanceof ShapeObject) {

							// Need to update the background record
							String sourceFilePath = origFile.getPath();
	
							String originalHiresName = null;
							if (sourceFilePath != null)
								originalHiresName = ProjectUtils.getUsedBackground(sourceFilePath);
	
							logger.debug("Background: " + origFile.getName() + ", use local: " + originalHiresName);
	
							if (originalHiresName != null) {
								String hiresNames[] = Utility.toArray(originalHiresName);
								// The record is only rewritten when it resolves to exactly one
								// name; with several names it is left unchanged.
								if (hiresNames.length == 1) {
									ProjectUtils.removeUsedBackground(sourceFilePath);
									ProjectUtils.putUsedBackground(sourceFilePath, hiresNames[0], fileName);
								}
							}
						}
					}

				} catch (Exception ex) {
					// Any failure during the copy is logged and swallowed, so hiresFileName keeps
					// its earlier value.
					ErrorHandler.logError(ex);
				} finally {
					this.thread = null;
				}
			}
		}

		/**
		 * Created on the first copyHiresFile call and reused afterwards; null until then.
		 */
		protected CopyHiresImageThread copyHiresImageThread;
		protected PropertyChangeSupport propertyChangeSupport;

		/**
		 * Shared by all page objects and by the copy thread.
		 */
		static Logger logger = Logger.getLogger(PageObject.class);
		
		/**
		 * Create page object
		 * @param parentComponent The component this belongs.
		 */
		public PageObject(ProjectComponent parentComponent) {
				this.parentComponent = parentComponent;
				// A HashMap, so property iteration and hence exported element order is not fixed.
				this.properties = new HashMap<String, String>();
				this.selected = false;
				this.drawAsFinal = false;
				this.propertyChangeSupport = new PropertyChangeSupport(this);
		}

		
		public void addPropertyChangeListener(PropertyChangeListener listener) {
			propertyChangeSupport.addPropertyChangeListener(listener);
		}

		public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
			propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
		}

		public void removePropertyChangeListener(PropertyChangeListener listener) {
			propertyChangeSupport.removePropertyChangeListener(listener);
		}

		public PropertyChangeListener[] getPropertyChangeListeners() {
			return propertyChangeSupport.getPropertyChangeListeners();
		}

		public void firePropertyChange(String propertyName,
				Object oldValue, Object newValue) {
			propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
		}


		/**
		 * Add a new property.
		 * @param name Name of the property.
		 * @param value Value of the property.
		 */
		public void addProperty(String name,String value) {
				this.properties.put(name,value);
		}

		/**
		 * Remove a property by name.
		 * @param name The name of the property to remove.
		 */
		public void removeProperty(String name) {
				this.properties.remove(name);
		}

		public ProjectComponent getParentComponent() {
				return parentComponent;
		}

		public void setParentComponent (ProjectComponent parentComponent) {
				this.parentComponent = parentComponent;
		}

		/**
		 * <font class="default">
		 * Dump the object to a string. 
		 * </font>
		 */
		@Override
		public String toString() {
				StringBuilder sb = new StringBuilder();
				// The name property may be absent, in which case null is printed.
				sb.append("\nPageObject: ").append(properties.get("name")).append("\n");
				sb.append(this.getClass().getName()). append('@').append(Integer.toHexString(hashCode()));
				sb.append("\nProperties:\n");
				sb.append(properties.toString());
				sb.append("\nEnd PageObject ").append(properties.get("name")).append("\n");
				
				return sb.toString();
		}

		/**
		 * <font class="default">
		 * Parse XML element representing the page DOM and return a PageObject constructed
		 * from the  XML data.
		 * </font>
		 *
		 * @param component The component the pageobject belongs to.
		 * @param element The XML node element this object is parsed from.
		 */
		public static PageObject parsePageObject(ProjectComponent component, Element element) throws JDOMException {
				PageObject object = null;

				// The type attribute picks the subclass case-insensitively; an unknown type
				// becomes a DefaultPageObject so its properties still load and export.
				String type = element.getAttributeValue("type");

				if( type.equalsIgnoreCase("image")) {
						object = new ImageObject(component);
				}
				else if( type.equalsIgnoreCase("video")) {
					object = new VideoObject(component);
				}
				else if( type.equalsIgnoreCase("text")) {
						object = new TextObject(component);
				}
				else if( type.equalsIgnoreCase("textArt")) {
						object = new TextArtObject(component);
				}
				else if( type.equalsIgnoreCase("link")) {
						object = new LinkObject(component);
				}
				else if ( type.equalsIgnoreCase("shape")) {
						object = new ShapeObject(component);
				}
				else if ( type.equalsIgnoreCase("line")) {
						object = new LineObject(component);
				}
				else if ( type.equalsIgnoreCase("embellishment")) {
						object = new EmbellishObject(component);
				}
				else if ( type.equalsIgnoreCase("stamp")) {
						object = new StampObject(component);
				}
				else if ( type.equalsIgnoreCase("background")) {
						object = new BackgroundObject(component);
				}
				else if ( type.equalsIgnoreCase("group")) {
						object = new GroupObject(component);
						// Nested pageObject children are parsed before the group's own properties
						// are read; the property loop below skips those elements so they do not
						// become properties.
						parseGroupObject((GroupObject)object,component,element);
				}
				else if ( type.equalsIgnoreCase("calendar")) {
						object = new CalendarObject(component);
				}
				else if ( type.equalsIgnoreCase("paint")) {
					object = new PaintObject(component);
				}				
				else if ( type.equalsIgnoreCase("spanner")) {
					object = new SpannerObject(component);
				}
				else if (type.equalsIgnoreCase("pageNumber")) {
					object = new PageNumber(component);
				}
				else {
						object = new DefaultPageObject(component);
				}
				
				// A missing locked attribute leaves the object unlocked; Boolean.valueOf treats
				// any text other than "true" in any case as false.
				String locked = element.getAttributeValue("locked");
				if (locked != null)
					object.setLocked(Boolean.valueOf(element.getAttributeValue("locked")));

				@SuppressWarnings("unchecked")
				List<Element> children = element.getChildren();
				Iterator<Element> itr = children.iterator();
				// Each non-pageObject child becomes a property holding its text; a repeated
				// element name keeps the last value, since the map holds one value per key.
				while( itr.hasNext()) {
						Element child = itr.next();
						String name = child.getName();

						if( !name.equalsIgnoreCase("pageObject"))
								object.addProperty(child.getName(),child.getText());
				}
				
				return object;
		}

		/**
		 * Parses each nested pageObject element recursively, so groups can contain groups, and
		 * calls clean on every child after adding it.
		 */
		public static void parseGroupObject(GroupObject object,ProjectComponent component, Element element) throws JDOMException {
				@SuppressWarnings("unchecked")
				List<Element> items = element.getChildren("pageObject");
				Iterator<Element> itr = items.iterator();

				while( itr.hasNext()) {
						Element node = itr.next();
						PageObject child = PageObject.parsePageObject(component,node);
						object.getGroupObjects().add(child);
						child.clean();

				}
		}

		/**
		 * <font class="default">
		 * Export the PageObject to XML representation in a JDOM element.
		 * Waits for a running hires copy to finish and, if the object was
		 * modified, copies its file from the temp folder to the object folder
		 * before writing each property as a child element.
		 * </font>
		 * 
		 * @param  typeName	The type name of the object.
		 */
		protected Element exportToXML(String typeName) throws JDOMException {

			// The running hires copy sets hiresFileName when it finishes, so waiting here keeps
			// that value out of a half-updated export; an interrupt ends the wait early and export
			// proceeds.
			if (copyHiresImageThread != null && copyHiresImageThread.isAlive()) {
				try {
					copyHiresImageThread.join();
				} catch (InterruptedException ex) {
				}
			}
			
			// Edited files live in the temp folder until export; copying before writing the XML
			// keeps the saved fileName pointing at current data, and clearing the flag stops the
			// next export copying again.
			if (this.modified) {
				copyObjectFileFromTempFolder();
				this.modified = false;
			}
				
			Element element = new Element("pageObject");
				
			element.setAttribute("type",typeName);

			// The attribute is only written when locked, matching parsePageObject, which treats a
			// missing attribute as unlocked.
			if (isLocked())
				element.setAttribute("locked", Boolean.TRUE.toString());
			
			for (String name : properties.keySet()) {
				String value = properties.get(name);
				Element el = new Element(name);
				el.setText(value);
				element.addContent(el);
			}
				
			return(element);
		}

		public abstract void init(JPanel canvas) throws Exception;

		public abstract Element exportToXML(boolean asFinal) throws JDOMException;

		public abstract void draw(Graphics graphics) throws Exception;

		public abstract void drawForPrint(Graphics graphics) throws Exception;

		public abstract void clean();

		public abstract boolean validate(LogMessage msg);

		public void resetRotatedBounds() {
			// A missing rotation parses as 0, which clears the cached shape.
			int angle = getPropertyValueInt("rotation");
			
			if (angle != 0) {
				// Save rotated boundary with page object
				// It saves from having to construct it
				// each time on demand.
				Rectangle r = getBoundary();
				// Rotates about the boundary centre. Example: a 100 by 50 box at (0,0) rotated 90
				// degrees about (50,25) has bounds x 25, y -25, width 50, height 100.
				AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(angle),
						r.x + r.width / 2, r.y + r.height / 2);
				rotatedBounds = new GeneralPath(r).createTransformedShape(at);
			} else
				rotatedBounds = null;
		}

		/**
		 * Returns true when the displayed size fits within the hires image scaled by the landscape
		 * scale factor, that is, when the view has not been enlarged past the hires data. It also
		 * returns true when no size source is found, the file is missing, or the image is tiled.
		 */
		public boolean checkImageGrowth(Rectangle bounds, Rectangle srcRect) {
			
			String fileName;
			
			int hiresWidth = 0;
			int hiresHeight = 0;
			Dimension size;

			// Stored hires_Width is trusted without checking the file; otherwise only image,
			// embellishment, stamp and shape objects read the size from disk.
			if (getPropertyValue("hires_Width") != null) {
				hiresWidth = getPropertyValueInt("hires_Width");
				hiresHeight = getPropertyValueInt("hires_Height");
			} else if (this instanceof ImageObject || this instanceof EmbellishObject ||
					this instanceof StampObject || this instanceof ShapeObject) {

				ProjectUtils utils = ProjectUtils.getCurrentProject(parentComponent).projUtils;

				String objectFolder = utils.getProjectObjectFolder();
				
				File file = null;

				if ((fileName = this.getPropertyValue("hiresFileName")) != null) {
					
					file = new File(objectFolder, fileName);
				}
					
				// Falls back to fileName when hiresFileName is unset or its file is missing from
				// the object folder.
				if (file == null || !file.exists()) {
					if ((fileName = this.getPropertyValue("fileName")) != null) {
						file = new File(objectFolder, fileName);
					}
				}
				
				if (file == null || !file.exists())
					return true;

				boolean isTile = getPropertyValueBoolean("tileFill");
				
				if (isTile)
					return true;
				
				try {
					if ((size = ImageToolKit.getImageSize(file.getAbsolutePath())) != null) {
						hiresWidth = size.width;
						hiresHeight = size.height;
						
						// Only image objects cache the measured size as properties, so other types
						// read the file on each call.
						if (this instanceof ImageObject) {
							this.setPropertyValueInt("hires_Width", size.width);
							this.setPropertyValueInt("hires_Height", size.height);
						}
					}
				} catch (Exception ignore) {
				}
			} else
				return true;
			
			float approximateScale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE);
			
			double cWidthHires = hiresWidth * approximateScale;
			double cHeightHires = hiresHeight * approximateScale;
			
			double newWidth;
			double newHeight;

			// For a cropped image the displayed size is scaled by current image size over crop
			// size: a 2000 pixel wide image cropped to 1000 and shown 500 wide counts as 1000
			// wide.
			if (this instanceof ImageObject && ((ImageObject)this).getCurrentImage() != null) {
				
				if (srcRect == null)
					srcRect = this.getSubRect();

				newWidth = (float)(((ImageObject)this).getCurrentImage().getWidth()
						* bounds.width) / srcRect.width;

				newHeight = (float)(((ImageObject)this).getCurrentImage().getHeight()
						* bounds.height) / srcRect.height;

			} else {
				newWidth = (float) bounds.width;
				newHeight = (float) bounds.height;
			}

			return !(newWidth > cWidthHires || newHeight > cHeightHires);
		}
		
		/**
		 * Same size lookup and view size as checkImageGrowth, but returns the ratio of view size
		 * to scaled hires size, or 1 by 1 when the view fits or no size is found.
		 */
		public Dimension2D.Double getImageGrowth(Rectangle bounds, Rectangle srcRect) {
			
			double factorX = 1.0;
			double factorY = 1.0;
			String fileName;
			
			int hiresWidth = 0;
			int hiresHeight = 0;
			Dimension size;

			if (getPropertyValue("hires_Width") != null) {
				hiresWidth = getPropertyValueInt("hires_Width");
				hiresHeight = getPropertyValueInt("hires_Height");
			} else if (this instanceof ImageObject || this instanceof EmbellishObject ||
					this instanceof StampObject || this instanceof ShapeObject) {

				ProjectUtils utils = ProjectUtils.getCurrentProject(parentComponent).projUtils;

				String objectFolder = utils.getProjectObjectFolder();
				
				File file = null;

				if ((fileName = this.getPropertyValue("hiresFileName")) != null) {
					
					file = new File(objectFolder, fileName);
				}
					
				if (file == null || !file.exists()) {
					if ((fileName = this.getPropertyValue("fileName")) != null) {
						file = new File(objectFolder, fileName);
					}
				}
				
				// Missing file and tiled fill both report no growth.
				if (file == null || !file.exists())
					return new Dimension2D.Double(factorX, factorY);

				boolean isTile = getPropertyValueBoolean("tileFill");
				
				if (isTile)
					return new Dimension2D.Double(factorX, factorY);
				
				try {
					if ((size = ImageToolKit.getImageSize(file.getAbsolutePath())) != null) {
						hiresWidth = size.width;
						hiresHeight = size.height;
						
						if (this instanceof ImageObject) {
							this.setPropertyValueInt("hires_Width", size.width);
							this.setPropertyValueInt("hires_Height", size.height);
						}
					}
				} catch (Exception ignore) {
				}
			} else
				return new Dimension2D.Double(factorX, factorY);

			// Example: with a scale of 0.5 a 2000 by 1500 hires gives 1000 by 750; a 1500 by 600
			// view gives factors 1.5 and 0.8.
			float approximateScale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE);
			
			double cWidthHires = hiresWidth * approximateScale;
			double cHeightHires = hiresHeight * approximateScale;
			
			double newWidth;
			double newHeight;

			if (this instanceof ImageObject && ((ImageObject)this).getCurrentImage() != null) {
				
				if (srcRect == null)
					srcRect = this.getSubRect();

				newWidth = (float)(((ImageObject)this).getCurrentImage().getWidth()
						* bounds.width) / srcRect.width;

				newHeight = (float)(((ImageObject)this).getCurrentImage().getHeight()
						* bounds.height) / srcRect.height;

			} else {
				newWidth = (float) bounds.width;
				newHeight = (float) bounds.height;
			}

			// need to  compare size of view with size of actual image file
			if (newWidth > cWidthHires || newHeight > cHeightHires) {
				factorX = newWidth / cWidthHires;
				factorY = newHeight / cHeightHires;
				return new Dimension2D.Double(factorX, factorY);
			}
				
			return new Dimension2D.Double(factorX, factorY);
		}
		
		public abstract void setObjectRect(Rectangle rect);

		/**
		 * <font class="default">
		 * Get the value for the named property.
		 * @param name	Name of the property.
		 * @return Returns a String having the property's value.
		 * </font>
		 */
		public String getPropertyValue(String name) {
			return this.properties.get(name);
		}

		/**
		 * <font class="default">
		 * Update the value for a named property.
		 * @param name	Name of the property to update.
		 * @param value New value of the property.
		 * </font>
		 */
		public void setPropertyValue(String name,String value) {
			// Null names or values are ignored rather than stored, unlike addProperty.
			if( name == null || value == null) return;
				this.properties.put(name,value);
		}

		/**
		 * <font class="default">
		 * Property value accessor to get a properties value as an integer.
		 * @return	Property value.
		 * </font>
		 */
		public int getPropertyValueInt(String property) {
			// Missing properties read as 0. A value such as "12.7" fails integer parsing and is
			// read as a double then truncated to 12; text that is not a number at all reads as 0.
			try {
				String value = this.properties.get(property);
				if (value == null)
					value = "0";

				return Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
				double dValue;

				dValue = this.getPropertyValueDouble(property);
				logger.debug("Checking if " + property + " int is double: " + dValue);
				return (int) dValue;
			}
		}

		/** 
		 * <font class="default">
		 * Property value accessor to set a properties value as an integer.
		 * </font>
		 */
		public void setPropertyValueInt(String property,int value) {
			if (property == null) return;              
				this.properties.put(property,Integer.toString(value));
		}

		public boolean getPropertyValueBoolean(String property) {
			// Boolean.valueOf gives false for a missing property or any text other than "true" in
			// any case.
			Boolean value = Boolean.valueOf(this.properties.get(property));
			return value.booleanValue();
		}

		public void setPropertyValueBoolean(String property,boolean value) {
			if (property == null) return;
				Boolean boolValue = value;
				this.properties.put(property,boolValue.toString());
		}

		public double getPropertyValueDouble(String property) {
			try {
				String value = this.properties.get(property);
				// Missing or unparsable values both read as 0.0.
				if (value == null)
					value = "0.0";

				return Double.parseDouble(value);
			} catch (NumberFormatException nfe) {
				return 0D;
			}
		}

		/** 
		 * <font class="default">
		 * Property value accessor to set a properties value as a double.
		 * </font>
		 */
		public void setPropertyValueDouble(String property,double value) {
			if (property == null) return;
				this.properties.put(property,Double.toString(value));				
		}

		public boolean isInitialized() {
			return isInitialized;
		}

		public boolean isSpanning() {
			// Any spannerId, even "0", counts as spanning here, while findLinkedObject ignores ids
			// of 0 or less.
			if (this.getPropertyValue("spannerId") != null)
				return true;
			else
				return false;
		}

		/** Search adjacent left page (one behind) to begin, then
		 *  search to right afterwards.
		 */
		public PageObject findLinkedObject() {
			
			// Looks on the prior sibling page first and only tries the next sibling when nothing
			// matched there; returns null without a parent component.
			PageObject object = null;

			if (parentComponent == null)
				return object;

			ProjectComponent component = parentComponent.getPriorSibling();
			
			if (component != null) {
				object = findLinkedObject(component);

				if (object == null) {
					component = parentComponent.getNextSibling();
					if (component != null)
						object = findLinkedObject(component);
				}
			} else {
				component = parentComponent.getNextSibling();
				if (component != null)
					object = findLinkedObject(component);
			}

			return object;
		}

		public PageObject findLinkedObject(ProjectComponent component) {
			
			PageObject object = null;
			// A missing or non-numeric spannerId parses to 0 and is rejected; the first object on
			// the page with an equal id wins.
			int id = getPropertyValueInt("spannerId");
			
			if (id <= 0)
				return null;
			
			for (PageObject obj : component.getPageObjects()) {
				
				if (obj.getPropertyValueInt("spannerId") == id) {
					object = obj;
					break;
				}
			}

			return object;
		}

		public boolean isSelected () {
				// Requires a selection object as well as the flag, so an object flagged selected
				// before it has a selection reports false.
				return (this.selected && this.selection != null) ? true : false;
		}

		public void setSelected (boolean state) {
				boolean oldValue = this.selected;
				this.selected = state;
				// PropertyChangeSupport sends no event when the old and new values are equal.
				firePropertyChange("setSelected", oldValue, state);
		}

		public boolean isLocked () {
				return this.locked;
		}

		public void setLocked (boolean state) {
				this.locked = state;
				
				if (!this.isSpanning())
					return;
				
				PageObject object = this.findLinkedObject();
				
				if (object == null)
					return;
					
				// The linked object's field is written directly rather than through setLocked,
				// which would find this object again and call back into it.
				object.locked = state;
					
		}

		public void setInitFlag (boolean state) {
				this.isInitialized = state;
		}

		public Rectangle getBoundary() {
				// Missing position or size properties read as 0.
				Rectangle boundary = new Rectangle();

				boundary.x = getPropertyValueInt("startX");
				boundary.y = getPropertyValueInt("startY");
				boundary.width = getPropertyValueInt("width");
				boundary.height = getPropertyValueInt("height");

				return(boundary);
		}

		public Rectangle getRotatedBounds() {
			// With a rotation the result is the axis-aligned box around the rotated shape, which
			// is larger than the unrotated boundary.
			if (rotatedBounds != null)
				return rotatedBounds.getBounds();
			else
				return getBoundary();
		}

		public void setBoundary(Rectangle boundary) {
			Rectangle oldBounds = this.getBoundary();

			this.setPropertyValueInt("startX",boundary.x);        
			this.setPropertyValueInt("startY",boundary.y);        
			this.setPropertyValueInt("width",boundary.width);        
			this.setPropertyValueInt("height",boundary.height);

			// Rectangle compares by value, so setting identical bounds fires no event.
			firePropertyChange("setBoundary", oldBounds, boundary);
				
		}

		/**
		 * Returns the horizontal offset, plus or minus the canvas width, between this object's
		 * page and the other page of the spread. The active page is the left slot unless it is
		 * empty or is this object's own page, in which case it is the right slot; when the active
		 * page is the right slot the shift is negative.
		 */
		public int getSpanningXShift() {

			ProjectComponent activePage = null; 
			ProjectComponent canvasPage;
			
			int projectXShift = ProjectDefines.CanvasWidth;

			ProjectComponent components[] = Builder.mainDialog.getCanvas().getPageSpread();
			
			if (components[0] != null && components[0] != parentComponent)
				activePage = components[0];
			else
				activePage = components[1];

			canvasPage = components[1];

			if (activePage == canvasPage)
				projectXShift = -projectXShift;
			
			return projectXShift;
		}
		
		public void setSubRect (Rectangle sub) {
			// An empty or non-positive crop removes all five crop properties instead of storing a
			// zero rectangle.
			if (sub != null && sub.width > 0 && sub.height > 0) {
				setPropertyValueBoolean("SubImage",true);
				setPropertyValueInt("sX",sub.x);
				setPropertyValueInt("sY",sub.y);
				setPropertyValueInt("sW",sub.width);        
				setPropertyValueInt("sH",sub.height);
			} else {
				removeProperty("SubImage");
				removeProperty("sX");
				removeProperty("sY");
				removeProperty("sW");
				removeProperty("sH");
			}
		}

		public Rectangle getSubRect () {
				// Returns a zero rectangle when no crop is stored, so callers check hasSubRect
				// first.
				Rectangle subRect = new Rectangle();

				subRect.x = getPropertyValueInt("sX");
				subRect.y = getPropertyValueInt("sY");
				subRect.width = getPropertyValueInt("sW");
				subRect.height = getPropertyValueInt("sH");

				return(subRect);
		}
		
		public boolean hasSubRect() {
			// All three are needed: the flag plus stored width and height.
			if( this.getPropertyValueBoolean("SubImage")
					&& this.getPropertyValue("sW") != null 
					&& this.getPropertyValue("sH") != null ) 
				return true;
			else 
				return false;
		}

		public Point getPosition() {
				Point location = new Point();

				location.x = getPropertyValueInt("startX");
				location.y = getPropertyValueInt("startY");

				return(location);
		}

		public void setPosition(Point position) {
				this.setPropertyValueInt("startX",position.x);        
				this.setPropertyValueInt("startY",position.y);        
		}

		public boolean containsPoint(Point point) {
			boolean result = false;

			Rectangle bounds = this.getBoundary();

			// When a rotated shape exists its result replaces the boundary test rather than adding
			// to it.
			result = bounds.contains(point);

			if (rotatedBounds != null)
				result = rotatedBounds.contains(point);


			// A selected object also counts as hit when the point lands on one of its selection
			// anchors, which can lie outside the shape.
			if (! result && this.isSelected()) {
				result = this.selection.getAnchor(point) != null; 
			}

			return result;
		}

		public boolean intersects(Rectangle rect) {

			if (rotatedBounds != null)
				return rotatedBounds.intersects(rect);
			else
				return rect.intersects(this.getBoundary());

		}

		public abstract void setRotation(int rotation);
		
		public RBSelection getSelection () {
				return this.selection;
		}

		public CopyHiresImageThread getHiResImageThread () {
				return copyHiresImageThread;
		}

		public void drawOutline(Graphics graphics)
		{
			Graphics2D g2D = (Graphics2D)graphics;

			graphics.setColor(Color.GRAY);
			Stroke saveStroke = g2D.getStroke();
			// One unit drawn, two skipped, giving a dotted gray outline; the previous stroke is
			// restored afterwards.
			float dash[] = {1.0f,2.0f};
			g2D.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash,0.0f));
			if (rotatedBounds != null) {
				g2D.draw(rotatedBounds);
			} else {
				Rectangle bounds = this.getBoundary();
				graphics.drawRect(bounds.x,bounds.y,bounds.width,bounds.height);
			}
			g2D.setStroke(saveStroke);

		}


	/**
	 * Copies the object's file into the project temp folder for editing and returns that temp
	 * file, or null when there is no fileName, the name resolves outside either folder, or the
	 * file exists in neither folder.
	 */
	public File prepareObjectFileForEdit() {

		String fileName = getPropertyValue("fileName");
		File tempFile = null;

		if (fileName != null) {

			ProjectUtils utils = ProjectUtils.getCurrentProject(parentComponent).projUtils;

			String objectFolder = utils.getProjectObjectFolder();

			// Names such as "../x.png" that resolve outside the object folder or the temp folder
			// are refused before any file is touched.
			if (!isInsideFolder(objectFolder, fileName)
					|| !isInsideFolder(utils.getProjectTempFolder(), fileName)) {
				return tempFile;
			}

			File objectFile = new File(objectFolder,fileName);

			// The object folder copy is preferred; the temp folder is the fallback source.
			if (!objectFile.exists()) {

				// Check project directory in temp folder
				objectFile = new File(utils.getProjectTempFolder(),fileName);

			}

			if (objectFile.exists()) {
				String tempFolder = utils.getProjectTempFolder();

				tempFile = new File(tempFolder,fileName);

				// Once edited, the temp file is not overwritten, so repeated edits build on
				// earlier changes.
				if (!this.modified) {
					FileUtils.copyFile(objectFile,tempFile);
				}

			}
		}

		return tempFile;
	}

	/**
	 * Copies the edited temp file back over the object folder file of the same name; does nothing
	 * without a fileName or when the name resolves outside either folder.
	 */
	public void copyObjectFileFromTempFolder() {

		String fileName = getPropertyValue("fileName");

		if (fileName != null) {

			ProjectUtils utils = ProjectUtils.getCurrentProject(parentComponent).projUtils;

			String objectFolder = utils.getProjectObjectFolder();
			String tempFolder = utils.getProjectTempFolder();

			if (!isInsideFolder(objectFolder, fileName) || !isInsideFolder(tempFolder, fileName))
				return;

			File objectFile = new File(tempFolder,fileName);
			File destFile = new File(objectFolder,fileName);

			FileUtils.copyFile(objectFile,destFile);

		}

	}

	/**
	 * Canonical paths resolve "..", "." and links before comparing. The trailing separator stops a
	 * sibling such as "objects2" matching base "objects", and a name resolving to the folder
	 * itself returns false. An IOException is treated as outside.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			String base = new File(folder, ".").getCanonicalPath();
			String path = new File(folder, name).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Goes through setPropertyValue, so null values are not copied, and target properties missing
	 * from this object are kept.
	 */
	public void copyPropertiesTo(PageObject pageObject) {

		for (String propName : this.properties.keySet()) {
			pageObject.setPropertyValue(propName,this.properties.get(propName));
		}

	}

	public Set<String> getPropertyKeys () {
		// The map's live key view: removing keys through it removes properties.
		return properties.keySet();
	}

	public void clearProperties() {
		this.properties.clear();
	}

	/**
	 * Routine for printing uses the given file if available
	 * otherwise uses regular image
	 * 
	 * @return BufferedImage for printing
	 * @throws Exception
	 */
	public BufferedImage getPrintImage(String printFileName) throws Exception {

		BufferedImage image = null;

		ProjectUtils utils = ProjectUtils.getCurrentProject(this.parentComponent).projUtils;

		String objectFolder = utils.getProjectObjectFolder();

		File file = null;

		if (printFileName != null) {
			file = new File(objectFolder, printFileName);
		}

		String fileName;
		
		if (file == null || !file.exists()) {
			if ((fileName = this.getPropertyValue("fileName")) != null) {
				file = new File(objectFolder, fileName);
			}
		}

		if (file != null && file.exists()) {
			image = ImageToolKit.loadImage(file.getAbsolutePath(), 2, false);
		}
		
		return image;
	}

	/**
	 * Copies the given file to the project object folder
	 * in a worker thread.
	 * @param origFile
	 */
	public void copyHiresFile(File origFile) {

		// One worker object per page object; setOrigFile waits for any earlier copy before the new
		// one starts.
		if (this.copyHiresImageThread == null)
			this.copyHiresImageThread = new CopyHiresImageThread();

		this.copyHiresImageThread.setOrigFile(origFile);			

		this.copyHiresImageThread.start();
	}

}
