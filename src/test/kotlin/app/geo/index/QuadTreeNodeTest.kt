/*
 * Checks QuadTreeNode's insert, remove and range query over a 100 by 100 area by comparing the
 * query against a plain filter of the same points. search adapts query, which fills a list the
 * caller passes in, into a set, so hit order and repeated hits do not matter. The second test
 * covers a point lying on the root's center line, both before and after the root splits.
 */
package app.geo.index

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuadTreeNodeTest {
    /**
     * Each item carries its point, so remove can be called with the same coordinates the item was
     * inserted at.
     */
    private fun item(x: Double, y: Double) = PointItem(Point(x, y))

    /**
     * Bounds takes minX, maxX, minY, maxY in that order, the same order as this helper.
     */
    private fun QuadTreeNode.search(minX: Double, maxX: Double, minY: Double, maxY: Double): Set<Any?> =
        ArrayList<Any?>().also { query(Bounds(minX, maxX, minY, maxY), it) }.toSet()

    @Test
    fun addRemoveAndSearchPointsInBounds() {
        val tree = QuadTreeNode(0.0, 100.0, 0.0, 100.0, 0)
        // 300 points split the root and some of its quadrants.
        val items = (0 until 300).map { item((it * 37 % 100) + 0.5, (it * 61 % 100) + 0.5) }
        items.forEach { tree.insert(it.point.x, it.point.y, it) }
        // Inclusive on both ends, matching the query's bounds.
        fun inRange(items: List<PointItem>) = items.filter { it.point.x in 10.0..40.0 && it.point.y in 20.0..60.0 }.toSet()
        assertEquals(inRange(items), tree.search(10.0, 40.0, 20.0, 60.0))

        // Every even index: 150 of the 300.
        val removed = items.filterIndexed { i, _ -> i % 2 == 0 }
        removed.forEach { assertTrue(tree.remove(it.point.x, it.point.y, it)) }
        // A second removal of the same item reports false.
        assertFalse(tree.remove(removed[0].point.x, removed[0].point.y, removed[0]))
        assertEquals(inRange(items - removed.toSet()), tree.search(10.0, 40.0, 20.0, 60.0))
        // The whole area holds the 150 items that were not removed.
        assertEquals(150, tree.search(0.0, 100.0, 0.0, 100.0).size)
    }

    @Test
    fun pointOnACenterLineIsFoundAfterTheSplit() {
        val tree = QuadTreeNode(0.0, 100.0, 0.0, 100.0, 0)
        // y = 50 is the midpoint of the root's 0..100 range.
        val onCenterLine = item(25.0, 50.0)
        tree.insert(25.0, 50.0, onCenterLine)
        // The range's upper edge is the root's center line; the point lies on that edge.
        assertTrue(onCenterLine in tree.search(0.0, 50.0, 0.0, 50.0))
        // 51 items split the root; the point moves to the upper-y quadrant, whose lower edge is y = 50.
        repeat(50) { tree.insert(10.0 + it * 0.1, 10.0, item(10.0 + it * 0.1, 10.0)) }
        // The query's maxY of 50 must still reach the quadrant whose range starts at 50.
        assertTrue(onCenterLine in tree.search(0.0, 50.0, 0.0, 50.0))
    }
}
