package shared;

import com.uvc.ui.RichTextEditor;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The notes and file attachments part of the contact window: the notes
 * editor beside the attachments area, with the divider kept in the user's
 * properties.
 */
public class AttachmentPanel extends JPanel {
    private final JPanel attachmentArea = new JPanel(new BorderLayout());
    private JSplitPane splitPane;
    private Properties properties;
    private String layoutKey;

    public AttachmentPanel() {
        super(new BorderLayout());
        attachmentArea.setBorder(BorderFactory.createTitledBorder(
                LocaleUtils.getString("Resources/Contact/LocaleInfo", "File_Attachments")));
    }

    /**
     * Lays the notes editor out (in notesScroll if given, else in a scroll
     * pane of its own) and restores the divider from properties[key].
     */
    public void loadLayout(Properties properties, String key, RichTextEditor notesEditor, JScrollPane notesScroll) {
        this.properties = properties;
        this.layoutKey = key;
        removeAll();
        JScrollPane scroll = notesScroll != null ? notesScroll : new JScrollPane();
        scroll.setViewportView(notesEditor);
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scroll, attachmentArea);
        splitPane.setResizeWeight(0.7);
        try {
            splitPane.setDividerLocation(Integer.parseInt(properties.getProperty(key, "-1")));
        } catch (NumberFormatException e) {
            splitPane.setDividerLocation(-1);
        }
        add(splitPane, BorderLayout.CENTER);
        revalidate();
    }

    public void saveLayout() {
        if (splitPane != null)
            properties.setProperty(layoutKey, Integer.toString(splitPane.getDividerLocation()));
    }
}
