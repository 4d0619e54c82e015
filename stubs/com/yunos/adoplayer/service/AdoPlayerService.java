/*
 * Stand-in for the AdoPlayer service, the program that decodes and renders for AdoPlayer; that
 * renderer is not rebuilt here. Its players keep what AdoPlayer tells them and call the listeners
 * AdoPlayer registered, at the points a player would, from what they were given. They decode
 * nothing: positions move only by seekTo, and sizes and durations are 0.
 */
package com.yunos.adoplayer.service;

import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.view.Surface;

import com.yunos.adoplayer.aidl.AdoPlayerFactory;
import com.yunos.adoplayer.aidl.InputParameterParcel;
import com.yunos.adoplayer.aidl.MediaTrackInfo;
import com.yunos.adoplayer.aidl.OnAdoBundleInfoListener;
import com.yunos.adoplayer.aidl.OnBufferingUpdateListener;
import com.yunos.adoplayer.aidl.OnCompletionListener;
import com.yunos.adoplayer.aidl.OnErrorListener;
import com.yunos.adoplayer.aidl.OnInfoExtendListener;
import com.yunos.adoplayer.aidl.OnInfoListener;
import com.yunos.adoplayer.aidl.OnPreparedListener;
import com.yunos.adoplayer.aidl.OnSeekCompleteListener;
import com.yunos.adoplayer.aidl.OnSubtitleDataListener;
import com.yunos.adoplayer.aidl.OnTimedTextListener;
import com.yunos.adoplayer.aidl.OnVideoSizeChangedListener;
import com.yunos.adoplayer.aidl.OutputParameterParcel;
import com.yunos.adoplayer.aidl.RemoteAdoPlayer;
import com.yunos.adoplayer.aidl.SubtitleData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yunos.media.AdoPlayer;

public class AdoPlayerService extends AdoPlayerFactory.Stub {

	/** The player this service created last. */
	public Player lastPlayer;

	@Override
	public RemoteAdoPlayer crateAdoPlayer() {
		lastPlayer = new Player();
		return lastPlayer;
	}

	public static class Player extends RemoteAdoPlayer.Stub {
		public String path;
		public String[] keys;
		public String[] values;
		public ParcelFileDescriptor fd;
		public Surface surface;
		public int audioStreamType;
		public boolean looping;
		public int parameterKey;
		public InputParameterParcel parameter;
		public Map<Integer, Bundle> bundles = new HashMap<Integer, Bundle>();
		public String nextPath;
		public String[] nextKeys;
		public String[] nextValues;
		public List<String> subtitleSources = new ArrayList<String>();
		private boolean playing;
		private int position;

		private OnPreparedListener onPrepared;
		private OnSeekCompleteListener onSeekComplete;
		private OnErrorListener onError;
		private OnSubtitleDataListener onSubtitleData;

		@Override
		public void setDataSource1(String path, String[] keys, String[] values) {
			this.path = path;
			this.keys = keys;
			this.values = values;
		}

		@Override
		public void setDataSource2(ParcelFileDescriptor fd, long offset, long length) {
			this.fd = fd;
		}

		@Override
		public void setNextDataSource(String path, String[] keys, String[] values) {
			nextPath = path;
			nextKeys = keys;
			nextValues = values;
		}

		@Override
		public void setSurface(Surface surface) {
			this.surface = surface;
		}

		@Override
		public void setAudioStreamType(int streamType) {
			audioStreamType = streamType;
		}

		@Override
		public void setLooping(boolean looping) {
			this.looping = looping;
		}

		@Override
		public boolean setParameter4Parcel(int key, InputParameterParcel parcel) {
			parameterKey = key;
			parameter = parcel;
			return true;
		}

		/**
		 * The data source as the URL, and the headers it was given, one "key: value" line each.
		 */
		@Override
		public OutputParameterParcel getParcelParameter(int key) {
			StringBuilder header = new StringBuilder();
			for (int i = 0; keys != null && i < keys.length; i++) {
				header.append(keys[i]).append(": ").append(values[i]).append("\r\n");
			}
			return new OutputParameterParcel(0, path, 0, 0, header.toString());
		}

