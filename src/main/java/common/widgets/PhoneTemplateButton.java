package common.widgets;

import common.PhoneFormatter;

import com.uvc.ui.PhoneField;
import com.uvc.utils.LocaleUtils;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Chooses the phone template of an address: 0 uses the user's default
 * phone format, n uses phone format n - 1. The numbers of the bound phone
 * fields are shown in the chosen format.
 */
public class PhoneTemplateButton extends JButton {
    private final JPopupMenu menu = new JPopupMenu();
    private PhoneField[] fields = new PhoneField[0];
    private int defaultFormat;
    private int template;

    public PhoneTemplateButton() {
        super("#");
        JMenuItem defaultItem = new JMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Default_Format"));
        defaultItem.addActionListener(e -> setTemplate(0));
        menu.add(defaultItem);
        for (int i = 0; i < PhoneFormatter.formats.length; i++) {
            final int choice = i + 1;
            String pattern = PhoneFormatter.formats[i];
            JMenuItem item = new JMenuItem(pattern.length() > 0 ? pattern
                    : LocaleUtils.getString("Resources/Contact/LocaleInfo", "As_Entered"));
            item.addActionListener(e -> setTemplate(choice));
            menu.add(item);
        }
        addActionListener(e -> menu.show(this, 0, getHeight()));
    }

    public static int getDefaultTemplate() {
        return 0;
    }

    /** The fields whose numbers follow the template, and the default format. */
    public void setPhoneFields(PhoneField phone, PhoneField phone2, PhoneField fax, int defaultFormat) {
        fields = new PhoneField[] { phone, phone2, fax };
        this.defaultFormat = defaultFormat;
        applyFormat();
    }

    /** Whether the template is not one of the templates. */
    public boolean isTemplateInvalid(int template, String phone) {
        return template < 0 || template > PhoneFormatter.formats.length;
    }

    public void setTemplate(int template) {
        this.template = template;
        applyFormat();
    }

    public int getTemplate() {
        return template;
    }

    private void applyFormat() {
        int format = template == 0 ? defaultFormat : template - 1;
        for (PhoneField field : fields)
            if (field != null) {
                String number = field.getValue(true);
                if (number != null && number.length() > 0)
                    field.setValue(PhoneFormatter.format(number, format));
            }
    }
}
