/*
 * Calendar day with a 1-based month and a millisecond timestamp, used as a map key when tracking
 * views. Equality and hashing use year, month and day only, so two entities on the same day match
 * whatever their timestamps. The static helpers count whole days between timestamps and build
 * yesterday's entry.
 */
package com.talriza.chat.base.score.internal;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Calendar;

@Keep
public class DateEntity implements Serializable {

    private long mTime;
    private int mYear;
    private int mDay;
    private int mMonth;

    public DateEntity() {
        this.mYear = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 stores months as 1 to 12.
        this.mMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        this.mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        this.mTime = Calendar.getInstance().getTimeInMillis();
    }

    public DateEntity(int year, int month, int day, long time) {
        this.mYear = year;
        this.mMonth = month;
        this.mDay = day;
        this.mTime = time;
    }

    public int getDay() {
        return this.mDay;
    }

    public void setDay(int day) {
        this.mDay = day;
    }

    public int getMonth() {
        return this.mMonth;
    }

    public void setMonth(int month) {
        this.mMonth = month;
    }

    public long getTime() {
        return this.mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public int getYear() {
        return this.mYear;
    }

    public void setYear(int year) {
        this.mYear = year;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DateEntity) {
            DateEntity entity = (DateEntity) obj;
            return entity.mYear == mYear && entity.mMonth == mMonth && entity.mDay == mDay;
        }

        // Any other type compares by identity, which cannot match this instance.
        return super.equals(obj);
    }

    private long getSimpleTime() {
        // Different days can collide: in one year, day 31 of month 1 gives 30 + 31 = 61 and day 1
        // of month 2 gives 60 + 1 = 61, which leaves equals to tell them apart.
        return mYear * 30 * 12 + mMonth * 30 + mDay;
    }

    @Override
    public int hashCode() {
        long value = getSimpleTime();
        return (int) (value >> 32) ^ (int) value;
    }

    public static int getDifferentDays(long oldTime, long newTime) {
        // Integer division truncates, so timestamps 2.9 days apart give 2; the absolute value
        // makes argument order irrelevant.
        return Math.abs((int) ((newTime - oldTime) / (1000 * 60 * 60 * 24)));
    }

    public static int getDifferentDays(DateEntity oldEntity, DateEntity newEntity) {
        return getDifferentDays(oldEntity.getTime(), newEntity.getTime());
    }

    public static DateEntity getYesterday() {
        Calendar c = Calendar.getInstance();

        // Calendar.add rolls back across month and year boundaries.
        c.add(Calendar.DAY_OF_MONTH, -1);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        long time = c.getTimeInMillis();
        return new DateEntity(year, month, day, time);
    }
}
