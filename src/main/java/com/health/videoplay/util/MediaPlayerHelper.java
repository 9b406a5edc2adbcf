/*
 * Wraps one Android MediaPlayer so callers can play an asset, a cached file, a local path or a
 * URL, loop background music, or step through a list of tracks. Each direct play method first
 * refreshes the cached context through checkContextisNull, then reuses the player through
 * initPlayer (it is created once and reset afterwards), sets the data source and starts playback
 * from an asynchronous prepared callback. The stored volume is applied before preparing or inside
 * that callback. The callbacks read the shared fields isPause, mLoopCount, isLooping and volume,
 * so pause/resume and setLooping/setPlayerVolume act on events that arrive after the call.
 * Failures in the play methods are printed and leave mMediaPlayer null until the next initPlayer
 * builds a new player.
 */
package com.health.videoplay.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.health.videoplay.common.MLog;
import com.health.videoplay.ui.bean.SportExecuteModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaPlayerHelper {

	/**
	 * Invoked when a list started by playListMedia or playList has finished its last item; it is
	 * supplied through setTipVoiceCompleteListener.
	 */
	private android.media.MediaPlayer.OnCompletionListener mOnCompletionListener;

	/**
	 * Filled from contextWeakReference by checkContextisNull and read by setAssetMedia,
	 * setRawResId and the "http:" branch of playBackgroundMedia.
	 */
	private Context ctx;
	private WeakReference<Context> contextWeakReference;

	/**
	 * Set by pause and cleared by resume; while it is true the list completion callbacks neither
	 * advance to the next track nor report the end.
	 */
	private boolean isPause;
	/**
	 * 音量
	 */
	float volume;

	private MediaPlayer mMediaPlayer;
	/**
	 * Index of the list item now playing; playListMedia and playList reset it to 0, and their
	 * completion callbacks raise it.
	 */
	int mLoopCount = 0;
	/**
	 * playAssetMedia, playFileMedia and playNetworkMedia pass this to setLooping; both
	 * playBackground overloads loop regardless of it.
	 */
	boolean isLooping = false;

	private OnMediaStateListener mediaStateListener;
	private List<String> tipsVoicePath;
	private int playerType;
	/**
	 * Unlike the other constructors, this one does not create the player, so mMediaPlayer stays
	 * null until a play method calls initPlayer.
	 */
	public MediaPlayerHelper(int type) {
		contextWeakReference = new WeakReference<Context>(GlobalUtils.getContext());
		playerType = type;
	}

	public MediaPlayerHelper(Context _ctx, int type) {
		playerType = type;
		contextWeakReference = new WeakReference<Context>(_ctx);
		initPlayer();
	}

	public MediaPlayerHelper(Context _ctx) {
		contextWeakReference = new WeakReference<Context>(_ctx);
		initPlayer();
	}
	
	/**
	 * Returns true when no usable context is held. Otherwise it stores the referent in ctx as a
	 * side effect, which the asset and resource loaders depend on, so callers run it before
	 * touching ctx.
	 */
	public boolean checkContextisNull() {
		if (contextWeakReference == null) {
			return true;
		} else if (contextWeakReference != null && contextWeakReference.get() != null) {
			ctx = contextWeakReference.get();
			return false;
		}

		return true;
	}
	/**
	 * 释放播放器资源，彻底释放播放器；通过播放器的构造方法重新创建播放器。
	 */
	public static void desoroyMedia(MediaPlayer... players) {
		try {
			for (MediaPlayer player : players) {
				if (player != null) {
					// 暂停播放
					player.pause();
					// 重置播放器
					player.reset();
					// 释放媒体播放器占用的资源
					player.release();
				}
			}
		}catch (Exception e){
		}
	}


	/**
	 * Static helpers that accept any player: a null player is ignored, and an exception such as
	 * one from an illegal player state is printed rather than thrown.
	 */
	public static void pauseMedia(MediaPlayer player) {

		if (player == null) {
			return;
		}
		try {
			player.pause();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void resumeMedia(MediaPlayer player) {
		if (player == null) {
			return;
		}
		try {
			player.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * mMediaPlayer can be null after a failed play call or before the first initPlayer, hence the
	 * null test.
	 */
	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * 获取音量
	 */
	public float getPlayerVolumeByType() {
		return volume;
	}

	/**
	 * 结束提示
	 */
	public MediaPlayer.OnCompletionListener getTipVoiceCompleteListener() {
		return mOnCompletionListener;
	}

	public List<String> getTipsVoicePath() {
		return tipsVoicePath;
	}

	/**
	 * On first use this creates the player on the music stream. Later calls reset the same
	 * instance to idle so a new data source can be set, and the object returned by getMediaPlayer
	 * stays the current one.
	 */
	public void initPlayer() {

		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();

				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {

				mMediaPlayer.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isPause() {
		return isPause;
	}

	/**
	 * Marks the helper as paused, which stops list playback from advancing, and then pauses the
	 * player.
	 */
	public void pause() {
		isPause = true;
		pauseMedia(mMediaPlayer);

	}

	/**
	 * An entity whose where is "ZIP" is read from the video cache directory joined with its name.
	 * Any other value, including null, is treated as an asset name. The track always loops and
	 * starts once it is prepared.
	 */
	public void playBackground(SportExecuteModel.MusicEntity musicentity) {

		if (checkContextisNull()) {
			return;
		}
		initPlayer();
		setPlayerVolume();

		try {

			if ("ZIP".equals(musicentity.where)) {
				mMediaPlayer.setDataSource(FileUtils.getVideoFileCache()+"/"+musicentity.name);
			} else {
				setAssetMedia(musicentity.name);

			}

			mMediaPlayer.setLooping(true);// 循环播放背景音乐

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer.start();

				}
			});

			// prepareAsync returns at once and playback begins in onPrepared, so that listener has
			// to be registered before this call.
			mMediaPlayer.prepareAsync();

		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the field makes the next initPlayer construct a fresh player instead of
			// resetting one in an unknown state.
			mMediaPlayer = null;
		}

	}

	/**
	 * Same as the entity overload, except the path is always opened as an asset.
	 */
	public void playBackground(String path) {
		if (checkContextisNull()) {
			return;
		}
		initPlayer();
		setPlayerVolume();

		try {

			setAssetMedia(path);

			mMediaPlayer.setLooping(true);// 循环播放背景音乐

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer.start();

				}
			});

			mMediaPlayer.prepareAsync();

		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlayer = null;
		}

	}

	/**
	 * ZIP来源播放缓存文件，否则播放Asset文件
	 */
	public void playMusicEntity(SportExecuteModel.MusicEntity musicentity) {

		// Unlike playBackground, this delegates to playFileMedia or playAssetMedia, so looping
		// here follows isLooping.
		if ("ZIP".equals(musicentity.where)) {
			playFileMedia(FileUtils.getVideoFileCache()+"/"+musicentity.name);
		}else{
			playAssetMedia(musicentity.name);
		}
	}

	/**
	 * 循环播放列表音乐
	 *
	 * @param musicentities
	 *            ：循环播放的文件列表
	 */
	public void playListMedia(final List<SportExecuteModel.MusicEntity> musicentities) {

		if (checkContextisNull()) {
			return;
		}

		try {
			if (musicentities == null || musicentities.size() == 0) {
				return;
			}
			// Example with three entries: entry 0 starts now. The first two completions raise
			// mLoopCount to 1 and 2 and play those entries. The third makes it 3, which reaches
			// the size, so mOnCompletionListener fires and nothing more is played.
			mLoopCount = 0;
			playMusicEntity(musicentities.get(mLoopCount));

			// The first item is only preparing at this point, so this listener is in place before
			// that item can finish.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (isPause) {
						return;
					}

					mLoopCount++;
					if (mLoopCount >= musicentities.size()) {
						// 播放结束，
                        if (mOnCompletionListener!=null) {
                        	mOnCompletionListener.onCompletion(mp);
						}

						return;
					}

					playMusicEntity(musicentities.get(mLoopCount));

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 循环播放列表音乐
	 *
	 * @param assetPaths
	 *            ：循环播放的文件列表
	 */
	public void playList(final List<String> assetPaths) {

		if (checkContextisNull()) {
			return;
		}

		try {
			if (assetPaths == null || assetPaths.size() == 0) {
				return;
			}
			// Same flow as playListMedia, with every entry opened as an asset name.
			mLoopCount = 0;
			playAssetMedia(assetPaths.get(mLoopCount));

			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (isPause) {
						return;
					}

					mLoopCount++;
					if (mLoopCount >= assetPaths.size()) {
						// 播放结束，
                        if (mOnCompletionListener!=null) {
                        	mOnCompletionListener.onCompletion(mp);
						}

						return;
					}

					playAssetMedia(assetPaths.get(mLoopCount));

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	

	/**
	 * 网络URI或本地路径播放
	 *
	 * @param path
	 *            音乐地址
	 */
	public void playBackgroundMedia(String path) {
		if (checkContextisNull()) {
			return;
		}
		initPlayer();
		setPlayerVolume();

		try {

			// Only strings starting exactly with "http:" use the Context/Uri overload; anything
			// else, including "https:" URLs, goes to setDataSource(String). No looping is set
			// here.
			if (path.startsWith("http:")) {
				mMediaPlayer.setDataSource(ctx, Uri.parse(path));
			} else {
				mMediaPlayer.setDataSource(path);
			}

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer.start();
				}
			});

			mMediaPlayer.prepareAsync();

		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlayer = null;
		}



	}

	/**
	 * 播放Asset文件夹中的音乐文件
	 *
	 * @param assetName
	 *            asset中的文件名
	 */
	public void playAssetMedia(String assetName) {

		if (checkContextisNull()) {
			return;
		}
		initPlayer();
		setPlayerVolume();
		try {

			// setAssetMedia only prints its errors. If it fails, the prepareAsync below throws on
			// a player with no data source, and this method's catch clears the player.
			setAssetMedia(assetName);

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
                	// A later play call that failed may have cleared mMediaPlayer before this
                	// asynchronous callback runs.
                	if(mMediaPlayer==null){
                		return;
					}

					mMediaPlayer.start();
					// Volume is applied again after start, so a value given to
					// setPlayerVolume(float) during preparation still takes effect.
					mMediaPlayer.setVolume(volume, volume);

				}
			});

			mMediaPlayer.prepareAsync();
			mMediaPlayer.setLooping(isLooping());

		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlayer = null;
		}

	}

	/**
	 * 播放本地文件
	 *
	 * @param path
	 *            ：文件路径
	 */
	public void playFileMedia(String path) {
		if (checkContextisNull()) {
			return;
		}
		// No setPlayerVolume call before preparing here; the stored volume is applied only in
		// onPrepared, after start.
		initPlayer();

		try {
			MLog.d("path__"+path);
			mMediaPlayer.setDataSource(path);

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					if(mMediaPlayer==null){
						return;
					}
					mMediaPlayer.start();
					mMediaPlayer.setVolume(volume, volume);


				}
			});
			mMediaPlayer.setLooping(isLooping());//是否循环播放

			mMediaPlayer.prepareAsync();

		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlayer = null;
		}

	}

	/**
	 * 播放网络文件
	 *
	 * @param url
	 *            ：URL
	 */
	public void playNetworkMedia(String url) {

		if (checkContextisNull()) {
			return;
		}
		initPlayer();
		setPlayerVolume();
		try {

			MLog.d("path__"+url);
			mMediaPlayer.setDataSource(url);

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					if(mMediaPlayer==null){
						return;
					}
					mMediaPlayer.start();
					// Listeners are told of preparation only after playback has already started.
					if (mediaStateListener!=null) {
						mediaStateListener.onPrepared(mp);
					}

				}
			});
			
            // This replaces any completion listener set earlier on the shared player, including
            // the list-advancing one from playListMedia or playList.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                	if (mediaStateListener!=null) {
            			mediaStateListener.onCompletion(mp);
					}
                   
                }
            });
			mMediaPlayer.setLooping(isLooping());

			mMediaPlayer.prepareAsync();

		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlayer = null;
		}
	}

	public boolean isLooping() {
		return isLooping;
	}

	public void setLooping(boolean isLooping) {
		this.isLooping = isLooping;
	}

	/**
	 * Only calls start, so it is meant for a player that has already been prepared or paused.
	 */
	public void playerStart() {

		if (mMediaPlayer == null) {
			return;
		}

		try {
			mMediaPlayer.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void resume() {
		isPause = false;
		resumeMedia(mMediaPlayer);
	}

	/**
	 * Has no effect while the player does not exist. Because the same instance is reused,
	 * playListMedia, playList and playNetworkMedia later replace a listener set here with their
	 * own.
	 */
	public void setCompleteListener(android.media.MediaPlayer.OnCompletionListener completeListener) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnCompletionListener(completeListener);
		}

	}

	public void setIsPause(boolean isPause) {
		this.isPause = isPause;
	}

	/**
	 * Pushes the stored volume, 0 until setPlayerVolume(float) is called, to the current player.
	 * An exception, for example from a null player, is printed.
	 */
	public void setPlayerVolume() {

		try {

			float num = getPlayerVolumeByType();
			mMediaPlayer.setVolume(num, num);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置音量大小
	 *
	 * @param playervolume
	 *            设置播放音量
	 *
	 */
	public void setPlayerVolume(float playervolume) {

		try {
			// Stored first so players prepared later also receive it in their onPrepared
			// callbacks.
			volume = playervolume;
			if (mMediaPlayer != null) {
				mMediaPlayer.setVolume(playervolume, playervolume);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置媒体资源
	 */
	public void setRawResId(int resId) {

		if (checkContextisNull()) {
			return;
		}

		try {
			// Offset and length pick the resource out of the package file. Closing the descriptor
			// right after setDataSource returns is allowed, because the player keeps its own
			// duplicate.
			AssetFileDescriptor afdescripter = ctx.getResources().openRawResourceFd(resId);
			mMediaPlayer.setDataSource(afdescripter.getFileDescriptor(), afdescripter.getStartOffset(),
					afdescripter.getLength());
			afdescripter.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置Asset文件夹中的媒体资源
	 */
	public void setAssetMedia(String assetName) {

		if (checkContextisNull()) {
			return;
		}
		try {

			// Same descriptor handling as setRawResId; on failure no data source is set and the
			// error is only printed.
			AssetFileDescriptor afdescripter = ctx.getAssets().openFd(assetName);
			mMediaPlayer.setDataSource(afdescripter.getFileDescriptor(), afdescripter.getStartOffset(),
					afdescripter.getLength());
			afdescripter.close();

		} catch (Exception e) {
			e.printStackTrace();

		}


	}

	public void setTipVoiceCompleteListener(android.media.MediaPlayer.OnCompletionListener completeListener) {
		this.mOnCompletionListener = completeListener;
	}

	/**
	 * 媒体播放状态监听
	 */
	public interface OnMediaStateListener {

		void onPrepared(MediaPlayer mp);

		void onCompletion(MediaPlayer mp);

	}

	/**
	 * 设置媒体播放状态监听
	 */
	public void setOnMediaStateListener(OnMediaStateListener listener) {
		this.mediaStateListener = listener;
	}

	/**
	 * 播放器类型
	 *
	 */
	public static final class MediaPlayerType {

		/** 播放背景音乐 */
		public static final int TYPE_BGMUSIC_PLAYER = 0;

		/** 播教练声 */
		public static final int TYPE_COACH_PLAYER = 1;

	}

	public void setTipsVoicePath(List<String> tipsVoicePath) {
		this.tipsVoicePath = tipsVoicePath;
	}

	public void playTipsVoices() {
	}

	

}
