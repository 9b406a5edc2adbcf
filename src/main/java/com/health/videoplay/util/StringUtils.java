/*
 * Static helpers for strings and numbers. They cover joining and splitting lists, blank checks,
 * reading streams and raw resources, format checks, rewriting URLs into shorter cache keys, and
 * formatting durations, prices and decimals. Joining flattens nested arrays and collections
 * through three mutually recursive append helpers, and every split helper goes through
 * splitToStringList.
 */
package com.health.videoplay.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 工具类：字符串和数值
 */
public class StringUtils {
   /**
    * Chunk size in bytes for each read in stringFromInputStream.
    */
   private static final int CACHE_SIZE = 4096;

    /**
     * 将列表型参数连接起来。
     *
     * @param separator
     *            分割符
     * @param elements
     *            需要拼起来的元素集合
     */
    public static String join(String separator, Collection<?> elements) {
        StringBuilder sb = new StringBuilder();
        if (elements != null) {
            appendCollectionObjectToStringBuilder(sb, separator, elements);
        }
        String result = sb.toString();
        int separatorLen = separator.length();
        if (result.endsWith(separator)) {
            result = result.substring(0, result.length() - separatorLen);
        }
        return result;
    }

    /**
     * Follows the same rules as the Collection form. A single array argument is spread into its
     * elements, and a Collection argument is flattened too.
     */
    public static String join(String separator, Object... elements) {
        StringBuilder sb = new StringBuilder();
        if (null != elements && elements.length > 0) {
            for (Object ele : elements) {
                appendObjectToStringBuilder(sb, separator, ele);
            }
        }
        String result = sb.toString();
        int separatorLen = separator.length();
        if (result.endsWith(separator)) {
            result = result.substring(0, result.length() - separatorLen);
        }
        return result;
    }


    /**
     * Uses reflection, so primitive arrays such as int[] are walked as well as object arrays.
     */
    private static void appendArrayObjectToStringBuilder(StringBuilder sb, String separator, Object object) {
        int length = Array.getLength(object);
        for (int i = 0; i < length; ++i) {
            Object element = Array.get(object, i);
            appendObjectToStringBuilder(sb, separator, element);
        }
    }

    private static void appendCollectionObjectToStringBuilder(StringBuilder sb, String separator, Collection collection) {
        for (Object element : collection) {
            appendObjectToStringBuilder(sb, separator, element);
        }
    }

    private static void appendObjectToStringBuilder(StringBuilder sb, String separator, Object object) {
        if (object == null) {
            return;
        }
        Class clazz = object.getClass();
        if (clazz.isArray()) {
            appendArrayObjectToStringBuilder(sb, separator, object);
        } else if (object instanceof Collection) {
            appendCollectionObjectToStringBuilder(sb, separator, (Collection) object);
        } else {
            String str = object.toString();
            sb.append(str);
            // Blank texts get no separator, and a text already ending in the separator gets no
            // second one, so join(",", "x,", "y") gives "x,y".
            if (!isEmpty(str) && !str.endsWith(separator)) {
                sb.append(separator);
            }
        }
    }

