package widgets.controls;

import com.uvc.ui.support.IconLoader;
import com.uvc.utils.LocaleUtils;

import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The main window's Synchronize button: sends "SyncAction" to its listener.
 * Size 0 is the small toolbar button (icon only), else a large one with text.
 */
public class SyncButton extends JButton
{
    public SyncButton(int size, ActionListener listener)
    {
        super(IconLoader.load(size == 0 ? "Sync16" : "Sync24"));
        String text = LocaleUtils.getString("Resources/LocaleInfo", "Synchronize");
        if (size == 0)
            setToolTipText(text);
        else
            setText(text);
        setActionCommand("SyncAction");
        addActionListener(listener);
    }
}
