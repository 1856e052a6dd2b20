package com.gallarel.framework;

import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.InteractiveWizardAction;
import com.gallarel.util.MemoryUtil;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * Key codes are KeyEvent VK constants and modifier bits are 1 Shift, 2 Ctrl, 8 Alt. The
 * menu-shortcut mask is Command on macOS and Ctrl elsewhere, so a test on bit 2 needs the literal
 * Ctrl key on every platform.
 */
final class FrameKeyListener extends KeyAdapter {
    final AppFrame appFrame;

    FrameKeyListener(AppFrame frame) {
        super();
        this.appFrame = frame;
    }

    public final void keyPressed(KeyEvent event) {
        int keyCode;
        // Arrow keys are handled on press rather than release, so key auto-repeat keeps nudging
        // while an arrow is held.
        if ((keyCode = event.getKeyCode()) == 38 || keyCode == 40 || keyCode == 37 || keyCode == 39) {
            int modifiers = event.getModifiers();
            int k = this.appFrame.toolkit.getMenuShortcutKeyMask();
            // Only plain arrows nudge; Shift or shortcut-modified arrows are ignored here.
            if ((modifiers & 1) == 0 && (modifiers & k) == 0) {
                this.appFrame.commander.doNudgeSelection(keyCode);
            }
        }

    }

