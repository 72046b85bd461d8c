/*
 * Callback run once per node by TreeNode's pre-order walk.
 */
package com.elrevo.lib.tree;

public interface ITreeNodeVisitor {
	
	void visit(TreeNode treeNode);

}
