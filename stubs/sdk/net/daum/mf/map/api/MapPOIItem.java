/*
 * Stand-in for the Daum map SDK's marker (the SDK is on no registry): keeps what it is told.
 */
package net.daum.mf.map.api;

public class MapPOIItem {

    public enum MarkerType {
        BluePin,
        RedPin
    }

    private String itemName = null;
    private int tag = 0;
    private MapPoint mapPoint = null;
    private MarkerType markerType = null;
    private MarkerType selectedMarkerType = null;

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }

    public void setSelectedMarkerType(MarkerType selectedMarkerType) {
        this.selectedMarkerType = selectedMarkerType;
    }
}
