/*
 * Runs review, call-log, notice and licence-image requests end to end. Each helper builds a body
 * with an XmlMessage send method, posts it through BackendTestBase.post, and parses the reply with
 * the matching recv method. The base class starts a new BackendServer before every test, so counts
 * such as 23 reviews for institution 1 or 25 notices of type 1 come from the server's starting
 * rows and never from an earlier test. Result replies are Object arrays: index 0 holds the fail
 * text, index 1 the success flag and index 2 a returned value.
 */
package com.garvilix.santamaria.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.garvilix.santamaria.linkage.XmlMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

/** Reviews, call logs, notices and the user's licence images. */
@RunWith(RobolectricTestRunner.class)
public class BackendReviewNoticeTest extends BackendTestBase {

    /**
     * Asks for one page of one institution's reviews. Pages are strings counted from "1". A page
     * past the end still comes back as a one-row list, and that row's FailText reports the
     * failure.
     */
    private List<HashMap<Object, Object>> reviews(String institutionSeq, String page) throws InterruptedException {
        return xmlMessage.recvReviewModel(post(XmlMessage.GetReviewInfo, xmlMessage.sendReviewList(institutionSeq, page)));
    }

    /**
     * The parameter order is page then type, so notices("1", "4") means page 1 of type 4.
     */
    private List<HashMap<Object, Object>> notices(String page, String type) throws InterruptedException {
        return xmlMessage.recvNoticeModel(post(XmlMessage.GetNoticeList, xmlMessage.sendNoticeList(page, type)));
    }

    /**
     * The leading "1" is passed unchanged for every institution, so only institutionSeq varies
     * between calls.
     */
    private HashMap<Object, Object> detailInfo(String institutionSeq) throws InterruptedException {
        return xmlMessage.recvInstitutionInformModel(post(XmlMessage.GetInstitutionDetailInfo, xmlMessage.sendInstitutionInform("1", institutionSeq)));
    }

    @Test
    public void reviewInfoSendsPagesOf20NewestFirstThen0900() throws Exception {
        List<HashMap<Object, Object>> first = reviews("1", "1");
        List<HashMap<Object, Object>> second = reviews("1", "2");
        HashMap<Object, Object> past = reviews("1", "3").get(0);

        // Institution 1 has 23 reviews, which split into 20 on page 1 and 3 on page 2. That makes
        // page 3 past the end.
        assertEquals(20, first.size());
        assertEquals(3, second.size());
        // Newest first means the highest ReviewSeq, 23, leads page 1.
        assertEquals("23", first.get(0).get(XmlMessage.ReviewSeq));
        assertEquals("01098765432", first.get(0).get(XmlMessage.Phone));
        assertEquals("true", first.get(0).get(XmlMessage.IsResult));
        assertTrue(((String) past.get(XmlMessage.FailText)).contains("0900"));
    }

    @Test
    public void insertReviewChangesTheCountAndAverageAndRefusesABadScore() throws Exception {
        // Institution 40 starts with no reviews: its average reads 0.0 and its first page already
        // fails with 0900.
        assertEquals("0.0", detailInfo("40").get(XmlMessage.AverageStar));
        assertTrue(((String) reviews("40", "1").get(0).get(XmlMessage.FailText)).contains("0900"));

        // After a leading "1", the arguments are the institution (40), the score (4) and the text.
        // The ampersand in the text must come back unchanged through the XML round trip, as
        // checked further down.
        Object[] inserted = xmlMessage.recvResultModel(post(XmlMessage.InsertReview, xmlMessage.sendInsertReview("1", "40", "4", "좋아요 & 친절")));
        // A score of 7 is refused, with a fail text starting 12. It must leave the count and the
        // average untouched.
        Object[] refused = xmlMessage.recvResultModel(post(XmlMessage.InsertReview, xmlMessage.sendInsertReview("1", "40", "7", "")));
        HashMap<Object, Object> detail = detailInfo("40");

        assertEquals(true, inserted[1]);
        // One accepted score of 4 over one review gives 4.0. Had the 7 been stored as well, there
        // would be 2 reviews averaging (4 + 7) / 2 = 5.5.
        assertEquals("1", detail.get(XmlMessage.ReviewCount));
        assertEquals("4.0", detail.get(XmlMessage.AverageStar));
        assertEquals("좋아요 & 친절", reviews("40", "1").get(0).get(XmlMessage.Content));
        assertEquals(false, refused[1]);
        assertTrue(((String) refused[0]).startsWith("12"));
    }

    @Test
    public void setCallHistoryKeepsTheDecryptedDurationAndRefusesAnUnknownInstitution() throws Exception {
        // The third argument, "0:1:5", is the call duration. The stored CallHistory row read back
        // through server.find must hold exactly this plain value.
        Object[] kept = xmlMessage.recvResultModel(post(XmlMessage.SetCallHistory, xmlMessage.sendCallLog("1", "5", "0:1:5", "", "2024-07-10")));
        // Institution 999 does not exist among the starting rows, so this log is refused with a
        // fail text starting 04.
        Object[] refused = xmlMessage.recvResultModel(post(XmlMessage.SetCallHistory, xmlMessage.sendCallLog("1", "999", "0:0:3", "", "2024-07-10")));

        assertEquals(true, kept[1]);
        assertEquals("0:1:5", server.find("CallHistory", "InstitutionSeq", "5").get("CallDuration"));
        assertEquals(false, refused[1]);
        assertTrue(((String) refused[0]).startsWith("04"));
    }

