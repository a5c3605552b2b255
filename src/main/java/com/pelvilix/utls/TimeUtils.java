/*
 * Converts between timestamps, date strings and Chinese display text. Some patterns are static
 * formatter instances shared by all calls, while other methods build a new SimpleDateFormat each
 * time. The relative formatters compare calendar fields of now and the given time to choose
 * wording such as today, yesterday, a weekday or a plain date. formatTxtTime turns a future date
 * string into a coarse countdown.
 */
package com.pelvilix.utls;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Describe 时间工具类
 */
public class TimeUtils {
    /**
     * Indexed by DAY_OF_WEEK minus one, since Calendar numbers Sunday as 1.
     */
    private static final String dayNames[] = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * HH:mm
     */
    private static SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");

    /**
     * yyyy MM-dd HH:mm
     */
    private static SimpleDateFormat formatSimplTime = new SimpleDateFormat("yyyy MM-dd HH:mm");

    /**
     * MM月dd日
     */
    private static SimpleDateFormat formatTimeToChina = new SimpleDateFormat("MM月dd日");

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private static SimpleDateFormat formatDataTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * yyyy
     */
    private static SimpleDateFormat formatSimplYear = new SimpleDateFormat("yyyy");

    /**
     * MM
     */
    private static SimpleDateFormat formatSimplMonth = new SimpleDateFormat("MM");

    /**
     * dd
     */
    private static SimpleDateFormat formatSimplDay = new SimpleDateFormat("dd");

    /**
     * 上传文件的目录格式
     */
    private static SimpleDateFormat formatUploadFile = new SimpleDateFormat("/yyyyMMddHH/");

    /**
     * Parser used by formatTxtTime; the text must hold a full yyyy-MM-dd HH:mm:ss date and time,
     * or parsing fails.
     */
    private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 格式转化
     *
     * @param UTCTime 字符串
     * @return “02月20日 上午09:24”
     */
    public static String formatTimeTo12(String UTCTime) {
        // Fields are cut at fixed positions, so the input must be laid out like yyyy-MM-dd HH:mm,
        // and a shorter string throws. Hours above 12 drop by 12 under 下午, while others keep their
        // value under 上午: hour 13 gives 下午01, 12 gives 上午12 and 0 gives 上午00.
        String month = UTCTime.substring(5, 7);
        String day = UTCTime.substring(8, 10);
        String hourText = UTCTime.substring(11, 13);
        String minute = UTCTime.substring(14, 16);
        String periodAndHour = "";
        int time = Integer.valueOf(hourText);

        if (time > 12) {
            time = time - 12;
            if (time < 10) {
                periodAndHour = "下午" + "0" + time;
            } else {
                periodAndHour = "下午" + time;
            }
        } else {
            if (time < 10) {
                periodAndHour = "上午" + "0" + time;
            } else {
                periodAndHour = "上午" + time;
            }
        }

        return month + "月" + day + "日" + " " + periodAndHour + ":" + minute;
    }


    /**
     * 时间格式
     */
    public static String formatTime(long time) {

        return formatSimplTime.format(time);
    }

    /**
     * 按指定格式格式化时间
     */
    public static String formatTime(String timefotmat, long time) {
        SimpleDateFormat format = new SimpleDateFormat(timefotmat);
        return format.format(time);
    }

    /**
     * 上传文件的目录名
     */
    public static String formatUploadTime(long time) {
        // The result is wrapped in slashes and has digits down to the hour, so times within the
        // same hour share one name.
        return formatUploadFile.format(time);
    }

    /**
     * 简化时间
     */
    public static String formatSimplTime(long time) {
        // 今天 plus HH:mm appears only for the same calendar day, and 昨天 only for one day earlier in
        // the same month. Yesterday across a month or year boundary, and any future day, fall back
        // to the full yyyy MM-dd HH:mm form.
        long currTime = System.currentTimeMillis();
        int currYear = Integer.parseInt(formatSimplYear.format(currTime));
        int timeYear = Integer.parseInt(formatSimplYear.format(time));
        if (currYear == timeYear) {
            int currMonth = Integer.parseInt(formatSimplMonth.format(currTime));
            int timeMonth = Integer.parseInt(formatSimplMonth.format(time));
            if (currMonth == timeMonth) {
                int currDay = Integer.parseInt(formatSimplDay.format(currTime));
                int timeDay = Integer.parseInt(formatSimplDay.format(time));
                if ((currDay - timeDay) == 0) {
                    return "今天" + formatTime.format(time);
                } else if ((currDay - timeDay) == 1) {
                    return "昨天" + formatTime.format(time);
                } else {
                    return formatSimplTime.format(time);
                }
            } else {
                return formatSimplTime.format(time);
            }

        } else {
            return formatSimplTime.format(time);
        }

    }

    /**
     * 精简完整时间
     */
    public static String formatSimplDate(long time) {
        long currTime = System.currentTimeMillis();
        // The argument is a millisecond offset added to now, not a timestamp, so 0 formats the
        // current time.
        return formatDataTime.format(currTime + time);
    }

