/*
 * Stand-in for the Daum map SDK's marker (the SDK is on no registry): keeps its name and point;
 * the tag and pin types, which only a renderer would use, are not kept.
 */
package net.daum.mf.map.api;

public class MapPOIItem {

    public enum MarkerType {
        BluePin,
        RedPin
    }

    private String itemName = null;
    private MapPoint mapPoint = null;

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setTag(int tag) {
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }

    public void setMarkerType(MarkerType markerType) {
    }

    public void setSelectedMarkerType(MarkerType selectedMarkerType) {
    }
}
