/*
 * Turns epoch-millisecond timestamps into display strings in the default time zone. The smart
 * formatters read year, month, week of month and day of week for now and for the target from one
 * Calendar. They then pick an absolute pattern for older dates or relative text from app string
 * resources for recent ones. formatTimeDifference supplies the day, hour or minute wording, and
 * getDayMonthFormat supplies a cached formatter with month names from resources. The remaining
 * methods are fixed-pattern formatters plus an isToday check.
 */
package com.talriza.chat.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.talriza.chat.VshowApplication;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeDisplayUtils {
    /**
     * Created once by getDayMonthFormat; the month names read at that moment are kept for the life
     * of the process, even if the locale later changes.
     */
    private static DateFormat dayMonthFormat;

    /**
     * A different year gives MM-dd-yyyy, and the same year but another month gives MM-dd. Within
     * the same month every remaining branch calls formatTimeDifference(target, now), so the week
     * and day checks do not change the output.
     */
    public static String formatSmartDate(long mTargetDate) {
        try {
            long mMatchDate;
            Calendar calendar = Calendar.getInstance();
            mMatchDate = calendar.getTimeInMillis();
            int nowDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int nowWeekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
            int nowMonth = calendar.get(Calendar.MONTH) + 1;
            int nowYear = calendar.get(Calendar.YEAR);


            //到指定时间的时间戳
            calendar.setTimeInMillis(mTargetDate);
            long mTargetMills = calendar.getTimeInMillis();
            int DayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int WeekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);


            //来比较大小
            //年不同
            if (Math.abs(nowYear - year) > 0) {
                //显示例:12-23-2016
                return new SimpleDateFormat("MM-dd-yyyy").format(mTargetMills);
            } else if (nowYear == year) {
                //年相同，月不同
                if (Math.abs(nowMonth - month) > 0) {
                    //显示例:12-23
                    return getMonthDayFormat().format(mTargetMills);
                } else if (nowMonth == month) {
                    if (Math.abs(nowWeekOfMonth - WeekOfMonth) > 0) {
                        return formatTimeDifference(mTargetDate, mMatchDate);
                    } else if (nowWeekOfMonth == WeekOfMonth) {
                        int result = nowDayOfWeek - DayOfWeek;
                        if (Math.abs(result) > 1) {
                            return formatTimeDifference(mTargetDate, mMatchDate);
                        } else {
                            if (Math.abs(result) == 1) {
                                return formatTimeDifference(mTargetDate, mMatchDate);
                            } else {
                                return formatTimeDifference(mTargetDate, mMatchDate);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Wraps formatRelativeTime. A result equal to one resource string is returned as is, a result
     * containing any of three other resource strings gets one suffix string after a space, and
     * anything else gets a different suffix.
     */
    public static String formatTimeAgo(long mTargetDate) {
        String temp = formatRelativeTime(mTargetDate);
        if (temp.equals(VshowApplication.getInstance().getString(2131886783))) {
            return temp;
        } else if (temp.contains(VshowApplication.getInstance().getString(2131887049))
                || temp.contains(VshowApplication.getInstance().getString(2131886399))
                || temp.contains(VshowApplication.getInstance().getString(2131886680))) {
            return temp + " " + VshowApplication.getInstance().getString(2131886122);
        } else {
            return temp + " " + VshowApplication.getInstance().getString(2131887322);
        }
    }

    /**
     * Only a target on the same calendar day as now shows HH:mm, because equal year, month, week
     * of month and day of week can only be the same day. Any other day of the same year shows
     * MM-dd, and another year shows MM-dd-yyyy. Example: one hour earlier today gives HH:mm, and
     * the day before gives MM-dd.
     */
    public static String formatShortDate(long mTargetDate) {
        try {
            Calendar calendar = Calendar.getInstance();
            long mMatchDate = calendar.getTimeInMillis();
            int nowDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int nowWeekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
            int nowMonth = calendar.get(Calendar.MONTH) + 1;
            int nowYear = calendar.get(Calendar.YEAR);

            //到指定时间的时间戳
            calendar.setTimeInMillis(mTargetDate);
            long mTargetMills = calendar.getTimeInMillis();
            int DayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int WeekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);

            //来比较大小
            //年不同
            if (Math.abs(nowYear - year) > 0) {
                //显示例:12-23-2016
                return new SimpleDateFormat("MM-dd-yyyy").format(mTargetMills);
            } else if (nowYear == year) {
                //年相同，月不同
                if (Math.abs(nowMonth - month) > 0) {
                    //显示例:12-23
                    return getMonthDayFormat().format(mTargetMills);
                } else if (nowMonth == month) {
                    if (Math.abs(nowWeekOfMonth - WeekOfMonth) > 0) {
                        //显示例:12-23
                        return getMonthDayFormat().format(mTargetMills);
                    } else if (nowWeekOfMonth == WeekOfMonth) {
                        // Inside the same week of month, a day-of-week gap of 0 means the same
                        // day; a gap of 1 or more in either direction means another day.
                        int result = nowDayOfWeek - DayOfWeek;
                        if (Math.abs(result) > 1) {
                            //显示例:12-23
                            return getMonthDayFormat().format(mTargetMills);
                        } else {
                            if (Math.abs(result) == 1) {
                                //显示例:12-23
                                return getMonthDayFormat().format(mTargetMills);
                            } else {
                                return new SimpleDateFormat("HH:mm").format(mTargetMills);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Follows the same decision path as formatSmartDate and returns the same strings.
     */
    public static String formatRelativeTime(long mTargetDate) {
        try {
            Calendar calendar = Calendar.getInstance();
            long mMatchDate = calendar.getTimeInMillis();
            int nowDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int nowWeekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
            int nowMonth = calendar.get(Calendar.MONTH) + 1;
            int nowYear = calendar.get(Calendar.YEAR);


            //到指定时间的时间戳
            calendar.setTimeInMillis(mTargetDate);
            long mTargetMills = calendar.getTimeInMillis();
            int DayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int WeekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);


            //来比较大小
            //年不同
            if (Math.abs(nowYear - year) > 0) {
                //显示例:12-23-2016
                return new SimpleDateFormat("MM-dd-yyyy").format(mTargetMills);
            } else if (nowYear == year) {
                //年相同，月不同
                if (Math.abs(nowMonth - month) > 0) {
                    //显示例:12-23
                    return getMonthDayFormat().format(mTargetMills);
                } else if (nowMonth == month) {
                    if (Math.abs(nowWeekOfMonth - WeekOfMonth) > 0) {
                        return formatTimeDifference(mTargetDate, mMatchDate);
                    } else if (nowWeekOfMonth == WeekOfMonth) {
                        int result = nowDayOfWeek - DayOfWeek;
                        if (Math.abs(result) > 1) {
                            return formatTimeDifference(mTargetDate, mMatchDate);
                        } else {
                            if (Math.abs(result) == 1) {
                                return formatTimeDifference(mTargetDate, mMatchDate);
                            } else {
                                return formatTimeDifference(mTargetDate, mMatchDate);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Older targets go through formatShortDateWithDot, with the year appended when it differs.
     * Only a target on the same day as now gets a relative count, from one of three resource
     * strings that each take a number argument.
     */
    @SuppressLint("StringFormatInvalid")
    public static String formatElapsedTime(long mTargetDate) {
        try {
            Calendar calendar = Calendar.getInstance();
            long mMatchDate = calendar.getTimeInMillis();
            int nowDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int nowWeekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
            int nowMonth = calendar.get(Calendar.MONTH) + 1;
            int nowYear = calendar.get(Calendar.YEAR);


            //到指定时间的时间戳
            calendar.setTimeInMillis(mTargetDate);
            long mTargetMills = calendar.getTimeInMillis();
            int DayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int WeekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);


            //来比较大小
            //年不同
            if (Math.abs(nowYear - year) > 0) {
                //显示例:23 Feb. 2023
                return formatShortDateWithDot(mTargetMills) + year;
            } else if (nowYear == year) {
                //年相同，月不同
                if (Math.abs(nowMonth - month) > 0) {
                    //显示例:23 Feb.
                    return formatShortDateWithDot(mTargetMills);
                } else if (nowMonth == month) {
                    if (Math.abs(nowWeekOfMonth - WeekOfMonth) > 0) {
                        //显示例:23 Feb.
                        return formatShortDateWithDot(mTargetMills);
                    } else if (nowWeekOfMonth == WeekOfMonth) {
                        int result = nowDayOfWeek - DayOfWeek;
                        if (Math.abs(result) > 1) {
                            //显示例:23 Feb.
                            return formatShortDateWithDot(mTargetMills);
                        } else {
                            if (Math.abs(result) == 1) {
                                //显示例:23 Feb.
                                return formatShortDateWithDot(mTargetMills);
                            } else {
                                // The difference is in milliseconds; hours and minutes come from
                                // the remainder within one day, and seconds from the whole value.
                                // Example: 5,400,000 ms gives 1 hour, so the hour string with 1,
                                // while 45,000 ms gives 0 hours, 0 minutes and 45 seconds. A
                                // future target makes the difference negative and falls through to
                                // the seconds string with a negative count.
                                long diffSecond = mMatchDate - mTargetMills;
                                long diffHour = diffSecond % nd / hd;
                                long diffMinute = (diffSecond % nd % hd / md);
                                long diffSec = (diffSecond / ms);
                                if (diffHour > 0) {
                                    return VshowApplication.getInstance().getString(2131886682, diffHour);
                                } else if (diffMinute > 0) {
                                    return VshowApplication.getInstance().getString(2131887048, diffMinute);
                                } else {
                                    return VshowApplication.getInstance().getString(2131887415, diffSec);
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Pattern yyyy-MM-dd in the default locale and time zone; a null argument throws
     * NullPointerException on unboxing.
     */
    public static String formatDate(Long timesTip) {
        String format = "yyyy-MM-dd";
        SimpleDateFormat times = new SimpleDateFormat(format);
        return times.format(new Date(timesTip));
    }

    /**
     * timesTip is a decimal millisecond string. The same year as now gives dd/MM and another year
     * gives dd/MM/yyyy, with day and month padded to two digits, so day 5 of month 3 gives 05/03.
     * A string that fails to parse is swallowed before anything is appended, so the result is
     * empty.
     */
    public static String formatMonthDay(String timesTip) {
        StringBuilder stringBuilder = new StringBuilder();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        Calendar calendar = null;
        try {
            calendar = Calendar.getInstance();
            calendar.setTime(new Date(Long.valueOf(timesTip)));
            // A year of 0 marks the current year, which drops the year from the output below.
            if (year == calendar.get(Calendar.YEAR)) {
                year = 0;
            }
            int month = calendar.get(Calendar.MONTH) + 1;
            stringBuilder.append(padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)));
            if (year == 0) {
                stringBuilder.append("/" + padTwoDigits(month));
            } else {
                stringBuilder.append("/" + padTwoDigits(month) + "/" + year);
            }
        } catch (Exception e) {

        }
        return stringBuilder.toString();
    }


    /**
     * Synchronized so the shared formatter is built only once. Calendar month constants are
     * zero-based indexes, so each resource lands in its month's slot, and MMM in "dd MMM" prints
     * these short names instead of the locale's own.
     */
    private synchronized static DateFormat getDayMonthFormat() {
        if (dayMonthFormat == null) {
            DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
            Context context = VshowApplication.getInstance();
            String[] shortMonths = new String[12];
            shortMonths[Calendar.JANUARY] = context.getString(2131887057);
            shortMonths[Calendar.FEBRUARY] = context.getString(2131887056);
            shortMonths[Calendar.MARCH] = context.getString(2131887060);
            shortMonths[Calendar.APRIL] = context.getString(2131887053);
            shortMonths[Calendar.MAY] = context.getString(2131887061);
            shortMonths[Calendar.JUNE] = context.getString(2131887059);
            shortMonths[Calendar.JULY] = context.getString(2131887058);
            shortMonths[Calendar.AUGUST] = context.getString(2131887054);
            shortMonths[Calendar.SEPTEMBER] = context.getString(2131887064);
            shortMonths[Calendar.OCTOBER] = context.getString(2131887063);
            shortMonths[Calendar.NOVEMBER] = context.getString(2131887062);
            shortMonths[Calendar.DECEMBER] = context.getString(2131887055);
            dateFormatSymbols.setShortMonths(shortMonths);
            dayMonthFormat = new SimpleDateFormat("dd MMM", dateFormatSymbols);
        }
        return dayMonthFormat;
    }

    /**
     * 24-hour pattern with seconds; formatTimeDifference parses this output back, which drops the
     * milliseconds.
     */
    public static String formatDateTime(Long timesTip) {
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat times = new SimpleDateFormat(format);
        return times.format(new Date(timesTip));
    }

    /**
     * Digits only: year, month and day run together as eight characters.
     */
    public static String formatCompactDate(long timesTip) {
        Date date = new Date(timesTip);
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        return df.format(date);
    }

    /**
     * One second in milliseconds; md, hd and nd below are one minute, one hour and one day, that
     * is 60,000, 3,600,000 and 86,400,000.
     */
    private static final long ms = 1000;

    private static final long md = ms * 60;

    private static final long hd = md * 60;

    private static final long nd = hd * 24;

    /**
     * Both times are formatted to whole seconds and parsed back, so milliseconds are cut before
     * end minus start is taken. Only the largest non-zero unit is shown, with "{$target}" replaced
     * by its count: 90,000,000 ms is 1 day, and 5,400,000 ms is 0 days and 1 hour. Under a minute,
     * or a negative difference, gives one fixed resource string, and a parse failure gives an
     * empty string.
     */
    public static String formatTimeDifference(long start, long end) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = df.parse(formatDateTime(start));
            Date d2 = df.parse(formatDateTime(end));
            long diff = d2.getTime() - d1.getTime();

            long diffDays = diff / nd;
            long diffHours = (diff % nd / hd);
            long diffMinutes = (diff % nd % hd / md);

            if (diffDays > 0) {
                return VshowApplication.getInstance().getString(2131886400).replace("{$target}", "" + diffDays);
            } else {
                if (diffHours > 0) {
                    return VshowApplication.getInstance().getString(2131886681).replace("{$target}", "" + diffHours);
                } else {
                    if (diffMinutes > 0) {
                        return VshowApplication.getInstance().getString(2131887050).replace("{$target}", "" + diffMinutes);
                    } else {
                        return VshowApplication.getInstance().getString(2131886783);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Pads single-digit values: 7 gives "07", while 12 stays "12".
     */
    public static String padTwoDigits(int value) {
        if (value < 10)
            return "0" + value;
        else
            return String.valueOf(value);
    }

    /**
     * Returns a new formatter on every call, so no instance is shared between callers.
     */
    private synchronized static DateFormat getMonthDayFormat() {
        return new SimpleDateFormat("MM-dd");
    }

    /**
     * The start keeps only month and day, and the only year printed is the end's: start month 1
     * day 2 and end month 3 day 4 give 01.02-03.04 followed by the end year. Null arguments throw
     * on unboxing.
     */
    public static String formatDateRange(Long start, Long end) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd-");
        String times = simpleDateFormat.format(new Date(start));
        SimpleDateFormat simpleDateFormatEnd = new SimpleDateFormat("MM.dd yyyy");
        return times + simpleDateFormatEnd.format(new Date(end));
    }

    /**
     * Unlike most patterns here, the locale is passed explicitly.
     */
    public static String formatTime(long times) {
        String format = "HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        java.util.Date date = new java.util.Date(times);
        return simpleDateFormat.format(date);
    }

    /**
     * Builds today's 00:00:00 and 23:59:59 by formatting now and replacing the time part, parses
     * both back, then checks inclusively. The extra 999 ms covers the final second up to its last
     * millisecond, and both bounds use the default time zone.
     */
    public static boolean isToday(long durationtemp) {
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(date);
        String todayStart = dateString.substring(0, 10) + " 00:00:00";
        String todayEnd = dateString.substring(0, 10) + " 23:59:59";
        Date start = null;
        Date end = null;
        try {
            start = formatter.parse(todayStart);
            end = formatter.parse(todayEnd);
            if (durationtemp >= start.getTime() && durationtemp <= end.getTime() + 999) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Adds ". " after "dd MMM", so the year that formatElapsedTime appends follows after the
     * space.
     */
    private static String formatShortDateWithDot(long times) {
        return getDayMonthFormat().format(new Date(times)) + ". ";
    }
}
