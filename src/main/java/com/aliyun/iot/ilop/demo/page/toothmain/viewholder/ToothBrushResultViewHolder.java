/*
 * Fills one banner page with the result of a single brushing session. onBind looks up the page's
 * views, parses the record's bracketed number list into longBrushResult, and writes the brushing
 * mode, score wave, time and duration. It then selects the "clean" tab by default. The three tab
 * views (clean, pressure, duration) each reset the two legend texts and the three button
 * backgrounds, then call setTextViewDraw for the summary texts and one of the three set...Images
 * methods for the tooth-region overlays. Those methods read longBrushResult, the image views and
 * the drawable arrays that onBind fills, so they only give a correct page after onBind has run for
 * the current item.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.BrushItem;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DatesUtil;
import com.aliyun.iot.ilop.demo.view.WaveProgressView;
import com.zhpan.bannerview.holder.ViewHolder;

/**
 * Page holder for the banner library, which asks getLayoutId for the layout to inflate and then
 * calls onBind with that inflated view, the item, its position and the page count.
 */
public class ToothBrushResultViewHolder implements ViewHolder<BrushItem> {

    public TextView tvClean;
    public TextView tvPressure;
    public TextView tvToothDuration;
    public TextView tvToothOne;
    public TextView tvToothTwo;
    public TextView tvPressureTime;
    public TextView tvDescription;
    public TextView tvBrushMode;
    public WaveProgressView wpvWave;
    public TextView tvBrushTime;
    public TextView tvBrushDuration;
    public TextView tvBrushDescription;
    public ImageView ivSide0;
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
    /**
     * Holds ivSide1 to ivSide12 in order, so imageViews[i] is ivSide(i+1); ivSide0 is looked up
     * but is not part of this array and no overlay method touches it.
     */
    public ImageView[] imageViews;
    public BrushItem brushItem;
    public Context mContext;
    /**
     * Fixed 20 slots filled from the record string. The code reads slot 1 as the mode, slots 2 to
     * 9 as per-region pressure flags, slots 10 to 17 as per-region values compared with the
     * thresholds below, and slot 19 as the count shown with the overload number.
     */
    public long[] longBrushResult = new long[20];
    /**
     * Thresholds for slots 10 to 17: a region counts as not cleaned below lowDuration and as too
     * long above toLongDuration, and both are doubled for the four regions drawn with two image
     * views.
     */
    public int lowDuration = 3;
    public int toLongDuration = 15;
    public int roundCorner;
    /**
     * Indexed like imageViews; the overlay methods only read entries 2 to 5 from these arrays,
     * because the four paired regions name their drawables directly.
     */
    public int[] drawablesClean;
    public int[] drawablesPressure;
    public int[] drawablesDuration;

