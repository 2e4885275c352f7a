/*
 * Shows a paged list of users from ApiRestPhotoBoard requests, with tip rows mixed in. topTime and
 * bottomTime hold the timestamps of the first and last users loaded. onResume sends a request with
 * true and topTime; needMoreData, registered with the list fragment, sends false and bottomTime.
 * Both answers reach restOperationDone and are told apart by whether id is PHOTOBOARD_NEW.
 * updateActivityByResponse shows an online-users indicator and refreshes the contacts button for
 * messages addressed to the user.
 */
package com.quadaza.scade.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.quadaza.scade.R;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.base.tips.LargeTips;
import com.quadaza.scade.ui.base.tips.Tips;
import com.quadaza.scade.ui.fragment.ListFragment;
import com.quadaza.scade.ui.fragment.adapter.ListPhotoBoardAdapter;
import com.quadaza.scade.ui.view.ImageView.ContactsButton;

import java.util.ArrayList;
import java.util.HashSet;

import me.quadaza.custom.ui.list.interfaces.IListMoreDataCallback;
import me.quadaza.lib.ApiObjectError;
import me.quadaza.lib.ApiObjectMessage;
import me.quadaza.lib.ApiRestPhotoBoard;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WsServerDrnUserList;
import me.quadaza.lib.base.Api;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.base.__ApiObjectBase;

public final class PhotoBoard extends BaseActivity implements IListMoreDataCallback {
	final ListPhotoBoardAdapter adapter = new ListPhotoBoardAdapter();
	/**
	 * close is the list's empty view: it starts hidden, is shown when a fetch returns nothing, and
	 * finishes the activity when clicked.
	 */
	private View close, onlineUsersIndicator;
	private ListFragment listContent;
	/**
	 * Both stay null until an answer with at least one user arrives.
	 */
	private String topTime, bottomTime;
	/**
	 * Collects ids from every WsServerDrnUserList and never removes any, so once the indicator is
	 * shown it stays visible.
	 */
	private HashSet<String> usersList = new HashSet<>(); 

	private LargeTips tipNoUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoboard);

		close = findViewById(android.R.id.empty);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		close.setVisibility(View.GONE);

		listContent = (ListFragment) getFragmentManager().findFragmentById(R.id.ListContent);
		listContent.setAdapter(adapter);
		listContent.setupLoadMoreListener(this);

		tipNoUser = new LargeTips((View) findViewById(R.id.emptyContent));
		tipNoUser.setupData(null);
		
		onlineUsersIndicator = findViewById(R.id.onlineUsers);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen requests again from the current
		// topTime.
		new ApiRestPhotoBoard(true, topTime).build(this);
	}

	@Override
	public void restOperationDone(Enum id, final ApiRestAnswer result) {
		if (result.answer instanceof ApiObjectError) {
			super.restOperationDone(id, result);
		} else {
			@SuppressWarnings("unchecked")
			final ArrayList<String> users = (ArrayList<String>) result.answer;
			// The answer is a list of user ids; the first gives topTime and the last gives
			// bottomTime.
			final boolean hasNew = !users.isEmpty();
			// The first non-empty page and every older page move bottomTime to their last user, so
			// needMoreData continues after it; newer users of a later refresh leave it.
			if (hasNew && (id != Api.PHOTOBOARD_NEW || bottomTime == null)) bottomTime = CoreApiManager.getUser(users.get(users.size() - 1), null).getUserTimeStump();

			if (id == Api.PHOTOBOARD_NEW) {
				// Emptiness is read before adding, to decide whether the Rating_1 tip row is
				// needed.
				boolean oldSizeEmpty = adapter.isEmpty();
				if (hasNew) {
					topTime = CoreApiManager.getUser(users.get(0), null).getUserTimeStump();
					if (oldSizeEmpty) {
						// On the first fill, a Rating_1 tip takes row 0, so later new users are
						// inserted from position 1, below it.
						users.add(0, Tips.Rating_1.name());
						adapter.addItemsToStart(users);
					} else {
						adapter.addItemsFromPosition(users, 1);
					}
				} else {
					// An empty first answer shows the close view and the Rating_3 tip instead of a
					// list.
					if (oldSizeEmpty) {
						runOnUiThread(new Runnable() {
							public void run() {
								close.setVisibility(View.VISIBLE);
								tipNoUser.setupData(Tips.Rating_3);
							}
						});
					}
				}
				// Scrolls to the top after every new-direction answer, even an empty one.
				listContent.scrollToPosition(0);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						// The first empty older page shows close and adds a Rating_3 tip row;
						// later empty pages add nothing, because close is already visible.
						if (!hasNew) {
							if (close.getVisibility() == View.GONE) {
								close.setVisibility(View.VISIBLE);
								users.add(0, Tips.Rating_3.name());
							}
						} else {
							// The Rating_2 tip is added only when exactly 6 data rows are shown
							// before this page is appended.
							if (adapter.getDataSizeOnly() == 6) {
								users.add(0, Tips.Rating_2.name());
							}
						}
						listContent.addDataForLoadMore(users);
					}
				});
			}
		}
	}

	@Override
	public void updateActivityByResponse(__ApiObjectBase obj) {
		if (obj.isThisClass(WsServerDrnUserList.class)) {
			WsServerDrnUserList userList = (WsServerDrnUserList)obj;
			usersList.addAll(userList.getUsers());
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onlineUsersIndicator.setVisibility(usersList.isEmpty() ? View.GONE : View.VISIBLE);
				}
			});
		}else if (obj.isThisClass(ApiObjectMessage.class)) {
			if (((ApiObjectMessage) obj).isMessageToMe()){
				// Messages not addressed to the user are ignored, as are all other object types.
				ContactsButton.update(this);
			}
		}
	}

	public void needMoreData() {
		new ApiRestPhotoBoard(false, bottomTime).build(this);
	}
}
