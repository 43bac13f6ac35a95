/*
 * Runs the start-up and sign-in requests against a BackendServer that the base class starts fresh
 * for each test. Expected values therefore come from the server's starting rows: 40 institutions,
 * five categories, and a first new user numbered 4. List replies are parsed into HashMaps keyed by
 * XmlMessage constants. Result replies are parsed into Object arrays holding the fail text at
 * index 0, the success flag at 1 and a returned value at 2.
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

/** The splash chain's requests and the sign-in: institutions, stations, categories, services, users. */
@RunWith(RobolectricTestRunner.class)
public class BackendStartTest extends BackendTestBase {

    /**
     * The date is the client's last cache update. "-1" asks for every row; a real time asks only
     * for rows changed after it.
     */
    private List<HashMap<Object, Object>> institutionCheck(String updateDate) throws InterruptedException {
        return xmlMessage.recvNewInstitutionListModel(post(XmlMessage.InstitutionCheck, xmlMessage.sendDBDateModel(updateDate)));
    }

    @Test
    public void institutionCheckSendsEveryRowForAnEmptyCacheWithItsAreaNames() throws Exception {
        List<HashMap<Object, Object>> rows = institutionCheck("-1");

        // All 40 institutions come back. The first one has its sido, sigungu and dong names filled
        // in alongside its codes.
        assertEquals(40, rows.size());
        HashMap<Object, Object> first = rows.get(0);
        assertEquals("true", first.get(XmlMessage.IsResult));
        assertEquals("압구정행복요양원", first.get(XmlMessage.InstitutionName));
        assertEquals("서울특별시", first.get(XmlMessage.SidoName));
        assertEquals("강남구", first.get(XmlMessage.SigunguName));
        assertEquals("압구정동", first.get(XmlMessage.DongName));
        // Only the prefix is checked, so the code may carry further digits.
        assertTrue(((String) first.get(XmlMessage.ADongCode)).startsWith("1123052"));
        assertEquals("inst1_1.png", first.get(XmlMessage.RepresentImageUrl));
    }

    @Test
    public void institutionCheckSendsOnlyRowsChangedSinceTheDateAnd0000WhenNone() throws Exception {
        List<HashMap<Object, Object>> rows = institutionCheck("2024-07-02 10:00:00");

        // Only institutions 38, 39 and 40 changed after the given time. Collecting them into a set
        // checks membership without depending on their order.
        Set<Object> seqs = new HashSet<>();
        for (HashMap<Object, Object> row : rows) seqs.add(row.get(XmlMessage.InstitutionSeq));
        assertEquals(Set.of("38", "39", "40"), seqs);
        // changed rows go out even when no longer in use, so the cache can hide them
        assertEquals("0", rows.get(1).get(XmlMessage.IsUsed));

        // A time later than every change yields a single row with IsResult "false" and a FailText
        // starting 0000/.
        HashMap<Object, Object> none = institutionCheck("2024-07-05 10:00:00").get(0);
        assertEquals("false", none.get(XmlMessage.IsResult));
        assertTrue(((String) none.get(XmlMessage.FailText)).startsWith("0000/"));
    }

    @Test
    public void subwayCategoryAndServiceListsAnswerTheEmptyRequest() throws Exception {
        // All three list requests send the same empty body built by sendBasicModel.
        List<HashMap<Object, Object>> stations = xmlMessage.recvSubWayModel(post(XmlMessage.GetSubWayList, xmlMessage.sendBasicModel()));
        List<HashMap<Object, Object>> categories = xmlMessage.recvCategoryModel(post(XmlMessage.GetCategoryInfo, xmlMessage.sendBasicModel()));
        List<HashMap<Object, Object>> services = xmlMessage.recvServiceModel(post(XmlMessage.GetServiceCode, xmlMessage.sendBasicModel()));

        assertEquals("true", stations.get(0).get(XmlMessage.IsResult));
        Set<Object> gangnamLines = new HashSet<>();
        for (HashMap<Object, Object> station : stations) {
            if (station.get(XmlMessage.SubWayName).equals("강남")) gangnamLines.add(station.get(XmlMessage.SubWayLine));
        }
        assertEquals(Set.of("2", "신분당"), gangnamLines);

        List<Object> codes = new ArrayList<>();
        for (HashMap<Object, Object> category : categories) codes.add(category.get(XmlMessage.CategoryCode));
        // Categories come back in code order, 1 to 5.
        assertEquals(List.of("1", "2", "3", "4", "5"), codes);
        assertEquals("교육원", categories.get(4).get(XmlMessage.CategoryName));
        // Every service must name one of the listed category codes, so no service points at a
        // category the client would not know.
        for (HashMap<Object, Object> service : services) {
            assertTrue(codes.contains(service.get(XmlMessage.CategoryCode)));
            assertEquals("true", service.get(XmlMessage.IsResult));
        }
    }

    @Test
    public void userCheckFindsTheDecryptedNormalisedPhoneAndKeepsThePushKey() throws Exception {
        // The phone is sent in +82, space and dash form. Finding user 1 with it shows that the
        // server normalises the number before matching.
        Object[] known = xmlMessage.recvResultModel(post(XmlMessage.UserCheck, xmlMessage.sendAuth("+82 10-1234-5678", "token-a", "")));
        Object[] unknown = xmlMessage.recvResultModel(post(XmlMessage.UserCheck, xmlMessage.sendAuth("01000000000", "token-b", "")));

        assertEquals(true, known[1]);
        // A match returns the UserSeq at index 2, and the push key sent with the check is stored
        // in that user's row.
        assertEquals("1", known[2]);
        assertEquals("token-a", server.find("User", "UserSeq", "1").get("PushKey"));
        assertEquals(false, unknown[1]);
        // An unknown phone fails with a fail text starting 01, and no seq is returned.
        assertTrue(((String) unknown[0]).startsWith("01"));
    }

    @Test
    public void userInsertGivesANewUserSeqAndRefusesAKnownPhoneAsDuplicate() throws Exception {
        // The number is inserted with dashes, then checked and re-inserted without them. All three
        // calls must resolve to the same number, so the duplicate check works on the normalised
        // phone.
        Object[] inserted = xmlMessage.recvResultModel(post(XmlMessage.UserInsert, xmlMessage.sendAuth("010-7777-8888", "token", "")));
        Object[] checked = xmlMessage.recvResultModel(post(XmlMessage.UserCheck, xmlMessage.sendAuth("01077778888", "token", "")));
        Object[] again = xmlMessage.recvResultModel(post(XmlMessage.UserInsert, xmlMessage.sendAuth("01077778888", "token", "")));

        assertEquals(true, inserted[1]);
        // The new row gets UserSeq 4, and the following check finds that same seq.
        assertEquals("4", inserted[2]);
        assertEquals("4", checked[2]);
        assertEquals(false, again[1]);
        assertTrue(((String) again[0]).contains("중복"));
    }
}
