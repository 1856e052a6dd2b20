/*
 * Shows a color-chooser tab of fixed 30-pixel swatches laid out 14 per row, built from a
 * pipe-separated list that comes from the saved setting or, failing that, from the injected
 * default resource. Clicking a swatch makes its color the chooser's selection. When the
 * ReorderColorSupport feature is on, swatches can be dragged within the grid: the button records
 * itself in the shared draggedButton field, the panel's drop handler moves it, and the button then
 * writes the new order back to Settings. Reset and setAlphaSupport both clear the panel and call
 * buildChooser again.
 */
package com.gallarel.util;

import com.gallarel.framework.ui.FeatureMap;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.plaf.basic.BasicButtonUI;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class CustomColorPanel extends AbstractColorChooserPanel implements ActionListener {

	/**
	 * Injected default swatch list, separated by '|'; each entry is either BLANK or a color entry
	 * with three, four or five fields.
	 */
	@InjectedResource(key = "CustomColorPanel.customColors")
	private String defaultColors;
	
	private Point dragOffset = new Point();
	private BufferedImage dragImage;	
	/**
	 * When false, five-field swatches are still built but hidden; setAlphaSupport rebuilds the
	 * panel so the new value takes effect.
	 */
	private boolean alphaSupport = false;
	/**
	 * Set when a drag starts and read, then cleared, by PanelDropHandler.drop; the drop never
	 * reads the transferable, so this field is how the moved button gets there.
	 */
	private DraggableColorButton draggedButton;
	
	public static final int customWide = 14;
	private JButton resetButton;
	
	/**
	 * Static cache of the resource default list shared by every instance; getCustomColorName loads
	 * it once on first use.
	 */
	private static String customColorCache = null;

	@Override
	protected void buildChooser() {
		// Injection must run first because defaultColors is read below; if it is null or empty,
		// the grid is left empty.
		ResourceInjector.get().inject(this);

		JLabel customLabel;
		
		setLayout(new BorderLayout(0, 5));
		
		customLabel = new JLabel(Res.get("CustomColorsMsg"));		
		customLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		JPanel panel = new JPanel();

		panel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		panel.setLayout(new GridLayout(0, customWide, 3, 3));
		
		// The reset button is enabled only when a saved arrangement exists, since there is then
		// something to reset.
		boolean reset = true;
		
		if (!(defaultColors == null || defaultColors.length() == 0)) {
			
			StringTokenizer stk;
			String token;
			String colorStr = Settings.getInstance().getProperty("CustomColorPanel.customColors");
			
			if (colorStr == null) {
				colorStr = defaultColors;
				reset = false;
			}
			
			JPanel dummy;
			Border b = BorderFactory.createLineBorder(Color.BLACK, 1);
			Dimension size = new Dimension(30, 30);
			BasicButtonUI ui = new BasicButtonUI();
			DraggableColorButton cb;
			String toolTip;
			Color color;
			String[] rgb;
			
			stk = new StringTokenizer(colorStr, "|");
			
			while (stk.hasMoreTokens()) {			
				token = stk.nextToken();
				
				// BLANK becomes an opaque empty panel of the same size, so it fills one grid cell
				// and is saved back as BLANK.
				if ("BLANK".contentEquals(token)) {
					dummy = new JPanel();
					dummy.setPreferredSize(size);
					dummy.setOpaque(true);
					panel.add(dummy);
				} else {
				
					// Utility.toArray yields the entry's fields: three give r,g,b with a bracketed
					// tooltip, four give r,g,b plus a name, and any other count is read as
					// r,g,b,alpha,name.
					rgb = Utility.toArray(token);
					
					cb = new DraggableColorButton();
					
					if (rgb.length == 3) {
						color = new Color(Integer.parseInt(rgb[0]), 
								Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
						
						toolTip = "[" + rgb[0] + "," + rgb[1] + "," + rgb[2] + "]";
					} else if (rgb.length == 4) {
						color = new Color(Integer.parseInt(rgb[0]), 
								Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
						
						toolTip = rgb[3];
					} else {
						color = new Color(Integer.parseInt(rgb[0]), 
								Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]),
								Integer.parseInt(rgb[3]));
						toolTip = rgb[4];
						// Swatches that carry alpha get a watermark icon.
						cb.setIcon(new ImageIcon(this.getClass().getResource("/images/dlg/watermarkIcon.png")));
						
						if (!alphaSupport) {
							cb.setVisible(false);
						}
					}
					
					cb.setUI(ui);
					cb.setBorder(b);
					cb.setBackground(color);
					cb.setForeground(color);
					cb.setPreferredSize(size);
					cb.setContentAreaFilled(false);		
					cb.setFocusable(false);
					cb.setOpaque(true);				
					cb.setMargin(new Insets(0, 0, 0, 0));
					cb.addActionListener(this);
					cb.setToolTipText(toolTip);
					
					panel.add(cb);				
				}
			}
			
			int count = panel.getComponentCount();
			int wide = 14;
		    // Rounds up to whole rows; for example, 30 cells give round(2.14 + 0.5) = 3 rows, but
		    // 28 cells would give round(2.5) = 3, so the exact-multiple branch resets it to 2.
		    int high = Math.round((float) count/(float) wide + 0.5f);
		      
		    if (count % wide == 0) {
		    	high = count/wide;
		    }
		    
		    // Each row is 33 pixels (30 plus the 3-pixel gap), and 462 equals 14 columns times 33.
		    panel.setPreferredSize(new Dimension(462, high * 33));
		}
		
		this.add(customLabel, BorderLayout.NORTH);
		this.add(panel, BorderLayout.CENTER);			

		if (FeatureMap.getInstance().get("ReorderColorSupport")) {
			Box flow = Box.createHorizontalBox();
			
			// The button is created only once and reused across rebuilds, so Reset never stacks a
			// second listener.
			if (resetButton == null) {
				resetButton = new JButton("Reset");
				resetButton.setFocusable(false);			
				resetButton.addActionListener(new ActionListener() {
					public final void actionPerformed(ActionEvent ae) {
						resetPanel();
					}
				});
			}
			
			resetButton.setEnabled(reset);
			flow.add(Box.createHorizontalGlue());
			flow.add(resetButton);
			add(flow, BorderLayout.SOUTH);
			// The handler registers itself as the panel's DropTarget in its constructor, so no
			// reference is kept here.
			new PanelDropHandler(panel);
		}
	}
	
	/**
	 * A swatch button that can also start the drag of itself; it only sets up a drag recognizer
	 * when ReorderColorSupport is on.
	 */
	final class DraggableColorButton extends JButton implements DragGestureListener, DragSourceListener  {
				
		private DragSource dragSource;
		private JPanel sourcePanel;
		private Rectangle2D dropIndicator = new Rectangle2D.Float();
		private Rectangle2D dirtyRegion = new Rectangle2D.Float();
		private Color indicatorColor;
		private Point lastPoint = new Point();
		
		public DraggableColorButton() {
			super();
			
			if (FeatureMap.getInstance().get("ReorderColorSupport")) {
				dragSource = new DragSource();
				dragSource.createDefaultDragGestureRecognizer(this, 
						DnDConstants.ACTION_MOVE, this);// drag gesture recognizer

				indicatorColor = Color.RED;				
			}
		}
		
		public final void dragGestureRecognized(DragGestureEvent e) {			
			StringSelection sel;
			Rectangle bounds;
			Graphics2D g2;
			Point origin;
			Point offset;
			
			// The payload is fixed text; the drop handler works from draggedButton instead.
			sel = new StringSelection("aString");
			
			bounds = getBounds();
			
			// Paints a half-transparent snapshot of the button to use as the drag image.
			dragImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB_PRE);
			g2 = dragImage.createGraphics();
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.5f));
			paint(g2);
			g2.dispose();
	
	        origin = e.getDragOrigin();
	        
	        offset = dragOffset;
	        offset.setLocation(bounds.x - origin.x, bounds.y - origin.y);
			
	        sourcePanel = ((JPanel) getParent());
	        
			// The negated drag origin keeps the image under the cursor at the spot where the
			// button was grabbed.
			dragSource.startDrag(e, DragSource.DefaultMoveDrop, dragImage, 
					new Point(-origin.x, -origin.y), 
					sel, this);

			draggedButton = this;
		}

		// drag source interface
		public final void dragOver(DragSourceDragEvent e) {
			Point loc = e.getLocation();
			
			// Drag events give screen coordinates; converting them to the source panel's
			// coordinates is what allows getComponentAt to work.
			SwingUtilities.convertPointFromScreen(loc, sourcePanel);
			
			// Repeated events at the same point are skipped so the indicator is not redrawn
			// without need.
			if (loc.equals(lastPoint)) {
				return;
			} else {
				lastPoint.setLocation(loc);
			}
			
			Graphics2D g2 = (Graphics2D) sourcePanel.getGraphics();			
			// Repainting the old indicator's rectangle first erases it before the new one is drawn
			// straight onto the panel's graphics.
			sourcePanel.paintImmediately(dropIndicator.getBounds());
			
			Rectangle bounds;			
			Component targetComponent = sourcePanel.getComponentAt(loc);
			
			if (targetComponent != null) {
				bounds = targetComponent.getBounds();				
				
				// A pointer on the right half of a cell puts the 3-pixel red bar after that cell,
				// otherwise before it, the same rule drop uses to pick the index.
				if (loc.x > (bounds.x + bounds.width / 2)) {
					dropIndicator.setRect(bounds.x + bounds.width, bounds.y, 3, getHeight());
				} else {
					dropIndicator.setRect(bounds.x - 3, bounds.y, 3, getHeight());
				}
			}
			
			g2.setColor(indicatorColor);
			g2.fill(dropIndicator);
			g2.dispose();
			
			dirtyRegion = dirtyRegion.createUnion(dropIndicator);
		}
		
		public final void dropActionChanged(DragSourceDragEvent e) {}
		public final void dragDropEnd (DragSourceDropEvent e) {
			StringBuilder builder;
			Component comps[];
			JButton button;
			String toolTip;
			
			// After a successful move, the panel's current child order is written out in the
			// format buildChooser parses.
			if (e.getDropSuccess()) {
				builder = new StringBuilder();
				comps = sourcePanel.getComponents();
				
				for (int i = 0; i < comps.length; i++) {
					if (comps[i] instanceof JButton) {
		
						if (i > 0) {
							builder.append("|");					
						}
						
						button = (JButton) comps[i];
						Color c = button.getBackground();
						toolTip = button.getToolTipText();
					
						builder.append(c.getRed());
						builder.append(",");
						builder.append(c.getGreen());
						builder.append(",");
						builder.append(c.getBlue());
						
						// A bracketed r,g,b tooltip comes from a three-field entry, so only the
						// color is written.
						if (c.getAlpha() == 255 && ("[" + c.getRed() + "," + c.getGreen() + ","
								+ c.getBlue() + "]").equals(toolTip)) {
							continue;
						}
						
						// For example, an opaque swatch with tooltip Sky is written as
						// 10,20,30,Sky, and one with alpha 128 as 10,20,30,128,Sky.
						builder.append(",");
						
						// Alpha is written only when the color is not opaque, so opaque named
						// swatches reload as four-field entries.
						if (c.getAlpha() != 255) {
							builder.append(c.getAlpha());
							builder.append(",");
						}
						
						builder.append(toolTip);
						
					} else if (comps[i] instanceof JPanel) {
						if (i > 0) {
							builder.append("|");					
						}						
						builder.append("BLANK");
					}
				}

				Settings.getInstance().setProperty("CustomColorPanel.customColors", 
						builder.toString());

				resetButton.setEnabled(true);
				
				// The default selection model fires only when the color differs, hence the
				// temporary different value.
				Color selectedColor = getColorSelectionModel().getSelectedColor();
				
				// toggle the selection so listeners see a change
				getColorSelectionModel().setSelectedColor(Color.MAGENTA);
				getColorSelectionModel().setSelectedColor(selectedColor);	
			}
		}		
		
		public final void dragExit(DragSourceEvent e) {}
		public final void dragEnter (DragSourceDragEvent e) {}
	}
	
	/**
	 * The drop target on the swatch grid; it inserts draggedButton next to the component under the
	 * pointer.
	 */
	final class PanelDropHandler extends DropTargetAdapter {
		private JPanel panel;


		public PanelDropHandler(JPanel panel) {
			super();
			this.panel = panel;
			new DropTarget(panel, DnDConstants.ACTION_MOVE, this, true, null);// act on this drop target
		}
		
		public final void dragEnter(DropTargetDragEvent e) {
			e.acceptDrag(e.getDropAction());
		}
		
		public final void drop(DropTargetDropEvent e) {				
			boolean accepted = false;
			
			try {
				Point insertLoc;
				Component targetComp;
				
				insertLoc = e.getLocation();
				
				if (draggedButton != null) {
					// Perform initial sanity checks
	                // Check target
	                targetComp = panel.getComponentAt(insertLoc);
	                
	                // A drop onto empty space or onto the dragged button itself is rejected.
	                if (targetComp != null && targetComp != draggedButton) {
	                	int index = -1;
	                	Component children[] = panel.getComponents();
	                	boolean removed = false;
	                	
	                    // Figure out where we are going to drop
	                    for (int i = 0; i < children.length && index < 0; i++) {
	                      if (children[i] == targetComp) {
	                        index = i;
	                      } else if (children[i] == draggedButton) {
	                        removed = true;
	                      }
	                    }
	                    
	                    if (index >= 0) {
	                    	e.acceptDrop(e.getDropAction());
	                    	Rectangle bounds = targetComp.getBounds();
	                    	
	                    	// Example: with A,B,C,D, dropping A on the right half of C gives index
	                    	// 3, minus 1 for the removal, so add(A, 2) yields B,C,A,D.
	                    	if (insertLoc.x > (bounds.x + bounds.width / 2)) {
	                    		index ++;
	                    	}
	                    	
	                    	if (removed) {
	                    		index--;
	                    	}
	                    	
	                    	panel.add(draggedButton, index);
	                    	panel.validate();
	                    	accepted = true;
	                    } else {
	                    	e.rejectDrop();                      
	                    }
	                } else {
	                	e.rejectDrop();  
	                }
				} else {
					e.rejectDrop();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				e.rejectDrop();
			}
			
			// Cleared on every path, including rejections and exceptions, so a stale button is
			// never reused.
			draggedButton = null;
			
			e.dropComplete(accepted);
			panel.repaint();
		}
	}		
	
	public void actionPerformed(ActionEvent e) {		
		JButton cb = (JButton) e.getSource();		
		// The swatch's background holds its color, including alpha when present.
		getColorSelectionModel().setSelectedColor(cb.getBackground());
	}
	
	
	public void resetPanel() {		
		int res = JOptionPane.showConfirmDialog(this, 
				"Are you sure you want to reset your color arrangement to default?",
				"Reset Color Arrangement", JOptionPane.OK_CANCEL_OPTION);

		if (res == JOptionPane.OK_OPTION) {			
			Settings.getInstance().removeProperty("CustomColorPanel.customColors");
			// Rebuilding after the property is removed falls back to the resource defaults and
			// disables Reset.
			removeAll();
			buildChooser();
		}
		
		validate();
	}

	public void setAlphaSupport(boolean alphaSupport) {
		this.alphaSupport = alphaSupport;
		removeAll();
		buildChooser();
		validate();
	}
	

	@Override
	public String getDisplayName() {
		return Res.get("CustomerPanelName");
	}

	@Override
	public Icon getLargeDisplayIcon() {
		return null;
	}

	@Override
	public Icon getSmallDisplayIcon() {
		return null;
	}

	@Override
	public void updateChooser() {}
	
	/**
	 * Looks up the name stored for an r,g,b color in the resource default list, not the saved
	 * arrangement; it returns null when there is no match or no name.
	 */
	public static String getCustomColorName(Color aColor) {		
		//ColorName => RR,GG,BB
		String colorName = aColor.getRed() + "," + aColor.getGreen() + "," + aColor.getBlue();		
		String name = null;
		
		int i;
		int j;
		
		if (customColorCache == null) {
			customColorCache = ResourceInjector.get().getLoader().get("CustomColorPanel.customColors");
		}
		
		if (customColorCache != null) {
			
			// The leading '|' lets the first entry match like the others, and the trailing comma
			// in the search keeps 1,2,3 from matching 1,2,30.
			String entries = "|" + customColorCache;
			i = entries.indexOf("|" + colorName + ",");
			if (i >= 0) {
				j = entries.indexOf('|', i + 1);
				if (j >= 0) {					
					// Example: in |1,2,3,Sky|4,5,6 the color 1,2,3 matches at 0, the next '|' is
					// at 10, and the text from 0 + 5 + 2 = 7 to 10 is Sky.
					name = entries.substring(i + colorName.length() + 2, j);
					// An entry with alpha holds the alpha value before the name.
					if (name.indexOf(',') >= 0) {
						name = name.substring(name.indexOf(',') + 1);
					}
				}
			}
		}
		
		return name;
	}
}
