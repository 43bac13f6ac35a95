/*
 * Wraps an OkHttp client to send asynchronous XML, JSON and multipart POSTs and plain GETs,
 * reporting back through HttpCallback. Callers set the URL, and for the body-bearing calls the
 * JSON or StringWriter parameters, before calling a connect method. Each connect method builds a
 * Request, stores it and its Call in fields and enqueues the call, so cancel() reaches only the
 * latest one. Callbacks run on OkHttp's worker thread, so UI work must be moved to the main thread
 * by the receiver. Only the XML call turns failures into coded text through getErrorCode.
 */
package com.garvilix.santamaria.linkage;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.garvilix.santamaria.util.CustomLog;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpConnect {
    public static final MediaType XML = MediaType.parse("application/xml");
    /**
     * Declaring UTF-8 in the type makes OkHttp encode and label the JSON body text in that
     * charset.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Passed as the int error code in failure callbacks; the shown methods leave it at 0.
     */
    private int code = 0;
    private JSONObject params;
    private OkHttpClient httpClient;
    private Call call;
    private Request request;
    private StringWriter stringParams;
    private String connectUrl;

    /**
     * In seconds, and set only as the connect timeout, so read and write timeouts keep the
     * client's defaults.
     */
    private final int TIME_OUT = 180;

    public HttpConnect() {
        httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(TIME_OUT, TimeUnit.SECONDS);
    }

    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void setParams(StringWriter params) {
        this.stringParams = params;
    }

    /**
     * XML POST 통신
     */
    public void connectXmlPost(final HttpCallback callback) {
        CustomLog.d("connectUrl => " + connectUrl);
        CustomLog.d("connectParms => " + stringParams);
        Request.Builder requestBuilder = new Request.Builder();
        // String.valueOf turns an unset StringWriter into the text "null" instead of throwing;
        // otherwise it takes the writer's current buffer.
        RequestBody body = RequestBody.create(XML, String.valueOf(stringParams));
        request = requestBuilder.url(connectUrl).post(body).build();
        CustomLog.d("request => " + request.toString());
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // One transport failure triggers both overloads: first the coded text, then code
                // with the raw exception message.
                callback.onFailure(getErrorCode(connectUrl, e.getMessage()));
                callback.onFailure(code, e.getMessage());
                CustomLog.e("HttpConnect error : " + e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole body into memory and consumes it, so it can be read
                // only once.
                String result = response.body().string();
                if(result == null){
                    callback.onFailure(getErrorCode(connectUrl, "null"));
                    return;
                }
                // The server's error page is spotted by its HTML title and reported as failure:
                // getErrorCode matches "요청 오류" and appends 15, e.g. "ERROR CODE: [0215]" for a URL
                // ending in UserInsert.
                if(result.contains("<title>요청 오류</title>")) {
                    callback.onFailure(getErrorCode(connectUrl, "요청 오류"));
                    return;
                }
                CustomLog.e("Http Response : " + result);
                callback.onResponse(result);
            }
        });
    }

    /**
     * Multipart POST 통신 (파일 업로드)
     */
    public void connectPost(final HttpCallback callback, String UserSeq, String LicenseType, String FilePath, String AttachmentType, String Extension) {
        // The file goes in part XmlMessage.UploadImage with Extension as its filename, followed by
        // three plain form fields; FilePath must point to a readable file when the request body is
        // written.
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart(XmlMessage.UploadImage, Extension, RequestBody.create(MultipartBuilder.FORM, new File(FilePath)))
                .addFormDataPart(XmlMessage.AttachmentType, AttachmentType)
                .addFormDataPart(XmlMessage.UserSeq, UserSeq)
                .addFormDataPart(XmlMessage.LicenseType, LicenseType)
                .build();
        request = new Request.Builder()
                .url(connectUrl)
                .post(requestBody)
                .build();
        CustomLog.e("request => " + request.toString());
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(code, e.getMessage());
                CustomLog.e("FAIL EXCEPTION : " + e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String result = response.body().string();
                CustomLog.e("Http Response : " + result);
                // Unlike connectXmlPost, both a missing body text and the error page report code 0
                // with the text "null" rather than a coded string.
                if (result == null) {
                    callback.onFailure(0, "null");
                    return;
                }
                if (result.contains("<title>요청 오류</title>")) {
                    callback.onFailure(0, "null");
                    return;
                }
                callback.onResponse(result);
            }
        });
    }

    /**
     * JSON POST 통신
     */
    public void connectPost(final HttpCallback callback) {
        CustomLog.d("connectUrl => " + connectUrl);
        CustomLog.d("connectParms => " + params);
        Request.Builder requestBuilder = new Request.Builder();
        // If setParams(JSONObject) was never called, the body is the text "null".
        RequestBody body = RequestBody.create(JSON, String.valueOf(params));
        request = requestBuilder.url(connectUrl).post(body).build();
        CustomLog.d("request => " + request.toString());
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(0, e.getMessage());
                CustomLog.e("FAIL EXCEPTION : " + e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Any HTTP response, including error status codes, lands here; only transport
                // errors and cancellation reach onFailure.
                String result = response.body().string();
                CustomLog.e("Http Response : " + result);
                callback.onResponse(result);
            }
        });
    }

    /**
     * GET 통신
     */
    public void connectGet(final HttpCallback callback) {
        CustomLog.d("connectUrl => " + connectUrl);
        // With no method set, the builder defaults to GET; params and stringParams are not sent.
        request = new Request.Builder()
                .url(connectUrl)
                .build();
        CustomLog.d("request => " + request.toString());
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(0, e.getMessage());
                CustomLog.e("FAIL EXCEPTION : " + e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String result = response.body().string();
                CustomLog.e("Http Response : " + result);
                callback.onResponse(result);
            }
        });
    }

    /**
     * HTTP CANCEL
     */
    public void cancel() {
        // Each connect method overwrites call, so only the most recent request is cancelled; a
        // cancelled enqueued call reports through onFailure.
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Builds "ERROR CODE: [xxyy]". xx comes from an exact match of the URL's last path segment
     * with a request name (99 if none), and yy from the message text. Example: UserCheck with
     * "failed to connect" gives "ERROR CODE: [0111]".
     */
    protected String getErrorCode(String url, String error) {
        String errorCode;
        // With no slash, lastIndexOf gives -1 and the whole URL is kept; a trailing slash leaves
        // an empty segment, which maps to 99.
        url = url.substring(url.lastIndexOf("/") + 1);
        // An exception may carry no message: it is matched as the text "null".
        error = String.valueOf(error);

        if(url.equals(XmlMessage.InstitutionCheck)) {
            errorCode = "00";
        } else if (url.equals(XmlMessage.UserCheck)) {
            errorCode = "01";
        } else if (url.equals(XmlMessage.UserInsert)) {
            errorCode = "02";
        } else if (url.equals(XmlMessage.GetSubWayList)) {
            errorCode = "03";
        } else if (url.equals(XmlMessage.SetCallHistory)) {
            errorCode = "04";
        } else if (url.equals(XmlMessage.GetNoticeList)) {
            errorCode = "05";
        } else if (url.equals(XmlMessage.GetNoticeInfo)) {
            errorCode = "06";
        } else if (url.equals(XmlMessage.GetInstitutionSearchList)) {
            errorCode = "07";
        } else if (url.equals(XmlMessage.GetInstitutionDetailInfo)) {
            errorCode = "08";
        } else if (url.equals(XmlMessage.GetReviewInfo)) {
            errorCode = "09";
        } else if (url.equals(XmlMessage.GetSurveyList)) {
            errorCode = "10";
        } else if (url.equals(XmlMessage.GetSurveyCount)) {
            errorCode = "11";
        } else if (url.equals(XmlMessage.InsertReview)) {
            errorCode = "12";
        } else if (url.equals(XmlMessage.InsertSurvey)) {
            errorCode = "13";
        } else if (url.equals(XmlMessage.UpdateSurveyStatus)) {
            errorCode = "14";
        } else {
            errorCode = "99";
        }

        // Checks run in order and the first hit wins: a message holding both "connect" and "null"
        // gets 11. Matching is case-sensitive, so "Connect" falls through to 16.
        if(error.contains("connect")) {
            errorCode = errorCode + "11";
        } else if(error.contains("time out")) {
            errorCode = errorCode + "12";
        } else if(error.contains("null")) {
            errorCode = errorCode + "13";
        } else if(error.contains("format")) {
            errorCode = errorCode + "14";
        } else if(error.contains("요청 오류")) {
            errorCode = errorCode + "15";
        } else {
            errorCode = errorCode + "16";
        }

        return "ERROR CODE: [" + errorCode + "]";
    }
}
