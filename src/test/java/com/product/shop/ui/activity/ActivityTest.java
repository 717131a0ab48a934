/*
 * Drives the ticket list screen and the ticket edit screen through Robolectric against the server,
 * and each test starts from a newly signed-up user made in the @Before step. The helper tickets
 * opens the list, switches to a status tab and waits until the adapter holds the expected count
 * and its first row is bound. It then checks that the blank layout shows exactly when that count
 * is zero. row reads a view from that first row, and open taps a button in it and builds the edit
 * screen from the intent the list started. The tests chain screens by hand, passing each started
 * intent to the next activity and delivering results back with receiveResult.
 */
package com.product.shop.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.product.shop.ImagePagerActivity_;
import com.product.shop.R;
import com.product.shop.ShoppingTestCase;
import com.product.shop.WebActivity_;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityTest extends ShoppingTestCase
{
    /**
     * Runs before each test, so the per-tab counts the tests expect are those of a user with no
     * earlier actions; newUser signs up and signs in with a new phone number.
     */
    @Before
    public void freshUser() throws Exception
    {
        newUser();
    }

    /**
     * Opens the list screen, switches to the given status tab and returns the screen only once
     * that tab shows count rows.
     */
    private static ActivityActivity_ tickets(int tab, int count) throws Exception
    {
        ActivityActivity_ screen = Robolectric.setupActivity(ActivityActivity_.class);
        click(screen, tab);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.listView);
        // The adapter count can reach its value before the RecyclerView binds a holder for
        // position 0, and row() dereferences that holder without a null check, so both conditions
        // are awaited. With count 0 there is no row to wait for.
        waitFor(() -> list.getAdapter().getItemCount() == count && (count == 0 || list.findViewHolderForAdapterPosition(0) != null));
        assertEquals(count == 0 ? View.VISIBLE : View.GONE, screen.findViewById(R.id.blankLayout).getVisibility());
        return screen;
    }

    /**
     * findViewHolderForAdapterPosition gives null when position 0 is not laid out, so callers wait
     * for it first, as tickets does.
     */
    private static View row(Activity screen, int id)
    {
        return ((RecyclerView) screen.findViewById(R.id.listView)).findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /** Opens the ticket of the first row in that tab with that button. */
    private static EditActivityActivity_ open(int tab, int count, int button) throws Exception
    {
        ActivityActivity_ list = tickets(tab, count);
        touch(row(list, button));
        // The edit screen is built from the intent the list started, taken with nextStarted, so
        // the extras that name the ticket reach it.
        return Robolectric.buildActivity(EditActivityActivity_.class, nextStarted(list)).setup().get();
    }

    @Test
    public void ticketsInEachStatusTab() throws Exception
    {
        // Counts for a new user: two tickets in the first tab and one in each of the next three.
        assertEquals("50元", text(row(tickets(R.id.segmentedBtn1, 2), R.id.typemoney)));
        tickets(R.id.segmentedBtn2, 1);
        assertEquals("已接单", text(row(tickets(R.id.segmentedBtn3, 1), R.id.status)));
        ActivityActivity_ screen = tickets(R.id.segmentedBtn4, 1);
        assertEquals("去评价", text(row(screen, R.id.btnView)));
        click(screen, R.id.segmentedBtn5); // the row shown to rate is used again
        assertEquals("已结束", text(row(screen, R.id.status)));
        assertEquals("查看", text(row(screen, R.id.btnView)));

        // The help link starts the web screen with a url based on the server address, read from
        // the shop.server system property or the local default.
        click(screen, R.id.navHelp);
        Intent help = nextStarted(screen);
        assertEquals(WebActivity_.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("url").startsWith(System.getProperty("shop.server", "http://127.0.0.1:8600") + "/article.php"));
    }

    @Test
    public void makeAnAppointmentFromATicket() throws Exception
    {
        EditActivityActivity_ edit = open(R.id.segmentedBtn1, 2, R.id.btnRelease);
        // Submitting before any field is filled must be refused with a toast.
        click(edit, R.id.btnSubmit);
        waitForToast("请正确填写信息!");

        // Confirming each dialog without changing it fills the field: a date in yyyy-MM-dd HH:mm
        // form, then the city line 广东-广州市-荔湾区 that the wait expects.
        click(edit, R.id.selectDate);
        confirmDialog();
        waitFor(() -> !text(edit.findViewById(R.id.selectDate)).isEmpty());
        assertTrue(text(edit.findViewById(R.id.selectDate)).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        click(edit, R.id.selectCity);
        confirmDialog();
        waitFor(() -> "广东-广州市-荔湾区".equals(text(edit.findViewById(R.id.selectCity))));
        type(edit, R.id.editAddress, "天河路1号");
        type(edit, R.id.editTel, "13800001111");

        // The salesman picker is built from the intent the edit screen started, and the picked
        // row's result intent is handed back with receiveResult, using that same request intent,
        // before the edit field is checked.
        click(edit, R.id.selectSaleman);
        Intent pick = nextStarted(edit);
        SelectSalemanActivity_ salemen = Robolectric.buildActivity(SelectSalemanActivity_.class, pick).setup().get();
        RecyclerView list = (RecyclerView) salemen.findViewById(R.id.listView);
        // Three salesmen are listed, and position 1 must be bound before it is touched.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("评分: 4.7分", text(row(salemen, R.id.score)));
        touch(list.findViewHolderForAdapterPosition(1).itemView);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(salemen).getResultIntent());
        assertEquals("李强", text(edit.findViewById(R.id.selectSaleman)));

        // After release the first tab drops from two tickets to one, and the second tab now holds
        // two; the one opened there with the edit button shows the salesman, city and address just
        // entered.
        click(edit, R.id.btnSubmit);
        waitForToast("发布成功!");
        assertTrue(edit.isFinishing());
        tickets(R.id.segmentedBtn1, 1);
        EditActivityActivity_ released = open(R.id.segmentedBtn2, 2, R.id.btnEdit);
        waitFor(() -> "李强".equals(text(released.findViewById(R.id.selectSaleman))));
        assertEquals("广东-广州市-荔湾区 天河路1号",
                text(released.findViewById(R.id.selectCity)) + " " + text(released.findViewById(R.id.editAddress)));
    }

    @Test
    public void viewAnAppointmentWithItsPhotos() throws Exception
    {
        // Opens the finished ticket in the fourth tab and checks the salesman, title, place and
        // time it loads.
        EditActivityActivity_ view = open(R.id.segmentedBtn4, 1, R.id.btnView);
        waitFor(() -> "李强".equals(text(view.findViewById(R.id.selectSaleman))));
        assertEquals("查看任务", text(view.findViewById(R.id.navTitle)));
        assertEquals("北京-北京市-朝阳区", text(view.findViewById(R.id.selectCity)));
        assertEquals("建国路88号", text(view.findViewById(R.id.editAddress)));
        assertEquals("2026-03-08 09:00", text(view.findViewById(R.id.selectDate)));
        // Touching the second of the two photos starts the image pager with both photo uris in
        // mArrayUri.
        GridView photos = (GridView) view.findViewById(R.id.gridView);
        waitFor(() -> photos.getChildCount() == 2);
        touch(photos.getChildAt(1));
        Intent pager = nextStarted(view);
        assertEquals(ImagePagerActivity_.class.getName(), pager.getComponent().getClassName());
        assertEquals(2, pager.getStringArrayListExtra("mArrayUri").size());
    }

    @Test
    public void cancelAReleasedTicket() throws Exception
    {
        ActivityActivity_ screen = tickets(R.id.segmentedBtn2, 1);
        // Cancelling the one released ticket, after the confirm dialog, empties that tab and puts
        // the ticket back in the first tab, which then holds three.
        touch(row(screen, R.id.btnDelete));
        confirmDialog();
        waitForToast("取消成功");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        tickets(R.id.segmentedBtn1, 3);
    }

    @Test
    public void rateTheSalesmanOfAFinishedAppointment() throws Exception
    {
        EditActivityActivity_ view = open(R.id.segmentedBtn4, 1, R.id.btnView);
        click(view, R.id.btnComment);
        Intent rate = nextStarted(view);
        // The rating screen is built twice from the same intent: the first copy only checks that
        // navBack finishes it, and the second is used to rate.
        CommentSalemanActivity_ leaving = Robolectric.buildActivity(CommentSalemanActivity_.class, rate).setup().get();
        touch(leaving.findViewById(R.id.navBack));
        assertTrue(leaving.isFinishing());
        CommentSalemanActivity_ comment = Robolectric.buildActivity(CommentSalemanActivity_.class, rate).setup().get();
        waitFor(() -> "李强".equals(text(comment.findViewById(R.id.rank_list_item_title))));
        touch(comment.findViewById(R.id.navOk)); // no star: refused, and the progress stays until back
        waitForNetwork();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // A back key down and up pair dismisses the progress dialog left showing after the refused
        // submit.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(progress.isShowing());
        // Touches the fourth child of the rating bar, then a successful comment moves the ticket
        // out of the fourth tab, which is then empty, into the fifth, which then holds two.
        touch(((ViewGroup) comment.findViewById(R.id.ratingbar)).getChildAt(3));
        type(comment, R.id.editbox, "准时，讲解清楚");
        touch(comment.findViewById(R.id.navOk));
        waitForToast("评论成功!");
        tickets(R.id.segmentedBtn4, 0);
        tickets(R.id.segmentedBtn5, 2);
    }
}
