/*
 * Shows the user's photo albums from VK or Facebook as a grid, taking the provider from the
 * ProviderPhoto extra or, without it, from the login type. onCreate sets the header, the
 * empty-view texts and the exit button, then binds the adapter to the grid fragment. onStart
 * fetches the albums: VK through a listener, Facebook through this activity's onCompleted. Both
 * paths store an AlbumObject in CoreApiManager's client store under its cover key and add only
 * that key to the adapter. processingItemClick looks the object up by that key and opens
 * PhotoGrid, and an OK result coming back closes this screen as well.
 */
package com.quadaza.scade.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.objects.AlbumObject;
import com.quadaza.scade.application.prefs.auth.LoginType;
import com.quadaza.scade.ui.base.ActivityRequestCode;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.base.BundleValue;
import com.quadaza.scade.ui.fragment.GridFragment;
import com.quadaza.scade.ui.fragment.adapter.GridAlbumsAdapter;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.HashMap;

import me.quadaza.custom.ui.list.interfaces.IListClickCallback;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.base.AuthType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PhotoAlbums extends BaseActivity implements GraphRequest.Callback, IListClickCallback {
	/**
	 * Holds only store keys (cover photo URLs or ids); the album data itself lives in
	 * CoreApiManager's client store under the same key.
	 */
	private final GridAlbumsAdapter adapter = new GridAlbumsAdapter();
	private GridFragment gridContent;
	/**
	 * Set once in onCreate; it picks the API onStart calls, the exit button's label and link, and
	 * it is passed on to PhotoGrid.
	 */
	private AuthType providerPhotosEnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		gridContent = (GridFragment) getFragmentManager().findFragmentById(R.id.GridContent);

		String providerPhotos = getIntent().getStringExtra(BundleValue.ProviderPhoto.name());
		if (providerPhotos != null) {
			// valueOf throws IllegalArgumentException if the extra is not the exact name of an
			// AuthType constant.
			providerPhotosEnum = AuthType.valueOf(providerPhotos);
		} else {
			providerPhotosEnum = (LoginType.isVkAuth()) ? AuthType.VK : AuthType.Facebook;
		}
		((TextView) findViewById(R.id.headerText)).setText(getString(R.string.photos_of) + " " + LoginType.createNameFromAuthType(providerPhotosEnum));
		((TextView) findViewById(R.id.empty_text)).setText(getString(R.string.no_photos_on) + " " + LoginType.createNameFromAuthType(providerPhotosEnum));
		// Only VK and Facebook get a button label here; any other provider keeps the layout's
		// text.
		switch (providerPhotosEnum) {
		case VK:
			((Button) findViewById(R.id.exit)).setText(R.string.no_vk_photos_b);
			break;
		case Facebook:
			((Button) findViewById(R.id.exit)).setText(R.string.no_fb_photos_b);
			break;
		default:
			break;
		}

		findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Every provider other than VK opens the Facebook site.
				intent.setData(Uri.parse((providerPhotosEnum == AuthType.VK) ? "http://vk.com" : "http://facebook.com"));
				startActivity(intent);
			}
		});

		gridContent.setAdapter(adapter);
		gridContent.setEmptyView(findViewById(android.R.id.empty), false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, so coming back to this screen fetches again; only albums not
		// shown yet are appended.
		if (providerPhotosEnum == AuthType.VK) {
			VKRequest photoReq = new VKRequest("photos.getAlbums", VKParameters.from("photo_sizes", "owner_id", "need_covers", "1", "photo_sizes", 1));

			photoReq.executeWithListener(new VKRequest.VKRequestListener() {
				public void onComplete(VKResponse response) {
					HashMap<String, String> photosSizes = new HashMap<String, String>();
					try {
						JSONObject jsonObject = new JSONObject(response.responseString);
						JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("items");
						ArrayList<String> items = new ArrayList<String>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonArrayObject = jsonArray.getJSONObject(i);
							// Albums whose size is 0 are skipped, so they never reach the grid or
							// the store.
							if (jsonArrayObject.getInt("size") > 0) {
								// The map is reused for every album, so it is cleared to stop an
								// earlier album's sizes from filling in this album's cover.
								photosSizes.clear();
								JSONArray sizes = jsonArrayObject.getJSONArray("sizes");
								for (int j = 0; j < sizes.length(); j++) {
									JSONObject size = sizes.getJSONObject(j);
									photosSizes.put(size.getString("type"), size.getString("src"));
								}
								// Takes the src of the first type present in the order y, x, m, s.
								// For example, an album listing only "m" and "s" gets the "m" src;
								// an album with none of the four is dropped.
								String photoName = photosSizes.get("y");
								if (photoName == null) {
									photoName = photosSizes.get("x");
									if (photoName == null) {
										photoName = photosSizes.get("m");
										if (photoName == null) {
											photoName = photosSizes.get("s");
										}
									}
								}
								if (photoName != null) {
									// The album is stored again on every fetch, but the adapter
									// check below keeps its tile from being added a second time.
									CoreApiManager.addClientObjectToStore(photoName,
											new AlbumObject(photoName, jsonArrayObject.getString("title"), jsonArrayObject.getInt("size"), jsonArrayObject.getLong("id")));
									// A negative position means the key is not in the adapter yet;
									// this is what stops repeated onStart fetches from duplicating
									// tiles.
									if (adapter.getPosition(photoName) < 0)
										items.add(photoName);
								}
							}
						}
						adapter.addItems(items);
						// Runs after adding, and also on a parse failure, so the empty view
						// matches the adapter's current count.
						gridContent.changeVisibilityOfEmpty();
					} catch (JSONException e) {
						QuadaZaApplication.showToast(e.toString(), false);
						gridContent.changeVisibilityOfEmpty();
					}
				}

				public void onError(VKError error) {
					QuadaZaApplication.showToast(error.toString(), false);
				}

				public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
					QuadaZaApplication.showToast(request.toString(), false);
				}
			});

		} else if (providerPhotosEnum == AuthType.Facebook && LoginType.getFbAccessToken() != null) {
			Bundle params = new Bundle();
			// onCompleted reads exactly these fields: cover_photo.id, name, and
			// photos.data[].images.
			params.putString("fields", "cover_photo, name, photos{images}");
			// Passing this as the callback routes the response to onCompleted.
			GraphRequest request = new GraphRequest(LoginType.getFbAccessToken(), "me/albums", params, null, this);
			request.setParameters(params);
			request.executeAsync();
		}
	}

	/**
	 * Передаём успешный результат дальше и закрываемся
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever the request code, is passed to the caller before finishing, so a
		// finished crop in PhotoGrid also closes this album list.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Each album is parsed inside its own try, so a malformed album (for example one without
	 * photos or cover_photo) is skipped silently while the others are still added.
	 */
	public void onCompleted(GraphResponse graphResponse) {
		try {
			JSONObject data = graphResponse.getJSONObject();
			JSONArray jsonArray = data.getJSONArray("data");
			ArrayList<String> items = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					JSONArray photos = jsonObject.getJSONObject("photos").getJSONArray("data");
					ArrayList<String> photosUrl = new ArrayList<String>(photos.length());
					String photoUrl = null;
					String coverId = jsonObject.getJSONObject("cover_photo").getString("id");
					for (int j = 0; j < photos.length(); j++) {
						JSONObject ph = photos.getJSONObject(j);
						// Only the first entry of each photo's images array is used as its URL.
						String url = ph.getJSONArray("images").getJSONObject(0).getString("source");
						photosUrl.add(url);
						// When the cover id matches a photo on the returned page, that photo's URL
						// becomes the key. Otherwise the bare cover id is used: for cover id "123"
						// with no matching photo, the key is "123".
						if (coverId.equals(ph.getString("id"))) {
							photoUrl = url;
						}
					}
					if (photoUrl == null) {
						photoUrl = coverId;
					}
					// This AlbumObject carries the album's photo URLs, which PhotoGrid receives as
					// PhotoArray.
					AlbumObject objectAlbum = new AlbumObject(photoUrl, jsonObject.getString("name"), photosUrl);

					AlbumObject storedAlbum = (AlbumObject) CoreApiManager.getClientObjectFromStore(photoUrl);
					if (storedAlbum != null) {
						// A known album is compared by toString; if the text differs, it is
						// updated in place and its tile animated, and it is never added twice.
						if (!storedAlbum.toString().equals(objectAlbum.toString())) {
							storedAlbum.update(objectAlbum);
							adapter.updateAnim(adapter.getPosition(photoUrl));
						}
					} else {
						// "me" and "Profile Pictures" go to the front of this batch only, not of
						// the adapter; the other albums keep response order.
						switch (objectAlbum.name) {
						case "me":
						case "Profile Pictures":
							items.add(0, photoUrl);
							break;
						default:
							items.add(photoUrl);
							break;
						}
						// Only new keys are stored here, so later fetches of the same album take
						// the update path above.
						CoreApiManager.addClientObjectToStore(photoUrl, objectAlbum);
					}
				} catch (Exception e) {
				}
			}
			// Runs after the loop even when some albums failed.
			adapter.addItems(items);
			gridContent.changeVisibilityOfEmpty();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void processingItemClick(int position) {
		// Relies on every adapter key having an AlbumObject in the store, which both fetch paths
		// set up before adding the key.
		AlbumObject item = (AlbumObject) CoreApiManager.getClientObjectFromStore(adapter.getItem(position));

		Intent intent = new Intent(this, PhotoGrid.class);
		intent.putExtra(BundleValue.AlbumName.name(), item.name);
		intent.putExtra(BundleValue.AlbumId.name(), item.albumId);
		intent.putExtra(BundleValue.PhotoArray.name(), item.photos);
		intent.putExtra(BundleValue.ProviderPhoto.name(), providerPhotosEnum.name());
		// The result comes back to onActivityResult above.
		startActivityForResult(intent, ActivityRequestCode.CropPhoto.index());
	}
}
