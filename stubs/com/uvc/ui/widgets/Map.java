// Stand-in for the host framework's com.uvc.ui.widgets.Map (the host is not available).
// A static map of an address. No map service is reachable here: loadImage gives a blank image of the
// asked size with the address written on it.
package com.uvc.ui.widgets;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class Map {
    private final String address;
    private int width = 400;
    private int height = 300;

    public Map(String streetNumber, String streetName, String city) {
        address = streetNumber + " " + streetName + ", " + city;
    }

    public Map size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    // roadmap, satellite ...: the stand-in draws no map of any type
    public Map mapType(String type) {
        return this;
    }

    public Image loadImage() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(235, 235, 230));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.darkGray);
        g.drawString(address, 10, height / 2);
        g.dispose();
        return image;
    }
}
