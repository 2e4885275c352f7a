/*
 * Shared base for the app's screens: it locks portrait, reports screen views to Google Analytics,
 * trims Glide's caches under memory pressure, and hosts a user-profile fragment that Back closes
 * first. Activity results go to the Facebook and VK SDKs when those are supported, then drive the
 * avatar flow: a picked gallery image is either cropped into a temp file or used as is, and the
 * upload starts on the next onResume. REST answers arrive in restOperationDone, which shows error
 * dialogs, closes the upload progress dialog, and after authorization opens the next screen and
 * finishes this one.
 */
package com.quadaza.scade.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quadaza.scade.R;
import com.quadaza.scade.application.consts.ApplicationConst;
import com.quadaza.scade.application.objects.DataLikes;
import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.application.prefs.auth.LoginType;
import com.quadaza.scade.application.utils.ActivitiesStack;
import com.quadaza.scade.application.utils.AnalyticsTrackers;
import com.quadaza.scade.ui.activity.Contacts;
import com.quadaza.scade.ui.activity.InstargrammAuth;
import com.quadaza.scade.ui.activity.LikeMeGrid;
import com.quadaza.scade.ui.activity.Map;
import com.quadaza.scade.ui.activity.NotFoundData;
import com.quadaza.scade.ui.activity.PhotoAlbums;
import com.quadaza.scade.ui.activity.PhotoGrid;
import com.quadaza.scade.ui.activity.ScadeChat;
import com.quadaza.scade.ui.activity.SuperX;
import com.quadaza.scade.ui.dialog.DialogManager;
import com.quadaza.scade.ui.fragment.AnotherUserFragment;
import com.quadaza.scade.ui.view.cache.Sticker;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import me.quadaza.custom.utils.ImageUtils;
import me.quadaza.lib.ApiObjectCall;
import me.quadaza.lib.ApiObjectError;
import me.quadaza.lib.ApiRestAuthorization;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WrapperInformationAboutMe;
import me.quadaza.lib.base.Api;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.base.AuthType;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.interfaces.RestRequestDone;

