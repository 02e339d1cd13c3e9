/*
 * Robolectric tests of MainActivity in two states. With nobody signed in, starting it hands off to
 * LoginActivity and finishes. With a user signed up through AppTestSupport, it writes the user's
 * four preference keys and shows four tabs, each backed by a ViewPager fragment. It also passes a
 * declined-assignment result back to the Tasks list and opens the menu entries. Each test calls
 * AppTestSupport.reset() first, and the signed-in test seeds its own user and a new assignment
 * before building the activity.
 */
package com.selnorix.ui.main;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.selnorix.AppTestSupport;
import com.selnorix.R;
import com.selnorix.data.model.Assignment;
import com.selnorix.ui.fragments.Brands.BrandsFragment;
import com.selnorix.ui.fragments.contacts.ContactsFragment;
import com.selnorix.ui.fragments.myChats.MyChatsFragment;
import com.selnorix.ui.fragments.tasks.activities.MyCreatedAssignments;
import com.selnorix.ui.fragments.tasks.fragments.assignments.TaskChildAssignments;
import com.selnorix.ui.login.LoginActivity;
import com.selnorix.ui.profile.SelnorixProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void signedOutStartOpensTheSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets posted work run before the started activity is read, so a hand-off queued after
        // onCreate is also seen.
        AppTestSupport.idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void signedInShowsTheTabsStoresTheUserAndOpensTheMenuEntries() throws Exception {
        String uid = AppTestSupport.signUp("+15417543010");
        // Removing these keys means the checks below can pass only if MainActivity writes them
        // itself.
        AppTestSupport.prefs().edit().remove("mCurrentUserId").remove("mCurrentUserEmail")
                .remove("mCurrentUserCreatedAt").remove("mCurrentUserUsername").commit();
        // This single stored new assignment is what makes the Tasks title read "Tasks (1)".
        Assignment assignment = new Assignment(uid, "1", "", "Paint the fence", "", "05551234567", "1", "05417543010", "other", "k1", 0, "pending");
        AppTestSupport.db().child("users").child(uid).child("newAssignments").child("k1").setValue(assignment);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the username key is polled; the other three keys are asserted right after and must
        // already be there.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppTestSupport.prefs().contains("mCurrentUserUsername");
            }
        });
        assertEquals(uid, AppTestSupport.prefs().getString("mCurrentUserId", null));
        // The username is the phone "+15417543010" with "+1" turned into a leading "0", and the
        // email is that username at mail.example.
        assertEquals("05417543010@mail.example", AppTestSupport.prefs().getString("mCurrentUserEmail", null));
        // The stored createdAt is compared as the string form of the database value.
        assertEquals(String.valueOf(AppTestSupport.read("users/" + uid + "/information/createdAt")), AppTestSupport.prefs().getString("mCurrentUserCreatedAt", null));
        assertEquals("05417543010", AppTestSupport.prefs().getString("mCurrentUserUsername", null));

        // the four tabs, each opening its list; the Tasks tab counts the new assignments
        TabLayout tabs = main.findViewById(R.id.tabs);
        Class<?>[] lists = {MyChatsFragment.class, ContactsFragment.class, TaskChildAssignments.class, BrandsFragment.class};
        String[] titles = {"My chats", "Contacts", "Tasks (1)", "Brands"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            AppTestSupport.idle();
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
            // this finds the fragment for tab i.
            Fragment list = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            assertEquals(lists[i], list.getClass());
            assertTrue(list.getView().isShown());
        }

        // the answer of AssignmentDetail, opened from the Tasks list, reaches the list
        final TabLayout.Tab tasks = tabs.getTabAt(2);
        tasks.select();
        AppTestSupport.idle();
        // findViewById returns the first matching row, which is the only assignment, k1.
        main.findViewById(R.id.layout_assignment_content).performClick();
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        // Returns the declined code with the assignment extra, as the detail screen would when it
        // finishes.
        shadowOf(main).receiveResult(detail, TaskChildAssignments.RESULT_ASSIGNMENT_DECLINED_1,
                new Intent().putExtra(TaskChildAssignments.ASSIGNMENT_ITEM, assignment));
        // The title loses its "(1)" once the declined assignment no longer counts as new.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tasks.getText().toString().equals("Tasks");
            }
        });
        assertEquals("declined", AppTestSupport.read("assignments/" + uid + "/received/k1/accepted"));

        // the menu: the search view, and the user's own assignments and profile
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) instanceof SearchView);
        // Runs the item's handler as a tap would, without drawing the menu.
        menu.performIdentifierAction(R.id.action_my_assignments, 0);
        assertEquals(MyCreatedAssignments.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_my_profile, 0);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(SelnorixProfileActivity.class.getName(), profile.getComponent().getClassName());
        // A null bundle means the intent carries no extras at all, not even an empty one.
        assertNull(profile.getExtras());
    }
}
