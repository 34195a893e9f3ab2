/*
 * A dialog that streams a video from a path or URL in a VideoView with a MediaController. A
 * loading layout stays visible until the player calls onPrepared, which hides it. If setup throws,
 * the error is printed and a short toast is shown, and the dialog stays as it is.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.mivavio.fishinmobile.R;

public class VideoViewDialog extends Dialog implements MediaPlayer.OnPreparedListener{
	public String url;
	public VideoView videoView;
	public MediaController mediaController;
	private LinearLayout loadingLayout;

	public VideoViewDialog(Context context, String url)
	{
        super(context, R.style.CustomDialog);
		this.setContentView(R.layout.video_view);
		loadingLayout = (LinearLayout) this.findViewById(R.id.LNL_LOADING);
		loadingLayout.setVisibility(View.VISIBLE);
		this.url = url;

		this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		boolean isSuccessful = true;

		try
		{
			videoView = (VideoView) this.findViewById(R.id.MyVideoView);
			// This places the video surface above the dialog window so the video is not hidden
			// behind it.
			videoView.setZOrderOnTop(true);

			mediaController = new MediaController(context);
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			videoView.setVideoPath(this.url);
			videoView.setOnPreparedListener(this);
			// Playback is requested before preparation finishes; the loading layout covers that
			// gap.
			videoView.start();
		}
		catch (Exception e)
		{
			// Any exception during view lookup or player setup ends up here, skipping the
			// remaining setup steps.
			isSuccessful = false;
			e.printStackTrace();
		}

		if(!isSuccessful)
		{
			Toast.makeText(context, "Error playing video", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		loadingLayout.setVisibility(View.GONE);
	}
}
