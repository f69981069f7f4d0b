package common;

import com.uvc.UserContext;
import com.uvc.utils.LocaleUtils;

import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * The tool bar of an item window: subclasses add their buttons; this one
 * adds the follow-up button, whose menu chooses a follow-up date (or
 * clears the flag) when the item can be edited.
 */
public class ToolBarBase extends JToolBar {
    /**
     * The index of a key is the choice number used by addButtons and followUpDate, from 0 (today)
     * to 5 (clear flag), so keep the order in step.
     */
    private static final String[] followUpKeys = { "Today", "Tomorrow", "This_Week", "Next_Week", "No_Date",
            "Clear_Flag" };

    protected final UserContext userContext;
    protected int contactId;
    protected int contactType;
    protected String[] recipients;
    /** 0x10: the item can be edited. */
    protected int flags;
    private FollowUpInfo selection;

    public ToolBarBase(boolean floatable, UserContext userContext) {
        this.userContext = userContext;
        setFloatable(floatable);
    }

    protected void init(int contactId, int contactType, String groupType, boolean editable, String[] recipients) {
        this.contactId = contactId;
        this.contactType = contactType;
        this.recipients = recipients == null ? new String[0] : recipients;
        // Set before addButtons, which reads it once to enable the button; later changes to flags
        // do not update it.
        flags = editable ? 0x10 : 0;
        // removeAll makes a repeated init rebuild the bar instead of adding a second set of
        // buttons.
        removeAll();
        addButtons(this);
    }

    protected void addButtons(JToolBar toolBar) {
        JButton followUpButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Follow_Up"));
        JPopupMenu menu = new JPopupMenu();
        for (int i = 0; i < followUpKeys.length; i++) {
            final int choice = i;
            JMenuItem item = new JMenuItem(LocaleUtils.getString("Resources/LocaleInfo", followUpKeys[i]));
            item.addActionListener(e -> {
                // Choice 5 sets the selection to null; choice 4 keeps a follow-up with no date.
                selection = choice == 5 ? null : new FollowUpInfo(followUpDate(choice));
                notifySelection();
            });
            menu.add(item);
        }
        followUpButton.addActionListener(e -> menu.show(followUpButton, 0, followUpButton.getHeight()));
        followUpButton.setEnabled((flags & 0x10) != 0);
        toolBar.add(followUpButton);
    }

    /** The follow-up date of a menu choice: today, tomorrow, end of this week, end of next week, or none. */
    private static java.util.Date followUpDate(int choice) {
        if (choice == 4)
            return null;
        Calendar date = Calendar.getInstance();
        // All dates fall at local midnight.
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        if (choice == 1)
            date.add(Calendar.DATE, 1);
        else if (choice >= 2) {
            java.util.Date today = date.getTime();
            // This is the Friday of the current week as the calendar's locale counts weeks. Next
            // week is always that Friday plus seven days, even when it is already past.
            date.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            if (choice == 3)
                date.add(Calendar.DATE, 7);
            else if (date.getTime().before(today)) // the week's Friday is past: due today
                date.setTime(today);
        }
        return date.getTime();
    }

    /** The follow-up chosen last: null when the flag is cleared. */
    protected FollowUpInfo getSelection() {
        return selection;
    }

    /** Called when a follow-up is chosen. */
    protected void notifySelection() {
    }
}
