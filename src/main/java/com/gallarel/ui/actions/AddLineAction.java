/*
 * Action whose menu text, tooltip and large icons come from the line resources. Running it shows a
 * ShapeEditDialog centred on the main frame, disposes it once setVisible returns, and returns 0.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.ShapeEditDialog;
import com.gallarel.framework.Builder;
import com.gallarel.util.Res;

import javax.swing.ImageIcon;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class AddLineAction extends AddShapeAction {

  @InjectedResource(key = "CP_addLine")
  private ImageIcon lineIcon;

  @InjectedResource(key = "CP_addLinePressed")
  private ImageIcon linePressedIcon;

  @InjectedResource(key = "CP_addLineRollover")
  private ImageIcon lineRolloverIcon;


  public AddLineAction() {

    super(Res.get("Item_AddLine"));

    ResourceInjector injector = ResourceInjector.get("images");
    // Injection fills the three icon fields, so it must run before they are passed to putValue;
    // until then they are null.
    injector.inject(true, this);

    putValue(SHORT_DESCRIPTION, Res.get("TT_newLine"));
    putValue("ExtraLargeIconKey", lineIcon);
    putValue("ExtraLargeIconKeyPressed", linePressedIcon);
    putValue("ExtraLargeIconKeyRollover", lineRolloverIcon);

  }

  public int doAction() {

    ShapeEditDialog dlog = new ShapeEditDialog();
    dlog.setLocationRelativeTo(Builder.mainDialog.getFrame());
    dlog.setVisible(true);
    dlog.dispose();

    return 0;
  }

}
