/*
 * Visitor that shifts each visited node's level by a fixed delta, e.g. delta -1 turns level 2 into
 * 1.
 */
package com.elrevo.lib.tree;

public class ChangeLevelStrategy implements ITreeNodeVisitor {

	private int plusDelta;
	
	public ChangeLevelStrategy(int plusDelta) {
		this.plusDelta = plusDelta;
	}

	public void visit(TreeNode treeNode) {
		treeNode.setLevel(treeNode.getLevel() + plusDelta);
	}


}
