/*
 * Shows one address book's contacts as a lazily filled Swing tree and sends user actions on it to
 * the ContactModule controller. addContactNodes builds the top level from the controller's contact
 * list, filtered by address book type, and gives each contact node a Boolean placeholder child so
 * it can be expanded. On expansion, expandContact swaps the placeholder for the contact's detail
 * entries and for contacts linked to it through active group links. Refreshes that arrive while
 * the panel is hidden only set pendingReload, and the incremental insert and remove methods do
 * nothing until rebuildTree clears it. bind must run before refresh or loadBackground, because
 * both read the settings it stores.
 */
package contacts;

import common.ContactDetail;
import common.ContactLink;
import common.ContactNode;
import common.ContactSettings;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.data.UserInfoData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.gui.ViewUtils;
import com.uvc.ui.ColorPalette;
import com.uvc.gui.tree.ContactCellRenderer;
import com.uvc.ui.tree.ColorTreeNode;
import widgets.scroll.BackgroundScrollPane;
import parsing.PropertyParser;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Registers itself on the tree as key, mouse, motion, expansion, focus and selection listener, so
 * every handler below reacts to events on the inner tree, not on the panel.
 */
public final class ContactTreePanel extends JPanel
                                 implements ActionListener,
                                            FocusListener,
                                            KeyListener,
                                            MouseListener,
                                            MouseMotionListener,
                                            TreeExpansionListener,
                                            TreeSelectionListener {
  DefaultTreeModel treeModel;
  /**
   * Set in valueChanged and moved to the owning contact row when an entry or placeholder row is
   * picked; getLeadContact, activateSelected and insertContact read it.
   */
  TreePath leadSelectionPath;
  private ContactRecord rootContact;
  ColorTreeNode rootNode;
  GlobalPoolInterface globalPool;
  AbstractApplication application;
  int addressBookType;
  private int userCode;
  UserInfoData userInfo;
  private Frame ownerFrame;
  ContactModule controller;
  /**
   * Set when a refresh arrives while the panel is not showing and cleared only by rebuildTree;
   * while set, insertContact, removeContact and removeContactFrom return at once.
   */
  private boolean pendingReload;
  private ContactSettings settings;
  ColorTreeNode hoveredNode;
  private boolean remoteBackground;
  /**
   * When true, every contact of this address book type appears at the top level, not just those
   * flagged isShowOnRootContact; the menu toggle in onShowAllToggled sets it.
   */
  private boolean showAllContacts;
  /**
   * Set by any handled key press and cleared by a mouse press; while set, valueChanged neither
   * records pressedNode nor moves the selection.
   */
  private boolean keyboardNavigation;
  /**
   * Cursor last applied to the tree, so mouseMoved calls setCursor only when the wanted cursor
   * changes.
   */
  private int cursorType;
  /**
   * Entry row picked by a mouse selection; mouseReleased acts on it once and then clears it.
   */
  private ContactEntry pressedNode;
  private JScrollPane scrollPane;
  JTree tree;
  private long lastActionTime;
  private String pendingLabel;
  private Color nodeColor;
  /**
   * Properties from the last loadBackground call, reused by refresh to redraw the same background.
   */
  private Properties properties = new Properties();

  /** Creates the contact tree panel. */
  public ContactTreePanel(Frame ownerFrame, GlobalPoolInterface globalPool,
                          int addressType,
                          ContactModule parent,
                          AbstractApplication application) {
    showAllContacts = false;
    lastActionTime = 0;
    keyboardNavigation = false;
    cursorType = Cursor.DEFAULT_CURSOR;
    pressedNode = null;
    nodeColor = new Color(102, 102, 153);
    // Must come before the listener setup below, because the tree is created here.
    initComponents ();
    this.globalPool = globalPool;
    this.addressBookType = addressType;
    this.ownerFrame = ownerFrame;
    this.application = application;
    controller = parent;
    pendingReload = false;

    // Several unrelated rows can be selected, for multi-delete; handlePopup replaces the selection
    // only when at most one row is selected.
    tree.getSelectionModel().setSelectionMode (
      TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

    ContactCellRenderer renderer = new ContactCellRenderer();
    tree.setCellRenderer (renderer);
    tree.addKeyListener(this);
    tree.addMouseListener(this);
    tree.addMouseMotionListener(this);
    tree.addTreeExpansionListener(this);
    tree.addFocusListener(this);
    tree.addTreeSelectionListener(this);
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // JPanel's constructor calls updateUI before this class's fields are set, so settings, tree
    // and rootNode are still null on that first call; after bind, a look-and-feel change reapplies
    // font and icons.
    if (settings != null) {
      applyFont(settings.fontSizeIndex);
      applyNodeIcons(rootNode);
    }
  }

  /**
   * The bold variant goes into the static ContactRecord.defaultFont, which every contact node
   * created afterwards uses; existing nodes keep their old font until applyNodeIcons sets it
   * again.
   */
  private void applyFont(int fontSize) {
    Font domainFont = ViewUtils.fontFor(fontSize);
    tree.setFont(domainFont);
    ContactRecord.defaultFont = domainFont.deriveFont(Font.BOLD);
  }

  /**
   * The color at index 0 of the settings takes precedence; only when it is null is the per-book
   * property read, and white is the last fallback. Type 1 reads the keys ending in 1, type 2 those
   * ending in 2, and any other type those ending in 3. Example: type 2 with no configured color
   * and no AddressBookBackgroundColor2 gives white.
   */
  public void loadBackground(Properties properties,
                             boolean isBackgroundLoadRemote,
                             boolean handleNode) {
    this.properties = properties;
    this.remoteBackground = isBackgroundLoadRemote;
    Color backgroundColor = ContactSettings.getColor(
      settings.colorSettings, 0);
    String backgroundImage;
    int modeBits;
    if (addressBookType == 1) {
      backgroundImage = properties.getProperty(
        "AddressBookBackground1");
      if (backgroundColor == null) {
        backgroundColor = PropertyParser.parseColor(
          properties.getProperty(
          "AddressBookBackgroundColor1"));
      }
      modeBits = PropertyParser.parsePosition(
        properties.getProperty(
        "AddressBookBackgroundPos1"));
    } else if (addressBookType == 2) {
      backgroundImage = properties.getProperty(
        "AddressBookBackground2");
      if (backgroundColor == null) {
        backgroundColor = PropertyParser.parseColor(
          properties.getProperty(
          "AddressBookBackgroundColor2"));
      }
      modeBits = PropertyParser.parsePosition(
        properties.getProperty(
        "AddressBookBackgroundPos2"));
    } else {
      backgroundImage = properties.getProperty(
        "AddressBookBackground3");
      if (backgroundColor == null) {
        backgroundColor = PropertyParser.parseColor(
          properties.getProperty(
          "AddressBookBackgroundColor3"));
      }
      modeBits = PropertyParser.parsePosition(
        properties.getProperty(
        "AddressBookBackgroundPos3"));
    }
    if (backgroundColor == null) {
      backgroundColor = Color.white;
    }
    ((BackgroundScrollPane)scrollPane).setBackgroundImage(
         NetworkUtils.loadImage(
           isBackgroundLoadRemote, backgroundImage, getClass()),
         modeBits,
         tree);
    ((BackgroundScrollPane)scrollPane).setBackgroundColor(backgroundColor);
    // Callers that have already refreshed the nodes, such as refresh, pass false to skip a second
    // icon pass.
    if (handleNode) {
      applyNodeIcons(rootNode);
      repaint();
    }
  }

  @Override
  public boolean requestFocusInWindow() {
    // Forwards focus to the tree, because the key and focus listeners sit on the tree, not on the
    // panel.
    return tree.requestFocusInWindow();
  }

  public void refresh() {
    applyFont(settings.fontSizeIndex);
    applyNodeIcons(rootNode);
    tree.setRowHeight(tree.getRowHeight());
    // Passes false because the icons were already reapplied two lines above.
    loadBackground(properties, remoteBackground, false);
  }

  /**
   * Replaces the model with a new root for the logged-in user's code, dropping all nodes; the
   * stored userCode is what setUser later compares against.
   */
  public void bind(ContactSettings settings,
                  UserInfoData infoData) {
    this.settings = settings;
    userCode = globalPool.getUserIDCode();
    userInfo = infoData;
    rootContact = new ContactRecord(
      userCode,
      LocaleUtils.getString("Resources/Contact/LocaleInfo", "Contact"));
    rootNode = new ColorTreeNode(rootContact);
    treeModel = new DefaultTreeModel(rootNode);
    tree.setModel(treeModel);
    applyFont(settings.fontSizeIndex);
    tree.setRowHeight(tree.getRowHeight());
  }

  public void reset() {
  }

  /**
   * The new model holds only the root until the next rebuild or update fills it. The title shows
   * the other user's full name when the code differs from the bound user, and null otherwise.
   */
  public void setUser(UserInfoData infoData) {
    userInfo = infoData;
    rootContact = new ContactRecord(
      infoData.getUserCode(),
      LocaleUtils.getString("Resources/Contact/LocaleInfo", "Contact"));
    rootNode = new ColorTreeNode(rootContact);
    treeModel = new DefaultTreeModel(rootNode);
    tree.setModel(treeModel);
    ((BackgroundScrollPane)scrollPane).setTitle(
      infoData.getUserCode()!=userCode
      ? infoData.getFullName()
      : null,
      true);
  }

  /**
   * The preorder walk includes parent itself, so the root record also gets an icon; entry,
   * placeholder and prompt rows are skipped because they do not hold a ContactRecord.
   */
  private void applyNodeIcons(ColorTreeNode parent) {
    if (parent.isLeaf()) {
      return;
    }
    Enumeration children = parent.preorderEnumeration();
    while (children.hasMoreElements()) {
      ColorTreeNode node = (ColorTreeNode)children.nextElement();
      if (node.getUserObject() instanceof ContactRecord) {
        ContactRecord contact = (ContactRecord)node.getUserObject();
        node.setIcon(controller.iconFor(contact, true));
        node.setFont(ContactRecord.defaultFont);
      }
    }
  }

  /**
   * refreshType is not read; the only choice is between deferring through pendingReload and
   * rebuilding now.
   */
  public void refreshFor(RefreshType refreshType) {
    if (!isShowing()) {
      pendingReload = true;
    } else {
      rebuildTree();
    }
  }

  /** Update the content of the list. */
  void updateContacts(boolean doRebuild,
                      boolean refreshExpanded,
                      List refindList) {
    if (!isShowing()) {
      pendingReload = true;
    } else {
      if (doRebuild) {
        rebuildTree();
      } else {
        if (refreshExpanded) {
          rootNode.removeAllChildren();
        }
        addContactNodes(rootContact, rootNode, refindList,
                        100, showAllContacts, true, false);
        treeModel.reload(rootNode);
      }
    }
  }

  /**
   * Clears the flag before rebuilding so that insert and remove calls work again. reload on the
   * root collapses every expanded contact, and the prompt row is appended last.
   */
  private void rebuildTree() {
    pendingReload = false;
    rootNode.removeAllChildren();
    addContactNodes(rootContact, rootNode,
                    controller.getContactList(),
                    100, showAllContacts, true, true);
    treeModel.reload(rootNode);
  }

  /** Creates the scroll pane and the tree and lays them out. */
  private void initComponents() {
    scrollPane = new BackgroundScrollPane();
    tree = new ContactTreePanel2(this);

    setLayout(new BoxLayout (this, BoxLayout.X_AXIS));

    scrollPane.setPreferredSize(new Dimension(150, 75));
    tree.setRootVisible(false);
    tree.setToggleClickCount(1);
    tree.setVisibleRowCount(1);
    scrollPane.setViewportView(tree);

    add(scrollPane);
  }

  /**
   * Called on both press and release because isPopupTrigger fires on a different one depending on
   * the platform.
   */
  private void handlePopup(MouseEvent evt) {
    if (evt.isPopupTrigger()) {
      Point mousePos = evt.getPoint();
      TreePath popupPath = tree.getPathForLocation(
        mousePos.x, mousePos.y);
      ContactRecord contact = null;
      ColorTreeNode node = null;
      tree.requestFocus();
      notifyActivated();
      if (popupPath != null) {
        node = getNode(popupPath);
      }
      if (node != null) {
        Object nodeObject = node.getUserObject();
        // A Boolean placeholder row leaves contact null but keeps its path for selection.
        if (!(nodeObject instanceof Boolean)) {
          // An entry row stands for its parent contact, so the path and node move up one level.
          if (!(nodeObject instanceof ContactRecord)) {
            popupPath = popupPath.getParentPath();
            node = (ColorTreeNode)node.getParent();
            nodeObject = node.getUserObject();
          }
          // A row directly under the root, such as the create-new prompt, maps to no contact.
          if ((node == null)||(node == rootNode)) {
            contact = null;
          } else {
            contact = (ContactRecord)nodeObject;
          }
        }
        // Right-clicking inside a multi-selection keeps it; otherwise the clicked row becomes the
        // selection.
        if (tree.getSelectionCount() <= 1) {
          tree.setSelectionPath(popupPath);
        }
      } else {
        tree.clearSelection();
      }
      controller.showPopupMenu(evt, contact);
    }
  }

  /**
   * Only hands the move or copy to the application's thread pool; the tree is not changed here.
   */
  void moveInBackground(TreePath[] paths,
                                ColorTreeNode newParent,
                                boolean doCopy) {
    application.getThreadPool()
      .invokeInBackground(
      new ContactMoveTask(this, paths, newParent, doCopy));
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
  }

  ContactRecord getLeadContact() {
    return contactForPath(leadSelectionPath);
  }

  /**
   * Paths that resolve to null are dropped by writing over them. Example: paths A, prompt, C give
   * A at index 0, null at index 1, then C overwrites index 1, so the result is [A, C]. A contact
   * and one of its entry rows both selected yield that contact twice.
   */
  ContactRecord[] getSelectedContacts() {
    TreePath[] gpPaths = tree.getSelectionPaths();
    if (gpPaths == null) {
      return new ContactRecord[0];
    }
    ContactRecord[] contacts = new ContactRecord[gpPaths.length];
    int actualItemCount = 0;
    for (int i = 0; i < gpPaths.length; i++) {
      contacts[actualItemCount] = contactForPath(gpPaths[i]);
      if (contacts[actualItemCount] != null) {
        actualItemCount++;
      }
    }
    ContactRecord[] actualContacts = new ContactRecord[
      actualItemCount];
    System.arraycopy(contacts, 0, actualContacts, 0, actualItemCount);
    return actualContacts;
  }

  /**
   * A non-contact row maps to its parent contact, except rows directly under the root, which give
   * null. The cast assumes the parent holds a ContactRecord, which holds for entry and placeholder
   * rows built here.
   */
  ContactRecord contactForPath(TreePath path) {
    if (path == null) {
      return null;
    }
    ColorTreeNode node = getNode(path);
    if (node == null) {
      return null;
    }
    Object userObject = node.getUserObject();
    if (!(userObject instanceof ContactRecord)) {
      if (node.getParent() == rootNode) {
        return null;
      }
      userObject = ((ColorTreeNode) node.getParent())
        .getUserObject();
    }
    return (ContactRecord)userObject;
  }

  void syncCheckBox(JCheckBoxMenuItem cbMenuItem) {
    cbMenuItem.setEnabled(true);
    cbMenuItem.setSelected(showAllContacts);
  }

  /**
   * refreshFor rebuilds at once if the panel is showing, or defers the rebuild otherwise.
   */
  void onShowAllToggled(ActionEvent evt) {
    showAllContacts = ((JCheckBoxMenuItem)evt.getSource()).isSelected();
    refreshFor(RefreshType.NORMAL);
  }

  void onDeleteSelected(ActionEvent evt) {
    deleteSelected();
  }

  /**
   * For each selected contact, decides between deleting the whole record and removing one
   * placement, using the number of active links whose contactCode matches it.
   */
  private void deleteSelected() {
    List groupLinks = controller.getGroupLinks();
    ArrayList contacts = new ArrayList();
    ArrayList links = new ArrayList();
    TreePath[] gpPaths = tree.getSelectionPaths();
    StringBuilder warnings = new StringBuilder();
    if (gpPaths != null) {
      for (int i = 0; i < gpPaths.length; i++) {
        ContactRecord contact = contactForPath(gpPaths[i]);
        if (contact == null) {
          continue;
        }
        ColorTreeNode node = getNode(gpPaths[i]);
        ContactRecord parentContact = null;
        // Level 1 is the top level, since the root is level 0; deeper rows have a parent contact.
        if (node.getLevel()>1) {
          parentContact = (ContactRecord)
            ((ColorTreeNode)node.getParent())
            .getUserObject();
        }
        int matchingLinks = 0;
        Iterator linkIter = groupLinks.iterator();
        while (linkIter.hasNext()) {
          ContactLink link = (ContactLink)linkIter.next();
          if (!link.isActive()) {
            continue;
          }
          if ((contact.getCode()==link.contactCode)) {
            matchingLinks++;
          }
        }
        // A top-level row is deleted outright unless it is root-flagged and also linked somewhere;
        // in that case only a link built from its code and 0 is removed.
        if (parentContact == null) {
          if ((!contact.isShowOnRootContact()) || (matchingLinks == 0)) {
            contacts.add(contact);
          } else {
            links.add(new ContactLink(0, 0,
              contact.getCode(), 0));
          }
        } else {
          // A nested row removes only its link to the parent when the contact is also on the root
          // or has more than one link. Example: linked under G only and not root-flagged, it is
          // deleted; linked under G and H, only the G link goes.
          if (contact.isShowOnRootContact()||(matchingLinks>1)) {
            links.add(new ContactLink(0, 0,
              contact.getCode(), parentContact.getCode()));
          } else {
            contacts.add(contact);
          }
        }
      }
    }
    // The controller is not called when nothing was selected or every selected path resolved to no
    // contact.
    if ((contacts.size()>0)||(links.size() > 0)) {
      ContactRecord[] allContacts =
        new ContactRecord[contacts.size()];
      contacts.toArray(allContacts);
      ContactLink[] allLinks =
        new ContactLink[links.size()];
      links.toArray(allLinks);
      controller.deleteContacts(allContacts, allLinks,
                             userInfo.getUserCode());
    }
  }

  /**
   * The contact is null when there is no lead selection or the lead row sits directly under the
   * root.
   */
  private void activateSelected(boolean setFocus) {
    ContactRecord contact = contactForPath(leadSelectionPath);
    controller.openContactDetail(contact, addressBookType, null,
                           false, setFocus);
  }

  /** Focus lost event. */
  @Override
  public void focusLost(FocusEvent evt) {
  }

  /** Focus gained event. */
  @Override
  public void focusGained(FocusEvent evt) {
    // Focus coming from the JRootPane does not make this panel the controller's current one.
    if (evt.getOppositeComponent() instanceof JRootPane) {
      return;
    }
    notifyActivated();
  }

  /**
   * The controller's beforeActivate runs before this panel becomes current.
   */
  private void notifyActivated() {
    controller.beforeActivate();
    controller.setCurrentPanel(this);
  }

  /** Open the selected contact on a double click. */
  @Override
  public void mouseClicked (MouseEvent evt) {
    handleSelection(evt);
  }

  /** Show the popup menu if the press is a popup trigger. */
  @Override
  public void mousePressed (MouseEvent evt) {
    // A mouse press ends keyboard mode, so the selection change that follows can record the
    // pressed entry again.
    keyboardNavigation = false;
    handlePopup(evt);
  }

  /** Show the popup menu if required and act on a pressed entry node. */
  @Override
  public void mouseReleased (MouseEvent evt) {
    // Acts on the entry that the press selected. LINKFILENODE, used by the create-new prompt, is
    // checked first and opens the lead contact. Types up to HPHONE2 in enum order dial the entry
    // name, EMAIL composes a mail, and every other type opens the name as a web page.
    handlePopup(evt);
    if (pressedNode != null) {
      ContactInfoNodeType entryType
        = pressedNode.label.getEntryType();
      if (entryType == ContactInfoNodeType.LINKFILENODE) {
        activateSelected(true);
      } else if (entryType.ordinal() <= ContactInfoNodeType.HPHONE2.ordinal()) {
        controller.callNumber(pressedNode.label.getName());
      } else if (entryType == ContactInfoNodeType.EMAIL) {
        application.getBrowserHandler().sendMail(
          null, pressedNode.contact.toEmailInfoData(
            (ContactDetail)pressedNode.label, 0, false),
          "", "", true, false);
      } else {
        controller.openWebPage(pressedNode.label.getName());
      }
      // Cleared so that the next release, for example after a drag, does not repeat the action.
      pressedNode = null;
    }
  }

  /** Mouse entered event. Not used here. */
  @Override
  public void mouseEntered(MouseEvent evt) {
  }

  /** Mouse exited event. Not used here. */
  @Override
  public void mouseExited(MouseEvent evt) {
  }

  /** Handle item selection and call controller if double click. */
  private void handleSelection(MouseEvent evt) {
    // Only an exact count of 2 opens the contact; a third rapid click does nothing.
    int clickCount = evt.getClickCount();
    if (clickCount == 2) {
      activateSelected(false);
    }
  }

  @Override
  public void treeCollapsed(TreeExpansionEvent evt) {
  }

  @Override
  public void treeExpanded(TreeExpansionEvent evt) {
    // Fills the contact's children on first expansion; the model is reloaded only when
    // expandContact replaced the placeholder.
    ColorTreeNode node = getNode(evt.getPath());
    if (node == null) {
      return;
    }
    Object userObject = node.getUserObject();
    if (!(userObject instanceof ContactRecord)) {
      return;
    }
    ContactRecord contact = (ContactRecord)userObject;
    if (contact != null) {
      if (expandContact(contact, node, globalPool,
                        addressBookType)) {
        treeModel.reload(node);
      }
    }
  }

  @Override
  public void valueChanged(TreeSelectionEvent evt) {
    // Picking an entry or placeholder row moves the selection to its owning contact row. The
    // setSelectionPath call fires this listener again, and that second pass stops because the row
    // then holds a ContactRecord. Rows directly under the root clear the selection.
    leadSelectionPath = evt.getNewLeadSelectionPath();
    if ((leadSelectionPath!=null)&&
        (!keyboardNavigation)) {
      ColorTreeNode node = getNode(leadSelectionPath);
      Object userObject = node.getUserObject();
      // Only entries with a non-null userCode are recorded for mouseReleased, the same test
      // mouseMoved uses for the hand cursor.
      if ((userObject instanceof ContactEntry)&&
          (((ContactEntry)userObject).userCode != null)) {
        pressedNode = (ContactEntry)userObject;
      }
      if (!(userObject instanceof ContactRecord)) {
        ColorTreeNode parent = (ColorTreeNode)node.getParent();
        if ((parent == null)||
            (parent == rootNode)) {
          leadSelectionPath = null;
        } else {
          leadSelectionPath = new TreePath(parent.getPath());
        }
        tree.setSelectionPath(leadSelectionPath);
      }
    }
    controller.updateToolbarEnabled();
  }

  /**
   * Does nothing while a rebuild is pending. For drag-and-drop with a non-zero requesting user,
   * the contact is added under the lead row, which must then be non-null.
   */
  void insertContact(
    ContactRecord contact, boolean fromDD, int requestingUserID) {
    if (pendingReload) {
      return;
    }
    int[] nodeIndex = new int[1];
    Object[] nodeObjects = new Object[1];
    ColorTreeNode newNode;
    boolean contactHadRootLink = false;
    boolean insertOnRoot = false;
    ImageIcon contactIcon = controller.iconFor(
      contact, true);
    if (fromDD) {
      if (requestingUserID != 0) {
        ColorTreeNode lead = getNode(leadSelectionPath);
        newNode = new ColorTreeNode(
          contact, contactIcon, null, ContactRecord.defaultFont);
        newNode.add(new ColorTreeNode(Boolean.TRUE));
        lead.add(newNode);
        nodeIndex[0] = lead.getIndex(newNode);
        treeModel.nodesWereInserted(lead, nodeIndex);
      }
      if (showAllContacts||contact.isShowOnRootContact()) {
        insertOnRoot = true;
      }
    } else {
      // Each existing row with the same code is replaced at its index by a fresh collapsed node
      // with a placeholder. A root-level row is not reinserted unless showAll is on or the contact
      // is root-flagged.
      Enumeration contacts = rootNode.preorderEnumeration();
      while (contacts.hasMoreElements()) {
        ColorTreeNode node = (ColorTreeNode)contacts.nextElement();
        if (node.getUserObject() instanceof ContactRecord) {
          if (((ContactRecord)node.getUserObject()).getCode()
            ==contact.getCode()) {
            newNode = new ColorTreeNode(
              contact, contactIcon, null, ContactRecord.defaultFont);
            newNode.add(new ColorTreeNode(Boolean.TRUE));
            ColorTreeNode parent = (ColorTreeNode)node.getParent();
            nodeIndex[0] = parent.getIndex(node);
            nodeObjects[0] = node;
            parent.remove(node);
            treeModel.nodesWereRemoved(parent, nodeIndex, nodeObjects);
            if (parent == rootNode) {
              contactHadRootLink = true;
            }
            if (showAllContacts||(parent != rootNode)||
              contact.isShowOnRootContact()) {
              parent.insert(newNode, nodeIndex[0]);
              treeModel.nodesWereInserted(parent, nodeIndex);
            }
          }
        }
      }
      // A contact that was not on the root before but is now root-flagged is added there below.
      if ((!contactHadRootLink)&&(contact.isShowOnRootContact())) {
        insertOnRoot = true;
      }
    }
    // Non-contact root children such as the prompt are counted but skipped. The new node goes
    // before the first contact whose name sorts after it, ignoring case.
    if (insertOnRoot) {
      newNode = new ColorTreeNode(
        contact, contactIcon, null, ContactRecord.defaultFont);
      newNode.add(new ColorTreeNode(Boolean.TRUE));
      int nodePos = 0;
      Enumeration children = rootNode.children();
      while (children.hasMoreElements()) {
        ColorTreeNode child = (
          ColorTreeNode)children.nextElement();
        if (!(child.getUserObject() instanceof
              ContactRecord)) {
          nodePos++;
          continue;
        }
        ContactRecord childContact = (ContactRecord)
          child.getUserObject();
        if (childContact.toString().compareToIgnoreCase(
          contact.toString()) > 0) {
          rootNode.insert(newNode, nodePos);
          break;
        }
        nodePos++;
      }
      // No later name found: insert before the last root child
      if ((nodePos == rootNode.getChildCount())&&
          (nodePos != 0)) {
        // Example: root [Adams, Baker, prompt] and "Carter" scan to nodePos 3, equal to the child
        // count, so the node goes in at index 2, just above the prompt. On an empty root nothing
        // is inserted.
        rootNode.insert(newNode, rootNode.getChildCount() - 1);
      }
      nodeIndex[0] = rootNode.getIndex(newNode);
      // getIndex returns -1 when no insertion happened, so no model event is fired then.
      if (nodeIndex[0] != -1) {
        treeModel.nodesWereInserted(rootNode, nodeIndex);
      }
    }
  }

  /**
   * Removes every non-root row carrying the code, at any depth, firing one removal event per row.
   */
  void removeContact(int affectedCode) {
    if (pendingReload) {
      return;
    }
    Enumeration contacts = rootNode.preorderEnumeration();
    int[] nodeIndex = new int[1];
    Object[] nodeObjects = new Object[1];
    while (contacts.hasMoreElements()) {
      ColorTreeNode node = (ColorTreeNode)contacts.nextElement();
      if (!node.isRoot() && node.getUserObject() instanceof ContactRecord) {
        if (((ContactRecord)node.getUserObject()).getCode()
          == affectedCode) {
          ColorTreeNode parent = (ColorTreeNode)node.getParent();
          nodeIndex[0] = parent.getIndex(node);
          nodeObjects[0] = node;
          parent.remove(node);
          treeModel.nodesWereRemoved(parent, nodeIndex, nodeObjects);
        }
      }
    }
  }

  /**
   * Removes only nested rows whose parent contact has fromCode, so top-level rows of the same
   * contact stay. The parent cast holds because rows at level 2 or deeper are added under contact
   * rows.
   */
  void removeContactFrom(int affectedCode, int fromCode) {
    if (pendingReload) {
      return;
    }
    Enumeration contacts = rootNode.preorderEnumeration();
    int[] nodeIndex = new int[1];
    Object[] nodeObjects = new Object[1];
    while (contacts.hasMoreElements()) {
      ColorTreeNode node = (ColorTreeNode)contacts.nextElement();
      if (node.getLevel() <= 1) {
        continue;
      }
      if (!(node.getUserObject() instanceof ContactRecord)) {
        continue;
      }
      if (((ContactRecord)node.getUserObject()).getCode()
        == affectedCode) {
        ColorTreeNode parent = (ColorTreeNode)node.getParent();
        if (((ContactRecord)parent.getUserObject()).getCode()
          == fromCode) {
          nodeIndex[0] = parent.getIndex(node);
          nodeObjects[0] = node;
          parent.remove(node);
          treeModel.nodesWereRemoved(parent, nodeIndex, nodeObjects);
        }
      }
    }
  }

  /**
   * Returns true only when the placeholder was replaced; an already loaded node is left as it is.
   */
  private boolean expandContact(
    ContactRecord contact, ColorTreeNode node,
                           GlobalPoolInterface globalPool,
                           int addressBookType) {
    if (node.isLeaf()) {
      // nothing to expand
      return false;
    }
    // Only a node still holding its Boolean placeholder child gets loaded
    ColorTreeNode dummyNode = (ColorTreeNode)
      node.getFirstChild();
    if (!(dummyNode.getUserObject() instanceof Boolean)) {
      return false;
    }
    node.removeAllChildren();

    addEntryNodes(contact, node);

    // Linked contacts are added only for nodes at level 1 or 2, so a contact at level 3 shows just
    // its entries when expanded and nesting stops there.
    if (node.getLevel() <= 2) {
      addContactNodes(contact, node, controller.getContactList(),
                      100, true, false, false);
    }
    return true;
  }

  /**
   * Keeps only entry types up to URL in enum order; these rows get the muted nodeColor and no
   * icon.
   */
  private void addEntryNodes(ContactRecord contact,
                             ColorTreeNode node) {
    Iterator entries = java.util.Arrays.asList(contact.getNodes()).iterator();
    while (entries.hasNext()) {
      ContactNode infoNode = (ContactNode)entries.next();
      if (infoNode.getEntryType().ordinal() <= ContactInfoNodeType.URL.ordinal()) {
        ContactEntry entry = new ContactEntry(
          this, contact, infoNode, infoNode.getName());
        ColorTreeNode treeNode = new ColorTreeNode(
          entry, null, nodeColor, null);
        node.add(treeNode);
      }
    }
  }

  /**
   * Contacts of another address book type are skipped. At the top level a contact shows if showAll
   * is on or it is root-flagged; nested, it shows if an active link has the parent as linkedCode
   * and the child as contactCode. Each shown contact gets a Boolean.TRUE placeholder so it can be
   * expanded.
   */
  private void addContactNodes(ContactRecord contact,
                               ColorTreeNode node,
                               List refindList,
                               int maxContacts,
                               boolean showAll,
                               boolean topLevel,
                               boolean showUnsaved) {
    List groupLinks = controller.getGroupLinks();
    Iterator contacts = refindList.iterator();
    while (contacts.hasNext()) {
      ContactRecord child = (ContactRecord)contacts.next();
      if (child.getContactType() != addressBookType) {
        continue;
      }
      boolean show = false;
      if (topLevel) {
        if (showAll||child.isShowOnRootContact()) {
          show = true;
        }
      } else {
        Iterator linkIter = groupLinks.iterator();
        while (linkIter.hasNext()) {
          ContactLink link = (ContactLink)linkIter.next();
          if (!link.isActive()) {
            continue;
          }
          if ((contact.getCode()==link.linkedCode) &&
              (child.getCode()==link.contactCode)) {
            show = true;
            break;
          }
        }
      }
      if (show) {
        ColorTreeNode childNode = new ColorTreeNode(child,
          controller.iconFor(child, true), null,
          ContactRecord.defaultFont);
        node.add(childNode);
        childNode.add(new ColorTreeNode(Boolean.TRUE));
      }
    }
    // The create-new prompt is added only on a full top-level build and never for read-only users.
    if (showUnsaved&&topLevel&&(!controller.isReadOnlyUser())) {
      DateEntry promptLabel = new DateEntry(
        ContactInfoNodeType.LINKFILENODE, LocaleUtils.getString("Resources/Contact/LocaleInfo",
        "Click_here_to_create_a_new_contact"));
      ContactEntry promptRecord = new ContactEntry(
        this, null, promptLabel, "#New");
      ColorTreeNode promptNode = new ColorTreeNode(promptRecord);
      node.add(promptNode);
    }
  }

  /**
   * Issue a reload if required.
   */
  public void onSettingsChanged(boolean showAllContactsOnly) {
    if (showAllContactsOnly) {
      if (pendingReload) {
        rebuildTree();
      }
    }
    controller.updateToolbarEnabled();
  }

  ColorTreeNode getNode(TreePath path) {
    if (path == null) {
      return null;
    }
    return (ColorTreeNode)path.getLastPathComponent();
  }

  @Override
  public void keyPressed(KeyEvent evt) {
    // Delete is ignored for read-only users, and that early return also leaves keyboardNavigation
    // unchanged; Enter opens the lead contact.
    int typedKey = evt.getKeyCode();
    if (ColorPalette.isDeleteKey(typedKey)) {
      if (controller.isReadOnlyUser()) {
        return;
      }
      deleteSelected();
    } else if (typedKey==KeyEvent.VK_ENTER) {
      activateSelected(false);
    }
    keyboardNavigation = true;
  }

  @Override
  public void keyReleased(KeyEvent evt) {
  }

  @Override
  public void keyTyped(KeyEvent evt) {
  }

  @Override
  public void mouseDragged(MouseEvent evt) {
  }

  @Override
  public void mouseMoved(MouseEvent evt) {
    // The hand cursor shows over entry rows with a non-null userCode. A null cursor makes the tree
    // use its parent's cursor, and setCursor is called only when the kind changes.
    int newCursor = Cursor.DEFAULT_CURSOR;
    Point mousePos = evt.getPoint();
    TreePath hoverPath = tree.getPathForLocation(
      mousePos.x, mousePos.y);
    hoveredNode = null;
    if (hoverPath != null) {
      hoveredNode = getNode(hoverPath);
    }
    if (hoveredNode != null) {
      Object userObject = hoveredNode.getUserObject();
      if ((userObject instanceof ContactEntry)&&
          (((ContactEntry)userObject).userCode != null)) {
        newCursor = Cursor.HAND_CURSOR;
      }
    }
    if (newCursor != cursorType) {
      cursorType = newCursor;
      if (cursorType == Cursor.DEFAULT_CURSOR) {
        tree.setCursor(null);
      } else {
        Cursor cursor = Cursor.getPredefinedCursor(cursorType);
        tree.setCursor(cursor);
      }
    }
  }
}