public abstract class BaseActivity
		extends AppCompatActivity
		implements RestRequestDone
{
	/**
	 * Gallery pick request code, outside the 1024 to 1033 range used by ActivityRequestCode.
	 */
	public final static int
			PICK_PHOTO = 9136;
	/**
	 * Distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	protected final static int
			RESULT_CONTACT_REMOVE = -2;

	/**
	 * Created in onStart and shown during an avatar upload; restOperationDone dismisses it when
	 * the upload answer arrives.
	 */
	protected MaterialDialog progress;

	/**
	 * Created on the first showProfile and reused after that; isProfileShown lets onBackPressed
	 * close the profile before leaving the screen.
	 */
	protected AnotherUserFragment userProfile;
	protected boolean isProfileShown = false;

	private CallbackManager callbackManager;
	/**
	 * Set in onActivityResult and consumed in onResume, so the upload runs only once the activity
	 * is resumed and progress exists.
	 */
	private boolean uploadPhotoOnResume = false;

	public BaseActivity()
	{
		super();
		// Shared by loginViaFacebook, which registers on it, and onActivityResult, which feeds it
		// results.
		callbackManager = CallbackManager.Factory.create();
	}

	// Common

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//portrait only
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Built once per instance; because onStart precedes onResume, uploadPhoto finds it set.
		if (progress == null)
			progress = DialogManager.createWaitingDialog(this);
		Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
		t.setScreenName(this.getClass().getSimpleName());
		t.send(new HitBuilders.ScreenViewBuilder().build());
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (uploadPhotoOnResume)
		{
			// Cleared before uploading so that a later resume does not upload again.
			uploadPhotoOnResume = false;
			uploadPhoto();
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Glide trims its caches to the given level, while onLowMemory clears them entirely.
		Glide.get(this).trimMemory(level);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		Glide.get(this).clearMemory();
	}

	@Override
	public void onBackPressed()
	{
		if (isProfileShown)
			hideProfile();
		else
			super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (CoreApiManager.isFacebookSupported())
			callbackManager.onActivityResult(requestCode, resultCode, data);
		if (CoreApiManager.isVkSupported())
		{
			VKCallback<VKAccessToken> callback = new VKCallback<VKAccessToken>()
			{
				@Override
				public void onResult(VKAccessToken res)
				{
					LoginType.setVkAuthType(res);
				}

				@Override
				public void onError(VKError error)
				{
				}
			};
			VKSdk.onActivityResult(requestCode, resultCode, data, callback);
		}
		switch (requestCode)
		{
			// When ImageUtils.saveTmpFileIfSquare returns true, the picked image goes to crop;
			// otherwise the temp file is uploaded on the next resume.
			case PICK_PHOTO:
				if (resultCode == Activity.RESULT_OK)
				{
					Uri uri = data.getData();
					if (ImageUtils.saveTmpFileIfSquare(getContentResolver(), uri))
						crop(uri);
					else
						uploadPhotoOnResume = true;
				}
				break;
			// The crop writes into the same temp file that uploadPhoto reads, so only the flag is
			// needed.
			case UCrop.REQUEST_CROP:
				if (resultCode == Activity.RESULT_OK)
					uploadPhotoOnResume = true;
				break;
		}
	}

	@Override
	public void restOperationDone(Enum id, final ApiRestAnswer result)
	{
		// Errors from any request show a dialog, and an upload error also closes the progress
		// dialog.
		if (result.answer instanceof ApiObjectError)
		{
			if (id == Api.UPLOAD_PHOTO)
				runOnUiThread(() -> progress.dismiss());
			DialogManager.showError(((ApiObjectError) result.answer));
		} else if (id == Api.UPLOAD_PHOTO)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					progress.dismiss();
				}
			});
		} else if (result.answer instanceof ApiRestAuthorization.AuthorizationAnswer)
		{
			ApiRestAuthorization.AuthorizationAnswer answer = ((ApiRestAuthorization.AuthorizationAnswer) result.answer);
			ScadePref.STICKER_CONFIG_PATH.set(answer.stickerUrl);
			DataLikes.getInstance();
			Sticker.checkNewStickers(answer.stickerVersion);

			// A partner in the answer opens a chat, missing profile data opens NotFoundData, and
			// otherwise Map opens; this screen finishes in every case.
			if (answer.partner != null)
			{
				ScadeChat.startChat((ApiObjectCall) answer.partner, true);
			} else if (WrapperInformationAboutMe.isNoData())
			{
				startActivity(new Intent(this, NotFoundData.class));
			} else
			{
				startActivity(new Intent(this, Map.class));
				// A tapped message or likes notification opens the screen it names over Map.
				if (getIntent().getBooleanExtra(BundleValue.StartChatWith.name(), false))
					startActivity(new Intent(this, Contacts.class));
				else if (getIntent().getBooleanExtra(BundleValue.OpenLikesList.name(), false))
				{
					// Premium users go straight to the likes grid; others get the promo opened on
					// its Likes page.
					if (CoreApiManager.isPremium())
						startActivity(new Intent(this, LikeMeGrid.class));
					else
						SuperX.startWithPosition(SuperX.PagePower.Likes);
				}
			}
			finish();
		}
	}

	// Override

	public boolean showDialogForNextWsConnect()
	{
		// Permissive default that subclasses override, like the two hooks below.
		return true;
	}

	public void updateActivityByResponse(__ApiObjectBase obj)
	{
	}

	public boolean isNeedShowErrorDialog(ApiObjectError error)
	{
		return true;
	}

	// Auth

	protected final void loginViaInstagram()
	{
		// The result returns under ActivityRequestCode.InstAuth.index(), which is 1029.
		startActivityForResult(new Intent(this, InstargrammAuth.class), ActivityRequestCode.InstAuth.index());
	}

	protected final void loginViaFacebook()
	{
		// Registers a new callback on each call; success stores the Facebook token through
		// LoginType, while cancel and error are ignored. The result reaches it only through
		// onActivityResult when Facebook is supported.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
				{
					@Override
					public void onSuccess(LoginResult loginResult)
					{
						LoginType.setFbAuthType(loginResult.getAccessToken());
					}

					@Override
					public void onCancel()
					{
					}

					@Override
					public void onError(FacebookException exception)
					{
					}
				}
		);
		LoginManager.getInstance().logInWithReadPermissions(this, ApplicationConst.fbScope);
	}

	// ProfileShow

	public final void showProfile(String userId)
	{
		// A failure is printed and swallowed, and isProfileShown keeps its old value.
		try
		{
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			if (userProfile == null)
			{
				userProfile = AnotherUserFragment.newInstance(userId);
				ft.add(R.id.userContainer, userProfile, userProfile.getClass().getSimpleName());
			} else
				userProfile.show(userId);
			ft.show(userProfile).commit();
			isProfileShown = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void hideProfile()
	{
		// Does nothing if no profile was ever shown.
		if (userProfile != null)
		{
			userProfile.remove();
			getFragmentManager().beginTransaction().hide(userProfile).commit();
			isProfileShown = false;
		}
	}

	// Image

	public void openAlbumGallery(String name)
	{
		Intent intent = new Intent(this, PhotoAlbums.class);
		intent.putExtra(BundleValue.ProviderPhoto.name(), name);
		startActivityForResult(intent, ActivityRequestCode.OpenGallery.index());
	}

	public void openPhoneGallery()
	{
		ActivitiesStack.skipAction();
		// The picked image returns in onActivityResult under PICK_PHOTO.
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
	}

	public void openPhotoGallery(AuthType authType)
	{
		Intent intent = new Intent(this, PhotoGrid.class);
		intent.putExtra(BundleValue.ProviderPhoto.name(), authType.name());
		intent.putExtra(BundleValue.AlbumName.name(), LoginType.createNameFromAuthType(authType));
		startActivityForResult(intent, ActivityRequestCode.OpenPhotos.index());
	}

	public void openPrivacyLink()
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getResources().getString(R.string.privacy_link)));
		startActivity(i);
	}

	public void openTermsLink()
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getResources().getString(R.string.terms_link)));
		startActivity(i);
	}

	protected void uploadPhoto()
	{
		// Progress stays up until restOperationDone receives the Api.UPLOAD_PHOTO answer, whether
		// it succeeded or failed.
		progress.show();
		CoreApiManager.addNewAvatar(ImageUtils.getTmpFile().getAbsolutePath(), this);
	}

	protected void crop(Uri src)
	{
		UCrop.Options options = new UCrop.Options();
		options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
		options.setCompressionQuality(90);
		options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
		options.setShowCropGrid(false);
		// Produces a square JPEG at quality 90, at most 1024 by 1024, written over the temp file;
		// the result returns as UCrop.REQUEST_CROP.
		UCrop.of(src, Uri.fromFile(ImageUtils.getTmpFile()))
				.withOptions(options)
				.withAspectRatio(1, 1)
				.withMaxResultSize(1024, 1024)
				.start(this);
	}
}
