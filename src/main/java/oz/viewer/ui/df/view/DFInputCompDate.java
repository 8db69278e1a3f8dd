/*
 * Presents a date input made of a month calendar and, when the display pattern contains time
 * letters, a 24-hour time picker, stacked above a confirm button with an optional clear button at
 * the top right. create reads the pattern, the epoch value and the min/max strings from
 * DFDateInterface, then createCalendarView normalizes the pattern, seeds mTime and builds the
 * layout. updateDTPLayout rebuilds the pickers on size changes and carries the current selection
 * through mTime. callOnValueChanged turns the selected day plus the picker hour and minute into
 * epoch milliseconds for setValue, or null when no day is selected.
 */
package oz.viewer.ui.df.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import oz.main.OZStorage;
import oz.materialcalendarview.CalendarDay;
import oz.materialcalendarview.MaterialCalendarView;
import oz.materialcalendarview.OnDateSelectedListener;
import oz.viewer.ui.df.DFUtils;

public class DFInputCompDate extends DFInputCompView implements View.OnClickListener {

    private LinearLayout root;
    private TextView tv;
    /**
     * Replaced by every updateDTPLayout and null until createCalendarView runs, which is why
     * callOnValueChanged checks it first.
     */
    MaterialCalendarView calendar;
    private DatePicker dp;
    private TimePicker tp;
    /**
     * Formats the selected LocalDate into the date half of the string that callOnValueChanged
     * parses.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Null until the first updateDTPLayout; once non-null, a rebuild copies the old pickers' state
     * into mTime before replacing this layout.
     */
    private LinearLayout dateTimePickerLayout = null;

    /**
     * Months are 1-based, because setDate(Calendar) adds 1 to Calendar.MONTH, so the fields can go
     * straight into LocalDate.of.
     */
    class TimeInfo {
        int year, month, day, hour, min;

        @Override
        protected Object clone(){
            TimeInfo clone = new TimeInfo();
            clone.year = this.year;
            clone.month = this.month;
            clone.day = this.day;
            clone.hour = this.hour;
            clone.min = this.min;
            return clone;
        }

        /**
         * Returns a copy clamped down to cmpMax when this year is later, or the year matches and
         * the month is later; for example 2031-05-10 against a max of 2030-12-31 gives 2030-12-31.
         * Hour and minute are always kept from this.
         */
        public TimeInfo cloneMax(TimeInfo cmpMax){
            TimeInfo clone = (TimeInfo) clone();

            if(this.year > cmpMax.year){
                clone.year = cmpMax.year;
                clone.month = cmpMax.month;
                clone.day = cmpMax.day;
            }else if(this.year == cmpMax.year && this.month > cmpMax.month){
                clone.month = cmpMax.month;
                clone.day = cmpMax.day;
            }else if(this.year == mMaxTime.year && this.month > cmpMax.month && this.day > cmpMax.day){
                clone.day = cmpMax.day;
            }

            return clone;
        }

        /**
         * The pattern comes from getMinMaxPattern, so a "MM/dd/yyyy" string parses whatever
         * mPattern holds; hour and minute are reset to zero.
         */
        public void setDate(String date){
            String pattern = getMinMaxPattern(date);
            int[] tmp = splitDate(date, pattern);
            this.year = tmp[0];
            this.month = tmp[1];
            this.day = tmp[2];
            this.hour = 0;
            this.min = 0;
        }

        public void setDate(Calendar cal){
            this.year = cal.get(Calendar.YEAR);
            this.month = cal.get(Calendar.MONTH) + 1;
            this.day = cal.get(Calendar.DAY_OF_MONTH);
            this.hour = 0;
            this.min = 0;
        }

        public void setDateTime(Calendar cal){
            setDate(cal);
            this.hour = cal.get(Calendar.HOUR_OF_DAY);
            this.min = cal.get(Calendar.MINUTE);
        }

