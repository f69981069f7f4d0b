/*
 * Runs a three-page wizard that exports contacts to a vCard, CSV or XML file, or hands them to a
 * mail-merge template panel. Each page is a card in a CardLayout. Page 0 picks the format, the
 * merge type and the contact source; page 1 holds the contact selector; page 2 shows either the
 * field and filename options or the template panel. nextPage and previousPage map the wizard's
 * page index to a card and skip page 1 when the active search filter supplies the contacts. On the
 * last page nextPage calls doExport, which reads the shared selectedContacts and the format index
 * (0 vCard, 1 CSV, 2 XML).
 */
package contacts;

import app.ContactSelectPanel;
import common.ContactSettings;

import widgets.controls.FileFilter;

import com.uvc.UserContext;
import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleItemData;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.ui.FileChooser;
import com.uvc.ui.LocalizedPanelBuilder;
import com.uvc.ui.MessageDialogs;
import com.uvc.ui.StringComboModel;
import com.uvc.ui.WizardCallback;
import com.uvc.ui.WizardPanel;
import com.uvc.gui.check.FieldItem;
import com.uvc.ui.wizard.WizardStepListener;
import com.uvc.utils.FileUtils;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

/**
 * Wizard panel for exporting contacts to a file.
 */
public class ContactExportPanel extends WizardPanel implements WizardStepListener, ActionListener {

    /**
     * Contacts passed in by the caller, which doExport calls the filtered client contacts; they
     * are exported only when the "apply active search filter" radio is chosen.
     */
    private final ContactInfoData contacts[];
    /**
     * Read once from the user's preferences, cast to ContactSettings, and passed on only to the
     * CSV/XML exporter.
     */
    private final int defaultPhoneTemplate;
    private final ResourceBundle mainBundle;
    private final ResourceBundle contactBundle;
    private final GlobalPoolInterface globalPool;
    /**
     * When true, page 0 shows the merge-type radios, the format is fixed to CSV and hidden, and
     * Notes starts excluded in the field list.
     */
    private final boolean mailMergeMode;
    private final WizardCallback callback;
    private final Frame parentFrame;
    private final UserContext userContext;

    /**
     * Host for the template-based merge step. It may be null, in which case the constructor
     * disables both template radios and preselects the external merge option.
     */
    private PluggablePanelInterface mergeTemplatePanel = null;
    /**
     * Backs the SelectContactsPanel card; nextPage reads its selection when leaving page 1.
     */
    private final ContactSelectPanel contactSelector;

