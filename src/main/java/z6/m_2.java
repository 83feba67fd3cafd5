package z6;

import k5.B_2;
import kotlin.jvm.functions.Function0;

public final class m_2 implements Function0 {
    public final int b;
    public final n_2 c;
    public final o_2 d;

    public m_2(n_2 keys, o_2 source, int i) {
        this.b = i;
        this.c = keys;
        this.d = source;
    }

    @Override
    public final Object invoke() {
        // Only 0 selects the a/o() pair; every other value of b falls to b/p().
        switch (this.b) {
            case 0:
                return B_2.x(this.c.a.keySet(), this.d.o());
            default:
                return B_2.x(this.c.b.keySet(), this.d.p());
        }
    }
}
