/*
 * Exercises DbOpenHelper against Robolectric's SQLite: each test inserts hand-built rows keyed by
 * XmlMessage names and reads the cursors back. The institution helper builds one row map.
 * insertInstitutions loads nine rows, where seqs 1 to 3 meet every filter and each other row
 * breaks exactly one. The column and counts helpers drain a cursor and close it, returning a list
 * or an address-to-count map. The map box is passed to every query as top, right, bottom and left
 * strings.
 */
package com.garvilix.santamaria.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.garvilix.santamaria.linkage.XmlMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DbOpenHelperTest {

    /** The box as the map screens pass it: top and right from the north-east corner, bottom and left from the south-west. */
    private static final String TOP = "37.55", RIGHT = "127.10", BOTTOM = "37.45", LEFT = "127.00";

    /**
     * Opened before and closed after every test, so no cursor may outlive the test that made it.
     */
    private DbOpenHelper db;

    @Before
    public void open() {
        db = new DbOpenHelper(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * certifiedAndUsed packs two flags: its first character becomes IsCertification and the rest
     * becomes IsUsed. For example, "01" is uncertified but used. It needs at least one character,
     * or substring throws.
     */
    private static HashMap<Object, Object> institution(String seq, String category, String sido, String sigungu, String dong,
                                                       String latitude, String longitude, String certifiedAndUsed) {
        HashMap<Object, Object> row = new HashMap<Object, Object>();
        String[] keys = {XmlMessage.InstitutionSeq, XmlMessage.CategoryCode, XmlMessage.SidoName, XmlMessage.SigunguName,
                XmlMessage.DongName, XmlMessage.Latitude, XmlMessage.Longitude, XmlMessage.IsCertification, XmlMessage.IsUsed};
        String[] values = {seq, category, sido, sigungu, dong, latitude, longitude, certifiedAndUsed.substring(0, 1),
                certifiedAndUsed.substring(1)};
        for (int i = 0; i < keys.length; i++) {
            row.put(keys[i], values[i]);
        }
        row.put(XmlMessage.InstitutionName, "기관" + seq);
        row.put(XmlMessage.ServiceCode, "1,4");
        row.put(XmlMessage.Distance, "1.2");
        // Rows in 역삼동 get code 1123064 and all others 1123051, so selectAllCenterInfo can be
        // checked by dong code.
        row.put(XmlMessage.ADongCode, dong.equals("역삼동") ? "1123064" : "1123051");
        // The month is built from seq, so seq 9 carries the greatest UpdateDate string of the nine
        // rows.
        row.put(XmlMessage.UpdateDate, "2024-0" + seq + "-01 09:00:00");
        row.put(XmlMessage.RepresentImageUrl, seq + ".jpg");
        return row;
    }

    /** Seqs 1-3 certified and used in category 1 inside the box; each other row fails one condition. */
    private void insertInstitutions() {
        // Seqs 4 and 5 fail certification or use; 6 is category 2; 7 lies below BOTTOM and 8
        // beyond RIGHT. Seq 9 sits inside the box but in another sido.
        db.newInsertToInstitution(new ArrayList<HashMap<Object, Object>>(Arrays.asList(
                institution("1", "1", "서울특별시", "강남구", "역삼동", "37.50", "127.03", "11"),
                institution("2", "1", "서울특별시", "강남구", "삼성동", "37.51", "127.06", "11"),
                institution("3", "1", "서울특별시", "서초구", "서초동", "37.49", "127.01", "11"),
                institution("4", "1", "서울특별시", "강남구", "역삼동", "37.50", "127.04", "01"),
                institution("5", "1", "서울특별시", "강남구", "역삼동", "37.50", "127.04", "10"),
                institution("6", "2", "서울특별시", "강남구", "역삼동", "37.50", "127.03", "11"),
                institution("7", "1", "서울특별시", "강남구", "역삼동", "37.40", "127.03", "11"),
                institution("8", "1", "서울특별시", "강남구", "역삼동", "37.50", "127.30", "11"),
                institution("9", "1", "경기도", "과천시", "중앙동", "37.46", "127.05", "11"))));
    }

    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<String>();
        // Starts from before the first row, so every row is read. The cursor is closed afterwards
        // and must not be reused.
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(name)));
        }
        cursor.close();
        return values;
    }

    /** Address to COUNT of a grouped query. */
    private static TreeMap<String, String> counts(Cursor cursor) {
        TreeMap<String, String> counts = new TreeMap<String, String>();
        while (cursor.moveToNext()) {
            // COUNT is read as a string so that it compares equal to the expected maps.
            counts.put(cursor.getString(cursor.getColumnIndex(XmlMessage.Address)), cursor.getString(cursor.getColumnIndex("COUNT")));
        }
        cursor.close();
        return counts;
    }

    @Test
    public void institutionsAreReplacedBySeqAndABrokenBatchLeavesNoRow() {
        insertInstitutions();
        HashMap<Object, Object> renamed = institution("2", "1", "서울특별시", "강남구", "삼성동", "37.51", "127.06", "11");
        renamed.put(XmlMessage.InstitutionName, "새 이름");
        HashMap<Object, Object> noSeq = institution("10", "1", "서울특별시", "강남구", "삼성동", "37.51", "127.06", "11");
        noSeq.remove(XmlMessage.InstitutionSeq);
        // Re-inserting seq 2 with a new name replaces that row rather than adding one.
        db.newInsertToInstitution(new ArrayList<HashMap<Object, Object>>(Arrays.asList(renamed)));
        // The batch holds seq 11 and a row without a seq; neither is kept, and the count stays at
        // 9.
        db.newInsertToInstitution(new ArrayList<HashMap<Object, Object>>(Arrays.asList(
                institution("11", "1", "서울특별시", "강남구", "삼성동", "37.51", "127.06", "11"), noSeq)));

        Cursor cursor = db.selectToInstitutionAllColumns();
        assertEquals(9, cursor.getCount());
        // Position 1 holds seq 2 in this query's order, so every field of the renamed row is
        // checked there.
        cursor.moveToPosition(1);
        for (Object key : renamed.keySet()) {
            assertEquals(key.toString(), renamed.get(key), cursor.getString(cursor.getColumnIndex(key.toString())));
        }
        cursor.close();
    }

    @Test
    public void recentlyDateIsTheLatestUpdateDate() {
        // Even on an empty table, the aggregate query returns one row: TotalCount is 0 and
        // UpdateDate is null.
        Cursor empty = db.getRecentlyDate();
        empty.moveToFirst();
        assertEquals(0, empty.getInt(empty.getColumnIndex(XmlMessage.TotalCount)));
        assertNull(empty.getString(empty.getColumnIndex(XmlMessage.UpdateDate)));
        empty.close();

        insertInstitutions();
        Cursor recent = db.getRecentlyDate();
        recent.moveToFirst();
        assertEquals(9, recent.getInt(recent.getColumnIndex(XmlMessage.TotalCount)));
        // The latest value is the greatest UpdateDate, which belongs to seq 9.
        assertEquals("2024-09-01 09:00:00", recent.getString(recent.getColumnIndex(XmlMessage.UpdateDate)));
        recent.close();
    }

    @Test
    public void theSubwayTableHoldsTheLastListSent() {
        HashMap<Object, Object> station = new HashMap<Object, Object>();
        station.put(XmlMessage.SubWayType, "서울");
        station.put(XmlMessage.SubWayName, "강남");
        station.put(XmlMessage.SubWayLine, "2");
        station.put(XmlMessage.Latitude, "37.4979");
        station.put(XmlMessage.Longitude, "127.0276");
        ArrayList<HashMap<Object, Object>> stations = new ArrayList<HashMap<Object, Object>>(Arrays.asList(station));
        // Sending the same list twice still leaves a single row.
        db.insertToSubway(stations);
        db.insertToSubway(stations);

        Cursor cursor = db.selectToSubwayAllColumns();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        for (String key : new String[]{XmlMessage.SubWayType, XmlMessage.SubWayName, XmlMessage.SubWayLine,
                XmlMessage.Latitude, XmlMessage.Longitude}) {
            assertEquals(station.get(key), cursor.getString(cursor.getColumnIndex(key)));
        }
        cursor.close();
    }

    @Test
    public void boxQueriesKeepTheirCategoryInsideTheBox() {
        insertInstitutions();
        // This query drops only the uncertified or unused seqs 4 and 5; category, box and sido are
        // not filtered.
        assertEquals(Arrays.asList("1", "2", "3", "6", "7", "8", "9"),
                column(db.selectToInstitutionNewAllColumns(), XmlMessage.InstitutionSeq));
        // Category 1, certified, used and inside the box, in any sido, gives seqs 1, 2, 3 and 9.
        assertEquals(Arrays.asList("1", "2", "3", "9"),
                column(db.selectNewInstitutionInfoByType("1", TOP, RIGHT, BOTTOM, LEFT), XmlMessage.InstitutionSeq));
        // The older list by name keeps uncertified and unused rows.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"),
                column(db.selectToInstitutionColumns("1", "서울", TOP, RIGHT, BOTTOM, LEFT), XmlMessage.InstitutionSeq));
        // Matching dong code 1123064 keeps the 역삼동 rows of category 1 inside the box, including
        // the uncertified 4 and unused 5.
        assertEquals(Arrays.asList("1", "4", "5"),
                column(db.selectAllCenterInfo("1", "1123064", TOP, RIGHT, BOTTOM, LEFT), XmlMessage.InstitutionSeq));
        // The partial code 11230 matches nothing, so the dong code is compared whole, not as a
        // prefix.
        assertEquals(0, db.selectAllCenterInfo("1", "11230", TOP, RIGHT, BOTTOM, LEFT).getCount());
    }

    @Test
    public void areaCountsGroupCertifiedRowsOfTheSidoByName() {
        insertInstitutions();
        // TreeMaps make the equality checks independent of the order of grouped rows.
        TreeMap<String, String> sido = new TreeMap<String, String>();
        sido.put("서울특별시", "3");
        TreeMap<String, String> sigungu = new TreeMap<String, String>();
        sigungu.put("강남구", "2");
        sigungu.put("서초구", "1");
        TreeMap<String, String> dong = new TreeMap<String, String>();
        dong.put("삼성동", "1");
        dong.put("서초동", "1");
        dong.put("역삼동", "1");

        // The short name 서울 selects the 서울특별시 rows and leaves out 경기도. Only the three rows that
        // are certified, used, category 1 and inside the box are counted.
        assertEquals(sido, counts(db.selectNewEqualsSidoCodeCount("1", "서울", TOP, RIGHT, BOTTOM, LEFT)));
        assertEquals(sido, counts(db.selectSidoNameCount("1", "서울", TOP, RIGHT, BOTTOM, LEFT)));
        assertEquals(sigungu, counts(db.selectNewEqualsSigunguCodeCount("1", "서울", TOP, RIGHT, BOTTOM, LEFT)));
        assertEquals(sigungu, counts(db.selectSigunguNameCount("1", "서울", TOP, RIGHT, BOTTOM, LEFT)));
        assertEquals(dong, counts(db.selectNewEqualsDongCodeCount("1", "서울", TOP, RIGHT, BOTTOM, LEFT)));
        assertEquals(dong, counts(db.selectDongNameCount("1", "서울", TOP, RIGHT, BOTTOM, LEFT)));

        // An empty sido name applies no sido filter, which adds 경기도 with seq 9.
        sido.put("경기도", "1");
        assertEquals(sido, counts(db.selectNewEqualsSidoCodeCount("1", "", TOP, RIGHT, BOTTOM, LEFT)));
        Cursor gangnam = db.selectNewEqualsSigunguCodeCount("1", "서울", TOP, RIGHT, BOTTOM, LEFT);
        gangnam.moveToFirst();
        // The first group, 강남구, holds seqs 1 and 2, and its position is their mean:
        // (37.50+37.51)/2 = 37.505 and (127.03+127.06)/2 = 127.045.
        assertEquals(37.505, gangnam.getDouble(gangnam.getColumnIndex(XmlMessage.Latitude)), 1e-9);
        assertEquals(127.045, gangnam.getDouble(gangnam.getColumnIndex(XmlMessage.Longitude)), 1e-9);
        gangnam.close();
    }
}