    /**
     * Creates new form ContactExportPanel
     */
    public ContactExportPanel(final WizardCallback callback, final Frame parentFrame, final boolean mailMergeMode, final ContactInfoData contacts[], final PluggablePanelInterface mergeTemplatePanel, final GlobalPoolInterface globalPool, final UserContext userContext) {
        // Both bundles must be loaded before initComponents runs, because initComponents reads its
        // labels from mainBundle.
        mainBundle = labels.AddressFormat.getBundle("Resources/MainPackage/LocaleInfo");
        contactBundle = labels.AddressFormat.getBundle("Resources/Contact/LocaleInfo");
        initComponents();

        this.callback = callback;
        this.parentFrame = parentFrame;
        this.mailMergeMode = mailMergeMode;
        this.contacts = contacts;
        this.mergeTemplatePanel = mergeTemplatePanel;
        this.globalPool = globalPool;
        this.userContext = userContext;
        // The cast requires the user's preference object to be a ContactSettings, or construction
        // fails with a ClassCastException.
        this.defaultPhoneTemplate = ((ContactSettings) userContext.getUserPreferenceData()).defaultPhoneTemplate;

        // Localize the list used for selecting which fields to include in the .csv or .xml
        final LocalizedPanelBuilder selectorBuilder = new LocalizedPanelBuilder(false, "Resources/LocaleInfo", "Select_fields_to_include_in_file");
        selectorBuilder.applyTo(fieldScroll);

        // Built with the pool's user ID code, initialized, and placed in the center of the
        // contacts card so that page 1 shows it.
        contactSelector = new ContactSelectPanel(globalPool, globalPool.getUserIDCode(), -1, false, userContext);
        contactSelector.initialize(null);
        contactsPanel.add(contactSelector, BorderLayout.CENTER);

        // Builds one FieldItem per entry of contactFieldNames, in the same order. Outside mail
        // merge all 44 start included; in mail merge only "Notes" (matched case-insensitively)
        // starts excluded.
        final FieldItem items[] = new FieldItem[contactFieldNames.length];
        for (int c = 0; c < contactFieldNames.length; c++) {
            boolean include = true;
            if (mailMergeMode) {
                include = !contactFieldNames[c].equalsIgnoreCase("Notes");
            }

            items[c] = new FieldItem(contactFieldNames[c], include);
        }
        fieldList.setListData(items);
        // The pluggable Swing extensions are installed on the list after its data has been set.
        SwingPluggableExtensions.install(fieldList);

        // Index 0 is the localized default-charset entry. doExport passes a null charset for index
        // 0 and the item's text for any higher index, e.g. "UTF-16" at index 2.
        final StringComboModel charsetModel = new StringComboModel(new String[]{mainBundle.getString("DefaultCharSet"), "UTF-8", "UTF-16"}, true);
        charsetCombo.setModel(charsetModel);

        // Set the formats available - mailmerge only provides comma-separated
        final StringComboModel formatModel = new StringComboModel(new String[]{
            contactBundle.getString("vCard_Files_(*.vcf)"),
            contactBundle.getString("Comma_separated_file_(*.csv)"),
            LocaleUtils.getString("Resources/LocaleInfo", "XML_file_(*.xml)")
        }, true);
        // The order of this model sets the index convention used everywhere else: 0 is vCard, 1 is
        // CSV, 2 is XML.
        formatCombo.setModel(formatModel);

        // actionPerformed matches this command string to send browse clicks to browseFile.
        browseButton.setActionCommand("BrowseAction");
        browseButton.addActionListener(this);

        if (mailMergeMode) {
            // With a template panel it becomes the SelectTemplatePanel card; without one, only
            // external merge remains possible, so that option is preselected.
            if (mergeTemplatePanel != null) {
                templatePanel.add(mergeTemplatePanel.getPanel(), BorderLayout.CENTER);
            } else {
                emailMergeRadio.setEnabled(false);
                mailMergeTemplateRadio.setEnabled(false);
                mailMergeExternalRadio.setSelected(true);
            }

            exportTypeHeader.setTitle(LocaleUtils.getString("Resources/Contact/LocaleInfo", "MailMergeType"));
            // Mail merge always writes CSV. Index 1 is selected and the format controls are
            // hidden, so the user cannot change it.
            formatCombo.setSelectedIndex(1);
            formatLabel.setVisible(false);
            formatCombo.setVisible(false);

        } else {
            // Outside mail merge the merge radios are hidden. Every merge check elsewhere also
            // tests mailMergeMode, so the still-selected emailMergeRadio has no effect.
            mergePanel.setVisible(false);
        }
    }

    /**
     * The CANCEL button was pressed on the export page sequence.
     */
    @Override
    public void onCancel() {
        // Cancel only closes the dialog; unlike a finished export it never calls setCompleted.
        this.callback.closeDialog();
    }

    @Override
    public void onHide() {
    }

    /**
     * Contacts to export, null until set. nextPage fills it from the selector when leaving page 1,
     * and doExport replaces it with contacts when the filter radio is chosen.
     */
    private ContactInfoData[] selectedContacts = null;

