/*
 * Carries one institution's identity, region names and coordinates, all as Strings. There is no
 * constructor taking values, so every field is written together through setCenterInfo, and until
 * that is called each getter returns null. Getters return the stored values unchanged, so
 * coordinates stay text and must be parsed by the caller.
 */
package com.garvilix.santamaria.data;

public class CenterInfo {
    private String InstitutionSeq;
    private String InstitutionName;
    private String centerSido;
    private String SigunguName;
    private String Dongname;
    private String Latitude;
    private String Longitude;

    public String getInstitutionSeq(){
        return InstitutionSeq;
    }
    public String getInstitutionName(){
        return InstitutionName;
    }
    public String getCenterSido(){
        return centerSido;
    }
    public String getSigunguName(){
        return SigunguName;
    }
    public String getDongname(){
        return Dongname;
    }
    public String getLatitude(){
        return Latitude;
    }
    public String getLongitude(){
        return Longitude;
    }

    /**
     * Overwrites all seven fields at once, so calling it again replaces the whole record; a null
     * argument is stored as null.
     */
    public void setCenterInfo(final String InstitutionSeq,
                              final String InstitutionName,
                              final String centerSido,
                              final String SigunguName,
                              final String Dongname,
                              final String Latitude,
                              final String Longitude){
        this.InstitutionSeq = InstitutionSeq;
        this.InstitutionName = InstitutionName;
        this.centerSido = centerSido;
        this.SigunguName = SigunguName;
        this.Dongname = Dongname;
        this.Latitude = Latitude;
        this.Longitude = Longitude;
    }
}
