package com.server.api.service.rollendruck;

import com.server.api.models.RollenDruckDupliArtikel;
import com.server.api.models.VorlageRollendruck;
import com.server.api.repository.RollenDruckDupliRepository;
import com.server.api.repository.VorlageRollendruckRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VorlageRollendruckService {

    @Autowired
    private    VorlageRollendruckRepository vorlageRollendruckRepository;
    @Autowired
    private    RollenDruckDupliRepository rollenDruckDupliRepository;

    /**
     * This method gets called when the user wants to create a new RollendruckVorlage.
     * This means that an object will be created and saved in the database.
     * @param vorlage The object containing the information about the new vorlage that needs to be put in the database.
     */
    public void createRollendruckVorlage(VorlageRollendruck vorlage) {
        System.out.println("Das sie die Artiekl " + vorlage.getArticleTypes());
        // The given object is saved as it is; no field is checked here.
        vorlageRollendruckRepository.save(vorlage);
    }

    /**
     * This method gets all RollendruckVorlage objects from the database.
     * @return A list of VorlageRollendruck objects.
     */
    public List<VorlageRollendruck> getAllVorlagen() {
        return vorlageRollendruckRepository.getAllVorlagenRollendruck();
    }

    /**
     * This method alters a RollendruckVorlage object in the database.
     * It is called when the user wants to change the information about the RollendruckVorlage.
     * @param vorlage The object containing the new information about the vorlage.
     */
    public void alterVorlage(VorlageRollendruck vorlage) {
        // Only printer, height, width and article types are copied onto the stored row; any other
        // field keeps its database value. A missing id throws instead of inserting a new row.
        VorlageRollendruck vorlageInDB = vorlageRollendruckRepository.findById(vorlage.getId())
                .orElseThrow(() -> new RuntimeException("Vorlage not found"));
        vorlageInDB.setPrinter(vorlage.getPrinter());
        vorlageInDB.setHeight(vorlage.getHeight());
        vorlageInDB.setWidth(vorlage.getWidth());
        vorlageInDB.setArticleTypes(vorlage.getArticleTypes());
        vorlageRollendruckRepository.save(vorlageInDB);
    }

    /**
     * This method deletes a RollendruckVorlage object from the database.
     * @param id The id of the vorlage that needs to be deleted.
     */
    public void deleteVorlageRollendruck(Long id) {
        // Loading first makes an unknown id raise "Vorlage not found" instead of silently deleting
        // nothing.
        VorlageRollendruck vorlage = vorlageRollendruckRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Vorlage not found"));
        vorlageRollendruckRepository.delete(vorlage);
    }

    /**
     * This method adds a new Duplikat article to the database
     * @param artikel The object containing the information about the new artikel that needs to be put in the database.
     */
    public void addDupliArtikel(RollenDruckDupliArtikel artikel) {
        rollenDruckDupliRepository.save(artikel);
    }


    /**
     * This method gets all Duplikat articles from the database.
     * @return A list of RollenDruckDupliArtikel objects.
     */
    public List<RollenDruckDupliArtikel> getAllDupliArtikel() {
        for (RollenDruckDupliArtikel artikel : rollenDruckDupliRepository.findAll()) {
            System.out.println(artikel);
        }
        // Returns the result of a second findAll, not the list printed above.
        return rollenDruckDupliRepository.findAll();
    }

    /**
     * This method deletes a Duplikat article from the database.
     * @param id The id of the artikel that needs to be deleted.
     */
    public void deleteDupliArtikel(Long id) {
        // Loading first makes an unknown id raise "Artikel not found" instead of silently deleting
        // nothing.
        RollenDruckDupliArtikel artikel = rollenDruckDupliRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Artikel not found"));
        rollenDruckDupliRepository.delete(artikel);
    }

    /**
     * This method gets a RollendruckVorlage object from the database by its id.
     * @param id The id of the vorlage that needs to be returned.
     * @return The VorlageRollendruck object.
     */
    public VorlageRollendruck getVorlageById(Long id) {
        // Never returns null; a missing id throws a RuntimeException.
        return vorlageRollendruckRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Vorlage not found"));
    }

    /**
     * This method gets the product types of all Duplikat articles from the database.
     * @return A list of strings.
     */
    public List<String> getAllDupliStrings(){
        List<RollenDruckDupliArtikel> dupliArtikelList = rollenDruckDupliRepository.findAll();
        // Product types are matched by exact string equality against image group names in the PDF
        // generator. toList() returns an unmodifiable list.
        return dupliArtikelList.stream()
                .map(RollenDruckDupliArtikel::getProduct_type)
                .toList();

    }
}
