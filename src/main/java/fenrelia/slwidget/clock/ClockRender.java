/*
 * Draws the clock widget as two bitmaps: one with the hour and minute text side by side and
 * top-aligned, and one with a formatted date line. Each create method stores the given date in the
 * shared field, measures its text with lazily built paints, and reuses its bitmap and canvas
 * unless the new measurement outgrows them. The date layout reads hoursBounds, which the last time
 * render filled in, so createBitmapTime should run first.
 */
package fenrelia.slwidget.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.TypedValue;

import java.util.Date;

public class ClockRender {
    private Bitmap timeBitmap;
    private Bitmap dateBitmap;
    private Paint datePaint;
    private Paint hoursPaint;
    private Paint minutesPaint;
    private Rect hoursBounds = new Rect();
    private Rect minutesBounds = new Rect();
    private Rect dateBounds = new Rect();

    private Canvas timeCanvas;
    private Canvas dateCanvas;

    protected Context context;
    private Date date;
    private String minutesText;

    float scale;

    public ClockRender(final Context context) {
        this.context = context;

        TypedValue value = new TypedValue();
        // The scale dimen resource is read as a raw float, with references resolved, and
        // multiplies all three text sizes.
        context.getResources().getValue(R.dimen.scale, value, true);
        scale = value.getFloat();
    }

    public Bitmap createBitmapTime(final int w, final int h, final Date date) {
        this.date = date;
        if (getMinuteText().equals(minutesText))
            return timeBitmap;

        final String hours = getHoursText();
        final String minutes =  getMinuteText();

        final int spaceTop = tool.dpToPx(16);
        final int spaceLeft = tool.dpToPx(16);
        final int spaceTimeMin = tool.dpToPx(6);

        initHoursPaint();
        initMinutesPaint();
        hoursPaint.getTextBounds(hours, 0, hours.length(), hoursBounds);
        minutesPaint.getTextBounds(minutes, 0, minutes.length(), minutesBounds);

        final int bitmapWidthPx = spaceLeft + hoursBounds.right + spaceTimeMin + minutesBounds.right;
        // Height is the top margin plus the hour text's height plus its descent below the
        // baseline.
        final int bitmapHeightPx = spaceTop + hoursBounds.bottom + hoursBounds.height();

        // Bitmaps only grow. A smaller measurement keeps the old bitmap and clears it instead of
        // allocating a new one.
        if (timeBitmap == null
                || bitmapWidthPx > timeBitmap.getWidth()
                || bitmapHeightPx > timeBitmap.getHeight()) {
            // The 5% slack in each dimension lets slightly wider text later fit without another
            // allocation.
            timeBitmap = Bitmap.createBitmap((int) (bitmapWidthPx * 1.05f), (int) (bitmapHeightPx * 1.05f), Bitmap.Config.ARGB_8888);
            timeCanvas = new Canvas(timeBitmap);
        } else {
            timeCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        // The top bound is negative, so subtracting it moves the baseline down until the glyph
        // tops reach the margin. Both strings are also lifted by the minutes' descent, which keeps
        // their tops aligned.
        timeCanvas.drawText(hours, spaceLeft - hoursBounds.left, spaceTop - hoursBounds.top - minutesBounds.bottom, hoursPaint);
        // The minutes start after the hours' right edge plus the gap, and share the hours' offset.
        timeCanvas.drawText(minutes, spaceLeft - hoursBounds.left + spaceTimeMin + hoursBounds.right, spaceTop - minutesBounds.top - minutesBounds.bottom, minutesPaint);
        return timeBitmap;
    }

    private void initMinutesPaint() {
        if (minutesPaint == null) {
            minutesPaint = new Paint();
            // Minutes use 42dp times scale in a light face. The paint and its typeface are built
            // only on the first call and then reused.
            final int textSize = tool.dpToPx(42 * scale);
            minutesPaint.setAntiAlias(true);
            minutesPaint.setTextAlign(Paint.Align.LEFT);
            minutesPaint.setColor(Color.WHITE);
            minutesPaint.setTextSize(textSize);
            minutesPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "robotolight.ttf"));
        }
    }

    private void initHoursPaint() {
        if (hoursPaint == null) {
            hoursPaint = new Paint();
            // Hours use 92dp times scale in a thin face, more than twice the minute size.
            final int textSize = tool.dpToPx(92 * scale);
            hoursPaint.setAntiAlias(true);
            hoursPaint.setTextAlign(Paint.Align.LEFT);
            hoursPaint.setColor(Color.WHITE);
            hoursPaint.setTextSize(textSize);
            hoursPaint
                    .setTypeface(Typeface.createFromAsset(context.getAssets(), "robotothin.ttf"));
        }
    }

    public Bitmap createBitmapDate(final int w, final int h, final Context context, final Date date) {
        this.date = date;
        final String txtDate = getDateText();

        final int spaceTop = tool.dpToPx(10);
        final int spaceLeft = tool.dpToPx(16);

        initDatePaint();
        datePaint.getTextBounds(txtDate, 0, txtDate.length(), dateBounds);

        // hoursBounds comes from the last createBitmapTime call. Before any such call it is an
        // empty Rect and adds 0.
        final int bitmapWidthPx = hoursBounds.left + spaceLeft + dateBounds.left + dateBounds.width() + spaceLeft;
        final int bitmapHeightPx = spaceTop + dateBounds.bottom + dateBounds.height() + spaceTop;

        if (dateBitmap == null
                || bitmapWidthPx > dateBitmap.getWidth()
                || bitmapHeightPx > dateBitmap.getHeight()) {
            dateBitmap = Bitmap.createBitmap((int) (bitmapWidthPx * 1.05f), (int) (bitmapHeightPx * 1.05f), Bitmap.Config.ARGB_8888);
            dateCanvas = new Canvas(dateBitmap);
        } else {
            dateCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        // The baseline sits one text height below the top margin.
        dateCanvas.drawText(txtDate, spaceLeft - dateBounds.left, spaceTop + dateBounds.height(), datePaint);
        return dateBitmap;
    }

    private void initDatePaint() {
        if (datePaint == null) {
            datePaint = new Paint();
            final int textSize = tool.dpToPx(14.0f * scale);
            datePaint.setAntiAlias(true);
            datePaint.setTextSize(textSize);
            // Alpha 127 of 255 makes the date half-transparent white, dimmer than the time.
            datePaint.setColor(Color.argb(127, 255, 255, 255));
            datePaint.setTextAlign(Paint.Align.LEFT);
            datePaint.setTypeface(Typeface.DEFAULT);
        }
    }

    private String getHoursText() {
        // The device's 24-hour setting chooses the "kk" pattern; otherwise the two-digit 12-hour
        // "hh" is used.
        if (DateFormat.is24HourFormat(context))
            return DateFormat.format("kk", date).toString();

        return DateFormat.format("hh", date).toString();
    }

    private String getDateText() {
        // The date pattern comes from a string resource, so each locale can supply its own.
        final String dateFormat = context.getResources().getString(R.string.simple_date_format);
        return DateFormat.format(dateFormat, date).toString();
    }

    private String getMinuteText() {
        // The colon is part of the minute text, so the minutes paint measures and draws it.
        return DateFormat.format(":mm", date).toString();
    }
}
