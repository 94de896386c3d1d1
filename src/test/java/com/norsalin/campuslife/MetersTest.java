/*
 * Robolectric tests of the room's water meters, electricity meters and air conditioners, each
 * driven from the home screen. open logs in, clicks the named tool, starts the resulting screen
 * and waits for its first data. The tests then assert on list rows, toasts and charts.
 * assertTierBars changes the server's tier data and reopens the screen to check the fill levels.
 * assertMonthDetail and assertLatestMinuteShown are shared by the water, electricity and
 * air-conditioner record screens. pass advances the main looper's clock, because the remote sends
 * its commands after delays.
 */
package com.norsalin.campuslife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.gson.JsonArray;
import com.norsalin.campuslife.activity.AircControlActivity;
import com.norsalin.campuslife.activity.AircRecordActivity;
import com.norsalin.campuslife.activity.ControlElecActivity;
import com.norsalin.campuslife.activity.ControlWaterActivity;
import com.norsalin.campuslife.activity.ElecDetailsActivity;
import com.norsalin.campuslife.activity.MainActivity;
import com.norsalin.campuslife.activity.RecordAircElecActivity;
import com.norsalin.campuslife.activity.RecordElecActivity;
import com.norsalin.campuslife.activity.RecordWaterActivity;
import com.norsalin.campuslife.activity.WaterDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.time.Duration;

/** J18-J29: water and electricity meters, air conditioners (room 1号楼101 of the seeded user). */
public class MetersTest extends AppTest {
    @Test
    public void waterOverviewSumsTheRoomsMeters() {
        ControlWaterActivity water = open("水控", ControlWaterActivity.class);
        // The hot water meter is listed first and the cold one second.
        assertEquals("热水表", text(row(water, R.id.control_water_list, 0, 2), R.id.item_name));
        assertEquals("冷水表", text(row(water, R.id.control_water_list, 1, 2), R.id.item_name));
        // The tier label for the current usage is expected to be the second tier.
        assertEquals("第二阶梯", text(water, R.id.control_water_second_text));
        assertUsageIsRowsSum(water, R.id.control_water_list);
    }

    @Test
    public void waterBarsFillEachTierAndRowsShowThePickedMonth() {
        // assertTierBars returns the reopened screen, so the spinner and rows below belong to the
        // screen with the edited tiers.
        ControlWaterActivity water = assertTierBars("water", open("水控", ControlWaterActivity.class), R.id.control_water_list);
        Spinner spinner = (Spinner) water.findViewById(R.id.control_elec_spinner);
        String usage = text(water, R.id.user_bill_out);
        // Choosing another month reloads the data. Waiting for the top usage to change shows that
        // the reload has arrived before the rows are read.
        spinner.setSelection(1);
        waitFor(() -> !text(water, R.id.user_bill_out).equals(usage));
        // A row's month is shown without the 月 suffix that the spinner label carries, so the
        // suffix is added before comparing.
        assertEquals(spinner.getItemAtPosition(1).toString(), text(row(water, R.id.control_water_list, 0, 2), R.id.item_month) + "月");
    }

    @Test
    public void waterMeterClosesAndOpens() {
        ControlWaterActivity water = open("水控", ControlWaterActivity.class);
        // Closing the first meter gives a success toast, then its state turns to 关阀 and its usage
        // reads 0.0. The second meter stays 开阀.
        assertEquals("水表控制成功", clickToast(row(water, R.id.control_water_list, 0, 2).findViewById(R.id.close)));
        waitFor(() -> text(row(water, R.id.control_water_list, 0, 2), R.id.state_text).equals("关阀"));
        assertEquals("0.0", text(row(water, R.id.control_water_list, 0, 2), R.id.item_hdused));
        assertEquals("开阀", text(row(water, R.id.control_water_list, 1, 2), R.id.state_text));
        // Opening the same meter again must restore the 开阀 state.
        clickToast(row(water, R.id.control_water_list, 0, 2).findViewById(R.id.open));
        waitFor(() -> text(row(water, R.id.control_water_list, 0, 2), R.id.state_text).equals("开阀"));
    }

    @Test
    public void waterUsageByYearShowsTappedMonth() {
        ControlWaterActivity water = open("水控", ControlWaterActivity.class);
        water.findViewById(R.id.control_elec_details).performClick();
        RecordWaterActivity record = open(RecordWaterActivity.class);
        // The record screen's meter spinner has one entry for each of the room's two meters.
        assertEquals(2, ((Spinner) record.findViewById(R.id.record_elec_elec)).getCount());
        assertMonthDetail(record, R.id.record_elec_year, R.id.record_elec_barchart, R.id.record_elec_month_date, R.id.record_elec_month_money, R.id.record_elec_list);
    }

