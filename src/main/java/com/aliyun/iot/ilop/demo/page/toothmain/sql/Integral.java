/*
 * Holds one points row: a key, a days string, a points amount and a creation-date string, with
 * plain getters and setters.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.sql;

/** One day's sign-in points, one row of INTEGRAL. */
public class Integral {
    private Long id;
    private String days;
    /**
     * A primitive long, so an unset amount reads as 0. days and createDate stay null until set and
     * are kept as text without parsing.
     */
    private long integral;
    private String createDate;

    public Integral(Long id, String days, long integral, String createDate) {
        this.id = id;
        this.days = days;
        this.integral = integral;
        this.createDate = createDate;
    }

    public Integral() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDays() {
        return this.days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public long getIntegral() {
        return this.integral;
    }

    public void setIntegral(long integral) {
        this.integral = integral;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
