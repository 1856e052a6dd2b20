package com.gallarel.mainwindow;

import com.bric.plaf.BevelButtonUI;
import com.gallarel.framework.PainterFactory;
import com.gallarel.util.Preferences;
import com.gallarel.util.UiUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.AbstractPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.GlossPainter;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.RectanglePainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.ShadowPathEffect;

/**
 * StyleFactory is a singleton class that provides the UI painters, buttons and
 * other styled components used for a consistent UI look across the application.
 *
 */
public final class StyleFactory implements PainterFactory {
    /**
     * Created once when the class loads, so resource injection in the constructor runs before any
     * caller can use the factory.
     */
    private static final StyleFactory instance = new StyleFactory();

    static {
        Logger.getLogger(StyleFactory.class);
    }
    
    /**
     * A listener that can be added to any button that triggers a mouse over shine effect.
     */
    public static final MouseListener hoverListener = new ShimmerHoverListener();

    @InjectedResource(key="common.gradientStart")
    private Color gradientStart;

    @InjectedResource(key="common.gradientEnd")
    private Color gradientEnd;

    @InjectedResource(key="common.buttonGradientStart")
    private Color buttonGradientStart;

    @InjectedResource(key="common.buttonGradientEnd")
    private Color buttonGradientEnd;

    @InjectedResource(key="common.panelBackground")
    private Color panelBackground;

    @InjectedResource(key="common.borderColorMac")
    private Color borderColorMac;

    @InjectedResource(key="common.borderColor")
    private Color borderColor;

    @InjectedResource(key="common.buttonForeground")
    protected Color buttonForeground;

    @InjectedResource(key="common.buttonOverForeground")
    protected Color buttonOverForeground;

    @InjectedResource(key="controlPanel.gradientStart")
    private Color controlGradientStart;

    @InjectedResource(key="controlPanel.gradientEnd")
    private Color controlGradientEnd;

    @InjectedResource(key="controlPanel.textColor")
    private Color controlTextColor;

    @InjectedResource(key="common.panelRoundness")
    private int panelRoundness;

    @InjectedResource(key="common.toolbarPanelRoundness")
    private int toolbarPanelRoundness;

    @InjectedResource(key="common.buttonRoundness")
    private int buttonRoundness;

    @InjectedResource(key="common.panelInsets")
    private Insets panelInsets;

    @InjectedResource(key="common.roundedPanels")
    private boolean roundedPanels;

    @InjectedResource(key="common.borderWidth")
    private float borderWidth;
    
    @InjectedResource(key="TreeDialog.contentsGradientStart")
    protected Color contentsGradientStart;

    @InjectedResource(key="TreeDialog.contentsGradientEnd")
    protected Color contentsGradientEnd;

    @InjectedResource(key="TreeDialog.rulerLabelColor")
    protected Color rulerLabelColor;

    @InjectedResource(key="TreeDialog.statusTextColor")
    protected Color statusTextColor;

    @InjectedResource(key="TreeDialog.chevronGradientStart")
    protected Color chevronGradientStart;

    @InjectedResource(key="TreeDialog.chevronGradientEnd")
    protected Color chevronGradientEnd;

    // use a single instance of this factory
    private StyleFactory()
    {
        // Fills every @InjectedResource field below. All create methods read those fields, so this
        // must run first.
        ResourceInjector.get().inject(new Object[] { this });
        Preferences.getInstance().readFlag("EditTextOnCanvas");
        Preferences.getInstance().readFlag("RotateWithMouse");
        Preferences.getInstance().readFlag("EnableCanvasZoom");
        Preferences.getInstance().readFlag("EnableFindReplace");
        Preferences.getInstance().readFlag("EnableObjectLocking");
        Preferences.getInstance().readFlag("EnableMirrorPage");
        Preferences.getInstance().readFlag("PreviewTwoPageSpread");
        Preferences.getInstance().readFlag("DisableBlankNewPage");
        Preferences.getInstance().readFlag("EnableAllSizeImport");
        Preferences.getInstance().readFlag("SupportMultiSection");
        Preferences.getInstance().readFlag("EnableMovieOutput");
        Preferences.getInstance().readFlag("EnableDVDOutput");
        Preferences.getInstance().readFlag("EnableAACEncoding");
    }

