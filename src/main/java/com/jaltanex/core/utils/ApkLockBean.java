/*
 * Holds a status flag and a date, and tells whether that date has passed. The no-argument
 * isOverdue builds a fresh bean, which captures the current time, and compares against it. Expiry
 * is checked only when the flag is 1, so a new bean (flag -1) never counts as overdue. Setters
 * return the bean so calls can be chained.
 */
package com.jaltanex.core.utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//apk锁实体类
public class ApkLockBean implements Serializable {
    private static final long UID = 1L;

    private int flag = -1;//状态码（-1：未初始化）
    private Calendar calendar = Calendar.getInstance();//日历实例

    public ApkLockBean() {
    }

    public ApkLockBean(long timestamp) {
        calendar.setTime(new Date(timestamp));
    }

    public ApkLockBean(Date date) {
        calendar.setTime(date);
    }

    public ApkLockBean setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    public ApkLockBean setCalendar(Calendar calendar) {
        this.calendar = calendar;
        return this;
    }

    public int getFlag() {
        return flag;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    //当前时间是否超期
    public boolean isOverdue() {
        return isOverdue(new ApkLockBean());
    }

    //指定时间是否超期
    public boolean isOverdue(ApkLockBean nowLock) {
        // Any flag other than 1, including the default -1, turns the check off.
        if (flag != 1)
            return false;
        // Only a strictly earlier date counts, so a date equal to nowLock's instant is not
        // overdue.
        return calendar.before(nowLock.getCalendar());
    }

    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return "ApkLockBean{" +
                "flag=" + flag +
                ", calendar=" + format.format(calendar.getTime()) +
                '}';
    }
}
