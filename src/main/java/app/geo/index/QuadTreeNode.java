/*
 * Point quadtree over a rectangle: items are added to leaves, and a leaf that grows past 50 items
 * splits into four child quadrants and pushes its items down. Queries walk only the nodes whose
 * bounds overlap a search rectangle. insert and remove route a coordinate the same way, by
 * comparing it with the node's center, so remove finds an item only when given the coordinate it
 * was filed under. Nodes never merge back after a split.
 */
package app.geo.index;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class QuadTreeNode {
    public final Bounds bounds;
    public final int depth;
    /**
     * Set of items in a leaf, created on the first insert and set to null once the node splits;
     * because it is a set, it ignores an item equal to one already held.
     */
    public LinkedHashSet items;

    /**
     * Null for a leaf; after a split, holds four children in the order top-left, top-right,
     * bottom-left, bottom-right, where top means y below centerY.
     */
    public ArrayList children = null;

    public QuadTreeNode(double minX, double maxX, double minY, double maxY, int depth) {
        this(new Bounds(minX, maxX, minY, maxY), depth);
    }

    public QuadTreeNode(Bounds bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }

    public final void insert(double x, double y, SpatialItem item) {
        ArrayList children = this.children;
        Bounds bounds = this.bounds;
        if (children != null) {
            double centerY = bounds.centerY;
            double centerX = bounds.centerX;
            // Coordinates equal to the center go right or down: with centerX 50, x = 50 lands in
            // index 1 or 3. The point is not checked against bounds, so a point outside them is
            // still filed by this comparison.
            if (y < centerY) {
                if (x < centerX) {
                    QuadTreeNode topLeft = (QuadTreeNode) children.get(0);
                    topLeft.insert(x, y, item);
                } else {
                    QuadTreeNode topRight = (QuadTreeNode) children.get(1);
                    topRight.insert(x, y, item);
                }
            } else {
                if (x < centerX) {
                    QuadTreeNode bottomLeft = (QuadTreeNode) children.get(2);
                    bottomLeft.insert(x, y, item);
                } else {
                    QuadTreeNode bottomRight = (QuadTreeNode) children.get(3);
                    bottomRight.insert(x, y, item);
                }
            }
        } else {
            if (this.items == null) {
                this.items = new LinkedHashSet();
            }
            this.items.add(item);
            // A leaf holding more than 50 items splits into four quadrants, up to depth 40.
            if (this.items.size() > 50) {
                int currentDepth = this.depth;
                // At depth 40 the leaf stops splitting and its set keeps growing.
                if (currentDepth < 40) {
                    ArrayList newChildren = new ArrayList(4);
                    this.children = newChildren;
                    double centerX = bounds.centerX;
                    double centerY = bounds.centerY;
                    int nextDepth = currentDepth + 1;
                    newChildren.add(new QuadTreeNode(bounds.minX, centerX, bounds.minY, centerY, nextDepth));
                    this.children.add(new QuadTreeNode(centerX, bounds.maxX, bounds.minY, centerY, nextDepth));
                    this.children.add(new QuadTreeNode(bounds.minX, centerX, centerY, bounds.maxY, nextDepth));
                    this.children.add(new QuadTreeNode(centerX, bounds.maxX, centerY, bounds.maxY, nextDepth));
                    // items is cleared before re-inserting so that each item, routed by its own
                    // getPoint rather than the x, y it came with, is filed in a child; the 51st
                    // item triggers this.
                    Set itemsToReinsert = this.items;
                    this.items = null;
                    for (SpatialItem existingItem : (Set<SpatialItem>) itemsToReinsert) {
                        insert(existingItem.getPoint().x, existingItem.getPoint().y, existingItem);
                    }
                }
            }
        }
    }

    public final boolean remove(double x, double y, PointItem item) {
        ArrayList children = this.children;
        if (children != null) {
            Bounds bounds = this.bounds;
            double centerY = bounds.centerY;
            double centerX = bounds.centerX;
            if (y < centerY) {
                return x < centerX ? ((QuadTreeNode) children.get(0)).remove(x, y, item) : ((QuadTreeNode) children.get(1)).remove(x, y, item);
            } else {
                return x < centerX ? ((QuadTreeNode) children.get(2)).remove(x, y, item) : ((QuadTreeNode) children.get(3)).remove(x, y, item);
            }
        } else {
            // A leaf that never received an item has no set, so nothing can be removed; an emptied
            // leaf keeps its set, and the tree does not shrink.
            Set local = this.items;
            if (local == null) {
                return false;
            } else {
                return local.remove(item);
            }
        }
    }

    /**
     * Appends matches to results without clearing it; for example, a range with minX 0 and maxX 10
     * still visits a node spanning x 10 to 20.
     */
    public final void query(Bounds range, ArrayList results) {
        Bounds bounds = this.bounds;
        double maxX = bounds.maxX;
        double rangeMinX = range.minX;
        // A node that only touches the range along an edge is searched too, as its points on
        // that edge lie in the range.
        if (rangeMinX <= maxX) {
            double minX = bounds.minX;
            double rangeMaxX = range.maxX;
            if (minX <= rangeMaxX) {
                double rangeMinY = range.minY;
                double maxY = bounds.maxY;
                if (rangeMinY <= maxY) {
                    double minY = bounds.minY;
                    double rangeMaxY = range.maxY;
                    if (minY <= rangeMaxY) {
                        ArrayList children = this.children;
                        if (children != null) {
                            for (QuadTreeNode child : (ArrayList<QuadTreeNode>) children) {
                                child.query(range, results);
                            }
                        } else {
                            Set itemsInThisNode = this.items;
                            if (itemsInThisNode == null) {
                                return;
                            }
                            // When the leaf lies wholly inside the range, every item is added
                            // without a per-point test.
                            if (minX >= rangeMinX && maxX <= rangeMaxX && minY >= rangeMinY && maxY <= rangeMaxY) {
                                results.addAll(itemsInThisNode);
                                return;
                            }
                            for (SpatialItem item : (Set<SpatialItem>) itemsInThisNode) {
                                Point pos = item.getPoint();
                                if (range.contains(pos.x, pos.y)) {
                                    results.add(item);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
