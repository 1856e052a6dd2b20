/*
 * Builds a JColorChooser that lives inside its own modal dialog and yields either a single color
 * or a gradient paint. The constructor picks a text or swatch preview, settles a starting color
 * and paint, assembles the palette tabs from feature flags, then wraps itself in an
 * MMColorChooserDialog. While the dialog is open, fillType records whether solid or gradient mode
 * is active: tab changes set it through NewChangeListener, preview property events through
 * ChangeMonitor, and setPaint forces gradient. Callers show it with setVisible(true); only OK runs
 * OKListener, so getColor and getPaint stay null unless the user confirms.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.Category;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.CombosColorPanel;
import com.gallarel.util.CustomColorPanel;
import com.gallarel.util.FavoritesColorPanel;
import com.gallarel.util.FileUtils;
import com.gallarel.util.GradientChooser;
import com.gallarel.util.GradientColorPanel;
import com.gallarel.util.PickColorPanel;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;

/**
 * Extended color chooser dialog.
 *
 */
public class MMColorChooser extends JColorChooser {
    public static String FILL_TYPE_SOLID = "SOLID";
    public static String FILL_TYPE_GRADIENT = "GRADIENT";
    private String fillType;    // FILL_TYPE_SOLID or FILL_TYPE_GRADIENT

    /**
     * Index of the selected tab, reset to 0 by initDialog and updated by NewChangeListener.
     */
    private int selectedPanelIndex;

    private JDialog dialog;
    /**
     * Set only by OKListener, so it stays null until OK is pressed; getPaint uses that null to
     * report no confirmed choice.
     */
    private Color color;
    /**
     * Not null when the constructor ends: either the gradient passed in or a derived two-stop
     * gradient. OK in solid mode replaces it with the picked Color, and setPaint replaces it with
     * a new gradient.
     */
    private Paint paint;

    private CustomColorPanel customPanel;
    private FavoritesColorPanel favoritesPanel;
    private GradientColorPanel gradientPanel;

    /**
     * Solid-color entry point: no gradient is passed and the gradient tab is not offered.
     */
    public MMColorChooser(Component component, String title, Color selectedColor, String sampleText) {
        this (component, title, selectedColor, null, sampleText, false);
    }

    /**
     * Gradient entry point: the starting color comes from the gradient's first stop, and the
     * gradient tab is offered when its feature flag is on.
     */
    public MMColorChooser(Component component, String title, MultipleGradientPaint paint, String sampleText) {
        this (component, title, null, paint, sampleText, true);
    }

