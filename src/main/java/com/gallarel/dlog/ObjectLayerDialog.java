/*
 * Shows a modal dialog that lists a page component's objects from front to back, lets the user
 * reorder them by dragging, and previews the selected object. buildLayerList walks pageComponent's
 * objects from last to first and fills layerObjects and the list model together, so list index i
 * always maps to layerObjects.get(i). A ListAnimator subclass, driven by LayerDragListener,
 * applies each move to both structures, rewrites the component's pageObjects to match, and
 * re-renders the main canvas. Each settled selection change renders the chosen object into an
 * offscreen image for previewImage, shown over the current rendering's background image.
 */
package com.gallarel.dlog;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGRoot;
import com.kitfox.svg.SVGUniverse;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.CalendarObject;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.LineObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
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
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ImageComponent;
import com.gallarel.util.ListAnimator;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ObjectLayerDialog extends FadeDialog {
	
	/**
	 * Kept parallel to layerList's model: index 0 is the frontmost object, which is the last entry
	 * of pageComponent.getPageObjects(). Background objects are never included.
	 */
	ArrayList<PageObject> layerObjects;	// objects in list display order

    /**
     * Turns mouse gestures on layerList into ListAnimator drags. A drag starts only when the list
     * is non-empty and the pointer has moved more than 5 pixels from the press point, so plain
     * clicks still just select a row.
     */
    final class LayerDragListener extends MouseAdapter implements
            MouseMotionListener {
        
    	private ListAnimator animator;
        /**
         * True between startDrag and endDrag; every animator call below is guarded by it.
         */
        private boolean dragging;
        private Point pressPoint;
        private ObjectLayerDialog dialog;
		
        public LayerDragListener(ListAnimator a) {
        	this.dialog = ObjectLayerDialog.this;
            animator = a;
        }

        public final void mousePressed(MouseEvent e) {
            // Saved so mouseDragged can measure the distance moved and start the drag from where
            // the button went down, not from the current point.
            pressPoint = e.getPoint();
        }

        public final void mouseReleased(MouseEvent e) {
            if (dragging) {
                // Only a drag that was started is ended; a release after a plain click does
                // nothing.
                animator.endDrag(e.getPoint());
                dragging = false;
            }
        }

        public final void mouseDragged(MouseEvent e) {
            if (!dragging) {
                if (dialog.layerList.getModel().getSize() > 0) {
                    Point p = e.getPoint();
                    // Example: a press at (10,10) dragged to (13,14) gives a distance of exactly
                    // 5.0, which is not above 5, so no drag starts until the pointer moves
                    // further.
                    double d = Point.distance(pressPoint.x, pressPoint.y,
                            p.x, p.y);
                    if (d > 5.0) {
                        animator.startDrag(pressPoint);
                        dragging = true;
                    }
                }
            }
            if (dragging)
                animator.setInsertionLocation(e.getPoint());
        }

        public final void mouseEntered(MouseEvent e) {
            if (dragging)
                animator.setInsertionLocation(e.getPoint());
        }

        public final void mouseExited(MouseEvent e) {
            // Leaving the list clears the insertion marker; mouseEntered restores it if the
            // pointer comes back during the same drag.
            if (dragging)
                animator.setInsertionIndex(-1);
        }

        /**
         * Required by MouseMotionListener; moving without a button held needs no action.
         */
        public final void mouseMoved(MouseEvent e) {
        }
    }

	// UI Declarations
	JList layerList = new JList(new DefaultListModel());
	private ImageComponent previewImage = new ImageComponent();
	private JButton okButton = new JButton();

	/**
	 * The page or container whose pageObjects list is shown and reordered in place by this dialog.
	 */
	ProjectComponent pageComponent;
	/**
	 * Becomes true only through the OK button; closing the window any other way leaves it false
	 * for the caller to check after the modal dialog returns.
	 */
	public boolean success = false;
	public boolean mousePressed = false;
		
    /**
     * jbInit must run before buildLayerList, because filling the list selects the first row and
     * builds its preview in previewImage. Any exception is only printed, so the dialog can still
     * be shown partly built.
     */
    public ObjectLayerDialog(Frame parent, ProjectComponent pageComponent) {
        super(parent, "Layers", true);
        this.pageComponent = pageComponent;
		try {
			jbInit();
	        buildLayerList();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    //Component initialization
    private void jbInit() throws Exception  {
    	
    	// dialog settings
        this.setModal(true);
        //----------------------------------------
        this.setSize(new Dimension(510, 460));
        //----------------------------------------
        this.setTitle("Layers");

    	this.addWindowListener(new WindowAdapter() {
    		
			@Override
			public final void windowOpened(WindowEvent winevent) {
				// make current layer selection appear highlighted
				int layerIndex = layerList.getSelectedIndex();
				// getSelectedIndex is -1 on an empty list, and there is no cell to scroll to then.
				if(layerIndex >= 0) {
					layerList.scrollRectToVisible(layerList.getCellBounds(layerIndex, layerIndex));
				}
			}
    	});
        //----------------------------------------
        //Heading
        DialogHeaderPanel headerPanel = new DialogHeaderPanel("Layers", "These are the layers in your project. To change the order, click and drag a layer to a new position.", new ImageIcon(this.getClass().getResource("/images/dlg/TemplateSelector.png")));
        // A header no wider than 500 pixels is widened to 550.
        if (headerPanel.getPreferredSize().width <= 500) {
            headerPanel.setPreferredSize(new Dimension(550, headerPanel.getPreferredSize().height));
        }
        //----------------------------------------
        //----------------------------------------
        //Panel
        JPanel panel1 = new JPanel();
        GridBagLayout gridBagLayout1 = new GridBagLayout();
    	panel1.setLayout(gridBagLayout1);
        
	    // The preview defaults to 200x150 for landscape; a square aspect ratio gives 150x150 and a
	    // ratio below 1 (portrait) gives 150x200.
	    int height = 150;
	    int width = 200;
		if (ProjectDefines.getAspectRatio() == 1) {		 // square
	    	width  = 150;
		} else if ( ProjectDefines.getAspectRatio() < 1) {   // portrait
	    	width  = 150;
	    	height = 200;
		} 

		previewImage.setBackground(Color.WHITE);
		previewImage.setBorder(BorderFactory.createEtchedBorder());
		previewImage.setPreferredSize(new Dimension(width, height));
		previewImage.setMinimumSize(new Dimension(width, height));
		previewImage.setMaximumSize(new Dimension(width, height));
		previewImage.setSize(width, height);
		previewImage.setFitInFlag(true);
        
        //thumbnail of bg
        ProjectComponent rendering = Builder.mainDialog.getCanvas().getCurrentRendering();
        // A Page takes its background from its parent, so the lookup moves up one level first.
        if( rendering instanceof Page) {
        	rendering = rendering.getParent();
        }
        
        BackgroundObject bg = null;
        if( rendering != null ) {
            bg = rendering.getBackgroundObject();
        }
        
        if(bg != null) {
            Project project = Builder.mainDialog.getCommander().project;
            String projObjPath = project.projUtils.getProjectObjectFolder();
            String openFileName = bg.getPropertyValue("fileName");
            // The background file is resolved by its fileName property inside the project's object
            // folder.
            String filePath = projObjPath + File.separator + openFileName;
            
            // The thumbnail bound is the larger dialog dimension, 510 with the 510x460 size set
            // above.
            int th = Math.max(this.getWidth(), this.getHeight());
            BufferedImage thumb = ImageToolKit.getThumbnail(filePath, th, th); 
            
            // If no thumbnail can be made, the full image is loaded as ARGB and used instead.
            if(thumb == null) {
                BufferedImage bImage = ImageToolKit.loadImage(filePath,  BufferedImage.TYPE_INT_ARGB, false);
                previewImage.setBackgroundImage(bImage);
            } else {
                previewImage.setBackgroundImage(thumb);
            }
        }
		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Preview", TitledBorder.LEFT, TitledBorder.TOP));
		previewPanel.add(previewImage,BorderLayout.CENTER);
		
		
		JScrollPane jScrollPane = new JScrollPane();
		// Long layer names are clipped rather than given a horizontal scroll bar.
		jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPane.getViewport().add(layerList, null);
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Page Objects", TitledBorder.LEFT, TitledBorder.TOP));
		
		listPanel.add(jScrollPane,BorderLayout.CENTER);
	    // Single selection keeps the selected index pointing at exactly one layerObjects entry.
	    layerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    layerList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public final void valueChanged(ListSelectionEvent listevent) {
			    // ignore extra messages
			    if (listevent.getValueIsAdjusting())
			    	return;
			    // Selection fires repeatedly while the user is still adjusting; only the settled
			    // value triggers the preview, which renders an image each time.
			    list_valueChanged(listevent);			}
	    });

	    ListAnimator lAnimator = new ListAnimator(layerList) {
	        // Applies the same remove-then-insert to the list model and to layerObjects so they
	        // stay parallel. Example: with A,B,C, move(0,2) removes A to leave B,C, then appends
	        // it because 2 is not below the new size, giving B,C,A in both.
	        protected final void move(int fromIndex, int toIndex) {
	            if (fromIndex != toIndex) {
	                String layer = (String) layerList.getModel().getElementAt(
	                        fromIndex);
	                PageObject obj = layerObjects.get(fromIndex);

					((DefaultListModel) layerList.getModel()).remove(fromIndex);
					layerObjects.remove(obj);
								
					((DefaultListModel) layerList.getModel()).add(toIndex, layer);
				    // A target at or past the end of the shortened list is appended instead of
				    // inserted.
				    if (toIndex >= layerObjects.size())
					    layerObjects.add(obj);
				    else
				    	layerObjects.add(toIndex, obj);

			        // update project component 
				    pageComponent.pageObjects.removeAll(layerObjects);
				    // The listed objects are removed and then re-added from the back of
				    // layerObjects, so the frontmost ends up last in pageObjects. Objects not in
				    // layerObjects, such as backgrounds, keep their order ahead of them. Example:
				    // B,C,A in the list gives ..., A, C, B in pageObjects.
				    for ( int index = layerObjects.size()-1; index >= 0; index--) {
				    	pageComponent.pageObjects.add( layerObjects.get(index) );
					}
	                
				    // Re-renders right away so the new stacking shows on the canvas while the
				    // dialog stays open.
				    Builder.mainDialog.getCanvas().render();
	            }
	        }
	    };

	    // Registered both ways, because drag events reach only the motion listener while press and
	    // release reach only the mouse listener.
	    LayerDragListener dList = new LayerDragListener(lAnimator);
	    layerList.addMouseListener(dList);
	    layerList.addMouseMotionListener(dList);

	    //OK button
	    okButton.setText(Res.get("OK"));
	    okButton.addActionListener(new ActionListener() {
	        public final void actionPerformed(ActionEvent e) {
	        	// Set before hiding, so the caller sees it as soon as the modal setVisible call
	        	// returns.
	        	success = true;
	            setVisible(false);
	        }
	    });
	    new SetDialogDefault(this, okButton);
        //----------------------------------------
        //----------------------------------------
        //Button panel
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        box.add(okButton);
        box.add(Box.createHorizontalStrut(10));
        //----------------------------------------
        this.getContentPane().add(panel1, null);
        
        // The list spans two columns and two rows with double vertical weight and extra internal
        // padding of 155x55. The preview keeps its fixed size in column 2, row 1. The button row
        // spans all four columns along the bottom.
        panel1.add(listPanel,           new GridBagConstraints(0, 0, 2, 2, 1.0, 2.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 0), 155, 55));
        panel1.add(previewPanel,        new GridBagConstraints(2, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 10, 10, 10), 0, 0));
        panel1.add(box,                 new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
    }

    /**
     * Labels are numbered from 1 in front-to-back order, using the first type check that matches.
     * The first row is then selected and previewed.
     */
    private void buildLayerList() {
    	
    	// get components of page
		List <? extends PageObject> pageObjects = pageComponent.getPageObjects();
		
	    ArrayList<String> layerNames = new ArrayList<String>();
	    layerObjects = new ArrayList<PageObject>();

	    int cnt = 1;
	    // Runs from the last element down, treating the end of pageObjects as the top of the
	    // stack.
	    for ( int objIndex = pageObjects.size() - 1; objIndex >= 0; objIndex-- ) {
	      	   PageObject obj = pageObjects.get(objIndex);

	      	   // ignore background objects
	      	   if( obj instanceof BackgroundObject ) {
	      		   continue;
	      	   }
	      	   
	      	   // add objects from front to back order
	      	   layerObjects.add(obj);
	      	   
	           // LineObject is a ShapeObject (createShapeImage stores one in a ShapeObject
	           // variable), so lines are told apart inside the shape branch rather than by their
	           // own check.
	           if(obj instanceof GroupObject) {
	        	   layerNames.add(cnt + ". GROUPED OBJECTS");
	           } else if (obj instanceof ShapeObject) {
	        	   String surfixName = "";
	        	   // Only user-defined shapes get a suffix, taken from customShapeName with folder
	        	   // and extension removed; a path ending in heart.svg at position 3 gives "3.
	        	   // PUNCH: heart".
	        	   if( obj.getPropertyValueInt("type") == ShapeObject.userDefinedType ) {
	        		   String openFileName = FileUtils.getFileNameFromPath( obj.getPropertyValue("customShapeName"));
	        		   surfixName = ": " + FileUtils.getFileNameExtensionRemoved(openFileName);
	        	   }
	        	   if (obj instanceof LineObject) {
	        		   layerNames.add(cnt + ". LINE" + surfixName);
	        	   } else {
	        		   layerNames.add(cnt + ". PUNCH" + surfixName);
	        	   }
	           } else if (obj instanceof StampObject) {
	        	   String surfixName = "";
	        	   if(obj.getPropertyValue("originalFile") != null) {
		   					String openFileName = FileUtils.getFileNameFromPath( obj.getPropertyValue("originalFile"));
		   					surfixName = ": " + FileUtils.getFileNameExtensionRemoved(openFileName);
	        	   }
	        	   layerNames.add(cnt + ". STAMP" + surfixName);
	           } else if (obj instanceof PaintObject) {
	        	   layerNames.add(cnt + ". PAINT");
	           } else if (obj instanceof ImageObject) {
	        	   String surfixName = "";
	        	   // Unlike stamps and embellishments, photo labels keep the file extension, e.g.
	        	   // "2. PHOTO: beach.jpg".
	        	   if(obj.getPropertyValue("originalFile") != null) {
	        		   String olinkfname = obj.getPropertyValue("originalFile");
	    			   surfixName = ": " + FileUtils.getFileNameFromPath(olinkfname);
	        	   }
	        	   layerNames.add(cnt + ". PHOTO" + surfixName);
	           } else if (obj instanceof EmbellishObject) {
	        	   String surfixName = "";
	        	   if(obj.getPropertyValue("originalFile") != null) {
	        		   
	        		   String openFileName = FileUtils.getFileNameFromPath( obj.getPropertyValue("originalFile"));
	        		   surfixName = ": " + FileUtils.getFileNameExtensionRemoved(openFileName);
	        	   }
	        	   layerNames.add(cnt + ". EMBELLISHMENT" + surfixName);
	           } else if (obj instanceof CalendarObject) {
	        	   layerNames.add(cnt + ". CALENDAR");
	           } else if (obj instanceof TextObject) {
	        	   layerNames.add(cnt + ". TEXT");
	           } else if (obj instanceof LinkObject) {
	        	   
	        	   String surfixName = "";
	        	   // Link labels prefer the originalFile name and have no colon. Otherwise they
	        	   // show the link property; for page links that value is looked up as a page ID
	        	   // and replaced by the page's name when the page is found.
	        	   if(obj.getPropertyValue("originalFile") != null) {
		   					surfixName = FileUtils.getFileNameFromPath( obj.getPropertyValue("originalFile"));
	        			
	        	   } else {
	        		   surfixName = obj.getPropertyValue("link");
	        		   int linktype = obj.getPropertyValueInt("type");
	        		   if( linktype == LinkObject.pageType ) {

	        			   Project project = ProjectUtils.getCurrentProject(this.pageComponent);
	        			   ProjectComponent pc = Utility.getPageFromID(project, surfixName);
	        			   if(pc != null) {
	        				   surfixName = pc.getName();
	        			   }
	        		   }
	        	   }
	        	   
	        	   layerNames.add(cnt + ". LINK TO: " + surfixName);
	        	   
	           } else if (obj instanceof SpannerObject) {
	        	   layerNames.add(cnt + ". SPANNER");
	           } else {
	        	   // Any other type is labelled with its runtime class's simple name plus an
	        	   // optional file suffix.
	        	   String surfixName = "";
	        	   if(obj.getPropertyValue("originalFile") != null) {
	        		   String openFileName = FileUtils.getFileNameFromPath( obj.getPropertyValue("originalFile"));
	        		   surfixName = ": " + FileUtils.getFileNameExtensionRemoved(openFileName);
	        	   }
        		   layerNames.add(cnt + ". " + obj.getClass().getSimpleName() + surfixName);
	           }
	           
	           // Advances only for listed objects, so skipped backgrounds leave no gaps in the
	           // numbering.
	           cnt++;
		}

	    Iterator<String> names = layerNames.iterator();
	    while(names!=null && names.hasNext()) {
	      ((DefaultListModel)layerList.getModel()).addElement(names.next());
	    }
	    // On an empty list this selects nothing, and the preview step then sees index -1.
	    layerList.setSelectedIndex(0);
	    
	    // The event argument is never read, so null is enough here.
	    list_valueChanged(null);
    }

    /**
     * Draws the selected object into an ARGB image the size of its boundary and hands it to
     * previewImage. Link objects clear the preview instead. Any Throwable goes to ErrorHandler, so
     * the repaint and cursor reset after the try run in every case.
     */
    protected void list_valueChanged(ListSelectionEvent listevent) {
// =================================================================
// Build and display preview image
// =================================================================

    	int selectedIndex = layerList.getSelectedIndex();
    	
    	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	
        try {
        	
        	// get the currently selected object and build image from that object
        	PageObject pageObj = null;

        	// With no selection, pageObj stays null, so the existing preview is only repainted.
        	if( selectedIndex >= 0 ) {
        		pageObj = layerObjects.get(selectedIndex);
        		if( !(pageObj instanceof TextObject) && !(pageObj instanceof LinkObject)) {
        			String previewName = pageObj.getPropertyValue("fileName");
        		}
        	}
        	
        	if( pageObj instanceof LinkObject) {
        		// no preview for links
        		previewImage.setImageFilePath(null);
        	} else if( pageObj != null) {
        		
        		Rectangle bounds = pageObj.getBoundary();
        		// BufferedImage rejects a zero width or height, so an object with an empty
        		// boundary throws here and the error reaches the catch below.
        		BufferedImage bGrabImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
        		Graphics2D gc = bGrabImage.createGraphics();
        		// Example: a boundary at (120,80) sized 50x40 draws into a 50x40 image with the
        		// object's corner at (0,0).
        		gc.translate(-bounds.x, -bounds.y);
        		pageObj.draw(gc);
        		gc.translate(-bounds.x, -bounds.y);

	    		previewImage.imagePath = "something";
	    		previewImage.image = bGrabImage;
	    		previewImage.imageSize = new Dimension(previewImage.image.getWidth(), previewImage.image.getHeight());
        	}
		} catch (Throwable e) {
			ErrorHandler.handleError(e, this);
		}
		previewImage.repaint();
		setCursor(Cursor.getDefaultCursor());
    }

	/**
	 * Builds a 60x60 light-gray silhouette. If the argument names no existing file, it is treated
	 * as a built-in shape name ("line", in any case, makes a LineObject). Otherwise the file is
	 * parsed as SVG, and null is returned if no diagram loads.
	 */
	protected BufferedImage createShapeImage(String pathPlusFileName) {

		BufferedImage image = null;

		File customFile = new File(pathPlusFileName);
		if (!customFile.exists()) {

			ShapeObject tempShape = null;
			if (pathPlusFileName.equalsIgnoreCase("line")) {
				tempShape = new LineObject(null);
			} else {
				tempShape = new ShapeObject(null);
			}

			tempShape.setDefaultShape(pathPlusFileName);

			int type = tempShape.getPropertyValueInt("type");
			// Round rectangles get a corner rounding of 10 and photo frames a frame width of 4, so
			// the silhouette shows those features.
			if (type == ShapeObject.roundRectType) {
				tempShape.setPropertyValueInt("cornerRounding", 10);
			} else if (type == ShapeObject.photoFrameType) {
				tempShape.setPropertyValueInt("frameWidth", 4);
			}

			// The shape is laid out directly in the 60x60 image area, so no scaling is needed.
			Rectangle newObjBounds = new Rectangle(0, 0, 60, 60);
			tempShape.setBoundary(newObjBounds);

			Shape shape = tempShape.getShape();

			Area shapeArea = new Area(shape);
			image = new BufferedImage(60, 60,
					BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D gc = image.createGraphics();
			// The current hints are saved, antialiasing is used only for the fill, and the saved
			// hints are restored afterward.
			RenderingHints hints = gc.getRenderingHints();
			RenderingHints newHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			gc.setRenderingHints(newHints);
			gc.setColor(Color.LIGHT_GRAY);
			gc.fill(shapeArea);
			gc.setRenderingHints(hints);

		} else {

			SVGUniverse svgUniverse = new SVGUniverse();
			SVGDiagram diagram = svgUniverse.getDiagram(customFile.toURI());
			if (diagram != null) {
				diagram.setIgnoringClipHeuristic(true);
				SVGRoot root = diagram.getRoot();

				Area svgShapeArea = new Area(root.getShape());

				// scale down to fit the 60 x 60 image
				Rectangle bounds = svgShapeArea.getBounds();
				// Only shapes larger than 60 in some direction are scaled, by the longer side. A
				// 120x80 shape scales by 0.5 to 60x40, and smaller shapes are never enlarged.
				if (bounds.width > 60 || bounds.height > 60) {
					double scale;
					
					if(bounds.width > bounds.height)
						scale = 60.0 / bounds.width;
					else
						scale = 60.0 / bounds.height;
										
					AffineTransform at = AffineTransform.getScaleInstance(scale, scale);
					svgShapeArea.transform(at);
				}

				bounds = svgShapeArea.getBounds();
				// Centers the shape in the 60x60 image. Example: a 60x40 area at (10,20) moves by
				// (-10, -20+10), ending at (0,10) to (60,50).
				AffineTransform translation = AffineTransform.getTranslateInstance(-bounds.x + (60 - bounds.width) / 2.0f,
						-bounds.y + (60 - bounds.height) / 2.0f);
				svgShapeArea.transform(translation);

				image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
				Graphics2D gc = image.createGraphics();
				RenderingHints hints = gc.getRenderingHints();
				RenderingHints newHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				gc.setRenderingHints(newHints);
				gc.setColor(Color.LIGHT_GRAY);
				gc.fill(svgShapeArea);
				gc.setRenderingHints(hints);

			}
		}

		return image;
	}
}
