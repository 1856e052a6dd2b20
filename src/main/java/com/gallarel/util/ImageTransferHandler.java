package com.gallarel.util;

import com.gallarel.framework.Builder;
import com.gallarel.framework.gallery.ListFileTransfer;
import com.gallarel.framework.ui.BackgroundList;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.PageTemplate;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddEmbellishmentAction;
import com.gallarel.ui.actions.AddImageAction;
import com.gallarel.ui.actions.AddShapeAction;
import com.gallarel.ui.actions.AddStampAction;
import com.gallarel.ui.actions.AddTextArtAction;
import com.gallarel.ui.actions.BackgroundAction;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.ui.undo.Undo_PropertyEdit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.jdom.Text;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ImageTransferHandler extends TransferHandler {
	
	@Override
	public boolean importData (JComponent c, Transferable t) 
	{
		boolean result = false;
		
		if (!canImport(c, t.getTransferDataFlavors())) {
			return false;
		}
		DataFlavor preferredFlavor = getBestSupportedFlavor(t.getTransferDataFlavors());
		if (preferredFlavor == null) {
			return false;
		}
		try {
			if (preferredFlavor.equals(DataFlavor.javaFileListFlavor)) {
				List list = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
				for (int i = 0; i < list.size(); i++) {
					File file = (File)list.get(i);
					
					// Get the extension
					String extension = FileUtils.getExtensionOnly(file.getName());
					extension = extension.toLowerCase();

					// disallow dir and files without extension
					if (file.isDirectory() || extension.length() <= 0) {
						ErrorHandler.handleError("File/Directory: " + file.getName() + " import is not supported.");
						continue;
					}
					
					if (file.exists()) {
						if ("jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa".indexOf(extension) >= 0) {
							AddImageAction addAction = (AddImageAction)ActionFactory.getAction(AddImageAction.class);
							addAction.addImageObject(null, file.getAbsolutePath());
							result = true;
						} else if ("au,wav,mp3,aif,aiff,mid,midi,m4a,aac,3gp".indexOf(extension) >= 0) {
							Builder.mainDialog.getCommander().addPastedAudio(file);
							result = true;
						} else {
							ErrorHandler.handleError("The file \"" + file.getName() + "\" can only be added by clicking on the appropriate icon on the toolbar or Control Panel.");
						}
					} else {
						ErrorHandler.handleError("File: \"" + file.getAbsolutePath() + "\"\ndoes not exist.");
					}
				}
			} else if (preferredFlavor.equals(DataFlavor.imageFlavor)) {
				Image image = (Image)t.getTransferData(DataFlavor.imageFlavor);
				if (image != null) {
					File file = saveImageToTempFile(image);
					Builder.mainDialog.getCommander().addPastedImage(file);
					result = true;
					return result;
				}
			} else if (preferredFlavor.equals(DataFlavor.stringFlavor)) {
				String data = (String)t.getTransferData(DataFlavor.stringFlavor);
				File file = saveTextToDocumentFile(data);
				Builder.mainDialog.getCommander().addPastedText(file);
				result = true;
			}
		} catch (IOException e) {
		} catch (UnsupportedFlavorException ex) {
		}
		
		return result;
	}
	
	public boolean importData(JComponent component, Transferable transferable, Point location)
	{
		boolean result = false;
		
		// First check to see if it can be imported
		if (!canImport(component, transferable.getTransferDataFlavors())) {
			return false;
		}
		
		// Now get the best matching dataflavor
		DataFlavor preferredFlavor = getBestSupportedFlavor(transferable.getTransferDataFlavors());
		if (preferredFlavor == null) {
			return false;
		}
		
		// Get the data if it matches a particular dataflavor
		try {
			if (preferredFlavor.equals(DataFlavor.javaFileListFlavor)) {
				List<?> list = (List<?>)transferable.getTransferData(DataFlavor.javaFileListFlavor);
				for (int i = 0; i < list.size(); i++) {
					File file = (File)list.get(i);

					// Get the extension
					String extension = FileUtils.getExtensionOnly(file.getName());
					extension = extension.toLowerCase();
					
					// disallow dir and files without extension
					if (file.isDirectory() || extension.length() <= 0) {
						ErrorHandler.handleError("File/Directory: " + file.getName() + " import is not supported.");
						continue;
					}

					if (file.exists()) {
						if ("jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa".indexOf(extension) >= 0) {
							int width = ProjectDefines.CanvasWidth/2;
							int height = 300;
							Rectangle bounds = new Rectangle(location.x-width/2, location.y-height/2, width, height);
							AddImageAction addAction = (AddImageAction)ActionFactory.getAction(AddImageAction.class);
							addAction.addImageObject(bounds, file.getAbsolutePath());
							result = true;
						} else if ("au,wav,mp3,aif,aiff,mid,midi,m4a,aac,3gp".indexOf(extension) >= 0) {
							Builder.mainDialog.getCommander().addPastedAudio(file);
							result = true;
						} else if (extension.compareTo(Res.get("proj_nodot_ext")) == 0) {
							Builder.handleOpenFileRequest(file);
						} else {
							ErrorHandler.handleError("The file \"" + file.getName() + "\" can only be added by clicking on the appropriate icon on the toolbar or Control Panel.");
						}
					} else {
						ErrorHandler.handleError("File: \"" + file.getAbsolutePath() + "\"\ndoes not exist.");
					}
				}
			} else if (preferredFlavor.equals(DataFlavor.imageFlavor)) {
				Image image = (Image)transferable.getTransferData(DataFlavor.imageFlavor);
				if (image != null) {
					File file = saveImageToTempFile(image);
					Builder.mainDialog.getCommander().addPastedImage(file);
					result = true;
				}
			} else if (preferredFlavor.equals(CanvasObjectFlavors.embellishmentFlavor)) {
				Object data = transferable.getTransferData(preferredFlavor);
				File file = (File)data;
				AddEmbellishmentAction addEmbActionAction = (AddEmbellishmentAction)ActionFactory.getAction(AddEmbellishmentAction.class);
				addEmbActionAction.addEmbellishObject(new String[]{file.getAbsolutePath()}, 1, location);
				result = true;
			} else if (preferredFlavor.equals(CanvasObjectFlavors.backgroundFlavor)) {
				Object data = transferable.getTransferData(preferredFlavor);
				BackgroundList.BackgroundTransferData backTransferData = (BackgroundList.BackgroundTransferData)data;
				File file = backTransferData.getFile();
				BackgroundAction bckgAction = (BackgroundAction)ActionFactory.getAction(BackgroundAction.class);
				bckgAction.setBackground(file.getAbsolutePath(), backTransferData.isAddAsPhoto(), location);
				result = true;
			} else if (preferredFlavor.equals(DataFlavors.ITEM_FLAVOR)) {
				// a background dragged from the backgrounds gallery's list
				List<File> files = ((ListFileTransfer)transferable.getTransferData(preferredFlavor)).getFiles();
				if (!files.isEmpty()) {
					BackgroundAction bckgAction = (BackgroundAction)ActionFactory.getAction(BackgroundAction.class);
					bckgAction.setBackground(files.get(0).getAbsolutePath(), false, location);
					result = true;
				}
			} else if (preferredFlavor.equals(CanvasObjectFlavors.stampFlavor)) {
				Object data = transferable.getTransferData(preferredFlavor);
				FileImageTracker fileImageTracker = (FileImageTracker)data;
				File file = new File(fileImageTracker.getPath());
				AddStampAction stampAction = (AddStampAction)ActionFactory.getAction(AddStampAction.class);
				
				Dimension size = null;
				try {
					size = ImageToolKit.getImageSize(file.getAbsolutePath());
				} catch (Exception ex) {
					size = new Dimension(ProjectDefines.CanvasWidth/2, 300);
				}
				int width = (int)(size.width*ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE));
				int height = (int)(size.height*ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE));
				
				// Find if it is an SVG
				String extension = FileUtils.getExtensionOnly(file.getName());
				if (extension.toLowerCase().contentEquals("svg") || extension.toLowerCase().contentEquals("svgz")) {
					float scale = (300*ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE)); // to get svg scaling to match 300 dpi bitmap
					width = Math.round((size.width/72.0F)*scale);
					height = Math.round((size.height/72.0F)*scale);
				}
				
				Rectangle bounds = new Rectangle(location.x-width/2, location.y-height/2, width, height);
				Object other = fileImageTracker.getOther();
				int fillColor = Color.BLACK.getRGB();
				if (other != null) {
					fillColor = ((Integer)other).intValue();
				}
				stampAction.addStampObject(bounds, file.getAbsolutePath(), fillColor);
				result = true;
			} else if (preferredFlavor.equals(CanvasObjectFlavors.shapeFlavor)) {
				String shapeName = (String)transferable.getTransferData(preferredFlavor);
				AddShapeAction shapeAction = (AddShapeAction)ActionFactory.getAction(AddShapeAction.class);
				String[] values = new String[1];
				values[0] = shapeName;
				shapeAction.doNewShape(values, location);
				result = true;
			} else if (preferredFlavor.equals(CanvasObjectFlavors.pageTemplateFlavor)) {
				Object data = transferable.getTransferData(preferredFlavor);
				File file = (File)data;
				Builder.mainDialog.getCanvas().setSelectedObject(null);
				Builder.mainDialog.getAlbumEditPanel().selectPageObjects(null);
				ProjectComponent pc = Builder.mainDialog.getCanvas().getCurrentRendering();
				if (pc != null) {
					if (!pc.isLocked()) {
						Page page = (Page) pc;
						if (page.setPageTemplate(file)) {
							page.setPageTemplateTexts(file);
							importPageTemplateObjects(pc, file);
							result = true;
						}
					}
				}
			} else if (preferredFlavor.equals(CanvasObjectFlavors.textArtFlavor)) {
				Object data = transferable.getTransferData(preferredFlavor);
				File file = (File)data;
				AddTextArtAction addAction = (AddTextArtAction)ActionFactory.getAction(AddTextArtAction.class);
				addAction.addTextArtObject(file, location);
				result = true;
			}
		} catch (IOException e) {
		} catch (UnsupportedFlavorException ex) {
		}
		
		Builder.mainDialog.getFrame().requestFocus();		// give the focus back to the main frame
		return result;
	}
	
	public boolean importData (JComponent c, PageObject pageObject, Transferable t) 
	{
		boolean result = false;
		
		if (!canImport(c, t.getTransferDataFlavors())) {
			return false;
		}
		DataFlavor preferredFlavor = getBestSupportedFlavor(t.getTransferDataFlavors());
		if (preferredFlavor == null) {
			return false;
		}
		try {
			if (preferredFlavor.equals(DataFlavor.javaFileListFlavor)) {
				List list = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
				for (int i = 0; i < list.size(); i++) {
					File file = (File)list.get(i);
					
					// Get the extension
					String extension = FileUtils.getExtensionOnly(file.getName());
					extension = extension.toLowerCase();
					
					// disallow dir and files without extension
					if (file.isDirectory() || extension.length() <= 0) {
						ErrorHandler.handleError("File/Directory: " + file.getName() + " import is not supported.");
						continue;
					}
					
					if (file.exists()) {
						if ("jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa".indexOf(extension) >= 0) {
							if (pageObject.getPropertyValue("fileName") == null) {
								result = applyImageFile(pageObject, file);
							} else {
								AddImageAction addAction = (AddImageAction)ActionFactory.getAction(AddImageAction.class);
								addAction.addImageObject(null, file.getAbsolutePath());
								result = true;
							}
						} else if ("au,wav,mp3,aif,aiff,mid,midi,m4a,aac,3gp".indexOf(extension) >= 0) {
							Builder.mainDialog.getCommander().addPastedAudio(file);
							result = true;
						} else {
							ErrorHandler.handleError("The file \"" + file.getName() + "\" is not supported by " + Res.get("AppName") + ".");
						}
					} else {
						ErrorHandler.handleError("File: \"" + file.getAbsolutePath() + "\"\ndoes not exist.");
					}
				}
			} else if (preferredFlavor.equals(DataFlavor.imageFlavor)) {
				Image image = (Image)t.getTransferData(DataFlavor.imageFlavor);
				if (image != null) {
					File file = saveImageToTempFile(image);
					if (pageObject.getPropertyValue("fileName") == null) {
						result = applyImageFile(pageObject, file);
					} else {
						Builder.mainDialog.getCommander().addPastedImage(file);
						result = true;
					}
				}
			} else if (preferredFlavor.equals(CanvasObjectFlavors.backgroundFlavor)) {
				Object data = t.getTransferData(preferredFlavor);
				BackgroundList.BackgroundTransferData backTransferData = (BackgroundList.BackgroundTransferData)data;
				if (pageObject.getPropertyValue("fileName") == null) {
					result = applyImageFile(pageObject, backTransferData.getFile());
				} else {
					Builder.mainDialog.getCommander().addPastedImage(backTransferData.getFile());
					result = true;
				}
			}
		} catch (IOException e) {
		} catch (UnsupportedFlavorException ex) {
		}

		return result;
	}
	
	@Override
	public boolean canImport (JComponent component, DataFlavor[] flavors)
	{
		for (DataFlavor flavor : flavors) {
			if (DataFlavor.javaFileListFlavor.equals(flavor)) {
				return true;
			} else if (DataFlavor.imageFlavor.equals(flavor)) {
				return true;
			} else if (DataFlavor.stringFlavor.equals(flavor)) {
				return true;
			} else if (CanvasObjectFlavors.embellishmentFlavor.equals(flavor)) {
				return true;
			} else if (CanvasObjectFlavors.backgroundFlavor.equals(flavor)) {
				return true;
			} else if (DataFlavors.ITEM_FLAVOR.equals(flavor)) {
				return true;
			} else if (CanvasObjectFlavors.stampFlavor.equals(flavor)) {
				return true;
			} else if (CanvasObjectFlavors.shapeFlavor.equals(flavor)) {
				return true;
			} else if (CanvasObjectFlavors.pageTemplateFlavor.equals(flavor)) {
				return true;
			} else if (CanvasObjectFlavors.textArtFlavor.equals(flavor)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static DataFlavor getBestSupportedFlavor(DataFlavor[] flavors)
	{
		for (DataFlavor flavor : flavors) {
			if (flavor.equals(DataFlavor.imageFlavor)) {
				return flavor;
			} else if (flavor.equals(DataFlavor.stringFlavor)) {
				return flavor;
			} else if (flavor.equals(DataFlavor.javaFileListFlavor)) {
				return flavor;
			} else if (flavor.equals(CanvasObjectFlavors.embellishmentFlavor)) {
				return flavor;
			} else if (flavor.equals(CanvasObjectFlavors.backgroundFlavor)) {
				return flavor;
			} else if (flavor.equals(DataFlavors.ITEM_FLAVOR)) {
				return flavor;
			} else if (flavor.equals(CanvasObjectFlavors.stampFlavor)) {
				return flavor;
			} else if (flavor.equals(CanvasObjectFlavors.shapeFlavor)) {
				return flavor;
			} else if (flavor.equals(CanvasObjectFlavors.pageTemplateFlavor)) {
				return flavor;
			} else if (flavor.equals(CanvasObjectFlavors.textArtFlavor)) {
				return flavor;
			}
		}
		return null;
	}
	
	private static File saveImageToTempFile(Image image) throws IOException
	{
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D g2d = bufferedImage.createGraphics();
		g2d.drawImage(image, 0, 0, null);
		g2d.dispose();
		
		// write the image as a png into the project's object folder
		File temp = new File(FileUtils.generateFilename(Builder.mainDialog.getCommander().project.projUtils.getProjectObjectFolder(), ".png"));
		ImageIO.write(bufferedImage, "png", temp);
		return temp;
	}
	
	private static File saveTextToDocumentFile(String text) 
	{
		// write the text as a document into the project's object folder
		File temp = new File(FileUtils.generateFilename(Builder.mainDialog.getCommander().project.projUtils.getProjectObjectFolder(), ".srw"));
		try {
			XMLOutputter output = new XMLOutputter(Format.getRawFormat().setIndent(" "));
			String start = "<document><paragraph><content fontsize=\"12\" fontname=\"Serif\">";
			String end = "</content></paragraph></document>";
			text = Utility.stripNonValidXMLCharacters(text);
			FileOutputStream fos = new FileOutputStream(temp);
			try {
				byte[] bytes = start.getBytes();
				fos.write(bytes, 0, bytes.length);
				output.output(new Text(text), fos);
				bytes = end.getBytes();
				fos.write(bytes, 0, bytes.length);
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
	
		return temp;
	}
	
	private static boolean applyImageFile(PageObject pageObject, File file)
	{
		boolean result = false;
		
		GroupObject group = GroupObject.getObjectsGroup(pageObject.getParentComponent(), pageObject);
		if (group != null) {
			group.setFillGroupArrangement(file.getAbsolutePath());
			result = true;
		} else {
			// Create the undo object first
			Undo_PropertyEdit undoAction = new Undo_PropertyEdit(pageObject, "Add Photo", "fileName", null);
			undoAction.addElement("originalFile", null);
			undoAction.addElement("hiresFileName", null);
			
			// Send the undoaction back
			Builder.mainDialog.getUndo().postEdit(undoAction);
			
			// Warn if the image is too small
			AddImageAction addAction = (AddImageAction)ActionFactory.getAction(AddImageAction.class);
			if (!addAction.checkImageSize(file.getPath(), pageObject.getBoundary())) {
				// Show an error
				String msg = MessageFormat.format(Res.get("AddImageAction.smallSize.msg"), file.getName());
				MsgDlgWithCheckBox msgb = new MsgDlgWithCheckBox(Builder.mainDialog.getFrame(), msg, Res.get("AddImageAction.smallSize.msg.title"), "SmallPhotoAddKey", true, 450);
				if (!msgb.ok) {
					return false;
				}
			}	
			
			// Copy the file into the object folder
			Project project = ProjectUtils.getCurrentProject(pageObject.getParentComponent());
			File temp = new File(FileUtils.generateFilename(project.projUtils.getProjectObjectFolder(), FileUtils.getExtension(file.getName())));
			
			// Try copying the image to scaled versions
			String scaledfileName = null;	
			Dimension size = null;
			try {
				scaledfileName = ImageToolKit.copyImage(file.getAbsolutePath(), temp.getAbsolutePath());
				size = ImageToolKit.getImageSize(file.getAbsolutePath());
				
				// Now copy the original to the hires name
				pageObject.copyHiresFile(file);
			} catch (Exception ex) {
				ErrorHandler.handleError(ex, "An error was encountered while copying the image to the " + Res.get("Common.project") + " object folder.");
			}
			
			// If I got the file, set it
			if (scaledfileName != null) {
				pageObject.setPropertyValue("fileName", scaledfileName);
				pageObject.setPropertyValue("originalFile", file.getAbsolutePath());
				if (size != null) {
					pageObject.setPropertyValueInt("hires_Width", size.width);
					pageObject.setPropertyValueInt("hires_Height", size.height);
				}
				pageObject.setInitFlag(false);
				pageObject.setPropertyValueBoolean("templateobj", true);
				((ImageObject)pageObject).setBestFit();
				String value = Prefs.getInstance().getProperty("autoCaptions");
				if (value != null && Boolean.valueOf(value)) {
					Page page = (Page)pageObject.getParentComponent();
					Builder.mainDialog.getCommander().addCaption(page, pageObject, FileUtils.getFileNameExtensionRemoved(file.getName()));
				}
				
				int selectedIndex = pageObject.getParentComponent().getPageObjects().indexOf(pageObject);
				if (selectedIndex >= 0) {
					// Now set the selected object
					Builder.mainDialog.getCanvas().setSelectedObject(pageObject);
					try {
						pageObject.init(Builder.mainDialog.getCanvas());
					} catch (Exception ex) {}
					
					// Reset the anchors to the object's boundary
					((ImageObject)pageObject).resetAnchors(pageObject.getBoundary());
					
					// Set them selected
					ArrayList selections = new ArrayList();
					selections.add(pageObject);
					Builder.mainDialog.getAlbumEditPanel().selectPageObjects(selections);	
				}
				
				// Say the project is touched
				Builder.mainDialog.setProjectDirty();
				result = true;
			}
		}	
		
		return result;
	}
	
	private static void importPageTemplateObjects(ProjectComponent pc, File file)
	{
		PageTemplate pt = PageTemplate.importPageTemplateFromFile(file);
		List<PageObject> objs = pt.getPageObjects();
		Undo_AddEdit undoAddAction = null;
		
		// Loop through the objects on the page template
		// ignore images and text objects
		for (PageObject pageObject : objs) {
			if (pageObject instanceof ImageObject || pageObject instanceof TextObject) {
				// skipped
			} else {
				// Add the object to the page and set its parent component
				pc.addPageObject(pageObject);
				pageObject.setParentComponent(pc);
				
				// Reset the parent to the canvas
				pageObject.parent = Builder.mainDialog.getCanvas();
				
				// Set the undo
				if (undoAddAction == null) {
					undoAddAction = new Undo_AddEdit(pc, pageObject);
				} else {
					undoAddAction.addElement(pageObject);
				}
			}
		}
		
		// if something was added, set the undo and prep the page
		if (undoAddAction != null) {
			Builder.mainDialog.getUndo().postEdit(undoAddAction);
			pc.redraw = true;
			Builder.mainDialog.setProjectDirty();
			Builder.mainDialog.getCanvas().render();
		}
	}
}
