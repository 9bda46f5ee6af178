/*
 * Shows one VideoView as the activity's whole content and plays the intent's url extra as soon as
 * the activity is created.
 */
package com.galtator.android;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video of the "url" extra, full screen.
 */
public class AdotPlayer extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setVideoURI(Uri.parse(getIntent().getStringExtra(CommonConstant.KEY_URL)));
        // VideoView keeps the start request until the media is prepared, so it can be called right
        // after setting the URI.
        video.start();
    }
}
