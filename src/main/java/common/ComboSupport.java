package common;

import com.uvc.data.CategoryData;
import com.uvc.gui.check.FieldItem;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Fills a check-box combo with the categories, the ones of a category list
 * checked.
 */
public final class ComboSupport {
    private ComboSupport() {
    }

    public static void selectItem(JComboBox comboBox, CategoryData[] categories, String categoryList) {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (CategoryData category : categories)
            model.addElement(new FieldItem(category.getName(), CategoryPicker.contains(categoryList, category.getName())));
        comboBox.setModel(model);
    }
}
