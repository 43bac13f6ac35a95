/*
 * Checks CategoryActivity's navigation. Each care-type image opens MainActivity with its care type
 * and the user's extras, then closes the category screen. The bottom certification link opens
 * CertificationActivity with the same user. A fresh activity is built for every click because each
 * image click finishes the screen.
 */
package com.garvilix.santamaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    /** As MainActivity's back key builds it. */
    static Intent fromMain() {
        // Supplies user "1", user type 1 and certified true, which the assertions below expect to
        // be passed on unchanged.
        return new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra(XmlMessage.UserSeq, "1").putExtra(XmlMessage.UserType, 1).putExtra(XmlMessage.IsCertification, true);
    }

    @Test
    public void careTypesOpenMainAndTheLinkOpensCertification() {
        int[] images = {R.id.iv_visit_service, R.id.iv_protection_center, R.id.iv_care_center, R.id.iv_alz_center, R.id.iv_academy};
        // Parallel to images: the image at index i must yield careTypes[i], so both arrays must
        // keep the same order and length.
        String[] careTypes = {"1", "2", "3", "4", "6"};
        for (int i = 0; i < images.length; i++) {
            // Built anew each pass because the previous click finished the screen, as asserted at
            // the end of the loop.
            Activity category = Robolectric.buildActivity(CategoryActivity.class, fromMain()).setup().get();
            // The banner has no images.
            assertEquals("no data", ShadowToast.getTextOfLatestToast());
            category.findViewById(images[i]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass sees only the
            // intent its own click started.
            Intent main = shadowOf(category).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(careTypes[i], main.getStringExtra(AppData.CARE_TYPE));
            assertEquals("1", main.getStringExtra(XmlMessage.UserSeq));
            assertTrue(main.getBooleanExtra(XmlMessage.IsCertification, false));
            assertTrue(category.isFinishing());
        }

        Activity category = Robolectric.buildActivity(CategoryActivity.class, fromMain()).setup().get();
        // No isFinishing check here: this test only asserts the certification intent and its
        // extras.
        category.findViewById(R.id.layout_bottom_certification).performClick();
        Intent certification = shadowOf(category).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), certification.getComponent().getClassName());
        assertEquals("1", certification.getStringExtra(XmlMessage.UserSeq));
        assertTrue(certification.getBooleanExtra(XmlMessage.IsCertification, false));
    }
}
