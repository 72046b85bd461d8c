/*
 * Filter visitor that passes every node except the listed ones to the wrapped visitor; an excluded
 * node's children are still visited by the walk.
 */
package com.elrevo.lib.tree;

import java.util.ArrayList;
import java.util.List;

public class ExcludeWalkStrategy implements ITreeNodeVisitor {

	private List exclusionNodes;
	
	private ITreeNodeVisitor visitor;

	public ExcludeWalkStrategy(Object exclusionNode, 
			ITreeNodeVisitor visitor) {
		
		this.exclusionNodes = new ArrayList();
		exclusionNodes.add(exclusionNode);
		this.visitor = visitor;
	}
	
	/**
	 * The given list is kept as is, so later additions to it change what is excluded.
	 */
	public ExcludeWalkStrategy(List exclusionNodes, 
			ITreeNodeVisitor visitor) {
		this.exclusionNodes = exclusionNodes;
		this.visitor = visitor;
	}

	public void visit(TreeNode treeNode) {
		
		if ( !exclusionNodes.contains(treeNode)) {
			visitor.visit(treeNode);
		}
	}
}
