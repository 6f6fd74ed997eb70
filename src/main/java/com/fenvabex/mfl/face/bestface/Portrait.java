/*
 * A parcelable portrait that holds image bytes and their hash. Only those two arrays are written
 * and read, in that order, so feedbackMessage is not carried across a parcel and comes back null.
 */
package com.fenvabex.mfl.face.bestface;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvabex.mfl.face.model.FeedbackMessage;

public class Portrait
implements Parcelable
{
	public byte[] image;
	public byte[] imageHash;
	public FeedbackMessage[] feedbackMessage;

	public Portrait() {}

	public Portrait(Parcel in)
	{
		// Reads in the same order that writeToParcel writes: image first, then imageHash.
		image = in.createByteArray();
		imageHash = in.createByteArray();
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeByteArray(image);
		parcel.writeByteArray(imageHash);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<Portrait> CREATOR = new Creator<Portrait>()
	{

		@Override
		public Portrait createFromParcel(Parcel parcel)
		{
			return new Portrait(parcel);
		}

		@Override
		public Portrait[] newArray(int size)
		{
			return new Portrait[size];
		}
	};
}
