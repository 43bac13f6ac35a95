/*
 * Wraps one SQLite file holding an institution table and a subway table. open() must run first: it
 * builds the helper and stores the writable handle in the static mDB, which every other method
 * reads. The insert methods take lists of maps keyed by XmlMessage names, turn each value into
 * text, and write every row of a call inside one transaction, which rolls back if any row throws.
 * The select methods return cursors for the caller to close; most filter by category and a
 * latitude/longitude box, and the count variants return one row per region name with averaged
 * coordinates and a count. doInsert is cleared when the tables are created or when the institution
 * table is found empty.
 */
package com.garvilix.santamaria.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.util.CustomLog;

import java.util.ArrayList;
import java.util.HashMap;

public class DbOpenHelper {

    private static final String DATABASE_NAME = "carefriends.db";
    /**
     * Passed to SQLiteOpenHelper; raising it makes onUpgrade drop both tables and recreate them
     * empty, discarding every stored row.
     */
    private static int DATABASE_VERSION = 3;
    /**
     * Static, so all instances share one handle: a later open() replaces it, and close() on any
     * instance closes it for all of them.
     */
    public static SQLiteDatabase mDB;
    private Context context;
    private DatabaseHelper mDBHelper;
    /**
     * Starts true; onCreate, getDoInsert finding an empty institution table, or setDoInsert can
     * change it.
     */
    private boolean doInsert = true;

    public DbOpenHelper(Context context) {
        this.context = context;
    }

    /**
     * getWritableDatabase creates or upgrades the file, which runs DatabaseHelper.onCreate or
     * onUpgrade, so doInsert may already be false when this returns.
     */
    public DbOpenHelper open() throws SQLException {
        mDBHelper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        mDB = mDBHelper.getWritableDatabase();
        return this;
    }

    /**
     * While the flag is true, every call queries the whole institution table; once a query finds
     * zero rows, the flag stays false until setDoInsert(true). Requires open() to have run, since
     * it uses mDB.
     */
    public boolean getDoInsert() {
        if (doInsert) {
            Cursor c = selectToInstitutionAllColumns();
            // A non-empty table leaves the flag true, so the full query repeats on the next call.
            if (c.getCount() == 0)
                doInsert = false;
            c.close();
        }

        return doInsert;
    }

    public void setDoInsert(boolean flag) {
        doInsert = flag;
    }

    public void close() {
        // After this, every method that uses mDB needs open() to run again first.
        mDB.close();
    }

