/*
 * Parses a small LRC text with LyricsParserImpl and checks each line as time and text. Header tags
 * produce no lines, a line with several stamps produces one line per stamp, and offset -50 shifts
 * every stamp even though it comes last. Lines are sorted by time, and lines with the same time
 * keep their file order.
 */
package cn.zenrevik.player.lyrics;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricsParserTest {

    private static List<String> lines(ILyrics lyrics) {
        List<String> out = new ArrayList<>();
        for (Lrc lrc : lyrics.getNewTypeList()) {
            out.add(lrc.getTime() + " " + lrc.getText());
        }
        return out;
    }

    @Test
    public void lrcTimesRepeatedTagsOffsetAndOrder() {
        ILyrics lyrics = new LyricsParserImpl().parseLyrics(
                "[ti:Song]\n"
                + "[ar:Singer]\n"
                + "[00:02.50]Two\r\n"
                + "[00:01.05][00:04.123] Chorus \n"
                + "[01:00]End\n"
                + "[00:03.5]Hello\n"
                + "[00:03.5]你好\n"
                + "[offset:-50]\n");
        // 00:01.05 is 1050 ms and 00:03.5 is 3500 ms, so subtracting 50 gives 1000 and 3450.
        assertEquals(Arrays.asList(
                "1000 Chorus", "2450 Two", "3450 Hello", "3450 你好", "4073 Chorus", "59950 End"),
                lines(lyrics));
    }
}
