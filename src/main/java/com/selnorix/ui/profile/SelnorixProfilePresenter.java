/*
 * Copies a picked image into a per-user local folder, uploads it to Firebase Storage, downloads a
 * user's stored image into a local file and writes a status string to the user's database record.
 * Each operation is asynchronous and reports start, progress, success and failure only through one
 * of three listener fields. The matching setter must therefore be called first, or the first
 * listener call throws a NullPointerException. An upload runs initializeUploadImage, then a rename
 * method that removes the user's old local copies, then an upload method; a download runs
 * initializeImageDownload, then downloadImage. Local files are named uid-timestamp.jpg in both
 * directions.
 */
package com.selnorix.ui.profile;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.utils.Common;

import java.io.File;
import java.io.IOException;

public class SelnorixProfilePresenter {

  /**
   * Set through setUploadListener and read by both upload methods, including from their
   * asynchronous callbacks.
   */
  protected UploadListener uploadListener;
  protected DownloadListener downloadListener;
  protected UpdateStatusListener updateStatusListener;

  /**
   * initializeImageDownload compares its type argument against this value with equals; any other
   * string, TYPE_COVER included, selects the cover folder.
   */
  public static String TYPE_PROFILE = "download for profile pic";
  public static String TYPE_COVER = "download for cover pic";

  /**
   * @param imageUri         Uri of the image to be uploaded
   * @param uid              the uid of the image to be uploaded
   * @param time             timestamp used in the new file name and passed back to the upload listener
   * @param mContext         context used for copying the file into the app image folder
   * @param updateTimeColumn column name of the last update time, passed back to the upload listener
   * @param imageUrlColumn   "profileImage" for the profile picture, anything else for the cover picture
   */
  public void initializeUploadImage(Uri imageUri, String uid, String time, String updateTimeColumn, String imageUrlColumn, Context mContext) {
    // Only the exact string "profileImage" takes the profile branch; any other non-null value
    // uploads as a cover, and a null imageUrlColumn throws NullPointerException here.
    if (imageUrlColumn.equals("profileImage")) {
      // The local name joins uid and time with a hyphen, so uid "u1" and time "1500" give
      // u1-1500.jpg in the profile folder.
      File newFile = renameImageFileProfile(imageUri, uid + "-" + time, mContext, uid);
      Uri uri = Uri.fromFile(newFile);
      uploadProfilePhoto(uri, uid, time, updateTimeColumn, imageUrlColumn);
    } else {
      File newFile = renameImageFileCover(imageUri, uid + "-" + time, mContext, uid);
      Uri uri = Uri.fromFile(newFile);
      uploadCoverPhoto(uri, uid, time, updateTimeColumn, imageUrlColumn);
    }
  }

