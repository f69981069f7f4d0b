/*
 * Shows one check box per category of a view type and turns the choices into a new comma-separated
 * category list for each given contact. The boxes start checked from the given lists. OK rewrites
 * a copy of those lists with the static helpers addCategory and removeCategory, which other code
 * can also call. The caller reads isConfirmed and getCategories after the dialog closes.
 */
package common;

import com.uvc.UserContext;
import com.uvc.data.CategoryData;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;

/**
 * Chooses the categories of one or more contacts: a category is checked
 * when every contact has it; on OK the checked categories are added to
 * each contact's list and the unchecked ones removed.
 */
public class CategoryPicker extends JDialog {
    /**
     * A copy of the given lists, changed only by OK, so the caller's array stays untouched and
     * after Cancel the result still equals the input.
     */
    private final String[] result;
    private final JCheckBox[] boxes;
    private boolean confirmed;

    public CategoryPicker(Frame owner, boolean modal, CategoryData.ViewType viewType, String[] categoryLists,
            UserContext context) {
        super(owner, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Categories"), true);
        result = categoryLists.clone();
        CategoryData[] categories = context.getUserPreferenceData().getCategoryData(viewType);
        JPanel list = new JPanel(new GridLayout(0, 1));
        boxes = new JCheckBox[categories.length];
        for (int i = 0; i < categories.length; i++) {
            // A box is checked only when there is at least one list and every list holds the
            // category; with no contacts, every box starts unchecked.
            boolean all = categoryLists.length > 0;
            for (String categoryList : categoryLists)
                all &= contains(categoryList, categories[i].getName());
            boxes[i] = new JCheckBox(categories[i].getName(), all);
            list.add(boxes[i]);
        }
        JButton okButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "OK"));
        okButton.addActionListener(e -> {
            // Every box is applied to every list. A category held by only some contacts therefore
            // starts unchecked, and if it is left so, it is removed from all of them.
            for (int i = 0; i < result.length; i++)
                for (JCheckBox box : boxes)
                    result[i] = box.isSelected() ? addCategory(result[i], box.getText())
                            : removeCategory(result[i], box.getText());
            confirmed = true;
            dispose();
        });
        JButton cancelButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Cancel"));
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(okButton);
        buttons.add(cancelButton);
        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(okButton);
        setSize(300, 360);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /** The new category list of each contact, in the order given. */
    public String[] getCategories() {
        return result;
    }

    /** Shows the dialog over the window of rootPane; then runs onClose (if any). */
    public void showDialog(JRootPane rootPane, Runnable onClose, boolean resizable) {
        setResizable(resizable);
        setLocationRelativeTo(rootPane);
        // The dialog is always built modal, so this call returns only after OK, Cancel or closing,
        // and onClose then sees the final result.
        setVisible(true);
        if (onClose != null)
            onClose.run();
    }

    static boolean contains(String categoryList, String category) {
        if (categoryList == null)
            return false;
        // Items are trimmed and compared exactly, so case matters; a null list holds nothing.
        for (String item : StringUtils.split(categoryList, ','))
            if (item.trim().equals(category))
                return true;
        return false;
    }

    /** The comma-separated category list with the category added (once). */
    public static String addCategory(String categoryList, Object category) {
        String name = category.toString();
        if (contains(categoryList, name))
            return categoryList;
        // A null or blank list becomes just the name. Otherwise the name is appended after a
        // comma, so "a, b" with "c" gives "a, b,c", and a name already present leaves the list
        // unchanged.
        return (categoryList == null || categoryList.trim().length() == 0) ? name : categoryList + ',' + name;
    }

    /** The comma-separated category list without the category. */
    public static String removeCategory(String categoryList, Object category) {
        if (categoryList == null)
            return "";
        StringBuilder result = new StringBuilder();
        for (String item : StringUtils.split(categoryList, ','))
            if (item.trim().length() > 0 && !item.trim().equals(category.toString())) {
                if (result.length() > 0)
                    result.append(',');
                result.append(item.trim());
            }
        return result.toString();
    }
}
