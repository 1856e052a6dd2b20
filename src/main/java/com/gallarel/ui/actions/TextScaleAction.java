package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.model.GroupObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.XMLToDocument;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;

import java.awt.font.TextAttribute;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Action that walks the whole project and rewrites the stored document of every text object,
 * including those inside groups, with scaled font sizes.
 */
public class TextScaleAction extends ApplicationAction {

	public TextScaleAction() {
		super("ScaleTextFontSizes");
	}

	@Override
	public int doAction() {
		scaleAllTextObjectFontSizes(Builder.mainDialog.getCommander().project);
		return 0;
	}

	/**
	 * Recursively find text objects and scale the font sizes.
	 * 
	 * @param component
	 */
	@SuppressWarnings("unchecked")
	public void scaleAllTextObjectFontSizes(ProjectComponent component) {
		// Only a Page's page objects are visited, and its sub-components are not. Every other
		// component just recurses into its sub-components.
		if (component instanceof Page) {
			logger.debug("Scaling: " + component.getName() + " fonts sizes");
			// Get the text objects in this Page
			List<PageObject> pageObjects;
			if ((pageObjects = component.getPageObjects()) != null) {
				for (PageObject pageObject : pageObjects) {
					if (pageObject instanceof TextObject) {
						// Scales down by the reciprocal of the factor. For example, a factor of 2
						// gives 0.5, so 24pt text becomes 12pt.
						float scale = 1f / ProjectDefines.getTextScaleFactor();
						scaleTextObjectFontSizes((TextObject) pageObject, scale);
					} else if (pageObject instanceof GroupObject) {
						scaleGroupedTextObjectFontSizes((GroupObject) pageObject);
					}
				}
			}
		} else {
			List<ProjectComponent> subComponents;
			if ((subComponents = component.getSubComponents()) != null) {
				for (ProjectComponent subComponent : subComponents) {
					scaleAllTextObjectFontSizes(subComponent);
				}
			}
		}
	}

	/**
	 * Find the TextObjects grouped in this GroupObject and scale the font
	 * sizes. Scales down by the default ProjectDefines
	 * "getTextScaleFactor()" value.
	 * 
	 * @param groupObject
	 */
	@SuppressWarnings("unchecked")
	public void scaleGroupedTextObjectFontSizes(GroupObject groupObject) {
		List<PageObject> objectQueue;
		objectQueue = groupObject.getGroupObjects();
		// Iterate over an array copy of the grouped objects.
		Object[] regionArray = objectQueue.toArray();
		int regionArraySize = regionArray.length;

		PageObject tempObj = null;
		for (int x = 0; x < regionArraySize; x++) {
			tempObj = (PageObject) regionArray[x];
			if (tempObj instanceof TextObject) {
				float scale = 1f / ProjectDefines.getTextScaleFactor();
				scaleTextObjectFontSizes((TextObject) tempObj, scale);
			} else if (tempObj instanceof GroupObject) {
				// Nested groups recurse with the same 1/factor scale as top-level text objects.
				scaleGroupedTextObjectFontSizes((GroupObject) tempObj);
			}
		}
	}

	/**
	 * Scales the font sizes of the grouped TextObjects by the default
	 * ProjectDefines "getTextScaleFactor()" value.
	 * 
	 * @param groupObject
	 */
	public void deScaleGroupedTextObjectFontSizes(GroupObject groupObject) {
		// The factor itself is passed, not its reciprocal, so this undoes the down-scaling. With a
		// factor of 2, 12pt text goes back to 24pt.
		deScaleGroupedTextObjectFontSizes(groupObject, ProjectDefines.getTextScaleFactor());
	}

	/**
	 * Scales the font sizes of the grouped TextObjects by the given factor.
	 * 
	 * @param groupObject
	 * @param scaleFactor
	 */
	@SuppressWarnings("unchecked")
	public void deScaleGroupedTextObjectFontSizes(GroupObject groupObject, float scaleFactor) {
		List<PageObject> objectQueue;
		objectQueue = groupObject.getGroupObjects();
		// Iterate over an array copy of the grouped objects.
		Object[] regionArray = objectQueue.toArray();
		int regionArraySize = regionArray.length;

		PageObject tempObj = null;
		for (int x = 0; x < regionArraySize; x++) {
			tempObj = (PageObject) regionArray[x];
			if (tempObj instanceof TextObject) {
				scaleTextObjectFontSizes((TextObject) tempObj, scaleFactor);
			} else if (tempObj instanceof GroupObject) {
				deScaleGroupedTextObjectFontSizes((GroupObject) tempObj, scaleFactor);
			}
		}
	}

