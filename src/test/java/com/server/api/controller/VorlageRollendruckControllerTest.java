/*
 * Tests the roll-print template endpoints over HTTP: creating, altering and deleting templates,
 * keeping a list of duplicate article types, and generating PDFs. Generation takes the images
 * named for one of a template's article types and prints each duplicated article twice, with its
 * file name as caption. Output files are numbered per printer, and another PDF starts when a
 * surface is full. Unknown ids and images that fit nowhere give status 500.
 */
package com.server.api.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.server.api.ApiTest;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class VorlageRollendruckControllerTest extends ApiTest {

	private static final String BASE = "/VorlageRollenDruck";
	private static final String LIST = BASE + "/getAllRollendruckVorlagen";

	/** A square template of sizeMm millimetres. */
	private Map<String, Object> create(String printer, int sizeMm, String articleTypes) {
		// Height and width are both sizeMm, and the article types travel as one comma-separated
		// string.
		post(BASE + "/createRollenDruckVorlage", Map.of("printer", printer, "height", sizeMm, "width", sizeMm, "articleTypes", articleTypes));
		return findByPrinter(LIST, printer);
	}

	@Test
	void createdTemplateIsListed() {
		Map<String, Object> vorlage = create(unique("drucker"), 500, "Tasse, Teller");
		assertEquals("Tasse, Teller", vorlage.get("articleTypes"));
		assertEquals(500.0, vorlage.get("height"));
	}

	@Test
	void alterChangesTheStoredTemplateAndRejectsAnUnknownId() {
		Object id = create(unique("drucker"), 500, "Tasse, Teller").get("id");
		String printer = unique("drucker");
		post(BASE + "/alterVorlage", Map.of("id", id, "printer", printer, "height", 400, "width", 250, "articleTypes", "Kissen"));
		Map<String, Object> altered = findByPrinter(LIST, printer);
		assertEquals(id, altered.get("id"));
		assertEquals(400.0, altered.get("height"));
		assertEquals("Kissen", altered.get("articleTypes"));

		String unknown = unique("drucker");
		// Id -1 matches no template, so alter fails with 500 and, as the null check shows, stores
		// nothing under the new printer.
		assertEquals(500, post(BASE + "/alterVorlage", Map.of("id", -1, "printer", unknown, "height", 1, "width", 1)).getStatusCode().value());
		assertNull(findByPrinter(LIST, unknown));
	}

	@Test
	void deleteRemovesTheTemplateAndRejectsAnUnknownId() {
		String printer = unique("drucker");
		Object id = create(printer, 500, "Tasse, Teller").get("id");
		assertEquals(200, delete(BASE + "/delete/" + id).getStatusCode().value());
		assertNull(findByPrinter(LIST, printer));
		// The second delete of the same id finds nothing and gets 500.
		assertEquals(500, delete(BASE + "/delete/" + id).getStatusCode().value());
	}

	@Test
	void duplicateArticlesAreAddedListedAndDeleted() {
		// A unique type keeps this test's entry apart from the Tasse entries that other tests add.
		String type = unique("Kissen");
		post(BASE + "/addDupliArtikel", Map.of("product_type", type));
		Map<String, Object> artikel = getList(BASE + "/getAllDupliArtikel").stream()
				.filter(a -> type.equals(a.get("product_type"))).findFirst().orElseThrow();

		assertEquals(200, delete(BASE + "/deleteDupli/" + artikel.get("id")).getStatusCode().value());
		assertEquals(0, getList(BASE + "/getAllDupliArtikel").stream().filter(a -> type.equals(a.get("product_type"))).count());
		// Deleting the same id again fails, as it does for templates.
		assertEquals(500, delete(BASE + "/deleteDupli/" + artikel.get("id")).getStatusCode().value());
	}

	@Test
	void generatePrintsTheChosenArticlesWithDuplicatesAndCaptions() throws IOException {
		// Marks Tasse as a duplicate article, so each Tasse image is printed twice: two files give
		// the four images checked below.
		post(BASE + "/addDupliArtikel", Map.of("product_type", "Tasse"));
		String printer = unique("drucker");
		Object id = create(printer, 100, "Tasse").get("id");
		// Teller1.png is in the folder but not among the template's article types, so its name
		// must not appear in the PDF text.
		String rootDirectory = imageFolder("Tasse1.png", "Tasse2.png", "Teller1.png");

		assertEquals(200, generate(BASE, id, rootDirectory).getStatusCode().value());
		assertEquals(Set.of("1. " + printer + " Rollendruck.pdf"), outputNames(rootDirectory));
		try (PDDocument pdf = loadOutput(rootDirectory, "1. " + printer + " Rollendruck.pdf")) {
			assertEquals(4, images(pdf));
			// Each image's file name is printed as text, which PDFTextStripper reads back.
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text.contains("Tasse1.png") && text.contains("Tasse2.png"), text);
			assertFalse(text.contains("Teller"), text);
		}
	}

	@Test
	void generateKeepsTheFilesOfEachTemplateOfThePrinter() throws IOException {
		String printer = unique("drucker");
		Object tassen = create(printer, 100, "Tasse").get("id");
		// A second template for the same printer, created directly because create's findByPrinter
		// could return the first one.
		post(BASE + "/createRollenDruckVorlage", Map.of("printer", printer, "height", 100, "width", 100, "articleTypes", "Teller"));
		Object teller = getList(LIST).stream().filter(v -> printer.equals(v.get("printer")) && "Teller".equals(v.get("articleTypes")))
				.findFirst().orElseThrow().get("id");
		String rootDirectory = imageFolder("Tasse1.png", "Teller1.png");

		// Both ids go in one request; the output numbers 1 and 2 follow the order of the ids, with
		// each template in its own file.
		post(BASE + "/generate", Map.of("vorlageIds", List.of(tassen.toString(), teller.toString()), "rootDirectory", rootDirectory));
		try (PDDocument one = loadOutput(rootDirectory, "1. " + printer + " Rollendruck.pdf");
				PDDocument two = loadOutput(rootDirectory, "2. " + printer + " Rollendruck.pdf")) {
			assertTrue(new PDFTextStripper().getText(one).contains("Tasse1.png"));
			assertTrue(new PDFTextStripper().getText(two).contains("Teller1.png"));
		}
	}

	@Test
	void generateStartsANewSurfaceWhenOneIsFull() throws IOException {
		post(BASE + "/addDupliArtikel", Map.of("product_type", "Tasse"));
		String printer = unique("drucker");
		// A 50 mm square, about 141.7 points, cannot hold the six copies of three duplicated
		// images, so they spread over two PDFs.
		Object id = create(printer, 50, "Tasse").get("id");
		String rootDirectory = imageFolder("Tasse1.png", "Tasse2.png", "Tasse3.png");

		assertEquals(200, generate(BASE, id, rootDirectory).getStatusCode().value());
		String first = "1. " + printer + " Rollendruck.pdf";
		String second = "2. " + printer + " Rollendruck.pdf";
		assertEquals(Set.of(first, second), outputNames(rootDirectory));
		try (PDDocument one = loadOutput(rootDirectory, first); PDDocument two = loadOutput(rootDirectory, second)) {
			// Only the total is fixed; how the six copies split between the two surfaces is left
			// to the packing.
			assertEquals(6, images(one) + images(two));
		}
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void generateRejectsBadFoldersAndImagesThatFitOnNoSurface() throws IOException {
		assertRejectsBadFolders(BASE);

		// 100 pixels are about 24 points; with the 80-point gap they do not fit on 30 mm (85 points).
		Object id = create(unique("drucker"), 30, "Tasse").get("id");
		// The folder is fresh and holds a readable image, so the failure comes only from the
		// surface size.
		assertResponse(500, "Bild Tasse1.png passt auf keine Fläche!", generate(BASE, id, imageFolder("Tasse1.png")));
	}
}
