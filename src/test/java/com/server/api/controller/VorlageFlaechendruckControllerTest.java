/*
 * Tests the surface-print template endpoints end to end: templates are created with coordinates,
 * listed with only their own coordinates, altered by replacing the coordinate set, and deleted
 * together with their coordinate rows. Generation is checked to turn them into one PDF sheet per
 * colour. Each test gives its templates a fresh printer name so it can find them in the shared
 * list.
 */
package com.server.api.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.server.api.ApiTest;
import com.server.api.repository.CoordinatesRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.springframework.beans.factory.annotation.Autowired;

class VorlageFlaechendruckControllerTest extends ApiTest {

	private static final String BASE = "/vorlageFlaechendruck";
	private static final String LIST = BASE + "/getAllFlaechendruckVorlagen";

	@Autowired
	private CoordinatesRepository coordinatesRepository;

	/**
	 * Creates a 100 × 120 mm template with one coordinate per x, all at y 50 without rotation, and
	 * returns it as listed; with no xs the template has no coordinates.
	 */
	private Map<String, Object> create(String printer, double... xs) {
		List<Map<String, Object>> coordinates = new ArrayList<>();
		for (double x : xs) {
			coordinates.add(Map.of("x", x, "y", 50, "rotation", 0));
		}
		post(BASE + "/createWithCoordinates", Map.of("printer", printer, "product_type", "tshirt",
				"height", 120, "width", 100, "coordinates", coordinates));
		return findByPrinter(LIST, printer);
	}

	@SuppressWarnings("unchecked")
	private static Set<Double> xs(Map<String, Object> vorlage) {
		return ((List<Map<String, Object>>) vorlage.get("coordinates")).stream()
				.map(c -> ((Number) c.get("x")).doubleValue()).collect(Collectors.toSet());
	}

	@Test
	void createStoresTemplateAndCoordinates() {
		Map<String, Object> vorlage = create(unique("drucker"), 10, 20);
		assertEquals("tshirt", vorlage.get("product_type"));
		assertEquals(120.0, vorlage.get("height"));
		assertEquals(Set.of(10.0, 20.0), xs(vorlage));
	}

	@Test
	void listGivesEachTemplateOnlyItsOwnCoordinates() {
		String first = unique("drucker");
		String second = unique("drucker");
		create(first, 10, 20);
		create(second, 30);
		assertEquals(Set.of(10.0, 20.0), xs(findByPrinter(LIST, first)));
		assertEquals(Set.of(30.0), xs(findByPrinter(LIST, second)));
	}

	@Test
	@SuppressWarnings("unchecked")
	void alterReplacesTheCoordinatesByTheSentOnes() {
		// A mutable copy whose fields are replaced while its id stays, so alter targets the same
		// template.
		Map<String, Object> vorlage = new HashMap<>(create(unique("drucker"), 10, 20));
		List<Map<String, Object>> coordinates = new ArrayList<>();
		for (Map<String, Object> coordinate : (List<Map<String, Object>>) vorlage.get("coordinates")) {
			// Each sent coordinate keeps its id; only the one at x 10 moves to 15.
			Map<String, Object> sent = new HashMap<>(coordinate);
			if (sent.get("x").equals(10.0)) {
				sent.put("x", 15.0);
			}
			coordinates.add(sent);
		}
		// A new coordinate without an id, so three remain afterwards: 15, 20 and the added 40.
		coordinates.add(Map.of("x", 40, "y", 60, "rotation", 90));
		String printer = unique("drucker");
		vorlage.put("printer", printer);
		vorlage.put("width", 200);
		vorlage.put("coordinates", coordinates);

		assertEquals(200, post(BASE + "/alterVorlage", vorlage).getStatusCode().value());
		Map<String, Object> altered = findByPrinter(LIST, printer);
		assertEquals(vorlage.get("id"), altered.get("id"));
		assertEquals(200.0, altered.get("width"));
		assertEquals(Set.of(15.0, 20.0, 40.0), xs(altered));
		// The count also rules out a leftover row repeating 15 or 20, which the set would hide.
		assertEquals(3, ((List<?>) altered.get("coordinates")).size());
	}

	@Test
	void deleteRemovesTemplateAndCoordinates() {
		String printer = unique("drucker");
		long id = ((Number) create(printer, 10, 20).get("id")).longValue();
		delete(BASE + "/delete/" + id);
		assertNull(findByPrinter(LIST, printer));
		// Checks the repository directly, since a deleted template is gone from the list that
		// carries coordinates.
		assertTrue(coordinatesRepository.findAllByVorlageId(id).isEmpty());
	}

	@Test
	void generateFillsOneSheetPerColour() throws IOException {
		Object id = create(unique("drucker"), 30, 70).get("id");
		// Two names end in colour letter a and one in b, which gives the files 1. 2tshirt a and 2.
		// 1tshirt b: sequence, image count, product type and letter.
		String rootDirectory = imageFolder("tshirt1a.png", "tshirt2a.png", "tshirt3b.png");

		assertEquals(200, generate(BASE, id, rootDirectory).getStatusCode().value());
		assertEquals(Set.of("1. 2tshirt a.pdf", "2. 1tshirt b.pdf"), outputNames(rootDirectory));
		try (PDDocument pdf = loadOutput(rootDirectory, "1. 2tshirt a.pdf")) {
			PDRectangle page = pdf.getPage(0).getMediaBox();
			// The template size converted to points: 100 mm × 72 / 25.4 ≈ 283.5 wide, and 120 mm ≈
			// 340.2 high.
			assertEquals(100 * 72 / 25.4, page.getWidth(), 0.1);
			assertEquals(120 * 72 / 25.4, page.getHeight(), 0.1);
			assertEquals(2, images(pdf));
		}
		try (PDDocument pdf = loadOutput(rootDirectory, "2. 1tshirt b.pdf")) {
			assertEquals(1, images(pdf));
		}
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void generateRejectsBadFoldersTemplatesWithoutCoordinatesAndImagesWithoutColourLetter() throws IOException {
		assertRejectsBadFolders(BASE);

		Object id = create(unique("drucker"), 30).get("id");
		// Two letters after the number count as the colour ab.
		String rootDirectory = imageFolder("tshirt4ab.png");
		assertEquals(200, generate(BASE, id, rootDirectory).getStatusCode().value());
		assertEquals(Set.of("1. 1tshirt ab.pdf"), outputNames(rootDirectory));

		Object withoutCoordinates = create(unique("drucker")).get("id");
		// Reuses the valid folder, so this failure comes only from the template having no
		// coordinates.
		assertResponse(500, "Vorlage " + withoutCoordinates + " hat keine Koordinaten!", generate(BASE, withoutCoordinates, rootDirectory));

		// One image with no letter after its number makes the whole request fail.
		png(SHARED_FOLDER.resolve(rootDirectory).resolve("tshirt4.png"));
		assertResponse(500, "Nicht alle Bilder enthalten Farbbuchstaben!", generate(BASE, id, rootDirectory));
	}
}
