/*
 * Builds the XML request bodies sent to a remote service and turns its XML replies back into maps,
 * lists and arrays. Each send method puts a fresh Android XmlSerializer and StringWriter into the
 * two instance fields. It writes one VPREQ root holding child elements named after the string
 * constants below, passes some values through AEScrypt.encrypt, and returns the writer holding the
 * finished document. Each recv method runs an XmlPullParser over a reply string: a record
 * element's start tag opens a HashMap seeded with defaults, and the int ix remembers which field
 * element opened last so the next TEXT event lands under the matching key. Build failures are
 * rethrown unchecked, while parse failures are printed and whatever was collected so far is
 * returned.
 */
package com.garvilix.santamaria.linkage;

import android.util.Xml;

import com.garvilix.santamaria.util.AEScrypt;
import com.garvilix.santamaria.util.CustomLog;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Callers read parsed values back with the public constants as keys, for example
 * map.get(XmlMessage.InstitutionName), because every recv method stores text under those same
 * constant objects.
 */
public class XmlMessage {
	
	/**
	 * Replaced at the start of every send method and written through until that method's
	 * endDocument call, so one message has to be finished before another send method starts on the
	 * same instance; two builds interleaved on one instance would both go through this single
	 * field.
	 */
	private XmlSerializer serializer;
	/**
	 * The writer each send method returns is this same object. A later send call points the field
	 * at a new writer but leaves a previously returned writer and its text untouched.
	 */
	private StringWriter xml;
	
	
	/* namespace */
	private String TAG = "xmlns";
	private String NAMESPACE = "http://schemas.datacontract.org/2004/07/SumatraService.Model";
	
	/* 서버 요청 xml 메시지 전용 */
	public static String VPREQ          		  = "VPREQ";
	
	
	/**
	 * The value of each constant is its own name, so XmlMessage.UserSeq is the text "UserSeq".
	 * Send methods write these values as element names, and recv methods compare parsed names
	 * against them with equals and use them as HashMap keys. The fields are public static but not
	 * final, so an assignment anywhere else would change both the element written and the key read
	 * for every later call.
	 */
	public static String CategoryCode             = "CategoryCode";
	public static String ServiceCode              = "ServiceCode";
	public static String ServiceName              = "ServiceName";
	public static String Description              = "Description";
	public static String CategoryInfoModel        = "CategoryInfoModel";
	public static String SurveySeq                = "SurveySeq";
	public static String RequestService           = "RequestService";
	public static String Optional                 = "Optional";
	public static String RecommendDate            = "RecommendDate";
	public static String InstitutionSeq           = "InstitutionSeq";
	public static String Status                   = "Status";
	public static String SurveyCount  			  = "SurveyCount";
	public static String SurveyModel 	          = "SurveyModel";
	public static String ServiceModel 	          = "ServiceModel";
    /**
     * sendCallLog writes this exact spelling as the element name, so renaming the value changes
     * the element the service receives.
     */
    public static String Destcription 			  = "Destcription";
    public static String CallDuration 			  = "CallDuration";
	public static String UserSeq                  = "UserSeq";
	public static String IsResult                 = "IsResult";
	public static String FailText                 = "FailText";
	public static String Success                  = "Success";
	public static String AverageStar              = "AverageStar";
	public static String Capacity                 = "Capacity";
	public static String GpsLatitude              = "GpsLatitude";
	public static String GpsLongitude             = "GpsLongitude";
	public static String ObjectData               = "ObjectData";
	public static String Phone                    = "Phone";
	public static String PushKey                  = "PushKey";
	public static String UserName                 = "UserName";
	public static String UserType                 = "UserType";
	public static String Tel                	  = "Tel";
	public static String UserCheck                = "UserCheck";
	public static String PageNumber         	  = "PageNumber";
	public static String SearchType         	  = "SearchType";
	public static String ReviewModel         	  = "ReviewModel";
	public static String ReviewSeq        	      = "ReviewSeq";
	public static String Content         		  = "Content";
	public static String TotalCount        	      = "TotalCount";
	public static String RegisteredDate           = "RegisteredDate";
	public static String StarScore                = "StarScore";
	public static String LicenseNumber            = "LicenseNumber";
	public static String LicenseDate              = "LicenseDate";
	public static String LicenseYear              = "LicenseYear";
	public static String LicenseMonth             = "LicenseMonth";
	public static String LicenseDay               = "LicenseDay";
	
	
	
	
	
	
	public static String InstitutionName          = "InstitutionName";
	public static String Distance                 = "Distance";
	public static String SidoName                 = "SidoName";
	public static String SigunguName              = "SigunguName";
	public static String Latitude                 = "Latitude";
	public static String Longitude                = "Longitude";
	public static String Premium                  = "Premium";
	public static String InstitutionModel         = "InstitutionModel";
	public static String SubWayModel              = "SubWayModel";
	public static String SubWayName               = "SubWayName";
	public static String SubWayLine               = "SubWayLine";
	public static String SubWayType               = "SubWayType";
	public static String DongName                 = "DongName";
	public static String RepresentImageUrl        = "RepresentImageUrl";
	public static String CategoryName             = "CategoryName";
	public static String NoticeType               = "NoticeType";
	public static String LicenseType              = "LicenseType";
	public static String NoticeSeq              = "NoticeSeq";
	public static String NoticeModel              = "NoticeModel";
	public static String Contents              = "Contents";
	public static String RegistDate              = "RegistDate";
	public static String Title              = "Title";
	public static String Attachment              = "Attachment";
	public static String AttachmentType              = "AttachmentType";
	public static String AttachmentName              = "AttachmentName";
	public static String DeleteLicenseImage              = "DeleteLicenseImage";
	public static String MedicalDiagnosisSeq              = "MedicalDiagnosisSeq";
	public static String GetUserTypeCheck              = "GetUserTypeCheck";
	public static String UserTypeCheck              = "UserTypeCheck";
	public static String UserInsert              = "UserInsert";
	public static String CompanyRep              = "CompanyRep";
	public static String CompanyProfile              = "CompanyProfile";
	public static String Blog              = "Blog";
	public static String HomePage              = "HomePage";
	public static String Rating              = "Rating";
	public static String CareWorker              = "CareWorker";
	public static String Nurse              = "Nurse";
	public static String SocialWorker              = "SocialWorker";
	public static String Dietitian              = "Dietitian";
	public static String Physical              = "Physical";
	public static String Doctor              = "Doctor";
	public static String Cook              = "Cook";
	public static String Waiting              = "Waiting";
	public static String Remaining              = "Remaining";
	public static String Resident              = "Resident";
	public static String Since              = "Since";
	/**
	 * The only key whose value is not a String: recvInstitutionInformModel and
	 * recvInstitutionDetailModel store an ArrayList<String> of collected texts under it, so
	 * readers must cast accordingly.
	 */
	public static String ImageUrlList              = "ImageUrlList";
	public static String InstitutionDetailModel              = "InstitutionDetailModel";
	public static String UpdateDate              = "UpdateDate";
	/**
	 * ADongCode is read from institution records in replies, while the numbered ADongCode1 to
	 * ADongCode3 are written as three separate filter elements by sendInstitutionList.
	 */
	public static String ADongCode              = "ADongCode";
	public static String ADongCode1              = "ADongCode1";
	public static String ADongCode2              = "ADongCode2";
	public static String ADongCode3              = "ADongCode3";
	/**
	 * With the three constants below, these name the corners of the area sent by
	 * sendInstitutionList, which encrypts all four values before writing them, the same way it
	 * treats GpsLatitude and GpsLongitude.
	 */
	public static String TopLatitude              = "TopLatitude";
	public static String TopLongitude              = "TopLongitude";
	public static String BottomLatitude              = "BottomLatitude";
	public static String BottomLongitude              = "BottomLongitude";
	public static String Address              = "Address";
	public static String AddressDetail              = "AddressDetail";
	public static String AddressLoad              = "AddressLoad";
	public static String UploadLicenseImage = "UploadLicenseImage";
	public static String UploadImage = "UploadImage";
	public static String GetCategoryInfo = "GetCategoryInfo";
	public static String GetSubWayList = "GetSubWayList";
	public static String GetInstitutionList = "GetInstitutionList";
	public static String GetInstitutionSearchList = "GetInstitutionSearchList";
	public static String GetInstitutionDetailInfo = "GetInstitutionDetailInfo";
	public static String GetServiceCode = "GetServiceCode";
	public static String GetNoticeList = "GetNoticeList";
	public static String GetSurveyList = "GetSurveyList";
	public static String GetSurveyResult = "GetSurveyResult";
	public static String GetReviewInfo = "GetReviewInfo";
	public static String GetSurveyCount = "GetSurveyCount";
	public static String GetInstitutionDetail = "GetInstitutionDetail";
	public static String GetRecentSearchList = "GetRecentSearchList";
	/**
	 * Record element that recvRecentSearchModel watches for; each occurrence starts a new map and
	 * its end tag adds that map to the result list.
	 */
	public static String RecentSearchModel = "RecentSearchModel";
	public static String InstitutionCheck = "InstitutionCheck";
	public static String SetCallHistory = "SetCallHistory";
	public static String InsertReview = "InsertReview";
	/**
	 * Not matched against any parsed element; recvCarePeopleLicenseModel puts the fixed value "1"
	 * under this key in every record it creates, and nothing in that parser overwrites it.
	 */
	public static String SaveLicense = "SaveLicense";
	public static String IsSaveLicense = "IsSaveLicense";
	public static String IsCertification = "IsCertification";
	public static String IsLongtermCare = "IsLongtermCare";
	public static String Birthday = "Birthday";
	public static String PreferenceArea = "PreferenceArea";
	public static String GetLicenseList = "GetLicenseList";
	public static String UpdateSurveyStatus = "UpdateSurveyStatus";
	public static String ReviewCount = "ReviewCount";
	public static String TotalReviewCount = "TotalReviewCount";
	public static String IsPush = "IsPush";
	public static String GetIsPushInstitutionList = "GetIsPushInstitutionList";
	public static String GetSearchSubWayList = "GetSearchSubWayList";
	public static String GetNoticeInfo = "GetNoticeInfo";
	public static String IsUsed = "IsUsed";
	public static String InsertSurvey = "InsertSurvey";

	
	
	/**
	 * Unlike the other send methods, it never calls setOutput or writes any element, so the
	 * returned writer holds no text. Its only effect is to replace both instance fields.
	 */
	public StringWriter sendBasicModel() {
		CustomLog.d("sendBasicModel");
		serializer = Xml.newSerializer();
		xml = new StringWriter();
		return xml;
	}

	/**
	 * Writes a single Phone child with the value as given; sendAuth writes the same element but
	 * passes the value through AEScrypt.encrypt. Example: an argument of 555 yields the
	 * declaration followed by <VPREQ><Phone>555</Phone></VPREQ>.
	 */
	public StringWriter sendBasicModel(String phone) {
		CustomLog.d("sendFindUserPwModel params1");
		serializer = Xml.newSerializer();
		xml = new StringWriter();

		try {
			// setOutput has to come before startDocument, or the serializer has nowhere to write.
			// From here on every call appends straight into xml, so the returned writer holds the
			// whole document once endDocument returns.
			serializer.setOutput(xml);
			// Writes the XML declaration with encoding UTF-8 and standalone set to yes. Because
			// the output is a character writer, the encoding is only a label in the declaration;
			// turning the text into bytes is left to whoever sends it.
			serializer.startDocument("UTF-8", true);
			// The empty namespace argument puts the element in no namespace, so it is written
			// without any prefix or xmlns attribute.
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", Phone);
			serializer.text(phone);
			serializer.endTag("", Phone);
			
			serializer.endTag("", VPREQ);
			// Closes any element still open and flushes pending output into xml; without it the
			// writer's text could end before the last tags.
			serializer.endDocument();
		} catch (Exception e) {
			// Every exception thrown in the try, checked or unchecked, is wrapped in a
			// RuntimeException, so callers handle no checked exception. Nothing is returned in
			// that case, and xml keeps whatever partial text was already written.
			throw new RuntimeException(e);
		}

		return xml;
	}
	
