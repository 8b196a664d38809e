/*
 * Stores, edits, loads and deletes VorlageFlaechendruck records together with their Coordinates.
 * The coordinates live in their own repository and point back to their Vorlage. Saving and editing
 * write the Vorlage, then attach each coordinate to that stored instance. Reading loads every
 * coordinate and groups them onto each Vorlage in memory. Deleting removes the coordinates before
 * the Vorlage.
 */
package com.server.api.service.flaechendruck;

import com.server.api.models.Coordinates;
import com.server.api.models.VorlageFlaechendruck;
import com.server.api.repository.CoordinatesRepository;
import com.server.api.repository.VorlageFlaechendruckRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class VorlageFlaechendruckService {

    @Autowired
    private VorlageFlaechendruckRepository vorlageFlaechendruckRepository;

    @Autowired
    private CoordinatesRepository coordinatesRepository;

    /**
     * Both deletes run in one transaction, and the coordinates go first because they refer to the
     * Vorlage being removed.
     */
    @Transactional
    public void deleteVorlageFlaechendruck(Long id) {
        coordinatesRepository.deleteByVorlageId(id);
        vorlageFlaechendruckRepository.deleteById(id);
    }

    /**
     * Only printer, product type, height and width are copied into a fresh entity, so the input's
     * id is not reused for the new row. The coordinates are then linked to the saved instance,
     * which carries the generated id, and saved one by one.
     */
    public void saveVorlageWithCoordinates(VorlageFlaechendruck vorlageDTO) {
        VorlageFlaechendruck vorlage = new VorlageFlaechendruck();
        vorlage.setPrinter(vorlageDTO.getPrinter());
        vorlage.setProduct_type(vorlageDTO.getProduct_type());
        vorlage.setHeight(vorlageDTO.getHeight());
        vorlage.setWidth(vorlageDTO.getWidth());
        VorlageFlaechendruck savedVorlage = vorlageFlaechendruckRepository.save(vorlage);

        for (Coordinates coordinate : vorlageDTO.getCoordinates()) {
            coordinate.setVorlage(savedVorlage);
            coordinatesRepository.save(coordinate);
        }
    }

    public void alterVorlage(VorlageFlaechendruck vorlage) {
        // The id must exist, since Optional.get throws NoSuchElementException otherwise.
        VorlageFlaechendruck vorlageInDB = vorlageFlaechendruckRepository.findById(vorlage.getId()).get();
        vorlageInDB.setPrinter(vorlage.getPrinter());
        vorlageInDB.setProduct_type(vorlage.getProduct_type());
        vorlageInDB.setHeight(vorlage.getHeight());
        vorlageInDB.setWidth(vorlage.getWidth());

        // Coordinates are replaced wholesale: every stored one belonging to this Vorlage is found
        // by scanning all coordinates and deleted, and the input's list is saved in its place. An
        // empty input list leaves the Vorlage with none.
        List<Coordinates> coordinates = coordinatesRepository.findAll();
        List<Coordinates> coordinatesToDelete = new ArrayList<>();
        for (var coordinate : coordinates) {
            if(coordinate.getVorlage().getId() == vorlageInDB.getId()) {
                coordinatesToDelete.add(coordinate);
            }
        }

        coordinatesRepository.deleteAll(coordinatesToDelete);

        for (Coordinates coordinate : vorlage.getCoordinates()) {
            coordinate.setVorlage(vorlageInDB);
            coordinatesRepository.save(coordinate);
        }
        vorlageFlaechendruckRepository.save(vorlageInDB);
    }

    public List<VorlageFlaechendruck> getAllVorlagen() {
        // All Vorlagen and all coordinates are loaded once and matched in memory, so the work
        // grows with Vorlagen times coordinates. Each entity gets its list set, and the list is
        // empty if it has no coordinates.
        List<VorlageFlaechendruck> vorlagen = vorlageFlaechendruckRepository.findAll();
        List<Coordinates> coordinates = coordinatesRepository.findAll();
        List<VorlageFlaechendruck> vorlagenWithCoordinates = new ArrayList<VorlageFlaechendruck>();
        for (VorlageFlaechendruck vorlage : vorlagen) {
            List<Coordinates> vorlageCoordinates = new ArrayList<Coordinates>();
            for (Coordinates coordinate : coordinates) {
                if(coordinate.getVorlage().getId() == vorlage.getId()) {
                    vorlageCoordinates.add(coordinate);
                }
            }
            vorlage.setCoordinates(vorlageCoordinates);
            vorlagenWithCoordinates.add(vorlage);
        }

        return vorlagenWithCoordinates;
    }

    /**
     * Throws NoSuchElementException when no Vorlage has this id.
     */
    public VorlageFlaechendruck getVorlageById(long id) {
        VorlageFlaechendruck vorlage = vorlageFlaechendruckRepository.findById(id).get();
        List<Coordinates> coordinates = coordinatesRepository.findAll();
        List<Coordinates> vorlageCoordinates = new ArrayList<Coordinates>();
        for (Coordinates coordinate : coordinates) {
            if(coordinate.getVorlage().getId() == vorlage.getId()) {
                vorlageCoordinates.add(coordinate);
            }
        }
        vorlage.setCoordinates(vorlageCoordinates);

        return vorlage;
    }
}
