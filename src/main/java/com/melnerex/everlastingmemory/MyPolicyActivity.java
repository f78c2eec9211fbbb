/*
 * Shared screen for static pages. onCreate inflates whatever getPageLayout returns, makes its
 * toolbar the action bar and shows Up, so a subclass changes only the layout.
 */
package com.melnerex.everlastingmemory;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the privacy policy under a toolbar with an Up button.
 */
public class MyPolicyActivity extends AppCompatActivity {

    /**
     * The page's layout: a toolbar and its text.
     */
    protected int getPageLayout() {
        return R.layout.activity_my_policy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overridable layout is read here, which is how MyAboutActivity gets its own page. Any
        // layout returned must hold a Toolbar with id toolbar.
        setContentView(getPageLayout());
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // Null-checked before the Up button is enabled.
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }
}
