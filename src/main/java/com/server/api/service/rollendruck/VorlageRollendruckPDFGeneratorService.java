package com.server.api.service.rollendruck;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.server.api.models.VorlageRollendruck;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This service is responsible for generating PDF files from a VorlageRollendruck object.
 */
@Service
public class VorlageRollendruckPDFGeneratorService {

    /**
     * Converts millimetres to PDF points: 72 points per inch over 25.4 mm per inch, about 2.835,
     * so a 100 mm page edge is about 283.5 points.
     */
    final float pointsPerMm = 72f / 25.4f;
    /**
     * Ten millimetres in points (10 × 2.83465); used as a 10 mm gap below each image for its
     * caption.
     */
    final float tenMmInPoints = 28.3465f;

    @Autowired
    VorlageRollendruckService vorlageRollendruckService;



    /**
     * One output page. height and width are in millimetres, while every placed box is stored in
     * points with the origin at the bottom-left, as PDF coordinates use.
     */
    private class Surface{

        float height;
        float width;
        List<ImageObject> placedImages;

        public Surface(float height, float width) {
            this.height = height;
            this.width = width;
            this.placedImages = new ArrayList<>();
        }

        /**
         * Places a group of images on the surface.
         * @param imagePaths the paths of the images to place
         * @param width the width of the paper
         * @param height the height of the paper
         * @param imageGroupName the name of the image group
         * @return a list of the images that could not be placed
         * @throws MalformedURLException if the image path is invalid
         */
        private List<String> placeImageGroup(List<String> imagePaths, float width, float height, String imageGroupName) throws MalformedURLException {

            List<String> notPlacedImages = new ArrayList<>();

            float cursor_x = 0f; // start at the left
            // The cursor is the top-left corner of the candidate box; y grows upward, so the first
            // row is at the page top.
            float cursor_y = height*pointsPerMm; // start at the top

            for (String singleImagePath : imagePaths) {

                //load image
                ImageData imageData = ImageDataFactory.create(singleImagePath);
                Image image = new Image(imageData);

                // image size
                float[] imageSize = getImageSize(singleImagePath);
                float imageWidth = pixelsToMm(imageSize[0]);
                float imageHeight = pixelsToMm(imageSize[1]);

                // scale image to mm`s
                image.scaleToFit(imageWidth * pointsPerMm, imageHeight * pointsPerMm);


                // move cursor to the right until there is space for the image
                // if there is no space for a line break and move to the bottom
                boolean foundFreePos = false;
                boolean isRotated = false;
                float abstand = 80.35229f;
                float updated_x = 0f;
                float updated_y = 0f;
                boolean isEndOfPage = false;
                // Scans in steps of one point: right along a row, then back to x = 0 one point
                // lower. The cursor is not reset between images, so each image of the group is
                // searched for only after the previous one's position, in reading order.
                while (!foundFreePos) {
                    // check if cursor is at the end of the line
                    if (cursor_x +1 > width * pointsPerMm) {
                        cursor_x = 0;
                        // check if cursor is at the end of the page
                        if (cursor_y - 1 < 0) {
                            isEndOfPage = true;
                            break;
                        }
                        cursor_y = cursor_y -1;
                    }
                    else {
                        cursor_x = cursor_x +1;
                    }

                    // check if there is space for the image
                    if(isOverlap(cursor_x, imageWidth, cursor_y - imageHeight*pointsPerMm, imageHeight)){
                        continue;
                    }

                    // calculate the updated position of the image
                    updated_x = cursor_x + abstand;
                    // Bottom edge of the shifted box: a cursor_y of 800 and a 50 mm high image
                    // (about 141.7 points) give 800 − 141.7 − 80.35 ≈ 578.
                    updated_y = cursor_y-imageHeight*pointsPerMm - abstand;

                    // check if there is a left neighbour image, if so, then check for overlap with the image next to the left neighbour
                    boolean isLeftNeighbourOverlap = false;
                    for (ImageObject placedImage : placedImages) {
                        // Rejects the spot if a placed box spans the vertical band between
                        // cursor_y and updated_y and crosses the line 30 points left of the
                        // cursor.
                        if(placedImage.y1 < cursor_y && placedImage.y2 > updated_y && placedImage.x2 >= cursor_x-30 && placedImage.x1 < cursor_x-30){
                            isLeftNeighbourOverlap = true;
                            break;
                        }
                    }

                    // check for overlap with the updated position
                    if(isLeftNeighbourOverlap || isOverlap(updated_x, imageWidth, updated_y, imageHeight)){
                        continue;
                    }

                    // check if the updated position is still on the page
                    if(updated_x + imageWidth*pointsPerMm < width*pointsPerMm && updated_y > 0){
                        foundFreePos = true;
                    }
                }

                // Unplaced paths are returned in input order so the caller can retry them on a new
                // surface.
                if (isEndOfPage) {
                    // if there is no space for the image, add it to the notPlacedImages list and go on with the next image
                    notPlacedImages.add(singleImagePath);
                    continue;
                }

                if(isRotated){
                    // if the image is rotated, place it on the page and rotate it
                    placedImages.add(new ImageObject(updated_x, updated_y, updated_x+ imageHeight *pointsPerMm, updated_y+imageWidth*pointsPerMm, imageGroupName, true, singleImagePath));
                    image.setFixedPosition(updated_x, updated_y);
                    image.setRotationAngle(Math.toRadians(90));
                }
                else{
                    // if the image is not rotated, place it on the page
                    placedImages.add(new ImageObject(updated_x, updated_y, updated_x+imageWidth*pointsPerMm, updated_y+imageHeight*pointsPerMm, imageGroupName, false, singleImagePath));
                    image.setFixedPosition(updated_x, updated_y);
                }
            }
            return notPlacedImages;
        }

