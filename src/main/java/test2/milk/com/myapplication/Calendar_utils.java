/*
 * Converts between calendar dates and the round's own week numbering, and formats the results as
 * text for delivery, end-of-week and cancellation lines. In that numbering, week 1 begins on the
 * first January day whose weekday equals c_round.start_day, days run 1 to 7 from that start, and
 * years are two-digit offsets from 2000. Dates come back as int[]{year, zero-based month, day of
 * month}. A second scheme counts whole days from 1 January 1978. The static Calendar cc is scratch
 * state reset by several methods, so no caller can rely on its value between calls.
 */
package test2.milk.com.myapplication;

import java.util.Calendar;

public class Calendar_utils {

    /**
     * Indexed 0 for Sunday, matching Calendar.DAY_OF_WEEK minus 1, as the formatters use it;
     * dayNamesLong follows the same order.
     */
    public static String [] days = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

    public static String [] months = {"Jan", "Feb", "Mar", "Apr","May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    public static String [] dayNamesLong = {"Sunday","Monday", "Tuesday", "Wednesday", "Thursday","Friday", "Saturday"};

    public static Calendar cc;

    static public GlobalData app(){return GlobalData.getInstance();}


    public static String Week_Day(int day)
    {
        int newday;

        // day is a 0-based position in the round week, as the quantity slots count. E.g. start_day 3,
        // day 6: 6+3-1=8, wrapped to 1, giving "Mon".
        newday=day+app().Weekf[0].c_round.start_day-1;

        if (newday > 6)
            newday-=7;

        return days[newday];

    }


    /**
     * With Week_starting, the date is day + 7 of the file week. That spills into the next week
     * because day_week_year_to_date adds days linearly.
     */
    public static String DelDate(boolean Week_starting,int day) // RETURN Del or starting date
    {

        int day_of_week=0;
        t_day_week_year Del_date=new t_day_week_year();

        if (day >= 0)
        {
            Del_date.setvalues((byte) (day),(byte) app().filewk, (byte) app().fileyr); //Value set by Delivery Day of Current Week
            // Shifts today's weekday index by the distance from today's round day to the requested
            // one; e.g. daypos 2, today's day 3 and day 5 give 4. A requested day before today
            // gives a negative remainder, which falls to "???" below.
            day_of_week = (app().daypos + day - app().GetYwd_date().day)%7 ;
        }
        else
        {
            Del_date.setvalues(app().GetYwd_date().day,(byte) app().filewk,(byte) app().fileyr );
            day_of_week = app().daypos;
        }

        if (Week_starting){
            Del_date.day = (byte)(day + 7);                  //override Delivery Date with Next week Start

            // Maps a round day to dayNamesLong's Sunday-first index; e.g. start_day 1 and day 1
            // give 0, "Sunday".
            day_of_week = (day + app().Weekf[0].c_round.start_day -2)%7;
        }


        int[] realDate = Calendar_utils.day_week_year_to_date(Del_date);

        String delDate = "" ;

        if (day_of_week>=0 && day_of_week <=6 )
                delDate = dayNamesLong[day_of_week];
        else
                    delDate = "???";


        delDate += " " + Integer.toString(realDate[2]) + " " + months[realDate[1]] + " " + Integer.toString(realDate[0]);

        return delDate;

    }


    /**
     * Day 7 is the last day of the round week.
     */
    public static String EndofWeek_Date(int year,int weekno)
    {
        String EndofWeek;

        t_day_week_year forDate=new t_day_week_year();
        forDate.setvalues((byte)7,(byte)weekno,(byte)year);
        int[] realDate = Calendar_utils.day_week_year_to_date(forDate);
        EndofWeek = Integer.toString(realDate[2]) + " " + months[realDate[1]] + " " + Integer.toString(realDate[0]);

        return EndofWeek;
    }

    /**
     * Returns "Blank" unless cancel entry Ix exists with cancel_set true. Otherwise it returns an
     * alternate-order label when altwkno is positive, and a no-delivery line built from the
     * entry's start and end dates when it is not.
     */
    public static String Cancel_Line (int Ix)
    {
        int[][] realDate=new int[2][3];

        int ncancel_no = Ix;

        String [] cancel_text={"Holiday","Deceased","Moving","Changed Mind","Bad Debt","Hospital","Price","Service"};


        String loopString  = "Blank";

        if (app().Weekf[0].customer.c_cancel_Data[ncancel_no]!=null && app().Weekf[0].customer.c_cancel_Data[ncancel_no].cancel_set)
        {
            {
                String cancel_date_formatted1="";

                t_day_week_year forDate=new t_day_week_year();

                cc = Calendar.getInstance();

                if (app().Weekf[0].customer.c_cancel_Data[ncancel_no].altwkno>0)
                {
                    forDate.setvalues((byte) 1,(byte)(app().filewk + app().Weekf[0].customer.c_cancel_Data[ncancel_no].altwkno ) ,(byte)app().fileyr); /*ALTWKNO*/

                    realDate[0] = Calendar_utils.day_week_year_to_date(forDate);

                    cc.set(realDate[0][0],realDate[0][1],realDate[0][2]);

                    int day_of_week = cc.get(Calendar.DAY_OF_WEEK);

                    cancel_date_formatted1= days[day_of_week -1] + " " + Integer.toString(realDate[0][2]) + " " + months[realDate[0][1]] + " " + Integer.toString(realDate[0][0]) + " ";

                    String Wkno = Integer.toString(app().filewk + app().Weekf[0].customer.c_cancel_Data[ncancel_no].altwkno);
                    if (Wkno.length()==1) Wkno = "0"+Wkno;

                    // When the alternate week lands in a year other than 2000 + fileyr, week 01 of
                    // that resolved year is shown instead of the offset week number.
                    if (realDate[0][0]!=2000+app().fileyr)

                        loopString = "Alt Order Wk" + Integer.toString(realDate[0][0]) + "01";
                    else
                        loopString = "Alt Order Wk" + Integer.toString(app().fileyr) + Wkno;
                }
                else
                    {
                    for (int kloop=0; kloop <2; kloop++ )

                        {
                        forDate =app().Weekf[0].customer.c_cancel_Data[ncancel_no].date[kloop];
                        realDate[kloop] = Calendar_utils.day_week_year_to_date(forDate);
                        }

                    cc.set(realDate[0][0],realDate[0][1],realDate[0][2]);

                    int day_of_week = cc.get(Calendar.DAY_OF_WEEK);

                    cancel_date_formatted1= days[day_of_week -1] + " " + Integer.toString(realDate[0][2]) + " " + months[realDate[0][1]] + " " + Integer.toString(realDate[0][0]) + " ";

                    loopString = "NO DEL\n "+cancel_date_formatted1;

                    // A nonzero utfn replaces the last-day text. The label is "UTFN" alone when
                    // the start month index is 0, and a spare3 value from 1 to 8 appends the
                    // matching reason from cancel_text.
                    if (app().Weekf[0].customer.c_cancel_Data[ncancel_no].utfn != 0)
                    {
                        int selection=app().Weekf[0].customer.c_cancel_Data[ncancel_no].spare3;
                        if (realDate[0][1]==0)
                            loopString = "UTFN";
                        else
                            loopString += "UTFN";
                        if (selection>=1 && selection <=cancel_text.length)
                        {
                            loopString += " ( "+ cancel_text[selection-1]+" )";
                        }
                    }
                    else
                        {
                        cc.set(realDate[1][0],realDate[1][1],realDate[1][2]);

                        day_of_week = cc.get(Calendar.DAY_OF_WEEK);

                        String cancel_date_formatted2=days[day_of_week -1] + " " + Integer.toString(realDate[1][2]) + " " + months[realDate[1][1]] + " " + Integer.toString(realDate[1][0]) + " ";

                        loopString += "lastday " + cancel_date_formatted2;
                        }
                }

            }


        }

        return loopString;

    }

    /**
     * Formats the day after the cancel's end date. forDate is a copy, so the stored end date stays.
     */
    public static String Last_Cancel_Date (int ncancel_no)
    {
        String Cancel_Date="";
        t_day_week_year forDate;
        int [][] realDate = new int[2][3] ;

            t_day_week_year end = app().Weekf[0].customer.c_cancel_Data[ncancel_no].date[1];
            forDate = new t_day_week_year();
            forDate.setvalues(end.day, end.week, end.year);

            forDate.day+=1;

            // Day 8 rolls to day 1 of the next week and week 54 to week 1 of the next year, so
            // weeks run 1 to 53; e.g. day 7 of week 53 becomes day 1 of week 1.
            if (forDate.day == 8)
            {
                forDate.day=1;
                forDate.week+=1;
            }
            if (forDate.week == 54)
            {
                forDate.week=1;
                forDate.year+=1;
            }

            cc = Calendar.getInstance();

            realDate[1] = Calendar_utils.day_week_year_to_date(forDate);

            cc.set(realDate[1][0],realDate[1][1],realDate[1][2]);

            int day_of_week = cc.get(Calendar.DAY_OF_WEEK);

            Cancel_Date= "on "+days[day_of_week -1] + " " + Integer.toString(realDate[1][2]) + " " + months[realDate[1][1]] + " " + Integer.toString(realDate[1][0]) + "";

        return Cancel_Date;

    }





    /**
     * Returns the weekday of the 1st of month as Calendar.DAY_OF_WEEK mod 7, so 0 stands for
     * Saturday, which callers turn back into 7. It adds each earlier month's length to January 1's
     * weekday. It returns -1 for years before 1582 or months outside 0 to 11, and it creates or
     * overwrites the shared cc.
     */
    public static int CalcFirstOfMonth(int year,int month)

    {

        if (year < 1582) return -1; // Gregorian calendar

        if (month <0 || month >11) return -1;

        if (cc==null)

        {

            cc=Calendar.getInstance();

        }

        cc.set(year,0,1);

        int dayNow=cc.get(Calendar.DAY_OF_WEEK);

        for (int i=0;i<month;++i)

        {

            cc.set(year,i,1);

            dayNow+= cc.getActualMaximum(Calendar.DAY_OF_MONTH);

        }

        return dayNow%7;

    }


    /**
     * Inverse of day_week_year_to_date. It counts days from the year's first start_day, then week
     * = noDays / 7 + 1 and day = (noDays + 1) % 7 with 0 mapped to 7; e.g. noDays 6 gives week 1,
     * day 7.
     */
    public static t_day_week_year date_to_day_week_year (int[]realDate)
    {

        t_day_week_year forDate = new t_day_week_year();

        // Separate instance: CalcFirstOfMonth resets the shared calendar
        Calendar calendar = Calendar.getInstance();

        calendar.set(realDate[0],realDate[1],realDate[2]);

        int firstDay = CalcFirstOfMonth(realDate[0],0);

        if (firstDay==0) firstDay=7;

        // offDay is the January day of the first start_day; e.g. January 1 on a Wednesday (4) with
        // start_day 1 gives -2, wrapped to 5.
        int offDay = t_round.start_day-firstDay+1;

        if(offDay<=0) offDay+=7;

        int noDays = 0;

        // A January date before offDay belongs to the previous year's last round week, so days are
        // counted from that year's offset instead.
        if ( realDate[1] == 0 && realDate[2] < offDay)

        {
            // The caller's array is changed in place, so its year is one lower on return.
            --realDate[0];
            int firstDay2=CalcFirstOfMonth(realDate[0],0);
            if (firstDay2==0) firstDay2=7;
            int offDay2 = app().Weekf[0].c_round.start_day-firstDay2+1;
            if (offDay2<=0) offDay2+=7;
            calendar.set(realDate[0],realDate[1],realDate[2]);
            noDays=calendar.getActualMaximum(Calendar.DAY_OF_YEAR)-offDay2+realDate[2];
        }

        else

        {
            noDays=calendar.get(Calendar.DAY_OF_YEAR)-offDay;
        }

        forDate.week = (byte)(noDays / 7 +1);
        forDate.day = (byte)((noDays+1) %7);
        if (forDate.day==0) forDate.day=7;
        forDate.year = (byte) (realDate[0]-2000);

        return forDate;
    }

    /**
     * cc is used without a null check because CalcFirstOfMonth, called just before, creates it
     * when missing.
     */
    public static int[] day_week_year_to_date (t_day_week_year datein)
    {
        int [] realDate = new int [3];
        int fullYear = 2000 + datein.year;
        int firstOfYear = CalcFirstOfMonth(fullYear,0);
        if (firstOfYear==0) firstOfYear=7;
        int offDay = app().Weekf[0].c_round.start_day - firstOfYear + 1;
        if (offDay<=0) offDay +=7 ;
        // Zero-based days from January 1. Week 1, day 1 lands on offDay, so with offDay 5 it gives
        // day of month 5.
        int dateoffset = offDay - 1 + (datein.week-1)*7+datein.day ;

        // now get the actual date
        int newMonth = 0 ;
        cc.set(fullYear,0,1);
        while(newMonth!=12 )
        {
            // Subtracts whole month lengths until the remainder fits the current month. Running
            // past December yields January of the next year.
            if (dateoffset <= cc.getActualMaximum(Calendar.DAY_OF_MONTH) ) break;
            dateoffset-=cc.getActualMaximum(Calendar.DAY_OF_MONTH);
            ++newMonth;
            cc.set(fullYear,newMonth,1);
        }
        realDate[0] = fullYear;
        realDate[1] = newMonth;
        realDate[2] = dateoffset;
        if (newMonth == 12) {realDate[1]=0; ++realDate[0];}
        return realDate;
    }

    /**
     * Finds the January day of the first start_day, like offDay, then adds the day and week
     * offsets to its epoch day count. With January 1 on weekday 4 and start_day 1, offset 8 gives
     * day 5, and week 1, day 1 returns that day's count plus 1.
     */
    public static long day_number_by_week(int day,int week,int year)

    {

        int dayy=day_number(1,0,year);

        int offset=1;

        if (dayy > app().Weekf[0].c_round.start_day )

        {

            offset=8;

        }

        long nodays = day+( ((week-1)*7) + abs_day_number(offset+app().Weekf[0].c_round.start_day-dayy,0,year));

        return nodays ;

    }

    /**
     * Returns 0 for year 0. Otherwise it returns the whole days between 1 January 1978 and the
     * given date; both Calendar instances keep the current time of day, so only the dates differ.
     */
    public static int abs_day_number(int day, int month, int year)
    {

        if (year==0) return 0;
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.set(1978,0,1);
        c2.set(year,month,day);
        long firstTime = c1.getTime().getTime() ;
        long secondTime = c2.getTime().getTime() ;
        // Rounded: a span across a daylight saving change is an hour off whole days.
        int diffDays = (int)Math.round((secondTime - firstTime) / (1000.0 * 60 * 60 * 24));
        return diffDays;
    }

    public static int abs_day_number_fromDate(t_day_week_year input)

    {

        int[] realDate = day_week_year_to_date(input);
        int nodays = abs_day_number(realDate[2],realDate[1],realDate[0]);

        return nodays;

    }


    public static int day_number(int day, int month, int year)

    {

        if (year==0) return 0;

        int diffDays= abs_day_number(day,month,year);

        // The epoch fell on a Sunday, so for dates from the epoch on, 1 means Sunday as in
        // Calendar.DAY_OF_WEEK.
        int dayy = diffDays % 7 + 1 ;

        return dayy ;

    }

    /**
     * Adds curr_date whole days in milliseconds to the epoch and formats day, month name and year,
     * with a trailing space.
     */
    public static String Get_Date_From_day_number(int curr_date)

    {


        Calendar cal = Calendar.getInstance();
        cal.set(1978, 0, 1);
        cal.setTimeInMillis(cal.getTimeInMillis() + ((long) curr_date * 24 * 60 * 60 * 1000));

        String d_date = Integer.toString(cal.get(Calendar.DAY_OF_MONTH))+" "+months[cal.get(Calendar.MONTH)]+" "
                +Integer.toString(cal.get(Calendar.YEAR))+" ";

        return d_date;

    }


    public static short Get_Todays_day_number()

    {
        Calendar cal = Calendar.getInstance();

        Calendar cal2 = Calendar.getInstance();

        // The epoch is fixed at 00:00:01, so the truncating division counts only completed days up
        // to now; the short result holds counts up to 32767.
        cal.set(1978,0,1,0,0,1);

        short todays_date_integer =(short)((cal2.getTimeInMillis()-cal.getTimeInMillis())/(1000L * 60 * 60 * 24));

        return todays_date_integer ;

    }


}
