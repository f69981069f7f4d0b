/*
 * A preference page that loads the user's contact display settings into Swing widgets, lets the
 * user edit them, and writes them back into the same ContactSettings object. initializeComponents
 * builds the grid through buildLayout, fills the combo models, and selects each stored value. doOk
 * reads the widgets back: it packs the two type checkboxes into a bit mask and the three colors
 * into a prefixed, tab-separated string. Only when some value differs does it copy all six values
 * into the settings and set the flag that isModified reports. The address book list puts a None
 * entry at index 0 and leaves out the current user.
 */
package app.ui.prefs;

import common.ContactSettings;

import com.uvc.UserContext;
import com.uvc.data.UserInfoData;
import com.uvc.ui.StringComboBox;
import com.uvc.ui.StringComboModel;
import com.uvc.ui.SectionHeader;
import com.uvc.ui.WizardPanel;
import com.uvc.gui.StyledCheckBox;
import com.uvc.gui.color.ColorChooser;
import com.uvc.ui.support.IconLoader;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface.IconType;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import labels.AddressFormat;

/**
 * Panel to set the contact options of a user.
 */
public class ContactOptionsPanel extends AbstractPreferencePanel implements ActionListener
{

    /**
     * Creates a new instance of ContactOptionsPanel
     */
    public ContactOptionsPanel(final UserContext application)
    {
        super();
        this.application = application;

        // The cast requires the context's preference data to be a ContactSettings, or construction
        // fails with a ClassCastException. doOk writes its changes straight into this shared
        // object.
        userPrefs = (ContactSettings) this.application.getUserPreferenceData();
    }

