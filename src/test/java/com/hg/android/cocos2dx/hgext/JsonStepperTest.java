/*
 * Walks a JsonStepper over Facebook SDK responses as a cursor: it starts at a node named "root",
 * enter(i) moves to the i-th child and returns false for an index out of range, and leave()
 * returns to the parent and returns false at the root. In these cases children are indexed in the
 * order written in the JSON, array elements have empty names, and leaves give their values as
 * strings. A response holding an object gives a map root, and one holding only a list gives an
 * array root.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.*;

import com.facebook.Response;
import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonStepperTest {

	@Test
	public void walksNestedObjectsAndArrays() throws Exception {
		JSONObject json = new JSONObject("{\"id\":\"42\",\"friends\":{\"data\":[{\"name\":\"Ann\",\"age\":7},{\"name\":\"Bo\",\"score\":1.5,\"tags\":[]}]}}");
		JsonStepper s = new JsonStepper(new Response(GraphObject.Factory.create(json), null, null));
		assertEquals("root", s.getName());
		assertTrue(s.isMap());
		assertEquals(2, s.size());
		// At the root leave() fails and the cursor stays put.
		assertFalse(s.leave());

		assertTrue(s.enter(0));
		assertEquals("id", s.getName());
		assertTrue(s.isLeaf());
		assertEquals("42", s.getValue());
		// A leaf has no children, so its size is 0.
		assertEquals(0, s.size());
		assertTrue(s.leave());

		assertTrue(s.enter(1));
		assertEquals("friends", s.getName());
		assertEquals(1, s.size());
		assertTrue(s.enter(0));
		assertEquals("data", s.getName());
		assertTrue(s.isArray());
		assertEquals(2, s.size());
		// "data" holds two entries, so index 2 is rejected and the cursor stays on the array.
		assertFalse(s.enter(2));
		assertTrue(s.enter(1));
		// Array elements carry an empty name.
		assertEquals("", s.getName());
		assertTrue(s.isMap());
		assertEquals(3, s.size());
		assertTrue(s.enter(1));
		assertEquals("score", s.getName());
		assertTrue(s.isLeaf());
		// Numbers come back as text: 1.5 gives "1.5" and, below, 7 gives "7".
		assertEquals("1.5", s.getValue());
		assertTrue(s.leave());
		assertFalse(s.enter(3));
		assertTrue(s.enter(2));
		assertTrue(s.isArray());
		assertEquals(0, s.size());
		assertTrue(s.leave());
		assertTrue(s.leave());
		assertTrue(s.enter(0));
		assertTrue(s.enter(1));
		assertEquals("age", s.getName());
		assertEquals("7", s.getValue());
		// Four leaves climb from "age" through element 0, "data" and "friends" back to the root.
		assertTrue(s.leave() && s.leave() && s.leave() && s.leave());
		assertEquals("root", s.getName());
		assertFalse(s.leave());
	}

	@Test
	public void walksAResponseHoldingAList() throws Exception {
		// Only the list is given, so the root is an array; true and JSON null come back as "true"
		// and "null".
		JsonStepper s = new JsonStepper(new Response(null, GraphObject.Factory.createList(new JSONArray("[true,{\"a\":null}]"), GraphObject.class), null));
		assertEquals("root", s.getName());
		assertTrue(s.isArray());
		assertEquals(2, s.size());
		assertTrue(s.enter(0));
		assertTrue(s.isLeaf());
		assertEquals("true", s.getValue());
		assertTrue(s.leave());
		assertTrue(s.enter(1));
		assertTrue(s.enter(0));
		assertEquals("a", s.getName());
		assertEquals("null", s.getValue());
	}
}
