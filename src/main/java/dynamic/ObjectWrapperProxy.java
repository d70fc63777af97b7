/*
 * Wraps a remote IBinder and passes its base class the same descriptor string that
 * ObjectWrapper.Stub uses.
 */
package dynamic;

import android.os.IBinder;

import com.google.android.gms.internal.common.zza;

public final class ObjectWrapperProxy extends zza implements ObjectWrapper {
	public ObjectWrapperProxy(IBinder iBinder) {
		super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
	}
}
