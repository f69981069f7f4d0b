package app.ui.prefs;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.ui.WizardPanel;
import com.uvc.ui.support.IconLoader;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface.IconType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import folders.FolderSharingPanel;

import labels.AddressFormat;

/**
 * This panel allows changing of folder sharing for contact folders. It uses the
 * common folder sharing panel, which is only offered to gold users.
 */
public class ContactSharingPanel extends AbstractPreferencePanel
{

    /**
     * Creates a new instance of ContactSharingPanel
     */
    public ContactSharingPanel(int folderId, RefreshScreenInterface refresher, AbstractApplication app)
    {
        super();
        this.folderId = folderId;
        this.refresher = refresher;
        this.app = app;
    }

    private void buildLayout()
    {
      topPanel = new WizardPanel();

      setLayout(new BorderLayout());

      topPanel.setBorder(BorderFactory.createEmptyBorder(15, 10, 5, 10));
      topPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
      add(topPanel, BorderLayout.NORTH);
    }

    @Override
    protected void initializeComponents()
    {
        buildLayout();
        // only gold users will see sharing options
        if (app.getUserPreferenceData().isSubscribedUser("GOLD1", false, null, null))
        {
            // The cast assumes the hosting dialog is a JDialog; any other parent throws
            // ClassCastException here.
            sharingPanel = new FolderSharingPanel((JDialog) parentDialog, folderId,
                                                  RecordType.CONTACT, app);
            add(sharingPanel, BorderLayout.CENTER);
            // Loads with empty lists; the panel is made editable only after loading.
            sharingPanel.load(0, 0, true, new ArrayList(), new ArrayList(), true);
            sharingPanel.setEditable(true);
        }
        else
        {
            // Non-gold users get only this label, so sharingPanel stays null and doOk saves
            // nothing.
            add(new JLabel("    " + bundle.getString("---For_Gold_Users_Only---")), BorderLayout.CENTER);
        }

        // Applied after the center component is added so it inherits the orientation too.
        applyComponentOrientation(parentDialog.getComponentOrientation());

        validate();
    }

    /**
     * {@inheritDoc }
     */
    public boolean doOk(boolean strictValidation)
    {
        // The page was never shown, so there are no sharing changes to save.
        if (!bInitialized)
        {
            return true;
        }

        if (sharingPanel != null)
        {
            // get the wait object to display during this operation
            saveWaitObj = sharingPanel.save(refresher);
        }

        return(true);
    }

    /**
     * Get the title of the page.
     */
    public String getTitle()
    {
        return(bundle.getString("Contact\\Contact_Sharing"));
    }

    /**
     * Check to see if the passed property is modified by the user
     * on this page.
     *
     * @param operationType - the property being checked.
     * @return true if the property has been modified.
     */
    public boolean isModified(int operationType)
    {
        // Only operation 1 is tracked; every other type reports unchanged.
        if (operationType == 1)
        {
            return(modified);
        }
        return(false);
    }

    /**
     * {@inheritDoc }
     */
    public ImageIcon getIcon(IconType type)
    {
        if (type == IconType.LARGE)
        {
            return IconLoader.load("SpecialViewABIcon");
        }
        return null;
    }


    //GUI components
    private JPanel topPanel;
    private FolderSharingPanel sharingPanel;
    private Object saveWaitObj;

    private boolean modified = false;

    private final int folderId;

    private final ResourceBundle bundle = AddressFormat.getBundle("Resources/Contact/LocaleInfo");

    // these are set in constructor
    private final RefreshScreenInterface refresher;
    private final AbstractApplication app;

}
