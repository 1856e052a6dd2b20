/*
 * Builds the share panel as a grid of captions and button pairs, then adjusts the buttons' enabled
 * states for the given page. Rows 0, 2 and 4 hold captions spanning both columns. Rows 1 and 3
 * each hold a pair of buttons, and rows 5 and 6 hold a two-by-two group. Every placed button is
 * made empty by StyleFactory, bound to an Action created by ActionFactory, then given an icon,
 * localized text, segment position client properties and the shared ZoomIconUIEffect listener.
 * updateForProject calls the superclass first and then overrides two enabled states. It reads
 * spareEnabledButton, which only buildUi assigns, so buildUi must run before it.
 */
package com.gallarel.textart.ui;

import com.bric.plaf.ZoomIconUIEffect;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.actions.BookAction;
import com.gallarel.actions.CalendarWizardAction;
import com.gallarel.actions.CdAction;
import com.gallarel.actions.DvdBurnAction;
import com.gallarel.actions.IpodAction;
import com.gallarel.actions.JpegExportAction;
import com.gallarel.actions.MovieExportAction;
import com.gallarel.actions.PrintAction;
import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.model.Page;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Share and export panel of captioned rows of paired buttons. Each button is driven by an Action
 * from ActionFactory.
 */
public final class SharePanel extends com.gallarel.framework.embellish.SharePanel {
    /**
     * Assigned only in buildUi and enabled or disabled only in updateForProject; it is null until
     * buildUi has run.
     */
    private JButton spareEnabledButton;

