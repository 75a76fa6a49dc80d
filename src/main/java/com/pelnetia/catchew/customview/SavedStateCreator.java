/*
 * Parcelable.Creator for ActionsContentView.SavedState: createFromParcel builds one through its
 * Parcel constructor, and newArray returns an array of the requested size with every slot null.
 */
package com.pelnetia.catchew.customview;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public ActionsContentView.SavedState createFromParcel(Parcel source) {
		return readSavedState(source);
	}

	@Override
	public ActionsContentView.SavedState[] newArray(int size) {
		return newSavedStateArray(size);
	}

	public ActionsContentView.SavedState readSavedState(Parcel source) {
		return new ActionsContentView.SavedState(source);
	}

	public ActionsContentView.SavedState[] newSavedStateArray(int size) {
		return new ActionsContentView.SavedState[size];
	}
}