  /**
   * @param imageUri         Uri of the image to be uploaded
   * @param uid              the uid of the image to be uploaded
   * @param time             timestamp passed back to the upload listener
   * @param updateTimeColumn column name of the last update time, passed back to the upload listener
   */
  private void uploadProfilePhoto(final Uri imageUri, final String uid, final String time, final String updateTimeColumn, final String imageUrlColumn) {
    // The listener is told synchronously, before the Storage task starts.
    uploadListener.startedUploading();
    // The storage name depends only on uid plus "_profile", so every profile upload for one user
    // writes to the same stored object.
    FirebaseConstants.getFilesStorageRef(uid + "_profile").putFile(imageUri)
      .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
        @Override
        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
          Log.e("Upload file", "upload successful = " + taskSnapshot.getDownloadUrl());
          // The listener gets the download URL back together with the column names and the
          // timestamp it was given, so it can record all of them together.
          uploadListener.finishedUploading(uid, imageUrlColumn, updateTimeColumn, taskSnapshot.getDownloadUrl().toString(), time);
        }
      }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
        @Override
        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
          // Percentage of bytes sent: 512 of 2048 bytes gives 25.0, and the int cast truncates, so
          // 99.9 is reported as 99.
          double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
          Log.e("Upload file", " upload progress = " + progress);
          uploadListener.uploadProgress((int) progress);
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception exception) {
          // The Uri passed back is the local copy's Uri made in initializeUploadImage, not the Uri
          // originally picked.
          uploadListener.uploadFailed(imageUri);
          Log.e("Upload file", " failed because of " + exception.getMessage());
        }
      });
  }

  /**
   * @param imageUri         Uri of the image to be uploaded
   * @param uid              the uid of the image to be uploaded
   * @param time             timestamp passed back to the upload listener
   * @param updateTimeColumn column name of the last update time, passed back to the upload listener
   */
  private void uploadCoverPhoto(final Uri imageUri, final String uid, final String time, final String updateTimeColumn, final String imageUrlColumn) {
    uploadListener.startedUploading();
    // Same flow as uploadProfilePhoto, except that the storage name ends in "_cover".
    FirebaseConstants.getFilesStorageRef(uid + "_cover").putFile(imageUri)
      .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
        @Override
        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
          Log.e("Upload file", "upload successful = " + taskSnapshot.getDownloadUrl());
          uploadListener.finishedUploading(uid, imageUrlColumn, updateTimeColumn, taskSnapshot.getDownloadUrl().toString(), time);
        }
      }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
        @Override
        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
          double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
          Log.e("Upload file", " upload progress = " + progress);
          uploadListener.uploadProgress((int) progress);
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception exception) {
          uploadListener.uploadFailed(imageUri);
          Log.e("Upload file", " failed because of " + exception.getMessage());
        }
      });
  }

  public interface UploadListener {
    void startedUploading();

    void finishedUploading(String uid, String imageUrlColumn, String updateTimeColumn, String downloadUri, String time);

    void uploadProgress(int progress);

    void uploadFailed(Uri imageUri);
  }

  /**
   * @param imageFileUri the uri of the image to be copied
   * @param name         the name of the new file
   * @param mContext     the context used to get real path from file
   * @param uid          uid of the picture so it can be deleted before putting a new one in the same name
   * @return new file in the profile images folder
   */
  private File renameImageFileProfile(Uri imageFileUri, String name, Context mContext, String uid) {
    File dir = new File(Common.getProfilePhotosPath());
    File newFile;
    // The folder must exist before deletePhotosFromSameUser lists it.
    if (!dir.exists()) {
      dir.mkdirs();
    }
    //first deleted all the images in this folder that contain the uid
    deletePhotosFromSameUser(mContext, uid, dir);
    newFile = new File(Common.getProfilePhotosPath() + "/" + name + ".jpg");
    // The copy happens only when the target file does not already exist. An IOException from
    // creating or copying is printed and the file deleted, so its upload fails and stores nothing.
    if (!newFile.exists()) {
      try {
        newFile.createNewFile();
        // getRealPathFromURI turns the picked Uri into a filesystem path, so the copy can read it
        // as a File.
        File imageFile = new File(Common.getRealPathFromURI(imageFileUri, mContext));
        Common.copyImageFile(imageFile, newFile);
      } catch (IOException e) {
        e.printStackTrace();
        newFile.delete();
      }
    }
    return newFile;
  }

  /**
   * @param imageFileUri the uri of the image to be copied
   * @param name         the name of the new file
   * @param mContext     the context used to get real path from file
   * @param uid          uid of the picture so it can be deleted before putting a new one in the same name
   * @return new file in the cover images folder
   */
  private File renameImageFileCover(Uri imageFileUri, String name, Context mContext, String uid) {
    File dir = new File(Common.getCoverPicsPath());
    File newFile;
    if (!dir.exists()) {
      dir.mkdirs();
    }
    //first deleted all the images in this folder that contain the uid
    deletePhotosFromSameUser(mContext, uid, dir);
    newFile = new File(Common.getCoverPicsPath() + "/" + name + ".jpg");
    if (!newFile.exists()) {
      try {
        newFile.createNewFile();
        File imageFile = new File(Common.getRealPathFromURI(imageFileUri, mContext));
        Common.copyImageFile(imageFile, newFile);
      } catch (IOException e) {
        e.printStackTrace();
        newFile.delete();
      }
    }
    return newFile;
  }

  /**
   * @param imageUrl     the url of the image (not used for the download)
   * @param type         whether the downloaded image is a cover or profile image
   * @param last_updated the last updated time of the image, used in the saved file name
   * @param uid          the uid of the image, used in the saved file name
   */
  public void initializeImageDownload(String imageUrl, String type, String last_updated, String uid) {
    File path;
    // An exact match with TYPE_PROFILE selects the profile folder; everything else goes to the
    // cover folder.
    if (type.equals(TYPE_PROFILE)) {
      File dir = new File(Common.getProfilePhotosPath() + "/");
      dir.mkdirs();
      // uid "u1" and last_updated "1500" give u1-1500.jpg, the same name the upload side writes
      // for that timestamp.
      path = new File(dir.getAbsolutePath() + "/" + uid + "-" + last_updated + ".jpg");
    } else {
      File dir = new File(Common.getCoverPicsPath() + "/");
      dir.mkdirs();
      path = new File(dir.getAbsolutePath() + "/" + uid + "-" + last_updated + ".jpg");
    }
    downloadImage(last_updated, uid, path, type.equals(TYPE_PROFILE) ? "_profile" : "_cover");
  }

  public void downloadImage(String last_updated, String uid, final File path, String storageSuffix) {
    downloadListener.startedDownloading();
    StorageReference ref = FirebaseConstants.getFilesStorageRef(uid + storageSuffix);
    // getFile writes the stored bytes straight into path; the listener hears of the outcome only
    // through the callbacks below.
    ref.getFile(path)
      .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
        @Override
        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
          try {
            // createNewFile does nothing when the downloaded file already exists, and an
            // IOException is only printed, so finishedDownloading is still called after every
            // success.
            path.createNewFile();
          } catch (IOException e) {
            e.printStackTrace();
          }
          downloadListener.finishedDownloading();
        }
      }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
      @Override
      public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
        // Same formula as the upload progress, but passed on as a double without truncation: 1 of
        // 3 bytes gives 33.33.
        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
        downloadListener.downloadProgress(progress);
      }
    })
      .addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception exception) {
          downloadListener.downloadFailed();
        }
      });
  }

  public interface DownloadListener {
    void startedDownloading();

    void finishedDownloading();

    void downloadFailed();

    void downloadProgress(double progress);
  }

  /**
   * @param mContext the context (activity) that is being passed
   * @param uid      files whose path contains this uid are deleted
   * @param dir      the folder containing images directory
   */
  private void deletePhotosFromSameUser(Context mContext, String uid, File dir) {
    // Any file whose absolute path contains uid as a substring is deleted through
    // Common.deleteFile; with uid "u1", the file u1-1500.jpg matches.
    File[] files = dir.listFiles();
    for (int i = 0; i < files.length; i++) {
      if (files[i].getAbsolutePath().contains(uid)) {
        Common.deleteFile(mContext, files[i]);
      }
    }
  }

  public void updateStatus(String uid, String value) {
    // Writes value to the status child of the user's information node. On success the listener
    // receives the same value back; on failure it receives the exception's message.
    FirebaseConstants.getUserTableDatabase(uid).child("information").child("status").setValue(value)
      .addOnSuccessListener(new OnSuccessListener<Void>() {
        @Override
        public void onSuccess(Void aVoid) {
          updateStatusListener.finishedUpdatingStatus(value);
        }
      })
      .addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
          updateStatusListener.failedUpdatingStatus(e.getMessage());
        }
      });
  }

  public interface UpdateStatusListener {
    void finishedUpdatingStatus(String message);

    void failedUpdatingStatus(String message);
  }


  /**
   * Must be called before initializeUploadImage, which reaches this listener immediately.
   */
  public void setUploadListener(UploadListener uploadListener) {
    this.uploadListener = uploadListener;
  }

  /**
   * Must be called before initializeImageDownload or downloadImage.
   */
  public void setDownloadListener(DownloadListener downloadListener) {
    this.downloadListener = downloadListener;
  }

  /**
   * Must be called before updateStatus's callbacks fire.
   */
  public void setUpdateStatusListener(UpdateStatusListener updateStatusListener) {
    this.updateStatusListener = updateStatusListener;
  }
}
