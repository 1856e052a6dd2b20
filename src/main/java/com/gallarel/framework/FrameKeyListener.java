/*
 * Listens for keys on the main window and turns them into commands on its commander, canvas, page
 * table and fill gauge. Plain arrow keys nudge the selection on key press. Every other shortcut
 * acts on release, through one else-if chain in which each key code appears in a single branch, so
 * a release triggers at most one action. Several combinations only open diagnostic dialogs with
 * memory, file or project figures, or switch the log level. The listener keeps no state of its own
 * beyond the window it reads from.
 */
package com.gallarel.framework;

import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.InteractiveWizardAction;
import com.gallarel.util.MemoryUtil;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * The menu-shortcut mask is Command on macOS and Ctrl elsewhere, so a test on CTRL_MASK needs the
 * literal Ctrl key on every platform.
 */
final class FrameKeyListener extends KeyAdapter {
    /**
     * The window whose commander, toolkit, canvas, page table and fill gauge every handler reaches
     * through; it is set once in the constructor.
     */
    final AppFrame appFrame;

    FrameKeyListener(AppFrame frame) {
        super();
        this.appFrame = frame;
    }

    /**
     * Only arrow keys are handled here; all other keys wait for keyReleased.
     */
    public final void keyPressed(KeyEvent event) {
        int keyCode;
        // Arrow keys are handled on press rather than release, so key auto-repeat keeps nudging
        // while an arrow is held.
        if ((keyCode = event.getKeyCode()) == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) {
            // getModifiers returns the old-style masks, the same kind as SHIFT_MASK and
            // getMenuShortcutKeyMask, so they can be ANDed together directly.
            int modifiers = event.getModifiers();
            // This is Command on macOS and Ctrl elsewhere, so Ctrl+arrow is ignored on Windows but
            // still nudges on macOS.
            int menuShortcutKeyMask = this.appFrame.toolkit.getMenuShortcutKeyMask();
            // Only plain arrows nudge; Shift or shortcut-modified arrows are ignored here.
            if ((modifiers & InputEvent.SHIFT_MASK) == 0 && (modifiers & menuShortcutKeyMask) == 0) {
                // Alt is not tested, so Alt+arrow nudges too; the raw key code is passed on for
                // the commander to pick the direction.
                this.appFrame.commander.doNudgeSelection(keyCode);
            }
        }

    }

