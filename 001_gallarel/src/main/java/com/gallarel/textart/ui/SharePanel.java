package com.gallarel.textart.ui;

import com.bric.plaf.ZoomIconUIEffect;
import com.gallarel.actions.ActionFactory;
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
    private JButton spareEnabledButton;

    @Override
    protected final void buildUi() {
        this.setLayout(new GridBagLayout());
        this.setOpaque(false);
        JLabel jLabel1 = new JLabel(Messages.getString("CCShare.printAtHome.label"));
        jLabel1.setFont(labelFont);
        jLabel1.setForeground(textColor);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        // The -4 bottom inset pulls the first button row 4 px closer to its caption.
        gridBagConstraints1.insets = new Insets(5, 0, -4, 0);
        gridBagConstraints1.gridwidth = 2;
        this.add(jLabel1, gridBagConstraints1);
        StyleFactory styleFactory1 = StyleFactory.getInstance();
        Font font1 = labelFont;
        Color color1 = textColor;


        printButton2 = styleFactory1.createStyledButton("", null, font1, color1);



        // setAction overwrites the button's text and icon, so the icon and text are set after it.
        // The same order holds for every button in this panel.
        printButton2.setAction(ActionFactory.createAction(PrintAction.class));

        // A failed icon load is reported and skipped. The button keeps the text set below and the
        // rest of the panel still builds.
        try {
            printButton2.setIcon(UiUtils.loadIcon("CP_sharePrint"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        printButton2.setText(Messages.getString("mixpanel.share.button.print"));
        // left and right mark the two buttons as one segmented pair for look-and-feels that read
        // this client property.
        printButton2.putClientProperty("JButton.segmentHorizontalPosition", "left");
        printButton2.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        this.add(printButton2, gridBagConstraints1);
        StyleFactory styleFactory3 = StyleFactory.getInstance();
        Font font3 = labelFont;
        Color color3 = textColor;


        jpegButton = styleFactory3.createStyledButton("", null, font3, color3);



        jpegButton.setAction(ActionFactory.createAction(JpegExportAction.class));

        try {
            jpegButton.setIcon(UiUtils.loadIcon("CP_shareJpeg"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        jpegButton.setText(Messages.getString("CCShare.exportJpeg.label"));
        jpegButton.putClientProperty("JButton.segmentHorizontalPosition", "right");
        jpegButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        this.add(jpegButton, gridBagConstraints1);
        JLabel jLabel2 = new JLabel(Messages.getString("CCShare.proPrint.label"));
        jLabel2.setFont(labelFont);
        jLabel2.setForeground(textColor);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.gridy = 2;
        this.add(jLabel2, gridBagConstraints1);
        StyleFactory styleFactory5 = StyleFactory.getInstance();
        Font font5 = labelFont;
        Color color5 = textColor;


        bookButton = styleFactory5.createStyledButton("", null, font5, color5);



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


        calendarButton = styleFactory7.createStyledButton("", null, font7, color7);



        calendarButton.setAction(ActionFactory.createAction(CalendarWizardAction.class));

        try {
            calendarButton.setIcon(UiUtils.loadIcon("CP_shareCalendar"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        calendarButton.setText(Messages.getString("CCShare.calendar.label"));
        calendarButton.putClientProperty("JButton.segmentHorizontalPosition", "right");
        calendarButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 3;
        this.add(calendarButton, gridBagConstraints1);
        StyleFactory styleFactory9 = StyleFactory.getInstance();
        Font font9 = labelFont;
        Color color9 = textColor;


        spareButton = styleFactory9.createStyledButton("", null, font9, color9);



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
        gridBagConstraints1.gridy = 4;
        this.add(jLabel3, gridBagConstraints1);
        StyleFactory styleFactory12 = StyleFactory.getInstance();
        Font font12 = labelFont;
        Color color12 = textColor;


        this.interactiveButton = styleFactory12.createStyledButton("", null, font12, color12);



        this.interactiveButton.setAction(ActionFactory.createAction(CdAction.class));

        try {
            this.interactiveButton.setIcon(UiUtils.loadIcon("CP_shareCD"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        this.interactiveButton.setText(Messages.getString("CCShare.interactive.label"));
        // Rows 5 and 6 form a two-by-two group. Each button carries a vertical position (top or
        // bottom) as well as a horizontal one.
        this.interactiveButton.putClientProperty("JButton.segmentVerticalPosition", "top");
        this.interactiveButton.putClientProperty("JButton.segmentHorizontalPosition", "left");
        this.interactiveButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 5;
        this.add(this.interactiveButton, gridBagConstraints1);
        StyleFactory styleFactory14 = StyleFactory.getInstance();
        Font font14 = labelFont;
        Color color14 = textColor;


        movieButton = styleFactory14.createStyledButton("", null, font14, color14);



        movieButton.setAction(ActionFactory.createAction(MovieExportAction.class));

        try {
            movieButton.setIcon(UiUtils.loadIcon("CP_shareMovie"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        movieButton.setText(Messages.getString("mixpanel.share.button.movie2"));
        movieButton.putClientProperty("JButton.segmentVerticalPosition", "top");
        movieButton.putClientProperty("JButton.segmentHorizontalPosition", "right");
        movieButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 5;
        this.add(movieButton, gridBagConstraints1);
        StyleFactory styleFactory16 = StyleFactory.getInstance();
        Font font16 = labelFont;
        Color color16 = textColor;


        ipodButton = styleFactory16.createStyledButton("", null, font16, color16);



        ipodButton.setAction(ActionFactory.createAction(IpodAction.class));

        try {
            ipodButton.setIcon(UiUtils.loadIcon("CP_shareIpod"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        ipodButton.setText(Messages.getString("mixpanel.share.button.ipod1"));
        ipodButton.putClientProperty("JButton.segmentVerticalPosition", "bottom");
        ipodButton.putClientProperty("JButton.segmentHorizontalPosition", "left");
        ipodButton.addActionListener(ZoomIconUIEffect.actionListener);
        // One Insets object gives both bottom-row buttons the same 5 px gap below.
        Insets insets = new Insets(0, 0, 5, 0);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.insets = insets;
        this.add(ipodButton, gridBagConstraints1);
        StyleFactory styleFactory18 = StyleFactory.getInstance();
        Font font18 = labelFont;
        Color color18 = textColor;


        dvdButton = styleFactory18.createStyledButton("", null, font18, color18);



        dvdButton.setAction(ActionFactory.createAction(DvdBurnAction.class));

        try {
            dvdButton.setIcon(UiUtils.loadIcon("CP_shareDVD"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        dvdButton.setText(Messages.getString("mixpanel.share.button.DVD2"));
        dvdButton.putClientProperty("JButton.segmentVerticalPosition", "bottom");
        dvdButton.putClientProperty("JButton.segmentHorizontalPosition", "right");
        dvdButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.insets = insets;
        this.add(dvdButton, gridBagConstraints1);
        // Runs last, once every button exists with its final text and icon.
        UiUtils.equalizePreferredSize(new JButton[]{printButton2, jpegButton, this.interactiveButton, movieButton, ipodButton, dvdButton, bookButton, calendarButton, spareButton, spareEnabledButton});
    }

    @Override
    public final void updateForProject(Page shape) {
        // Runs first, so the enabled states set below take precedence over any it sets.
        super.updateForProject(shape);
        // True only for a non-null shape.
        boolean buttonState = !(shape == null);
        spareEnabledButton.setEnabled(buttonState);
        // The calendar button is disabled when a shape is present and the display scale factor is
        // below 1.0. Nothing in this method turns it back on when the scale rises or the shape
        // becomes null.
        if (buttonState && DisplayUtil.getScaleFactor() < 1.0) {
            this.calendarButton.setEnabled(false);
        }

    }
}
