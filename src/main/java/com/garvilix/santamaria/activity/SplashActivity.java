/*
 * Runs the splash screen: a progress task animates the bar while a chain of XML POST requests
 * fetches institution, subway, category and service data. Each response is handled on the main
 * thread after a one-second delay and usually triggers the next request. Category and service rows
 * are stored as JSON strings in preferences, while institution and subway rows are kept in fields
 * and then written to the local database. The shared stop flag slows the progress task while a
 * request or insert is pending. Once the bar reaches 90 with nothing pending, the user check
 * request runs, and its result picks the next screen, in most cases through a second progress task
 * carrying an intent. A separate handler path compares the installed version with storeVersion and
 * offers a store update.
 */
package com.garvilix.santamaria.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.google.firebase.iid.FirebaseInstanceId;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.activity.new_activity.HomeActivity;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.data.database.DbOpenHelper;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.popup.CheckPopup;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.DeviceCheckUtil;
import com.garvilix.santamaria.util.PrefUtil;

import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BasicFragmentActivity {
    private XmlMessage xmlMessage;
    private ProgressBar progress;
    private UtilAsyncTask utilAsyncTask;
    private DeviceCheckUtil dcu;
    /**
     * Parsed server rows, each a key-to-value map. They are filled by the response chain and read
     * together by newConnectionDB, so both must be set before the insert runs.
     */
    private ArrayList<HashMap<Object, Object>> centerList, subwayList;

    private PrefUtil pref;

    /**
     * Read by the progress task on its worker thread. It is true while a request or database
     * insert is pending, which makes each progress step sleep 100 times longer.
     */
    private boolean stop = false;

    //버전 체크
    private BackgroundThread mBackgroundThread;
    /**
     * Set to this package's versionName by BackgroundThread and compared with storeVersion in
     * handleMessage.
     */
    private String deviceVersion;
    private String storeVersion;

    /**
     * Kept so a later version message can dismiss an earlier popup before showing a new one.
     */
    private CheckPopup checkPopup;

    /**
     * Holds the activity only weakly, so a message delivered after the activity is collected is
     * dropped instead of keeping the activity alive.
     */
    private static class DeviceVersionCheckHandler extends Handler {
        private final WeakReference<SplashActivity> splashActivityWeakReference;

        public DeviceVersionCheckHandler(SplashActivity splashActivity) {
            splashActivityWeakReference = new WeakReference<>(splashActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = splashActivityWeakReference.get();
            if(activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    // 디바이스 버전과 스토어 버전 비교를 위한 핸들러
    private final DeviceVersionCheckHandler deviceVersionCheckHandler = new DeviceVersionCheckHandler(this);

    // 디바이스 버전과 스토어 버전 비교를 위한 백그라운드 스레드
    public class BackgroundThread extends Thread {
        /**
         * Reads the installed version off the main thread, then sends an empty message. The
         * handler field is built while the activity is constructed, so handleMessage runs on that
         * thread's Looper. If the package lookup fails, deviceVersion stays unset but the message
         * is still sent.
         */
        @Override
        public void run() {
            // 디바이스 버전을 가져온다.
            String packageName = getPackageName();
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName,0);
                deviceVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // 핸들러에 빈 메세지를 보낸다.
            deviceVersionCheckHandler.sendMessage(deviceVersionCheckHandler.obtainMessage());
        }
    }

    /**
     * Versions are compared as plain strings, character by character: a store version "1.9"
     * against a device version "1.10" gives a positive result because '9' sorts after '1', so the
     * outcome follows text order rather than numeric order.
     */
    private void handleMessage(Message message) {
        // 스토어 버전과 다바이스 버전을 비교한다. 스토어 버전이 더 높다면 업데이트가 필요하다.
        // 업데이트가 필요하다는 팝업창을 띄운다.
        if(storeVersion.compareTo(deviceVersion) > 0) {
            // Any popup from an earlier message is dismissed and dropped first, so only one is on
            // screen.
            if(checkPopup != null) {
                if (checkPopup.isShowing()) {
                    checkPopup.dismiss();
                }
                checkPopup = null;
            }
            checkPopup = new CheckPopup(SplashActivity.this);
            checkPopup.setComment("업데이트가 필요합니다.\n구글스토어로 이동하시겠습니까?");
            checkPopup.setBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkPopup.dismiss();
                    // The splash is finished before the store page opens, so going back from the
                    // store does not return to this screen.
                    finish();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                }
            });
            checkPopup.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        pref = new PrefUtil(SplashActivity.this);

        xmlMessage = new XmlMessage();
        progress = findViewById(R.id.progress);

        // First progress run: maximum 100, counting from 0 to 90 at 10 ms per step. That is about
        // 0.9 s when nothing is pending, or one second per step while stop is true.
        utilAsyncTask = new UtilAsyncTask(0, 100, 10, 0, 90);
        utilAsyncTask.execute();
        CustomLog.d("[progress]start");

        dcu = new DeviceCheckUtil(SplashActivity.this);

        // Removes the content_uri.db database file on every launch; the result only decides which
        // log line is written.
        if(getApplicationContext().deleteDatabase("content_uri.db")){
            CustomLog.d("delete success");
        }else{
            CustomLog.d("delete fail");
        }

        CustomLog.d("before db.file count :" + getApplicationContext().databaseList().length);

        // Starts the request chain. The progress task must already exist at this point, because
        // the response handlers cancel it.
        sendMsg(XmlMessage.InstitutionCheck);
    }

    /**
     * Builds the request body for the given endpoint and posts it. On a response it parses the
     * reply and usually calls itself with the next endpoint, giving the chain InstitutionCheck,
     * GetSubWayList, GetCategoryInfo, GetServiceCode, then the database insert. URL is both the
     * path appended to AppData.HOST and the key that picks the parser.
     */
    protected void sendMsg(String URL){
        String url = AppData.HOST + URL;
        StringWriter sw = null;

        if(URL.equalsIgnoreCase(XmlMessage.UserCheck)){
            String phoneNumber = dcu.getPhoneNumber();
            String formToken = FirebaseInstanceId.getInstance().getToken();

            phoneNumber = phoneNumber == null ? "" : phoneNumber;
            formToken = formToken == null ? "" : formToken;

            // With no phone number or push token, no auth request is sent. The bar restarts at 90
            // and counts 91 to 100 at 100 ms per step, nine steps or about 0.9 s, then the task
            // opens the intro screen.
            if(phoneNumber.equals("") || formToken.equals("")){
                Intent intent = new Intent(getApplicationContext(), IntroActiviy.class);

                utilAsyncTask.cancel(true);
                utilAsyncTask = new UtilAsyncTask(90, 100, 100, 91, 100);
                utilAsyncTask.setIntent(intent);
                utilAsyncTask.execute();

                return;
            }

            sw = xmlMessage.sendAuth(phoneNumber, formToken, "");
        }else if(URL.equals(XmlMessage.InstitutionCheck)){
            DbOpenHelper dbOpenHelper = new DbOpenHelper(SplashActivity.this);
            dbOpenHelper.open();
            Cursor recentlyCursor = dbOpenHelper.getRecentlyDate();
            String totalCount = "";
            String updateDate = "";
            // Only the first row of the recent-date query is read; the later moveToNext does not
            // change the values already taken.
            if(recentlyCursor.moveToFirst() && recentlyCursor.getCount() > 0 && !recentlyCursor.isAfterLast()){
                totalCount = recentlyCursor.getString(recentlyCursor.getColumnIndex(XmlMessage.TotalCount));
                updateDate = recentlyCursor.getString(recentlyCursor.getColumnIndex(XmlMessage.UpdateDate));

                CustomLog.d("db institution count ==> " + totalCount);
                CustomLog.d("db recently date  ==> " + updateDate);

                recentlyCursor.moveToNext();
            }

            // A stored count of 0, or an update date saved as the text "null", sends "-1" as the
            // date. For example, a count of 0 with any date sends "-1", while a count of 5 with a
            // real date sends that date unchanged.
            updateDate = Integer.parseInt(totalCount) == 0  || updateDate.equals("null") ? "-1" : updateDate;

            recentlyCursor.close();
            dbOpenHelper.close();

            sw = xmlMessage.sendDBDateModel(updateDate);
        }else{
            sw = xmlMessage.sendBasicModel();
        }

        // Set before the request so the progress task slows to one second per step until the
        // response handler clears it.
        stop = true;
        HttpConnect httpConnect = new HttpConnect();
        httpConnect.setConnectUrl(url);
        httpConnect.setParams(sw);
        httpConnect.connectXmlPost(new HttpCallback() {
            @Override
            public void onResponse(final String xml) {
                // During this fixed one-second delay the progress task still sees stop as true;
                // the next sendMsg call sets it again right after it is cleared.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            stop = false;
                            if(URL.equals(XmlMessage.GetInstitutionList)){
                                centerList = xmlMessage.recvInstitutionModel(xml);

                                if(centerList != null)
                                    CustomLog.d("data.size => " + centerList.size());

                                sendMsg(XmlMessage.GetSubWayList);
                            }else if(URL.equals(XmlMessage.InstitutionCheck)){
                                centerList = xmlMessage.recvNewInstitutionListModel(xml);
                                if(centerList != null && centerList.size() > 0){
                                    // The first row carries the result flag and the failure text.
                                    // The flag is read through its string form, so anything other
                                    // than "true", ignoring case, counts as failure.
                                    if(Boolean.parseBoolean(centerList.get(0).get(XmlMessage.IsResult) + "")){
                                        CustomLog.d("data.size => " + centerList.size());

                                        sendMsg(XmlMessage.GetSubWayList);
                                    }else{
                                        String failText = centerList.get(0).get(XmlMessage.FailText) + "";

                                        // A failure text containing 0000 is treated like success
                                        // and the chain continues. Other failures only show a
                                        // toast, without cancelling progress, so the bar then
                                        // reaches 90 at full speed and sends the user check.
                                        if(failText.contains("0000")){
                                            sendMsg(XmlMessage.GetSubWayList);
                                        }else{
                                            sendToast(SplashActivity.this, centerList.get(0).get(XmlMessage.FailText) + "");
                                        }
                                    }
                                }
                            }else if(URL.equals(XmlMessage.GetSubWayList)){
                                subwayList = xmlMessage.recvSubWayModel(xml);

                                if(Boolean.parseBoolean(subwayList.get(0).get(XmlMessage.IsResult) + "")){
                                    CustomLog.d("data.size => " + subwayList.size());

                                    sendMsg(XmlMessage.GetCategoryInfo);
                                }else{
                                    // Unlike the institution step, a failed subway step cancels
                                    // the progress task, so the user check is never triggered.
                                    utilAsyncTask.cancel(true);

                                    sendToast(SplashActivity.this, subwayList.get(0).get(XmlMessage.FailText) + "");
                                }
                            }else if(URL.equals(XmlMessage.GetCategoryInfo)){
                                ArrayList<HashMap<Object, Object>> tmpList = xmlMessage.recvCategoryModel(xml);

                                if(Boolean.parseBoolean(tmpList.get(0).get(XmlMessage.IsResult) + "")){
                                    CustomLog.d("data.size => " + tmpList.size());

                                    // Copies only the code, name and description of each row into
                                    // a JSON array, stored as a single preference string.
                                    JSONArray jsonArray = new JSONArray();

                                    for(int i=0; i<tmpList.size(); i++){
                                        JSONObject jsonObject = new JSONObject();

                                        jsonObject.put(XmlMessage.CategoryCode, tmpList.get(i).get(XmlMessage.CategoryCode));
                                        jsonObject.put(XmlMessage.CategoryName, tmpList.get(i).get(XmlMessage.CategoryName));
                                        jsonObject.put(XmlMessage.Description, tmpList.get(i).get(XmlMessage.Description));

                                        jsonArray.put(jsonObject);
                                    }

                                    pref.setPrefData(AppData.PREF_CATEGORY_INFO, jsonArray.toString());

                                    CustomLog.d("category json => " + jsonArray.toString());

                                    sendMsg(XmlMessage.GetServiceCode);
                                }else{
                                    utilAsyncTask.cancel(true);

                                    sendToast(SplashActivity.this, tmpList.get(0).get(XmlMessage.FailText) + "");
                                }
                            }else if(URL.equals(XmlMessage.GetServiceCode)){
                                ArrayList<HashMap<Object, Object>> tmpList = xmlMessage.recvServiceModel(xml);

                                if(Boolean.parseBoolean(tmpList.get(0).get(XmlMessage.IsResult) + "")){
                                    CustomLog.d("data.size => " + tmpList.size());

                                    // Each service row keeps its category code alongside its own
                                    // code, name and description.
                                    JSONArray jsonArray = new JSONArray();

                                    for(int i=0; i<tmpList.size(); i++){
                                        JSONObject jsonObject = new JSONObject();

                                        jsonObject.put(XmlMessage.CategoryCode, tmpList.get(i).get(XmlMessage.CategoryCode));
                                        jsonObject.put(XmlMessage.ServiceCode, tmpList.get(i).get(XmlMessage.ServiceCode));
                                        jsonObject.put(XmlMessage.ServiceName, tmpList.get(i).get(XmlMessage.ServiceName));
                                        jsonObject.put(XmlMessage.Description, tmpList.get(i).get(XmlMessage.Description));

                                        jsonArray.put(jsonObject);
                                    }

                                    pref.setPrefData(AppData.PREF_SERVICE_INFO, jsonArray.toString());

                                    CustomLog.d("service json => " + jsonArray.toString());

                                    // Last list step: it writes institutions and subway stations
                                    // to the database. Afterwards stop is false, so the bar
                                    // finishes its run to 90 at 10 ms per step and then sends the
                                    // user check.
                                    newConnectionDB();
                                }else{
                                    utilAsyncTask.cancel(true);

                                    sendToast(SplashActivity.this, tmpList.get(0).get(XmlMessage.FailText) + "");
                                }
                            }else if(URL.equals(XmlMessage.UserCheck)){
                                // Element 1 of the parsed array is the success flag and element 2
                                // is the user sequence; element 0 is not read here.
                                Object[] obj = xmlMessage.recvResultModel(xml);
                                if(obj == null){
                                    CustomLog.d("fail");
                                    utilAsyncTask.cancel(true);
                                    sendToast(SplashActivity.this, "ERROR CODE: [0113]" + getString(R.string.error_connect_fail));
                                }else if((boolean) obj[1]){
                                    CustomLog.d("success");
                                    String userSeq = (String) obj[2];
                                    sendToast(SplashActivity.this, getString(R.string.error_login_success));
                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                    intent.putExtra(XmlMessage.UserSeq, userSeq);
                                    utilAsyncTask.cancel(true);
                                    // Success restarts the bar at 90 for a run from 91 to 100 at
                                    // 10 ms per step, about 90 ms, after which the task opens the
                                    // home screen with the user sequence.
                                    utilAsyncTask = new UtilAsyncTask(90, 100, 10, 91, 100);
                                    utilAsyncTask.setIntent(intent);
                                    utilAsyncTask.execute();

                                }else{
                                    // A rejected user goes straight to the intro screen, without a
                                    // closing progress run.
                                    Intent intent = new Intent(getApplicationContext(), IntroActiviy.class);
                                    utilAsyncTask.cancel(true);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }catch (Exception e){
                            // Any exception while parsing or storing ends up here, including an
                            // empty result list or a failed cast. It cancels progress and shows
                            // the generic connection error.
                            utilAsyncTask.cancel(true);
                            CustomLog.d("e.getMessage=> " + e.getMessage());
                            sendToast(SplashActivity.this, getString(R.string.error_connect_fail));
                        }
                    }
                }, 1000);
            }

            @Override
            public void onFailure(String message) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A failure that carries a message cancels progress and shows that
                        // message.
                        utilAsyncTask.cancel(true);

                        sendToast(SplashActivity.this, message);
                    }
                }, 0);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                CustomLog.d("onFailure");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The status-code failure only cancels progress; no message is shown.
                        utilAsyncTask.cancel(true);
                    }
                }, 0);
            }
        });
    }

    /**
     * Inserts the institution and subway lists kept from earlier responses, logs the row count of
     * both tables, and marks the insert as done through setDoInsert before closing. Any exception
     * closes the helper if it was opened and sends the user to the intro screen.
     */
    protected void newConnectionDB(){
        DbOpenHelper dbOpenHelper = null;
        try{
            dbOpenHelper = new DbOpenHelper(SplashActivity.this);
            dbOpenHelper.open();

            CustomLog.e("insert start!!");
            // Slows the progress task during the insert; it is cleared once both counts are
            // logged.
            stop = true;
            dbOpenHelper.newInsertToInstitution(centerList);
            dbOpenHelper.insertToSubway(subwayList);

            Cursor institutionCursor = dbOpenHelper.selectToInstitutionAllColumns();
            String test = institutionCursor.getCount() + "";
            institutionCursor.close();
            CustomLog.d("getCount ==> "+ test);

            Cursor subwayCursor = dbOpenHelper.selectToSubwayAllColumns();
            String test1 = subwayCursor.getCount() + "";
            subwayCursor.close();
            CustomLog.d("getCount ==> " + test1);
            CustomLog.e("insert end");
            stop = false;
            dbOpenHelper.setDoInsert(true);
            dbOpenHelper.close();
        }catch (Exception e){
            CustomLog.d("db insert exception e=> " + e.getMessage());
            if(dbOpenHelper != null){
                dbOpenHelper.close();
            }

            startActivity(new Intent(getApplicationContext(), IntroActiviy.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the worker's sleep, so the loop leaves through the
        // InterruptedException catch and neither the user check nor the intent is acted on.
        utilAsyncTask.cancel(true);
    }

    /**
     * Animates the bar from startValue+1 up to endValue, then acts on the final value: 90 sends
     * the user check, and 100 with an intent opens that intent. An AsyncTask runs only once, so
     * callers cancel the old task and execute a new one to change the range or the target.
     */
    public class UtilAsyncTask extends AsyncTask<Void, Integer, Boolean>{
        /**
         * setValue and maxValue set up the bar before counting; startValue, endValue and
         * delayValue drive the loop in doInBackground.
         */
        int setValue = 0;
        int maxValue = 0;
        int delayValue = 0;
        int startValue = 0;
        int endValue = 0;
        int currentValue = 0;

        Intent intent = null;

        public UtilAsyncTask(int setValue, int maxValue, int delayValue, int startValue, int endValue){
            this.setValue = setValue;
            this.maxValue = maxValue;
            this.delayValue = delayValue;
            this.startValue = startValue;
            this.endValue = endValue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress.setMax(maxValue);
            progress.setProgress(setValue);

            try{
                // Context.getDrawable(int) exists only from API 21; on older platforms the error
                // is caught and the default drawable is kept.
                progress.setProgressDrawable(getDrawable(R.drawable.progress_style));
            }catch (NoSuchMethodError e){
                CustomLog.d("ERROR => " + e.getMessage());
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            CustomLog.d("[progress]doInBackground");
            // i only counts upward and the loop stops on equality, so endValue must be greater
            // than startValue. For example, a run from 0 to 90 publishes 1 through 90.
            int i = startValue;
            try{
                do{
                    // While a request is pending each step sleeps delayValue times 100 ms, so a
                    // delay of 10 becomes 1000 ms.
                    if(stop) {
                        Thread.sleep(delayValue * 100);
                    } else {
                        Thread.sleep(delayValue);
                    }
                    ++i;
                    currentValue = i;
                    publishProgress(i);
                }while(i != endValue);

                // The 90 and 100 checks match the endValue of the first run and of the final runs.
                // The first run triggers UserCheck, and a final run carrying an intent opens it.
                // UserCheck may execute a new task, which must start on the main thread, so it is
                // posted there.
                if(!stop){
                    if(currentValue == 90) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                sendMsg(XmlMessage.UserCheck);
                            }
                        });
                    }else if(currentValue == 100 && intent != null){
                        // Started straight from the worker thread once the bar reaches 100, after
                        // which the splash is finished.
                        startActivity(intent);
                        finish();
                    }
                }
            }catch (InterruptedException ieex){
                ieex.printStackTrace();
            }

            return true;
        }

        public void setIntent(Intent intent){
            this.intent = intent;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread for each published count.
            progress.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
        }
    }
}
