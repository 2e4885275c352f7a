/*
 * A profile step for the avatar photo. Tapping the avatar opens a gallery chosen by login type,
 * and the next button appears once the avatar reports a loaded bitmap through done. updateView
 * calls CoreApiManager.clearClientObjectInStore(), then shows the current avatar if one exists.
 * nextStep advances straight away without sending a request.
 */
package com.quadaza.scade.ui.view.layout.notFoundData;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.prefs.auth.LoginType;
import com.quadaza.scade.ui.view.layout.avatar.AvatarSquare;

import me.quadaza.custom.ui.widget.AvatarLoading;
import me.quadaza.lib.ApiObjectPhoto;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WrapperInformationAboutMe;
import me.quadaza.lib.base.AuthType;

public final class Photo extends NotFoundBase implements View.OnClickListener, AvatarLoading {
	private AvatarSquare avatar;

	public Photo(Context context) {
		super(context);
	}

	public Photo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Photo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setCallback(NotFoundDataCallback callback) {
		this.callback = callback;
	}

	@Override
	public void nextStep() {
		// Unlike the other steps, no request is sent here, so restOperationDone is never reached
		// from this step.
		callback.next();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		avatar = (AvatarSquare) findViewById(R.id.avatar);
		avatar.setOnClickListener(this);
		// Registers this view for the avatar's load callback, which lands in done.
		avatar.setCallback(this);
	}

	@Override
	public void updateView() {

		// Called before the avatar is read from WrapperInformationAboutMe; any exception is
		// printed and the avatar keeps its current image.
		CoreApiManager.clearClientObjectInStore();
		try {
			final ApiObjectPhoto p = WrapperInformationAboutMe.getAvatar();
			if (p != null) {
				avatar.showPhotoByObject(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// An Instagram login uses the Instagram photo gallery. Otherwise the phone gallery is used
		// when CoreApiManager.isUuidSupported() is true, or else an album gallery named by the
		// login type.
		if (LoginType.isInstAuth()) {
			QuadaZaApplication.getTopMainActivity().openPhotoGallery(AuthType.Instagram);
		} else {
			if (CoreApiManager.isUuidSupported()) {
				QuadaZaApplication.getTopMainActivity().openPhoneGallery();
			} else {
				QuadaZaApplication.getTopMainActivity().openAlbumGallery(LoginType.getAuthType().name());
			}
		}
	}

	@Override
	public void done(Bitmap b) {
		// Any loaded bitmap, whether picked or shown by updateView, reveals the next button.
		callback.changeVisibilityNextButton(true);
	}
}
