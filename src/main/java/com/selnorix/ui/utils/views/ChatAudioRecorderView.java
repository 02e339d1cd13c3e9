package com.selnorix.ui.utils.views;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

// The voice note panel of the chat: records from the microphone into an .m4a file, showing the
// time recorded, a Cancel button (the file is given to onCancelRecord) and a Send button (the
// file is given to onStopRecord).
public class ChatAudioRecorderView extends LinearLayout {

    private MediaRecorder recorder;
    private File audioFile;
    private Chronometer chronometer;
    private RecordListener recordListener;

    public ChatAudioRecorderView(Context context) {
        super(context);
        init(context);
    }

    public ChatAudioRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelRecord();
            }
        });

        chronometer = new Chronometer(context);
        chronometer.setGravity(Gravity.CENTER);

        Button sendButton = new Button(context);
        sendButton.setText("Send");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRecord();
            }
        });

        addView(cancelButton);
        addView(chronometer, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(sendButton);
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void startRecord() throws IOException {
        // In the app's cache: the chat leaves out messages whose file path is still on the phone.
        audioFile = File.createTempFile("record", ".m4a", getContext().getCacheDir());
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(audioFile.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        recordListener.onStartRecord();
    }

    public void stopRecord() {
        recorder.stop();
        recorder.release();
        recorder = null;
        chronometer.stop();
        recordListener.onStopRecord(audioFile);
    }

    public void cancelRecord() {
        if (recorder != null) {
            // reset() is allowed whether or not the recorder has started
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        chronometer.stop();
        recordListener.onCancelRecord(audioFile);
    }

    public interface RecordListener {
        void onStartRecord();

        void onCancelRecord(File audioFile);

        void onStopRecord(File audioFile);
    }
}
