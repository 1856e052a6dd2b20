package com.gallarel.dlog;

import com.gallarel.util.FileNames;
import com.gallarel.util.ThumbnailItem;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class ThumbnailCellRenderer extends DefaultTableCellRenderer {
    private ImageFileDialog owner;

    /**
     * The byte only separates this constructor from the package one; its value is ignored.
     */
    private ThumbnailCellRenderer(ImageFileDialog owner, byte marker) {
        this.owner = owner;
    }

    /**
     * For a ThumbnailItem, shows the file's base name with its icon, or the owner's default icon
     * until one is loaded. Any other value clears the icon and the text.
     */
    @Override
    public final void setValue(Object value) {
        String nm;
        if (value != null && value instanceof ThumbnailItem) {
            ThumbnailItem item = (ThumbnailItem) value;
            nm = FileNames.baseName(FileNames.fileName(item.getPath()));
            this.setHorizontalAlignment(SwingConstants.LEFT);
            this.setText(nm);
            if (item.getIcon() == null) {
                this.setIcon(owner.icon);
            } else {
                this.setIcon(item.getIcon());
            }
        } else {
            this.setText("");
            this.setIcon(null);
        }
    }

    ThumbnailCellRenderer(ImageFileDialog owner) {
        this(owner, (byte) 0);
    }
}
