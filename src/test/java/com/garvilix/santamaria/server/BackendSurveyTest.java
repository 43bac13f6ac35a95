/*
 * Exercises care requests against a freshly started BackendServer. User 1 starts with two
 * requests: seq 1 unread (status 0) and seq 2 with status 1. User 3 starts with none. All status
 * changes go through one request whose third argument picks the action. Each test re-reads the
 * count and the list to see the effect, so it relies only on changes it made itself.
 */
package com.garvilix.santamaria.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvilix.santamaria.linkage.XmlMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/** Care requests: the unread badge, the inbox and its status changes, and a new request's recommendation. */
@RunWith(RobolectricTestRunner.class)
public class BackendSurveyTest extends BackendTestBase {

    /**
     * Index 2 holds the number of unread requests. Index 1 is false when there are none.
     */
    private Object[] surveyCount(String userSeq) throws InterruptedException {
        return xmlMessage.recvResultModel(post(XmlMessage.GetSurveyCount, xmlMessage.sendUserInfo(userSeq)));
    }

    private List<HashMap<Object, Object>> surveyList(String userSeq) throws InterruptedException {
        // Always asks for page 1.
        return xmlMessage.recvSurveyModel(post(XmlMessage.GetSurveyList, xmlMessage.sendSurveyList(userSeq, "1")));
    }

    /**
     * The leading "1" is fixed, so every update acts for user 1. Status "1" marks one request
     * read. "3" deletes the read requests and "4" deletes all of them; these bulk actions are sent
     * with "0" as the request seq.
     */
    private Object[] updateStatus(String surveySeq, String status) throws InterruptedException {
        return xmlMessage.recvResultModel(post(XmlMessage.UpdateSurveyStatus, xmlMessage.sendUpdateSurveyStatus("1", surveySeq, status)));
    }

    @Test
    public void surveyCountCountsUnreadRequestsAndAnswers1100WhenNone() throws Exception {
        Object[] unread = surveyCount("1");
        Object[] none = surveyCount("3");

        assertEquals(true, unread[1]);
        // Only seq 1 is unread, since seq 2 already has status 1.
        assertEquals("1", unread[2]);
        assertEquals(false, none[1]);
        assertTrue(((String) none[0]).startsWith("1100/"));
    }

    @Test
    public void surveyListSendsTheUsersRequestsNewestFirstWithTheirCount() throws Exception {
        List<HashMap<Object, Object>> surveys = surveyList("1");

        assertEquals(2, surveys.size());
        // Newest first: seq 2 comes before seq 1, which still points at institution 1.
        assertEquals("2", surveys.get(0).get(XmlMessage.SurveySeq));
        assertEquals("1", surveys.get(0).get(XmlMessage.Status));
        assertEquals("0", surveys.get(1).get(XmlMessage.Status));
        assertEquals("1", surveys.get(1).get(XmlMessage.InstitutionSeq));
        // SurveyCount on a row is the user's total of 2, not the unread count.
        assertEquals("2", surveys.get(0).get(XmlMessage.SurveyCount));
        assertEquals("true", surveys.get(0).get(XmlMessage.IsResult));
    }

    @Test
    public void updateSurveyStatusMarksReadThenDeletesReadThenAll() throws Exception {
        // Once seq 1 is marked read nothing is unread, so the count reply reports false.
        assertEquals(true, updateStatus("1", "1")[1]);
        assertEquals(false, surveyCount("1")[1]);

        // Both requests are read by now, so "3" removes both. That leaves an empty list whose
        // single row fails with 1000/.
        assertEquals(true, updateStatus("0", "3")[1]);
        HashMap<Object, Object> empty = surveyList("1").get(0);
        assertEquals("false", empty.get(XmlMessage.IsResult));
        assertTrue(((String) empty.get(XmlMessage.FailText)).startsWith("1000/"));

        // Seq 99 matches no request, so the update is refused with 14.
        Object[] missing = updateStatus("99", "1");
        assertEquals(false, missing[1]);
        assertTrue(((String) missing[0]).startsWith("14"));
    }

    @Test
    public void deleteAllHidesUnreadRequestsToo() throws Exception {
        // Status "4" removes seq 1 as well, even though it is still unread.
        assertEquals(true, updateStatus("0", "4")[1]);

        assertEquals("false", surveyList("1").get(0).get(XmlMessage.IsResult));
    }

    @Test
    public void insertSurveyStoresAnUnreadRequestWithAnInstitutionOfItsAreaAndService() throws Exception {
        // home care ("2"), visiting care ("5") in 가락1동: institution 10 is the one there offering it
        Object[] inserted = xmlMessage.recvResultModel(post(XmlMessage.InsertSurvey,
                xmlMessage.sendCommendModel("3", "19400101", "true", "1124058", "2", "5")));
        // User 3 had no requests, so the new one is the first row.
        HashMap<Object, Object> survey = surveyList("3").get(0);

        assertEquals(true, inserted[1]);
        // Index 2 of the insert reply is the new SurveySeq, and the list must show the same value.
        assertEquals(inserted[2], survey.get(XmlMessage.SurveySeq));
        assertEquals("0", survey.get(XmlMessage.Status));
        assertEquals("10", survey.get(XmlMessage.InstitutionSeq));
        // Only the length is checked: 19 characters, as in a yyyy-MM-dd HH:mm:ss timestamp.
        assertEquals(19, ((String) survey.get(XmlMessage.RecommendDate)).length());
        // The new request is stored unread, so user 3's unread count goes from none to 1.
        assertEquals("1", surveyCount("3")[2]);
    }

    @Test
    public void insertSurveyRefusesAnUnknownUser() throws Exception {
        Object[] refused = xmlMessage.recvResultModel(post(XmlMessage.InsertSurvey,
                xmlMessage.sendCommendModel("99", "19400101", "true", "", "1", "1")));

        assertEquals(false, refused[1]);
        // User 99 does not exist, so the request is refused with a fail text starting 13.
        assertTrue(((String) refused[0]).startsWith("13"));
    }
}
