/*
 * Shows a project full-screen in a black modal dialog through one BookViewer, or through two side
 * by side when the "PreviewTwoPageSpread" feature is on. The second constructor does all the work
 * by calling centerScreen. That method sizes the dialog to the screen, builds and places the
 * viewers, attaches the key and window adapters, and fetches a navigation panel. It may then ask
 * for a slide interval and whether to auto-play, loads the project into each viewer and shows the
 * dialog. Because the dialog is modal, the final setVisible(true) blocks until the dialog is
 * hidden. close tears the viewers down and unlinks the adapters from this dialog.
 */
package com.gallarel.book;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.Project;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PreviewDialog extends JDialog implements FrameHolder {
   /**
    * Screen size captured in centerScreen and returned by getPreferredSize, so pack keeps the
    * dialog full-screen; cleared in close.
    */
   private Dimension size;
   private BookViewer leftViewer;
   private BookViewer rightViewer;
   private Project project;
   /**
    * Passed with the project to each viewer's setProject.
    */
   private String projectName;
   private PreviewKeyAdapter keyListener;
   private PreviewWindowAdapter windowListener;
   /**
    * A null owner selects the standalone branches in centerScreen: the viewer is built with true
    * and no cursor changes are made.
    */
   private Frame parentFrame;

   /**
    * Only creates the dialog; the viewers stay null until centerScreen runs, so the FrameHolder
    * getters return null before then.
    */
   public PreviewDialog(Frame parentFrame, String title, boolean modal) {
      super(parentFrame, title, modal);
      this.parentFrame = parentFrame;
   }

   /**
    * Project and name must be set before centerScreen, which reads this.project; that call also
    * ends by showing the dialog and blocks while it is open.
    */
   public PreviewDialog(Frame frame, Project project, String projectName, boolean viewAsMovie) {
      this(frame, "", true);
      this.setTitle(Res.get("PreviewDialogTitle"));
      this.project = project;
      this.projectName = projectName;
      this.centerScreen(viewAsMovie);
   }

   @Override
   public Frame getParentFrame() {
      return this.parentFrame;
   }

   @Override
   public BookViewer getLeftBV() {
      return this.leftViewer;
   }

   @Override
   public BookViewer getRightBV() {
      return this.rightViewer;
   }

   @Override
   public boolean isTwoPageSpread() {
      // Read from the global feature map on each call rather than cached.
      return FeatureMap.getInstance().get("PreviewTwoPageSpread");
   }

   public void centerScreen(boolean viewAsMovie) {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Dimension screenSize = toolkit.getScreenSize();
      int width = (int)screenSize.getWidth();
      int height = (int)screenSize.getHeight();
      this.size = new Dimension(width, height);
      this.setSize(this.size);

      try {
         // Null layout: the viewers are placed only by the setBounds calls below.
         this.getContentPane().setLayout(null);
         if (this.parentFrame != null) {
            // With an owner frame, the second BookViewer argument is the inverse of whether
            // Control is held in the main dialog right now.
            this.leftViewer = new BookViewer(this.size, !Builder.mainDialog.isControlPressed());
         } else {
            this.leftViewer = new BookViewer(this.size, true);
         }

         // Centres a CanvasWidth by 600 viewer; with a 1920x1080 screen and a CanvasWidth of 800
         // the origin is (560, 240).
         this.leftViewer.setBounds((this.size.width - ProjectDefines.CanvasWidth) / 2, (this.size.height - 600) / 2, ProjectDefines.CanvasWidth, 600);
         this.leftViewer.canvas.drawForPreview = true;
         this.getContentPane().setBackground(Color.black);
         this.setModal(true);
         this.setResizable(false);
         this.setBackground(Color.black);
         this.keyListener = new PreviewKeyAdapter(this);
         this.windowListener = new PreviewWindowAdapter(this);
         this.addKeyListener(this.keyListener);
         this.addWindowListener(this.windowListener);
         this.getContentPane().add(this.leftViewer, null);
         if (this.isTwoPageSpread()) {
            // Spread layout around the screen centre: with width 1920 and CanvasWidth 800 the left
            // viewer starts at x 159 and the right at 961, leaving a 2-pixel gap.
            this.leftViewer.setBounds(this.size.width / 2 - ProjectDefines.CanvasWidth - 1, (this.size.height - 600) / 2, ProjectDefines.CanvasWidth, 600);
            this.rightViewer = new BookViewer(this.size, true);
            this.rightViewer.isRightViewer = true;
            this.rightViewer.setBounds(this.size.width / 2 + 1, (this.size.height - 600) / 2, ProjectDefines.CanvasWidth, 600);
            this.rightViewer.canvas.drawForPreview = true;
            this.getContentPane().add(this.rightViewer, null);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Links the left viewer back to this dialog as parent and frame holder, in non-live mode
      // with the movie flag passed on.
      BookViewer leftBV = this.getLeftBV();
      leftBV.setParent(this);
      leftBV.setParentFrame(this);
      leftBV.liveMode = false;
      leftBV.viewAsMovie = viewAsMovie;
      if (this.parentFrame != null) {
         // The wait cursor is shown only while the navigation panel is built.
         this.parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      }

      leftBV.project = this.project;
      // The panel comes from the main dialog's runtime manager; its play button is clicked later
      // to start playback.
      leftBV.navPanel = Builder.mainDialog.getRuntimeManager().getNavigationPanel(leftBV);
      if (this.parentFrame != null) {
         this.parentFrame.setCursor(Cursor.getDefaultCursor());
      }

      // A stored "preview.SlideDuration" overrides whatever slideDuration the viewer started with.
      if (this.project.getPropertyValue("preview.SlideDuration") != null) {
         leftBV.slideDuration = this.project.getPropertyValueInt("preview.SlideDuration");
      }

      // playback starts on its own once the user has answered the interval prompt
      boolean startPlaying;
      boolean previewMessageDisabled = FeatureMap.getInstance().get("DisablePreviewMessage");
      // The feature flag or a held Control key skips every prompt and leaves playback stopped.
      if (previewMessageDisabled || Builder.mainDialog.isControlPressed()) {
         startPlaying = false;
      } else if (viewAsMovie) {
         // Movie mode shows a plain message with only the interval choice, so playback always
         // starts once it is dismissed.
         String[] durationTimes = Utility.toArray(Res.get("DurationTimes"));
         JComboBox durationCombo = new JComboBox(durationTimes);
         JPanel intervalPanel;
         (intervalPanel = new JPanel()).setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
         intervalPanel.add(new JLabel(Res.get("MovieAskInterval")));
         intervalPanel.add(durationCombo);
         // Combo index i stands for i+2 seconds, so a slideDuration of 5000 ms selects index 3.
         durationCombo.setSelectedItem(durationTimes[leftBV.slideDuration / 1000 - 2]);
         JOptionPane.showMessageDialog(this.parentFrame, intervalPanel, "", JOptionPane.QUESTION_MESSAGE);
         startPlaying = true;
         int selectedIndex;
         if ((selectedIndex = durationCombo.getSelectedIndex()) >= 0) {
            // Reverse mapping: index 3 gives (3+2)*1000 = 5000 ms. Only a changed value is stored
            // in the project and marks it dirty.
            int duration = (selectedIndex + 2) * 1000;
            if (leftBV.slideDuration != duration) {
               leftBV.slideDuration = duration;
               this.project.setPropertyValueInt("preview.SlideDuration", leftBV.slideDuration);
               Builder.mainDialog.setProjectDirty();
            }
         }
      } else {
         // Non-movie mode asks a yes/no auto-run question, with the interval combo placed beneath
         // it.
         String[] durationTimes;
         JComboBox durationCombo = new JComboBox(durationTimes = Utility.toArray(Res.get("DurationTimes")));
         JPanel promptPanel;
         (promptPanel = new JPanel(new BorderLayout())).add(new JLabel(Utility.formatResAll("AutoRunAskPreview", "AppName")), BorderLayout.NORTH);
         JPanel intervalPanel;
         (intervalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0))).setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
         intervalPanel.add(new JLabel(Res.get("AutoRunAskInterval")));
         intervalPanel.add(durationCombo);
         promptPanel.add(intervalPanel, BorderLayout.SOUTH);
         durationCombo.setSelectedItem(durationTimes[leftBV.slideDuration / 1000 - 2]);
         // Any answer but yes, including closing the dialog, keeps playback stopped.
         if (JOptionPane.showConfirmDialog(this.parentFrame, promptPanel, "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null) != JOptionPane.YES_OPTION) {
            startPlaying = false;
         } else {
            startPlaying = true;
            int selectedIndex;
            if ((selectedIndex = durationCombo.getSelectedIndex()) >= 0) {
               int duration = (selectedIndex + 2) * 1000;
               if (leftBV.slideDuration != duration) {
                  leftBV.slideDuration = duration;
                  this.project.setPropertyValueInt("preview.SlideDuration", leftBV.slideDuration);
                  Builder.mainDialog.setProjectDirty();
               }
            }
         }
      }

      // If either viewer cannot load the project, the method returns before pack, so the dialog is
      // never shown.
      if (!leftBV.setProject(this.project, this.projectName)) {
         return;
      } else {
         if (this.isTwoPageSpread()) {
            BookViewer rightBV = this.getRightBV();
            rightBV.setParent(this);
            rightBV.setParentFrame(this);
            rightBV.liveMode = false;
            rightBV.viewAsMovie = viewAsMovie;
            if (!rightBV.setProject(this.project, this.projectName)) {
               return;
            }
         }

         // pack takes getPreferredSize, the screen size, and the dialog is then pinned to the
         // top-left corner.
         this.pack();
         this.setLocation(0, 0);
         if (startPlaying) {
            // Playback is started before setVisible, because the modal setVisible call does not
            // return while the dialog is open.
            leftBV.navPanel.playBtn.doClick();
         }

         this.setVisible(true);
      }
   }

   /**
    * Same as close.
    */
   public void closeProject() {
      this.close();
   }

   @Override
   public Dimension getPreferredSize() {
      return this.size;
   }

   /**
    * Teardown order: the viewers are closed and unlinked, the components removed, the adapters
    * detached with their dialog fields cleared, then the fields are nulled and the dialog hidden.
    */
   public void close() {
      BookViewer leftBV;
      if ((leftBV = this.getLeftBV()) != null) {
         leftBV.closeViewer();
         leftBV.parent = null;
      }

      // The right viewer exists only in spread mode.
      if (this.getRightBV() != null) {
         BookViewer rightBV;
         (rightBV = this.getRightBV()).closeViewer();
         rightBV.parent = null;
      }

      this.removeAll();
      if (this.keyListener != null) {
         // Removing and unlinking each adapter drops its reference to this dialog.
         this.keyListener.dialog = null;
         this.removeKeyListener(this.keyListener);
         this.keyListener = null;
      }

      if (this.windowListener != null) {
         this.windowListener.dialog = null;
         this.removeWindowListener(this.windowListener);
         this.windowListener = null;
      }

      this.size = null;
      this.project = null;
      this.parentFrame = null;
      this.setVisible(false);
   }
}
