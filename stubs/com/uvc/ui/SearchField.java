// Stand-in for the host framework's com.uvc.ui.SearchField (the host is not available).
package com.uvc.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SearchField extends JPanel {
    private final JTextField textField = new JTextField(15);

    private SearchField(ActionListener listener) {
        super(new BorderLayout());
        add(textField, BorderLayout.CENTER);
        textField.addActionListener(e -> listener.actionPerformed(
                new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "QuickFindAction")));
    }

    public static SearchField create(ActionListener listener, Object options) {
        return new SearchField(listener);
    }

    public SearchField recreate(ActionListener listener) {
        SwingUtilities.updateComponentTreeUI(this);
        return this;
    }

    public String getText() {
        return textField.getText();
    }

    public void clear() {
        textField.setText("");
    }

    public JTextField getTextComponent() {
        return textField;
    }
}
