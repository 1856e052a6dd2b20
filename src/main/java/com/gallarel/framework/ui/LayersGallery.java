/*
 * Shows the objects of the page selected in the page table as a vertical list of thumbnails,
 * topmost object first, and lets the user drag rows to reorder the page, click a row's warning
 * icon to read validation problems and possibly relink the original image, or double-click a row
 * to select that object on the canvas. showLayers rebuilds icons, the list model and pageObjects
 * together, so row i of the list and pageObjects index i name the same object. The drag animator,
 * the mouse handler and the cell renderer all depend on that alignment. The static INSTANCE, set
 * by the constructor, is how the static nested mouse handler reaches the list and its objects. A
 * project CLOSED event empties the rows.
 */
package com.gallarel.framework.ui;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.CalendarObject;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.LineObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.PaintObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.SpannerObject;
import com.gallarel.model.StampObject;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.undo.Undo_OrderEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ListAnimator;
import com.gallarel.util.LogMessage;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.MouseInputAdapter;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

@SuppressWarnings("serial")
public class LayersGallery extends GalleryPanel {
	/**
	 * Set by each construction, so the most recently built gallery is the one the static
	 * DragMouseHandler reads and acts on.
	 */
	public static LayersGallery INSTANCE;
	/**
	 * Thumbnails built by showLayers, in the same order as the list model rows they are copied
	 * into.
	 */
	private ArrayList<ImageIcon> icons;
	/**
	 * Page objects in row order: the reverse of the page's own order, with backgrounds and objects
	 * whose thumbnail failed left out; null until showLayers first runs with a page selected.
	 */
	ArrayList<PageObject> pageObjects;
	JList layerList;
	private DefaultListModel listModel;
	
	public LayersGallery(MainDialog dialog) {
		super(dialog, Res.get("LayersGallery.title"), false, "", new Dimension(0, 0), "");
		
		INSTANCE = this;
		
		icons = new ArrayList<ImageIcon>();
		listModel = new DefaultListModel();
		layerList = new JList(listModel);
		layerList.setOpaque(false);
		// Reordering, the warning click and the double-click each act on one row, so only one row
		// may be selected.
		layerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		layerList.setFocusable(false);
		contents.add(createListPane(layerList), BorderLayout.CENTER);
		
		// move receives the dragged row's old index and its drop index, and applies the new order
		// to the list, pageObjects and the page itself.
		ListAnimator animator = new ListAnimator(layerList) {
			protected void move(int oldIndex, int toIndex) {
				if (oldIndex != toIndex) {
					// move layer objects in page
					int pindex = app.getPageTable().getJList().getSelectedIndex();
					if (pindex >= 0) {
						// The page table's selected index is used directly as an index into the
						// parent's sub-components, so both must list pages in the same order.
						List pagelist = app.getPageTable().getParentComponent().getSubComponents();
						if (pagelist == null || pagelist.isEmpty()) return;
						ProjectComponent comp = (ProjectComponent) pagelist.get(pindex);
						if (comp != null) {
							// update list model to match page order
							Object obj = layerList.getModel().getElementAt(oldIndex);
							PageObject drawnObject = pageObjects.get(oldIndex);
							// The object's position in the page before any change is captured
							// here, because the undo edit needs it to restore the old order.
							int origPos = comp.pageObjects.indexOf(drawnObject);
							
							// post undo edit
							Undo_OrderEdit edit = new Undo_OrderEdit(comp, drawnObject, origPos);
							app.getUndoSupport().postEdit(edit);
							
							((DefaultListModel)layerList.getModel()).remove(oldIndex);																						
							pageObjects.remove(drawnObject);
							((DefaultListModel)layerList.getModel()).add(toIndex, obj);
							// After the removal the list is one shorter, so a drop index equal to
							// its size means appending; e.g. with three rows, dropping row 0 at
							// index 2 appends it to the two that remain.
							if (toIndex >= pageObjects.size()) {
								pageObjects.add(drawnObject);
							} else {
								pageObjects.add(toIndex, drawnObject);
							}
							
							// reload project model objects to match GUI
							comp.pageObjects.removeAll(pageObjects);
							for (int i = pageObjects.size() - 1; i >= 0; i--) {
								comp.pageObjects.add(pageObjects.get(i));
							}
							
							// repaint
							comp.redraw = true;
							app.setProjectDirty();
							app.getCanvas().render();
						}
					}
				}
			}
		};

		DragMouseHandler drag = new DragMouseHandler(animator);
		layerList.addMouseListener(drag);
		layerList.addMouseMotionListener(drag);
		
		((AppFrame)app).addProjectListener(this.new ProjectEventListener());
	}
		
