/*
 * Identifiers that the custom REST loaders return from getId.
 */
package com.quadaza.scade.loader.custom;

public enum CustomApi {
    Stickers,
    InstagramPhotos
}