    /**
     * Gets the singleton instance of this class. 
     *
     * @return A StyleFactory instance.
     */
    public static synchronized StyleFactory getInstance()
    {
        return instance;
    }
    
    /**
     * Creates a background painter.
     * 
     * @param i  Not used.
     * @return A Painter object.
     */
    public final AbstractPainter createFilledPainter(int i)
    {
        // The gradient runs from y 0 to 1 and is cyclic. Paint stretching makes the painter scale
        // it to the component's height.
        GradientPaint g = 
            new GradientPaint(0.0f, 0.0f, gradientStart, 0.0f, 1.0f, gradientEnd, true);
        // Filled style with no border paint and a border width of zero.
        RectanglePainter r = new RectanglePainter(g, null, 0f, AbstractAreaPainter.Style.FILLED);
        // Cacheable, so the rendered image can be reused while nothing changes.
        r.setCacheable(true);
        r.setPaintStretched(true);
        return r;
    }

    
    /**
     * Creates a mattepainter object.
     * 
     * @return A MattePainter object.
     */
    public final AbstractPainter createMattePainter()
    {
        GradientPaint g = 
            new GradientPaint(0.0f, 0.0f, gradientStart, 0.0f, 1.0f, gradientEnd, true);

        MattePainter r = new MattePainter(g);
        r.setPaintStretched(true);
        r.setCacheable(true);

        return r;
    }
    
    /**
     * Creates a painter for a panel.
     * 
     * @return A Painter object.
     */
    public final AbstractPainter createBorderPainter()
    {
        // The border color depends on the platform: borderColor on Windows, borderColorMac
        // elsewhere.
        RectanglePainter r = new RectanglePainter(panelInsets.top, panelInsets.left, panelInsets.bottom, panelInsets.right,
                panelRoundness, panelRoundness, roundedPanels, panelBackground, borderWidth, UiUtils
                        .isWindows() ? borderColor : borderColorMac);

        r.setCacheable(true);

        return r;
    }    
    
    /**
     * Creates a painter for the control panel portions of the interface.
     * 
     * @return A Painter object.
     */
    public final AbstractPainter createControlPanelPainter()
    {
        GradientPaint g = 
            new GradientPaint(0.0f, 0.0f, controlGradientStart, 0.0f, 1.0f, controlGradientEnd, true);

        MattePainter r = new MattePainter(g);
        r.setPaintStretched(true);
        r.setCacheable(true);

        return r;
    } 
    
    /**
     * Create Painter with shadow.
     * 
     * @param roundedCorners
     * @param roundness
     * @param backgroundColor
     * @param borderColor
     * @param borderWidth
     * @param insets
     * @return A Painter with shadow effects.
     */
    private AbstractPainter createShadowedPainter(boolean roundedCorners, 
            int roundness, Paint backgroundColor, Paint borderColor, float borderWidth,
            Insets insets)
    {        
        RectanglePainter rp = new RectanglePainter(insets.top, insets.left, insets.bottom, insets.right,
                roundness, roundness, roundedCorners, backgroundColor, borderWidth, borderColor);
        
        // A nonzero bottom inset selects the ScaledShadowPathEffect built from this factory.
        // Otherwise a plain ShadowPathEffect is used.
        ShadowPathEffect effect = insets.bottom > 0 ? new ScaledShadowPathEffect(this) : new ShadowPathEffect();
        // The shadow is 15 wide and dark grey at alpha 200 of 255. It is shifted 2 right and 10
        // down, so it shows mostly below the panel.
        effect.setEffectWidth(15);
        effect.setBrushColor(new Color(64, 64, 64, 200));
        effect.setOffset(new Point(2, 10));
        
        rp.setPaintStretched(true);
        rp.setAreaEffects(new AreaEffect[]{effect});
        
        return rp;
    }
    
    /**
     * Creates a painter for panel with shadow.
     *
     * @param roundedCorners
     * @param roundness
     * @param backgroundColor
     * @param borderColor
     * @param borderWidth
     * @return The Painter created.
     */
    public final AbstractPainter createPanelPainter(boolean roundedCorners, 
            int roundness, Paint backgroundColor, Paint borderColor, float borderWidth) 
    {
        // Zero insets, so this always gets the plain ShadowPathEffect.
        return createShadowedPainter(roundedCorners, roundness, backgroundColor, borderColor, borderWidth, new Insets(0, 0, 0, 0));
    }
    
