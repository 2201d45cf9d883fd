package test2.milk.com.myapplication;

/**
 * A date as the week file keeps it: day 1..7 counted from the round's start day, week of the
 * year and year - 2000.
 */
public class t_day_week_year {
    public byte day;
    public byte week;
    public byte year;

    public void setvalues(byte day, byte week, byte year) {
        this.day = day;
        this.week = week;
        this.year = year;
    }
}
