/*
 * androidx.datastore.preferences.core.PreferenceDataStore under its build-obfuscated name F0.d_2,
 * handing on to the real one (it hands the transform a mutable copy and stores it frozen).
 */
package F0;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.PreferenceDataStore;
import androidx.datastore.preferences.core.Preferences;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

public final class d_2 implements DataStore<Preferences> {
    private final PreferenceDataStore delegate;

    public d_2(DataStore<Preferences> dataStore) {
        delegate = new PreferenceDataStore(dataStore);
    }

    @Override
    public Flow<Preferences> getData() {
        return delegate.getData();
    }

    @Override
    public Object updateData(Function2<? super Preferences, ? super Continuation<? super Preferences>, ?> transform,
                             Continuation<? super Preferences> continuation) {
        return delegate.updateData(transform, continuation);
    }
}