	/**
	 * The renderer is asked for a component while it still holds no icon and that component
	 * becomes the prototype, so JList gives every cell one fixed size (128 plus insets wide, 148
	 * plus insets high). The mouse handler's row arithmetic, y divided by cell height, relies on
	 * that.
	 */
	protected JComponent createListPane(JList list) {
		// Initialize renderers.
		list.setCellRenderer(new LayersListCellRenderer());
		Component comp = list.getCellRenderer().getListCellRendererComponent(list, null, 0, false, false);
		list.setPrototypeCellValue(comp);

		ArrowScrollPane scrollpane = new ArrowScrollPane(list, SwingConstants.VERTICAL);
		scrollpane.setOpaque(false);
		return scrollpane;
	}

	/**
	 * Rebuilds every row from the selected page; if the gallery is not showing it returns with the
	 * list empty, so rows are built only while they can be seen. Walking the page's objects from
	 * last to first makes the last object layer 1: objects [background, A, B] give rows "1." for B
	 * and "2." for A.
	 */
	public synchronized void showLayers() {
		if (!icons.isEmpty()) {
			clearLayers();
		}
		if (!isShowing()) return;

		// get selected page
		int index = app.getPageTable().getJList().getSelectedIndex();
		if (index >= 0) {
			List pagelist = app.getPageTable().getParentComponent().getSubComponents();
			if (pagelist != null && !pagelist.isEmpty()) {
				ProjectComponent comp = (ProjectComponent) pagelist.get(index);
				if (comp != null) {
					// get page objects in page
					List objects = comp.getPageObjects();
					pageObjects = new ArrayList<PageObject>();
					
					// add layer for each object
					int layer = 1;
					PageObject pageObject;
					for (int i = objects.size() - 1; i >= 0; i--) {
						// skip background
						pageObject = (PageObject) objects.get(i);
						if (pageObject instanceof BackgroundObject) continue;
						
						// The layer number is consumed before the thumbnail is attempted, so an
						// object whose drawing fails still uses up its number and the labels shown
						// can skip one.
						String description = describeLayer(pageObject, comp, layer++);
						try {
							if (description != null) {
								// convert object to thumbnail
								boolean printQuality = true;
								// An image object with no original file is drawn with drawAsFinal
								// off instead of at print quality.
								if (pageObject instanceof ImageObject) {
									if (pageObject.getPropertyValue("originalFile") == null) {
										printQuality = false;
									}
								}
								
								// use the linked object for a spanner object
								PageObject pobj = pageObject;
								// Only the thumbnail comes from the linked object; the spanner
								// itself is what goes into pageObjects and is acted on by clicks
								// and reordering.
								if (pobj instanceof SpannerObject) {
									PageObject sobj = ((SpannerObject) pobj).getLinkedObject();
									if (sobj != null) pobj = sobj;
								}
								
								// draw object on new graphics
								if (!pobj.isInitialized()) {
									try {
										pobj.init(app.getCanvas());
									} catch (Exception e) {
										ErrorHandler.logError(e);
										// Skipping here adds neither an icon nor a page object,
										// which keeps rows and pageObjects aligned.
										continue;
									}
								}

								Rectangle bounds = pobj.getBoundary();
								// A boundary with zero width or height makes this constructor
								// throw; the outer catch logs it and the object gets no row.
								BufferedImage bImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
								Graphics2D g2 = bImage.createGraphics();
								// Shifting by the boundary origin puts the object's top-left
								// corner at pixel (0,0) of the thumbnail.
								g2.translate(-bounds.x, -bounds.y);

								// store the state of draw as final
								boolean draw = pobj.drawAsFinal; 
								// drawAsFinal and rotation are changed only for this drawing and
								// put back afterwards, so the canvas keeps its own settings and
								// the thumbnail shows the object unrotated.
								pobj.drawAsFinal = printQuality;
								
								// set rotation to zero to render original
								int rotation = pobj.getPropertyValueInt("rotation");
								pobj.setPropertyValueInt("rotation", 0);
								
								// draw object
								try {
									pobj.draw(g2);
								} finally {
									g2.dispose();
								}

								// return the state of draw
								pobj.drawAsFinal = draw;
								
								// return rotation
								pobj.setPropertyValueInt("rotation", rotation);
								
								// scale to fit 128x128 if necessary
								if (bounds.width > 128 || bounds.height > 128) {
									// Scaling happens only when a side exceeds 128, so smaller
									// objects keep their own pixel size in the list.
									bImage = ImageToolKit.scaleImage(bImage, 128, 128, true);
								}
								
								ImageIcon icon = new ImageIcon(bImage);
								bImage.flush();
								// The description serves as both the row's label and its tooltip
								// through the cell renderer.
								icon.setDescription(description);
								icons.add(icon);
								
								// add page object
								pageObjects.add(pageObject);
								
								// reset rotated bounds
								pobj.resetRotatedBounds();
							}
						} catch (Exception e) {
							ErrorHandler.logError(e);
						}
					}
				}
			}
		}
		
		// add icon to list model
		for (ImageIcon icon: icons) {
			listModel.addElement(icon);
		}
		// Selects the top row, the object drawn last on the page.
		layerList.setSelectedIndex(0);
	}
	
