/*
 * A chat input bar that combines a text field, a send button and a sticker panel, which is shown
 * as a separate window pinned to the bottom of the screen. Text changes drive typing start and
 * stop signals through the callback. The stop signal comes after one second without edits, timed
 * by a Handler. Opening and closing the keypad and the stickers are all posted as messages and
 * carried out in handleMessage. onGlobalLayout measures the soft keyboard height from the visible
 * display frame. The first measured height is saved in a preference and sizes the sticker window
 * and its pack tabs. getText hands back a chosen sticker path once, and otherwise the typed text.
 */
package com.quadaza.scade.ui.view.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadaza.scade.R;
import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.ui.fragment.GridFragment;
import com.quadaza.scade.ui.fragment.adapter.GridStickersAdapter;
import com.quadaza.scade.ui.view.TextView.ChatInputEditView;
import com.quadaza.scade.ui.view.cache.Sticker;
import com.quadaza.scade.ui.view.callback.ViewOperation;
import com.quadaza.scade.ui.view.callback.ViewOperationCallback;
import com.quadaza.scade.ui.view.layout.avatar.AvatarSquare;

import java.util.ArrayList;
import java.util.HashMap;

import me.quadaza.custom.ui.list.interfaces.IListClickCallback;

public final class InputText extends LinearLayout implements TextWatcher, Handler.Callback,
																															ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener,
																															ChatInputEditView.BackPressEditText,
																															IListClickCallback {
	/**
	 * Codes are sent as ordinal() and decoded with values()[msg.what], so every message this
	 * handler receives must carry a what in the range 0 to 3.
	 */
	enum WhatInput {
		TIMEOUT_WRITE,
		OPEN_KEYPAD,
		OPEN_STICKERS,
		CLOSE_STICKERS
	}

	/**
	 * Keyed by Sticker.getCoverTag(i). createStickers fills it once per pack, and tab clicks and
	 * sticker clicks look adapters up by the selected tab's tag.
	 */
	private final HashMap<String, GridStickersAdapter> adapters = new HashMap<String, GridStickersAdapter>();
	/**
	 * Created on the constructing thread, so every message below runs on that thread's looper
	 * through handleMessage.
	 */
	private Handler handler = new Handler(this);
	/**
	 * Set on the first non-blank edit and cleared when TIMEOUT_WRITE fires, so START_WRITE_MESSAGE
	 * goes out once per burst of typing.
	 */
	private boolean isTyping = false;
	private ChatInputEditView input;
	private ViewOperationCallback operation;
	private ImageView right;
	private ImageView left;
	private InputMethodManager imm;
	private boolean isShowSmile = false;
	private LinearLayout packs;
	private RelativeLayout gridStickers;
	private GridFragment stickersImages;
	private WindowManager mWindowManager;
	/**
	 * Set by processingItemClick and consumed, then reset to null, by the next getText call.
	 */
	private String chosenStickerPath = null;
	/**
	 * Reused on every layout pass instead of being allocated each time.
	 */
	private Rect r = new Rect();
	/**
	 * Height difference measured while the keyboard is hidden, such as a navigation bar. It is
	 * subtracted so that later differences count only the keyboard.
	 */
	private int bottomScreenOffset = 0;

	private View stickerSelected = null;

	public InputText(Context context) {
		super(context);
		init(context);
	}

	public InputText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public InputText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Inflated without a parent because it is attached to the WindowManager, not to this view
		// hierarchy.
		gridStickers = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.keyboard_stickers_grid, null, false);

		// The context must be an Activity that holds a GridFragment with id GridContent; otherwise
		// the cast throws or the lookup result is null.
		stickersImages = (GridFragment) ((Activity) getContext()).getFragmentManager().findFragmentById(R.id.GridContent);
		stickersImages.setOnClickListener(this);
		imm = (InputMethodManager ) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		input = (ChatInputEditView) findViewById(R.id.input);
		input.addTextChangedListener(this);
		input.setCallback(this);
		input.requestFocus();
		packs = (LinearLayout) findViewById(R.id.packs);
		findViewById(R.id.attachPhoto).setOnClickListener(this);
		right = (ImageView) findViewById(R.id.right);
		right.setEnabled(false);
		left = (ImageView) findViewById(R.id.left);
		right.setOnClickListener(this);
		left.setOnClickListener(this);
    getViewTreeObserver().addOnGlobalLayoutListener(this);

    // If a keyboard height is already stored, the panel is built now. Otherwise the keypad is
    // opened so that onGlobalLayout can measure it.
    if(ScadePref.STICKERS_H.getInt(0) > 0) {
	    createStickers();
    } else {
	    handler.sendEmptyMessage(WhatInput.OPEN_KEYPAD.ordinal());
    }
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Becoming visible only restores visibility. Any other state hides the keyboard and
		// removes the sticker window.
		if(visibility == VISIBLE) {
			setVisibility(VISIBLE);
		}else {
			closeAll(true);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Whitespace-only text keeps the send button disabled.
		right.setEnabled(s.toString().trim().length() > 0);
		if(s.toString().trim().length() > 0) {
			if(operation != null && !isTyping) {
				isTyping = true;
				operation.operation(ViewOperation.START_WRITE_MESSAGE);
			}
			// Each edit pushes the pending timeout back by one second. For example, edits at 0,
			// 0.5 and 0.8 s send STOP_WRITE_MESSAGE at about 1.8 s.
			if(handler != null) {
				if(isTyping) {
					handler.removeMessages(WhatInput.TIMEOUT_WRITE.ordinal());
					handler.sendEmptyMessageDelayed(WhatInput.TIMEOUT_WRITE.ordinal(), DateUtils.SECOND_IN_MILLIS);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public  boolean handleMessage(Message msg) {
		switch (WhatInput.values()[msg.what]) {
			case TIMEOUT_WRITE:
				isTyping = false;
				if(operation != null) {
					operation.operation(ViewOperation.STOP_WRITE_MESSAGE);
				}
				break;
			case OPEN_KEYPAD:
				input.requestFocus();
				// toggleSoftInput flips the keyboard state rather than only showing it.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				break;
			case OPEN_STICKERS:
				isShowSmile = true;
				left.setImageResource(R.mipmap.chat_keyboard);
				packs.setVisibility(VISIBLE);
				right.setVisibility(GONE);
				// addView throws if the panel is already attached. The exception is printed and
				// the flags above stay changed.
				try {
				 mWindowManager.addView(gridStickers, stickersParams);
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CLOSE_STICKERS:
				isShowSmile = false;
				left.setImageResource(R.mipmap.chat_attachment);
				packs.setVisibility(GONE);
				right.setVisibility(VISIBLE);
				try {
				  // removeView throws if the panel was never attached. The exception is printed.
				  mWindowManager.removeView(gridStickers);
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
		}
		// Returning true marks the message as handled.
		return true;
	}

	private boolean isKeyboardShown = false;

	/**
	 * Set when the stickers button is tapped while the keyboard is hidden. The keypad opens first,
	 * and the stickers follow once a layout pass reports a keyboard of the stored height.
	 */
	private boolean pendingOpenStickers = false;

	@Override
	public void onGlobalLayout() {
    getWindowVisibleDisplayFrame(r);

    // For example, a root height of 1920, r.bottom of 1000 and an offset of 80 give 840 px of
    // keyboard.
    int heightDifference = getRootView().getHeight() - r.bottom - bottomScreenOffset;

    // Differences above the base12 dimension count as a visible keyboard, and smaller ones as
    // screen decorations.
    isKeyboardShown = heightDifference > getResources().getDimensionPixelOffset(R.dimen.base12);
    int stickersHeight = ScadePref.STICKERS_H.getInt(0);
    if(isKeyboardShown) {
	    // The first measured keyboard height sizes the sticker panel
	    if(stickersParams == null && stickersHeight == 0) {
		    ScadePref.STICKERS_H.set(heightDifference);
		    createStickers();
	    } else if( pendingOpenStickers && heightDifference == stickersHeight){
		    pendingOpenStickers = false;
		    handler.sendEmptyMessage(WhatInput.OPEN_STICKERS.ordinal());
	    }
    }else {
	    // Only the first keyboard-less measurement is kept as the baseline.
	    if(bottomScreenOffset == 0) {
		    bottomScreenOffset = heightDifference;
	    }
    }
	}

	@Override
	public void onBackPressed() {
		if(isShowSmile) {
			// Acts like tapping the left button, which posts CLOSE_STICKERS.
			left.performClick();
		}
	}

	public void setOperation(ViewOperationCallback operation) {
		this.operation = operation;
	}

	public String getText() {
		String path = chosenStickerPath;
		if(path == null) {
			path = input.getEditableText().toString();
		}else {
			// The sticker path is converted, then cleared so the next call returns the typed text
			// again.
			path = Sticker.createPath(path);
			chosenStickerPath = null;
		}
		return path;
	}

	public void resetText() {
		input.setText("");
	}

	public boolean isKeyBoardOrSmilesShown() {
		return isShowSmile || isKeyboardShown;
	}

	public void closeAll(boolean isNeedHideView) {
		if(isNeedHideView) {
			setVisibility(GONE);
		}
		isKeyboardShown = false;
		isShowSmile = false;
		left.setImageResource(R.mipmap.chat_attachment);
		// isShowSmile was just set to false, so this always hides the packs and shows the send
		// button.
		packs.setVisibility(isShowSmile ? VISIBLE : GONE);
		right.setVisibility(isShowSmile ? GONE : VISIBLE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		try {
			// removeView throws when the panel is not attached. That case is ignored.
			mWindowManager.removeView(gridStickers);
		}catch (Exception e) { /*ignore*/ }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.attachPhoto:
				operation.operation(ViewOperation.SEND_PHOTO);
				break;
			case R.id.left:
				if(isShowSmile) {
					this.handler.sendEmptyMessage(WhatInput.CLOSE_STICKERS.ordinal());
				}else {
					// With the keyboard up, the stickers open straight over its area. With it
					// down, the keypad opens and the stickers wait for onGlobalLayout.
					pendingOpenStickers = !isKeyboardShown;
					this.handler.sendEmptyMessage(isKeyboardShown ? WhatInput.OPEN_STICKERS.ordinal() : WhatInput.OPEN_KEYPAD.ordinal());
				}
				break;
			case R.id.right:
				if(operation != null) {
					// getText also clears any pending sticker path as a side effect of this check.
					if(!getText().equals("")) {
						operation.operation(ViewOperation.SEND_MESSAGE);
					}
				}
				break;
			// A pack tab swaps the grid's adapter and moves the selection highlight to the tapped
			// tab.
			case R.id.coverLayout:
				String tag = (String) v.getTag();
				stickersImages.setAdapter(adapters.get(tag));
				stickerSelected.setSelected(false);
				stickerSelected = v;
				stickerSelected.setSelected(true);
				break;
		}
	}

	/**
	 * Null until createStickers runs. onGlobalLayout reads this as the sign that no panel exists
	 * yet.
	 */
	private WindowManager.LayoutParams stickersParams = null;

	private void createStickers() {
		// Full width with the stored keyboard height. The window is not focusable, so the text
		// field keeps input focus, and bottom gravity lays it over the keyboard area.
		stickersParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, ScadePref.STICKERS_H.getInt(0),
			WindowManager.LayoutParams.TYPE_PHONE,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			PixelFormat.RGB_888);
		stickersParams.gravity = Gravity.BOTTOM;
		final int packsCount = Sticker.getPacksCount();
		View pack;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		ArrayList<String> list = new ArrayList<String>();
		GridStickersAdapter adapter;
		AvatarSquare avatar;
		for (int i = 0; i < packsCount; i++) {
			pack = inflater.inflate(R.layout.view_chat_sticker_cover, packs, false);
			avatar = (AvatarSquare) pack.findViewById(R.id.cover);
			avatar.showPhotoByUrl(Sticker.getCoverFullPath(i));
			pack.setBackgroundResource(R.drawable.selector_tab);
			pack.setTag(Sticker.getCoverTag(i));
			pack.setOnClickListener(this);
			adapter = new GridStickersAdapter();
			// Cleared before each pack so that each adapter is filled only with that pack's
			// sticker paths.
			list.clear();
			Sticker.StickerPack pck = Sticker.getByIndex(i);
			for (Object id : pck.stickers.keySet()) {
				list.add(Sticker.getInstance().getFullPath(pck, id));
			}
			adapter.addItems(list);
			adapters.put(Sticker.getCoverTag(i), adapter);
			packs.addView(pack);
			// The first pack starts out selected and shown in the grid.
			if(i==0) {
				stickersImages.setAdapter(adapter);
				pack.setSelected(true);
				stickerSelected = pack;
			}
		}
	}



	@Override
	public void processingItemClick(int position) {
		// Stores the path of the sticker tapped in the current tab's adapter. The next getText
		// call returns it.
		chosenStickerPath = adapters.get(stickerSelected.getTag()).getItem(position);
		operation.operation(ViewOperation.SEND_STICKER);
	}
}
