/*
 * Runs a search when Enter is pressed in the module's search field and consumes the event; other
 * keys and other sources are ignored.
 */
package contacts;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyListener
extends KeyAdapter {

    final ContactModule owner;

    EnterKeyListener(final ContactModule owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void keyPressed(final KeyEvent ke) {
        final int key = ke.getKeyCode();
        if (ke.getSource() == this.owner.searchField.getTextComponent())
            if (key == KeyEvent.VK_ENTER) {
                this.owner.runSearch(false);
                ke.consume();
            }
    }
}
