package com.gallarel.mainwindow;

import com.gallarel.framework.AppContext;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * The bar under the page strip with the buttons that step to the previous and the next page.
 */
@SuppressWarnings("serial")
final class PageNavigator extends JPanel implements ActionListener {

    PageNavigator() {
        super(new FlowLayout(FlowLayout.CENTER, 2, 1));
        setOpaque(false);
        BasicArrowButton previous = new BasicArrowButton(SwingConstants.WEST);
        previous.setActionCommand("previous");
        previous.addActionListener(this);
        add(previous);
        BasicArrowButton next = new BasicArrowButton(SwingConstants.EAST);
        next.setActionCommand("next");
        next.addActionListener(this);
        add(next);
    }

    /**
     * Selects the next or the previous page in the page strip, which shows it on the canvas.
     */
    public final void actionPerformed(ActionEvent event) {
        AppContext.getInstance().getPageTable().selectNextPage("next".equals(event.getActionCommand()));
    }
}
