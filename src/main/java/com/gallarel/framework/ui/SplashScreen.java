/*
 * Builds an undecorated frame that shows a splash image, with a progress bar and a feedback label
 * placed at bounds injected from resources. The static showGifFile methods build the splash and
 * make it visible, centered on screen, on the event dispatch thread. Each setFeedbackText or
 * setMessage call advances the bar by one and replaces the label text, moving to the event thread
 * when needed; setMaxProgress should match the number of steps. Building the window overwrites two
 * UIManager progress-bar colors globally, and dispose restores the values saved at construction.
 */
package com.gallarel.framework.ui;

import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ProgressBarUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.MattePainter;

/**
 * Displays a splashscreen image 
 * Images loaded by name must reside in /images.
 */
public class SplashScreen
{
  /**
   * Created only by buildWindow, so it is null after the no-argument constructor and again after
   * dispose.
   */
  private JFrame frame;
  private JProgressBar progressBar;
  private int counter = 0;
  private JLabel feedbackLabel;
  /**
   * Counts feedback updates. It is pre-incremented, so the first message sets the bar value to 1.
   */
  private int progressValue = 0;
  /**
   * Both colors are captured in the constructor, before buildWindow overwrites them in UIManager,
   * so that dispose can put them back.
   */
  private ColorUIResource defaultSelectionBackground;
  private ColorUIResource defaultSelectionForeground;
  @InjectedResource(key="splash.feedbackColor")
  private Color feedbackColor;
  @InjectedResource(key="splash.progressForeground")
  private Color progressForeground;
  @InjectedResource(key="splash.progressBackground")
  private Color progressBackground;
  @InjectedResource(key="splash.progressBounds")
  private Rectangle progressBounds;
  @InjectedResource(key="splash.feedbackBounds")
  private Rectangle feedbackBounds;
  private JLabel imageLabel;

    /**
     * The file name is resolved on the classpath as /images/ plus the name. The frame becomes
     * visible only later on the event thread, so the returned splash may not be showing yet.
     */
    public static SplashScreen showGifFile(final String gifFile)
    {
        final SplashScreen splash = new SplashScreen(gifFile);
        SwingUtilities.invokeLater(new Runnable() {
            public final void run()
            {
                splash.setVisible(true);
            }
        });
        return splash;
    }
    
    public static SplashScreen showGifFile(final Image image)
    {
        final SplashScreen splash = new SplashScreen(image);
        SwingUtilities.invokeLater(new Runnable() {
            public final void run()
            {
                splash.setVisible(true);
            }
        });
        return splash;
    }
    
    public SplashScreen()
    {
        this.defaultSelectionBackground = (ColorUIResource)UIManager.getColor("ProgressBar.selectionBackground");
        this.defaultSelectionForeground = (ColorUIResource)UIManager.getColor("ProgressBar.selectionForeground");
    }
    
    public SplashScreen(final Image image)
    {
        this.defaultSelectionBackground = (ColorUIResource)UIManager.getColor("ProgressBar.selectionBackground");
        this.defaultSelectionForeground = (ColorUIResource)UIManager.getColor("ProgressBar.selectionForeground");

        buildWindow(image);
    }
    
    public SplashScreen(final String gifFile)
    {
        this.defaultSelectionBackground = (ColorUIResource)UIManager.getColor("ProgressBar.selectionBackground");
        this.defaultSelectionForeground = (ColorUIResource)UIManager.getColor("ProgressBar.selectionForeground");

        buildWindow(new ImageIcon(getClass().getResource("/images/" + gifFile)).getImage());
    }
    
    public void setSize(final Dimension d)
    {
        frame.setSize(d);
        if (this.imageLabel != null)
            this.imageLabel.setSize(d);
    }
    
    public void setLocation(final int x, final int y)
    {
        frame.setLocation(x, y);
    }
    
    public void setVisible(final boolean visible)
    {
        if (visible)
        {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Centers the frame on screen, replacing any earlier setLocation. Example: a 1920x1080
            // screen and a 600x400 frame give (660, 340).
            int x = (screenSize.width - frame.getWidth()) / 2;
            int y = (screenSize.height - frame.getHeight()) / 2;
            frame.setLocation(x, y);
        }
        frame.setVisible(visible);
    }
    
    public void toFront()
    {
        frame.toFront();
    }
    
    public void setTextDisplay(final String text, final int x, final int y)
    {
        if (text != null)
        {
            // Paints directly with the label's Graphics, so the text is not kept and the next
            // repaint of the label erases it.
            Graphics g = imageLabel.getGraphics();
            g.setColor(this.feedbackColor);
            g.drawString(text, x, y);
            g.dispose();
        }
    }
    
    public void displayText(final String text, final int x, final int y)
    {
        // Each call adds a new label at child index 0, which puts it on top of the components
        // added earlier. Its width is the text width plus 4 and its height is fixed at 16. For
        // example, 80-pixel text gives an 84x16 label.
        JLabel label = new JLabel(text);
        label.setForeground(this.feedbackColor);
        Font font = label.getFont();
        FontMetrics fm = frame.getFontMetrics(font);
        label.setBounds(x, y, fm.stringWidth(text) + 4, 16);
        frame.add(label, 0);
        label.updateUI();
    }
    
