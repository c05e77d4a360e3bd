package co.quadetor.app.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import co.quadetor.app.R;
import co.quadetor.app.utils.Tools;

/**
 * Plays the video at the "video_url" extra with playback controls. "video_width" and
 * "video_height" give its aspect ratio: the view takes the screen width, or less when the height
 * would not fit the screen.
 */
public class PlayerActivity extends Activity {

    public static final String TAG = "PlayerActivity";

    private VideoView vvPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        String videoUrl = Tools.getStringFromIntent(getIntent(), "video_url");
        int videoWidth = Tools.getIntFromIntent(getIntent(), "video_width");
        int videoHeight = Tools.getIntFromIntent(getIntent(), "video_height");

        vvPlayer = (VideoView) findViewById(R.id.vv_player);
        // Without both sizes the layout's own size is kept.
        if (videoWidth > 0 && videoHeight > 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = width * videoHeight / videoWidth;
            if (height > metrics.heightPixels) {
                height = metrics.heightPixels;
                width = height * videoWidth / videoHeight;
            }
            ViewGroup.LayoutParams params = vvPlayer.getLayoutParams();
            params.width = width;
            params.height = height;
            vvPlayer.setLayoutParams(params);
        }

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(vvPlayer);
        vvPlayer.setMediaController(mediaController);
        vvPlayer.setVideoURI(Uri.parse(videoUrl));
        vvPlayer.requestFocus();
        // Playback begins as soon as the video is prepared.
        vvPlayer.start();
    }

    @Override
    public String toString() {
        return TAG;
    }
}
