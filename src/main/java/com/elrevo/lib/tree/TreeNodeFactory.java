/*
 * Default factory: each build returns a new TreeNode without payload.
 */
package com.elrevo.lib.tree;

public class TreeNodeFactory implements ITreeNodeFactory {

	public TreeNode build() {
		return new TreeNode();
	}

}