        /**
         * Checks if a new image overlaps with an already placed image.
         * @param cursor_x the x position of the new image
         * @param imageWidth the width of the new image
         * @param cursor_y the y position of the new image
         * @param imageHeight the height of the new image
         * @return true if there is an overlap, false otherwise
         */
        private boolean isOverlap(float cursor_x, float imageWidth, float cursor_y, float imageHeight) {
            // Axis-aligned rectangle test with strict comparisons, so boxes that only touch at an
            // edge do not count as overlapping.
            for (ImageObject imageObject : placedImages) {
                if(imageObject.getX1() < cursor_x + imageWidth*pointsPerMm && imageObject.getX2() > cursor_x && imageObject.getY1() < cursor_y + imageHeight*pointsPerMm && imageObject.getY2() > cursor_y){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A placed box in points: (x1, y1) is the bottom-left corner and (x2, y2) the top-right one.
     */
    private static class ImageObject{
        float x1;
        float y1;
        float x2;
        float y2;
        String imageGroup;
        boolean isRotated;
        String imagePath;

        public ImageObject(float x1, float y1, float x2, float y2, String imageGroup, boolean isRotated, String imagePath) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.imageGroup = imageGroup;
            this.isRotated = isRotated;
            this.imagePath = imagePath;
        }

        public float getX1() {
            return x1;
        }
        public float getY1() {
            return y1;
        }
        public float getX2() {
            return x2;
        }
        public float getY2() {
            return y2;
        }
        public boolean isRotated() { return isRotated; }
        public String getImagePath() { return imagePath; }
    }
    /**
     * Images sharing a name prefix; size is the area in square millimetres of the first image
     * added, used only for ordering.
     */
    private static class ImageGroup{
        String name;
        List<String> images;
        float size;

        public ImageGroup(String name) {
            this.name = name;
            this.images = new ArrayList<>();
        }

        public String getName() {
            return name;
        }
        public List<String> getImages() {
            return images;
        }

        public float getSize() {
            return size;
        }

        public void setSize(float size) {
            this.size = size;
        }
    }

    /**
     * Generates one PDF file per surface from the given VorlageRollendruck object.
     * @param vorlageId the id of the VorlageRollendruck object
     * @param outputDir the directory where the PDF files should be saved
     * @param uploadPath the directory where the images are stored
     * @throws Exception if an error occurs while generating the PDF files
     */
    public void generatePdf(long vorlageId, String outputDir, String uploadPath) throws Exception {

        // Throws a RuntimeException if no template has this id.
        VorlageRollendruck vorlage = vorlageRollendruckService.getVorlageById(vorlageId);
        float width = vorlage.getWidth();
        float height = vorlage.getHeight();
        List<String> articleTypes = splitArticleTypes(vorlage.getArticleTypes());
        List<String> dupliStrings = vorlageRollendruckService.getAllDupliStrings();



        // create output directory if not exists
        Path outputFolder = Paths.get(outputDir);
        if (!Files.exists(outputFolder)) {
            Files.createDirectories(outputFolder);
        }


        // get all images from upload directory
        // Files.walk also descends into subdirectories, so images in nested folders join the
        // groups too.
        File[] files = getAllFilePaths(uploadPath);

        // remove all files that start with a dot
        files = Arrays.stream(files)
                .filter(file -> !file.getName().startsWith("."))
                .toArray(File[]::new);

        // split images into groups by name
        List<ImageGroup> imageGroups = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            // find the beginning of the number
            int i = 0;
            // The group name is the part of the file name before the first digit or space,
            // trimmed: "Tasse 12.png" and "Tasse3.png" both give "Tasse". A name with neither,
            // such as "Logo.png", becomes its own group including the extension.
            while (i < name.length() && !Character.isDigit(name.charAt(i)) && name.charAt(i) != ' ') {
                i++;
            }
            // add image to group
            boolean isGroup = false;
            for (ImageGroup imageGroup : imageGroups) {
                if (imageGroup.getName().equals(name.substring(0, i).trim())) {
                    imageGroup.images.add(file.getAbsolutePath());
                    isGroup = true;
                    break;
                }
            }
            if (!isGroup) {
                String groupName = name.substring(0, i).trim();
                ImageGroup imageGroup = new ImageGroup(groupName);
                imageGroup.images.add(file.getAbsolutePath());


                // use the size of the first image of the group for sorting
                float[] imageSizes = getImageSize(file.getAbsolutePath());
                // At 300 dpi, a 3000 × 1500 px image gives 254 mm × 127 mm, an area of 32258 mm².
                // An unreadable image gives 0 and sorts its group last.
                float imageSize = pixelsToMm(imageSizes[0]) * pixelsToMm(imageSizes[1]);
                imageGroup.setSize(imageSize);

                imageGroups.add(imageGroup);
            }

        }


        // remove all imageGroups that are not in articleTypes
        imageGroups.removeIf(imageGroup -> !articleTypes.contains(imageGroup.getName()));

        // sort imageGroups by size descending
        imageGroups.sort((g1, g2) -> Float.compare(g2.getSize(), g1.getSize()));

        // for each group with a dupli name, add every image of the group a second time

        for (ImageGroup imageGroup : imageGroups) {
            if (dupliStrings.contains(imageGroup.getName())) {

                // make shallow copy of image list
                List<String> images = new ArrayList<>(imageGroup.getImages());

                for (String image : images) {
                    // add image to the group
                        imageGroup.getImages().add(image);

                }
            }
        }



        // place images on the surface
        List<Surface> surfaces = new ArrayList<>();
        // create first surface
        surfaces.add(new Surface(height, width));

        // Only the newest surface receives images; a group never goes back to earlier surfaces,
        // even if they still have room.
        int surfaceIndex = 0;

        for (ImageGroup imageGroup : imageGroups) {

            List<String> notPlacedImages = surfaces.get(surfaceIndex).placeImageGroup(imageGroup.getImages(), width, height, imageGroup.getName());

            // An image that does not fit even on an empty surface, including the gap, ends the
            // generation with an error instead of starting new surfaces forever.
            while (!notPlacedImages.isEmpty()) {
                // create new surface
                surfaces.add(new Surface(height, width));
                surfaceIndex++;
                int notPlacedCount = notPlacedImages.size();
                notPlacedImages = surfaces.get(surfaceIndex).placeImageGroup(notPlacedImages, width, height, imageGroup.getName());
                if (notPlacedImages.size() == notPlacedCount) {
                    throw new Exception("Bild " + new File(notPlacedImages.get(0)).getName() + " passt auf keine Fläche!");
                }
            }
        }

        // write pdf file for each surface
        int count = 1;
        for (Surface surface : surfaces) {

            // The file name is appended to outputDir without a separator, so outputDir must end
            // with one for the files to land inside it. Files are named "1. <printer>
            // Rollendruck.pdf", "2. …", one per surface; the numbering goes on after the files of
            // an earlier template of the same printer in the same request instead of replacing them.
            while (Files.exists(Paths.get(outputDir + count + ". " + vorlage.getPrinter() + " Rollendruck.pdf"))) {
                count++;
            }
            try (PdfWriter writer = new PdfWriter(outputDir + count + ". " + vorlage.getPrinter() + " Rollendruck.pdf");
                 PdfDocument pdf = new PdfDocument(writer);
                 Document document = new Document(pdf, new PageSize(width*pointsPerMm, height*pointsPerMm))) {



                // add images to the document
                for (ImageObject imageObject : surface.placedImages) {


                    // Bild erstellen
                    ImageData imageData = ImageDataFactory.create(imageObject.getImagePath());
                    Image image = getImage(imageObject, imageData);

                    // Bild zur aktuellen Seite hinzufügen
                    image.setFixedPosition(imageObject.getX1(), imageObject.getY1());
                    document.add(image);

                    // Bildunterschrift unter das Bild schreiben

                    // get file name
                    String caption = imageObject.getImagePath().substring(imageObject.getImagePath().lastIndexOf("/") + 1);

                    // Horizontal midpoint of the box plus 2 points per caption character; for a
                    // box from 100 to 300 and a 10-character caption, textX is 200 + 20 = 220.
                    float textX = (imageObject.getX2() - imageObject.getX1()) / 2 + imageObject.getX1() + caption.length()*2;
                    // 10 mm plus 10 points below the bottom edge of the box.
                    float textY = imageObject.getY1() - tenMmInPoints - 10; // Beispielposition, passe es an deine Bedürfnisse an

                    PdfDocument pdfDocument = document.getPdfDocument();
                    PdfCanvas pdfCanvas = new PdfCanvas(pdfDocument.getLastPage());

                    // mirror horizontally around textX
                    pdfCanvas.saveState();
                    // The matrix (-1, 0, 0, 1, 2·textX, 0) maps x to 2·textX − x, a mirror about
                    // the vertical line x = textX.
                    pdfCanvas.concatMatrix(-1, 0, 0, 1, textX*2, 0);
                    Paragraph paragraph = new Paragraph(caption)
                            .setFontSize(11)
                            .setFixedPosition(textX, textY, 200);

                    document.add(paragraph);

                    // Restores the graphics state saved before the mirror so later drawing on this
                    // page is not flipped.
                    pdfCanvas.restoreState();

                }
            }
            count++;
        }
    }

    /**
     * Splits the article types string into a list of article types.
     * @param articleTypes the string of article types
     * @return a list of article types
     */
    private static List<String> splitArticleTypes(String articleTypes) {
        // Null or empty input yields an empty list, which filters out every image group.
        if (articleTypes == null || articleTypes.isEmpty()) {
            return new ArrayList<>();
        }
        // remove all spaces
        articleTypes = articleTypes.replaceAll(" ", "");
        // Arrays.asList gives a fixed-size list; split drops trailing empty entries, so "A, B,"
        // yields ["A", "B"], while "A,,B" keeps an empty entry.
        return Arrays.asList(articleTypes.split(","));
    }

    /**
     * Create the iText Image object with the correct size and rotation.
     * @param imageObject the image object
     * @param imageData the image data
     * @return the iText Image object
     */
    private static Image getImage(ImageObject imageObject, ImageData imageData) {
        Image image = new Image(imageData);

        // A rotated box stores its footprint after rotation, so its width and height are swapped
        // before fitting the image.
        if(imageObject.isRotated()){
            image.setRotationAngle(Math.toRadians(90));
            image.setFixedPosition(imageObject.getX1(), imageObject.getY1());
            image.scaleToFit(imageObject.getY2() - imageObject.getY1(), imageObject.getX2() - imageObject.getX1());
        }
        else{
            image.setFixedPosition(imageObject.getX1(), imageObject.getY1());
            image.scaleToFit(imageObject.getX2() - imageObject.getX1(), imageObject.getY2() - imageObject.getY1());
        }
        return image;
    }

    /**
     * Get all file paths in a directory.
     * @param directoryPath the path of the directory
     * @return an array of file objects
     * @throws Exception if an error occurs while reading the directory
     */
    private File[] getAllFilePaths(String directoryPath) throws Exception {
        try (Stream<Path> paths = Files.walk(Paths.get(directoryPath))) {
            return paths
                    .filter(Files::isRegularFile)
                    .map(Path::toFile)
                    .toArray(File[]::new);
        }
    }

    /**
     * Get the size of an image.
     * @param imagePath the path of the image
     * @return an array of the width and height (px) of the image
     */
    private float[] getImageSize(String imagePath) {
        try {
            // ImageIO.read returns null for a format it cannot decode; the resulting exception is
            // caught like any read error and the size falls back to 0 × 0.
            BufferedImage image = ImageIO.read(new File(imagePath));
            return new float[]{image.getWidth(), image.getHeight()};
        } catch (Exception e) {
            System.out.println("Error reading image: " + e.getMessage());
            return new float[]{0, 0};
        }
    }


     /**
     * Converts pixels to mm.
     * @param pixels the number of pixels
     * @return the number of mm
     */
    private float pixelsToMm(float pixels) {
        float dpi = 300; // DPI des Bildes
        // Assumes 300 dpi: 300 px is 25.4 mm, so 3000 px is 254 mm.
        return (pixels / dpi) * 25.4f; // Umrechnung in mm mit DPI-Wert 300
    }
}
