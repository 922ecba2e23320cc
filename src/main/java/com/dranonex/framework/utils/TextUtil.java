/*
 * Helpers for converting text and colors: parsing strings as JSON values, masking non-printable
 * characters, turning a web `rgba(...)` string into an Android color int, and formatting a color
 * int as `#AARRGGBB` hex. Each method is static, stateless and independent of the others, except
 * that `webColorFormat` relies on `splitData` to cut out the bracketed part.
 */
package com.dranonex.framework.utils;

import android.graphics.Color;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import okio.Buffer;

public class TextUtil {

    /**
     * 将String类型数据转换成Object类型数据
     */
    public static List<Object> conversionObject(List<String> param ){
        List<Object> obj = new ArrayList<>();
        // Output order matches input order: each string becomes its fastjson parse result, or
        // stays as the raw string when parsing throws.
        for (String s : param) {
            try {
                obj.add(JSON.parse(s));
            }catch (Exception e){
                obj.add(s);
            }
        }

        return obj;
    }

    ///将不可打印的ASCII以外字符替换为'?'
    public static String toHumanReadableAscii(String s) {
        int n = s.length();
        // The first pass only looks for a character outside 32..126, so a string that is already
        // printable is returned as the same instance without copying.
        for (int i = 0, c; i < n; i += Character.charCount(c)) {
            c = s.codePointAt(i);
            if (c < 32 || c > 126) {
                Buffer buffer = new Buffer();
                buffer.writeUtf8(s, 0, i);
                for (int j = i; j < n; j += Character.charCount(c)) {
                    c = s.codePointAt(j);
                    // Steps by code point, so a surrogate pair yields a single '?', e.g. "héllo"
                    // gives "h?llo".
                    buffer.writeUtf8CodePoint((c < 32 || c > 126) ? '?' : c);
                }
                return buffer.readUtf8();
            }
        }
        return s;
    }

    ///web色值转原生　(范例： rgba(0,0,0,0))
    public static int webColorFormat(String color) {
        String data = splitData(color,"(",")");
        String[] colorArray = data.split(",");
        float[] colorF = new float[4];
        // Any count other than four leaves all entries at 0, so the method returns 0 (fully
        // transparent black).
        if(colorArray.length == 4 ){
            for (int i = 0; i < colorArray.length; i++) {
                String  ss = colorArray[i].trim();
                colorF[i] = Float.valueOf(ss);
            }
        }
        // Alpha is a 0..1 fraction scaled to 0..255, e.g. "rgba(255,0,0,0.5)" gives alpha
        // (int)127.5 = 127 with red 255.
        return Color.argb((int) (colorF[3] * 255), (int) colorF[0], (int) colorF[1], (int) colorF[2]);
    }

    private static String splitData(String data,String start,String end){
        int startIndex = data.indexOf(start);
        int endIndex = data.lastIndexOf(end);
        // With no start marker indexOf gives -1, so the cut begins at 0; with no end marker
        // substring throws.
        return data.substring(startIndex + 1, endIndex);

    }

    ///将原生颜色转化成web的16进制格式
    public static String toHexEncoding(int color) {
        String R, G, B ,A ;
        StringBuffer sb = new StringBuffer();
        R = Integer.toHexString(Color.red(color));
        G = Integer.toHexString(Color.green(color));
        B = Integer.toHexString(Color.blue(color));
        A = Integer.toHexString(Color.alpha(color));
        // Pads single hex digits so every channel takes two characters, e.g. 0x7FFF0000 becomes
        // "#7fff0000" in lowercase, alpha first.
        R = R.length() ==1 ? "0" + R : R;
        G = G.length() ==1 ? "0" + G : G;
        B = B.length() ==1 ? "0" + B : B;
        A = A.length() ==1 ? "0" + A : A;
        sb.append("#");
        sb.append(A);
        sb.append(R);
        sb.append(G);
        sb.append(B);
        return sb.toString();
    }
}
