/*
 * Robolectric tests of the daily sign-in streak. Each test writes one earlier sign-in row straight
 * into the local database through the DAO and then opens the page. Opening the page counts today,
 * so the tests read the new streak, the point total and the reward labels. A row from yesterday
 * extends the stored streak, while an older row resets it.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.Integral;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DatesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InflySignInActivityTest {

    /** Stores a sign-in record made on the given day, in the form the page writes, then opens the page. */
    private static InflySignInActivity openAfterSignIn(Date day, String days, long points) {
        // A null id lets the DAO assign the key. Days is stored as a string and points as a long,
        // and the date is formatted as yy-MM-dd.
        DemoApplication.getContext().getDaoSession().getIntegralDao()
                .insert(new Integral(null, days, points, new SimpleDateFormat("yy-MM-dd").format(day)));
        return Robolectric.buildActivity(InflySignInActivity.class).setup().get();
    }

    private static String text(InflySignInActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signInYesterdayContinuesTheStreak() {
        // A stored streak of 3 and 120 points, dated yesterday, so today's visit makes the streak
        // 4.
        InflySignInActivity page = openAfterSignIn(DatesUtil.getBeginDayOfYesterday(), "3", 120);

        assertEquals("4", text(page, R.id.tv_days));
        assertEquals("190", text(page, R.id.tv_integral)); // 120 + 4 * 5 + 50
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_integral1).getVisibility());
        assertEquals("+70", text(page, R.id.tv_integral3));
        assertEquals("+75", text(page, R.id.tv_integral7));
        // tv_date4 shows the day after tomorrow as MM.dd, so the day labels are placed relative to
        // today.
        assertEquals(new SimpleDateFormat("MM.dd").format(DatesUtil.getNextDay(new Date(), 2)), text(page, R.id.tv_date4));
    }

    @Test
    public void aMissedDayStartsAgainAtOne() {
        // The row is dated three days before the start of today. That leaves a gap, so the streak
        // restarts at 1 despite the stored 3.
        InflySignInActivity page = openAfterSignIn(DatesUtil.getFrontDay(DatesUtil.getDayBegin(), 3), "3", 120);

        assertEquals("1", text(page, R.id.tv_days));
        assertEquals("170", text(page, R.id.tv_integral));
        // The marker that is shown at streak 4 is removed with GONE at streak 1.
        assertEquals(View.GONE, page.findViewById(R.id.iv_integral1).getVisibility());
        assertEquals("+55", text(page, R.id.tv_integral3));
    }
}
