/*
 * Tests of B's Tasks tab. Its list mixes section header rows ("New assignments", "Accepted
 * assignments") with assignment rows, and the tab title shows the count of new ones as "Tasks
 * (n)". Assignments are created through CreateAssignmentActivityTest.aSendsB or by aSends, and
 * removed by aDeletes, writing the same three database paths that the app uses. titles lays out
 * the list and reads each row's first present title view, and row finds a row by that text.
 * Actions are taps in the list, in AssignmentDetail and in the toolbar's search view.
 */
package com.selnorix.ui.fragments.tasks.fragments.assignments;

import static com.selnorix.ui.activities.CreateAssignmentActivityTest.B;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.selnorix.AppTestSupport;
import com.selnorix.R;
import com.selnorix.data.model.Assignment;
import com.selnorix.ui.activities.CreateAssignmentActivityTest;
import com.selnorix.ui.fragments.contacts.db.ContactsDatabase;
import com.selnorix.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskChildAssignmentsTest {

    @Test
    public void bAcceptsFromTheListDeclinesFromTheDetailAndFiltersByTitle() throws Exception {
        String[] uids = CreateAssignmentActivityTest.aSendsB("Buy milk", "Call mom", "Fix bike");
        String uidA = uids[0], uidB = uids[1];
        // A in B's contacts, as ContactsFragment saves a match
        new ContactsDatabase(AppTestSupport.context())
                .setContactDetails("Alice", "07700900001", "Mobile", uidA, "1", "07700900001@mail.example", "", "");
        MainActivity main = bOpensTasks();
        TabLayout.Tab tasks = ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2);
        RecyclerView list = main.findViewById(R.id.assignmentsNewRv);
        // As asserted, the newest comes first: the titles appear in the reverse of the order given
        // to aSendsB. The tab count of 3 matches the three new rows.
        assertEquals(Arrays.asList("New assignments", "Fix bike", "Call mom", "Buy milk"), titles(list));
        assertEquals("Tasks (3)", tasks.getText().toString());
        View milk = row(list, "Buy milk");
        assertEquals("by Alice", ((TextView) milk.findViewById(R.id.assignment_new_author)).getText().toString());
        // The assignments were just created, so the age reads 0 minutes.
        assertEquals("Created 0 minutes ago", ((TextView) milk.findViewById(R.id.assignment_new_desc)).getText().toString());

        // accept from the list
        String milkKey = CreateAssignmentActivityTest.key("assignments/" + uidB + "/received", "Buy milk");
        milk.findViewById(R.id.accept_assignment_iv).performClick();
        AppTestSupport.idle();
        // Accepting writes "accepted" on both B's and A's copy and removes the entry under
        // newAssignments.
        assertEquals("accepted", AppTestSupport.read("assignments/" + uidB + "/received/" + milkKey + "/accepted"));
        assertEquals("accepted", AppTestSupport.read("assignments/" + uidA + "/sent/" + milkKey + "/accepted"));
        assertNull(AppTestSupport.read("users/" + uidB + "/newAssignments/" + milkKey));
        // The accepted row moves under its own header, and the count drops from 3 to 2.
        assertEquals(Arrays.asList("New assignments", "Fix bike", "Call mom", "Accepted assignments", "Buy milk"), titles(list));
        assertEquals("Tasks (2)", tasks.getText().toString());

        // decline from AssignmentDetail
        String momKey = CreateAssignmentActivityTest.key("assignments/" + uidB + "/received", "Call mom");
        row(list, "Call mom").findViewById(R.id.layout_assignment_content).performClick();
        // Robolectric does not run the detail by itself, so it is built from the started intent
        // and its result is handed back to MainActivity by hand.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        AssignmentDetail detail = Robolectric.buildActivity(AssignmentDetail.class, started).setup().get();
        assertEquals("Call mom", ((TextView) detail.findViewById(R.id.assignmentDetailTitleTextView)).getText().toString());
        detail.findViewById(R.id.decline_or_delete_btn).performClick();
        ShadowActivity shadowDetail = shadowOf(detail);
        shadowOf(main).receiveResult(started, shadowDetail.getResultCode(), shadowDetail.getResultIntent());
        AppTestSupport.idle();
        // The status is checked only after MainActivity has received the detail's result.
        assertEquals("declined", AppTestSupport.read("assignments/" + uidB + "/received/" + momKey + "/accepted"));
        assertEquals("declined", AppTestSupport.read("assignments/" + uidA + "/sent/" + momKey + "/accepted"));
        assertNull(AppTestSupport.read("users/" + uidB + "/newAssignments/" + momKey));
        // A declined assignment leaves the list entirely and is not counted.
        assertEquals(Arrays.asList("New assignments", "Fix bike", "Accepted assignments", "Buy milk"), titles(list));
        assertEquals("Tasks (1)", tasks.getText().toString());

        // the search filters the accepted ones by title
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_search, 0);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // "MILK" matches "Buy milk" ignoring case. Headers and new rows disappear while searching.
        search.setQuery("MILK", false);
        assertEquals(Collections.singletonList("Buy milk"), titles(list));
        search.setQuery("bike", false);
        // "bike" matches nothing although "Fix bike" is still a new assignment, so the search
        // looks only at accepted ones.
        assertEquals(Collections.emptyList(), titles(list));
    }

    @Test
    public void remoteChangesTapsTheSearchAndTheTabsShowEachAssignmentOnce() throws Exception {
        String[] uids = CreateAssignmentActivityTest.aSendsB("Buy milk", "Fix bike");
        String uidA = uids[0], uidB = uids[1];
        MainActivity main = bOpensTasks();
        TabLayout.Tab tasks = ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2);
        RecyclerView list = main.findViewById(R.id.assignmentsNewRv);
        String milkKey = CreateAssignmentActivityTest.key("assignments/" + uidB + "/received", "Buy milk");
        row(list, "Buy milk").findViewById(R.id.accept_assignment_iv).performClick();
        AppTestSupport.idle();

        // the search opened and closed twice reads the lists again: each shows once, also what comes after
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Opening and closing the search twice reloads the lists. Each pass must still show every
        // assignment once.
        for (int i = 0; i < 2; i++) {
            menu.performIdentifierAction(R.id.action_search, 0);
            menu.findItem(R.id.action_search).collapseActionView();
            assertEquals(Arrays.asList("New assignments", "Fix bike", "Accepted assignments", "Buy milk"), titles(list));
        }
        String wash = aSends(uidA, uidB, "Wash car");
        // An assignment that arrives after the search cycles also appears only once, and it is
        // counted: 2 new.
        assertEquals(Arrays.asList("New assignments", "Wash car", "Fix bike", "Accepted assignments", "Buy milk"), titles(list));
        assertEquals("Tasks (2)", tasks.getText().toString());

        // A deletes an unread one, then changes an accepted one
        aDeletes(uidA, uidB, CreateAssignmentActivityTest.key("assignments/" + uidB + "/received", "Fix bike"));
        // Changing only the body of an accepted assignment must not duplicate its row.
        AppTestSupport.db().child("assignments/" + uidB + "/received/" + milkKey + "/assignmentBody").setValue("Two litres");
        assertEquals(Arrays.asList("New assignments", "Wash car", "Accepted assignments", "Buy milk"), titles(list));
        assertEquals("Tasks (1)", tasks.getText().toString());

        // a double tap on accept, then a tap on the row as it goes
        View washRow = row(list, "Wash car");
        washRow.findViewById(R.id.accept_assignment_iv).performClick();
        // The second tap lands while the first is still being written. The assertion below shows
        // that only one accepted copy results.
        washRow.findViewById(R.id.accept_assignment_iv).performClick();
        AppTestSupport.idle();
        // The decline tap hits the same row view after it has moved, and the status must stay
        // "accepted".
        washRow.findViewById(R.id.decline_assignment_iv).performClick();
        assertEquals(Arrays.asList("Accepted assignments", "Wash car", "Buy milk"), titles(list));
        assertEquals("accepted", AppTestSupport.read("assignments/" + uidB + "/received/" + wash + "/accepted"));
        // With no new assignments, the "New assignments" header goes away and the title loses its
        // count.
        assertEquals("Tasks", tasks.getText().toString());

        // the search binds rows again: one without a due date shows none
        menu.performIdentifierAction(R.id.action_search, 0);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setQuery("milk", false);
        // Laying out with "milk" binds a holder to "Buy milk". Switching to "car" rebinds it to
        // "Wash car", whose due date is "no due date", and the expiry text must be cleared instead
        // of keeping milk's date.
        titles(list);
        search.setQuery("car", false);
        assertEquals("", ((TextView) row(list, "Wash car").findViewById(R.id.assignment_expiry_date)).getText().toString());
        menu.findItem(R.id.action_search).collapseActionView();

        // A deletes an accepted one
        aDeletes(uidA, uidB, milkKey);
        assertEquals(Arrays.asList("Accepted assignments", "Wash car"), titles(list));

        // away from the tab the list is left alone; back on it, it is read again
        RecyclerView.Adapter<?> left = list.getAdapter();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        AppTestSupport.idle();
        aSends(uidA, uidB, "Feed cat");
        aDeletes(uidA, uidB, wash);
        AppTestSupport.idle();
        // While the tab is left, neither the new "Feed cat" nor the removed "Wash car" reaches the
        // old adapter, which keeps its 2 rows (header and "Wash car").
        assertEquals(2, left.getItemCount());
        tasks.select();
        // On return the list is read again: only "Feed cat" under New, and no accepted section.
        assertEquals(Arrays.asList("New assignments", "Feed cat"), titles((RecyclerView) main.findViewById(R.id.assignmentsNewRv)));
        assertEquals("Tasks (1)", tasks.getText().toString());
    }

    /** B signs in and opens the app on the Tasks tab. */
    private static MainActivity bOpensTasks() throws Exception {
        AppTestSupport.signIn(B);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        AppTestSupport.idle();
        return main;
    }

    /** A sends B an assignment without a due date, written as CreateAssignmentActivity writes it; returns its key. */
    private static String aSends(String uidA, String uidB, String title) {
        // The key comes from a push at the root, so it is unique. The same object is written to
        // A's sent list, B's received list and B's newAssignments, with status "pending".
        String key = AppTestSupport.db().push().getKey(), now = String.valueOf(System.currentTimeMillis());
        Assignment a = new Assignment(uidB, now, "no due date", title, "", "07700900001", now, "07700900002", uidA, key, 0xff3f51b5, "pending");
        AppTestSupport.db().child("assignments/" + uidA + "/sent/" + key).setValue(a);
        AppTestSupport.db().child("assignments/" + uidB + "/received/" + key).setValue(a);
        AppTestSupport.db().child("users/" + uidB + "/newAssignments/" + key).setValue(a);
        return key;
    }

    /** A deletes one, as MyCreatedAssignmentsDetail does. */
    private static void aDeletes(String uidA, String uidB, String key) {
        AppTestSupport.db().child("assignments/" + uidA + "/sent/" + key).removeValue();
        AppTestSupport.db().child("assignments/" + uidB + "/received/" + key).removeValue();
        AppTestSupport.db().child("users/" + uidB + "/newAssignments/" + key).removeValue();
    }

    /** The titles and section names the list shows, top to bottom. */
    private static List<String> titles(RecyclerView list) {
        // Idles first so database callbacks reach the adapter, then lays out at 480 by 2000 so
        // every row exists as a child.
        AppTestSupport.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(title(list.getChildAt(i)));
        return out;
    }

    private static String title(View row) {
        // The section id is tried first, then a new row's title, then an accepted row's title. The
        // first one found is returned, or null if none is present.
        for (int id : new int[]{R.id.section, R.id.assignment_new_title, R.id.assignment_title}) {
            TextView t = row.findViewById(id);
            if (t != null) return t.getText().toString();
        }
        return null;
    }

    private static View row(RecyclerView list, String title) {
        // Calls titles to run callbacks and lay the list out. Returns null when no row has the
        // title.
        titles(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(title(list.getChildAt(i)))) return list.getChildAt(i);
        }
        return null;
    }
}