	/**
	 * Produces one UserSeq child under VPREQ. Example: sendUserInfo("12") gives the declaration
	 * followed by <VPREQ><UserSeq>12</UserSeq></VPREQ>, with no line breaks, since no indentation
	 * feature is set on the serializer.
	 */
	public StringWriter sendUserInfo(String userSeq) {
		CustomLog.d("sendFindUserPwModel params1");
		serializer = Xml.newSerializer();
		xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", UserSeq);
			serializer.text(userSeq);
			serializer.endTag("", UserSeq);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return xml;
	}
	
	/**
	 * Sends a single UpdateDate element. The date text is passed through unchanged, so its format
	 * is whatever the caller supplies; nothing here parses or checks it.
	 */
	public StringWriter sendDBDateModel(String updateDate) {
		CustomLog.d("sendFindUserPwModel params1");
		serializer = Xml.newSerializer();
		xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", UpdateDate);
			serializer.text(updateDate);
			serializer.endTag("", UpdateDate);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return xml;
	}
	
	/**
	 * Sends a single NoticeSeq element naming one notice; the value is written as given, with no
	 * encryption.
	 */
	public StringWriter sendBoardContentsInfo(String noticeSeq) {
		CustomLog.d("sendFindUserPwModel params1");
		serializer = Xml.newSerializer();
		xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", NoticeSeq);
			serializer.text(noticeSeq);
			serializer.endTag("", NoticeSeq);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return xml;
	}
	

	
	/**
	 * Writes six children in this fixed order: UserSeq, Birthday, IsLongtermCare, PreferenceArea,
	 * RequestService, Optional. Element order in the output follows the order of the startTag
	 * calls, so moving a block moves its element in the document. No value is encrypted.
	 */
	public StringWriter sendCommendModel(String userSeq, String birthday, String isLongtermCare, String preferenceArea, String requestService, String optional) {
		CustomLog.d("sendCommendModel params1");
		serializer = Xml.newSerializer();
		xml = new StringWriter();
		
		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", UserSeq);
			serializer.text(userSeq);
			serializer.endTag("", UserSeq);
			
			serializer.startTag("", Birthday);
			serializer.text(birthday);
			serializer.endTag("", Birthday);
			
			serializer.startTag("", IsLongtermCare);
			serializer.text(isLongtermCare);
			serializer.endTag("", IsLongtermCare);
			
			serializer.startTag("", PreferenceArea);
			serializer.text(preferenceArea);
			serializer.endTag("", PreferenceArea);
			
			serializer.startTag("", RequestService);
			serializer.text(requestService);
			serializer.endTag("", RequestService);
			
			serializer.startTag("", Optional);
			serializer.text(optional);
			serializer.endTag("", Optional);
	
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return xml;
	}
	
	/**
	 * Builds a review submission with UserSeq, InstitutionSeq, StarScore and Content. The score is
	 * passed as text and not checked against any range here.
	 */
	public StringWriter sendInsertReview(String userSeq, String institutionSeq, String starScore, String content) {
		CustomLog.d("sendInsertReview");
		serializer = Xml.newSerializer();
		xml = new StringWriter();
		
		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", UserSeq);
			serializer.text(userSeq);
			serializer.endTag("", UserSeq);
			
			serializer.startTag("", InstitutionSeq);
			serializer.text(institutionSeq);
			serializer.endTag("", InstitutionSeq);

			serializer.startTag("", StarScore);
			serializer.text(starScore);
			serializer.endTag("", StarScore);

			// Free text goes through serializer.text, which escapes markup characters, so a review
			// containing < or & becomes entities instead of breaking the document structure.
			serializer.startTag("", Content);
			serializer.text(content);
			serializer.endTag("", Content);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return xml;
	}
	

	/**
	 * Two children, UserSeq then LicenseType, both written as given.
	 */
	public StringWriter sendLicenseDelete(String userSeq, String licenseType) {
		CustomLog.d("sendFindUserPwModel params1");
		serializer = Xml.newSerializer();
		xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", UserSeq);
			serializer.text(userSeq);
			serializer.endTag("", UserSeq);
			
			serializer.startTag("", LicenseType);
			serializer.text(licenseType);
			serializer.endTag("", LicenseType);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return xml;
	}

	
	/**
	 * Institution and user ids are written as given, while the two coordinates are each passed
	 * through AEScrypt.encrypt before being written.
	 */
	public StringWriter sendCenterDetail(String institutionSeq, String gpsLatitude, String gpsLongitude, String userSeq) {
		CustomLog.d("sendCenterDetail");
		serializer = Xml.newSerializer();
		xml = new StringWriter();
		
		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", InstitutionSeq);
			serializer.text(institutionSeq);
			serializer.endTag("", InstitutionSeq);
			
			serializer.startTag("", GpsLatitude);
			// Encryption runs inside the try, so if AEScrypt.encrypt throws, the whole build fails
			// with the RuntimeException below rather than sending a partially encrypted request.
			serializer.text(AEScrypt.encrypt(gpsLatitude));
			serializer.endTag("", GpsLatitude);
			
			serializer.startTag("", GpsLongitude);
			serializer.text(AEScrypt.encrypt(gpsLongitude));
			serializer.endTag("", GpsLongitude);
			
			serializer.startTag("", UserSeq);
			serializer.text(userSeq);
			serializer.endTag("", UserSeq);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return xml;
	}
	
	/**
	 * Of the three values, only the phone number is encrypted; the push key and user name are
	 * written as given, in the order Phone, PushKey, UserName.
	 */
	public StringWriter sendAuth(String phone, String pushKey, String userName) {
		CustomLog.d("sendAuth");
		serializer = Xml.newSerializer();
		xml = new StringWriter();
		
		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", Phone);
			serializer.text(AEScrypt.encrypt(phone));
			serializer.endTag("", Phone);
			
			serializer.startTag("", PushKey);
			serializer.text(pushKey);
			serializer.endTag("", PushKey);
			
			serializer.startTag("", UserName);
			serializer.text(userName);
			serializer.endTag("", UserName);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return xml;
	}
	
	/**
	 * Five children in order: UserSeq, InstitutionSeq, CallDuration, Destcription, RegisteredDate.
	 * The duration and the Destcription text are encrypted, and the other three are written as
	 * given.
	 */
	public StringWriter sendCallLog(String userSeq, String institutionSeq, String callDuration, String destcription, String registeredDate) {
		CustomLog.d("sendCallLog");
		serializer = Xml.newSerializer();
		xml = new StringWriter();
		
		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", UserSeq);
			serializer.text(userSeq);
			serializer.endTag("", UserSeq);
			
			serializer.startTag("", InstitutionSeq);
			serializer.text(institutionSeq);
			serializer.endTag("", InstitutionSeq);
			
			serializer.startTag("", CallDuration);
			serializer.text(AEScrypt.encrypt(callDuration));
			serializer.endTag("", CallDuration);
			
			serializer.startTag("", Destcription);
			serializer.text(AEScrypt.encrypt(destcription));
			serializer.endTag("", Destcription);
			
			serializer.startTag("", RegisteredDate);
			serializer.text(registeredDate);
			serializer.endTag("", RegisteredDate);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return xml;
	}
	

	/**
	 * Same layout as sendCenterDetail but closes with CategoryCode instead of InstitutionSeq. The
	 * two GPS values are encrypted and the ids are written as given.
	 */
	public StringWriter sendCenterList(String userSeq, String gpsLatitude, String gpsLongitude, String categoryCode) {
		CustomLog.d("sendFindUserPwModel params1");
		serializer = Xml.newSerializer();
		xml = new StringWriter();
		
		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", UserSeq);
			serializer.text(userSeq);
			serializer.endTag("", UserSeq);
			
			serializer.startTag("", GpsLatitude);
			serializer.text(AEScrypt.encrypt(gpsLatitude));
			serializer.endTag("", GpsLatitude);
			
			serializer.startTag("", GpsLongitude);
			serializer.text(AEScrypt.encrypt(gpsLongitude));
			serializer.endTag("", GpsLongitude);
			
			serializer.startTag("", CategoryCode);
			serializer.text(categoryCode);
			serializer.endTag("", CategoryCode);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return xml;
	}
	

	/**
	 * Writes all fourteen parameters as fourteen children in parameter order, with no branching,
	 * so every filter element is present whatever searchType holds. Six of them are encrypted: the
	 * two GPS values and the four corner coordinates.
	 */
	public StringWriter sendInstitutionList(String searchType, String gpsLatitude, String gpsLongitude, String pageNumber, String surveySeq, 
			String aDongCode1, String aDongCode2, String aDongCode3, String topLatitude, String topLongitude, String bottomLatitude, String bottomLongitude, String categoryCode, String serviceCode) {
		CustomLog.d("sendFindUserPwModel params1");
		serializer = Xml.newSerializer();
		xml = new StringWriter();
		
		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", SearchType);
			serializer.text(searchType);
			serializer.endTag("", SearchType);
			
			// Each coordinate is encrypted on its own, so the reply side receives six independent
			// ciphertexts rather than one combined value.
			serializer.startTag("", GpsLatitude);
			serializer.text(AEScrypt.encrypt(gpsLatitude));
			serializer.endTag("", GpsLatitude);
			
			serializer.startTag("", GpsLongitude);
			serializer.text(AEScrypt.encrypt(gpsLongitude));
			serializer.endTag("", GpsLongitude);
			
			serializer.startTag("", PageNumber);
			serializer.text(pageNumber);
			serializer.endTag("", PageNumber);
			
			serializer.startTag("", SurveySeq);
			serializer.text(surveySeq);
			serializer.endTag("", SurveySeq);
			
			serializer.startTag("", ADongCode1);
			serializer.text(aDongCode1);
			serializer.endTag("", ADongCode1);
			
			serializer.startTag("", ADongCode2);
			serializer.text(aDongCode2);
			serializer.endTag("", ADongCode2);
			
			serializer.startTag("", ADongCode3);
			serializer.text(aDongCode3);
			serializer.endTag("", ADongCode3);
			
			serializer.startTag("", TopLatitude);
			serializer.text(AEScrypt.encrypt(topLatitude));
			serializer.endTag("", TopLatitude);
			
			serializer.startTag("", TopLongitude);
			serializer.text(AEScrypt.encrypt(topLongitude));
			serializer.endTag("", TopLongitude);
			
			serializer.startTag("", BottomLatitude);
			serializer.text(AEScrypt.encrypt(bottomLatitude));
			serializer.endTag("", BottomLatitude);
			
			serializer.startTag("", BottomLongitude);
			serializer.text(AEScrypt.encrypt(bottomLongitude));
			serializer.endTag("", BottomLongitude);
			
			serializer.startTag("", CategoryCode);
			serializer.text(categoryCode);
			serializer.endTag("", CategoryCode);
			
			serializer.startTag("", ServiceCode);
			serializer.text(serviceCode);
			serializer.endTag("", ServiceCode);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return xml;
	}
	
