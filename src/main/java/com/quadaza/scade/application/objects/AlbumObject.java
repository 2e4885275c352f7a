/*
 * Album model that holds either its photo URLs or only a count and an id, and passes between
 * Android components as a Parcelable. The first constructor takes the count from the list and sets
 * albumId to 0, while the second leaves the list null. update copies another album's fields into
 * this one. writeToParcel and the Parcel constructor must use the same field order.
 */
package com.quadaza.scade.application.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.interfaces.ListCheck;

public final class AlbumObject extends __ApiObjectBase {

    public int photosCount;
    public long albumId;
    public String coverUrl;
    public String name;

    public ArrayList<String> photos;

    public AlbumObject(String coverUrl, String name, ArrayList<String> photos) {
        this.coverUrl = coverUrl;
        this.name = name;
        this.photos = photos;
        // The list must be non-null here; the count is its size at construction time.
        this.photosCount = this.photos.size();
        this.albumId = 0;
    }

    public AlbumObject(String coverUrl, String name, int photosCount, long albumId) {
        this.albumId = albumId;
        this.photosCount = photosCount;
        this.coverUrl = coverUrl;
        this.name = name;
        this.photos = null;
    }

    public String getCoverImage() {
        return coverUrl;
    }

    @Override
    public void update(ListCheck newInfo) {
        // newInfo must be an AlbumObject, or this cast throws ClassCastException.
        AlbumObject newO = (AlbumObject) newInfo;
        this.coverUrl = newO.coverUrl;
        this.name = newO.name;
        // A count-only album, or one restored from a parcel with no photos, has no list.
        this.photos = newO.photos == null ? null : new ArrayList<>(newO.photos);
        this.photosCount = newO.photosCount;
        this.albumId = newO.albumId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: count, id, cover, name, then the list
        // length and its entries.
        dest.writeInt(photosCount);
        dest.writeLong(albumId);
        dest.writeString(coverUrl);
        dest.writeString(name);
        if (photos == null) {
            // read back as a null list
            dest.writeInt(0);
            return;
        }
        dest.writeInt(photos.size());
        for (String photo : photos)
            dest.writeString(photo);
    }

    public AlbumObject(Parcel parcel) {
        photosCount = parcel.readInt();
        albumId = parcel.readLong();
        coverUrl = parcel.readString();
        name = parcel.readString();
        int count = parcel.readInt();
        // A stored length of 0 leaves photos null, so an empty list also comes back as null, not
        // as an empty list.
        if (count > 0) {
            photos = new ArrayList<>(count);
            for (int i = 0; i < count; i++)
                photos.add(parcel.readString());
        }
    }

    public static final Parcelable.Creator<AlbumObject> CREATOR = new Parcelable.Creator<AlbumObject>() {
        @Override
        public AlbumObject createFromParcel(Parcel source) {
            return new AlbumObject(source);
        }

        @Override
        public AlbumObject[] newArray(int size) {
            return new AlbumObject[size];
        }
    };

    @Override
    public String toString() {
        // Only the cover URL is returned, so any string form of the album shows just that URL.
        return coverUrl;
    }
}
