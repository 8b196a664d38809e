/*
 * Serves REST endpoints under /vorlageFlaechendruck that pass template records straight to
 * VorlageFlaechendruckService, and a /generate endpoint that builds PDFs for a list of template
 * ids. Generation writes into a randomly named directory relative to the working directory. It
 * then copies that whole tree into <shared folder>/<rootDir>/output, replacing what was there, and
 * deletes the temporary directory. The shared folder comes from the SHARED_FOLDER environment
 * variable or a local fallback, and rootDir is checked to stay inside it before any PDF is
 * generated. Failures during generation or copying are returned as a 500 carrying the exception
 * message.
 */
package com.server.api.controller;

import com.server.api.controller.dto.RollendruckGenReqDto;
import com.server.api.models.VorlageFlaechendruck;
import com.server.api.service.flaechendruck.VorlageFlaechendruckService;
import com.server.api.service.flaechendruck.VorlagenFlaechendruckPDFGeneratorService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/vorlageFlaechendruck")
public class VorlageFlaechendruckController {

    @Autowired
    private VorlageFlaechendruckService vorlageFlaechendruckService;

    @Autowired
    private VorlagenFlaechendruckPDFGeneratorService vorlagenPDFGeneratorService;

    /**
     * Answers 200 with fixed text once the service call returns; an exception from the service is
     * left to Spring's error handling.
     */
    @PostMapping("/createWithCoordinates")
    public ResponseEntity<String> createVorlageWithCoordinates(@RequestBody VorlageFlaechendruck vorlage) {
        vorlageFlaechendruckService.saveVorlageWithCoordinates(vorlage);
        return ResponseEntity.ok("Vorlage successfully created with coordinates.");
    }

    @PostMapping("/alterVorlage")
    public ResponseEntity<?> alterVorlage(@RequestBody VorlageFlaechendruck vorlage) {
        vorlageFlaechendruckService.alterVorlage(vorlage);
        return ResponseEntity.ok("Vorlage successfully created with coordinates.");
    }

    @GetMapping("/getAllFlaechendruckVorlagen")
    public List<VorlageFlaechendruck> getAllFlaechendruckVorlagen() {
        return vorlageFlaechendruckService.getAllVorlagen();
    }

    /**
     * Returns no body, so a successful delete yields 200 with an empty response.
     */
    @DeleteMapping("/delete/{id}")
    public void deleteVorlageFlaechendruck(@PathVariable Long id) {
        vorlageFlaechendruckService.deleteVorlageFlaechendruck(id);
    }


