/*
 * Adapts a searchable list of hash maps to a list view, keeping one list for the search source and
 * another for the rows on screen. The constructor picks which map key is searched from the search
 * type and copies the given list as the source. fillter rebuilds the shown list from the source by
 * substring, case-insensitive or Hangul initial-consonant matching; for subway search it also
 * merges duplicate stations in the source so that later searches see one entry per name and type.
 * Row views come from the caller's callback.
 */
package com.garvilix.santamaria.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.util.CustomLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchMapArrayAdapter extends BaseAdapter implements View.OnClickListener {

    public interface CustomJsonListView {
        public View listLayout(int position, View contentView, ViewGroup parent);
    }

    /**
     * Map key that fillter reads from each entry; it stays empty if the type is neither subway nor
     * name search.
     */
    protected String keyWord = "";
    protected final CustomJsonListView customListViewLayout;
    /**
     * displayList is the caller's list object itself and holds the rows shown, while mapArray is
     * the adapter's own source list that fillter reads.
     */
    ArrayList<HashMap<Object, Object>> mapArray, displayList;

    /**
     * Because displayList keeps the caller's list, filtering and clear empty and refill that same
     * list outside the adapter.
     */
    public SearchMapArrayAdapter(Context context, int type, ArrayList<HashMap<Object, Object>> mapArray, CustomJsonListView customListView) {

        displayList = mapArray;
        if (type == AppData.SEARCH_SUBWAY) { // 지하철역 종류
            keyWord = XmlMessage.SubWayName;
        } else if (type == AppData.SEARCH_NAME) { // 시설
            keyWord = XmlMessage.InstitutionName;
        }
        customListViewLayout = customListView;
        this.mapArray = new ArrayList<HashMap<Object, Object>>();
        this.mapArray.addAll(displayList);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        return customListViewLayout.listLayout(position, contentView, parent);
    }

    @Override
    public int getCount() {
        return displayList.size();
    }

    @Override
    public Object getItem(int position) {
        return displayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public void onClick(View view) {

    }

    public void clear(){
        displayList.clear();
        mapArray.clear();
        notifyDataSetInvalidated();
    }

    /**
     * Clears the shown list, adds every source entry whose key value matches, and returns true
     * only if at least one matched. The merging pass runs after matching, so on the first subway
     * search the shown rows still come from the unmerged source.
     */
    public boolean fillter(String search) {
        displayList.clear();
        boolean isValue = false;
        // An empty search leaves the shown list empty and returns false.
        if (search.length() == 0 || search.equalsIgnoreCase("")) {
            CustomLog.d("Do not match");
            isValue = false;
        } else {
            for (HashMap<Object, Object> map : mapArray) {
                // The upper and lower case checks make the match case-insensitive; matchString
                // adds initial-consonant matching, so searching with only initial consonants finds
                // full Hangul names.
                if (((String) map.get(keyWord)).contains(search) ||
                        ((String) map.get(keyWord)).equalsIgnoreCase(search) ||
                        ((String) map.get(keyWord)).toLowerCase().contains(search.toLowerCase())||
                        ((String) map.get(keyWord)).toUpperCase().contains(search.toUpperCase()) ||
                        matchString((String) map.get(keyWord), search)) {

                    CustomLog.d("fillter isValue => true");
                    displayList.add(map);
                    isValue = true;

                }
            }
        }


        // 같은 이름과 종류의 역을 하나로 합치고 노선은 '@'로 이어 붙인다
        if (keyWord.equalsIgnoreCase(XmlMessage.SubWayName)) {

            int index;
            List<Integer> matchingNumberList = new ArrayList<Integer>();
            ArrayList<HashMap<Object, Object>> tempArray = new ArrayList<HashMap<Object, Object>>();

            for (index = 0; index < mapArray.size(); index++) {

                // matchingNumberList stores indices already absorbed into an earlier entry, so
                // those are skipped instead of becoming rows of their own.
                boolean indexNumber = false;

                for (int matchingIndex = 0; matchingIndex < matchingNumberList.size(); matchingIndex++) {
                    if (index == matchingNumberList.get(matchingIndex)) {
                        indexNumber = true;
                    }
                }

                if (!indexNumber) {
                    String tempType = (String) mapArray.get(index).get(XmlMessage.SubWayType);
                    String tempLine = (String) mapArray.get(index).get(XmlMessage.SubWayLine);
                    String tempName = (String) mapArray.get(index).get(XmlMessage.SubWayName);
                    String tempLat = (String) mapArray.get(index).get(XmlMessage.Latitude);
                    String tempLong = (String) mapArray.get(index).get(XmlMessage.Longitude);

                    // Only later indices are compared, so each pair of entries is checked once and
                    // the first one keeps its position.
                    for (int fillterIndex = index + 1; fillterIndex < mapArray.size(); fillterIndex++) {

                        if (tempName.equals(mapArray.get(fillterIndex).get(XmlMessage.SubWayName))
                                && tempType.equals(mapArray.get(fillterIndex).get(XmlMessage.SubWayType))) {
                            matchingNumberList.add(fillterIndex);
                            tempLine = tempLine + "@" + (String) mapArray.get(fillterIndex).get(XmlMessage.SubWayLine);

                            // Only logging, and only for one specific station name.
                            if(tempName.equalsIgnoreCase("경마공원")){
                                CustomLog.d(" line => "+tempLine);
                            }
                        }

                    }

                    // The merged entry keeps only type, line, name and coordinates; coordinates
                    // come from the first entry, and any other keys are dropped.
                    HashMap<Object, Object> map = new HashMap<Object, Object>();
                    map.put(XmlMessage.SubWayType, tempType);
                    map.put(XmlMessage.SubWayLine, tempLine);
                    map.put(XmlMessage.SubWayName, tempName);
                    map.put(XmlMessage.Latitude, tempLat);
                    map.put(XmlMessage.Longitude, tempLong);

                    tempArray.add(map);
                }

            }

            // The source is replaced, so later calls search the merged list; running the pass
            // again changes nothing, since no two entries share name and type any more.
            mapArray = tempArray;
        }

        notifyDataSetChanged();

        return isValue;
    }

    private static final char HANGUL_BEGIN_UNICODE = 0xAC00; // 가
    private static final char HANGUL_LAST_UNICODE = 0xD7A3; // 힣
    /**
     * 588 is 21 medial vowels times 28 final forms, the number of syllables that share one initial
     * consonant in the Unicode syllable block.
     */
    private static final char HANGUL_BASE_UNIT = 0x24C;// 588개마다 초성이 바뀜.
    /**
     * 19 entries, one for each initial-consonant index 0 to 18 that getInitialSound can compute
     * for a syllable in the block.
     */
    private static final char[] INITIAL_SOUND = {0x3131, 0x3132, 0x3134, 0x3137,
            0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147,
            0x3148, 0x3149, 0x314A, 0x314B, 0x314C, 0x314D, 0x314E};

    /**
     * Returns true only if the character is one of the 19 listed initial consonants.
     */
    private static boolean isInitialSound(char searchar) {
        for (char c : INITIAL_SOUND) {
            if (c == searchar) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works only for a Hangul syllable; other characters give an index out of the table's range.
     * For example, 0xAC00 + 588 gives index 1, and the last syllable 0xD7A3 gives 11171 / 588 =
     * 18.
     */
    private static char getInitialSound(char c) {
        int hanBegin = (c - HANGUL_BEGIN_UNICODE);
        int index = hanBegin / HANGUL_BASE_UNIT;
        return INITIAL_SOUND[index];
    }


    /**
     *
     * text 영역에서 pattern 영역이 있는지 검색
     *
     * pattern 의 초성 글자는 text 의 한글 글자의 초성과 비교한다
     *
     * @param text
     *            검색 대상 column 영역
     * @param pattern
     *            검색 값
     * @return 있을경우 true 없을 경우 false
     */

    public boolean matchString(String text, String pattern) {

        // A window as long as the pattern slides along the text; for a 5-character text and a
        // 2-character pattern, endPos is 3, so windows start at 0, 1, 2 and 3.
        int startPos = 0;
        int findPos = 0;

        int endPos = text.length() - pattern.length();
        int patternSize = pattern.length();

        // A pattern longer than the text can never match.
        if (endPos < 0) {
            return false;
        }

        for (startPos = 0; startPos <= endPos; startPos++) {

            int findStack = 0;

            for (findPos = 0; findPos < patternSize; findPos++) {

                // An initial-consonant pattern character matches any syllable with that initial;
                // every other pair, including a Latin letter, must match exactly, case included.
                if (isInitialSound(pattern.charAt(findPos))
                        && isHangul(text.charAt(startPos + findPos))) {
                    if (!(getInitialSound(text.charAt(startPos + findPos))
                            == pattern.charAt(findPos))) {
                        break;
                    }
                } else {
                    if (!(text.charAt(startPos + findPos) == pattern
                            .charAt(findPos))) {
                        break;
                    }
                }

                findStack++;
            }

            // findStack reaches patternSize only when no character broke the inner loop, so the
            // whole window matched; an empty pattern matches at position 0.
            if (findStack == patternSize) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks the syllable block from 0xAC00 to 0xD7A3 inclusive; separate jamo characters such as
     * the initial consonants fall outside it.
     */
    private static boolean isHangul(char searchar) {
        if (HANGUL_BEGIN_UNICODE <= searchar
                && searchar <= HANGUL_LAST_UNICODE) {
            return true;
        }
        return false;
    }

}