	/**
	 * Requests one page of notices: PageNumber then NoticeType, both written as given.
	 */
	public StringWriter sendNoticeList(String pageNumber, String noticeType) {
		CustomLog.d("sendNoticeList");
		serializer = Xml.newSerializer();
		xml = new StringWriter();
		
		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", PageNumber);
			serializer.text(pageNumber);
			serializer.endTag("", PageNumber);
			
			serializer.startTag("", NoticeType);
			serializer.text(noticeType);
			serializer.endTag("", NoticeType);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return xml;
	}
	
	/**
	 * Sends UserSeq and InstitutionSeq; the reply to such a request is the kind of document
	 * recvInstitutionInformModel reads, though nothing here ties the two together.
	 */
	public StringWriter sendInstitutionInform(String userSeq, String institutionSeq) {
		CustomLog.d("sendInstitutionInform");
		serializer = Xml.newSerializer();
		xml = new StringWriter();
		
		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", UserSeq);
			serializer.text(userSeq);
			serializer.endTag("", UserSeq);
			
			serializer.startTag("", InstitutionSeq);
			serializer.text(institutionSeq);
			serializer.endTag("", InstitutionSeq);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return xml;
	}
	
	/**
	 * Three children in order: UserSeq, SurveySeq, Status. The status text is passed through
	 * unchanged.
	 */
	public StringWriter sendUpdateSurveyStatus(String userSeq, String surveySeq, String status) {
		CustomLog.d("sendUpdateSurveyStatus");
		serializer = Xml.newSerializer();
		xml = new StringWriter();
		
		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", UserSeq);
			serializer.text(userSeq);
			serializer.endTag("", UserSeq);
			
			serializer.startTag("", SurveySeq);
			serializer.text(surveySeq);
			serializer.endTag("", SurveySeq);
			
			serializer.startTag("", Status);
			serializer.text(status);
			serializer.endTag("", Status);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return xml;
	}
	
	/**
	 * Pages through a user's survey list: UserSeq then PageNumber.
	 */
	public StringWriter sendSurveyList(String userSeq, String pageNumber) {
		CustomLog.d("sendSurveyList");
		serializer = Xml.newSerializer();
		xml = new StringWriter();
		
		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", UserSeq);
			serializer.text(userSeq);
			serializer.endTag("", UserSeq);
			
			serializer.startTag("", PageNumber);
			serializer.text(pageNumber);
			serializer.endTag("", PageNumber);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return xml;
	}
	
	/**
	 * Pages through one institution's reviews: InstitutionSeq then PageNumber.
	 */
	public StringWriter sendReviewList(String institutionSeq, String pageNumber) {
		CustomLog.d("sendReviewList");
		serializer = Xml.newSerializer();
		xml = new StringWriter();
		
		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", VPREQ);
			
			serializer.startTag("", InstitutionSeq);
			serializer.text(institutionSeq);
			serializer.endTag("", InstitutionSeq);
			
			serializer.startTag("", PageNumber);
			serializer.text(pageNumber);
			serializer.endTag("", PageNumber);
			
			serializer.endTag("", VPREQ);
			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return xml;
	}
	
	
	
