/*
 * Stand-in for the AdoDrm service, the program that makes playable DRM URLs for DrmManagerClient.
 * It does the service's work with the SDK's own classes: DrmManagerCreator picks the manager for
 * the video path, and the manager's URL, status and errors go back through the client's callback
 * and error listener.
 */
package com.yunos.adodrm.service;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.quasaza.wasabi.media.PlaylistProxy;
import com.yunos.adodrm.aidl.DrmErrorListener;
import com.yunos.adodrm.aidl.IDrmCallback;
import com.yunos.adodrm.aidl.MediaSourceParams;
import com.yunos.adodrm.aidl.RemoteAdoDrm;

import yunos.media.drm.DrmManagerCreator;
import yunos.media.drm.interfc.DrmManager;

public class AdoDrmService extends RemoteAdoDrm.Stub {

	private Context mContext;
	private String mVideoPath;
	private String mToken;
	private String mOperatorsId;
	private String mTokenType;
	private boolean mSingleFile;
	private DrmErrorListener mErrorListener;
	private DrmManager mDrmManager;

	public AdoDrmService(Context context) {
		mContext = context;
		DrmManagerCreator.initializeDRMRuntime(context);
	}

	@Override
	public void setVideoPath(String videoPath) {
		mVideoPath = videoPath;
	}

	@Override
	public void setToken(String token) {
		mToken = token;
	}

	@Override
	public void setOperatorsId(String operatorsId) {
		mOperatorsId = operatorsId;
	}

	@Override
	public void setTokenType(String tokenType) {
		mTokenType = tokenType;
	}

	@Override
	public void setSingleFile(boolean singleFile) {
		mSingleFile = singleFile;
	}

	@Override
	public void setMediaSourceType(int mediaSourceType) {
	}

	/**
	 * type is the PlaylistProxy.MediaSourceType ordinal.
	 */
	@Override
	public void MakeUrl(String token, int type, MediaSourceParams params,
			final IDrmCallback callback) {
		mDrmManager = new DrmManagerCreator(mVideoPath, mContext).createDrmManager();
		mDrmManager.setToken(mToken);
		mDrmManager.setOperatorsId(mOperatorsId);
		mDrmManager.setTokenType(mTokenType);
		mDrmManager.setSingleFile(mSingleFile);
		mDrmManager.setOnDrmErrorListener(new DrmManager.DrmErrorListener() {
			@Override
			public void onErrorListener(DrmManager manager, int what, int extra, Object obj) {
				try {
					if (mErrorListener != null) {
						mErrorListener.onError(AdoDrmService.this, what, extra,
								obj == null ? null : obj.toString());
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		PlaylistProxy.MediaSourceParams proxyParams = new PlaylistProxy.MediaSourceParams();
		proxyParams.sourceContentType = params == null ? null : params.sourceContentType;
		mDrmManager.makeUrl(token, PlaylistProxy.MediaSourceType.values()[type], proxyParams,
				new DrmManager.ICallBack() {
					@Override
					public void onComplete(Uri uri, int status) {
						try {
							callback.onComplete(uri == null ? null : uri.toString(), status);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void setDrmErrorListener(DrmErrorListener listener) {
		mErrorListener = listener;
	}

	@Override
	public void shutDown() {
		if (mDrmManager != null) {
			mDrmManager.shutDown();
		}
	}
}
