/*
 * Handles taps on a received image message in a chat list row and reflects the image's download
 * state. A tap reads the row's ChatMessage from the adapter's shared static list. If write-storage
 * permission is missing, the tap asks for it through the presenter's static listener. Otherwise it
 * opens the cached JPEG in the photo viewer, or starts a download through this holder's own
 * presenter. The presenter reports back through the downloading and progress callbacks, which
 * switch the progress view and download icon, and onFileReady loads the saved file into the
 * thumbnail with Picasso.
 */
package com.selnorix.ui.messenger.holders;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnorix.R;
import com.selnorix.adapter.MessageChatAdapter;
import com.selnorix.data.model.ChatMessage;
import com.selnorix.ui.activities.PhotoViewerActivity;
import com.selnorix.ui.messenger.presenter.SelnorixChatPresenter;
import com.selnorix.ui.messenger.view.ProgressView;
import com.selnorix.ui.utils.Common;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.EmojiTextView;

import java.io.File;

public class ViewHolderImageMessageRecipient extends RecyclerView.ViewHolder implements
        View.OnClickListener, SelnorixChatPresenter.DownloadingListener, SelnorixChatPresenter.ProgressListener, View.OnLongClickListener {
    public ImageView thumbnailView;
    public EmojiTextView imageDescView;
    public TextView timestampView;
    public ViewGroup imageHolderLayout;
    public ImageView imageFrameView;
    public TextView fileNameView;
    public ProgressView progressView;
    public ImageView downloadIconView;
    public TextView fileSize;

    /**
     * Filled only when the thumbnail is tapped; the presenter callbacks work from the message
     * passed to them instead.
     */
    private ChatMessage chatMessage;

    public SelnorixChatPresenter chatPresenter;

    public ViewHolderImageMessageRecipient(View itemView) {
        super(itemView);

        thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
        imageDescView = (EmojiTextView) itemView.findViewById(R.id.message_body);
        timestampView = (TextView) itemView.findViewById(R.id.message_time);
        imageHolderLayout = (ViewGroup) itemView.findViewById(R.id.holder);
        imageFrameView = (ImageView) itemView.findViewById(R.id.frame);
        fileNameView = (TextView) itemView.findViewById(R.id.file_name);
        progressView = (ProgressView) itemView.findViewById(R.id.progress);
        downloadIconView = (ImageView) itemView.findViewById(R.id.iv_download);
        fileSize = (TextView) itemView.findViewById(R.id.image_size);

        // Each holder creates its own presenter and registers itself as both its progress and
        // downloading listener, so callbacks from this presenter update only this row's views.
        chatPresenter = new SelnorixChatPresenter();
        chatPresenter.setProgressListener(this);
        chatPresenter.setDownloadingListener(this);
        thumbnailView.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // The position is read at tap time, so the message matches the row's current place in the
        // shared list rather than the place it was bound at.
        chatMessage = MessageChatAdapter.mChatList.get(getAdapterPosition());

        boolean hasWritePermission = (ContextCompat.checkSelfPermission(MessageChatAdapter.mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        // Without write permission nothing is opened or downloaded; if no static permission
        // listener is registered, the tap has no effect at all.
        if (!hasWritePermission) {
            if (SelnorixChatPresenter.checkPermissionsListener != null) {
                SelnorixChatPresenter.checkPermissionsListener.onRequestWritePermission();
            }
        } else {

            // The cache path is the chat images directory plus the message key plus ".jpg", so key
            // "k1" maps to "<dir>/k1.jpg". onFileReady checks the same path.
            File file = new File(Common.getChatImagesPath() + "/" + chatMessage.getMessageKey() + ".jpg");

            if (file.exists()) {
                openFullImage(chatMessage);
            } else {
                chatPresenter.downloadImageFile(chatMessage);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {

        return true;
    }

    @Override
    public void onDownloading(ChatMessage chatMessage, boolean downloading) {
        // findViewById returns null when the inflated layout has no such view, so the progress
        // view is checked before use.
        if (progressView != null) {
            progressView.setVisibility(downloading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onShowProgressOrNot() {
        if (progressView != null) {
            // Visibility follows the presenter's own downloading state rather than a value passed
            // in with the callback.
            progressView.setVisibility(chatPresenter.isDownloading() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void startingDownload() {
        downloadIconView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFileReady(ChatMessage chatMessage) {

        // The thumbnail is replaced only if the file is at the expected path; otherwise it stays
        // as it was.
        File file = new File(Common.getChatImagesPath() + "/" + chatMessage.getMessageKey() + ".jpg");
        if (file.exists()) {
            Picasso.with(MessageChatAdapter.mContext).load(file)
                    .error(R.drawable.ic_qiscus_img)
                    .into(thumbnailView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // INVISIBLE hides the overlay but keeps its space in the layout, so
                            // the row does not change size once the image loads.
                            imageHolderLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            // If Picasso fails to load the file, the overlay is shown again over
                            // the error drawable.
                            imageHolderLayout.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    @Override
    public void fileAlreadyExists(File file) {

    }

    @Override
    public void onProgress(final ChatMessage chatMessage, final int percentage) {
        downloadIconView.setVisibility(View.GONE);
        if (progressView != null) {
            ((Activity) MessageChatAdapter.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.setProgress(percentage);
                }
            });
        }
    }


    private void setImage(ChatMessage chatMessage) {
        File file = new File(Common.getChatImagesPath() + "/" + chatMessage.getMessageKey() + ".pdf");

        if (file.exists()) {
            Picasso.with(MessageChatAdapter.mContext).load(file)
                    .error(R.drawable.ic_qiscus_img)
                    .into(thumbnailView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (imageHolderLayout != null) {
                                imageHolderLayout.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onError() {
                            imageHolderLayout.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }


    /**
     * The viewer receives the message and the received-images directory, which differs from the
     * sent-images directory used by the sender holder.
     */
    private void openFullImage(ChatMessage chatMessage) {
        Intent intent = new Intent(MessageChatAdapter.mContext, PhotoViewerActivity.class);
        intent.putExtra(PhotoViewerActivity.CHAT_MESSAGE, chatMessage);
        intent.putExtra(PhotoViewerActivity.IMAGE_DIRECTORY, Common.getChatImagesPath());
        MessageChatAdapter.mContext.startActivity(intent);
    }

}