        /**
         * Always yields the last millisecond of the stored day in the default time zone, or null
         * if parsing fails. Unpadded fields such as 2024-3-7 still parse, because SimpleDateFormat
         * ignores the count of numeric pattern letters when parsing.
         */
        public Date toDate(){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

            try {
                Date date = format.parse(this.year + "-" + this.month + "-" + this.day + " " + "23:59:59.999");
                return date;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    private static final String TEXT_RES_EMPTY_MSG = "datetimepicker.empty.msg";

    private boolean mIsCaptionEmpty;
    boolean mIsAllowEmpty;
    /**
     * Epoch milliseconds from getDateValue; setComponentText converts it into mTime.
     */
    private long mDate;
    private String mPattern;

    /**
     * True when the normalized pattern has time letters; decides whether the time picker is
     * attached and whether mTime keeps hour and minute.
     */
    private boolean mTimePicker;

    private boolean isClickedDateTimePicker;
    private TimeInfo mTime = new TimeInfo();
    private TimeInfo mMinTime = new TimeInfo();
    /**
     * Bounds taken from getMinDate and getMaxDate in create, then applied as the calendar's
     * minimum and maximum dates.
     */
    TimeInfo mMaxTime = new TimeInfo();

    public interface DFDateInterface extends DFInputCompInterface{
        boolean isCaptionEmpty();
        boolean isAllowEmpty();
        String getPattern();
        long getDateValue();
        String getMinDate();
        String getMaxDate();
        int getItemWidth();
        int getItemHeight();
    }

    public DFInputCompDate(Context context, DFDateInterface dfInterface) {
        super(context, dfInterface);
    }

    private DFDateInterface getInterface(){
        return (DFDateInterface)getDFInterface();
    }

    @Override
    protected void create(int width, int height) {

        // mPattern has to be set before the two setDate calls below, because getMinMaxPattern
        // falls back to it for any string that isn't in MM/dd/yyyy form.
        mPattern = getInterface().getPattern();
        mDate = getInterface().getDateValue();
        mMinTime.setDate(getInterface().getMinDate());
        mMaxTime.setDate(getInterface().getMaxDate());
        mIsCaptionEmpty = getInterface().isCaptionEmpty();
        mIsAllowEmpty = getInterface().isAllowEmpty();

        createCalendarView();
    }

    final String getMinMaxPattern(String date){
        String minMaxPattern = "";

        // For example "03/15/2024" matches and is read as month 3, day 15, while "2024-03-15"
        // falls through to the component pattern.
        if(date.matches("^[0-9]{2}/[0-9]{2}/[0-9]{4}$")){
            minMaxPattern = "MM/dd/yyyy";
        }else{
            minMaxPattern = mPattern;
        }

        return minMaxPattern;
    }

    /**
     * Allows the embedded calendar only when the picker range covers at least 14 days (14 ×
     * 86,400,000 ms). When a time picker is also shown, small devices are refused, and on other
     * devices the calendar is shrunk to 200dp tall with four weeks shown; any failure there is
     * ignored.
     */
    private boolean ableUseCalendar(){
        boolean ableUse = false;
        long maxMin = dp.getMaxDate() - dp.getMinDate();

        if(maxMin >= 86400000L * 14){
            ableUse = true;
            if(mTimePicker){

                if(OZStorage.isSmallDevice(getContext())){
                    ableUse = false;
                }else{
                    try{
                        CalendarView cv = dp.getCalendarView();
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)cv.getLayoutParams();
                        lp.height = OZStorage.DpToPx(getContext(), 200, false);
                        cv.setLayoutParams(lp);
                        cv.setShownWeekCount(4);
                    }
                    catch(Exception e){
                    }
                }
            }
        }

        return ableUse;
    }

    private void setUseCalendar(){
        try{
            dp.setCalendarViewShown(ableUseCalendar());
        }
        catch(Exception e){

        }
    }

    /**
     * If the end-of-day maximum falls before the minimum, both are replaced with the fixed span
     * 1753-01-01 to 9998-12-31.
     */
    private void setDatePickerMinMax(){
        Date maxDate = mMaxTime.toDate();
        Date minDate = mMinTime.toDate();

        if(maxDate.getTime() < minDate.getTime()){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            try {
                maxDate = format.parse("9998-12-31 23:59:59.999");
                minDate = format.parse("1753-01-01 00:00:00.000");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        dp.setMaxDate(maxDate.getTime());
        dp.setMinDate(minDate.getTime());
    }

    /**
     * Quoted literals are removed first so that letters inside them don't count, and an unclosed
     * quote drops the rest of the pattern. For example "yyyy-MM-dd 'at' HH:mm" keeps HH:mm and
     * reports true, while "yyyy'h'MM" becomes "yyyyMM" and reports false. The STRING check is
     * needed because that word contains S.
     */
    private boolean isExistTimePattern(String pattern){
        boolean isExist = false;
        StringBuilder sb = new StringBuilder(pattern);
        int openIdx = -1;
        int closeIdx = -1;

        // strip quoted literals before looking for time letters
        do{
            openIdx = sb.indexOf("'");
            if(openIdx > -1){
                closeIdx = sb.indexOf("'", openIdx + 1);

                if(closeIdx > -1){
                    sb.delete(openIdx, closeIdx + 1);
                }else{
                    sb.delete(openIdx, sb.length());
                }
            }
        }while(openIdx > -1 && closeIdx > -1);

        pattern = sb.toString();

        if(!pattern.equalsIgnoreCase("STRING")){
            if(pattern.indexOf("H") >= 0 || pattern.indexOf("h") >= 0 || pattern.indexOf("m") >= 0 || pattern.indexOf("S") >= 0 || pattern.indexOf("s") >= 0){
                isExist = true;
            }
        }

        return isExist;
    }

    /**
     * Strips a "date_", "d_" or "D_" prefix, then maps "STRING" and patterns starting with "ggge"
     * or "ge" to "yyyy-MM-dd". For example "d_yyyy/MM/dd HH:mm" becomes "yyyy/MM/dd HH:mm" and
     * turns the time picker on. mTime is then filled from mDate in the default time zone.
     */
    private void setComponentText(){
        if(mPattern.startsWith("date_")){
            mPattern = mPattern.substring(5);
        }else if(mPattern.startsWith("d_") || mPattern.startsWith("D_")){
            mPattern = mPattern.substring(2);
        }else if("STRING".equals(mPattern)){
            mPattern = "yyyy-MM-dd";
        }

        if(mPattern.startsWith("ggge") || mPattern.startsWith("ge")){
            mPattern = "yyyy-MM-dd";
        }

        mTimePicker = isExistTimePattern(mPattern) ? true : false;

        Date d = new Date(mDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        if(mTimePicker){
            mTime.setDateTime(cal);
        }else{
            mTime.setDate(cal);
        }
    }

    /**
     * The day last chosen by a tap; when empty values are allowed, a second tap on the same day
     * deselects it.
     */
    CalendarDay oldCalendarDay = null;
    private Button mResetButton;




    /**
     * setComponentText must run first, because updateDTPLayout builds the calendar and time picker
     * from mTime and mTimePicker. The clear button goes on this view rather than on root, and only
     * when empty values are allowed; its clicks reach onClick.
     */
    private void createCalendarView(){
        setComponentText();

        root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);


        // Inserts the pickers at index 0, so the confirm button added next ends up below them.
        updateDTPLayout();
        root.addView(createConfirmBtn(root));

        addView(root);

        if(mIsAllowEmpty) {
            mResetButton = new DFClearButton.Builder(this).setOnClickListener(this)
                    .setSizeDP(DP_CLEAR_BTN_L)
                    .setLayoutGravity(Gravity.RIGHT | Gravity.TOP)
                    .setLayoutMarginRightDP(DP_CLEAR_BTN_MARGIN)
                    .setLayoutMarginTopDP(DP_CLEAR_BTN_MARGIN)
                    .create();
            addView(mResetButton);
        }
    }

    @Override
    protected void updateSizeChanged(int width, int height) {
        updateDTPLayout();
    }

    /**
     * On a rebuild, the selected day and the picker hour and minute are saved into mTime before
     * the old layout is removed. An empty selection is remembered, because createCalendar always
     * reselects mTime's day and the selection has to be cleared again afterwards. Portrait stacks
     * the calendar above the time picker and landscape puts them side by side.
     */
    private void updateDTPLayout(){
        boolean keepEmpty = false;
        if(dateTimePickerLayout != null){
            // keep the current selection so the rebuilt pickers show it
            CalendarDay selected = calendar.getSelectedDate();
            if(selected != null){
                mTime.year = selected.getDate().getYear();
                mTime.month = selected.getDate().getMonthValue();
                mTime.day = selected.getDate().getDayOfMonth();
            }else{
                keepEmpty = true;
            }
            mTime.hour = tp.getCurrentHour();
            mTime.min = tp.getCurrentMinute();
            root.removeView(dateTimePickerLayout);
        }

        boolean isMobile = DFUtils.isMobile(getContext());

        dateTimePickerLayout = new LinearLayout(getContext());
        int orientation = getResources().getConfiguration().orientation;
        if( orientation == Configuration.ORIENTATION_PORTRAIT)
            dateTimePickerLayout.setOrientation(LinearLayout.VERTICAL);
        else if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            dateTimePickerLayout.setOrientation(LinearLayout.HORIZONTAL);


        createCalendar();
        if(keepEmpty){
            calendar.clearSelection();
            oldCalendarDay = null;
        }

        LinearLayout.LayoutParams llp;
        int size = 0;

        int width = this.getInterface().getItemWidth();
        int height = this.getInterface().getItemHeight();

        // The calendar is square. For a wide item the height is multiplied by 3 (when
        // DFUtils.isMobile is true) or by 2, then divided by 5; for example 800×300 on mobile
        // gives 900/5 = 180. For a tall item it is three quarters of the width on mobile and half
        // otherwise; for example 400×600 gives 300.
        if(width > height) {
            if(isMobile) {
                height *= 3;
            } else {
                height *= 2;
            }

            size = height / 5;
        } else {
            if(isMobile)
                size = (width * 3) / 4;
            else
                size = width / 2;
        }

        llp = new LinearLayout.LayoutParams(size, size);
        dateTimePickerLayout.addView(calendar, llp);

        // The time picker is always created, because onClick and callOnValueChanged read tp, but
        // createTimePicker attaches it only when mTimePicker is set.
        createTimePicker();

        root.addView(dateTimePickerLayout, 0);
    }

    private void createCalendar(){
        calendar = new MaterialCalendarView(getContext());
        calendar.setShowOtherDates(MaterialCalendarView.SHOW_ALL);
        calendar.setLeftArrow(DFUtils.getImageDrawable(getContext(), 24));
        calendar.setRightArrow(DFUtils.getImageDrawable(getContext(), 25));
        calendar.setOnTouchListener(DFOnTouchListener);

        // LocalDate.of throws on an invalid month or day; the 1-based TimeInfo months match what
        // it expects.
        LocalDate currentPickerDate = LocalDate.of(mTime.year, mTime.month, mTime.day);
        LocalDate minFixedDate = LocalDate.of(mMinTime.year, mMinTime.month, mMinTime.day);
        LocalDate maxFixedDate = LocalDate.of(mMaxTime.year, mMaxTime.month, mMaxTime.day);

        calendar.state().edit()
                .setMinimumDate(minFixedDate)
                .setMaximumDate(maxFixedDate)
                .commit();

        CalendarDay selectedDay = CalendarDay.from(currentPickerDate);
        if (null != selectedDay){
            calendar.setDateSelected(selectedDay, true);
            oldCalendarDay = selectedDay;
        }

        // When empty values are allowed, tapping the day that is already selected (same year,
        // month and day) clears it; any other tap records the new day.
        calendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                if(mIsAllowEmpty){
                    if(oldCalendarDay != null &&(oldCalendarDay.getYear() == date.getYear() && oldCalendarDay.getMonth() == date.getMonth() && oldCalendarDay.getDay() == date.getDay())){
                        oldCalendarDay = null;
                        calendar.setDateSelected(date, false);
                    }else
                        oldCalendarDay = date;
                }
            }
        });
    }

