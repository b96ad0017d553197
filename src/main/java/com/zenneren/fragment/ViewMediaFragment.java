package com.zenneren.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenneren.R;
import com.zenneren.realm.Media;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.StringUtils;

/**
 * One full-screen page of ViewMediaActivity. An image is shown as it is; a video shows its
 * thumbnail with a play button and plays in a VideoView once tapped. The page keeps only the file
 * path, thumbnail and kind in its arguments, so it does not hold the Realm object.
 */
public class ViewMediaFragment extends Fragment implements View.OnClickListener {
    private static final String PATH_KEY = "path_key";
    private static final String THUMB_KEY = "thumb_key";
    private static final String IS_VIDEO_KEY = "is_video_key";

    private ImageView ivMedia;
    private ImageView ivPlay;
    private VideoView videoView;

    public static ViewMediaFragment createFragment(Media media) {
        ViewMediaFragment fragment = new ViewMediaFragment();
        fragment.setArguments(createArguments(media.getFilePath(), media.getThumb(), media.isVideo()));
        return fragment;
    }

    protected static Bundle createArguments(String filePath, String thumb, boolean isVideo) {
        Bundle bundle = new Bundle();
        bundle.putString(PATH_KEY, filePath);
        bundle.putString(THUMB_KEY, thumb);
        bundle.putBoolean(IS_VIDEO_KEY, isVideo);
        return bundle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_media, container, false);
        ivMedia = (ImageView) view.findViewById(R.id.ivMedia);
        ivPlay = (ImageView) view.findViewById(R.id.ivPlay);
        videoView = (VideoView) view.findViewById(R.id.videoView);
        videoView.setVisibility(View.GONE);

        Bundle args = getArguments();
        if (args != null && args.getBoolean(IS_VIDEO_KEY)) {
            // A video without a thumbnail shows the placeholder until it plays.
            if (StringUtils.isEmpty(args.getString(THUMB_KEY))) {
                ivMedia.setImageResource(R.drawable.default_img);
            } else {
                DisplayImageUtils.displayPhoto(ivMedia, args.getString(THUMB_KEY));
            }
            ivPlay.setVisibility(View.VISIBLE);
            ivPlay.setOnClickListener(this);
        } else {
            ivPlay.setVisibility(View.GONE);
            DisplayImageUtils.displayPhoto(ivMedia, args != null ? args.getString(PATH_KEY) : null);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == ivPlay) {
            ivMedia.setVisibility(View.GONE);
            ivPlay.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(getContext());
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ivPlay.setVisibility(View.VISIBLE);
                }
            });
            // A server URL streams; a path on this device plays from the file.
            videoView.setVideoPath(getArguments().getString(PATH_KEY));
            videoView.start();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Swiping to another page pauses the video of this one.
        if (!isVisibleToUser) {
            pauseVideo();
        }
    }

    @Override
    public void onPause() {
        pauseVideo();
        super.onPause();
    }

    private void pauseVideo() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