    @Test
    public void waterMeterMinuteRecord() {
        ControlWaterActivity water = open("水控", ControlWaterActivity.class);
        // The second row is the cold meter, as the title checked below confirms.
        row(water, R.id.control_water_list, 1, 2).findViewById(R.id.item_record).performClick();
        WaterDetailsActivity details = open(WaterDetailsActivity.class);
        assertEquals("冷水表", text(details, R.id.title));
        assertLatestMinuteShown(details, R.id.elec_details_list, R.id.elec_details_time);
        // Water readings are shown in litres per minute.
        assertTrue(text(details, R.id.elec_details_power).endsWith("L/m"));
    }

    @Test
    public void elecMonthsAreThisAndTheTwoBefore() {
        ControlElecActivity elec = open("电控", ControlElecActivity.class);
        Spinner spinner = (Spinner) elec.findViewById(R.id.control_elec_spinner);
        int first = Integer.parseInt(spinner.getItemAtPosition(0).toString().replace("月", ""));
        // Labels have the form "N月", and the third one must be two months before the first,
        // wrapping across the year: first=1 gives (1+9)%12+1=11, and first=3 gives 12%12+1=1.
        assertEquals((first + 9) % 12 + 1, Integer.parseInt(spinner.getItemAtPosition(2).toString().replace("月", "")));
        String usage = text(elec, R.id.user_bill_out);
        spinner.setSelection(2);
        // The reload is detected by the top usage changing, as on the water screen.
        waitFor(() -> !text(elec, R.id.user_bill_out).equals(usage));
        assertEquals("照明插座", text(row(elec, R.id.control_elec_list, 0, 2), R.id.item_name));
        assertEquals(spinner.getItemAtPosition(2).toString(), text(row(elec, R.id.control_elec_list, 0, 2), R.id.item_month) + "月");
        assertUsageIsRowsSum(elec, R.id.control_elec_list);
    }

    @Test
    public void elecBarsFillEachTier() {
        assertTierBars("elec", open("电控", ControlElecActivity.class), R.id.control_elec_list);
    }

    @Test
    public void elecMeterSwitchesOff() {
        ControlElecActivity elec = open("电控", ControlElecActivity.class);
        // Switching off the second meter gives a success toast and shows 断电 with usage 0.0, while
        // the first meter stays 通电.
        assertEquals("电表控制成功", clickToast(row(elec, R.id.control_elec_list, 1, 2).findViewById(R.id.close)));
        waitFor(() -> text(row(elec, R.id.control_elec_list, 1, 2), R.id.state_text).equals("断电"));
        assertEquals("0.0", text(row(elec, R.id.control_elec_list, 1, 2), R.id.item_hdused));
        assertEquals("通电", text(row(elec, R.id.control_elec_list, 0, 2), R.id.state_text));
    }

    @Test
    public void elecUsageByYearShowsTappedMonth() {
        ControlElecActivity elec = open("电控", ControlElecActivity.class);
        elec.findViewById(R.id.control_elec_details).performClick();
        RecordElecActivity record = open(RecordElecActivity.class);
        assertMonthDetail(record, R.id.record_elec_year, R.id.record_elec_barchart, R.id.record_elec_month_date, R.id.record_elec_month_money, R.id.record_elec_list);
    }

    @Test
    public void elecMeterMinuteRecord() {
        ControlElecActivity elec = open("电控", ControlElecActivity.class);
        row(elec, R.id.control_elec_list, 0, 2).findViewById(R.id.item_record).performClick();
        ElecDetailsActivity details = open(ElecDetailsActivity.class);
        assertEquals("照明插座", text(details, R.id.title));
        assertLatestMinuteShown(details, R.id.elec_details_list, R.id.elec_details_time);
    }

    @Test
    public void aircListShowsEachUnitsState() {
        AircControlActivity airc = open("空调", AircControlActivity.class);
        // On open, the first unit in the list is selected and its state fills the screen.
        assertEquals("开机", text(airc, R.id.airc_control_state_text));
        assertEquals("有人", text(airc, R.id.airc_control_humen_text));
        ((Spinner) airc.findViewById(R.id.airc_control_title)).setSelection(1);
        // The condition holds at once, which gives the selection change one pass through waitFor
        // before it is read.
        waitFor(() -> true);
        assertEquals("客厅空调", ((Spinner) airc.findViewById(R.id.airc_control_title)).getSelectedItem());
        assertEquals("待机", text(airc, R.id.airc_control_state_text));
        assertEquals("28", text(airc, R.id.airc_control_temp));
    }

