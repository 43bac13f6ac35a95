/*
 * Checks the error-code strings HttpConnect builds from a request URL and a failure message, using
 * fixed expected codes for known endpoints, an unknown endpoint, and several failure texts.
 */
package com.garvilix.santamaria.linkage;

import static org.junit.Assert.assertEquals;

import com.garvilix.santamaria.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectTest {

    @Test
    public void errorCodeNamesTheRequestAndTheFailure() {
        HttpConnect httpConnect = new HttpConnect();
        assertEquals("ERROR CODE: [0111]", httpConnect.getErrorCode(AppData.HOST + XmlMessage.UserCheck, "failed to connect"));
        assertEquals("ERROR CODE: [1415]", httpConnect.getErrorCode(AppData.HOST + XmlMessage.UpdateSurveyStatus, "요청 오류"));
        assertEquals("ERROR CODE: [9916]", httpConnect.getErrorCode(AppData.HOST + "Unknown", "reset"));
        // A null failure message still gives a formatted code rather than an exception.
        assertEquals("ERROR CODE: [0013]", httpConnect.getErrorCode(AppData.HOST + XmlMessage.InstitutionCheck, null));
    }
}
