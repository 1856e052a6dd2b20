/*
 * A modal Swing dialog that lists the system's print services by name, shows status, driver, port
 * and description for the selected one, and lets the user open the Windows printer properties
 * window. initDialog builds the layout, fills the combo box from loadPrinterNames, which refreshes
 * the shared static printServices map, and shows info for the initial selection; each later
 * selection change calls updatePrinterInfo. The Properties button starts a
 * PrinterPropertiesWorker, which stores the launched process in printerProcess, and OK, Cancel and
 * window close all call stopPrinterProcess. The components are created only in initDialog, so
 * getPrintService, setPrintService and updatePrinterInfo need it to have run first.
 */
package com.gallarel.dlog;

import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.WinRegistry;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.TreeMap;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * This dialog gives user the capability to select a printer and
 * see some basic information, if the printer supports it.
 */
public class PrinterSelectionDialog extends FadeDialog {

    /**
     * The rundll32 properties-window process, set by PrinterPropertiesWorker; null until
     * Properties is first pressed, and reset to null only when stopPrinterProcess finds it still
     * running.
     */
    Process printerProcess;
    /**
     * PROCESSOR_ARCHITECTURE from the registry, read at the end of initDialog; the worker compares
     * it with "AMD64" to decide whether to wait for the properties process.
     */
    String architecture;
    /**
     * Stays CANCEL_OPTION unless OK is pressed; Cancel and closing leave it as is and nothing
     * resets it, so callers read it after the modal dialog returns.
     */
    public int OPTION = JOptionPane.CANCEL_OPTION;

    private static Logger logger =
    Logger.getLogger(PrinterSelectionDialog.class);
        
