package z6;

import E3.x_2;

import java.util.Set;

import k5.B_2;
import kotlin.jvm.functions.Function0;

public final class k_2 implements Function0 {
    public final int b;
    public final Object c;

    public k_2(Object obj, int i) {
        this.b = i;
        this.c = obj;
    }

    @Override
    public final Object invoke() {
        // b chooses the body. Only 0 treats c as an o_2; any other value casts c to t_2.
        switch (this.b) {
            case 0:
                o_2 source = (o_2) this.c;
                Set extra = source.n();
                // A null from n() gives a null result, not an empty set.
                if (extra == null) {
                    return null;
                }
                return B_2.x(B_2.x(source.m(), source.c.c.keySet()), extra);
            default:
                t_2 target = (t_2) this.c;
                x_2 pair = target.G;
                return k5.m_2.y0(((x6.k_2) pair.a).e.k(target.H, (h6.f_2) pair.b));
        }
    }
}
