// Stand-in for OpenMap's OMGraphicHandlerLayer: only the members this project calls, written from its callers.
package com.bbn.openmap.layer;

import com.bbn.openmap.Layer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;

/**
 * A layer drawing an OMGraphicList. prepare() builds the list for the current projection;
 * doPrepare() runs it on a worker thread, then shows the result. A doPrepare while one runs
 * marks the running one cancelled (isCancelled) and runs prepare again once it ends. Tooltips
 * come from getToolTipTextFor for the highlightable graphic under the mouse.
 */
public class OMGraphicHandlerLayer extends Layer {
    private static final float TOOLTIP_DISTANCE = 4f;

    private volatile OMGraphicList list;
    private final Object workLock = new Object();
    private Thread worker;
    private volatile boolean cancelled;

    public OMGraphicHandlerLayer() {
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    public OMGraphicList prepare() {
        return getList();
    }

    public OMGraphicList getList() {
        return list;
    }

    public void setList(OMGraphicList list) {
        this.list = list;
    }

    protected void projectionChanged() {
        doPrepare();
    }

    public void doPrepare() {
        if (getProjection() == null)
            return;
        synchronized (workLock) {
            if (worker != null) {
                cancelled = true;
                return;
            }
            cancelled = false;
            worker = new Thread(this::runPrepare, "prepare " + getClass().getSimpleName());
            worker.start();
        }
    }

    private void runPrepare() {
        OMGraphicList result = null;
        try {
            result = prepare();
        } finally {
            boolean again;
            synchronized (workLock) {
                worker = null;
                again = cancelled;
            }
            if (again) {
                doPrepare();
            } else if (result != null) {
                setList(result);
                repaint();
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void renderDataForProjection(Projection proj, Graphics g) {
        projection = proj;
        setList(prepare());
        paint(g);
    }

    public void paint(Graphics g) {
        OMGraphicList l = list;
        if (l != null)
            l.render(g);
    }

    public boolean isHighlightable(OMGraphic omg) {
        return false;
    }

    public String getToolTipTextFor(OMGraphic omg) {
        return null;
    }

    public String getToolTipText(MouseEvent e) {
        OMGraphicList l = list;
        OMGraphic omg = l == null ? null : l.findClosest(e.getX(), e.getY(), TOOLTIP_DISTANCE, this::isHighlightable);
        return omg == null ? null : getToolTipTextFor(omg);
    }
}