    /**
     * A non-null sampleText selects the text preview and null selects the swatch preview;
     * showGradient matters only when the CustomGradientPalette feature is on.
     */
    public MMColorChooser(Component component, String title, Color selectedColor, MultipleGradientPaint paint, String sampleText, boolean showGradient) {
        super();

        // An empty sample text falls back to the SampleText resource, so the text preview is not
        // blank.
        if (sampleText != null) {
            if (sampleText.length() <= 0) {
                sampleText = Res.get("SampleText");
            }
            TextPreviewPanel textPreview = new TextPreviewPanel(sampleText);
            textPreview.setSize(textPreview.getPreferredSize());
            setPreviewPanel(textPreview);
            this.getSelectionModel().addChangeListener(textPreview);
        } else {
            ColorPreviewPanel colorPreview = null;
            if (paint == null) {
                colorPreview = new ColorPreviewPanel(selectedColor != null ? selectedColor : Color.BLACK);
            } else {
                colorPreview = new ColorPreviewPanel(paint);
            }
            colorPreview.setSize(colorPreview.getPreferredSize());
            setPreviewPanel(colorPreview);
            this.getSelectionModel().addChangeListener(colorPreview);
            // The swatch preview listens to its own property changes, so firing PanelChange or
            // GRADIENT on it refreshes and repaints the new-color swatch.
            colorPreview.addPropertyChangeListener(colorPreview);
        }

        // Resolves the starting color: with neither input it is black; with a gradient, the
        // gradient's first stop color replaces any color passed in.
        if (selectedColor == null && paint == null) {
            selectedColor = Color.BLACK;
        }
        if (selectedColor == null) {   // take a matching single color from the gradient
            selectedColor = paint.getColors()[0];
        }
        if (paint != null) {
            selectedColor = paint.getColors()[0];
        } else {
            // Without a gradient, a diagonal gradient from the chosen color to white is built so
            // paint is set; e.g. red gives red at (0,0) fading to white at (50,50).
            Point startPoint = new Point(0,0);
            Point endPoint = new Point(50,50);
            Color colors[] = { selectedColor, Color.WHITE };
            float fractions[] = { 0.0f, 1.0f };
            paint = new LinearGradientPaint(startPoint, endPoint, fractions, colors);
        }
        this.paint = paint;

        this.setColor(selectedColor);
        // This first foreground call is what TextPreviewPanel keeps as its previous color.
        this.getPreviewPanel().setForeground(selectedColor);
        
        Builder.mainDialog.getPageTable().savePageButtonImage();
        Builder.mainDialog.getCanvas().render();

        if (FeatureMap.getInstance().get("CustomColorPalette")) {
            customPanel = new CustomColorPanel();
        }
        PickColorPanel pickPanel = null;
        // Descends from the canvas's current rendering toward a page: a project goes to its first
        // child, and a category (original or reached) to its first child again; only a resulting
        // Page enables the color-picking tab, and only when ColorMatching is on.
        ProjectComponent pc = Builder.mainDialog.getCanvas().getCurrentRendering();
        if (pc != null) {
            if (pc instanceof Project) {
                pc = (ProjectComponent)pc.getSubComponents().get(0);
            }
            if (pc instanceof Category) {
                pc = (ProjectComponent)pc.getSubComponents().get(0);
            }
            if (FeatureMap.getInstance().get("ColorMatching") && pc instanceof Page) {
                pickPanel = new PickColorPanel((Page)pc);
            }
        }
        favoritesPanel = new FavoritesColorPanel(this);
        if (FeatureMap.getInstance().get("CustomGradientPalette") && showGradient) {
            gradientPanel = new GradientColorPanel((MultipleGradientPaint)paint, this);
        }

        // Tab order: the custom panel is inserted at 0 after the combos panel, so it ends up
        // first, then combos, then the standard panels, then pick, favorites and gradient appended
        // in that order; with every option on that gives custom, combos, standard..., pick,
        // favorites, gradient.
        List list = new ArrayList(Arrays.asList(getChooserPanels()));
        if (FeatureMap.getInstance().get("CustomColorComboPalette")) {
            CombosColorPanel combosPanel = new CombosColorPanel();
            combosPanel.showFavorites(favoritesPanel);
            list.add(0, combosPanel);
        }
        if (customPanel != null) {
            list.add(0, customPanel);
        }
        if (pickPanel != null) {
            list.add(pickPanel);
        }
        if (favoritesPanel != null) {
            list.add(favoritesPanel);
        }
        if (gradientPanel != null) {
            list.add(gradientPanel);
        }
        AbstractColorChooserPanel panels[] = (AbstractColorChooserPanel[])list.toArray(new AbstractColorChooserPanel[list.size()]);
        this.setChooserPanels(panels);
        
        // The standard swatch panel class is package-private in Swing, so it can only be matched
        // by its class name; matches have their recent-colors area hidden.
        for (int i = 0; i < panels.length; i++) {
            if (panels[i].getClass().toString().equals("class javax.swing.colorchooser.DefaultSwatchChooserPanel")) {
                hideRecentSwatch(panels[i]);
            }
        }

        // The dialog's parent is the component itself when it is a frame or dialog, otherwise its
        // top-level window; a top-level ancestor that is not a JFrame is cast to JDialog.
        if (component instanceof JFrame) {
            dialog = new MMColorChooserDialog((JFrame)component, title, true, this, new OKListener(), null);
        } else if (component instanceof JDialog) {
            dialog = new MMColorChooserDialog((JDialog)component, title, true, this, new OKListener(), null);
        } else {
            Container container = ((JComponent)component).getTopLevelAncestor();
            if (container instanceof JFrame) {
                dialog = new MMColorChooserDialog((JFrame)container, title, true, this, new OKListener(), null);
            } else {
                dialog = new MMColorChooserDialog((JDialog)container, title, true, this, new OKListener(), null);
            }
        }
        // Placing the dialog at a GradientChooser's screen position overrides the centering done
        // at the end of initDialog; getLocationOnScreen needs that component to be showing.
        if (component instanceof GradientChooser) {
            Point loc = component.getLocationOnScreen();
            dialog.setLocation(loc.x, loc.y);
        }
    }