    /**
     * Exports the client(s) to the selected file.
     */
    public boolean doExport() {

        // Find out what clients to export
        if (applyFilterRadio.isSelected()) {
            // The filter source overrides any selection made earlier on page 1.
            selectedContacts = contacts; // These are the filtered client contacts
        }

        // Check for Mail Merge templates
        if (mailMergeMode && !mailMergeExternalRadio.isSelected()) {

            // Export the contacts
            mergeTemplatePanel.setItemData(new ModuleItemData(0, 0, 0, 0, mailMergeTemplateRadio.isSelected() ? 1 : 0), selectedContacts);
            // The merge panel gets the contacts and a ModuleItemData whose last argument is 1 for
            // mail merge with template and 0 otherwise. The dialog closes only when doOk succeeds;
            // returning false keeps the wizard open.
            if (mergeTemplatePanel.doOk(true)) {
                callback.setCompleted(true);
                callback.closeDialog();
                return true;
            }

            return false;
        }

        final String filename = filenameField.getText();
        // With an empty name, focus goes back to the field, a warning is shown, and false keeps
        // the wizard on this page.
        if (filename.length() == 0) {
            filenameField.requestFocusInWindow();
            MessageDialogs.showMessage(this, mainBundle.getString("You_must_select_a_target_filename..."),
                    mainBundle.getString("Warning"), 1, true);
            return false;
        }

        File chosenFile;
        // The extension follows the format index: 0 gives .vcf, 1 gives .csv and 2 gives .xml. For
        // example, "people" with CSV selected becomes FileUtils.withExtension("people", ".csv").
        if (formatCombo.getSelectedIndex() == 0) {
            chosenFile = FileUtils.withExtension(filename, ".vcf");
        } else {
            chosenFile = FileUtils.withExtension(filename, formatCombo.getSelectedIndex() == 1 ? ".csv" : ".xml");
        }

        // Writability is checked on the derived file before any exporter is created, so a
        // read-only target shows an error and this method exports nothing.
        if (!FileUtils.isWritable(chosenFile)) {
            filenameField.requestFocusInWindow();
            MessageDialogs.showMessage(this, LocaleUtils.getString("Resources/LocaleInfo", "UnableToSaveFileReadOnlyWarning"),
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, true);
            return false;
        }

        if (formatCombo.getSelectedIndex() == 0) {
            // Export the contacts in vCard file format
            final ContactTransfer exporter = new ContactTransfer();
            String charset = null;
            // Index 0 (default charset) leaves charset null; any other entry passes its text.
            if (charsetCombo.getSelectedIndex() > 0) {
                charset = charsetCombo.getSelectedItem().toString();
            }
            exporter.exportVCards(parentFrame, globalPool, chosenFile, selectedContacts, charset, userContext);

        } else {
            // CSV and XML export first require the subscription check on the user's preferences to
            // pass. If it fails, false is returned and nothing is exported.
            if (userContext.getUserPreferenceData().isSubscribedUser("GOLD1", true, null, callback) == false) {
                return false;
            }

            // Check to see which fields we should export
            final Object fields[] = fieldList.getSelectedValues();
            // At least one field must be selected for CSV or XML; otherwise a warning is shown and
            // the wizard stays open.
            if (fields.length == 0) {
                MessageDialogs.showMessage(this, LocaleUtils.getString("Resources/LocaleInfo", "Select_fields_to_include_in_file"),
                        mainBundle.getString("Warning"), 1, true);
                return false;
            }

            // Export the contacts
            final ContactTransfer exporter = new ContactTransfer();
            String charset = null;
            // XML always uses UTF-8 whatever the combo says; nextPage hides the charset controls
            // for XML. CSV takes the charset from the combo the same way vCard does.
            if (formatCombo.getSelectedIndex() == 2) {
                charset = "UTF-8";
            } else if (charsetCombo.getSelectedIndex() > 0) {
                charset = charsetCombo.getSelectedItem().toString();
            }

            // The format index (1 or 2) lets one exporter method handle both CSV and XML; the
            // header and custom-field checkbox states are passed along with it.
            exporter.exportCsvOrXml(parentFrame, globalPool, defaultPhoneTemplate, formatCombo.getSelectedIndex(), chosenFile, selectedContacts, fields, includeHeader.isSelected(), exportCustomFields.isSelected(), charset, userContext);
        }

        // Reached after either exporter call; completion is flagged before the dialog closes.
        callback.setCompleted(true);
        callback.closeDialog();

        return true;
    }

