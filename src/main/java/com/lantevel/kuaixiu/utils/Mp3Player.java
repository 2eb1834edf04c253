/*
 * Plays an audio URL through one MediaPlayer and mirrors its position on a SeekBar. playUrl blocks
 * while prepare runs, starts playback, then posts a runnable to the main-thread handler. That
 * runnable rescales the position onto the bar every second and stops rescheduling once the player
 * is not playing. pause marks the url as resumable, so a later playUrl with the same url continues
 * instead of resetting. stop cancels the ticks and releases the player, after which playUrl and
 * pause do nothing.
 */
package com.lantevel.kuaixiu.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

/**
 * 播放网络上的语音，进度显示在 SeekBar 上
 */
public class Mp3Player implements MediaPlayer.OnCompletionListener {

	public MediaPlayer mediaPlayer;

	private SeekBar seekBar;

	/** 当前（或暂停中）的地址，再次播放同一地址时从暂停处继续 */
	private String url;

	private boolean paused = false;

	private Handler handler = new Handler(Looper.getMainLooper());

	/** 播放时每秒刷新一次进度 */
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			// Uses the same monitor as playUrl and stop, so the player cannot be released between
			// the null check and the reads below.
			synchronized (Mp3Player.this) {
				if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
					return;
				}
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// With max 100, position 30000 ms and duration 120000 ms, the bar gets
					// 100*30000/120000 = 25.
					seekBar.setProgress(seekBar.getMax() * mediaPlayer.getCurrentPosition() / duration);
				}
			}
			// Reached only while playing, because the early return above ends the loop without
			// reposting.
			handler.postDelayed(this, 1000);
		}
	};

	public Mp3Player(SeekBar seekBar) {
		this.seekBar = seekBar;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
	}

	/**
	 * 播放 url；暂停后再播放同一 url 时继续播放。在后台线程调用（prepare 会等待网络）
	 */
	public synchronized void playUrl(String url) {
		if (mediaPlayer == null) {
			return;
		}
		try {
			if (paused && url != null && url.equals(this.url)) {
				mediaPlayer.start();
			} else {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
				mediaPlayer.start();
				this.url = url;
			}
			paused = false;
			// Removing before posting keeps repeated playUrl calls from running two progress loops
			// at once.
			handler.removeCallbacks(updateProgress);
			handler.post(updateProgress);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			paused = true;
		}
	}

	public synchronized void stop() {
		handler.removeCallbacks(updateProgress);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		paused = false;
		seekBar.setProgress(seekBar.getMax());
	}
}
