package contacts;

import com.uvc.ModuleState;
import com.uvc.UserContext;
import com.uvc.borders.SideBorder;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.ContactInfoNodeData;
import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.data.EmailInfoData;
import com.uvc.data.MessageRecipientData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.module.AbstractPanelPluggableModule;
import com.uvc.module.ModuleActionComponentInterface;
import com.uvc.module.ModuleActionComponentInterface.LoadingPhase;
import com.uvc.module.ModuleActionComponentInterface.ParentType;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.ModuleActionComponentLinkInterface.ItemType;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.PluggableModuleInterface.LayoutType;
import com.uvc.module.PluggableModuleInterface.PreferencePanelType;
import com.uvc.module.PluggableModulePanelInterface.TitleAndIconType;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.MessengerModuleInterface.MessageFlags;
import com.uvc.services.MessengerModuleInterface.MessageStatus;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.services.WindowInterface;
import com.uvc.ui.ActionMenu;
import com.uvc.ui.ActionMenuItem;
import com.uvc.ui.ActionPopupMenu;
import com.uvc.ui.CheckMenuItem;
import com.uvc.ui.FieldTypes;
import com.uvc.ui.FileChooser;
import com.uvc.ui.IconButton;
import com.uvc.ui.LayoutUtils;
import com.uvc.ui.LocalizedLabel;
import com.uvc.ui.MenuSeparator;
import com.uvc.ui.MessageDialogs;
import com.uvc.ui.QuickLinkSeparator;
import com.uvc.ui.RadioMenuItem;
import com.uvc.ui.SearchField;
import com.uvc.ui.StringComboBox;
import com.uvc.ui.StringComboModel;
import com.uvc.ui.ToolbarActionButton;
import com.uvc.ui.ToolbarSeparator;
import com.uvc.ui.ToolbarToggle;
import com.uvc.ui.ToolbarToggleButton;
import com.uvc.ui.WizardDialog;
import com.uvc.ui.WizardPanel;
import com.uvc.ui.controls.LinkButton;
import com.uvc.ui.controls.LinkStyle;
import com.uvc.ui.controls.SearchBarPanel;
import com.uvc.ui.dialogs.DialogType;
import com.uvc.ui.dialogs.DialogWindow;
import com.uvc.ui.HeaderPanel;
import com.uvc.ui.dialogs.WizardNavigation;
import com.uvc.ui.render.SimpleListRenderer;
import com.uvc.ui.support.FramePositionStore;
import com.uvc.ui.support.IconLoader;
import com.uvc.ui.support.IconScaler;
import com.uvc.utils.FileUtils;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.StringUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.UVCLogger;

import common.ActionTemplateDialog;
import common.AddressEntry;
import common.AddressKind;
import common.CategoryPicker;
import common.CategoryRenderer;
import common.CategoryTypeButton;
import common.CollapsibleLayoutPanel;
import common.ColorIcon;
import common.ContactDetail;
import common.ContactLink;
import common.ContactNode;
import common.ContactSettings;
import common.NewSearchViewDialog;
import common.SearchQuery;
import common.SearchScope;
import common.SearchViewDialog;
import common.SearchViewPane;
import common.SearchViewStore;
import common.UserAccess;
import common.mail.MailAttachment;
import model.data.AddressRecord;
import model.data.Contact;

import app.ui.prefs.ContactOptionsPanel;
import app.ui.prefs.ContactSharingPanel;
import app.contact.print.ContactDetailPrintPanel;
import app.contact.print.ContactPrintPanel;
import app.contact.print.ContactTablePrintPanel;
import app.contact.print.InsurancePrintPanel;
import app.contacts.ContactQuery;

import followup.ContactFieldDialog;
import followup.ContactUpdateEvent;

import labels.AddressFormat;

import subscription.SubscriptionPanel;

import widgets.controls.FileFilter;
import widgets.controls.SyncButton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.JTable;
import javax.swing.event.MenuEvent;

/**
 * The module is its own ActionListener, so every menu item, toolbar button and combo box created
 * below sends its command string back to actionPerformed; it also registers itself as the item
 * handler that opens contacts by code through openItem.
 */
