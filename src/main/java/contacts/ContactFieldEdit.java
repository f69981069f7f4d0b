/*
 * Changes one field on a batch of contacts as a background task that can also be undone. run
 * writes newValues to the database through ContactQuery.updateInPlace. Only when that succeeds
 * does it record each contact's previous value in oldValues and apply the new value to the
 * in-memory ContactRecord. runSwingUpdate then reads succeeded, registers the edit for undo,
 * pushes the value into open detail windows, stores each contact and refreshes the views. undo and
 * redo each queue a fresh non-undoable ContactFieldEdit carrying oldValues or newValues, so the
 * database and the model go through the same path again.
 */
package contacts;

import common.ContactNode;

import app.contacts.ContactQuery;

import followup.ContactUpdateEvent;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.ContactInfoNodeData;
import com.uvc.ui.BackgroundTask;
import com.uvc.services.WindowInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;

import java.awt.Cursor;

import javax.swing.undo.AbstractUndoableEdit;

class ContactFieldEdit extends AbstractUndoableEdit implements BackgroundTask {

    final ContactModule owner;
    /**
     * contacts and newValues are parallel: newValues[i] is the value for contacts[i], and run
     * fills oldValues with the same indexing, so contacts must be at least as long as newValues.
     */
    private ContactRecord[] contacts;
    private String[] oldValues;
    private String[] newValues;
    private int fieldId;
    /**
     * False for edits built by undo or redo, so replaying an edit does not push another entry onto
     * the undo manager.
     */
    private boolean undoable;
    boolean succeeded = false;