	/**
	 * Reads a generic result reply into a three-slot array: index 0 is the FailText string, index
	 * 1 a Boolean success flag, and index 2 the ObjectData string. Callers must cast each slot. If
	 * parsing fails at any point, the slots keep whatever was set before the failure.
	 */
	public Object[] recvResultModel(String response) {
		CustomLog.d("recvResultModel");
		String failText = "";
		String objectData = "-1";
		// Defaults returned when a field is missing or parsing fails before it: an empty fail
		// text, false, and "-1" for object data.
		Object[] ob = {failText, false, objectData};

		try {
			// The parser comes from the XmlPullParser factory discovered on the platform; a new
			// factory and parser are made on every call, so nothing is shared between parses.
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			// With namespace awareness on, getName returns the local name without any prefix, so
			// elements in a default or prefixed namespace still equal the bare constants.
			parserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			// toString on a String returns the same string. A null response throws
			// NullPointerException here, which the last catch prints, so the defaults are
			// returned.
			xmlPullParser.setInput(new StringReader(response.toString()));
			CustomLog.d("xml => " + response.toString());

			// The first event is START_DOCUMENT. Each loop pass handles one event and then asks
			// next() for the following one, stopping at END_DOCUMENT.
			int eventType = xmlPullParser.getEventType();
			int ix = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;

					// Only the three known element names change ix; any other start tag, including
					// the enclosing root, leaves ix as it was.
					case XmlPullParser.START_TAG:
						if (xmlPullParser.getName().equals(XmlMessage.FailText)) {
							ix = 1;
						} else if (xmlPullParser.getName().equals(XmlMessage.IsResult)) {
							ix = 2;
						} else if (xmlPullParser.getName().equals(XmlMessage.ObjectData)) {
							ix = 3;
						}
						
						break;

					case XmlPullParser.END_TAG:

						break;

					// ix is not cleared after use, so each TEXT event is routed by whichever of
					// the three known tags opened most recently.
					case XmlPullParser.TEXT:
						if (ix == 1) {
							ob[0] = xmlPullParser.getText();
						} else if (ix == 2) {
							// parseBoolean returns true only for the text true in any letter case.
							// Example: "True" sets the flag, while "1" or "yes" leave it false.
							// The flag is only ever set, never cleared, so once true it stays true
							// for the rest of the parse.
							boolean isResult = Boolean.parseBoolean(xmlPullParser.getText());
							if (isResult) {
								ob[1] = true;
							}
						} else if (ix == 3) {
							ob[2] = xmlPullParser.getText();
						
						}
						break;

					default:
						break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			// Parse errors are printed, not thrown; the array is returned as filled so far.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ob;
	}
	
	
	
	
	/**
	 * Parses a list reply into one map per InstitutionModel element, with seventeen field keys per
	 * map. Unlike the other list parsers, it resets ix after each stored text and skips null text.
	 */
	public ArrayList<HashMap<Object, Object>> recvNewInstitutionListModel(String response) {
		CustomLog.d("recvInstitutionModel");
		
		ArrayList<HashMap<Object, Object>> arrayList = new ArrayList<HashMap<Object,Object>>();
		HashMap<Object, Object> stringObjectHashMap = null;

		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(response.toString()));
			
			int eventType = xmlPullParser.getEventType();
			int ix = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						// A new record starts here. Every key is seeded so readers can call get
						// without null checks: Distance, ServiceCode, IsCertification and IsUsed
						// default to "0", and the rest default to "".
						if (xmlPullParser.getName().equals(XmlMessage.InstitutionModel)) {
						 	stringObjectHashMap = new HashMap<Object, Object>();
						 	stringObjectHashMap.put(XmlMessage.DongName, "");
						 	stringObjectHashMap.put(XmlMessage.InstitutionName, "");
						 	stringObjectHashMap.put(XmlMessage.InstitutionSeq, "");
						 	stringObjectHashMap.put(XmlMessage.Latitude, "");
						 	stringObjectHashMap.put(XmlMessage.Longitude, "");
						 	stringObjectHashMap.put(XmlMessage.SidoName, "");
						 	stringObjectHashMap.put(XmlMessage.SigunguName, "");
						 	stringObjectHashMap.put(XmlMessage.Distance, "0");
						 	stringObjectHashMap.put(XmlMessage.ServiceCode, "0");
						 	stringObjectHashMap.put(XmlMessage.RepresentImageUrl, "");
						 	stringObjectHashMap.put(XmlMessage.CategoryCode, "");
						 	stringObjectHashMap.put(XmlMessage.ADongCode, "");
						 	stringObjectHashMap.put(XmlMessage.UpdateDate, "");
						 	stringObjectHashMap.put(XmlMessage.IsCertification, "0");
						 	stringObjectHashMap.put(XmlMessage.IsUsed, "0");
						 	stringObjectHashMap.put(XmlMessage.IsResult, "");
						 	stringObjectHashMap.put(XmlMessage.FailText, "");
						} else if (xmlPullParser.getName().equals(XmlMessage.DongName)) {
						 	ix = 1;
						} else if (xmlPullParser.getName().equals(XmlMessage.InstitutionName)) {
						 	ix = 2;
						} else if (xmlPullParser.getName().equals(XmlMessage.InstitutionSeq)) {
						 	ix = 3;
						} else if (xmlPullParser.getName().equals(XmlMessage.Latitude)) {
						 	ix = 4;
						} else if (xmlPullParser.getName().equals(XmlMessage.Longitude)) {
						 	ix = 5;
						} else if (xmlPullParser.getName().equals(XmlMessage.SidoName)) {
						 	ix = 6;
						} else if (xmlPullParser.getName().equals(XmlMessage.SigunguName)) {
						 	ix = 7;
						} else if (xmlPullParser.getName().equals(XmlMessage.Distance)) {
						 	ix = 8;
						} else if (xmlPullParser.getName().equals(XmlMessage.ServiceCode)) {
							ix = 9;
						} else if (xmlPullParser.getName().equals(XmlMessage.RepresentImageUrl)) {
						 	ix = 10;
						} else if (xmlPullParser.getName().equals(XmlMessage.CategoryCode)) {
						 	ix = 11;
						} else if (xmlPullParser.getName().equals(XmlMessage.ADongCode)) {
							ix = 12;
						} else if (xmlPullParser.getName().equals(XmlMessage.UpdateDate)) {
						 	ix = 13;
						} else if (xmlPullParser.getName().equals(XmlMessage.IsCertification)) {
						 	ix = 14;
						} else if (xmlPullParser.getName().equals(XmlMessage.IsUsed)) {
						 	ix = 15;
						} else if (xmlPullParser.getName().equals(XmlMessage.IsResult)) {
						 	ix = 16;
						} else if (xmlPullParser.getName().equals(XmlMessage.FailText)) {
						 	ix = 17;
						}
						break;

					case XmlPullParser.END_TAG:
						// A record is added only at its own end tag. If the input ends inside a
						// record, the parser throws, the catch below runs, and that record is left
						// out.
						if (xmlPullParser.getName().equals(XmlMessage.InstitutionModel)) {
							arrayList.add(stringObjectHashMap);
						 }
						break;

					case XmlPullParser.TEXT:

						// Fields take effect only after a record has started. A known field
						// element appearing before the first InstitutionModel finds the map still
						// null, throws NullPointerException, and ends the parse with the list
						// collected so far.
						if (xmlPullParser.getText() != null) {
							if (ix == 1) {
								stringObjectHashMap.put(XmlMessage.DongName, xmlPullParser.getText());
							} else if (ix == 2) {
								stringObjectHashMap.put(XmlMessage.InstitutionName, xmlPullParser.getText());
							} else if (ix == 3) {
								stringObjectHashMap.put(XmlMessage.InstitutionSeq, xmlPullParser.getText());
							} else if (ix == 4) {
								stringObjectHashMap.put(XmlMessage.Latitude, xmlPullParser.getText());
							} else if (ix == 5) {
								stringObjectHashMap.put(XmlMessage.Longitude, xmlPullParser.getText());
							} else if (ix == 6) {
								stringObjectHashMap.put(XmlMessage.SidoName, xmlPullParser.getText());
							} else if (ix == 7) {
								stringObjectHashMap.put(XmlMessage.SigunguName, xmlPullParser.getText());
							} else if (ix == 8) {
								stringObjectHashMap.put(XmlMessage.Distance, xmlPullParser.getText());
							} else if (ix == 9) {
								stringObjectHashMap.put(XmlMessage.ServiceCode, xmlPullParser.getText());
							} else if (ix == 10) {
								stringObjectHashMap.put(XmlMessage.RepresentImageUrl, xmlPullParser.getText());
							} else if (ix == 11) {
								stringObjectHashMap.put(XmlMessage.CategoryCode, xmlPullParser.getText());
							} else if (ix == 12) {
								stringObjectHashMap.put(XmlMessage.ADongCode, xmlPullParser.getText());
							} else if (ix == 13) {
								stringObjectHashMap.put(XmlMessage.UpdateDate, xmlPullParser.getText());
							} else if (ix == 14) {
								stringObjectHashMap.put(XmlMessage.IsCertification, xmlPullParser.getText());
							} else if (ix == 15) {
								stringObjectHashMap.put(XmlMessage.IsUsed, xmlPullParser.getText());
							} else if (ix == 16) {
								stringObjectHashMap.put(XmlMessage.IsResult, xmlPullParser.getText());
							} else if (ix == 17) {
								stringObjectHashMap.put(XmlMessage.FailText, xmlPullParser.getText());
							}
							// Clearing ix after one text event means only the first text chunk
							// after a field's start tag is stored. Text that follows, such as
							// whitespace after the closing tag, is ignored. Example:
							// <DongName>A</DongName> followed by a line break stores "A" and then
							// drops the break.
							ix = 0;
						}
						break;

					default:
						break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			// Each failure is printed and also logged with its message; the list built so far is
			// still returned.
			e.printStackTrace();
			CustomLog.d(" e.getMessage ==> "+e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			CustomLog.d(" e.getMessage ==> "+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			CustomLog.d(" e.getMessage ==> "+e.getMessage());
		}

		return arrayList;
	}
	
	/**
	 * Same pattern as recvNewInstitutionListModel but for InstitutionDetailModel elements, with
	 * sixteen keys all defaulting to "" and a list that normally holds one map per detail element.
	 */
	public ArrayList<HashMap<Object, Object>> recvNewInstitutionDetailModel(String response) {
		CustomLog.d("recvInstitutionModel");
		
		ArrayList<HashMap<Object, Object>> arrayList = new ArrayList<HashMap<Object,Object>>();
		HashMap<Object, Object> stringObjectHashMap = null;

		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(response.toString()));

			int eventType = xmlPullParser.getEventType();
			int ix = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
							
						break;

					case XmlPullParser.START_TAG:
						 // Each detail element replaces the working map. Fields found after one
						 // detail element closes but before the next opens are written into the
						 // map already added to the list.
						 if (xmlPullParser.getName().equals(XmlMessage.InstitutionDetailModel)) {
						 	stringObjectHashMap = new HashMap<Object, Object>();
						 	stringObjectHashMap.put(XmlMessage.InstitutionSeq, "");
						 	stringObjectHashMap.put(XmlMessage.InstitutionName, "");
						 	stringObjectHashMap.put(XmlMessage.Address, "");
						 	stringObjectHashMap.put(XmlMessage.AddressDetail, "");
						 	stringObjectHashMap.put(XmlMessage.Latitude, "");
						 	stringObjectHashMap.put(XmlMessage.Longitude, "");
						 	stringObjectHashMap.put(XmlMessage.CategoryCode, "");
						 	stringObjectHashMap.put(XmlMessage.ServiceCode, "");
						 	stringObjectHashMap.put(XmlMessage.RepresentImageUrl, "");
						 	stringObjectHashMap.put(XmlMessage.Tel, "");
						 	stringObjectHashMap.put(XmlMessage.Distance, "");
						 	stringObjectHashMap.put(XmlMessage.ReviewCount, "");
						 	stringObjectHashMap.put(XmlMessage.AverageStar, "");
						 	stringObjectHashMap.put(XmlMessage.IsResult, "");
						 	stringObjectHashMap.put(XmlMessage.FailText, "");
						 	stringObjectHashMap.put(XmlMessage.TotalCount, "");
						 	
						 } else if (xmlPullParser.getName().equals(XmlMessage.InstitutionSeq)) {
						 	ix = 1;
						 } else if (xmlPullParser.getName().equals(XmlMessage.InstitutionName)) {
						 	ix = 2;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Address)) {
						 	ix = 3;
						 } else if (xmlPullParser.getName().equals(XmlMessage.AddressDetail)) {
						 	ix = 4;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Latitude)) {
						 	ix = 5;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Longitude)) {
						 	ix = 6;
						 } else if (xmlPullParser.getName().equals(XmlMessage.CategoryCode)) {
						 	ix = 7;
						 } else if (xmlPullParser.getName().equals(XmlMessage.ServiceCode)) {
						 	ix = 8;
						 } else if (xmlPullParser.getName().equals(XmlMessage.RepresentImageUrl)) {
						 	ix = 9;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Tel)) {
						 	ix = 10;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Distance)) {
						 	ix = 11;
						 } else if (xmlPullParser.getName().equals(XmlMessage.ReviewCount)) {
						 	ix = 12;
						 } else if (xmlPullParser.getName().equals(XmlMessage.AverageStar)) {
						 	ix = 13;
						 } else if (xmlPullParser.getName().equals(XmlMessage.IsResult)) {
						 	ix = 14;
						 } else if (xmlPullParser.getName().equals(XmlMessage.FailText)) {
							ix = 15;
						} else if (xmlPullParser.getName().equals(XmlMessage.TotalCount)) {
							ix = 16;
						 }
						 break;

					case XmlPullParser.END_TAG:
						// The finished map is appended at the record's end tag, so a document with
						// two detail elements yields a two-element list in document order.
						if (xmlPullParser.getName().equals(XmlMessage.InstitutionDetailModel)) {
							arrayList.add(stringObjectHashMap);
						 }
						break;

					case XmlPullParser.TEXT:
						 if (ix == 1) {
								stringObjectHashMap.put(XmlMessage.InstitutionSeq, xmlPullParser.getText());
						 } else if (ix == 2) {
								stringObjectHashMap.put(XmlMessage.InstitutionName, xmlPullParser.getText());
						 } else if (ix == 3) {
								stringObjectHashMap.put(XmlMessage.Address, xmlPullParser.getText());
						 } else if (ix == 4) {
								stringObjectHashMap.put(XmlMessage.AddressDetail, xmlPullParser.getText());
						 } else if (ix == 5) {
								stringObjectHashMap.put(XmlMessage.Latitude, xmlPullParser.getText());
						 } else if (ix == 6) {
								stringObjectHashMap.put(XmlMessage.Longitude, xmlPullParser.getText());
						 } else if (ix == 7) {
								stringObjectHashMap.put(XmlMessage.CategoryCode, xmlPullParser.getText());
						 } else if (ix == 8) {
								stringObjectHashMap.put(XmlMessage.ServiceCode, xmlPullParser.getText());
						 } else if (ix == 9) {
								stringObjectHashMap.put(XmlMessage.RepresentImageUrl, xmlPullParser.getText());
						 } else if (ix == 10) {
								stringObjectHashMap.put(XmlMessage.Tel, xmlPullParser.getText());
						 } else if (ix == 11) {
								stringObjectHashMap.put(XmlMessage.Distance, xmlPullParser.getText());
						 } else if (ix == 12) {
								stringObjectHashMap.put(XmlMessage.ReviewCount, xmlPullParser.getText());
						 } else if (ix == 13) {
								stringObjectHashMap.put(XmlMessage.AverageStar, xmlPullParser.getText());
						 } else if (ix == 14) {
								stringObjectHashMap.put(XmlMessage.IsResult, xmlPullParser.getText());
						 } else if (ix == 15) {
								stringObjectHashMap.put(XmlMessage.FailText, xmlPullParser.getText());
						 } else if (ix == 16) {
								stringObjectHashMap.put(XmlMessage.TotalCount, xmlPullParser.getText());
						 }
						 // Reset after every TEXT event whether or not a field was matched, so one
						 // text chunk is stored per field start tag.
						 ix = 0;
						 break;

					default:
						 break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			CustomLog.d(" e.getMessage ==> "+e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			CustomLog.d(" e.getMessage ==> "+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			CustomLog.d(" e.getMessage ==> "+e.getMessage());
		}

		return arrayList;
	}

	

	
	
	/**
	 * Older institution list parser: reads InstitutionModel records like
	 * recvNewInstitutionListModel, but keeps Premium (default "0") instead of ServiceCode,
	 * UpdateDate, IsCertification and IsUsed, and defaults Distance to "".
	 */
	public ArrayList<HashMap<Object, Object>> recvInstitutionModel(String response) {
		CustomLog.d("recvInstitutionModel");
		
		ArrayList<HashMap<Object, Object>> arrayList = new ArrayList<HashMap<Object,Object>>();
		HashMap<Object, Object> stringObjectHashMap = null;

		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(response.toString()));

			int eventType = xmlPullParser.getEventType();
			int ix = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
							
						break;

					case XmlPullParser.START_TAG:
						 // Defaults here differ from recvNewInstitutionListModel: Distance starts
						 // as "" and Premium as "0", so code switching between the two parsers
						 // sees different empty values.
						 if (xmlPullParser.getName().equals(XmlMessage.InstitutionModel)) {
						 	stringObjectHashMap = new HashMap<Object, Object>();
						 	stringObjectHashMap.put(XmlMessage.DongName, "");
						 	stringObjectHashMap.put(XmlMessage.InstitutionName, "");
						 	stringObjectHashMap.put(XmlMessage.InstitutionSeq, "");
						 	stringObjectHashMap.put(XmlMessage.Latitude, "");
						 	stringObjectHashMap.put(XmlMessage.Longitude, "");
						 	stringObjectHashMap.put(XmlMessage.SidoName, "");
						 	stringObjectHashMap.put(XmlMessage.SigunguName, "");
						 	stringObjectHashMap.put(XmlMessage.Distance, "");
						 	stringObjectHashMap.put(XmlMessage.Premium, "0");
						 	stringObjectHashMap.put(XmlMessage.RepresentImageUrl, "");
						 	stringObjectHashMap.put(XmlMessage.CategoryCode, "");
						 	stringObjectHashMap.put(XmlMessage.ADongCode, "");
						 	stringObjectHashMap.put(XmlMessage.IsResult, "");
						 	stringObjectHashMap.put(XmlMessage.FailText, "");
						 } else if (xmlPullParser.getName().equals(XmlMessage.DongName)) {
						 	ix = 1;
						 } else if (xmlPullParser.getName().equals(XmlMessage.InstitutionName)) {
						 	ix = 2;
						 } else if (xmlPullParser.getName().equals(XmlMessage.InstitutionSeq)) {
						 	ix = 3;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Latitude)) {
						 	ix = 4;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Longitude)) {
						 	ix = 5;
						 } else if (xmlPullParser.getName().equals(XmlMessage.SidoName)) {
						 	ix = 6;
						 } else if (xmlPullParser.getName().equals(XmlMessage.SigunguName)) {
						 	ix = 7;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Distance)) {
						 	ix = 8;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Premium)) {
						 	ix = 9;
						 } else if (xmlPullParser.getName().equals(XmlMessage.RepresentImageUrl)) {
						 	ix = 10;
						 } else if (xmlPullParser.getName().equals(XmlMessage.CategoryCode)) {
						 	ix = 11;
						 } else if (xmlPullParser.getName().equals(XmlMessage.ADongCode)) {
							ix = 12;
						} else if (xmlPullParser.getName().equals(XmlMessage.IsResult)) {
						 	ix = 13;
						 } else if (xmlPullParser.getName().equals(XmlMessage.FailText)) {
							ix = 14;
						}
						 break;

					case XmlPullParser.END_TAG:
						if (xmlPullParser.getName().equals(XmlMessage.InstitutionModel)) {
							arrayList.add(stringObjectHashMap);
						 }
						break;

					case XmlPullParser.TEXT:

						if (ix == 1) {
							stringObjectHashMap.put(XmlMessage.DongName, xmlPullParser.getText());
						} else if (ix == 2) {
							stringObjectHashMap.put(XmlMessage.InstitutionName, xmlPullParser.getText());
						} else if (ix == 3) {
							stringObjectHashMap.put(XmlMessage.InstitutionSeq, xmlPullParser.getText());
						} else if (ix == 4) {
							stringObjectHashMap.put(XmlMessage.Latitude, xmlPullParser.getText());
						} else if (ix == 5) {
							stringObjectHashMap.put(XmlMessage.Longitude, xmlPullParser.getText());
						} else if (ix == 6) {
							stringObjectHashMap.put(XmlMessage.SidoName, xmlPullParser.getText());
						} else if (ix == 7) {
							stringObjectHashMap.put(XmlMessage.SigunguName, xmlPullParser.getText());
						} else if (ix == 8) {
							stringObjectHashMap.put(XmlMessage.Distance, xmlPullParser.getText());
						} else if (ix == 9) {
							stringObjectHashMap.put(XmlMessage.Premium, xmlPullParser.getText());
						} else if (ix == 10) {
							stringObjectHashMap.put(XmlMessage.RepresentImageUrl, xmlPullParser.getText());
						} else if (ix == 11) {
							stringObjectHashMap.put(XmlMessage.CategoryCode, xmlPullParser.getText());
						} else if (ix == 12) {
							stringObjectHashMap.put(XmlMessage.ADongCode, xmlPullParser.getText());
						} else if (ix == 13) {
							stringObjectHashMap.put(XmlMessage.IsResult, xmlPullParser.getText());
						} else if (ix == 14) {
							stringObjectHashMap.put(XmlMessage.FailText, xmlPullParser.getText());
						}
						 // Cleared after each text event, so only the first chunk after a field
						 // tag is kept.
						 ix = 0;
						 break;

					default:
						 break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return arrayList;
	}
	

	
	
	/**
	 * Reads SubWayModel records into maps with Latitude, Longitude, SubWayLine, SubWayName,
	 * SubWayType, IsResult and FailText, all defaulting to "".
	 */
	public ArrayList<HashMap<Object, Object>> recvSubWayModel(String response) {
		CustomLog.d("recvSubWayModel");
		
		ArrayList<HashMap<Object, Object>> arrayList = new ArrayList<HashMap<Object,Object>>();
		HashMap<Object, Object> stringObjectHashMap = null;
		
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(response.toString()));
			
			int eventType = xmlPullParser.getEventType();
			int ix = 0;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					
					break;
					
				case XmlPullParser.START_TAG:
					if (xmlPullParser.getName().equals(XmlMessage.SubWayModel)) {
						stringObjectHashMap = new HashMap<Object, Object>();
						stringObjectHashMap.put(XmlMessage.Latitude, "");
						stringObjectHashMap.put(XmlMessage.Longitude, "");
						stringObjectHashMap.put(XmlMessage.SubWayLine, "");
						stringObjectHashMap.put(XmlMessage.SubWayName, "");
						stringObjectHashMap.put(XmlMessage.SubWayType, "");
						stringObjectHashMap.put(XmlMessage.IsResult, "");
						stringObjectHashMap.put(XmlMessage.FailText, "");
					} else if (xmlPullParser.getName().equals(XmlMessage.Latitude)) {
						ix = 1;
					} else if (xmlPullParser.getName().equals(XmlMessage.Longitude)) {
						ix = 2;
					} else if (xmlPullParser.getName().equals(XmlMessage.SubWayLine)) {
						ix = 3;
					} else if (xmlPullParser.getName().equals(XmlMessage.SubWayName)) {
						ix = 4;
					} else if (xmlPullParser.getName().equals(XmlMessage.SubWayType)) {
						ix = 5;
					} else if (xmlPullParser.getName().equals(XmlMessage.IsResult)) {
						ix = 6;
					} else if (xmlPullParser.getName().equals(XmlMessage.FailText)) {
						ix = 7;
					}
					break;
					
				case XmlPullParser.END_TAG:
					// The map is appended when its SubWayModel element closes. The variable keeps
					// pointing at it until the next record starts, so later matched text still
					// reaches that same map.
					if (xmlPullParser.getName().equals(XmlMessage.SubWayModel)) {
						arrayList.add(stringObjectHashMap);
					}
					break;
					
				case XmlPullParser.TEXT:
					// ix is not cleared in this parser, so each TEXT event is stored under the key
					// of the most recently opened known field, and a later event replaces an
					// earlier one for that key.
					if (ix == 1) {
						stringObjectHashMap.put(XmlMessage.Latitude, xmlPullParser.getText());
					} else if (ix == 2) {
						stringObjectHashMap.put(XmlMessage.Longitude, xmlPullParser.getText());
					} else if (ix == 3) {
						stringObjectHashMap.put(XmlMessage.SubWayLine, xmlPullParser.getText());
					} else if (ix == 4) {
						stringObjectHashMap.put(XmlMessage.SubWayName, xmlPullParser.getText());
					} else if (ix == 5) {
						stringObjectHashMap.put(XmlMessage.SubWayType, xmlPullParser.getText());
					} else if (ix == 6) {
						stringObjectHashMap.put(XmlMessage.IsResult, xmlPullParser.getText());
					} else if (ix == 7) {
						stringObjectHashMap.put(XmlMessage.FailText, xmlPullParser.getText());
					}
					break;
					
				default:
					break;
				}
				
				eventType = xmlPullParser.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return arrayList;
	}
	
	/**
	 * Reads CategoryInfoModel records into maps keyed CategoryCode, CategoryName, Description,
	 * IsResult and FailText, each defaulting to "".
	 */
	public ArrayList<HashMap<Object, Object>> recvCategoryModel(String response) {
		CustomLog.d("recvCategoryModel");
		
		ArrayList<HashMap<Object, Object>> arrayList = new ArrayList<HashMap<Object,Object>>();
		HashMap<Object, Object> stringObjectHashMap = null;

		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(response.toString()));

			int eventType = xmlPullParser.getEventType();
			int ix = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
							
						break;

					case XmlPullParser.START_TAG:
						 if (xmlPullParser.getName().equals(XmlMessage.CategoryInfoModel)) {
						 	stringObjectHashMap = new HashMap<Object, Object>();
						 	stringObjectHashMap.put(XmlMessage.CategoryCode, "");
						 	stringObjectHashMap.put(XmlMessage.CategoryName, "");
						 	stringObjectHashMap.put(XmlMessage.Description, "");
						 	stringObjectHashMap.put(XmlMessage.IsResult, "");
						 	stringObjectHashMap.put(XmlMessage.FailText, "");
						 } else if (xmlPullParser.getName().equals(XmlMessage.CategoryCode)) {
						 	ix = 1;
						 } else if (xmlPullParser.getName().equals(XmlMessage.CategoryName)) {
						 	ix = 2;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Description)) {
						 	ix = 3;
						 } else if (xmlPullParser.getName().equals(XmlMessage.IsResult)) {
						 	ix = 4;
						 } else if (xmlPullParser.getName().equals(XmlMessage.FailText)) {
							ix = 5;
						}
						 break;

					case XmlPullParser.END_TAG:
						if (xmlPullParser.getName().equals(XmlMessage.CategoryInfoModel)) {
							arrayList.add(stringObjectHashMap);
						 }
						break;

					// As in recvSubWayModel, ix persists after use, so routing depends only on the
					// last known field tag seen.
					case XmlPullParser.TEXT:
						 if (ix == 1) {
								stringObjectHashMap.put(XmlMessage.CategoryCode, xmlPullParser.getText());
						 } else if (ix == 2) {
								stringObjectHashMap.put(XmlMessage.CategoryName, xmlPullParser.getText());
						 } else if (ix == 3) {
								stringObjectHashMap.put(XmlMessage.Description, xmlPullParser.getText());
						 } else if (ix == 4) {
								stringObjectHashMap.put(XmlMessage.IsResult, xmlPullParser.getText());
						 } else if (ix == 5) {
								stringObjectHashMap.put(XmlMessage.FailText, xmlPullParser.getText());
						 }
						 break;

					default:
						 break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return arrayList;
	}
	
	/**
	 * Reads ServiceModel records into maps keyed CategoryCode, ServiceCode, ServiceName,
	 * Description, IsResult and FailText, each defaulting to "".
	 */
	public ArrayList<HashMap<Object, Object>> recvServiceModel(String response) {
		CustomLog.d("recvServiceModel");
		
		ArrayList<HashMap<Object, Object>> arrayList = new ArrayList<HashMap<Object,Object>>();
		HashMap<Object, Object> stringObjectHashMap = null;

		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(response.toString()));

			int eventType = xmlPullParser.getEventType();
			int ix = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
							
						break;

					case XmlPullParser.START_TAG:
						 if (xmlPullParser.getName().equals(XmlMessage.ServiceModel)) {
						 	stringObjectHashMap = new HashMap<Object, Object>();
						 	stringObjectHashMap.put(XmlMessage.CategoryCode, "");
						 	stringObjectHashMap.put(XmlMessage.ServiceCode, "");
						 	stringObjectHashMap.put(XmlMessage.ServiceName, "");
						 	stringObjectHashMap.put(XmlMessage.Description, "");
						 	stringObjectHashMap.put(XmlMessage.IsResult, "");
						 	stringObjectHashMap.put(XmlMessage.FailText, "");
						 } else if (xmlPullParser.getName().equals(XmlMessage.CategoryCode)) {
						 	ix = 1;
						 } else if (xmlPullParser.getName().equals(XmlMessage.ServiceCode)) {
						 	ix = 2;
						 } else if (xmlPullParser.getName().equals(XmlMessage.ServiceName)) {
						 	ix = 3;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Description)) {
						 	ix = 4;
						 } else if (xmlPullParser.getName().equals(XmlMessage.IsResult)) {
						 	ix = 5;
						 } else if (xmlPullParser.getName().equals(XmlMessage.FailText)) {
							ix = 6;
						}
						 break;

					case XmlPullParser.END_TAG:
						// Each record is added when its end tag is reached; a reply with no
						// ServiceModel elements gives an empty list, not null.
						if (xmlPullParser.getName().equals(XmlMessage.ServiceModel)) {
							arrayList.add(stringObjectHashMap);
						 }
						break;

					case XmlPullParser.TEXT:
						 if (ix == 1) {
								stringObjectHashMap.put(XmlMessage.CategoryCode, xmlPullParser.getText());
						 } else if (ix == 2) {
								stringObjectHashMap.put(XmlMessage.ServiceCode, xmlPullParser.getText());
						 } else if (ix == 3) {
								stringObjectHashMap.put(XmlMessage.ServiceName, xmlPullParser.getText());
						 } else if (ix == 4) {
								stringObjectHashMap.put(XmlMessage.Description, xmlPullParser.getText());
						 } else if (ix == 5) {
								stringObjectHashMap.put(XmlMessage.IsResult, xmlPullParser.getText());
						 } else if (ix == 6) {
								stringObjectHashMap.put(XmlMessage.FailText, xmlPullParser.getText());
						 }
						 break;

					default:
						 break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return arrayList;
	}
	

	/**
	 * Reads NoticeModel records, including the Contents body and the TotalCount carried inside
	 * each record, into maps whose eight keys default to "".
	 */
	public ArrayList<HashMap<Object, Object>> recvNoticeModel(String response) {
		CustomLog.d("recvNoticeModel");
		
		ArrayList<HashMap<Object, Object>> arrayList = new ArrayList<HashMap<Object,Object>>();
		HashMap<Object, Object> stringObjectHashMap = null;

		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(response.toString()));

			int eventType = xmlPullParser.getEventType();
			int ix = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
							
						break;

					case XmlPullParser.START_TAG:
						 if (xmlPullParser.getName().equals(XmlMessage.NoticeModel)) {
						 	stringObjectHashMap = new HashMap<Object, Object>();
						 	stringObjectHashMap.put(XmlMessage.Contents, "");
						 	stringObjectHashMap.put(XmlMessage.NoticeSeq, "");
						 	stringObjectHashMap.put(XmlMessage.NoticeType, "");
						 	stringObjectHashMap.put(XmlMessage.RegistDate, "");
						 	stringObjectHashMap.put(XmlMessage.Title, "");
						 	stringObjectHashMap.put(XmlMessage.TotalCount, "");
						 	stringObjectHashMap.put(XmlMessage.IsResult, "");
						 	stringObjectHashMap.put(XmlMessage.FailText, "");
						 } else if (xmlPullParser.getName().equals(XmlMessage.NoticeSeq)) {
						 	ix = 1;
						 } else if (xmlPullParser.getName().equals(XmlMessage.NoticeType)) {
						 	ix = 2;
						 } else if (xmlPullParser.getName().equals(XmlMessage.RegistDate)) {
						 	ix = 3;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Title)) {
						 	ix = 4;
						 } else if (xmlPullParser.getName().equals(XmlMessage.TotalCount)) {
								ix = 5;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Contents)) {
							ix = 6;
						 } else if (xmlPullParser.getName().equals(XmlMessage.IsResult)) {
						 	ix = 7;
						 } else if (xmlPullParser.getName().equals(XmlMessage.FailText)) {
							ix = 8;
						}
						 break;

					case XmlPullParser.END_TAG:
						if (xmlPullParser.getName().equals(XmlMessage.NoticeModel)) {
							arrayList.add(stringObjectHashMap);
							// ix is cleared only when a record ends, so within a record each TEXT
							// event goes to the last known field opened, and text between records
							// is not stored.
							ix = 0;
						 }
						break;

					case XmlPullParser.TEXT:
						 if (ix == 1) {
								stringObjectHashMap.put(XmlMessage.NoticeSeq, xmlPullParser.getText());
						 } else if (ix == 2) {
								stringObjectHashMap.put(XmlMessage.NoticeType, xmlPullParser.getText());
						 } else if (ix == 3) {
								stringObjectHashMap.put(XmlMessage.RegistDate, xmlPullParser.getText());
						 } else if (ix == 4) {
								stringObjectHashMap.put(XmlMessage.Title, xmlPullParser.getText());
						 } else if (ix == 5) {
								stringObjectHashMap.put(XmlMessage.TotalCount, xmlPullParser.getText());
						 } else if (ix == 6) {
								stringObjectHashMap.put(XmlMessage.Contents, xmlPullParser.getText());
						 } else if (ix == 7) {
								stringObjectHashMap.put(XmlMessage.IsResult, xmlPullParser.getText());
						 } else if (ix == 8) {
								stringObjectHashMap.put(XmlMessage.FailText, xmlPullParser.getText());
						 }
						 break;

					default:
						 break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return arrayList;
	}


	/**
	 * Reads SurveyModel records into maps with nine keys, all defaulting to "": SurveySeq,
	 * RequestService, Optional, RecommendDate, InstitutionSeq, Status, SurveyCount, IsResult and
	 * FailText.
	 */
	public ArrayList<HashMap<Object, Object>> recvSurveyModel(String response) {
		CustomLog.d("recvSurveyModel");
		
		ArrayList<HashMap<Object, Object>> arrayList = new ArrayList<HashMap<Object,Object>>();
		HashMap<Object, Object> stringObjectHashMap = null;

		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(response.toString()));

			int eventType = xmlPullParser.getEventType();
			int ix = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
							
						break;

					case XmlPullParser.START_TAG:
						 if (xmlPullParser.getName().equals(XmlMessage.SurveyModel)) {
						 	stringObjectHashMap = new HashMap<Object, Object>();
						 	stringObjectHashMap.put(XmlMessage.SurveySeq, "");
						 	stringObjectHashMap.put(XmlMessage.RequestService, "");
						 	stringObjectHashMap.put(XmlMessage.Optional, "");
						 	stringObjectHashMap.put(XmlMessage.RecommendDate, "");
						 	stringObjectHashMap.put(XmlMessage.InstitutionSeq, "");
						 	stringObjectHashMap.put(XmlMessage.Status, "");
						 	stringObjectHashMap.put(XmlMessage.SurveyCount, "");
						 	stringObjectHashMap.put(XmlMessage.IsResult, "");
						 	stringObjectHashMap.put(XmlMessage.FailText, "");
						 } else if (xmlPullParser.getName().equals(XmlMessage.SurveySeq)) {
						 	ix = 1;
						 } else if (xmlPullParser.getName().equals(XmlMessage.RequestService)) {
						 	ix = 2;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Optional)) {
						 	ix = 3;
						 } else if (xmlPullParser.getName().equals(XmlMessage.RecommendDate)) {
						 	ix = 4;
						 } else if (xmlPullParser.getName().equals(XmlMessage.InstitutionSeq)) {
								ix = 5;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Status)) {
							ix = 6;
						 } else if (xmlPullParser.getName().equals(XmlMessage.SurveyCount)) {
								ix = 7;
						 } else if (xmlPullParser.getName().equals(XmlMessage.IsResult)) {
						 	ix = 8;
						 } else if (xmlPullParser.getName().equals(XmlMessage.FailText)) {
							ix = 9;
						}
						 break;

					case XmlPullParser.END_TAG:
						if (xmlPullParser.getName().equals(XmlMessage.SurveyModel)) {
							arrayList.add(stringObjectHashMap);
							// Clearing ix at the record's end keeps text that follows the record
							// from reaching the map just added.
							ix = 0;
						}
						break;

					case XmlPullParser.TEXT:
						 if (ix == 1) {
								stringObjectHashMap.put(XmlMessage.SurveySeq, xmlPullParser.getText());
						 } else if (ix == 2) {
								stringObjectHashMap.put(XmlMessage.RequestService, xmlPullParser.getText());
						 } else if (ix == 3) {
								stringObjectHashMap.put(XmlMessage.Optional, xmlPullParser.getText());
						 } else if (ix == 4) {
								stringObjectHashMap.put(XmlMessage.RecommendDate, xmlPullParser.getText());
						 } else if (ix == 5) {
								stringObjectHashMap.put(XmlMessage.InstitutionSeq, xmlPullParser.getText());
						 } else if (ix == 6) {
								stringObjectHashMap.put(XmlMessage.Status, xmlPullParser.getText());
						 } else if (ix == 7) {
								stringObjectHashMap.put(XmlMessage.SurveyCount, xmlPullParser.getText());
						 } else if (ix == 8) {
								stringObjectHashMap.put(XmlMessage.IsResult, xmlPullParser.getText());
						 } else if (ix == 9) {
								stringObjectHashMap.put(XmlMessage.FailText, xmlPullParser.getText());
						 }
						 break;

					default:
						 break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return arrayList;
	}
	
	
	/**
	 * Reads ReviewModel records into maps with ReviewSeq, Phone, StarScore, Content,
	 * RegisteredDate, TotalReviewCount, IsResult and FailText, all defaulting to "".
	 */
	public ArrayList<HashMap<Object, Object>> recvReviewModel(String response) {
		CustomLog.d("recvReviewModel");
		
		ArrayList<HashMap<Object, Object>> arrayList = new ArrayList<HashMap<Object,Object>>();
		HashMap<Object, Object> stringObjectHashMap = null;

		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(response.toString()));

			int eventType = xmlPullParser.getEventType();
			int ix = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
							
						break;

					case XmlPullParser.START_TAG:
						 if (xmlPullParser.getName().equals(XmlMessage.ReviewModel)) {
						 	stringObjectHashMap = new HashMap<Object, Object>();
						 	stringObjectHashMap.put(XmlMessage.ReviewSeq, "");
						 	stringObjectHashMap.put(XmlMessage.Phone, "");
						 	stringObjectHashMap.put(XmlMessage.StarScore, "");
						 	stringObjectHashMap.put(XmlMessage.Content, "");
						 	stringObjectHashMap.put(XmlMessage.RegisteredDate, "");
						 	stringObjectHashMap.put(XmlMessage.TotalReviewCount, "");
						 	stringObjectHashMap.put(XmlMessage.IsResult, "");
						 	stringObjectHashMap.put(XmlMessage.FailText, "");
						 } else if (xmlPullParser.getName().equals(XmlMessage.ReviewSeq)) {
						 	ix = 1;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Phone)) {
						 	ix = 2;
						 } else if (xmlPullParser.getName().equals(XmlMessage.StarScore)) {
						 	ix = 3;
						 } else if (xmlPullParser.getName().equals(XmlMessage.Content)) {
						 	ix = 4;
						 } else if (xmlPullParser.getName().equals(XmlMessage.RegisteredDate)) {
								ix = 5;
						 } else if (xmlPullParser.getName().equals(XmlMessage.TotalReviewCount)) {
							ix = 6;
						 } else if (xmlPullParser.getName().equals(XmlMessage.IsResult)) {
								ix = 7;
						 } else if (xmlPullParser.getName().equals(XmlMessage.FailText)) {
						 	ix = 8;
						}
						 break;

					case XmlPullParser.END_TAG:
						if (xmlPullParser.getName().equals(XmlMessage.ReviewModel)) {
							arrayList.add(stringObjectHashMap);
							// As in the notice and survey parsers, ix is cleared only at the
							// record boundary, so routing inside a record follows the last known
							// field tag.
							ix = 0;
						}
						break;

					case XmlPullParser.TEXT:
						 if (ix == 1) {
								stringObjectHashMap.put(XmlMessage.ReviewSeq, xmlPullParser.getText());
						 } else if (ix == 2) {
								stringObjectHashMap.put(XmlMessage.Phone, xmlPullParser.getText());
						 } else if (ix == 3) {
								stringObjectHashMap.put(XmlMessage.StarScore, xmlPullParser.getText());
						 } else if (ix == 4) {
								stringObjectHashMap.put(XmlMessage.Content, xmlPullParser.getText());
						 } else if (ix == 5) {
								stringObjectHashMap.put(XmlMessage.RegisteredDate, xmlPullParser.getText());
						 } else if (ix == 6) {
								stringObjectHashMap.put(XmlMessage.TotalReviewCount, xmlPullParser.getText());
						 } else if (ix == 7) {
								stringObjectHashMap.put(XmlMessage.IsResult, xmlPullParser.getText());
						 } else if (ix == 8) {
								stringObjectHashMap.put(XmlMessage.FailText, xmlPullParser.getText());
						 }
						 break;

					default:
						 break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return arrayList;
	}
	
	/**
	 * Parses an institution information reply into a single map rather than a list. If the reply
	 * holds several InstitutionDetailModel elements, each start replaces the working map and the
	 * last one is returned. It returns null when no such element appears, or when parsing fails
	 * before one does.
	 */
	public HashMap<Object, Object> recvInstitutionInformModel(String response) {
		CustomLog.d("recvInstitutionInformModel");

		// One list shared by every map this call creates. The map stores a reference to it, so
		// texts appended later show up in the map without another put.
		ArrayList<String> arrayList = new ArrayList<String>();
		ArrayList<HashMap<Object, Object>> arrayList2 = new ArrayList<HashMap<Object,Object>>();
		HashMap<Object, Object> stringObjectHashMap = null;

		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(response.toString()));

			int eventType = xmlPullParser.getEventType();
			int ix = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:

						break;

					case XmlPullParser.START_TAG:
						 if (xmlPullParser.getName().equals(XmlMessage.InstitutionDetailModel)) {
							stringObjectHashMap = new HashMap<Object, Object>();
							stringObjectHashMap.put(XmlMessage.InstitutionName, "");
							stringObjectHashMap.put(XmlMessage.Address, "");
							stringObjectHashMap.put(XmlMessage.AddressDetail, "");
							stringObjectHashMap.put(XmlMessage.CategoryCode, "");
							stringObjectHashMap.put(XmlMessage.ServiceCode, "");
							stringObjectHashMap.put(XmlMessage.Distance, "");
							stringObjectHashMap.put(XmlMessage.ReviewCount, "");
							stringObjectHashMap.put(XmlMessage.AverageStar, "");
							stringObjectHashMap.put(XmlMessage.Latitude, "");
							stringObjectHashMap.put(XmlMessage.Longitude, "");
							// Starts as a reference to the shared, initially empty list; an
							// institution with no ImageUrlList element still returns an empty list
							// under this key.
							stringObjectHashMap.put(XmlMessage.ImageUrlList, arrayList);
							stringObjectHashMap.put(XmlMessage.Tel, "");
							stringObjectHashMap.put(XmlMessage.Since, "");
							stringObjectHashMap.put(XmlMessage.Capacity, "");
							stringObjectHashMap.put(XmlMessage.Resident, "");
							stringObjectHashMap.put(XmlMessage.Remaining, "");
							stringObjectHashMap.put(XmlMessage.Waiting, "");
							stringObjectHashMap.put(XmlMessage.IsResult, "");
							stringObjectHashMap.put(XmlMessage.FailText, "");
							stringObjectHashMap.put(XmlMessage.Cook, "");
							stringObjectHashMap.put(XmlMessage.Doctor, "");
							stringObjectHashMap.put(XmlMessage.Physical, "");
							stringObjectHashMap.put(XmlMessage.Dietitian, "");
							stringObjectHashMap.put(XmlMessage.SocialWorker, "");
							stringObjectHashMap.put(XmlMessage.Nurse, "");
							stringObjectHashMap.put(XmlMessage.CareWorker, "");
							stringObjectHashMap.put(XmlMessage.CompanyRep, "");
							stringObjectHashMap.put(XmlMessage.Rating, "");
							stringObjectHashMap.put(XmlMessage.HomePage, "");
							stringObjectHashMap.put(XmlMessage.Blog, "");
							stringObjectHashMap.put(XmlMessage.CompanyProfile, "");
						} else if (xmlPullParser.getName().equals(XmlMessage.InstitutionName)) {
							ix = 1;
						} else if (xmlPullParser.getName().equals(XmlMessage.Address)) {
							ix = 2;
						} else if (xmlPullParser.getName().equals(XmlMessage.AddressDetail)) {
							ix = 3;
						} else if (xmlPullParser.getName().equals(XmlMessage.CategoryCode)) {
							ix = 4;
						} else if (xmlPullParser.getName().equals(XmlMessage.ServiceCode)) {
							ix = 5;
						} else if (xmlPullParser.getName().equals(XmlMessage.Distance)) {
							ix = 6;
						} else if (xmlPullParser.getName().equals(XmlMessage.ReviewCount)) {
							ix = 7;
						} else if (xmlPullParser.getName().equals(XmlMessage.AverageStar)) {
							ix = 8;
						} else if (xmlPullParser.getName().equals(XmlMessage.Latitude)) {
							ix = 9;
						} else if (xmlPullParser.getName().equals(XmlMessage.Longitude)) {
							ix = 10;
						} else if (xmlPullParser.getName().equals(XmlMessage.ImageUrlList)) {
							ix = 11;
						} else if (xmlPullParser.getName().equals(XmlMessage.Tel)) {
							ix = 12;
						} else if (xmlPullParser.getName().equals(XmlMessage.Since)) {
							ix = 13;
						} else if (xmlPullParser.getName().equals(XmlMessage.Capacity)) {
							ix = 14;
						} else if (xmlPullParser.getName().equals(XmlMessage.Resident)) {
							ix = 15;
						} else if (xmlPullParser.getName().equals(XmlMessage.Remaining)) {
							ix = 16;
						} else if (xmlPullParser.getName().equals(XmlMessage.Waiting)) {
							ix = 17;
						} else if (xmlPullParser.getName().equals(XmlMessage.IsResult)) {
							ix = 18;
						} else if (xmlPullParser.getName().equals(XmlMessage.FailText)) {
							ix = 19;
						} else if (xmlPullParser.getName().equals(XmlMessage.Cook)) {
							ix = 20;
						} else if (xmlPullParser.getName().equals(XmlMessage.Doctor)) {
							ix = 21;
						} else if (xmlPullParser.getName().equals(XmlMessage.Physical)) {
							ix = 22;
						} else if (xmlPullParser.getName().equals(XmlMessage.Dietitian)) {
							ix = 23;
						} else if (xmlPullParser.getName().equals(XmlMessage.SocialWorker)) {
							ix = 24;
						} else if (xmlPullParser.getName().equals(XmlMessage.Nurse)) {
							ix = 25;
						} else if (xmlPullParser.getName().equals(XmlMessage.CareWorker)) {
							ix = 26;
						} else if (xmlPullParser.getName().equals(XmlMessage.Rating)) {
							ix = 27;
						} else if (xmlPullParser.getName().equals(XmlMessage.HomePage)) {
							ix = 28;
						} else if (xmlPullParser.getName().equals(XmlMessage.Blog)) {
							ix = 29;
						} else if (xmlPullParser.getName().equals(XmlMessage.CompanyProfile)) {
							ix = 30;
						} else if (xmlPullParser.getName().equals(XmlMessage.CompanyRep)) {
							ix = 31;
						}
						break;

					case XmlPullParser.END_TAG:
						// Closing the list clears ix, which stops text collection. Putting the
						// same list again leaves the key pointing at the object that was already
						// stored.
						if (xmlPullParser.getName().equals(XmlMessage.ImageUrlList)) {
							stringObjectHashMap.put(XmlMessage.ImageUrlList, arrayList);
							ix = 0;
						}
						break;

					case XmlPullParser.TEXT:

						// Only one branch of this chain can match, and index 11 has no branch
						// here, so list text is handled by the separate check after the chain.
						if (ix == 1) {
							stringObjectHashMap.put(XmlMessage.InstitutionName, xmlPullParser.getText());
						} else if (ix == 2) {
							stringObjectHashMap.put(XmlMessage.Address, xmlPullParser.getText());
						} else if (ix == 3) {
							stringObjectHashMap.put(XmlMessage.AddressDetail, xmlPullParser.getText());
						} else if (ix == 4) {
							stringObjectHashMap.put(XmlMessage.CategoryCode, xmlPullParser.getText());
						} else if (ix == 5) {
							stringObjectHashMap.put(XmlMessage.ServiceCode, xmlPullParser.getText());
						} else if (ix == 6) {
							stringObjectHashMap.put(XmlMessage.Distance, xmlPullParser.getText());
						} else if (ix == 7) {
							stringObjectHashMap.put(XmlMessage.ReviewCount, xmlPullParser.getText());
						} else if (ix == 8) {
							stringObjectHashMap.put(XmlMessage.AverageStar, xmlPullParser.getText());
						} else if (ix == 9) {
							stringObjectHashMap.put(XmlMessage.Latitude, xmlPullParser.getText());
						} else if (ix == 10) {
							stringObjectHashMap.put(XmlMessage.Longitude, xmlPullParser.getText());
						} else if (ix == 12) {
							stringObjectHashMap.put(XmlMessage.Tel, xmlPullParser.getText());
						} else if (ix == 13) {
							stringObjectHashMap.put(XmlMessage.Since, xmlPullParser.getText());
						} else if (ix == 14) {
							stringObjectHashMap.put(XmlMessage.Capacity, xmlPullParser.getText());
						} else if (ix == 15) {
							stringObjectHashMap.put(XmlMessage.Resident, xmlPullParser.getText());
						} else if (ix == 16) {
							stringObjectHashMap.put(XmlMessage.Remaining, xmlPullParser.getText());
						} else if (ix == 17) {
							stringObjectHashMap.put(XmlMessage.Waiting, xmlPullParser.getText());
						} else if (ix == 18) {
							stringObjectHashMap.put(XmlMessage.IsResult, xmlPullParser.getText());
						} else if (ix == 19) {
							stringObjectHashMap.put(XmlMessage.FailText, xmlPullParser.getText());
						} else if (ix == 20) {
							stringObjectHashMap.put(XmlMessage.Cook, xmlPullParser.getText());
						} else if (ix == 21) {
							stringObjectHashMap.put(XmlMessage.Doctor, xmlPullParser.getText());
						} else if (ix == 22) {
							stringObjectHashMap.put(XmlMessage.Physical, xmlPullParser.getText());
						} else if (ix == 23) {
							stringObjectHashMap.put(XmlMessage.Dietitian, xmlPullParser.getText());
						} else if (ix == 24) {
							stringObjectHashMap.put(XmlMessage.SocialWorker, xmlPullParser.getText());
						} else if (ix == 25) {
							stringObjectHashMap.put(XmlMessage.Nurse, xmlPullParser.getText());
						} else if (ix == 26) {
							stringObjectHashMap.put(XmlMessage.CareWorker, xmlPullParser.getText());
						} else if (ix == 27) {
							stringObjectHashMap.put(XmlMessage.Rating, xmlPullParser.getText());
						} else if (ix == 28) {
							stringObjectHashMap.put(XmlMessage.HomePage, xmlPullParser.getText());
						} else if (ix == 29) {
							stringObjectHashMap.put(XmlMessage.Blog, xmlPullParser.getText());
						} else if (ix == 30) {
							stringObjectHashMap.put(XmlMessage.CompanyProfile, xmlPullParser.getText());
						} else if (ix == 31) {
							// After this chain a second, independent check runs on the same ix:
							// index 11 appends the text and keeps ix, while any other value is
							// cleared to 0.
							stringObjectHashMap.put(XmlMessage.CompanyRep, xmlPullParser.getText());
					 	} if (ix == 11) {
							// image URLs keep being collected until the list closes
							arrayList.add(xmlPullParser.getText());
					 	} else {
							// Clearing here means only the first text chunk after a scalar field
							// tag is stored. Index 11 survives, so every TEXT event until the
							// list's end tag is appended, including text of child elements whose
							// names match no known field. Example: a list with two children
							// holding u1 and u2, and no whitespace between them, yields [u1, u2].
							ix = 0;
						}
						break;

					default:
						break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The caller must check for null before reading keys, since the map is created only when
		// an InstitutionDetailModel element starts.
		return stringObjectHashMap;
	}
	
	/**
	 * Reads UserLicenseModel records into maps keyed AttachmentName, AttachmentType, UserSeq,
	 * Success, LicenseType and Attachment, all defaulting to "", plus SaveLicense fixed at "1".
	 * Fields are matched by their position within the record, not by their names.
	 */
	public ArrayList<HashMap<Object, Object>> recvCarePeopleLicenseModel(String response) {
		CustomLog.d("recvCarePeopleLicenseModel");
		
		ArrayList<HashMap<Object, Object>> arrayList = new ArrayList<HashMap<Object,Object>>();
		HashMap<Object, Object> stringObjectHashMap = null;
		
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(response.toString()));
			
			int eventType = xmlPullParser.getEventType();
			int ix = 0;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					
					break;
					
				case XmlPullParser.START_TAG:
					// This record name is written as a literal here and is not one of the class
					// constants, so it changes only by editing both comparisons, here and at the
					// end tag.
					if (xmlPullParser.getName().equals("UserLicenseModel")) {
						stringObjectHashMap = new HashMap<Object, Object>();
						stringObjectHashMap.put(XmlMessage.AttachmentName, "");
						stringObjectHashMap.put(XmlMessage.AttachmentType, "");
						stringObjectHashMap.put(XmlMessage.UserSeq, "");
						stringObjectHashMap.put(XmlMessage.Success, "");
						stringObjectHashMap.put(XmlMessage.LicenseType, "");
						stringObjectHashMap.put(XmlMessage.Attachment, "");
						stringObjectHashMap.put(XmlMessage.SaveLicense, "1");

					} else if (xmlPullParser.getName().equals(XmlMessage.UserSeq) || xmlPullParser.getName().equals(XmlMessage.LicenseType)
							|| xmlPullParser.getName().equals(XmlMessage.Attachment) || xmlPullParser.getName().equals(XmlMessage.AttachmentName)
							|| xmlPullParser.getName().equals(XmlMessage.AttachmentType) || xmlPullParser.getName().equals(XmlMessage.Success)) {
						// Each of the six field tags bumps ix by one whichever of them it is, so
						// the n-th field element in a record gets index n, and the key is chosen
						// by that position.
						ix++;
					}
					break;
					
				case XmlPullParser.END_TAG:
					if (xmlPullParser.getName().equals("UserLicenseModel")) {
						arrayList.add(stringObjectHashMap);
						// Resetting at the record's end makes the next record count its fields
						// from 1 again.
						ix = 0;
					}
					break;
					
				case XmlPullParser.TEXT:
					// Position to key: 1 UserSeq, 2 LicenseType, 3 Attachment, 4 AttachmentName, 5
					// AttachmentType, 6 Success. Example: a record listing AttachmentName first
					// stores its text under UserSeq. Within a record, each TEXT event goes to the
					// slot of the latest count.
					if (ix == 4) {
						stringObjectHashMap.put(XmlMessage.AttachmentName, xmlPullParser.getText());
					} else if (ix == 5) {
						stringObjectHashMap.put(XmlMessage.AttachmentType, xmlPullParser.getText());
					} else if (ix == 1) {
						stringObjectHashMap.put(XmlMessage.UserSeq, xmlPullParser.getText());
					} else if (ix == 6) {
						stringObjectHashMap.put(XmlMessage.Success, xmlPullParser.getText());
					} else if (ix == 2) {
						stringObjectHashMap.put(XmlMessage.LicenseType, xmlPullParser.getText());
					} else if (ix == 3) {
						stringObjectHashMap.put(XmlMessage.Attachment, xmlPullParser.getText());
					}  
					
					break;
					
				default:
					break;
				}
				
				eventType = xmlPullParser.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return arrayList;
	}
	
	
	/**
	 * Reads RecentSearchModel records into maps keyed DongName, InstitutionName, InstitutionSeq
	 * and SigunguName, all defaulting to "". DongName is matched by name; the other three are
	 * matched by position after it.
	 */
	public ArrayList<HashMap<Object, Object>> recvRecentSearchModel(String response) {
		CustomLog.d("recvRecentSearchModel");
		
		ArrayList<HashMap<Object, Object>> arrayList = new ArrayList<HashMap<Object,Object>>();
		HashMap<Object, Object> stringObjectHashMap = null;

		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(response.toString()));

			int eventType = xmlPullParser.getEventType();
			int ix = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
							
						break;

					case XmlPullParser.START_TAG:
						 if (xmlPullParser.getName().equals(XmlMessage.RecentSearchModel)) {
						 	stringObjectHashMap = new HashMap<Object, Object>();
						 	stringObjectHashMap.put(XmlMessage.DongName, "");
						 	stringObjectHashMap.put(XmlMessage.InstitutionName, "");
						 	stringObjectHashMap.put(XmlMessage.InstitutionSeq, "");
						 	stringObjectHashMap.put(XmlMessage.SigunguName, "");
						 } else if (xmlPullParser.getName().equals(XmlMessage.DongName)) {
						 	// DongName restarts the count at 1, so each record has to begin its
						 	// fields with DongName for the positions after it to line up.
						 	ix = 1;
						 } else if (xmlPullParser.getName().equals(XmlMessage.InstitutionName) || xmlPullParser.getName().equals(XmlMessage.InstitutionSeq)
								 	|| xmlPullParser.getName().equals(XmlMessage.SigunguName)) {
						 	// Each of the other three tags adds one, giving 2, 3 and 4 in document
						 	// order, and those map to InstitutionName, InstitutionSeq and
						 	// SigunguName. Example: a record ordered DongName, InstitutionSeq,
						 	// InstitutionName stores the seq under InstitutionName and the name
						 	// under InstitutionSeq.
						 	ix++;
						}
						 break;

					case XmlPullParser.END_TAG:
						// ix is not cleared at the record's end; the next record's DongName tag
						// resets it. If that tag is absent, the count keeps rising past 4 and the
						// later texts match no key.
						if (xmlPullParser.getName().equals(XmlMessage.RecentSearchModel)) {
							arrayList.add(stringObjectHashMap);
						 }
						break;

					case XmlPullParser.TEXT:
						 if (ix == 1) {
								stringObjectHashMap.put(XmlMessage.DongName, xmlPullParser.getText());
						 } else if (ix == 2) {
								stringObjectHashMap.put(XmlMessage.InstitutionName, xmlPullParser.getText());
						 } else if (ix == 3) {
								stringObjectHashMap.put(XmlMessage.InstitutionSeq, xmlPullParser.getText());
						 } else if (ix == 4) {
								stringObjectHashMap.put(XmlMessage.SigunguName, xmlPullParser.getText());
						 }
						 break;

					default:
						 break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return arrayList;
	}
	
	
	/**
	 * Smaller counterpart of recvInstitutionInformModel: it reads one InstitutionDetailModel into
	 * a map with eleven keys, returns the last such record, or null if none appears, and collects
	 * list texts under ImageUrlList at index 5.
	 */
	public HashMap<Object, Object> recvInstitutionDetailModel(String response) {
		CustomLog.d("recvInstitutionModel");

		// Shared by every detail map created in this call and stored by reference, so appended
		// texts are visible through the map at once.
		ArrayList<String> arrayList = new ArrayList<String>();
		ArrayList<HashMap<Object, Object>> arrayList2 = new ArrayList<HashMap<Object,Object>>();
		HashMap<Object, Object> stringObjectHashMap = null;

		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(response.toString()));

			int eventType = xmlPullParser.getEventType();
			int ix = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:

						break;

					case XmlPullParser.START_TAG:
						if (xmlPullParser.getName().equals(XmlMessage.InstitutionDetailModel)) {
							stringObjectHashMap = new HashMap<Object, Object>();
							stringObjectHashMap.put(XmlMessage.Address, "");
							stringObjectHashMap.put(XmlMessage.AddressDetail, "");
							stringObjectHashMap.put(XmlMessage.CategoryCode, "");
							stringObjectHashMap.put(XmlMessage.Distance, "");
							// Premium defaults to "" here, unlike recvInstitutionModel where it
							// starts as "0".
							stringObjectHashMap.put(XmlMessage.ImageUrlList, arrayList);
							stringObjectHashMap.put(XmlMessage.InstitutionName, "");
							stringObjectHashMap.put(XmlMessage.InstitutionSeq, "");
							stringObjectHashMap.put(XmlMessage.Premium, "");
							stringObjectHashMap.put(XmlMessage.Latitude, "");
							stringObjectHashMap.put(XmlMessage.Longitude, "");
							stringObjectHashMap.put(XmlMessage.Tel, "");
						} else if (xmlPullParser.getName().equals(XmlMessage.Address)) {
							ix = 1;
						} else if (xmlPullParser.getName().equals(XmlMessage.AddressDetail)) {
							ix = 2;
						} else if (xmlPullParser.getName().equals(XmlMessage.CategoryCode)) {
							ix = 3;
						} else if (xmlPullParser.getName().equals(XmlMessage.Distance)) {
							ix = 4;
						} else if (xmlPullParser.getName().equals(XmlMessage.ImageUrlList)) {
							ix = 5;
						} else if (xmlPullParser.getName().equals(XmlMessage.InstitutionName)) {
							ix = 6;
						} else if (xmlPullParser.getName().equals(XmlMessage.InstitutionSeq)) {
							ix = 7;
						} else if (xmlPullParser.getName().equals(XmlMessage.Premium)) {
							ix = 8;
						} else if (xmlPullParser.getName().equals(XmlMessage.Latitude)) {
							ix = 9;
						} else if (xmlPullParser.getName().equals(XmlMessage.Longitude)) {
							ix = 10;
						} else if (xmlPullParser.getName().equals(XmlMessage.Tel)) {
							ix = 11;
						}
						break;

					case XmlPullParser.END_TAG:
						// The end of the image list clears ix, so text after it is no longer
						// appended; the put stores the same list object again.
						if (xmlPullParser.getName().equals(XmlMessage.ImageUrlList)) {
							stringObjectHashMap.put(XmlMessage.ImageUrlList, arrayList);
							ix = 0;
						}
						break;

					case XmlPullParser.TEXT:

						// Index 5 has no branch in this chain; it is handled by the separate check
						// that follows, which appends instead of replacing.
						if (ix == 1) {
							stringObjectHashMap.put(XmlMessage.Address, xmlPullParser.getText());
						} else if (ix == 2) {
							stringObjectHashMap.put(XmlMessage.AddressDetail, xmlPullParser.getText());
						} else if (ix == 3) {
							stringObjectHashMap.put(XmlMessage.CategoryCode, xmlPullParser.getText());
						} else if (ix == 4) {
							stringObjectHashMap.put(XmlMessage.Distance, xmlPullParser.getText());
						} else if (ix == 6) {
							stringObjectHashMap.put(XmlMessage.InstitutionName, xmlPullParser.getText());
						} else if (ix == 7) {
							stringObjectHashMap.put(XmlMessage.InstitutionSeq, xmlPullParser.getText());
						} else if (ix == 8) {
							stringObjectHashMap.put(XmlMessage.Premium, xmlPullParser.getText());
						} else if (ix == 9) {
							stringObjectHashMap.put(XmlMessage.Latitude, xmlPullParser.getText());
						} else if (ix == 10) {
							stringObjectHashMap.put(XmlMessage.Longitude, xmlPullParser.getText());
						} else if (ix == 11) {
							stringObjectHashMap.put(XmlMessage.Tel, xmlPullParser.getText());
						} if (ix == 5) {
							// image URLs keep being collected until the list closes
							arrayList.add(xmlPullParser.getText());
					 	} else {
							// Any index other than 5 is cleared after one text event, so scalar
							// fields keep only their first chunk, while list collection continues
							// until the list's end tag.
							ix = 0;
						}
						break;

					default:
						break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns null when the reply has no InstitutionDetailModel element or parsing failed
		// before one started; otherwise it returns the map of the last such element.
		return stringObjectHashMap;
	}
	
	
	
	
	
}