    @Override
    public int nextPage(int currentPage) {
        // Stays null when no card change is needed, e.g. when the contact selection is empty.
        String pageName = null;
        // On page 2 the Next action means finish. doExport runs and the page index is returned
        // unchanged; on success doExport closes the dialog itself.
        if (currentPage >= getPageCount() - 1) {
            doExport();
            return currentPage;
        }

        // Leaving contact selection: updateSelection(true) is called first, then the selected
        // contacts are read into selectedContacts.
        if (currentPage == 1) {
            // Move from the select contacts panel 
            // Check that there is at least one contact selected
            contactSelector.updateSelection(true);
            selectedContacts = contactSelector.getSelectedContacts();
            // A null or empty selection shows a warning and keeps the wizard on page 1.
            if (selectedContacts == null || selectedContacts.length == 0) {
                MessageDialogs.showMessage(this, contactBundle.getString("You_must_select_at_least_one_contact_first..."),
                        mainBundle.getString("Warning"), 1, true);
                return currentPage;
            }

            // Sets up the export card for the format. The field list is enabled and the header
            // checkbox shown only for CSV (1); the custom-fields checkbox shows for CSV and XML
            // (>0); the charset controls show for vCard and CSV (<2), because XML is forced to
            // UTF-8.
            fieldList.setEnabled(formatCombo.getSelectedIndex() == 1);
            includeHeader.setVisible(formatCombo.getSelectedIndex() == 1);
            exportCustomFields.setVisible(formatCombo.getSelectedIndex() > 0);
            charsetLabel.setVisible(formatCombo.getSelectedIndex() < 2);
            charsetCombo.setVisible(formatCombo.getSelectedIndex() < 2);

            // Template merge shows the template card and notifies the merge panel that it is
            // shown. Every other case shows the export card.
            if (mailMergeMode && !mailMergeExternalRadio.isSelected()) {
                pageName = "SelectTemplatePanel";
                mergeTemplatePanel.componentShown();
            } else {
                pageName = "ExportPanel";
            }

            ++currentPage;

        } else if (currentPage == 0) {
            // With hand-picked contacts, page 0 leads to page 1. Otherwise page 1 is skipped by a
            // second increment, e.g. 0 becomes 2 when the filter radio is chosen.
            ++currentPage;
            if (selectClientsRadio.isSelected()) {
                pageName = "SelectContactsPanel";
            } else {
                if (mailMergeMode && !mailMergeExternalRadio.isSelected()) {
                    pageName = "SelectTemplatePanel";
                    ++currentPage;
                    mergeTemplatePanel.componentShown();
                } else {
                    pageName = "ExportPanel";
                    ++currentPage;
                    // Same format-dependent setup as when leaving page 1, because that page was
                    // skipped.
                    fieldList.setEnabled(formatCombo.getSelectedIndex() == 1);
                    includeHeader.setVisible(formatCombo.getSelectedIndex() == 1);
                    exportCustomFields.setVisible(formatCombo.getSelectedIndex() > 0);
                    charsetLabel.setVisible(formatCombo.getSelectedIndex() < 2);
                    charsetCombo.setVisible(formatCombo.getSelectedIndex() < 2);
                }
            }
        }

        // Focus is requested on filenameField even when the template card is the one shown.
        if (pageName != null) {
            ((CardLayout) getLayout()).show(this, pageName);
            filenameField.requestFocus();
        }
        return currentPage;
    }

    @Override
    public int previousPage(int currentPage) {
        // Already on the first page, so Back does nothing.
        if (currentPage == 0) {
            return currentPage;
        }

        --currentPage;
        String pageName = null;
        // Back from page 2 returns to contact selection only when contacts were hand-picked. Every
        // other case, including Back from page 1, shows the format card and resets the index to 0,
        // e.g. page 2 with the filter radio chosen goes to 0.
        if (currentPage == 1 && selectClientsRadio.isSelected()) {
            pageName = "SelectContactsPanel";

        } else {
            pageName = "ExportFormatPanel";
            currentPage = 0;
        }

        ((CardLayout) getLayout()).show(this, pageName);
        return currentPage;
    }

