/*
 * Plain view drawn as a red bar; its size and place come from the layout params its maker sets.
 */
package view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The line that marks the current time in the day view.
 */
public class CurrentTimeView extends View {

    public CurrentTimeView(Context context) {
        super(context);
        setBackgroundColor(Color.RED);
    }
}
