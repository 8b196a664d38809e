/*
 * Serves REST endpoints under /VorlageRollenDruck for roll-print templates and duplicate-article
 * records, which are passed directly to VorlageRollendruckService. The /generate endpoint renders
 * one PDF batch per template id into a randomly named directory under the working directory, using
 * the image folder <shared folder>/<rootDir> as input. After every id succeeds, the whole
 * temporary tree is copied to <shared folder>/<rootDir>/output, replacing the old output, and the
 * temporary directory is deleted. SHARED_FOLDER sets the shared folder, with a relative fallback,
 * and rootDir must resolve inside it. Errors during generation or copying come back as a 500 with
 * the exception message.
 */
package com.server.api.controller;

import com.server.api.controller.dto.RollendruckGenReqDto;
import com.server.api.models.RollenDruckDupliArtikel;
import com.server.api.models.VorlageRollendruck;
import com.server.api.service.rollendruck.VorlageRollendruckPDFGeneratorService;
import com.server.api.service.rollendruck.VorlageRollendruckService;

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
@RequestMapping("/VorlageRollenDruck")
public class VorlageRollendruckController {

    @Autowired
    private VorlageRollendruckService vorlageRollendruckService;

    @Autowired
    private VorlageRollendruckPDFGeneratorService vorlagenPDFGeneratorService;

    /**
     * Answers 200 with fixed text once the service returns; service exceptions go to Spring's
     * default error handling.
     */
    @PostMapping("/createRollenDruckVorlage")
    public ResponseEntity<String> createRollendruckVorlage(@RequestBody VorlageRollendruck vorlage) {
        vorlageRollendruckService.createRollendruckVorlage(vorlage);
        return ResponseEntity.ok("Vorlage Rollendruck successfully created.");
    }

    @GetMapping("/getAllRollendruckVorlagen")
    public List<VorlageRollendruck> getAllRollendruckVorlagen() {
        return vorlageRollendruckService.getAllVorlagen();
    }

    @PostMapping("/alterVorlage")
    public ResponseEntity<?> alterVorlage(@RequestBody VorlageRollendruck vorlage) {
        vorlageRollendruckService.alterVorlage(vorlage);
        return ResponseEntity.ok("Vorlage successfully created with coordinates.");
    }

    /**
     * No return value, so success is a 200 with an empty body.
     */
    @DeleteMapping("/delete/{id}")
    public void deleteVorlageRollendruck(@PathVariable Long id) {
        vorlageRollendruckService.deleteVorlageRollendruck(id);
    }

    /**
     * Ids arrive as strings and rootDir names a folder inside the shared folder that must already
     * exist.
     */
    @PostMapping(value = "/generate", consumes = "application/json")
    public ResponseEntity<?> uploadFiles(@RequestBody RollendruckGenReqDto rollendruckGenReqDto) {

        List<String> vorlageIds = rollendruckGenReqDto.getVorlageIds();
        String rootDir = rollendruckGenReqDto.getRootDirectory();

        // Picks a ten-digit name between 1000000000 and 9999999999; for example, Math.random() of
        // 0.25 gives 2250000000 + 1000000000 = 3250000000. The trailing slash lets the generator
        // append file names directly.
        final String OUTPUT_DIR = String.valueOf((long) (Math.random() * 9E09) + 1000000000L) + "/";

        Path output = Paths.get(OUTPUT_DIR);

        // Clears a same-named leftover directory, ignoring any error so the request carries on.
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

            // Missing or empty variables fall back to ../frontend/public and a localhost URL, both
            // resolved from the process's working directory.
            if (sharedFolder == null || sharedFolder.isEmpty()) {
                sharedFolder = "../frontend/public";
            }
            if (next_url == null || next_url.isEmpty()) {
                next_url = "http://localhost:3050";
            }

            String uploadPath = sharedFolder + "/" + rootDir + "/";
            // The check runs on the raw rootDir before the folder is opened; its
            // IllegalArgumentException reaches the catch below and becomes a 500.
            requireInsideSharedFolder(sharedFolder, rootDir);

            File dir = new File(uploadPath);
            // Stops with a German message naming rootDir when the image folder does not exist.
            if (!(dir.exists()) && !(dir.isDirectory())) {
                throw new Exception("Ordner " + rootDir + " mit Bildern fehlt!");
            }

            // Each id must parse as a long. A bad id ends the request with a 500, and the files
            // for earlier ids are removed with the temporary directory.
            for (String vorlageId : vorlageIds) {
                System.out.println("Wird generiert: " + vorlageId);
                // Every id writes into the same OUTPUT_DIR, so the files of all requested
                // templates end up in one tree.
                vorlagenPDFGeneratorService.generatePdf(Long.parseLong(vorlageId), OUTPUT_DIR, uploadPath);
            }
        } catch (Exception e) {
            // Removes the partial output; a failure here is ignored so the original error message
            // is what the client sees.
            try {
                deleteDirectoryRecursively(output);
            } catch (Exception ignored) {

            }
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(e.getMessage());
        }