    /**
     * 时间格式转化为距离值
     */
    public static String formatTxtTime(String getTimeStr) {
        long beginTime = System.currentTimeMillis();
        try {
            // getTimeStr,这里是string的日期 需要把它转换成日期格式
            Date d1 = df.parse(getTimeStr);
            long endTime = d1.getTime();
            long diff = endTime - beginTime;
            // Only future dates count; a past one returns -1 as text.
            if (diff < 0) {
                return -1 + "";
            }
            // hours and mins hold the same value, the whole days in ms, and hours2 and mins2 are
            // the hours and minutes left over. For 90 minutes ahead, days is 0 and hours2 is 1,
            // giving 1小时后. For 26 hours ahead, days is 1, giving 1天后.
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (1000 * 60 * 60 * 24) * days;
            long hours2 = (diff - hours) / (1000 * 60 * 60);
            long mins = (1000 * 60 * 60 * 24) * days;
            long mins2 = (diff - mins) / (1000 * 60);
            // Units are checked from largest down: 365 days or more give whole years, and 180 to
            // 364 give 半年后. Under one minute nothing matches and null is returned, the same as
            // after a parse error.
            if (days >= 365) {
                long year = days / 365;
                return year + "年后";
            } else if (days >= 180 && days < 365) {
                return "半年后";
            } else if (days >= 1 && days < 180) {
                return days + "天后";
            } else if (hours2 >= 1 && days < 1) {
                return hours2 + "小时后";
            } else if (mins2 > 0 && hours2 < 1) {
                return mins2 + "分钟后";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static long timeToLong(String type, String time) {
        // Returns 0 for an empty string or one the pattern cannot parse.
        long b = 0;
        if (!TextUtils.isEmpty(time)) {
            DateFormat df = new SimpleDateFormat(type);
            Date d1;
            try {
                d1 = df.parse(time);
                b = d1.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * 格式化时间 ： 今天显示 凌晨/早上/中午/下午/晚上 HH:mm，昨天，前天，星期几或日期
     *
     * @param timesamp
     * @return
     */
    public static String formatChatTime(long timesamp) {

        String result;
        Calendar today = Calendar.getInstance();
        Calendar otherDay = Calendar.getInstance();
        otherDay.setTimeInMillis(timesamp);

        String yearTimeFormat = "yyyy/M/d";
        String am_pm = "";
        int hour = otherDay.get(Calendar.HOUR_OF_DAY);
        // The period comes from the hour: 0–5 凌晨, 6–11 早上, 12 中午, 13–17 下午, 18–23 晚上. It becomes
        // part of the pattern, where Chinese characters are copied as literal text.
        if (hour >= 0 && hour < 6) {
            am_pm = "凌晨 ";
        } else if (hour >= 6 && hour < 12) {
            am_pm = "早上 ";
        } else if (hour == 12) {
            am_pm = "中午 ";
        } else if (hour > 12 && hour < 18) {
            am_pm = "下午 ";
        } else if (hour >= 18) {
            am_pm = "晚上 ";
        }
        String timeFormat = am_pm + "HH:mm";
        boolean isSameYear = (today.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR));
        if (isSameYear) {

            int todayMonth = today.get(Calendar.MONTH);
            int otherMonth = otherDay.get(Calendar.MONTH);
            if (todayMonth == otherMonth) {//表示是同一个月
                // Within the same month, a difference of 0 shows period and time, while 1 and 2
                // show 昨天 or 前天 with no time. 3 to 6 show the weekday name, and anything else,
                // including a later day, shows yyyy/M/d.
                int dayDiff = today.get(Calendar.DAY_OF_MONTH) - otherDay.get(Calendar.DAY_OF_MONTH);
                switch (dayDiff) {
                    case 0:
                        result = getHourAndMin(timeFormat, timesamp);
                        break;
                    case 1:
                        result = "昨天 ";
                        break;
                    case 2:
                        result = "前天 ";
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        result = dayNames[otherDay.get(Calendar.DAY_OF_WEEK) - 1];
                        break;
                    default:
                        result = getTime(timesamp, yearTimeFormat);
                        break;
                }
            } else {
                // Another month or year also shows yyyy/M/d, because the three helpers below
                // format the same way.
                result = getTime(timesamp, yearTimeFormat);
            }
        } else {
            result = getYearTime(timesamp, yearTimeFormat);
        }
        return result;
    }

    /**
     * 当天内的
     */
    public static String getHourAndMin(String type, long time) {
        SimpleDateFormat format = new SimpleDateFormat(type);
        return format.format(new Date(time));
    }

    /**
     * 当年内的
     */
    public static String getTime(long time, String type) {
        SimpleDateFormat format = new SimpleDateFormat(type);
        return format.format(new Date(time));
    }

    /**
     * 不同的年
     */
    public static String getYearTime(long time, String type) {
        SimpleDateFormat format = new SimpleDateFormat(type);
        return format.format(new Date(time));
    }

    public static int getAgeByBirth(Date birthday) {
        int age;
        try {
            // 获取当前系统时间
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            // 获取生日
            Calendar birth = Calendar.getInstance();
            birth.setTime(birthday);

            // 如果传入的时间，在当前时间的后面，返回0岁
            if (birth.after(now)) {
                age = 0;
            } else {
                // This is the year difference, less one when today's day of year is before the
                // birthday's. Someone born 30 calendar years back on a later day of year gets 29.
                age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
                if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
                    age -= 1;
                }
            }
            return age;
        } catch (Exception e) {// 异常后返回0
            return 0;
        }
    }

    public static String timeStampToDate(long timeStamp) {
        Date date = new Date(timeStamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static int getYearByTimeStamp(long timeStamp) {
        String string = timeStampToDate(timeStamp);
        // Fields are read by position from yyyy-MM-dd HH:mm:ss text in the default time zone.
        string = string.substring(0, 4);
        return Integer.parseInt(string);
    }

    public static int getMonthByTimeStamp(long timeStamp) {
        String string = timeStampToDate(timeStamp);
        //2018-03-03 19:06:26
        string = string.substring(5, 7);
        // Minus one gives a 0-based month matching Calendar.MONTH, so March gives 2.
        return Integer.parseInt(string) - 1;
    }

    public static int getDayByTimeStamp(long timeStamp) {
        String string = timeStampToDate(timeStamp);
        //2018-03-03 19:06:26
        string = string.substring(8, 10);
        return Integer.parseInt(string);
    }
}
