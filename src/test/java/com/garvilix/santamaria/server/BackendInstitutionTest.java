/*
 * Posts XmlMessage requests to the test backend through BackendTestBase's post, parses the replies
 * with the app's own parsers, and pins what the seeded data must return. The search helper wraps
 * the search-list call with a fixed start position, so each test varies only the search type,
 * page, survey, areas, box and codes. Two tests read the recent-view list after a detail call, so
 * a detail request is expected to record a view as a side effect.
 */
package com.garvilix.santamaria.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvilix.santamaria.linkage.XmlMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Searches, detail screens, recent views, push and station lists. */
@RunWith(RobolectricTestRunner.class)
public class BackendInstitutionTest extends BackendTestBase {
    /**
     * This position is sent with every search.
     */
    private static final String LAT = "37.525864", LNG = "127.037498";

    private List<HashMap<Object, Object>> search(String type, String page, String surveySeq, String area1, String area2,
                                                 String top, String right, String bottom, String left, String category, String service) throws InterruptedException {
        // The third area argument is always empty. Top and right fill the first corner and bottom
        // and left the second, so the values 38.0, 127.5, 37.0, 126.5 give a box from (37.0,
        // 126.5) to (38.0, 127.5).
        return xmlMessage.recvNewInstitutionDetailModel(post(XmlMessage.GetInstitutionSearchList, xmlMessage.sendInstitutionList(
                type, LAT, LNG, page, surveySeq, area1, area2, "", top, right, bottom, left, category, service)));
    }

    private static List<Object> seqs(List<HashMap<Object, Object>> rows) {
        List<Object> seqs = new ArrayList<>();
        for (HashMap<Object, Object> row : rows) seqs.add(row.get(XmlMessage.InstitutionSeq));
        return seqs;
    }

    /** Distance in km as sent, each row no nearer than the one before; returns the last. */
    private static double assertNearestFirst(List<HashMap<Object, Object>> rows, double from) {
        for (HashMap<Object, Object> row : rows) {
            // Distance arrives as a string and is parsed for each row. The returned floor lets two
            // pages be checked as one ordered run.
            double distance = Double.parseDouble((String) row.get(XmlMessage.Distance));
            assertTrue(distance >= from);
            from = distance;
        }
        return from;
    }

    @Test
    public void mapBoxSearchSendsListedInstitutionsInPagesOf20Then0700() throws Exception {
        List<HashMap<Object, Object>> first = search("1", "1", "", "", "", "38.0", "127.5", "37.0", "126.5", "", "");
        List<HashMap<Object, Object>> second = search("1", "2", "", "", "", "38.0", "127.5", "37.0", "126.5", "", "");
        HashMap<Object, Object> past = search("1", "3", "", "", "", "38.0", "127.5", "37.0", "126.5", "", "").get(0);

        // The 33 listed institutions in the box split into 20 and 13 over two pages. Page 3 gets a
        // single failure row instead.
        assertEquals(20, first.size());
        assertEquals(13, second.size());
        assertEquals("33", first.get(0).get(XmlMessage.TotalCount));
        assertEquals("true", first.get(0).get(XmlMessage.IsResult));
        // The last distance on page 1 is the floor for page 2, so the order must hold across the
        // page break.
        assertNearestFirst(second, assertNearestFirst(first, 0));
        // uncertified (9) or unused (15) institutions are never listed
        assertTrue(!seqs(first).contains("9") && !seqs(second).contains("9") && !seqs(first).contains("15") && !seqs(second).contains("15"));
        assertEquals("false", past.get(XmlMessage.IsResult));
        assertTrue(((String) past.get(XmlMessage.FailText)).contains("0700"));
    }

    @Test
    public void mapBoxWithCategoryKeepsOnlyThatCategoryInsideTheBox() throws Exception {
        // Search type 2 with category 1 keeps only category-1 rows. The longitude check confirms
        // the box's right edge of 127.1 holds.
        List<HashMap<Object, Object>> rows = search("2", "1", "", "", "", "37.6", "127.1", "37.4", "126.9", "1", "");

        assertEquals(Set.of("1", "3", "6", "13", "18", "22", "25"), new HashSet<>(seqs(rows)));
        for (HashMap<Object, Object> row : rows) {
            assertEquals("1", row.get(XmlMessage.CategoryCode));
            assertTrue(Double.parseDouble((String) row.get(XmlMessage.Longitude)) <= 127.1);
        }
    }

    @Test
    public void areaSearchMapsTheSurveyCodesToInstitutionCodes() throws Exception {
        // RequestService 1 (facility) with Optional 3 (단기보호) is category 1, service 3
        List<HashMap<Object, Object>> rows = search("3", "1", "", "1123051", "1123052", "", "", "", "", "1", "3");

        // Area codes 1123051 and 1123052 with category 1 and service 3 must return institutions 1,
        // 3 and 22. Each row needs 3 somewhere in its ServiceCode string.
        assertEquals(Set.of("1", "3", "22"), new HashSet<>(seqs(rows)));
        for (HashMap<Object, Object> row : rows) assertTrue(((String) row.get(XmlMessage.ServiceCode)).contains("3"));
    }

