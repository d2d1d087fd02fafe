// Stand-in for the web service's file storage (the SwingStore folder, the FTP upload folder and the
// media hosts; see WebService and FtpStandIn): one folder on this machine, target/standin-store (or
// -Dstandin.store), emptied when the stand-in starts. Files uploaded over FTP land in its Upload folder;
// registered ones move to SwingStore. A file the stand-in's state says the storage holds but that was
// never uploaded here (a seeded locker video, a model) is made the first time it is asked for: a short
// test-pattern clip by this machine's ffmpeg, or a plain picture for a thumbnail.
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

class StandInStorage {

	private static boolean emptied;

	static synchronized File root() {
		File root = new File(System.getProperty("standin.store", "target/standin-store")).getAbsoluteFile();
		if (!emptied) {
			emptied = true;
			if (root.exists()) {
				try (Stream<java.nio.file.Path> all = Files.walk(root.toPath())) {
					all.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		new File(root, "Upload").mkdirs();
		new File(root, "SwingStore").mkdirs();
		return root;
	}

	static File upload(String name) {
		return new File(root(), "Upload/" + name);
	}

	static File swingStore(String name) {
		return new File(root(), "SwingStore/" + name);
	}

	static String stem(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** The file, made first if the storage holds it by the state but has no bytes of it yet. */
	static synchronized File made(File file) throws Exception {
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			if (file.getName().toLowerCase().endsWith(".jpg")) {
				BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
				int rgb = new Color(0x2E, 0x6B, 0xB8).getRGB();
				for (int y = 0; y < image.getHeight(); y++) {
					for (int x = 0; x < image.getWidth(); x++) {
						image.setRGB(x, y, rgb);
					}
				}
				ImageIO.write(image, "jpg", file);
			} else {
				boolean wmv = file.getName().toLowerCase().endsWith(".wmv");
				Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
						"-t", "2", "-g", "1", "-vcodec", wmv ? "wmv2" : "mpeg4", "-f", wmv ? "asf" : "mp4", "-y", file.getPath())
						.redirectErrorStream(true).start();
				if (ffmpeg.waitFor() != 0) {
					throw new IOException("ffmpeg could not make " + file);
				}
			}
		}
		return file;
	}
}
