/*
 * A node holding one payload, an ordered child list, a parent link and a level. Traversal is
 * pre-order: walk visits the node, then calls accept on each child, so a subclass overriding
 * accept can filter its own subtree. addChild keeps levels consistent for the attached subtree,
 * and find reuses the walk to search by payload equality.
 */
package com.elrevo.lib.tree;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class TreeNode<PayloadClass> {
	
	/**
	 * Scratch slot for find, written by its visitor during the walk and read after it.
	 */
	private TreeNode foundTreeNode;

	private List<TreeNode> children = new ArrayList<TreeNode>();

	@Override
	public String toString() {
		return MessageFormat.format("children={0}, payload={1}",
				children.size(), payload);
	}

	private PayloadClass payload;

	private int level;

	private TreeNode parent;

	public TreeNode getParent() {
		return parent;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public TreeNode() {
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public PayloadClass getPayload() {
		return payload;
	}

	public void setPayload(PayloadClass payload) {
		this.payload = payload;
	}

	protected void walk(ITreeNodeVisitor visitor) {
		visitor.visit(this);
		walkChildren(visitor);
	}

	protected void walkChildren(ITreeNodeVisitor visitor) {

		for (TreeNode eachChild : children) {
			eachChild.accept(visitor);
		}
	}

	public void accept(ITreeNodeVisitor visitor) {
		walk(visitor);
	}

	public void addChild(TreeNode child) {
		child.setParent(this);
		children.add(child);
		// Runs after setParent because UpdateLevelStrategy reads the parent's level; pre-order
		// means each descendant sees its updated parent, e.g. under a Tree at -1 the child gets 0
		// and its child 1.
		child.accept(new UpdateLevelStrategy());
	}

	public void removeChild(TreeNode child) {
		children.remove(child);
		child.setParent(null);
	}

	public void removeChildren() {
		// Walks from the end so a removal never shifts indices still to be visited.
		for (int i = children.size() - 1; i >= 0; i--) {
			removeChild(children.get(i));
		}
	}

	public TreeNode(PayloadClass payload) {
		this();
		setPayload(payload);
	}

	public TreeNode find(final PayloadClass payload) {

		foundTreeNode = null;

		ITreeNodeVisitor vis = new ITreeNodeVisitor() {

			public void visit(TreeNode treeNode) {
				// Later matches overwrite earlier ones, so the last equal payload in pre-order
				// wins; null means no match.
				if (treeNode.getPayload().equals(payload)) {
					foundTreeNode = treeNode;
				}
			}

		};

		this.accept(vis);

		return foundTreeNode;

	}
}