    /**
     * Adds components in grid order, row by row. Within a row, the left button is added before the
     * right one, and both use the default relative gridx, which puts them in columns 0 and 1 in
     * that order.
     */
    @Override
    protected final void buildUi() {
        this.setLayout(new GridBagLayout());
        // Non-opaque, so whatever is behind the panel shows through around the buttons and labels.
        this.setOpaque(false);
        JLabel jLabel1 = new JLabel(Messages.getString("CCShare.printAtHome.label"));
        jLabel1.setFont(labelFont);
        jLabel1.setForeground(textColor);
        // Each component gets a fresh GridBagConstraints, so the insets, gridwidth or gridy set
        // for one component never carry over to the next.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        // The -4 bottom inset pulls the first button row 4 px closer to its caption.
        gridBagConstraints1.insets = new Insets(5, 0, -4, 0);
        // Spanning two columns centres the caption above the button pair, because the default
        // anchor is CENTER.
        gridBagConstraints1.gridwidth = 2;
        this.add(jLabel1, gridBagConstraints1);
        // The style factory and the panel's labelFont and textColor are fetched again for every
        // button. Each styled button therefore starts with empty text, no icon, and the same font
        // and colour.
        StyleFactory styleFactory1 = StyleFactory.getInstance();
        Font font1 = labelFont;
        Color color1 = textColor;


        // Empty text is fine here because the Action and the later setText supply what the button
        // shows.
        printButton = styleFactory1.createStyledButton("", null, font1, color1);



        // setAction overwrites the button's text and icon, so the icon and text are set after it.
        // The same order holds for every button in this panel.
        printButton.setAction(ActionFactory.createAction(PrintAction.class));

        // A failed icon load is reported and skipped. The button keeps the text set below and the
        // rest of the panel still builds.
        try {
            printButton.setIcon(UiUtils.loadIcon("CP_sharePrint"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        printButton.setText(Messages.getString("mixpanel.share.button.print"));
        // left and right mark the two buttons as one segmented pair for look-and-feels that read
        // this client property.
        printButton.putClientProperty("JButton.segmentHorizontalPosition", "left");
        printButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        // Row 1. The export button added next with the same gridy lands to the right of this one.
        gridBagConstraints1.gridy = 1;
        this.add(printButton, gridBagConstraints1);
        StyleFactory styleFactory3 = StyleFactory.getInstance();
        Font font3 = labelFont;
        Color color3 = textColor;


        exportButton = styleFactory3.createStyledButton("", null, font3, color3);



        // The button's command, enabled state and action-supplied properties come from a
        // JpegExportAction instance.
        exportButton.setAction(ActionFactory.createAction(JpegExportAction.class));

        try {
            exportButton.setIcon(UiUtils.loadIcon("CP_shareJpeg"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        exportButton.setText(Messages.getString("CCShare.exportJpeg.label"));
        exportButton.putClientProperty("JButton.segmentHorizontalPosition", "right");
        exportButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        this.add(exportButton, gridBagConstraints1);
        JLabel jLabel2 = new JLabel(Messages.getString("CCShare.proPrint.label"));
        jLabel2.setFont(labelFont);
        jLabel2.setForeground(textColor);
        gridBagConstraints1 = new GridBagConstraints();
        // A 5 px top gap separates this caption from the button row above it. Unlike the first
        // caption, it has no negative bottom inset.
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.gridy = 2;
        this.add(jLabel2, gridBagConstraints1);
        StyleFactory styleFactory5 = StyleFactory.getInstance();
        Font font5 = labelFont;
        Color color5 = textColor;


        bookButton = styleFactory5.createStyledButton("", null, font5, color5);



        // Left button of row 3, driven by a BookAction instance.
        bookButton.setAction(ActionFactory.createAction(BookAction.class));

        try {
            bookButton.setIcon(UiUtils.loadIcon("CP_shareBook"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        bookButton.setText(Messages.getString("CCShare.book.label"));
        bookButton.putClientProperty("JButton.segmentHorizontalPosition", "left");
        bookButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 3;
        this.add(bookButton, gridBagConstraints1);
        StyleFactory styleFactory7 = StyleFactory.getInstance();
        Font font7 = labelFont;
        Color color7 = textColor;


        bannerButton = styleFactory7.createStyledButton("", null, font7, color7);



        // bannerButton is bound to CalendarWizardAction and labelled with the calendar caption,
        // whatever its field name suggests; updateForProject may disable it.
        bannerButton.setAction(ActionFactory.createAction(CalendarWizardAction.class));

        try {
            bannerButton.setIcon(UiUtils.loadIcon("CP_shareCalendar"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        bannerButton.setText(Messages.getString("CCShare.calendar.label"));
        bannerButton.putClientProperty("JButton.segmentHorizontalPosition", "right");
        bannerButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 3;
        this.add(bannerButton, gridBagConstraints1);
        StyleFactory styleFactory9 = StyleFactory.getInstance();
        Font font9 = labelFont;
        Color color9 = textColor;


        signButton = styleFactory9.createStyledButton("", null, font9, color9);



        StyleFactory styleFactory10 = StyleFactory.getInstance();
        Font font10 = labelFont;
        Color color10 = textColor;


        spareEnabledButton = styleFactory10.createStyledButton("", null, font10, color10);



        JLabel jLabel3 = new JLabel(Messages.getString("CCShare.mediaOut.label"));
        jLabel3.setFont(labelFont);
        jLabel3.setForeground(textColor);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        gridBagConstraints1.gridwidth = 2;
        // Row 4 is the last caption. The four buttons below it form rows 5 and 6.
        gridBagConstraints1.gridy = 4;
        this.add(jLabel3, gridBagConstraints1);
        StyleFactory styleFactory12 = StyleFactory.getInstance();
        Font font12 = labelFont;
        Color color12 = textColor;


        this.emailButton = styleFactory12.createStyledButton("", null, font12, color12);



        // The field named emailButton runs CdAction's command; its text and icon keys are set
        // below.
        this.emailButton.setAction(ActionFactory.createAction(CdAction.class));

        try {
            this.emailButton.setIcon(UiUtils.loadIcon("CP_shareCD"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        this.emailButton.setText(Messages.getString("CCShare.interactive.label"));
        // Rows 5 and 6 form a two-by-two group. Each button carries a vertical position (top or
        // bottom) as well as a horizontal one.
        this.emailButton.putClientProperty("JButton.segmentVerticalPosition", "top");
        this.emailButton.putClientProperty("JButton.segmentHorizontalPosition", "left");
        this.emailButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 5;
        this.add(this.emailButton, gridBagConstraints1);
        StyleFactory styleFactory14 = StyleFactory.getInstance();
        Font font14 = labelFont;
        Color color14 = textColor;


        previewButton = styleFactory14.createStyledButton("", null, font14, color14);



        // previewButton is bound to MovieExportAction and becomes the top-right cell of the group.
        previewButton.setAction(ActionFactory.createAction(MovieExportAction.class));

        try {
            previewButton.setIcon(UiUtils.loadIcon("CP_shareMovie"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        previewButton.setText(Messages.getString("mixpanel.share.button.movie2"));
        previewButton.putClientProperty("JButton.segmentVerticalPosition", "top");
        previewButton.putClientProperty("JButton.segmentHorizontalPosition", "right");
        previewButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 5;
        this.add(previewButton, gridBagConstraints1);
        StyleFactory styleFactory16 = StyleFactory.getInstance();
        Font font16 = labelFont;
        Color color16 = textColor;


        postcardButton = styleFactory16.createStyledButton("", null, font16, color16);



        // postcardButton is bound to IpodAction and becomes the bottom-left cell.
        postcardButton.setAction(ActionFactory.createAction(IpodAction.class));

        try {
            postcardButton.setIcon(UiUtils.loadIcon("CP_shareIpod"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        postcardButton.setText(Messages.getString("mixpanel.share.button.ipod1"));
        postcardButton.putClientProperty("JButton.segmentVerticalPosition", "bottom");
        postcardButton.putClientProperty("JButton.segmentHorizontalPosition", "left");
        postcardButton.addActionListener(ZoomIconUIEffect.actionListener);
        // One Insets object gives both bottom-row buttons the same 5 px gap below.
        Insets insets = new Insets(0, 0, 5, 0);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 6;
        // Sharing one Insets object between the two bottom buttons is harmless, because
        // GridBagLayout copies the constraints when a component is added.
        gridBagConstraints1.insets = insets;
        this.add(postcardButton, gridBagConstraints1);
        StyleFactory styleFactory18 = StyleFactory.getInstance();
        Font font18 = labelFont;
        Color color18 = textColor;


        saveButton = styleFactory18.createStyledButton("", null, font18, color18);



        // saveButton is bound to DvdBurnAction and becomes the bottom-right cell, which closes the
        // grid.
        saveButton.setAction(ActionFactory.createAction(DvdBurnAction.class));

        try {
            saveButton.setIcon(UiUtils.loadIcon("CP_shareDVD"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        saveButton.setText(Messages.getString("mixpanel.share.button.DVD2"));
        saveButton.putClientProperty("JButton.segmentVerticalPosition", "bottom");
        saveButton.putClientProperty("JButton.segmentHorizontalPosition", "right");
        saveButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.insets = insets;
        this.add(saveButton, gridBagConstraints1);
        // Runs last, once every button exists with its final text and icon.
        UiUtils.equalizePreferredSize(new JButton[]{printButton, exportButton, this.emailButton, previewButton, postcardButton, saveButton, bookButton, bannerButton, signButton, spareEnabledButton});
    }

    /**
     * Called with the page to reflect, where null means there is none. For example, a null page
     * disables spareEnabledButton and leaves bannerButton as the superclass set it.
     */
    @Override
    public final void updateForProject(Page shape) {
        // Runs first, so the enabled states set below take precedence over any it sets.
        super.updateForProject(shape);
        // True only for a non-null shape.
        boolean buttonState = !(shape == null);
        // For example, a non-null page enables this button, and a null page disables it, whatever
        // the superclass did.
        spareEnabledButton.setEnabled(buttonState);
        // The calendar button is disabled when a shape is present and the display scale factor is
        // below 1.0. Nothing in this method turns it back on when the scale rises or the shape
        // becomes null.
        if (buttonState && DisplayUtil.getScaleFactor() < 1.0) {
            // For example, with a non-null page and a scale factor of 0.75, the calendar button is
            // disabled. With a factor of 1.0 or above, its state stays as super.updateForProject
            // left it.
            this.bannerButton.setEnabled(false);
        }

    }
}
