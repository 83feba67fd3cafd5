/*
 * The init task of androidx.datastore.core.DataMigrationInitializer.getInitializer(migrations) under its
 * build-obfuscated name B0.e_2, handing on to the real one: it runs the migrations when the store
 * first reads.
 */
package B0;

import androidx.datastore.core.DataMigration;
import androidx.datastore.core.DataMigrationInitializer;
import androidx.datastore.core.InitializerApi;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class e_2 implements Function2<Object, Continuation<? super Unit>, Object> {
    private final Function2<InitializerApi<Object>, Continuation<? super Unit>, Object> initializer;

    @SuppressWarnings("unchecked")
    public e_2(List<?> migrations, Continuation<?> completion) {
        initializer = DataMigrationInitializer.Companion.getInitializer((List<DataMigration<Object>>) migrations);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(Object api, Continuation<? super Unit> continuation) {
        return initializer.invoke((InitializerApi<Object>) api, continuation);
    }
}
