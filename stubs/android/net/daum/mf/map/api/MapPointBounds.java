package net.daum.mf.map.api;

/**
 * Stand-in for the Daum map SDK's visible area: its north-east and south-west corners.
 */
public class MapPointBounds {
    public MapPoint topRight;
    public MapPoint bottomLeft;

    public MapPointBounds(MapPoint bottomLeft, MapPoint topRight) {
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
    }
}
