package contacts;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.BusyOverlays;
import com.uvc.ui.OverlayType;
import com.uvc.ui.WizardPanel;
import com.uvc.ui.layout.LayeredLayout;
import com.uvc.ui.controls.LinkStyle;
import com.uvc.ui.widgets.ImagePanel;
import com.uvc.ui.controls.LinkButton;
import com.uvc.ui.widgets.Map;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class MapDialog extends WizardPanel implements ActionListener {
  private AbstractApplication application;
  private String mapUrl;
  private JButton openButton;
  private JPanel buttonPanel;
  JComponent loadingOverlay;
  Map map;

  public MapDialog(final AbstractApplication application, final String streetNumber, final String streetName,
          final String city) {
    // builds the button panel
    initButtons();
    // The overlay is 40 by 40 and stays hidden until loading starts below.
    loadingOverlay = BusyOverlays.create(OverlayType.SPINNER, false);
    loadingOverlay.setBounds(0, 0, 40, 40);
    loadingOverlay.setVisible(false); // hidden until the map starts loading
    // layout that supports the loading overlay
    setLayout(new LayeredLayout(new java.awt.BorderLayout()));
    // sets up the loading overlay
    add(loadingOverlay, "overlay", 0);
    // The layout was replaced after initButtons added this panel. Adding it again registers it
    // with the new layout.
    add(buttonPanel, BorderLayout.SOUTH);
    // sets application variable for use in browser opening
    this.application = application;
    // builds this map with contact address input
    map = new Map(streetNumber, streetName, city).size(600, 400).mapType("roadmap");
    final ImagePanel display = new ImagePanel();
    display.setPreferredSize(new Dimension(600, 400));
    add(display, BorderLayout.CENTER);
    // builds the browser URL from the encoded address
    try {
      // Each part is URL-encoded. If encoding fails, mapUrl stays null and the open button is
      // hidden.
      mapUrl = "https://maps.google.com/maps?q="
              + URLEncoder.encode(streetNumber, "UTF-8") + ","
              + URLEncoder.encode(streetName, "UTF-8") + ","
              + URLEncoder.encode(city, "UTF-8");
    } catch (Throwable e) {
      UVCLogger.logException(e, null, true);
      openButton.setVisible(false);
    }
    // make loading overlay visible then load map in new thread
    loadingOverlay.setVisible(true);
    // The image loads off the Swing thread. MapLoadTask hides the overlay when it finishes.
    application.getThreadPool().invokeInBackground(new MapLoadTask(this, display));
    openButton.addActionListener(this);
  }

  // builds the button panel with the browser button
  private void initButtons() {
    buttonPanel = new JPanel();
    openButton = new LinkButton(LinkStyle.LINK, 16);

    setLayout(new BorderLayout());
    openButton.setForeground(Color.blue);
    openButton.setText("Open in Browser");

    buttonPanel.add(openButton);
    add(buttonPanel, BorderLayout.SOUTH);
  }

  // opens the map in the browser
  @Override
  public void actionPerformed(final ActionEvent evt) {
    // A malformed URL is ignored, so the click does nothing.
    URL url;
    try {
      url = new URL(mapUrl);
      application.getBrowserHandler().showDocument(url, this);
    } catch (MalformedURLException e) {
    }
  }
}
