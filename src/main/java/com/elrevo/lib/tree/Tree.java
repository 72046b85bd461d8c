package com.elrevo.lib.tree;

import java.util.ArrayList;
import java.util.List;

public class Tree<PayloadClass> extends TreeNode<PayloadClass> {
	private List exclusionList = new ArrayList();
	public Tree() {
		super();
		setLevel(-1);// the root sits above level 0, so its direct children get level 0
		exclusionList.add(this);
	}
	
	/**
	 * Skips the root itself, which carries no payload, so visitors such as find never call equals
	 * on a null payload.
	 */
	public void accept(ITreeNodeVisitor visitor) {
		ITreeNodeVisitor excludeWalkStrategy = new ExcludeWalkStrategy(this, visitor);
		walk(excludeWalkStrategy);
	}

}
