package com.gallarel.book;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * The navigation bar of the viewer: the buttons in one row over the background image, each showing
 * its normal, rollover and pressed image from the project's navigation folder. BookViewer also
 * loads it by name.
 */
public class AppNavigationPanel extends NavigationPanel
{
    public AppNavigationPanel(BookViewer b)
    {
        super(b);
    }

    @Override
    protected void jbInit() throws Exception
    {
        setLayout(null);
        setOpaque(false);
        int x = 10;
        x = addButton(menuBtn, menu1, menu2, menu3, x);
        x = addButton(helpBtn, help1, help2, help3, x);
        x = addButton(hotSpotBtn, hotSpot1, hotSpot2, hotSpot3, x);
        x = addButton(histBackBtn, histBack1, histBack2, histBack3, x);
        x = addButton(backBtn, back1, back2, back3, x);
        x = addButton(playBtn, play1, play2, play3, x);
        x = addButton(fwdBtn, fwd1, fwd2, fwd3, x);
        x = addButton(histFwdBtn, histFwd1, histFwd2, histFwd3, x);
        x = addButton(musicBtn, music1, music2, music3, x);
        x = addButton(volDownBtn, volDown1, volDown2, volDown3, x);
        x = addButton(volUpBtn, volUp1, volUp2, volUp3, x);
        x = addButton(settingsBtn, settings1, settings2, settings3, x);
        addButton(exitBtn, exit1, exit2, exit3, x);
    }

    /**
     * Places the button at x, 40 px square unless its icon is larger, and returns the next x.
     */
    private int addButton(JButton button, ImageIcon normal, ImageIcon rollover, ImageIcon pressed, int x)
    {
        int w = 40;
        int h = 40;
        if (normal != null && normal.getIconWidth() > 0)
        {
            w = normal.getIconWidth();
            h = normal.getIconHeight();
        }
        button.setIcon(normal);
        button.setRolloverIcon(rollover);
        button.setPressedIcon(pressed);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setFocusable(false);
        button.setBounds(x, (60 - h) / 2, w, h);
        button.addActionListener(this);
        add(button);
        return x + w + 4;
    }
}
