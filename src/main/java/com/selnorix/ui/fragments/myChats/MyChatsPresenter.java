package com.selnorix.ui.fragments.myChats;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.utils.Common;

import java.io.File;
import java.io.IOException;

public class MyChatsPresenter {

    protected DownloadListener downloadListener;


    public void initializeImageDownload(String url, String imageRef, String uid) {

        //create the download path
        File fileStorageDirectory = new File(
                Common.getProfilePhotosPath() + "/");

        fileStorageDirectory.mkdirs();

        File downloadPath = new File(fileStorageDirectory.getAbsolutePath() + "/"
                + uid + "-" + imageRef + ".jpg");

        downloadImage(imageRef, uid, downloadPath);
    }

    public void downloadImage(String imageRef, String uid, final File downloadPath) {

        //start (notify listener)
        downloadListener.startedDownloading();

        //create firebase storage reference
        final StorageReference storageReference = FirebaseConstants.getFilesStorageRef(uid + "_profile");


        storageReference.getFile(downloadPath)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        try {
                            downloadPath.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        //file downloaded successfully
                        //notify listener that the download finished
                        downloadListener.finishedDownloading(downloadPath);

                    }
                })
                .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        double progress = (100.0 * taskSnapshot.getBytesTransferred())
                                / taskSnapshot.getTotalByteCount();

                        //set on progress listener
                        downloadListener.downloadProgress(progress);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        //download has failed
                        downloadListener.downloadFailed();
                    }
                });

    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public interface DownloadListener {
        void startedDownloading();

        void finishedDownloading(File downloadPath);

        void downloadProgress(double progress);

        void downloadFailed();
    }

}
