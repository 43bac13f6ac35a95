/*
 * Holds the app-wide constants: server and web addresses, query fragments for the SGIS address
 * service, request, page, search and result codes, preference keys, intent extra keys and fixed
 * coordinates. Nothing is computed here; other classes read these statics directly, for example
 * HOST in PhoneStateRead, AUTH_URL in WebviewActivity and PHONE_STATE_RECEIVER in
 * CallStateReceiver. Most String fields are public static but not final, so any class can reassign
 * them at run time, and every later reader sees the new value.
 */
package com.garvilix.santamaria.data;

public class AppData {

    // # Address - sido, sigungu, eup_dong
    public static String SGIS_API_URL = "http://sgisapi.kostat.go.kr/OpenAPI3/";
    /**
     * Each SGIS path fragment ends in "?" so query parameters can be appended directly after it;
     * the fragments are relative to SGIS_API_URL.
     */
    public static String SGIS_AUTH_PARAM = "auth/authentication.json?";
    public static String SGIS_CONSUMER_KEY = "consumer_key=YOUR_CONSUMER_KEY&consumer_secret=YOUR_CONSUMER_SECRET";
    public static String SGIS_ADDR_PARAM = "addr/stage.json?";
    public static String SGIS_LOCATION_PARAM = "transformation/transcoord.json?";
    public static String SGIS_ADTOVALUE_PARAM = "addr/geocode.json?";
    public static String SGIS_VALUETOAD_PARAM = "addr/rgeocode.json?";

    /**
     * Chained so each request code is one more than the last, giving 0 through 6 with no repeats.
     * Inserting a code into the chain shifts every code after it.
     */
    public static final int REQUEST_API_AUTH = 0;
    public static final int REQUEST_API_SIDO = REQUEST_API_AUTH + 1;
    public static final int REQUEST_API_SIGUNGU = REQUEST_API_SIDO + 1;
    public static final int REQUEST_API_EMD = REQUEST_API_SIGUNGU + 1;
    public static final int REQUEST_API_LOCATION = REQUEST_API_EMD + 1;
    public static final int REQUEST_API_LOCATION_VALUE = REQUEST_API_LOCATION + 1;
    public static final int REQUEST_API_VALUE_LOCATION = REQUEST_API_LOCATION_VALUE + 1;


    /**
     * Ends in a slash because service method names such as XmlMessage.SetCallHistory are appended
     * to it directly.
     */
    public static String HOST = "http://203.0.113.10:8750/SantamariaWcfService/";

    public static String IMAGE_URL = "http://203.0.113.10:2026/Storage/InstitutionImage/";
    public static String CALL_NUMBER = "18110000";
    public static String AUTH_URL = "http://admin.service.example/Certification/Security";
    public static String PRIVATE_URL = "http://web.vendor.example/public/agreement";
    public static String CAREMORE_URL = "http://m.partner.example/Main/Gate.aspx";
    public static String VIDEO_URL = "http://admin.service.example/resources/video/intro.mp4";
    public static String ChannelId = "2010626";
    public static String ChannelName = "ServiceApp";
    public static String ADDRESS_TYPE = "ADDRESS_TYPE";
    public static String CARE_TYPE = "CARE_TYPE";
    public static String SEARCH_TYPE = "SEARCH_TYPE";
    public static String BOARD_TYPE = "BOARD_TYPE";

    /**
     * Coordinates are kept as decimal strings, matching the String latitude and longitude fields
     * of CenterInfo and SubwayInfo.
     */
    public static final String CAREFRIENDS_LAT = "37.525864";
    public static final String CAREFRIENDS_LNG = "127.037498";
    public static final String VPK_LAT = "37.382071";
    public static final String VPK_LNG = "127.117789";


    public static final int MAIN_REQUEST_HOLDER = 1;
    /**
     * Evaluates to 2.
     */
    public static final int BOARD_REQUEST_HOLDER = MAIN_REQUEST_HOLDER + 1;


    /**
     * Center type codes are Strings, so they must be compared with equals, not ==.
     */
    public static final String VISIT_CENTER = "1";
    public static final String PROTECTION_CENTER = "2";
    public static final String CARE_CENTER = "3";
    public static final String ALZ_CENTER = "4";
    public static final String ACADEMY = "6";


    /**
     * The same action string the platform broadcasts for phone-state changes. CallStateReceiver
     * uses it both for its IntentFilter and to check each intent it receives.
     */
    public static String PHONE_STATE_RECEIVER = "android.intent.action.PHONE_STATE";



    // # intent extra key name ...
    public static final String PAGE_SELECT = "PAGE_SELECT";

    public static final int PAGE_INFORMATION = 1;
    public static final int PAGE_MAIN_SERVICE = 2;
    public static final int PAGE_PLACE = 3;
    public static final int PAGE_PRODUCT = 4;
    public static final int PAGE_ALZ = 5;
    public static final int PAGE_HOME_SERVICE = 6;
    public static final int PAGE_INSTITUTION_SERVICE = 7;
    public static final int PAGE_LAST = 8;
    public static final int PAGE_INSTITUTION = 10;
    public static final int PAGE_COUNT = 20;


    public static String PREF_CENTER_LIST = "PREF_CENTER_LIST";
    public static String PREF_SUBWAY_LIST = "PREF_SUBWAY_LIST";
    public static String PREF_CATEGORY_INFO = "PREF_CATEGORY_INFO";
    public static String PREF_SERVICE_INFO = "PREF_SERVICE_INFO";

    public static String PREF_LAT = "PREF_LAT";
    public static String PREF_LNG = "PREF_LNG";


    /**
     * Chained from 0, so SEARCH_SURVEYSEQ through SEARCH_ADDRESS are 0 to 6.
     */
    public static final int SEARCH_SURVEYSEQ = 0;
    public static final int SEARCH_AREA = SEARCH_SURVEYSEQ + 1;
    public static final int SEARCH_CATEGORY = SEARCH_AREA + 1;
    public static final int SEARCH_INPUTDATA = SEARCH_CATEGORY + 1;
    public static final int SEARCH_MAIN = SEARCH_INPUTDATA + 1;
    public static final int SEARCH_MAP = SEARCH_MAIN + 1;
    public static final int SEARCH_ADDRESS = SEARCH_MAP + 1;

    /**
     * This second chain restarts from SEARCH_SURVEYSEQ + 1, so SEARCH_ADONGCODE, SEARCH_SUBWAY and
     * SEARCH_NAME are 1, 2 and 3. These are the same values as SEARCH_AREA, SEARCH_CATEGORY and
     * SEARCH_INPUTDATA, so a single switch cannot tell the two sets apart.
     */
    public static final int SEARCH_ADONGCODE = SEARCH_SURVEYSEQ + 1;
    public static final int SEARCH_SUBWAY = SEARCH_ADONGCODE + 1;
    public static final int SEARCH_NAME = SEARCH_SUBWAY + 1;

    public static final int NOTICE_BOARD = 1;
    /**
     * Evaluates to 4, so 2 and 3 lie between the two board codes.
     */
    public static final int ISSUE_BOARD = NOTICE_BOARD + 3;


    // if exit interval time is ...
    public static final int FINISH_INTERVAL_TIME = 2000;
    public static final int ZOOM_INTERVAL_TIME = 0;

    public static final int RESULT_ACTIVITY_DAUM = 1121;
    public static final int RESULT_ACTIVITY_SEARCH = 1131;
    public static final int RESULT_ACTIVITY_LICENSE = 1141;
    public static final int RESULT_SEARCH_REQUEST = 1221;


}
