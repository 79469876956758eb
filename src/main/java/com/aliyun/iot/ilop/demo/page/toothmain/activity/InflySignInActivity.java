/*
 * Shows a daily sign-in screen. It reads every stored points record, newest first, and checks
 * whether the newest record's date is yesterday. From that it sets the streak count, the running
 * points total and the '+N' reward labels for the coming days. onCreate does all of this once,
 * after initView has bound the views and the DAO has been taken from the application's DaoSession.
 * insertIntegral saves today's date, idays and integralNum as a new record, so it relies on
 * onCreate having computed both.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.GreendaoManager;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.Integral;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DatesUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.infly.electrictoothbrush.sql.IntegralDao;

import org.greenrobot.greendao.database.Database;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InflySignInActivity extends BaseInflyActivity implements View.OnClickListener {

    public TextView textViewTitle;
    public ImageView ivBack;
    public TextView tvIntegral;
    public TextView tvDays;
    public ImageView ivIntegral1;
    public ImageView ivIntegral2;
    public TextView tvIntegral1;
    public TextView tvIntegral2;
    public TextView tvIntegral3;
    public TextView tvIntegral4;
    public TextView tvIntegral5;
    public TextView tvIntegral6;
    public TextView tvIntegral7;
    public TextView tvDate4;
    public TextView tvDate5;
    public TextView tvDate6;
    public TextView tvDate7;
    public IntegralDao integralDao;
    public List<Integral> integralList;
    public GreendaoManager<Integral, IntegralDao>
            integralIntegralDaoGreendaoManager;
    /**
     * Streak length for today. Only the yesterday-signed branch sets it, so on a first day or a
     * broken streak it keeps its default 0, which insertIntegral would store as the day count.
     */
    public int idays;
    public String days;
    /**
     * Running total: the newest record's total plus today's reward. For example, 200 stored plus
     * 50 on a restarted streak gives 250.
     */
    public long integralNum = 0;
    /**
     * Average of the integral column over all rows, read with getLong, so any fractional part is
     * dropped.
     */
    public long avgValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infly_sign_in);
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true, 0.2f) // 状态栏字体是深色，不写默认为亮色
                .init();
        initView();
        integralDao =
                DemoApplication.getContext().getDaoSession().getIntegralDao();
        integralIntegralDaoGreendaoManager = new GreendaoManager<>(integralDao);
        Database db =
                DemoApplication.getContext().getDaoSession().getDatabase();
        String sql = "select avg(integral) as avgvalue from Integral";
        // An aggregate with no GROUP BY yields exactly one row, so moveToFirst succeeds even on an
        // empty table.
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            avgValue = cursor.getLong(cursor.getColumnIndex("avgvalue"));
        }
        cursor.close();
        // getIntegral sorts by Id descending, so element 0 is the most recently inserted record.
        integralList = getIntegral();
        if (integralList != null && integralList.size() > 0) {
            days = integralList.get(0).getDays();
            integralNum = integralList.get(0).getIntegral();
            tvDays.setText(days);
            // getCreateDate holds the "yy-MM-dd" text that insertIntegral writes.
            Date date = new SimpleDateFormat("yy-MM-dd").parse(integralList.get(0).getCreateDate(), new ParsePosition(0));

            // Date.equals compares exact milliseconds, so the parsed midnight must equal
            // getBeginDayOfYesterday exactly. Any other date, older or today, restarts the streak
            // at day 1. If the stored text fails to parse, parse returns null and this call
            // throws.
            if (!date.equals(DatesUtil.getBeginDayOfYesterday())) {//昨天没登录过
                tvDays.setText("1");
                setTextDay(1);
                integralNum += 50;//第一天
                tvIntegral.setText(integralNum + "");
            } else {//昨天登录过
                ivIntegral1.setVisibility(View.VISIBLE);
                tvIntegral1.setVisibility(View.GONE);
                // Stored days "3" gives idays 4 and a reward of 4*5+50 = 70. Stored days "5" gives
                // 6*5+50 = 80, which is capped to 75. days must be numeric text, or valueOf throws
                // NumberFormatException.
                idays = Integer.valueOf(days) + 1;
                tvDays.setText(idays + "");
                setTextDay(idays);
                // Each streak day adds idays * 5 + 50, at most 75, as setTextDay shows the rewards.
                int itemIntegral = (idays * 5 + 50) > 75 ? 75 : (idays * 5 + 50);//每天增加
                integralNum += itemIntegral;
                tvIntegral.setText(integralNum + "");
            }
        } else {
            // With no stored records, today is day 1 worth 50 points. integralNum started at 0, so
            // the label can show the literal 50.
            integralNum += 50;//第一天
            tvIntegral.setText("50");
            tvDays.setText("1");
            setTextDay(1);
        }
        // The day-2 slot shows its icon instead of its text in every branch.
        ivIntegral2.setVisibility(View.VISIBLE);
        tvIntegral2.setVisibility(View.GONE);
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM.dd");
        Date date = new Date(System.currentTimeMillis());
        // Slots 4 to 7 show the dates getNextDay returns for offsets 2 to 5 from now, formatted as
        // month.day.
        tvDate4.setText(sdf2.format(DatesUtil.getNextDay(date, 2)));
        tvDate5.setText(sdf2.format(DatesUtil.getNextDay(date, 3)));
        tvDate6.setText(sdf2.format(DatesUtil.getNextDay(date, 4)));
        tvDate7.setText(sdf2.format(DatesUtil.getNextDay(date, 5)));
    }

    private List<Integral> getIntegral() {
        //查询全部积分记录
        return integralDao.queryBuilder().orderDesc(IntegralDao.Properties.Id).list();
    }


    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);
        textViewTitle.setText("签到");
        textViewTitle.setTextColor(getResources().getColor(R.color.color_white));
        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);
        ivBack.setImageDrawable(getResources().getDrawable(R.drawable.back_white));
        ivBack.setOnClickListener(this);
        tvIntegral = (TextView) findViewById(R.id.tv_integral);
        tvDays = (TextView) findViewById(R.id.tv_days);
        ivIntegral1 = (ImageView) findViewById(R.id.iv_integral1);
        ivIntegral2 = (ImageView) findViewById(R.id.iv_integral2);
        tvIntegral1 = (TextView) findViewById(R.id.tv_integral1);
        tvIntegral2 = (TextView) findViewById(R.id.tv_integral2);
        tvIntegral3 = (TextView) findViewById(R.id.tv_integral3);
        tvIntegral4 = (TextView) findViewById(R.id.tv_integral4);
        tvIntegral5 = (TextView) findViewById(R.id.tv_integral5);
        tvIntegral6 = (TextView) findViewById(R.id.tv_integral6);
        tvIntegral7 = (TextView) findViewById(R.id.tv_integral7);
        tvDate4 = (TextView) findViewById(R.id.tv_date4);
        tvDate5 = (TextView) findViewById(R.id.tv_date5);
        tvDate6 = (TextView) findViewById(R.id.tv_date6);
        tvDate7 = (TextView) findViewById(R.id.tv_date7);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back_imageview:
                finish();
                break;
        }
    }

    /**
     * Stores today's start-of-day in the same yy-MM-dd format onCreate parses, with idays and
     * integralNum. It returns true when greenDAO's insert gives a row id of zero or more.
     */
    private boolean insertIntegral() {
        long nResults = -1;
        Integral integral = new Integral();
        SimpleDateFormat sdf2 = new SimpleDateFormat("yy-MM-dd");
        DatesUtil date = new DatesUtil();
        integral.setCreateDate(sdf2.format(date.getDayBegin()));
        integral.setDays(idays + "");
        integral.setIntegral(integralNum);
        nResults = integralDao.insert(integral);
        if (nResults >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Slot k uses i*(5*(k-2))+50, capped at 75. For i = 1 the labels read +55, +60, +65, +70, +75;
     * from i = 5 upward, all five read +75.
     */
    private void setTextDay(int i) {//设置后续几天的积分
        tvIntegral3.setText("+" + ((i * 5 + 50) > 75 ? 75 : (i * 5 + 50)));
        tvIntegral4.setText("+" + ((i * 10 + 50) > 75 ? 75 : (i * 10 + 50)));
        tvIntegral5.setText("+" + ((i * 15 + 50) > 75 ? 75 : (i * 15 + 50)));
        tvIntegral6.setText("+" + ((i * 20 + 50) > 75 ? 75 : (i * 20 + 50)));
        tvIntegral7.setText("+" + ((i * 25 + 50) > 75 ? 75 : (i * 25 + 50)));
    }


}