	/**
	 * Empties the model and the icons; pageObjects is replaced only on the next showLayers.
	 */
	private void clearLayers() {
		((DefaultListModel)layerList.getModel()).clear();
		icons.clear();
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			app.getCanvas().render();
		}
	}
	
	/**
	 * Only CLOSED is handled; every other project event leaves the rows as they are.
	 */
	final class ProjectEventListener implements ProjectListener {
		public final void projectAction(ProjectEvent event) {
			switch (event.getEvent()) {
				case CLOSED: clearLayers(); break;
				default: break;
			}
		}
	}
		
	/**
	 * Turns presses and drags on the list into ListAnimator calls. A drag starts only once the
	 * pointer is more than 5 pixels from the press point and the list has rows. Single clicks
	 * check the warning icon, and double-clicks select the object on the canvas.
	 */
	static final class DragMouseHandler extends MouseInputAdapter {
        public DragMouseHandler(ListAnimator dragAnim) {
            this.dragAnim = dragAnim;
        }
        private final ListAnimator dragAnim;
        public final void mousePressed(MouseEvent e) {
            this.pressPoint = e.getPoint();
        }
        private Point pressPoint;
        public final void mouseDragged(MouseEvent e) {
        	boolean startDrag = false;
            if (!this.dragging && !INSTANCE.listModel.isEmpty()) {
                Point p = e.getPoint();
                // Straight-line distance from the press point: a press at (10,10) dragged to
                // (13,14) is exactly 5 and starts nothing, while (14,14) is about 5.66 and starts
                // the drag.
                double distanceFromStart =
                    Math.sqrt(Math.abs(this.pressPoint.x - p.x) * Math.abs
                              (this.pressPoint.x - p.x) + Math.abs(this.pressPoint.y -
                                      p.y) * Math.abs(this.pressPoint.y - p.y));
                if (distanceFromStart > 5.0D) {
                    startDrag = true;
                }
                if (startDrag) {
                    this.dragAnim.startDrag(this.pressPoint);
                    this.dragging = true;
                }
            }
            if (this.dragging) {
                this.dragAnim.setInsertionLocation(e.getPoint());
            }
        }
        public final void mouseEntered(MouseEvent e) {
            if (this.dragging) {
                this.dragAnim.setInsertionLocation(e.getPoint());
            }
        }
        public final void mouseExited(MouseEvent e) {
            if (this.dragging) {
                // Leaving the list during a drag sets the insertion index to -1 while the drag
                // stays active.
                this.dragAnim.setInsertionIndex(-1);
            }
        }
        public final void mouseReleased(MouseEvent e) {
            if (this.dragging) {
                // endDrag is handed the release point, and dragging is cleared so the next press
                // can start a new drag.
                this.dragAnim.endDrag(e.getPoint());
               	this.dragging = false;
            }
        }
        
        /**
         * Matches the spot where the renderer paints the warning image (3,5) inside each cell, 16
         * by 14 pixels.
         */
        private final Rectangle warningArea = new Rectangle(3, 5, 16, 14);
        public final void mouseClicked(MouseEvent e) {
        	if (e.getButton() == MouseEvent.BUTTON1) {
				// check whether the warning icon of a layer was clicked
				Rectangle rec = INSTANCE.layerList.getCellBounds(0, 0);
				Point loc = e.getPoint();
				if (rec != null) {
				// Converts the click into a position inside its row: with 160-pixel cells, y = 330
				// is row 2 at local y 10, which falls inside the warning area.
				int row = loc.y / rec.height;
				loc.y -= (row * rec.height);
				if (warningArea.contains(loc)) {
					// get selected object, verify it needs fixing
		  			loc = e.getPoint();
		  			int index = INSTANCE.layerList.locationToIndex(loc);
		  			if (index >= 0) {
		  				PageObject pageObject = INSTANCE.pageObjects.get(index);
		  				// check error status
		  				if (pageObject.validationCode != PageObject.ErrorCodes.NOERROR) {
		  					// find all errors
		  					LogMessage status = new LogMessage();
		  					status.setName("");
		  					// validate fills status with every problem found, and
		  					// status.toString() becomes the body of the HTML message.
		  					pageObject.validate(status);
		  					
		  					if (status.hasRequired()) {
		  						boolean canFix = false;
		  						StringBuilder builder = new StringBuilder("<html>");
		  						builder.append(status.toString());
		  						// Codes up to and including MISSINGHIRESFILE in the enum's order
		  						// get the photo message. A fix is offered only if the original
		  						// file exists and can be read.
		  						if (pageObject.validationCode.compareTo(PageObject.ErrorCodes.MISSINGHIRESFILE) <= 0) {
		  							// if image file is relinkable, give option to relink
		  							// check if the original file exists and is readable
		  							String originalPath = pageObject.getPropertyValue("originalFile");
		  							if (originalPath != null) {
		  								File file = new File(originalPath);
		  								if (file.exists() && file.canRead()) {
		  									canFix = true;
		  								}
		  							}
		  							builder.append(Res.get("LayersMessage.photo"));
		  						} else if (pageObject.validationCode == PageObject.ErrorCodes.MISSINGTEXTFILE) {
		  							builder.append(Res.get("LayersMessage.text"));
		  						} else if (pageObject.validationCode == PageObject.ErrorCodes.TEXTEXCEEDSBOUNDARY) {
		  							builder.append(Res.get("LayersMessage.boxSize"));
		  						} else if (pageObject.validationCode == PageObject.ErrorCodes.MISSINGFONT) {
		  							builder.append(Res.get("LayersMessage.font"));
		  						} else if (pageObject.validationCode == PageObject.ErrorCodes.MISSINGSHAPEFILE) {
		  							builder.append(Res.get("LayersMessage.content"));
		  						}
		  						
		  						if (canFix) {
		  							// ask user if they would like to attempt a fix (relink, etc.)
		  							Object[] options = new Object[] { Res.get("OK"), Res.get("LayersMessage.buttonLbl") };
		  							// The second button has index 1, the same value as NO_OPTION,
		  							// so choosing it starts the relink. OK, closing the dialog or
		  							// any other answer does nothing.
		  							int choice = JOptionPane.showOptionDialog(INSTANCE.app.getFrame(), builder, Res.get("LayersMessage.msgTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		  							
		  							if (choice == JOptionPane.NO_OPTION) {
		  								boolean success = INSTANCE.relinkImage(pageObject);
		  								if (success) {
		  									String button = Res.get("LayersMessage.image.success");
		  									// The success message differs for photo objects from
		  									// that for other image-based objects.
		  									if (pageObject instanceof ImageObject) {
		  										button = Res.get("LayersMessage.photo.success");
		  									}
		  									JOptionPane.showMessageDialog(INSTANCE.app.getFrame(), button, Res.get("LayersMessage.fixTitle"), JOptionPane.PLAIN_MESSAGE);
		  								} else {
		  									JOptionPane.showMessageDialog(INSTANCE.app.getFrame(), Res.get("LayersMessage.failure"), Res.get("LayersMessage.fixTitle"), JOptionPane.WARNING_MESSAGE);
		  								}
		  							}
		  						} else {
		  							// deliver message to user
		  							JOptionPane.showMessageDialog(INSTANCE.app.getFrame(), builder, Res.get("LayersMessage.msgTitle"), JOptionPane.WARNING_MESSAGE);
		  						}
		  					}		  					
		  				}
		  			}
				}
				}
			}
			
    		// On a double-click the selection work runs later on the event thread; setEvent hands
    		// the click's MouseEvent to the Runnable, which keeps it for use in run.
    		if (e.getClickCount() == 2) {
    			SwingUtilities.invokeLater(new Runnable() {
    				private MouseEvent event;
    				Runnable setEvent(MouseEvent event) {
    					this.event = event;
    					return this;
    				}

    				public final void run() {
    					Point mousePoint = event.getPoint();
	    	  			int index = INSTANCE.layerList.locationToIndex(mousePoint);
	    	  			if (index >= 0) {
	    	  				PageObject object = INSTANCE.pageObjects.get(index);
	    	  				// Locked objects cannot be selected from the list.
	    	  				if (object != null && !object.isLocked()) {
	    	  					// set selected object
	    	  					INSTANCE.app.getCanvas().setSelectedObject(object);
	    	  					
	    	  					// pass the click on to the object's selection handler
	    	  					if (object.getSelection() != null) {
	    	  						// The event passed on still carries list coordinates, not
	    	  						// canvas coordinates.
	    	  						object.getSelection().getMouseHandler().mousePressed(event);
	    	  					}
	    	  					
	    	  					INSTANCE.app.getCanvas().render();
	    	  					// set selected object in thumbnail
	    	  					ArrayList list = new ArrayList();
	    	  					list.add(object);
	    	  					// The album edit panel receives a one-element list so its page
	    	  					// thumbnail shows the same selection.
	    	  					INSTANCE.app.getAlbumEditPanel().selectPageObjects(list);
	    	  				}
	    	  			}
    				}
    			}.setEvent(e));
    		}
    	}
        /**
         * True from the start of a drag until the mouse is released.
         */
        private boolean dragging;
        public final void mouseMoved(MouseEvent e) { }
    }
	
	/**
	 * Draws each row as a centred thumbnail with its description below. A row whose object fails
	 * validation also gets a warning image in its top-left corner, and a selected row gets a white
	 * frame.
	 */
	public class LayersListCellRenderer extends DefaultListCellRenderer {
        private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 5, 3);

        /**
         * Selected rows get a 3-pixel white line inside a 2-pixel empty bottom margin.
         */
        private final Border selectedBorder = new CompoundBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0), 
        							BorderFactory.createLineBorder(Color.WHITE, 3));

        @InjectedResource(key="PhotoListCellRenderer.textColor")
        private Color textColor;
        
        @InjectedResource(key="PhotoListCellRenderer.font")
        private Font font;
        
        private LayersGallery owner = LayersGallery.this;
        private final Image warningImage;
        
        public LayersListCellRenderer() {
        	super();
            // textColor and font are filled in only by injection, so injection must run before
            // they are applied below.
            ResourceInjector.get().inject(true, this);
            setHorizontalAlignment(CENTER);
            setForeground(textColor);
            setBackground(Color.LIGHT_GRAY);
            setFont(font);
            warningImage = new ImageIcon(getClass().getResource("/images/warning.png")).getImage();
        }
       
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        	// Other values, such as the null used for the prototype, leave the icon and text from
        	// the previous call in place.
        	if (value != null && value instanceof ImageIcon) {
            	ImageIcon icon = (ImageIcon)value;
            	setHorizontalAlignment(CENTER);
            	setHorizontalTextPosition(CENTER);
            	setVerticalTextPosition(BOTTOM);
            	setToolTipText(icon.getDescription());
            	setIcon(icon);
            	setText(icon.getDescription());
        	}

        	setBorder(isSelected ? selectedBorder : emptyBorder);
        	return this;
        }
        
        /**
         * The row index is taken as the cell's y position divided by its height, the same
         * fixed-height arithmetic the click handler uses. The warning image is drawn only when
         * that index has a page object and its validation code is not NOERROR.
         */
        protected void paintComponent(Graphics g) {
        	super.paintComponent(g);

			// find coordinates relative to the layer list
			Point loc = getLocation();
			SwingUtilities.convertPoint(this, loc, owner.layerList);
			int height = getHeight();
			int index = loc.y / height;
			// Bounds the index by pageObjects so a row with no matching object gets no warning.
			if (index < pageObjects.size()) {
				// verify layer is valid
				PageObject pageObject = pageObjects.get(index);
				if (pageObject.validationCode != PageObject.ErrorCodes.NOERROR) {
					g.drawImage(warningImage, 3, 5, null);
				}
			}
        }
        
        /**
         * Maximum and minimum sizes equal the preferred size, so layouts cannot stretch or shrink
         * a cell.
         */
        public Dimension getMaximumSize() {
        	return getPreferredSize();
        }
        
        public Dimension getMinimumSize() {
        	return getPreferredSize();
        }
        
        /**
         * With no icon the size is 128 by 148 plus insets, since Math.round(128 * 1.16F) is 148;
         * this is the size the prototype cell sets for every row. With an icon, the icon's size
         * plus insets plus 20 pixels for the text below.
         */
        public Dimension getPreferredSize() {
        	Dimension dim;
        	Insets insets = getInsets();
        	if (getIcon() == null) {
        		int textHeight = Math.round(128 * 1.16F);
        		dim = new Dimension(128 + insets.left + insets.right, 
        							textHeight + insets.top + insets.bottom);
        	} else {
        		dim = new Dimension(getIcon().getIconWidth() + insets.left + insets.right, 
        				getIcon().getIconHeight() + insets.top + insets.bottom + 20);
        	}
        	return dim;
        }
	}
	
	/**
	 * Builds the label "<layer>. <name>", picking the name from the object's type; the first
	 * matching instanceof branch wins, so subclass order matters. A line shape gets "LINE"
	 * prepended with no separator, so a custom line named arrow reads "LINEarrow". An image object
	 * without an original file is labelled Photo Template.
	 */
	private String describeLayer(PageObject object, ProjectComponent comp, int layer) {
		// determine description
		String description;
		if (object instanceof GroupObject) {
			description = layer + ". GROUPED OBJECTS";
		} else if (object instanceof ShapeObject) {
			// check if object is line
			String name = "";
			ShapeObject shape = (ShapeObject)object;
			int type = object.getPropertyValueInt("type");
			// custom shape type
			if (type == 20) {
				String imageFile = object.getPropertyValue("customShapeName");
				name = FileUtils.getFileNameExtensionRemoved(FileUtils.getFileNameFromPath(imageFile));
			}
			if (shape instanceof LineObject) {
				name = "LINE" + name;
			}
			description = layer + ". " + name;
		} else if (object instanceof StampObject) {
			// stamp image file
			String name = "";
			if (object.getPropertyValue("originalFile") != null) {
				String imageFile = object.getPropertyValue("originalFile");
				name = FileUtils.getFileNameExtensionRemoved(FileUtils.getFileNameFromPath(imageFile));
			}
			description = layer + ". " + name;
		} else if (object instanceof PaintObject) {
			description = layer + ". PAINT";
		} else if (object instanceof ImageObject) {
			String filename = "Photo Template";
			if (object.getPropertyValue("originalFile") != null) {
				String path = object.getPropertyValue("originalFile");
				filename = FileUtils.getFileNameFromPath(path);
			}
			description = layer + ". " + filename;
		} else if (object instanceof EmbellishObject) {
			// image file
			String name = "";
			if (object.getPropertyValue("originalFile") != null) {
				String imageFile = object.getPropertyValue("originalFile");
				name = FileUtils.getFileNameExtensionRemoved(FileUtils.getFileNameFromPath(imageFile));
			}
			description = layer + ". " + name;
		} else if (object instanceof CalendarObject) {
			description = layer + ". CALENDAR";
		} else if (object instanceof TextObject) {
			description = layer + ". TEXT";
		} else if (object instanceof LinkObject) {
			String link = "";
			if (object.getPropertyValue("originalFile") != null) {
				String imageFile = object.getPropertyValue("originalFile");
				link = FileUtils.getFileNameFromPath(imageFile);
			} else {
				link = object.getPropertyValue("link");
				int type = object.getPropertyValueInt("type");
				// link to a page of the project
				if (type == 2) {
					Project project = ProjectUtils.getCurrentProject(comp);
					ProjectComponent linkPage = Utility.getPageFromID(project, link);
					if (linkPage != null) {
						link = linkPage.getName();
					}
				}
			}
			description = layer + ". LINK TO: " + link;
		} else if (object instanceof SpannerObject) {
			// get linked object to determine name
			SpannerObject spanner = (SpannerObject)object;
			PageObject linkedObject = spanner.getLinkedObject();
			if (linkedObject != null) {
				ProjectComponent parentComponent = linkedObject.getParentComponent();
				// A spanner with a linked object is described as that object, using the linked
				// object's own parent component and the same layer number.
				description = describeLayer(linkedObject, parentComponent, layer);
			} else {
				description = layer + ". SPANNER";
			}
		} else {
			String name = "";
			if (object.getPropertyValue("originalFile") != null) {
				String imageFile = object.getPropertyValue("originalFile");
				name = FileUtils.getFileNameFromPath(imageFile);
				name = ": " + FileUtils.getFileNameExtensionRemoved(name);
			}
			// Any other type is labelled with its class's simple name, followed by ": " and the
			// original file's name without extension when one is set.
			description = layer + ". " + object.getClass().getSimpleName() + name;
		}
		return description;
	}

	/**
	 * Copies the readable original file into the project's object folder under a generated name
	 * and copies it as the hires file. When copyImage returned a name, the object is cleaned,
	 * pointed at the copy, cleared of its error, and the page is redrawn and its state refreshed.
	 * Returns true only in that case.
	 */
	private boolean relinkImage(PageObject pageObject) {
		String imagePath = pageObject.getPropertyValue("originalFile");
		boolean relinked = false;
		if (imagePath != null) {
			File output;
			File file = new File(imagePath);
			if (file.exists() && file.canRead()) {
				// relink original image file
				String newFile = file.getAbsolutePath();
				Project project = ProjectUtils.getCurrentProject(pageObject.getParentComponent());
				output = new File(FileUtils.generateFilename(project.projUtils.getProjectObjectFolder(), FileUtils.getExtension(newFile)));
				String name = null;
				try {
					name = ImageToolKit.copyImage(file.getAbsolutePath(), output.getAbsolutePath());
					pageObject.copyHiresFile(file);
				} catch (Exception exc) {
					ErrorHandler.logError(exc);
				}
				
				// update photo object and repaint
				if (name != null) {
					pageObject.clean();
					pageObject.setPropertyValue("fileName", name);
					relinked = true;
					pageObject.validationCode = PageObject.ErrorCodes.NOERROR;
					pageObject.getParentComponent().redraw = true;
					app.setProjectDirty();
					app.getCanvas().render();
					app.getAlbumEditPanel().setStateForPage(pageObject.getParentComponent());
				}
			}
		}
		return relinked;
	}
	
}
