/*
 * DataStore's default corruption handler (androidx.datastore.core.handlers.NoOpCorruptionHandler) under
 * its build-obfuscated name I2.j_2, handing on to the real one: it rethrows the corruption.
 */
package I2;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;
import androidx.datastore.core.handlers.NoOpCorruptionHandler;
import kotlin.coroutines.Continuation;

public final class j_2 implements CorruptionHandler<Object> {
    private final CorruptionHandler<Object> handler = new NoOpCorruptionHandler<>();

    public j_2(int id) {
    }

    @Override
    public Object handleCorruption(CorruptionException ex, Continuation<? super Object> continuation) {
        return handler.handleCorruption(ex, continuation);
    }
}
