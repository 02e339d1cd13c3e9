/*
 * Sets up a one-to-one chat screen: it reads the other user's name, list position, phone number
 * and uid from the launching intent, shows them in a custom toolbar with a colored initial, and
 * wires up the message field, send button and message list. onCreate runs bindViews and then
 * initilizeFirebase, which records the signed-in user's uid and the part of their email before
 * "@". The extras username, position and phone_number must be present, since bindViews
 * dereferences all three.
 */
package com.selnorix.ui.messenger;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.selnorix.R;

public class ChatMessenger extends AppCompatActivity{

    private final String TAG = ChatMessenger.class.getSimpleName();
    static final String CHAT_REFERENCE = "chatmodel";

    private Toolbar toolbar;
    private TextView toolbar_avatar;
    private TextView toolbar_username;
    private TextView toolbar_subtitle;
    private ImageView toolbar_home_up;


    private EditText message_edit;
    private ImageView submit_button;
    private RecyclerView rvListMessage;

    private LinearLayoutManager mLinearLayoutManager;

    //firebase
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    private DatabaseReference mFirebaseDatabaseReference;

    private String myUid, my_phone_number;
    private String passed_position,
            passed_username,
            passed_phone_number,
            passed_phone_number_formatted,
            passed_user_uid;

    private TypedArray colors;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_messenger);
        bindViews();
        initilizeFirebase();
    }

    /**
     * Bind all views
     */
    private void bindViews() {
        // Setup our activity
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        Intent intent = getIntent();
        passed_username = intent.getStringExtra("username");
        passed_position = intent.getStringExtra("position");
        passed_phone_number = intent.getStringExtra("phone_number");
        passed_user_uid = intent.getStringExtra("user_uid");

        // Strips the characters + . ( ) ^ and - but keeps digits and spaces, so "+1 (555)
        // 123-4567" becomes "1 555 1234567".
        passed_phone_number_formatted = passed_phone_number
                .replaceAll("[+.()^-]", "");
        // The TypedArray is recycled right after the avatar color is read, so it must not be used
        // again.
        colors = this.getResources().obtainTypedArray(R.array.colors_array);

        // The avatar shows the first character of username, so username must be non-empty.
        toolbar_avatar = (TextView) toolbar.findViewById(R.id.txtViewAvatar);
        toolbar_username = (TextView) toolbar.findViewById(R.id.toolbar_bar_title);
        toolbar_subtitle = (TextView) toolbar.findViewById(R.id.toolbar_bar_subtitle);
        toolbar_home_up = (ImageView) toolbar.findViewById(R.id.home_up);

        // set username in toolbar
        toolbar_avatar.setText(passed_username.substring(0, 1));
        toolbar_username.setText(passed_username);
        toolbar_subtitle.setText(passed_phone_number);

        // set background color of letter
        GradientDrawable gradientDrawable = (GradientDrawable) toolbar_avatar.getBackground().mutate();
        // The drawable was mutated so recoloring affects only this view. The position must parse
        // as an int and is wrapped by the color count: position "7" with five colors picks index
        // 2, and an entry that is not a color falls back to primary.
        int num = Integer.parseInt(passed_position) % colors.length();
        gradientDrawable.setColor(colors.getColor(num,
                getResources().getColor(R.color.primary)));
        colors.recycle();

        // The custom up arrow in the toolbar closes the screen directly.
        toolbar_home_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatMessenger.this.finish();
            }
        });

        //get Message input field
        message_edit = (EditText) findViewById(R.id.message_edit);

        //Send button
        submit_button = (ImageView) findViewById(R.id.submit_button);

        //Recyclerview list
        rvListMessage = (RecyclerView) findViewById(R.id.messages_recycler_view);

        mLinearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end makes a list laid out by this manager start from the bottom.
        mLinearLayoutManager.setStackFromEnd(true);

        //Send button click
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(message_edit.getText().toString().length()>0){
                }
            }
        });
    }

    private void initilizeFirebase() {
        //FirebaseAuth
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();
        // With nobody signed in, myUid and my_phone_number stay null.
        if (mFirebaseUser != null) {
            myUid = mFirebaseAuth.getCurrentUser().getUid();
            // Keeps the text before the first "@"; an email whose local part is 5551234 yields
            // 5551234.
            my_phone_number = mFirebaseAuth.getCurrentUser().getEmail().split("@")[0];
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.messenger_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, and the event still goes to super.
        if(item.getItemId()==android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
