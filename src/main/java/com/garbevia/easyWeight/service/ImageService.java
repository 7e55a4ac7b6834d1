/*
 * Stores and serves versioned JPEG images for drivers, vehicles, trip cancellations and trip ends,
 * with one configured directory per image kind. The public save and get methods name the kind and
 * delegate to saveImage or getImage, wrapping IOException in RuntimeException. Those two private
 * methods map the kind to a directory. Stored files are named with the id, a dash and a version
 * suffix; findFiles gathers one id's files, and both private methods sort them by suffix to pick
 * the latest. saveImage skips writing when the upload matches the latest file pixel for pixel, and
 * otherwise writes a half-scale, half-quality JPEG through a temporary file; resolveInside keeps
 * computed paths inside the directory.
 */
package com.garbevia.easyWeight.service;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ImageService {
    /**
     * Directory paths are injected from application properties; the switches in saveImage and
     * getImage are the only readers, one field per type constant.
     */
    @Value("${driver.license.directory}")
    private String driverLicenseDirectory;

    @Value("${vehicle.number.directory}")
    private String vehicleNumberPlateDirectory;

    @Value("${driver.image.directory}")
    private String driverImageDirectory;

    @Value("${vehicle.rc.directory}")
    private String vehicleRCDirectory;

    @Value("${cancel.proof1.directory}")
    private String cancelProof1Directory;

    @Value("${cancel.proof2.directory}")
    private String cancelProof2Directory;

    @Value("${end.trip1.directory}")
    private String endTrip1Directory;

    @Value("${end.trip2.directory}")
    private String endTrip2Directory;

    /**
     * These keys select a directory in saveImage and getImage. Both switches list all eight, so a
     * new kind needs a field and a case in each switch.
     */
    public static final String DRIVER_LICENSE_TYPE = "DRIVER_LICENSE";
    public static final String DRIVER_IMAGE_TYPE = "DRIVER_IMAGE";
    public static final String VEHICLE_NUMBER_PLATE_TYPE = "VEHICLE_NUMBER_PLATE";
    public static final String VEHICLE_RC_TYPE = "VEHICLE_RC";

    public static final String CANCEL_PROOF_1_TYPE = "CANCEL_PROOF1";
    public static final String CANCEL_PROOF_2_TYPE = "CANCEL_PROOF2";

    public static final String END_TRIP_1_TYPE = "TRIP_END_1";
    public static final String END_TRIP_2_TYPE = "TRIP_END_2";


    /**
     * Returns the stored base name without extension, such as "12-1"; the text after the dash is
     * what getImage accepts as a version. With isNew true, existing files are not consulted and
     * the name id-1 is used again.
     */
    private String saveImage(String id, String type, MultipartFile imageFile, boolean isNew) throws IOException {
        String dir = "";
        switch (type) {
            case DRIVER_IMAGE_TYPE -> dir = driverImageDirectory;
            case DRIVER_LICENSE_TYPE -> dir = driverLicenseDirectory;
            case VEHICLE_RC_TYPE -> dir = vehicleRCDirectory;
            case VEHICLE_NUMBER_PLATE_TYPE -> dir = vehicleNumberPlateDirectory;
            case CANCEL_PROOF_1_TYPE -> dir = cancelProof1Directory;
            case CANCEL_PROOF_2_TYPE -> dir = cancelProof2Directory;
            case END_TRIP_1_TYPE -> dir = endTrip1Directory;
            case END_TRIP_2_TYPE -> dir = endTrip2Directory;
        }

        File latestFile = null;
        if (!isNew) {
            List<File> files = findFiles(dir, id);
            if (files != null && !files.isEmpty()) {
                if (files.size() > 1) {
                    // Sort order is plain string order of the text after the first dash, so
                    // "12-1.jpeg" sorts before "12-11.jpeg" because '.' sorts below '1'.
                    Collections.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            String name1 = o1.getName().split("-")[1];
                            String name2 = o2.getName().split("-")[1];
                            return name1.compareTo(name2);
                        }
                    });
                }
                // Each new suffix extends the one before, so after the ascending sort the last file
                // is the latest version.
                latestFile = files.get(files.size() - 1);
            }
        }
        String uniqueFileName = id + "-";

        if (latestFile == null) {
            uniqueFileName = uniqueFileName + "1";
        } else {
            // The upload is decoded only for comparison. ImageIO.read yields null for formats it
            // cannot read, compareImages then returns false, and the upload is still stored.
            BufferedImage bufferedImage;
            try (InputStream inputStream = imageFile.getInputStream()) {
                bufferedImage = ImageIO.read(inputStream);
            }
            // A pixel-identical re-upload returns the existing name without writing, so it does
            // not create a new version.
            if (compareImages(bufferedImage, latestFile)) {
                return latestFile.getName().substring(0, latestFile.getName().lastIndexOf(".jpeg"));
            }

            uniqueFileName = uniqueFileName + latestFile.getName().split("-")[1] + "1";
        }

        Path uploadPath = Path.of(dir);
        // The raw upload is written to a _temp sibling that Thumbnails reads below; resolveInside
        // throws IllegalArgumentException if the name would leave the directory.
        Path filePath = resolveInside(uploadPath, uniqueFileName + "_temp.jpeg");
        // The result is discarded; this call only rejects the final name before anything is
        // written to disk.
        resolveInside(uploadPath, uniqueFileName + ".jpeg");
        // A fresh stream is opened because the one read for comparison was closed by its
        // try-with-resources.
        try (InputStream inputStream = imageFile.getInputStream()) {
            Files.copy(inputStream, filePath, StandardCopyOption.REPLACE_EXISTING);
        }

        System.gc();

        File temp = new File(dir + "/" + uniqueFileName + "_temp.jpeg");

        File output = new File(dir + "/" + uniqueFileName + ".jpeg");

        output.createNewFile();

        // Halves both dimensions and re-encodes at quality 0.5, so a 2000×1500 upload is stored as
        // 1000×750.
        Thumbnails.of(temp)
                .scale(.5)
                .outputQuality(.5)
                .toFile(output);

        // Runs only after the thumbnail is written; an exception above leaves the _temp file in
        // the directory.
        temp.delete();

        return uniqueFileName;
    }

    /**
     * Returns the file's bytes as Base64 text. With a null version it reads the latest file by the
     * same suffix sort as saveImage, or returns null when the id has no files. Otherwise it reads
     * exactly id-version.jpeg, and a missing file raises IOException.
     */
    private String getImage(String type, String id, String version) throws IOException {
        String dir = "";
        switch (type) {
            case DRIVER_IMAGE_TYPE -> dir = driverImageDirectory;
            case DRIVER_LICENSE_TYPE -> dir = driverLicenseDirectory;
            case VEHICLE_RC_TYPE -> dir = vehicleRCDirectory;
            case VEHICLE_NUMBER_PLATE_TYPE -> dir = vehicleNumberPlateDirectory;
            case CANCEL_PROOF_1_TYPE -> dir = cancelProof1Directory;
            case CANCEL_PROOF_2_TYPE -> dir = cancelProof2Directory;
            case END_TRIP_1_TYPE -> dir = endTrip1Directory;
            case END_TRIP_2_TYPE -> dir = endTrip2Directory;
        }

        if (version == null) {
            List<File> files = findFiles(dir, id);
            if (files != null && !files.isEmpty()) {
                if (files.size() > 1) {
                    Collections.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            String name1 = o1.getName().split("-")[1];
                            String name2 = o2.getName().split("-")[1];
                            return name1.compareTo(name2);
                        }
                    });
                }
                return Base64.getEncoder().encodeToString(Files.readAllBytes(files.get(files.size() - 1).toPath()));
            }

            return null;
        }

        // The version passes through resolveInside, so a value containing "../" cannot reach
        // outside this kind's directory.
        Path uploadPath = Path.of(dir);
        Path filePath = resolveInside(uploadPath, id + "-" + version + ".jpeg");
        return Base64.getEncoder().encodeToString(Files.readAllBytes(filePath));
    }

    /**
     * Both paths are made absolute and normalized before the prefix check. Example: base "img"
     * with name "../x.jpeg" normalizes to a path beside img and is rejected; a name that
     * normalizes to the directory itself, such as ".", is rejected too.
     */
    private static Path resolveInside(Path base, String name) {
        Path root = base.toAbsolutePath().normalize();
        Path resolved = root.resolve(name).normalize();
        if (!resolved.startsWith(root) || resolved.equals(root)) {
            throw new IllegalArgumentException("Invalid file name: " + name);
        }
        return resolved;
    }

    /**
     * Matches the whole text before the first "-": id "12" accepts "12-1.jpeg" but not
     * "123-1.jpeg". Throws when directory is missing or is not a directory, rather than returning
     * an empty list.
     */
    private static List<File> findFiles(String directory, String id) throws IOException {
        File dir = new File(directory);
        if (dir.exists() && dir.isDirectory()) {
            FilenameFilter filenameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.split("-")[0].equals(id);
                }
            };
            // Arrays.asList gives a fixed-size list, which still allows the in-place sort done by
            // the callers.
            return Arrays.asList(dir.listFiles(filenameFilter));
        } else {
            throw new IllegalArgumentException("Invalid directory: " + directory);
        }
    }

    /**
     * The one-argument getters pass a null version, so they return the latest image or null. The
     * cancel and end-trip kinds have only versioned getters.
     */
    public String getDriverImage(String id) {
        try {
            return getImage(DRIVER_IMAGE_TYPE, id, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getDriverLicenseImage(String id) {
        try {
            return getImage(DRIVER_LICENSE_TYPE, id, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getVehicleNumberPlateImage(String id) {
        try {
            return getImage(VEHICLE_NUMBER_PLATE_TYPE, id, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getVehicleRCImage(String id) {
        try {
            return getImage(VEHICLE_RC_TYPE, id, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Versioned getters read one exact file. For an unknown version, the thrown RuntimeException
     * wraps the IOException from the read.
     */
    public String getDriverImage(String id, String version) {
        try {
            return getImage(DRIVER_IMAGE_TYPE, id, version);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getDriverLicenseImage(String id, String version) {
        try {
            return getImage(DRIVER_LICENSE_TYPE, id, version);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getVehicleNumberPlateImage(String id, String version) {
        try {
            return getImage(VEHICLE_NUMBER_PLATE_TYPE, id, version);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getCancelImage1Image(String id, String version) {
        try {
            return getImage(CANCEL_PROOF_1_TYPE, id, version);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getCancelImage2Image(String id, String version) {
        try {
            return getImage(CANCEL_PROOF_2_TYPE, id, version);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getEndTrip1Image(String id, String version) {
        try {
            return getImage(END_TRIP_1_TYPE, id, version);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getEndTrip2Image(String id, String version) {
        try {
            return getImage(END_TRIP_2_TYPE, id, version);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getVehicleRCImage(String id, String version) {
        try {
            return getImage(VEHICLE_RC_TYPE, id, version);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Matching needs equal width and height and an equal ARGB value at every coordinate. Any
     * exception, including a null image from decoding, is printed and counted as a mismatch.
     */
    public boolean compareImages(BufferedImage img1, File file2) {
        try {
            BufferedImage img2 = ImageIO.read(file2);
            // Images of different sizes skip the pixel scan and fall through to false.
            if (img1.getWidth() == img2.getWidth() && img1.getHeight() == img2.getHeight()) {
                for (int x = 0; x < img1.getWidth(); x++)
                    for (int y = 0; y < img1.getHeight(); y++)
                        if (img1.getRGB(x, y) != img2.getRGB(x, y))
                            return false;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The save wrappers return saveImage's base name unchanged; callers keep it to request that
     * version later through the versioned getters.
     */
    public String saveDriverImage(String id, MultipartFile multipartFile, boolean isNew) {
        try {
            return saveImage(id, DRIVER_IMAGE_TYPE, multipartFile, isNew);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String saveDriverLicenseImage(String id, MultipartFile multipartFile, boolean isNew) {
        try {
            return saveImage(id, DRIVER_LICENSE_TYPE, multipartFile, isNew);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String saveVehicleNumberPlateImage(String id, MultipartFile multipartFile, boolean isNew) {
        try {
            return saveImage(id, VEHICLE_NUMBER_PLATE_TYPE, multipartFile, isNew);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String saveVehicleRCImage(String id, MultipartFile multipartFile, boolean isNew) {
        try {
            return saveImage(id, VEHICLE_RC_TYPE, multipartFile, isNew);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The cancel-proof and end-trip savers follow the same versioning and comparison rules as the
     * driver and vehicle savers, each in its own directory.
     */
    public String saveCancelProof1Image(String id, MultipartFile multipartFile, boolean isNew) {
        try {
            return saveImage(id, CANCEL_PROOF_1_TYPE, multipartFile, isNew);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String saveCancelProof2Image(String id, MultipartFile multipartFile, boolean isNew) {
        try {
            return saveImage(id, CANCEL_PROOF_2_TYPE, multipartFile, isNew);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String saveEndTrip1Image(String id, MultipartFile multipartFile, boolean isNew) {
        try {
            return saveImage(id, END_TRIP_1_TYPE, multipartFile, isNew);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String saveEndTrip2Image(String id, MultipartFile multipartFile, boolean isNew) {
        try {
            return saveImage(id, END_TRIP_2_TYPE, multipartFile, isNew);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
