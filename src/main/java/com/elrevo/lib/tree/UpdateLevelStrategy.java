/*
 * Sets each visited node's level to its parent's level plus one; the parent must be set.
 */
package com.elrevo.lib.tree;

public class UpdateLevelStrategy implements ITreeNodeVisitor {

	public UpdateLevelStrategy() {
	}

	public void visit(TreeNode treeNode) {
		treeNode.setLevel(treeNode.getParent().getLevel()+1);
	}


}
