package net.daum.mf.map.api;

/**
 * Stand-in for the Daum map SDK's point (the SDK isn't served here): a WGS84 coordinate.
 */
public class MapPoint {
    private final GeoCoordinate geoCoordinate;

    private MapPoint(double latitude, double longitude) {
        geoCoordinate = new GeoCoordinate(latitude, longitude);
    }

    /**
     * Takes geographic input only, while the SDK also builds points from WCONG and screen
     * coordinates.
     */
    public static MapPoint mapPointWithGeoCoord(double latitude, double longitude) {
        return new MapPoint(latitude, longitude);
    }

    public GeoCoordinate getMapPointGeoCoord() {
        return geoCoordinate;
    }

    public static class GeoCoordinate {
        public double latitude;
        public double longitude;

        public GeoCoordinate(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
