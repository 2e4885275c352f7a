/*
 * Lists tip messages, each pairing a string resource with one or more drawable candidates, and
 * maps message type strings onto them. View holders read getTextResId and generateIcon, and
 * generateIcon may pick a different candidate on each call. Three static flags record whether the
 * look-ready-to-chat, friends and liked tips were shown. They are shared by all entries, live for
 * the whole process and are only ever set to true.
 */
package com.quadaza.scade.ui.base.tips;

import com.quadaza.scade.R;

public enum Tips {
  NotFoundName(R.string.tips_no_name, R.drawable.girl_4),
  NotFoundBirthday(R.string.tips_no_birthday, R.drawable.girl_4),
  NotFoundGender(R.string.tips_no_gender, R.drawable.girl_4),
  NotFoundPhoto(R.string.tips_no_photo, R.drawable.girl_9),

  /**
   * Entries with several drawables let generateIcon vary the picture between calls.
   */
  LookReadyToChatFemale(R.string.tips_look_rtc_f, R.drawable.girl_18, R.drawable.girl_4),
  LookReadyToChatMale(R.string.tips_look_rtc_m, R.drawable.girl_18, R.drawable.girl_4),
  LookFriends(R.string.tips_look_friends, R.drawable.girl_3),
  LookLikedFemale(R.string.tips_look_liked_f, R.drawable.girl_9),
  LookLikedMale(R.string.tips_look_liked_m, R.drawable.girl_9),

  CallUserFemale(R.string.tips_call_user_f, R.drawable.girl_11),
  CallUserMale(R.string.tips_call_user_m, R.drawable.girl_11),
  CallUserMissedFemale(R.string.tips_call_user_missed_f, R.drawable.girl_15, R.drawable.girl_8),
  CallUserMissedMale(R.string.tips_call_user_missed_m, R.drawable.girl_15, R.drawable.girl_8),
  CallUserRejectedFemale(R.string.tips_call_user_rejected_f, R.drawable.girl_1),
  CallUserRejectedMale(R.string.tips_call_user_rejected_m, R.drawable.girl_1),
  CallUserBusyFemale(R.string.tips_call_user_busy_f, R.drawable.girl_8),
  CallUserBusyMale(R.string.tips_call_user_busy_m, R.drawable.girl_8),

  NoUsers(R.string.tips_no_users, R.drawable.girl_1_l),

  Rating_1(R.string.tips_photo_board_1, R.drawable.girl_16_l),
  Rating_2(R.string.tips_photo_board_2, R.drawable.girl_5_l),
  Rating_3(R.string.tips_photo_board_3, R.drawable.girl_1_l),

  CallStartWithFemale(R.string.tips_chat_start_f, R.drawable.girl_12),
  CallStartWithMale(R.string.tips_chat_start_m, R.drawable.girl_12),
  CallTimeout(R.string.tips_chat_time_out, R.drawable.girl_17, R.drawable.girl_2),
  CallAccepted(R.string.tips_chat_accepted, R.drawable.girl_6),
  CallMyDecline(R.string.tips_chat_my_decline, R.drawable.girl_7),
  CallSheDecline(
      R.string.tips_chat_declined_she,
      R.drawable.girl_10,
      R.drawable.girl_15,
      R.drawable.girl_1),
  CallHeDecline(
      R.string.tips_chat_declined_he,
      R.drawable.girl_10,
      R.drawable.girl_15,
      R.drawable.girl_1),
  ChatLikesOneMessageMale(R.string.tips_chat_likes_started_m, R.drawable.girl_4),
  ChatLikesOneMessageFemale(R.string.tips_chat_likes_started_f, R.drawable.girl_4),
  ChatLikesStartedMale(R.string.tips_chat_likes_started_from_like_m, R.drawable.girl_14),
  ChatLikesStartedFemale(R.string.tips_chat_likes_started_from_like_f, R.drawable.girl_14),
  ChatDismissCallOneMessage(R.string.tips_chat_dismiss_call_message, R.drawable.girl_14),
  ChatDismissCallFemale(R.string.tips_call_user_busy_income_f, R.drawable.girl_14),
  ChatDismissCallMale(R.string.tips_call_user_busy_income_m, R.drawable.girl_14),
  ChatAttachLogs(R.string.tips_chat_attach_logs, R.drawable.girl_14);

  /**
   * These are process-wide flags. Nothing here resets them, so once a show method sets one it
   * stays true for the rest of the process.
   */
  private static boolean isShowLookReadyToChat = false;
  private static boolean isShowLookFriends = false;
  private static boolean isShowLookLiked = false;

  private final int textResId;
  private final int[] iconResId;

  /**
   * Copies the varargs array into the entry's own field. Every constant here passes at least one
   * icon, which generateIcon relies on when it reads index 0.
   */
  Tips(int textResId, int... icons) {
    this.textResId = textResId;
    iconResId = new int[icons.length];
    System.arraycopy(icons, 0, iconResId, 0, iconResId.length);
  }

  public static boolean isShowLookReadyToChat() {
    return isShowLookReadyToChat;
  }

  public static boolean isShowLookFriends() {
    return isShowLookFriends;
  }

  public static boolean isShowLookLiked() {
    return isShowLookLiked;
  }

  public static void showLookReadyToChat() {
    isShowLookReadyToChat = true;
  }

  public static void showLookFriends() {
    isShowLookFriends = true;
  }

  public static void showLookLiked() {
    isShowLookLiked = true;
  }

  /**
   * Only the text before the first newline is used as the key, so "CHAT_DECLINED\nextra" with
   * isFemale true gives CallSheDecline. isFemale chooses between the gendered variant pairs.
   * Unknown or empty keys return null, and a null value throws at split.
   */
  public static Tips createFromString(String value, boolean isFemale) {
    Tips ret = null;
    String type = value.split("\n")[0];
    switch (type) {
      case "CHAT_STARTED_AFTER_MISSED":
        ret = isFemale ? ChatDismissCallFemale : ChatDismissCallMale;
        break;
      case "CHAT_STARTED":
        ret = isFemale ? CallStartWithFemale : CallStartWithMale;
        break;
      case "CHAT_TIMED_OUT":
        ret = CallTimeout;
        break;
      case "CHAT_ACCEPTED":
        ret = CallAccepted;
        break;
      case "CHAT_DECLINED":
        ret = isFemale ? CallSheDecline : CallHeDecline;
        break;
      case "CHAT_MY_DECLINE":
        ret = CallMyDecline;
        break;
      case "CHAT_ONE_MESSAGE_FROM_LIKE":
        ret = isFemale ? ChatLikesOneMessageFemale : ChatLikesOneMessageMale;
        break;
      case "CHAT_STARTED_FROM_LIKE":
        ret = isFemale ? ChatLikesStartedFemale : ChatLikesStartedMale;
        break;
      case "ChatAttachLogs":
        ret = ChatAttachLogs;
        break;
      case "CHAT_ONE_MESSAGE_FROM_MISSED":
        ret = ChatDismissCallOneMessage;
        break;
    }
    return ret;
  }

  /* Getters */
  public int getTextResId() {
    return textResId;
  }

  /**
   * With one icon, no random number is drawn. With more icons, a uniform value in [0, n-1) is
   * rounded, so the end indices get half the weight of the middle ones. For three icons, index 0
   * and index 2 each come up about a quarter of the time and index 1 about half.
   */
  public int generateIcon() {
    int idx = 0;
    if (iconResId.length > 1)
      idx = (int) Math.round(Math.random() * (iconResId.length - 1));
    return iconResId[idx];
  }
}
