/*
 * One test of the sender's list of assignments. CreateAssignmentActivityTest.aSendsB creates two
 * assignments from A to B, and B is saved in the contacts database as "Bob". The test opens
 * MyCreatedAssignments and checks each row's status line and the colour of a declined row. It then
 * opens the detail of "Buy milk", deletes it after confirming, and checks that all three database
 * copies and the row are gone. Finally it checks that a destroyed screen no longer changes its
 * adapter.
 */
package com.selnorix.ui.fragments.tasks.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnorix.AppTestSupport;
import com.selnorix.R;
import com.selnorix.ui.activities.CreateAssignmentActivityTest;
import com.selnorix.ui.fragments.contacts.db.ContactsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyCreatedAssignmentsTest {

    @Test
    public void aSeesTheStatusAndDeletesOneAfterTheConfirmation() throws Exception {
        // aSendsB returns A's uid first and B's second.
        String[] uids = CreateAssignmentActivityTest.aSendsB("Buy milk", "Call mom");
        String uidA = uids[0], uidB = uids[1];
        new ContactsDatabase(AppTestSupport.context())
                .setContactDetails("Bob", "07700900002", "Mobile", uidB, "1", "07700900002@mail.example", "", "");
        // key finds the push key of the assignment with that title under A's sent list.
        String milk = CreateAssignmentActivityTest.key("assignments/" + uidA + "/sent", "Buy milk");
        String mom = CreateAssignmentActivityTest.key("assignments/" + uidA + "/sent", "Call mom");

        ActivityController<MyCreatedAssignments> controller = Robolectric.buildActivity(MyCreatedAssignments.class).setup();
        MyCreatedAssignments activity = controller.get();
        // B declines "Call mom" while A's list is open (the Tasks tab writes the status on both sides)
        AppTestSupport.db().child("assignments/" + uidA + "/sent/" + mom + "/accepted").setValue("declined");
        AppTestSupport.idle();
        RecyclerView list = activity.findViewById(R.id.myAssignmentsRv);
        layOut(list);
        assertEquals(2, list.getChildCount());
        // As asserted, "Call mom" is drawn above "Buy milk".
        View momRow = list.getChildAt(0), milkRow = list.getChildAt(1);
        assertTrue(text(momRow, R.id.assignment_expiry_date).startsWith("To: Bob, Status: declined"));
        // A declined row's content gets the grey_200 background.
        assertEquals(ContextCompat.getColor(activity, R.color.grey_200),
                ((ColorDrawable) momRow.findViewById(R.id.layout_assignment_content).getBackground()).getColor());
        assertTrue(text(milkRow, R.id.assignment_expiry_date).startsWith("To: Bob, Status: pending"));

        milkRow.findViewById(R.id.layout_assignment_content).performClick();
        // The detail is started for a result. Its intent is used to build the detail activity by
        // hand, and the result is handed back below.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        MyCreatedAssignmentsDetail detail = Robolectric.buildActivity(MyCreatedAssignmentsDetail.class, started).setup().get();
        detail.findViewById(R.id.deleteFloatingActionButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Before the positive button is pressed B's copy is still there, so the delete waits for
        // the confirmation.
        assertNotNull(AppTestSupport.read("assignments/" + uidB + "/received/" + milk));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();

        assertNull(AppTestSupport.read("assignments/" + uidA + "/sent/" + milk));
        assertNull(AppTestSupport.read("assignments/" + uidB + "/received/" + milk));
        assertNull(AppTestSupport.read("users/" + uidB + "/newAssignments/" + milk));
        layOut(list);
        // The row is gone before the detail's result is delivered, so the database listener alone
        // removes it.
        assertEquals(1, list.getChildCount());
        shadowOf(activity).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        AppTestSupport.idle();
        layOut(list);
        // Delivering the result afterwards must neither remove another row nor bring the deleted
        // one back.
        assertEquals(1, list.getChildCount());
        assertEquals("Call mom", text(list.getChildAt(0), R.id.assignment_title));

        // closed, the screen no longer follows the list
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        controller.pause().stop().destroy();
        AppTestSupport.db().child("assignments/" + uidA + "/sent/" + mom).removeValue();
        AppTestSupport.idle();
        // Removing "Call mom" after destroy leaves the count at 1, so the screen's listener stops
        // with the activity.
        assertEquals(1, adapter.getItemCount());
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // An exact 480 by 800 layout creates the child views that the assertions read.
        list.layout(0, 0, 480, 800);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
