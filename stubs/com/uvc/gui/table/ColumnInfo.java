// Stand-in for the host framework's com.uvc.gui.table.ColumnInfo (the host is not available).
// Describes a table column: its localized name, width, header icon and cell editor.
package com.uvc.gui.table;

import com.uvc.utils.LocaleUtils;

import javax.swing.Icon;
import javax.swing.table.TableCellEditor;

public class ColumnInfo {
    private final String name;
    public final int width; // in pixels: the host's widths are relative, its ordinary column (20) is Swing's 75
    public final boolean visible; // shown while no choice of columns is stored
    public Icon icon;
    public TableCellEditor editor;

    // A column without a title (the host shows its icon) is named by its menu key; the host's style
    // and other menu arguments are not used by this stand-in.
    public ColumnInfo(String bundle, String key, int width, boolean sortable, int style, boolean visible, Object data,
            String menuKey, String toolTipKey, String iconName, int alignment) {
        this(bundle, key.isEmpty() ? menuKey : key, width, style, visible);
    }

    public ColumnInfo(String bundle, String key, int width, int style, boolean visible) {
        this.name = key.isEmpty() ? "" : LocaleUtils.getString(bundle, key);
        this.width = width * 75 / 20;
        this.visible = visible;
    }

    @Override
    public String toString() {
        return name;
    }
}