    @Test
    public void aircRemoteKeepsSettingsAndRefusesWhileClosed() {
        AircControlActivity airc = open("空调", AircControlActivity.class);
        // Choosing cold mode is sent at once and answered with a toast.
        assertEquals("操作成功", clickToast(airc.findViewById(R.id.control_cold)));
        // The remote needs this pause before it accepts the next command.
        pass(2);
        airc.findViewById(R.id.airc_control_plus).performClick();
        airc.findViewById(R.id.airc_control_plus).performClick();
        // Two presses of plus show 18 as the target at once, before anything is sent.
        assertEquals("18", text(airc, R.id.airc_control_temp_to));
        ShadowToast.reset();
        // The temperature command goes out after a one-second delay. The toast was reset first, so
        // the 操作成功 awaited here can only come from that delayed send.
        pass(1);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("操作成功", clickToast(airc.findViewById(R.id.control_close)));
        // Once the remote is closed, mode and temperature buttons are refused with a toast and the
        // target stays at 18.
        assertEquals("请开启遥控后操作", clickToast(airc.findViewById(R.id.control_hot)));
        assertEquals("请开启遥控后操作", clickToast(airc.findViewById(R.id.airc_control_plus)));
        assertEquals("18", text(airc, R.id.airc_control_temp_to));

        // A new screen must restore the saved state: standby, target 18, cold mode highlighted in
        // font_blue, and the remote still closed until control_open is pressed.
        AircControlActivity again = Robolectric.buildActivity(AircControlActivity.class).setup().get();
        waitFor(() -> !text(again, R.id.airc_control_state_text).isEmpty());
        assertEquals("待机", text(again, R.id.airc_control_state_text));
        assertEquals("18", text(again, R.id.airc_control_temp_to));
        assertEquals(app.getResources().getColor(R.color.font_blue), ((TextView) again.findViewById(R.id.control_cold_text)).getCurrentTextColor());
        assertEquals("请开启遥控后操作", clickToast(again.findViewById(R.id.control_hot)));
        assertEquals("操作成功", clickToast(again.findViewById(R.id.control_open)));
    }

    @Test
    public void aircTemperatureWaitsForAUnitAndOutlivesItsScreen() {
        login(PHONE, PASSWORD);
        AircControlActivity airc;
        synchronized (server) {
            // the list of units has not come yet, so no unit is selected
            airc = Robolectric.buildActivity(AircControlActivity.class).setup().get();
            String temp = text(airc, R.id.airc_control_temp_to);
            // No unit is selected yet, so pressing plus must leave the target temperature
            // unchanged.
            airc.findViewById(R.id.airc_control_plus).performClick();
            assertEquals(temp, text(airc, R.id.airc_control_temp_to));
        }
        // Once the block releases the server, the unit list arrives and fills in the state text.
        waitFor(() -> !text(airc, R.id.airc_control_state_text).isEmpty());
        airc.findViewById(R.id.control_cold).performClick();
        // These two presses queue delayed messages on the delayHandler and the tempHandler.
        airc.findViewById(R.id.airc_control_plus).performClick();
        // the screen is left and collected before its delayed messages fire
        for (String handler : new String[]{"delayHandler", "tempHandler"})
            ((WeakReference<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(airc, handler), "weakReference")).clear();
        // Both handlers' messages fire with cleared references. The test passes only if that runs
        // without throwing.
        pass(2);
    }

    @Test
    public void aircMinuteRecord() {
        AircControlActivity airc = open("空调", AircControlActivity.class);
        airc.findViewById(R.id.airc_control_details).performClick();
        AircRecordActivity record = open(AircRecordActivity.class);
        waitFor(() -> ((ViewGroup) record.findViewById(R.id.airc_record_list)).getChildCount() > 0);
        ViewGroup list = (ViewGroup) record.findViewById(R.id.airc_record_list);
        // The record list holds thirty readings.
        assertEquals(30, list.getChildCount());
        // the chart marks its 20th point, the list starts with the newest
        assertEquals(text(list.getChildAt(10), R.id.item_time).substring(6), text(record, R.id.airc_record_time));
        assertEquals(text(list.getChildAt(10), R.id.item_temp) + "℃", text(record, R.id.airc_record_temp));
    }

    @Test
    public void aircUsageByYearShowsTappedMonth() {
        AircControlActivity airc = open("空调", AircControlActivity.class);
        airc.findViewById(R.id.airc_control_record).performClick();
        RecordAircElecActivity record = open(RecordAircElecActivity.class);
        assertEquals(2, ((Spinner) record.findViewById(R.id.record_airc_elec_airc)).getCount());
        assertMonthDetail(record, R.id.record_airc_elec_year, R.id.record_airc_elec_barchart, R.id.record_airc_elec_month_date, R.id.record_airc_elec_month_money, R.id.record_airc_elec_list);
    }

