package com.server.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/** Starts the program on a free port against the database and calls it over HTTP. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApiTest {

	/** Set by the build for the test run, to a folder under target/. */
	protected static final Path SHARED_FOLDER = Paths.get(System.getenv("SHARED_FOLDER"));

	@Autowired
	protected TestRestTemplate rest;

	protected ResponseEntity<String> post(String url, Object body) {
		return rest.postForEntity(url, body, String.class);
	}

	protected ResponseEntity<String> delete(String url) {
		return rest.exchange(url, HttpMethod.DELETE, null, String.class);
	}

	protected List<Map<String, Object>> getList(String url) {
		return rest.exchange(url, HttpMethod.GET, null, new ParameterizedTypeReference<List<Map<String, Object>>>() {}).getBody();
	}

	/** The listed template with this printer, or null; each test gives its templates a printer of their own. */
	protected Map<String, Object> findByPrinter(String listUrl, String printer) {
		return getList(listUrl).stream().filter(v -> printer.equals(v.get("printer"))).findFirst().orElse(null);
	}

	protected static String unique(String prefix) {
		return prefix + UUID.randomUUID();
	}

	protected static void assertResponse(int status, String body, ResponseEntity<String> response) {
		assertEquals(status, response.getStatusCode().value());
		assertEquals(body, response.getBody());
	}

	/** A new folder under SHARED_FOLDER holding a 100 × 100 pixel PNG of each name; returns its rootDirectory. */
	protected static String imageFolder(String... names) throws IOException {
		String rootDirectory = unique("job");
		Path folder = Files.createDirectories(SHARED_FOLDER.resolve(rootDirectory));
		for (String name : names) {
			png(folder.resolve(name));
		}
		return rootDirectory;
	}

	protected static void png(Path file) throws IOException {
		ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
	}

	protected ResponseEntity<String> generate(String base, Object vorlageId, String rootDirectory) {
		return post(base + "/generate", Map.of("vorlageIds", List.of(String.valueOf(vorlageId)), "rootDirectory", rootDirectory));
	}

	/** Both generate endpoints check the folder alike: outside SHARED_FOLDER, and missing. */
	protected void assertRejectsBadFolders(String base) {
		assertResponse(500, "Ungültiger Ordner: ../x", generate(base, 0, "../x"));
		String missing = unique("job");
		assertResponse(500, "Ordner " + missing + " mit Bildern fehlt!", generate(base, 0, missing));
	}

	protected static Path output(String rootDirectory) {
		return SHARED_FOLDER.resolve(rootDirectory).resolve("output");
	}

	protected static Set<String> outputNames(String rootDirectory) throws IOException {
		try (Stream<Path> files = Files.list(output(rootDirectory))) {
			return files.map(f -> f.getFileName().toString()).collect(Collectors.toSet());
		}
	}

	protected static PDDocument loadOutput(String rootDirectory, String name) throws IOException {
		return Loader.loadPDF(output(rootDirectory).resolve(name).toFile());
	}

	/** The images drawn on the PDF's one page. */
	protected static int images(PDDocument pdf) throws IOException {
		PDResources resources = pdf.getPage(0).getResources();
		int images = 0;
		for (COSName name : resources.getXObjectNames()) {
			if (resources.isImageXObject(name)) {
				images++;
			}
		}
		return images;
	}
}
