/*
 * A panel that joins a main button running a given action with an arrow button that opens a popup
 * menu of the user's categories. Choosing a category sends a new ActionEvent to the listener, with
 * the panel as its source and the command prefix plus the category name as its command.
 * setCategories rebuilds the menu, and setEnabled keeps both buttons in step with the panel.
 */
package common;

import com.uvc.UserContext;
import com.uvc.data.CategoryData;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A tool bar button that opens the categories dialog, with a drop-down
 * arrow listing the categories: choosing one sends the command prefix
 * followed by the category name.
 */
public class CategoryTypeButton extends JPanel {
    private final JButton mainButton;
    private final JButton arrowButton = new JButton("\u25BE");
    private final JPopupMenu menu = new JPopupMenu();
    private final String commandPrefix;
    private final ActionListener listener;

    public CategoryTypeButton(Action action, String commandPrefix, ActionListener listener, UserContext context,
            CategoryData.ViewType viewType) {
        super(new BorderLayout());
        this.commandPrefix = commandPrefix;
        this.listener = listener;
        setOpaque(false);
        mainButton = new JButton(action);
        arrowButton.setMargin(new Insets(0, 2, 0, 2));
        // Opens the popup just below the arrow button, at its left edge.
        arrowButton.addActionListener(e -> menu.show(arrowButton, 0, arrowButton.getHeight()));
        add(mainButton, BorderLayout.CENTER);
        add(arrowButton, BorderLayout.EAST);
        // Fills the menu with the categories stored for this view type.
        setCategories(context.getUserPreferenceData().getCategoryData(viewType));
    }

    public void setCategories(CategoryData[] categories) {
        // Clears the old items, so a repeated call replaces the menu instead of adding to it.
        menu.removeAll();
        for (CategoryData category : categories) {
            JMenuItem item = new JMenuItem(category.getName(), new ColorIcon(category, 14));
            // For example, with the prefix "Cat:" and the category "Family", the listener gets the
            // command "Cat:Family".
            item.addActionListener(e -> listener.actionPerformed(
                    new ActionEvent(this, ActionEvent.ACTION_PERFORMED, commandPrefix + category.getName())));
            menu.add(item);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A JPanel does not pass its enabled state to its children, so both buttons are set here.
        super.setEnabled(enabled);
        mainButton.setEnabled(enabled);
        arrowButton.setEnabled(enabled);
    }
}