    @Test
    public void surveySearchUsesTheSurveysAreasAndServiceAndRefusesAnUnknownSurvey() throws Exception {
        // Search type 0 takes its filters from survey 1, so all the others are left empty. Survey
        // 99 does not exist and gets one failure row.
        List<HashMap<Object, Object>> rows = search("0", "1", "1", "", "", "", "", "", "", "", "");
        HashMap<Object, Object> unknown = search("0", "1", "99", "", "", "", "", "", "", "", "").get(0);

        assertEquals(Set.of("1", "22"), new HashSet<>(seqs(rows)));
        assertEquals("false", unknown.get(XmlMessage.IsResult));
        assertTrue(((String) unknown.get(XmlMessage.FailText)).startsWith("07"));
    }

    @Test
    public void detailInfoSendsTheWholeInstitutionAndRecordsARecentView() throws Exception {
        HashMap<Object, Object> detail = xmlMessage.recvInstitutionInformModel(post(XmlMessage.GetInstitutionDetailInfo,
                xmlMessage.sendInstitutionInform("1", "1")));
        List<HashMap<Object, Object>> recent = xmlMessage.recvRecentSearchModel(post(XmlMessage.GetRecentSearchList, xmlMessage.sendUserInfo("1")));

        assertEquals("true", detail.get(XmlMessage.IsResult));
        assertEquals("압구정행복요양원", detail.get(XmlMessage.InstitutionName));
        assertEquals("서울특별시 강남구 압구정로 62", detail.get(XmlMessage.Address));
        assertEquals("23", detail.get(XmlMessage.ReviewCount));
        // Only the first three characters are compared, so 3.9 matches however many decimals the
        // server sends.
        assertEquals("3.9", ((String) detail.get(XmlMessage.AverageStar)).substring(0, 3));
        // Image names come back as bare file names, which the image test appends to the image URL.
        assertEquals(List.of("inst1_1.png", "inst1_2.png"), detail.get(XmlMessage.ImageUrlList));
        assertEquals("김영희", detail.get(XmlMessage.CompanyRep));
        assertEquals(List.of("1", "3", "2"), seqs(recent));
        assertEquals("압구정동", recent.get(0).get(XmlMessage.DongName));
        assertEquals("강남구", recent.get(0).get(XmlMessage.SigunguName));
    }

    @Test
    public void detailInfoOfAnUnknownInstitutionFailsWith08() throws Exception {
        HashMap<Object, Object> detail = xmlMessage.recvInstitutionInformModel(post(XmlMessage.GetInstitutionDetailInfo,
                xmlMessage.sendInstitutionInform("1", "999")));

        assertEquals("false", detail.get(XmlMessage.IsResult));
        assertTrue(((String) detail.get(XmlMessage.FailText)).startsWith("08"));
    }

    @Test
    public void detailMeasuresTheDistanceFromTheDecryptedPositionAndRecordsARecentView() throws Exception {
        HashMap<Object, Object> detail = xmlMessage.recvInstitutionDetailModel(post(XmlMessage.GetInstitutionDetail,
                xmlMessage.sendCenterDetail("5", "37.4937", "127.0574", "1")));
        List<HashMap<Object, Object>> recent = xmlMessage.recvRecentSearchModel(post(XmlMessage.GetRecentSearchList, xmlMessage.sendUserInfo("1")));

        assertEquals("5", detail.get(XmlMessage.InstitutionSeq));
        assertEquals("3", detail.get(XmlMessage.CategoryCode));
        // The position goes encrypted, so a distance under 0.5 km to institution 5 shows the
        // server decrypted it before measuring.
        assertTrue(Double.parseDouble((String) detail.get(XmlMessage.Distance)) < 0.5);
        assertEquals(List.of("inst5_1.png", "inst5_2.png", "inst5_3.png"), detail.get(XmlMessage.ImageUrlList));
        // The detail call must put institution 5 at the head of user 1's recent list.
        assertEquals("5", recent.get(0).get(XmlMessage.InstitutionSeq));
    }

    @Test
    public void pushListSendsAtMostThreePushedInstitutions() throws Exception {
        // The request has an empty body. The reply must hold exactly institutions 1, 3 and 10, in
        // that order.
        List<HashMap<Object, Object>> rows = xmlMessage.recvInstitutionModel(post(XmlMessage.GetIsPushInstitutionList, xmlMessage.sendBasicModel()));

        assertEquals(List.of("1", "3", "10"), seqs(rows));
        assertEquals("강남구", rows.get(0).get(XmlMessage.SigunguName));
    }

    @Test
    public void stationSearchSendsTheCategoryNearestFirstAndNothingFarAway() throws Exception {
        List<HashMap<Object, Object>> near = xmlMessage.recvInstitutionModel(post(XmlMessage.GetSearchSubWayList,
                xmlMessage.sendCenterList("1", "37.527072", "127.028461", "1")));
        // The far request sends the text "null" as its category and a position far from the seeded
        // institutions, and must get an empty list.
        List<HashMap<Object, Object>> far = xmlMessage.recvInstitutionModel(post(XmlMessage.GetSearchSubWayList,
                xmlMessage.sendCenterList("1", "35.1", "129.0", "null")));

        assertEquals(Set.of("1", "3", "22"), new HashSet<>(seqs(near)));
        // Rows come nearest first, and the farthest row is at most 3 km away.
        assertTrue(assertNearestFirst(near, 0) <= 3);
        // Row order follows distance, so institution 1's row is found through its index in the
        // sequence list before Premium is read.
        assertEquals("1", near.get(seqs(near).indexOf("1")).get(XmlMessage.Premium));
        assertEquals(0, far.size());
    }
}
