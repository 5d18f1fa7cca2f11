package app.measurement;

import com.google.android.gms.internal.measurement.zzne;

import java.util.List;

/** Provides an integer value. */
public final class IntProvider implements Provider {
	public static final IntProvider INSTANCE = new IntProvider();

	@Override
	public final Object provide() {
		// Reading the registry makes sure its class is initialized.
		List entries = ProviderRegistry.entries;
		// The value is cast to int and boxed, so callers receive an Integer.
		return (int) zzne.zzac();
	}
}
