package com.gallarel.image;

import com.gallarel.dlog.TemplateImageDialog;
import com.gallarel.model.ImageObject;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel that shows the image being edited with a crop region sized from trimDialog.trim. The crop
 * region is moved by the mouse and kept inside the image's screen rectangle.
 */
public class ImageManager extends JPanel {

    /**
     * Mutated in place by doLayout, the zoom methods and resetImage. It starts at the canvas width
     * minus 20 by 600, and 600 is also the height limit in checkImageSize.
     */
    public Dimension preferredSize = new Dimension(ProjectDefines.CanvasWidth
            - 20, 600);

    /**
     * The image. ASSERT: image cannot be null.
     */
    public ImageEditObject image = new ImageEditObject();

    /**
     * Starting x position of crop region.
     */
    private int startX;

    /**
     * Starting y position of crop region.
     */
    private int startY;

    /**
     * Ending x position of crop region.
     */
    private int endX;

    /**
     * Ending y position of crop region.
     */
    private int endY;

    /**
     * Width of crop region.
     */
    private int trimWidth;

    /**
     * Height of crop region.
     */
    private int trimHeight;

    /**
     * Difference between image corner and drag rectangle corner when dragging
     * begins. This ensures image and drag rectangle to move in sync during
     * drag.
     */
    private Point dragOffset;

    /**
     * If user is dragging the mouse.
     */
    private boolean dragging;

    /**
     * Whether crop region exists.
     */
    private boolean trimActive;

    /**
     * Screen clip.
     */
    private Rectangle screenClip = new Rectangle();

    /**
     * The underlying TemplateImageDialog.
     */
    private TemplateImageDialog trimDialog;