    /**
     * Creates every widget and places it in mainPanel, so it must run before anything reads these
     * fields. Rows are added out of order, and GridBagLayout sorts them by gridy: 0 header, 1 font
     * size, 2 default type, 3 grid style, 6 type checkboxes, 7 and 8 backgrounds, 10 address book.
     * The unused rows 4, 5 and 9 take no height.
     */
    private void buildLayout()
    {
      mainPanel = new WizardPanel();
      fontSizeLabel = new JLabel();
      fontSizeBox = new StringComboBox();
      contactTypesPanel = new WizardPanel();
      homeCheck = new StyledCheckBox();
      businessCheck = new StyledCheckBox();
      defaultTypeLabel = new JLabel();
      defaultTypeBox = new StringComboBox();
      gridStyleLabel = new JLabel();
      gridStyleBox = new StringComboBox();
      basicViewLabel = new JLabel();
      detailedViewLabel = new JLabel();
      optionsGroup = new SectionHeader();
      gridColor = new ColorChooser();
      basicViewColor = new ColorChooser();
      detailedViewColor = new ColorChooser();
      addressBookLabel = new JLabel();
      addressBookBox = new StringComboBox();

      setLayout(new BorderLayout());

      mainPanel.setLayout(new GridBagLayout());

      fontSizeLabel.setLabelFor(fontSizeBox);
      fontSizeLabel.setText(bundle.getString("Font_Size"));
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 20, 0, 0);
      mainPanel.add(fontSizeLabel, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      // REMAINDER stretches the box to the last column, so its right edge lines up with the grid
      // color chooser in column 3.
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(15, 10, 0, 10);
      mainPanel.add(fontSizeBox, gridBagConstraints);

      contactTypesPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 5));

      homeCheck.setText(bundle.getString("Home"));
      contactTypesPanel.add(homeCheck);

      businessCheck.setText(bundle.getString("Business"));
      contactTypesPanel.add(businessCheck);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 6;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(15, 20, 0, 9);
      mainPanel.add(contactTypesPanel, gridBagConstraints);

      defaultTypeLabel.setLabelFor(defaultTypeBox);
      defaultTypeLabel.setText(bundle.getString("Default_Type:"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 20, 0, 0);
      mainPanel.add(defaultTypeLabel, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      mainPanel.add(defaultTypeBox, gridBagConstraints);

      gridStyleLabel.setLabelFor(gridStyleBox);
      gridStyleLabel.setText(bundle.getString("Grid_Style:"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 20, 0, 0);
      mainPanel.add(gridStyleLabel, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 3;
      // Spans only columns 1 and 2, leaving column 3 on this row for gridColor.
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(10, 10, 0, 0);
      mainPanel.add(gridStyleBox, gridBagConstraints);

      basicViewLabel.setText(bundle.getString("BasicView_Background:"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 7;
      // The label spans columns 0 and 1, so the matching color chooser sits in column 2.
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 20, 0, 0);
      mainPanel.add(basicViewLabel, gridBagConstraints);

      detailedViewLabel.setText(bundle.getString("DetailedView_Background:"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 8;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 20, 0, 0);
      mainPanel.add(detailedViewLabel, gridBagConstraints);

      optionsGroup.setTitle(bundle.getString("Options"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(15, 10, 0, 10);
      // Row 0 spans the full width, so the header sits above every option row.
      mainPanel.add(optionsGroup, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      mainPanel.add(gridColor, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 7;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 10, 0, 0);
      mainPanel.add(basicViewColor, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 8;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 10, 0, 0);
      mainPanel.add(detailedViewColor, gridBagConstraints);

      addressBookLabel.setText(bundle.getString("DefaultAddressBook"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 10;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 20, 0, 0);
      mainPanel.add(addressBookLabel, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 10;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 0.5;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      mainPanel.add(addressBookBox, gridBagConstraints);

      // Placed at NORTH so the grid keeps its preferred height at the top rather than stretching
      // to fill the dialog.
      add(mainPanel, BorderLayout.NORTH);

    }

    @Override
    protected void initializeComponents()
    {
        buildLayout();
        // Set after buildLayout because contactTypesPanel is created there.
        contactTypesPanel.setBorder(new TitledBorder(bundle.getString("DefaultContactAddressTypes")));

        // Array order defines the stored index: Personal is 0, Business 1, Prospect 2. The same
        // holds for gridStyle below: None 0, Vertical 1, Horizontal 2, Both 3.
        String[] defType = new String[]{bundle.getString("Personal"),
                                        bundle.getString("Business"),
                                        bundle.getString("Prospect")};

        String[] gridStyle = new String[]{LocaleUtils.getString("Resources/LocaleInfo", "None")
                 , LocaleUtils.getString("Resources/LocaleInfo", "Vertical_Grids")
                 , LocaleUtils.getString("Resources/LocaleInfo", "Horizontal_Grids")
                 , LocaleUtils.getString("Resources/LocaleInfo", "Both")};

        fontSizeBox.setModel(new StringComboModel(AddressFormat.getStringArray("FontSizeText"), true));
        defaultTypeBox.setModel(new StringComboModel(defType, true));
        gridStyleBox.setModel(new StringComboModel(gridStyle, true));

        // Stored indexes are applied as they are, with no range check here.
        fontSizeBox.setSelectedIndex(userPrefs.fontSizeIndex);
        defaultTypeBox.setSelectedIndex(userPrefs.defaultContactType);
        gridStyleBox.setSelectedIndex(userPrefs.gridStyleIndex);

        // bit 1 is home, bit 2 is business
        homeCheck.setSelected((userPrefs.contactTypeFlags & 1) > 0);
        // A flag value of 3 checks both boxes, 2 checks only Business, and 0 checks neither.
        businessCheck.setSelected((userPrefs.contactTypeFlags & 2) > 0);

        // Defaults are set first, so they remain when the stored string is missing, too short, or
        // fails to parse.
        basicViewColor.setColor(Color.white, null);
        detailedViewColor.setColor(Color.white, null);
        gridColor.setColor(UIManager.getColor("Table.gridColor"), null);

        if ((userPrefs.colorSettings != null) &&
                (userPrefs.colorSettings.length() >= 3))
        {
            // substring(3) skips the three-character prefix that doOk writes. For example, "V1
            // 100\t200\t300" splits into 100 for basic, 200 for detailed and 300 for the grid.
            String[] colors = StringUtils.split(userPrefs.colorSettings.substring(3), '\t');
            // Parse or index errors are swallowed, and values already set stay. With only two
            // entries, basic and detailed are set, colors[2] throws, and the grid keeps its UI
            // default.
            try
            {
                basicViewColor.setValue(Integer.parseInt(colors[0]));
                detailedViewColor.setValue(Integer.parseInt(colors[1]));
                gridColor.setValue(Integer.parseInt(colors[2]));
            }
            catch (Throwable t) {}
        }

        int selectedIndex = 0;
        // This None entry makes combo index 0 mean no default book, which doOk turns into user
        // code 0.
        userList.add(new UserInfoData(0, 0, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "None"))); // index 0 stands for no
                                                                                                                 // default address book
        List users = userPrefs.getUsers(0, true, true);
        int userCode = 0;
        for (Object user : users)
        {
            userCode = ((UserInfoData) user).getUserCode();
            // The current user's own entry is skipped, so it never appears in the list.
            if (userCode == application.getGlobalPool().getUserIDCode())
            {
                continue;
            }

            if (userCode == userPrefs.defaultAddressBookCode)
            {
                // The size before the add is the index this entry will get. With None at 0, a
                // match on the second kept user gives index 2. With no match, the selection stays
                // 0, which is None.
                selectedIndex = userList.size();
            }
            userList.add(user);
        }
        addressBookBox.setModel(new StringComboModel(userList));

        addressBookBox.setSelectedIndex(selectedIndex);

        // the basic view background option is hidden
        basicViewLabel.setVisible(false);
        basicViewColor.setVisible(false);

        // parentDialog comes from the superclass; this copies its left-to-right or right-to-left
        // orientation onto every child widget.
        applyComponentOrientation(parentDialog.getComponentOrientation());
        this.validate();
    }

    /**
     * {@inheritDoc }
     */
    public boolean doOk(boolean strictValidation)
    {
        // An uninitialized page has no widgets, so it reports success and leaves the settings
        // untouched.
        if (!bInitialized)
        {
            return true;
        }

        int fontIndex = fontSizeBox.getSelectedIndex();
        int defIndex = defaultTypeBox.getSelectedIndex();
        int gridIndex = gridStyleBox.getSelectedIndex();
        int typeFlags = 0;

        if (homeCheck.isSelected())
        {
            typeFlags |= 1;
        }
        if (businessCheck.isSelected())
        {
            typeFlags |= 2;
        }

        int userCode = 0;
        // Index 0 is the None entry and keeps code 0; any other selection is a UserInfoData from
        // userList.
        if (addressBookBox.getSelectedIndex() > 0)
        {
            userCode = ((UserInfoData) addressBookBox.getSelectedItem()).getUserCode();
        }

        // Builds the format that initializeComponents parses: "V1 " then basic, detailed and grid
        // values separated by tabs, for example "V1 100\t200\t300".
        String colorSettings = "V1 " + basicViewColor.getValue() + "\t";
        colorSettings += detailedViewColor.getValue() + "\t";
        colorSettings += gridColor.getValue();

        // A null stored color string never equals the built one, so it always counts as a change.
        // When any of the six values differs, all six are written together.
        if ((userPrefs.fontSizeIndex != fontIndex) ||
            (userPrefs.defaultContactType != defIndex) ||
            (userPrefs.gridStyleIndex != gridIndex) ||
            (userPrefs.contactTypeFlags != typeFlags) ||
            !colorSettings.equals(userPrefs.colorSettings) ||
            (userPrefs.defaultAddressBookCode != userCode))
        {
            // Stays true for the rest of this panel's life once set, even if a later doOk finds no
            // difference.
            modified = true;

            userPrefs.fontSizeIndex = fontIndex;
            userPrefs.defaultContactType = defIndex;
            userPrefs.gridStyleIndex = gridIndex;
            userPrefs.contactTypeFlags = typeFlags;
            userPrefs.colorSettings = colorSettings;
            userPrefs.defaultAddressBookCode = userCode;
        }

        return (true);
    }

    /**
     * {@inheritDoc }
     */
    public String getTitle()
    {
        // Resource key looked up in the contact bundle, with the backslash as part of the key.
        return(bundle.getString("Contact\\Contact_Options"));
    }

    /**
     * {@inheritDoc }
     */
    public boolean isModified(int operation)
    {
        // Operation 1 asks whether this page changed the settings. Since ignoreDefaults is a final
        // false, the answer is simply modified. All other operation codes get false.
        if (operation == 1)
        {
            return(modified && !ignoreDefaults);
        }
        else if (operation == 2)
        {
            return(false);
        }
        return(false);
    }


    /**
     * {@inheritDoc }
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        ae.getActionCommand();

    }

    /**
     * {@inheritDoc }
     */
    public ImageIcon getIcon(IconType type)
    {
        // Only the large icon is supplied; every other size returns null.
        if (type == IconType.LARGE)
        {
            return IconLoader.load("SpecialViewABIcon");
        }
        return null;
    }


    /**
     * The widgets are created in buildLayout and stay null until initializeComponents runs.
     */
    private ColorChooser basicViewColor;
    private JLabel basicViewLabel;
    private JComboBox defaultTypeBox;
    private JPanel contactTypesPanel;
    private ColorChooser detailedViewColor;
    private JComboBox fontSizeBox;
    private JComboBox gridStyleBox;
    private JLabel detailedViewLabel;
    private JLabel fontSizeLabel;
    private JLabel defaultTypeLabel;
    private JLabel gridStyleLabel;
    private JLabel addressBookLabel;
    private JPanel mainPanel;
    private JComboBox addressBookBox;
    private JCheckBox businessCheck;
    private JCheckBox homeCheck;
    private SectionHeader optionsGroup;
    private ColorChooser gridColor;

    /**
     * Set by doOk when any value differs and read by isModified.
     */
    private boolean modified = false;
    private final boolean ignoreDefaults = false;

    /**
     * Holds the None entry followed by the kept users in list order, so a position here equals the
     * combo index used in doOk.
     */
    private final ArrayList userList = new ArrayList();

    /**
     * Supplies the labels, titles and default type names for this page.
     */
    private final ResourceBundle bundle = AddressFormat.getBundle("Resources/Contact/LocaleInfo");

    private final UserContext application;
    /**
     * Preference object shared with the user context; doOk updates its fields in place.
     */
    private final ContactSettings userPrefs;
}
