// Stand-in for Yandex MapKit (com.yandex.mapkit.map.MapObjectCollection): keeps its placemarks and child collections.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class MapObjectCollection {
    private final List<PlacemarkMapObject> placemarks = new ArrayList<>();
    private final List<MapObjectCollection> children = new ArrayList<>();
    private final Runnable onChange;

    MapObjectCollection(Runnable onChange) {
        this.onChange = onChange;
    }

    public MapObjectCollection addCollection() {
        MapObjectCollection child = new MapObjectCollection(onChange);
        children.add(child);
        return child;
    }

    public PlacemarkMapObject addPlacemark(Point point) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(point, onChange);
        placemarks.add(placemark);
        onChange.run();
        return placemark;
    }

    public void clear() {
        placemarks.clear();
        children.clear();
        onChange.run();
    }

    /**
     * MapKit has no such getter (collections are walked with a visitor); this returns own
     * placemarks, then each child's, recursively.
     */
    public List<PlacemarkMapObject> getPlacemarks() {
        List<PlacemarkMapObject> all = new ArrayList<>(placemarks);
        for (MapObjectCollection child : children) {
            all.addAll(child.getPlacemarks());
        }
        return all;
    }
}
