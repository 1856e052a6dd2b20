/*
 * Reports application errors in one place: each handleError overload logs the message or stack
 * trace through log4j and then shows a modal, resizable error dialog whose text can be copied.
 * Messages for throwables are built from resource strings holding the app name, version plus build
 * number, stack trace and a support line. If no owner is given, the dialog's parent frame is taken
 * from the runtime viewer or the builder, depending on the static runtime flag. It also provides
 * show, a debug dump of nested collections, maps, arrays, XML elements and optionally Swing
 * containers to standard output.
 */
package com.gallarel.util;

import com.gallarel.framework.Builder;
import com.gallarel.framework.RuntimeViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This class handles errors that occur while the IDE is running
 * 
 */
public class ErrorHandler {
    /**
     * Selects which set of application globals findParentFrame searches; set it through setRuntime
     * before errors are reported.
     */
    private static boolean runtimeMode = false;
    private static Logger logger = Logger.getLogger(ErrorHandler.class);

    public static void setRuntime(boolean rm) {
        runtimeMode = rm;
    }

    /**
     * Plain-message form: the text goes into the dialog unchanged, with no stack trace or version.
     */
    public static void handleError(String msg) {
        // log the exception
        logMessage(msg);
        // show a dialog to the user
        showErrorDialog(findParentFrame(), msg, MessageFormat.format(Res.get("PBErrorTitle"), Res.get("AppName")));
    }

    public static void handleError(String msg, Component c) {
        // log the exception
        logMessage(msg);
        // show a dialog to the user
        showErrorDialog(c, msg, MessageFormat.format(Res.get("PBErrorTitle"), Res.get("AppName")));
    }

    /**
     * When on, dumpObject goes down into a Container's children; a component tree whose children
     * lead back to an ancestor would loop.
     */
    private static boolean expandContainers = false;

    // turn on/off expanding containers
    // ******* be careful, this can start a recursive loop. use with caution
    public static void setExpandContainer(boolean expand) {
        expandContainers = expand;
    }

    public static void show(Object o) {
        show(o, null);
    }

    public static void show(Object o, String name) {
        System.out.println("********** Show " + (name != null ? (name + " ") : "") + "Start **********");
        dumpObject(o, 0);
        System.out.println("*********** Show " + (name != null ? (name + " ") : "") + "End ***********");
    }

    /**
     * Indents five spaces per level and recurses into each container-like type; the order of the
     * instanceof checks matters, since a Container that is also a Collection is printed as a
     * Collection.
     */
    private static void dumpObject(Object o, int level) {
        String pad;

        if (level <= 0) {
            pad = "";
        } else {
            int loop = 5 * level;
            StringBuilder sb = new StringBuilder(loop);
            for (int i = 0; i < loop; i++) {
                sb.append(' ');
            }
            pad = sb.toString();
        }

        if (o instanceof Collection) {
            int size = ((Collection) o).size();
            System.out.println(pad + o.getClass().getName() + "(" + size + ")");
            for (Object obj : (Collection) o) {
                dumpObject(obj, level + 1);
            }
        } else if (o instanceof Map) {
            Map m = (Map) o;
            Set s = m.entrySet();
            int size = m.keySet().size();
            System.out.println(pad + o.getClass().getName() + "(" + size + ")");
            for (Object obj : s) {
                Map.Entry me = (java.util.Map.Entry) obj;
                dumpObject(me.getKey(), level + 1);
                // Values are printed one level deeper than their keys so each value appears nested
                // under its key.
                dumpObject(me.getValue(), level + 2);
            }
        } else if (o instanceof Container && expandContainers) {
            Container container = (Container) o;
            System.out.println(pad + o.toString() + " [" + o.getClass().getName() + "]");
            if (container.getComponents()
                         .length > 0) {
                // The child Component[] goes through the Object[] branch, which prints its type
                // and length before each child.
                dumpObject(container.getComponents(), level + 1);
            }
        } else if (o instanceof Element) {
            Element xml = (Element) o;
            String name = xml.getName();
            String text = xml.getText();

            System.out.println(pad + "<" + name + ">" + text + "</" + name + ">");

            for (Object child : xml.getChildren()) {
                dumpObject(child, level + 1);
            }
        } else if (o instanceof byte[]) {
            byte[] array = (byte[]) o;
            System.out.println(pad + "byte[" + array.length + "]");

            // Each byte is boxed and so ends up printed through the plain toString branch.
            for (byte b : array) {
                dumpObject(b, level + 1);
            }
        } else if (o instanceof Object[]) {
            Object[] array = (Object[]) o;
            String type = array.getClass().getName();

            // The class name of an object array looks like [Ljava.lang.String; so cutting off the
            // first two characters and the last one leaves java.lang.String.
            System.out.println(pad + type.substring(2, type.length() - 1) + "[" + array.length + "]");

            for (int i = 0; i < array.length; i++)

                dumpObject(array[i], level + 1);
        } else if (o instanceof int[]) {
            int[] array = (int[]) o;
            String type = "int[" + array.length + "]";
            System.out.println(pad + type);

            for (int i = 0; i < array.length; i++)

                dumpObject(new Integer(array[i]), level + 1);
        } else if (o instanceof float[]) {
            float[] array = (float[]) o;
            String type = "float[" + array.length + "]";
            System.out.println(pad + type);

            for (int i = 0; i < array.length; i++)

                dumpObject(new Float(array[i]), level + 1);
        } else if (o == null) {
            // Prints the word null; without this check the branch below would throw on toString.
            System.out.println(pad + o);
        } else {
            System.out.println(pad + o.toString() + " [" + o.getClass().getName() + "]");
        }
    }

