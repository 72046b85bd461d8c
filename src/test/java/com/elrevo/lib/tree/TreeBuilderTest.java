package com.elrevo.lib.tree;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TreeBuilderTest {
	@Test
	public void buildAndUpdateKeepReplaceRemoveAndAddNodes() {
		Tree<String> tree = new Tree<String>();
		List<String> list = new ArrayList<String>();
		TreeBuilder<String> builder = new TreeBuilder<String>(tree, list, new TreeNodeFactory());
		builder.update(asList("a", "b", "c"));
		builder.update("a", asList("a1", "a2"));
		builder.update("a1", asList("x"));
		builder.build();
		assertEquals(asList("a", "a1", "x", "a2", "b", "c"), list);
		assertEquals(0, tree.find("b").getLevel());
		assertEquals(1, tree.find("a2").getLevel());
		assertEquals(2, tree.find("x").getLevel());

		// b stays with the new payload, a (and all under it) and c go, d comes; x is found below
		// a1 and is not added again
		String newB = new String("b");
		builder.update("a", asList("a1", "x"));
		assertEquals(1, tree.find("a").getChildren().size());
		builder.update(asList(newB, "d"));
		builder.build();
		assertEquals(asList("b", "d"), list);
		assertSame(newB, tree.find("b").getPayload());
		assertEquals(0, tree.find("d").getLevel());
		assertFalse(builder.update("a", asList("y")));
	}
}