    /**
     * A modifier a branch does not test may be held or not, so Ctrl+Shift+T still fixes text
     * sizes.
     */
    public final void keyReleased(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int modifiers = event.getModifiers();
        int menuShortcutKeyMask = this.appFrame.toolkit.getMenuShortcutKeyMask();
        ProjectComponent currentRendering;
        // Delete or Backspace deletes the selection whatever modifiers are held.
        if (keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE) {
            this.appFrame.commander.deleteSelectedObject();
            // setCommandStates runs only after this delete and after the theme save below, not
            // after the other commands in the chain.
            this.appFrame.setCommandStates();
        } else if (keyCode == KeyEvent.VK_M) {
            // Ctrl+Shift+Alt+M.
            if ((modifiers & InputEvent.CTRL_MASK) != 0 && (modifiers & InputEvent.SHIFT_MASK) != 0 && (modifiers & InputEvent.ALT_MASK) != 0) {
                this.appFrame.commander.doSaveAsTheme();
                this.appFrame.setCommandStates();
            }
        } else if (keyCode == KeyEvent.VK_T) {
            // Ctrl+T, with any other modifiers also allowed.
            if ((modifiers & InputEvent.CTRL_MASK) != 0) {
                this.appFrame.commander.fixTextSizes();
            }
        } else if (keyCode == KeyEvent.VK_R) {
            // Ctrl+Alt+R; Shift is not tested, so Ctrl+Alt+Shift+R also restores.
            if ((modifiers & InputEvent.CTRL_MASK) != 0 && (modifiers & InputEvent.ALT_MASK) != 0) {
                this.appFrame.commander.doRestoreXML();
            }
        } else if (keyCode == KeyEvent.VK_HOME) {
            // Ctrl+Alt+Home, but only while Shift is released.
            if ((modifiers & InputEvent.CTRL_MASK) != 0 && (modifiers & InputEvent.ALT_MASK) != 0 && (modifiers & InputEvent.SHIFT_MASK) == 0) {
                this.appFrame.commander.lockChildren();
            }
        } else if (keyCode == KeyEvent.VK_PAGE_DOWN) {
            // Shortcut+Page Down.
            if ((modifiers & menuShortcutKeyMask) != 0) {
                this.appFrame.commander.selectNextUnlocked();
            }
        } else if (keyCode == KeyEvent.VK_U) {
            // Shortcut+Alt+U. Adding Shift repaints every slide; without it only the current page
            // is flagged for redraw. Either way the project is marked dirty.
            if ((modifiers & menuShortcutKeyMask) != 0 && (modifiers & InputEvent.ALT_MASK) != 0) {
                if ((modifiers & InputEvent.SHIFT_MASK) != 0) {
                    this.appFrame.pageTable.repaintAllSlides();
                } else {
                    // With no rendering on the canvas the flag step is skipped, but the page
                    // button image is still saved.
                    if ((currentRendering = this.appFrame.projectCanvas.getCurrentRendering()) != null) {
                        currentRendering.redraw = true;
                    }
                    this.appFrame.pageTable.savePageButtonImage();
                }

                this.appFrame.setProjectDirty();
            }
        } else if (keyCode == KeyEvent.VK_C) {
            // Shortcut+Alt+C looks up InteractiveWizardAction through ActionFactory by its class
            // and runs it.
            if ((modifiers & menuShortcutKeyMask) != 0 && (modifiers & InputEvent.ALT_MASK) != 0) {
                ActionFactory.getAction(InteractiveWizardAction.class).doAction();
            }
        } else if (keyCode == KeyEvent.VK_I) {
            // Needs Shortcut, Alt and Shift together; on macOS Shortcut is Command.
            if ((modifiers & menuShortcutKeyMask) != 0 && (modifiers & InputEvent.ALT_MASK) != 0 && (modifiers & InputEvent.SHIFT_MASK) != 0) {
                // Shows the wait cursor while the IDs are renumbered synchronously.
                this.appFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Applies to the commander's current project; the confirmation appears only after
                // the renumbering returns and the cursor is restored.
                this.appFrame.commander.doRandomizePageIDs(this.appFrame.commander.project);
                this.appFrame.setCursor(Cursor.getDefaultCursor());
                JOptionPane.showMessageDialog(this.appFrame, "All page and page link IDs have been changed.");
            }
        } else if (keyCode == KeyEvent.VK_F) {
            // Ctrl+Alt+Shift+F; with no project file set yet, the key does nothing.
            if ((modifiers & InputEvent.CTRL_MASK) != 0 && (modifiers & InputEvent.ALT_MASK) != 0 && (modifiers & InputEvent.SHIFT_MASK) != 0) {
                if (this.appFrame.commander.projectFile != null) {
                    JOptionPane.showMessageDialog(this.appFrame, "Project path: " + this.appFrame.commander.projectFile.getAbsolutePath());
                }
            }
        } else if (keyCode == KeyEvent.VK_5) {
            // This and the G, D, O and W branches need Ctrl, Alt and Shift all held, with Ctrl the
            // literal Ctrl key.
            if ((modifiers & InputEvent.CTRL_MASK) != 0 && (modifiers & InputEvent.ALT_MASK) != 0 && (modifiers & InputEvent.SHIFT_MASK) != 0) {
                this.appFrame.commander.doChange();
            }
        } else if (keyCode == KeyEvent.VK_6) {
            // Shortcut+Alt+6; Shift is not tested.
            if ((modifiers & menuShortcutKeyMask) != 0 && (modifiers & InputEvent.ALT_MASK) != 0) {
                this.appFrame.commander.addPageInstructions();
            }
        } else if (keyCode == KeyEvent.VK_G) {
            if ((modifiers & InputEvent.CTRL_MASK) != 0 && (modifiers & InputEvent.ALT_MASK) != 0 && (modifiers & InputEvent.SHIFT_MASK) != 0) {
                this.appFrame.commander.doUngroupAllObjects();
            }
        } else if (keyCode == KeyEvent.VK_D) {
            if ((modifiers & InputEvent.CTRL_MASK) != 0 && (modifiers & InputEvent.ALT_MASK) != 0 && (modifiers & InputEvent.SHIFT_MASK) != 0) {
                this.appFrame.commander.recoverOriginalImage();
            }
        } else if (keyCode == KeyEvent.VK_O) {
            if ((modifiers & InputEvent.CTRL_MASK) != 0 && (modifiers & InputEvent.ALT_MASK) != 0 && (modifiers & InputEvent.SHIFT_MASK) != 0) {
                this.appFrame.commander.openObjectFileExternal();
            }
        } else if (keyCode == KeyEvent.VK_P) {
            if (((modifiers & InputEvent.CTRL_MASK) == 0 || (modifiers & InputEvent.ALT_MASK) == 0 || (modifiers & InputEvent.SHIFT_MASK) == 0) && (modifiers & menuShortcutKeyMask) != 0 && (modifiers & InputEvent.SHIFT_MASK) != 0) {
                ;
            }
        } else if (keyCode == KeyEvent.VK_W) {
            if ((modifiers & InputEvent.CTRL_MASK) != 0 && (modifiers & InputEvent.ALT_MASK) != 0 && (modifiers & InputEvent.SHIFT_MASK) != 0) {
                this.appFrame.commander.listAllVideos();
            }
        } else if (keyCode == KeyEvent.VK_F11 && (modifiers & InputEvent.SHIFT_MASK) != 0) {
            // Shift+F11 shows figures in MB rounded to one decimal. Used is the rounded total
            // minus unrounded free, so the figures need not add up. With a total of 256.0 and
            // 100,000,000 bytes free (95.37 MB), it shows 160.6 used and 95.4 free.
            double tot = (double) Math.round(Runtime.getRuntime().totalMemory() / 1048576.0d * 10.0d) / 10.0d;
            double free = (double) Math.round(Runtime.getRuntime().freeMemory() / 1048576.0d * 10.0d) / 10.0d;
            double occupied = (double) Math.round((tot - (double) Runtime.getRuntime().freeMemory() / 1048576.0d) * 10.0d) / 10.0d;
            // Max uses the same rounding: 4294967296 bytes gives 4096.0.
            double max = (double) Math.round(Runtime.getRuntime().maxMemory() / 1048576.0d * 10.0d) / 10.0d;
            JOptionPane.showMessageDialog(this.appFrame,
                    tot + "MB total    \n" + occupied + "MB used\n" + free + "MB free\n" + max + "MB max");
        } else if (keyCode == KeyEvent.VK_F12 && (modifiers & InputEvent.SHIFT_MASK) != 0) {
            // Shift+F12; Ctrl and Alt are not tested.
            MemoryUtil.gc();
        } else if (keyCode == KeyEvent.VK_F10) {
            PageObject selectedObject;
            // Ctrl+Shift+F10 shows object info; Shift+F10 alone shows the object's file names.
            if ((modifiers & InputEvent.CTRL_MASK) != 0 && (modifiers & InputEvent.SHIFT_MASK) != 0) {
                // This case is tested before the Shift-only one, since Ctrl+Shift would also
                // satisfy the Shift test.
                this.appFrame.commander.showSelectedObjectInfo();
            } else if ((modifiers & InputEvent.SHIFT_MASK) != 0) {
                // With nothing selected, the current page's background object is used.
                if ((selectedObject = this.appFrame.projectCanvas.getSelectedObject()) == null && (currentRendering = this.appFrame.projectCanvas.getCurrentRendering()) != null) {
                    selectedObject = currentRendering.getBackgroundObject();
                }

                // No dialog appears when neither fileName nor originalFile is set, even if
                // textImageFile is.
                if (selectedObject != null) {
                    String fileName = selectedObject.getPropertyValue("fileName");
                    String originalFile = selectedObject.getPropertyValue("originalFile");
                    String textImageFile = selectedObject.getPropertyValue("textImageFile");
                    String hiRes = "\nHiRes filename = " + selectedObject.getPropertyValue("hiresFileName");
                    // Branch order matters. An object with both originalFile and textImageFile set
                    // reports the original file.
                    if (fileName != null && originalFile != null) {
                        JOptionPane.showMessageDialog(this.appFrame, "Original file = " + originalFile + "\nObject filename = " + fileName + hiRes);
                    } else if (fileName != null && textImageFile != null) {
                        // Here fileName is labelled as the text file and no HiRes line is added.
                        JOptionPane.showMessageDialog(this.appFrame, "Text file = " + fileName + "\nText fill image = " + textImageFile);
                    } else if (fileName != null) {
                        JOptionPane.showMessageDialog(this.appFrame, "Object filename = " + fileName + hiRes);
                    } else if (originalFile != null) {
                        JOptionPane.showMessageDialog(this.appFrame, "Original file = " + originalFile);
                    }
                }
            }
        } else if (keyCode == KeyEvent.VK_F1 && (modifiers & InputEvent.SHIFT_MASK) != 0) {
            // Shift+F1 recalculates the size before reading the gauge, so the value is current.
            this.appFrame.fillGauge.calcProjectSize();
            // The level is shown as whole megabytes.
            int size = this.appFrame.fillGauge.getGaugeLevel();
            JOptionPane.showMessageDialog(this.appFrame, "Estimated project size = " + size + "MB");
        } else if (keyCode == KeyEvent.VK_F5 && (modifiers & InputEvent.SHIFT_MASK) != 0 && (modifiers & InputEvent.CTRL_MASK) != 0) {
            // Ctrl+Shift+F5 toggles debug logging. Switching on configures first and then logs, so
            // the debug message is emitted. Switching off logs first, while debug output is still
            // enabled.
            if (Builder.LOG_LEVEL == Builder.LEVEL_ERROR) {
                Builder.configureLogger(Builder.LEVEL_DEBUG);
                AppFrame.log.debug("Entered debug logging mode.");
            } else {
                // Any level other than LEVEL_ERROR counts as debug mode here, so this branch
                // always ends at LEVEL_ERROR.
                AppFrame.log.debug("Entering normal logging mode.");
                Builder.configureLogger(Builder.LEVEL_ERROR);
            }
        } else if (keyCode == KeyEvent.VK_S && (modifiers & InputEvent.SHIFT_MASK) != 0 && (modifiers & InputEvent.CTRL_MASK) != 0) {
            (new SaveTextArtStyleWorker(this, this.appFrame)).start();
        }

    }
}
