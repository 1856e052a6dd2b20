/*
 * Opens the book preview popup after deciding whether it shows a photo cover or a non-photo cover.
 * When the BooksCanShowCovers feature is on, the project's bookHasNonPhotoCover property decides.
 * Otherwise defaultOption either fixes the choice or, as USERCHOOSE, asks the user in a dialog.
 * doBookPreview then builds the preview panel and starts its popup animation.
 */
package com.gallarel.ui.actions;

import com.gallarel.book.BookPreviewPanel;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.Project;
import com.gallarel.util.Res;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class BookPreviewAction extends ApplicationAction
{
	/**
	 * USERCHOOSE means ask the user each time; the other two values fix the cover type.
	 */
	public enum CoverOption
	{
		USERCHOOSE, PHOTOCOVER, NONPHOTOCOVER;
	}

	@InjectedResource(key = "TB_preview")
	private ImageIcon previewToolbarIcon;

	@InjectedResource(key = "TB_previewPressed")
	private ImageIcon previewPressedIcon;

	@InjectedResource(key = "TB_previewRollover")
	private ImageIcon previewRolloverIcon;

	@InjectedResource(key = "MB_preview")
	private ImageIcon previewMenuIcon;

	/**
	 * Public so callers can fix the cover type; it is ignored while the BooksCanShowCovers feature
	 * is on.
	 */
	public CoverOption defaultOption = CoverOption.USERCHOOSE;

	public BookPreviewAction()
	{
		this(Res.get("Item_Preview"));
	}

	public BookPreviewAction(String str)
	{
		super(str);
		// Injection must run before the putValue calls, since the icon fields are only filled by
		// it.
		ResourceInjector.get("images").inject(true, this);
		putValue(SHORT_DESCRIPTION, Res.get("TT_preview"));
		putValue("SwingLargeIconKey", previewToolbarIcon);
		putValue("PressedIconKey", previewPressedIcon);
		putValue("RolloverIconKey", previewRolloverIcon);
		putValue(SMALL_ICON, previewMenuIcon);
	}

	@Override
	public int doAction()
	{
		if (FeatureMap.getInstance().get("BooksCanShowCovers"))
		{
			Project proj = Builder.mainDialog.getCommander().getProject();
			boolean photocover = !proj.getPropertyValueBoolean("bookHasNonPhotoCover");
			doBookPreview(photocover ? CoverOption.PHOTOCOVER : CoverOption.NONPHOTOCOVER);
		}
		else if (defaultOption == CoverOption.USERCHOOSE)
		{
			// The photo cover starts selected, and the button group keeps the two choices
			// exclusive.
			JRadioButton photoCover = new JRadioButton(Res.get("preview.book.cover.photo"), true);
			JRadioButton nonPhotoCover = new JRadioButton(Res.get("preview.book.cover.nonphoto"));
			ButtonGroup g = new ButtonGroup();
			g.add(photoCover);
			g.add(nonPhotoCover);
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.add(new JLabel(Res.get("preview.book.cover.message")));
			panel.add(Box.createVerticalStrut(10));
			panel.add(photoCover);
			panel.add(nonPhotoCover);
			ImageIcon ii = new ImageIcon(getClass().getResource("/images/branding_icon.png"));
			int result = JOptionPane.showConfirmDialog(Builder.mainDialog.getFrame(), panel, null,
			        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, ii);
			// Cancelling or closing the dialog shows no preview.
			if (result == JOptionPane.OK_OPTION)
			{
				doBookPreview(nonPhotoCover.isSelected() ? CoverOption.NONPHOTOCOVER : CoverOption.PHOTOCOVER);
			}
		}
		else
		{
			doBookPreview(defaultOption);
		}
		return 0;
	}

	protected void doBookPreview(CoverOption option)
	{
		// The page button image is saved before the preview panel is created.
		Builder.mainDialog.getPageTable().savePageButtonImage();
		BookPreviewPanel preview = new BookPreviewPanel();
		preview.setNonPhotoCover(option == CoverOption.NONPHOTOCOVER);
		preview.showPopupAnimation.start();
	}
}