    @Override
    public boolean isLastPage(int currentPage) {
        // With getPageCount returning 3, only index 2 is the last page.
        return currentPage == getPageCount() - 1;
    }

    @Override
    public int getPageCount() {
        // Three wizard pages but four cards: page 2 is either ExportPanel or SelectTemplatePanel.
        return 3;
    }

    private void browseFile(final ActionEvent evt) {
        final FileChooser fc = FileChooser.getInstance(this, false);

        FileFilter filter;
        // vCard gets a .vcf filter. Mail merge always gets a CSV filter with the merge-file label;
        // otherwise CSV or XML follows the format index.
        if (formatCombo.getSelectedIndex() == 0) {
            filter = new FileFilter(".vcf", contactBundle.getString("vCard_Files_(*.vcf)"));
        } else {
            if (mailMergeMode) {
                filter = new FileFilter(".csv", contactBundle.getString("Merge_File_(*.csv)"));
            } else {
                if (formatCombo.getSelectedIndex() == 1) {
                    filter = new FileFilter(".csv", contactBundle.getString("Comma_separated_file_(*.csv)"));
                } else {
                    filter = new FileFilter(".xml", LocaleUtils.getString("Resources/LocaleInfo", "XML_file_(*.xml)"));
                }
            }
        }

        // Adding the filter and then setting it makes it both available and active in the chooser.
        fc.addChoosableFileFilter(filter);
        fc.setFileFilter(filter);

        // Set the selected filename to be the current text of the file
        fc.setSelectedFile(new File(filenameField.getText()));
        // The listener comes from FileChooser and is bound to filenameField, the field that
        // doExport reads. The chooser opens preset to whatever name is already typed.
        fc.addActionListener(FileChooser.getTextFieldBrowseListener(filenameField));

        fc.showUVCSaveDialog(getRootPane(), true);
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        // Only the browse button's command is handled; other events are ignored.
        if (evt.getActionCommand() == "BrowseAction") {
            browseFile(evt);
        }
    }
    /**
     * Field names shown in the export field list. Each name's position is its index in the list,
     * and the numbered comments mark indices 0, 10, 20 and 30. The constructor matches "Notes" by
     * name to exclude it in mail merge.
     */
    private final static String contactFieldNames[] = {
        "ClientID", // 0
        "Title",
        "First Name",
        "Middle Name",
        "Last Name",
        "Nick Name",
        "Display Name",
        "Company",
        "Job Title",
        "Birthday",
        "Home Phone", // 10
        "Business Phone",
        "Business Phone 2",
        "Mobile Phone",
        "Pager",
        "Home Fax",
        "Business Fax",
        "Mailing Address",
        "Mailing City",
        "Mailing State",
        "Mailing Country", // 20
        "Mailing Postal Code",
        "Home Street",
        "Home City",
        "Home State",
        "Home Country",
        "Home Postal Code",
        "Business Street",
        "Business City",
        "Business State",
        "Business Country", // 30
        "Business Postal Code",
        "Other Street",
        "Other City",
        "Other State",
        "Other Country",
        "Other Postal Code",
        "Business URL",
        "Personal URL",
        "Business Email",
        "Home Email",
        "Personal Email",
        "Categories",
        "Notes"};