    private void updateFeedback(final String text)
    {
        // The maximum starts at 0 in buildWindow. The bar's range model clamps the value, so the
        // bar stays empty until setMaxProgress raises the maximum, while progressValue keeps
        // counting.
        this.progressBar.setValue(++this.progressValue);
        // The feedback label is created on the first message and reused after that.
        if (this.feedbackLabel == null)
        {
            feedbackLabel = new JLabel(text);
            feedbackLabel.setForeground(this.feedbackColor);
            this.feedbackLabel.setBounds(feedbackBounds);
            frame.add(feedbackLabel, 0);
        }
        else
            feedbackLabel.setText(text);
    }
    
    public void setFeedbackText(final String text)
    {
        // Swing components must be changed on the event dispatch thread. Calls from other threads
        // are queued there; calls already on it run immediately.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable(){ public final void run() { updateFeedback(text); }});
        }
        else
        {
            updateFeedback(text);
        }
    }
   
    /** Shows a startup step's message; the same as setFeedbackText. */
    public void setMessage(final String text)
    {
        setFeedbackText(text);
    }

    private void buildWindow(final Image image)
    {
        // Injection must run first, because the colors and bounds it fills are used below.
        ResourceInjector.get().inject(this);
        frame = new JFrame();
        
        try
        {
            // A missing icon or a failure loading it is logged and does not stop the window from
            // being built.
            BufferedImage img = Utility.injectImage("iconforpc");
            if (img != null)
                frame.setIconImage(img);
        }
        catch (Exception ex)
        {
            ErrorHandler.logError(ex);
        }

        // With a null layout, every child is placed only by the bounds set on it.
        frame.getContentPane().setLayout(null);
        frame.setUndecorated(true);
        frame.addNotify();
        // On every resize, the window shape is reset to a rounded rectangle with 24-pixel corner
        // arcs, using AWTUtilities through reflection. If that class or method is unavailable, or
        // the call fails, the error is ignored and the window stays rectangular.
        frame.addComponentListener(new ComponentAdapter() {
            public final void componentResized(ComponentEvent e) { 
                
                // Set rounded rectangle around the frame
                try
                {
                    Class<?> utils = Class.forName("com.sun.awt.AWTUtilities");
                    Method setWindowShape = utils.getMethod("setWindowShape", new Class[]{Window.class, Shape.class});
                    
                    final int arc = 24;
                    float x     = 0;
                    float y     = 0;
                    float w     = frame.getWidth();
                    float h     = frame.getHeight();
                    float arcw  = arc;
                    float arch  = arc;
             
                    RoundRectangle2D.Float roundedRegion = new RoundRectangle2D.Float(x, y, w, h, arcw, arch);
                    setWindowShape.invoke(null, frame, roundedRegion);
                }
                catch (Throwable ex)
                {
                }
            } 
        });

        // These are global UIManager defaults. They affect progress bars whose UI is created after
        // this point, until dispose restores them.
        UIManager.put("ProgressBar.selectionBackground", Color.WHITE);
        UIManager.put("ProgressBar.selectionForeground", Color.WHITE);
        progressBar = new JProgressBar();
        progressBar.setOpaque(false);
        // Installs the basic progress-bar UI instead of the current look and feel's delegate.
        BasicProgressBarUI progressUI = (BasicProgressBarUI)BasicProgressBarUI.createUI(progressBar);
        progressBar.setUI((ProgressBarUI)progressUI);

        
        progressBar.setBorderPainted(false);
        progressBar.setBorder(BorderFactory.createEmptyBorder());
        progressBar.setForeground(this.progressForeground);
        // The maximum stays 0 until setMaxProgress is called. An empty string is painted in place
        // of the default percentage text.
        progressBar.setMaximum(0);
        progressBar.setStringPainted(true);
        progressBar.setString("");
        
        // The panel paints progressBackground behind the transparent bar and fixes the bar's
        // position at progressBounds.
        JXPanel progressPanel = new JXPanel(new BorderLayout());
        progressPanel.setOpaque(false);
        progressPanel.setBackgroundPainter(new MattePainter(progressBackground));
        progressPanel.setBounds(progressBounds);
        progressPanel.add(progressBar, BorderLayout.CENTER);
        frame.getContentPane().add(progressPanel);
        
        // The image label is added after the progress panel. It therefore sits below it in the
        // z-order, so the bar is drawn over the image.
        imageLabel = new JLabel(new ImageIcon(image));
        imageLabel.setOpaque(true);
        imageLabel.setBounds(0, 0, image.getWidth(null), image.getHeight(null));
        frame.getContentPane().add(imageLabel);
        
        // The frame takes the image's exact size, which the centering in setVisible then uses.
        frame.setSize(new Dimension(image.getWidth(null), image.getHeight(null)));
    }

    public Frame getParent()
    {
        return frame;
    }

    public void removeNotify()
    {
        this.frame.removeNotify();
    }

    public void dispose()
    {
        // Restores the UIManager colors that were saved before buildWindow replaced them.
        UIManager.put("ProgressBar.selectionBackground", this.defaultSelectionBackground);
        UIManager.put("ProgressBar.selectionForeground", this.defaultSelectionForeground);
        removeNotify();
        frame.dispose();
        frame = null;
        imageLabel = null;
    }

    public void setMaxProgress(int max)
    {
        progressBar.setMaximum(max);
    }

    public void setProgressLocation(final Rectangle bounds)
    {
        // Moves and resizes the panel that holds the bar, not the bar itself.
        progressBar.getParent().setBounds(bounds);
    }
}
