/*
 * Edits one postal address. loadAddress copies an AddressRecord into the street, city, postal,
 * province and country inputs. setDefaults fills an empty form with a default country and
 * province, and saveAddress writes changed values back and counts them. The country decides which
 * province input is shown: for CAN or USA the province combo box appears, otherwise a free-text
 * field, and setProvinceFieldsVisible keeps exactly one of them (with its label) visible. The
 * defaults stay in fields so saveAddress can skip values that are only those defaults, and ticking
 * the mailing checkbox fires a property change on the owner component.
 */
package contacts;

import labels.AddressFormat;

import com.uvc.ui.LengthLimitDocument;
import com.uvc.ui.SimpleCheckBox;
import com.uvc.ui.SimpleTextArea;
import com.uvc.ui.SimpleTextField;
import com.uvc.ui.UVCCodeComboBox;
import com.uvc.ui.WizardPanel;
import com.uvc.utils.UVCLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

import model.data.AddressRecord;

/**
 * Panel for editing a postal address.
 */
public class AddressPanel extends WizardPanel implements ActionListener, PropertyChangeListener {

	/**
	 * The resource bundle.
	 */
	private final ResourceBundle bundle = AddressFormat.getBundle("Resources/Contact/LocaleInfo");

	/* mailing address checkbox actionlistener to propertyowner */
	private final JComponent propertyOwner;

	/**
	 * Creates new form AddressPanel
	 */
	public AddressPanel(JComponent propertyOwner) {
		// initComponents must run first, because it creates mailingCheck and countryBox, which the
		// following lines use.
		initComponents();
		// actionPerformed checks for this action command before it notifies the owner.
		mailingCheck.setActionCommand("SelectAction");
		mailingCheck.addActionListener(this);

		// propertyOwner may be null, and actionPerformed then fires nothing.
		this.propertyOwner = propertyOwner;
		// Property changes of the country box reach propertyChange, which switches the province
		// inputs to match the country.
		countryBox.addPropertyChangeListener(this);
	}
	/**
	 *  creates a mask formatter, or null if the mask is invalid
	 */
	protected MaskFormatter createFormatter(String s) {
		// On a malformed mask the ParseException is logged and null is returned, so callers must
		// check for null.
		MaskFormatter formatter = null;
		try {
			formatter = new MaskFormatter(s);
		} catch (ParseException exc) {
			UVCLogger.logException(exc, "formatter is bad: " + exc.getMessage(), false);
		}
		return formatter;
	}

    @Override
	public boolean requestFocusInWindow() {
		// Focus is passed to the street area rather than kept on the panel.
		return addressArea.requestFocusInWindow();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		addressLabel = new JLabel();
		cityField = new SimpleTextField();
		cityLabel = new JLabel();
		postalLabel = new JLabel();
		countryLabel = new JLabel();
		countryBox = new UVCCodeComboBox(AddressFormat.getStringArray("CountryText"), 3);
		provinceLabel = new JLabel();
		provinceBox = new UVCCodeComboBox(AddressFormat.getStringArray("ProvinceText"), 2);
		addressScroll = new JScrollPane();
		addressArea = new SimpleTextArea();
		provinceText = new SimpleTextField();
		provinceTextLabel = new JLabel();
		postalField = new SimpleTextField();
		mailingCheck = new SimpleCheckBox();
		filler = new WizardPanel();

		// Labels sit in column 0 spanning five columns and inputs in column 5. The rows are street
		// 0-1, city 2, province combo 4, province text 5, postal 6, country 7 and mailing checkbox
		// 9.
		setLayout(new GridBagLayout());

		addressLabel.setLabelFor(addressArea);
		addressLabel.setText(bundle.getString("Address:"));
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;

		add(addressLabel, gridBagConstraints);

		cityField.setColumns(15);
		cityField.setDocument(new LengthLimitDocument(50, false));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 10, 0, 0);
		add(cityField, gridBagConstraints);
		cityLabel.setLabelFor(cityField);

