// Stand-in for the host framework's com.uvc.ui.dnd.DragTransferable (the host is not available).
// The data of a drag started in the application: it is the application's drag object while the drag
// runs, and shows the drag image (natively or on a DragGlassPane).
package com.uvc.ui.dnd;

import com.uvc.core.AbstractApplication;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public abstract class DragTransferable implements Transferable, DragSourceListener {
    private final AbstractApplication application;
    private DragGlassPane glassPane;

    public DragTransferable(AbstractApplication application) {
        this.application = application;
    }

    // cursor: the drag cursor (null: the platform's); rootPane: where the glass pane goes if needed
    public void startDrag(DragGestureEvent event, Component source, BufferedImage image, Point origin, Object cursor,
            JRootPane rootPane) {
        application.setDragObject(this);
        if (DragSource.isDragImageSupported()) {
            event.startDrag((Cursor) cursor, image, new Point(5, 5), this, this);
            return;
        }
        event.startDrag((Cursor) cursor, this, this);
        glassPane = DragGlassPane.getInstance();
        rootPane.setGlassPane(glassPane);
        Point screen = new Point(origin);
        SwingUtilities.convertPointToScreen(screen, source);
        glassPane.showDragImage(image, true, screen, new Point(5, 5));
    }

    // Files written for the drop are temporary: they go when the application ends.
    public void transferFiles(File[] files) {
        for (File f : files)
            f.deleteOnExit();
    }

    public void dragEnter(DragSourceDragEvent e) {
    }

    public void dragOver(DragSourceDragEvent e) {
    }

    public void dropActionChanged(DragSourceDragEvent e) {
    }

    public void dragExit(DragSourceEvent e) {
    }

    public void dragDropEnd(DragSourceDropEvent e) {
        if (glassPane != null)
            glassPane.finishDrag(e);
        glassPane = null;
        application.setDragObject(null);
    }
}
