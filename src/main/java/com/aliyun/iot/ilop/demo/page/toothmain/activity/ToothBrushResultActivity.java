/*
 * Shows the result of one brushing session. onCreate takes a BrushItem from the launching intent,
 * and initView binds the views and resource tables. setData then parses the item's result string
 * into longBrushResult and fills in the mode, score, duration and time. The screen shows one of
 * three overlays on a tooth diagram (not cleaned, over pressure, too long); each is drawn by a
 * set...Images method that reads a fixed range of longBrushResult and paints or clears all twelve
 * side images. onClick switches overlays by highlighting the chosen tab, relabelling the legend
 * through setTextViewDraw and repainting; brushItem and longBrushResult are the state all of these
 * share.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.BrushItem;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DatesUtil;
import com.gyf.immersionbar.ImmersionBar;

public class ToothBrushResultActivity extends BaseInflyActivity implements View.OnClickListener {
    public TextView textViewTitle;
    public ImageView ivBack;
    /**
     * Per-session figures filled by setData from index 0. The code reads index 1 as the brushing
     * mode, 2–9 as per-segment pressure flags (1 means flagged), 10–17 as per-segment durations,
     * and 19 in the pressure legend text. Slots the result string does not supply stay 0.
     */
    public long[] longBrushResult = new long[20];  //刷牙分析数组

    public TextView tvResultScore; //分数
    public TextView tvBrushMode;   //模式
    public TextView tvBrushDuration;//刷牙时长
    public TextView tvBrushTime;//刷牙时间

    public TextView tvClean;   //干净程度
    public TextView tvPressure;    //压力
    public TextView tvToothDuration;   //刷牙时长
    public TextView tvToothOne;
    public TextView tvToothTwo;

    public TextView tvPressureTime;    //问题牙面数量
    public TextView tvDescription;   //口腔结果描述

    public ImageView ivSide1;
    public ImageView ivSide2;
    public ImageView ivSide3;

    public ImageView ivSide4;
    public ImageView ivSide5;
    public ImageView ivSide6;

    public ImageView ivSide7;
    public ImageView ivSide8;

    public ImageView ivSide9;
    public ImageView ivSide10;
    public ImageView ivSide11;
    public ImageView ivSide12;
    public ImageView ivSide0;

    /**
     * Holds ivSide1..ivSide12 in order, so imageViews[i] is ivSide(i+1). ivSide0 is bound but not
     * included, so no overlay method paints it.
     */
    public ImageView[] imageViews;
    /**
     * Duration thresholds. A segment counts as not cleaned below lowDuration and as too long above
     * toLongDuration. Segments 0, 1, 6 and 7, which each span two images, use twice these values:
     * 6 and 30.
     */
    public int lowDuration = 3;
    public int toLongDuration = 15;

    /**
     * The three tables are indexed alike. Entries 0–7 are the image for segments 0–7, and entries
     * 8–11 are the second image for segments 0, 1, 6 and 7 respectively.
     */
    public int[]drawablesClean;
    public int[]drawablesPressure;
    public int[]drawablesDuration;

    public BrushItem brushItem;    //刷牙数据

    /**
     * Must run after setContentView, because every findViewById here looks in that layout. Makes
     * the three tabs, the two legend labels and the back arrow report to onClick, starts with the
     * clean tab highlighted and builds the image and drawable tables. setData comes last because
     * its overlay methods index those tables.
     */
    private void initView(){
        ImmersionBar.with(this).transparentStatusBar().init();
        textViewTitle = findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(getString(R.string.clean_x));
        ivBack = findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);

        tvResultScore = findViewById(R.id.tv_result_score);
        tvBrushMode = findViewById(R.id.tv_brush_mode);
        tvBrushDuration = findViewById(R.id.tv_brush_duration);
        tvBrushTime = findViewById(R.id.tv_brush_time);
        tvClean = findViewById(R.id.tv_clean);
        tvPressure = findViewById(R.id.tv_pressure);
        tvToothDuration = findViewById(R.id.tv_tooth_duration);
        tvClean.setOnClickListener(this);
        tvPressure.setOnClickListener(this);
        tvToothDuration.setOnClickListener(this);
        tvToothOne = findViewById(R.id.tv_tooth_one);
        tvToothTwo = findViewById(R.id.tv_tooth_two);
        tvToothOne.setOnClickListener(this);
        tvToothTwo.setOnClickListener(this);

        tvPressureTime = findViewById(R.id.tv_pressure_time);

        tvToothOne.setText(R.string.cleaned);
        tvToothTwo.setText(R.string.not_clean);
        tvClean.setBackground(getResources().getDrawable(R.drawable.btn_normal));
        tvPressure.setBackground(getResources().getDrawable(R.drawable.btn_normal_unselect));

        tvDescription = findViewById(R.id.tv_description);
        ivSide0 = findViewById(R.id.iv_side0);
        ivSide1 = findViewById(R.id.iv_side1);
        ivSide2 = findViewById(R.id.iv_side2);
        ivSide3 = findViewById(R.id.iv_side3);
        ivSide4 = findViewById(R.id.iv_side4);
        ivSide5 = findViewById(R.id.iv_side5);
        ivSide6 = findViewById(R.id.iv_side6);
        ivSide7 = findViewById(R.id.iv_side7);
        ivSide8 = findViewById(R.id.iv_side8);
        ivSide9 = findViewById(R.id.iv_side9);
        ivSide10 = findViewById(R.id.iv_side10);
        ivSide11 = findViewById(R.id.iv_side11);
        ivSide12 = findViewById(R.id.iv_side12);
        imageViews = new ImageView[]{ivSide1,ivSide2,ivSide3,ivSide4,ivSide5,ivSide6,ivSide7,ivSide8,
                ivSide9,ivSide10,ivSide11,ivSide12};

        drawablesClean = new int[]{R.drawable.tooth_clean1,R.drawable.tooth_clean2,R.drawable.tooth_clean3,
                R.drawable.tooth_clean4,R.drawable.tooth_clean5,R.drawable.tooth_clean6,R.drawable.tooth_clean7,R.drawable.tooth_clean8,
                R.drawable.tooth_clean11,R.drawable.tooth_clean22,R.drawable.tooth_clean77,R.drawable.tooth_clean88};
        drawablesPressure = new int[]{R.drawable.tooth_pressure1,R.drawable.tooth_pressure2,R.drawable.tooth_pressure3,
                R.drawable.tooth_pressure4,R.drawable.tooth_pressure5,R.drawable.tooth_pressure6,R.drawable.tooth_pressure7,R.drawable.tooth_pressure8,
                R.drawable.tooth_pressure11,R.drawable.tooth_pressure22,R.drawable.tooth_pressure77,R.drawable.tooth_pressure88};
        drawablesDuration = new int[]{R.drawable.tooth_duration1,R.drawable.tooth_duration2,R.drawable.tooth_duration3,
                R.drawable.tooth_duration4,R.drawable.tooth_duration5,R.drawable.tooth_duration6,R.drawable.tooth_duration7,
                R.drawable.tooth_duration8,
                R.drawable.tooth_duration11,R.drawable.tooth_duration22,R.drawable.tooth_duration77,R.drawable.tooth_duration88};
        setData();

    }

    /**
     * Paints the not-cleaned overlay from the durations at indices 10–17. Each of the twelve side
     * images is either given its drawable or cleared, so nothing from a previously shown overlay
     * remains. Example: longBrushResult[10] = 5 is below 6, so ivSide1 and ivSide2 get
     * tooth_clean1 and tooth_clean11; longBrushResult[12] = 3 is not below 3, so ivSide3 is
     * cleared.
     */
    private void setCleanImages(){
        for (int i = 0; i < 8; i++) {
            // Segment-to-view mapping, the same in all three overlay methods: 0 → ivSide1+ivSide2,
            // 1 → ivSide7+ivSide8, 6 → ivSide9+ivSide10, 7 → ivSide11+ivSide12, and 2–5 →
            // imageViews[2..5], that is ivSide3..ivSide6.
            if (i == 0){
                if (longBrushResult[i + 10] < lowDuration * 2){
                    ivSide1.setImageDrawable(getResources().getDrawable(drawablesClean[0]));
                    ivSide2.setImageDrawable(getResources().getDrawable(drawablesClean[8]));
                }else{
                    ivSide1.setImageDrawable(null);
                    ivSide2.setImageDrawable(null);
                }
            }else if (i == 1){
                if (longBrushResult[i + 10] < lowDuration * 2){
                    ivSide7.setImageDrawable(getResources().getDrawable(drawablesClean[1]));
                    ivSide8.setImageDrawable(getResources().getDrawable(drawablesClean[9]));
                }else{
                    ivSide7.setImageDrawable(null);
                    ivSide8.setImageDrawable(null);
                }
            }else if (i == 6){
                if (longBrushResult[i + 10] < lowDuration * 2){
                    ivSide9.setImageDrawable(getResources().getDrawable(drawablesClean[6]));
                    ivSide10.setImageDrawable(getResources().getDrawable(drawablesClean[10]));
                }else{
                    ivSide9.setImageDrawable(null);
                    ivSide10.setImageDrawable(null);
                }
            }else if (i == 7){
                if (longBrushResult[i + 10] < lowDuration * 2){
                    ivSide11.setImageDrawable(getResources().getDrawable(drawablesClean[7]));
                    ivSide12.setImageDrawable(getResources().getDrawable(drawablesClean[11]));
                }else{
                    ivSide11.setImageDrawable(null);
                    ivSide12.setImageDrawable(null);
                }
            }else{
                if (longBrushResult[i + 10] < lowDuration){
                    imageViews[i].setImageDrawable(getResources().getDrawable(drawablesClean[i]));
                }else{
                    imageViews[i].setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Uses the same mapping and clearing as setCleanImages but reads indices 2–9. It paints a
     * segment only when its value equals exactly 1; any other value, including 2, clears it.
     * Example: longBrushResult[8] = 1 (i = 6) paints ivSide9 and ivSide10 with tooth_pressure7 and
     * tooth_pressure77.
     */
    private void setPressureImages(){
        for (int i = 0; i < 8; i++) {
            if (i == 0){
                if (longBrushResult[i + 2] == 1){
                    ivSide1.setImageDrawable(getResources().getDrawable(drawablesPressure[0]));
                    ivSide2.setImageDrawable(getResources().getDrawable(drawablesPressure[8]));
                }else{
                    ivSide1.setImageDrawable(null);
                    ivSide2.setImageDrawable(null);
                }
            }else if (i == 1){
                if (longBrushResult[i + 2] == 1){
                    ivSide7.setImageDrawable(getResources().getDrawable(drawablesPressure[1]));
                    ivSide8.setImageDrawable(getResources().getDrawable(drawablesPressure[9]));
                }else{
                    ivSide7.setImageDrawable(null);
                    ivSide8.setImageDrawable(null);
                }
            }else if (i == 6){
                if (longBrushResult[i + 2] == 1){
                    ivSide9.setImageDrawable(getResources().getDrawable(drawablesPressure[6]));
                    ivSide10.setImageDrawable(getResources().getDrawable(drawablesPressure[10]));
                }else{
                    ivSide9.setImageDrawable(null);
                    ivSide10.setImageDrawable(null);
                }
            }else if (i == 7){
                if (longBrushResult[i + 2] == 1){
                    ivSide11.setImageDrawable(getResources().getDrawable(drawablesPressure[7]));
                    ivSide12.setImageDrawable(getResources().getDrawable(drawablesPressure[11]));
                }else{
                    ivSide11.setImageDrawable(null);
                    ivSide12.setImageDrawable(null);
                }
            }else{
                if (longBrushResult[i + 2] == 1){
                    imageViews[i].setImageDrawable(getResources().getDrawable(drawablesPressure[i]));
                }else{
                    imageViews[i].setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Reads indices 10–17 like setCleanImages, but the test is strictly greater than the long
     * threshold: a paired segment needs more than 30 and a single one more than 15. Example:
     * longBrushResult[13] = 15 is not above 15, so ivSide4 is cleared, while 16 would show
     * tooth_duration4.
     */
    private void setDurationImages(){
        for (int i = 0; i < 8; i++) {
            if (i == 0){
                if (longBrushResult[i + 10] > toLongDuration * 2){
                    ivSide1.setImageDrawable(getResources().getDrawable(drawablesDuration[0]));
                    ivSide2.setImageDrawable(getResources().getDrawable(drawablesDuration[8]));
                }else{
                    ivSide1.setImageDrawable(null);
                    ivSide2.setImageDrawable(null);
                }
            }else if (i == 1){
                if (longBrushResult[i + 10] > toLongDuration * 2){
                    ivSide7.setImageDrawable(getResources().getDrawable(drawablesDuration[1]));
                    ivSide8.setImageDrawable(getResources().getDrawable(drawablesDuration[9]));
                }else{
                    ivSide7.setImageDrawable(null);
                    ivSide8.setImageDrawable(null);
                }
            }else if (i == 6){
                if (longBrushResult[i + 10] > toLongDuration * 2){
                    ivSide9.setImageDrawable(getResources().getDrawable(drawablesDuration[6]));
                    ivSide10.setImageDrawable(getResources().getDrawable(drawablesDuration[10]));
                }else{
                    ivSide9.setImageDrawable(null);
                    ivSide10.setImageDrawable(null);
                }
            }else if (i == 7){
                if (longBrushResult[i + 10] > toLongDuration * 2){
                    ivSide11.setImageDrawable(getResources().getDrawable(drawablesDuration[7]));
                    ivSide12.setImageDrawable(getResources().getDrawable(drawablesDuration[11]));
                }else{
                    ivSide11.setImageDrawable(null);
                    ivSide12.setImageDrawable(null);
                }
            }else{
                if (longBrushResult[i + 10] > toLongDuration){
                    imageViews[i].setImageDrawable(getResources().getDrawable(drawablesDuration[i]));
                }else{
                    imageViews[i].setImageDrawable(null);
                }
            }
        }
    }

    /**
     * 设置刷牙效果的图片
     * @param flag  1:未清洁  2：压力过大   3：刷牙时长
     */
    private void setTextViewDraw(int flag){
        // With no brushItem, as in setData, the legend keeps its layout default.
        if (brushItem == null) return;
        // Sets the legend icon and texts for the current tab. The flag must be 1, 2 or 3, the only
        // values setData and onClick pass, since only those cases assign drawable.
        Drawable drawable = null;
        switch (flag){
            case 1:
                drawable = getResources().getDrawable(R.mipmap.not_clean_tooth);
                // Surface counts come from brushItem's own getters, not from longBrushResult.
                tvPressureTime.setText(brushItem.getSurfaceNoCleanNum() + getString(R.string.surface));
                tvDescription.setText(R.string.not_clean);
                break;
            case 2:
                drawable = getResources().getDrawable(R.mipmap.over_pressure);
                // Only this case changes visibility. The other cases never hide tvPressureTime, so
                // after the pressure tab is shown once it stays visible.
                tvPressureTime.setVisibility(View.VISIBLE);
                // s_times is filled with the overload count and longBrushResult[19], in that
                // order.
                tvPressureTime.setText(String.format(getResources().getString(R.string.s_times),brushItem.getSurfaceOverloadNum(),longBrushResult[19]));
                tvDescription.setText(R.string.too_big);
                break;
            case 3:
                drawable = getResources().getDrawable(R.mipmap.tooth_duraiton);
                tvPressureTime.setText(brushItem.getSurfaceTooLongNum() + getString(R.string.surface));
                tvDescription.setText(R.string.beyond);
                break;
        }
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first. The icon goes at the left of tvToothTwo.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        tvToothTwo.setCompoundDrawables(drawable,null,null,null);
    }


    /**
     * Does nothing when brushItem is null, leaving every text and image at its layout default.
     */
    private void setData(){
        if (brushItem == null) return;
        String time = getResources().getString(R.string.s_minutes_sec);
        // Example: a duration of 125 seconds gives 2 and 5 as the s_minutes_sec arguments.
        time = String.format(time,brushItem.getBrushDuration()/60,brushItem.getBrushDuration()%60);

        String string = brushItem.getIntBrushResult();
        // Drops the first and last characters and splits on commas; for example "[0,3,1]" yields
        // "0", "3" and "1".
        String[] split = string.substring(1,string.length() - 1).split(",");
        int i = 0;
        try {
            // Fills the slots in order from 0. On a value that is not a number, the stack trace is
            // printed and setData returns, leaving the earlier slots set but no text or overlay
            // shown.
            do {
                longBrushResult[i] = Long.valueOf(split[i]);
                i++;
            }while (i < split.length);

        }catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        if (longBrushResult.length == 20){
            // Index 1 chooses the mode label: 1 or 4 gives deciduous, 2 or 5 change, 3 or 6
            // permanent. Any other value falls back to the deciduous label.
            switch ((int)longBrushResult[1]){
                case 1:
                case 4:
                    tvBrushMode.setText(R.string.deciduous_teeth_mode_not_s);
                    break;
                case 2:
                case 5:
                    tvBrushMode.setText(R.string.change_teeth_mode_not_s);
                    break;
                case 3:
                case 6:
                    tvBrushMode.setText(R.string.permanent_teeth_mode_not_s);
                    break;
                default:
                    tvBrushMode.setText(R.string.deciduous_teeth_mode_not_s);
                    break;
            }
            tvResultScore.setText(brushItem.getBrushScore() + "");
            tvBrushDuration.setText(getString(R.string.brushing_duration) + time);

            // The timestamp is passed to DatesUtil as a string and shown as hour and minute only.
            String string1 = DatesUtil.timeStamp2Date(brushItem.getBrushTime() + "", "HH:mm");
            tvBrushTime.setText(getString(R.string.brushing_time_m) + string1);

            // Resets to the clean tab, matching initView, then draws that tab's legend and
            // overlay.
            tvToothOne.setText(R.string.cleaned);
            tvToothTwo.setText(R.string.not_clean);
            tvClean.setBackground(getResources().getDrawable(R.drawable.btn_normal));
            tvPressure.setBackground(getResources().getDrawable(R.drawable.btn_normal_unselect));
            tvToothDuration.setBackground(getResources().getDrawable(R.drawable.btn_normal_unselect));

            setTextViewDraw(1);
            setCleanImages();
        }

    }

    @Override
    public void onClick(View v) {
        // Each tab relabels the legend, marks itself with btn_normal and the other two with
        // btn_normal_unselect, then draws the legend and repaints the overlay. Because each
        // overlay method rewrites all twelve images, tabs can be switched in any order. If nothing
        // was parsed, longBrushResult is all zeros: every segment then shows as not cleaned and
        // none as pressure or too long.
        switch (v.getId()){
            case R.id.tv_clean:
                tvToothOne.setText(R.string.cleaned);
                tvToothTwo.setText(R.string.not_clean);
                tvClean.setBackground(getResources().getDrawable(R.drawable.btn_normal));
                tvPressure.setBackground(getResources().getDrawable(R.drawable.btn_normal_unselect));
                tvToothDuration.setBackground(getResources().getDrawable(R.drawable.btn_normal_unselect));

                setTextViewDraw(1);
                setCleanImages();
                break;

            case R.id.tv_pressure:
                tvToothOne.setText(R.string.normal);
                tvToothTwo.setText(R.string.too_big);
                tvClean.setBackground(getResources().getDrawable(R.drawable.btn_normal_unselect));
                tvToothDuration.setBackground(getResources().getDrawable(R.drawable.btn_normal_unselect));
                tvPressure.setBackground(getResources().getDrawable(R.drawable.btn_normal));

                setTextViewDraw(2);
                setPressureImages();
                break;

            case R.id.tv_tooth_duration:
                tvToothOne.setText(R.string.normal);
                tvToothTwo.setText(R.string.beyond);
                tvToothDuration.setBackground(getResources().getDrawable(R.drawable.btn_normal));
                tvClean.setBackground(getResources().getDrawable(R.drawable.btn_normal_unselect));
                tvPressure.setBackground(getResources().getDrawable(R.drawable.btn_normal_unselect));

                setTextViewDraw(3);
                setDurationImages();
                break;

            case R.id.topbar_back_imageview:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_tooth_brush_result);
        // Expects the BrushItem under the key "brushItem". If that key is absent, brushItem is
        // null and setData leaves the screen unfilled. It must be assigned before initView, which
        // calls setData.
        brushItem = (BrushItem) getIntent().getExtras().getSerializable("brushItem");
        initView();
    }
}
