package com.selnorix.ui.messenger;

import android.Manifest;
import android.app.Activity;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.selnorix.AppTestSupport;
import com.selnorix.R;
import com.selnorix.adapter.MessageChatAdapter;
import com.selnorix.data.model.ChatMessage;
import com.selnorix.ui.activities.PhotoViewerActivity;
import com.selnorix.ui.utils.Common;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static com.selnorix.AppTestSupport.read;
import static com.selnorix.ui.messenger.SelnorixMessengerTest.A;
import static com.selnorix.ui.messenger.SelnorixMessengerTest.B;
import static com.selnorix.ui.messenger.SelnorixMessengerTest.openChat;
import static com.selnorix.AppTestSupport.signIn;
import static com.selnorix.ui.messenger.SelnorixMessengerTest.uidA;
import static com.selnorix.ui.messenger.SelnorixMessengerTest.uidB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A sends B an image, a voice note and a PDF from SelnorixMessenger; B's chat, opened after A's,
 * receives them, downloads them from the storage stand-in and opens them. The host supplies what a
 * phone would: the picked file, the camera's picture, the microphone's bytes, the media player's
 * information and a PDF viewer (or none).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    SelnorixMessenger chatA, chatB;
    String chatRef;

    @Before
    public void setUp() throws Exception {
        SelnorixMessengerTest.twoContacts();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        chatA = openChat(A, "Bob");
        chatB = openChat(B, "Alice");
        chatRef = chatA.getIntent().getStringExtra("EXTRA_CHAT_REF");
        signIn(A);
    }

    @Test
    public void imageFromGalleryOrCameraIsSentDownloadedAndViewed() throws Exception {
        // Picked from the gallery, shown in the preview, and cleared from the menu.
        chatA.findViewById(R.id.add_gallery).performClick();
        answer(chatA, Intent.ACTION_GET_CONTENT, Uri.fromFile(png("beach.png", 64, 48)));
        assertEquals(View.VISIBLE, chatA.findViewById(R.id.selected_attached_layout).getVisibility());
        assertEquals(64, preview(chatA).getWidth());
        shadowOf(chatA).clickMenuItem(R.id.action_clear_selected_images);
        assertEquals(View.GONE, chatA.findViewById(R.id.selected_attached_layout).getVisibility());
        assertEquals(View.VISIBLE, chatA.findViewById(R.id.voice_button).getVisibility());

        // A picture of 200 KB or more is compressed (to 612 pixels wide at most).
        chatA.findViewById(R.id.add_gallery).performClick();
        answer(chatA, Intent.ACTION_GET_CONTENT, Uri.fromFile(png("large.png", 1224, 300)));
        assertEquals(612, preview(chatA).getWidth());
        shadowOf(chatA).clickMenuItem(R.id.action_clear_selected_images);

        // Taken with the camera, which writes it where the chat asked and returns no data, and sent with a text.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        chatA.findViewById(R.id.image_view_attach_camera).performClick();
        Intent camera = shadowOf(chatA).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Common.copyFile(png("camera.png", 64, 48), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(chatA).receiveResult(camera, Activity.RESULT_OK, null);
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, chatA.findViewById(R.id.selected_attached_layout).getVisibility());
        ((TextView) chatA.findViewById(R.id.message_edit)).setText("Look");
        chatA.findViewById(R.id.submit_button).performClick();
        final String key = uploaded(uidB);
        assertEquals(View.VISIBLE, chatA.findViewById(R.id.voice_button).getVisibility());
        assertEquals("message_with_image_and_text", read(messages(uidA) + key + "/messageType"));
        assertTrue(read(messages(uidA) + key + "/audioFileUrl").toString().startsWith("gs://"));
        assertTrue(new File(Common.getSentChatImagesPath(), key + ".jpg").exists());

        // B sees a placeholder with the size; a tap downloads the image and shows it.
        final View item = item(chatB, R.id.thumbnail);
        assertEquals("Look", ((TextView) item.findViewById(R.id.message_body)).getText().toString());
        assertEquals(read(messages(uidB) + key + "/fileSize"), ((TextView) item.findViewById(R.id.image_size)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.holder).getVisibility());
        item.findViewById(R.id.thumbnail).performClick();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso's threads wait on the clock
                return item.findViewById(R.id.holder).getVisibility() == View.INVISIBLE;
            }
        });
        assertTrue(new File(Common.getChatImagesPath(), key + ".jpg").exists());

        // A tap on the thumbnail opens it with the sender's name, the date and a share button.
        item.findViewById(R.id.thumbnail).performClick();
        Intent opened = shadowOf(chatB).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), opened.getComponent().getClassName());
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, opened).setup().get();
        AppTestSupport.idle();
        assertEquals("Alice", ((TextView) viewer.findViewById(R.id.sender_name)).getText().toString());
        assertTrue(((TextView) viewer.findViewById(R.id.date)).getText().toString().startsWith("Today at "));
        viewer.findViewById(R.id.action_share).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(Common.getChatImagesPath(), key + ".jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The full-screen view of a chat image shows the copy it saved before.
        ChatMessage message = MessageChatAdapter.mChatList.get(SelnorixMessengerTest.layOut(chatB).getChildAdapterPosition(item));
        Common.copyFile(new File(Common.getChatImagesPath(), key + ".jpg"),
                new File(Common.getChatImagesPath(), chatRef + "-" + message.getTimeStampUser() + "-_selnorix_user.jpg"));
        chatB.clickImageChat(item, 0, "Alice", message);
        FullscreenImageViewChat fullscreen = Robolectric.buildActivity(FullscreenImageViewChat.class,
                shadowOf(chatB).getNextStartedActivity()).setup().get();
        waitForImage(fullscreen);
    }

    @Test
    public void voiceNoteIsRecordedSentAndPlayedOrCancelled() throws Exception {
        // Cancel: the recording is deleted and nothing is sent.
        chatA.findViewById(R.id.voice_button).performClick();
        ViewGroup panel = (ViewGroup) chatA.findViewById(R.id.recorder_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        File cancelled = recording(chatA);
        press(panel, "Cancel");
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, chatA.findViewById(R.id.send_main_layout).getVisibility());
        assertFalse(cancelled.exists());
        assertNull(read("selnorixChats"));

        // Recorded and sent: the chat is in both users' My chats.
        String key = sendVoiceNote();
        assertEquals("message_with_audio", read(messages(uidA) + key + "/messageType"));
        assertInMyChats();
        assertTrue(new File(Common.getSentChatAudioPath(), key + ".m4a").exists());

        // B taps play: the note downloads and plays, with the seek bar and the time left.
        final View item = item(chatB, R.id.play_audio);
        assertEquals(read(messages(uidB) + key + "/fileSize"), ((TextView) item.findViewById(R.id.image_size)).getText().toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Common.getChatAudioPath() + "/" + key + ".m4a"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        item.findViewById(R.id.play_audio).performClick();
        AppTestSupport.idle();
        assertTrue(new File(Common.getChatAudioPath(), key + ".m4a").exists());
        assertEquals(R.drawable.ic_pause_circle_outline_black_24dp, drawable(item, R.id.play_audio));
        assertEquals(3000, ((SeekBar) item.findViewById(R.id.seek_bar)).getMax());
        assertTrue(((TextView) item.findViewById(R.id.duration)).getText().toString().matches("00:0[23]")); // about 3 s left
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawable(item, R.id.play_audio) == R.drawable.ic_play_circle_outline_black_24dp;
            }
        });

        // Shown again, downloaded: the size is hidden, and the duration stays apart from the time.
        SelnorixMessengerTest.layOut(chatB).getAdapter().notifyDataSetChanged();
        SelnorixMessengerTest.layOut(chatB);
        assertEquals(View.GONE, item.findViewById(R.id.image_size).getVisibility());
        assertTrue(item.findViewById(R.id.textView_datetime).getLeft() > item.findViewById(R.id.duration).getRight());
    }

    @Test
    public void voiceNoteScrolledAwayWhileItDownloadsStillPlays() throws Exception {
        String key = sendVoiceNote();
        for (int i = 0; i < 12; i++) SelnorixMessengerTest.send(chatA, "Text " + i);
        final View item = item(chatB, R.id.play_audio);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Common.getChatAudioPath() + "/" + key + ".m4a"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        item.findViewById(R.id.play_audio).performClick();
        // B scrolls to the newest message before the download is done: the voice note's row leaves the screen.
        RecyclerView list = SelnorixMessengerTest.layOut(chatB);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 200);
        assertNull(item.getParent());
        AppTestSupport.idle();
        assertTrue(new File(Common.getChatAudioPath(), key + ".m4a").exists());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawable(item, R.id.play_audio) == R.drawable.ic_play_circle_outline_black_24dp;
            }
        });
    }

    @Test
    public void pdfIsSentDownloadedAndOpenedWithAViewerIfThereIsOne() throws Exception {
        // Not a PDF: refused.
        chatA.findViewById(R.id.add_file).performClick();
        answer(chatA, Intent.ACTION_GET_CONTENT, Uri.fromFile(file("notes.txt", 100)));
        assertEquals("Please select a valid pdf document!", ShadowToast.getTextOfLatestToast());
        assertNull(read("selnorixChats"));

        // A PDF is uploaded and shown to B with its name and size; the picker offers PDFs for the type asked.
        SelnorixMessengerTest.send(chatA, "Report, as promised");
        chatA.findViewById(R.id.add_file).performClick();
        assertTrue(ClipDescription.compareMimeTypes("application/pdf", shadowOf(chatA).peekNextStartedActivityForResult().intent.getType()));
        answer(chatA, Intent.ACTION_GET_CONTENT, Uri.fromFile(file("report.pdf", 5000)));
        String key = uploaded(uidB);
        assertInMyChats();
        final View item = item(chatB, R.id.file_type);
        assertEquals("report.pdf", ((TextView) item.findViewById(R.id.file_name)).getText().toString());
        assertEquals("PDF    " + read(messages(uidB) + key + "/fileSize"), ((TextView) item.findViewById(R.id.file_type)).getText().toString());

        // B taps it: it downloads; with no viewer on the phone the app says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        item.performClick();
        AppTestSupport.idle();
        File local = new File(Common.getChatDocumentsPath(), key + ".pdf");
        assertTrue(local.exists());
        assertEquals("No PDF file viewer found", ShadowToast.getTextOfLatestToast());

        // With a PDF viewer, a tap opens the document in it.
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        item.performClick();
        Intent view = shadowOf(chatB).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(local), view.getData());
        assertEquals("application/pdf", view.getType());

        // A deletes the PDF: the chat's meta goes back to the text before it, commas and all.
        SelnorixMessenger chat = openChat(A, "Bob");
        item(chat, R.id.file_name).performLongClick();
        SelnorixMessengerTest.pick(1);
        assertEquals("Report, as promised", read("selnorixChats/" + chatRef + "/meta/lastMessage"));
    }

    @Test
    public void fullscreenImageNotSavedYetIsDownloadedAndShown() throws Exception {
        Intent open = new Intent(chatB, FullscreenImageViewChat.class).putExtra("chatRef", chatRef).putExtra("timestamp", "1")
                .putExtra("urlPhotoClick", Uri.fromFile(png("sent.png", 64, 48)).toString());
        FullscreenImageViewChat fullscreen = Robolectric.buildActivity(FullscreenImageViewChat.class, open).setup().get();
        System.gc(); // a collection while it downloads
        waitForImage(fullscreen);
        assertTrue(new File(Common.getChatImagesPath(), chatRef + "-1-_selnorix_user.jpg").exists());
    }

    /** Waits until the full-screen view shows its image. */
    static void waitForImage(FullscreenImageViewChat fullscreen) throws Exception {
        final SubsamplingScaleImageView image = (SubsamplingScaleImageView) fullscreen.findViewById(R.id.touchImageView);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
                return image.hasImage();
            }
        });
    }

    /** The phone's media store, which Android asks for a Uri of the file that the camera is to write (arg: its path). */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void voiceNoteThatCannotBePreparedDoesNotPlay() throws Exception {
        // B's download is cut short: the player cannot prepare it, and each tap tries it afresh, without a crash.
        String key = sendVoiceNote();
        View item = item(chatB, R.id.play_audio);
        ShadowMediaPlayer.addException(DataSource.toDataSource(Common.getChatAudioPath() + "/" + key + ".m4a"), new IOException("Prepare failed"));
        for (int tap = 0; tap < 2; tap++) {
            item.findViewById(R.id.play_audio).performClick();
            AppTestSupport.idle();
        }
        assertTrue(new File(Common.getChatAudioPath(), key + ".m4a").exists());
    }

    @Test
    public void deletingTheLastPictureVoiceNoteOrPdfSetsTheMetaPastEmptiedDays() throws Exception {
        String meta = "selnorixChats/" + chatRef + "/meta";
        for (int row : new int[]{R.id.thumbnail, R.id.play_audio, R.id.file_name}) {
            // Yesterday's only message deleted, its label stays: the meta goes back past both labels, commas and all.
            SelnorixMessengerTest.send(chatA, "Hi Bob, lunch at 1?");
            SelnorixMessengerTest.send(chatA, "Q3 report");
            sendMedia(row);
            List<String> keys = new ArrayList<>(new TreeMap<>((Map<String, ?>) read(messages(uidA))).keySet()); // in the order sent
            AppTestSupport.db().child(messages(uidA) + keys.get(0) + "/timeStampUser").setValue(new GregorianCalendar(2024, Calendar.MARCH, 10).getTimeInMillis());
            AppTestSupport.db().child(messages(uidA) + keys.get(1) + "/timeStampUser").setValue(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
            chatA = openChat(A, "Bob");
            SelnorixMessengerTest.longPress(chatA, "Q3 report");
            SelnorixMessengerTest.pick(1);
            item(chatA, row).performLongClick();
            SelnorixMessengerTest.pick(1);
            assertEquals("Hi Bob, lunch at 1?", read(meta + "/lastMessage"));

            // Alone in the chat: deleting it empties the chat, telling its list (which lays out with no inconsistency), and removes the meta.
            SelnorixMessengerTest.longPress(chatA, "Hi Bob, lunch at 1?");
            SelnorixMessengerTest.pick(1);
            sendMedia(row);
            chatA = openChat(A, "Bob");
            ShadowLog.clear(); // the chats opened before share the adapter's list
            item(chatA, row).performLongClick();
            SelnorixMessengerTest.pick(1);
            assertNull(read(meta));
            assertEquals(Collections.emptyList(), SelnorixMessengerTest.shown(chatA));
            assertEquals(0, ShadowLog.getLogsForTag("WrapContentLinearLayout").size());
        }
    }

    /** A sends a picture, a voice note or a PDF (by its row's view) and waits until it is uploaded. */
    void sendMedia(int row) throws Exception {
        if (row == R.id.play_audio) {
            sendVoiceNote();
        } else {
            chatA.findViewById(row == R.id.thumbnail ? R.id.add_gallery : R.id.add_file).performClick();
            String name = "f" + System.nanoTime();
            answer(chatA, Intent.ACTION_GET_CONTENT, Uri.fromFile(row == R.id.thumbnail ? png(name + ".png", 64, 48) : file(name + ".pdf", 5000)));
            chatA.findViewById(R.id.submit_button).performClick();
        }
        uploaded(uidA);
    }

    /** A records a voice note and sends it; returns its key once uploaded. */
    String sendVoiceNote() throws Exception {
        chatA.findViewById(R.id.voice_button).performClick();
        FileOutputStream microphone = new FileOutputStream(recording(chatA));
        microphone.write(new byte[3000]);
        microphone.close();
        press((ViewGroup) chatA.findViewById(R.id.recorder_panel), "Send");
        return uploaded(uidB);
    }

    /** The chat has the time of its last message in both users' lists, which My chats lists and orders by. */
    void assertInMyChats() {
        assertNotNull(read("users/" + uidA + "/messages/" + chatRef + "/lastUpdated"));
        assertNotNull(read("users/" + uidB + "/messages/" + chatRef + "/lastUpdated"));
    }

    String messages(String uid) {
        return "selnorixChats/" + chatRef + "/messages/" + uid + "/";
    }

    /** Waits until a message to the user has its file's download URL; returns its key. */
    String uploaded(final String uid) throws Exception {
        final String[] key = new String[1];
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Map<?, ?> all = (Map<?, ?>) read(messages(uid));
                for (Map.Entry<?, ?> m : all == null ? Collections.<Map.Entry<?, ?>>emptySet() : all.entrySet()) {
                    if (String.valueOf(((Map<?, ?>) m.getValue()).get("audioFileUrl")).startsWith("gs://")) key[0] = (String) m.getKey();
                }
                return key[0] != null;
            }
        });
        return key[0];
    }

    /** Answers the activity the chat started for a result with the Uri. */
    static void answer(Activity chat, String action, Uri uri) {
        Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(action, asked.getAction());
        shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
        AppTestSupport.idle();
    }

    /** The item of the chat's list that holds the view. */
    static View item(SelnorixMessenger chat, int id) {
        RecyclerView list = SelnorixMessengerTest.layOut(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no item with " + chat.getResources().getResourceEntryName(id));
    }

    /** Clicks the recorder panel's button with the label. */
    static void press(ViewGroup panel, String label) {
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(label)) child.performClick();
        }
        AppTestSupport.idle();
    }

    static int drawable(View item, int id) {
        return shadowOf(((ImageView) item.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The file the voice recorder writes to (the newest one in the app's cache). */
    static File recording(Activity chat) {
        File newest = null;
        for (File f : chat.getCacheDir().listFiles()) {
            if (f.getName().startsWith("record") && (newest == null || f.lastModified() >= newest.lastModified())) newest = f;
        }
        return newest;
    }

    /** A PNG of random pixels, so that it does not shrink when stored. */
    File png(String name, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, random.nextInt());
        }
        File f = folder.newFile(name);
        ImageIO.write(image, "png", f);
        return f;
    }

    static Bitmap preview(SelnorixMessenger chat) {
        return ((BitmapDrawable) ((ImageView) chat.findViewById(R.id.selected_attached_image_view)).getDrawable()).getBitmap();
    }

    File file(String name, int size) throws Exception {
        File f = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }
}
