/*
 * Measures how long each answered or placed call lasts and posts that duration to the server as a
 * call-history record. An off-hook state starts a Timer that adds one to sec each second. The next
 * idle state, if a timer exists, waits one second on the main thread, cancels the timer, formats
 * sec as hours:minutes:seconds and sends it with the user and institution sequence numbers and
 * today's date. The server reply is parsed on the main thread, and a toast is shown when the send
 * fails.
 */
package com.garvilix.santamaria.call;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.DateUtil;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneStateRead extends PhoneStateListener {
    protected Context context;
    /**
     * Non-null only between an off-hook state and the send that follows it; onCallStateChanged
     * uses this to tell a finished call from other idle states.
     */
    protected Timer timer;
    protected TimerTask timerTask;
    /**
     * Written by the Timer's background thread, then read and reset on the main thread after the
     * timer is cancelled.
     */
    protected int sec = 0;
    protected String userSeq;
    protected String institutionSeq;

    public PhoneStateRead(Context ct,String userSeq, String institutionSeq){
        this.context = ct;
        this.userSeq = userSeq;
        this.institutionSeq = institutionSeq;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                CustomLog.e("onCallStateChangeed CALL_STATE_IDLE");
                // Only a call that went off-hook is logged: not the idle state heard on
                // registering, nor a missed call.
                if (timer != null) {
                    sendToCallLog(incomingNumber);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                CustomLog.e("onCallStateChangeed CALL_STATE_OFFHOOK");
                startTimer();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                CustomLog.e("onCallStateChangeed CALL_STATE_RINGING");
                break;
        }
    }

    public void sendToCallLog(String incomingNumber) {
        CustomLog.d("updateHistory");
        // The send runs on the main looper after a one-second delay. The timer keeps ticking
        // during that second, and sec is reset to zero only after its value has been sent.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // The date is taken when the send runs, so a call that spans midnight is dated by
                // the day it ended.
                String nowdat = DateUtil.timeToString(System.currentTimeMillis(),"yyyy-MM-dd");
                // Remark is always empty for call logs, and incomingNumber is not part of the
                // record.
                sendMsg(userSeq,institutionSeq,secToMin(sec + ""),"",nowdat);
                sec = 0;
            }
        }, 1000);
    }

    private String timeToString(long time, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        String time_string = simpleDateFormat.format(new Date(time));
        CustomLog.d("timeToString => " + time_string);
        return time_string;
    }

    /**
     * Splits a whole number of seconds using integer division and no zero padding. For 3725:
     * 3725/3600 = 1, 125/60 = 2 and 3725%60 = 5, giving "1:2:5". A string that is not an integer
     * makes parseInt throw.
     */
    private String secToMin(String sec) {
        int second  = Integer.parseInt(sec);
        String times = second / 3600 + ":" + (second % 3600) / 60 + ":" + second % 60;
        CustomLog.d("timeToString => " + times);
        return times;
    }

    /**
     * The XML body comes from XmlMessage.sendCallLog and is posted to HOST followed by
     * SetCallHistory. Every callback re-posts its work to the main looper, because toasts must be
     * shown on the UI thread.
     */
    protected void sendMsg(String userSeq, String institutionSeq, String consultTime,String Remark,String Consultdat){
        CustomLog.d("sendMsg");
        final XmlMessage xmlMessage = new XmlMessage();
        final String url = AppData.HOST + XmlMessage.SetCallHistory;
        StringWriter strwr = xmlMessage.sendCallLog(userSeq,institutionSeq,consultTime,Remark,Consultdat);
        HttpConnect httpConnect = new HttpConnect();
        httpConnect.setConnectUrl(url);
        httpConnect.setParams(strwr);
        httpConnect.connectXmlPost(new HttpCallback() {
            @Override
            public void onFailure(int i, String msg) {
                CustomLog.d("onFailure");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 0);
            }

            @Override
            public void onFailure(String msg) {
                final String message = msg;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                    }
                }, 0);
            }

            @Override
            public void onResponse(final String xml) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null array and a false second element both count as failure. Any
                            // exception from parsing or from the boolean cast is caught and only
                            // logged, with no toast.
                            Object[] obj = xmlMessage.recvResultModel(xml);
                            if(obj == null) {
                                CustomLog.d("send call log fail");
                                sendToast(context.getString(R.string.error_connect_fail));
                            }else{
                                if((boolean)obj[1]){
                                    CustomLog.d("send call log success");
                                }else {
                                    CustomLog.d("fail");
                                    sendToast(context.getString(R.string.error_connect_fail));
                                }
                            }
                        } catch (Exception e) {
                            CustomLog.d("e.getMessage=> " + e.getMessage());
                        }
                    }
                }, 0);
            }
        });
    }

    protected void sendToast(String msg){
        // The toast is shown even when context is null; any exception it raises is caught and
        // dropped.
        try {
            final String message = msg;
            if(context != null) {
                CustomLog.d("toast => " + message);
            }
            Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Clears sec and creates a new Timer. The first tick comes four seconds after off-hook and
     * then one per second, so a 10-second call counts about 6 before the extra second of the
     * delayed send.
     */
    public void startTimer(){
        this.sec = 0;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                sec++;
            }
        };
        timer = new Timer();
        timer.schedule(timerTask,4000,1000);
    }
}
