/*
 * Reuses the policy screen's toolbar setup and only swaps in its own layout.
 */
package com.melnerex.everlastingmemory;

/**
 * Shows what the app is and its version, laid out as the policy page.
 */
public class MyAboutActivity extends MyPolicyActivity {

    @Override
    protected int getPageLayout() {
        return R.layout.activity_my_about;
    }
}
