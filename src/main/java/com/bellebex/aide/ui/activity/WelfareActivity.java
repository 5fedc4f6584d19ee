/*
 * Shows the activity_welfare layout and nothing else, extending AppCompatActivity directly instead
 * of BaseActivity.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bellebex.aide.R;

public class WelfareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare);
    }
}
