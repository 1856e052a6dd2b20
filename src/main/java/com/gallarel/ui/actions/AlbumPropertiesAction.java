/*
 * Opens the album properties dialog and, when it closes with OPTION equal to 1, writes its choices
 * back into the project. It applies a changed page transition to the selected tree component, a
 * changed disc type together with a refresh of the fill gauge, and the dialog's project info. This
 * code raises the dirty flag only for the transition and disc type changes.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.AlbumPropertiesDialog;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.Res;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class AlbumPropertiesAction extends ApplicationAction {
    
    @InjectedResource(key="TB_albumProperties")
    private ImageIcon toolbarIcon;
    @InjectedResource(key="TB_albumPropertiesPressed")
    private ImageIcon pressedIcon;
    @InjectedResource(key="TB_albumPropertiesRollover")
    private ImageIcon rolloverIcon;
    @InjectedResource(key="MB_albumProperties")
    private ImageIcon menuIcon;
    @InjectedResource(key="CP_albumProperties")
    private ImageIcon extraLargeIcon;
    @InjectedResource(key="CP_albumPropertiesPressed")
    private ImageIcon extraLargePressedIcon;
    @InjectedResource(key="CP_albumPropertiesRollover")
    private ImageIcon extraLargeRolloverIcon;
    
    /**
     * Uses the default label. The other constructor lets callers choose the text while keeping the
     * same tooltip and icons, including the extra-large set.
     */
    public AlbumPropertiesAction() {
        this(Res.get("Item_AlbumProps"));
    }
        
    public AlbumPropertiesAction(String value) {
        super(value);
        ResourceInjector.get("images").inject(true, this);
        putValue(Action.SHORT_DESCRIPTION, Res.get("TT_albumProperties"));     // tool tip
        putValue(ApplicationAction.LARGE_ICON_KEY, toolbarIcon);     // toolbar icon
        putValue(ApplicationAction.PRESSED_ICON_KEY, pressedIcon);
        putValue(ApplicationAction.ROLLOVER_ICON_KEY, rolloverIcon);
        putValue(Action.SMALL_ICON, menuIcon);
        putValue(ApplicationAction.EXTRA_LARGE_ICON_KEY,extraLargeIcon);
        putValue(ApplicationAction.EXTRA_LARGE_ICON_KEY_PRESSED,extraLargePressedIcon);
        putValue(ApplicationAction.EXTRA_LARGE_ICON_KEY_ROLLOVER,extraLargeRolloverIcon);
    }
    
    public int doAction() {
        MainDialog m = Builder.mainDialog;
        AppCommander commander = m.getCommander();
        AlbumPropertiesDialog astd =
                m.getDialogManager().getAlbumPropertiesDialog(m.getFrame(), Res.get("AppName"), true);
        astd.setLocationRelativeTo(m.getFrame());
        // Centers dialog
        astd.setVisible(true);  // waits for user to hit okay/cancel
        // Any other OPTION value skips every write and only disposes the dialog.
        if (astd.OPTION == 1) {
            if (astd.isTransitionChanged()) {
                commander.projectDirty = true;
                int transition = astd.getTransitionIndex();
                ProjectComponent comp;
                // The transition goes on the selected component, or on the parent of a Page, so
                // selecting a page sets it on that page's container.
                ProjTreeNode projTreeNode = m.getProjTree().getSelectedNode();
                comp = projTreeNode.getNodeComponent();
                if (comp instanceof Page) {
                    comp = comp.getParent();
                }
                // A transition index of 0 or less removes the pageTransition property instead of
                // storing it.
                if (transition > 0) {
                    comp.setPropertyValueInt("pageTransition", transition);
                } else {
                    comp.removeProperty("pageTransition");
                }
            }
            String discType = commander.project.getPropertyValue("diskType");
            // The dialog's disc type is compared with the stored diskType value. Only a difference
            // updates it, points the fill gauge at the project again and rebuilds the gauge's
            // popup menu.
            if (!astd.getDiscType().equals(discType)) {
                commander.project.setPropertyValue("diskType", astd.getDiscType());
                m.getFillGauge().setGaugeProject(commander.project, commander.projectFile);
                m.getFillGauge().setPopMenu(commander.project);
                commander.projectDirty = true;
            }
            // Project info is saved on every confirmed close, whether or not anything above
            // changed.
            astd.saveProjectInfo(commander.project);
        }
        astd.dispose();
        return 0;
    }
}
