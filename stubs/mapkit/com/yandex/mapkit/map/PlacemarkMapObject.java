// Stand-in for Yandex MapKit (com.yandex.mapkit.map.PlacemarkMapObject): a point and the icon it was given.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

public class PlacemarkMapObject {
    /**
     * Fixed at creation; MapKit's own placemark can be moved with setGeometry.
     */
    private final Point geometry;
    private ImageProvider icon;
    private final Runnable onChange;

    PlacemarkMapObject(Point geometry, Runnable onChange) {
        this.geometry = geometry;
        this.onChange = onChange;
    }

    public Point getGeometry() {
        return geometry;
    }

    public void setIcon(ImageProvider icon) {
        this.icon = icon;
        onChange.run();
    }

    public ImageProvider getIcon() {
        return icon;
    }
}
