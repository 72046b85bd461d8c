/*
 * Filter visitor that passes on only the nodes currently in the given parent's children list; the
 * parent itself and deeper descendants reach the wrapped visitor never.
 */
package com.elrevo.lib.tree;

public class DirectChildrenWalkStrategy implements ITreeNodeVisitor {

	private TreeNode parent;
	
	private ITreeNodeVisitor visitor;

	public DirectChildrenWalkStrategy(TreeNode parent, ITreeNodeVisitor visitor) {
		this.parent = parent;
		this.visitor = visitor;
	}

	public void visit(TreeNode treeNode) {
		if (isDirectChild(treeNode)) {
			visitor.visit(treeNode);
		}
	}

	private boolean isDirectChild(TreeNode treeNode) {
		return parent.getChildren().contains(treeNode);
	}

}
