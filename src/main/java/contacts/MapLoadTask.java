/*
 * Loads the map image for a MapDialog into the given ImagePanel on a background thread. Failures
 * are only logged. On the Swing thread it always hides the dialog's loading overlay and repaints.
 */
package contacts;

import com.uvc.ui.BackgroundTask;
import com.uvc.ui.widgets.ImagePanel;
import com.uvc.utils.UVCLogger;

class MapLoadTask implements BackgroundTask {
  final MapDialog dialog;
  final ImagePanel mapView;

  MapLoadTask(MapDialog dialog, ImagePanel mapView) {
    this.dialog = dialog;
    this.mapView = mapView;
  }

  @Override
  public void run() {
    try {
      // loads the map image of the MapDialog and shows it
      mapView.setImage(dialog.map.loadImage());
    } catch (Throwable t) {
      UVCLogger.logException(t, null, true);
    }
  }

  @Override
  public void runSwingUpdate() {
    dialog.loadingOverlay.setVisible(false);
    dialog.repaint();
  }
}
