/*
 * Visitor that appends each visited node's payload, in visit order, to the list given at
 * construction.
 */
package com.elrevo.lib.tree;

import java.util.List;

public class AddPayloadsToListVisitor implements ITreeNodeVisitor {

	private List payloads;

	public AddPayloadsToListVisitor(List payloads) {
		this.payloads = payloads;
	}

	public void visit(TreeNode treeNode) {
		payloads.add(treeNode.getPayload());
	}

}
