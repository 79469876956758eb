/*
 * Shows the country codes from a string array as a single-choice list, marks the rows whose text
 * ends with " +" and the incoming code, and returns the tapped row's code to the caller.
 */
package com.aliyun.iot.ilop.startpage.list.main.countryselect;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.BaseInflyActivity;

/**
 * Lists the country calling codes, the one given in "accountCode" checked; a tap returns result
 * 2021 with the chosen code, digits only, in "accountCode".
 */
public class CountryListActivity extends BaseInflyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        ((TextView) findViewById(R.id.topbar_title_textview)).setText(R.string.country_code);
        findViewById(R.id.topbar_back_imageview).setOnClickListener(v -> finish());
        final String[] countries = getResources().getStringArray(R.array.country_calling_codes);
        ListView list = (ListView) findViewById(R.id.lv_country);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, countries));
        // Matching on the ending " +code" means a row like "Country +86" matches code 86 but not
        // 6; every matching row is asked to be checked.
        String current = " +" + getIntent().getStringExtra("accountCode");
        for (int i = 0; i < countries.length; i++) {
            if (countries[i].endsWith(current)) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            String country = countries[position];
            // Everything after the last '+' is returned, so "Country +86" gives 86; a row without
            // '+' returns its whole text.
            setResult(2021, new Intent().putExtra("accountCode", country.substring(country.lastIndexOf('+') + 1)));
            finish();
        });
    }
}
