/*
 * Holds the SQL that creates the local institution and subway tables, plus their table names.
 * Every column name comes from an XmlMessage constant, so the insert and query text built in
 * DbOpenHelper matches this schema. DbOpenHelper runs both create statements when the database
 * file is first made and again after an upgrade drops the tables.
 */
package com.garvilix.santamaria.data.database;

import android.provider.BaseColumns;

import com.garvilix.santamaria.linkage.XmlMessage;

public class DataBases {

    public static final class CreateDB implements BaseColumns {
        public static final String CreateDate = "create_date";

        /**
         * InstitutionSeq is the integer primary key that insert or replace conflicts on;
         * coordinates and every other value are stored as text.
         */
        public static final String CREATE_INSTITUTION = "create table " +
                "tb_institution" +
                "(" +
                    XmlMessage.InstitutionSeq + " integer primary key, "+
                    XmlMessage.InstitutionName + " text not null , " +
                    XmlMessage.CategoryCode + " text not null , " +
                    XmlMessage.ServiceCode + " text not null , " +
                    XmlMessage.SidoName + " text not null , " +
                    XmlMessage.SigunguName + " text not null , " +
                    XmlMessage.Distance + " text not null , " +
                    XmlMessage.DongName + " text not null , " +
                    XmlMessage.Latitude + " text not null , " +
                    XmlMessage.Longitude + " text not null ," +
                    XmlMessage.ADongCode + " text not null ," +
                    XmlMessage.UpdateDate + " text not null, " +
                    XmlMessage.IsCertification + " text, " +
                    XmlMessage.IsUsed + " text, " +
                    XmlMessage.Premium + " text default '0', " +
                    XmlMessage.RepresentImageUrl + " text not null" +
                ");";

        /**
         * This table has no key or unique column, so rows never conflict and repeated inserts add
         * duplicates.
         */
        public static final String CREATE_SUBWAY = "create table tb_subway" +
                  "(" +
                        XmlMessage.SubWayType + " text not null , " +
                        XmlMessage.SubWayName + " text not null , " +
                        XmlMessage.SubWayLine + " text not null , " +
                        XmlMessage.Latitude + " text not null , " +
                        XmlMessage.Longitude + " text not null" +
                  ");" ;

        /**
         * Must match the table names spelled out separately in the create strings above.
         */
        public static final String INSTITUTION_TABLE = "tb_institution";
        public static final String SUBWAY_TABLE = "tb_subway";
    }
}
