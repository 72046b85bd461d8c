/*
 * Keeps a Tree and a flat payload list in step. build refills the list with every payload below
 * the root in pre-order. The update methods reconcile the direct children of the root, or of the
 * node found by payload, with a new payload list: equal payloads are swapped in place, absent ones
 * removed, new ones attached through the node factory.
 */
package com.elrevo.lib.tree;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TreeBuilder<PayloadClass> {

    private Tree tree;

    private List<PayloadClass> list;

    private ITreeNodeVisitor buildVisitor;

    private ITreeNodeFactory treeNodeFactory;

    public TreeBuilder(Tree tree, List<PayloadClass> list, ITreeNodeFactory treeNodeFactory) {
        this.tree = tree;
        this.list = list;
        // The visitor holds the same list object, so build's clear and refill act on the caller's
        // list.
        this.buildVisitor = new AddPayloadsToListVisitor(list);
        this.treeNodeFactory = treeNodeFactory;
    }

	public void build() {
        list.clear();
        tree.accept(buildVisitor);
    }

    public void update(final List<PayloadClass> updatedPayloads) {
        updatePayloads(tree, updatedPayloads);
    }

    /**
     * Returns false only when no node has an equal payload; otherwise the result of
     * updatePayloads, which is true.
     */
    public boolean update(final PayloadClass payload, final List<PayloadClass> updatedPayloads) {

        boolean result = false;
        TreeNode treeNode = tree.find(payload);
        if (treeNode != null) {
            result = updatePayloads(treeNode, updatedPayloads);
        }
        return result;

    }

    private boolean updatePayloads(final TreeNode rootTreeNode, final List<PayloadClass> updatedPayloads) {

        // child -> parent, so that every stale child is kept for removal
        final Map<TreeNode, TreeNode> deferredRemoval = new HashMap<TreeNode, TreeNode>();
        // Removal waits until after the walk, because removing from a children list while
        // walkChildren iterates it would throw ConcurrentModificationException.
        rootTreeNode.accept(new DirectChildrenWalkStrategy(rootTreeNode, new ITreeNodeVisitor() {
            public void visit(TreeNode treeNode) {

                // Matching uses the payload's equals, e.g. children A, B with update [B2, C] where
                // B2 equals B: A is removed, B's node takes B2, and C gets a new node.
                int payloadIndexInUpdatedList = updatedPayloads.indexOf(treeNode.getPayload());

                if (payloadIndexInUpdatedList < 0) {

                    deferredRemoval.put(treeNode, rootTreeNode);

                } else {
                    //old element found
                    PayloadClass updatedPayload = updatedPayloads.get(payloadIndexInUpdatedList);
                    treeNode.setPayload(updatedPayload);
                }
            }
        }));

        Iterator iterator = deferredRemoval.entrySet().iterator();
        //remove old
        while (iterator.hasNext()) {
            Map.Entry eachEntry = (Map.Entry) iterator.next();
            TreeNode treeNodeParent = (TreeNode) eachEntry.getValue();
            TreeNode treeNode = (TreeNode) eachEntry.getKey();
            treeNodeParent.removeChild(treeNode);
        }
        deferredRemoval.clear();

        iterator = updatedPayloads.iterator();
        //add new
        while (iterator.hasNext()) {
            PayloadClass eachPayload = (PayloadClass) iterator.next();

            // find searches the whole subtree, so a payload already present at any depth below is
            // not added again as a direct child.
            TreeNode foundTreeNode = rootTreeNode.find(eachPayload);
            if (foundTreeNode == null) {

                TreeNode treeNode = treeNodeFactory.build();
                treeNode.setPayload(eachPayload);
                rootTreeNode.addChild(treeNode);
            }
        }
        return true;

    }
}
