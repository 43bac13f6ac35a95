/*
 * Lets a user keep up to six license entries, each a license-type choice plus an image, and syncs
 * them with the server. onCreate binds the views and builds one blank row; getData then replaces
 * dataList with the server's list, and visibleList redraws the six fixed slots from dataList after
 * every change. Each row is a map of values keyed by XmlMessage constants, and SaveLicense "1"
 * marks a row already stored on the server. Save checks every row with checkLicenseInfo and
 * uploads each one through sendMsg. X on a saved row goes through sendDeleteMsg, while an unsaved
 * row is only removed locally.
 */
package com.garvilix.santamaria.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.FormatUtil;
import com.garvilix.santamaria.util.SpinnerAdapter;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class CertificationActivity extends BasicFragmentActivity implements View.OnClickListener{


    /**
     * Cap on rows; every view array below has this length, and the layout arranges slots in
     * columns of two, so there are maxSize/2 columns.
     */
    private final int maxSize = 6;      // 최대 개수

    private Button btnSave, btnAddition;

    private ImageView ivCertification;

    private RelativeLayout layoutClose;
    private GridView listView;

    /**
     * Slot i of each array belongs to dataList row i; init fills the arrays from view ids ending
     * in i+1.
     */
    private ImageView[] ivAdd = new ImageView[maxSize];
    private ImageView[] ivADelete = new ImageView[maxSize];
    private ImageView[] ivImg = new ImageView[maxSize];
    private Spinner[] spLicense = new Spinner[maxSize];

    /**
     * Only the first maxSize/2 entries are filled: one filler view and one column container per
     * column.
     */
    private RelativeLayout[] layoutEmpty = new RelativeLayout[maxSize];
    private RelativeLayout[] layoutImage = new RelativeLayout[maxSize];
    private RelativeLayout[] layoutLicense = new RelativeLayout[maxSize];
    private LinearLayout[] layoutColumns = new LinearLayout[maxSize];

    /**
     * Shown only when the second column (3+ rows) or the third column (5+ rows) is in use.
     */
    private View vSecond, vThird;


    private XmlMessage xmlMessage;

    /**
     * Taken from the launching intent and sent with every request.
     */
    private String userSeq = "-1";

    /**
     * Read only in onCreate to choose the badge image.
     */
    private boolean isCertification = false;



    /**
     * Stays -1 in this class; sendMsg only logs it.
     */
    private int licenseSeq = -1;

    /**
     * Rows in display order, where index i drives slot i; getData may put a new list object here.
     */
    public ArrayList<HashMap<Object, Object>> dataList = new ArrayList<HashMap<Object, Object>>();
    /**
     * Holds the row most recently created by addList.
     */
    protected HashMap<Object, Object> dataMap;



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with TypekitContextWrapper before the activity inflates any
        // views.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_certification);

        // 버튼
        btnSave = (Button) findViewById(R.id.btn_save);
        btnAddition = (Button) findViewById(R.id.tv_addition);

        // 리스트뷰
        listView = (GridView) findViewById(R.id.listview);

        // 레이아웃
        layoutClose = (RelativeLayout) findViewById(R.id.layout_close);

        // 자격증 인증기호
        ivCertification = (ImageView) findViewById(R.id.iv_certification);

        // 리스너
        btnSave.setOnClickListener(CertificationActivity.this);
        btnAddition.setOnClickListener(CertificationActivity.this);
        layoutClose.setOnClickListener(CertificationActivity.this);

        xmlMessage = new XmlMessage();

        userSeq = getIntent().getStringExtra(XmlMessage.UserSeq);

        isCertification = getIntent().getBooleanExtra(XmlMessage.IsCertification, false);

        // Badge: certified with user type 1 (also the default when the extra is missing) shows the
        // OK image, certified with any other type shows the other image, and uncertified shows
        // nothing.
        int UserType = getIntent().getIntExtra(XmlMessage.UserType, 1);
        if(isCertification) {
            if(UserType == 1) {
                ivCertification.setImageResource(R.drawable.certification_ok);
            } else {
                ivCertification.setImageResource(R.drawable.certification_no);
            }
        } else {
            ivCertification.setImageResource(R.color.transparent);
        }

        // init must run before getData, because getData's callbacks call addList and visibleList,
        // which use the view arrays that init fills.
        init();

        getData();
    }

    /**
     * Binds the six slot view sets by building resource names from the index; for example, i = 0
     * looks up iv_add1, iv_delete1, spinner_select_license1 and layout_img1, then hides the slot.
     */
    protected void init() {
        // 기본뷰 설정
        for(int i = 0; i < maxSize; i++) {
            int ivAddId = getResources().getIdentifier("iv_add" + (i+1), "id", getPackageName());
            int ivDeleteId = getResources().getIdentifier("iv_delete" + (i+1), "id", getPackageName());
            int ivLicenseId = getResources().getIdentifier("iv_license" + (i+1), "id", getPackageName());
            int spinnerId = getResources().getIdentifier("spinner_select_license" + (i+1), "id", getPackageName());
            int layoutImgId = getResources().getIdentifier("layout_img" + (i+1), "id", getPackageName());
            int layoutLicenseId = getResources().getIdentifier("layout_license" + (i+1), "id", getPackageName());

            // Only the first three indexes have a filler and a column container, i.e.
            // layout_empty1..3 and layout_column1..3.
            if(i < maxSize/2) {
                int layoutEmptyId = getResources().getIdentifier("layout_empty" + (i+1), "id", getPackageName());
                int layoutColumnId = getResources().getIdentifier("layout_column" + (i+1), "id", getPackageName());

                layoutEmpty[i] = (RelativeLayout) findViewById(layoutEmptyId);
                layoutColumns[i] = (LinearLayout) findViewById(layoutColumnId);


                layoutEmpty[i].setVisibility(View.GONE);
                layoutColumns[i].setVisibility(View.GONE);
            }

            ivAdd[i] = (ImageView) findViewById(ivAddId);
            ivADelete[i] = (ImageView) findViewById(ivDeleteId);
            ivImg[i] = (ImageView) findViewById(ivLicenseId);
            spLicense[i] = (Spinner) findViewById(spinnerId);
            layoutImage[i] = (RelativeLayout) findViewById(layoutImgId);
            layoutLicense[i] = (RelativeLayout) findViewById(layoutLicenseId);

            layoutLicense[i].setVisibility(View.GONE);

            // Each listener keeps its own copy of the slot index; gallery request codes are
            // 1-based (index + 1), and sendPicture subtracts 1 again.
            final int index = i;
            ivAdd[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectGallery(index + 1);
                }
            });

            layoutImage[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectGallery(index + 1);
                }
            });

            // Passes the 0-based slot, which equals the dataList index because visibleList fills
            // slots from the front.
            ivADelete[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeList(index);
                }
            });
        }

        vSecond = findViewById(R.id.view_second);
        vThird = findViewById(R.id.view_third);

        vSecond.setVisibility(View.GONE);
        vThird.setVisibility(View.GONE);

        // 항목 한 개 추가
        btnAddition.performClick();
    }

    // 추가 버튼 클릭시
    protected void addList() {
        // A seventh row is refused with a toast, and the list keeps its size.
        if(dataList.size() >= maxSize) {
            sendToast(CertificationActivity.this, getString(R.string.cannot_add));
            return;
        }

        // New rows hold string values: LicenseType "0" is spinner index 0 with no type chosen yet,
        // and the empty attachment fields make showImg show the add icon.
        dataMap = new HashMap<Object, Object>();
        dataMap.put(XmlMessage.LicenseType, "0");   // spinner 초기값 0
        dataMap.put(XmlMessage.Attachment, "");
        dataMap.put(XmlMessage.AttachmentName, "");
        dataMap.put(XmlMessage.SaveLicense, "0");   // 서버저장 초기값

        dataList.add(dataMap);

        visibleList();
    }

    // X 버튼 클릭시
    protected void removeList(final int index) {
        // Values are read through "" + value, so a SaveLicense stored as the Integer 1 by sendMsg
        // compares equal to "1", the same as a string from the server.
        final String saveLicense = "" +  dataList.get(index).get(XmlMessage.SaveLicense);
        final String licenseType = "" +  dataList.get(index).get(XmlMessage.LicenseType);

        // A saved row is dropped only after the server confirms the deletion.
        if(saveLicense.equalsIgnoreCase("1")) {
            sendDeleteMsg(index, licenseType);
        } else {
            // Removing shifts every later row up by one index; visibleList then redraws, so slot i
            // again shows row i.
            dataList.remove(index);

            visibleList();
        }
    }


    // 현재 자격증 정보 보여줌
    protected void visibleList() {
        // Every slot is hidden first, so rows removed since the last draw don't stay on screen.
        vSecond.setVisibility(View.GONE);
        vThird.setVisibility(View.GONE);

        for(int i = 0; i < maxSize; i++) {
            if(i < maxSize/2) {
                layoutEmpty[i].setVisibility(View.GONE);
                layoutColumns[i].setVisibility(View.GONE);
            }

            layoutLicense[i].setVisibility(View.GONE);
        }

        int size = dataList.size();

        // Saved rows get a disabled spinner, so their type can't change; unsaved rows stay
        // editable.
        for(int i = 0; i < size; i++) {
            String saveLicense = "" +  dataList.get(i).get(XmlMessage.SaveLicense);
            if(saveLicense.equalsIgnoreCase("1")) {
                spLicense[i].setEnabled(false);
            } else {
                spLicense[i].setEnabled(true);
            }
        }

        // 항목 수에 따라 아래 case로 이어서 표시
        switch (size) {
            // Cases fall through with no break until case 1, so a size of n shows slots n-1 down
            // to 0. For size 4: case 4 shows slot 3; case 3 opens column 1 and vSecond and shows
            // slot 2; slots 1 and 0 follow. size == 3 is false there, so layoutEmpty[1] stays
            // GONE. Sizes 0 and above six reach default and leave every slot hidden.
            case maxSize:
                layoutLicense[5].setVisibility(View.VISIBLE);

                // The spinner gets a new adapter and listener on every draw, so its selection
                // always matches the row now at that index.
                setSpinper(spLicense[5], 5);
                showImg(5);

            case 5:
                vThird.setVisibility(View.VISIBLE);
                layoutColumns[2].setVisibility(View.VISIBLE);

                layoutLicense[4].setVisibility(View.VISIBLE);

                // With an odd count, the last column's second cell has no row, so its filler
                // becomes INVISIBLE and keeps the space without showing content; for example, size
                // 5 uses layoutEmpty[2].
                if(size == 5)
                    layoutEmpty[2].setVisibility(View.INVISIBLE);

                setSpinper(spLicense[4], 4);

                showImg(4);
            case 4:
                layoutLicense[3].setVisibility(View.VISIBLE);

                setSpinper(spLicense[3], 3);

                showImg(3);
            case 3:
                vSecond.setVisibility(View.VISIBLE);
                layoutColumns[1].setVisibility(View.VISIBLE);

                layoutLicense[2].setVisibility(View.VISIBLE);

                if(size == 3)
                    layoutEmpty[1].setVisibility(View.INVISIBLE);

                setSpinper(spLicense[2], 2);

                showImg(2);
            case 2:
                layoutLicense[1].setVisibility(View.VISIBLE);

                setSpinper(spLicense[1], 1);

                showImg(1);
            case 1:
                layoutColumns[0].setVisibility(View.VISIBLE);

                layoutLicense[0].setVisibility(View.VISIBLE);

                if(size == 1)
                    layoutEmpty[0].setVisibility(View.INVISIBLE);

                setSpinper(spLicense[0], 0);

                showImg(0);

                break;
            default:
                break;
        }
    }

    // 이미지 셋팅
    protected void showImg(int position) {
        // The source is chosen by AttachmentName. A value containing "/" is a local path set by
        // sendPicture; anything else means the image comes from the Attachment base64 text.
        String path = "" + dataList.get(position).get(XmlMessage.AttachmentName);
        String base64 = "" + dataList.get(position).get(XmlMessage.Attachment);

        if(path.contains("/")) {
            File file = new File(path);

            // A path whose file no longer exists falls back to the add icon, the same as an empty
            // row.
            if(file.exists()) {
                layoutImage[position].setVisibility(View.VISIBLE);
                ivAdd[position].setVisibility(View.GONE);

                Bitmap bit = BitmapFactory.decodeFile(file.getAbsolutePath());

                ivImg[position].setImageBitmap(bit);
            } else {
                ivAdd[position].setVisibility(View.VISIBLE);
                layoutImage[position].setVisibility(View.GONE);

                ivImg[position].setImageBitmap(null);
            }
        } else {
            // Empty base64 means the row has no image yet; otherwise the decoded bytes become the
            // slot's bitmap.
            if(!base64.equals("")) {
                byte[] bitmap = Base64.decode(base64, Base64.DEFAULT);

                if(bitmap != null) {
                    layoutImage[position].setVisibility(View.VISIBLE);
                    ivAdd[position].setVisibility(View.GONE);

                    Bitmap bit = byteArrayToBitmap(bitmap);

                    ivImg[position].setImageBitmap(bit);
                } else {
                    ivAdd[position].setVisibility(View.VISIBLE);
                    layoutImage[position].setVisibility(View.GONE);

                    ivImg[position].setImageBitmap(null);
                }
            } else {
                ivAdd[position].setVisibility(View.VISIBLE);
                layoutImage[position].setVisibility(View.GONE);

                ivImg[position].setImageBitmap(null);
            }
        }
    }


    // 자격증 정보 받음
    protected void getData() {
        // Posts an XML body built from userSeq to the license-list endpoint; the progress dialog
        // stays open until a callback runs.
        String url = AppData.HOST + XmlMessage.GetLicenseList;

        StringWriter xmlDoc = xmlMessage.sendUserInfo(userSeq);
        showProgress(CertificationActivity.this);

        HttpConnect http = new HttpConnect();
        http.setConnectUrl(url);
        http.setParams(xmlDoc);
        http.connectXmlPost(new HttpCallback() {
            @Override
            public void onFailure(int errorcode, String errorMessage) {
                CustomLog.d("onFailure");

                // Each callback moves to the main looper with zero delay, because it touches views
                // and dataList.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();

                        // A failed request still leaves one blank row, in place of the init
                        // placeholder, so the user can start entering data.
                        dataList.clear();
                        addList();
                    }

                }, 0);
            }

            @Override
            public void onFailure(final String error) {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                        // A failure that carries only a message keeps the rows already shown,
                        // which at startup is init's blank row.
                        sendToast(CertificationActivity.this, error);
                    }

                }, 0);
            }

            @Override
            public void onResponse(final String xml) {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Clearing empties the old list object, which held init's blank row,
                        // before the parsed list replaces it.
                        if(dataList != null) {
                            dataList.clear();
                        }

                        dataList = xmlMessage.recvCarePeopleLicenseModel(xml);

                        dismissProgress();

                        // A null result and an empty result both end with one blank row, so the
                        // screen never opens with zero slots.
                        if (dataList == null) {
                            CustomLog.d("fail");

                            dataList = new ArrayList<HashMap<Object, Object>>();

                            addList();

                            return;
                        } else if (dataList.size() <= 0) {
                            CustomLog.d("fail");

                            addList();

                            return;
                        }

                        visibleList();
                    }

                }, 0);
            }
        });
    }

    // 자격증등록 요청
    protected void sendMsg(final int finalI) {
        // Uploads row finalI. It gets an image file, either from a local path or by writing the
        // row's base64 image to a file, then posts it with userSeq, the license type, the file
        // path, the MIME type and the file name. onClick calls this only after checkLicenseInfo
        // passes for every row.
        String fileType = "";

        try {
            String licenseSeq = "" +  CertificationActivity.this.licenseSeq;
            String licenseType = "" +  dataList.get(finalI).get(XmlMessage.LicenseType);
            String licenseNumber = "" +  dataList.get(finalI).get(XmlMessage.LicenseNumber);
            String fileName = "" +  dataList.get(finalI).get(XmlMessage.AttachmentName);
            String base64 = (String)  dataList.get(finalI).get(XmlMessage.Attachment);

            File file = null;

            CustomLog.d("user seq => " + userSeq);
            CustomLog.d("license seq => " + licenseSeq);
            CustomLog.d("license type => " + licenseType);
            CustomLog.d("license number => " + licenseNumber);
            CustomLog.d("license file name => " + fileName);

            // A path row uploads the picked file as it is, with its last path segment as the name;
            // for example, ".../a.jpg" becomes "a.jpg", and its MIME type comes from that name.
            if(fileName.contains("/")) {
                fileName.split("/");

                file = new File(fileName);
                fileName = file.getName();

                fileType = FormatUtil.getMimeType(fileName);
            } else {
                // A server row has no local file, so its base64 image is decoded and written to a
                // new file named by AttachmentName; if writing fails, nothing is sent.
                if(!base64.equals("")) {
                    byte[] bitmap = Base64.decode(base64, Base64.DEFAULT);

                    if(bitmap != null) {
                        Bitmap resultImage = byteArrayToBitmap(bitmap);

                        file = FormatUtil.saveBitmapToFile(resultImage, fileName);
                        fileType = FormatUtil.getMimeType(fileName);

                        if(file == null) {
                            return;
                        }
                    }
                }
            }

            // Each row sends its own request and shows the progress dialog; the reply for the last
            // index closes it.
            showProgress(CertificationActivity.this);

            String url = AppData.HOST + XmlMessage.UploadLicenseImage;

            HttpConnect http = new HttpConnect();
            http.setConnectUrl(url);
            http.connectPost(new HttpCallback() {

                @Override
                public void onFailure(int errorcode, String errorMessage) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // A failed row stays unsaved and the failure is shown; the save loop
                                // has sent every row, and the progress dialog is closed only when
                                // the last index answers.
                                if(finalI == (dataList.size() - 1)) {
                                    dismissProgress();
                                }
                                sendToast(CertificationActivity.this, getString(R.string.error_save_fail));
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    }, 0);
                }

                @Override
                public void onFailure(final String error) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgress();
                            sendToast(CertificationActivity.this, error);
                        }

                    }, 0);
                }

                @Override
                public void onResponse(final String xml) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // A rejected upload leaves the row unsaved and shows the failure
                                // instead of success.
                                if(!Boolean.parseBoolean("" + xmlMessage.recvResultModel(xml)[1])) {
                                    dismissProgress();
                                    sendToast(CertificationActivity.this, getString(R.string.error_save_fail));
                                    return;
                                }

                                // Stored as Integer 1; readers use "" + value, so it reads as "1",
                                // and the next visibleList disables this row's spinner.
                                dataList.get(finalI).put(XmlMessage.SaveLicense, 1);

                                // Replies for earlier rows only mark their own row; the success
                                // toast and the redraw happen when the last index answers.
                                if(finalI == (dataList.size() - 1)) {
                                    dismissProgress();

                                    sendToast(CertificationActivity.this, getString(R.string.error_save_success));

                                    visibleList();
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    }, 0);
                }
            }, userSeq, licenseType, file.getPath(), fileType, fileName);
        } catch (Exception e) {
            // Any exception while preparing the request, including a call on a null file, ends
            // with the save-failure toast and no request.
            e.getMessage();

            sendToast(CertificationActivity.this, getString(R.string.error_save_fail));
        }
    }

    /**
     * Asks the server to delete this user's license of the given type. The row leaves dataList
     * only when the reply reports success; otherwise a delete-failure toast shows, and a null
     * parse only logs, so the row stays.
     */
    protected void sendDeleteMsg(final int index, final String licenseType) {
        try {
            showProgress(CertificationActivity.this);

            String url = AppData.HOST + XmlMessage.DeleteLicenseImage;

            StringWriter xmlDoc = xmlMessage.sendLicenseDelete(userSeq, licenseType);

            HttpConnect http = new HttpConnect();
            http.setConnectUrl(url);
            http.setParams(xmlDoc);
            http.connectXmlPost(new HttpCallback() {

                @Override
                public void onFailure(int errorcode, String errorMessage) {
                    CustomLog.d("onFailure");

                    dismissProgress();

                    sendToast(CertificationActivity.this, getString(R.string.error_delete_fail));
                }

                @Override
                public void onFailure(final String error) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgress();
                            sendToast(CertificationActivity.this, error);
                        }

                    }, 0);
                }

                @Override
                public void onResponse(final String xml) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgress();

                            // recvResultModel returns an Object array whose element 1 holds the
                            // success flag; through "" + and Boolean.parseBoolean, only a
                            // case-insensitive "true" counts.
                            Object[] result = xmlMessage.recvResultModel(xml);

                            if (result == null) {
                                CustomLog.d("UserTypeCheck fail");
                            } else {
                                if(Boolean.parseBoolean("" + result[1])) {
                                    dataList.remove(index);

                                    visibleList();
                                } else {
                                    sendToast(CertificationActivity.this, getString(R.string.error_delete_fail));
                                }
                            }
                        }

                    }, 0);
                }
            });
        } catch (Exception e) {
            e.getMessage();

            sendToast(CertificationActivity.this, getString(R.string.error_save_fail));
        }
    }

    // 자격증정보 유효성 체크
    protected boolean checkLicenseInfo() {
        // Checks rows in order and stops at the first bad one with a toast. The license type must
        // be set (not "" or "0") and AttachmentName must be non-empty. A row without a "/" path
        // must also yield a written file with a known MIME type; path rows pass once their name is
        // present.
        for(int i = 0; i < dataList.size(); i++) {
            File file = null;
            String fileType = "";
            String licenseType = "" +  dataList.get(i).get(XmlMessage.LicenseType);
            String fileName = "" +  dataList.get(i).get(XmlMessage.AttachmentName);
            String base64 = "" +  dataList.get(i).get(XmlMessage.Attachment);

            if(licenseType.equalsIgnoreCase("") || licenseType.equalsIgnoreCase("0")) {
                sendToast(CertificationActivity.this, "라이센스 타입을 선택해주세요.");
                return false;
            }

            if(fileName.equalsIgnoreCase("")) {
                sendToast(CertificationActivity.this, "라이센스를 업로드 해주세요.");
                return false;
            }

            if(fileName.contains("/")) {
                fileName.split("/");

                file = new File(fileName);

                fileType = FormatUtil.getMimeType(file.getName());
            } else {
                if(!base64.equals("")) {
                    byte[] bitmap = Base64.decode(base64, Base64.DEFAULT);

                    if(bitmap != null) {
                        Bitmap resultImage = byteArrayToBitmap(bitmap);

                        // Writes a file as a side effect, so every call of this method does so for
                        // every base64 row.
                        file = FormatUtil.saveBitmapToFile(resultImage, fileName);
                        fileType = FormatUtil.getMimeType(fileName);
                    }
                }

                if(file == null) {
                    sendToast(CertificationActivity.this, "파일생성 에러입니다.");
                    return false;
                } else if(fileType.equalsIgnoreCase("")) {
                    sendToast(CertificationActivity.this, "파일형식 에러입니다.");
                    return false;
                } else {
                    CustomLog.d("licenseNum : " + i);
                    CustomLog.d("licenseType : ");
                    CustomLog.d("fileName : ");
                    CustomLog.d("mimeType : ");
                }
            }
        }

        return true;
    }

    // spinner Setting
    protected void setSpinper(final Spinner spinner, final int position) {
        // Items come from the license_type array; a row's LicenseType holds the chosen index as a
        // string, so it must parse as an int inside that array.
        String[] certifi_type = getResources().getStringArray(R.array.license_type);

        SpinnerAdapter adapter = new SpinnerAdapter(
                CertificationActivity.this, android.R.layout.simple_spinner_item, certifi_type);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(Integer.parseInt("" +  dataList.get(position).get(XmlMessage.LicenseType)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // With a single row no duplicate is possible, so the choice is stored directly.
                if(dataList.size() == 1) {
                    dataList.get(position).put(XmlMessage.LicenseType, "" + pos);
                } else {
                    boolean isEqual = false;

                    // Looks for another row that already holds this index. For example, with rows
                    // "2" and "0", picking index 2 on row 1 finds row 0, so row 1 is reset and the
                    // toast shows. Index 0 means no type chosen and is allowed on any number of
                    // rows.
                    for(int j = 0; j < dataList.size(); j++) {
                        if(j != position) {
                            String value = "" + dataList.get(j).get(XmlMessage.LicenseType);

                            if (value.equals("" + pos))
                                isEqual = true;
                        }
                    }

                    if (isEqual == false || pos == 0) {
                        dataList.get(position).put(XmlMessage.LicenseType, "" + pos);
                    } else {
                        if (pos != 0) {
                            // This call re-enters the listener with pos 0, which records "0" for
                            // this row.
                            spinner.setSelection(0);

                            sendToast(CertificationActivity.this, "동일한 자격증분야입니다.");
                        }
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    // 갤러리 선택
    protected void selectGallery(int position) {
        // Opens an image picker; the 1-based slot number passed in becomes the request code that
        // onActivityResult hands to sendPicture.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        intent.setType("image/*");

        startActivityForResult(intent, position);
    }

    // 갤러리에서 선택한 사진 경로 저장
    protected void sendPicture(int position, Uri imgUri) {
        // Reads the picked item's file path from the MediaStore DATA column.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(imgUri, proj, null, null, null);
        // When the cursor has no rows, the row is left unchanged, as after a cancelled pick.
        if(!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        String filepath =  cursor.getString(column_index);
        cursor.close();
        CustomLog.d("filepath => "+ filepath);
        String[] arr = filepath.split("/");
        String filename = arr [arr.length-1];
        // The full path contains "/", so showImg reads the file and sendMsg uploads it directly;
        // the row's Attachment text is left unchanged.
        dataList.get(position-1).put(XmlMessage.AttachmentName, filepath);
        showImg(position-1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result that carries data is used, and resultCode is not checked; requestCode is
        // the 1-based slot given to selectGallery.
        if(data != null) {
            sendPicture(requestCode, data.getData());
        }
    }

    public static Bitmap byteArrayToBitmap( byte[] $byteArray) {

        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray($byteArray, 0, $byteArray.length);
    }

    @Override
    public void onClick(View v) {
        // checkLicenseInfo runs twice, once for the log and once to decide. Nothing is sent unless
        // every row passes; then every row, saved ones included, is uploaded with one request
        // each.
        if(v == btnSave) {
            CustomLog.d("upload => " + checkLicenseInfo());

            if(checkLicenseInfo()) {
                for(int i = 0; i < dataList.size(); i++) {
                    sendMsg(i);
                }
            }
        } else if(v == btnAddition) {
            addList();
        } else if(v == layoutClose) {
            // The close button ends the activity without saving.
            finish();
        }

    }
}
