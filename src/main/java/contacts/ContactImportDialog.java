/*
 * Runs an import wizard in which the user picks vCard or CSV files, a date pattern and a
 * duplicate-check option, then hands them to ContactTransfer and shows progress in a log. The
 * Browse, Start, Stop and Close buttons all route through actionPerformed. The same method also
 * receives the file chooser's approval and stores the chosen files in selectedFiles. startImport
 * passes this dialog to ContactTransfer.importFiles along with the date pattern chosen by combo
 * index. setImportRunning, appendProgress and isStopRequested are the package-private entry points
 * that switch the controls, write to the log and progress bar, and read the stop flag.
 */
package contacts;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.DialogUtils;
import com.uvc.ui.LineSeparator;
import com.uvc.ui.MessageDialogs;
import com.uvc.ui.StringComboBox;
import com.uvc.ui.StringComboModel;
import com.uvc.ui.UvcFileChooser;
import com.uvc.ui.WizardCallback;
import com.uvc.ui.HeaderPanel;
import com.uvc.utils.LocaleUtils;
import common.widgets.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ContactImportDialog extends WizardCallback implements ActionListener
{
    private final java.awt.Frame parentFrame;

    /**
     * Files from the last approved chooser selection; null until then, which startImport treats
     * the same as an empty selection.
     */
    private File[] selectedFiles = null;
    private final GlobalPoolInterface globalPool;
    private final AbstractApplication application;
    private final RefreshScreenInterface refreshScreen;
    /**
     * Raised only by the Stop button and cleared again at each startImport, so it describes only
     * the current run.
     */
    private boolean stopRequested = false;
    /**
     * Field initializers run before the constructor body, so initComponents can already read these
     * bundles for the title and labels.
     */
    private final ResourceBundle mainBundle = labels.AddressFormat.getBundle("Resources/MainPackage/LocaleInfo");
    private final ResourceBundle contactBundle = labels.AddressFormat.getBundle("Resources/Contact/LocaleInfo");
    // The first entry is replaced by the configured default format in the constructor.
    String dateFormats[] = {
            "", "M/d/yyyy", "d/M/yyyy", "yyyy/M/d",
            "M-d-yyyy", "d-M-yyyy", "yyyy-M-d",
            "M.d.yyyy", "d.M.yyyy", "yyyy.M.d"
    };

    private JButton browseButton;
    private JButton closeButton;
    private JCheckBox duplicateCheckBox;
    private JComboBox dateFormatCombo;
    private JLabel selectedFilesLabel;
    private JLabel dateFormatLabel;
    private JLabel filesToImportLabel;
    private JLabel settingsLabel;
    private JTextArea logArea;
    private JPanel contentPanel;
    private JPanel settingsPanel;
    private JPanel logPanel;
    private JPanel buttonPanel;
    private JProgressBar progressBar;
    private JLabel recordsLabel;
    private JScrollPane logScrollPane;
    private JSeparator separator;
    private JSeparator verticalSeparator;
    private JButton startButton;
    private JButton stopButton;

    public ContactImportDialog(
            java.awt.Frame frame,
            boolean modal,
            AbstractApplication abstractApplication,
            RefreshScreenInterface refreshScreenInterface)
    {
        super(frame, modal);
        // initComponents must run before anything below, because every widget field it creates is
        // dereferenced afterwards.
        initComponents();
        parentFrame = frame;
        application = abstractApplication;
        refreshScreen = refreshScreenInterface;
        globalPool = application.getGlobalPool();
        // Slot 0 of dateFormats becomes the pattern returned by getDatePattern(3), or the first
        // fixed pattern M/d/yyyy when that returns null.
        String s = labels.AddressFormat.getDatePattern(3);
        if (s != null)
            dateFormats[0] = s;
        else
            dateFormats[0] = dateFormats[1];
        // The combo's selected index is used directly as an index into dateFormats. So the
        // DateFormatString array must list the same formats in the same order, with no more than
        // ten entries.
        dateFormatCombo.setModel(new StringComboModel(labels.AddressFormat.getStringArray("DateFormatString"), true));
        // Stays hidden until setImportRunning(true, ...) shows it.
        progressBar.setVisible(false);
        browseButton.setText(LocaleUtils.getString("Resources/LocaleInfo", "Select"));
        startButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Start_Import"));
        stopButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Stop_Import"));
        closeButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Close"));
        // These command strings are exactly what actionPerformed compares against to pick a
        // handler.
        browseButton.setActionCommand("BrowseAction");
        browseButton.addActionListener(this);
        startButton.setActionCommand("StartAction");
        startButton.addActionListener(this);
        stopButton.setActionCommand("StopAction");
        stopButton.addActionListener(this);
        closeButton.setActionCommand("CloseAction");
        closeButton.addActionListener(this);

        HeaderPanel infoPanel = new HeaderPanel(
                null,
                LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "This_wizard_allows_you_to_import_data_into_UVC."),
                null);
        // The header takes NORTH of the content pane; initComponents already placed the settings
        // and log panel in CENTER and the Close button row in SOUTH.
        getContentPane().add(infoPanel, java.awt.BorderLayout.NORTH);
        // This instruction text shows until an import starts, when setImportRunning(true, ...)
        // replaces the whole log.
        logArea.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "StartImportTextAreaMessage"));
        DialogUtils.setupDialog(this, true, true);
    }

    /**
     * Stores the files and shows a count followed by at most the first two names, because the loop
     * breaks on reaching the third. With a.vcf, b.csv and c.vcf the label reads 3, the
     * File(s)_Selected text, then ": a.vcf,b.csv,...". Exactly two files show both names with no
     * ellipsis. An empty array shows only the count and text, with no colon.
     */
    void updateSelectedFilesLabel(File[] files)
    {
        selectedFiles = files;
        String s = selectedFiles.length + " " + mainBundle.getString("File(s)_Selected");
        if (selectedFiles.length > 0)
            s += ": ";
        for (int i = 0; i < selectedFiles.length; i++)
        {
            if (i == 2)
            {
                s += ",...";
                break;
            }
            if (i > 0)
                s += ",";
            s += selectedFiles[i].getName();
        }

        selectedFilesLabel.setText(s);
    }

    /**
     * Creates every widget and lays out the settings grid. Row 0 holds the heading and rule. Row 1
     * holds the files label, Browse button and chosen names. Row 2 holds the duplicate check, and
     * row 3 the date format with Start and Stop. The progress bar sits in row 7. The read-only log
     * and the records counter fill the center below.
     */
    private void initComponents()
    {
        contentPanel = new JPanel();
        settingsPanel = new JPanel();
        browseButton = new JButton();
        settingsLabel = new JLabel();
        separator = new LineSeparator();
        dateFormatLabel = new JLabel();
        dateFormatCombo = new StringComboBox();
        verticalSeparator = new JSeparator();
        progressBar = new JProgressBar();
        startButton = new JButton();
        stopButton = new JButton();
        filesToImportLabel = new JLabel();
        selectedFilesLabel = new JLabel();
        duplicateCheckBox = new JCheckBox();
        logPanel = new JPanel();
        logScrollPane = new JScrollPane();
        logArea = new JTextArea();
        recordsLabel = new JLabel();
        buttonPanel = new JPanel();
        closeButton = new JButton();
        // The window's own close action does not dispose the dialog directly.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(mainBundle.getString("Import"));
        contentPanel.setLayout(new java.awt.BorderLayout());
        settingsPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 10, 5));
        settingsPanel.setLayout(new java.awt.GridBagLayout());
{
    java.awt.GridBagConstraints gridbagconstraints36 = new java.awt.GridBagConstraints();
    gridbagconstraints36.gridx = 2;
    gridbagconstraints36.gridy = 1;
    gridbagconstraints36.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridbagconstraints36.anchor = java.awt.GridBagConstraints.WEST;
    gridbagconstraints36.insets = new java.awt.Insets(10, 10, 0, 5);
    settingsPanel.add(browseButton, gridbagconstraints36);

}

        settingsLabel.setText(mainBundle.getString("Import_settings"));
{
    java.awt.GridBagConstraints gridbagconstraints37 = new java.awt.GridBagConstraints();
    gridbagconstraints37.gridx = 0;
    gridbagconstraints37.gridy = 0;
    gridbagconstraints37.gridwidth = 2;
    gridbagconstraints37.anchor = java.awt.GridBagConstraints.WEST;
    gridbagconstraints37.insets = new java.awt.Insets(10, 5, 0, 0);
    settingsPanel.add(settingsLabel, gridbagconstraints37);

}
{
    java.awt.GridBagConstraints gridbagconstraints38 = new java.awt.GridBagConstraints();
    gridbagconstraints38.gridx = 2;
    gridbagconstraints38.gridy = 0;
    gridbagconstraints38.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridbagconstraints38.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridbagconstraints38.insets = new java.awt.Insets(10, 10, 0, 5);
    settingsPanel.add(separator, gridbagconstraints38);

}
        dateFormatLabel.setLabelFor(dateFormatCombo);
        dateFormatLabel.setText(mainBundle.getString("Date_format:"));
{
    java.awt.GridBagConstraints gridbagconstraints39 = new java.awt.GridBagConstraints();
    gridbagconstraints39.gridx = 0;
    gridbagconstraints39.gridy = 3;
    gridbagconstraints39.gridwidth = 2;
    gridbagconstraints39.anchor = java.awt.GridBagConstraints.LINE_START;
    gridbagconstraints39.insets = new java.awt.Insets(10, 10, 0, 0);
    settingsPanel.add(dateFormatLabel, gridbagconstraints39);

}
        dateFormatCombo.setMaximumRowCount(10);
{
    java.awt.GridBagConstraints gridbagconstraints40 = new java.awt.GridBagConstraints();
    gridbagconstraints40.gridx = 2;
    gridbagconstraints40.gridy = 3;
    gridbagconstraints40.gridwidth = 2;
    gridbagconstraints40.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridbagconstraints40.weightx = 1.0;
    gridbagconstraints40.insets = new java.awt.Insets(10, 10, 0, 0);
    settingsPanel.add(dateFormatCombo, gridbagconstraints40);

}
        verticalSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);
        verticalSeparator.setPreferredSize(new java.awt.Dimension(2, 15));
{
    java.awt.GridBagConstraints gridbagconstraints41 = new java.awt.GridBagConstraints();
    gridbagconstraints41.gridx = 4;
    gridbagconstraints41.gridy = 3;
    gridbagconstraints41.insets = new java.awt.Insets(10, 10, 0, 0);
    settingsPanel.add(verticalSeparator, gridbagconstraints41);

}
{
    java.awt.GridBagConstraints gridbagconstraints42 = new java.awt.GridBagConstraints();
    gridbagconstraints42.gridx = 1;
    gridbagconstraints42.gridy = 7;
    gridbagconstraints42.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridbagconstraints42.ipadx = 200;
    gridbagconstraints42.insets = new java.awt.Insets(10, 10, 0, 5);
    settingsPanel.add(progressBar, gridbagconstraints42);

}
{
    java.awt.GridBagConstraints gridbagconstraints43 = new java.awt.GridBagConstraints();
    gridbagconstraints43.gridx = 5;
    gridbagconstraints43.gridy = 3;
    gridbagconstraints43.insets = new java.awt.Insets(10, 10, 0, 0);
    settingsPanel.add(startButton, gridbagconstraints43);

}
        // Stop starts disabled; setImportRunning enables it only while an import runs.
        stopButton.setEnabled(false);
{
    java.awt.GridBagConstraints gridbagconstraints44 = new java.awt.GridBagConstraints();
    gridbagconstraints44.gridx = 6;
    gridbagconstraints44.gridy = 3;
    gridbagconstraints44.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridbagconstraints44.insets = new java.awt.Insets(10, 5, 0, 5);
    settingsPanel.add(stopButton, gridbagconstraints44);

}
        filesToImportLabel.setText(mainBundle.getString("Files_to_Import:"));
{
    java.awt.GridBagConstraints gridbagconstraints45 = new java.awt.GridBagConstraints();
    gridbagconstraints45.gridx = 0;
    gridbagconstraints45.gridy = 1;
    gridbagconstraints45.gridwidth = 2;
    gridbagconstraints45.anchor = java.awt.GridBagConstraints.LINE_START;
    gridbagconstraints45.insets = new java.awt.Insets(10, 10, 0, 0);
    settingsPanel.add(filesToImportLabel, gridbagconstraints45);

}
        selectedFilesLabel.setText(" ");
{
    java.awt.GridBagConstraints gridbagconstraints46 = new java.awt.GridBagConstraints();
    gridbagconstraints46.gridx = 3;
    gridbagconstraints46.gridy = 1;
    gridbagconstraints46.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridbagconstraints46.anchor = java.awt.GridBagConstraints.LINE_START;
    gridbagconstraints46.insets = new java.awt.Insets(10, 5, 0, 0);
    settingsPanel.add(selectedFilesLabel, gridbagconstraints46);

}
        // Duplicate checking is on by default, and its state is passed to importFiles when the
        // import starts.
        duplicateCheckBox.setSelected(true);
        duplicateCheckBox.setText(contactBundle.getString("ImportCheckForDuplicates"));
{
    java.awt.GridBagConstraints gridbagconstraints47 = new java.awt.GridBagConstraints();
    gridbagconstraints47.gridx = 2;
    gridbagconstraints47.gridy = 2;
    gridbagconstraints47.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridbagconstraints47.anchor = java.awt.GridBagConstraints.LINE_START;
    gridbagconstraints47.insets = new java.awt.Insets(5, 10, 0, 0);
    settingsPanel.add(duplicateCheckBox, gridbagconstraints47);

}
        contentPanel.add(settingsPanel, java.awt.BorderLayout.NORTH);
        logPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 10, 10, 10));
        logPanel.setLayout(new java.awt.BorderLayout());
        logScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        logScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        logScrollPane.setPreferredSize(new java.awt.Dimension(600, 250));
        // The log is read-only, so it holds only what the code writes. Word wrapping with no
        // horizontal scroll bar keeps long messages inside the 600-pixel-wide view.
        logArea.setEditable(false);
        logArea.setLineWrap(true);
        logArea.setWrapStyleWord(true);
        logScrollPane.setViewportView(logArea);
        logPanel.add(logScrollPane, java.awt.BorderLayout.CENTER);
        logPanel.add(recordsLabel, java.awt.BorderLayout.SOUTH);
        contentPanel.add(logPanel, java.awt.BorderLayout.CENTER);
        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 10, 10));
        buttonPanel.add(closeButton);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
    }

    /**
     * Offers a combined .vcf/.csv filter as the default plus one filter per type. It preselects
     * the previous choice when there is one and allows several files. The dialog registers itself
     * as listener, so the approved selection arrives in actionPerformed, not as a return value of
     * showUVCOpenDialog.
     */
    private void openFileChooser(ActionEvent evt)
    {
        UvcFileChooser chooser = UvcFileChooser.getInstance(this, true);
        ExtensionFileFilter totalFilter =
                new ExtensionFileFilter(
                        ".vcf;.csv",
                        LocaleUtils.getString("Resources/Contact/LocaleInfo", "All_Supported_Formats_(*.vcf;*.csv)"));
        chooser.addChoosableFileFilter(totalFilter);
        ExtensionFileFilter vCard =
                new ExtensionFileFilter(
                        ".vcf",
                        LocaleUtils.getString("Resources/Contact/LocaleInfo", "vCard_Files_(*.vcf)"));
        chooser.addChoosableFileFilter(vCard);
        ExtensionFileFilter csv =
                new ExtensionFileFilter(
                        ".csv",
                        LocaleUtils.getString("Resources/Contact/LocaleInfo", "Comma_separated_file_(*.csv)"));
        chooser.addChoosableFileFilter(csv);
        chooser.setFileFilter(totalFilter);
        if (selectedFiles != null && selectedFiles.length > 0)
            chooser.setSelectedFiles(selectedFiles);
        chooser.setMultiSelectionEnabled(true);
        chooser.addActionListener(this);
        chooser.showUVCOpenDialog(getRootPane());
    }

    /**
     * Closes only when the Close button is enabled. setImportRunning keeps it disabled while an
     * import runs, so a close request during an import is ignored.
     */
    @Override
    public void closeDialog()
    {
        if (closeButton.isEnabled())
            super.closeDialog();
    }

    /**
     * With no files chosen it shows a warning and returns without touching the stop flag.
     * Otherwise it clears stopRequested, so that a Stop pressed during an earlier run does not
     * make isStopRequested report true for this one. It then hands the files, the user ID code,
     * the date pattern and the duplicate flag to a new ContactTransfer, together with this dialog.
     */
    public void startImport()
    {
        if (selectedFiles == null || selectedFiles.length == 0)
        {
            MessageDialogs.showMessage(
                    ContactImportDialog.this,
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "You_must_select_a_target_filename..."),
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 1, true);
            return;
        }
        stopRequested = false;
        ContactTransfer transfer = new ContactTransfer();
        // Combo index 0 passes the locale default stored in dateFormats[0]; index 2, for example,
        // passes d/M/yyyy.
        transfer.importFiles(
                globalPool,
                globalPool.getUserIDCode(),
                selectedFiles, this,
                dateFormats[dateFormatCombo.getSelectedIndex()],
                duplicateCheckBox.isSelected(),
                application, refreshScreen
        );
    }

    /**
     * Switches the controls between idle and running. While running only Stop is enabled, and the
     * progress bar is visible with totalFileSize as its maximum. Starting replaces the log with
     * the start time and the chosen date pattern; stopping appends the stop time to the existing
     * text. Unlike appendProgress, it updates the widgets directly rather than through
     * invokeLater.
     */
    void setImportRunning(boolean running, int totalFileSize)
    {
        startButton.setEnabled(!running);
        browseButton.setEnabled(!running);
        closeButton.setEnabled(!running);
        stopButton.setEnabled(running);
        progressBar.setVisible(running);
        progressBar.setMaximum(totalFileSize);
        if (running)
        {
            logArea.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_initiated_at") + ' ' +
                    LocaleUtils.getDateTimeFormat().format(Calendar.getInstance().getTime()) + '\n');
            logArea.append(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Date_format:") + ' ' +
                    dateFormats[dateFormatCombo.getSelectedIndex()] + '\n');
        }
        else
            logArea.append(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_stopped_at") + ' ' +
                    LocaleUtils.getDateTimeFormat().format(Calendar.getInstance().getTime()) + '\n');
    }

    /**
     * Queues the update on the Swing event thread with invokeLater, so it may be called from a
     * worker thread. A null message skips the log and updates only the progress bar and the
     * records counter.
     */
    void appendProgress(String message, int progressValue, int recordsProcessed)
    {
        SwingUtilities.invokeLater
                (() -> {
                    if (message != null)
                        logArea.append(message + '\n');
                    progressBar.setValue(progressValue);
                    recordsLabel.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Records_processed:") + ' ' + recordsProcessed);
                }
        );
    }

    boolean isStopRequested()
    {
        return stopRequested;
    }

    /**
     * Handles the chooser's approval, recognised by its source together with the ApproveSelection
     * command, and the four button commands set in the constructor. Stop only raises the flag; it
     * does not change the buttons or the log.
     */
    public void actionPerformed(ActionEvent evt)
    {
        String s = evt.getActionCommand();
        // Any other chooser command, such as a cancel, falls through, matches none of the button
        // commands and leaves the previous selection in place.
        if ((evt.getSource() instanceof UvcFileChooser) && s.equals("ApproveSelection"))
        {
            updateSelectedFilesLabel(
                    ((UvcFileChooser) evt.getSource()).getSelectedFiles());
            return;
        }
        if (s == "StartAction")
            startImport();
        else if (s == "CloseAction")
            closeDialog();
        else if (s == "BrowseAction")
            openFileChooser(evt);
        else if (s == "StopAction")
            stopRequested = true;
    }
}