    /** Logs in, taps the home tool named name and starts the screen it opens, waiting for its first reply. */
    private <T extends Activity> T open(String name, Class<T> screen) {
        // Each call logs in again, so open needs no earlier setup in the test.
        login(PHONE, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tool = tool(main, name);
        // Started activities are cleared so that the next one taken is the one this tool click
        // starts.
        shadowOf(app).clearNextStartedActivities();
        tool.performClick();
        T activity = open(screen);
        // Water and electricity screens are ready once their first meter row is there. Any other
        // screen is treated as the air-conditioner screen and waits for its two units.
        int list = screen == ControlWaterActivity.class ? R.id.control_water_list : screen == ControlElecActivity.class ? R.id.control_elec_list : 0;
        if (list != 0)
            row(activity, list, 0, 2);
        else
            waitFor(() -> ((Spinner) activity.findViewById(R.id.airc_control_title)).getCount() == 2);
        return activity;
    }

    /** With the tiers set around this month's usage u (the second from u/2 to 2.5u, the third from 2.5u), the screen opened again shows the second bar a quarter full and the third empty. */
    private <T extends Activity> T assertTierBars(String meter, T screen, int list) {
        // Worked example with u=10: the second tier runs from 5 to 25 and the third starts at 25.
        // Usage 10 fills (10-5)/(25-5)=0.25 of the second bar, which is level 2500 on the
        // drawable's 0 to 10000 scale, and leaves the third at 0.
        double used = Double.parseDouble(text(screen, R.id.user_bill_out));
        JsonArray tiers = server.data(meter).getAsJsonArray("tiers");
        tiers.get(1).getAsJsonObject().addProperty("bgscope", String.valueOf(used / 2));
        tiers.get(1).getAsJsonObject().addProperty("edscope", String.valueOf(used * 2.5));
        tiers.get(2).getAsJsonObject().addProperty("bgscope", String.valueOf(used * 2.5));
        // The screen reads the tiers only when it loads, so a fresh instance of the same class is
        // built to see the edits.
        T again = Robolectric.buildActivity((Class<T>) screen.getClass()).setup().get();
        row(again, list, 0, 2);
        // A tolerance of 2 absorbs rounding in the level computation.
        assertEquals(2500, ((ImageView) again.findViewById(R.id.second)).getDrawable().getLevel(), 2);
        assertEquals(0, ((ImageView) again.findViewById(R.id.third)).getDrawable().getLevel());
        return again;
    }

    /** The month's usage shown on top is the sum of the meter rows' usage. */
    private static void assertUsageIsRowsSum(Activity screen, int list) {
        double sum = 0;
        // Each row's usage is parsed from its item_hdused_1 text.
        for (int i = 0; i < 2; i++)
            sum += Double.parseDouble(text(row(screen, list, i, 2), R.id.item_hdused_1));
        // Shown values are rounded, so the sum may differ from the top figure by up to 0.011.
        assertEquals(sum, Double.parseDouble(text(screen, R.id.user_bill_out)), 0.011);
    }

    /** The newest month's detail is shown first; a tapped bar shows its own month, its days adding up to its total. */
    private static void assertMonthDetail(Activity record, int yearSpinner, int chart, int month, int total, int days) {
        waitFor(() -> !text(record, month).isEmpty());
        String year = ((Spinner) record.findViewById(yearSpinner)).getSelectedItem().toString();
        BarChart bars = (BarChart) record.findViewById(chart);
        // The detail shown first is the last month on the x axis, labelled year-month.
        assertEquals(year + "-" + bars.getData().xVals.get(bars.getData().xVals.size() - 1), text(record, month));
        ViewGroup list = (ViewGroup) record.findViewById(days);
        // Summing the day rows must give the month's total, within the same rounding tolerance.
        assertTrue(list.getChildCount() > 0);
        double sum = 0;
        for (int i = 0; i < list.getChildCount(); i++)
            sum += Double.parseDouble(text(list.getChildAt(i), R.id.item_elec));
        assertEquals(sum, Double.parseDouble(text(record, total)), 0.011);
        // Highlighting x index 0 with the callback on acts like tapping the first bar, which must
        // switch the detail to that year's January.
        bars.highlightValue(new Highlight(0, 0), true);
        waitFor(() -> text(record, month).equals(year + "-01"));
    }

    /** The list holds each minute's reading, newest first, and the chart starts on the newest. */
    private static void assertLatestMinuteShown(Activity details, int listId, int time) {
        // The list fills asynchronously, so the test waits for its first row before reading it.
        waitFor(() -> ((ViewGroup) details.findViewById(listId)).getChildCount() > 0);
        ViewGroup list = (ViewGroup) details.findViewById(listId);
        assertEquals(30, list.getChildCount());
        // The newest reading is row 0. Its time without the first six characters is what the chart
        // shows on open.
        assertEquals(text(list.getChildAt(0), R.id.item_time).substring(6), text(details, time));
    }

    /** Lets the given seconds pass on the main looper (the remote's pause between commands). */
    private static void pass(int seconds) {
        // idleFor moves Robolectric's clock forward and runs every task posted to the main looper
        // that becomes due within those seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