    public PrinterSelectionDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }
    
    public PrinterSelectionDialog(Dialog owner, boolean modal) {
        super(owner, modal);
    }
    
    /* (non-Javadoc)
     * @see com.gallarel.framework.ui.FadeDialog#initDialog()
     */
    @Override
    protected void initDialog() {
        super.initDialog();
        logger.debug("Init components...");
        // Reference to this dialog which is used from within inner classes
        final PrinterSelectionDialog dialog = this;
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        printerPanel = new JPanel();
        nameLabel = new JLabel();
        printerComboBox = new JComboBox();
        // loadPrinterNames refills the static map before the model is built, so combo entries and
        // map keys match; names arrive sorted because the map is a TreeMap, e.g. "Zeta" and
        // "Alpha" are listed as Alpha, Zeta, and the first is selected.
        printerComboBox.setModel(new DefaultComboBoxModel(loadPrinterNames()));
        propertiesButton = new JButton();
        statusLabel = new JLabel();
        statusValueLabel = new JLabel();
        typeLabel = new JLabel();
        typeValueLabel = new JLabel();
        whereLabel = new JLabel();
        whereValueLabel = new JLabel();
        commentLabel = new JLabel();
        commentValueLabel = new JLabel();
        spacerPanel = new JPanel();
        
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Set frame title
        setTitle(Res.get("PrinterSelectionDialog.PrinterSetup"));
        // Forces modality regardless of the flag passed to the constructor.
        setModal(true);
        setResizable(false);
        // BUTTON PANEL
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPanel.setLayout(new GridBagLayout());
        okButton.setText("OK");
        // setVisible(false) only hides the dialog and does not fire windowClosed, so the
        // properties process must be stopped here explicitly before OPTION is recorded.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopPrinterProcess();
                OPTION = JOptionPane.OK_OPTION;
                setVisible(false);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        buttonPanel.add(okButton, gridBagConstraints);
        cancelButton.setText("Cancel");
        // Same as OK but leaves OPTION unchanged, so the caller sees a cancel.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopPrinterProcess();
                setVisible(false);
            }
        });
        buttonPanel.add(cancelButton, new GridBagConstraints());
        Utility.equalSizes(new JComponent[]{okButton, cancelButton});
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // PRINTER
        printerPanel
                .setBorder(BorderFactory
                        .createCompoundBorder(BorderFactory
                                .createEmptyBorder(10, 10, 5, 10), BorderFactory
                                .createTitledBorder(BorderFactory
                                        .createEtchedBorder(), "Printer")));
        printerPanel.setPreferredSize(new Dimension(450, 141));
        printerPanel.setLayout(new GridBagLayout());
        
        nameLabel.setText("Name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 5, 5);
        printerPanel.add(nameLabel, gridBagConstraints);
        // Maps the chosen name back to its PrintService and refreshes the info labels; JComboBox
        // also fires this when setPrintService selects an item, so programmatic selection updates
        // the labels too.
        printerComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JComboBox cb = (JComboBox) evt.getSource();
                String selectedName = (String) cb.getSelectedItem();
                PrintService service = printServices
                        .get(selectedName);
                updatePrinterInfo(service);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 10);
        printerPanel.add(printerComboBox, gridBagConstraints);
        propertiesButton.setText("Properties...");
        // Each click starts a new worker; the worker itself destroys any earlier properties
        // process before launching the next one, so only one is tracked in printerProcess.
        propertiesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PrinterPropertiesWorker worker = new PrinterPropertiesWorker(
                        dialog, dialog);
                worker.start();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 5, 10);
        printerPanel.add(propertiesButton, gridBagConstraints);
        
        statusLabel.setText("Status:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 5, 5);
        printerPanel.add(statusLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        printerPanel.add(statusValueLabel, gridBagConstraints);
        
        typeLabel.setText("Type:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 5, 5);
        printerPanel.add(typeLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        printerPanel.add(typeValueLabel, gridBagConstraints);
        
        whereLabel.setText("Where:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 6, 5);
        printerPanel.add(whereLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 6, 0);
        printerPanel.add(whereValueLabel, gridBagConstraints);
        
        commentLabel.setText("Comment:");
        commentLabel.setVerticalAlignment(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 5, 5);
        printerPanel.add(commentLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        printerPanel.add(commentValueLabel, gridBagConstraints);
        // Empty spacer in row 5 spanning all three columns with nonzero weights takes up the spare
        // height, keeping the label rows packed at the top of the fixed-size panel.
        spacerPanel.setLayout(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        printerPanel.add(spacerPanel, gridBagConstraints);
        
        getContentPane().add(printerPanel, BorderLayout.CENTER);
        pack();
        
        // With no print services the combo is empty and the info labels stay blank.
        if (printerComboBox.getSelectedItem() != null)
            updatePrinterInfo(printServices.get(printerComboBox
                    .getSelectedItem()));
        // Read once per initDialog from the machine-wide environment key, not from the JVM, so it
        // reports the OS processor architecture.
        architecture = (String) WinRegistry
                .getValue(RegistryRoot.HKEY_LOCAL_MACHINE,
                        "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",
                        "PROCESSOR_ARCHITECTURE");
        // windowClosed fires when the dialog is disposed, e.g. by DISPOSE_ON_CLOSE from the title
        // bar, covering the path that OK and Cancel do not.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                stopPrinterProcess();
            }
        });
}

    
    /**
     * exitValue throws while the process is still running, which sends control to the catch where
     * it is destroyed and cleared; a process that already exited is left referenced.
     */
    final void stopPrinterProcess() {
        // Destroy any old printer properties dialog
        if (printerProcess != null) {
            try {
                // Try to get the exit value -> will throw exception if still
                // running
                printerProcess.exitValue();
            } catch (Throwable t) {
                logger.debug("Printer properties process not dead, stopping it...");
                printerProcess.destroy();
                printerProcess = null;
            }
        }
    }
    
    private JLabel commentValueLabel;
    private JButton okButton;
    private JButton cancelButton;
    private JButton propertiesButton;
    private JLabel nameLabel;
    private JLabel statusLabel;
    private JLabel commentLabel;
    private JLabel typeLabel;
    private JLabel whereLabel;
    private JPanel buttonPanel;
    private JPanel printerPanel;
    private JPanel spacerPanel;
    JComboBox printerComboBox;
    private JLabel statusValueLabel;
    private JLabel typeValueLabel;
    private JLabel whereValueLabel;

    /**
     * Static, so every instance shares it; each initDialog clears and refills it, so an older
     * dialog's lookups see the printer set of the newest one.
     */
    static TreeMap<String,PrintService> printServices;
    
    /**
     * Get the selected print service
     * 
     * @return the print service of the selected printer
     */
    public PrintService getPrintService() {
        // Looks up the service by the displayed name, relying on combo entries being exactly the
        // map keys.
        String selectedName = (String) printerComboBox.getSelectedItem();
        return printServices.get(selectedName);
    }
    
    
    /**
     * Selection is by name; for this non-editable combo a name not in the list leaves the current
     * selection unchanged.
     */
    public void setPrintService(PrintService service) {
        printerComboBox.setSelectedItem(service.getName());
    }

    /**
     * Standalone launcher; the empty catch falls back to the default look and feel if the system
     * one cannot be set.
     */
    public static void main (String[] args){
        // initialize log
        BasicConfigurator.configure();
        // set system look and feel
        try { 
            UIManager.setLookAndFeel
            (UIManager.getSystemLookAndFeelClassName()); 
        }
        catch (Exception e) {}
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                PrinterSelectionDialog dialog = new PrinterSelectionDialog(new javax.swing.JFrame(), true);
                // initDialog is called explicitly here before showing, since the components do not
                // exist until it runs.
                dialog.initDialog();
                dialog.setLocation(50, 50);
                dialog.setVisible(true);
                // The modal setVisible blocks until the dialog is hidden or closed, so the JVM
                // exits only after the user is done.
                System.exit(0);
            }
        });
    }

    /**
     * Find printers available on the system
     * 
     */
    static private String[] loadPrinterNames() {
        // Reuses the existing map across dialogs rather than replacing it, so references held
        // elsewhere stay valid.
        if (printServices==null){
            printServices=new TreeMap<String,PrintService>();
        }
        else 
            printServices.clear();
        // A null flavor with an empty attribute set matches every print service the platform
        // reports.
        PrintService[] ps = PrintServiceLookup.lookupPrintServices(null,
                new HashPrintRequestAttributeSet());
        for (int i = 0; i < ps.length; i++) {
            logger.debug(ps[i]);
            // Keyed by name, so a later service with the same name replaces an earlier one and
            // appears once in the list.
            printServices.put(ps[i].getName(), ps[i]);
        }
        // Keys come out in ascending sort order, which becomes the combo box order.
        return printServices.keySet().toArray(new String[0]);
    }

    /**
     * Show information, if available, about the highlighted printer
     * 
     * @param service the printer to show information about
     */
    final void updatePrinterInfo(PrintService service) {
        // Status text comes from the printer's PrinterIsAcceptingJobs attribute: ACCEPTING_JOBS
        // shows the Ready text, any other value shows NotReady.
        PrinterIsAcceptingJobs printerIsAcceptingJobs = service
                .getAttribute(PrinterIsAcceptingJobs.class);
        if (printerIsAcceptingJobs.equals(PrinterIsAcceptingJobs.ACCEPTING_JOBS))
            statusValueLabel.setText(Res
                    .get("PrinterSelectionDialog.Ready"));
        else
            statusValueLabel.setText(Res
                    .get("PrinterSelectionDialog.NotReady"));
        // Type
        String keyPath = "SYSTEM\\CurrentControlSet\\Control\\Print\\Printers\\"
        + service.getName();
        // Driver name is read from the registry key named after the printer under Print\Printers,
        // so it depends on the service name matching the key name.
        String printerType = (String) WinRegistry
                .getValue(RegistryRoot.HKEY_LOCAL_MACHINE,
                        keyPath,
                        "Printer Driver");
        // If the registry value is null the label is simply set to null text.
        typeValueLabel.setText(printerType);
        // where
        keyPath = "SYSTEM\\CurrentControlSet\\Control\\Print\\Printers\\"
        + service.getName();
        // The "Port" value of the same printer key fills the Where row.
        String where = (String) WinRegistry
                .getValue(RegistryRoot.HKEY_LOCAL_MACHINE,
                        keyPath,
                        "Port");
        whereValueLabel.setText(where);
        // comment
        keyPath = "SYSTEM\\CurrentControlSet\\Control\\Print\\Printers\\"
        + service.getName();
        // The "Description" value of the same key fills the Comment row, whose label is
        // top-aligned for longer text.
        String description= (String) WinRegistry
                .getValue(RegistryRoot.HKEY_LOCAL_MACHINE,
                        keyPath,
                        "Description");
        commentValueLabel.setText(description);
    }
    
}
