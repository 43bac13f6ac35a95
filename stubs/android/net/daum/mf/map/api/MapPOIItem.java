package net.daum.mf.map.api;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Stand-in for the Daum map SDK's marker: it keeps what is set on it and draws nothing.
 */
public class MapPOIItem {
    private String itemName;
    private int tag;
    private Object userObject;
    private MapPoint mapPoint;
    private MarkerType markerType;
    private Bitmap customImageBitmap;
    private boolean customImageAutoscale;
    private float anchorX;
    private float anchorY;
    private boolean showCalloutBalloonOnTouch = true;
    private boolean moveToCenterOnSelect;
    private View customCalloutBalloon;

    /**
     * Only CustomImage in this stub, while the Daum SDK's MarkerType also has pins such as
     * BluePin, RedPin and YellowPin.
     */
    public enum MarkerType {
        CustomImage
    }

    /**
     * Only MainButton in this stub, while the SDK also has LeftSideButton and RightSideButton.
     */
    public enum CalloutBalloonButtonType {
        MainButton
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }

    public void setCustomImageBitmap(Bitmap customImageBitmap) {
        this.customImageBitmap = customImageBitmap;
    }

    public void setCustomImageAutoscale(boolean customImageAutoscale) {
        this.customImageAutoscale = customImageAutoscale;
    }

    public void setCustomImageAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public void setShowCalloutBalloonOnTouch(boolean showCalloutBalloonOnTouch) {
        this.showCalloutBalloonOnTouch = showCalloutBalloonOnTouch;
    }

    public void setMoveToCenterOnSelect(boolean moveToCenterOnSelect) {
        this.moveToCenterOnSelect = moveToCenterOnSelect;
    }

    public void setCustomCalloutBalloon(View customCalloutBalloon) {
        this.customCalloutBalloon = customCalloutBalloon;
    }
}
