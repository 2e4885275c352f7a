/*
 * Constants serve as Intent extra keys through name(), so renaming one changes its key, and
 * lower-case and capitalised entries are different keys.
 */
package com.quadaza.scade.ui.base;

public enum BundleValue
{
  Contact,
  Profile,
  AlbumName,
  AlbumId,
  PhotoArray,
  ContactIdForChat,
  UserId,
  IsCall,
  TimeForCall,
  TimeForConversation,
  Message,
  StartMapWithFilters,
  IsUserFromSearch,
    call,
    contact,
    time,
    state,
    StartMapOnExit,
    StartChatWith,
    OpenLikesList,
    History,
  ProviderPhoto,
  RatingUserData,
  SuperPowerStartPosition,
  UsersList,
  UsersListStartPosition,
  Wrapper;
}
