package contacts;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Runs a pending refresh of the owning panel when the panel is shown.
 */
class ShownListener extends ComponentAdapter
{
    /**
     * Creates a new instance of ShownListener
     */
    ShownListener(ContactDetailPanel3 owner)
    {
        this.owner = owner;
    }

    /**
     * Refreshes the panel if a refresh is pending
     */
    @Override
    public void componentShown(ComponentEvent e)
    {
        // The refresh is deferred until the panel is visible and runs only if one is still
        // pending.
        if (owner.refreshPending)
        {
            owner.refreshAttachments();
        }
    }


    final ContactDetailPanel3 owner;
}
