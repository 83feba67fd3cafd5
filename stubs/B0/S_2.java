/*
 * androidx.datastore.core.DataStoreImpl under its build-obfuscated name B0.S_2, handing on to the real
 * store (storage, init tasks, corruption handler, scope).
 */
package B0;

import androidx.datastore.core.CorruptionHandler;
import androidx.datastore.core.DataStore;
import androidx.datastore.core.DataStoreImpl;
import androidx.datastore.core.Storage;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.Flow;

public final class S_2<T> implements DataStore<T> {
    private final DataStoreImpl<T> delegate;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public S_2(Storage<T> storage, List<?> initTasks, CorruptionHandler<?> corruptionHandler, CoroutineScope scope) {
        delegate = new DataStoreImpl<>(storage, (List) initTasks, (CorruptionHandler<T>) corruptionHandler, scope);
    }

    @Override
    public Flow<T> getData() {
        return delegate.getData();
    }

    @Override
    public Object updateData(Function2<? super T, ? super Continuation<? super T>, ?> transform,
                             Continuation<? super T> continuation) {
        return delegate.updateData(transform, continuation);
    }
}
