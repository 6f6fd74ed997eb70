/*
 * A parcelable best-face capture result that holds portraits, a blink count, elapsed seconds and a
 * ProcessStatus, written and read back in the same field order. CREATOR rebuilds instances from a
 * parcel. Its newArray first runs a check that reuses or rebuilds a verifier held in static fields
 * on classes resolved at runtime, and it compares two integers from that verifier before
 * allocating the array.
 */
package com.fenvabex.mfl.face.bestface;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.fenvabex.mfl.face.model.ProcessStatus;

import java.util.ArrayList;
import java.util.List;

import integrity.BlockerFailure;
import integrity.BlockerCodes;
import integrity.ClassResolver;

public class BestFaceResult
implements Parcelable
{
	public List<Portrait> portraits = new ArrayList<>();

	public int eyeBlinkCount = 0;

	public float elapsedSec;

	/**
	 * Starts as PENDING, but can be null after reading a parcel that carried -1.
	 */
	public ProcessStatus status = ProcessStatus.PENDING;

	public BestFaceResult() {}

	private BestFaceResult(Parcel in) {
		portraits = in.createTypedArrayList(Portrait.CREATOR);
		eyeBlinkCount = in.readInt();
		elapsedSec = in.readFloat();
		// The status travels as its ordinal, with -1 for null, so ProcessStatus must keep the same
		// constant order on both sides; a reordered enum would map to the wrong constant.
		int index = in.readInt();
		status = index == -1 ? null : ProcessStatus.values()[index];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the object to its freshly constructed state and keeps the same portraits list
	 * instead of allocating a new one.
	 */
	public void resetValues()
	{
		portraits.clear();
		eyeBlinkCount = 0;
		elapsedSec = 0.0f;
		status = ProcessStatus.PENDING;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the private constructor: list, int, float, then the status ordinal.
		dest.writeTypedList(portraits);
		dest.writeInt(eyeBlinkCount);
		dest.writeFloat(elapsedSec);
		dest.writeInt(status == null ? -1 : status.ordinal());
	}

	public static final Creator<BestFaceResult> CREATOR = new Creator<BestFaceResult>() {
		@Override
		public BestFaceResult createFromParcel(Parcel in) {
			return new BestFaceResult(in);
		}

		@Override
		public BestFaceResult[] newArray(int size) {
			try {
				// Integrity check: a cached verifier is reused while its timestamp is recent, otherwise rebuilt
				char holderKey = (char) (ImageFormat.getBitsPerPixel(0) + 25552);
				long threadTime = SystemClock.currentThreadTimeMillis();
				// Reads a static long field named hashCode from a resolved class; the branch below
				// treats -1 as no stored time.
				long checkedAt = ((Class) ClassResolver.resolve(holderKey,
						(threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 254,
						3 - TextUtils.getCapsMode("", 0, 0))).getField("hashCode").getLong(null);
				Object verifier;
				// Reuses the verifier only when a time is stored and lies within 2019 ms of now.
				// For example, with a stored time of 10000, a current time of 11500 reuses it and
				// 12100 rebuilds it.
				if (checkedAt != -1L && checkedAt + 2019L >= SystemClock.elapsedRealtime()) {
					char cacheKey = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 25552);
					long realtimeNanos = SystemClock.elapsedRealtimeNanos();
					verifier = ((Class) ClassResolver.resolve(cacheKey,
							256 - (realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1),
							3 - View.MeasureSpec.makeMeasureSpec(0, 0)))
							.getField("$r8$backportedMethods$utility$Boolean$1$hashCode").get(null);
				} else {
					Object seed;
					// Builds a seed object through the no-argument constructor of a resolved
					// class.
					try {
						char seedKey = (char) TextUtils.getCapsMode("", 0, 0);
						int seedOffset = 376 - (ViewConfiguration.getPressedStateDuration() >> 16);
						float minVolume = AudioTrack.getMinVolume();
						seed = ((Class) ClassResolver.resolve(seedKey, seedOffset,
								3 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)))
								.getDeclaredConstructor((Class[]) null)
								.newInstance((Object[]) null);
					} catch (Throwable e) {
						// Unwraps reflective wrappers such as InvocationTargetException, so the
						// underlying exception is what propagates; each later catch does the same.
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
					int seedValue;
					try {
						Object[] args = {seed};
						// Passes the seed to a static method of a resolved class, which yields the
						// int given to the verifier's constructor.
						seedValue = (Integer) ((Class) ClassResolver.resolve((char) (25551
								- (ViewConfiguration.getTouchSlop() >> 8)), Color.green(0) + 255,
								(ViewConfiguration.getMinimumFlingVelocity() >> 16) + 3))
								.getMethod("$r8$backportedMethods$utility$Long$1$hashCode",
										(Class) ClassResolver.resolve((char) ((ViewConfiguration.getScrollBarFadeDuration()
												>> 16) + 21440), 258 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
												TextUtils.indexOf("", "") + 51)).invoke(null, args);
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
					try {
						// The constructor receives (0, seedValue) in that order.
						Object[] args = new Object[2];
						args[1] = seedValue;
						args[0] = 0;
						verifier = ((Class) ClassResolver.resolve((char) (36837
								- ImageFormat.getBitsPerPixel(0)), TextUtils.indexOf("", '0', 0) + 1423,
								5 - View.MeasureSpec.makeMeasureSpec(0, 0)))
								.getDeclaredConstructor(int.class, int.class).newInstance(args);
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
					// Stores the new verifier in the shared static field, then records the current
					// time in the hashCode field, so calls made within the window reuse it.
					float scrollFriction = ViewConfiguration.getScrollFriction();
					((Class) ClassResolver.resolve((char) (25552
							- (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
							(ViewConfiguration.getKeyRepeatTimeout() >> 16) + 255, 3 - View.combineMeasuredStates(0, 0)))
							.getField("$r8$backportedMethods$utility$Boolean$1$hashCode").set(null, verifier);
					Long now = SystemClock.elapsedRealtime();
					char timeKey = (char) ((ViewConfiguration.getTapTimeout() >> 16) + 25551);
					float complexValue = TypedValue.complexToFloat(0);
					((Class) ClassResolver.resolve(timeKey,
							255 - (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1),
							3 - TextUtils.getOffsetAfter("", 0))).getField("hashCode").set(null, now);
				}
				// Two no-argument methods on the verifier return the expected and the actual
				// integers.
				int expected;
				try {
					expected = (Integer) ((Class) ClassResolver.resolve((char) ((byte) KeyEvent.getModifierMetaStateMask()
							+ 36839), 1422 - View.getDefaultSize(0, 0),
							(ViewConfiguration.getDoubleTapTimeout() >> 16) + 5))
							.getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", (Class[]) null)
							.invoke(verifier, (Object[]) null);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
				int actual;
				try {
					char methodKey = (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 36838);
					long realtimeNanos = SystemClock.elapsedRealtimeNanos();
					actual = (Integer) ((Class) ClassResolver.resolve(methodKey,
							1423 - (realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1),
							TextUtils.indexOf("", '0', 0, 0) + 6))
							.getMethod("$r8$backportedMethods$utility$Long$1$hashCode", (Class[]) null)
							.invoke(verifier, (Object[]) null);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
				// On a mismatch, a BlockerFailure is built with DEBUG_BLOCKER_FAILED, and unboxing
				// a null Integer on the next line throws NullPointerException, so the array is
				// never returned.
				if (actual != expected) {
					new BlockerFailure(actual, expected, BlockerCodes.DEBUG_BLOCKER_FAILED);
					Toast.makeText(null, actual + ((Integer) null).intValue(), 1).show();
				}
				return new BestFaceResult[size];
			} catch (Throwable thrown) {
				throw sneakyThrow(thrown);
			}
		}

		// Rethrows any throwable without declaring it
		private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			// Generic erasure makes this cast unchecked, so the original throwable is thrown
			// as-is; the RuntimeException return type only lets callers write throw.
			throw (T) thrown;
		}
	};
}
