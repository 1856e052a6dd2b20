/*
 * Base class for the application's Swing actions. It keeps the event that triggered a run in a
 * field while doAction runs. It defines extra value keys under which subclasses store large,
 * pressed, rollover and extra-large icons. For accelerators on older Java versions, it installs a
 * key dispatcher that sets repeatKeyEvent while the accelerator key auto-repeats.
 */
package com.gallarel.ui.actions;

import com.gallarel.actions.AbstractAppAction;
import com.gallarel.util.FileUtils;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public abstract class ApplicationAction extends AbstractAppAction {
    
    protected static Logger logger = Logger.getLogger(ApplicationAction.class);
    /**
     * Set only by putValue; it stays null unless an accelerator was assigned while the Java
     * version was 1.6 or lower.
     */
    protected RepeatKeyDetector keyDetector;
    /**
     * True while the accelerator key is held past its first press; it is updated on every press
     * and release of that key.
     */
    protected boolean repeatKeyEvent = false;
    /**
     * Non-null only while the task queued by actionPerformed is running doAction.
     */
    protected ActionEvent event;
    
    public static final String LARGE_ICON_KEY = "SwingLargeIconKey";
    public static final String ROLLOVER_ICON_KEY = "RolloverIconKey";
    public static final String PRESSED_ICON_KEY = "PressedIconKey";
    public static final String EXTRA_LARGE_ICON_KEY = "ExtraLargeIconKey";
    public static final String EXTRA_LARGE_ICON_KEY_PRESSED = "ExtraLargeIconKeyPressed";
    public static final String EXTRA_LARGE_ICON_KEY_ROLLOVER = "ExtraLargeIconKeyRollover";
    
    public ApplicationAction(String text) {
        super(text);
    }
    
    public ApplicationAction(String text, ImageIcon icon) {
        super(text, icon);
    }
    
    /**
     * Also stores the tooltip and mnemonic through the superclass putValue, bypassing this class's
     * override.
     */
    public ApplicationAction(String text, ImageIcon icon,
            String desc, Integer mnemonic) {
        super(text, icon);
        super.putValue(SHORT_DESCRIPTION, desc);
        super.putValue(MNEMONIC_KEY, mnemonic);
    }
    
    public abstract int doAction();
    
    /**
     * Runs doAction directly on the calling thread without setting event, so it suits only actions
     * whose doAction does not read event.
     */
    public int execute() {
        return doAction();
    }
    
    /**
     * Does action from main event handling thread
     */
    public void actionPerformed(final ActionEvent e) {
        // doAction runs later on the event dispatch thread, and event is cleared afterwards. The
        // queued task sets the field from its own e, so a second call cannot replace the event it
        // sees.
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                event = e;
                doAction();
                event = null;
            }
        });
    }
    
    /**
     * needed for handling repeat key events in ApplicationAction.
     */
    public void putValue(String name, Object value) {
        int[] javaVer;
        // Only an accelerator KeyStroke set while getJavaVersion reports 1.6 or lower gets a
        // repeat detector. Each such call replaces the dispatcher registered with the focus manager.
        if (name.contentEquals(ACCELERATOR_KEY) && (value instanceof KeyStroke)) {
            javaVer = FileUtils.getJavaVersion();
            if ((javaVer[0] == 1) && (javaVer[1] <= 6)) {
                KeyStroke ks = (KeyStroke)value;
                int keyCode = ks.getKeyCode();
                if (keyDetector != null) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDetector);
                }
                keyDetector = new RepeatKeyDetector(keyCode);
                KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                manager.addKeyEventDispatcher(keyDetector);
            }
        }
        super.putValue(name, value);
    }    

    /**
     * Watches one key code regardless of modifiers. The first KEY_PRESSED clears repeatKeyEvent,
     * and later presses before a KEY_RELEASED set it, since a held key sends repeated presses.
     * Returning false lets every event continue through normal dispatch.
     */
    public class RepeatKeyDetector implements KeyEventDispatcher {
        private int keyCode;
        private boolean repeating;
        
        private RepeatKeyDetector(int keyCode) {
            repeating = false;
            this.keyCode = keyCode;
        }
        
        @Override
        public boolean dispatchKeyEvent(KeyEvent e) {

            if (e.getKeyCode() == keyCode) {
                switch (e.getID()) {
                    case KeyEvent.KEY_PRESSED:
                        repeatKeyEvent = repeating;
                        repeating = true;
                        break;

                    case KeyEvent.KEY_RELEASED:
                        repeating = false;
                        break;
                }
            }
            return false;
        }
    } 
    
}