    public static void handleError(Throwable e, String err) {
        // log the exception
        logError(e);
        // show a dialog to the user
        String version = MessageFormat.format("{0}.{1}", Res.get("BuilderVersion"),
                                              Res.get("build.number"));
        // Appends the details header and full stack trace to the caller's text before it goes into
        // the ErrorMessage template.
        String msg = MessageFormat.format(Res.get("ErrorMessage"),
                                          Res.get("AppName"), version,
                                          err.concat(Res.get("ErrorDetails"))
                                             .concat(getStackTrace(e)), Res.get("ContactTechSupport"));
        showErrorDialog(findParentFrame(), msg, MessageFormat.format(Res.get("PBErrorTitle"), Res.get("AppName")));
    }

    /**
     * In runtime mode, prefers the splash's parent and then the frame holder's parent frame;
     * otherwise, the builder splash's parent and then the main dialog's frame. It returns null
     * when none exists, and the option pane then uses its default frame.
     */
    private static Frame findParentFrame() {
        Frame c = null;
        if (runtimeMode) {
            if (RuntimeViewer.splash != null) {
                c = RuntimeViewer.splash.getParent();
            } else if (RuntimeViewer.ybi != null && RuntimeViewer.ybi.getFrameHolder() != null) {
                c = RuntimeViewer.ybi.getFrameHolder().getParentFrame();
            }
        } else {
            // try to get splash
            if (Builder.splash != null) {
                c = Builder.splash.getParent();
            } else {
                // try the main frame
                if (Builder.mainDialog != null)
                    c = Builder.mainDialog.getFrame();
            }
        }
        return c;
    }

    /**
     * Shows only the throwable's toString after the caller's text, not the stack trace, unlike the
     * two-argument form.
     */
    public static void handleError(Throwable e, String err, Component parent) {
        // log the exception
        logError(e);
        // show a dialog to the user
        showErrorDialog(parent, err + "\n" + e.toString(),
                MessageFormat.format(Res.get("PBErrorTitle"), Res.get("AppName")));
    }

    public static void handleError(Throwable e) {
        // log the exception
        logError(e);
        // show a dialog to the user
        showErrorDialog(e);
    }

    public static void handleError(Throwable e, Component c) {
        // log the exception
        logError(e);
        // show a dialog to the user
        showErrorDialog(c, e);
    }

    /**
     * The stack trace is captured into a string so log4j records it as a single error entry.
     */
    public static void logError(Throwable t) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(os, true);

        t.printStackTrace(ps);

        ps.close();

        logger.error(os.toString());
    }

    /**
     * main method to log messages whenever it is an user message and not an exception.
     */
    public static void logMessage(String msg) {
        logger.error(msg);
    }

    /**
     * Shows a resizable error dialog whose text can be copied with the menu shortcut key + C.
     *
     * @param owner
     * @param message
     * @param title
     */
    public static void showErrorDialog(Component owner, String message, String title) {

        // The message is shown in a read-only wrapping text area, and the caret is set to 0 so the
        // view opens scrolled to the top.
        final JTextArea textArea = new JTextArea(8, 55);
        textArea.setFont(Font.decode("Sans-Serif-PLAIN-12"));
        textArea.setWrapStyleWord(true);
        textArea.setMargin(new Insets(0, 3, 0, 3));
        textArea.setLineWrap(true);
        textArea.setEditable(false);
        textArea.setText(message);
        textArea.setCaretPosition(0);
        // Copies the whole message when C is released together with the platform menu shortcut
        // key, whatever the text area's selection.
        textArea.addKeyListener(new KeyAdapter() {
            public final void keyReleased(KeyEvent event) {
                int keyCode = event.getKeyCode();
                if ((event.getModifiers() & Toolkit.getDefaultToolkit()
                                                   .getMenuShortcutKeyMask()) != 0 && keyCode == KeyEvent.VK_C) {
                    Clipboard clip = Toolkit.getDefaultToolkit()
                                            .getSystemClipboard();
                    StringSelection contents = new StringSelection(message);
                    clip.setContents(contents, contents);
                }
            }
        });

        // The option pane puts the scroll pane inside a JDialog only when it shows it, so the
        // dialog is made resizable here, once layout has happened, by walking up to that dialog.
        final JScrollPane scrollPane = new JScrollPane(textArea) {
            public final void doLayout() {
                super.doLayout();
                Container conts = getParent();
                while (!(conts instanceof JDialog)) {
                    conts = conts.getParent();
                }

                ((JDialog) conts).setResizable(true);
            }
        };
        // Off the event thread, invokeAndWait shows the dialog on that thread and blocks the
        // caller until it is closed; any failure there is only logged.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public final void run() {
                        JOptionPane.showMessageDialog(owner, scrollPane,
                                title, javax.swing.JOptionPane.ERROR_MESSAGE);
                    }
                });
            } catch (Exception e) {
                logError(e);
            }
        } else {
            JOptionPane.showMessageDialog(owner, scrollPane, title,
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void showErrorDialog(Throwable e) {
        Frame c = findParentFrame();

        showErrorDialog(c, e);
    }

    public static void showErrorDialog(Component owner, Throwable e) {
        String version = MessageFormat.format("{0}.{1}", Res.get("BuilderVersion"), Res.get("build.number"));
        ErrorHandler.showErrorDialog(owner, MessageFormat.format(Res.get("ErrorMessage"),
                Res.get("AppName"), version, getStackTrace(e) , Res.get("ContactTechSupport")),
                MessageFormat.format(Res.get("PBErrorTitle"), Res.get("AppName")));
    }

    /**
     * A null throwable gives an empty string instead of an exception.
     */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        if (t != null) {
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
        }
        return sw.toString();
    }

}
