// Stand-in for Yandex MapKit (com.yandex.mapkit.map.Map): map objects and a camera, no tiles.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Geometry;
import com.yandex.mapkit.geometry.Point;

public class Map {
    private static final double TILE_SIZE = 256.0;
    private static final float MAX_ZOOM = 21f;

    private final MapObjectCollection mapObjects;
    private final SizeSource sizeSource;
    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 1f, 0f, 0f);
    private CameraPosition lastFitted;

    public interface SizeSource {
        int width();

        int height();
    }

    public Map(SizeSource sizeSource, Runnable onChange) {
        this.sizeSource = sizeSource;
        this.mapObjects = new MapObjectCollection(onChange);
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Only stores the position and runs no onChange, so the view is not redrawn; MapKit's move
     * shows the new camera on the map at once.
     */
    public void move(CameraPosition position) {
        cameraPosition = position;
    }

    public CameraPosition cameraPosition(Geometry geometry) {
        BoundingBox box = geometry.getBoundingBox();
        Point sw = box.getSouthWest();
        Point ne = box.getNorthEast();
        double width = Math.max(1, sizeSource.width());
        double height = Math.max(1, sizeSource.height());
        double spanX = (ne.getLongitude() - sw.getLongitude()) / 360.0;
        double spanY = Math.abs(mercatorY(ne.getLatitude()) - mercatorY(sw.getLatitude()));
        double zoomX = spanX > 0 ? log2(width / (TILE_SIZE * spanX)) : MAX_ZOOM;
        double zoomY = spanY > 0 ? log2(height / (TILE_SIZE * spanY)) : MAX_ZOOM;
        float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        Point centre = new Point((sw.getLatitude() + ne.getLatitude()) / 2.0, (sw.getLongitude() + ne.getLongitude()) / 2.0);
        return lastFitted = new CameraPosition(centre, zoom, cameraPosition.getAzimuth(), cameraPosition.getTilt());
    }

    public CameraPosition getLastFitted() {
        return lastFitted;
    }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
