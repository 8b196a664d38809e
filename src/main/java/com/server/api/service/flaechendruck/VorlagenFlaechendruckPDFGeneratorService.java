/*
 * Turns one stored VorlageFlaechendruck and a folder of image files into a series of numbered PDF
 * pages. generateFlaechendruckPDFs loads the Vorlage with its coordinates, makes sure the output
 * folder exists and hands off to the inner PdfGenerator. That generator scans the image folder and
 * parses a product type and a color code from each file name. It orders the images so colors fill
 * whole pages where possible, then centres one image on each coordinate per page. Each page is
 * written under a numeric name and then renamed to add a color summary.
 */
package com.server.api.service.flaechendruck;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Image;
import com.server.api.models.Coordinates;
import com.server.api.models.VorlageFlaechendruck;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VorlagenFlaechendruckPDFGeneratorService {
	
	@Autowired
	private VorlageFlaechendruckService vorlageFlaechendruckService;
	
    /**
     * outputDir is also used as a plain string prefix for file names, so it needs its trailing
     * separator for the PDFs to land inside the folder created here.
     */
    public void generateFlaechendruckPDFs(long vorlageId, String outputDir, String uploadDir) throws Exception {
        VorlageFlaechendruck vorlage = vorlageFlaechendruckService.getVorlageById(vorlageId);

        Path outputFolder = Paths.get(outputDir);
        if (!Files.exists(outputFolder)) {
			Files.createDirectories(outputFolder);
        }

        // uploadDir becomes the folder scanned for images and outputDir the prefix for every PDF
        // name.
        PdfGenerator pdfGenerator = new PdfGenerator(uploadDir, outputDir);
        pdfGenerator.generatePdf(vorlage);
    }
    
	/**
	 * Holds the two paths for one run; all its work happens in generatePdf and the private helpers
	 * it calls.
	 */
	public class PdfGenerator {
	    private String imagePath;
	    private String pdfPath;
	
	    /**
	     * One image file together with the color code and product type parsed from its name.
	     */
	    public class Article {
	    	private String imagePath;
	    	private String color;
			private String productType;
	    	
	    	public Article(String imagePath, String color, String productType) {
	    		this.imagePath = imagePath;
	    		this.color = color;
	    		this.productType = productType;
	    	}

	    	public String getImagePath() {
	    		return imagePath;
	    	}
	    	public String getColor() {
	    		return color;
	    	}
	    	public String getProductType() {
	    		return productType;
	    	}
	    }
	    
	    /**
	     * Mutable tally of how many articles share a color code, used both to order articles and
	     * to name each page.
	     */
	    public class ColorCount {
	    	private String color;
	    	private int count;

	    	public ColorCount(String color, int count) {
	    		this.color = color;
	    		this.count = count;
	    	}

	    	public String getColor() {
	    		return color;
	    	}
	    	public int getCount() {
	    		return count;
	    	}
	    	public void incrementCount() {
	    		this.count++;
	    	}
	    	public void decrementCount() {
	    		this.count--;
	    	}
	    }
	
	    public PdfGenerator(String imagePath, String pdfPath) {
	        this.imagePath = imagePath;
	        this.pdfPath = pdfPath;
	    }
	
	    public void generatePdf(VorlageFlaechendruck vorlage) throws Exception {
			File[] files = getAllFilePaths(imagePath);
			// Hidden files with a leading dot are dropped. Only names starting with the lowercased
			// product type are kept, so the Vorlage's product type selects its images.
			files = Arrays.stream(files).filter(file -> !file.getName().startsWith(".")).toArray(File[]::new);
			files = Arrays.stream(files)
			        .filter(file -> file.getName().startsWith(vorlage.getProduct_type().toLowerCase()))
			        .toArray(File[]::new);
			// With images but no coordinates there is nowhere to place them. This check also means
			// createArticlesOrder only gets a page size of zero when there are no files.
			if (files.length > 0 && vorlage.getCoordinates().isEmpty()) {
				throw new Exception("Vorlage " + vorlage.getId() + " hat keine Koordinaten!");
			}
			Article[] articles = createArticlesOrder(files, vorlage.getCoordinates().size());

	        Coordinates[] coordinates = vorlage.getCoordinates().toArray(new Coordinates[0]);

	        float height = vorlage.getHeight();
	        float width = vorlage.getWidth();

	        int count = 0;
	        // Each pass fills one PDF with up to coordinates.length images. For example, 7
	        // articles and 3 coordinates give PDF 1 with articles 0–2, PDF 2 with 3–5 and PDF 3
	        // with 6 alone. With no matching files, no PDF is written.
	        for (int i = 0; i < articles.length; i += coordinates.length) {
	            count++;
	            ArrayList<ColorCount> colorCounts = new ArrayList<>();
	            // Points per millimetre (72 / 25.4); a 100 mm wide Vorlage gives a page 283.465
	            // points wide.
	            float pointsPerMm = 2.83465f;
	            // Closing the document at the end of this block finishes the file on disk, which
	            // must happen before the rename below.
	            try (
	                PdfWriter writer = new PdfWriter(pdfPath + count + ".pdf");
	                PdfDocument pdf = new PdfDocument(writer);
	                Document document = new Document(pdf, new PageSize(width * pointsPerMm, height * pointsPerMm))
	            ) {
	                // The second condition stops early on the last, partly filled page; coordinate
	                // j always pairs with the j-th article of the page.
	                for (int j = 0; j < coordinates.length && i + j < articles.length; j++) {
	                	boolean found = false;
	                	// Per-page color tally that later becomes the file name.
	                	for(ColorCount colorCount : colorCounts) {
	                		if(colorCount.getColor().equals(articles[i+j].getColor())) {
	                			colorCount.incrementCount();
	                			found = true;
	                			break;
	                		}
	                	}
	                	if(!found) {
	                		colorCounts.add(new ColorCount(articles[i+j].getColor(), 1));
	                	}
	                	
	                    String imagePathTemp = articles[i + j].getImagePath();
	                    ImageData imageData = ImageDataFactory.create(imagePathTemp);
	                    Image image = new Image(imageData);
	                    double x = coordinates[j].getX() * pointsPerMm;
	                    double y = coordinates[j].getY() * pointsPerMm;
	                    double rotation = coordinates[j].getRotation();

	                    // Pixel size is turned into millimetres at a fixed 300 dpi and then into
	                    // points, so each image is placed at that print size; scaleToFit keeps the
	                    // aspect ratio.
	                    float[] imageSize = getImageSize(imagePathTemp);
	                    float imageWidth = pixelsToMm(imageSize[0]);
	                    float imageHeight = pixelsToMm(imageSize[1]);
	                    
	                    if (rotation != 0) {
	                        image.setRotationAngle(Math.toRadians(rotation));
	                    }

	                    image.scaleToFit(imageWidth * pointsPerMm, imageHeight * pointsPerMm);

	                    //Ich weiß nicht, warum das funktioniert, aber es funktioniert
	                    if (rotation != 0) {
	                        // For any nonzero angle the width and height trade places before
	                        // centring, so the offsets below use the turned extents.
	                        float temp = imageWidth;
	                        imageWidth = imageHeight;
	                        imageHeight = temp;
	                    }
	                    // setFixedPosition takes the lower-left corner, so half the size is
	                    // subtracted to centre the image on the coordinate. For example, x = 50 mm
	                    // is 141.73 pt and a 20 mm wide image is 56.69 pt, giving a left edge at
	                    // 113.38 pt.
	                    double adjustedX = x - (imageWidth * pointsPerMm) / 2;
	                    double adjustedY = y - (imageHeight * pointsPerMm) / 2;

	                    image.setFixedPosition((float) adjustedX, (float) adjustedY);
	                    document.add(image);
	                }
	                
	            }
	            
	            // The first article's product type is used for every page. With colors a twice and
	            // bc once and product type shirt, the summary reads "2shirt a 1shirt bc", so page
	            // 1 becomes "1. 2shirt a 1shirt bc.pdf".
	            String saveName = compressString(colorCounts, articles[0].getProductType());
	            String tempFileName = pdfPath + count + ".pdf";
                File tempFile = new File(tempFileName);
                File renamedFile = new File(pdfPath + count + ". " + saveName + ".pdf");
                // renameTo reports failure by returning false rather than throwing, so its result
                // is checked here.
                if (!tempFile.renameTo(renamedFile)) {
                    throw new Exception("Internal Server Error");
                }
	        }
	    }
	    
	    /**
	     * Orders articles so that colors able to fill a whole page come first, in blocks of
	     * exactly cors_len images. The remaining articles follow, sorted by color code. For
	     * example, with cors_len 3, seven a and two b give aaa, aaa, then the leftover a, b, b, so
	     * the last page is abb.
	     */
	    private Article[] createArticlesOrder(final File[] files, int cors_len) throws Exception {
	        ArrayList<Article> articles = new ArrayList<>();
	        ArrayList<ColorCount> colorCounts = new ArrayList<>();
	        
	        for(int i = 0; i < files.length; i++) {
	            articles.add(getArticleProperties(files[i].getAbsolutePath()));
	            
	            boolean found = false;
	        	for(ColorCount colorCount : colorCounts) {
	        		if(colorCount.getColor().equals(articles.get(i).getColor())) {
	        			colorCount.incrementCount();
	        			found = true;
	        			break;
	        		}
	        	}
	        	if(!found) {
	        		colorCounts.add(new ColorCount(articles.get(i).getColor(), 1));
	        	}
	        }
	        
	        ArrayList<Article> sortedArticles = new ArrayList<>();
	        
	        // i only advances once the current color has fewer than cors_len left, so a color is
	        // re-checked after each block and can yield several full pages.
	        for(int i=0; i < colorCounts.size();) {
	            if(colorCounts.get(i).getCount() >= cors_len) {
	            	int num_added = 0;
	            	ArrayList<Article> removeArticles = new ArrayList<>();
	            	
	            	// Articles are taken in file order, and the break after cors_len matches keeps
	            	// each block exactly one page long.
	            	for(Article artc : articles) {
	            		if(artc.getColor().equals(colorCounts.get(i).getColor())) {
	            			sortedArticles.add(artc);
	            			removeArticles.add(artc);
	            			colorCounts.get(i).decrementCount();
	            			num_added++;
	            		}
	            		if(num_added >= cors_len) {
	            			break;
	            		}
	            	}
	            	// removeAll compares Article instances by identity, as Article does not
	            	// override equals, so only the moved articles leave the list.
	            	articles.removeAll(removeArticles);
	            	continue;
	            }
	            i++;
	        }
	        
	        // Sorting the leftovers by color code puts same-colored remainders next to each other
	        // on the final pages.
	        articles.sort((a, b) -> a.getColor().compareTo(b.getColor()));
	        
	        for(Article artc : articles) {
	            sortedArticles.add(artc);
	        }
	        
	        Article[] sortedArticlesArray = new Article[sortedArticles.size()];
	        for(int i = 0; i < sortedArticles.size(); i++) {
	            sortedArticlesArray[i] = sortedArticles.get(i);
	        }
	
	        return sortedArticlesArray;
	    }
        
	    /**
	     * Files.walk descends into subfolders, so images in nested folders count too; the try
	     * block closes the stream.
	     */
	    private File[] getAllFilePaths(final String directoryPath) throws Exception {
	        try (Stream<Path> paths = Files.walk(Paths.get(directoryPath))) {
	            return paths.filter(Files::isRegularFile).map(Path::toFile).toArray(File[]::new);
	        }
	    }
	    
	    /**
	     * Builds "<count><productType> <color>" for each tallied color, joined by single spaces.
	     * The trailing space is trimmed, and an empty tally yields an empty string.
	     */
	    private String compressString(ArrayList<ColorCount> colorCounts, String productType) {
	        StringBuilder result = new StringBuilder();
	        for (ColorCount colorCount : colorCounts) {
	            result.append(colorCount.getCount());
	            result.append(productType);
	            result.append(" ");
	            result.append(colorCount.getColor());
	            result.append(" ");
	        }
	        
	        if (result.length() > 0) {
	            result.setLength(result.length() - 1);
	        }
	        return result.toString();
	    }
	    
	    /**
	     * The product type is everything before the first digit. After the run of digits comes one
	     * lowercase letter, or two when the next character is also a lowercase letter. For
	     * example, shirt12ab.png gives shirt and ab, and shirt12a.png gives a. shirt12.png is
	     * rejected because "." is not a letter.
	     */
	    private Article getArticleProperties(String imagePath) throws Exception {
	        String filename = new File(imagePath).getName();
	        String farben = "abcdefghijklmnopqrstuvwxyz";
	        String productType = "";
			int i;
			
	        for(i = 0; i < filename.length() && !Character.isDigit(filename.charAt(i)); i++) {
	            productType += filename.charAt(i);
	        }
	        // A name without any digit has no color part and is rejected.
	        if (i == filename.length()) {
	            throw new Exception("Nicht alle Bilder enthalten Farbbuchstaben!");
	        }
	        
	        
	        while (Character.isDigit(filename.charAt(i))) {
	            i++;
	        }
	        
	        String color ="" + filename.charAt(i);
	        if(farben.indexOf(filename.charAt(i)) != -1 && farben.indexOf(filename.charAt(i+1)) != -1) {
	            color +=  filename.charAt(i+1);
	        }
	
	        // A one-character color passes only if it is a lowercase letter; a two-character color
	        // was already checked letter by letter above.
	        if(farben.indexOf(color) != -1 || color.length() ==2) {
	            return new Article(imagePath, color, productType);
	        } else {
	            throw new Exception("Nicht alle Bilder enthalten Farbbuchstaben!");
	        }
	    }
	
	    /**
	     * ImageIO.read gives null for a format it cannot read. That case and any I/O error both
	     * end up as one exception naming the file.
	     */
	    private float[] getImageSize(String imagePath) throws Exception {
	        try {
	            BufferedImage image = ImageIO.read(new File(imagePath));
	            return new float[] { image.getWidth(), image.getHeight() };
	        } catch (Exception e) {
	            throw new Exception("Bild " + new File(imagePath).getName() + " kann nicht gelesen werden!");
	        }
	    }
	
	    /**
	     * Fixed at 300 dpi, so 600 pixels are 2 inches, or 50.8 mm.
	     */
	    private float pixelsToMm(float pixels) {
	        float dpi = 300;
	        return (pixels / dpi) * 25.4f;
	    }
	}
}
