/*
 * Builds the cell's whole content in the constructor. The three sizes are read once from resources
 * and stored. A fixed-width label goes at the top left, and the separator starts to its right at
 * the label's vertical middle. The getters return the stored sizes so other code can line up with
 * the cell.
 */
package view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * One ten-minute row of the day view's time column: the hour label (on whole hours) and a
 * separator line through the middle of the label. Its height is one step of the time-to-pixel
 * rule.
 */
public class HourCell extends FrameLayout {
    private final float hourTextWidth;
    private final float hourTextHeight;
    private final float separateHeight;

    public HourCell(Context context, int hour, int minute) {
        super(context);
        Resources res = getResources();
        hourTextWidth = res.getDimension(DimenRes.HOUR_TEXT_WIDTH);
        hourTextHeight = res.getDimension(DimenRes.HOUR_TEXT_HEIGHT);
        separateHeight = res.getDimension(DimenRes.SEPARATOR_HEIGHT);
        // LinearLayout params, because the cells stack in a vertical column with each cell one
        // step tall.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                res.getDimensionPixelSize(DimenRes.PIXELS_PER_HOUR)));

        TextView hourText = new TextView(context);
        hourText.setGravity(Gravity.CENTER);
        hourText.setTextSize(11);
        // Cells off the hour keep an empty label of the same width, so their separators line up
        // with the hourly ones.
        if (minute == 0) {
            // Locale.US keeps ASCII digits on any device; hour 7 gives "07:00".
            hourText.setText(String.format(Locale.US, "%02d:00", hour));
        }
        addView(hourText, new LayoutParams((int) hourTextWidth, (int) hourTextHeight));

        View separator = new View(context);
        // Hour lines are darker than the ten-minute ones.
        separator.setBackgroundColor(minute == 0 ? Color.GRAY : Color.LTGRAY);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) separateHeight);
        params.leftMargin = (int) hourTextWidth;
        params.topMargin = (int) hourTextHeight / 2;
        addView(separator, params);
    }

    public float getHourTextWidth() {
        return hourTextWidth;
    }

    public float getHourTextHeight() {
        return hourTextHeight;
    }

    public float getSeparateHeight() {
        return separateHeight;
    }
}
