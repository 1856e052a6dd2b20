/*
 * Lays out a fixed 194 by 470 panel by hand, with a 30-pixel button on top and a vertically
 * scrolling photo list below. The button adds a photo box to the current page. addPhotoBox builds
 * the box, adds it to the page and to the undo history, selects it, refreshes the canvas and
 * rebinds the panel to the page.
 */
package com.gallarel.textart.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.gallery.embellish.AbstractLayoutsPanel;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.util.Messages;
import com.gallarel.util.PageMetrics;

public final class PhotoBoxPanel extends AbstractLayoutsPanel {

   @Override
   protected final void buildControls() {
      // With no layout manager, each child's setBounds sets its place, so these numbers must agree
      // by hand: the button covers y 2 to 32 and the scroll pane covers y 37 to 469 inside the
      // 470-pixel height.
      this.setLayout(null);
      this.setOpaque(false);
      this.photoBoxButton = StyleFactory.getInstance().createButton(Messages.getString("mixpanel.layouts.button.photobox"));
      this.photoBoxButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
      this.photoBoxButton.setMargin(new Insets(0, 0, 0, 0));
      this.photoBoxButton.setBounds(1, 2, 192, 30);
      this.photoBoxButton.addActionListener(new AddPhotoBoxListener(this));
      this.photoScrollPane.setBorder(null);
      Dimension size = new Dimension(194, 470);
      this.setPreferredSize(size);
      this.setSize(size);
      this.photoScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      this.photoScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      this.photoScrollPane.setBounds(new Rectangle(1, 37, 192, 432));
      this.photoList = new FileNameTooltipList(this);
      this.photoList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.photoList.setFocusable(false);
      ((DefaultListCellRenderer)this.photoList.getCellRenderer())
.setHorizontalAlignment(SwingConstants.CENTER);
      this.photoList.addListSelectionListener(new ListSelectionHandler(this));
      this.add(this.photoBoxButton);
      this.add(this.photoScrollPane);
      this.photoScrollPane.getViewport().add(this.photoList);
   }

   // Adds a centered square photo box to the current page and makes it the selection
   static void addPhotoBox(PhotoBoxPanel panel) {
      Page page;
      // Does nothing when the canvas has no current rendering.
      if((page = (Page)AppContext.instance.getCanvas().getCurrentRendering()) != null) {
         ImageObject photoBox = new ImageObject(page);
         // The side is 900 scaled by PageMetrics.getScale(0). left centres the box across
         // pageWidth and top centres it in a fixed height of 600. With a scale of 0.5 and a
         // pageWidth of 800, the box is 450 square at (175, 75).
         int boxSize = (int)(900.0F * PageMetrics.getScale(0));
         int left = (PageMetrics.pageWidth - boxSize) / 2;
         int top = (600 - boxSize) / 2;
         photoBox.setBoundary(new Rectangle(left, top, boxSize, boxSize));
         page.addPageObject(photoBox);
         AppContext.instance.getUndoSupport().postEdit(new Undo_AddEdit(page, photoBox));
         // parent must be set before the selection call, which goes through it.
         photoBox.parent = AppContext.instance.getCanvas();
         photoBox.parent.setSelectedObject(photoBox);
         page.redraw = true;
         AppContext.instance.setProjectDirty();
         AppContext.instance.getCanvas().refresh();
         panel.bind(page);
      }
   }
}