	/**
	 * Scale all the font sizes in a TextObject's document by the given factor
	 * and write the document back.
	 * 
	 * @param textObject
	 * @param scaleFactor
	 */
	public void scaleTextObjectFontSizes(TextObject textObject, float scaleFactor) {
		ProjectUtils projUtils = ProjectUtils.getCurrentProject(textObject.getParentComponent()).projUtils;
		String projectFolder;
		// The current copy of a modified object is read from the temp folder, and an unmodified
		// one from the object folder.
		if (textObject.modified) {
			projectFolder = projUtils.getProjectTempFolder();
		} else {
			projectFolder = projUtils.getProjectObjectFolder();
		}

		String fileName;
		if ((fileName = textObject.getPropertyValue("fileName")) != null) {
			File docFile = new File(projectFolder, fileName);
			// With no fileName property or no file on disk, the object is left unchanged and
			// nothing is reported.
			if (docFile.exists()) {
				try {
					SAXBuilder saxBuilder = new SAXBuilder();
					// Do not resolve external entities from the document.
					saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					Document textDoc = saxBuilder.build(docFile);
					XMLToDocument parser = new XMLToDocument();
					parser.walkXML(textDoc);
					DefaultStyledDocument doc = parser.getDoc();
					parser.clean();

					StyleContext sc = StyleContext.getDefaultStyleContext();
					Style defaultStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
					if (doc != null) {
						Element root = doc.getDefaultRootElement();
						// Retrieve paragraphs and traverse through their
						// elements.
						Element paragraph;
						float scaledFontSize;
						int paragraphStart;
						int paragraphEnd;
						Style tempStyle;

						for (int i = 0; i < root.getElementCount(); i++) {
							paragraph = root.getElement(i);
							paragraphStart = paragraph.getStartOffset();
							paragraphEnd = paragraph.getEndOffset();
							// Guard against an empty paragraph: Length must
							// be greater than zero.
							if (paragraphStart < paragraphEnd) {
								for (int j = 0; j < paragraph.getElementCount(); j++) {
									Element span = paragraph.getElement(j);
									// The paragraph offset variables are reused here to hold the
									// span's own range.
									paragraphStart = span.getStartOffset();
									paragraphEnd = span.getEndOffset();
									if (paragraphStart < paragraphEnd) {
										// Example: a scale of 0.5 on 13pt gives 6.5. The style is
										// named "size6.5", FontSize is rounded to 7, and
										// TextAttribute.SIZE keeps 6.5.
										scaledFontSize = scaleFactor * (float) StyleConstants.getFontSize(span.getAttributes());
										// One style per distinct scaled size, looked up by name
										// and created only once.
										tempStyle = doc.getStyle("size" + scaledFontSize);
										if (tempStyle == null) {
											tempStyle = sc.addStyle("size" + scaledFontSize, defaultStyle);
											tempStyle.addAttribute(StyleConstants.FontSize, Math.round(scaledFontSize));
											tempStyle.addAttribute(TextAttribute.SIZE, new Float(scaledFontSize));
										}
										// replace=false merges the attributes, so other character
										// attributes of the span are kept and only the size
										// attributes change.
										doc.setCharacterAttributes(paragraphStart, paragraphEnd - paragraphStart, tempStyle, false);
									}
								}
							}
						}
						textObject.writeDocument(doc);
						// From here on this object is read from the temp folder.
						textObject.modified = true;
					}
				} catch (IOException ioe) {
					System.err.println("Error in TextObject - reading in Document file");
					ioe.printStackTrace();
					// On a read failure nothing is written back.
					return;
				} catch (JDOMException jdome) {
					ErrorHandler.handleError(jdome);
				}
			}
		}
	}
}