    private void createTimePicker(){
        tp = new TimePicker(getContext(), null, 1);

        tp.setCurrentHour(mTime.hour);
        tp.setCurrentMinute(mTime.min);
        tp.setIs24HourView(true);

        // The internal hour and minute spinners are looked up by framework id so that their text
        // can be recolored white.
        int cHourId = Resources.getSystem().getIdentifier("hour", "id", "android");
        int cMinId = Resources.getSystem().getIdentifier("minute", "id", "android");
        Resources.getSystem().getIdentifier("amPm", "id", "android");

        NumberPicker hour = tp.findViewById(cHourId);
        NumberPicker minute = tp.findViewById(cMinId);

        setNumberPickerTextColor(hour, Color.WHITE);
        setNumberPickerTextColor(minute, Color.WHITE);


        if(mTimePicker) {
            tp.setPadding(OZStorage.padding_10, 0, OZStorage.padding_10, OZStorage.padding_10);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER_VERTICAL;
            dateTimePickerLayout.addView(tp, llp);
        }
    }

    /**
     * For each child, sets the color of the private selector wheel paint (the scrolling numbers)
     * and of the child's text, then invalidates so the picker redraws. A missing or inaccessible
     * field is logged and that child is skipped.
     */
    private void setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            try{
                // the wheel paint is private, so it is reached via reflection
                Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                Paint paint = ((Paint)selectorWheelPaintField.get(numberPicker));
                paint.setColor(color);
                ((EditText)child).setTextColor(color);
                numberPicker.invalidate();
            }
            catch(NoSuchFieldException e){
                Log.w("setNumberPickerTextColor", e);
            }catch(IllegalAccessException e){
                Log.w("setNumberPickerTextColor", e);
            }catch(IllegalArgumentException e){
                Log.w("setNumberPickerTextColor", e);
            }
        }
    }

    /**
     * Returns {year, 1-based month, day, hour, minute}. A pattern containing yy, MM and dd is used
     * as given; any other pattern becomes "yyyy-MM-dd" followed by everything from the first hour
     * or minute letter onward. For example "HH:mm" becomes "yyyy-MM-ddHH:mm".
     */
    final int[] splitDate(String date, String pattern){
        int[] array = new int[5];
        Date dateTime;

        try{
            if(pattern.equalsIgnoreCase("STRING") || (pattern.indexOf("yy") >= 0 && pattern.indexOf("MM") >= 0 && pattern.indexOf("dd") >= 0)){
            }else{
                int hm_h_idx = -1;
                int hm_m_idx = -1;
                if(pattern.indexOf("H") == -1){
                    hm_h_idx = pattern.indexOf("h");
                    hm_m_idx = pattern.indexOf("m");
                }else{
                    hm_h_idx = pattern.indexOf("H");
                    hm_m_idx = pattern.indexOf("m");
                }

                // Math.min returns -1 when either letter is missing; for example "MM/dd HH" has no
                // m, so it falls back to plain "yyyy-MM-dd".
                int timePatternIndex = Math.min(hm_h_idx, hm_m_idx);
                if(timePatternIndex != -1){
                    String timePattern = pattern.substring(timePatternIndex);
                    if(!"".equals(timePattern)){
                        pattern = "yyyy-MM-dd" + timePattern;
                    }else{
                        pattern = "yyyy-MM-dd";
                    }
                }else{
                    pattern = "yyyy-MM-dd";
                }
            }

            SimpleDateFormat format = new SimpleDateFormat(pattern, OZStorage.getViewerLocale());

            // An empty string gives the current time.
            if(!"".equals(date))
                dateTime = format.parse(date);
            else
                dateTime = new Date();
        }
        catch(Exception e){
            // Reached when the pattern is illegal (for example "STRING", since T is not a
            // SimpleDateFormat letter) or the text doesn't parse. It retries with "yyyy-MM-dd" and
            // falls back to the current time.
            Log.e("OZViewer", "Not supported pattern : " + e.getLocalizedMessage());

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", OZStorage.getViewerLocale());
            try {
                dateTime = format.parse(date);
            } catch (ParseException e1) {
                Log.e("OZViewer", "Not supported text : " + e1.getLocalizedMessage());
                dateTime = new Date();
            }
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTime);

        int curYear = cal.get(Calendar.YEAR);
        // Converted to 1-based to match TimeInfo.
        int curMonth = (cal.get(Calendar.MONTH) + 1);
        int curDay = cal.get(Calendar.DAY_OF_MONTH);
        int curHour = cal.get(Calendar.HOUR_OF_DAY);
        int curMin = cal.get(Calendar.MINUTE);

        array[0] = curYear;
        array[1] = curMonth;
        array[2] = curDay;
        array[3] = curHour;
        array[4] = curMin;

        return array;
    }

    @Override
	public void onClick(View view) {
		calendar.clearSelection();
        tp.setCurrentHour(0);
        tp.setCurrentMinute(0);
	}

    @Override
    public void callOnValueChanged() {
        if(calendar == null){
            super.callOnValueChanged();
            return;
        }

        CalendarDay selected_day = calendar.getSelectedDate();
        if(selected_day != null)
        {
            String pickerDate = FORMATTER.format(selected_day.getDate());

            java.util.Calendar cal = Calendar.getInstance();
            Date currentDate = cal.getTime();

            // Seconds come from the current clock, not from the picker, and are not zero-padded;
            // "ss" still parses a single digit.
            int sec = currentDate.getSeconds();
            String pickerTime = String.format("%s:%s:%d", String.format("%02d", tp.getCurrentHour()), String.format("%02d", tp.getCurrentMinute()), sec);
            String dateTime = String.format("%s %s", pickerDate, pickerTime);

            Date dateTime2;

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                dateTime2 = format.parse(dateTime);
            } catch (ParseException e1) {
                Log.e("OZViewer", "Not supported pattern(confirm) : " + e1.getLocalizedMessage());
                dateTime2 = new Date();
            }

            String selected_day_long = String.valueOf(dateTime2.getTime());
            setValue(selected_day_long);
        }
        else
        {
            setValue(null);
        }

        super.callOnValueChanged();
    }

    @Override
    protected void updateInternal(boolean bDataSrc) {

        if(bDataSrc){
            TimeInfo getTime = new TimeInfo();
            getTime.setDate(getValue().toString());

            LocalDate currentPickerDate = LocalDate.of(getTime.year, getTime.month, getTime.day);

            CalendarDay selectedDay = CalendarDay.from(currentPickerDate);
            calendar.clearSelection();
            if (null != selectedDay){
                calendar.setDateSelected(selectedDay, true);
            }
        }
    }
}
