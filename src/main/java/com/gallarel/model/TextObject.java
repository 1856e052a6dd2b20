package com.gallarel.model;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.RBSelection;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.RichTextToXML;
import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.renderer.XMLToDocument;
import com.gallarel.ui.undo.Undo_ObjectsProperty;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.LogMessage;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

import org.jdesktop.swingx.graphics.ShadowRenderer;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * A block of styled text on the page. The text lives in a styled document that is stored as
 * XML in the project (property "fileName"); the object draws it wrapped inside its boundary and
 * can be edited in place on the canvas with a TextEditComponent.
 */
public class TextObject extends PageObject {

	public static Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 24);
	public static Color DEFAULT_FONTCOLOR = Color.BLACK;
	public static int DEFAULT_FONTALIGNMENT = StyleConstants.ALIGN_LEFT;
	public static Float DEFAULT_FONTLEADING = Float.valueOf(0f);

	/** Font families met while validating, listed by the project analyzer. */
	public static List<String> fintsUsed = new ArrayList<String>();

	/** Gap in pixels between the boundary and the text. */
	public final int MARGIN = 4;

	/** One line of the document: its text and where it starts in the document. */
	public static class TextDocument {
		private String text;
		private int start;
		private int length;
		private AttributedString attributed;

		public TextDocument(String text, int start, int length) {
			this.text = text;
			this.start = start;
			this.length = length;
		}

		/** The line's text with its fonts and colors; plain text when the line has no styles. */
		public AttributedString getAttributedString() {
			return attributed != null ? attributed : new AttributedString(text);
		}

		public String getText() {
			return text;
		}

		public int getStart() {
			return start;
		}

		public int getLength() {
			return length;
		}
	}

	protected DefaultStyledDocument doc;
	public List<TextDocument> vText;
	protected ShadowRenderer shadowRenderer;
	protected BufferedImage textImage;
	protected List<String> missingFonts;
	protected int leading;
	protected boolean firstLine;
	protected Point2D.Float pen;
	protected boolean bEditTextOnCanvas;

	private TextEditComponent textEditor;

	public TextObject(ProjectComponent parentComponent) {
		super(parentComponent);
	}

	/** The key of the letter-spacing attribute stored with the text runs. */
	public static TextAttribute getTrackingAttr() {
		return TextAttribute.TRACKING;
	}

	@Override
	public void init(JPanel canvas) throws Exception {
		parent = (ProjectCanvas) canvas;
		if (isInitialized)
			return;
		doc = readDocument();
		if (doc != null)
			missingFonts = checkForMissingFonts(new ArrayList<String>());
		loadImage();
		resetText();
		isInitialized = true;
	}

	/** Loads the picture named by "textImageFile" from the project object folder, if any. */
	protected void loadImage() throws Exception {
		String name = getPropertyValue("textImageFile");
		textImage = null;
		if (name == null || parentComponent == null)
			return;
		File file = new File(ProjectUtils.getCurrentProject(parentComponent).projUtils.getProjectObjectFolder(), name);
		if (file.exists())
			textImage = ImageIO.read(file);
	}

	/**
	 * Reads the stored document: from the temp folder when the object was modified, else from
	 * the object folder. Returns null when there is no file.
	 */
	public DefaultStyledDocument readDocument() {
		String fileName = getPropertyValue("fileName");
		if (fileName == null || parentComponent == null)
			return null;
		ProjectUtils utils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
		File file = new File(utils.getProjectTempFolder(), fileName);
		if (!modified || !file.exists())
			file = new File(utils.getProjectObjectFolder(), fileName);
		if (!file.exists())
			file = new File(utils.getProjectTempFolder(), fileName);
		if (!file.exists())
			return null;
		try {
			Document xml = new SAXBuilder().build(file);
			XMLToDocument parser = new XMLToDocument();
			parser.walkXML(xml);
			return parser.getDoc();
		} catch (Exception e) {
			ErrorHandler.logError(e);
			return null;
		}
	}

	/** Writes the document to a new file in the temp folder and points "fileName" at it. */
	public Undo_ObjectsProperty writeDocument(DefaultStyledDocument aDoc) {
		return writeDocument(aDoc, null);
	}

	/**
	 * Writes the document to a new file in the temp folder and points "fileName" at it. The
	 * previous file name is recorded for undo: in the given edit, so one edit can gather the
	 * texts of several objects, or in a new edit when none is given. Returns that edit.
	 */
	public Undo_ObjectsProperty writeDocument(DefaultStyledDocument aDoc, Undo_ObjectsProperty edit) {
		String oldFileName = getPropertyValue("fileName");
		if (edit == null)
			edit = new Undo_ObjectsProperty(this, "Text Change", "fileName", oldFileName);
		else
			edit.addElement(this, oldFileName);
		String folder = ProjectUtils.getCurrentProject(parentComponent).projUtils.getProjectTempFolder();
		File file = new File(FileUtils.generateFilename(folder, ".srw"));
		new RichTextToXML().writeDocumentToXML(aDoc, file.getAbsolutePath());
		setPropertyValue("fileName", file.getName());
		doc = aDoc;
		modified = true;
		isInitialized = false;
		return edit;
	}

	/** Splits the document into its lines (paragraphs) and puts the pen at the top. */
	protected void resetText() {
		vText = new ArrayList<TextDocument>();
		firstLine = true;
		pen = new Point2D.Float(0, 0);
		if (doc == null)
			return;
		Element root = doc.getDefaultRootElement();
		for (int i = 0; i < root.getElementCount(); i++) {
			Element paragraph = root.getElement(i);
			int start = paragraph.getStartOffset();
			int end = Math.min(paragraph.getEndOffset(), doc.getLength());
			try {
				String text = doc.getText(start, end - start);
				if (text.endsWith("\n"))
					text = text.substring(0, text.length() - 1);
				TextDocument line = new TextDocument(text, start, text.length());
				if (text.length() > 0)
					line.attributed = styledLine(line);
				vText.add(line);
			} catch (BadLocationException e) {
				ErrorHandler.logError(e);
			}
		}
	}

	/**
	 * Lays the text out again after its document changed: reread from the stored file first
	 * when reload is set, then split into lines and redrawn.
	 */
	public void refreshLayout(boolean reload) {
		if (reload) {
			DefaultStyledDocument read = readDocument();
			if (read != null)
				doc = read;
		}
		resetText();
		if (parent != null)
			parent.repaint();
	}

	/** The font of the character run at the given offset, with its tracking. */
	private Font fontAt(int offset) {
		AttributeSet as = doc.getCharacterElement(offset).getAttributes();
		Font font = doc.getFont(as);
		Object tracking = as.getAttribute(getTrackingAttr());
		if (tracking != null)
			font = font.deriveFont(java.util.Collections.singletonMap(TextAttribute.TRACKING, tracking));
		return font;
	}

	/** The styled text of one line, ready for layout. */
	private AttributedString styledLine(TextDocument line) {
		AttributedString styled = new AttributedString(line.getText());
		for (int i = 0; i < line.getLength(); ) {
			Element run = doc.getCharacterElement(line.getStart() + i);
			int runEnd = Math.min(run.getEndOffset() - line.getStart(), line.getLength());
			if (runEnd <= i)
				runEnd = i + 1;
			styled.addAttribute(TextAttribute.FONT, fontAt(line.getStart() + i), i, runEnd);
			styled.addAttribute(TextAttribute.FOREGROUND, StyleConstants.getForeground(run.getAttributes()), i, runEnd);
			if (StyleConstants.isUnderline(run.getAttributes()))
				styled.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, i, runEnd);
			i = runEnd;
		}
		return styled;
	}

	/**
	 * Draws the text wrapped inside the given area, each paragraph aligned as its style says.
	 * The pen moves down line by line; leading adds space between the lines.
	 */
	protected void drawText(Graphics2D g, Rectangle area) {
		if (doc == null)
			return;
		resetText();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		FontRenderContext frc = g.getFontRenderContext();
		float width = Math.max(1, area.width - 2 * MARGIN);
		pen.y = area.y + MARGIN;
		for (TextDocument line : vText) {
			int alignment = StyleConstants.getAlignment(doc.getParagraphElement(line.getStart()).getAttributes());
			if (line.getLength() == 0) {
				pen.y += fontAt(line.getStart()).getSize2D() + leading;
				continue;
			}
			LineBreakMeasurer measurer = new LineBreakMeasurer(styledLine(line).getIterator(), frc);
			while (measurer.getPosition() < line.getLength()) {
				TextLayout layout = measurer.nextLayout(width);
				pen.y += layout.getAscent();
				float x = area.x + MARGIN;
				if (alignment == StyleConstants.ALIGN_CENTER)
					x += (width - layout.getAdvance()) / 2;
				else if (alignment == StyleConstants.ALIGN_RIGHT)
					x += width - layout.getAdvance();
				pen.x = x;
				layout.draw(g, pen.x, pen.y);
				pen.y += layout.getDescent() + layout.getLeading() + leading;
				firstLine = false;
			}
		}
	}

	@Override
	public void draw(Graphics graphics) {
		// While editing, the editor shows the text and only the selection is drawn here.
		if (isEditing()) {
			if (!drawAsFinal && isSelected())
				selection.paint(graphics);
			return;
		}
		Graphics2D g = (Graphics2D) graphics.create();
		Rectangle r = getBoundary();
		int rotation = getPropertyValueInt("rotation");
		if (rotation != 0) {
			AffineTransform rat = AffineTransform.getRotateInstance(Math.toRadians(rotation), r.x + r.width / 2, r.y + r.height / 2);
			rotatedBounds = new GeneralPath(r).createTransformedShape(rat);
			g.transform(rat);
		} else {
			rotatedBounds = null;
		}
		String opacity = getPropertyValue("imageopacity");
		if (opacity != null) {
			float value = (float) getPropertyValueDouble("imageopacity");
			if (value >= 0 && value < 1)
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, value));
		}
		if (textImage != null)
			g.drawImage(textImage, r.x, r.y, r.width, r.height, null);
		// A text linked to a shape or line (a positive "id") is drawn by that object.
		if (getPropertyValueInt("id") <= 0)
			drawText(g, r);
		if (!drawAsFinal)
			drawTextBorder(g);
		g.dispose();
		if (!drawAsFinal && isSelected())
			selection.paint(graphics);
	}

	/** Draws the text of a shape's linked text object inside the shape's bounds. */
	public void drawTextInShape(Graphics2D g, Shape shape) {
		if (doc == null)
			doc = readDocument();
		if (doc == null)
			return;
		Shape clip = g.getClip();
		g.clip(shape);
		drawText(g, shape.getBounds());
		g.setClip(clip);
	}

	/** A thin dashed frame around the text while it is selected on the canvas. */
	protected void drawTextBorder(Graphics2D g) {
		if (!isSelected())
			return;
		Rectangle r = getBoundary();
		Color color = g.getColor();
		g.setColor(Color.LIGHT_GRAY);
		g.draw(r);
		g.setColor(color);
	}

	@Override
	public void drawForPrint(Graphics graphics) throws Exception {
		boolean old = drawAsFinal;
		drawAsFinal = true;
		draw(graphics);
		drawAsFinal = old;
	}

	@Override
	public org.jdom.Element exportToXML(boolean asFinal) throws JDOMException {
		return exportToXML("text");
	}

	@Override
	public void setObjectRect(Rectangle rect) {
		setBoundary(rect);
		// The handles follow the box.
		if (selection != null) {
			selection.deleteAnchors();
			selection.setBounds(rect);
			addSelectionAnchors();
		}
		if (textEditor != null)
			textEditor.setBounds(rect);
	}

	@Override
	public void setRotation(int rotation) {
		setPropertyValueInt("rotation", rotation);
		resetRotatedBounds();
	}

	/** Rotates the text to the given angle in degrees, 0 removing the rotation. */
	public void adjustRotation(int rotation) {
		if (rotation == 0)
			removeProperty("rotation");
		else
			setPropertyValueInt("rotation", rotation);
		resetRotatedBounds();
		if (selection != null)
			selection.setRotation(rotation);
	}

	@Override
	public void setSelected(boolean selected) {
		// A locked text shows no selection.
		if (!isLocked() && isSelected() != selected) {
			super.setSelected(selected);
			if (selected)
				createRBSelection();
			else
				removeRBSelection();
		}
	}

	/** Creates the rubber band selection, with a handle at each corner and side of the box. */
	public void createRBSelection() {
		if (selection == null) {
			Rectangle r = getBoundary();
			selection = new RBSelection(parent, r);
			int rotation = getPropertyValueInt("rotation");
			if (rotation != 0)
				selection.setRotation(rotation);
			selection.addObserver(parent);
			addSelectionAnchors();
		}
	}

	/** Puts a handle at each corner and side of the box. */
	private void addSelectionAnchors() {
		Rectangle r = getBoundary();
		selection.addAnchor(new Point(r.x, r.y), 8);
		selection.addAnchor(new Point(r.x + r.width / 2, r.y), 1);
		selection.addAnchor(new Point(r.x + r.width, r.y), 2);
		selection.addAnchor(new Point(r.x + r.width, r.y + r.height / 2), 3);
		selection.addAnchor(new Point(r.x + r.width, r.y + r.height), 4);
		selection.addAnchor(new Point(r.x + r.width / 2, r.y + r.height), 5);
		selection.addAnchor(new Point(r.x, r.y + r.height), 6);
		selection.addAnchor(new Point(r.x, r.y + r.height / 2), 7);
	}

	/** Removes the selection; a text open in its editor is closed first, keeping what was typed. */
	public void removeRBSelection() {
		if (isEditing())
			editOnCanvas(false);
		if (selection != null) {
			selection.deleteObservers();
			selection.delete();
			selection = null;
		}
	}

	/** True while the text is open in its on-canvas editor. */
	public boolean isEditing() {
		return textEditor != null;
	}

	public TextEditComponent getTextEditor() {
		return textEditor;
	}

	/**
	 * Opens the text in an editor laid over the canvas, or closes it and keeps what was typed.
	 */
	public void editOnCanvas(boolean doEdit) {
		if (doEdit) {
			if (textEditor != null || parent == null)
				return;
			bEditTextOnCanvas = true;
			textEditor = new TextEditComponent(this);
			parent.add(textEditor);
			// The page is drawn again without the text, which the editor now shows.
			getParentComponent().redraw = true;
			parent.render();
			textEditor.requestFocusInWindow();
		} else if (textEditor != null) {
			TextEditComponent editor = textEditor;
			textEditor = null;
			bEditTextOnCanvas = false;
			writeDocument((DefaultStyledDocument) editor.getStyledDocument());
			Builder.mainDialog.setProjectDirty();
			// The text controls style a selected text by its written document.
			if (isSelected())
				Builder.mainDialog.getAlbumEditPanel().getTextControlsInterface().setTextEditObject(this);
			parent.remove(editor);
			getParentComponent().redraw = true;
			parent.render();
		}
	}

	/** Sets one font, size, style and color on all the text. */
	public void setObjectFont(String fontName, float size, int style, Color color) {
		DefaultStyledDocument current = doc != null ? doc : readDocument();
		if (current == null)
			return;
		javax.swing.text.SimpleAttributeSet as = new javax.swing.text.SimpleAttributeSet();
		StyleConstants.setFontFamily(as, fontName);
		StyleConstants.setFontSize(as, Math.round(size));
		StyleConstants.setBold(as, (style & Font.BOLD) != 0);
		StyleConstants.setItalic(as, (style & Font.ITALIC) != 0);
		if (color != null)
			StyleConstants.setForeground(as, color);
		current.setCharacterAttributes(0, current.getLength() + 1, as, false);
		writeDocument(current);
	}

	/** Rounds every font size of the text to a whole number. */
	public void convertSizesToInts() {
		DefaultStyledDocument current = doc != null ? doc : readDocument();
		if (current == null)
			return;
		for (int i = 0; i < current.getLength(); ) {
			Element run = current.getCharacterElement(i);
			Object size = run.getAttributes().getAttribute(StyleConstants.FontSize);
			if (size instanceof Number && !(size instanceof Integer)) {
				javax.swing.text.SimpleAttributeSet as = new javax.swing.text.SimpleAttributeSet();
				StyleConstants.setFontSize(as, Math.round(((Number) size).floatValue()));
				current.setCharacterAttributes(run.getStartOffset(), run.getEndOffset() - run.getStartOffset(), as, false);
			}
			i = Math.max(run.getEndOffset(), i + 1);
		}
		writeDocument(current);
	}

	/** Re-reads the text so its sizes are laid out again for the screen. */
	public void fixTextSize() {
		convertSizesToInts();
		setInitFlag(false);
	}

	/**
	 * Adds to the list each font family of the text that this machine lacks, once, and returns
	 * the list; a null list stays null until a family is missing. The families found also go
	 * into fintsUsed.
	 */
	public List<String> checkForMissingFonts(List<String> missing) {
		DefaultStyledDocument current = doc != null ? doc : readDocument();
		if (current == null)
			return missing;
		List<String> installed = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		for (int i = 0; i <= current.getLength(); ) {
			Element run = current.getCharacterElement(i);
			String family = StyleConstants.getFontFamily(run.getAttributes());
			if (!fintsUsed.contains(family))
				fintsUsed.add(family);
			if (!installed.contains(family) && (missing == null || !missing.contains(family))) {
				if (missing == null)
					missing = new ArrayList<String>();
				missing.add(family);
			}
			i = Math.max(run.getEndOffset(), i + 1);
		}
		return missing;
	}

	/**
	 * Walks the document elements under the given one and records the font family of each
	 * text run: in fintsUsed, and in missingFonts when this machine lacks it.
	 */
	protected void processElements(Element element) {
		if (missingFonts == null)
			missingFonts = new ArrayList<String>();
		if (element.isLeaf()) {
			String family = StyleConstants.getFontFamily(element.getAttributes());
			if (!fintsUsed.contains(family))
				fintsUsed.add(family);
			if (!Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()).contains(family)
					&& !missingFonts.contains(family))
				missingFonts.add(family);
			return;
		}
		for (int i = 0; i < element.getElementCount(); i++)
			processElements(element.getElement(i));
	}

	/**
	 * Where the picture goes to cover the whole boundary: scaled keeping its proportions and
	 * centered, in page coordinates.
	 */
	protected Rectangle getBestImageFit(BufferedImage image) {
		Rectangle r = getBoundary();
		double scale = Math.max((double) r.width / image.getWidth(), (double) r.height / image.getHeight());
		int width = (int) Math.round(image.getWidth() * scale);
		int height = (int) Math.round(image.getHeight() * scale);
		return new Rectangle(r.x + (r.width - width) / 2, r.y + (r.height - height) / 2, width, height);
	}

	/** Drops the cached shadow so it is drawn again. */
	public void resetShadow() {
		shadowRenderer = null;
	}

	@Override
	public void clean() {
		if (isEditing())
			editOnCanvas(false);
		removeRBSelection();
		doc = null;
		vText = null;
		textImage = null;
		isInitialized = false;
	}

	@Override
	public boolean validate(LogMessage msg) {
		boolean valid = true;
		validationCode = ErrorCodes.NOERROR;
		String fileName = getPropertyValue("fileName");
		if (fileName != null) {
			ProjectUtils utils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
			if (!ValidateProjectFile.checkFile(utils.getProjectTempFolder() + File.separator + fileName)
					&& !ValidateProjectFile.checkFile(utils.getProjectObjectFolder() + File.separator + fileName)) {
				msg.appendToMessage("Text: " + fileName + " <font color=\"red\">File does not exist in project folder</font>");
				validationCode = ErrorCodes.MISSINGTEXTFILE;
				return false;
			}
		}
		List<String> missing = checkForMissingFonts(new ArrayList<String>());
		if (!missing.isEmpty()) {
			msg.appendToMessage("Text: <font color=\"red\">Missing font family.</font> (" + String.join(", ", missing) + ")");
			validationCode = ErrorCodes.MISSINGFONT;
			valid = false;
		}
		if (ValidateProjectFile.checkBoundary(getRotatedBounds()))
			msg.appendOptional("Text: This object is partly or completely off the page.");
		return valid;
	}
}
