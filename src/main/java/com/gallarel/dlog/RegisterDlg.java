/*
 * Shows a registration form that collects a first name, last name, zip code and masked product
 * key, prefills it from system preferences, and enables Register only when validateForm accepts
 * every field. One FormInputVerifier, shared by all four fields, re-runs validateForm when focus
 * leaves a field, showing error dialogs only when leaving the product key field. Register hides
 * the dialog and hands it to RegisterDlg$6, which reads the package-visible fields, launches the
 * helper and disposes the dialog; Buy opens a purchase page and Cancel closes. The constructor
 * must build the masks, load the key store and create the listeners before initComponents, which
 * uses them all.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.licensing.NotInitializedException;
import com.gallarel.licensing.ProductKey;
import com.gallarel.renderer.WebApp;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXHeader;
import org.jdesktop.swingx.JXLabel;

public class RegisterDlg extends javax.swing.JDialog {

    private MaskFormatter zipFormat;
    private MaskFormatter canadaZipFormat;
    private MaskFormatter productKeyFormat;
    private final AncestorFocusListener ancestorListener;
    private KeyJumpListener keyJumpListener;
    private final FormInputVerifier inputVerifier;
    /**
     * This is used as zipField's minimum size: 86x28 on macOS and 54x20 elsewhere.
     */
    private final Dimension buttonSize = Utility.isMacOS() ? new Dimension(86, 28) : new Dimension(54, 20);
    /**
     * Set from the stored "uep" preference; when true, the Buy button appends a random uep id to
     * the purchase URL.
     */
    private boolean uepEnabled = false;

    public RegisterDlg(Frame parent, boolean modal) {
        super(parent, modal);
        // Injection fills the @InjectedResource colors and fonts, so it must come before the
        // UIManager.put calls that read headerBackground.
        ResourceInjector.get().inject(this);
        UIManager.put("JXHeader.background", headerBackground);
        UIManager.put("JXHeader.startBackground", headerBackground);
        try {
            // The masks are five digits for a US zip; letter, digit, letter, space, digit, letter,
            // digit for a Canadian code, with letters upper-cased; and 13 letters or digits split
            // by dashes into groups of 5, 5 and 3 for the key.
            zipFormat = new MaskFormatter("#####");
            canadaZipFormat = new MaskFormatter("U#U #U#");
            productKeyFormat = new MaskFormatter("AAAAA-AAAAA-AAA");
        } catch (ParseException ex) {
            ErrorHandler.handleError(ex);
        }
        // The key store must be loaded into ProductKey before initComponents, because its
        // preference prefill can already call isProductKeyValid.
        InputStream is = getClass().getResourceAsStream("/com/gallarel/security/Keys/keyStore.ks");
        ProductKey.init(is);
        inputVerifier = new FormInputVerifier();
        ancestorListener = new AncestorFocusListener();
        initComponents(parent);
    }

    /**
     * Checks first name, last name, zip and key in that order and returns false at the first
     * failure. With keyValidation true it also shows an error dialog and moves focus to the
     * failing field; with false it checks silently.
     */
    private boolean validateForm(boolean keyValidation) {
        boolean productKeyValid = false;
        if (firstNameField.getText().length() == 0) {
            if (keyValidation) {
                JOptionPane.showMessageDialog(this,
                        "<html>The <b>First name</b> is missing.<br> Please enter your first name in the <b>First Name</b> field.</html>",
                        "First Name Missing",
                        JOptionPane.ERROR_MESSAGE);
                firstNameField.requestFocusInWindow();
            }
            return false;
        }
        if (lastNameField.getText().length() == 0) {
            if (keyValidation) {
                JOptionPane.showMessageDialog(this,
                        "<html>The <b>Last name</b> is missing.<br>Please enter your last name in the <b>Last Name</b> field.</html>",
                        "Last Name Missing",
                        JOptionPane.ERROR_MESSAGE);
                lastNameField.requestFocusInWindow();
            }
            return false;
        }
        // Trimmed because an unfilled mask still holds placeholder spaces, so an empty zip is not
        // a zero-length string.
        if (zipField.getText().trim().length() == 0) {
            if (keyValidation) {
                JOptionPane.showMessageDialog(this,
                        "<html>The <b>Zip code</b> is missing.<br>Please enter your zip code in the <b>Zip code</b> field.</html>",
                        "Zip Code Missing",
                        JOptionPane.ERROR_MESSAGE);
                zipField.requestFocusInWindow();
            }
            return false;
        }
        // This is reached only when all three text checks pass, so the key is never checked on an
        // otherwise incomplete form.
        productKeyValid = isProductKeyValid();
        if (!productKeyValid) {
            if (keyValidation) {
                JOptionPane.showMessageDialog(this,
                        "<html>The Product Key you have typed is not valid.<br> Please verify that you have typed in your Product Key exactly as it is shown.</html>",
                        "Product Key Invalid",
                        JOptionPane.ERROR_MESSAGE);
                productKeyField.requestFocusInWindow();
            }
            return false;
        }
        return true;
    }

    /**
     * A key is valid only when it is complete and ProductKey accepts it for this app and major
     * version; a NotInitializedException is reported and counts as invalid.
     */
    private boolean isProductKeyValid() {
        boolean productKeyValid = false;
        String fullKey = getProductKey();
        // A complete key under the mask is 15 characters, 13 letters or digits plus the two
        // dashes, so anything shorter is rejected without asking ProductKey.
        if ((fullKey.length() == 15)) {
            try {
                String version = Res.get("BuilderVersion");
                // only the major version number is used
                String[] verParts = version.split("\\.");
                // For example, a BuilderVersion of 5.2.1 splits into 5, 2 and 1 and gives a prefix
                // of 5.
                int verPrefix = Integer.valueOf(verParts[0]);
                productKeyValid = ProductKey.isKeyValid(fullKey,
                        ProductKey.GALLAREL_APPS.getByValue(Res.get("AppKeyName")), verPrefix);
            } catch (NotInitializedException ex) {
                ErrorHandler.handleError(ex);
            }
        }
        return productKeyValid;
    }

    /**
     * Package-visible for RegisterDlg$6. It depends on keyJumpListener, which initComponents
     * creates, so it must not be called before then.
     */
    final String getProductKey() {
        String fullKey = productKeyField.getText();
        return keyJumpListener.removeSpaces(fullKey);
    }

    /**
     * Returns the single verifier instance that initComponents installs on all four input fields.
     */
    public InputVerifier getInputVerifier() {
        return inputVerifier;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // In a standalone launch, failing to set the system look and feel is only logged, and the
        // dialog still opens with the default one.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(RegisterDlg.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(RegisterDlg.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(RegisterDlg.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(RegisterDlg.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // A throwaway frame serves as the parent; closing or disposing the dialog ends the
                // process through the listener below.
                RegisterDlg dialog = new RegisterDlg(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }

                    @Override
                    public void windowClosed(WindowEvent e) {
                        System.exit(0);
                    }
                });
                // The dialog is modal, so this call blocks until the dialog is hidden.
                dialog.setVisible(true);
                dialog.dispose();
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents(Frame parent) {

        headerPanel = new JXHeader();
        formPanel = new JPanel();
        firstNameLabel = new JLabel();
        firstNameField = new JTextField();
        lastNameLabel = new JLabel();
        lastNameField = new JTextField();
        zipLabel = new JLabel();
        // The field starts with the US mask; the Canadian checkbox listener swaps it for the other
        // one.
        zipField = new JFormattedTextField(zipFormat);
        canadaFormatBox = new JCheckBox();
        canadaHintLabel = new JLabel();
        keyPanel = new JPanel();
        productKeyField = new JFormattedTextField(productKeyFormat);
        keyHelpButton = new JButton();
        keyInfoLabel = new JLabel();
        trialInfoLabel = new JXLabel();
        buttonPanel = new JPanel();
        // These give fixed 20-pixel gaps at both ends of the button row and a 5-pixel gap between
        // Cancel and Register, while middleSpacer stretches to push Buy left and the other two
        // buttons right.
        startSpacer = new Box.Filler(new Dimension(20, 0), new Dimension(20, 0), new Dimension(20, 32767));
        buyButton = new JButton();
        middleSpacer = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        cancelButton = new JButton();
        cancelSpacer = new Box.Filler(new Dimension(5, 0), new Dimension(5, 0), new Dimension(5, 32767));
        registerButton = new JButton();
        // Built after registerButton, which it receives, and before the preference prefill, which
        // reaches getProductKey through isProductKeyValid.
        keyJumpListener = new KeyJumpListener(registerButton);        
        endSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(20, 0), new java.awt.Dimension(20, 0), new java.awt.Dimension(20, 32767));

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Res.get("Register")); // NOI18N

        headerPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, javax.swing.UIManager.getDefaults().getColor("controlShadow")));
        headerPanel.setForeground(headerForeground);
        headerPanel.setDescription(Res.get("RegisterDlg.description")); // NOI18N
        headerPanel.setDescriptionFont(descriptionFont);
        headerPanel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/dlg/registration.png"))); // NOI18N
        headerPanel.setPreferredSize(new java.awt.Dimension(450, 72));
        headerPanel.setTitle(Res.get("RegisterDlg.title")); // NOI18N
        headerPanel.setTitleFont(titleFont);
        getContentPane().add(headerPanel, java.awt.BorderLayout.NORTH);

        formPanel.setLayout(new java.awt.GridBagLayout());

        firstNameLabel.setText(Res.get("RegisterDlg.firstName")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 5, 5);
        formPanel.add(firstNameLabel, gridBagConstraints);

        // All four input fields share the same verifier, so leaving any of them refreshes the
        // Register button.
        firstNameField.setInputVerifier(getInputVerifier());
        // Only the first name field gets the ancestor listener, so it is the field that asks for
        // focus when the dialog appears.
        firstNameField.addAncestorListener(ancestorListener);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 5, 40);
        formPanel.add(firstNameField, gridBagConstraints);

        lastNameLabel.setText(Res.get("RegisterDlg.lastName")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 5, 5);
        formPanel.add(lastNameLabel, gridBagConstraints);

        lastNameField.setInputVerifier(getInputVerifier());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 40);
        formPanel.add(lastNameField, gridBagConstraints);

        zipLabel.setText(Res.get("RegisterDlg.zipCode")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 5);
        formPanel.add(zipLabel, gridBagConstraints);

        zipField.setColumns(6);
        zipField.setInputVerifier(getInputVerifier());
        zipField.setMinimumSize(buttonSize);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        formPanel.add(zipField, gridBagConstraints);

        canadaFormatBox.setText("Use Canadian Format"); // NOI18N
        canadaFormatBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canadaFormatBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canadaFormatBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The value is cleared before the formatter is swapped, so text from one mask
                // never has to fit the other. The cast holds because a field built with a
                // formatter gets a DefaultFormatterFactory.
                if (canadaFormatBox.isSelected()) {
                    zipField.setValue("");
                    ((DefaultFormatterFactory) zipField.getFormatterFactory()).setDefaultFormatter(canadaZipFormat);
                } else {
                    zipField.setValue("");
                    ((DefaultFormatterFactory) zipField.getFormatterFactory()).setDefaultFormatter(zipFormat);
                }
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 10, 0, 0);
        formPanel.add(canadaFormatBox, gridBagConstraints);

        canadaHintLabel.setText("For international customers, except Canada, use 99999"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 15, 40);
        formPanel.add(canadaHintLabel, gridBagConstraints);

        keyPanel.setLayout(new java.awt.GridBagLayout());

        productKeyField.setColumns(15);
        // PERSIST keeps a partly typed key in the field on focus loss instead of reverting it, so
        // validation sees exactly what was typed.
        productKeyField.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
        productKeyField.setFont(new java.awt.Font("Monospaced", 1, 14)); // NOI18N
        // The wrapped trial label grows by a few pixels once laid out, so the packed form falls
        // short of its preferred size and GridBagLayout falls back to minimum sizes, as for zipField.
        productKeyField.setMinimumSize(productKeyField.getPreferredSize());
        productKeyField.setInputVerifier(getInputVerifier());
        // The same keyJumpListener that handles key presses here is the one getProductKey uses to
        // remove spaces from the text.
        productKeyField.addKeyListener(keyJumpListener);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        keyPanel.add(productKeyField, gridBagConstraints);

        keyHelpButton.setText("Product Key Help"); // NOI18N
        keyHelpButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JOptionPane.showMessageDialog(RegisterDlg.this,
                        "<html>The product key is a set of 13 characters that include the numbers" +
                                "<br>0 thru 9 and 22 letters. We excluded the following letters:&nbsp;<font face=\"Monospaced\">I L O U</font>" +
                                "<br><br>If a character in your product key looks like one of the excluded" +
                                "<br>letters, it is actually the number 0 or 1.</html>",
                        "Product Key Details",
                        JOptionPane.PLAIN_MESSAGE);

            }
        });
        // gridx stays RELATIVE, so the help button follows the key field in row 0 of keyPanel.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        keyPanel.add(keyHelpButton, gridBagConstraints);

        // keyPanel sits at row 6, below keyInfoLabel at row 5, and its weighty of 1.0 gives it any
        // extra vertical space in the form.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 15);
        formPanel.add(keyPanel, gridBagConstraints);

        keyInfoLabel.setText(Res.get("RegisterDlg.keyInfo")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 5, 15);
        formPanel.add(keyInfoLabel, gridBagConstraints);

        trialInfoLabel.setHorizontalAlignment(2);
        // The AppName resource is substituted into the trial text's pattern.
        trialInfoLabel.setText(MessageFormat.format(Res.get("RegisterDlg.trialInfoLabel"), Res.get("AppName"))); // NOI18N
        trialInfoLabel.setVerticalAlignment(1);
        trialInfoLabel.setLineWrap(true);
        trialInfoLabel.setMaxLineSpan(450);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 15);
        formPanel.add(trialInfoLabel, gridBagConstraints);

        getContentPane().add(formPanel, java.awt.BorderLayout.CENTER);

        buttonPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 10, 0));
        buttonPanel.setLayout(new javax.swing.BoxLayout(buttonPanel, javax.swing.BoxLayout.LINE_AXIS));
        buttonPanel.add(startSpacer);

        // Formatted with no arguments, so the pattern's quoting rules still apply to the label
        // text.
        buyButton.setText(MessageFormat.format(Res.get("RegisterDlg.buyKeyBtn"), new Object[0])); // NOI18N
        buyButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // For example, with uepEnabled the URL becomes the website plus the buy path plus
                // "?uep=" and a fresh random UUID, so each click sends a new id.
                String buyUrl = Res.get("VisitWebsite") + Res.get("RegisterDlg.buyKeyUrl");
                if (uepEnabled) {
                    UUID uepId = UUID.randomUUID();
                    buyUrl += "?uep=" + uepId.toString();
                }
                WebApp.launchWebPage(buyUrl);
                setVisible(false);
                dispose();
            }
        });
        buttonPanel.add(buyButton);
        buttonPanel.add(middleSpacer);

        cancelButton.setText(Res.get("Cancel")); // NOI18N
        // Clicking Cancel skips the focused field's input verifier, so leaving the product key
        // field this way shows no key error dialog.
        cancelButton.setVerifyInputWhenFocusTarget(false);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setVisible(false);
                dispose();
            }
        });
        buttonPanel.add(cancelButton);
        buttonPanel.add(cancelSpacer);

        registerButton.setText(Res.get("Register")); // NOI18N
        // Register starts disabled and is enabled only after validateForm passes, first at the end
        // of this method and then on each verifier run.
        registerButton.setEnabled(false);
        registerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The dialog is hidden before the worker starts, and the worker disposes it only
                // after reading its fields.
                SwingWorkerVariant sw = new RegisterDlg$6(RegisterDlg.this, Builder.mainDialog.getFrame());
                setVisible(false);
                sw.start();
            }
        });
        buttonPanel.add(registerButton);
        buttonPanel.add(endSpacer);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.PAGE_END);

        Preferences systemRoot = Preferences.systemRoot();
        try {
            if (!Utility.isAtLeastLion()) {
                systemRoot.sync();
            }
            // Path "/com/gallarel/" followed by the PreferencesNode resource.
            String prefsNodeName = "/com/gallarel/" + Res.get("PreferencesNode");
            // Nothing is prefilled when the node is absent; a BackingStoreException is reported
            // and the form stays as built.
            if (systemRoot.nodeExists(prefsNodeName)) {
                Preferences node = systemRoot.node(prefsNodeName);
                // A stored "User" is split on spaces, so "First Last" puts "First" in the first
                // name field and "Last" in the last name field.
                String userName = node.get("User", null);
                if (userName != null) {
                    String[] names = userName.split(" ");
                    firstNameField.setText(names[0]);
                    lastNameField.setText(names[1]);
                }
                String zipText = node.get("Zip", null);
                if (zipText != null) {
                    // A space marks a Canadian code. doClick runs the checkbox listener, which
                    // clears the field and swaps masks, so it must happen before setValue.
                    if (zipText.contains(" ")) {
                        canadaFormatBox.doClick();
                    }
                    zipField.setValue(zipText);
                }
                String productKey = node.get("Key", null);
                if (productKey != null) {
                    // A stored key that fails isProductKeyValid is blanked rather than shown.
                    productKeyField.setValue(productKey);
                    if (!isProductKeyValid()) {
                        productKeyField.setText("");
                    }
                }
                String uepPref = node.get("uep", null);
                if (uepPref != null) {
                    // Any text other than "true", ignoring case, leaves uepEnabled false.
                    uepEnabled = Boolean.valueOf(uepPref);
                }
            }
        } catch (BackingStoreException ex) {
            ErrorHandler.handleError(ex);
        }
        // This silent check runs after the prefill, so a complete stored registration enables
        // Register at once.
        registerButton.setEnabled(validateForm(false));


        // Outside trial mode, the trial text and Buy button are hidden before pack, so the packed
        // size leaves them out.
        if (Builder.getRunMode() != ProductKey.APP_TYPES.TRIAL) {
            trialInfoLabel.setVisible(false);
            buyButton.setVisible(false);
        }

        // Sizes are equalized before pack so the layout uses them, and setLocationRelativeTo
        // follows pack because centering needs the final size.
        Utility.equalSizes(new JButton[] {cancelButton, registerButton});
        pack();
        setLocationRelativeTo(parent);
        setResizable(false);
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton buyButton;
    private JCheckBox canadaFormatBox;
    private JButton cancelButton;
    private Box.Filler endSpacer;
    private Box.Filler middleSpacer;
    private Box.Filler startSpacer;
    private Box.Filler cancelSpacer;
    /**
     * Package-visible, like lastNameField and zipField, so RegisterDlg$6 can read their text.
     */
    JTextField firstNameField;
    private JLabel firstNameLabel;
    private JLabel canadaHintLabel;
    private JLabel keyInfoLabel;
    private JPanel formPanel;
    private JPanel keyPanel;
    private JXHeader headerPanel;
    private JButton keyHelpButton;
    JTextField lastNameField;
    private JLabel lastNameLabel;
    private JFormattedTextField productKeyField;
    private JButton registerButton;
    private JXLabel trialInfoLabel;
    JFormattedTextField zipField;
    private JLabel zipLabel;
    private JPanel buttonPanel;
    /**
     * These four fields are filled by ResourceInjector in the constructor from the given keys and
     * are null until then.
     */
    @InjectedResource(key="HeaderPanel.background")
    private Color headerBackground;
    @InjectedResource(key="HeaderPanel.foreground")
    private Color headerForeground;
    @InjectedResource(key="HeaderPanel.titleFont")
    private Font titleFont;
    @InjectedResource(key="HeaderPanel.descriptionFont")
    private Font descriptionFont;
    // End of variables declaration//GEN-END:variables


    final class FormInputVerifier extends InputVerifier {

        /**
         * Always returns true, so focus is never held in a field; the result only toggles
         * Register, then focus is requested for Register. Error dialogs appear only when the field
         * being left is the product key.
         */
        @Override
        public boolean verify(JComponent input) {
            boolean validEntry;
            validEntry = validateForm(input == productKeyField);
            registerButton.setEnabled(validEntry);
            registerButton.requestFocusInWindow();
            return true;
        }
    }

    /**
     * Requests focus for a component once it is added to a showing hierarchy; the other two events
     * are ignored.
     */
    final class AncestorFocusListener implements AncestorListener {

        @Override
        public void ancestorAdded(AncestorEvent ae) {
            JComponent component = ae.getComponent();
            component.requestFocusInWindow();
        }

        @Override
        public void ancestorRemoved(AncestorEvent ae) {
        }

        @Override
        public void ancestorMoved(AncestorEvent ae) {
        }
    }
}
