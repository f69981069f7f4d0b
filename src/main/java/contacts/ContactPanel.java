/*
 * Shows a user's contacts as a tree-table on the left of a split pane, with a ContactDetailPanel3
 * on the right, a record-count status line below, and an alphabet list that filters contacts by
 * first letter. Reloads go through refreshScreen, refresh or onShow into loadContacts, which hands
 * the work to a background ContactTreeUpdateTask, and a panel that isn't showing only sets
 * pendingRefresh for onShow to act on later. Selection changes update the detail panel, the
 * toolbar and the status line, and the Delete key or onAction runs moveOrDelete, which picks
 * delete, unlink or category removal based on the controller's grouping type. Collapsed-node state
 * is kept in memory or in the local preference store under a key built from grouping type and user
 * code. updateBackground reads both userRecord and prefs, so setUserData and a rendering load each
 * need the other to have run first.
 */
package contacts;

import common.ContactCell;
import common.ContactColumnHeader;
import common.ContactLink;
import common.CategoryPicker;
import common.ContactSettings;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.UserInfoData;
import com.uvc.ui.AlphabetList;
import com.uvc.ui.ColorPalette;
import com.uvc.ui.LabelStyle;
import com.uvc.ui.MessageDialogs;
import com.uvc.ui.WizardPanel;
import com.uvc.ui.TreeHost;
import com.uvc.ui.ModelHolder;
import com.uvc.ui.HeaderPanel;
import com.uvc.ui.StatusLabel;
import com.uvc.ui.panels.SplitPanel;
import com.uvc.ui.render.ContactNodeRenderer;
import com.uvc.module.PluggableModuleInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.utils.Utils;

import parsing.PropertyParser;

import app.contacts.ContactQuery;

import widgets.scroll.BackgroundScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Registers itself in the constructor as key listener on the table and as selection listener on
 * the table's tree.
 */