    /**
     * The body carries the template ids as strings and the folder name, relative to the shared
     * folder, that holds the source images.
     */
    @PostMapping(value = "/generate", consumes = "application/json")
    public ResponseEntity<?> uploadFiles(@RequestBody RollendruckGenReqDto rollendruckGenReqDto) {

        List<String> vorlageIds = rollendruckGenReqDto.getVorlageIds();
        String rootDir = rollendruckGenReqDto.getRootDirectory();

        // Builds a ten-digit directory name: Math.random() lies in [0,1), so times 9E09 plus
        // 1000000000 gives 1000000000 to 9999999999; for example, 0.5 gives "5500000000/". The
        // path is relative to the working directory.
        final String OUTPUT_DIR = String.valueOf((long) (Math.random() * 9E09) + 1000000000L) + "/";

        Path output = Paths.get(OUTPUT_DIR);

        // A leftover directory with the same name is cleared first; any error here is ignored and
        // generation continues.
        if (Files.exists(output)) {
            try {
                deleteDirectoryRecursively(output);
            } catch (Exception e) {

            }
        }

        String sharedFolder = null;
        String next_url = null;

        try {
            sharedFolder = System.getenv("SHARED_FOLDER");
            next_url = System.getenv("NEXT_SERVER_URL");

            // Unset or empty environment variables fall back to local defaults, so the shared
            // folder becomes ../frontend/public relative to the working directory.
            if (sharedFolder == null || sharedFolder.isEmpty()) {
                sharedFolder = "../frontend/public";
            }
            if (next_url == null || next_url.isEmpty()) {
                next_url = "http://localhost:3050";
            }

            String uploadPath = sharedFolder + "/" + rootDir + "/";
            // Throws before any PDF is generated if rootDir leaves the shared folder; the catch
            // below turns that into a 500 with the message.
            requireInsideSharedFolder(sharedFolder, rootDir);

            File dir = new File(uploadPath);
            // Fails with a German message naming rootDir when the folder does not exist.
            if (!(dir.exists()) && !(dir.isDirectory())) {
                throw new Exception("Ordner " + rootDir + " mit Bildern fehlt!");
            }

            // Ids are parsed one at a time. A non-numeric id stops the loop with a 500, and the
            // PDFs already written for earlier ids are removed with the temporary directory.
            for (String vorlageId : vorlageIds) {
                System.out.println("Wird generiert: " + vorlageId);
                vorlagenPDFGeneratorService.generateFlaechendruckPDFs(Long.parseLong(vorlageId), OUTPUT_DIR, uploadPath);
            }
        } catch (Exception e) {
            // Removes whatever was generated so far; a cleanup error is swallowed so the response
            // still carries the original message.
            try {
                deleteDirectoryRecursively(output);
            } catch (Exception ignored) {

            }
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(e.getMessage());
        }

        try {
            // The previous output folder under rootDir is replaced wholesale, not merged, on each
            // successful run.
            Path sharedOutputDir = Paths.get(sharedFolder + "/" + rootDir + "/output");

            if (Files.exists(sharedOutputDir)) {
                deleteDirectoryRecursively(sharedOutputDir);
            }

            // Files.walk yields the temporary directory first and every directory before its
            // contents. The first relativize gives an empty path that maps to sharedOutputDir
            // itself, and Files.copy of a directory creates it empty before its files arrive.
            try (Stream<Path> sources = Files.walk(output)) {
                sources.forEach(source -> {
                    try {
                        Path destination = sharedOutputDir.resolve(output.relativize(source));
                        Files.createDirectories(destination.getParent()); // Verzeichnisse rekursiv erstellen
                        Files.copy(source, destination); // Dateien kopieren
                    } catch (IOException e) {
                        // Wrapped because the lambda cannot throw IOException; the outer catch
                        // still reports it as a 500.
                        throw new UncheckedIOException(e);
                    }
                });
            }
            deleteDirectoryRecursively(output);

            return ResponseEntity.status(HttpStatus.OK).build();
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(e.getMessage());
        }
    }


    /**
     * Normalizing both absolute paths collapses ".." before the prefix test: with base
     * /srv/public, rootDir "../x" resolves to /srv/x and is rejected. Path.startsWith compares
     * whole name elements, so /srv/publicX does not count as inside.
     */
    private static void requireInsideSharedFolder(String sharedFolder, String rootDir) {
        Path base = Paths.get(sharedFolder).toAbsolutePath().normalize();
        Path resolved = Paths.get(sharedFolder + "/" + rootDir).toAbsolutePath().normalize();
        if (!resolved.startsWith(base)) {
            throw new IllegalArgumentException("Ungültiger Ordner: " + rootDir);
        }
    }

    /**
     * Does nothing for a missing path; otherwise deletes the whole tree and lets the first failed
     * delete escape as UncheckedIOException.
     */
    private void deleteDirectoryRecursively(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> paths = Files.walk(path)) {
                // Descending order puts d/f before d, because a prefix sorts lower, so each
                // directory is already empty when it is deleted.
                paths.sorted((a, b) -> b.compareTo(a)) // Sort, so files are deleted before directories
                        .forEach(p -> {
                            try {
                                Files.delete(p);
                            } catch (IOException e) {
                                throw new UncheckedIOException(e);
                            }
                        });
            }
        }
    }
}