    /**
     * 判断给定字符串是否空白串。 空白串是指由空格、制表符、回车符、换行符组成的字符串 若输入字符串为null或空字符串，返回true
     */
    public static boolean isEmpty(String input) {
        // trim() removes every character up to U+0020, so any string that reaches the loop holds
        // some other character and the loop returns false. Control characters such as form feed
        // therefore also count as blank.
        if (input == null || "".equals(input) || "".equals(input.trim()))
            return true;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
                return false;
        }
        return true;
    }

    /**
     * 判断两个字符串是否相等。 两个字符串都为null时也返回true
     */
    public static boolean equal(final String str1, final String str2) {
        // The same reference, including both being null, counts as equal; the length check is a
        // cheap early exit before equals.
        if (str1 == str2) {
            return true;
        }
        if (str1 == null || str2 == null) {
            return false;
        }
        return str1.length() == str2.length() && str1.equals(str2);
    }

    /**
     * 分割一个字符串成long数组
     *
     * @param str
     *            需要分割的字符串
     * @param splitter
     *            分割字符串
     */
    public static long[] splitToLongArray(final String str, final String splitter) {
        // Each piece goes to Long.parseLong, so an empty piece, such as the middle of "1||2",
        // throws NumberFormatException. Blank input gives an empty array.
        List<String> strList = splitToStringList(str, splitter);
        long[] longArray = new long[strList.size()];
        int i = 0;
        for (String s : strList) {
            longArray[i++] = Long.parseLong(s);
        }
        return longArray;
    }

    /**
     * 分割一个字符串成float数组
     *
     * @param str
     *            需要分割的字符串
     * @param splitter
     *            分割字符串
     */
    public static float[] splitToFloatArray(final String str, final String splitter) {
        // Parses the pieces with Float.parseFloat under the same rules as splitToLongArray.
        List<String> strList = splitToStringList(str, splitter);
        float[] longArray = new float[strList.size()];
        int i = 0;
        for (String s : strList) {
            longArray[i++] = Float.parseFloat(s);
        }
        return longArray;
    }

    /**
     * 分割一个字符串成Long链表 <br>
     * 使用范例：<br>
     * splitToLongList("1|2|3", "|") = [1,2,3]。
     *
     * @param str
     *            需要分割的字符串
     * @param splitter
     *            分割字符串
     */
    public static List<Long> splitToLongList(final String str, final String splitter) {
        List<String> strList = splitToStringList(str, splitter);
        List<Long> result = new ArrayList<Long>(strList.size());
        for (String s : strList) {
            result.add(Long.parseLong(s));
        }
        return result;
    }

    /**
     * 将字符串分割成一个数组。
     *
     * @param str
     *            要分割的字符串
     * @param splitter
     *            分割符
     */
    public static String[] splitToStringArray(final String str, final String splitter) {
        List<String> list = splitToStringList(str, splitter);
        return list.toArray(new String[list.size()]);
    }

    /**
     * 将字符串分割成一个链表。<br>
     * 使用范例：<br>
     * splitToStringList("a|b|c", "|") = ["a","b","c"]。
     *
     * @param str
     *            要分割的字符串
     * @param splitter
     *            分割符
     */
    public static List<String> splitToStringList(final String str, final String splitter) {
        List<String> result = new ArrayList<String>();
        // Blank input, including whitespace only, yields an empty list rather than a one-element
        // list.
        if (isEmpty(str)) {
            return result;
        }
        int len = str.length();
        int prev = 0;
        int next;
        do {
            next = str.indexOf(splitter, prev);
            if (next == -1) {
                next = len;
            }
            String s = str.substring(prev, next);
            result.add(s);
            // prev moves one character past the match, so the splitter is treated as a single
            // character. Trailing empty pieces are dropped while leading and inner ones stay, so
            // "|a||b|" split on "|" gives ["", "a", "", "b"].
            prev = next + 1;
        } while (prev < len);
        return result;
    }

    /**
     * 将输入流变成字符串。
     *
     * @param inputStream
     *            输入流
     */
    public static String stringFromInputStream(final InputStream inputStream) {
        try {
            byte[] buffer = new byte[CACHE_SIZE];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int count;
            // Reading stops at the first call that returns 0 or -1. The bytes are decoded as UTF-8
            // only at the end, so multi-byte characters split across chunks still decode
            // correctly.
            while ((count = inputStream.read(buffer, 0, CACHE_SIZE)) > 0) {
                output.write(buffer, 0, count);
            }
            String result = output.toString("utf-8");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed here whether reading succeeded or not, so callers must not
            // reuse it.
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获得原始资源文件内容。
     *
     * @param context
     *            上下文
     * @param resourceId
     *            资源ID
     */
    public static String getRawString(Context context, int resourceId) {
        // The resource stream is closed inside stringFromInputStream.
        InputStream resInputStream = context.getResources().openRawResource(resourceId);
        String result = stringFromInputStream(resInputStream);
        return result;
    }

    /**
     * 验证电子邮箱格式是否合法
     */
    public static boolean isEmailFormat(final String email) {
        if (isEmpty(email)) {
            return false;
        }
        // Allows surrounding whitespace. The local part is word characters, optionally joined by
        // dots or hyphens. The domain is alphanumeric labels joined by '-' or '.', ending in a dot
        // and letters, so "a.b@x-y.com" matches.
        String emailRegexPattern = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        boolean match = Pattern.matches(emailRegexPattern, email);
        return match;
    }

    /**
     * 判断字符串的长度，是否在规定的范围内
     */
    public static boolean lengthInRange(final String str, final int minLength, final int maxLength) {
        // Bounds are inclusive, and null is never in range.
        return str != null && str.length() >= minLength && str.length() <= maxLength;
    }

    public static boolean verifyJsonEmpty(String json) {
        // True only when the text has content: null, "", "{}" and "[]" give false, while a spaced
        // form such as "{ }" gives true.
        return !TextUtils.isEmpty(json) && !"{}".equals(json) && !"[]".equals(json);
    }

    public static String getCacheKey(String url,int width,int height){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        String key = url;
        // With an "&imageView" segment, the key is the text up to and including '?', plus the hash
        // parameter, plus that segment up to the next '&'. So "h/p.jpg?hash=ab&t=1&imageView2/w/9"
        // becomes "h/p.jpg?hash=ab&imageView2/w/9". Without '?', the prefix is empty.
        if(key.contains("&imageView")){
            int thumIndex = key.indexOf("?");
            String unUse = key.substring(0, thumIndex + 1);
            int hashStart = key.indexOf("hash=");
            // The hash parameter runs to the next '&' or to the end; without "hash=" it is empty.
            int hashEnd = key.indexOf("&", hashStart);
            String hashStr = hashStart < 0 ? "" : key.substring(hashStart, hashEnd < 0 ? key.length() : hashEnd);

            int end = key.indexOf("&", key.indexOf("&imageView") + 1);
            String fromImageView = key.substring(key.indexOf("&imageView"), end < 0 ? key.length() : end);
            key = unUse + hashStr + fromImageView;
        }else{
            int index = key.indexOf("?");

            // Otherwise, when '?' comes after the first character, the key shrinks to the hash
            // parameter alone: "h/p.jpg?hash=ab&t=1" gives "hash=ab". With no hash present, the
            // key stays the whole URL.
            if(index>0) {
                String str = key.substring(0, index + 1);
                int hashStart = key.indexOf("hash=");
                int hashEnd = key.indexOf("&", hashStart);
                String hashStr = hashStart < 0 ? key : key.substring(hashStart, hashEnd < 0 ? key.length() : hashEnd);
                key = hashStr;
            }

        }
        return key;
    }

    public static String getQiniuHashKey(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        // The whole URL is lowercased, so the result is lowercase even when no "hash=" is found.
        // The key keeps the text through the first '?' plus the hash parameter up to the next '&',
        // so "H/A.JPG?t=1&Hash=XY&z=2" gives "h/a.jpg?hash=xy".
        String key = url.toLowerCase();
        if(key.contains("hash=")){
            try{
                String unUse = key.substring(0,key.indexOf("?")+1);
                // hashEnd holds where the parameter starts, and hashStart holds the '&' that ends
                // it, or -1 when the parameter runs to the end.
                int hashEnd = key.indexOf("hash=");
                int hashStart = key.indexOf("&", hashEnd);

                String hashKey="";
                String prn="";

                if(hashStart==-1||hashStart<=hashEnd){
                    prn = key.substring(hashEnd);
                }else {
                    prn = key.substring(hashEnd, hashStart);
                }
                hashKey = unUse+prn;
                key = hashKey;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return key;
    }
    public static String getHMCode(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        // Performs the same extraction as the method above for the parameter named in the literal
        // below: it lowercases the URL, keeps the text through the first '?', then adds that
        // parameter up to the next '&'.
        String key = url.toLowerCase();
        if(key.contains("huami_auth_code=")){
            try{
                String unUse = key.substring(0,key.indexOf("?")+1);
                int hashEnd = key.indexOf("huami_auth_code=");
                int hashStart = key.indexOf("&", hashEnd);

                String hashKey="";
                String prn="";

                if(hashStart==-1||hashStart<=hashEnd){
                    prn = key.substring(hashEnd);
                }else {
                    prn = key.substring(hashEnd, hashStart);
                }
                hashKey = unUse+prn;
                key = hashKey;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return key;
    }
    public static String getQiniuHashKeyUnPre(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        // Works like the prefixed variant but returns only the lowercased hash parameter, so
        // "h/a.jpg?hash=XY&z=2" gives "hash=xy". Without "hash=", the whole lowercased URL comes
        // back.
        String key = url.toLowerCase();
        if(key.contains("hash=")){
            try{
                int hashEnd = key.indexOf("hash=");
                int hashStart = key.indexOf("&", hashEnd);

                String hashKey="";
                String prn="";

                if(hashStart==-1||hashStart<=hashEnd){
                    prn = key.substring(hashEnd);
                }else {
                    prn = key.substring(hashEnd, hashStart);
                }
                hashKey = prn;
                key = hashKey;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return key;
    }

    /**
     *字符串是否只包含中文，英文，数字
     */
    public static boolean isChEnNum(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Besides ASCII letters and digits, spaces and CJK ideographs from U+4E00 to U+9FA5 are
        // accepted. Null or empty input gives false.
        String regexPattern = "^[a-zA-Z0-9 \\u4e00-\\u9fa5]+$";
        boolean match = Pattern.matches(regexPattern, name);
        return match;
    }

    public static List<String> splitString(String text){
        List<String> mList= new ArrayList<>();
        if(!TextUtils.isEmpty(text)) {
            String[] parts =null;
            // String.split drops trailing empty strings, so "a||b|" gives [a, , b]. "|" alone
            // gives an empty array, which the else branch turns into ["|"].
            parts=text.split("\\|");
            if(parts!=null&&parts.length>0) {
                mList = new ArrayList<>(Arrays.asList(parts));
            }else{
                mList.add(text);
            }
        }else{
            mList.clear();
        }
        return mList;
    }

    public static String getCommitImageUrlString(Map<Integer,String> albuns){
        StringBuilder sb =new StringBuilder();
        // Values are read by keys 0 to size-1 in order and joined with '|', so {0=a, 1=b} gives
        // "a|b". A key missing from that range is appended as the text "null".
        for (int i = 0; i <albuns.size() ; i++) {
            if(i==albuns.size()-1){
                sb.append(albuns.get(i));
            }else{
                sb.append(albuns.get(i)).append("|");
            }
        }
        return sb.toString();
    }

    public static String getUUID() {
        // Gives 33 characters: the letter 'a' followed by the 32 hex digits of a random UUID.
        return "a"+ UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * stripTrailingZeros alone would show 100.0 as 1E+2; toPlainString prints it as "100".
     * Likewise 2.50 gives "2.5".
     */
    public static String trimZero(double d){
        // BigDecimal.valueOf uses the shortest decimal text of the double, so 0.1 prints as "0.1".
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    /**
     * Parsing String.valueOf(value) rather than the double itself keeps the decimal as written, so
     * 0.1 minutes is exactly 6 seconds, not 7 after ceiling.
     */
    public static String formatTimeLen(double value) {
        // The fraction is taken as minutes and rounded up to seconds, e.g. 2.5 gives "02'30"; the
        // seconds carry into the minutes, so 2.999 gives "03'00".
        long totalSec = new BigDecimal(String.valueOf(value)).multiply(BigDecimal.valueOf(60))
                .setScale(0, RoundingMode.CEILING).longValue();
        // v1 is whole minutes and v2 the leftover seconds. Minutes are not capped, so 125.0 gives
        // "125'00".
        double v1 = Math.floor(totalSec / 60.0);
        double v2 = totalSec - (long) v1 * 60;
        return String.format(Locale.getDefault(), "%02.0f'%02d", v1, (int)v2);
    }
    public static String formatTimeLength(int time){
        // Milliseconds become whole seconds by truncation, and minutes are not wrapped into hours,
        // so 3,725,900 gives "62:05".
        int second = time/1000;
        int s = second%60;
        int m = second/60;
        return String.format(Locale.getDefault(),"%02d:%02d",m,s);
    }

    public static String formatTimeLength(int time,String format){
        int second = time/1000;
        int s = second%60;
        int m = second/60;
        // The format string receives minutes first, then seconds, both as ints.
        return String.format(Locale.getDefault(), format, m, s);
    }
    public static SpannableStringBuilder getPriceFormat(double price, int size){
        // new BigDecimal(double) keeps the exact binary value, so 2.675 is stored just below 2.675
        // and rounds half-up to 2.67. doubleValue then drops trailing zeros, giving "￥12.5" for
        // 12.50 and "￥12.0" for 12; the latter is cut to "￥12" below.
        BigDecimal bigDecimal = new BigDecimal(price);
        BigDecimal decimal = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP);
        String data = "￥"+String.valueOf(decimal.doubleValue());

        if(data.endsWith(".0")){
            data = data.replace(".0", "");
        }
        int dot = data.indexOf(".");
        SpannableStringBuilder spannableString = new SpannableStringBuilder(data);
        // The size span, in dip, covers the digits after the currency sign up to the decimal
        // point, or to the end for whole prices. The fraction keeps the default size.
        if (dot >= 0) {

            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size, true);
            spannableString.setSpan(sizeSpan, 1, dot, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size, true);
            spannableString.setSpan(sizeSpan, 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
    public static String getFormatedPrice(double price) {
        BigDecimal bigDecimal = new BigDecimal(price);
        BigDecimal decimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        // Uses the same rounding and trimming as getPriceFormat, but returns plain text with the
        // half-width yen sign U+00A5 instead of the fullwidth sign.
        String data = "\u00A5" + String.valueOf(decimal.doubleValue());

        if (data.endsWith(".0")) {
            data = data.replace(".0", "");
        }
        return data;
    }

    /**
     * 计算年龄
     */
    public static int getAge(String dateOfBirth, String currentDate) {
        // Blank input gives 0. Both dates must start with a four-digit year. After dashes are
        // removed, the rest of each date is read as one number. When the current date's number is
        // lower, the birthday has not yet come this year, so one year is subtracted.
        if (TextUtils.isEmpty(dateOfBirth) || TextUtils.isEmpty(currentDate)) {
            return 0;
        }
        int age = 0;
        int year = Integer.parseInt(dateOfBirth.substring(0, 4));
        int year_now = Integer.parseInt(currentDate.substring(0, 4));
        dateOfBirth = dateOfBirth.replace("-","");
        int ymd = Integer.parseInt(dateOfBirth.substring(4));
        dateOfBirth = currentDate.replace("-","");
        int ymd_now = Integer.parseInt(dateOfBirth.substring(4));
        if (ymd_now >= ymd) {
            age = year_now - year;
        } else {
            age = year_now - year - 1;
        }
        return age;
    }

    public static boolean isPhonePwd(String str_pwd) {
        return true;
    }

    public static String formatNum(Object value,int bit){
        // String.valueOf turns a double into its shortest decimal text, so 2.675 rounds half-up to
        // "2.68" here. A null value becomes "null" and throws NumberFormatException.
        return new BigDecimal(String.valueOf(value)).setScale(bit, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static BigDecimal formatNumToBD(Object value,int bit){
        return new BigDecimal(String.valueOf(value)).setScale(bit, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 秒换算为分钟
     */
    public static double secondsTransToMin(int second,int scale){
        // The quotient is a float, so 70 seconds becomes about 1.1666666 and rounds to 1.17 at
        // scale 2; 90 seconds gives exactly 1.5.
        return new BigDecimal(second/60f).setScale(scale,BigDecimal.ROUND_HALF_UP).doubleValue();

    }

}