    @Test
    public void noticeListSendsTheTypeInPagesOf20NewestFirstThen0500() throws Exception {
        List<HashMap<Object, Object>> first = notices("1", "1");
        List<HashMap<Object, Object>> second = notices("2", "1");
        HashMap<Object, Object> past = notices("3", "1").get(0);

        // Type 1 has 25 notices, which come back as 20 on page 1 and 5 on page 2. TotalCount on a
        // row gives the type's total, not the page size.
        assertEquals(20, first.size());
        assertEquals(5, second.size());
        assertEquals("25", first.get(0).get(XmlMessage.TotalCount));
        // The loop starts from a string above any real date so that the first row always passes.
        // Each later RegistDate must be no later than the one before it. String order matches date
        // order only because the dates are zero-padded yyyy-MM-dd text.
        String previous = "9999-99-99";
        for (HashMap<Object, Object> notice : first) {
            assertEquals("1", notice.get(XmlMessage.NoticeType));
            assertTrue(previous.compareTo((String) notice.get(XmlMessage.RegistDate)) >= 0);
            previous = (String) notice.get(XmlMessage.RegistDate);
        }
        // Type 4 reports its own total, 22, so totals are counted per type.
        assertEquals("22", notices("1", "4").get(0).get(XmlMessage.TotalCount));
        // Page 3 of type 1 is past the end: its one row has IsResult "false" and a FailText
        // starting 0500/.
        assertEquals("false", past.get(XmlMessage.IsResult));
        assertTrue(((String) past.get(XmlMessage.FailText)).startsWith("0500/"));
    }

    @Test
    public void noticeInfoSendsTheContentsAndFailsFor06WhenUnknown() throws Exception {
        // The NoticeSeq is taken from the type-4 list instead of being hard-coded, so the detail
        // lookup follows whatever numbers the server assigned.
        HashMap<Object, Object> listed = notices("1", "4").get(0);
        HashMap<Object, Object> info = xmlMessage.recvNoticeModel(post(XmlMessage.GetNoticeInfo,
                xmlMessage.sendBoardContentsInfo((String) listed.get(XmlMessage.NoticeSeq)))).get(0);
        // Seq 999 matches no notice. The reply is still a one-row list, and its FailText starts
        // with 06.
        HashMap<Object, Object> unknown = xmlMessage.recvNoticeModel(post(XmlMessage.GetNoticeInfo, xmlMessage.sendBoardContentsInfo("999"))).get(0);

        assertEquals("true", info.get(XmlMessage.IsResult));
        assertEquals(listed.get(XmlMessage.Title), info.get(XmlMessage.Title));
        // Only the length of Contents is checked (more than 10 characters), not its exact text.
        assertTrue(((String) info.get(XmlMessage.Contents)).length() > 10);
        assertTrue(((String) unknown.get(XmlMessage.FailText)).startsWith("06"));
    }

    @Test
    public void licenseImagesAreUploadedListedAndDeletedPerUserAndType() throws Exception {
        // The bytes include 0x00, 0xff and CR LF. Any text conversion of the upload or of the
        // Base64 reply would change them and make assertArrayEquals fail.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, '\r', '\n', 42};
        File file = File.createTempFile("license", ".png");
        Files.write(file.toPath(), image);

        // Both uploads use user 1 and licence type 2. The second replaces the first, so only one
        // row, named second.png, is listed.
        upload("1", "2", file.getPath(), "image/png", "first.png");
        upload("1", "2", file.getPath(), "image/png", "second.png");
        List<HashMap<Object, Object>> licenses = xmlMessage.recvCarePeopleLicenseModel(post(XmlMessage.GetLicenseList, xmlMessage.sendUserInfo("1")));
        // The same delete is sent twice. The first removes the row; the second finds nothing and
        // reports false.
        Object[] deleted = xmlMessage.recvResultModel(post(XmlMessage.DeleteLicenseImage, xmlMessage.sendLicenseDelete("1", "2")));
        Object[] again = xmlMessage.recvResultModel(post(XmlMessage.DeleteLicenseImage, xmlMessage.sendLicenseDelete("1", "2")));

        assertEquals(1, licenses.size());
        assertEquals("1", licenses.get(0).get(XmlMessage.UserSeq));
        assertEquals("2", licenses.get(0).get(XmlMessage.LicenseType));
        assertEquals("second.png", licenses.get(0).get(XmlMessage.AttachmentName));
        assertEquals("image/png", licenses.get(0).get(XmlMessage.AttachmentType));
        // Attachment comes back as Base64 text. Decoding it with DEFAULT must give back exactly
        // the bytes written to the file.
        assertArrayEquals(image, Base64.decode((String) licenses.get(0).get(XmlMessage.Attachment), Base64.DEFAULT));
        assertEquals(true, deleted[1]);
        assertEquals(false, again[1]);
        assertEquals(0, xmlMessage.recvCarePeopleLicenseModel(post(XmlMessage.GetLicenseList, xmlMessage.sendUserInfo("1"))).size());
    }
}
