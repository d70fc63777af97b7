/*
 * Declares a binder interface for wrapped objects, with a Stub whose asInterface turns an IBinder
 * into an ObjectWrapper.
 */
package dynamic;

import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.common.zzb;

public interface ObjectWrapper extends IInterface {
	abstract class Stub extends zzb implements ObjectWrapper {
		public Stub() {
			super("com.google.android.gms.dynamic.IObjectWrapper");
		}

		@NonNull
		public static ObjectWrapper asInterface(@NonNull IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			// If the binder lives in this process under the same descriptor, the local object is
			// returned; otherwise calls go through an ObjectWrapperProxy.
			IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
			if (queryLocalInterface instanceof ObjectWrapper) {
				return (ObjectWrapper) queryLocalInterface;
			}
			return new ObjectWrapperProxy(iBinder);
		}
	}
}
