/*
 * Runs the chat screen for one contact and switches its layout between plain chat, a timed call
 * with a follow-up conversation, and a one-message exchange started from a like, through the
 * private State enum and changeState. The startChat helpers put the contact and optional call time
 * and state into the intent, and onCreate uses them to choose the first state. onStart requests
 * history over REST, and restOperationDone fills the adapter and may move the state. Websocket
 * objects arrive in updateActivityByResponse, which hands state changes to the UI thread.
 * currentState, timer, the handler's queued messages and the reconnect dialog are shared by these
 * paths, and once CloseCall is reached changeState ignores every later request.
 */
package com.quadaza.scade.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ListCallback;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.utils.ApplicationUtils;
import com.quadaza.scade.ui.base.ActivityRequestCode;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.base.BundleValue;
import com.quadaza.scade.ui.base.tips.Tips;
import com.quadaza.scade.ui.dialog.DialogManager;
import com.quadaza.scade.ui.dialog.info.QuitFromCall;
import com.quadaza.scade.ui.fragment.ChatListContent;
import com.quadaza.scade.ui.fragment.adapter.ListChatAdapter;
import com.quadaza.scade.ui.view.callback.ViewOperation;
import com.quadaza.scade.ui.view.callback.ViewOperationCallback;
import com.quadaza.scade.ui.view.layout.InputText;

import java.util.ArrayList;

import me.quadaza.custom.ui.list.interfaces.IListFullClickCallback;
import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.custom.utils.ImageUtils;
import me.quadaza.lib.ApiObjectCall;
import me.quadaza.lib.ApiObjectCall.CallState;
import me.quadaza.lib.ApiObjectContact;
import me.quadaza.lib.ApiObjectError;
import me.quadaza.lib.ApiObjectMessage;
import me.quadaza.lib.ApiObjectMessage.MessageType;
import me.quadaza.lib.ApiObjectUser;
import me.quadaza.lib.ApiRestContactHistory;
import me.quadaza.lib.ApiRestSendFile;
import me.quadaza.lib.ApiWsClientContactCancel;
import me.quadaza.lib.ApiWsClientContactRequest;
import me.quadaza.lib.ApiWsClientTypingFinish;
import me.quadaza.lib.ApiWsClientTypingStart;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WrapperInformationAboutMe;
import me.quadaza.lib.WsServerCallTimeOver;
import me.quadaza.lib.WsServerContactApproved;
import me.quadaza.lib.WsServerContactDeclined;
import me.quadaza.lib.WsServerContactRequested;
import me.quadaza.lib.WsServerServerEvent;
import me.quadaza.lib.WsServerServerEvent.ServerEvent;
import me.quadaza.lib.WsServerTypingFinish;
import me.quadaza.lib.WsServerTypingStart;
import me.quadaza.lib.base.Api;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.base.ContactCancelReason;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.interfaces.RestRequestDone;

