/*
 * Shows the tips as coloured bubbles in a BubbleLayout, one per entry of the tips string array,
 * and turns a touch on a bubble into navigation. The bubble's text is compared with the five
 * wrapped tips_label strings, and a match selects the corresponding screen through the main
 * activity unless it is already current. touchLocked limits this to one navigation until the
 * bubble layout's own listener sees a touch or the fragment resumes.
 */
package com.melnerex.everlastingmemory;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melnerex.bubbleview.BubbleLayout;
import com.melnerex.bubbleview.BubbleView;

public class TipsFragment extends Fragment {

    /**
     * Set by the first bubble touch so the remaining events of that gesture and later touches do
     * not navigate again.
     */
    boolean touchLocked = false;

    /**
     * Finds the menu item whose id equals the screen's ordinal and routes it through the
     * activity's normal selection handler, skipping it when that item is already current.
     */
    private void selectMenuFeature(NavigationMenu.Screen screen) {
        NavigationHelper navigator = AppState.INSTANCE.getMainActivity().getNavigator();
        MenuItem item = navigator.getNavigationView().getMenu().findItem(screen.ordinal());
        if(!navigator.getCurrentMenuItem().equals(item)) {
            AppState.INSTANCE.getMainActivity().onNavigationItemSelected(item);
        }
    }

    /**
     * Breaks a label once, at the first space at or after index length - maxLength, leaving fewer
     * than maxLength characters on the second line; a 30-character label with spaces at 13 and 19
     * breaks at 19, giving the first 20 characters (trailing space kept), a newline and the last
     * 10. With no such space indexOf gives -1, so the result is a newline followed by the whole
     * label; a label shorter than maxLength breaks at its first space.
     */
    private String wrapLabel(String label, int maxLength) {
        int lastSpacePos = label.indexOf(' ', label.length() - maxLength) + 1;
        String lastWord = label.substring(lastSpacePos);
        String lastLine = label.substring(0, label.length() - lastWord.length());
        return lastLine + '\n' + lastWord;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Clears the lock so returning to this screen accepts a bubble tap again.
        touchLocked = false;
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tips, container, false);

        BubbleLayout bubbleLayout = view.findViewById(R.id.bubbles);

        String[] tips = getResources().getStringArray(R.array.tips);
        TypedArray tipsColors = getResources().obtainTypedArray(R.array.tips_colors);
        TypedArray tipsImages = getResources().obtainTypedArray(R.array.tips_images);

        final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        for (int i = 0; i < tips.length; i++) {
            final BubbleView bubbleView = new BubbleView(AppState.INSTANCE.getAppContext());
            // Wrapped with width 15, the same wrapping the touch listener applies to the labels,
            // so the text comparison can match.
            bubbleView.setText(wrapLabel(tips[i], 15));
            bubbleView.setGravity(Gravity.CENTER);
            bubbleView.setPadding(10, 10, 10, 10);
            bubbleView.setTextColor(Color.WHITE);
            bubbleView.setCircleColor(tipsColors.getColor(i, 0));
            bubbleView.setTextSize(scaledDensity * 8);
            bubbleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(!TipsFragment.this.touchLocked) {
                        TipsFragment.this.touchLocked = true;
                        String tip0 = wrapLabel(getResources().getString(R.string.tips_label0), 15);
                        String tip1 = wrapLabel(getResources().getString(R.string.tips_label1), 15);
                        String tip2 = wrapLabel(getResources().getString(R.string.tips_label2), 15);
                        String tip3 = wrapLabel(getResources().getString(R.string.tips_label3), 15);
                        String tip4 = wrapLabel(getResources().getString(R.string.tips_label4), 15);
                        if (tip0.equals(bubbleView.getText())) {
                            selectMenuFeature(NavigationMenu.Screen.FACE_RECOGNITION);
                        } else if (tip1.equals(bubbleView.getText())) {
                            selectMenuFeature(NavigationMenu.Screen.LOCATION_GUARD);
                        } else if (tip2.equals(bubbleView.getText())) {
                            selectMenuFeature(NavigationMenu.Screen.CALENDAR);
                        } else if (tip3.equals(bubbleView.getText())) {
                            selectMenuFeature(NavigationMenu.Screen.TREE_RELATION);
                        } else if (tip4.equals(bubbleView.getText())) {
                            selectMenuFeature(NavigationMenu.Screen.AGENDA);
                        }
                    }
                    return false;
                }
            });
            bubbleLayout.addBubble(bubbleView);
        }
        // Recycled only after the loop, which reads colours from the array.
        tipsColors.recycle();
        tipsImages.recycle();

        bubbleLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch reaching the layout's listener unlocks bubble navigation; the touch is
                // not consumed.
                TipsFragment.this.touchLocked = false;
                return false;
            }
        });
        AppState.INSTANCE.setBubble(bubbleLayout);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