		@Override
		public void setBundleParameter(int event, Bundle bundle) {
			bundles.put(event, bundle);
		}

		@Override
		public Bundle getBundleParameter(int event) {
			Bundle bundle = bundles.get(event);
			return bundle != null ? bundle : new Bundle();
		}

		@Override
		public void setNetworkBufferPolicy(int policy) {
		}

		/**
		 * A local path that does not exist is a source error; anything else prepares.
		 */
		@Override
		public void prepare() throws RemoteException {
			if (fd == null && path != null && Uri.parse(path).getHost() == null
					&& !new File(Uri.parse(path).getPath()).exists()) {
				if (onError != null) {
					onError.onError(this, AdoPlayer.MEDIA_ERROR_SOURCE, 0);
				}
			} else if (onPrepared != null) {
				onPrepared.onPrepared(this);
			}
		}

		@Override
		public void prepareAsync() throws RemoteException {
			prepare();
		}

		/**
		 * Playing starts; each subtitle source's text goes to the subtitle listener.
		 */
		@Override
		public void start() throws RemoteException {
			playing = true;
			for (String source : subtitleSources) {
				if (onSubtitleData != null) {
					try {
						onSubtitleData.onSubtitleData(this,
								new SubtitleData(new String(Files.readAllBytes(new File(source).toPath()))));
					} catch (IOException e) {
						onSubtitleData.onSubtitleData(this, null);
					}
				}
			}
		}

		@Override
		public void pause() {
			playing = false;
		}

		@Override
		public void stop() {
			playing = false;
		}

		@Override
		public void reset() {
			playing = false;
		}

		@Override
		public void release() {
			playing = false;
		}

		@Override
		public void seekTo(int msec) throws RemoteException {
			position = msec;
			if (onSeekComplete != null) {
				onSeekComplete.onSeekComplete(this);
			}
		}

		@Override
		public boolean isPlaying() {
			return playing;
		}

		@Override
		public int getCurrentPosition() {
			return position;
		}

		@Override
		public int getDuration() {
			return 0;
		}

		@Override
		public int getVideoWidth() {
			return 0;
		}

		@Override
		public int getVideoHeight() {
			return 0;
		}

		@Override
		public boolean capturePicture(String path) {
			return false;
		}

		/**
		 * A video and an audio track, and a timed-text track for each subtitle source.
		 */
		@Override
		public MediaTrackInfo[] getTrackInfo() {
			List<MediaTrackInfo> tracks = new ArrayList<MediaTrackInfo>();
			tracks.add(new MediaTrackInfo(AdoPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und"));
			tracks.add(new MediaTrackInfo(AdoPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "und"));
			for (int i = 0; i < subtitleSources.size(); i++) {
				tracks.add(new MediaTrackInfo(AdoPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, "und"));
			}
			return tracks.toArray(new MediaTrackInfo[0]);
		}

		@Override
		public void selectTrack(int index) {
		}

		@Override
		public void deselectTrack(int index) {
		}

		@Override
		public void addSubtitleSource(String path, String mimeType) {
			subtitleSources.add(path);
		}

		@Override
		public void printDumpInfo() {
		}

		@Override
		public void setOnPreparedListener(OnPreparedListener listener) {
			onPrepared = listener;
		}

		@Override
		public void setOnCompletionListener(OnCompletionListener listener) {
		}

		@Override
		public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		}

		@Override
		public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
			onSeekComplete = listener;
		}

		@Override
		public void setOnErrorListener(OnErrorListener listener) {
			onError = listener;
		}

		@Override
		public void setOnInfoListener(OnInfoListener listener) {
		}

		@Override
		public void setOnInfoExtendListener(OnInfoExtendListener listener) {
		}

		@Override
		public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		}

		@Override
		public void setOnSubtitleDataListener(OnSubtitleDataListener listener) {
			onSubtitleData = listener;
		}

		@Override
		public void setOnAdoBundleInfoListener(OnAdoBundleInfoListener listener) {
		}

		@Override
		public void setOnTimedTextListener(OnTimedTextListener listener) {
		}
	}
}
