package z6;

/**
 * Marker interface that adds no members beyond M5.d_2 and j_2.
 */
public interface b_2 extends M5.d_2, j_2 {
}
