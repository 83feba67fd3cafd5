package z6;

import M5.S_2;

/**
 * Declares no members of its own; everything comes from S_2.
 */
public interface i_2 extends S_2 {
}
