// Stand-in for Play services Maps' SupportMapFragment (Maps is not served by the registries): a plain view drawing the markers around the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MapView view = new MapView(inflater.getContext(), map);
        map.setOnChange(new Runnable() {
            @Override
            public void run() {
                view.invalidate();
            }
        });
        return view;
    }

    /**
     * Like the real one, hands the map to the callback later on the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * Draws only a flat background, red dots and titles; the real fragment shows map tiles, and
     * gestures and UiSettings have no effect here.
     */
    private static class MapView extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float density = getResources().getDisplayMetrics().density;
            paint.setTextSize(12 * density);
            CameraPosition camera = map.getCameraPosition();
            // Web Mercator: the world is 256 * 2^zoom dp wide.
            double worldSize = 256 * density * Math.pow(2, camera.zoom);
            double cx = x(camera.target.longitude, worldSize);
            double cy = y(camera.target.latitude, worldSize);
            for (Marker marker : map.getMarkers()) {
                if (marker.getPosition() == null) {
                    continue;
                }
                float px = (float) (getWidth() / 2.0 + x(marker.getPosition().longitude, worldSize) - cx);
                float py = (float) (getHeight() / 2.0 + y(marker.getPosition().latitude, worldSize) - cy);
                paint.setColor(Color.RED);
                canvas.drawCircle(px, py, 6 * density, paint);
                if (marker.getTitle() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(marker.getTitle(), px + 8 * density, py + 4 * density, paint);
                }
            }
        }

        private static double x(double longitude, double worldSize) {
            return (longitude + 180.0) / 360.0 * worldSize;
        }

        private static double y(double latitude, double worldSize) {
            double sin = Math.sin(Math.toRadians(latitude));
            return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        }
    }
}