    /**
     * Shows or hides the wrapped dialog rather than the chooser component; because the dialog is
     * modal, showing it blocks until it closes.
     */
    public void setVisible(boolean visible) {
        dialog.setVisible(visible);
    }

    public void dispose() {
        dialog.dispose();
    }

    /**
     * Hook that initDialog calls with the content pane once the chooser sits in its center; it
     * adds nothing here.
     */
    public void addHeader(Container contentPane) {
    }

    public Color getColor() {
        return color;
    }

    public Paint getPaint() {
        // Returns null whenever color is null, meaning OK was not pressed, even though paint
        // itself is set.
        if (color != null) {
            return paint;
        }
        return null;
    }

    /**
     * Hides the recent swatch panel and the labels of the swatch chooser.
     */
    private boolean hideRecentSwatch(Container container) {
        // Depth-first walk that returns true once the recent-swatch panel is found and stops
        // there; every JLabel visited before that point is hidden as well.
        boolean bDone = false;
        int nCount = container.getComponentCount();
        Component[] components = container.getComponents();

        for (int i=0; i<nCount && !bDone; i++) {
            if (components[i].getClass().toString().equals("class javax.swing.colorchooser.RecentSwatchPanel")) {
                components[i].setVisible(false);
                int[] ver = FileUtils.getJavaVersion();
                // The parent is hidden only when getJavaVersion reports a first element above 0
                // and a second of at least 6, e.g. {1, 6} but not {1, 5}.
                if (ver[0] > 0 && ver[1] >= 6) {
                    components[i].getParent().setVisible(false);    // hide the enclosing container as well
                }
                bDone = true;
            } else if (components[i] instanceof JLabel) {
                JLabel lab = (JLabel)components[i];
                lab.setVisible(false);
            } else if (components[i] instanceof Container) {
                bDone = hideRecentSwatch((Container)components[i]);
            }
        }
        return bDone;
    }

    /**
     * Expects component to be an MMColorChooser. Picks the last PickColorPanel among its tabs;
     * when there is none it passes null, which selects the first tab.
     */
    public boolean selectColorPickerPanel(Container component) {
        PickColorPanel panel = null;
        MMColorChooser chooser = (MMColorChooser)component;
        AbstractColorChooserPanel panels[] = chooser.getChooserPanels();
        for (int i=0; i<panels.length; i++) {
            if (panels[i] instanceof PickColorPanel) {
               panel = (PickColorPanel)panels[i];
            }
        }
        return selectColorPanel(panel);
    }

    /**
     * Selects tab 0 when no gradient panel was created.
     */
    public void selectGradientPanel() {
        selectColorPanel(gradientPanel);
    }

    public void selectFavoritesPanel() {
        selectColorPanel(favoritesPanel);
    }