    public final void keyReleased(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int modifiers = event.getModifiers();
        int menuShortcutKeyMask = this.appFrame.toolkit.getMenuShortcutKeyMask();
        ProjectComponent currentRendering;
        // Delete or Backspace deletes the selection whatever modifiers are held.
        if (keyCode == 127 || keyCode == 8) {
            this.appFrame.commander.deleteSelectedObject();
            this.appFrame.setCommandStates();
        } else if (keyCode == 77) {
            // Ctrl+Shift+Alt+M.
            if ((modifiers & 2) != 0 && (modifiers & 1) != 0 && (modifiers & 8) != 0) {
                this.appFrame.commander.doSaveAsTheme();
                this.appFrame.setCommandStates();
            }
        } else if (keyCode == 84) {
            if ((modifiers & 2) != 0) {
                this.appFrame.commander.fixTextSizes();
            }
        } else if (keyCode == 82) {
            if ((modifiers & 2) != 0 && (modifiers & 8) != 0) {
                this.appFrame.commander.doRestoreXML();
            }
        } else if (keyCode == 36) {
            if ((modifiers & 2) != 0 && (modifiers & 8) != 0 && (modifiers & 1) == 0) {
                this.appFrame.commander.lockChildren();
            }
        } else if (keyCode == 34) {
            // Shortcut+Page Down.
            if ((modifiers & menuShortcutKeyMask) != 0) {
                this.appFrame.commander.selectNextUnlocked();
            }
        } else if (keyCode == 85) {
            // Shortcut+Alt+U. Adding Shift repaints every slide; without it only the current page
            // is flagged for redraw. Either way the project is marked dirty.
            if ((modifiers & menuShortcutKeyMask) != 0 && (modifiers & 8) != 0) {
                if ((modifiers & 1) != 0) {
                    this.appFrame.pageTable.repaintAllSlides();
                } else {
                    if ((currentRendering = this.appFrame.projectCanvas.getCurrentRendering()) != null) {
                        currentRendering.redraw = true;
                    }
                    this.appFrame.pageTable.savePageButtonImage();
                }

                this.appFrame.setProjectDirty();
            }
        } else if (keyCode == 67) {
            if ((modifiers & menuShortcutKeyMask) != 0 && (modifiers & 8) != 0) {
                ActionFactory.getAction(InteractiveWizardAction.class).doAction();
            }
        } else if (keyCode == 73) {
            if ((modifiers & menuShortcutKeyMask) != 0 && (modifiers & 8) != 0 && (modifiers & 1) != 0) {
                // Shows the wait cursor (3) while the IDs are renumbered synchronously.
                this.appFrame.setCursor(Cursor.getPredefinedCursor(3));
                this.appFrame.commander.doRandomizePageIDs(this.appFrame.commander.project);
                this.appFrame.setCursor(Cursor.getDefaultCursor());
                JOptionPane.showMessageDialog(this.appFrame, "All page and page link IDs have been changed.");
            }
        } else if (keyCode == 70) {
            if ((modifiers & 2) != 0 && (modifiers & 8) != 0 && (modifiers & 1) != 0) {
                if (this.appFrame.commander.projectFile != null) {
                    JOptionPane.showMessageDialog(this.appFrame, "Project path: " + this.appFrame.commander.projectFile.getAbsolutePath());
                }
            }
        } else if (keyCode == 53) {
            if ((modifiers & 2) != 0 && (modifiers & 8) != 0 && (modifiers & 1) != 0) {
                this.appFrame.commander.doChange();
            }
        } else if (keyCode == 54) {
            if ((modifiers & menuShortcutKeyMask) != 0 && (modifiers & 8) != 0) {
                this.appFrame.commander.addPageInstructions();
            }
        } else if (keyCode == 71) {
            if ((modifiers & 2) != 0 && (modifiers & 8) != 0 && (modifiers & 1) != 0) {
                this.appFrame.commander.doUngroupAllObjects();
            }
        } else if (keyCode == 68) {
            if ((modifiers & 2) != 0 && (modifiers & 8) != 0 && (modifiers & 1) != 0) {
                this.appFrame.commander.recoverOriginalImage();
            }
        } else if (keyCode == 79) {
            if ((modifiers & 2) != 0 && (modifiers & 8) != 0 && (modifiers & 1) != 0) {
                this.appFrame.commander.openObjectFileExternal();
            }
        } else if (keyCode == 80) {
            if (((modifiers & 2) == 0 || (modifiers & 8) == 0 || (modifiers & 1) == 0) && (modifiers & menuShortcutKeyMask) != 0 && (modifiers & 1) != 0) {
                ;
            }
        } else if (keyCode == 87) {
            if ((modifiers & 2) != 0 && (modifiers & 8) != 0 && (modifiers & 1) != 0) {
                this.appFrame.commander.listAllVideos();
            }
        } else if (keyCode == 122 && (modifiers & 1) != 0) {
            // Shift+F11 shows figures in MB rounded to one decimal. Used is the rounded total
            // minus unrounded free, so the figures need not add up. With a total of 256.0 and
            // 100,000,000 bytes free (95.37 MB), it shows 160.6 used and 95.4 free.
            double tot = (double) Math.round(Runtime.getRuntime().totalMemory() / 1048576.0d * 10.0d) / 10.0d;
            double free = (double) Math.round(Runtime.getRuntime().freeMemory() / 1048576.0d * 10.0d) / 10.0d;
            double occupied = (double) Math.round((tot - (double) Runtime.getRuntime().freeMemory() / 1048576.0d) * 10.0d) / 10.0d;
            double max = (double) Math.round(Runtime.getRuntime().maxMemory() / 1048576.0d * 10.0d) / 10.0d;
            JOptionPane.showMessageDialog(this.appFrame,
                    tot + "MB total    \n" + occupied + "MB used\n" + free + "MB free\n" + max + "MB max");
        } else if (keyCode == 123 && (modifiers & 1) != 0) {
            MemoryUtil.gc();
        } else if (keyCode == 121) {
            PageObject selectedObject;
            // Ctrl+Shift+F10 shows object info; Shift+F10 alone shows the object's file names.
            if ((modifiers & 2) != 0 && (modifiers & 1) != 0) {
                this.appFrame.commander.showSelectedObjectInfo();
            } else if ((modifiers & 1) != 0) {
                // With nothing selected, the current page's background object is used.
                if ((selectedObject = this.appFrame.projectCanvas.getSelectedObject()) == null && (currentRendering = this.appFrame.projectCanvas.getCurrentRendering()) != null) {
                    selectedObject = currentRendering.getBackgroundObject();
                }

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
                        JOptionPane.showMessageDialog(this.appFrame, "Text file = " + fileName + "\nText fill image = " + textImageFile);
                    } else if (fileName != null) {
                        JOptionPane.showMessageDialog(this.appFrame, "Object filename = " + fileName + hiRes);
                    } else if (originalFile != null) {
                        JOptionPane.showMessageDialog(this.appFrame, "Original file = " + originalFile);
                    }
                }
            }
        } else if (keyCode == 112 && (modifiers & 1) != 0) {
            // Shift+F1 recalculates the size before reading the gauge, so the value is current.
            this.appFrame.fillGauge.calcProjectSize();
            int size = this.appFrame.fillGauge.getGaugeLevel();
            JOptionPane.showMessageDialog(this.appFrame, "Estimated project size = " + size + "MB");
        } else if (keyCode == 116 && (modifiers & 1) != 0 && (modifiers & 2) != 0) {
            // Ctrl+Shift+F5 toggles debug logging. Switching on configures first and then logs, so
            // the debug message is emitted. Switching off logs first, while debug output is still
            // enabled.
            if (Builder.LOG_LEVEL == 0) {
                Builder.configureLogger(1);
                AppFrame.log.debug("Entered debug logging mode.");
            } else {
                AppFrame.log.debug("Entering normal logging mode.");
                Builder.configureLogger(0);
            }
        } else if (keyCode == 83 && (modifiers & 1) != 0 && (modifiers & 2) != 0) {
            (new SaveTextArtStyleWorker(this, this.appFrame)).start();
        }

    }
}
