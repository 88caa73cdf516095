/*
 * Stand-in for the Daum map SDK's MapView (the SDK is on no registry; a map renderer is not
 * rebuilt): a plain coloured view that keeps its centre and markers (type, zoom and selection
 * only matter to a renderer) and calls onMapViewInitialized once it is first attached to a window.
 */
package net.daum.mf.map.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    public enum MapType {
        Standard
    }

    public interface OpenAPIKeyAuthenticationResultListener {
        void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapView, int resultCode, String resultMessage);
    }

    public interface MapViewEventListener {
        void onMapViewInitialized(MapView mapView);

        void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint);

        void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel);

        void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewLongPressed(MapView mapView, MapPoint mapPoint);

        void onMapViewDragStarted(MapView mapView, MapPoint mapPoint);

        void onMapViewDragEnded(MapView mapView, MapPoint mapPoint);

        void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint);
    }

    private MapViewEventListener mapViewEventListener = null;
    private boolean initialized = false;
    private MapPoint mapCenterPoint = null;
    private final List<MapPOIItem> poiItems = new ArrayList<>();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xDD, 0xEE, 0xD5));
    }

    /**
     * The listener is ignored, so no key-check result ever arrives here, whereas the real SDK
     * reports its app-key authentication outcome through it.
     */
    public void setOpenAPIKeyAuthenticationResultListener(OpenAPIKeyAuthenticationResultListener listener) {
    }

    public void setMapViewEventListener(MapViewEventListener listener) {
        this.mapViewEventListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!initialized && mapViewEventListener != null) {
            initialized = true;
            mapViewEventListener.onMapViewInitialized(this);
        }
    }

    public void setMapType(MapType mapType) {
    }

    public void setMapCenterPoint(MapPoint mapPoint, boolean animated) {
        this.mapCenterPoint = mapPoint;
    }

    /**
     * Only the centre is kept; the zoom level and animation flag are ignored, unlike the real
     * view, which also changes zoom.
     */
    public void setMapCenterPointAndZoomLevel(MapPoint mapPoint, int zoomLevel, boolean animated) {
        this.mapCenterPoint = mapPoint;
    }

    public MapPoint getMapCenterPoint() {
        return mapCenterPoint;
    }

    public void addPOIItem(MapPOIItem poiItem) {
        poiItems.add(poiItem);
    }

    public MapPOIItem[] getPOIItems() {
        return poiItems.toArray(new MapPOIItem[0]);
    }

    public void selectPOIItem(MapPOIItem poiItem, boolean animated) {
    }
}