     /**
      * Finds the tab index by equality, keeping the last match and defaulting to 0 when colorPanel
      * is null or absent. It then applies that index to the first JTabbedPane among the chooser's
      * direct children and returns whether a tabbed pane was reached.
      */
     protected boolean selectColorPanel(AbstractColorChooserPanel colorPanel) {
        AbstractColorChooserPanel panels[] = this.getChooserPanels();
        int nSelected = 0;
        for (int i=0; i<panels.length; i++) {
            if (panels[i].equals(colorPanel)) {
                nSelected = i;
            }
        }

        boolean bDone = false;
        int nCount = this.getComponentCount();
        Component[] components = this.getComponents();

        for (int i=0; i<nCount && !bDone; i++) {
            if (components[i] instanceof JTabbedPane) {
                JTabbedPane tabbedPane = (JTabbedPane) components[i];
                tabbedPane.setSelectedIndex(nSelected);
                bDone = true;
            } else if (components[i] instanceof Container) {
                bDone = selectColorPickerPanel((Container)components[i]);
            }
        }
        return bDone;
    }

    /**
     * Has no effect unless the CustomColorPalette feature created the custom panel.
     */
    public void SetCustomAlphaSupport(boolean fTransparent) {
        if (customPanel != null) {
            customPanel.setAlphaSupport(fTransparent);
        }
    }


    /**
     * Modal dialog hosting the chooser with OK, Cancel, Reset and Add-to-favorites buttons; its
     * owner field is the enclosing chooser, not the parent window passed to the constructor.
     */
    public class MMColorChooserDialog extends FadeDialog {
        /**
         * Selection captured each time the dialog is shown; Reset restores it in solid mode.
         */
        private Color savedColor;
        private JColorChooser chooser;
        private MMColorChooser owner;

        public MMColorChooserDialog(JFrame owner, String title, boolean modal, JColorChooser chooser, ActionListener okListener, ActionListener cancelListener) throws HeadlessException {
           super(owner, title, modal);
            this.owner = MMColorChooser.this;
            initDialog(chooser, okListener, cancelListener);
        }

        public MMColorChooserDialog(JDialog owner, String title, boolean modal, JColorChooser chooser, ActionListener okListener, ActionListener cancelListener) throws HeadlessException {
           super(owner, title, modal);
            this.owner = MMColorChooser.this;
            initDialog(chooser, okListener, cancelListener);
        }

        /**
          * Called by the constructors to init the <code>JDialog</code> properly.
          */
        protected void initDialog(JColorChooser c, ActionListener okListener, ActionListener cancelListener) {
            chooser = c;

            String okString = UIManager.getString("ColorChooser.okText");
            String cancelString = UIManager.getString("ColorChooser.cancelText");
            String resetString = UIManager.getString("ColorChooser.resetText");

            Container contentPane = getContentPane();
            contentPane.setLayout(new BorderLayout());
            contentPane.add(chooser, BorderLayout.CENTER);
            owner.addHeader(contentPane);

            // ChangeMonitor follows the preview's property events and NewChangeListener follows
            // tab selection; together they keep fillType in step with the tab and preview the user
            // is working in.
            chooser.getPreviewPanel().addPropertyChangeListener(owner.new ChangeMonitor());
            int nCount = owner.getComponentCount();
            Component[] components = owner.getComponents();
            for (int i=0; i<nCount; i++) {
                if (components[i] instanceof JTabbedPane) {
                    JTabbedPane tabbedPane = (JTabbedPane) components[i];
                    tabbedPane.getModel().addChangeListener(owner.new NewChangeListener());
                }
            }

            // The first tab is current on opening, so fillType starts from that tab's kind.
            owner.selectedPanelIndex = 0;
            AbstractColorChooserPanel panels[] = owner.getChooserPanels();
            AbstractColorChooserPanel panel = panels[owner.selectedPanelIndex];
            if (panel instanceof GradientColorPanel) {
                owner.fillType = FILL_TYPE_GRADIENT;
            } else {
                owner.fillType = FILL_TYPE_SOLID;
            }

            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

            // OK runs the supplied listener, which stores the result, and hides the dialog;
            // Cancel, whose listener the chooser passes as null, only hides it and leaves color
            // null.
            JButton ok = new JButton(okString);
            ok.setActionCommand("OK");
            if (okListener != null) {
                ok.addActionListener(okListener);
            }
            ok.addActionListener(new java.awt.event.ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            });
            buttonPanel.add(ok);

