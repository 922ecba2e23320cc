/*
 * Holds the decoded form of a lyrics server JSON reply. analyzeLyrics clears every field through
 * Reset, then fills the lyrics text and LRC/LRCX type from the "data" object when "code" is "200".
 * The getters read those fields, and getLyricsInfo copies text and type into a new LyricsInfo;
 * getLyricsList returns null.
 */
package cn.zenrevik.player.lyrics;

import android.text.TextUtils;

import cn.zenrevik.player.lyrics.LyricsDefine.LyricsInfo;
import cn.zenrevik.player.lyrics.LyricsDefine.LyricsListItem;
import cn.zenrevik.player.lyrics.LyricsDefine.LyricsType;
import cn.zenrevik.player.lyrics.LyricsDefine.ProtocolType;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class LyricsProtocolImpl implements ILyricsProtocol {
    public ProtocolType type;

    private boolean init;

    public LyricsType lyricsType;

    public byte[] lyricsContent;

    public String lyrics;

    LyricsProtocolImpl() {
        Reset();
    }

    /**
     * Called by the constructor and at the start of each analyzeLyrics call, so a failed parse
     * leaves no text or type from an earlier one.
     */
    private void Reset() {
        init = false;

        type = ProtocolType.NONE;

        lyricsType = LyricsType.LRC;
        lyricsContent = null;
        lyrics = null;
    }

    @Override
    public boolean isLyricsList() {
        return type == ProtocolType.LIST;
    }

    @Override
    public boolean isLRC() {
        return lyricsType == LyricsType.LRC;
    }

    @Override
    public boolean isLRCX() {
        return lyricsType == LyricsType.LRCX;
    }

    @Override
    public String getLyrics() {
        return lyrics;
    }

    @Override
    public LyricsInfo getLyricsInfo() {
        LyricsInfo lyricsInfo = new LyricsInfo();
        lyricsInfo.lyricsData = lyrics;
        lyricsInfo.lyricsType = lyricsType;
        return lyricsInfo;
    }

    @Override
    public boolean analyzeLyrics(byte[] data) {
        boolean isSuccess = false;
        Reset();
        if (data == null) {
            return isSuccess;
        }
        try {
            JsonParser parser = new JsonParser();  //创建JSON解析器
            // Bytes are decoded with the platform default charset; invalid JSON, a non-object root
            // or a missing key throws and is caught below, giving false.
            JsonObject object = (JsonObject) parser.parse(new String(data));
            String code = object.get("code").getAsString();
            if ("200".equalsIgnoreCase(code)) {
                JsonObject contentObj = object.get("data").getAsJsonObject();
                String lyricsStr = contentObj.get("lyric").getAsString();
                int lyricsTypeValue = contentObj.get("type").getAsInt();
                if (!TextUtils.isEmpty(lyricsStr) && lyricsTypeValue > 0) {
                    lyrics = lyricsStr;
                    // Type 2 gives LRC and 1 gives LRCX; any other positive value keeps the LRC
                    // default set by Reset.
                    if (lyricsTypeValue == 2) {
                        lyricsType = LyricsType.LRC;
                    } else if (lyricsTypeValue == 1) {
                        lyricsType = LyricsType.LRCX;
                    }
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public List<LyricsListItem> getLyricsList() {
        return null;
    }
}
