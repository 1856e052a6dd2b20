/*
 * Abstract base for a panel that previews the album, spell-checks it, analyzes it and shows size
 * figures for the current project. Subclasses build the layout in jbInit, and this class routes
 * button clicks in actionPerformed and refreshes the buttons and labels in setCurrentPage.
 */
package com.gallarel.framework.ui.ccControls;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.FillGaugeInterface;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.PreviewAction;
import com.gallarel.ui.actions.SpellCheckAction;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

//Control panel for checking the album and showing its size details
public abstract class CheckAlbumControls extends JPanel implements CheckAlbumInterface, ActionListener
{
  /**
   * The buttons are created here but placed by the subclass; detailsBtn is left null unless a
   * subclass creates it.
   */
  protected JButton previewBtn = new JButton(), spellBtn = new JButton(), checkBtn = new JButton(), listBtn = new JButton(), detailsBtn;
  protected JLabel workingSizeLbl = new JLabel(), digitalSizeLbl = new JLabel(), digitalSizeDVDLbl = new JLabel(), videoSizeLbl = new JLabel(), bookSizeLbl = new JLabel(), bookPagesLbl = new JLabel();
  
//Resources
  @InjectedResource(key = "CCFinalize.panelTextColor")
  protected Color panelTextColor;
  @InjectedResource(key = "CCFinalize.labelFont")
  protected Font labelFont;

  /**
   * jbInit runs after resource injection, so panelTextColor and labelFont are usable there; it
   * also runs before the subclass's own field initializers. Any exception it throws goes to
   * ErrorHandler.
   */
  public CheckAlbumControls()
  {
  	ResourceInjector.get().inject(true, this);
  	try
    {
      jbInit();
    } catch (Exception ex)
    {
      ErrorHandler.handleError(ex);
    }
  }

  protected abstract void jbInit() throws Exception;

  /**
   * Dispatches on the event source: preview and spell-check run their shared actions from
   * ActionFactory, and check asks the commander to analyze the project. Events from other sources
   * do nothing here.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    
    AppCommander commander = Builder.mainDialog.getCommander();
    if(source == previewBtn)
    {
    	PreviewAction action = (PreviewAction) ActionFactory.getAction(PreviewAction.class);
    	action.doAction();
    }
    else if(source == spellBtn)
    {
      SpellCheckAction action = (SpellCheckAction) ActionFactory.getAction(SpellCheckAction.class);
      action.doAction();
    }
    else if(source == checkBtn)
    {
      commander.doAnalyzeProject();
    }
  }


  @Override
  public void setCurrentPage(ProjectComponent currentPage)
  {
    boolean enabled = true;
    if(currentPage == null)
      enabled = false;
    previewBtn.setEnabled(enabled);
    spellBtn.setEnabled(enabled);
    checkBtn.setEnabled(enabled);
    listBtn.setEnabled(enabled);
    // detailsBtn is optional, hence the null check.
    if(detailsBtn != null)
      detailsBtn.setEnabled(enabled);
    
    if(enabled)
    {
      Project topComponent = ProjectUtils.getCurrentProject(currentPage);
      FillGaugeInterface gauge = Builder.mainDialog.getFillGauge();
      // The digital size is the gauge level plus a fixed 80.
      int digitalSize = gauge.getGaugeLevel() + 80;
      int pageCount = gauge.countActivePages(topComponent);
      int videoSize = gauge.calcVideoSize();
      File projectFile = Builder.mainDialog.getCommander().projectFile;
      // Integer division by 1024 × 1024 reports whole mebibytes of the project folder, rounding
      // down: 5,500,000 bytes shows as 5.
      long workingSpace = FileUtils.getFileSize(projectFile.getParentFile()) / (1024 * 1024);
      workingSizeLbl.setText(Utility.buildString(Res.get("mixPanel.checkAlbum.details.workDir.data"), String.valueOf(workingSpace)));
      digitalSizeLbl.setText(Utility.buildString(Res.get("mixPanel.checkAlbum.details.digital.data"), String.valueOf(digitalSize)));
      digitalSizeDVDLbl.setText(Utility.buildString(Res.get("mixPanel.checkAlbum.details.digitaldvd.data"), String.valueOf(digitalSize)));
      // The video figure is divided by 60, rounded half up and kept at 0 or above, so 150 shows as
      // 3.
      videoSizeLbl.setText(Utility.buildString(Res.get("mixPanel.checkAlbum.details.video.data"), String.valueOf(Math.max(0L, Math.round(videoSize / 60.0)))));
      // The photobook figure is six times the active page count, so 20 pages shows 120.
      bookSizeLbl.setText(Utility.buildString(Res.get("mixPanel.checkAlbum.details.photobook.data"), String.valueOf(pageCount * 6)));
      bookPagesLbl.setText(Utility.buildString(Res.get("mixPanel.checkAlbum.details.pages.data"), String.valueOf(pageCount)));
    }
    else
    {
      // With no page open, every detail label is blanked.
      workingSizeLbl.setText("");
      digitalSizeLbl.setText("");
      digitalSizeDVDLbl.setText("");
      videoSizeLbl.setText("");
      bookSizeLbl.setText("");
      bookPagesLbl.setText("");
    }
      
  }

}