    /**
     * Builds the four cards that nextPage and previousPage show by name: the format/source page,
     * the contact selector host, the export options page and the template host. Button groups keep
     * one merge option and one contact source selected. The defaults are email merge, hand-picked
     * contacts, and both checkboxes on.
     */
    private void initComponents() {
        contactSourceGroup = new javax.swing.ButtonGroup();
        mergeOptionGroup = new javax.swing.ButtonGroup();
        formatPanel = new javax.swing.JPanel();
        formatLabel = new javax.swing.JLabel();
        formatCombo = new com.uvc.ui.StringComboBox();
        exportTypeHeader = new com.uvc.ui.SectionHeader();
        mergePanel = new javax.swing.JPanel();
        emailMergeRadio = new javax.swing.JRadioButton();
        mailMergeTemplateRadio = new javax.swing.JRadioButton();
        mailMergeExternalRadio = new javax.swing.JRadioButton();
        selectedContactsHeader = new com.uvc.ui.SectionHeader();
        selectClientsRadio = new javax.swing.JRadioButton();
        applyFilterRadio = new javax.swing.JRadioButton();
        spacerPanel = new javax.swing.JPanel();
        contactsPanel = new javax.swing.JPanel();
        exportPanel = new javax.swing.JPanel();
        includeHeader = new javax.swing.JCheckBox();
        fieldsPanel = new javax.swing.JPanel();
        fieldScroll = new javax.swing.JScrollPane();
        fieldList = new com.uvc.ui.lists.CheckBoxList(false);
        exportCustomFields = new javax.swing.JCheckBox();
        filenamePanel = new javax.swing.JPanel();
        filenameLabel = new javax.swing.JLabel();
        filenameField = new com.uvc.ui.SimpleTextField();
        browseButton = new javax.swing.JButton();
        charsetLabel = new javax.swing.JLabel();
        charsetCombo = new com.uvc.ui.StringComboBox();
        filenameHeader = new com.uvc.ui.SectionHeader();
        templatePanel = new javax.swing.JPanel();

        // Each card added below is registered under the name passed to CardLayout.show.
        setLayout(new java.awt.CardLayout());

        formatPanel.setLayout(new java.awt.GridBagLayout());

        formatLabel.setText(mainBundle.getString("Select_export_format:"));
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
        formatPanel.add(formatLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        formatPanel.add(formatCombo, gridBagConstraints);

        exportTypeHeader.setTitle(mainBundle.getString("Export_Type"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(40, 10, 0, 10);
        formatPanel.add(exportTypeHeader, gridBagConstraints);

        // One column, so the three merge radios stack vertically 5 pixels apart.
        mergePanel.setLayout(new java.awt.GridLayout(0, 1, 0, 5));

        mergeOptionGroup.add(emailMergeRadio);
        emailMergeRadio.setSelected(true);
        emailMergeRadio.setText(LocaleUtils.getString("Resources/Contact/LocaleInfo", "EmailMergeWithTemplate"));
        mergePanel.add(emailMergeRadio);

        mergeOptionGroup.add(mailMergeTemplateRadio);
        mailMergeTemplateRadio.setText(LocaleUtils.getString("Resources/Contact/LocaleInfo", "MailMergeWithTemplate"));
        mergePanel.add(mailMergeTemplateRadio);

        mergeOptionGroup.add(mailMergeExternalRadio);
        mailMergeExternalRadio.setText(LocaleUtils.getString("Resources/Contact/LocaleInfo", "MailMergeExternal"));
        mergePanel.add(mailMergeExternalRadio);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
        formatPanel.add(mergePanel, gridBagConstraints);

        selectedContactsHeader.setTitle(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Selected_Contacts"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 10, 0, 10);
        formatPanel.add(selectedContactsHeader, gridBagConstraints);

        contactSourceGroup.add(selectClientsRadio);
        // Hand-picked contacts are the default source, so by default Next from page 0 leads to the
        // selector.
        selectClientsRadio.setSelected(true);
        selectClientsRadio.setText(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Select_clients_to_export"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
        formatPanel.add(selectClientsRadio, gridBagConstraints);

        contactSourceGroup.add(applyFilterRadio);
        applyFilterRadio.setText(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Apply_active_search_filter"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        formatPanel.add(applyFilterRadio, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        // The spacer takes all spare vertical space, which keeps the controls above it at the top
        // of the page.
        gridBagConstraints.weighty = 1.0;
        formatPanel.add(spacerPanel, gridBagConstraints);

        add(formatPanel, "ExportFormatPanel");

        contactsPanel.setLayout(new java.awt.BorderLayout());
        add(contactsPanel, "SelectContactsPanel");

        exportPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        exportPanel.setLayout(new java.awt.BorderLayout());

        includeHeader.setSelected(true);
        includeHeader.setText(mainBundle.getString("Include_header_name"));
        // The header checkbox sits above the field list and is shown only for CSV.
        exportPanel.add(includeHeader, java.awt.BorderLayout.NORTH);

        fieldsPanel.setLayout(new java.awt.BorderLayout());

        // Gives the field list a fixed preferred viewport of 400 by 200.
        fieldScroll.setPreferredSize(new java.awt.Dimension(400, 200));
        fieldScroll.setViewportView(fieldList);

        fieldsPanel.add(fieldScroll, java.awt.BorderLayout.CENTER);

        exportCustomFields.setSelected(true);
        exportCustomFields.setText(mainBundle.getString("Export_Custom_Fields"));
        fieldsPanel.add(exportCustomFields, java.awt.BorderLayout.NORTH);

        exportPanel.add(fieldsPanel, java.awt.BorderLayout.CENTER);

        filenamePanel.setLayout(new java.awt.GridBagLayout());

        filenameLabel.setText(mainBundle.getString("Filename:"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        filenamePanel.add(filenameLabel, gridBagConstraints);

        filenameField.setColumns(20);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        filenamePanel.add(filenameField, gridBagConstraints);

        browseButton.setText(mainBundle.getString("Browse"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 8, 0, 0);
        filenamePanel.add(browseButton, gridBagConstraints);

        charsetLabel.setText(mainBundle.getString("Character_Set:"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        filenamePanel.add(charsetLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        filenamePanel.add(charsetCombo, gridBagConstraints);

        filenameHeader.setTitle(mainBundle.getString("Select_export_filename"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(15, 0, 0, 0);
        filenamePanel.add(filenameHeader, gridBagConstraints);

        // Filename and charset rows sit at the bottom of the export card, below the field list.
        exportPanel.add(filenamePanel, java.awt.BorderLayout.SOUTH);

        add(exportPanel, "ExportPanel");

        templatePanel.setLayout(new java.awt.BorderLayout());
        // This card stays empty until the constructor adds the merge template panel to it.
        add(templatePanel, "SelectTemplatePanel");
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButton applyFilterRadio;
    private javax.swing.JButton browseButton;
    private javax.swing.JLabel charsetLabel;
    /**
     * Index 0 is the default-charset entry; higher indices name an explicit charset.
     */
    private javax.swing.JComboBox charsetCombo;
    private javax.swing.ButtonGroup contactSourceGroup;
    private javax.swing.JPanel contactsPanel;
    private javax.swing.JCheckBox exportCustomFields;
    private javax.swing.JPanel exportPanel;
    private com.uvc.ui.SectionHeader exportTypeHeader;
    private javax.swing.JRadioButton emailMergeRadio;
    private javax.swing.JLabel filenameLabel;
    private javax.swing.JTextField filenameField;
    private com.uvc.ui.SectionHeader filenameHeader;
    private javax.swing.JPanel filenamePanel;
    /**
     * A CheckBoxList created in initComponents; its selected values are the fields passed to the
     * CSV/XML exporter.
     */
    private javax.swing.JList fieldList;
    private javax.swing.JScrollPane fieldScroll;
    private javax.swing.JPanel fieldsPanel;
    private javax.swing.JLabel formatLabel;
    /**
     * Index 0 vCard, 1 CSV, 2 XML; the file extension, the chooser filter and the visible controls
     * all follow this index.
     */
    private javax.swing.JComboBox formatCombo;
    private javax.swing.JPanel formatPanel;
    private javax.swing.JCheckBox includeHeader;
    private javax.swing.JRadioButton mailMergeTemplateRadio;
    private javax.swing.JRadioButton mailMergeExternalRadio;
    private javax.swing.ButtonGroup mergeOptionGroup;
    private javax.swing.JPanel mergePanel;
    private javax.swing.JRadioButton selectClientsRadio;
    private com.uvc.ui.SectionHeader selectedContactsHeader;
    private javax.swing.JPanel spacerPanel;
    private javax.swing.JPanel templatePanel;
    // End of variables declaration//GEN-END:variables
}
