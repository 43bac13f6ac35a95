/*
 * Runs against the test backend through BackendTestBase, whose sgis helper returns each reply as a
 * JSON object. The address tests follow the app's call order. They first get an access token from
 * the auth endpoint. They then use it on the stage endpoint, with cd narrowing from sido to
 * sigungu to dong codes, and on the coordinate endpoint to turn an area's coordinates into
 * degrees. The image test reads institution pictures straight from the image URL.
 */
package com.garvilix.santamaria.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The SGIS address API as the address fragments call it, and the institution pictures. */
@RunWith(RobolectricTestRunner.class)
public class BackendAddressImageTest extends BackendTestBase {

    private String token() throws Exception {
        // The consumer key is appended to the auth parameters. The token is read from
        // result.accessToken and fetched again for each test.
        return sgis(AppData.SGIS_AUTH_PARAM + AppData.SGIS_CONSUMER_KEY).getJSONObject("result").getString("accessToken");
    }

    @Test
    public void stageListsSidoThenTheAreasUnderACodeNamedAsTheAppNamesThem() throws Exception {
        String stage = AppData.SGIS_ADDR_PARAM + "accessToken=" + token();
        JSONArray sido = sgis(stage).getJSONArray("result");
        // Code length grows by level: two digits for sido, five for sigungu (11 plus three
        // digits), and seven for dong (11230 plus two).
        JSONArray sigungu = sgis(stage + "&cd=11").getJSONArray("result");
        JSONArray dong = sgis(stage + "&cd=11230").getJSONArray("result");

        String[] arraySido = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.array_sido);
        for (int i = 0; i < sido.length(); i++) {
            String name = sido.getJSONObject(i).getString("addr_name");
            // The second part of each array_sido entry, split on "/", must equal a name the
            // service sends, so every returned sido has a matching app entry.
            assertTrue(name, Arrays.stream(arraySido).anyMatch(item -> item.split("/")[1].equals(name)));
            assertEquals(2, sido.getJSONObject(i).getString("cd").length());
        }
        assertEquals("11", sido.getJSONObject(0).getString("cd"));
        for (int i = 0; i < sigungu.length(); i++) assertTrue(sigungu.getJSONObject(i).getString("cd").matches("11\\d{3}"));
        JSONObject first = dong.getJSONObject(0);
        assertTrue(first.getString("cd").matches("11230\\d{2}"));
        // full_addr is the sido, sigungu and dong names joined by spaces; the first two are fixed
        // by code 11230.
        assertEquals("서울특별시 강남구 " + first.getString("addr_name"), first.getString("full_addr"));
    }

    @Test
    public void transcoordTurnsAnAreasUtmkCoordinatesBackIntoDegrees() throws Exception {
        String token = token();
        // The area is taken by position, index 1 in the dong list under 11230, so this test
        // depends on the order of the stage reply.
        JSONObject apgujeong = sgis(AppData.SGIS_ADDR_PARAM + "accessToken=" + token + "&cd=11230").getJSONArray("result").getJSONObject(1);
        JSONObject result = sgis(AppData.SGIS_LOCATION_PARAM + "accessToken=" + token + "&src=5179&dst=4166&posX="
                + apgujeong.getString("x_coor") + "&posY=" + apgujeong.getString("y_coor")).getJSONObject("result");

        assertEquals("압구정동", apgujeong.getString("addr_name"));
        // posX comes back as longitude and posY as latitude, each checked to within 1e-4 degrees.
        assertEquals(127.0298, (Double) result.get("posX"), 1e-4);
        assertEquals(37.5303, (Double) result.get("posY"), 1e-4);
    }

    @Test
    public void anUnknownTokenOrMissingKeyGetsAnErrorMessageWithoutResult() throws Exception {
        JSONObject stage = sgis(AppData.SGIS_ADDR_PARAM + "accessToken=unknown");
        JSONObject auth = sgis(AppData.SGIS_AUTH_PARAM);

        // Failed calls carry no result key, so callers must check for it before reading. The stage
        // failure also carries a non-empty errMsg.
        assertFalse(stage.has("result"));
        assertFalse(stage.getString("errMsg").isEmpty());
        assertFalse(auth.has("result"));
    }

    @Test
    public void institutionPicturesAreServedInTheirOwnColours() throws Exception {
        BufferedImage first = read("inst1_1.png");
        BufferedImage second = read("inst2_1.png");

        assertEquals(160, first.getWidth());
        // The same pixel is compared across two institutions, so their pictures must differ.
        assertNotEquals(first.getRGB(80, 60), second.getRGB(80, 60));
        try {
            read("inst8_1.png");
            // Reaching this line means the server sent a picture for an institution that has none.
            throw new AssertionError("institution 8 has no pictures");
        } catch (FileNotFoundException expected) {
            // 404
        }
    }

    private static BufferedImage read(String name) throws Exception {
        // For a missing file over HTTP, openStream throws FileNotFoundException, which the test
        // above catches. The stream is closed once the image is decoded.
        try (InputStream in = new URL(AppData.IMAGE_URL + name).openStream()) {
            return ImageIO.read(in);
        }
    }
}