		cityLabel.setText(bundle.getString("City:"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(cityLabel, gridBagConstraints);

		postalLabel.setLabelFor(postalField);
		postalLabel.setText(bundle.getString("Postal/Zip:"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(postalLabel, gridBagConstraints);

		countryLabel.setLabelFor(countryBox);
		countryLabel.setText(bundle.getString("Country:"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(countryLabel, gridBagConstraints);

		countryBox.setMinimumSize(new Dimension(200, 25));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		// Together with the filler's 0.6 weight, this weight decides how spare width is split
		// between the input column and the empty filler column.
		gridBagConstraints.weightx = 0.4;
		gridBagConstraints.insets = new Insets(5, 10, 0, 0);
		add(countryBox, gridBagConstraints);

		provinceLabel.setLabelFor(provinceBox);
		provinceLabel.setText(bundle.getString("Prov./State:"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(provinceLabel, gridBagConstraints);

		provinceBox.setMinimumSize(new Dimension(200, 25));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 10, 0, 0);
		add(provinceBox, gridBagConstraints);

		addressScroll.setPreferredSize(new Dimension(50, 36));
		addressArea.setColumns(1);
		addressArea.setDocument(new LengthLimitDocument(255, false));
		addressScroll.setViewportView(addressArea);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// The street area spans two rows and is at least 40 pixels taller than its minimum. It is
		// the only component with a weighty, so it alone takes spare height.
		gridBagConstraints.ipady = 40;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		add(addressScroll, gridBagConstraints);

		provinceText.setColumns(1);
		provinceText.setDocument(new LengthLimitDocument(50, false));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 10, 0, 0);
		add(provinceText, gridBagConstraints);

		provinceTextLabel.setLabelFor(provinceText);
		provinceTextLabel.setText(bundle.getString("Prov./State:"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(provinceTextLabel, gridBagConstraints);

		postalField.setColumns(6);
		postalField.setDocument(new LengthLimitDocument(20, true));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 10, 0, 0);
		add(postalField, gridBagConstraints);

		mailingCheck.setText(bundle.getString("This_is_the_mailing_address"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 10, 0, 0);
		add(mailingCheck, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridheight = 4;
		gridBagConstraints.weightx = 0.6;
		// This empty panel sits beside rows 4-7 and takes a share of the spare width.
		add(filler, gridBagConstraints);

	}
	public void actionPerformed(ActionEvent aevt) {

		// The owner receives MailingAddressFlag changing from 0 to 1, values that differ, so the
		// event is not dropped as a no-op.
		if("SelectAction" == aevt.getActionCommand() ){
			if (propertyOwner != null) {
				propertyOwner.firePropertyChange("MailingAddressFlag", 0, 1);
			}
		}
	}
	void setMailingAddress(boolean t) {
		mailingCheck.setSelected(t);
	}
	boolean isMailingAddress() {
		return mailingCheck.isSelected();
	}
	void loadAddress(AddressRecord a) {
		// Both the province code and the province name are loaded, even though only one of their
		// inputs will be visible.
		addressArea.setText(a.street);
		cityField.setText(a.city);
		postalField.setText(a.postalCode);

		provinceBox.setSelectedItem(a.provinceCode);
		provinceText.setText(a.provinceName);
		// a.country must be non-null. An empty country hides the province combo and shows the
		// free-text field; otherwise only the country is selected here, and province visibility is
		// left to propertyChange.
		if (a.country.length() == 0) {
			this.setProvinceFieldsVisible(false);
		} else {
			countryBox.setSelectedItem(a.country);
		}
	}
	void setDefaults(String c, String p) {
		// The defaults are stored even when the form is not blank, because saveAddress compares
		// against them in every case.
		country = c;
		province = p;
		// Defaults apply only to a blank form: if the street, the city or the selected country
		// code already has text, no input is changed.
		if (addressArea.getText().length() > 0 ||
				cityField.getText().length() > 0 ||
				((UVCCodeComboBox )countryBox).getSelectedCode().length() > 0) {
			//non blank fields present at start so we'll leave it alone.
		} else {
			if (c == null || c.length() == 0) {
				this.setProvinceFieldsVisible(false);
			} else {
				countryBox.setSelectedItem(c);
			}
			// The test ignores case: setDefaults("usa", "NY") selects NY in the combo box, while a
			// null country or setDefaults("FRA", "Alsace") puts the province into the text field.
			if (c != null && ("CAN".compareToIgnoreCase(c) == 0 || "USA".compareToIgnoreCase(c) == 0)) {
				provinceBox.setSelectedItem(p);
			} else {
				provinceText.setText(p);
			}
		}
	}

	/**
	 * Both stay null until setDefaults is called, and then the default test in saveAddress never
	 * matches, so no saved value is skipped as a default.
	 */
	private String country;
	private String province;

	/**
	 * shows the expected province fields
	 */
	private void setProvinceFieldsVisible(boolean show) {
		// The combo box and the text field are toggled opposite each other along with their
		// labels, so exactly one province input shows.
		provinceBox.setVisible(show);
		provinceText.setVisible(!show);
		provinceLabel.setVisible(show);
		provinceTextLabel.setVisible(!show);
	}

	/**
	 * Copies each input that differs from the record into it, marks that field dirty and returns
	 * how many changes were counted; newC is true for a new contact.
	 */
	int saveAddress(AddressRecord record, boolean newC) {
		int i = 0;
		String s = addressArea.getText();
		// bAddr stays true only while street, city and postal code are all blank, and once it
		// turns false it stays false.
		boolean bAddr = s.length() == 0;
		if ( ! s.equals(record.street)) {
			record.street = s;
			record.setFieldDirty("Address", true);
			// On a new contact, a changed field is counted only if it has text, though it is still
			// written and marked dirty.
			if (! newC || s.length() > 0) {
				i++;
			}
		}
		s = cityField.getText();
		// Example: with a blank street and the city "Oslo", bAddr turns false here, and the postal
		// step keeps it false.
		bAddr = bAddr ? s.length() == 0 : bAddr;
		if (! s.equals(record.city)) {
			record.city = s;
			record.setFieldDirty("City", true);
			if (! newC || s.length() > 0) {
				i++;
			}
		}
		s = postalField.getText();
		bAddr = bAddr ? s.length() == 0 : bAddr;
		if (! s.equals(record.postalCode)) {
			record.postalCode = s;
			record.setFieldDirty("PostalCode", true);
			if (! newC || s.length() > 0) {
				i++;
			}
		}

		s = ((UVCCodeComboBox )provinceBox).getSelectedCode();
		// The hidden province input is ignored, so only the one that matches the country is saved.
		if (provinceBox.isVisible() && ! s.equals(record.provinceCode)) {
			// Province and country are saved only if the existing record already held a value, the
			// value differs from the setDefaults default, or some street, city or postal text
			// exists.
			if ((! newC && record.provinceCode.length() > 0) ||
					(! s.equals(province)) ||
					! bAddr) {
				i++;
				record.provinceCode = s;
				record.setFieldDirty("Province", true);
			}
		}
		s = provinceText.getText();
		// The text field follows the same rule as the combo box and is compared against the same
		// province default.
		if (provinceText.isVisible() && ! s.equals(record.provinceName)) {
			if ((! newC && record.provinceName.length() > 0) ||
					(! s.equals(province)) ||
					! bAddr) {
				i++;
				record.provinceName = s;
				record.setFieldDirty("ProvinceText", true);
			}
		}
		s = ((UVCCodeComboBox )countryBox).getSelectedCode();
		if (! s.equals(record.country)) {
			// Example: a new contact with blank text, a record country of "" and a selected CAN
			// that equals the default CAN is left unchanged and adds nothing to the count, so a
			// default alone does not make the record edited.
			if ((! newC && record.country.length() > 0) ||
					(! s.equals(country)) ||
					! bAddr) {
				i++;
				record.country = s;
				record.setFieldDirty("Country", true);
			}
		}
		// A field that was written but not counted under the new-contact rule does not add to this
		// total.
		return i;
	}
	/**
	 *  shows the province fields that fit the given country
	 */
	private void updateProvinceFields(String c) {
		boolean b = false;
		// Any other country, including one that differs only in case from neither code, shows the
		// free-text field.
		if ("CAN".compareToIgnoreCase(c) == 0 ||
				"USA".compareToIgnoreCase(c) == 0) {
			b = true;
		}
		this.setProvinceFieldsVisible(b);
	}
    @Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only the country box is listened to, and of its property changes only the text-change
		// event is handled.
		if ("UVCCodeComboBox.textChanged".equals(evt.getPropertyName())) {
			updateProvinceFields(((UVCCodeComboBox )countryBox).getSelectedCode());
		}

	}

	private JTextArea addressArea;
	private JScrollPane addressScroll;
	private JLabel addressLabel;
	private JTextField cityField;
	private JLabel cityLabel;
	private JLabel postalLabel;
	private JLabel countryLabel;
	/**
	 * Declared as JComboBox but created as UVCCodeComboBox in initComponents; the casts that read
	 * selected codes depend on that.
	 */
	private JComboBox countryBox;
	private JLabel provinceLabel;
	private JComboBox provinceBox;
	private JCheckBox mailingCheck;
	private JPanel filler;
	private JTextField postalField;
	private JTextField provinceText;
	private JLabel provinceTextLabel;
}