    /* 기관 */
    public void insertToInstitution(ArrayList<HashMap<Object, Object>> data) {
        // Plain insert: if any row throws, for example because of a duplicate InstitutionSeq, the
        // catch only logs it, and endTransaction without the success mark rolls back the rows
        // already written in this call. With three rows where the second fails, none are stored.
        try {
            mDB.beginTransaction();

            for (int i = 0; i < data.size(); i++) {
                // Concatenating with "" turns every value into text: a missing key gives the text
                // "null", and an Integer 5 gives "5".
                String strInstitutionSeq = data.get(i).get(XmlMessage.InstitutionSeq) + "";
                String strInstitutionName = data.get(i).get(XmlMessage.InstitutionName) + "";
                String strCategoryCode = data.get(i).get(XmlMessage.CategoryCode) + "";
                String strSidoName = data.get(i).get(XmlMessage.SidoName) + "";
                String strSigunguName = data.get(i).get(XmlMessage.SigunguName) + "";
                String strDongName = data.get(i).get(XmlMessage.DongName) + "";
                String strLatitude = data.get(i).get(XmlMessage.Latitude) + "";
                String strLongitude = data.get(i).get(XmlMessage.Longitude) + "";
                String strDistance = data.get(i).get(XmlMessage.Distance) + "";
                String strPreMium = data.get(i).get(XmlMessage.Premium) + "";
                String strADongCode = data.get(i).get(XmlMessage.ADongCode) + "";
                String strRepresentImageUrl = data.get(i).get(XmlMessage.RepresentImageUrl) + "";
                String strCertification = data.get(i).get(XmlMessage.IsCertification) + "";
                String strIsUsed = data.get(i).get(XmlMessage.IsUsed) + "";
                // The statement is compiled again for each row; the column order here fixes the
                // bind indexes 1 to 14 below.
                SQLiteStatement mStatement = mDB.compileStatement("insert into " +
                        DataBases.CreateDB.INSTITUTION_TABLE +
                        " (" + XmlMessage.InstitutionSeq + "," +
                        XmlMessage.InstitutionName + "," +
                        XmlMessage.CategoryCode + "," +
                        XmlMessage.SidoName + "," +
                        XmlMessage.SigunguName + "," +
                        XmlMessage.DongName + "," +
                        XmlMessage.Latitude + "," +
                        XmlMessage.Longitude + "," +
                        XmlMessage.Distance + "," +
                        XmlMessage.Premium + "," +
                        XmlMessage.ADongCode + "," +
                        XmlMessage.IsCertification + "," +
                        XmlMessage.IsUsed + "," +
                        XmlMessage.RepresentImageUrl + ")" +
                        " values " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
                mStatement.clearBindings();
                mStatement.bindString(1, strInstitutionSeq);
                mStatement.bindString(2, strInstitutionName);
                mStatement.bindString(3, strCategoryCode);
                mStatement.bindString(4, strSidoName);
                mStatement.bindString(5, strSigunguName);
                mStatement.bindString(6, strDongName);
                mStatement.bindString(7, strLatitude);
                mStatement.bindString(8, strLongitude);
                mStatement.bindString(9, strDistance);
                mStatement.bindString(10, strPreMium);
                mStatement.bindString(11, strADongCode);
                mStatement.bindString(12, strCertification);
                mStatement.bindString(13, strIsUsed);
                mStatement.bindString(14, strRepresentImageUrl);
                mStatement.executeInsert();
            }

            // This is reached only when every row has been inserted; otherwise endTransaction
            // discards the whole batch.
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is swallowed, so the caller gets no sign of failure apart from this
            // log line.
            CustomLog.d("fail => " + e.getMessage());
        } finally {
            // Runs on both paths, so the transaction is always closed even when a row fails.
            mDB.endTransaction();
        }

    }

    public void insertToSubway(ArrayList<HashMap<Object, Object>> data) {
        // The delete and the inserts share one transaction, so a failing row also restores the
        // previous subway rows.
        try {
            mDB.beginTransaction();
            // tb_subway has no key: it is emptied first, so it holds the list that was sent.
            mDB.delete(DataBases.CreateDB.SUBWAY_TABLE, null, null);
            for (int i = 0; i < data.size(); i++) {
                String strSubWayType = data.get(i).get(XmlMessage.SubWayType) + "";
                String strSubWayName = data.get(i).get(XmlMessage.SubWayName) + "";
                String strSubWayLine = data.get(i).get(XmlMessage.SubWayLine) + "";
                String strLatitude = data.get(i).get(XmlMessage.Latitude) + "";
                String strLongitude = data.get(i).get(XmlMessage.Longitude) + "";

                // With no key on tb_subway there is nothing to replace, so this behaves as a plain
                // insert; the placeholders are bound 1 to 5 in this column order.
                SQLiteStatement mStatement = mDB.compileStatement("insert or replace into " +
                        DataBases.CreateDB.SUBWAY_TABLE +
                        " (" + XmlMessage.SubWayType + "," +
                        XmlMessage.SubWayName + "," +
                        XmlMessage.SubWayLine + "," +
                        XmlMessage.Latitude + "," +
                        XmlMessage.Longitude + ")" +
                        " values " + "(?,?,?,?,?)");
                mStatement.clearBindings();
                mStatement.bindString(1, strSubWayType);
                mStatement.bindString(2, strSubWayName);
                mStatement.bindString(3, strSubWayLine);
                mStatement.bindString(4, strLatitude);
                mStatement.bindString(5, strLongitude);
                mStatement.executeInsert();
            }
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            CustomLog.d("fail => " +e.getMessage());
        } finally {
            mDB.endTransaction();
        }

    }

    /**
     * Every column of the rows whose CategoryCode equals the argument exactly, in no set order.
     */
    public Cursor selectToInstitutionColumns(String categoryCode) {
        return mDB.query(DataBases.CreateDB.INSTITUTION_TABLE, null, XmlMessage.CategoryCode + " = ?", new String[] {categoryCode}, null, null, null);
    }

    /**
     * Premium is a text column, so SQLite compares the literal 1 as '1'; rows left at the default
     * '0' are excluded.
     */
    public Cursor selectPremiumCenterInfo(String categoryCode) {
        return mDB.rawQuery("SELECT * FROM " + DataBases.CreateDB.INSTITUTION_TABLE + " WHERE " + XmlMessage.CategoryCode +" = ? AND " +
                " "+XmlMessage.Premium+" = 1", new String[]{categoryCode});
    }

    /**
     * Bound as bottom, top, left, right. So latitude must lie in [bottom, top] and longitude in
     * [left, right], which means left must not exceed right. The coordinate columns are text, so
     * these comparisons are string comparisons. codeLength "5" compares the first five characters
     * of ADongCode, so equalsCode must be five characters long to match.
     */
    public Cursor selectAllCenterInfo(String categoryCode, String equalsCode, String codeLength,  String top, String right, String bottom, String left) {
        // Bind order is categoryCode, codeLength, equalsCode, then the box. With codeLength "5",
        // an ADongCode of "1234567890" is reduced to "12345" before it is compared with
        // equalsCode.
        return mDB.rawQuery("SELECT * FROM " + DataBases.CreateDB.INSTITUTION_TABLE + " WHERE " + XmlMessage.CategoryCode +" = ? AND " +
                " "+"SubStr("+XmlMessage.ADongCode+",1,?) = ? " +
                " AND "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? ", new String[]{categoryCode, codeLength, equalsCode, bottom, top, left, right});
    }

    // 센터 상세 리스트
    public Cursor selectAllCenterInfo(String categoryCode,
                                      String equalsCode,
                                      String top, String right, String bottom, String left) {
        // Unlike the overload with codeLength, the whole ADongCode must equal equalsCode, not just
        // a prefix.
        return mDB.rawQuery("SELECT * FROM " + DataBases.CreateDB.INSTITUTION_TABLE + " WHERE " + XmlMessage.CategoryCode +" = ? AND " +
                " "+XmlMessage.ADongCode+" = ? " +
                " AND "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? ", new String[]{categoryCode, equalsCode, bottom, top, left, right});
    }

    /**
     * sidoName is wrapped in %, so any SidoName containing it matches; an empty sidoName gives
     * "%%", which matches every non-null name, and a % or _ inside the argument acts as a
     * wildcard.
     */
    public Cursor selectToInstitutionColumns(String categoryCode,
                                             String sidoName,
                                             String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT * FROM " + DataBases.CreateDB.INSTITUTION_TABLE + " WHERE " + XmlMessage.CategoryCode +" = ? AND " + XmlMessage.SidoName +" LIKE ? " +
                " AND "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? ", new String[]{categoryCode, "%"+sidoName+"%", bottom, top, left, right});
    }

    /**
     * All three names are substring matches, so passing "" for sigunguName or dongName leaves that
     * level unfiltered.
     */
    public Cursor selectToInstitutionColumns(String categoryCode,
                                             String sidoName,
                                             String sigunguName,
                                             String dongName,
                                             String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT * FROM " + DataBases.CreateDB.INSTITUTION_TABLE + " WHERE " + XmlMessage.CategoryCode +" = ? AND " + XmlMessage.SidoName +" LIKE ? " +
                        " AND "+XmlMessage.SigunguName+" LIKE ? " +
                        " AND "+XmlMessage.DongName+" LIKE ? " +
                        " AND "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                        " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? "
                , new String[]{categoryCode, "%"+sidoName+"%", "%"+sigunguName+"%","%"+dongName+"%", bottom, top, left, right});
    }

    /**
     * Returns one row per DongName with Address, the AVG of the text coordinates taken as numbers,
     * and COUNT. Only rows whose IsCertification and IsUsed are both '1' are counted.
     */
    public Cursor selectDongNameCount(String categoryCode, String sidoName, String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT "+XmlMessage.DongName+" AS Address, " +
                " AVG("+XmlMessage.Latitude+ ") AS "+ XmlMessage.Latitude+", " +
                "AVG("+XmlMessage.Longitude+ ") AS "+ XmlMessage.Longitude+", " +
                "COUNT(*) AS COUNT " +
                "FROM " + DataBases.CreateDB.INSTITUTION_TABLE
                + " WHERE " + XmlMessage.CategoryCode +" = ? AND " + XmlMessage.SidoName + " LIKE ? " +
                "AND " + XmlMessage.Latitude + " BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? " +
                " AND "+ XmlMessage.IsCertification+ " = '1' AND "+XmlMessage.IsUsed + " = '1'"+
                "GROUP BY "+XmlMessage.DongName, new String[]{categoryCode, "%"+sidoName+"%", bottom, top, left, right});
    }

    /**
     * This overload has no IsCertification or IsUsed condition, so its counts include uncertified
     * and unused rows.
     */
    public Cursor selectDongNameCount(String categoryCode,
                                      String sidoName,
                                      String sigunguName,
                                      String dongName,
                                      String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT "+XmlMessage.DongName+" AS Address, " +
                " AVG("+XmlMessage.Latitude+ ") AS "+ XmlMessage.Latitude+", " +
                "AVG("+XmlMessage.Longitude+ ") AS "+ XmlMessage.Longitude+", " +
                "COUNT(*) AS COUNT " +
                "FROM " + DataBases.CreateDB.INSTITUTION_TABLE
                + " WHERE " + XmlMessage.CategoryCode +" = ? AND " + XmlMessage.SidoName +" LIKE ? " +
                " AND "+XmlMessage.SigunguName+" LIKE ? " +
                " AND "+XmlMessage.DongName+" LIKE ? " +
                " AND "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? " +
                "GROUP BY "+XmlMessage.DongName, new String[]{categoryCode, "%"+sidoName+"%", "%"+sigunguName+"%", "%"+dongName+"%", bottom, top, left, right});
    }

