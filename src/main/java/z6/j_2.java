package z6;

import M5.z_2;

/**
 * Joins M5.l and z_2 and adds four accessors that every implementer must supply.
 */
public interface j_2 extends M5.l, z_2 {
    N3.l O();

    h6.f_2 V();

    i_2 X();

    l6.a_2 y();
}