public final class ContactModule extends AbstractPanelPluggableModule
   implements ModuleActionComponentInterface, ModuleItemHandlerInterface, ActionListener
{
   /**
    * Tracks the open contact detail windows and their saved positions; findWindow, cleanup and
    * canCloseAndExit all walk its window list, and initialize loads the stored positions from the
    * local properties.
    */
   private FramePositionStore        framePositions         = new FramePositionStore("ContactFramePos", false);
   /**
    * Gives access to the host services used throughout: preferences, messenger, thread pool,
    * browser handler, desktop extensions and the module UI links of other modules.
    */
   UserContext                       pluginContext;
   /**
    * Set in initialize by casting the context's preference data; almost every method reads it, so
    * nothing that uses it may run before initialize.
    */
   ContactSettings                   userPreferences;
   /**
    * The six book, personal and business icons below, each with a group variant, are loaded by
    * setupTheme and picked by iconFor from a contact's type and group flag.
    */
   private ImageIcon                 addressBookIcon;
   private ImageIcon                 groupAddressBookIcon;
   private ImageIcon                 personalIcon;
   private ImageIcon                 personalGroupIcon;
   private ImageIcon                 businessIcon;
   private ImageIcon                 businessGroupIcon;
   /**
    * Returned by iconFor for hidden contacts when status icons are requested; loaded from a
    * classpath resource rather than the theme.
    */
   private ImageIcon                 warningIcon;
   GlobalPoolInterface               globalPool;
   /**
    * Code of the signed-in user, read from globalPool in initialize; comparing it with
    * currentUser's code tells whether the shown book is the user's own.
    */
   private int                       currentUserCode;
   /**
    * The address book being shown, which may be another user's shared book; it starts as the My
    * Address Book entry and is replaced by setCurrentUser.
    */
   UserInfoData                      currentUser;

   /**
    * The detailed-view panel; it also owns the selection that getSelectedContact and
    * getSelectedContacts report, whichever view is showing.
    */
   ContactPanel                      contactPanel;
   /**
    * The panel handed to the host by getPanel and getPanelListener; it also receives user-list
    * refreshes scheduled by refreshCache.
    */
   private UserComboPanel            mainPanel;
   private PreferenceProperties      localProperties;
   private PreferenceProperties      remoteProperties;
   /**
    * Per-user store of contacts, group links and email lookup maps, created in initialize;
    * loadCaches and loadUserContacts read from it, and change handling removes users from it to
    * force reloads.
    */
   ContactDataCache                  contactCache;
   /**
    * Guards the lazy build of contactUsers and the replacement of categories, searchViews and
    * userAccessList in loadCategoriesAndUsers.
    */
   private final Object              categoryLock           = new Object();
   /**
    * Lazily built list of address books the user can open, with My Address Book always first; null
    * until getContactUsers first runs.
    */
   private List                      contactUsers;
   /**
    * Guards contactsCache, groupLinksCache and linkKeys; a null list under this lock means the
    * next reader rebuilds all three through loadCaches.
    */
   private final Object              cacheLock              = new Object();

   /**
    * Users most recently registered as active with the server; replaced wholesale by
    * updateActiveUsers under activeUsersLock.
    */
   private UserInfoData[]            activeUsers            = new UserInfoData[0];
   private final Object              activeUsersLock        = new Object();

   /**
    * Contacts of currentUser as loaded by loadCaches; set to null whenever one of them is stored
    * or removed so getContactList reloads it.
    */
   private ArrayList                 contactsCache          = null;
   /**
    * Links of currentUser's contacts, loaded together with contactsCache; reset to null when a
    * link is added or removed for that user.
    */
   private ArrayList                 groupLinksCache        = null;
   /**
    * Keys of the form groupCode-contactCode for each group link in groupLinksCache, e.g. a contact
    * 17 in group 42 gives 42-17; null until loadCaches has run.
    */
   private HashSet                   linkKeys               = null;
   /**
    * Categories for the contact view, replaced by loadCategoriesAndUsers; refreshCategoryCombos
    * lists them after an All entry, so combo index i stands for categories[i - 1].
    */
   private CategoryData[]            categories             = new CategoryData[0];
   /**
    * Saved search views, replaced by loadCategoriesAndUsers; the saved-search combo lists them
    * after a Default entry, so index i selects searchViews[i - 1].
    */
   private SearchQuery[]             searchViews            = new SearchQuery[0];

   /**
    * Set when refreshScreen arrives while the panel is hidden, so onShown reloads on the first
    * show; reloadContacts clears it.
    */
   private boolean                   needsRefresh;
   /**
    * Set whenever a change may alter the groups offered in the view filter or the user's data as a
    * whole, such as a group gaining or losing its view-filter flag.
    */
   boolean                           cacheDirty             = true;
   private JPanel                    currentPanel;
   /**
    * Name display and sort mode, 0 to 4 in the order of the Display and Sort Name radio items; it
    * is also used directly as the index of the item to select in those menus, and initialize caps
    * it at 4.
    */
   int                               contactViewType        = 0;
   /**
    * Group-by choice, 0 to 4 in the order of the first five radio items built by
    * buildGroupByItems; setGroupBy maps anything outside that range to 0.
    */
   private int                       groupByType            = 0;
   /**
    * Sort direction of the groups: 0 ascending, 1 descending, matching the last two radio items of
    * a group-by menu.
    */
   private int                       groupSortOrder         = 0;

   /**
    * Selected index in viewCombo, kept so a click on the separator can be undone; setCurrentUser
    * resets it when it could point at another user's group.
    */
   int                               viewTypeIndex          = 0;
   /**
    * Selected index in categoryComboBox, where 0 is All; refreshCategoryCombos resets it to 0 when
    * the category list has shrunk below it.
    */
   int                               categoryViewIndex      = 0;
   /**
    * Selected index in savedSearchCombo, used to restore the selection after a click on the
    * separator or the Customize entry.
    */
   private int                       savedSearchIndex       = 0;
   /**
    * Raised while combo models or selections are changed from code, so the combo action handlers
    * and setSearchView ignore the events those changes fire.
    */
   private boolean                   suppressEvents         = false;
   SearchField                       searchField;
   /**
    * True while the advanced-search pane is expanded; the quick search field is hidden for that
    * time.
    */
   private boolean                   advancedSearchShown    = false;
   /**
    * Quick-search text last applied, already trimmed; an empty string means no quick search is
    * active.
    */
   private String                    searchText             = "";
   /**
    * Forces the next quick search to be applied even if its text equals searchText; runSearch sets
    * it after an advanced search was applied.
    */
   private boolean                   searchChanged          = false;
   private ContactFieldEditor        searchFieldEditor;
   SearchViewStore                   searchViewStore;
   SearchViewPane                    searchViewPane;
   /**
    * Blank query shown when the Default saved search is chosen; setSearchView compares by identity
    * to avoid reapplying it.
    */
   private SearchQuery               newSearchView;
   private SearchBarPanel            searchBarPanel;
   private IconButton                saveSearchButton;
   private StringComboBox            savedSearchCombo;
   private StringComboBox            userComboBox;

   /**
    * Collector created in initialize; newIdCollector builds separate instances, with a false flag,
    * for one-off searches.
    */
   ContactIdCollector                contactIdCollector;

   /**
    * Codes of contacts newly stored for the shown book by storeContact, held as Integer objects.
    */
   final HashSet                     addedCodes             = new HashSet();
   final HashSet                     pendingCodes           = new HashSet();

   /**
    * Flavor for dragging nodes inside the same JVM; it is the first entry of supportedFlavors.
    */
   static final DataFlavor           nodeFlavor             = new DataFlavor("application/x-java-jvm-local-objectref",
                                                                                  "DragNode");
   /**
    * Stays null if the vCard MIME type cannot be parsed, since the constructor ignores that
    * failure.
    */
   static DataFlavor                 vCardFlavor;
   /**
    * Flavors in order of preference: internal node, file list, vCard, plain string; rebuilt by
    * every constructor call because it is static.
    */
   static DataFlavor[]               supportedFlavors;

   final ModuleState                 moduleState            = new ModuleState();

   /**
    * True once a change has happened since the last completed load; markCacheStale sets it and
    * clearStaleFlag clears it only for a load that started after the last change.
    */
   boolean                           cacheStale             = false;
   /**
    * Time of the last markCacheStale call, in milliseconds; clearStaleFlag compares a load's start
    * time against it.
    */
   private long                      lastChangeTime         = System.currentTimeMillis();
   private final Object              staleLock              = new Object();
   final LoadLock                    loadLock               = new LoadLock();

   /**
    * Popup shown on contacts; built in setupMainMenuItems, so updateUI and
    * applyComponentOrientation must allow it to be null before then.
    */
   private JPopupMenu                contactPopupMenu;

   /**
    * The popup items below are kept as fields so showPopupMenu can enable, hide or select them for
    * the clicked contact each time the popup opens.
    */
   private ActionMenuItem            categoriesItem;
   private ActionMenuItem            deleteItem;
   private ActionMenuItem            openItem;
   private ActionMenu                callMenu;
   private ActionMenu                emailMenu;
   private ActionMenuItem            followUpItem;
   private ActionMenuItem            journalItem;
   private ActionMenuItem            historyItem;
   private ActionMenuItem            expandAllItem;
   private ActionMenuItem            collapseAllItem;
   /**
    * Popup group-by menu; updateGroupByMenu selects its radio items by position and
    * setGroupByFromAction keeps it in step.
    */
   private ActionMenu                groupByMenu;
   private ActionMenuItem            actionTemplateItem;
   private ActionMenuItem            exportExcelItem;
   private ActionMenuItem            forwardItem;
   private ActionMenuItem            linksItem;
   private ActionMenuItem            newItem;
   private ActionMenuItem            newGroupItem;
   private ActionMenuItem            printItem;
   private ActionMenu                displayNameMenu;
   private ActionMenu                webMenu;
   private ActionMenu                moveMenu;
   private ActionMenu                copyMenu;
   /**
    * Shown in the popup but always hidden again by showPopupMenu through hideMenuItem.
    */
   private CheckMenuItem             showAllItem;

   /**
    * Menu-bar menu of the module; updateUIMainMenu enables its children by fixed position, so its
    * item order in setupMainMenuItems must stay as it is.
    */
   private ActionMenu                contactsMenu;
   /**
    * The View-menu items below are synchronised with the toolbar toggles and the table settings
    * each time updateUIMainMenu runs for the View parent.
    */
   private ActionMenu                headersMenu;
   private ActionMenu                sortByMenu;
   private ActionMenu                groupByViewMenu;
   private CheckMenuItem             showDetailPaneItem;
   private ActionMenu                detailPaneLocationMenu;

   /**
    * Right and bottom detail-pane positions share one ButtonGroup; actionPerformed reads which is
    * selected to set the split orientation.
    */
   private CheckMenuItem             rightLocationItem;
   private CheckMenuItem             bottomLocationItem;
   private CheckMenuItem             searchBarItem;
   private RadioMenuItem             basicViewItem;
   private RadioMenuItem             detailedViewItem;
   private CheckMenuItem             showAllViewItem;
   private ActionMenu                displayNameViewMenu;

   /**
    * Move and copy submenus of the menu-bar menu, at positions 11 and 12 of contactsMenu.
    */
   private ActionMenu                moveMenuSub;
   private ActionMenu                copyMenuSub;

   /**
    * Basic and detailed view toggles share one ButtonGroup; their item events switch the card
    * shown in viewCards through toggleViewCard.
    */
   private ToolbarToggle             basicViewButton;
   private ToolbarToggle             detailedViewButton;
   /**
    * Shows or hides the advanced-search pane through applyAdvancedSearch; the Search Bar menu item
    * mirrors and clicks it.
    */
   ToolbarToggle                     advancedSearchButton;
   /**
    * Shows or hides the detail pane of the detailed view; its state is saved in the local
    * properties.
    */
   private ToolbarToggle             detailPaneButton;

   /**
    * Toolbar buttons created in setupToolbarItems; updateToolbarEnabled treats a null
    * newContactButton as a sign that none of them exist yet.
    */
   private IconButton                newContactButton;
   private IconButton                openButton;
   private IconButton                deleteButton;
   private IconButton                forwardButton;
   private IconButton                printButton;
   private CategoryTypeButton        categoryTypeButton;
   private IconButton                followUpButton;
   /**
    * Enabled only while the signed-in user's own book is shown, as set by setCurrentUser.
    */
   private JButton                   syncButton;

   /**
    * Basic-view card holding exactly the three ContactTreePanel children added by the constructor;
    * several methods cast every child to ContactTreePanel.
    */
   private JPanel                    basicViewPanel;
   private JPanel                    detailedViewPanel;
   private JPanel                    advancedSearchPanel;

   /**
    * Card panel switching between BasicCard and DetailedCard.
    */
   private JPanel                    viewCards;
   /**
    * Card panel holding the advanced-search card; it is the collapsible content of rootPanel.
    */
   private JPanel                    searchCards;

   /**
    * CollapsibleLayoutPanel at the top of the module; expanding it shows the advanced-search pane.
    */
   private JPanel                    rootPanel;

   /**
    * Entry for the signed-in user's own book, created on first use by getMyAddressBookUser.
    */
   private UserInfoData              myAddressBookUser      = null;
   /**
    * Access entries of users sharing books with this user; null until loadCategoriesAndUsers runs
    * for a GOLD1 subscriber, in which case findUserAccess asks the preferences instead.
    */
   private UserAccess[]              userAccessList;

   /**
    * Comma-separated user codes last sent to the server by updateActiveUsers; the remote call is
    * made only when a new list differs from this one.
    */
   private String                    activeUserIdList       = "";

   /**
    * Unmodifiable map from the integer keys listed below to contact node types; it holds nine
    * entries.
    */
   static Map                        nodeTypeMap;

   static
   {
      // Capacity 15 leaves room for the nine entries under the default load factor, so the map
      // never resizes while being filled.
      Map map = new HashMap(15);
      map.put(Integer.valueOf(34), ContactInfoNodeType.NOTES);
      map.put(Integer.valueOf(40), ContactInfoNodeType.MPHONE);
      map.put(Integer.valueOf(41), ContactInfoNodeType.HPHONE);
      map.put(Integer.valueOf(42), ContactInfoNodeType.BPHONE);
      map.put(Integer.valueOf(49), ContactInfoNodeType.URL);
      map.put(Integer.valueOf(51), ContactInfoNodeType.BURL);
      map.put(Integer.valueOf(43), ContactInfoNodeType.MPAGER);
      map.put(Integer.valueOf(44), ContactInfoNodeType.HFAX);
      map.put(Integer.valueOf(45), ContactInfoNodeType.BFAX);

      nodeTypeMap = Collections.unmodifiableMap(map);
   }

   /**
    * Builds the module's panels, search pane and tree panels; preference-dependent setup waits for
    * initialize.
    */
   public ContactModule(Frame frame, GlobalPoolInterface globalPool, UserContext pluginContext)
   {
      // Must come first, since the lines below use rootPanel, detailedViewPanel, basicViewPanel
      // and advancedSearchPanel that this creates.
      buildPanels();

      this.pluginContext = pluginContext;

      this.globalPool = globalPool;

      needsRefresh = false;

      mainPanel = new UserComboPanel(frame, this.globalPool, this, this.pluginContext);
      // Draws a one-sided SideBorder plus a 4-pixel empty inset above the collapsible search area.
      rootPanel.setBorder(BorderFactory.createCompoundBorder(new SideBorder(false, false, true, false, null),
            BorderFactory.createEmptyBorder(4, 0, 0, 0)));

      try
      {
         // If the MIME type cannot be parsed, the error is ignored and supportedFlavors then holds
         // a null entry in its third slot.
         vCardFlavor = new DataFlavor("text/x-vcard");
      } catch (Throwable ignored)
      {
      }

      supportedFlavors = new DataFlavor[]
      {
         nodeFlavor, DataFlavor.javaFileListFlavor, vCardFlavor, DataFlavor.stringFlavor
      };

      // The detailed-view panel gets the single ContactPanel; the basic view receives one tree
      // panel for each type 1, 2 and 3 in a one-row grid.
      contactPanel = new ContactPanel(frame, this.globalPool, this, this.pluginContext);
      detailedViewPanel.add(contactPanel);
      for (int type = 1; type <= 3; type++)
         basicViewPanel.add(new ContactTreePanel(frame, this.globalPool, type, this, this.pluginContext));

      searchBarPanel = new SearchBarPanel(this);
      saveSearchButton = new IconButton();
      // The Aqua look and feel gets a 7-pixel margin on all sides; other looks get 1 pixel above
      // and below and 7 at the sides.
      if (!SystemUtils.usingAquaL_AndF())
         saveSearchButton.setMargin(new Insets(1, 7, 1, 7));
      else
         saveSearchButton.setMargin(new Insets(7, 7, 7, 7));
      saveSearchButton.setAction(FieldTypes.createAction("Resources/MainPackage/LocaleInfo", "Save", "SaveAction", this));
      saveSearchButton.setIconName("SaveSearch");

      // Stacks the search bar and the Save button in one column with 4 pixels between rows.
      WizardPanel buttonPanel = new WizardPanel();
      buttonPanel.setLayout(new GridLayout(0, 1, 0, 4));
      buttonPanel.add(searchBarPanel);
      buttonPanel.add(saveSearchButton);

      WizardPanel savedSearchPanel = new WizardPanel();
      savedSearchPanel.setLayout(new BoxLayout(savedSearchPanel, BoxLayout.X_AXIS));
      LocalizedLabel savedSearchLabel = new LocalizedLabel();
      savedSearchLabel.setTextKey("Resources/LocaleInfo", "Saved_Searches:");
      savedSearchPanel.add(savedSearchLabel);

      // Saved-search combo; refreshCategoryCombos fills it and actionPerformed handles its
      // SavedSearchAction events.
      savedSearchCombo = new StringComboBox();
      savedSearchPanel.add(Box.createHorizontalStrut(4));
      savedSearchCombo.setRenderer(new SimpleListRenderer());
      savedSearchCombo.setActionCommand("SavedSearchAction");
      savedSearchCombo.addActionListener(this);
      savedSearchCombo.setMinimumWidth(150);
      savedSearchCombo.setMaximumWidth(250);
      savedSearchCombo.setMaximumRowCount(30);
      savedSearchPanel.add(savedSearchCombo);

      // Store for saved views of the contact scope; newSearchView below is the blank query of the
      // same scope.
      searchViewStore = new SearchViewStore(this.pluginContext, 0);
      newSearchView = new SearchQuery(0, LocaleUtils.getString("Resources/LocaleInfo", "New_Search_View"),
            SearchScope.CONTACT, null, 0, 1, true);

      searchFieldEditor = new ContactFieldEditor(this, this.pluginContext);

      // Search pane combining the blank query, the field editor, the saved-search row and the
      // button column; it becomes the collapsible content of rootPanel.
      searchViewPane = new SearchViewPane(newSearchView, searchFieldEditor, savedSearchPanel, buttonPanel,
            this.pluginContext);
      advancedSearchPanel.add(searchViewPane, BorderLayout.NORTH);
      searchViewPane.setMinimumSize(new Dimension(10, 10));
      // Large-scale layouts get a taller pane, 300 by 200 pixels instead of 300 by 160; the 10 by
      // 10 minimum lets it shrink freely.
      searchViewPane.setPreferredSize(LayoutUtils.isLargeScale() ? new Dimension(300, 200) : new Dimension(300,
            160));

      ((CollapsibleLayoutPanel) rootPanel).setupCollapsible(searchCards, new JPanel[]
         {
            advancedSearchPanel
         }, null, null);

      // Lets the Enter key in the search pane trigger the search through EnterKeyListener.
      searchViewPane.addKeyListener(new EnterKeyListener(this));
   }

   /**
    * Refreshes look-and-feel state of parts outside the component tree; the null checks let it run
    * before the fields are set, which Swing can do while constructing the panel.
    */
   @Override
   public void updateUI()
   {
      super.updateUI();
      // The popup is not inside this panel's hierarchy, so the component tree update must be
      // applied to it separately.
      if (contactPopupMenu != null)
         SwingUtilities.updateComponentTreeUI(contactPopupMenu);
      if (framePositions != null)
         framePositions.getWindows();
      // The search field is replaced by a recreated instance rather than updated in place, so the
      // field must be reassigned.
      if (searchField != null)
         searchField = searchField.recreate(this);
   }

   /**
    * Passes the orientation to the popup and the detail windows, which are not children of this
    * panel.
    */
   @Override
   public void applyComponentOrientation(ComponentOrientation orientation)
   {
      super.applyComponentOrientation(orientation);
      if (contactPopupMenu != null)
         contactPopupMenu.applyComponentOrientation(orientation);
      framePositions.applyComponentOrientation(orientation);
   }

   /**
    * Pushes changed user preferences into the My Address Book entry and the panels, then closes
    * contactCache.
    */
   public void updatePreferences()
   {
      getMyAddressBookUser().setHandle(userPreferences.handle);
      // The full name is rebuilt as first name, a space and last name, the same way
      // getMyAddressBookUser first creates it.
      getMyAddressBookUser().setFullName(userPreferences.firstName + ' ' + userPreferences.lastName);
      contactPanel.reload();
      for (Component treePanel : basicViewPanel.getComponents())
         ((ContactTreePanel) treePanel).refresh();
      contactCache.close();
   }

   public void screenLayoutChanged(LayoutType layoutType, boolean changed)
   {
      contactPanel.onLayoutChanged(layoutType, changed);
   }

   /**
    * Binds the module to the user's preferences and restores the saved view; setupToolbarItems
    * must already have created the toggle buttons, since setViewMode and the detail-pane line use
    * them.
    */
   public void initialize()
   {
      userPreferences = ((ContactSettings) pluginContext.getUserPreferenceData());
      currentUserCode = globalPool.getUserIDCode();
      mainPanel.onActivate();
      // Registers this module as the handler for contact items, so openItem receives requests to
      // open contacts.
      pluginContext.addModuleItemHandler(this, 0);

      // The module starts on the signed-in user's own book; setCurrentUser switches books later.
      currentUser = getMyAddressBookUser();
      localProperties = userPreferences.getUserProperties(StoreType.LOCALSTORE);
      remoteProperties = userPreferences.getUserProperties(StoreType.REMOTESTORE);

      framePositions.load(localProperties);
      contactPanel.setUserData(userPreferences, currentUser);
      for (Component treePanel : basicViewPanel.getComponents())
         ((ContactTreePanel) treePanel).bind(userPreferences, currentUser);

      // The contact store exists only from here on, so no cache method may run before initialize.
      contactCache = new ContactDataCache(this.pluginContext, userPreferences);
      userPreferences.addListener(mainPanel);

      // The remote property holds view mode, name mode, group-by and sort order separated by
      // commas, defaulting to 1,0,1,0; for example 0,2,3,1 gives the basic view, name mode 2,
      // grouping by item 3 and descending order.
      String[] viewSettings = StringUtils.split(remoteProperties.property(null, "ContactViewType", "1,0,1,0"), ',');

      // Selecting the toggle fires its item listener, which shows the matching card through
      // toggleViewCard.
      setViewMode(NumberUtils.parseInt(viewSettings[0], 1));

      if (viewSettings.length > 1)
      {
         contactViewType = NumberUtils.parseInt(viewSettings[1], 0);
      }
      // A stored name mode above 4 would index past the five display-name radio items, so it is
      // capped at 4.
      if (contactViewType > 4)
      {
         contactViewType = 4;
      }
      // Group-by settings are applied only when all four fields are present; with fewer the
      // defaults of 0 remain.
      if (viewSettings.length > 3)
      {
         int groupBy = NumberUtils.parseInt(viewSettings[2], 1);
         int sortOrder = NumberUtils.parseInt(viewSettings[3], 0);
         setGroupBy(groupBy, sortOrder);
      }
      // The detail pane is shown unless the local property has been saved as 0.
      detailPaneButton.setSelected(localProperties.property(null, "ContactDetailSplitPaneShown", 1) == 1);

      contactIdCollector = new ContactIdCollector(pluginContext, this, true);
   }

   /**
    * Mode 0 selects the basic view and any other value the detailed view; the ButtonGroup
    * deselects the other toggle.
    */
   private void setViewMode(int mode)
   {
      (mode == 0 ? basicViewButton : detailedViewButton).setSelected(true);
   }

   /**
    * Derived from the toggle rather than stored: 0 for the basic view, 1 for the detailed view.
    */
   final int getViewMode()
   {
      return basicViewButton.isSelected() ? 0 : 1;
   }

   /**
    * Writes the local detail-pane flag or the remote four-field view string that initialize reads
    * back; the remote string is built from getViewMode, contactViewType, groupByType and
    * groupSortOrder.
    */
   public void saveUserProperties(StoreType storeType)
   {
      if (storeType == StoreType.LOCALSTORE)
      {
         contactPanel.reloadDetail();
         // Stored as 1 for shown and 0 for hidden, the values initialize compares against.
         localProperties.setProperty(null, "ContactDetailSplitPaneShown",
               detailPaneButton.isSelected() ? 1 : 0);
      } else
         remoteProperties.setProperty(
               null,
               "ContactViewType",
               getViewMode() + "," + Integer.toString(contactViewType) + ','
                     + Integer.toString(getGroupByType()) + ','
                     + Integer.toString(getGroupSortOrder()));
   }

   /**
    * Records which panel is active and updates the toolbar for its selection.
    */
   public void setCurrentPanel(JPanel panel)
   {
      currentPanel = panel;
      updateToolbarEnabled();
   }

   public JPanel getCurrentPanel()
   {
      return currentPanel;
   }

   // An edit still open in the contact table is finished before another panel takes over.
   void beforeActivate()
   {
      if ((currentPanel == contactPanel) && (contactPanel.contactTable.isEditing()))
         contactPanel.contactTable.getCellEditor().stopCellEditing();
   }

   /**
    * Picks the icon for a contact: with showStatus, a hidden contact gets the warning icon and
    * flag level 1 gets the flagged icon; otherwise type 1 uses the address-book icons, type 2 the
    * personal icons and any other type the business icons, each in a group variant for group
    * contacts.
    */
   ImageIcon iconFor(ContactRecord contact, boolean showStatus)
   {
      if (showStatus)
      {
         if (contact.isHidden())
            return warningIcon;
         if (contact.getFlagLevel() == 1)
            return IconLoader.load("Contact/Flagged1");
      }
      int type = contact.getContactType();
      boolean isGroup = contact.isGroupContact();
      if (type == 1)
         return isGroup ? groupAddressBookIcon : addressBookIcon;
      if (type == 2)
         return isGroup ? personalGroupIcon : personalIcon;
      return isGroup ? businessGroupIcon : businessIcon;
   }

   /**
    * Loads the six type icons from the theme properties and passes the theme on to the contact
    * panel; it must run before iconFor is used.
    */
   public void setupTheme(Properties properties, boolean themed, boolean reload)
   {
      addressBookIcon = IconLoader
            .loadThemed("AddressBookIcon1", getClass(), properties, themed);
      groupAddressBookIcon = IconLoader
            .loadThemed("AddressBookIcon2", getClass(), properties, themed);
      personalIcon = IconLoader.loadThemed("AddressBookIcon3", getClass(), properties,
            themed);
      personalGroupIcon = IconLoader.loadThemed("AddressBookIcon4", getClass(), properties,
            themed);
      businessIcon = IconLoader
            .loadThemed("AddressBookIcon5", getClass(), properties, themed);
      businessGroupIcon = IconLoader.loadThemed("AddressBookIcon6", getClass(), properties,
            themed);
      warningIcon = new ImageIcon(getClass().getResource("/Icons/Warn16.gif"));
      contactPanel.load(properties, themed, reload);
   }

   /**
    * Detaches the module from the preferences, resets the view and category indexes and closes
    * every open detail window.
    */
   public void cleanup()
   {
      userPreferences.removeListener(mainPanel);
      categoryViewIndex = 0;
      viewTypeIndex = 0;
      // Iterates a snapshot array, so the loop stays valid if closing a window alters the store's
      // window collection.
      Object[] windows = framePositions.getWindows().toArray();
      for (int i = 0; i < windows.length; i++)
         ((WindowInterface) windows[i]).doClose(false);
      contactPanel.clear();
   }

   /**
    * Switches the module to another user's address book, registers that user as active with the
    * server and reloads contacts in the background.
    */
   public void setCurrentUser(UserInfoData newCurrentUser)
   {
      currentUser = newCurrentUser;
      ArrayList userList = new ArrayList();
      userList.add(currentUser);
      updateActiveUsers(userList, new ArrayList(), true);
      // Sync is allowed only while the signed-in user's own book is shown.
      syncButton.setEnabled(currentUser.getUserCode() == globalPool.getUserIDCode());
      contactPanel.setUser(currentUser);
      // The view combo lists All Active and the fixed type labels before the groups; an index
      // beyond the fixed labels could name a group of the previous book, so it falls back to 0.
      // With two labels, indexes 0 to 2 survive and 3 or more are reset.
      if (viewTypeIndex > AddressFormat.getStringArray("PersonalBusinessText").length)
         viewTypeIndex = 0;
      // Both flags are raised before the reload so the background refresh treats every list as
      // outdated.
      markCacheStale();
      cacheDirty = true;
      reloadContacts();
   }

   void setUserComboBox(StringComboBox comboBox)
   {
      userComboBox = comboBox;
   }

   /**
    * Rebuilds the category combo and the saved-search combo from the current categories and search
    * views.
    */
   void refreshCategoryCombos()
   {
      ArrayList items = new ArrayList(categories.length + 1);
      items.add(LocaleUtils.getString("Resources/LocaleInfo", "All"));
      // Reads the field once so the loop works on one array even if loadCategoriesAndUsers
      // replaces it meanwhile.
      CategoryData[] categoryList = categories;
      for (int i = 0; i < categoryList.length; i++)
      {
         CategoryData categoryData = categoryList[i];
         items.add(new ColorIcon(categoryData, 14));
      }
      // Replacing models fires action events; with suppressEvents raised the handlers in
      // actionPerformed ignore them.
      suppressEvents = true;
      categoryComboBox.setModel(new StringComboModel(items));
      // Keeps the previous category selection when it still exists; otherwise the stored index
      // falls back to All while the new model's own default selection is left in place.
      if (categoryViewIndex < items.size())
         categoryComboBox.setSelectedIndex(categoryViewIndex);
      else
         categoryViewIndex = 0;

      // Layout is Default, then each saved view, then a separator marker and a Customize entry;
      // actionPerformed treats the last index as Customize.
      items = new ArrayList(searchViews.length + 3);
      items.add(LocaleUtils.getString("Resources/LocaleInfo", "Default"));
      items.addAll(Arrays.asList(searchViews));
      items.add("SEPARATOR");
      items.add(LocaleUtils.getString("Resources/LocaleInfo", "Customize_Views..."));
      savedSearchCombo.setModel(new StringComboModel(items));
      // The saved-search combo always returns to Default here.
      savedSearchCombo.setSelectedIndex(0);

      suppressEvents = false;
   }

   /**
    * The shown book is read-only when it belongs to another user whose access type does not have 2
    * in its low four bits; the user's own book is never read-only.
    */
   boolean isReadOnlyUser()
   {
      return (currentUser.getUserCode() != currentUserCode)
            && ((currentUser.getAccessType() & 0xF) != 2);
   }

   /**
    * Editing is allowed on the user's own book or when the access type has bit 0x80 set; this rule
    * is separate from isReadOnlyUser's low-four-bit test.
    */
   boolean canEditCurrentUser()
   {
      return (currentUser.getUserCode() == currentUserCode)
            || ((currentUser.getAccessType() & 0x80) > 0);
   }

   /**
    * Returns null for any type other than NORMAL; the array always has three slots, and the
    * subscription and sharing slots stay null unless the GOLD1 check passes.
    */
   public PluggablePanelInterface[] getPreferencePanels(PreferencePanelType panelType)
   {
      if (panelType != PreferencePanelType.NORMAL)
         return null;
      PluggablePanelInterface[] panels = new PluggablePanelInterface[3];
      panels[0] = new ContactOptionsPanel(pluginContext);

      if (userPreferences.isSubscribedUser("GOLD1", false, null, null))
      {
         panels[1] = new SubscriptionPanel(0, pluginContext, this);
         panels[2] = new ContactSharingPanel(globalPool.getUserIDCode(),
               this, pluginContext);
      }
      return panels;
   }

   /**
    * Builds the four print panels for the current selection; the insurance slot is null unless a
    * contact is selected, the CRM01 check passes and CRM printing is enabled.
    */
   public PluggablePanelInterface[] getPrintingPreferencePanels()
   {
      int contactCode = 0;
      int noValue = -1;
      StringBuilder codeList = new StringBuilder();
      ContactRecord[] selectedContacts = getSelectedContacts();
      ContactRecord selectedContact = getSelectedContact();
      if (selectedContact != null)
         contactCode = selectedContact.getCode();
      // Joins the codes of all selected contacts with commas, e.g. contacts 12, 15 and 20 give
      // 12,15,20.
      for (int i = 0; i < selectedContacts.length; i++)
      {
         if (i > 0)
            codeList.append(',');
         codeList.append(selectedContacts[i].getCode());
      }
      PluggablePanelInterface[] panels = new PluggablePanelInterface[4];
      PreferenceProperties properties = localProperties;
      // The panels may print directly only when this module's frame is the active frame and the
      // module is showing; the detail panel also needs a selected contact.
      boolean isActive = (pluginContext.getDesktopExtensions().getActiveFrame() == MessageDialogs
            .getFrameForComponent(this)) && (isShowing());
      ContactPrintPanel contactPrintPanel = new ContactPrintPanel(pluginContext,
            properties, currentUser.getUserCode(), currentUser.toString(),
            canEditCurrentUser() ? 1 : 0, contactCode, codeList.toString(),
            userPreferences.defaultPhoneTemplate, noValue, false, isActive);
      ContactDetailPrintPanel detailPrintPanel = new ContactDetailPrintPanel(
            pluginContext, properties, currentUser.getUserCode(),
            currentUser.toString(),
            userPreferences.getModuleCustomFieldsTemplates(0, currentUser.getUserCode()),
            canEditCurrentUser() ? 1 : 0, contactCode, codeList.toString(),
            userPreferences.defaultPhoneTemplate, noValue, false, isActive && (contactCode != 0));
      ContactTablePrintPanel tablePrintPanel = new ContactTablePrintPanel(
            pluginContext, properties, (JTable) contactPanel.getContactTable(), false);

      panels[0] = contactPrintPanel;
      panels[1] = detailPrintPanel;
      panels[2] = tablePrintPanel;
      if ((selectedContact != null)
            && (userPreferences.isSubscribedUser("CRM01", false, null, null))
            && (userPreferences.crmPrintEnabled))
         panels[3] = new InsurancePrintPanel(pluginContext,
               properties, contactCode, currentUser.getUserCode(),
               canEditCurrentUser() ? 1 : 0, false);
      return panels;
   }

   /**
    * Sends a contact change notice through the messenger as lines separated by carriage returns,
    * starting with V3 and the command. With contacts, the third line lists their codes, three
    * tab-separated numbers ending with changeType, and the user code follows; e.g. command 4,
    * codes 12 and 15, change 2, user 7 gives V3, 4, 12,15 tab 0 tab 0 tab 2, 7. refreshCache reads
    * the same tab fields back.
    */
   void sendContactOrder(int command, ContactRecord[] contacts,
         int userCode, int changeType)
   {
      if ((contacts == null) || (contacts.length == 0))
      {
         // Without contacts the notice carries 0 and the user code as separate lines and has no
         // tab fields.
         pluginContext
               .getMessengerModule()
               .sendMessageCmd(
                     309370,
                     150,
                     MessageFlags.REALTIMESERVER,
                     MessageStatus.DEFAULT,
                     "",
                     "V3\r" + Integer.toString(command) + "\r0\r" + Integer.toString(userCode)
                           + '\r', null, 0, true);
      } else
      {
         StringBuilder message = new StringBuilder("V3\r");
         message.append(command).append('\r');
         boolean first = true;
         for (ContactRecord contact : contacts)
         {
            // Null contacts and unsaved ones with code 0 are skipped.
            if ((contact == null) || (contact.getCode() == 0))
               continue;
            if (!first)
               message.append(',');
            message.append(contact.getCode());
            first = false;
         }
         // If every contact was skipped, code 0 is sent so the codes field is never empty.
         if (first)
            message.append(0);
         message.append('\t').append(0).append('\t').append(0).append('\t')
               .append(changeType).append('\r');
         message.append(userCode).append('\r');
         pluginContext
               .getMessengerModule()
               .sendMessageCmd(
                     309370,
                     150,
                     MessageFlags.REALTIMESERVER,
                     MessageStatus.DEFAULT,
                     "",
                     message.toString(), null, 0, true);
      }
   }

   FramePositionStore getFramePositions()
   {
      return framePositions;
   }

   /**
    * Finds the open detail window showing a contact; code 0, used for unsaved contacts, never
    * matches, and every window's detail panel is taken to be a ContactDetailPanel.
    */
   WindowInterface findWindow(int contactCode)
   {
      if (contactCode == 0)
         return null;
      for (Object item : framePositions.getWindows())
      {
         WindowInterface window = (WindowInterface) item;
         ContactDetailPanel detailPanel = (ContactDetailPanel) window
               .getDetailPanel();
         if (detailPanel.getContactCode() == contactCode)
            return window;
      }
      return null;
   }

   /**
    * Deletes contacts and links through a DeleteUndoEdit; nothing happens for a read-only book or
    * when both arrays are empty.
    */
   public void deleteContacts(ContactRecord[] contacts, ContactLink[] links,
         int mode)
   {
      if ((isReadOnlyUser()) || ((contacts.length == 0) && (links.length == 0)))
         return;
      DeleteUndoEdit deleteEdit = new DeleteUndoEdit(this, contacts,
            links, mode);
      // Deleting contacts first asks for confirmation, handing the edit and its apply mode to the
      // dialog; removing only links runs the edit at once without asking.
      if (contacts.length > 0)
      {
         MessageDialogs.showConfirm(
               pluginContext.getDesktopExtensions().getActiveFrame(),
               LocaleUtils.getString("Resources/Contact/LocaleInfo",
                     "Are_you_sure_you_want_to_delete_contact_?"), LocaleUtils.getString(
                     "Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.YES_NO_OPTION,
               JOptionPane.QUESTION_MESSAGE, DeleteUndoEdit.MODE_APPLY, deleteEdit,
               true);
      } else
         deleteEdit.runAsync(DeleteUndoEdit.MODE_APPLY, DeleteUndoEdit.STATE_DONE);
   }

   /**
    * Opens a contact by code alone: the placeholder record carries just the codes, and
    * openContactDetail loads the rest; -1 selects the default contact type.
    */
   public ContactDetailPanel openContact(int userCode, int contactCode)
   {
      ContactRecord contact = new ContactRecord(contactCode, userCode, 0, "", "", "", "",
            "", "", 0, "", 0, null, 0, null, null, 0);

      return openContactDetail(contact, -1, null, false, false);
   }

   /**
    * Opens a detail window for an existing contact, or for a new one when createNew is set, and
    * returns its panel, or null when the owner is unknown or a new contact would go into a
    * read-only book.
    */
   ContactDetailPanel openContactDetail(ContactRecord contact, int contactType,
         String initialText, boolean newGroup, boolean createNew)
   {
      int contactCode = 0;
      int groupCode = 0;
      boolean readOnly = isReadOnlyUser();
      UserInfoData owner = currentUser;
      if ((!createNew) && (contact != null))
      {
         // A contact that is already open is brought to the front instead of opening a second
         // window.
         WindowInterface window = findWindow(contact.getCode());
         if (window != null)
         {
            window.activate();
            return (ContactDetailPanel) window.getDetailPanel();
         }

         contactCode = contact.getCode();
         // For a contact from another book, the owner must be in the list of available books and
         // the read-only rule is recomputed for that owner.
         if (contact.getUserCode() != currentUser.getUserCode())
         {
            owner = findUserByCode(contact.getUserCode());
            if (owner == null)
               return null;
            readOnly = (owner.getUserCode() != currentUserCode)
                  && ((owner.getAccessType() & 0xF) != 2);
         }
      } else if ((contact != null) && (contact.isGroupContact()))
         groupCode = contact.getCode();
      if ((contactCode == 0) && (readOnly))
         return null;

      // A type of -1 asks for the default from the preferences, stored one lower than the type
      // used here; a default of 0 gives type 1.
      if (contactType == -1)
         contactType = userPreferences.defaultContactType + 1;
      ContactDetailPanel detailPanel = new ContactDetailPanel(
            MessageDialogs.getFrameForComponent(this), globalPool, contactCode, 100,
            owner.getUserCode(), contactType, initialText, newGroup, groupCode,
            readOnly, getContactUsers(), pluginContext, this);

      // Showing the panel through the host with framePositions registers its window, so findWindow
      // and canCloseAndExit see it.
      pluginContext.showWindowDetailPanel(MessageDialogs.getFrameForComponent(this),
            detailPanel, getFramePositions());
      return detailPanel;
   }

   /**
    * Linear search by code; returns null when no contact in the list has it.
    */
   ContactRecord findContact(int contactCode, List contacts)
   {
      Iterator iterator = contacts.iterator();
      while (iterator.hasNext())
      {
         ContactRecord contact = (ContactRecord) iterator.next();
         if (contact.getCode() == contactCode)
            return contact;
      }
      return null;
   }

   /**
    * Records a new or changed contact in the caches, optionally announcing it to the server and
    * refreshing the screen.
    */
   void storeContact(ContactRecord contact, boolean isNew, ContactLink link,
         boolean notifyServer, boolean refresh)
   {
      // The notice uses command 4 with change type 0 for a new contact and 2 for a changed one.
      if (notifyServer)
         sendContactOrder(4, new ContactRecord[]
         {
            contact
         }, contact.getUserCode(), isNew ? 0 : 2);

      // The display name is rebuilt in the current name mode before caching, so sorting and
      // display agree.
      contact.updateName(contactViewType);

      // Returns the cached record it replaces, which the group and view-filter comparison below
      // uses.
      ContactRecord previous = contactCache.updateItem(contact, isNew);
      if (isNew)
      {
         userPreferences.userAccess(4, contact.getUserCode(), false);
         if (link != null)
            addContactLink(link, contact.getUserCode());
         // A new group shown in the view filter, or a change in a contact's group or view-filter
         // flag, alters the filter lists, so cacheDirty is raised.
         if ((contact.isGroupContact()) && (contact.isAddGroupToViewFilter()))
            cacheDirty = true;
      } else if ((contact.getUserCode() == currentUser.getUserCode())
            && (previous != null)
            && ((previous.isGroupContact() != contact.isGroupContact()) || (previous
                  .isAddGroupToViewFilter() != contact.isAddGroupToViewFilter())))
         cacheDirty = true;

      // Contacts of another book update only the store; the lists and panels below belong to the
      // shown book.
      if (contact.getUserCode() != currentUser.getUserCode())
         return;
      synchronized (cacheLock)
      {
         // Dropping the list makes the next getContactList reload it from contactCache under the
         // same lock.
         contactsCache = null;
      }
      // New contacts are recorded by code in addedCodes; changed ones mark the cache stale
      // instead.
      if (isNew)
         addedCodes.add(Integer.valueOf(contact.getCode()));
      else
         markCacheStale();
      contactPanel.removeContact(contact, isNew);
      if (refresh)
         refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
   }

   /**
    * Removes contacts from the store, the shown lists and every panel; null entries, which
    * refreshCache can pass for codes not cached, are skipped.
    */
   void removeContactsFromCache(ContactRecord[] contacts)
   {
      for (ContactRecord contact : contacts)
      {
         if (contact == null)
            continue;
         contactCache.removeItem(contact);
         if (contact.getUserCode() == currentUser.getUserCode())
            synchronized (cacheLock)
            {
               contactsCache = null;
            }
         userPreferences.userAccess(4, contact.getUserCode(), true);
         if ((contact.isGroupContact()) && (contact.isAddGroupToViewFilter()))
            cacheDirty = true;
         for (Component treePanel : basicViewPanel.getComponents())
            ((ContactTreePanel) treePanel).removeContact(contact.getCode());
      }
      contactPanel.removeContacts(contacts);
   }

   /**
    * Adds a link to the store and, for the shown book, drops groupLinksCache so it reloads; it
    * always returns true.
    */
   boolean addContactLink(ContactLink link, int userCode)
   {
      contactCache.addLink(link, userCode);
      if (userCode == currentUser.getUserCode())
         synchronized (cacheLock)
         {
            groupLinksCache = null;
         }
      return true;
   }

   /**
    * Removes a link from the store; for the shown book it also drops the link list and tells the
    * contact panel.
    */
   void removeContactLink(int groupCode, int contactCode, int userCode)
   {
      contactCache.removeLink(groupCode, contactCode, userCode);

      if (userCode == currentUser.getUserCode())
      {
         synchronized (cacheLock)
         {
            groupLinksCache = null;
         }
         contactPanel.linkRemoved(groupCode, contactCode);
      }
   }

   int getGroupByType()
   {
      return groupByType;
   }

   int getGroupSortOrder()
   {
      return groupSortOrder;
   }

   /**
    * Accepts group-by values 0 to 4 and maps anything else to 0; the sort order is stored as
    * given.
    */
   void setGroupBy(int groupBy, int sortOrder)
   {
      if ((groupBy < 0) || (groupBy > 4))
         groupBy = 0;
      groupByType = groupBy;
      groupSortOrder = sortOrder;
   }

   /**
    * Syncs a group-by menu built by buildGroupByItems, whose children are five group radio items,
    * a separator, then ascending and descending. Sorting applies only to types 1 to 3: with type 2
    * and order 1 the selected sort item is index 8 - 2 + 1 = 7; with type 0 or 4 ascending is
    * selected and both sort items are disabled.
    */
   void updateGroupByMenu(ActionMenu menu)
   {
      JRadioButtonMenuItem radioItem = (JRadioButtonMenuItem) menu
            .getMenuComponent(groupByType);
      if (!radioItem.isSelected())
         radioItem.setSelected(true);

      int index = menu.getMenuComponentCount() - 2;
      if ((groupByType > 0) && (groupByType != 4))
         index += groupSortOrder;
      radioItem = (JRadioButtonMenuItem) menu.getMenuComponent(index);
      if (!radioItem.isSelected())
         radioItem.setSelected(true);

      radioItem = (JRadioButtonMenuItem) menu.getMenuComponent(menu
            .getMenuComponentCount() - 2);
      radioItem.setEnabled((groupByType > 0) && (groupByType != 4));
      radioItem = (JRadioButtonMenuItem) menu.getMenuComponent(menu
            .getMenuComponentCount() - 1);
      radioItem.setEnabled((groupByType > 0) && (groupByType != 4));
   }

   /**
    * Returns the shown book's contact list, loading it first if an edit dropped it; the list is
    * shared, not copied.
    */
   List getContactList()
   {
      synchronized (cacheLock)
      {
         if (contactsCache == null)
            loadCaches(false);
         return contactsCache;
      }
   }

   /**
    * Returns a new list holding only the group contacts of the given list, in their order.
    */
   List filterGroupContacts(List contacts)
   {
      ArrayList groups = new ArrayList();
      ContactRecord contact;
      for (Iterator iterator = contacts.iterator(); iterator.hasNext(); )
      {
         contact = (ContactRecord) iterator.next();
         if (contact.isGroupContact())
            groups.add(contact);
      }
      return groups;
   }

   /**
    * Returns the shown book's link list, loading all three lists if it was dropped.
    */
   List getGroupLinks()
   {
      synchronized (cacheLock)
      {
         if (groupLinksCache == null)
            loadCaches(false);
         return groupLinksCache;
      }
   }

   Set getLinkKeys()
   {
      return linkKeys;
   }

   /**
    * Records the time of the change together with the flag, under one lock, so clearStaleFlag can
    * tell whether a load saw this change.
    */
   void markCacheStale()
   {
      synchronized (staleLock)
      {
         lastChangeTime = System.currentTimeMillis();
         cacheStale = true;
      }
   }

   /**
    * Clears the stale flag only if the load started no earlier than the last change; a load
    * started at 100 after a change at 120 leaves the flag set.
    */
   void clearStaleFlag(long loadTime)
   {
      synchronized (staleLock)
      {
         if (loadTime < lastChangeTime)
            return;
         cacheStale = false;
      }
   }

   /**
    * Replaces each [FieldName] placeholder of the template with the contact's value after loading
    * the full record; returns null when the contact is not found. For example, Dear [FirstName]
    * becomes Dear Ann.
    */
   public String expandTemplate(ContactInfoData contactData, String template)
   {
      ContactRecordLoader loader = new ContactRecordLoader(pluginContext);
      loader.loadAddress(contactData.getCode(), contactData.getUserCode());
      if (loader.contact.contactId == 0)
         return null;

      // The mailing fields use the home address unless the mailing type is 2 for business or 3 for
      // other.
      AddressRecord mailingAddress = loader.homeAddress;
      if (loader.contact.mailingAddressType == 2)
         mailingAddress = loader.businessAddress;
      else if (loader.contact.mailingAddressType == 3)
         mailingAddress = loader.otherAddress;
      Contact fields = loader.contact;
      String[] fieldNames = AddressFormat.fieldNames;
      for (String fieldName : fieldNames)
      {
         String placeholder = '[' + fieldName + ']';
         // Title indexes 0 to 5 select an entry of the TitleText strings; any other index inserts
         // an empty string.
         if (fieldName.equals("Title"))
            template = StringUtils.replace(template, placeholder, (fields.titleIndex >= 0) && (fields.titleIndex <= 5) ? AddressFormat.getStringArray("TitleText")[fields.titleIndex]
                  : "");
         else if (fieldName.equals("FirstName"))
            template = StringUtils.replace(template, placeholder, fields.firstName);
         else if (fieldName.equals("LastName"))
            template = StringUtils.replace(template, placeholder, fields.lastName);
         else if (fieldName.equals("MiddleName"))
            template = StringUtils.replace(template, placeholder, fields.middleName);
         else if (fieldName.equals("NickName"))
            template = StringUtils.replace(template, placeholder, fields.nickName);
         else if (fieldName.equals("DisplayName"))
            template = StringUtils.replace(template, placeholder, fields.displayName);
         else if (fieldName.equals("Company"))
            template = StringUtils.replace(template, placeholder, fields.company);
         else if (fieldName.equals("Occupation"))
            template = StringUtils.replace(template, placeholder, fields.occupation);
         else if (fieldName.equals("DateOfBirth"))
            template = StringUtils.replace(template, placeholder,
                  fields.birthDate == null ? "" : LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(
                        fields.birthDate));
         else if (fieldName.equals("BirthMonth"))
            template = StringUtils.replace(template, placeholder,
                  fields.birthDate == null ? "" : AddressFormat
                        .getMonthNames(0)[fields.birthDate.getMonth()]);
         else if (fieldName.equals("BirthDay"))
            template = StringUtils.replace(template, placeholder,
                  fields.birthDate == null ? ""
                        : Integer.toString(fields.birthDate.getDate()));
         else if (fieldName.equals("MailingAddress"))
            template = StringUtils.replace(template, placeholder, mailingAddress.street);
         else if (fieldName.equals("MailingCity"))
            template = StringUtils.replace(template, placeholder, mailingAddress.city);
         else if (fieldName.equals("MailingProvince"))
            template = StringUtils.replace(template, placeholder, mailingAddress.getProvince());
         else if (fieldName.equals("MailingPostalCode"))
            template = StringUtils.replace(template, placeholder, mailingAddress.postalCode);
         else if (fieldName.equals("MailingCountry"))
            template = StringUtils.replace(template, placeholder, mailingAddress.getCountry());
         else if (fieldName.equals("HomeAddress"))
            template = StringUtils.replace(template, placeholder, loader.homeAddress.street);
         else if (fieldName.equals("HomeCity"))
            template = StringUtils.replace(template, placeholder, loader.homeAddress.city);
         else if (fieldName.equals("HomeProvince"))
            template = StringUtils.replace(template, placeholder, loader.homeAddress.getProvince());
         else if (fieldName.equals("HomePostalCode"))
            template = StringUtils.replace(template, placeholder, loader.homeAddress.postalCode);
         else if (fieldName.equals("HomeCountry"))
            template = StringUtils.replace(template, placeholder, loader.homeAddress.getCountry());
         else if (fieldName.equals("BusinessAddress"))
            template = StringUtils.replace(template, placeholder, loader.businessAddress.street);
         else if (fieldName.equals("BusinessCity"))
            template = StringUtils.replace(template, placeholder, loader.businessAddress.city);
         else if (fieldName.equals("BusinessProvince"))
            template = StringUtils.replace(template, placeholder, loader.businessAddress.getProvince());
         else if (fieldName.equals("BusinessPostalCode"))
            template = StringUtils.replace(template, placeholder, loader.businessAddress.postalCode);
         else if (fieldName.equals("BusinessCountry"))
            template = StringUtils.replace(template, placeholder, loader.businessAddress.getCountry());
         else if (fieldName.equals("OtherAddress"))
            template = StringUtils.replace(template, placeholder, loader.otherAddress.street);
         else if (fieldName.equals("OtherCity"))
            template = StringUtils.replace(template, placeholder, loader.otherAddress.city);
         else if (fieldName.equals("OtherProvince"))
            template = StringUtils.replace(template, placeholder, loader.otherAddress.getProvince());
         else if (fieldName.equals("OtherPostalCode"))
            template = StringUtils.replace(template, placeholder, loader.otherAddress.postalCode);
         else if (fieldName.equals("OtherCountry"))
            template = StringUtils.replace(template, placeholder, loader.otherAddress.getCountry());
      }
      return template;
   }

   /**
    * Opens a resizable, centred call log window for the given caller.
    */
   public void showCallLog(String caller)
   {
      CallLogPanel callLogPanel = new CallLogPanel(this, caller, pluginContext);
      DialogWindow dialog = new DialogWindow(MessageDialogs.getFrameForComponent(this),
            false, callLogPanel, "Call from: " + caller, null, DialogType.PLAIN);

      LayoutUtils.centerWindow(dialog, true, true);
      dialog.setResizable(true);
      dialog.setVisible(true);
   }

   /**
    * Returns contacts having a phone or address node whose normalized value appears inside the
    * normalized search text; values of five characters or fewer are ignored so very short entries
    * do not match almost any number.
    */
   ContactRecord[] findContactsByNumber(String text)
   {
      String normalized = PhoneNumbers.normalize(text);
      ArrayList result = new ArrayList();
      for (Object item : getContactList())
      {
         ContactRecord contact = (ContactRecord) item;
         boolean found = false;
         AddressEntry[] entries = contact.getAddressNodes();
         for (AddressEntry entry : entries)
         {
            String number = (entry == null) ? "" : PhoneNumbers.normalize(entry.getName());
            if (number.length() <= 5)
               continue;
            if (normalized.contains(number))
               found = true;
         }
         if (found)
            result.add(contact);
      }
      return (ContactRecord[]) result.toArray(new ContactRecord[result.size()]);
   }

   /**
    * Appends to contacts every contact of the given user having the email address, ignoring case;
    * a null or empty address adds nothing.
    */
   private void addContactsForUser(ArrayList contacts, String email, int userCode)
   {
      if ((email == null) || (email.length() == 0))
         return;

      // The lowercase-address map is built once per user and kept in contactCache until that
      // user's data is dropped.
      HashMap map = contactCache.getAttributes(userCode);
      if (map == null)
      {
         map = new HashMap();

         List userContacts = null;
         if (userCode == currentUser.getUserCode())
            userContacts = getContactList();
         else
         {
            userContacts = new ArrayList();
            loadUserContacts(userCode, (ArrayList) userContacts, null);
         }
         Iterator iterator = userContacts.iterator();
         while (iterator.hasNext())
         {
            ContactRecord contact = (ContactRecord) iterator.next();
            ContactDetail[] emailNodes = contact.getEmailNodes(true);
            int count = emailNodes.length;
            for (int j = 0; j < count; j++)
            {
               ContactDetail emailNode = emailNodes[j];
               if (emailNode == null)
                  continue;
               String key = emailNode.getName().toLowerCase();
               Object existing = map.get(key);
               // The first contact with an address is stored alone; later ones turn the value into
               // an array grown by one each time, so two contacts sharing an address give a
               // two-element array and a third makes it three.
               if (existing == null)
                  map.put(key, contact);
               else
               {
                  ContactRecord[] matches;
                  if ((existing instanceof ContactRecord))
                  {
                     matches = new ContactRecord[2];
                     matches[0] = ((ContactRecord) existing);
                     matches[1] = contact;
                  } else
                  {
                     matches = new ContactRecord[((ContactRecord[]) existing).length + 1];
                     System.arraycopy(existing, 0, matches, 0,
                           matches.length - 1);
                     matches[(matches.length - 1)] = contact;
                  }
                  map.put(key, matches);
               }
            }
         }
         contactCache.setAttributes(map, userCode);
      }
      String key = email.toLowerCase();
      Object match = map.get(key);
      if ((match instanceof ContactRecord))
      {
         contacts.add(match);
      } else if ((match instanceof ContactRecord[]))
      {
         contacts.addAll(Arrays.asList((ContactRecord[]) match));
      }
   }

   /**
    * Looks up contacts by email in the signed-in user's own book, not necessarily the shown one,
    * and with includeShared also in up to two extra books, skipping the second when both codes are
    * equal.
    */
   public ContactInfoData[] findContactData(String email, boolean includeShared)
   {
      ArrayList contacts = new ArrayList(2);

      addContactsForUser(contacts, email, globalPool.getUserIDCode());
      if (includeShared)
      {
         if (userPreferences.extraUserCode1 != 0)
            addContactsForUser(contacts, email, userPreferences.extraUserCode1);
         if ((userPreferences.extraUserCode2 != 0) && (userPreferences.extraUserCode1 != userPreferences.extraUserCode2))
            addContactsForUser(contacts, email, userPreferences.extraUserCode2);
      }
      ContactInfoData[] datas = new ContactInfoData[contacts.size()];
      for (int i = 0; i < datas.length; i++)
         datas[i] = ((ContactRecord) contacts.get(i)).toContactInfoData();
      return datas;
   }

   ContactIdCollector newIdCollector()
   {
      return new ContactIdCollector(pluginContext, this, false);
   }

   /**
    * Filters the given contacts by text: mode 0 matches every word in the name or the text in the
    * email, plus codes found by a server search; mode 1 needs the whole name to equal the text
    * ignoring case; mode 2 keeps contacts whose category list has the text exactly. An empty text
    * returns the input array unchanged.
    */
   public ContactInfoData[] filterContactData(int mode, int userCode, String text, ContactInfoData[] datas)
   {
      if (text.length() == 0)
         return datas;
      ArrayList result = new ArrayList();

      HashSet matchedCodes = null;
      if (mode == 0)
      {
         // The server search receives the text wrapped as a percent pattern, e.g. ann becomes
         // %ann%.
         matchedCodes = newIdCollector().searchContacts(-1, userCode, true, "%" + text + "%");
      } else if (mode == 2)
      {
         List contacts;
         if (userCode == this.currentUser.getUserCode())
         {
            contacts = getContactList();
         } else
         {
            contacts = new ArrayList();
            loadUserContacts(userCode, (ArrayList) contacts, null);
         }
         // In mode 2 only contacts present in the loaded book can match, since categories come
         // from the cached records; others are dropped.
         for (ContactInfoData data : datas)
         {
            for (Object item : contacts)
            {
               ContactRecord contact = (ContactRecord) item;
               if (data.getCode() == contact.getCode())
               {
                  boolean found = false;
                  String[] categoryNames = StringUtils.split(contact.getCategoryLinks(), ',');
                  for (String category : categoryNames)
                     if (text.equals(category))
                     {
                        found = true;
                        break;
                     }
                  if (found)
                     result.add(data);
                  break;
               }
            }
         }
      }
      if (mode != 2)
      {
         String lowerText = text.toLowerCase();
         // Words are split on single spaces; the empty words that doubled spaces give are skipped
         // below. With text ann lee, a name like Lee, Ann contains both words and is kept.
         String[] words = StringUtils.split(lowerText, ' ');
         for (ContactInfoData data : datas)
         {
            if (mode != 1)
            {
               boolean allWordsFound = true;
               String name;
               if ((data instanceof EmailInfoData))
                  name = ((EmailInfoData) data).getContactName().toLowerCase();
               else
                  name = data.toString().toLowerCase();

               for (String word : words)
               {
                  if (word.isEmpty())
                     continue;
                  if (!name.contains(word))
                  {
                     allWordsFound = false;
                     break;
                  }
               }
               if (allWordsFound)
               {
                  result.add(data);
                  continue;
               }
               // When the name fails, an email entry still matches if its address contains the
               // whole lowercase text.
               if ((data instanceof EmailInfoData)
                     && (((EmailInfoData) data).getEmail().toLowerCase().contains(lowerText)))
               {
                  result.add(data);
                  continue;
               }
            } else if (data.toString().equalsIgnoreCase(lowerText))
            {
               result.add(data);
               continue;
            }
            // Entries matched by neither test are kept if the server search of mode 0 returned
            // their code; in other modes matchedCodes is null.
            if ((matchedCodes != null) && (matchedCodes.contains(Integer.valueOf(data.getCode()))))
               result.add(data);
         }
      }
      return (ContactInfoData[]) result.toArray(new ContactInfoData[result.size()]);
   }

   /**
    * Refreshes the contact panel only when no change is waiting for a reload.
    */
   void refreshUnlessStale()
   {
      if (!cacheStale)
         refreshFor(RefreshScreenInterface.RefreshType.NORMAL);
   }

   /**
    * Rebuilds the three lists of the shown book from contactCache, passing reload on to it, and
    * derives linkKeys from the group links; all of it happens under cacheLock so readers see
    * complete lists.
    */
   void loadCaches(boolean reload)
   {
      synchronized (cacheLock)
      {
         contactsCache = new ArrayList();
         groupLinksCache = new ArrayList();
         linkKeys = new HashSet();
         contactCache.collectUserData(new UserInfoData[]
         {
            currentUser
         }, this, contactsCache, groupLinksCache, reload);
         for (Object item : groupLinksCache)
         {
            ContactLink link = (ContactLink) item;
            if (link.isGroupLink())
               linkKeys.add(link.linkedCode + "-" + link.contactCode);
         }
      }
   }

   /**
    * Loads another user's contacts, and links when a list is given, into the caller's lists; an
    * unknown user leaves them empty. The user is first registered as active with the server.
    */
   private void loadUserContacts(int userCode, ArrayList contacts, ArrayList groupLinks)
   {
      UserInfoData user = findUserByCode(userCode);
      if (user == null)
         return;
      ArrayList users = new ArrayList();
      users.add(user);
      updateActiveUsers(users, new ArrayList(), true);
      contactCache.collectUserData(new UserInfoData[]
      {
         user
      }, this, contacts, groupLinks, false);
   }

   /**
    * Adds to result the contacts of datas that belong to the group: without matchAll only through
    * the group's direct links, with matchAll through ContactLink.matchesLink using the book's
    * groups and links.
    */
   public void collectLinkedContacts(ArrayList result,
         int userCode, int groupCode, ContactInfoData[] datas, boolean matchAll)
   {
      List groups;
      List contacts;
      if (userCode == currentUser.getUserCode())
      {
         groups = getGroupLinks();
         contacts = filterGroupContacts(getContactList());
      } else
      {
         ArrayList userContacts = new ArrayList();
         groups = new ArrayList();
         loadUserContacts(userCode, userContacts, (ArrayList) groups);
         contacts = filterGroupContacts(userContacts);
      }
      if (!matchAll)
      {
         for (Object item : groups)
         {
            ContactLink link = (ContactLink) item;
            if ((link.isGroupLink()) && (link.linkedCode == groupCode))
               result.addAll(link
                     .filter(Arrays.asList(datas)));
         }
      } else
         for (ContactInfoData data : datas)
            if (ContactLink.matchesLink(groupCode, data, contacts,
                  groups, 0))
               result.add(data);
   }

   /**
    * Adds contact data with type icons for one book; contactType -1 or -2 accepts every type,
    * groupsOnly keeps groups, and viewFilterOnly further keeps only groups shown in the view
    * filter.
    */
   public void collectContacts(ArrayList result, int userCode, int contactType,
         boolean groupsOnly, boolean viewFilterOnly)
   {
      List contacts;
      if (userCode == currentUser.getUserCode())
         contacts = getContactList();
      else
      {
         contacts = new ArrayList();
         loadUserContacts(userCode, (ArrayList) contacts, null);
      }
      for (Object item : contacts)
      {
         ContactRecord contact = (ContactRecord) item;
         if (((contactType == -1) || (contactType == -2) || (contactType == contact
               .getContactType()))
               && ((!groupsOnly) || ((contact.isGroupContact()) && (!viewFilterOnly || (contact
                     .isAddGroupToViewFilter())))))
         {
            ContactInfoData contactData = contact.toContactInfoData();
            contactData.setIcon(iconFor(contact, false));
            result.add(contactData);
         }
      }
   }

   /**
    * Adds one email entry per address of each contact of the given type, putting the primary
    * address first with the display name. When a contact has no primary address, only the first
    * other address carries the display name; e.g. two addresses and no primary give the name on
    * the first entry only.
    */
   public void collectEmails(ArrayList result, int userCode, int contactType, int nameMode)
   {
      List contacts;
      if (userCode == currentUser.getUserCode())
         contacts = getContactList();
      else
      {
         contacts = new ArrayList();
         loadUserContacts(userCode, (ArrayList) contacts, null);
      }
      boolean showDisplayName;
      for (Object item : contacts)
      {
         ContactRecord contact = (ContactRecord) item;
         if ((contactType != -1) && (contactType != -2) && (contactType != contact.getContactType()))
            continue;
         ContactDetail primaryEmail = null;
         AddressKind addressKind = contact.getAddressType();
         if (addressKind != AddressKind.NONE)
         {
            primaryEmail = contact.findEmailNode(addressKind);
            EmailInfoData emailData = contact.toEmailInfoData(primaryEmail,
                  nameMode, true);
            if (emailData != null)
            {
               result.add(emailData);
               emailData.setIcon(iconFor(contact, false));
            }
         }
         showDisplayName = true;
         ContactDetail[] emailNodes = contact.getEmailNodes(false);
         for (ContactDetail detail : emailNodes)
         {
            // The primary address is skipped here because it was already added above.
            if (detail == primaryEmail)
               continue;
            EmailInfoData emailData = contact.toEmailInfoData(detail, nameMode,
                  (primaryEmail == null) && (showDisplayName));
            if (emailData != null)
            {
               result.add(emailData);
               emailData.setIcon(iconFor(contact, false));
               showDisplayName = false;
            }
         }
      }
   }

   /**
    * Prepares the popup for the clicked contact, which may be null for a click on empty space, and
    * shows it at the mouse position.
    */
   void showPopupMenu(MouseEvent event, ContactRecord contact)
   {
      Component component = event.getComponent();
      Point point = event.getPoint();

      boolean sandboxRestricted = pluginContext.isSandboxRestricted();

      newItem.setEnabled(!isReadOnlyUser());
      newGroupItem.setEnabled(!isReadOnlyUser());
      deleteItem.setEnabled((contact != null) && (!isReadOnlyUser()));
      openItem.setEnabled(contact != null);
      linksItem.setEnabled((contact != null) && (!isReadOnlyUser()));
      moveMenu.setEnabled((contact != null) && (!isReadOnlyUser()));
      categoriesItem.setEnabled((contact != null) && (!isReadOnlyUser()));
      followUpItem.setEnabled((contact != null) && (!isReadOnlyUser()));
      // Journal and history need the GOLD1 check, history also needs an email address, and action
      // templates need CRM01.
      journalItem.setEnabled((contact != null)
            && (userPreferences.isSubscribedUser("GOLD1", false, "", null)));
      historyItem.setEnabled((contact != null)
            && (userPreferences.isSubscribedUser("GOLD1", false, "", null))
            && (contact.getEmailNodes(true).length > 0));
      actionTemplateItem.setEnabled((contact != null)
            && (userPreferences.isSubscribedUser("CRM01", false, "", null)));
      // A sandbox-restricted session cannot forward or print; export and group-by work only in the
      // detailed view.
      forwardItem.setEnabled((contact != null) && (!sandboxRestricted));
      printItem.setEnabled(!sandboxRestricted);
      exportExcelItem.setEnabled(getViewMode() == 1);
      groupByMenu.setEnabled(getViewMode() == 1);

      hideMenuItem(showAllItem);
      ((JRadioButtonMenuItem) displayNameMenu.getMenuComponent(contactViewType)).setSelected(true);

      callMenu
            .setVisible((contact != null) && (contact.getAddressNodes().length > 0));
      webMenu.setVisible((contact != null)
            && ((contact.findNode(ContactInfoNodeType.URL) != null) || (contact
                  .findNode(ContactInfoNodeType.BURL) != null)));

      ContactRecord[] selectedContacts = getSelectedContacts();
      ContactInfoData[] datas = new ContactInfoData[selectedContacts.length];
      for (int i = 0; i < selectedContacts.length; i++)
         datas[i] = selectedContacts[i].toContactInfoData();
      // Other modules' popup items are updated with the selected contacts before the popup opens.
      ModuleActionComponentLinkInterface[] moduleLinks = pluginContext
            .getModuleUILinks(ModuleType.CONTACT);
      for (ModuleActionComponentLinkInterface moduleLink : moduleLinks)
         moduleLink.updateModuleUILinkItems(ItemType.POPUPMENU,
               contactPopupMenu, currentUser.getUserCode(), datas);
      LayoutUtils.showPopup(contactPopupMenu, component, point);
   }

   /**
    * Lays out the module: the collapsible search area at the top and the card panel with the basic
    * and detailed views in the centre.
    */
   private void buildPanels()
   {
      rootPanel = new CollapsibleLayoutPanel();
      searchCards = new WizardPanel(true);
      advancedSearchPanel = new WizardPanel(true);
      viewCards = new JPanel();
      basicViewPanel = new JPanel();
      detailedViewPanel = new JPanel();

      setLayout(new BorderLayout());
      rootPanel.setLayout(new BorderLayout());

      searchCards.setLayout(new CardLayout());

      advancedSearchPanel.setBorder(BorderFactory.createEmptyBorder(2, 6, 0, 6));
      advancedSearchPanel.setLayout(new BorderLayout());

      searchCards.add(advancedSearchPanel, "AdvancedSearchCard");

      rootPanel.add(searchCards, BorderLayout.CENTER);
      add(rootPanel, BorderLayout.NORTH);

      viewCards.setLayout(new CardLayout());

      basicViewPanel.setLayout(new GridLayout(1, 0, 1, 1));
      viewCards.add(basicViewPanel, "BasicCard");

      detailedViewPanel.setLayout(new BorderLayout());
      viewCards.add(detailedViewPanel, "DetailedCard");

      add(viewCards, BorderLayout.CENTER);
   }

   /**
    * Shows the card of the selected view toggle; only SELECTED events act, since the ButtonGroup
    * also fires a DESELECTED event for the other toggle.
    */
   private void toggleViewCard(ItemEvent evt)
   {
      if (evt.getStateChange() != ItemEvent.SELECTED)
      {
         return;
      }
      CardLayout layout = (CardLayout) viewCards.getLayout();
      JToggleButton button = (JToggleButton) evt.getItem();
      layout.show(viewCards, button == basicViewButton ? "BasicCard" : "DetailedCard");
      refreshTreePanels();
      contactPanel.onShow(true);
      contactPanel.requestFocusInWindow();

      detailPaneButton.setVisible(true);
      viewCombo.setVisible(true);
      viewLabel.setVisible(true);
      categoryComboBox.setVisible(true);
      categoryLabel.setVisible(true);
      // The advanced-search toggle is set back to the pane's actual state.
      advancedSearchButton.setSelected(isAdvancedSearchShown());
      if (detailPaneButton.getParent() != null)
         detailPaneButton.getParent().repaint();
   }

   // The basic view's trees show the list again (or when they are next shown).
   private void refreshTreePanels()
   {
      for (Component treePanel : basicViewPanel.getComponents())
         ((ContactTreePanel) treePanel).refreshFor(RefreshScreenInterface.RefreshType.NORMAL);
   }

   /**
    * Applies the detail-pane toggle to the tree view and refreshes the detail for the current
    * selection.
    */
   private void applyDetailPane()
   {
      contactPanel.getTreeView().setDetailShown(detailPaneButton.isSelected(), false);
      contactPanel.refreshDetailForSelection();
   }

   /**
    * Turning the advanced-search toggle off in the basic view does nothing; turning it on shows
    * the pane and switches to the detailed view.
    */
   private void applyAdvancedSearch()
   {
      if ((getViewMode() == 0) && (!advancedSearchButton.isSelected()))
      {
         return;
      }
      setAdvancedSearchShown(advancedSearchButton.isSelected());
      if (advancedSearchButton.isSelected())
         setViewMode(1);
   }

   boolean isAdvancedSearchShown()
   {
      return advancedSearchShown;
   }

   /**
    * Expands or collapses the advanced-search pane and swaps it with the quick search field;
    * nothing happens when the state is unchanged.
    */
   private void setAdvancedSearchShown(boolean shown)
   {
      if (advancedSearchShown == shown)
         return;
      advancedSearchShown = shown;
      ((CollapsibleLayoutPanel) rootPanel).setExpanded(shown, true);
      searchField.setVisible(!shown);
      getPanel().validate();
      boolean hadSearchText = searchText.length() > 0;
      // Hiding the pane also clears the quick search, since the field becomes visible again empty.
      if (!shown)
      {
         searchField.clear();
         searchText = "";
      }
      if (shown)
      {
         // Showing the pane gives the field editor the current list of books and the shown book.
         searchFieldEditor.setUsers((UserInfoData[]) getContactUsers().toArray(
               new UserInfoData[getContactUsers().size()]));
         searchFieldEditor.setCurrentUser(currentUser);
      }
      refreshFor(RefreshScreenInterface.RefreshType.NORMAL);
   }

   /**
    * Always true, so runSearch treats every non-quick search as an advanced search.
    */
   final boolean isQuickSearchAllowed()
   {
      return true;
   }

   final String getSearchText()
   {
      return searchText;
   }

   final SearchQuery getSearchView()
   {
      return searchViewPane.getSearchView();
   }

   /**
    * Stores the trimmed quick-search text and marks the cache stale when it changed or a change is
    * pending; it does not refresh, and does nothing while the advanced pane is shown.
    */
   void commitSearchText()
   {
      boolean shown = advancedSearchShown;
      if (shown)
         return;
      String text = (shown) ? "" : searchField.getText().trim();
      if (!text.equals(searchText) || searchChanged)
      {
         searchText = text;
         searchChanged = false;
         markCacheStale();
      }
   }

   /**
    * Applies a quick search from the field or, when quickSearch is false, the advanced pane's
    * query, then refreshes the panel.
    */
   void runSearch(boolean quickSearch)
   {
      String text = (quickSearch) ? searchField.getText().trim() : "";
      if ((quickSearch) || (!isQuickSearchAllowed()))
      {
         // Repeating the same non-empty quick search refreshes without marking the cache stale;
         // repeating an empty one does nothing.
         if ((text.equals(searchText)) && (!searchChanged))
         {
            if (text.length() == 0)
               return;
         } else
         {
            searchText = text;
            searchChanged = false;
            markCacheStale();
         }
      } else
      {
         // An advanced search clears the quick text and raises searchChanged, so a later quick
         // search reapplies even with the same text.
         searchText = "";
         searchChanged = true;
         markCacheStale();
         searchViewPane.applyChanges(true);
      }
      refreshFor(RefreshScreenInterface.RefreshType.NORMAL);
   }

   /**
    * In PHASE2 only other modules' items are added; in other phases it builds the popup, the
    * menu-bar menu and the View menu parts, returning them for the host to place.
    */
   public List setupMainMenuItems(LoadingPhase loadingPhase)
   {
      if (loadingPhase == LoadingPhase.PHASE2)
         return addModuleMenuItems();
      contactPopupMenu = new ActionPopupMenu();
      newItem = new ActionMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo", "New_Contact",
            "New_Contact...", "NewAction", this, true, false, false), true);
      newGroupItem = new ActionMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "New_Group...", "NewGroupAction", this));
      openItem = new ActionMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo", "Open",
            "Open...", "EditContactAction", this), true);
      deleteItem = new ActionMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo", "Delete",
            "Delete...", "DeleteContactAction", this), true);
      linksItem = new ActionMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "AddRemoveContactFromGroup", "LinksAction", this));
      showAllItem = new CheckMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "Show_All_Contacts", "ShowAllAction", this));
      categoriesItem = new ActionMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Categories", "Categories...", "CategoryAction", this, true, false, false), true);
      followUpItem = new ActionMenuItem(FieldTypes.createAction("Resources/LocaleInfo", "Follow_Up",
            "Follow_Up...", "FollowUpAction", this), true);
      journalItem = new ActionMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "Journal_Activities", "Journal_Activities", "JournalActivitiesAction", this), true);
      historyItem = new ActionMenuItem(FieldTypes.createAction("Resources/LocaleInfo",
            "View_Message_History...", "View_Message_History...", "HistoryAction", this));
      actionTemplateItem = new ActionMenuItem(FieldTypes.createAction("Resources/LocaleInfo",
            "Apply_Action_Template", "ActionTemplateAction", this), true);
      expandAllItem = new ActionMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Expand_all", "ExpandAllAction", this));
      collapseAllItem = new ActionMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Collapse_all", "CollapseAllAction", this));
      forwardItem = new ActionMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "Forward_VCard", "Forward_VCard...", "ForwardAction", this), true);
      printItem = new ActionMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo", "Print",
            "Print...", "PrintAction", this), true);
      exportExcelItem = new ActionMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Export_to_Excel", "ExportToExcelAction", this));

      RadioMenuItem radioItem;
      ButtonGroup buttonGroup;
      // The five radio items map to NameDisplayMode1Action to NameDisplayMode5Action, i.e.
      // contactViewType 0 to 4, and their position equals that value.
      displayNameMenu = new ActionMenu("Resources/Contact/LocaleInfo",
            "Display_and_Sort_Name_by", null, false);
      buttonGroup = new ButtonGroup();
      radioItem = new RadioMenuItem(FieldTypes.createAction(
            "Resources/Contact/LocaleInfo", "First_Last", "NameDisplayMode1Action", this));
      buttonGroup.add(radioItem);
      displayNameMenu.add(radioItem);
      radioItem = new RadioMenuItem(FieldTypes.createAction(
            "Resources/Contact/LocaleInfo", "Last,_First", "NameDisplayMode2Action", this));
      buttonGroup.add(radioItem);
      displayNameMenu.add(radioItem);
      radioItem = new RadioMenuItem(FieldTypes.createAction(
            "Resources/Contact/LocaleInfo", "Nickname_-_First_Last",
            "NameDisplayMode3Action", this));
      buttonGroup.add(radioItem);
      displayNameMenu.add(radioItem);
      radioItem = new RadioMenuItem(FieldTypes.createAction(
            "Resources/Contact/LocaleInfo", "First_Last_(Nickname)", "NameDisplayMode4Action",
            this));
      buttonGroup.add(radioItem);
      displayNameMenu.add(radioItem);

      radioItem = new RadioMenuItem(FieldTypes.createAction(
            "Resources/Contact/LocaleInfo", "SortByDisplayName", "NameDisplayMode5Action", this));
      buttonGroup.add(radioItem);
      displayNameMenu.add(radioItem);

      // Grouping options for the popup; the menu listener prepares it when opened.
      groupByMenu = new ActionMenu("Resources/MainPackage/LocaleInfo", "Group_By", null, false);
      groupByMenu.addMenuListener(new MenuActionListener(this, MenuType.GROUPBYMENU));
      buildGroupByItems(groupByMenu);

      emailMenu = new ActionMenu("Resources/Contact/LocaleInfo", "Write_an_e-mail", null, false);
      callMenu = new ActionMenu("Resources/Contact/LocaleInfo", "Call_Contact", null, false);
      webMenu = new ActionMenu("Resources/Contact/LocaleInfo", "Visit_Web-page", null, false);

      // Move and copy menus carry listeners that fill them with target books when opened.
      moveMenu = new ActionMenu("Resources/LocaleInfo", "Move_to", "MoveAction", false);
      moveMenu.addMenuListener(new MenuActionListener(this, MenuType.MOVEMENU));
      copyMenu = new ActionMenu("Resources/LocaleInfo", "Copy_to", "CopyAction", false);
      copyMenu.addMenuListener(new MenuActionListener(this, MenuType.COPYMENU));

      // The popup's order matters only for the display-name menu, which is selected by position;
      // other items are reached through their fields.
      contactPopupMenu.add(newItem);
      contactPopupMenu.add(newGroupItem);
      contactPopupMenu.add(openItem);
      contactPopupMenu.add(deleteItem);
      contactPopupMenu.add(new MenuSeparator());
      contactPopupMenu.add(linksItem);
      contactPopupMenu.add(new MenuSeparator());
      contactPopupMenu.add(showAllItem);
      contactPopupMenu.add(displayNameMenu);
      contactPopupMenu.add(groupByMenu);
      contactPopupMenu.add(new MenuSeparator());
      contactPopupMenu.add(emailMenu);
      contactPopupMenu.add(callMenu);
      contactPopupMenu.add(webMenu);
      contactPopupMenu.add(new MenuSeparator());
      contactPopupMenu.add(moveMenu);
      contactPopupMenu.add(copyMenu);
      contactPopupMenu.add(categoriesItem);
      contactPopupMenu.add(followUpItem);
      contactPopupMenu.add(new MenuSeparator());
      contactPopupMenu.add(forwardItem);
      contactPopupMenu.add(exportExcelItem);
      contactPopupMenu.add(printItem);
      contactPopupMenu.add(new MenuSeparator());
      contactPopupMenu.add(journalItem);
      contactPopupMenu.add(historyItem);
      contactPopupMenu.add(actionTemplateItem);
      contactPopupMenu.add(new MenuSeparator());
      contactPopupMenu.add(expandAllItem);
      contactPopupMenu.add(collapseAllItem);
      emailMenu.addMenuListener(new MenuActionListener(this, MenuType.EMAILMENU));
      callMenu.addMenuListener(new MenuActionListener(this, MenuType.CALLMENU));
      webMenu.addMenuListener(new MenuActionListener(this, MenuType.WEBMENU));

      // Components for the host, each tagged with the bar or the View menu as its parent.
      ArrayList components = new ArrayList();
      contactsMenu = new ActionMenu("Resources/Contact/LocaleInfo", "ContactsMenu",
            "AddressBookMenuAction", true);
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MENUBAR,
            -1,
            contactsMenu));
      contactsMenu.setUpdateHandler(this);

      headersMenu = new ActionMenu("Resources/LocaleInfo", "Headers", "HeadersAction", false);

      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW,
            -1,
            headersMenu));
      headersMenu.setUpdateHandler(this);

      sortByMenu = new ActionMenu("Resources/LocaleInfo", "Sort_by", "SortByMenuAction", false);
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW,
            -1,
            sortByMenu));
      sortByMenu.setUpdateHandler(this);

      groupByViewMenu = new ActionMenu("Resources/MainPackage/LocaleInfo", "Group_By", null, false);

      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW,
            -1,
            groupByViewMenu));
      // A second group-by menu for the View menu, with the same layout, so updateGroupByMenu can
      // address it by position too.
      groupByViewMenu
            .addMenuListener(new MenuActionListener(this, MenuType.GROUPBYMENU));
      buildGroupByItems(groupByViewMenu);

      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW,
            -1,
            new MenuSeparator()));

      showDetailPaneItem = new CheckMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Show_Detail_Pane", "Show_Detail_Pane", "ShowDetailPaneAction", this, true, false, false));

      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW,
            -1,
            showDetailPaneItem));

      detailPaneLocationMenu = new ActionMenu("Resources/MainPackage/LocaleInfo",
            "Detail_Pane_Location", null, false);
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW,
            -1,
            detailPaneLocationMenu));

      // Right and bottom are exclusive; both send DetailPaneLocationAction and actionPerformed
      // checks which one is selected.
      ButtonGroup locationGroup = new ButtonGroup();
      rightLocationItem = new CheckMenuItem(FieldTypes.createAction(
            "Resources/MainPackage/LocaleInfo", "Right", "DetailPaneLocationAction", this));

      detailPaneLocationMenu.add(rightLocationItem);
      locationGroup.add(rightLocationItem);

      bottomLocationItem = new CheckMenuItem(FieldTypes.createAction(
            "Resources/MainPackage/LocaleInfo", "Bottom", "DetailPaneLocationAction", this));

      detailPaneLocationMenu.add(bottomLocationItem);
      locationGroup.add(bottomLocationItem);

      searchBarItem = new CheckMenuItem(FieldTypes.createAction("Resources/LocaleInfo", "Search_Bar",
            "Search_Bar", "FindToggleButtonAction", this, true, false, false));

      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW,
            -1,
            searchBarItem));

      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW,
            -1,
            new MenuSeparator()));

      basicViewItem = new RadioMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "Basic_View", "ShowAction", this));
      detailedViewItem = new RadioMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "Detailed_View", "ShowAction2", this));
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW,
            -1,
            basicViewItem));
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW,
            -1,
            detailedViewItem));
      showAllViewItem = new CheckMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "Show_All_Contacts", "ShowAllAction", this));
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW,
            -1,
            showAllViewItem));

      displayNameViewMenu = new ActionMenu("Resources/Contact/LocaleInfo",
            "Display_and_Sort_Name_by", null, false);
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW,
            -1,
            displayNameViewMenu));
      buttonGroup = new ButtonGroup();
      radioItem = new RadioMenuItem(FieldTypes.createAction(
            "Resources/Contact/LocaleInfo", "First_Last", "NameDisplayMode1Action", this));
      buttonGroup.add(radioItem);
      displayNameViewMenu.add(radioItem);
      radioItem = new RadioMenuItem(FieldTypes.createAction(
            "Resources/Contact/LocaleInfo", "Last,_First", "NameDisplayMode2Action", this));
      buttonGroup.add(radioItem);
      displayNameViewMenu.add(radioItem);
      radioItem = new RadioMenuItem(FieldTypes.createAction(
            "Resources/Contact/LocaleInfo", "Nickname_-_First_Last",
            "NameDisplayMode3Action", this));
      buttonGroup.add(radioItem);
      displayNameViewMenu.add(radioItem);
      radioItem = new RadioMenuItem(FieldTypes.createAction(
            "Resources/Contact/LocaleInfo", "First_Last_(Nickname)", "NameDisplayMode4Action",
            this));
      buttonGroup.add(radioItem);
      displayNameViewMenu.add(radioItem);

      radioItem = new RadioMenuItem(FieldTypes.createAction(
            "Resources/Contact/LocaleInfo", "SortByDisplayName", "NameDisplayMode5Action", this));
      buttonGroup.add(radioItem);
      displayNameViewMenu.add(radioItem);

      // The menu-bar menu's children, counting separators, sit at fixed positions: 0 New, 1 New
      // Group, 2 Open, 3 Delete, 5 Links, 7 email, 8 call, 9 web, 11 move, 12 copy, 13 categories,
      // 14 follow-up, 16 forward, 17 export, 19 journal, 20 history, 21 action template, 23
      // expand, 24 collapse; updateUIMainMenu depends on them.
      JMenuItem menuItem = new ActionMenuItem(FieldTypes.createAction(
            "Resources/Contact/LocaleInfo", "New_Contact", "New_Contact...", "NewAction", this, true, false, false), true);
      contactsMenu.add(menuItem);

      menuItem = new ActionMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "New_Group...", "NewGroupAction", this));
      contactsMenu.add(menuItem);

      menuItem = new ActionMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Open", "Open...", "EditContactAction", this), true);
      contactsMenu.add(menuItem);

      menuItem = new ActionMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Delete", "Delete...", "DeleteContactAction", this), true);
      contactsMenu.add(menuItem);

      contactsMenu.add(new MenuSeparator());

      menuItem = new ActionMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "AddRemoveContactFromGroup", "LinksAction", this));
      contactsMenu.add(menuItem);

      contactsMenu.add(new MenuSeparator());

      menuItem = new ActionMenu("Resources/Contact/LocaleInfo", "Write_an_e-mail", null, false);
      ((ActionMenu) menuItem).addMenuListener(new MenuActionListener(this, MenuType.EMAILMENU));
      contactsMenu.add(menuItem);
      menuItem = new ActionMenu("Resources/Contact/LocaleInfo", "Call_Contact", null, false);
      ((ActionMenu) menuItem).addMenuListener(new MenuActionListener(this, MenuType.CALLMENU));
      contactsMenu.add(menuItem);
      menuItem = new ActionMenu("Resources/Contact/LocaleInfo", "Visit_Web-page", null, false);
      ((ActionMenu) menuItem).addMenuListener(new MenuActionListener(this, MenuType.WEBMENU));
      contactsMenu.add(menuItem);

      contactsMenu.add(new MenuSeparator());

      moveMenuSub = new ActionMenu("Resources/LocaleInfo", "Move_to", "MoveAction", false);
      moveMenuSub
            .addMenuListener(new MenuActionListener(this, MenuType.MOVEMENU));
      copyMenuSub = new ActionMenu("Resources/LocaleInfo", "Copy_to", "CopyAction", false);
      copyMenuSub
            .addMenuListener(new MenuActionListener(this, MenuType.COPYMENU));
      contactsMenu.add(moveMenuSub);
      contactsMenu.add(copyMenuSub);

      menuItem = new ActionMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Categories", "Categories...", "CategoryAction", this, true, false, false), true);
      contactsMenu.add(menuItem);
      menuItem = new ActionMenuItem(FieldTypes.createAction("Resources/LocaleInfo", "Follow_Up",
            "Follow_Up...", "FollowUpAction", this), true);
      contactsMenu.add(menuItem);

      contactsMenu.add(new MenuSeparator());

      menuItem = new ActionMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "Forward_VCard", "Forward_VCard...", "ForwardAction", this), true);
      contactsMenu.add(menuItem);

      menuItem = new ActionMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Export_to_Excel", "ExportToExcelAction", this));
      contactsMenu.add(menuItem);

      contactsMenu.add(new MenuSeparator());

      menuItem = new ActionMenuItem(FieldTypes.createAction("Resources/LocaleInfo",
            "Journal_Activities", "Journal_Activities", "JournalActivitiesAction", this), true);
      contactsMenu.add(menuItem);

      menuItem = new ActionMenuItem(FieldTypes.createAction("Resources/LocaleInfo",
            "View_Message_History...", "View_Message_History...", "HistoryAction", this), true);
      contactsMenu.add(menuItem);

      menuItem = new ActionMenuItem(FieldTypes.createAction("Resources/LocaleInfo",
            "Apply_Action_Template", "ActionTemplateAction", this), "...");
      contactsMenu.add(menuItem);

      contactsMenu.add(new MenuSeparator());

      menuItem = new ActionMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Expand_all", "ExpandAllAction", this));
      contactsMenu.add(menuItem);
      menuItem = new ActionMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Collapse_all", "CollapseAllAction", this));
      contactsMenu.add(menuItem);

      return components;
   }

   /**
    * Adds five group-by radio items, a separator and two sort radio items to the menu;
    * GroupByAction1 to 5 map to groupByType 0 to 4.
    */
   private void buildGroupByItems(ActionMenu menu)
   {
      RadioMenuItem radioItem;
      ButtonGroup buttonGroup;

      buttonGroup = new ButtonGroup();
      radioItem = new RadioMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "None", "GroupByAction1", this));
      buttonGroup.add(radioItem);
      menu.add(radioItem);
      radioItem = new RadioMenuItem(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Categories", "GroupByAction2", this));
      buttonGroup.add(radioItem);
      menu.add(radioItem);

      radioItem = new RadioMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "Personal/Business", "GroupByAction3", this));
      buttonGroup.add(radioItem);
      menu.add(radioItem);

      radioItem = new RadioMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "Company", "GroupByAction4", this));
      buttonGroup.add(radioItem);
      menu.add(radioItem);

      radioItem = new RadioMenuItem(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "GroupByRelationships", "GroupByAction5", this));
      buttonGroup.add(radioItem);
      menu.add(radioItem);

      menu.add(new MenuSeparator());

      buttonGroup = new ButtonGroup();
      radioItem = new RadioMenuItem(FieldTypes.createAction(
            "Resources/MainPackage/LocaleInfo", "GroupBySortAscending",
            "GroupBySortAscendingAction", this));
      buttonGroup.add(radioItem);
      menu.add(radioItem);

      radioItem = new RadioMenuItem(FieldTypes.createAction(
            "Resources/MainPackage/LocaleInfo", "GroupBySortDescending",
            "GroupBySortDescendingAction", this));
      buttonGroup.add(radioItem);
      menu.add(radioItem);
   }

   /**
    * Adds other modules' items after a separator in both menus; every contributed button gets a
    * listener that passes the selected contacts and the shown book to those modules.
    */
   private List addModuleMenuItems()
   {
      ArrayList components = new ArrayList();
      contactsMenu.add(new MenuSeparator());

      contactPopupMenu.add(new MenuSeparator());

      ActionListener linkActionListener = new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            ContactRecord[] selectedContacts = getSelectedContacts();
            ContactInfoData[] datas = new ContactInfoData[selectedContacts.length];
            for (int i = 0; i < selectedContacts.length; i++)
               datas[i] = selectedContacts[i].toContactInfoData();
            ModuleActionComponentLinkInterface[] moduleLinks = pluginContext
                  .getModuleUILinks(ModuleType.CONTACT);
            for (ModuleActionComponentLinkInterface moduleLink : moduleLinks)
               moduleLink.moduleUILinkActionPerformed(event, currentUser
                     .getUserCode(), datas, null);
         }
      };
      ModuleActionComponentLinkInterface[] moduleLinks = pluginContext
            .getModuleUILinks(ModuleType.CONTACT);
      for (ModuleActionComponentLinkInterface moduleLink : moduleLinks)
      {
         ModuleActionComponentData[] linkItems = moduleLink.getModuleUILinkItems(
               ItemType.MENU, contactsMenu);
         if (linkItems != null)
            for (ModuleActionComponentData linkItem : linkItems)
            {
               if ((linkItem.getComponent() instanceof AbstractButton))
                  ((AbstractButton) linkItem.getComponent())
                        .addActionListener(linkActionListener);
               // Items for the default parent are appended to the menu-bar menu after its fixed
               // items, so the positions used by updateUIMainMenu stay the same; all other items
               // go back to the host.
               if (linkItem.getParentID() == ModuleActionComponentInterface.ParentType.DEFAULT)
                  contactsMenu.add((Component) linkItem.getComponent());
               else
                  components.add(linkItem);
            }
         linkItems = moduleLink.getModuleUILinkItems(ItemType.POPUPMENU,
               contactPopupMenu);
         if (linkItems != null)
            for (ModuleActionComponentData linkItem : linkItems)
            {
               if ((linkItem.getComponent() instanceof AbstractButton))
                  ((AbstractButton) linkItem.getComponent())
                        .addActionListener(linkActionListener);

               contactPopupMenu.add((Component) linkItem.getComponent());
            }
      }
      return components;
   }

   /**
    * Updates a menu before it opens: for the View parent it mirrors the toggles and table
    * settings, for the default parent it fills the headers or sort menus, or enables the menu-bar
    * items by position for the selection.
    */
   public void updateUIMainMenu(JMenu menu, ParentType parentType)
   {
      if (parentType == ModuleActionComponentInterface.ParentType.VIEW)
      {
         searchBarItem.setSelected(advancedSearchButton.isSelected());
         showDetailPaneItem.setSelected(contactPanel.getTreeView().isDetailShown());
         showDetailPaneItem.setEnabled(detailPaneButton.isVisible());
         rightLocationItem.setSelected(contactPanel.getTreeView().getOrientation() == JSplitPane.HORIZONTAL_SPLIT);
         bottomLocationItem.setSelected(contactPanel.getTreeView().getOrientation() == JSplitPane.VERTICAL_SPLIT);

         rightLocationItem.setEnabled(detailPaneButton.isVisible());
         bottomLocationItem.setEnabled(detailPaneButton.isVisible());
         basicViewItem.setSelected(getViewMode() == 0);
         detailedViewItem.setSelected(getViewMode() == 1);
         headersMenu.setEnabled(getViewMode() == 1);
         sortByMenu.setEnabled(getViewMode() == 1);

         groupByViewMenu.setEnabled(getViewMode() == 1);
         hideMenuItem(showAllViewItem);
         ((JRadioButtonMenuItem) displayNameViewMenu.getMenuComponent(contactViewType)).setSelected(true);
      } else if (parentType == ModuleActionComponentInterface.ParentType.DEFAULT)
      {
         ContactRecord contact;
         // The headers and sort menus are filled from the table header and return early, leaving
         // the contacts menu untouched.
         if (menu == headersMenu)
         {
            contactPanel.tableHeader.populateHeaders(headersMenu);
            return;
         } else if (menu == sortByMenu)
         {
            contactPanel.tableHeader.populateSortBy(sortByMenu);
            return;
         }
         contact = getSelectedContact();
         ((JMenuItem) contactsMenu.getMenuComponent(0))
               .setEnabled(!isReadOnlyUser());
         ((JMenuItem) contactsMenu.getMenuComponent(1))
               .setEnabled(!isReadOnlyUser());
         ((JMenuItem) contactsMenu.getMenuComponent(2))
               .setEnabled(contact != null);
         ((JMenuItem) contactsMenu.getMenuComponent(3))
               .setEnabled((contact != null) && (!isReadOnlyUser()));
         ((JMenuItem) contactsMenu.getMenuComponent(5))
               .setEnabled((contact != null)
                     && (!isReadOnlyUser()));

         ((JMenu) contactsMenu.getMenuComponent(8))
               .setVisible((contact != null)
                     && (contact.getAddressNodes().length > 0));
         ((JMenu) contactsMenu.getMenuComponent(9))
               .setVisible((contact != null)
                     && ((contact.findNode(ContactInfoNodeType.URL) != null) || (contact
                           .findNode(ContactInfoNodeType.BURL) != null)));

         ((JMenu) contactsMenu.getMenuComponent(11))
               .setEnabled((contact != null)
                     && (!isReadOnlyUser()));
         ((JMenuItem) contactsMenu.getMenuComponent(13))
               .setEnabled((contact != null)
                     && (!isReadOnlyUser()));
         ((JMenuItem) contactsMenu.getMenuComponent(14))
               .setEnabled((contact != null)
                     && (!isReadOnlyUser()));
         ((JMenuItem) contactsMenu.getMenuComponent(16))
               .setEnabled(contact != null);
         ((JMenuItem) contactsMenu.getMenuComponent(17))
               .setEnabled(getViewMode() == 1);

         ((JMenuItem) contactsMenu.getMenuComponent(19))
               .setEnabled((contact != null)
                     && (userPreferences.isSubscribedUser("GOLD1", false, "",
                           null)));
         ((JMenuItem) contactsMenu.getMenuComponent(20))
               .setEnabled((contact != null)
                     && (userPreferences.isSubscribedUser("GOLD1", false, "",
                           null))
                     && (contact.getEmailNodes(true).length > 0));
         ((JMenuItem) contactsMenu.getMenuComponent(21))
               .setEnabled((contact != null)
                     && (userPreferences.isSubscribedUser("CRM01", false, "",
                           null)));
         // Other modules' menu items are updated with the selected contacts as contact data.
         ContactRecord[] selectedContacts = getSelectedContacts();
         ContactInfoData[] datas = new ContactInfoData[selectedContacts.length];
         for (int i = 0; i < selectedContacts.length; i++)
            datas[i] = selectedContacts[i]
                  .toContactInfoData();

         ModuleActionComponentLinkInterface[] moduleLinks = pluginContext
               .getModuleUILinks(ModuleType.CONTACT);
         for (ModuleActionComponentLinkInterface moduleLink : moduleLinks)
            moduleLink.updateModuleUILinkItems(ItemType.MENU, contactsMenu,
                  currentUser.getUserCode(), datas);
      }
   }

   /**
    * Creates the toolbar only in PHASE1 and returns null otherwise; the toggle buttons and combo
    * boxes made here are needed later by initialize and the refresh code.
    */
   public List setupToolbarItems(LoadingPhase loadingPhase)
   {
      if (loadingPhase != LoadingPhase.PHASE1)
         return null;
      ArrayList components = new ArrayList();

      newContactButton = new ToolbarActionButton();
      newContactButton.setAction(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "New_Contact", "New_Contact...", "NewAction", this, true, false, false));
      newContactButton.setIconName("Contact/New");
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            newContactButton));

      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            new ToolbarSeparator()));

      openButton = new ToolbarActionButton();
      openButton.setAction(FieldTypes.createAction("Resources/MainPackage/LocaleInfo", "Open",
            "Open...", "EditContactAction", this));
      openButton.setIconName("Contact/Open");
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            openButton));

      deleteButton = new ToolbarActionButton();
      deleteButton.setAction(FieldTypes.createAction("Resources/MainPackage/LocaleInfo", "Delete",
            "Delete...", "DeleteContactAction", this));
      deleteButton.setIconName("Contact/Delete");
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            deleteButton));
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            new ToolbarSeparator()));

      forwardButton = new ToolbarActionButton();
      forwardButton.setAction(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "Forward_VCard", "Forward_VCard...", "ForwardAction", this));
      forwardButton.setIconName("Contact/Forward");
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            forwardButton));

      printButton = new ToolbarActionButton();
      printButton.setAction(FieldTypes.createAction("Resources/MainPackage/LocaleInfo", "Print",
            "Print...", "PrintAction", this));
      printButton.setIconName("Contact/Print");
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            printButton));

      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            new ToolbarSeparator()));

      categoryTypeButton = new CategoryTypeButton(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Categories", "Categories...", "CategoryAction", this, true, false, false),
            "CategoryTypeAction", this, pluginContext, CategoryData.ViewType.CONTACT);
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            categoryTypeButton));

      followUpButton = new ToolbarActionButton();
      followUpButton.setAction(FieldTypes.createAction("Resources/LocaleInfo", "Follow_Up",
            "Follow_Up...", "FollowUpAction", this));
      followUpButton.setIconName("Contact/FollowUp");
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            followUpButton));

      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            new ToolbarSeparator()));

      // Basic and detailed view share one group, so selecting one always deselects the other.
      ButtonGroup viewGroup = new ButtonGroup();
      basicViewButton = new ToolbarToggleButton();
      basicViewButton.setAction(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "Basic_View", null, null));
      basicViewButton.setIconName("MainToolbarEmpty");
      basicViewButton.setHorizontalTextPosition(SwingConstants.CENTER);
      viewGroup.add(basicViewButton);
      basicViewButton.putClientProperty("Quaqua.Button.style", "toggleWest");

      detailedViewButton = new ToolbarToggleButton();
      detailedViewButton.setAction(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "Detailed_View", null, null));
      detailedViewButton.setIconName("MainToolbarEmpty");
      detailedViewButton.setHorizontalTextPosition(SwingConstants.CENTER);
      viewGroup.add(detailedViewButton);
      detailedViewButton.putClientProperty("Quaqua.Button.style", "toggleEast");

      detailPaneButton = new ToolbarToggleButton();
      detailPaneButton.setAction(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Show_Detail_Pane", null, null));
      detailPaneButton.setIconName("DetailPane");
      detailPaneButton.setToolTipKey("Resources/MainPackage/LocaleInfo", "Show_Detail_Pane");
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            detailPaneButton));

      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            new ToolbarSeparator()));

      advancedSearchButton = new ToolbarToggleButton();
      advancedSearchButton.setAction(FieldTypes.createAction("Resources/MainPackage/LocaleInfo",
            "Advanced_Search", null, null));
      advancedSearchButton.setIconName("Contact/Find");
      advancedSearchButton.setToolTipKey("Resources/MainPackage/LocaleInfo",
            "Advanced_Search");
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            advancedSearchButton));

      JPanel extrasPanel = new JPanel();
      extrasPanel.setLayout(new BoxLayout(extrasPanel, BoxLayout.X_AXIS));
      extrasPanel.setOpaque(false);
      buildToolbarExtras(extrasPanel);
      components.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
            -1,
            extrasPanel));

      // One listener serves all four toggles: advanced search, detail pane, and otherwise the view
      // toggles, whose events go to toggleViewCard.
      ItemListener toggleListener = new ItemListener()
      {
         public void itemStateChanged(ItemEvent event)
         {
            if (event.getItem() == advancedSearchButton)
               applyAdvancedSearch();
            else if (event.getItem() == detailPaneButton)
               applyDetailPane();
            else
               toggleViewCard(event);
         }
      };
      basicViewButton.addItemListener(toggleListener);
      detailedViewButton.addItemListener(toggleListener);
      advancedSearchButton.addItemListener(toggleListener);
      detailPaneButton.addItemListener(toggleListener);
      return components;
   }

   /**
    * Enables toolbar buttons for the current selection and access; it returns early until
    * setupToolbarItems has created them.
    */
   void updateToolbarEnabled()
   {
      if (newContactButton == null)
         return;
      ContactRecord contact = getSelectedContact();
      boolean sandboxRestricted = pluginContext.isSandboxRestricted();
      newContactButton.setEnabled(!isReadOnlyUser());
      openButton.setEnabled(contact != null);
      deleteButton.setEnabled((contact != null) && (!isReadOnlyUser()));
      categoryTypeButton.setEnabled((contact != null) && (!isReadOnlyUser()));
      followUpButton.setEnabled((contact != null) && (!isReadOnlyUser()));
      forwardButton.setEnabled((contact != null) && (!sandboxRestricted));
   }

   /**
    * Adds the quick search field, the category and view combos and the sync button; the combo
    * fields exist only after this runs, which refreshCategoryCombos and reloadViewCombo need.
    */
   void buildToolbarExtras(JPanel panel)
   {
      searchField = SearchField.create(this, null);
      panel.add(searchField);
      panel.add(Box.createHorizontalStrut(10));

      categoryLabel = new LocalizedLabel();
      categoryLabel.setTextKey("Resources/MainPackage/LocaleInfo", "Categories:");
      panel.add(categoryLabel);
      panel.add(Box.createHorizontalStrut(4));

      categoryComboBox = new StringComboBox();
      categoryComboBox.setRenderer(new CategoryRenderer(true));
      categoryComboBox.setActionCommand("CategoryViewTypeAction");
      categoryComboBox.addActionListener(this);
      categoryComboBox.setRequestFocusEnabled(false);
      categoryComboBox.setMinimumWidth(150);
      categoryComboBox.setMaximumWidth(250);
      categoryComboBox.setMaximumRowCount(30);
      panel.add(categoryComboBox);

      panel.add(Box.createHorizontalStrut(10));
      viewCombo = new StringComboBox();

      viewLabel = new LocalizedLabel();
      viewLabel.setTextKey("Resources/LocaleInfo", "View:");
      panel.add(viewLabel);
      panel.add(Box.createHorizontalStrut(4));

      viewCombo.setRenderer(new SimpleListRenderer());
      viewCombo.setActionCommand("ViewTypeAction");
      viewCombo.addActionListener(this);
      viewCombo.setRequestFocusEnabled(false);
      viewCombo.setMinimumWidth(150);
      viewCombo.setMaximumWidth(250);
      viewCombo.setMaximumRowCount(30);
      panel.add(viewCombo);

      panel.add(Box.createHorizontalStrut(10));

      syncButton = new SyncButton(0, this);
      panel.add(syncButton);

      viewCombo.setOpaque(false);
      categoryComboBox.setOpaque(false);

      // Asks the look and feel for the small variant of both combos.
      viewCombo.putClientProperty("JComponent.sizeVariant", "small");
      categoryComboBox.putClientProperty("JComponent.sizeVariant", "small");
   }

   StringComboBox viewCombo;
   private LocalizedLabel viewLabel;
   private LocalizedLabel categoryLabel;
   StringComboBox categoryComboBox;

   /**
    * The selection is always taken from the detailed-view panel.
    */
   final ContactRecord getSelectedContact()
   {
      return contactPanel.getSelectedContact();
   }

   private ContactRecord[] getSelectedContacts()
   {
      return contactPanel.getSelectedContacts();
   }

   private void hideMenuItem(JCheckBoxMenuItem menuItem)
   {
      menuItem.setVisible(false);
   }

   void openWebPage(String address)
   {
      try
      {
         if (!address.contains("://"))
            address = "http://" + address;
         pluginContext.getBrowserHandler().showDocument(new URL(address), null);
      } catch (Throwable ignored)
      {
      }
   }

   /**
    * Rebuilds the call menu each time it opens, with one item per phone node present; each item's
    * command is CallToAction followed by user code, contact code and dial number joined by
    * semicolons, e.g. CallToAction7;42;5551234, which callPhoneAction parses.
    */
   void buildPhoneMenu(MenuEvent event)
   {
      JMenu menu = (JMenu) event.getSource();
      menu.removeAll();
      ContactRecord contact = getSelectedContact();
      if (contact == null)
         return;
      AddressEntry phone = (AddressEntry) contact
            .findNode(ContactInfoNodeType.HPHONE);
      ActionMenuItem item;
      if (phone != null)
      {
         item = new ActionMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo",
               "Home_Phone:")
               + ' ' + phone.getDisplayText(false, false));
         item.setActionCommand("CallToAction" + contact.getUserCode()
               + ";" + contact.getCode() + ';'
               + phone.getDialNumber());
         item.addActionListener(this);
         menu.add(item);
      }
      phone = (AddressEntry) contact
            .findNode(ContactInfoNodeType.HPHONE2);
      if (phone != null)
      {
         item = new ActionMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo",
               "Home_Phone2:")
               + ' ' + phone.getDisplayText(false, false));
         item.setActionCommand("CallToAction" + contact.getUserCode()
               + ";" + contact.getCode() + ';'
               + phone.getDialNumber());
         item.addActionListener(this);
         menu.add(item);
      }
      phone = (AddressEntry) contact
            .findNode(ContactInfoNodeType.BPHONE);
      if (phone != null)
      {
         item = new ActionMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo",
               "Business_Phone:")
               + ' ' + phone.getDisplayText(false, false));
         item.setActionCommand("CallToAction" + contact.getUserCode()
               + ";" + contact.getCode() + ';'
               + phone.getDialNumber());
         item.addActionListener(this);
         menu.add(item);
      }
      phone = (AddressEntry) contact
            .findNode(ContactInfoNodeType.BPHONE2);
      if (phone != null)
      {
         item = new ActionMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo",
               "Business_Phone_2:")
               + ' ' + phone.getDisplayText(false, false));
         item.setActionCommand("CallToAction" + contact.getUserCode()
               + ";" + contact.getCode() + ';'
               + phone.getDialNumber());
         item.addActionListener(this);
         menu.add(item);
      }
      phone = (AddressEntry) contact
            .findNode(ContactInfoNodeType.MPHONE);
      if (phone != null)
      {
         item = new ActionMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo",
               "Mobile_Phone:")
               + ' ' + phone.getDisplayText(false, false));
         item.setActionCommand("CallToAction" + contact.getUserCode()
               + ";" + contact.getCode() + ';'
               + phone.getDialNumber());
         item.addActionListener(this);
         menu.add(item);
      }
      phone = (AddressEntry) contact
            .findNode(ContactInfoNodeType.DIRECTPHONE);
      if (phone != null)
      {
         item = new ActionMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo",
               "Direct:")
               + ' ' + phone.getDisplayText(false, false));
         item.setActionCommand("CallToAction" + contact.getUserCode()
               + ";" + contact.getCode() + ';'
               + phone.getDialNumber());
         item.addActionListener(this);
         menu.add(item);
      }
      phone = (AddressEntry) contact
            .findNode(ContactInfoNodeType.MPAGER);
      if (phone != null)
      {
         item = new ActionMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo",
               "Pager:")
               + ' ' + phone.getDisplayText(false, false));
         item.setActionCommand("CallToAction" + contact.getUserCode()
               + ";" + contact.getCode() + ';'
               + phone.getDialNumber());
         item.addActionListener(this);
         menu.add(item);
      }
   }

   /**
    * Rebuilds the web menu with the business page first and the personal page second, for
    * whichever exist.
    */
   void buildWebMenu(MenuEvent event)
   {
      JMenu menu = (JMenu) event.getSource();
      menu.removeAll();
      ContactRecord contact = getSelectedContact();
      if (contact == null)
         return;
      ContactNode webNode = contact.findNode(ContactInfoNodeType.BURL);
      ActionMenuItem item;
      if (webNode != null)
      {
         item = new ActionMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo",
               "Web-page:") + ' ' + webNode.getDisplayText(false, false));
         item.setActionCommand("BusinessWebAction");
         item.addActionListener(this);
         menu.add(item);
      }

      webNode = contact.findNode(ContactInfoNodeType.URL);
      if (webNode != null)
      {
         item = new ActionMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo",
               "Web-page2:") + ' ' + webNode.getDisplayText(false, false));
         item.setActionCommand("PersonalWebAction");
         item.addActionListener(this);
         menu.add(item);
      }
   }

   /**
    * Rebuilds the email menu: one selected contact gets its personal, business and home addresses,
    * more than one gets the two Bcc options, and the plain email window item is always added.
    */
   void buildEmailMenu(MenuEvent event)
   {
      JMenu menu = (JMenu) event.getSource();
      menu.removeAll();
      ContactRecord[] selectedContacts = getSelectedContacts();
      if (selectedContacts.length == 1)
      {
         ContactNode emailNode = selectedContacts[0]
               .findEmailNode(AddressKind.PERSONAL);
         ActionMenuItem item;
         if (emailNode != null)
         {
            item = new ActionMenuItem(emailNode.getName());
            item.setActionCommand("EMailPersonalAction");
            item.addActionListener(this);
            menu.add(item);
         }

         emailNode = selectedContacts[0].findEmailNode(AddressKind.BUSINESS);
         if (emailNode != null)
         {
            item = new ActionMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo",
                  "Business_E-mail:")
                  + ' ' + emailNode.getName());
            item.setActionCommand("EMailBusinessAction");
            item.addActionListener(this);
            menu.add(item);
         }

         emailNode = selectedContacts[0].findEmailNode(AddressKind.HOME);
         if (emailNode != null)
         {
            item = new ActionMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo",
                  "Home_Email:")
                  + ' ' + emailNode.getName());
            item.setActionCommand("EMailHomeAction");
            item.addActionListener(this);
            menu.add(item);
         }
      }
      if (selectedContacts.length > 1)
      {
         ActionMenuItem bccItem = new ActionMenuItem(LocaleUtils.getString(
               "Resources/Contact/LocaleInfo", "Use_Bcc..."));
         bccItem.setActionCommand("BccSelectAction");
         bccItem.addActionListener(this);
         menu.add(bccItem);

         bccItem = new ActionMenuItem(LocaleUtils
               .getString("Resources/Contact/LocaleInfo", "Use_Bcc_(Primary_email_only)..."));

         bccItem.setActionCommand("BccSelectAction2");
         bccItem.addActionListener(this);
         menu.add(bccItem);
      }
      ActionMenuItem openWindowItem = new ActionMenuItem(LocaleUtils.getString(
            "Resources/Contact/LocaleInfo", "Open_E-mail_Window..."));
      openWindowItem.setActionCommand("EMailAction");
      openWindowItem.addActionListener(this);
      menu.add(openWindowItem);
   }

   /**
    * The menu item for this action is added only when the personal web node exists.
    */
   private void openPersonalWeb(ActionEvent evt)
   {
      ContactRecord contact = getSelectedContact();
      if (contact == null)
         return;
      openWebPage(contact.findNode(ContactInfoNodeType.URL).getName());
   }

   private void openBusinessWeb(ActionEvent evt)
   {
      ContactRecord contact = getSelectedContact();
      if (contact == null)
         return;
      openWebPage(contact.findNode(ContactInfoNodeType.BURL).getName());
   }

   /**
    * Opens a mail to the contact's business address; nothing happens when toEmailInfoData yields
    * null.
    */
   void sendEmailToBusiness(ActionEvent evt)
   {
      ContactRecord contact = getSelectedContact();
      if (contact == null)
         return;
      EmailInfoData emailData = contact.toEmailInfoData(
            contact.findEmailNode(AddressKind.BUSINESS), 0, false);
      if (emailData != null)
         pluginContext
               .getBrowserHandler().sendMail(null, emailData, "", "", true, false);
   }

   private void sendEmailToHome(ActionEvent evt)
   {
      ContactRecord contact = getSelectedContact();
      if (contact == null)
         return;
      EmailInfoData emailData = contact.toEmailInfoData(
            contact.findEmailNode(AddressKind.HOME), 0, false);
      if (emailData != null)
         pluginContext
               .getBrowserHandler().sendMail(null, emailData, "", "", true, false);
   }

   private void sendEmailToPersonal(ActionEvent evt)
   {
      ContactRecord contact = getSelectedContact();
      if (contact == null)
         return;
      EmailInfoData emailData = contact.toEmailInfoData(
            contact.findEmailNode(AddressKind.PERSONAL), 0, false);
      if (emailData != null)
         pluginContext
               .getBrowserHandler().sendMail(null, emailData, "", "", true, false);
   }

   /**
    * Opens a mail to all selected contacts: recipient type 7 for the two Bcc commands, otherwise
    * 5. BccSelectAction2 takes one address per contact, the primary one or else the first; other
    * commands take every address.
    */
   void sendEmailToSelected(ActionEvent evt)
   {
      ContactRecord[] selectedContacts = getSelectedContacts();
      ArrayList recipients = new ArrayList();
      int recipientType = 5;
      if ((evt.getActionCommand() == "BccSelectAction")
            || (evt.getActionCommand() == "BccSelectAction2"))
         recipientType = 7;
      for (ContactRecord contact : selectedContacts)
      {
         if (evt.getActionCommand() == "BccSelectAction2")
         {
            AddressKind addressKind = contact.getAddressType();
            if ((addressKind != AddressKind.NONE)
                  && (contact.findEmailNode(addressKind) != null))
            {
               recipients.add(new MessageRecipientData(recipientType, contact
                     .toEmailInfoData(contact.findEmailNode(addressKind), getContactViewType(), true)));
            } else
            {
               ContactDetail[] emailNodes = contact
                     .getEmailNodes(false);
               if (emailNodes.length > 0)
                  recipients.add(new MessageRecipientData(recipientType, contact
                        .toEmailInfoData(emailNodes[0], getContactViewType(), true)));
            }
         } else
         {
            for (ContactDetail emailNode : contact
                  .getEmailNodes(false))
               recipients.add(new MessageRecipientData(recipientType, contact
                     .toEmailInfoData(emailNode, getContactViewType(), false)));
         }
      }
      pluginContext.getBrowserHandler()
            .sendMail(null, recipients, "", "", null, true, false);
   }

   /**
    * Lets the user pick categories for the selected contacts and saves them in the background as
    * field 33.
    */
   void editCategories(ActionEvent evt)
   {
      final ContactRecord[] selectedContacts = getSelectedContacts();
      if ((selectedContacts == null) || (selectedContacts.length == 0))
         return;
      // The original category strings are kept so a dialog closed without changes saves nothing.
      final String[] originalCategories = new String[selectedContacts.length];
      for (int i = 0; i < originalCategories.length; i++)
         originalCategories[i] = selectedContacts[i].getCategoryLinks();
      final CategoryPicker categoryPicker = new CategoryPicker(MessageDialogs
            .getFrameForComponent(this), false, CategoryData.ViewType.CONTACT, originalCategories,
            pluginContext);
      Runnable applyCategories = new Runnable()
      {
         public void run()
         {
            if (!categoryPicker.isConfirmed())
               return;
            String[] chosen = categoryPicker.getCategories();
            // The first contact whose chosen categories differ triggers one update for the whole
            // selection with the full chosen array, so unchanged contacts are written too.
            for (int i = 0; i < chosen.length; i++)
               if ((chosen[i] != null) && (!chosen[i].equals(originalCategories[i])))
               {
                  updateFields(selectedContacts, chosen, 33);
                  return;
               }
         }
      };
      categoryPicker.showDialog(pluginContext.getDesktopExtensions().getGlassPaneParent(
            this), applyCategories, false);
   }

   /**
    * Adds the category to or removes it from each contact's category list, starting one background
    * update per contact.
    */
   void applyCategories(ContactRecord[] contacts, String category, boolean add)
   {
      for (ContactRecord contact : contacts)
      {
         String current = contact.getCategoryLinks();
         String updated;
         if (!add)
            updated = CategoryPicker.removeCategory(current, category);
         else
            updated = CategoryPicker.addCategory(current, category);
         updateFieldValues(new ContactRecord[]
         {
            contact
         }, updated, 33);
      }
   }

   /**
    * Takes the digit after GroupByAction and subtracts one, so GroupByAction3 gives type 2; an
    * unparsable suffix gives 0.
    */
   private void setGroupByFromAction(ActionEvent evt)
   {
      groupByType = NumberUtils.parseInt(
            evt.getActionCommand().substring("GroupByAction".length()), 1) - 1;
      updateGroupByMenu(groupByMenu);
      refreshFor(RefreshScreenInterface.RefreshType.NORMAL);
   }

   /**
    * Ascending gives order 0, the descending command 1.
    */
   private void setGroupSortFromAction(ActionEvent evt)
   {
      groupSortOrder = (evt.getActionCommand() == "GroupBySortAscendingAction") ? 0
            : 1;
      updateGroupByMenu(groupByMenu);
      refreshFor(RefreshScreenInterface.RefreshType.NORMAL);
   }

   /**
    * Returns the shown book's contacts that pass a new search filter built from the current
    * settings, using filter mode 0.
    */
   private ContactInfoData[] getVisibleContacts()
   {
      ArrayList visible = new ArrayList();
      ContactSearchFilter filter = newContactFilter();
      Iterator iterator = getContactList().iterator();
      while (iterator.hasNext())
      {
         ContactRecord contact = (ContactRecord) iterator.next();
         if (filter.matches(0, contact))
            visible.add(contact);
      }
      return (ContactInfoData[]) visible.toArray(new ContactInfoData[visible.size()]);
   }

   /**
    * Opens the export wizard for the visible contacts; showMailMerge below differs only in the
    * mail-merge flag, title and template panel.
    */
   public void showExportWizard(Frame frame)
   {
      WizardDialog dialog = new WizardDialog(frame, false);
      dialog.setTitle(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Export"));
      ContactExportPanel exportPanel = new ContactExportPanel(dialog, frame,
            false, getVisibleContacts(), null, globalPool, pluginContext);

      dialog.getContentPane().add(exportPanel, BorderLayout.CENTER);
      dialog.getContentPane().add(
            new WizardNavigation(dialog, exportPanel, false), BorderLayout.SOUTH);
      dialog
            .getContentPane()
            .add(
                  new HeaderPanel(
                        null,
                        LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                              "This_wizard_allows_you_to_export_data."), null), BorderLayout.NORTH);
      LayoutUtils.centerWindow(dialog, true, true);
      dialog.setVisible(true);
   }

   public void showMailMerge(Frame frame, PluggablePanelInterface templatePanel)
   {
      WizardDialog dialog = new WizardDialog(frame, false);
      dialog.setTitle(LocaleUtils.getString("Resources/LocaleInfo", "Mail_Merge..."));
      ContactExportPanel exportPanel = new ContactExportPanel(dialog, frame,
            true, getVisibleContacts(), templatePanel, globalPool, pluginContext);

      dialog.getContentPane().add(exportPanel, BorderLayout.CENTER);
      dialog.getContentPane().add(
            new WizardNavigation(dialog, exportPanel, false), BorderLayout.SOUTH);
      dialog.getContentPane().add(
            new HeaderPanel(null, LocaleUtils.getString("Resources/Contact/LocaleInfo",
                  "This_wizard_allows_you_to_export_data_for_mail_merge_or_other_purposes."),
                  null), BorderLayout.NORTH);
      LayoutUtils.centerWindow(dialog, true, true);
      dialog.setVisible(true);
   }

   /**
    * Offers a save dialog for .vcf files; the chooser's action goes to a DeleteUndoEdit in export
    * mode that holds the contact.
    */
   void exportVCard(ContactRecord contact, Frame frame)
   {
      FileChooser fileChooser = FileChooser.getInstance(frame, false);
      FileFilter fileFilter = new FileFilter(".vcf",
            LocaleUtils.getString("Resources/Contact/LocaleInfo", "vCard_Files_(*.vcf)"));

      fileChooser.addChoosableFileFilter(fileFilter);
      fileChooser.setFileFilter(fileFilter);

      fileChooser.addActionListener(new DeleteUndoEdit(this, DeleteUndoEdit.ACTION_EXPORT, contact));
      fileChooser.showUVCSaveDialog(pluginContext.getDesktopExtensions()
            .getGlassPaneParent(this), true);
   }

   private void showActionTemplates(ActionEvent evt)
   {
      ContactRecord contact = getSelectedContact();
      if (contact == null)
         return;
      ContactRecord[] contacts = new ContactRecord[]
      {
         contact
      };
      new ActionTemplateDialog(MessageDialogs.getFrameForComponent(this),
            false,
            0, contact.getCode(), contact.getUserCode(), contacts,
            pluginContext).show(pluginContext.getDesktopExtensions().getGlassPaneParent(this),
            null, false);
   }

   /**
    * Shows message history for the display text of every email address of the selected contact.
    */
   private void showHistory(ActionEvent evt)
   {
      ContactRecord contact = getSelectedContact();
      if (contact == null)
         return;
      ContactDetail[] emailNodes = contact.getEmailNodes(true);
      String[] addresses = new String[emailNodes.length];
      for (int i = 0; i < addresses.length; i++)
         addresses[i] = emailNodes[i].getDisplayText(false, false);
      pluginContext.showMessageHistory(addresses);
   }

   private void showJournal(ActionEvent evt)
   {
      ContactRecord contact = getSelectedContact();
      if (contact == null)
         return;
      ContactDetail[] emailNodes = contact.getEmailNodes(true);
      String[] addresses = new String[emailNodes.length];
      for (int i = 0; i < addresses.length; i++)
         addresses[i] = emailNodes[i].getDisplayText(false, false);
      // The journal title adds the company in parentheses when set, e.g. Ann Lee (Smith Ltd).
      String fullName = contact.toString();
      if ((contact.getCompany() != null)
            && (contact.getCompany().trim().length() > 0))
         fullName = fullName + " (" + contact.getCompany() + ')';
      openJournal(contact.getUserCode(), contact.getCode(), fullName,
            addresses);
   }

   /**
    * Opens the journal for a contact after the GOLD1 check, which may show its message; it opens
    * in a window when the application is tabbed and otherwise inside this panel's root pane.
    */
   public void openJournal(int userCode, int contactCode, String fullName, String[] addresses)
   {
      if (!pluginContext.getUserPreferenceData().isSubscribedUser("GOLD1", true, null,
            MessageDialogs.getFrameForComponent(this)))
         return;
      boolean editable = true;
      UserInfoData user = findUserByCode(userCode);
      // editable stays true when the user is unknown; for a known user it follows the low four
      // bits of the access type not being 2.
      if (user != null)
         editable = (user.getAccessType() & 0xF) != 2;
      JournalActivitiesPanel panel = new JournalActivitiesPanel(null, contactCode, userCode,
            fullName, addresses, editable,
            pluginContext);
      DialogWindow dialog = new JournalDialog(this, MessageDialogs.getFrameForComponent(this),
            false, panel, LocaleUtils.getString("Resources/Contact/LocaleInfo", "Journal_Activities")
                  + " - " + fullName, null, DialogType.EDITOR, panel);

      dialog.prepare();
      if (pluginContext.isTabbedApplication())
         dialog.setVisible(true);
      else
         dialog.showIn(getRootPane(), false);
   }

   private void followUp(ActionEvent evt)
   {
      ContactRecord contact = getSelectedContact();
      if (contact == null)
         return;
      followUpContact(contact, MessageDialogs.getFrameForComponent(this),
            pluginContext.getDesktopExtensions().getGlassPaneParent(this));
   }

   /**
    * Shows the follow-up dialog; on confirm it sets the contact's flag, stores and announces it,
    * updates an open detail window and notifies other listeners.
    */
   void followUpContact(final ContactRecord contact, Frame frame, JRootPane rootPane)
   {
      final ContactFieldDialog fieldDialog = new ContactFieldDialog(frame, false,
            contact.getCode(), 0, contact.getCode(),
            contact.getUserCode(), contact.toString(), pluginContext);

      Runnable applyFollowUp = new Runnable()
      {
         public void run()
         {
            if (fieldDialog.isConfirmed())
            {
               // The follow-up change is registered with the undo manager as not undoable.
               pluginContext.getUndoManager().setLastOperationNotUndoableEdit();
               ContactUpdateEvent updateEvent = fieldDialog.getResult();
               contact.setFlags(updateEvent.getFollowUpFlag());
               storeContact(contact, false, null, true, true);

               WindowInterface window = findWindow(contact.getCode());
               if (window != null)
                  ((ContactDetailPanel) window.getDetailPanel())
                        .applyUpdate(updateEvent);
               pluginContext.fireContactUpdated(updateEvent);
            }
         }
      };
      fieldDialog.showDialog(rootPane, applyFollowUp, false);
   }

   /**
    * Copies contacts to another book in a background task, showing the wait cursor meanwhile.
    */
   void copyContacts(ContactRecord[] contacts, int sourceUserCode, int targetUserCode, int groupCode)
   {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      pluginContext.getThreadPool().invokeInBackground(new ContactUpdateTask(this, contacts, targetUserCode, groupCode));
   }

   /**
    * Moves contacts in a background task; moving within the same book without a target group does
    * nothing.
    */
   void moveContacts(ContactRecord[] contacts, int sourceUserCode, int targetUserCode, int groupCode)
   {
      if ((sourceUserCode == targetUserCode) && (groupCode == -1))
         return;

      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      pluginContext.getThreadPool().invokeInBackground(new ContactRemoveTask(this, contacts, sourceUserCode, targetUserCode, groupCode));
   }

   /**
    * Searches the available books, loading them if needed; the signed-in user's own book is found
    * at the head of that list.
    */
   UserInfoData findUserByCode(int userCode)
   {
      List users = getContactUsers();
      Iterator iterator = users.iterator();
      while (iterator.hasNext())
      {
         UserInfoData user = (UserInfoData) iterator.next();
         if (user.getUserCode() == userCode)
            return user;
      }
      return null;
   }

   /**
    * Returns records for the codes, taking them from the shown book's list unless forceReload is
    * set or another book is asked for, and querying the rest; cached records come first, and rows
    * that fail to load are left out, so fewer records than codes may return. With codes 5 and 9
    * and only 5 cached, 5 comes from the list and 9 is queried.
    */
   ContactRecord[] resolveContacts(int[] codes, int userCode, boolean forceReload)
   {
      if (codes.length == 0)
         return new ContactRecord[0];
      ArrayList resolved = new ArrayList(codes.length);
      ArrayList missingCodes = new ArrayList();
      for (int i = 0; i < codes.length; i++)
      {
         ContactRecord contact = null;
         if ((!forceReload) && (userCode == this.currentUser.getUserCode()))
            contact = findContact(codes[i], getContactList());
         if (contact != null)
            resolved.add(contact);
         else
            missingCodes.add(Integer.valueOf(codes[i]));
      }
      if (missingCodes.size() > 0)
      {
         Iterator iterator = missingCodes.iterator();
         while (iterator.hasNext())
         {
            // codes are queried in batches of at most about 7900 characters
            StringBuilder codeList = new StringBuilder();
            do
            {
               if (codeList.length() > 0)
                  codeList.append(',');
               codeList.append(((Integer) iterator.next()).toString());
            } while ((iterator.hasNext()) && (codeList.length() <= 7900));

            ResultSetInterface resultSet = new ContactQuery(ContactQuery.MODE_LIST, userCode, userCode, codeList.toString(), -1, 1, false, false, pluginContext).execute();
            if (resultSet != null)
            {
               while (resultSet.moveNext())
               {
                  ContactRecordLoader loader = new ContactRecordLoader(pluginContext);
                  if (!loader.populate(resultSet, 0))
                     continue;
                  resolved.add(new ContactRecord(loader.contact, loader.homeAddress,
                        loader.businessAddress, loader.otherAddress, loader.profileId,
                        loader.reviewDate, loader.followUpStatus, userPreferences.defaultPhoneTemplate, contactViewType));
               }
               resultSet.close();
            }
         }
      }
      return (ContactRecord[]) resolved.toArray(new ContactRecord[resolved.size()]);
   }

   /**
    * Handles a change notice for a user's data: type 4 carries contact changes, 34 and 100 carry
    * sharing and access changes; other types are ignored.
    */
   public void refreshCache(final int infoType, final int userCode, String[] parts)
   {
      switch (infoType)
      {
         case 4:
         {
            ContactQuery.markTablesDirty(globalPool, userCode);
            cacheDirty = true;
            // Contact changes are applied record by record only for the shown book while its data
            // is in the store; otherwise the code below drops the user's data and reloads.
            if ((userCode == currentUser.getUserCode()) && (contactCache.hasUser(userCode)))
            {
               String[] tokens = null;
               // The third part holds tab-separated fields as sendContactOrder writes them: codes,
               // two numbers and the change type; e.g. 12,15 tab 0 tab 0 tab 2 gives codes 12 and
               // 15 with change type 2.
               if (parts.length >= 3)
                  tokens = StringUtils.split(parts[2], '\t');
               if ((tokens != null) && (tokens.length >= 4))
               {
                  // For V2 notices a trailing 0 is removed from the codes field before splitting.
                  if ((parts[0].equals("V2")) && (tokens[0].endsWith("0")))
                     tokens[0] = tokens[0].substring(0, tokens[0].length() - 1);

                  String[] codeStrings = StringUtils.split(tokens[0], ',');
                  NumberUtils.parseInt(tokens[1], 0);
                  NumberUtils.parseInt(tokens[2], 0);
                  final int changeType = NumberUtils.parseInt(tokens[3], 0);

                  int[] codes = new int[codeStrings.length];
                  for (int i = 0; i < codes.length; i++)
                     codes[i] = NumberUtils.parseInt(codeStrings[i], 0);
                  // Change type 1 removes contacts, 2 updates them and 0 adds them; any other
                  // type, or no codes, drops the user's data and schedules a full refresh instead.
                  boolean validChange = (changeType == 1) || (changeType == 2) || (changeType == 0);
                  boolean apply = false;
                  ContactRecord[] records;
                  if ((codes.length > 0) && (validChange))
                     switch (changeType)
                     {
                        case 1:
                        {
                           // Removed contacts are looked up in the cached list; codes not found
                           // leave null entries, which removeContactsFromCache skips.
                           records = new ContactRecord[codes.length];
                           List contacts = getContactList();
                           for (int j = 0; j < codes.length; j++)
                              records[j] = findContact(codes[j], contacts);
                           apply = true;
                           break;
                        }
                        case 2:
                           // Updated and added contacts are reloaded from the server so the cache
                           // gets their current content.
                           records = resolveContacts(codes, userCode, true);
                           if (records.length > 0)
                              apply = true;
                           break;
                        default:
                           records = resolveContacts(codes, userCode, true);
                           if (records.length != codes.length)
                              UVCLogger.log(UVCLogger.WARNING, "fetchNewContacts addedList (" + records.length + ") != response.addedCodes.length (" + codes.length + ") - " + parts[2]);
                           apply = true;
                           break;
                     }
                  else
                  {
                     records = null;
                     contactCache.removeUser(userCode);
                     pluginContext.scheduleRefresh(0, infoType, userCode, this, RefreshScreenInterface.RefreshType.REFRESHCACHE, null);
                  }
                  if (apply)
                  {
                     final ContactRecord[] changed = records;
                     // Records are fetched on the calling thread, but the caches and panels are
                     // changed on the event dispatch thread.
                     SwingUtilities.invokeLater(new Runnable()
                     {
                        public void run()
                        {
                           switch (changeType)
                           {
                              case 1:
                                 removeContactsFromCache(changed);
                                 break;
                              case 2:
                                 for (ContactRecord contact : changed)
                                    storeContact(contact, false, null, false, false);
                                 pluginContext.scheduleRefresh(0, infoType, userCode, ContactModule.this, RefreshScreenInterface.RefreshType.REFRESHCACHE, null);
                                 break;
                              default:
                                 for (ContactRecord contact : changed)
                                    storeContact(contact, true, null, false, false);
                                 markCacheStale();
                                 pluginContext.scheduleRefresh(0, infoType, userCode, ContactModule.this, RefreshScreenInterface.RefreshType.REFRESHCACHE, null);
                                 break;
                           }
                        }
                     });
                  }
                  // Leaves the switch once the notice has been handled, skipping the full drop
                  // below.
                  break;
               }
            }
            contactCache.removeUser(userCode);
            if (userCode == currentUser.getUserCode())
               pluginContext.scheduleRefresh(0, infoType, userCode, this, RefreshScreenInterface.RefreshType.REFRESHCACHE, null);
            break;
         }
         case 34:
         {
            int module = 0;
            // A sharing change is acted on only when this user has access to the other book,
            // either in the cached access list or in the preferences.
            if ((findUserAccess(module, userCode).accessType > 0)
                  || (userPreferences.userAccess(module, userCode, true).accessType > 0))
            {
               cacheDirty = true;
               contactCache.removeUser(userCode);
               pluginContext.scheduleRefresh(0, infoType, userCode, mainPanel, RefreshScreenInterface.RefreshType.REFRESHUSERCACHE, null);
            }
            break;
         }
         case 100:
         {
            cacheDirty = true;
            contactCache.removeUser(userCode);
            // The user's data is always dropped, but the user list is reloaded only when the
            // access type has changed.
            UserAccess cachedAccess = findUserAccess(0, userCode);
            UserAccess currentAccess = userPreferences.userAccess(0, userCode, true);
            if (cachedAccess.accessType != currentAccess.accessType)
               pluginContext.scheduleRefresh(0, infoType, userCode, mainPanel, RefreshScreenInterface.RefreshType.REFRESHUSERCACHE, null);
            break;
         }
         default:
            break;
      }
   }

   /**
    * Handles host refresh requests; preference changes only send a notice, while cache and account
    * changes invalidate data first, and the reload then runs now or on the next show.
    */
   @Override
   public void refreshScreen(RefreshScreenInterface.RefreshType refreshType, Object data)
   {
      if (null != refreshType)
      {
         switch (refreshType)
         {
            case UPDATEPREFFOLDERS:
               // A folder preference change is only announced to the server, with command 34 and
               // no contacts.
               sendContactOrder(34, null, currentUserCode, 0);
               return;
            case UPDATEPREFCUSTOMFIELDS:
               sendContactOrder(34, null, currentUserCode, 0);
               if (currentUser.getUserCode() == globalPool.getUserIDCode())
                  contactPanel.refreshScreen(refreshType);
               return;
            case REFRESHCACHE:
               markCacheStale();
               break;
            case ACCOUNTMAINTENANCE:
               // Account maintenance drops the signed-in user's data and announces a full reload
               // with command 4 and no contacts.
               cacheDirty = true;
               contactCache.removeUser(currentUserCode);
               markCacheStale();
               sendContactOrder(4, null, globalPool.getUserIDCode(), 0);
               break;
            default:
               break;
         }
      }
      // A hidden module only remembers the request; onShown performs the reload.
      if (!isShowing())
         needsRefresh = true;
      else
         reloadContacts();
   }

   /**
    * After a reconnect every cached user is treated as stale and the main panel refreshes its user
    * list.
    */
   public void reconnectNotify()
   {
      cacheDirty = true;
      contactCache.removeStaleUsers(new UserInfoData[0]);
      markCacheStale();
      mainPanel.refreshScreen(RefreshScreenInterface.RefreshType.RECONNECTNOTIFY, null);
   }

   public ModuleType getModuleType()
   {
      return ModuleType.CONTACT;
   }

   /**
    * Refreshes the contact and tree panels, on the event thread either at once or by posting the
    * work and pausing 50 milliseconds; resetCursor also clears the wait cursor set by the callers.
    */
   void refreshPanel(final boolean resetCursor, final boolean keepSelection, final List contacts)
   {
      Runnable showContacts = new Runnable()
      {
         public void run()
         {
            contactPanel.refresh(resetCursor, keepSelection, contacts);
            refreshTreePanels();
            if (resetCursor)
               setCursor(null);
         }
      };
      if (SwingUtilities.isEventDispatchThread())
         showContacts.run();
      else
      {
         try
         {
            SwingUtilities.invokeLater(showContacts);
            SystemUtils.sleep(50L);
         } catch (Throwable throwable)
         {
            UVCLogger.logException(throwable, null, true);
         }
      }
   }

   /**
    * Starts a background DelayedRefreshTask with the wait cursor shown and clears the
    * pending-refresh flag.
    */
   private void reloadContacts()
   {
      needsRefresh = false;
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      pluginContext.getThreadPool().invokeInBackground(
            new DelayedRefreshTask(this));
   }

   /**
    * Rebuilds the view combo as All Active, the fixed type labels, a separator marker and the
    * shown book's groups flagged for the view filter, taken from contactsCache as currently
    * loaded.
    */
   void reloadViewCombo()
   {
      ArrayList items = new ArrayList();

      items.add(LocaleUtils.getString("Resources/LocaleInfo", "All_Active"));
      items.addAll(Arrays.asList(AddressFormat.getStringArray("PersonalBusinessText")));

      items.add("SEPARATOR");
      Iterator iterator = contactsCache.iterator();
      while (iterator.hasNext())
      {
         ContactRecord contact = (ContactRecord) iterator.next();
         if ((!contact.isGroupContact())
               || (!contact.isAddGroupToViewFilter()))
            continue;
         items.add(contact);
      }
      suppressEvents = true;
      viewCombo.setModel(new StringComboModel(items));
      // Keeps the previous view when its index still exists; otherwise the stored index falls back
      // to All Active while the new model's own default selection is left in place.
      if (viewTypeIndex < viewCombo.getItemCount())
         viewCombo.setSelectedIndex(viewTypeIndex);
      else
         viewTypeIndex = 0;
      suppressEvents = false;
   }

   /**
    * Applies a saved view to the search pane, or the blank query when searchView is null, and
    * refreshes; customize opens the view editor instead.
    */
   private void setSearchView(SearchQuery searchView, boolean customize)
   {
      if (suppressEvents)
         return;
      if (customize)
      {
         openSavedSearch();
         return;
      }
      if (searchView != null)
      {
         // The saved view is copied, so edits in the pane do not change the stored one.
         searchViewPane.setSearchView(new SearchQuery(searchView));
         markCacheStale();
      } else if (searchViewPane.getSearchView() != newSearchView)
      {
         searchViewPane.setSearchView(newSearchView);
         markCacheStale();
      }
      refreshFor(RefreshScreenInterface.RefreshType.NORMAL);
   }

   /**
    * On the first show with a deferred refresh and a known book, the reload runs and the panel is
    * told this is no longer its first show.
    */
   public void onShown(ComponentEvent evt, boolean firstTime)
   {
      if ((firstTime) && (needsRefresh) && (currentUser.getUserCode() != 0))
      {
         reloadContacts();
         firstTime = false;
      }
      contactPanel.onShow(firstTime);
      contactPanel.requestFocusInWindow();
   }

   int getContactViewType()
   {
      return contactViewType;
   }

   /**
    * Switches the name mode, renames every contact in the store and the shown list, re-sorts the
    * shown list and refreshes.
    */
   void setContactViewType(int viewType)
   {
      contactViewType = viewType;
      contactCache.applyNameFormat(contactViewType);
      Iterator iterator = getContactList().iterator();
      while (iterator.hasNext())
      {
         ContactRecord contact = (ContactRecord) iterator.next();
         contact.updateName(contactViewType);
      }
      // The sort works on contactsCache directly, which getContactList above has just ensured is
      // loaded.
      Collections.sort(contactsCache);
      refreshFor(RefreshScreenInterface.RefreshType.NORMAL);
   }

   private void notifySelection(ActionEvent evt, boolean newGroup)
   {
      contactPanel.notifySelection(newGroup);
   }

   private void editSelectedContact(ActionEvent evt)
   {
      openContactDetail(getSelectedContact(), -1, null, false, false);
   }

   private void showLinks(ActionEvent evt)
   {
      ContactRecord contact = getSelectedContact();
      if (contact == null)
         return;
      showLinksDialog(contact, MessageDialogs.getFrameForComponent(this),
            pluginContext.getDesktopExtensions().getGlassPaneParent(this));
   }

   /**
    * Opens the dialog that adds the contact to groups or removes it from them within the shown
    * book.
    */
   void showLinksDialog(ContactRecord contact, Frame frame, JRootPane rootPane)
   {
      new ContactLinksDialog(frame, false,
            contact, currentUser.getUserCode(), this, pluginContext).showDialog(rootPane, false);
   }

   private void printContacts(ActionEvent evt)
   {
      pluginContext.showPrintDialog(MessageDialogs.getFrameForComponent(this),
            getPrintingPreferencePanels(), false, null);
   }

   private void forwardContact(ActionEvent evt)
   {
      ContactRecord contact = getSelectedContact();
      if (contact == null)
         return;
      forwardContactVCard(contact, MessageDialogs.getFrameForComponent(this),
            pluginContext.getDesktopExtensions().getGlassPaneParent(this));
   }

   /**
    * Imports a vCard file as a new contact of the signed-in user, opening a detail window filled
    * from the file; errors are logged and the reader is closed afterwards.
    */
   public void importFile(File file)
   {
      ContactTransfer transfer = new ContactTransfer();
      if (transfer.openInputStream(file) == null)
         return;
      ContactRecordLoader loader = new ContactRecordLoader(pluginContext);
      Contact fields = loader.contact;
      fields.tableRef = 100;
      fields.userCode = currentUserCode;
      fields.recordType = 1;
      fields.status = 1;
      try
      {
         if (transfer.applyVCardToContact(loader, pluginContext))
            openContactDetail(null, 0, null, false, true).loadFrom(loader);
      } catch (Throwable throwable)
      {
         UVCLogger.logException(throwable, null, true);
      }
      transfer.closeReader();
   }

   /**
    * Chooses a .vcf file named after the contact in the given directory or the temp directory,
    * using a fixed fallback name when the contact's name yields no file name.
    */
   File defaultVCardFile(ContactRecord contact, String directory)
   {
      if (directory == null)
         directory = FileUtils.getTempDirectory();
      String fileName = FileUtils.toFileName(contact.toString());
      if ((fileName == null) || (fileName.length() == 0))
         fileName = "UVC";

      return FileUtils.createFile(directory, fileName + ".vcf", true);
   }

   /**
    * Writes the contact's vCard, built from the shown book, to the file or a default one; returns
    * null when writing fails and always closes the writer.
    */
   File writeVCard(File file, ContactRecord contact, String directory)
   {
      String vCard = ContactTransfer.buildVCard(pluginContext, currentUser.getUserCode(),
            contact.getCode());

      FileWriter writer = null;
      if (file == null)
         file = defaultVCardFile(contact, directory);
      try
      {
         writer = new FileWriter(file);
         writer.write(vCard);
      } catch (Throwable e)
      {
         UVCLogger.logException(e, null, true);
         file = null;
      } finally
      {
         if (writer != null)
            try
            {
               writer.close();
            } catch (Throwable ignored)
            {
            }
      }
      return file;
   }

   /**
    * Mails the contact as an attached vCard, with the contact's name in the subject and body;
    * nothing is sent when the file cannot be written.
    */
   void forwardContactVCard(ContactRecord contact, Frame frame, JRootPane rootPane)
   {
      StringBuilder body = new StringBuilder(contact.toString());
      body.append("\r\n").append(LocaleUtils.getString("Resources/Contact/LocaleInfo",
            "***VCard_attached.***"));
      body.append("\r\n");
      File file = writeVCard(null, contact, userPreferences.attachmentDirectory);
      if (file == null)
         return;
      ArrayList attachments = new ArrayList();
      attachments.add(new MailAttachment(file.getName(), file
            .getAbsolutePath(), userPreferences.attachmentMode));
      pluginContext.getBrowserHandler().sendMail(null,
            new ArrayList(),
            LocaleUtils.getString("Resources/Contact/LocaleInfo", "UVC_Contact:")
                  + ' ' + contact.toString(),
            body.toString(), attachments, true, false);
   }

   /**
    * Parses SendEmailAction followed by recipient type, user code, contact code and address,
    * joined by semicolons; a malformed command leaves the recipient list empty but the mail window
    * still opens.
    */
   private void sendEmailToRecipient(ActionEvent evt)
   {
      String[] values = StringUtils.split(evt.getActionCommand().substring(
            "SendEmailAction".length()), ';');
      ArrayList recipients = new ArrayList();
      try
      {
         int recipientType = Integer.parseInt(values[0]);
         int userCode = Integer.parseInt(values[1]);
         int contactCode = Integer.parseInt(values[2]);
         String address = values[3];
         recipients.add(new MessageRecipientData(recipientType, userCode, contactCode, address));
      } catch (Exception ignored)
      {
      }
      pluginContext.getBrowserHandler().sendMail(null, recipients, "", "", null, true,
            false);
   }

   /**
    * Parses the CallToAction command built by buildPhoneMenu and dials its third field.
    */
   private void callPhoneAction(ActionEvent evt)
   {
      String[] values = StringUtils.split(evt.getActionCommand().substring(
            "CallToAction".length()), ';');
      int userCode = NumberUtils.parseInt(values[0], 0);
      int contactCode = NumberUtils.parseInt(values[1], 0);
      callNumber(values[2]);
   }

   /**
    * Dials a number in international form: one already starting with + is kept; otherwise + is
    * added alone when no default country code is set or the number already starts with it, and +
    * plus the code otherwise. With code 44, 2071234567 becomes +442071234567 and 447700 becomes
    * +447700.
    */
   void callNumber(String number)
   {
      if (number.length() == 0)
         return;
      if (number.charAt(0) != '+')
         if ((userPreferences.defaultCountryCode.trim().length() == 0)
               || (number.startsWith(userPreferences.defaultCountryCode)))
            number = '+' + number;
         else
            number = '+' + userPreferences.defaultCountryCode + number;
      pluginContext.getBrowserHandler().callTo(number);
   }

   /**
    * Opens the sharing preferences after the GOLD1 check, which shows its message when it fails.
    */
   private void showShareDialog()
   {
      if (!userPreferences.isSubscribedUser("GOLD1", true,
            LocaleUtils.getString("Resources/LocaleInfo",
                  "This_feature_is_only_available_in_the_UVC_Gold_Edition."),
            MessageDialogs.getFrameForComponent(this)))
         return;
      ContactSharingPanel panel = new ContactSharingPanel(globalPool.getUserIDCode(),
            this, pluginContext);
      PluggablePanelInterface[] panels = new PluggablePanelInterface[]
      {
         panel
      };
      pluginContext.showPreferenceDialog(MessageDialogs.getFrameForComponent(this),
            panels, null);
   }

   /**
    * Applies the pane's edits and opens the save dialog on a copy of the current view; an unsaved
    * view, code 0, gets the default name.
    */
   private void saveSearchView()
   {
      searchViewPane.applyChanges(true);

      SearchQuery searchView = new SearchQuery(searchViewPane.getSearchView());
      if (searchView.code == 0)
         searchView.name = LocaleUtils.getString("Resources/LocaleInfo", "New_Search_View");
      ContactFieldEditor fieldEditor = new ContactFieldEditor(this, pluginContext);
      fieldEditor.setUsers(
            (UserInfoData[]) getContactUsers().toArray(new UserInfoData[getContactUsers().size()]));

      new SearchViewDialog(
            MessageDialogs.getFrameForComponent(this), false, searchView,
            fieldEditor, null, null, mainPanel, pluginContext)
            .showDialog(pluginContext.getDesktopExtensions().getGlassPaneParent(this), false);
   }

   private void openSavedSearch()
   {
      ContactFieldEditor fieldEditor = new ContactFieldEditor(this, pluginContext);
      fieldEditor.setUsers(
            (UserInfoData[]) getContactUsers().toArray(new UserInfoData[getContactUsers().size()]));

      new NewSearchViewDialog(
            MessageDialogs.getFrameForComponent(this), false, fieldEditor,
            SearchScope.CONTACT, null, null, null, mainPanel, pluginContext)
            .showDialog(pluginContext.getDesktopExtensions().getGlassPaneParent(this), false);
   }

   /**
    * Only the detailed-view panel is refreshed here; the tree panels refresh through
    * refreshTreePanels.
    */
   private void refreshFor(RefreshScreenInterface.RefreshType refreshType)
   {
      contactPanel.refreshScreen(refreshType);
   }

   /**
    * Dispatches every command string of this module; commands with a prefix carry data after it,
    * parsed by the handlers.
    */
   @Override
   public void actionPerformed(ActionEvent event)
   {
      String command = event.getActionCommand();
      if (command == "FindToggleButtonAction")
         advancedSearchButton.doClick();
      else if (command == "ShowDetailPaneAction")
      {
         if (detailPaneButton.isVisible())
            detailPaneButton.doClick();
      } else if (command == "DetailPaneLocationAction")
      {
         if (rightLocationItem.isSelected())
            contactPanel.getTreeView().setOrientation(JSplitPane.HORIZONTAL_SPLIT);
         else
            contactPanel.getTreeView().setOrientation(JSplitPane.VERTICAL_SPLIT);
      } else if (command == "ShareAction")
         showShareDialog();
      else if (command == "SyncAction")
         reconnectNotify();
      else if (command == "ShowAction")
         basicViewButton.doClick();
      else if (command == "ShowAction2")
         detailedViewButton.doClick();
      else if (command == "FindAction")
         runSearch(false);
      else if (command == "QuickFindAction")
         runSearch(true);
      else if (command == "ViewTypeAction")
      {
         // Choosing the separator entry restores the previous view without refreshing.
         if (suppressEvents)
            return;
         Object selectedItem = viewCombo.getSelectedItem();
         if ((selectedItem == null) || (selectedItem.equals("SEPARATOR")))
         {
            suppressEvents = true;
            viewCombo.setSelectedIndex(viewTypeIndex);
            suppressEvents = false;
            return;
         }
         viewTypeIndex = viewCombo.getSelectedIndex();
         refreshFor(RefreshScreenInterface.RefreshType.NORMAL);
      } else if (command == "CategoryViewTypeAction")
      {
         if (suppressEvents)
            return;
         categoryViewIndex = categoryComboBox.getSelectedIndex();
         refreshFor(RefreshScreenInterface.RefreshType.NORMAL);
      } else if ((command == "NewAction") || (command == "NewContactAction"))
         notifySelection(event, false);
      else if (command == "NewGroupAction")
         notifySelection(event, true);
      else if (command == "NewDefaultContactAction")
         openContactDetail(null, -1, null, false, true);
      else if (command == "NewPersonalContactAction")
      {
         MenuSelectionManager.defaultManager().clearSelectedPath();
         openContactDetail(null, 1, null, false, true);
      } else if (command == "NewBusinessContactAction")
      {
         MenuSelectionManager.defaultManager().clearSelectedPath();
         openContactDetail(null, 2, null, false, true);
      } else if (command == "EditContactAction")
         editSelectedContact(event);
      else if (command == "EMailBusinessAction")
         sendEmailToBusiness(event);
      else if (command == "EMailHomeAction")
         sendEmailToHome(event);
      else if (command == "EMailPersonalAction")
         sendEmailToPersonal(event);
      else if ((command == "EMailAction") || (command == "BccSelectAction")
            || (command == "BccSelectAction2"))
         sendEmailToSelected(event);
      else if (command == "BusinessWebAction")
         openBusinessWeb(event);
      else if (command == "PersonalWebAction")
         openPersonalWeb(event);
      else if (command == "CategoryAction")
         editCategories(event);
      else if (command.startsWith("CategoryTypeAction"))
         applyCategories(getSelectedContacts(),
               command.substring("CategoryTypeAction".length()), true);
      else if (command == "FollowUpAction")
         followUp(event);
      else if (command == "JournalActivitiesAction")
         showJournal(event);
      else if (command == "HistoryAction")
         showHistory(event);
      else if (command == "ActionTemplateAction")
         showActionTemplates(event);
      else if (command == "ExpandAllAction")
         contactPanel.clearExpansion();
      else if (command == "CollapseAllAction")
         contactPanel.collapseAllNodes();
      else if (command == "ExportToExcelAction")
         contactPanel.getContactTable().exportToExcel(this,
               pluginContext.getDesktopExtensions().getGlassPaneParent(this));
      else if (command == "NameDisplayMode1Action")
         setContactViewType(0);
      else if (command == "NameDisplayMode2Action")
         setContactViewType(1);
      else if (command == "NameDisplayMode3Action")
         setContactViewType(2);
      else if (command == "NameDisplayMode4Action")
         setContactViewType(3);
      else if (command == "NameDisplayMode5Action")
         setContactViewType(4);
      else if (command == "LinksAction")
         showLinks(event);
      else if (command == "PrintAction")
         printContacts(event);
      else if (command == "ForwardAction")
         forwardContact(event);
      else if (command == "SaveAction")
         saveSearchView();
      else if (command == "SavedSearchAction")
      {
         if (suppressEvents)
            return;
         Object selectedItem = savedSearchCombo.getSelectedItem();
         if ((selectedItem == null) || (selectedItem.equals("SEPARATOR")))
         {
            suppressEvents = true;
            savedSearchCombo.setSelectedIndex(savedSearchIndex);
            suppressEvents = false;
            return;
         }
         // The last entry opens the view editor and the previous selection is restored; index i
         // above 0 selects searchViews[i - 1], e.g. index 3 gives searchViews[2].
         if (savedSearchCombo.getSelectedIndex() == savedSearchCombo.getItemCount() - 1)
         {
            savedSearchCombo.setSelectedIndex(savedSearchIndex);
            openSavedSearch();
            return;
         }
         savedSearchIndex = savedSearchCombo.getSelectedIndex();
         setSearchView(savedSearchIndex == 0 ? null : searchViews[(savedSearchIndex - 1)], false);
      } else if (command.startsWith("SendEmailAction"))
         sendEmailToRecipient(event);
      else if (command.startsWith("CallToAction"))
         callPhoneAction(event);
      else if (command.startsWith("MoveAction"))
         moveContacts(getSelectedContacts(), currentUser.getUserCode(),
               Integer.parseInt(command.substring("MoveAction".length())), -1);
      else if (command.startsWith("DuplicateAction"))
         copyContacts(getSelectedContacts(), currentUser.getUserCode(),
               Integer.parseInt(command.substring("DuplicateAction".length())), -1);
      else if (command.startsWith("GroupByAction"))
         setGroupByFromAction(event);
      else if ((command == "GroupBySortAscendingAction")
            || (command == "GroupBySortDescendingAction"))
         setGroupSortFromAction(event);
      else if (command == "DeleteContactAction")
         contactPanel.onAction(event);
   }

   /**
    * Adds quick links for creating a personal or a business contact.
    */
   public void setupQuickLinks(JPanel panel, int gap)
   {
      panel.add(new QuickLinkSeparator());
      WizardPanel linkPanel = new WizardPanel();
      linkPanel.setBorder(BorderFactory.createEmptyBorder(gap, 10, gap, 10));
      linkPanel.setLayout(new GridLayout(0, 1, 0, gap));
      LinkButton linkButton = new LinkButton(LinkStyle.DEFAULT, 32);
      linkButton.setAction(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "Create_new_Personal_Contact", "NewPersonalContactAction", this));
      linkButton.setIconName("AddressBook16");
      linkButton.setHorizontalAlignment(SwingConstants.LEADING);
      linkPanel.add(linkButton);
      linkButton = new LinkButton(LinkStyle.DEFAULT, 32);
      linkButton.setAction(FieldTypes.createAction("Resources/Contact/LocaleInfo",
            "Create_new_Business_Contact", "NewBusinessContactAction", this));
      linkButton.setIconName("AddressBook16");
      linkButton.setHorizontalAlignment(SwingConstants.LEADING);
      linkPanel.add(linkButton);
      panel.add(linkPanel);
   }

   /**
    * Returns the list of available books, building it once under categoryLock; the second null
    * check stops two threads from both building it.
    */
   List getContactUsers()
   {
      if (contactUsers == null)
         synchronized (categoryLock)
         {
            if (contactUsers == null)
               return loadCategoriesAndUsers();
         }
      return contactUsers;
   }

   /**
    * Creates the signed-in user's book entry on first use with the name and handle from the
    * preferences; updatePreferences keeps them current afterwards.
    */
   UserInfoData getMyAddressBookUser()
   {
      if (myAddressBookUser == null)
         myAddressBookUser = new UserInfoData(0, currentUserCode,
               LocaleUtils.getString("Resources/LocaleInfo", "My_Address_Book"), userPreferences.firstName
                     + ' ' + userPreferences.lastName, userPreferences.handle, null, 0, "", 2, 0);
      return myAddressBookUser;
   }

   /**
    * Looks up a user's access in the cached list, or in the preferences before that list exists;
    * an unknown user gets an entry with access type 0.
    */
   UserAccess findUserAccess(int module, int userCode)
   {
      UserAccess[] accessList = userAccessList;
      if (accessList == null)
         return userPreferences.userAccess(module, userCode, true);
      for (UserAccess access : accessList)
         if (access.userCode == userCode)
            return access;
      return new UserAccess(userCode, 0, null);
   }

   CategoryData[] getCategories()
   {
      return categories;
   }

   /**
    * Reloads categories and search views and rebuilds the list of available books, with My Address
    * Book first and the shared books sorted after it.
    */
   ArrayList loadCategoriesAndUsers()
   {
      ArrayList users;
      synchronized (categoryLock)
      {
         categories = pluginContext.getUserPreferenceData().getCategoryData(
               CategoryData.ViewType.CONTACT);
         searchViews = userPreferences.getSearchViews(SearchScope.CONTACT);

         if (categoryTypeButton != null)
            categoryTypeButton.setCategories(categories);
         users = new ArrayList();
         // Shared books are listed only after the GOLD1 check; each user gets its access type and
         // a read-only suffix on its name unless the low four bits are 2.
         if (userPreferences.isSubscribedUser("GOLD1", false, null, null))
         {
            UserInfoData[] userInfos = pluginContext.getMessengerModule().getUserInfoData(
                  MessengerModuleInterface.UserInfoType.UVCLIST);
            userAccessList = userPreferences.getUserAccessList(0);
            for (UserAccess access : userAccessList)
               for (UserInfoData userInfo : userInfos)
                  if (userInfo.getUserCode() == access.userCode)
                  {
                     userInfo.setAccessType(access.accessType);
                     if ((access.accessType & 0xF) != 2)
                        userInfo.setName(userInfo.toString() + ' '
                              + LocaleUtils.getString("Resources/Contact/LocaleInfo", "(Read_Only)"));
                     users.add(userInfo);
                  }
         }
         Collections.sort(users);
         users.add(0, getMyAddressBookUser());
         contactPanel.setUsers(users);
         contactUsers = users;
      }
      return users;
   }

   /**
    * Registers the given users as active with the server, adding them to the users already in the
    * store; e.g. stored users 7 and 9 plus user 12 give 7,9,12.
    */
   private void updateActiveUsers(List users, List groups, boolean force)
   {
      ArrayList userCodes = new ArrayList();
      StringBuilder codeList = new StringBuilder();
      Iterator iterator = Arrays.asList(contactCache.getUserCodes()).iterator();
      while (iterator.hasNext())
      {
         Integer userCode = (Integer) iterator.next();
         userCodes.add(userCode);
         if (codeList.length() > 0)
            codeList.append(',');
         codeList.append(userCode.intValue());
      }
      synchronized (activeUsersLock)
      {
         activeUsers = (UserInfoData[]) users
               .toArray(new UserInfoData[users.size()]);

         for (UserInfoData userInfo : activeUsers)
            if (!userCodes.contains(Integer.valueOf(userInfo.getUserCode())))
            {
               userCodes.add(Integer.valueOf(userInfo.getUserCode()));
               if (codeList.length() > 0)
                  codeList.append(',');
               codeList.append(userInfo.getUserCode());
            }
      }
      // The remote call runs only when the list changed and the client is online, and it does not
      // wait for completion.
      if (!activeUserIdList.equals(codeList.toString()))
      {
         activeUserIdList = codeList.toString();
         if (!globalPool.isWorkingOffline())
         {
            RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure(
                  "GV_UpdateActiveModuleUsers_470", 2, null);
            remoteProcedure.setShowWarningMessage(false);
            remoteProcedure.setParamValue(0, (short) 0);
            remoteProcedure.setParamValue(1, activeUserIdList);
            remoteProcedure.executeSqlNoWait(2);
            remoteProcedure.close();
         }
      }
   }

   /**
    * On wake-up a shown module replays a component-shown event so the main panel refreshes.
    */
   public void onWakeupFromSystray()
   {
      if (isShowing())
         mainPanel.componentShown(new ComponentEvent(mainPanel, ComponentEvent.COMPONENT_SHOWN));
   }

   /**
    * Exiting is allowed only when every open detail window agrees it can close.
    */
   public boolean canCloseAndExit()
   {
      Iterator iterator = framePositions.getWindows().iterator();
      while (iterator.hasNext())
      {
         WindowInterface window = (WindowInterface) iterator.next();
         ContactDetailPanel detailPanel = (ContactDetailPanel) window
               .getDetailPanel();
         if (!detailPanel.canClose())
            return false;
      }
      return true;
   }

   public ModuleActionComponentInterface getModuleActionComponentsInterface()
   {
      return this;
   }

   public String getTitle(TitleAndIconType iconType)
   {
      return LocaleUtils.getString("Resources/Contact/LocaleInfo", "ContactModuleTitle");
   }

   /**
    * Tab and medium icons use the tab image; dual view scales the special image to 28 or 42
    * pixels, mini and large views to 32 or 48, the larger sizes on large-scale layouts; any other
    * type gets the small icon.
    */
   public ImageIcon getModuleIcon(TitleAndIconType iconType)
   {
      if ((iconType == TitleAndIconType.TABVIEW)
            || (iconType == TitleAndIconType.MEDIUM))
         return IconLoader.load("TabViewABIcon");
      if (iconType == TitleAndIconType.SPCIALVIEW)
         return IconLoader.load("SpecialViewABIcon");
      if (iconType == TitleAndIconType.DUALVIEW)
         return IconScaler.scale(IconLoader.load("SpecialViewABIcon"), LayoutUtils.isLargeScale() ? 42
               : 28, LayoutUtils.isLargeScale() ? 42 : 28, true);
      if ((iconType == TitleAndIconType.MINIVIEW)
            || (iconType == TitleAndIconType.LARGE))
         return IconScaler.scale(IconLoader.load("SpecialViewABIcon"), LayoutUtils.isLargeScale() ? 48 : 32,
               LayoutUtils.isLargeScale() ? 48 : 32, true);
      return IconLoader.load("SmallABIcon");
   }

   public JPanel getPanel()
   {
      return mainPanel;
   }

   public ComponentListener getPanelListener()
   {
      return mainPanel;
   }

   /**
    * Opens a contact requested by the host from its owner and table codes, always reporting
    * success.
    */
   public boolean openItem(ModuleItemData itemData, boolean flag, SaveRunnable saveRunnable)
   {
      ContactRecord contact = new ContactRecord(itemData.getTableRefCode(),
            itemData.getOwnerUserCode(), 0, "", "", "", "", "", "", 0, "", 0, null, 0, null,
            null, 0);
      openContactDetail(contact, -1, null, false, false);
      return true;
   }

   public boolean deleteItems(ModuleItemData[] itemDatas, Runnable runnable)
   {
      return false;
   }

   /**
    * Finds a node of a contact; for EMAIL it returns the non-empty primary address or else the
    * first address, or null when there is none or the contact is not found.
    */
   public ContactInfoNodeData findNodeData(ContactInfoData contactData, ContactInfoNodeType nodeType)
   {
      List contacts;
      if (contactData.getUserCode() == currentUser.getUserCode())
         contacts = getContactList();
      else
      {
         contacts = new ArrayList();
         loadUserContacts(contactData.getUserCode(), (ArrayList) contacts, null);
      }
      ContactRecord contact = findContact(contactData.getCode(), contacts);
      if (contact != null)
      {
         if (nodeType == ContactInfoNodeType.EMAIL)
         {
            AddressKind addressKind = contact.getAddressType();
            if (addressKind != AddressKind.NONE)
            {
               ContactDetail emailNode = contact.findEmailNode(addressKind);
               if ((emailNode != null) && (!emailNode.isEmpty()))
                  return emailNode;
            }
            ContactDetail[] emailNodes = contact.getEmailNodes(false);
            return emailNodes.length > 0 ? emailNodes[0] : null;
         }
         return contact.findNode(nodeType);
      }
      return null;
   }

   public PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] itemDatas)
   {
      return null;
   }

   ContactSearchFilter newContactFilter()
   {
      return new ContactSearchFilter(this);
   }

   /**
    * Applies a follow-up change reported elsewhere, using a placeholder record when the contact is
    * not in the shown list, and saves the flag as field 31.
    */
   public void onContactUpdated(ContactUpdateEvent updateEvent)
   {
      ContactRecord contact = findContact(updateEvent.getContactCode(), getContactList());
      if (contact == null)
         contact = new ContactRecord(updateEvent.getContactCode(), updateEvent.getUserCode(), 0, "", "", "", "", "", "", 0, "", 0, null, 0, null, null, 0);
      contact.setFlags(updateEvent.getFollowUpFlag());
      updateFieldValues(new ContactRecord[] { contact }, Integer.toString(updateEvent.getFollowUpFlag()), 31);
   }

   @Override
   public boolean updateInPlaceItem(ModuleItemData itemData, String value, int field)
   {
      return false;
   }

   /**
    * Writes the same value to one field of every given contact.
    */
   void updateFieldValues(ContactRecord[] contacts, String value, int field)
   {
      String[] values = new String[contacts.length];
      for (int i = 0; i < contacts.length; i++)
         values[i] = value;
      updateFields(contacts, values, field);
   }

   /**
    * Runs the field update for all contacts in one background task.
    */
   void updateFields(ContactRecord[] contacts, String[] values, int field)
   {
      pluginContext.getThreadPool().invokeInBackground(new ContactFieldEdit(this, contacts, values, field, true));
   }
}