    /**
     * Same shape as selectDongNameCount with one sido filter, but grouped per SigunguName; only
     * certified, used rows are counted.
     */
    public Cursor selectSigunguNameCount(String categoryCode, String sidoName, String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT "+XmlMessage.SigunguName+"  AS Address, " +
                " AVG("+XmlMessage.Latitude+ ") AS "+ XmlMessage.Latitude+", " +
                "AVG("+XmlMessage.Longitude+ ") AS "+ XmlMessage.Longitude+", " +
                "COUNT(*) AS COUNT " +
                "FROM " + DataBases.CreateDB.INSTITUTION_TABLE
                + " WHERE " + XmlMessage.CategoryCode +" = ? AND " + XmlMessage.SidoName + " LIKE ? " +
                "AND " + XmlMessage.Latitude + " BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? " +
                " AND "+ XmlMessage.IsCertification+ " = '1' AND "+XmlMessage.IsUsed + " = '1'"+
                " GROUP BY "+XmlMessage.SigunguName, new String[]{categoryCode, "%"+sidoName+"%", bottom, top, left, right});
    }

    /**
     * Grouped per SigunguName with all three names as substring filters; there is no certification
     * or used condition here.
     */
    public Cursor selectSigunguNameCount(String categoryCode,
                                         String sidoName,
                                         String sigunguName,
                                         String dongName,
                                         String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT "+XmlMessage.SigunguName+" AS Address, " +
                " AVG("+XmlMessage.Latitude+ ") AS "+ XmlMessage.Latitude+", " +
                "AVG("+XmlMessage.Longitude+ ") AS "+ XmlMessage.Longitude+", " +
                "COUNT(*) AS COUNT " +
                "FROM " + DataBases.CreateDB.INSTITUTION_TABLE
                + " WHERE " + XmlMessage.CategoryCode +" = ? AND " + XmlMessage.SidoName +" LIKE ? " +
                " AND "+XmlMessage.SigunguName+" LIKE ? " +
                " AND "+XmlMessage.DongName+" LIKE ? " +
                " AND "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? " +
                "GROUP BY "+XmlMessage.SigunguName, new String[]{categoryCode, "%"+sidoName+"%", "%"+sigunguName+"%", "%"+dongName+"%", bottom, top, left, right});
    }

    /**
     * One row per SidoName; with the LIKE filter, several sido names can match one argument, each
     * giving its own row.
     */
    public Cursor selectSidoNameCount(String categoryCode, String sidoName, String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT "+XmlMessage.SidoName+" AS Address, " +
                " AVG("+XmlMessage.Latitude+ ") AS "+ XmlMessage.Latitude+", " +
                "AVG("+XmlMessage.Longitude+ ") AS "+ XmlMessage.Longitude+", " +
                "COUNT(*) AS COUNT " +
                "FROM " + DataBases.CreateDB.INSTITUTION_TABLE
                + " WHERE " + XmlMessage.CategoryCode +" = ? AND " + XmlMessage.SidoName + " LIKE ? " +
                "AND " + XmlMessage.Latitude + " BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? "+
                " AND "+ XmlMessage.IsCertification+ " = '1' AND "+XmlMessage.IsUsed + " = '1'"+
                " GROUP BY "+XmlMessage.SidoName, new String[]{categoryCode, "%"+sidoName+"%", bottom, top, left, right});
    }

    /**
     * Grouped per SidoName with all three substring filters and no certification or used
     * condition.
     */
    public Cursor selectSidoNameCount(String categoryCode,
                                      String sidoName,
                                      String sigunguName,
                                      String dongName,
                                      String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT "+XmlMessage.SidoName+" AS Address, " +
                " AVG("+XmlMessage.Latitude+ ") AS "+ XmlMessage.Latitude+", " +
                "AVG("+XmlMessage.Longitude+ ") AS "+ XmlMessage.Longitude+", " +
                "COUNT(*) AS COUNT " +
                "FROM " + DataBases.CreateDB.INSTITUTION_TABLE
                + " WHERE " + XmlMessage.CategoryCode +" = ? AND " + XmlMessage.SidoName +" LIKE ? " +
                " AND "+XmlMessage.SigunguName+" LIKE ? " +
                " AND "+XmlMessage.DongName+" LIKE ? " +
                " AND "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? " +
                "GROUP BY "+XmlMessage.SidoName, new String[]{categoryCode, "%"+sidoName+"%", "%"+sigunguName+"%", "%"+dongName+"%", bottom, top, left, right});
    }

    /**
     * The first 7 characters of ADongCode are compared, so equalsCode must be exactly 7 characters
     * to match anything; results are grouped per DongName, with no certification filter.
     */
    public Cursor selectEqualsDongCodeCount(String categoryCode,
                                            String equalsCode,
                                            String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT "+XmlMessage.DongName+" AS Address, " +
                " AVG("+XmlMessage.Latitude+ ") AS "+ XmlMessage.Latitude+", " +
                "AVG("+XmlMessage.Longitude+ ") AS "+ XmlMessage.Longitude+", " +
                "COUNT(*) AS COUNT " +
                "FROM " + DataBases.CreateDB.INSTITUTION_TABLE
                + " WHERE " + XmlMessage.CategoryCode +" = ? AND " +
                " "+"SubStr("+XmlMessage.ADongCode+",1,7) = ? " +
                " AND "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? " +
                "GROUP BY "+XmlMessage.DongName, new String[]{categoryCode, equalsCode, bottom, top, left, right});
    }

    /**
     * Compares a 5-character ADongCode prefix and groups per SigunguName; a longer or shorter
     * equalsCode matches no row.
     */
    public Cursor selectEqualsSigunguCodeCount(String categoryCode,
                                               String equalsCode,
                                               String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT "+XmlMessage.SigunguName+" AS Address, " +
                " AVG("+XmlMessage.Latitude+ ") AS "+ XmlMessage.Latitude+", " +
                "AVG("+XmlMessage.Longitude+ ") AS "+ XmlMessage.Longitude+", " +
                "COUNT(*) AS COUNT " +
                "FROM " + DataBases.CreateDB.INSTITUTION_TABLE
                + " WHERE " + XmlMessage.CategoryCode +" = ? AND " +
                " "+"SubStr("+XmlMessage.ADongCode+",1,5) = ? " +
                " AND "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? " +
                "GROUP BY "+XmlMessage.SigunguName, new String[]{categoryCode, equalsCode, bottom, top, left, right});
    }

    /**
     * Matches on the first 2 characters of ADongCode and yields one row per SidoName.
     */
    public Cursor selectEqualsSidoCodeCount(String categoryCode,
                                            String equalsCode,
                                            String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT "+XmlMessage.SidoName+" AS Address, " +
                " AVG("+XmlMessage.Latitude+ ") AS "+ XmlMessage.Latitude+", " +
                "AVG("+XmlMessage.Longitude+ ") AS "+ XmlMessage.Longitude+", " +
                "COUNT(*) AS COUNT " +
                "FROM " + DataBases.CreateDB.INSTITUTION_TABLE
                + " WHERE " + XmlMessage.CategoryCode +" = ? AND " +
                " "+"SubStr("+XmlMessage.ADongCode+",1,2) = ? " +
                " AND "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? " +
                "GROUP BY "+XmlMessage.SidoName, new String[]{categoryCode, equalsCode, bottom, top, left, right});
    }

    /**
     * Every certified and used row, with no category or box filter.
     */
    public Cursor selectToInstitutionNewAllColumns(){
        return mDB.rawQuery("SELECT * FROM " + DataBases.CreateDB.INSTITUTION_TABLE + " WHERE "+XmlMessage.IsCertification+ " = '1' AND "+XmlMessage.IsUsed + " = '1' ", new String[]{});
    }

    /**
     * getDoInsert uses this full scan only to test whether the table is empty.
     */
    public Cursor selectToInstitutionAllColumns() {
        return mDB.query(DataBases.CreateDB.INSTITUTION_TABLE, null, null, null, null, null, null);
    }

    /**
     * Every stored subway row, as left by the last successful insertToSubway.
     */
    public Cursor selectToSubwayAllColumns() {
        return mDB.query(DataBases.CreateDB.SUBWAY_TABLE, null, null, null, null, null, null);
    }

    /**
     * Fixed arguments: category "1" and ADongCode prefix "11". Only the ADongCode column is
     * returned.
     */
    public Cursor test(){
        return mDB.rawQuery("SELECT ADongCode FROM " + DataBases.CreateDB.INSTITUTION_TABLE + " WHERE "+XmlMessage.CategoryCode + " = ? AND "+"SubStr("+XmlMessage.ADongCode+",1,2) = ?", new String[]{"1","11"});
    }

    /**
     * Uses insert or replace on the InstitutionSeq key: a row with a stored seq deletes and
     * replaces the old one. Premium is not in the column list, so a replaced row falls back to the
     * default '0'; for example, seq 42 stored with Premium '1' reads '0' after reinsertion. A seq
     * that becomes non-integer text such as "null" cannot go into the integer key, so the batch
     * rolls back.
     */
    public void newInsertToInstitution(ArrayList<HashMap<Object, Object>> data) {
        try {
            mDB.beginTransaction();

            for (int i = 0; i < data.size(); i++) {
                String strInstitutionSeq = data.get(i).get(XmlMessage.InstitutionSeq) + "";
                String strInstitutionName = data.get(i).get(XmlMessage.InstitutionName) + "";
                String strCategoryCode = data.get(i).get(XmlMessage.CategoryCode) + "";
                String strSidoName = data.get(i).get(XmlMessage.SidoName) + "";
                String strSigunguName = data.get(i).get(XmlMessage.SigunguName) + "";
                String strDongName = data.get(i).get(XmlMessage.DongName) + "";
                String strLatitude = data.get(i).get(XmlMessage.Latitude) + "";
                String strLongitude = data.get(i).get(XmlMessage.Longitude) + "";
                String strDistance = data.get(i).get(XmlMessage.Distance) + "";
                String strServiceCode = data.get(i).get(XmlMessage.ServiceCode) + "";
                String strADongCode = data.get(i).get(XmlMessage.ADongCode) + "";
                String strRepresentImageUrl = data.get(i).get(XmlMessage.RepresentImageUrl) + "";
                String strUpdateDate = data.get(i).get(XmlMessage.UpdateDate) + "";
                String strCertification = data.get(i).get(XmlMessage.IsCertification) + "";
                String strIsUsed = data.get(i).get(XmlMessage.IsUsed) + "";

                // There are 15 placeholders; unlike insertToInstitution, ServiceCode comes 4th and
                // UpdateDate 12th, so the binds below follow this order, not the other method's.
                SQLiteStatement mStatement = mDB.compileStatement("insert or replace into " +
                        DataBases.CreateDB.INSTITUTION_TABLE +
                        " (" + XmlMessage.InstitutionSeq + "," +
                        XmlMessage.InstitutionName + "," +
                        XmlMessage.CategoryCode + "," +
                        XmlMessage.ServiceCode + "," +
                        XmlMessage.SidoName + "," +
                        XmlMessage.SigunguName + "," +
                        XmlMessage.Distance + "," +
                        XmlMessage.DongName + "," +
                        XmlMessage.Latitude + "," +
                        XmlMessage.Longitude + "," +
                        XmlMessage.ADongCode + "," +
                        XmlMessage.UpdateDate + "," +
                        XmlMessage.IsCertification + "," +
                        XmlMessage.IsUsed + "," +
                        XmlMessage.RepresentImageUrl + ")" +
                        " values " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
                mStatement.clearBindings();
                mStatement.bindString(1, strInstitutionSeq);
                mStatement.bindString(2, strInstitutionName);
                mStatement.bindString(3, strCategoryCode);
                mStatement.bindString(4, strServiceCode);
                mStatement.bindString(5, strSidoName);
                mStatement.bindString(6, strSigunguName);
                mStatement.bindString(7, strDistance);
                mStatement.bindString(8, strDongName);
                mStatement.bindString(9, strLatitude);
                mStatement.bindString(10, strLongitude);
                mStatement.bindString(11, strADongCode);
                mStatement.bindString(12, strUpdateDate);
                mStatement.bindString(13, strCertification);
                mStatement.bindString(14, strIsUsed);
                mStatement.bindString(15, strRepresentImageUrl);
                mStatement.executeInsert();
                }

            // As in insertToInstitution, a failure in any row leaves none of this call's rows
            // stored.
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            CustomLog.d("fail => " + e.getMessage());
        } finally {
            mDB.endTransaction();
        }
    }

    /**
     * Returns a single row. UpdateDate is text, so max picks the latest date only if every value
     * uses the same sortable fixed-width format. On an empty table, TotalCount is 0 and UpdateDate
     * is null.
     */
    public Cursor getRecentlyDate(){
        return mDB.rawQuery("SELECT COUNT(*) AS TotalCount, max("+XmlMessage.UpdateDate+") AS UpdateDate"+
                                " FROM " + DataBases.CreateDB.INSTITUTION_TABLE, null);
    }

    /**
     * No category filter: every certified, used row inside the box, bound as bottom, top, left,
     * right.
     */
    public Cursor selectNewInstitutionInfoByCode(String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT * FROM " + DataBases.CreateDB.INSTITUTION_TABLE + " WHERE " +
                 " "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? " +
                "AND "+ XmlMessage.IsCertification+ " = '1' AND "+XmlMessage.IsUsed + " = '1'", new String[]{bottom, top, left, right});
    }
    /**
     * Same certified, used and box filter as selectNewInstitutionInfoByCode, plus an exact
     * CategoryCode match.
     */
    public Cursor selectNewInstitutionInfoByType(String categoryCode, String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT * FROM " + DataBases.CreateDB.INSTITUTION_TABLE + " WHERE "+XmlMessage.CategoryCode + " = ? " +
                " AND "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? " +
                "AND "+ XmlMessage.IsCertification+ " = '1' AND "+XmlMessage.IsUsed + " = '1'", new String[]{categoryCode, bottom, top, left, right});
    }

    /**
     * Despite the name, this filters by a SidoName substring, not by ADongCode. It groups per
     * DongName and counts only certified, used rows.
     */
    public Cursor selectNewEqualsDongCodeCount(String categoryCode, String sidoName, String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT "+XmlMessage.DongName+" AS Address, " +
                " AVG("+XmlMessage.Latitude+ ") AS "+ XmlMessage.Latitude+", " +
                "AVG("+XmlMessage.Longitude+ ") AS "+ XmlMessage.Longitude+", " +
                "COUNT(*) AS COUNT " +
                "FROM " + DataBases.CreateDB.INSTITUTION_TABLE
                + " WHERE " + XmlMessage.CategoryCode +" = ? AND " +
                XmlMessage.SidoName +" LIKE ? " +
                " AND "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? " +
                "AND "+ XmlMessage.IsCertification+ " = '1' AND "+XmlMessage.IsUsed + " = '1' "+
                "GROUP BY "+XmlMessage.DongName, new String[]{categoryCode, "%"+sidoName+"%", bottom, top, left, right});
    }

    /**
     * Filters by a SidoName substring and groups per SigunguName, counting only certified, used
     * rows.
     */
    public Cursor selectNewEqualsSigunguCodeCount(String categoryCode, String sidoName, String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT "+XmlMessage.SigunguName+" AS Address, " +
                " AVG("+XmlMessage.Latitude+ ") AS "+ XmlMessage.Latitude+", " +
                "AVG("+XmlMessage.Longitude+ ") AS "+ XmlMessage.Longitude+", " +
                "COUNT(*) AS COUNT " +
                "FROM " + DataBases.CreateDB.INSTITUTION_TABLE
                + " WHERE " + XmlMessage.CategoryCode +" = ? AND " +
                XmlMessage.SidoName +" LIKE ? " +
                " AND "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? " +
                "AND "+ XmlMessage.IsCertification+ " = '1' AND "+XmlMessage.IsUsed + " = '1' "+
                "GROUP BY "+XmlMessage.SigunguName, new String[]{categoryCode, "%"+sidoName+"%", bottom, top, left, right});
    }

    /**
     * Filters by a SidoName substring and groups per SidoName, counting only certified, used rows.
     */
    public Cursor selectNewEqualsSidoCodeCount(String categoryCode, String sidoName, String top, String right, String bottom, String left) {
        return mDB.rawQuery("SELECT "+XmlMessage.SidoName+" AS Address, " +
                " AVG("+XmlMessage.Latitude+ ") AS "+ XmlMessage.Latitude+", " +
                "AVG("+XmlMessage.Longitude+ ") AS "+ XmlMessage.Longitude+", " +
                "COUNT(*) AS COUNT " +
                "FROM " + DataBases.CreateDB.INSTITUTION_TABLE
                + " WHERE " + XmlMessage.CategoryCode +" = ? AND " +
                XmlMessage.SidoName +" LIKE ? " +
                " AND "+XmlMessage.Latitude+" BETWEEN ? AND ? " +
                " AND "+XmlMessage.Longitude+ " BETWEEN ? AND ? " +
                "AND "+ XmlMessage.IsCertification+ " = '1' AND "+XmlMessage.IsUsed + " = '1' "+
                "GROUP BY "+XmlMessage.SidoName, new String[]{categoryCode, "%"+sidoName+"%", bottom, top, left, right});
    }

    /**
     * An inner, non-static class, so onCreate can clear the enclosing instance's doInsert.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            /* 만들어진 DataBase가 없거나 버전이 다르다면 자동으로 onCreate() 호출 하여 table 생성 */
            doInsert = false;
            CustomLog.d("onCreate() doInsert -> " + doInsert);
            // The tables are created only here, which is why doInsert is set false just above: new
            // tables start empty.
            db.execSQL(DataBases.CreateDB.CREATE_INSTITUTION);
            db.execSQL(DataBases.CreateDB.CREATE_SUBWAY);
        }

        /**
         * Called when the stored version is lower than DATABASE_VERSION. It drops both tables,
         * losing every row, and then runs onCreate, which recreates them and clears doInsert.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            CustomLog.d("onUpgrade Database table");
            // Version 업그레이드시 Table을 삭제하고 새로 생성
            db.execSQL("DROP TABLE IF EXISTS " + DataBases.CreateDB.INSTITUTION_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DataBases.CreateDB.SUBWAY_TABLE);
            onCreate(db);
        }
    }
}
