/*
 * Carries one subway station's area, line, name and coordinates as Strings, following the same
 * pattern as CenterInfo. All five fields are set together by setSubwayInfo, read back unchanged by
 * the getters, and null until that setter has been called.
 */
package com.garvilix.santamaria.data;

public class SubwayInfo {

    private String area;
    private String lineNum;
    private String subwayName;
    private String subwayLatitude;
    private String subwayLongitude;

    public String getArea(){
        return area;
    }
    public String getLineNum(){
        return lineNum;
    }
    public String getSubwayName(){
        return subwayName;
    }
    public String getSubwayLatitude(){
        return subwayLatitude;
    }
    public String getSubwayLongitude(){
        return subwayLongitude;
    }
    /**
     * Replaces every field at once; values are stored as given, with no parsing or checking.
     */
    public void setSubwayInfo(final String area,
                              final String lineNum,
                              final String subwayName,
                              final String subwayLatitude,
                              final String subwayLongitude){
        this.area = area;
        this.lineNum = lineNum;
        this.subwayName = subwayName;
        this.subwayLatitude = subwayLatitude;
        this.subwayLongitude = subwayLongitude;
    }
}
