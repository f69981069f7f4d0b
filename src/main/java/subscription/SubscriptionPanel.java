package subscription;

import com.uvc.UserContext;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Subscription preference page: shows the subscription levels of the
 * account and what each gives in the address book.
 */
public class SubscriptionPanel extends AbstractPreferencePanel
{
    // each level and the key of its edition's name
    private static final String[][] levels = { { "GOLD1", "UVC_Gold_Edition" }, { "CRM01", "UVC_CRM_Edition" } };
    private static final String bundle = "Resources/LocaleInfo";

    private final UserContext context;

    public SubscriptionPanel(int pageType, UserContext context, Component module)
    {
        super();
        this.context = context;
    }

    @Override
    protected void initializeComponents()
    {
        setLayout(new BorderLayout());
        JPanel list = new JPanel(new GridLayout(0, 1, 0, 5));
        list.setBorder(BorderFactory.createEmptyBorder(15, 10, 5, 10));
        list.add(new JLabel(LocaleUtils.getString(bundle, "Subscription_levels_of_your_account:")));
        Set<String> owned = context.getSubscriptionLevels();
        for (String[] level : levels)
            list.add(new JLabel("    " + LocaleUtils.getString(bundle, level[1]) + " (" + level[0] + "): "
                    + LocaleUtils.getString(bundle, owned.contains(level[0]) ? "Subscribed" : "Not_subscribed")));
        add(list, BorderLayout.NORTH);
        applyComponentOrientation(parentDialog.getComponentOrientation());
        validate();
    }

    /** The levels are bought, not chosen here: nothing to apply. */
    public boolean doOk(boolean strictValidation)
    {
        return true;
    }

    public String getTitle()
    {
        return LocaleUtils.getString(bundle, "Subscription");
    }
}
