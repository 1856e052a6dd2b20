/*
 * Defines a toolbar and menu action that shows the online store popup, but only while the
 * "ShowOnlineStorePopup" feature flag is on. The constructor injects the four icons from the
 * "images" resource set and then copies them into the action's values, so injection has to come
 * first or null icons would be stored. Running the action calls displayStorePopup(true). The popup
 * panel is fetched in the worker's construct step, and finished takes that result through get()
 * and makes the panel visible if it is not showing already.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.PopupStorePanel;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorker;

import javax.swing.ImageIcon;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Used for theme store info.
 *
 */
public class ShopAction extends ApplicationAction
{
    @InjectedResource(key = "TB_shop")
    private ImageIcon largeIcon;
    @InjectedResource(key = "TB_shopPressed")
    private ImageIcon pressedIcon;
    @InjectedResource(key = "TB_shopRollover")
    private ImageIcon rolloverIcon;
    /**
     * Unlike the other three icons this field is package-private; it is installed as the action's
     * SMALL_ICON.
     */
    @InjectedResource(key = "MB_shop")
    ImageIcon smallIcon;
    
    public ShopAction()
    {
        this(Res.get("Item_StorePopup"));
    }
    

    
    public ShopAction(String name) {
        super(name);
        ResourceInjector.get("images").inject(true, new Object[]{this});
        putValue(SHORT_DESCRIPTION, Res.get("TT_StorePopup"));
        putValue(SMALL_ICON, smallIcon);
        putValue("SwingLargeIconKey", largeIcon);
        putValue("PressedIconKey", pressedIcon);
        putValue("RolloverIconKey", rolloverIcon);        
    }

    @Override
    public int doAction()
    {
        displayStorePopup(true);
        return 0;
    }
    
    public void displayStorePopup(boolean bCheckExpiration)
    {
        if(FeatureMap.getInstance().get("ShowOnlineStorePopup"))
        {
            //Only do the store popup on certain ui features.
            final boolean ignorePrefs = bCheckExpiration;
            SwingWorker worker = new SwingWorker() {
                @Override
                public final Object construct() {
                    final PopupStorePanel instance = (PopupStorePanel) PopupStorePanel.getInstance("StorePopupMessageKey");
                    //If triggered by store action, then ignore prefs and show always
                    instance.setIgnorePrefs(ignorePrefs);
                    return instance;
                }

                @Override
                public final void finished() {
                    final PopupStorePanel tip = (PopupStorePanel) get();
                    if(!tip.isVisible())
                    {
                        tip.setVisible(true);
                    }
                }
            };
              worker.start();
        }
    }

}
