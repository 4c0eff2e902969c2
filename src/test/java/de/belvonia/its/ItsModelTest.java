/*
 * Unit tests for the pieces the ITS jobs build on. They cover the style file loader, the links
 * between attributes and data categories, the attribute manager's config reading, node removal in
 * ItsTree, copying an XML element under a new prefix, and the file and formatting helpers.
 * OdtStyleConfiguration holds global state, so the style test loads the defaults again in a
 * finally block.
 */
package de.belvonia.its;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import de.belvonia.its.api.process.OdtStyleConfiguration;
import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.process.support.Element;
import de.belvonia.its.process.support.ItsTree;
import de.belvonia.its.spi.ItsAttributeManager;
import de.belvonia.its.util.Util;
import de.belvonia.its.util.XMLUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The ITS model and the utilities the jobs rest on.
 */
public class ItsModelTest {

	@Test
	public void aStyleFileWithOneLineCommentsAndSomeCategoriesGivesTheirStyles() throws Exception {
		// The file holds a comment line and a single category with one colour; a category it does
		// not name must give null, as TERMINOLOGY does here.
		File css = File.createTempFile("styles", ".css");
		Files.write(css.toPath(), "/* only translate */\ntranslate {\nbackground-color: #112233;\n}\n"
				.getBytes(StandardCharsets.UTF_8));
		try {
			OdtStyleConfiguration.load(css.toURI().toURL());
			assertEquals(Collections.singletonMap("CharBackColor", "#112233"),
					OdtStyleConfiguration.getUnoStyleMappingForDataCategory(ItsAttributes.DataCategories.TRANSLATE));
			assertNull(OdtStyleConfiguration.getUnoStyleMappingForDataCategory(ItsAttributes.DataCategories.TERMINOLOGY));
		} finally {
			// the defaults, as the program loads them
			OdtStyleConfiguration.load(null);
		}
	}

	@Test
	public void attributesAndDataCategoriesKnowEachOther() {
		assertSame(ItsAttributes.DataCategories.TRANSLATE, ItsAttributes.translate.getDataCategory());
		assertEquals(Collections.singleton(ItsAttributes.translate),
				ItsAttributes.DataCategories.TRANSLATE.retrieveAttributes());
	}

	@Test
	public void theAttributeManagerReadsItsConfigOrFails() throws Exception {
		// The valid config must yield exactly two attributes. The broken one must fail with
		// IllegalArgumentException; any other exception fails the test.
		assertEquals(2, ItsAttributeManager.getManager("/its/itsconfig.xml").getAllAvailableAttributes().size());
		try {
			ItsAttributeManager.getManager("/its/broken-itsconfig.xml");
			fail("an entry without a name");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aRemovedNodeLeavesTheSiblingChainAndTheTree() {
		// root gets children a, b and c, with d under b. Removing b through an equal probe must
		// link a straight to c and drop b's subtree, so d can no longer be found.
		ItsTree<Element> root = new ItsTree<Element>(new Element("x", "root"));
		ItsTree<Element> a = root.insert(new Element("x", "a"));
		root.insert(new Element("x", "b")).insert(new Element("x", "d"));
		ItsTree<Element> c = root.insert(new Element("x", "c"));
		root.remove(new Element("x", "b"));
		assertSame(c, a.nextSibling());
		assertNull(root.findByName("x", "d"));
	}

	@Test
	public void anElementCopiedWithAPrefixTakesItInPlaceOfItsOwn() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		assertEquals("its:span", XMLUtil.copyFrom(doc, doc.createElement("text:span"), "its").getNodeName());
	}

	@Test
	public void utilitiesKeepTextAsItIs() throws Exception {
		// $ and backslash carry meaning in regex replacement strings, so this checks that they are
		// inserted exactly as written.
		assertEquals("costs $1 \\ more", Util.format("costs {} more", "$1 \\"));
		File lines = File.createTempFile("lines", ".txt");
		Files.write(lines.toPath(), "one\ntwo\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("one\ntwo\n", Util.getStringContent(lines));
		try {
			// The file named here, next to the temp file, does not exist, so any exception from
			// mkTmpCopy counts as a pass.
			Util.mkTmpCopy(new File(lines.getParentFile(), "missing-" + lines.getName()).toURI(), ".odt");
			fail("a copy of a missing file");
		} catch (Exception expected) {
		}
	}
}