    /**
     * The context is used for every drawable and string lookup, so it must stay valid while the
     * page is shown.
     */
    public ToothBrushResultViewHolder(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getLayoutId() {
        return R.layout.banner_tooth_brush_result;
    }

    @Override
    public void onBind(View itemView, BrushItem data, int position, int size) {
        this.brushItem = data;
        // Views are looked up again on every bind, so the fields always point at the views of the
        // page most recently bound.
        tvClean = itemView.findViewById(R.id.tv_clean);
        tvPressure = itemView.findViewById(R.id.tv_pressure);
        tvToothDuration = itemView.findViewById(R.id.tv_tooth_duration);
        // The listeners read tvToothOne, tvToothTwo and the other fields when a click happens, not
        // when they are created, so they see the views assigned further down in this method.
        tvClean.setOnClickListener(v -> {
            tvToothOne.setText(R.string.cleaned);
            tvToothTwo.setText(R.string.not_clean);
            tvClean.setBackground(mContext.getResources().getDrawable(R.drawable.btn_normal));
            tvPressure.setBackground(mContext.getResources().getDrawable(R.drawable.btn_normal_unselect));
            tvToothDuration.setBackground(mContext.getResources().getDrawable(R.drawable.btn_normal_unselect));
            setTextViewDraw(1);
            setCleanImages();
        });
        tvPressure.setOnClickListener(v -> {
            tvToothOne.setText(R.string.normal);
            tvToothTwo.setText(R.string.too_big);
            tvClean.setBackground(mContext.getResources().getDrawable(R.drawable.btn_normal_unselect));
            tvToothDuration.setBackground(mContext.getResources().getDrawable(R.drawable.btn_normal_unselect));
            tvPressure.setBackground(mContext.getResources().getDrawable(R.drawable.btn_normal));
            setTextViewDraw(2);
            setPressureImages();
        });
        tvToothDuration.setOnClickListener(v -> {
            tvToothOne.setText(R.string.normal);
            tvToothTwo.setText(R.string.beyond);
            tvToothDuration.setBackground(mContext.getResources().getDrawable(R.drawable.btn_normal));
            tvClean.setBackground(mContext.getResources().getDrawable(R.drawable.btn_normal_unselect));
            tvPressure.setBackground(mContext.getResources().getDrawable(R.drawable.btn_normal_unselect));
            setTextViewDraw(3);
            setDurationImages();
        });
        tvToothOne = itemView.findViewById(R.id.tv_tooth_one);
        tvToothTwo = itemView.findViewById(R.id.tv_tooth_two);
        tvPressureTime = itemView.findViewById(R.id.tv_pressure_time);
        tvDescription = itemView.findViewById(R.id.tv_description);
        tvBrushMode = itemView.findViewById(R.id.tv_brush_mode);
        wpvWave = itemView.findViewById(R.id.wpv_wave);
        tvBrushTime = itemView.findViewById(R.id.tv_brush_time);
        tvBrushDuration = itemView.findViewById(R.id.tv_brush_duration);
        tvBrushDescription = itemView.findViewById(R.id.tv_brush_description);
        ivSide0 = itemView.findViewById(R.id.iv_side0);
        ivSide1 = itemView.findViewById(R.id.iv_side1);
        ivSide2 = itemView.findViewById(R.id.iv_side2);
        ivSide3 = itemView.findViewById(R.id.iv_side3);
        ivSide4 = itemView.findViewById(R.id.iv_side4);
        ivSide5 = itemView.findViewById(R.id.iv_side5);
        ivSide6 = itemView.findViewById(R.id.iv_side6);
        ivSide7 = itemView.findViewById(R.id.iv_side7);
        ivSide8 = itemView.findViewById(R.id.iv_side8);
        ivSide9 = itemView.findViewById(R.id.iv_side9);
        ivSide10 = itemView.findViewById(R.id.iv_side10);
        ivSide11 = itemView.findViewById(R.id.iv_side11);
        ivSide12 = itemView.findViewById(R.id.iv_side12);
        imageViews = new ImageView[]{ivSide1, ivSide2, ivSide3, ivSide4, ivSide5, ivSide6, ivSide7,
                ivSide8, ivSide9, ivSide10, ivSide11, ivSide12};
        drawablesClean = new int[]{R.drawable.tooth_clean1, R.drawable.tooth_clean2, R.drawable.tooth_clean3, R.drawable.tooth_clean4,
                R.drawable.tooth_clean5, R.drawable.tooth_clean6, R.drawable.tooth_clean7, R.drawable.tooth_clean8, R.drawable.tooth_clean11,
                R.drawable.tooth_clean22, R.drawable.tooth_clean77, R.drawable.tooth_clean88};
        drawablesPressure = new int[]{R.drawable.tooth_pressure1, R.drawable.tooth_pressure2, R.drawable.tooth_pressure3,
                R.drawable.tooth_pressure4, R.drawable.tooth_pressure5, R.drawable.tooth_pressure6, R.drawable.tooth_pressure7,
                R.drawable.tooth_pressure8, R.drawable.tooth_pressure11, R.drawable.tooth_pressure22, R.drawable.tooth_pressure77,
                R.drawable.tooth_pressure88};
        drawablesDuration = new int[]{R.drawable.tooth_duration1, R.drawable.tooth_duration2, R.drawable.tooth_duration3,
                R.drawable.tooth_duration4, R.drawable.tooth_duration5, R.drawable.tooth_duration6, R.drawable.tooth_duration7,
                R.drawable.tooth_duration8, R.drawable.tooth_duration11, R.drawable.tooth_duration22, R.drawable.tooth_duration77,
                R.drawable.tooth_duration88};
        // Splits the total seconds into minutes and remaining seconds for the format string, for
        // example 135 gives 2 and 15.
        String duration = String.format(mContext.getResources().getString(R.string.s_minutes_sec),
                brushItem.getBrushDuration() / 60, brushItem.getBrushDuration() % 60);
        String intBrushResult = brushItem.getIntBrushResult();
        // The result is stored as a bracketed, comma separated list of numbers
        String[] split = intBrushResult.substring(1, intBrushResult.length() - 1).split(",");
        try {
            // Only the first split.length slots are written; the rest keep the values from an
            // earlier bind of this holder, or zero on first use.
            for (int i = 0; i < split.length; i++) {
                longBrushResult[i] = Long.valueOf(split[i]);
            }
        } catch (NumberFormatException e) {
            // A non-numeric entry stops the bind before any text or image is set, so the page
            // keeps what its views already show, while the click listeners are already attached.
            e.printStackTrace();
            return;
        }
        if (longBrushResult.length != 20) {
            return;
        }
        // Modes 1 and 4, 2 and 5, and 3 and 6 map to the same three labels; any other value falls
        // back to the label used for 1 and 4.
        long mode = longBrushResult[1];
        if (mode == 1 || mode == 4) {
            tvBrushMode.setText(R.string.deciduous_teeth_mode_not_s);
        } else if (mode == 2 || mode == 5) {
            tvBrushMode.setText(R.string.change_teeth_mode_not_s);
        } else if (mode == 3 || mode == 6) {
            tvBrushMode.setText(R.string.permanent_teeth_mode_not_s);
        } else {
            tvBrushMode.setText(R.string.deciduous_teeth_mode_not_s);
        }
        wpvWave.setDrawSecondWave(true);
        // The score is cast to int, so any fractional part is dropped before it reaches the wave
        // view.
        wpvWave.setProgressNum((int) brushItem.getBrushScore(), 2500);
        // The timestamp is turned into a string and formatted as month/day hour:minute.
        String time = DatesUtil.timeStamp2Date(brushItem.getBrushTime() + "", "MM/dd HH:mm");
        tvBrushTime.setText(time);
        tvBrushDuration.setText(duration);
        // Puts the page in the same state as a click on the clean tab, so every bind starts on
        // that tab whatever tab was active before.
        tvToothOne.setText(R.string.cleaned);
        tvToothTwo.setText(R.string.not_clean);
        tvClean.setBackground(mContext.getResources().getDrawable(R.drawable.btn_normal));
        tvPressure.setBackground(mContext.getResources().getDrawable(R.drawable.btn_normal_unselect));
        tvToothDuration.setBackground(mContext.getResources().getDrawable(R.drawable.btn_normal_unselect));
        setTextViewDraw(1);
        setCleanImages();
    }

    /**
     * Shows the not-cleaned overlay for each of the eight regions whose value in slots 10 to 17 is
     * below the threshold, and clears the overlay otherwise, so all twelve views from ivSide1 to
     * ivSide12 are set on every call.
     */
    private void setCleanImages() {
        for (int i = 0; i < 8; i++) {
            // Regions 0, 1, 6 and 7 each cover two image views, so the test uses twice lowDuration
            // (6) and sets or clears both views together: region 0 maps to ivSide1 and ivSide2,
            // region 1 to ivSide7 and ivSide8, region 6 to ivSide9 and ivSide10, region 7 to
            // ivSide11 and ivSide12.
            if (i == 0) {
                if (longBrushResult[i + 10] < lowDuration * 2) {
                    ivSide1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_clean1));
                    ivSide2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_clean11));
                } else {
                    ivSide1.setImageDrawable(null);
                    ivSide2.setImageDrawable(null);
                }
                continue;
            } else if (i == 1) {
                if (longBrushResult[i + 10] < lowDuration * 2) {
                    ivSide7.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_clean2));
                    ivSide8.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_clean22));
                } else {
                    ivSide7.setImageDrawable(null);
                    ivSide8.setImageDrawable(null);
                }
                continue;
            } else if (i == 6) {
                if (longBrushResult[i + 10] < lowDuration * 2) {
                    ivSide9.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_clean7));
                    ivSide10.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_clean77));
                } else {
                    ivSide9.setImageDrawable(null);
                    ivSide10.setImageDrawable(null);
                }
                continue;
            } else if (i == 7) {
                if (longBrushResult[i + 10] < lowDuration * 2) {
                    ivSide11.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_clean8));
                    ivSide12.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_clean88));
                } else {
                    ivSide11.setImageDrawable(null);
                    ivSide12.setImageDrawable(null);
                }
                continue;
            }
            // Regions 2 to 5 use one view each, ivSide3 to ivSide6. For example, slot 13 holding 2
            // is below 3 and shows tooth_clean4 on ivSide4, while 5 in slot 10 is below 6 and
            // marks both ivSide1 and ivSide2.
            if (longBrushResult[i + 10] < lowDuration) {
                imageViews[i].setImageDrawable(mContext.getResources().getDrawable(drawablesClean[i]));
            } else {
                imageViews[i].setImageDrawable(null);
            }
        }
    }

    /**
     * Same region-to-view mapping as setCleanImages, but it reads slots 2 to 9 and shows the
     * pressure overlay only when the slot equals exactly 1; any other value, including 2, clears
     * it.
     */
    private void setPressureImages() {
        for (int i = 0; i < 8; i++) {
            if (i == 0) {
                if (longBrushResult[i + 2] == 1) {
                    ivSide1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_pressure1));
                    ivSide2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_pressure11));
                } else {
                    ivSide1.setImageDrawable(null);
                    ivSide2.setImageDrawable(null);
                }
                continue;
            } else if (i == 1) {
                if (longBrushResult[i + 2] == 1) {
                    ivSide7.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_pressure2));
                    ivSide8.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_pressure22));
                } else {
                    ivSide7.setImageDrawable(null);
                    ivSide8.setImageDrawable(null);
                }
                continue;
            } else if (i == 6) {
                if (longBrushResult[i + 2] == 1) {
                    ivSide9.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_pressure7));
                    ivSide10.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_pressure77));
                } else {
                    ivSide9.setImageDrawable(null);
                    ivSide10.setImageDrawable(null);
                }
                continue;
            } else if (i == 7) {
                if (longBrushResult[i + 2] == 1) {
                    ivSide11.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_pressure8));
                    ivSide12.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_pressure88));
                } else {
                    ivSide11.setImageDrawable(null);
                    ivSide12.setImageDrawable(null);
                }
                continue;
            }
            if (longBrushResult[i + 2] == 1) {
                imageViews[i].setImageDrawable(mContext.getResources().getDrawable(drawablesPressure[i]));
            } else {
                imageViews[i].setImageDrawable(null);
            }
        }
    }

    /**
     * Same mapping again, reading slots 10 to 17 and marking a region whose value is above
     * toLongDuration, or above twice that (30) for the paired regions.
     */
    private void setDurationImages() {
        for (int i = 0; i < 8; i++) {
            if (i == 0) {
                if (longBrushResult[i + 10] > toLongDuration * 2) {
                    ivSide1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_duration1));
                    ivSide2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_duration11));
                } else {
                    ivSide1.setImageDrawable(null);
                    ivSide2.setImageDrawable(null);
                }
                continue;
            } else if (i == 1) {
                if (longBrushResult[i + 10] > toLongDuration * 2) {
                    ivSide7.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_duration2));
                    ivSide8.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_duration22));
                } else {
                    ivSide7.setImageDrawable(null);
                    ivSide8.setImageDrawable(null);
                }
                continue;
            } else if (i == 6) {
                if (longBrushResult[i + 10] > toLongDuration * 2) {
                    ivSide9.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_duration7));
                    ivSide10.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_duration77));
                } else {
                    ivSide9.setImageDrawable(null);
                    ivSide10.setImageDrawable(null);
                }
                continue;
            } else if (i == 7) {
                if (longBrushResult[i + 10] > toLongDuration * 2) {
                    ivSide11.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_duration8));
                    ivSide12.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tooth_duration88));
                } else {
                    ivSide11.setImageDrawable(null);
                    ivSide12.setImageDrawable(null);
                }
                continue;
            }
            // For example, 20 in slot 13 is above 15 and shows tooth_duration4 on ivSide4, while
            // 20 in slot 10 is not above 30 and clears ivSide1 and ivSide2.
            if (longBrushResult[i + 10] > toLongDuration) {
                imageViews[i].setImageDrawable(mContext.getResources().getDrawable(drawablesDuration[i]));
            } else {
                imageViews[i].setImageDrawable(null);
            }
        }
    }


    /**
     * Sets the summary texts and the legend icon for a tab: 1 for clean, 2 for pressure, 3 for
     * duration, which are the only values the callers in this class pass.
     */
    private void setTextViewDraw(int index) {
        Drawable drawable = null;
        switch (index) {
            case 1:
                drawable = mContext.getResources().getDrawable(R.mipmap.not_clean_tooth);
                // The count of not-cleaned surfaces comes from the item itself, not from
                // longBrushResult.
                tvPressureTime.setText(brushItem.getSurfaceNoCleanNum() + mContext.getString(R.string.surface));
                tvDescription.setText(R.string.not_clean);
                tvBrushDescription.setText(brushItem.getSurfaceNoCleanNum() + mContext.getString(R.string.surface)
                        + mContext.getString(R.string.not_clean));
                break;
            case 2:
                drawable = mContext.getResources().getDrawable(R.mipmap.over_pressure);
                // Only the pressure tab changes the visibility of tvPressureTime; the other tabs
                // just set its text.
                tvPressureTime.setVisibility(View.VISIBLE);
                // Slot 19 of the parsed result is the second value in the times format, after the
                // item's overload count.
                long stopCount = longBrushResult[19];
                tvPressureTime.setText(String.format(mContext.getResources().getString(R.string.s_times), brushItem.getSurfaceOverloadNum(), stopCount));
                tvDescription.setText(R.string.too_big);
                tvBrushDescription.setText(String.format(mContext.getResources().getString(R.string.s_times),
                        brushItem.getSurfaceOverloadNum(), stopCount) + mContext.getString(R.string.too_big));
                break;
            case 3:
                drawable = mContext.getResources().getDrawable(R.mipmap.tooth_duraiton);
                tvPressureTime.setText(brushItem.getSurfaceTooLongNum() + mContext.getString(R.string.surface));
                tvDescription.setText(R.string.beyond);
                tvBrushDescription.setText(brushItem.getSurfaceTooLongNum() + mContext.getString(R.string.surface)
                        + mContext.getString(R.string.beyond));
                break;
            default:
                break;
        }
        // setCompoundDrawables draws a drawable within its own bounds, so the bounds are set to
        // the minimum size first; without this the icon has empty bounds and does not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvToothTwo.setCompoundDrawables(drawable, null, null, null);
    }
}