    /**
     * Creates a panel with formatting specific to this application.
     * 
     * @param roundedCorners  Whether the corners should be rounded.
     * @param roundness       The degree to which the corners should be rounded.
     * @param backgroundColor The color of the background.
     * @param borderColor     The color of the border.
     * @param borderWidth     The width of the border.
     * @return A JPanel.
     */
    public final JXPanel createPanel(boolean roundedCorners, 
            int roundness, Paint backgroundColor, Paint borderColor, float borderWidth) 
    {
        // Zero insets, so the painter gets the plain shadow and the panel has no padding.
        return createInsetPanel(roundedCorners, roundness, backgroundColor, borderColor, borderWidth, new Insets(0, 0, 0, 0));
    }
    
    /**
     * Create a panel with formatting specific to this application.
     * 
     * @param roundedCorners
     * @param roundness
     * @param backgroundColor
     * @param borderColor
     * @param borderWidth
     * @param insets
     * @return A JPanel.
     */
    public final JXPanel createInsetPanel(boolean roundedCorners, 
            int roundness, Paint backgroundColor, Paint borderColor, float borderWidth,
            Insets insets) 
    {        
        JXPanel p = new JXPanel();
        // The empty border matches the painter's insets, which keeps child components inside the
        // painted rectangle.
        p.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
        p.setSize(0, 0);
        // Not opaque, so the area outside the rounded corners and the shadow shows the parent
        // behind.
        p.setOpaque(false);                
        p.setBackgroundPainter(createShadowedPainter(roundedCorners, roundness, backgroundColor, borderColor, borderWidth, insets));
        return p;
    }

    /**
     * Creates a base button painter with gradient from buttonGradientStart to buttonGradientEnd
     * 
     * @param height The average buttonheight.
     * @return The button painter.
     */
    public final AbstractPainter createDefaultButtonPainter(int height)
    {
        // Uses the injected buttonRoundness for both corner arcs.
        return createButtonPainter(height, buttonRoundness);
    }
    
    /**
     * Creates a base button painter with gradient from buttonGradientStart to buttonGradientEnd
     * 
     * @param height The average buttonheight.
     * @param roundness The roundness of the corners.
     * @return The button painter.
     */
    public final AbstractPainter createButtonPainter(int height, int roundness)
    {
        // The gradient goes from buttonGradientStart at y 0 to buttonGradientEnd at y height and
        // is cyclic.
        GradientPaint gradient = 
            new GradientPaint(0f, 0f, buttonGradientStart, 0f, height, buttonGradientEnd, true);

        // Always rounded, with a zero border width.
        RectanglePainter square = new RectanglePainter(0, 0, 0, 0,
                roundness, roundness, true, gradient, 0f, UiUtils.isWindows() ? borderColor : borderColorMac);
        square.setPaintStretched(true);

        GlossPainter gloss = new GlossPainter();

        CompoundPainter<Object> p = new CompoundPainter<Object>();
        p.setCacheable(true);
        p.setClipPreserved(true);
        // Array order is paint order: the square first, then the gloss drawn over it.
        p.setPainters(new Painter[] { square, gloss });

        return p;
    }

    /**
     * Creates a button with formatting specific to this application.
     * 
     * @param name The label for this button. 
     * @return A JButton.
     */
    public final JButton createButton(String name)
    {
        return createButtonWithUi(name, new BevelButtonUI());
    }

    /**
     * Like createButton, but takes the caller's ButtonUI instead of a new BevelButtonUI.
     */
    public static JButton createButtonWithUi(String name, ButtonUI ui)
    {
        JButton button = new JButton();
        // A null name leaves the button without text.
        if (name != null)
        {
            button.setText(name);
        }
        button.setOpaque(false);
        button.setUI(ui);
        // One shared listener instance is added to every button. It keeps no per-button state.
        button.addMouseListener(hoverListener);
        button.setFocusPainted(false);

        return button;
    }
    
