/*
 * Exercises CenterDetatilActivity against the backend, covering the data that loads asynchronously
 * and the phone call flow. It waits until both the image pager and the recommendations have
 * loaded, then checks the institution's text, its map marker (also after a pause and resume) and
 * the three recommended centres. It compares one pixel to show that the first recommendation's
 * picture is the pager's first page. It then dials, drives the phone state through the broadcast
 * and TelephonyManager shadow until a call log is sent, and follows the second recommendation.
 */
package com.garvilix.santamaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.loopviewpager.LoopViewPager;

import net.daum.mf.map.api.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CenterDetatilActivityTest {

    private static String text(CenterDetatilActivity activity, int id) {
        // Assumes the id names a TextView; any other view type fails the cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int pixel(ImageView image) {
        // Samples one pixel at (80, 60) to stand in for the whole image. Both bitmaps must be at
        // least 81 by 61 pixels, or getPixel throws IllegalArgumentException.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(80, 60);
    }

    @Test
    public void informationImagesRecommendationsAndALoggedCall() throws Exception {
        ScreenHarness.pointAtBackend();
        // As the old search's name tab builds it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterDetatilActivity.class).putExtra(AppData.SEARCH_TYPE, 3)
                .putExtra(XmlMessage.UserSeq, "3").putExtra(AppData.CARE_TYPE, "1").putExtra(XmlMessage.InstitutionSeq, "1");
        ActivityController<CenterDetatilActivity> controller = Robolectric.buildActivity(CenterDetatilActivity.class, intent).setup();
        CenterDetatilActivity activity = controller.get();
        LoopViewPager pager = activity.findViewById(R.id.view);
        // Both the pager's adapter and the third recommendation's text are filled asynchronously,
        // so the test waits for both before reading any field.
        ScreenHarness.waitFor(() -> pager.getAdapter() != null && text(activity, R.id.tv_third_center).length() > 0);

        assertEquals("압구정행복요양원", text(activity, R.id.tv_center_name));
        assertEquals("재가요양센터", text(activity, R.id.tv_type));
        assertEquals("서울특별시 강남구 압구정로 62 1층", text(activity, R.id.tv_address));
        assertTrue(text(activity, R.id.tv_distance).endsWith("Km"));
        assertTrue(pager.getAdapter().getCount() > 0);
        // The marker's tag is the institution's seq, 1, matching the InstitutionSeq extra sent in.
        assertEquals(1, ((MapView) ((ViewGroup) activity.findViewById(R.id.wb_map)).getChildAt(0)).getPOIItems()[0].getTag());
        // Back from another app, the map shows again.
        controller.pause().resume();
        assertEquals(1, ScreenHarness.map(activity).getPOIItems()[0].getTag());
        // The three pushed institutions.
        assertEquals("압구정행복요양원", text(activity, R.id.tv_first_center));
        assertEquals("신사동푸른너싱홈", text(activity, R.id.tv_second_center));
        assertEquals("송파구", text(activity, R.id.tv_third_address));

        // The first recommended centre is this one: its picture is the pager's first page.
        ScreenHarness.waitFor(() -> ((ImageView) activity.findViewById(R.id.iv_first_img)).getDrawable() != null);
        // Asks the adapter to build page 0 in a throwaway parent, which yields the same image the
        // pager shows first without scrolling it.
        ImageView page = (ImageView) pager.getAdapter().instantiateItem(new FrameLayout(activity), 0);
        assertEquals(pixel(page), pixel(activity.findViewById(R.id.iv_first_img)));

        // The call: dialled, then its duration is logged when the phone goes idle again.
        activity.findViewById(R.id.btn_request).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02-748-2542", call.getDataString());
        // The broadcast starts the screen's phone-state listening. Idling delivers it before the
        // call state changes below.
        activity.sendBroadcast(new Intent(AppData.PHONE_STATE_RECEIVER));
        shadowOf(Looper.getMainLooper()).idle();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // A real sleep, because the duration being logged is measured in wall-clock time, not on
        // the looper's clock.
        Thread.sleep(5500);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The send happens on a worker, so the test polls the log until the success message
        // appears.
        ScreenHarness.waitFor(() -> ShadowLog.getLogsForTag("santamaria").stream().anyMatch(l -> l.msg.equals("send call log success")));
        // The duration format is hours:minutes:seconds; the check accepts a duration of 0:0:1 or
        // 0:0:2.
        assertTrue(ShadowLog.getLogsForTag("santamaria").stream().anyMatch(l -> l.msg.matches("timeToString => 0:0:[12]")));

        activity.findViewById(R.id.layout_second_recommend).performClick();
        // Following a recommendation starts another detail screen for that centre's seq, here 3.
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals(CenterDetatilActivity.class.getName(), second.getComponent().getClassName());
        assertEquals("3", second.getStringExtra(XmlMessage.InstitutionSeq));
        controller.destroy();
    }
}