    /**
     * Creates the ImageManager for given TemplateImageDialog.
     */
    public ImageManager(TemplateImageDialog trimDialog) {

        this.trimDialog = trimDialog;

        try {
            setMaximumSize(new Dimension(1600, 1400));
            setMinimumSize(preferredSize);
            setPreferredSize(preferredSize);
            addMouseMotionListener(new ImageManagerDragListener(this));
            addMouseListener(new ImageManagerMouseListener(this));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Loads an image obtained from an ImageObject.
     * 
     * @param iObj
     *            ImageObject to open.
     */
    public void loadImageObject(ImageObject iObj) {
        image.loadImageObject(iObj);
    }

    @Override
    public void doLayout() {
        super.doLayout();

        // The panel grows to at least its parent's size and the image's size. Every layout pass
        // then re-centres the crop region, discarding any position the user dragged it to.
        preferredSize.width = Math.max(getParent().getSize().width,
                image.imageRect.width);
        preferredSize.height = Math.max(getParent().getSize().height,
                image.imageRect.height);

        setPreferredSize(preferredSize);

        setTrim(trimDialog.trim);
    }

    /**
     * Reset crop region.
     */
    public void resetTrim() {

        dragging = false;// false for release and true for draging

        endX = endY = startX = startY = 0;

        trimActive = false;
        repaint();
    }

    public void applyChanges() throws Exception {
        image.applyChanges();
    }

    public void cleanUp() {
        image.cleanUp();
        image = null;
    }

    /**
     * Accept and apply crop region.
     */
    public boolean acceptTrim() {
        if (trimActive) {

            // check whether boundary is correct
            Rectangle bound = image.checkBoundary(preferredSize.width,
                    preferredSize.height);
            // Built from the smaller corner, so the region works whichever way it was dragged.
            Rectangle trimRect = new Rectangle(Math.min(startX, endX), Math
                    .min(startY, endY), Math.abs(endX - startX), Math.abs(endY
                    - startY));

            // With no overlap the image and the crop state are left unchanged, so the user can
            // move the region and try again.
            if (!bound.intersects(trimRect)) {
                JOptionPane.showMessageDialog(this, Res.get("CropRegionError"),
                        Res.get("ImageEditorTitle"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Only the part of the crop region lying over the image is cropped.
            Rectangle finalRect = bound.intersection(trimRect);
            // These test points one pixel inside the region's top-left and bottom-right corners.
            // For (10,10,100,50) the points are (11,11) and (109,59). If either lies outside
            // bound, the region overhangs the image and the user is warned.
            boolean lowerRight = bound.contains(new Point(trimRect.x + 1,
                    trimRect.y + 1));
            boolean upperLeft = bound.contains(new Point(trimRect.x
                    + trimRect.width - 1, trimRect.y + trimRect.height - 1));

            // a crop region matching the image outer boundary exactly needs no warning
            if (bound.x == trimRect.x && bound.y == trimRect.y
                    && bound.height == trimRect.height
                    && bound.width == trimRect.width) {
                lowerRight = true;
                upperLeft = true;
            }

            if (!(lowerRight && upperLeft)) {

                Object[] options = { Res.get("OK"), Res.get("Cancel") };
                int answer = JOptionPane.showOptionDialog(this, Res
                        .get("ReSizeText1")
                        + "\n"
                        + Res.get("ReSizeText2")
                        + "\n"
                        + Res.get("ReSizeText3") + "\n\n" + Res.get("ReSizeText4"),
                        Res.get("Warning"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, options, options[0]);

                // Choosing OK returns index 0, which equals OK_OPTION. Cancel returns 1 and
                // closing the dialog returns CLOSED_OPTION, and both leave the image uncropped.
                if (answer != JOptionPane.OK_OPTION)
                    return false;
            }

            image.calculateSubImage(finalRect.x, finalRect.y, finalRect.width,
                    finalRect.height);
        }
        // Reached also when no crop region was active, which counts as success.
        dragging = false;
        trimActive = false;
        repaint();
        return true;
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        boolean wide = false;

        // Fill background with white
        g2.setColor(Color.white);
        // Clears the whole panel, since the image may cover only part of it.
        g2.fillRect(0, 0, getWidth(), getHeight());

        // Draw image
        if (image != null)
            image.draw(g, preferredSize.width, preferredSize.height);

        // Size text WxxxxH of the trim area or the image (not drawn)
        String wh = null;
        if (trimDialog.fixTrim) {
            wh = "W:" + trimWidth + " H:" + trimHeight;
        } else {
            wh = "W:" + image.imageRect.width + " H:" + image.imageRect.height;
            // This also refreshes screenClip, which the shading below reads, so screenClip is
            // current only while fixTrim is false.
            wide = checkImageSize();
        }

        // If the image exceeds the canvas, shade the part outside of it

        if (wide && !trimDialog.fixTrim) {
            // Shades the part of the image rectangle that falls outside the visible canvas clip.
            Area a = new Area(image.imageRect);
            Area b = new Area(screenClip);
            a.subtract(b);
            g2.setColor(new Color(100, 25, 25, 200));
            g2.fill(a);
            g2.setColor(Color.black);
            g2.draw(a);
        }
        // Draw trim area
        if (trimActive) {
            // The whole panel is greyed except a hole in the shape of the crop region.
            Shape shape = new Rectangle(Math.min(startX, endX),
                    Math.min(startY, endY), trimWidth, trimHeight);

            // For a shaped object the hole takes that shape. The boundary is swapped to the crop
            // rectangle so getShape yields the shape at the crop position, then restored, and the
            // restore must follow.
            if (image.iObj.getPropertyValue("type") != null
                    && image.iObj.getShape() != null) {
                Rectangle oldBoundary = image.iObj.getBoundary();
                image.iObj.setBoundary((Rectangle) shape);
                shape = image.iObj.getShape().getShape(image.iObj);
                image.iObj.setBoundary(oldBoundary);
            }

            Dimension d = getSize();
            Area a = new Area(new Rectangle(0, 0, d.width, d.height));
            Area b = new Area(shape);
            a.subtract(b);
            g2.setColor(new Color(100, 100, 100, 200));
            g2.fill(a);
            g2.setColor(Color.black);
            g2.draw(a);
        }
    }

    /**
     * Gets the bound of the trim area.
     * 
     * @return Bound of trim area.
     */
    public Rectangle getTrimBound() {
        return new Rectangle(Math.min(startX, endX), Math.min(startY, endY),
                trimWidth, trimHeight);
    }

    /**
     * Check whether the image exceeds the canvas size on the screen panel
     * 
     * @return true if over canvas width or height
     */
    public boolean checkImageSize() {
        // The position comes from the object's boundary, but the size and the clip origin come
        // from the screen rectangle. For example, x 100, width 900 and canvas width 800 give a
        // clip width of 700.
        Rectangle r = image.iObj.getBoundary();

        int x = r.x;
        int y = r.y;

        r = image.getScreenRect();
        int width = r.width;
        int height = r.height;

        screenClip.width = width;
        screenClip.height = height;
        screenClip.x = r.x;
        screenClip.y = r.y;

        boolean wide = false;
        if ((x + width) > ProjectDefines.CanvasWidth) {
            screenClip.width = ProjectDefines.CanvasWidth - x;
            wide = true;
        }

        if ((y + height) > 600) {
            screenClip.height = 600 - y;
            wide = true;
        }
        return wide;
    }

    /**
     * Sets the crop region to the specified rectangle.
     * 
     * @param rect
     *            Crop region.
     */
    public void setTrim(Rectangle rect) {
        // Only the size of rect is used, and the region is centred in the preferred size. With
        // 780x600 and 200x100, start is (290,250) and end is (490,350). There is no clamping to
        // the image and no repaint.
        int width = rect.width;
        int height = rect.height;

        Dimension d = this.getPreferredSize();
        this.startX = (d.width - width) / 2;
        this.startY = (d.height - height) / 2;

        this.endX = startX + rect.width;
        this.endY = startY + rect.height;
        trimActive = true;

        trimWidth = width;
        trimHeight = height;
    }

    public void bestFit(Rectangle rect) {
        image.bestFit(rect);
    }

    /**
     * Rotates the image.
     * 
     * @param degrees
     *            Degrees to rotate.
     */
    public void rotate(int degrees) {
        // The order matters. The image is fitted to the new orientation before the crop region is
        // re-centred over it.
        image.rotateBufferedImage(degrees);
        bestFit(trimDialog.trim);
        setTrim(trimDialog.trim);

        this.repaint();

    }

    /**
     * Zooms in the image.
     * 
     * @throws Exception
     */
    public void zoomIn() throws Exception {
        // The zoom uses the old panel size, then the panel is resized to the new image. setSize
        // applies it at once instead of waiting for layout.
        image.zoomIn((int) preferredSize.getWidth(), (int) preferredSize
                .getHeight());

        preferredSize.width = Math.max(getParent().getSize().width,
                image.imageRect.width);
        preferredSize.height = Math.max(getParent().getSize().height,
                image.imageRect.height);

        setPreferredSize(preferredSize);
        setSize(preferredSize);

        this.repaint();
    }

    /**
     * Zooms out the image.
     */
    public void zoomOut() {
        image.zoomOut(this.preferredSize.width, this.preferredSize.height);

        preferredSize.width = Math.max(getParent().getSize().width,
                image.imageRect.width);
        preferredSize.height = Math.max(getParent().getSize().height,
                image.imageRect.height);

        setPreferredSize(preferredSize);
        setSize(preferredSize);
        // The region keeps its size and is pushed back inside the zoomed image.
        imageBound(image.getScreenRect());
        // if size of image is smaller than the trim hole size
        if (image.imageRect.height < trimHeight || image.imageRect.width < trimWidth)
        {
            // An image smaller than the crop region is refitted to the trim. The region is then
            // moved, never resized, into the new boundary.
            bestFit(trimDialog.trim);
            Rectangle bound = image.checkBoundary(this.preferredSize.width,
                    this.preferredSize.height);

            if (this.startX < bound.x) {
                this.startX = bound.x;
            } else if ((this.startX + this.trimWidth) > bound.x + bound.width) {
                this.startX = (bound.x + bound.width) - this.trimWidth;
            }

            if (this.startY < bound.y) {
                this.startY = bound.y;
            } else if ((this.startY + this.trimHeight) > bound.y + bound.height) {
                this.startY = (bound.y + bound.height) - this.trimHeight;
            }

            // End corners are rebuilt so the region keeps its size.
            this.endX = this.startX + this.trimWidth;
            this.endY = this.startY + this.trimHeight;
        }

        this.repaint();

    }

    /**
     * Reset image to it's original setting.
     */
    public void resetImage() {
        image.resetImage();
        preferredSize.width = Math.max(getParent().getSize().width,
                image.imageRect.width);
        preferredSize.height = Math.max(getParent().getSize().height,
                image.imageRect.height);

        setPreferredSize(preferredSize);
        setTrim(trimDialog.trim);
    }

    /**
     * Sets drag and drop offset point. Called by the listeners to ensure
     * consistency.
     * 
     * @param p
     *            Drag and drop offset point.
     */
    public void setOffsetPoint(Point p) {
        dragOffset = p;
    }

    /**
     * Handles mouse press on crop region.
     * 
     * @param mouseEvent
     *            Mouse event.
     */
    final void onTrimPressed(MouseEvent mouseEvent) {
        if (trimActive) {
            Point p = mouseEvent.getPoint();
            // The offset is the crop corner minus the press point. Adding it back gives the same
            // corner, so a press never moves the region. A press at (300,260) on a corner at
            // (290,250) gives (-10,-10).
            setOffsetPoint(new Point(startX - p.x, startY - p.y));
            p.translate(dragOffset.x, dragOffset.y);
            startX = p.x;
            startY = p.y;

            trimWidth = Math.abs(endX - startX);
            trimHeight = Math.abs(endY - startY);

            imageBound(image.getScreenRect());
        }
        repaint();
    }

    /**
     * Handles crop region drag event.
     * 
     * @param mouseEvent
     *            Mouse event.
     */
    final void dragTrim(MouseEvent mouseEvent) {
        if (trimActive) {
            Point p = mouseEvent.getPoint();
            // The whole region moves with the mouse while keeping its size.
            p.translate(dragOffset.x, dragOffset.y);
            startX = p.x;
            startY = p.y;
            endX = p.x + trimWidth;
            endY = p.y + trimHeight;

            imageBound(image.getScreenRect());
        }
        // Keeps the bottom-right corner visible while dragging past the viewport edge.
        scrollRectToVisible(new Rectangle(endX, endY, 2, 2));
        repaint();
    }

    /**
     * Handles mouse release event on crop region.
     * 
     * @param mouseEvent
     *            Mouse event.
     */
    final void releaseTrim(MouseEvent mouseEvent) {
        if (trimActive) {
            Point p = mouseEvent.getPoint();
            p.translate(dragOffset.x, dragOffset.y);
            startX = p.x;
            startY = p.y;
            endX = p.x + this.trimWidth;
            endY = p.y + this.trimHeight;

            imageBound(image.getScreenRect());
        }
        // Start becomes the top-left corner again, as acceptTrim and getTrimBound assume.
        normalizeCrop();
        repaint();
    }

    /**
     * Moves the region, never resizing it, into bound. Left and top are fixed first, then right
     * and bottom. A region wider than bound therefore ends flush right, with its start before
     * bound.x.
     */
    public void imageBound(Rectangle bound) {

        if (this.startX < bound.x) {
            this.startX = bound.x;
            this.endX = this.startX + this.trimWidth;
        }

        if (this.startY < bound.y) {
            this.startY = bound.y;
            this.endY = this.startY + this.trimHeight;
        }

        if (this.endX > bound.x + bound.width) {
            this.endX = bound.x + bound.width;
            this.startX = endX - this.trimWidth;
        }

        if (this.endY > bound.y + bound.height) {
            this.endY = bound.y + bound.height;
            this.startY = endY - this.trimHeight;
        }
    }

    /**
     * Rearranges startX, startY, endX, and endY such that user may drag from
     * any direction.
     */
    public void normalizeCrop() {
        int newStartX = Math.min(startX, endX);
        int newStartY = Math.min(startY, endY);
        int newEndX = Math.max(startX, endX);
        int newEndY = Math.max(startY, endY);
        startX = newStartX;
        startY = newStartY;
        endX = newEndX;
        endY = newEndY;
    }

}
