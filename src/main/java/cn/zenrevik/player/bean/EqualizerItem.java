/*
 * Describes an equalizer preset, with band center frequencies, band levels and level limits, and
 * serializes it through a JSON-like string. createJSONString writes the fields with single-quoted
 * keys, and parseJSONString reads them back with the lenient org.json parser. Both Parcelable
 * writing and copy reuse this round trip, so a parcel carries only the string. Parsing returns
 * null on empty input or on any missing scalar field, while bands that fail to parse are skipped
 * one by one.
 */
package cn.zenrevik.player.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EqualizerItem implements Parcelable {

    public int type = 0;
    public String showName = null;
    public String name = null;
    public List<EQBand> eqBands = null;

    public short minLevel = 0;
    public short maxLevel = 0;

    public EQBand createEQBand() {
        return new EQBand();
    }

    /**
     * Returns null for a null list, a negative index or an index past the end, such as index 3
     * with three bands.
     */
    public EQBand getEQBand(int index) {
        if ((null == eqBands) || (index < 0)) {
            return null;
        }

        return eqBands.size() > index ? eqBands.get(index) : null;
    }

    public short getNumberOfBands() {
        return null == eqBands ? 0 : (short) eqBands.size();
    }

    public String createJSONString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        createJSONString(sb);
        sb.append("}");

        return sb.toString();
    }

    /**
     * Writes the body without the outer braces, which the public overload adds. Bands are left out
     * entirely when the list is null or empty, so parsing that output leaves eqBands null.
     */
    protected void createJSONString(StringBuilder sb) {
        sb.append("'type':");
        sb.append(type);

        sb.append(", 'showName':");
        // quote escapes the text and wraps it in double quotes; a null name is written as "" and
        // parses back as an empty string, not null.
        sb.append(JSONObject.quote(showName));

        sb.append(", 'name':");
        sb.append(JSONObject.quote(name));

        sb.append(", 'minLevel':");
        sb.append(minLevel);
        sb.append(", 'maxLevel':");
        sb.append(maxLevel);

        if (eqBands != null && !eqBands.isEmpty()) {
            sb.append(", 'eqBands':[");

            boolean isFirst = true;
            // isFirst puts commas only between bands, so two bands give [{'centerFreq':60,
            // 'level':3}, {'centerFreq':230, 'level':-2}].
            for (EQBand band : eqBands) {
                if (isFirst) {
                    isFirst = false;
                    sb.append("{'centerFreq':");
                    sb.append(band.centerFreq);
                }
                else {
                    sb.append(", {'centerFreq':");
                    sb.append(band.centerFreq);
                }
                sb.append(", 'level':");
                sb.append(band.level);
                sb.append("}");
            }

            sb.append("]");
        }
    }

    public static EqualizerItem parseJSONString(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        JSONObject sdkJO = null;
        JSONArray bands = null;
        try {
            sdkJO = new JSONObject(jsonStr);
            // optJSONArray returns null when eqBands is absent, which leaves the parsed item's
            // eqBands null.
            bands = sdkJO.optJSONArray("eqBands");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        EqualizerItem eqItem = new EqualizerItem();

        try {
            // getInt and getString throw when a key is missing, so a single absent field makes the
            // whole parse return null.
            eqItem.type = sdkJO.getInt("type");
            eqItem.showName = sdkJO.getString("showName");
            eqItem.name = sdkJO.getString("name");

            // The int is narrowed to short, so values outside the short range wrap instead of
            // failing.
            eqItem.minLevel = (short) sdkJO.getInt("minLevel");
            eqItem.maxLevel = (short) sdkJO.getInt("maxLevel");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        parseBandsJSONString(eqItem, bands);

        return eqItem;
    }

    /**
     * JSON数据解析
     */
    public static void parseBandsJSONString(EqualizerItem eqItem, JSONArray jsonArray) {
        if ((null == jsonArray) || (null == eqItem)) {
            return;
        }

        // A new list replaces eqBands even for an empty array. An element missing centerFreq or
        // level throws and is skipped by the catch, while the other bands are kept.
        eqItem.eqBands = new ArrayList<EQBand>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                JSONObject jo = jsonArray.getJSONObject(i);
                if (null == jo) {
                    continue;
                }

                EQBand band = eqItem.createEQBand();

                band.centerFreq = jo.getInt("centerFreq");
                band.level = (short) jo.getInt("level");

                eqItem.eqBands.add(band);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
        }

    }

    /**
     * EQBand is an inner, non-static class, so each band needs an enclosing EqualizerItem, which
     * createEQBand supplies.
     */
    public class EQBand {
        public int centerFreq;
        public short level;
    }

    public static final Creator<EqualizerItem> CREATOR = new Creator<EqualizerItem>() {
        @Override
        public EqualizerItem createFromParcel(Parcel source) {
            // Reads the single string written by writeToParcel; a string that fails to parse
            // yields null instead of an item.
            String jsonStr = source.readString();
            return parseJSONString(jsonStr);
        }

        @Override
        public EqualizerItem[] newArray(int size) {
            return new EqualizerItem[size];
        }
    };

    /**
     * Makes a deep copy by serializing and reparsing, so the copy's bands are new objects; any
     * exception yields null.
     */
    public static EqualizerItem copy(EqualizerItem item) {
        if (item == null) {
            return null;
        }

        String json = null;
        try {
            json = item.createJSONString();
            return parseJSONString(json);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies the level limits and takes the other item's band list reference, so later edits to
     * those bands show in both items; type and names are unchanged.
     */
    public void modifyBandsInfo(EqualizerItem item) {
        if (item == null) {
            return;
        }

        minLevel = item.minLevel;
        maxLevel = item.maxLevel;
        eqBands = item.eqBands;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createJSONString());
    }
}
