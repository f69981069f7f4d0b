/*
 * Shows the contacts whose number matches a call and lets the user add a timestamped call note to
 * the selected one. The constructor builds the components, shows a spinner overlay and gives a
 * ContactLoader to the application's thread pool. The loader fills the combo and then calls
 * onContactSelected, which starts or applies a ContactImageLoader for the contact picture. The
 * combo, the buttons and the note document all report back to this panel. updateAddButton
 * recomputes whether Add Call Log may be pressed whenever the selection or the note text changes.
 */
package contacts;

import com.uvc.core.AbstractApplication;
import com.uvc.data.ContactInfoNodeData;
import com.uvc.ui.BackgroundTask;
import com.uvc.ui.FlatButton;
import com.uvc.ui.MessageDialogs;
import com.uvc.ui.NoteTextPane;
import com.uvc.ui.OverlayFactory;
import com.uvc.ui.Spinner;
import com.uvc.ui.WizardPanel;
import com.uvc.ui.button.ButtonStyle;
import com.uvc.ui.IconButton;
import com.uvc.ui.image.ScaledIcon;
import com.uvc.ui.layout.LayeredLayout;
import com.uvc.ui.window.Refreshable;
import com.uvc.utils.LocaleUtils;
import common.ContactNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CallLogPanel extends WizardPanel implements ActionListener, DocumentListener {
   private JButton addButton;
   private JPanel headerPanel;
   private JScrollPane noteScroll;
   JTextPane noteText;
   private JPanel centerPanel;
   JComboBox contactCombo;
   JButton openButton;
   JLabel matchLabel;
   private JPanel southPanel;
   final AbstractApplication application;
   ContactModule callController;
   /**
    * Spinner overlay shown while a lookup or image load runs; it sits 40 by 40 at the origin and
    * is shown or hidden by the constructor, onContactSelected and ContactLoader.
    */
   JComponent overlay;
   final ScaledIcon artisticManIcon;
   final ScaledIcon recipientIcon;
   /**
    * Raw map keyed by ContactRecord and read through getCachedBytes, so lookups depend on
    * ContactRecord's equals and hashCode.
    */
   final HashMap iconCache = new HashMap();
   JLabel iconLabel;

   public CallLogPanel(ContactModule controller, String phoneNumber, AbstractApplication application) {
      this.buildUi();
      this.overlay = OverlayFactory.createOverlay(Spinner.CENTER, false);
      this.overlay.setBounds(0, 0, 40, 40);
      this.overlay.setVisible(false);
      // The BorderLayout set in buildUi is replaced by a LayeredLayout over a BorderLayout. The
      // south and center panels are added again so the new manager learns their positions, and the
      // overlay goes in at index 0, which Swing paints above its siblings.
      this.setLayout(new LayeredLayout(new BorderLayout()));
      this.add(this.overlay, "overlay", 0);
      this.add(this.southPanel, BorderLayout.SOUTH);
      this.add(this.centerPanel, BorderLayout.CENTER);
      this.application = application;
      this.callController = controller;
      this.artisticManIcon = new ScaledIcon((new ImageIcon(this.getClass().getResource("/Icons/ArtisticMan32.png"))).getImage(), 130, Color.white, true);
      this.recipientIcon = new ScaledIcon((new ImageIcon(this.getClass().getResource("/Icons/Recipient32.png"))).getImage(), 130, Color.white, true);
      // Stays visible until ContactLoader's Swing update hides it after the lookup.
      this.overlay.setVisible(true);
      // The loader searches through callController, so callController must be assigned before this
      // call.
      application.getThreadPool().invokeInBackground(new ContactLoader(this, phoneNumber));
      // actionPerformed compares these command strings by reference, so the literals set here must
      // be the same ones tested there.
      this.openButton.setActionCommand("GoAction");
      this.openButton.addActionListener(this);
      this.contactCombo.setActionCommand("ContactComboAction");
      this.contactCombo.addActionListener(this);
      this.addButton.setActionCommand("AddAction");
      this.addButton.addActionListener(this);
      // Every edit of the note text reaches updateAddButton through the three DocumentListener
      // methods.
      this.noteText.getDocument().addDocumentListener(this);
   }

   // Cache entries are either the bytes themselves or a SoftReference to them.
   byte[] getCachedBytes(ContactRecord record) {
      Object cached = this.iconCache.get(record);
      if (cached == null) {
         return null;
      } else {
         // A SoftReference cleared by the garbage collector yields null, so a collected entry is
         // treated like a missing one and leads to a background reload.
         return !(cached instanceof byte[]) ? (byte[])((SoftReference)cached).get() : (byte[])cached;
      }
   }

   private void buildUi() {
      this.southPanel = new JPanel();
      this.headerPanel = new WizardPanel(true);
      this.addButton = new FlatButton();
      this.noteScroll = new JScrollPane();
      this.noteText = new NoteTextPane();
      this.centerPanel = new JPanel();
      this.matchLabel = new JLabel();
      this.contactCombo = new JComboBox();
      this.openButton = new IconButton(ButtonStyle.LINK, 16);
      this.iconLabel = new JLabel();
      this.setPreferredSize(new Dimension(400, 250));
      this.setLayout(new BorderLayout());
      this.southPanel.setLayout(new BorderLayout());
      this.headerPanel.setBackground(new Color(255, 255, 255));
      this.headerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      this.headerPanel.setMinimumSize(new Dimension(10, 45));
      this.headerPanel.setPreferredSize(new Dimension(10, 50));
      this.headerPanel.setLayout(new BorderLayout(5, 0));
      this.addButton.setText("Add Call Log");
      this.addButton.setEnabled(false);
      this.addButton.setRequestFocusEnabled(false);
      this.headerPanel.add(this.addButton, BorderLayout.EAST);
      this.noteScroll.setViewportView(this.noteText);
      this.headerPanel.add(this.noteScroll, BorderLayout.CENTER);
      this.southPanel.add(this.headerPanel, BorderLayout.NORTH);
      this.add(this.southPanel, BorderLayout.SOUTH);
      this.centerPanel.setLayout(new GridBagLayout());
      this.matchLabel.setText("Contact with matching number:");
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx = 1;
      constraints.gridy = 0;
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.weightx = 1.0D;
      constraints.insets = new Insets(10, 10, 0, 0);
      this.centerPanel.add(this.matchLabel, constraints);
      constraints = new GridBagConstraints();
      constraints.gridx = 1;
      constraints.gridy = 1;
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.insets = new Insets(10, 10, 0, 0);
      this.centerPanel.add(this.contactCombo, constraints);
      this.openButton.setForeground(Color.blue);
      this.openButton.setText("Open Contact");
      constraints = new GridBagConstraints();
      constraints.gridx = 1;
      constraints.gridy = 2;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.insets = new Insets(10, 10, 0, 0);
      this.centerPanel.add(this.openButton, constraints);
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridheight = 3;
      constraints.anchor = GridBagConstraints.FIRST_LINE_START;
      constraints.insets = new Insets(10, 10, 10, 0);
      this.centerPanel.add(this.iconLabel, constraints);
      this.add(this.centerPanel, BorderLayout.CENTER);
   }

   /**
    * Shows the picture for the combo's current record. When the record is synced and its bytes are
    * still cached, the image task's Swing update runs at once on the calling thread. Otherwise the
    * overlay is shown, the Add button is disabled and the whole task is queued in the background.
    */
   final void onContactSelected() {
      ContactRecord selected = (ContactRecord)this.contactCombo.getSelectedItem();
      // Nothing is selected when the combo is empty, for example after the loader found no
      // contacts.
      if (selected == null) {
         return;
      }

      BackgroundTask task = new ContactImageLoader(this, selected);
      byte[] cachedBytes = this.getCachedBytes(selected);
      if (selected.isSynced() && cachedBytes != null) {
         task.runSwingUpdate();
      } else {
         this.overlay.setVisible(true);
         this.addButton.setEnabled(false);
         this.application.getThreadPool().invokeInBackground(task);
      }

   }

   /**
    * Only synced records take a note; any other record gets an error dialog. The new entry is an
    * HTML paragraph holding the current date and time in bold, a line break, the note text and two
    * more breaks, e.g. "<p style=\"margin-top: 0\"><b>…time…</b><br>Call from 555: <br><br></p>".
    */
   private void addCallNote(ActionEvent event) {
      ContactRecord selected = (ContactRecord)this.contactCombo.getSelectedItem();
      if (selected == null) {
         return;
      }

      if (!selected.isSynced()) {
         MessageDialogs.showMessage(MessageDialogs.getFrameForComponent(this), "Add note failed!", LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE, false);
      } else {
         String entry = "<p style=\"margin-top: 0\"><b>" + LocaleUtils.getDateTimeFormat().format(Calendar.getInstance().getTime()) + "</b><br>" + this.noteText.getText() + "<br><br></p>";
         String existingNotes = "";
         // Existing notes are the string form of the record's NOTES node, or empty when it has
         // none, and mergeNoteHtml combines them with the new entry.
         ContactNode notesNode = selected.findNode(ContactInfoNodeData.ContactInfoNodeType.NOTES);
         if (notesNode != null) {
            existingNotes = notesNode.toString();
         }

         String mergedNotes = ContactDetailPanel3.mergeNoteHtml(existingNotes, entry);
         // The merged HTML is written for this single record with field code 34.
         this.callController.updateFieldValues(new ContactRecord[]{selected}, mergedNotes, 34);
         // The result of findHost is cast to Refreshable, so this panel must sit inside a
         // Refreshable host, which is refreshed to show the saved note.
         Refreshable host = (Refreshable)MessageDialogs.findHost(this);
         host.refresh();
      }
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      String command = event.getActionCommand();
      // == compares references; it matches because the constructor set these same string literals,
      // which the JVM interns.
      if (command == "GoAction") {
         ContactRecord selected = (ContactRecord)this.contactCombo.getSelectedItem();
         if (selected != null) {
            // Opens the selected contact by its user code and code; with no selection the click
            // does nothing.
            this.callController.openContact(selected.getUserCode(), selected.getCode());
         }
      } else if (command == "ContactComboAction") {
         this.onContactSelected();
      } else if (command == "AddAction") {
         this.addCallNote(event);
      }

   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.updateAddButton();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.updateAddButton();
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      this.updateAddButton();
   }

   /**
    * Enabled only when the user may write, a contact is selected and the note is not empty. A
    * read-only user never gets it enabled, and clearing the note to length 0 disables it again.
    */
   final void updateAddButton() {
      this.addButton.setEnabled(!this.callController.isReadOnlyUser() && this.contactCombo.getSelectedItem() != null && this.noteText.getDocument().getLength() > 0);
   }
}