public final class ContactPanel extends JPanel implements ActionListener, KeyListener,
        TreeSelectionListener {

    com.uvc.UserContext desktop;
    private Frame parentFrame;
    GlobalPoolInterface globalPool;
    ContactModule controller;
    /**
     * Set when a refresh is asked for while the panel isn't showing; onShow then runs the deferred
     * load.
     */
    private boolean pendingRefresh;
    final com.uvc.SelectionHelper helper = new com.uvc.SelectionHelper();
    HeaderPanel headerPanel;
    ModelHolder modelHolder;
    com.uvc.gui.LinkField linkEditor;
    com.uvc.ui.PhoneField textEditor;
    CustomFieldColumns customFields;
    ContactTree contactTable;
    ContactTreeModel treeModel;
    private int currentUserCode;
    UserInfoData userInfo;
    ContactSettings userRecord;
    /**
     * Null means no letter filter ("All" or no entry selected); otherwise holds the trimmed text
     * of the chosen alphabet entry, and only its first character is compared in matchesFilter.
     */
    private String filterLetter = null;
    ContactDetailPanel3 detailPanel;
    JScrollPane alphabetScroll;
    AlphabetList alphabetList;
    BackgroundScrollPane tableScroll;
    ContactColumnHeader tableHeader;
    private Properties prefs;
    private boolean useLocalImage;
    private StatusLabel statusLabel;
    private WizardPanel statusPanel;
    /**
     * saveCollapsedNodes does nothing until restoreCollapsedNodes has read stored state once;
     * setUser resets it so the next user's state is read before anything is written for them.
     */
    private boolean collapsedNodesLoaded = false;
    /**
     * Compared with the model's item count in treeChanged; removeContacts lowers it together with
     * the model's count.
     */
    int lastNodeCount = 0;
    /**
     * In-memory expansion snapshot, used instead of stored state while the tree's item count
     * differs from lastNodeCount.
     */
    private String collapsedNodesState;
    /**
     * Marks a refresh series in progress: the first refresh call records the selection in
     * cachedContacts, and loadContacts or a keepContacts refresh ends the series.
     */
    private boolean fullListLoaded = false;
    private ContactRecord[] cachedContacts = null;
    @SuppressWarnings({"UnusedDeclaration"})
    private long lastUpdate = 0;
    private String pendingText;
    JPanel leftPanel;

    private javax.swing.JPanel centerPanel;
    JPanel rightPanel;
    private javax.swing.JSplitPane splitPane;

    /**
     * initComponents must run first because the steps below add children to centerPanel, leftPanel
     * and rightPanel and set up splitPane.
     */
    public ContactPanel(Frame frame, GlobalPoolInterface globalpool, ContactModule module, com.uvc.UserContext desktop) {
        this.desktop = desktop;
        globalPool = globalpool;
        controller = module;
        parentFrame = frame;
        initComponents();
        alphabetScroll = SwingPluggableExtensions.createScrollPane();
        alphabetList = new AlphabetList();
        alphabetList.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        alphabetScroll.setViewportView(alphabetList);
        alphabetScroll.setBorder(new com.uvc.borders.EdgeBorder(false, false, false, true, null));
        // The first entry is the localized "All", followed by one entry per character of the
        // localized alphabet string, padded with a space on each side.
        List alphabetItems = new ArrayList(30);
        alphabetItems.add(LocaleUtils.getString("Resources/LocaleInfo", "All"));
        String s = LocaleUtils.getString("Resources/Contact/LocaleInfo", "RolodexAlpahbet");
        for (int i = 0; i < s.length(); i++)
            alphabetItems.add(" " + s.charAt(i) + " ");

        alphabetList.setItems(alphabetItems);
        alphabetList.setCellRenderer(new RoundedCellRenderer(this));
        // Index 0 ("All") starts out selected, so the table is unfiltered at first.
        alphabetList.setSelectedIndex(0);
        alphabetList.addListSelectionListener(event -> {
            // Skips intermediate events while a selection gesture is still in progress, so only
            // the final choice triggers a reload.
            if (event.getValueIsAdjusting())
                return;
            // Index 0 or -1 (nothing selected) clears the filter; otherwise the padding is
            // trimmed, so " B " becomes "B".
            if (alphabetList.getSelectedIndex() <= 0)
                filterLetter = null;
            else
                filterLetter = alphabetList.getSelectedValue().toString().trim();
            refreshScreen(RefreshScreenInterface.RefreshType.NORMAL);
        });

        tableScroll = new BackgroundScrollPane();
        tableScroll.setPreferredSize(new Dimension(175, 50));
        tableScroll.setVerticalScrollBarPolicy(  ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        statusPanel = new WizardPanel(false);
        statusLabel = new StatusLabel(LabelStyle.DEFAULT);
        statusPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
        statusLabel.setText(" ");
        statusPanel.add(statusLabel);
        centerPanel.add(statusPanel, BorderLayout.SOUTH);
        detailPanel = new ContactDetailPanel3(module, desktop);
        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        pendingRefresh = false;
        // The model and the tree refer to each other, so the tree is handed to the model once both
        // exist, and the editors are set up after that.
        treeModel = new ContactTreeModel(this);
        contactTable = new ContactTree(this, treeModel);
        treeModel.setTree(contactTable);
        treeModel.initEditors(desktop);
        contactTable.setDefaultRenderer(ContactCell.class, new ContactNodeRenderer());
        // The header is built from the model's column list and shares it with the table.
        tableHeader = new ContactColumnHeader(treeModel.columns, desktop, 0);
        contactTable.setTableHeader(tableHeader);
        tableScroll.setViewportView(contactTable);
        // Attached after the table is placed in the scroll pane's viewport, so the header binds to
        // a scroll pane that already holds the table.
        tableHeader.attachTo(tableScroll);
        contactTable.addKeyListener(this);
        contactTable.getTree().addTreeSelectionListener(this);
        leftPanel.add(tableScroll);
        rightPanel.add(detailPanel);

        tableScroll.setViewportBorder(new com.uvc.borders.EdgeBorder(false, false, true, false, Color.white));
        tableScroll.setBorder(BorderFactory.createEmptyBorder());
    }

    @Override
    public boolean requestFocusInWindow() {
        return contactTable.requestFocusInWindow();
    }

    @Override
    public void updateUI() {
        // JPanel's constructor calls updateUI before the fields here are set, so alphabetList can
        // still be null on that first call.
        super.updateUI();
        if (alphabetList != null) {
            alphabetList.setBackground(ColorPalette.deriveColor(ColorPalette.getPalette()[1], .94f));
            alphabetList.setSelectionBackground(ColorPalette.deriveColor(ColorPalette.getPalette()[1], .8f));
        }
    }

    /**
     * Looks for a color in three places: slot 1 of the user's color settings, then the
     * "AddressBookBackgroundColor4" preference, then white, which is used only when fallback is
     * true. Both userRecord and prefs must already be set.
     */
    private Color resolveBackground(boolean fallback) {
        Color c = ContactSettings.getColor(userRecord.colorSettings, 1);
        if (c == null)
            c = PropertyParser.parseColor(prefs.getProperty("AddressBookBackgroundColor4"));
        if (c == null && fallback)
            c = Color.white;
        return c;
    }

    /**
     * Stores the preferences and image source that updateBackground reads; with render true the
     * background is applied and the list reloaded at once.
     */
    public void load(Properties props, boolean localImage, boolean render) {
        this.prefs = props;
        this.useLocalImage = localImage;
        if (render) {
            updateBackground();
            refreshScreen(RefreshScreenInterface.RefreshType.NORMAL);
        }
    }

    public void reload() {
        detailPanel.refresh();
        contactTable.setSortOrder(userRecord.gridStyleIndex, 10);
        updateBackground();
    }

    /**
     * contactTypeFlags 1 shows personal contacts only, 2 business only, 3 both; any other value
     * hides both.
     */
    private void updateBackground() {
        contactTable.setPersonalVisible(userRecord.contactTypeFlags == 1 || userRecord.contactTypeFlags == 3);
        contactTable.setBusinessVisible(userRecord.contactTypeFlags == 2 || userRecord.contactTypeFlags == 3);
        // Grid color comes from slot 2 of the user's colors, else from the background color
        // derived with factor .85, else from the look-and-feel's table grid color.
        Color cl = ContactSettings.getColor(userRecord.colorSettings, 2);
        if (cl == null) {
            Color bgColor = resolveBackground(false);
            if (bgColor != null)
                cl = ColorPalette.deriveColor(bgColor, .85f);
            else {
                cl = UIManager.getColor("Table.gridColor");
            }
        }
        contactTable.setGridColor(cl);

        // The background image and its position come from the preferences and are loaded from the
        // local or network source chosen in load; the background color falls back to white.
        String imageFile = prefs.getProperty("AddressBookBackground4");
        int position = PropertyParser.parsePosition(prefs.getProperty("AddressBookBackgroundPos4"));
        tableScroll.setBackgroundImage(NetworkUtils.loadImage(useLocalImage, imageFile, getClass()), position, contactTable);
        tableScroll.setBackgroundColor(resolveBackground(true));
    }

    public void onLayoutChanged(PluggableModuleInterface.LayoutType layout, boolean changing) {
        // Sets the same edge border whatever the layout and changing flag are.
        statusPanel.setBorder(new com.uvc.borders.EdgeBorder(true, false, false, false, null));
    }

    public void setUserData(ContactSettings record, UserInfoData data) {
        // Records the pool's user code so setUser can tell whether a later user is a different one
        // from this.
        currentUserCode = globalPool.getUserIDCode();
        userInfo = data;
        userRecord = record;
        // Divider state comes from the local store under "ContactDetailSplitPane_2", and the
        // detail side is shown when "ContactDetailSplitPaneShown" is 1, which is also the default;
        // column layout is read from the remote store instead.
        getTreeView().load(record.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE),
                "ContactDetailSplitPane_2", true,
                record.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).property(null, "ContactDetailSplitPaneShown", 1) == 1);
        tableHeader.loadColumns(record.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE), "ContactDetailColumns");
        contactTable.setSortOrder(record.gridStyleIndex, 10);
        updateBackground();
        detailPanel.setSettings(record);
    }

    public void setUser(UserInfoData logInfo) {
       // Collapsed state is saved before userInfo changes because the preference key includes the
       // user code, so it goes under the outgoing user.
       saveCollapsedNodes();
        collapsedNodesLoaded = false;
        userInfo = logInfo;
        detailPanel.setUserInfo(logInfo);
        tableHeader.setUserInfo(logInfo);
        // Shows the selected user's full name as the table title only when it differs from the
        // user recorded in setUserData; null otherwise.
        tableScroll.setTitle(
                logInfo.getUserCode() != currentUserCode ? logInfo.getFullName() : null, true);
    }

    @SuppressWarnings( {"UnusedDeclaration"})
    private boolean treeChanged() {
        return lastNodeCount != treeModel.getItemCount();
    }

    void setUsers(List list) {
        // The list must hold only UserInfoData objects; anything else makes toArray throw
        // ArrayStoreException.
        UserInfoData[] lst = (UserInfoData[]) list.toArray(
                new UserInfoData[list.size()]);
        tableHeader.setItems(lst);
    }

    public void clear() {
        tableHeader.clearRows();
        getTreeView().clearRows();
        detailPanel.clear();
        // Collapsed state is saved after the rows are cleared.
        saveCollapsedNodes();
    }

    public void reloadDetail() {
        detailPanel.saveDividerLocation();
    }

    TreeHost getContactTable() {
        return contactTable;
    }

    private void initComponents() {

        centerPanel = new javax.swing.JPanel();
        splitPane = new OrientationHandler(this);
        leftPanel = new WizardPanel();
        rightPanel = new WizardPanel();

        setLayout(new BorderLayout());

        centerPanel.setLayout(new BorderLayout());

        // A resize weight of 1.0 gives all extra width to the left side with the table, so the
        // detail side keeps its size when the window grows.
        splitPane.setResizeWeight(1.0);
        splitPane.setContinuousLayout(true);
        leftPanel.setLayout(new BorderLayout());

        splitPane.setLeftComponent(leftPanel);

        rightPanel.setLayout(new BorderLayout());

        splitPane.setRightComponent(rightPanel);

        centerPanel.add(splitPane, BorderLayout.CENTER);

        add(centerPanel, BorderLayout.CENTER);

    }

    /**
     * The contact's display text is uppercased at its first character and compared with the filter
     * letter, both directly and after Utils.normalize. An empty display text never matches while a
     * filter is active, e.g. filter "M" passes "maria" because 'm' is uppercased to 'M'.
     */
    boolean matchesFilter(ContactRecord contact) {
        if (filterLetter == null)
            return true;
        if (contact.toString().length() == 0)
            return false;
        String s = Character.toString(Character.toUpperCase(contact.toString().charAt(0)));
        return s.charAt(0) == filterLetter.charAt(0) || Utils.normalize(s).charAt(0) == filterLetter.charAt(0);
    }

    public void actionPerformed(ActionEvent e) {
        e.getActionCommand();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    void setItemEnabled(JCheckBoxMenuItem item) {
        item.setEnabled(false);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    void onAction(ActionEvent e) {
        moveOrDelete();
    }

    void moveOrDelete() {
        // A running cell edit is cancelled first so the editor doesn't stay open on rows being
        // deleted or changed.
        if (contactTable.isEditing())
            contactTable.getCellEditor().cancelCellEditing();
        // grouped by category
        if (controller.getGroupByType() == 1) {
            // ops runs parallel to tps; entries stay null for paths that don't end in a
            // ContactTreeNode.
            TreePath[] tps = contactTable.getTree().getSelectionPaths();
            if (tps == null || tps.length == 0)
                return;
            ContactRecord[] ops = new ContactRecord[tps.length];
            for (int idx = 0; idx < tps.length; idx++)
                if (tps[idx].getLastPathComponent() instanceof ContactTreeNode)
                    ops[idx] = ((ContactTreeNode) tps[idx].getLastPathComponent()).contact;
            // True when any selected contact's getInfo() is something other than the root, i.e. it
            // sits under a category; only then does the user get the choice between delete and
            // category removal.
            boolean containsNodes = false;
            for (TreePath tp : tps)
                if (tp.getLastPathComponent() instanceof ContactTreeNode)
                    if (((ContactTreeNode) tp.getLastPathComponent()).getInfo() != treeModel.getRoot()) {
                        containsNodes = true;
                        break;
                    }
            if (containsNodes) {
                DeleteContactDialog cod = new DeleteContactDialog(MessageDialogs.getFrameForComponent(this), false,
                        1);
                Runnable postEdit = () -> {
                    if (cod.isConfirmed()) {
                        // Choice 1 deletes the contacts; any other confirmed choice removes just
                        // the category the contact was selected under from its category links.
                        if (cod.choice == 1)
                            controller.deleteContacts(ops, new ContactLink[]{}, userInfo.getUserCode());
                        else {
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            // nct and orig stay parallel to tps, and entries for paths outside a
                            // category stay null; updateInPlace, sendContactOrder and the store
                            // loop receive arrays that can contain those nulls.
                            String[] orig = new String[tps.length];
                            ContactRecord[] nct = new ContactRecord[tps.length];
                            for (int idx = 0; idx < tps.length; idx++)
                                if (tps[idx] != null
                                        && tps[idx].getLastPathComponent() instanceof ContactTreeNode) {
                                    ContactTreeNode ctn = (ContactTreeNode) tps[idx].getLastPathComponent();
                                    if (ctn.getInfo() != treeModel.getRoot()) {
                                        nct[idx] = ctn.contact;
                                        orig[idx] = nct[idx].getCategoryLinks();
                                        // The category removed is the display text of the group
                                        // node the contact sits under, so a contact in two
                                        // categories keeps the other one.
                                        orig[idx] = CategoryPicker.removeCategory(orig[idx], ctn.getInfo().toString());
                                        nct[idx].setCategoryLinks(orig[idx]);
                                    }
                                }
                            ContactQuery.updateInPlace(globalPool, nct, orig, 33);
                            controller.sendContactOrder(4, nct, userInfo.getUserCode(), 2);
                            for (ContactRecord info : nct)
                                if (info != null)
                                    controller.storeContact(info, false, null, false, false);
                            setCursor(null);
                            controller.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
                        }
                    }
                };
                // postEdit runs through showDialog's callback and checks isConfirmed itself, so a
                // cancelled dialog changes nothing.
                cod.showDialog(desktop.getDesktopExtensions().getGlassPaneParent(this), postEdit, true);
            } else
                controller.deleteContacts(getSelectedContacts(), new ContactLink[]{}, userInfo.getUserCode());
        // grouped by company
        } else if (controller.getGroupByType() == 4) {
            // Company grouping: each selected path resolves to a contact node, either directly or
            // through a GroupNode's contactNode, and is then either deleted or unlinked.
            List links = controller.getGroupLinks();
            ArrayList<ContactRecord> toBeDeleted = new ArrayList<>();
            ArrayList<ContactLink> toBeUnlinked = new ArrayList<>();
            TreePath[] tps = contactTable.getTree().getSelectionPaths();
            if (tps == null || tps.length == 0)
                return;
            for (TreePath tp : tps) {
                ContactTreeNode ctn = null;
                if (tp.getLastPathComponent() instanceof ContactTreeNode)
                    ctn = (ContactTreeNode) tp.getLastPathComponent();
                else if (tp.getLastPathComponent() instanceof GroupNode) {
                    GroupNode node = (GroupNode) tp.getLastPathComponent();
                    ctn = node.contactNode;
                } else
                    continue;
                // parent is set only when the node's getInfo() is a GroupNode, meaning the contact
                // sits inside a company; otherwise it is a first-level entry.
                ContactRecord parent = null;
                if (ctn.getInfo() instanceof GroupNode) {
                    GroupNode node = (GroupNode) ctn.getInfo();
                    parent = node.contactNode.contact;
                }
                // Counts the active links whose contactCode is this contact's code, i.e. how many
                // companies it is linked to.
                int count = 0;
                for (Object link1 : links) {
                    ContactLink link = (ContactLink) link1;
                    if (!link.isActive())
                        continue;
                    if (ctn.contact.getCode() == link.contactCode)
                        count++;
                }
                // A first-level contact shown on the root that still has active links is unlinked
                // from everything (parent code 0); otherwise it is deleted. A nested contact is
                // deleted only if it isn't shown on the root and has at most one link, e.g. one
                // link to company X deletes it, while two links remove only the link to X.
                if (parent == null) // first-level company node
                    if (ctn.contact.isShowOnRootContact() && count != 0)
                        toBeUnlinked.add(new ContactLink(0, 0, ctn.contact.getCode(), 0));
                    else
                        toBeDeleted.add(ctn.contact);
                else if (!ctn.contact.isShowOnRootContact() && count <= 1)
                    toBeDeleted.add(ctn.contact);
                else
                    toBeUnlinked.add(new ContactLink(0, 0,
                                    ctn.contact.getCode(), parent.getCode()));
            }
            // The controller is called only when at least one delete or unlink was collected.
            if (toBeDeleted.size() > 0 || toBeUnlinked.size() > 0) {
                ContactRecord[] ops = new ContactRecord[toBeDeleted.size()];
                toBeDeleted.toArray(ops);
                ContactLink[] unlinks = new ContactLink[toBeUnlinked.size()];
                toBeUnlinked.toArray(unlinks);
                controller.deleteContacts(ops, unlinks, userInfo.getUserCode());
            }
        } else
            controller.deleteContacts(getSelectedContacts(), new ContactLink[]{}, userInfo.getUserCode());
    }

    void removeContact(ContactRecord contact, boolean deleted) {
        // Only passes the contact to the header's refresh; the tree itself is not changed here.
        tableHeader.refreshContact(contact);
    }

    void removeContacts(ContactRecord[] contacts) {
        for (ContactRecord contact : contacts)
            if (contact != null && removeFromTree(contact)) {
                treeModel.itemCount--;
                lastNodeCount--;
            }
        // One structure event and one status update after the loop, rather than one per contact.
        fireRootChanged();
        updateStatus();
    }

    /**
     * Finds the contact's node from the root, removes it from its parent's child list by index,
     * then calls itself again to remove further nodes for the same contact, as a contact can
     * appear under more than one group. It stops when findNode returns null or the node isn't in
     * its parent's list, and returns true if at least one node was removed.
     */
    private boolean removeFromTree(ContactRecord contact) {
        ContactTreeNode node = treeModel.findNode(contact, treeModel.getRootNode());
        if (node == null)
            return false;
        int idx = node.nodeInfo.indexOf(node);
        if (idx == -1)
            return false;
        treeModel.getPathTo(node, 0);
        node.nodeInfo.getChildren().remove(idx);
        removeFromTree(contact);
        return true;
    }

    @SuppressWarnings( {"UnusedDeclaration"})
    void onResize(int w, int h) {
    }

    void showPopup(MouseEvent e) {
        // On a popup trigger over an unselected row, the selection moves to that row only when at
        // most one row is selected, so a multi-selection survives a right-click.
        if (e.isPopupTrigger()) {
            Point p = e.getPoint();
            ContactRecord ctn = null;
            if (e.getComponent() == contactTable) {
                int row = contactTable.rowAtPoint(p);
                if (row != -1 && row != contactTable.getSelectedRow()
                    && contactTable.getSelectedRowCount() <= 1)
                    contactTable.getTree().setSelectionPath(contactTable.getTree().getPathForRow(row));
                // The popup's contact comes from the clicked row, with a GroupNode mapped to its
                // company contact; a click below the last row passes null, and events from other
                // components use the current selection.
                if (row != -1) {
                    TreePath path = contactTable.getTree().getPathForRow(row);
                    if (path != null && path.getLastPathComponent() instanceof ContactTreeNode)
                        ctn = ((ContactTreeNode) path.getLastPathComponent()).contact;
                    else if (path != null && path.getLastPathComponent() instanceof GroupNode)
                        ctn = ((GroupNode) path.getLastPathComponent()).contactNode.contact;
                }
            } else
                ctn = getSelectedContact();
            controller.showPopupMenu(e, ctn);
        }
    }

    ContactRecord getSelectedContact() {
        // Uses JTree's single selection path, the first path in the selection; a GroupNode stands
        // for its company contact, and other nodes give null.
        TreePath path = contactTable.getTree().getSelectionPath();
        if (path != null) {
            if (path.getLastPathComponent() instanceof ContactTreeNode)
                return ((ContactTreeNode) path.getLastPathComponent()).contact;
            if (path.getLastPathComponent() instanceof GroupNode)
                return ((GroupNode) path.getLastPathComponent()).contactNode.contact;
        }
        return null;
    }

    ContactRecord[] getSelectedContacts() {
        TreePath[] tps = contactTable.getTree().getSelectionPaths();
        if (tps == null || tps.length == 0)
            return new ContactRecord[0];
        HashSet cache = null;
        // Duplicate contacts are dropped by scanning the result so far when there are at most 100
        // paths, and by a HashSet above that to avoid quadratic cost on large selections.
        if (tps.length > 100)
            cache = new HashSet(tps.length);
        ContactRecord[] dest = new ContactRecord[tps.length];
        int count = 0;
        for (TreePath tp : tps) {
            ContactRecord ctn = null;
            if (tp.getLastPathComponent() instanceof ContactTreeNode)
                ctn = ((ContactTreeNode) tp.getLastPathComponent()).contact;
            else if (tp.getLastPathComponent() instanceof GroupNode)
                ctn = ((GroupNode) tp.getLastPathComponent()).contactNode.contact;
            if (ctn != null) {
                if (cache == null) {
                    boolean skip = false;
                    for (int idx = 0; idx < count; idx++)
                        if (dest[idx] == ctn) {
                            skip = true;
                            break;
                        }
                    if (skip) continue;
                } else {
                    if (cache.contains(ctn)) continue;
                    cache.add(ctn);
                }
                dest[count++] = ctn;
            }
        }
        // Trimmed only when paths were skipped or duplicated, e.g. 3 paths with two pointing to
        // one contact give an array of 2.
        if (count == dest.length)
            return dest;
        ContactRecord[] dest2 = new ContactRecord[count];
        System.arraycopy(dest, 0, dest2, 0, count);
        return dest2;
    }

    /**
     * Unlike getSelectedContacts this does not drop duplicates; GroupNode paths contribute their
     * contact node, and other paths are skipped.
     */
    ContactTreeNode[] getSelectedNodes() {
        TreePath[] s = contactTable.getTree().getSelectionPaths();
        if (s == null || s.length == 0)
            return new ContactTreeNode[0];
        ContactTreeNode[] src = new ContactTreeNode[s.length];
        int count = 0;
        for (TreePath ts : s) {
            if (ts.getLastPathComponent() instanceof ContactTreeNode)
                src[count++] = (ContactTreeNode) ts.getLastPathComponent();
            else if (ts.getLastPathComponent() instanceof GroupNode) {
                src[count++] = ((GroupNode) ts.getLastPathComponent()).contactNode;
            }
        }
        ContactTreeNode[] r = new ContactTreeNode[count];
        System.arraycopy(src, 0, r, 0, count);
        return r;
    }

    com.uvc.ui.treetable.TreeTableNode getSelectedNode() {
        TreePath path = contactTable.getTree().getSelectionPath();
        if (path == null)
            return null;
        // For a contact node this returns its getInfo() node, the group it is listed under; any
        // other path's last node must be a TreeTableNode or the cast fails.
        if (path.getLastPathComponent() instanceof ContactTreeNode)
            return ((ContactTreeNode) path.getLastPathComponent()).getInfo();
        return (com.uvc.ui.treetable.TreeTableNode) path.getLastPathComponent();
    }

    void notifySelection(boolean managed) {
        String category = null;
        int type = -1;
        ContactRecord ctn = getSelectedContact();
        // Category grouping passes the selected node's group name unless that group is the root;
        // type grouping passes the code from getTypeCode; company grouping with a non-group
        // contact selected opens the enclosing company's contact when the selected node's group is
        // a GroupNode.
        if (controller.getGroupByType() == 1) {
            com.uvc.ui.treetable.TreeTableNode node = getSelectedNode();
            if (node != null && node != treeModel.getRoot())
                category = node.toString();
        } else if (controller.getGroupByType() == 2)
            type = getTypeCode(getSelectedNode());
        else if (controller.getGroupByType() == 4
                && ctn != null && !ctn.isGroupContact()) {
            com.uvc.ui.treetable.TreeTableNode node = getSelectedNode();
            if (node instanceof GroupNode)
                ctn = ((GroupNode) node).contactNode.contact;
        }
        controller.openContactDetail(ctn, type, category, managed, true);
    }

    // 1 = personal, 2 = business, 3 = any other group
    int getTypeCode(com.uvc.ui.treetable.TreeTableNode node) {
        // Matches the node's display text against the localized "Personal" and "Business" labels;
        // null and the root count as personal.
        if (node == null || node == treeModel.getRoot())
            return 1;
        if (node.toString().equals(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Personal")))
            return 1;
        if (node.toString().equals(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Business")))
            return 2;
        return 3;
    }

    final void openContact(boolean mustExist) {
        ContactRecord ctn = null;
        // With mustExist true no contact is passed, so the controller opens the detail with a null
        // contact.
        if (!mustExist) {
            ctn = getSelectedContact();
        }
        controller.openContactDetail(ctn, -1, null, false, mustExist);
    }

    public void refreshScreen(RefreshScreenInterface.RefreshType type) {
        // A custom-field preference change only refreshes the detail panel and skips the reload.
        if (type == RefreshScreenInterface.RefreshType.UPDATEPREFCUSTOMFIELDS) {
            detailPanel.refresh();
            return;
        }
        if (!isShowing()) {
            pendingRefresh = true;
            return;
        }
        // Collapsed state is read from the tree only on the event dispatch thread; calls from
        // other threads reload without saving it.
        if (SwingUtilities.isEventDispatchThread())
            saveCollapsedNodes();
        controller.commitSearchText();
        // The current selection is passed on so the background task can restore it after
        // reloading.
        loadContacts(getSelectedContacts());
    }

    void refresh(boolean keepContacts, boolean selected, List contacts) {
        if (!isShowing()) {
            pendingRefresh = true;
            return;
        }
        // Only the first call of a series saves collapsed state, commits the search text and
        // captures the selection; later calls reuse cachedContacts.
        if (!fullListLoaded) {
            saveCollapsedNodes();
            controller.commitSearchText();
            cachedContacts = getSelectedContacts();
            fullListLoaded = true;
        }
        // keepContacts reloads in the background with the captured selection and ends the series;
        // otherwise the model's rows replace the root's children directly on the calling thread.
        if (keepContacts) {
            loadContacts(cachedContacts);
            fullListLoaded = false;
        } else {
            List rows = treeModel.buildRows(selected, contacts);
            treeModel.getRootNode().getChildren().clear();
            treeModel.getRootNode().getChildren().addAll(rows);
            fireRootChanged();
            updateStatus();
        }
    }

    final void updateStatus() {
        StringBuilder message = new StringBuilder();
        // The record count and localized label always appear; the selected count is added only
        // when more than one row is selected, e.g. 42 records with 3 selected gives both parts.
        int count = treeModel.getItemCount();
        message.append(
                count).append(' ').append(LocaleUtils.getText("Record(s)_found"));
        int countSelected = contactTable.getSelectedRowCount();
        if (countSelected > 1)
            message.append("          ").append(countSelected).append(' ').append(
                    LocaleUtils.getText("items_selected"));
        statusLabel.setText(message.toString());
    }

    void fireRootChanged() {
        // A path holding only the root, with null child indices and children, reports that the
        // whole tree structure has changed.
        Object[] path = new Object[]{treeModel.getRoot()};
        treeModel.fireTreeStructureChanged(treeModel, path, null, null);
    }

    private void saveCollapsedNodes() {
        // Nothing is written until restoreCollapsedNodes has read stored state at least once.
        if (!collapsedNodesLoaded)
            return;
        // When the item count differs from lastNodeCount the state is kept only in memory;
        // otherwise the memory copy is dropped and the state is stored locally under e.g.
        // "ContactCollapsedNodesLevel1-4-17" for grouping 4 and user 17.
        if (treeChanged())
            collapsedNodesState = contactTable.getCollapsedNodes();
        else {
            collapsedNodesState = null;
            String propName = "ContactCollapsedNodesLevel1"
                    + '-' + controller.getGroupByType() + '-' + userInfo.getUserCode();
            String state = contactTable.getCollapsedNodes();
            userRecord.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).setProperty(null,
                    propName, state);
        }
    }

    final void restoreCollapsedNodes() {
        String state;
        // The memory snapshot is used only while the count still differs and a snapshot exists;
        // otherwise stored state is read (null if absent) and saving is enabled from then on.
        if (treeChanged() && collapsedNodesState != null)
            state = collapsedNodesState;
        else {
            collapsedNodesLoaded = true;
            String propName = "ContactCollapsedNodesLevel1"
                    + '-' + controller.getGroupByType() + '-' + userInfo.getUserCode();
            state = userRecord.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).property(null,
                    propName, null);
        }
        contactTable.restoreExpansion(treeModel.getRootNode(), state);
    }

    void clearExpansion() {
        // Passes an empty state string instead of a stored one.
        contactTable.restoreExpansion(treeModel.getRootNode(), "");
    }

    void collapseAllNodes() {
        com.uvc.gui.tree.TreeTableModelBase model = (com.uvc.gui.tree.TreeTableModelBase) contactTable.getTree().getModel();
        // Only the root's direct children are collapsed, and children that aren't TreeTableNodes
        // are skipped; paths come from the tree's own model.
        for (Object aChildren : treeModel.getRootNode().getChildren()) {
            if (!(aChildren instanceof com.uvc.ui.treetable.TreeTableNode))
                continue;
            Object[] path = model.getPathTo(aChildren, 0);
            contactTable.getTree().collapsePath(new TreePath(path));
        }
    }

    private void loadContacts(ContactRecord[] selection) {
        // Ends any refresh series so the next refresh call captures a fresh selection.
        fullListLoaded = false;
        if (contactTable.isEditing())
            contactTable.getCellEditor().cancelCellEditing();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        statusLabel.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Refreshing._Please_wait..."));
        // The wait cursor and "Refreshing" text are set here but not reset; the tree is rebuilt by
        // the background task, not on this thread.
        desktop.getThreadPool().invokeInBackground(new ContactTreeUpdateTask(this, selection));
    }

    public void keyPressed(KeyEvent e) {
        int code = e.getKeyCode();
        // Delete is ignored while a cell is being edited and for read-only users; Enter opens the
        // selected contact. Handled keys are consumed so they aren't processed further.
        if (!contactTable.isEditing() && ColorPalette.isDeleteKey(code)) {
            if (controller.isReadOnlyUser())
                return;
            moveOrDelete();
            e.consume();
        } else if (code == KeyEvent.VK_ENTER) {
            openContact(false);
            e.consume();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void onShow(boolean flag) {
        // Runs the reload deferred by refreshScreen or refresh while the panel was hidden; the
        // toolbar is updated on every call.
        if (flag && pendingRefresh) {
            saveCollapsedNodes();
            loadContacts(getSelectedContacts());
        }
        controller.updateToolbarEnabled();
    }

    public void valueChanged(TreeSelectionEvent e) {
        // Detail first, then toolbar, then status, so the status line's selected count matches the
        // new selection.
        refreshDetailForSelection();
        controller.updateToolbarEnabled();
        updateStatus();
    }

    public void refreshDetailForSelection() {
        // The detail panel is updated only while its side of the split is shown; a null selection
        // is passed on as is.
        if (getTreeView().isDetailShown())
            detailPanel.showContact(getSelectedContact(), userInfo.getUserCode());
    }

    @SuppressWarnings( {"UnusedDeclaration"})
    void moveContacts(ContactTreeNode[] items, com.uvc.ui.treetable.TreeTableNode group, boolean isCopy) {
        // The move or copy runs as a ContactMoveEdit on the desktop's background thread pool.
        desktop.getThreadPool().invokeInBackground(new ContactMoveEdit(this, items, group, isCopy, true));
    }

    SplitPanel getTreeView() {
        // Valid because initComponents creates splitPane as an OrientationHandler, which this cast
        // treats as a SplitPanel.
        return (SplitPanel) splitPane;
    }

    void linkRemoved(int groupCode, int contactCode) {
        // Both codes are ignored; a removed link triggers a full reload.
        refreshScreen(RefreshScreenInterface.RefreshType.NORMAL);
    }
}
