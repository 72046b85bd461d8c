/*
 * Supplies empty nodes that TreeBuilder fills with payloads and attaches.
 */
package com.elrevo.lib.tree;

public interface ITreeNodeFactory {
	
	public TreeNode build();

}
