/*
 * Collects static string helpers: joining values with a separator, splitting on a separator into
 * typed arrays and lists, and reading a stream as UTF-8. It also covers format checks for emails,
 * names and phone numbers, reducing image URLs to cache keys built around their hash parameter,
 * and formatting durations, prices, ages and decimals. Both join methods share a recursive append
 * step that flattens nested arrays and collections. Every split method builds on
 * splitToStringList.
 */
package com.health.aisportcoach.util;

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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理类
 */
public class StringUtils {
    /**
     * Size of the read buffer used by stringFromInputStream.
     */
    private static final int CACHE_SIZE = 4096;

    /**
     * 将集合用指定字符串连接起来
     *
     * @param split 指定字符串
     * @param list  集合
     * @return
     */
    public static String join(String split, Collection<?> list) {
        // A null collection gives an empty string. Otherwise each element is appended with a
        // trailing separator, and that separator is cut off once at the end.
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            appendCollectionObjectToStringBuilder(sb, split, list);
        }

        String s = sb.toString();
        if (s.endsWith(split)) {
            s = s.substring(0, s.length() - split.length());
        }

        return s;
    }

    /**
     * 将数组或集合用指定字符串连接起来
     *
     * @param split
     * @param inputs
     * @return
     */
    public static String join(String split, Object... inputs) {
        // Each argument is flattened. For example, join(",", "a", null, new int[]{1, 2}) first
        // builds "a,1,2," and then returns "a,1,2".
        StringBuilder sb = new StringBuilder();
        if (inputs != null && inputs.length > 0) {
            int count = inputs.length;
            for (int i = 0; i < count; i++) {
                Object element = inputs[i];

                appendObjectToStringBuilder(sb, split, element);
            }
        }

        String s = sb.toString();
        if (s.endsWith(split)) {
            s = s.substring(0, s.length() - split.length());
        }

        return s;
    }

    private static void appendArrayObjectToStringBuilder(StringBuilder sb, String split, Object array) {
        // Uses reflection so that primitive arrays such as int[] are walked as well as object
        // arrays; Array.get boxes each element.
        int count = Array.getLength(array);
        for (int i = 0; i < count; i++) {
            Object element = Array.get(array, i);
            appendObjectToStringBuilder(sb, split, element);
        }

    }

    private static void appendCollectionObjectToStringBuilder(StringBuilder sb, String split, Collection<?> collection) {
        for (Object object : collection) {
            appendObjectToStringBuilder(sb, split, object);
        }
    }

    private static void appendObjectToStringBuilder(StringBuilder sb, String split, Object element) {
        // Null elements add nothing. Arrays and collections recurse, so nesting of any depth is
        // flattened. Any other value is appended through toString.
        if (element == null) {
            return;
        }

        if (element.getClass().isArray()) {
            appendArrayObjectToStringBuilder(sb, split, element);
        } else if (element instanceof Collection) {
            appendCollectionObjectToStringBuilder(sb, split, (Collection<?>) element);
        } else {
            String value = element.toString();
            sb.append(value);
            // The separator follows only a value that is not blank and does not already end with
            // it. So "a," followed by "b" joins as "a,b", and a blank value is appended with no
            // separator after it.
            if (!isEmpty(value) && !value.endsWith(split)) {
                sb.append(split);
            }
        }
    }

    /**
     * 判断字符串是否为空
     *
     * @param str 判断的字符串
     * @return
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty because the text is trimmed before the length
        // check.
        return str == null || str.trim().length() == 0;
    }

    public static boolean equal(String a, String b) {
        // True when both are null or both hold the same characters. The reference and length
        // checks only short-cut the equals call.
        return a == b || (a != null && b != null && a.length() == b.length() && a.equals(b));
    }

    /**
     * 按我们制定的分割符，把字符串分割出来，然后转化为long型的数组返回给调用方
     *
     * @param str       要进行分割的字符串
     * @param separator 分割符
     * @return
     */
    public static long[] splitToLongArray(String str, String separator) {
        List<String> stringList = splitToStringList(str, separator);
        long[] longs = new long[stringList.size()];
        int i = 0;
        for (String longString : stringList) {
            // Each piece goes through Long.parseLong, so an empty piece or non-numeric text throws
            // NumberFormatException. A blank input gives an empty array.
            longs[i++] = Long.parseLong(longString);
        }
        return longs;
    }

    /**
     * 按我们制定的分割符，把字符串分割出来，然后转化为float型的数组返回给调用方
     *
     * @param str       要进行分割的字符串
     * @param separator 分割符
     * @return
     */
    public static float[] splitToFloatArray(String str, String separator) {
        List<String> stringList = splitToStringList(str, separator);
        float[] floats = new float[stringList.size()];
        int i = 0;
        for (String floatString : stringList) {
            // Parses each piece with Float.parseFloat, with the same empty-piece and blank-input
            // behaviour as splitToLongArray.
            floats[i++] = Float.parseFloat(floatString);
        }
        return floats;
    }

    /**
     * 按我们制定的分割符，把字符串分割出来，然后转化为long型的集合返回给调用方
     *
     * @param str       要进行分割的字符串
     * @param separator 分割符
     * @return
     */
    public static List<Long> splitToLongList(String str, String separator) {
        List<String> stringList = splitToStringList(str, separator);
        List<Long> list = new ArrayList<Long>(stringList.size());
        for (String longString : stringList) {
            list.add(Long.parseLong(longString));
        }
        return list;
    }

    /**
     * 按我们制定的分割符，把字符串分割出来，然后转化为数组返回给调用方
     *
     * @param str       要进行分割的字符串
     * @param separator 分割符
     * @return
     */
    public static String[] splitToStringArray(String str, String separator) {
        List<String> stringList = splitToStringList(str, separator);
        String[] strings = new String[stringList.size()];

        return stringList.toArray(strings);
    }

    /**
     * 按我们制定的分割符，把字符串分割出来，然后转化为String型的List返回给调用方
     *
     * @param str       要进行分割的字符串
     * @param separator 分割符
     * @return
     */
    public static List<String> splitToStringList(String str, String separator) {
        List<String> resultList = new ArrayList<String>();
        // Blank input, including whitespace-only text, gives an empty list rather than one empty
        // piece.
        if (isEmpty(str)) {
            return resultList;
        }
        int start = 0;
        int end = str.length();

        int pos = 0;
        // Each round takes the text up to the next separator and resumes one character past it, so
        // a one-character separator is expected. "a,,b" gives a, an empty piece and b, and ",a"
        // gives an empty first piece. "a,b," gives only a and b, because the loop stops once start
        // reaches the end.
        do {
            pos = str.indexOf(separator, start);
            if (pos == -1) {
                pos = end;
            }
            resultList.add(str.substring(start, pos));
            start = pos + 1;
        } while (start < end);
        return resultList;
    }

    public static String stringFromInputStream(InputStream is) {
        try {
            byte[] buf = new byte[CACHE_SIZE];
            ByteArrayOutputStream smallOut = new ByteArrayOutputStream();
            int read = 0;
            // Reads in 4096-byte chunks until read returns no more bytes, then decodes the whole
            // content as UTF-8.
            while ((read = is.read(buf, 0, CACHE_SIZE)) > 0) {
                smallOut.write(buf, 0, read);
            }

            return smallOut.toString("utf-8");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here whether reading succeeded or not, so the caller must not
            // use it afterwards. On any failure the method returns null.
            try {
                is.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

        return null;
    }

    public static boolean isEmailFormat(String email) {
        if (isEmpty(email)) {
            return false;
        }
        String pattern = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        boolean flag = Pattern.matches(pattern, email);
        return flag;
    }

    /**
     * 字符串长度在制定范围内
     *
     * @param str
     * @param min
     * @param max
     * @return
     */
    public static boolean lengthInRange(String str, int min, int max) {
        if (str == null) {
            return false;
        }
        // Both bounds are inclusive, so a length equal to min or max passes. Null always fails.
        if (str.length() < min || str.length() > max) {
            return false;
        }
        return true;
    }

    public static boolean verifyJsonEmpty(String jsonStr) {
        // Returns false for null, empty, "{}" and "[]", and true for anything else. The text is
        // compared exactly, so "{ }" returns true.
        if (TextUtils.isEmpty(jsonStr)
                || "{}".equals(jsonStr)
                || "[]".equals(jsonStr)) {
            return false;
        }
        return true;
    }

    public static String getCacheKey(String requestUrl, int width, int height) {
        if (TextUtils.isEmpty(requestUrl)) {
            return "";
        }
        String tempParam;
        if (requestUrl.contains("&imageView")) {
            // Keeps the part up to and including '?', the "hash=..." parameter and the
            // "&imageView..." parameter. Each runs to the next '&' or to the end of the URL; without
            // "hash=" the hash part is empty.
            String prefixUrl = requestUrl.substring(0, requestUrl.indexOf("?") + 1);
            String hashKey = !requestUrl.contains("hash=") ? "" : requestUrl.substring(requestUrl.indexOf("hash="),
                    paramEnd(requestUrl, requestUrl.indexOf("hash=")));
            // Searching for the end from one past the '&' skips the parameter's own leading '&'.
            String imageViewKey = requestUrl.substring(requestUrl.indexOf("&imageView"),
                    paramEnd(requestUrl, requestUrl.indexOf("&imageView") + 1));

            tempParam = prefixUrl + hashKey + imageViewKey;
        } else {
            // If there is a query, only the hash parameter is kept, and the prefix is ignored.
            // Without a hash parameter the whole URL is used.
            if (requestUrl.indexOf("?") > 0 && requestUrl.contains("hash=")) {
                String prefixUrl = requestUrl.substring(0, requestUrl.indexOf("?") + 1);
                String hashKey = requestUrl.substring(requestUrl.indexOf("hash="),
                        paramEnd(requestUrl, requestUrl.indexOf("hash=")));
                tempParam = hashKey;
            } else {
                tempParam = requestUrl;
            }
        }


        return tempParam;
    }

    /**
     * Returns the index of the first '&' at or after from, or the string length when none follows,
     * so a substring ending there covers one parameter.
     */
    private static int paramEnd(String url, int from) {
        int end = url.indexOf("&", from);
        return end == -1 ? url.length() : end;
    }

    public static String getQiniuHashKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        key = key.toLowerCase();
        if (key.contains("hash=")) {
            try {
                String prefixUrl = key.substring(0, key.indexOf("?") + 1);
                int startIndex = key.indexOf("hash=");
                int endIndex = key.indexOf("&", startIndex);
                String hashKey;
                if (endIndex != -1 && endIndex > startIndex) {
                    hashKey = key.substring(startIndex, endIndex);
                    return prefixUrl + hashKey;
                } else {
                    hashKey = key.substring(startIndex);
                    return prefixUrl + hashKey;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return key;
    }

    public static String getHMCode(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // Performs the same reduction as the hash-key method above, but keeps the parameter named
        // in codeKey: the lower-cased text up to '?' plus that parameter up to the next '&'.
        key = key.toLowerCase();
        String codeKey = "huami_auth_code=";
        if (key.contains(codeKey)) {
            try {
                String prefixUrl = key.substring(0, key.indexOf("?") + 1);
                int startIndex = key.indexOf(codeKey);
                int endIndex = key.indexOf("&", startIndex);
                String hashKey;
                if (endIndex != -1 && endIndex > startIndex) {
                    hashKey = key.substring(startIndex, endIndex);
                    return prefixUrl + hashKey;
                } else {
                    hashKey = key.substring(startIndex);
                    return prefixUrl + hashKey;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return key;
    }

    public static String getQiniuHashKeyUnPre(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // Works like the hash-key method above but drops the prefix, returning only hash=... up to
        // the next '&'. For example, a?hash=ab&c=1 gives hash=ab.
        key = key.toLowerCase();
        if (key.contains("hash=")) {
            try {
                int startIndex = key.indexOf("hash=");
                int endIndex = key.indexOf("&", startIndex);
                String hashKey;
                if (endIndex != -1 && endIndex > startIndex) {
                    hashKey = key.substring(startIndex, endIndex);
                    return hashKey;
                } else {
                    hashKey = key.substring(startIndex);
                    return hashKey;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return key;
    }


    public static boolean isPhonePwd(String phpn) {

        return true;
    }


    public static boolean isChEnNum(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            return false;
        }
        String pattern = "^[a-zA-Z0-9 \\u4e00-\\u9fa5]+$";
        // Accepts one or more ASCII letters, digits, spaces and characters from U+4E00 to U+9FA5.
        // Any punctuation makes the match fail.
        return Pattern.matches(pattern, nickname);
    }


    //返回分割好的iamge数组
    public static List<String> splitString(String inputUrls) {
        List<String> mImageUrlList = new ArrayList<>();
        if (!TextUtils.isEmpty(inputUrls)) {

            // String.split drops trailing empty strings, so "a|b|" gives a and b, and "a||b" keeps
            // an empty middle entry. Input made only of '|' splits to nothing, so it falls back to
            // a one-element list holding the raw input. The result is always a new mutable list.
            String[] split = inputUrls.split("\\|");
            if (null != split && split.length > 0) {
                mImageUrlList = new ArrayList<String>(Arrays.asList(split));
            } else {
                mImageUrlList.add(inputUrls);
            }
        } else {
            mImageUrlList.clear();
        }

        return mImageUrlList;
    }


    //将图片地址用|拼接成字符串
    public static String getCommitImageUrlString(Map<Integer, String> outPutImageUrl) {
        StringBuilder stringBuilder = new StringBuilder();
        // Reads keys 0 to size-1 in order, so the map's keys are expected to be exactly that
        // range; a missing key is appended as the text null. Values are joined with '|', matching
        // what splitString splits on.
        for (int i = 0; i < outPutImageUrl.size(); i++) {
            if (i == (outPutImageUrl.size() - 1)) {//表示是最后一个
                stringBuilder.append(outPutImageUrl.get(i));
            } else {
                stringBuilder.append(outPutImageUrl.get(i)).append("|");
            }
        }
        return stringBuilder.toString();
    }


    /**
     * 获取uuid
     *
     * @return
     */
    public static String getUUID() {
        // The leading letter plus 32 hex digits gives a 33-character id that starts with a letter.
        return "a" + UUID.randomUUID().toString().replaceAll("-", "");
    }


    /**
     * double转换min
     *
     * @param time
     * @return 时长的分钟数和秒数之间的格式转换
     */
    public static String formatTimeLen(double time) {
        // time is in minutes. For example, 3.5 becomes 03'30". Seconds round up and carry into
        // the minutes: 2.999 becomes 03'00".
        long totalSec = new BigDecimal(String.valueOf(time)).multiply(BigDecimal.valueOf(60))
                .setScale(0, RoundingMode.CEILING).longValue();
        // min is a whole number held in a double, and sec holds the remaining 0 to 59 seconds.
        // %02.0f prints min without a fractional part.
        double min = Math.floor(totalSec / 60.0);//获取到分钟
        int sec = (int) (totalSec - (long) min * 60);
        return String.format(Locale.getDefault(), "%02.0f'%02d\"", min, sec);
    }


    /**
     * 获取第一个字符为人民币符号开始的集合 左边距会下降
     *
     * @param price
     * @param size
     * @return
     */
    public static SpannableStringBuilder getPriceFormat(double price, int size) {
        // Rounds half up to two places and prints the double. So 12.0 prints with a trailing .0
        // that is then removed, while 12.5 stays 12.5 with one decimal.
        String priceValue = "￥" + String.valueOf(new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        //去掉小数点后.0
        if (priceValue.endsWith(".0")) {
            priceValue = priceValue.replace(".0", "");
        }
        int pointIndex = priceValue.indexOf(".");
        SpannableStringBuilder builder = new SpannableStringBuilder(priceValue);
        if (pointIndex >= 0) {//表示包含小数点
            // Only the integer digits, from just after the currency sign up to the decimal point,
            // get the size in dip. Without a decimal point, the span runs to the end.
            builder.setSpan(new AbsoluteSizeSpan(size, true), 1, pointIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(new AbsoluteSizeSpan(size, true), 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }


    /**
     * 获取以人民币符号开头的价格字符串
     *
     * @param price
     * @return
     */
    public static String getFormatedPrice(double price) {
        // Applies the same rounding and .0 trimming as getPriceFormat, but returns plain text with
        // a different currency-sign character.
        String priceValue = "¥" + String.valueOf(new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        //去掉小数点后.0
        if (priceValue.endsWith(".0")) {
            priceValue = priceValue.replace(".0", "");
        }
        return priceValue;
    }

    /**
     * 根据生日和日期计算年龄
     *
     * @param birthDay   yyyy-MM-dd
     * @param entryEDate yyyy-MM-dd
     */
    public static int getAge(String birthDay, String entryEDate) {
        if (TextUtils.isEmpty(birthDay) || TextUtils.isEmpty(entryEDate)) {
            return 0;
        }
        // Takes the years from the first four characters and the month-day from the rest with
        // dashes removed, comparing them as numbers. Birth 2000-12-31 and date 2010-06-01 give 601
        // < 1231, so the age is 9. Input must follow yyyy-MM-dd or parsing throws.
        int birthYear = Integer.parseInt(birthDay.substring(0, 4));
        int sysYear = Integer.parseInt(entryEDate.substring(0, 4));
        int age = 0;
        int birthDate = Integer.parseInt(birthDay.replace("-", "").substring(4));
        int sysDate = Integer.parseInt(entryEDate.replace("-", "").substring(4));
        if (sysDate >= birthDate) {//2015-10-15 >= 2014-05-10
            age = sysYear - birthYear;
        } else {
            age = sysYear - birthYear - 1;
        }
        return age;
    }

    /**
     * 数字保留n位小数
     *
     * @param number
     * @param digit
     * @return
     */
    public static String formatNum(Object number, int digit) {
        // Passing through String.valueOf rounds the printed decimal rather than the binary double.
        // So formatNum(2.345, 2) gives 2.35, and formatNum(5, 2) gives 5.00.
        return new BigDecimal(String.valueOf(number)).setScale(digit, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 去掉数字末尾多余的0
     */
    public static String trimZero(Object value) {
        if (TextUtils.equals(String.valueOf(value), "0.0")) {//数字为0
            return "0";
        } else {
            // toPlainString keeps the result out of exponent form. 100.0 strips to 1E+2 but prints
            // as 100, and the text 12.50 gives 12.5.
            return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
        }
    }

    /**
     * 验证手机号码的输入的正确性
     *
     * @param phoneNum
     * @return
     */
    public static boolean checkPhoneNum(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        }
        //正则表达式
        String regExp = "^((13[0-9])|(14[5,7,9])|(15[0-3,5-9])|(166)|(17[3,5,6,7,8])|(18[0-9])|(19[8,9]))\\d{8}$";
        // Requires exactly 11 digits: a three-digit prefix from the listed groups followed by
        // eight more digits, with no spaces or country code.
        Pattern pt = Pattern.compile(regExp);
        Matcher mc = pt.matcher(phoneNum);

        return mc.matches();
    }

    /**
     * 秒转换为min（四舍五入保留指定位数小数）
     *
     * @param sec
     * @return
     */
    public static double secondsTransToMin(int sec, int maxFrractionDigits) {
        // Divides in float and rounds the float's exact binary value half up. With two digits, 100
        // seconds (about 1.6667 minutes) give 1.67, and 90 seconds give 1.5.
        float temp = sec / 60.0F;
        return new BigDecimal(temp).setScale(maxFrractionDigits, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
