package com.gallarel.textart.ui;

import com.bric.plaf.ZoomIconUIEffect;
import com.gallarel.framework.ui.ccControls.CheckAlbumControls;
import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Check album panel of the edit task panes: preview, spell check and check buttons in one row,
 * then the size details of the album, one label a row. CheckAlbumControls handles the buttons and
 * fills the labels for the current page.
 */
public final class CheckAlbumPanel extends CheckAlbumControls {

    @Override
    protected final void jbInit() throws Exception {
        this.setLayout(new GridBagLayout());
        this.setOpaque(false);
        previewBtn = createButton(Messages.getString("mixPanel.checkAlbum.button.preview"), "CP_preview", "left");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        this.add(previewBtn, gridBagConstraints1);
        spellBtn = createButton(Messages.getString("mixPanel.checkAlbum.button.spell"), "CP_spellCheck", "middle");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        this.add(spellBtn, gridBagConstraints1);
        checkBtn = createButton(Messages.getString("mixPanel.checkAlbum.button.check"), null, "right");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        this.add(checkBtn, gridBagConstraints1);
        JLabel detailsLabel = new JLabel(Messages.getString("mixPanel.checkAlbum.details.label"));
        detailsLabel.setFont(labelFont);
        detailsLabel.setForeground(panelTextColor);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.insets = new Insets(8, 0, 2, 0);
        this.add(detailsLabel, gridBagConstraints1);
        // setCurrentPage writes the figures into these labels; they stay empty until a page is
        // current.
        JLabel[] sizeLabels = { workingSizeLbl, digitalSizeLbl, digitalSizeDVDLbl, videoSizeLbl, bookSizeLbl, bookPagesLbl };
        for (int i = 0; i < sizeLabels.length; i++) {
            sizeLabels[i].setFont(labelFont);
            sizeLabels[i].setForeground(panelTextColor);
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridy = i + 2;
            gridBagConstraints1.gridwidth = 3;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
            this.add(sizeLabels[i], gridBagConstraints1);
        }
    }

    // A styled button of the segmented row, handled by this panel. A failed icon load is reported
    // and the button keeps its text.
    private JButton createButton(String text, String iconName, String position) {
        JButton button = StyleFactory.getInstance().createStyledButton(text, null, labelFont, panelTextColor);
        if (iconName != null) {
            try {
                button.setIcon(UiUtils.loadIcon(iconName));
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
        button.putClientProperty("JButton.segmentHorizontalPosition", position);
        button.addActionListener(this);
        button.addActionListener(ZoomIconUIEffect.actionListener);
        return button;
    }
}
