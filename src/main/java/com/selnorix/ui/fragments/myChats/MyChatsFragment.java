package com.selnorix.ui.fragments.myChats;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selnorix.R;
import com.selnorix.data.model.MessageMeta;
import com.selnorix.data.model.SelnorixContactsOnline;
import com.selnorix.data.model.User;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.utils.Common;
import com.selnorix.ui.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's chats, newest first. users/<uid>/messages names them; the meta of each chat gives its
 * last message, and the other user of the chat (from the meta's uids) its email, creation time and
 * picture; the name is the contact's or else the number.
 */
public class MyChatsFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;

    private MyChatsListAdapter myChatsAdapter;
    private List<SelnorixContactsOnline> myChatsList;
    // chat ref -> its line, and chat ref -> the listener on its meta
    private Map<String, SelnorixContactsOnline> myChats;
    private Map<String, ValueEventListener> metaListeners;

    private DatabaseReference usersTableRef, myChatsRef;
    private ChildEventListener myChatsListener;
    private String mCurrentUserUid;

    public MyChatsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myChatsList = new ArrayList<>();
        myChats = new HashMap<>();
        metaListeners = new HashMap<>();
        myChatsAdapter = new MyChatsListAdapter(myChatsList, getActivity(), mListener, 0);

        usersTableRef = FirebaseDatabase.getInstance().getReference().child("users");

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            mCurrentUserUid = user.getUid();
            loadMyChats();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_chats, container, false);

        RecyclerView rvMyChats = (RecyclerView) rootView.findViewById(R.id.rvMyChats);
        rvMyChats.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        rvMyChats.setAdapter(myChatsAdapter);

        return rootView;
    }

    private void loadMyChats() {
        myChatsRef = usersTableRef.child(mCurrentUserUid).child("messages");
        myChatsListener = myChatsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                listenToMeta(dataSnapshot.getKey());
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    // Each change of the chat's meta updates its line and moves it to its place; the first one
    // that names the users also loads the other user.
    private void listenToMeta(final String chatRef) {
        ValueEventListener metaListener = FirebaseConstants.getMetaChatDatabase(chatRef).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                MessageMeta meta = dataSnapshot.getValue(MessageMeta.class);
                // a recall or a delete removes the meta before writing it again
                if (meta == null) {
                    return;
                }

                SelnorixContactsOnline chat = myChats.get(chatRef);
                if (chat == null) {
                    if (meta.uids.size() < 2) {
                        return;
                    }
                    chat = new SelnorixContactsOnline();
                    myChats.put(chatRef, chat);
                    setMeta(chat, meta);
                    loadRecipient(chat, meta.uids.get(0).equals(mCurrentUserUid) ? meta.uids.get(1) : meta.uids.get(0));
                } else {
                    setMeta(chat, meta);
                    if (myChatsList.contains(chat)) {
                        showChat(chat);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        metaListeners.put(chatRef, metaListener);
    }

    private void setMeta(SelnorixContactsOnline chat, MessageMeta meta) {
        chat.lastMessage = meta.lastMessage;
        chat.messageType = meta.messageType;
        chat.lastUpdated = meta.lastUpdate;
    }

    private void loadRecipient(final SelnorixContactsOnline chat, final String recipientId) {
        usersTableRef.child(recipientId).child("information").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if (user == null || !isAdded()) {
                    return;
                }

                chat.setUid(recipientId);
                chat.setmRecipientId(recipientId);
                chat.setUserEmail(user.getEmail());
                chat.setCreatedAt(user.getCreatedAt());
                chat.setProfilePic(user.getProfileImage() != null ? user.getProfileImage() : "no image");
                chat.setLastUpdateProfilePic(user.getLastUpdateProfilePic());
                chat.phoneNumber = Common.readPhoneNumberFromEmail(user.getEmail());

                SelnorixContactsOnline contact = Common.contactDetail(getActivity(), chat.phoneNumber);
                chat.name = contact != null ? contact.name : chat.phoneNumber;

                showChat(chat);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    // Puts the chat's line before the older ones.
    private void showChat(SelnorixContactsOnline chat) {
        int oldPosition = myChatsList.indexOf(chat);
        if (oldPosition >= 0) {
            myChatsList.remove(oldPosition);
            myChatsAdapter.notifyItemRemoved(oldPosition);
        }

        int position = 0;
        while (position < myChatsList.size() && myChatsList.get(position).lastUpdated > chat.lastUpdated) {
            position++;
        }
        myChatsAdapter.add(chat, position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myChatsListener != null) {
            myChatsRef.removeEventListener(myChatsListener);
        }
        for (Map.Entry<String, ValueEventListener> entry : metaListeners.entrySet()) {
            FirebaseConstants.getMetaChatDatabase(entry.getKey()).removeEventListener(entry.getValue());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {

        void onListFragmentInteraction(SelnorixContactsOnline item);

    }
}
