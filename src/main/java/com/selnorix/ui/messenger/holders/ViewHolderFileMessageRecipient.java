/*
 * Shows a received PDF message and, on tap, either opens the local copy or asks the holder's own
 * SelnorixChatPresenter to download it. Write-storage permission is checked first; without it, the
 * request goes to the presenter's static permission listener. Download events come back through
 * the downloading and progress listeners, which toggle the icon and progress view and open the
 * file once it is ready.
 */
package com.selnorix.ui.messenger.holders;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnorix.R;
import com.selnorix.data.model.ChatMessage;
import com.selnorix.ui.messenger.presenter.SelnorixChatPresenter;
import com.selnorix.ui.messenger.view.ProgressView;
import com.selnorix.ui.utils.Common;

import java.io.File;

import static com.selnorix.adapter.MessageChatAdapter.mChatList;
import static com.selnorix.adapter.MessageChatAdapter.mContext;

public class ViewHolderFileMessageRecipient extends RecyclerView.ViewHolder implements View.OnClickListener, SelnorixChatPresenter.DownloadingListener, SelnorixChatPresenter.ProgressListener {

    public TextView fileNameView;
    public TextView fileTypeView;
    public ProgressView progressView;
    public TextView message_time_tv;

    public ImageView downloadIconView;

    /**
     * Set from the adapter position on each granted tap.
     */
    private ChatMessage chatMessage;

    public SelnorixChatPresenter chatPresenter;

    public ViewHolderFileMessageRecipient(View view) {
        super(view);
        fileNameView = (TextView) view.findViewById(R.id.file_name);
        fileTypeView = (TextView) view.findViewById(R.id.file_type);
        progressView = (ProgressView) view.findViewById(R.id.progress);
        message_time_tv = (TextView) view.findViewById(R.id.textView_datetime);
        downloadIconView = (ImageView) view.findViewById(R.id.iv_download);

        chatPresenter = new SelnorixChatPresenter();

        // Registered on this holder's own presenter, so its download events update this row.
        chatPresenter.setProgressListener(this);

        chatPresenter.setDownloadingListener(this);

        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Without permission, the tap only forwards the request to the listener if one is set; the
        // user must tap again after granting.
        boolean storagePermissions = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
        if (!storagePermissions) {

            if (SelnorixChatPresenter.checkPermissionsListener != null) {
                SelnorixChatPresenter.checkPermissionsListener.onRequestWritePermission();
            }
        } else {
            chatMessage = mChatList.get(getAdapterPosition());

            // A document saved under its message key with a .pdf suffix opens directly, with no
            // second download.
            File file = new File(Common.getChatDocumentsPath() + "/" + chatMessage.getMessageKey() + ".pdf");

            if (file.exists()) {

                openPdfFile(file);

            } else {
                chatPresenter.downloadFile(chatMessage);
            }

        }
    }

    private void openPdfFile(File file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "No PDF file viewer found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDownloading(ChatMessage message, boolean isDownloading) {
        if (progressView != null) {
            progressView.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onShowProgressOrNot() {
        if (progressView != null) {
            progressView.setVisibility(chatPresenter.isDownloading() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void startingDownload() {

        // Swaps the download icon for the progress view when the download begins.
        downloadIconView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFileReady(ChatMessage message) {

        // Uses the same path that onClick builds, taken from the message passed in.
        File file = new File(Common.getChatDocumentsPath() + "/" + message.getMessageKey() + ".pdf");

        openPdfFile(file);
    }

    @Override
    public void fileAlreadyExists(File file) {

    }

    @Override
    public void onProgress(ChatMessage message, final int percentage) {
        downloadIconView.setVisibility(View.GONE);

        if (progressView != null) {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    progressView.setProgress(percentage);
                }
            });
        }
    }

}