    /**
     * Creates a button with formatting specific to this application.
     * 
     * @param name The label for this button. 
     * @param icon The image for this button.
     * @param font The font for the button. 
     * @param color The color of the font. 
     * @return A JButton.
     */
    public final JButton createStyledButton(String name, ImageIcon icon, Font font, Color color)
    {
        JButton button = createButton(name);
        
        if (font != null)
        {
            button.setFont(font);
        }
        
        if (color != null)
        {
            button.setForeground(color);
        }
        
        // Text is centered horizontally and placed above the icon with no gap.
        button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        button.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        button.setIconTextGap(0);
        // Clicking the button does not take keyboard focus.
        button.setFocusable(false);        
        if (icon != null)
        {
            button.setIcon(icon);
        }
        
        return button;
    }
    
    /**
     * Set up precise labels on JSlider components.
     * 
     * @param slider
     * @param font
     * @param increment
     */
    public final void setSliderLabels(JSlider slider, Font font, int increment)
    {
        // This label only supplies FontMetrics for the font. Its own text is never measured.
        JLabel feeler = new JLabel("20");
        feeler.setFont(font);
        FontMetrics metrics = feeler.getFontMetrics(font);
        
        int min = slider.getMinimum();
        int max = slider.getMaximum();
        int height = metrics.getHeight();
        
        Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
        
        // Labels go at min, min+increment and so on up to max. For example, 0 to 100 by 25 gives
        // 0, 25, 50, 75 and 100. max gets no label unless max-min is a multiple of increment.
        // increment must be positive, or the loop never ends.
        for (int i = min; i <= max; i += increment)
        {
            JLabel label = new JLabel(String.valueOf(i));
            label.setFont(font);
            int width = metrics.stringWidth(label.getText());
            // Sized to the measured text, which is the size refreshSliderLabels later compares
            // against.
            label.setSize(width, height);
            // All labels use the control panel text color.
            label.setForeground(controlTextColor);
            labels.put(new Integer(i), label);
        }
        slider.setLabelTable(labels);        
    }
    
    /**
     * Refresh the slider labels with the latest calculations.
     * 
     * @param slider
     */
    public static void refreshSliderLabels(JSlider slider)
    {
        // The slider must already have a label table, and every value in it must be a JLabel, or
        // the cast fails.
        Dictionary<?, ?> labels = slider.getLabelTable();
        Enumeration<?> elements = labels.elements();
        while (elements.hasMoreElements())
        {
            JLabel label = (JLabel) elements.nextElement();
            Font font = label.getFont();
            FontMetrics metrics = label.getFontMetrics(font);
            Dimension size = label.getSize();
            int width = metrics.stringWidth(label.getText());
            int height = metrics.getHeight();
            // Resizes only labels whose measured text size no longer matches, for example after a
            // font change.
            if (size.height != height || size.width != width)
            {
                label.setSize(width, height);
            }            
        }        
    }
    
    /**
     * A scroll pane wrapper used throughout the application.  
     * It handles some transparency issues with the borders.
     * 
     * @param view The component hosted in the scroll pane.  
     * @return A JScrollPane.
     */
    public static JScrollPane createScrollPane(JComponent view)
    {
        // The current defaults are saved so they can be put back once this one pane is built.
        Border scrollPaneBorder = UIManager.getBorder("ScrollPane.border");
        Border viewportBorder = UIManager.getBorder("ScrollPane.viewportBorder");
        
        // JScrollPane takes these defaults when it is constructed, so only this pane gets the
        // 1-pixel left and right empty border. Call this on the event thread, or panes built
        // elsewhere meanwhile could pick up the temporary values.
        UIManager.put("ScrollPane.border", BorderFactory.createEmptyBorder(0, 1, 0, 1));
        UIManager.put("ScrollPane.viewportBorder", BorderFactory.createEmptyBorder());

        JScrollPane scrollPane = new JScrollPane(view);
        // Both the pane and its viewport are made non-opaque so the parent's painted background
        // shows through.
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);

        UIManager.put("ScrollPane.border", scrollPaneBorder);
        UIManager.put("ScrollPane.viewportBorder", viewportBorder);

        return scrollPane;
    }
}
