/*
 * Checks XmlMessage in both directions: the builders that write request documents and the parsers
 * that read service replies into maps. Requests are read back with a pull parser, so field names,
 * order and text are compared exactly. Fields the service expects encrypted are compared with the
 * AEScrypt output for the same value. Reply tests build namespaced XML by hand, including
 * truncated, empty and null input, to pin the defaults each parser falls back to and how many rows
 * it returns.
 */
package com.garvilix.santamaria.linkage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.garvilix.santamaria.util.AEScrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class XmlMessageTest {

    /**
     * Test replies declare this namespace under the prefix a, while other replies use no prefix at
     * all, so the parsers are shown to match on element names either way.
     */
    private static final String NS = "http://schemas.datacontract.org/2004/07/SumatraService.Model";
    private final XmlMessage xmlMessage = new XmlMessage();

    /** Asserts that the request is a VPREQ document holding exactly these name/text pairs, in order. */
    private static void assertFields(StringWriter request, String... pairs) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(request.toString()));
        List<String> found = new ArrayList<String>();
        // Depth 1 is the root, which must be VPREQ. Each deeper start tag appends its name and an
        // empty text slot, and a text event overwrites the last slot. So an empty element keeps ""
        // and nested elements are flattened in document order.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 1) {
                assertEquals(XmlMessage.VPREQ, parser.getName());
            } else if (event == XmlPullParser.START_TAG) {
                found.add(parser.getName());
                found.add("");
            } else if (event == XmlPullParser.TEXT) {
                found.set(found.size() - 1, parser.getText());
            }
        }
        // The whole list is compared, so a missing, extra or reordered field fails the test.
        assertEquals(Arrays.asList(pairs), found);
    }

    /** The expected text of an encrypted field: one line of Base64, not the plain value. */
    private static String encrypted(String plain) throws Exception {
        // Comparing with a fresh encrypt call only works if the cipher gives the same text for the
        // same input on every call.
        String text = AEScrypt.encrypt(plain);
        // The pattern accepts only whole Base64 groups with optional padding and no line breaks,
        // so a wrapped encoding fails here.
        assertTrue(text, text.matches("([A-Za-z0-9+/]{4})+([A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?"));
        assertNotEquals(plain, text);
        return text;
    }

    @Test
    public void plainRequestsWriteTheirFieldsInOrder() throws Exception {
        // The no-argument basic model writes nothing at all, not even an XML declaration, unlike
        // the one-argument form.
        assertEquals("", xmlMessage.sendBasicModel().toString());
        // Other requests start with exactly this standalone UTF-8 declaration in single quotes.
        assertTrue(xmlMessage.sendUserInfo("7").toString().startsWith("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>"));
        assertFields(xmlMessage.sendBasicModel("01012345678"), "Phone", "01012345678");
        assertFields(xmlMessage.sendUserInfo("7"), "UserSeq", "7");
        assertFields(xmlMessage.sendDBDateModel("-1"), "UpdateDate", "-1");
        assertFields(xmlMessage.sendBoardContentsInfo("3"), "NoticeSeq", "3");
        assertFields(xmlMessage.sendCommendModel("7", "19400101", "true", "", "1", "4"), "UserSeq", "7",
                "Birthday", "19400101", "IsLongtermCare", "true", "PreferenceArea", "", "RequestService", "1", "Optional", "4");
        // Ampersand and angle brackets come back as the same text, so the writer must escape them.
        assertFields(xmlMessage.sendInsertReview("7", "12", "5", "친절 & <좋음>"), "UserSeq", "7", "InstitutionSeq", "12",
                "StarScore", "5", "Content", "친절 & <좋음>");
        assertFields(xmlMessage.sendLicenseDelete("7", "2"), "UserSeq", "7", "LicenseType", "2");
        assertFields(xmlMessage.sendNoticeList("1", "4"), "PageNumber", "1", "NoticeType", "4");
        assertFields(xmlMessage.sendInstitutionInform("7", "12"), "UserSeq", "7", "InstitutionSeq", "12");
        assertFields(xmlMessage.sendUpdateSurveyStatus("7", "0", "3"), "UserSeq", "7", "SurveySeq", "0", "Status", "3");
        assertFields(xmlMessage.sendSurveyList("7", "2"), "UserSeq", "7", "PageNumber", "2");
        assertFields(xmlMessage.sendReviewList("12", "2"), "InstitutionSeq", "12", "PageNumber", "2");
    }

    @Test
    public void coordinatesPhoneAndCallFieldsGoEncrypted() throws Exception {
        // Only the phone is encrypted; the push key and the name go as plain text.
        assertFields(xmlMessage.sendAuth("01012345678", "token", "홍길동"),
                "Phone", encrypted("01012345678"), "PushKey", "token", "UserName", "홍길동");
        assertFields(xmlMessage.sendCenterDetail("12", "37.5", "127.0", "7"),
                "InstitutionSeq", "12", "GpsLatitude", encrypted("37.5"), "GpsLongitude", encrypted("127.0"), "UserSeq", "7");
        assertFields(xmlMessage.sendCenterList("7", "37.5", "127.0", "3"),
                "UserSeq", "7", "GpsLatitude", encrypted("37.5"), "GpsLongitude", encrypted("127.0"), "CategoryCode", "3");
        // An empty description still goes through encryption rather than being sent empty, while
        // the date stays plain.
        assertFields(xmlMessage.sendCallLog("7", "12", "0:1:5", "", "2024-03-01"), "UserSeq", "7", "InstitutionSeq", "12",
                "CallDuration", encrypted("0:1:5"), "Destcription", encrypted(""), "RegisteredDate", "2024-03-01");
        // Of the fourteen arguments, the position and the four box corners are encrypted. The
        // corner arguments come in the order top latitude, top longitude, bottom latitude, bottom
        // longitude.
        assertFields(xmlMessage.sendInstitutionList("1", "37.5", "127.0", "1", "", "", "", "", "37.6", "127.2", "37.4", "126.9", "", ""),
                "SearchType", "1", "GpsLatitude", encrypted("37.5"), "GpsLongitude", encrypted("127.0"), "PageNumber", "1",
                "SurveySeq", "", "ADongCode1", "", "ADongCode2", "", "ADongCode3", "",
                "TopLatitude", encrypted("37.6"), "TopLongitude", encrypted("127.2"),
                "BottomLatitude", encrypted("37.4"), "BottomLongitude", encrypted("126.9"), "CategoryCode", "", "ServiceCode", "");
    }

    @Test
    public void resultModelReadsItsFieldsAnywhere() {
        // FailText is found even though it sits inside Data. The result array holds the fail text,
        // a Boolean and the object data, in that order.
        assertArrayEquals(new Object[]{"1100/없음", true, "3"}, xmlMessage.recvResultModel("<a:ResultModel xmlns:a=\"" + NS
                + "\"><a:Data><a:FailText>1100/없음</a:FailText></a:Data><a:IsResult>true</a:IsResult><a:ObjectData>3</a:ObjectData></a:ResultModel>"));
    }

    @Test
    public void resultModelKeepsItsDefaultsForMissingOrBrokenReplies() {
        // The defaults are empty fail text, false, and "-1".
        Object[] defaults = {"", false, "-1"};
        assertArrayEquals(defaults, xmlMessage.recvResultModel("<ResultModel/>"));
        // An IsResult of 1 leaves the result false.
        assertArrayEquals(defaults, xmlMessage.recvResultModel("<ResultModel><IsResult>1</IsResult></ResultModel>"));
        // An HTML page that is cut off, and null input, both give the defaults instead of
        // throwing.
        assertArrayEquals(defaults, xmlMessage.recvResultModel("<html><title>요청 오류</title>"));
        assertArrayEquals(defaults, xmlMessage.recvResultModel(null));
    }

    /**
     * Sends two models whose every field holds its own name and the model's number, and checks
     * that each parsed row has them under the right keys. A single-map parser returns the last.
     */
    private static void assertEachFieldKept(Function<String, List<HashMap<Object, Object>>> parser, int rows,
                                            String model, String... names) {
        StringBuilder reply = new StringBuilder("<a:Reply xmlns:a=\"" + NS + "\">");
        for (int m = 1; m <= 2; m++) {
            reply.append("<a:").append(model).append('>');
            for (String name : names) {
                // Each element's text is its own name plus the model number, for example Tel2
                // under Tel in the second model. A value under the wrong key, or one taken from
                // the wrong model, therefore fails.
                reply.append("<a:").append(name).append('>').append(name).append(m).append("</a:").append(name).append('>');
            }
            reply.append("</a:").append(model).append('>');
        }
        List<HashMap<Object, Object>> parsed = parser.apply(reply.append("</a:Reply>").toString());
        // The model name is the assertion message, so a failure shows which parser broke.
        assertEquals(model, rows, parsed.size());
        for (int i = 0; i < rows; i++) {
            for (String name : names) {
                // The expected suffix is i + 3 - rows. With two rows that gives 1 and then 2. With
                // one row and i = 0 it gives 2, so a single-map parser must end up holding the
                // second model's values.
                assertEquals(model, name + (i + 3 - rows), parsed.get(i).get(name));
            }
        }
    }

    @Test
    public void everyParserKeepsEachFieldOfEachModel() {
        XmlMessage x = xmlMessage;
        // This parser and recvInstitutionModel both read InstitutionModel elements, but with
        // different field sets: UpdateDate, IsCertification and IsUsed here, Premium there.
        assertEachFieldKept(x::recvNewInstitutionListModel, 2, "InstitutionModel", "DongName", "InstitutionName", "InstitutionSeq",
                "Latitude", "Longitude", "SidoName", "SigunguName", "Distance", "ServiceCode", "RepresentImageUrl", "CategoryCode",
                "ADongCode", "UpdateDate", "IsCertification", "IsUsed", "IsResult", "FailText");
        assertEachFieldKept(x::recvInstitutionModel, 2, "InstitutionModel", "DongName", "InstitutionName", "InstitutionSeq",
                "Latitude", "Longitude", "SidoName", "SigunguName", "Distance", "Premium", "RepresentImageUrl", "CategoryCode",
                "ADongCode", "IsResult", "FailText");
        assertEachFieldKept(x::recvNewInstitutionDetailModel, 2, "InstitutionDetailModel", "InstitutionSeq", "InstitutionName",
                "Address", "AddressDetail", "Latitude", "Longitude", "CategoryCode", "ServiceCode", "RepresentImageUrl", "Tel",
                "Distance", "ReviewCount", "AverageStar", "IsResult", "FailText", "TotalCount");
        assertEachFieldKept(x::recvSubWayModel, 2, "SubWayModel", "Latitude", "Longitude", "SubWayLine", "SubWayName",
                "SubWayType", "IsResult", "FailText");
        assertEachFieldKept(x::recvCategoryModel, 2, "CategoryInfoModel", "CategoryCode", "CategoryName", "Description",
                "IsResult", "FailText");
        assertEachFieldKept(x::recvServiceModel, 2, "ServiceModel", "CategoryCode", "ServiceCode", "ServiceName", "Description",
                "IsResult", "FailText");
        assertEachFieldKept(x::recvNoticeModel, 2, "NoticeModel", "NoticeSeq", "NoticeType", "RegistDate", "Title", "TotalCount",
                "Contents", "IsResult", "FailText");
        assertEachFieldKept(x::recvSurveyModel, 2, "SurveyModel", "SurveySeq", "RequestService", "Optional", "RecommendDate",
                "InstitutionSeq", "Status", "SurveyCount", "IsResult", "FailText");
        assertEachFieldKept(x::recvReviewModel, 2, "ReviewModel", "ReviewSeq", "Phone", "StarScore", "Content", "RegisteredDate",
                "TotalReviewCount", "IsResult", "FailText");
        // Position-counted: the fields in the order the parsers count them.
        assertEachFieldKept(x::recvRecentSearchModel, 2, "RecentSearchModel", "DongName", "InstitutionName", "InstitutionSeq",
                "SigunguName");
        assertEachFieldKept(x::recvCarePeopleLicenseModel, 2, "UserLicenseModel", "UserSeq", "LicenseType", "Attachment",
                "AttachmentName", "AttachmentType", "Success");
        // The detail and inform parsers return one map, so each is wrapped as a one-row list.
        // Passing one as the row count makes the helper expect the second model's values.
        assertEachFieldKept(s -> Collections.singletonList(x.recvInstitutionDetailModel(s)), 1, "InstitutionDetailModel",
                "Address", "AddressDetail", "CategoryCode", "Distance", "InstitutionName", "InstitutionSeq", "Premium", "Latitude",
                "Longitude", "Tel");
        assertEachFieldKept(s -> Collections.singletonList(x.recvInstitutionInformModel(s)), 1, "InstitutionDetailModel",
                "InstitutionName", "Address", "AddressDetail", "CategoryCode", "ServiceCode", "Distance", "ReviewCount",
                "AverageStar", "Latitude", "Longitude", "Tel", "Since", "Capacity", "Resident", "Remaining", "Waiting", "IsResult",
                "FailText", "Cook", "Doctor", "Physical", "Dietitian", "SocialWorker", "Nurse", "CareWorker", "Rating", "HomePage",
                "Blog", "CompanyProfile", "CompanyRep");
    }

    @Test
    public void missingFieldsTakeTheirDefaultsAndIndentationIsIgnored() {
        // Newlines and indentation between the tags must not turn into stray values.
        HashMap<Object, Object> row = xmlMessage.recvNewInstitutionListModel(
                "<Reply>\n  <InstitutionModel>\n    <InstitutionSeq>12</InstitutionSeq>\n    <IsResult>true</IsResult>\n"
                        + "  </InstitutionModel>\n</Reply>").get(0);
        assertEquals("12", row.get(XmlMessage.InstitutionSeq));
        assertEquals("true", row.get(XmlMessage.IsResult));
        // These absent fields default to "0", while UpdateDate defaults to an empty string.
        for (String zero : new String[]{"Distance", "ServiceCode", "IsCertification", "IsUsed"}) {
            assertEquals(zero, "0", row.get(zero));
        }
        assertEquals("", row.get(XmlMessage.UpdateDate));
        assertEquals("0", xmlMessage.recvInstitutionModel("<Reply><InstitutionModel/></Reply>").get(0).get(XmlMessage.Premium));
        // An empty license model still gets SaveLicense set to "1".
        assertEquals("1", xmlMessage.recvCarePeopleLicenseModel("<Reply><UserLicenseModel/></Reply>").get(0).get(XmlMessage.SaveLicense));
    }

    @Test
    public void brokenListRepliesGiveOnlyTheModelsClosedBefore() {
        // A reply whose only model has IsResult false gives an empty list rather than a row.
        assertEquals(0, xmlMessage.recvNewInstitutionListModel(
                "<Reply><IsResult>false</IsResult><InstitutionModel><IsResult>false</IsResult></InstitutionModel></Reply>").size());
        // The second model is cut off mid-tag. The first, already closed, is kept, and the broken
        // rest is dropped without throwing.
        List<HashMap<Object, Object>> rows = xmlMessage.recvSurveyModel(
                "<Reply><SurveyModel><SurveySeq>1</SurveySeq></SurveyModel><SurveyModel><SurveySeq>2</Survey");
        assertEquals(1, rows.size());
        assertEquals("1", rows.get(0).get(XmlMessage.SurveySeq));
        // Null input gives an empty list here, while the inform parser returns null for a reply
        // with no detail model.
        assertEquals(0, xmlMessage.recvReviewModel(null).size());
        assertNull(xmlMessage.recvInstitutionInformModel("<Reply/>"));
    }

    @Test
    public void imageUrlListKeepsTheTextOfEachChild() {
        // The image URLs sit in child elements of another namespace. Both single-model parsers
        // must collect their text into a list in document order and still read the Tel field that
        // follows.
        String reply = "<InstitutionDetailModel xmlns=\"" + NS + "\" xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">"
                + "<ImageUrlList><b:string>1/a.jpg</b:string><b:string>1/b.png</b:string></ImageUrlList>"
                + "<Tel>0212345678</Tel></InstitutionDetailModel>";
        for (HashMap<Object, Object> detail : Arrays.asList(xmlMessage.recvInstitutionDetailModel(reply),
                xmlMessage.recvInstitutionInformModel(reply))) {
            assertEquals(Arrays.asList("1/a.jpg", "1/b.png"), detail.get(XmlMessage.ImageUrlList));
            assertEquals("0212345678", detail.get(XmlMessage.Tel));
        }
    }
}
