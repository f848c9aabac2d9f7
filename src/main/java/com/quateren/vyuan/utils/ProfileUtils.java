/*
 * Builds and parses the text that profile and search screens show. It makes picker arrays of ages
 * (18 to 60) and heights (150 to 210), each optionally led by the "不限" entry and optionally
 * formatted with a unit from string resources. It also makes range strings: getFilterString
 * composes them and parseFilterString splits them back into a min/max pair. The rest derives age
 * and star sign from a birth date, maps sex codes or sex text to third-person pronouns, prefixes
 * profile values with their label from lables, and checks name input. The static helpers read
 * resources through MyApp.appContext, which must be set first; verifyLables, isInvalidValue and
 * getLabel need an instance.
 */
package com.quateren.vyuan.utils;

import android.text.TextUtils;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class ProfileUtils {
    /**
     * Sex codes: getThirdPerson, getSex and both isBoy overloads compare against SEX_BOY, and
     * getThirdPerson treats any other value as a girl.
     */
    public static int SEX_BOY = 1;
    public static int SEX_GIRL = 2;
    /**
     * Labels indexed by verifyLables and getLabel; an index outside 0 to length-1 throws
     * ArrayIndexOutOfBoundsException. Index 9, for example, is "血型".
     */
    public String[] lables = {"标签", "体型", "脸型", "发型", "魅力部位", "体重", "发色", "眼镜颜色", "生肖", "血型", "户口地区", "籍贯",
            "国籍", "信仰", "工作状况", "公司类型", "公司名称", "收入描述", "最大消费", "毕业院校", "专业类型", "语言能力", "作息习惯", "锻炼习惯", "吸烟状况",
            "喝酒状况", "个性", "喜欢制造浪漫", "兄弟姐妹", "是否想要孩子", "愿与对方父母同住吗", "特长", "喜欢的运动", "喜欢的食物", "喜欢的书籍", "喜欢的音乐",
            "喜欢的电影", "喜欢的节目", "娱乐休闲", "喜欢的旅游去处", "喜欢的宠物", "对象性别", "有无照片", "年龄下限", "年龄上限", "身高下限", "身高上限",
            "学历下限", "学历上限", "工作地区1", "工作地区2", "工作地区3", "婚姻状况", "年龄", "身高", "学历", "工作地区", "月薪", "所属行业", "毕业学校",
            "家乡", "感情状态", "有无孩子", "个人签名", "个人信息", "兴趣爱好", "择偶条件", "星座"};
    /**
     * Placeholder values joined by commas; isInvalidValue tests with contains, so any substring of
     * this text, such as "未填" or "保留", counts as invalid.
     */
    private final String invalidateValue = "保留,未填,未选择";
    private static final int AGE_MIN = 18;
    private static final int AGE_MAX = 60;
    private static final int HEIGHT_MIN = 150;
    private static final int HEIGHT_MAX = 210;
    /**
     * Entry placed at index 0 of the picker arrays when hasAny is true.
     */
    private static final String STRING_ANY = "不限";

    /**
     * Returns heights 150 to 210 inclusive, which is 61 entries, or 62 when hasAny puts STRING_ANY
     * at index 0 and shifts every height up one slot; hasUnit formats each height through the
     * height resource instead of plain digits.
     */
    public static final String[] getHeightArray(boolean hasAny,
                                                boolean hasUnit) {
        int size = HEIGHT_MAX - HEIGHT_MIN + 1;
        if (hasAny) {
            size += 1;
        }
        String[] heights = new String[size];
        for (int i = 0; i < size; i++) {
            if (hasAny) {
                if (i == 0) {
                    heights[i] = STRING_ANY;
                } else {
                    // With hasAny, index i holds HEIGHT_MIN + i - 1: index 1 is 150 and index 61
                    // is 210.
                    heights[i] = (hasUnit ? getUnitHeight(HEIGHT_MIN + i - 1)
                            : String.valueOf(HEIGHT_MIN + i - 1));

                }
            } else {
                heights[i] = (hasUnit ? getUnitHeight(HEIGHT_MIN + i)
                        : String.valueOf(HEIGHT_MIN + i));

            }

        }
        return heights;
    }

    /**
     * Fills the number into STRING_PROFILE_HEIGHT_FORMAT; removeHeightUnit strips the unit text
     * that the same resource produces.
     */
    private static final String getUnitHeight(int height) {
        return MyApp.appContext.getString(R.string.STRING_PROFILE_HEIGHT_FORMAT,
                String.valueOf(height));
    }

    /**
     * Same layout as getHeightArray for ages 18 to 60: 43 entries, or 44 with STRING_ANY first.
     */
    public static final String[] getAgeArray(boolean hasAny, boolean hasUnit) {
        int size = AGE_MAX - AGE_MIN + 1;
        if (hasAny) {
            size += 1;
        }
        String[] ages = new String[size];
        for (int i = 0; i < size; i++) {
            if (hasAny) {
                if (i == 0) {
                    ages[i] = STRING_ANY;
                } else {
                    // When the any entry occupies index 0, index 1 is 18 and index 43 is 60.
                    ages[i] = (hasUnit ? getUnitAge(AGE_MIN + i - 1) : String
                            .valueOf(AGE_MIN + i - 1));

                }
            } else {
                ages[i] = (hasUnit ? getUnitAge(AGE_MIN + i) : String
                        .valueOf(AGE_MIN + i));
            }
        }
        return ages;
    }

    private static final String getUnitAge(int age) {
        return MyApp.appContext.getString(R.string.STRING_PROFILE_AGE_FORMAT,
                String.valueOf(age));
    }

    /**
     * Joins a min and a max into one display string, the inverse of parseFilterString. With
     * anyString "不限": both "不限" gives "不限"; min "不限" and max "170" give "170以下"; min "160" and max
     * "不限" give "160以上"; both "165" give "165"; "160" and "170" give "160-170". A null
     * minUnitString throws NullPointerException.
     */
    public static final String getFilterString(String minUnitString,
                                               String maxUnitString, String anyString) {
        String ret = null;
        if (minUnitString.equals(maxUnitString)
                && minUnitString.endsWith(anyString)) {
            ret = anyString;
        } else if (minUnitString.equals(anyString)) {
            ret = maxUnitString + "以下";
        } else if (maxUnitString.equals(anyString)) {
            ret = minUnitString + "以上";
        } else if (minUnitString.equals(maxUnitString)) {
            ret = minUnitString;
        } else {
            ret = minUnitString + "-" + maxUnitString;
        }
        return ret;
    }

    /**
     * Splits a string from getFilterString back into {min, max}, using anyString for an open side:
     * "160以上" gives {"160", anyString}, "170以下" gives {anyString, "170"}, "165" gives {"165",
     * "165"}, and null or empty gives {anyString, anyString}.
     */
    public static final String[] parseFilterString(String filterString,
                                                   String anyString) {
        String[] ret = {anyString, anyString};
        if (!TextUtils.isEmpty(filterString)) {
            if (filterString.equals(anyString)) {
                ret[0] = anyString;
                ret[1] = anyString;
            } else if (filterString.endsWith("以上")) {
                ret[0] = filterString.replaceAll("以上", "");
                ret[1] = anyString;
            } else if (filterString.endsWith("以下")) {
                ret[0] = anyString;
                ret[1] = filterString.replaceAll("以下", "");
            } else if (filterString.contains("-")) {
                // Replaces the two-slot array with the pieces of the split, so "160-170" yields
                // {"160", "170"}.
                ret = filterString.split("-");
            } else {
                ret[0] = filterString;
                ret[1] = filterString;
            }
        }
        return ret;
    }

    /**
     * True only for the codes 14 and 15.
     */
    public static final boolean isLocked(int locked) {
        return locked == 14 || locked == 15;
    }

    /**
     * Adds the height unit only when the text parses as an int; any other text, such as
     * STRING_ANY, comes back unchanged, and null returns null because parseInt's
     * NumberFormatException is caught.
     */
    public static final String addHeightUnit(String height) {
        String rHeight = height;
        try {
            Integer.parseInt(height);
            rHeight = MyApp.appContext.getString(R.string.STRING_PROFILE_HEIGHT_FORMAT,
                    height);
        } catch (Exception e) {
        }
        return rHeight;
    }

    /**
     * Formats the height resource with an empty argument to get the unit text alone, then deletes
     * every occurrence of it; height must not be null.
     */
    public static final String removeHeightUnit(String height) {
        String unitString = MyApp.appContext.getString(R.string.STRING_PROFILE_HEIGHT_FORMAT,
                "");
        return height.replace(unitString, "");
    }

    /**
     * Same rule as addHeightUnit, using the age resource: only integer text gains the unit.
     */
    public static final String addAgeUnit(String age) {
        String rAge = age;
        try {
            Integer.parseInt(age);
            rAge = MyApp.appContext.getString(R.string.STRING_PROFILE_AGE_FORMAT, age);
        } catch (Exception e) {
        }
        return rAge;
    }

    /**
     * Mirror of removeHeightUnit, using the age resource; age must not be null.
     */
    public static final String removeAgeUnit(String age) {
        String unitString = MyApp.appContext.getString(R.string.STRING_PROFILE_AGE_FORMAT,
                "");
        return age.replace(unitString, "");
    }

    /**
     * Whole years between birthday and today: the year difference, less one when this year's
     * birthday has not yet come. Example: birth month 5 day 20 with today month 5 day 10 gives the
     * difference minus one, while today month 5 day 20 keeps it.
     */
    public static int getAge(final Date birthday) {
        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        // Reuses the same Calendar, so today's fields must be read before setTime overwrites them.
        cal.setTime(birthday);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    /**
     * constellationEdgeDay[m] is the first day of zero-based month m that belongs to
     * constellationArr[m]; earlier days step back to the previous sign. Example: February 10 is
     * month 1 and 10 < 19, so month becomes 0 and the result is "水瓶座". January 5 drops to month -1
     * and falls through to constellationArr[11].
     */
    public static String date2Constellation(Calendar time) {
        String[] constellationArr = {"水瓶座", "双鱼座", "牡羊座", "金牛座", "双子座",
                "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座"};
        int[] constellationEdgeDay = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23,
                22, 22};
        int month = time.get(Calendar.MONTH);
        int day = time.get(Calendar.DAY_OF_MONTH);
        if (day < constellationEdgeDay[month]) {
            month = month - 1;
        }
        if (month >= 0) {
            return constellationArr[month];
        }
        // default to return 魔羯
        return constellationArr[11];
    }

    public static String getThirdPerson(int gender) {
        String person = MyApp.appContext.getString(R.string.STRING_PROFILE_SHE);
        if (gender == SEX_BOY) {
            person = MyApp.appContext.getString(R.string.STRING_PROFILE_HE);
        }
        return person;
    }

    /**
     * Null or empty text, or text without the STRING_PROFILE_MAN resource, gives the
     * STRING_PROFILE_SHE pronoun.
     */
    public static String getThridPerson(String sex) {
        String person = MyApp.appContext.getString(R.string.STRING_PROFILE_SHE);
        if (!TextUtils.isEmpty(sex)) {
            if (sex.contains(MyApp.appContext.getString(R.string.STRING_PROFILE_MAN))) {
                person = MyApp.appContext.getString(R.string.STRING_PROFILE_HE);
            }
        }

        return person;
    }

    public static String getThridPerson(boolean isBoy) {
        String person = MyApp.appContext.getString(R.string.STRING_PROFILE_SHE);
        if (isBoy) {
            person = MyApp.appContext.getString(R.string.STRING_PROFILE_HE);
        }

        return person;
    }

    /**
     * Null or empty text counts as not a boy here, while getSex treats the same input as SEX_BOY.
     */
    public static boolean isBoy(String sex) {
        if (TextUtils.isEmpty(sex)) {
            return false;
        } else {
            return sex.contains(StringUtils.getString(R.string.STRING_PROFILE_MAN));
        }
    }

    /**
     * Null or empty text yields SEX_BOY; otherwise the result is SEX_BOY when the text contains
     * the man resource string, else SEX_GIRL.
     */
    public static int getSex(String sex) {
        if (TextUtils.isEmpty(sex)) {
            return SEX_BOY;
        } else {
            return sex.contains(StringUtils.getString(R.string.STRING_PROFILE_MAN)) ? SEX_BOY : SEX_GIRL;
        }
    }

    public static boolean isBoy(int sex) {
        return SEX_BOY == sex;
    }

    /**
     * Returns "" for invalid or empty values, otherwise the label at index followed directly by
     * the value: index 9 with "A型" gives "血型A型".
     */
    public String verifyLables(int index, String value) {
        if (isInvalidValue(value)) {
            value = "";
        } else if (!StringUtils.isEmpty(value)) {
            value = lables[index] + value;
        } else {
            value = "";
        }
        return value;
    }

    /**
     * The isEmpty check runs first, so a null value never reaches contains.
     */
    public boolean isInvalidValue(String value) {
        return TextUtils.isEmpty(value)
                || invalidateValue.contains(value);
    }

    public String getLabel(int index) {
        return lables[index];
    }

    /**
     * Accepts 2 to 16 units as counted by StringUtils.getChineseLength, using only ASCII letters
     * and ideographs U+4E00 to U+9FA5. hasNoDigit is true when the name has no digit, so any digit
     * rejects it.
     */
    public static boolean isName(String name) {
        int len = StringUtils.getChineseLength(name);
        boolean hasNoDigit = Pattern.compile("[^0-9]+").matcher(
                name).matches();
        boolean isName = Pattern.compile("[a-zA-Z\\u4e00-\\u9fa5]*").matcher(
                name).matches();
        if (len < 2 || len > 16 || !hasNoDigit || !isName) {
            return false;
        } else {
            return true;
        }
    }
}
