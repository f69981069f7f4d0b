/*
 * Adapts the shared address formatter's table editing to contact search criteria, with custom
 * handling for three field ids: 15 (Personal/Business), 18 (Categories) and 22 (Service_Profile).
 * For those fields, getCellComponent fills the inherited combo box, setFieldValue copies its
 * selection back into the criterion, and getDisplayValue turns stored values into text.
 * resetComboBox swaps combo renderers as the fields change. Other fields and columns go to the
 * superclass. fieldDescriptors lists the searchable contact fields with their localized labels,
 * ids and editor kinds.
 */
package contacts;

import common.ContactSettings;
import common.ServiceProfile;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.StringComboModel;
import com.uvc.gui.check.CheckBoxRenderer;
import com.uvc.utils.LocaleUtils;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ListCellRenderer;

public class ContactFieldEditor extends common.AddressFormatter {
  private final ContactModule owner;
  private final ContactSettings userPrefs;
  /**
   * Renderer seen on the combo before any category check box renderer replaced it, restored by
   * resetComboBox.
   */
  private ListCellRenderer defaultRenderer;

  /**
   * Declared above fieldDescriptors on purpose: field initializers run in textual order, so both
   * bundles exist before the descriptor labels are read.
   */
  private final ResourceBundle mainLocale = labels.AddressFormat
      .getBundle("Resources/LocaleInfo");
  private final ResourceBundle contactLocale = labels.AddressFormat
      .getBundle("Resources/Contact/LocaleInfo");

  public ContactFieldEditor(ContactModule owner, AbstractApplication app) {
    super(0, app);
    this.owner = owner;
    userPrefs = (ContactSettings) app.getUserPreferenceData();
  }

  @Override
  public String getDisplayValue(common.SearchCriterion t) {
    // The stored value is a 1-based index into PersonalBusinessText, and -1 means unset; for
    // example, a stored 2 shows the array's second string. An index out of range, or a failed
    // lookup, is swallowed and shows as "".
    if (t.fieldId == 15) {
      try {
        int code = t.getValue();
        if (code == -1)
          return "";
        return labels.AddressFormat.getStringArray("PersonalBusinessText")[code - 1];
      } catch (Throwable err) {
      }
      return "";
    } else if (t.fieldId == 22) {
      try {
        int id = t.getValue();
        if (id == -1)
          return "";
        // A profile id not known to the user's settings shows as empty text.
        ServiceProfile profile = userPrefs.getProfile(id);
        return profile == null ? "" : profile.toString();
      } catch (Throwable err) {
      }
      return "";
    }
    return super.getDisplayValue(t);
  }

  @Override
  public boolean setFieldValue(common.SearchCriterion t, Object object) {
    if (t.fieldId == 15) {
      // Saves the selected combo index plus one, so an empty selection (-1) is saved as 0.
      t.setValue(comboBox.getSelectedIndex() + 1);
    } else if (t.fieldId == 18) {
      com.uvc.gui.check.FieldItem item = (com.uvc.gui.check.FieldItem) comboBox.getSelectedItem();
      if (item == null)
        return false;
      String str;
      // Toggles the clicked category in the criterion text: an item that is not yet checked is
      // added, and a checked one is removed.
      if (!item.isSelected())
        str = common.CategoryPicker.addCategory((String) t.getValue(), item.getValue());
      else
        str = common.CategoryPicker.removeCategory((String) t.getValue(), item.getValue());
      t.setText(str);
    } else if (t.fieldId == 22) {
      ServiceProfile profile = (ServiceProfile) comboBox.getSelectedItem();
      // With no profile selected, 0 is saved.
      t.setValue(profile != null ? profile.id : 0);
    } else
      return super.setFieldValue(t, object);
    return true;
  }

  @Override
  protected void resetComboBox() {
    super.resetComboBox();
    // Put back the plain renderer if the category check box renderer is still installed
    if (comboBox.getRenderer() instanceof CheckBoxRenderer) {
      // The check box renderer is installed only by the category editor. The next field falls back
      // to the saved renderer, or to a new plain one if none was saved yet.
      comboBox.setRenderer(defaultRenderer != null ? defaultRenderer : new DefaultListCellRenderer());
    } else
      defaultRenderer = comboBox.getRenderer();
  }

  @Override
  public javax.swing.table.TableCellEditor getCellEditor(common.SearchCriterion t, int column) {
    // Only the value column (2) of the three custom fields uses the shared combo editor, and every
    // other cell uses the inherited editor.
    if (column != 2
        || (t.fieldId != 15 && t.fieldId != 18 
            && t.fieldId != 22)) 
      return super.getCellEditor(t, column);

    return comboEditor;
  }

