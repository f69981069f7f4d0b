package contacts;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that starts the add note process of the owning panel.
 */
class ActivateAction extends AbstractAction
{
    /**
     * Creates a new instance of ActivateAction
     */
    ActivateAction(ContactDetailPanel3 self)
    {
        this.owner = self;
    }

    /**
     * Starts the add note process if the add note button is enabled
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Checking the button means the action does nothing whenever the button is disabled.
        if (owner.addNoteButton.isEnabled())
        {
            owner.addNote();
        }
    }

    final ContactDetailPanel3 owner;
}