            JButton cancel = new JButton(cancelString);
            new SetDialogDefault (this, ok);   // ok is default
            cancel.setActionCommand("cancel");
            if (cancelListener != null) {
                cancel.addActionListener(cancelListener);
            }
            cancel.addActionListener(new java.awt.event.ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            });
            buttonPanel.add(cancel);

            // Reset uses savedColor in solid mode and delegates to the gradient panel in gradient
            // mode.
            JButton reset = new JButton(resetString);
            reset.setMnemonic('R');
            reset.addActionListener(new java.awt.event.ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    reset();
                }
            });
            buttonPanel.add(reset);
            Utility.equalSizes(new JButton[] {ok, cancel, reset});

            buttonPanel.add(Box.createHorizontalStrut(20));

            JButton addFavorite = new JButton(Res.get("Add2Favorites"));
            // The mnemonic is the first character of the Add2FavMNemonic resource, so that
            // resource must not be empty.
            addFavorite.setMnemonic(Res.get("Add2FavMNemonic").charAt(0));
            addFavorite.setToolTipText(Res.get("TT_Add2Fav"));
            addFavorite.addActionListener(new java.awt.event.ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    addFavorite();
                }
            });
            buttonPanel.add(addFavorite);

            contentPane.add(buttonPanel, BorderLayout.SOUTH);

            // The color-chooser window decoration is used only when decorated dialogs are on and
            // the current look and feel can draw them.
            if (JDialog.isDefaultLookAndFeelDecorated()) {
                boolean supportsWindowDecorations =
                        UIManager.getLookAndFeel().getSupportsWindowDecorations();

                if (supportsWindowDecorations) {
                    getRootPane().setWindowDecorationStyle(JRootPane.COLOR_CHOOSER_DIALOG);
                }

            }
            // Orientation comes from the parent window, or the root pane when there is none; pack
            // runs before setLocationRelativeTo so centering uses the final size.
            applyComponentOrientation(((getOwner() == null) ? getRootPane() : getOwner()).getComponentOrientation());
            pack();
            setLocationRelativeTo(getOwner());
        }

      public void setVisible(boolean b) {
           if (b) {
              // Taking the snapshot only when showing means Reset goes back to the color current
              // when the dialog was last opened.
              savedColor = MMColorChooser.this.getSelectionModel().getSelectedColor();
           }
          super.setVisible(b);
       }

       public void reset() {
           if (owner.fillType.contentEquals(FILL_TYPE_GRADIENT)) {
               gradientPanel.reset();
           } else {
               chooser.setColor(savedColor);
           }
      }

       public void addFavorite() {
          // Adds the selected color in solid mode or the chooser's current paint in gradient mode;
          // the wait cursor covers the favorites update.
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
           if (owner.fillType.contentEquals(FILL_TYPE_SOLID)) {
               Color color = MMColorChooser.this.getSelectionModel().getSelectedColor();
              favoritesPanel.addFavorite(color);
          } else if (owner.fillType.contentEquals(FILL_TYPE_GRADIENT)) {
              Paint paint = MMColorChooser.this.paint;
              favoritesPanel.addFavorite(paint);
          }
          setCursor(Cursor.getDefaultCursor());
       }
    }

    /**
     * Sets fillType from property names on the preview panel: a foreground change means solid, a
     * property named GRADIENT (case ignored) means gradient, and others such as PanelChange leave
     * it unchanged.
     */
    public class ChangeMonitor implements PropertyChangeListener {
        private MMColorChooser owner;

        protected ChangeMonitor() {
            super();
            owner = MMColorChooser.this;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equalsIgnoreCase("foreground")) {
                owner.fillType = FILL_TYPE_SOLID;
            } else if (evt.getPropertyName().equalsIgnoreCase(FILL_TYPE_GRADIENT)) {
                owner.fillType = FILL_TYPE_GRADIENT;
            }
        }
    }

    /**
     * Listener on the tabbed pane's selection model, which stateChanged casts to
     * DefaultSingleSelectionModel.
     */
    public class NewChangeListener implements ChangeListener {
        private MMColorChooser owner;

        protected NewChangeListener() {
            super();
            owner = MMColorChooser.this;
        }

        public void stateChanged(ChangeEvent e) {
            DefaultSingleSelectionModel model = (DefaultSingleSelectionModel)e.getSource();
            // Derives fillType from the newly selected tab, then fires PanelChange with differing
            // old and new values so the event is delivered; a ColorPreviewPanel then redraws, e.g.
            // switching to the gradient tab shows the gradient in the new-color swatch.
            owner.selectedPanelIndex = model.getSelectedIndex();
            AbstractColorChooserPanel panels[] = owner.getChooserPanels();
            AbstractColorChooserPanel panel = panels[owner.selectedPanelIndex];
            if (panel instanceof GradientColorPanel) {
                owner.fillType = FILL_TYPE_GRADIENT;
            } else {
                owner.fillType = FILL_TYPE_SOLID;
            }
            owner.getPreviewPanel().firePropertyChange("PanelChange", true, false);
        }
    }
    
    /**
     * Confirm handler: stores the selected color and, in solid mode, also turns paint into that
     * color so getPaint returns a plain Color; in gradient mode paint keeps the last gradient.
     */
    public class OKListener implements ActionListener {
        private MMColorChooser owner;

        protected OKListener() {
            super();
            owner = MMColorChooser.this;
        }

        public void actionPerformed(ActionEvent event) {
            color = owner.getSelectionModel().getSelectedColor();
            if (owner.fillType != null && owner.fillType.contentEquals(FILL_TYPE_SOLID)) {
                paint = owner.getSelectionModel().getSelectedColor();
            }
        }
    }

    /**
     * Preview showing the sample text twice: the upper label in the starting color, the lower one
     * in the current selection.
     */
    public class TextPreviewPanel extends JComponent implements ChangeListener {
        private JLabel previousLabel = new JLabel();
        private JLabel textLabel = new JLabel();
        private Color foreground;
        private MMColorChooser owner;

        public TextPreviewPanel(String sampleText) {
            super();
            owner = MMColorChooser.this;
           this.setLayout(new BorderLayout());
           add(previousLabel, BorderLayout.NORTH);
           add(textLabel, BorderLayout.CENTER);
           if (sampleText == null || sampleText.length() <= 0) {
               textLabel.setText(Res.get("SampleText"));
           } else {
               textLabel.setText(sampleText);
           }
           previousLabel.setText("Previous text color");
           this.setPreferredSize(new Dimension(350, 60));
           this.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 1, 0, 1));
           textLabel.setFont(new Font(textLabel.getFont().getName(), Font.PLAIN, 18));
           // owner.getColor() is null here because only OKListener sets it; the labels get their
           // colors from stateChanged.
           textLabel.setForeground(owner.getColor());
           textLabel.setHorizontalAlignment(SwingConstants.CENTER);
           previousLabel.setFont(textLabel.getFont());
           previousLabel.setForeground(owner.getColor());
           previousLabel.setHorizontalAlignment(SwingConstants.CENTER);
       }

      /**
       * Fixed size, whatever the text length or font.
       */
      public Dimension getPreferredSize() {
           return new Dimension(350, 60);
       }

       /**
        * Remembers only the first non-null foreground, which the chooser's constructor supplies;
        * later calls change the component but not the previous-color label.
        */
       public void setForeground(Color color) {
          super.setForeground(color);
           if (foreground == null) {
               foreground = color;
           }
       }

       public void stateChanged(ChangeEvent event) {
           previousLabel.setForeground(foreground);
           textLabel.setForeground(owner.getSelectionModel().getSelectedColor());
       }
    }

    /**
     * Swatch preview: a fixed 100x60 swatch on the left shows the starting color or gradient, and
     * a 250x60 swatch in the center shows the current choice, together filling the 350-pixel
     * width.
     */
    public class ColorPreviewPanel extends JComponent implements PropertyChangeListener, ChangeListener {
       private JXButton newColorButton = new JXButton();
       private MattePainter newColorPainter;
       private Dimension previewSize = new Dimension(250, 60);
       private MMColorChooser owner;

       public ColorPreviewPanel(Paint paint) {
          super();
          owner = MMColorChooser.this;
           this.setLayout(new BorderLayout());
           this.setPreferredSize(new Dimension(350, 60));
           this.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 1, 0, 1));

           Dimension baseSize = new Dimension(100, 60);
           MattePainter basePainter;
           // A Color fills both swatches directly; a gradient is passed through
           // Utility.proportionateGradient with each swatch's own rectangle.
           if (paint instanceof Color) {
               Color color = (Color)paint;
               newColorPainter = new MattePainter(color);
               basePainter = new MattePainter(color);
           } else {
               newColorPainter = new MattePainter(Utility.proportionateGradient(paint, new Rectangle(previewSize)));
               basePainter = new MattePainter(Utility.proportionateGradient(paint, new Rectangle(baseSize)));
           }
           Border border = javax.swing.BorderFactory.createLineBorder(Color.BLACK, 1);
           BasicButtonUI buttonUI = new BasicButtonUI();

           JXButton baseColorButton = new JXButton();
           baseColorButton.setUI(buttonUI);
           baseColorButton.setBorder(border);
           baseColorButton.setForegroundPainter(new CompoundPainter(new Painter[] {basePainter}));
           baseColorButton.setPreferredSize(baseSize);
           baseColorButton.setContentAreaFilled(false);
           baseColorButton.setFocusable(false);
           baseColorButton.setOpaque(true);
           baseColorButton.setMargin(new Insets(0, 0, 0, 0));
           baseColorButton.setToolTipText("Current color");

           newColorButton.setUI(buttonUI);
           newColorButton.setBorder(border);
           newColorButton.setForegroundPainter(new CompoundPainter(new Painter[] {newColorPainter}));
           newColorButton.setPreferredSize(previewSize);
           newColorButton.setContentAreaFilled(false);
           newColorButton.setFocusable(false);
           newColorButton.setOpaque(true);
           newColorButton.setMargin(new Insets(0, 0, 0, 0));
           newColorButton.setToolTipText("New color");

           add(baseColorButton, BorderLayout.WEST);
           add(newColorButton, BorderLayout.CENTER);
       }

      public void stateChanged(ChangeEvent evt) {
          // In gradient mode the new swatch shows the chooser's paint field, otherwise the
          // selected color; a null fillType counts as solid. The event is not read, so
          // propertyChange can pass null.
          if (owner.fillType != null && owner.fillType.contentEquals(FILL_TYPE_GRADIENT)) {
              newColorPainter.setFillPaint(Utility.proportionateGradient(owner.paint, new Rectangle(previewSize)));
          } else {
              newColorPainter.setFillPaint(owner.getSelectionModel().getSelectedColor());
          }
      }

       public void propertyChange(PropertyChangeEvent evt) {
           // Any property change, including PanelChange and GRADIENT, refreshes the new swatch and
           // repaints it.
           stateChanged(null);
           newColorButton.repaint();
       }
    }
    
    /**
     * Stores a new gradient and forces gradient mode; the preview picks it up on its next
     * stateChanged or property change.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
        fillType = FILL_TYPE_GRADIENT;
    }

}
