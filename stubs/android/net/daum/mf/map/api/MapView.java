package net.daum.mf.map.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

/**
 * Stand-in for the Daum map SDK's map (the SDK isn't served here): a plain View that draws no map.
 * It keeps its markers, zoom level and centre, gives bounds around the centre that widen with the
 * zoom level, and tells its listeners on the main thread when the zoom or the centre changes; either
 * change ends with onMapViewMoveFinished, as the visible area has moved.
 */
public class MapView extends View {
    private static final int MIN_ZOOM = -2;
    private static final int MAX_ZOOM = 14;
    /** Half the height of the visible area at zoom level 1, in degrees; it doubles per level. */
    private static final double HALF_SPAN = 0.005;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<MapPOIItem> poiItems = new ArrayList<>();
    private MapPoint center = MapPoint.mapPointWithGeoCoord(37.566535, 126.977969);
    private int zoomLevel = 3;
    private MapViewEventListener mapViewEventListener;
    private POIItemEventListener poiItemEventListener;

    public MapView(Activity activity) {
        super(activity);
    }

    /**
     * The key is ignored here, while the SDK authenticates it.
     */
    public void setDaumMapApiKey(String apiKey) {
    }

    /**
     * No touch ever reaches this stub, so taps, long presses, drags and every POIItemEventListener
     * call never happen, while the SDK reports them from touches on the map.
     */
    public void setMapViewEventListener(MapViewEventListener listener) {
        mapViewEventListener = listener;
    }

    public void setPOIItemEventListener(POIItemEventListener listener) {
        poiItemEventListener = listener;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * The animated flag is ignored, so the level is set at once, while the SDK can animate the
     * change.
     */
    public void setZoomLevel(int level, boolean animated) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapViewEventListener != null) {
                    mapViewEventListener.onMapViewZoomLevelChanged(MapView.this, zoomLevel);
                    mapViewEventListener.onMapViewMoveFinished(MapView.this, center);
                }
            }
        });
    }

    public void setMapCenterPoint(final MapPoint point, boolean animated) {
        center = point;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapViewEventListener != null) {
                    mapViewEventListener.onMapViewCenterPointMoved(MapView.this, point);
                    mapViewEventListener.onMapViewMoveFinished(MapView.this, point);
                }
            }
        });
    }

    public MapPointBounds getMapPointBounds() {
        // Not the area on screen, as in the SDK, but a square in degrees around the centre: at
        // zoom 3, half = 0.005 × 2² = 0.02, so the bounds reach 0.02° each way.
        double half = HALF_SPAN * Math.pow(2, zoomLevel - 1);
        MapPoint.GeoCoordinate c = center.getMapPointGeoCoord();
        return new MapPointBounds(MapPoint.mapPointWithGeoCoord(c.latitude - half, c.longitude - half),
                MapPoint.mapPointWithGeoCoord(c.latitude + half, c.longitude + half));
    }

    public void addPOIItem(MapPOIItem item) {
        poiItems.add(item);
    }

    public void removeAllPOIItems() {
        poiItems.clear();
    }

    public MapPOIItem[] getPOIItems() {
        return poiItems.toArray(new MapPOIItem[0]);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mapViewEventListener != null) {
            mapViewEventListener.onMapViewInitialized(this);
        }
    }

    public interface MapViewEventListener {
        void onMapViewInitialized(MapView mapView);

        void onMapViewCenterPointMoved(MapView mapView, MapPoint mapCenterPoint);

        void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel);

        void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewLongPressed(MapView mapView, MapPoint mapPoint);

        void onMapViewDragStarted(MapView mapView, MapPoint mapPoint);

        void onMapViewDragEnded(MapView mapView, MapPoint mapPoint);

        void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint);
    }

    public interface POIItemEventListener {
        void onPOIItemSelected(MapView mapView, MapPOIItem poiItem);

        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem);

        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType);

        void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint mapPoint);
    }

    public interface CurrentLocationEventListener {
        void onCurrentLocationUpdate(MapView mapView, MapPoint currentLocation, float accuracyInMeters);

        void onCurrentLocationDeviceHeadingUpdate(MapView mapView, float headingAngle);

        void onCurrentLocationUpdateFailed(MapView mapView);

        void onCurrentLocationUpdateCancelled(MapView mapView);
    }
}