public final class ScadeChat extends BaseActivity implements ViewOperationCallback, IListFullClickCallback,
    View.OnClickListener, Handler.Callback, RestRequestDone {

	/**
	 * Puts the contact into a nested Bundle under the Wrapper key, and onCreate reads it back from
	 * there. No time or state extra is set, so onCreate falls back to a time of -1 and picks the
	 * state from isForOneMessageOnly. The request code is ChatFromLike for one-message contacts
	 * and NormalChat otherwise.
	 */
	public static void startChat(ApiObjectContact contact) {
		Intent intent = new Intent(QuadaZaApplication.getTopActivity(), ScadeChat.class);
		Bundle wr = new Bundle();
		wr.putParcelable(BundleValue.contact.name(), contact);
		intent.putExtra(BundleValue.Wrapper.name(), wr);
		QuadaZaApplication.getTopActivity().startActivityForResult(intent,
				contact.isForOneMessageOnly() ? ActivityRequestCode.ChatFromLike.index() : ActivityRequestCode.NormalChat.index());
	}

	/**
	 * Also stores the call's time and its CallState name, which onCreate maps to a State, plus the
	 * StartMapOnExit flag. Only calls where tryFromLikes is true are started for a result; the
	 * others use a plain startActivity.
	 */
	public static void startChat(ApiObjectCall contact, boolean isStartFromMap) {
		Intent intent = new Intent(QuadaZaApplication.getTopActivity(), ScadeChat.class);
		Bundle wr = new Bundle();
		wr.putParcelable(BundleValue.contact.name(), contact);
		intent.putExtra(BundleValue.Wrapper.name(), wr);
		intent.putExtra(BundleValue.StartMapOnExit.name(), isStartFromMap);
		intent.putExtra(BundleValue.time.name(), contact.getTime());
		intent.putExtra(BundleValue.state.name(), contact.getState().name());
		if (contact.tryFromLikes()) {
			QuadaZaApplication.getTopActivity().startActivityForResult(intent, ActivityRequestCode.ChatFromLike.index());
		} else {
			QuadaZaApplication.getTopActivity().startActivity(intent);
		}
	}

	/**
	 * Reads the user from CoreApiManager by id and shows the name built by compileName from the
	 * user's name, age and support flag.
	 */
	private static void setupUserName(TextView tv, String user) {
		ApiObjectUser userObject = CoreApiManager.getUser(user, null);
		tv.setText(ApplicationUtils.compileName(userObject.getUserName(), userObject.getAge(), userObject.isSupport()));
	}

	/**
	 * Handler codes: the first is queued 5 s after the call countdown ends and shows the reconnect
	 * dialog; the second is queued 32 s after that and closes the call.
	 */
	private static final int WHAT_CHECK_TIME_OVER = 1;
	private static final int WHAT_REMOVE_DIALOG = 2;

	private static final boolean SCROLL_TOP = true;

	/**
	 * When true and the state is one of the four call-like states, a back press opens the
	 * QuitFromCall dialog instead of leaving. NormalCall and ReadChatOneMessage set it;
	 * NormalChat, CloseCall and both dialog answers clear it.
	 */
	private boolean isNeedCheckBeforeExit = false;

	/**
	 * Taken from the contact's user in onCreate; it picks the gendered strings and the Tips
	 * variants.
	 */
	private boolean isFemale = false;

	/**
	 * Holds at most one countdown. NormalCall and CallConversation build a timer only while this
	 * is null, so every path that cancels it also sets it back to null.
	 */
	private CountDownTimer timer = null;
	private State currentState; // начальный режим проверяется после получения
								// id контакта
	private ListChatAdapter adapter;
	private ClipboardManager clipboard;
	private InputText input;
	private MaterialDialog dialog;
	/**
	 * Body of the last message copied; a second long click on a message with the same body copies
	 * nothing and shows no toast.
	 */
	private String lastCopyText;
	/**
	 * Call length in seconds, used as time * 1000L for the countdown. It is -1 when the intent has
	 * no time extra and is replaced by the contact time from WsServerCallTimeOver.
	 */
	private int time = 0;
	private TextView onlineStatus;

	private ChatListContent listContent;

	/**
	 * Bound to this activity as the callback, so both message codes end in handleMessage below.
	 */
	private Handler handler = new Handler(this);
	private ApiObjectContact contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		// The list fragment comes from the layout, so this lookup needs setContentView to have run
		// first.
		listContent = (ChatListContent) getFragmentManager().findFragmentById(R.id.ListContent);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.likesChatWait).setOnClickListener(this);
		findViewById(R.id.cancelForAdd).setOnClickListener(this);
		findViewById(R.id.confirmAdd).setOnClickListener(this);

		findViewById(R.id.close_chat).setOnClickListener(this);
		findViewById(R.id.close_chat).setOnClickListener(this);

		onlineStatus = (TextView) findViewById(R.id.online);

		input = (InputText) findViewById(R.id.chat);
		input.setOperation(this);

		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		// The contact must be read before the user lookup and the adapter, because both need its
		// user id and contact id.
		contact = getIntent().getBundleExtra(BundleValue.Wrapper.name()).getParcelable(BundleValue.contact.name());
		ApiObjectUser user = CoreApiManager.getUser(contact.getUserId(), null);
		time = getIntent().getIntExtra(BundleValue.time.name(), -1);

		isFemale = user.isUserFemale();

		adapter = new ListChatAdapter(CoreApiManager.getDefaultPhoto(user.getUserId()), isFemale, contact.getContact_id());

		listContent.setAdapter(adapter);

		// The state extra is null when the contact-only starter was used. Example: a contact for
		// one message only gives one_message_for_like, which leads to ChatOneMessageIdle. valueOf
		// throws IllegalArgumentException for a name that is not a CallState.
		String st = getIntent().getStringExtra(BundleValue.state.name());
		if (st == null) {
			if (contact.isForOneMessageOnly()) {
				st = CallState.one_message_for_like.name();
			} else {
				st = CallState.no_call.name();
			}
		}
		switch (CallState.valueOf(st)) {
		case call_accepted:
			changeState(State.NormalCall);
			break;
		case time_over:
			changeState(State.CallConversation);
			break;
		case one_message_for_like:
			changeState(State.ChatOneMessageIdle);
			break;
		case no_call:
		default:
			changeState(State.NormalChat);
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The reconnect dialog is built once and reused. It is shown only by WHAT_CHECK_TIME_OVER
		// and is dismissed on pause and on close.
		if (dialog == null) {
			dialog = DialogManager.createProgressDialog(this, R.string.lost_internet, R.string.reconnect);
		}

		// The profile is hidden on every start, so the screen comes back with the chat showing.
		hideProfile();

		((TextView) findViewById(R.id.waiting_response))
				.setText(isFemale ? R.string.waiting_response : R.string.waiting_response_m);

		// History is only requested while the adapter is empty, so coming back to the screen does
		// not reload it. The answer arrives in restOperationDone as CHAT_HISTORY_MAIN.
		if (adapter.isEmpty()) {
			new ApiRestContactHistory(contact.getContact_id()).build(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Depends on the dialog built in onStart, which runs before any pause.
		dialog.dismiss();
	}

	@Override
	public void operation(ViewOperation operation) {
		try {
			switch (operation) {
			case START_WRITE_MESSAGE:
				new ApiWsClientTypingStart(contact.getContact_id()).send();
				break;
			case STOP_WRITE_MESSAGE:
				new ApiWsClientTypingFinish(contact.getContact_id()).send();
				break;
			case SEND_PHOTO:
				openPhoneGallery();
				break;
			case SEND_MESSAGE:
				writeMessage(input.getText(), MessageType.TEXT);
				input.resetText();
				break;
			case SEND_STICKER:
				writeMessage(input.getText(), MessageType.STICKER);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		if (isProfileShown) {
			hideProfile();
		} else if (input.isKeyBoardOrSmilesShown()) {
			input.closeAll(false);
		} else if (isNeedCheckBeforeExit && (currentState == State.CallConversation || currentState == State.NormalCall
				|| currentState == State.CallWaitingAnswer || currentState == State.ReadChatOneMessage)) {
			DialogManager.showDialog(this, new QuitFromCall(new ListCallback() {
				@Override
				public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
					// This dialog parameter hides the activity's field. A null value takes the
					// plain cancel branch. Otherwise which indexes ContactCancelReason.values()
					// and must stay inside that enum's range. Both branches send the cancel and
					// end in CloseCall, and ReadChatOneMessage first sets result -2.
					if (dialog == null) {
						new ApiWsClientContactCancel(contact.getContact_id()).send();

						isNeedCheckBeforeExit = false;

						if (currentState == State.ReadChatOneMessage) {
							setResult(-2);
						}

						changeState(State.CloseCall);
					} else { // выбран один из пунктов меню из-за жалобы
						new ApiWsClientContactCancel(contact.getContact_id(), ContactCancelReason.values()[which])
								.send();

						QuadaZaApplication.showToast(getString(R.string.call_complaint_send), false);

						isNeedCheckBeforeExit = false;

						if (currentState == State.ReadChatOneMessage) {
							setResult(-2);
						}

						changeState(State.CloseCall);
					}
				}
			}));
		} else {
			// The flag is only set by the ApiObjectCall starter; the Map activity starts before
			// this one finishes.
			if (getIntent().getBooleanExtra(BundleValue.StartMapOnExit.name(), false)) {
				startActivity(new Intent(this, Map.class));
			}

			super.onBackPressed();
		}
	}

	@Override
	public void updateActivityByResponse(__ApiObjectBase obj) {
		if (obj.isThisClass(WsServerCallTimeOver.class)) {
			WsServerCallTimeOver m = (WsServerCallTimeOver) obj;
			// The pending check and close messages, the dialog and the timer are all dropped
			// first. The timer must be null so that CallConversation builds a new countdown from
			// the new time.
			handler.removeMessages(WHAT_CHECK_TIME_OVER);
			handler.removeMessages(WHAT_REMOVE_DIALOG);
			dialog.dismiss();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			time = m.getContactTime();
			changeStatePost(State.CallConversation);
		} else if (obj.isThisClass(WsServerContactRequested.class)) {
			changeStatePost(State.CallWaitingAnswer);
		} else if (obj.isThisClass(WsServerContactApproved.class)) {
			changeStatePost(State.NormalChat);
		} else if (obj.isThisClass(WsServerContactDeclined.class)) {
			if (timer != null) {
				// The field is set to null by the CloseCall case in changeState, which also
				// cancels the timer again.
				timer.cancel();
			}
			changeStatePost(State.CloseCall);
		} else if (obj.isThisClass(ApiObjectMessage.class)) {
			ApiObjectMessage chatMessageObject = (ApiObjectMessage) obj;

			// Only messages for this contact are shown. New ones are inserted at index 0 and the
			// list scrolls there. The first message received while idle in a one-message chat
			// moves the screen to ChatOneMessageWaiting.
			if (chatMessageObject.asThis(contact.getContact_id())) {
				adapter.addItemToStart(chatMessageObject.getMessage_id());
				listContent.scrollToPosition(0);

				if (currentState == State.ChatOneMessageIdle) {
					changeStatePost(State.ChatOneMessageWaiting);
				}
			}
		} else if (obj.isThisClass(WsServerTypingStart.class)) {
			if (obj.asThis(contact.getContact_id())) {
				listContent.changeTypingVisibility(true);
			}
		} else if (obj.isThisClass(WsServerTypingFinish.class)) {
			if (obj.asThis(contact.getContact_id())) {
				listContent.changeTypingVisibility(false);
			}
		} else if (obj.isThisClass(WsServerServerEvent.class)) {
			ServerEvent type = ((WsServerServerEvent) obj).getEventType();
			// Either event refreshes the label from the contact's cached user; the event is not
			// checked for which user it concerns.
			if (type == ServerEvent.UserOffline || type == ServerEvent.UserOnline) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						changeUserOnlineStatus();
					}
				});
			}
		} else if (obj.isThisClass(ApiObjectError.class)) {
			input.closeAll(false);
		}
	}

	@Override
	public void processingLongClick(int position) {
		ApiObjectMessage messageObject = CoreApiManager.getMessage(contact.getContact_id(),
				adapter.getItem(position));
		if (!messageObject.getBody().equals(lastCopyText)) {
			lastCopyText = messageObject.getBody();

			String msg = lastCopyText;
			if (messageObject.isMessageFromSystem() && Tips.createFromString(lastCopyText, isFemale) != null) {
				msg = getString(Tips.createFromString(lastCopyText, isFemale).getTextResId());
			}
			clipboard.setPrimaryClip(ClipData.newPlainText("chat text", msg));
			QuadaZaApplication.showToast(getString(R.string.toast_copy_text), false);
		}
	}

	@Override
	public void processingItemClick(int position) {
		ApiObjectMessage messageObject = CoreApiManager.getMessage(contact.getContact_id(),
				adapter.getItem(position));
		if (messageObject.getMessageType() == MessageType.TEXT && messageObject.getBody().startsWith("http")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(messageObject.getBody()));
			startActivity(browserIntent);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void restOperationDone(Enum id, ApiRestAnswer result) {
		if (result.answer instanceof ApiObjectError) {
			super.restOperationDone(id, result);
			return;
		}

		switch ((Api) id) {
		case UPLOAD_PHOTO:
			progress.dismiss();
			writeMessage(result.answer.toString(), MessageType.PHOTO);
			break;
		case UPLOAD_LOGS:
			writeMessage(result.answer.toString(), MessageType.LOGS);
			ApiLogWriter.clearLogs();
			break;
		case CHAT_HISTORY_MORE: {
			ArrayList<String> array = (ArrayList<String>) result.answer;
			adapter.addItems(array);
		}
			break;
		case CHAT_HISTORY_MAIN: {
			ArrayList<String> array = (ArrayList<String>) result.answer;
			adapter.addItemsToStart(array);

			// While idle in a one-message chat, the item at the end of the list is checked for a
			// tip first. If none is found, item 0, where new messages go, is checked.
			Tips tip = null;
			if (currentState == State.ChatOneMessageIdle && !adapter.isEmpty()) {
				tip = Tips.createFromString(
						CoreApiManager.getMessage(contact.getContact_id(), adapter.getLastItem()).getBody(),
						isFemale);
			}
			if (tip == null && !adapter.isEmpty()) {
				tip = Tips.createFromString(
						CoreApiManager.getMessage(contact.getContact_id(), adapter.getItem(0)).getBody(),
						isFemale);
			}
			// Dismiss and likes-started tips lead to ReadChatOneMessage, and decline tips close
			// the call. One-message tips move to ChatOneMessageWaiting only when getDataSizeOnly
			// reports exactly 2.
			if (tip != null) {
				switch (tip) {
				case ChatDismissCallFemale:
				case ChatDismissCallMale:
				case ChatLikesStartedMale:
				case ChatLikesStartedFemale:
					changeStatePost(State.ReadChatOneMessage);
					break;
				case CallHeDecline:
				case CallSheDecline:
					changeStatePost(State.CloseCall);
					break;
				case ChatDismissCallOneMessage:
				case ChatLikesOneMessageFemale:
				case ChatLikesOneMessageMale:
					if (adapter.getDataSizeOnly() == 2) {
						changeStatePost(State.ChatOneMessageWaiting);
					}
					break;
				default:
					break;
				}
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Back, likesChatWait and close_chat all go through onBackPressed, so they pass the same
		// exit checks. The two confirmation buttons only send a websocket request; the state
		// changes later, when WsServerContactRequested, Approved or Declined arrives.
		switch (v.getId()) {
		case R.id.back:
		case R.id.likesChatWait:
		case R.id.close_chat:
			onBackPressed();
			break;
		case R.id.avatar:
			// For a support user the avatar hides itself and starts a LOGS upload with no file
			// path. The answer is sent as a message in restOperationDone.
			if (CoreApiManager.getUser(contact.getUserId(), null).isSupport()) {
				v.setVisibility(View.GONE);
				new ApiRestSendFile(MessageType.LOGS, null).build(this);
			} else {
				showProfile(contact.getUserId());

				input.closeAll(false);
			}
			break;
		case R.id.cancelForAdd: {
			new ApiWsClientContactCancel(contact.getContact_id()).send();
			break;
		}
		case R.id.confirmAdd: {
			new ApiWsClientContactRequest(contact.getContact_id()).send();
			break;
		}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Any exception from show is ignored, and the close message is still queued 32 s later.
		// Returning true marks every message as handled.
		case WHAT_CHECK_TIME_OVER:
			try {
				dialog.show();
			} catch (Exception e) {
			}
			handler.sendEmptyMessageDelayed(WHAT_REMOVE_DIALOG, 32 * 1000);
			break;
		case WHAT_REMOVE_DIALOG:
			changeState(State.CloseCall);
			break;
		}
		return true;
	}

	@Override
	public boolean showDialogForNextWsConnect() {
		// Returns false to the base activity's check; this screen uses its own dialog, shown by
		// WHAT_CHECK_TIME_OVER.
		return false;
	}

	@Override
	protected void uploadPhoto() {
		progress.show();
		new ApiRestSendFile(MessageType.PHOTO, ImageUtils.getTmpFile().getAbsolutePath()).build(this);
	}

	/**
	 * Used by the callbacks in updateActivityByResponse and restOperationDone so the view work in
	 * changeState runs through runOnUiThread.
	 */
	private void changeStatePost(final State newState) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				changeState(newState);
			}
		});
	}

	/**
	 * Does nothing once currentState is CloseCall. Otherwise it sets up the views for the new
	 * state and then records it.
	 */
	private void changeState(final State newState) {
		if (currentState != State.CloseCall) {
			switch (newState) {
			case NormalChat:
			// Stops any countdown and lets the screen sleep again. The exit check and the
			// adapter's read mode are on only for ReadChatOneMessage. A support user's avatar
			// becomes the attachment icon; for others, the avatar is hidden when there is no
			// default photo.
			case ReadChatOneMessage:
				changeUserOnlineStatus();

				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				isNeedCheckBeforeExit = newState == State.ReadChatOneMessage;

				adapter.changeReadImpl(newState == State.ReadChatOneMessage);
				input.setVisibility(View.VISIBLE);

				ImageView avatar = (ImageView) findViewById(R.id.avatar);

				if (CoreApiManager.getUser(contact.getUserId(), null).isSupport()) {
					avatar.setImageResource(R.mipmap.chat_attachment);
				} else {
					if (CoreApiManager.getDefaultPhoto(contact.getUserId()) == null) {
						avatar.setVisibility(View.GONE);
					}
				}
				avatar.setOnClickListener(this);
				setupUserName((TextView) findViewById(R.id.name_and_age), contact.getUserId());

				findViewById(R.id.layoutHeaderChat).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutHeaderCall).setVisibility(View.GONE);
				findViewById(R.id.textTimerConversation).setVisibility(View.GONE);
				findViewById(R.id.waiting_response).setVisibility(View.GONE);
				break;
			case NormalCall:
				// The screen is kept on during the call. Example: with time 90, an early tick of
				// about 89,000 ms gives sec 89, min 1 and 29 seconds left over, each passed
				// through formatIntToStringIf10. The text turns red from 20 s down.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				input.setVisibility(View.VISIBLE);
				setupUserName((TextView) findViewById(R.id.headerText), contact.getUserId());
				isNeedCheckBeforeExit = true;

				findViewById(R.id.layoutHeaderCall).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutHeaderChat).setVisibility(View.GONE);
				findViewById(R.id.confirmationLayout).setVisibility(View.GONE);
				findViewById(R.id.textTimerConversation).setVisibility(View.GONE);
				findViewById(R.id.waiting_response).setVisibility(View.GONE);
				findViewById(R.id.close_chat).setVisibility(View.GONE);
				findViewById(R.id.likesChatWait).setVisibility(View.GONE);

				if (timer == null) {
					timer = new CountDownTimer(time * 1000L, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							int sec = (int) (millisUntilFinished / 1000);
							int min = sec / 60;
							((TextView) findViewById(R.id.textTimerMain)).setText(
									ApplicationUtils.formatIntToStringIf10(min) + ":" + ApplicationUtils.formatIntToStringIf10(sec - 60 * min));
							if (sec <= 20) {
								((TextView) findViewById(R.id.textTimerMain))
										.setTextColor(ImageUtils.getColorWrapper(ScadeChat.this, R.color.red));
							}
						}

						@Override
						public void onFinish() {
							// 5 s after the countdown ends, WHAT_CHECK_TIME_OVER shows the reconnect
							// dialog. WsServerCallTimeOver cancels this chain.
							timer = null;
							handler.sendEmptyMessageDelayed(WHAT_CHECK_TIME_OVER, 5000);
						}
					}.start();
				}
				break;
			case CallConversation:
				// The confirmation buttons appear and the main timer is hidden. A separate
				// countdown runs on textTimerConversation, turns red from 10 s down, and closes
				// the call when it ends.
				setupUserName((TextView) findViewById(R.id.headerText), contact.getUserId());
				input.closeAll(true);

				findViewById(R.id.confirmationLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutHeaderChat).setVisibility(View.GONE);
				findViewById(R.id.textTimerConversation).setVisibility(View.VISIBLE);
				findViewById(R.id.waiting_response).setVisibility(View.GONE);
				findViewById(R.id.close_chat).setVisibility(View.GONE);
				findViewById(R.id.likesChatWait).setVisibility(View.GONE);
				findViewById(R.id.textTimerMain).setVisibility(View.GONE);

				if (timer == null) {
					timer = new CountDownTimer(time * 1000L, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							int sec = (int) (millisUntilFinished / 1000);
							int min = sec / 60;
							((TextView) findViewById(R.id.textTimerConversation)).setText(
									ApplicationUtils.formatIntToStringIf10(min) + ":" + ApplicationUtils.formatIntToStringIf10(sec - 60 * min));
							if (sec <= 10) {
								((TextView) findViewById(R.id.textTimerConversation))
										.setTextColor(ImageUtils.getColorWrapper(ScadeChat.this, R.color.red));
							}
						}

						@Override
						public void onFinish() {
							findViewById(R.id.textTimerConversation).setVisibility(View.GONE);
							changeState(State.CloseCall);
						}
					}.start();
				}
				break;

			case CallWaitingAnswer:
				// Shows the waiting text after the server confirms the request and hides the
				// buttons so they cannot be pressed twice.
				input.closeAll(true);
				findViewById(R.id.waiting_response).setVisibility(View.VISIBLE);
				findViewById(R.id.confirmationLayout).setVisibility(View.GONE);
				break;
			case CloseCall:
				// This is the last state that is applied, so the close button stays visible and
				// input stays closed.
				setupUserName((TextView) findViewById(R.id.headerText), contact.getUserId());
				isNeedCheckBeforeExit = false;
				input.closeAll(true);
				findViewById(R.id.confirmationLayout).setVisibility(View.GONE);
				findViewById(R.id.textTimerMain).setVisibility(View.GONE);
				findViewById(R.id.textTimerConversation).setVisibility(View.GONE);
				findViewById(R.id.close_chat).setVisibility(View.VISIBLE);
				findViewById(R.id.likesChatWait).setVisibility(View.GONE);

				// The countdown and pending check and close messages are dropped, so the reconnect
				// dialog cannot show up after the close.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				handler.removeMessages(WHAT_CHECK_TIME_OVER);
				handler.removeMessages(WHAT_REMOVE_DIALOG);
				dialog.dismiss();
				break;
			case ChatOneMessageIdle: {
				// The online label is hidden in this mode, and close_chat is given the
				// close-and-delete text but stays hidden until ChatOneMessageDelete shows it.
				input.setVisibility(View.VISIBLE);
				ImageView ava = (ImageView) findViewById(R.id.avatar);
				if (CoreApiManager.getDefaultPhoto(contact.getUserId()) == null) {
					ava.setVisibility(View.GONE);
				} else {
					ava.setVisibility(View.VISIBLE);
					ava.setOnClickListener(this);
				}
				setupUserName((TextView) findViewById(R.id.name_and_age), contact.getUserId());

				findViewById(R.id.layoutHeaderCall).setVisibility(View.GONE);
				findViewById(R.id.layoutHeaderChat).setVisibility(View.VISIBLE);
				findViewById(R.id.online).setVisibility(View.GONE);
				((TextView) findViewById(R.id.close_chat)).setText(R.string.close_and_delete);
				findViewById(R.id.textTimerMain).setVisibility(View.GONE);
				findViewById(R.id.textTimerConversation).setVisibility(View.GONE);
				findViewById(R.id.confirmationLayout).setVisibility(View.GONE);
				findViewById(R.id.likesChatWait).setVisibility(View.GONE);
				findViewById(R.id.close_chat).setVisibility(View.GONE);

				// если пришел второй месседж, то переключаем в соответствии с
				// последним
				int size = adapter.getDataSizeOnly();
				// With more than one item, the item at the end of the list decides the next step:
				// a body equal to "CHAT_DECLINED" calls changeState for ChatOneMessageDelete; any
				// other body calls it for ChatOneMessageWaiting.
				if (size > 1) {
					if (CoreApiManager.getMessage(contact.getContact_id(), adapter.getItem(size - 1)).getBody()
							.equals("CHAT_DECLINED")) {
						changeState(State.ChatOneMessageDelete);
					} else {
						changeState(State.ChatOneMessageWaiting);
					}
				}
			}
				break;
			case ChatOneMessageWaiting:
				// Input is locked and the wait button shown; that button also leads through
				// onBackPressed.
				input.closeAll(true);
				findViewById(R.id.likesChatWait).setVisibility(View.VISIBLE);
				findViewById(R.id.close_chat).setVisibility(View.GONE);
				break;
			case ChatOneMessageDelete:
				// Input stays locked and only close_chat is offered, which also goes through
				// onBackPressed.
				input.closeAll(true);
				findViewById(R.id.likesChatWait).setVisibility(View.GONE);
				findViewById(R.id.close_chat).setVisibility(View.VISIBLE);
				break;
			}
			currentState = newState;
		}
	}

	private void changeUserOnlineStatus() {
		// Reads the cached user. An online user shows the online text; otherwise the gendered
		// "last online" prefix plus a space is passed with the user's timestamp to
		// convertSecondsToString, which fills the label.
		ApiObjectUser user = CoreApiManager.getUser(contact.getUserId(), null);
		if (user.isUserOnline()) {
			onlineStatus.setText(R.string.online);
		} else {
			ApplicationUtils.convertSecondsToString(onlineStatus,
					getString(isFemale ? R.string.last_online_f : R.string.last_online_m) + " ", user.getUserTimeStump(),
					true);
		}
	}

	private void writeMessage(String message, MessageType type) {
		// Hands the message to WrapperInformationAboutMe for this contact, so the text, sticker,
		// photo URL or log answer is sent as the given MessageType.
		WrapperInformationAboutMe.createMessageFromMe(contact.getContact_id(), message, type);
	}

	/**
	 * Of these nine states, NormalCall, CallConversation, CallWaitingAnswer and ReadChatOneMessage
	 * are the ones where onBackPressed may ask before leaving; CloseCall stops all later changes.
	 */
	private enum State {
		NormalChat, NormalCall, CallConversation, CallWaitingAnswer, CloseCall, ChatOneMessageIdle, ChatOneMessageWaiting, ChatOneMessageDelete, ReadChatOneMessage
	}
}
