package com.lanrevel.fevgdi.image;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGUniverse;
import com.lanrevel.fevgdi.FevAssets;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manages access to an SVG Salamander image library.<br>
 *
 *
 * This library is built on the <a href="https://java.net/projects/svg-salamander/">SVG Salamander
 * library</a>
 *
 * A dir file is used to load images into the library.
 * If a new image is added, its name must be added to the dir file or it will not be
 * available.
 */

public class FevSVGImageLibrary extends FevObject {
    // //////////
    // Class Data
    // //////////

    /** The name of the folder containing svg image files relative to the resources. */
    private static final String SVG_DIRECTORY_NAME = "svg";


    // //////////
    // Instance Data
    // //////////
    /**
     * The svgUniverse instance which manages
     * SVG assets that we are providing to the SVG Salamander methods.
     */
    private SVGUniverse svgUniverse;

    /** A Map of SVG diagram URIs keyed by their names. */
    private HashMap<String, URI> svgImageLibrary;

    /** Debug flag. */
    private boolean debug;

    /** Location of the resources folder in the Asset Library. */
    private String resourceLocation;

    /**
     * Instantiates a new FevSVGImageLibrary which reads its resources from /images.
     */
    public FevSVGImageLibrary() {
        // The default resource location is "/images".
        this("/images");
    }

    /**
     * Instantiates a new FevSVGImageLibrary which reads its resources from the given location.
     *
     * @param resourceLocation the location of the resources in the asset library.
     */
    public FevSVGImageLibrary(String resourceLocation) {
        this.resourceLocation = resourceLocation;
    }

    /**
     * Initializes the svg image library.
     */
    private void intialize() {
        Log.info("Getting svg image library: %s", resourceLocation);
        // With "/images", this gives "/images/svg", and the directory file is read from
        // "/images/svg/svg.dir".
        String imageDirectoryPath = resourceLocation + "/" + SVG_DIRECTORY_NAME;
        // Create svg universe to store the images we put in
        svgUniverse = new SVGUniverse();
        svgImageLibrary = new HashMap<>();

        String imageDirectoryFileName = "svg.dir";
        String[] fileNames = null;

        // Get the Directory file for the images
        String imageDirectoryFilePath = imageDirectoryPath + "/" + imageDirectoryFileName;
        InputStream directoryInputStream = FevAssets.getAssetInputStream(imageDirectoryFilePath);
        BufferedReader br = new BufferedReader(new InputStreamReader(directoryInputStream));
        ArrayList<String> libraryImageNames = new ArrayList<>();

        // Starts non-null so the loop runs at least once; it ends when readLine returns null at
        // the end of the stream.
        String libraryImageName = "";

        // Read lines from library list until we come to the end.
        while (libraryImageName != null) {
            try {
                libraryImageName = br.readLine();
                // Blank lines and a line naming the directory file itself are skipped.
                if (libraryImageName != null && libraryImageName.length() != 0 &&
                        !libraryImageName.equals(imageDirectoryFileName.toString())) {
                    libraryImageNames.add(libraryImageName);
                }
            }
            catch (Exception e) {
                Log.fatal("Error reading %s ", imageDirectoryFileName);
            }
        }
        try {
            br.close();
        }
        catch (IOException e) {
            Log.fatal("Error closing %s ", imageDirectoryFileName);
        }
        if (debug) {
            Log.info("Files loaded from directory");
            Log.info("===========================");
            Log.info("");
        }


        for (String fileName : libraryImageNames) {
            if (fileName != null && fileName.length() != 0) {
                // Entries without the .svg ending are ignored and cannot be looked up.
                if (fileName.endsWith(SVG_EXTENSION)) {
                    URI uri = null;
                    String path = imageDirectoryPath + "/" + fileName;
                    // The key drops the extension, so it matches the names FevSVGImage passes in
                    // after trimming.
                    String name = fileName.replace(SVG_EXTENSION, "");
                    InputStream inputStream = FevAssets.getAssetInputStream(path);
                    try {
                        uri = svgUniverse.loadSVG(inputStream, name);
                    }
                    catch (IOException e) {
                        // On a load failure, uri stays null and is still stored under the name.
                        Log.fatal("SVG file %s would not load (%s) ", path, e);
                    }
                    svgImageLibrary.put(name, uri);
                }
            }
        }
    }
    // /////////
    // Accessors
    // /////////

    /**
     * Gets an SVGDiagram.
     *
     * @param imageName the name of the image
     * @return the svg diagram
     */
    public SVGDiagram getSVGDiagram(String imageName) {
        // If the library didn't already exist, we should open it and fill it with data.
        if (svgUniverse == null) {
            // The first call loads every listed image; a non-null svgUniverse marks the library as
            // loaded.
            intialize();
        }

        // The lookup key is the image name without ".svg".
        URI uri = svgImageLibrary.get(imageName);
        // Return the diagram corresponding to the imageName parameter
        return svgUniverse.getDiagram(uri);
    }

    /** The extension for SVG files. */
    public static final String SVG_EXTENSION = ".svg";
}
