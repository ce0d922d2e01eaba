// Stand-in for Yandex MapKit (com.yandex.mapkit.mapview.MapView): a plain View that draws the
// placemark icons at their Web-Mercator positions for the current camera on a flat background.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.PlacemarkMapObject;

public class MapView extends View {
    private final Map map;
    private boolean started;

    public MapView(Context context) {
        super(context);
        map = new Map(new Map.SizeSource() {
            @Override
            public int width() {
                return getWidth();
            }

            @Override
            public int height() {
                return getHeight();
            }
        }, this::invalidate);
    }

    public Map getMap() {
        return map;
    }

    /**
     * Only sets a flag that onDraw never reads, so this view draws whether started or not;
     * MapKit's view needs onStart to begin rendering.
     */
    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        CameraPosition camera = map.getCameraPosition();
        double scale = 256.0 * Math.pow(2, camera.getZoom());
        double cx = (camera.getTarget().getLongitude() + 180.0) / 360.0 * scale;
        double cy = mercator(camera.getTarget().getLatitude()) * scale;
        for (PlacemarkMapObject placemark : map.getMapObjects().getPlacemarks()) {
            if (placemark.getIcon() == null) continue;
            Bitmap icon = placemark.getIcon().getImage();
            if (icon == null) continue;
            Point p = placemark.getGeometry();
            float x = (float) ((p.getLongitude() + 180.0) / 360.0 * scale - cx + getWidth() / 2.0);
            float y = (float) (mercator(p.getLatitude()) * scale - cy + getHeight() / 2.0);
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
        }
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
