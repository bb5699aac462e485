/*
 * Robolectric tests of the log tab for a logged-in user: they wait for the server's log list, open
 * its rows into the details screen, and change the start and end dates through the picker dialog.
 * logTab logs in and switches tabs. rows polls the list until its transaction ids match an
 * expected string, then lays out its rows. open clicks one of those laid-out rows and checks which
 * activity started, and pickDate turns the dialog's three wheels. A test must call rows before
 * open, because open reads child views that only exist after populateItems.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.com.torromex.health.http.response.LogResponse;
import cn.com.torromex.health.mvp.ui.activity.LogDetailsActivity;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.util.CacheUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signing log of 王芳 in 示例市中医医院 (logs.json: 2024-05-10 text, 2024-05-20 long text, 2024-06-05 PDF). */
@RunWith(RobolectricTestRunner.class)
public class LogTest extends AppTestBase {

    @Test
    public void eachKindOfEntryOpensItsSignedContent() throws Exception {
        Activity main = logTab();
        // The expected order puts the PDF entry at position 0, the long text at 1 and the short
        // text at 2, which is what the open calls below rely on.
        ListView list = rows(main, "[T202406051130003, T202405201500002, T202405101000001]");

        Activity text = open(main, list, 2);
        waitUntil("the signed text", () -> text.findViewById(R.id.log_details_sv_tosign).isShown());
        assertEquals("针灸治疗记录:足三里、合谷,留针二十分钟。", ((TextView) text.findViewById(R.id.log_details_tv_tosign)).getText().toString());

        Activity web = open(main, list, 1);
        waitUntil("the long text in the web view", () -> web.findViewById(R.id.log_details_web_tosign).isShown());
        // Long text goes into the web view through loadDataWithBaseURL, so the shadow's last such
        // call holds the page that was shown.
        String page = shadowOf((WebView) web.findViewById(R.id.log_details_web_tosign)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.startsWith("<p style=\"word-break:break-all\">长期医嘱单:每日针灸一次,连续十日。长期医嘱单"));

        Activity pdf = open(main, list, 0);
        waitUntil("the PDF view", () -> pdf.findViewById(R.id.log_details_pdf).isShown());
        // The downloaded PDF lands in the parent folder of a fresh random PDF path; the wait
        // expects exactly one file there, so that folder must start empty in this test.
        File folder = new File(CacheUtil.getPdfRandomPath()).getParentFile();
        waitUntil("the signed PDF downloaded", () -> folder.list() != null && folder.list().length == 1);
        byte[] saved = Files.readAllBytes(folder.listFiles()[0].toPath());
        // The first eight bytes must be the PDF header, and then the whole file must equal what
        // the server returns for the same document.
        assertEquals("%PDF-1.4", new String(saved, 0, 8));
        assertArrayEquals(platformPdf(), saved);
    }

    @Test
    public void theDateRangeFiltersTheLog() throws Exception {
        Activity main = logTab();
        rows(main, "[T202406051130003, T202405201500002, T202405101000001]");
        // Each date change narrows or widens the range and the expected ids follow. A start one
        // day after the earliest entry drops that entry. An end on the middle entry's day then
        // keeps only that entry. A start back on the earliest day brings the earliest entry back.
        pickDate(main, R.id.log_tv_starttime, 2024, 5, 11);
        rows(main, "[T202406051130003, T202405201500002]");
        pickDate(main, R.id.log_tv_endtime, 2024, 5, 20);
        rows(main, "[T202405201500002]");
        pickDate(main, R.id.log_tv_starttime, 2024, 5, 10);
        rows(main, "[T202405201500002, T202405101000001]");

        // A start later than the end is refused with a toast, and the list is left showing its
        // empty view.
        pickDate(main, R.id.log_tv_starttime, 2024, 5, 21);
        assertEquals("开始时间晚于结束时间", ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.list_empty).isShown());
    }

    /**
     * Logs in as the user whose log has three entries, then switches the main screen to the log
     * tab by clicking its bottom button.
     */
    private static Activity logTab() throws Exception {
        loginAs("13800000003");
        Activity main = start(new Intent(context(), MainActivity.class));
        main.findViewById(R.id.main_log).performClick();
        return main;
    }

    /** Waits until the log shows exactly these transactions (in order) and returns the list. */
    private static ListView rows(Activity main, String transIds) throws InterruptedException {
        // The condition rebuilds the id list on each poll, so it passes only once the adapter
        // holds exactly the expected ids in that order; an absent or hidden list counts as not
        // ready.
        waitUntil("the log " + transIds, () -> {
            ListView list = main.findViewById(R.id.log_listview);
            if (list == null || !list.isShown()) {
                return false;
            }
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                ids.add(((LogResponse.Log) list.getAdapter().getItem(i)).getTransId());
            }
            // List.toString gives the bracketed, comma-separated form that callers pass in.
            return ids.toString().equals(transIds);
        });
        ListView list = main.findViewById(R.id.log_listview);
        // Robolectric does not lay out list rows by itself; populateItems creates the child views
        // that open later clicks.
        shadowOf(list).populateItems();
        return list;
    }

    private static Activity open(Activity main, ListView list, int row) throws Exception {
        // Clicking the row view fires the list's item click, which starts the details screen; next
        // returns the activity that the main screen started.
        list.getChildAt(row).performClick();
        Activity details = next(main);
        assertTrue(details instanceof LogDetailsActivity);
        return details;
    }

    /** Opens the date's picker, turns its year, month and day, and confirms. */
    private static void pickDate(Activity main, int field, int year, int month, int day) {
        main.findViewById(field).performClick();
        // Running the main looper lets the click show its dialog before the latest dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // The wheels are gathered in layout order, and the loop below takes them as year, month
        // and day.
        collect(picker.getWindow().getDecorView(), wheels);
        int[] values = {year, month, day};
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            // setValue does not call the change listener, so the listener is called by hand with
            // the old and new values, as a user's turn would call it.
            wheel.setValue(values[i]);
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
        }
        // The positive button applies the chosen date, and the list then reloads for the new
        // range.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first walk of the view tree that adds each NumberPicker it meets; it does not look
     * inside a NumberPicker it has found.
     */
    private static void collect(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static byte[] platformPdf() throws Exception {
        // Fetches the same file straight from the server with the logged-in token, as the
        // reference for the downloaded copy.
        okhttp3.Request get = new okhttp3.Request.Builder().url(cn.com.torromex.health.config.Config.QRDOMAIN + "api/sign/downloadFile/f-sl23")
                .header("Authorization", token()).build();
        return new okhttp3.OkHttpClient().newCall(get).execute().body().bytes();
    }
}