        try {
            // Any earlier output under rootDir is removed first, so the copy never mixes old and
            // new files.
            Path sharedOutputDir = Paths.get(sharedFolder + "/" + rootDir + "/output");

            if (Files.exists(sharedOutputDir)) {
                deleteDirectoryRecursively(sharedOutputDir);
            }

            // Walk order is pre-order: the root maps to sharedOutputDir itself via an empty
            // relative path, and directories are created before the files inside them are copied.
            try (Stream<Path> sources = Files.walk(output)) {
                sources.forEach(source -> {
                    try {
                        Path destination = sharedOutputDir.resolve(output.relativize(source));
                        Files.createDirectories(destination.getParent());
                        Files.copy(source, destination);
                    } catch (IOException e) {
                        // Rethrown unchecked because forEach cannot throw IOException; the
                        // surrounding catch returns it as a 500.
                        throw new UncheckedIOException(e);
                    }
                });
            }
            // The temporary directory goes only after the copy has finished, leaving
            // sharedOutputDir as the only copy.
            deleteDirectoryRecursively(output);

            return ResponseEntity.status(HttpStatus.OK).build();
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(e.getMessage());
        }
    }

    /**
     * Stores a duplicate-article record through the service and answers 200 with fixed text.
     */
    @PostMapping("/addDupliArtikel")
    public ResponseEntity<?> addDupliArtikel(@RequestBody RollenDruckDupliArtikel artikel) {
        vorlageRollendruckService.addDupliArtikel(artikel);
        return ResponseEntity.ok("Vorlage successfully created with coordinates.");
    }

    @GetMapping("/getAllDupliArtikel")
    public List<RollenDruckDupliArtikel> getAllDupliArtikel() {
        return vorlageRollendruckService.getAllDupliArtikel();
    }

    /**
     * Deletes the duplicate-article record with this id; a successful call returns 200 with no
     * body.
     */
    @DeleteMapping("deleteDupli/{id}")
    public void deleteDupli(@PathVariable Long id) {
        vorlageRollendruckService.deleteDupliArtikel(id);
    }

    /**
     * Both paths are made absolute and normalized, so "a/../.." segments are resolved before
     * comparison; rootDir "../other" under base /data/shared becomes /data/other and is rejected.
     */
    private static void requireInsideSharedFolder(String sharedFolder, String rootDir) {
        Path base = Paths.get(sharedFolder).toAbsolutePath().normalize();
        Path resolved = Paths.get(sharedFolder + "/" + rootDir).toAbsolutePath().normalize();
        if (!resolved.startsWith(base)) {
            throw new IllegalArgumentException("Ungültiger Ordner: " + rootDir);
        }
    }

    /**
     * A missing path is skipped; otherwise every entry is deleted, and the first failure aborts
     * the rest as UncheckedIOException.
     */
    private void deleteDirectoryRecursively(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> paths = Files.walk(path)) {
                // Descending comparison places x/y/z before x/y and x/y before x, because a path
                // sorts after its own prefix.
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