    ContactFieldEdit(ContactModule owner, ContactRecord[] contacts, String[] newValues, int fieldId,
                     boolean undoable) {
        this.owner = owner;
        this.contacts = contacts;
        this.newValues = newValues;
        this.fieldId = fieldId;
        this.undoable = undoable;
        // The wait cursor set here is cleared at the end of runSwingUpdate whether or not the
        // update succeeded.
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    @Override
    public void run() {
        // The in-memory records are only touched after the database update reports success; on
        // failure oldValues stays null, and runSwingUpdate then skips the undo manager, so undo
        // never replays a null array from a failed edit.
        this.succeeded = ContactQuery.updateInPlace(this.owner.globalPool, this.contacts, this.newValues, this.fieldId);
        if (this.succeeded) {
            this.oldValues = new String[this.newValues.length];

            for (int i = 0; i < this.oldValues.length; ++i) {
                // Field ids without a case here leave oldValues[i] null and change nothing in
                // memory, relying on the database update alone.
                switch (this.fieldId) {
                    case 31:
                        this.oldValues[i] = Integer.toString(this.contacts[i].getFlagLevel());
                        // The new value is parsed as an int with 0 as fallback, so a null or
                        // non-numeric value sets the flags to 0.
                        this.contacts[i].setFlags(NumberUtils.parseInt(this.newValues[i], 0));
                        break;
                    case 33:
                        this.oldValues[i] = this.contacts[i].getCategoryLinks();
                        this.contacts[i].setCategoryLinks(this.newValues[i]);
                        break;
                    case 36:
                        this.oldValues[i] = this.contacts[i].getCompany();
                        this.contacts[i].setCompany(this.newValues[i]);
                        break;
                    case 34:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 51:
                        ContactInfoNodeData.ContactInfoNodeType type = (ContactInfoNodeData.ContactInfoNodeType) ContactModule
                                .nodeTypeMap.get(this.fieldId);
                        ContactNode contactNode = this.contacts[i].findNode(type);
                        // When no node exists, oldValues[i] stays null; undoing then sends null
                        // back, which on the node created below sets its value to "" rather than
                        // removing it. Example: adding a URL to a contact with none, then undoing,
                        // leaves a URL node with an empty value.
                        if (contactNode != null) {
                            this.oldValues[i] = contactNode.getName();
                            contactNode.setValue(this.newValues[i] == null ? "" : this.newValues[i]);
                        } else if (this.newValues[i] != null) {
                            // phone and pager numbers are stored as address nodes
                            if (type == ContactInfoNodeData.ContactInfoNodeType.HPHONE
                                    || type == ContactInfoNodeData.ContactInfoNodeType.HPHONE2
                                    || type == ContactInfoNodeData.ContactInfoNodeType.BPHONE
                                    || type == ContactInfoNodeData.ContactInfoNodeType.BPHONE2
                                    || type == ContactInfoNodeData.ContactInfoNodeType.MPHONE
                                    || type == ContactInfoNodeData.ContactInfoNodeType.MPAGER) {
                                // New phone entries take their template from the user's
                                // defaultPhoneTemplate preference, with the other parts left null.
                                this.contacts[i].addAddressNode(type, null, this.newValues[i],
                                        null, this.owner.userPreferences.defaultPhoneTemplate);
                            } else {
                                this.contacts[i].addNode(type, this.newValues[i]);
                            }
                        }
                }
            }
        }
    }

    @Override
    public void runSwingUpdate() {
        if (this.succeeded) {
            if (this.undoable) {
                // Only successful edits reach the undo manager, so undo always has an oldValues
                // array to replay.
                this.owner.pluginContext.getUndoManager().addEdit(this);
            }

            for (int i = 0; i < this.contacts.length; ++i) {
                // Any open window for the contact is given the new value directly instead of being
                // reloaded.
                WindowInterface window = this.owner.findWindow(this.contacts[i].getCode());
                if (window != null) {
                    ((ContactDetailPanel) window.getDetailPanel()).updateField(this.fieldId, this.newValues[i]);
                }

                this.owner.storeContact(this.contacts[i], false, null, false, false);
            }

            // contacts[0] supplies the user code for the whole batch, so the array must be
            // non-empty here.
            this.owner.sendContactOrder(4, this.contacts, this.contacts[0].getUserCode(), 2);
            if (this.fieldId == 31) {
                // Field 31 also fires a contact-updated event carrying the first contact's code
                // and newValues[0] parsed as an int, 0 if unparsable.
                this.owner.pluginContext.fireContactUpdated(new ContactUpdateEvent(0, this.contacts[0].getUserCode(), 0,
                        this.contacts[0].getCode(), NumberUtils.parseInt(this.newValues[0], 0),
                        null, "", ""));
            }

            // Field 33 forces a full normal screen refresh; other fields only repaint the contact
            // panel, and only in view mode 1.
            if (this.fieldId == 33) {
                this.owner.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
            } else if (this.owner.getViewMode() == 1) {
                this.owner.contactPanel.repaint();
            }

            if (this.fieldId == 34) {
                this.owner.contactPanel.refreshDetailForSelection();
            }
        }

        this.owner.setCursor(null);
    }

    @Override
    public void undo() {
        super.undo();
        // The replay is built with undoable false and goes through updateInPlace again rather than
        // just restoring fields in memory.
        this.owner.pluginContext.getThreadPool()
                .invokeInBackground(new ContactFieldEdit(this.owner, this.contacts, this.oldValues, this.fieldId, false));
    }

    @Override
    public void redo() {
        super.redo();
        this.owner.pluginContext.getThreadPool()
                .invokeInBackground(new ContactFieldEdit(this.owner, this.contacts, this.newValues, this.fieldId, false));
    }

    @Override
    public String getPresentationName() {
        String contactName = "";
        if (this.contacts != null && this.contacts[0] != null) {
            contactName = "\"" + this.contacts[0].toString() + "\"";
        }

        // Example: a 60-character result is cut to its first 50 characters plus "...", 53 in all.
        String name = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Update") + " " + contactName;
        if (name.length() > 50) {
            name = name.substring(0, 50) + "...";
        }

        return name;
    }
}
