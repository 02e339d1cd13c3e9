/*
 * Robolectric tests for the Brands tab of MainActivity, run with a gateway that records every push
 * the app sends. setUp signs up B and then A, with a pause and an instance-id reset in between, so
 * each account stores its own push token. The tests seed or create data, then check it in two
 * places: in the database, under brands, ssr/allSsr/1 and ssr/createdSSR/1/<uid>, and in the rows
 * of the nested category lists. Switching the signed-in user with AppTestSupport.signIn and
 * opening a fresh MainActivity shows the other user's view of the same data. The helpers lay the
 * category list out large enough to reach every category's view holder.
 */
package com.selnorix.ui.fragments.Brands;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnorix.AppTestSupport;
import com.selnorix.R;
import com.selnorix.data.model.BrandsItem;
import com.selnorix.standin.GatewayStandIn;
import com.selnorix.ui.fragments.Brands.activities.BrandsDetail;
import com.selnorix.ui.fragments.Brands.activities.CreateSSRActivity;
import com.selnorix.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.selnorix.AppTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A and B live in the same country (code 1); each opens the Brands tab of MainActivity, and the
 * signed-in user is switched between them.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandsFragmentTest {

    static final String A = "+15417543010", B = "+15417543020";
    /**
     * Adapter positions of the three categories in brandsRecyclerView; list() and category() take
     * these.
     */
    static final int FEATURED = 0, MY_SSR = 1, SSR = 2;

    /**
     * Holds every push the app sends, so the accept test can read its JSON.
     */
    GatewayStandIn gateway;
    String uidA, uidB;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        gateway = AppTestSupport.startGateway();
        uidB = AppTestSupport.signUp(B);
        // Lets B's sign-up work settle on the main looper before the instance id is reset for A.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        FirebaseInstanceId.reset(); // A's phone has another token
        uidA = AppTestSupport.signUp(A);
    }

    @Test
    public void featuredBrandsShowAndOpenTheirDetail() throws Exception {
        // Written straight into the database before the tab opens, so the featured list starts
        // with this one brand.
        AppTestSupport.db().child("brands").push().setValue(new BrandsItem("1 Main St", "Acme", "0555 100",
                "Mon-Fri", "2030-12-31", "9-17", null, "2030-01-01", "https://video.example/acme"));
        MainActivity main = openBrands();

        RecyclerView featured = list(main, FEATURED);
        // One brand gives one row, and the featured category hides its empty view while MY_SSR,
        // which has no SSR yet, shows its own.
        assertEquals(1, featured.getChildCount());
        assertEquals(View.GONE, category(main, FEATURED).findViewById(R.id.recyclerViewEmptyView).getVisibility());
        assertEquals(View.VISIBLE, category(main, MY_SSR).findViewById(R.id.recyclerViewEmptyView).getVisibility());

        featured.getChildAt(0).performClick();
        // getNextStartedActivity returns the intent the click started; the detail screen is then
        // built from that intent to check the fields it displays.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BrandsDetail.class.getName(), intent.getComponent().getClassName());
        BrandsDetail detail = Robolectric.buildActivity(BrandsDetail.class, intent).setup().get();
        assertEquals("Acme", text(detail.findViewById(R.id.brand_name)));
        assertEquals("1 Main St", text(detail.findViewById(R.id.brand_address)));
        assertEquals("9-17", text(detail.findViewById(R.id.brand_hours)));
    }

    @Test
    public void createdSSRStandsInOwnAndCountryLists() throws Exception {
        MainActivity main = openBrands();
        CreateSSRActivity create = openCreate(main);
        // Pressing create with an empty title keeps the screen open, sets an error on the title,
        // and writes nothing under ssr.
        create.findViewById(R.id.create_ssr_btn).performClick();
        assertFalse(create.isFinishing());
        assertNotNull(((TextView) create.findViewById(R.id.ssr_title_et)).getError());
        assertNull(read("ssr"));

        String key = createSSR(main, "Move a sofa", "Needs two hands", "Springfield");
        // The creator's copy and the country-wide copy under code 1 hold identical fields.
        Map<?, ?> mine = (Map<?, ?>) read("ssr/createdSSR/1/" + uidA + "/" + key);
        assertEquals(mine, read("ssr/allSsr/1/" + key));
        assertEquals(uidA, mine.get("userId"));
        // The stored phone number is the national form of A's number, not the international one.
        assertEquals(AppTestSupport.national(A), mine.get("phoneNumber"));
        assertEquals("Springfield", mine.get("locationName"));
        View row = list(main, MY_SSR).getChildAt(0);
        assertEquals("Move a sofa", text(row.findViewById(R.id.ssr_title)));
        // The avatar shows the first letter of the title, "M" for "Move a sofa".
        assertEquals("M", text(row.findViewById(R.id.textViewAvatar)));

        AppTestSupport.signIn(B);
        // A new MainActivity for B; B sees A's SSR in the country list but has none of its own.
        MainActivity mainB = openBrands();
        assertEquals("Move a sofa", text(list(mainB, SSR).getChildAt(0).findViewById(R.id.ssr_title)));
        assertEquals(0, list(mainB, MY_SSR).getChildCount());
    }

    @Test
    public void takingOnAnSSRMarksItAndPushesToTheCreator() throws Exception {
        MainActivity main = openBrands();
        final String key = createSSR(main, "Move a sofa", "Needs two hands", "Springfield");
        // A second SSR with an empty place, so the lists hold two rows of different shape.
        createSSR(main, "Walk a dog", "Every morning", "");
        AppTestSupport.signIn(B);
        MainActivity mainB = openBrands();

        // The test treats row 0 of B's country list as the SSR keyed by `key`, which the checks
        // below read.
        list(mainB, SSR).getChildAt(0).findViewById(R.id.accept_ssr_iv).performClick();
        confirm();
        // Blocks until exactly one push has been recorded.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gateway.pushes().size() == 1;
            }
        });
        String numberB = AppTestSupport.national(B);
        // After accepting, the record is marked in the country list, in A's created list, and
        // under B's uid as well.
        for (String path : new String[]{"ssr/allSsr/1/", "ssr/createdSSR/1/" + uidA + "/", "ssr/createdSSR/1/" + uidB + "/"}) {
            Map<?, ?> item = (Map<?, ?>) read(path + key);
            assertEquals(true, item.get("isAccepted"));
            assertEquals(numberB, item.get("personAcceptedPhoneNumber"));
        }
        JsonObject push = JsonParser.parseString(gateway.pushes().get(0)).getAsJsonObject();
        // The push is addressed to the instance id that A's account stored at sign-up.
        assertEquals(read("users/" + uidA + "/notification/instanceId"), push.get("to").getAsString());
        JsonObject data = push.getAsJsonObject("data");
        assertEquals("notification_for_ssr_acceptance", data.get("messageType").getAsString());
        // The message joins the accepter's national number, the title and the description with
        // commas.
        assertEquals(numberB + ",Move a sofa,Needs two hands", data.get("message").getAsString());
        assertEquals(numberB, data.get("sender").getAsString());
        // The accepted row hides its accept button.
        assertEquals(View.GONE, list(mainB, SSR).getChildAt(0).findViewById(R.id.accept_ssr_iv).getVisibility());
        // A row bound again to another SSR shows its place and its own accept button.
        assertEquals(View.VISIBLE, rebound(list(mainB, SSR), 1, 0).findViewById(R.id.ssr_address).getVisibility());
        // One holder bound first to row 0 and then to row 1 must show the accept button again, so
        // binding sets its visibility each time.
        assertEquals(View.VISIBLE, rebound(list(mainB, SSR), 0, 1).findViewById(R.id.accept_ssr_iv).getVisibility());
    }

    @Test
    public void creatorDeletesOneOfTheirSSRs() throws Exception {
        MainActivity main = openBrands();
        String kept = createSSR(main, "Move a sofa", "Needs two hands", "Springfield");
        String gone = createSSR(main, "Walk a dog", "Every morning", "");
        // Same rebinding check for the creator's own list: a holder moved from row 1 to row 0
        // shows its address again.
        assertEquals(View.VISIBLE, rebound(list(main, MY_SSR), 1, 0).findViewById(R.id.ssr_address).getVisibility());

        // Declining row 1 of A's own list after confirming deletes the SSR keyed `gone` from both
        // the country path and A's path, and leaves `kept` in place.
        list(main, MY_SSR).getChildAt(1).findViewById(R.id.decline_ssr_iv).performClick();
        confirm();
        assertNull(read("ssr/allSsr/1/" + gone));
        assertNull(read("ssr/createdSSR/1/" + uidA + "/" + gone));
        assertNotNull(read("ssr/allSsr/1/" + kept));
        assertNotNull(read("ssr/createdSSR/1/" + uidA + "/" + kept));
        RecyclerView mine = list(main, MY_SSR);
        // The list is read again through list(), which lays it out anew, so only the kept SSR
        // remains.
        assertEquals(1, mine.getChildCount());
        assertEquals("Move a sofa", text(mine.getChildAt(0).findViewById(R.id.ssr_title)));
    }

    /** Opens MainActivity as the signed-in user and turns to the Brands tab. */
    static MainActivity openBrands() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        // Tab 3 is the Brands tab; idling lets its fragment and lists build before the helpers
        // search them.
        AppTestSupport.idle();
        return main;
    }

    /** Taps "New SSR" in the Brands tab and opens the screen it starts. */
    static CreateSSRActivity openCreate(MainActivity main) {
        // Reached through the MY_SSR category row, where the "New SSR" text lives.
        category(main, MY_SSR).findViewById(R.id.new_my_ssr_tv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateSSRActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CreateSSRActivity.class, intent).setup().get();
    }

    /** Creates an SSR through the create screen and returns its key. */
    static String createSSR(MainActivity main, String title, String description, String place) {
        CreateSSRActivity create = openCreate(main);
        ((TextView) create.findViewById(R.id.ssr_title_et)).setText(title);
        ((TextView) create.findViewById(R.id.ssr_desc_et)).setText(description);
        ((TextView) create.findViewById(R.id.ssr_place_et)).setText(place);
        create.findViewById(R.id.create_ssr_btn).performClick();
        // With valid input the create screen finishes at once; the write is then allowed to settle
        // before the key is looked up.
        assertTrue(create.isFinishing());
        AppTestSupport.idle();
        // Scans the country list for the title; with duplicate titles the last match in map order
        // wins, and null means no SSR had this title.
        Map<?, ?> all = (Map<?, ?>) read("ssr/allSsr/1");
        String key = null;
        for (Map.Entry<?, ?> e : all.entrySet()) {
            if (title.equals(((Map<?, ?>) e.getValue()).get("title"))) key = (String) e.getKey();
        }
        return key;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work started by the dialog's positive button finish before the database is
        // read.
        AppTestSupport.idle();
    }

    /** The row of the category in the Brands tab, laid out tall enough to show every category. */
    static View category(MainActivity main, int position) {
        RecyclerView categories = (RecyclerView) main.findViewById(R.id.brandsRecyclerView);
        // An exact 480 by 4000 pixel measure and layout gives every category a bound view holder;
        // findViewHolderForAdapterPosition returns null for a position not laid out, and the
        // caller would then throw.
        categories.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 480, 4000);
        return categories.findViewHolderForAdapterPosition(position).itemView;
    }

    static RecyclerView list(MainActivity main, int position) {
        return (RecyclerView) category(main, position).findViewById(R.id.recyclerView);
    }

    /** A new row of the list bound to each position in turn, as RecyclerView binds a recycled row. */
    @SuppressWarnings("unchecked")
    static View rebound(RecyclerView list, int... positions) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder, detached from the list, of view type 0.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        // Binding the same holder to each position in order reproduces a recycled row, so the last
        // position's data is what shows.
        for (int position : positions) adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
