/*
 * Handles chat attachments. It sends audio, PDF and image files by placing them in a sent-items
 * folder under the message key and uploading them to Firebase Storage. It downloads them back by
 * the same key into local folders, plays audio through one shared MediaPlayer, and pushes an FCM
 * notification to the recipient. Uploads write the download URL into both the sender's and
 * recipient's message branches and update chat metadata, then report to the Listener. Downloads
 * raise the downloading flag, which blocks further downloads until a success or failure callback
 * clears it. Playback runs through playAudio, which lazily creates the player and a polling
 * MediaObserver thread; destroy stops the observer and releases the player.
 */
package com.selnorix.ui.messenger.presenter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.BasicNameValuePair;
import com.koushikdutta.ion.Ion;
import com.selnorix.data.model.ChatMessage;
import com.selnorix.data.model.MessageMeta;
import com.selnorix.data.model.NotificationData;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.messenger.interfaces.CheckPermissionsListener;
import com.selnorix.ui.messenger.registry.MediaPlayerRegistry;
import com.selnorix.ui.utils.Common;
import com.selnorix.ui.utils.FCMSend;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelnorixChatPresenter {

    /**
     * Polls the shared player's position and reports it, with message, to playingAudioListener
     * until its current stop flag is set.
     */
    private class MediaObserver implements Runnable {
        public ChatMessage message;
        private AtomicBoolean stopPlay = new AtomicBoolean(false);

        public void stop() {
            stopPlay.set(true);
        }

        public void start() {
            stopPlay = new AtomicBoolean(false); // a thread of an earlier start, still asleep, stays stopped
        }

        @Override
        public void run() {
            // The local copy ties this loop to one flag: stop() before a restart ends it, while
            // the fresh flag from start() belongs only to the next thread.
            AtomicBoolean stopPlay = this.stopPlay;
            while (!stopPlay.get()) {
                if (playingAudioListener != null) {
                    try {
                        // Any exception from the listener or the player is printed and the loop
                        // goes on, so only the flag ends polling.
                        playingAudioListener.onPlayingAudio(message, player.getCurrentPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // 200 ms between reports gives about five position updates per second.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Last percentage passed to setProgress; storage progress callbacks report to progressListener
     * directly and leave this unchanged.
     */
    protected int progress;
    /**
     * True while a download started here is running; no download method starts a new fetch while
     * it is set.
     */
    protected boolean downloading;

    /**
     * One player reused across playAudio calls; setupPlayer builds it only while null, so another
     * file is not loaded until destroy clears it.
     */
    private MediaPlayer player;
    /**
     * Created on the first playAudio call, and its message is set only then.
     */
    private MediaObserver observer;
    protected PlayingAudioListener playingAudioListener;
    protected ProgressListener progressListener;
    protected DownloadingListener downloadingListener;
    protected SendNotificationListener notificationListener;
    public Listener listener;
    /**
     * Static, so the last listener set through any instance is shared by all instances.
     */
    public static CheckPermissionsListener checkPermissionsListener;

    public void setSendFileListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Moves the recording into the sent-audio folder as <key>.m4a and uploads that file; the
     * listener later receives the File object passed in here.
     */
    public void sendAudioFile(final File audioFile, final ChatMessage message, String key) {
        File newFile = renameAudioFileSender(audioFile, key);
        uploadFileToDb(newFile, key, message, audioFile);
    }

    /**
     * Copies the PDF to the sent-documents folder as <key>.pdf and uploads the copy, leaving the
     * source in place.
     */
    public void sendPdfFile(final File pdfFile, final ChatMessage message, String key) {
        File newFile = renamePdfFileSender(pdfFile, key);
        uploadFileToDb(newFile, key, message, pdfFile);
    }

    /**
     * Resolves the content Uri to a filesystem path, copies the image into the sent-images folder
     * as <messageKey>.jpg and uploads it under the message key.
     */
    public void sendImageFile(Uri imageFileUri, ChatMessage message, Context mContext) {
        File originalFile = new File(Common.getRealPathFromURI(imageFileUri, mContext));
        File newFile = renameImageFileSender(imageFileUri, message.getMessageKey(), mContext);
        uploadFileToDb(newFile, message.getMessageKey(), message, originalFile);
    }

    /**
     * Uploads file to the storage node for key. On success it writes chat metadata and stores the
     * download URL under key in both the sender's and recipient's branches. Only the upload's own
     * failure reaches sendFileFailed.
     */
    private void uploadFileToDb(File file, final String key, final ChatMessage message, final File originalFile) {
        Uri sessionUri = Uri.fromFile(file);
        UploadTask uploadTask = (UploadTask) FirebaseConstants.getFilesStorageRef(key)
                .putFile(sessionUri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Metadata holds an empty first field and the string "false", plus the
                        // timestamp, type, sender and recipient copied from the message.
                        MessageMeta meta = new MessageMeta("",
                                message.getTimeStampUser(),
                                message.getMessageType(),
                                "false",
                                message.getSender(),
                                message.getRecipient());
                        FirebaseConstants.getMetaChatDatabase(message.getChatRef()).setValue(meta);
                        // The URL is written under audioFileUrl for every file type, because all
                        // three send methods share this path.
                        FirebaseConstants.getMessageChatDatabase(message.getChatRef())
                                .child(message.getSender())
                                .child(key).child("audioFileUrl")
                                .setValue(taskSnapshot.getDownloadUrl().toString());
                        // Completion of this recipient-branch write triggers sendFileSuccess; the
                        // sender-branch write above is not awaited.
                        FirebaseConstants.getMessageChatDatabase(message.getChatRef())
                                .child(message.getRecipient())
                                .child(key).child("audioFileUrl")
                                .setValue(taskSnapshot.getDownloadUrl().toString()).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                listener.sendFileSuccess(originalFile);
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("Upload file", " failed because of " + e.getMessage());
                        listener.sendFileFailed(originalFile, e.getMessage());
                    }
                });
        // Logs the resumable session Uri from the task's snapshot, read just after the upload is
        // started.
        Log.e("Upload file", "sessionUri = " + uploadTask.getSnapshot().getUploadSessionUri());
    }

    /**
     * Creates a uniquely named file with the given prefix and suffix in a hidden .temp folder on
     * external storage, creating the folder first; File.createTempFile throws if part is shorter
     * than three characters.
     */
    public File createTemporaryFile(String part, String ext)  throws Exception {
        File tempDir = Environment.getExternalStorageDirectory();
        tempDir = new File(tempDir.getAbsolutePath() + "/.temp/");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return File.createTempFile(part, ext, tempDir);
    }

    /**
     * Builds <sent audio path>/<name>.m4a. When that file does not exist yet, it creates the file
     * empty and renames audioFile onto that path. An existing target is returned as is, and the
     * source is left untouched.
     */
    private File renameAudioFileSender(File audioFile, String name) {
        File storageDir = new File(Common.getSentChatAudioPath());
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File newFile = new File(Common.getSentChatAudioPath() + "/" + name + ".m4a");
        // Example: key "abc" gives .../abc.m4a, and a later send with "abc" finds it present and
        // uploads the earlier file.
        if (!newFile.exists()) {
            try {
                newFile.createNewFile();
                audioFile.renameTo(newFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return newFile;
    }

    /**
     * Same naming as the audio case with a .pdf suffix, but the source is copied rather than
     * moved.
     */
    private File renamePdfFileSender(File pdfFile, String name) {
        File storageDir = new File(Common.getSentChatDocumentsPath());
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File newFile = new File(Common.getSentChatDocumentsPath() + "/" + name + ".pdf");
        if (!newFile.exists()) {
            try {
                newFile.createNewFile();
                Common.copyFile(pdfFile, newFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return newFile;
    }

    /**
     * Same naming with a .jpg suffix; the image is copied from the path resolved from the Uri, and
     * on IOException the trace is printed and the new file is still returned.
     */
    private File renameImageFileSender(Uri imageFileUri, String name, Context mContext) {
        File storageDir = new File(Common.getSentChatImagesPath());
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File newFile = new File(Common.getSentChatImagesPath() + "/" + name + ".jpg");
        if (!newFile.exists()) {
            try {
                newFile.createNewFile();
                Log.e("Uri.getScheme()", "image file uri " + imageFileUri);
                Common.copyImageFile(new File(Common.getRealPathFromURI(imageFileUri, mContext)), newFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return newFile;
    }

    /**
     * Creates and prepares the shared player for file only when none exists and file is non-null;
     * otherwise it does nothing, so an existing player keeps its earlier source. On IOException
     * the player is released and set back to null, which playAudio checks.
     */
    private void setupPlayer(final ChatMessage message, File file) {
        if (player == null && file != null) {
            try {
                player = new MediaPlayer();
                player.setDataSource(file.getAbsolutePath());
                // prepare() is synchronous and throws IOException for an unreadable source, which
                // lands in the catch below.
                player.prepare();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Completion ends the polling loop and tells the listener playback
                        // stopped; the player itself is kept for the next playAudio.
                        observer.stop();
                        if (playingAudioListener != null) {
                            playingAudioListener.onStopAudio(message);
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
                player = null;
            }
        }
    }

    /**
     * Toggles playback: when the player is not playing it starts the player and a new polling
     * thread, otherwise it pauses the player and stops the thread. Example: the first call
     * prepares the file and starts; a second call pauses; a third resumes from the paused position
     * with a fresh observer flag.
     */
    public void playAudio(ChatMessage message, File localPath) {
        if (observer == null) {
            observer = new MediaObserver();
            // The observer keeps this first message until destroy, so position reports name that
            // message.
            observer.message = message;
        }
        setupPlayer(message, localPath);
        if (player == null) return; // the file could not be prepared
        if (!player.isPlaying()) {
            player.start();
            // A fresh flag is needed before the thread starts, because the previous pause left the
            // old one true.
            observer.start();
            // Each start adds this player to the shared registry.
            MediaPlayerRegistry.mList.add(player);
            if (playingAudioListener != null) {
                playingAudioListener.onShowUpdates(message);
            }
            // A new thread starts on each start; the thread from an earlier start exits on its own
            // stopped flag.
            new Thread(observer).start();
        } else {
            player.pause();
            observer.stop();
            if (playingAudioListener != null) {
                playingAudioListener.onPauseAudio(message);
            }
        }
    }

    /**
     * False when no player has been created or destroy has released it.
     */
    public boolean isPlayingAudio() {
        return player != null && player.isPlaying();
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Prepares the player from localPath if none exists, so asking for the duration also loads the
     * file for later playback. With neither a player nor a path it returns 0, and an existing
     * player answers for whatever file it already holds.
     */
    public int getAudioDuration(ChatMessage message, File localPath) {
        if (player == null && localPath != null) {
            setupPlayer(message, localPath);
        } else if (player == null && localPath == null) {
            return 0;
        }
        return player.getDuration();
    }

    /**
     * Same lookup as getAudioDuration, but it returns the current position in milliseconds.
     */
    public int getCurrentAudioPosition(ChatMessage message, File localPath) {
        if (player == null && localPath != null) {
            setupPlayer(message, localPath);
        } else if (player == null && localPath == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    public void setPlayingAudioListener(PlayingAudioListener playingAudioListener) {
        this.playingAudioListener = playingAudioListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setDownloadingListener(DownloadingListener downloadingListener) {
        this.downloadingListener = downloadingListener;
    }

    /**
     * Writes the static field, replacing any listener set through another instance.
     */
    public void setCheckPermissionsListener(CheckPermissionsListener checkPermissionsListener) {
        SelnorixChatPresenter.checkPermissionsListener = checkPermissionsListener;
    }

    public void setSendNotificationListener(SendNotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    /**
     * Drops the playback listener, stops the observer loop, then stops and releases the player.
     * The fields are left null so a later playAudio builds a new observer and player; the other
     * listeners and the download flag are left unchanged.
     */
    public void destroy() {
        if (playingAudioListener != null) {
            playingAudioListener = null;
        }
        if (observer != null) {
            observer.stop();
            observer = null;
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Stores the flag and forwards it with the message to downloadingListener when one is set.
     */
    public void setDownloading(boolean downloading, ChatMessage chatMessage) {
        this.downloading = downloading;
        if (downloadingListener != null) {
            downloadingListener.onDownloading(chatMessage, downloading);
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stores the percentage and forwards it to progressListener when one is set.
     */
    public void setProgress(int percentage, ChatMessage chatMessage) {
        this.progress = percentage;
        if (progressListener != null) {
            progressListener.onProgress(chatMessage, progress);
        }
    }

    /**
     * Downloads the message's audio into the chat-audio folder as <messageKey>.m4a and plays it,
     * or plays the local copy at once if it already exists. Nothing starts while another download
     * is flagged. Apart from setDownloading, the downloadingListener and progressListener calls
     * here have no null check, so both must be set before calling.
     */
    public void downloadAudioFile(final ChatMessage chatMessage) {
        if (isDownloading()) {
            Log.e("is downloading", "true");
        } else {
            File storageDir = new File(Common.getChatAudioPath() + "/");
            storageDir.mkdirs();
            final File localFile = new File(storageDir.getAbsolutePath() + "/" + chatMessage.getMessageKey() + ".m4a");
            if (!localFile.exists()) {
                Log.e("local path", "does nt exist");
                // The flag is raised before the storage request, so a second call during the fetch
                // starts nothing.
                setDownloading(true, chatMessage);
                downloadingListener.onShowProgressOrNot();
                downloadingListener.startingDownload();
                FirebaseConstants.getFilesStorageRef(chatMessage.getMessageKey()).getFile(localFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                try {
                                    // getFile has already written the file, so createNewFile finds
                                    // it present and returns false.
                                    localFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The flag is cleared before onFileReady and playback, so a new
                                // download may start while this audio plays.
                                setDownloading(false, chatMessage);
                                downloadingListener.onFileReady(chatMessage);
                                playAudio(chatMessage, localFile);
                            }
                        })
                        .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // Percentage is bytes so far over total, truncated by the int
                                // cast; for example 250,000 of 1,000,000 bytes gives 25.
                                double value = 100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
                                progressListener.onProgress(chatMessage, (int) value);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failure only clears the flag, so the listener hears of it only through
                        // onDownloading(false).
                        setDownloading(false, chatMessage);
                    }
                });
            } else {
                Log.e("local path", "exists and = " + localFile.getPath());
                Log.e("message type", " = " + chatMessage.getMessageType());
                // fileAlreadyExists is called for every message type; only audio messages go on to
                // onFileReady and playback.
                downloadingListener.fileAlreadyExists(localFile);
                if (chatMessage.getMessageType().equals("message_with_audio")) {
                    Log.e("local path", "playing audio");
                    downloadingListener.onFileReady(chatMessage);
                    playAudio(chatMessage, localFile);
                } else if (chatMessage.getMessageType().equals("message_with_image")
                        || chatMessage.getMessageType().equals("message_with_image_and_text")) {
                    Log.e("local path", "image");
                } else {
                    Log.e("local path", "kiugighi");
                }
            }
        }
    }

    /**
     * Same flow as downloadAudioFile for PDFs saved as <messageKey>.pdf in the chat-documents
     * folder, with no playback. An existing local file or a running download produces no callback.
     */
    public void downloadFile(final ChatMessage chatMessage) {
        if (isDownloading()) {
        } else {
            File storageDir = new File(Common.getChatDocumentsPath() + "/");
            if (!storageDir.exists())
                storageDir.mkdirs();
            final File localFile = new File(storageDir.getAbsolutePath() + "/" + chatMessage.getMessageKey() + ".pdf");
            if (!localFile.exists()) {
                setDownloading(true, chatMessage);
                downloadingListener.onShowProgressOrNot();
                downloadingListener.startingDownload();
                FirebaseConstants.getFilesStorageRef(chatMessage.getMessageKey()).getFile(localFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                try {
                                    localFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                setDownloading(false, chatMessage);
                                downloadingListener.onFileReady(chatMessage);
                            }
                        })
                        .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                double value = 100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
                                // Progress goes straight to progressListener, bypassing
                                // setProgress and the progress field.
                                progressListener.onProgress(chatMessage, (int) value);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        setDownloading(false, chatMessage);
                    }
                });
            }
        }
    }

    /**
     * Same flow for images saved as <messageKey>.jpg in the chat-images folder; an existing local
     * file produces no callback.
     */
    public void downloadImageFile(final ChatMessage chatMessage) {
        if (isDownloading()) {
        } else {
            File storageDir = new File(Common.getChatImagesPath() + "/");
            if (!storageDir.exists())
                storageDir.mkdirs();
            final File localFile = new File(storageDir.getAbsolutePath() + "/" + chatMessage.getMessageKey() + ".jpg");
            if (!localFile.exists()) {
                setDownloading(true, chatMessage);
                downloadingListener.onShowProgressOrNot();
                downloadingListener.startingDownload();
                FirebaseConstants.getFilesStorageRef(chatMessage.getMessageKey()).getFile(localFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                try {
                                    localFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                setDownloading(false, chatMessage);
                                downloadingListener.onFileReady(chatMessage);
                            }
                        })
                        .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                double value = 100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
                                progressListener.onProgress(chatMessage, (int) value);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Clearing the flag on failure is what allows the next download attempt.
                        setDownloading(false, chatMessage);
                    }
                });
            }
        }
    }

    /**
     * Sends a push only when this device has an instance ID token. It reads the recipient's stored
     * instanceId once and, if present, posts a high-priority FCMSend body carrying the message
     * key, text, chat path and type. The target is the URL stored under fcmSendUrl, with the FCM
     * send endpoint as the fallback.
     */
    public void pushNotification(final ChatMessage newMessage, final Context mContext) {
                FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
                if (firebaseInstanceId.getToken() != null){
                    FirebaseConstants.getUserTableDatabase(newMessage.getRecipient())
                            .child("notification")
                            .child("instanceId").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A recipient with no stored instanceId gets no push, and no callback
                            // fires.
                            if (dataSnapshot.getValue() != null) {
                                String userEmail = PreferenceManager.getDefaultSharedPreferences(mContext)
                                        .getString("mCurrentUserEmail", null);
                                // The sender name is the part of the stored current-user email
                                // before '@', for example "name@host" gives "name".
                                String[] split = userEmail.split("@");
                                final String user = split[0];
                                final FCMSend send = new FCMSend();
                                send.to = dataSnapshot.getValue(String.class);//token to send the request to
                                send.priority = "high";
                                send.data = new NotificationData();
                                send.data.key = newMessage.getMessageKey();
                                send.data.sender = user;//user name of the sender
                                send.data.message = newMessage.message;//message
                                send.data.chatRef = newMessage.getChatRef(); //path to where the message is sent
                                send.data.messageType = newMessage.getMessageType(); //type of message
                                // Ion runs the request asynchronously and serializes send to JSON
                                // as the body.
                                Ion.with(mContext)
                                        .load(PreferenceManager.getDefaultSharedPreferences(mContext).getString("fcmSendUrl", "https://fcm.googleapis.com/fcm/send"))
                                        .setHeader(new BasicNameValuePair("Content-Type", "application/json"))
                                        .setHeader(new BasicNameValuePair("project_id", "YOUR_PROJECT_ID"))
                                        .setHeader(new BasicNameValuePair("Authorization", "key=YOUR_FCM_SERVER_KEY"))
                                        .setJsonPojoBody(send).asString().setCallback(new FutureCallback<String>() {
                                    @Override
                                    public void onCompleted(Exception e, String result) {
                                        // Only a completed request reaches notificationListener,
                                        // with the raw response string; errors are just printed.
                                        if (e == null) {
                                            notificationListener.onNotificationSent(result, newMessage, send.data);
                                        } else {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
    }

    /**
     * Receives the raw response of the push request together with the message and payload that
     * were sent.
     */
    public interface SendNotificationListener {
        void onNotificationSent(String result, ChatMessage message, NotificationData data);
    }

    /**
     * Playback callbacks: onShowUpdates when playback starts, onPlayingAudio about every 200 ms
     * from the observer's background thread, onPauseAudio on pause and onStopAudio on completion.
     */
    public interface PlayingAudioListener {
        void onPlayingAudio(ChatMessage message, int currentPosition);
        void onShowUpdates(ChatMessage message);
        void onStopAudio(ChatMessage message);
        void onPauseAudio(ChatMessage message);
    }

    /**
     * Receives download percentages from storage progress and from setProgress.
     */
    public interface ProgressListener {
        void onProgress(ChatMessage message, int percentage);
    }

    /**
     * Upload outcome, called with the File the caller passed in rather than the renamed copy.
     */
    public interface Listener {
        void sendFileFailed(File filePath, String message);
        void sendFileSuccess(File filePath);
    }

    /**
     * Download lifecycle: onDownloading on every flag change, onShowProgressOrNot then
     * startingDownload when a fetch begins, onFileReady after success, and fileAlreadyExists when
     * audio is already local.
     */
    public interface DownloadingListener {
        void fileAlreadyExists(File file);
        void onDownloading(ChatMessage message, boolean downloading);
        void onShowProgressOrNot();
        void startingDownload();
        void onFileReady(ChatMessage message);
    }
}
