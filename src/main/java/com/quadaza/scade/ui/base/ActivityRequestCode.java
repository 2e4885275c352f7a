/*
 * Maps each constant to a request code equal to its ordinal plus 1024 and back, so the codes run
 * from 1024 to 1033.
 */
package com.quadaza.scade.ui.base;

public enum ActivityRequestCode
{
	RequestPermission,
	CloseActivity,
	CropPhoto,

	PlayServicesResolutionRequest,
	StartPhotoBord,
	InstAuth,
	OpenGallery,
	OpenPhotos,

	ChatFromLike,
	NormalChat;

	static final int offset = 1024;

	public int index()
	{
		return ordinal() + offset;
	}
    public static ActivityRequestCode fromIndex(int index)
    {
        return values()[index - offset];
    }
}
