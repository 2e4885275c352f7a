/*
 * Shows one album's photos as a grid and lets the user pick one to crop. onStart loads items by
 * provider: VK photos for the AlbumId extra, Facebook from the PhotoArray extra, and Instagram
 * through paged CustomApiRestLoadPhotosFromInstagram answers that reach restOperationDone.
 * CoreApiManager's client store serves as a set of URLs already added, so the adapter receives
 * each URL once. A tap downloads the photo to a cache file on a background thread and hands it to
 * crop. After an OK crop result, the screen waits with progress shown for a NewPhotoForMe event,
 * then returns RESULT_OK and finishes.
 */
package com.quadaza.scade.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.prefs.auth.LoginType;
import com.quadaza.scade.loader.custom.CustomApiRestLoadPhotosFromInstagram;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.base.BundleValue;
import com.quadaza.scade.ui.fragment.GridFragment;
import com.quadaza.scade.ui.fragment.adapter.GridPhotoAdapter;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import me.quadaza.custom.ui.list.interfaces.IListClickCallback;
import me.quadaza.custom.utils.UiMain;
import me.quadaza.lib.ApiObjectError;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WsServerServerEvent;
import me.quadaza.lib.base.Api;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.base.AuthType;
import me.quadaza.lib.base.__ApiObjectBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PhotoGrid extends BaseActivity implements IListClickCallback {
	private final GridPhotoAdapter adapter = new GridPhotoAdapter();
	/**
	 * Name of the last downloaded temp file in the cache dir; onResume deletes it, and the name is
	 * never cleared.
	 */
	private String tmpFileName = null;
	/**
	 * Set by an OK crop result and cleared by the NewPhotoForMe event; while it is true, onStart
	 * loads nothing.
	 */
	private boolean closeByServerUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		((TextView) findViewById(R.id.headerText)).setText(getResources().getString(R.string.photos_of) + " " + getIntent().getStringExtra(BundleValue.AlbumName.name()));

		GridFragment gridContent = (GridFragment) getFragmentManager().findFragmentById(R.id.GridContent);
		gridContent.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The ProviderPhoto extra is required: valueOf throws on null or on an unknown name.
		AuthType providerPhotosEnum = AuthType.valueOf(getIntent().getStringExtra(BundleValue.ProviderPhoto.name()));
		if(!closeByServerUpdate){
			switch (providerPhotosEnum) {
			case VK:
				progress.show();
				// The album id defaults to 0 when the extra is missing.
				VKRequest photoReq = new VKRequest("photos.get", VKParameters.from("album_id", getIntent().getLongExtra(BundleValue.AlbumId.name(), 0L)));
				photoReq.executeWithListener(new VKRequest.VKRequestListener() {
					public void onComplete(VKResponse response) {
						try {
							JSONObject jsonObject = new JSONObject(response.responseString);
							JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("items");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject sizes = jsonArray.getJSONObject(i);
								String photoName = null;
								// Uses the first key present in the order listed; a photo with
								// none of these keys is skipped.
								if (sizes.has("photo_2560")) {
									photoName = sizes.getString("photo_2560");
								} else if (sizes.has("photo_1280")) {
									photoName = sizes.getString("photo_1280");
								} else if (sizes.has("photo_807")) {
									photoName = sizes.getString("photo_807");
								} else if (sizes.has("photo_604")) {
									photoName = sizes.getString("photo_604");
								} else if (sizes.has("photo_130")) {
									photoName = sizes.getString("photo_130");
								}
								if (photoName != null) {
									// A URL already in the store, from any earlier load, is not
									// added again.
									if (CoreApiManager.getClientObjectFromStore(photoName) == null) {
										adapter.addItem(photoName);
										CoreApiManager.addClientObjectToStore(photoName, photoName);
									}
								}
							}
							runOnUiThread(new Runnable() {
								public void run() {
									progress.dismiss();
								}
							});
						} catch (JSONException e) {
							QuadaZaApplication.showToast(e.toString(), false);
							progress.dismiss();
						}
					}

					public void onError(VKError error) {
						QuadaZaApplication.showToast(error.toString(), false);
						progress.dismiss();
					}

					public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
						QuadaZaApplication.showToast(request.toString(), false);
					}
				});
				break;
			case Facebook:
				// The Facebook list arrives whole in the intent; the empty check stops a later
				// onStart from adding it twice.
				if (adapter.isEmpty()) {
					adapter.addItems(getIntent().getStringArrayListExtra(BundleValue.PhotoArray.name()));
				}
				break;
			case Instagram:
				progress.show();
				// Requests the first page with a null URL; the following pages are chained in
				// restOperationDone.
				new CustomApiRestLoadPhotosFromInstagram(null).build(this);
				((Button) findViewById(R.id.exit)).setText(R.string.no_inst_photos_b);
				((TextView) findViewById(R.id.empty_text)).setText(getString(R.string.no_photos_on) + " " + LoginType.createNameFromAuthType(providerPhotosEnum));
				findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://instagram.com/"));
						startActivity(intent);
					}
				});
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (tmpFileName != null) {
			// Removes the downloaded source file on return from the crop screen; once the file is
			// gone, later calls do nothing useful.
			new File(getCacheDir(), tmpFileName).delete();
		}
	}

	/**
	 * После успешной обрезки ждём событие сервера о новом фото
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case UCrop.REQUEST_CROP:
				// After this, the next NewPhotoForMe event closes the screen, and later onStart
				// calls skip loading.
				closeByServerUpdate = true;
				progress.show();
				break;
			}
		}
	}

	/**
	 * Ответы с сервера сервиса
	 */
	@Override
	public void restOperationDone(Enum id, final ApiRestAnswer result) {
		if (result.answer instanceof ApiObjectError) {
			super.restOperationDone(id, result);
		} else if (result.answer instanceof CustomApiRestLoadPhotosFromInstagram.InstagramAnswer) {
			final CustomApiRestLoadPhotosFromInstagram.InstagramAnswer data = (CustomApiRestLoadPhotosFromInstagram.InstagramAnswer) result.answer;
			progress.dismiss();

			final ArrayList<String> list = new ArrayList<String>();
			for (String url : data.items) {
				// The store acts as a set of URLs already seen, so a page repeating earlier URLs
				// adds only the new ones.
				if (CoreApiManager.getClientObjectFromStore(url) == null) {
					CoreApiManager.addClientObjectToStore(url, url);
					list.add(url);
				}
			}
			if (!list.isEmpty()) {
				adapter.addItems(list);
			}

			// A non-null nextUrl means another page exists. Each answer requests the next page
			// until nextUrl is null.
			if (data.nextUrl != null) {
				new CustomApiRestLoadPhotosFromInstagram(data.nextUrl).build(this);
			}
			runOnUiThread(new Runnable() {
				public void run() {
					// The empty view is re-evaluated after every page, so it can hide as soon as a
					// later page brings photos.
					findViewById(android.R.id.empty).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
				}
			});
		} else if (Api.UPLOAD_PHOTO == id) {
		}
	}

	@Override
	public void updateActivityByResponse(__ApiObjectBase obj) {
		if (obj.isThisClass(WsServerServerEvent.class)) {
			// Events arriving while no crop is pending are ignored.
			if (closeByServerUpdate) {
				WsServerServerEvent event = (WsServerServerEvent) obj;
				if (event.getEventType() == WsServerServerEvent.ServerEvent.NewPhotoForMe) {
					closeByServerUpdate = false;
					progress.dismiss();
					// PhotoAlbums receives this OK result and finishes as well.
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}

	@Override
	public void processingItemClick(final int position) {
		// The download must not block the UI thread, so the whole copy runs on a background
		// thread.
		UiMain.workInBackgroundThread(new Runnable() {
			public void run() {
				File tmpFile;
				InputStream input = null;
				OutputStream output = null;
				try {
					tmpFile = File.createTempFile("tmpFileForCrop", null, getCacheDir());
					URL url = new URL(adapter.getItem(position));
					input = url.openStream();
					output = new FileOutputStream(tmpFile);

					// Copies in 2048-byte chunks until read returns -1 at end of stream.
					byte data[] = new byte[2048];
					int count;
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}
					// The name is recorded before crop starts, so onResume can delete the file
					// once the crop screen returns.
					tmpFileName = tmpFile.getName();
					crop(Uri.fromFile(tmpFile));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (output != null) {
						try {
							output.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

}