  @Override
  public Component getCellComponent(common.SearchCriterion t, int column) {
    // Clears the shared editor before each request, because the combo box is reused for every
    // custom field.
    clearEditor();
    if ((column == 0 || column == 1))
      return super.getCellComponent(t, column);

    if (t.fieldId == 15) {
      try {
        resetComboBox();
        comboBox.setModel(new StringComboModel(labels.AddressFormat
            .getStringArray("PersonalBusinessText"), true));
        comboBox.setEditable(false);
        int code = t.getValue();
        // Maps the 1-based stored code back to a combo index. A value of -1 gives index -2, whose
        // exception the catch below absorbs.
        comboBox.setSelectedIndex(code - 1);
      } catch (Throwable err) {
      }
      return comboBox;
    } else if (t.fieldId == 18) {
      try {
        resetComboBox();
        comboBox.setRenderer(new CheckBoxRenderer(true, false));
        comboBox.setEditable(false);
        // Uses the categories held by the owning module as choices and marks the ones already in
        // the criterion text.
        common.ComboSupport.selectItem(comboBox, owner.getCategories(), (String) t.getValue());
      } catch (Throwable err) {
      }
      return comboBox;
    } else if (t.fieldId == 22) {
      try {
        resetComboBox();
        comboBox.setModel(new StringComboModel(userPrefs.getProfiles(false, false), true));
        comboBox.setEditable(false);
        int id = t.getValue();
        ServiceProfile profile = userPrefs.getProfile(id);
        if (profile != null)
          comboBox.setSelectedItem(profile);
        else
          comboBox.setSelectedIndex(-1);
      } catch (Throwable err) {
      }
      return comboBox;
    }
    return super.getCellComponent(t, column);
  }
  
  /**
   * Pairs each label with a field id and an editor kind, and ids 15, 18 and 22 match the special
   * cases above. The final entry, with id -1, is the "Select custom field..." choice.
   */
  private final common.ContactFieldDescriptor[] fieldDescriptors = {
      new common.ContactFieldDescriptor(contactLocale.getString("Name"), 0,
          common.FieldKind.TEXT),
      new common.ContactFieldDescriptor(contactLocale.getString("Contact_Notes"), 1,
          common.FieldKind.MULTILINE),
      new common.ContactFieldDescriptor(contactLocale.getString("Birthday_Date"),
          2, common.FieldKind.DATE),
      new common.ContactFieldDescriptor(mainLocale.getString("Phone"), 3,
          common.FieldKind.TEXT),
      new common.ContactFieldDescriptor(contactLocale.getString("Email"), 6,
          common.FieldKind.TEXT),
      new common.ContactFieldDescriptor(contactLocale.getString("Company"),
          9, common.FieldKind.TEXT),
      new common.ContactFieldDescriptor(contactLocale.getString("URL"), 10,
          common.FieldKind.TEXT),
      new common.ContactFieldDescriptor(contactLocale.getString("Fax"), 12,
          common.FieldKind.TEXT),
      new common.ContactFieldDescriptor(contactLocale.getString("Pager"), 14,
          common.FieldKind.TEXT),
      new common.ContactFieldDescriptor(contactLocale.getString("Personal/Business"),
          15, common.FieldKind.LIST),
      new common.ContactFieldDescriptor(contactLocale.getString("Home_Address"), 16,
          common.FieldKind.TEXT),
      new common.ContactFieldDescriptor(contactLocale.getString("Business_Address"),
          17, common.FieldKind.TEXT),
      new common.ContactFieldDescriptor(LocaleUtils.getText("Categories"), 18,
          common.FieldKind.LIST),
      new common.ContactFieldDescriptor(contactLocale.getString("Country"), 20,
          common.FieldKind.TEXT),
      new common.ContactFieldDescriptor(contactLocale.getString("Prov./State"), 21,
          common.FieldKind.TEXT),
      new common.ContactFieldDescriptor(contactLocale.getString("Service_Profile"),
          22, common.FieldKind.LIST),
      new common.ContactFieldDescriptor(contactLocale.getString("Review_Date"),
          23, common.FieldKind.DATE),
      new common.ContactFieldDescriptor(LocaleUtils.getString("Resources/LocaleInfo", "Select_Custom_Field..."),
          -1, common.FieldKind.LIST),

  };

  /**
   * @return Returns the fieldDescriptors.
   */
  public common.ContactFieldDescriptor[] getFieldDescriptors() {
    return fieldDescriptors;
  }

}
